/*
 * Shows one map as a zoomable 1024 by 1024 image with a LineupController working on that view, its
 * container and an action bar layout. onCreate builds the toolbar and controller, takes the map
 * from the saved state or the launching intent, sets the image, opens the database and, on a fresh
 * launch, checks that the map has movie summaries. The controller starts only when the image view
 * reports ready and no database error has been flagged. Toolbar items switch between the callouts
 * and clear images, open the tag filter, or leave; back and home are ignored for the first 500 ms.
 * The map id, the image choice and the controller state survive recreation.
 */
package com.dallaria.smokecenter.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.ui.view.IconMapContainerLayout;
import com.dallaria.smokecenter.ui.view.MyScaleImageView;
import com.dallaria.smokecenter.ui.view.dialog.DialogFactory;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.ads.AppPreferences;
import app.ads.InterstitialManager;
import app.database.DataAdapter;
import app.filter.LineupController;
import app.filter.LineupState;
import app.media.errors.DbError;
import app.media.errors.DbErrorType;
import app.media.MapCatalog.MapName;
import app.media.MapCatalog.OverlayMode;

import com.rey.material.app.ThemeManager;
import com.rey.material.app.ToolbarManager;
import com.rey.material.drawable.ThemeDrawable;
import com.rey.material.util.ViewUtil;

public class DisplayMapActivity extends AppCompatActivity
{
    /* Controllers and stuffs */
    private LineupController mapController;
    private DataAdapter mapDatabase;
    private Handler handler;
    private AnalyticsTracker analyticsTracker;
    private AppPreferences preferences;

    /* Toolbar */
    private ToolbarManager menuBar;
    private Toolbar toolbar;

    /* States */
    private boolean showCallouts = true;
    /**
     * Set by restoreState and cleared on the next window focus change.
     */
    private boolean restoring  = false;
    /**
     * False for 500 ms after onCreate; back and home do nothing while it is false.
     */
    private boolean ready = true;

    /* Views */
    private ImageSource clearImage;
    private ImageSource calloutsImage;
    /**
     * Set by readIntent or restoreState; setupMap, the database calls, setTitle and
     * onSaveInstanceState all read it.
     */
    private MapName mapInfo;

    private MyScaleImageView mapView;

    /**
     * Set when opening or querying the database fails; onReady checks it before starting the
     * controller.
     */
    private boolean hasDbError = false;
    /**
     * Makes the tag-filter analytics event fire at most once per activity instance.
     */
    private boolean tagFilterOpened = false;

    ///////////////////////////////////////////////////////////////////////////
    //                          Private methods
    ///////////////////////////////////////////////////////////////////////////

    private void restoreState(Bundle savedInstanceState) {
        // Must run after initViews, because the saved LineupState is handed to mapController; the
        // callouts choice falls back to true when the key is absent.
        mapInfo = MapName.fromId(savedInstanceState.getInt("mapId"));
        LineupState phaseState = savedInstanceState.getParcelable("phaseStatus");
        showCallouts = savedInstanceState.getBoolean("showCallouts", true);

        if (phaseState != null) {
            mapController.setState(phaseState);
        }

        restoring = true;
    }

    private void initViews() {
        new InterstitialManager(this);
        analyticsTracker = new FirebaseAnalyticsTracker(this);
        handler = new Handler();

        toolbar = findViewById(R.id.display_map_toolbar);

        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        menuBar = new ToolbarManager(getDelegate(), toolbar,
                R.id.menu_display_map_group, R.style.ToolbarRippleStyle,
                R.anim.abc_fade_in, R.anim.abc_fade_out);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtil.setBackground(getWindow().getDecorView(), new ThemeDrawable(R.array.bg_window));
        ViewUtil.setBackground(toolbar, new ThemeDrawable(R.array.bg_toolbar));

        IconMapContainerLayout container = findViewById(R.id.ltRelative);
        LinearLayout actionLayout = findViewById(R.id.ltAction);
        mapView = findViewById(R.id.ivMap);
        preferences = new AppPreferences(this);
        // The controller is given the same 1024 by 1024 source size that setupMap sets on the
        // image view; the two must match.
        this.mapController = new LineupController(this, mapView, container, 1024, 1024, actionLayout);
    }

    private void releaseController() {
        mapController.recycle();
    }

    private void readIntent() {
        mapInfo = (MapName)getIntent().getSerializableExtra("map");
    }

