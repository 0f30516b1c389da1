/*
 * Tests downloading a map's movies from the list screen: a long press on the first row opens a
 * dialog counting the movies still missing, and confirming starts DownloadMapService, which
 * fetches each movie from the local server into the map folder, moves cached files there, records
 * the movies as saved and reports progress in a dialog and a notification. The cases are success,
 * cancel, recreating the list mid-download, offline, a failed movie, a second request and
 * low-quality mode. runService hands the started intent to a service controller by hand, so each
 * test chooses when results arrive.
 */
package com.dallaria.smokecenter.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.net.DownloadMapService;
import com.dallaria.smokecenter.ui.activities.ChooseMapActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.DataAdapter;
import app.database.MovieQueries;
import app.media.FileStorage;
import app.movie.Movie;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static com.dallaria.smokecenter.ui.ChooseMapScreenTest.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Long press on Dust 2 (id 9, 19 movies on the server) in the map list. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMapTest {
    /**
     * Kept so a test can recreate the activity as on a rotation.
     */
    private ActivityController<ChooseMapActivity> list;
    private ChooseMapActivity screen;
    private DataAdapter db;
    /**
     * moviesPath holds cached movie files and centerPath the saved map folders, as the assertions
     * below use them.
     */
    private FileStorage storage;

    @Before
    public void setUp() throws Exception {
        device(true);
        syncDatabase();
        list = Robolectric.buildActivity(ChooseMapActivity.class).setup();
        screen = list.get();
        db = DataAdapter.getInstance(app());
        storage = new FileStorage(app());
    }

    @Test
    public void downloadsEveryNewMovieAndSavesTheCachedOne() throws Exception {
        // Movie 1 is already saved and movie 2 only cached, so 17 of the 19 on the server are new.
        db.insertSavedMovie(1, 9, "http://localhost:8765/movies/d21.mp4", 1.5f);
        db.insertCachedMovie(2, 9, "http://localhost:8765/movies/d22.mp4", 1.75f);
        // A cached file is named by the map key and movie id run together, here NEWDUST2 and 2.
        File cached = new File(storage.moviesPath + "NEWDUST22.sc");
        Files.write(cached.toPath(), "cached".getBytes());

        Dialog confirm = longPressDust2();
        // The size is the 33.0 MB of all 19 movies less 1.5 and 1.75 MB for the two known ones,
        // 29.75, shown as 29.8.
        assertText(confirm, "There are 17 new movies for Dust 2 (29.8 MB)");
        confirm.findViewById(Dialog.ACTION_POSITIVE).performClick();
        Dialog progress = (Dialog) ShadowDialog.getLatestDialog();
        assertText(progress, "17 movies left for Dust 2 (29.8 MB)");

        ServiceController<DownloadMapService> service = runService();
        // The notification starts with the same text as the dialog.
        assertNotification("Downloading movies", "17 movies left for Dust 2 (29.8 MB)");
        // The static downloading flag falls to false once the service has finished.
        waitUntil("the downloads", () -> !DownloadMapService.downloading);

        assertFalse(progress.isShowing());
        // The hidden dialog keeps its last progress text, which still counts one movie of 3.0 MB.
        assertText(progress, "1 movies left for Dust 2 (3.0 MB)");
        assertTrue(((ProgressView) progress.findViewById(R.id.pbDownloadDialog)).getProgress() > 0);
        assertNotification("Download completed", "17 movies of Dust 2 downloaded");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Movies 3 to 19 were downloaded, each the length of the server's file.
        for (int id = 3; id <= 19; id++) {
            File saved = new File(storage.centerPath + "NEWDUST2/" + id + ".sc");
            assertEquals(new File("stubs/server/movies/d2" + id + ".mp4").length(), saved.length());
        }
        // The cached file is gone from the cache folder while its content now sits in the map
        // folder as 2.sc.
        assertFalse(cached.exists());
        assertEquals("cached", new String(Files.readAllBytes(new File(storage.centerPath + "NEWDUST2/2.sc").toPath())));
        // All 19 count as saved and no cached entries remain for map 9.
        assertEquals(19, MovieQueries.loadMovies(db, 9).size());
        assertEquals(0, db.getCachedMoviesForMap(9).getCount());
    }

    @Test
    public void cancelStopsTheServiceAndItsNotification() throws Exception {
        longPressDust2().findViewById(Dialog.ACTION_POSITIVE).performClick();
        Dialog progress = (Dialog) ShadowDialog.getLatestDialog();
        ServiceController<DownloadMapService> service = runService();

        // Cancelling sends the service a new intent; delivering it with start id 2 lets the
        // service stop itself.
        progress.findViewById(Dialog.ACTION_NEGATIVE).performClick();
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        assertFalse(DownloadMapService.downloading);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(notification());
        // A second of looper time lets the dialog close.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(progress.isShowing());
        // Nothing was recorded as saved.
        assertEquals(0, MovieQueries.loadMovies(db, 9).size());
    }

    @Test
    public void aListRecreatedDuringTheDownloadShowsItsProgressAgain() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) { // answers nothing, so the first movie stays downloading
            // The synced cloud database is edited directly so that movie 1 of Dust 2 points at the
            // silent port.
            SQLiteDatabase cloud = app().openOrCreateDatabase("dbCloud.db", 0, null);
            cloud.execSQL("UPDATE tbMoviesNEWDUST2 SET MovieURL = ? WHERE _id = 1", new Object[]{"http://localhost:" + silent.getLocalPort() + "/d21.mp4"});
            cloud.close();
            longPressDust2().findViewById(Dialog.ACTION_POSITIVE).performClick();
            ServiceController<DownloadMapService> service = runService();
            list.recreate(); // a rotation while the movies download
            Dialog progress = (Dialog) ShadowDialog.getLatestDialog();
            // The new screen finds the running download and shows its dialog again; no movie has
            // finished, so all 19 and 33.0 MB remain.
            assertTrue(progress.isShowing());
            assertText(progress, "19 movies left for Dust 2 (33.0 MB)");

            // The download is cancelled and stopped inside the block, before the silent socket
            // closes.
            progress.findViewById(Dialog.ACTION_NEGATIVE).performClick();
            service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
            assertFalse(DownloadMapService.downloading);
        }
    }

    @Test
    public void offlineOnlyTheCachedMoviesAreSavedThenNothingIsNew() throws Exception {
        // With no network the confirm leads to an error dialog and no service is started.
        setOnline(false);
        longPressDust2().findViewById(Dialog.ACTION_POSITIVE).performClick();
        assertText((Dialog) ShadowDialog.getLatestDialog(), "There is no internet connection.");
        assertNull(shadowOf(app()).getNextStartedService());

        // Movies 1 to 18 are marked saved and 19 only cached, with an empty cache file, so saving
        // it is the only work left.
        for (int id = 1; id < 19; id++) {
            db.insertSavedMovie(id, 9, "", 1f);
        }
        db.insertCachedMovie(19, 9, "http://localhost:8765/movies/d219.mp4", 3f);
        new File(storage.moviesPath + "NEWDUST219.sc").createNewFile();
        // With every new movie already cached, the long press now offers to save instead of
        // download.
        Dialog save = longPressDust2();
        assertText(save, "Save all cached movies of Dust 2, so they stay on this device?");
        save.findViewById(Dialog.ACTION_POSITIVE).performClick();
        // No wait follows: the file is in place once onStartCommand returns.
        runService();
        assertTrue(new File(storage.centerPath + "NEWDUST2/19.sc").exists());
        assertEquals(19, MovieQueries.loadMovies(db, 9).size());

        // With all 19 saved, a further long press reports nothing new.
        Dialog nothingNew = longPressDust2();
        assertText(nothingNew, "No new movies");
        assertText(nothingNew, "All movies of Dust 2 are already saved.");
    }

    @Test
    public void aFailedMovieIsReportedAndSkipped() throws Exception {
        // Movie 1 comes from a closed port and fails; movie 2 comes from the server.
        ArrayList<Movie> movies = new ArrayList<>(List.of(new Movie(1, "http://localhost:1/d21.mp4", 1.5f),
                new Movie(2, "http://localhost:8765/movies/d22.mp4", 1.75f)));
        // Started straight from the activity with map id 9, these movies and an empty second list.
        DownloadMapService.start(screen, 9, movies, new ArrayList<>());
        runService();
        waitUntil("the downloads", () -> !DownloadMapService.downloading);

        assertEquals("The new movies could not be downloaded.", ShadowToast.getTextOfLatestToast());
        // One failure gives a toast and only movie 2 is recorded; its stored row reads back with
        // an empty URL and a size of 0.
        assertEquals(List.of(new Movie(2, "", 0)), MovieQueries.loadMovies(db, 9));
    }

    @Test
    public void aSecondRequestReplacesTheRunningDownload() throws Exception {
        ArrayList<Movie> first = new ArrayList<>(List.of(new Movie(1, "http://localhost:8765/movies/d21.mp4", 1.5f),
                new Movie(2, "http://localhost:8765/movies/d22.mp4", 1.75f)));
        DownloadMapService.start(screen, 9, first, new ArrayList<>());
        ServiceController<DownloadMapService> service = runService();
        // The second start carries movie 3 only; its intent is delivered by hand with start id 2.
        DownloadMapService.start(screen, 9, new ArrayList<>(List.of(new Movie(3, "http://localhost:8765/movies/d23.mp4", 1.5f))), new ArrayList<>());
        service.get().onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        waitUntil("the downloads", () -> !DownloadMapService.downloading);
        Thread.sleep(1300); // two beats of the progress timer

        // Only movie 3 ends up saved, and the final notification uses the singular and has no
        // progress bar, with EXTRA_PROGRESS_MAX at 0.
        assertEquals(List.of(new Movie(3, "", 0)), MovieQueries.loadMovies(db, 9));
        assertNotification("Download completed", "1 movie of Dust 2 downloaded");
        assertEquals("no progress bar", 0, notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void withLowQualityOnTheMobileVariantsAreSaved() throws Exception {
        // Sets the lqMode preference directly in the app's preferences file.
        app().getSharedPreferences("SmokeCenterPreferences", 0).edit().putBoolean("lqMode", true).commit();
        ArrayList<Movie> movies = new ArrayList<>(List.of(new Movie(1, "http://localhost:8765/movies/d21.mp4", 1.5f),
                new Movie(2, "http://localhost:8765/movies/d22.mp4", 1.75f)));
        DownloadMapService.start(screen, 9, movies, new ArrayList<>());
        runService();
        waitUntil("the downloads", () -> !DownloadMapService.downloading);

        // Each saved file must equal the server's -mobile copy byte for byte.
        for (int id = 1; id <= 2; id++) {
            byte[] saved = Files.readAllBytes(new File(storage.centerPath + "NEWDUST2/" + id + ".sc").toPath());
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/movies/d2" + id + "-mobile.mp4").toPath()), saved);
        }
        assertEquals(2, MovieQueries.loadMovies(db, 9).size());
    }

    private Dialog longPressDust2() {
        ListView list = screen.findViewById(R.id.lvChoseMaps);
        // Only a down event is sent; idling the looper for the long-press timeout fires the long
        // click, and no up follows.
        touch(list.getChildAt(0), MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        return (Dialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the service the activity started, which the system then lists as running (Ion asks).
     * onStartCommand is called as the system does, but without ServiceController.startCommand's
     * idling of the main looper, so no download result arrives before the test idles.
     */
    private ServiceController<DownloadMapService> runService() {
        // startService calls are recorded on the application's shadow, which is where this intent
        // comes from.
        Intent intent = shadowOf(app()).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intent.getComponent();
        // Registering the service as running lets code querying ActivityManager find it.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        ServiceController<DownloadMapService> service = Robolectric.buildService(DownloadMapService.class, intent).create();
        // Start id 1 for the first command; the cancel paths later send id 2.
        service.get().onStartCommand(intent, 0, 1);
        return service;
    }

    static void assertText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The text serves as the failure message; exactly one match is required.
        assertEquals(text, 1, found.size());
    }

    private static Notification notification() {
        // Reads the notification posted under the service's fixed id; null once it has been
        // cancelled.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(133742069);
    }

    private static void assertNotification(String title, String text) {
        Notification n = notification();
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
