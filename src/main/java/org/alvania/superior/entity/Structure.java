/*
 * Builds and runs the game's structures (ships, ground units and buildings), each backed by a
 * physics body whose size comes from its sprite. The constructor sizes and registers the body, and
 * static helpers spawn the player and enemy fleets along the ground and in the air. Each frame,
 * update() refreshes hardpoints and runs the AI: targeting, separation from neighbours, waypoint
 * or chase movement, and seeking. It then applies the resulting forces. setDataFromModel must run
 * before addModuleToHardpoint, because the hardpoint offsets come from the model. The static
 * weapons and shields arrays, and the spawn vectors, are scratch space shared by every structure,
 * so each call overwrites what the last one returned.
 */
package org.alvania.superior.entity;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Comparator;

import org.alvania.superior.Explosion;
import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.Physics;
import org.alvania.superior.Shield;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Targeting;
import org.alvania.superior.Unit;
import org.alvania.superior.entity.action.StructureActions;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.menu.OptionsMenu;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.utils.FramerateManager;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.Tools;

/**
 * Common data and functionality for structure types: ships, ground units
 * and buildings. Basically anything that needs health, hardpoints or
 * movement.
 */
public class Structure extends Entity {

    /**
     * One entry per addModuleToHardpoint call, in install order; removing a module leaves its
     * Hardpoint here with no module.
     */
    public Array<Hardpoint> hardpoints = new Array<Hardpoint>();
    /**
     * Filled by setDataFromModel; addModuleToHardpoint reads offsets from it by index, so it is
     * null until the model data is applied.
     */
    private Array<StructureModel.HardpointData> hardpointData;
    /**
     * In Main.millisTime milliseconds; OKToFire compares against it, and it starts at 0 so the
     * first shot is allowed.
     */
    private long lastShotTime;
    public boolean missionDestroyTarget;
    public boolean missionProtectTarget;
    public float acceleration;
    /**
     * Reset to the body position whenever the last waypoint is removed or the waypoints are
     * cleared.
     */
    private Vector2 desiredPosition = Tools.obtainVector2FromPool();
    /**
     * In degrees; the constructor converts it to radians for the body transform.
     */
    private float desiredFacing = 0;
    /**
     * Pooled copies, with the head as the current destination; removeWaypoint and clearWaypoints
     * return them to the pool.
     */
    private Array<Vector2> waypoints = new Array<Vector2>();
    /**
     * Destination used in place of the waypoints while chasing is true; seek and its helpers
     * rewrite both every 30 frames.
     */
    public Vector2 chasePoint = Tools.obtainVector2FromPool();
    public boolean chasing = false;
    public boolean unarmed;
    public boolean alliedUnit = false;
    public boolean mineLayer;
    public boolean bomber;
    public boolean shieldBoosterUnit;
    public boolean repairUnit = false;
    // structure specific perk
    public boolean autoRepairEnabled = false;
    /**
     * Measured in Main.tick, not milliseconds; only positive damage advances it.
     */
    private long lastDamageTick = 0;
    public Attitude attitude = Attitude.NORMAL;
    private long lastFlipTime = 0;
    /**
     * Static, so every structure waits the same wall-clock time between flip checks.
     */
    private static long flipInterval = 5000; // flip interval in ms
    /**
     * Separation force from the stacking checks; runAI zeroes it each frame, so it is applied only
     * on frames when a check sets it.
     */
    Vector2 offsetPush = new Vector2();
    private static final float STRUCTURE_LINEAR_DAMPING = 1.0f;
    // lower = more frequent checks
    private static int avoidStackingEveryNFrames = 10;
    /**
     * nearPos, myPos and force are per-instance pooled scratch vectors for the stacking checks,
     * released in processRemoval.
     */
    Vector2 nearPos = Tools.obtainVector2FromPool();
    Vector2 myPos = Tools.obtainVector2FromPool();
    Vector2 force = Tools.obtainVector2FromPool();
    /**
     * Static scratch for the spawn helpers, shared by all spawn calls and overwritten on each.
     */
    private static Vector2 fleetSpawnPos = new Vector2();
    private static Vector2 airSpawn = new Vector2();
    private static Vector2 groundSpawn = new Vector2();
    private static Vector2 startPos = new Vector2();
    /**
     * Minimum gap, in milliseconds, that OKToFire requires between reportShotFired calls.
     */
    private static final int intervalBetweenShots = 100; // ms
    public StructureActions structureActions;
    public static final float BUILDING_MASS = 100000;
    Vector2 stackDiff = Tools.obtainVector2FromPool();
    /**
     * The static offsets stagger seek and target refreshes for all structures alike; the
     * per-instance frameOffset staggers the stacking check per unit.
     */
    private static int frameOffsetTwo = IntervalManager.getNextOffset();
    private static int frameOffsetThree = IntervalManager.getNextOffset();
    /**
     * When true, runAI skips avoidGroundStacking for ground units.
     */
    private static final boolean DISABLE_GROUND_STACKING = false;
    private int frameOffset = IntervalManager.getNextOffset();
    /**
     * Static buffers returned by getAllInstalledWeapons and getAllShieldsLargestFirst; the next
     * call from any structure replaces their contents, so callers must not keep them.
     */
    private static Array<Module> weapons = new Array<Module>();
    private static Array<Shield> shields = new Array<Shield>();
    /**
     * Read once at construction; later changes to the option do not reach existing structures.
     */
    private boolean autoMove = OptionsMenu.getPlayerShipsAutoMove();
    /**
     * Movement force, recomputed every 15 frames by goToWaypoints and applied on every frame while
     * non-zero.
     */
    private Vector2 accelForce = Tools.obtainVector2FromPool();
    private boolean prioritizeAirTargets = true;
    Vector2 bombingPoint = Tools.obtainVector2FromPool();
    Vector2 seekPoint = Tools.obtainVector2FromPool();
    Vector2 fleePos = Tools.obtainVector2FromPool();

    /**
     * The same modules as the hardpoints hold, kept as a flat list for the weapon and shield
     * queries.
     */
    Array<Module> modules = new Array<Module>();
    public StructureModel.Type modelType;
    public boolean groundUnit;
    public boolean building;
    /**
     * viewWidth and viewHeight are in sprite pixels; width and height are the same sizes in world
     * units.
     */
    public float viewWidth;
    public float viewHeight;
    public float width;
    public float height;
    public boolean flipX;

