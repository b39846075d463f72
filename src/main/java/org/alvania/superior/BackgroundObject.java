/*
 * Scatters ground scenery across the world. initialize refills the shared list with randomly
 * chosen sprites at random gaps along the ground line, each with its own random scale. draw places
 * each object on a batch, with positions already converted from world units to view units.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.utils.Tools;

/**
 * Scenery standing on the ground: trees and rocks along the whole width of the world.
 */
public class BackgroundObject {
    private static final float MIN_GAP = 600f, MAX_GAP = 2400f;

    public static Array<BackgroundObject> backgroundObjects = new Array<>();

    public float x, y;
    private Sprite sprite;
    private float scale;

    private BackgroundObject(Sprite sprite, float x, float y, float scale) {
        this.sprite = sprite;
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    public static void initialize() {
        backgroundObjects.clear();
        Array<Sprite> sprites = Main.instance.art.backgroundObjectSprites;
        float right = Tools.toView(Physics.WORLD_RIGHT_BOUNDARY);
        float groundY = Tools.toView(Physics.WORLD_GROUND_HEIGHT);
        // Starts within 2400 of the left edge and steps 600 to 2400 each time; with right = 6000
        // that gives at most 20 objects (-6000, -5400 and so on up to 5400).
        for (float x = -right + MathUtils.random(MAX_GAP); x < right; x += MathUtils.random(MIN_GAP, MAX_GAP)) {
            backgroundObjects.add(new BackgroundObject(sprites.random(), x, groundY, MathUtils.random(0.7f, 1.3f)));
        }
    }

    public void draw(SpriteBatch batch) {
        // Several objects can share one Sprite from the art list, so position and scale are set
        // again on every draw.
        sprite.setPosition(x, y);
        sprite.setScale(scale);
        sprite.draw(batch);
    }
}
