/*
 * Keeps the player's persistent progress as static state: credits, research points, win streak,
 * missions started, the ads flag, unlocked shop items, upgrade levels and mission completion. Four
 * libGDX Preferences stores hold most of it, and upgrade levels go to a local JSON file. loadData
 * and saveData open the stores through loadPrefs first, but other methods such as
 * handleFirstStartup use the stores directly, so initialize must run before them. During a
 * mission, setMissionRewardCredits and processEntityDestruction build up per-mission tallies.
 * processEndOfMission then adds their total, win-streak bonus included, to credits, saves it and
 * zeroes the tallies.
 */
package org.alvania.superior.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import java.util.HashMap;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.ads.AdManager;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.menu.MainMenu;
import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.missions.AdaptiveDifficulty;
import org.alvania.superior.missions.MissionGrid;
import org.alvania.superior.missions.Sector;
import org.alvania.superior.missions.Sector.SectorStatus;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.ModuleData.BaseModule;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.upgrades.Upgrades.UpgradeType;
import org.alvania.superior.utils.Tools;

public class GameData {

    /**
     * Credits granted by resetCredits, and the floor that ensureMinimumCredits restores.
     */
    public static final int startingCredits = 250;

    /**
     * Each store is null until loadPrefs opens it, and is reused on every later loadPrefs call.
     */
    private static Preferences userDataPrefs;
    private static Preferences upgradesPrefs;
    private static Preferences buyablesPrefs;
    private static Preferences missionCompletionPrefs;

    private static int credits;
    private static int researchPoints;

    /**
     * Key for the started-mission count in the user-data store; loadPrefs reassigns the same
     * value.
     */
    private static String missionsStartedKey = "missions-started";
    private static int missionsStarted;

    /**
     * Cached copy of the stored ads flag; isAdsEnabled refreshes it from preferences on each call.
     */
    private static boolean adsEnabled = true;

    /**
     * Consecutive wins, clamped to 0..100 by constrainWinStreak and persisted under "win-streak".
     */
    private static int winStreak;
    /**
     * With 3 percent per win, a streak of 5 adds 15% to the mission's credits.
     */
    private static final int percentBonusPerWinStreak = 3; // percent per win

    public static void initialize() {
        // The stores must be open before loadData reads from them.
        loadPrefs();
        loadData();
    }

    public static void loadPrefs() {
        missionsStartedKey = "missions-started";
        if (userDataPrefs == null) {
            userDataPrefs = Tools.getPreferences("user-data");
        }
        if (upgradesPrefs == null) {
            upgradesPrefs = Tools.getPreferences("player-upgrades");
        }
        if (buyablesPrefs == null) {
            buyablesPrefs = Tools.getPreferences("buyables");
        }
        if (missionCompletionPrefs == null) {
            missionCompletionPrefs = Tools.getPreferences("mission-completion");
        }
    }

    /**
     * Two flags both default to true, so a missing key means "not seen yet". On a fresh install
     * the help is shown and everything is reset. An existing player who lacks the second flag gets
     * the migration instead. Both flags are then written false.
     */
    public static void handleFirstStartup() {
        // default: first time running this game
        boolean veryFirstStartup = userDataPrefs.getBoolean("first-startup", true);
        if (veryFirstStartup) {
            MainMenu.showHelp();
            resetEverything();
        }
        // handle updates
        boolean newVersionFirstStartup = userDataPrefs.getBoolean("first-startup-version-2", true);
        if (newVersionFirstStartup) {
            // first startup after update, not totally new game
            if (!veryFirstStartup) {
                processVersion2FirstStartup();
            }
        }
        // we make sure to flush this preference right away rather than at the end of startup process
        userDataPrefs.putBoolean("first-startup", false);
        userDataPrefs.flush();
        userDataPrefs.putBoolean("first-startup-version-2", false);
        userDataPrefs.flush();
    }

