/*
 * Manages the player's fleet slots. The top strip shows a button per slot of Fleet.playerFleet,
 * with the selected one highlighted. Below sit the selected unit's figures, its mounted modules,
 * its control-group boxes and the action buttons. Each change to the fleet or credits goes through
 * saveChange, which saves through GameData and rebuilds the screen. Move takes two taps: the flag
 * it sets makes the next slot tap swap the two slots instead of only selecting. Buy and Modify
 * open other screens.
 */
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
    /**
     * One highlight actor, moved onto the selected slot's button on each rebuild.
     */
    private Image selectionHighlight = new Image(MenuTools.createSelectionHighlight());
    private Table unitsTable, infoTable, weaponsTable, groupsTable;
    private Label creditsLabel, descriptionLabel;
    private float btnWidth = MenuTools.btnWidth, btnHeight = MenuTools.btnHeight;
    /**
     * Slot tiles are one and a half button heights tall, to hold an image and a name.
     */
    private final float boxHeight = btnHeight * 1.5f;
    /**
     * Set by Move: the slot tapped next swaps places with the selected one. Showing the screen
     * again or pressing another action drops it.
     */
    private boolean moving;

    public UnitMenu() {
        Table mainTable = createTable();
        // Header and slots take the top 40% of the screen, as in UnitChooserMenu.
        mainTable.setSize(View.WIDTH, View.HEIGHT * .4f);
        // Pinned to the top edge; selectedTable below gets the remaining height.
        mainTable.setPosition(0, View.HEIGHT - mainTable.getHeight());
        mainTable.align(Align.top);
        stage.addActor(mainTable);
        TextButton backButton = new TextButton(Text.back.value, skin);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        mainTable.add(backButton).size(btnWidth, btnHeight).align(Align.left);
        creditsLabel = new Label(Text.credits.value, skin);
        mainTable.add(creditsLabel);
        TextButton iapButton = MenuTools.createIAPMenuButton(Text.add_credits.value);
        // A null from createIAPMenuButton leaves the purchase button out of the header.
        if (iapButton != null) {
            mainTable.add(iapButton).size(btnWidth, btnHeight);
        }
        TextButton helpButton = new TextButton(Text.help.value, skin);
        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                PopUpMenu.simpleMenu(Text.help.value, Align.left, Text.units_help.value).show(stage);
            }
        });
        mainTable.add(helpButton).size(btnWidth, btnHeight);
        mainTable.row();
        unitsTable = createTable();
        ScrollPane scrollPane = new ScrollPane(unitsTable, skin, "blackScrollPane");
        scrollPane.setFadeScrollBars(false);
        // Spans the whole header row, with or without the purchase button.
        mainTable.add(scrollPane).colspan(10).expand().fill();

        Table selectedTable = createTable();
        // Takes the remaining 60% of the height and keeps the default position at the stage's
        // origin.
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
        // The description runs under all three columns.
        selectedTable.add(descriptionLabel).colspan(3);

        actionsTable.defaults().pad(4f);
        TextButton buyButton = new TextButton(Text.buy.value, skin);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.instance.setScreen(Main.instance.unitChooserMenu);
            }
        });
        actionsTable.add(buyButton).size(btnWidth, btnHeight);
        TextButton modifyButton = new TextButton("Modify", skin);
        modifyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                modify();
            }
        });
        actionsTable.add(modifyButton).size(btnWidth, btnHeight);
        TextButton addSlotButton = new TextButton("Add slot", skin);
        addSlotButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Fleet.increaseUnitSlotCount();
                // saveChange rebuilds the slot strip, so the added slot appears at once.
                saveChange();
            }
        });
        actionsTable.add(addSlotButton).size(btnWidth, btnHeight);
        actionsTable.row();
        TextButton sellButton = new TextButton(Text.sell.value, skin);
        sellButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                sell();
            }
        });
        actionsTable.add(sellButton).size(btnWidth, btnHeight);
        TextButton sellAllButton = new TextButton(Text.sell_all.value, skin);
        sellAllButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                sellAll();
            }
        });
        actionsTable.add(sellAllButton).size(btnWidth, btnHeight);
        TextButton copyButton = new TextButton(Text.copy.value, skin);
        copyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                copy();
            }
        });
        actionsTable.add(copyButton).size(btnWidth, btnHeight);
        actionsTable.row();
        final TextButton moveButton = new TextButton(Text.move.value, skin);
        moveButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only arms the swap; the popup asks the player to tap the target slot.
                moving = true;
                PopUpMenu.simpleMenu(Text.move.value, Text.move_select.value).show(stage);
            }
        });
        actionsTable.add(moveButton).size(btnWidth, btnHeight);
        TextButton attitudeButton = new TextButton(Text.attitude.value, skin);
        attitudeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Moves the selected unit to its next attitude; the info table shows it after
                // saveChange.
                getUnit().nextAttitude();
                saveChange();
            }
        });
        actionsTable.add(attitudeButton).size(btnWidth, btnHeight);
        TextButton clearButton = new TextButton(Text.clear.value, skin);
        clearButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                getUnit().clearGroupMembership();
                saveChange();
            }
        });
        actionsTable.add(clearButton).size(btnWidth, btnHeight);
        actionsTable.row();
        groupsTable = createTable();
        // The group boxes share a row three buttons wide.
        actionsTable.add(groupsTable).colspan(3).size(btnWidth * 3, btnHeight * 0.7f);
        // The press of any other action, a group box too, bubbles up here and drops an armed Move.
        actionsTable.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Change events bubble up from every button in actionsTable. This check keeps
                // Move's own press from disarming what its listener just armed.
                if (actor != moveButton) {
                    moving = false;
                }
            }
        });
    }

    private Unit getUnit() {
        // Nothing here checks the range; selectedIndex must be a valid slot index, or Array.get
        // throws.
        return Fleet.playerFleet.getUnits().get(selectedIndex);
    }

    private boolean isEmpty(Unit unit) {
        // An empty slot still holds a Unit whose structure model is NONE.
        return unit.getStructureModel().isNone();
    }

    /** Saves the fleet and shows the change. */
    private void saveChange() {
        // Saves before redrawing, so the screen shows what was stored.
        GameData.saveData();
        updateLabels();
    }

    @Override
    public void show() {
        // A Move armed before leaving the screen does not carry over.
        moving = false;
        super.show();
    }

    @Override
    public void updateLabels() {
        creditsLabel.setText(Text.credits.value + ": " + GameData.getCredits());
        updateUnitsTable();
        updateSelectedInfo();
    }

    private void updateUnitsTable() {
        // Rebuilt from scratch on every refresh.
        unitsTable.clear();
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = MenuTools.createDarkOutline();
        Array<Unit> units = Fleet.playerFleet.getUnits();
        for (int i = 0; i < units.size; i++) {
            // A final copy, so each button selects its own slot.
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
            // An actor has only one parent, so this takes the highlight off the last selected
            // slot.
            if (i == selectedIndex) {
                selectionHighlight.setSize(btnWidth, boxHeight);
                button.addActor(selectionHighlight);
            }
            unitsTable.add(button).size(btnWidth, boxHeight).pad(8);
        }
    }

    private void selectSlot(int index) {
        // With Move armed, the tapped slot swaps with the selected one and the selection follows
        // to the tapped index, where the unit now sits. Selected 1, tap 4: units 1 and 4 swap and
        // selectedIndex becomes 4. Tapping the selected slot swaps it with itself.
        if (moving) {
            moving = false;
            Fleet.playerFleet.getUnits().swap(selectedIndex, index);
            GameData.saveData();
        }
        selectedIndex = index;
        updateLabels();
    }

    private void updateSelectedInfo() {
        // All three tables are rebuilt on every refresh.
        infoTable.clear();
        weaponsTable.clear();
        groupsTable.clear();
        Unit unit = getUnit();
        StructureModel m = unit.getStructureModel();
        infoTable.add(new Label(isEmpty(unit) ? Text.empty.value : m.getUpperName(), skin)).colspan(2).row();
        // Set before the empty check, so an empty slot shows the NONE model's description.
        descriptionLabel.setText(m.description);
        // An empty slot shows only its name and description.
        if (isEmpty(unit)) {
            return;
        }
        addInfoRow(infoTable, Text.armor.value, (int) m.maxHealth);
        // Models marked buildingUnit get no speed row.
        if (!m.buildingUnit) {
            addInfoRow(infoTable, Text.speed.value, (int) m.maxSpeed);
        }
        addInfoRow(infoTable, Text.module_slots.value, m.hardpoints.size);
        // The attitude's enum name in lower case names a Text constant, so attitude ABC reads
        // Text.abc. Without that constant, valueOf throws IllegalArgumentException.
        addInfoRow(infoTable, Text.attitude.value, Text.valueOf(unit.attitude.name().toLowerCase()).value);
        addInfoRow(infoTable, Text.cost.value, unit.getValue() + " " + Text.credits.value.toLowerCase());
        // The carrier rows show the player faction's fighter figures, taken by faction, not from
        // this unit.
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
        for (int group = 1; group <= HUD.numControlGroups; group++) {
            final int g = group;
            final CheckBox box = new CheckBox(" " + group, skin);
            // Set before the listener is added. setChecked fires a ChangeEvent by default, which
            // would otherwise save on every redraw.
            box.setChecked(unit.isGroupMember(group));
            box.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Reads the selection at click time, so the box changes the unit currently
                    // selected.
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
        // value.toString() means value must not be null.
        table.add(new Label(value.toString(), style)).align(Align.left).row();
    }

    private void modify() {
        if (isEmpty(getUnit())) {
            PopUpMenu.simpleMenu(Text.message.value, Text.cannot_modify.value).show(stage);
            return;
        }
        Main.instance.setScreen(Main.instance.modifyMenu);
    }

    private void sell() {
        // Captured when asked, so OK sells the unit whose price the popup showed.
        final Unit unit = getUnit();
        if (isEmpty(unit)) {
            PopUpMenu.simpleMenu(Text.cannot_sell.value, Text.empty.value).show(stage);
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
        // The total counts only filled slots; units worth 120 and 80 plus an empty slot give 200.
        // The popup appears even when the total is 0.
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
        // sell runs first, while the unit still holds the hull and modules it refunds; resetUnit
        // then empties the slot.
        unit.sell();
        Fleet.playerFleet.resetUnit(unit);
    }

    private void copy() {
        final Unit unit = getUnit();
        if (isEmpty(unit)) {
            PopUpMenu.simpleMenu(Text.cannot_copy.value, Text.empty.value).show(stage);
            return;
        }
        // The copy goes into the first empty slot in fleet order.
        Unit target = null;
        for (Unit u : Fleet.playerFleet.getUnits()) {
            if (isEmpty(u)) {
                target = u;
                break;
            }
        }
        // A copy costs the unit's full value, not its sell value.
        final int cost = unit.getValue();
        // Space is checked before credits, so a full fleet reports no space even when credits are
        // short.
        if (target == null) {
            PopUpMenu.simpleMenu(Text.cannot_copy.value, Text.no_more_space.value).show(stage);
        } else if (GameData.getCredits() < cost) {
            PopUpMenu.simpleMenu(Text.cannot_copy.value, Text.cannot_afford.value).show(stage);
        } else {
            final Unit to = target;
            confirm(Text.copy.value, String.format(Text.copy_for_cost.value, cost), new PopUpMenu.ResponseAction() {
                @Override
                public void execute(PopUpMenu dialog) {
                    // Credits are taken only once OK is pressed, then the entry is copied and
                    // saved.
                    GameData.adjustCredits(-cost);
                    Fleet.copyFleetEntry(unit, to);
                    saveChange();
                }
            });
        }
    }

    private void confirm(String title, String message, PopUpMenu.ResponseAction ok) {
        PopUpMenu menu = new PopUpMenu(title, message);
        // Only OK runs the action; Cancel uses the popup's default cancel.
        menu.addButton(Text.ok.value, PopUpMenu.RESPONSE.OK, ok);
        menu.addButton(Text.cancel.value, PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
        menu.show(stage);
    }
}
