/*
 * Contract for reporting a DbError to an analytics backend.
 */
package com.dallaria.smokecenter.analytics;

import app.media.errors.DbError;

public interface ErrorReporter {
	void logError(DbError error);
}
