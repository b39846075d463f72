/*
 * Holds one static Box2D world and the helpers built around it: faction-based collision category
 * and mask bits, world bounds in world units, a queue that defers body destruction, and ray casts
 * whose results land in static fields. initialize must run before anything touches world, since
 * setupWalls and the shared defs depend on it. Each runPhysics call destroys queued bodies,
 * updates mines and dying structures, then steps the world by one fixed step. Contacts are handed
 * out after solving by a listener that gives each Entity the user data of the fixture it touched.
 * resetWorld destroys every body and rebuilds the ground.
 */
package org.alvania.superior;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.utils.Tools;

public class Physics {

    // Category bits provide categories to which the shape belongs.
    public static final short NO_COLLISION = 0x0000;

    public static final short WORLD = 0x0001; // floor, walls, etc

    /**
     * Each constant is a single distinct bit so masks can OR them. Box2D lets two fixtures collide
     * only when each one's mask contains the other's category.
     */
    public static final short PLAYER_MISSILE = 0x0002;
    public static final short PLAYER_BULLET = 0x0020;
    public static final short PLAYER_STRUCTURE = 0x0008;

    public static final short ENEMY_MISSILE = 0x0004;
    public static final short ENEMY_BULLET = 0x0040;
    public static final short ENEMY_STRUCTURE = 0x0010;


    /**
     * World units convert to view units by this factor: 1 / 0.04 = 25 view units per world unit.
     */
    public static final float WORLD_TO_VIEW = 1f / .04f;

    public static final float WORLD_GROUND_HEIGHT = 10.72f;
    public static final float WORLD_CEILING = Tools.toWorld(24576f);
    public static final float WORLD_HEIGHT = WORLD_CEILING - WORLD_GROUND_HEIGHT;
    public static final float WORLD_RIGHT_BOUNDARY = Tools.toWorld(24576f);
    /**
     * The world spans symmetrically around x = 0, so WORLD_WIDTH is twice the right boundary.
     */
    public static final float WORLD_LEFT_BOUNDARY = -1 * WORLD_RIGHT_BOUNDARY;
    public static final float WORLD_WIDTH = Math.abs(WORLD_LEFT_BOUNDARY) + Math.abs(WORLD_RIGHT_BOUNDARY);
    /**
     * The rectangle's bottom edge is the ground, not zero, and its height runs from the ground up
     * to the ceiling.
     */
    public static final Rectangle WORLD_RECT = new Rectangle(WORLD_LEFT_BOUNDARY, WORLD_GROUND_HEIGHT, WORLD_WIDTH, WORLD_HEIGHT);
    public static final Vector2 EARTH_GRAVITY = new Vector2(0, -9.82f);
    public static final Vector2 ZERO_GRAVITY = new Vector2(0, 0);

    public static final float BASE_DENSITY = 1;
    public static final float BASE_FRICTION = 0;
    public static final float BASE_RESTITUTION = 0.5f; // "bounciness" 0-1
    public static final float BASE_LINEAR_DAMPING = 0.5f;
    public static final float MISSILE_LINEAR_DAMPING = 0.65f;
    public static final float MISSILE_ANGULAR_DAMPING = 2.0f;
    public static final float BOMB_LINEAR_DAMPING = 0.03f;
    public static final float BASE_ANGULAR_DAMPING = 0.05f;
    public static final float maxEntityLinearSpeed = 999f; // maximum speed that is allowed per axis
    public static final float maxEntityAngularSpeed = 10f; // maximum spin speed
    public static final float fallingProjectileGravityScale = 2.0f;

    /**
     * Null until initialize runs; one shared instance of each for the whole program.
     */
    public static BodyDef baseBodyDef;
    public static FixtureDef baseFixDef;
    public static PolygonShape basePolygonShape;

    /**
     * Written by rayCastForCollision just before a targeted cast and read only by
     * rayCastSpecificTarget.
     */
    private static Fixture raycastTargetFixture;
    public static World world;

    private static Array<Body> bodiesToRemove = new Array<Body>(); // keep frame to frame so we don't have to instantiate each time

    public static enum PhysicsType {
        SHIELD, GROUND, WALL;
    }
    /**
     * Static bodies made by setupWalls; emptied in resetWorld after those bodies are destroyed.
     */
    public static Array<Body> boundaries = new Array<Body>();

