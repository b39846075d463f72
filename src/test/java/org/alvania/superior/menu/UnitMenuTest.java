/*
 * Tests the units screen's slot tiles and buttons (select, buy, copy, move, attitude, control
 * groups, add slot, sell) by clicking them and then checking Fleet.playerFleet, the GameData
 * credits and fleetData. openUnits opens the screen with 5000 credits. The six tests run in @Order
 * and each depends on what the one before left, such as the emptied slot 4, the swapped units and
 * the sixth slot. unit() and tiles() are also used by ModifyMenuTest and CampaignTest.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel.Type;
import org.alvania.superior.Unit;
import org.alvania.superior.data.GameData;
import org.alvania.superior.entity.Structure.Attitude;
import org.alvania.superior.lang.Lang.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/** UnitMenu's buttons; the fleet starts as crasher, frigate, scout, scout, empty. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UnitMenuTest {

    @BeforeAll
    static void openUnits() throws Exception {
        start();
        click(Text.ok.value); // the first start's help popup
        onGl(() -> GameData.setCredits(5000));
        click(Text.units.value);
        assertSame(Main.instance.unitMenu, screen());
    }

    /**
     * Index i must be below the fleet's size, or Array.get throws.
     */
    static Unit unit(int i) {
        return Fleet.playerFleet.getUnits().get(i);
    }

    /** The plain buttons of the current screen: UnitMenu's slots, UnitChooserMenu's hulls. */
    public static Array<Actor> tiles() throws Exception {
        // Matches the exact Button class, so subclasses such as TextButton, ImageButton and
        // CheckBox are left out; the order follows actors().
        Array<Actor> tiles = new Array<>();
        for (Actor actor : actors()) {
            if (actor.getClass() == Button.class) {
                tiles.add(actor);
            }
        }
        return tiles;
    }

    @Test
    @Order(1)
    void showsSlotsAndTheSelectedUnit() throws Exception {
        // One tile per slot. Selecting slot 1 shows the frigate's hull name, its light missile and
        // its value followed by the credits word in lower case.
        assertEquals(5, tiles().size);
        click(tiles().get(1));
        assertEquals(1, Main.instance.unitMenu.selectedIndex);
        assertNotNull(find("Frigate"));
        assertNotNull(find("light missile"));
        assertNotNull(find(unit(1).getValue() + " " + Text.credits.value.toLowerCase()));
        // a carrier also shows its fighters
        onGl(() -> unit(4).setStructureModel(Type.CARRIER));
        click(tiles().get(4));
        assertNotNull(find(Text.total_fighters.value + ":"));
        onGl(() -> Fleet.playerFleet.resetUnit(unit(4)));
    }

    @Test
    @Order(2)
    void buysIntoTheSelectedSlot() throws Exception {
        // In the chooser the tiles are hulls; the first one is bought into slot 4 and the balance
        // falls by exactly that hull's cost.
        click(tiles().get(4));
        click(Text.buy.value);
        assertSame(Main.instance.unitChooserMenu, screen());
        click(tiles().get(0));
        int credits = GameData.getCredits();
        click(Text.buy.value);
        assertSame(Main.instance.unitMenu, screen());
        assertFalse(unit(4).getStructureModel().isNone());
        assertEquals(credits - unit(4).getStructureModel().getCost(), GameData.getCredits());
    }

    @Test
    @Order(3)
    void copiesAndMoves() throws Exception {
        // Slot 4 is emptied again so a copy of slot 0 has somewhere to go; the copy gets the same
        // model object and equal modules, and costs unit 0's value.
        onGl(() -> Fleet.playerFleet.resetUnit(unit(4)));
        click(tiles().get(0));
        int credits = GameData.getCredits();
        click(Text.copy.value);
        assertEquals(Text.copy.value, popupTitle());
        click(Text.ok.value);
        assertSame(unit(0).getStructureModel(), unit(4).getStructureModel());
        assertEquals(unit(0).mountedModules, unit(4).mountedModules);
        assertEquals(credits - unit(0).getValue(), GameData.getCredits());

        // Move and OK arm a move of slot 0; clicking slot 1 then swaps the two Unit objects and
        // leaves slot 1 selected.
        Unit first = unit(0), second = unit(1);
        click(Text.move.value);
        assertEquals(Text.move.value, popupTitle());
        click(Text.ok.value);
        click(tiles().get(1));
        assertSame(first, unit(1));
        assertSame(second, unit(0));
        assertEquals(1, Main.instance.unitMenu.selectedIndex);

        // a Move left armed is dropped when the screen shows again, and by any other action
        click(Text.move.value);
        click(Text.ok.value);
        // Back and Units show the screen again, which drops the first armed move; the second,
        // armed on slot 2, is dropped by Clear. Clicking slot 0 then only selects it, and the
        // order stays second, first.
        click(Text.back.value);
        click(Text.units.value);
        click(tiles().get(2));
        click(Text.move.value);
        click(Text.ok.value);
        click(Text.clear.value);
        click(tiles().get(0));
        assertSame(second, unit(0));
        assertSame(first, unit(1));
        assertEquals(0, Main.instance.unitMenu.selectedIndex);
    }

    @Test
    @Order(4)
    void changesAttitudeAndControlGroups() throws Exception {
        click(tiles().get(2));
        // Slot 2 starts NORMAL; one Attitude press makes it AGGRESSIVE and writes "aggressive" to
        // fleetData under ship2_attitude.
        assertEquals(Attitude.NORMAL, unit(2).attitude);
        click(Text.attitude.value);
        assertEquals(Attitude.AGGRESSIVE, unit(2).attitude);
        assertEquals("aggressive", Fleet.playerFleet.fleetData.getString("ship2_attitude"));
        // Group buttons are labelled with a leading space; pressing " 1" and " 3" joins only those
        // groups, and the parent CheckBox of the " 3" label shows as checked.
        for (int group : new int[]{1, 3}) {
            click(" " + group);
            assertTrue(unit(2).isGroupMember(group));
        }
        assertFalse(unit(2).isGroupMember(2));
        assertTrue(((CheckBox) find(" 3").getParent()).isChecked());
        // Clear removes every group membership, bringing the count to 0.
        click(Text.clear.value);
        assertEquals(0, unit(2).countGroupMemberships());
    }

    @Test
    @Order(5)
    void addsASlot() throws Exception {
        // Adding a slot confirms with a message popup and grows both the fleet and the tiles from
        // 5 to 6, so the next test has six slots.
        click("Add slot");
        assertEquals(Text.message.value, popupTitle());
        click(Text.ok.value);
        assertEquals(6, Fleet.playerFleet.getUnits().size);
        assertEquals(6, tiles().size);
    }

    @Test
    @Order(6)
    void sellsOneAndAll() throws Exception {
        click(tiles().get(0));
        // The value is read before selling because the slot is empty afterwards; credits must rise
        // by exactly that value.
        int credits = GameData.getCredits(), value = unit(0).getValue();
        click(Text.sell.value);
        assertEquals(Text.sell.value, popupTitle());
        click(Text.ok.value);
        assertTrue(unit(0).getStructureModel().isNone());
        assertEquals(credits + value, GameData.getCredits());

        // Adds up the value of each non-empty unit before Sell all; after OK every slot is empty
        // and credits rise by exactly that sum.
        int total = 0;
        for (Unit u : Fleet.playerFleet.getUnits()) {
            total += u.getStructureModel().isNone() ? 0 : u.getValue();
        }
        credits = GameData.getCredits();
        click(Text.sell_all.value);
        click(Text.ok.value);
        assertTrue(Fleet.playerFleet.allNone());
        assertEquals(credits + total, GameData.getCredits());
    }
}
