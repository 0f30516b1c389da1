/*
 * Helpers every test here builds on. device resets the device shadows and, by reflection or direct
 * writes, the app's static singletons and flags so each test starts as from a fresh process; when
 * online it also launches the Python server on port 8765, which later tests reuse. waitUntil
 * drives the main looper while background threads run in real time; syncDatabase uses it to run
 * the app's own first sync before a screen opens, and startNext follows an activity's start
 * request.
 */
package com.dallaria.smokecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import app.ads.AppPreferences;
import app.ads.InterstitialManager;
import app.database.DataAdapter;
import app.media.AppUtils;
import app.media.FileStorage;
import app.media.fonts.FontLoader;
import com.dallaria.smokecenter.net.DownloadMapService;
import com.dallaria.smokecenter.net.sync.DbSyncManager;
import com.dallaria.smokecenter.net.sync.ServerConfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the device (storage, network), the stand-in server of stubs/server, the
 * app's process-wide state (which Robolectric keeps between tests), and waiting for the app's
 * background work.
 */
public final class AppTestSupport {
    /**
     * The launched server process, destroyed by a shutdown hook at JVM exit; stays null when
     * something else already serves the port.
     */
    private static Process server;

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process: mounted storage, the network on or off, no state left by another test. */
    public static void device(boolean online) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setOnline(online);
        setStatic(EventBus.class, "defaultInstance", null); // drops earlier tests' screens
        // These fields are private, hence setStatic; the instance and its tablesCreated flag are
        // cleared together so neither outlives the previous test.
        setStatic(DataAdapter.class, "sInstance", null);
        setStatic(DataAdapter.class, "tablesCreated", false);
        setStatic(InterstitialManager.class, "interstitial", null);
        setStatic(InterstitialManager.class, "showCount", 0);
        setStatic(InterstitialManager.class, "preloadEnabled", true);
        // The font cache is a static map, emptied in place because the field itself is only read.
        Field fonts = FontLoader.class.getDeclaredField("cache");
        fonts.setAccessible(true);
        ((java.util.Map<?, ?>) fonts.get(null)).clear();
        // Public flags are written directly; each goes back to false, while preloadEnabled above
        // is set to true.
        InterstitialManager.adsEnabled = false;
        InterstitialManager.pendingShow = false;
        FileStorage.initialized = false;
        AppUtils.isBeta = false;
        AppUtils.debugMode = false;
        AppUtils.offlineMode = false;
        DownloadMapService.downloading = false;
        // Offline tests never launch the server, though one launched earlier keeps running.
        if (online) {
            startServer();
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo means online; null as the active network means no
        // connection at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts stubs/server/serve.py on localhost:8765 unless something already serves there. */
    public static synchronized void startServer() throws Exception {
        // A server left by an earlier test or run outside the JVM is reused rather than launched
        // again.
        if (serving()) {
            return;
        }
        // inheritIO sends the script's output to the test console; the script path is relative to
        // the working directory.
        server = new ProcessBuilder("python3", "stubs/server/serve.py").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for up to 10 s; the assertion fails the test once the deadline passes
        // without a connection.
        long end = System.currentTimeMillis() + 10000;
        while (!serving()) {
            assertTrue("stand-in server did not start", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * True when a TCP connection to localhost:8765 opens; the socket closes at once and any
     * exception counts as not serving.
     */
    private static boolean serving() {
        try (Socket ignored = new Socket("localhost", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, with real time passing for the app's threads, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // Fails after 30 s. Idling once before the first check lets work already posted to the
        // main thread satisfy the condition without any sleep.
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The sleep lets the app's threads advance in real time; idling afterwards delivers
            // what they posted back to the main thread.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Brings the server's database in through the app's own first sync, as the first launch does. */
    public static void syncDatabase() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the enclosing method
        // reads.
        final boolean[] done = {false};
        new DbSyncManager(app()).startSync(new DbSyncManager.SyncCallback() {
            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished(boolean replaced, ServerConfig config) {
                done[0] = true;
            }
        }, error -> {
            // Any sync error fails the test with the error's own message.
            throw new AssertionError(error.message(app()));
        }, true);
        waitUntil("the first sync", () -> done[0]);
        // Sets the intro flag so the preferences match a device past its first launch.
        new AppPreferences(app()).setIntroShown(true);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each request is followed once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        // The intent is handed to the new activity so its extras arrive; setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * getDeclaredField sees only fields declared on this class, not inherited ones; the null
     * receiver works because each field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