    // set all fixtures in given body to the filter provided
    private static void setAllFixtureFilters(Body body, Filter filter) {
        // One Filter object goes to every fixture. refilter makes Box2D re-check contacts that
        // already exist against the new bits.
        Array<Fixture> fixtures = body.getFixtureList();
        for (int i = 0; i < fixtures.size; i++) {
            Fixture fix = fixtures.get(i);
            fix.setFilterData(filter);
            fix.refilter();
        }
    }


    /**
     * Reads only the first fixture's mask and writes one name per set bit, in a fixed order. trim
     * drops the final newline. For example, a mask of WORLD | ENEMY_STRUCTURE (0x0011) gives
     * "WORLD\nENEMY_STRUCTURE". It gives an empty string when none of these bits is set.
     */
    public static String getBodyMaskFilterString(Body body) {
        StringBuilder sb = new StringBuilder();
        short v = body.getFixtureList().get(0).getFilterData().maskBits;
        if ((v & WORLD) != 0) {
            sb.append("WORLD\n");
        }
        if ((v & PLAYER_MISSILE) != 0) {
            sb.append("PLAYER_MISSILE\n");
        }
        if ((v & PLAYER_BULLET) != 0) {
            sb.append("PLAYER_BULLET\n");
        }
        if ((v & PLAYER_STRUCTURE) != 0) {
            sb.append("PLAYER_STRUCTURE\n");
        }

        if ((v & ENEMY_MISSILE) != 0) {
            sb.append("ENEMY_MISSILE\n");
        }
        if ((v & ENEMY_BULLET) != 0) {
            sb.append("ENEMY_BULLET\n");
        }
        if ((v & ENEMY_STRUCTURE) != 0) {
            sb.append("ENEMY_STRUCTURE\n");
        }
        return sb.toString().trim();
    }

    /**
     * Bombs use the missile filter. Any entity type not listed here ends in Tools.FatalError.
     */
    public static void setCollisionFilter(Entity entity, Faction.ID factionID) {
        switch (entity.entityType) {
            case MISSILE:
                setMissileCollisionFilter(entity, factionID);
                break;
            case BULLET:
                setBulletCollisionFilter(entity, factionID);
                break;
            case STRUCTURE:
                setStructureCollisionFilter(entity, factionID);
                break;
            case BOMB:
                setMissileCollisionFilter(entity, factionID);
                break;
            default:
                Tools.FatalError("unhandled case: " + entity.entityType);
                break;
        }
    }

    /**
     * A missile collides with the world and with the opposing side's structures, but not with
     * bullets, other missiles or its own side.
     */
    private static void setMissileCollisionFilter(Entity entity, Faction.ID factionID) {
        Filter f = new Filter();
        switch (factionID) {
            case PLAYER:
                f.categoryBits = PLAYER_MISSILE;
                f.maskBits = WORLD | ENEMY_STRUCTURE;
                break;
            case ENEMY:
                f.categoryBits = ENEMY_MISSILE;
                f.maskBits = WORLD | PLAYER_STRUCTURE;
                break;
            default:
                Tools.FatalError("unhandled case");
        }
        setAllFixtureFilters(entity.body, f);
    }

    /**
     * For any other faction only a message is printed. The fresh Filter keeps its default bits,
     * and those are still applied to the body.
     */
    private static void setStructureCollisionFilter(Entity entity, Faction.ID factionID) {
        Filter f = new Filter();
        if (factionID == Faction.ID.PLAYER) {
            f.categoryBits = PLAYER_STRUCTURE;
            f.maskBits = WORLD | ENEMY_MISSILE | ENEMY_BULLET;
        } else if (factionID == Faction.ID.ENEMY) {
            f.categoryBits = ENEMY_STRUCTURE;
            f.maskBits = WORLD | PLAYER_MISSILE | PLAYER_BULLET;
        } else {
            Tools.print("no filter set in setStructureCollisionFilter");
        }
        setAllFixtureFilters(entity.body, f);
    }

