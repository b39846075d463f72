/*
 * Keeps each faction's ordered list of unit slots, with the player and enemy fleets held as static
 * singletons that initialize builds once the shared slot limit has been read from preferences. The
 * limit maxUnits is static and shared by all fleets. setMaxUnitCount trims or pads the player
 * fleet's list to match it and then saves it. Units turn into SerializedUnit snapshots so they can
 * round-trip through newline-separated JSON or a Kryo byte array, and each deserializer builds a
 * new Fleet and replaces the slots it loaded. Saving and loading each slot is left to Unit, using
 * the Preferences the constructor opens under the fleet's name.
 */
package org.alvania.superior;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.alvania.superior.entity.Structure;
import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.modules.Module;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.reinforce.Reinforce;
import org.alvania.superior.utils.Tools;

/** Represents a player or AI's fleet of units (Units) */
public class Fleet {

	/**
	 * Set by initialize; testJson and testKryo replace playerFleet with a rebuilt fleet.
	 */
	public static Fleet playerFleet, enemyFleet;
    /**
     * Opened in the constructor only when a name is given, so the enemy fleet keeps this null.
     */
    public Preferences fleetData;
    private Array<Unit> units = new Array<Unit>();
    public Faction.ID factionID;
    public String fleetName;
    private static int counter;
    private static final int startingUnitCount = 5; // start with 5 slots
    /**
     * Shared slot limit for every fleet; loadFleet creates this many slots, so it must be loaded
     * before any named fleet is constructed.
     */
    private static int maxUnits;
    /**
     * Ceiling for increaseUnitSlotCount and the length JSON deserialization pads to.
     */
    private static final int hardMaxUnits = 50;
    private static final String maxUnitsKey = "max-fleet-units";

    /**
     * A null name still yields the fleetName "null-fleet" by string concatenation, but no
     * preferences are opened and the unit list stays empty.
     */
    public Fleet(Faction.ID factionID, String name) {
        this.factionID = factionID;
        this.fleetName = name + "-fleet";
        if (name != null) { // if EnemyFleet, don't bother loading
            fleetData = Tools.getPreferences(fleetName);
            loadFleet();
        }
    }

	public static void initialize() {
        // The player fleet's constructor calls loadFleet, which reads maxUnits, so the limit has
        // to be loaded first.
        loadMaxUnits(); // careful if changing order
		playerFleet = new Fleet(Faction.ID.PLAYER, "player");
		enemyFleet = new Fleet(Faction.ID.ENEMY, null);
	}

    /**
     * Always resizes the player fleet, whichever fleet calls it: it pops and sells slots from the
     * end, then pads with blank units, so with 5 slots and a value of 7 two blanks are appended;
     * the new value is then persisted.
     */
    public static void setMaxUnitCount(int value) {
        maxUnits = value;
        Array<Unit> fleetEntries = playerFleet.getUnits();
        while (fleetEntries.size > maxUnits) {
            Unit entry = fleetEntries.pop();
            entry.sell();
        }
        while (fleetEntries.size < maxUnits) {
            fleetEntries.add(new Unit(playerFleet));
        }
        saveMaxUnits();
    }

    public static void resetMaxUnitCount() {
        setMaxUnitCount(startingUnitCount);
    }

    public int getMaxUnitCount() {
        return maxUnits;
    }

    /** returns the number of fleet slots that have been added (excludes standard slots) */
    public int getNumberOfExtraSlotsAdded() {
        // For example, a limit of 8 against the 5 starting slots gives 3.
        return maxUnits - startingUnitCount;
    }

    public boolean alreadyAtMaxUnitCount() {
        // True only when the limit is exactly 50.
        return maxUnits == hardMaxUnits;
    }
    
    /**
     * Produces one snapshot per slot, empty slots included.
     */
    public static Array<SerializedUnit> toSerializedUnits(Array<Unit> fleetEntries) {
    	Array<SerializedUnit> ret = new Array<SerializedUnit>();
    	for (Unit entry : fleetEntries) {
    		ret.add(new SerializedUnit(entry));
    	}
    	return ret;
    }
    
