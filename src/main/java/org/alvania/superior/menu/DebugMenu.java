/*
 * Builds a debug screen whose buttons flip static View flags, change credits and research, and run
 * confirmed resets, with a slider that sets the adaptive difficulty score. The constructor runs
 * initialize, which lays out a title row and two columns anchored to the bottom corners. It then
 * binds the "debug" preferences, loads twelve saved flags into View and refreshes the labels.
 * Every toggle handler flips its flag and then calls updateLabels, which rewrites the On/Off text
 * and reapplies table debug lines. The flags are written back only in hide. Static helpers kill or
 * remove entities that match a faction.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.missions.AdaptiveDifficulty;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.Tools;

/**
 * Each screen action is wired inside initialize, so there are no per-action methods; the fields
 * hold only the widgets that updateLabels must reach later.
 */
public class DebugMenu extends AbstractMenu {

    /**
     * mainTable holds the two columns side by side, and topTable holds the title and Return
     * button; updateDebug applies the same debug mode to all four tables.
     */
    private Table mainTable, topTable, tableOne, tableTwo;
    /**
     * Each label sits beside its toggle button and shows On or Off, except adaptiveLabel, which
     * shows the difficulty score.
     */
    private Label weaponRangesLabel, targetsLabel, trackLabel, healthBarsLabel, waypointsLabel, tablesLabel, missileWaypointsLabel, factionsLabel, hudDrawLabel, adaptiveLabel;
    /**
     * Holds the last text written by setLabelText; after updateLabels it matches the last On/Off
     * label set, which is hudDrawLabel.
     */
    String labelState = ""; // Off/On

    /**
     * All building and state loading happens here, so the menu is ready to show as soon as it is
     * constructed.
     */
    public DebugMenu() {
        initialize();
    }

    /**
     * Stays null until the end of initialize, so loadPrefs and savePrefs must not run before it is
     * set.
     */
    public Preferences debugPrefs;

