/*
 * Lists the kinds of mission; sectors create theirs as Campaign.
 */
package org.alvania.superior.missions;

public enum MissionType {
    Campaign,
    Skirmish,
    Online}
