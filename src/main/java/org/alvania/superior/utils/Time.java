/*
 * A reusable stopwatch: start records a label and the current millisecond clock, and stop logs the
 * elapsed milliseconds under that label at debug level.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Logs how long a labelled piece of work took.
 */
public class Time {
    private String label;
    private long startMillis;

    public void start(String label) {
        this.label = label;
        startMillis = TimeUtils.millis();
    }

    public void stop() {
        Tools.log.debug(label + ": " + TimeUtils.timeSinceMillis(startMillis) + " ms");
    }

    public static class Nano {
        public static final long second = 1000000000L;
    }
}
