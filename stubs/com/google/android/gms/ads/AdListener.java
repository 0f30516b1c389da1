// A stand-in for Google Mobile Ads' AdListener (play-services-ads): the ad's callbacks, which do
// nothing unless overridden, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
