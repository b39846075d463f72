/*
 * Runs floating mines that drift, lock onto a hostile target, chase it and blow up, reusing Mine
 * objects through a libGDX pool. createMine takes an object from the pool, fills its stats from
 * the module's mine data plus upgrades, and adds it to the shared static lists; updateAll then
 * steps every live mine each frame. A mine that must go is first flagged and destroyed on its next
 * update, which explodes it and queues it. cleanUp must run after updateAll to take queued mines
 * out of the lists and return them to the pool, so the lists are not changed while they are being
 * iterated. Anti-mines hunt enemy mines; all other mine types hunt enemy structures.
 */
package org.alvania.superior.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.Explosion;
import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.Targeting;
import org.alvania.superior.entity.action.Flak;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.mine.MineData;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.PoolReporter;

public class Mine implements Pool.Poolable {

    private float accel;
    private float maxSpeed;
    private float damage;
    private float explosionStrength;
    private float explosionRange;
    private float explodeProximity;
    public float activationRange;

    /**
     * Degrees added to rotation each frame: slowRotation while idle, fastRotation while chasing a
     * target.
     */
    private final static float slowRotation = 0.3f;
    private final static float fastRotation = 3.0000002f;

    public Faction.ID facID;
    public long framesAlive;
    /**
     * 60 * 15 = 900 frames, which is 15 seconds at the 60 frames per second that secondInFrames
     * assumes.
     */
    public static final long lifeTime = 60 * 15;
    private static final long secondInFrames = 60;

    public Module parentModule;
    public Entity targetEntity;
    public Mine targetMine;
    /**
     * Decides which target field is used: targetMine for anti-mines, targetEntity for every other
     * type.
     */
    private boolean antiMine;

    public boolean destroyed;

    public Vector2 position = new Vector2();
    public Vector2 velocity = new Vector2();
    public float rotation;
    public Sprite sprite;
    private Explosion.ExplosionType explosionType;
    public int hitByExplosionsCount;
    /**
     * The third explosion hit requests destruction; see hitByExplosion.
     */
    private static final int maxExplosionCount = 3;
    /**
     * Set only for flak mines and anti-mines; explode checks it only for null to decide whether to
     * spawn fragments.
     */
    private MissileActions missileActions;

    private static MinePool minePool = new MinePool();
    private static Vector2 tmp = new Vector2();
    private static Vector2 diff = new Vector2();

    /**
     * These lists are never assigned here, so they must be set before createMine or updateAll is
     * called.
     */
    public static Array<Mine> mines;
    public static Array<Mine> playerMines;
    public static Array<Mine> enemyMines;

    /**
     * Holds destroyed mines until cleanUp, so updateAll's loop over mines is never changed
     * mid-iteration.
     */
    private static Array<Mine> removalQueue = new Array<Mine>();

    public static class MinePool extends Pool<Mine> {
        private PoolReporter reporter = new PoolReporter(this, "Mine");
        @Override
        protected Mine newObject() {
            reporter.newObjectsCreated++;
            return new Mine();
        }
    }

    public static Mine createMine(Module parentModule, float x, float y) {
        Mine m = minePool.obtain();
        m.destroyed = false;
        m.parentModule = parentModule;
        m.facID = parentModule.factionID;
        m.position.set(x, y);
        // Gives a speed of 10, which setAngle then turns toward the module's facing while keeping
        // that length.
        m.velocity.set(10, 0);
        m.velocity.setAngle(parentModule.getFacing());
        m.rotation = MathUtils.random(360f);
        m.framesAlive = 0;
        m.targetEntity = null;
        m.targetMine = null;
        // Base stats must be loaded before applyUpgrades adds its bonuses on top, and
        // applyUpgrades recomputes accel after the speed bonus.
        m.setStats();
        m.applyUpgrades();
        m.setSprite();
        m.antiMine = parentModule.moduleType == ModuleType.ANTI_MINE;
        if (parentModule.moduleType == ModuleType.FLAK_MINE || m.antiMine) {
            m.missileActions = MissileActions.flakMissileActions;
        } else {
            m.missileActions = null;
        }

        if (m.facID == Faction.ID.PLAYER) {
            playerMines.add(m);
        } else {
            enemyMines.add(m);
        }
        mines.add(m);
        return m;
    }

    /**
     * Assigned once when the object is constructed and kept across pool reuse, so each mine's
     * periodic checks fall on different frames from other mines.
     */
    private int frameOffset = IntervalManager.getNextOffset();

