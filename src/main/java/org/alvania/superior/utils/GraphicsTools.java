/*
 * Draws a black full-window rectangle whose alpha moves toward 1 after fadeOut or toward 0 after
 * fadeIn, by dt divided by FADE_TIME on each update. fading gates all work and fadingOut picks the
 * direction. initialize has to run first, because it creates the ShapeRenderer that draw uses.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import org.alvania.superior.Main;

/**
 * Fades the screen to black and back between menus. A fade out ends by going back one screen,
 * whose show() starts the fade in.
 */
public class GraphicsTools {
    private static final float FADE_TIME = 0.2f;

    public static boolean fading = false;

    private static ShapeRenderer shapes;
    private static Matrix4 screenMatrix = new Matrix4();
    private static float alpha;
    private static boolean fadingOut;

    public static void initialize() {
        shapes = new ShapeRenderer();
        fading = false;
        fadingOut = false;
        alpha = 0;
    }

    public static void fadeOut() {
        // A repeated fadeOut while one runs changes nothing, and alpha is not reset, so a fade out
        // starts from whatever alpha is current.
        if (fadingOut) {
            return;
        }
        fading = true;
        fadingOut = true;
    }

    public static void fadeIn() {
        fading = true;
        fadingOut = false;
        // Starts fully black, so the new screen appears out of the dark.
        alpha = 1;
    }

    public static void update(float dt) {
        if (!fading) {
            return;
        }
        // Example: at 60 fps dt is about 0.0167, so step is about 0.083 and a whole fade takes 12
        // frames.
        float step = dt / FADE_TIME;
        if (fadingOut) {
            alpha = Math.min(1, alpha + step);
        } else {
            alpha = Math.max(0, alpha - step);
        }
        draw();
        // Both flags are cleared before backOneScreen, because the next screen's show() calls
        // fadeIn; clearing them afterwards would cancel that fade in.
        if (fadingOut && alpha >= 1) {
            fadingOut = false;
            fading = false;
            Main.backOneScreen();
        } else if (!fadingOut && alpha <= 0) {
            fading = false;
        }
    }

    private static void draw() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Rebuilt every frame from the current window size, so the overlay still covers the window
        // after a resize.
        screenMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapes.setProjectionMatrix(screenMatrix);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0, 0, 0, alpha);
        shapes.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapes.end();
    }
}
