/*
 * A pooled, self-guided missile entity. createMissile takes an instance from MissilePool and
 * registers it. It builds the body from the sprite size and loads stats from the module's
 * MissileData, then adds upgrades and perks and launches the missile with its parent structure's
 * velocity. Each update runs periodic work staggered by a per-missile frame offset: target refresh
 * every 60 frames, steering AI every 10, facing correction every 6 while fuel lasts, and thrust
 * applied every frame while accelerating. Waypoint vectors are borrowed from the shared Vector2
 * pool and returned when removed or when the missile is freed. initialize must run before
 * createMissile, because the pool is only assigned there.
 */
package org.alvania.superior.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.Explosion;
import org.alvania.superior.Faction;
import org.alvania.superior.Lights;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.Shield;
import org.alvania.superior.Targeting;
import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.missile.MissileData;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

public class Missile extends Entity implements Pool.Poolable {
    /**
     * Set when a missile shield disarms this missile, so later contacts no longer detonate it;
     * createMissile clears it for each reuse.
     */
    private boolean counteredByAntiShield;
    public Module parent;
    private boolean accelerating = false;
    public float acceleration;
    /**
     * Assigned only for MULTI_MISSILE in resetSprite, as a random frame count from 120 to 150, and
     * handed to missileActions.afterFrame.
     */
    int spawnAfterFrame;
    /**
     * Seconds of thrust: consumeFuel subtracts elapsed frames divided by 60. At zero or below the
     * missile coasts and slowly loses health.
     */
    public float fuel;
    int framesAlive = 0;
    public boolean multiSpawner = false;
    public boolean spawnedMulti = false;
    /**
     * Each element is a pooled copy owned by this missile and released in clearWaypoints or
     * removeFirstWaypoint.
     */
    private Array<Vector2> waypoints = new Array<>();
    public boolean interceptor = false;
    /**
     * Degrees: seekWaypoint only turns on thrust when the absolute steering difference is below
     * this.
     */
    private float maxSteeringErrorForAcceleration = 30;
    public Color color;

    /**
     * Added to Main.frame before each modulo check, so missiles spread their periodic work over
     * different frames.
     */
    private long frameOffsetThree = IntervalManager.getNextOffset();
    Vector2 chasePoint = new Vector2();
    private Vector2 steeringCorrection = new Vector2();
    public Vector2 steeringCorrectionPoint = new Vector2();
    Vector2 targetBodySize = new Vector2();
    public MissileActions missileActions;
    private Vector2 accel = new Vector2();

    /**
     * ECM damage a missile can absorb before applyECM flips its faction; ecmHealth is refilled to
     * this value afterwards.
     */
    public static final int maxEcmHealth = 200;
    public int ecmHealth;
    /**
     * Percent chance, checked against a 1 to 100 roll, that the enemy electronicWarfare perk makes
     * a new missile a non-exploder.
     */
    public static final int disableChance = 25;
    public static int fuelBonusPerLevel = 2;

    private static MissilePool missilePool;
    /**
     * createMissile uses missilePool, which is only assigned here, so this must be called first.
     */
    public static void initialize() {
        missilePool = new MissilePool();
        launchVelocity = new Vector2();
        spritePosTempStorage = new Vector2();
    }

    private static float offsetRange = 50;

    /**
     * Shared scratch vectors overwritten by every createMissile call; they must not be held onto.
     */
    private static Vector2 spritePosTempStorage = new Vector2();
    private static Vector2 launchVelocity = new Vector2();

