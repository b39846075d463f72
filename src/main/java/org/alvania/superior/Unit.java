/*
 * Describes a ship or building before it exists in the world: a structure model, one module per
 * hardpoint, an attitude, control-group flags and mission target flags. toStructure turns this
 * description into a live Structure, copying the settings across, attaching the modules by
 * hardpoint index and registering the result with the current mission. save and load store and
 * restore the same data in the owning fleet's preferences under keys built from the unit's
 * position in that fleet, so the fleet's unit order must match between the two calls. Static
 * factories build enemy, allied and random units with randomly chosen modules for a tech level.
 */
package org.alvania.superior;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.StructureModel.HardpointData;
import org.alvania.superior.StructureModel.HardpointType;
import org.alvania.superior.data.Shop;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.entity.Structure.Attitude;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.TechLevel;
import org.alvania.superior.utils.Tools;

/** used for defining structures before they become real and placed into the game */
public class Unit implements Comparable<Unit> {

    /**
     * Copied onto player-faction structures in toStructure; enemy structures always get false
     * there.
     */
    public boolean alliedUnit = false;

    /**
     * Valid control groups are 1 to this value; index 0 of controlGroupMembership is never read as
     * a group.
     */
    static final private int numControlGroups = 4;
    // true at index means that unit is a member of that the control group equal to the index
    public boolean[] controlGroupMembership = {
            false, false, false, false, false
    };

    // this means both equipped and installed
    // each hardpoint equipped or not
    public Array<ModuleType> mountedModules = new Array<>();
    /**
     * Set only through setStructureModel or load; each of these resizes mountedModules to match
     * this model's hardpoint list.
     */
    private StructureModel structureModel;
    private Fleet fleet;
    /**
     * One vector shared by every unit and reused on each toStructure call to hold the spawn point.
     */
    static private Vector2 structSpawn = new Vector2();
    public Attitude attitude;
    /**
     * Attitude values in declaration order, the cycle walked by nextAttitude.
     */
    private static Array<Attitude> attValues = new Array<Attitude>(Attitude.values());
    /**
     * When set, toStructure registers the built structure with the current mission as a protect
     * (or, for the next field, destroy) target.
     */
    private boolean protectTarget = false;
    private boolean destroyTarget = false;

    /**
     * Leaves fleet, model and attitude unassigned, so setFleet and a model setter or load must run
     * before the other methods are used.
     */
    public Unit() {

    }

    public Unit(Fleet fleet) {
        this.fleet = fleet;
        setStructureModel(StructureModel.Type.NONE);
        attitude = Attitude.NORMAL;
    }

    public Unit(Fleet fleet, StructureModel type) {
        this.fleet = fleet;
        setStructureModel(type);
        attitude = Attitude.NORMAL;
    }

    /**
     * Copies settings and module choices from another unit; the control-group array is copied
     * element by element so the two units do not share it.
     */
    public Unit(Unit other) {
        this.fleet = other.fleet;
        this.attitude = other.attitude;
        this.destroyTarget = other.destroyTarget;
        this.protectTarget = other.protectTarget;
        this.alliedUnit = other.alliedUnit;
        System.arraycopy(other.controlGroupMembership, 0, this.controlGroupMembership, 0,
                other.controlGroupMembership.length);
        // Resizes this unit's module list to the hardpoint count, filled with NONE, before the
        // loop below overwrites each slot with the other unit's module.
        setStructureModel(other.structureModel);
        for (int i = 0; i < other.mountedModules.size; i++) {
            ModuleType mt = other.mountedModules.get(i);
            mountedModules.set(i, mt);
        }
    }

    public Unit(Fleet fleet, StructureModel.Type type) {
        this(fleet, type.getModel());
    }

	/**
	 * Same as randomModules(int) with a fixed tech level of 5.
	 */
	public void randomModules() {
        for (int i = 0; i < mountedModules.size; i++) {
            HardpointType ht = structureModel.hardpoints.get(i).hardpointType;
            ModuleType mt = Module.randomModule(5, structureModel, ht);
            mountedModules.set(i, mt);
        }
    }

    /**
     * Replaces every mounted module with a random one suited to that hardpoint's type and the
     * given tech level.
     */
    public void randomModules(int techLevel) {
        for (int i = 0; i < mountedModules.size; i++) {
            HardpointType ht = structureModel.hardpoints.get(i).hardpointType;
            ModuleType mt = Module.randomModule(techLevel, structureModel, ht);
            mountedModules.set(i, mt);
        }
    }

