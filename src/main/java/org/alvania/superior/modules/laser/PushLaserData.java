/*
 * A laser whose tractorForce serves as its push force; since the constructor is private, outside
 * code builds it through createPushLaserData, which passes no damage growth per level and then
 * sets how much push each level adds.
 */
package org.alvania.superior.modules.laser;

import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.upgrades.Upgrades;

public class PushLaserData extends LaserData implements ModuleData.PushBeamWeapon {

    private PushLaserData(ModuleType type, int rangePerLevel, int reloadPerLevel) {
        super(type, rangePerLevel, reloadPerLevel, 0);
    }

    public static PushLaserData createPushLaserData(ModuleType type, int rangePerLevel,
                                                    int reloadPerLevel, int forcePerLevel) {
        PushLaserData data = new PushLaserData(type, rangePerLevel, reloadPerLevel);
        data.upgradeData.setPushBonusPerLevel(forcePerLevel);
        return data;
    }

	/**
	 * tractorForce is truncated, so 12.9 gives 12.
	 */
	@Override
	public int getBasePushForce() {
		return (int)tractorForce;
	}
	
	@Override
	public int getUpgradedPushForce(Upgrades.ModuleUpgrades mu) {
		return getBasePushForce() + (int)mu.getPushForceBonus();
	}

    /**
     * Only the REPULSOR_BEAM type reports true.
     */
    @Override
    public boolean isPusher() {
        if (moduleType == ModuleType.REPULSOR_BEAM) {
            return true;
        } else {
            return false;
        }
    }
}
