/*
 * Gives every game object a Box2D body, health, targeting and guarding state, and membership in
 * static lists that are grouped by faction and by kind. The lists are created by initialize().
 * registerEntity adds an entity to them and deregisterEntity takes it out. Death is deferred:
 * checkForDestruction puts an entity whose health is zero or below on destroyQueue. cleanUp later
 * drains that queue through destroy, which releases the body, removes the entity from the lists
 * and hands off to the subclass's processRemoval. genericEntityUpdate is the shared per-frame
 * step; it refreshes bodyPos, which setFacing and explode both read.
 */
package org.alvania.superior.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;

import org.alvania.superior.Explosion;
import org.alvania.superior.Faction;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.Shield;
import org.alvania.superior.Targeting;
import org.alvania.superior.data.GameData;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.Tools;

/**
 * Abstract base for structures, missiles, bullets and bombs; subclasses supply update, collision
 * handling, sprite reset and their own removal step.
 */
public abstract class Entity {

	
	// all entities
	public static Array<Entity> entities;
	/**
	 * Faction subsets of entities, filled and emptied only by registerEntity and deregisterEntity.
	 */
	public static Array<Entity> playerEntities;
	public static Array<Entity> enemyEntities;

	// all missiles
	public static Array<Entity> missiles;
	public static Array<Entity> playerMissiles;
	public static Array<Entity> enemyMissiles;
	
	// all bombs
	public static Array<Entity> bombs;
	public static Array<Entity> playerBombs;
	public static Array<Entity> enemyBombs;
	
	// all structures
	public static Array<Entity> structures;
	public static Array<Entity> playerStructures;
	public static Array<Entity> enemyStructures;
	
	// all bullets
	public static Array<Entity> bullets;
	public static Array<Entity> playerBullets;
	public static Array<Entity> enemyBullets;
	
	// all ground units (structures flagged as ground units)
	public static Array<Entity> groundUnits;
	public static Array<Entity> playerGroundUnits;
	public static Array<Entity> enemyGroundUnits;
	
	/**
	 * Entities waiting for cleanUp; checkForDestruction adds each entity at most once.
	 */
	public static Array<Entity> destroyQueue;

	public enum EntityType {
		STRUCTURE, 
		MISSILE, 
		BULLET,
		BOMB,
	}


	public EntityType entityType;
	public long entityID = -1; // -1 until the entity has been registered
	public String name = "UNNAMED ENTITY";
	public Faction.ID factionID;
	public Sprite sprite;
	/**
	 * setHealth caps health at maxHealth but never floors it, so health can go negative.
	 */
	public float health = 1f;
	public float maxHealth = 1f;
	// the distance from your position to your last target position at the last targeting update
	public float distanceToTarget;
	public Entity targetEntity;
	public long targetSetTime; // frame time when target was set
	public boolean targetSetByPlayer = false;
	public Entity guardedEntity;
	public boolean guardedSetByPlayer = false;
	public Vector2 spriteOffset; // used for adjusting sprite position
	/**
	 * Pooled vector that destroy hands back to the pool and then sets to null.
	 */
	public Vector2 spriteOrigin = Tools.obtainVector2FromPool(); 
	public float explosionRange;
	public float explosionStrength;
	public float explosiveDamage;
	public Explosion.ExplosionType explosionType;
	public boolean destroyed = false;
	public boolean removedByGod = false; // no onDeath consequences
	/**
	 * Shared by every entity; each call to init overwrites it with 10.
	 */
	public static float maxAngularSpeed = 3f;
	public float maxSpeed = 1000f;
	public float originalMaxSpeed;
	/**
	 * Forward facing is the body angle in degrees plus 90, so a body angle of 0 faces 90.
	 */
	public float desiredFacing = -90f; // in forward degrees 
	/**
	 * steerToDesiredFacing clamps each turn to plus or minus this value.
	 */
	public float rotation; // max degrees of rotation per steering step
	public float mass;
	/**
	 * Refreshed from the body in genericEntityUpdate; destroy hands it back to the pool only for
	 * entities that are not Poolable.
	 */
	public Vector2 bodyPos = Tools.obtainVector2FromPool(); // for efficiency, put it in here since we need it frequently
	public Body body;
	public Fixture fixture;
	public PolygonShape shape;
	/**
	 * init sets this to half the box diagonal.
	 */
	public float bodyRadius; // helpful if shape is irregular so we have some bounds info for radius damage
	
