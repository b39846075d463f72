/*
 * Describes a laser module type whose damage is dealt per tick over a set duration, along with its
 * light color, beam width, sprite and a tractor force that PushLaserData reads as push force.
 * Upgraded figures add bonuses read from ModuleUpgrades, and the four-argument constructor
 * registers the data in the laser and module lists and sets per-level range, reload and damage
 * bonuses.
 */
package org.alvania.superior.modules.laser;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class LaserData extends ModuleData.BaseModule implements ModuleData.Weapon {
    public int damagePerTick;
    public Color lightColor;
    public int duration;
    public float tractorForce = 0f;
    public float laserWidth;
    public Sprite sprite;
    /**
     * This constructor leaves the instance out of both ModuleData lists and sets no per-level
     * bonuses.
     */
    public LaserData() {

    }
    public LaserData(ModuleType type, int rangeLevel, int reloadLevel, int dmgLevel) {
        moduleType = type;
        ModuleData.lasers.add(this);
        ModuleData.modules.add(this);
        upgradeData.setRangeBonusPerLevel(rangeLevel);
        upgradeData.setReloadBonusPerLevel(reloadLevel);
        upgradeData.setDamageBonusPerLevel(dmgLevel);
    }

    @Override
    public int getBaseDamage() {
        return damagePerTick * duration;
    }

    /**
     * The damage bonus is added per tick before multiplying by duration, so 3 per tick plus 0.5
     * over 10 ticks gives (int) 35.0 = 35, against a base of 30.
     */
    @Override
    public int getUpgradedDamage(Upgrades.ModuleUpgrades mu) {
        return (int) ((damagePerTick + mu.getDamageBonus()) * duration);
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
}
