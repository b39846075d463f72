/*
 * Exercises the module-fitting screen and the refusal popups of the units screen and the modify
 * screen, by pressing buttons and forcing fleet and credit state inside onGl. openUnits starts the
 * game on the units screen. The static helpers pick a module in each visible List, check a refusal
 * popup's title and message and close it, and read a module's price. The two tests run in @Order
 * and share the game's static state, so refusals finishes by resetting unit 4 and leaving the
 * modify screen, and the second test sets its own credits before fitting anything.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel.Type;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.alvania.superior.GameDriver.*;
import static org.alvania.superior.menu.UnitMenuTest.tiles;
import static org.alvania.superior.menu.UnitMenuTest.unit;
import static org.junit.jupiter.api.Assertions.*;

/** ModifyMenu, and the refusals of both fleet screens. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ModifyMenuTest {

    @BeforeAll
    static void openUnits() throws Exception {
        start();
        click(Text.ok.value); // the first start's help popup
        click(Text.units.value);
    }

    /** Picks a module in the list the screen shows. */
    @SuppressWarnings("unchecked")
    static void pick(ModuleType type) throws Exception {
        // Sets the selection on every List actor on screen, so if more than one List is shown all
        // of them change; the cast is unchecked because actors() yields plain Actors.
        for (Actor actor : actors()) {
            if (actor instanceof List) {
                onGl(() -> ((List<ModuleType>) actor).setSelected(type));
            }
        }
    }

    /**
     * The message is taken as the first child of the popup's content table; OK is clicked at the
     * end so the next step finds no popup open.
     */
    static void refused(String title, String message) throws Exception {
        assertEquals(title, popupTitle());
        assertEquals(message, textOf(popup().getContentTable().getChildren().first()));
        click(Text.ok.value);
    }

    /**
     * The price that equipping must deduct and that selling must give back.
     */
    static int cost(ModuleType type) {
        return ModuleData.getModuleValue(type);
    }

    @Test
    @Order(1)
    void refusals() throws Exception {
        // Slot 4 is empty here, so Modify, Sell and Copy on it are each refused, each with its own
        // title.
        click(tiles().get(4));
        click("Modify");
        refused(Text.message.value, Text.cannot_modify.value);
        click(Text.sell.value);
        refused(Text.cannot_sell.value, Text.empty.value);
        click(Text.copy.value);
        refused(Text.cannot_copy.value, Text.empty.value);
        // Copying slot 0 needs a free slot: turning unit 4 into a scout fills the last one and
        // gives no_more_space; resetting it and setting credits to 0 then gives cannot_afford
        // instead.
        click(tiles().get(0));
        onGl(() -> unit(4).setStructureModel(Type.SCOUT));
        click(Text.copy.value);
        refused(Text.cannot_copy.value, Text.no_more_space.value);
        onGl(() -> {
            Fleet.playerFleet.resetUnit(unit(4));
            GameData.setCredits(0);
        });
        click(Text.copy.value);
        refused(Text.cannot_copy.value, Text.cannot_afford.value);
        // The first Buy press opens the hull chooser; Buy there with no hull picked is refused
        // with none_selected. After the first hull is picked, 0 credits gives cannot_afford, and
        // with slot 4 filled again it gives no_more_space.
        click(Text.buy.value);
        click(Text.buy.value);
        refused(Text.cannot_purchase.value, Text.none_selected.value);
        click(tiles().get(0));
        click(Text.buy.value);
        refused(Text.cannot_purchase.value, Text.cannot_afford.value);
        onGl(() -> unit(4).setStructureModel(Type.SCOUT));
        click(Text.buy.value);
        refused(Text.cannot_purchase.value, Text.no_more_space.value);
        onGl(() -> Fleet.playerFleet.resetUnit(unit(4)));
        click(Text.back.value);

        // ModifyMenu on the crasher: light cannon on its one hardpoint
        click("Modify");
        assertSame(Main.instance.modifyMenu, screen());
        click(Text.equip.value);
        refused(Text.equip.value, Text.none_selected.value);
        pick(ModuleType.LIGHT_SHIELD);
        click(Text.equip.value);
        refused(Text.equip.value, Text.cannot_afford.value);
        assertEquals(ModuleType.LIGHT_CANNON, unit(0).mountedModules.get(0));
        assertEquals(0, GameData.getCredits());
        click(Text.sell.value);
        click(Text.sell.value);
        refused(Text.cannot_sell.value, Text.cannot_sell_module.value);
        click(Text.back.value);

        // one anti-shield per unit, the replaced one not counted
        onGl(() -> {
            unit(4).setStructureModel(Type.CORVETTE);
            unit(4).mountedModules.set(0, ModuleType.MISSILE_SHIELD);
            Shop.addModuleToShop(ModuleType.LASER_SHIELD);
            GameData.setCredits(5000);
        });
        click(tiles().get(4));
        click("Modify");
        // On the modify screen the tiles are hardpoints: hardpoint 1 is empty, so the laser shield
        // would sit beside the missile shield on hardpoint 0 and is refused; on hardpoint 0 it
        // replaces that shield and is accepted without a popup.
        click(tiles().get(1));
        pick(ModuleType.LASER_SHIELD);
        click(Text.equip.value);
        refused(Text.equip.value, Text.only_one_anti_shield.value);
        click(tiles().get(0));
        click(Text.equip.value);
        assertNull(popup());
        assertEquals(ModuleType.LASER_SHIELD, unit(4).mountedModules.get(0));
        click(Text.back.value);
    }

    @Test
    @Order(2)
    void equipsSellsAndGoesToTheNextUnit() throws Exception {
        // Unit 4 is made a corvette again and the balance set to 5000 so the price checks below
        // start from a known value.
        onGl(() -> {
            unit(4).setStructureModel(Type.CORVETTE);
            GameData.setCredits(5000);
        });
        click(tiles().get(4));
        click("Modify");
        assertSame(Main.instance.modifyMenu, screen());
        // One tile per hardpoint is shown, two for a corvette.
        assertEquals(2, tiles().size);
        click(tiles().get(1));
        pick(ModuleType.LIGHT_MISSILE);
        click(Text.equip.value);
        assertEquals(ModuleType.LIGHT_MISSILE, unit(4).mountedModules.get(1));
        // Equipping deducts exactly the module's value and writes the module's name to fleetData
        // under the key ship4_hardpoint1.
        assertEquals(5000 - cost(ModuleType.LIGHT_MISSILE), GameData.getCredits());
        assertEquals("light missile", Fleet.playerFleet.fleetData.getString("ship4_hardpoint1"));
        click(Text.sell.value);
        assertEquals(ModuleType.NONE, unit(4).mountedModules.get(1));
        // Selling gives back the full module value, which brings the balance back to 5000.
        assertEquals(5000, GameData.getCredits());

        // Next wraps past the end and skips empty slots
        onGl(() -> Fleet.playerFleet.resetUnit(unit(0)));
        click("Next");
        assertEquals(1, Main.instance.unitMenu.selectedIndex);
        assertNotNull(find("Frigate"));
    }
}
