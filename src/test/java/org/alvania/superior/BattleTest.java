/*
 * End-to-end desktop tests that run the real game, driven partly through GameDriver helpers and
 * partly by java.awt.Robot mouse and key events. They inspect the battle's static entity lists
 * inside onGl. The tests share one running game and run in a fixed order: BeforeAll first wins
 * sector 0-0, and each test ends its battle before the next one starts. Main.fastForward is
 * switched per test. Robot coordinates go through mouseTo, which turns y-up stage positions into
 * y-down screen pixels relative to the window.
 */
package org.alvania.superior;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.data.GameData;
import org.alvania.superior.entity.Bullet;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.entity.action.BulletActions;
import org.alvania.superior.entity.action.StructureActions;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.HUD;
import org.alvania.superior.missions.AdaptiveDifficulty;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.MissionType;
import org.alvania.superior.missions.Wave;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.utils.Tools;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

import static org.alvania.superior.GameDriver.*;
import static org.alvania.superior.missions.CampaignTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** The battle itself: what happens in it, the player's controls, and skirmishes. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest {
    /**
     * Set only at the end of startGameAndWinTheFirstSector; every helper below that moves the
     * mouse or presses keys needs it.
     */
    private static Robot robot;

    @BeforeAll
    static void startGameAndWinTheFirstSector() throws Exception {
        start();
        click(Lang.Text.ok.value);
        // the desktop hides the HUD's control group buttons unless the option shows them
        click(Lang.Text.options.value);
        click(after(Lang.Text.hide_control_group_btns.value, 1));
        click("Return");
        click(Lang.Text.mission.value);
        // the auto-repair perk (as CampaignTest sets it up) makes this win certain
        onGl(() -> PerkManager.playerPerks.autoRepair.setEnabled(true));
        startSector(0, 0);
        // fight() is compared with the mission_complete text, so this asserts that the warm-up
        // battle ended in a win.
        assertEquals(Lang.Text.mission_complete.value, fight());
        leaveBattle();
        // Switched off so that each test runs at normal speed unless it turns fast forward on
        // itself.
        onGl(() -> Main.fastForward = false);
        robot = new Robot(); // real mouse and key events through the X server
    }

    @Test
    @Order(1)
    void everyWeaponFamilyFightsAndTheBattleShowsItsEffects() throws Exception {
        // Sector 1-0 must show every label in expected within the time budget below.
        startSector(1, 0);
        Mission mission = Mission.getCurrentMission();
        // Taken before the battle runs, so the cloud drift check at the end has a starting
        // position.
        float cloudX = Cloud.clouds.first().getViewX();

        // The private per-frame sound flag is read by reflection; getBoolean(null) below works
        // because the field is static.
        Field soundFlag = AudioManager.class.getDeclaredField("playedSoundThisFrame");
        soundFlag.setAccessible(true);
        HashMap<Structure, Vector2> spawns = new HashMap<>();
        // A concurrent set, because the lambdas passed to onGl add to it while the loop condition
        // reads it with containsAll.
        Set<String> seen = new ConcurrentSkipListSet<>();
        onGl(() -> Main.fastForward = true);
        // Labels must match the strings added below exactly; the faction ones are built from
        // factionID's text, so "PLAYER fires" depends on how the enum value prints.
        String[] expected = {"missiles", "bullets", "lasers", "beams", "bombs", "mines", "shields", "fighters",
                "explosions", "wrecks", "scrap", "lights", "smoke", "sound",
                "PLAYER moves and targets", "ENEMY moves and targets", "PLAYER fires", "ENEMY fires"};
        // 150000 ms is 150 seconds of wall time. The loop also stops once every label has been
        // seen or the mission ends, and the assertion after it names whatever is still missing.
        long end = System.currentTimeMillis() + 150000;
        while (!seen.containsAll(Arrays.asList(expected)) && !mission.isFinished()
                && System.currentTimeMillis() < end) {
            onGl(() -> {
                if (Entity.missiles.size > 0) seen.add("missiles");
                if (Entity.bullets.size > 0) seen.add("bullets");
                if (Entity.bombs.size > 0) seen.add("bombs");
                if (Mine.mines.size > 0) seen.add("mines");
                // Each faction's fire is credited from its own projectile and mine lists; lasers
                // add their own faction labels further down.
                if (Entity.playerMissiles.size + Entity.playerBullets.size + Entity.playerBombs.size + Mine.playerMines.size > 0) seen.add("PLAYER fires");
                if (Entity.enemyMissiles.size + Entity.enemyBullets.size + Entity.enemyBombs.size + Mine.enemyMines.size > 0) seen.add("ENEMY fires");
                for (int i = 0; i < Laser.lasers.size; i++) {
                    Laser laser = Laser.lasers.get(i);
                    // A laser whose parent module is one of pushBeamTypes counts as a beam, and
                    // any other counts as a laser.
                    seen.add(laser.parent.moduleType.isType(Module.pushBeamTypes) ? "beams" : "lasers");
                    seen.add(laser.parent.factionID + " fires");
                }
                for (int i = 0; i < Shield.shields.size; i++) {
                    Shield shield = Shield.shields.get(i);
                    // Only a shield that has lost some charge counts, so a shield that is merely
                    // present is not enough.
                    if (shield.initialized && shield.charge < shield.maxCharge) seen.add("shields");
                }
                for (int i = 0; i < Entity.structures.size; i++) {
                    Structure s = (Structure) Entity.structures.get(i);
                    if (s.structureActions instanceof StructureActions.CarrierActions
                            && ((StructureActions.CarrierActions) s.structureActions).getActiveFighters() > 0) {
                        seen.add("fighters");
                    }
                    Vector2 spawn = spawns.get(s);
                    if (spawn == null) {
                        // The first sighting records a copy of the position, because bodyPos keeps
                        // changing as the unit moves.
                        spawns.put(s, new Vector2(s.bodyPos));
                    } else if (spawn.dst(s.bodyPos) > 20 && s.targetEntity != null) {
                        seen.add(s.factionID + " moves and targets");
                    }
                }
                if (Explosion.explosions.size > 0) seen.add("explosions");
                if (DyingStructure.dyingStructures.size > 0) seen.add("wrecks");
                if (Scrap.scraps.size > 0) seen.add("scrap");
                if (Lights.explosionLights.size + Lights.laserLights.size > 0) seen.add("lights");
                if (WeaponSmokePuff.smokePuffs.size > 0) seen.add("smoke");
                try {
                    // The flag shows only whether a sound played in the frame this check lands on,
                    // so the sound label may take several passes to appear.
                    if (soundFlag.getBoolean(null)) seen.add("sound");
                } catch (IllegalAccessException e) {
                    // Wrapped because a checked exception cannot leave the lambda.
                    throw new RuntimeException(e);
                }
            });
        }
        // A TreeSet gives the failure message a sorted list that reads the same on every run.
        Set<String> missing = new TreeSet<>(Arrays.asList(expected));
        missing.removeAll(seen);
        assertTrue(missing.isEmpty(), "not seen: " + missing);
        // Only the first cloud's view x is compared.
        assertNotEquals(cloudX, Cloud.clouds.first().getViewX(), "clouds drift");
        assertTrue(BackgroundObject.backgroundObjects.size > 0);
        click(Lang.Text.end.value);
        leaveBattle();
    }

    // ---- real input: the window's pixels, y down; stage and camera coordinates are y up

    static void mouseTo(float x, float yUp) throws Exception {
        // The window position is added so that window-relative pixels become screen pixels, and
        // yUp is subtracted from the height to flip the axis. Example: in a window 720 pixels
        // high, yUp 400 lands 320 pixels below the window's top.
        Lwjgl3Window window = ((Lwjgl3Graphics) com.badlogic.gdx.Gdx.graphics).getWindow();
        robot.mouseMove(window.getPositionX() + Math.round(x),
                window.getPositionY() + com.badlogic.gdx.Gdx.graphics.getHeight() - Math.round(yUp));
        // Two frames pass, so the game sees the move before the next event.
        frames(2);
    }

    static Vector2 onScreen(Structure s) throws Exception {
        return onGl(() -> {
            // bodyPos is converted with Tools.toView before projecting, because the camera works
            // in view units.
            Vector3 v = new Vector3(Tools.toView(s.bodyPos.x), Tools.toView(s.bodyPos.y), 0);
            // project returns y-up window coordinates, which is the form mouseTo expects.
            View.camera.project(v);
            return new Vector2(v.x, v.y);
        });
    }

    static void clickAt(Vector2 at, int button) throws Exception {
        mouseTo(at.x, at.y);
        robot.mousePress(button);
        robot.mouseRelease(button);
        frames(3);
    }

    static void drag(Vector2 from, Vector2 to, int button) throws Exception {
        mouseTo(from.x, from.y);
        robot.mousePress(button);
        frames(2);
        Thread.sleep(250); // longer than a tap
        // Four steps, each a quarter of the way, so the game receives drag events rather than one
        // jump.
        for (int i = 1; i <= 4; i++) {
            mouseTo(from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4);
        }
        robot.mouseRelease(button);
        frames(3);
    }

    static void press(int... keys) throws Exception {
        // Keys are pressed in order and released in reverse, so a modifier such as Ctrl is still
        // down while the number key is pressed and released.
        for (int key : keys) robot.keyPress(key);
        frames(2);
        for (int i = keys.length - 1; i >= 0; i--) robot.keyRelease(keys[i]);
        frames(3);
    }

    /** Presses a HUD widget for some frames with the real mouse (GameDriver.click would leave the stage a touch focus that eats the next real release). */
    static void hold(Actor actor, int frames) throws Exception {
        // The widget's centre in stage coordinates, passed to mouseTo as y-up window pixels; a
        // frames value of 0 gives a plain click.
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        mouseTo(at.x, at.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        frames(frames);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        frames(3);
    }

    static Array<Structure> own() throws Exception {
        return onGl(() -> {
            Array<Structure> own = new Array<>();
            for (int i = 0; i < Entity.playerStructures.size; i++) {
                Structure s = (Structure) Entity.playerStructures.get(i);
                // Allied units are left out, so only the player's own fleet is returned.
                if (!s.alliedUnit) own.add(s);
            }
            return own;
        });
    }

    /** Pans with the arrow keys (zooming out with the wheel if needed) until the units are well inside the view. */
    static void bringIntoView(Array<Structure> units) throws Exception {
        // At most 300 passes, each either zooming out one wheel notch or tapping one arrow key
        // before the positions are measured again.
        for (int i = 0; i < 300; i++) {
            float minX = 9999, maxX = -9999, minY = 9999, maxY = -9999;
            for (Structure s : units) {
                Vector2 p = onScreen(s);
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
            int key;
            // Example: units spread 700 pixels wide force a zoom out first; once they fit within
            // 600 by 350 pixels they are panned into the box from x 350 to 1000 and y 200 to 580.
            if (maxX - minX > 600 || maxY - minY > 350) {
                mouseTo(640, 400);
                robot.mouseWheel(1);
                frames(2);
                continue;
            } else if (maxX > 1000) key = KeyEvent.VK_RIGHT;
            else if (minX < 350) key = KeyEvent.VK_LEFT;
            else if (maxY > 580) key = KeyEvent.VK_UP;
            else if (minY < 200) key = KeyEvent.VK_DOWN;
            else return;
            robot.keyPress(key);
            frames(1);
            robot.keyRelease(key);
            frames(1);
        }
        fail("could not bring the units into view");
    }

    @Test
    @Order(2)
    void thePlayerCommandsTheBattleWithMouseKeysAndHudButtons() throws Exception {
        // AWT button masks, the form that Robot.mousePress and mouseRelease take.
        final int left = InputEvent.BUTTON1_DOWN_MASK, right = InputEvent.BUTTON3_DOWN_MASK;
        startSector(0, 0);
        Array<Structure> own = own();
        // Sector 0-0 gives the player four units of their own; the later checks for 4 selected
        // units rely on this.
        assertEquals(4, own.size);
        Structure enemy = (Structure) Entity.enemyStructures.first();
        onGl(() -> Main.fastForward = true);
        // Waits, fast-forwarded, until the first enemy is within 300 units of a player unit, so
        // both sides are close together when the view is fitted around them.
        waitFor(() -> enemy.bodyPos.dst(own.first().bodyPos) < 300, 30);
        press(KeyEvent.VK_P);
        assertTrue(Main.isPaused());
        press(KeyEvent.VK_SPACE);
        assertFalse(Main.isPaused());
        Button pause = null;
        for (Actor actor : actors()) {
            // The exact class match skips Button subclasses such as TextButton, and the last match
            // found is the one kept.
            if (actor.getClass() == Button.class) pause = (Button) actor; // deselect, then pause
        }
        // Space had resumed the game, so this press pauses it again before any orders are given.
        hold(pause, 0);
        assertTrue(Main.isPaused(), "orders are given while paused");

        // zoom (wheel, HUD buttons) and pan (right drag, arrow keys)
        float zoom = View.camera.zoom;
        mouseTo(640, 400);
        // A negative wheel amount zooms in and a positive one zooms out, as the zoom assertions
        // check.
        robot.mouseWheel(-4);
        frames(3);
        assertTrue(View.camera.zoom < zoom);
        zoom = View.camera.zoom;
        hold(HUD.zoomOutBtn, 6);
        assertTrue(View.camera.zoom > zoom);
        zoom = View.camera.zoom;
        hold(HUD.zoomInBtn, 6);
        assertTrue(View.camera.zoom < zoom);
        float camX = View.camera.position.x;
        // A right-button drag 40 pixels to the left must move the camera to the right.
        drag(new Vector2(640, 400), new Vector2(600, 400), right);
        assertTrue(View.camera.position.x > camX, "dragging left moves the view right");
        Vector3 cam = new Vector3(View.camera.position);
        // The enemy is included so that every unit clicked below lies inside the view.
        Array<Structure> shown = new Array<>(own);
        shown.add(enemy);
        bringIntoView(shown);
        assertNotEquals(cam, View.camera.position, "the arrow keys pan");

        // click selects, shift drag adds, Escape clears, the HUD selects all
        Structure first = own.get(0), last = own.get(0);
        float apart = 0;
        // Finds the two own units farthest apart, so a click on one cannot land on the other.
        for (int i = 0; i < own.size; i++) {
            for (int j = 0; j < own.size; j++) {
                if (own.get(i).bodyPos.dst(own.get(j).bodyPos) > apart) {
                    apart = own.get(i).bodyPos.dst(own.get(j).bodyPos);
                    first = own.get(i);
                    last = own.get(j);
                }
            }
        }
        clickAt(onScreen(first), left);
        assertEquals(1, InputHandler.selectedStructs.size);
        assertSame(first, InputHandler.selectedStructs.first());
        Vector2 at = onScreen(last);
        robot.keyPress(KeyEvent.VK_SHIFT);
        // An 8-pixel box drawn around the unit with Shift held adds it to the selection instead of
        // replacing it.
        drag(new Vector2(at.x - 4, at.y - 4), new Vector2(at.x + 4, at.y + 4), left);
        robot.keyRelease(KeyEvent.VK_SHIFT);
        assertEquals(2, InputHandler.selectedStructs.size);
        assertTrue(InputHandler.selectedStructs.contains(last, true));
        press(KeyEvent.VK_ESCAPE);
        assertEquals(0, InputHandler.selectedStructs.size);
        // The HUD's All button must select all four of the player's own units.
        hold(find("All"), 0);
        assertEquals(4, InputHandler.selectedStructs.size);

        // control groups: Ctrl+number stores, the number recalls; the HUD's + and number buttons too
        press(KeyEvent.VK_CONTROL, KeyEvent.VK_1);
        press(KeyEvent.VK_ESCAPE);
        // Ctrl+1 stored the four units and Escape cleared them, so pressing 1 alone must bring all
        // four back.
        press(KeyEvent.VK_1);
        assertEquals(4, InputHandler.selectedStructs.size);
        hold(HUD.controlGroupButtons.get(2), 0); // group 2's "+"
        press(KeyEvent.VK_ESCAPE);
        hold(HUD.controlGroupButtons.get(3), 0); // group 2's "2"
        assertEquals(4, InputHandler.selectedStructs.size);

        // the attitude button sets every selected unit's attitude
        hold(find(Lang.Text.normal.value), 0);
        // The button showed normal and now shows aggressive, and every own unit has taken that
        // attitude.
        assertNotNull(find(Lang.Text.aggressive.value));
        for (Structure s : own) assertEquals(Structure.Attitude.AGGRESSIVE, s.attitude);

        // clicking an enemy orders an attack
        clickAt(onScreen(enemy), left);
        // All four units are still selected from the group recall, so each takes the clicked enemy
        // as a player-set target.
        for (Structure s : own) {
            assertSame(enemy, s.targetEntity);
            assertTrue(s.targetSetByPlayer);
        }

        // one unit: a friend is guarded, empty space is a move
        press(KeyEvent.VK_ESCAPE);
        // With exactly one unit selected, clicking a friendly unit makes it that unit's guarded
        // entity.
        clickAt(onScreen(first), left);
        clickAt(onScreen(last), left);
        assertSame(last, first.guardedEntity);
        assertTrue(first.guardedSetByPlayer);
        Array<Vector2> occupied = new Array<>();
        for (int i = 0; i < Entity.structures.size; i++) {
            occupied.add(onScreen((Structure) Entity.structures.get(i)));
        }
        Vector2 empty = new Vector2();
        float farthest = 0;
        // Searches a 50-pixel grid over the central area for the point farthest from any unit on
        // screen, so the click lands on empty space. Example: a point whose nearest unit is 180
        // pixels away beats one whose nearest is 120.
        for (int x = 350; x <= 950; x += 50) {
            for (int y = 200; y <= 580; y += 50) {
                float nearest = 9999;
                for (Vector2 p : occupied) nearest = Math.min(nearest, p.dst(x, y));
                if (nearest > farthest) {
                    farthest = nearest;
                    empty.set(x, y);
                }
            }
        }
        clickAt(empty, left);
        // The move click gives the selected unit exactly one waypoint.
        assertEquals(1, first.getWaypoints().size);

        // right click inspects
        clickAt(onScreen(enemy), right);
        // A right click makes the enemy the inspected unit without selecting it.
        assertSame(enemy, InputHandler.selectedQueryUnit);
        boolean details = false;
        for (Actor actor : actors()) {
            String text = textOf(actor);
            // The details panel is recognised by a label that starts with the type line followed
            // by the unit's model type.
            if (text != null && text.startsWith("Type:   " + enemy.modelType)) details = true;
        }
        assertTrue(details, "the unit's details show");

        // Escape: selection, then the inspected unit, then the offer to leave; End offers it too
        press(KeyEvent.VK_ESCAPE);
        // The first Escape clears only the selection and keeps the inspected unit.
        assertEquals(0, InputHandler.selectedStructs.size);
        assertSame(enemy, InputHandler.selectedQueryUnit);
        press(KeyEvent.VK_ESCAPE);
        assertNull(InputHandler.selectedQueryUnit);
        // The third Escape, with nothing selected or inspected, offers to leave the mission.
        press(KeyEvent.VK_ESCAPE);
        assertEquals(Lang.Text.mission_in_progress.value, popupTitle());
        click("Stay");
        // Stay closes the offer and keeps the HUD as the screen.
        assertSame(Main.instance.hud, screen());
        click(Lang.Text.end.value);
        assertEquals(Lang.Text.mission_in_progress.value, popupTitle());
        leaveBattle();
    }

    @Test
    @Order(3)
    void shotsMinesAndSteeringKeepTheirRules() throws Exception {
        // the repair beam's half-transparent green is its own; the library's green stays opaque
        assertEquals(1f, Color.GREEN.a);
        // The repair beam's colour carries alpha 0.5.
        assertEquals(0.5f, ModuleData.getPushLaserData(Module.ModuleType.REPAIR_BEAM).color.a);
        onGl(() -> Main.fastForward = false);
        startSector(0, 0);
        Structure player = own().first();
        Structure enemy = (Structure) Entity.enemyStructures.first();
        Module[] fitted = onGl(() -> {
            Module[] m = {new Module(Faction.ID.PLAYER, Module.ModuleType.LIGHT_CANNON),
                    new Module(Faction.ID.PLAYER, Module.ModuleType.LIGHT_MISSILE), new Module(Faction.ID.PLAYER, Module.ModuleType.LIGHT_MINE),
                    new Module(Faction.ID.ENEMY, Module.ModuleType.CANNON_SHIELD), new Module(Faction.ID.ENEMY, Module.ModuleType.MISSILE_SHIELD)};
            // Modules 0 to 2 go to the player unit and 3 to 4 go to the enemy, each call naming
            // hardpoint 0.
            for (int i = 0; i < 5; i++) (i < 3 ? player : enemy).addModuleToHardpoint(m[i], 0);
            return m;
        });
        frames(3); // the shields take their places
        // One-element arrays let the lambdas below write counts that the test reads afterwards.
        int[] fired = {0}, wrecks = {0};
        // A point 600 units from the player toward x = 0, at height 40. Example: a player at x 900
        // gives x 300.
        Vector2 stored = new Vector2(player.bodyPos.x + (player.bodyPos.x > 0 ? -600 : 600), 40);
        Missile seeker = onGl(() -> {
            // a cannon shield stops a bullet, a missile shield a fuelled missile, each taking a hit
            Shield cannonShield = fitted[3].shield, missileShield = fitted[4].shield;
            // The cannon shield's charge before the hit, compared after the bullet's contact.
            float charge = cannonShield.charge;
            Bullet bullet = Bullet.createBullet(player.bodyPos, 0, Faction.ID.PLAYER, fitted[0]);
            bullet.onContact(cannonShield);
            // The bullet stopped without exploding, and the shield lost charge.
            assertFalse(bullet.isExploder);
            assertTrue(cannonShield.charge < charge);
            charge = missileShield.charge;
            Missile missile = Missile.createMissile(fitted[1], player.bodyPos, Faction.ID.PLAYER, 0);
            missile.onContact(missileShield);
            // A missile stopped by a missile shield keeps some health but its fuel is set to zero.
            assertTrue(missile.getHealth() > 0 && missile.fuel == 0);
            assertTrue(missileShield.charge < charge);
            // steering to the facing it has keeps a unit's facing
            float facing = player.getForwardFacing();
            player.setDesiredFacing(facing);
            player.steerToDesiredFacing();
            // The difference is passed through constrainAngle180 before being compared with 0,
            // within 0.01.
            assertEquals(0, Tools.constrainAngle180(player.getForwardFacing() - facing), 0.01f);
            // a mine with no target idles: a slow turn
            Mine mine = Mine.createMine(fitted[2], player.bodyPos.x, player.bodyPos.y);
            float turn = mine.rotation;
            // One physics time step of update with no target.
            mine.update(Physics.TIME_STEP);
            assertNull(mine.targetEntity);
            // Adding 360 before taking % 360 keeps the turn positive when rotation wraps past 0.
            // Example: going from 359.9 to 0.2 gives (0.2 - 359.9 + 360) % 360 = 0.3.
            assertEquals(0.3f, (mine.rotation - turn + 360) % 360, 0.01f);
            // a bullet's firing actions run once
            Bullet.createBullet(player.bodyPos, 0, Faction.ID.PLAYER, fitted[0]).bulletActions = new BulletActions() {
                @Override
                public void onFire(Bullet b) {
                    fired[0]++;
                }
            };
            // a destroyed carrier leaves a wreck
            wrecks[0] = DyingStructure.dyingStructures.size;
            // A new carrier is built at the enemy's position and killed at once; the wreck count
            // taken just before must grow.
            new Unit(Fleet.enemyFleet, StructureModel.Type.CARRIER).toStructure(enemy.bodyPos, Faction.ID.ENEMY).kill();
            // a low missile's waypoint stays where it was stored
            Missile m = Missile.createMissile(fitted[1], new Vector2(player.bodyPos.x, 40), Faction.ID.PLAYER, 0);
            // The missile starts at height 40, the same height as the stored waypoint.
            m.addWaypoint(stored);
            return m;
        });
        long frame = Main.frame;
        // Waits until 40 more game frames have passed, giving the bullet, the wreck and the
        // missile time to update.
        waitFor(() -> Main.frame > frame + 40, 10);
        // The bullet whose bulletActions were replaced must have called onFire exactly once over
        // those frames.
        assertEquals(1, fired[0]);
        assertTrue(DyingStructure.dyingStructures.size > wrecks[0]);
        // The missile's current waypoint must still equal the stored point after those frames.
        assertEquals(stored, onGl(() -> seeker.getCurrentWaypoint()));
        click(Lang.Text.end.value);
        leaveBattle();
    }

    @Test
    @Order(4)
    void skirmishMatchesTheFleetAndPaysByItsOutcome() throws Exception {
        // Back leads from the sector screen to the main menu, where skirmish starts.
        click(Lang.Text.back.value);
        assertSame(Main.instance.mainMenu, screen());
        // Fleet value and credits are taken before the skirmish, to check the enemy's size and the
        // payout.
        int fleetValue = Fleet.playerFleet.getFleetValue();
        int credits = GameData.getCredits();
        click(Lang.Text.skirmish.value);
        assertSame(Main.instance.hud, screen());
        Mission mission = Mission.getCurrentMission();
        assertEquals(MissionType.Skirmish, mission.missionType);
        assertNotNull(find(Lang.Text.skirmish.value + " Mission"));
        int enemyValue = onGl(() -> {
            int value = 0;
            for (Wave wave : mission.waves) {
                assertEquals(Faction.ID.ENEMY, wave.factionID);
                value += wave.getValue();
            }
            return value;
        });
        assertTrue(mission.waves.size >= 1 && mission.waves.size <= 3);
        // The enemy's total wave value must lie between three quarters of the fleet's value minus
        // 3 and four times that value. Example: a fleet worth 400 allows 297 to 1600.
        assertTrue(enemyValue >= fleetValue * 0.75f - 3 && enemyValue <= fleetValue * 4,
                "enemy " + enemyValue + " for a fleet of " + fleetValue);
        // the enemy fleet is random and may be the stronger: each outcome pays by its own rule
        if (fight().equals(Lang.Text.mission_complete.value)) {
            // Example: a fleet worth 4000 pays 100 + 4000 / 200 = 120 credits for a win; the
            // integer division drops any remainder.
            assertEquals(100 + fleetValue / 200, GameData.getMissionRewardCredits());
        } else {
            assertEquals(Lang.Text.mission_failed.value, popupTitle());
            assertEquals(0, GameData.getMissionRewardCredits());
        }
        int earned = GameData.getTotalCreditsEarned();
        click(Lang.Text.end.value);
        waitFor(() -> screen() == Main.instance.mainMenu, 20);
        // Ending the mission adds the total credits earned in it to the credits held before it
        // started.
        assertEquals(credits + earned, GameData.getCredits());
    }

    @Test
    @Order(5)
    void aPinchZoomsByHowFarTheFingersMoveAndARightClickOnAnEmptyFieldInspectsNothing() throws Exception {
        onGl(() -> {
            AdaptiveDifficulty.getInstance().score.setScore(0); // the sector's own waves only
            Main.fastForward = false;
        });
        click(Lang.Text.mission.value);
        startSector(0, 0);

        // on a touch screen, two fingers moving one pixel apart zoom in a little
        float zoomedIn = onGl(() -> {
            // The platform reads Android only inside this lambda, so the input handler treats the
            // two touches as a pinch; it is set back to Desktop before returning.
            Main.Platform = Application.ApplicationType.Android;
            InputProcessor input = com.badlogic.gdx.Gdx.input.getInputProcessor();
            // Two fingers 100 pixels apart; dragging finger 1 to x 691 widens the gap to 101
            // pixels.
            input.touchDown(590, 400, 0, Buttons.LEFT);
            input.touchDown(690, 400, 1, Buttons.LEFT);
            float zoom = View.camera.zoom;
            input.touchDragged(691, 400, 1);
            // zoom becomes the decrease in camera zoom, which must be positive and below 0.01 for
            // a one-pixel spread.
            zoom -= View.camera.zoom;
            input.touchUp(691, 400, 1, Buttons.LEFT);
            input.touchUp(590, 400, 0, Buttons.LEFT);
            Main.Platform = Application.ApplicationType.Desktop;
            return zoom;
        });
        assertTrue(zoomedIn > 0 && zoomedIn < 0.01f, "zoomed in by " + zoomedIn);

        // every wave comes as the field clears; then both sides fall and the field is empty
        Mission mission = Mission.getCurrentMission();
        for (int i = 0; i < mission.waves.size; i++) {
            Wave wave = mission.waves.get(i);
            // Each enemy wave not yet triggered is brought in by killing every enemy, and the test
            // then waits for that wave's trigger.
            if (wave.factionID == Faction.ID.ENEMY && !wave.triggered) {
                killAll(Faction.ID.ENEMY);
                waitFor(() -> wave.triggered, 20);
            }
        }
        killAll(Faction.ID.PLAYER);
        killAll(Faction.ID.ENEMY);
        waitFor(() -> Entity.structures.size == 0, 10);
        // With both sides gone, no popup may be showing yet.
        assertNull(popup());
        // A right click at the centre of the now empty field must leave no inspected unit.
        clickAt(new Vector2(640, 400), InputEvent.BUTTON3_DOWN_MASK);
        assertNull(InputHandler.selectedQueryUnit);
        // fight() then ends the mission as failed.
        assertEquals(Lang.Text.mission_failed.value, fight());
        leaveBattle();
    }

    @Test
    @Order(6)
    void airTargetsBeamForceRayHitsLightsBodiesAndFleetsKeepTheirOwners() throws Exception {
        startSector(0, 0);
        onGl(() -> {
            // The game is paused, so only the world.step calls below advance these bodies.
            Main.setPauseState(true);
            Structure own = (Structure) Entity.playerStructures.first();
            // An air target chosen for a player unit must be an enemy.
            assertEquals(Faction.ID.ENEMY, Targeting.getNewAirTarget(own, Faction.ID.PLAYER).factionID);

            // a tractor beam 80 units from its moving target pulls with its whole force
            Structure target = null;
            for (int i = 0; i < Entity.enemyStructures.size; i++) {
                Structure s = (Structure) Entity.enemyStructures.get(i);
                // Keeps the last enemy without shields; the test needs at least one such enemy.
                if (s.getAllShieldsLargestFirst().size == 0) target = s;
            }
            Module beam = new Module(Faction.ID.PLAYER, Module.ModuleType.TRACTOR_BEAM);
            beam.parentStructure = own;
            beam.distanceToTarget = 80;
            Laser laser = Laser.createLaserFromPool(beam, target);
            target.body.setLinearVelocity(1, 0);
            // A first step from the same starting velocity gives the velocity without the beam, so
            // the difference after the beam's step is the beam's own effect.
            Physics.world.step(Physics.TIME_STEP, 4, 2);
            Vector2 unpushed = new Vector2(target.body.getLinearVelocity());
            target.body.setLinearVelocity(1, 0);
            laser.fire();
            Physics.world.step(Physics.TIME_STEP, 4, 2);
            // Force is the change in velocity times mass, divided by one time step. Example: a
            // change of 0.5 on a body of mass 2 over a 1/60 step gives 60.
            float force = target.body.getLinearVelocity().dst(unpushed) * target.body.getMass() / Physics.TIME_STEP;
            assertTrue(force > laser.tractorForce / 2, force + " of " + laser.tractorForce);
            laser.finish();

            // a ray cast toward one box of a row keeps the point where it met that box
            Array<Body> boxes = new Array<>();
            PolygonShape shape = new PolygonShape();
            shape.setAsBox(2, 2);
            BodyDef def = new BodyDef();
            // Nine 4-by-4 boxes at x 20, 40 and so on up to 180, all at y 800.
            for (int x = 20; x <= 180; x += 20) {
                def.position.set(x, 800);
                boxes.add(Physics.world.createBody(def));
                boxes.peek().createFixture(shape, 1);
            }
            shape.dispose();
            // The ray from x 0 to x 200 crosses every box; the requested fixture belongs to the
            // fifth box, centred at x 100, whose left face lies at x 98.
            Physics.rayCastForCollision(new Vector2(0, 800), new Vector2(200, 800), boxes.get(4).getFixtureList().first());
            assertEquals(98, Physics.collisionPoint.x, 0.01f);
            for (Body box : boxes) Physics.releaseBody(box);

            // a released laser light leaves the list, and removeAll leaves no explosion light
            Lights.createExplosionLight(own.bodyPos.x, own.bodyPos.y, 20, Color.WHITE);
            // Creating an explosion light first gives removeAll something to clear.
            Lights.LaserLight light = Lights.createLaserLight();
            Lights.releaseLaserLight(light);
            assertFalse(Lights.laserLights.contains(light, true));
            Lights.removeAll();
            assertEquals(0, Lights.explosionLights.size);
        });
        click(Lang.Text.end.value);
        leaveBattle();
        onGl(() -> {
            // a body still queued for release when the world is reset is destroyed once
            Physics.releaseBody(Physics.world.createBody(new BodyDef()));
            // A body created and queued for release just before the reset must leave only one body
            // afterwards, the ground.
            Physics.resetWorld();
            assertEquals(1, Physics.world.getBodyCount(), "the ground alone");
            // The player fleet is serialized and read back as an enemy fleet, and its first unit
            // must point back to the new fleet.
            Fleet fleet = Fleet.deserializeFromJson(Fleet.playerFleet.serializeToJson(), Faction.ID.ENEMY, "opponent");
            assertSame(fleet, fleet.getUnits().first().getFleet());
        });
    }
}
