/*
 * Keeps one random UUID per installation in its own Preferences file. initialize() must run, after
 * Gdx.app exists, before getDeviceID() returns anything but null.
 */
package org.alvania.superior.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.UUID;

public class UniqueID {
    private static final String ID_KEY = "device-uuid";
    private static String deviceID;
    private static Preferences uuidPrefs;

    public static void initialize() {
        deviceID = readOrCreateUUID();
    }

    public static String getDeviceID() {
        return deviceID;
    }

    private static String readOrCreateUUID() {
        // A missing key yields null, which triggers creating and storing a new UUID.
        String uuid = getPrefs().getString(ID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            getPrefs().putString(ID_KEY, uuid);
            // Flushing at once lets later launches read the same ID.
            getPrefs().flush();
            Tools.log.debug("Created new device UUID");
        } else {
            Tools.log.debug("Read device UUID from Preferences");
        }
        Tools.log.debug("UUID: " + uuid);

        return uuid;
    }

    /**
     * Opens the preferences on first use and caches them.
     */
    private static Preferences getPrefs() {
        if (uuidPrefs == null) {
            uuidPrefs = Gdx.app.getPreferences("org.alvania.superior.uuid");
        }
        return uuidPrefs;
    }
}
