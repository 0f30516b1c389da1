/*
 * Tests the movie player on map 9 over the server's database and movie files: where a movie is
 * loaded from (a saved copy, a cached copy or a download), how the cache is filled and cleaned,
 * the playback controls, crosshair and zoom, rotation, cancelled and failing downloads, and the
 * fallback to the low-quality variant. setUp adds a middleware to Ion's default HTTP client that
 * lets localhost through, fails every other host and can hold one path open; tearDown removes it.
 * open starts the player through MoviePlayerActivity.launch, so the intent is the one the app
 * builds. ShadowMediaPlayer plays only sources that are registered through playable or a provider,
 * so each test registers the path the player will open.
 */
package com.dallaria.smokecenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.MoviePlayerActivity;
import com.dallaria.smokecenter.ui.view.CrosshairView;
import com.dallaria.smokecenter.ui.view.TextureVideoView;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.rey.material.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.DataAdapter;
import app.media.AppUtils;
import app.media.FileStorage;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static com.dallaria.smokecenter.AppTestSupport.device;
import static com.dallaria.smokecenter.AppTestSupport.setOnline;
import static com.dallaria.smokecenter.AppTestSupport.syncDatabase;
import static com.dallaria.smokecenter.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The movie player on NEWDUST2 (map 9) over the stand-in server's database and movies. */
@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    private FileStorage storage;
    /**
     * Shared database adapter; its cached and saved movie rows are what the tests seed and check.
     */
    private DataAdapter db;
    /** Requests Ion sends beyond the stand-in server; each fails as if the host were unreachable. */
    private final List<String> outside = new ArrayList<>();
    /** A request for this movie file never gets an answer; its connection attempt is kept. */
    private String stalled;
    private final List<Cancellable> stalls = new ArrayList<>();
    /**
     * Ion asks each middleware for a socket; returning null leaves localhost requests to the
     * normal connection. Returning a SimpleCancellable without calling back keeps the stalled
     * request waiting, and lets a test check later whether it was cancelled.
     */
    private final SimpleMiddleware internet = new SimpleMiddleware() {
        @Override
        public Cancellable getSocket(GetSocketData data) {
            if (data.request.getUri().getPath().equals(stalled)) {
                SimpleCancellable held = new SimpleCancellable();
                stalls.add(held);
                return held;
            }
            if ("localhost".equals(data.request.getUri().getHost())) {
                return null;
            }
            outside.add(data.request.getUri().toString());
            // Failing the callback with an IOException ends the request at once; the URI is
            // recorded so a test can assert that nothing left localhost.
            data.connectCallback.onConnectCompleted(new IOException("unreachable"), null);
            return new SimpleCancellable();
        }
    };

    @Before
    public void setUp() throws Exception {
        device(true);
        syncDatabase();
        db = DataAdapter.getInstance(app());
        db.createTables(); // as the map list does on the way to a map
        storage = new FileStorage(app());
        Ion.getDefault(app()).getHttpClient().insertMiddleware(internet);
    }

    @After
    public void tearDown() {
        // Without removal the middleware would stay on the shared default client for the tests
        // that run later.
        Ion.getDefault(app()).getHttpClient().getMiddleware().remove(internet);
    }

    /** Starts the player from a map screen as LineupController does. */
    private ActivityController<MoviePlayerActivity> open(int movieId) {
        // Only created, not resumed: it exists to capture the intent that launch starts.
        Activity map = Robolectric.buildActivity(Activity.class).create().get();
        MoviePlayerActivity.launch(map, movieId, 9, 0);
        Intent intent = shadowOf(map).getNextStartedActivity();
        return Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
    }

    /** The preferences the settings screen writes. */
    private static SharedPreferences.Editor settings() {
        return app().getSharedPreferences("SmokeCenterPreferences", 0).edit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void playable(String path) {
        // MediaInfo(3000, 0) describes a 3000 ms movie with no preparation delay; without it the
        // shadow player would not prepare this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** A copy of the server's movie file at the given path. */
    private static void copyOf(int movieId, String path) throws IOException {
        // Files.copy without REPLACE_EXISTING throws if the target exists, so each path can be
        // copied to only once per test.
        Files.copy(new File("stubs/server/movies/d2" + movieId + ".mp4").toPath(), new File(path).toPath());
    }

    /** Waits, letting the screen's clock run, until the first seek has landed and the toolbar offers the movie's actions. */
    private static void waitUntilLoaded(Activity player) throws Exception {
        waitUntil("the movie to play", () -> {
            // Each poll advances the main looper by 100 ms so the player's timed steps move on;
            // without this the menu would never change.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Once the movie is loaded, save or delete becomes visible, depending on whether the
            // movie is already saved.
            return shows(player, R.id.tb_saveMovie) || shows(player, R.id.tb_deleteMovie);
        });
    }

    private static boolean shows(Activity player, int itemId) {
        Toolbar toolbar = player.findViewById(R.id.movie_player_toolbar);
        return toolbar.getMenu().findItem(itemId).isVisible();
    }

    private static boolean tap(Activity player, int itemId) {
        Toolbar toolbar = player.findViewById(R.id.movie_player_toolbar);
        return toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Asserts the error dialog on screen says the message, then confirms it. */
    private static void confirmError(int messageRes) {
        View dialog = Screen.dialog();
        assertTrue("dialog lacks " + app().getString(messageRes), Screen.has(dialog, app().getString(messageRes)));
        // Dialog.ACTION_POSITIVE is the id of the material dialog's positive button.
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
    }

    @Test
    public void downloadsIntoTheCachePlaysWithControlsAndSaves() throws Exception {
        // The limit of one movie is what the later assertion that movie 2's row and file are gone
        // depends on.
        settings().putString("cacheSize", "1").commit();
        String older = storage.moviesPath + "NEWDUST22.sc";
        copyOf(2, older);
        // Movie 2 is seeded as an older cache entry, so the download of movie 1 has to evict it.
        db.insertCachedMovie(2, 9, "http://localhost:8765/movies/d22.mp4", 1.75f);
        String cached = storage.moviesPath + "NEWDUST21.sc";
        // Registered before open because the download lands at this path and the player then
        // prepares it.
        playable(cached);
        ActivityController<MoviePlayerActivity> controller = open(1);
        MoviePlayerActivity player = controller.get();

        assertEquals("Smoke b site 1", text(player, R.id.tvMovieHeader));
        assertEquals("Smoke to b site from spot 1.", text(player, R.id.tvMovieDesc));
        assertEquals("ct, 128 tick, b site", text(player, R.id.tvMovieTags));
        assertEquals("Author: dallaria  [1.5 MB]", text(player, R.id.tvMovieSize));
        assertEquals("2026-12-01", text(player, R.id.tvMovieAdded));

        waitUntilLoaded(player);
        // Matching the server file's length shows that the download finished into the cache path.
        assertEquals(new File("stubs/server/movies/d21.mp4").length(), new File(cached).length());
        assertTrue(db.isCachedMovie(1));
        assertFalse("the cache keeps one movie", db.isCachedMovie(2) || new File(older).exists());
        assertTrue(shows(player, R.id.tb_saveMovie));

        TextureVideoView video = player.findViewById(R.id.vvMoviePlayer);
        // A touch down on the video starts playback.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(video.isPlaying());
        player.findViewById(R.id.ltMovieSeek).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(video.isPlaying());
        // The key frame of this movie therefore sits at 1000 ms: 1000 - 200 = 800.
        assertEquals("200 ms before the key frame", 800, video.getCurrentPosition());
        player.findViewById(R.id.ltMovieStop).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, video.getCurrentPosition());

        player.findViewById(R.id.ltMovieCrosshair).performClick();
        ShadowLooper.idleMainLooper();
        // The crosshair is added to the activity's content view rather than to the video, so it is
        // found by its type.
        View crosshair = crosshair(player);
        assertEquals(View.VISIBLE, crosshair.getVisibility());
        int[] at = new int[2], origin = new int[2];
        video.getLocationInWindow(at);
        crosshair.getLocationInWindow(origin);
        float[] centre = crossing(crosshair);
        // The expected centre is the video's centre in the crosshair's own coordinates: the
        // video's window offset minus the crosshair's, plus half the video's size; for example,
        // offsets of 0 and 0 with a width of 1080 give 540.
        assertEquals(at[0] - origin[0] + video.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(at[1] - origin[1] + video.getHeight() / 2f, centre[1], 0.5f);
        player.findViewById(R.id.ltMovieCrosshair).performClick();
        assertEquals(View.GONE, crosshair.getVisibility());

        float[] m = new float[9];
        player.findViewById(R.id.ltMovieZoom).performClick();
        // getValues fills the 3x3 matrix row by row, so m[0] is the x scale: 2.5 after the first
        // tap and 1 after the second.
        video.getTransform(null).getValues(m);
        assertEquals(2.5f, m[0], 0.001f);
        player.findViewById(R.id.ltMovieZoom).performClick();
        video.getTransform(null).getValues(m);
        assertEquals(1f, m[0], 0.001f);

        // Saving moves the movie out of the cache: the saved file has the cached length, and its
        // row changes from cached to saved.
        assertTrue(tap(player, R.id.tb_saveMovie));
        String saved = storage.centerPath + "NEWDUST2/1.sc";
        assertEquals(new File(cached).length(), new File(saved).length());
        assertTrue(db.isSavedMovie(1));
        assertFalse(db.isCachedMovie(1));
        assertEquals("Movie saved", ShadowToast.getTextOfLatestToast());

        assertTrue(tap(player, R.id.tb_shareMovie_saved));
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Smoke Center for CS:GO -  Smoke b site 1 \nhttp://localhost:8765/movies/d21.mp4",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Running the full teardown is what triggers the cleanup checked next.
        controller.pause().stop().destroy();
        assertFalse("the cached copy goes with the screen", new File(cached).exists());
        assertTrue(new File(saved).exists());
    }

    private static View crosshair(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CrosshairView) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no crosshair");
    }

    /** Draws the crosshair and returns the point its four arms aim at; that point itself stays open. */
    private static float[] crossing(View crosshair) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(crosshair.getWidth(), crosshair.getHeight(), Bitmap.Config.ARGB_8888));
        crosshair.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Exactly four lines must be drawn, one for each arm.
        assertEquals(4, drawn.getLinePaintHistoryCount());
        float x = 0, y = 0;
        for (int i = 0; i < 4; i++) {
            ShadowCanvas.LinePaintHistoryEvent arm = drawn.getDrawnLine(i);
            // A vertical arm, with equal x at both ends, gives the centre's x, and any other arm
            // gives its y; this assumes each arm is parallel to an axis.
            if (arm.startX == arm.stopX) {
                x = arm.startX;
            } else {
                y = arm.startY;
            }
        }
        for (int i = 0; i < 4; i++) {
            ShadowCanvas.LinePaintHistoryEvent arm = drawn.getDrawnLine(i);
            // Both ends of an arm must lie on the same side of the centre along one axis, making
            // the product positive; for example, ends at 10 and 40 with a centre at 50 give
            // (-40)(-10) = 400. A zero or negative product would mean the arm reaches or crosses
            // the centre.
            assertTrue("an arm covers the centre", (arm.startX - x) * (arm.stopX - x) > 0 || (arm.startY - y) * (arm.stopY - y) > 0);
        }
        return new float[]{x, y};
    }

    @Test
    public void aSavedCopyPlaysBeforeACachedOneAndDeleteRemovesIt() throws Exception {
        // Offline, nothing can come from the server, so whatever plays has to be local.
        setOnline(false);
        String saved = storage.centerPath + "NEWDUST2/2.sc";
        copyOf(2, saved);
        db.insertSavedMovie(2, 9, "http://localhost:8765/movies/d22.mp4", 1.75f);
        // A cached copy exists too, but only the saved path is registered as playable, so a
        // successful load shows the saved copy was chosen.
        copyOf(2, storage.moviesPath + "NEWDUST22.sc");
        db.insertCachedMovie(2, 9, "http://localhost:8765/movies/d22.mp4", 1.75f);
        playable(saved);
        MoviePlayerActivity player = open(2).get();

        waitUntilLoaded(player);
        assertTrue(shows(player, R.id.tb_deleteMovie));
        assertFalse(shows(player, R.id.tb_saveMovie));

        assertTrue(tap(player, R.id.tb_deleteMovie));
        assertFalse(new File(saved).exists());
        assertFalse(db.isSavedMovie(2));
        assertEquals("Movie deleted", ShadowToast.getTextOfLatestToast());
        // Deleting a saved movie also closes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void aCachedCopyPlaysOfflineKeepsItsPlaceOnRotationAndAMissingFileIsReported() throws Exception {
        setOnline(false);
        String cached = storage.moviesPath + "NEWDUST23.sc";
        copyOf(3, cached);
        db.insertCachedMovie(3, 9, "http://localhost:8765/movies/d23.mp4", 1.5f);
        playable(cached);
        ActivityController<MoviePlayerActivity> controller = open(3);
        waitUntilLoaded(controller.get());
        controller.get().findViewById(R.id.ltMovieSeek).performClick();
        ShadowLooper.idleMainLooper();

        // Adding the landscape qualifier and then recreating applies a rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        ShadowLooper.idleMainLooper();
        TextureVideoView video = controller.get().findViewById(R.id.vvMoviePlayer);
        // The 800 ms position that the seek reached before rotation survives recreation.
        assertEquals(800, video.getCurrentPosition());
        // In landscape the test stops playback through ivMovieStop rather than ltMovieStop.
        controller.get().findViewById(R.id.ivMovieStop).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, video.getCurrentPosition());

        // Removing the file before recreating makes the reloaded screen report it missing, and
        // confirming that error closes the player.
        new File(cached).delete();
        RuntimeEnvironment.setQualifiers("+port");
        controller.recreate();
        confirmError(R.string.err_file_not_exists);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aLaunchInLandscapeTurnsToPortraitAndThenPlays() throws Exception {
        playable(storage.moviesPath + "NEWDUST27.sc");
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<MoviePlayerActivity> controller = open(7);
        // A landscape launch first asks for portrait; the movie loads only after the screen has
        // been recreated in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+port");
        controller.recreate();
        waitUntilLoaded(controller.get());
        assertEquals("Flash b site 7", text(controller.get(), R.id.tvMovieHeader));
        // No local file existed, so the movie was downloaded into the cache.
        assertTrue(db.isCachedMovie(7));
    }

    @Test
    public void backDuringADownloadCancelsIt() throws Exception {
        // Requests for this path never connect, so the download stays in progress.
        stalled = "/movies/d28.mp4";
        MoviePlayerActivity player = open(8).get();
        waitUntil("the download to start", () -> !stalls.isEmpty());

        player.onBackPressed();
        // Back cancels the held connection, and no cache row is written for the unfinished
        // download.
        assertTrue(stalls.get(0).isCancelled());
        assertTrue(player.isFinishing());
        assertFalse(db.isCachedMovie(8));
    }

    @Test
    public void onAnAdTurnTheDownloadWaitsForTheWindowThenReplacesAPartialFile() throws Exception {
        AppUtils.offlineMode = true; // makes every launch an ad turn
        String cached = storage.moviesPath + "NEWDUST29.sc";
        // A three-byte partial file sits at the cache path before the player opens.
        Files.write(new File(cached).toPath(), new byte[]{1, 2, 3});
        playable(cached);
        ActivityController<MoviePlayerActivity> controller = open(9);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A second later the file is unchanged, so the download has not started.
        assertEquals(3, new File(cached).length());

        // Window focus lets the download start; it then replaces the partial file with the full
        // movie.
        controller.windowFocusChanged(true);
        waitUntilLoaded(controller.get());
        assertEquals(new File("stubs/server/movies/d29.mp4").length(), new File(cached).length());
        assertTrue(db.isCachedMovie(9));
    }

    @Test
    public void rowsWithoutFilesAreDroppedAndOfflineTheDownloadReportsNoInternet() throws Exception {
        setOnline(false);
        db.insertSavedMovie(4, 9, "http://localhost:8765/movies/d24.mp4", 1.5f);
        db.insertCachedMovie(4, 9, "http://localhost:8765/movies/d24.mp4", 1.5f);
        MoviePlayerActivity player = open(4).get();

        // Rows whose files are missing are removed as the player opens.
        assertFalse(db.isSavedMovie(4) || db.isCachedMovie(4));
        assertEquals("The movie was not found.", ShadowToast.getTextOfLatestToast());
        // With no local file and no network, the download fails with the no-internet error, and
        // confirming it closes the player.
        confirmError(R.string.err_no_internet);
        assertTrue(player.isFinishing());
    }

    /**
     * A cached copy of the server's movie. While worn[0] is set the player can read only the
     * low-quality variant that the stand-in serves, not the copy.
     */
    private String wornCopy(int movieId, float size, boolean[] worn) throws IOException {
        String cached = storage.moviesPath + "NEWDUST2" + movieId + ".sc";
        copyOf(movieId, cached);
        db.insertCachedMovie(movieId, 9, "http://localhost:8765/movies/d2" + movieId + ".mp4", size);
        long variant = new File("stubs/server/movies/d2" + movieId + "-mobile.mp4").length();
        // The provider answers for every source: it reports the file as unplayable while worn is
        // set and the copy's length differs from the variant's, and otherwise as a 3000 ms movie.
        // The variant is recognised by its file size alone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> worn[0] && new File(cached).length() != variant ? null : new ShadowMediaPlayer.MediaInfo(3000, 0));
        return cached;
    }

    @Test
    public void anUnplayableFileIsReplacedByItsMobileVariant() throws Exception {
        String cached = wornCopy(5, 1.5f, new boolean[]{true});
        MoviePlayerActivity player = open(5).get();

        // The toast is already showing right after open, before the movie has finished loading.
        assertEquals("Playing the low quality movie instead.", ShadowToast.getTextOfLatestToast());
        waitUntilLoaded(player);
        assertSameContent("d25-mobile.mp4", cached);
        assertTrue(db.isCachedMovie(5));
    }

    @Test
    public void aFileThatFailsInLandscapeIsReplacedInPortrait() throws Exception {
        boolean[] worn = {false};
        String cached = wornCopy(10, 1.75f, worn);
        ActivityController<MoviePlayerActivity> controller = open(10);
        waitUntilLoaded(controller.get());

        // The copy turns bad only after the first load, so the failure shows up on the landscape
        // recreation.
        worn[0] = true;
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // In landscape the bad file is not replaced yet; the screen first asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.recreate();
        waitUntilLoaded(controller.get());
        assertSameContent("d210-mobile.mp4", cached);
    }

    @Test
    public void theLowQualitySettingDownloadsTheMobileVariant() throws Exception {
        // With this setting on, the player downloads the variant straight away.
        settings().putBoolean("lqMode", true).commit();
        String cached = storage.moviesPath + "NEWDUST26.sc";
        playable(cached);
        MoviePlayerActivity player = open(6).get();

        waitUntilLoaded(player);
        assertSameContent("d26-mobile.mp4", cached);
        assertTrue(db.isCachedMovie(6));
        // No request left localhost.
        assertTrue(outside.isEmpty());
    }

    private static void assertSameContent(String served, String path) throws IOException {
        // Both files are decoded with the default charset, so identical bytes give identical
        // strings.
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/movies/" + served).toPath())),
                new String(Files.readAllBytes(new File(path).toPath())));
    }
}
