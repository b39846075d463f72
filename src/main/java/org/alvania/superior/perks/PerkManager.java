/*
 * Keeps the enabled state of a fixed set of purchasable perks for two sides, the player and the
 * enemy, each held in a static PerkManager. Each Perk loads its state from one shared libGDX
 * preferences store when it is constructed, and writes the state back on every setEnabled call.
 * Because the store and keys are shared, both managers start from the same stored values. Perks
 * can also be copied out to JSON or Kryo bytes as key and enabled pairs and read back by matching
 * keys. Those reads, setPerkEnabled and reset change the field directly and leave the store as it
 * was.
 */
package org.alvania.superior.perks;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.data.GameData;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.utils.Tools;

public class PerkManager {
    public static final int shipSpeedBonusPercent = 20;
    public static final int shieldStrengthBonusPercent = 20;
    public static final int shieldChargeBonusPercent = 50;
    public static final int autoRepairAmount = 20;
    public static final int explosionRadiusBonusPercent = 100;
    public static final int missileTurnSpeedPercentIncrease = 200;
    public static final int carrierCapacityPercentIncrease = 100;
    public static final int maxActiveFighterPercentIncrease = 50;
    public static final int missileDisableChance = 20;

    /**
     * These are static and reassignable: resetPerks and testJson replace them, so a reference a
     * caller kept can go stale after those calls.
     */
    public static PerkManager playerPerks = new PerkManager();
    public static PerkManager enemyPerks = new PerkManager();

    /**
     * Any id other than PLAYER gets the enemy manager.
     */
    public static PerkManager getPerkManager(Faction.ID id) {
        if (id == Faction.ID.PLAYER) {
            return playerPerks;
        } else {
            return enemyPerks;
        }
    }

    public static class Perk {
        private String name;
        private String description;
        private String key;
        private int cost;
        private boolean enabled;

        public Perk(String key, String name, String description, int cost) {
            this.key = key;
            this.name = name;
            this.description = description;
            this.cost = cost;
            // Reading in the constructor goes through setEnabled, which also writes and flushes
            // the value, so building a Perk touches the store even when nothing changed. A key
            // that was never stored starts as false.
            readStateFromPrefs();
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getCost() {
            return cost;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Persists and flushes on every call; code that assigns the field directly skips this
         * step.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            writeStateToPrefs();
        }
        public void readStateFromPrefs() {
            setEnabled(getPerkPrefs().getBoolean(key, false));
        }
        public void writeStateToPrefs() {
            Preferences prefs = getPerkPrefs();
            prefs.putBoolean(key, isEnabled());
            prefs.flush();
        }
        public void buy() {
            // A perk costing 5000 is refused at 4999 credits and bought at exactly 5000.
            if (GameData.getCredits() < cost) {
                PopUpMenu.simpleMenu("Cannot Buy", "You cannot afford this perk.").show(Main.getCurrentStage());
            } else {
                // The perk is enabled and stored before the credits are deducted.
                setEnabled(true);
                GameData.adjustCredits(-cost);
                if (Main.instance.analytics != null) {
                    Main.instance.analytics.buyPerk(name);
                }
                PopUpMenu.simpleMenu("Purchased", "You have purchased \"" + getName() + "\"").show(Main.getCurrentStage());
            }
        }
        public SerializedPerk serialize() {
            SerializedPerk s = new SerializedPerk();
            s.key = key;
            s.enabled = enabled;
            return s;
        }
    }
    private static Preferences perkPrefs;
    /**
     * Created lazily on first use, then shared by every Perk of both managers, so both sides read
     * and write the same keys.
     */
    static Preferences getPerkPrefs() {
        if (perkPrefs == null) {
            perkPrefs = Gdx.app.getPreferences("org.alvania.superior.perks");
        }
        return perkPrefs;
    }
    /**
     * The store is cleared and flushed before the new managers are built, because their Perk
     * constructors read it. Built the other way round, they would reload the old values. After
     * this, every perk starts false and is written back as false.
     */
    public static void resetPerks() {
        Preferences prefs = getPerkPrefs();
        prefs.clear();
        prefs.flush();
        playerPerks = new PerkManager();
        enemyPerks = new PerkManager();
    }