    /**
     * Unlike setStructureCollisionFilter, these masks also include structures of both factions, so
     * ground structures collide with each other and with enemy ones.
     */
    private static void setGroundStructureCollisionFilter(Structure entity, Faction.ID factionID) {
        Filter f = new Filter();
        if (factionID == Faction.ID.PLAYER) {
            f.categoryBits = PLAYER_STRUCTURE;
            f.maskBits = WORLD | PLAYER_STRUCTURE | ENEMY_MISSILE | ENEMY_STRUCTURE | ENEMY_BULLET;
        } else if (factionID == Faction.ID.ENEMY) {
            f.categoryBits = ENEMY_STRUCTURE;
            f.maskBits = WORLD | PLAYER_MISSILE | PLAYER_STRUCTURE | ENEMY_STRUCTURE | PLAYER_BULLET;
        } else {
            Tools.print("no filter set in setStructureCollisionFilter");
        }
        setAllFixtureFilters(entity.body, f);
    }

    /**
     * Same masks as missiles but a separate category, so structures can accept or ignore bullets
     * apart from missiles.
     */
    private static void setBulletCollisionFilter(Entity entity, Faction.ID factionID) {
        Filter f = new Filter();
        if (factionID == Faction.ID.PLAYER) {
            f.categoryBits = PLAYER_BULLET;
            f.maskBits = WORLD | ENEMY_STRUCTURE;
        } else if (factionID == Faction.ID.ENEMY) {
            f.categoryBits = ENEMY_BULLET;
            f.maskBits = WORLD | PLAYER_STRUCTURE;
        } else {
            Tools.print("no filter");
        }
        setAllFixtureFilters(entity.body, f);
    }

    /**
     * categoryBits is left at the Filter default, which equals WORLD. So enemy missiles and
     * structures, whose masks contain WORLD, hit a player shield. The mask omits WORLD, so shields
     * pass through the ground.
     */
    public static void setShieldCollisionFilter(Body body, Faction.ID factionID) {
        Filter f = new Filter();
        if (factionID == Faction.ID.PLAYER) {
            f.maskBits = ENEMY_MISSILE | ENEMY_STRUCTURE | ENEMY_BULLET;
        } else if (factionID == Faction.ID.ENEMY) {
            f.maskBits = PLAYER_MISSILE | PLAYER_STRUCTURE | PLAYER_BULLET;
        }
        setAllFixtureFilters(body, f);
    }

    /**
     * Only queues the body. It is destroyed at the next processReleasedBodies, because Box2D
     * forbids destroying bodies while the world is locked during a step, including inside contact
     * callbacks.
     */
    public static void releaseBody(Body b) {
        bodiesToRemove.add(b);
    }

    /**
     * postSolve and ray casts find the owning entity through this user data.
     */
    public static void setFixtureUserData(Body body, Entity entity) {
        Array<Fixture> fixtures = body.getFixtureList();
        for (Fixture f : fixtures) {
            f.setUserData(entity);
        }
    }

    /**
     * Every runPhysics call advances the simulation by exactly 1/90 s, whatever the frame time.
     */
    public static final float TIME_STEP = 1f / 90f;
    private static final int VELOCITY_ITERATIONS = 4;
    private static final int POSITION_ITERATIONS = 2;

    static class CustomContactListener implements ContactListener {

        @Override
        public void beginContact(Contact contact) {

        }

        @Override
        public void endContact(Contact contact) {

        }

        @Override
        public void preSolve(Contact contact, Manifold oldManifold) {


        }

        /**
         * Runs during world.step for touching contacts after the solver. Each side's entity
         * receives the other side's user data, which may be an Entity, PhysicsType.GROUND, or
         * null.
         */
        @Override
        public void postSolve(Contact contact, ContactImpulse impulse) {
            Fixture fa = contact.getFixtureA();
            Fixture fb = contact.getFixtureB();
            Object ua = fa.getUserData();
            Object ub = fb.getUserData();
            if (ua instanceof Entity) {
                Entity e = (Entity)ua;
                e.onContact(ub);
            }
            if (ub instanceof Entity) {
                Entity e = (Entity)ub;
                e.onContact(ua);
            }
        }

    }

    public static void initialize() {
        // The trailing true lets bodies sleep. The zero gravity passed here is replaced on the
        // next line.
        world = new World(new Vector2(0, 0), true);
        world.setGravity(EARTH_GRAVITY);
        world.setContactListener(new CustomContactListener());
        // Must come after world is assigned, because setupWalls creates bodies through
        // Physics.world.
        setupWalls();

        baseBodyDef = new BodyDef();
        baseBodyDef.type = BodyDef.BodyType.DynamicBody;
        baseFixDef = new FixtureDef();
        basePolygonShape = new PolygonShape();
    }

