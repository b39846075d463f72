package org.alvania.superior.utils;

/**
 * Hands out frame offsets, so periodic work of many objects is spread over different frames.
 */
public class IntervalManager {
    private static int nextOffset;

    public static int getNextOffset() {
        nextOffset = (nextOffset + 1) % 1000;
        return nextOffset;
    }
}
