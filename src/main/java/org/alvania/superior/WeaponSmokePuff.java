/*
 * Short-lived smoke particles, pooled and kept in one shared static list. The creation methods
 * take a puff from the pool, set its view position, drift, rotation and tint, and add it to the
 * list; black puffs are white puffs with larger drift, a darker tint and a larger scale.
 * updateAll, called once per tick, ages and moves each puff and returns it to the pool once its
 * age passes its duration. The list defers removals between begin and end, so puffs can be
 * destroyed while it is being iterated.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.utils.FramerateManager;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

/**
 * Pooled so puffs are reused rather than allocated on each shot.
 */
public class WeaponSmokePuff implements Pool.Poolable {
    public static DelayedRemovalArray<WeaponSmokePuff> smokePuffs = new DelayedRemovalArray<>();
    private static SmokePool smokePool = new SmokePool();
    public float x, y;
    public float startScale;
    public int duration;
    public int maxScale;
    private int age = 0;
    private float xDrift, yDrift;
    public float rotation = 0f;
    public float rotationDelta = 0f;

    public Color tint = new Color();

    /**
     * Example: with duration 20, at age 5 this is 1 - 5/20 = 0.75; it is 0 at age 20 and slightly
     * negative at age 21, the tick on which the puff is removed.
     */
    public float completionRatio;  // 1 like a % just as the smoke is instantiated, and decreasing to 0 over the duration

    /**
     * Returns null and creates nothing while the framerate is flagged as slow, so callers must
     * handle null.
     */
    public static WeaponSmokePuff createWeaponSmokePuff(float x, float y, int duration, int maxScale) {
        if (FramerateManager.isFramerateSlow()) {
            return null;
        }
        WeaponSmokePuff w = smokePool.obtain();
        w.duration = duration;
        w.startScale = 1f;
        w.maxScale = maxScale;
        w.x = Tools.toView(x);
        w.y = Tools.toView(y);
        w.xDrift = -MathUtils.random(-1f, 1f);
        w.yDrift = MathUtils.random(-1f, 1f);
        w.rotation = MathUtils.random(360f);
        w.rotationDelta = MathUtils.random(-1f, 1f);
        smokePuffs.add(w);
        w.tint.set(Color.WHITE);
        return w;
    }

    /**
     * Raises maxScale to at least 8 and silently does nothing when no base puff was created.
     */
    public static void createBlackSmokePuff(float x, float y, int duration, int maxScale) {
        maxScale = Math.max(maxScale, 8);
        WeaponSmokePuff w = createWeaponSmokePuff(x, y, duration, maxScale);
        if (w == null) {
            return;
        }
        w.xDrift = -MathUtils.random(-5f, 5f);
        w.yDrift = MathUtils.random(-10f, 10f);
        w.startScale = 2f;
        w.tint.set(0.15f, 0.15f, 0.15f, 1);
    }

    /**
     * Clears position, motion and age; tint, duration and scales are not cleared here because the
     * creation methods always set them.
     */
    @Override
    public void reset() {
        x = 0;
        y = 0;
        age = 0;
        rotation = 0f;
        xDrift = 0;
        yDrift = 0;
        completionRatio = 0;
        rotationDelta = 0;
    }

    /**
     * Each tick, yDrift rises by 0.1 while it is below 5, so vertical drift accelerates toward
     * about 5 per tick.
     */
    public void update() {
        age++;
        completionRatio = 1.0f - ((float)age / duration);
        x += xDrift;
        y += yDrift;
        if (yDrift < 5) {
            yDrift += .1f;
        }
        rotation += rotationDelta;

    }

    /**
     * A puff is freed on the tick its age first exceeds its duration, so it lives for duration + 1
     * updates.
     */
    public static void updateAll() {
        smokePuffs.begin();
        for (WeaponSmokePuff w : smokePuffs) {
            w.update();
            if (w.age > w.duration) {
                w.destroy();
            }
        }
        smokePuffs.end();
    }

    public static void destroyAll() {
        smokePuffs.begin();
        for (WeaponSmokePuff w : smokePuffs) {
            w.destroy();
        }
        smokePuffs.end();
    }

    /**
     * Removes the puff from the list and returns it to the pool; inside a begin/end block the
     * removal takes effect at end.
     */
    private void destroy() {
        smokePuffs.removeValue(this, true);
        smokePool.free(this);
    }

    /**
     * Counts each newly allocated puff through PoolReporter under the name "WeaponSmokePuffs".
     */
    static class SmokePool extends Pool<WeaponSmokePuff> {
        private PoolReporter reporter = new PoolReporter(this, "WeaponSmokePuffs");
        @Override
        protected WeaponSmokePuff newObject() {
            reporter.newObjectsCreated++;
            return new WeaponSmokePuff();
        }
    }
}
