/*
 * Builds the mission-select screen: a top row of navigation buttons over a scrollable grid of
 * sector buttons, one per sector of Main.instance.missionGrid, laid out row by row using the
 * grid's width. Sector images come from two lazily built static maps keyed by sector status,
 * bright for accessible sectors and darkened for inaccessible ones, tinted with static colors
 * adjusted once at class load. Each rebuild, in the constructor and again from updateLabels, also
 * puts structure rewards of player-held sectors into the shop. Clicking an accessible sector sets
 * currentSector, loads a mission copy into MissionData and switches to the HUD if the player fleet
 * passes a unit check.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.View;
import org.alvania.superior.data.Shop;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.MissionData;
import org.alvania.superior.missions.Sector;
import org.alvania.superior.missions.SpecialReward;
import org.alvania.superior.utils.Tools;

public class MissionSelectMenu extends AbstractMenu {
    private float btnWidth = MenuTools.btnWidth;
    private float btnHeight = MenuTools.btnHeight;
    private Skin skin = MenuTools.getSkin();
    private Table missionsTable;

    private static Button.ButtonStyle sectorStyle;
    private static ObjectMap<Sector.SectorStatus, SpriteDrawable> sectorDrawables;
    private static ObjectMap<Sector.SectorStatus, SpriteDrawable> darkSectorDrawables;

    /**
     * Computed once at class load from View.WIDTH with integer division: a width of 1920 gives 80
     * on desktop and 120 elsewhere, so mobile buttons are 50% larger.
     */
    private static float missBtnSize = calculateMissionButtonSize();
    public static Sector currentSector; // the sector most recently chosen from the mission grid

    public MissionSelectMenu() {
        // bgTable holds the title and the mission grid; buttonTable is added after it so its
        // top-left button row draws above the background content.
        Table bgTable = createTable();
        bgTable.setFillParent(true);
        stage.addActor(bgTable);
        Table buttonTable = createTable();
        buttonTable.setFillParent(true);
        buttonTable.align(Align.topLeft);
        stage.addActor(buttonTable);

        TextButton backButton = new TextButton(Lang.Text.back.value, skin);
        backButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        buttonTable.add(backButton).size(btnWidth, btnHeight);

        TextButton researchBtn = new TextButton(Lang.Text.research.value, skin);
        MenuTools.setAsProgressButton(researchBtn);
        researchBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.instance.setScreen(Main.instance.researchMenu);
            }
        });
        buttonTable.add(researchBtn).size(btnWidth, btnHeight);

        TextButton unitBtn = new TextButton(Lang.Text.units.value, skin);
        MenuTools.setAsProgressButton(unitBtn);
        unitBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.instance.setScreen(Main.instance.unitMenu);
            }
        });

        buttonTable.add(unitBtn).size(btnWidth, btnHeight);

        TextButton perksBtn = new TextButton(Lang.Text.perks.value, skin);
        perksBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.instance.setScreen(Main.instance.perkMenu);
            }
        });
        buttonTable.add(perksBtn).size(btnWidth, btnHeight);

        // The credits button can be absent, so it only takes a cell when the factory returns one.
        TextButton IAPMenuBtn = MenuTools.createIAPMenuButton(Lang.Text.add_credits.value);
        if (IAPMenuBtn != null)
            buttonTable.add(IAPMenuBtn).size(btnWidth, btnHeight);

        TextButton helpBtn = new TextButton(Lang.Text.help.value, skin);
        helpBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showHelp();
            }
        });
        buttonTable.add(helpBtn).size(btnWidth, btnHeight);

        Label missionMenuTitle = new Label(Lang.Text.mission_select.value, skin);
        // Top padding of a button height plus 32 pushes the title below the navigation row, which
        // covers the same screen area because both tables fill their parent.
        bgTable.add(missionMenuTitle).align(Align.center).pad(32f).padTop(btnHeight + 32f).row();

        missionsTable = createTable();
        missionsTable.setSkin(skin);
        ScrollPane scrollPane = new ScrollPane(missionsTable, skin, "blackScrollPane");
        // The pane spans 90% of the view width, and expand lets it take the remaining height under
        // the title.
        bgTable.add(scrollPane).width(View.WIDTH * 0.9f).align(Align.top | Align.center).expand();
        // Scroll bars stay visible so the player can see when the grid extends beyond the pane.
        scrollPane.setFadeScrollBars(false);

        resetMissionButtons();
    }

    /**
     * Desktop screens get 1/24 of the view width per button, other platforms 1/16.
     */
    private static int calculateMissionButtonSize() {
        if (Main.isDesktop()) {
            return View.WIDTH / 24;
        } else {
            return View.WIDTH / 16;
        }
    }

    /**
     * Drawable maps are built only on the first call, or if either map is missing, and are then
     * shared by every instance; the unlock pass at the end runs on every call.
     */
    private static void init() {
        if (sectorStyle == null)
            sectorStyle = new Button.ButtonStyle();
        if (sectorDrawables == null || darkSectorDrawables == null) {
            sectorDrawables = new ObjectMap<Sector.SectorStatus, SpriteDrawable>();
            darkSectorDrawables = new ObjectMap<Sector.SectorStatus, SpriteDrawable>();
            // Every status gets two separate sprites made from the same sector texture, one tinted
            // with the bright color and one with the dark variant, so each drawable carries its
            // own color.
            Sprite texture = Main.instance.art.sector;
            SpriteDrawable blockedDrawable = new SpriteDrawable(new Sprite(texture));
            blockedDrawable.getSprite().setColor(BLOCKED_COLOR);
            sectorDrawables.put(Sector.SectorStatus.BLOCKED, blockedDrawable);
            SpriteDrawable blockedDrawableDark = new SpriteDrawable(new Sprite(texture));
            blockedDrawableDark.getSprite().setColor(BLOCKED_DARK);
            darkSectorDrawables.put(Sector.SectorStatus.BLOCKED, blockedDrawableDark);
            SpriteDrawable playerDrawable = new SpriteDrawable(new Sprite(texture));
            playerDrawable.getSprite().setColor(PLAYER_COLOR);
            sectorDrawables.put(Sector.SectorStatus.PLAYER, playerDrawable);
            SpriteDrawable playerDrawableDark = new SpriteDrawable(new Sprite(texture));
            playerDrawableDark.getSprite().setColor(PLAYER_DARK);
            darkSectorDrawables.put(Sector.SectorStatus.PLAYER, playerDrawableDark);
            SpriteDrawable enemyDrawable = new SpriteDrawable(new Sprite(texture));
            enemyDrawable.getSprite().setColor(ENEMY_COLOR);
            sectorDrawables.put(Sector.SectorStatus.ENEMY, enemyDrawable);
            SpriteDrawable enemyDrawableDark = new SpriteDrawable(new Sprite(texture));
            enemyDrawableDark.getSprite().setColor(ENEMY_DARK);
            darkSectorDrawables.put(Sector.SectorStatus.ENEMY, enemyDrawableDark);
            SpriteDrawable specialDrawable = new SpriteDrawable(new Sprite(texture));
            specialDrawable.getSprite().setColor(SPECIAL_COLOR);
            sectorDrawables.put(Sector.SectorStatus.SPECIAL, specialDrawable);
            SpriteDrawable specialDrawableDark = new SpriteDrawable(new Sprite(texture));
            specialDrawableDark.getSprite().setColor(SPECIAL_DARK);
            darkSectorDrawables.put(Sector.SectorStatus.SPECIAL, specialDrawableDark);
        }
        addUnlocksFromPreviouslyCompleted();
    }

    /**
     * for missions that have been completed, make sure their unlockables are in the shop
     */
    private static void addUnlocksFromPreviouslyCompleted() {
        // Only sectors the player holds are checked; a reward counts only when it names a
        // structure type other than NONE that the shop does not already sell, so repeated calls
        // add nothing twice.
        for (Sector sector : Main.instance.missionGrid) {
            if (sector.getSectorStatus() == Sector.SectorStatus.PLAYER) {
                SpecialReward reward = sector.getSpecialReward();
                if (reward != null && reward.getStructType() != StructureModel.Type.NONE && !Shop.isItemBuyable(reward.getStructType().getModel())) {
                    Shop.addStructureToShop(sector.getSpecialReward().getStructType());
                    Tools.log.debug("add previously completed mission unlockable: " + sector.getSpecialReward().getStructType());
                }
            }
        }
        // Each pass over missionGrid, here and in resetMissionButtons, is followed by endIterator
        // once the loop finishes.
        Main.instance.missionGrid.endIterator();
    }

    private void resetMissionButtons() {
        init();
        // Clearing first lets updateLabels rebuild the grid rather than append a second copy of
        // every button.
        missionsTable.clearChildren();
        int missionDifficulty = 0;
        for (final Sector sector : Main.instance.missionGrid) {
            // 1-based count of sectors visited, used only to break rows: with a grid width of 5, a
            // new row starts after the 5th, 10th and 15th sector.
            missionDifficulty++;
            SpriteDrawable sectorDrawable;
            if (!sector.isAccessible()) {
                sectorDrawable = darkSectorDrawables.get(sector.getSectorStatus());
            } else {
                sectorDrawable = sectorDrawables.get(sector.getSectorStatus());

            }
            // Fails fast when a status has no drawable in the chosen map instead of building a
            // button with no image.
            if (sectorDrawable == null)
                throw new NullPointerException("sectorDrawable is null");
            ImageButton sectorBtn = new ImageButton(sectorDrawable);
            Sector.SectorStatus status = sector.getSectorStatus();
            if (status == Sector.SectorStatus.BLOCKED) {
                // Blocked sectors are hidden but still added to the table, so they keep their cell
                // and the grid shape stays intact.
                sectorBtn.setVisible(false);
            } else {
                sectorBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        chooseMission(sector);
                    }
                });

                int attempts = Main.instance.missionGrid.getAttemptCount(sector);
                // The attempt count is overlaid only on sectors not held by the player that have
                // been tried at least once; disabling touch on the label lets clicks reach the
                // button beneath.
                if (status != Sector.SectorStatus.PLAYER && attempts > 0) {
                    Label tries = new Label(Integer.toString(attempts), skin);
                    tries.setTouchable(Touchable.disabled);
                    tries.setFillParent(true);
                    tries.setAlignment(Align.center);
                    sectorBtn.addActor(tries);
                }
            }
            // Padding is 0.5% of the view height, applied above and to the left of each button.
            float pad = View.HEIGHT * 0.005F;
            missionsTable.add(sectorBtn).size(missBtnSize, missBtnSize).padTop(pad).padLeft(pad);
            if (missionDifficulty % Main.instance.missionGrid.getWidth() == 0)
                missionsTable.row();
        }
        Main.instance.missionGrid.endIterator();
    }

    private static final Color BLOCKED_COLOR = new Color(Color.GRAY);
    private static final Color PLAYER_COLOR = new Color(0.5f, 1f, 0.5f, 1f);
    private static final Color ENEMY_COLOR = new Color(1f, 0.5f, 0.5f, 1f);
    private static final Color SPECIAL_COLOR = new Color(1f, 0.3f, 1f, 1f);
    private static final Color BLOCKED_DARK = new Color(BLOCKED_COLOR);
    // dark colors are non-accessible sectors
    private static final Color PLAYER_DARK = new Color(PLAYER_COLOR);
    private static final Color ENEMY_DARK = new Color(ENEMY_COLOR);
    private static final Color SPECIAL_DARK = new Color(SPECIAL_COLOR);
    static {
        // Runs at class load after the color fields above, before init() tints any sprite. Bright
        // colors get alpha 0.9; dark copies are scaled by 0.25 on all four channels and then have
        // alpha reset to 0.9, so player green (0.5, 1, 0.5, 1) becomes (0.125, 0.25, 0.125, 0.9).
        Color[] array = {BLOCKED_COLOR, PLAYER_COLOR, ENEMY_COLOR, SPECIAL_COLOR};
        Color[] darkArray = {BLOCKED_DARK, PLAYER_DARK, ENEMY_DARK, SPECIAL_DARK};
        for (Color c : array)
            c.a = 0.9f;
        for (Color d : darkArray)
            d.mul(0.25f).a = 0.9f;
    }

    /**
     * Maps a sector's status to its bright color; a status outside the four handled cases throws.
     */
    private Color getSectorColor(Sector sector) {
        switch (sector.getSectorStatus()) {
            case PLAYER:
                return PLAYER_COLOR;
            case ENEMY:
                return ENEMY_COLOR;
            case SPECIAL:
                return SPECIAL_COLOR;
            case BLOCKED:
                return BLOCKED_COLOR;
        }
        throw new GdxRuntimeException("unhandled");
    }

    /**
     * called when a mission button is clicked
     *
     * @param sector the sector (battle definition) attached to this button
     */
    private void chooseMission(final Sector sector) {
        // Inaccessible sectors only show a popup on the current stage and leave currentSector and
        // the loaded mission unchanged.
        if (!sector.isAccessible()) {
            PopUpMenu notAccessible = PopUpMenu.simpleMenu(Lang.Text.mission_not_available.value, Lang.Text.must_complete_previous.value);
            notAccessible.show(Main.getCurrentStage());
            return;
        }
        currentSector = sector;
        // MissionData receives the result of Mission.copyMission rather than the sector's own
        // Mission object.
        MissionData.setMission(Mission.copyMission(sector.getMission()));
        startBattle();
    }

    private void startBattle() {
        // A fleet with no units, or one whose allNone() is true, blocks the battle with a popup on
        // this menu's stage instead of switching screens.
        if (Fleet.playerFleet.getUnits().size == 0 || Fleet.playerFleet.allNone()) {
            PopUpMenu nounits = PopUpMenu.simpleMenu(Lang.Text.no_units.value, Lang.Text.no_units_details.value);
            nounits.show(stage);
        } else {
            // The HUD is told to start the mission before it becomes the active screen.
            Main.instance.hud.startMission();
            Main.instance.setScreen(Main.instance.hud);
        }
    }

    @Override
    public void updateLabels() {
        // Each call restores the stage color through Tools with 0.4 and rebuilds the grid, so
        // statuses, accessibility and attempt counts reflect the latest mission results.
        Tools.restoreStageColor(stage, 0.4f);
        resetMissionButtons();
    }

    private void showHelp() {
        String helpText = Lang.Text.mission_select_help.value;
        // The help text is left-aligned in a popup shown on whichever stage is current.
        PopUpMenu help = PopUpMenu.simpleMenu(Lang.Text.help.value, Align.left, helpText);
        help.show(Main.getCurrentStage());
    }
}