    /**
     * Shows the notice, then sells every mounted module of the player fleet at full refund and
     * empties its slot. Finally it saves the fleet so the emptied loadouts persist.
     */
    private static void processVersion2FirstStartup() {
        PopUpMenu.show("Welcome to Superior Tactics 2.0!\n" +
                "The game has gone through a massive overhaul.\n" +
                "Ships can now only equip certain module types.\n" +
                "So if you have an old fleet, their weapons have been sold,\n" +
                "and your credits refunded, go buy new weapons!\n" +
                "The number of available ship types has more than doubled.\n" +
                "Ground units (tanks) have been added to the game\n" +
                "The mission system has been greatly improved.\n" +
                "Unit and weapon statistics have been tweaked.\n" +
                "Bugs have been fixed, AI has been improved.\n" +
                "You can now have more than 10 units by purchasing extra slots.\n");

        for (Unit unit : Fleet.playerFleet.getUnits()) {
            for (int i=0; i<unit.mountedModules.size; i++) {
                // The refund runs before the slot is set to NONE, so it is computed on the module
                // that was mounted.
                Shop.sellFullRefund(unit.mountedModules.get(i));
                unit.mountedModules.set(i, Module.ModuleType.NONE);
            }
        }
        Fleet.playerFleet.saveFleet();
    }

    /**
     * Returns every subsystem to new-game state, then persists through saveData.
     * resetAllMissionCompletion also reloads the mission grid.
     */
    public static void resetEverything() {
        Upgrades.resetUpgrades(Upgrades.playerUpgrades);
        resetCredits();
        resetResearchPoints();
        Fleet.playerFleet.resetAllUnits();
        resetAllMissionCompletion();
        Shop.resetBuyables();
        PerkManager.resetPerks();
        AdaptiveDifficulty.reset();
        winStreak = 0;
        Fleet.resetMaxUnitCount();
        saveData();
    }

    public static void loadData() {
        loadPrefs();
        // Missing keys fall back to the given defaults, e.g. 250 credits for a new save.
        credits = safeReadIntegerOrLong("credits", startingCredits);
        researchPoints = safeReadIntegerOrLong("research-points", 0);
        adsEnabled = userDataPrefs.getBoolean("ads-enabled", true);
        missionsStarted = safeReadIntegerOrLong(missionsStartedKey, 0);
        winStreak = safeReadIntegerOrLong("win-streak", 0);
        // Keeps a stored streak outside 0..100 from carrying into bonus calculations.
        constrainWinStreak();
        // The returned array is discarded here.
        loadMissionAttemptCounts();
    }

    /**
     * When the stored value is a long, getInteger throws ClassCastException and the value is
     * re-read with getLong. The cast keeps only the low 32 bits, so values beyond the int range
     * change.
     */
    private static int safeReadIntegerOrLong(String key, int defaultVal) {
        int read;
        // the value may have been stored as a long
        try {
            read = userDataPrefs.getInteger(key, defaultVal);
        } catch (ClassCastException e) {
            read = (int) userDataPrefs.getLong(key, defaultVal);
        }
        return read;

    }


    /**
     * Marks a sector complete when a true flag is stored under its toString key; blocked sectors
     * are skipped. The grid's iteration is closed with endIterator after the loop, as in the other
     * loops over the grid.
     */
    public static void loadMissionCompletionData() {
        for (Sector s : Main.instance.missionGrid) {
            if (s.getSectorStatus() == SectorStatus.BLOCKED) continue;
            boolean complete = missionCompletionPrefs.getBoolean(s.toString(), false);
            if (complete) {
                s.setSectorComplete(true);
            }
        }
        Main.instance.missionGrid.endIterator();
    }

    public static void saveData() {
        // Opening the stores first lets saving work even before initialize. Each save step flushes
        // its own store.
        loadPrefs();
        saveBuyables();
        saveCredits();
        saveResearchPoints();
        savePlayerUpgrades();
        saveWinStreak();

        Fleet.playerFleet.saveFleet();
        AdaptiveDifficulty.getInstance().save();
        saveMissionAttemptCounts();
    }

    /**
     * Stores each cell's count under "sector-x-y" and flushes once at the end. The row length is
     * taken from counts[0], so the array is assumed to be rectangular.
     */
    private static void saveMissionAttemptCounts() {
        int[][] counts = Main.instance.missionGrid.missionAttemptCounts;
        for (int x=0; x<counts.length; x++) {
            for (int y=0; y<counts[0].length; y++) {
                String sectorKey = getSectorKey(x, y);
                missionCompletionPrefs.putInteger(sectorKey, counts[x][y]);
            }
        }
        missionCompletionPrefs.flush();
    }

    /**
     * Builds a fresh WIDTH x HEIGHT array in which missing keys read as 0. Nothing here assigns it
     * to the grid.
     */
    public static int[][] loadMissionAttemptCounts() {
        int[][] counts = new int[MissionGrid.WIDTH][MissionGrid.HEIGHT];
        for (int x=0; x<counts.length; x++) {
            for (int y=0; y<counts[0].length; y++) {
                String sectorKey = getSectorKey(x, y);
                counts[x][y] = missionCompletionPrefs.getInteger(sectorKey, 0);
            }
        }
        return counts;
    }