	public boolean isExploder = false;
	
	// offset for the distance-to-target update interval
	private long distOffset = IntervalManager.getNextOffset();
	
	public boolean hasBeenRegistered = false;
	
	public boolean beingPushed = false;
	
	public long waypointSetTime;
	
	/**
	 * IDs begin at this field's default of 0 and rise by one with each registration.
	 */
	public static long nextFreeID;
	
	/**
	 * Replaces every list with an empty one and drops anything registered before, Mine lists
	 * included; it must run before any entity is registered or queued.
	 */
	public static void initialize() {
        // all entities
        entities = new Array<Entity>();
        playerEntities = new Array<Entity>();
        enemyEntities = new Array<Entity>();
        // missiles
        missiles = new Array<Entity>();
        playerMissiles = new Array<Entity>();
        enemyMissiles = new Array<Entity>();
        // bombs
        bombs = new Array<Entity>();
        playerBombs = new Array<Entity>();
        enemyBombs = new Array<Entity>();
        // structures
        structures = new Array<Entity>();
        playerStructures = new Array<Entity>();
        enemyStructures = new Array<Entity>();
        // bullets
        bullets = new Array<Entity>();
        playerBullets = new Array<Entity>();
        enemyBullets = new Array<Entity>();
        // ground units
        groundUnits = new Array<Entity>();
        playerGroundUnits = new Array<Entity>();
        enemyGroundUnits = new Array<Entity>();
        
        destroyQueue = new Array<Entity>();
        
        Mine.mines = new Array<Mine>();
        Mine.playerMines = new Array<Mine>();
        Mine.enemyMines = new Array<Mine>();
	}
	
	public Faction.ID getFactionID() {
		return factionID;
	}
	
	public void setFactionID(Faction.ID factionID) {
		this.factionID = factionID;
	}
	
	/**
	 * Returns the current value and then advances the counter.
	 */
	public static long getNewEntityID() {
		long id = nextFreeID;
		nextFreeID++;
		return id;
	}
	
	public abstract void processRemoval();
	
	public abstract void update();
	
	public abstract void onContact(Object other);
	
    /**
     * Builds a box body whose width and height are given in view units and converted with
     * Tools.toWorld. The shape, fixture def and body def are shared objects in Physics and are
     * changed in place. entityType must already be set because the name is built from it; if the
     * entity is not yet registered, the name ends in -1.
     */
    public void init(float width, float height, Vector2 position,
    	Faction.ID factionID) {
    	removedByGod = false;
    	distanceToTarget = 0;
    	this.factionID = factionID;
    	float w = Tools.toWorld(width);
    	float h = Tools.toWorld(height);
    	shape = Physics.basePolygonShape;
    	shape.setAsBox(w / 2, h / 2);
    	// Half the diagonal; a 3 by 4 world box gives sqrt(25)/2 = 2.5.
    	bodyRadius = (float) Math.sqrt(w * w + h * h) / 2f;
    	FixtureDef fixtureDef = Physics.baseFixDef;
    	fixtureDef.shape = shape;
	
    	fixtureDef.density = 1f; // same density for everything
    	fixtureDef.friction = 0f;
    	fixtureDef.restitution = 0.5f;
	
    	BodyDef bodyDef = Physics.baseBodyDef;
    	bodyDef.position.set(position);

    	body = Physics.world.createBody(bodyDef);
    	fixture = body.createFixture(fixtureDef);
    	// Runs after createFixture because the filter is applied to the fixture that now exists.
    	Physics.setCollisionFilter(this, factionID);
    	
    	body.setLinearDamping(0.5f);
    	body.setAngularDamping(0.05f);
    	// Mass comes from fixture density, so it is read only after this recompute.
    	body.resetMassData(); // after creating all fixtures
    	mass = body.getMass();

    	Physics.setFixtureUserData(body, this);
    	maxAngularSpeed = 10f;
    	maxSpeed = 999f;
    	// Keeps the baseline so code that changes maxSpeed can restore it.
    	originalMaxSpeed = maxSpeed;
    	name = entityType.toString() + " " + entityID;
    }
	
