/*
 * Plays one movie chosen by movie id and map id. In portrait it reads the movie's details from the
 * database, shows them, and finds a local file: a saved copy, a cached copy, or a fresh download.
 * It then hands that file's path to the video view. During a download, a timer polls the
 * downloader every 600 ms and posts FloatEvents, which the event bus delivers on the main thread
 * to animate the progress view. If an interstitial ad is due, adShowing defers a download or a
 * low-quality retry through pendingDownload and pendingFallback until the ad ends. Rotation
 * follows the sensor once the first seek has completed and no ad is showing, and a landscape
 * instance plays the restored localPath with full-screen controls.
 */
package com.dallaria.smokecenter.ui.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.net.MapDownloader;
import com.dallaria.smokecenter.ui.view.CrosshairView;
import com.dallaria.smokecenter.ui.view.TextureVideoView;
import com.dallaria.smokecenter.ui.view.dialog.DialogFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.ProgressView;

import app.ads.AppPreferences;
import app.ads.InterstitialManager;
import app.database.DataAdapter;
import app.events.FloatEvent;
import app.media.CacheManager;
import app.media.FileStorage;
import app.media.AppUtils;
import app.media.errors.DbError;
import app.media.errors.DbErrorType;
import app.media.fonts.FontFace;
import app.media.fonts.FontLoader;
import app.media.MapCatalog.MapName;
import com.rey.material.app.ThemeManager;
import com.rey.material.app.ToolbarManager;
import com.rey.material.app.SimpleDialog;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoviePlayerActivity extends AppCompatActivity {

    private Handler handler;
    private MenuItem saveMenuItem;
    private MapDownloader downloader;
    private FontLoader typefaceProvider;
    private AnalyticsTracker analyticsTracker;
    private InterstitialManager adManager;
    private Runnable showAdRunnable;
    private Runnable startPlaybackRunnable;


    /**
     * Set when a download is needed while an ad is showing; onAdFinished or showAd starts the
     * download and clears the flag.
     */
    private boolean pendingDownload;
    /**
     * Set in onCreate on a fresh launch when an ad is due; the first window focus consumes it by
     * posting showAdRunnable.
     */
    private boolean adPending;
    /**
     * Set when playback failed while an ad was showing; the low-quality retry then runs once the
     * ad path ends.
     */
    private boolean pendingFallback;
    /**
     * True from the ad decision in onCreate until the ad closes, fails, or turns out not to be
     * loaded; it defers downloads and retries and keeps unlockOrientation from acting.
     */
    private boolean adShowing;
    private boolean isPortrait;

    private ProgressView progressView;
    private ObjectAnimator progressAnimator;
    /**
     * True until the first progress event between 0 and 1 switches the view to the determinate
     * PlayerProgress style; showProgress sets it back so the style is applied again.
     */
    private boolean showProgressStyle = true;
    /**
     * True while a download runs; it makes back-press cancel the download, makes focus changes
     * re-show the progress view, and dims the save icon.
     */
    private boolean downloading;
    /**
     * Set once this instance starts any download; startPlaybackRunnable reads it for the step
     * taken on Jelly Bean and older.
     */
    private boolean downloadStarted;
    private Timer progressTimer;


    private LinearLayout seekLayout;
    private LinearLayout crosshairLayout;
    private LinearLayout zoomLayout;
    private LinearLayout stopLayout;
    private android.widget.LinearLayout buttonsLayout;
    private ImageView seekToHorizontalButton;
    private ImageView crosshairButton;
    private ImageView zoomButton;
    private ImageView stopButton;
    private CrosshairView crosshairOverlay;


    private TextView headerText;
    private TextView descText;
    private TextView tagsText;
    private TextView sizeText;
    private TextView addedText;

    private Toast toast;

    private MediaPlayer mediaPlayer;
    private TextureVideoView videoView;

    private Toolbar toolbar;
    private ToolbarManager toolbarHelper;

    private CacheManager cacheManager;

    private DataAdapter movieDatabase;
    private AppPreferences prefs;
    private FileStorage fileStorage;


    private String movieUrl;
    private String localPath;
    private String movieTitle;
    private String movieDesc;
    private float movieSizeMb;
    private String movieTags;
    private String movieAddedDate;
    private String movieAuthor;

    private int movieId;
    private int categoryId;
    /**
     * Used as the index into AppUtils.mapKeys for every file name and path, and for the screen
     * title.
     */
    private int mapId = 0;
    /**
     * Position passed to seekTo by the seek button; a value of 0 or less means the button does
     * nothing.
     */
    private int movieKeyFrame;
    /**
     * Position recorded in onPause after a completed seek, kept across recreation, and sought to
     * when the player is prepared.
     */
    private int playerPosition;


    private boolean launchedFromIntent;
    /**
     * Restored from whether the view was playing when state was saved; after a seek completes,
     * playback restarts only while this is true, and pause, stop, completion and onPause clear it.
     */
    private boolean videoPlaying;
    private boolean seekCompleted;
    /**
     * Becomes true on the first completed seek after prepare; it gates orientation unlocking and
     * lets a recreated instance play straight away.
     */
    private boolean wasMovieLoaded;
    /**
     * Chooses between the saved and cached toolbar groups, and which database record is removed
     * when the file fails.
     */
    private boolean isMovieSaved;

    /**
     * True after the movie file was copied to saved storage; onDestroy then removes the cached
     * file.
     */
    private boolean localCopyCreated;

    private boolean crosshairVisible;
    private boolean lowQualityMode;
    private boolean zoomed;


    /**
     * Shared end of the ad, reached when the ad closes or reports a load failure. It detaches the
     * listener, requests the next ad, and then resumes at most one deferred step, download before
     * fallback. adShowing is cleared first because unlockOrientation does nothing while it is
     * true.
     */
    private void onAdFinished(InterstitialAd ad) {

        InterstitialManager.pendingShow = false;
        adShowing = false;
        ad.setAdListener(null);
        adManager.loadAd();

        if (pendingDownload) {

            downloadMovie();
            pendingDownload = false;
        } else if (pendingFallback) {

            fallbackToLowQuality();
            pendingFallback = false;
        } else {

            unlockOrientation();
        }
    }

    /**
     * The alpha animation runs in both orientations and raises the view from the 0 that
     * startPlayback set; in portrait the button bar is also made visible and both fade in after a
     * 200 ms offset.
     */
    @SuppressLint("NewApi")
    private void fadeInVideo() {

        if (isPortrait) {

            Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            a.setStartOffset(200);
            videoView.startAnimation(a);
            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.startAnimation(a);
        }
        videoView.animate().setDuration(400).alpha(1F);
    }

    /**
     * Gives a 16:9 height for the current display width, e.g. 1080 px wide gives 1080 * 9 / 16 =
     * 607.5, truncated to 607.
     */
    private int getVideoHeight() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        // 16:9 frame over the full screen width
        return (int) (size.x * 9 / 16F);
    }

    private void stopDownloads() {

        // The timer is stopped first so no further progress events are posted for the download
        // being cancelled.
        stopProgressTimer();
        downloader.cancel();
    }

    /**
     * The target path is the same centerPath/<key>/<id>.sc that loadMovie checks for saved movies.
     * On success localPath moves to the copy and localCopyCreated is set, which the save handler
     * checks. Any exception leaves both unchanged and shows a toast.
     */
    private void copyToSavedStorage() {
        try {

            String newFilePath = fileStorage.centerPath + AppUtils.mapKeys[mapId] + "/" + movieId + ".sc";
            FileInputStream oldFileStream = new FileInputStream(localPath);

            fileStorage.copyStream(oldFileStream, newFilePath);
            localPath = newFilePath;
            localCopyCreated = true;

        } catch (Exception e) {

            showToast(getString(R.string.err_copy_failed), true);
        }
    }

    /**
     * The overlay is built lazily on first toggle, when the video view has been laid out and its
     * size is known. The top offset adds the parent's top because getTop is relative to the direct
     * parent only.
     */
    private void createCrosshairOverlay() {

        View videoContainer = findViewById(R.id.ltMovieContainer);
        int marginLeft = videoContainer.getLeft();
        int marginTop = videoContainer.getTop() + ((View) videoContainer.getParent()).getTop();

        crosshairOverlay = new CrosshairView(this, marginLeft, marginTop, videoView.getWidth(),
                videoView.getHeight(), Color.GREEN);
        addContentView(crosshairOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        crosshairOverlay.setVisibility(View.GONE);
    }

    /**
     * saveMenuItem stays null until the menu is created, so failures here are ignored; an alpha of
     * 76 of 255 draws the icon at about 30% opacity.
     */
    private void disableToolbarGroup() {
        try {

            toolbarHelper.setCurrentGroup(R.id.tb_player_group_disabled);
            saveMenuItem.getIcon().setAlpha(76);
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-null progressAnimator means at least one progress event was animated, so the bar is
     * run to full over 400 ms and faded out from 300 ms. Without one, the indeterminate spinner is
     * simply stopped.
     */
    @SuppressLint("NewApi")
    private void hideProgress() {

        downloading = false;
        if (progressAnimator != null) {

            progressAnimator = ObjectAnimator.ofFloat(progressView, "progress", 1F);
            progressAnimator.setDuration(400);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
            progressView.animate().setDuration(200).setStartDelay(300).alpha(0F);
        } else {

            progressView.stop();
        }
    }

    /**
     * Any earlier partial file with the same name is removed first. On success the movie is
     * recorded in the cache, the cache is trimmed to the configured size, and playback starts.
     */
    private void startDownload() {

        // The name joins key and id with no separator, e.g. <key>12.sc in moviesPath; loadMovie
        // and playDownloadedMovie rebuild the same name.
        String fileName = AppUtils.mapKeys[mapId] + movieId + ".sc";
        fileStorage.deleteFile(fileStorage.moviesPath + fileName);

        downloader.setListener(new MapDownloader.DownloadListener() {

            @Override
            public void onFileDownloaded(File file) {

                stopProgressTimer();
                movieDatabase.insertCachedMovie(movieId, mapId, movieUrl, movieSizeMb);
                cacheManager.trimOldest(prefs.getCacheSize());
                playDownloadedMovie();
            }

            // Clearing downloading stops back-press from cancelling a download that has already
            // ended; the error dialog is created with finishOnDismiss set.
            @Override
            public void onFailed(Exception e) {
                stopProgressTimer();
                downloading = false;
                showErrorDialog(DbErrorType.DownloadFailed.withCause(e), true);
            }

            // The listener is detached so a cancelled download does not report back to this
            // activity.
            @Override
            public void onCancelled() {

                stopProgressTimer();
                downloader.setListener(null);
            }
        });
        // The timer starts after the request, and its first run happens at once because its delay
        // is 0.
        downloader.download(movieUrl, fileStorage.moviesPath, fileName);
        startProgressTimer();
    }

    /**
     * Columns 0 to 6 are read by position, so this depends on the column order of getMovieDetails.
     * Author is looked up by name inside a try, so a result without that column leaves the author
     * null. Tags such as "a,b" become "a, b" for display.
     */
    private void loadMovieFromDb() {

        Cursor movieCursor = movieDatabase.getMovieDetails(movieId);
        movieCursor.moveToFirst();

        movieUrl = movieCursor.getString(0);
        movieTitle = movieCursor.getString(1);
        movieDesc = movieCursor.getString(2);
        movieKeyFrame = movieCursor.getInt(3);
        movieSizeMb = movieCursor.getFloat(4);
        movieTags = movieCursor.getString(5);
        movieAddedDate = movieCursor.getString(6);
        movieAuthor = null;
        try {
            movieAuthor = movieCursor.getString(movieCursor.getColumnIndex("Author"));
        } catch (Exception ignored) {
        }

        try {
            if (movieTags != null && !movieTags.isEmpty()) {
                movieTags = movieTags.replace(",", ", ");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        movieCursor.close();
    }

    /**
     * Keys must match onSaveInstanceState and, for the ids, the extras written by launch.
     * localPath is restored only when a movie was loaded or the new instance is landscape, because
     * those paths play it directly. Otherwise loadMovie works the path out again.
     */
    private void restoreState(Bundle savedInstanceState) {

        movieId = savedInstanceState.getInt("movieId", 0);
        mapId = savedInstanceState.getInt("mapId", 0);
        categoryId = savedInstanceState.getInt("categoryId", 0);

        playerPosition = savedInstanceState.getInt("playerPosition", 0);

        videoPlaying = savedInstanceState.getBoolean("wasVideoPlaying", false);
        wasMovieLoaded = savedInstanceState.getBoolean("wasMovieLoaded", false);
        isMovieSaved = savedInstanceState.getBoolean("isMovieSaved", false);
        lowQualityMode = savedInstanceState.getBoolean("lowQualityMode", false);

        movieKeyFrame = savedInstanceState.getInt("movieKeyFrame", 0);

        if (wasMovieLoaded || !isPortrait) {

            localPath = savedInstanceState.getString("movieLocalPath");
        }
    }

    /**
     * Translating before scaling keeps the centre fixed. For a 1000 px width at 2.5, the shift is
     * -(1000 - 400) / 2 = -300, so x = 500 goes to 200, then to 500 after scaling. At 1 both steps
     * are identity.
     */
    private Matrix createZoomMatrix(float zoomTo) {

        float px = videoView.getWidth();
        float py = videoView.getHeight();

        // Shift so that scaling keeps the view centre in place
        Matrix matrix = new Matrix();
        matrix.postTranslate(-(px - (px / zoomTo)) / 2.0f, -(py - (py / zoomTo)) / 2.0f);
        matrix.postScale(zoomTo, zoomTo);

        return matrix;
    }

    private void initVideoView() {

        typefaceProvider = new FontLoader(this);

        videoView = MoviePlayerActivity.this.findViewById(R.id.vvMoviePlayer);
        videoView.setScaleX(1.00001F);
        videoView.setFillWithRatio(true);
        // Created on the main thread in onCreate, so runnables posted to it run on the UI thread.
        handler = new Handler();
    }

    private void findLandscapeControls() {

        seekToHorizontalButton = findViewById(R.id.ivSeekToHorizontal);
        crosshairButton = findViewById(R.id.ivShowCrosshair);
        zoomButton = findViewById(R.id.ivMovieZoom);
        stopButton = findViewById(R.id.ivMovieStop);
    }

    private void initViews() {

        ThemeManager.init(this, 2, 0, null);

        headerText = findViewById(R.id.tvMovieHeader);
        descText = findViewById(R.id.tvMovieDesc);
        tagsText = findViewById(R.id.tvMovieTags);
        sizeText = findViewById(R.id.tvMovieSize);
        addedText = findViewById(R.id.tvMovieAdded);

        crosshairLayout = findViewById(R.id.ltMovieCrosshair);
        buttonsLayout = findViewById(R.id.ltMovieButtons);
        seekLayout = findViewById(R.id.ltMovieSeek);
        stopLayout = findViewById(R.id.ltMovieStop);
        zoomLayout = findViewById(R.id.ltMovieZoom);

        progressView = findViewById(R.id.pbMovie);

        // The video keeps a 16:9 frame across the full width in portrait.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getVideoHeight()));

        cacheManager = new CacheManager(this);
        downloader = new MapDownloader(this);
        movieDatabase = DataAdapter.getInstance(this);
        movieDatabase.setMapId(mapId);
        prefs = new AppPreferences(this);
        fileStorage = new FileStorage(this);
        adManager = new InterstitialManager(this);

        toolbar = findViewById(R.id.movie_player_toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // The toolbar starts in the disabled group; showMovieGroup switches it once playback has
        // begun.
        toolbarHelper = new ToolbarManager(MoviePlayerActivity.this.getDelegate(), toolbar, R.id.tb_player_group_disabled, R.style.ToolbarRippleStyle, R.anim.abc_fade_in, R.anim.abc_fade_out);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(MapName.fromId(mapId).title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        ViewUtil.setBackground(getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
        ViewUtil.setBackground(toolbar, new ThemeDrawable(R.array.bg_toolbar));

        showAdRunnable = new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        };

        // Posted 300 ms after the first completed seek, so the toolbar group changes and rotation
        // is allowed only once the video shows a frame. On Jelly Bean and older, after a download
        // this instance started, restoreCenter gets localPath and the unlock waits one more
        // second.
        startPlaybackRunnable = new Runnable() {

            @Override
            public void run() {

                showMovieGroup();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && downloadStarted) {

                    fileStorage.restoreCenter(localPath);
                    handler.postDelayed( new Runnable() {

                        @Override
                        public void run() {

                            unlockOrientation();
                        }
                    }, 1000);
                } else {

                    unlockOrientation();
                }
            }
        };
    }

    /**
     * Runs once per instance, because lowQualityMode makes a second playback error show a dialog
     * instead. The record of the failed file is removed, and the player's listeners are cleared
     * before stopping so the stopped player does not call back into them. The view and progress
     * are reset to a hidden video and a 0 determinate bar, and the mobile URL is downloaded.
     */
    private void fallbackToLowQuality() {


        if (isMovieSaved) {

            movieDatabase.deleteSavedMovie(movieId, mapId);
        } else {

            movieDatabase.deleteCachedMovie(movieId, mapId);
        }
        disableToolbarGroup();
        videoView.setOnErrorListener(null);
        videoView.setOnTouchListener(null);
        videoView.setOnPreparedListener(null);

        if (mediaPlayer != null) {

            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
        }

        videoView.stopPlayback();
        isMovieSaved = false;
        videoView.setAlpha(0F);
        buttonsLayout.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        progressView.animate().cancel();
        progressView.applyStyle(R.style.LightDeterminateCircularProgressView);
        progressView.setProgress(0F);
        progressView.clearAnimation();
        wasMovieLoaded = false;

        showToast(getString(R.string.err_low_hq_movie), false);

        lowQualityMode = true;
        movieUrl = MapDownloader.toMobileUrl(this, movieUrl);
        showProgress();
        downloadMovie();
    }

    /**
     * Sources are tried in order: an already loaded movie after rotation, then a saved file, then
     * a cached file, then a download. When a recorded file is missing, its record is removed and
     * the method runs again so the next source is tried. A download needed while an ad shows is
     * deferred to the ad path.
     */
    private void loadMovie() {

        if (wasMovieLoaded) {

            showMovieGroup();
            startPlayback();
        } else if (movieDatabase.isSavedMovie(movieId)) {

            localPath = fileStorage.centerPath + AppUtils.mapKeys[mapId] + "/" + movieId + ".sc";
            if (new File(localPath).exists()) {

                hideProgress();
                startPlayback();
                isMovieSaved = true;
            } else {

                movieDatabase.deleteSavedMovie(movieId, mapId);
                showToast(getString(R.string.err_movie_not_found), true);
                loadMovie();
            }
        } else if (movieDatabase.isCachedMovie(movieId)) {

            localPath = fileStorage.moviesPath + AppUtils.mapKeys[mapId] + movieId + ".sc";
            if (new File(localPath).exists()) {

                hideProgress();
                startPlayback();
                isMovieSaved = false;
            } else {

                movieDatabase.deleteCachedMovie(movieId, mapId);
                showToast(getString(R.string.err_movie_not_found), true);
                loadMovie();
            }
        } else {

            if (adShowing) {
                pendingDownload = true;
            } else {
                downloadMovie();
            }
        }
    }

    /**
     * Must build the same name that startDownload gave the file.
     */
    private void playDownloadedMovie() {

        localPath = fileStorage.moviesPath + AppUtils.mapKeys[mapId] + movieId + ".sc";
        hideProgress();
        startPlayback();
        isMovieSaved = false;
    }

    private void setupLandscapeListeners() {

        // The landscape instance runs full screen; onWindowFocusChanged also hides the system bars
        // there.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        crosshairButton.getDrawable().setAlpha(255);

        seekToHorizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seekToKeyFrame();
            }
        });

        crosshairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toggleCrosshair();
            }
        });

        // Toggles between a 2.5x zoom about the centre and the identity transform.
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (zoomed) {
                    videoView.setTransform(createZoomMatrix(1F));
                } else {
                    videoView.setTransform(createZoomMatrix(2.5F));
                }
                videoView.invalidate();
                zoomed = !zoomed;
            }
        });

        // Clearing videoPlaying keeps the seek to 0 from restarting playback in onSeekComplete.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                videoPlaying = false;
                videoView.pause();
                videoView.seekTo(0);
            }
        });
    }

    private void setupPortraitUi() {

        seekLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                seekToKeyFrame();
            }
        });

        crosshairLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                toggleCrosshair();
            }
        });

        zoomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (zoomed) {
                    videoView.setTransform(createZoomMatrix(1F));
                } else {
                    videoView.setTransform(createZoomMatrix(2.5F));
                }
                videoView.invalidate();
                zoomed = !zoomed;
            }
        });

        stopLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                videoPlaying = false;
                videoView.pause();
                videoView.seekTo(0);
            }
        });

        headerText.setTypeface(typefaceProvider.getTypeface(FontFace.RobotoLight));
        descText.setTypeface(typefaceProvider.getTypeface(FontFace.RobotoRegular));
        tagsText.setTypeface(typefaceProvider.getTypeface(FontFace.RobotoRegular));

        headerText.setText(movieTitle);

        if (movieDesc != null && !movieDesc.isEmpty()) {

            descText.setText(movieDesc);
        }

        if (movieTags != null && !movieTags.isEmpty()) {

            tagsText.setText(movieTags);
        }

        // The label is the plain size text, or the author format when an author exists. The size
        // follows with one decimal, e.g. 12.34 gives "  [12.3 MB]".
        final String movieSizeText;
        if (TextUtils.isEmpty(movieAuthor)) {

            movieSizeText = getString(R.string.lt_tv_movie_size);
        } else {
            movieSizeText = String.format(Locale.getDefault(), getString(R.string.lt_tv_movie_author_format), movieAuthor);
        }

        final String movieSizeAndAuthor = movieSizeText + String.format(Locale.getDefault(), "  [%1$.1f MB]", movieSizeMb);
        sizeText.setText(movieSizeAndAuthor);

        if (movieTags != null && !movieTags.isEmpty()) {

            tagsText.setText(movieTags);
        }

        if (movieAddedDate != null && !movieAddedDate.isEmpty()) {

            addedText.setText(movieAddedDate);
        }

        // Logged only on a fresh launch, so recreation after rotation does not log the same view
        // again.
        if (launchedFromIntent) {

            analyticsTracker.selectContent(
                    "MoviePlayerScreen", "MoviePlaying", "map: " + AppUtils.mapKeys[mapId] + " movieId: " + movieId + " movieTitle: " + movieTitle).send();
        }
    }

    /**
     * Missing extras default to 0. launchedFromIntent marks a fresh launch, which gates the ad and
     * the analytics event.
     */
    private void readIntentExtras() {

        Intent appCallerIntent = MoviePlayerActivity.this.getIntent();

        movieId = appCallerIntent.getIntExtra("movieId", 0);
        mapId = appCallerIntent.getIntExtra("mapId", 0);
        categoryId = appCallerIntent.getIntExtra("categoryId", 0);
        launchedFromIntent = true;
    }

    /**
     * videoPlaying is cleared so the seek leaves the video paused. The target lands 200 before the
     * key frame when it can, e.g. 5000 gives 4800 and 150 stays 150.
     */
    private void seekToKeyFrame() {

        if (movieKeyFrame > 0) {

            videoPlaying = false;
            videoView.pause();

            int seekTo = (movieKeyFrame > 200) ? (movieKeyFrame - 200) : movieKeyFrame;
            videoView.seekTo(seekTo);
        }
    }

    /**
     * TimerTask runs on the timer's own thread, so it posts an event instead of touching views;
     * values equal to NO_PROGRESS are skipped.
     */
    private void startProgressTimer() {

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                float progress = downloader.getProgress();

                if (progress == MapDownloader.NO_PROGRESS) return;

                new FloatEvent(progress).post();
            }
        }, 0, 600);
    }

    /**
     * Requires localPath to name an existing file; otherwise a FileNotExists error with the path
     * as details is shown. On a first load the view is made transparent so fadeInVideo can raise
     * it once prepared.
     */
    private void startPlayback() {

        if (!wasMovieLoaded) {

            videoView.setAlpha(0F);
            videoView.setVisibility(View.VISIBLE);
        }

        if (localPath != null && new File(localPath).exists()) {

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {

                    handler.removeCallbacks(startPlaybackRunnable);

                    analyticsTracker.logEvent("sc_player_error", "LQ: " + Boolean.toString(lowQualityMode) + " what: " + what + " extra: " + extra).send();
                    // Landscape has none of the views and helpers the retry or the error dialog
                    // use, so the movie is looked up again in portrait, as on a landscape launch.
                    if (!isPortrait) {
                        wasMovieLoaded = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        return true;
                    }
                    // Retry with the low-quality stream before reporting an error
                    if (!lowQualityMode) {

                        if (adShowing) {
                            pendingFallback = true;
                        } else {
                            fallbackToLowQuality();
                        }
                    } else {

                        // MEDIA_ERROR_SYSTEM is replaced by its own code before the number is
                        // shown to the user.
                        if (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
                            extra = 420;
                        }

                        showPlaybackError(Integer.toString(extra));
                    }

                    return true;
                }
            });

            videoView.setVideoURI(Uri.parse(localPath));
            videoView.requestFocus();
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // A touch-down toggles play and pause; returning true consumes the event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (videoView.isPlaying()) {

                            videoView.pause();
                        } else {

                            videoView.start();
                        }
                    }

                    return true;
                }

            });

            // On prepare the player seeks to playerPosition, and the first completed seek marks
            // the movie loaded and schedules startPlaybackRunnable. Completion rewinds to 0 and
            // clears videoPlaying, so the rewind does not restart playback.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {

                    mediaPlayer = player;
                    fadeInVideo();
                    videoView.seekTo(playerPosition);

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            videoPlaying = false;
                            mp.seekTo(0);
                        }

                    });

                    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                        @Override
                        public void onSeekComplete(MediaPlayer player) {

                            seekCompleted = true;
                            if (!wasMovieLoaded) {

                                wasMovieLoaded = true;
                                handler.postDelayed(startPlaybackRunnable, 300);
                            }

                            if (videoPlaying) {
                                videoView.start();
                            }
                        }
                    });
                }
            });
        } else {

            DbError error = DbErrorType.FileNotExists.create();
            error.setDetails(localPath);
            showErrorDialog(error, true);
        }
    }

    /**
     * Each event starts a new 650 ms animation from the current value; the stored animator tells
     * hideProgress that determinate progress was shown.
     */
    @SuppressLint("NewApi")
    private void animateProgress(float progress) {

        progressAnimator = ObjectAnimator.ofFloat(progressView, "progress", progress);
        progressAnimator.setDuration(650);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    private void showMovieGroup() {

        if (isMovieSaved) {

            toolbarHelper.setCurrentGroup(R.id.tb_player_group_saved);
        } else {

            toolbarHelper.setCurrentGroup(R.id.tb_player_group_cached);
        }
    }

    /**
     * Posted 250 ms after the first window focus. A loaded ad gets a listener whose close or
     * load-failure callbacks lead to onAdFinished, and opening resets the ad counter. Without a
     * loaded ad, the deferred step resumes here directly.
     */
    private void showAd() {

        final InterstitialAd ad = adManager.getInterstitial();
        InterstitialManager.pendingShow = true;

        if (ad != null && ad.isLoaded()) {
            ad.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    analyticsTracker.selectContent("MoviePlayerScreen", "AdFailed", InterstitialManager.errorMessage(errorCode)).send();
                    super.onAdFailedToLoad(errorCode);
                    onAdFinished(ad);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adManager.resetCounter();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    onAdFinished(ad);
                }
            });

            ad.show();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            adShowing = false;
            if (pendingDownload) {
                downloadMovie();
                pendingDownload = false;
            } else if (pendingFallback) {
                fallbackToLowQuality();
                pendingFallback = false;
            } else {
                unlockOrientation();
            }
        }
    }

    /**
     * The error is reported to analytics before the dialog is shown.
     */
    private void showErrorDialog(DbError error, boolean finishOnDismiss) {

        error.report(analyticsTracker);
        SimpleDialog errDialog = DialogFactory.createErrorDialog(error, this, finishOnDismiss, false);
        errDialog.show();
    }

    /**
     * Confirming removes the movie's record and file, so the next visit downloads it again, then
     * stops any download and closes the screen.
     */
    private void showPlaybackError(String message) {

        SimpleDialog dialog = DialogFactory.createOkDialog(this, getString(R.string.basic_error), getString(R.string.err_cant_play_movie,message), false);
        dialog.positiveActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (isMovieSaved) {
                    movieDatabase.deleteSavedMovie(movieId, mapId);
                } else {
                    movieDatabase.deleteCachedMovie(movieId, mapId);
                }
                fileStorage.deleteFile(localPath);
                stopDownloads();
                finish();
            }
        });
        dialog.show();
    }

    private void toggleCrosshair() {

        if (crosshairOverlay == null) {
            createCrosshairOverlay();
        }

        if (crosshairVisible) {

            crosshairVisible = false;
            crosshairOverlay.setVisibility(View.GONE);
        } else {

            crosshairVisible = true;
            crosshairOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resetting showProgressStyle makes the next progress event apply the determinate style again.
     */
    private void showProgress() {

        progressView.setVisibility(View.VISIBLE);

        progressView.setProgress(0F);

        progressView.setAlpha(1F);
        progressView.start();

        showProgressStyle = true;
    }

    /**
     * Extra keys must match those read in readIntentExtras.
     */
    public static void launch(Context context, int movieId, int mapId, int categoryId) {

        Intent intent = new Intent(context, MoviePlayerActivity.class);
        intent.putExtra("movieId", movieId);
        intent.putExtra("mapId", mapId);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);

    }

    /**
     * The previous toast is cancelled so messages replace each other instead of queueing.
     */
    private void showToast(CharSequence text, boolean shortDuration) {

        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, text, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Nulling the timer lets this run more than once; later calls do nothing.
     */
    private void stopProgressTimer() {


        if (progressTimer != null) {

            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Offline, an error dialog that finishes on dismiss is shown instead. With the low-quality
     * preference set, the URL is switched to the mobile form before the download starts.
     */
    private void downloadMovie() {

        if (isOnline()) {

            downloading = true;
            downloadStarted = true;
            if (prefs.isLqMode()) {

                lowQualityMode = true;
                movieUrl = MapDownloader.toMobileUrl(this, movieUrl);
            }
            startDownload();

        } else {

            showErrorDialog(DbErrorType.NoInternet.create(), true);
        }
    }

    /**
     * SENSOR lets the activity rotate with the device, which recreates it in landscape.
     */
    private void unlockOrientation() {

        if (wasMovieLoaded && !adShowing) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    public boolean isOnline() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A network that is still connecting counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {

        // A running download is cancelled so it does not continue after the screen is left.
        if (downloading) {

            stopDownloads();
        }

        super.onBackPressed();
    }

    /**
     * On a fresh launch in landscape it only requests portrait and returns, so none of the views
     * but the video view are set up. After a rotation, the saved state takes the landscape branch,
     * which plays localPath straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_player);

        // Read before anything else because every branch below depends on the current orientation.
        isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        analyticsTracker = new FirebaseAnalyticsTracker(this);

        // initVideoView must come first: both branches use videoView and handler, and
        // onSaveInstanceState uses videoView even after the early return below.
        initVideoView();

        if (savedInstanceState != null) {

            restoreState(savedInstanceState);
        } else {

            readIntentExtras();
            if (!isPortrait) {

                // The activity is recreated in portrait
                MoviePlayerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        }

        if (isPortrait) {
            initViews();

            if (!wasMovieLoaded) {

                videoView.setVisibility(View.INVISIBLE);
            }

            try {

                loadMovieFromDb();
            } catch (SQLException e) {
                e.printStackTrace();

                DbError error = DbErrorType.DbOperationError.create();
                error.setDetails(e.getMessage());
                showErrorDialog(error, true);
                return;
            }

            setupPortraitUi();

            // The ad is decided only on a fresh launch. Because adShowing is set before loadMovie,
            // a needed download waits for the ad path, and adPending is consumed on first focus.
            if (launchedFromIntent) {

                if (adManager.shouldShowAd()) {
                    adShowing = true;
                    adPending = true;
                }
            }

            loadMovie();
        } else {

            findLandscapeControls();
            setupLandscapeListeners();
            startPlayback();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The landscape instance never creates toolbarHelper, so it shows no menu.
        if (toolbarHelper == null) {
            return false;
        }

        toolbarHelper.createMenu(R.menu.menu_movie_player);
        saveMenuItem = menu.findItem(R.id.tb_saveMovie_dis);

        // The save icon is dimmed while a download is running or waiting.
        if (downloading || pendingDownload) {
            saveMenuItem.getIcon().setAlpha(76);
        } else {
            saveMenuItem.getIcon().setAlpha(255);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The cached copy is no longer needed once the movie was saved
        if (localCopyCreated) {

            new File(fileStorage.moviesPath, AppUtils.mapKeys[mapId] + movieId + ".sc").delete();
        }
    }

    /**
     * Delivered on the main thread and only between onStart and onStop. Values of 0 and 1 are
     * ignored, so completion is drawn by hideProgress instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlProgress(FloatEvent event) {

        float progress = event.value;
        if (progress > 0F && progress < 1F) {
            if (showProgressStyle) {

                progressView.applyStyle(R.style.PlayerProgress);
                showProgressStyle = false;
            }

            animateProgress(progress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.tb_shareMovie_dis:
            case R.id.tb_shareMovie_cached:
            case R.id.tb_shareMovie_saved:

                // The shared text uses the https form of the movie URL.
                analyticsTracker.share("smoke-video", "map: " + AppUtils.mapKeys[mapId] + " movieId: " + movieId + " movieTitle: " + movieTitle + " URL: " + movieUrl, "").send();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Smoke Center for CS:GO -  " + movieTitle + " \n" + AppUtils.toHttpsHost(movieUrl));
                startActivity(Intent.createChooser(intent, "Share via"));
                break;

            // The item is disabled during the copy to block repeated taps. Once the copy succeeds,
            // the saved record replaces the cached one and onDestroy removes the cached file.
            case R.id.tb_saveMovie:

                item.setEnabled(false);
                copyToSavedStorage();
                // A failed copy leaves the movie cached; the toast tells why.
                if (!localCopyCreated) {
                    item.setEnabled(true);
                    break;
                }
                movieDatabase.insertSavedMovie(movieId, mapId, movieUrl, movieSizeMb);
                movieDatabase.deleteCachedMovie(movieId, mapId);

                isMovieSaved = true;
                showMovieGroup();
                showToast(getString(R.string.info_movie_saved), true);
                break;

            // Removes the saved record and the file at localPath, then stops any download and
            // closes the screen.
            case R.id.tb_deleteMovie:

                movieDatabase.deleteSavedMovie(movieId, mapId);
                File movieFile = new File(localPath);
                if (movieFile.delete()) {
                    showToast(getString(R.string.info_movie_deleted), true);
                }
                stopDownloads();
                finish();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlaying = false;

        // The position is taken only after a seek has completed, so a player that was never ready
        // does not overwrite the restored position.
        if (seekCompleted) {

            playerPosition = videoView.getCurrentPosition();
            seekCompleted = false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        toolbarHelper.onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        analyticsTracker.setCurrentScreen("MoviePlayerScreen");
    }

    @Override
    protected void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
        saveState.putInt("movieId", movieId);
        saveState.putInt("mapId", mapId);
        saveState.putInt("categoryId", categoryId);
        saveState.putInt("movieKeyFrame", movieKeyFrame);
        saveState.putInt("playerPosition", playerPosition);
        // Recorded before the pause below, so it reflects whether the video was playing when the
        // state was saved.
        saveState.putBoolean("wasVideoPlaying", videoView.isPlaying());
        saveState.putBoolean("wasMovieLoaded", wasMovieLoaded);
        saveState.putBoolean("isMovieSaved", isMovieSaved);
        saveState.putBoolean("lowQualityMode", lowQualityMode);
        saveState.putString("movieLocalPath", localPath);

        // The video is paused after saving so it does not keep playing behind the recreated
        // instance.
        videoView.pause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is paired with onStop, so progress events reach this activity only while it
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {

            // The ad is posted 250 ms after the first focus and then only once per instance,
            // because adPending is cleared.
            if (adPending) {
                handler.postDelayed(showAdRunnable, 250);
                adPending = false;
            }
            // When focus returns during a download, for example after an ad closes, the progress
            // view is shown again.
            if (downloading) {

                showProgress();
            }

            // On KitKat and newer, landscape uses sticky immersive mode so the system bars hide
            // again after a swipe.
            if (!isPortrait && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }
}
