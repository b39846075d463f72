/*
 * Counts each particle effect the pool has to build instead of reuse, in a PoolReporter that
 * PoolReporter.report later prints.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;

/**
 * A ParticleEffectPool that counts its new effects through a PoolReporter.
 */
public class CustomParticleEffectPool extends ParticleEffectPool {
    private PoolReporter reporter = new PoolReporter(this, "ParticleEffects");

    public CustomParticleEffectPool(ParticleEffect effect, int initialCapacity, int max) {
        super(effect, initialCapacity, max);
    }

    public void setReporterName(String name) {
        reporter.setName(name);
    }

    @Override
    protected PooledEffect newObject() {
        // Pool.obtain reaches newObject only when no freed effect is waiting.
        reporter.newObjectsCreated++;
        return super.newObject();
    }
}
