/*
 * Runs one battle mission through a static current mission that update() advances each frame. Each
 * update shows the briefing once and updates the waves. When no enemy structures remain, it
 * releases queued enemy waves one at a time, and otherwise it polls triggers for a win or a fail.
 * Winning or failing marks the mission finished and gathers end texts into a static list shared
 * with the end popup. It also pays the reward and reports to game data, adaptive difficulty and
 * analytics. About a second after finishing, the end popup sums up credits and offers end, stay or
 * credit-purchase buttons.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.data.GameData;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.HUD;
import org.alvania.superior.menu.MenuTools;
import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.online.Online;
import org.alvania.superior.utils.Tools;

public class Mission {
    /**
     * The mission that the static update() drives; while it is null, update() does nothing.
     */
    private static Mission currentMission;
    /**
     * Filled by setEndTexts when a mission finishes and read by both showEndTexts and the failure
     * popup; being static, it is cleared and refilled for each finished mission rather than held
     * per instance.
     */
    private static Array<String> missionEndMessages = new Array<String>();
    /**
     * Pool of tips not yet shown; randomFailTip moves each drawn tip to usedTips and refills the
     * pool from it once it runs dry, so every tip appears once before any repeats, across missions
     * too.
     */
    private static Array<String> gameTips = new Array<String>();

    private static Array<String> usedTips;

    private String briefingMessage;
    private long startTick;

    public Array<Wave> waves = new Array<Wave>();
    private Array<MissionTrigger> triggers = new Array<MissionTrigger>();

    public ObjectMap<MissionTrigger, String> endTexts = new ObjectMap<MissionTrigger, String>();

    public Array<Structure> protectTargets = new Array<Structure>();
    public Array<Structure> destroyTargets = new Array<Structure>();

    private boolean showedBriefing = false;
    /**
     * Counts consecutive updateMission calls with no enemy structures; it is reset to 0 whenever
     * one exists.
     */
    private long noEnemiesTimer = 0;
    /**
     * Set once a trigger has reported, so updateTriggers never processes a second outcome.
     */
    private boolean alreadyProcessed = false;
    private boolean missionFinished = false;
    /**
     * Main.millisTime at the moment of finishing; the automatic end popup waits until 1000 ms have
     * passed after it.
     */
    private long finishTime = 0;
    private boolean win = false;
    /**
     * Limits the automatic end popup to one showing; a player-requested early end ignores it.
     */
    public boolean showedMissionEndPopUp = false;
    /**
     * Ensures end texts are gathered only once per mission.
     */
    private boolean calledGetEndTexts = false;
    public Sector sector;
    public MissionType missionType;
    public boolean skirmishBattle;
    /**
     * Credits and research paid on a win; set by the constructor and lowered in processMissionWin
     * when a campaign sector is replayed.
     */
    public MissionReward.BaseReward reward;

    static {
        gameTips.addAll(
                "Upgrade your weapons in the Research Menu",
                "You can replay missions for extra credits",
                "Missiles can be shot down by defense lasers",
                "Upgrade missile armor to prevent\nthem from being shot down quickly",
                "Tractor and repulsor beams are\nineffective against shielded units",
                "Shields recharge over time\nbut not if taking damage",
                "Skirmish battles pit you against a random enemy fleet",
                "Use multi-select mode to select multiple units at a time",
                "Use info mode to view stats for one unit",
                "Click on a friendly unit to follow and protect it",
                "Click on an enemy unit to target it",
                "Weapons that reload quickly are effective against shields\nThey will stop the shield from recharging",
                "Cannons often miss small targets, but are good for taking out larger enemies",
                "Spend your research points wisely, they are hard to come by",
                "You may purchase additional research points for 1000 credits",
                "If you are having great difficulty,\nconsider purchasing additional credits and research\nto strengthen your fleet"
        );
        usedTips = new Array<String>();
    }

    /**
     * Use constructor with MissionType param for Skirmish and Online multiplayer
     */
    public Mission(MissionType missionType, Sector sector) {
        this.sector = sector;
        this.missionType = missionType;
        // Every mission starts with the basic trigger; copyMission relies on this constructor for
        // it instead of copying triggers.
        triggers.add(MissionTrigger.createBasicTrigger(this));
        int credits = 100;
        int research = 0;
        // Reward by type. A campaign sector at distance 5 gives 150 credits and 1 research, a
        // skirmish with fleet value 20000 gives 100 + 100 = 200 credits, and online keeps 100
        // credits and no research.
        switch (this.missionType) {
            case Campaign:
                sector.distanceFromOrigin();
                credits = 100 + (sector.distanceFromOrigin() * 10);
                research = 1;
                break;
            case Skirmish:
                skirmishBattle = true;
                credits = 100 + Fleet.playerFleet.getFleetValue() / 200;
                break;
            case Online:
                break;
            default:
                throw new GdxRuntimeException("unhandled");
        }
        reward = createReward(credits, research);
    }

    /**
     * Builds a mission of the same type and sector, so triggers and reward come fresh from the
     * constructor. Briefing, target lists and the no-enemies counter are carried over, and each
     * wave is copied with Wave.copyWave(…, false) and attached to the new mission; endTexts are
     * not carried over.
     */
    public static Mission copyMission(Mission original) {
        Mission newMission = new Mission(original.missionType, original.sector);
        newMission.briefingMessage = original.briefingMessage;
        newMission.protectTargets.clear();
        newMission.protectTargets.addAll(original.protectTargets);
        newMission.destroyTargets.clear();
        newMission.destroyTargets.addAll(original.destroyTargets);
        newMission.noEnemiesTimer = original.noEnemiesTimer;
        for (Wave originalWave : original.waves) {
            Wave.copyWave(originalWave, false).assignToMission(newMission);
        }
        return newMission;
    }

    /**
     * Replaces all waves with ones rebuilt from the serialized form and takes over its briefing;
     * targets, triggers and reward are left as they were.
     */
    public void setFromSerialized(SerialMission serialMission) {
        waves.clear();
        for (SerialMission.SerialWave sw : serialMission.waves) {
            waves.add(sw.toWave());
        }
        briefingMessage = serialMission.briefingMessage;
    }

    /**
     * invokes the main constructor with null sector argument, use for online and skirmish battles only
     */
    public Mission(MissionType type) {
        this(type, null);
        if (type == MissionType.Campaign) {
            throw new IllegalArgumentException("missiontype campaign must not have null sector argument in Mission constructor");
        }
    }

    /**
     * noEnemiesTimer counts calls of this method, so its threshold of 60 is measured in calls, not
     * in time.
     */
    public static void update() {
        if (currentMission != null) currentMission.updateMission();
    }

    /**
     * updates: triggers, briefing, and waves
     */
    public void updateMission() {
        // Checked first so the briefing pops up on the very first update.
        if (!showedBriefing) {
            showBriefing();
        }
        for (int i = 0; i < waves.size; i++) {
            Wave wave = waves.get(i);
            wave.update();
        }
        // Level objectives
        // Check status of all enemy ships/structures/waves
        if (Entity.enemyStructures.size == 0) {
            boolean waveTriggered = false;
            // first check if there are any unfinished waves queued
            for (Wave wave : waves) {
                // only 1 wave is triggered per frame
                if (wave.factionID == Faction.ID.ENEMY) {
                    if (!wave.triggered) {
                        wave.trigger();
                        waveTriggered = true;
                        break;
                    }
                }
            }
            // Because the timer must exceed 60, a win on this path needs at least 61 consecutive
            // calls with no enemy structures; any structure appearing in between resets it to 0.
            noEnemiesTimer++;
            // no enemy units and no waves to trigger, mission complete
            if (!waveTriggered && noEnemiesTimer > 60) {
                // This path does not set alreadyProcessed, so repeat calls on later frames return
                // at the win guard in processMissionWin.
                if (!alreadyProcessed) {
                    processMissionWin();
                }
            }
        } else {
            noEnemiesTimer = 0;
        }

        // Once finished, triggers are no longer polled and the end popup is requested on each call
        // after the one-second delay; showedMissionEndPopUp keeps it to one showing.
        if (missionFinished) {
            if (Main.millisTime - finishTime > 1000) {
                showEndMissionPopUp(false);
            }
        } else {
            updateTriggers();
        }
    }

    /**
     * updates battle triggers, invokes processMissionWin and processMissionFail when appropriate
     */
    private void updateTriggers() {
        if (alreadyProcessed) {
            return;
        }
        // The loop stops at the first trigger that reports, so a mission is never both failed and
        // won in one pass. Within a single trigger, fail is checked before win.
        for (MissionTrigger trigger : triggers) {
            if (trigger.getFail()) {
                processMissionFail();
                alreadyProcessed = true;
                break;
            } else if (trigger.getWin()) {
                processMissionWin();
                alreadyProcessed = true;
                break;
            }
        }
    }

    /**
     * Shows a popup with mission briefing message
     */
    private void showBriefing() {
        // The flag is set before the empty check, so a mission without a briefing does not retry
        // on every update.
        showedBriefing = true;
        if (briefingMessage == null || briefingMessage.length() == 0) return;
        PopUpMenu popUp = new PopUpMenu("MISSION BRIEFING", new String[]{briefingMessage});
        popUp.addButton("OK", PopUpMenu.RESPONSE.OK, PopUpMenu.defaultCancel);
        popUp.show(Main.getCurrentStage());
    }

    public void addWave(Wave wave) {
        waves.add(wave);
    }

    public void removeWave(Wave wave) {
        waves.removeValue(wave, true);
    }

    public static void setCurrentMission(Mission mission) {
        currentMission = mission;
    }

    public static Mission getCurrentMission() {
        return currentMission;
    }

    public boolean isFinished() {
        return missionFinished;
    }

    /**
     * Order matters: end texts must be gathered here before showEndTexts runs in the win and fail
     * handlers, and finishTime starts the popup delay.
     */
    private void setMissionFinished() {
        missionFinished = true;
        finishTime = Main.millisTime;
        setEndTexts();
    }

    private void processMissionWin() {
        if (win) return; // guard in case mission win is called multiple times
        win = true;
        // The sector status is read before setSectorComplete(true), so a sector already owned by
        // the player counts as a replay and pays a flat 100 credits and no research instead of the
        // distance-based reward.
        if (missionType == MissionType.Campaign) {
            GameData.reportWin();
            if (sector.getSpecialReward() != null) {
                sector.getSpecialReward().giveReward();
            }
            if (sector.getSectorStatus() == Sector.SectorStatus.PLAYER) {
                reward.credits = 100;
                reward.research = 0;
            }
            sector.setSectorComplete(true);
        }
        setMissionFinished();
        Main.instance.hud.showPermanentMessage(Lang.Text.mission_complete.value);
        showEndTexts();
        showRewardMessages();
        // Reward messages are shown before the reward is given; both read the same reward object,
        // including the replay reduction above.
        reward.giveRewardToPlayer();
        if (missionType == MissionType.Campaign) {
            GameData.completeMission(sector);
            AdaptiveDifficulty.getInstance().reportWin(sector);
        }

        // Analytics reporting is optional; when present, campaign missions are named by the
        // sector's string form.
        if (Main.instance.analytics != null) {
            String sname;
            switch (missionType) {
                case Campaign:
                    sname = sector.toString();
                    break;
                case Skirmish:
                    sname = "Skirmish";
                    break;
                case Online:
                    sname = "Online";
                    break;
                default:
                    throw new GdxRuntimeException("unhandled");
            }
            Main.instance.analytics.missionWin(sname);
        }
    }

    /**
     * Has no guard of its own; it is reached only through updateTriggers, whose alreadyProcessed
     * flag keeps it to one call.
     */
    private void processMissionFail() {
        setMissionFinished();
        Main.instance.hud.showPermanentMessage(Lang.Text.mission_failed.value);
        showEndTexts();
        if (missionType == MissionType.Campaign) {
            // Seconds are truncated to whole numbers, so a battle needs at least 11 full seconds
            // before a failure counts.
            if (getTimeInSecondsSinceStart() > 10) {
                // only battles lasting longer than 10 seconds count as a loss
                AdaptiveDifficulty.getInstance().reportLoss(sector);
                GameData.reportLoss();
            }
        }

        if (Main.instance.analytics != null) {
            String sname;
            switch (missionType) {
                case Campaign:
                    sname = sector.toString();
                    break;
                case Skirmish:
                    sname = "Skirmish";
                    break;
                case Online:
                    sname = "Online";
                    break;
                default:
                    throw new GdxRuntimeException("unhandled");
            }
            Main.instance.analytics.missionFail(sname);
        }
    }

    /**
     * This value is used to determine the difficulty / upgrades of enemies in random skirmish battles.
     * Five is maximum value possible.
     */
    public static int getSkirmishUpgradesLevel() {
        // Integer division turns each 7500 of fleet value into one level: 20000 gives 2, and 60000
        // gives 8, which is capped to 5.
        return Math.min(5, Fleet.playerFleet.getFleetValue() / 7500);
    }

    /**
     * Splits an enemy budget of 0.75 to 2 times the player's fleet value evenly over 1 to 3 waves;
     * a 10000 fleet with factor 1.5 and 3 waves gives each wave a 5000 limit. Each wave gets a
     * random spawn position and random groups until their value reaches the limit, so the last
     * group may push it over.
     */
    public static Mission createSkirmishMission() {
        Mission mission = new Mission(MissionType.Skirmish);
        int playerFleetValue = Fleet.playerFleet.getFleetValue();
        int enemyFleetValue = (int) (playerFleetValue * MathUtils.random(0.75f, 2f));
        int maxWaves = MathUtils.random(1, 3);
        int itemLimit = enemyFleetValue / maxWaves;
        Wave wave;
        Array<Wave> waves = new Array<Wave>();
        // The local array is used only to count the waves built by this loop.
        while (waves.size < maxWaves) {
            wave = new Wave(mission);
            wave.factionID = Faction.ID.ENEMY;
            wave.setRandomSpawnPos();
            int counter = 0;
            // With a fleet value of 0, itemLimit is 0, no groups are added and the waves stay
            // empty.
            while (counter < itemLimit) {
                RandomGroup group = RandomGroup.getRandomGroup(itemLimit);
                counter += group.getValue();
                wave.addEnemyUnits(group.units);
                // The escort flag ends up as the one from the last group added to the wave.
                wave.escortWave = group.isEscortWave();
            }
            waves.add(wave);
        }
        return mission;
    }

    /**
     * number of WAVES (not units) that enemy has assigned to mission
     */
    public int getEnemyWavesCount() {
        int count = 0;
        for (Wave wave : waves) {
            if (wave.factionID == Faction.ID.ENEMY) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts only enemy waves that report destroyed, so it never exceeds getEnemyWavesCount.
     */
    public int getDestroyedEnemyWavesCount() {
        int count = 0;
        for (Wave wave : waves) {
            if (wave.factionID == Faction.ID.ENEMY) {
                if (wave.isDestroyed()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Keyed by trigger, so a second text for the same trigger replaces the first.
     */
    public void addMissionEndText(MissionTrigger trigger, String text) {
        endTexts.put(trigger, text);
    }

    /**
     * Runs once per mission, clearing the shared static list and refilling it from endTexts while
     * skipping null and empty texts. ObjectMap keys carry no insertion order, so the messages may
     * come out in any order.
     */
    private void setEndTexts() {
        if (calledGetEndTexts) {
            return;
        }
        calledGetEndTexts = true;
        missionEndMessages.clear();
        for (MissionTrigger trigger : endTexts.keys()) {
            String value = endTexts.get(trigger, null);
            if (value != null && value.length() > 0) {
                missionEndMessages.add(value);
            }
        }
    }

    private void showEndTexts() {
        for (String value : missionEndMessages) {
            Main.instance.hud.showMessage(value, HUD.Duration.LONG);
        }
    }

    /**
     * The reward header uses the default duration, while each reward line stays up for LONG.
     */
    private void showRewardMessages() {
        Main.instance.hud.showMessage(Lang.Text.reward.value);
        for (String s : reward.getMessages()) {
            Main.instance.hud.showMessage(s, HUD.Duration.LONG);
        }
    }

    /**
     * playerEndEarly true means the player asked to leave: the once-only guard is skipped and a
     * Stay button is offered. Otherwise this is the automatic popup after finishing, shown once,
     * which also reports online results.
     */
    public void showEndMissionPopUp(boolean playerEndEarly) {
        if (!playerEndEarly) {
            if (showedMissionEndPopUp) {
                return;
            }
            showedMissionEndPopUp = true;
        }
        // Used only by the in-progress branch below.
        int playerCredits = GameData.getMissionRewardCredits();
        String title;
        String msg;
        if (missionFinished) {
            // Game data is saved each time a finished mission's popup is built, before the summary
            // figures are read.
            GameData.saveData();
            com.badlogic.gdx.utils.StringBuilder msgBuilder = new com.badlogic.gdx.utils.StringBuilder();
            if (win) {
                msgBuilder.append(Lang.Text.reward.value).append("\n");
                for (String value : reward.getMessages()) {
                    msgBuilder.append(value).append("\n");
                }
            } else {
                // A failure lists the gathered end texts followed by one rotating tip.
                for (String value : missionEndMessages) {
                    msgBuilder.append(value).append("\n");
                }
                String tip = randomFailTip();
                msgBuilder.append(Lang.Text.tip.value).append(": ").append(tip).append("\n");
            }
            title = (win) ? (Lang.Text.mission_complete.value) : (Lang.Text.mission_failed.value);
            msgBuilder.append("Destroyed enemies bonus: ").append(GameData.getDestroyEnemyCredits()).append("\n");
            if (GameData.getWinStreak() > 0 && missionType == MissionType.Campaign) {
                int streakBonusCredits = GameData.getWinStreakCredits();
                msgBuilder.append("Win streak bonus: ").append(streakBonusCredits);
                // The shown percentage is the streak times the per-win bonus; a streak of 3 at 5
                // per win shows 15%.
                msgBuilder.append(" (").append(GameData.getWinStreak() * GameData.getWinStreakPercentBonus()).append("%)\n");
            }
            msgBuilder.append("Total credits: ").append(GameData.getTotalCreditsEarned()).append("\n");
            msg = msgBuilder.toString();
        } else {
            title = Lang.Text.mission_in_progress.value;
            msg = Lang.Text.end_mission_early.value + playerCredits;
        }
        final PopUpMenu popUp = new PopUpMenu(title, new String[]{msg});

        // Closes the popup and ends the battle; for an online match left early without a win, the
        // loss is reported here, after endBattle.
        PopUpMenu.ResponseAction endAction = new PopUpMenu.ResponseAction() {
            @Override
            public void execute(PopUpMenu menu) {
                menu.hide();
                menu.remove();
                Main.endBattle();
                // Ending an online match early without a win reports it lost.
                if (playerEndEarly && missionType == MissionType.Online) {
                    if (!win) {
                        Online.loss();
                    }
                }
            }
        };
        popUp.addButton(Lang.Text.end.value, PopUpMenu.RESPONSE.OK, endAction);

        if (playerEndEarly) {
            popUp.addButton("Stay", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
        }

        // The automatic popup reports online results when it is built, not when a button is
        // pressed; the once-only guard keeps this to one report.
        if (!playerEndEarly && missionType == MissionType.Online) {
            // report the online battle result
            if (win) {
                Online.win();
            } else {
                Online.loss();
            }
        }
        // Only a finished, lost mission gets this extra button, coloured with the purchase colour,
        // which ends the battle and queues the purchase menu.
        if (missionFinished && !win) {
            // player failed mission, allow purchase of loss recovery IAP
            PopUpMenu.ResponseAction purchaseCreditsAction = new PopUpMenu.ResponseAction() {
                @Override
                public void execute(PopUpMenu menu) {
                    menu.hide();
                    menu.remove();
                    Main.endBattle();
                    Main.queueIapMenu();
                }
            };

            final TextButton button = new TextButton(Lang.Text.add_credits.value, MenuTools.getSkin());
            button.setUserObject(MenuTools.getActorData(MenuTools.iapColor));
            button.setColor(MenuTools.iapColor);
            popUp.addButton(button, PopUpMenu.RESPONSE.CHOICE1, purchaseCreditsAction);
        }
        popUp.show(Main.getCurrentStage());
    }

    /**
     * Array.random returns null only when the pool is empty, which triggers the refill from
     * usedTips and a shuffle. removeValue compares by equals, and the tip then moves to usedTips,
     * so with 16 tips the 17th call starts a new round.
     */
    public String randomFailTip() {
        String tip = gameTips.random();
        if (tip == null) {
            // rotate the tips
            gameTips.addAll(usedTips);
            usedTips.clear();
            gameTips.shuffle();
            tip = gameTips.random();
        }
        gameTips.removeValue(tip, false);
        usedTips.add(tip);
        return tip;
    }

    public static MissionReward.BaseReward createReward(int credits, int research) {
        MissionReward.BaseReward reward = new MissionReward.BaseReward();
        reward.credits = credits;
        reward.research = research;
        return reward;
    }

    /**
     * Protect and destroy targets are kept apart by identity, though the same structure may still
     * be added twice to one list.
     */
    public void addProtectTarget(Structure struct) {
        if (destroyTargets.contains(struct, true)) throw new GdxRuntimeException("struct already is a destroy target");
        protectTargets.add(struct);
    }

    public void addDestroyTarget(Structure struct) {
        if (protectTargets.contains(struct, true)) throw new GdxRuntimeException("struct already is a protect target");
        destroyTargets.add(struct);
    }

    private int getTotalActiveEnemyStructures() {
        int tally = 0;
        Wave wave;
        for (int i = 0; i < waves.size; i++) {
            wave = waves.get(i);
            if (wave.factionID == Faction.ID.ENEMY) {
                if (wave.getActiveStructures() != null) {
                    tally += wave.getActiveStructures().size;
                }
            }
        }
        return tally;
    }

    /**
     * Only waves are written, each as a SerialWave built from it.
     */
    public SerialMission serialize() {
        SerialMission sm = new SerialMission();
        for (Wave wave : waves) {
            SerialMission.SerialWave sw = new SerialMission.SerialWave(wave);
            sm.waves.add(sw);
        }
        return sm;
    }

    /**
     * Needs a sector, because the adaptive waves are sized from its distance from origin; each one
     * is attached through assignToMission.
     */
    public void addAdaptiveDifficultyWaves() {
        Array<Wave> aWaves = AdaptiveDifficulty.getInstance().createAdaptiveWaves(sector.distanceFromOrigin());
        for (Wave wave : aWaves) {
            wave.assignToMission(this);
        }
        Tools.log.debug("Added " + aWaves.size + " adaptive difficulty waves");
    }

    /**
     * Call at beginning of each battle
     */
    public void processMissionStart() {
        // startTick is the base for getTimeInSecondsSinceStart, which decides whether a failure
        // counts as a loss, so this has to run before the battle can fail.
        startTick = Main.tick;
        if (missionType == MissionType.Campaign) {
            int row = sector.getRow();
            int col = sector.getCol();
            // Attempt counts are indexed [row][col], unlike the grid's [col][row]; the increment
            // goes into the grid's shared array.
            int[][] array = Main.instance.missionGrid.missionAttemptCounts;
            array[row][col]++;
        }
    }

    /**
     * get time in seconds since mission start
     */
    public int getTimeInSecondsSinceStart() {
        // Whole seconds by integer division: at 60 ticks per second, 659 ticks gives 10.
        long delta = Main.tick - startTick;
        long seconds = delta / Main.ticksPerSecond;
        return (int) seconds;
    }
}
