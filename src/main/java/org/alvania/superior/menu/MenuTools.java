/*
 * Static helpers shared by the menus. They provide fixed button sizes derived from the view, a
 * per-color cache of ActorData user objects for tinted buttons, skin lookup, and builders that
 * fill a right-edge table with either a category drop-down plus module list or structure buttons.
 * initialize must run before the ActorData cache, the nine-patch helpers or the builders are used,
 * because it sets the skin, the map and the IAP color. The module builder remembers the last
 * category across rebuilds and keeps the list selection in sync with the current menu's selected
 * module type.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.View;
import org.alvania.superior.data.Shop;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.utils.AssetLord;
import org.alvania.superior.utils.MoreColors;
import org.alvania.superior.utils.Tools;

public class MenuTools {
	/**
	 * Both sizes are computed once when the class loads, from the view size and platform. For
	 * example, a view width of 1200 gives 200, or 160 on desktop, and a view height of 800 gives
	 * 100, or 80 on desktop.
	 */
	public static final int btnWidth = calculateButtonWidth();
	public static final int btnHeight = calculateButtonHeight();
	/**
	 * Keyed by Color, whose equality compares the color components, so all buttons of one color
	 * share a single ActorData.
	 */
	private static ObjectMap<Color, ActorData> actorDataMap;
	public static Color iapColor;
	
	private static int calculateButtonWidth() {
		int scale = 6;
		int result = (int)((float)View.WIDTH / scale);
		return Main.isDesktop() ? (int)(result * 0.8f) : result;
	}
	
	private static int calculateButtonHeight() {
		int scale = 8;
		int result = (int)((float)View.HEIGHT / scale);
		return Main.isDesktop() ? (int)(result * 0.8f) : result;
	}
	
	private static Skin skin;
	
	public static void initialize() {
		iapColor = Color.valueOf("99FF99");
		skin = getSkin();
		actorDataMap = new ObjectMap<Color, ActorData>();
	}

    public static class ActorData {
        public Color color;

        private ActorData(Color color) {
            // Keeps its own copy, so later changes to the caller's Color do not change the cached
            // data.
            this.color = new Color(color);
        }
    }

	public static NinePatchDrawable createDarkOutline() {
		NinePatch patch = skin.getPatch("blue-selection-box-bg");
		return new NinePatchDrawable(patch);
	}
	
	public static NinePatchDrawable createSelectionHighlight() {
		NinePatch patch = skin.getPatch("blue-selection-box");
		return new NinePatchDrawable(patch);
	}
	
	public static Drawable createNone() {
		return new TextureRegionDrawable(Main.instance.art.none);
	}
	
	/**
	 * Orders module types by ascending ModuleData value, so lists show the lowest-value modules
	 * first.
	 */
	private static Comparator<ModuleType> modValueComp = new Comparator<ModuleType>() {
		@Override
		public int compare(ModuleType first, ModuleType second) {
			return ModuleData.getModuleValue(first) - ModuleData.getModuleValue(second);
		}
	};

	/**
	 * Static, so the chosen category survives menu rebuilds; it starts at ALL.
	 */
	private static ModuleData.Category currentModuleCategory = ModuleData.Category.ALL;

	public static void setModulesScrollPane(final Array<ModuleType> moduleTypes, Table table) {
		// Array.sort reorders the caller's array in place.
		moduleTypes.sort(modValueComp); // sort by module value
		if (View.debugTables) table.debug();
		resetTable(table);
		Table categoryDropdownTable = new Table();
		// holds the list of modules matching the selected category
		final Table listTable = new Table();
		listTable.align(Align.top);

		table.add(categoryDropdownTable).size(btnWidth, btnHeight).row();

		Array<ModuleData.Category> categories = new Array<ModuleData.Category>(ModuleData.Category.values());
		// PLAYER_OWNED is removed from the choices by identity, so the drop-down never offers it.
		categories.removeValue(ModuleData.Category.PLAYER_OWNED, true);

		final SelectBox<ModuleData.Category> categoryBox = new SelectBox<ModuleData.Category>(skin);

		categoryBox.setItems(categories);

		categoryDropdownTable.add(categoryBox).size(btnWidth, btnHeight).row();

		categoryBox.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A null selection is ignored; otherwise the list is rebuilt for the new category,
				// which then becomes the remembered one.
				ModuleData.Category sel = categoryBox.getSelected();
				if (sel == null) {
					return;
				}
				MenuTools.updateModuleCategory(sel, moduleTypes, listTable);
				MenuTools.currentModuleCategory = sel;
			}
		});

		// Restores the last chosen category and fills the list directly for it.
		categoryBox.setSelected(currentModuleCategory);
		updateModuleCategory(currentModuleCategory, moduleTypes, listTable);


		ScrollPane scrollPane = new ScrollPane(listTable, skin);
		resetScrollPane(scrollPane);
		// With a button width of 200 and a 20 pixel scroll bar, the pane is 252 wide; its height
		// is the full view minus the drop-down row.
		float scrollPadWidth = btnWidth + scrollPane.getScrollBarWidth() + 32f;
		table.add(scrollPane).size(scrollPadWidth, View.HEIGHT-btnHeight).align(Align.top).row();
	}

	private static void updateModuleCategory(ModuleData.Category category, Array<ModuleType> master, Table moduleTable) {
		moduleTable.clear();
		// The PLAYER_OWNED category's unlocked types are refreshed each time the list is rebuilt,
		// before filtering.
		ModuleData.Category.PLAYER_OWNED.updateUnlockedTypes();
		Array<ModuleType> sub = new Array<ModuleType>();
		// Filtering walks the master array, so the subset keeps its value order.
		for (ModuleType type : master) {
			if (category.contains(type)) {
				sub.add(type);
			}
		}
		final List<ModuleType> list = new List<ModuleType>(skin);
		list.setItems(sub);
		ModuleType moduleType = null;
		if (Main.getCurrentMenu() != null) {
			moduleType = Main.getCurrentMenu().getSelectedModuleType();
		}
		// The current menu's module stays selected only if it is in this category; otherwise the
		// selection is cleared, so no hidden module appears chosen.
		if (moduleType != null && sub.contains(moduleType, true)) {
			list.getSelection().set(moduleType);
		} else {
			list.getSelection().clear();
		}

		list.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Writes the choice back to whichever menu is current when the list changes.
				Main.getCurrentMenu().setSelectedModuleType(list.getSelected());
			}
		});
		moduleTable.add(list);
	}

    public static void setStructuresScrollPane(ScrollPane scrollPane, Table table, ChangeListener buttonListener) {
        if (View.debugTables) table.debug();
		resetTable(table);
        // No row() is called, so the structure buttons line up in a single row; each one shares
        // the given listener, which may be null.
        for (StructureModel model : Shop.getBuyableStructures()) {
            TextButton tb = new TextButton(model.type.toString(), skin);
            if (buttonListener != null) tb.addListener(buttonListener);
            table.add(tb).size(btnWidth, btnHeight);
        }
		// The pane passed in is only restyled here; the table is not placed inside it.
		resetScrollPane(scrollPane);
    }
	
	private static void resetTable(Table table) {
		table.clear();
		// With a button width of 200, the table is 264 wide, placed at x = View.WIDTH − 264, spans
		// the full height, and keeps its content at the top.
		float tableWidth = btnWidth + 64;
		table.setSize(tableWidth, View.HEIGHT);
        table.setPosition(View.WIDTH - tableWidth, 0);
        table.align(Align.top | Align.center);
	}
	
	private static void resetScrollPane(ScrollPane pane) {
        // Skin.get throws if "blackScrollPane" has not been registered; fade is turned off so the
        // scroll bars stay visible.
        pane.setStyle(skin.get("blackScrollPane", ScrollPane.ScrollPaneStyle.class));
        pane.setFadeScrollBars(false);
        pane.invalidate();
	}

    public static Skin getSkin() {
        Skin skin;
        try {
            // A load failure is logged and then replaced by a "skin is null" exception, so callers
            // never receive null.
            skin = AssetLord.getManager().get("ui/ui.json");
        } catch (GdxRuntimeException e) {
            Tools.log.error(e.getMessage());
            skin = null;
        }
        if (skin == null) throw new GdxRuntimeException("skin is null");
        return skin;
    }

	public static TextButton createIAPMenuButton(String text) {
		if (Main.isDesktop()) {
			// Returns null on desktop, so callers must check before adding the button.
			return null;
		}
		TextButton buyCreditsButton = new TextButton(text, getSkin());
		buyCreditsButton.setUserObject(getActorData(iapColor));
		buyCreditsButton.setColor(iapColor);
		buyCreditsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Main.instance.setScreen(Main.instance.iapMenu);
			}
		});
		return buyCreditsButton;
	}

	public static void setAsMissionButton(TextButton button) {
		button.setUserObject(getActorData(MoreColors.MISSION_COLOR));
		button.setColor(MoreColors.MISSION_COLOR);
	}

	public static void setAsProgressButton(TextButton button) {
		button.setUserObject(getActorData(MoreColors.PROGRESS_COLOR));
		button.setColor(MoreColors.PROGRESS_COLOR);
	}

	public static ActorData getActorData(Color color) {
		// Creates the entry on first request for a color; later requests return the same object.
		ActorData userObject = actorDataMap.get(color, null);
		if (userObject == null) {
			userObject = new ActorData(color);
			actorDataMap.put(color, userObject);
		}
		return userObject;
	}

}