    /**
     * Order matters here. parent must be set before resetSprite, which switches on its module
     * type. resetSprite runs before init, which reads the sprite size. setMissileStats runs after
     * init because it reads the body mass. applyPerks comes last so the turn-speed bonus scales
     * the already upgraded rotation.
     */
    public static Missile createMissile(Module parent, Vector2 spawnPos, Faction.ID factionID, float rotation) {
        Missile m = missilePool.obtain();
        // Clears force left over from the previous pooled life so applyAccelForce pushes nothing
        // until accelerate sets a new vector.
        m.accel.set(Vector2.Zero);
        m.ecmHealth = maxEcmHealth;
        m.destroyed = false;
        float offsetAmount = offsetRange;
        m.isExploder = true;
        m.parent = parent;
        m.bodyPos.set(spawnPos);
        m.factionID = factionID;

        m.resetSprite();
        m.registerEntity(Entity.EntityType.MISSILE);
        m.init(m.sprite.getWidth(), m.sprite.getHeight(), spawnPos, factionID);

        Tools.toView(m.body.getPosition(), spritePosTempStorage);
        m.sprite.setPosition(spritePosTempStorage.x, spritePosTempStorage.y);
        m.setMissileStats();
        m.setFacing(rotation);
        // add mutates launchVelocity in place, so it is reset to (0, 10) each time; otherwise
        // parent velocities would pile up across launches.
        launchVelocity.set(0, 10);
        AudioManager.playMissileLaunch();
        m.body.setLinearVelocity(launchVelocity.add(parent.parentStructure.body.getLinearVelocity()));
        m.body.setLinearDamping(0.65f);
        m.body.setAngularDamping(2f);
        if (parent.parentStructure.targetEntity != null) {
            m.setTarget(parent.parentStructure.targetEntity);
        }
        // Starts fuel accounting now, so the first consumeFuel does not count the frames since
        // this instance's earlier life.
        m.lastConsumeFuelFrame = Main.frame;
        m.applyPerks(factionID);
        m.counteredByAntiShield = false;
        return m;
    }

    /**
     * The same random variance, between 0.85 and 1, scales both thrust and top speed. Example:
     * speed 10, mass 2, variance 0.9 gives acceleration 18 and maxSpeed 9.
     */
    private void setMissileStats() {
        MissileData data = ModuleData.getMissileData(parent.moduleType);
        this.missileActions = data.missileActions;
        this.color = data.color;
        this.maxHealth = data.armor; // armor
        this.health = this.maxHealth;
        this.explosionType = data.explosionType;
        this.explosionRange = data.explosionRange;
        this.explosiveDamage = data.damage;
        this.explosionStrength = data.explosionStrength;
        float speedVariance = MathUtils.random(.850f, 1f);
        this.acceleration = data.speed * body.getMass() * speedVariance;
        this.fuel = data.fuel;
        this.rotation = data.rotate;
        this.maxSpeed = data.speed * speedVariance;
        this.interceptor = data.interceptor;
        this.applyUpgrades();
    }

    /**
     * The speed bonus is multiplied by mass for thrust but added unscaled to rotation and
     * maxSpeed. Example: base fuel 5 with RANGE level 3 gives 5 + 3 * 2 = 11. originalMaxSpeed is
     * captured after the bonus so update can restore it.
     */
    private void applyUpgrades() {
        Upgrades.ModuleUpgrades upgrades = Upgrades.getUpgradesByModule(parent);
        explosiveDamage += upgrades.getDamageBonus();
        fuel += upgrades.levels.get(Upgrades.UpgradeType.RANGE) * fuelBonusPerLevel;
        float speedBonus = upgrades.getSpeedBonus();
        acceleration += body.getMass() * speedBonus;
        rotation += speedBonus;
        maxSpeed += speedBonus;
        originalMaxSpeed = this.maxSpeed;
        maxHealth += upgrades.getArmorBonus();
        health = maxHealth;
    }

    /**
     * Overrides stats after creation; multiSpawner set here is what applyExplosiveDamage checks to
     * spare sibling missiles.
     */
    public void applyMultiMissileSpawnerStats() {
        this.sprite = Main.instance.art.multiMissileSpawner;
        this.maxHealth = 400;
        this.health = this.maxHealth;
        this.explosionType = Explosion.ExplosionType.BULLET;
        this.explosionRange = 1f;
        this.multiSpawner = true;
    }