	public String toString() {
		return getName();
	}
	
	public Sprite getSprite() {
		return sprite;
	}
	
	public void setPosition(float x, float y) {
		body.setTransform(x, y, body.getAngle());
	}
	
	/**
	 * entityType is assigned before addToTypeList because that method switches on it. factionID
	 * must already be set, as init does.
	 */
	public void registerEntity(EntityType entityType) {
		hasBeenRegistered = true;
		entityID = getNewEntityID();
		entities.add(this);
		this.entityType = entityType;
		// Only PLAYER and ENEMY are handled; any other faction goes to Tools.FatalError.
		switch (factionID) {
			case PLAYER:
				playerEntities.add(this);
				break;
			case ENEMY:
				enemyEntities.add(this);
				break;
			default: Tools.FatalError("unhandled case");
		};
		addToTypeList(this);
	}
	
	/**
	 * Returns the live list of the opposing faction, so callers see later additions and removals.
	 */
	public static Array<Entity> getUnfriendlyFactionEntities(Faction.ID faction) {
		switch (faction) {
			case PLAYER: return enemyEntities;
			case ENEMY: return playerEntities;
			default: Tools.FatalError("unhandled case"); return null;
		}
	}
	
	/**
	 * Undoes registerEntity. A list that no longer holds the entity is logged through
	 * failedRemoval rather than thrown.
	 */
	public void deregisterEntity() {
		switch (factionID) {
			case PLAYER: 
				playerEntities.removeValue(this, true);
				break;
			case ENEMY: 
				enemyEntities.removeValue(this, true);
				break;
			default: Tools.FatalError("unhandled case");
		};
		entities.removeValue(this, true);
		removeFromTypeList(this);
		removeBombableTargets(this);
	}
	
	/**
	 * Removes the structure from groundUnits and from its own faction's ground list. A missing
	 * entry here is not logged.
	 */
	private void removeBombableTargets(Entity ent) {
		if (ent.isStructure()) {
			Structure struct = (Structure) ent;
			groundUnits.removeValue(struct, true);
			if (struct.factionID == Faction.ID.PLAYER) {
				playerGroundUnits.removeValue(struct, true);
			} else {
				enemyGroundUnits.removeValue(struct, true);
			}
		}
	}
	
	/**
	 * The casts need the entity's class to match its entityType; a mismatch throws
	 * ClassCastException.
	 */
	public static void addToTypeList(Entity entity) {
		switch (entity.getEntityType()) {
			case MISSILE:
				addMissile((Missile)entity);
				break;
			case STRUCTURE:
				addStructure((Structure)entity);
				break;
			case BULLET: 
				addBullet((Bullet)entity);
				break;
			case BOMB: 
				addBomb((Bomb)entity);
				break;
			default:
				Tools.FatalError("unhandled entityType in addtoTypeList() - " + entity.getEntityType());
				break;
		}
	}
	
	/**
	 * Any faction other than PLAYER goes into the enemy list.
	 */
	private static void addMissile(Missile m) {
		missiles.add(m);
		if (m.factionID == Faction.ID.PLAYER) {
			playerMissiles.add(m);
		} else enemyMissiles.add(m);
	}
	
