/*
 * Holds one cannon module type's damage, reload, range, explosion and projectile speed stats and
 * reports them as base and upgraded weapon figures. The constructor adds the instance to the
 * cannon list and the full module list in ModuleData and sets the per-level reload, range and
 * damage bonuses, which it takes as whole numbers.
 */
package org.alvania.superior.modules.cannon;

import org.alvania.superior.Explosion;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class CannonData extends ModuleData.BaseModule implements ModuleData.Weapon {
    public int damage;
    public Explosion.ExplosionType explosionType;
    public int explosionStrength;
    public int explosionRange;
    public float projectileSpeed;

    public CannonData(Module.ModuleType moduleType, int reloadBonusPerLevel, int rangeBonusPerLevel, int dmgBonusPerLevel) {
        this.moduleType = moduleType;
        ModuleData.cannons.add(this);
        ModuleData.modules.add(this);
        upgradeData.setReloadBonusPerLevel(reloadBonusPerLevel);
        upgradeData.setRangeBonusPerLevel(rangeBonusPerLevel);
        upgradeData.setDamageBonusPerLevel(dmgBonusPerLevel);
    }

    @Override
    public int getBaseDamage() {
        return damage;
    }

    /**
     * The float bonus is added before truncation, so damage 10 with a bonus of 2.7 gives 12.
     */
    @Override
    public int getUpgradedDamage(Upgrades.ModuleUpgrades mu) {
        return (int) (damage + mu.getDamageBonus());
    }

    @Override
    public float getBaseDPS() {
        return (float) getBaseDamage() / ((float) getBaseReload() / 10f);
    }

    @Override
    public float getUpgradedDPS(Upgrades.ModuleUpgrades mu) {
        return (float) getUpgradedDamage(mu) / ((float) getUpgradedReload(mu) / 10f);
    }

    @Override
    public int getBaseReload() {
        return reloadTime;
    }

    @Override
    public int getUpgradedReload(Upgrades.ModuleUpgrades mu) {
        return getBaseReload() - (int) mu.getReloadBonus();
    }

    @Override
    public int getBaseRange() {
        return maxRange;
    }

    /**
     * Only the bonus is truncated here, so a range of 100 plus a bonus of 2.7 gives 102.
     */
    @Override
    public int getUpgradedRange(Upgrades.ModuleUpgrades mu) {
        return getBaseRange() + (int) mu.getRangeBonus();
    }
}
