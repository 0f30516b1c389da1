package app;

public final class BuildConfig {
    /** A release build. */
    public static final Boolean DEBUG = Boolean.FALSE;
}
