/*
 * Drives the main menu through GameDriver calls: the help, controls and feedback popups, the tip
 * label that changes on a tap, the low-credit top-up on the way into research, two debug keys, and
 * the exit prompt. All tests share the one game started in startGame, so each test must leave the
 * main menu on screen with no popup open for the next one. Unannotated tests keep JUnit's default
 * order value, and quitAsksThenExits at Integer.MAX_VALUE runs after them because it stops the
 * game.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.data.GameData;
import org.alvania.superior.lang.Lang;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainMenuTest {

    @BeforeAll
    static void startGame() throws Exception {
        // Launches the game once for the whole class; the steps after it close the greeting popup,
        // and assertNull(popup()) confirms nothing covers the menu before the first test clicks.
        start();
        // the very first start greets with the help popup
        assertEquals(Lang.Text.help.value, popupTitle());
        click(Lang.Text.ok.value);
        assertNull(popup());
    }

    @Test
    void helpControlsAndTips() throws Exception {
        click(Lang.Text.help.value);
        assertEquals(Lang.Text.help.value, popupTitle());
        assertNotNull(find(Lang.Text.main_help.value));
        click(Lang.Text.ok.value);
        click("Controls");
        assertEquals("Controls", popupTitle());
        click(Lang.Text.ok.value);

        // One tap may not show a different text, so the loop allows up to 20 taps and stops at the
        // first one whose text differs from the starting tip.
        String first = tipText();
        boolean changed = false;
        for (int i = 0; i < 20 && !changed; i++) {
            click(tipLabel());
            changed = !tipText().equals(first);
        }
        assertTrue(changed, "tapping the tip shows another tip");
    }

    /**
     * Returns the first Label, in actors() order, whose text begins with "Tip: "; when there is
     * none it throws AssertionError, which fails the calling test.
     */
    private static Label tipLabel() throws Exception {
        for (com.badlogic.gdx.scenes.scene2d.Actor actor : actors()) {
            if (actor instanceof Label && textOf(actor).startsWith("Tip: ")) {
                return (Label) actor;
            }
        }
        throw new AssertionError("no tip");
    }

    /**
     * Looks the label up again on each call instead of keeping a reference from an earlier call.
     */
    private static String tipText() throws Exception {
        return textOf(tipLabel());
    }

    @Test
    void feedbackShowsTheAddress() throws Exception {
        // Checks only the popup's title and that its body text is shown; OK then closes it so the
        // next test starts on the bare menu.
        click(Lang.Text.feedback.value);
        assertEquals(Lang.Text.feedback.value, popupTitle());
        assertNotNull(find("Please leave us feedback at feedback @ game-studio.example"));
        click(Lang.Text.ok.value);
    }

    @Test
    void lowCreditsAreToppedUp() throws Exception {
        // Emptying every slot and setting the balance to 100 sets up the low-credit case: opening
        // research must show the Low Credits popup and raise credits to GameData.startingCredits,
        // which is checked before OK is pressed.
        onGl(() -> {
            for (int i = 0; i < Fleet.playerFleet.getUnits().size; i++) {
                Fleet.playerFleet.resetUnit(Fleet.playerFleet.getUnits().get(i));
            }
            GameData.setCredits(100);
        });
        click(Lang.Text.research.value);
        assertSame(Main.instance.researchMenu, screen());
        assertEquals("Low Credits", popupTitle());
        assertEquals(GameData.startingCredits, GameData.getCredits());
        click(Lang.Text.ok.value);
        // Back returns to the screen before it
        click(Lang.Text.back.value);
        assertSame(Main.instance.mainMenu, screen());
    }

    @Test
    void screenshotAndTableDebugKeys() throws Exception {
        // Counts screenshot-*.png files in the working directory before and after S; the count
        // must rise by exactly one, so files left by an earlier run do not matter.
        File folder = new File(".");
        int before = folder.list((dir, name) -> name.startsWith("screenshot-") && name.endsWith(".png")).length;
        key(Input.Keys.S);
        assertEquals(before + 1, folder.list((dir, name) -> name.startsWith("screenshot-") && name.endsWith(".png")).length);

        // U switches debug lines on the main menu's first table; the second press must switch them
        // off again, leaving the table as it was found.
        key(Input.Keys.U);
        assertTrue(onGl(() -> Main.instance.mainMenu.tables.first().getDebug()));
        key(Input.Keys.U);
        assertFalse(onGl(() -> Main.instance.mainMenu.tables.first().getDebug()));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void quitAsksThenExits() throws Exception {
        // BACK opens the Exit Game prompt; Cancel must close it with the game still running, and
        // the Quit button must open the same prompt again.
        key(Input.Keys.BACK);
        assertEquals("Exit Game", popupTitle());
        click("Cancel");
        assertTrue(isRunning());
        click("Quit");
        assertEquals("Exit Game", popupTitle());
        // OK is pressed with tap on the found actor; the game should then stop, which waitFor
        // polls with a limit of 30.
        tap(find("OK"));
        waitFor(() -> !isRunning(), 30);
    }
}