    /**
     * Sizes the body from the sprite of the given type, creates it through init, and sets gravity,
     * damping and facing. The unit faces the world centre: spawning at a positive x sets flipX.
     * The model's stats and modules are applied later, by setDataFromModel and
     * addModuleToHardpoint.
     */
    public Structure(Vector2 spawnPos, Faction.ID faction, StructureModel.Type type) {
        isExploder = false;
        spriteOffset = Tools.obtainVector2FromPool();
        modelType = type;
        factionID = faction;
        groundUnit = StructureModel.isGroundUnit(type);
        building = StructureModel.isBuildingUnit(type);
        float scale = type.getModel().scale;
        sprite = Main.instance.art.getStructureSprite(type);
        // Each case trims the sprite to the visible hull and may shift spriteOffset, which moves
        // every hardpoint later added. For example, a BATTLE_TANK sprite 64 pixels tall gives
        // viewHeight 38.4 and spriteOffset.y (64 - 38.4) / 2 = 12.8.
        switch (type) { //TODO clean up all the sprite dimension logic for structures into a routine that takes width and height of base texture
            case NONE:
                break;
            case GUNSHIP:
                viewWidth = sprite.getWidth() - (48 * scale);
                viewHeight = sprite.getHeight() / 2 - (16 * scale);
                spriteOffset.y += sprite.getHeight() * 0.25f / 2;
                break;
            case SCOUT:
                viewWidth = sprite.getWidth() - (48 * scale);
                viewHeight = sprite.getHeight() - (32 * scale);
                spriteOffset.y = 8 * scale;
                break;
            case BATTLESHIP:
                viewWidth = sprite.getWidth() - (100 * scale);
                viewHeight = sprite.getHeight() / 2 - (20 * scale);
                spriteOffset.y += 15;
                break;
            case ORION:
                viewWidth = sprite.getWidth() - (128 * scale);
                viewHeight = sprite.getHeight() / 2;
                break;
            case RIGEL:
                viewWidth = sprite.getWidth() - (100 * scale);
                viewHeight = sprite.getHeight() / 2 + (10 * scale);
                break;
            case INTREPID:
                viewWidth = sprite.getWidth() - (100 * scale);
                viewHeight = sprite.getHeight() / 2;
                spriteOffset.y += sprite.getHeight() * 0.1f;
                break;
            case STALWART:
                viewWidth = sprite.getWidth() * 0.85f;
                viewHeight = sprite.getHeight() * 0.80f;
                break;
            case BUILDING_1:
                viewWidth = sprite.getWidth() * 0.66999996f;
                viewHeight = sprite.getHeight() * 0.75f;
                spriteOffset.y += sprite.getHeight() * 0.125f;
                break;
            case BUILDING_2:
                viewWidth = sprite.getWidth() / 2f;
                viewHeight = sprite.getHeight() * 0.75f;
                spriteOffset.x += sprite.getWidth() / 8f;
                spriteOffset.y += sprite.getHeight() * 0.25f / 2;
                break;
            case GROUND_DEFENSE_1:
                viewWidth = sprite.getWidth() * 0.5f;
                viewHeight = sprite.getHeight();
                break;
            case CORVETTE:
                viewWidth = sprite.getWidth() * 0.75f;
                viewHeight = sprite.getHeight() * 0.75f;
                break;
            case CRUISER:
                viewWidth = sprite.getWidth() * 0.75f;
                viewHeight = sprite.getHeight() * 0.75f;
                break;
            case FRIGATE:
                viewWidth = sprite.getWidth() * 0.75f;
                viewHeight = sprite.getHeight() * 0.70f;
                spriteOffset.y = -8 * scale;
                break;
            case CERES:
                viewWidth = sprite.getWidth() * 0.65f;
                viewHeight = sprite.getHeight() * 0.65f;
                break;
            case ANDROMEDA:
                viewWidth = sprite.getWidth() * 0.75f;
                viewHeight = sprite.getHeight() * 0.55f;
                break;
            case CARRIER:
                viewWidth = sprite.getWidth() * 0.65f;
                viewHeight = sprite.getHeight() * 0.35f;
                break;
            case BULWARK:
                viewWidth = sprite.getWidth() * 0.75f;
                viewHeight = sprite.getHeight() * 0.45f;
                spriteOffset.y = 58 * scale;
                break;
            case ERIDANUS:
                viewWidth = sprite.getWidth() * 0.55f;
                viewHeight = sprite.getHeight() * 0.55f;
                break;
            case HAMMER:
                viewWidth = sprite.getWidth() * 0.90f;
                viewHeight = sprite.getHeight() * 0.50f;
                break;
            case RAZOR:
                viewWidth = sprite.getWidth();
                viewHeight = sprite.getHeight() * 0.50f;
                break;
            case CRASHER:
                viewWidth = sprite.getWidth() * 0.85f;
                viewHeight = sprite.getHeight() * 0.70f;
                break;
            case ZEUS:
                viewWidth = sprite.getWidth() * 0.85f;
                viewHeight = sprite.getHeight() * 0.6f;
                break;
            case TRITON:
                viewWidth = sprite.getWidth() * 0.9f;
                viewHeight = sprite.getHeight() * 0.5f;
                break;
            case HYPERION:
                viewWidth = sprite.getWidth() * 0.9f;
                viewHeight = sprite.getHeight() * 0.5f;
                spriteOffset.y = -30 * scale;
                break;
            case STILETTO:
                viewWidth = sprite.getWidth() * 0.9f;
                viewHeight = sprite.getHeight() * 0.3f;
                break;
            case BATTLE_TANK:
                viewWidth = sprite.getWidth() * 0.8f;
                viewHeight = sprite.getHeight() * 0.6f;
                spriteOffset.y = (sprite.getHeight() - viewHeight)/2;
                break;
            case MISSILE_TANK:
                viewWidth = sprite.getWidth() * 0.8f;
                viewHeight = sprite.getHeight() * 0.5f;
                spriteOffset.y = (sprite.getHeight() - viewHeight)/2;
                break;
            case LASER_TANK:
                viewWidth = sprite.getWidth() * 0.9f;
                viewHeight = sprite.getHeight() * 0.7f;
                spriteOffset.y = (sprite.getHeight() - viewHeight)/2;
                break;
            case ASSAULT_TANK:
                viewWidth = sprite.getWidth() * 0.8f;
                viewHeight = sprite.getHeight() * 0.5f;
                spriteOffset.y = (sprite.getHeight() - viewHeight)/2;
                break;
            default:
                // Any type without a case stops here, so a new model type needs its own case.
                Tools.FatalError("structureModel type not found in Structure constructor: " + type);
        }
        width = Tools.toWorld(viewWidth);
        height = Tools.toWorld(viewHeight);
        // Registration and init get the pixel size; the body is used right after init, so init
        // must leave it set.
        registerEntity(EntityType.STRUCTURE);
        init(viewWidth, viewHeight, spawnPos, factionID);
        // Ground units get strong gravity so they stay on the ground; air units get none and keep
        // their altitude unless a force moves them.
        if (groundUnit) {
            body.setGravityScale(20);
        } else {
            body.setGravityScale(0);
        }
        bodyPos.set(body.getPosition());
        // Applies the initial facing, which is 0 degrees, converted to radians.
        body.setTransform(bodyPos.x, bodyPos.y, desiredFacing * MathUtils.degreesToRadians);

        // Fixed rotation keeps hulls upright when forces push them; damping bleeds off velocity
        // once the movement force stops.
        body.setFixedRotation(true);
        body.setLinearDamping(STRUCTURE_LINEAR_DAMPING);
        desiredPosition.set(bodyPos);
        // Units spawned right of x = 0 start flipped, facing left.
        flipX = spawnPos.x > 0 ? true : false;

        // Needs modelType, which is set above.
        addStructureActions();
    }

