/*
 * Holds one missile module type's damage, explosion, speed, fuel, rotate, armor and MissileActions
 * settings, plus an interceptor flag, and reports weapon, speed and armor figures for the
 * MissileWeapon and Armored interfaces. Each upgraded getter adds a bonus read from a
 * ModuleUpgrades object to a base value. The constructor registers the instance in the missile
 * list and the full module list of ModuleData and sets per-level damage, range, armor and speed
 * bonuses; it sets no per-level reload bonus.
 */
package org.alvania.superior.modules.missile;

import org.alvania.superior.Explosion;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class MissileData extends ModuleData.BaseModule implements ModuleData.MissileWeapon, ModuleData.Armored {
    public int damage;
    public Explosion.ExplosionType explosionType;
    public int explosionStrength;
    public int explosionRange;
    public int speed;
    public float fuel;
    public float rotate;
    public float armor;
    public MissileActions missileActions;
    public boolean interceptor;
    public MissileData(Module.ModuleType moduleType, float damageBonusPerLevel, float rangeBonusPerLevel,
                       float armorBonusPerLevel, float speedBonusPerLevel) {
        this.moduleType = moduleType;
        ModuleData.missiles.add(this);
        ModuleData.modules.add(this);
        upgradeData.setDamageBonusPerLevel(damageBonusPerLevel);
        upgradeData.setRangeBonusPerLevel(rangeBonusPerLevel);
        upgradeData.setArmorBonusPerLevel(armorBonusPerLevel);
        upgradeData.setSpeedBonusPerLevel(speedBonusPerLevel);
    }

    @Override
    public int getBaseDamage() {
        return damage;
    }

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

    @Override
    public int getUpgradedRange(Upgrades.ModuleUpgrades mu) {
        return getBaseRange() + (int) mu.getRangeBonus();
    }

    /**
     * Fuel is returned as stored; this class has no upgraded getter for it.
     */
    @Override
    public float getFuel() {
        return fuel;
    }

    @Override
    public int getBaseSpeed() {
        return speed;
    }

    /**
     * The bonus is added before truncation, so speed 20 with a bonus of 2.5 gives 22.
     */
    @Override
    public int getUpgradedSpeed(Upgrades.ModuleUpgrades mu) {
        return (int) (getBaseSpeed() + mu.getSpeedBonus());
    }

    /**
     * The float armor is truncated first, so 7.9 gives 7, and the upgraded armor adds its bonus to
     * that truncated value, so 7 + 1.5 gives 8.
     */
    @Override
    public int getBaseArmor() {
        return (int) armor;
    }

    @Override
    public int getUpgradedArmor(Upgrades.ModuleUpgrades mu) {
        return (int) (getBaseArmor() + mu.getArmorBonus());
    }
}
