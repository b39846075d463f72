package org.alvania.superior.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Owns the AssetManager that holds the texture atlas, the UI skin and the sounds.
 */
public class AssetLord {
    private static final String[] SOUNDS = {"explosion1", "missile_launch", "bullet_explosion1",
            "laser1", "laser2", "laser3", "gun_firing"};

    private static AssetManager manager;

    public static void initialize() {
        if (manager != null) {
            manager.dispose();
        }
        manager = new AssetManager();
    }

    /**
     * Queues every asset and blocks until all are loaded, so callers can get() them right away.
     */
    public static void loadAssets() {
        manager.load("texture_packs/objects.atlas", TextureAtlas.class);
        manager.load("ui/ui.json", Skin.class, new SkinLoader.SkinParameter("ui/ui.atlas"));
        for (String sound : SOUNDS) {
            manager.load("sound/" + sound + ".mp3", Sound.class);
        }
        manager.finishLoading();
    }

    public static AssetManager getManager() {
        return manager;
    }

    public static void dispose() {
        if (manager != null) {
            manager.dispose();
            manager = null;
        }
    }
}
