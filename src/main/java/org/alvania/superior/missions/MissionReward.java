/*
 * Defines a reward handed out when a mission ends. It has an action that applies the reward to the
 * player's game data and a list of text lines that describe it. BaseReward grants credits,
 * research points and shop unlocks. The research amount is worked out again from the player's
 * perks each time it is asked for, so the messages and the granted amount match only while the
 * perk stays unchanged between the two calls.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.utils.Array;

import org.alvania.superior.StructureModel;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.perks.PerkManager;

public interface MissionReward {
    void giveRewardToPlayer();

    Array<String> getMessages();

    class BaseReward implements MissionReward {
        public int credits;
        public int research;
        /**
         * Null until addUnlock first runs or a value is assigned; the loops below check for null
         * before iterating.
         */
        public Array<StructureModel.Type> unlockTypes;

        @Override
        public void giveRewardToPlayer() {
            int researchAward = getResearchAwardAmount();
            if (research > 0) {
                GameData.adjustResearchPoints(researchAward);
            }
            if (credits > 0) GameData.setMissionRewardCredits(credits);
            if (unlockTypes != null) {
                for (StructureModel.Type type : unlockTypes) {
                    Shop.addStructureToShop(type);
                }
            }
        }

        @Override
        public Array<String> getMessages() {
            Array<String> message = new Array<String>();
            if (credits > 0) message.add(credits + " Credits");
            int researchAward = getResearchAwardAmount();
            if (researchAward > 0) message.add(researchAward + " Research");
            // The empty string adds a blank line between the amount lines and the unlock lines.
            message.add("");
            if (unlockTypes != null) {
                for (StructureModel.Type type: unlockTypes) {
                    message.add("Unlocked: " + type);
                }
            }
            return message;
        }

        /**
         * With the doubleResearch perk enabled, research 15 yields 30; otherwise the stored value
         * is returned unchanged.
         */
        private int getResearchAwardAmount() {
            if (PerkManager.playerPerks.doubleResearch.isEnabled()) {
                return research * 2;
            } else {
                return research;
            }
        }

        /**
         * Creates the list on first use and skips duplicates by identity comparison, so adding the
         * same type twice leaves one entry.
         */
        public void addUnlock(StructureModel.Type unlockType) {
            if (unlockTypes == null) {
                unlockTypes = new Array<StructureModel.Type>();
            }
            if (unlockTypes.contains(unlockType, true) == false) {
                unlockTypes.add(unlockType);
            }
        }
    }
}
