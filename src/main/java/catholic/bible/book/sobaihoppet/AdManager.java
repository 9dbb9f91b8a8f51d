/*
 * Keeps one shared Facebook interstitial ad and offers showing and reloading it. loadInterstitial
 * replaces the current ad and attaches a listener that updates the static QuarrelTruth load flag
 * and error count and logs events through Analytics. showInterstitial shows the ad once it reports
 * loaded. When AppSettings reports ads disabled, showing counts as done without any ad.
 */
package catholic.bible.book.sobaihoppet;

import android.content.Context;

import catholic.bible.book.QuarrelTruth;
import catholic.bible.book.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum AdManager {
    INSTANCE;
    /**
     * Null until the first loadInterstitial call; public, so other code can read it directly.
     */
    public InterstitialAd interstitialAd;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppSettings settings = AppSettings.INSTANCE;

    /**
     * Returns true when ads are disabled, after clearing the last ad tag, or when a loaded ad's
     * show() returns true; returns false when no ad exists, it is not loaded, or show() returns
     * false.
     */
    public boolean showInterstitial(Context context) {
        boolean shown = false;

        if (settings.isAdsDisabled(context)) {
            settings.setLastAdTag(context, "");
            shown = true;
        } else {
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                if (interstitialAd.show()) {
                    shown = true;
                }
            }
        }

        return shown;
    }

    public void loadInterstitial(Context context) {
        // Each call destroys the previous interstitialAd and replaces it with a new instance.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // The placement id comes from a string resource.
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.sbethphaSeduce));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");

                // Closing or clicking marks the shared flag as not loaded; neither callback starts
                // a new load.
                QuarrelTruth.interstitialLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                QuarrelTruth.interstitialErrorCount++;

                // Retry loading while fewer than three errors occurred
                if (QuarrelTruth.interstitialErrorCount < 3) {
                    // The count runs 1, 2, then 3: the first two errors each start a fresh load,
                    // which destroys the failed ad, and the third stops retrying. The retry starts
                    // before the error is logged.
                    loadInterstitial(context);
                }
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                QuarrelTruth.interstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");

                QuarrelTruth.interstitialLoaded = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }
}
