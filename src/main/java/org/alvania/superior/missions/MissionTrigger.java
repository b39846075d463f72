/*
 * Decides when a mission ends through a win check and a fail check that callers poll. The basic
 * trigger is an anonymous class bound to one mission. It reads that mission's waves, destroy
 * targets and protect targets, plus the global list of player structures. When a condition holds,
 * it passes a reason string to the mission before returning true. A win comes from all enemy waves
 * being destroyed or all destroy targets gone; a failure comes from every player structure or
 * every protect target being destroyed.
 */
package org.alvania.superior.missions;

import org.alvania.superior.Faction;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;

public abstract class MissionTrigger {

    // returns true when mission has been completed successfully
    // will check targets, enemy waves, and notify mission class that mission has been completed
    public abstract boolean getWin();

    /**
     * Returns true when the mission has been lost; an implementation may record the reason with
     * the mission as a side effect.
     */
    public abstract boolean getFail();

    /**
     * The returned trigger keeps a reference to the given mission and reads its target lists on
     * every call, so later changes to those lists are seen.
     */
    public static MissionTrigger createBasicTrigger(final Mission mission) {
        MissionTrigger trigger = new MissionTrigger() {
            @Override
            public boolean getWin() {
                if (allEnemyWavesDestroyed()) {
                    mission.addMissionEndText(this, "All enemies destroyed");
                    return true;
                }
                // An empty destroy-target list would make the all-destroyed loop return true at
                // once, so this size check keeps it from counting as a win; the protect check
                // below guards failure the same way.
                if (mission.destroyTargets.size > 0) {
                    if (destroyTargetsDestroyed()) {
                        mission.addMissionEndText(this, "Designated targets destroyed");
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean getFail() {
                if (allPlayerUnitsDestroyed()) {
                    mission.addMissionEndText(this, "All friendly units destroyed");
                    return true;
                }
                if (mission.protectTargets.size > 0) {
                    if (protectedTargetsDestroyed()) {
                        mission.addMissionEndText(this, "Failed to protect friendly unit");
                        return true;
                    }
                }
                return false;
            }

            // Only waves of the enemy faction count, and a mission with no enemy waves at all
            // returns true.
            private boolean allEnemyWavesDestroyed() {
                boolean win = true;
                // loop through waves, check if they are destroyed
                for (Wave wave : mission.waves) {
                    if (wave.factionID == Faction.ID.ENEMY) {
                        if (!wave.isDestroyed()) {
                            win = false;
                            break;
                        }
                    }
                }
                return win;
            }

            // Casts each entry to Structure, so the list must hold only structures; an empty list
            // counts as all destroyed.
            private boolean allPlayerUnitsDestroyed() {
                for (Entity entity : Entity.playerStructures) {
                    Structure structure = (Structure) entity;
                    if (structure.destroyed == false) {
                        return false;
                    }
                }
                return true;
            }

            // True only when every protect target is destroyed; one surviving target keeps this
            // check from failing the mission.
            private boolean protectedTargetsDestroyed() {
                boolean destroyed = true;
                for (Structure structure : mission.protectTargets) {
                    if (structure.destroyed == false) {
                        destroyed = false;
                        break;
                    }
                }
                return destroyed;
            }

            private boolean destroyTargetsDestroyed() {
                boolean destroyed = true;
                for (Structure structure : mission.destroyTargets) {
                    if (structure.destroyed == false) {
                        destroyed = false;
                        break;
                    }
                }
                return destroyed;
            }


        }; // end anonymous trigger
        return trigger;
    } // end basic trigger

}
