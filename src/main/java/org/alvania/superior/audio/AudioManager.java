/*
 * Loads the game's sound effects from the shared AssetManager, plays one-shot sounds for missiles,
 * guns and explosions, and keeps laser sounds looping through three LoopedSoundManager instances,
 * one per laser sound. One-shot plays are limited to one per frame by a flag that update clears,
 * so update must run once per frame and loadSounds must run after the assets are loaded and before
 * anything plays. Lasers take their sound from setLaserSound, and startLaserSound and
 * stopLaserSound route them to the matching looped manager by comparing that sound object. The
 * master volume is multiplied into every play and persisted in Preferences whenever it is set.
 */
package org.alvania.superior.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Explosion;
import org.alvania.superior.Laser;
import org.alvania.superior.utils.AssetLord;
import org.alvania.superior.utils.Tools;

public class AudioManager {
    /**
     * Name of the preferences store and the key under which the master volume is kept between
     * runs.
     */
    private static final String audioPrefsName = "org.alvania.superior.audio";
    private static final String masterVolumeKey = "master-volume";
    private static boolean enabled = true;
    /**
     * Set by every one-shot play and cleared only by update, so any further one-shot attempt in
     * the same frame returns silently.
     */
    private static boolean playedSoundThisFrame = false;
    static Sound missileExplosion1;
    /**
     * Per-sound volumes are multiplied by masterSoundVolume at play time, so with the default
     * master of 0.5 a missile launch plays at 0.2 * 0.5 = 0.1.
     */
    static float missileExplosion1Volume = 0.5f;
    static Sound bulletExplosion1;
    static float bulletExplosion1Volume = 0.3f;
    static Sound missileLaunch;
    static float missileLaunchVolume = 0.2f;
    static Sound largeLaser;
    static Sound mediumLaser;
    static Sound smallLaser;
    static Sound gunFiring;
    static float gunFiringVolume = 0.5f;
    static float laserVolume = 1.0f;
    /**
     * Package-visible so LoopedSoundManager can read it when a loop begins; it starts at 0.5 and
     * loadAudioPrefs replaces it with the stored value.
     */
    protected static float masterSoundVolume = 0.5f;
    /**
     * Created only by loadSounds and walked by pause, resume and stop; it is null before the first
     * load.
     */
    static private Array<Sound> allSounds;
    static private LoopedSoundManager smallLaserManager, mediumLaserManager, largeLaserManager;
    private static Preferences audioPrefs;

    // load sounds
    public static void loadSounds() {
        allSounds = new Array<>();
        // AssetManager.get throws if an asset has not finished loading, so every path below must
        // already be loaded when this runs.
        AssetManager assets = AssetLord.getManager();
        missileExplosion1 = assets.get("sound/explosion1" + ".mp3");
        missileLaunch = assets.get("sound/missile_launch" + ".mp3");
        bulletExplosion1 = assets.get("sound/bullet_explosion1" + ".mp3");
        largeLaser = assets.get("sound/laser1" + ".mp3");
        mediumLaser = assets.get("sound/laser2" + ".mp3");
        smallLaser = assets.get("sound/laser3" + ".mp3");
        gunFiring = assets.get("sound/gun_firing" + ".mp3");

        // Each constructor adds itself to LoopedSoundManager's static list, so every call to
        // loadSounds registers three more managers that updateAll keeps walking.
        smallLaserManager = new LoopedSoundManager(smallLaser, laserVolume);
        mediumLaserManager = new LoopedSoundManager(mediumLaser, laserVolume);
        largeLaserManager = new LoopedSoundManager(largeLaser, laserVolume);

        allSounds.clear();
        allSounds.add(missileExplosion1);
        allSounds.add(bulletExplosion1);
        allSounds.add(missileLaunch);
        allSounds.add(smallLaser);
        allSounds.add(mediumLaser);
        allSounds.add(largeLaser);
        allSounds.add(gunFiring);

        // Runs last so the stored master volume, or 0.5 when none is stored, is in place before
        // any sound plays.
        loadAudioPrefs();
    }

    /**
     * Clearing the flag lets the next frame play a one-shot sound, and updateAll turns the start
     * and stop counts gathered since the last call into loops starting or stopping.
     */
    public static void update() {
        playedSoundThisFrame = false;
        LoopedSoundManager.updateAll();
    }

    public static void reset() {
        LoopedSoundManager.resetAll();
    }

    public static void playMissileLaunch() {
        if (enabled == false) return;
        if (playedSoundThisFrame) return;
        playedSoundThisFrame = true;
        missileLaunch.play(missileLaunchVolume * masterSoundVolume);
    }

    public static void playGunFiring() {
        if (enabled == false) return;
        if (playedSoundThisFrame) return;
        playedSoundThisFrame = true;
        gunFiring.play(gunFiringVolume * masterSoundVolume);
    }

