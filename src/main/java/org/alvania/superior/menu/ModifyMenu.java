/*
 * Lets the player change the modules of one fleet unit: the one at UnitMenu's selectedIndex.
 * updateLabels rebuilds the screen from that unit. It keeps the selected hardpoint in range and
 * drops a chosen module the hardpoint cannot take. It redraws the hardpoint buttons and lists the
 * buyable types that hardpoint accepts. Equip swaps modules through the shop (sell the old, buy
 * the new, take back on failure), and Sell empties the hardpoint; both save and refresh.
 * setSelectedModuleType changes the choice and redraws only the stats.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.Unit;
import org.alvania.superior.View;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.ModuleStats;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.Tools;

/**
 * Equips the modules of the unit selected in UnitMenu: its hardpoints on the left, the modules the
 * selected hardpoint accepts on the right.
 */
public class ModifyMenu extends AbstractMenu {
    private Skin skin = MenuTools.getSkin();
    /**
     * One highlight actor, moved onto the selected hardpoint's button on each rebuild.
     */
    private Image selectionHighlight = new Image(MenuTools.createSelectionHighlight());
    private Table hardpointsTable, statsTable, moduleTable;
    private Label creditsLabel, nameLabel;
    private float btnWidth = MenuTools.btnWidth, btnHeight = MenuTools.btnHeight;
    /**
     * Hardpoint boxes are one and a half button heights tall, to hold an image and two labels.
     */
    private final float boxHeight = btnHeight * 1.5f;
    /**
     * Index into the unit's mountedModules; updateLabels puts it back to 0 when it is out of
     * range.
     */
    private int selectedHardpoint;
    /**
     * Null while nothing is chosen; updateLabels also clears it when the current hardpoint cannot
     * take it.
     */
    private ModuleType selectedModuleType;

