/*
 * Defines the stats of twelve laser and beam module types. initialize calls one builder per type.
 * Each builder divides its raw range, reload and damage by the ratio fields to get constructor
 * arguments, and builds a LaserData or, for the four beams, a PushLaserData through its factory.
 * It then sets raw stats, sprite and colors on that object. Sprites are read from
 * Main.instance.art, so Main.instance and its art must exist before initialize runs. Some builders
 * share Color objects, so changing one object's fields changes it for every holder.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.graphics.Color;

import org.alvania.superior.Main;
import org.alvania.superior.modules.laser.LaserData;
import org.alvania.superior.modules.laser.PushLaserData;

public class LaserInit {
    /**
     * These are divisors, not multipliers. Because they are not final, each builder uses their
     * value at the moment it runs.
     */
    private static float rangeRatio = 10f;
    private static float damageRatio = 10f;
    private static float reloadRatio = 20f;

    /**
     * Each tint below has one channel at hi and the other two at base, and is fully opaque. The
     * same red, green and blue instances are given to every laser that uses them.
     */
    private static final float base = 0.55f;
    private static final float alpha = 1;
    private static final float hi = 1f;
    private static Color red = new Color(hi, base, base, alpha);
    private static Color green = new Color(base, hi, base, alpha);
    private static Color blue = new Color(base, base, hi, alpha);

    /**
     * Tractor and repulsor beams pass pushRatio * 50 = 100 to the factory, and set tractorForce to
     * basePush times a local ratio of 1, which is 200.
     */
    private static final float basePush = 200;
    private static final int pushRatio = 2;

    public static void initialize() {
        pointDefenseLaser();
        heavyPointDefenseLaser();
        ecmLaser();
        smallLaser();
        mediumLaser();
        largeLaser();
        fusionLaser();
        ionLaser();
        tractorBeam();
        repulsorBeam();
        repairBeam();
        shieldBoosterBeam();
    }

    private static void pointDefenseLaser() {
        // The constructor gets (int)(200 / 10f) = 20, (int)(40 / 20f) = 2 and (int)(2000 / 10f /
        // 100f) = 2. Damage is divided by a further 100 beyond its ratio.
        int range = (int)(200 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        int damage = (int)(2000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.DEFENSE_LASER, range, reload, damage);
        data.unlockCost = 1;
        data.purchaseCost = 125;
        data.sprite = Main.instance.art.greenLaser;
        // green is the shared static tint, the same object given to the heavy point-defense laser.
        data.color = green;
        data.maxRange = 200;
        data.reloadTime = 40;
        data.damagePerTick = 20;
        data.duration = 20;
        data.laserWidth = 1;
        // Color.GREEN is the library's single static instance. heavyPointDefenseLaser later writes
        // its alpha through another reference to it.
        data.lightColor = Color.GREEN;
    }

    private static void heavyPointDefenseLaser() {
        int range = (int)(250 / rangeRatio);
        int reload = (int)(60 / reloadRatio);
        int damage = (int)(3000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.HEAVY_DEFENSE_LASER, range, reload, damage);
        data.unlockCost = 1;
        data.purchaseCost = 325;
        data.sprite = Main.instance.art.greenLaser;
        data.color = green;
        data.maxRange = 250;
        data.reloadTime = 60;
        data.damagePerTick = 30;
        data.duration = 30;
        data.laserWidth = 1;
        data.lightColor = Color.GREEN;
        // lightColor is the shared Color.GREEN object, so this write changes it for every holder,
        // including the point-defense laser's lightColor.
        data.lightColor.a = 1f;
    }

    private static void ecmLaser() {
        int range = (int)(250 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        int damage = (int)(3000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.ECM_LASER, range, reload, damage);
        data.unlockCost = 3;
        data.purchaseCost = 900;
        data.sprite = Main.instance.art.ecmLaser;
        // Color.valueOf parses the hex string into a new Color, so this object belongs to this
        // laser alone.
        data.color = Color.valueOf("FF6529");
        data.maxRange = 250;
        data.reloadTime = 40;
        data.damagePerTick = 30;
        data.duration = 20;
        data.laserWidth = 1;
        // lightColor and color now refer to the same object, so the alpha write on the next line
        // applies to both.
        data.lightColor = data.color;
        data.lightColor.a = 1f;
    }

    private static void smallLaser() {
        int range = (int)(190 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        int damage = (int)(2000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.SMALL_LASER, range, reload, damage);
        data.unlockCost = 1;
        data.purchaseCost = 50;
        data.sprite = Main.instance.art.blueLaser;
        data.color = blue;
        data.maxRange = 190;
        data.reloadTime = 40;
        data.damagePerTick = 20;
        data.duration = 20;
        data.laserWidth = 1;
        data.lightColor = Color.BLUE;
    }

    private static void mediumLaser() {
        int range = (int)(300 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        int damage = (int)(3000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.MEDIUM_LASER, range, reload, damage);
        data.unlockCost = 1;
        data.purchaseCost = 300;
        data.sprite = Main.instance.art.redLaser;
        data.color = red;
        data.maxRange = 300;
        data.reloadTime = 40;
        data.damagePerTick = 30;
        data.duration = 20;
        data.laserWidth = 2;
        data.lightColor = Color.RED;
    }

    private static void largeLaser() {
        int range = (int)(350 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        int damage = (int)(4000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.LARGE_LASER, range, reload, damage);
        data.unlockCost = 1;
        data.purchaseCost = 600;
        data.sprite = Main.instance.art.cyanLaser;
        data.color = Color.CYAN;
        data.maxRange = 350;
        data.reloadTime = 40;
        data.damagePerTick = 40;
        data.duration = 20;
        data.laserWidth = 2;
        data.lightColor = Color.CYAN;
    }

    private static void fusionLaser() {
        // 215 / 10f is 21.5, which truncates to a range of 21. Reload is 20 / 20f = 1 and damage
        // is 8000 / 10f / 100f = 8.
        int range = (int)(215 / rangeRatio);
        int reload = (int)(20 / reloadRatio);
        int damage = (int)(8000 / damageRatio / 100f);
        // This is a new Color local to this laser: full red, 0.8 green and no blue.
        final Color color = new Color(hi, 0.8f, 0f, alpha);
        LaserData data = new LaserData(Module.ModuleType.FUSION_LASER, range, reload, damage);
        data.unlockCost = 2;
        data.purchaseCost = 600;
        data.sprite = Main.instance.art.yellowLaser;
        data.color = color;
        data.maxRange = 215;
        data.reloadTime = 20;
        data.damagePerTick = 80;
        data.duration = 10;
        data.laserWidth = 1;
        data.lightColor = Color.YELLOW;
    }

    private static void ionLaser() {
        int range = (int)(320 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        int damage = (int)(6000 / damageRatio / 100f);
        LaserData data = new LaserData(Module.ModuleType.ION_LASER, range, reload, damage);
        data.unlockCost = 2;
        data.purchaseCost = 1000;
        data.sprite = Main.instance.art.purpleLaser;
        data.color = Color.valueOf("AB04CC");
        data.maxRange = 320;
        data.reloadTime = 40;
        data.damagePerTick = 60;
        data.duration = 20;
        data.laserWidth = 2;
        // This is a second valueOf call, so color and lightColor are distinct objects with equal
        // values, unlike the ECM laser.
        data.lightColor = Color.valueOf("AB04CC");
    }

    private static void tractorBeam() {
        int range = (int)(300 / rangeRatio);
        int reload = (int)(20 / reloadRatio);
        PushLaserData data = PushLaserData.createPushLaserData(Module.ModuleType.TRACTOR_BEAM, range, reload, pushRatio * 50);
        data.unlockCost = 1;
        int ratio = 1;
        data.tractorForce = basePush * ratio;
        data.purchaseCost = 150;
        data.sprite = Main.instance.art.wideBeam;
        // The new Color starts at alpha 1, and the next line replaces that with 0.5. The object is
        // new, so no other laser sees the change.
        data.color = new Color(0.3f, 0.8f, 1, 1f);
        data.color.a = 0.5f;
        data.maxRange = 300;
        data.reloadTime = 20;
        data.damagePerTick = 10;
        data.duration = 10;
        data.laserWidth = 6;
        data.lightColor = Color.MAGENTA;
    }

    /**
     * These are shared by the beam builders below. repulsorBeam uses all three, while repairBeam
     * and shieldBoosterBeam use only beamAlpha.
     */
    private static final int beamReload = 20;
    private static final int beamDuration = 10;
    private static final float beamAlpha = 0.5f;

    private static void repulsorBeam() {
        int range = (int)(300 / rangeRatio);
        // beamReload 20 / 20f gives a constructor reload of 1.
        int reload = (int)(beamReload / reloadRatio);
        PushLaserData data = PushLaserData.createPushLaserData(Module.ModuleType.REPULSOR_BEAM, range, reload, pushRatio * 50);
        data.unlockCost = 1;
        int ratio = 1;
        data.tractorForce = basePush * ratio;
        data.purchaseCost = 150;
        data.sprite = Main.instance.art.wideBeam;
        // valueOf returns a new Color, so setting its alpha affects only this beam.
        data.color = Color.valueOf("F6FF00");
        data.color.a = beamAlpha;
        data.maxRange = 300;
        data.reloadTime = beamReload;
        data.damagePerTick = 10;
        data.duration = beamDuration;
        data.laserWidth = 6;
        data.lightColor = Color.ORANGE;
    }

    private static void repairBeam() {
        int range = (int)(200 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        // This beam has a push of zero. Unlike the tractor and repulsor beams, it sets no
        // tractorForce and no lightColor, so both keep their PushLaserData defaults.
        PushLaserData data = PushLaserData.createPushLaserData(Module.ModuleType.REPAIR_BEAM, range, reload, 0);
        data.unlockCost = 2;
        data.purchaseCost = 1000;
        data.sprite = Main.instance.art.wideBeam;
        // The copy constructor gives a separate object, so the alpha change below leaves the
        // shared Color.GREEN untouched, unlike in heavyPointDefenseLaser.
        data.color = new Color(Color.GREEN);
        data.color.a = beamAlpha;
        data.maxRange = 200;
        data.reloadTime = 40;
        // negative damage heals the target
        data.damagePerTick = -50;
        data.duration = 20;
    }

    private static void shieldBoosterBeam() {
        int range = (int)(200 / rangeRatio);
        int reload = (int)(40 / reloadRatio);
        PushLaserData data = PushLaserData.createPushLaserData(Module.ModuleType.SHIELD_BOOSTER_BEAM, range, reload, 0);
        data.unlockCost = 2;
        data.purchaseCost = 1250;
        data.sprite = Main.instance.art.wideBeam;
        data.color = Color.valueOf("FF8888");
        data.color.a = beamAlpha;
        data.maxRange = 200;
        data.reloadTime = 40;
        // This beam also has zero push, but uses a positive damagePerTick where the repair beam's
        // is negative.
        data.damagePerTick = 80;
        data.duration = 20;
    }
}