	/**
	 * Each list is checked separately, so a miss in one is logged and the other removals still
	 * run.
	 */
	private static void removeMissile(Missile m) {
		if (!missiles.removeValue(m, true)) failedRemoval(m);
		if (m.factionID == Faction.ID.PLAYER) {
			if(!playerMissiles.removeValue(m, true)) failedRemoval(m);
		} else {
			if(!enemyMissiles.removeValue(m, true)) failedRemoval(m);
		}
	}
	
	private static void addStructure(Structure s) {
		structures.add(s);
		if (s.factionID == Faction.ID.PLAYER) {
			playerStructures.add(s);
		} else enemyStructures.add(s);
		// groundUnit must hold the same value at removal as here, or removeStructure skips the
		// ground lists or throws.
		if (s.groundUnit) addGroundUnit(s);
	}
	
	private static void removeStructure(Structure s) {
		if (!structures.removeValue(s, true)) failedRemoval(s);
		if (s.factionID == Faction.ID.PLAYER) {
			if(!playerStructures.removeValue(s, true)) failedRemoval(s);
		} else {
			if(!enemyStructures.removeValue(s, true)) failedRemoval(s);
		}
		if (s.groundUnit) removeGroundUnit(s);
	}
	
	/**
	 * Only reached from addStructure, which has already checked the flag.
	 */
	private static void addGroundUnit(Structure u) {
		if (!u.groundUnit) throw new GdxRuntimeException("unit is not a ground unit!!");
		// ground units are listed under the opposing faction's list, as potential targets
		if (u.factionID == Faction.ID.PLAYER) {
			enemyGroundUnits.add(u);
		} else {
			playerGroundUnits.add(u);
		}
		groundUnits.add(u);
	}
	
	private static void removeGroundUnit(Structure u) {
		if (!u.groundUnit) throw new GdxRuntimeException("unit is not a ground unit!!");
		if (u.factionID == Faction.ID.PLAYER) {
			if(!enemyGroundUnits.removeValue(u, true)) failedRemoval(u);
		} else {
			if(!playerGroundUnits.removeValue(u, true)) failedRemoval(u);
		}
		if (!groundUnits.removeValue(u, true)) failedRemoval(u);
	}
	
	private static void addBullet(Bullet b) {
		bullets.add(b);
		if (b.factionID == Faction.ID.PLAYER) {
			playerBullets.add(b);
		} else enemyBullets.add(b);
	}
	
	private static void removeBullet(Bullet b) {
		if (!bullets.removeValue(b, true)) failedRemoval(b);
		if (b.factionID == Faction.ID.PLAYER) {
			if(!playerBullets.removeValue(b, true)) failedRemoval(b);
		} else {
			if(!enemyBullets.removeValue(b, true)) failedRemoval(b);
		}
	}
	
	private static void addBomb(Bomb b) {
		bombs.add(b);
		if (b.factionID == Faction.ID.PLAYER) {
			playerBombs.add(b);
		} else enemyBombs.add(b);
	}
	
	private static void removeBomb(Bomb b) {
		if (!bombs.removeValue(b, true)) failedRemoval(b);
		if (b.factionID == Faction.ID.PLAYER) {
			if(!playerBombs.removeValue(b, true)) failedRemoval(b);
		} else {
			if(!enemyBombs.removeValue(b, true)) failedRemoval(b);
		}
	}
	
	public static void removeFromTypeList(Entity entity) {
		switch (entity.getEntityType()) {
			case MISSILE:
				removeMissile((Missile)entity);
				break;
			case STRUCTURE:
				removeStructure((Structure)entity);
				break;
			case BULLET: 
				removeBullet((Bullet)entity);
				break;
			case BOMB:
				removeBomb((Bomb)entity);
				break;
			default:
				Tools.FatalError("unhandled entityType in removeFromTypeList() - " + entity.getEntityType());
				break;
		}
	}

