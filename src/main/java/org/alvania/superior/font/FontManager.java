/*
 * Builds the UI label, text field, list and checkbox styles from the skin, swapping in four
 * generated fonts: small, normal, large and monospace. Fonts are made lazily: each getter calls
 * generateFonts when its font is null, and one call fills all four fonts. They come either from
 * the on-disk cache or are generated at a size based on screen width. The cache is reused only
 * when the stored display size matches the screen and the language is unchanged. The constructor
 * loads everything at once, and regenerateFonts clears the fonts so the styles are rebuilt.
 */
package org.alvania.superior.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.Main;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.MenuTools;
import org.alvania.superior.menu.PopUpMenu;
import com.badlogic.gdx.tools.bmfont.BitmapFontWriter;
import org.alvania.superior.utils.MoreColors;
import org.alvania.superior.utils.Tools;

public class FontManager {
    private static final int PAGE_SIZE = 512;

    public TextField.TextFieldStyle normalTextFieldStyle;
    public Label.LabelStyle normalLabelStyle;
    public Label.LabelStyle largeLabelStyle;
    public Label.LabelStyle monoLabelStyle;
    public Label.LabelStyle smallLabelStyle;

    private BitmapFont normalGeneratedFont;
    private BitmapFont largeGeneratedFont;
    private BitmapFont smallGeneratedFont;
    private BitmapFont monoGeneratedFont;

    /**
     * One-shot flag that makes the next generateFonts pass regenerate even when the cache is
     * valid; it then resets.
     */
    public boolean forceGeneration = false;

    /**
     * Must be set before fonts are first requested, since cache loading goes through it.
     */
    public static FontSaveStrategy fontSaveStrategy;

    public FontManager() {
        initialize();
    }

    public void initialize() {
        BitmapFontWriter.setOutputFormat(BitmapFontWriter.OutputFormat.Text);
        // run is called directly, so loading happens on the calling thread.
        new FontLoader().run();
    }

