/*
 * Pooled projectile fired by cannon modules. The static initialize must run before createBullet,
 * because it builds the pool. createBullet copies CannonData stats for the parent's module type
 * and the spawn point, then the instance initialize registers the bullet, builds a gravity-free,
 * fixed-rotation body moving along the given angle, applies faction upgrades and derives the range
 * at which it dies. update runs the onFire action once, then every fifth frame kills slow or
 * out-of-range bullets. Contact sets health negative, and cannon shields absorb the hit; removal
 * and removeAll hand bullets back to the pool.
 */
package org.alvania.superior.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.Explosion;
import org.alvania.superior.Faction;
import org.alvania.superior.Lights;
import org.alvania.superior.Main;
import org.alvania.superior.Shield;
import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.entity.action.BulletActions;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.cannon.CannonData;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.PoolReporter;
import org.alvania.superior.utils.Tools;

public class Bullet extends Entity implements Pool.Poolable {
    /**
     * Starts from CannonData and grows by the upgrade range bonus in applyUpgrades.
     */
    public float maxRange;
    /**
     * Derived from maxRange only after upgrades, and compared squared in update.
     */
    private float dieAtRange;
    public float projectileSpeed;
    private Vector2 spawnPos; // used to kill bullets that are out of range
    private boolean didFire; // set after the firing actions run, on the first update
    private long frameOffset = IntervalManager.getNextOffset(); // used to prevent having all the bullets updating on the same frame, this allows us to spread the load between frames
    public BulletActions bulletActions;
    protected ModuleType moduleType;
    
    /**
     * Null until the static initialize runs; createBullet, processRemoval and removeAll all depend
     * on it.
     */
    private static BulletPool bulletPool;
    protected Bullet() {}
    public static void initialize() {
        bulletPool = new BulletPool();
        BulletActions.initialize();
    }

    private static Bullet createUninitializedBullet(Vector2 pos, Module parent) {
        Bullet bullet = bulletPool.obtain();
        // Pooled objects keep old values, so didFire is cleared here so that onFire runs again on
        // the first update.
        bullet.didFire = false;
        bullet.isExploder = true;
        bullet.moduleType = parent.moduleType;
        bullet.spawnPos = Tools.obtainVector2FromPool();
        bullet.spawnPos.set(pos);
        bullet.setBulletStats();
        // Starts with actions that do nothing; since bulletActions is public and onFire runs only
        // on the first update, it can be replaced before then.
        bullet.bulletActions = BulletActions.defaultDoNothingActions;

        // The bullet starts with the target the firing module currently holds.
        bullet.targetEntity = parent.targetEntity;

        return bullet;
    }

    public static Bullet createBullet(Vector2 pos, float rotation, Faction.ID id, Module parent) {
        Bullet bullet = createUninitializedBullet(pos, parent);
        bullet.initialize(rotation, id);
        return bullet;
    }

    private void setBulletStats() {
        CannonData data = ModuleData.getCannonData(moduleType);
        this.projectileSpeed = data.projectileSpeed;
        this.explosionType = data.explosionType;
        this.explosiveDamage = data.damage;
        
        this.explosionRange = data.explosionRange;
        this.explosionStrength = data.explosionStrength;
        
        this.maxRange = data.maxRange;
    }

    /**
     * Must follow createUninitializedBullet, because it uses moduleType and spawnPos set there.
     */
    public void initialize(float rotation, Faction.ID id) {
        this.destroyed = false;
        // Cleared before registerEntity, because a reused pooled object may still carry the flag
        // from its last use.
        hasBeenRegistered = false;
        this.sprite = Main.instance.art.getBulletSprite(moduleType);

        this.factionID = id;
        registerEntity(EntityType.BULLET);
        init(sprite.getWidth(), sprite.getHeight(), spawnPos, id);
        bodyPos.set(spawnPos);
        
        // Zero gravity and zero damping keep the bullet moving in a straight line at constant
        // velocity.
        body.setGravityScale(0);
        body.setLinearDamping(0f);
        body.setFixedRotation(true);
        
        this.maxHealth = 1;
        this.health = this.maxHealth;
        
        Vector2 dirVec = Tools.obtainVector2FromPool();
        dirVec.set(9999, 0);
        // libGDX Vector2.setAngle takes degrees, so rotation is in degrees.
        dirVec.setAngle(rotation);
        // Box2D's continuous collision stays off for these bodies.
        body.setBullet(false);
        body.setLinearVelocity(dirVec.scl(1000)); // bullets are instantly at max speed
        
        applyUpgrades();
        Tools.releaseVector2ToPool(dirVec);
        AudioManager.playGunFiring();
        
        // Example: maxRange 100 plus a range bonus of 20 gives 120, so the bullet dies at 150.
        this.dieAtRange = maxRange * 1.25f; // modified by upgrades so we have to wait until after upgrades are applied to set this value
    }