    /**
     * Public fields and a no-argument constructor let Json and Kryo create and fill instances
     * reflectively.
     */
    public static class SerializedUnit {
        public StructureModel.Type structType;
        public Array<Module.ModuleType> moduleTypes;
        public Structure.Attitude attitude;
        public boolean[] controlGroups;
        
        public SerializedUnit() { }
        
    	SerializedUnit(Unit entry) {
    		structType = entry.getStructureModel().type;
    		moduleTypes = new Array<Module.ModuleType>();
    		// Copies the module types into a new Array, so later changes to the unit's own list do
    		// not alter the snapshot.
    		moduleTypes.addAll(entry.mountedModules);
    		attitude = entry.attitude;
            controlGroups = new boolean[entry.controlGroupMembership.length];
            System.arraycopy(entry.controlGroupMembership, 0, controlGroups, 0, entry.controlGroupMembership.length);

    	}
    	
        /**
         * Modules are written with set by index, so the new unit's mountedModules must already
         * hold at least as many entries as the snapshot; control groups are copied the same way
         * and need an array at least as long.
         */
        public Unit toUnit(Fleet fleet) {
            Unit ret = new Unit(fleet);
            ret.setStructureModel(this.structType);
            int i = 0;
            for (Module.ModuleType mt : this.moduleTypes) {
                ret.mountedModules.set(i, mt);
                i++;
            }
            ret.attitude = this.attitude;

            System.arraycopy(controlGroups, 0, ret.controlGroupMembership, 0, controlGroups.length);
            return ret;
        }
    	
    	/**
    	 * Formats as the structure type, ": ", then each module with a leading space and commas
    	 * between them, for example "TYPE:  M1, M2".
    	 */
    	public String toString() {
    		StringBuilder sb = new StringBuilder();
    		sb.append(structType).append(": ");
    		for (int i = 0; i < moduleTypes.size; i++) {
    			sb.append(" ").append(moduleTypes.get(i));
    			if (i != moduleTypes.size - 1) {
    				sb.append(",");
    			}
    		}
    		return sb.toString();
    	}
    }

    /**
     * One JSON object per line, with a newline after the last one as well.
     */
    public String serializeToJson() {
    	Json json = Tools.JSON();
        StringBuilder sb = new StringBuilder();
        for (Unit entry : getUnits()) {
        	sb.append(json.toJson(new SerializedUnit(entry))).append("\n");
        }
		return sb.toString();
    }
    
    /**
     * The constructor may load saved slots for this name, but they are cleared at once. Since
     * added starts at 1, n lines leave it at n+1, and the padding loop then runs from n+1 to 50;
     * for 5 lines that adds 45 blanks, for 50 in all. String.split drops trailing empty strings,
     * so the final newline from serializeToJson yields no empty line.
     */
    public static Fleet deserializeFromJson(String json, Faction.ID factionID, String fleetName) {
    	Fleet ret = new Fleet(factionID, fleetName);
    	Json reader = Tools.JSON();
    	String[] lines = json.split("\n");
        ret.units.clear();
        int added = 1; // start count at 1
        for (String line : lines) {
        	SerializedUnit se = reader.fromJson(SerializedUnit.class, line);
        	ret.units.add(se.toUnit(ret));
            added++;
        }
        for (int i = added; i <= hardMaxUnits; i++) {
            ret.units.add(new Unit(ret)); // add blank entries out to hardMaxUnits
        }
    	return ret;
    }
    
    /**
     * Builds a new Kryo on each call, so that writing and reading register the same classes in the
     * same order.
     */
    public static Kryo getKryo() {
    	Kryo kryo = new Kryo();
        kryo.register(SerializedUnit.class);
        kryo.register(SerializedUnit[].class);
    	kryo.register(Module.ModuleType.class);
    	kryo.register(StructureModel.Type.class);
		return kryo;
    }