    public void regenerateFonts(boolean exit) {
        // Nulling all four fonts makes the getters in loadFonts call generateFonts again. Without
        // forceGeneration, that pass may still reload from the cache if size and language are
        // unchanged.
        smallGeneratedFont = null;
        normalGeneratedFont = null;
        largeGeneratedFont = null;
        monoGeneratedFont = null;
        loadFonts();
        if (exit) {
            // The popup tells the user to restart, and its OK action ends the process with exit
            // status 1.
            PopUpMenu popUp = new PopUpMenu("Fonts Regenerated", new String[]{"Press OK to quit, the fonts should be appropriately sized when you restart the app."})
                    .show(Main.getCurrentStage());
            popUp.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                @Override
                public void execute(PopUpMenu popUpMenu) {
                    Gdx.app.exit();
                    System.exit(1);
                }
            });
            popUp.show(Main.getCurrentStage());
        }
    }

    private void loadFonts() {
        // Each style is a copy of the skin default, so only the copy gets the new font.
        smallLabelStyle = new Label.LabelStyle(MenuTools.getSkin().get(Label.LabelStyle.class));
        smallLabelStyle.font = getSmallSizeAppropriateFont();
        normalLabelStyle = new Label.LabelStyle(MenuTools.getSkin().get(Label.LabelStyle.class));
        normalLabelStyle.font = getSizeAppropriateFont();
        normalTextFieldStyle = new TextField.TextFieldStyle(MenuTools.getSkin().get(TextField.TextFieldStyle.class));
        normalTextFieldStyle.font = getSizeAppropriateFont();
        largeLabelStyle = new Label.LabelStyle(MenuTools.getSkin().get(Label.LabelStyle.class));
        largeLabelStyle.font = getLargeSizeAppropriateFont();
        monoLabelStyle = new Label.LabelStyle(MenuTools.getSkin().get(Label.LabelStyle.class));
        monoLabelStyle.font = getMonoGeneratedFont();
        // Unlike the copies above, this changes the skin's shared style, which affects every
        // widget that uses it.
        TextField.TextFieldStyle tfs = MenuTools.getSkin().get(TextField.TextFieldStyle.class);
        // Reads the field directly, relying on the getters above having already run generateFonts.
        tfs.font = normalGeneratedFont;
        tfs.messageFont = normalGeneratedFont;
        List.ListStyle ls = MenuTools.getSkin().get(List.ListStyle.class);
        ls.font = getSizeAppropriateFont();
        ls.fontColorSelected = MoreColors.LIGHT_BLUE;
        CheckBox.CheckBoxStyle cbs = MenuTools.getSkin().get(CheckBox.CheckBoxStyle.class);
        cbs.font = getSizeAppropriateFont();
    }

    private void generateFonts() {
        Preferences p = Gdx.app.getPreferences("org.alvania.superior.font");
        // The defaults of 0 never match a real screen, so a first run generates fonts.
        int w = p.getInteger("display-width", 0);
        int h = p.getInteger("display-height", 0);
        boolean load = true;
        if (w != Gdx.graphics.getWidth() || h != Gdx.graphics.getHeight() || Lang.langWasChanged()) {
            Tools.log.debug("Screen size or Language change detected, regenerating fonts");
            load = false;
        }
        if (load) {
            try {
                // attempt to load cached fonts
                Tools.log.debug("Loading generated fonts from file cache");
                smallGeneratedFont = new BitmapFont(fontSaveStrategy.getFontFile("exo-small.fnt"));
                normalGeneratedFont = new BitmapFont(fontSaveStrategy.getFontFile("exo-normal.fnt"));
                largeGeneratedFont = new BitmapFont(fontSaveStrategy.getFontFile("exo-large.fnt"));
                monoGeneratedFont = new BitmapFont(fontSaveStrategy.getFontFile("lib-mono.fnt"));

            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                load = false;
                Tools.log.debug("Couldn't load pre-generated fonts. Will generate fonts.");
            }
        }
        if (!load || forceGeneration) {
            forceGeneration = false;
            final float BASE_WIDTH = 1280f;
            final float BASE_SIZE = 28f;
            // Worked example: a screen 1280 wide gives scale 1 and size 28. On desktop, 28 * .8
            // truncates to 22, so small is 16 and large is 33.
            float scale = Gdx.graphics.getWidth() / BASE_WIDTH;
            int fontSize = (int) (BASE_SIZE * scale);
            if (Main.isDesktop()) {
                // The compound assignment casts back to int, truncating the fraction.
                fontSize *= .8f;
            }
            int smallSize = (int) (0.75f * fontSize);
            int largeSize = (int) (fontSize * 1.5f);
            // Stores the current size so the next start can reuse the cache.
            p.putInteger("display-width", Gdx.graphics.getWidth());
            p.putInteger("display-height", Gdx.graphics.getHeight());
            p.flush();
            SmartFontGenerator smartGenerator = new SmartFontGenerator();
            FileHandle fontFile = Gdx.files.internal("fonts/Exo-Regular.otf");
            smallGeneratedFont = smartGenerator.createFont(fontFile, "exo-small", smallSize);
            normalGeneratedFont = smartGenerator.createFont(fontFile, "exo-normal", fontSize);
            largeGeneratedFont = smartGenerator.createFont(fontFile, "exo-large", largeSize);
            // The monospace font shares the small size.
            monoGeneratedFont = smartGenerator.createFont(Gdx.files.internal("fonts/LiberationMono-Regular.ttf"), "lib-mono", smallSize);
            Lang.writeLanguageUsed();
        }
    }

    /**
     * All four getters share this pattern: a null font triggers a full generation pass that sets
     * all four fields.
     */
    public BitmapFont getMonoGeneratedFont() {
        if (monoGeneratedFont == null) {
            generateFonts();
        }
        return monoGeneratedFont;
    }

    public BitmapFont getSizeAppropriateFont() {
        if (normalGeneratedFont == null) {
            generateFonts();
        }
        return normalGeneratedFont;
    }

    public BitmapFont getLargeSizeAppropriateFont() {
        if (largeGeneratedFont == null) {
            generateFonts();
        }
        return largeGeneratedFont;
    }

    public BitmapFont getSmallSizeAppropriateFont() {
        if (smallGeneratedFont == null) {
            generateFonts();
        }
        return smallGeneratedFont;
    }

    class FontLoader implements Runnable {
        @Override
        public void run() {
            loadFonts();
        }
    }
}
