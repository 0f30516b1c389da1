// A stand-in for Google Mobile Ads' InitializationStatus (play-services-ads): the status the
// initialization listener receives; no caller reads it, so it has no members.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
