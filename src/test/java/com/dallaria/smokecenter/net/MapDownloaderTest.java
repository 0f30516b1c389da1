/*
 * Drives MapDownloader against the local server and records every listener callback as a line of
 * text, so one list shows the order of downloads, failures and cancels. One test runs a successful
 * download, one from a closed port and a cancelled one in turn; the other checks how a clip
 * address becomes the server's mobile copy.
 */
package com.dallaria.smokecenter.net;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MapDownloaderTest {
    /**
     * Each callback appends one entry; a download entry holds the file name, its size and the
     * progress at callback time.
     */
    private final List<String> events = new ArrayList<>();
    private MapDownloader downloader;
    private String dir;

    @Before
    public void setUp() throws Exception {
        device(true);
        dir = app().getCacheDir().getPath();
        downloader = new MapDownloader(app());
        downloader.setListener(new MapDownloader.DownloadListener() {
            @Override
            public void onFileDownloaded(File file) {
                // Progress is read inside the callback, so the entry shows 1.0 at completion,
                // before it drops back to 0.
                events.add("downloaded " + file.getName() + " " + file.length() + " at " + downloader.getProgress());
            }

            @Override
            public void onFailed(Exception e) {
                events.add("failed");
            }

            @Override
            public void onCancelled() {
                // as the app's listeners do: detached, late results of the task are dropped
                downloader.setListener(null);
                events.add("cancelled");
            }
        });
    }

    @Test
    public void reportsTheFileAtFullProgressAFailureAndACancel() throws Exception {
        downloader.download("http://localhost:8765/movies/d21.mp4", dir, "1.sc");
        waitUntil("the download", () -> !events.isEmpty());
        assertEquals("downloaded 1.sc " + new File("stubs/server/movies/d21.mp4").length() + " at 1.0", events.get(0));
        // Once the callback has run, progress is back at zero.
        assertEquals(0f, downloader.getProgress(), 0f);

        // Port 1 refuses the connection, which must end in onFailed.
        downloader.download("http://localhost:1/d21.mp4", dir, "1.sc");
        waitUntil("the failure", () -> events.size() == 2);
        downloader.download("http://localhost:8765/movies/d22.mp4", dir, "2.sc");
        // Cancelling right after starting, before any idling, makes this download end in
        // onCancelled instead of a file.
        downloader.cancel();
        // Idling the main looper delivers the queued cancel callback.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("failed", "cancelled"), events.subList(1, events.size()));
    }

    @Test
    public void mobileUrlsPointToTheLightCopy() {
        // For Smoke.webm the base name is kept, .webm becomes -mobile.mp4 and the file moves under
        // the local server's movies path.
        assertEquals("http://localhost:8765/movies/Smoke-mobile.mp4", MapDownloader.toMobileUrl(app(), "https://clips.example/Smoke.webm"));
        // A null address gives an empty string rather than an exception.
        assertEquals("", MapDownloader.toMobileUrl(app(), null));
    }
}
