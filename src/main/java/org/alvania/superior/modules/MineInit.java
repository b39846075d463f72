/*
 * Defines the stats of six mine module types. initialize calls one builder per type. Each builder
 * passes damage, range, speed and reload, each multiplied by a 0.10 ratio, to the MineData
 * constructor. It then sets the raw values and the explosion fields on the same object. Every mine
 * uses defaultRange and a reloadTime of 60, and all but the anti-mine use defaultSpeed.
 */
package org.alvania.superior.modules;

import org.alvania.superior.Explosion;
import org.alvania.superior.modules.mine.MineData;

public class MineInit {

    /**
     * All four ratios are 0.10. The products reach MineData as floats with no int cast, so
     * fractional results would be kept rather than truncated.
     */
    private static final float rangeRatio = 0.10f;
    private static final float speedRatio = 0.10f;
    private static final float reloadRatio = 0.10f;
    private static final float dmgRatio = 0.10f;

    /**
     * These are raw defaults. The constructor sees them scaled to 40, 3 and 6.
     */
    private static final int defaultRange = 400;
    private static final int defaultSpeed = 30;
    private static final int defaultReload = 60;

    public static void initialize() {
        lightMine();
        mediumMine();
        heavyMine();
        ultraMine();
        flakMine();
        antiMine();
    }



    private static void lightMine() {
        // The light mine's constructor gets damage 1200 * 0.10f = 120, while the damage field
        // below holds the raw 1200.
        MineData data = new MineData(Module.ModuleType.LIGHT_MINE, 1200 * dmgRatio,
            defaultRange * rangeRatio, defaultSpeed * speedRatio, defaultReload * reloadRatio);
        data.damage = 1200;
        data.maxRange = defaultRange;
        data.speed = defaultSpeed;
        data.purchaseCost = 100;
        data.unlockCost = 1;
        // reloadTime is the literal 60 rather than defaultReload. The two agree now, but changing
        // one does not change the other.
        data.reloadTime = 60;
        data.explosionRange = 15;
        data.explosionStrength = 3000;
        data.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
    }

    private static void mediumMine() {
        MineData data = new MineData(Module.ModuleType.MEDIUM_MINE, 1800 * dmgRatio,
            defaultRange * rangeRatio, defaultSpeed * speedRatio, defaultReload * reloadRatio);
        data.damage = 1800;
        data.maxRange = defaultRange;
        data.speed = defaultSpeed;
        data.purchaseCost = 200;
        data.unlockCost = 1;
        data.reloadTime = 60;
        data.explosionRange = 15;
        data.explosionStrength = 3000;
        data.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
    }

    private static void heavyMine() {
        MineData data = new MineData(Module.ModuleType.HEAVY_MINE, 2400 * dmgRatio,
            defaultRange * rangeRatio, defaultSpeed * speedRatio, defaultReload * reloadRatio);
        data.damage = 2400;
        data.maxRange = defaultRange;
        data.speed = defaultSpeed;
        data.purchaseCost = 400;
        data.unlockCost = 2;
        data.reloadTime = 60;
        // Heavy and ultra mines share explosionRange 22 and HEAVY_MISSILE. Light, medium and flak
        // use 15 and LIGHT_MISSILE.
        data.explosionRange = 22;
        data.explosionStrength = 3000;
        data.explosionType = Explosion.ExplosionType.HEAVY_MISSILE;
    }

    private static void ultraMine() {
        MineData data = new MineData(Module.ModuleType.ULTRA_MINE, 3000 * dmgRatio,
            defaultRange * rangeRatio, defaultSpeed * speedRatio, defaultReload * reloadRatio);
        data.damage = 3000;
        data.maxRange = defaultRange;
        data.speed = defaultSpeed;
        data.purchaseCost = 800;
        data.unlockCost = 3;
        data.reloadTime = 60;
        data.explosionRange = 22;
        data.explosionStrength = 3000;
        data.explosionType = Explosion.ExplosionType.HEAVY_MISSILE;
    }

    private static void flakMine() {
        MineData data = new MineData(Module.ModuleType.FLAK_MINE, 800 * dmgRatio,
            defaultRange * rangeRatio, defaultSpeed * speedRatio, defaultReload * reloadRatio);
        data.damage = 800;
        data.maxRange = defaultRange;
        data.speed = defaultSpeed;
        data.purchaseCost = 900;
        data.unlockCost = 3;
        data.reloadTime = 60;
        data.explosionRange = 15;
        data.explosionStrength = 3000;
        data.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
    }

    private static void antiMine() {
        // The anti-mine passes 90 instead of defaultSpeed, so the constructor gets a speed of 9
        // and the speed field holds 90. Damage scales from 10 to 1.
        MineData data = new MineData(Module.ModuleType.ANTI_MINE, 10 * dmgRatio,
            defaultRange * rangeRatio, 90 * speedRatio, defaultReload * reloadRatio);
        data.damage = 10;
        data.maxRange = defaultRange;
        data.speed = 90;
        data.purchaseCost = 300;
        data.unlockCost = 2;
        data.reloadTime = 60;
        data.explosionRange = 20;
        data.explosionStrength = 1000;
        // The anti-mine pairs the BULLET explosion with the lowest damage and explosionStrength of
        // the six mines.
        data.explosionType = Explosion.ExplosionType.BULLET;
    }
}