    public boolean isInterceptor() { return interceptor; }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void update() {
        // Incremented first, so afterFrame sees 1 on the missile's first update.
        framesAlive++;
        if (missileActions != null) {
            missileActions.afterFrame(this, framesAlive, spawnAfterFrame);
        }
        genericEntityUpdate();
        if ((Main.frame + frameOffsetThree) % 60 == 0) {
            updateTarget();
        }
        // accelerating is cleared before runAI, and seekWaypoint sets it again only when roughly
        // on course, so thrust stops within 10 frames of going off course.
        if ((Main.frame + frameOffsetThree) % 10 == 0) {
            accelerating = false;
            runAI();
        }
        if (fuel > 0) {
            if ((Main.frame + frameOffsetThree) % 6 == 0) {
                steerToDesiredFacing();
            }
        } else {
            // A 50% chance per frame of losing 1% of maxHealth averages 0.5% a frame, so a
            // full-health coasting missile lasts about 200 frames.
            if (MathUtils.randomBoolean()) {
                setHealth(getHealth() - (maxHealth * 0.01f));
            }
            body.setLinearDamping(0f);
            accelerating = false;
        }
        // Example: explosionRange 100 detonates within 50 units. The positive check rules out a
        // distance of zero, as when there is no target.
        float explosionTriggerDistance = explosionRange * 0.5f;
        if (distanceToTarget < explosionTriggerDistance && distanceToTarget > 0) {
            // can only trigger on a valid target
            health = -1;
        }
        // The thrust vector is recomputed (and fuel charged) only every 10 frames, but the stored
        // force is applied every frame while accelerating.
        if (accelerating) {
            if ((Main.frame + frameOffsetThree) % 10 == 0) {
                accelerate();
            }
            applyAccelForce();
            body.setLinearDamping(0.65f);
        } else {
            body.setLinearDamping(0f);
        }
        if (targetEntity == null) {
            maxSpeed = 1000; // move quickly if no target
        } else {
            maxSpeed = originalMaxSpeed;
        }
    }

    /**
     * Copies the target position into chasePoint; calcVelocityCorrectionSteerpoint recognises
     * chasing by comparing against this vector.
     */
    public void chase() {
        if (targetEntity == null) {
            return;
        }
        chasePoint.set(targetEntity.bodyPos);
    }

    /**
     * Releases each vector back to the pool before clearing, so no reference to them may be kept.
     */
    public void clearWaypoints() {
        for (int i = 0; i < waypoints.size; i++) {
            Tools.releaseVector2ToPool(waypoints.get(i));
        }
        waypoints.clear();
    }

    /**
     * Stores a pooled copy, so the caller can keep changing wp freely.
     */
    public void addWaypoint(Vector2 wp) {
        Vector2 v = Tools.obtainVector2FromPool();
        v.set(wp);
        waypoints.add(v);
    }

    /**
     * Returns the live list; elements removed from it directly are not released to the pool.
     */
    public Array<Vector2> getWaypoints() {
        return waypoints;
    }

    /**
     * The first waypoint is current; null when the list is empty.
     */
    public Vector2 getCurrentWaypoint() {
        if (waypoints.size < 1) {
            return null;
        } else {
            return waypoints.get(0);
        }
    }

    /**
     * Waypoints take priority: chaseTarget returns at once while any remain.
     */
    private void runAI() {
        processWaypoints();
        if (targetEntity != null) {
            chaseTarget();
        }
    }

    /**
     * Example: rotation 20 with a 15% turn-speed increase becomes 20 + 3 = 23.
     */
    private void applyPerks(Faction.ID missileFactionID) {
        Faction.ID enemyFaction = Faction.getOpposingFaction(missileFactionID);
        PerkManager enemyPerks = PerkManager.getPerkManager(enemyFaction);
        if (enemyPerks.electronicWarfare.isEnabled()) {
            int roll = MathUtils.random(1, 100);
            if (roll <= disableChance) {
                isExploder = false;
            }
        }
        PerkManager perkManager = PerkManager.getPerkManager(factionID);
        if (perkManager.missileTurnSpeed.isEnabled()) {
            int extraSpeedPercentage = PerkManager.missileTurnSpeedPercentIncrease;
            float origSpeed = this.rotation;
            float change = origSpeed * extraSpeedPercentage / 100f;
            this.rotation += change;
        }
    }

    /**
     * Removed from the type list while still under the old faction, then added to the new
     * faction's list after the flip; reversing this would leave it in the wrong list.
     */
    private void switchFaction() {
        targetEntity = null; // clear target to force acquisition of a new target in the correct list
        removeFromTypeList(this);
        // change collision configuration to match new faction
        this.factionID = Faction.getOpposingFaction(this.factionID);
        Physics.setCollisionFilter(this, factionID);
        addToTypeList(this);
    }

    private void chaseTarget() {
        if (waypoints.size > 0) {
            return;
        }
        chasePoint.set(targetEntity.bodyPos);
        seekWaypoint(chasePoint);
    }

    public Vector2 getChasePoint() {
        return chasePoint;
    }

    /**
     * With no target and none available, fuel is set to -1 so the missile coasts and decays. A
     * destroyed or now-friendly target is dropped, and a new one is picked on the next 60-frame
     * check.
     */
    void updateTarget() {
        if (targetEntity == null) {
            Entity newTarget = getNewTarget();
            if (newTarget == null) {
                fuel = -1; // no targets available, self-destruct
            } else {
                setTarget(newTarget);
            }
            chase();
        } else if (targetEntity.destroyed) {
            unSetTarget();
        } else if (targetEntity.factionID == this.factionID) {
            unSetTarget();
        }
    }

