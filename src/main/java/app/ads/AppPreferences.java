/*
 * Wraps one private SharedPreferences store that holds app settings, sync bookkeeping,
 * message-of-the-day text and version counters. Construction opens the store and, while the stored
 * firstRun flag is still true, writes a full set of defaults. After that, callers read through
 * getters whose fallback values mostly match those defaults, and write through setters that each
 * commit one key with apply(). Sync staleness compares the stored lastSyncTime string with a fresh
 * timestamp in the same second-resolution pattern, so updateLastSyncTime and isSyncStale both
 * depend on currentTimestamp producing exactly that pattern.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppPreferences {
    private Context context;
    /**
     * Opened in init() before any getter or setter can run; every accessor reads or writes through
     * it.
     */
    private SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        this.prefs = this.context.getSharedPreferences("SmokeCenterPreferences", Context.MODE_PRIVATE);
        // isFirstRun falls back to true when the key is absent, and writeDefaults itself stores
        // firstRun as true, so every construction rewrites all defaults until setFirstRun(false)
        // has been applied.
        if (isFirstRun()) {
            writeDefaults();
        }
    }

    /**
     * Overwrites every listed key, including values the setters have stored since. It also stamps
     * lastSyncTime with the current time, so isSyncStale reports not stale for the first hour.
     */
    private void writeDefaults() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("cacheSize", "8");
        edit.putString("iconSize", "2");
        edit.putBoolean("firstRun", true);
        edit.putBoolean("dbLocalMoved", false);
        edit.putFloat("databaseVersion", 1.0f);
        edit.putFloat("syncDatabaseVersion", 1.0f);
        edit.putString("databaseDate", "");
        edit.putString("syncDatabaseDate", "");
        edit.putString("databaseUrl1", "");
        edit.putString("databaseUrl2", "");
        edit.putString("databaseUrlBeta", "");
        edit.putString("lastSyncTime", currentTimestamp());
        edit.putBoolean("forceSync", false);
        edit.putString("motdTitle", "Hi");
        edit.putString("motd", "");
        edit.putBoolean("newMotd", false);
        edit.putString("topDonor", "");
        edit.putBoolean("lqMode", false);
        edit.putBoolean("lowMemoryMode", false);
        edit.putInt("enterCount", 0);
        edit.putInt("avVersion", 1);
        edit.putInt("LocalAvVersion", 1);
        edit.putInt("logLevel", 1);
        edit.putBoolean("introShown", false);
        edit.putInt("appLastVersion", 1);
        edit.apply();
    }

    /**
     * Each setter edits a single key and uses apply(), so the new value is visible to later
     * getters at once even though the disk write happens in the background.
     */
    public void setDatabaseVersion(float databaseVersion) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putFloat("databaseVersion", databaseVersion);
        edit.apply();
    }

    public void setDbLocalMoved(boolean dbLocalMoved) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("dbLocalMoved", dbLocalMoved);
        edit.apply();
    }

    public void setEnterCount(int enterCount) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("enterCount", enterCount);
        edit.apply();
    }

    public void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("firstRun", firstRun);
        edit.apply();
    }

    public void setForceSync(boolean forceSync) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("forceSync", forceSync);
        edit.apply();
    }

    public void setIntroShown(boolean introShown) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("introShown", introShown);
        edit.apply();
    }

    /**
     * Stores the current local time in the pattern isSyncStale parses, which restarts its one-hour
     * window.
     */
    public void updateLastSyncTime() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("lastSyncTime", currentTimestamp());
        edit.apply();
    }

    public void setLocalAvVersion(int localAvVersion) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("LocalAvVersion", localAvVersion);
        edit.apply();
    }

    public void setLogLevel(int logLevel) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("logLevel", logLevel);
        edit.apply();
    }

    public void setLowMemoryMode(boolean lowMemoryMode) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("lowMemoryMode", lowMemoryMode);
        edit.apply();
    }

    public void setMotd(String motd) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("motd", motd);
        edit.apply();
    }

    public void setMotdTitle(String motdTitle) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("motdTitle", motdTitle);
        edit.apply();
    }

    public void setNewMotd(boolean newMotd) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("newMotd", newMotd);
        edit.apply();
    }

    public void setTopDonor(String topDonor) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("topDonor", topDonor);
        edit.apply();
    }

    /**
     * True only when more than one hour has passed since lastSyncTime. Example: last sync 10:00:00
     * and now 11:00:01 gives 3,601,000 ms, which is above HOUR_IN_MILLIS of 3,600,000, so the
     * result is true; at exactly 11:00:00 the difference equals the limit and the result is false.
     */
    public boolean isSyncStale() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date lastSync = simpleDateFormat.parse(getLastSyncTime());
            // The current time is formatted and then reparsed so both sides have whole-second
            // precision and are read in the same local zone.
            if (simpleDateFormat.parse(currentTimestamp()).getTime() - lastSync.getTime() > DateUtils.HOUR_IN_MILLIS) {
                return true;
            }
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getAppLastVersion() {
        return this.prefs.getInt("appLastVersion", 1);
    }

    public int getAvVersion() {
        return this.prefs.getInt("avVersion", 1);
    }

    /**
     * The size is kept as a string, so a stored value that is not a decimal integer makes parseInt
     * throw NumberFormatException.
     */
    public int getCacheSize() {
        return Integer.parseInt(this.prefs.getString("cacheSize", "8"));
    }

    public String getDatabaseDate() {
        return this.prefs.getString("databaseDate", "");
    }

    public float getDatabaseVersion() {
        return this.prefs.getFloat("databaseVersion", 1.0f);
    }

    public boolean isDbLocalMoved() {
        return this.prefs.getBoolean("dbLocalMoved", false);
    }

    public int getEnterCount() {
        return this.prefs.getInt("enterCount", 0);
    }

    /**
     * Defaults to true when the key is missing, which is what makes init() write defaults on a
     * fresh store.
     */
    public boolean isFirstRun() {
        return this.prefs.getBoolean("firstRun", true);
    }

    public boolean isForceSync() {
        return this.prefs.getBoolean("forceSync", false);
    }

    /**
     * Maps the stored choice to a number: "1" gives 26, "2" gives 36, "3" gives 46, and any other
     * string, including an empty one, falls back to 36.
     */
    public int getIconSize() {
        String iconSize = this.prefs.getString("iconSize", "2");
        if (iconSize.equals("1")) {
            return 26;
        }
        if (iconSize.equals("2")) {
            return 36;
        }
        if (iconSize.equals("3")) {
            return 46;
        }
        return 36;
    }

    public boolean isIntroShown() {
        return this.prefs.getBoolean("introShown", false);
    }

    /**
     * Returns an empty string when the key is missing, which isSyncStale cannot parse and so
     * reports as not stale.
     */
    public String getLastSyncTime() {
        return this.prefs.getString("lastSyncTime", "");
    }

    public int getLocalAvVersion() {
        return this.prefs.getInt("LocalAvVersion", 1);
    }

    public boolean isLqMode() {
        return this.prefs.getBoolean("lqMode", false);
    }

    public String getMotd() {
        return this.prefs.getString("motd", "");
    }

    public String getMotdTitle() {
        return this.prefs.getString("motdTitle", "");
    }

    public boolean isNewMotd() {
        return this.prefs.getBoolean("newMotd", false);
    }

    /**
     * Local-time string with second resolution; a new SimpleDateFormat is built on each call
     * rather than one instance being shared.
     */
    public String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public String getTopDonor() {
        return this.prefs.getString("topDonor", "");
    }

    public void setAppLastVersion(int appLastVersion) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("appLastVersion", appLastVersion);
        edit.apply();
    }

    public void setAvVersion(int avVersion) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("avVersion", avVersion);
        edit.apply();
    }

    public void setDatabaseDate(String databaseDate) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("databaseDate", databaseDate);
        edit.apply();
    }

    public void setDatabaseUrl1(String databaseUrl) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("databaseUrl1", databaseUrl);
        edit.apply();
    }

    public void setDatabaseUrlBeta(String databaseUrlBeta) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("databaseUrlBeta", databaseUrlBeta);
        edit.apply();
    }
}
