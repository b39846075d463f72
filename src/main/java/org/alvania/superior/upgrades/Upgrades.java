/*
 * Holds upgrade levels per faction, with one ModuleUpgrades table per module type that maps every
 * UpgradeType to a level from 0 to 5. Two shared instances, one for the player and one for the
 * enemy, are reached through the static lookups, which route a faction ID to its instance and then
 * a module type to its table. ModuleUpgrades turns a level into a cost through a shared cost
 * table, and into a stat bonus by multiplying it with per-level values from the module's upgrade
 * data. Levels can be flattened into SerializedUpgrade triples and written as JSON or Kryo bytes,
 * and reading them back merges the triples into the existing tables.
 */
package org.alvania.superior.upgrades;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Unit;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.utils.Tools;

public class Upgrades {

    /**
     * Keyed by module type; the constructor fills an entry for every ModuleType, which the direct
     * get calls below rely on.
     */
    public ArrayMap<Module.ModuleType, ModuleUpgrades> moduleUpgrades = new ArrayMap<Module.ModuleType, ModuleUpgrades>();

    /**
     * Created during class initialization, so ModuleData lookups for every module type run as soon
     * as this class is first used.
     */
    public static Upgrades playerUpgrades = new Upgrades(Faction.ID.PLAYER);
    public static Upgrades enemyUpgrades = new Upgrades(Faction.ID.ENEMY);

    /**
     * Builds one table per module type, with every upgrade level starting at 0.
     */
    public Upgrades(Faction.ID fid) {
        for (Module.ModuleType type : Module.ModuleType.values()) {
            ModuleUpgrades modUpgrade = new ModuleUpgrades(type);
            moduleUpgrades.put(type, modUpgrade);
        }
    }

    /**
     * Scans the values linearly rather than using the map key. An unknown type goes to
     * Tools.FatalError, and the method returns null if that call returns.
     */
    public ModuleUpgrades getModule(Module.ModuleType type) {
        for (ModuleUpgrades modUpg : moduleUpgrades.values()) {
            if (modUpg.moduleType == type) {
                return modUpg;
            }
        }
        Tools.FatalError("unhandled case: " + type);
        return null;
    }

    /**
     * Only PLAYER and ENEMY map to an instance; any other ID reaches FatalError and yields null.
     */
    public static Upgrades getFactionUpgrades(Faction.ID factionID) {
        Upgrades upgrades = null;
        switch (factionID) {
            case PLAYER:
                upgrades = playerUpgrades;
                break;
            case ENEMY:
                upgrades = enemyUpgrades;
                break;
            default:
                Tools.FatalError("unhandled case");

        }
        return upgrades;
    }

    public static ModuleUpgrades getUpgradesByModule(Module module) {
        return getUpgradesByModuleType(module.moduleType, module.factionID);
    }

    public static ModuleUpgrades getUpgradesByModuleType(Module.ModuleType moduleType, Faction.ID factionID) {
        return getFactionUpgrades(factionID).getModule(moduleType);
    }

    /**
     * Sets every level of both shared instances to 0, whichever instance is passed in.
     */
    public static void resetUpgrades(Upgrades upgrades) {
        playerUpgrades.setUniformUpgrades(0);
        enemyUpgrades.setUniformUpgrades(0);
    }

    public void maxUpgrades() {
        setUniformUpgrades(5);
    }

    /**
     * Out-of-range input is logged and then clamped rather than rejected: 7 becomes 5 and -2
     * becomes 0.
     */
    public void setUniformUpgrades(int level) {
        if (level < 0 || level > 5) {
            Tools.log.error("cannot set level below 0 or above 5 - level: " + level);
            level = MathUtils.clamp(level, 0, 5);
        }
        for (Module.ModuleType type : Module.ModuleType.values()) {
            ModuleUpgrades modUpgrade = moduleUpgrades.get(type);
            for (UpgradeType updType : UpgradeType.values()) {
                modUpgrade.levels.put(updType, level);
            }
        }
    }

    /**
     * Writes one (module type, upgrade type, level) triple per stored level, so a full table
     * produces ModuleType count times UpgradeType count entries.
     */
    public String serializeToJson() {
        Json json = Tools.JSON();
        Array<SerializedUpgrade> updList = new Array<SerializedUpgrade>();
        for (Module.ModuleType type : moduleUpgrades.keys()) {
            ModuleUpgrades mu = moduleUpgrades.get(type);
            for (UpgradeType updType : mu.levels.keys()) {
                int level = mu.levels.get(updType, 0);
                updList.add(new SerializedUpgrade(type, updType, level));
            }
        }
        return json.toJson(updList.toArray());
    }