    /**
     * A shared builder that getSectorKey clears before each use; getSectorKey(3, 7) yields
     * "sector-3-7".
     */
    private static com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
    private static String getSectorKey(int x, int y) {
        sb.delete(0, sb.length);
        sb.append("sector-");
        sb.append(x);sb.append("-");sb.append(y);
        return sb.toString();
    }

    private static boolean moduleIsUnlocked(Module.ModuleType mt) {
        // Keys combine the prefix with the enum name, e.g. "module-" followed by the type name.
        return buyablesPrefs.getBoolean(modulePrefix() + mt.toString(), false);
    }

    private static void saveWinStreak() {
        userDataPrefs.putInteger("win-streak", winStreak);
        userDataPrefs.flush();
    }

    /**
     * Module flags only accumulate: once a module is stored as unlocked it stays unlocked, even if
     * it later leaves the shop. Structure flags instead mirror the shop's current contents. Both
     * contains calls compare by reference.
     */
    private static void saveBuyables() {

        for (int i=0; i<ModuleData.modules.size; i++) {
            BaseModule bm = ModuleData.modules.get(i);
            // NONE is never written, so on load its key reads the default false.
            if (bm.moduleType == Module.ModuleType.NONE) continue;
            boolean alreadyUnlocked = moduleIsUnlocked(bm.moduleType);
            boolean shouldUnlock = Shop.getBuyableModules().contains(bm, true) || alreadyUnlocked;
            buyablesPrefs.putBoolean(modulePrefix() + bm.moduleType.toString(), shouldUnlock);
        }

        Array<StructureModel> structModels = StructureModel.getAllModels();
        for (int i=0; i<structModels.size; i++) {
            StructureModel sm = structModels.get(i);
            if (sm.type == StructureModel.Type.NONE) continue;
            boolean shouldUnlock = Shop.getBuyableStructures().contains(sm, true);
            buyablesPrefs.putBoolean(structPrefix() + sm.toString(), shouldUnlock);
        }

        buyablesPrefs.flush();
    }

    /**
     * First collects the unlocked module types and structures from the stored flags, then adds
     * them to the shop in a second pass.
     */
    public static void loadBuyables() {
        Array<Module.ModuleType> unlockedModules = new Array<Module.ModuleType>();
        for (BaseModule bm : ModuleData.modules) {
            boolean unlocked = buyablesPrefs.getBoolean(modulePrefix() + bm.moduleType.toString(), false);
            if (unlocked) {
                unlockedModules.add(bm.moduleType);
            }
        }
        for (Module.ModuleType mt : unlockedModules) {
            Tools.log.debug("adding loaded module");
            Shop.addModuleToShop(mt);
        }
        Array<StructureModel> unlockedStructures = new Array<StructureModel>();
        for (StructureModel model : StructureModel.getAllModels()) {
            boolean unlocked = buyablesPrefs.getBoolean(structPrefix() + model.toString(), false);
            if (unlocked) {
                unlockedStructures.add(model);
            }
        }
        for (StructureModel model : unlockedStructures) {
            Shop.addStructureToShop(model.type);
        }
    }

    public static void processEndOfMission() {
        // grant credits acquired during mission
        int total = getTotalCreditsEarned();
        credits += total;
        saveCredits();

        // reset
        missionRewardCredits = 0;
        destroyEnemyCredits = 0;
        winStreakCredits = 0;
        // The lost-value tallies are reset too, so the next mission's losses start from zero.
        playerLostValue = 0;
        enemyLostValue = 0;
    }

    /**
     * Per-mission tallies, cleared by processEndOfMission.
     */
    private static int missionRewardCredits;
    private static int destroyEnemyCredits;
    private static int winStreakCredits;

    private static void saveCredits() {
        userDataPrefs.putInteger("credits", credits);
        userDataPrefs.flush();
    }

