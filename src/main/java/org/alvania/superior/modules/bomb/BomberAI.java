package org.alvania.superior.modules.bomb;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectIntMap;

import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;

/**
 * Facilitate logic behind WHEN a bomber should drop its bombs
 */
public class BomberAI {
    private static final int CACHED_FALSE = 0;
    private static final int CACHED_TRUE = 1;
    private static ObjectIntMap<Structure> cache;

    /**
     * Clears the cached results.
     */
    public static void update() {
        if (cache == null) {
            cache = new ObjectIntMap<>();
        }
        cache.clear();
    }

    /**
     * True when any unfriendly structure is at or below the bomber and within 100 units of it on
     * either side horizontally. With no such structures the result is false.
     */
    public static boolean doDropBombs(Structure bomber) {
        if (cache == null) {
            cache = new ObjectIntMap<>();
        }
        // A missing key returns -1, which matches neither CACHED_FALSE nor CACHED_TRUE, so the
        // check falls through to the scan below.
        int result = cache.get(bomber, -1);
        if (result == CACHED_FALSE) {
            return false;
        } else if (result == CACHED_TRUE) {
            return true;
        }
        // return value not found in cache, need to calculate return value
        Vector2 bomberPos = bomber.bodyPos;
        // loop over unfriendly structures currently in list
        for (Entity s : Entity.getUnfriendlyStructures(bomber.factionID)) {
            // 2 requirements:
            // 1: structure must be below bomber (lower y value)
            float differenceY = bomberPos.y - s.bodyPos.y;
            if (differenceY < 0) {
                continue; // structure is above bomber, skip
            }
            // 2: bombs must be able to hit
            float differenceX = bomberPos.x - s.bodyPos.x;
            // Both bounds are strict, so a horizontal gap of exactly 100 does not count. The first
            // match ends the scan.
            if (differenceX < 100 && differenceX > -100) {
                return true;
            }
        }
        return false;
    }
}
