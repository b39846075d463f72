/*
 * Represents one cell of the campaign mission grid: its column and row, an ownership status, the
 * mission fought there, and an optional special reward for SPECIAL cells. Sectors are joined by
 * SectorLink objects held in both endpoints' link lists, and adjacency and accessibility are read
 * through those links. Blocked sectors carry no mission. createMission and createSpecialMission
 * attach a new campaign mission and set the status in the same call. SerialSector is the plain
 * save form, restored through setFromSerialized, and verifyIntegrity checks that status, mission
 * and reward agree.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.Main;

public class Sector {

    private Mission mission;
    private SpecialReward specialReward;
    /**
     * New sectors start blocked, which matches a null mission and no reward.
     */
    private SectorStatus sectorStatus = SectorStatus.BLOCKED;
    private int row;
    private int col;
    /**
     * Stored only through the setter; this class does not derive it from col and row.
     */
    private int gridIndex;
    private Array<SectorLink> links = new Array<SectorLink>();

    public Sector(int col, int row) {
        this.col = col;
        this.row = row;
    }

    /**
     * For any non-blocked status a fresh mission is created first, and that sets the status to
     * ENEMY. The saved status is then written over it, so these steps must stay in this order.
     */
    public void setFromSerialized(SerialSector serialSector) {
        if (serialSector.sectorStatus != SectorStatus.BLOCKED) {
            mission = createMission();
            mission.setFromSerialized(serialSector.serialMission);
            specialReward = serialSector.specialReward;
        }
        sectorStatus = serialSector.sectorStatus;
    }

    public int getGridIndex() {
        return gridIndex;
    }

    public void setGridIndex(int gridIndex) {
        this.gridIndex = gridIndex;
    }

    /**
     * Save form of a sector; the no-argument constructor gives an empty mission and BLOCKED
     * status.
     */
    public static class SerialSector {
        public int col;
        public int row;
        public SerialMission serialMission;
        public SectorStatus sectorStatus;
        public SpecialReward specialReward;


        public SerialSector() {
            serialMission = new SerialMission();
            sectorStatus = SectorStatus.BLOCKED;
            specialReward = null;
        }

        public SerialSector(Sector sector) {
            set(sector);
        }

        /**
         * Needs a sector with a mission, since that mission's serialize result is stored; the
         * reward is kept by reference.
         */
        public void set(Sector sector) {
            specialReward = sector.specialReward;
            sectorStatus = sector.sectorStatus;
            serialMission = sector.mission.serialize();
            col = sector.col;
            row = sector.row;
        }

        /**
         * Builds new reward and mission objects from the source, but leaves col and row as they
         * are.
         */
        public void copyDataFromSector(SerialSector sector) {
            if (sector.specialReward != null) {
                specialReward = new SpecialReward(sector.specialReward);
            } else {
                specialReward = null;
            }
            sectorStatus = sector.sectorStatus;
            serialMission = new SerialMission(sector.serialMission);
        }

        public int countUnits() {
            int num = 0;
            for (SerialMission.SerialWave wave : serialMission.waves) {
                num += wave.units.size;
            }
            return  num;
        }


        @Override
        public String toString() {
            return String.format("Sector (%d, %d)", col, row);
        }
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    /**
     * Throws rather than returning null, so callers must check isBlocked or the status first.
     */
    public Mission getMission() {
        if (mission == null) {
            throw new NullPointerException("mission is null");
        }
        return mission;
    }

    public void setMission(Mission mission) {
        this.mission = mission;
    }

    public SectorStatus getSectorStatus() {
        return sectorStatus;
    }

    public void setSectorStatus(SectorStatus sectorStatus) {
        this.sectorStatus = sectorStatus;
    }

    public SpecialReward getSpecialReward() {
        return specialReward;
    }

    public void setSpecialReward(SpecialReward specialReward) {
        this.specialReward = specialReward;
    }

    public boolean isBlocked() {
        return sectorStatus == SectorStatus.BLOCKED;
    }

    /**
     * Rules enforced: a blocked sector has no mission and no reward; ENEMY and SPECIAL need a
     * mission; SPECIAL needs a reward, and only SPECIAL may have one. A PLAYER sector may or may
     * not hold a mission.
     */
    public void verifyIntegrity() {
        if (sectorStatus == SectorStatus.BLOCKED) {
            if (mission != null) throw new GdxRuntimeException("blocked sector has mission: " + this);
            if (specialReward != null) throw new GdxRuntimeException("blocked sector has specialReward: " + this);
        }
        if (sectorStatus == SectorStatus.ENEMY || sectorStatus == SectorStatus.SPECIAL) {
            if (mission == null) throw new GdxRuntimeException("enemy sector has null mission: " + this);
        }
        if (sectorStatus == SectorStatus.SPECIAL) {
            if (specialReward == null) throw new GdxRuntimeException("special sector has null specialReward: " + this);
        }
        if (sectorStatus != SectorStatus.SPECIAL && specialReward != null) {
            throw new GdxRuntimeException("non-special sector has specialReward: " + this);
        }
        if (specialReward != null) {
            specialReward.verifyIntegrity();
        }
    }

    /**
     * Column plus row, so column 2, row 3 gives 5.
     */
    public int distanceFromOrigin() {
        return col + row;
    }

    @Override
    public String toString() {
        return String.format("sector_%d-%d", getCol(), getRow());
    }

    public String toCanonicalString() {
        return String.format("sector_%d-%d)", getCol(), getRow());
    }



    /**
     * The (0,0) sector is always reachable; any other sector needs at least one linked neighbour
     * owned by the player.
     */
    public boolean isAccessible() {
        if (this == Main.instance.missionGrid.getSector(0, 0)) return true;
        Array<Sector> adjacent = getAdjacentSectors();
        for (Sector sector : adjacent) {
            if (sector.sectorStatus == SectorStatus.PLAYER) {
                return true;
            }
        }
        return false;
    }

    public void setSectorComplete(boolean specialReward) {
        setSectorStatus(SectorStatus.PLAYER);
        if (sectorStatus == SectorStatus.SPECIAL) {
            System.err.println("can't give special reward");
            throw new GdxRuntimeException("not implemented");
        }
    }

    public void linkTo(Sector sector) {
        for (SectorLink link : links) {
            link.contains(sector);
        }
        // The same link object goes into both sectors' lists, so adjacency works from either side.
        SectorLink link = new SectorLink(this, sector);
        links.add(link);
        sector.links.add(link);
    }

    /**
     * Returns a new list with one entry per link, so a neighbour linked twice appears twice.
     */
    public Array<Sector> getAdjacentSectors() {
        Array<Sector> result = new Array<Sector>();
        for (SectorLink link : links) {
            result.add(link.getOther(this));
        }
        return result;
    }

    public Mission createMission() {
        Mission mission = new Mission(MissionType.Campaign, this);
        setMission(mission);
        setSectorStatus(Sector.SectorStatus.ENEMY);
        return mission;
    }

    /**
     * Sets the mission, SPECIAL status and reward together, so the sector passes verifyIntegrity.
     */
    public Mission createSpecialMission(SpecialReward specialReward) {
        Mission mission = new Mission(MissionType.Campaign, this);
        setMission(mission);
        setSectorStatus(SectorStatus.SPECIAL);
        setSpecialReward(specialReward);
        return mission;
    }

    public enum SectorStatus {
        PLAYER, ENEMY, SPECIAL, BLOCKED
    }

}
