/*
 * Defines the analytics calls. Each event method returns an EventBuilder, so callers can add
 * string parameters before send() records the event. Error reporting comes from ErrorReporter.
 */
package com.dallaria.smokecenter.analytics;

public interface AnalyticsTracker extends ErrorReporter {
	EventBuilder selectContent(String contentType, String itemId, String name);

	EventBuilder share(String type, String id, String method);

	void setCurrentScreen(String screenName);

	EventBuilder logEvent(String name, String description);

	EventBuilder selectItem(String contentType, String itemId);

	//use for creating analytics events
	interface EventBuilder {
		EventBuilder putString(String key, String value);

		void send();
	}
}
