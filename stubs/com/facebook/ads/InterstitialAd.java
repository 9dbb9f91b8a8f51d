// Stand-in for the Facebook Audience Network interstitial, which no registry here serves. It is a
// plain ad network: an ad loads while the device is online and fails to load offline; showing it
// draws nothing and tells the listener it was displayed.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * The placement id is ignored here, whereas the library keeps it for getPlacementId.
     */
    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public final class LoadConfigBuilder {
        public LoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfigBuilder build() {
            return this;
        }
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /**
     * Decides at once from connectivity and calls the listener before returning, unlike the
     * library, which loads over the network asynchronously.
     */
    public void loadAd(LoadConfigBuilder config) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            loaded = true;
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError("Network Error"));
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        listener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
