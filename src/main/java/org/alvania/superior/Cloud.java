/*
 * Keeps the sky of a battle. generateStartClouds draws one wind and creates 60 clouds, each with a
 * random sprite, size, mirroring, shade and place. update moves a cloud by its speed and wraps it
 * across the world's width. getViewX and getViewY convert the position to view units for drawing.
 * reset clears the list before generating, so clouds from the last battle do not pile up.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.utils.Tools;

/**
 * Clouds that drift across the sky of planet battles and wrap around at the edges of the world.
 */
public class Cloud {
    private static final int NUM_CLOUDS = 60;
    /**
     * Read by every cloud built after it is drawn, so all clouds in one sky drift the same way,
     * between -0.01 and 0.01 world units per update.
     */
    private static float wind;

    public static Array<Cloud> clouds = new Array<>();

    public Sprite sprite;
    public float scaleX, scaleY;
    public Color colorTint = new Color();
    // position in world units
    private float x, y;
    private float speed;

    public static void initialize() {
        clouds.clear();
    }

    public static void generateStartClouds() {
        wind = MathUtils.random(-1f, 1f) * 0.01f;
        for (int i = 0; i < NUM_CLOUDS; i++) {
            clouds.add(new Cloud());
        }
    }

    /**
     * A new battle gets a new wind and a new sky of clouds.
     */
    public static void reset() {
        initialize();
        generateStartClouds();
    }

    private Cloud() {
        // A new Sprite copied from the shared art, so this cloud's changes stay with it.
        sprite = new Sprite(Main.instance.art.cloudSprites.random());
        sprite.setOrigin(0, 0);
        float scale = MathUtils.random(2f, 5f);
        // A negative x scale mirrors about half of the clouds horizontally.
        scaleX = scale * (MathUtils.randomBoolean() ? 1 : -1);
        scaleY = scale;
        float shade = MathUtils.random(0.8f, 1f);
        colorTint.set(shade, shade, shade, MathUtils.random(0.5f, 0.9f));
        x = MathUtils.random(Physics.WORLD_LEFT_BOUNDARY, Physics.WORLD_RIGHT_BOUNDARY);
        // Heights run from 5% of the world's height above the ground up to 60% of the ceiling.
        y = MathUtils.random(Physics.WORLD_GROUND_HEIGHT + Physics.WORLD_HEIGHT * 0.05f, Physics.WORLD_CEILING * 0.6f);
        // Each cloud moves at 0.5 to 1.5 times the wind; a wind of 0.008 gives 0.004 to 0.012 per
        // update.
        speed = wind * MathUtils.random(0.5f, 1.5f);
    }

    public void update() {
        x += speed;
        // Shifting by the width instead of snapping to the edge keeps the overshoot, so the
        // cloud's steady pace is not broken.
        if (x > Physics.WORLD_RIGHT_BOUNDARY) {
            x -= Physics.WORLD_WIDTH;
        } else if (x < Physics.WORLD_LEFT_BOUNDARY) {
            x += Physics.WORLD_WIDTH;
        }
    }

    public float getViewX() {
        return Tools.toView(x);
    }

    public float getViewY() {
        return Tools.toView(y);
    }
}
