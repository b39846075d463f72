/*
 * Builds the research screen, where the player spends research points to unlock modules and raise
 * their upgrade levels, and spends credits to buy more research points. The constructor lays out a
 * header row, an upgrades column, a description column and a separate module table;
 * setSelectedModuleType then picks the module whose upgrades are shown. Every purchase changes
 * GameData or the player's upgrades first and then calls updateLabels, which rebuilds the totals,
 * the upgrades table and the description from that state. selectedModuleType and upgradeMap are
 * shared by the listeners and popup actions, and upgradeMap is emptied and refilled on each
 * rebuild.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.font.FontUtils;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.PopUpMenu.RESPONSE;
import org.alvania.superior.menu.PopUpMenu.ResponseAction;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.ModuleData.BaseModule;
import org.alvania.superior.modules.ModuleStats;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.upgrades.Upgrades.ModuleUpgrades;
import org.alvania.superior.upgrades.Upgrades.UpgradeType;
import org.alvania.superior.utils.MoreColors;
import org.alvania.superior.utils.Tools;

public class ResearchMenu extends AbstractMenu {

    /**
     * Shared by every bar image made in createUpgradeLevelImages: filled for levels already
     * bought, empty for the rest up to five.
     */
    private TextureRegionDrawable
            emptyUpgradeDrawable = new TextureRegionDrawable(art.upgradeEmpty),
            filledUpgradeDrawable = new TextureRegionDrawable(art.upgradeFilled);

    private Skin skin;
    private Table upgradesTable, descriptionTable, moduleTable;
    private ScrollPane scrollPane;

    private Image selectedButtonHighlight;
    private Button selectedButton;
    private Label researchPointsLabel, creditsLabel;
    private Label.LabelStyle largeLabelStyle;
    private Label.LabelStyle smallLabelStyle;

    float btnWidth = MenuTools.btnWidth;
    float btnHeight = MenuTools.btnHeight;

    /**
     * Bars are a 48th of the view width and twice as tall; if View.WIDTH is 1920 they come out 40
     * wide and 80 tall.
     */
    float barWidth = View.WIDTH / 48;
    float barHeight = barWidth * 2f;

    /**
     * The "+" buttons are square and never smaller than 64; with 80-tall bars they grow to 80 by
     * 80 so they line up with the bars.
     */
    float smallBtnWidth = Math.max(barHeight, 64);
    float smallBtnHeight = Math.max(barHeight, 64);

    /**
     * While null, updateUpgrades leaves the upgrades table empty, so no "+" button or unlock panel
     * can refer to a missing module.
     */
    private ModuleType selectedModuleType;

    /**
     * Keys are both "+" buttons and upgrade confirmation popups, each mapped to the upgrade type
     * it acts on; entries last only until the next updateUpgrades clears the map.
     */
    private ObjectMap<Object, UpgradeType> upgradeMap = new ObjectMap<Object, UpgradeType>();

    public ResearchMenu() {
	skin = MenuTools.getSkin();
	NinePatch patch = skin.getAtlas().createPatch("blue-selection-box");
	NinePatchDrawable drawable = new NinePatchDrawable(patch);
	selectedButtonHighlight = new Image(drawable);

	// Each style is a copy of the skin's default label style with a font from the font manager, so
	// the skin's own style is left unchanged.
	if (largeLabelStyle == null) {
	    largeLabelStyle = new Label.LabelStyle(skin.get(Label.LabelStyle.class));
	    largeLabelStyle.font = Main.instance.fontManager.getLargeSizeAppropriateFont();
	}
	if (smallLabelStyle == null) {
	    smallLabelStyle = new Label.LabelStyle(skin.get(Label.LabelStyle.class));
	    smallLabelStyle.font = Main.instance.fontManager.getSizeAppropriateFont();
	}

	// layer table
	Table table = createTable();
	// The layered table fills the left half of the screen, anchored at its top-left corner.
	table.setSize(View.WIDTH / 2, View.HEIGHT);
	table.setPosition(0, 0);
	table.align(Align.topLeft);

	stage.addActor(table);

	Table topLabelsTable = createTable();
	topLabelsTable.align(Align.left);
	// Header row: back button, research point total, buy button, credit total and help button.
	table.add(topLabelsTable).colspan(0).row();

	TextButton backBtn = new TextButton(Lang.Text.back.value, skin);
	backBtn.addListener(new ChangeListener() {
	    @Override
	    public void changed(ChangeEvent event, Actor actor) {
		goBack();
	    }
	});
	topLabelsTable.add(backBtn).size(btnWidth, btnHeight).align(Align.left);
	researchPointsLabel = new Label(Lang.Text.research.value, skin);
	topLabelsTable.add(researchPointsLabel);
	TextButton buyBtn = new TextButton(Lang.Text.buy.value, skin);
	buyBtn.addListener(new ChangeListener() {
	    @Override
	    public void changed(ChangeEvent event, Actor actor) {
		buyResearchPoints();
	    }
	});
	topLabelsTable.add(buyBtn).size(btnWidth * 0.5f, btnHeight);
	creditsLabel = new Label(Lang.Text.credits.value, skin);
	topLabelsTable.add(creditsLabel);
	TextButton helpBtn = new TextButton(Lang.Text.help.value, skin);
	helpBtn.addListener(new ChangeListener() {
	    @Override
	    public void changed(ChangeEvent event, Actor actor) {
		showHelp();
	    }
	});
	topLabelsTable.add(helpBtn).size(btnWidth, btnHeight);

	upgradesTable = createTable();
	upgradesTable.align(Align.topLeft);
	// Second row: the upgrades column and the description column, each a third of the view width,
	// side by side.
	table.add(upgradesTable).width(View.WIDTH / 3).align(Align.topLeft).padTop(16);

	descriptionTable = createTable();
	descriptionTable.align(Align.topLeft);
	table.add(descriptionTable).padLeft(64).width(View.WIDTH / 3).align(Align.topLeft);

	// Added straight to the stage, outside the layered table, and filled below with one entry for
	// every module type.
	moduleTable = createTable();
	stage.addActor(moduleTable);
	if (View.debugTables) {
	    for (Table t : tables) {
		t.debug();
	    }
	}

	MenuTools.setModulesScrollPane(new Array<ModuleType>(ModuleType.values()), moduleTable);
	// Fills the totals and the module-dependent tables before the first layout, so the initial
	// sizes take the real text into account.
	updateLabels();
	table.layout();
    }

    @Override
    public void updateLabels() {
	researchPointsLabel.setText(Lang.Text.research.value + " " + GameData.getResearchPoints());
	creditsLabel.setText(Lang.Text.credits.value + " " + GameData.getCredits());
	refreshUpgradeImages();
	BaseModule m = ModuleData.getModuleData(selectedModuleType);
	if (m == null) {
	    return;
	}
	ModuleUpgrades myUpgrades = Upgrades.playerUpgrades.getModule(m.moduleType);
	ModuleStats.createModuleStats(descriptionTable, m, myUpgrades);
    }


    /**
     * Replaces the table's contents with the unlock cost and an unlock button. A module type whose
     * name is "None" returns before the clear, leaving the table as the caller left it.
     */
    private void showLockedItem(final BaseModule unlockModule, Table table) {
	if (unlockModule.moduleType.toString().equals("None")) {
	    return;
	}
	table.clear();
	final int unlockCost = unlockModule.getUnlockCost();
	table.add(new Label(Lang.Text.research_to_unlock.value, skin)).padTop(16).row();
	table.add(new Label(Lang.Text.cost.value + " " + unlockCost, skin)).align(Align.center).row();
	TextButton btnUnlock = new TextButton(Lang.Text.unlock.value, skin);
	table.add(btnUnlock).size(btnWidth, btnHeight).align(Align.center).row();

	btnUnlock.addListener(new ChangeListener() {
	    @Override
	    public void changed(ChangeEvent event, Actor actor) {
		// Affordability is checked when the button is pressed, against the current balance, before
		// the confirmation dialog opens.
		if (canAffordResearch(unlockCost)) {
		    unlockNewModule(unlockModule.moduleType, unlockCost);
		} else {
		    PopUpMenu m = PopUpMenu.simpleMenu(Lang.Text.cannot_afford.value,
			    Lang.Text.cannot_afford_module.value);
		    m.show(stage);
		}
	    }
	});
    }

    /**
     * Points are spent only when OK is pressed in the confirmation dialog; Cancel changes nothing.
     */
    private void unlockNewModule(final ModuleType myType, final int cost) {
	// ask if user wants to unlock and if so spend the rp!
	// confirm dialog
	ResponseAction unlockPressed = new ResponseAction() {
	    @Override
	    public void execute(PopUpMenu menu) {
		// add new module to shop
		Shop.addModuleToShop(myType);
		// spend the points
		GameData.adjustResearchPoints(-1 * cost);
		// Saving before updateLabels means the rebuilt upgrades table reflects the module that was
		// just added to the shop and the lowered balance.
		GameData.saveData();
		updateLabels();

		if (Main.instance.analytics != null) {
		    Main.instance.analytics.unlockModule(myType);
		}
	    }
	};
	String confirmMsg = String.format(Lang.Text.unlock_for_points.value, cost);
	PopUpMenu confirmMenu = new PopUpMenu(myType.toString(), confirmMsg);
	confirmMenu.addButton(Lang.Text.ok.value, RESPONSE.OK, unlockPressed);
	confirmMenu.addButton(Lang.Text.cancel.value, RESPONSE.CANCEL, PopUpMenu.defaultCancel);
	confirmMenu.show(stage);
    }

    private void addNarrowHeightTextLabel(Label l) {
	float labelHeight = FontUtils.labelHeight(l);
	descriptionTable.add(l).height(labelHeight).padBottom(12).align(Align.left);
    }

    private Label.LabelStyle greenTxtLabelStyle;

    private void addInfoRow(String keyText, String valueText, String maxValue) {
	Label key = new Label(keyText, skin);
	Label value = new Label(valueText, skin);
	Label max = new Label(maxValue, skin);

	if (greenTxtLabelStyle == null) {
	    greenTxtLabelStyle = new Label.LabelStyle(key.getStyle());
	    greenTxtLabelStyle.fontColor = MoreColors.LIGHT_GREEN;
	}
	if (!valueText.equals(maxValue)) {
	    value.setStyle(greenTxtLabelStyle);
	} else {
	    max.setText("");
	}
	for (Label l : new Label[] { key, value, max }) {
	    addNarrowHeightTextLabel(l);
	}

	descriptionTable.row();
    }

    /**
     * Affordability is checked again here because points can change while the dialog is open. The
     * cost is read before the level is raised, so the player pays the price of the current level.
     */
    private void increaseUpgradeLevel(final UpgradeType upgradeType) {
	ModuleUpgrades myModule = Upgrades.playerUpgrades.getModule(selectedModuleType);
	int cost = myModule.getUpgradeCost(upgradeType);
	if (!canAffordResearch(cost)) {
	    PopUpMenu noMoney = PopUpMenu.simpleMenu(Lang.Text.cannot_upgrade.value,
		    Lang.Text.cannot_afford.value);
	    noMoney.noFade = true;
	    noMoney.show(stage);
	} else {
	    myModule.incrementLevel(upgradeType);
	    GameData.adjustResearchPoints(-1 * cost);
	    updateLabels();

	    if (Main.instance.analytics != null) {
		int newUpgradeLevel = Upgrades.playerUpgrades.getModule(selectedModuleType).getLevel(upgradeType);
		Main.instance.analytics.upgradeModule(selectedModuleType, upgradeType, newUpgradeLevel);
	    }
	}
	// Player upgrades are saved on both paths, including when the purchase was refused.
	GameData.savePlayerUpgrades();
    }

    private boolean canAffordResearch(int cost) {
	// A cost equal to the balance is affordable: with 3 points, a cost of 3 passes and leaves 0.
	return cost <= GameData.getResearchPoints();
    }

    private ChangeListener btnClickListener = new ChangeListener() {
	@Override
	public void changed(ChangeEvent event, Actor actor) {
	    TextButton btnModuleType = (TextButton) actor;
	    ModuleType m = ModuleType.getByName(btnModuleType.getText().toString());
	    if (m == null) {
		Tools.FatalError("btnModuleType is null");
	    }
	    selectedModuleType = m;
	    updateLabels();
	}
    };

    /**
     * Handles the "+" button of one upgrade row: it finds the upgrade type through upgradeMap,
     * refuses once the level reaches five, and otherwise asks for confirmation, showing the bonus
     * per level and the cost.
     */
    private ChangeListener increaseBtnListener = new ChangeListener() {
	@Override
	public void changed(ChangeEvent event, Actor actor) {
	    UpgradeType u = upgradeMap.get(actor);
	    final int level = getUpgradeLevel(u);
	    final UpgradeType type = u;
	    int cost = Upgrades.playerUpgrades.getModule(selectedModuleType).getUpgradeCost(type);

	    // Five matches the five bars drawn per row, so a full row cannot be raised.
	    if (level >= 5) {
		PopUpMenu alreadyMax = PopUpMenu.simpleMenu(Lang.Text.cannot_upgrade.value,
			Lang.Text.at_max_level.value);
		alreadyMax.noFade = true;
		alreadyMax.show(stage);
		return;
	    }

	    // The bonus is only scaled for display: reload is divided by 10, laser damage is
	    // multiplied by the laser's duration, and damage reduction is multiplied by 100, so a
	    // value of 0.5 shows as "50.00".
	    float bonus = Upgrades.playerUpgrades.getModule(selectedModuleType).getBonusPerLevel(type);
	    if (u == UpgradeType.RELOAD) {
		bonus /= 10;
	    } else if (u == UpgradeType.DAMAGE) {
		if (Module.laserTypes.contains(selectedModuleType)) {
		    bonus *= ModuleData.getLaserData(selectedModuleType).duration;
		}
	    }
	    if (u == UpgradeType.DAMAGE_REDUCTION) {
		bonus *= 100;
	    }

	    // The localized text carries the NAME, POINTS and AMOUNT placeholders that are filled
	    // here.
	    String message = Lang.Text.upgrade_for_points.value;
	    message = message.replace("NAME", selectedModuleType.toString() + " - " +
		    u.toString());
	    message = message.replace("POINTS", String.format("%.2f", bonus));
	    message = message.replace("AMOUNT", Integer.toString(cost));

	    PopUpMenu menu = new PopUpMenu(Lang.Text.upgrade.value, message);
	    // The popup is registered so the OK action can find the upgrade type through the popup it
	    // receives.
	    upgradeMap.put(menu, type);
	    PopUpMenu.ResponseAction ok = new PopUpMenu.ResponseAction() {
		@Override
		public void execute(PopUpMenu menu) {
		    // get type
		    UpgradeType type = upgradeMap.get(menu);
		    increaseUpgradeLevel(type);
		    updateLabels();
		}
	    };
	    menu.addButton(Lang.Text.ok.value, PopUpMenu.RESPONSE.OK, ok);
	    menu.addButton(Lang.Text.cancel.value, PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
	    menu.show(stage);
	}
    };

    private int getUpgradeLevel(UpgradeType u) {
	return Upgrades.playerUpgrades.getModule(selectedModuleType).getLevel(u);
    }


    private void updateUpgrades() {
	// The map is cleared together with the table so that buttons from an earlier rebuild no longer
	// resolve to an upgrade type.
	upgradesTable.clear();
	upgradeMap.clear();
	if (selectedModuleType == null) {
	    return;
	}
	ModuleUpgrades myModule = Upgrades.playerUpgrades.getModule(selectedModuleType);
	BaseModule md = ModuleData.getModuleData(selectedModuleType);

	if (Shop.isItemBuyable(md)) {
	    for (UpgradeType upType : md.upgradeData.validUpgrades) {
		// Each valid upgrade needs an entry in levels, because the Integer is unboxed on the next
		// line.
		Integer levelInteger = myModule.levels.get(upType);
		int level = levelInteger;
		String name = upType.toString();
		// For missile modules the range row is labelled range plus fuel, since one upgrade covers
		// both.
		if (upType == UpgradeType.RANGE && Module.missileTypes.contains(selectedModuleType)) {
		    name = upType.toString() + " + " + Lang.Text.fuel.value.toLowerCase();
		}
		Label upgradeLabel = new Label(name, skin);
		upgradeLabel.setAlignment(Align.right, Align.right);
		upgradesTable.add(upgradeLabel).size(btnWidth, btnHeight).padRight(12);
		// create proper number of dynamic images
		Image[] levelImages = createUpgradeLevelImages(level);
		for (Image img : levelImages) {
		    upgradesTable.add(img).pad(2).size(barWidth, barHeight);
		}
		TextButton btnIncrease = new TextButton("+", skin);
		btnIncrease.addListener(increaseBtnListener);
		upgradesTable.add(btnIncrease).size(smallBtnWidth, smallBtnHeight);
		upgradesTable.row();
		upgradeMap.put(btnIncrease, upType);
	    }
	} else {
	    // Modules that cannot yet be bought show the unlock panel in place of upgrade rows.
	    showLockedItem(md, upgradesTable);
	}
	upgradesTable.layout();
    }

    private void refreshUpgradeImages() {
	updateUpgrades();
    }

    /**
     * Always returns five images; level 2 gives filled, filled, empty, empty, empty, while 0 or
     * below gives all empty and 5 or above gives all filled.
     */
    private Image[] createUpgradeLevelImages(int level) {
	int maxLevel = 5;
	Image[] images = new Image[maxLevel];
	for (int i = 0; i < maxLevel; i++) {
	    if (level > i) {
		images[i] = new Image(filledUpgradeDrawable);
	    } else {
		images[i] = new Image(emptyUpgradeDrawable);
	    }
	}
	return images;
    }

    /**
     * Credits charged for each research point bought.
     */
    public static final int RPCost = 1000; // uses credits
    /**
     * Offers 1 to 5 or 10 points, starting at 1; buying 3 points costs 3000 credits. The balance
     * is checked only when OK is pressed, and a shortfall opens a popup with nothing charged.
     */
    private void buyResearchPoints() {
	String msg = String.format(Lang.Text.buy_research.value, RPCost);
	final PopUpMenu menu = new PopUpMenu(Lang.Text.research.value, msg);
	final SelectBox<Integer> rpCount = new SelectBox<Integer>(skin);
	Integer[] countItems = new Integer[] { 1, 2, 3, 4, 5, 10 };
	rpCount.setItems(countItems);
	rpCount.setSelected(1);
	ResponseAction buyBtnPressed = new ResponseAction() {
	    @Override
	    public void execute(PopUpMenu m) {
		int numPoints = rpCount.getSelected();
		int totalCost = RPCost * numPoints;
		boolean success = GameData.getCredits() >= totalCost;
		if (success) {
		    // go ahead and charge for the rp (credits)
		    GameData.adjustCredits(-1 * totalCost);
		    // flat 1000 credits for 1 rp
		    GameData.adjustResearchPoints(numPoints);
		    GameData.saveData();
		} else {
		    // purchase did not go through
		    PopUpMenu cannotPurchaseMenu = PopUpMenu.simpleMenu(Lang.Text.cannot_purchase.value,
			    Lang.Text.cannot_afford.value);
		    cannotPurchaseMenu.show(stage);
		    return;
		}
		// only reached if purchase was successful
		updateLabels(); // refresh rp/credit display
	    }
	};
	menu.row(); menu.add(new Label("Points", skin)).row(); menu.add(rpCount).row();
	menu.addButton(Lang.Text.ok.value, RESPONSE.OK, buyBtnPressed);
	menu.addButton(Lang.Text.cancel.value, RESPONSE.CANCEL, PopUpMenu.defaultCancel);
	menu.show(stage);
    }

    @Override
    public void show() {
	super.show();
	// Runs after the base show, each time the screen is shown, so there is a minimum credit
	// balance to work with.
	GameData.ensureMinimumCredits();
    }

    @Override
    public void hide() {
	super.hide();
    }

    private void showHelp() {
	String msg = String.format(Lang.Text.research_help.value, RPCost);
	// Shown on the application's current stage instead of this menu's own stage.
	PopUpMenu.simpleMenu(Lang.Text.help.value, Align.left, msg).show(Main.getCurrentStage());
    }


    @Override
    public void setSelectedModuleType(ModuleType type) {
	// Redraws the upgrades and description for the new module straight away.
	selectedModuleType = type;
	updateLabels();
    }

    @Override
    public ModuleType getSelectedModuleType() {
	return selectedModuleType;
    }
}
