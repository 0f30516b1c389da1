/*
 * Sends analytics events and DbError reports to Firebase Analytics. Each event method creates a
 * FirebaseEventBuilder that holds the event name and collects parameters in a Bundle. Nothing is
 * logged until the caller invokes send(), and send() logs nothing in debug builds. Custom events
 * and error events also carry a device description string that is built once per process.
 */
package com.dallaria.smokecenter.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.BuildConfig;
import app.media.errors.DbError;

public class FirebaseAnalyticsTracker implements AnalyticsTracker {
	/**
	 * Built once when the class loads. For example, model X on API 33 gives " [X, API 33]", which
	 * is added as the device_model parameter.
	 */
	private static final String deviceInfo =
			" [" + Build.MODEL + ", API " + Build.VERSION.SDK_INT + "]";
	private Context context;
	private FirebaseAnalytics analytics;

	public FirebaseAnalyticsTracker(Context context) {
		this.context = context;
		analytics = FirebaseAnalytics.getInstance(context);
	}

	@Override
	public EventBuilder selectContent(String type, String id, String name) {
		return new FirebaseEventBuilder(analytics, FirebaseAnalytics.Event.SELECT_CONTENT)
				.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
				.putString(FirebaseAnalytics.Param.ITEM_ID, id)
				.putString("content", name);
	}

	@Override
	public EventBuilder share(String type, String id, String method) {
		// A null or empty share method is recorded as "unknown", so the parameter is never left
		// blank.
		if (TextUtils.isEmpty(method))
			method = "unknown";

		return new FirebaseEventBuilder(analytics, FirebaseAnalytics.Event.SHARE)
				.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
				.putString(FirebaseAnalytics.Param.ITEM_ID, id)
				.putString(FirebaseAnalytics.Param.METHOD, method);
	}

	/**
	 * Does nothing, so this tracker never sends screen names to Firebase.
	 */
	@Override
	public void setCurrentScreen(String screenName) {
	}

	@Override
	public EventBuilder logEvent(String name, String description) {
		return new FirebaseEventBuilder(analytics, name)
				.putString("content", description)
				.putString("device_model", deviceInfo);
	}

	@Override
	public EventBuilder selectItem(String contentType, String itemId) {
		return new FirebaseEventBuilder(analytics, FirebaseAnalytics.Event.SELECT_CONTENT)
				.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
				.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
	}

	@Override
	public void logError(DbError error) {
		buildErrorEvent(error).send();
	}

	/**
	 * Public so a caller can add parameters before sending; logError sends it unchanged. The
	 * message text is resolved through the stored Context.
	 */
	public EventBuilder buildErrorEvent(DbError error) {
		return new FirebaseEventBuilder(analytics, "sc_error")
				.putString("content", error.message(context))
				.putString("device_model", deviceInfo);
	}

	class FirebaseEventBuilder implements EventBuilder {
		private Bundle params;
		private String eventName;
		private FirebaseAnalytics analytics;

		public FirebaseEventBuilder(FirebaseAnalytics analytics, String eventName) {
			this.eventName = eventName;
			this.analytics = analytics;
			params = new Bundle();
		}

		@Override
		public EventBuilder putString(String key, String value) {
			params.putString(key, value);
			return this;
		}

		@Override
		public void send() {
			if (BuildConfig.DEBUG) {
				return;//don't log events from the debug version
			}

			analytics.logEvent(eventName, params);
		}
	}
}
