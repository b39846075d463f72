/*
 * Starts the real game through GameDriver and checks what a start reads and writes: the window
 * size from res.ini, the generated fonts cached on disk, and the credits, fleet and shop state
 * that a fresh JVM reads back. After each test the game is stopped, so the next start() launches a
 * new game thread while the preferences stay.
 */
package org.alvania.superior;

import com.badlogic.gdx.Gdx;

import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.lang.Lang;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

class StartTest {

    @AfterEach
    void stopGame() throws Exception {
        stop();
    }

    @Test
    void startsToTheMainMenuSizedByResIniAndReadsFontsFromTheCache() throws Exception {
        start();
        assertEquals(1280, Gdx.graphics.getWidth());
        assertEquals(720, Gdx.graphics.getHeight());
        File font = new File("generated-fonts/exo-normal.fnt");
        assertTrue(font.isFile());
        assertTrue(new File("generated-fonts/exo-normal").isDirectory());
        long written = font.lastModified();
        stop();

        // Waits over a second so that, if the next start rewrote the font file, its lastModified
        // would differ even on file systems that keep times to the second.
        Thread.sleep(1100);
        start();
        assertEquals(written, font.lastModified(), "the second start reads the cached fonts");
        stop();

        // res.ini in the working folder is read as width,height, so "1024,768" gives the 1024 by
        // 768 window asserted below.
        Files.writeString(new File("res.ini").toPath(), "1024,768");
        start();
        assertEquals(1024, Gdx.graphics.getWidth());
        assertEquals(768, Gdx.graphics.getHeight());
        stop();

        Files.writeString(new File("res.ini").toPath(), "");
        start();
        assertEquals(1280, Gdx.graphics.getWidth(), "an empty res.ini gives the default size");
        assertEquals(720, Gdx.graphics.getHeight());
    }

    @Test
    void creditsFleetAndShopUnlocksSurviveARestart() throws Exception {
        start();
        onGl(() -> {
            GameData.setCredits(4321);
            // Afterwards units 1 and 4 are both expected to read frigate in the new JVM.
            Fleet.copyFleetEntry(Fleet.playerFleet.getUnits().get(1), Fleet.playerFleet.getUnits().get(4));
            Shop.addStructureToShop(StructureModel.Type.BATTLESHIP);
        });
        // every change of screen saves
        click(Lang.Text.options.value);
        // The game must end before inNewJvm, which starts a second game on the same preferences
        // folder that stop() leaves in place.
        stop();
        assertEquals("4321 frigate frigate true", inNewJvm(SavedState.class));
    }

    /**
     * Built by reflection in the new JVM, so it must be public, static and have a no-argument
     * constructor; it joins the values with spaces to match the expected string above.
     */
    public static class SavedState implements Callable<String> {
        @Override
        public String call() {
            return GameData.getCredits() + " " + Fleet.playerFleet.getUnits().get(1).getStructureModel()
                    + " " + Fleet.playerFleet.getUnits().get(4).getStructureModel()
                    + " " + Shop.isItemBuyable(StructureModel.Type.BATTLESHIP.getModel());
        }
    }
}
