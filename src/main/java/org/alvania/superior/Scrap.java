/*
 * Runs pooled debris particles that drift, slow, spin and age outside the physics world.
 * createScrap takes an instance from the pool, puts it in the shared scraps list and randomises
 * its motion. updateAll then advances each one per call. An instance removes itself and returns to
 * the pool once its lifetime passes or it drops below the ground. Iterating between begin and end
 * defers those removals until end.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

public class Scrap implements Pool.Poolable {
    /**
     * Lifetime counted in update calls.
     */
    private static final int lifeTime = 240;
    public static DelayedRemovalArray<Scrap> scraps = new DelayedRemovalArray<Scrap>();
    private static ScrapPool scrapPool = new ScrapPool();
    
    public Vector2 pos = new Vector2();
    private Vector2 velocity = new Vector2();
    public float rotation;
    private float rotSpeed;
    private float vertAccel;
    private float maxYSpeed;
    public float completionRatio;
    private int timeAlive;
    public Sprite sprite;
    public float scale;
    
    public static void createScrap(float x, float y, float particleScale) {
        Scrap s = scrapPool.obtain();
        scraps.add(s);
        s.timeAlive = 0;
        s.pos.set(x, y);
        s.sprite = Main.instance.art.getRandomScrapSprite();
        
        // For example, particleScale 2 gives random(0.5..1) * 1 + 1, a scale between 1.5 and 2.
        s.scale = MathUtils.random(.5f, 1f) * (particleScale / 2f) + 1f;
        
        s.rotation = MathUtils.random(359f);
        
        // Always negative, so vertical speed drops by 0.1 to 0.5 per update until it hits
        // -maxYSpeed.
        s.vertAccel = MathUtils.random(-0.5f, -0.1f);
        s.maxYSpeed = MathUtils.random(20f, 30f);
        s.rotSpeed = MathUtils.random(-5f, 5f);
        
        if (MathUtils.randomBoolean()) {
            s.rotSpeed *= 1.0f;
        }
        
        float vx = MathUtils.random(-60f, 60f);
        float vy = MathUtils.random(-50f, 50f);
        s.velocity.set(vx, vy);
    }
    
    public static void updateAll() {
        scraps.begin();
        for (Scrap s : scraps) {
            s.update();
        }
        scraps.end();
    }
    
    public static void removeAll() {
        scraps.begin();
        for (Scrap s : scraps) {
            s.destroy();
        }
        scraps.end();
    }
    
    public void update() {
        velocity.x *= 0.99f;
        velocity.y = MathUtils.clamp(velocity.y + vertAccel, -maxYSpeed, maxYSpeed);
        rotSpeed *= 0.99f;
        timeAlive++;
        // Rises from 0 toward 1 over the lifetime.
        completionRatio = (timeAlive / (float)lifeTime);
        if (timeAlive > lifeTime) {
            destroy();
            return;
        }
        rotation += rotSpeed;
        pos.add(velocity);
        // pos is converted with toWorld before it is compared against the ground height in world
        // units.
        if (Tools.toWorld(pos.y) < Physics.WORLD_GROUND_HEIGHT) {
            destroy();
        }
    }

    private void destroy() {
        // Inside begin/end this removal is deferred, so the loop iterating scraps is not
        // disturbed.
        scraps.removeValue(this, true);
        scrapPool.free(this);
    }
    
    @Override
    public void reset() {
    }
    
    private static class ScrapPool extends Pool<Scrap> {
        PoolReporter reporter = new PoolReporter(this, "Scrap");
        @Override
        protected Scrap newObject() {
            reporter.newObjectsCreated++;
            return new Scrap();
        }
    }
}
