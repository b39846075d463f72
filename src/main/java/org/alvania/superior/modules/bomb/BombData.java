/*
 * Holds the stats of one bomb module type and turns them into base and upgraded weapon and armor
 * figures, each upgraded getter adding the matching bonus read from a ModuleUpgrades object to the
 * base stat. Construction registers the instance in both the bomb list and the full module list of
 * ModuleData, then sets how much damage and reload each upgrade level grants.
 */
package org.alvania.superior.modules.bomb;

import org.alvania.superior.Explosion;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class BombData extends ModuleData.BaseModule implements ModuleData.Weapon, ModuleData.Armored {
    public int damage;
    public Explosion.ExplosionType explosionType;
    public int explosionStrength;
    public int explosionRange;
    public int maxSpeed;
    public int maxHealth;
    public MissileActions missileActions;
    public BombData(Module.ModuleType type, float dmgPerLevel, float reloadPerLevel) {
        moduleType = type;
        ModuleData.bombs.add(this);
        ModuleData.modules.add(this);
        upgradeData.setDamageBonusPerLevel(dmgPerLevel);
        upgradeData.setReloadBonusPerLevel(reloadPerLevel);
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
     * Reload is divided by 10 before damage is divided by it, so damage 50 with reload 20 gives 50
     * / 2 = 25; a reload of 0 makes the float division return infinity.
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
     * The bonus is truncated before it is subtracted, so 30 - (int) 2.7 gives 28, and nothing
     * keeps the result above zero.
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

    @Override
    public int getBaseArmor() {
        return maxHealth;
    }

    @Override
    public int getUpgradedArmor(Upgrades.ModuleUpgrades mu) {
        return (int) (getBaseArmor() + mu.getArmorBonus());
    }
}