    /**
     * Compared in absolute value against maxSteeringErrorForAcceleration in seekWaypoint.
     */
    float getSteeringDifference() {
        return Tools.constrainAngle180(getForwardFacing() - desiredFacing);
    }

    /**
     * The removed vector goes back to the pool, so any outside reference to it becomes invalid.
     */
    private void removeFirstWaypoint() {
        Vector2 wp = waypoints.removeIndex(0);
        Tools.releaseVector2ToPool(wp);
    }

    // steers toward the target point, corrected for velocity, and accelerates when roughly on course
    void seekWaypoint(Vector2 target) {
        // if close enough, go to the next waypoint
        float dist2 = target.dst2(bodyPos);
        // Squared distances avoid a square root; 80 * 80 means within 80 units.
        if (dist2 < 80 * 80) {
            // Identity check: only vectors from the waypoint list match, never chasePoint, so
            // reaching the chase point removes nothing.
            if (waypoints.contains(target, true)) {
                removeFirstWaypoint();
                target = getCurrentWaypoint();
                if (target == null) {
                    return;
                }
            } else {
                // must be chasing
                if (target.equals(chasePoint)) {
                }
            }
        }
        calcVelocityCorrectionSteerpoint(target, dist2);
        steeringCorrectionPoint.set(target).add(steeringCorrection); // kept for rendering the debug line
        float minAltitude = 50.720f;
        // Low-altitude correction only applies while the steer point is at least 150 units away.
        if (bodyPos.dst2(steeringCorrectionPoint) >= 150 * 150) {
            // when both missile and steer point are too low, steer upward
            boolean missileTooLow = bodyPos.y < minAltitude;
            boolean adjustedTargetTooLow = steeringCorrectionPoint.y < minAltitude;
            // Adds straight up to the unit direction. Example: heading (1, 0) becomes (1, 1), so
            // the missile steers 45 degrees upward while keeping its course.
            if (missileTooLow && adjustedTargetTooLow) {
                Vector2 correction = Tools.obtainVector2FromPool();
                correction.set(steeringCorrectionPoint).sub(bodyPos).nor();
                correction.add(0, 1);
                steeringCorrectionPoint.set(bodyPos).add(correction);
                Tools.releaseVector2ToPool(correction);
            }
        }
        setDesiredFacing(Tools.getAngleFromAtoB(bodyPos, steeringCorrectionPoint));
        if (Math.abs(getSteeringDifference()) < maxSteeringErrorForAcceleration) {
            accelerating = true;
        }
    }

    /**
     * Only when chasing is the offset built: target minus position, plus target velocity beyond 30
     * units, minus own velocity when farther than half its speed. Example: missile at origin,
     * target at (100, 0) moving (0, 5), own velocity (10, 0) gives offset (90, 5) and a steer
     * point at (190, 5).
     */
    private void calcVelocityCorrectionSteerpoint(Vector2 target, float dist2) {
        if (target == null) {
            return;
        }
        // Vector2.equals compares values, so a waypoint lying exactly on chasePoint is treated as
        // chasing too.
        if (chasePoint.equals(target)) {
            tmpVec.set(target);
            tmpVec.sub(bodyPos);
            Vector2 velocity = body.getLinearVelocity();
            float velLen = velocity.len();
            if (dist2 > 30 * 30) {
                Vector2 targetLV = targetEntity.body.getLinearVelocity();
                tmpVec.add(targetLV);
            }
            if (dist2 > ((velLen / 2f) * (velLen / 2f))) {
                tmpVec.sub(velocity);
            }
            steeringCorrection.set(tmpVec);
        } else {
            steeringCorrection.setZero();
        }
    }

    /**
     * Static scratch shared by all missiles; its value is only meaningful within one
     * calcVelocityCorrectionSteerpoint call.
     */
    private static Vector2 tmpVec = new Vector2();

    void processWaypoints() {
        Vector2 curWp = getCurrentWaypoint();
        if (curWp == null) {
            return;
        }
        seekWaypoint(curWp);
    }

    @Override
    public void setTarget(Entity targetEntity) {
        super.setTarget(targetEntity);
    }