    /**
     * The insertion order in the constructor fixes the order of the serialized arrays and of the
     * toString output.
     */
    public Array<Perk> perks = new Array<Perk>();

    public PerkManager() {
        // The field initializer has already made an empty Array, so clearing it here leaves it
        // empty.
        perks.clear();
        // Each perk is stored both in the list and in its named field. Descriptions fill the
        // percent constants into the localized text with String.format.
        perks.add(fasterShips = new Perk("faster-ships",
                Lang.Text.perk_faster_ships.value,
                String.format(Lang.Text.perk_faster_ships_info.value, shipSpeedBonusPercent),
                5000));
        perks.add(strongerShields = new Perk("stronger-shields",
                Lang.Text.perk_stronger_shields.value,
                String.format(Lang.Text.perk_stronger_shields_info.value, shieldStrengthBonusPercent),
                10000));
        perks.add(fasterRecharge = new Perk("faster-recharge",
                Lang.Text.perk_faster_recharge.value,
                String.format(Lang.Text.perk_faster_recharge_info.value, shieldChargeBonusPercent),
                10000));
        perks.add(explosionRadius = new Perk("explosion-radius",
                Lang.Text.perk_explosion_radius.value,
                String.format(Lang.Text.perk_explosion_radius_info.value, explosionRadiusBonusPercent),
                12500));
        perks.add(autoRepair = new Perk("auto-repair",
                "Auto Repair",
                Lang.Text.perk_auto_repair_info.value,
                15000
        ));
        perks.add(lightReinforcements = new Perk("light-reinforce",
                Lang.Text.perk_light_reinforce.value,
                Lang.Text.perk_light_reinforce_info.value,
                6000
        ));
        perks.add(missileTurnSpeed = new Perk("missile-turn-speed",
                "Missile Turn Speed",
                "Missiles turn " + missileTurnSpeedPercentIncrease + "% faster",
                8500
        ));
        perks.add(mediumReinforcements = new Perk("medium-reinforce",
                Lang.Text.perk_medium_reinforce.value,
                Lang.Text.perk_medium_reinforce_info.value,
                12000
        ));
        perks.add(doubleResearch = new Perk("double-research",
                Lang.Text.perk_double_research.value,
                Lang.Text.perk_double_research_info.value,
                15000
        ));
        perks.add(electronicWarfare = new Perk("electronic-warfare-1",
                Lang.Text.perk_electronic_warfare.value,
                String.format(Lang.Text.perk_electronic_warfare_info.value, missileDisableChance),
                10000
        ));
        perks.add(carrierCapacity = new Perk("carrier-capacity",
                Lang.Text.perk_carrier_capacity.value,
                String.format(Lang.Text.perk_carrier_capacity_info.value, carrierCapacityPercentIncrease),
                20000
        ));
        perks.add(activeFighters = new Perk("active-fighters",
                Lang.Text.max_active_fighters.value,
                String.format(Lang.Text.perk_active_fighters_info.value, maxActiveFighterPercentIncrease),
                25000
        ));
        perks.add(fighterWeapons = new Perk("fighter-weapons",
                Lang.Text.perk_fighter_weapons.value,
                Lang.Text.perk_fighter_weapons_info.value,
                30000
        ));
        perks.add(fighterChassis = new Perk("fighter-chassis",
                Lang.Text.perk_fighter_chassis.value,
                Lang.Text.perk_fighter_chassis_info.value,
                17500
        ));
    }

    /**
     * These are set only by the constructor as it fills the list; the order declared here differs
     * from the list order.
     */
    public Perk fasterShips, strongerShields, fasterRecharge, explosionRadius, autoRepair, lightReinforcements,
            mediumReinforcements, doubleResearch, missileTurnSpeed, electronicWarfare, carrierCapacity,
            activeFighters, fighterWeapons, fighterChassis;

    /**
     * The wire form of a perk holds only its key and enabled flag; name, description and cost come
     * from the constructor instead.
     */
    private static class SerializedPerk {
        public String key;
        public boolean enabled;

        /**
         * The JSON and Kryo readers use this no-argument constructor to create instances.
         */
        public SerializedPerk() {
        }

        private SerializedPerk(String key, boolean enabled) {
            this.key = key;
            this.enabled = enabled;
        }
    }

