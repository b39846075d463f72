/*
 * Scatters a given number of delayed flak explosions at random points around an origin, clamping
 * each point to the world bounds. The explosions come from a pool and start on staggered future
 * frames.
 */
package org.alvania.superior.entity.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.alvania.superior.Explosion;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.utils.Tools;

public class Flak {
    public static void spawnFlakFragments(Entity source, Vector2 origin, float damage, int fragmentCount, int maxRange) {
        // Any non-positive range, such as the -1 that callers pass, falls back to 50.
        if (maxRange <= 0) {
            maxRange = 50;
        }
        long delayedFrame = Main.frame + 1;
        for (int i = 0; i < fragmentCount; i++) {
            // The distance lies between 1 and maxRange; with 50 it is 1 + random(49).
            float dist = 1f + MathUtils.random(maxRange - 1f);
            Vector2 point = Tools.obtainVector2FromPool();
            point.set(dist, 0f);
            point.setAngle(MathUtils.random(360));
            point.add(origin);
            Physics.constrainPointInsideWorld(point);
            Explosion e = Explosion.createExplosionFromPool(
                    source, point, damage, 0, 20f, Explosion.ExplosionType.FLAK_BULLET);
            e.delayUntilFrame = delayedFrame;
            // The first blast fires on the next frame, and each later one fires 10 to 20 frames
            // after the previous one.
            delayedFrame += MathUtils.random(10, 20);
            Tools.releaseVector2ToPool(point);
        }
    }
}
