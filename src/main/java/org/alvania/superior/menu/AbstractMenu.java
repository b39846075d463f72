/*
 * Base libGDX menu screen that, each frame, clears to black, draws a panning background sprite,
 * then acts and draws a scene2d stage. When View.debugTables is set, it also outlines every table
 * registered through createTable. The background sprite is picked lazily on the first render after
 * construction or hide. Pan state lives in instance fields that carry over between frames.
 * Subclasses can override the empty hooks, such as updateLabels, which show calls right after
 * fading in.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Art;
import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.modules.Module;
import org.alvania.superior.utils.GraphicsTools;

public class AbstractMenu implements Screen {

    public static final float minScale = 1.05f;
    private static float baseShift = 0.0003f;
    private static float scaleShift = baseShift;
    private static final float maxScale = 1.5f;

    public Stage stage = new Stage();
    public Array<Table> tables = new Array<>();
    public Art art = Main.instance.art;
    /**
     * Static, so one renderer serves every menu instance.
     */
    private static ShapeRenderer shapes = new ShapeRenderer();

    public Sprite menuBGSprite;
    public Sprite lastBG;

    // background panning
    private float stepX, stepY;
    private float maxStepX, maxStepY;
    private boolean steppingX, steppingY;
    private float numSteps;
    private Vector2 panDest = new Vector2();
    /**
     * Starts true so the first cinematicPan call picks a destination before stepping.
     */
    private boolean needPanReset = true;
    private Rectangle bgRect = new Rectangle();

    /** Creates a new Table and adds it to tables */
    public Table createTable() {
        Table t = new Table();
        tables.add(t);
        return t;
    }

    /** Iterates through existing tables and sets their debug mode to all or none based on View.debugTables */
    public void updateDebugForTables() {
        Table.Debug debug = View.debugTables ? Table.Debug.all : Table.Debug.none;
        for (Table t : tables) {
            t.debug(debug);
            // Invalidating forces a relayout so the changed debug mode shows on the next draw.
            t.invalidateHierarchy();
        }
    }

    public Module.ModuleType getSelectedModuleType() {
        return null;
    }

    /** Does nothing by default; subclasses may override */
    public void setSelectedModuleType(Module.ModuleType selectedModuleType) {
    }

    public void updateLabels() {
    }

    public void goBack() {
        GraphicsTools.fadeOut();
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawMenuSkyBackground();

        stage.act(delta);
        stage.draw();
        if (View.debugTables) {
            shapes.begin(ShapeRenderer.ShapeType.Line);
            for (Table t : tables) {
                t.debug();
                t.invalidate();
                t.drawDebug(shapes);
            }
            shapes.end();
        }
        // Publishes every frame whether any stage widget holds keyboard focus, so other input code
        // can tell typing apart from key commands.
        InputHandler.typingInTextField = (stage.getKeyboardFocus() != null);
    }

    /* slowly pans the background sprite toward a random destination, easing in and out */
    private void cinematicPan() {
        bgRect.setPosition(menuBGSprite.getX(), menuBGSprite.getY());
        if (needPanReset) {
            // pick a new pan destination
            numSteps = MathUtils.random(500, 700);
            steppingX = true;
            steppingY = true;
            bgRect.setSize(menuBGSprite.getWidth(), menuBGSprite.getHeight());
            // Destinations lie between minus half the sprite size and 0 on each axis, the same
            // range used for the initial position.
            float minX = bgRect.width * 0.50f;
            float minY = bgRect.height * 0.50f;

            boolean tooClose = true;
            int tries = 0;
            float x = 0;
            float y = 0;
            while (tooClose) {
                tries++;
                // After 10 failed draws the 11th is accepted whatever its distance, so the loop
                // ends in at most 11 iterations.
                if (tries > 10) {
                    tooClose = false;
                }
                x = MathUtils.random(-0.0f, -minX);
                y = MathUtils.random(-0.0f, -minY);
                // Closeness is measured as Manhattan distance: x gap plus y gap must exceed 100
                // px.
                if (Math.abs(bgRect.x - x) + Math.abs(bgRect.y - y) > 100) {
                    tooClose = false;
                }
            }
            panDest.set(x, y);
            stepX = 0;
            stepY = 0;
            maxStepX = (panDest.x - bgRect.x) / numSteps;
            maxStepY = (panDest.y - bgRect.y) / numSteps;
            needPanReset = false;
        }
        float distX = Math.abs(panDest.x - bgRect.x);
        float distY = Math.abs(panDest.y - bgRect.y);
        // Eases in by moving the step 1/50 of the remaining gap toward maxStep each frame. With
        // maxStepX -1, stepX becomes -0.02, then about -0.0396.
        float decelX = maxStepX - stepX;
        if (Math.abs(decelX) > 0) {
            stepX += (decelX / 50.0f);
        }
        float decelY = maxStepY - stepY;
        if (Math.abs(decelY) > 0) {
            stepY += (decelY / 50.0f);
        }
        float absStepX = Math.abs(stepX);
        float absStepY = Math.abs(stepY);
        // Within 200 px plus one step of the target, the step is cut by 5% per frame while above
        // 0.5 px, easing out. Once the distance is under one step, the axis snaps to the target
        // and stops.
        if (distX < absStepX + 200) {
            if (distX < absStepX) {
                stepX = 0;
                bgRect.x = panDest.x;
                steppingX = false;
            } else {
                if (absStepX > 0.5f) {
                    stepX *= 0.95f;
                }
            }
        }
        if (distY < 200.0f + absStepY) {
            if (distY < absStepY) {
                stepY = 0;
                bgRect.y = panDest.y;
                steppingY = false;
            } else {
                if (absStepY > 0.5f) {
                    stepY *= 0.95f;
                }
            }
        }
        // Only after both axes arrive is a new destination requested. The sprite is not moved on
        // that frame.
        if (!(steppingX || steppingY)) {
            needPanReset = true;
        } else {
            float newX = bgRect.x + stepX;
            float newY = bgRect.y + stepY;
            menuBGSprite.setPosition(newX, newY);
        }
    }

    void drawMenuSkyBackground() {
        // Null on the first render and after hide, which also forces a fresh pan.
        if (menuBGSprite == null) {
            needPanReset = true;
            menuBGSprite = art.getRandomMenuBG(lastBG);

            // Centred origin so any scaling or rotation of the sprite pivots on its middle.
            menuBGSprite.setOrigin(menuBGSprite.getWidth() / 2, menuBGSprite.getHeight() / 2);
            lastBG = menuBGSprite;
            float x = MathUtils.random(-menuBGSprite.getWidth() / 2.0f, 0.0f);
            float y = MathUtils.random(-menuBGSprite.getHeight() / 2.0f, 0.0f);
            menuBGSprite.setPosition(x, y);
        }
        // The background gets its own batch pass before stage.draw, so it sits behind all stage
        // actors.
        stage.getBatch().begin();
        cinematicPan();
        menuBGSprite.draw(stage.getBatch());
        stage.getBatch().end();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        GraphicsTools.fadeIn();
        updateLabels();
    }

    @Override
    public void hide() {
        // Dropping the sprite makes the next render choose a new background, with lastBG passed to
        // getRandomMenuBG.
        menuBGSprite = null;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // Only the stage is released here.
        stage.dispose();
    }
}
