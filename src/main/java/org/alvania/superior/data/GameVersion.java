/*
 * Holds the game's display name as a shared string constant.
 */
package org.alvania.superior.data;

public class GameVersion {
    public static final String gameName = "Superior Tactics";
}
