/*
 * Callback through which a failure is passed on as a DbError.
 */
package app.media.errors;

public interface DbUpdateListener {
    void onError(DbError error);
}
