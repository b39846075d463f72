/*
 * Holds the catalogue of structure models, with flags marking ground units and buildings. Each
 * Type constant builds one shared StructureModel through createModel on its first getModel call
 * and scales its hardpoint offsets by the model's scale at that moment. initialize runs
 * calcAutomaticStructValues, which replaces every value written in createModel with one derived
 * from health, speed and hardpoints; costs read before that see the values from createModel. That
 * value drives getCost, getUnlockCost, random selection under a budget and the sort order, which
 * puts ground units first and buildings last. HardpointType fills its set of accepted module types
 * from Module's type arrays.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectSet;

import java.util.Comparator;

import org.alvania.superior.data.Shop;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.utils.Tools;

public class StructureModel implements Shop.Buyable {

    /**
     * One mount point on a structure: where it sits relative to the structure and which kind of
     * module it takes. Offsets made through addHardpoint start in unscaled units, and
     * Type.getModel multiplies them by the model's scale once, on first creation. The no-argument
     * constructor leaves both fields null.
     */
    public static class HardpointData {
        public Vector2 offset;
        public HardpointType hardpointType;
        public HardpointData() { }

        public HardpointData(Vector2 offset, HardpointType hardpointType) {
            this.offset = offset;
            this.hardpointType = hardpointType;
        }
    }
    public Type type;
    /**
     * Filled in the order of the addHardpoint calls in createModel. Its size feeds the hardpoint
     * multiplier in calcAutomaticStructValues, and each entry's type adds a weight from
     * getBaseModuleCost.
     */
    public Array<HardpointData> hardpoints = new Array<HardpointData>();
    public float maxHealth;
    public float maxSpeed;
    public float baseAcceleration;
    /**
     * Multiplies each hardpoint offset in Type.getModel. For example, GUNSHIP's first mount at
     * (4.15, -0.12) with scale 1.25 becomes (5.1875, -0.15).
     */
    public float scale;
    /**
     * Cost of the structure as returned by getCost; also the secondary sort key in calcSortScore
     * and the budget test in getRandomModel. calcAutomaticStructValues replaces it.
     */
    public int value;
    public Explosion.ExplosionType explosionType;
    public float explosionDamage;
    public float explosionStrength;
    public float explosionRange;
    /**
     * Set for buildings and tanks. calcSortScore gives it a large negative offset unless
     * buildingUnit is also set.
     */
    public boolean groundUnit = false;
    /**
     * Building models also set groundUnit, but calcSortScore tests this flag first, and
     * getRandomModel never returns a model with this flag.
     */
    public boolean buildingUnit = false;
    public String description = "";

    /**
     * Reused by getAllModels on every call instead of allocating a new array.
     */
    private static Array<StructureModel> allModels;


    /**
     * Forces creation of every Type's model, since calcAutomaticStructValues calls getModel on
     * each, then replaces each model's value with the computed one.
     */
    public static void initialize() {
        calcAutomaticStructValues();
    }

    @Override
    public int getUnlockCost() {
        // Twice the cost, cut to int. For example, a value of 210 gives an unlock cost of 420.
        return (int)(getCost() * 2f);
    }

    @Override
    public int getCost() {
        return value;
    }

    @Override
    public Sprite getSprite() {
        // The sprite comes from the shared art holder keyed by this model's type, so every model
        // of one type shows the same sprite.
        return Main.instance.art.getStructureSprite(type);
    }

    public String getName() {
        return type.structureName;
    }

    public String getUpperName() {
        return Tools.firstUpper(getName());
    }

    /**
     * Builds a fresh model for one type with its stats and unscaled hardpoints. Only Type.getModel
     * calls it, and that method caches the result and applies the scale, so a model built here
     * directly would keep raw offsets.
     */
    private static StructureModel createModel(Type type) {
        switch (type) {
            case SCOUT:
                StructureModel sScout = new StructureModel();
                sScout.type = Type.SCOUT;
                sScout.scale = 1.0f;
                // Offsets are given before scaling; Type.getModel multiplies them by the scale set
                // just above.
                sScout.addHardpoint(-1.68f, -0.36f, HardpointType.LASER);

                sScout.maxSpeed = 70f;
                sScout.baseAcceleration = 70f;
                sScout.maxHealth = 3000f;
                // Value set here holds only until calcAutomaticStructValues runs, which recomputes
                // it from health, speed and hardpoints.
                sScout.value = 200;
                sScout.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sScout.explosionDamage = 200f;
                sScout.explosionRange = 10f;
                sScout.explosionStrength = 5000f;
                sScout.description = Lang.Text.scout_info.value;
                return sScout;
            case FRIGATE:
                StructureModel sFrigate = new StructureModel();
                sFrigate.type = Type.FRIGATE;
                sFrigate.scale = 1.2f;
                sFrigate.addHardpoint(-1.4f, 0.5f, HardpointType.MISSILE);

                sFrigate.maxSpeed = 50f;
                sFrigate.baseAcceleration = 50f;
                sFrigate.maxHealth = 4000f;
                sFrigate.value = 325;
                sFrigate.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sFrigate.explosionDamage = 200f;
                sFrigate.explosionRange = 10f;
                sFrigate.explosionStrength = 5000f;
                sFrigate.description = Lang.Text.frigate_info.value;
                return sFrigate;
            case CRASHER:
                StructureModel sCrasher = new StructureModel();
                sCrasher.type = Type.CRASHER;
                sCrasher.scale = 1.0f;
                sCrasher.addHardpoint(9.44f, 2.0f, HardpointType.ANY);

                sCrasher.maxSpeed = 45f;
                sCrasher.baseAcceleration = 45f;
                sCrasher.maxHealth = 5000f;
                sCrasher.value =300;
                sCrasher.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sCrasher.explosionDamage = 200f;
                sCrasher.explosionRange = 50f;
                sCrasher.explosionStrength = 5000f;
                sCrasher.description = "Light artillery vessel";
                return sCrasher;
            case GUNSHIP:
                StructureModel sGunship = new StructureModel();
                sGunship.type = Type.GUNSHIP;
                sGunship.scale = 1.25f;
                sGunship.addHardpoint(4.15f, -0.12f, HardpointType.CANNON);
                sGunship.addHardpoint(0.98f, -0.12f, HardpointType.CANNON);
                sGunship.addHardpoint(-7.48f, -0.16f, HardpointType.CANNON);

                sGunship.maxSpeed = 40f;
                sGunship.baseAcceleration = 40f;
                sGunship.maxHealth = 10000f;
                sGunship.value = 1500;
                sGunship.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sGunship.explosionDamage = 200f;
                sGunship.explosionRange = 22f;
                sGunship.explosionStrength = 10000f;
                sGunship.description = Lang.Text.gunship_info.value;
                return sGunship;
            case CORVETTE:
                StructureModel sCorvette = new StructureModel();
                sCorvette.type = Type.CORVETTE;
                sCorvette.scale = 1.0f;
                sCorvette.addHardpoint(-1.78f, 2.06f, HardpointType.ANY);
                sCorvette.addHardpoint(-1.78f, -2.86f, HardpointType.ANY);

                sCorvette.maxSpeed = 50f;
                sCorvette.baseAcceleration = 50f;
                sCorvette.maxHealth = 8000f;
                sCorvette.value = 900;
                sCorvette.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sCorvette.explosionDamage = 200f;
                sCorvette.explosionRange = 16f;
                sCorvette.explosionStrength = 10000f;
                sCorvette.description = Lang.Text.corvette_info.value;
                return sCorvette;
            case INTREPID:
                StructureModel sIntrepid = new StructureModel();
                sIntrepid.type = Type.INTREPID;
                sIntrepid.scale = 2.0f;
                sIntrepid.addHardpoint(6.92f, -2.63f, HardpointType.LASER);
                sIntrepid.addHardpoint(2.06f, -0.43f, HardpointType.LASER);
                sIntrepid.addHardpoint(-7.08f, -3.19f, HardpointType.ANY);

                sIntrepid.maxSpeed = 42f;
                sIntrepid.baseAcceleration = 42f;
                sIntrepid.maxHealth = 14000f;
                sIntrepid.value = 2250;
                sIntrepid.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sIntrepid.explosionDamage = 200f;
                sIntrepid.explosionRange = 16f;
                sIntrepid.explosionStrength = 10000f;
                sIntrepid.description = "Medium assault ship";
                return sIntrepid;
            case STALWART:
                StructureModel sStalwart = new StructureModel();
                sStalwart.type = Type.STALWART;
                sStalwart.scale = 1.0f;
                sStalwart.addHardpoint(9.35f, -0.74f, HardpointType.MISSILE);
                sStalwart.addHardpoint(6.71f, -3.35f, HardpointType.MISSILE);

                sStalwart.maxSpeed = 42f;
                sStalwart.baseAcceleration = 42f;
                sStalwart.maxHealth = 7000f;
                sStalwart.value = 1100;
                sStalwart.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sStalwart.explosionDamage = 200f;
                sStalwart.explosionRange = 16f;
                sStalwart.explosionStrength = 10000f;
                sStalwart.description = "Light missile attack ship";
                return sStalwart;
            case TRITON:
                StructureModel sTriton = new StructureModel();
                sTriton.type = Type.TRITON;
                sTriton.scale = 2.0f;
                sTriton.addHardpoint(9.62f, -1.74f, HardpointType.LASER);
                sTriton.addHardpoint(9.1f, -0.54f, HardpointType.LASER);

                sTriton.maxSpeed = 35f;
                sTriton.baseAcceleration = 35f;
                sTriton.maxHealth = 8500f;
                sTriton.value = 1000;
                sTriton.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sTriton.explosionDamage = 200f;
                sTriton.explosionRange = 50f;
                sTriton.explosionStrength = 15000f;
                sTriton.description = "Dual laser attack ship";
                return sTriton;
            case ORION:
                StructureModel sOrion = new StructureModel();
                sOrion.type = Type.ORION;
                sOrion.scale = 2.0f;
                sOrion.addHardpoint(-7.37f, -0.65f, HardpointType.BOMB);
                sOrion.addHardpoint(9.04f, -1.66f, HardpointType.BOMB);
                sOrion.addHardpoint(0.38f, 2.85f, HardpointType.ANY);

                sOrion.maxSpeed = 40f;
                sOrion.baseAcceleration = 40f;
                sOrion.maxHealth = 23000f;
                sOrion.value = 2000;
                sOrion.explosionType = Explosion.ExplosionType.LARGE;
                sOrion.explosionDamage = 200f;
                sOrion.explosionRange = 30f;
                sOrion.explosionStrength = 15000f;
                sOrion.description = Lang.Text.orion_info.value;
                return sOrion;
            case CRUISER:
                StructureModel sCruiser = new StructureModel();
                sCruiser.type = Type.CRUISER;
                sCruiser.scale = 3.0f;
                sCruiser.addHardpoint(8.7f, 0.8f, HardpointType.LASER);
                sCruiser.addHardpoint(7.8f, -2.7f, HardpointType.ANY);
                sCruiser.addHardpoint(-2.9f, -3.2f, HardpointType.MISSILE);
                sCruiser.addHardpoint(-7.7f, -1.8f, HardpointType.MISSILE);

                sCruiser.maxSpeed = 25f;
                sCruiser.baseAcceleration = 25f;
                sCruiser.maxHealth = 30000f;
                sCruiser.value = 4000;
                sCruiser.explosionType = Explosion.ExplosionType.LARGE;
                sCruiser.explosionDamage = 200f;
                sCruiser.explosionRange = 40f;
                sCruiser.explosionStrength = 15000f;
                sCruiser.description = Lang.Text.cruiser_info.value;
                return sCruiser;
            case BATTLESHIP:
                StructureModel sBattleship = new StructureModel();
                sBattleship.type = Type.BATTLESHIP;
                sBattleship.scale = 5.0f;
                sBattleship.addHardpoint(3.07f, 0.47f, HardpointType.CANNON);
                sBattleship.addHardpoint(1.4f, 1.69f, HardpointType.CANNON);
                sBattleship.addHardpoint(-0.73f, 2.28f, HardpointType.CANNON);
                sBattleship.addHardpoint(-2.6f, 2.31f, HardpointType.CANNON);
                sBattleship.addHardpoint(-4.49f, 3f, HardpointType.ANY);

                sBattleship.maxSpeed = 20f;
                sBattleship.baseAcceleration = 20f;
                sBattleship.maxHealth = 42000f;
                sBattleship.value = 5500;
                sBattleship.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sBattleship.explosionDamage = 200f;
                sBattleship.explosionRange = 50f;
                sBattleship.explosionStrength = 15000f;
                sBattleship.description = Lang.Text.battleship_info.value;
                return sBattleship;
            case CERES:
                StructureModel sCeres = new StructureModel();
                sCeres.type = Type.CERES;
                sCeres.scale = 4.0f;
                sCeres.addHardpoint(3.81f, 1.99f, HardpointType.BOMB);
                sCeres.addHardpoint(-1.91f, 4.03f, HardpointType.BOMB);
                sCeres.addHardpoint(-1.23f, -3.25f, HardpointType.ANY);

                sCeres.maxSpeed = 45f;
                sCeres.baseAcceleration = 30f;
                sCeres.maxHealth = 50000f;
                sCeres.value = 5250;
                sCeres.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sCeres.explosionDamage = 200f;
                sCeres.explosionRange = 50f;
                sCeres.explosionStrength = 15000f;
                sCeres.description = Lang.Text.ceres_info.value;
                return sCeres;
            case ANDROMEDA:
                StructureModel sAndromeda = new StructureModel();
                sAndromeda.type = Type.ANDROMEDA;
                sAndromeda.scale = 6.0f;
                sAndromeda.addHardpoint(-5.25f, 2.48f, HardpointType.ANY);
                sAndromeda.addHardpoint(-1.4f, -1.68f, HardpointType.ANY);
                sAndromeda.addHardpoint(1.8f, 0.29f, HardpointType.ANY);
                sAndromeda.addHardpoint(-5.33f, -1.66f, HardpointType.ANY);
                sAndromeda.addHardpoint(5.71f, 2.4f, HardpointType.ANY);
                sAndromeda.addHardpoint(5.59f, -1.76f, HardpointType.SHIELD);

                sAndromeda.maxSpeed = 16f;
                sAndromeda.baseAcceleration = 16f;
                sAndromeda.maxHealth = 55000f;
                sAndromeda.value = 7500;
                sAndromeda.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sAndromeda.explosionDamage = 200f;
                sAndromeda.explosionRange = 50f;
                sAndromeda.explosionStrength = 15000f;
                sAndromeda.description = Lang.Text.andromeda_info.value;
                return sAndromeda;
            case CARRIER:
                StructureModel sCarrier = new StructureModel();
                sCarrier.type = Type.CARRIER;
                sCarrier.scale = 5.0f;
                sCarrier.addHardpoint(8.58f, 0.47f, HardpointType.BEAM);
                sCarrier.addHardpoint(-9.06f, 0.09f, HardpointType.SHIELD);

                sCarrier.maxSpeed = 10f;
                sCarrier.baseAcceleration = 10f;
                sCarrier.maxHealth = 40000f;
                sCarrier.value = 10000;
                sCarrier.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sCarrier.explosionDamage = 200f;
                sCarrier.explosionRange = 50f;
                sCarrier.explosionStrength = 15000f;
                sCarrier.description = Lang.Text.carrier_info.value;
                return sCarrier;
            case BULWARK:
                StructureModel sBulwark = new StructureModel();
                sBulwark.type = Type.BULWARK;
                sBulwark.scale = 7.0f;
                sBulwark.addHardpoint(8.53f, -5.25f, HardpointType.LASER);
                sBulwark.addHardpoint(8.08f, -3.68f, HardpointType.LASER);
                sBulwark.addHardpoint(6.89f, -2.46f, HardpointType.CANNON);
                sBulwark.addHardpoint(8.08f, -1.06f, HardpointType.CANNON);
                sBulwark.addHardpoint(6.99f, 0.87f, HardpointType.MINE);
                sBulwark.addHardpoint(5.07f, 2.69f, HardpointType.MINE);

                sBulwark.maxSpeed = 12f;
                sBulwark.baseAcceleration = 12f;
                sBulwark.maxHealth = 70000f;
                sBulwark.value = 13000;
                sBulwark.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sBulwark.explosionDamage = 200f;
                sBulwark.explosionRange = 50f;
                sBulwark.explosionStrength = 15000f;
                sBulwark.description = Lang.Text.bulwark_info.value;
                return sBulwark;
            case RIGEL:
                StructureModel sRigel = new StructureModel();
                sRigel.type = Type.RIGEL;
                sRigel.scale = 9.0f;
                sRigel.addHardpoint(9.62f, -1.74f, HardpointType.ANY);
                sRigel.addHardpoint(9.1f, -0.54f, HardpointType.ANY);
                sRigel.addHardpoint(5.35f, 2f, HardpointType.MISSILE);
                sRigel.addHardpoint(-8.2f, 2.08f, HardpointType.MISSILE);
                sRigel.addHardpoint(-9.6f, 0.93f, HardpointType.MISSILE);
                sRigel.addHardpoint(-9.64f, -1.85f, HardpointType.MISSILE);
                sRigel.addHardpoint(-5.15f, 0f, HardpointType.MISSILE);
                sRigel.addHardpoint(-3.15f, 0f, HardpointType.MISSILE);

                sRigel.maxSpeed = 15f;
                sRigel.baseAcceleration = 15f;
                sRigel.maxHealth = 65000f;
                sRigel.value = 20000;
                sRigel.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sRigel.explosionDamage = 200f;
                sRigel.explosionRange = 50f;
                sRigel.explosionStrength = 15000f;
                sRigel.description = "A massive ship.";
                return sRigel;
            case ERIDANUS:
                StructureModel sEridanus = new StructureModel();
                sEridanus.type = Type.ERIDANUS;
                sEridanus.scale = 3.0f;
                sEridanus.addHardpoint(4f, 1.65f, HardpointType.LASER);
                sEridanus.addHardpoint(-7.25f, 3.85f, HardpointType.MINE);
                sEridanus.addHardpoint(1.23f, -1.83f, HardpointType.MINE);
                sEridanus.addHardpoint(1.27f, -4f, HardpointType.SHIELD);

                sEridanus.maxSpeed = 40f;
                sEridanus.baseAcceleration = 40f;
                sEridanus.maxHealth = 27000f;
                sEridanus.value = 3000;
                sEridanus.explosionType = Explosion.ExplosionType.LARGE;
                sEridanus.explosionDamage = 200f;
                sEridanus.explosionRange = 50f;
                sEridanus.explosionStrength = 15000f;
                sEridanus.description = Lang.Text.eridanus_info.value;
                return sEridanus;
            case BUILDING_1:
                StructureModel sBuilding1 = new StructureModel();
                sBuilding1.type = Type.BUILDING_1;
                sBuilding1.scale = 2.0f;
                sBuilding1.addHardpoint(7f, 0.75f, HardpointType.MISSILE);
                sBuilding1.addHardpoint(-5.35f, 3.23f, HardpointType.MISSILE);

                sBuilding1.maxSpeed = 10f;
                // The building models set baseAcceleration to 0 while maxSpeed stays 10.
                sBuilding1.baseAcceleration = 0f;
                sBuilding1.maxHealth = 20000f;
                sBuilding1.value = 500;
                sBuilding1.explosionType = Explosion.ExplosionType.LARGE;
                sBuilding1.explosionDamage = 200f;
                sBuilding1.explosionRange = 50f;
                sBuilding1.explosionStrength = 1000 * 100;
                // Setting both flags makes calcSortScore put this model in the building band, and
                // keeps it out of getRandomModel.
                sBuilding1.groundUnit = true;
                sBuilding1.buildingUnit = true;
                sBuilding1.description = Lang.Text.building_one_info.value;
                return sBuilding1;
            case GROUND_DEFENSE_1:
                StructureModel sGroundDef = new StructureModel();
                sGroundDef.type = Type.GROUND_DEFENSE_1;
                sGroundDef.scale = 2.0f;
                sGroundDef.addHardpoint(0f, 0.66f, HardpointType.MISSILE);

                sGroundDef.maxSpeed = 10f;
                sGroundDef.baseAcceleration = 0f;
                sGroundDef.maxHealth = 5000f;
                sGroundDef.value = 50;
                sGroundDef.explosionType = Explosion.ExplosionType.LIGHT_MISSILE;
                sGroundDef.explosionDamage = 200f;
                sGroundDef.explosionRange = 20f;
                sGroundDef.explosionStrength = 1000 * 30;
                sGroundDef.groundUnit = true;
                sGroundDef.buildingUnit = true;
                sGroundDef.description = Lang.Text.ground_def_info.value;
                return sGroundDef;
            case BUILDING_2:
                StructureModel sBuilding2 = new StructureModel();
                sBuilding2.type = Type.BUILDING_2;
                sBuilding2.scale = 2.0f;
                sBuilding2.addHardpoint(-5.08f, 5.75f, HardpointType.MISSILE);
                sBuilding2.addHardpoint(-1.4f, 5.75f, HardpointType.MISSILE);
                sBuilding2.addHardpoint(-10.24f, -2.07f, HardpointType.MISSILE);
                sBuilding2.addHardpoint(2.76f, 3.85f, HardpointType.SHIELD);

                sBuilding2.maxSpeed = 10f;
                sBuilding2.baseAcceleration = 0f;
                sBuilding2.maxHealth = 25000f;
                sBuilding2.value = 1300;
                sBuilding2.explosionType = Explosion.ExplosionType.LARGE;
                sBuilding2.explosionDamage = 200f;
                sBuilding2.explosionRange = 50f;
                sBuilding2.explosionStrength = 1000 * 100;
                sBuilding2.groundUnit = true;
                sBuilding2.buildingUnit = true;
                sBuilding2.description = Lang.Text.building_two_info.value;
                return sBuilding2;
            case HAMMER:
                StructureModel sHammer = new StructureModel();
                sHammer.type = Type.HAMMER;
                sHammer.scale = 5.0f;
                sHammer.addHardpoint(8.65f, -1.38f, HardpointType.LASER);
                sHammer.addHardpoint(8.88f, -0.12f, HardpointType.LASER);
                sHammer.addHardpoint(9.66f, 1.84f, HardpointType.ANY);
                sHammer.addHardpoint(0.59f, -1.24f, HardpointType.SHIELD);
                sHammer.addHardpoint(-9.3f, 0.64f, HardpointType.SHIELD);

                sHammer.maxSpeed = 22f;
                sHammer.baseAcceleration = 22f;
                sHammer.maxHealth = 30000f;
                sHammer.value = 4700;
                sHammer.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sHammer.explosionDamage = 200f;
                sHammer.explosionRange = 50f;
                sHammer.explosionStrength = 15000f;
                sHammer.description = "Medium warship with dual shields";
                return sHammer;
            case ZEUS:
                StructureModel sZeus = new StructureModel();
                sZeus.type = Type.ZEUS;
                sZeus.scale = 5.0f;
                sZeus.addHardpoint(9.9f, 1.6f, HardpointType.ANY);
                sZeus.addHardpoint(3.5f, -1.8f, HardpointType.ANY);
                sZeus.addHardpoint(-0.2f, 0.0f, HardpointType.ANY);
                sZeus.addHardpoint(-9.2f, 1.5f, HardpointType.ANY);

                sZeus.maxSpeed = 25f;
                sZeus.baseAcceleration = 25f;
                sZeus.maxHealth = 25000f;
                sZeus.value = 2250;
                sZeus.explosionType = Explosion.ExplosionType.LARGE;
                sZeus.explosionDamage = 200f;
                sZeus.explosionRange = 50f;
                sZeus.explosionStrength = 15000f;
                sZeus.description = "Medium ship with modular design";
                return sZeus;
            case STILETTO:
                StructureModel sStiletto = new StructureModel();
                sStiletto.type = Type.STILETTO;
                sStiletto.scale = 7.0f;
                sStiletto.addHardpoint(8.8f, -0.2f, HardpointType.CANNON);
                sStiletto.addHardpoint(7.7f, -0.2f, HardpointType.CANNON);
                sStiletto.addHardpoint(0.7f, 0.1f, HardpointType.ANY);
                sStiletto.addHardpoint(-2.1f, -0.4f, HardpointType.ANY);
                sStiletto.addHardpoint(-2.1f, -0.8f, HardpointType.BEAM);
                sStiletto.addHardpoint(-6.3f, 0.1f, HardpointType.BEAM);

                sStiletto.maxSpeed = 20f;
                sStiletto.baseAcceleration = 20f;
                sStiletto.maxHealth = 18000f;
                sStiletto.value = 3300;
                sStiletto.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sStiletto.explosionDamage = 200f;
                sStiletto.explosionRange = 50f;
                sStiletto.explosionStrength = 15000f;
                sStiletto.description = "Heavily armed ship with a low profile";
                return sStiletto;
            case RAZOR:
                StructureModel sRazor = new StructureModel();
                sRazor.type = Type.RAZOR;
                sRazor.scale = 4.0f;
                sRazor.addHardpoint(9.9f, 0.9f, HardpointType.BEAM);
                sRazor.addHardpoint(6.8f, 1.7f, HardpointType.MINE);
                sRazor.addHardpoint(5.9f, -1.8f, HardpointType.MINE);
                sRazor.addHardpoint(-5.0f, 0.8f, HardpointType.MINE);
                sRazor.addHardpoint(-5.0f, -1.1f, HardpointType.BEAM);

                sRazor.maxSpeed = 40f;
                sRazor.baseAcceleration = 40f;
                sRazor.maxHealth = 15000f;
                sRazor.value = 1400;
                sRazor.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sRazor.explosionDamage = 200f;
                sRazor.explosionRange = 50f;
                sRazor.explosionStrength = 15000f;
                sRazor.description = "Minelaying support ship";
                return sRazor;
            case HYPERION:
                StructureModel sHyperion = new StructureModel();
                sHyperion.type = Type.HYPERION;
                sHyperion.scale = 9.0f;
                sHyperion.addHardpoint(9.0f,  2.9f, HardpointType.LASER);
                sHyperion.addHardpoint(9.3f,  1.3f, HardpointType.LASER);
                sHyperion.addHardpoint(9.7f, -0.2f, HardpointType.LASER);
                sHyperion.addHardpoint(5.7f,  2.2f, HardpointType.LASER);
                sHyperion.addHardpoint(5.4f, -0.4f, HardpointType.LASER);
                sHyperion.addHardpoint(3.1f, -0.9f, HardpointType.LASER);
                sHyperion.addHardpoint(0.8f, -2.2f, HardpointType.LASER);
                sHyperion.addHardpoint(1.0f,  2.8f, HardpointType.LASER);
                sHyperion.addHardpoint(-7.9f, 2.2f, HardpointType.LASER);
                sHyperion.addHardpoint(-8.0f,-2.8f, HardpointType.ANY);

                sHyperion.maxSpeed = 11f;
                sHyperion.baseAcceleration = 11f;
                sHyperion.maxHealth = 65000f;
                sHyperion.value = 17500;
                sHyperion.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sHyperion.explosionDamage = 200f;
                sHyperion.explosionRange = 50f;
                sHyperion.explosionStrength = 15000f;
                sHyperion.description = "This large ship carries an arsenal of lasers";
                return sHyperion;
            case LASER_TANK:
                StructureModel sLaserTank = new StructureModel();
                sLaserTank.type = Type.LASER_TANK;
                sLaserTank.scale = 1.5f;
                sLaserTank.addHardpoint(4.6f,0.1f, HardpointType.LASER);
                sLaserTank.addHardpoint(2.1f,2.7f, HardpointType.LASER);
                sLaserTank.addHardpoint(-1.0f,2.7f, HardpointType.LASER);
                sLaserTank.addHardpoint(-4.1f,2.4f, HardpointType.LASER);

                sLaserTank.maxSpeed = 40f;
                sLaserTank.baseAcceleration = 40f;
                sLaserTank.maxHealth = 10000f;
                sLaserTank.value = 800;
                sLaserTank.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sLaserTank.explosionDamage = 200f;
                sLaserTank.explosionRange = 50f;
                sLaserTank.explosionStrength = 15000f;
                // Ground unit without the building flag, so getRandomModel can pick it, and
                // calcSortScore sorts it into the lowest band.
                sLaserTank.groundUnit = true;
                sLaserTank.description = "Fast and light ground vehicle";
                return sLaserTank;
            case MISSILE_TANK:
                StructureModel sMissileTank = new StructureModel();
                sMissileTank.type = Type.MISSILE_TANK;
                sMissileTank.scale = 3f;
                sMissileTank.addHardpoint(0.0f, 0.9f, HardpointType.MISSILE);
                sMissileTank.addHardpoint(2.5f, 1.0f, HardpointType.MISSILE);
                sMissileTank.addHardpoint(4.3f, 1.1f, HardpointType.MISSILE);
                sMissileTank.addHardpoint(0.0f,3.4f, HardpointType.MISSILE);

                sMissileTank.maxSpeed = 20f;
                sMissileTank.baseAcceleration = 20f;
                sMissileTank.maxHealth = 15000f;
                sMissileTank.value = 1800;
                sMissileTank.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sMissileTank.explosionDamage = 200f;
                sMissileTank.explosionRange = 50f;
                sMissileTank.explosionStrength = 15000f;
                sMissileTank.groundUnit = true;
                sMissileTank.description = "Artillery ground unit";
                return sMissileTank;
            case ASSAULT_TANK:
                StructureModel sAssaultTank = new StructureModel();
                sAssaultTank.type = Type.ASSAULT_TANK;
                sAssaultTank.scale = 4f;
                sAssaultTank.addHardpoint(-11.2f,-2.3f,HardpointType.CANNON);
                sAssaultTank.addHardpoint( 6.8f,-1.2f,HardpointType.CANNON);
                sAssaultTank.addHardpoint( 4.6f, 0.2f,HardpointType.CANNON);
                sAssaultTank.addHardpoint( 3.1f, 1.6f,HardpointType.CANNON);
                sAssaultTank.addHardpoint(-3.7f,-0.1f,HardpointType.CANNON);
                sAssaultTank.addHardpoint(-1.2f,0.0f, HardpointType.CANNON);

                sAssaultTank.maxSpeed = 12f;
                sAssaultTank.baseAcceleration = 12f;
                sAssaultTank.maxHealth = 40000f;
                sAssaultTank.value = 2500;
                sAssaultTank.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sAssaultTank.explosionDamage = 200f;
                sAssaultTank.explosionRange = 50f;
                sAssaultTank.explosionStrength = 15000f;
                sAssaultTank.groundUnit = true;
                sAssaultTank.description = "Front line tank";
                return sAssaultTank;
            case BATTLE_TANK:
                StructureModel sBattleTank = new StructureModel();
                sBattleTank.type = Type.BATTLE_TANK;
                sBattleTank.scale = 5f;
                sBattleTank.addHardpoint( 9.7f,-1.1f,HardpointType.ANY);
                sBattleTank.addHardpoint( 7.9f,-1.1f,HardpointType.ANY);
                sBattleTank.addHardpoint( 6.3f, 1.3f,HardpointType.ANY);
                sBattleTank.addHardpoint( 4.4f, 1.3f,HardpointType.ANY);
                sBattleTank.addHardpoint( 2.3f, 1.3f,HardpointType.ANY);
                sBattleTank.addHardpoint( 3.1f,-0.2f,HardpointType.ANY);
                sBattleTank.addHardpoint( 5.3f,-0.2f, HardpointType.MISSILE);
                sBattleTank.addHardpoint(-4.5f,-1.1f, HardpointType.MISSILE);

                sBattleTank.maxSpeed = 10f;
                sBattleTank.baseAcceleration = 10f;
                sBattleTank.maxHealth = 50000f;
                sBattleTank.value = 3250;
                sBattleTank.explosionType = Explosion.ExplosionType.VERY_LARGE;
                sBattleTank.explosionDamage = 200f;
                sBattleTank.explosionRange = 50f;
                sBattleTank.explosionStrength = 15000f;
                sBattleTank.groundUnit = true;
                sBattleTank.description = "Large battle tank";
                return sBattleTank;
            // NONE has no hardpoints, zero health and no explosion type, so
            // calcAutomaticStructValues computes 0 × 1 = 0 for its value and it stays 0.
            case NONE:
                StructureModel sNone = new StructureModel();
                sNone.type = Type.NONE;
                sNone.scale = 1.0f;
                sNone.maxSpeed = 0;
                sNone.baseAcceleration = 0;
                sNone.maxHealth = 0;
                sNone.value = 0;
                sNone.explosionType = null;
                return sNone;
            // Every current Type constant has a case above, so this is reached only for a constant
            // added to the enum without a matching case.
            default:
                throw new GdxRuntimeException("unhandled case");
        }
    }

    /**
     * Considers every Type; NONE and buildings are filtered out by the overload below.
     */
    public static StructureModel getRandomModel(int maxValue) {
        return getRandomModel(maxValue, new Array<Type>(Type.values()));
    }

    /**
     * Picks uniformly among the given types whose model costs at most maxValue and is not a
     * building. For example, with maxValue 300 after initialize, SCOUT qualifies only if its
     * computed value is 300 or less.
     */
    public static StructureModel getRandomModel(int maxValue, Array<Type> types) {
        Array<Type> choices = new Array<Type>();
        for (Type t : types) {
            // NONE is skipped so a caller never gets the empty model.
            if (t == Type.NONE) continue;
            // Reads the cached model field directly rather than calling getModel, so every type in
            // the list must already have its model built, as initialize does for all of them.
            if (t.structModel.value <= maxValue) {
                if (!t.getModel().buildingUnit) {
                    choices.add(t);
                }
            }
        }
        // libGDX Array.random() returns null when the array is empty, which happens when no
        // eligible type fits the budget.
        Type randomChoice = choices.random();
        if (randomChoice == null) {
            Tools.log.error("StructureModel.getRandomModel() returned a null for randomChoice - fixed by setting to SCOUT");
            // The fallback ignores maxValue, so the result can cost more than the budget when
            // nothing fit.
            randomChoice = Type.SCOUT;
        }
        return randomChoice.getModel();
    }

    /**
     * Goes through getModel, so it also builds the model on first use.
     */
    public static boolean isGroundUnit(Type type) {
        return type.getModel().groundUnit;
    }

    /**
     * Building models also report true from isGroundUnit.
     */
    public static boolean isBuildingUnit(Type type) {
        return type.getModel().buildingUnit;
    }

    /**
     * Stores the offset unscaled; it is meant for model construction before Type.getModel applies
     * the scale, since offsets added to a cached model later are never scaled.
     */
    public void addHardpoint(float x, float y, HardpointType hardpointType) {
        Vector2 vector2 = new Vector2(x, y);
        this.hardpoints.add(new HardpointData(vector2, hardpointType));
    }


    /**
     * Returns one model per Type in enum declaration order, NONE included. The same array is
     * cleared and refilled on every call, so a reference kept from an earlier call changes with
     * the next one.
     */
    public static Array<StructureModel> getAllModels() {
        if (allModels == null) {
            allModels = new Array<StructureModel>();
        }
        allModels.clear();
        for (Type t : Type.values()) {
            allModels.add(t.getModel());
        }
        return allModels;
    }

    /**
     * The shared NONE model; isNone on it returns true.
     */
    public static StructureModel getNone() {
        return Type.NONE.getModel();
    }

    @Override
    public String toString() {
        return type.structureName;
    }

    public Type getType() {
        return type;
    }

    /**
     * Counts only exact matches, so an ANY mount is counted when asking for ANY but not when
     * asking for LASER, even though ANY accepts laser modules.
     */
    public int getCountForHardpointType(HardpointType hardpointType) {
        int c = 0;
        for (HardpointData hd : hardpoints) {
            if (hd.hardpointType == hardpointType) {
                c++;
            }
        }
        return c;
    }

    /**
     * Builds the type's model if needed, then scores it as below.
     */
    public static int calcSortScore(Type type) {
        return calcSortScore(type.getModel());
    }

    /**
     * Places every model in one of three bands: ground units at about -10,000,000, other
     * structures near 0 and buildings at about +10,000,000, ordered by value within a band. For
     * example, a ground unit worth 800 scores -9,999,200, and a building worth 500 scores
     * 10,000,500.
     */
    public static int calcSortScore(StructureModel sm) {
        int score = 0;
        // Buildings also have groundUnit set, so this branch must come first for them to land in
        // the top band.
        if (sm.buildingUnit) {
            score += 10000000;
        } else if (sm.groundUnit) {
            score -= 10000000;
        }
        score += sm.value;
        return score;
    }

    /**
     * Computes value as (maxHealth / 100 + sum of hardpoint weights) × (1 + 0.1 per hardpoint +
     * maxHealth / 15000 + maxSpeed / 200), plus 2 on the multiplier for CARRIER, then rounds down.
     * For example, SCOUT has one LASER: (30 + 100) × (1.1 + 0.2 + 0.35) = 214.5, which becomes
     * 210.
     */
    public static void calcAutomaticStructValues() {
        for (Type t : Type.values()) {
            // getModel builds any model not yet created, so after this loop every Type has a
            // cached model, which getRandomModel relies on.
            StructureModel sm = t.getModel();
            float hardpointCost = 0f;
            for (HardpointData hd : sm.hardpoints) {
                hardpointCost += getBaseModuleCost(hd.hardpointType);
            }
            // Each hardpoint adds 10% to the multiplier; with eight hardpoints it is 1.8.
            float hardpointMultiplier = 1f + sm.hardpoints.size * 0.1f;
            float structuralCost = sm.maxHealth / 100f;
            // Health and speed raise the multiplier as well as the base. CARRIER: 1.2 + 40000 /
            // 15000 + 10 / 200 ≈ 3.9167, then 5.9167 after the extra 2 below.
            float killValueMultiplier = hardpointMultiplier + (sm.maxHealth / (15000f)) + (sm.maxSpeed / (200f));
            if (t == Type.CARRIER) {
                killValueMultiplier += 2f;
            }
            // CARRIER: base 400 + 60 + 150 = 610, times 5.9167, gives about 3609.2.
            float myValue = (structuralCost + hardpointCost) * killValueMultiplier;
            // Rounds down to a multiple of 10 below 500, of 50 below 3000, and of 100 above that.
            // For example, 214.5 becomes 210, and CARRIER's 3609.2 becomes 3600.
            sm.value = (int)(myValue - myValue % (myValue < 500 ? 10 : myValue < 3000 ? 50 : 100));
        }
    }

    // these are approximate, but should represent an idea
    private static float getBaseModuleCost(HardpointType ht) {
        // Weight per hardpoint type used only in calcAutomaticStructValues. ANY has the highest
        // weight since it accepts every module type. A HardpointType without a case throws.
        switch (ht) {
            case LASER:
                return 100f;
            case MISSILE:
                return 120.00001f;
            case CANNON:
                return 80f;
            case SHIELD:
                return 150f;
            case BOMB:
                return 50f;
            case MINE:
                return 70f;
            case BEAM:
                return 60.000004f;
            case ANY:
                return 160f;
            default:
                throw new GdxRuntimeException("unhandled");
        }
    }

    /**
     * Sorts in place in ascending calcSortScore order: ground units first, then other structures,
     * then buildings, each band by rising value.
     */
    public static void sortStructs(Array<StructureModel> structs) {
        structs.sort(structComparator);
    }

    /**
     * Same order as sortStructTypes' model variant, scored through each type's model.
     */
    public static void sortStructTypes(Array<Type> structTypes) {
        structTypes.sort(structTypeComparator);
    }

    /**
     * Shared buffer reset at the start of each getModelInfoString call.
     */
    private static StringBuilder sb = new StringBuilder();
    /**
     * Builds a multi-line summary: capitalised name, armour from maxHealth, speed, then one line
     * per hardpoint type with its count.
     */
    public static String getModelInfoString(StructureModel model) {
        // Clears text left from the previous call before appending.
        sb.delete(0, sb.length());
        sb.append(model.getUpperName());
        sb.append("\nArmor: ").append(model.maxHealth);
        sb.append("\nSpeed: ").append(model.maxSpeed);
        // Counts mounts per type. For example, GUNSHIP gives a CANNON count of 3.
        ObjectIntMap<HardpointType> map = new ObjectIntMap<HardpointType>();
        for (HardpointData hd : model.hardpoints) {
            map.getAndIncrement(hd.hardpointType, 0, 1);
        }
        // ObjectIntMap key order follows hashing, not enum order, so the hardpoint lines may
        // appear in any order.
        for (HardpointType ht : map.keys()) {
            int count = map.get(ht, 0);
            if (count > 0)
            sb.append("\n").append(Tools.firstUpper(ht.typeName)).append(": ").append(count);
        }
        // toString copies the buffer, so the returned text does not change with later calls.
        return sb.toString();
    }

    /**
     * Ascending order by calcSortScore; the result is the difference of the two scores.
     */
    private static Comparator<StructureModel> structComparator = new Comparator<StructureModel>() {
        @Override
        public int compare(StructureModel o1, StructureModel o2) {
            return calcSortScore(o1) - (calcSortScore(o2));
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    };

    /**
     * Orders models by value alone, ascending.
     */
    private static Comparator<StructureModel> modelValComp = new Comparator<StructureModel>() {
        @Override
        public int compare(StructureModel o1, StructureModel o2) {
            return o1.value - o2.value;
        }
    };

    /**
     * Like structComparator but takes types, building each type's model through
     * calcSortScore(Type) if needed.
     */
    private static Comparator<Type> structTypeComparator = new Comparator<Type>() {
        @Override
        public int compare(Type o1, Type o2) {
            int score1 = calcSortScore(o1);
            int score2 = calcSortScore(o2);
            return score1 - score2;
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    };

    /**
     * True only for the model whose type is NONE, such as the one from getNone.
     */
    public boolean isNone() {
        return this.type == Type.NONE;
    }

    /**
     * Mount categories, each with a name shown in getModelInfoString and the set of module types
     * it will hold.
     */
    public static enum HardpointType {
        LASER("laser"), MISSILE("missile"), CANNON("cannon"), SHIELD("shield"), BOMB("bomb"), MINE("mine"), BEAM("beam"), ANY("any");

        /**
         * Filled by initHardpoint; a set, so repeated fills add no duplicates.
         */
        private ObjectSet<ModuleType> acceptedModules;
        public String typeName;

        /**
         * The constructor fills the accepted set right away by reading Module's static type
         * arrays, so whatever those arrays hold while this enum is being initialised decides the
         * first contents.
         */
        private HardpointType(String name) {
            acceptedModules = new ObjectSet<ModuleType>();
            typeName = name;
            // weapon types accept specific types of modules, "any" accepts every module type
            initHardpoint(name);
        }

        /**
         * Membership test against the filled set; an empty set rejects every module type.
         */
        public boolean acceptsModuleType(ModuleType moduleType) {
            return acceptedModules.contains(moduleType);
        }

        public void addAcceptedModuleType(ModuleType moduleType) {
            this.acceptedModules.add(moduleType);
        }

        /**
         * Runs initHardpoint again for every constant. Because the target is a set, this only adds
         * module types not yet present and never removes any.
         */
        public static void initAll() {
            for (HardpointType ht : HardpointType.values()) {
                ht.initHardpoint(ht.typeName);
            }
        }

        /**
         * Chooses the Module arrays to accept by name. An unknown name throws, and all eight
         * constants' names have a case.
         */
        public void initHardpoint(String name) {
            switch (name) {
                case "laser":
                    for (ModuleType moduleType : Module.laserTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                case "missile":
                    for (ModuleType moduleType : Module.missileTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                case "cannon":
                    for (ModuleType moduleType : Module.cannonTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                // Shield mounts take both shield and anti-shield module types.
                case "shield":
                    for (ModuleType moduleType : Module.shieldTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    for (ModuleType moduleType : Module.antiShieldTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                case "bomb":
                    for (ModuleType moduleType : Module.bombTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                case "mine":
                    for (ModuleType moduleType : Module.mineTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                // Beam mounts take both push-beam and repair module types.
                case "beam":
                    for (ModuleType moduleType : Module.pushBeamTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    for (ModuleType moduleType : Module.repairTypes) {
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                // Accepts every module type except NONE, so acceptsModuleType(NONE) is false even
                // here.
                case "any":
                    for (ModuleType moduleType : ModuleType.values()) {
                        if (moduleType == ModuleType.NONE) continue; // skip this one
                        this.addAcceptedModuleType(moduleType);
                    }
                    break;
                default:
                    throw new GdxRuntimeException("unhandled");
            }
        }

        public ObjectSet<ModuleType> getAcceptedModules() {
            return acceptedModules;
        }
    }

    /**
     * Structure kinds, each with a display name and a lazily built shared model. Declaration order
     * sets the order of getAllModels and of the list made by getRandomModel(int).
     */
    public static enum Type {
        SCOUT("scout"),
        FRIGATE("frigate"),
        GUNSHIP("gunship"),
        CORVETTE("corvette"),
        ORION("orion"),
        CRUISER("cruiser"),
        BATTLESHIP("battleship"),
        CERES("ceres"),
        ANDROMEDA("andromeda"),
        GROUND_DEFENSE_1("ground defense"),
        BUILDING_1("light building"),
        BUILDING_2("heavy building"),
        NONE("none"),
        CARRIER("carrier"),
        BULWARK("bulwark"),
        ERIDANUS("eridanus"),
        RIGEL("rigel"),
        INTREPID("intrepid"),
        STALWART("stalwart"),
        CRASHER("crasher"),
        HAMMER("hammer"),
        RAZOR("razor"),
        STILETTO("stiletto"),
        HYPERION("hyperion"),
        TRITON("triton"),
        ZEUS("zeus"),
        BATTLE_TANK("battle tank"),
        ASSAULT_TANK("assault tank"),
        LASER_TANK("laser tank"),
        MISSILE_TANK("missile tank");

        private String structureName;
        /**
         * Built on the first getModel call and then reused; getRandomModel reads this field
         * directly.
         */
        private StructureModel structModel;

        private Type(String name) {
            this.structureName = name;
        }

        /**
         * Linear, exact, case-sensitive match on the display name. For example, "battle tank"
         * gives BATTLE_TANK, while "BATTLE_TANK" gives null.
         */
        public static Type getByName(String name) {
            for (Type type : Type.values()) {
                if (type.structureName.equals(name)) {
                    return type;
                }
            }
            return null;
        }

        public String toString() {
            return structureName;
        }

        /**
         * First call builds the model and scales its offsets; later calls return the same object,
         * so the scaling happens once per type and any change to the returned model is seen by
         * every caller.
         */
        public StructureModel getModel() {
            if (structModel == null) {
                structModel = StructureModel.createModel(this);
                // Scales the offset vectors in place. Each vector was created in addHardpoint, so
                // there is one per mount.
                for (StructureModel.HardpointData hd : structModel.hardpoints) {
                    hd.offset.scl(structModel.scale);
                }
            }
            return structModel;
        }
    }
}