    /**
     * Produces a JSON array with one entry per perk, in list order.
     */
    public String serializeToJson() {
        SerializedPerk[] nest = new SerializedPerk[perks.size];
        int i = 0;
        for (Perk perk : perks) {
            nest[i++] = perk.serialize();
        }
        return Tools.JSON().toJson(nest);
    }

    /**
     * Starts from a fresh manager whose perks load from preferences, then applies each JSON entry
     * whose key is known. Unknown keys are skipped, and perks missing from the JSON keep their
     * stored state. The applied values are not written to preferences.
     */
    public static PerkManager deserializeFromJson(String json) {
        PerkManager pm = new PerkManager();
        SerializedPerk[] serializedPerks = Tools.JSON().fromJson(SerializedPerk[].class, json);
        for (int i = 0; i < serializedPerks.length; i++) {
            SerializedPerk perk = serializedPerks[i];
            if (pm.containsPerk(perk.key)) {
                pm.setPerkEnabled(perk.key, perk.enabled);
            }
        }
        return pm;
    }

    /**
     * A new Kryo is built on each call. Registration order sets the class ids, and reading and
     * writing both go through this method, so the ids match.
     */
    public Kryo getKryo() {
        Kryo kryo = new Kryo();
        kryo.register(SerializedPerk.class);
        kryo.register(SerializedPerk[].class);
        return kryo;
    }

    public byte[] kryoSerialize() {
        Kryo kryo = getKryo();
        SerializedPerk[] nest = new SerializedPerk[perks.size];
        for (int i = 0; i < nest.length; i++) {
            Perk perk = perks.get(i);
            nest[i] = new SerializedPerk(perk.key, perk.enabled);
        }
        // The buffer holds up to 1,000,000 bytes; toBytes returns only the bytes actually written.
        Output output = new Output(1000000);
        kryo.writeObject(output, nest);
        return output.toBytes();
    }

    /**
     * Unlike deserializeFromJson, this updates this manager in place. It uses the same rule of
     * skipping unknown keys and does not touch preferences.
     */
    public void kryoDeserialize(byte[] byteStream) {
        Kryo kryo = getKryo();
        SerializedPerk[] nest = kryo.readObject(new Input(byteStream), SerializedPerk[].class);
        for(int i = 0; i < nest.length; i++) {
            SerializedPerk perk = nest[i];
            if (containsPerk(perk.key)) {
                setPerkEnabled(perk.key, perk.enabled);
            }
        }
    }

    /**
     * Linear scan by key. A null key, such as one absent from serialized data, returns false
     * because equals is called on the stored key.
     */
    public boolean containsPerk(String perkKey) {
        for (int i = 0; i < perks.size; i++) {
            Perk perk = perks.get(i);
            if (perk.key.equals(perkKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the first perk with a matching key and stops; an unknown key changes nothing. The field
     * is assigned directly, so the change is not persisted.
     */
    public void setPerkEnabled(String key, boolean enabled) {
        for (int i = 0; i < perks.size; i++) {
            Perk perk = perks.get(i);
            if (perk.key.equals(key)) {
                perk.enabled = enabled;
                return;
            }
        }
    }

    /**
     * Round trip through JSON that replaces playerPerks with the decoded copy.
     */
    public static void testJson() {
        System.out.println("testing perks json");
        PerkManager pm = PerkManager.playerPerks;
        String json = pm.serializeToJson();
        PerkManager.playerPerks = PerkManager.deserializeFromJson(json);
    }

    /**
     * Round trip through Kryo that writes back into the same playerPerks instance.
     */
    public static void testKryo() {
        System.out.println("testing kryo perk read/write");
        PerkManager pm = PerkManager.playerPerks;
        byte[] stream = pm.kryoSerialize();
        pm.kryoDeserialize(stream);
    }

    @Override
    public String toString() {
        com.badlogic.gdx.utils.StringBuilder s = new com.badlogic.gdx.utils.StringBuilder();
        for (Perk perk : perks) {
            // Writes one line per perk: the name, then ": ", then true or false.
            s.append(perk.name).append(": ").append(perk.enabled).append("\n");
        }
        return s.toString();
    }

    /**
     * Clears every perk in memory only; unlike resetPerks, the stored preferences keep their
     * values.
     */
    public void reset() {
        for (Perk p : perks) {
            p.enabled = false;
        }
    }
}
