/*
 * Joins two sectors as an undirected edge and records every link created in a static list.
 * initialize must run before the first link is built, since the constructor adds to that list.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class SectorLink {
    public static Array<SectorLink> allLinks;
    public static void initialize() {
        allLinks = new Array<SectorLink>();
    }

    private Sector first;
    private Sector second;

    public SectorLink(Sector first, Sector second) {
        this.first = first;
        this.second = second;
        allLinks.add(this);
    }

    public boolean contains(Sector sector) {
        return first == sector || second == sector;
    }

    /**
     * Given one endpoint, returns the other; throws for a sector that is on neither end.
     */
    public Sector getOther(Sector sector) {
        if (contains(sector) == false) {
            throw new GdxRuntimeException("sector not in link!");
        }
        if (sector == first) return second;
        return first;
    }

}
