/*
 * Holds one mine module type's damage, explosion, speed and reload stats and turns them into base
 * and upgraded figures, each upgraded value adding the matching bonus from a ModuleUpgrades
 * object. The constructor sets per-level damage, range, speed and reload bonuses and then
 * registers the instance in the mine list and the full module list of ModuleData.
 */
package org.alvania.superior.modules.mine;

import org.alvania.superior.Explosion;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class MineData extends ModuleData.BaseModule implements ModuleData.Mine, ModuleData.Weapon {
    public int damage;
    public float explosionStrength;
    public float explosionRange;
    public int speed;
    public Explosion.ExplosionType explosionType;
    public MineData(Module.ModuleType moduleType, float damagePerLevel, float rangePerLevel,
                    float speedPerLevel, float reloadPerLevel) {
        this.moduleType = moduleType;
        upgradeData.setDamageBonusPerLevel(damagePerLevel);
        upgradeData.setRangeBonusPerLevel(rangePerLevel);
        upgradeData.setSpeedBonusPerLevel(speedPerLevel);
        upgradeData.setReloadBonusPerLevel(reloadPerLevel);
        ModuleData.mines.add(this);
        ModuleData.modules.add(this);
    }

    @Override
    public float getBaseSpeed() {
        return speed;
    }

    /**
     * The sum is cast to int before it is returned as a float, so speed 5 with a bonus of 1.5
     * yields 6.0, not 6.5.
     */
    @Override
    public float getUpgradedSpeed(Upgrades.ModuleUpgrades mu) {
        return (int) (getBaseSpeed() + mu.getSpeedBonus());
    }

    @Override
    public int getBaseDamage() {
        return damage;
    }

    @Override
    public int getUpgradedDamage(Upgrades.ModuleUpgrades mu) {
        return (int) (damage + mu.getDamageBonus());
    }

    /**
     * Damage is divided by the reload in tenths, so damage 40 with reload 8 gives 40 / 0.8 = 50.
     */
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

    /**
     * A reload bonus of 0.9 truncates to 0 and leaves the reload unchanged.
     */
    @Override
    public int getUpgradedReload(Upgrades.ModuleUpgrades mu) {
        return getBaseReload() - (int) mu.getReloadBonus();
    }

    @Override
    public int getBaseRange() {
        return maxRange;
    }

    @Override
    public int getUpgradedRange(Upgrades.ModuleUpgrades mu) {
        return getBaseRange() + (int) mu.getRangeBonus();
    }
}