    private void setupMap() {
        mapView.setSourceSize(1024, 1024);
        mapView.setDoubleTapZoomScale(1.35f);
        mapView.setMaxScale(2.5f);
        mapView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onReady() {
                // onReady fires once the image view can show the image; a flagged database error
                // leaves the controller unstarted while the error dialog finishes the activity.
                if (!hasDbError) {
                    mapController.start(mapInfo.id);
                }
            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
        // Low memory while loading the preview records an analytics event and turns on low-memory
        // mode in preferences instead of crashing.
        try {
            this.clearImage = ImageSource.resource(mapInfo.previewFor(OverlayMode.Clear));
            this.calloutsImage = ImageSource.resource(mapInfo.previewFor(OverlayMode.Callouts));
            if (showCallouts) {
                this.mapView.setImage(calloutsImage);
            } else {
                this.mapView.setImage(clearImage);
            }
        } catch (OutOfMemoryError e) {
            analyticsTracker.selectItem("DisplayMapScreen", "Low mem ON").send();
            preferences.setLowMemoryMode(true);
        }
    }

    private void showError(DbError error, boolean finishActivity) {
        error.report(analyticsTracker);
        DialogFactory.createErrorDialog(error, this, finishActivity, false).show();
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Public methods
    ///////////////////////////////////////////////////////////////////////////

    public static void start(Context context, MapName map) {
        // The map is passed as a Serializable under the key "map", which readIntent reads back.
        Intent intent = new Intent(context, DisplayMapActivity.class);
        intent.putExtra("map", map);
        context.startActivity(intent);
    }

    private void toggleMap() {
        showCallouts = !showCallouts;
        // The visible region is taken from the controller before the zoom is reset and the image
        // replaced, so it can be restored afterwards; a null rect means there is nothing to
        // restore.
        RectF rectF = mapController.computeRect();
        mapView.resetScaleFactors();

        if (showCallouts) {
            mapView.setImage(calloutsImage);
        } else {
            mapView.setImage(clearImage);
        }
        if (rectF != null) {
            mapView.setRect(rectF, false);
        }
    }

    @Override
    public void onBackPressed() {
        // The controller decides first whether back closes the screen; even then, finishing waits
        // for the 500 ms ready window.
        boolean canClose = mapController.handleBack();

        if (canClose) {
            if (ready) {
                finish();

                // The controller is released right after finish and again in onDestroy.
                releaseController();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display_map);

        ThemeManager.init(this, 2, 0, null);

        initViews();

        // Saved state takes precedence over the launching intent, and the intent extra is read
        // only on a fresh launch.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            readIntent();
        }
        setupMap();

        // Opens the database before setMapId below; on failure an error dialog is shown that
        // finishes the activity.
        openDatabase();
        mapDatabase.setMapId(this.mapInfo.id);

        // Back and home are blocked until this posted runnable sets ready to true 500 ms later.
        ready = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 500);

        setTitle(mapInfo.title);

        // Check if has movies
        if (savedInstanceState == null) {
            Cursor summaries;

            // The movie check runs only on a fresh launch: zero summaries shows a NoMovies error
            // that finishes the activity, and a failing query flags hasDbError so onReady won't
            // start the controller.
            try {
                summaries = mapDatabase.getMovieSummaries(mapInfo.id);
                if (summaries.getCount() == 0) {
                    showError(DbErrorType.NoMovies.create(), true);
                }
                summaries.close();
            }
            catch (Exception error) {
                error.printStackTrace();

                hasDbError = true;
                showError(DbErrorType.DbOpenError.withCause(error), true);
            }
        }
    }

    private void openDatabase() {
        try {
            mapDatabase = DataAdapter.getInstance(this);
            mapDatabase.openDatabase(0, true);
        } catch (Exception e) {
            hasDbError = true;
            showError(DbErrorType.DbCorrupted.withCause(e), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the toolbar menu
        menuBar.createMenu(R.menu.menu_display_map);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseController();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.tb_swapMap) {
            toggleMap();
            return true;
        } else if (itemId == R.id.tb_filter) {
            mapController.showTagFilterDialog();
            if (!tagFilterOpened) {
                analyticsTracker.selectItem("DisplayMapScreen", "TagFilter opened").send();
                tagFilterOpened = true;
            }
        } else if (itemId == android.R.id.home) {
            // Home finishes directly, without asking the controller's handleBack, but still waits
            // for the ready window.
            if (ready) {
                finish();
                releaseController();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuBar.onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones restoreState reads: "mapId", "showCallouts" and
        // "phaseStatus".
        outState.putInt("mapId", this.mapInfo.id);
        outState.putBoolean("showCallouts", showCallouts);

        // Controller and view state are written only once the controller is ready; otherwise
        // "phaseStatus" is absent, restoreState receives null and skips setState.
        if (this.mapController.isReady()) {
            this.mapController.saveRect();
            LineupState phaseState = this.mapController.getState();

            ImageViewState state = mapView.getState();
            if (state != null) {
                outState.putSerializable("ivMapState", state);
            }

            outState.putParcelable("phaseStatus", phaseState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        analyticsTracker.setCurrentScreen("DisplayMapScreen");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The controller re-reads its size on every focus change, whether focus was gained or
        // lost.
        this.mapController.captureSize();

        if (this.restoring) {
            this.restoring = false;
        }
    }
}
