/*
 * Turns many start and stop calls into at most one looping instance per sound by keeping a count.
 * update, run for every registered manager through updateAll, starts the loop when the count turns
 * positive and stops the sound while it is zero or less. The count is not cleared each frame, so
 * starts and stops must pair up; resetAll zeroes every count and stops every loop.
 */
package org.alvania.superior.audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

public class LoopedSoundManager {
    /**
     * Every constructed manager is added here and never removed.
     */
    private static Array<LoopedSoundManager> managers = new Array<LoopedSoundManager>();
    public Sound sound;
    public int active = 0;
    public float volume = 1f;
    private boolean currentlyPlaying = false;

    public static void updateAll() {
        for (LoopedSoundManager manager : managers) {
            manager.update();
        }
    }

    public static void resetAll() {
        for (LoopedSoundManager manager : managers) {
            manager.reset();
        }
    }

    public LoopedSoundManager(Sound sound, float volume) {
        this.sound = sound;
        this.volume = volume;
        managers.add(this);
    }

    public void update() {
        if (active <= 0) {
            sound.stop();
            currentlyPlaying = false;
        } else {
            if (!currentlyPlaying) {
                currentlyPlaying = true;
                // Volume is fixed when the loop begins, so a master volume change only applies
                // from the next start.
                sound.loop(volume * AudioManager.masterSoundVolume);
            }
        }
    }

    public void startSound() {
        active++;
    }

    public void stopSound() {
        active--;
    }

    public void reset() {
        active = 0;
        sound.stop();
        currentlyPlaying = false;
    }
}
