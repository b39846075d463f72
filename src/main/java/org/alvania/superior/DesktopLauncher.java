/*
 * Starts the game on the desktop. createConfig reads the saved resolution, then sets the window
 * title and size. It switches to fullscreen when that option is on and installs the local font
 * cache. main then starts the application with a new Main.
 */
package org.alvania.superior;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import org.alvania.superior.data.GameVersion;
import org.alvania.superior.font.FontManager;
import org.alvania.superior.font.LocalFontSaveStrategy;
import org.alvania.superior.video.ResolutionChooser;

/**
 * The game's desktop start: a window sized by res.ini, which the options menu writes.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        new Lwjgl3Application(new Main(), createConfig());
    }

    static Lwjgl3ApplicationConfiguration createConfig() {
        ResolutionChooser.Resolution res = new ResolutionChooser().loadChosen();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle(GameVersion.gameName);
        config.setWindowedMode(res.getWidth(), res.getHeight());
        if (ResolutionChooser.isFullscreen()) {
            // Falls back to the monitor's current mode when no listed mode matches the chosen
            // size. When several match, as with one size at two refresh rates, the last one listed
            // wins.
            Graphics.DisplayMode fullscreenMode = Lwjgl3ApplicationConfiguration.getDisplayMode();
            for (Graphics.DisplayMode mode : Lwjgl3ApplicationConfiguration.getDisplayModes()) {
                if (mode.width == res.getWidth() && mode.height == res.getHeight()) {
                    fullscreenMode = mode;
                }
            }
            config.setFullscreenMode(fullscreenMode);
        }
        // Set before main constructs the Lwjgl3Application, so the font cache is ready when the
        // game starts.
        FontManager.fontSaveStrategy = new LocalFontSaveStrategy();
        return config;
    }
}
