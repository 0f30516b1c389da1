/*
 * Shows the list of maps: a tap opens DisplayMapActivity for that map, and a long press opens a
 * dialog that counts the map's cached and new movies and can start DownloadMapService for them.
 * While the service runs, a non-cancelable progress dialog is fed by EventBus events that set
 * downloadedCount, totalSize and the progress bar, and the activity is subscribed only between
 * onStart and onStop. totalCount, totalSize and downloadedCount are shared by the confirm dialog,
 * the progress dialog and the event handlers.
 */
package com.dallaria.smokecenter.ui.activities;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.net.DownloadMapService;
import com.dallaria.smokecenter.ui.view.MapRowAdapter;
import com.dallaria.smokecenter.ui.view.dialog.DialogFactory;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.TextView;

import app.ads.AppPreferences;
import app.ads.InterstitialManager;
import app.database.DataAdapter;
import app.events.BooleanEvent;
import app.events.CountRatioEvent;
import app.events.FloatEvent;
import app.events.IntEvent;
import app.events.NoArgEvent;
import app.events.RatioCountEvent;
import app.media.CacheManager;
import app.media.MapCatalog;
import app.media.errors.DbError;
import app.media.errors.DbErrorType;
import app.movie.Movie;

import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseMapActivity extends AppCompatActivity {

    private AnalyticsTracker analytics;
    private SimpleDialog progressDialog;
    private ProgressView progressView;
    private TextView progressText;

    private View dialogView;
    private ObjectAnimator progressAnimator;

    private MapRowAdapter adapter;
    private Toast toast;
    private AppPreferences settings;
    private CacheManager mapRepository;
    private MapCatalog.MapName currentMap;
    private MapCatalog.MapName[] maps;
    private float totalSize;
    private int downloadedCount = 0;
    private int totalCount;
    private ListView mapList;
    private MapRowAdapter.OnRowSelectedListener itemClickListener;
    private Vibrator vibrator;

    /**
     * Reads the stored launch count before raising it, so the prompt shows on the calls that read
     * 15, 45, 100 or 200; the call reading 15 stores 16, and the next call reads 16 and returns
     * false.
     */
    private boolean shouldShowRatePrompt() {
        int launches = settings.getEnterCount();
        settings.setEnterCount(launches+1);
        return launches == 15 || launches == 45 || launches == 100 || launches == 200;
    }

    private void dismissDownloadDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // Clears the shared counts and stops any running bar animation; called on cancel, on
        // finish, on destroy, and from onStart when no download runs.
        totalCount = 0;
        totalSize = 0;
        if(progressAnimator != null) {
            progressAnimator.end();
            progressAnimator = null;
        }
    }

    private void cancelDownloadService() {
        DownloadMapService.sendCancel(this);
    }

    /**
     * Это диалог, который появляется при долгом нажатии на карту в списке
     */
    private void showDownloadConfirmDialog(final int mapPosition) {

        final SimpleDialog dialog;

        // Список всех уже просмотренных фильмов
        final int mapId = maps[mapPosition].id;
        // The cached list is passed to loadUncachedMovies to get the new ones; a map with neither
        // new nor cached movies gets only an information dialog.
        final ArrayList<Movie> cachedMovies = mapRepository.loadMovies(mapId);
        // Список новых, непросмотренных фильмов
        final ArrayList<Movie> newMovies = mapRepository.loadUncachedMovies(mapId, cachedMovies);
        boolean hasMovies = newMovies.size() > 0 || cachedMovies.size() > 0;

        final String mapTitle = maps[mapPosition].title;
        final String positiveButton;
        String dialogTitle = "";
        String dialogText = "";

        dialog = new SimpleDialog(this, R.style.SimpleDialogLight);

        if (hasMovies) {
            // These fields are set here for the progress dialog to use; totalSize sums movie.size,
            // e.g. two movies of 12.5 and 7.5 give 20. Three wordings follow: more than one new
            // movie, exactly one, or none new but some cached, which offers a save instead of a
            // download.
            totalCount = newMovies.size();
            totalSize = 0;
            for (Movie movie : newMovies) {
                totalSize += movie.size;
            }
            if (totalCount > 1) {
                dialogTitle = getString(R.string.dialog_title_dl_new_movies);
                dialogText = getString(R.string.dialog_msg_dl_new_movies, totalCount, mapTitle, mapTitle, totalSize);
                positiveButton = getString(R.string.action_download);
            } else if (totalCount == 1) {
                dialogTitle = getString(R.string.dialog_title_dl_new_movie);
                dialogText = getString(R.string.dialog_msg_dl_new_movie, mapTitle, mapTitle, totalSize);
                positiveButton = getString(R.string.action_download);
            } else {
                dialogTitle = getString(R.string.dialog_title_save_movies);
                dialogText = getString(R.string.dialog_msg_save_movies, mapTitle);
                positiveButton = getString(R.string.action_save);
            }

            dialog.message(dialogText);
            dialog.title(dialogTitle);
            dialog.positiveAction(positiveButton);
            dialog.negativeAction(getString(android.R.string.cancel));
            dialog.cancelable(true);
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is removed first so a second tap on the same dialog cannot
                    // start the download again.
                    dialog.positiveActionClickListener(null);
                    dialog.cancel();
                    analytics.selectItem("ChooseMapScreen", "map downloading").send();
                    // Only a real download checks the network, resets downloadedCount to 0 and
                    // shows the progress dialog; with nothing new the service is started with the
                    // empty list and no dialog.
                    if (totalCount > 0) {
                        if (isNetworkAvailable()) {
                            downloadedCount = 0;
                            startDownload(mapId, newMovies, cachedMovies);
                            showDownloadAllDialog(maps[mapPosition]);
                        } else {
                            showError(DbErrorType.NoInternet.create(), false);
                        }
                    } else {
                        startDownload(mapId, newMovies, cachedMovies);
                    }
                }
            });
            dialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } else {
            dialogTitle = getString(R.string.info_no_new_movies);
            dialogText = getString(R.string.info_saved_all_movies, mapTitle);

            dialog.message(dialogText);
            dialog.title(dialogTitle);
            dialog.cancelable(true);
            dialog.positiveAction(getString(android.R.string.ok));
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    private void startDownload(int mapId, ArrayList<Movie> newMovies, ArrayList<Movie> cachedMovies) {
        DownloadMapService.start(this, mapId, newMovies, cachedMovies);
    }

    /**
     * Организует список карт in screen choose_map
     */
    private void setupAdapter() {
        // The adapter receives taps through itemClickListener; long presses are handled on the
        // ListView in onCreate.
        adapter = new MapRowAdapter(this, R.layout.lv_maps_row, maps);
        mapList.setAdapter(adapter);
        adapter.setOnRowSelectedListener(itemClickListener);
    }


    /**
     * Перенаправляет пользователя на страницу приложения в Store
     */
    private void openStoreListing() {

        String appName = getPackageName();
        try {
            // The store app is opened by its own scheme; if no activity can handle it, the same
            // listing is opened on the web store page instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + appName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + appName));
            startActivity(intent);
        }
    }

    private void updateProgress(float mapProgress) {
        // Each movie takes an equal share of the bar. Example: totalCount 4, downloadedCount 1 and
        // mapProgress 0.5 give 0.25 + 0.125 = 0.375. The bar is only animated forward, over one
        // second, so late or repeated events never pull it back.
        float movieShare = 1F / totalCount;
        float progress = movieShare * downloadedCount + movieShare * mapProgress;
        if (progress > 0 && progress > progressView.getProgress()) {
            progressAnimator = ObjectAnimator.ofFloat(progressView, "progress", progress);
            progressAnimator.setDuration(1000);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();
        }
    }

    private void showError(DbError error, boolean fatal) {
        // The error is reported to analytics before its dialog is shown; fatal is passed on to the
        // dialog factory.
        error.report(analytics);
        DialogFactory.createErrorDialog(error, this, fatal, false).show();
    }

    /**
     * Появляется диалог, сообщающий о загрузке всех фильмов из выбранной карты
     */
    private void showDownloadAllDialog(MapCatalog.MapName map) {
        LayoutInflater inflater = getLayoutInflater();

        // currentMap is what onSaveInstanceState stores to rebuild this dialog; the text and bar
        // views are kept in fields so later events can update them.
        currentMap = map;
        dialogView = inflater.inflate(R.layout.dialog_download_all, null);
        progressText = dialogView.findViewById(R.id.tvDownloadDialogDesc);
        progressView = dialogView.findViewById(R.id.pbDownloadDialog);

        String mapTitle = map.title;
        progressDialog = new SimpleDialog(this, R.style.SimpleDialogLight);

        String dialogTitle = getString(R.string.info_dling_new_movies);
        // The message gives the movies left (totalCount minus downloadedCount), the map title and
        // the remaining size.
        String progressMessage = getString(R.string.info_dl_movies_left,
                totalCount - downloadedCount, mapTitle, totalSize);

        progressDialog.title(dialogTitle);
        progressDialog.negativeAction(getString(android.R.string.cancel));
        // Not cancelable, so only the cancel button closes it; that button also removes its own
        // listener, resets the counts and asks the service to cancel.
        progressDialog.cancelable(false);
        progressDialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.negativeActionClickListener(null);
                dismissDownloadDialog();
                cancelDownloadService();
            }
        });
        progressDialog.contentView(dialogView);

        progressDialog.show();
        progressText.setText(progressMessage);
    }

    private void showRateDialog() {
        final SimpleDialog dialog = DialogFactory.createRateAppDialog(this);
        // Both outcomes are logged to analytics; the positive button opens the store listing
        // before closing the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                analytics.selectContent("ChooseMapScreen", "Rate app", "cancel").send();
            }
        });
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreListing();
                dialog.cancel();
                analytics.selectContent("ChooseMapScreen", "Rate app", "rate").send();
            }
        });
        dialog.show();
    }

    private void showToast(CharSequence message) {
        // The previous toast is cancelled so repeated messages replace each other instead of
        // queueing.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void updateDownloadText() {
        // Uses the same text as showDownloadAllDialog, so it needs the views and currentMap set by
        // that dialog.
        String downloadText = getString(R.string.info_dl_movies_left,
                totalCount - downloadedCount, currentMap.title, totalSize);
        progressText.setText(downloadText);
    }


    // Этот метод проверяет, есть ли соединение с Интернетом
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true while a network is connecting as well as connected, and false when there is
        // no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_map);

        maps = MapCatalog.maps;
        analytics = new FirebaseAnalyticsTracker(this);

        // If the tables can't be created, a fatal error dialog is shown and the rest of setup,
        // including the list, is skipped.
        try {
            DataAdapter.getInstance(this).createTables();
        } catch (Exception ex) {
            showError(DbErrorType.DbCorrupted.withCause(ex), true);
            return;
        }
        new InterstitialManager(this);
        mapRepository = new CacheManager(this);
        settings = new AppPreferences(this);
        ThemeManager.init(this, 2, 0, null);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Each pass through here counts toward the rate prompt.
        if (shouldShowRatePrompt()) {
            showRateDialog();
        }

        mapList = findViewById(R.id.lvChoseMaps);

        itemClickListener = new MapRowAdapter.OnRowSelectedListener() {
            @Override
            public void onRowSelected(int position) {
                DisplayMapActivity.start(ChooseMapActivity.this, maps[position]);
            }
        };
        mapList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDownloadConfirmDialog(position);
                // Returning true marks the long press as handled, so it is not also treated as a
                // tap; the device vibrates for 50 ms.
                vibrator.vibrate(50);
                analytics.selectItem("ChooseMapScreen","longclick").send();
                return true;
            }
        });
        setupAdapter();

        // A list recreated during a download shows its progress dialog again; onStart then asks
        // the service for the counts.
        if (savedInstanceState != null && savedInstanceState.containsKey("currentMap")
                && DownloadMapService.downloading) {
            totalCount = savedInstanceState.getInt("totalCount");
            showDownloadAllDialog(MapCatalog.MapName.fromId(savedInstanceState.getInt("currentMap")));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once a progress dialog has been shown, which onCreate checks for through the
        // "currentMap" key.
        if (currentMap != null) {
            outState.putInt("currentMap", currentMap.id);
            outState.putInt("totalCount", totalCount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the bar animation and closes the dialog so neither outlives the activity.
        dismissDownloadDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapDownloaded(BooleanEvent aEvent) {
        // Sent when the map download ends; the dialog is closed only if one was created.
        if (progressDialog != null) {
            dismissDownloadDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapDownloadingError(IntEvent aEvent) {
        // A failure shows a short toast and leaves the progress dialog open.
        showToast(getString(R.string.err_dl_new_movies));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapDownloadingProgress(FloatEvent aEvent) {
        // value is the fraction of the current movie, combined with downloadedCount in
        // updateProgress.
        updateProgress(aEvent.value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMovieDownloaded(RatioCountEvent aEvent) {
        // A finished movie's size leaves the remaining total, and passing 0 moves the bar to the
        // start of the next movie's share.
        totalSize -= aEvent.size;

        downloadedCount = aEvent.count;
        updateDownloadText();
        updateProgress(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceInfo(CountRatioEvent aEvent) {
        // The service's count and remaining size replace the local values, which may be stale
        // after the activity was recreated.
        downloadedCount = aEvent.count;
        totalSize = aEvent.size;
        updateDownloadText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        analytics.setCurrentScreen("ChooseMapScreen");
        EventBus.getDefault().register(this);
        // When no download runs, any leftover dialog is closed and the counts are cleared.
        if (DownloadMapService.downloading) {
            new NoArgEvent().post();
        } else {
            dismissDownloadDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here means events sent while the activity is stopped are not delivered to
        // it.
        EventBus.getDefault().unregister(this);
    }

}
