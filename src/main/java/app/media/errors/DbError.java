/*
 * Carries one error: its kind, an optional cause and optional free-text details, and turns them
 * into a user message or hands itself to an error reporter.
 */
package app.media.errors;

import android.content.Context;

import com.dallaria.smokecenter.analytics.ErrorReporter;

public class DbError {
    public final DbErrorType type;
    public final Throwable cause;
    private String details;

    /**
     * Package-private, so instances come only from DbErrorType.create or withCause.
     */
    DbError(DbErrorType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    /**
     * Returns this so details can be chained straight onto create() or withCause().
     */
    public DbError setDetails(String details) {
        this.details = details;
        return this;
    }

    /**
     * The type's message, followed by the details and the cause when there are any.
     */
    public String message(Context context) {
        String msg = context.getString(type.messageRes);
        if (details != null) {
            msg += "\n" + details;
        }
        if (cause != null && cause.getMessage() != null) {
            msg += "\n" + cause.getMessage();
        }
        return msg;
    }

    public void report(ErrorReporter reporter) {
        reporter.logError(this);
    }
}
