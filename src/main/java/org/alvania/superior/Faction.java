/*
 * Defines the two sides; getOpposingFaction swaps PLAYER and ENEMY and returns null for anything
 * else.
 */
package org.alvania.superior;

public class Faction {
    public static enum ID {
        PLAYER, ENEMY;
    }
    public String name = "unnamed faction";

    public static ID getOpposingFaction(ID faction) {
        if (faction == ID.PLAYER) return ID.ENEMY;
        if (faction == ID.ENEMY) return ID.PLAYER;
        return null;
    }
}