    /**
     * Loads the player's fleet, then spawns it at x = 0. spawnFleet treats that x as non-negative,
     * so ground units are laid out toward positive x.
     */
    public static void addPlayerStructures() {
        Fleet.playerFleet.loadFleet();
        fleetSpawnPos.set(0, 325);
        spawnFleet(Fleet.playerFleet, fleetSpawnPos);
    }

    /**
     * Builds a new enemy fleet with one test unit carrying an ECM_LASER, publishes it as
     * Fleet.enemyFleet, and spawns it at x = 150 with a random height between 300 and 350.
     */
    public static void addEnemyStructures() {
        fleetSpawnPos.set(150, MathUtils.random(300f, 350f));
        Fleet fleet = new Fleet(Faction.ID.ENEMY, null);
        Fleet.enemyFleet = fleet;
        Array<Module.ModuleType> enemyDreadNoughtLoadout = new Array<Module.ModuleType>();
        enemyDreadNoughtLoadout.add(Module.ModuleType.ECM_LASER);
        fleet.createTestUnit(enemyDreadNoughtLoadout);
        spawnFleet(fleet, fleetSpawnPos);
    }

    /**
     * Air units start at spawnPos, each 5 units higher than the last, with x jittered by up to 50
     * either way. Ground units and buildings step along a fixed ground row, 40 units apart, away
     * from x = 0. For spawnPos.x = 150, the first ground unit takes x = 150 and the next spot is
     * 190. If a building lies within 30 of 190, startPos moves to 190 and the check moves on to
     * 230. The loop stops once the spot after startPos is free.
     */
    private static void spawnFleet(Fleet fleet, Vector2 spawnPos) {
        airSpawn.set(spawnPos.x, spawnPos.y);
        groundSpawn.set(spawnPos.x, 20.720001f);
        // A negative spawn x makes the steps go left, a zero or positive x makes them go right.
        int sign = spawnPos.x < 0 ? -1 : 1;
        int spawnSeparation = 40;
        float wallBuffer = spawnSeparation * sign;
        for (Unit unit : fleet.getUnits()) {
            if (unit.getStructureModel().type == StructureModel.Type.NONE) {
                continue; // skip making a structure for NONE type units
            }
            boolean groundUnit = unit.getStructureModel().groundUnit;
            boolean buildingUnit = unit.getStructureModel().buildingUnit;
            if (groundUnit || buildingUnit) { // ground units/structures
                startPos.x = groundSpawn.x;
                startPos.y = groundSpawn.y;
                groundSpawn.x += wallBuffer;
                Structure occupying = Structure.isGroundSpotOccupied(groundSpawn.x, 30);
                while (occupying != null) {
                    startPos.x = groundSpawn.x;
                    startPos.y = groundSpawn.y;
                    groundSpawn.x += wallBuffer;
                    occupying = Structure.isGroundSpotOccupied(groundSpawn.x, 30);
                }
            } else {
                startPos.x = airSpawn.x - MathUtils.random(-50, 50);
                startPos.y = airSpawn.y;
                airSpawn.y += 5f;
            }
            // startPos is one shared static vector, so each unit receives the same object holding
            // that unit's position.
            unit.toStructure(startPos, fleet.factionID);
        }
    }

    public void stopChasing() {
        chasing = false;
    }

