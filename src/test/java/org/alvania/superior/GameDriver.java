package org.alvania.superior;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.utils.GraphicsTools;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the real desktop game on a thread of its own, as DesktopLauncher does, and drives it
 * through its own widgets. Tests run with the working folder target/test-run (local files), and
 * the preferences go to a temporary folder, so each test JVM starts fresh.
 */
public class GameDriver {
    private static Thread thread;
    private static File prefsDir;
    private static volatile Throwable failure;

    /** Starts the game unless it runs, and waits for the main menu. */
    public static synchronized void start() throws Exception {
        if (thread != null && thread.isAlive()) {
            return;
        }
        if (prefsDir == null) {
            for (File f : new File(".").getAbsoluteFile().listFiles()) {
                delete(f);
            }
            prefsDir = java.nio.file.Files.createTempDirectory("prefs").toFile();
        }
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.createConfig();
        config.setPreferencesConfig(prefsDir.getAbsolutePath(), Files.FileType.Absolute);
        Main old = Main.instance;
        failure = null;
        thread = new Thread(() -> new Lwjgl3Application(new Main(), config), "game");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((t, e) -> failure = e);
        thread.start();
        waitFor(() -> Main.instance != old && Main.instance.mainMenu != null
                && Main.instance.getScreen() == Main.instance.mainMenu && !GraphicsTools.fading, 180);
    }

    /** Exits the game and waits until its thread has ended; the preferences stay. */
    public static synchronized void stop() throws Exception {
        if (thread == null || !thread.isAlive()) {
            return;
        }
        Gdx.app.postRunnable(() -> Gdx.app.exit());
        thread.join(30000);
    }

    /**
     * Starts the game in a new JVM on the same preferences and local files, as the next start of
     * the program would, runs the probe (a Callable of the tests) at its main menu and returns
     * what it answered.
     */
    public static String inNewJvm(Class<? extends Callable<String>> probe) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                GameDriver.class.getName(), prefsDir.getAbsolutePath(), probe.getName())
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        for (String line : out.split("\n")) {
            if (line.startsWith("PROBE ")) {
                return line.substring(6);
            }
        }
        throw new AssertionError("the new JVM answered nothing:\n" + out);
    }

    public static void main(String[] args) throws Exception {
        prefsDir = new File(args[0]);
        start();
        Callable<String> probe = (Callable<String>) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        System.out.println("PROBE " + onGl(probe));
        System.exit(0);
    }

    public static boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Runs on the GL thread and waits for the result. */
    public static <T> T onGl(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(callable.call());
            } catch (Throwable t) {
                error.set(t);
            }
            latch.countDown();
        });
        while (!latch.await(100, TimeUnit.MILLISECONDS)) {
            checkAlive();
        }
        if (error.get() != null) {
            throw new AssertionError("on the GL thread", error.get());
        }
        return result.get();
    }

    public static void onGl(Runnable runnable) throws Exception {
        onGl(() -> {
            runnable.run();
            return null;
        });
    }

    private static void checkAlive() {
        if (failure != null) {
            throw new AssertionError("the game thread failed", failure);
        }
        if (thread == null || !thread.isAlive()) {
            throw new AssertionError("the game is not running");
        }
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            checkAlive();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    /** Lets n frames pass, then waits for fades between screens and of popups to end. */
    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            onGl(() -> null);
        }
        waitFor(() -> !GraphicsTools.fading, 10);
        long end = System.currentTimeMillis() + 5000;
        while (onGl(GameDriver::popupMoving) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private static boolean popupMoving() {
        for (Actor actor : Main.getCurrentStage().getActors()) {
            if (actor instanceof PopUpMenu && actor.hasActions()) {
                return true;
            }
        }
        return false;
    }

    /** Every actor on the current stage, popups included, parents before children. */
    public static Array<Actor> actors() throws Exception {
        return onGl(() -> {
            Array<Actor> all = new Array<>();
            collect(Main.getCurrentStage().getRoot(), all);
            return all;
        });
    }

    private static void collect(Group group, Array<Actor> all) {
        for (Actor actor : group.getChildren()) {
            all.add(actor);
            if (actor instanceof Group) {
                collect((Group) actor, all);
            }
        }
    }

    /** The last actor on the current stage showing exactly this text, or null. */
    public static Actor find(String text) throws Exception {
        Actor found = null;
        for (Actor actor : actors()) {
            if (text.equals(textOf(actor))) {
                found = actor;
            }
        }
        return found;
    }

    /** The widget added to the same table n places after the one showing this text. */
    public static Actor after(String text, int n) throws Exception {
        Actor actor = find(text);
        return actor.getParent().getChildren().get(actor.getParent().getChildren().indexOf(actor, true) + n);
    }

    public static String textOf(Actor actor) {
        if (actor instanceof TextButton) {
            return ((TextButton) actor).getText().toString();
        }
        if (actor instanceof Label) {
            return ((Label) actor).getText().toString();
        }
        return null;
    }

    /** Taps the widget showing this text, as a player's touch would, and lets the game react. */
    public static void click(String text) throws Exception {
        Actor actor = find(text);
        if (actor == null) {
            throw new AssertionError("nothing shows '" + text + "' on " + Main.instance.getScreen().getClass().getSimpleName());
        }
        click(actor);
    }

    public static void click(Actor actor) throws Exception {
        tap(actor);
        frames(3);
    }

    /** Taps without waiting for the game to react. */
    public static void tap(Actor actor) throws Exception {
        onGl(() -> {
            Vector2 center = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            touch(actor, InputEvent.Type.touchDown, center);
            touch(actor, InputEvent.Type.touchUp, center);
        });
    }

    private static void touch(Actor actor, InputEvent.Type type, Vector2 at) {
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStage(actor.getStage());
        event.setStageX(at.x);
        event.setStageY(at.y);
        event.setPointer(0);
        event.setButton(0);
        actor.fire(event);
    }

    /** Presses and releases a key through the game's input processor. */
    public static void key(int keycode) throws Exception {
        onGl(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
        frames(3);
    }

    /** The popup showing on the current stage, or null. */
    public static PopUpMenu popup() throws Exception {
        PopUpMenu found = null;
        for (Actor actor : actors()) {
            if (actor instanceof PopUpMenu) {
                found = (PopUpMenu) actor;
            }
        }
        return found;
    }

    /** Waits until a popup with this title shows. */
    public static void waitForPopup(String title, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!title.equals(popupTitle())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no popup '" + title + "' after " + seconds + " s");
            }
            Thread.sleep(50);
        }
    }

    public static String popupTitle() throws Exception {
        PopUpMenu popup = popup();
        return popup == null ? null : popup.getTitleLabel().getText().toString();
    }

    public static Object screen() {
        return Main.instance.getScreen();
    }
}
