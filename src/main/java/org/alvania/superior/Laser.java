/*
 * Models a pooled beam that runs from a Module to a target Entity for a set number of ticks.
 * createLaserFromPool takes an instance and initialize adds it to the static lasers list, chooses
 * an aim offset, reads stats from LaserData and starts sound and, except for wide beams, a
 * particle effect and light. Each update then either fires, hitting a shield, pushing, boosting a
 * shield, applying ECM or dealing plain damage, or finishes. finish marks the laser and queues it,
 * and cleanUp later drops it from lasers, returns it to the pool and releases its particle effect.
 * Static initialize must run first, and static scratch fields carry results out of the shield ray
 * cast.
 */
package org.alvania.superior;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.laser.LaserData;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

public class Laser implements Pool.Poolable {
    /**
     * World-space endpoints, rewritten by fire on every tick; start is filled in by the parent
     * module.
     */
    public Vector2 start = new Vector2();
    public Vector2 end = new Vector2();

    /**
     * Base value from LaserData plus the upgrade bonus; fire applies a sixth of it per call.
     */
    public float damagePerTick;
    public Color color;
    /**
     * Read together with duration for the time remaining and the share of duration used.
     */
    private long creationTick;
    public long creationFrame;

    public Entity target;
    public ParticleEffectPool.PooledEffect particleEffect;
    public Module parent;
    public int duration; // how many ticks the laser should fire
    public float laserWidth;
    public Sprite sprite;
    public long soundID;
    public Sound sound;
    /**
     * The data value times 100; when positive, fire pushes or pulls the target.
     */
    public float tractorForce;
    public boolean isRepairLaser;
    public boolean isEcmLaser;

    /**
     * Null for wide beams and after finish.
     */
    private Lights.LaserLight light;
    private float maxLightDist;
    /**
     * Shared scratch vector, allocated in initialize.
     */
    private static Vector2 targetBodySize;
    /** Used to catch laser ray vs Shield collision */
    private static Shield contactedShield;
    /**
     * The laser doing the current ray cast, read by the callback to skip its own faction's
     * shields.
     */
    private static Laser rayLaser;

