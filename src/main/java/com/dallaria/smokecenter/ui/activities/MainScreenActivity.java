/*
 * Runs the app's start screen: it either sends a new user through the intro first or starts
 * straight away, then runs a database sync through DbSyncManager while a syncing layout is shown,
 * and finally reveals a four-button menu with a staggered fade-in. The sync reports back through
 * onSyncStarted, onError and onSyncFinished, and a finished or cancelled sync ends in
 * showDatabaseStatus, which swaps the layouts and starts the button animation. Startup dialogs
 * (app update, message of the day, changelog) are queued in dialogQueue and shown one at a time,
 * because each dialog's dismiss listener shows the next. A single Handler drives every delayed
 * step: the cancel button after 3 s, the button reveal, and re-enabling clicks 2 s after a
 * navigation tap.
 */
package com.dallaria.smokecenter.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.net.sync.DbSyncManager;
import com.dallaria.smokecenter.net.sync.ServerConfig;
import com.dallaria.smokecenter.ui.activities.intro.AppIntroActivity;
import com.dallaria.smokecenter.ui.view.dialog.DialogFactory;
import com.rey.material.widget.Button;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.TextView;

import app.BuildConfig;
import app.ads.AppPreferences;
import app.ads.InterstitialManager;
import app.database.DataAdapter;
import app.database.MovieQueries;
import app.model.TextRecord;
import app.media.FileStorage;
import app.media.errors.DbError;
import app.media.errors.DbErrorType;
import app.media.errors.DbUpdateListener;
import app.media.fonts.FontFace;
import app.media.fonts.FontLoader;

import com.rey.material.app.ThemeManager;
import com.rey.material.app.SimpleDialog;

import java.util.ArrayDeque;

/**
 * Application start activity
 * Have buttons to open database loaded map screens
 */
