/*
 * Initializes the Google Mobile Ads SDK when the app starts and sets
 * InterstitialManager.adsEnabled once initialization reports back.
 */
package com.dallaria.smokecenter.analytics;

import com.google.android.gms.ads.MobileAds;

import app.ads.InterstitialManager;

public class AnalyticsApplication extends androidx.multidex.MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		//init admob ads
		MobileAds.initialize(this, initializationStatus -> {
			InterstitialManager.adsEnabled = true;
		});
	}

}
