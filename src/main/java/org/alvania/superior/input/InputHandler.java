/*
 * Routes keyboard, mouse and touch input for the game through an InputMultiplexer that
 * setScreenInput rebuilds for each screen: a global key handler comes first, then the screen's
 * stage, and on the HUD also a gesture detector and this processor. Touch and click releases
 * shorter than a time threshold act as taps that select a unit, assign a target or set a waypoint.
 * Longer drags pan the camera, pinch-zoom it or draw a selection box that is turned into world
 * space on release. The selection, query unit, control groups and drag state are static and shared
 * with the HUD and other callers. The constructor must run before setScreenInput, since it creates
 * the multiplexer that method fills.
 */
package org.alvania.superior.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Targeting;
import org.alvania.superior.View;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.menu.DebugMenu;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Screenshot;
import org.alvania.superior.utils.Tools;

public class InputHandler implements InputProcessor {
    /**
     * Camera units moved by handle() for each call while an arrow key is held; it is not scaled by
     * zoom or frame time.
     */
    public static float panSpeed = 120;

    /**
     * The player's current selection, shared statically; addSelectedStruct filters and
     * de-duplicates, while selectSingleUnit and selectFromControlGroup add entries directly.
     */
    public static Array<Structure> selectedStructs = new Array<Structure>();

    private View view;

    private GestureDetector gestureDetector;
    private InputMultiplexer inputMultiplexer;
    private GestureDetector.GestureListener gestureListener;
    private float rotateSpeed = 1;

    /**
     * Set by the constructor so the static reset() can reach the per-instance finger count.
     */
    public static InputHandler instance;

    /**
     * Touch mode only: when true, a one-finger drag draws a selection box instead of panning, and
     * a release that is not a tap asks the HUD to leave select mode.
     */
    public static boolean selectMode = false;

    public static Entity debugEntity;

    /**
     * When true, taps set selectedQueryUnit instead of issuing commands, and left-button or
     * one-finger box selection is disabled.
     */
    public static boolean queryMode = false;

    /**
     * While this or typingInTextField is set, the global key handler returns false for every key.
     */
    public static boolean showingPopUpMenu = false;

    public static Structure selectedQueryUnit;

    /**
     * Main.millisTime at the last press, keyed by pointer index here and by mouse button in
     * mouseDownTimes; the getTime helpers default a missing key to 0.
     */
    private ObjectMap<Integer, Long> touchDownTimes = new ObjectMap<Integer, Long>();
    private ObjectMap<Integer, Long> mouseDownTimes = new ObjectMap<Integer, Long>();

    /**
     * Milliseconds separating a tap from a drag: a touchDown at 1000 and touchUp at 1120 gives 120
     * < 150, a tap; drags are ignored until this much time has passed.
     */
    private int touchSpeedThreshold = 150;

    /**
     * touchDown increments and touchUp decrements this, clamped at 0; lastDistance is the finger
     * spacing in pixels at the previous pinch step, and 0 makes pinch steps return early.
     */
    int numberOfFingers = 0;
    float lastDistance = 0;

    /**
     * Pointer ids recorded at the first and second touchDown, so drag events can tell which finger
     * moved; a third finger changes neither.
     */
    int fingerOnePointer;
    int fingerTwoPointer;

    static Vector2 fingerOne = new Vector2();
    static Vector2 fingerTwo = new Vector2();
    static Vector2 worldMouse = new Vector2();

    public static boolean typingInTextField = false;

    private static Vector2 lastTouchDownPos = new Vector2();

    /**
     * Previous fingerOne screen position while panning; null means the next pan step starts with a
     * zero delta. touchUp returns it to the Vector2 pool once no fingers remain.
     */
    static Vector2 lastPosition; // used for single finger panning

    private Vector2 diff = new Vector2();

    /**
     * Drag corners are stored in screen pixels with y flipped (View.HEIGHT - y) so that y grows
     * upward; selectionBox is one shared rectangle reused by getSelectionBox.
     */
    private static boolean inSelectionDrag = false;
    private static Vector2 selectionDragStart = new Vector2();
    private static Vector2 selectionDragEnd = new Vector2();
    private static Rectangle selectionBox = new Rectangle();


