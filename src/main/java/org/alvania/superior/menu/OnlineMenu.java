/*
 * Builds the online-play screen: navigation buttons, a password-change popup, an opponent-name
 * field with "Fight" and "Find Opponent" buttons, and labels for rank, rating, wins and losses.
 * The widgets the static methods touch are held in static fields, so other code can call
 * queueLabelUpdate or setOpponentNameText without a reference to the screen. queueLabelUpdate only
 * raises a flag; render consumes it once and refreshes the labels from Online's getters, then
 * draws the stage and calls Online.update every frame. The static methods need the constructor to
 * have run first.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.online.Online;
import org.alvania.superior.utils.MoreColors;

public class OnlineMenu extends AbstractMenu {

    private Skin skin = MenuTools.getSkin();
    /**
     * Static so the static methods can reach them; each new OnlineMenu rebinds them to its own
     * widgets, so only the most recently built instance is updated.
     */
    private static TextField nameField;
    private static Label scoreLabel, rankLabel, winLabel, lossLabel;
    /**
     * Read and written only inside the class-locked synchronized methods below, so a queue from
     * one thread and a consume from the render thread cannot interleave.
     */
    private static boolean needLabelUpdate;

    private float btnWidth = MenuTools.btnWidth;
    private float btnHeight = MenuTools.btnHeight;

    /**
     * Lays out a top-aligned outer table that fills the stage: first a button grid, then a fight
     * table sized to the full view width and 75% of its height.
     */
    public OnlineMenu() {
        Table table = createTable();
        stage.addActor(table);
        table.setFillParent(true);
        table.align(Align.top);
        Table buttonTable = createTable();
        buttonTable.align(Align.left);
        // Every cell in the button grid defaults to one standard button size, left aligned; later
        // cells override this only where they call size explicitly.
        buttonTable.defaults().size(btnWidth, btnHeight).align(Align.left);
        table.add(buttonTable).row();
        {
            TextButton b = new TextButton(Lang.Text.back.value, skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    goBack();
                }
            });
            buttonTable.add(b);
        }
        {
            TextButton b = new TextButton(Lang.Text.units.value, skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    Main.instance.setScreen(Main.instance.unitMenu);
                }
            });
            buttonTable.add(b);
        }
        {
            TextButton b = new TextButton(Lang.Text.research.value, skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    Main.instance.setScreen(Main.instance.researchMenu);
                }
            });
            buttonTable.add(b);
        }
        {
            TextButton b = new TextButton(Lang.Text.perks.value, skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent changeEvent, Actor actor) {
                    Main.instance.setScreen(Main.instance.perkMenu);
                }
            });
            buttonTable.add(b);
        }
        {
            // createIAPMenuButton can return null, in which case nothing is added and the first
            // row holds four buttons instead of five.
            TextButton b = MenuTools.createIAPMenuButton(Lang.Text.add_credits.value);
            if (b != null) buttonTable.add(b);
        }
        // Ends the navigation row; the buttons below form the second row of the grid.
        buttonTable.row();
        {
            TextButton b = new TextButton("Code", skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent e, Actor a) {
                    Main.instance.setScreen(Main.instance.redeemCodeMenu);
                }
            });
            buttonTable.add(b);
        }
        {
            TextButton b = new TextButton("Change Password", skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent e, Actor a) {
                    PopUpMenu p = new PopUpMenu("Change Password", new String[] { "Please enter password information" });
                    Label oldLabel = new Label("Old Password", skin);
                    Label newLabel = new Label("New Password", skin);
                    Label confirmNewLabel = new Label("Confirm New:", skin);
                    final TextField oldField = new TextField("", skin);
                    final TextField newField = new TextField("", skin);
                    final TextField confirmNewField = new TextField("", skin);
                    // All three fields are masked with '*'; the order of the array has no effect.
                    for (TextField field : new TextField[] { oldField, confirmNewField, newField }) {
                        field.setPasswordCharacter('*');
                        field.setPasswordMode(true);
                    }
                    p.row();
                    p.add(oldLabel).size(btnWidth);
                    p.add(oldField).expandX().fillX().row();
                    p.add(newLabel).size(btnWidth);
                    p.add(newField).expandX().fillX().row();
                    p.add(confirmNewLabel).size(btnWidth);
                    p.add(confirmNewField).expandX().fillX().row();
                    // Checks run in order: the confirm field must match, the new password must
                    // have at least 6 characters, and it must differ from the old one. The first
                    // failure shows an error and returns before any request is sent; for example
                    // new and confirm both "abc" pass the match check but fail the length check.
                    PopUpMenu.ResponseAction okResponse = new PopUpMenu.ResponseAction() {
                        @Override
                        public void execute(PopUpMenu parent) {
                            String oldPw = oldField.getText();
                            String newPw = newField.getText();
                            if (!newPw.equals(confirmNewField.getText())) {
                                PopUpMenu.error("New password does not match confirm new passed field");
                                return;
                            }
                            if (newPw.length() < 6) {
                                PopUpMenu.error("New password must be at least " + 6 + " characters long");
                                return;
                            }
                            if (newPw.equals(oldPw)) {
                                PopUpMenu.error("Cannot change to identical password as old password");
                                return;
                            }
                            Online.requestPasswordChange(oldPw, newPw);
                        }
                    };
                    p.addButton("OK", PopUpMenu.RESPONSE.OK, okResponse);
                    p.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                    p.show(Main.getCurrentStage());
                }
            });
            // Double width and a two-column span, so this button covers two cells of the grid.
            buttonTable.add(b).size(btnWidth * 2, btnHeight).colspan(2);
        }
        {
            TextButton b = new TextButton(Lang.Text.help.value, skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    showHelp();
                }
            });
            buttonTable.add(b).size(btnWidth, btnHeight);
        }
        {
            TextButton b = new TextButton("Leader Board", skin);
            b.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Asks Online for the leader boards first, then switches to the leader screen.
                    Online.getLeaderBoards();
                    Main.instance.setScreen(Main.instance.leaderMenu);
                }
            });
            buttonTable.add(b).size(btnWidth, btnHeight);
        }
        Table fightTable = createTable();
        fightTable.defaults().size(btnWidth, btnHeight);
        // The fight table takes 75% of the view height below the button grid.
        table.add(fightTable).size(View.WIDTH, View.HEIGHT * 0.75f).row();
        nameField = new TextField("", skin);
        nameField.setMessageText("Enter opponent name");
        fightTable.add(nameField).size(btnWidth * 2, btnHeight);
        TextButton fightButton = new TextButton("Fight", skin);
        fightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String name = nameField.getText();
                // Only an empty name is rejected; a name of spaces passes and is sent to
                // Online.fightByName.
                if (name.length() < 1) {
                    PopUpMenu.error("Invalid player name");
                    return;
                }
                Online.fightByName(name);
            }
        });
        fightButton.setColor(MoreColors.MISSION_COLOR);
        fightButton.setUserObject(MenuTools.getActorData(MoreColors.MISSION_COLOR));
        fightTable.add(fightButton).size(btnWidth * 1.5f, btnHeight * 1.0f).colspan(2).row();
        TextButton findOpponentButton = new TextButton("Find Opponent", skin);
        findOpponentButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Online.fight();
            }
        });
        findOpponentButton.setColor(MoreColors.MISSION_COLOR);
        findOpponentButton.setUserObject(MenuTools.getActorData(MoreColors.MISSION_COLOR));
        fightTable.add(findOpponentButton).size(btnWidth * 1.5f, btnHeight * 1.0f).colspan(3).align(Align.right).row();
        // From here on, cells default to half the button height for the stat rows; cells added
        // earlier keep the sizes they were given.
        fightTable.defaults().height(btnHeight * 0.5f);
        Label rankLabelLabel = new Label("Rank: ", skin);
        rankLabelLabel.setAlignment(Align.right, Align.right);
        // Initial texts ("0", and "1200" for the rating) are shown until the first updateLabels
        // call replaces them.
        rankLabel = new Label("0", skin);
        fightTable.add(rankLabelLabel).align(Align.right).fill();
        fightTable.add(rankLabel).align(Align.right).fill().row();
        Label rankNote = new Label("Ranks are updated periodically", Main.instance.fontManager.smallLabelStyle);
        rankNote.setAlignment(Align.right, Align.right);
        // The note spans both label columns and is padded by a distance scaled with View.RATIO.
        fightTable.add(rankNote).align(Align.right).colspan(2).padLeft(View.RATIO * 32).width(btnWidth * 2).fill().row();
        Label scoreLabelLabel = new Label("Rating: ", skin);
        scoreLabelLabel.setAlignment(Align.right, Align.right);
        scoreLabel = new Label("1200", skin);
        fightTable.add(scoreLabelLabel).align(Align.right).fill();
        fightTable.add(scoreLabel).align(Align.right).fill().row();
        Label winLabelLabel = new Label("Wins: ", skin);
        winLabelLabel.setAlignment(Align.right, Align.right);
        winLabel = new Label("0", skin);
        fightTable.add(winLabelLabel).align(Align.right).fill();
        fightTable.add(winLabel).align(Align.right).fill().row();
        Label lossLabelLabel = new Label("Losses: ", skin);
        lossLabelLabel.setAlignment(Align.right, Align.right);
        lossLabel = new Label("0", skin);
        fightTable.add(lossLabelLabel).align(Align.right).fill();
        fightTable.add(lossLabel).align(Align.right).fill().row();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void render(float delta) {
        // The flag is consumed before super.render so refreshed labels are drawn in the same
        // frame. Online.update runs after drawing, once per frame while this screen renders.
        if (isLabelUpdateQueued()) {
            updateLabels();
        }
        super.render(delta);
        Online.update();
    }

    /**
     * Safe to call many times before the next frame; all calls collapse into a single refresh.
     */
    public static synchronized void queueLabelUpdate() {
        needLabelUpdate = true;
    }

    /**
     * Tests and clears the flag under one lock, so a queue arriving between the test and the clear
     * cannot be lost.
     */
    private static synchronized boolean isLabelUpdateQueued() {
        if (needLabelUpdate) {
            needLabelUpdate = false;
            return true;
        }
        return false;
    }

    @Override
    public void updateLabels() {
        // update rank and score
        int rating = Online.getEloScore();
        String rateString = "Unknown";
        if (rating >= 0) rateString = Integer.toString(rating);
        scoreLabel.setText(rateString);
        int rank = Online.getRank();
        int maxRank = Online.getLowestRank();
        int wins = Online.getWins();
        int losses = Online.getLosses();

        rankLabel.setText(rank + " out of " + maxRank);
        winLabel.setText(Integer.toString(wins));
        lossLabel.setText(Integer.toString(losses));
    }

    private void showHelp() {
        String s = Lang.Text.online_help.value;
        // Builds a simple popup from the localized help text and shows it on whatever stage is
        // current.
        PopUpMenu.simpleMenu(Lang.Text.help.value, s).show(Main.getCurrentStage());
    }

    /**
     * Writes into the static field, so calling this before any OnlineMenu has been constructed
     * throws NullPointerException.
     */
    public static void setOpponentNameText(String name) {
        nameField.setText(name);
    }

}
