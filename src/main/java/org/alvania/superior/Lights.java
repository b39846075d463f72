/*
 * Manages the game's box2dLight point lights as shared static state: explosion lights that shrink
 * away over a fixed lifetime, and laser lights that ramp up, hold, then ramp down over a few
 * frames. Both kinds come from pools, and each light unhooks itself from its list and returns to
 * its pool when it finishes. initialize must run first, because every other method uses the pools
 * and ray handler it creates. Each frame, updateLights advances lifetimes, and render shrinks,
 * updates and draws the lights and refreshes the count that creation throttling reads.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import box2dLight.PointLight;
import box2dLight.RayHandler;
import org.alvania.superior.utils.FramerateManager;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

public class Lights {
    private static ExpiringLightPool expiringLightPool;
    private static LaserLightPool laserLightPool;

    public static Array<ExpiringLight> explosionLights = new Array<ExpiringLight>();
    public static Array<LaserLight> laserLights = new Array<LaserLight>();
    /**
     * Soft cap checked against currentLights; past it, new lights are thinned out rather than
     * refused outright.
     */
    public static int maxLights = FramerateManager.fastLightsMax;
    public static final float ANTI_SHIELD_FLASH_SIZE = .5f;

    private static RayHandler rayHandler;

    /**
     * Light count as of the last render call, so lights created between renders all see the same
     * value and are not counted until the next render.
     */
    private static int currentLights;
    private static final int maxRayCasts = 14, minRaycasts = 8;
    public static void initialize() {
        expiringLightPool = new ExpiringLightPool();
        laserLightPool = new LaserLightPool();
        // The pools build lights lazily in newObject using this handler, so it must exist before
        // the first obtain; with shadows off, lights only add brightness.
        rayHandler = new RayHandler(Physics.world);
        rayHandler.setShadows(false);
    }

    public static void removeAll() {
        for (LaserLight laser : laserLights) {
            laser.setActive(false);
        }
        laserLightPool.freeAll(laserLights);
        // Pool.clear also drops the lights just freed, so later obtains construct fresh lights.
        laserLightPool.clear();
        laserLights.clear();
        expiringLightPool.freeAll(explosionLights);
        expiringLightPool.clear();
        explosionLights.clear();
        // The pools let go of their lights, so the ray handler must too.
        rayHandler.removeAll();
    }

    public static void createExplosionLight(float x, float y, float size, Color color) {
        // once at the limit, only let roughly one in five new lights through
        if (currentLights >= maxLights) {
            if (MathUtils.random(0, 4) != 0) {
                return;
            }
        }
        if (size < 0) {
            return;
        }
        // Base radius in view units; for example, if Tools.toView returns 50, the radius is 1000 +
        // 50 * 4 = 1200.
        float distance = 1000;
        // convert size to view value
        size = Tools.toView(size);
        // use size to determine radius of light
        distance += size * 4.f;
        ExpiringLight light = expiringLightPool.obtain();
        // 800 is a lifetime in milliseconds, measured against Main.millisTime in processLifetime.
        light.activate(800, distance);
        light.setColor(color);
        light.setPosition(x * Physics.WORLD_TO_VIEW, y * Physics.WORLD_TO_VIEW);
        explosionLights.add(light);

    }

    public static LaserLight createLaserLight() {
        if (currentLights >= maxLights) {
            if (MathUtils.random(0, 4) != 0) {
                // Callers must handle null, which means the throttle dropped this light.
                return null;
            }
        }
        LaserLight light = laserLightPool.obtain();
        laserLights.add(light);
        // The light is active but keeps whatever distance it last had until start and process set
        // a new one.
        light.setActive(true);
        return light;
    }

    public static void releaseLaserLight(LaserLight light) {
        light.setActive(false);
        laserLightPool.free(light);
        // Removal is by identity, so only this exact light object leaves the list.
        laserLights.removeValue(light, true);
    }


    public static void render() {
        // resize distances to create fireball/ nuke effect
        for (PointLight light : explosionLights) {
            float distance = light.getDistance();
            // Shrinks each explosion light by 7% per render, applied to whatever distance
            // updateLights last set; ten renders without an update leave about 0.48 of the
            // distance.
            distance *= 0.93f;
            light.setDistance(distance);
        }
        rayHandler.setCombinedMatrix(View.camera.combined);
        int size = laserLights.size + explosionLights.size;
        try {
            // While the framerate is slow, the ray handler recomputes lights only on frames
            // divisible by 4, though it still renders on every call.
            if(FramerateManager.isFramerateSlow()) {
                if(Main.frame % 4 == 0) {
                    rayHandler.update();
                }
            } else {
                rayHandler.update();
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            Tools.log.error("lightList size: " + size);
            throw ex;
        }
        rayHandler.render();

        currentLights = laserLights.size + explosionLights.size;
    }

    public static void updateLights() {
        // Backwards, so a light that removes itself does not make the loop skip the next one.
        for (int i = explosionLights.size - 1; i >= 0; i--) {
            ExpiringLight light = explosionLights.get(i);
            long millisTime = Main.millisTime;
            if (light.isActive()) {
                light.processLifetime(millisTime);
            }
        }
        for (int i = laserLights.size - 1; i >= 0; i--) {
            LaserLight laserLight = laserLights.get(i);
            if (laserLight.isActive()) {
                laserLight.process();
            }
        }
    }

    public static class LaserLight extends PointLight {
        private long startFrame;
        private long expireStart;
        private long duration;
        private float maxDistance;
        /**
         * Ramp length in frames, used both for growing in and for shrinking out.
         */
        private static final float rampDuration = 10;

        public boolean expiring = false;

        public LaserLight(RayHandler rayHandler, int rays) {
            super(rayHandler, rays);
        }

        /**
         * Resetting expiring lets a reused pooled light ramp up again from zero distance, counted
         * from the current frame.
         */
        public void start(long duration, float maxDistance) {
            expiring = false;
            startFrame = Main.frame;
            this.duration = duration;
            this.maxDistance = maxDistance;
            setActive(true);
        }

        /**
         * Starts the ramp-down from this frame; process frees the light once the ramp ends.
         */
        public void expire() {
            expireStart = Main.frame;
            expiring = true;
        }

        public void process() {
            if (expiring) {
                // Example: expire at frame 100 and process at frame 104 gives 6 frames left and a
                // distance of 0.6 of maxDistance; at frame 110 the light is freed.
                long framesLeft = expireStart + (long) rampDuration - Main.frame;
                if (framesLeft <= 0) {
                    // expired
                    setActive(false);
                    Lights.laserLightPool.free(this);
                    Lights.laserLights.removeValue(this, true);
                } else {
                    // expiring
                    setDistance(maxDistance * framesLeft / rampDuration);
                }
            } else {
                // Example: 3 frames after start gives 0.3 of maxDistance; from frame 10 on it
                // stays at full distance.
                float framesLived = Main.frame - startFrame;
                if (framesLived < rampDuration) {
                    setDistance(maxDistance * (framesLived / rampDuration));
                } else {
                    setDistance(maxDistance);
                }
            }

        }
    }

    static class ExpiringLight extends PointLight {
        private long lifeTime;
        private long creationTime;
        private float originalDist;

        public ExpiringLight(RayHandler rayHandler, int rays) {
            super(rayHandler, rays);
        }

        public void activate(long lifeTime, float originalDist) {
            this.lifeTime = lifeTime;
            creationTime = Main.millisTime;
            setActive(true);
            this.originalDist = originalDist;
            setDistance(originalDist);
        }

        public void processLifetime(long currentTime) {
            // Example: a lifetime of 800 ms with 200 ms elapsed leaves 600, so the distance is
            // 0.75 of the original. At exactly 0 remaining the distance becomes zero, and the
            // light is freed on the next call.
            float remaining = lifeTime - (currentTime - creationTime);
            if(remaining < 0) {
                setActive(false);
                Lights.expiringLightPool.free(this);
                explosionLights.removeValue(this, true);
            } else {
                // light gets smaller as it "dies"
                float lifeFraction = (remaining) / lifeTime;
                setDistance(originalDist * lifeFraction);
            }
        }
    }

    static class ExpiringLightPool extends Pool<ExpiringLight> {
        /**
         * Counts each light this pool had to construct instead of reuse.
         */
        private PoolReporter reporter = new PoolReporter(this, "ExpiringLights");

        @Override
        protected ExpiringLight newObject() {
            reporter.newObjectsCreated++;
            // Each new light gets 8 to 14 rays inclusive, fixed for as long as the pool reuses it.
            return new ExpiringLight(rayHandler, MathUtils.random(minRaycasts, maxRayCasts));
        }
    }

    static class LaserLightPool extends Pool<LaserLight> {
        private PoolReporter reporter = new PoolReporter(this, "LaserLights");

        @Override
        protected LaserLight newObject() {
            reporter.newObjectsCreated++;
            // Same random ray range as the explosion lights.
            return new LaserLight(rayHandler, MathUtils.random(minRaycasts, maxRayCasts));
        }
    }
}
