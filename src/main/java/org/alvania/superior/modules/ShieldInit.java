/*
 * Defines shield modules: four standard tiers scaled from the default max and recharge, and three
 * anti-shield variants that share stronger values plus a per-level damage reduction. Each method
 * builds a ShieldData, passing max and recharge divided by fixed ratios, then sets unlock and
 * purchase costs and assigns the unscaled max and recharge to maxCharge and rechargePerTick. The
 * created objects are not stored in this class.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.graphics.Color;

import org.alvania.superior.modules.shield.ShieldData;

public class ShieldInit {
    /**
     * The constructor receives max / 10 and recharge / 5, while maxCharge and rechargePerTick
     * later get the full values; for the light shield that is 500 and 10 against 5000 and 50.
     */
    private static final float maxRatio = 10;
    private static final float rechargeRatio = 5;
    public static float defaultMax = 5000f;
    private static float defaultRecharge = 50f;
    private static final int defaultCost = 100;
    private static Color defaultColor = Color.WHITE;
    private static final float sizeBonus = 10f;
    // anti-shield
    private static float antiShieldMax = defaultMax * 4;
    private static float antiShieldRecharge = defaultRecharge * 1.35f;
    private static float antiShieldSizeBonus = 5f;
    /**
     * Passed only to the anti-shield constructor, which takes an extra argument for this value.
     */
    private static float dmgReducePerLevel = 0.05f;
    private static int antiCreditCost = 3000;
    private static int antiResearchCost = 4;

    /**
     * Call order sets the order in which the ShieldData objects are constructed.
     */
    public static void initialize() {
        lightShield();
        mediumShield();
        heavyShield();
        ultraShield();

        missileShield();
        cannonShield();
        laserShield();
    }

    private static void lightShield() {
        float max = defaultMax;
        float recharge = defaultRecharge;
        Color dColor = defaultColor;
        // increase scales the size bonus: 10 for light, 11 for medium, 12 for heavy and 13 for
        // ultra.
        float increase = 1f;
        ShieldData shield = new ShieldData(Module.ModuleType.LIGHT_SHIELD, max/maxRatio, recharge/rechargeRatio, sizeBonus * increase, dColor);
        shield.unlockCost = 1;
        shield.purchaseCost = 500;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }

    private static void mediumShield() {
        // Medium gives 10000 max and 55 recharge, so its constructor receives 1000 and 11.
        float max = defaultMax * 2f;
        float recharge = defaultRecharge * 1.1f;
        Color dColor = defaultColor;
        float increase = 1.1f;
        ShieldData shield = new ShieldData(Module.ModuleType.MEDIUM_SHIELD, max/maxRatio, recharge/rechargeRatio, sizeBonus * increase, dColor);
        shield.unlockCost = 2;
        shield.purchaseCost = 800;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }

    private static void heavyShield() {
        float max = defaultMax * 3f;
        float recharge = defaultRecharge * 1.25f;
        float increase = 1.2f;
        Color dColor = defaultColor;
        ShieldData shield = new ShieldData(Module.ModuleType.HEAVY_SHIELD, max/maxRatio, recharge/rechargeRatio, sizeBonus * increase, dColor);
        shield.unlockCost = 2;
        shield.purchaseCost = 1200;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }

    private static void ultraShield() {
        // Ultra gives 25000 max and 75 recharge, so its constructor receives 2500 and 15.
        float max = defaultMax * 5f;
        float recharge = defaultRecharge * 1.5f;
        float increase = 1.3f;
        Color dColor = defaultColor;
        ShieldData shield = new ShieldData(Module.ModuleType.ULTRA_SHIELD, max/maxRatio, recharge/rechargeRatio, sizeBonus * increase, dColor);
        shield.unlockCost = 3;
        shield.purchaseCost = 2000;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }

    private static void missileShield() {
        float max = antiShieldMax;
        float recharge = antiShieldRecharge;
        float increase = 1f;
        Color dColor = Color.RED;
        // The constructor receives 2000 and 13.5 with a size bonus of 5; the three anti-shields
        // differ only in type and colour.
        ShieldData shield = new ShieldData(Module.ModuleType.MISSILE_SHIELD, max / maxRatio, recharge / rechargeRatio, antiShieldSizeBonus * increase, dmgReducePerLevel, dColor);
        shield.unlockCost = antiResearchCost;
        shield.purchaseCost = antiCreditCost;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }
    private static void cannonShield() {
        float max = antiShieldMax;
        float recharge = antiShieldRecharge;
        float increase = 1f;
        Color dColor = Color.YELLOW;
        ShieldData shield = new ShieldData(Module.ModuleType.CANNON_SHIELD, max / maxRatio, recharge / rechargeRatio, antiShieldSizeBonus * increase, dmgReducePerLevel, dColor);
        shield.unlockCost = antiResearchCost;
        shield.purchaseCost = antiCreditCost;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }
    private static void laserShield() {
        float max = antiShieldMax;
        float recharge = antiShieldRecharge;
        float increase = 1f;
        Color dColor = Color.GREEN;
        ShieldData shield = new ShieldData(Module.ModuleType.LASER_SHIELD, max / maxRatio, recharge / rechargeRatio, antiShieldSizeBonus * increase, dmgReducePerLevel, dColor);
        shield.unlockCost = antiResearchCost;
        shield.purchaseCost = antiCreditCost;
        shield.maxCharge = max;
        shield.rechargePerTick = recharge;
    }
}
