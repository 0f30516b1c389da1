/*
 * Syncs the app's local database with a server. startSync can first move the bundled database into
 * place, then, when online, runs a ConfigTask whose result comes back through onConfigLoaded as a
 * ServerConfig. That method stores the server settings and compares the server's database version
 * with the stored one. A newer version is downloaded to a cache file by MapDownloader, copied over
 * the live database and ends with onSyncFinished(true); otherwise onSyncFinished(false) follows at
 * once. Errors go to the DbUpdateListener passed to startSync.
 */
package com.dallaria.smokecenter.net.sync;

import android.content.Context;

import com.dallaria.smokecenter.net.MapDownloader;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.media.AppUtils;
import app.media.FileStorage;
import app.media.errors.DbErrorType;
import app.media.errors.DbUpdateListener;
import app.tasks.ConfigTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Класс, реализующий алгоритм синхронизации и замены бд
 */
public class DbSyncManager implements ConfigTask.ConfigDownloader {
    private ConfigTask configTask;
    private MapDownloader cloudClient;
    private FileStorage pathHelper;
    private AppPreferences settings;

    private SyncCallback callback;
    private DbUpdateListener errorHandler;

    private ServerConfig serverConfig;

    /**
     * Step in progress: 0 none, 1 fetching the server config, 2 downloading the database; only
     * cancelSync reads it.
     */
    private int syncState = 0;
    private Context context;

    public DbSyncManager(Context ctx) {
        context = ctx;
        pathHelper = new FileStorage(ctx);
        cloudClient = new MapDownloader(ctx);
        settings = new AppPreferences(ctx);
    }

    /**
     * Копирует базу данных
     *
     * @param fromAssets если <code>true</code>, то база копируется из assets, иначе, из
     *                   кэша
     * @return результат копирования
     */
    private boolean copyDatabase(boolean fromAssets) {
        // The copy keeps its source file name in the database folder, e.g. the cached copy lands
        // at databasePath + "dbCloud.db"; each branch closes a database through DataAdapter before
        // the stream is opened and the file overwritten.
        String destPath = pathHelper.databasePath;
        String source;

        DataAdapter dbHelper = DataAdapter.getInstance(context);

        try {
            InputStream in;
            String destFile;
            if (fromAssets) {
                dbHelper.closeDatabase(1);
                in = context.getAssets().open("dbLocal.db");
                source = "dbLocal.db";
                destFile = destPath + source;
            } else {
                dbHelper.closeDatabase(0);
                in = new FileInputStream(pathHelper.rootPath + "dbCloud.db");
                source = "dbCloud.db";
                destFile = destPath + source;
            }

            pathHelper.copyStream(in, destFile);
            // The cache file is removed only after a successful copy, since any exception skips
            // this step and leaves the downloaded file in place.
            if (!fromAssets) {
                pathHelper.deleteFile(pathHelper.rootPath + "dbCloud.db");
            }
            return true;
        } catch (FileNotFoundException e) {
            errorHandler.onError(DbErrorType.DbNotFound.withCause(e));
        } catch (IOException e) {
            e.printStackTrace();
            errorHandler.onError(DbErrorType.IO.withCause(e));
        } catch (Exception e) {
            e.printStackTrace();
            errorHandler.onError(DbErrorType.Unknown.withCause(e));
        }
        return false;
    }

    private void applyCloudDatabase() {
        // Reset first so a later cancelSync no longer targets the finished download; if the copy
        // fails the error is already reported and no finish callback follows.
        syncState = 0;
        if (!copyDatabase(false)) {
            return;
        }
        applySettings();
        callback.onSyncFinished(true, serverConfig);
    }

    /**
     * Runs after both outcomes of a sync; the stored database version becomes the server's, so the
     * next onConfigLoaded downloads only when the server's number rises again.
     */
    private void applySettings() {
        if (settings.isFirstRun()) {
            settings.setFirstRun(false);
        }

        settings.updateLastSyncTime();
        settings.setDatabaseVersion(Float.parseFloat(serverConfig.getDbVersion()));
        settings.setDatabaseDate(serverConfig.getFallbackText());
    }