	/**
	 * Linear scan of all entities; returns null when no entity owns the fixture.
	 */
	public static Entity getEntityByFixture(Fixture f) {
		for (int i = 0; i < entities.size; i++) {
			Entity e = entities.get(i);
			if (e.getFixture().equals(f)) {
				return e;
			}
		}
		return null;
	}
	
    public long getEntityID() {
        return entityID;
    }

    public EntityType getEntityType() {
        return entityType;
    }


    public float getHealth() {
		return health;
	}

	public float getHealthMissing() {
		return maxHealth - health;
	}
	
	// between 0 and 1
	public float getRatioOfHealthRemaining() {
		// Health is not floored, so after kill() this ratio is negative; a maxHealth of 0 gives a
		// non-finite result.
		return health / maxHealth;
	}

	/**
	 * Only the upper bound is enforced; checkForDestruction relies on negative values staying
	 * negative.
	 */
	public void setHealth(float health) {
		this.health = health;
		if (this.health > maxHealth) {
			this.health = maxHealth;
		}
	}
	
	public float getMaxHealth() {
		return maxHealth;
	}
	
	public float getForwardFacing() {
		return Tools.constrainAngle180(body.getAngle() * MathUtils.radiansToDegrees + 90);
	}
	
	/**
	 * Uses the cached bodyPos, so a stale bodyPos moves the body back to that older position.
	 */
	public void setFacing(float forward) {
		body.setTransform(bodyPos.x, bodyPos.y, (forward - 90) * MathUtils.degreesToRadians);
	}

