/*
 * Defines the stats of four bomb module types. initialize runs one builder per type. Each builder
 * creates a BombData for its ModuleType, passing a reload scaled by reloadRatio, then sets
 * unscaled costs, reload, range, explosion, speed and health on that object. The local reference
 * is dropped when each builder returns, so this class keeps none of the objects it creates.
 */
package org.alvania.superior.modules;

import org.alvania.superior.Explosion;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.bomb.BombData;

public class BombInit {
    /**
     * Scales the 20-tick reload given to the constructor: (int)(20 * 0.1f) is 2 for every bomb,
     * while the reloadTime field keeps the raw 20.
     */
    private static final float reloadRatio = 0.1f;

    /**
     * The builders share no state, so the call order only fixes the order in which the objects are
     * created.
     */
    public static void initialize() {
        smallBomb();
        mediumBomb();
        heavyBomb();
        clusterBomb();
    }

    private static void smallBomb() {
        BombData data = new BombData(Module.ModuleType.LIGHT_BOMB, 100, (int)(20 * reloadRatio));
        data.unlockCost = 1;
        data.purchaseCost = 200;
        data.reloadTime = 20;
        // Every bomb gets the same maxRange of 9999 and maxSpeed of 1000. Only the costs,
        // explosion and health values tell the bombs apart.
        data.maxRange = 9999;
        data.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
        data.damage = 500;
        data.explosionRange = 20;
        data.explosionStrength = 3000;
        data.maxSpeed = 1000;
        data.maxHealth = 200;
    }

    private static void mediumBomb() {
        BombData data = new BombData(Module.ModuleType.MEDIUM_BOMB, 160, (int)(20 * reloadRatio));
        data.unlockCost = 1;
        data.purchaseCost = 500;
        data.reloadTime = 20;
        data.maxRange = 9999;
        data.explosionType = Explosion.ExplosionType.MEDIUM_MISSILE;
        data.damage = 800;
        data.explosionRange = 35;
        data.explosionStrength = 6000;
        data.maxSpeed = 1000;
        data.maxHealth = 400;
    }

    private static void heavyBomb() {
        BombData data = new BombData(Module.ModuleType.HEAVY_BOMB, 220, (int)(20 * reloadRatio));
        data.unlockCost = 2;
        data.purchaseCost = 1000;
        data.reloadTime = 20;
        data.maxRange = 9999;
        data.explosionType = Explosion.ExplosionType.HEAVY_MISSILE;
        data.damage = 1100;
        data.explosionRange = 50;
        data.explosionStrength = 10000;
        data.maxSpeed = 1000;
        data.maxHealth = 500;
    }

    private static void clusterBomb() {
        BombData data = new BombData(Module.ModuleType.CLUSTER_BOMB, 80, (int)(20 * reloadRatio));
        data.unlockCost = 3;
        // Only the cluster bomb assigns missileActions. The other three bombs keep whatever
        // BombData holds by default.
        data.missileActions = MissileActions.flakMissileActions;
        data.purchaseCost = 1200;
        data.reloadTime = 20;
        data.maxRange = 9999;
        // The cluster bomb reuses the medium explosion type and strength, but with lower damage
        // and the light bomb's blast range.
        data.explosionType = Explosion.ExplosionType.MEDIUM_MISSILE;
        data.damage = 400;
        data.explosionRange = 20;
        data.explosionStrength = 6000;
        data.maxSpeed = 1000;
        data.maxHealth = 400;
    }

}
