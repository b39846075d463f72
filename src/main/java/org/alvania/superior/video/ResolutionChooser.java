/*
 * Picks the window resolution and saves it to res.ini as "width,height", with ",fullscreen"
 * appended when that mode is on. The fullscreen flag is static and shared by every instance and by
 * Resolution.serialize, while each instance keeps its own chosen resolution. getChosenResolution
 * loads from the file on first use, setResolution replaces the choice, and saveChosen writes it
 * back.
 */
package org.alvania.superior.video;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.utils.Array;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ResolutionChooser {

    /**
     * Relative path, resolved against the process working directory.
     */
    private static final String saveFile = "res.ini";

    private static final int defaultWidth = 1280;
    private static final int defaultHeight = 720;

    /**
     * Static, so loadChosen on any instance changes what serialize and saveChosen write for all of
     * them.
     */
    private static boolean fullscreen = false;

    public ResolutionChooser() {

    }

    public static boolean isFullscreen() {
        return fullscreen;
    }

    public static void setFullscreen(boolean fs) {
        fullscreen = fs;
    }

    /**
     * Keeps modes at least 1024 wide and 728 high; modes that differ only in refresh rate or color
     * depth give equal entries, which are not merged.
     */
    public static Array<Resolution> getAvailableDisplayModes() {

        Array<Resolution> modes = new Array<Resolution>();

        Graphics.DisplayMode[] availModes = Gdx.graphics.getDisplayModes();
        for (int i = 0; i < availModes.length; i++) {
            Graphics.DisplayMode mode = availModes[i];
            Resolution res = new Resolution(mode.width, mode.height);
            if (res.getWidth() >= 1024 && res.getHeight() >= 728)
                modes.add(res);
        }

        return modes;
    }

    /**
     * Null until set or loaded; getChosenResolution fills it on demand.
     */
    private Resolution chosenResolution;

    public static class Resolution {
        int width;
        int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return width + "," + height;
        }

        /**
         * With fullscreen on, 1920x1080 gives "1920,1080,fullscreen".
         */
        public String serialize() {
            String s = toString();
            if (fullscreen) s += ",fullscreen";
            return s;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Resolution) {
                Resolution res = (Resolution) o;
                if (res.width == width && res.height == height) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setResolution(Resolution res) {
        chosenResolution = res;
    }

    /**
     * The first call reads res.ini; later calls return the cached value.
     */
    public Resolution getChosenResolution() {
        if (chosenResolution == null) {
            loadChosen();
        }
        return chosenResolution;
    }

    /**
     * Reads up to 64 chars of "w,h[,fullscreen]". A missing or empty file gives 1280x720
     * windowed, and other I/O errors exit the process. Non-numeric sizes throw
     * NumberFormatException. It also overwrites the shared fullscreen flag.
     */
    public Resolution loadChosen() {
        int width = defaultWidth;
        int height = defaultHeight;
        boolean loadFullScreen = false;
        try {
            FileReader reader = new FileReader(saveFile);
            char[] cbuf = new char[64];
            int numChars = reader.read(cbuf);
            reader.close();
            // An empty file reads -1 and gives the defaults below.
            if (numChars < 0) numChars = 0;

            char[] fileDataTrim = new char[numChars];
            System.arraycopy(cbuf, 0, fileDataTrim, 0, numChars);
            String fileString = new String(fileDataTrim);
            // Matches the word anywhere in the text, not only as the third field.
            loadFullScreen = fileString.contains("fullscreen");
            // "1920,1080,fullscreen" splits into three parts; only the first two are parsed as
            // sizes.
            String[] split = fileString.split(",");
            if (split.length >= 2) {
                width = Integer.parseInt(split[0]);
                height = Integer.parseInt(split[1]);
            } else {
                System.err.println("couldn't parse resolution from " + saveFile + ": '" + fileString + "'");
            }
        } catch (FileNotFoundException e) {
            // use defaults
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("loaded from " + saveFile + ", w: " + width + ", h: " + height);

        chosenResolution = new Resolution(width, height);
        fullscreen = loadFullScreen;
        return chosenResolution;
    }

    /**
     * With no choice yet, stores 1280x720 and returns without writing the file.
     */
    public void saveChosen() {
        if (chosenResolution == null) {
            chosenResolution = new Resolution(defaultWidth, defaultHeight);
            return;
        }
        try {
            FileWriter writer = new FileWriter(saveFile);
            // Same layout that loadChosen parses, with the fullscreen suffix taken from the static
            // flag.
            String s = chosenResolution.width + "," + chosenResolution.height;
            if (fullscreen) s += ",fullscreen";
            writer.write(s);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
