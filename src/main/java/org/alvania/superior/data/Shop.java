/*
 * Keeps two static sets of what the player may buy, one for modules and one for structures.
 * initialize seeds them from fixed starting lists, addModuleToShop, addStructureToShop and
 * unlockAll grow them, and resetBuyables shrinks them back to the starting items. buy and sell
 * move GameData credits by an item's cost, and both refuse the NONE module and the NONE structure
 * model. The getters walk every known structure model or module data entry and keep those found in
 * either set.
 */
package org.alvania.superior.data;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

import org.alvania.superior.StructureModel;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.ModuleData.BaseModule;
import org.alvania.superior.utils.Tools;

public class Shop {

    /**
     * sell multiplies the cost by this and casts to int, so a cost of 75 refunds 75 at 1.0.
     */
    public static final float sellBackValueMultipler = 1.0f; // 1.0f gives full refund 

    /**
     * Because these are sets, adding the same item again leaves a single entry, so initialize or
     * unlockAll can run repeatedly without duplicates.
     */
    private static ObjectSet<Buyable> buyableModules = new ObjectSet<Buyable>();
    private static ObjectSet<Buyable> buyableStructures = new ObjectSet<Buyable>();

    public interface Buyable {
        public int getCost();
        public int getUnlockCost();
        public Sprite getSprite();

        /**
         * A field in an interface is implicitly public, static and final, so this is one shared
         * constant and not per-item state.
         */
        float unlockMultiplier = 2.0f;

    }

    // Init

    public static void initialize() {

        // Structures and modules are seeded independently; the order has no effect since both go
        // into sets.
        for (StructureModel.Type s : getStartingStructs()) {
            addStructureToShop(s);
        }

        for (ModuleType m : getStartingModules()) {
            addModuleToShop(m);
        }

    }

    public static Array<StructureModel.Type> getStartingStructs() {

        Array<StructureModel.Type> starting = new Array<StructureModel.Type>();
        starting.add(StructureModel.Type.SCOUT);
        starting.add(StructureModel.Type.FRIGATE);
        starting.add(StructureModel.Type.CRASHER);

        return starting;
    }

    public static Array<ModuleType> getStartingModules() {
        Array<ModuleType> starting = new Array<ModuleType>();
        starting.add(ModuleType.LIGHT_CANNON);
        starting.add(ModuleType.SMALL_LASER);
        starting.add(ModuleType.DEFENSE_LASER);
        starting.add(ModuleType.LIGHT_MISSILE);
        starting.add(ModuleType.LIGHT_SHIELD);
        starting.add(ModuleType.LIGHT_BOMB);
        starting.add(ModuleType.LIGHT_MINE);
        starting.add(ModuleType.TRACTOR_BEAM);

        return starting;
    }

    // Lists

    public static void addModuleToShop(ModuleType m) {
        Tools.log.debug("added module to shop: " + m);
        buyableModules.add(ModuleData.getModuleData(m));
    }

    public static void addStructureToShop(StructureModel.Type s) {
        buyableStructures.add(s.getModel());
    }

    /**
     * An item counts as buyable if it is in either set, so this one check serves both modules and
     * structures.
     */
    public static boolean isItemBuyable(Buyable buyable) {
        return buyableModules.contains(buyable) || buyableStructures.contains(buyable);
    }

    public static boolean isItemBuyable(ModuleType mod) {
        return isItemBuyable(ModuleData.getModuleData(mod));
    }

    // Purchases

    public static boolean playerCanAffordItem(Buyable item) {
        return GameData.getCredits() >= item.getCost();
    }

    public static String buy(ModuleType moduleType) {
        return buy(ModuleData.getModuleData(moduleType));
    }

    /**
     * Affordability is checked first, so an unaffordable NONE item reports cannot_afford, not
     * cannot_purchase. A Buyable that is neither a BaseModule nor a StructureModel reaches
     * Tools.FatalError. Success returns null and any other result is display text; credits are
     * equal-or-greater, so 120 credits buys a 120 item and leaves 0.
     */
    public static String buy(Buyable buyable) {
        if (playerCanAffordItem(buyable)) {
            if (buyable instanceof BaseModule) {
                if (((BaseModule)buyable).moduleType == ModuleType.NONE) {
                    return Text.cannot_purchase.value + " NONE";
                }
            } else if (buyable instanceof StructureModel) {
                if (buyable == StructureModel.Type.NONE.getModel()) {
                    return Text.cannot_purchase.value + " NONE";
                }
            } else {
                Tools.FatalError("unhandled case");
            }

            GameData.adjustCredits(-1 * buyable.getCost());
            return null;
        } else {
            return Text.cannot_afford.value;
        }
    }

    /**
     * Refunds the full data cost and ignores sellBackValueMultipler; returns false only for the
     * NONE module.
     */
    public static boolean sellFullRefund(ModuleType moduleType) {
        BaseModule data = ModuleData.getModuleData(moduleType);
        if (data.moduleType == ModuleType.NONE) { // no refund on 'no modules'
            return false;
        } else {
            GameData.adjustCredits(data.getCost());
        }

        return true;
    }

    public static boolean sell(ModuleType moduleType) {
        return sell(ModuleData.getModuleData(moduleType));
    }

    /**
     * Only the two NONE entries are refused; any other Buyable, of any class, is credited.
     */
    public static boolean sell(Buyable buyable) {

        // cannot sell none module
        if (buyable instanceof BaseModule) {
            if (((BaseModule)buyable).moduleType == ModuleType.NONE) {
                return false;
            }
        } else if (buyable instanceof StructureModel) {
            if (buyable == StructureModel.Type.NONE.getModel()) {
                return false;
            }
        }

        // The int cast truncates, so a fractional refund is rounded toward zero.
        GameData.adjustCredits((int)(buyable.getCost() * sellBackValueMultipler));

        return true;
    }

    // Getters

    private static Array<StructureModel> structs = new Array<StructureModel>();
    /**
     * Returns the same static array on every call, cleared and refilled, so a caller holding an
     * earlier result sees it change on the next call.
     */
    public static Array<StructureModel> getBuyableStructures() {
        structs.clear();
        for (StructureModel s : StructureModel.getAllModels()) {
            if (isItemBuyable(s)) {
                structs.add(s);
            }
        }
        StructureModel.sortStructs(structs);
        return structs;
    }

    /**
     * Builds a new array on each call, in the order of ModuleData.modules.
     */
    public static Array<BaseModule> getBuyableModules() {
        Array<BaseModule> buyables = new Array<BaseModule>();
        for (BaseModule bm : ModuleData.modules) {
            if (isItemBuyable(bm)) {
                buyables.add(bm);
            }
        }

        return buyables;
    }

    /**
     * Same filter as getBuyableModules but yields module types, in the order of
     * ModuleData.modules.
     */
    public static Array<ModuleType> getBuyableModuleTypes() {
        Array<ModuleType> types = new Array<ModuleType>();
        for (BaseModule bm : ModuleData.modules) {
            if (isItemBuyable(bm)) {
                types.add(bm.moduleType);
            }
        }
        return types;
    }

    // Reset / unlock

    public static void resetBuyables() {
        // Clearing first and then calling initialize leaves only the starting items buyable.
        buyableModules.clear();
        buyableStructures.clear();
        initialize(); 
    }

    /**
     * Adds every ModuleType value, NONE included; buy and sell still refuse NONE on their own
     * checks.
     */
    public static void unlockAll() {
        for (ModuleType m : ModuleType.values()) {
            addModuleToShop(m);
        }
        for (StructureModel s : StructureModel.getAllModels()) {
            addStructureToShop(s.type);
        }
    }

}