    @Override
    public String toString() {
        return structureModel.getName();
    }

    /**
     * Builds the model name on its own line followed by "[index] module" for each hardpoint, using
     * the shared Tools.stringBuilder, which is cleared first.
     */
    public String fullString() {
        Tools.stringBuilder.setLength(0);
        Tools.stringBuilder.append(structureModel.getName() + "\n");
        int counter = 0;
        for (ModuleType mt : mountedModules) {
            Tools.stringBuilder.append(String.format("[%d] %s", counter, mt.toString()));
            counter++;
        }
        return Tools.stringBuilder.toString();
    }
	
	/**
	 * Switching models discards all mounted modules: the list is rebuilt with one NONE entry per
	 * hardpoint of the new model.
	 */
	public void setStructureModel(StructureModel struct) {
		structureModel = struct;
        mountedModules.clear();
        for (HardpointData hd : structureModel.hardpoints) {
            mountedModules.add(ModuleType.NONE);
        }
	}

    public void setStructureModel(StructureModel.Type type) {
        setStructureModel(type.getModel());
    }

    public StructureModel getStructureModel() {
        return this.structureModel;
    }

	/**
	 * Returns null for a NONE model, so callers must check the result.
	 */
	public Structure toStructure(Vector2 position, Faction.ID faction) {
		if (structureModel.type == StructureModel.Type.NONE) {
            Tools.log.error("toStructure() - struct type is None, aborting");
			return null;
		}
        structSpawn.set(position);
        // Ground units spawn at a fixed height regardless of the y given.
        if (StructureModel.isGroundUnit(structureModel.type)) {
            structSpawn.y = 20.720001f;
        }
		Structure struct = new Structure(structSpawn, faction, structureModel.type);
		struct.attitude = this.attitude;
		if (struct.factionID == Faction.ID.PLAYER) {
            struct.alliedUnit = this.alliedUnit;
			// assign control groups, if any
			for (int i = 1; i <= numControlGroups; i++) {
				if (this.controlGroupMembership[i]) {
					InputHandler.addToControlGroup(i, struct);
				}
			}
		} else if (struct.factionID == Faction.ID.ENEMY) {
            struct.alliedUnit = false;
            int allWepsCount = struct.getAllInstalledWeapons().size;
            int cannonCount = struct.getCannons().size;
            int minimumWeapons = allWepsCount / 2;  // if more than half are cannons, then set aggressive attitude
            if (cannonCount > minimumWeapons) {
                struct.attitude = Attitude.AGGRESSIVE;
            }
            if (struct.getMissiles().size > minimumWeapons) {
                struct.attitude = Attitude.DEFENSIVE;
            }
        }
		// use struct model to set most data:
        struct.setDataFromModel(this.structureModel);
        setSpecialAttributes(struct);
		// construct and attach modules
		int i = 0;
		for (ModuleType mt : mountedModules) {
			if (mt != ModuleType.NONE) {
				Module m = new Module(fleet.factionID, mt);
				struct.addModuleToHardpoint(m, i);
			}
			i++;
		}
        Mission mission = Mission.getCurrentMission();
        if (this.protectTarget) {
            mission.addProtectTarget(struct);
        }
        if (this.destroyTarget) {
            mission.addDestroyTarget(struct);
        }
		// cache if this is an unarmed unit
		struct.unarmed = struct.isUnarmed();
        struct.repairUnit = this.isRepairUnit();
        struct.shieldBoosterUnit = this.isShieldBoosterUnit();
        struct.bomber = struct.isBomber();
        struct.mineLayer = struct.isMineLayer();

		return struct;
	}

