/*
 * Defines the stats of six missile module types and builds one MissileData for each. initialize
 * runs the six builders in turn, and they share only the constant ratios and defaults. Each
 * builder gets its speed from calcSpeed. It then passes the type and its damage, range, armor and
 * speed, each multiplied by its 0.1 ratio, to the MissileData constructor. Finally it writes the
 * unscaled values, costs, colour, fuel, turn rate and explosion settings onto that same object.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.graphics.Color;

import org.alvania.superior.Explosion;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.missile.MissileData;

public class MissileInit {

    // generic missile data
    private static final int defaultSpeed = 120;
    /**
     * hi is the full-speed fraction. Slower missiles pass hi minus (1 - speedMod) to calcSpeed, so
     * a speedMod of 0.8 asks for 0.8 of defaultSpeed.
     */
    private static final float hi = 1, lo = 0.6f;
    //   ========================= base ratios =================================
    private static final float baseRot = 3f;
    /**
     * Every builder copies this value into its fuel field when it runs, so all six missiles start
     * with the same fuel.
     */
    private static float defaultFuel = 10;
    /**
     * These four ratios scale only the constructor arguments. For example, a damage of 500 and a
     * range of 500 are passed as 50 and 50.
     */
    private static final float rangeRatio = 0.1f;
    private static final float armorRatio = 0.1f;
    private static final float speedRatio = 0.1f;
    private static final float dmgRatio = 0.1f;

    /**
     * The builders read shared constants and write only to their own new objects, so they do not
     * depend on each other, whatever the order.
     */
    public static void initialize() {
        lightMissile();
        mediumMissile();
        heavyMissile();
        flakMissile();
        armorMissile();
        multiMissile();
    }

    private static void lightMissile() {
        int moduleCount = 1;
        // moduleCount of 1 with hi of 1 asks for all of defaultSpeed, so speed is 120.
        int speed = calcSpeed(hi * moduleCount);
        int dmg = 500;
        int range = 500;
        int reload = 50;
        float armor = 100;
        float fuel = defaultFuel;
        float rotate = baseRot * 2;
        // The constructor receives 50, 50, 10 and 12.0. The field writes after it then store the
        // full 500, 500, 100 and 120 on the same object.
        MissileData ms = new MissileData(
                Module.ModuleType.LIGHT_MISSILE,
                dmg * dmgRatio, range * rangeRatio, armor * armorRatio, speed * speedRatio);
        ms.color = new Color(1, 0.6f, 0.6f, 1);
        ms.unlockCost = 1;
        ms.purchaseCost = 300;
        ms.armor = armor;
        ms.reloadTime = reload;
        ms.maxRange = range;
        ms.speed = speed;
        ms.fuel = fuel;
        ms.rotate = rotate;
        ms.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
        ms.damage = dmg;
        ms.explosionStrength = 1500;
        ms.explosionRange = 20;
    }

    private static void mediumMissile() {
        int moduleCount = 1;
        float speedMod = 0.9f;
        // With speedMod 0.9, the fraction is 1 - 0.1, so speed is 0.9 of 120, which is 108.
        int speed = calcSpeed((hi - (1 - speedMod)) * moduleCount);
        int dmg = 1000;
        int range = 500;
        int reload = 60;
        float armor = 125;
        float fuel = defaultFuel;
        float rotate = baseRot * 1.5f;
        MissileData ms = new MissileData(
                Module.ModuleType.MEDIUM_MISSILE,
                dmg * dmgRatio, range * rangeRatio, armor * armorRatio, speed * speedRatio);
        ms.color = new Color(0.6f, 1, 0.6f, 1);
        ms.unlockCost = 1;
        ms.purchaseCost = 600;
        ms.armor = armor;
        ms.reloadTime = reload;
        ms.maxRange = range;
        ms.speed = speed;
        ms.fuel = fuel;
        ms.rotate = rotate;
        ms.explosionType = Explosion.ExplosionType.MEDIUM_MISSILE;
        ms.damage = dmg;
        ms.explosionStrength = 3000;
        ms.explosionRange = 24;
    }

    private static void heavyMissile() {
        int moduleCount = 1;
        float speedMod = 0.8f;
        // Heavy, flak and armor missiles use speedMod 0.8, giving 0.8 of 120, which is 96.
        int speed = calcSpeed((hi - (1 - speedMod)) * moduleCount);
        int dmg = 1500;
        int range = 500;
        int reload = 70;
        float armor = 150;
        float fuel = defaultFuel;
        float rotate = baseRot;
        MissileData ms = new MissileData(
                Module.ModuleType.HEAVY_MISSILE,
                dmg * dmgRatio, range * rangeRatio, armor * armorRatio, speed * speedRatio);
        ms.color = new Color(0.6f, 0.6f, 1, 1);
        ms.unlockCost = 2;
        ms.purchaseCost = 1000;
        ms.armor = armor;
        ms.reloadTime = reload;
        ms.maxRange = range;
        ms.speed = speed;
        ms.fuel = fuel;
        ms.rotate = rotate;
        ms.explosionType = Explosion.ExplosionType.HEAVY_MISSILE;
        ms.damage = dmg;
        ms.explosionStrength = 6000;
        ms.explosionRange = 28;
    }


    private static void flakMissile() {
        int moduleCount = 1;
        float speedMod = 0.8f;
        int speed = calcSpeed((hi - (1 - speedMod)) * moduleCount);
        int dmg = 600;
        int range = 500;
        int reload = 70;
        float armor = 140;
        float fuel = defaultFuel;
        float rotate = baseRot * 1.25f;
        MissileData ms = new MissileData(
                Module.ModuleType.FLAK_MISSILE,
                dmg * dmgRatio, range * rangeRatio, armor * armorRatio, speed * speedRatio);
        // Only the flak and multi builders set missileActions. The other four leave the field as
        // MissileData initialises it.
        ms.missileActions = MissileActions.flakMissileActions;
        ms.color = new Color(0.6f, 1, 0.6f, 1);
        ms.unlockCost = 3;
        ms.purchaseCost = 1100;
        ms.armor = armor;
        ms.reloadTime = reload;
        ms.maxRange = range;
        ms.speed = speed;
        ms.fuel = fuel;
        ms.rotate = rotate;
        // Flak reuses the medium explosion type, but with its own strength of 3000 and range of
        // 20.
        ms.explosionType = Explosion.ExplosionType.MEDIUM_MISSILE;
        ms.damage = dmg;
        ms.explosionStrength = 3000;
        ms.explosionRange = 20;
    }


    private static void armorMissile() {
        int moduleCount = 1;
        float speedMod = 0.8f;
        int speed = calcSpeed((hi - (1 - speedMod)) * moduleCount);
        int dmg = 500;
        int range = 500;
        int reload = 50;
        // An armor of 600 is the largest of the six, so the constructor receives 60, against 5 to
        // 15 for the others.
        float armor = 600;
        float fuel = defaultFuel;
        float rotate = baseRot;
        MissileData ms = new MissileData(
                Module.ModuleType.ARMOR_MISSILE,
                dmg * dmgRatio, range * rangeRatio, armor * armorRatio, speed * speedRatio);
        ms.color = new Color(0.6f, 1, 0.6f, 1);
        ms.unlockCost = 1;
        ms.purchaseCost = 500;
        ms.armor = armor;
        ms.reloadTime = reload;
        ms.maxRange = range;
        ms.speed = speed;
        ms.fuel = fuel;
        ms.rotate = rotate;
        ms.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
        ms.damage = dmg;
        ms.explosionStrength = 3000;
        ms.explosionRange = 22;
    }

    private static void multiMissile() {
        int moduleCount = 1;
        float speedMod = 0.7f;
        // speedMod 0.7 gives 0.7 of 120, which is 84, making this the slowest missile. Its turn
        // rate of 15 is the sharpest.
        int speed = calcSpeed((hi - (1 - speedMod)) * moduleCount);
        int dmg = 600;
        int range = 500;
        int reload = 70;
        float armor = 50;
        float fuel = defaultFuel;
        float rotate = baseRot * 5;
        MissileData ms = new MissileData(
                Module.ModuleType.MULTI_MISSILE,
                dmg * dmgRatio, range * rangeRatio, armor * armorRatio, speed * speedRatio);
        ms.missileActions = MissileActions.multiMissileActions;
        ms.color = new Color(0.6f, 0.6f, 1, 1);
        ms.unlockCost = 3;
        ms.purchaseCost = 1500;
        ms.armor = armor;
        ms.reloadTime = reload;
        ms.maxRange = range;
        ms.speed = speed;
        ms.fuel = fuel;
        ms.rotate = rotate;
        ms.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
        ms.damage = dmg;
        ms.explosionStrength = 3000;
        ms.explosionRange = 15;
    }

    /**
     * The cast truncates toward zero, so any fractional part of defaultSpeed times the fraction is
     * dropped rather than rounded.
     */
    private static int calcSpeed(float percentOfDefault) {
        return (int) (defaultSpeed * percentOfDefault);
    }

}