    /**
     * Worked out from the installed modules on each call; the bomber field, which updateTarget and
     * seek read, is not changed here.
     */
    public boolean isBomber() {
        for (Module module : getAllInstalledModules()) {
            if (Module.isBombModule(module.moduleType)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMineLayer() {
        for (Module module : getAllInstalledModules()) {
            if (module.moduleType.isType(Module.mineTypes)) {
                return true;
            }
        }
        return false;
    }

    public void setTarget(Entity targetEntity) {
        super.setTarget(targetEntity);
    }

    /**
     * Giving a waypoint drops the current target and any chase, so goToWaypoints follows the list
     * next. The point is copied into a pooled vector so the caller may reuse its own. For ground
     * units, the height is replaced by ground height plus half the unit's height, the same height
     * goToWaypoints uses. The structure is also recorded in Targeting's list of player-waypointed
     * structures.
     */
    public void addWaypoint(Vector2 point) {
        unSetTarget();
        waypointSetTime = Main.frame;
        stopChasing();
        Vector2 copy = Tools.obtainVector2FromPool();
        copy.set(point);
        if (groundUnit) {
            copy.y = Physics.WORLD_GROUND_HEIGHT + height / 2;
        }
        waypoints.add(copy);
        Targeting.playerSetWaypointStructs.add(this);
    }

    /**
     * Returns the removed vector to the pool; with the list empty, the desired position falls back
     * to where the body is now.
     */
    public void removeWaypoint(int index) {
        Tools.releaseVector2ToPool(waypoints.removeIndex(index));
        if (waypoints.size == 0) {
            desiredPosition.set(bodyPos);
        }
    }

    public void clearWaypoints() {
        for (int i = 0; i < waypoints.size; i++) {
            Tools.releaseVector2ToPool(waypoints.get(i));
        }
        waypoints.clear();
        desiredPosition.set(bodyPos);
    }

    /**
     * The live list, not a copy; changes to it affect movement directly.
     */
    public Array<Vector2> getWaypoints() {
        return waypoints;
    }

    /**
     * Needs the body, because acceleration is stored as a force: base acceleration times body
     * mass. applyForceToCenter then gives the same acceleration whatever the mass; a base of 2 and
     * a mass of 50 give 100. Health is reset to full, and perks apply only to player structures.
     */
    public void setDataFromModel(StructureModel data) {
        hardpointData = data.hardpoints;
        acceleration = data.baseAcceleration * body.getMass();
        maxSpeed = data.maxSpeed;
        maxHealth = data.maxHealth;
        health = maxHealth;
        name = data.getName();
        explosionType = data.explosionType;
        explosiveDamage = data.explosionDamage;
        explosionStrength = data.explosionStrength;
        explosionRange = data.explosionRange;
        if (factionID == Faction.ID.PLAYER) {
            applyPerks();
        }
    }

    private void addStructureActions() {
        switch (modelType) {
            case CARRIER:
                structureActions = new StructureActions.CarrierActions(this);
                break;
            default:
                structureActions = new StructureActions.BaseActions(this);
                break;
        }
    }

    /**
     * Each call multiplies again, so a second call with fasterShips enabled raises acceleration
     * and speed by 1.44 in total instead of 1.2. Buildings are not sped up.
     */
    public void applyPerks() {
        PerkManager manager = PerkManager.getPerkManager(factionID);
        if (manager.autoRepair.isEnabled()) {
            autoRepairEnabled = true;
        }
        if (manager.fasterShips.isEnabled() && !building) {
            acceleration *= 1.2f;
            maxSpeed *= 1.2f;
        }
    }

    /**
     * Passes the new faction to the module on each hardpoint, so its shots belong to the new side.
     */
    public void setFactionID(Faction.ID faction) {
        factionID = faction;
        for (Hardpoint hardpoint : hardpoints) {
            hardpoint.installedModule.factionID = faction;
        }
    }

    public String toString() {
        return name;
    }

    /**
     * Order matters: hardpoints follow the body before the AI runs, and the AI sets offsetPush and
     * accelForce before they are applied later in the same frame. Every 30 frames, units found
     * outside the world are pushed back in.
     */
    public void update() {
        genericEntityUpdate();
        for (Hardpoint hardpoint : hardpoints) {
            hardpoint.update();
        }
        runAI();
        if (!building) {
            changeFlip();
        }
        if (structureActions != null) {
            structureActions.update();
        }
        if (!offsetPush.isZero()) {
            body.applyForceToCenter(offsetPush, true);
        }
        if (!accelForce.isZero()) {
            applyAccelForce();
        }
        if (Main.frame % 30 == 0) {
            constrainInsideWorld();
        }
    }

    private void constrainInsideWorld() { // corrects units that are outside world boundaries
        if (Physics.isOutsideWorldBoundaries(bodyPos.x, bodyPos.y)) {
            Physics.pushInsideWorld(body);
        }
    }

    /**
     * flips sprite and hardpoints toward the target or guarded entity
     */
    private void changeFlip() {
        // Throttled by wall-clock milliseconds, not frames. lastFlipTime only advances when there
        // is a target or guard, so the first target after a quiet spell is checked at once.
        long time = TimeUtils.millis();
        if (time - lastFlipTime < flipInterval) {
            return;
        }
        Entity enemy = null;
        if (targetEntity != null) {
            enemy = targetEntity;
        } else if (guardedEntity != null) {
            enemy = guardedEntity;
        }
        if (enemy != null) {
            lastFlipTime = time;
            // With this unit at x 50, an enemy at 100 gives a difference of 50 and faces right
            // (flipX false), while one at 60 gives 10 and faces left. A difference of exactly 20
            // leaves the facing unchanged.
            float diff = enemy.bodyPos.x - bodyPos.x;
            if (diff < 20) {
                flipX = true;
            } else if (diff > 20) {
                flipX = false;
            }
            for (Hardpoint hardpoint : hardpoints) {
                hardpoint.flipHorizontal(flipX);
            }
        }
    }

    /**
     * Adds the full repair amount only when at least that much health is missing, so health never
     * goes past the maximum. With amount 5, max 100 and health 97, nothing is repaired.
     */
    public void autoRepair() {
        if (!autoRepairEnabled) {
            return;
        }
        int repairAmount = PerkManager.autoRepairAmount;
        if (maxHealth - health >= repairAmount) {
            health += repairAmount;
        }
    }

    /**
     * Pushes an air unit up or down, away from the nearest structure, when they are too close. The
     * check runs every 10 frames, or every 120 when the framerate is slow, and units with
     * waypoints check only on frames where the offset frame number divides by 100.
     */
    private void avoidStacking() {
        if (FramerateManager.isFramerateSlow()) {
            avoidStackingEveryNFrames = 120;
        } else {
            avoidStackingEveryNFrames = 10;
        }
        // this allows rough "jittering" by all units
        // so that same-frame checks can be avoided
        // but still keep performance improvements
        if ((Main.frame + frameOffset) % avoidStackingEveryNFrames != 0) {
            return;
        }
        // units with waypoints are checked less often
        if (waypoints.size > 0 && (Main.frame + frameOffset) % 100 != 0) {
            return;
        }
        myPos.set(bodyPos);
        Entity struct = Targeting.getNearestFromListExcludeSelf(this, Entity.structures);
        if (struct == null) {
            return;
        }
        // Only yields to neighbours that are not lighter by more than 1 mass unit, so heavy units
        // hold their place and light ones move.
        if (mass - struct.mass > 1) {
            return;
        }
        nearPos.set(struct.bodyPos);
        float distSquared = myPos.dst2(nearPos);
        float bufferRoom = 20;
        // The trigger distance is the unit's own height plus 20 world units, compared as squares
        // to avoid a square root.
        float range = height + bufferRoom;
        if (distSquared <= range * range) {
            stackDiff.set(myPos).sub(nearPos);
            float multiplier = 20;
            // Takes the larger of 20 times the mass and the movement force, then multiplies by 15.
            // With mass 10 and acceleration 100, that is max(200, 100) * 15 = 3000. A unit below
            // its neighbour is pushed down, and one above it, or level with it, is pushed up.
            float maxForce = Math.max(multiplier * mass, acceleration) * 15f;
            force.set(maxForce, 0);
            if (stackDiff.y < 0) {
                force.setAngle(-90);
            } else {
                force.setAngle(90);
            }
            offsetPush.set(force);
        }
    }

    /**
     * Runs on every frame for ground units and pushes them apart horizontally, with a force of 100
     * times the mass, when the nearest ground unit is within this unit's bodyRadius.
     */
    private void avoidGroundStacking() {
        if (building) {
            return;
        }
        myPos.set(bodyPos);
        Entity struct = Targeting.getNearestFromListExcludeSelf(this, Entity.groundUnits);
        if (struct == null) {
            return;
        }
        if (mass - struct.mass > 1) { // only avoid units of equal or lesser mass
            return;
        }
        nearPos.set(struct.bodyPos);
        float distSquared = myPos.dst2(nearPos);
        float range = bodyRadius;
        if (distSquared <= range * range) {
            stackDiff.set(myPos).sub(nearPos);
            float multipler = 100;
            float maxForce = mass * multipler;
            if (stackDiff.x > 0) {
                force.set(maxForce, 0);
            } else if (stackDiff.x < 0) {
                force.set(-maxForce, 0);
            } else { // equal x values, nudge this unit slightly along x so the next check can push them apart
                force.setZero();
                body.setTransform(myPos.x + MathUtils.random(1f), myPos.y, body.getAngle());
            }
            offsetPush.set(force);
        }
    }

    /**
     * These run every frame. UPDATE CAREFULLY!
     */
    void runAI() {
        // player units default to ignoring enemies, but not when allied or auto-moving
        if (factionID != Faction.ID.PLAYER || alliedUnit || autoMove) {
            targetingAI();
        }
        // Cleared before the stacking checks, which mostly return early, so the push lasts only
        // for the frame in which it was computed.
        offsetPush.setZero();
        if (!groundUnit) {
            avoidStacking();
        } else {
            if (!DISABLE_GROUND_STACKING) {
                avoidGroundStacking();
            }
        }
        if (Main.frame % 15 == 0) {
            // Reset first because goToWaypoints can return without setting it; the unit then
            // coasts on damping until the next 15-frame update.
            accelForce.set(Vector2.Zero);
            goToWaypoints();
        }
        if (waypoints.size == 0) {
            // only seek on its own while there are no waypoints
            if ((Main.frame + frameOffsetTwo) % 30 == 0) {
                seek();
            }
        }
    }

    private void targetingAI() {
        if (targetEntity != null) {
            if (targetEntity.factionID == factionID) {
                // A target that now shares this unit's faction, for instance after setFactionID,
                // is dropped before any other check.
                targetEntity = null; // prevents targetting a blue-on-blue
            }
        }
        // With no target and no guard, search every 30 frames. A destroyed target or guard is
        // dropped and replaced at once.
        if (targetEntity == null && guardedEntity == null) {
            if (Main.frame % 30 == 0) {
                updateTarget();
            }
        } else if (targetEntity != null && targetEntity.destroyed) {
            unSetTarget();
            updateTarget();
        } else if (guardedEntity != null && guardedEntity.destroyed) {
            unSetTarget();
            updateTarget();
        } else {
            // Targets that are still valid are refreshed every 180 frames, unless the player chose
            // the target or the guard.
            if ((Main.frame + frameOffsetThree) % 180 == 0) {
                if (!targetSetByPlayer && !guardedSetByPlayer) {
                    updateTarget();
                }
            }
        }
    }

    /**
     * Steers toward chasePoint while chasing, or else toward the first waypoint. Ground units have
     * the point's height forced to ground level, which changes the stored waypoint or chasePoint
     * itself. Arriving within 16 units removes a waypoint but leaves a chase point, which seek
     * later replaces. For a point at (100, 0) seen from (0, 0) with acceleration 120, the force is
     * (120, 0).
     */
    void goToWaypoints() {
        Vector2 point;
        boolean removePoint = true;
        if (chasing) {
            point = chasePoint;
            removePoint = false;
        } else if (waypoints.size > 0) {
            point = waypoints.get(0);
            removePoint = true;
        } else {
            return;
        }
        if (groundUnit) {
            point.y = Physics.WORLD_GROUND_HEIGHT + (height / 2);
        }
        float range = 16;
        if (point.dst2(bodyPos) < range * range) {
            if (removePoint) {
                removeWaypoint(0);
            }
            return;
        }
        accelForce.set(point).sub(bodyPos).nor();
        accelForce.scl(acceleration);
    }

    private void applyAccelForce() {
        body.applyForceToCenter(accelForce, true);
    }

    /**
     * Repair and shield-booster units without waypoints first look for an ally to support within
     * 1000 units and guard it instead of attacking. Bombers prefer ground targets of the opposing
     * faction and fall back to any structure target. When nothing is found, the current target
     * stays.
     */
    private void updateTarget() {
        // prioritize helper units first
        if ((repairUnit || shieldBoosterUnit) && waypoints.size == 0) {
            Entity supportTarget = null;
            if (repairUnit) {
                supportTarget = Targeting.getRepairTarget(this, 1000);
            }
            if (shieldBoosterUnit && supportTarget == null) {
                supportTarget = Targeting.getShieldBoostTarget(this, 1000);
            }
            if (supportTarget != null) {
                setGuardTarget(supportTarget);
                return;
            }
        }


        Entity newTarget = null;
        if (bomber) {
            newTarget = Targeting.getNewGroundTarget(this, Faction.getOpposingFaction(factionID));
            if (newTarget == null) {
                // target any enemy structure if no ground targets are available
                newTarget = Targeting.getNewStructureTarget(this);
            }
        } else {
            newTarget = Targeting.getNewStructureTarget(this);
        }
        if (newTarget != null) {
            setTarget(newTarget);
        }
    }

    /**
     * Clears chasing every time, so with no guard and no target, goToWaypoints falls back to the
     * waypoints, or does nothing.
     */
    private void seek() {
        chasing = false;
        // first decide if we are guarding another unit, bombing or attacking
        if (guardedEntity != null) {
            followGuarded();
        } else if (targetEntity != null) {
            if (bomber) {
                moveToBombingPosition();
            } else { // approach target
                approachTarget();
            }
        }

    }

    /**
     * Chases the guarded unit only while it is more than 50 units away; closer than that, the unit
     * keeps still.
     */
    private void followGuarded() {
        boolean nearGuard = true;
        if (bodyPos.dst(guardedEntity.bodyPos) > 50) {
            nearGuard = false;
        }
        if (!nearGuard) {
            chasing = true;
            chasePoint.set(guardedEntity.bodyPos);
        }
    }

    /**
     * The bombing window is within 3 units of the target's x, and between 100 and 200 units above
     * it. For a target at (200, 30) and a unit at (150, 400), the height difference is 370, so the
     * chase point becomes (200, 230), capped 10 below the ceiling. When only x is off, the current
     * height is kept.
     */
    private void moveToBombingPosition() {
        if (targetEntity == null) {
            return;
        }
        bombingPoint.set(targetEntity.bodyPos);
        float enemyX = bombingPoint.x;
        float enemyY = bombingPoint.y;
        float unitX = bodyPos.x;
        float unitY = bodyPos.y;
        float xDiff = unitX - enemyX;
        float yDiff = unitY - enemyY;
        float maxAltitudeDifference = 200;
        float lowAltitudeBuffer = 100;
        boolean nearBombingPosition = false;
        float xTolerance = 3;
        if ((Math.abs(xDiff) < xTolerance && yDiff >= lowAltitudeBuffer && yDiff <= maxAltitudeDifference)) {
            nearBombingPosition = true;
        }
        if (!nearBombingPosition) {
            chasing = true;
            if (yDiff > maxAltitudeDifference) {
                unitY = enemyY + maxAltitudeDifference;
            } else if (yDiff < lowAltitudeBuffer) {
                unitY = enemyY + lowAltitudeBuffer;
            }
            float ceiling = Physics.WORLD_CEILING - 10;
            unitY = Math.min(ceiling, unitY);
            chasePoint.set(bombingPoint.x, unitY);
        }
    }

    /**
     * The attitude decides whether the unit closes in or backs off. AGGRESSIVE backs off only
     * within 75 units, and RETREAT within 1000. NORMAL holds once every weapon is in range, and
     * DEFENSIVE once at least one is. Mine layers and unarmed units use fixed radii of 200 and 500
     * instead. A NORMAL unit with no weapons and neither flag set holds at once, since 0 >= 0.
     */
    private void approachTarget() {
        seekPoint.set(targetEntity.bodyPos);
        int weaponsInRange = countWeaponsInRange(seekPoint);
        int totalWeapons = getAllInstalledWeapons().size;
        float distSquared = bodyPos.dst2(seekPoint);
        boolean keepDistance = false;
        switch (attitude) {
            case AGGRESSIVE:
                float closeEnough = 75;
                if (distSquared <= closeEnough * closeEnough) {
                    keepDistance = true;
                }
                break;
            case NORMAL:
                boolean specialUnit = mineLayer || unarmed;
                float maxFiringRange = 200;
                maxFiringRange *= maxFiringRange; // we will be comparing to distSquared, so don't need to sqrt above line
                if (specialUnit ? distSquared <= maxFiringRange : weaponsInRange >= totalWeapons) {
                    keepDistance = true;
                }
                break;
            case DEFENSIVE:
                specialUnit = mineLayer || unarmed;
                maxFiringRange = 500;
                maxFiringRange *= maxFiringRange; // we will be comparing to distSquared, so don't need to sqrt above line
                if (specialUnit ? distSquared <= maxFiringRange : weaponsInRange >= 1) {
                    keepDistance = true;
                }
                break;
            case RETREAT:
                float retreatDistance = 1000;
                if (distSquared <= retreatDistance * retreatDistance) {
                    keepDistance = true;
                }
                break;
            default:
                Tools.FatalError("unhandled structure attitude");
                return;
        }
        if (!keepDistance) {
            chasing = true;
            chasePoint.set(seekPoint);
            // The chase point is kept at least 50 units high, even when the target sits lower.
            if (chasePoint.y < 50) {
                chasePoint.y = 50;
            }
        } else {
            // close enough: move away from the target, staying inside the world borders
            chasing = true;
            // Moves to the point mirrored through this unit, away from the target. With the unit
            // at (100, 200) and the target at (150, 200), the flee point is (50, 200), then
            // clamped to 100 units inside the side walls, the ground and the ceiling.
            fleePos.set(bodyPos);
            float difX = fleePos.x - seekPoint.x;
            float difY = fleePos.y - seekPoint.y;
            fleePos.set(fleePos.x + difX, fleePos.y + difY);
            float border = 100;
            float min = Physics.WORLD_LEFT_BOUNDARY + border;
            float max = Physics.WORLD_RIGHT_BOUNDARY - border;
            if (fleePos.x < min) {
                fleePos.x = min;
            }
            if (fleePos.x > max) {
                fleePos.x = max;
            }
            min = Physics.WORLD_GROUND_HEIGHT + border;
            max = Physics.WORLD_CEILING - border;
            if (fleePos.y < min) {
                fleePos.y = min;
            }
            if (fleePos.y > max) {
                fleePos.y = max;
            }
            chasePoint.set(fleePos);
        }
    }

    /**
     * @return number of weapons that would have enough range to fire on the
     * targetPosition
     */
    private int countWeaponsInRange(Vector2 targetPos) {
        // A weapon counts only if its range covers the distance plus 50 units of padding, so with
        // a target 150 away, a 190-range weapon is not counted. The local list is the shared
        // static buffer, refilled by this call.
        int inRange = 0;
        float distance = targetPos.dst(bodyPos);
        Array<Module> weapons = getAllInstalledWeapons();
        for (int i = 0; i < weapons.size; i++) {
            Module mod = weapons.get(i);
            float padding = 50;
            if (mod.maxFiringRange >= (distance + padding)) {
                inRange++;
            }
        }
        return inRange;
    }

    public String getName() {
        return name;
    }

    public Fixture getFixture() {
        return fixture;
    }

    public Body getBody() {
        return body;
    }

    /**
     * True once at least 100 ms of Main.millisTime have passed since the last reportShotFired.
     */
    public boolean OKToFire() {
        return (Main.millisTime - lastShotTime >= intervalBetweenShots);
    }

    public void reportShotFired() {
        lastShotTime = Main.millisTime;
    }

    /**
     * Returns the pooled scratch vectors and nulls the fields, so any later use throws instead of
     * touching a vector that the pool has handed out again. Each hardpoint's module is then
     * destroyed and its vectors released.
     */
    public void processRemoval() {
        Tools.releaseVector2ToPool(force);
        Tools.releaseVector2ToPool(nearPos);
        Tools.releaseVector2ToPool(myPos);
        Tools.releaseVector2ToPool(fleePos);
        Tools.releaseVector2ToPool(seekPoint);
        Tools.releaseVector2ToPool(stackDiff);
        Tools.releaseVector2ToPool(accelForce);
        Tools.releaseVector2ToPool(bombingPoint);
        Tools.releaseVector2ToPool(spriteOffset);
        Tools.releaseVector2ToPool(chasePoint);
        force = null;
        nearPos = null;
        myPos = null;
        fleePos = null;
        seekPoint = null;
        stackDiff = null;
        accelForce = null;
        bombingPoint = null;
        spriteOffset = null;
        chasePoint = null;
        for (Hardpoint hardpoint : hardpoints) {
            removeModuleFromHardpoint(hardpoint);
        }
    }

    /**
     * Needs setDataFromModel first, for the offset at the given index. The x offset is mirrored
     * while the structure is flipped, and the Hardpoint constructor adds the sprite offset. Each
     * call appends a new hardpoint and records the module in the flat module list.
     */
    public void addModuleToHardpoint(Module module, int index) {
        module.parentStructure = this;
        Vector2 offsetSetting = hardpointData.get(index).offset;
        float xPos = offsetSetting.x;
        float yPos = offsetSetting.y;
        xPos = module.parentStructure.flipX ? xPos * -1 : xPos; // mirror x offset when flipped
        Hardpoint hardpoint = new Hardpoint(xPos, yPos, this);
        hardpoint.flipX = module.parentStructure.flipX;
        hardpoints.add(hardpoint);
        hardpoint.installedModule = module;
        hardpoint.installedModule.factionID = factionID;
        hardpoint.installedModule.hardpoint = hardpoint;
        modules.add(module);
    }

    /**
     * A second call on the same hardpoint does nothing, because of the null check. The Hardpoint
     * object itself stays in hardpoints, with its vectors now null.
     */
    public void removeModuleFromHardpoint(Hardpoint hardpoint) {
        if (hardpoint.installedModule != null) {
            modules.removeValue(hardpoint.installedModule, true);
            hardpoint.installedModule.destroy();
            hardpoint.installedModule = null;
            Tools.releaseVector2ToPool(hardpoint.worldPos);
            Tools.releaseVector2ToPool(hardpoint.offset);
            hardpoint.worldPos = null;
            hardpoint.offset = null;
        }
    }

    public Array<Module> getAllInstalledModules() {
        return modules;
    }

    /**
     * Returns the shared static buffer, refilled from this structure's modules on every call.
     */
    public Array<Module> getAllInstalledWeapons() {
        weapons.clear();
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (mod.isWeapon()) {
                weapons.add(mod);
            }
        }
        return weapons;
    }

    /**
     * getCannons and getMissiles build a new array on each call, unlike getAllInstalledWeapons.
     */
    public Array<Module> getCannons() {
        Array<Module> mods = new Array<Module>();
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (Module.cannonTypes.contains(mod.moduleType)) {
                mods.add(mod);
            }
        }
        return mods;
    }

    public Array<Module> getMissiles() {
        Array<Module> mods = new Array<Module>();
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (Module.missileTypes.contains(mod.moduleType)) {
                mods.add(mod);
            }
        }
        return mods;
    }