    /**
     * Returns -1 as a sentinel when there is no waypoint.
     */
    public float getDistanceToCurrentWaypoint() {
        Vector2 curTarget = getCurrentWaypoint();
        if (curTarget != null) {
            return curTarget.dst(bodyPos);
        } else {
            return -1f;
        }
    }

    /**
     * Builds a force of magnitude acceleration along the forward facing; applyAccelForce applies
     * it every frame.
     */
    public void accelerate() {
        if (fuel <= 0) {
            accelerating = false;
            return;
        }
        consumeFuel();
        accel.set(acceleration,0);
        accel.setAngle(getForwardFacing());
    }

    private void applyAccelForce() {
        body.applyForceToCenter(accel, true);
    }

    private long lastConsumeFuelFrame;
    /**
     * Charges all frames since the last call, thrusting or not. Example: calls 10 frames apart
     * remove 10 / 60 ≈ 0.167 fuel each.
     */
    private void consumeFuel() {
        if (Main.frame > lastConsumeFuelFrame) {
            long framesConsumed = Main.frame - lastConsumeFuelFrame;
            float secondsConsumed = (float) framesConsumed / 60f;
            fuel -= secondsConsumed;
        }
        lastConsumeFuelFrame = Main.frame;
    }

    public boolean isAccelerating() {
        return accelerating;
    }

    /**
     * Torque scales with mass, so turn rate depends on rotation rather than body size; positive
     * torque turns counterclockwise in Box2D.
     */
    public void rotateLeft() {
        body.applyTorque(rotation * mass, true);
    }

    public void rotateRight() {
        body.applyTorque(-1f * rotation * mass, true);
    }

    /**
     * rootX and rootY are offsets from the sprite's corner; the point is rotated about the body
     * centre by the body angle using the standard 2D rotation, giving view coordinates.
     */
    public void getBodyAlignedPoint(float rootX, float rootY, Vector2 point) {
        // body position in view coordinates
        float xr = Tools.toView(bodyPos.x);
        float yr = Tools.toView(bodyPos.y);
        // the point in view coordinates
        float xg = sprite.getX() + rootX;
        float yg = sprite.getY() + rootY;
        // rotate the point around the body position by the body angle
        float angle = body.getAngle();
        float xb = (float) ((xg - xr) * Math.cos(angle) - (yg - yr) * Math.sin(angle)) + xr;
        float yb = (float) ((xg - xr) * Math.sin(angle) + (yg - yr) * Math.cos(angle)) + yr;
        point.set(xb, yb);
    }

