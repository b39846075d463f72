/*
 * Stores one unit for saving: its structure type, attitude, mounted module types, faction, and its
 * allied, protect-target and destroy-target flags. When built from a live Unit, it derives the
 * flags from the faction. toUnit rebuilds a Unit in that faction's fleet. verifyIntegrity only
 * logs contradictory flags, then reads the column and row of the static verifyingSector, which
 * must be set before a problem is found.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.modules.Module;

public class SerialUnit {
    /**
     * Shared by all instances, and read only when verifyIntegrity finds a problem.
     */
    public static Sector.SerialSector verifyingSector;

    public StructureModel.Type structType;
    public Structure.Attitude attitude;
    public Array<Module.ModuleType> mountedModules = new Array<Module.ModuleType>();
    public Faction.ID factionID;
    public boolean alliedUnit;
    public boolean protectTarget;
    public boolean destroyTarget;


    public SerialUnit() {

    }

    /**
     * A PLAYER faction makes the unit allied and keeps only its protect flag; any other faction
     * makes it non-allied and keeps only its destroy flag. Throws if a required field ends up
     * null, and when several are null the last one checked is named.
     */
    public SerialUnit(Unit unit, Faction.ID factionID) {
        structType = unit.getStructureModel().type;
        attitude = unit.attitude;
        mountedModules.addAll(unit.mountedModules);
        this.factionID = factionID;
        if (this.factionID == Faction.ID.PLAYER) {
            // player owned, always allied
            alliedUnit = true;
            if (unit.isProtectTarget()) protectTarget = true;
        } else {
            // enemy owned, not allied
            alliedUnit = false;
            if (unit.isDestroyTarget()) destroyTarget = true;
        }
        String nullField = null;
        if (structType == null) nullField = "structType";
        if (attitude == null) nullField = "attitude";
        if (mountedModules == null) nullField = "mountedModules";
        if (this.factionID == null) nullField = "factionID";
        if (nullField != null) {
            throw new GdxRuntimeException("SerialUnit field cannot be null: " + nullField);
        }
    }

    /**
     * Copies every field, with a new module list holding the same entries.
     */
    public SerialUnit(SerialUnit serialUnit) {
        structType = serialUnit.structType;
        attitude = serialUnit.attitude;
        mountedModules.addAll(serialUnit.mountedModules);
        factionID = serialUnit.factionID;
        alliedUnit = serialUnit.alliedUnit;
        protectTarget = serialUnit.protectTarget;
        destroyTarget = serialUnit.destroyTarget;
    }


    /**
     * The new unit's module list is cleared before copying, so whatever its constructor put there
     * is replaced by exactly the saved modules.
     */
    public Unit toUnit() {
        Fleet factionFleet = Fleet.getFactionFleet(factionID);
        Unit unit = new Unit(factionFleet, structType);
        unit.attitude = attitude;
        unit.setDestroyTarget(destroyTarget);
        unit.setProtectTarget(protectTarget);
        unit.mountedModules.clear();
        unit.mountedModules.addAll(mountedModules);
        unit.alliedUnit = alliedUnit;
        return unit;
    }

    /**
     * The three checks run independently, so one unit can log several messages before the sector
     * line.
     */
    public void verifyIntegrity() {
        boolean problem = false;
        if (destroyTarget && factionID == Faction.ID.PLAYER) {
            problem = true;
            System.err.println("player faction destroy target: " + this);
        }
        if (protectTarget && factionID == Faction.ID.ENEMY) {
            problem = true;
            System.err.println("enemy faction protect target: " + this);
        }
        if (destroyTarget && protectTarget) {
            problem = true;
            System.err.println("can't be both PROTECT and DESTROY target");
        }
        if (problem) {
            int col = verifyingSector.col;
            int row = verifyingSector.row;
            System.out.printf("Sector: %d, %d\n", col, row);
        }
    }

    @Override
    public String toString() {
        return structType.getModel().getName();
    }
}