    /**
     * Сохраняет полученные настройки пользователю
     */
    private void saveServerConfig(ServerConfig config) {
        // The message of the day is overwritten and flagged as new only when its content differs
        // from the stored one, so an unchanged message is not raised again.
        String motd = config.getMotdContent();
        if (!motd.equals(settings.getMotd())) {
            settings.setMotdTitle(config.getMotdTitle());
            settings.setMotd(motd);
            settings.setNewMotd(true);
        }
        settings.setLogLevel(Integer.parseInt(config.getLogLevel()));
        settings.setDatabaseUrl1(config.getDbUrl());
        settings.setDatabaseUrlBeta(config.getDbUrlBeta());
        settings.setTopDonor(config.getTopDonor());
        settings.setAvVersion(Integer.parseInt(config.getRevision()));
    }

    /**
     * Вызывается при получении json-файла с сервера
     */
    @Override
    public void onConfigLoaded(ServerConfig config) {
        // Parsing appVersion only checks that it is an integer; if it is not, a Sync error is
        // reported and nothing from this config is saved.
        syncState = 0;
        this.serverConfig = config;
        try {
            Integer.parseInt(config.getAppVersion());
        } catch (Exception e) {
            errorHandler.onError(DbErrorType.Sync.withCause(e));
            return;
        }
        saveServerConfig(config);
        float localVersion = settings.getDatabaseVersion();

        // Example: a server "1.3" against a stored 1.2 starts a download, while "1.2" or lower
        // keeps the current database and only updates settings; any old cache file is deleted
        // before the new download.
        if (Float.parseFloat(config.getDbVersion()) > localVersion) {
            pathHelper.deleteFile(pathHelper.rootPath + "dbCloud.db");
            cloudClient.setListener(new MapDownloader.DownloadListener() {
                @Override
                public void onFileDownloaded(File dbfile) {
                    applyCloudDatabase();
                }

                @Override
                public void onFailed(Exception e) {
                    errorHandler.onError(DbErrorType.DbDownloadFailed.withCause(e));
                }

                @Override
                public void onCancelled() {
                    cloudClient.setListener(null);
                }
            });
            String target;
            // The beta URL is used for one sync only, because the flag is cleared as soon as it is
            // read.
            if (AppUtils.isBeta) {
                target = config.getDbUrlBeta();
                AppUtils.isBeta = false;
            } else {
                target = config.getDbUrl();
            }
            cloudClient.download(target, pathHelper.rootPath, "dbCloud.db");
            syncState = 2;
            callback.onSyncStarted();
        } else {
            applySettings();
            callback.onSyncFinished(false, config);
        }
    }

    /**
     * In state 0 this does nothing; state 1 cancels the config task, state 2 the database
     * download.
     */
    public void cancelSync() {
        if (syncState == 1) {
            configTask.cancel(false);
        } else if (syncState == 2) {
            cloudClient.cancel();
        }
    }

    public void startSync(SyncCallback callback, DbUpdateListener listener, boolean force) {
        this.callback = callback;
        this.errorHandler = listener;
        // With force set, the database bundled in assets is copied in once; the stored flag makes
        // later forced syncs skip it, and a failed copy ends the sync before any network work.
        if (force && !settings.isDbLocalMoved()) {
            if (!copyDatabase(true)) {
                return;
            }
            settings.setDbLocalMoved(true);
        }
        // When offline, NoInternet is reported and syncState is left unchanged.
        if (AppUtils.isOnline(context)) {
            syncState = 1;
            configTask = new ConfigTask(context, this);
            configTask.execute();
        } else {
            listener.onError(DbErrorType.NoInternet.create());
        }
    }


    public interface SyncCallback {
        /**
         * Вызывается при начале синхронизации базы данных
         */
        void onSyncStarted();

        /**
         * Вызывается при окончании синхронизации базы данных
         *
         * @param replaced  если <code>true</code> - база данных была загружена с сервера
         * @param config объект, хранящий параметры с сервера
         */
        void onSyncFinished(boolean replaced, ServerConfig config);
    }
}