    public byte[] kryoSerialize() {
        Kryo kryo = getKryo();
        SerializedUnit[] a = new SerializedUnit[this.getUnits().size];
        for (int i = 0; i < this.getUnits().size; i++) {
            a[i] = new SerializedUnit(this.getUnits().get(i));
        }
        // The buffer has a fixed size of 1,000,000 bytes, and toBytes returns only the bytes
        // actually written.
        Output output = new Output(1000000);
        kryo.writeObject(output, a);
        output.close();
        return output.toBytes();
	}
    
    public static Fleet kryoDeserialize(byte[] data, Faction.ID factionID, String fleetName) {
        // Empty input is logged and gives null rather than a fleet.
        if (data.length == 0) {
            Tools.log.error("kryoDeserialize bytes argument size is 0, error in serialized fleet data");
            return null;
        }
        // Unlike the JSON path, there is no padding: the slot count equals the length of the
        // serialized array.
        Fleet ret = new Fleet(factionID, fleetName);
        ret.units.clear();
        Kryo kryo = Fleet.getKryo();
        Input input = new Input(data);
        SerializedUnit[] serializedUnitArray = kryo.readObject(input, SerializedUnit[].class);
        for (SerializedUnit se : serializedUnitArray) {
            Unit entry = se.toUnit(ret);
            ret.units.add(entry);
        }
        return ret;
    }

    /** Resets the given fleet slot to Type.NONE, if it belongs to this fleet */
    public void resetUnit(Unit entry) {
        for (Unit e : units) {
            if (entry == e) {
                entry.setStructureModel(StructureModel.Type.NONE);
            }
        }
    }
    
    /**
     * Clears this fleet's slots, but the four starter units always go into slots 0 to 3 of the
     * player fleet; that needs at least four slots, which the starting count of five provides.
     */
    public void resetAllUnits() {
        for (Unit entry : units) {
            entry.setStructureModel(StructureModel.Type.NONE);
        }

        Unit starting;
        // Each slot gets a new Unit object rather than the existing one being changed.
        starting = new Unit(playerFleet, StructureModel.Type.CRASHER);
        starting.mountedModules.set(0, Module.ModuleType.LIGHT_CANNON);
        playerFleet.getUnits().set(0, starting);

        starting = new Unit(playerFleet, StructureModel.Type.FRIGATE);
        starting.mountedModules.set(0, Module.ModuleType.LIGHT_MISSILE);
        playerFleet.getUnits().set(1, starting);

        starting = new Unit(playerFleet, StructureModel.Type.SCOUT);
        starting.mountedModules.set(0, Module.ModuleType.DEFENSE_LASER);
        playerFleet.getUnits().set(2, starting);

        starting = new Unit(playerFleet, StructureModel.Type.SCOUT);
        starting.mountedModules.set(0, Module.ModuleType.SMALL_LASER);
        playerFleet.getUnits().set(3, starting);
    }

    public void loadFleet() {
        // Rebuilds the list as maxUnits new units, each restoring its own saved state.
        units.clear();
        for (int i = 0; i < maxUnits; i++) {
            Unit entry = new Unit(this);
            units.add(entry);
            entry.load();
        }
    }

    public void saveFleet() {
        for (Unit entry : units) {
            entry.save();
        }
    }

    public Array<Unit> getUnits() {
        return units;
    }

    /**
     * Cycles by identity, so the last slot wraps to the first: with 5 slots, index 4 gives index
     * 0. A unit not in the list gives index -1, which becomes 0 and returns the first slot.
     */
    public Unit getNextEntry(Unit entry) {
        int index = units.indexOf(entry, true);
        index++;
        if (index >= units.size)  {
            index = 0;
        }
        return units.get(index);
    }

    /**
     * Copies structure, attitude and modules, but not control-group membership; clearing before
     * appending leaves to with exactly as many modules as from.
     */
    public static void copyFleetEntry(Unit from, Unit to) {
        to.setStructureModel(from.getStructureModel());
        to.attitude = from.attitude;
        to.mountedModules.clear();
        // deep copy (not putting in input references)
        for (Module.ModuleType mt : from.mountedModules) {
            to.mountedModules.add(mt);
        }
    }

