/*
 * Holds a mission in a form suited to saving: a briefing message and a list of waves. Each wave
 * has its trigger, spawn point, faction, escort flag and units. The copy constructors build new
 * wave, trigger and unit objects at every level. toWave turns a saved wave back into a live Wave
 * whose units are moved to the fleet of the wave's faction. verifyIntegrity walks every wave and
 * unit, logging problems and replacing NaN spawn coordinates with zero.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Unit;

public class SerialMission {
    public Array<SerialWave> waves;
    public String briefingMessage;

    public SerialMission() {
        waves = new Array<SerialWave>();
    }

    /**
     * Waves are copied one by one through the SerialWave copy constructor; the briefing string is
     * assigned directly, since Java strings are immutable.
     */
    public SerialMission(SerialMission serialMission) {
        waves = new Array<SerialWave>();
        for (SerialWave wave : serialMission.waves) {
            SerialWave newWave = new SerialWave(wave);
            waves.add(newWave);
        }
        briefingMessage = serialMission.briefingMessage;
    }

    public void verifyIntegrity() {
        for (SerialWave wave : waves) {
            wave.verifyIntegrity();
        }
    }

    public static class SerialWave {
        public WaveTrigger trigger;
        public Array<SerialUnit> units;
        public Vector2 spawnPos;
        public Faction.ID factionID;
        public boolean escortWave;

        /**
         * The defaults describe an enemy wave that spawns at the right edge, centred vertically,
         * with a new trigger and no units.
         */
        public SerialWave() {
            trigger = new WaveTrigger();
            units = new Array<SerialUnit>();
            spawnPos = new Vector2(Position.RIGHT, Position.V_CENTER);
            factionID = Faction.ID.ENEMY;
            escortWave = false;
        }

        /**
         * Units are saved with the wave's faction, so each SerialUnit's allied and target flags
         * follow that faction rather than the unit's own fleet.
         */
        public SerialWave(Wave wave) {
            trigger = new WaveTrigger(wave.getTrigger());
            spawnPos = new Vector2(wave.getSpawnPos());
            factionID = wave.factionID;
            escortWave = wave.escortWave;
            units = new Array<SerialUnit>();
            for (Unit unit : wave.getUnits()) {
                SerialUnit serialUnit = new SerialUnit(unit, factionID);
                units.add(serialUnit);
            }
        }

        public SerialWave(SerialWave serialWave) {
            trigger = new WaveTrigger(serialWave.trigger);
            units = new Array<SerialUnit>();
            for (SerialUnit unit : serialWave.units) {
                units.add(new SerialUnit(unit));
            }
            spawnPos = new Vector2(serialWave.spawnPos);
            factionID = serialWave.factionID;
            escortWave = serialWave.escortWave;
        }

        /**
         * The faction is set after the units are added, and the loop below reads it when assigning
         * fleets.
         */
        public Wave toWave() {
            Wave wave = new Wave();
            wave.setTrigger(trigger);
            for (SerialUnit unit : units) {
                wave.getUnits().add(unit.toUnit());
            }
            wave.escortWave = escortWave;
            wave.setSpawnPos(spawnPos.x, spawnPos.y);
            wave.factionID = factionID;
            // Any faction other than ENEMY puts units in the player fleet. Enemy units cannot be
            // protect targets and friendly units cannot be destroy targets, so a conflicting flag
            // is cleared and a line is logged.
            for (Unit unit : wave.getUnits()) {
                if (wave.factionID == Faction.ID.ENEMY) {
                    // make sure all units belong to enemy fleet
                    unit.setFleet(Fleet.enemyFleet);
                    if (unit.isProtectTarget()) {
                        System.out.println("enemy was protect target - setting to false");
                        unit.setProtectTarget(false);
                    }
                } else {
                    unit.setFleet(Fleet.playerFleet);
                    if (unit.isDestroyTarget()) {
                        System.out.println("friendly was destroy target - setting to false");
                        unit.setDestroyTarget(false);
                    }
                }
            }
            return wave;
        }

        /**
         * Repairs rather than rejects: a NaN coordinate becomes 0 and is reported, while the unit
         * checks only log.
         */
        public void verifyIntegrity() {
            for (SerialUnit unit : units) {
                unit.verifyIntegrity();
            }
            if (Float.isNaN(spawnPos.x)) {
                spawnPos.x = 0;
                System.err.println("spawnPos.x NaN for wave: " + this);
            }
            if (Float.isNaN(spawnPos.y)) {
                spawnPos.y = 0;
                System.err.println("spawnPos.y NaN for wave: " + this);
            }
        }

        @Override
        public String toString() {
            return String.format("Wave - size: %d", units.size);
        }
    }
}
