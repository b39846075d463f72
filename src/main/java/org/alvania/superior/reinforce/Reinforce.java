/*
 * Adds reinforcement waves for whichever side has the light or medium reinforcement perk enabled,
 * and computes a matching value bonus. Each fleet fills a Wave with random groups until it reaches
 * a target value, then trims it back. The wave is then placed at a random position and set to
 * trigger when the mission starts.
 */
package org.alvania.superior.reinforce;

import org.alvania.superior.Faction;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.RandomGroup;
import org.alvania.superior.missions.Wave;
import org.alvania.superior.missions.WaveTrigger;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.utils.Tools;

public class Reinforce {

    private final static int lightValue = 6000;
    private final static int mediumValue = 12000;
    private final static int heavyValue = 20000;

    private static void spawnReinforcementFleet(int value, Faction.ID id) {
        Tools.log.debug("Spawn reinforcements for: " + id + ", values: " + value);
        Wave wave = new Wave(Mission.getCurrentMission());
        wave.factionID = id;
        // Groups are added whole until the total reaches the target, so the wave usually
        // overshoots. A PLAYER id fills ally units; any other id fills enemy units.
        while (wave.getValue() < value) {
            RandomGroup group = RandomGroup.getRandomGroup(value);
            if (id == Faction.ID.PLAYER) {
                wave.addAllyUnits(group.units);
            } else {
                wave.addEnemyUnits(group.units);
            }
        }
        wave.getUnits().sort();
        // After sorting, units are dropped from the front until the total is at or under the
        // target, so the result can end below it. For example, a target of 6000 filled to 7000 by
        // two groups loses front units until it is 6000 or less.
        while (wave.getValue() > value && wave.getUnits().size > 0) {
            wave.getUnits().removeIndex(0);
        }
        wave.setRandomSpawnPos();
        // A MISSION_START trigger makes the wave appear as the mission begins.
        WaveTrigger trigger = new WaveTrigger();
        trigger.setTriggerType(WaveTrigger.TriggerType.MISSION_START);
        wave.setTrigger(trigger);
    }


    public static void spawnReinforcements() {
        /* process:
            *  Check if either player or AI has reinforcement perk
            *  Create a wave, add to mission
                * add enemyUnits/allyUnits (dependent on factionID) to wave, random above threshold
                * setRandomSpawnPos
                * set trigger mission start
         */

        if (PerkManager.playerPerks.lightReinforcements.isEnabled()) {
            // The light and medium checks are independent, so a side with both perks gets two
            // fleets, worth 6000 and 12000.
            spawnReinforcementFleet(lightValue, Faction.ID.PLAYER);
        }
        if (PerkManager.enemyPerks.lightReinforcements.isEnabled()) {
            spawnReinforcementFleet(lightValue, Faction.ID.ENEMY);
        }
        if (PerkManager.playerPerks.mediumReinforcements.isEnabled()) {
            spawnReinforcementFleet(mediumValue, Faction.ID.PLAYER);
        }
        if (PerkManager.enemyPerks.mediumReinforcements.isEnabled()) {
            spawnReinforcementFleet(mediumValue, Faction.ID.ENEMY);
        }
    }

    /**
     * Adds three quarters of the reinforcement values the enabled perks grant, truncated to int.
     * With both perks the bonus is 18000, so 13500 is added; with only the light perk, 4500 is
     * added.
     */
    public static int addReinforcementsValue(int value, PerkManager perkManager) {
        int bonus = 0;
        if (perkManager.lightReinforcements.isEnabled()) {
            bonus += lightValue;
        }
        if (perkManager.mediumReinforcements.isEnabled()) {
            bonus += mediumValue;
        }
        value += (int) (bonus * .75f);
        return value;
    }
}
