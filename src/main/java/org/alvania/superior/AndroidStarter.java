package org.alvania.superior;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.alvania.superior.font.FontManager;
import org.alvania.superior.font.LocalFontSaveStrategy;

/**
 * The game's Android start.
 */
public class AndroidStarter extends AndroidApplication {
    public static AndroidStarter instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Main main = new Main();
        FontManager.fontSaveStrategy = new LocalFontSaveStrategy();
        initialize(main, new AndroidApplicationConfiguration());
        Main.startAnalytics(new AndroidFirebaseAnalytics());
    }
}
