// A stand-in for Google Mobile Ads' AdRequest (play-services-ads): a request carries nothing,
// since the stand-in ad never fills.
package com.google.android.gms.ads;

public class AdRequest {
    /** The SDK's "no fill" error code, the one the stand-in ad always reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
