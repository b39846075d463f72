/*
 * Holds a group of units that enter play together on one side, enemy or allied, and turns them
 * into structures when its trigger fires. Missions and builders fill the unit list through the add
 * methods. These copy each unit and force its fleet and target flags to match the side. On each
 * update() call the wave first asks its WaveTrigger whether to start. After it fires, the wave
 * watches the spawned structures until none remain, which marks it destroyed. Waves can also be
 * copied, halved, or cut into value-capped sub-waves.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.utils.Tools;

public class Wave {

    /**
     * Unit templates to spawn; one Unit instance appears several times when it was added with a
     * quantity above one.
     */
    private Array<Unit> units = new Array<Unit>();

    /**
     * Scratch position shared by every Wave; launchUnits resets it from spawnPos and slides it
     * along the ground to place building units.
     */
    private static Vector2 groundSpawn = new Vector2();
    /**
     * Where the next unit appears; launchUnits moves it as units are placed, so after a launch it
     * no longer holds the starting spawn point.
     */
    private Vector2 spawnPos = new Vector2(Physics.WORLD_RIGHT_BOUNDARY - 50, 300);

    /**
     * Left null by the no-argument constructor; the other constructors and copyWave always set
     * one.
     */
    private WaveTrigger trigger;
    private static Array<Wave> subWaves = new Array<Wave>();

    public Faction.ID factionID;

    public boolean showActivationMessage = true;
    public boolean triggered;
    /**
     * Set once the wave has fired and none of its spawned structures survive; nothing here clears
     * it again.
     */
    private boolean destroyed = false;
    /**
     * When set, every spawned structure except the chosen escort target is told to guard that
     * target.
     */
    public boolean escortWave = false;

    public Mission mission;

    /**
     * Structures spawned by the launch; null until the wave fires, then pruned as they are
     * destroyed.
     */
    private Array<Structure> activeStructures;

    /**
     * Leaves trigger, mission and factionID unset; copyWave and splitWaveByMaxValue build on it.
     */
    public Wave() {}

    /**
     * Registers with the mission and uses the default ALL_ENEMY_DESTROYED trigger.
     */
    public Wave(Mission mission) {
        assignToMission(mission);
        trigger = new WaveTrigger();
    }

    /**
     * Starts the wave once timeDelaySeconds have passed since construction, measured in game
     * ticks.
     */
    public Wave(long timeDelaySeconds, Mission mission) {
        assignToMission(mission);
        trigger = new WaveTrigger(timeDelaySeconds);
    }

    /**
     * Makes a shallow copy: the new wave shares the source's Unit objects but has its own list,
     * its own spawn point and a fresh trigger copy, so a time delay restarts from now. The mission
     * is joined only when setMission is true, and a missing trigger is replaced by the default
     * one. A null source throws.
     */
    public static Wave copyWave(Wave src, boolean setMission) {
        Wave wave;
        if (src != null) {
            wave = new Wave();
            wave.setSpawnPos(src);
            if (setMission) {
                wave.assignToMission(src.mission);
            }
            if (src.trigger != null) {
                wave.trigger = new WaveTrigger(src.trigger);
            }
            wave.units.addAll(src.units);
            wave.escortWave = src.escortWave;
        } else {
            throw new GdxRuntimeException("src wave cannot be null!");
        }
        wave.factionID = src.factionID;
        if (wave.trigger == null) {
            wave.trigger = new WaveTrigger();
        }
        return wave;
    }

    /**
     * Keeps the first units.size / 2 units and moves the rest to a copy in the same mission. With
     * 5 units, this wave keeps 2 and the new one gets 3. The copy's inherited unit list is cleared
     * before the units are shared out.
     */
    public Wave split() {
        int numUnitsToSplitOff = units.size / 2;
        int counter = 1;
        Wave newWave = Wave.copyWave(this, true);
        Array<Unit> copy = new Array<Unit>(units);
        units.clear();
        newWave.units.clear();
        for (Unit u : copy) {
            if (counter <= numUnitsToSplitOff) {
                units.add(u);
            } else {
                newWave.units.add(u);
            }
            counter++;
        }
        return newWave;
    }

    /**
     * Marks the wave fired before spawning, so later update calls switch to watching the spawned
     * structures.
     */
    public void trigger() {
        triggered = true;
        launchUnits();
    }

    public void update() {
        if (!triggered) {
            // The trigger is asked on every call until it reports ready; the wave then launches
            // within the same call.
            if (trigger.update()) {
                trigger();
            }
        } else {
            if (activeStructures == null) {
                destroyed = true;
                return;
            }
            // Drops destroyed structures; a wave of 3 structures is marked destroyed on the call
            // after its third one falls.
            for (Structure s : activeStructures) {
                if (s.destroyed) {
                    activeStructures.removeValue(s, true);
                }
            }
            if (activeStructures.size == 0) {
                destroyed = true;
            }
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Spawns one structure per unit, announces the arrival on the HUD and picks the escort target.
     * Throws if factionID is null while there are units, if a protect target is an enemy, or if a
     * destroy target belongs to the player.
     */
    private void launchUnits() {
        if (showActivationMessage) {
            // Builds text such as "3 new enemy units arriving" or "1 new allied unit arriving";
            // any faction other than ENEMY is called allied.
            int numUnits = this.units.size;
            com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
            sb.append(numUnits);
            if (factionID == Faction.ID.ENEMY) {
                sb.append(" new enemy unit");
            } else {
                sb.append(" new allied unit");
            }
            if (numUnits > 1) {
                sb.append("s");
            }
            sb.append(" arriving");
            Main.instance.hud.showMessage(sb.toString());
        }
        activeStructures = new Array<Structure>();
        Structure escortTarget = null;
        groundSpawn.set(spawnPos);
        for (Unit unit : units) {
            // Once the spawn point is outside the world, it steps 30 to the left and resets to 30
            // above the starting spawn height, and later units continue from there.
            if (Physics.isOutsideWorldBoundaries(spawnPos)) {
                spawnPos.x -= 30;
                spawnPos.y = groundSpawn.y + 30;
            }
            Structure s;
            if (factionID == null) throw new GdxRuntimeException("faction ID cannot be null");
            // Building units go on the ground at groundSpawn. The spot moves 10 at a time,
            // leftward when x > 0 and rightward otherwise, until Structure.isGroundSpotOccupied
            // finds nothing at height 70.
            if (StructureModel.isBuildingUnit(unit.getStructureModel().type)) {
                float spawnXadder = 10;
                float spawnY = 70f;
                if (groundSpawn.x > 0) spawnXadder *= -1; // spawn units to the left of structure if over right hemisphere
                // shift along the ground until a free spot is found
                Structure occupied = Structure.isGroundSpotOccupied(groundSpawn.x, spawnY);
                while (occupied != null) {
                    groundSpawn.x += spawnXadder;
                    occupied = Structure.isGroundSpotOccupied(groundSpawn.x, spawnY);
                }
                s = unit.toStructure(groundSpawn, this.factionID);
            } else {
                s = unit.toStructure(spawnPos, factionID);
                // Other units stack upward, each one 10 to 30 above the previous one
                // (MathUtils.random(int, int) includes both ends).
                spawnPos.y += MathUtils.random(10, 30);
            }

            // The escort target is the non-repair structure with the highest total value; the
            // strict comparison keeps the earlier one on ties. If every structure is a repair
            // unit, it stays null.
            if (escortTarget == null || escortTarget.getTotalValue() < s.getTotalValue()) {
                if (!s.repairUnit) escortTarget = s;
            }
            s.missionProtectTarget = unit.isProtectTarget();
            s.missionDestroyTarget = unit.isDestroyTarget();
            // Protect targets must be on the player's side and destroy targets on the enemy's
            // side; a violation throws.
            if (s.missionProtectTarget && factionID == Faction.ID.ENEMY) {
                throw new GdxRuntimeException("conflict: protect and ENEMY: " + unit + "\n" + s);
            }
            if (s.missionDestroyTarget && factionID == Faction.ID.PLAYER) {
                throw new GdxRuntimeException("conflict: destroy and PLAYER");
            }
            activeStructures.add(s);
        }
        if (escortWave) {
            for (Structure s : activeStructures) {
                if (s != escortTarget) s.setPlayerGuardTarget(escortTarget);
            }
        }
    }

    public void addEnemyUnits(Array<Unit> units) {
        for (Unit unit : units) {
            addEnemyUnits(unit, 1);
        }
    }

    public void addEnemyUnits(Unit... units) {
        for (Unit unit : units) {
            addEnemyUnits(unit, 1);
        }
    }

    /**
     * Copies the template once and adds that single copy quantity times; a quantity of 0 or less
     * adds nothing.
     */
    public void addEnemyUnits(Unit unit, int quantity) {
        unit = new Unit(unit);
        enforceIsEnemy(unit);
        for (int i = 0; i < quantity; ++i) {
            this.units.add(unit);
        }
    }

    public void addAllyUnits(Array<Unit> units) {
        for (Unit unit : units) {
            addAllyUnits(unit, 1);
        }
    }

    public void addAllyUnits(Unit... units) {
        for (Unit unit : units) {
            addAllyUnits(unit, 1);
        }
    }

    public void addAllyUnits(Unit unit, int quantity) {
        unit = new Unit(unit);
        enforceIsAlly(unit);
        for (int i = 0; i < quantity; ++i) {
            this.units.add(unit);
        }
    }

    /**
     * Forces the enemy side: enemy fleet, not allied, never a protect target.
     */
    private void enforceIsEnemy(Unit unit) {
        unit.setFleet(Fleet.enemyFleet);
        unit.alliedUnit = false;
        unit.setProtectTarget(false);
    }

    /**
     * Forces the allied side: player fleet, allied, never a destroy target.
     */
    private void enforceIsAlly(Unit unit) {
        unit.setFleet(Fleet.playerFleet);
        unit.alliedUnit = true;
        unit.setDestroyTarget(false);
    }

    /**
     * Copies the unit and marks it as a protect target; addAllyUnits then copies it again. The
     * protect flag survives there because enforceIsAlly clears only the destroy flag.
     */
    public void addProtectUnits(Unit unit, int quantity) {
        Unit copy = new Unit(unit);
        enforceIsAlly(copy);
        copy.setProtectTarget(true);
        addAllyUnits(copy, quantity);
    }

    /**
     * enforceIsEnemy runs on the caller's own unit before it is copied; the destroy flag survives
     * addEnemyUnits because enforceIsEnemy clears only the protect flag.
     */
    public void addDestroyUnits(Unit unit, int quantity) {
        enforceIsEnemy(unit);
        Unit copy = new Unit(unit);
        copy.setFleet(Fleet.enemyFleet);
        copy.setProtectTarget(false);
        copy.setDestroyTarget(true);
        addEnemyUnits(copy, quantity);
    }

    public void clearUnits() {
        units.clear();
    }

    public WaveTrigger getTrigger() {
        return trigger;
    }

    public void setTrigger(WaveTrigger trigger) {
        this.trigger = trigger;
    }

    /**
     * Logs a warning when the vertical-centre constant is given as x or the horizontal-centre
     * constant as y, but stores the values anyway.
     */
    public void setSpawnPos(float x, float y) {
        if (x == Position.V_CENTER) Tools.log.error("WARN: setSpawnPos(): x == V_CENTER");
        if (y == Position.H_CENTER) Tools.log.error("WARN: setSpawnPos(): y == H_CENTER");
        spawnPos.x = x;
        spawnPos.y = y;
    }

    /**
     * Returns the live vector, so changing it moves the spawn point.
     */
    public Vector2 getSpawnPos() {
        return spawnPos;
    }

    public void setSpawnPos(Wave other) {
        spawnPos.set(other.spawnPos);
    }

    public void setSpawnPos(Position position) {
        spawnPos.set(position.horizPos, position.vertPos);
    }

    /**
     * Leaves the old mission before joining the new one; passing null only detaches the wave.
     */
    public void assignToMission(Mission mission) {
        if (this.mission != null) this.mission.removeWave(this);
        if (mission != null) mission.addWave(this);
        this.mission = mission;
    }

    /**
     * Every unit must belong to the fleet implied by factionID: the player fleet for PLAYER, the
     * enemy fleet for any other value, including null. An enemy-fleet unit must not be allied, and
     * a unit outside the enemy fleet must not be a destroy target. lastFleet comes from the first
     * unit only if the implied fleet is null.
     */
    protected void verifyWaveIntegrity() {
        Fleet lastFleet;
        lastFleet = (factionID == Faction.ID.PLAYER) ? Fleet.playerFleet : Fleet.enemyFleet;
        for (int i = 0; i < units.size; ++i) {
            Unit u = units.get(i);
            if (lastFleet == null) {
                lastFleet = u.getFleet();
            } else if (lastFleet != u.getFleet()) {
                throw new GdxRuntimeException("wave contains units from more than one fleet (player vs enemy)");
            }
            boolean isEnemyUnit = u.getFleet() == Fleet.enemyFleet;
            if (isEnemyUnit && u.alliedUnit) {
                throw new GdxRuntimeException("cannot have allied units in enemy fleet");
            } else if (!isEnemyUnit && u.isDestroyTarget()) {
                throw new GdxRuntimeException("cannot have destroy targets in allied fleet");
            }
        }
    }

    public Array<Unit> getUnits() {
        return units;
    }

    public Array<Structure> getActiveStructures() {
        return activeStructures;
    }

    /**
     * Sums the unit values; an empty wave is worth 0.
     */
    public int getValue() {
        int val = 0;
        for (Unit u : units) {
            val += u.getValue();
        }
        return val;
    }

    public void setRandomSpawnPos() {
        setSpawnPos(Position.randomPosition(true));
    }

    /**
     * Polled by Wave.update(); returning true starts the wave.
     */
    interface ActivationTrigger {
        public boolean update();
    }

    public void printUnits() {
        for (Unit unit : getUnits()) {
            Tools.log.debug(unit.toString());
            for (org.alvania.superior.modules.Module.ModuleType m : unit.mountedModules) {
                Tools.log.debug("\t" + m);
            }
        }
    }

    /**
     * splits a wave up into several "sub-waves", starting a new one once maxValue is reached
     */
    public static Array<Wave> splitWaveByMaxValue(Wave wave, int maxValue) {
        // Sorts the source wave's own unit list in place, then fills sub-waves in that order. A
        // sub-wave is closed only once its value has already reached maxValue, so it can
        // overshoot. With maxValue 50 and units worth 30 each, the first sub-wave holds 60 and the
        // third unit starts the next. An empty wave gives one empty sub-wave. When there are
        // units, a maxValue of 0 or less leaves the first sub-wave empty. Sub-waves copy only
        // factionID, not the trigger, mission or spawn point.
        subWaves.clear();
        Array<Wave> sub = new Array<Wave>();
        Array<Unit> allUnits = wave.getUnits();
        allUnits.sort();
        Wave current = new Wave();
        sub.add(current);
        int currentValue = 0;
        for (int i = 0; i < allUnits.size; ++i) {
            if (currentValue >= maxValue) {
                current = new Wave();
                currentValue = 0;
                sub.add(current);
            }
            Unit u = allUnits.get(i);
            current.getUnits().add(u);
            currentValue += u.getValue();
        }
        System.out.printf("split wave of value %d into %d waves:\n", wave.getValue(), sub.size);
        for (Wave w : sub) {
            w.factionID = wave.factionID;
            System.out.printf("\tsub-wave units: %d, value: %d\n", w.getUnits().size, w.getValue());
        }
        return sub;
    }
}
