/*
 * Ad network stand-in (AppLovin MAX, not served here). An ad is ready once loaded; shown, it
 * reports displayed, then hidden, at once and showing nothing. Showing one that is not ready
 * reports a display failure.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    protected final MaxAd ad;
    protected MaxAdListener listener;
    protected volatile boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = () -> adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            listener.onAdDisplayFailed(ad, () -> "no ad loaded");
            return;
        }
        ready = false;
        listener.onAdDisplayed(ad);
        played();
        listener.onAdHidden(ad);
    }

    protected void played() {
    }

    public void destroy() {
        ready = false;
    }
}
