package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest of the ad service, which is not rebuilt: a
 * request that carries nothing, made by its Builder.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
