/*
 * Contract for reporting game events: mission start, win and fail, perk purchases, module unlocks
 * and upgrades with their level, in-app purchases by SKU, and a start call.
 */
package org.alvania.superior.analytics;

import org.alvania.superior.modules.Module;
import org.alvania.superior.upgrades.Upgrades;

public interface Analytics {
	void missionStart(String mission);
	void missionWin(String mission);
	void missionFail(String mission);
	void buyPerk(String id);
	void upgradeModule(Module.ModuleType mType, Upgrades.UpgradeType uType, int level);
	void unlockModule(Module.ModuleType mType);
	void inAppPurchase(String sku);
	void start();
}
