/*
 * Static registry of module data records, grouped into per-category arrays, with lookups by
 * ModuleType, upgrade rules, text descriptions and shop filter categories. initialize() must run
 * before any lookup: it calls each init class, appends the NONE module, works out the valid
 * upgrades for each registered module, then fills and checks the description map. The lookup
 * methods scan their array linearly and call Tools.FatalError when no entry matches, then return
 * null. UpgradeData holds the bonus per upgrade level and the allowed upgrade types for one
 * module. BaseModule exposes cost, unlock cost and sprite to the shop through Buyable.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

import org.alvania.superior.Main;
import org.alvania.superior.data.Shop.Buyable;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.bomb.BombData;
import org.alvania.superior.modules.cannon.CannonData;
import org.alvania.superior.modules.laser.LaserData;
import org.alvania.superior.modules.laser.PushLaserData;
import org.alvania.superior.modules.mine.MineData;
import org.alvania.superior.modules.missile.MissileData;
import org.alvania.superior.modules.shield.ShieldData;
import org.alvania.superior.upgrades.Upgrades.ModuleUpgrades;
import org.alvania.superior.upgrades.Upgrades.UpgradeType;
import org.alvania.superior.utils.Tools;

import static org.alvania.superior.modules.Module.antiShieldTypes;
import static org.alvania.superior.modules.Module.bombTypes;
import static org.alvania.superior.modules.Module.cannonTypes;
import static org.alvania.superior.modules.Module.getUnlockedTypes;
import static org.alvania.superior.modules.Module.laserTypes;
import static org.alvania.superior.modules.Module.mineTypes;
import static org.alvania.superior.modules.Module.missileTypes;
import static org.alvania.superior.modules.Module.pushBeamTypes;
import static org.alvania.superior.modules.Module.shieldTypes;
import static org.alvania.superior.modules.Module.ModuleType.NONE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.ARMOR;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.DAMAGE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.DAMAGE_REDUCTION;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.MAX_CHARGE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.PUSH_FORCE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.RANGE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.RECHARGE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.RELOAD;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.SHIELD_SIZE;
import static org.alvania.superior.upgrades.Upgrades.UpgradeType.SPEED;

/**
 * Holds only static state and nested types, and is never instantiated here.
 */
public abstract class ModuleData {

    // registries of module data, filled by the init classes
    public static Array<BaseModule> modules = new Array<>();
    /**
     * getPushLaserData searches this array too and casts the match, so a push-beam type must be
     * stored here as a PushLaserData or the cast throws ClassCastException.
     */
    public static Array<LaserData> lasers = new Array<>();
    public static Array<MissileData> missiles = new Array<>();
    public static Array<CannonData> cannons = new Array<>();
    public static Array<BombData> bombs = new Array<>();
    public static Array<ShieldData> shields = new Array<>();
    public static Array<MineData> mines = new Array<>();

    /**
     * Upgrade rules for one module: a bonus amount per level for each UpgradeType, and the list of
     * UpgradeTypes the module accepts.
     */
    public static class UpgradeData {
        /**
         * Holds a key for every UpgradeType from construction on, so the getters below always find
         * an entry; the setters only overwrite values.
         */
        public ObjectMap<UpgradeType, Float> perLevelBonuses = new ObjectMap<>();
        public Array<UpgradeType> validUpgrades = new Array<>(); // upgrades that can be applied to this module

        /**
         * Seeds 0 for each upgrade type, so a bonus that was never set reads as 0 instead of a
         * null Float, which would throw NullPointerException when unboxed by a getter.
         */
        public UpgradeData() {
            for (UpgradeType type : UpgradeType.values()) {
                perLevelBonuses.put(type, 0f);
            }
        }