	/**
	 * if entity has no health left
	 * - remove it from the selected structures
	 * - queue it for destruction
	 *
	 * @return true if it was queued for destruction, false if not
	 */
	public boolean checkForDestruction() {
		// Zero health counts as destroyed.
		if (getHealth() <= 0) {
			if (this instanceof Structure) {
				InputHandler.selectedStructs.removeValue((Structure)this, true);
			} 
			// Together with the destroyed flag in destroy, this keeps an entity from being torn
			// down twice.
			if (!destroyQueue.contains(this, true)) {
				destroyQueue.add(this);
			}
			return true;
		} else {
			return false;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public Fixture getFixture() {
		return fixture;
	}
	
	public abstract void resetSprite();
	
	/**
	 * aligns the center of the sprite with the body
	 */
	public void alignSpriteWithBody() {
		// Box2D angles are in radians and Sprite rotation is in degrees.
		float angle = body.getAngle() * MathUtils.radiansToDegrees;
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		// Subtracting half the sprite size centres the sprite on the body, which setOrigin then
		// rotates about.
		float tx = Tools.toView(bodyPos.x) - (w / 2f);
		float ty = Tools.toView(bodyPos.y) - (h / 2f);
		// correct for offset (necessary for some sprites)
		if (spriteOffset != null) {
			// A flipped sprite mirrors its horizontal offset.
			if (sprite.isFlipX()) {
				tx += spriteOffset.x;
			} else {
				tx -= spriteOffset.x;
			}
			ty += spriteOffset.y;
		}
		
		sprite.setOrigin(w / 2f, h / 2f);
		sprite.setPosition(tx, ty);
		sprite.setRotation(angle);
	}
	
	 /**
	  * Centred on the last refreshed bodyPos, not on a fresh read of the body position.
	  */
	 public void explode() {
		Explosion.createExplosionFromPool(this, bodyPos, explosiveDamage, explosionStrength, explosionRange, explosionType);
    }
	 
	public void applyExplosivePush(Vector2 force, Vector2 blastCenter) {
		body.applyLinearImpulse(force, body.getLocalPoint(blastCenter), true);
	}
	 
	public void applyNormalDamage(float amount) {
		setHealth(getHealth() - amount);
	}
	 
	public void applyExplosiveDamage(Explosion blast, float damage, Entity source) {
		
	}
	
	/**
	 * Spreads the amount over the shields, largest first; each applyBoost returns what it
	 * absorbed. For example, 50 with a first shield that takes 30 leaves 20 for the next. Anything
	 * that is not a Structure is unaffected.
	 */
	public void applyShieldBoost(float amount) {
		float applied;
		if (this instanceof Structure) {
			for (Shield shield : ((Structure) this).getAllShieldsLargestFirst()) {
				if (amount <= 0) return;
				applied = shield.applyBoost(amount);
				amount -= applied;
			}
		}
	}
	
	public float getSpeed() {
		return body.getLinearVelocity().len();
	}
	
	public boolean isMissile() {
		return entityType == EntityType.MISSILE;
	}
	
	public boolean isBomb() {
		return entityType == EntityType.BOMB;
	}	
	
	public boolean isStructure() {
		return entityType == EntityType.STRUCTURE;
	}
	
	public boolean isBullet() {
		return entityType == EntityType.BULLET;
	}
	
	/**
	 * Missiles are exempt. A pushed entity skips one check and the flag is cleared, so the push
	 * isn't damped at once. The speed is scaled by 0.97 per call rather than cut to the cap: at
	 * 1100 against a cap of 999 it falls 1067, 1035, 1004, 974 over four calls.
	 */
	void constrainSpeeds() {
		if (this instanceof Missile) {
			return;
		}
		if (beingPushed) {
			beingPushed = false;
			return;
		}
		// ground units are not speed-capped here
		if (this instanceof Structure && ((Structure)this).groundUnit) {
			return;
		}
		Vector2 vel = body.getLinearVelocity();
		if (vel.len2() > maxSpeed * maxSpeed) {
			vel.scl(0.97f);
			body.setLinearVelocity(vel);
		}
	}
	
	/**
	 * commonly used update functions placed here. stops early if the entity was queued for destruction
	 */
	public void genericEntityUpdate() {
		// destroy entities with 0 or less health
		if (checkForDestruction()) return; // return if entity was destroyed
		
		// Refreshed only after the destruction check, so a queued entity keeps the bodyPos of its
		// last live frame.
		bodyPos.set(body.getPosition());
		
		// refresh distance to target every third frame
		if (this.targetEntity != null) {
			if (targetEntity.destroyed) {
				unSetTarget();
			}
			else { 
				if ((Main.frame + distOffset) % 3 == 0) {
					distanceToTarget = bodyPos.dst(this.targetEntity.bodyPos);
				}
			}
		}
		
		// entityID staggers the checks; every fifth frame per entity is when constrainSpeeds runs.
		if ((Main.frame + entityID) % 5 == 0) {
			// cap the max speed of units (bullets and missiles should not trigger this)
			constrainSpeeds();
		}
	}
	
	public void steerToDesiredFacing() {
		float currentFacing = getForwardFacing();
		// With a desired facing of 170 and a current one of -170, the raw 340 wraps to -20, a
		// rotation of 5 clamps it to -5, and the new facing is -175.
		float delta = Tools.constrainAngle180(desiredFacing - currentFacing);
		delta = MathUtils.clamp(delta, -rotation, rotation);
		setFacing(currentFacing + delta);
	}
	
	
	public void setDesiredFacing(float facing) {
		this.desiredFacing = facing;
	}
	
	/**
	 * clears the current target and guarded entity, along with their player flags
	 */
	public void unSetTarget() {
		// Also clears guarding; -1 marks that no distance has been measured.
		targetSetByPlayer = false;
		guardedSetByPlayer = false;
		targetEntity = null;
		guardedEntity = null;
		targetSetTime = 0;
		distanceToTarget = -1;
	}
	
	/**
	 * unsets current targets then sets unit to target the passed entity
	 * @param target
	 */
	public void setTarget(Entity target) {
		// Also clears any guarded entity.
		unSetTarget();
		this.targetEntity = target;
		targetSetByPlayer = false;
	}
	
	public void setPlayerTarget(Entity target) {
		unSetTarget();
		setTarget(target);
		// Set after setTarget because unSetTarget resets it to 0.
		targetSetTime = Main.frame;
		targetSetByPlayer = true;
		if (this instanceof Structure) {
			Structure struct = (Structure) this;
			// The contains check keeps a structure from being listed twice.
			if (!Targeting.playerSetTargetStructs.contains(this, true)) {
				Targeting.playerSetTargetStructs.add(struct);
			}
			struct.clearWaypoints();
		}
	}
	
	public void setGuardTarget(Entity target) {
		// An entity cannot guard itself; the call is ignored.
		if (target == this) {
			return;
		}
		unSetTarget();
		targetSetTime = Main.frame;
		if (this instanceof Structure) {
			Structure struct = (Structure) this;
			struct.clearWaypoints();
			if (!Targeting.playerSetGuardedStructs.contains(this, true)) {
				Targeting.playerSetGuardedStructs.add(struct);
			}
		}
		// Assigned last because unSetTarget cleared it; guardedSetByPlayer stays false unless
		// setPlayerGuardTarget sets it.
		guardedEntity = target;
	}
	
	public void setPlayerGuardTarget(Entity target) {
		setGuardTarget(target);
		guardedSetByPlayer = true;
	}
	
	/**
	 * True only for a PLAYER and ENEMY pair in either order; a shared faction or any other value
	 * gives false.
	 */
	public static boolean areTwoFactionsUnfriendly(Faction.ID a, Faction.ID b) {
		if (a == Faction.ID.PLAYER && b == Faction.ID.ENEMY) {
			return true;
		} else if (a == Faction.ID.ENEMY && b == Faction.ID.PLAYER) {
			return true;
		}
		return false;
	}
	
	/**
	 * Pops from the end until the queue is empty; destroy does not add to the queue.
	 */
	public static void cleanUp() {
		while (destroyQueue.size > 0) {
			destroyQueue.pop().destroy();
		}
	}
	
	/**
	 * Marked destroyed first so a repeat call returns at once. explode runs before bodyPos is
	 * handed back, since it reads bodyPos. removedByGod skips both the explosion and GameData.
	 * processRemoval runs last.
	 */
	protected void destroy() {
		if (destroyed) return;
		destroyed = true;
		if (isExploder) {
			if (!removedByGod) explode();
		}
		Physics.releaseBody(body);
		deregisterEntity();
		if (!removedByGod) {
			GameData.processEntityDestruction(this);
		}
		if (spriteOrigin != null) {
			Tools.releaseVector2ToPool(spriteOrigin);
			spriteOrigin = null;
		}

		// Poolable entities keep bodyPos so it can be reused.
		if (!(this instanceof Pool.Poolable)) {
			Tools.releaseVector2ToPool(bodyPos);
		}
		processRemoval();
	}
	
	public static Array<Entity> getFriendlyStructures(Faction.ID faction) {
		switch (faction) {
			case PLAYER: return playerStructures;
			case ENEMY: return enemyStructures;
			default: Tools.FatalError("unhandled case"); return null;
		}
	}
	
	public static Array<Entity> getUnfriendlyStructures(Faction.ID faction) {
		switch (faction) {
			case PLAYER: return enemyStructures;
			case ENEMY: return playerStructures;
			default: Tools.FatalError("unhandled case"); return null;
		}
	}
	
	/**
	 * Removal is not immediate: the next checkForDestruction queues the entity and cleanUp
	 * destroys it, with no explosion or GameData call.
	 */
	public void removeByGod() {
		removedByGod = true;
		kill();
	}
	
	public void kill() {
	    // Well below zero, and setHealth never floors it.
	    setHealth(-500);
    }
	
	/**
	 * Logs and carries on; it never throws.
	 */
	private static void failedRemoval(Entity item) {
		Tools.log.error("failed to remove item from list in Entity.java: " + item);
	}
}
