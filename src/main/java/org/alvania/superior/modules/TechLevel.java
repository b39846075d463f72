/*
 * Maps each module type to a tech tier from 1 to 5 and derives the player's current tier from
 * fleet value. initialize fills the map through a switch in which NONE gets -1 and any unlisted
 * type throws. It then runs an integrity check that every type except NONE has a value in range.
 * getTechLevel initializes on first use and throws on a missing or -1 entry, so asking for NONE
 * fails.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;

import org.alvania.superior.Fleet;

public class TechLevel {
    public static final int MAX_LEVEL = 5;
    public static final int MIN_LEVEL = 1;
    /**
     * Stays null until initialize runs; getTechLevel triggers initialization when needed.
     */
    private static ObjectIntMap<Module.ModuleType> techLevels;

    public static void initialize() {
        techLevels = new ObjectIntMap<>();
        // set all specific tech level values here
        for (Module.ModuleType type : Module.ModuleType.values()) {
            // Every case overwrites this default, and the default branch throws, so each new enum
            // value must be added to a case.
            int val = MAX_LEVEL;
            switch (type) {
                case NONE:
                    // -1 is outside the valid range; the integrity check skips NONE, and
                    // getTechLevel rejects it.
                    val = -1;
                    break;
                case LIGHT_MISSILE:
                case LIGHT_CANNON:
                case DEFENSE_LASER:
                case LIGHT_BOMB:
                case LIGHT_SHIELD:
                case TRACTOR_BEAM:
                case REPULSOR_BEAM:
                case SMALL_LASER:
                case LIGHT_MINE:
                    val = 1;
                    break;
                case MEDIUM_MISSILE:
                case ARMOR_MISSILE:
                case MEDIUM_CANNON:
                case MEDIUM_LASER:
                case MEDIUM_BOMB:
                case MEDIUM_SHIELD:
                case REPAIR_BEAM:
                case MEDIUM_MINE:
                    val = 2;
                    break;
                case HEAVY_MISSILE:
                case HEAVY_CANNON:
                case HEAVY_DEFENSE_LASER:
                case LARGE_LASER:
                case HEAVY_BOMB:
                case HEAVY_SHIELD:
                case SHIELD_BOOSTER_BEAM:
                case HEAVY_MINE:
                case ANTI_MINE:
                    val = 3;
                    break;
                case FLAK_MISSILE:
                case FLAK_CANNON:
                case FUSION_LASER:
                case CLUSTER_BOMB:
                case ULTRA_MINE:
                    val = 4;
                    break;
                case MULTI_MISSILE:
                case ULTRA_CANNON:
                case ECM_LASER:
                case ION_LASER:
                case ULTRA_SHIELD:
                case MISSILE_SHIELD:
                case CANNON_SHIELD:
                case LASER_SHIELD:
                case FLAK_MINE:
                    val = MAX_LEVEL;
                    break;
                default:
                    throw new GdxRuntimeException("unhandled moduletype");
            }
            setTechLevel(type, val);
        }
        assertTechLevelIntegrity();
    }

    /**
     * Overwrites any existing entry; later calls are not validated unless assertTechLevelIntegrity
     * is run again.
     */
    public static void setTechLevel(Module.ModuleType type, int level) {
        techLevels.put(type, level);
    }

    // invoked on initialization to ensure all moduleTypes are accounted for, and have an appropriate value
    public static void assertTechLevelIntegrity() {
        for (Module.ModuleType type : Module.ModuleType.values()) {
            if (type != Module.ModuleType.NONE) {
                // -99 marks a missing entry, distinct from the -1 stored for NONE.
                int val = techLevels.get(type, -99);
                if (val == -99) {
                    throw new GdxRuntimeException("tech level not set, moduleType: " + type);
                }
                if (val < MIN_LEVEL || val > MAX_LEVEL) {
                    throw new GdxRuntimeException("level is out of bounds, level: " + val + ", modType: " + type);
                }
            }
        }
    }

    public static int getTechLevel(Module.ModuleType type) {
        if (techLevels == null) {
            initialize();
        }
        // -1 is both the missing-entry default and NONE's stored value, so both cases throw.
        int level = techLevels.get(type, -1);
        if (level == -1) {
            throw new GdxRuntimeException("level out of bounds for modType: " + type);
        }
        return level;
    }

    // tech level scales with the player's fleet value
    public static int calculateTechLevel() {
        // Integer division by 2500 gives one tier per 2500 value: 7400 gives 2, anything below
        // 2500 gives 0 and is clamped to 1, and 12500 or more caps at 5.
        int level = Fleet.playerFleet.getFleetValue() / 2500;
        return MathUtils.clamp(level, MIN_LEVEL, MAX_LEVEL);
    }
}