        /**
         * Rebuilds the list from the category sets in Module. The list is cleared first, so
         * repeated calls don't pile up duplicates. Sets are tested in order and the first match
         * wins, so a type in two sets only gets the earlier branch's upgrades. Example: a type in
         * missileTypes ends with RANGE, DAMAGE, SPEED, ARMOR in that order; NONE ends with an
         * empty list.
         */
        public void setValidTypes(ModuleType type) {
            validUpgrades.clear();
            if (type == ModuleType.NONE)
                return;
            if (laserTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.RANGE);
                validUpgrades.add(UpgradeType.RELOAD);
                validUpgrades.add(UpgradeType.DAMAGE);
            }
            else if (pushBeamTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.RANGE);
                validUpgrades.add(UpgradeType.RELOAD);
                // REPAIR_BEAM and SHIELD_BOOSTER_BEAM keep only RANGE and RELOAD; any other member
                // of pushBeamTypes also gets PUSH_FORCE.
                ModuleType[] noPushBeams = 
                        {ModuleType.REPAIR_BEAM, ModuleType.SHIELD_BOOSTER_BEAM};
                if (!Tools.arrayContains(noPushBeams, type)) {
                    validUpgrades.add(UpgradeType.PUSH_FORCE);
                }
            }
            else if (missileTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.RANGE);
                validUpgrades.add(UpgradeType.DAMAGE);
                validUpgrades.add(UpgradeType.SPEED);
                validUpgrades.add(UpgradeType.ARMOR);
            }
            else if (bombTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.DAMAGE);
                validUpgrades.add(UpgradeType.RELOAD);
            }
            else if (cannonTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.RELOAD);
                validUpgrades.add(UpgradeType.RANGE);
                validUpgrades.add(UpgradeType.DAMAGE);
            }
            else if (shieldTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.RECHARGE);
                validUpgrades.add(UpgradeType.MAX_CHARGE);
                // Membership here is tested through ModuleType.isType rather than a set's
                // contains; only shield types that are also anti-shield types get
                // DAMAGE_REDUCTION.
                if (type.isType(antiShieldTypes)) {
                    validUpgrades.add(UpgradeType.DAMAGE_REDUCTION);
                }
            }
            else if (mineTypes.contains(type)) { 
                validUpgrades.add(UpgradeType.RANGE);
                validUpgrades.add(UpgradeType.SPEED);
                validUpgrades.add(UpgradeType.DAMAGE);
                validUpgrades.add(UpgradeType.RELOAD);
            }
            else {
                // Reached for any non-NONE type that is in none of the category sets tested above.
                Tools.FatalError("unhandled case: " + type);
            }
        }
        
        /**
         * Each setter replaces the single map entry for its upgrade type with the bonus for one
         * upgrade level, which the matching getter below reads back.
         */
        public void setRangeBonusPerLevel(float bonus) {
            perLevelBonuses.put(RANGE, bonus);
        }

        public void setDamageBonusPerLevel(float bonus) {
            perLevelBonuses.put(DAMAGE, bonus);
        }

        public void setSpeedBonusPerLevel(float bonus) {
            perLevelBonuses.put(SPEED, bonus);
        }

        public void setReloadBonusPerLevel(float bonus) {
            perLevelBonuses.put(RELOAD, bonus);
        }

        public void setArmorBonusPerLevel(float bonus) {
            perLevelBonuses.put(ARMOR, bonus);
        }

        public void setMaxChargeBonusPerLevel(float bonus) {
            perLevelBonuses.put(MAX_CHARGE, bonus);
        }

        public void setRechargeBonusPerLevel(float bonus) {
            perLevelBonuses.put(RECHARGE, bonus);
        }

        public void setShieldSizeBonusPerLevel(float bonus) {
            perLevelBonuses.put(SHIELD_SIZE, bonus);
        }

        public void setPushBonusPerLevel(float bonus) {
            perLevelBonuses.put(PUSH_FORCE, bonus);
        }

        public void setDamageReductionBonusPerLevel(float bonus) {
            perLevelBonuses.put(DAMAGE_REDUCTION, bonus);
        }

        /**
         * Each getter unboxes the stored Float; because of the constructor's seeding it returns 0
         * when the matching setter was never called.
         */
        public float getRangeBonusPerLevel() {
            return perLevelBonuses.get(RANGE);
        }

        public float getDamageBonusPerLevel() {
            return perLevelBonuses.get(DAMAGE);
        }

        public float getSpeedBonusPerLevel() {
            return perLevelBonuses.get(SPEED);
        }

        public float getReloadBonusPerLevel() {
            return perLevelBonuses.get(RELOAD);
        }

        public float getArmorBonusPerLevel() {
            return perLevelBonuses.get(ARMOR);
        }

        public float getMaxChargeBonusPerLevel() {
            return perLevelBonuses.get(MAX_CHARGE);
        }

        public float getRechargeBonusPerLevel() {
            return perLevelBonuses.get(RECHARGE);
        }

        public float getShieldSizeBonusPerLevel() {
            return perLevelBonuses.get(SHIELD_SIZE);
        }

        public float getPushBonusPerLevel() {
            return perLevelBonuses.get(PUSH_FORCE);
        }

        public float getDamageReductionBonusPerLevel() {
            return perLevelBonuses.get(DAMAGE_REDUCTION);
        }

    }

    /**
     * Fields shared by every registered module, exposed to the shop through Buyable.
     */
    public static class BaseModule implements Buyable {
        public Color color;
        public ModuleType moduleType;
        public int maxRange;
        public int reloadTime;
        public UpgradeData upgradeData = new UpgradeData(); // stores bonuses per upgrade level
        /**
         * Stays 0 unless an init class sets it; getCost warns about a 0 price for every type
         * except NONE.
         */
        public int purchaseCost = 0;
        public int unlockCost = 0;
        @Override
        public int getCost() {
            if (purchaseCost == 0 && moduleType != ModuleType.NONE) {
                Tools.log.error("warning: purchase price of 0: " + moduleType);
            }
            return purchaseCost;
        }
        @Override
        public int getUnlockCost() {
            return unlockCost;
        }
        @Override
        public Sprite getSprite() {
            // Looks the sprite up by moduleType through Main.instance, so Main.instance and its
            // art must exist before the shop asks for it.
            return Main.instance.art.getModuleSprite(moduleType);
        }
    }

    /**
     * Base values come from the module's own data; the upgraded variants compute the value for the
     * levels given in ModuleUpgrades.
     */
    public interface Armored {
        public int getBaseArmor();
        public int getUpgradedArmor(ModuleUpgrades upgrades);
    }

    /**
     * Besides base and upgraded stats, exposes a mutable current charge through getCharge and
     * setCharge.
     */
    public interface Shield {
        public float getBaseMaxCharge();
        public float getBaseRechargeRate();
        public float getCharge();
        public void setCharge(float charge);
        public float getUpgradedMaxCharge(ModuleUpgrades upgrades);
        public float getUpgradedRechargeRate(ModuleUpgrades upgrades);
        public float getBaseDamageReduction();
        public float getUpgradedDamageReduction(ModuleUpgrades upgrades);
        public float getUpgradedSizeBonus(ModuleUpgrades upgrades);
    }

    /**
     * Base stats for weapon modules plus their values after the upgrades in ModuleUpgrades are
     * applied.
     */
    public interface Weapon {
        public int getBaseDamage();
        public int getBaseReload();
        public int getBaseRange();
        public float getBaseDPS();
        public int getUpgradedDamage(ModuleUpgrades upgrades);
        public int getUpgradedRange(ModuleUpgrades upgrades);
        public int getUpgradedReload(ModuleUpgrades upgrades);
        public float getUpgradedDPS(ModuleUpgrades upgrades);
    }

    public interface PushBeamWeapon extends Weapon {
        public int getBasePushForce();
        public int getUpgradedPushForce(ModuleUpgrades upgrades);
        public boolean isPusher();
    }

    public interface MissileWeapon extends Weapon {
        public int getBaseSpeed();
        public int getUpgradedSpeed(ModuleUpgrades upgrades);
        public float getFuel();
    }

    public interface Mine {
        public float getBaseSpeed();
        public float getUpgradedSpeed(ModuleUpgrades upgrades);
    }

    /**
     * A null type returns null with no error. Otherwise it finds the first entry whose moduleType
     * equals the type. A type with no entry in modules triggers Tools.FatalError and then returns
     * null. NONE is only found after initialize has run.
     */
    public static BaseModule getModuleData(ModuleType type) {
        if (type == null) return null;
        for (int i = 0; i < modules.size; i++) {
            BaseModule m = modules.get(i);
            if (type.equals(m.moduleType)) return m;
        }
        Tools.FatalError("not in arrayList 'modules': " + type);
        return null;
    }
    
    /**
     * Unlike getModuleData there is no null check, so a null type throws NullPointerException at
     * type.equals. The same holds for the lookups below.
     */
    public static LaserData getLaserData(ModuleType type) {
        for (int i = 0; i < lasers.size; i++) {
            if (type.equals(lasers.get(i).moduleType)) return lasers.get(i);
        }
        Tools.FatalError("not in arrayList 'lasers': " + type);
        return null;
    }

    /**
     * Searches the lasers array and casts the first match; a type whose entry is a plain LaserData
     * makes the cast throw ClassCastException.
     */
    public static PushLaserData getPushLaserData(ModuleType type) {
        for (int i = 0; i < lasers.size; i++) {
            LaserData data = lasers.get(i);
            if (type.equals(data.moduleType)) return (PushLaserData) data;
        }
        Tools.FatalError("not in arrayList 'lasers': " + type);
        return null;
    }

    public static MissileData getMissileData(ModuleType type) {
        for (int i = 0; i < missiles.size; i++) {
            MissileData data = missiles.get(i);
            if (type.equals(data.moduleType)) return data;
        }
        Tools.FatalError("not in arrayList 'missiles': " + type);
        return null;
    }

    public static CannonData getCannonData(ModuleType type) {
        for (int i = 0; i < cannons.size; i++) {
            CannonData data = cannons.get(i);
            if (type.equals(data.moduleType)) return data;
        }
        Tools.FatalError("not in arrayList 'cannons': " + type);
        return null;
    }

    public static BombData getBombData(ModuleType type) {
        for (int i = 0; i < bombs.size; i++) {
            BombData data = bombs.get(i);
            if (type.equals(data.moduleType)) return data;
        }
        Tools.FatalError("not in arrayList 'bombs': " + type);
        return null;
    }

    public static MineData getMineData(ModuleType type) {
        for (int i = 0; i < mines.size; i++) {
            MineData data = mines.get(i);
            if (type.equals(data.moduleType)) return data;
        }
        Tools.FatalError("not in arrayList 'mines': " + type);
        return null;
    }

    /**
     * Order matters. The init classes must fill modules before NONE is appended, and the
     * setValidTypes loop runs after both so that every entry, NONE included, gets its upgrade
     * list. Descriptions are checked only after every put. Calling this again appends another NONE
     * entry.
     */
    public static void initialize() {
        // initialize modules from init classes
        LaserInit.initialize();
        MissileInit.initialize();
        CannonInit.initialize();
        BombInit.initialize();
        ShieldInit.initialize();
        MineInit.initialize();
        // add null module
        BaseModule none = new BaseModule();
        none.moduleType = ModuleType.NONE;
        none.purchaseCost = 0;
        // Registering NONE lets getModuleData(NONE) and getModuleValue(NONE) succeed and return a
        // cost of 0 without a warning.
        modules.add(none);
        // set up upgrade data
        for (BaseModule mod : modules) {
            // Every registered type must be NONE or in one of the category sets tested by
            // setValidTypes, or Tools.FatalError is called.
            mod.upgradeData.setValidTypes(mod.moduleType);    
        }
        // set modules descriptions
        descriptionMap.put(ModuleType.DEFENSE_LASER,       Lang.Text.def_laser_info.value);
        descriptionMap.put(ModuleType.HEAVY_DEFENSE_LASER, Lang.Text.heavy_def_laser_info.value);
        descriptionMap.put(ModuleType.ECM_LASER,           Lang.Text.ecm_laser_info.value);
        descriptionMap.put(ModuleType.LIGHT_MISSILE,    Lang.Text.light_missile_info.value);
        descriptionMap.put(ModuleType.MEDIUM_MISSILE,   Lang.Text.medium_missile_info.value);
        descriptionMap.put(ModuleType.HEAVY_MISSILE,    Lang.Text.heavy_missile_info.value);
        descriptionMap.put(ModuleType.FLAK_MISSILE,     Lang.Text.flak_missile_info.value);
        descriptionMap.put(ModuleType.ARMOR_MISSILE,    Lang.Text.armor_missile_info.value);
        descriptionMap.put(ModuleType.MULTI_MISSILE,    Lang.Text.multi_missile_info.value);
        descriptionMap.put(ModuleType.SMALL_LASER,      Lang.Text.small_laser_info.value);
        descriptionMap.put(ModuleType.MEDIUM_LASER,     Lang.Text.medium_laser_info.value);
        descriptionMap.put(ModuleType.LARGE_LASER,      Lang.Text.large_laser_info.value);
        descriptionMap.put(ModuleType.ION_LASER,        Lang.Text.ion_laser_info.value);
        descriptionMap.put(ModuleType.FUSION_LASER,     Lang.Text.fusion_laser_info.value);
        descriptionMap.put(ModuleType.LIGHT_CANNON,     Lang.Text.light_cannon_info.value);
        descriptionMap.put(ModuleType.MEDIUM_CANNON,    Lang.Text.medium_cannon_info.value);
        descriptionMap.put(ModuleType.HEAVY_CANNON,     Lang.Text.heavy_cannon_info.value);
        descriptionMap.put(ModuleType.FLAK_CANNON,      Lang.Text.flak_cannon_info.value);
        descriptionMap.put(ModuleType.ULTRA_CANNON,     Lang.Text.ultra_cannon_info.value);
        descriptionMap.put(ModuleType.LIGHT_BOMB,       Lang.Text.light_bomb_info.value);
        descriptionMap.put(ModuleType.MEDIUM_BOMB,      Lang.Text.medium_bomb_info.value);
        descriptionMap.put(ModuleType.HEAVY_BOMB,       Lang.Text.heavy_bomb_info.value);
        descriptionMap.put(ModuleType.CLUSTER_BOMB,     Lang.Text.cluster_bomb_info.value);
        // The four sizes of plain shield share one text; the special shields below get their own.
        String shieldInfo =                             Lang.Text.shield_info.value;
        descriptionMap.put(ModuleType.LIGHT_SHIELD,     shieldInfo);
        descriptionMap.put(ModuleType.MEDIUM_SHIELD,    shieldInfo);
        descriptionMap.put(ModuleType.HEAVY_SHIELD,     shieldInfo);
        descriptionMap.put(ModuleType.ULTRA_SHIELD,     shieldInfo);
        descriptionMap.put(ModuleType.MISSILE_SHIELD, Lang.Text.missile_shield_info.value);
        descriptionMap.put(ModuleType.CANNON_SHIELD,  Lang.Text.cannon_shield_info.value);
        descriptionMap.put(ModuleType.LASER_SHIELD,   Lang.Text.laser_shield_info.value);
        descriptionMap.put(ModuleType.TRACTOR_BEAM,         Lang.Text.tractor_beam_info.value);
        descriptionMap.put(ModuleType.REPULSOR_BEAM,        Lang.Text.repulsor_beam_info.value);
        descriptionMap.put(ModuleType.REPAIR_BEAM,          Lang.Text.repair_beam_info.value);
        descriptionMap.put(ModuleType.SHIELD_BOOSTER_BEAM,  Lang.Text.shield_beam_info.value);
        // All five of these mine sizes share one launcher text; ANTI_MINE gets its own.
        String mineInfo =                                   Lang.Text.mine_launcher_info.value;
        descriptionMap.put(ModuleType.LIGHT_MINE,       mineInfo);
        descriptionMap.put(ModuleType.MEDIUM_MINE,      mineInfo);
        descriptionMap.put(ModuleType.HEAVY_MINE,       mineInfo);
        descriptionMap.put(ModuleType.ULTRA_MINE,       mineInfo);
        descriptionMap.put(ModuleType.FLAK_MINE,        mineInfo);
        // This text is a literal instead of a Lang entry, so it is not localized.
        descriptionMap.put(ModuleType.ANTI_MINE,        "This mine hunts and destroys enemies mines");

        // Runs after all puts so that it only reports types that really have no entry.
        verifyDescriptions();
    }

    /**
     * Filled only by initialize; before that call every lookup returns the default text.
     */
    private static ObjectMap<ModuleType, String> descriptionMap = new ObjectMap<>();
    private static final String defaultModuleDescription = "No description";
    
    /**
     * Returns defaultModuleDescription for any type without an entry, including NONE.
     */
    public static String getModuleDescription(ModuleType type) {
        return descriptionMap.get(type, defaultModuleDescription);
    }

    /**
     * Logs a warning for each ModuleType other than NONE whose lookup yields the default. Because
     * it compares strings, a description that happens to equal "No description" is also reported.
     */
    private static void verifyDescriptions() {
        for (ModuleType type : ModuleType.values()) {
            if (type == NONE) continue;
            if (descriptionMap.get(type, defaultModuleDescription).equals(defaultModuleDescription))
                Tools.log.error("WARN: module has no description: " + type.toString());
        }
    }

    /**
     * Returns the purchase cost through getModuleData. An unregistered type triggers
     * Tools.FatalError. A null type makes getModuleData return null, so the getCost call throws
     * NullPointerException.
     */
    public static int getModuleValue(ModuleType type) {
        return getModuleData(type).getCost();
    }

    /**
     * Filter groups for module lists. Each constant pairs a display name with a set of types, and
     * a null set matches every type.
     */
    public static enum Category {
        ALL("All", null),
        LASERS("Lasers", laserTypes),
        SHIELDS("Shields", shieldTypes),
        CANNONS("Cannons", cannonTypes),
        PUSH_BEAMS("Beams", pushBeamTypes),
        BOMBS("Bombs", bombTypes),
        MISSILES("Missiles", missileTypes),
        MINES("Mines", mineTypes),
        /**
         * getUnlockedTypes is evaluated once, when the enum class is initialized, so this set is a
         * snapshot until updateUnlockedTypes replaces it.
         */
        PLAYER_OWNED("Unlocked", getUnlockedTypes());

        private String name;
        /**
         * Not final, so updateUnlockedTypes can swap the set held by PLAYER_OWNED.
         */
        private ObjectSet<ModuleType> category; 

        Category(String name, ObjectSet<ModuleType> category) {
            this.name = name;
            this.category = category;
        }

        @Override
        public String toString() {
            return name;
        }

        public ObjectSet<ModuleType> getCategory() {
            return category;
        }

        /**
         * Always writes to PLAYER_OWNED, whichever constant it is called on.
         */
        public void updateUnlockedTypes() {
            PLAYER_OWNED.category = getUnlockedTypes();
        }

        /**
         * NONE is rejected by every category, ALL included. For the others, membership is read
         * from the wrapped set. Example: ALL.contains(LIGHT_MINE) is true and ALL.contains(NONE)
         * is false.
         */
        public boolean contains(ModuleType type) {
            if (type == NONE)
                return false;
            if (category == null) // this is for "ALL"
                return true;
            return category.contains(type);
        }

        /**
         * Matches the display name, case-sensitively, not the constant name; for example "Beams"
         * gives PUSH_BEAMS, while "PUSH_BEAMS" gives null.
         */
        public static Category getCategoryByName(String name) {
            for (Category cat : Category.values())
                if (cat.name.equals(name)) return cat;
            return null;
        }

    }

}
