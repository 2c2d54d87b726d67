/*
 * Carries no options here, unlike the real request.
 */
package com.google.android.gms.ads;

/**
 * Plain stand-in for the native-ad SDK's ad request (the ad network is not served here); it
 * carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
