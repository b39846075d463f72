/*
 * Plays the campaign from the mission-select screen through live battles, checking the sector
 * grid, locked sectors, rewards, sector status, attempt counts, wave triggers, end conditions, the
 * adaptive difficulty score and the reinforcement perks. startSector, fight and leaveBattle make
 * up one battle: pick a sector and close its briefing, turn on fast forward and wait for a popup,
 * then press End and wait for mission select. The four tests run in @Order and build on each
 * other: the score of 1 after the first win depends on the -1 left by test 1's loss, and tests 3
 * and 4 replay sectors opened in test 2. sectorButton and killAll are also used by other test
 * classes.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.UnitMenuTest;
import org.alvania.superior.perks.PerkManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** The campaign from the mission-select screen: grid, rewards, special sectors, extra waves, battle rules. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CampaignTest {

    @BeforeAll
    static void startGame() throws Exception {
        start();
        click(Lang.Text.ok.value); // the first start greets with the help popup
        click(Lang.Text.mission.value);
        assertSame(Main.instance.missionSelectMenu, screen());
    }

    /** The sector's button; the grid lays them out row by row, 20 a row. */
    public static ImageButton sectorButton(int col, int row) throws Exception {
        // Collects every ImageButton in actors() order and takes index row * MissionGrid.WIDTH +
        // col; with a width of 20, column 2 of row 1 is index 22. Any other ImageButton shown
        // ahead of the grid would shift every index.
        Array<ImageButton> buttons = new Array<>();
        for (Actor actor : actors()) {
            if (actor instanceof ImageButton) {
                buttons.add((ImageButton) actor);
            }
        }
        return buttons.get(row * MissionGrid.WIDTH + col);
    }

    /**
     * The sector model behind a grid cell, used for status and access checks where the button
     * alone cannot tell.
     */
    public static Sector sector(int col, int row) {
        return Main.instance.missionGrid.getSector(col, row);
    }

    /** The attempt count a sector button shows, or null. */
    public static String attempts(int col, int row) throws Exception {
        // Returns the text of the button's first Label child, read inside onGl; a button with no
        // Label child gives null, which is how a held sector is recognised below.
        ImageButton button = sectorButton(col, row);
        return onGl(() -> {
            for (Actor actor : button.getChildren()) {
                if (actor instanceof Label) {
                    return textOf(actor);
                }
            }
            return null;
        });
    }

    /** Picks a sector and closes its briefing: the battle runs. */
    public static void startSector(int col, int row) throws Exception {
        click(sectorButton(col, row));
        assertSame(Main.instance.hud, screen());
        assertEquals("MISSION BRIEFING", popupTitle());
        click(Lang.Text.ok.value);
    }

    /** Lets the battle run at the game's fast forward until a popup shows; returns its title. */
    public static String fight() throws Exception {
        // Fast forward stays on after this returns, so later code that needs normal speed turns it
        // off itself. waitFor has a limit of 180, and the popup is left open for the caller to act
        // on.
        onGl(() -> Main.fastForward = true);
        waitFor(CampaignTest::popupShows, 180);
        return popupTitle();
    }

    /**
     * Turns popup()'s checked exception into a RuntimeException so that the method can be passed
     * as CampaignTest::popupShows without declaring any exception.
     */
    public static boolean popupShows() {
        try {
            return popup() != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the mission-end popup's End and waits for the mission-select screen. */
    public static void leaveBattle() throws Exception {
        click(Lang.Text.end.value);
        waitFor(() -> screen() == Main.instance.missionSelectMenu, 20);
        // A few frames are let through after the screen switch before sector buttons are looked up
        // again.
        frames(3);
    }

    @Test
    @Order(1)
    void missionSelectShowsTheGridRefusesLockedSectorsAndEmptyFleetsAndALossOffersMoreCredits() throws Exception {
        int visible = 0;
        // Walks all WIDTH × HEIGHT cells, with i % WIDTH as the column and i / WIDTH as the row.
        for (int i = 0; i < MissionGrid.WIDTH * MissionGrid.HEIGHT; i++) {
            if (sectorButton(i % MissionGrid.WIDTH, i / MissionGrid.WIDTH).isVisible()) {
                visible++;
            }
        }
        assertEquals(5, visible, "the campaign's five sectors; every other cell is blocked");
        assertFalse(sectorButton(2, 1).isVisible());

        // Sector (2, 0) cannot be reached yet, so it shows mission_not_available with
        // must_complete_previous and mission select stays on screen.
        click(sectorButton(2, 0));
        assertEquals(Lang.Text.mission_not_available.value, popupTitle());
        assertNotNull(find(Lang.Text.must_complete_previous.value));
        click(Lang.Text.ok.value);
        assertSame(Main.instance.missionSelectMenu, screen());

        // A new Unit built from each fleet entry is kept before that entry is reset, so the fleet
        // can be put back at the end; 1000 credits pays for the hull bought below.
        Array<Unit> saved = onGl(() -> {
            Array<Unit> units = new Array<>();
            Array<Unit> fleet = Fleet.playerFleet.getUnits();
            for (int i = 0; i < fleet.size; i++) {
                units.add(new Unit(fleet.get(i)));
                Fleet.playerFleet.resetUnit(fleet.get(i));
            }
            GameData.setCredits(1000);
            return units;
        });
        // With every slot empty, sector (0, 0) is refused with no_units and no battle starts.
        click(sectorButton(0, 0));
        assertEquals(Lang.Text.no_units.value, popupTitle());
        assertSame(Main.instance.missionSelectMenu, screen());
        click(Lang.Text.ok.value);

        // one newly bought hull has no weapons, so the battle can only be lost
        click(Lang.Text.units.value);
        // In the chooser the first hull tile is bought into the selected slot, then Back goes back
        // to mission select.
        click(Lang.Text.buy.value);
        click(UnitMenuTest.tiles().get(0));
        click(Lang.Text.buy.value);
        click(Lang.Text.back.value);
        startSector(0, 0);
        assertSame(sector(0, 0), Mission.getCurrentMission().sector);
        // The loss offers add_credits, resets the win streak to 0, leaves (0, 0) ENEMY and makes
        // its button show an attempt count of "1".
        assertEquals(Lang.Text.mission_failed.value, fight());
        assertNotNull(find(Lang.Text.add_credits.value));
        assertEquals(0, GameData.getWinStreak());
        assertEquals(-1, AdaptiveDifficulty.getInstance().getScore(), "a loss lowers the adaptive score");
        leaveBattle();
        assertEquals(Sector.SectorStatus.ENEMY, sector(0, 0).getSectorStatus());
        assertEquals("1", attempts(0, 0));
        onGl(() -> {
            // Writes each kept unit back into the slot with the same index using
            // Fleet.copyFleetEntry and saves, so later tests fight with the original fleet.
            for (int i = 0; i < saved.size; i++) {
                Fleet.copyFleetEntry(saved.get(i), Fleet.playerFleet.getUnits().get(i));
            }
            GameData.saveData();
        });
    }

    @Test
    @Order(2)
    void winsPayAndOpenNeighboursSpecialSectorsUnlockAHullAndEarlyEndsPayForKills() throws Exception {
        // the auto-repair perk (buying a perk is ResearchPerksOptionsTest's) heals each unit faster
        // than these sectors' few light enemies hurt it, so the wins below are certain
        onGl(() -> PerkManager.playerPerks.autoRepair.setEnabled(true));
        // Credits and points are read before the battle. The win pays a 100 reward plus some kill
        // credits and one research point, and the total earned is checked against the balance
        // after leaving.
        int credits = GameData.getCredits();
        int research = GameData.getResearchPoints();
        startSector(0, 0);
        assertEquals(Lang.Text.mission_complete.value, fight());
        assertEquals(100, GameData.getMissionRewardCredits());
        assertTrue(GameData.getDestroyEnemyCredits() > 0);
        int earned = GameData.getTotalCreditsEarned();
        assertEquals(research + 1, GameData.getResearchPoints());
        assertEquals(1, AdaptiveDifficulty.getInstance().getScore(), "a win raises it, from below zero by two");
        leaveBattle();
        assertEquals(credits + earned, GameData.getCredits());
        // After the win (0, 0) is held, shows no count, and opens its neighbours (1, 0) and (0, 1)
        // but not (2, 0), which is two cells away.
        assertEquals(Sector.SectorStatus.PLAYER, sector(0, 0).getSectorStatus());
        assertTrue(GameData.isMissionComplete(sector(0, 0)));
        assertNull(attempts(0, 0), "held sectors show no attempt count");
        assertTrue(sector(1, 0).isAccessible());
        assertTrue(sector(0, 1).isAccessible());
        assertFalse(sector(2, 0).isAccessible());

        StructureModel gunship = StructureModel.Type.GUNSHIP.getModel();
        assertFalse(Shop.isItemBuyable(gunship));
        // During the battle in (0, 1) a message popup announces the gunship, which must be closed
        // before fight() is called again for the mission end; after that the gunship can be
        // bought.
        startSector(0, 1);
        String title = fight();
        assertEquals(Lang.Text.message.value, title);
        assertNotNull(find("Unlocked New Unit\n" + StructureModel.getModelInfoString(gunship)));
        click(Lang.Text.ok.value);
        assertEquals(Lang.Text.mission_complete.value, fight());
        assertEquals(110, GameData.getMissionRewardCredits(), "one sector further out pays 10 more");
        leaveBattle();
        assertTrue(Shop.isItemBuyable(gunship));
        assertEquals(Sector.SectorStatus.PLAYER, sector(0, 1).getSectorStatus());

        // ending early pays for what was destroyed
        credits = GameData.getCredits();
        // Fast forward runs until some kill credits exist, then End stops the battle early: the
        // mission_in_progress popup appears, the credits earned so far are paid on leaving, and
        // (1, 0) shows an attempt count of "1".
        startSector(1, 0);
        onGl(() -> Main.fastForward = true);
        waitFor(() -> GameData.getDestroyEnemyCredits() > 0, 60);
        click(Lang.Text.end.value);
        assertEquals(Lang.Text.mission_in_progress.value, popupTitle());
        earned = GameData.getTotalCreditsEarned();
        assertTrue(earned > 0);
        leaveBattle();
        assertEquals(credits + earned, GameData.getCredits());
        assertEquals("1", attempts(1, 0));
    }

    @Test
    @Order(3)
    void battleRulesWaveTriggersWinAndLossConditionsAndRewards() throws Exception {
        onGl(() -> {
            AdaptiveDifficulty.getInstance().score.setScore(0); // no adaptive waves
            // Fast forward, left on by earlier fight() calls, is turned off before the wave
            // triggers are watched one by one.
            Main.fastForward = false;
        });
        // replaying a held sector: waves come in order as the field clears, and it pays a flat 100
        int research = GameData.getResearchPoints();
        startSector(0, 0);
        Mission mission = Mission.getCurrentMission();
        // Sector (0, 0) has three waves; only the first is triggered at the start. Each killAll
        // clears the field and lets the next wave trigger within a limit of 10, and the third
        // clear ends the battle.
        assertEquals(3, mission.waves.size);
        assertTrue(mission.waves.get(0).triggered, "MISSION_START");
        assertFalse(mission.waves.get(1).triggered, "TIME_DELAY 10 s");
        assertFalse(mission.waves.get(2).triggered, "ALL_ENEMY_DESTROYED");
        killAll(Faction.ID.ENEMY);
        waitFor(() -> mission.waves.get(1).triggered, 10);
        assertFalse(mission.waves.get(2).triggered, "only one wave comes as the field clears");
        killAll(Faction.ID.ENEMY);
        waitFor(() -> mission.waves.get(2).triggered, 10);
        assertFalse(mission.isFinished());
        killAll(Faction.ID.ENEMY);
        assertEquals(Lang.Text.mission_complete.value, fight());
        assertEquals("All enemies destroyed", onGl(() -> mission.endTexts.values().next()));
        assertEquals(100, GameData.getMissionRewardCredits());
        // Replaying a held sector gives no research point.
        assertEquals(research, GameData.getResearchPoints());
        leaveBattle();

        // a timed wave waits for its delay; destroying the designated target wins with enemies left
        long startTick = Main.tick;
        startSector(1, 0);
        Mission depot = Mission.getCurrentMission();
        Wave timed = depot.waves.get(2);
        assertEquals(WaveTrigger.TriggerType.TIME_DELAY, timed.getTrigger().getTriggerType());
        onGl(() -> Main.fastForward = true);
        waitFor(() -> timed.triggered, 60);
        assertTrue(Main.tick - startTick >= 200, "20 s are 200 ticks");
        // Killing the first designated target wins while enemy structures remain, with a reward of
        // 110.
        onGl(() -> depot.destroyTargets.first().kill());
        assertEquals(Lang.Text.mission_complete.value, fight());
        assertTrue(Entity.enemyStructures.size > 0);
        assertEquals("Designated targets destroyed", onGl(() -> depot.endTexts.values().next()));
        assertEquals(110, GameData.getMissionRewardCredits());
        leaveBattle();

        // losing the protected unit fails at once
        startSector(1, 1);
        // Sector (1, 1) has one protect target; killing it ends the battle as failed, and the
        // sector stays ENEMY.
        Mission escort = Mission.getCurrentMission();
        assertEquals(1, escort.protectTargets.size);
        onGl(() -> escort.protectTargets.first().kill());
        assertEquals(Lang.Text.mission_failed.value, fight());
        assertEquals("Failed to protect friendly unit", onGl(() -> escort.endTexts.values().next()));
        assertEquals(Sector.SectorStatus.ENEMY, sector(1, 1).getSectorStatus());
        leaveBattle();
    }

    public static void killAll(Faction.ID faction) throws Exception {
        // Inside onGl, calls kill on each structure in Entity.getFriendlyStructures for the
        // faction, indexing by position; ResearchPerksOptionsTest uses it to lose a skirmish.
        onGl(() -> {
            Array<Entity> structures = Entity.getFriendlyStructures(faction);
            for (int i = 0; i < structures.size; i++) {
                structures.get(i).kill();
            }
        });
    }

    @Test
    @Order(4)
    void adaptiveDifficultyAndReinforcementPerksAddWaves() throws Exception {
        // a streak of wins raises the adaptive score: one more enemy wave, counted once
        onGl(() -> {
            // A score of 6 appends one TIME_DELAY enemy wave, so (0, 0) goes from three enemy
            // waves to four; that wave object is in the list once, and after ten frames the HUD
            // shows the count out of 4.
            AdaptiveDifficulty.getInstance().score.setScore(6);
            Main.fastForward = false;
        });
        startSector(0, 0);
        Mission mission = Mission.getCurrentMission();
        assertEquals(4, mission.getEnemyWavesCount());
        Wave adaptive = mission.waves.peek();
        assertEquals(WaveTrigger.TriggerType.TIME_DELAY, adaptive.getTrigger().getTriggerType());
        assertEquals(1, countSame(mission.waves, adaptive));
        frames(10);
        assertNotNull(find("0 / 4 Waves Destroyed"));
        click(Lang.Text.end.value);
        leaveBattle();

        // a losing streak lowers it: an allied wave comes to help
        onGl(() -> AdaptiveDifficulty.getInstance().score.setScore(-6));
        startSector(0, 0);
        mission = Mission.getCurrentMission();
        assertEquals(3, mission.getEnemyWavesCount());
        assertEquals(Faction.ID.PLAYER, mission.waves.peek().factionID);
        click(Lang.Text.end.value);
        leaveBattle();
        onGl(() -> AdaptiveDifficulty.getInstance().score.setScore(0));

        // the light reinforcements perk brings an allied fleet at the start
        onGl(() -> PerkManager.playerPerks.lightReinforcements.setEnabled(true));
        // The last wave is the perk's PLAYER wave, triggered at MISSION_START. The allies are the
        // player structures flagged alliedUnit, and their count must equal the wave's unit count,
        // which can be 0.
        startSector(0, 0);
        mission = Mission.getCurrentMission();
        Wave reinforcements = mission.waves.peek();
        assertEquals(Faction.ID.PLAYER, reinforcements.factionID);
        assertEquals(WaveTrigger.TriggerType.MISSION_START, reinforcements.getTrigger().getTriggerType());
        assertTrue(reinforcements.triggered);
        // its random groups are trimmed to the perk's 6000, at times to none
        assertTrue(reinforcements.getValue() <= 6000);
        int allies = onGl(() -> {
            int n = 0;
            for (int i = 0; i < Entity.playerStructures.size; i++) {
                if (((Structure) Entity.playerStructures.get(i)).alliedUnit) n++;
            }
            return n;
        });
        assertEquals(reinforcements.getUnits().size, allies);
        click(Lang.Text.end.value);
        leaveBattle();
    }

    /**
     * Compares by reference, not by equals, so the same wave added twice counts as 2.
     */
    static int countSame(Array<Wave> waves, Wave wave) {
        int n = 0;
        for (int i = 0; i < waves.size; i++) {
            if (waves.get(i) == wave) n++;
        }
        return n;
    }
}
