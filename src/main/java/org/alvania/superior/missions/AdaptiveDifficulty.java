/*
 * Keeps a persistent adaptive score, clamped to ±30, that moves up on wins and down on losses, and
 * turns it into extra waves for a mission. getInstance caches one instance and reloads the score
 * from preferences whenever instanceDirty is set; save writes the score back. createAdaptiveWaves
 * reads the stored score: a negative score may add a player-faction assisting wave, otherwise an
 * enemy wave may be added. It then may add up to four enemy counter waves, based on how many of
 * the player's mounted modules are missiles, mines, cannons or lasers. Each resulting wave is
 * split into pieces of at most 8 units and given a random time-delay trigger and a random spawn
 * position.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.menu.MissionSelectMenu;
import org.alvania.superior.modules.Module;
import org.alvania.superior.utils.Tools;

public class AdaptiveDifficulty {
    private static AdaptiveDifficulty instance;
    /**
     * When true, the next getInstance call drops the cached instance and reloads the score from
     * preferences, so a change to the saved value becomes visible.
     */
    public static boolean instanceDirty = true;
    public Score score = new Score();

    private static final String scoreKey = "score";
    /**
     * Share of the player's fleet value budgeted per score point for an assisting wave; for
     * example fleet value 5000 and score -4 give (int)500 * 4 = 2000.
     */
    private static final float allyFraction = 0.1f;
    private static final float enemyFraction = 0.1f;
    /**
     * Multiplied by the matched module ratio to size a counter wave, independent of the adaptive
     * score.
     */
    private static final float counterFraction = 0.3f;
    /**
     * Score.setScore clamps to [-adaptiveMax, adaptiveMax].
     */
    public static final int adaptiveMax = 30;
    private final int minSectDist;

    public AdaptiveDifficulty() {
        minSectDist = 4;
    }

    /**
     * Sets the current instance's score to 0 and persists it at once.
     */
    public static void reset() {
        getInstance().resetScore();
    }

    private void resetScore() {
        score.setScore(0);
        save();
    }

    /**
     * A missing key reads as 0, and setScore clamps any stored value into range.
     */
    private static AdaptiveDifficulty load() {
        Preferences prefs = getAdaptivePrefs();
        int savedScore = prefs.getInteger(scoreKey, 0);
        AdaptiveDifficulty ad = new AdaptiveDifficulty();
        ad.score.setScore(savedScore);
        return ad;
    }

    public static AdaptiveDifficulty getInstance() {
        if (instance == null || instanceDirty) {
            instance = load();
            instanceDirty = false;
        }
        return instance;
    }

    /**
     * The flush is what makes the score persist; putInteger alone only stages it.
     */
    public void save() {
        Preferences prefs = getAdaptivePrefs();
        prefs.putInteger(scoreKey, getScore());
        prefs.flush();
    }

    private static Preferences getAdaptivePrefs() {
        return Tools.getPreferences("adaptive-difficulty");
    }

    public int getScore() {
        return score.getScore();
    }

    /**
     * The size of the step depends on the current score through getDelta; for example, from -6 a
     * win adds 3, giving -3.
     */
    public void reportWin(Sector sector) {
        score.increment();
    }

    /**
     * For example, from 9 a loss subtracts 1 + 9/3 = 4, giving 5.
     */
    public void reportLoss(Sector sector) {
        score.decrement();
    }

    /**
     * Static counter reset by each addSplitWaves call and incremented once per wave finally added,
     * so it reports how many pieces one source wave became.
     */
    private static int splitCount = 0;
    public void addSplitWaves(Array<Wave> waves, Wave wave, int maxUnits) {
        splitCount = 0;
        recursiveSplitWaveAdder(waves, wave, maxUnits);
        Tools.log.info("split waves added: " + splitCount);
    }

    /**
     * Each call splits an oversized wave and recurses on both halves. The shrunken original is
     * always handled before the piece split off it. Ending depends on split() moving units out of
     * wave into the returned wave; a null result stops with an exception.
     */
    private void recursiveSplitWaveAdder(Array<Wave> waves, Wave wave, int maxUnits) {
        if (wave.getUnits().size > maxUnits) {
            Wave splitWave = wave.split();
            if (splitWave == null) throw new GdxRuntimeException("split wave cannot be null!");
            Tools.log.debug("split wave, size: " + wave.getUnits().size + ", " + splitWave.getUnits().size);
            recursiveSplitWaveAdder(waves, wave, maxUnits);
            recursiveSplitWaveAdder(waves, splitWave, maxUnits);
        } else {
            waves.add(wave);
            splitCount++;
        }
    }

    public Array<Wave> createAdaptiveWaves(int score) {
        score = this.score.getScore(); // the stored score is used in place of the argument
        Array<Wave> adaptiveWaves = new Array<Wave>();
        // A negative score means the player has been losing, so help is offered instead of extra
        // enemies.
        if (score < 0) { // add assisting ally wave
            Wave assistingWave = createAssistingWave( Math.abs(score));
            if (assistingWave != null) {
                addSplitWaves(adaptiveWaves, assistingWave, 8);
            }
        } else { // add enemy wave
            Wave enemyWave = createEnemyWave( Math.abs(score));
            if (enemyWave != null) {
                addSplitWaves(adaptiveWaves, enemyWave, 8);
            }
        }
        // add counter waves
        Wave missileWave = createCounterWave(Module.missileTypes, "Missile");
        if (missileWave != null && missileWave.getUnits().size > 0) {
            addSplitWaves(adaptiveWaves, missileWave, 8);
        }

        Wave mineWave = createCounterWave(Module.mineTypes, "Mine");
        if (mineWave != null && mineWave.getUnits().size > 0) {
            addSplitWaves(adaptiveWaves, mineWave, 8);
        }

        Wave cannonWave = createCounterWave(Module.cannonTypes, "Cannon");
        if (cannonWave != null && cannonWave.getUnits().size > 0) {
            addSplitWaves(adaptiveWaves, cannonWave, 8);
        }

        Wave laserWave = createCounterWave(Module.laserTypes, "Laser");
        if (laserWave != null && laserWave.getUnits().size > 0) {
            addSplitWaves(adaptiveWaves, laserWave, 8);
        }

        // Every piece gets its own random trigger delay and spawn position, so split pieces of one
        // wave arrive separately.
        Array<Wave> splitAdaptiveWaves = new Array<Wave>();
        for (Wave w : adaptiveWaves) {
            applyTriggerToWave(w);
            setSpawnPosition(w);
            splitAdaptiveWaves.add(w);
        }
        Tools.log.info("adding adaptive waves: " + splitAdaptiveWaves.size);
        return splitAdaptiveWaves;
    }

    private void applyTriggerToWave(Wave wave) {
        WaveTrigger trigger = new WaveTrigger();
        trigger.setTriggerType(WaveTrigger.TriggerType.TIME_DELAY);
        // The integer form of MathUtils.random is inclusive, so the delay is 10 to 40 whole
        // seconds.
        trigger.setTimeDelaySeconds(MathUtils.random(10, 40));
        wave.setTrigger(trigger);
    }

    private void setSpawnPosition(Wave wave) {
        wave.setRandomSpawnPos();
    }

    private Wave createAssistingWave(int score) {
        return createWave(score, Faction.ID.PLAYER);
    }

    private Wave createEnemyWave(int score) {
        return createWave(score, Faction.ID.ENEMY);
    }

    /**
     * The budget is the truncated fleet share times the score, and the wave only happens with
     * chance score / 3. For example, score 1 gives a one-in-three chance, and any score of 3 or
     * more always passes. The fleet share is truncated before multiplying: value 1234 gives 123,
     * and score 2 then gives 246. A score of 0 yields a budget of 0 and so null.
     */
    private Wave createWave(int score, Faction.ID faction) {
        int maxScore;
        if (faction == Faction.ID.PLAYER) {
            maxScore = ((int) (Fleet.playerFleet.getFleetValue() * allyFraction)) * score;
        } else {
            maxScore = ((int) (Fleet.playerFleet.getFleetValue() * enemyFraction)) * score;
        }
        int currentScore = 0;
        float chances = score / 3.0f;
        float roll = MathUtils.random(1f);
        if (roll > chances) maxScore = 0;
        if (maxScore == 0) return null;
        Tools.log.debug("Creating adaptive difficulty wave, score: " + maxScore + ", faction: " + faction);
        Wave wave = new Wave();
        wave.factionID = faction;
        int techLevel = getAdaptiveTechLevel();
        // Units are added until the budget is reached, and at least one is always added. Because
        // models are drawn against the full budget, not what remains, the last unit can overshoot
        // it.
        while (currentScore < maxScore || wave.getUnits().size == 0) {
            StructureModel.Type sm = StructureModel.getRandomModel(maxScore).type;
            Unit u;
            if (faction == Faction.ID.PLAYER) {
                u = Unit.createAlly(sm, techLevel);
            } else {
                u = Unit.createEnemy(sm, techLevel);
            }
            wave.getUnits().add(u);
            int unitValue = u.getValue();
            currentScore += unitValue;
        }
        if (wave.getUnits().size == 0) {
            throw new GdxRuntimeException("wave is empty");
        }
        wave.printUnits();
        return wave;
    }

    /**
     * Tech level grows by one for each 5 units of sector distance. For example, distance 12 gives
     * 12/5 + 1 = 3, and distance 20 or more is clamped to 5. With no current sector it is 1.
     */
    private int getAdaptiveTechLevel() {
        Sector sect = MissionSelectMenu.currentSector;
        if (sect == null) return 1;
        int techLevel = sect.distanceFromOrigin() / 5 + 1;
        return MathUtils.clamp(techLevel, 0, 5);
    }

    /**
     * Counts every mounted module across all player units and returns the fraction that belongs to
     * the given type set.
     */
    private float getPlayerModuleTypeRatio(ObjectSet<Module.ModuleType> types) {
        int matches = 0;
        int count = 0;
        for (Unit u : Fleet.playerFleet.getUnits()) {
            Array<Module.ModuleType> moduleTypes = u.mountedModules;
            for (Module.ModuleType mt : moduleTypes) {
                count++;
                if (mt.isType(types)) {
                    matches++;
                }
            }
        }
        return (float) matches / (float) count;
    }

    private Wave createCounterWave(ObjectSet<Module.ModuleType> types, String typeName) {
        float ratio = getPlayerModuleTypeRatio(types);
        // The wave is rolled only when more than 75% of the player's modules match. For example,
        // ratio 0.9 gives a 15% chance, and a ratio of 0.75 or less never passes, since the random
        // value is never negative.
        boolean createWave = MathUtils.randomBoolean(ratio - 0.75f);
        // A fleet valued under 4000 overrides any successful roll.
        if (Fleet.playerFleet.getFleetValue() < 4000) createWave = false; // don't create counter wave if too weak
        Wave w = null;
        if (createWave) {
            // compute wave value
            w = new Wave();
            w.factionID = Faction.ID.ENEMY;
            // For example, fleet value 10000 and ratio 0.9 give (int)(10000 * 0.27) = 2700.
            int waveValue = (int) (Fleet.playerFleet.getFleetValue() * (counterFraction * ratio));
            // These names must match the strings passed in createAdaptiveWaves; any other name
            // throws.
            if (typeName.equals("Missile")) {
                addMissileCounterStructs(w, waveValue);
            } else if (typeName.equals("Mine")) {
                addMineCounterStructs(w, waveValue);
            } else if (typeName.equals("Cannon")) {
                addCannonCounterStructs(w, waveValue);
            } else if (typeName.equals("Laser")) {
                addLaserCounterStructs(w, waveValue);
            } else {
                throw new GdxRuntimeException("unhandled typeName for counterWave: "+typeName);
            }
            Tools.log.debug("Creating counter-wave ["+typeName+"], score: " + waveValue);

        }
        if (w != null) w.printUnits();
        return w;
    }

    private void addMissileCounterStructs(Wave w, int score) {
        // The loop continues until the wave's value exceeds the budget, and each model is drawn
        // against a third of what remains. With a budget of 2700 and an empty wave, the first
        // model is drawn against 900.
        while (w.getValue() <= score) {
            StructureModel sm = StructureModel.getRandomModel((score - w.getValue()) / 3, getMissileCounterStructs());
            Unit unit = Unit.createEnemy(sm.getType());
            int distFromOrigin = MissionSelectMenu.currentSector.distanceFromOrigin();
            for (int i = 0; i < unit.mountedModules.size; i++) {
                Module.ModuleType type = unit.mountedModules.get(i);
                if (unit.hardpointAcceptsModuleType(i, Module.ModuleType.DEFENSE_LASER)) {
                    boolean upgradeLaser = MathUtils.randomBoolean();
                    // Each 5 units of sector distance adds one more coin flip for an upgrade. For
                    // example, distance 12 allows flips at 12, 7 and 2, so the upgrade chance is 1
                    // - (1/2)^4 = 15/16.
                    for (int e = distFromOrigin; e > 0; e -= 5) {
                        if (upgradeLaser) break;
                        upgradeLaser = MathUtils.randomBoolean();
                    }
                    boolean isEcm = false;
                    // A quarter of the upgraded lasers become ECM lasers instead of heavy defense
                    // lasers.
                    if (upgradeLaser) {
                        isEcm = MathUtils.randomBoolean(0.25f);
                    }
                    Module.ModuleType laserType;
                    if (isEcm) {
                        laserType = Module.ModuleType.ECM_LASER;
                    } else if (upgradeLaser) {
                        laserType = Module.ModuleType.HEAVY_DEFENSE_LASER;
                    } else {
                        laserType = Module.ModuleType.DEFENSE_LASER;
                    }
                    unit.mountedModules.set(i, laserType);
                } else if (type.isType(Module.shieldTypes)) {
                    if (MathUtils.randomBoolean()) {
                        unit.mountedModules.set(i, Module.ModuleType.MISSILE_SHIELD);
                    }
                }
            }
            w.getUnits().add(unit);
        }
    }

    /**
     * Every hardpoint that accepts ANTI_MINE is swapped to it, whatever it held before; the module
     * mix does not depend on distance.
     */
    private void addMineCounterStructs(Wave w, int score) {
        while (w.getValue() <= score) {
            StructureModel sm = StructureModel.getRandomModel((score - w.getValue()) / 3, getMineCounterStructs());
            Unit unit = Unit.createEnemy(sm.getType());
            int distFromOrigin = MissionSelectMenu.currentSector.distanceFromOrigin();
            for (int i = 0; i < unit.mountedModules.size; i++) {
                Module.ModuleType type = unit.mountedModules.get(i);
                if (unit.hardpointAcceptsModuleType(i, Module.ModuleType.ANTI_MINE)) {
                    unit.mountedModules.set(i, Module.ModuleType.ANTI_MINE);
                }
            }
            w.getUnits().add(unit);
        }

    }

    /**
     * Anti-shield weapons are replaced by medium shields. Then the first hardpoint that wins a
     * coin flip and accepts a cannon shield gets one, which may overwrite that medium shield. The
     * unit pool is the same one the laser counter uses.
     */
    private void addCannonCounterStructs(Wave w, int score) {
        while (w.getValue() <= score) {
            StructureModel sm = StructureModel.getRandomModel((score - w.getValue()) / 3, getCannonLaserCounterStructs());
            Unit unit = Unit.createEnemy(sm.getType());
            boolean placedShield = false;
            for (int i = 0; i < unit.mountedModules.size; i++) {
                Module.ModuleType type = unit.mountedModules.get(i);
                if (type.isType(Module.antiShieldTypes)) {
                    unit.mountedModules.set(i, Module.ModuleType.MEDIUM_SHIELD);
                }
                if (placedShield) continue;
                boolean shouldAddShield = MathUtils.randomBoolean();
                if (shouldAddShield && unit.hardpointAcceptsModuleType(i, Module.ModuleType.CANNON_SHIELD)) {
                    unit.mountedModules.set(i, Module.ModuleType.CANNON_SHIELD);
                    placedShield = true; // at most one cannon shield per unit
                }
            }
            w.getUnits().add(unit);
        }
    }

    /**
     * Same as the cannon counter but places a laser shield, so only the shield type differs.
     */
    private void addLaserCounterStructs(Wave w, int score) {
        while (w.getValue() <= score) {
            StructureModel sm = StructureModel.getRandomModel((score - w.getValue()) / 3, getCannonLaserCounterStructs());
            Unit unit = Unit.createEnemy(sm.getType());
            boolean placedShield = false;
            for (int i = 0; i < unit.mountedModules.size; i++) {
                Module.ModuleType type = unit.mountedModules.get(i);
                if (type.isType(Module.antiShieldTypes)) {
                    unit.mountedModules.set(i, Module.ModuleType.MEDIUM_SHIELD);
                }
                if (placedShield) continue;
                boolean shouldAddShield = MathUtils.randomBoolean();
                if (shouldAddShield && unit.hardpointAcceptsModuleType(i, Module.ModuleType.LASER_SHIELD)) {
                    unit.mountedModules.set(i, Module.ModuleType.LASER_SHIELD);
                    placedShield = true; // at most one laser shield per unit
                }
            }
            w.getUnits().add(unit);
        }
    }

    /**
     * A new array is built on each call, so callers may change it freely.
     */
    private static Array<StructureModel.Type> getMissileCounterStructs() {
        Array<StructureModel.Type> arr = new Array<StructureModel.Type>();
        arr.addAll(StructureModel.Type.CRASHER,
                StructureModel.Type.INTREPID,
                StructureModel.Type.ZEUS,
                StructureModel.Type.SCOUT,
                StructureModel.Type.HAMMER,
                StructureModel.Type.LASER_TANK,
                StructureModel.Type.CRUISER,
                StructureModel.Type.HYPERION);
        return arr;
    }

    private static Array<StructureModel.Type> getMineCounterStructs() {
        Array<StructureModel.Type> arr = new Array<StructureModel.Type>();
        arr.addAll(StructureModel.Type.CRASHER,
                StructureModel.Type.ZEUS,
                StructureModel.Type.RAZOR,
                StructureModel.Type.CORVETTE,
                StructureModel.Type.ERIDANUS,
                StructureModel.Type.BULWARK);
        return arr;
    }

    /**
     * Builds the pool from every model with at least two hardpoints where any hardpoint accepts a
     * light shield. The identity contains check keeps each type only once even if several models
     * share it.
     */
    private static Array<StructureModel.Type> getCannonLaserCounterStructs() {
        Array<StructureModel.Type> arr = new Array<StructureModel.Type>();
        Array<StructureModel> allModels = StructureModel.getAllModels();
        outer:
        for (StructureModel sm : allModels) { // search to find structs that have light-medium shield mount (must have 2 or more hardpoints)
            if (sm.hardpoints.size < 2) continue outer;
            for (StructureModel.HardpointData hd : sm.hardpoints) {
                if (hd.hardpointType.acceptsModuleType(Module.ModuleType.LIGHT_SHIELD)) {
                    if (!arr.contains(sm.type, true)) {
                        arr.add(sm.type);
                    }
                    continue outer;
                }
            }
        }
        return arr;
    }

    /**
     * As an inner class, increment and decrement log the outer instance's score field, which is
     * this same object when the score belongs to that instance.
     */
    public class Score {

        private int value;

        /**
         * Clamping here covers every path: loading, resets and both step methods.
         */
        public void setScore(int score) {
            value = score;
            value = MathUtils.clamp(value, -adaptiveMax, adaptiveMax);
            Tools.log.debug("adaptive difficulty score: " + getScore());
        }

        public int getScore() {
            return value;
        }

        public void increment() {
            int scoreDelta = getDelta(true);
            Tools.log.debug("adaptive score increment - scoreDelta:" + scoreDelta);
            setScore(value + scoreDelta);
            Tools.log.debug("new adaptive score: " + score.value);
        }

        public void decrement() {
            int scoreDelta = getDelta(false);
            Tools.log.debug("adaptive score decrement - scoreDelta:" + scoreDelta);
            setScore(value - scoreDelta);
            Tools.log.debug("new adaptive score: " + score.value);
        }

        /**
         * approaches zero more quickly when score is positive and increment is negative or vice versa
         */
        private int getDelta(boolean increment) {
            boolean increaseFromNegative = (increment && value < 0);
            boolean decreaseFromPositive = (!increment && value > 0);
            Tools.log.debug("increaseFromNegative: " + increaseFromNegative);
            Tools.log.debug("decreaseFromPositive: " + decreaseFromPositive);
            // A step away from zero, or one starting at zero, is 1. A step toward zero is 1 +
            // max(1, |value| / 3), so it is at least 2. For example, 30 after a loss drops by 11
            // to 19, and -2 after a win rises by 2 to 0.
            if (!increaseFromNegative && !decreaseFromPositive) return 1;
            // divAmount is only logged; the return line recomputes the same quotient.
            int divAmount = Math.abs(value) / 3;
            Tools.log.debug("divAmount: " + divAmount);
            return 1 + Math.max(1, Math.abs(value) / 3);
        }
    }
}
