/*
 * Shared libGDX colours for target reticles, translucency and highlights. They are mutable Color
 * objects, so calling set on one changes it for every user.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.graphics.Color;

public class MoreColors {
    public static final Color TARGET_RETICLE_PROTECT_SELECTED = new Color(0.4f, 1f, 0.4f, 1f);
    public static final Color TARGET_RETICLE_PROTECT = new Color(0f, 0.7f, 0f, 0.8f);
    public static final Color TARGET_RETICLE_DESTROY = new Color(1f, 0.2f, 0.2f, 0.8f);
    public static final Color TARGET_RETICLE_SELECTED = new Color(1f, 1f, 0f, 1f);
    /**
     * As a tint, white leaves a colour's hue unchanged and only halves its opacity.
     */
    public static final Color HALF_TRANSPARENT = new Color(1f, 1f, 1f, 0.5f);
    public static final Color LIGHT_GREEN = new Color(0.5f, 1f, 0.5f, 1f);
    public static final Color LIGHT_BLUE = new Color(0.5f, 0.8f, 1f, 1f);
    public static final Color MISSION_COLOR = new Color(1f, 0.6f, 0.2f, 1f);
    public static final Color PROGRESS_COLOR = new Color(0.4f, 0.8f, 1f, 1f);
}