    private static void saveResearchPoints() {
        userDataPrefs.putInteger("research-points", researchPoints);
        userDataPrefs.flush();
    }
    public static void setCredits(int n) {
        credits = n;
    }
    public static void adjustCredits(int n) {
        credits += n;
    }
    /**
     * Adds the value of units with a real structure model to the current credits. If the sum is
     * below startingCredits, credits are set to exactly startingCredits rather than raised by the
     * shortfall: 40 credits plus 100 in units gives 250 credits. Credits are not saved here, and
     * the labels are refreshed either way.
     */
    public static void ensureMinimumCredits() {
        Stage stage = Main.getCurrentStage();
        // our fleet value +
        int unitsVal = 0;
        for (Unit u : Fleet.playerFleet.getUnits()) {
            if (u.getStructureModel().type != StructureModel.Type.NONE) {
                unitsVal += u.getValue();
            }
        }
        if (credits+unitsVal < startingCredits) {
            setCredits(startingCredits);
            PopUpMenu.simpleMenu("Low Credits", "You seem low on credits\nLet me help you out.\nHave some credits!").show(stage);
        }
        Main.getCurrentMenu().updateLabels();
    }

    public static void adjustResearchPoints(long n) {
        // The long argument is narrowed to int by the compound assignment.
        researchPoints += n;
    }
    public static int getCredits() {
        return credits;
    }
    public static int getResearchPoints() {
        return researchPoints;
    }

    public static int getMissionRewardCredits() {
        return missionRewardCredits;
    }
    public static void adjustDestroyEnemyCredits(int amountToAdd) {
        destroyEnemyCredits += amountToAdd;
    }
    public static void setMissionRewardCredits(int missionRewardCredits) {
        GameData.missionRewardCredits = missionRewardCredits;
    }

    /**
     * The base destruction reward is 4% of a structure's model value.
     */
    private static final float destructionValueMultiple = 0.04f;
    private static int playerLostValue;
    private static int enemyLostValue;
    /**
     * Only structures count. An enemy kill gives a base of 4% of model value, raised to a power
     * that shrinks as this mission's destruction credits grow. A model value of 5000 gives a base
     * of 200: with nothing earned yet that is 200^0.9 ≈ 117, and above 2000 earned it is 200^0.4 ≈
     * 8.
     */
    public static void processEntityDestruction(Entity entity) {
        if (!entity.isStructure()) {
            return;
        }
        Structure structure = (Structure)entity;
        if (entity.factionID == Faction.ID.ENEMY) {
            int basicValue = (int) (structure.getModelValue() * destructionValueMultiple);
            float decay = 0.9f;
            if (destroyEnemyCredits > 2000) {
                decay = 0.4f;
            } else if (destroyEnemyCredits > 1500) {
                decay = 0.5f;
            } else if (destroyEnemyCredits > 1000) {
                decay = 0.6f;
            } else if (destroyEnemyCredits > 600) {
                decay = 0.7f;
            } else if (destroyEnemyCredits > 300) {
                decay = 0.8f;
            }
            int decayed = (int) Math.pow(basicValue, decay);
            adjustDestroyEnemyCredits(decayed);
            Tools.log.debug("awarded destruction credits - base: " + basicValue + ", actual: " + decayed);
        }
        // Lost value uses the structure's total value. Every faction other than PLAYER counts
        // toward the enemy total.
        if (entity.factionID == Faction.ID.PLAYER) {
           playerLostValue += structure.getTotalValue();
        } else {
            enemyLostValue += structure.getTotalValue();
        }
    }

    /**
     * Builds keys of the form "upgrade-<module>-<upgrade>" with a new builder on each call.
     */
    private static String getUpgradeStorageID(Module.ModuleType mt, UpgradeType upType) {
        com.badlogic.gdx.utils.StringBuilder sBuild = new com.badlogic.gdx.utils.StringBuilder();
        sBuild.append("upgrade-"); sBuild.append(mt.toString()); sBuild.append("-");
        sBuild.append(upType.toString());
        return sBuild.toString();
    }
    /**
     * Strips the "upgrade-" prefix, splits on '-' and reads the first two pieces as module and
     * upgrade names. This only works when neither enum name contains '-'. The loop only logs the
     * pieces.
     */
    private static void setUpgradeLevelFromStorageString(String key, int value) {
        key = key.replace("upgrade-", "");
        String[] split = key.split("-");
        for (int i=0; i<split.length-1; i++) {
            String part = split[i];
            Tools.log.debug("piece: [" + i + "]: '" + part + "'");
        }
        String u = split[1];
        Module.ModuleType mt = Module.ModuleType.getByName(split[0]);
        UpgradeType upType = UpgradeType.getByName(u);
        Upgrades.playerUpgrades.getModule(mt).setLevel(upType, value);
        String message = String.format("loaded upgrade: %s -- %s : %d", mt, upType, value);
        Tools.log.debug(message);
    }