    /**
     * Reads the per-frame flag but never sets it, so several lasers can start in one frame; a
     * sound other than the three laser sounds is ignored.
     */
    public static void startLaserSound(Laser laser) {
        if (enabled == false) return;
        if (playedSoundThisFrame) return;

        if (laser.sound == smallLaser) {
            smallLaserManager.startSound();
        } else if (laser.sound == mediumLaser) {
            mediumLaserManager.startSound();
        } else if (laser.sound == largeLaser) {
            largeLaserManager.startSound();
        }
    }
    /**
     * Not gated by the per-frame flag, so every stop reaches its manager while sounds are enabled.
     */
    public static void stopLaserSound(Laser laser) {
        if (!enabled) return;
        if (laser.sound == smallLaser) {
            smallLaserManager.stopSound();
        } else if (laser.sound == mediumLaser) {
            mediumLaserManager.stopSound();
        } else if (laser.sound == largeLaser) {
            largeLaserManager.stopSound();
        }
    }

    /**
     * Bullet and flak hits use the bullet sound at 0.3 of master, large blasts and all missile
     * types the missile sound at 0.5, so with master 0.5 a bullet hit plays at 0.15; any other
     * type ends in Tools.FatalError.
     */
    public static void playExplosionSound(Explosion explosion) {
        if (enabled == false) return;
        if (playedSoundThisFrame) return;
        playedSoundThisFrame = true;
        switch (explosion.explosionType) {
            case BULLET:
            case FLAK_BULLET:
                bulletExplosion1.play(bulletExplosion1Volume * masterSoundVolume);
                break;
            case LARGE:
            case VERY_LARGE:
                missileExplosion1.play(missileExplosion1Volume * masterSoundVolume);
                break;
            case LIGHT_MISSILE:
            case MEDIUM_MISSILE:
            case HEAVY_MISSILE:
                missileExplosion1.play(missileExplosion1Volume * masterSoundVolume);
                break;
            default:
                Tools.FatalError("audioManager - playExplosions() - unhandled explosion type");
        }

    }

    /**
     * Must run before this laser starts or stops. Small, defense and ECM lasers share the small
     * loop, heavy defense and medium lasers the medium loop, and every beam plus fusion, ion and
     * large lasers the large loop.
     */
    public static void setLaserSound(Laser laser) {
        switch (laser.parent.moduleType) {
            case SMALL_LASER:
            case DEFENSE_LASER:
            case ECM_LASER:
                laser.sound = smallLaser;
                break;
            case HEAVY_DEFENSE_LASER:
            case MEDIUM_LASER:
                laser.sound = mediumLaser;
                break;
            case TRACTOR_BEAM:
            case REPULSOR_BEAM:
            case REPAIR_BEAM:
            case SHIELD_BOOSTER_BEAM:
            case FUSION_LASER:
            case ION_LASER:
            case LARGE_LASER:
                laser.sound = largeLaser;
                break;
            default:
                Tools.FatalError("unhandled case");
        }
    }

    /**
     * The value is stored as given and flushed to disk at once.
     */
    public static void setVolume(float value) {
        masterSoundVolume = value;
        saveAudioPrefs();
    }

    public static float getVolume() {
        return masterSoundVolume;
    }

    public static void pauseAllSounds() {
        if (allSounds == null) return;
        for (int i = 0; i < allSounds.size; i++) {
            Sound sound = allSounds.get(i);
            sound.pause();
        }
    }

    public static void resume() {
        // Returns quietly if loadSounds has not run yet, as pauseAllSounds does.
        if (allSounds == null) return;
        for (int i = 0; i < allSounds.size; i++) {
            Sound sound = allSounds.get(i);
            sound.resume();
        }
    }

    /**
     * Unlike pause and resume it does not check allSounds, so it must not run before loadSounds
     * has created the array.
     */
    public static void stopAllSounds() {
        for (int i = 0; i < allSounds.size; i++) {
            Sound sound = allSounds.get(i);
            sound.stop();
        }
    }

    /**
     * Only blocks new plays and laser start and stop counting; loops already playing keep going
     * until reset stops them.
     */
    public static void disableSounds() {
        enabled = false;
    }

    public static void enableSounds() {
        enabled = true;
    }

    /**
     * The Preferences object is fetched on the first save or load and then reused, so Gdx.app must
     * exist by then.
     */
    private static void saveAudioPrefs() {
        if (audioPrefs == null) {
            audioPrefs = Gdx.app.getPreferences(audioPrefsName);
        }
        audioPrefs.putFloat(masterVolumeKey, masterSoundVolume);
        audioPrefs.flush();
    }

    private static void loadAudioPrefs() {
        if (audioPrefs == null) {
            audioPrefs = Gdx.app.getPreferences(audioPrefsName);
        }
        masterSoundVolume = audioPrefs.getFloat(masterVolumeKey, 0.5f);
    }
}
