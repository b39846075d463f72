/*
 * Holds the fixed 20×20 campaign map of sectors, stored as grid[col][row] with a row-first index
 * of row * 20 + col. Construction creates every sector and loads per-sector data from a JSON
 * asset. It then links each unblocked sector to its unblocked neighbours, marks completed missions
 * as player-owned and loads attempt counts. All iteration shares one GridIterator, which must be
 * ended after each for-each or the next iterator() call throws, so loops over the grid cannot be
 * nested.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Iterator;

import org.alvania.superior.data.GameData;
import org.alvania.superior.utils.Tools;

public class MissionGrid implements Iterable<Sector> {
    public static final int WIDTH = 20;
    public static final int HEIGHT = 20;
    /**
     * Internal asset folder; getJsonFile appends the name and ".json", so loadSectors reads
     * mapFiles/default/grid.json.
     */
    private String jsonPath = "mapFiles/default/";

    private Sector[][] grid;
    /**
     * A single iterator reused by every for-each over the grid; begin and end bracket each use.
     */
    private GridIterator iterator;

    public int[][] missionAttemptCounts; // NOTE rows then columns for x,y

    public MissionGrid() {
        // The array is filled as [x][y], that is [col][row], while gridIndex runs along each row
        // first, so (x, y) gets y * 20 + x, matching getSectorByIndex.
        grid = new Sector[WIDTH][HEIGHT];
        int gridIndex = 0;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                Sector sector = new Sector(x, y);
                sector.setGridIndex(gridIndex);
                grid[x][y] = sector;
                gridIndex++;
            }
        }
        loadSectors();
        missionAttemptCounts = GameData.loadMissionAttemptCounts();
    }

    public int getAttemptCount(Sector sector) {
        return missionAttemptCounts[sector.getRow()][sector.getCol()];
    }

    /**
     * Each unblocked sector is linked to each unblocked neighbour; since both sectors of a pair
     * are visited, every pair gets linkTo from both sides.
     */
    public void linkSectors() {
        for (Sector sector : this) {
            if (sector.getSectorStatus() == Sector.SectorStatus.BLOCKED) {
                continue;
            }
            Sector[] adjacent = getAdjacent(sector);
            for (Sector a : adjacent) {
                if (a == null) {
                    continue;
                }
                if (a.getSectorStatus() == Sector.SectorStatus.BLOCKED) {
                    continue;
                }
                sector.linkTo(a);
            }
        }
        iterator.end();  // release the shared iterator after the for-each
    }

    public Sector getSectorByIndex(int index) {
        // For example, index 45 gives col 5 and row 2.
        int col = index % WIDTH;
        int row = index / WIDTH;
        return getSector(col, row);
    }

    public Sector getSector(int col, int row) {
        return grid[col][row];
    }

    /**
     * Links only from the given sector to the one found, not back.
     */
    public Sector getAndLinkSector(int col, int row, Sector sector) {
        Sector s = getSector(col, row);
        sector.linkTo(s);
        return s;
    }

    @Override
    public Iterator<Sector> iterator() {
        // Created on first use; begin() throws if the previous for-each was not ended.
        if (iterator == null) {
            iterator = new GridIterator();
        }
        iterator.begin();
        return iterator;
    }

    public void endIterator() {
        iterator.end();
    }

    private class GridIterator implements Iterator<Sector> {
        int head;
        private boolean running;

        public GridIterator() {

        }

        /*
        called internally by iterator(); fails if a previous iteration was not ended
         */
        public void begin() {
            if (MissionGrid.this.iterator.running) {
                throw new GdxRuntimeException("grid iterator is already running: cannot call nested OR forget to call end()");
            }
            reset();
            running = true;
        }

        public void end() {
            running = false;
        }

        public void reset() {
            head = 0;
        }

        @Override
        public boolean hasNext() {
            // hasNext never ends the iteration, so running stays true after the last sector until
            // end() is called.
            return head < WIDTH * HEIGHT;
        }

        @Override
        public Sector next() {
            if (!running) {
                throw new GdxRuntimeException("grid iterator did not call begin()");
            }
            Sector nextSector = MissionGrid.this.getSectorByIndex(head);
            head++;
            return nextSector;
        }

        @Override
        public void remove() {
            throw new GdxRuntimeException("cannot remove");
        }
    }

    /**
    Based on how mission sectors are oriented on Y axis as spec'd in getSector method,
    the returned array is in the following order: left, right, up, down.
     */
    public Sector[] getAdjacent(Sector of) {
        // Edge sectors leave slots null; the sector at col 0, row 0 has no left or up neighbour,
        // and callers skip the nulls.
        Sector[] adjacent = new Sector[4];
        int row = of.getRow();
        int col = of.getCol();
        int test;

        // left
        test = col - 1;
        if (test >= 0) {
            adjacent[0] = grid[test][row];
        }

        // right
        test = col + 1;
        if (test < WIDTH) {
            adjacent[1] = grid[test][row];
        }

        // up
        test = row - 1;
        if (test >= 0) {
            adjacent[2] = grid[col][test];
        }

        // down
        test = row + 1;
        if (test < HEIGHT) {
            adjacent[3] = grid[col][test];
        }

        return adjacent;
    }

    private String loadJsonData(String fname) {
        return getJsonFile(fname).readString();
    }

    private FileHandle getJsonFile(String name) {
        String target = jsonPath + name + ".json";
        return Gdx.files.internal(target);
    }

    public void loadSectors() {
        String s = loadJsonData("grid");
        // The JSON holds rows of sectors, with the outer index y and the inner x; every row is
        // read with the width of the first, and sizes beyond 20 would index past the grid.
        Sector.SerialSector[][] sectors = Tools.JSON().fromJson(Sector.SerialSector[][].class, s);
        for (int y = 0; y < sectors.length; y++) {
            for (int x = 0; x < sectors[0].length; x++) {
                Sector.SerialSector ss = sectors[y][x];
                grid[x][y].setFromSerialized(ss);
            }
        }
        // Sector checks run only at debug log level. That for-each leaves the shared iterator
        // running, hence the end() below, which is guarded because the iterator may not exist yet
        // on the first load.
        if (Gdx.app.getLogLevel() >= Application.LOG_DEBUG) {
            for (Sector sector : this) {
                sector.verifyIntegrity();
            }
        }
        if (iterator != null) {
            iterator.end();
        }
        linkSectors();
        // After linking, saved completed missions mark their unblocked sectors as player-owned.
        for (Sector sector : this) {
            if (sector.isBlocked()) {
                continue;
            }
            if (GameData.isMissionComplete(sector)) {
                sector.setSectorStatus(Sector.SectorStatus.PLAYER);
            }
        }
        iterator.end(); // release the shared iterator after the for-each
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getWidth() {
        return WIDTH;
    }
}
