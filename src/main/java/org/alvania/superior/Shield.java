/*
 * Models a faction-owned circular shield around a structure, backed by a static Box2D circle body
 * whose fixture's user data points back to the shield. The constructor registers each shield in
 * the static `shields` list until `release()` removes it, and `init` must run before `update`,
 * `applyDamage` or `getPosition` because it builds the body and fills the charge. Each `update`
 * retries reactivation while knocked out, recharges at most once per game tick after a damage-free
 * delay, moves the body, and winds down `damageCounter` and `rotation`. `applyDamage` drains
 * charge, reduced for a matching anti-shield type, and knocks the shield out once charge reaches
 * zero. `getShieldProtectingPoint` searches the registry for the active shield covering a point.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Faction.ID;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.shield.ShieldData;

import static org.alvania.superior.modules.Module.antiShieldTypes;

public class Shield {
    public static final float antiShieldDamageRatio = 0.5f;
    /**
     * Subtracted on every update, so after a hit `damageCounter` falls from `maxDamageCounter` (1)
     * to 0 in 20 updates.
     */
    public static float damageCounterStep = 0.05f;
    public static float maxDamageCounter = 1f;
    /**
     * Compared with the parent's `ticksSinceLastDamage()`; `applyDamage` stamps that tick too, so
     * hits on the shield itself delay recharge.
     */
    private static final long shieldDamageTakenRechargeDelay = 50; // ticks after taking damage before
    // shield recharge begins
    public static Array<Shield> shields = new Array<Shield>();
    private static Color knockOutEffectColor = new Color(0, .5f, 1, 1);
    /**
     * Shared scratch vector reused by `isShieldObstructed` and `overlapsPoint` to avoid allocating
     * per call.
     */
    private static Vector2 diff = new Vector2();
    /**
     * Reused result buffer, cleared at the start of each `getShieldProtectingPoint` call.
     */
    private static Array<Shield> pointShields = new Array<Shield>();
    public boolean active;
    /**
     * Multiplier for damage whose type matches this anti-shield's module type; at 0.5 a 40-point
     * hit becomes 20.
     */
    public float antiShieldDamageReduceRatio;
    public float charge;
    /**
     * Tick of the last recharge, so repeated updates within one tick recharge only once.
     */
    private long lastRecharge;
    public float rotation;
    public Body shieldBody;
    /**
     * Reset to `maxDamageCounter` on every accepted hit.
     */
    public float damageCounter = 1;
    public boolean initialized = false;
    private ID factionID;
    /**
     * `maxCharge` caps recharge and boosts, while `baseMaxCharge` sets the 25% reactivation
     * threshold.
     */
    public float maxCharge, baseMaxCharge; // baseMaxCharge keeps the data's original value
    public float rechargePerTick;
    public Color color;
    public float size;
    public Structure parentStructure;
    public ModuleType moduleType;
    public boolean antiShield;

    /**
     * Copies the stats from `data` and flags anti-shield module types; no body exists until `init`
     * runs.
     */
    public Shield(ShieldData data, ID factionID, Structure parentStructure) {
        this.factionID = factionID;
        maxCharge = data.maxCharge;
        baseMaxCharge = data.maxCharge;
        rechargePerTick = data.rechargePerTick;
        color = data.color;
        size = data.size;
        this.parentStructure = parentStructure;
        moduleType = data.moduleType;
        if (moduleType.isType(antiShieldTypes)) {
            antiShield = true;
        } else {
            antiShield = false;
        }
        shields.add(this);
    }

    /**
     * `hashCode()` may be negative, so the result lies between -360 and 360; the first update
     * resets a negative value to 360.
     */
    private float getRandomRotation() {  // derives a starting rotation from the parent structure's hash code
        return parentStructure.hashCode() % 360f;
    }

    public void update(float x, float y) {
        if (active == false) {
            // see if enough charge to reactivate
            float reactivateCharge = baseMaxCharge * 0.25f;
            if (charge >= reactivateCharge) {
                reactivateFromKnockOut();
            }
        }
        // Runs even while inactive, so a knocked-out shield builds charge toward its reactivation
        // threshold.
        recharge();
        shieldBody.setTransform(x, y, 0f);
        damageCounter -= damageCounterStep;
        // Spins 0.5 degrees per update and wraps to 360 once it drops below zero.
        rotation -= 0.5f;
        if (rotation < 0) rotation = 360f;
    }

    public void init(Structure parentStructure) {
        this.parentStructure = parentStructure;
        // Replaces the size from the data: a 60x40 structure gives a radius of 60/2 + 20 = 50.
        size = Math.max(this.parentStructure.width, this.parentStructure.height) / 2f + 20f;
        rotation = getRandomRotation();
        shieldBody = createShieldBody(size);
        charge = maxCharge;
        initialized = true;
        reactivateFromKnockOut(); // activates unless unfriendly structures obstruct the shield
    }

    public Vector2 getPosition() {
        return shieldBody.getPosition();
    }

    /**
     * Inactive shields and same-faction sources are ignored and return false, leaving charge
     * untouched.
     */
    public boolean applyDamage(float damage, ID sourceFactionID, ShieldDamageType type) {
        // returns true if damage applied (is on opposing faction's team)
        if (active == false || sourceFactionID == this.factionID) return false;
        damage = handleAntiShields(damage, type);
        // Records the hit on the parent, which holds off `recharge()` for
        // `shieldDamageTakenRechargeDelay` ticks.
        parentStructure.setLastDamageTick(damage);
        charge -= damage;
        Main.setPauseState(false);
        damageCounter = maxDamageCounter;
        // Charge can go negative here; `recharge()` later snaps any negative charge straight up to
        // `rechargePerTick`.
        if (active && charge <= 0) {
            knockOut();
        }
        return true;
    }

    /**
     * Reduces damage only when the module type and the damage type pair up; a laser shield at
     * ratio 0.5 takes 30 of a 60 laser hit but all 60 of a cannon hit, and OTHER is never reduced.
     */
    private float handleAntiShields(float damage, ShieldDamageType type) {
        if (antiShield == false) return damage;
        float reduced = damage * antiShieldDamageReduceRatio;
        if (moduleType == ModuleType.LASER_SHIELD && type == ShieldDamageType.LASER) return reduced;
        if (moduleType == ModuleType.CANNON_SHIELD && type == ShieldDamageType.CANNON) return reduced;
        if (moduleType == ModuleType.MISSILE_SHIELD && type == ShieldDamageType.MISSILE) return reduced;
        return damage;
    }

    /**
     * Adds at most the missing charge and returns the amount actually added: with max 500 and
     * charge 450, a boost of 80 adds 50; a full or overfull shield returns 0.
     */
    public float applyBoost(float amount) {
        float missing = maxCharge - charge;
        if (missing <= 0) return 0f;
        amount = Math.min(amount, missing);
        charge += amount;
        return amount;
    }

    private void knockOut() {
        shieldBody.setActive(false);
        // Cleared before the parent is asked for an active shield, so the light appears only when
        // no shield on that structure remains up.
        active = false;
        Vector2 position = shieldBody.getPosition();
        if (parentStructure.getActiveShield() == null) { // don't knockout effect if another shield at same pos is active
            Lights.createExplosionLight(position.x, position.y, size * 2, knockOutEffectColor);
        }
    }

    public void activateBody() {
        shieldBody.setActive(true);
    }

    public void deactivateBody() {
        shieldBody.setActive(false);
    }

    /**
     * If an unfriendly structure sits inside the radius, the shield stays down and `update`
     * retries on each call.
     */
    private void reactivateFromKnockOut() {
        if (!isShieldObstructed()) {
            shieldBody.setActive(true);
            active = true;
        }
    }

    /**
     * Compares squared distances against size² to avoid a square root: with size 50, an enemy
     * offset by (30,30) gives 1800 < 2500 and blocks; an enemy exactly on the edge does not.
     */
    private boolean isShieldObstructed() {
        float innerRadiusSq = size * size;
        Array<Entity> entities = Entity.getUnfriendlyStructures(factionID);
        for (int i = 0; i < entities.size; i++) {
            Entity enemy = entities.get(i);
            diff.set(enemy.bodyPos).sub(getPosition());
            if (diff.len2() < innerRadiusSq) {
                return true;
            }
        }
        return false;
    }

    private void recharge() {
        // The tick check and the post-damage delay must both pass before any charge is added.
        if (lastRecharge < Main.tick && parentStructure.ticksSinceLastDamage() > shieldDamageTakenRechargeDelay) {
            lastRecharge = Main.tick;
            // Three cases: overcharge is clamped to max, negative charge jumps to one step's
            // worth, and otherwise charge grows by at most the gap to max (max 300, charge 295,
            // rate 10 adds 5).
            if (charge > maxCharge) {
                charge = maxCharge;
            } else if (charge < 0) {
                charge = rechargePerTick;
            } else {
                float recharge = Math.min(rechargePerTick, maxCharge - charge); // recharge up to max charge
                charge += recharge;
            }
        } else return;
    }

    private Body createShieldBody(float shieldRadius) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;

        CircleShape shape = new CircleShape();
        shape.setRadius(shieldRadius);

        Body b2body = Physics.world.createBody(def);
        b2body.createFixture(shape, 1f);
        Fixture fix = b2body.getFixtureList().first();
        // The fixture's user data lets contact handling map a fixture back to its shield.
        fix.setUserData(this);
        Physics.setShieldCollisionFilter(b2body, factionID);
        // Box2D copies the shape into the fixture, so the shape can be disposed once the fixture
        // exists.
        shape.dispose();
        return b2body;
    }

    /**
     * Leaves `shieldBody` null, so `update`, `getPosition` and damage handling must not be called
     * afterwards.
     */
    public void release() {
        Physics.releaseBody(shieldBody);
        shieldBody = null;
        shields.removeValue(this, true);
    }

    /**
     * Picks an anti-shield type among the active same-faction shields covering the point; if none
     * qualifies, it returns the first match in registry order.
     */
    public static Shield getShieldProtectingPoint(float x, float y, ID factionID) {  // can be null
        // inspect active shields belonging to faction
        pointShields.clear();
        for (Shield shield : shields) {
            if (shield.factionID == factionID) {
                if (shield.active && shield.overlapsPoint(x, y)) {
                    pointShields.add(shield);
                }
            }
        }
        if (pointShields.size == 0) return null;
        // if more than one, prefer military anti shields
        Shield firstMatch = pointShields.first();
        for (int i = 0; i < pointShields.size; i++) {
            Shield s = pointShields.get(i);
            if (s.moduleType.isType(antiShieldTypes)) {
                return s;
            }
        }
        return firstMatch;
    }

    /**
     * The boundary is inclusive, so a point exactly `size` away counts as covered.
     */
    public boolean overlapsPoint(float x, float y) {
        float sizeSq = size * size;
        diff.set(getPosition());
        diff.sub(x, y);
        return (diff.len2() <= sizeSq);
    }

    /**
     * Matched against module types in `handleAntiShields`; OTHER pairs with no anti-shield.
     */
    public enum ShieldDamageType {LASER, CANNON, MISSILE, OTHER}
}