    private void applyUpgrades() {
        // Upgrades are looked up by module type and faction, so every bullet of that type and
        // faction gets the same bonuses.
        Upgrades.ModuleUpgrades up = Upgrades.getUpgradesByModuleType(moduleType, this.factionID);
        this.explosiveDamage += up.getDamageBonus();
        this.maxRange += up.getRangeBonus();
    }

    /**
     * Every cannon type listed gets a 2.0 cone; any other type reaches Tools.FatalError and
     * returns -1.
     */
    private float getBulletTypeConeOfFire() {
        switch (this.moduleType) {
            case FLAK_CANNON: // NOTE fall through
            case ULTRA_CANNON:
            case HEAVY_CANNON:
            case MEDIUM_CANNON:
            case LIGHT_CANNON:
                return 2.0f;
            default:
                Tools.FatalError("unhandled case");
                return -1f;
        }
    }

    /**
     * Casts every entity in bullets to Bullet, frees them all to the pool, which resets each one,
     * then empties the list.
     */
    public static void removeAll() {
        Array<Bullet> bulletInPool = new Array<Bullet>();
        for (Entity b : bullets) {
            bulletInPool.add((Bullet)b);
        }
        bulletPool.freeAll(bulletInPool);
        bullets.clear();
    }

    @Override
    public void onContact(Object contactedObject) {
        // Any contact re-enables the explosion and drops health below zero; a cannon shield then
        // takes the hit and cancels the explosion.
        isExploder = true;
        // Setting health to -1 puts it below zero, since maxHealth is 1.
        health = -1;
        handleAntiShields(contactedObject);
    }
    
    private void handleAntiShields(Object obj) {
        if (obj instanceof Shield) {
            Shield shield = (Shield)obj;
            // Only CANNON_SHIELD absorbs bullets; other shields leave the explosion enabled.
            if (shield.moduleType == ModuleType.CANNON_SHIELD) {
                isExploder = false; // no explosion for the bullet
                // Swapping in the do-nothing actions means destroy runs no onDestruction effect
                // for an absorbed bullet.
                bulletActions = BulletActions.defaultDoNothingActions;
                Lights.createExplosionLight(bodyPos.x, bodyPos.y, 0.5f, shield.color);
                shield.applyDamage(1, factionID, Shield.ShieldDamageType.CANNON);
            }
        }
    }

    @Override
    public void processRemoval() {
        bulletPool.free(this);
    }

    @Override
    public void reset() {
    }

    @Override
    public void applyExplosiveDamage(Explosion explosion, float damage, Entity entity) {
        // do nothing
    }

    @Override
    public void applyExplosivePush(Vector2 force, Vector2 blastCenter) {
        // do nothing, bullet doesn't move from an explosion
    }

    @Override
    public void update() {
        // onFire runs here rather than at creation, so it runs once, on the first update after
        // creation.
        if (!didFire) {
            bulletActions.onFire(this);
            didFire = true;
        }
        genericEntityUpdate();
        if ((Main.frame + frameOffset) % 5 == 0) { // only do this stuff every 5 frames
            float minSpeed = 5f;
            // A bullet slowed below 5 units of speed is killed.
            if (getSpeed() < minSpeed) {
                kill();
            }
            // Comparing squared distances avoids a square root: with dieAtRange 150, the bullet
            // dies once dst2 reaches 22500.
            if (bodyPos.dst2(spawnPos) >= dieAtRange*dieAtRange) { // die when you reach 1.25 times the max range of the bullet
                kill();
            }
        }
    }

    @Override
    public void destroy() {
        // When removedByGod is set, destruction actions are skipped and only the base destroy
        // runs.
        if (!removedByGod) {
            bulletActions.onDestruction(this);
        }
        super.destroy();
    }

    @Override
    public void resetSprite() {
        // The sprite is chosen again from the stored moduleType, with the same lookup used in
        // initialize.
        sprite = Main.instance.art.getBulletSprite(moduleType);
    }
    
    /**
     * Counts each new Bullet it constructs through its PoolReporter.
     */
    static class BulletPool extends Pool<Bullet> {
        private PoolReporter reporter = new PoolReporter(this, "Bullet");
        @Override
        protected Bullet newObject() {
            reporter.newObjectsCreated++;
            return new Bullet();
        }
    }

}
