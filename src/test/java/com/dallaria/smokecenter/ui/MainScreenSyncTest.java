/*
 * Exercises the main screen's first launch and its database sync: the intro it requests for a
 * result, the sync that follows, the dialogs and snackbar shown afterwards, the no-internet error
 * on a first and on a later sync, and cancelling a sync midway. Every test starts from
 * device(true) in setUp. The last two seed an already synced database and set the force-sync
 * preference so that the screen syncs again. Screen.dialog and click act on whichever dialog is
 * currently showing, so the assertions follow the order in which dialogs appear.
 */
package com.dallaria.smokecenter.ui;

import android.app.Activity;
import android.view.View;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.*;
import com.dallaria.smokecenter.ui.activities.intro.AppIntroActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.database.MovieQueries;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static com.dallaria.smokecenter.ui.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenSyncTest {
    @Before
    public void setUp() throws Exception {
        device(true);
    }

    @Test
    public void firstLaunchShowsIntroThenSyncsTheServerDatabase() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // On a fresh install the screen starts the intro for a result; the recorded request
        // carries the intent used to build the intro and later to hand back its result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppIntroActivity.class.getName(), request.intent.getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, request.intent).setup().get();
        click(of(intro), "Skip");
        assertTrue(intro.isFinishing());

        // Robolectric does not pass the intro's result back by itself, so the test delivers
        // RESULT_OK to the main screen by hand; only then does the sync begin.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        View menu = main.findViewById(R.id.ltMenu);
        // The menu becomes visible once the sync has finished, so waiting for it means waiting for
        // the sync.
        waitUntil("the main menu", () -> menu.getVisibility() == View.VISIBLE);

        AppPreferences prefs = new AppPreferences(app());
        assertTrue(prefs.isIntroShown());
        // The preferences and the database's own info row must agree on version 1.1 once the sync
        // has stored the server's data.
        assertEquals(1.1f, prefs.getDatabaseVersion(), 0.001f);
        assertEquals("Kiu", prefs.getTopDonor());
        assertEquals("1.1", MovieQueries.loadDatabaseInfo(DataAdapter.getInstance(app())).version);

        // The server's appVersion 2 is newer than the app's 1: the update dialog comes first (its
        // button opens the store), then the message of the day, which counts as seen once shown.
        assertTrue(has(dialog(), "Update available"));
        click(dialog(), "Update now");
        assertEquals("market://details?id=com.dallaria.smokecenter", started(main));
        assertTrue(has(dialog(), "Welcome"));
        assertEquals("<p>New lineups for Dust 2 and Mirage are in.</p>", page());
        assertFalse(prefs.isNewMotd());

        // The database-updated snackbar's action shows the changelog of the new database.
        click(of(main), "What's new");
        assertTrue(has(dialog(), "Database changes"));
        assertEquals("<p>Dust 2 and Mirage lineups added.</p>", page());
    }

    @Test
    public void offlineSyncShowsTheNoInternetError() throws Exception {
        // First launch: the error is reported, carries the first-sync notice and OK closes the app.
        String noInternet = app().getString(R.string.err_no_internet);
        setOnline(false);
        MainScreenActivity first = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // The first launch still requests the intro; answering it with RESULT_OK moves on to the
        // sync, which fails while offline.
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(has(dialog(), noInternet));
        assertTrue(has(dialog(), "The first sync needs an internet connection"));
        // The error is also logged as an analytics event, which Robolectric's ShadowLog captures
        // under this tag; the match needs both the event name and the message text.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("sc_error") && log.msg.contains("content=" + noInternet)));
        click(dialog(), "OK");
        assertTrue(first.isFinishing());

        // A later forced sync: the plain error over the main menu, and OK keeps the app open.
        setOnline(true);
        syncDatabase();
        // With a synced database, only this flag makes the next launch sync; no intro result is
        // delivered here, and the error dialog comes straight from setup.
        new AppPreferences(app()).setForceSync(true);
        setOnline(false);
        MainScreenActivity later = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        assertTrue(has(dialog(), noInternet));
        assertFalse(has(dialog(), "The first sync needs"));
        assertEquals(View.VISIBLE, later.findViewById(R.id.ltMenu).getVisibility());
        click(dialog(), "OK");
        assertFalse(later.isFinishing());
    }

    @Test
    public void cancelDuringASyncShowsTheMenuAndDropsTheSync() throws Exception {
        syncDatabase();
        AppPreferences prefs = new AppPreferences(app());
        prefs.setForceSync(true);
        prefs.setTopDonor("nobody");
        // The configuration request is held back, so the sync is still running when cancelled.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask submitted from here on is queued in held instead of run, so the
        // configuration request cannot finish until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        View cancel = main.findViewById(R.id.tvBtCancelSync);
        // While the sync runs, both the menu and the cancel button stay hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ltMenu).getVisibility());
        assertEquals(View.INVISIBLE, cancel.getVisibility());

        // The cancel button only appears after a delay; three seconds of main-looper time is
        // enough for it to show.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ltMenu).getVisibility());
        // Cancelling also clears the force-sync flag, so the next launch would not sync again on
        // its own.
        assertFalse(prefs.isForceSync());

        // Released now, the cancelled request delivers nothing.
        held.forEach(Runnable::run);
        // Running the held tasks and then draining the looper delivers whatever they post; the
        // donor keeping its seeded value shows that the cancelled sync wrote nothing.
        ShadowLooper.idleMainLooper();
        assertEquals("nobody", prefs.getTopDonor());
    }
}
