/*
 * Models a turret or shield mounted on a structure hardpoint. It is built from per-type module
 * data, then upgrades are applied, then perks for the player faction. Each update copies the
 * hardpoint position and then either ticks the shield or runs the weapon path. The weapon path
 * retargets on staggered frames, refreshes distance and angle, recomputes the desired facing,
 * turns toward it by a capped step, and fires when aligned and in range. Firing checks the reload
 * window and the parent structure, then spawns a missile, mine, laser, bullet or bomb. Static sets
 * group the module types, and a static list holds every module until destroy removes it.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;

import org.alvania.superior.Faction;
import org.alvania.superior.Laser;
import org.alvania.superior.Main;
import org.alvania.superior.Shield;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Targeting;
import org.alvania.superior.WeaponSmokePuff;
import org.alvania.superior.data.Shop;
import org.alvania.superior.entity.Bomb;
import org.alvania.superior.entity.Bullet;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.entity.action.BulletActions;
import org.alvania.superior.modules.bomb.BomberAI;
import org.alvania.superior.modules.shield.ShieldData;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.Tools;

public class Module {
    /**
     * Each constant adds itself to every category set passed to its constructor, so one type can
     * belong to several sets: REPAIR_BEAM is in both pushBeamTypes and repairTypes, and the three
     * anti-shield types are also in shieldTypes. NONE is in no set.
     */
    public enum ModuleType {

        NONE("None"),
        LIGHT_MISSILE("light missile", missileTypes),
        MEDIUM_MISSILE("medium missile", missileTypes),
        HEAVY_MISSILE("heavy missile", missileTypes),
        FLAK_MISSILE("flak missile", missileTypes),
        ARMOR_MISSILE("armor missile", missileTypes),
        MULTI_MISSILE("multi missile", missileTypes),
        LIGHT_CANNON("light cannon", cannonTypes),
        MEDIUM_CANNON("medium cannon", cannonTypes),
        HEAVY_CANNON("heavy cannon", cannonTypes),
        FLAK_CANNON("flak cannon", cannonTypes),
        ULTRA_CANNON("ultra cannon", cannonTypes),
        DEFENSE_LASER("PD laser", laserTypes),
        HEAVY_DEFENSE_LASER("heavy PD Laser", laserTypes),
        ECM_LASER("ECM Laser", laserTypes),
        MEDIUM_LASER("medium laser", laserTypes),
        LARGE_LASER("large laser", laserTypes),
        FUSION_LASER("fusion laser", laserTypes),
        ION_LASER("ion laser", laserTypes),
        LIGHT_BOMB("light bomb", bombTypes),
        MEDIUM_BOMB("medium bomb", bombTypes),
        HEAVY_BOMB("heavy bomb", bombTypes),
        CLUSTER_BOMB("cluster bomb", bombTypes),
        LIGHT_SHIELD("light shield", shieldTypes),
        MEDIUM_SHIELD("medium shield", shieldTypes),
        HEAVY_SHIELD("heavy shield", shieldTypes),
        ULTRA_SHIELD("ultra shield", shieldTypes),
        TRACTOR_BEAM("tractor beam", pushBeamTypes),
        REPULSOR_BEAM("repulsor beam", pushBeamTypes),
        REPAIR_BEAM("repair beam", pushBeamTypes, repairTypes),
        SHIELD_BOOSTER_BEAM("shield booster", pushBeamTypes, repairTypes),
        MISSILE_SHIELD("missile shield", shieldTypes, antiShieldTypes),
        CANNON_SHIELD("cannon shield", shieldTypes, antiShieldTypes),
        LASER_SHIELD("laser shield", shieldTypes, antiShieldTypes),
        SMALL_LASER("small laser", laserTypes),
        LIGHT_MINE("light mine", mineTypes),
        MEDIUM_MINE("medium mine", mineTypes),
        HEAVY_MINE("heavy mine", mineTypes),
        ULTRA_MINE("ultra mine", mineTypes),
        FLAK_MINE("flak mine", mineTypes),
        ANTI_MINE("anti mine", mineTypes);
        private String moduleName;

        /**
         * The sets are static fields of Module. They are filled when this enum's constants are
         * constructed, so membership checks only work once ModuleType has been initialised.
         */
        ModuleType(String description, ObjectSet<ModuleType>... sets) {
            this.moduleName = description;

            for (ObjectSet<ModuleType> set : sets) {
                set.add(this);
            }
        }

        public String getModuleName() {
            return moduleName;
        }

        public boolean isType(ObjectSet<ModuleType> set) {
            return set.contains(this);
        }

        /**
         * Linear, case-sensitive search on the display name rather than the constant name: "PD
         * laser" gives DEFENSE_LASER, while "pd laser" or "DEFENSE_LASER" give null. A null
         * lookupName throws NullPointerException at equals.
         */
        public static ModuleType getByName(String lookupName) {
            for (ModuleType type : ModuleType.values()) {
                if (lookupName.equals(type.getModuleName())) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Printing a type yields its display name, such as "heavy cannon", not HEAVY_CANNON, so
         * valueOf on this string will not round-trip.
         */
        @Override
        public String toString() {
            return moduleName;
        }
    }

    /**
     * The constructor adds every new module here, and destroy removes it by identity.
     */
    public static Array<Module> modules = new Array<>();
    public static ObjectSet<ModuleType> missileTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> laserTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> cannonTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> bombTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> shieldTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> pushBeamTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> repairTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> antiShieldTypes = new ObjectSet<>();
    public static ObjectSet<ModuleType> mineTypes = new ObjectSet<>();
    /**
     * Grows by merging in buyable types on each getUnlockedTypes call and is never cleared here.
     */
    private static ObjectSet<ModuleType> unlockedTypes = new ObjectSet<>();

    public Sprite sprite;
    public Vector2 spriteOrigin = new Vector2();
    /**
     * Upper bound on how far aimAtTarget may turn the module in one call.
     */
    private float baseTurnSpeed = 5f; // degrees/frame
    /**
     * Set through setDurationUsed; it scales the reload gate in fireProjectile.
     */
    private float durationUsed = 1; // multiplier applied to the reload time
    public Vector2 worldPos = new Vector2();
    private Vector2 viewPos = new Vector2();
    public Entity targetEntity;
    public float distanceToTarget;
    public float angleToTarget;
    public Shield shield = null;
    /**
     * Two separate offsets stagger this module's periodic work against other modules.
     * frameOffsetOne drives the 15-frame retarget and the 3-frame distance refresh, and
     * frameOffsetTwo drives the 5-frame aim recompute.
     */
    private int frameOffsetOne = IntervalManager.getNextOffset();
    private int frameOffsetTwo = IntervalManager.getNextOffset();
    public Faction.ID factionID;
    public ModuleType moduleType;
    public Structure parentStructure;
    /**
     * Held in sprite rotation space, which is 90 degrees less than the facing returned by
     * getFacing.
     */
    private float currentRotation;
    private long lastShotTick;
    private int reloadTime;
    public boolean continuousFire;
    public float maxFiringRange;
    public boolean isBomb;
    public boolean healBeam;
    public Structure.Hardpoint hardpoint;

    /**
     * Order matters here. moduleType must be set before resetSprite picks the sprite, and the
     * shield must exist before applyUpgrades adds its bonuses. Perks run last, so their
     * multipliers scale upgraded values: a maxCharge of 100 with a +20 upgrade becomes 120, then
     * 144 with stronger shields.
     */
    public Module(Faction.ID factionID, ModuleType type) {
        this.factionID = factionID;
        moduleType = type;
        resetSprite();
        Main.instance.art.getAndStoreSpriteOrigin(sprite, spriteOrigin);
        // Starting far in the past means the reload gate passes on the first shot and isFiring
        // reports false.
        lastShotTick = -100000L;
        ModuleData.BaseModule moduleData = ModuleData.getModuleData(type);
        reloadTime = moduleData.reloadTime;
        // Mines ignore the data range and get 9999 as a base; the range upgrade is still added on
        // top.
        maxFiringRange = moduleType.isType(Module.mineTypes) ? 9999 : moduleData.maxRange;
        // add to static module collection
        modules.add(this);
        // The cast relies on shield types having ShieldData as their module data. parentStructure
        // has not been assigned yet at this point, which is why update initialises the shield
        // later.
        if (shieldTypes.contains(moduleType)) {
            ShieldData data = (ShieldData) moduleData;
            shield = new Shield(data, factionID, parentStructure);
        }
        applyUpgrades();
        if (factionID == Faction.ID.PLAYER) {
            applyPerks();
        }
        isBomb = Module.isBombModule(moduleType);
        healBeam = moduleType.isType(repairTypes);
    }

    /**
     * Adds the shop's buyable types to the shared set and returns that set itself, so anything
     * unlocked earlier stays in it and callers see every later addition.
     */
    public static ObjectSet<ModuleType> getUnlockedTypes() {
        for (ModuleType type : Shop.getBuyableModuleTypes()) {
            unlockedTypes.add(type);
        }
        return unlockedTypes;
    }

    /**
     * Range bonus is added and reload bonus subtracted. Because reloadTime is an int, the compound
     * assignment truncates: 60 with a bonus of 12.5 becomes 47.
     */
    private void applyUpgrades() {
        Upgrades.ModuleUpgrades upgrades = Upgrades.getUpgradesByModule(this);
        this.maxFiringRange += upgrades.getRangeBonus();

        float reloadBonus = upgrades.getReloadBonus();
        reloadTime += -1 * reloadBonus;

        if (shield != null) {
            shield.maxCharge += upgrades.getMaxChargeBonus();
            shield.rechargePerTick += upgrades.getRechargeBonus();
            if (shield.moduleType.isType(Module.antiShieldTypes)) { // apply shield type damage reduction
                // Anti-shield types start at a ratio of 0.5 that the upgrade lowers, so a bonus of
                // 0.1 gives 0.4. Every other shield gets a ratio of 1.
                shield.antiShieldDamageReduceRatio = 0.5f - upgrades.getDamageReductionBonus();
            } else {
                shield.antiShieldDamageReduceRatio = 1;
            }
        }
    }

    /**
     * The constructor calls this only for the player faction. It changes only shield values,
     * multiplying capacity by 1.2 and recharge by 1.5 when those perks are enabled.
     */
    private void applyPerks() {
        PerkManager pm = PerkManager.getPerkManager(factionID);
        if (shield != null) {
            if (pm.strongerShields.isEnabled()) {
                shield.maxCharge *= 1.2f;
            }
            if (pm.fasterRecharge.isEnabled()) {
                shield.rechargePerTick *= 1.5f;
            }
        }
    }

    /**
     * One scratch vector shared by all modules. Each call overwrites it, and only the angle
     * computed from it leaves the method.
     */
    static Vector2 predict = new Vector2();

    /**
     * Requires a non-null targetEntity. The pooled vector is released before returning.
     */
    public float getPredictiveAngleToTarget(float projectileSpeed) {
        predict.set(targetEntity.bodyPos);
        Vector2 v = Tools.obtainVector2FromPool();
        v.set(targetEntity.body.getLinearVelocity());
        // The lead time is the distance divided by the projectile speed. At 360 units away, speed
        // 180 and target velocity (10, 0), the aim point moves 20 units ahead along x.
        float t = worldPos.dst(predict) / projectileSpeed;
        v.scl(t);
        predict.add(v);
        Tools.releaseVector2ToPool(v);
        return Tools.getAngleFromAtoB(worldPos, predict);
    }

    /**
     * Aims straight at the target's current position with no lead.
     */
    public float getRawAngleToTarget() {
        return Tools.getAngleFromAtoB(worldPos, targetEntity.bodyPos);
    }

    public void setReloadTime(int reloadTime) {
        this.reloadTime = reloadTime;
    }

    /**
     * True for 100 ticks after the last shot.
     */
    public boolean isFiring() {
        return Main.tick - lastShotTick < 100;
    }

    private float aimError;
    private float desiredFacing;

    /**
     * Cannons lead the target using their projectile speed, and every other type aims directly.
     * The result only goes into desiredFacing, which aimAtTarget steers toward on every update.
     */
    public void calculateAim() {
        if (targetEntity == null) { return; }
        if (moduleType.isType(cannonTypes)) {
            desiredFacing = getPredictiveAngleToTarget(ModuleData.getCannonData(moduleType).projectileSpeed);
        } else {
            desiredFacing = getRawAngleToTarget();
        }
    }

    /**
     * Bombs always face -90 and skip aiming. Other modules turn by at most baseTurnSpeed toward
     * desiredFacing: with facing 10 and desired 30 the error is -20, the step is min(5, 20) = 5,
     * and the facing becomes 15.
     */
    private void aimAtTarget() {
        if (isBomb) {
            setFacing(-90);
            return;
        }
        if (targetEntity == null) { return; }
        aimError = Tools.constrainAngle180(getFacing() - desiredFacing);
        // Capping the step at the remaining error prevents overshoot: an error of 3 turns exactly
        // 3 and leaves aimError at the value weaponUpdate compares against 1.
        float turnStep = Math.min(baseTurnSpeed, Math.abs(aimError));
        if (aimError > 0) {
            adjustFacing(-turnStep);
        } else if (aimError < 0) {
            adjustFacing(turnStep);
        }
    }

    /**
     * The two accessors convert between facing and sprite rotation, so a facing of -90 is stored
     * as a rotation of -180.
     */
    private void setFacing(float r) {
        currentRotation = r - 90;
    }

    public float getFacing() {
        return currentRotation + 90;
    }

    private void adjustFacing(float r) {
        setFacing(getFacing() + r);
    }

    /**
     * Inclusive, and it uses distanceToTarget, which is refreshed only every third frame or in
     * setTarget.
     */
    public boolean isTargetWithinFiringRange() {
        return distanceToTarget <= maxFiringRange;
    }

    /**
     * The vector (0, 4) has length 4. setAngle keeps that length and points it along the facing,
     * so a facing of 0 gives (4, 0) added to worldPos.
     */
    public void storeProjectileLaunchPosition(Vector2 output) {
        output.set(0, 4); // offset from base of ship
        output.setAngle(getFacing());
        output.add(worldPos);
        // rotate offset based on turret angle
    }

    public Faction.ID getFactionID() {
        return factionID;
    }

    /**
     * A missing or destroyed target stops the shot only for non-bombs, since bombs drop without
     * one. With reloadTime 60, durationUsed 1 and lastShotTick 1000, the next shot is allowed from
     * tick 1060 on.
     */
    public void fireProjectile() {
        if (targetEntity == null || targetEntity.destroyed) { if (!isBomb) { return; } }
        long tick = Main.tick;
        if (tick < lastShotTick + reloadTime * durationUsed) {
            return;
        }
        // The parent structure can veto the shot; it is told a shot was fired before the
        // projectile is created.
        if (!parentStructure.OKToFire()) { return; }
        float angle = getFacing();
        parentStructure.reportShotFired();
        Vector2 v = Tools.obtainVector2FromPool();
        storeProjectileLaunchPosition(v);
        boolean renderSmoke = false;
        switch (moduleType) {
            case MEDIUM_MISSILE:
            case HEAVY_MISSILE:
            case ARMOR_MISSILE:
            case LIGHT_MISSILE:
            case FLAK_MISSILE:
            case MULTI_MISSILE:
                Missile m = Missile.createMissile(this, v, factionID, getFacing());
                if (moduleType == ModuleType.MULTI_MISSILE) {
                    m.applyMultiMissileSpawnerStats();
                }
                if (parentStructure.targetSetByPlayer) {
                    m.targetSetByPlayer = true;
                }
                renderSmoke = true;
                break;
            case LIGHT_MINE:
            case MEDIUM_MINE:
            case HEAVY_MINE:
            case ULTRA_MINE:
            case FLAK_MINE:
            case ANTI_MINE:
                Mine.createMine(this, v.x, v.y);
                break;
            // the following weapon types do not render weapon cloud
            case SMALL_LASER:
            case MEDIUM_LASER:
            case LARGE_LASER:
            case FUSION_LASER:
            case DEFENSE_LASER:
            case HEAVY_DEFENSE_LASER:
            case ECM_LASER:
            case ION_LASER:
            case TRACTOR_BEAM:
            case REPULSOR_BEAM:
            case REPAIR_BEAM:
            case SHIELD_BOOSTER_BEAM:
                // Setting continuousFire makes weaponUpdate skip retargeting and firing for as
                // long as it stays true.
                Laser.createLaserFromPool(this, targetEntity);
                continuousFire = true;
                break;
            case FLAK_CANNON:
                Bullet b = Bullet.createBullet(v, angle, getFactionID(), this);
                b.bulletActions = BulletActions.flakActions;
                // The flak bullet's maxRange is set to the last measured distance to the target.
                b.maxRange = distanceToTarget;
                renderSmoke = true;
                break;
            case MEDIUM_CANNON:
            case HEAVY_CANNON:
            case ULTRA_CANNON:
            case LIGHT_CANNON:
                Bullet.createBullet(v, angle, getFactionID(), this);
                renderSmoke = true;
                break;
            case LIGHT_BOMB:
            case MEDIUM_BOMB:
            case HEAVY_BOMB:
            case CLUSTER_BOMB:
                Bomb.createBomb(this, v, getFactionID());
                break;
            default:
                // NONE and the shield types have no firing branch and end up here.
                Tools.FatalError("invalid moduleType selected for module: " + moduleType);
                break;
        }
        if (renderSmoke) { WeaponSmokePuff.createWeaponSmokePuff(v.x, v.y, 60, 6); }
        // Adds 0 or 1 tick at random, both inclusive, so modules with equal reload times drift out
        // of step.
        lastShotTick = tick + MathUtils.random(0, 1);
        Tools.releaseVector2ToPool(v);
    }

    /**
     * Converts the hardpoint's world position to view space and subtracts the sprite origin, so
     * the origin point sits on the hardpoint and rotation pivots there.
     */
    public void alignSpriteWithHardpoint() {
        if (sprite == null) {
            Tools.FatalError("sprite is null");
            return;
        }
        Tools.toView(worldPos, viewPos);
        float spriteX = viewPos.x - spriteOrigin.x;
        float spriteY = viewPos.y - spriteOrigin.y;
        sprite.setRotation(currentRotation);
        sprite.setPosition(spriteX, spriteY);
        sprite.setOrigin(spriteOrigin.x, spriteOrigin.y);
    }

    /**
     * Distance is updated only for a target with a body position. Clearing the target leaves
     * distanceToTarget at its old value, and getParentTargetOrNewTarget compares that value.
     */
    public void setTarget(Entity target) {
        this.targetEntity = target;
        if (targetEntity != null && targetEntity.bodyPos != null) {
            distanceToTarget = worldPos.dst(targetEntity.bodyPos);
        }
    }

    /**
     * Removes the module from the static list by identity and releases its shield if it has one.
     */
    public void destroy() {
        Module.modules.removeValue(this, true);
        if (shield != null) {
            shield.release();
        }
    }

    /**
     * The position is copied before the destroyed check, so it stays current even after the parent
     * is gone. Shield modules never run the weapon path.
     */
    public void update() {
        worldPos.set(hardpoint.worldPos);
        if (parentStructure.destroyed) { return; }
        if (shield != null) {
            if (!shield.initialized) {
                initializeShield(shield);
            }
            shield.update(parentStructure.bodyPos.x, parentStructure.bodyPos.y);
        } else {
            weaponUpdate();
        }
    }

    /**
     * A target of the module's own faction is dropped unless this is a heal beam, and the early
     * return skips aiming and firing for that frame.
     */
    private void weaponUpdate() {
        if (targetEntity != null && targetEntity.factionID == factionID && !healBeam) {
            targetEntity = null;
            return;
        }

        // 15 tick taps, target if target is destroyed or not found
        boolean targetNeeded = !continuousFire;
        if (targetNeeded) {
            // Retargeting happens when the target is gone or destroyed, and is also forced once
            // every 15 frames so a better target can replace a live one.
            boolean newTargetNeeded = targetEntity == null || targetEntity.destroyed;
            if ((Main.frame + frameOffsetOne) % 15 == 0) {
                newTargetNeeded = true;
            }

            // heal beams look for a new target every update
            if (newTargetNeeded || healBeam) {
                setTarget(getNewTarget());
            }
        }


        // 3 tap dance
        if (!isBomb) {
            // Non-bombs stop here when there is no target. Bombs continue, because BomberAI
            // decides when they drop.
            if (targetEntity == null || targetEntity.bodyPos == null) return;
            if ((Main.frame + frameOffsetOne) % 3 == 0) {
                distanceToTarget = worldPos.dst(targetEntity.bodyPos);
                angleToTarget = Tools.getAngleFromAtoB(worldPos, targetEntity.bodyPos);
            }
        }
        // 5 tap dance (or is it a foxtrot?)
        if ((Main.frame + frameOffsetTwo) % 5 == 0) {
            calculateAim();
        }
        aimAtTarget();
        boolean okToFire = false;
        if (isBomb) {
            okToFire = BomberAI.doDropBombs(parentStructure);
        } else {
            // Firing needs the facing within 1 degree of the desired angle and the target in
            // range; continuousFire always blocks it.
            okToFire = !continuousFire && Math.abs(aimError) < 1;
            if (okToFire) {
                okToFire = isTargetWithinFiringRange();
            }
        }
        if (okToFire) {
            fireProjectile();
        }
    }

    /**
     * Only the field changes. Sprite, reload time, range and shield keep the values built for the
     * old type.
     */
    public void setModuleType(ModuleType moduleType) {
        this.moduleType = moduleType;
    }

    private void initializeShield(Shield shield) {
        shield.init(parentStructure);
    }

    public static boolean isBombModule(ModuleType type) {
        return bombTypes.contains(type);
    }

    /**
     * True for every non-shield type, NONE included.
     */
    public boolean isWeapon() {
        return !shieldTypes.contains(moduleType);
    }

    /**
     * Compares squared distances so no square root is needed: a range of 300 accepts any dst2 up
     * to 90000.
     */
    private boolean entityIsInRange(Entity entity) {
        return worldPos.dst2(entity.bodyPos) <= maxFiringRange * maxFiringRange;
    }

    /**
     * Repair beams prefer the guarded entity when it is missing more than 100 health and is in
     * range. Shield boosters prefer it when it is a Structure in range and more than 5 below its
     * total maximum charge. Both return straight away after falling back to Targeting. ECM lasers
     * discard structure targets with no fallback, point-defense lasers fall back to the parent's
     * target, bombs search the opposing faction's ground targets, and every other type uses the
     * parent's target.
     */
    private Entity getNewTarget() {
        Entity target = null;
        switch (moduleType) {
            /* find suitable repair target */
            case REPAIR_BEAM:
                if (parentStructure.guardedEntity != null) {
                    boolean damaged = parentStructure.guardedEntity.getHealthMissing() > 100;
                    boolean entityInRange = entityIsInRange(parentStructure.guardedEntity);
                    if (damaged && entityInRange) {
                        target = parentStructure.guardedEntity;
                    }
                }
                if (target == null) {
                    target = Targeting.getRepairTarget(parentStructure, maxFiringRange);
                }
                return target;
            /* find suitable shield boost target (structure) */
            case SHIELD_BOOSTER_BEAM:
                if (parentStructure.guardedEntity != null && parentStructure.guardedEntity instanceof Structure) {
                    Structure s = (Structure) parentStructure.guardedEntity;
                    boolean unshielded = s.getTotalShieldCharge() < s.getTotalMaxShieldCharge() - 5;
                    boolean entityInRange = entityIsInRange(parentStructure.guardedEntity);
                    if (entityInRange) {
                        if (unshielded) {
                            target = parentStructure.guardedEntity;
                        }
                    }
                }
                if (target == null) {
                    target = Targeting.getShieldBoostTarget(parentStructure, maxFiringRange);
                }
                return target;
            case ECM_LASER:
                target = Targeting.getPointDefenseTarget(worldPos, factionID, maxFiringRange);
                // ECM lasers never target structures
                if (target instanceof Structure) {
                    target = null;
                }
                break;
            case DEFENSE_LASER:

            case HEAVY_DEFENSE_LASER:

                target = Targeting.getPointDefenseTarget(worldPos, factionID, maxFiringRange);
                if (target == null) {
                    target = getParentTargetOrNewTarget();
                }
                break;
            case LIGHT_BOMB:
            case MEDIUM_BOMB:
            case HEAVY_BOMB:
            case CLUSTER_BOMB:
                target = Targeting.getNewGroundTarget(parentStructure, Faction.getOpposingFaction(factionID));
                break;
            default:
                target = getParentTargetOrNewTarget();
        }
        return target;
    }

    private Entity getParentTargetOrNewTarget() {
        Entity target = null;
        // The range check uses this module's distanceToTarget, measured to its own previous
        // target, not the distance to the parent's target.
        if (parentStructure.targetEntity != null && distanceToTarget < maxFiringRange) {
            target = parentStructure.targetEntity;
        } else {
            target = Targeting.getNewStructureTarget(parentStructure);
        }
        return target;
    }

    public void setDurationUsed(float durationUsed) {
        this.durationUsed = durationUsed;
    }

    @Override
    public String toString() {
        return moduleType.getModuleName();
    }

    public void resetSprite() {
        sprite = Main.instance.art.getModuleSprite(moduleType);

    }

    /**
     * Collects accepted types from every given hardpoint type. It skips NONE and types above
     * maxTechLevel, and for ground units it also skips mines and bombs. A type accepted by several
     * hardpoint types is added once per type, which makes it more likely to be picked.
     */
    public static ModuleType randomModule(int maxTechLevel, StructureModel structureModel, StructureModel.HardpointType... hardpointTypes) {
        Array<ModuleType> candidates = new Array<>();
        for (StructureModel.HardpointType type : hardpointTypes) {
            for (ModuleType mType : type.getAcceptedModules()) {
                if (mType == Module.ModuleType.NONE) { continue; }
                if (TechLevel.getTechLevel(mType) > maxTechLevel) { continue; }
                if (structureModel.groundUnit && mType.isType(Module.mineTypes)) { continue; }
                if (structureModel.groundUnit && mType.isType(Module.bombTypes)) { continue; }
                candidates.add(mType);
            }
        }
        // Array.random returns null when the array is empty, which happens when every accepted
        // type was filtered out.
        ModuleType module = candidates.random();
        if (module == null) {
            throw new GdxRuntimeException("module is null, candidates size: " + candidates.size);
        }
        return module;
    }
}
