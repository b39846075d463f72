/*
 * Installs a mission as the current one and sets the static enemy upgrade level from it. Campaign
 * derives the level from the sector's distance and Skirmish from the player's fleet value, while
 * Online leaves the previous level untouched.
 */
package org.alvania.superior.missions;

import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.upgrades.Upgrades;

public class MissionData {
    public static int enemyUpgradeLevel;

    public static void setMission(Mission mission) {
        Mission.setCurrentMission(mission);
        if (mission.missionType == MissionType.Online) {
            return;
        }
        if (mission.missionType == MissionType.Campaign) {
            final int difficulty = mission.sector.distanceFromOrigin();
            // Each threshold reached raises the level by one: distance 5 gives 0, 12 gives 2
            // because 12 is not below 12, and 30 or more gives 5.
            final int[] difficultyLevelThresholds = new int[] {6, 12, 18, 24, 30};
            if (difficulty < difficultyLevelThresholds[0]) {
                enemyUpgradeLevel = 0;
            } else if (difficulty < difficultyLevelThresholds[1]) {
                enemyUpgradeLevel = 1;
            } else if (difficulty < difficultyLevelThresholds[2]) {
                enemyUpgradeLevel = 2;
            } else if (difficulty < difficultyLevelThresholds[3]) {
                enemyUpgradeLevel = 3;
            } else if (difficulty < difficultyLevelThresholds[4]) {
                enemyUpgradeLevel = 4;
            } else {
                enemyUpgradeLevel = 5;
            }
            // Only Campaign applies the level to enemy upgrades and resets enemy perks here;
            // Skirmish only stores the level.
            Upgrades.enemyUpgrades.setUniformUpgrades(enemyUpgradeLevel);
            PerkManager.enemyPerks.reset();
        } else if (mission.missionType == MissionType.Skirmish) {
            enemyUpgradeLevel = Mission.getSkirmishUpgradesLevel();
        }
    }
}