    /**
     * Collects the level of each valid upgrade for every module type into a map keyed by
     * getUpgradeStorageID. The map is written as JSON, overwriting the file.
     */
    public static void savePlayerUpgrades() {
        Json json = Tools.JSON();
        HashMap<String, Integer> upgradeLevels = new HashMap<String, Integer>();
        for (Module.ModuleType mt : Module.ModuleType.values()) {
            BaseModule bm = ModuleData.getModuleData(mt);
            for (UpgradeType upType : bm.upgradeData.validUpgrades) {
                String key = getUpgradeStorageID(mt, upType);
                int level = Upgrades.playerUpgrades.getModule(mt).getLevel(upType);
                upgradeLevels.put(key, level);
            }
        }
        String jsonString = json.toJson(upgradeLevels);
        Tools.log.debug("save player upgrades");
        getPlayerUpgradesFileHandle().writeString(jsonString, false);
    }

    private static FileHandle getPlayerUpgradesFileHandle() {
        return Gdx.files.local("player-upgrades.json");
    }

    private static String readPlayerUpgradesFromFile() {
        return getPlayerUpgradesFileHandle().readString();
    }

    /**
     * A missing file leaves the current levels untouched. A key absent from the map returns null,
     * and unboxing it throws; that exception, or a stored value that isn't an Integer, is caught
     * and the level becomes 0.
     */
    public static void loadPlayerUpgrades() {
        if (!getPlayerUpgradesFileHandle().exists()) {
            Tools.log.debug("player upgrades file does not exist, skip loading upgrades");
            return;
        }
        Json json = Tools.JSON();
        HashMap<String, Integer> upgradeLevels = json.fromJson(HashMap.class, readPlayerUpgradesFromFile());
        for (Module.ModuleType mt : Module.ModuleType.values()) {
            BaseModule bm = ModuleData.getModuleData(mt);
            for (UpgradeType upType : bm.upgradeData.validUpgrades) {
                String key = getUpgradeStorageID(mt, upType);
                int level;
                try {
                    level = upgradeLevels.get(key);
                } catch (Exception e) {
                    Tools.log.debug("error deserializing player upgrade: " + key);
                    Tools.log.debug(e.toString());
                    level = 0;
                }
                Upgrades.playerUpgrades.getModule(mt).setLevel(upType, level);
                String message = "loaded player upgrade: " + mt + " - " + upType + " : " + level;
                Tools.log.debug(message);
            }
        }

    }

    public static FileHandle getUpgradesSaveFile() {
        // Only returns the handle; nothing in this class reads or writes the file.
        return Gdx.files.local("upgrades.sav");
    }

    /**
     * total value of the structures of the given faction, as reported by their total value
     */
    public static int getUnitsValue(Faction.ID factionID) {
        // Each entry is cast to Structure, and any faction other than PLAYER reads the enemy list.
        int sum = 0;
        Array<Entity> units;
        if (factionID == Faction.ID.PLAYER) {
            units = Structure.playerStructures;
        } else {
            units = Structure.enemyStructures;
        }
        for (Entity e : units) {
            Structure s = (Structure)e;
            sum += s.getTotalValue();
        }
        return sum;
    }

    public static int getLostValue(Faction.ID factionID) {
        // Both totals are built up by processEntityDestruction since the last processEndOfMission.
        if (factionID == Faction.ID.PLAYER) {
            return playerLostValue;
        } else {
            return enemyLostValue;
        }
    }

    public static boolean isMissionComplete(Sector sector) {
        // Completion is keyed by the sector's canonical string.
        return missionCompletionPrefs.getBoolean(sector.toCanonicalString(), false);
    }

    public static void completeMission(Sector s) {
        // Blocked sectors are never recorded as complete.
        if (s.isBlocked()) return;
        missionCompletionPrefs.putBoolean(s.toCanonicalString(), true);
        missionCompletionPrefs.flush();
    }

    public static void resetMissionCompletion(Sector s) {
        missionCompletionPrefs.putBoolean(s.toCanonicalString(), false);
        missionCompletionPrefs.flush();
    }

    public static void resetAllMissionCompletion() {
        // Clearing the whole store also removes the "sector-x-y" attempt counts kept in it.
        missionCompletionPrefs.clear();
        missionCompletionPrefs.flush();
        // The grid is reloaded so that in-memory sectors drop their completion state.
        Main.instance.loadMissionGrid();
    }