    private void setSprite() {
        switch (parentModule.moduleType) {
            case LIGHT_MINE:
                sprite = Main.instance.art.lightMineSprite;
                break;
            case MEDIUM_MINE:
                sprite = Main.instance.art.mediumMineSprite;
                break;
            case HEAVY_MINE:
                sprite = Main.instance.art.heavyMineSprite;
                break;
            case ULTRA_MINE:
                sprite = Main.instance.art.ultraMineSprite;
                break;
            case FLAK_MINE:
                sprite = Main.instance.art.flakMineSprite;
                break;
            case ANTI_MINE:
                sprite = Main.instance.art.antiMineSprite;
                break;
            default:
                // Only the six mine module types have sprites; any other module type cannot build
                // a mine.
                throw new GdxRuntimeException("unknown mine type, cannot get sprite: " + parentModule.moduleType);
        }
        // A centred origin makes the sprite spin around its middle as rotation changes.
        sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
    }

    private void setStats() {
        MineData data = ModuleData.getMineData(parentModule.moduleType);
        damage = data.damage;
        maxSpeed = data.speed;
        calcAccel();
        activationRange = data.maxRange;
        explosionStrength = data.explosionStrength;
        explosionRange = data.explosionRange;
        // A mine triggers a little before its blast edge reaches a target: an explosionRange of 50
        // gives a trigger distance of 40.
        explodeProximity = explosionRange * 0.8f;
        explosionType = data.explosionType;
    }

    private void applyUpgrades() {
        Upgrades.ModuleUpgrades u = Upgrades.getUpgradesByModule(parentModule);
        damage += u.getDamageBonus();
        maxSpeed += u.getSpeedBonus();
        calcAccel();
        activationRange += u.getRangeBonus();
    }

    private void calcAccel() {
        // For example, a maxSpeed of 20 gives an accel of 5. Since chaseTarget runs once every 10
        // frames, a mine at rest needs about 4 chases to reach full speed.
        accel = maxSpeed / 4;
    }

    boolean requestDestruction = false;
    public void update(float delta) {
        // A request set during the previous update, or by hitByExplosion, is acted on here. The
        // mine is then moved once more before it is removed.
        if (requestDestruction) {
            destroy();
        }
        updatePhysics(delta);
        framesAlive++;
        if (framesAlive > lifeTime) {
            requestDestruction = true;
            return;
        }
        // The proximity check costs a nearest-target search, so it runs only once every 12 frames
        // for each mine.
        if ((Main.frame + frameOffset) % 12 == 0) {
            if (explodeWhenNearEnemy()) {
                requestDestruction = true;
                return;
            }
        }

        updateTarget();
        // a mine without a live target idles
        boolean isIdle = true;
        if (antiMine) {
            if (targetMine != null) {
                if (targetMine.destroyed) {
                    targetMine = null;
                } else {
                    if ((Main.frame + frameOffset) % 10 == 0) {
                        chaseTarget();
                    }
                    isIdle = false;
                }
            } else {
                isIdle = true;
            }
        } else {
            if (targetEntity != null) {
                if (targetEntity.destroyed) {
                    targetEntity = null;
                } else {
                    if ((Main.frame + frameOffset) % 10 == 0) {
                        chaseTarget();
                    }
                    isIdle = false;
                }
            } else {
                isIdle = true;
            }
        }
        if (!isIdle) {
            rotation += fastRotation;
            mines.first();
        } else {
            rotation += slowRotation;
            idle();
        }
        // Keeps rotation inside 0 to 360 degrees as the per-frame increments build up.
        rotation %= 360;
    }

    private void updatePhysics(float delta) {
        tmp.set(velocity).scl(delta);
        position.add(tmp);
    }

    private void idle() {
        // Fires every 60 / 4 = 15 frames. Each axis gets a random nudge between -1 and 1, which
        // makes the idle drift wander.
        if ((Main.frame + frameOffset) % (secondInFrames / 4) == 0) {
            velocity.add(MathUtils.random(-1f, 1f), MathUtils.random(-1f, 1f));
            // Scaling by 0.9 on each nudge keeps the random drift from building up without bound.
            if (!velocity.isZero(0.001f)) {
                velocity.scl(0.9f);
            }
        }
    }

    private Array<Mine> getUnfriendlyMines() {
        if (facID == Faction.ID.PLAYER) {
            return enemyMines;
        }
        return playerMines;
    }

