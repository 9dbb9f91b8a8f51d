/*
 * Drives the ad and analytics singletons against the stubbed Audience Network and Firebase
 * classes: AdManager shows or loads interstitials, and QuarrelTruth flags record the load state
 * and error count. Analytics.logEvent reaches both sinks only once the "analytics" preference is
 * set. The stub InterstitialAd reads its network state from Robolectric's ConnectivityManager
 * shadow, and events are checked through the log lines the two SDKs write.
 */
package catholic.bible.book.sobaihoppet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import catholic.bible.book.AppTest;
import catholic.bible.book.QuarrelTruth;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsAnalyticsTest extends AppTest {
    @Test
    public void adLoadedAtStartIsShownOnce() {
        // Relies on an interstitial having loaded during startup, which the stub does whenever the
        // shadow network reports a connection; the first show consumes it, so a second show
        // returns false.
        assertTrue(QuarrelTruth.interstitialLoaded);
        assertTrue(AdManager.INSTANCE.showInterstitial(app));
        assertFalse(AdManager.INSTANCE.showInterstitial(app));
    }

    @Test
    public void disabledAdsReportShownWithoutShowingAndClearTheTag() {
        // With adsDisabled set, showInterstitial returns true without calling the stub's show, so
        // the ad stays loaded, and it resets lastAdTag to an empty string.
        prefs.edit().putBoolean("adsDisabled", true).putString("lastAdTag", "toolbar").commit();
        assertTrue(AdManager.INSTANCE.showInterstitial(app));
        assertEquals("", prefs.getString("lastAdTag", null));
        assertTrue(AdManager.INSTANCE.interstitialAd.isAdLoaded());
    }

    @Test
    public void threeLoadErrorsStopTheRetries() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The stub reports the offline failure synchronously, so any retries started from onError
        // finish before loadInterstitial returns.
        AdManager.INSTANCE.loadInterstitial(app);
        assertEquals(3, QuarrelTruth.interstitialErrorCount);
        assertFalse(AdManager.INSTANCE.interstitialAd.isAdLoaded());
    }

    @Test
    public void eventsReachBothSinksOnlyWithConsent() {
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        Analytics.INSTANCE.logEvent(app, "Tool service", "Action", "Bible");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FacebookSDK.AppEvents").isEmpty());

        prefs.edit().putBoolean("analytics", true).commit();
        // Firebase gets "Tool service" as "Tool_service" with Action=Action and Label=Bible, while
        // the Facebook event keeps the space and stores the label under the key "Action".
        Analytics.INSTANCE.logEvent(app, "Tool service", "Action", "Bible");
        String firebaseEvent = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(firebaseEvent.startsWith("Tool_service ") && firebaseEvent.contains("Action=Action") && firebaseEvent.contains("Label=Bible"));
        String facebookEvent = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").get(0).msg;
        assertTrue(facebookEvent.startsWith("Created app event") && facebookEvent.contains("\"_eventName\":\"Tool service\",")
                && facebookEvent.contains("\"Action\":\"Bible\""));
    }
}