    public static void setAllMissionsComplete() {
        MissionGrid grid = Main.instance.missionGrid;
        for (Sector sector : grid) {
            completeMission(sector);
        }
        // A new grid is built after all the flags are written, replacing the one that was
        // iterated.
        Main.instance.missionGrid = new MissionGrid();
        Main.instance.missionGrid.endIterator();
    }

    public static void resetCredits() {
        credits = startingCredits;
        saveCredits();
    }

    public static void resetResearchPoints() {
        researchPoints = 0;
        saveResearchPoints();
    }

    /**
     * Unlike setAllMissionsComplete, this keeps the current grid object.
     */
    public static void debugCompleteAllMissions() {
        // for testing
        for (Sector sector : Main.instance.missionGrid) {
            completeMission(sector);
        }
        Main.instance.missionGrid.endIterator();
    }

    public static boolean isAdsEnabled() {
        // Opens the store on demand so this can run before initialize, and re-reads the stored
        // flag on each call.
        if (userDataPrefs == null) {
            userDataPrefs = Tools.getPreferences("user-data");
        }
        adsEnabled = userDataPrefs.getBoolean("ads-enabled", true);
        return adsEnabled;
    }

    // the permanent kind
    public static void disableAdsPermanently(boolean silent) {
        if (!isAdsEnabled()) {
            adsEnabled = false;
            return;
        }
        adsEnabled = false;
        userDataPrefs.putBoolean("ads-enabled", false);
        userDataPrefs.flush();
        if (!silent) {
            PopUpMenu.simpleMenu("Ads Disabled", "Thank you for your support!\n" +
                    "All ads are permanently disabled.\n" +
                    "If you see any advertisments please\ncontact us so we may fix the problem.")
                    .show(Main.getCurrentStage());
        }
        AdManager.hideAd();
    }

    public static void disableAdsPermanently() {
        disableAdsPermanently(false);
    }

    public static void resetAds() {
        // Changes only the stored flag; the cached adsEnabled updates at the next isAdsEnabled
        // call.
        userDataPrefs.putBoolean("ads-enabled", true);
        userDataPrefs.flush();
    }

    /**
     * The counter is persisted at once, and an interstitial load is requested at each mission
     * start.
     */
    public static void reportStartMission() {
        missionsStarted++;
        userDataPrefs.putInteger(missionsStartedKey, missionsStarted);
        userDataPrefs.flush();
        AdManager.loadInterstitial();
    }

    public static int getWinStreak() {
        // Recomputing here keeps winStreakCredits current whenever the streak is read.
        calculateWinStreakBonus();
        return winStreak;
    }

    /**
     * A negative streak gives no bonus. Otherwise a streak of 10 gives 0.30, so a reward of 200
     * plus 100 destruction credits yields 90 bonus credits.
     */
    public static void calculateWinStreakBonus() {
        if (winStreak < 0) {
            winStreakCredits = 0;
            return;
        }
        float percentBonus = winStreak / 100f * percentBonusPerWinStreak;
        winStreakCredits = (int) ((missionRewardCredits + destroyEnemyCredits) * percentBonus);
    }

    public static int getDestroyEnemyCredits() {
        return destroyEnemyCredits;
    }

    public static int getWinStreakCredits() {
        calculateWinStreakBonus();
        return winStreakCredits;
    }

    public static int getTotalCreditsEarned() {
        // getWinStreakCredits recomputes the bonus from the current tallies before it is summed.
        return missionRewardCredits + destroyEnemyCredits + getWinStreakCredits();
    }

    public static void reportWin() {
        // The increment is followed by a clamp, so the streak stops at 100.
        winStreak++;
        constrainWinStreak();
    }

    public static void reportLoss() {
        winStreak = 0;
    }

    public static void constrainWinStreak() {
        // MathUtils.clamp keeps the streak within 0..100, the range the bonus calculation expects.
        winStreak = MathUtils.clamp(winStreak, 0, 100);
    }

    public static int getWinStreakPercentBonus() {
        return percentBonusPerWinStreak;
    }

    /**
     * Prefix for module unlock keys in the buyables store.
     */
    private static String modulePrefix() {
        return "module-";
    }

    /**
     * Prefix for structure unlock keys, which are combined with the model's toString.
     */
    private static String structPrefix() {
        return "struct-";
    }
}