    @Override
    public void setFacing(float angle) {
        // Box2D takes angles in radians. As in Entity, a forward facing of 0 is a body angle of -90.
        this.body.setTransform(this.body.getPosition(), (float) Math.toRadians(angle - 90));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public float getHealth() {
        return health;
    }

    @Override
    public void setHealth(float health) {
        this.health = health;
    }

    @Override
    public Fixture getFixture() {
        return fixture;
    }

    public Body getBody() {
        return body;
    }

    /**
     * newObject runs only when the pool has no free instance; the reporter counts those
     * allocations.
     */
    public static class MissilePool extends Pool<Missile> {

        PoolReporter reporter = new PoolReporter(this, "MissilePool");
        @Override
        protected Missile newObject() {
            reporter.newObjectsCreated++;
            return new Missile();
        }
    }

    @Override
    public void processRemoval() {
        missilePool.free(this);
    }

    public Entity getTargetEntity() {
        return targetEntity;
    }

    /**
     * Picking randomly among up to 5 nearest structures spreads missiles over several targets.
     */
    private Entity getNewTarget() {
        Array<Entity> targets = Targeting.getUnfriendlyStructures(this.factionID);
        Array<Entity> nearest = Targeting.getNearestEntitiesFromList(
                targets, 5, bodyPos.x, bodyPos.y);
        if (nearest.size == 0) {
            return null;
        }
        return nearest.random();
    }

    @Override
    public void applyExplosiveDamage(Explosion e, float damage, Entity origin) {
        // missiles from multi-missile launchers are immune to explosions of friendly multi-missile spawners
        boolean spawnedFromFriendMissileSpawner = origin instanceof Missile
                && ((Missile) origin).multiSpawner
                && origin.factionID == this.factionID;
        boolean myParentIsSpawner = this.parent.moduleType == Module.ModuleType.MULTI_MISSILE;
        if (myParentIsSpawner && spawnedFromFriendMissileSpawner) {
            return;
        }
        float dmgPercent;
        if (this.parent.moduleType == Module.ModuleType.ARMOR_MISSILE) {
            dmgPercent = 0.1f; // 10% for armor warhead
        } else {
            dmgPercent = 0.26f; // explosive missiles take much more damage.
        }
        if (PerkManager.getPerkManager(factionID).explosionRadius.isEnabled()) {
            float percentChange = 0.45f; // less explosion effect
            dmgPercent *= percentChange;
        }

        float adjustedDamage = maxHealth * dmgPercent;
        if (e.explosionType == Explosion.ExplosionType.FLAK_BULLET) {
            adjustedDamage *= 0.25f; // flak bullets do less damage to missiles
        }

        health -= adjustedDamage;
    }

    @Override
    public void applyExplosivePush(Vector2 direction, Vector2 explodePos) {
    }

    @Override
    public void onContact(Object otherBodyUserData) {
        handleAntiShields(otherBodyUserData);
        if (counteredByAntiShield) {
            return;
        }
        if (fuel > 0) {
            this.health = -1;
        }
    }

    /**
     * Disarming leaves a tiny bullet-type blast, clears missileActions so onExplode does nothing,
     * and drops fuel to zero so the missile coasts and decays.
     */
    private void handleAntiShields(Object o) {
        if (fuel <= 0) {
            return;
        }
        if (o instanceof Shield) {
            Shield s = (Shield) o;
            if (s.moduleType == Module.ModuleType.MISSILE_SHIELD) {
                this.explosionType = Explosion.ExplosionType.BULLET;
                this.explosiveDamage = 1f;
                this.explosionRange = 1f;
                missileActions = null;
                counteredByAntiShield = true;
                fuel = 0f;
                body.setLinearDamping(0f);

                // give feedback to the player
                Lights.createExplosionLight(this.bodyPos.x, this.bodyPos.y, 0.5f, s.color);
                s.applyDamage(1f, this.factionID, Shield.ShieldDamageType.MISSILE);
            }
        }
    }

    @Override
    public void explode() {
        super.explode();
        if (missileActions != null) {
            missileActions.onExplode(this);
        }
    }

    @Override
    public void reset() {
        clearWaypoints();
        accelerating = false;
        parent = null;
        missileActions = null;
        framesAlive = 0;
        multiSpawner = false;
        spawnedMulti = false;
        interceptor = false;
    }

    /**
     * Returns true for a friendly caller or when the faction flips, false while still resisting.
     * Each enemy call slows the missile by 2%. Example: dmg 50 needs four calls to drain 200.
     */
    public boolean applyECM(Faction.ID factionID, int dmg) {
        if (factionID == this.factionID) {
            return true;
        } else {
            this.body.setLinearVelocity(this.body.getLinearVelocity().scl(0.98f));
            ecmHealth -= dmg;
            if (ecmHealth <= 0) {
                this.switchFaction();
                ecmHealth = maxEcmHealth;
                Lights.createExplosionLight(bodyPos.x, bodyPos.y, 25, ecmSwitchColor);
                return true;
            }
        }
        return false;
    }

    private static Color ecmSwitchColor = new Color(1,1,1,0.6f);

    @Override
    public void resetSprite() {
        switch (parent.moduleType) {
            case MULTI_MISSILE:
                this.sprite = Main.instance.art.multiMissile;
                spawnAfterFrame = MathUtils.random(120,150);
                break;
            case LIGHT_MISSILE:
                this.sprite = Main.instance.art.lightMissile;
                break;
            case MEDIUM_MISSILE:
                this.sprite = Main.instance.art.mediumMissile;
                break;
            case HEAVY_MISSILE:
                this.sprite = Main.instance.art.heavyMissile;
                break;
            case FLAK_MISSILE:
                this.sprite = Main.instance.art.flakMissile;
                break;
            case ARMOR_MISSILE:
                this.sprite = Main.instance.art.armorMissile;
                break;
            default:
                throw new GdxRuntimeException("unhandled type");
        }
    }

    /**
     * Returns the opposing faction's missile list; any other faction ID throws.
     */
    public static Array<Entity> getUnfriendlyMissiles(Faction.ID factionID) {
        switch (factionID) {
            case PLAYER:
                return enemyMissiles;
            case ENEMY:
                return playerMissiles;
            default:
                throw new GdxRuntimeException("unhandled");
        }

    }
}
