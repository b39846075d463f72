/*
 * Shows a modal dialog with a title, one label per message line, and buttons that each carry a
 * RESPONSE value mapped to a ResponseAction. show pauses the game, dims the stage unless noFade is
 * set, and raises InputHandler.showingPopUpMenu. result clears that flag and runs the action
 * mapped to the pressed button's response. hide restores the stage colour and the pause state
 * saved by the first pop-up. A response must have an action registered through addButton or
 * setResponseAction before its button is pressed, or result raises a fatal error.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.utils.MoreColors;
import org.alvania.superior.utils.Tools;

public class PopUpMenu extends DialogWrapper {

    /**
     * Shared no-op action. It stays null until the first PopUpMenu is constructed, so callers
     * should reference it only after creating a pop-up.
     */
    public static ResponseAction defaultCancel;
    /**
     * When true, show and hide run with the fade duration set to zero and leave the stage colour
     * untouched.
     */
    public boolean noFade = false;
    /**
     * Used only for dimming the stage on show; hide restores the colour over the inherited
     * fadeDuration instead.
     */
    private float fadeTime = 0.2f;
    /**
     * Static, so every pop-up shares one value: the pause state from before the first of the
     * pop-ups open on a stage. A show over another open pop-up keeps it, and each hide restores it.
     */
    private static boolean originalPauseState = false;
    /**
     * Holds one action per response; registering the same response again replaces the earlier
     * action.
     */
    private ObjectMap<RESPONSE, ResponseAction> responseMap = new ObjectMap<RESPONSE, ResponseAction>();
    private RESPONSE response;
    private Table cTable;
    /**
     * Remembered by show so hide can restore the colour of the same stage.
     */
    private Stage showedOnStage;

    public interface ResponseAction {
        public void execute(PopUpMenu dialog);
    }

    public enum RESPONSE {
        OK, CANCEL, YES, NO,
        CHOICE1, CHOICE2, CHOICE3, CHOICE4, CHOICE5, CHOICE6, CHOICE7, CHOICE8
    }

    public PopUpMenu(String title, String... labelMessages) {
        this(title, Align.center, labelMessages);
    }

    public PopUpMenu(String title, int messageAlignment, String... labelMessages) {
        super(title, MenuTools.getSkin());

        final Skin skin = MenuTools.getSkin();

        if (defaultCancel == null) {
            defaultCancel = new ResponseAction() {
                @Override
                public void execute(PopUpMenu dialog) {
                }
            };
        }

        // The skin style is set before setSizeAppropriateTitlePadding, because the padding is
        // computed from this style's title font.
        setStyle(skin.get("dialog", Window.WindowStyle.class));
        setMovable(false);
        cTable = getContentTable();
        setBackground(Main.instance.art.greyMenuNinePatchDrawable);

        setSizeAppropriateTitlePadding();

        // Each message gets its own label and row, so three messages stack as three lines, and no
        // messages give an empty content area.
        for (String message : labelMessages) {
            Label label = new Label(message, skin);
            label.setAlignment(messageAlignment);
            cTable.add(label);
            cTable.row();
        }
        align(Align.center);

        if (View.debugTables) {
            debug();
        }
    }

    /**
     * Pads all sides by 1.5 times the title font's line height, so a 20-pixel line height gives 30
     * pixels of padding.
     */
    private void setSizeAppropriateTitlePadding() {
        BitmapFont pixelFont = getStyle().titleFont;
        float heightOfTitle = pixelFont.getLineHeight();
        float titlePadding = heightOfTitle + (heightOfTitle / 2f);
        pad(titlePadding);
    }

    /**
     * button registers the response as the object later passed to result. The loop then resizes
     * every cell in the button table, earlier buttons included, to the standard menu size.
     */
    public void addButton(String text, RESPONSE response, ResponseAction actionResponse) {
        button(text, response);
        setResponseAction(response, actionResponse);
        // need to change size of cells just added
        for (Cell cell : getButtonTable().getCells()) {
            cell.size(MenuTools.btnWidth, MenuTools.btnHeight);
        }
    }

    public void addButton(Button button, RESPONSE response, ResponseAction actionResponse) {
        button(button, response);
        setResponseAction(response, actionResponse);
        // need to change size of cells just added
        for (Cell cell : getButtonTable().getCells()) {
            cell.size(MenuTools.btnWidth, MenuTools.btnHeight);
        }
    }

    public void setResponseAction(RESPONSE response, ResponseAction actionResponse) {
        responseMap.put(response, actionResponse);
    }

    /**
     * The cast relies on each button carrying a RESPONSE, as both addButton overloads ensure. The
     * input flag is cleared before the lookup, so it is reset even when no action is found.
     */
    @Override
    protected void result(Object object) {
        InputHandler.showingPopUpMenu = false;
        response = (RESPONSE) object;
        ResponseAction action = responseMap.get(response);
        if (action == null) {
            Tools.FatalError("no action associated with response: " + response);
            return;
        }
        action.execute(this);
    }

    @Override
    public PopUpMenu show(Stage stage) {
        // Record the pause state before pausing, so hide can put it back; a pop-up still open has
        // paused the game already.
        boolean popUpOpen = false;
        // This scan runs before super.show adds this dialog, so it only finds other open pop-ups
        // and never this one.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof PopUpMenu) {
                popUpOpen = true;
            }
        }
        if (!popUpOpen) {
            originalPauseState = Main.isPaused();
        }
        Main.pauseGame();
        // Zeroes the fade just for this show, then puts the previous duration back so later shows
        // still fade.
        if (noFade) {
            float iFadeTime = fadeDuration;
            fadeDuration = 0.0f;
            super.show(stage);
            fadeDuration = iFadeTime;
        } else {
            Tools.setStageColor(stage, MoreColors.HALF_TRANSPARENT, fadeTime);
            super.show(stage);
        }
        showedOnStage = stage;
        InputHandler.showingPopUpMenu = true;
        return this;
    }

    @Override
    public void hide() {
        if (noFade) {
            float iFadeTime = fadeDuration;
            fadeDuration = 0.0f;
            super.hide();
            fadeDuration = iFadeTime;
        } else {
            super.hide();
            Tools.restoreStageColor(showedOnStage, fadeDuration);
        }
        // Runs after either branch, so a noFade pop-up also restores the saved pause state.
        Main.setPauseState(originalPauseState);
    }

    public float getFadeTime() {
        return fadeTime;
    }

    /**
     * Builds a dialog with a single OK button mapped to the no-op action, then forces a layout
     * pass so the size is final before show.
     */
    public static PopUpMenu simpleMenu(String title, int messageAlignment, String message) {
        PopUpMenu menu = new PopUpMenu(title, messageAlignment, message);
        menu.addButton(Lang.Text.ok.value, PopUpMenu.RESPONSE.OK, PopUpMenu.defaultCancel);
        menu.invalidate();
        menu.validate();
        return menu;
    }

    public static PopUpMenu simpleMenu(String title, String message) {
        return simpleMenu(title, Align.center, message);
    }

    /**
     * shows a simple pop up message, with title "Error" and automatically calls show(Main.getCurrentStage())
     */
    public static void error(String message) {
        PopUpMenu menu = PopUpMenu.simpleMenu(Lang.Text.error.value, message);
        menu.show(Main.getCurrentStage());
    }

    /**
     * shows a simple pop up message, with title "message" and automatically calls show(Main.getCurrentStage())
     */
    public static void show(String message) {
        PopUpMenu menu = PopUpMenu.simpleMenu(Lang.Text.message.value, message);
        menu.show(Main.getCurrentStage());
    }
}
