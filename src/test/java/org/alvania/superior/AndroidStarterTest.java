/*
 * Robolectric tests that build the Android starter activity, check what it installs into Gdx and
 * Main, then drive purchases, ads, feedback and analytics and read the results back from ShadowLog
 * by tag. Every test calls start() first, because the statics it checks are only set during
 * activity setup. The store and ad tests call GameData.initialize themselves before touching saved
 * values.
 */
package org.alvania.superior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.alvania.superior.ads.AdManager;
import org.alvania.superior.ads.AndroidAdHandler;
import org.alvania.superior.analytics.Analytics;
import org.alvania.superior.billing.SKU;
import org.alvania.superior.data.GameData;
import org.alvania.superior.font.FontManager;
import org.alvania.superior.font.LocalFontSaveStrategy;
import org.alvania.superior.modules.Module;
import org.alvania.superior.purchase.AndroidPurchaseManager;
import org.alvania.superior.upgrades.Upgrades;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The Android start under Robolectric (JUnit 4). No GL surface comes there, so Main.create never
 * runs; the store tests load the saved data as Main.initialize would.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStarterTest {

    private static AndroidStarter start() {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible, so its lifecycle hooks have run when the instance is returned.
        return Robolectric.buildActivity(AndroidStarter.class).setup().get();
    }

    private static List<String> log(String tag) {
        // Keeps only the message text, so assertions compare plain strings in the order they were
        // logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startHandsInTheHooksAndLogsAppOpen() {
        AndroidStarter starter = start();
        assertSame(starter, AndroidStarter.instance);
        assertSame(starter, Gdx.app);
        assertSame(starter, Main.instance.feedbackHandler);
        assertTrue(Main.instance.purchaseManager instanceof AndroidPurchaseManager);
        assertTrue(FontManager.fontSaveStrategy instanceof LocalFontSaveStrategy);
        assertTrue(Main.instance.analytics instanceof AndroidFirebaseAnalytics);
        // The single hideAd entry under the ad handler's tag shows that AdManager calls reach the
        // Android handler.
        AdManager.hideAd();
        assertEquals(List.of("hideAd"), log(AndroidAdHandler.TAG));
        // At this point the Firebase tag holds exactly one entry, the app_open logged during
        // start.
        assertEquals(List.of("app_open"), log(FirebaseAnalytics.TAG));
    }

    @Test
    public void feedbackOpensAnEmailToTheShownAddress() {
        AndroidStarter starter = start();
        Main.instance.feedbackHandler.startEmail();
        // The intent is read from the activity's shadow, which records every activity start
        // instead of launching it.
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:feedback@game-studio.example", intent.getDataString());
    }

    @Test
    public void purchasesAnswerUnpaidAndGrantNothing() {
        AndroidStarter starter = start();
        GameData.initialize();
        int credits = GameData.getCredits();
        int research = GameData.getResearchPoints();
        boolean ads = GameData.isAdsEnabled();
        // Taken before the purchases, so the final check counts only the runnables that these two
        // purchases post.
        int posted = starter.getRunnables().size;
        // Two different items are bought, and neither may change credits, research points or the
        // ads flag.
        Main.instance.purchaseManager.executePurchase(SKU.Item.Combo3);
        Main.instance.purchaseManager.executePurchase(SKU.Item.RemoveAds);
        assertEquals(credits, GameData.getCredits());
        assertEquals(research, GameData.getResearchPoints());
        assertEquals(ads, GameData.isAdsEnabled());
        // the two cannot_purchase popups wait for the render thread
        assertEquals(posted + 2, starter.getRunnables().size);
        assertEquals(List.of("executePurchase combo3: unpaid, nothing granted",
                "executePurchase remove_ads: unpaid, nothing granted"), log(AndroidPurchaseManager.TAG));
    }

    @Test
    public void anInterstitialIsLoadedAtMissionStartAndShown() {
        start();
        GameData.initialize();
        assertTrue(GameData.isAdsEnabled());
        // Starting a mission loads the interstitial, so the ad log must show loadInterstitial
        // before showInterstitial.
        GameData.reportStartMission();
        AdManager.showInterstitial();
        assertEquals(List.of("loadInterstitial", "showInterstitial"), log(AndroidAdHandler.TAG));
    }

    @Test
    public void gameEventsReachFirebaseWithTheirParameters() {
        start();
        Analytics analytics = Main.instance.analytics;
        analytics.missionStart("sector_1-0");
        analytics.missionWin("sector_1-0");
        analytics.missionFail("Skirmish");
        analytics.buyPerk("Faster Ships");
        analytics.unlockModule(Module.ModuleType.LIGHT_MISSILE);
        analytics.upgradeModule(Module.ModuleType.LIGHT_MISSILE, Upgrades.UpgradeType.DAMAGE, 2);
        // app_open comes first because the log still holds the entry written during start(); each
        // event is logged as its name followed by its parameters, with module and upgrade types
        // written in lower case with spaces.
        assertEquals(List.of("app_open", "MissionStart mission=sector_1-0", "MissionWin mission=sector_1-0",
                "MissionFail mission=Skirmish", "BuyPerk perk=Faster Ships", "UnlockModule module=light missile",
                "UpgradeModule upgradeType=damage moduleType=light missile level=2"), log(FirebaseAnalytics.TAG));
    }
}