    /**
     * The offset is in world units from the body centre, and worldPos is recomputed from it by
     * update each frame. Both vectors come from the pool and are released in
     * removeModuleFromHardpoint.
     */
    public static class Hardpoint {
        public Vector2 worldPos = Tools.obtainVector2FromPool();
        private Vector2 offset = Tools.obtainVector2FromPool();
        private Module installedModule;
        private Structure parentStruct;
        boolean flipX;

        /**
         * The parent's sprite offset is in pixels, so it is converted to world units before it is
         * added, with x mirrored when the parent is flipped.
         */
        Hardpoint(float x, float y, Structure parentStruct) {
            this.offset.set(x, y);
            this.parentStruct = parentStruct;
            if (this.parentStruct.spriteOffset != null) {
                float otherX = parentStruct.spriteOffset.x;
                otherX = parentStruct.flipX ? -otherX : otherX;
                this.offset.add(Tools.toWorld(otherX), Tools.toWorld(parentStruct.spriteOffset.y));
            }
        }

        public void update() {
            worldPos.set(parentStruct.bodyPos);
            worldPos.add(offset);
        }

        /**
         * Negates the offset only when the state changes, so repeating the same call does not
         * toggle it back.
         */
        public void flipHorizontal(boolean flipped) {
            if (this.flipX != flipped) {
                flipX = flipped;
                offset.x = -offset.x;
            }
        }
    }