public class MainScreenActivity extends AppCompatActivity
        implements DbUpdateListener, DbSyncManager.SyncCallback
{
    private AnalyticsTracker analytics;
    /**
     * Created in onCreate only when storage is ready; it starts and cancels syncs and reports back
     * to this activity as its callback.
     */
    private DbSyncManager syncManager;

    // Buttons
    private Button btMaps;
    private Button btExtras;
    private Button btThanks;
    private Button btSettings;
    /**
     * Becomes visible only while syncing, only when canCancelSync is true, and only 3000 ms after
     * showSyncingState.
     */
    private TextView btCancelSync;

    // Layouts
    private LinearLayout menuLayout;
    private RelativeLayout syncLayout;

    // Text views
    private android.widget.TextView tvSyncing;
    private android.widget.TextView tvAppVer;

    // Preferences
    private AppPreferences appPrefs;

    // Helpers
    private DataAdapter databaseHelper;
    /**
     * FIFO of dialogs waiting to be shown. showNextDialog pops the head, and each queued dialog's
     * dismiss listener calls showNextDialog again, so the dialogs appear strictly one after
     * another.
     */
    private ArrayDeque<com.rey.material.app.Dialog> dialogQueue;
    private FontLoader typefaceProvider;
    /**
     * Created in initViews on the UI thread, so every runnable posted to it runs on the main
     * looper.
     */
    private Handler handler;

    // Animations
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    // Runnables
    private Runnable showCancelButtonRunnable;
    /**
     * Self-rescheduling step that reveals one menu button per run, picked by buttonIndex.
     */
    private Runnable showButtonsRunnable;
    /**
     * Posted 2000 ms after an accepted navigation click to lift the clicksEnabled guard.
     */
    private Runnable enableClicksRunnable;

    // Flags
    private boolean dbUpdateAvailable = false;
    /**
     * Set to false only on first launch. Then the sync can't be cancelled, the cancel button is
     * never scheduled, and errors don't return to the menu.
     */
    private boolean canCancelSync = true;
    private boolean firstLaunch = false;
    /**
     * Index of the next button for showButtonsRunnable to reveal, 0 to 3. It is never reset, so
     * once it passes 3, later runs match no case and stop.
     */
    private int buttonIndex = 0;
    /**
     * True from showSyncingState until showDatabaseStatus fades the sync layout out; it decides
     * the fade delay and whether BACK cancels the sync.
     */
    private boolean syncAnimating = false;
    /**
     * Debounce flag for the navigation buttons: cleared on an accepted click, set again 2000 ms
     * later or in onRestart.
     */
    private boolean clicksEnabled = true;

    private void startContributorsActivity() {
        Intent intent = new Intent(MainScreenActivity.this, ContributorsActivity.class);
        startActivity(intent);
    }

    /* Starts activity with settings screen */
    private void startSettingsActivity() {
        Intent intent = new Intent(MainScreenActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    /* App changelog dialog */
    private void showChangelogDialog(int currentVersion) {
        // This only enqueues the changelog; something must call showNextDialog for it to appear.
        // currentVersion is saved on dismiss, so the changelog is queued again on each start until
        // the user closes it once.
        final SimpleDialog dialog = DialogFactory.createChangelogDialog(DialogFactory.DialogContent.AppChangelog,
                MainScreenActivity.this, true);

        // Show next dialog and store the version once dismissed
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showNextDialog();
                appPrefs.setAppLastVersion(currentVersion);
            }
        });

        dialogQueue.add(dialog);
    }

    /* New app version dialog */
    private void showUpdateDialog() {
        // Queued, not shown. Both buttons cancel the dialog, the positive one after opening the
        // store, and cancelling fires the dismiss listener that moves on to the next queued
        // dialog.
        final SimpleDialog dialog = DialogFactory.createDialogFromResources(MainScreenActivity.this,
                R.string.dialog_title_update_available, R.string.dialog_msg_update_available, true);

        // Set button texts
        dialog.positiveAction(getString(R.string.dialog_action_update_now));
        dialog.negativeAction(getString(R.string.dialog_action_later));
        dialog.cancelable(true);

        // Add positive button click listener
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
                dialog.cancel();
            }
        });

        // Add negative button click listener
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Fire callback after the dialog has been dismissed
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showNextDialog();
            }
        });

        dialogQueue.add(dialog);
    }

    /* Message of the day dialog */
    private void showMessageDialog() {
        String dialogTitle = appPrefs.getMotdTitle();
        String dialogMessage = appPrefs.getMotd();
        // Skips the dialog when the message is null, empty or the literal text "null".
        if (dialogMessage == null ||
                dialogMessage.equals("") ||
                dialogMessage.equals("null"))
            return;

        final SimpleDialog dialog = DialogFactory.createHtmlDialog(MainScreenActivity.this, dialogTitle, dialogMessage);
        // The new-message flag is cleared when the dialog appears, not when it closes, so the
        // message counts as seen as soon as it is shown.
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                appPrefs.setNewMotd(false);
            }
        });

        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showNextDialog();
            }
        });

        dialogQueue.add(dialog);
    }

    /* Reads application versionCode */
    private int getAppVersionCode() {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (NameNotFoundException ex) {
            ex.printStackTrace();
            // A fallback of 0 makes the changelog check in showDatabaseStatus false for any
            // non-negative stored version. It also makes any positive server version trigger the
            // update dialog.
            return 0;
        }

        return packageInfo.versionCode;
    }

    /* Initializes and prepares views */
    private void initViews() {
        // Initialize theme
        ThemeManager.init(this, 2, 0, null);

        // Set status bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
            // both exist only from Lollipop.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Helpers and adapters
        databaseHelper = DataAdapter.getInstance(this);
        typefaceProvider = new FontLoader(this);

        // Layouts
        menuLayout = findViewById(R.id.ltMenu);
        syncLayout = findViewById(R.id.ltSync);

        // Buttons
        btMaps = findViewById(R.id.tvBtMaps);
        btExtras = findViewById(R.id.tvBtExtras);
        btThanks = findViewById(R.id.tvBtThanks);
        btSettings = findViewById(R.id.tvBtSettings);
        btCancelSync = findViewById(R.id.tvBtCancelSync);
        tvSyncing = findViewById(R.id.tvSyncing);
        tvAppVer = findViewById(R.id.tvAppVer);

        // Created here, so dialogs can only be queued after startSync has run initViews.
        dialogQueue = new ArrayDeque<>();

        // Create animations
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // Handler for delayed actions
        handler = new Handler();

        // Show cancel button
        showCancelButtonRunnable = new Runnable() {
            @Override
            public void run() {
                // Rebinds the listeners once the cancel button becomes visible.
                btCancelSync.startAnimation(fadeInAnimation);
                btCancelSync.setVisibility(View.VISIBLE);
                bindClickListeners();
            }
        };

        // Show menu buttons one by one
        showButtonsRunnable = new Runnable() {
            @Override
            public void run() {
                // Each step loads its own Animation rather than reusing the shared
                // fadeInAnimation, so every button fades on a separate instance.
                Animation fadeInAnim = AnimationUtils.loadAnimation(MainScreenActivity.this, android.R.anim.fade_in);
                switch (buttonIndex) {
                    case 0:
                        btMaps.setVisibility(View.VISIBLE);
                        btMaps.startAnimation(fadeInAnim);
                        break;
                    case 1:
                        btExtras.setVisibility(View.VISIBLE);
                        btExtras.startAnimation(fadeInAnim);
                        break;
                    case 2:
                        btThanks.setVisibility(View.VISIBLE);
                        btThanks.startAnimation(fadeInAnim);
                        break;
                    case 3:
                        btSettings.setVisibility(View.VISIBLE);
                        btSettings.startAnimation(fadeInAnim);
                        break;
                }
                // Worked example: with a 300 ms first delay the buttons appear at about 300, 400,
                // 500 and 600 ms. After the fourth run buttonIndex is 4, and the runnable stops
                // posting itself.
                buttonIndex++;
                if (buttonIndex < 4)
                    handler.postDelayed(this, 100); // repeat delay 100ms
            }
        };

        // Re-enable clicks
        enableClicksRunnable = new Runnable() {
            @Override
            public void run() {
                clicksEnabled = true;
            }
        };

        // Set typefaces to buttons
        Typeface robotoLight = typefaceProvider.getTypeface(FontFace.RobotoLight);
        btMaps.setTypeface(robotoLight);
        btExtras.setTypeface(robotoLight);
        btThanks.setTypeface(robotoLight);
        btSettings.setTypeface(robotoLight);
        btCancelSync.setTypeface(robotoLight);
        tvSyncing.setTypeface(robotoLight);

        // App version
        try {
            String appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvAppVer.setText(getString(R.string.lt_tv_copyright) + ", ver: " + appVer);
        }
        catch (NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /* Starts sync with database */
    private void startSync() {
        new InterstitialManager(this);

        // Init views (bind clicks after init)
        initViews();
        // Listeners are bound only after initViews has assigned the view fields; binding earlier
        // would dereference null fields.
        bindClickListeners();

        // On first launch sync without cancel option
        if (firstLaunch) {
            // On first launch the cancel button is never scheduled, and true is passed as the
            // manager's last argument only on this path.
            canCancelSync = false;
            showSyncingState(); // Show syncing animation
            syncManager.startSync(MainScreenActivity.this, MainScreenActivity.this, true); // Start sync
        }
        else if (appPrefs.isForceSync() || appPrefs.isSyncStale()) {
            // Show syncing animation
            showSyncingState();

            // Start sync
            syncManager.startSync(MainScreenActivity.this, MainScreenActivity.this, false);
        }
        else // Show buttons
            showDatabaseStatus();
    }

    /* Shows elements and buttons depending on db state */
    private void showDatabaseStatus() {
        // check changelog
        if (appPrefs.getAppLastVersion() < getAppVersionCode()) {
            // The changelog is queued once per version increase, until it is dismissed. The
            // showNextDialog call below then shows the queue head, which after a sync may be an
            // update or message dialog queued earlier, with the changelog last.
            showChangelogDialog(getAppVersionCode());
        }

        // Show next enqueued dialog
        showNextDialog();

        // Update appPrefs
        appPrefs.setForceSync(false);

        // Update top donor
        btThanks.setText(getString(R.string.lt_bt_top_donor, appPrefs.getTopDonor()));

        // Fade out sync layout
        int delay = 100;
        // Coming from the sync screen, the first button waits for the platform's medium animation
        // time so the sync layout's fade-out can play; otherwise it waits 100 ms. The extra 200
        // gives a direct start 300 ms.
        if (syncAnimating) {
            syncLayout.startAnimation(fadeOutAnimation);
            delay = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            syncAnimating = false;
        }

        delay += 200;

        // Show buttons from top to bottom
        handler.removeCallbacks(showCancelButtonRunnable);
        // The removal just above stops a sync that ends within 3 s from showing the cancel button
        // over the menu later.
        handler.postDelayed(showButtonsRunnable, delay);

        // Hide sync layout, make visible menu layout
        syncLayout.setVisibility(View.INVISIBLE);
        menuLayout.setVisibility(View.VISIBLE);

        // Update button listeners
        bindClickListeners();
    }

    /* Show syncing text and button */
    private void showSyncingState() {
        // BACK and showDatabaseStatus both read syncAnimating. The cancel button is hidden here
        // and scheduled to fade in after 3000 ms only when cancelling is allowed.
        syncAnimating = true;
        menuLayout.setVisibility(View.INVISIBLE);
        btCancelSync.setVisibility(View.INVISIBLE);

        // Show cancel button after some delay
        if (canCancelSync)
            handler.postDelayed(showCancelButtonRunnable, 3000);
    }

    /* Opens link in browser for rating */
    private void openPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // The market scheme opens the store app. If no activity handles it,
            // ActivityNotFoundException sends the user to the store's web page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /** UI BINDINGS **/
    /* Adds listeners to clickable elements in layout */
    private void bindClickListeners() {
        // Maps button
        btMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After an accepted tap, further navigation taps are ignored for 2000 ms, so a
                // double tap doesn't open a screen twice.
                if (clicksEnabled) {
                    clicksEnabled = false;
                    handler.postDelayed(enableClicksRunnable, 2000);
                    startChooseMapActivity();
                }
            }
        });

        // Listen for extras (discord)
        btExtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the navigation buttons, this one is not debounced: each tap opens the
                // external link and logs an event.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://discord.gg/INVITE_CODE")));
                analytics.selectItem("MainScreen", "btExtras click").send();
            }
        });

        // Listen for Thanks clicks
        btThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clicksEnabled) {
                    clicksEnabled = false;
                    handler.postDelayed(enableClicksRunnable, 2000);
                    startContributorsActivity();
                }
            }
        });

        // Settings
        btSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clicksEnabled) {
                    clicksEnabled = false;
                    handler.postDelayed(enableClicksRunnable, 2000);
                    startSettingsActivity();
                }
            }
        });

        // Cancel
        btCancelSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling works only when canCancelSync is true. It stops the sync and switches
                // to the menu at once, without waiting for a sync callback.
                if (canCancelSync) {
                    syncManager.cancelSync();
                    handler.postDelayed(enableClicksRunnable, 2000);
                    showDatabaseStatus();
                }
            }
        });

        // Version
        tvAppVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.selectItem("MainScreen", "tvVersion click").send();
                // Queues the changelog and then shows the queue head; with an empty queue, that
                // head is the changelog itself.
                showChangelogDialog(getAppVersionCode());
                showNextDialog();
            }
        });
    }

    /* Loads information about database & show in dialog */
    private void showChangelog() {
        // Reads the stored database info record and shows nothing when none exists.
        TextRecord info = MovieQueries.loadDatabaseInfo(databaseHelper);
        if (info != null)
            DialogFactory.createHtmlDialog(this,
                    getString(R.string.dialog_title_changelog), info.changelog).show();
    }

    /* Shows snackbar about database being updated */
    private void showDbUpdatedSnackbar() {
        SnackBar snackbar = SnackBar.make(this);
        snackbar.applyStyle(R.style.Material_Widget_SnackBar_Mobile_MultiLine);
        snackbar.text(R.string.snackbar_db_updated_text);
        snackbar.singleLine(false); // Wrap text to multi lines
        snackbar.actionText(R.string.snackbar_db_updated_action);
        // Keeps the snackbar up for 15000 ms so the changelog action stays reachable.
        snackbar.duration(15000L);
        snackbar.actionClickListener(new SnackBar.OnActionClickListener() {
            @Override
            public void onActionClick(SnackBar snackBar, int actionId) {
                showChangelog(); // Print the list of changes
                analytics.selectItem("MainScreen", "Show Changelog").send();
            }
        });

        snackbar.show(this);
    }

    /* Shows next enqueued dialog */
    private void showNextDialog() {
        // An empty queue is a no-op, so the last dismiss in a chain ends quietly.
        if (!dialogQueue.isEmpty())
            dialogQueue.removeFirst().show();
    }

    /* Shows app introduction screen */
    private void startAppIntro() {
        // Request code 1 is matched in onActivityResult, which starts the sync whatever result the
        // intro returns.
        startActivityForResult(new Intent(MainScreenActivity.this, AppIntroActivity.class), 1);
    }

    /* Starts choose map screen */
    private void startChooseMapActivity() {
        startActivity(new Intent(MainScreenActivity.this, ChooseMapActivity.class));
    }

    /** Callbacks & listeners **/
    /* Sync started callback */
    @Override
    public void onSyncStarted() {
        tvSyncing.setText(R.string.info_db_updating);
    }

    /* Sync error callback */
    @Override
    public void onError(DbError error) {
        Dialog customDialog;
        // A storage-not-mounted error always gets the same fixed dialog flags, while other errors
        // pass !canCancelSync for both. With canCancelSync true the menu is then shown behind the
        // dialog; on first launch the sync layout stays.
        if (error.type == DbErrorType.ExternalNotMounted) {
            error.report(analytics); // Log error
            customDialog = DialogFactory.createErrorDialog(error, MainScreenActivity.this, true, false);
        }
        else {
            error.report(analytics); // Log error
            customDialog = DialogFactory.createErrorDialog(error, MainScreenActivity.this, !canCancelSync, !canCancelSync);
        }

        // Show error ui
        customDialog.show();

        // Just switch back to main menu
        if (canCancelSync)
            showDatabaseStatus();
    }

    // Callback method executed when storage sync completes
    @Override
    public void onSyncFinished(boolean success, ServerConfig config) {
        // The server's app version must be a decimal integer string, or parseInt throws
        // NumberFormatException. Dialogs are then queued in order: update, then message of the
        // day, and showDatabaseStatus appends the changelog if due. For example, with all three
        // due they appear as update, message, changelog, each after the previous one is dismissed.
        int serverAppVer = Integer.parseInt(config.getAppVersion());
        int currentAppVer = getAppVersionCode();

        // Set flag that db was updated, show update in UI
        dbUpdateAvailable = success;

        // Show snack bar about db update
        if (success)
            showDbUpdatedSnackbar();

        // Show app outdated dialog
        if (currentAppVer < serverAppVer)
            showUpdateDialog();

        // Check if user has already seen new MOTD message
        if (appPrefs.isNewMotd())
            showMessageDialog();

        // Show buttons
        showDatabaseStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when AppIntroActivity returns; startSync then builds the views for the first time.
        if (requestCode == 1) // After app intro
            startSync();
    }

    /* Callback when BACK is pressed on MainScreen */
    @Override
    public void onBackPressed() {
        // While the sync screen is up, BACK also cancels the sync before the activity finishes.
        if (syncAnimating)
            syncManager.cancelSync();
        super.onBackPressed();
    }

    /* Callback method executed when activity is created */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        // In debug mode show indicator
        if (BuildConfig.DEBUG)
            Toast.makeText(this, "Debug mode", Toast.LENGTH_SHORT).show();

        // Created before the storage check because the error path reports through it.
        analytics = new FirebaseAnalyticsTracker(this);

        // Check if external storage is mounted
        if (!FileStorage.isStorageReady(this)) {
            // Show error dialog
            DbError error = DbErrorType.ExternalNotMounted.create();
            error.report(analytics); // Log error
            DialogFactory.createErrorDialog(error, this, true, false).show();
            // With storage not ready, onCreate stops after showing the error, so the preferences,
            // the sync manager and the views are not set up on this run.
            return;
        }

        // Setup preferences for app
        appPrefs = new AppPreferences(this);

        // Create sync manager
        syncManager = new DbSyncManager(this);

        // Check if this is the first launch
        firstLaunch = appPrefs.isFirstRun();

        // If the intro hasn't been shown, the sync waits for onActivityResult; otherwise it starts
        // now.
        if (appPrefs.isIntroShown())
            startSync();
        else
            startAppIntro();
    }

    @Override
    protected void onRestart() {
        // Resets the debounce when returning from another screen, without waiting for the 2000 ms
        // runnable.
        clicksEnabled = true;
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Report screen view to analytics
        analytics.setCurrentScreen("MainScreen");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