    private static final Array<Body> allBodies = new Array<Body>(); // keep out of performance critical method or will create garbage

    private static void processReleasedBodies() {
        allBodies.clear();
        world.getBodies(allBodies);
        // The body list is taken once before the loop; bodies that are not in the world at that
        // point are skipped, and a body queued twice is taken off the list at its first destroy.
        for (int i = 0; i < bodiesToRemove.size; i++) {
            Body b = bodiesToRemove.get(i);
            if (allBodies.contains(b, true)) {
                world.destroyBody(b);
                allBodies.removeValue(b, true);
            }
        }
        // The queue is reused frame to frame and emptied here so no body is destroyed twice across
        // frames.
        bodiesToRemove.clear();
    }

    public static void runPhysics() {
        // Destroying queued bodies first means bodies released during the previous frame or step
        // are gone before the updates and the step run.
        processReleasedBodies();
        Mine.updateAll(TIME_STEP);
        DyingStructure.updateAll(TIME_STEP);

        world.step(TIME_STEP, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
    }

    public static void resetWorld() {
        // removeAllBodies only queues the bodies, so processReleasedBodies is what actually
        // destroys them. Only then can boundaries be cleared and the ground rebuilt.
        removeAllBodies();
        processReleasedBodies();
        boundaries.clear();
        setupWalls();
    }

    /**
     * setAsBox takes half extents. The floor is therefore 4 * wallWidth wide and 0.1 tall, centred
     * at (0, WORLD_GROUND_HEIGHT), with its top 0.05 above the ground line.
     */
    private static void setupWalls() {
        float wallWidth = Tools.toWorld(49152f);
        float width = 0.05f;
        float height = Tools.toWorld(24576f) / 2;

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;
        PolygonShape ps = new PolygonShape();
        ps.setAsBox(width, height);

        PolygonShape floor = new PolygonShape();
        floor.setAsBox(2 * wallWidth, width);

        FixtureDef fd = new FixtureDef();
        fd.shape = ps;


        FixtureDef fdfloor = new FixtureDef();
        fdfloor.shape = floor;
        bd.position.set(0, WORLD_GROUND_HEIGHT);
        Body ground = Physics.world.createBody(bd);
        Fixture f = ground.createFixture(fdfloor);
        // Contact handlers see GROUND rather than an Entity as this fixture's user data.
        f.setUserData(PhysicsType.GROUND);
        boundaries.add(ground);
        // Box2D copies the shape into each fixture, so the shapes can be freed once the fixtures
        // exist.
        ps.dispose();
        floor.dispose();
    }


    // return dimensions (x,y in world units) of first fixture of given body
    public static Vector2 getBodyDimensions(Body body) {
        Vector2 topLeft = Tools.obtainVector2FromPool();
        Vector2 bottomRight = Tools.obtainVector2FromPool();
        // Assumes the first fixture is a box from setAsBox; any other shape type makes the cast
        // throw. The vertices go (-hx,-hy), (hx,-hy), (hx,hy), (-hx,hy), so 0 and 2 are opposite
        // corners. For example, setAsBox(1, 0.5) gives |(-1,-0.5) - (1,0.5)| = (2, 1).
        Fixture fix = body.getFixtureList().get(0);
        PolygonShape shape = (PolygonShape)fix.getShape();
        shape.getVertex(0, topLeft);
        shape.getVertex(2, bottomRight);
        topLeft.sub(bottomRight);
        topLeft.x = Math.abs(topLeft.x);
        topLeft.y = Math.abs(topLeft.y);
        // A fresh copy is returned so that both pooled vectors can go back to the pool.
        Vector2 returnVector = topLeft.cpy();
        Tools.releaseVector2ToPool(topLeft);
        Tools.releaseVector2ToPool(bottomRight);
        return returnVector;
    }


    /**
     * Results of the last rayCastForCollision; both are null when no fixture was accepted.
     */
    public static Fixture collisionFixture; // last fixture that was collided with
    public static Vector2 collisionPoint;

    // used internally by rayCastForCollision()
    private static RayCastCallback rayCastSpecificTarget = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal,
                float fraction) {
            if (fixture.equals(raycastTargetFixture)) {
                // A copy: the engine reuses the vector it hands to the callback for every report.
                collisionPoint = point.cpy();
                collisionFixture = fixture;
                // Returning the fraction clips the ray at this hit, so later reports can only be
                // closer and the stored values end up as the nearest hit. Returning 1 leaves the
                // ray unchanged.
                return fraction;
            } else { // keep searching
                return 1;
            }
        }
    };

    private static RayCastCallback rayCastAnyCollision = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal,
                float fraction) {

            // Fixtures for which Entity.getEntityByFixture gives null, such as the ground, are
            // passed over.
            if (Entity.getEntityByFixture(fixture) == null) {
                return 1; // keep searching for non-null entities
            }
            collisionPoint = point.cpy();
            collisionFixture = fixture;
            return fraction;
        }

    };

    // cast ray between Vectors until Fixture contact with given Fixture or null for any collision
    // with no ray cast return pos/fix will be null
    public static void rayCastForCollision(Vector2 a, Vector2 b, Fixture fix) {
        // Clearing first means a cast that hits nothing leaves both fields null instead of the
        // previous result.
        resetCollisionData();
        if (fix == null) {
            world.rayCast(rayCastAnyCollision, a, b);
        } else {
            // Stored before the cast because the callback compares each fixture against it.
            raycastTargetFixture = fix;
            world.rayCast(rayCastSpecificTarget, a, b);
        }

    }


    // reset / null raycast information
    private static void resetCollisionData() {
        collisionFixture = null;
        collisionPoint = null;
    }


    // keep given point inside the world's boundaries
    public static void constrainPointInsideWorld(Vector2 point) {
        // constrain 50px less than absolute boundary, should prevent half of typical 100px entity from getting stuck off screen
        point.x = MathUtils.clamp(point.x, WORLD_LEFT_BOUNDARY + 50f, WORLD_RIGHT_BOUNDARY - 50f);
        // The lower y limit is the ground, WORLD_GROUND_HEIGHT, as in isOutsideWorldBoundaries.
        point.y = MathUtils.clamp(point.y, WORLD_GROUND_HEIGHT, WORLD_CEILING - 50f);
    }

    public static boolean isOutsideWorldBoundaries(Vector2 point) {
        return isOutsideWorldBoundaries(point.x, point.y);
    }

    // return true if given point is outside the world boundaries
    public static boolean isOutsideWorldBoundaries(float x, float y) {
        // The bounds are inclusive, so a point exactly on an edge counts as inside.
        if (x < WORLD_LEFT_BOUNDARY || x > WORLD_RIGHT_BOUNDARY || y < Physics.WORLD_GROUND_HEIGHT || y > Physics.WORLD_CEILING) {
            return true;
        }
        return false;
    }

    // if an entity wanders outside of the world boundaries, push it back inside
    public static void pushInsideWorld(Body body) {
        // Each axis is checked on its own. Only a coordinate past a bound moves, to 50 units
        // inside that bound; for example, x = right boundary + 3 becomes right boundary - 50. The
        // angle is kept and the velocity is untouched.
        Vector2 pos = body.getPosition();
        float newX = pos.x;
        float newY = pos.y;
        newX = pos.x > WORLD_RIGHT_BOUNDARY ? WORLD_RIGHT_BOUNDARY - 50f : newX;
        newX = pos.x < WORLD_LEFT_BOUNDARY ? WORLD_LEFT_BOUNDARY + 50f : newX;
        newY = pos.y > WORLD_CEILING ? WORLD_CEILING - 50f : newY;
        newY = pos.y < WORLD_GROUND_HEIGHT ? WORLD_GROUND_HEIGHT + 50f : newY;
        body.setTransform(newX, newY, body.getAngle());
    }

    public static void pushAwayFromOther(Body base, Body other, float force) {
        Vector2 dir = Tools.obtainVector2FromPool();
        dir.set(base.getPosition());
        dir.sub(other.getPosition());
        // The direction runs from other to base, scaled to length force. If the two positions
        // coincide, nor leaves a zero vector, so no force is applied.
        dir.nor().scl(force);
        base.applyForceToCenter(dir, true);
        Tools.releaseVector2ToPool(dir);
    }

    /**
     * Queues every body, boundaries included. Nothing is destroyed until processReleasedBodies
     * runs.
     */
    public static void removeAllBodies() {
        allBodies.clear();
        world.getBodies(allBodies);
        for (Body body : allBodies) {
            releaseBody(body);
        }
    }
}
