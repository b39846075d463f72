/*
 * Decides when a Wave starts, using one of three trigger types checked on each update() call.
 * TIME_DELAY compares the game ticks elapsed since creation with a delay in seconds. MISSION_START
 * fires at the first check, and ALL_ENEMY_DESTROYED never fires from here.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.Main;
import org.alvania.superior.entity.Structure;

public class WaveTrigger implements Wave.ActivationTrigger {
    /**
     * Game tick at construction; the delay is measured from it.
     */
    private long creationTick = Main.tick;
    private TriggerType triggerType;
    private long timeDelaySeconds;

    public WaveTrigger() {
        this.triggerType = TriggerType.ALL_ENEMY_DESTROYED;
    }

    /**
     * Copies the type and, for TIME_DELAY, the delay; creationTick takes the current tick, so the
     * delay restarts.
     */
    public WaveTrigger(WaveTrigger other) {
        this.triggerType = other.triggerType;
        if (triggerType == TriggerType.TIME_DELAY) {
            creationTick = Main.tick;
            this.timeDelaySeconds = other.timeDelaySeconds;
        }
    }

    public WaveTrigger(long seconds) {
        triggerType = TriggerType.TIME_DELAY;
        this.creationTick = Main.tick;
        this.timeDelaySeconds = seconds;
    }

    @Override
    public boolean update() {
        switch (triggerType) {
            case TIME_DELAY:
                // Counts whole seconds by integer division; with 60 ticks per second, 150 ticks
                // count as 2 seconds.
                long secondsSinceCreation = (Main.tick - creationTick) / Main.ticksPerSecond;
                if (secondsSinceCreation >= timeDelaySeconds) {
                    // Even after the delay has passed, the trigger waits while more than 40 enemy
                    // structures exist, and it checks again on later calls.
                    if (Structure.enemyStructures.size <= 40) {
                        return true;
                    }
                }
                break;
            // Never ready here; such a wave starts only when Wave.trigger() is called directly.
            case ALL_ENEMY_DESTROYED:
                break;
            case MISSION_START:
                return true;
            default:
                throw new GdxRuntimeException("unhandled");
        }
        return false;
    }

    public enum TriggerType {
        TIME_DELAY, ALL_ENEMY_DESTROYED, MISSION_START
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }


    public long getTimeDelaySeconds() {
        return timeDelaySeconds;
    }

    public void setTimeDelaySeconds(long timeDelaySeconds) {
        this.timeDelaySeconds = timeDelaySeconds;
    }
}
