/*
 * Describes a shield module type. Each instance adds itself to the shared ModuleData.modules and
 * ModuleData.shields lists when constructed, and stores its per-level upgrade bonuses in
 * upgradeData. The getters combine base stats, held in public fields, with bonuses read from a
 * ModuleUpgrades object, so callers pass in the upgrades whose values should apply.
 */
package org.alvania.superior.modules.shield;

import com.badlogic.gdx.graphics.Color;

import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class ShieldData extends ModuleData.BaseModule implements ModuleData.Shield {

    /**
     * Neither constructor sets charge, maxCharge, rechargePerTick or size, so they stay 0 until a
     * caller assigns them.
     */
    public float charge;
    public float maxCharge;
    public float rechargePerTick;
    public float size;

    /**
     * Leaves the per-level damage-reduction bonus at whatever upgradeData holds by default; the
     * six-argument form below also sets it.
     */
    public ShieldData(Module.ModuleType moduleType, float maxChargePerLevel, float rechargeBonusPerLevel, float shieldSizeBonusPerLevel, Color color) {
        this.moduleType = moduleType;
        ModuleData.modules.add(this);
        ModuleData.shields.add(this);
        this.color = color;
        this.upgradeData.setMaxChargeBonusPerLevel(maxChargePerLevel);
        this.upgradeData.setRechargeBonusPerLevel(rechargeBonusPerLevel);
        this.upgradeData.setShieldSizeBonusPerLevel(shieldSizeBonusPerLevel);
    }

    public ShieldData(Module.ModuleType moduleType, float maxChargePerLevel,
                      float rechargeBonusPerLevel, float shieldSizeBonusPerLevel,
                      float damageReductionBonusPerLevel, Color color) {
        this.moduleType = moduleType;
        ModuleData.modules.add(this);
        ModuleData.shields.add(this);
        this.color = color;
        this.upgradeData.setMaxChargeBonusPerLevel(maxChargePerLevel);
        this.upgradeData.setRechargeBonusPerLevel(rechargeBonusPerLevel);
        this.upgradeData.setShieldSizeBonusPerLevel(shieldSizeBonusPerLevel);
        this.upgradeData.setDamageReductionBonusPerLevel(damageReductionBonusPerLevel);
    }

    // override
    public float getBaseMaxCharge() { return this.maxCharge; }

    /**
     * Adds the upgrade bonus to the base value: maxCharge 100 with a bonus of 20 gives 120.
     */
    public float getUpgradedMaxCharge(Upgrades.ModuleUpgrades upgrades) {
        return this.maxCharge + upgrades.getMaxChargeBonus();
    }

    public float getCharge() {
        return this.charge;
    }

    public void setCharge(float f) {
        this.charge = f;
    }

    public float getBaseRechargeRate() {
        return this.rechargePerTick;
    }

    public float getUpgradedRechargeRate(Upgrades.ModuleUpgrades upgrades) {
        return this.rechargePerTick + upgrades.getRechargeBonus();
    }

    /**
     * Returns only the bonus; the size field is not added here.
     */
    public float getUpgradedSizeBonus(Upgrades.ModuleUpgrades upgrades) { return upgrades.getShieldSizeBonus(); }

    public float getUpgradedDamageReduction(Upgrades.ModuleUpgrades upgrades) {
        return getBaseDamageReduction() + upgrades.getDamageReductionBonus();
    }

    public float getBaseDamageReduction() {
        return .5f;
    }
}
