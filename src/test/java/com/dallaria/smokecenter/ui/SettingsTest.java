/*
 * Drives the settings screen under Robolectric and checks that each entry does what a user
 * expects. setUp seeds six cached movies, each a database row plus a 100,000-byte file, and opens
 * SettingsActivity. The tests then check stored preferences, files on disk, entry summaries,
 * dialogs and started activities. tap clicks an entry's row in the list, and choose also picks an
 * item in the alert dialog that opens. Every action idles the main looper so that posted work has
 * finished before the asserts run.
 */
package com.dallaria.smokecenter.ui;

import android.preference.Preference;
import android.text.format.Formatter;
import android.widget.ListAdapter;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.media.AppUtils;
import app.media.FileStorage;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static com.dallaria.smokecenter.ui.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private FileStorage storage;
    private AppPreferences prefs;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        device(true);
        syncDatabase();
        storage = new FileStorage(app());
        prefs = new AppPreferences(app());
        // Six cached Dust 2 movies, oldest first.
        for (int id = 1; id <= 6; id++) {
            DataAdapter.getInstance(app()).insertCachedMovie(id, 9, "http://localhost:8765/movies/d2" + id + ".mp4", 1.5f);
            // Each row gets a real file at the path movie(id) builds, so trimming and deleting can
            // be checked on disk and the storage summary has bytes to count.
            try (OutputStream out = new FileOutputStream(movie(id))) {
                out.write(new byte[100000]);
            }
        }
        // setup() takes the activity through create, start and resume, so its preference list and
        // adapter exist before the first tap.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void listSettingsAreStoredAndTheCacheLimitTrims() {
        choose("cacheSize", 0); // 4 movies
        assertEquals(4, prefs.getCacheSize());
        assertEquals(4, DataAdapter.getInstance(app()).getCachedMovieCount());
        // Trimming six movies to four drops the two oldest, ids 1 and 2, both from the table and
        // from disk.
        assertFalse(movie(1).exists() || movie(2).exists());
        assertTrue(movie(3).exists() && movie(6).exists());
        assertStorageShown();

        choose("iconSize", 2); // large
        // Position 2 of the icon list is stored as 46, so the preference holds the entry's value
        // and not its position.
        assertEquals(46, prefs.getIconSize());
        tap(settings, "lqMode");
        assertTrue(prefs.isLqMode());
    }

    @Test
    public void infoEntriesShowTheDataAndDeleteAllEmptiesTheStorage() {
        assertEquals(prefs.getLastSyncTime(), summary("lastSyncTime"));
        assertEquals("v. 1.1,   2026-12-01", summary("databaseVersion"));

        tap(settings, "showMotdBt");
        assertTrue(has(dialog(), "Welcome"));
        tap(settings, "showDbChangelogBt");
        assertEquals("<p>Dust 2 and Mirage lineups added.</p>", page());
        tap(settings, "showPrivacyPolicy");
        // The policy intent names no component, so started() returns its data string.
        assertEquals("https://app-vendor.example/wp/legal-notices/", started(settings));

        tap(settings, "deleteAllBt");
        // Delete All first asks for confirmation, and nothing is removed until Delete in that
        // dialog is clicked.
        click(dialog(), "Delete");
        assertEquals(0, DataAdapter.getInstance(app()).getCachedMovieCount());
        assertFalse(movie(3).exists());
        assertEquals("All movies deleted", summary("deleteAllBt"));
        assertStorageShown();
    }

    @Test
    public void syncEntriesRestartTheAppForANewSync() throws Exception {
        tap(settings, "forceSyncBt");
        assertTrue(prefs.isForceSync());
        assertEquals(MainScreenActivity.class.getName(), started(settings));
        tap(settings, "forceDownloadDbBt");
        // Each started() call takes its intent off the queue, which leaves the queue empty for the
        // peek below.
        assertEquals(1.0f, prefs.getDatabaseVersion(), 0.001f);
        assertEquals(MainScreenActivity.class.getName(), started(settings));

        // Nine taps on the version switch to the beta database, which the next start downloads.
        for (int tap = 1; tap < 9; tap++) {
            // The loop runs eight times, one tap short of the switch, and the peek then shows
            // nothing has started yet.
            tap(settings, "databaseVersion");
        }
        assertNull(shadowOf(settings).peekNextStartedActivity());
        tap(settings, "databaseVersion");
        assertTrue(AppUtils.isBeta);
        MainScreenActivity main = startNext(settings, MainScreenActivity.class);
        waitUntil("the main menu", () -> main.findViewById(R.id.ltMenu).isShown());
        assertFalse(AppUtils.isBeta);
        assertFalse(prefs.isForceSync());
        // After the main screen's start, the beta flag and force-sync flag are cleared again and
        // the stored version is 1.1.
        assertEquals(1.1f, prefs.getDatabaseVersion(), 0.001f);
    }

    private File movie(int id) {
        // The path is joined without a separator, so id 1 gives moviesPath followed by
        // NEWDUST21.sc.
        return new File(storage.moviesPath + "NEWDUST2" + id + ".sc");
    }

    private CharSequence summary(String key) {
        return settings.findPreference(key).getSummary();
    }

    /** "Storage used" shows the current size of the app's movie folders. */
    private void assertStorageShown() {
        // The expected text formats the size of the whole centerPath folder, so the summary has to
        // be refreshed after every trim or delete.
        String size = Formatter.formatFileSize(app(), FileStorage.sizeOf(new File(storage.centerPath)));
        assertEquals(app().getString(R.string.pref_local_storage_usage, size), summary("calcStorageBt"));
    }

    /** Taps the entry in the settings list, as a user does. */
    static void tap(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListAdapter entries = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Rows are matched by identity against the Preference object; a key missing from the
            // list clicks nothing.
            if (entries.getItem(i) == preference) {
                settings.getListView().performItemClick(null, i, entries.getItemId(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens a list entry and picks the choice at the given position. */
    private void choose(String key, int choice) {
        tap(settings, key);
        // The click is made on the dialog that tap just opened, and the looper is idled so the
        // change reaches the preferences before the asserts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        ShadowLooper.idleMainLooper();
    }
}
