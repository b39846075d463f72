/*
 * Pooled bomb entity dropped by a module. createBomb lazily builds the shared pool and scratch
 * vector, obtains a Bomb, sets its parent, position, faction and sprite, then registers it and
 * builds its body. It then sets facing from the parent sprite's flip, adds random spin, copies
 * BombData stats plus upgrade damage, and inherits the dropping structure's velocity under doubled
 * gravity. Contact or explosions lower health, explode also runs the shared missile actions, and
 * removal returns the bomb to the pool, whose free calls reset.
 */
package org.alvania.superior.entity;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.Explosion;
import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.entity.action.MissileActions;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.bomb.BombData;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.PoolReporter;

public class Bomb extends Entity implements Pool.Poolable {
    private static BombPool bombPool;
    /**
     * One scratch vector shared by all bombs in constrainSpeeds; it is created in createBomb, so
     * it exists before any bomb updates.
     */
    private static Vector2 speed;
    private MissileActions missileActions; // bombs reuse the missile actions
    public Module parent;
    /**
     * A per-object offset staggers the 10-frame check across bombs; it is kept when the object is
     * reused from the pool.
     */
    private int velocityFrameOffset = IntervalManager.getNextOffset();

    private Bomb() {}
    
    public static void createBomb(Module parent, Vector2 pos, Faction.ID id) {
        if (bombPool == null) {
            bombPool = new BombPool(); 
        }
        if (speed == null) {
            speed = new Vector2();
        }
        // The sprite has to be set before init, because init takes the sprite's width and height.
        Bomb bomb = bombPool.obtain();
        bomb.isExploder = true;
        bomb.parent = parent;
        bomb.bodyPos.set(pos);
        bomb.factionID = id;
        bomb.setSpriteByParentType(parent.moduleType);

        bomb.registerEntity(EntityType.BOMB);
        bomb.init(bomb.sprite.getWidth(), bomb.sprite.getHeight(), pos, id);

        // start facing forward, then check if flip flag is set
        bomb.setFacing(0);
        // A flipped parent sprite means the module faces the other way, so the bomb is turned 180
        // degrees.
        if (parent.sprite.isFlipX()) {
            bomb.setFacing(180.0f);
        }

        // A random spin between -1.5 and 1.5 keeps successive drops from falling identically.
        float spin = MathUtils.random(-1.5f, 1.5f); 
        bomb.body.setAngularVelocity(spin);
        // Needs parent already assigned, because the stats are looked up by parent.moduleType.
        bomb.setBombStats();

        // inherit the velocity of the dropping structure
        bomb.body.setLinearVelocity(bomb.parent.parentStructure.body.getLinearVelocity());
        bomb.body.setLinearDamping(0.03f);
        bomb.body.setGravityScale(2.0f);
    }

    private void setSpriteByParentType(ModuleType type) {
        switch (type) {
            case LIGHT_BOMB:
                sprite = Main.instance.art.lightBombSprite;
                break;
            case MEDIUM_BOMB:
                sprite = Main.instance.art.mediumBombSprite;
                break;
            case HEAVY_BOMB:
                sprite = Main.instance.art.heavyBombSprite;
                break;
            case CLUSTER_BOMB:
                sprite = Main.instance.art.clusterBombSprite;
                break;
            default:
                throw new GdxRuntimeException("unhandled bomb type");
        }
    }

    /**
     * Every tenth frame, a bomb whose squared speed exceeds 25 (speed above 5) keeps 92% of its
     * horizontal velocity; vertical speed is untouched. For example, velocity (6, 2) has len2 40,
     * so x becomes 5.52.
     */
    @Override
    void constrainSpeeds() {
        // every 10 frames, dampen horizontal velocity when moving fast
        if ((Main.frame + velocityFrameOffset) % 10 != 0) {
            return;
        }
        speed.set(body.getLinearVelocity());
        if (speed.len2() > 25) {
            body.setLinearVelocity(speed.x * 0.92f, speed.y);
        }
    }

    /**
     * Every stat comes from the BombData for the parent's module type, with health starting full.
     */
    private void setBombStats() {
        BombData bd = ModuleData.getBombData(parent.moduleType);
        this.missileActions = bd.missileActions;
        this.maxHealth = bd.maxHealth;
        this.health = this.maxHealth;
        this.explosionType = bd.explosionType;
        this.explosiveDamage = bd.damage;
        this.explosionRange = bd.explosionRange;
        this.explosionStrength = bd.explosionStrength;
        this.maxSpeed = bd.maxSpeed;

        applyUpgrades();
    }

    /**
     * Runs after setBombStats, which overwrites explosiveDamage; the bonus would be lost if the
     * order were reversed.
     */
    private void applyUpgrades() {
        Upgrades.ModuleUpgrades up = Upgrades.getUpgradesByModule(this.parent);
        this.explosiveDamage += up.getDamageBonus();
    }

    @Override
    public void processRemoval() {
        // Pool.free calls reset on a Poolable, so the bomb is cleared as it goes back.
        bombPool.free(this);
    }

    @Override
    public void reset() {
        // Clears the per-use flags and target; the other fields are overwritten by the next
        // createBomb.
        destroyed = false;
        body = null;
        this.unSetTarget();
        removedByGod = false;
    }

    @Override
    public void onContact(Object contactedObject) {
        // Forcing health to -1 puts it below zero whatever maxHealth is.
        this.health = -1;
    }

    @Override
    public void applyExplosiveDamage(Explosion explosion, float damage, Entity entity) {
        // The damage argument is ignored. With maxHealth 10, each explosion removes 2, so five
        // explosions bring it to 0.
        this.health -= this.maxHealth * 0.20f; // each explosion takes a fifth of max health
    }

    public void explode() {
        // The base explosion runs first; missileActions stays null when the BombData supplies
        // none.
        super.explode();
        if (missileActions != null) {
            missileActions.onExplode(this);
        }
    }

    @Override
    public void applyExplosivePush(Vector2 force, Vector2 blastCenter) {
        // bombs are not pushed by explosions
    }
    
    @Override
    public void update() {
        genericEntityUpdate();
    }

    @Override
    public void resetSprite() {
        // The sprite is chosen again from the parent's module type, with the same mapping used at
        // creation.
        setSpriteByParentType(this.parent.moduleType);
    }
    
    /**
     * Counts each new Bomb it constructs through its PoolReporter.
     */
    private static class BombPool extends Pool<Bomb> {
        PoolReporter reporter = new PoolReporter(this, "Bombs");
        @Override
        protected Bomb newObject() {
            reporter.newObjectsCreated++;
            return new Bomb();
        }
    }
}