    /**
     * True only when every mounted module is a repair type; a model with no hardpoints also yields
     * true.
     */
    public boolean isRepairUnit() {
        for (ModuleType mt : mountedModules) {
            if (!Module.repairTypes.contains(mt)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every hardpoint carries a shield booster beam; any other module, including
     * NONE, makes it false.
     */
    public boolean isShieldBoosterUnit() {
        for (ModuleType mt : mountedModules) {
            if (mt != ModuleType.SHIELD_BOOSTER_BEAM) {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Building units get normal gravity and a mass of 100000, so collisions with lighter bodies
	 * barely move them.
	 */
	private void setSpecialAttributes(Structure struct) {
        if (StructureModel.isBuildingUnit(struct.modelType)) {
            struct.body.setGravityScale(1f);
            MassData md = struct.body.getMassData();
            md.mass = 100000f;
            struct.body.setMassData(md);
        }
	}

	/**
	 * Advances to the next attitude and wraps to the first after the last; if the current attitude
	 * is not found, indexOf gives -1 and the result is the first value.
	 */
	public void nextAttitude() {
	    int index = attValues.indexOf(attitude, true);
        index++;
        if (index >= attValues.size) {
            index = 0;
        }
        attitude = attValues.get(index);
	}

    /**
     * groupNumber indexes the array directly, so it must be 0 to 4.
     */
    public void setGroupMembership(int groupNumber, boolean isMember) {
        controlGroupMembership[groupNumber] = isMember;
    }

    public void clearGroupMembership() {
        for (int i = 0; i < this.controlGroupMembership.length; i++) {
            controlGroupMembership[i] = false;
        }
    }

    /**
     * Rejects group 0, since index 0 is not a real control group.
     */
    public boolean isGroupMember(int groupNumber) {
        if (groupNumber == 0) {
            throw new GdxRuntimeException("There is no control group: 0 (zero))");
        }
        return this.controlGroupMembership[groupNumber];
    }

    /**
     * Counts memberships in groups 1 to 4, skipping index 0, which isGroupMember would reject.
     */
    public int countGroupMemberships() {
        int groupCount = 0;
        for (int group = 1; group < this.controlGroupMembership.length; group++) { // group 0 is invalid group
            if (this.isGroupMember(group)) {
                groupCount++;
            }
        }
        return groupCount;
    }

    /**
     * Identity lookup of this unit in its fleet; returns -1 if the unit is not in the fleet's
     * list.
     */
    private int getIndex() {
        return fleet.getUnits().indexOf(this, true);
    }

    /** this will save unit models per fleet vessel */
    public void save() {
        String shipKey = String.format("ship%d", getIndex());
        String value = this.structureModel.type.toString();
        fleet.fleetData.putString(shipKey, value);
        String key = String.format("ship%d_attitude", getIndex());
        value = this.attitude.toString();
        fleet.fleetData.putString(key, value);
        // control groups
        key = String.format("shop%d_control_group", getIndex());
        for (int i = 1; i < this.controlGroupMembership.length; i++) {
            fleet.fleetData.putBoolean(key + "_" + i, this.controlGroupMembership[i]);
        }
        // hardpoints modules
        for (int i = 0; i < mountedModules.size; i++) {
            String k = String.format(shipKey + "_hardpoint%d", i);
            String val = mountedModules.get(i).toString();
            fleet.fleetData.putString(k, val);
        }
        fleet.fleetData.flush();
    }

    /**
     * Reads back the keys written by save for this unit's current index.
     */
    public void load() {
        String shipKey = String.format("ship%d", getIndex());
        String typeStr = fleet.fleetData.getString(shipKey, "none");
        if (typeStr == null) {
            Tools.FatalError("modelText from Unit.load is invalid: " + typeStr);
        }
        // An unknown model name falls back to SCOUT instead of failing.
        StructureModel.Type modelType = StructureModel.Type.getByName(typeStr);
        if (modelType == null) {
            Tools.log.error(String.format("Couldn't process StructureModel type %s from prefs, defaulted to SCOUT", typeStr));
            modelType = StructureModel.Type.SCOUT;
        }
        // Assigned directly rather than through setStructureModel; mountedModules is cleared and
        // rebuilt below instead.
        this.structureModel = modelType.getModel();
        String key = String.format("ship%d_attitude", getIndex());
        String attStr = fleet.fleetData.getString(key, null);
        if (attStr == null) {
            attitude = Attitude.NORMAL;
        } else {
            // A missing or unparseable stored attitude becomes NORMAL.
            try {
                attitude = Attitude.getByName(attStr);
            } catch (IllegalArgumentException ex) {
                attitude = Attitude.NORMAL;
            }
        }
        // control groups
        key = String.format("shop%d_control_group", getIndex());
        for (int i = 1; i < this.controlGroupMembership.length; i++) {
            this.controlGroupMembership[i] = fleet.fleetData.getBoolean(key + "_" + i, false);
        }
        mountedModules.clear();
        // load modules
        for (int i = 0; i < structureModel.hardpoints.size; i++) {
            String k = String.format(shipKey + "_hardpoint%d", i);
            String modText = fleet.fleetData.getString(k, "NONE");
            ModuleType mt = ModuleType.getByName(modText);
            if (mt == null) {
                mt = ModuleType.NONE;
            }
            mountedModules.add(mt);
        }
    }

    /**
     * Sells every mounted module at full refund, then the structure model itself.
     */
    public void sell() {
        for (ModuleType mt : mountedModules) {
            Shop.sellFullRefund(mt);
        }
        Shop.sell(this.structureModel);
    }

    /**
     * Model value plus the value of each mounted module; a model worth 100 with modules worth 20
     * and 30 gives 150.
     */
    public int getValue() {
        int value = this.structureModel.value;
        for (int i = 0; i < mountedModules.size; i++) {
            ModuleType mt = mountedModules.get(i);
            value += ModuleData.getModuleValue(mt);
        }
        return value;
    }

    /**
     * Computed the same way as getValue, with the model value multiplied by 1.
     */
    public int getSellValue() {
        int value = (int) (this.structureModel.value * 1f);
        for (int i = 0; i < this.mountedModules.size; i++) {
            ModuleType mt = this.mountedModules.get(i);
            value += ModuleData.getModuleValue(mt);
        }
        return value;
    }

    public static Unit createEnemy(StructureModel.Type type) {
        return createEnemy(type, TechLevel.calculateTechLevel());
    }

    public static Unit createAlly(StructureModel.Type type) {
        return createAlly(type, TechLevel.calculateTechLevel());
    }

    public static Unit createEnemy(StructureModel.Type type, int techLevel) {
        Unit e = new Unit(Fleet.enemyFleet);
        e.setStructureModel(type);
        e.randomModules(techLevel);
        return e;
    }

    public static Unit createAlly(StructureModel.Type type, int techLevel) {
        Unit e = new Unit(Fleet.playerFleet);
        e.alliedUnit = true;
        e.setStructureModel(type);
        e.randomModules(techLevel);
        return e;
    }

	public Fleet getFleet() {
		return fleet;
	}

	public void setFleet(Fleet fleet) {
		this.fleet = fleet;
	}

    public boolean isProtectTarget() {
        return this.protectTarget;
    }

    public boolean isDestroyTarget() {
        return this.destroyTarget;
    }

	public void setProtectTarget(boolean isProtectTarget) {
		this.protectTarget = isProtectTarget;
	}

	public void setDestroyTarget(boolean isDestroyTarget) {
		this.destroyTarget = isDestroyTarget;
	}

    @Override
    public int compareTo(Unit other) {
        return this.getValue() - other.getValue();
    }

    /**
     * Counts hardpoints whose module belongs to the anti-shield types.
     */
    public int countAntiShields() {
        int count = 0;
        for (ModuleType mt : this.mountedModules) {
            if (mt.isType(Module.antiShieldTypes)) {
                count++;
            }
        }
        return count;
    }

    public boolean hardpointAcceptsModuleType(int hardpointNumber, ModuleType type) {
        return this.structureModel.hardpoints.get(hardpointNumber).hardpointType.acceptsModuleType(type);
    }

    public HardpointType getHardpointType(int hardpointNumber) {
        return this.structureModel.hardpoints.get(hardpointNumber).hardpointType;
    }

    /**
     * Picks a random model for the stage and equips it so that all hardpoints of the same type
     * carry the same module: with three hardpoints of one type, the first draws a random module
     * and the other two reuse it.
     */
    public static Unit randomUnit(int stage, int techLevel) {
        Unit u = new Unit(Fleet.enemyFleet);
        u.setStructureModel(StructureModel.getRandomModel(stage));
        ObjectMap<HardpointType, ModuleType> moduleMap = new ObjectMap<>(); // use this to make sure that each hardpoint type gets the same module
        for (int i = 0; i < u.mountedModules.size; i++) {
            HardpointType ht = u.structureModel.hardpoints.get(i).hardpointType;
            ModuleType mt = moduleMap.get(ht, null);
            if (mt == null) {
                mt = Module.randomModule(techLevel, u.structureModel, ht);
                moduleMap.put(ht, mt);
            }
            u.mountedModules.set(i, mt);
        }
        return u;
    }

}
