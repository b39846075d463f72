/*
 * Builds and runs the main menu screen. The constructor stores itself in the static instance and
 * builds one Stage with several overlaid tables: a centered column of navigation buttons, a
 * top-left credits label, a top-right tip label, and bottom tables for login, feedback, buying
 * credits and removing ads. Most buttons just switch Main.instance to another screen, while
 * skirmish first checks the player fleet. The constructor also swaps the shared skin's default
 * styles for big-font copies, so widgets built later from that skin with default styles inherit
 * them. updateLabels refreshes the credits text and picks a new random tip, and show tops up
 * credits before the stage is displayed.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.billing.SKU;
import org.alvania.superior.data.GameData;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.MissionData;
import org.alvania.superior.utils.Tools;

public class MainMenu extends AbstractMenu {
	/**
	 * Set by each construction, so a second MainMenu replaces the first as the static handle.
	 */
	public static MainMenu instance;
	private Skin skin;
	private TextButton.TextButtonStyle textButtonStyle;
    private Table table;
	private Window.WindowStyle windowStyle;
	private Label.LabelStyle labelStyle;
	private SelectBox.SelectBoxStyle selectBoxStyle;
	private int btnWidth = MenuTools.btnWidth;
	private int btnHeight = MenuTools.btnHeight;
	/**
	 * Thirty percent wider than a normal button; for example, a 200 pixel button width gives 260.
	 */
	private int wideBtnWidth = (int)(btnWidth * 1.3f);
    private Label creditsLabel;
    private Label buildNumberLabel;
	private Label tipLabel;

	public MainMenu() {
		instance = this;
        initialize();
    }
	
	/**
	 * Static, refilled by loadTips on each construction and read only by updateTip; libGDX
	 * Array.random returns null when empty, which would show "Tip: null".
	 */
	private static Array<String> tips;
	
	private void initialize() {
		loadTips();
		skin = MenuTools.getSkin();
        stage = new Stage();

		// The copy constructors let the font changes below go into new style objects, which then
		// replace the skin's "default" and "dialog" entries. Because the skin comes from the
		// shared asset manager, other menus that use default styles get the big fonts too.
		textButtonStyle = new TextButton.TextButtonStyle(skin.get(TextButton.TextButtonStyle.class));
        labelStyle = new Label.LabelStyle(skin.get(Label.LabelStyle.class));
		selectBoxStyle = new SelectBox.SelectBoxStyle(skin.get(SelectBox.SelectBoxStyle.class));
		windowStyle = new Window.WindowStyle(skin.get("dialog", Window.WindowStyle.class));

		BitmapFont bigFont = Main.instance.fontManager.getSizeAppropriateFont();
		textButtonStyle.font = bigFont;
		labelStyle.font = bigFont;
		selectBoxStyle.font = bigFont;
		// The drop-down list of a select box has its own style, so its font must be set
		// separately.
		selectBoxStyle.listStyle.font = bigFont;
		windowStyle.titleFont = Main.instance.fontManager.getLargeSizeAppropriateFont();

        skin.add("default", textButtonStyle);
        skin.add("default", labelStyle);
		skin.add("default", selectBoxStyle);
		skin.add("dialog", windowStyle);

		// MenuTools.resetScrollPane looks up "blackScrollPane" by name, so this registration must
		// happen before any module or structure pane is reset.
		ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle(skin.get(ScrollPane.ScrollPaneStyle.class));
		scrollPaneStyle.background = new TextureRegionDrawable(art.none);
		skin.add("blackScrollPane", scrollPaneStyle);

		userDataTable = createTable();
		userDataTable.setFillParent(true);
		userDataTable.align(Align.topLeft);
		stage.addActor(userDataTable);
		// This is placeholder text until updateLabels writes the real credit count.
		creditsLabel = new Label("Credits: ", labelStyle);
		userDataTable.add(creditsLabel).align(Align.center);
		userDataTable.row();

		Table mainButtonTable = new Table();
        stage.addActor(mainButtonTable);
		mainButtonTable.setFillParent(true);
		mainButtonTable.align(Align.bottomLeft);
		table = createTable();
		table.setSize(300f, 300f);
		table.align(Align.center);
		// setFillParent makes the table take the stage's size when it is laid out, so the button
		// column is centered on the whole screen.
		table.setFillParent(true);
		stage.addActor(table);

		// Buttons stack in the order they are added: mission, skirmish, units, research, an
		// optional debug button, perks, options, help, then the desktop-only controls and quit
		// buttons.
		final TextButton missionTB = new TextButton(Lang.Text.mission.value, textButtonStyle);
		MenuTools.setAsMissionButton(missionTB);
		missionTB.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				selectMission();
			}
		});
		table.add(missionTB).align(Align.center).size(btnWidth, btnHeight);
		table.row();
		final TextButton skirmishTB = new TextButton(Lang.Text.skirmish.value, textButtonStyle);
		MenuTools.setAsMissionButton(skirmishTB);
		skirmishTB.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				startBattle();
			}
		});
		table.add(skirmishTB).align(Align.center).size(btnWidth, btnHeight);
		table.row();

		final TextButton unitsTB = new TextButton(Lang.Text.units.value, textButtonStyle);
		MenuTools.setAsProgressButton(unitsTB);
		unitsTB.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Main.instance.setScreen(Main.instance.unitMenu);
			}
		});
		table.add(unitsTB).align(Align.center).size(btnWidth, btnHeight);
		table.row();

		final TextButton researchTB = new TextButton(Lang.Text.research.value, textButtonStyle);
		MenuTools.setAsProgressButton(researchTB);

		researchTB.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Main.instance.setScreen(Main.instance.researchMenu);
			}
		});
		table.add(researchTB).align(Align.center).size(btnWidth, btnHeight);
		table.row();

		// The debug menu entry exists only when the application log level is LOG_DEBUG.
		if (Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
			TextButton debugButton = new TextButton("Debug", textButtonStyle);

			debugButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Main.instance.setScreen(Main.instance.debugMenu);
				}
			});
			table.add(debugButton).align(Align.center).size(btnWidth, btnHeight).row();
		}

		TextButton perkButton = new TextButton(Lang.Text.perks.value, textButtonStyle);

		perkButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Main.instance.setScreen(Main.instance.perkMenu);
			}
		});
		table.add(perkButton).size(btnWidth, btnHeight).row();

		TextButton optionsButton = new TextButton(Lang.Text.options.value, textButtonStyle);

		optionsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Main.instance.setScreen(Main.instance.optionsMenu);
			}
		});
		table.add(optionsButton).size(btnWidth, btnHeight).row();

		TextButton showHelpButton = new TextButton(Lang.Text.help.value, textButtonStyle);

		showHelpButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// showHelp is static and shows on Main.getCurrentStage, so other screens can call
				// it as well.
				MainMenu.showHelp();
			}
		});
		table.add(showHelpButton).size(btnWidth, btnHeight).row();

		if (Main.isDesktop()) {
			TextButton controlHelpButton = new TextButton("Controls", textButtonStyle);

			controlHelpButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					showControlHelp();
				}
			});
			table.add(controlHelpButton).size(btnWidth, btnHeight).row();
		}

		if (Main.isDesktop()) {
			// Created with the skin's default style, which by now is the big-font copy registered
			// above. Quitting goes through Main.instance.handleBackButton instead of exiting
			// directly.
			TextButton quitButton = new TextButton("Quit", skin);

			quitButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Main.instance.handleBackButton();
				}
			});
			table.add(quitButton).size(btnWidth, btnHeight).row();
		}

		Table bottomLeft = createTable();
		// The position stays at the origin, so this table covers the left third of the screen and
		// its cells sit at the table's default center alignment.
		bottomLeft.setSize(View.WIDTH * .3333f, View.HEIGHT);
		stage.addActor(bottomLeft);

        // only allow login menu on Android / iOS
        if (!Main.isDesktop() && Main.isOnlineEnabled()) {
            TextButton loginButton = new TextButton(Lang.Text.online.value, skin);
            loginButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    Main.instance.setScreen(Main.instance.loginMenu);
                }
            });
            bottomLeft.add(loginButton).size(btnWidth, btnHeight * 2).align(Align.center).row();
        }
		TextButton showFeedbackButton = new TextButton(Lang.Text.feedback.value, skin);
		showFeedbackButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Without a feedback handler, a popup shows a fixed contact text instead of
				// starting an email.
				if (Main.instance.feedbackHandler != null) {
					Main.instance.feedbackHandler.startEmail();
				} else {
					PopUpMenu.simpleMenu(Lang.Text.feedback.value, "Please leave us feedback at feedback @ game-studio.example").show(stage);
				}
			}
		});

		bottomLeft.add(showFeedbackButton).size(wideBtnWidth, btnHeight).align(Align.center).row();

		Table bottomMiddle = createTable();
		bottomMiddle.setSize(View.WIDTH * .3333f, View.HEIGHT);
		// Despite the name, x is two thirds of the view width, so this table spans the right
		// third; with a width of 1200 it starts at about 800 and is about 400 wide.
		float bottomMiddleX = View.WIDTH * .6667f;
		bottomMiddle.setPosition(bottomMiddleX, 0);
		stage.addActor(bottomMiddle);

		TextButton buyCreditsButton = new TextButton(Lang.Text.add_credits.value, skin);
		// The shared ActorData for the IAP color comes from MenuTools' cache, which needs
		// MenuTools.initialize to have run.
		buyCreditsButton.setUserObject(MenuTools.getActorData(MenuTools.iapColor));
		buyCreditsButton.setColor(MenuTools.iapColor);
		buyCreditsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				openIAPMenu();
			}
		});
		// The button is built on every platform but added to the screen only on non-desktop
		// platforms.
		if (!Main.isDesktop()) {
			bottomMiddle.add(buyCreditsButton).size(btnWidth, btnHeight * 2).align(Align.center).row();
		}

		TextButton removeAdsButton = new TextButton(Lang.Text.iap_remove_ads.value, skin);
		removeAdsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// There are three outcomes: no purchase manager, ads already disabled (both show a
				// popup), or a RemoveAds purchase is started.
				if (Main.instance.purchaseManager == null) {
					PopUpMenu.simpleMenu(Lang.Text.cannot_purchase.value, Lang.Text.no_purchase_method.value).show(stage);
				} else {
					if (!GameData.isAdsEnabled()) {
						PopUpMenu.simpleMenu(Lang.Text.cannot_purchase.value, Lang.Text.ads_already_disabled_no_purchase.value).show(Main.getCurrentStage());
					} else {
						Main.instance.purchaseManager.executePurchase(SKU.Item.RemoveAds);
					}
				}
			}
		});
		// The remove-ads button appears only on mobile platforms other than iOS.
		if (!Main.isIOS() && !Main.isDesktop()) {
			bottomMiddle.add(removeAdsButton).size(wideBtnWidth, btnHeight).row();
		}

		tipTable = createTable();
		tipTable.setFillParent(true);
		tipTable.align(Align.topRight);
		stage.addActor(tipTable);
	    tipLabel = new Label("tip:", Main.instance.fontManager.normalLabelStyle);
		tipLabel.setWrap(true);
		// Wrapping is limited to a third of the view width, so long multi-line tips fold inside
		// the top-right corner.
		tipTable.add(tipLabel).width(View.WIDTH / 3);
		tipLabel.setTouchable(Touchable.enabled);
        tipLabel.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Touching the tip refreshes both labels, so the player gets a new random tip and
                // an updated credit count; returning true claims the touch.
                updateLabels();
                return true;
            }
        });


		bottomRight = createTable();
		// With a 1200×800 view this gives a 400×160 table at x=800, flush with the bottom-right
		// corner; this class adds nothing to it.
		bottomRight.setSize(View.WIDTH / 3, View.HEIGHT / 5);
		float bottomRightX = View.WIDTH - bottomRight.getWidth();
		bottomRight.setPosition(bottomRightX, 0);
		stage.addActor(bottomRight);
	}

	@Override
	public void updateLabels() {
        creditsLabel.setText(Lang.Text.credits.value + ": " + GameData.getCredits());
        updateTip();
    }

	private static void loadTips() {
		tips = new Array<String>();
		String[] simpleTips = new String[]{
				"Unlock new weapons and upgrade equipment in the Research menu",
				"You can buy more research points for 1000 credits each",
				"Use select mode to control multiple units",
				"Use info mode to see a unit's armor and equipment",
				"Attitude determines how close a unit gets to the enemy\n" +
						"\"Defensive\" stays at max weapon range\n" +
						"\"Aggressive\" goes in close",
				"You may give orders to units while the game is paused\n" +
						"This allows for more strategic gameplay",
				"Assign units to control groups in the Unit menu for easy unit selection",
				"Too many buttons in combat? Hide them in the Options menu.",
                "You can turn of automatic ship movement in the Options menu."
		};
		for (String s : simpleTips) {
			tips.add(s);
		}
	}

	private Table userDataTable;
	private Table bottomRight;
	private Table tipTable;

	private void updateTip() {
		// The same tip can come up again on consecutive calls, because each pick is independent.
		String tip = tips.random();
		tipLabel.setText("Tip: " + tip);
	}

	@Override
	public void show() {
		super.show();
		// Credits are topped up before the stage is shown.
		GameData.ensureMinimumCredits();
        Tools.showScreen(stage);
		Tools.restoreStageColor(stage, 0.4f);
	}


	private void startBattle() {
		// Starting a battle is refused when the fleet has no units or allNone reports true; the
		// early return leaves the current mission untouched.
		if (Fleet.playerFleet.getUnits().size == 0 || Fleet.playerFleet.allNone()) {
			PopUpMenu.simpleMenu("No Units", "You have no units to fight with. Go to the Units menu.").show(stage);
			return;
		}
        // The skirmish mission is stored before the HUD's startMission runs and before the HUD
        // becomes the screen.
        MissionData.setMission(Mission.createSkirmishMission());
		Main.instance.hud.startMission();
	    Main.instance.setScreen(Main.instance.hud);
	}

	private void selectMission() {
		Main.instance.setScreen(Main.instance.missionSelectMenu);
	}

	private void openIAPMenu() {
		Main.instance.setScreen(Main.instance.iapMenu);
	}

	public static void showHelp() {
		String helpMsg = Lang.Text.main_help.value;
		PopUpMenu.simpleMenu(Lang.Text.help.value, Align.left, helpMsg).show(Main.getCurrentStage());
	}
	
	private void showControlHelp() {
		// Describes the desktop mouse and keyboard bindings; the button that opens it is built
		// only on desktop.
		String msg = "Left Mouse Button - move to location, attack enemy unit, follow friendly unit\n"
				+ "Right Mouse Button - view unit information\n"
				+ "Space or P - pause combat\n"
				+ "Escape - deselect / exit\n"
				+ "Ctrl-NUMBER (1-9) - assign selected units to control group\n"
				+ "NUMBER (1-9) - select units in control group";
		PopUpMenu.simpleMenu("Controls", Align.left, msg).show(Main.getCurrentStage());
	}
	
}