    public Unit createFleetEntry() {
        Unit ret = new Unit(this);
        ret.setStructureModel(StructureModel.getNone());
        return ret;
    }

    /**
     * Appends to the existing list until the running value reaches the budget, asking each time
     * for a model within what is left: with 100 and a first unit worth 60, the next request is for
     * 40.
     */
    public void createRandomFleet(int totalValue) {
        int value = 0;
        while (value < totalValue) {
            StructureModel structModel = StructureModel.getRandomModel(totalValue- value);
            Unit entry = new Unit(this, structModel);
            entry.randomModules();
            units.add(entry);
            value += entry.getStructureModel().value;
        }
    }

    /**
     * Appends one ZEUS unit and fills every module slot with a random pick from the given types.
     */
    public void createTestUnit(Array<Module.ModuleType> moduleTypes) {
        Unit entry = new Unit(this, StructureModel.Type.ZEUS);
        units.add(entry);
        for (int i = 0; i < entry.mountedModules.size; i++) {
            Module.ModuleType mt = moduleTypes.random();
            entry.mountedModules.set(i, mt);
        }
    }

    /**
     * Sums the units' values, then lets Reinforce adjust the total using this faction's perk
     * manager.
     */
    public int getFleetValue() {
        int ret = 0;
        for (Unit entry : units) {
            ret += entry.getValue();
        }
        return Reinforce.addReinforcementsValue(ret, PerkManager.getPerkManager(factionID));
    }

    public String getFleetTextData() {
        StringBuilder sb = new StringBuilder();
        sb.append("Fleet: ").append(fleetName).append("\n");
        for (Unit entry : getUnits()) {
            sb.append(entry.fullString());
        }
        return sb.toString();
    }

    /**
     * Any faction other than PLAYER maps to the enemy fleet.
     */
    public static Fleet getFactionFleet(Faction.ID factionID) {
        Fleet ret;
        if (factionID == Faction.ID.PLAYER) {
            ret = playerFleet;
        }
        else {
            ret = enemyFleet;
        }
        return ret;
    }

    /** returns true if all Unit's have Type.NONE */
    public boolean allNone() {
        for (Unit entry : units) {
            if (entry.getStructureModel().type != StructureModel.Type.NONE) return false;
        }
        return true;
    }

    /**
     * Round-trips the player fleet through JSON; the result has fleetName "player fleet-fleet" and
     * 50 slots, whatever maxUnits is.
     */
    public static void testJson() {
        String data = playerFleet.serializeToJson();
        playerFleet = Fleet.deserializeFromJson(data, Faction.ID.PLAYER, "player fleet");
    }

    public static void testKryo() {
        byte[] data = playerFleet.kryoSerialize();
        playerFleet = Fleet.kryoDeserialize(data, Faction.ID.PLAYER, "player fleet");
    }

    /**
     * Below the ceiling it grows by one slot through setMaxUnitCount, which adds a blank unit and
     * saves; at the ceiling it clamps maxUnits to 50 without saving.
     */
    public static boolean increaseUnitSlotCount() {
        if (maxUnits < hardMaxUnits) {
            setMaxUnitCount(maxUnits + 1);
            PopUpMenu.show("Increased fleet size to: " + maxUnits);
            return true;
        }
        else {
            PopUpMenu.show("Cannot increase fleet size beyond maximum");
            maxUnits = hardMaxUnits;
            return false;
        }
    }

    /**
     * One "fleet" store holds the shared slot limit, separate from each fleet's own fleetData.
     */
    private static Preferences getFleetPrefs() {
        return Tools.getPreferences("fleet");
    }

    public static void loadMaxUnits() {
        // Falls back to the 5 starting slots when nothing has been saved.
        maxUnits = getFleetPrefs().getInteger(maxUnitsKey, startingUnitCount);
    }

    public static void saveMaxUnits() {
        Preferences prefs = getFleetPrefs();
        prefs.putInteger(maxUnitsKey, maxUnits);
        // flush writes the change to storage.
        prefs.flush();
    }
}