    /**
     * Group number to its members, created on first use; the add and clear methods ignore group 0.
     */
    private static ObjectMap<Integer, Array<Structure>> controlGroups = new ObjectMap<Integer, Array<Structure>>();

    /**
     * Catches the back and menu keys so the game can handle them; the multiplexer installed here
     * stays empty until setScreenInput is called.
     */
    public InputHandler(View view) {
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        instance = this;
        this.view = view;
        Gdx.graphics.getWidth();
        initializeGestureListener();
        // The arguments are the tap square half-size (20 px), tap interval (0.5 s), long-press
        // time (1 s) and fling delay (0.15 s); every listener callback returns false, so touches
        // continue to the processors after it.
        gestureDetector = new GestureDetector(20, 0.5f, 1.0f, 0.15f, gestureListener);
        inputMultiplexer = new InputMultiplexer();
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Screens are compared by identity. globalInput is always added first, and on the HUD the
     * stage precedes this processor so UI widgets consume touches before they become world
     * commands. Any other screen is a fatal error.
     */
    public void setScreenInput(Screen screen) {
        inputMultiplexer.clear();
        inputMultiplexer.addProcessor(globalInput);
        if (screen == Main.instance.hud) {
            inputMultiplexer.addProcessor(Main.instance.hud.stage);
            inputMultiplexer.addProcessor(gestureDetector);
            inputMultiplexer.addProcessor(this);
        } else if (screen == Main.instance.mainMenu) {
            inputMultiplexer.addProcessor(Main.instance.mainMenu.stage);
        } else if (screen == Main.instance.unitMenu) {
            inputMultiplexer.addProcessor(Main.instance.unitMenu.stage);
        } else if (screen == Main.instance.debugMenu) {
            inputMultiplexer.addProcessor(Main.instance.debugMenu.stage);
        } else if (screen == Main.instance.researchMenu) {
            inputMultiplexer.addProcessor(Main.instance.researchMenu.stage);
        } else if (screen == Main.instance.modifyMenu) {
            inputMultiplexer.addProcessor(Main.instance.modifyMenu.stage);
        } else if (screen == Main.instance.unitChooserMenu) {
            inputMultiplexer.addProcessor(Main.instance.unitChooserMenu.stage);
        } else if (screen == Main.instance.missionSelectMenu) {
            inputMultiplexer.addProcessor(Main.instance.missionSelectMenu.stage);
        } else if (screen == Main.instance.iapMenu) {
            inputMultiplexer.addProcessor(Main.instance.iapMenu.stage);
        } else if (screen == Main.instance.optionsMenu) {
            inputMultiplexer.addProcessor(Main.instance.optionsMenu.stage);
        } else if (screen == Main.instance.perkMenu) {
            inputMultiplexer.addProcessor(Main.instance.perkMenu.stage);
        } else if (screen == Main.instance.loginMenu) {
            inputMultiplexer.addProcessor(Main.instance.loginMenu.stage);
        } else if (screen == Main.instance.onlineMenu) {
            inputMultiplexer.addProcessor(Main.instance.onlineMenu.stage);
        } else if (screen == Main.instance.redeemCodeMenu) {
            inputMultiplexer.addProcessor(Main.instance.redeemCodeMenu.stage);
        } else if (screen == Main.instance.leaderMenu) {
            inputMultiplexer.addProcessor(Main.instance.leaderMenu.stage);
        } else {
            Tools.FatalError("unhandled screen case: " + screen);
        }
    }


    /**
     * Every callback returns false, so the detector handles no gesture itself; pinch and pan are
     * done in touchModeTouchDragged.
     */
    private void initializeGestureListener() {
        gestureListener = new GestureDetector.GestureListener() {

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                return false;
            }

            @Override
            public boolean tap(float x, float y, int count, int button) {
                return false;
            }

            @Override
            public boolean longPress(float x, float y) {
                return false;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                return false;
            }

            @Override
            public boolean panStop(float x, float y, int pointer, int button) {
                return false;
            }

            @Override
            public boolean zoom(float initialDistance, float distance) {
                return false;
            }

            @Override
            public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                return false;
            }

            @Override
            public void pinchStop() {

            }

        };
    }

    /**
     * Rejects null, allied, destroyed and bodyless structures and skips ones already present by
     * identity; the HUD attitude is refreshed even when nothing was added.
     */
    public static void addSelectedStruct(Structure struct) {
        if (struct == null || struct.alliedUnit) return;
        // don't add destroyed or null units
        if (struct == null || struct.destroyed || struct.bodyPos == null) return;
        if (!selectedStructs.contains(struct, true)) {
            selectedStructs.add(struct);
        }
        Main.instance.hud.setCurrentAttitude();
    }

    public static void clearSelectedStructs() {
        // The message is shown even when the selection was already empty.
        Main.instance.hud.showMessage("Cleared selection");
        selectedStructs.clear();
    }
    
    /**
     * Replaces the selection with every non-allied player structure; addSelectedStruct also drops
     * destroyed ones.
     */
    public static void selectAllPlayerControlled() {
        clearSelectedStructs();
        for (int i = 0; i < Entity.playerStructures.size; i++) {
            Structure structure = (Structure) Entity.playerStructures.get(i);
            if (!structure.alliedUnit) addSelectedStruct(structure);
        }
        Main.instance.hud.showMessage("Select all");
    }

    public static void clearQueryUnit() {
        selectedQueryUnit = null;
    }

    /**
     * Polls held arrow keys rather than reacting to key events, so the camera keeps moving by
     * panSpeed on each call while a key stays down.
     */
    public void handle() {
        if (Gdx.input.isKeyPressed(Keys.LEFT)) {
            View.camera.translate(-panSpeed, 0, 0);
        }
        if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
            View.camera.translate(panSpeed, 0, 0);
        }
        if (Gdx.input.isKeyPressed(Keys.UP)) {
            View.camera.translate(0, panSpeed, 0);
        }
        if (Gdx.input.isKeyPressed(Keys.DOWN)) {
            View.camera.translate(0, -panSpeed, 0);
        }
    }

    /**
     * Clicks outside the world boundaries are ignored; otherwise every selected structure has its
     * waypoint list replaced by the single clicked point.
     */
    private void addWaypoint() {
        updateWorldMouse();
        if (Physics.isOutsideWorldBoundaries(worldMouse)) return;
        Physics.constrainPointInsideWorld(worldMouse);
        for (Structure struct : selectedStructs) {
            struct.clearWaypoints();
            struct.addWaypoint(worldMouse);
        }
    }
    // returns true if target selected
    private boolean selectTarget() {
        // The nearest structure anywhere counts as clicked only if its view-space distance is
        // within max(viewWidth/2, viewHeight/2) + 500; for a 200 x 100 unit that is max(600, 550)
        // = 600.
        updateWorldMouse();
        Structure nearest = (Structure) Targeting.getNearestFromList(worldMouse, Entity.structures);
        // make sure we are actually clicking near the structure
        float clickDistThreshold = 500;
        if (Tools.toView(nearest.bodyPos.dst(worldMouse)) > Math.max(
                nearest.viewWidth / 2 + clickDistThreshold, nearest.viewHeight / 2 + clickDistThreshold)) {
            nearest = null;
        }
        boolean targeted = false;
        if (nearest != null) {
            // A non-player structure becomes the attack target of every selected unit. A player
            // structure becomes their guard target, except that clicking the only selected unit
            // deselects it and returns false.
            if (nearest.getFactionID() != Faction.ID.PLAYER) {
                for (Structure struct : selectedStructs) {
                    struct.setPlayerTarget(nearest);
                    targeted = true;
                }
                if (targeted) Main.instance.hud.showMessage("Targeting: " + nearest);
            } else {
                for (Structure struct : selectedStructs) {
                    // When this clears the selection, touchUp still calls addWaypoint, but with
                    // nothing selected that loop does nothing.
                    if (struct == nearest && selectedStructs.size == 1) {
                        selectedStructs.clear();
                    } else {
                        struct.setPlayerGuardTarget(nearest);
                        targeted = true;
                    }
                }
                if (targeted) Main.instance.hud.showMessage("Following: " + nearest);
            }
        }
        return targeted;
    }

    /**
     * Reached from touchUp only while nothing is selected; it selects the clicked unit only if it
     * belongs to the player and is not allied, using the same distance test as selectTarget.
     */
    private void selectSingleUnit() {
        updateWorldMouse();
        Structure nearest = (Structure) Targeting.getNearestFromList(worldMouse, Entity.structures);
        if (nearest == null) return;
        float clickDistThreshold = 500;
        if (Tools.toView(nearest.bodyPos.dst(worldMouse)) > Math.max(
                nearest.viewWidth / 2 + clickDistThreshold, nearest.viewHeight / 2 + clickDistThreshold)) {
            nearest = null;
        }
        if (nearest != null) {
            if (queryMode) {
                selectedQueryUnit = nearest;
            } else if (nearest.getFactionID() == Faction.ID.PLAYER && !nearest.alliedUnit) {
                selectedStructs.add(nearest);
                Main.instance.hud.setCurrentAttitude();
            }
        }
    }

    /**
     * Accepts a structure of any faction, with the same 500-unit click margin as the other
     * pickers.
     */
    private void selectQueryUnit() {
        updateWorldMouse();
        Structure nearest = (Structure) Targeting.getNearestFromList(worldMouse, Entity.structures);
        if (nearest == null) return;
        float clickDistThreshold = 500;
        if (Tools.toView(nearest.bodyPos.dst(worldMouse)) > Math.max(
                nearest.viewWidth / 2 + clickDistThreshold, nearest.viewHeight / 2 + clickDistThreshold)) {
            nearest = null;
        }
        if (nearest != null) selectedQueryUnit = nearest;
    }


    /**
     * Desktop only. P and Space always pause, and the other listed keys act only in debug mode;
     * every listed key returns true even when debug is off, so only unlisted keys report
     * unhandled.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (!Main.isDesktop()) return false;
        boolean debug = Main.isDebug();
        if (keycode == Keys.P || keycode == Keys.SPACE) {
            Main.instance.hud.pauseGame();
            return true;
        } else if (keycode == Keys.E) {
            if (debug) Structure.addEnemyStructures();
            return true;
        } else if (keycode == Keys.F1) {
            if (debug) View.debugBodies = !View.debugBodies;
            return true;
        } else if (keycode == Keys.F3) {
            if (debug) View.debugExplosions = !View.debugExplosions;
            return true;
        } else if (keycode == Keys.F2) {
            if (debug) View.debugWaypoints = !View.debugWaypoints;
            return true;
        } else if (keycode == Keys.F) {
            if (debug && Main.isDesktop()) Main.fastForward = !Main.fastForward;
            return true;
        } else if (keycode == Keys.F5) {
            if (debug) View.debugModuleAiming = !View.debugModuleAiming;
            return true;
        } else if (keycode == Keys.F6) {
            if (debug) View.debugWeaponRanges = !View.debugWeaponRanges;
            return true;
        } else if (keycode == Keys.F7) {
            if (debug) View.debugSteering = !View.debugSteering;
            return true;
        } else if (keycode == Keys.F8) {
            if (debug) {
                Tools.print("----------------------------");
                PoolReporter.report();
            }
            return true;
        } else if (keycode == Keys.W) {
            if (debug) Structure.addPlayerStructures();
            return true;
        } else if (keycode == Keys.F9) {
            if (debug) {
                DebugMenu.removeFromGameAllFactionUnits(Faction.ID.PLAYER);
            }
            return true;
        } else if (keycode == Keys.F10) {
            if (debug) {
                DebugMenu.removeFromGameAllFactionUnits(Faction.ID.ENEMY);
            }
            return true;
        } else if (keycode == Keys.M) {
            // Moves a random player structure's physics body to the mouse's world position,
            // keeping its current angle.
            if (debug && Entity.playerStructures.size > 0) {
                Entity entity = Entity.playerStructures.random();
                Vector2 mousePos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
                Tools.unprojectVector2ByCamera(mousePos);
                Tools.toWorld(mousePos, mousePos);
                entity.body.setTransform(mousePos.x, mousePos.y, entity.body.getAngle());
            }
            return true;
        } else if (keycode == Keys.V) {
            // Prints the mouse position relative to the nearest structure, divided by its model
            // scale and shifted by half its sprite offset, so the printed offset is in model
            // units.
            if (debug) {
                updateWorldMouse();
                Structure structure = (Structure) Targeting.getNearestFromList(worldMouse, Entity.structures);
                worldMouse.sub(structure.bodyPos);
                StructureModel model = structure.modelType.getModel();
                worldMouse.scl(1 / model.scale); // translate render texture pixels to world pixels
                if (structure.spriteOffset != null) {
                    worldMouse.x -= Tools.toWorld(structure.spriteOffset.x) / 2;
                    worldMouse.y -= Tools.toWorld(structure.spriteOffset.y) / 2;
                }
                Tools.print(String.format("Offset: %.1f, %.1f", worldMouse.x, worldMouse.y));
            }
            return true;
        }

        return false;
    }
    
    /**
     * Every command method calls this first because worldMouse is a shared static; it reads
     * pointer 0 and converts it to world coordinates in place.
     */
    private void updateWorldMouse() {
        worldMouse.set(Gdx.input.getX(0), Gdx.input.getY(0));
        getWorldPosFromViewPos(worldMouse);
    }
    
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        InputHandler.lastTouchDownPos.set(screenX, screenY);
        numberOfFingers++;
        touchDownTimes.put(pointer, Main.millisTime);
        mouseDownTimes.put(button, Main.millisTime);
        if (numberOfFingers == 1) {
            fingerOne.set(screenX, screenY);
            fingerOnePointer = pointer;
        }
        if (numberOfFingers == 2) {
            fingerTwo.set(screenX, screenY);
            fingerTwoPointer = pointer;
            lastDistance = fingerOne.dst(fingerTwo);
            return true;
        }
        return false;
    }

    /**
     * Unprojects screen pixels through the camera and then converts to world units, overwriting
     * the given vector.
     */
    public static void getWorldPosFromViewPos(Vector2 vector) {
        Tools.unprojectVector2ByCamera(vector);
        Tools.toWorld(vector, vector);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        numberOfFingers--;
        if (numberOfFingers < 0) numberOfFingers = 0;
        // A finished drag box is processed first, while inSelectionDrag is still true, because
        // getSelectionBox returns null once it is cleared.
        if (inSelectionDrag) {
            processSelectionBox();
            inSelectionDrag = false;
        }
        // Only pointer 0 can tap. A right click or queryMode picks a query unit. Otherwise, with
        // nothing selected the tap selects a unit, and with units selected it targets the clicked
        // structure or else sets a waypoint.
        if (pointer == 0 && getTimeSinceTouch(pointer) < touchSpeedThreshold) {
            if (!queryMode && button != Buttons.RIGHT) {
                if (selectedStructs.size == 0) {
                    selectSingleUnit();
                } else if (!selectTarget()) {
                    addWaypoint();
                }
            } else  {
                selectQueryUnit();
            }
        } else {
            // Releases that were not taps end the drag: the pan anchor is dropped once all fingers
            // are lifted, and select mode is switched off.
            if (numberOfFingers == 0 && lastPosition != null ) {
                Tools.releaseVector2ToPool(lastPosition);
                lastPosition = null;
            }
            if (selectMode) {
                Main.instance.hud.disableSelectMode();
            }
        }
        return false;
    }
    
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (Main.isDesktop()) return desktopTouchDragged(screenX, screenY);
        else return touchModeTouchDragged(screenX, screenY, pointer);
    }

    /**
     * A right-button drag pans using pointer 0. A left-button drag becomes a selection box only
     * after touchSpeedThreshold ms, so a quick click stays a tap in touchUp.
     */
    private boolean desktopTouchDragged(int screenX, int screenY) {
        boolean panning = Gdx.input.isButtonPressed(Buttons.RIGHT);
        boolean selecting = Gdx.input.isButtonPressed(Buttons.LEFT) && !queryMode;
        if (panning) {
            panView(0, screenX, screenY);
            return true;
        }
        else if (selecting) {
            long timeSinceMouseDown = getTimeSinceClick(Buttons.LEFT);
            if (timeSinceMouseDown < touchSpeedThreshold) {
                return false;
            } else {
                selectionDrag(screenX, screenY);
                return true;
            }
        }
        return false;
    }

    /**
     * Two fingers pinch-zoom; one finger pans or, in selectMode, draws a box. Both single-finger
     * cases wait touchSpeedThreshold ms after the press so short touches remain taps.
     */
    private boolean touchModeTouchDragged(int screenX, int screenY, int pointer) {
        boolean pinchZooming =  numberOfFingers == 2;
        boolean singleFingerPanning = !selectMode && numberOfFingers == 1;
        boolean singleFingerSelecting = selectMode && numberOfFingers == 1 && !queryMode;
        if (pinchZooming) { // two finger zoom
            if (pointer == fingerOnePointer) {
                fingerOne.set(screenX, screenY);
            }
            if (pointer == fingerTwoPointer) {
                fingerTwo.set(screenX, screenY);
            }
            // A zero baseline (both fingers on the same pixel) would divide by zero below, so the
            // step is skipped and the baseline stays 0.
            if (lastDistance == 0) return true;
            float newDistance = fingerOne.dst(fingerTwo);
            // Each step zooms by the relative change in finger spacing divided by View.WIDTH /
            // 200. With a width of 800 the ratio is 4, so spreading from 100 to 120 px gives 0.2 /
            // 4, and zoomCamera(-0.05) is called.
            float distDiff = Math.abs(newDistance - lastDistance) / lastDistance;
            float ratio = View.WIDTH / 200;
            if (lastDistance > newDistance) {
                View.zoomCamera(distDiff / ratio);
            } else if (lastDistance < newDistance) {
                View.zoomCamera(-(distDiff / ratio));
            }
            // Saving the new spacing makes each step zoom by the change since the last event, not
            // since the pinch began.
            lastDistance = newDistance;
        } else if (singleFingerPanning) {
            long timeSinceTouchDown = getTimeSinceTouch(pointer);
            if (timeSinceTouchDown < touchSpeedThreshold) {
                return false;
            } else {
                panView(pointer, screenX, screenY);
                return true;
            }
        } else if (singleFingerSelecting) {
            long timeSinceTouchDown = getTimeSinceTouch(pointer);
            if (timeSinceTouchDown < touchSpeedThreshold) {
                return false;
            } else {
                selectionDrag(screenX, screenY);
                return true;
            }
        }
        return false;
    }

    /**
     * The first call after lastPosition is cleared only records the finger. Later calls move the
     * camera by the finger's movement times 2 * zoom: a finger moving right by 10 px at zoom 1.5
     * gives diff (-10, 0) * 3 = (-30, 0), so the view follows the finger.
     */
    private void panView(int pointer, float screenX, float screenY) {
        if (pointer == fingerOnePointer) {
            fingerOne.set(screenX, screenY);
        }
        if (lastPosition == null) {
            lastPosition = new Vector2();
            diff.set(0, 0);
        } else {
            diff.set(lastPosition).sub(fingerOne);
        }
        diff.y = -diff.y; // must invert y or will be offscreen view
        diff.scl(2 * View.camera.zoom); // need to adjust difference based on current zoom
        View.camera.translate(diff);// move camera the exact distance difference from last two calls
        lastPosition.set(fingerOne);
    }

    /**
     * The first call anchors the box at the press position rather than the current one, so
     * movement made during the threshold delay stays inside the box.
     */
    private void selectionDrag(float screenX, float screenY) {
        if (!inSelectionDrag) {
            // just started new drag
            inSelectionDrag = true;
            selectionDragStart.set(lastTouchDownPos.x, View.HEIGHT - lastTouchDownPos.y);
            selectionDragEnd.set(selectionDragStart);
        } else {
            // continuing drag
            selectionDragEnd.set(screenX, View.HEIGHT - screenY);
        }
    }
    
    /**
     * On desktop, holding shift adds to the selection; otherwise the selection is replaced. The
     * corner is unprojected like a point, while width and height only need zoom scaling and unit
     * conversion because sizes carry no camera offset. Only player structures whose body position
     * falls inside are added.
     */
    private void processSelectionBox() {
        if (!Main.isDesktop() || !shiftDown()) clearSelectedStructs();
        Rectangle box = getSelectionBox();
        // Flips the minimum y back into the top-down screen coordinates that unprojection expects;
        // this changes the shared selectionBox in place.
        box.y = View.HEIGHT - box.y;
        Vector2 boxMin = Tools.obtainVector2FromPool();
        boxMin.set(box.x, box.y);
        getWorldPosFromViewPos(boxMin);
        box.x = boxMin.x;
        box.y = boxMin.y;
        boxMin.set(box.width, box.height);
        boxMin.scl(View.camera.zoom);
        Tools.toWorld(boxMin, boxMin);
        box.width = boxMin.x;
        box.height = boxMin.y;
        for (Entity entity : Entity.playerStructures) {
            Structure struct = (Structure) entity;
            if (box.contains(struct.bodyPos)) {
                addSelectedStruct(struct);
            }
        }
        Tools.releaseVector2ToPool(boxMin);
    }
    
    /**
     * Returns null when no drag is active, and otherwise the shared rectangle normalised from the
     * two corners: start (100, 400) and end (60, 450) give x 60, y 400, width 40, height 50.
     */
    public static Rectangle getSelectionBox() {
        if (!inSelectionDrag) return null;
        float boxMinX = Math.min(selectionDragStart.x, selectionDragEnd.x); 
        float boxMinY = Math.min(selectionDragStart.y, selectionDragEnd.y);
        float boxWidth = Math.abs(selectionDragStart.x - selectionDragEnd.x);
        float boxHeight = Math.abs(selectionDragStart.y - selectionDragEnd.y);
        selectionBox.set(boxMinX, boxMinY, boxWidth, boxHeight);
        return selectionBox;
    }

    @Override
    public boolean keyTyped(char character) {
        return false; // not used
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // The vertical scroll amount is passed straight to zoomCamera, the same call pinch-zoom
        // uses.
        View.zoomCamera(amountY);
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false; // not used
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false; // not used
    }

    /**
     * A pointer with no recorded press defaults to time 0, so the elapsed time equals millisTime
     * and the touch is treated as a long press rather than a tap.
     */
    private long getTimeSinceTouch(int pointer) {
        return Main.millisTime - touchDownTimes.get(pointer, 0L);
    }
    private long getTimeSinceClick(int button) {
        return Main.millisTime - mouseDownTimes.get(button, 0L);
    }


    /**
     * Group 0 is ignored; other groups are created empty if absent, then emptied.
     */
    public static void clearControlGroup(int groupnum) {
        if (groupnum == 0) return;
        getControlGroup(groupnum).clear();
    }

    private static Array<Structure> getControlGroup(int groupnum) {
        Array<Structure> group = controlGroups.get(groupnum, null);
        if (group == null) {
            group = new Array<Structure>();
            controlGroups.put(groupnum, group);
        }
        return group;
    }

    public static void addToControlGroup(int groupnum, Structure structure) {
        if (groupnum == 0) return;
        Array<Structure> group = getControlGroup(groupnum);
        if (!group.contains(structure, true)) {
            group.add(structure);
        }
    }

    /**
     * Empties every group but keeps its map entry.
     */
    public static void clearControlGroups() {
        for (Array<Structure> group : controlGroups.values()) {
            group.clear();
        }
    }
    
    /**
     * Replaces group groupnum with the current selection, in the order the selection holds.
     */
    public static void setSelectedAsControlGroup(int groupnum) {
        clearControlGroup(groupnum);
        addSelectedToControlGroup(groupnum);
    }

    /**
     * Group 0 is refused with a logged error. The message counts only structures not already in
     * the group, so re-adding a selection reports 0.
     */
    public static void addSelectedToControlGroup(int groupnum) {
        if (groupnum == 0) {
            Tools.log.error("cannot do addSelectedToControlGroup where groupnum == 0");
            return;
        }
        Array<Structure> group = controlGroups.get(groupnum, null);
        if (group == null) {
            group = new Array<Structure>();
            controlGroups.put(groupnum, group);
        }
        int numAdded = 0;
        for (Structure structure : selectedStructs) {
            if (!group.contains(structure, true)) {
                group.add(structure);
                numAdded++;
            }
        }
        Main.instance.hud.showMessage(String.format("Added %d units to group %d", numAdded, groupnum));
    }

    /**
     * Replaces the selection with the group's members as stored. Group 0 is never filled by the
     * add and clear methods, so pressing 0 leaves the selection empty.
     */
    public static void selectFromControlGroup(int groupnum) {
        selectedStructs.clear();
        Array<Structure> group = controlGroups.get(groupnum, null);
        if (group == null) {
            group = new Array<Structure>();
            controlGroups.put(groupnum, group);
        }
        for (Structure struct : group) {
            selectedStructs.add(struct);
        }
        Main.instance.hud.setCurrentAttitude();
        Main.instance.hud.showMessage(String.format("Group %d selected", groupnum));
    }

    /**
     * Removes the structure by identity from every group.
     */
    public static void removeFromControlGroups(Structure structure) {
        for (Array<Structure> group : controlGroups.values()) {
            group.removeValue(structure, true);
        }
    }

    /**
     * Zeroes the finger count so a lost touchUp cannot leave later touches treated as pinches; it
     * does nothing before an InputHandler exists.
     */
    public static void reset() {
        if (instance != null) {
            instance.numberOfFingers = 0;
        }
    }
    
    private static boolean ctrlDown() {
        return Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT);
    }
    
    private static boolean shiftDown() {
        return Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT);
    }

    /**
     * Sits first in the multiplexer on every screen. The back key is handled on all platforms and
     * the remaining keys on desktop only; unlisted keys return false so later processors still see
     * them.
     */
    private InputProcessor globalInput = new InputProcessor() {
        @Override
        public boolean keyDown(int keycode) {
            if (typingInTextField || showingPopUpMenu) return false;
            if (keycode == Keys.BACK) {
                Main.instance.handleBackButton();
            }
            if (Gdx.app.getType() != Application.ApplicationType.Desktop) return false;
            switch (keycode) {
                case Keys.D:
                    // Needs the left control key specifically and a debug log level.
                    if (Main.isDesktop() && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) && Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
                        Main.instance.setScreen(Main.instance.debugMenu);
                    }
                    break;
                case Keys.U:
                    Main.instance.toggleTableDebug();
                    break;
                case Keys.S:
                    Screenshot.screenShot();
                    break;
                case Keys.O:
                    if (Main.isDesktop()) Main.instance.setScreen(Main.instance.loginMenu);
                    break;
                case Keys.ESCAPE:
                    // Escape on the HUD clears, in order of priority, the selection, then the
                    // query unit, and otherwise acts as the back button.
                    if (Main.getCurrentMenu() == Main.instance.hud) {
                        if (selectedStructs.size > 0) {
                            clearSelectedStructs();
                        } else if (selectedQueryUnit != null) {
                            clearQueryUnit();
                        } else {
                            Main.instance.handleBackButton();
                        }
                    }
                    break;
                case Keys.NUM_1:
                case Keys.NUM_2:
                case Keys.NUM_3:
                case Keys.NUM_4:
                case Keys.NUM_5:
                case Keys.NUM_6:
                case Keys.NUM_7:
                case Keys.NUM_8:
                case Keys.NUM_9:
                case Keys.NUM_0:
                    controlGroupKey(keycode);
                    break;
                default:
                    return false;
            }
            return true;
        }

        // Keys.toString gives the digit for the number keys ("3" for NUM_3), which is parsed as
        // the group number; Ctrl with a digit stores the selection, and a digit alone recalls it.
        private void controlGroupKey(int keycode) {
            String name = Keys.toString(keycode);
            int groupnum = Integer.parseInt(name);
            if (ctrlDown()) {
                setSelectedAsControlGroup(groupnum);
            } else {
                selectFromControlGroup(groupnum);
            }
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int x, int y) {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return false;
        }
    };

}
