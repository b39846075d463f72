/*
 * Per-bullet hooks run on firing and on destruction. The base class does nothing, and the flak
 * subclass bursts into delayed explosions. initialize must run before either shared instance is
 * read, because both start null.
 */
package org.alvania.superior.entity.action;

import org.alvania.superior.entity.Bullet;

public class BulletActions {
    public static BulletActions defaultDoNothingActions;
    public static FlakActions flakActions;

    public static void initialize() {
        defaultDoNothingActions = new BulletActions();
        flakActions = new FlakActions();
    }

    public void onDestruction(Bullet b) {

    }

    public void onFire(Bullet b) {

    }

    private static class FlakActions extends BulletActions {
        @Override
        public void onDestruction(Bullet b) {
            b.isExploder = true;
            // Spawns five fragments, and -1 selects the default 50-unit range in Flak.
            Flak.spawnFlakFragments(b, b.bodyPos, b.explosiveDamage, numOfFlakFragments, -1);
        }
    }

    public static final int numOfFlakFragments = 5;
}
