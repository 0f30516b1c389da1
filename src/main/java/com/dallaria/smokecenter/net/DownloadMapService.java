/*
 * Background service that downloads a map's movie files one at a time while keeping a Wi-Fi lock,
 * a notification and EventBus listeners up to date. start() passes the movies to download and the
 * movies to move. onStartCommand registers on EventBus and calls startDownload, which moves the
 * already-downloaded movies through CacheManager and then starts the first file. Each
 * MapDownloader result goes through onItemFinished, which records the movie, drops it from the
 * head of the list and either starts the next one or finishes the service. A timer thread polls
 * download progress every 600 ms.
 */
package com.dallaria.smokecenter.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.ChooseMapActivity;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.events.BooleanEvent;
import app.events.CountRatioEvent;
import app.events.FloatEvent;
import app.events.IntEvent;
import app.events.NoArgEvent;
import app.events.RatioCountEvent;
import app.media.AppUtils;
import app.media.FileStorage;
import app.media.MapCatalog;
import app.media.CacheManager;
import app.movie.Movie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadMapService extends Service {
	/**
	 * Static: true from a MAP_DOWNLOAD start until finishService runs, and checked so a running
	 * download is stopped before a new one begins.
	 */
	public static boolean downloading;
	/**
	 * Movies still to download; index 0 is the one currently in progress.
	 */
	private List<Movie> movies;
	private List<Movie> movedMovies;
	private NotificationCompat.Builder notificationBuilder;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Sum of the sizes of movies not yet finished. It goes down as each movie ends, whether it
	 * succeeded or failed.
	 */
	private float totalSize;
	private int totalCount;
	/**
	 * Counts finished items including failed ones, because onItemFinished increments it in both
	 * cases.
	 */
	private int completedCount;
	private FileStorage storage;
	private MapDownloader downloader;
	private boolean lowQualityMode = false;
	private int currentMovieId = 0;
	private Timer progressTimer;
	private CacheManager movieMover;
	private AppPreferences prefs;
	private DataAdapter mapStore;
	private int mapId;
	private String mapName;
	private NotificationManager notificationManager;
	/**
	 * Success and failure both advance to the next movie; a failure first posts the failed movie
	 * id as an IntEvent. onCancelled detaches the listener, so a late callback from a cancelled
	 * task does not advance the queue.
	 */
	private MapDownloader.DownloadListener downloadListener = new MapDownloader.DownloadListener() {
		@Override
		public void onFileDownloaded(File file) {
			onItemFinished(true);
		}

		@Override
		public void onFailed(Exception e) {
			new IntEvent(currentMovieId).post();
			onItemFinished(false);
		}

		@Override
		public void onCancelled() {
			downloader.setListener(null);
		}
	};

	/**
	 * onStartCommand treats any action other than MAP_DOWNLOAD as stop-and-finish, so this action
	 * value only has to differ from MAP_DOWNLOAD.
	 */
	public static void sendCancel(Context context) {
		Intent intent = new Intent(context, DownloadMapService.class);
		intent.setAction("com.example.smokecenter.net.action.DOWNLOAD_CANCEL");
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		initComponents();
	}

	/**
	 * The timer stops before the notification is cancelled, so a tick cannot post progress
	 * afterwards. The downloader's cancel also detaches the listener through onCancelled.
	 */
	private void stopDownload() {
		//stop all updates
		stopProgressTimer();

		//stop current download task
		downloader.cancel();

		cancelNotification();

		//release lock
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}

	private void cancelNotification() {
		if (notificationManager != null) {
			// Progress, text and completion updates all share this id, so each notify replaces the
			// previous notification.
			notificationManager.cancel(133742069);
			// Setting this to null makes later progress, text and completion updates do nothing.
			notificationManager = null;
		}
	}

	/**
	 * Replaces the ongoing progress notification with one the user can dismiss. completedCount
	 * picks the plural form and is also the first format argument.
	 */
	private void showCompletedNotification() {
		if (notificationManager != null) {
			NotificationCompat.Builder builder = notificationBuilder;
			builder.setProgress(0, 0, false);
			builder.setContentTitle(getString(R.string.info_dl_completed));
			builder.setOngoing(false);
			builder.setTicker(getString(R.string.info_dl_completed));
			builder.setContentText(getResources().getQuantityString(R.plurals.info_dl_completed_desc,
					completedCount, completedCount, mapName));

			Notification notification = notificationBuilder.build();

			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(133742069, notification);
		}
	}

	/**
	 * Required on API 26 and later, where a notification must name a channel;
	 * showProgressNotification passes the same channel id to its builder.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createChannel(NotificationManager notificationManager) {
		String name = getString(R.string.notification_channel_map_download_name);
		String description = getString(R.string.notification_channel_map_download_description);
		int importance = NotificationManager.IMPORTANCE_DEFAULT;

		NotificationChannel channel = new NotificationChannel("SMOKE_CENTER_CHANNEL_MAP_DOWNLOAD",
				name, importance);
		channel.setDescription(description);
		// Register the channel with the system; you can't change the importance
		// or other notification behaviors after this
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Also sets notificationManager, which every other notification method checks for null before
	 * updating.
	 */
	private void showProgressNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel(notificationManager);
		}

		notificationBuilder = new NotificationCompat.Builder(this,
				"SMOKE_CENTER_CHANNEL_MAP_DOWNLOAD");
		NotificationCompat.Builder builder = notificationBuilder;
		builder.setContentTitle(getString(R.string.info_dling_movies));
		// Shows the remaining movie count, the map name and totalSize; for example, three movies
		// of size 10 give 3 and 30.
		builder.setContentText(getString(R.string.info_dl_movies_left, movies.size(), mapName, totalSize));
		builder.setSmallIcon(R.drawable.ic_cloud_download_white_24dp);
		builder.setContentIntent(createContentIntent());
		builder.setTicker(getString(R.string.info_dling_movies) + "!");
		builder.setOngoing(true);
		builder.setProgress(100, 0, false);

		Notification notification = notificationBuilder.build();
		// FLAG_NO_CLEAR together with setOngoing stops the user from swiping the notification away
		// mid-download.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(133742069, notification);
	}

	private PendingIntent createContentIntent() {
		Intent intent = new Intent(DownloadMapService.this, ChooseMapActivity.class);
		//do not start multiple activities
		int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		intent.setFlags(flag);

		//don't reuse old intents
		int pendingFlag = PendingIntent.FLAG_CANCEL_CURRENT;
		return PendingIntent.getActivity(this, 0, intent, pendingFlag);
	}

	public static void start(Context context, int mapId,
							 ArrayList<Movie> movies, ArrayList<Movie> movedMovies) {
		Intent intent = new Intent(context, DownloadMapService.class);
		intent.setAction("com.example.smokecenter.net.action.MAP_DOWNLOAD");
		intent.putExtra("com.example.smokecenter.net.extra.MAP_ID", mapId);
		intent.putParcelableArrayListExtra("com.example.smokecenter.net.extra.MOVIE_DATA_LIST", movies);
		intent.putParcelableArrayListExtra("com.example.smokecenter.net.extra.MOVIE_MOVE_LIST", movedMovies);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without this action, such as the one sendCancel sends, take the else branch.
		if ("com.example.smokecenter.net.action.MAP_DOWNLOAD".equals(intent.getAction())) {
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);

			// A new request replaces a running one, whose task, timer and lock are released first.
			if (downloading)
				stopDownload();
			downloading = true;
			// If the extra is missing, the map id defaults to 0.
			int mapId = intent.getIntExtra("com.example.smokecenter.net.extra.MAP_ID", 0);
			movies = intent.getParcelableArrayListExtra("com.example.smokecenter.net.extra.MOVIE_DATA_LIST");
			movedMovies = intent.getParcelableArrayListExtra("com.example.smokecenter.net.extra.MOVIE_MOVE_LIST");
			startDownload(mapId);
		} else {
			stopDownload();
			finishService();
		}
		// The system will not recreate the service after killing it, so an interrupted run is not
		// resumed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initComponents() {
		storage = new FileStorage(this);
		movieMover = new CacheManager(this);
		prefs = new AppPreferences(this);
		downloader = new MapDownloader(this);
		mapStore = DataAdapter.getInstance(this);
	}

	private void startDownload(int mapId) {
		this.mapId = mapId;

		//show map name
		MapCatalog.MapName map = MapCatalog.MapName.fromId(mapId);

		lowQualityMode = prefs.isLqMode();

		//handle movies to move
		movieMover.moveDownloaded(mapId, movedMovies);

		mapName = map.title;
		// Counters are reset for each request, so a request that replaces a running one starts
		// from zero.
		totalCount = movies.size();
		completedCount = 0;
		totalSize = 0;
		// For example, sizes 12 and 8 give a totalSize of 20.
		for (Movie m : movies) totalSize += m.size;

		// An empty list posts BooleanEvent(true) and finishes right away, with no lock,
		// notification or timer. A run that completes posts BooleanEvent(false) instead.
		if (movies.size() > 0) {
			//acquire lock
			wifiLock = ((WifiManager) getApplicationContext().
					getSystemService(Context.WIFI_SERVICE)).
					createWifiLock(WifiManager.WIFI_MODE_FULL, "SCLock");
			wifiLock.acquire();

			//show notification
			showProgressNotification();

			//setup timer
			startProgressTimer();

			Movie firstItem = movies.get(0);
			currentMovieId = firstItem.movieId;
			// Files are saved under centerPath plus the map's key from AppUtils.mapKeys and named
			// by movie id; for example, movie 42 becomes 42.sc.
			String dir = storage.centerPath + AppUtils.mapKeys[mapId] + "/";
			String filename = firstItem.movieId + ".sc";
			String url = lowQualityMode ? MapDownloader.toMobileUrl(this, firstItem.url) : firstItem.url;
			// Deletes any old file at the target path first, so the download writes a fresh copy.
			storage.deleteFile(dir + filename);
			// The listener is reattached before each download because cancel detaches it.
			downloader.setListener(downloadListener);
			downloader.download(url, dir, filename);
		} else {
			//notify map download activity
			new BooleanEvent(true).post();
			finishService();
		}
	}

	/**
	 * Answers every NoArgEvent on the bus with the finished count and the size still left.
	 */
	@Subscribe
	public void onServiceInfo(NoArgEvent e) {
		new CountRatioEvent(completedCount, totalSize).post();
	}

	/**
	 * Handles movies.get(0), the item that just ended. Only a success is saved through
	 * DataAdapter, but both outcomes reduce totalSize, raise completedCount and move on.
	 */
	private void onItemFinished(boolean success) {
		Movie previousMovie = movies.get(0);

		if (success)
			mapStore.insertSavedMovie(previousMovie.movieId, mapId, previousMovie.url, previousMovie.size);

		totalSize -= previousMovie.size;

		//download next item
		completedCount++;
		movies.remove(0);
		// RatioCountEvent and the text update happen only while items remain; after the last item
		// the completion path runs instead.
		if (movies.size() > 0) {
			//send info about finished movie.
			new RatioCountEvent(previousMovie.size, completedCount).post();

			updateNotificationText();
			Movie nextItem = movies.get(0);
			currentMovieId = nextItem.movieId;
			String dir = storage.centerPath + AppUtils.mapKeys[mapId] + "/";
			String filename = nextItem.movieId + ".sc";

			// This re-reads the LQ setting for each item rather than using lowQualityMode, so a change
			// mid-run applies to the next items.
			String url = prefs.isLqMode() ? MapDownloader.toMobileUrl(this, nextItem.url) :
					nextItem.url;

			storage.deleteFile(dir + filename);
			downloader.setListener(downloadListener);
			downloader.download(url, dir, filename);
		}
		else {
			// startDownload acquires the lock whenever the list is non-empty, and this branch is
			// only reached after at least one item, so the lock exists here.
			wifiLock.release();
			stopProgressTimer();
			showCompletedNotification();

			//notify map download activity
			new BooleanEvent(false).post();
			finishService();
		}
	}

	private void startProgressTimer() {
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				float progress = downloader.getProgress();

				if (progress != MapDownloader.NO_PROGRESS) {
					updateProgress(progress);

					//send progress bar update
					new FloatEvent(progress).post();
				}
			}
		}, 0, 600);
	}

	/**
	 * Runs on the timer thread. It shares a lock with stopProgressTimer, so once the timer is
	 * stopped no progress replaces a later notification.
	 */
	private synchronized void updateProgress(float progress) {
		//full current map progress
		float movieShare = 1F / totalCount;
		// Example: with 4 movies, 1 completed and the current file half done, the share is 0.25
		// and newProgress is 0.25 + 0.125 = 0.375, shown as 37 of 100.
		float newProgress = movieShare * completedCount + progress * movieShare;

		if (newProgress <= 0) return; //do not update notification progress without true info

		// Together these checks make any tick that arrives after cancelNotification or
		// stopProgressTimer do nothing.
		if (notificationManager != null && progressTimer != null) {
			notificationBuilder.setProgress(100, (int) (newProgress * 100), false);

			Notification notification = notificationBuilder.build();
			notificationManager.notify(133742069, notification);
		}
	}

	/**
	 * cancel and purge stop further ticks, and setting the field to null tells updateProgress the
	 * timer is gone.
	 */
	private synchronized void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
	}

	private void finishService() {
		// Resetting the static flag stops a later MAP_DOWNLOAD from trying to stop a run that has
		// already finished.
		EventBus.getDefault().unregister(this);
		downloading = false;
		stopSelf();
	}

	private void updateNotificationText() {
		if (notificationManager != null) {
			//update notification text
			String notificationText = getString(R.string.info_dl_movies_left, movies.size(), mapName, totalSize);

			notificationBuilder.setContentText(notificationText);

			Notification notification = notificationBuilder.build();
			notificationManager.notify(133742069, notification);
		}
	}
}
