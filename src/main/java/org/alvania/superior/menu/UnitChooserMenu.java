/*
 * Builds the shop screen where the player buys a structure model for a fleet slot. The top table
 * holds a header row (back, credits, buy, optional IAP, help) above a scrolling row of model
 * buttons. The bottom table shows the picked model's stats, picture and description. Pressing a
 * model button sets selectedType and selectedIndex and redraws the info panel. The buy action
 * spends credits through Shop, writes the model into an empty fleet unit, saves and leaves the
 * screen.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.StringBuilder;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.StructureModel.HardpointType;
import org.alvania.superior.StructureModel.Type;
import org.alvania.superior.Unit;
import org.alvania.superior.View;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.font.FontUtils;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.utils.Tools;

public class UnitChooserMenu extends AbstractMenu {
    /**
     * Shared by all instances; updateSelectedInfo empties it before appending the model name.
     */
    private static StringBuilder sb = new StringBuilder();

    private Skin skin = MenuTools.getSkin();
    /**
     * One highlight image for the whole menu; scene2d's addActor detaches it from its previous
     * button, so it moves to the newly picked button.
     */
    private Image selectionHighlight = new Image(MenuTools.createSelectionHighlight());
    /**
     * Positions match the button index stored in each click listener, so
     * structButtons.get(selectedIndex) is the pressed button.
     */
    private Array<Button> structButtons = new Array<>();
    /**
     * Null until a model button is pressed; while null the info panel is empty and buying shows a
     * "none selected" popup.
     */
    private Type selectedType;
    private int selectedIndex;
    private Table mainTable, unitsTable, selectedTable, infoTable;
    private Label creditsLabel;
    private float btnWidth = MenuTools.btnWidth, btnHeight = MenuTools.btnHeight;
    /**
     * Model buttons are half again as tall as normal buttons, e.g. btnHeight 60 gives 90.
     */
    private final float boxHeight = btnHeight * 1.5f;

    public UnitChooserMenu() {
        mainTable = createTable();
        // The header area takes the top 40% of the screen; with a HEIGHT of 800 it is 320 high and
        // placed at y 480, so its top edge meets the screen top.
        mainTable.setSize(View.WIDTH, View.HEIGHT * .4f);
        mainTable.setPosition(0, View.HEIGHT - mainTable.getHeight());
        stage.addActor(mainTable);
        mainTable.align(Align.top);
        TextButton backButton = new TextButton(Text.back.value, skin);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.backOneScreen();
            }
        });
        mainTable.add(backButton).size(btnWidth, btnHeight).align(Align.left);
        creditsLabel = new Label(Text.credits.value, skin);
        mainTable.add(creditsLabel);
        TextButton buyButton = new TextButton(Text.buy.value, skin);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                addUnit();
            }
        });
        mainTable.add(buyButton).size(btnWidth, btnHeight).align(Align.right);
        TextButton iapButton = MenuTools.createIAPMenuButton(Text.add_credits.value);
        // createIAPMenuButton can return null, and then the header row simply has one fewer cell.
        if (iapButton != null) {
            mainTable.add(iapButton).size(btnWidth, btnHeight);
        }
        TextButton helpButton = new TextButton(Text.help.value, skin);
        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showHelp();
            }
        });
        mainTable.add(helpButton).size(btnWidth, btnHeight).row();
        unitsTable = createTable();
        unitsTable.align(Align.center);
        ScrollPane scrollPane = new ScrollPane(unitsTable, skin, "blackScrollPane");
        scrollPane.setScrollBarPositions(false, true);
        scrollPane.setFadeScrollBars(false);
        scrollPane.layout();
        // The colspan of 10 lets the scroll pane stretch under every header cell, however many
        // were added.
        mainTable.add(scrollPane).align(Align.center).colspan(10).expand()
                .fill();
        // Runs before selectedTable exists, which is fine because it only touches unitsTable and
        // structButtons.
        updateUnitsTable();
        selectedTable = createTable();
        // The details area fills the 60% of the screen left below mainTable.
        selectedTable.setSize(View.WIDTH, View.HEIGHT - mainTable.getHeight());
        selectedTable.setPosition(0, 0);
        stage.addActor(selectedTable);
        // infoTable must exist before updateSelectedInfo, which adds it to selectedTable straight
        // away.
        infoTable = createTable();
        updateSelectedInfo();
    }


    private void updateSelectedInfo() {
        // Both tables are cleared and rebuilt on each call, so the picture and description never
        // pile up over repeated selections.
        selectedTable.clear();
        selectedTable.align(Align.top);
        selectedTable.add(infoTable).align(Align.topRight).padLeft(8f);
        infoTable.clear();
        if (selectedType == null) {
            return;
        }
        infoTable.setSkin(skin);
        StructureModel m = selectedType.getModel();
        sb.delete(0, sb.length());
        sb.append(m.getName()).append("\n");
        int hardpoints = m.hardpoints.size;
        int armor = (int) m.maxHealth;
        int speed = (int) m.maxSpeed;
        // This default row height is overridden per row by addInfoRow, which sets the height from
        // FontUtils.labelHeight.
        float rowHeight = skin.get(LabelStyle.class).font.getLineHeight() + 8;
        infoTable.defaults().height(rowHeight).fillX();
        Label title = new Label(m.getUpperName(), skin);
        title.setAlignment(Align.center);
        // The title spans both the label and value columns that addInfoRow fills.
        infoTable.add(title).align(Align.center).colspan(2).row();
        addInfoRow(Text.armor.value + ":", armor);
        // Building units get no speed row.
        if (!m.buildingUnit) {
            addInfoRow(Text.speed.value + ":", speed);
        }
        // Only hardpoint types the model actually has are listed; a count of zero adds no row.
        for (HardpointType type : HardpointType.values()) {
            int num = m.getCountForHardpointType(type);
            if (num > 0) {
                addInfoRow(Tools.firstUpper(type.toString()) + ":", num);
            }
        }

        addInfoRow(Text.cost.value + ":", selectedType.getModel().getCost()
                + " " + Text.credits.value.toLowerCase());
        // Puts the shared highlight on the button at selectedIndex, sized to the full button box.
        for (int i = 0; i < structButtons.size; i++) {
            if (i == selectedIndex) {
                Button b = structButtons.get(i);
                selectionHighlight.setSize(btnWidth, boxHeight);
                b.addActor(selectionHighlight);
            }
        }
        Sprite tex = art.getStructureMenuSprite(m.type);
        SpriteDrawable drawable = new SpriteDrawable(tex);
        Image image = new Image(drawable);
        image.setScaling(Scaling.fit);
        selectedTable.add(image).pad(16f).expand().fill();
        selectedTable.row();
        selectedTable.add(new Label(selectedType.getModel().description, skin)).colspan(5);
    }

    /**
     * Adds one label cell and one value cell, then ends the row; the value is printed with
     * toString, so ints arrive autoboxed.
     */
    private void addInfoRow(String label, Object value) {
        Label labelWidget = new Label(label, skin);
        Label valueWidget = new Label(value.toString(), skin);
        float height = FontUtils.labelHeight(labelWidget);
        infoTable.add(labelWidget).align(Align.topLeft).height(height);
        infoTable.add(valueWidget).align(Align.topLeft).height(height).row();
    }

    /**
     * Tries the fleet slot picked in the unit menu first, then the first empty slot. Shop.buy
     * returns null on success and an error message otherwise, and on failure a popup is shown and
     * nothing changes.
     */
    private void addUnit() {
        if (selectedType == null) {
            PopUpMenu.simpleMenu(Text.cannot_purchase.value, Text.none_selected.value).show(stage);
            return;
        }
        StructureModel m = selectedType.getModel();
        // The index comes from the unit menu's selection, meaning the fleet slot, not this menu's
        // selectedIndex.
        Unit currentUnit = Fleet.playerFleet.getUnits().get(Main.instance.unitMenu.selectedIndex);
        boolean succeeded = false;
        // An empty slot is one whose model is the exact StructureModel.getNone() instance.
        if (currentUnit.getStructureModel() == StructureModel.getNone()) {
            String result = Shop.buy(m);
            if (result != null) {
                PopUpMenu.simpleMenu(Text.cannot_purchase.value, result).show(stage);
                return;
            }
            currentUnit.setStructureModel(selectedType.getModel());
            succeeded = true;
        }
        // the chosen slot is taken, so fill the first empty slot in the fleet
        if (!succeeded) {
            // The break means at most one purchase happens, even when several slots are empty.
            for (Unit u : Fleet.playerFleet.getUnits()) {
                if (u.getStructureModel() == StructureModel.getNone()) {
                    String result = Shop.buy(m);
                    if (result != null) {
                        PopUpMenu.simpleMenu(Text.cannot_purchase.value, result).show(stage);
                        return;
                    }
                    u.setStructureModel(selectedType.getModel());
                    succeeded = true;
                    break;
                }
            }
        }
        // Reached with no purchase only when every slot already holds a model; credits are
        // untouched in that case.
        if (!succeeded) {
            PopUpMenu.simpleMenu(Text.cannot_purchase.value, Text.no_more_space.value).show(stage);
        } else {
            // Saving comes before leaving, so the new unit and the reduced credits are stored
            // together.
            GameData.saveData();
            goBack();
        }
    }

    private void updateUnitsTable() {
        unitsTable.clear();
        structButtons.clear();
        Array<StructureModel> structs = Shop.getBuyableStructures();
        // One style object is shared by all model buttons.
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = MenuTools.createDarkOutline();
        int number = 0;
        for (int i = 0; i < structs.size; i++) {
            StructureModel model = structs.get(i);
            StructureModel noneModel = StructureModel.getNone();
            // The "none" model is never offered. Because number only counts shown buttons, for
            // structs [none, A, B] A gets index 0 and B gets index 1, matching structButtons.
            if (model == noneModel) {
                continue;
            }
            final int buttonIndex = number++;
            Button button = new Button(style);
            button.pad(16f);
            structButtons.add(button);
            button.addListener(new ClickListener() {

                // Captured per button so each listener reports its own model and position.
                private Type structType = model.type;
                private int index = buttonIndex;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int butt) {
                    selectedIndex = index;
                    selectedType = structType;
                    updateSelectedInfo();
                    // Returning true claims the touch, so the selection changes on press rather
                    // than on release.
                    return true;
                }
            });
            Sprite tex = art.getStructureMenuSprite(model.type);
            Image image = new Image(new SpriteDrawable(tex));
            image.setScaling(Scaling.fit);
            button.add(image);
            unitsTable.add(button).size(btnWidth, boxHeight).align(Align.center).pad(8);
        }
    }

    @Override
    public void updateLabels() {
        // The units table is rebuilt first, because it clears structButtons; updateSelectedInfo
        // then puts the highlight back onto the fresh button at selectedIndex.
        updateUnitsTable();
        updateSelectedInfo();
        updateCredits();
    }

    void updateCredits() {
        // The value is read from GameData on each call, so it must be called again after credits
        // change.
        creditsLabel.setText(Text.credits.value + ": " + GameData.getCredits());
    }

    @Override
    public void show() {
        super.show();
    }

    private void showHelp() {
        // The help popup goes onto Main.getCurrentStage() and uses fixed text, not the Lang
        // strings.
        PopUpMenu.simpleMenu(Text.help.value, Align.left, "In this menu you may buy more units" +
                "\nfor your fleet. Completing missions will unlock" +
                "\nstronger units").show(Main.getCurrentStage());
    }
}
