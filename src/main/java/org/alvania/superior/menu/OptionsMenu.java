/*
 * Builds the options screen: on/off toggles stored in the "org.alvania.superior.options"
 * Preferences, a volume slider wired to AudioManager, and, on desktop only, resolution, fullscreen
 * and save controls. Each toggle button is mapped to its preference key; a click flips the stored
 * value, flushes it and calls updateLabels, which rewrites every toggle's text and the volume
 * label from the stored state. The static getters read the same static Preferences, so they need
 * the constructor to have run; their defaults mirror the ones passed to addBooleanOption.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.video.ResolutionChooser;

public class OptionsMenu extends AbstractMenu {

    private Skin skin;
    private float btnWidth, btnHeight;
    private TextButton.TextButtonStyle smallTextBtnStyle;
    /**
     * Static and assigned in the constructor so the static getters can read it; it is null until
     * an OptionsMenu exists.
     */
    private static Preferences prefs;
    private Label volumeLabel;
    /**
     * Maps each toggle button to its preference key; updateLabels iterates it to refresh every
     * button's text.
     */
    private static ObjectMap<TextButton, String> booleanButtonKeyMap;
    /**
     * These strings are the stored preference names; renaming one makes earlier saved values
     * unreachable and falls back to the default.
     */
    private static final String hideControlGroupsKey = "hide-control-groups-buttons";
    private static final String hideZoomButtonsKey = "hide-zoom-buttons";
    private static final String showFPSKey = "show-fps";
    private static final String hideHUDHelpBtnKey = "hide-hud-help-btn";
    private static final String playerShipAutoMoveKey = "friendly-ships-auto-move";
    private static final String fightersFollowCarrierKey = "fighters-guard-carrier";

    public OptionsMenu() {
        booleanButtonKeyMap = new ObjectMap<>();
        skin = MenuTools.getSkin();
        btnWidth = MenuTools.btnWidth * 0.75f;
        btnHeight = MenuTools.btnHeight;
        smallTextBtnStyle = new TextButton.TextButtonStyle(skin.get(TextButton.TextButtonStyle.class));
        smallTextBtnStyle.font = Main.instance.fontManager.getSmallSizeAppropriateFont();
        Table table = createTable();
        table.setFillParent(true);
        table.align(Align.topLeft);
        stage.addActor(table);
        Table buttonTable = createTable();
        buttonTable.align(Align.topLeft);
        // The top bar is 1.5 button heights tall; the rest of the view height is split into left
        // and right halves below it.
        table.add(buttonTable).size(View.WIDTH, btnHeight * 1.5f).align(Align.topLeft).row();
        TextButton returnButton = new TextButton("Return", skin);
        returnButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        buttonTable.add(returnButton).size(btnWidth, btnHeight).align(Align.left).row();
        // Must be loaded before the addBooleanOption calls, which read and write it.
        prefs = Gdx.app.getPreferences("org.alvania.superior.options");
        Table leftTable = createTable();
        leftTable.align(Align.topLeft);
        buttonTable.add(leftTable).size(View.WIDTH / 2, View.HEIGHT - btnHeight * 1.5f).align(Align.topLeft);
        Table rightTable = createTable();
        rightTable.align(Align.topLeft);
        buttonTable.add(rightTable).size(View.WIDTH / 2, View.HEIGHT - btnHeight * 1.5f).align(Align.topLeft);

        // Control-group buttons default to hidden on desktop and shown elsewhere;
        // getControlGroupButtonsHidden uses the same default.
        addBooleanOption(leftTable, hideControlGroupsKey, Lang.Text.hide_control_group_btns.value, Main.isDesktop());
        addBooleanOption(leftTable, hideZoomButtonsKey, Lang.Text.hide_zoom_btns.value, false);
        addBooleanOption(leftTable, showFPSKey, Lang.Text.show_fps.value, false);
        addBooleanOption(leftTable, hideHUDHelpBtnKey, Lang.Text.hide_help_btn.value, false);
        addBooleanOption(leftTable, playerShipAutoMoveKey, Lang.Text.player_auto_move.value, true);
        addBooleanOption(leftTable, fightersFollowCarrierKey, Lang.Text.fighters_guard_carrier.value, false);

        volumeLabel = new Label(Lang.Text.sound_volume.value, skin);
        rightTable.add(volumeLabel).row();
        // Slider runs 0 to 100 in steps of 1 and is divided by 100 for AudioManager, so a slider
        // value of 50 sets volume 0.5.
        final Slider volumeSlider = new Slider(0, 100, 1, false, skin);
        volumeSlider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AudioManager.setVolume(volumeSlider.getValue() / 100f);
                updateLabels();
            }
        });
        rightTable.add(volumeSlider).width(btnWidth * 3).row();
        // Set after the listener is attached, so the listener runs once with the current volume;
        // for example 0.7 becomes 70 and is written back as 0.7, and volumeLabel already exists
        // when updateLabels is called.
        volumeSlider.setValue(AudioManager.getVolume() * 100);

        if (Main.isDesktop()) {
            final SelectBox<ResolutionChooser.Resolution> resBox = new SelectBox<>(skin);
            resBox.setItems(ResolutionChooser.getAvailableDisplayModes());
            // Selected before the listener is attached, so the initial selection does not call
            // setResolution.
            resBox.setSelected(Main.instance.resChooser.getChosenResolution());
            resBox.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Main.instance.resChooser.setResolution(resBox.getSelected());
                }
            });
            rightTable.add(new Label("Resolution", skin));
            rightTable.add(resBox).row();

            final CheckBox fullScreenCheck = new CheckBox("Fullscreen", skin);
            fullScreenCheck.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Main.instance.resChooser.getChosenResolution();
                    ResolutionChooser.setFullscreen(fullScreenCheck.isChecked());
                }
            });
            // Set after the listener is attached, so the listener runs once with the current
            // fullscreen state.
            fullScreenCheck.setChecked(ResolutionChooser.isFullscreen());
            rightTable.add(new Label("Fullscreen", skin));
            rightTable.add(fullScreenCheck).row();

            TextButton saveResolutionButton = new TextButton("Save Resolution", skin);
            saveResolutionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The chosen resolution is saved only if OK is pressed; Cancel leaves it
                    // unsaved.
                    PopUpMenu menu = new PopUpMenu("Save Video", new String[]{"Saved video settings will take effect after restart"});
                    PopUpMenu.ResponseAction okResponse = new PopUpMenu.ResponseAction() {
                        @Override
                        public void execute(PopUpMenu parent) {
                            Main.instance.resChooser.saveChosen();
                        }
                    };
                    menu.addButton("OK", PopUpMenu.RESPONSE.OK, okResponse);
                    menu.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                    menu.show(Main.getCurrentStage());
                }
            });
            rightTable.add(saveResolutionButton).size(MenuTools.btnWidth * 2, MenuTools.btnHeight).row();
        }
        // Fills in the volume label text, which the constructor otherwise left without the number.
        updateLabels();
    }

    /**
     * Reads the stored value with its default, writes it back and flushes so the default is
     * persisted on first run. The listener reads the preference fresh on every click instead of
     * capturing storedValue, so clicks keep alternating: with no stored key and a default of
     * false, the first click stores true and the second stores false.
     */
    private void addBooleanOption(Table leftTable, final String key, String optionText, final boolean defaultValue) {
        final boolean storedValue = prefs.getBoolean(key, defaultValue);
        prefs.putBoolean(key, storedValue);
        prefs.flush();
        Label label = new Label(optionText, skin);
        TextButton btn = new TextButton(Boolean.toString(storedValue), skin);
        booleanButtonKeyMap.put(btn, key);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                boolean currentValue = prefs.getBoolean(key, defaultValue);
                boolean toggle = !currentValue;
                prefs.putBoolean(key, toggle);
                prefs.flush();
                updateLabels();
            }
        });
        leftTable.add(label);
        leftTable.add(btn).size(btnWidth, btnHeight * 0.75f).align(Align.topLeft).space(4);
        leftTable.row();

    }

    @Override
    public void updateLabels() {
        // update text on hide/show buttons
        for (TextButton btn : booleanButtonKeyMap.keys()) {
            String key = booleanButtonKeyMap.get(btn);
            // Falls back to false, but every key in the map was written in addBooleanOption, so
            // the fallback is not reached for registered buttons.
            btn.setText(Boolean.toString(prefs.getBoolean(key, false)));
        }
        // The volume is scaled to a percentage and rounded by %.0f, so a volume of 0.456 shows as
        // 46.
        volumeLabel.setText(String.format(Lang.Text.sound_volume.value + " %.0f", (AudioManager.getVolume() * 100)));
    }

    public static boolean getControlGroupButtonsHidden() {
        // The desktop hides them by default; constructing the menu stores the same default when
        // the key is absent.
        boolean defaultValue = Main.isDesktop();
        return prefs.getBoolean(hideControlGroupsKey, defaultValue);
    }

    /**
     * Like the other getters below, this uses the same default as the matching addBooleanOption
     * call and depends on prefs having been loaded by the constructor.
     */
    public static boolean getZoomButtonsHidden() {
        return prefs.getBoolean(hideZoomButtonsKey, false);
    }

    public static boolean getShowFPS() {
        return prefs.getBoolean(showFPSKey, false);
    }

    public static boolean getHUDHelpBtnHidden() {
        return prefs.getBoolean(hideHUDHelpBtnKey, false);
    }

    public static boolean getPlayerShipsAutoMove() {
        return prefs.getBoolean(playerShipAutoMoveKey, true);
    }

    public static boolean getFightersFollowCarrier() {
        return prefs.getBoolean(fightersFollowCarrierKey, false);
    }
}
