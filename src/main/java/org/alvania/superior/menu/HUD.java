/*
 * Builds and runs the in-battle overlay on one scene2d Stage. It has a bottom button bar, a left
 * column of battle stats, a right column with mission and FPS labels and the control-group
 * buttons, a floating attitude button, and a centred table of timed messages. The constructor
 * builds everything once through initialize. show applies the option-driven visibility. render
 * then runs every frame: it refreshes the labels, acts the stage, draws it only while paused
 * unless View.debugHUDDraw is set, rebuilds the message table and applies any held zoom button.
 * Select and query modes share one highlight image that moves between their buttons, and enabling
 * either mode first disables both.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;

import org.alvania.superior.Cloud;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.View;
import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.data.GameData;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.entity.action.StructureActions;
import org.alvania.superior.font.FontUtils;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.missions.AdaptiveDifficulty;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.MissionData;
import org.alvania.superior.missions.MissionType;
import org.alvania.superior.online.Online;
import org.alvania.superior.reinforce.Reinforce;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.Tools;

public class HUD extends AbstractMenu {

    /**
     * Filled in pairs per group, the "+" add button first and then the numbered select button;
     * toggleHidden tells them apart by the "+" in their text. A new array is created on every
     * initialize.
     */
    public static Array<TextButton> controlGroupButtons;
    /**
     * Groups are numbered 1 to 4 when passed to InputHandler, not 0 to 3.
     */
    public static final int numControlGroups = 4;
    public static Button selectBoxBtn;
    public static Button queryButton;
    public static TextButton zoomInBtn;
    public static TextButton zoomOutBtn;
    public static TextButton helpBtn;
    private Label queryUnitInfo;
    private Table bottomTable;
    private Table leftTable;
    private Table rightTable;
    private Label creditsEarned;
    private Label enemyUpgradeInfo;
    private Label wavesInfo;
    private Label missionLabel;
    private Label FPSlabel;
    private Image highlight;
    /**
     * Counts render calls; HUDMessage measures its age in these frames rather than in seconds, and
     * the count is static so it is shared by every HUD instance.
     */
    private static int hudFrame;
    private TextButton attitudeBtn;
    private static String onlineOpponentName = "";
    private Table specialMessageTable;
    private Label pausedLabel;
    /**
     * A DelayedRemovalArray so a message can remove itself from inside the render loop; removals
     * made between begin and end are applied at end.
     */
    private DelayedRemovalArray<HUDMessage> hudMessages = new DelayedRemovalArray<HUDMessage>();
    /**
     * Sizes scale from MenuTools; for example, if MenuTools.btnHeight were 60, btnHeight would be
     * 54 and addBtnWidth 43.2.
     */
    float btnWidth = MenuTools.btnWidth * 0.8f;
    float btnHeight = MenuTools.btnHeight * 0.9f;
    float addBtnWidth = btnHeight * 0.8f;
    private Structure.Attitude currentAttitude = Structure.Attitude.NORMAL;
    /**
     * Offsets the one-in-five-frames refresh in updateLabels, so this HUD's refresh need not land
     * on the same frame as other work using IntervalManager offsets.
     */
    private static int frameOffset = IntervalManager.getNextOffset();
    private PopUpMenu.ResponseAction confirmEndBattleAction = new PopUpMenu.ResponseAction() {
        @Override
        public void execute(PopUpMenu thisMenu) {
            // The popup is removed before the battle ends, so it is off its stage before endBattle
            // runs.
            thisMenu.remove();
            Main.instance.endBattle();
        }
    };
    /**
     * Reused and cleared on each call instead of being allocated every frame; sb holds the
     * query-unit text and missionSB holds the campaign label.
     */
    private com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
    private com.badlogic.gdx.utils.StringBuilder missionSB = new com.badlogic.gdx.utils.StringBuilder();

    public HUD() {
        initialize();
    }

    /**
     * Must run before show or render, because both dereference the tables, labels and buttons
     * created here. A fresh Stage is created on every call.
     */
    public void initialize() {
        controlGroupButtons = new Array<TextButton>();
        stage = new Stage();
        Skin skin = MenuTools.getSkin();

        Label.LabelStyle labelStyle = new Label.LabelStyle(skin.get(Label.LabelStyle.class));
        labelStyle.font = Main.instance.fontManager.getLargeSizeAppropriateFont();
        pausedLabel = new Label(Lang.Text.paused.value, labelStyle);
        // Centres the label horizontally using the width of its initial text; for example, with
        // View.WIDTH 800 and a label width 100, x is 350.
        float pausedX = View.WIDTH / 2 - pausedLabel.getWidth() / 2f;
        float pausedY = View.HEIGHT * 0.8f;
        pausedLabel.setPosition(pausedX, pausedY);
        stage.addActor(pausedLabel);

        // Spans the full width and half the height, with its bottom edge at 20% of the screen
        // height; messages stack upward from the bottom because of the bottom alignment.
        specialMessageTable = createTable();
        specialMessageTable.setSize(View.WIDTH, View.HEIGHT * 0.5f);
        specialMessageTable.setPosition(View.WIDTH / 2 - specialMessageTable.getWidth() / 2f, View.HEIGHT * 0.2f);
        specialMessageTable.align(Align.bottom | Align.center);
        specialMessageTable.defaults().pad(0f).space(0f);
        stage.addActor(specialMessageTable);

        bottomTable = createTable();
        leftTable = createTable();
        leftTable.align(Align.topLeft);
        leftTable.setFillParent(true);
        bottomTable.align(Align.bottom | Align.center);
        bottomTable.setFillParent(true);
        stage.addActor(bottomTable);
        stage.addActor(leftTable);


        // Select and query buttons exist only off desktop, and this branch is the only place these
        // static fields are assigned. disableSelectMode and disableQueryMode therefore check them
        // for null.
        if (!Main.isDesktop()) {
            selectBoxBtn = new Button(skin);
            selectBoxBtn.pad(8f);
            Image selectImage = new Image(art.selectButtonSprite);
            selectImage.setScaling(Scaling.fit);
            selectBoxBtn.add(selectImage).pad(0f).space(0f);
            selectBoxBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // The button toggles: a press while the mode is on turns it off, and otherwise
                    // it turns the mode on.
                    if (InputHandler.selectMode) {
                        disableSelectMode();
                    } else {
                        enableSelectMode();
                    }
                }
            });
            bottomTable.add(selectBoxBtn).size(btnWidth, btnHeight);

            queryButton = new Button(skin);
            queryButton.pad(8f);
            Image queryImage = new Image(art.queryButtonSprite);
            queryImage.setScaling(Scaling.fit);
            queryButton.add(queryImage).pad(0f).space(0f);
            queryButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    if (InputHandler.queryMode) {
                        disableQueryMode();
                    } else {
                        enableQueryMode();
                    }
                }
            });
            bottomTable.add(queryButton).size(btnWidth, btnHeight);
        }
        Button deselectBtn = new Button(skin);
        deselectBtn.pad(8f);
        Image deselectImage = new Image(art.deselectButtonSprite);
        deselectImage.setScaling(Scaling.fit);
        deselectBtn.add(deselectImage);
        deselectBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Clears the selection and the inspected unit and leaves info mode; select mode is
                // left as it is.
                InputHandler.clearSelectedStructs();
                InputHandler.clearQueryUnit();
                disableQueryMode();
            }
        });
        bottomTable.add(deselectBtn).size(btnWidth, btnHeight);

        Button pauseBtn = new Button(skin);
        pauseBtn.pad(8f);
        pauseBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                pauseGame();
            }
        });
        bottomTable.add(pauseBtn).size(btnWidth, btnHeight);
        Image pauseImage = new Image(art.pauseButtonSprite);
        pauseImage.setScaling(Scaling.fit);
        pauseBtn.add(pauseImage);


        creditsEarned = new Label(Lang.Text.credits_earned.value, Main.instance.fontManager.monoLabelStyle);
        // Measured once from the credits label and reused for the single-line rows; queryUnitInfo
        // gets no fixed height because its text spans many lines.
        float labelHeight = FontUtils.labelHeight(creditsEarned);
        leftTable.add(creditsEarned).align(Align.left).height(labelHeight).pad(6f);
        leftTable.row();
        wavesInfo = new Label(Lang.Text.waves.value, Main.instance.fontManager.monoLabelStyle);
        leftTable.add(wavesInfo).align(Align.left).height(labelHeight).pad(6f).row();
        enemyUpgradeInfo = new Label(Lang.Text.enemy_upgrade_level.value, Main.instance.fontManager.monoLabelStyle);
        leftTable.add(enemyUpgradeInfo).align(Align.left).height(labelHeight).pad(6f).row();
        queryUnitInfo = new Label(Lang.Text.unit_info.value, Main.instance.fontManager.monoLabelStyle);
        leftTable.add(queryUnitInfo).align(Align.left).pad(6f).row();

        TextButton endBtn = new TextButton(Lang.Text.end.value, skin);
        endBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                endBattlePopUp();
            }
        });
        bottomTable.add(endBtn).size(btnWidth, btnHeight);

        // Debug builds get a fast-forward toggle in place of help, so helpBtn is not assigned on
        // that path; toggleHidden guards it with a null check.
        if (Main.isDebug()) {
            TextButton fastForwardBtn = new TextButton("----", skin);
            // The initial text reflects Main.fastForward at build time, and the listener flips the
            // flag and relabels the button to match.
            if (Main.fastForward) {
                fastForwardBtn.setText("Fast");
            } else {
                fastForwardBtn.setText("Normal");
            }
            bottomTable.add(fastForwardBtn).size(btnWidth, btnHeight);
            fastForwardBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    Main.fastForward = !Main.fastForward;
                    if (Main.fastForward) {
                        fastForwardBtn.setText("Fast");
                    } else {
                        fastForwardBtn.setText("Normal");
                    }
                }
            });
        } else {
            helpBtn = new TextButton(Lang.Text.help.value, skin);
            helpBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    showHelp();
                }
            });
            bottomTable.add(helpBtn).size(btnWidth, btnHeight);
        }

        // The zoom buttons have no listeners; handleZoomButtons polls isPressed every frame, so
        // holding a button keeps zooming.
        zoomOutBtn = new TextButton("-", skin);
        bottomTable.add(zoomOutBtn).size(btnHeight, btnHeight);
        zoomInBtn = new TextButton("+", skin);
        bottomTable.add(zoomInBtn).size(btnHeight, btnHeight);


        attitudeBtn = new TextButton(Lang.Text.normal.value, skin);
        attitudeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Cycles NORMAL, AGGRESSIVE, DEFENSIVE, RETREAT and back to NORMAL from
                // currentAttitude. The result is applied to every selected structure, and then the
                // label is recomputed. When the selection is mixed, currentAttitude is DEFENSIVE,
                // so one press sets all of them to RETREAT.
                Structure.Attitude att;
                switch (currentAttitude) {
                    case NORMAL:
                        att = Structure.Attitude.AGGRESSIVE;
                        break;
                    case AGGRESSIVE:
                        att = Structure.Attitude.DEFENSIVE;
                        break;
                    case DEFENSIVE:
                        att = Structure.Attitude.RETREAT;
                        break;
                    case RETREAT:
                        att = Structure.Attitude.NORMAL;
                        break;
                    default:
                        Tools.log.error("unhandled attitude - attitudeBtn (HUD)");
                        att = Structure.Attitude.NORMAL;
                }
                for (Structure me : InputHandler.selectedStructs) {
                    me.attitude = att;
                }
                setCurrentAttitude();
            }
        });
        attitudeBtn.setSize(btnWidth, btnHeight);
        // Placed just above the bottom bar at 1.1 button heights, with its right edge inset by a
        // tenth of a button height; it is added directly to the stage, not to a table.
        float attitudeY = (btnHeight) * 1.1f;
        float attitudeX = View.WIDTH - attitudeBtn.getWidth() - (btnHeight) * 0.1f;
        attitudeBtn.setPosition(attitudeX, attitudeY);
        stage.addActor(attitudeBtn);


        rightTable = createTable();

        // Occupies the right quarter of the screen and its upper half, lowered by 8 pixels.
        rightTable.setSize(View.WIDTH * 0.25f, View.HEIGHT * 0.5f);
        rightTable.setPosition(View.WIDTH * 0.75f, View.HEIGHT * 0.5f - 8);
        stage.addActor(rightTable);

        rightTable.align(Align.topRight);
        missionLabel = new Label("", skin);
        rightTable.add(missionLabel).align(Align.right).row();
        FPSlabel = new Label("fps", skin);
        rightTable.add(FPSlabel).align(Align.right).row();

        // each control group gets an "add selected" button and a "select group" button
        for (int i = 1; i <= numControlGroups; i++) {
            TextButton addBtn = new TextButton("+", skin);
            // Copied into a per-iteration local because an anonymous class can only capture
            // effectively final locals; each listener stores its own group number in myIdx.
            int index = i;
            addBtn.addListener(new ChangeListener() {
                int myIdx = index;

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // Clearing first makes "+" replace the group's contents with the current
                    // selection rather than append to it.
                    InputHandler.clearControlGroup(myIdx);
                    InputHandler.addSelectedToControlGroup(myIdx);
                }
            });
            rightTable.add(addBtn).align(Align.right).size(addBtnWidth, btnHeight);
            TextButton mainBtn = new TextButton(Integer.toString(i), skin);
            mainBtn.addListener(new ChangeListener() {
                int myIdx = index;

                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    InputHandler.selectFromControlGroup(myIdx);
                }
            });
            rightTable.add(mainBtn).align(Align.right).size(btnHeight * 1f, btnHeight).row();
            controlGroupButtons.add(addBtn);
            controlGroupButtons.add(mainBtn);
        }
        TextButton allBtn = new TextButton("All", skin);
        allBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                InputHandler.selectAllPlayerControlled();
            }
        });
        // Spans both columns with a width equal to one add button plus one select button, so its
        // edges line up with the pairs above.
        rightTable.add(allBtn).align(Align.right).width(addBtnWidth + btnHeight).height(btnHeight).colspan(2).row();


        // One image shared by the select and query buttons; addActorAt(0) places it behind the
        // icon, and remove() detaches it from whichever button holds it.
        highlight = new Image(MenuTools.createSelectionHighlight());
        highlight.setSize(btnWidth, btnHeight);
        highlight.setScaling(Scaling.stretch);

        bottomTable.layout();
    }

    public void pauseGame() {
        // Flips the current pause state, so the same button both pauses and resumes.
        Main.setPauseState(!Main.isPaused());
    }

    public void endBattlePopUp() {
        // Resetting the flag lets the end popup appear even if it was already shown once this
        // mission.
        Mission.getCurrentMission().showedMissionEndPopUp = false;
        Mission.getCurrentMission().showEndMissionPopUp(true);
    }

    @Override
    public void updateLabels() {
        // refresh mission info and enemy upgrade labels
        setLabelTexts();

        // Credits, FPS and wave counts refresh only on every fifth frame, while the mission and
        // upgrade labels are set on every call.
        if ((Main.frame + frameOffset) % 5 == 0) {
            creditsEarned.setText(Lang.Text.credits_earned.value + ": " + String.valueOf(GameData.getDestroyEnemyCredits()));
            FPSlabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
            updateWaves();
        }
        // display unit info
        if (InputHandler.selectedQueryUnit == null || InputHandler.selectedQueryUnit.destroyed) {
            queryUnitInfo.setText("");
            InputHandler.selectedQueryUnit = null;
            return;
        }
        Structure queryUnit = InputHandler.selectedQueryUnit;
        // Empties the reused builder before the text is rebuilt.
        sb.delete(0, sb.length);
        sb.append("Type:   ").append(queryUnit.modelType).append("\n");
        sb.append("Value:  ").append(queryUnit.getTotalValue()).append("\n");
        sb.append(Lang.Text.armor.value).append(":  ").append(String.format("%.0f", queryUnit.getHealth())).append("\n");
        sb.append("Shield: ").append(String.format("%.0f", queryUnit.getTotalShieldCharge())).append("\n");
        sb.append("Mass:   ").append(String.format("%.0f tons", queryUnit.mass)).append("\n");
        sb.append(Lang.Text.speed.value).append(":  ").append(String.format("%.1f m/s", queryUnit.getSpeed())).append("\n");
        sb.append(Lang.Text.attitude.value).append(":  ").append(queryUnit.attitude).append("\n");
        for (org.alvania.superior.modules.Module module : queryUnit.getAllInstalledModules()) {
            sb.append(module.toString()).append("\n");
        }
        // Only carrier units get the fighter lines appended after their module list.
        if (queryUnit.structureActions != null && queryUnit.structureActions instanceof StructureActions.CarrierActions) {
            StructureActions.CarrierActions carrierActions = (StructureActions.CarrierActions)queryUnit.structureActions;
            addCarrierInfo(sb, carrierActions);
        }

        queryUnitInfo.setText(sb.toString());
    }

    private void addCarrierInfo(com.badlogic.gdx.utils.StringBuilder sb, StructureActions.CarrierActions carrierActions) {
        // Produces lines such as "Active Fighters: 3 / 6" and then "Remaining Fighters: 4".
        sb.append("Active Fighters: ").append(carrierActions.getActiveFighters()).append(" / ").append(carrierActions.getMaxActiveFighters()).append("\n");
        sb.append("Remaining Fighters: ").append(carrierActions.getRemainingFighters()).append("\n");
    }

    /**
     * The physics world, entity lists, input state, sky and clouds are reset before the mission's
     * start processing. Labels are set, then player structures and reinforcements are added. The
     * camera reset and unpause come last.
     */
    public void startMission() {
        Physics.resetWorld();
        Main.resetLists();
        GameData.reportStartMission();
        InputHandler.reset();
        Main.instance.view.setSkyBackground();
        Cloud.reset();

        Mission currentMission = Mission.getCurrentMission();
        currentMission.processMissionStart();

        if (Main.instance.analytics != null) {
            // Analytics receives the sector for campaign missions and the mission type name for
            // all others.
            String analStr = (currentMission.missionType == MissionType.Campaign) ? currentMission.sector.toString() : currentMission.missionType.toString();
            Main.instance.analytics.missionStart(analStr);
        }

        if (currentMission.missionType == MissionType.Campaign) {
            // Adaptive-difficulty waves are added only to campaign missions.
            currentMission.addAdaptiveDifficultyWaves();
        }

        InputHandler.clearControlGroups();
        setLabelTexts();
        Structure.addPlayerStructures();
        Reinforce.spawnReinforcements();

        View.resetCameraPosition();
        Main.setPauseState(false);
    }

    /**
     * Called every frame through updateLabels and once from startMission; a mission type outside
     * the three handled cases throws.
     */
    private void setLabelTexts() {
        Mission currentMission = Mission.getCurrentMission();
        // set mission type info label
        switch (currentMission.missionType) {
            case Campaign:
                missionSB.delete(0, missionSB.length);
                // Yields text such as "Campaign Sector (3 , 5)".
                missionSB.append("Campaign Sector (").append(currentMission.sector.getCol());
                missionSB.append(" , ").append(currentMission.sector.getRow()).append(")");
                // The adaptive score is appended only when the app log level is LOG_DEBUG.
                if (Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
                    missionSB.append("\nAdaptive: ").append(AdaptiveDifficulty.getInstance().getScore());
                }
                missionSB.append("\nWin Streak: ");
                int winStreak = GameData.getWinStreak();
                // A win streak of exactly 100 is shown as "MAX"; any other value is shown as a
                // number.
                if (winStreak == 100) {
                    missionSB.append("MAX");
                } else {
                    missionSB.append(winStreak);
                }
                missionLabel.setText(missionSB.toString());
                break;
            case Skirmish:
                missionLabel.setText(Lang.Text.skirmish.value + " Mission");
                break;
            case Online:
                missionLabel.setText("Enemy: " + Online.getOpponentName() + ", Rating: " + Online.getOpponentRating());
                break;
            default:
                throw new GdxRuntimeException("unhandled");
        }
        // Formatted to two decimals, so a level of 1.5 shows as "1.50".
        enemyUpgradeInfo.setText(Lang.Text.enemy_upgrade_level.value + ": " + String.format("%.2f", getEnemyUpgradeLevel(currentMission.missionType)));
    }

    private float getEnemyUpgradeLevel(MissionType missionType) {
        if (missionType == MissionType.Online) {
            // Online matches show the opponent's upgrade level instead of the local mission data.
            return Online.getOpponentUpgradeLevel();
        } else {
            return MissionData.enemyUpgradeLevel;
        }
    }

    /**
     * Hidden widgets get a zero-size cell so the table collapses around them instead of leaving a
     * gap. The sizes restored here must match the sizes set in initialize. Add buttons are
     * recognised by "+" in their text, which the numbered labels "1" to "4" never contain.
     */
    private void toggleHidden() {
        boolean visible = !OptionsMenu.getControlGroupButtonsHidden();
        for (TextButton button : controlGroupButtons) {
            button.setVisible(visible);
            Cell cell = rightTable.getCell(button);
            if (visible) {
                if (button.getText().toString().contains("+")) {
                    cell.size(addBtnWidth, btnHeight);
                } else {
                    cell.size(btnHeight, btnHeight);
                }
            } else {
                cell.size(0f, 0f);
            }
        }

        visible = !OptionsMenu.getZoomButtonsHidden();
        zoomInBtn.setVisible(visible);
        zoomOutBtn.setVisible(visible);
        if (!visible) {
            bottomTable.getCell(zoomInBtn).size(0f);
            bottomTable.getCell(zoomOutBtn).size(0f);
        } else {
            bottomTable.getCell(zoomInBtn).size(btnHeight);
            bottomTable.getCell(zoomOutBtn).size(btnHeight);
        }

        if (helpBtn != null) {
            visible = !OptionsMenu.getHUDHelpBtnHidden();
            helpBtn.setVisible(visible);
            if (!visible) {
                bottomTable.getCell(helpBtn).size(0f);
            } else {
                bottomTable.getCell(helpBtn).size(btnWidth, btnHeight);
            }
        }

        // FPSlabel is only made invisible and keeps its row in the right table.
        visible = OptionsMenu.getShowFPS();
        FPSlabel.setVisible(visible);

        // Forces the bottom table and its parents to lay out again with the changed cell sizes.
        bottomTable.invalidateHierarchy();
    }

    @Override
    public void show() {
        AudioManager.reset();
        // Lays out the bottom table before the option-driven sizes are applied.
        bottomTable.layout();
        toggleHidden();
    }

    @Override
    public void hide() {
        super.hide();
        // Removes every message, including permanent ones, which otherwise never leave the list.
        specialMessageTable.clear();
        hudMessages.clear();
    }

    @Override
    public void render(float delta) {
        // Incremented before the messages update, so a message created during a frame starts at
        // that frame's count.
        hudFrame++;

        pausedLabel.setVisible(Main.isPaused());

        // don't show if no units are selected
        attitudeBtn.setVisible(InputHandler.selectedStructs.size > 0);

        updateLabels();

        this.stage.act(delta);

        // Without the debug flag the stage is drawn only while paused; otherwise it is drawn every
        // frame.
        if (!View.debugHUDDraw) {
            if (Main.isPaused()) {
                stage.draw();
            }
        } else {
            stage.draw();
        }

        // The message table is rebuilt each frame from hudMessages, in list order and up to each
        // message's limit; begin and end defer the self-removals made in update.
        specialMessageTable.clear();
        hudMessages.begin();
        for (HUDMessage message : hudMessages) {
            message.update();
            message.addToTable();
        }
        hudMessages.end();

        handleZoomButtons();
    }

    private void handleZoomButtons() {
        // A held button zooms by 0.25 on every frame; if both are pressed, zoom-in wins.
        if (zoomInBtn.isPressed()) {
            View.zoomCamera(-0.25f);
        } else if (zoomOutBtn.isPressed()) {
            View.zoomCamera(0.25f);
        }
    }

    public void showMessage(String message) {
        // Uses the NORMAL duration and fades out.
        new HUDMessage(message, true, Duration.NORMAL);
    }
    public void showMessage(String message, Duration duration) { new HUDMessage(message, true, duration); }

    // permanent messages do not fade out; they are cleared when the HUD is hidden
    public void showPermanentMessage(String message) {
        new HUDMessage(message, false);
    }

    /**
     * Creating one registers it: the constructor adds its label to the table and appends it to
     * hudMessages, so callers need not keep a reference.
     */
    class HUDMessage {
        /**
         * The table shows at most 8 labels; messages past that stay in the list but are not
         * displayed that frame.
         */
        private int maxLimit = 8;
        public Label label;
        public int startFrame;
        /**
         * Measured in hudFrame counts and defaults to 180 frames.
         */
        private long duration = Duration.NORMAL.time;

        /**
         * Once fading starts, alpha drops by 0.03 per frame, so a fully opaque label reaches zero
         * after 34 frames.
         */
        private float fadeStep = 0.03f;

        private boolean fadeOut;

        private HUDMessage(String message, boolean fade) {
            fadeOut = fade;
            startFrame = hudFrame;
            label = new Label(message, MenuTools.getSkin());
            addToTable();
            hudMessages.add(this);
        }

        private HUDMessage(String message, boolean fade, Duration duration) {
            this(message, fade);
            this.duration = duration.time;
        }

        private void addToTable() {
            // Counts every child of specialMessageTable, which holds only message labels.
            if (specialMessageTable.getChildren().size >= maxLimit) {
                return;
            }
            float height = label.getStyle().font.getLineHeight();
            specialMessageTable.add(label).align(Align.center).height(height).row();
        }

        public void update() {
            if (!fadeOut) return;

            // For example, a NORMAL message started at hudFrame 100 begins fading when the
            // difference first exceeds 180, at frame 281.
            if (hudFrame - startFrame > duration) {
                label.getColor().a -= fadeStep;
                if (label.getColor().a <= 0) {
                    // Called inside render's begin and end, so the removal takes effect at end and
                    // the current loop is not disturbed.
                    hudMessages.removeValue(this, true);
                }
            }
        }
    }

    /**
     * Durations are counts of render calls, so at 60 renders a second SHORT lasts about one second
     * before fading.
     */
    public enum Duration {
        SHORT(60), NORMAL(180), LONG(300);
        public int time;
        Duration(int time) {
            this.time = time;
        }
    }

    public void enableSelectMode() {
        // Both modes are cleared first so that only one button holds the highlight.
        disableAllModes();
        InputHandler.selectMode = true;
        selectBoxBtn.addActorAt(0, highlight);
        new HUDMessage("Multi-Select mode", true);
    }

    public void disableSelectMode() {
        InputHandler.selectMode = false;
        if (selectBoxBtn != null) {
            // Resets any tint on the button; highlight.remove() also detaches the image if the
            // query button holds it.
            selectBoxBtn.setColor(Color.WHITE);
        }
        highlight.remove();
    }

    public void enableQueryMode() {
        disableAllModes();
        InputHandler.queryMode = true;
        queryButton.addActorAt(0, highlight);
        new HUDMessage("Info Mode", true);
    }

    public void disableQueryMode() {
        InputHandler.queryMode = false;
        if (queryButton != null) {
            queryButton.setColor(Color.WHITE);
        }
        highlight.remove();
    }

    public void disableAllModes() {
        disableQueryMode();
        disableSelectMode();
    }

    private void updateWaves() {

        int total = Mission.getCurrentMission().getEnemyWavesCount();
        int dead = Mission.getCurrentMission().getDestroyedEnemyWavesCount();
        // Shows text such as "2 / 5 Waves Destroyed".
        wavesInfo.setText(dead + " / " + total + " Waves Destroyed");
    }

    /**
     * Tallies the attitudes of the selected structures. A mixed selection shows the "mixed" text
     * and sets currentAttitude to DEFENSIVE, which the attitude button then cycles to RETREAT. A
     * uniform selection picks the shared attitude through the strict-majority checks. An empty
     * selection counts as uniform, because every count equals zero, and no count is strictly
     * greater, so it resolves to NORMAL.
     */
    public void setCurrentAttitude() {
        int totalSelected = InputHandler.selectedStructs.size;
        int aggressive = 0;
        int defensive = 0;
        int normal = 0;
        int retreat = 0;
        for (int i = 0; i < InputHandler.selectedStructs.size; i++) {
            Structure item = InputHandler.selectedStructs.get(i);
            switch (item.attitude) {
                case NORMAL:
                    normal++;
                    break;
                case AGGRESSIVE:
                    aggressive++;
                    break;
                case DEFENSIVE:
                    defensive++;
                    break;
                case RETREAT:
                    retreat++;
                    break;
                default:
                    throw new GdxRuntimeException("unhandled");
            }
        }
        // True only when a single attitude accounts for every selected structure; for example, 3
        // AGGRESSIVE out of 3 is unanimous, but 2 of 3 is not.
        boolean unanimousVote = aggressive == totalSelected || normal == totalSelected || defensive == totalSelected || retreat == totalSelected;
        if (!unanimousVote) {
            currentAttitude = Structure.Attitude.DEFENSIVE;
            attitudeBtn.setText(Lang.Text.mixed.value);
            return;
        }
        // if there is a majority of agressive, defensive, or retreat

        if (aggressive > normal && aggressive > defensive && aggressive > retreat) {
            currentAttitude = Structure.Attitude.AGGRESSIVE;
        } else if (defensive > aggressive && defensive > normal && defensive > retreat) {
            currentAttitude = Structure.Attitude.DEFENSIVE;
        } else if (retreat > aggressive && retreat > defensive && retreat > normal) {
            currentAttitude = Structure.Attitude.RETREAT;
        } else {
            currentAttitude = Structure.Attitude.NORMAL;
        }
        String label;
        switch (currentAttitude) {
            case NORMAL:
                label = Lang.Text.normal.value;
                break;
            case AGGRESSIVE:
                label = Lang.Text.aggressive.value;
                break;
            case DEFENSIVE:
                label = Lang.Text.defensive.value;
                break;
            case RETREAT:
                label = Lang.Text.retreat.value;
                break;
            default:
                label = "?";
        }
        attitudeBtn.setText(label);
    }

    private void showHelp() {
        Main.pauseGame(false);
        // The help popup is left-aligned and shown on Main.getCurrentStage() rather than on this
        // HUD's own stage.
        PopUpMenu menu = PopUpMenu.simpleMenu(Lang.Text.help.value, Align.left, Lang.Text.hud_help.value);
        menu.show(Main.getCurrentStage());
    }
}
