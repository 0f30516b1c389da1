/*
 * Builds DbError values. Each constant holds the string resource that DbError.message puts first,
 * and create or withCause wraps that constant with no cause or with the cause given.
 */
package app.media.errors;

import com.dallaria.smokecenter.R;

/**
 * The kinds of error the app reports, each with its message resource.
 */
public enum DbErrorType {
    ExternalNotMounted(R.string.err_external_not_mounted),
    DbNotFound(R.string.err_db_not_found),
    IO(R.string.err_io),
    Unknown(R.string.err_unknown),
    Sync(R.string.err_sync),
    DbDownloadFailed(R.string.err_db_download_failed),
    NoInternet(R.string.err_no_internet),
    DbCorrupted(R.string.err_db_corrupted),
    NoMovies(R.string.err_no_movies),
    DbOpenError(R.string.err_db_open),
    DownloadFailed(R.string.err_download_failed),
    FileNotExists(R.string.err_file_not_exists),
    DbOperationError(R.string.err_db_operation);

    /**
     * Resource id that DbError.message resolves through Context.getString.
     */
    public final int messageRes;

    DbErrorType(int messageRes) {
        this.messageRes = messageRes;
    }

    /**
     * Each call returns a new DbError, so details set on one error never reach another.
     */
    public DbError create() {
        return new DbError(this, null);
    }

    public DbError withCause(Throwable cause) {
        return new DbError(this, cause);
    }
}
