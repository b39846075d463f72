/*
 * Defines the stats of five cannon module types. initialize calls one builder per type. Each
 * builder passes reload, range and damage, scaled down by the ratio constants, into the CannonData
 * constructor. It then sets the unscaled reload, range, damage, costs and explosion fields on the
 * same object. All five cannons copy their projectileSpeed from the one shared
 * defaultProjectileSpeed.
 */
package org.alvania.superior.modules;

import org.alvania.superior.Explosion;
import org.alvania.superior.modules.cannon.CannonData;

public class CannonInit {
    /**
     * This field is not final, so whatever value it holds when initialize runs is the value each
     * cannon's projectileSpeed receives.
     */
    private static float defaultProjectileSpeed = 180;
    /**
     * The constructor reload is (int)(ticks * 0.05f). Twenty ticks give 1. The flak cannon's 30
     * ticks give 1.5, which truncates to 1, so its scaled reload equals the other cannons' even
     * though its reloadTime field stays 30.
     */
    private final static float reloadRatio = 0.05f;
    private final static float damageRatio = 0.1f;
    private final static float rangeRatio = 0.1f;
    /**
     * Only the light cannon reads this. The other cannons pass their range as a literal that
     * matches the maxRange they set.
     */
    private final static int defaultRange = 200;

    public static void initialize() {
        lightCannon();
        mediumCannon();
        heavyCannon();
        flakCannon();
        ultraCannon();
    }

    private static void lightCannon() {
        // With defaultRange 200, the constructor gets range (int)(200 * 0.1f) = 20 and damage
        // (int)(400 * 0.1f) = 40. The fields below hold the unscaled 200 and 400.
        CannonData data = new CannonData(Module.ModuleType.LIGHT_CANNON,
            (int)(20 * reloadRatio),
            (int)(defaultRange * rangeRatio),
            (int)(400 * damageRatio));
        data.unlockCost = 1;
        data.purchaseCost = 150;
        data.reloadTime = 20;
        data.maxRange = 200;
        data.projectileSpeed = defaultProjectileSpeed;
        data.explosionType = Explosion.ExplosionType.BULLET;
        data.explosionStrength = 500;
        data.damage = 400;
        data.explosionRange = 7;
    }

    private static void mediumCannon() {
        CannonData data = new CannonData(Module.ModuleType.MEDIUM_CANNON,
            (int)(20 * reloadRatio),
            (int)(210 * rangeRatio),
            (int)(600 * damageRatio));
        data.unlockCost = 1;
        data.purchaseCost = 400;
        data.reloadTime = 20;
        data.maxRange = 210;
        data.projectileSpeed = defaultProjectileSpeed;
        data.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
        data.explosionStrength = 2000;
        data.damage = 600;
        data.explosionRange = 8;
    }

    private static void heavyCannon() {
        CannonData data = new CannonData(Module.ModuleType.HEAVY_CANNON,
            (int)(20 * reloadRatio),
            (int)(220 * rangeRatio),
            (int)(800 * damageRatio));
        data.unlockCost = 2;
        data.purchaseCost = 700;
        data.reloadTime = 20;
        data.maxRange = 220;
        data.projectileSpeed = defaultProjectileSpeed;
        data.explosionType = Explosion.ExplosionType.MEDIUM_MISSILE;
        data.explosionStrength = 4000;
        data.damage = 800;
        data.explosionRange = 9;
    }

    private static void flakCannon() {
        CannonData data = new CannonData(Module.ModuleType.FLAK_CANNON,
            (int)(30 * reloadRatio),
            (int)(230 * rangeRatio),
            (int)(300 * damageRatio));
        data.unlockCost = 3;
        data.purchaseCost = 750;
        data.reloadTime = 30;
        data.maxRange = 230;
        data.projectileSpeed = defaultProjectileSpeed;
        data.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
        data.explosionStrength = 500;
        data.damage = 300;
        // The flak cannon has the lowest damage of the five but the widest explosionRange, 20.
        data.explosionRange = 20;
    }

    private static void ultraCannon() {
        CannonData data = new CannonData(Module.ModuleType.ULTRA_CANNON,
            (int)(20 * reloadRatio),
            (int)(230 * rangeRatio),
            (int)(1000 * damageRatio));
        data.unlockCost = 3;
        data.purchaseCost = 1000;
        data.reloadTime = 20;
        data.maxRange = 230;
        data.projectileSpeed = defaultProjectileSpeed;
        data.explosionType = Explosion.ExplosionType.MEDIUM_MISSILE;
        data.explosionStrength = 8000;
        data.damage = 1000;
        data.explosionRange = 12;
    }

}
