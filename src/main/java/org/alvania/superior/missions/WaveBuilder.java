/*
 * Builds one Wave for a mission through chained calls. Each unit call creates a template of the
 * given type, adds it on the matching side and then checks that the wave does not mix enemy and
 * allied units. The spawn-side calls change one coordinate of the randomly chosen starting point.
 * timeDelay switches the default trigger to a time delay. getWave returns the wave under
 * construction, which is already registered with the mission.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;

public class WaveBuilder {
    private Wave wave;
    private boolean addedEnemy = false;
    private boolean addedAlly = false;
    private boolean addedProtect = false;
    private boolean addedDestroy = false;


    /**
     * Rejects a null mission; the wave starts with a random spawn point and the default trigger.
     */
    public WaveBuilder(Mission mission) {
        if (mission == null) throw new NullPointerException();
        wave = new Wave(mission);
        wave.setRandomSpawnPos();
        wave.assignToMission(mission);
    }

    public WaveBuilder enemy(StructureModel.Type unitType, int quantity) {
        Unit unit = Unit.createEnemy(unitType);
        wave.addEnemyUnits(unit, quantity);
        addedEnemy = true;
        assertIntegrity();
        return this;
    }

    public WaveBuilder setEscort() {
        wave.escortWave = true;
        return this;
    }

    public WaveBuilder ally(StructureModel.Type unitType, int quantity) {
        Unit unit = Unit.createAlly(unitType);
        wave.addAllyUnits(unit, quantity);
        addedAlly = true;
        assertIntegrity();
        return this;
    }

    public WaveBuilder protectTarget(StructureModel.Type unitType, int quantity) {
        Unit unit = Unit.createAlly(unitType);
        wave.addProtectUnits(unit, quantity);
        addedAlly = true;
        addedProtect = true;
        assertIntegrity();
        return this;
    }

    public WaveBuilder destroyTarget(StructureModel.Type unitType, int quantity) {
        Unit unit = Unit.createEnemy(unitType);
        wave.addDestroyUnits(unit, quantity);
        addedEnemy = true;
        addedDestroy = true;
        assertIntegrity();
        return this;
    }

    /**
     * Protect units count as allied and destroy units as enemy, so the rules reduce to never
     * adding both sides. The check runs after the units were added, so a failing call still leaves
     * them in the wave.
     */
    private void assertIntegrity() {
        if (addedEnemy && (addedAlly || addedProtect)) fail();
        if (addedAlly && (addedEnemy || addedDestroy)) fail();
        if (addedDestroy && addedProtect) fail();
    }

    private void fail() {
        throw new GdxRuntimeException("Failed integrity assertion");
    }

    public Wave getWave() {
        return wave;
    }


    /**
     * right and left keep the current y; top and bottom keep the current x.
     */
    public WaveBuilder right() {
        wave.setSpawnPos(Position.RIGHT, wave.getSpawnPos().y);
        return this;
    }

    public WaveBuilder left() {
        wave.setSpawnPos(Position.LEFT, wave.getSpawnPos().y);
        return this;
    }

    public WaveBuilder top() {
        wave.setSpawnPos(wave.getSpawnPos().x, Position.TOP);
        return this;
    }

    public WaveBuilder bottom() {
        wave.setSpawnPos(wave.getSpawnPos().x, Position.BOTTOM);
        return this;
    }

    /**
     * Resets x to 0 and y to V_CENTER.
     */
    public WaveBuilder center() {
        wave.setSpawnPos(0f, Position.V_CENTER);
        return this;
    }

    /**
     * makes this wave spawn after a delay, in seconds
     */
    public void timeDelay(int seconds) {
        // Reuses the existing trigger, whose creation tick was recorded when the builder made the
        // wave, so the delay counts from then rather than from this call. Returns void, so it ends
        // a chain.
        WaveTrigger trigger = wave.getTrigger();
        trigger.setTriggerType(WaveTrigger.TriggerType.TIME_DELAY);
        trigger.setTimeDelaySeconds(seconds);
    }
}
