package org.alvania.superior.utils;

/**
 * Keeps a smoothed frame time, so costly effects can be cut back while the frame rate is low.
 */
public class FramerateManager {
    private static final float TARGET_FPS = 45f;
    private static float smoothedDt = 1f / 60f;

    public static int fastLightsMax = 60;

    public static void update(float dt) {
        smoothedDt += (dt - smoothedDt) * 0.05f;
    }

    public static boolean isFramerateSlow() {
        return smoothedDt > 1f / TARGET_FPS;
    }
}