    /**
     * Merges into the existing maps: entries missing from the input keep their current level.
     * Levels are written straight into the map, so the 0 to 5 check in setLevel does not run here.
     */
    public void deserializeFromJson(String str) {
        Json json = Tools.JSON();
        SerializedUpgrade[] deserialized = json.fromJson(SerializedUpgrade[].class, str);
        for (SerializedUpgrade su : deserialized) {
            moduleUpgrades.get(su.modType).levels.put(su.upgType, su.level);
        }
    }

    /**
     * A fresh Kryo is built for each call with the same registration order. Kryo assigns class IDs
     * by registration order, so writer and reader must register identically.
     */
    private Kryo getKryo() {
        Kryo k = new Kryo();
        k.register(SerializedUpgrade.class);
        k.register(SerializedUpgrade[].class);
        k.register(Module.ModuleType.class);
        k.register(UpgradeType.class);
        return k;
    }

    public byte[] kryoSerialize() {
        Kryo k = getKryo();
        // Passing the component class makes toArray return a real SerializedUpgrade[], which
        // matches the array class registered with Kryo.
        Array<SerializedUpgrade> updList = new Array<SerializedUpgrade>(SerializedUpgrade.class);
        for (Module.ModuleType type : moduleUpgrades.keys()) {
            ModuleUpgrades mu = moduleUpgrades.get(type);
            for (UpgradeType upt : mu.levels.keys()) {
                int level = mu.levels.get(upt, 0);
                updList.add(new SerializedUpgrade(type, upt, level));
            }
        }
        SerializedUpgrade[] updates = updList.toArray();
        // Uses a fixed 1,000,000-byte buffer; toBytes then copies out only the bytes actually
        // written.
        Output out = new Output(1000000);
        k.writeObject(out, updates);
        return out.toBytes();
    }

    /**
     * Like the JSON path, this overwrites only the levels present in the data and skips the range
     * check in setLevel.
     */
    public void kryoDeserialize(byte[] serializedData) {
        Kryo k = getKryo();
        Input in = new Input(serializedData);
        SerializedUpgrade[] updates = k.readObject(in, SerializedUpgrade[].class);
        for (SerializedUpgrade su : updates) {
            moduleUpgrades.get(su.modType).levels.put(su.upgType, su.level);
        }
    }

    /**
     * Round-trips the player table through Kryo and writes back the same levels it just read.
     */
    public static void testKryo() {
        System.out.println("test kryo for upgrades:");
        byte[] data = playerUpgrades.kryoSerialize();
        playerUpgrades.kryoDeserialize(data);
    }

    /**
     * Round-trips the player table through JSON and prints the intermediate string.
     */
    public static void testJson() {
        System.out.println("test json for upgrades:");
        String jsonStr = playerUpgrades.serializeToJson();
        System.out.println("player upgrades json: " + jsonStr);
        playerUpgrades.deserializeFromJson(jsonStr);
    }

    /**
     * Averages this instance's levels, but only over module types mounted somewhere in the enemy
     * fleet.
     */
    public float getAverageUpgradeLevel() {
        Array<Module.ModuleType> modTypesInFleet = new Array<Module.ModuleType>();
        for (Unit unit : Fleet.enemyFleet.getUnits()) {
            for (Module.ModuleType type : unit.mountedModules) {
                // The identity comparison is enough for enum constants, and it keeps each type
                // counted once however many units mount it.
                if (!modTypesInFleet.contains(type, true)) {
                    modTypesInFleet.add(type);
                }
            }
        }
        float average = 0;
        int totalUpgradeLevels = 0;
        // Each counted type adds all of its upgrade entries. For example, 2 types with 10 entries
        // each and a level sum of 20 gives 20 / 20 = 1.0.
        for (Module.ModuleType type : modTypesInFleet) {
            ObjectMap<UpgradeType, Integer> upgrades = moduleUpgrades.get(type).levels;
            for (UpgradeType updType : upgrades.keys()) {
                average += upgrades.get(updType, 0);
                totalUpgradeLevels++;
            }
        }
        // If no modules are mounted, both values are 0 and the float division yields NaN.
        average /= totalUpgradeLevels;
        return average;
    }

