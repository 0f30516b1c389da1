/*
 * Checks how TextureVideoView handles calls made before its MediaPlayer is prepared, and how
 * player errors reach the error listener. movie registers ShadowMediaPlayer media info for one
 * path and returns that path's Uri. The shadow player then finishes preparing once the main looper
 * has been moved on by the info's preparation delay. Each test builds its own view.
 */
package com.dallaria.smokecenter.ui.view;

import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The view is never attached here, so it never has a surface. */
@RunWith(RobolectricTestRunner.class)
public class TextureVideoViewTest {
    private final TextureVideoView view = new TextureVideoView(RuntimeEnvironment.getApplication());

    private static Uri movie(ShadowMediaPlayer.MediaInfo info) {
        Uri uri = Uri.parse("/sdcard/movie.sc");
        // The info is keyed by the data source built from the same string the view is given, so
        // the shadow player finds it when the view opens the Uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), info);
        return uri;
    }

    @Test
    public void startAndSeekAskedBeforePreparingApplyOncePrepared() {
        // A 3000 ms duration with a 100 ms preparation delay.
        Uri uri = movie(new ShadowMediaPlayer.MediaInfo(3000, 100));
        List<Integer> prepared = new ArrayList<>();
        view.setVideoURI(uri);
        view.setOnPreparedListener(mp -> prepared.add(mp.getDuration()));
        view.seekTo(700);
        view.start();
        assertFalse(view.isPlaying());
        // Until preparing is done, start and seek are only held: the view is not playing and
        // reports position 0.
        assertEquals(0, view.getCurrentPosition());

        // Moving on the full 100 ms delay completes preparing, which applies the held seek and
        // start.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(List.of(3000), prepared);
        assertTrue(view.isPlaying());
        assertEquals(700, view.getCurrentPosition());

        // A new video forgets the old seek, and a pause before preparing cancels the start.
        view.setVideoURI(uri);
        view.seekTo(900);
        // A second URI set drops the seek to 900, and the pause below cancels the held start.
        view.setVideoURI(uri);
        view.start();
        view.pause();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Only one more prepared call arrives for the two URI sets, so the replaced player's
        // preparation is not reported.
        assertEquals(List.of(3000, 3000), prepared);
        assertFalse(view.isPlaying());
        assertEquals(0, view.getCurrentPosition());
    }

    @Test
    public void errorsOpeningOrPlayingReachTheListener() {
        List<String> errors = new ArrayList<>();
        view.setOnErrorListener((mp, what, extra) -> errors.add(what + "/" + extra));
        view.setVideoURI(Uri.parse("/sdcard/unknown.sc")); // the player cannot open it
        // The error is reported at once, before any looper idling.
        assertEquals(List.of(MediaPlayer.MEDIA_ERROR_UNKNOWN + "/0"), errors);

        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // An error with extra 42 is scheduled 500 ms into playback of a 3000 ms movie that
        // prepares at once.
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 42);
        view.setVideoURI(movie(info));
        view.start();
        // 600 ms covers that 500 ms offset, so the error has fired by now.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(List.of(MediaPlayer.MEDIA_ERROR_UNKNOWN + "/0", MediaPlayer.MEDIA_ERROR_SERVER_DIED + "/42"), errors);
        assertFalse(view.isPlaying());
        view.start();
        // Calling start again after the error leaves the view stopped.
        assertFalse("a failed player is not restarted", view.isPlaying());
    }
}
