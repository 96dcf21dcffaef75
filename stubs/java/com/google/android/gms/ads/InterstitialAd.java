package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.ads.InterstitialAd of the ad service, which is not rebuilt.
 * Offline no ad ever loads: loadAd tells no listener it loaded, isLoaded() is false and show()
 * shows nothing. Only the members the app calls.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * loadAd does not check that an ad unit id was set, unlike the Mobile Ads InterstitialAd,
     * which throws IllegalStateException.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
