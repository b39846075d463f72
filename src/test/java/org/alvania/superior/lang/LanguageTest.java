/*
 * Runs one game, started once under a Russian default locale and stopped after all tests, and
 * checks the language code. It checks that the fonts carry every Russian glyph, that each language
 * file fills every text, and that a German file that fails to parse leaves all texts in English.
 * The tests that reload Lang run on the GL thread through onGl and switch back to Russian when
 * they finish.
 */
package org.alvania.superior.lang;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.alvania.superior.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

class LanguageTest {

    @BeforeAll
    static void startInRussian() throws Exception {
        // Set before start() so that the game picks Russian at its first start.
        Locale.setDefault(new Locale("ru"));
        start();
    }

    @AfterAll
    static void stopGame() throws Exception {
        stop();
    }

    @Test
    void startsInRussianWithCyrillicGlyphs() throws Exception {
        Label mission = (Label) find("Миссия");
        assertNotNull(mission, "the main menu shows its Russian Mission button");
        BitmapFont[] fonts = {mission.getStyle().font, Main.instance.fontManager.getMonoGeneratedFont()};
        for (BitmapFont font : fonts) {
            for (char c : Lang.getRussianChars().toCharArray()) {
                assertNotNull(font.getData().getGlyph(c), "glyph " + c);
            }
        }
    }

    @Test
    void everyLanguageFileSetsEveryText() throws Exception {
        // Index i must match Lang.Language.values(), and with "ru" last the game is left in
        // Russian.
        String[] codes = {"en", "de", "fr", "ru"};
        onGl(() -> {
            for (int i = 0; i < codes.length; i++) {
                Locale.setDefault(new Locale(codes[i]));
                for (Lang.Text text : Lang.Text.values()) {
                    // Clearing first means a text this language fails to set stays null instead of
                    // keeping the previous language's value.
                    text.value = null;
                }
                Lang.initialize(new LocaleLord());
                // a gap is filled from English, and the language then reads English
                assertEquals(Lang.Language.values()[i], Lang.currentLanguage);
                for (Lang.Text text : Lang.Text.values()) {
                    assertFalse(text.value == null || text.value.isEmpty(), codes[i] + " " + text);
                }
            }
        });
    }

    @Test
    void aGermanFileThatFailsToParseLeavesEveryTextInEnglish() throws Exception {
        // a translator's german.xml, cut off in the middle
        File file = new File("german.xml");
        Files.writeString(file.toPath(), "<resources>\n<ok>OK</ok>\n<mission>Mission");
        String[] english = onGl(() -> texts("en"));
        String[] german = onGl(() -> {
            // Loading Russian first means a text the broken German load left untouched would still
            // read Russian and differ from the English array.
            texts("ru");
            Lang.pathToGermanXml = file.getAbsolutePath();
            String[] read = texts("de");
            // Clearing the path and loading Russian again restores the state the other tests
            // expect.
            Lang.pathToGermanXml = null;
            texts("ru");
            return read;
        });
        assertArrayEquals(english, german, "nothing is left of the Russian texts");
    }

    /**
     * Snapshots every Text value in enum order, so two snapshots compare element by element.
     */
    static String[] texts(String code) {
        Locale.setDefault(new Locale(code));
        Lang.initialize(new LocaleLord());
        String[] values = new String[Lang.Text.values().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Lang.Text.values()[i].value;
        }
        return values;
    }
}
