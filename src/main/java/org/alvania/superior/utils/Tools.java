/*
 * Static helpers shared across the game: a pool of Vector2 objects with deferred release,
 * conversion between world units and view units at 25 view units per world unit, camera
 * projection, tinting every actor of a scene2d Stage, and small formatting and angle routines.
 * Several methods reuse static scratch objects (stringBuilder, viewRect, tmpVec3, actors), so a
 * result from one call can be overwritten by the next call and none of them suit concurrent use. A
 * vector handed to releaseVector2ToPool only becomes obtainable again after processReleasedVectors
 * runs.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.StringBuilder;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.menu.MenuTools;
import org.alvania.superior.menu.PopUpMenu;

@SuppressWarnings("unchecked,unused,ConstantConditions,UnusedReturnValue,ForLoopReplaceableByForEach,WeakerAccess,StringBufferMayBeStringBuilder")
public class Tools {

    /**
     * Shared logger at DEBUG level; p() writes to it at info level and UniqueID logs through it.
     */
    public static Logger log = new Logger("Superior", Logger.DEBUG);

    /**
     * Scratch buffer that print() clears and refills on every call.
     */
    public static StringBuilder stringBuilder = new StringBuilder();
    private static Vector2Pool vectorPool = new Vector2Pool();
    public static Array<Vector2> nonZeroVectors = new Array<>();

    /**
     * Copies the coordinates into a pooled instance; hand it back through releaseVector2ToPool
     * rather than keeping it.
     */
    public static Vector2 obtainVector2FromPool(Vector2 vec) {
        Vector2 result = vectorPool.obtain();
        result.set(vec.x, vec.y);
        return result;
    }

    public static Vector2 obtainVector2FromPool(float x, float y) {
        Vector2 result = vectorPool.obtain();
        result.set(x,y);
        return result;
    }

    /**
     * Newly made vectors start at 0,0 and vectors returned through the release queue are zeroed,
     * so the result is 0,0 unless a caller freed one some other way.
     */
    public static Vector2 obtainVector2FromPool() {
        return vectorPool.obtain();
    }

    // vectors are only queued here; they return to the pool in processReleasedVectors()
    public static void releaseVector2ToPool(Vector2 vec) {
        if (vec == null) {
            throw new IllegalArgumentException("vec cannot be null");
        }
        vectorPool.queuedForRelease.add(vec);
    }

    /**
     * Until this runs, released vectors stay queued and obtain() keeps allocating new ones.
     */
    public static void processReleasedVectors() {
        vectorPool.processReleaseQueue();
    }

    /**
     * Pool that counts every allocation on its reporter and holds released vectors in a queue
     * until processReleaseQueue.
     */
    static class Vector2Pool extends Pool<Vector2> {
        private Array<Vector2> queuedForRelease = new Array<>();

        public PoolReporter reporter = new PoolReporter(this, "Vector2");

        @Override
        protected Vector2 newObject() {
            reporter.newObjectsCreated += 1;
            return new Vector2();
        }

        /**
         * Zeroes each vector before freeing it, then empties the queue so the next call does not
         * free the same vectors again.
         */
        protected void processReleaseQueue() {
            for (int i = 0; i < queuedForRelease.size; i++) {
                Vector2 vec = queuedForRelease.get(i);
                vec.set(0f,0f);
                this.free(vec);
            }
            queuedForRelease.clear();
        }

    }

    /**
     * Joins each argument's toString() with no separator; a null argument throws
     * NullPointerException.
     */
    public static void print(Object... objs) {
        stringBuilder.setLength(0);
        for (int i = 0, len = objs.length; i < len; i++) {
            stringBuilder.append(objs[i].toString());
        }
        stringBuilder.append("\n");
        System.out.print(stringBuilder.toString());
    }

    /**
     * Divides by 25, so 50 view units give 2 world units; toView multiplies back.
     */
    public static float toWorld(float view) {
        return view / 25f;
    }

    public static float toView(float world) {
        return world * 25f;
    }

    public static void toWorld(Vector2 view, Vector2 dest) {
        dest.set(toWorld(view.x), toWorld(view.y));
    }

    /**
     * toView(Rectangle) returns this one shared rectangle each time, so copy it if the value must
     * outlive the next call.
     */
    private static Rectangle viewRect = new Rectangle();
    public static Rectangle toView(Rectangle world) {
        viewRect.x = toView(world.x);
        viewRect.y = toView(world.y);
        viewRect.width = toView(world.width);
        viewRect.height = toView(world.height);
        return viewRect;
    }

    /**
     * Both products are computed before set(), so dest may be the same vector as world.
     */
    public static void toView(Vector2 world, Vector2 dest) {
        dest.set(world.x * 25f, world.y * 25f);
    }

    /**
     * Returns a new array and leaves the input unchanged, unlike scaleFloatArr, which scales in
     * place.
     */
    public static float[] toView(float[] vpc) {
        float[] out = new float[vpc.length];
        for (int i = 0; i < vpc.length; i++) {
            out[i] = toView(vpc[i]);
        }
        return out;
    }

    /**
     * Scratch vector shared by the two camera methods below.
     */
    private static Vector3 tmpVec3 = new Vector3();

    /**
     * Maps a screen point to world coordinates through View.camera in place, with z fixed at 0.
     */
    public static void unprojectVector2ByCamera(Vector2 vec2) {
        tmpVec3.set(vec2.x, vec2.y, 0);
        View.camera.unproject(tmpVec3);
        vec2.set(tmpVec3.x, tmpVec3.y);
    }

    public static void projectVector2ByCamera(Vector2 vec2) {
        tmpVec3.set(vec2.x, vec2.y, 0);
        View.camera.project(tmpVec3);
        vec2.set(tmpVec3.x, tmpVec3.y);
    }

    /**
     * Angle in degrees measured from the positive x axis, in the range -180 to 180; a=(0,0),
     * b=(0,1) gives 90.
     */
    public static float getAngleFromAtoB(Vector2 a, Vector2 b) {
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }

    /**
     * Uses libGDX's approximate atan2, so the result can differ slightly from Math.atan2.
     */
    public static float getAngleInRadsFromAtoB(Vector2 a, Vector2 b) {
        return MathUtils.atan2(b.y - a.y, b.x - a.x);
    }

    public static void FatalError() {
        throw new GdxRuntimeException("unspecified error");
    }

    public static void FatalError(String message) {
        throw new GdxRuntimeException(message);
    }

    public static void scaleFloatArr(float[] arr, float scalar) {
        for (int i = 0; i < arr.length; i++) {
            arr[i] *= scalar;
        }
    }

    /**
     * The stored name is the package name, a dot, then fileName, which keeps each file separate.
     */
    public static Preferences getPreferences(String fileName) {
        return Gdx.app.getPreferences(Main.getPackageName() + "." + fileName);
    }

    /**
     * Pre-order depth-first walk; the return at a PopUpMenu leaves only the current group, so the
     * menu, its children and its later siblings are skipped while enclosing groups carry on.
     */
    private static void recursivelyAddGroupActorsToArr(Group group, Array<Actor> arr) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof PopUpMenu) return;
            arr.add(actor);
            if (actor instanceof Group) recursivelyAddGroupActorsToArr((Group) actor, arr);
        }
    }

    /**
     * Scratch list cleared at the start of each stage-color call.
     */
    private static Array<Actor> actors = new Array<>();

    /**
     * The stage root itself is not tinted, only its descendants, each tweened over time seconds.
     */
    public static void setStageColor(Stage stage, Color color, float time) {
        actors.clear();
        recursivelyAddGroupActorsToArr(stage.getRoot(), actors);

        for (Actor actor : actors) {
            actor.addAction(Actions.color(color, time));
        }
    }

    /**
     * Tweens each actor back to the color stored in its MenuTools.ActorData, or to white when it
     * has none.
     */
    public static void restoreStageColor(Stage stage, float time) {
        actors.clear();
        recursivelyAddGroupActorsToArr(stage.getRoot(), actors);

        for (Actor actor : actors) {
            Color target = Color.WHITE;
            if (actor.getUserObject() != null && actor.getUserObject() instanceof MenuTools.ActorData) {
                MenuTools.ActorData data = (MenuTools.ActorData) actor.getUserObject();
                target = data.color;
            }
            actor.addAction(Actions.color(target, time));
        }
    }

    /**
     * The zero-time action is queued first, so it sets the half-transparent color before the 0.4 s
     * action records its start color, which gives a fade-in to white.
     */
    public static void showScreen(Stage stage) {
        setStageColor(stage, MoreColors.HALF_TRANSPARENT, 0);
        setStageColor(stage, Color.WHITE, .4f);

    }

    /**
     * "hELLO" becomes "Hello"; an empty string throws StringIndexOutOfBoundsException.
     */
    public static String firstUpper(String string) {
        return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
    }

    /**
     * Rounds half up with no decimals, so 2.5 gives "3"; this and both fmt methods use the default
     * locale's decimal separator.
     */
    public static String floatString(float f) {
        return String.format("%.0f", f);
    }

    public static String fmt(float f) {
        return String.format("%.2f", f);
    }

    public static String fmt(Vector2 vec) {
        return String.format("%.2f, %.2f", vec.x, vec.y);
    }

    /**
     * trace[0] is getStackTrace and trace[1] is this method, so trace[2] is the caller's location,
     * appended after the message.
     */
    public static void debugPrint(Object... objs) {
        String s = "";
        for (Object o : objs) {
            s += o.toString();
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        try {
            s += "            " + trace[2].toString();
            System.out.println(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bounds are inclusive; an empty array throws.
     */
    public static <T> T randomItem(T[] arr) {
        return arr[MathUtils.random(0, arr.length - 1)];
    }

    /**
     * Compares by identity, not equals(), so an equal but separate object is not found.
     */
    public static <T> boolean arrayContains(T[] arr, Object o) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == o) return true;
        }
        return false;
    }

    /**
     * 90061000 ms gives "1 days, 1 hours, 1 minutes, 1 seconds"; zero units are left out, plurals
     * are fixed, and under 1000 ms gives an empty string.
     */
    public static String millisTimeToString(long millis) {
        StringBuilder sb = new StringBuilder();
        long mSecInDay = 1000L * 60 * 60 * 24;
        long mSecInHour = 1000L * 60 * 60;
        long mSecInMin = 1000L * 60;
        long mSecInSec = 1000L;
        // Set once any unit is written, so only later units get a leading comma.
        boolean previous = false;
        long numDays = millis / mSecInDay;
        if (numDays > 0) {
            sb.append(numDays + " days");
            previous = true;
            millis = millis % mSecInDay;
        }
        long numHours = millis / mSecInHour;
        if (numHours > 0) {
            if (previous) sb.append(", ");
            sb.append(numHours + " hours");
            previous = true;
            millis = millis % mSecInHour;
        }
        long numMins = millis / mSecInMin;
        if (numMins > 0) {
            if (previous) sb.append(", ");
            sb.append(numMins  + " minutes");
            previous = true;
            millis = millis % mSecInMin;
        }
        long numSecs = millis / mSecInSec;
        if (numSecs > 0) {
            if (previous) sb.append(", ");
            sb.append(numSecs  + " seconds");
            previous = true;
            millis = millis % mSecInSec;
        }
        return sb.toString();
    }

    public static void p(Object... objs) {
        String s = "";
        for (Object o : objs) {
            s += o.toString();
        }
        log.info(s);
    }

    /**
     * Returns a new Json each call; with enum names off, enums are written with toString() rather
     * than name().
     */
    public static Json JSON() {
        Json json = new Json();
        json.setEnumNames(false);
        return json;
    }

    /**
     * Folds into -180 to 180 by whole turns: 370 gives 10 and -190 gives 170.
     */
    public static float constrainAngle180(float degrees) {
        while (degrees > 180) degrees -= 360;
        while (degrees < -180) degrees += 360;
        return degrees;
    }

    /**
     * Folds by half turns into -90 to 90, so opposite directions match: 100 gives -80.
     */
    public static float constrainAngle90(float degrees) {
        while (degrees > 90) degrees -= 180;
        while (degrees < -90) degrees += 180;
        return degrees;
    }
}
