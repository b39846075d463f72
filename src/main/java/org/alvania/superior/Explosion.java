/*
 * Pooled explosions that pass through a queue before going live. createExplosionFromPool fills a
 * pooled instance and queues it. processQueue moves each explosion whose delayUntilFrame has come
 * into the live list and plays its sound. The first update detonates it: smoke, light, mine
 * triggers, shield hits, damage and push. Later updates mark it finished after 3000 ms, and
 * cleanUp returns it to the pool, where reset releases its particle effect. Shared scratch state
 * lives in statics, so initialize must run before any of this.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

public class Explosion implements Pool.Poolable {
    private static ExplosionPool explosionPool;
    public static DelayedRemovalArray<Explosion> explosions;
    public static DelayedRemovalArray<Explosion> queuedExplosions; //explosions awaiting creation on a later frame
    private static Vector2 blast;
    private static Color explosionLightColor;
    /**
     * Cleared at each detonation but not filled anywhere in this class.
     */
    private static Array<Entity> alreadyDamagedEntities;
    /**
     * update sets this once the duration has passed; cleanUp frees only explosions that have it
     * set.
     */
    private boolean finished = false; // can be set to true anywhere for deletion
    public boolean detonated = false;
    public boolean isDrawingPFX = false;
    /**
     * Compared against Main.millisTime, so the lifetime is measured in real time rather than
     * frames.
     */
    private int explosionDuration = 3000; // milliseconds
    // explosion metrics
    private Vector2 epicenter = new Vector2();
    private float range, force, damage;
    private long detonationTime;
    public ParticleEffectPool.PooledEffect particleEffect;
    public ExplosionType explosionType;
    public Entity source;
    /**
     * Both factories set this to 0, so the explosion leaves the queue at the next processQueue
     * unless the caller raises it on the returned instance.
     */
    public long delayUntilFrame;

    public static void initialize() {
        explosions = new DelayedRemovalArray<>();
        queuedExplosions = new DelayedRemovalArray<>();
        explosionPool = new ExplosionPool();
        blast = new Vector2();
        explosionLightColor = new Color(0.7f, 0.25f, 0.0f, 0.75f);
        alreadyDamagedEntities = new Array<>();
    }

    private Explosion() {}

    /**
     * The pool calls this when an explosion is freed. The effect is released using explosionType,
     * so that must happen before the type is cleared. delayUntilFrame is left alone here because
     * the factories set it.
     */
    @Override
    public void reset() {
        // cleanup pooled particle effect
        View.releaseExplosionParticleEffect(explosionType, particleEffect);
        particleEffect = null;

        detonated = false;
        isDrawingPFX = false;
        finished = false;
        source = null;
        explosionType = null;
        range = 0;
        damage = 0;
        force = 0;
        detonationTime = 0;
        epicenter.set(0, 0);
    }

    /**
     * Same as the float overload but takes the position as a vector. The explosion only goes live
     * once processQueue moves it to the live list.
     */
    public static Explosion createExplosionFromPool(Entity source, Vector2 pos, float damage, float force
            , float range, Explosion.ExplosionType type) {
        Explosion expl = explosionPool.obtain();
        expl.delayUntilFrame = 0;
        expl.initExplosion(source, pos.x, pos.y, damage, force, range, type);
        queuedExplosions.add(expl);
        return expl;
    }

    public static Explosion createExplosionFromPool(Entity source, float x, float y, float damage
            , float force, float range, Explosion.ExplosionType type) {
        Explosion expl = explosionPool.obtain();
        expl.delayUntilFrame = 0;
        expl.initExplosion(source, x, y, damage, force, range, type);
        queuedExplosions.add(expl);
        return expl;
    }

    private void initExplosion(Entity source, float x, float y, float damage
            , float force, float range, ExplosionType type) {
        this.force = force;
        this.range = range;
        this.damage = damage;
        epicenter.set(x, y);
        this.source = source;
        explosionType = type;
        particleEffect = View.obtainExplosionParticleEffect(explosionType);
        // Perks are looked up by the source's faction, so source-less explosions skip them.
        if (this.source != null) {
            PerkManager pm = PerkManager.getPerkManager(source.factionID);
            applyPerks(pm);
        }
    }

    private void applyPerks(PerkManager pm) {
        if (pm.explosionRadius.isEnabled()) {
            // For example, with the perk enabled, a non-cluster missile's range of 20 becomes 40.
            if (source instanceof Missile && !((Missile) source).multiSpawner) { // explosion radius doesn't apply to cluster missiles; it applies to standard missiles
                range *= 2;
            }
        }
    }

    /**
     * Smoke and light are made before the early returns, so effects-only and source-less
     * explosions still show; smoke size is 0.75 × range, e.g. 30 for range 40. detonationTime
     * starts the duration timer checked in update.
     */
    public void detonate() {
        WeaponSmokePuff.createBlackSmokePuff(epicenter.x, epicenter.y, 90, (int) (range * 0.75f));
        // clear already damaged entities from static array
        alreadyDamagedEntities.clear();
        Lights.createExplosionLight(epicenter.x, epicenter.y, range, explosionLightColor);
        detonationTime = Main.millisTime;
        detonated = true;
        if (force <= 0 && damage <= 0) return; // skip damage check for gfx-only explosions
        if (source == null) return; // nothing should be damaged by a source-less explosion
        // Mines within range are triggered whatever their faction, by comparing squared distance
        // with range squared.
        for (int i = 0; i < Mine.mines.size; i++) {
            Mine mine = Mine.mines.get(i);
            float dist2 = mine.position.dst2(epicenter);
            if (dist2 <= range * range) {
                mine.hitByExplosion();
            }
        }
        for (int i = 0; i < Entity.entities.size; i++) {
            Entity entity = Entity.entities.get(i);
            if (source == entity) continue;
            float dist2 = epicenter.dst2(entity.bodyPos);
            boolean blockedByShield = false;
            if (entity instanceof Structure) {
                Structure structure = (Structure) entity;
                // Only shields of structures on a different faction are tested, largest first. A
                // shield reaches range + size, e.g. 15 for range 5 and size 10. The first shield
                // that accepts the damage blocks both damage and push for that entity.
                if (structure.factionID != source.factionID) {
                    Array<Shield> shields = structure.getAllShieldsLargestFirst();
                    for (int j = 0; j < shields.size; j++) {
                        Shield s = shields.get(j);
                        if (dist2 < (range + s.size) * (range + s.size)) {
                            Shield.ShieldDamageType damageType;
                            if (source.isBullet()) damageType = Shield.ShieldDamageType.CANNON;
                            else if (source.isMissile()) damageType = Shield.ShieldDamageType.MISSILE;
                            else damageType = Shield.ShieldDamageType.OTHER;
                            if (s.applyDamage(damage, source.factionID, damageType)) {
                                blockedByShield = true;
                                break;
                            }
                        }
                    }

                }
            }

            if (blockedByShield) continue;
            // Reach grows with the target's body radius. The push falls off linearly with squared
            // distance: range 4 and radius 1 give 25, so a target at distance 3 (9) gets pushScale
            // 1 − 9/25 = 0.64.
            float scaledRange = (range + entity.bodyRadius) * (range + entity.bodyRadius);
            float pushScale = 1 - (dist2 / scaledRange);
            // damage if in range
            if (dist2 < scaledRange) {
                if (damage > 0) entity.applyExplosiveDamage(this, damage, source);
                if (force > 0) {
                    // Builds a push of length force, pointing from the epicentre toward the
                    // entity, then scales it by the falloff.
                    blast.set(force, 0);
                    float rot = Tools.getAngleFromAtoB(epicenter, entity.bodyPos);
                    blast.setAngle(rot);
                    blast.scl(pushScale);
                    entity.applyExplosivePush(blast, epicenter);
                }
            }
        }
    }

    /**
     * removeIndex inside the loop is deferred by begin and end, so indices stay valid until the
     * loop finishes.
     */
    public static void processQueue() {
        queuedExplosions.begin();
        for (int i = 0; i < queuedExplosions.size; i++) {
            Explosion expl = queuedExplosions.get(i);
            if (Main.frame >= expl.delayUntilFrame) {
                explosions.add(expl);
                queuedExplosions.removeIndex(i);
                AudioManager.playExplosionSound(expl);
            }
        }
        queuedExplosions.end();
    }

    /**
     * The first update after going live detonates; later updates only check whether the duration
     * has run out.
     */
    public void update() {
        if (detonated) {
            if (Main.millisTime > detonationTime + explosionDuration) finished = true;
        } else {
            detonate();
        }
    }

    public static Array<Explosion> getExplosions() {
        return explosions;
    }

    /**
     * Removal is deferred the same way as in processQueue; freeing an explosion runs reset, which
     * releases its particle effect.
     */
    public static void cleanUp() {
        explosions.begin();
        for (int i = 0; i < explosions.size; i++) {
            Explosion expl = explosions.get(i);
            if (expl.isFinished()) {
                explosions.removeIndex(i);
                explosionPool.free(expl);
            }
        }
        explosions.end();
    }

    /**
     * Both lists are freed to the pool, running reset on each explosion, before they are emptied.
     */
    public static void removeAll() {
        explosionPool.freeAll(explosions);
        explosionPool.freeAll(queuedExplosions);
        explosions.clear();
        queuedExplosions.clear();
    }

    public Vector2 getPosition() {return epicenter;}
    public boolean isFinished() {return finished;}
    public boolean isDetonated() {return detonated;}
    public long getDetonationTime() {return detonationTime;}
    public float getRange() {return range;}

    /**
     * NONE and any unlisted type call FatalError and then fall through to return null.
     */
    public static ExplosionType getStructureExplosionType(Structure structure) {
        switch (structure.modelType) {
            case SCOUT: return ExplosionType.LIGHT_MISSILE;
            case GUNSHIP: return ExplosionType.LARGE;
            case ORION: return ExplosionType.LARGE;
            case BATTLESHIP: return ExplosionType.LARGE;
            case BUILDING_1: return ExplosionType.LARGE;
            case BUILDING_2: return ExplosionType.LARGE;
            case GROUND_DEFENSE_1: return ExplosionType.LARGE;
            case NONE: Tools.FatalError("Why is a NONE asking for an explosion type?"); break;
            default: Tools.FatalError("unhandled switch case");
        }
        return null;
    }

    static class ExplosionPool extends Pool<Explosion> {
        private PoolReporter reporter = new PoolReporter(this, "Explosion");

        @Override
        protected Explosion newObject() {
            // Counts new instances for the pool reporter.
            reporter.newObjectsCreated++;
            return new Explosion();
        }
    }

    public enum ExplosionType {
        // missiles
        LIGHT_MISSILE, MEDIUM_MISSILE, HEAVY_MISSILE,
        BULLET, FLAK_BULLET,
        // structures
        LARGE, VERY_LARGE;
    }
}