    /**
     * returns the building found within distance of x pos;
     * null if empty
     */
    public static Structure isGroundSpotOccupied(float xPos, float distance) {
        for (Entity entity : Entity.structures) {
            Structure struct = (Structure) entity;
            if (struct.building && Math.abs(xPos - struct.bodyPos.x) <= distance) {
                return struct;
            }
        }
        return null;
    }

    /**
     * Returns the first active shield in module order; getLargestActiveShield instead picks the
     * largest.
     */
    public Shield getActiveShield() {
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (mod.shield != null) {
                if (mod.shield.active) {
                    return mod.shield;
                }
            }
        }
        return null;
    }

    public Shield getLargestActiveShield() {
        Array<Shield> allShields = getAllShieldsLargestFirst();
        for (int i = 0; i < allShields.size; i++) {
            Shield shield = allShields.get(i);
            if (shield.active) {
                return shield;
            }
        }
        return null;
    }

    /**
     * Returns the first anti-shield in module order, whether or not it is active.
     */
    public Shield getAntiShield() {
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (mod.shield != null) {
                if (mod.shield.antiShield) {
                    return mod.shield;
                }
            }
        }
        return null;
    }

    /**
     * Only shield and repair modules count as non-weapons; a structure with no modules counts as
     * unarmed, since 0 equals 0.
     */
    public boolean isUnarmed() {
        int totalModules = 0;
        int noWeaponModules = 0;
        for (Module mod : modules) {
            totalModules++;
            if (mod.moduleType.isType(Module.shieldTypes)) {
                noWeaponModules++;
            } else if (mod.moduleType.isType(Module.repairTypes)) {
                noWeaponModules++;
            }
        }
        return noWeaponModules == totalModules;
    }

    private static Comparator<Shield> shieldSizeCompLargestFirst = new Comparator<Shield>() {
        @Override
        public int compare(Shield shield1, Shield shield2) {
            // The size difference is truncated to an int, so sizes 3.5 and 3.2 give 0 and count as
            // a tie, and an anti-shield is then placed first.
            int diff = (int) (shield2.size - shield1.size);
            if (diff == 0) {
                if (shield2.antiShield) { // prioritize anti-shields first if they are of equal size
                    return 1;
                } else if (shield1.antiShield) {
                    return -1;
                }
            }
            return diff;
        }
    };

    /**
     * Sorts and returns the shared static buffer, so a later call from any structure reorders or
     * replaces it.
     */
    public Array<Shield> getAllShieldsLargestFirst() {
        shields.clear();
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (mod.shield != null) {
                shields.add(mod.shield);
            }
        }
        shields.sort(shieldSizeCompLargestFirst);
        return shields;
    }

    public float getTotalMaxShieldCharge() {
        float charge = 0;
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (mod.shield != null) {
                charge += mod.shield.maxCharge;
            }
        }
        return charge;
    }

    /**
     * With maximum charges 100 and 50 and charges of 80 and -10, this returns 80, and
     * getShieldMissing returns 150 - 80 = 70.
     */
    public float getTotalShieldCharge() {
        // only positive charges are counted, regardless of whether the shield is active
        float charge = 0;
        for (int i = 0; i < modules.size; i++) {
            Module mod = modules.get(i);
            if (mod.shield != null) {
                if (mod.shield.charge > 0) {
                    charge += mod.shield.charge;
                }
            }
        }
        return charge;
    }

    /** returns the amount of shield missing available to be charged by shield booster */
    public float getShieldMissing() {
        float maxCharge = getTotalMaxShieldCharge();
        float currentCharge = getTotalShieldCharge();
        return maxCharge - currentCharge;
    }

    @Override
    public void applyExplosiveDamage(Explosion explosion, float damage, Entity entity) {
        // Explosions from an entity of the same faction do no damage.
        if (entity.factionID != factionID) {
            setHealth(getHealth() - damage);
            setLastDamageTick(damage);
        }
    }

    @Override
    public void applyNormalDamage(float damage) {
        super.applyNormalDamage(damage);
        setLastDamageTick(damage);
    }

    /**
     * In game ticks; before any damage, this is the whole tick count since lastDamageTick started
     * at 0.
     */
    public long ticksSinceLastDamage() {
        return Main.tick - lastDamageTick;
    }

    /**
     * Zero or negative damage does not reset the counter.
     */
    public void setLastDamageTick(float damage) {
        if (damage > 0) {
            lastDamageTick = Main.tick;
        }
    }

    @Override
    public void onContact(Object other) {
    }

    /**
     * Recomputed from the model type rather than read from the groundUnit field.
     */
    public boolean isGroundUnit() {
        return StructureModel.isGroundUnit(modelType);
    }

    public int getModelValue() {
        StructureModel model = modelType.getModel();
        return model.getCost();
    }

    /** returns value of structure with all modules installed */
    public int getTotalValue() {
        StructureModel model = modelType.getModel();
        int value = model.getCost();
        for (Hardpoint hardpoint : hardpoints) {
            Module.ModuleType moduleType = hardpoint.installedModule.moduleType;
            int moduleValue = ModuleData.getModuleValue(moduleType);
            value += moduleValue;
        }
        return value;
    }

    /**
     * Removes the structure from the selection and the control groups first. The destruction hook
     * of its actions is skipped when removedByGod is set.
     */
    protected void destroy() {
        InputHandler.selectedStructs.removeValue(this, true);
        InputHandler.removeFromControlGroups(this);
        if (!removedByGod) {
            if (structureActions != null) {
                structureActions.onDestroy();
            }
        }
        super.destroy();
    }

    public enum Attitude {
        NORMAL("normal"), AGGRESSIVE("aggressive"), DEFENSIVE("defensive"), RETREAT("retreat");

        private String attitudeName;

        Attitude(String name) {
            this.attitudeName = name;
        }

        public String getAttitudeName() {
            return attitudeName;
        }

        /**
         * Exact, case-sensitive match on the lowercase names; an unknown name returns null.
         */
        public static Attitude getByName(String name) {
            for (Attitude a : values()) {
                if (a.attitudeName.equals(name)) {
                    return a;
                }
            }
            return null;
        }

        public String toString() {
            return attitudeName;
        }
    }

    /**
     * Reloads only the sprite; view sizes, body and sprite offset keep their constructor values.
     */
    public void resetSprite() {
        sprite = Main.instance.art.getStructureSprite(modelType);
    }
}