    private boolean explodeWhenNearEnemy() {
        // -1 stands for no candidate, because a real squared distance is never negative.
        float shortest = -1f;
        if (antiMine) {
            Mine nearestMine = Targeting.getNearestUnfriendlyMine(this);
            if (nearestMine != null) {
                shortest = nearestMine.position.dst2(position);
            }
        } else {
            Entity nearestStructure = Targeting.getNearestFromList(position, Entity.getUnfriendlyStructures(facID));
            if (nearestStructure != null) {
                shortest = nearestStructure.bodyPos.dst2(position);
            }
        }
        if (shortest < 0f) return false;
        // Both sides are squared so no square root is needed. With a trigger distance of 40, a
        // squared distance of 1600 or less explodes the mine.
        return shortest <= explodeProximity * explodeProximity;
    }

    private void chaseTarget() {
        if (antiMine) {
            diff.set(targetMine.position);
        } else {
            diff.set(targetEntity.bodyPos);
        }
        diff.sub(position);
        diff.nor().scl(accel);
        velocity.add(diff);
        // Every chase adds accel toward the target, and the limit keeps the total speed at or
        // below maxSpeed.
        velocity.limit(maxSpeed);
    }

    private void explode() {
        // Without a parent structure no explosion is created, but destroy still marks the mine and
        // queues it for removal.
        if (parentModule == null || parentModule.parentStructure == null) {
            return;
        }
        Explosion.createExplosionFromPool(parentModule.parentStructure, position, damage, explosionStrength, explosionRange, explosionType);
        if (missileActions != null) {
            int fragmentRange = -1;
            // Anti-mines pass 5 as the fragment range and flak mines pass -1.
            if (antiMine) {
                fragmentRange = 5;
            }
            Flak.spawnFlakFragments(parentModule.parentStructure, position, damage, 7, fragmentRange);
        }
    }

    private void destroy() {
        destroyed = true;
        explode();
        removalQueue.add(this);
    }

    public static void cleanUp() {
        for (int i = 0; i < removalQueue.size; i++) {
            Mine m = removalQueue.get(i);
            // Removes by identity from all three lists, because the mine is in mines and also in
            // one faction list. Pool.free then calls reset.
            mines.removeValue(m, true);
            playerMines.removeValue(m, true);
            enemyMines.removeValue(m, true);
            minePool.free(m);
        }
        removalQueue.clear();
    }

    private void updateTarget() {
        // look for a new target once per second while there is none
        if ((Main.frame + frameOffset) % secondInFrames != 0) return;
        if (antiMine && targetMine == null) {
            // Picks a random mine among the ones this search returns, not always the closest, and
            // keeps it only if it is inside activationRange.
            Array<Mine> nearbyMines = Targeting.getNearestMinesFromList(getUnfriendlyMines(), 5, position.x, position.y);
            if (nearbyMines.size == 0) return;
            Mine mine = nearbyMines.random();
            if (mine == null) return;
            float dist2 = position.dst2(mine.position);
            if (dist2 < activationRange * activationRange) {
                targetMine = mine;
            }
        } else if (!antiMine && targetEntity == null) {
            // Structures, unlike mines, are always targeted nearest first.
            Entity structure = Targeting.getNearestFromList(position, Entity.getUnfriendlyStructures(facID));
            if (structure == null) return;
            float dist2 = position.dst2(structure.bodyPos);
            if (dist2 < activationRange * activationRange) {
                targetEntity = structure;
            }
        }
    }

    public static void updateAll(float delta) {
        for (Mine m : mines) {
            m.update(delta);
        }
    }

    public void hitByExplosion() {
        // Each explosion hit counts toward the limit, whatever its damage.
        hitByExplosionsCount++;
        if (hitByExplosionsCount >= maxExplosionCount) {
            requestDestruction = true;
        }
    }

    public static void removeAll() {
        // Returns every live mine to the pool before the lists are emptied, so the objects are
        // reused rather than lost.
        minePool.freeAll(mines);
        mines.clear();
        playerMines.clear();
        enemyMines.clear();
        removalQueue.clear();
    }

    @Override
    public void reset() {
        // Clears only these fields. createMine sets destroyed, position, stats, sprite and the
        // other fields each time the mine is taken from the pool.
        requestDestruction = false;
        hitByExplosionsCount = 0;
        targetEntity = null;
        targetMine = null;
        parentModule = null;
    }
}
