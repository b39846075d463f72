/*
 * Each reporter adds itself to a static list when constructed, and report prints one line per
 * reporter with its creation count and its pool's free, peak and max figures.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * Counts the objects a pool had to create, so pool growth can be reported.
 */
public class PoolReporter {
    private static Array<PoolReporter> reporters = new Array<>();

    /**
     * Public so the owning pool increments it itself, as CustomParticleEffectPool.newObject does.
     */
    public int newObjectsCreated;
    private Pool<?> pool;
    private String name;

    public PoolReporter(Pool<?> pool, String name) {
        this.pool = pool;
        this.name = name;
        reporters.add(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    public static void report() {
        for (PoolReporter r : reporters) {
            System.out.println(String.format("Pool %s: created %d, free %d, peak %d, max %d",
                    r.name, r.newObjectsCreated, r.pool.getFree(), r.pool.peak, r.pool.max));
        }
    }
}