    /**
     * Widgets are added row by row, so the order of the add and row calls below is the on-screen
     * order in each column.
     */
    private void initialize() {
        // Buttons are 1.5 times the shared menu width and 0.6 times its height, which makes them
        // wide and short enough to stack many rows.
        float btnWidth = MenuTools.btnWidth * 1.5f;
        float btnHeight = MenuTools.btnHeight * 0.6f;
        stage = new Stage();
        Skin skin = new Skin(Gdx.files.internal("ui/ui.json"));
        topTable = createTable();
        mainTable = createTable();
        tableOne = createTable();
        tableTwo = createTable();
        // Both tables fill the stage and overlap, which keeps the title at the top independent of
        // the bottom-anchored columns.
        mainTable.setFillParent(true);
        Label topLabel = new Label("Debug Menu", skin);
        topTable.setFillParent(true);
        topTable.top();
        topTable.add(topLabel).pad(0);
        topTable.row();
        // With expand on both cells, the two columns split the width, and left/right plus bottom
        // push them into the lower corners.
        mainTable.add(tableOne).left().bottom().expand().pad(6f);
        mainTable.add(tableTwo).right().bottom().expand().pad(6f);

        stage.addActor(topTable);
        stage.addActor(mainTable);
        // The blank button exists only to borrow the skin's style; the copy constructor lets the
        // font be swapped without changing the skin's shared style.
        TextButton tb = new TextButton("", skin);
        TextButton.TextButtonStyle tbStyle = new TextButton.TextButtonStyle(tb.getStyle());
        tbStyle.font = Main.instance.fontManager.getSizeAppropriateFont();
        Label.LabelStyle smallLabelStyle = Main.instance.fontManager.smallLabelStyle;

        // Zero padding and spacing keep the many rows tight, so a column stays within the screen
        // height.
        tableOne.defaults().pad(0).space(0);
        tableTwo.defaults().pad(0).space(0);

        TextButton returnBtn = new TextButton("Return", tbStyle);
        returnBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        // The Return button shares the title's row, placed after the label.
        topTable.add(returnBtn).size(btnWidth, btnHeight);

        TextButton targetBtn = new TextButton("Targets", tbStyle);
        targetBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The same flip-then-updateLabels pattern is used by every toggle below, so the
                // label always mirrors the flag straight after a click.
                View.debugTargets = !View.debugTargets;
                updateLabels();
            }
        });
        tableOne.add(targetBtn).size(btnWidth, btnHeight);
        targetsLabel = new Label("", smallLabelStyle);
        tableOne.add(targetsLabel).pad(0);
        tableOne.row();

        TextButton rangeBtn = new TextButton("Weapon Ranges", tbStyle);
        rangeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                View.debugWeaponRanges = !View.debugWeaponRanges;
                updateLabels();
            }
        });
        tableOne.add(rangeBtn).size(btnWidth, btnHeight);
        weaponRangesLabel = new Label("", smallLabelStyle);
        tableOne.add(weaponRangesLabel).pad(0);
        tableOne.row();

        TextButton waypointsBtn = new TextButton("Waypoints", tbStyle);
        waypointsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                View.debugWaypoints = !View.debugWaypoints;
                updateLabels();
            }
        });
        tableOne.add(waypointsBtn).size(btnWidth, btnHeight);
        waypointsLabel = new Label("", smallLabelStyle);
        tableOne.add(waypointsLabel).pad(0);
        tableOne.row();

        TextButton missileWaypointsBtn = new TextButton("Missile Waypoints", tbStyle);
        missileWaypointsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                View.debugMissileWaypoints = !View.debugMissileWaypoints;
                updateLabels();
            }
        });
        tableOne.add(missileWaypointsBtn).size(btnWidth, btnHeight);
        missileWaypointsLabel = new Label("", smallLabelStyle);
        tableOne.add(missileWaypointsLabel).pad(0);
        tableOne.row();

        TextButton tablesBtn = new TextButton("Debug UI Tables", tbStyle);
        tablesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The label reads View.debugTables, so it shows whatever state this call leaves in
                // that flag; updateDebug then applies it to this menu's own tables.
                Main.instance.toggleTableDebug();
                updateLabels();
            }
        });
        tableOne.add(tablesBtn).size(btnWidth, btnHeight);
        tablesLabel = new Label("", smallLabelStyle);
        tableOne.add(tablesLabel).pad(0);
        tableOne.row();

        TextButton maxUpgradesBtn = new TextButton("Max Upgrades", tbStyle);
        maxUpgradesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // No updateLabels call is needed because no label on this screen shows upgrade
                // state; the same holds for Unlock All and Reset Social.
                Upgrades.playerUpgrades.maxUpgrades();
            }
        });
        tableOne.add(maxUpgradesBtn).size(btnWidth, btnHeight).row();

        TextButton unlockAllBtn = new TextButton("Unlock All", tbStyle);
        unlockAllBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Shop.unlockAll();
            }
        });
        tableOne.add(unlockAllBtn).size(btnWidth, btnHeight).row();

        TextButton resetSocialBtn = new TextButton("Reset Social", tbStyle);
        resetSocialBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.resetSocial();
            }
        });
        tableOne.add(resetSocialBtn).size(btnWidth, btnHeight);
        tableOne.row();

        // modBtn is reused for the four amount buttons; each listener uses a literal amount, not
        // the variable, so reassigning it does not affect earlier buttons.
        TextButton modBtn = new TextButton("+1000 Research", tbStyle);
        modBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The call takes a signed delta; this one adds 1000 research points each click.
                GameData.adjustResearchPoints(1000);
                updateLabels();
            }
        });
        tableOne.add(modBtn).size(btnWidth, btnHeight);
        tableOne.row();

        modBtn = new TextButton("+100000 Credits", tbStyle);
        modBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameData.adjustCredits(100000);
                updateLabels();
            }
        });
        tableOne.add(modBtn).size(btnWidth, btnHeight);
        tableOne.row();

        modBtn = new TextButton("+1000 Credits", tbStyle);
        modBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameData.adjustCredits(1000);
                updateLabels();
            }
        });
        tableOne.add(modBtn).size(btnWidth, btnHeight);
        tableOne.row();

        modBtn = new TextButton("-1000 Credits", tbStyle);
        modBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A negative delta is passed, so each click takes 1000 credits away.
                GameData.adjustCredits(-1000);
                updateLabels();
            }
        });
        tableOne.add(modBtn).size(btnWidth, btnHeight);
        // The comment block below marks where rows start going into the right-hand column.
        tableOne.row();

        //
        // second column (tableTwo)
        //

        TextButton factionsBtn = new TextButton("Debug Factions", tbStyle);
        factionsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                View.debugFactions = !View.debugFactions;
                updateLabels();
            }
        });
        tableTwo.add(factionsBtn).size(btnWidth, btnHeight);
        factionsLabel = new Label("", smallLabelStyle);
        tableTwo.add(factionsLabel).pad(0);
        tableTwo.row();

        TextButton healthBarsBtn = new TextButton("Health Bars", tbStyle);
        healthBarsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                View.drawHealthBars = !View.drawHealthBars;
                updateLabels();
            }
        });
        tableTwo.add(healthBarsBtn).size(btnWidth, btnHeight);
        healthBarsLabel = new Label("", smallLabelStyle);
        tableTwo.add(healthBarsLabel).pad(0);
        tableTwo.row();

        TextButton trackBtn = new TextButton("Camera Tracking", tbStyle);
        trackBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                View.trackSelected = !View.trackSelected;
                updateLabels();
            }
        });
        tableTwo.add(trackBtn).size(btnWidth, btnHeight);
        trackLabel = new Label("", smallLabelStyle);
        tableTwo.add(trackLabel).pad(0);
        tableTwo.row();

        TextButton resetBtn = new TextButton("Reset Everything", tbStyle);
        resetBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The reset runs only in the OK action, so nothing changes until the player
                // confirms; Cancel uses the shared default handler.
                PopUpMenu reallyReset = new PopUpMenu("Confirm Reset", new String[]{"Really reset everything? No undoing this!"});
                reallyReset.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                    @Override
                    public void execute(PopUpMenu menu) {
                        GameData.resetEverything();
                    }
                });
                reallyReset.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                // The popup is shown on this menu's stage, and updateLabels runs as soon as it
                // opens, before the player answers.
                reallyReset.show(stage);
                updateLabels();
            }
        });
        tableTwo.add(resetBtn).size(btnWidth, btnHeight);
        tableTwo.row();

        TextButton enablePaidBtn = new TextButton("Enable Ads", tbStyle);
        enablePaidBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Same confirm pattern as above: GameData.resetAds runs only after OK.
                PopUpMenu reallyReset = new PopUpMenu("Confirm Enable Ads", new String[]{"This will enable advertising again."});
                reallyReset.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                    @Override
                    public void execute(PopUpMenu menu) {
                        GameData.resetAds();
                    }
                });
                reallyReset.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                reallyReset.show(stage);
                updateLabels();
            }
        });
        tableTwo.add(enablePaidBtn).size(btnWidth, btnHeight);
        tableTwo.row();

        TextButton disablePaidBtn = new TextButton("Disable Ads", tbStyle);
        disablePaidBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only OK calls disableAdsPermanently; closing with Cancel leaves the ad state as
                // it was.
                PopUpMenu reallyReset = new PopUpMenu("Confirm Disable Ads", new String[]{"This will disable advertising."});
                reallyReset.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                    @Override
                    public void execute(PopUpMenu menu) {
                        GameData.disableAdsPermanently();
                    }
                });
                reallyReset.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                reallyReset.show(stage);
                updateLabels();
            }
        });
        tableTwo.add(disablePaidBtn).size(btnWidth, btnHeight);
        tableTwo.row();

        TextButton resetUpgradesBtn = new TextButton("Reset Upgrades", tbStyle);
        resetUpgradesBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                PopUpMenu resetPop = new PopUpMenu("Confirm Reset", new String[]{"Really reset upgrades?"});
                resetPop.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                    @Override
                    public void execute(PopUpMenu menu) {
                        // The reset is applied to the player's upgrade set only after
                        // confirmation.
                        Upgrades.resetUpgrades(Upgrades.playerUpgrades);
                    }
                });
                resetPop.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                resetPop.show(stage);
                updateLabels();
            }
        });
        tableTwo.add(resetUpgradesBtn).size(btnWidth, btnHeight);
        tableTwo.row();

        TextButton hudDrawBtn = new TextButton("Draw HUD Menu", tbStyle);
        hudDrawBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // debugHUDDraw is toggled and shown here but is not among the keys loadPrefs and
                // savePrefs handle.
                View.debugHUDDraw = !View.debugHUDDraw;
                updateLabels();
            }
        });
        tableTwo.add(hudDrawBtn).size(btnWidth, btnHeight);
        hudDrawLabel = new Label("", smallLabelStyle);
        tableTwo.add(hudDrawLabel).pad(0);
        tableTwo.row();

        TextButton resetMissionsBtn = new TextButton("Reset Missions", tbStyle);
        resetMissionsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                PopUpMenu resetPop = new PopUpMenu("Confirm Reset Missions", new String[]{"Really set all missions as incomplete?"});
                resetPop.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                    @Override
                    public void execute(PopUpMenu menu) {
                        // All mission completion is cleared only after OK; the completion button
                        // below uses the same confirm flow for the opposite change.
                        GameData.resetAllMissionCompletion();
                    }
                });
                resetPop.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                resetPop.show(stage);
                updateLabels();
            }
        });
        tableTwo.add(resetMissionsBtn).size(btnWidth, btnHeight);
        tableTwo.row();

        TextButton completeAllMissionsBtn = new TextButton("Complete Missions", tbStyle);
        completeAllMissionsBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                PopUpMenu resetPop = new PopUpMenu("Confirm Complete Missions", new String[]{"Really set all missions as complete?"});
                resetPop.addButton("OK", PopUpMenu.RESPONSE.OK, new PopUpMenu.ResponseAction() {
                    @Override
                    public void execute(PopUpMenu menu) {
                        GameData.setAllMissionsComplete();
                    }
                });
                resetPop.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                resetPop.show(stage);
                updateLabels();
            }
        });
        tableTwo.add(completeAllMissionsBtn).size(btnWidth, btnHeight);
        tableTwo.row();

        // A horizontal slider from -30 to 30 in steps of 1, which bounds any score set through
        // this screen to that range.
        final Slider adaptiveBar = new Slider(-30, 30, 1, false, skin);
        adaptiveBar.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The slider value is a float on whole steps, so the cast drops only the fraction;
                // 12.0 becomes 12 and -7.0 becomes -7.
                int newScore = (int)adaptiveBar.getValue();
                AdaptiveDifficulty.getInstance().score.setScore(newScore);
                updateLabels();
            }
        });
        // The dashes are a placeholder; updateLabels at the end of initialize replaces them with
        // the current score.
        adaptiveLabel = new Label("----", Main.instance.fontManager.normalLabelStyle);
        // The score label takes its own row, and the slider sits in the row under it.
        tableTwo.add(adaptiveLabel).size(btnWidth, btnHeight).row();
        tableTwo.add(adaptiveBar).size(btnWidth, btnHeight);
        tableTwo.row();

        // Order matters: the preferences must be bound before loadPrefs reads them, and loadPrefs
        // must run before updateLabels so the labels show the loaded values.
        debugPrefs = Tools.getPreferences("debug");
        loadPrefs();
        updateLabels();
    }

    /**
     * Turns on debug outlines for every cell, or none, in all four tables at once, following
     * View.debugTables.
     */
    private void updateDebug() {
        Table.Debug d;
        if (View.debugTables) {
            d = Table.Debug.all;
        } else {
            d = Table.Debug.none;
        }
        mainTable.debug(d);
        topTable.debug(d);
        tableOne.debug(d);
        tableTwo.debug(d);
    }

    /**
     * Copies twelve stored flags into the static View fields; missing keys fall back to false
     * except drawHealthBars, which defaults to true so health bars show on a fresh install.
     */
    private void loadPrefs() {
        View.debugModuleAiming = debugPrefs.getBoolean("debugModuleAiming", false);
        View.debugTables = debugPrefs.getBoolean("debugTables", false);
        View.debugSteering = debugPrefs.getBoolean("debugSteering", false);
        View.debugExplosions = debugPrefs.getBoolean("debugExplosions", false);
        View.debugBodies = debugPrefs.getBoolean("debugBodies", false);
        View.debugWeaponRanges = debugPrefs.getBoolean("debugWeaponRanges", false);
        View.debugTargets = debugPrefs.getBoolean("debugTargets", false);
        View.drawHealthBars = debugPrefs.getBoolean("drawHealthBars", true);
        View.trackSelected = debugPrefs.getBoolean("trackSelected", false);
        View.debugWaypoints = debugPrefs.getBoolean("debugWaypoints", false);
        View.debugMissileWaypoints = debugPrefs.getBoolean("debugMissileWaypoints", false);
        View.debugFactions = debugPrefs.getBoolean("debugFactions", false);
    }

    /**
     * Writes the same twelve keys that loadPrefs reads; flush is what persists them, so without it
     * the values would stay in memory only.
     */
    private void savePrefs() {
        debugPrefs.putBoolean("debugModuleAiming", View.debugModuleAiming);
        debugPrefs.putBoolean("debugTables", View.debugTables);
        debugPrefs.putBoolean("debugSteering", View.debugSteering);
        debugPrefs.putBoolean("debugExplosions", View.debugExplosions);
        debugPrefs.putBoolean("debugBodies", View.debugBodies);
        debugPrefs.putBoolean("debugWeaponRanges", View.debugWeaponRanges);
        debugPrefs.putBoolean("debugTargets", View.debugTargets);
        debugPrefs.putBoolean("drawHealthBars", View.drawHealthBars);
        debugPrefs.putBoolean("trackSelected", View.trackSelected);
        debugPrefs.putBoolean("debugWaypoints", View.debugWaypoints);
        debugPrefs.putBoolean("debugMissileWaypoints", View.debugMissileWaypoints);
        debugPrefs.putBoolean("debugFactions", View.debugFactions);
        debugPrefs.flush();
    }

    /**
     * Maps true to "On" and false to "Off"; for example, after toggling Targets on, targetsLabel
     * reads On.
     */
    private void setLabelText(Label label, boolean enabled) {
        labelState = enabled ? "On" : "Off";
        label.setText(labelState);
    }

    @Override
    public void updateLabels() {
        setLabelText(weaponRangesLabel, View.debugWeaponRanges);
        setLabelText(targetsLabel, View.debugTargets);
        setLabelText(waypointsLabel, View.debugWaypoints);
        setLabelText(missileWaypointsLabel, View.debugMissileWaypoints);
        setLabelText(healthBarsLabel, View.drawHealthBars);
        setLabelText(trackLabel, View.trackSelected);
        setLabelText(tablesLabel, View.debugTables);
        setLabelText(factionsLabel, View.debugFactions);
        setLabelText(hudDrawLabel, View.debugHUDDraw);
        // The score is fetched fresh each time, so a slider move shows up in the label straight
        // after setScore.
        adaptiveLabel.setText("Adaptive: " + AdaptiveDifficulty.getInstance().getScore());
        // Runs last so the table debug mode follows the current value of View.debugTables.
        updateDebug();

    }

    /**
     * Calls kill on every entity whose faction ID matches; it compares enum values with ==, which
     * is correct for enum constants.
     */
    public static void destroyAllFactionUnits(Faction.ID id) {
        for (Entity e : Entity.entities) {
            if (e.getFactionID() == id) {
                e.kill();
            }
        }
    }

    /**
     * Uses an index loop over Entity.entities, reading size on each pass, and removes matching
     * entities through removeByGod rather than kill.
     */
    public static void removeFromGameAllFactionUnits(Faction.ID id) {
        Entity e;
        for (int i = 0; i < Entity.entities.size; i++) {
            e = Entity.entities.get(i);
            if (e.factionID == id) {
                e.removeByGod();
            }
        }
    }

    /**
     * Applies removeByGod to each entity in the list, with no faction check.
     */
    public static void removeAllUnitsFromGame() {
        for (int i = 0; i < Entity.entities.size; i++) {
            Entity.entities.get(i).removeByGod();
        }
    }

    /**
     * Hiding the menu is the point where toggled flags are persisted, so the parent hide runs
     * first and then the flags are saved.
     */
    @Override
    public void hide() {
        super.hide();
        savePrefs();
    }
}
