package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.View;
import org.alvania.superior.data.GameData;
import org.alvania.superior.entity.action.StructureActions.CarrierActions;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.utils.Tools;

/**
 * The player's fleet: one tile per slot on top, the selected unit's details and the fleet actions
 * below.
 */
public class UnitMenu extends AbstractMenu {
    /**
     * Indexes Fleet.playerFleet.getUnits(); UnitChooserMenu and ModifyMenu read it.
     */
    public int selectedIndex;

    private Skin skin = MenuTools.getSkin();
    private Image selectionHighlight = new Image(MenuTools.createSelectionHighlight());
    private Table unitsTable, infoTable, weaponsTable, groupsTable;
    private Label creditsLabel, descriptionLabel;
    private float btnWidth = MenuTools.btnWidth, btnHeight = MenuTools.btnHeight;
    private final float boxHeight = btnHeight * 1.5f;
    /**
     * Set by Move: the next tapped slot swaps places with the selected one.
     */
    private boolean moving;

    public UnitMenu() {
        Table mainTable = createTable();
        // Header and slots take the top 40% of the screen, as in UnitChooserMenu.
        mainTable.setSize(View.WIDTH, View.HEIGHT * .4f);
        mainTable.setPosition(0, View.HEIGHT - mainTable.getHeight());
        mainTable.align(Align.top);
        stage.addActor(mainTable);
        addButton(mainTable, Text.back.value, this::goBack).align(Align.left);
        creditsLabel = new Label(Text.credits.value, skin);
        mainTable.add(creditsLabel);
        TextButton iapButton = MenuTools.createIAPMenuButton(Text.add_credits.value);
        if (iapButton != null) {
            mainTable.add(iapButton).size(btnWidth, btnHeight);
        }
        addButton(mainTable, Text.help.value, () -> PopUpMenu.simpleMenu(Text.help.value, Align.left,
                Text.units_help.value).show(stage));
        mainTable.row();
        unitsTable = createTable();
        ScrollPane scrollPane = new ScrollPane(unitsTable, skin, "blackScrollPane");
        scrollPane.setFadeScrollBars(false);
        mainTable.add(scrollPane).colspan(10).expand().fill();

        Table selectedTable = createTable();
        selectedTable.setSize(View.WIDTH, View.HEIGHT - mainTable.getHeight());
        selectedTable.align(Align.top);
        stage.addActor(selectedTable);
        infoTable = createTable();
        weaponsTable = createTable();
        Table actionsTable = createTable();
        selectedTable.add(infoTable).align(Align.top).pad(16f).expandX();
        selectedTable.add(weaponsTable).align(Align.top).pad(16f).expandX();
        selectedTable.add(actionsTable).align(Align.top).pad(16f).row();
        descriptionLabel = new Label("", Main.instance.fontManager.smallLabelStyle);
        selectedTable.add(descriptionLabel).colspan(3);

        actionsTable.defaults().pad(4f);
        addButton(actionsTable, Text.buy.value, () -> Main.instance.setScreen(Main.instance.unitChooserMenu));
        addButton(actionsTable, "Modify", this::modify);
        addButton(actionsTable, "Add slot", () -> {
            Fleet.increaseUnitSlotCount();
            saveChange();
        });
        actionsTable.row();
        addButton(actionsTable, Text.sell.value, this::sell);
        addButton(actionsTable, Text.sell_all.value, this::sellAll);
        addButton(actionsTable, Text.copy.value, this::copy);
        actionsTable.row();
        addButton(actionsTable, Text.move.value, () -> {
            moving = true;
            PopUpMenu.simpleMenu(Text.move.value, Text.move_select.value).show(stage);
        });
        addButton(actionsTable, Text.attitude.value, () -> {
            getUnit().nextAttitude();
            saveChange();
        });
        addButton(actionsTable, Text.clear.value, () -> {
            getUnit().clearGroupMembership();
            saveChange();
        });
        actionsTable.row();
        groupsTable = createTable();
        actionsTable.add(groupsTable).colspan(3).size(btnWidth * 3, btnHeight * 0.7f);
    }