    public ModifyMenu() {
        // The module list docks at the right edge (MenuTools.setModulesScrollPane), this table to
        // its left.
        float width = View.WIDTH - btnWidth - 64;
        // Fills the screen's height at the top left, leaving the right edge to the module list.
        Table table = createTable();
        table.setSize(width, View.HEIGHT);
        table.align(Align.topLeft);
        stage.addActor(table);
        Table top = createTable();
        top.defaults().pad(4f);
        table.add(top).align(Align.left).row();
        TextButton backButton = new TextButton(Text.back.value, skin);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        top.add(backButton).size(btnWidth, btnHeight);
        creditsLabel = new Label(Text.credits.value, skin);
        top.add(creditsLabel).pad(8f);
        nameLabel = new Label("", skin);
        top.add(nameLabel).pad(8f);
        TextButton nextButton = new TextButton("Next", skin);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                nextUnit();
            }
        });
        top.add(nextButton).size(btnWidth, btnHeight);
        TextButton helpButton = new TextButton(Text.help.value, skin);
        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                PopUpMenu.simpleMenu(Text.help.value, Align.left, Text.modify_help.value).show(stage);
            }
        });
        top.add(helpButton).size(btnWidth, btnHeight);
        hardpointsTable = createTable();
        ScrollPane scrollPane = new ScrollPane(hardpointsTable, skin, "blackScrollPane");
        scrollPane.setFadeScrollBars(false);
        // Tall enough for one row of hardpoint boxes plus their 8-pixel pads above and below.
        table.add(scrollPane).size(width, boxHeight + 32f).row();
        Table bottom = createTable();
        table.add(bottom).expandX().fillX();
        statsTable = createTable();
        bottom.add(statsTable).align(Align.top).expandX();
        Table buttons = createTable();
        buttons.defaults().pad(4f);
        TextButton equipButton = new TextButton(Text.equip.value, skin);
        equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                equip();
            }
        });
        buttons.add(equipButton).size(btnWidth, btnHeight);
        buttons.row();
        TextButton sellButton = new TextButton(Text.sell.value, skin);
        sellButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                sell();
            }
        });
        buttons.add(sellButton).size(btnWidth, btnHeight);
        bottom.add(buttons).align(Align.top).pad(16f);
        moduleTable = createTable();
        // Left empty here; MenuTools.setModulesScrollPane fills it on every updateLabels.
        stage.addActor(moduleTable);
    }

    private Unit getUnit() {
        // Read on every call, so a change to UnitMenu.selectedIndex, as nextUnit makes, takes
        // effect at once. The index must be a valid fleet index, or Array.get throws.
        return Fleet.playerFleet.getUnits().get(Main.instance.unitMenu.selectedIndex);
    }

    @Override
    public void updateLabels() {
        Unit unit = getUnit();
        creditsLabel.setText(Text.credits.value + ": " + GameData.getCredits());
        nameLabel.setText(unit.getStructureModel().getUpperName());
        // The next unit can have fewer hardpoints than the last; index 3 on a unit with two
        // hardpoints goes back to 0.
        if (selectedHardpoint >= unit.mountedModules.size) {
            selectedHardpoint = 0;
        }
        // False only when the unit has no hardpoints at all; then no module type is listed.
        boolean hasHardpoint = selectedHardpoint < unit.mountedModules.size;
        // A selection the hardpoint does not accept is dropped, so Equip never mounts it there.
        if (selectedModuleType != null && !(hasHardpoint && unit.hardpointAcceptsModuleType(selectedHardpoint, selectedModuleType))) {
            selectedModuleType = null;
        }
        updateHardpointsTable(unit);
        // Lists only types the shop sells that the selected hardpoint accepts.
        Array<ModuleType> types = new Array<>();
        for (ModuleType type : Shop.getBuyableModuleTypes()) {
            if (hasHardpoint && unit.hardpointAcceptsModuleType(selectedHardpoint, type)) {
                types.add(type);
            }
        }
        MenuTools.setModulesScrollPane(types, moduleTable);
        // Runs last, so the stats match the choice after it may have been dropped above.
        updateStats();
    }

    private void updateHardpointsTable(Unit unit) {
        // Rebuilt from scratch on every refresh, with new buttons and listeners.
        hardpointsTable.clear();
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = MenuTools.createDarkOutline();
        for (int i = 0; i < unit.mountedModules.size; i++) {
            // A final copy, so each button's listener keeps its own hardpoint number.
            final int index = i;
            ModuleType type = unit.mountedModules.get(i);
            Button button = new Button(style);
            // A drawable of the region, so the shared module sprite keeps its battle size.
            Image image = new Image(type == ModuleType.NONE ? MenuTools.createNone()
                    : new TextureRegionDrawable(art.getModuleSprite(type)));
            image.setScaling(Scaling.fit);
            button.add(image).expand().fill().pad(8f).row();
            Label.LabelStyle small = Main.instance.fontManager.smallLabelStyle;
            button.add(new Label(Tools.firstUpper(unit.getHardpointType(i).typeName), small)).row();
            button.add(new Label(type == ModuleType.NONE ? Text.empty.value : type.toString(), small));
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    selectedHardpoint = index;
                    updateLabels();
                }
            });
            // An actor has only one parent, so adding the highlight here takes it off the
            // previously selected button.
            if (i == selectedHardpoint) {
                selectionHighlight.setSize(btnWidth, boxHeight);
                button.addActor(selectionHighlight);
            }
            hardpointsTable.add(button).size(btnWidth, boxHeight).pad(8f);
        }
    }

    private void updateStats() {
        statsTable.clear();
        if (selectedModuleType != null) {
            ModuleStats.createModuleStats(statsTable, ModuleData.getModuleData(selectedModuleType),
                    Upgrades.playerUpgrades.getModule(selectedModuleType));
        }
    }

    /** Moves to the next unit of the fleet, skipping empty slots, and UnitMenu's selection with it. */
    private void nextUnit() {
        // Takes at most one step per fleet slot and stops at the first unit whose structure is not
        // NONE. With five slots where only slot 2 holds a unit, starting at 2 it visits 3, 4, 0
        // and 1, then stops at 2.
        Unit next = getUnit();
        for (int i = 0; i < Fleet.playerFleet.getUnits().size; i++) {
            next = Fleet.playerFleet.getNextEntry(next);
            if (!next.getStructureModel().isNone()) {
                break;
            }
        }
        // Identity search, so the selection follows this exact Unit object.
        Main.instance.unitMenu.selectedIndex = Fleet.playerFleet.getUnits().indexOf(next, true);
        // The new unit can have other hardpoints, so the choice starts again at the first one.
        selectedHardpoint = 0;
        updateLabels();
    }

    private void equip() {
        Unit unit = getUnit();
        if (selectedModuleType == null) {
            PopUpMenu.simpleMenu(Text.equip.value, Text.none_selected.value).show(stage);
            return;
        }
        ModuleType old = unit.mountedModules.get(selectedHardpoint);
        // The module being replaced does not count.
        int antiShields = unit.countAntiShields() - (old.isType(Module.antiShieldTypes) ? 1 : 0);
        if (selectedModuleType.isType(Module.antiShieldTypes) && antiShields > 0) {
            PopUpMenu.simpleMenu(Text.equip.value, Text.only_one_anti_shield.value).show(stage);
            return;
        }
        // The old module is sold first, so its refund counts toward the new price. With 300
        // credits, a 200 refund and a 450 price, the purchase goes through at 500.
        Shop.sell(old);
        // Null means the purchase went through; anything else is a message shown to the player.
        String result = Shop.buy(selectedModuleType);
        if (result != null) {
            // The old module stays mounted, so its refund is taken back.
            Shop.buy(old);
            PopUpMenu.simpleMenu(Text.equip.value, result).show(stage);
            return;
        }
        // The hardpoint changes only after the purchase succeeded, then the fleet is saved.
        unit.mountedModules.set(selectedHardpoint, selectedModuleType);
        GameData.saveData();
        updateLabels();
    }

    private void sell() {
        Unit unit = getUnit();
        ModuleType old = unit.mountedModules.get(selectedHardpoint);
        // An empty hardpoint has nothing to refund.
        if (old == ModuleType.NONE) {
            PopUpMenu.simpleMenu(Text.cannot_sell.value, Text.cannot_sell_module.value).show(stage);
            return;
        }
        Shop.sell(old);
        unit.mountedModules.set(selectedHardpoint, ModuleType.NONE);
        GameData.saveData();
        updateLabels();
    }

    @Override
    public ModuleType getSelectedModuleType() {
        return selectedModuleType;
    }

    @Override
    public void setSelectedModuleType(ModuleType type) {
        // Only the stats change here; the next updateLabels drops a type the hardpoint cannot
        // take.
        selectedModuleType = type;
        updateStats();
    }
}
