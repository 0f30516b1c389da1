/*
 * Keeps a single interstitial ad in static state shared by every instance, creating it only when
 * adsEnabled is set and loading it through loadAd. A failed load clears the shared ad, so the next
 * constructor or loadAd call builds a new one; a successful load only detaches the listener.
 * shouldShowAd counts calls in a static counter and reports true once a randomly drawn threshold
 * is reached.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.media.AppUtils;

import java.util.Random;

public class InterstitialManager {
    private static boolean preloadEnabled = true;
    private static InterstitialAd interstitial = null;
    private static int showCount = 0;
    public static boolean adsEnabled;
    public static boolean pendingShow = false;
    private Context context;

    /**
     * A new instance reuses the shared ad and reloads an existing one only when pendingShow is
     * set.
     */
    public InterstitialManager(Context context) {
        this.context = context;
        if (interstitial == null) {
            createAd();
        } else if (pendingShow) {
            loadAd();
        }
    }

    private void createAd() {
        if (adsEnabled) {
            interstitial = new InterstitialAd(this.context);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            loadAd();
        }
    }

    public static String errorMessage(int errorCode) {
        if (errorCode == 0) {
            return "Internal error";
        }
        if (errorCode == 1) {
            return "Invalid request";
        }
        if (errorCode == 2) {
            return "Network error";
        }
        if (errorCode != AdRequest.ERROR_CODE_NO_FILL) {
            return "Unknown: " + Integer.toString(errorCode);
        }
        return "No fill";
    }

    public void resetCounter() {
        preloadEnabled = false;
        showCount = 0;
    }

    /**
     * Offline mode is checked before debug mode. showCount only grows until resetCounter() runs,
     * so before a reset every call from the third on returns true, and the second call does too
     * when the draw gives 2; after a reset the fifth call onward returns true.
     */
    public boolean shouldShowAd() {
        if (AppUtils.offlineMode) {
            return true;
        }
        if (AppUtils.debugMode) {
            return false;
        }
        showCount++;
        // Threshold is 4 or 5 calls, two fewer until resetCounter() has been called
        int threshold = new Random().nextInt(2) + 4;
        if (preloadEnabled) {
            threshold -= 2;
        }
        return showCount >= threshold;
    }

    public InterstitialAd getInterstitial() {
        return interstitial;
    }

    public void loadAd() {
        if (interstitial == null) {
            createAd();
            return;
        }
        AdRequest build = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                InterstitialManager.interstitial.setAdListener(null);
                InterstitialManager.interstitial = null;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                InterstitialManager.interstitial.setAdListener(null);
            }
        });
        interstitial.loadAd(build);
    }
}
