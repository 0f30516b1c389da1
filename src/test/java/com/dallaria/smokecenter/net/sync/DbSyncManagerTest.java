/*
 * Tests DbSyncManager once a first sync has filled the database. start records started, finished
 * with its replaced flag, or an error type's name; startOffline uses the NoInternet path so tests
 * can call onConfigLoaded themselves with configurations built by config, without a server round
 * trip. Together they cover when a sync is due, what an unchanged server version keeps, and how
 * unreadable configurations, beta addresses and failed downloads are reported.
 */
package com.dallaria.smokecenter.net.sync;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.*;

import app.ads.AppPreferences;
import app.media.AppUtils;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DbSyncManagerTest {
    private final List<String> events = new ArrayList<>();
    private DbSyncManager sync;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Every test starts on a fresh device with the server's database already synced, so
        // version checks compare against what that sync stored.
        device(true);
        syncDatabase();
        prefs = new AppPreferences(app());
        sync = new DbSyncManager(app());
    }

    private void start() {
        sync.startSync(new DbSyncManager.SyncCallback() {
            public void onSyncStarted() {
                events.add("started");
            }

            public void onSyncFinished(boolean replaced, ServerConfig config) {
                events.add("finished " + replaced);
            }
        }, error -> events.add(error.type.name()), false);
    }

    /** Offline, a sync only reports NoInternet; the tests then hand it configurations themselves. */
    private void startOffline() {
        setOnline(false);
        start();
        assertEquals("[NoInternet]", events.toString());
        events.clear();
        // Back online, so downloads started through onConfigLoaded can reach the server.
        setOnline(true);
    }

    private static ServerConfig config(String appVersion, String dbVersion, String dbUrlBeta) {
        // Gson reads this lenient JSON with unquoted keys and single-quoted values; dbUrl always
        // points at the local server's database file.
        return new Gson().fromJson("{appVersion:'" + appVersion + "', dbVersion:'" + dbVersion
                + "', dbUrl:'http://localhost:8765/dbCloud.db', dbUrlBeta:'" + dbUrlBeta
                + "', motdContent:'hi', logLevel:'1', topDonor:'Ann'}", ServerConfig.class);
    }

    private boolean staleAfter(int minutes) {
        // For 59 minutes the time is 3,540,000 ms back, formatted as yyyy-MM-dd HH:mm:ss local
        // time; the long multiplier keeps the offset in long arithmetic.
        String last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
        // commit writes synchronously, so isSyncStale sees the new value at once; the file name
        // must be the one the app's preferences use.
        app().getSharedPreferences("SmokeCenterPreferences", 0).edit().putString("lastSyncTime", last).commit();
        return prefs.isSyncStale();
    }

    @Test
    public void aSyncIsDueAfterAnHourAndAnEqualServerVersionReappliesTheSettings() throws Exception {
        // 59 minutes is fresh and 61 is stale, placing the limit at one hour.
        assertFalse(staleAfter(59));
        assertTrue(staleAfter(61));
        // Cleared first so the test shows that re-applying the same settings does not set the flag
        // again.
        prefs.setNewMotd(false);
        start();
        waitUntil("the sync", () -> !events.isEmpty());
        assertEquals("[finished false]", events.toString()); // no download
        assertFalse(prefs.isSyncStale());
        assertEquals("-", prefs.getDatabaseDate());
        assertFalse(prefs.isNewMotd()); // the same message of the day is not announced twice
    }

    @Test
    public void anUnreadableOrGarbledConfigurationIsASyncError() {
        startOffline();
        sync.onConfigLoaded(null); // what ConfigTask hands over when the server cannot be read
        // A non-numeric appVersion makes an otherwise complete configuration a Sync error as well.
        sync.onConfigLoaded(config("two", "9.0", ""));
        assertEquals("[Sync, Sync]", events.toString());
        // Neither rejected configuration applied its top donor, so the value from the first sync
        // stays.
        assertEquals("Kiu", prefs.getTopDonor());
    }

    @Test
    public void theBetaFlagTakesTheBetaUrlOnceAndAFailedDownloadIsReported() throws Exception {
        startOffline();
        // The beta address is a closed port: the stand-in answers a missing file with a 404 page,
        // which the downloader stores as the database.
        ServerConfig config = config("1", "1.2", "http://localhost:1/dbCloud.db");
        // isBeta makes this one attempt use dbUrlBeta; the flag is cleared afterwards even though
        // the download failed.
        AppUtils.isBeta = true;
        sync.onConfigLoaded(config);
        waitUntil("the beta download", () -> events.contains("DbDownloadFailed"));
        assertFalse(AppUtils.isBeta);
        // The failed download replaced nothing, so the version stays at the 1.1 the first sync
        // stored.
        assertEquals(1.1f, prefs.getDatabaseVersion(), 0.001f);

        // The same configuration with isBeta now false takes dbUrl and replaces the database,
        // raising the version to 1.2.
        sync.onConfigLoaded(config);
        waitUntil("the download", () -> events.contains("finished true"));
        // Each attempt reports started first, then its own outcome.
        assertEquals("[started, DbDownloadFailed, started, finished true]", events.toString());
        assertEquals(1.2f, prefs.getDatabaseVersion(), 0.001f);
    }
}