    /**
     * Upgrade state for one module type: a level per UpgradeType plus that type's per-level bonus
     * data.
     */
    public static class ModuleUpgrades {
        public ObjectMap<UpgradeType, Integer> levels = new ObjectMap<UpgradeType, Integer>();
        /**
         * Static, so a single level-to-cost table is shared by every instance of every faction.
         */
        private static IntIntMap upgradeCostsForLevel = new IntIntMap();
        /**
         * Fetched once at construction, and used by all of the bonus getters.
         */
        private ModuleData.UpgradeData upgradeData;

        public Module.ModuleType moduleType;

        public ModuleUpgrades(Module.ModuleType moduleType) {
            this.moduleType = moduleType;
            this.upgradeData = ModuleData.getModuleData(moduleType).upgradeData;
            for (UpgradeType upd : UpgradeType.values()) {
                levels.put(upd, 0);
            }
        }

        /**
         * Out-of-range levels go to FatalError; if that call returns, the level is still stored.
         */
        public void setLevel(UpgradeType updType, int level) {
            if (level < 0 || level > 5) {
                Tools.FatalError("level out of range: " + level);
            }
            levels.put(updType, level);
        }

        /**
         * Returns false and leaves the level unchanged at the cap of 5; otherwise it raises the
         * level by one.
         */
        public boolean incrementLevel(UpgradeType updType) {
            int level = getLevel(updType);
            if (level >= 5) {
                return false;
            }
            level++;
            setLevel(updType, level);
            return true;
        }

        /**
         * Mirror of incrementLevel: returns false at 0, so the level never goes below 0.
         */
        public boolean decrementLevel(UpgradeType updType) {
            int level = getLevel(updType);
            if (level <= 0) {
                return false;
            }
            level--;
            setLevel(updType, level);
            return true;
        }

        /**
         * Unboxes the stored Integer; the constructor puts every key, so lookups on a fresh table
         * find a value.
         */
        public int getLevel(UpgradeType updType) {
            return levels.get(updType);
        }

        /**
         * The cost of the next step is the current level plus one: level 0 costs 1, and level 4
         * costs 5. Level 5 has no entry.
         */
        public static void initUpgradeCosts() {
            upgradeCostsForLevel.clear();
            upgradeCostsForLevel.put(0, 1);
            upgradeCostsForLevel.put(1, 2);
            upgradeCostsForLevel.put(2, 3);
            upgradeCostsForLevel.put(3, 4);
            upgradeCostsForLevel.put(4, 5);
        }

        /**
         * At level 5 both lookups miss, so the method returns -1, which marks a maxed upgrade as
         * having no further cost.
         */
        public int getUpgradeCost(UpgradeType upd) {
            int level = getLevel(upd);
            int cost = upgradeCostsForLevel.get(level, -1);
            // cost table is filled lazily on first lookup
            if (cost == -1) {
                initUpgradeCosts();
                cost = upgradeCostsForLevel.get(level, -1);
            }
            return cost;
        }

