/*
 * Per-structure behaviour run on each update and on destruction, with self bound by each subclass
 * constructor. The default destruction spawns a DyingStructure. The carrier variant keeps one
 * fighter template built from faction perks. On each update it drops destroyed fighters from its
 * active list, then launches another fighter from the template when the active count is under its
 * cap, fighters remain and enough frames have passed since the last launch.
 */
package org.alvania.superior.entity.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.DelayedRemovalArray;

import org.alvania.superior.DyingStructure;
import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.menu.OptionsMenu;
import org.alvania.superior.modules.Module;
import org.alvania.superior.perks.PerkManager;

public abstract class StructureActions {
    /**
     * Set by subclass constructors; onDestroy skips the dying effect while it is still null.
     */
    protected Structure self;
    public abstract void update();

    public void onDestroy() {
        if (self != null) {
            new DyingStructure(self);
        }
    }

    public static class BaseActions extends StructureActions {
        public BaseActions(Structure s) {
            self = s;
        }
        public void update() {
            // do nothing special
        }
    }



    public static class CarrierActions extends StructureActions {
        private DelayedRemovalArray<Structure> activeScouts;
        /**
         * Counts fighters not yet launched; it only counts down, so a destroyed fighter is not
         * refunded.
         */
        private int remaining;
        private final static int baseRemaining = 12;
        private Unit fighter;
        /**
         * Starting one interval in the past lets the first launch happen at frame 0, since 0 -
         * (-120) equals the 120-frame interval.
         */
        private long lastLaunchFrame = -frameInterval;
        private final static int frameInterval = 120;
        /**
         * Shared by all carriers; launch overwrites it fully before each use.
         */
        private static Vector2 launchPos = new Vector2();
        private int maxActive;
        private final static int baseMaxActive = 6;
        /**
         * Read once when the carrier is created, so later option changes do not reach it.
         */
        private boolean followCarrier = OptionsMenu.getFightersFollowCarrier();

        public CarrierActions(Structure s) {
            self = s;
            this.activeScouts = new DelayedRemovalArray<>();
            int max = getMaxActive(s.factionID);
            int remaining = getTotalFighters(s.factionID);

            Fleet fleet = Fleet.getFactionFleet(s.factionID);
            // A single template unit, converted into a new structure on each launch.
            Unit fighter = new Unit(fleet);
            fighter.setStructureModel(getFighterType(s.factionID));
            fighter.mountedModules.set(0, getFighterWeapon(s.factionID));

            this.maxActive = max;
            this.remaining = remaining;
            this.fighter = fighter;
        }

        public static int getTotalFighters(Faction.ID id) {
            PerkManager pm = PerkManager.getPerkManager(id);
            if (pm.carrierCapacity.isEnabled()) {
                // With the perk the base of 12 is doubled: 12 + ceil(12) gives 24.
                float bonus = baseRemaining;
                return baseRemaining + (int) Math.ceil(bonus);
            } else {
                return baseRemaining;
            }
        }

        public static int getMaxActive(Faction.ID id) {
            PerkManager pm = PerkManager.getPerkManager(id);
            if (pm.activeFighters.isEnabled()) {
                // With the perk, 6 + ceil(3) gives 9 active fighters.
                float bonus = baseMaxActive / 2f;
                return baseMaxActive + (int) Math.ceil(bonus);
            } else {
                return baseMaxActive;
            }
        }

        public static StructureModel.Type getFighterType(Faction.ID id) {
            PerkManager pm = PerkManager.getPerkManager(id);
            if (pm.fighterChassis.isEnabled()) {
                return StructureModel.Type.FRIGATE;
            } else {
                return StructureModel.Type.SCOUT;
            }
        }

        public static Module.ModuleType getFighterWeapon(Faction.ID id) {
            PerkManager pm = PerkManager.getPerkManager(id);
            if (pm.fighterWeapons.isEnabled()) {
                return Module.ModuleType.MEDIUM_LASER;
            } else {
                return Module.ModuleType.SMALL_LASER;
            }
        }

        @Override
        public void update() {
            // Pruning first frees the slots held by destroyed fighters before the cap is checked.
            cleanUp();
            if (activeScouts.size < maxActive && remaining > 0 && (Main.frame - lastLaunchFrame) >= frameInterval) {
                launch();
            }
        }

        private void launch() {
            lastLaunchFrame = Main.frame;
            remaining--;
            launchPos.set(self.bodyPos);
            float offX = 50f;
            // Fighters appear 50 units to the right of the carrier, or to the left when it is
            // flipped.
            if (self.flipX) {
                offX *= -1f;
            }
            launchPos.add(offX, 0f);
            Structure s = fighter.toStructure(launchPos, self.factionID);
            activeScouts.add(s);
            // Fighters guard the carrier only when it is player-owned, not allied, and the follow
            // option is on.
            if (self.factionID == Faction.ID.PLAYER && !self.alliedUnit && followCarrier) {
                s.setPlayerGuardTarget(self);
            }
        }

        private void cleanUp() {
            // Between begin and end, removals are deferred, so indices in this loop stay stable
            // while destroyed entries are marked.
            activeScouts.begin();
            for (int i = 0; i < activeScouts.size; i++) {
                if (activeScouts.get(i).destroyed) {
                    activeScouts.removeIndex(i);
                }
            }
            activeScouts.end();
        }

        /**
         * @return number of fighters remaining, not including those deployed
         */
        public int getRemainingFighters() {
            return remaining;
        }

        public int getActiveFighters() {
            return activeScouts.size;
        }

        public int getMaxActiveFighters() {
            return maxActive;
        }
    }

}