    private Unit getUnit() {
        return Fleet.playerFleet.getUnits().get(selectedIndex);
    }

    private boolean isEmpty(Unit unit) {
        return unit.getStructureModel().isNone();
    }

    /** Saves the fleet and shows the change. */
    private void saveChange() {
        GameData.saveData();
        updateLabels();
    }

    @Override
    public void updateLabels() {
        // The fleet can shrink on a reset, so the selection is kept on a real slot.
        selectedIndex = Math.min(selectedIndex, Fleet.playerFleet.getUnits().size - 1);
        creditsLabel.setText(Text.credits.value + ": " + GameData.getCredits());
        updateUnitsTable();
        updateSelectedInfo();
    }

    private void updateUnitsTable() {
        unitsTable.clear();
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = MenuTools.createDarkOutline();
        Array<Unit> units = Fleet.playerFleet.getUnits();
        for (int i = 0; i < units.size; i++) {
            final int index = i;
            StructureModel m = units.get(i).getStructureModel();
            Button button = new Button(style);
            // getStructureMenuSprite throws for NONE, so an empty slot shows the "none" image.
            Image image = new Image(m.isNone() ? MenuTools.createNone()
                    : new SpriteDrawable(art.getStructureMenuSprite(m.type)));
            image.setScaling(Scaling.fit);
            button.add(image).expand().fill().pad(8f).row();
            button.add(new Label(m.isNone() ? Text.empty.value : m.getName(), skin));
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    selectSlot(index);
                }
            });
            if (i == selectedIndex) {
                selectionHighlight.setSize(btnWidth, boxHeight);
                button.addActor(selectionHighlight);
            }
            unitsTable.add(button).size(btnWidth, boxHeight).pad(8);
        }
    }

    private void selectSlot(int index) {
        if (moving) {
            moving = false;
            Fleet.playerFleet.getUnits().swap(selectedIndex, index);
            GameData.saveData();
        }
        selectedIndex = index;
        updateLabels();
    }

    private void updateSelectedInfo() {
        infoTable.clear();
        weaponsTable.clear();
        groupsTable.clear();
        Unit unit = getUnit();
        StructureModel m = unit.getStructureModel();
        infoTable.add(new Label(isEmpty(unit) ? Text.empty.value : m.getUpperName(), skin)).colspan(2).row();
        descriptionLabel.setText(m.description);
        if (isEmpty(unit)) {
            return;
        }
        addInfoRow(infoTable, Text.armor.value, (int) m.maxHealth);
        if (!m.buildingUnit) {
            addInfoRow(infoTable, Text.speed.value, (int) m.maxSpeed);
        }
        addInfoRow(infoTable, Text.module_slots.value, m.hardpoints.size);
        addInfoRow(infoTable, Text.attitude.value, Text.valueOf(unit.attitude.name().toLowerCase()).value);
        addInfoRow(infoTable, Text.cost.value, unit.getValue() + " " + Text.credits.value.toLowerCase());
        if (m.type == StructureModel.Type.CARRIER) {
            addInfoRow(infoTable, Text.total_fighters.value, CarrierActions.getTotalFighters(Faction.ID.PLAYER));
            addInfoRow(infoTable, Text.max_active_fighters.value, CarrierActions.getMaxActive(Faction.ID.PLAYER));
            addInfoRow(infoTable, Text.fighter_type.value, CarrierActions.getFighterType(Faction.ID.PLAYER));
            addInfoRow(infoTable, Text.fighter_weapon.value, CarrierActions.getFighterWeapon(Faction.ID.PLAYER));
        }
        weaponsTable.add(new Label(Text.weapons.value, skin)).colspan(2).row();
        for (int i = 0; i < unit.mountedModules.size; i++) {
            ModuleType type = unit.mountedModules.get(i);
            addInfoRow(weaponsTable, Tools.firstUpper(unit.getHardpointType(i).typeName),
                    type == ModuleType.NONE ? Text.empty.value : type);
        }
        // Control groups 1-4, as battles assign them (Unit.toStructure).
        for (int group = 1; group <= 4; group++) {
            final int g = group;
            final CheckBox box = new CheckBox(" " + group, skin);
            box.setChecked(unit.isGroupMember(group));
            box.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    getUnit().setGroupMembership(g, box.isChecked());
                    saveChange();
                }
            });
            groupsTable.add(box).expandX();
        }
    }

    private void addInfoRow(Table table, String label, Object value) {
        Label.LabelStyle style = Main.instance.fontManager.smallLabelStyle;
        table.add(new Label(label + ":", style)).align(Align.left).padRight(12f);
        table.add(new Label(value.toString(), style)).align(Align.left).row();
    }

    private void modify() {
        if (isEmpty(getUnit())) {
            refuse(Text.message.value, Text.cannot_modify.value);
            return;
        }
        Main.instance.setScreen(Main.instance.modifyMenu);
    }

    private void sell() {
        final Unit unit = getUnit();
        if (isEmpty(unit)) {
            refuse(Text.cannot_sell.value, Text.empty.value);
            return;
        }
        confirm(Text.sell.value, unit.getStructureModel().getUpperName() + ": " + unit.getSellValue()
                + " " + Text.credits.value.toLowerCase(), new PopUpMenu.ResponseAction() {
            @Override
            public void execute(PopUpMenu dialog) {
                sellUnit(unit);
                saveChange();
            }
        });
    }

    private void sellAll() {
        int value = 0;
        for (Unit unit : Fleet.playerFleet.getUnits()) {
            if (!isEmpty(unit)) {
                value += unit.getSellValue();
            }
        }
        confirm(Text.sell_all.value, value + " " + Text.credits.value.toLowerCase(), new PopUpMenu.ResponseAction() {
            @Override
            public void execute(PopUpMenu dialog) {
                // Indexed: resetUnit iterates the same Array, and its iterators cannot nest.
                Array<Unit> units = Fleet.playerFleet.getUnits();
                for (int i = 0; i < units.size; i++) {
                    if (!isEmpty(units.get(i))) {
                        sellUnit(units.get(i));
                    }
                }
                saveChange();
            }
        });
    }

    /** Hull and modules go back at their value, and the slot is left empty. */
    private void sellUnit(Unit unit) {
        unit.sell();
        Fleet.playerFleet.resetUnit(unit);
    }

    private void copy() {
        final Unit unit = getUnit();
        if (isEmpty(unit)) {
            refuse(Text.cannot_copy.value, Text.empty.value);
            return;
        }
        Unit target = null;
        for (Unit u : Fleet.playerFleet.getUnits()) {
            if (isEmpty(u)) {
                target = u;
                break;
            }
        }
        final int cost = unit.getValue();
        if (target == null) {
            refuse(Text.cannot_copy.value, Text.no_more_space.value);
        } else if (GameData.getCredits() < cost) {
            refuse(Text.cannot_copy.value, Text.cannot_afford.value);
        } else {
            final Unit to = target;
            confirm(Text.copy.value, String.format(Text.copy_for_cost.value, cost), new PopUpMenu.ResponseAction() {
                @Override
                public void execute(PopUpMenu dialog) {
                    GameData.adjustCredits(-cost);
                    Fleet.copyFleetEntry(unit, to);
                    saveChange();
                }
            });
        }
    }

    private void confirm(String title, String message, PopUpMenu.ResponseAction ok) {
        PopUpMenu menu = new PopUpMenu(title, message);
        menu.addButton(Text.ok.value, PopUpMenu.RESPONSE.OK, ok);
        menu.addButton(Text.cancel.value, PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
        menu.show(stage);
    }
}