        /**
         * Each bonus getter uses the same form, level times the per-level value. For example,
         * level 3 with a 0.1 per-level damage bonus gives 0.3.
         */
        public float getDamageBonus() {
            int level = levels.get(UpgradeType.DAMAGE);
            float bonusPerLevel = upgradeData.getDamageBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getSpeedBonus() {
            int level = levels.get(UpgradeType.SPEED);
            float bonusPerLevel = upgradeData.getSpeedBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getRangeBonus() {
            int level = levels.get(UpgradeType.RANGE);
            float bonusPerLevel = upgradeData.getRangeBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getReloadBonus() {
            int level = levels.get(UpgradeType.RELOAD);
            float bonusPerLevel = upgradeData.getReloadBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getArmorBonus() {
            int level = levels.get(UpgradeType.ARMOR);
            float bonusPerLevel = upgradeData.getArmorBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getMaxChargeBonus() {
            int level = levels.get(UpgradeType.MAX_CHARGE);
            float bonusPerLevel = upgradeData.getMaxChargeBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getRechargeBonus() {
            int level = levels.get(UpgradeType.RECHARGE);
            float bonusPerLevel = upgradeData.getRechargeBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getShieldSizeBonus() {
            int level = levels.get(UpgradeType.SHIELD_SIZE);
            float bonusPerLevel = upgradeData.getShieldSizeBonusPerLevel();
            return level * bonusPerLevel;
        }

        /**
         * The push force bonus is read through getPushBonusPerLevel, the same source that
         * getBonusPerLevel uses for PUSH_FORCE.
         */
        public float getPushForceBonus() {
            int level = levels.get(UpgradeType.PUSH_FORCE);
            float bonusPerLevel = upgradeData.getPushBonusPerLevel();
            return level * bonusPerLevel;
        }

        public float getDamageReductionBonus() {
            int level = levels.get(UpgradeType.DAMAGE_REDUCTION);
            float bonusPerLevel = upgradeData.getDamageReductionBonusPerLevel();
            return level * bonusPerLevel;
        }

        /**
         * Returns the per-level value only, without multiplying by the current level; it uses the
         * same upgradeData source as the matching bonus getter.
         */
        public float getBonusPerLevel(UpgradeType type) {
            float bonusPerLevel;
            switch (type) {
                case DAMAGE:
                    bonusPerLevel = upgradeData.getDamageBonusPerLevel();
                    break;
                case RANGE:
                    bonusPerLevel = upgradeData.getRangeBonusPerLevel();
                    break;
                case SPEED:
                    bonusPerLevel = upgradeData.getSpeedBonusPerLevel();
                    break;
                case RELOAD:
                    bonusPerLevel = upgradeData.getReloadBonusPerLevel();
                    break;
                case ARMOR:
                    bonusPerLevel = upgradeData.getArmorBonusPerLevel();
                    break;
                case MAX_CHARGE:
                    bonusPerLevel = upgradeData.getMaxChargeBonusPerLevel();
                    break;
                case RECHARGE:
                    bonusPerLevel = upgradeData.getRechargeBonusPerLevel();
                    break;
                case SHIELD_SIZE:
                    bonusPerLevel = upgradeData.getShieldSizeBonusPerLevel();
                    break;
                case PUSH_FORCE:
                    bonusPerLevel = upgradeData.getPushBonusPerLevel();
                    break;
                case DAMAGE_REDUCTION:
                    bonusPerLevel = upgradeData.getDamageReductionBonusPerLevel();
                    break;
                // A type reaching this branch goes to FatalError and yields -1 if that call
                // returns.
                default:
                    Tools.FatalError("unhandled case");
                    bonusPerLevel = -1;
            }
            return bonusPerLevel;
        }

    }

    /**
     * Each constant carries a display name, which toString returns and getByName matches against.
     */
    public enum UpgradeType {
        DAMAGE("damage"), RANGE("range"), SPEED("speed"), RELOAD("reload"), ARMOR("armor"), MAX_CHARGE("max charge"),
        RECHARGE("recharge"), SHIELD_SIZE("shield size"), PUSH_FORCE("push force"), DAMAGE_REDUCTION("damage reduce");

        private String upgradeName;

        UpgradeType(String upgradeName) {
            this.upgradeName = upgradeName;
        }

        @Override
        public String toString() {
            return upgradeName;
        }

        /**
         * Matches the display name exactly and is case-sensitive: "max charge" gives MAX_CHARGE,
         * while "MAX_CHARGE" gives null.
         */
        public static UpgradeType getByName(String name) {
            for (UpgradeType ut : UpgradeType.values()) {
                if (ut.upgradeName.equals(name)) {
                    return ut;
                }
            }
            return null;
        }
    }

    /**
     * A flat triple used as the wire format for both the JSON and Kryo paths.
     */
    private static class SerializedUpgrade {
        public Module.ModuleType modType;
        public UpgradeType upgType;
        public int level;

        /**
         * No-argument constructor for the JSON and Kryo readers, which create instances before
         * filling the fields.
         */
        public SerializedUpgrade() { }

        public SerializedUpgrade(Module.ModuleType modType, UpgradeType upgType, int level) {
            this.modType = modType;
            this.upgType = upgType;
            this.level = level;
        }
    }

    /**
     * Prints one line per module type followed by its upgrades, each tab-prefixed. Entries are not
     * separated by newlines, so they run together on the line after the type.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Module.ModuleType type : moduleUpgrades.keys()) {
            sb.append(type).append("\n");
            ObjectMap<UpgradeType, Integer> upgrades = moduleUpgrades.get(type).levels;
            for (UpgradeType updType : upgrades.keys()) {
                sb.append("\t").append(updType).append(": ").append(upgrades.get(updType));
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
