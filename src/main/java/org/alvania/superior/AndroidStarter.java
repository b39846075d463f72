/*
 * Starts the game on Android. onCreate builds the Main game object, installs the local font cache,
 * the Android purchase manager, the ad handler and this activity as feedback handler, then hands
 * the game to the libGDX backend and starts analytics. startEmail opens an e-mail app with a
 * prefilled subject.
 */
package org.alvania.superior;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import org.alvania.superior.ads.AdManager;
import org.alvania.superior.ads.AndroidAdHandler;
import org.alvania.superior.feedback.FeedbackHandler;
import org.alvania.superior.font.FontManager;
import org.alvania.superior.font.LocalFontSaveStrategy;
import org.alvania.superior.purchase.AndroidPurchaseManager;

/**
 * The game's Android start. It also opens the feedback e-mail.
 */
public class AndroidStarter extends AndroidApplication implements FeedbackHandler {
    /**
     * Set first thing in onCreate, so other code can reach the running activity through this
     * field.
     */
    public static AndroidStarter instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Main gets its feedback handler and purchase manager before initialize hands it to the
        // backend, so they are in place when the game starts.
        Main main = new Main();
        FontManager.fontSaveStrategy = new LocalFontSaveStrategy();
        main.feedbackHandler = this;
        main.purchaseManager = new AndroidPurchaseManager();
        AdManager.setAdHandler(new AndroidAdHandler());
        initialize(main, new AndroidApplicationConfiguration());
        Main.startAnalytics(new AndroidFirebaseAnalytics());
    }

    /**
     * The address the main menu's feedback popup shows on the desktop.
     */
    @Override
    public void startEmail() {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that send e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@game-studio.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        startActivity(intent);
    }
}
