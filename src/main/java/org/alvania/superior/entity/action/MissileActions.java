/*
 * Strategy objects that decide what a missile does when it explodes and after each frame, shared
 * as two static instances. The flak variant bursts into seven delayed fragments. The multi variant
 * splits a missile into three new missiles fanned around its heading, either on explosion or once
 * the detonation frame is reached, and then kills the parent.
 */
package org.alvania.superior.entity.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.utils.Tools;

public abstract class MissileActions {
    public abstract void onExplode(Entity e);
    public abstract void afterFrame(Missile missile, int frame, int timeToDetonate);

    public static MissileActions flakMissileActions = new FlakMissileActions();
    public static MissileActions multiMissileActions = new MultiMissileActions();

    private static class FlakMissileActions extends MissileActions {
        @Override
        public void onExplode(Entity e) {
            Flak.spawnFlakFragments(e, e.bodyPos, e.explosiveDamage, numOfFlakFragments, -1);
        }

        @Override
        public void afterFrame(Missile missile, int frame, int timeToDetonate) {
            // do nothing
        }
    }

    public static final int numOfFlakFragments = 7;
    public static final int multiMissileSpawnCount = 3;
    private static class MultiMissileActions extends MissileActions {
        @Override
        public void onExplode(Entity e) {
            Missile m = (Missile) e;
            spawnMultiMissiles(m);
        }

        @Override
        public void afterFrame(Missile missile, int frame, int timeToDetonate) {
            // Splits only once frame reaches timeToDetonate; before that nothing happens.
            if (frame < timeToDetonate) return;
            spawnMultiMissiles(missile);
        }

        public void spawnMultiMissiles(Missile parent) {
            // The angle starts 75 degrees back and gains 50 per child, so a heading of 0 gives
            // base angles -25, 25 and 75, each jittered by up to 20.
            float angle = parent.getForwardFacing() - 75f;
            Vector2 vel = Tools.obtainVector2FromPool();
            for (int i = 0; i < multiMissileSpawnCount; i++) {
                angle += 50f;
                float a = angle + MathUtils.random(-20f, 20f);
                Missile m = Missile.createMissile(parent.parent, parent.bodyPos, parent.factionID, a);
                m.setTarget(parent.targetEntity);
                m.missileActions = null; // to prevent further splits
                vel.set(120, 0);
                vel.setAngle(a);
                m.body.setLinearVelocity(vel);
                m.spawnedMulti = true;
            }
            Tools.releaseVector2ToPool(vel);
            parent.kill();
            // Clearing the parent's actions as well leaves it with no handler that could split it
            // again.
            parent.missileActions = null; // to prevent further splits
        }
    }
}
