/*
 * Walks the research, perk, store and options screens by clicking through them, then checks the
 * results in GameData, in the user-data preferences and, for perks and options, through inNewJvm.
 * Each test starts and ends on the main menu, except optionsAreKeptAndAct, which @Order places
 * last because it leaves a battle running. first() and plusButton() locate actors by type or by
 * "+" text. The two Callable classes are the code passed to inNewJvm, and each returns the state
 * it reads there as a string. Tests share GameData, so each sets credits or research points itself
 * before acting.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.missions.CampaignTest;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.Tools;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** ResearchMenu, PerkMenu and OptionsMenu; each test starts on the main menu. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResearchPerksOptionsTest {

    @BeforeAll
    static void startGame() throws Exception {
        start();
        click(Text.ok.value); // the first start's help popup
    }

    /**
     * Returns the first actor of the given type in actors() order; if there is none it throws
     * AssertionError naming the type.
     */
    private static <T extends Actor> T first(Class<T> type) throws Exception {
        for (Actor actor : actors()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    void researchBuysPointsUnlocksAndUpgradesModules() throws Exception {
        // From 2500 credits one point at 1000 is bought, leaving 2500 - 1000 = 1500; the OK after
        // Buy is the step that completes the purchase checked below.
        onGl(() -> GameData.setCredits(2500));
        click(Text.research.value);
        // research points cost 1000 credits each
        click(Text.buy.value);
        click(Text.ok.value);
        assertEquals(1500, GameData.getCredits());
        assertEquals(1, GameData.getResearchPoints());
        assertEquals(1, Tools.getPreferences("user-data").getInteger("research-points", 0)); // saved
        // 900 is below the 1000 price, so the popup after OK is the cannot_purchase refusal and
        // the point count stays at 1.
        onGl(() -> GameData.setCredits(900));
        click(Text.buy.value);
        click(Text.ok.value);
        assertEquals(Text.cannot_purchase.value, popupTitle());
        click(Text.ok.value);
        assertEquals(1, GameData.getResearchPoints());
        // the refusal, shown from the first pop-up's button, leaves the game unpaused when both close
        assertFalse(Main.isPaused());

        // a locked module is unlocked for research points, and then sold in the shop
        ModuleType medium = ModuleType.MEDIUM_CANNON;
        int unlockCost = ModuleData.getModuleData(medium).getUnlockCost();
        // The module list is the first List on screen. Spending the one point makes the unlock
        // fail with cannot_afford; adding unlockCost + 200 then leaves exactly 200 points once the
        // unlock is paid.
        List<ModuleType> modules = first(List.class);
        onGl(() -> {
            GameData.adjustResearchPoints(-1);
            modules.setSelected(medium);
        });
        click(Text.unlock.value);
        assertEquals(Text.cannot_afford.value, popupTitle());
        click(Text.ok.value);
        onGl(() -> GameData.adjustResearchPoints(unlockCost + 200));
        click(Text.unlock.value);
        click(Text.ok.value);
        assertTrue(Shop.isItemBuyable(medium));
        assertEquals(200, GameData.getResearchPoints());
        assertEquals(200, Tools.getPreferences("user-data").getInteger("research-points", 0)); // saved

        // upgrades go a level at a time, dearer each time, up to level 5
        Upgrades.ModuleUpgrades upgrades = Upgrades.playerUpgrades.getModule(medium);
        // The first valid upgrade type is the one the first row's + is expected to raise. Starting
        // from 200 points, the five rising costs must together come to at most 200 for every press
        // to go through.
        Upgrades.UpgradeType type = ModuleData.getModuleData(medium).upgradeData.validUpgrades.first();
        int lastCost = 0;
        for (int level = 1; level <= 5; level++) {
            // The cost is read before each press, so points - cost checks the exact charge for
            // that level.
            int cost = upgrades.getUpgradeCost(type);
            assertTrue(cost > lastCost);
            lastCost = cost;
            int points = GameData.getResearchPoints();
            click(plusButton());
            click(Text.ok.value);
            assertEquals(level, upgrades.getLevel(type));
            assertEquals(points - cost, GameData.getResearchPoints());
        }
        // A sixth press, past level 5, must be refused with cannot_upgrade and the at_max_level
        // text.
        click(plusButton());
        assertEquals(Text.cannot_upgrade.value, popupTitle());
        assertNotNull(find(Text.at_max_level.value));
        click(Text.ok.value);
        click(Text.back.value);
        assertSame(Main.instance.mainMenu, screen());
    }

    /** The "+" of the first upgrade row. */
    private static Actor plusButton() throws Exception {
        for (Actor actor : actors()) {
            if ("+".equals(textOf(actor))) {
                return actor;
            }
        }
        throw new AssertionError("no +");
    }

    @Test
    void perksAreBoughtAndKept() throws Exception {
        // One credit short of the first perk's cost must give "Cannot Buy" and leave the perk off;
        // the exact cost then buys it and leaves 0 credits, and the row shows the owned text.
        PerkManager.Perk perk = PerkManager.playerPerks.perks.first();
        onGl(() -> GameData.setCredits(perk.getCost() - 1));
        click(Text.perks.value);
        // The control that is pressed is found with after, relative to the perk's name label.
        click(after(perk.getName(), 2));
        click(Text.ok.value);
        assertEquals("Cannot Buy", popupTitle());
        click(Text.ok.value);
        assertFalse(perk.isEnabled());

        onGl(() -> GameData.setCredits(perk.getCost()));
        click(after(perk.getName(), 2));
        click(Text.ok.value);
        assertEquals("Purchased", popupTitle());
        click(Text.ok.value);
        assertTrue(perk.isEnabled());
        assertEquals(0, GameData.getCredits());
        assertNotNull(find(Text.owned.value));
        click(Text.back.value);
        // FirstPerk must return "true" through inNewJvm, so the purchase has to be stored and not
        // only kept in this game's memory.
        assertEquals("true", inNewJvm(FirstPerk.class));
    }

    public static class FirstPerk implements Callable<String> {
        @Override
        public String call() {
            // Adding the boolean to "" makes "true" or "false" for the caller to compare.
            return "" + PerkManager.playerPerks.perks.first().isEnabled();
        }
    }

    @Test
    void aLostMissionOffersTheStoreWhichCannotSellOnTheDesktop() throws Exception {
        // Killing every player structure loses the skirmish. add_credits on the failure popup
        // opens the store, where buying is refused with no_purchase_method and the balance stays
        // as it was.
        click(Text.skirmish.value);
        CampaignTest.killAll(Faction.ID.PLAYER);
        waitForPopup(Text.mission_failed.value, 60);
        int credits = GameData.getCredits();
        click(Text.add_credits.value);
        waitFor(() -> screen() == Main.instance.iapMenu, 30);
        // A few frames run after the screen switch before Buy is pressed.
        frames(3);
        click(Text.buy.value);
        assertEquals(Text.cannot_purchase.value, popupTitle());
        assertNotNull(find(Text.no_purchase_method.value));
        click(Text.ok.value);
        assertEquals(credits, GameData.getCredits());
        click(Text.back.value);
        assertSame(Main.instance.mainMenu, screen());
    }

    @Test
    @Order(Integer.MAX_VALUE) // it ends in a battle
    void optionsAreKeptAndAct() throws Exception {
        // Turns on hide-zoom-buttons and sets the first Slider to 30, which AudioManager reports
        // as 0.3, a scale of one hundredth.
        click(Text.options.value);
        click(after(Text.hide_zoom_btns.value, 1));
        assertTrue(OptionsMenu.getZoomButtonsHidden());
        Slider volume = first(Slider.class);
        onGl(() -> volume.setValue(30));
        assertEquals(0.3f, AudioManager.getVolume(), 0.001f);
        // The first CheckBox is expected to be fullscreen: once the resolution is saved, res.ini
        // must end with ",fullscreen", and the failure message shows the file's content.
        click(first(CheckBox.class));
        click("Save Resolution");
        click("OK");
        String resIni = Files.readString(new File("res.ini").toPath());
        assertTrue(resIni.endsWith(",fullscreen"), resIni);
        click("Return");
        // SavedOptions must return "true 0.3", so the zoom option and the volume are both stored.
        assertEquals("true 0.3", inNewJvm(SavedOptions.class));

        // The skirmish's HUD must hide its zoom-in button as the saved option asks; the battle is
        // left running, which is why this test runs last.
        click(Text.skirmish.value);
        assertSame(Main.instance.hud, screen());
        assertFalse(HUD.zoomInBtn.isVisible());
    }

    public static class SavedOptions implements Callable<String> {
        @Override
        public String call() {
            // Joins the two values with one space so that the text matches the expected "true
            // 0.3".
            return OptionsMenu.getZoomButtonsHidden() + " " + AudioManager.getVolume();
        }
    }
}