    /**
     * Every active laser; initialize adds to it and processReleaseQueue removes from it.
     */
    public static DelayedRemovalArray<Laser> lasers;
    /**
     * Preset to the aimed point before a cast and overwritten by the callback on a shield hit, so
     * it keeps the aimed point when no shield is hit.
     */
    private static Vector2 rayPoint = new Vector2();
    /**
     * In Box2D a return of -1 ignores the fixture and continues, while returning fraction clips
     * the ray there, so the values left at the end come from the nearest enemy shield.
     */
    private static RayCastCallback laserShieldRayCast = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture f, Vector2 point, Vector2 normal, float fraction) {
            if (!(f.getUserData() instanceof Shield)) return -1; // ignore other fixture contacts
            Shield shield = (Shield) f.getUserData();
            if (shield.parentStructure.factionID == rayLaser.parent.factionID) {
                return -1; // ignore friendly shields
            }
            contactedShield = shield;
            rayPoint.set(point);
            return fraction;
        }
    };
    /**
     * Finished lasers wait here until processReleaseQueue frees them.
     */
    public static Array<Laser> laserReleaseQueue;
    /**
     * reset clears this when the pool frees the laser, so finish queues it only once per use.
     */
    public boolean finished; // if true, ready to be removed
    /**
     * Zero for non-structure targets; for structures a random fraction of the body size, so a 4 by
     * 2 body with fractions 0.25 and -0.5 gives 1 and -1.
     */
    float rawOffsetX, rawOffsetY; // these are the raw (before being converted into screen coords)
                                  // offsets from the target body position
                                  // used to find laser endpoint

    public static LaserPool laserPool;

    /**
     * Only LaserPool creates instances.
     */
    private Laser() {
    }

    /**
     * Counts each new allocation so the reporter can track pool growth.
     */
    static class LaserPool extends Pool<Laser> {
        private PoolReporter reporter = new PoolReporter(this, "Laser");
        @Override
        protected Laser newObject() {
            reporter.newObjectsCreated++;
            return new Laser();
        }
    }

    /**
     * Always initializes the pooled instance, since one taken from the pool still holds stale
     * fields.
     */
    public static Laser createLaserFromPool(Module parent, Entity target) {
        Laser ret = laserPool.obtain();
        ret.initialize(parent, target);
        return ret;
    }

    /**
     * Must run before any laser is created.
     */
    public static void initialize() {
        laserPool = new LaserPool();
        targetBodySize = new Vector2();
        lasers = new DelayedRemovalArray<Laser>();
        laserReleaseQueue = new Array<Laser>();
    }

    public static void cleanUp() {
        processReleaseQueue(); // if release queue is not added to, after cleanup is called
                               // the release queue should be cleared of all items
    }

    /**
     * reset leaves particleEffect unchanged, so it can still be read and released after free; the
     * queue is cleared only after every entry is handled.
     */
    private static void processReleaseQueue() {
        for (int i = 0; i < laserReleaseQueue.size; i++) {
            Laser laser = laserReleaseQueue.get(i);
            lasers.removeValue(laser, true);
            laserPool.free(laser);
            View.releaseLaserSparksParticleEffect(laser.particleEffect);
        }
        laserReleaseQueue.clear();
    }

    /**
     * parent must be set before isWideBeam and setLaserStats, which both read its module type, and
     * light must be assigned before setLaserStats, which starts it only when it is non-null.
     */
    private void initialize(Module parent, Entity target) {
        this.target = target;
        tractorForce = 0;
        soundID = 0; // reset soundID since this could be a pooled Laser from previous use
        this.parent = parent;
        creationTick = Main.tick;
        creationFrame = Main.frame;
        lasers.add(this);
        // Wide beams are the push beam types.
        if (!isWideBeam()) {
            particleEffect = View.obtainLaserSparksParticleEffect();
            light = Lights.createLaserLight();
        } else {
            particleEffect = null; // wide beams do not have particle effects or light
            light = null;
        }
        setLaserStats();
        // non-structure targets are hit at their center,
        // structures get a randomized target point, so that beams sweep across the body
        if (!target.isStructure()) {
            rawOffsetX = 0;
            rawOffsetY = 0;
        }
        // Fractions in -0.5 to 0.5 of the body size keep the aimed point within half the body's
        // extent of its center.
        if (target.isStructure()) {

            // DEBUG
            if (target.isMissile()) {
                Tools.print("catch");
            }
            // END DEBUG
            float offsetFractionX = MathUtils.random(-0.5f, 0.5f);
            float offsetFractionY = MathUtils.random(-0.5f, 0.5f);
            Box2DUtils.getAndStoreBodySize(target.body, targetBodySize);
            rawOffsetX = targetBodySize.x * offsetFractionX;
            rawOffsetY = targetBodySize.y * offsetFractionY;
        }
        // The sound must be set up before it is started.
        AudioManager.setLaserSound(this); // sets up sound
        AudioManager.startLaserSound(this);
    }

    /**
     * For example, created at tick 100 with duration 30, this gives 5 at tick 125 and goes
     * negative afterwards.
     */
    private int getTimeRemaining() {
        return (int) (creationTick + duration - Main.tick);
    }

    /**
     * Counts frames, not ticks, since creation.
     */
    private int getFramesPassed() {
        return (int) (Main.frame - this.creationFrame);
    }

    /**
     * Repair and shield-booster beams count as repair lasers, and like ECM lasers they skip the
     * shield check in fire.
     */
    private void setLaserStats() {
        LaserData laserData = ModuleData.getLaserData(parent.moduleType);

        tractorForce = laserData.tractorForce * 100f;
        color = laserData.color;

        duration = laserData.duration;
        sprite = laserData.sprite;
        laserWidth = laserData.laserWidth;

        damagePerTick = laserData.damagePerTick;
        if (parent.moduleType == Module.ModuleType.REPAIR_BEAM 
                || parent.moduleType == Module.ModuleType.SHIELD_BOOSTER_BEAM) isRepairLaser = true;
        else isRepairLaser = false;
        if (parent.moduleType == Module.ModuleType.ECM_LASER) {
            isEcmLaser = true;
        }
        else isEcmLaser = false;

        if (light != null) {
            light.setColor(laserData.lightColor);
            Color c = light.getColor();
            c.a = 1;
            light.setColor(c);
            maxLightDist = 300f;
            // The light lasts six times the beam duration, for example 180 for a duration of 30.
            long lightDuration = duration * 6;
            light.start(lightDuration, maxLightDist);
        }

        // PUSH BEAM STUFF //
        if (Module.pushBeamTypes.contains(parent.moduleType)) {
            // Push beams replace the data value with their upgraded push force, also times 100.
            tractorForce = 100 * ModuleData.getPushLaserData(parent.moduleType)
                    .getUpgradedPushForce(Upgrades.getUpgradesByModule(parent));
        }
        // END PUSH BEAM STUFF //

        applyUpgrades();
    }


    /**
     * Must follow the base copy in setLaserStats; otherwise the base value would overwrite the
     * bonus.
     */
    private void applyUpgrades() {
        Upgrades.ModuleUpgrades mu = Upgrades.getUpgradesByModule(parent);
        damagePerTick += mu.getDamageBonus();
    }

    /**
     * Finishes when the target is missing or dead, the parent structure is dead, time has run out,
     * or the laser is already finished; finish ignores repeated calls.
     */
    public void update() {
        if (target == null || target.getHealth() <= 0 
                    || parent.parentStructure.getHealth() <= 0) {
            finish();
        } else if (getTimeRemaining() > 0 && !finished) {
            fire();
        } else {
            finish();
        }
    }

    /**
     * Reports the share of duration used to the module, for example 10 of 40 ticks gives 0.25, and
     * clears its firing state; the laser goes to the queue instead of being freed here.
     */
    public void finish() {
        if (finished) {
            return;
        }
        float portionDurationUsed = (Main.tick - creationTick) / (float) duration;
        if (parent != null) {
            parent.setDurationUsed(portionDurationUsed);
            parent.continuousFire = false;
            parent.targetEntity = null;
        }
        AudioManager.stopLaserSound(this);
        finished = true;
        laserReleaseQueue.add(this); // queue so that it can be removed and free()'ed elsewhere
        
        if (light != null) {
            light.expire();
        }
        // Later fire and finish calls then skip the light.
        light = null;
    }

    /**
     * Aims at the offset point, checks for an enemy shield there unless this is a repair or ECM
     * laser, and then either clips the beam to the shield or applies the push, boost, ECM or
     * damage effect to the target.
     */
    void fire() {
        // For example, a damagePerTick of 12 gives 2 per call.
        float damageThisFrame = damagePerTick / 6f;

        parent.storeProjectileLaunchPosition(start);

        float endX = target.bodyPos.x;
        float endY = target.bodyPos.y;

        // offset the place on the entity that the laser is hitting / sweeping,
        // unless this is a wide-beam laser
        if (sprite != Main.instance.art.wideBeam) {
            endX += rawOffsetX;
            endY += rawOffsetY;
        }

        Shield shield = null;
        if (!isRepairLaser && !isEcmLaser) {
            // Looks for a shield belonging to the target's faction that covers the aimed point.
            shield = Shield.getShieldProtectingPoint(endX, endY, target.factionID);
        }
        
        if (shield != null) {
            // do a ray cast to find laser endpoint on Shield
            contactedShield = null; // reset
            rayPoint.set(endX, endY);
            // Lets the callback compare shield factions against this laser's parent.
            rayLaser = this;
    
            // Casts toward the target's body center, not the offset point.
            Physics.world.rayCast(laserShieldRayCast, start, target.bodyPos);
            // fall back to the protecting shield if the ray cast found none
            Shield hitShield = contactedShield != null ? contactedShield : shield;
            // The endpoint becomes the shield contact, or stays at the aimed point if the cast hit
            // nothing.
            endX = rayPoint.x;
            endY = rayPoint.y;
            
            // add the damage to the shield
            hitShield.applyDamage(damageThisFrame, this.parent.factionID, Shield.ShieldDamageType.LASER);
    
        } else {
            float distanceToTarget = parent.distanceToTarget;
            // Pushing needs a positive force and a distance above 50.
            if (tractorForce > 0 && distanceToTarget > 50) {
                Vector2 force = Tools.obtainVector2FromPool();
                // Beyond 110 the magnitude is tractorForce; between 50 and 110 it is tractorForce
                // along the reversed normalized velocity, which stays zero for a stationary target
                // because nor leaves a zero vector unchanged. setAngle then replaces the direction
                // and keeps the length.
                if (distanceToTarget > 110) {
                    force.set(tractorForce, 0);
                } else {
                    force.set(target.body.getLinearVelocity()).nor().scl(-1)
                            .scl(tractorForce);
                }
                float angle = 0;
                // A tractor beam adds 180 degrees to pull toward the module, a repulsor uses the
                // angle to the target to push away, and any other push type throws.
                if (parent.moduleType == Module.ModuleType.TRACTOR_BEAM) {
                    angle = 180 + parent.angleToTarget;
                }
                else if (parent.moduleType == Module.ModuleType.REPULSOR_BEAM) {
                    angle = parent.angleToTarget;
                }
                else throw new GdxRuntimeException("unhandled push beam type");
                force.setAngle(angle);
                // true wakes the body so the force takes effect.
                target.body.applyForceToCenter(force, true);

                target.beingPushed = true;

                Tools.releaseVector2ToPool(force);
            }
            // Shield boosters add to the target's shields instead of damaging it.
            if (parent.moduleType == Module.ModuleType.SHIELD_BOOSTER_BEAM) {
                target.applyShieldBoost(damageThisFrame);
            }
            else if (parent.moduleType == Module.ModuleType.ECM_LASER) {
                if (target instanceof Missile) {
                    Missile m = (Missile) target;
                    // The amount is truncated to an int, so 1.8 gives 1 and anything below 1 gives
                    // 0.
                    boolean nowFriendly = m.applyECM(this.parent.factionID, (int) damageThisFrame);
                    if (nowFriendly) finish();
                } else {
                    finish(); // don't keep firing at non-missiles
                }
            }
            else {
                target.applyNormalDamage(damageThisFrame);
            }
        }
        // Set once all branches are done; the light follows the endpoint in view coordinates.
        end.set(endX, endY);
        if (light != null) {
            light.setPosition(endX * Physics.WORLD_TO_VIEW, endY * Physics.WORLD_TO_VIEW);
        }
    }

    /**
     * Called by the pool on free; initialize overwrites every other field on the next use.
     */
    @Override
    public void reset() {
        target = null;
        creationTick = 0;
        duration = 0;
        parent = null;
        finished = false;
    }

    /**
     * Drops all active lasers and the pool's free instances; the release queue is left as it is.
     */
    public static void removeAll() {
        lasers.clear();
        laserPool.clear();
    }

    /**
     * Reads parent, so parent must be set first.
     */
    public boolean isWideBeam() {
        return Module.pushBeamTypes.contains(this.parent.moduleType);
    }
}
