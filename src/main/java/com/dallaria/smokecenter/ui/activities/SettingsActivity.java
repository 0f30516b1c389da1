/*
 * Shows the settings screen from an XML preference resource backed by a named shared preferences
 * file, and routes every change and click through the two listener methods by preference key. The
 * sync, redownload and beta actions write flags into AppPreferences and then relaunch the app's
 * launch activity, so its startup picks the flags up. Storage actions go through CacheManager and
 * refresh the storage summaries. onCreate also fills in the last-sync time and the database
 * version line, using the stored database info record when one exists.
 */
package com.dallaria.smokecenter.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.Toast;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.ui.activities.intro.AppIntroActivity;
import com.dallaria.smokecenter.ui.view.dialog.DialogFactory;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.database.MovieQueries;
import app.model.TextRecord;
import app.media.AppUtils;
import app.media.CacheManager;

import com.rey.material.app.ThemeManager;
import com.rey.material.app.Dialog;

public class SettingsActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    // Binding layout elements
    private Preference lastSyncTimePref;
    private Preference databaseVersionPref;
    private Preference forceSyncPref;
    private Preference forceDownloadDbPref;
    private Preference calcStoragePref;
    private Preference deleteAllPref;
    private Preference showMotdPref;
    private Preference showDbChangelogPref;
    private Preference showAppIntroPref;
    private Preference showPrivacyPolicyPref;
    private ListPreference cacheSizePref;
    private ListPreference iconSizePref;
    private SwitchPreference lqModePref;

    // Helpers
    private AppPreferences appPrefs;
    /**
     * Loaded once in onCreate. It is null when no info record exists, and then the changelog entry
     * shows nothing.
     */
    private TextRecord dbChangelog;
    /**
     * The last toast shown, kept so showToast can cancel it before showing a new one.
     */
    private Toast toast;
    private CacheManager storageManager;
    private AnalyticsTracker analytics;

    // Beta vars
    private int devTapCount = 0;

    /* Enable beta database */
    private void enableBetaDatabase() {
        // Counts taps on the database version entry for the life of this activity. Taps 1 to 8 do
        // nothing; the ninth and every later tap sets the beta flag, resets the stored version to
        // 1.0, forces a sync and relaunches the app.
        if (++devTapCount > 8) {
            AppUtils.isBeta = true;
            appPrefs.setDatabaseVersion(1.f);
            appPrefs.setForceSync(true);
            analytics.selectItem("SettingsScreen", "BETA DB").send();
            showToast(getString(R.string.info_dl_database_beta));
            restartApp();
        }
    }

    /* Updates storage used value */
    private void updateStorageSummary() {
        // The summary is the storage usage string filled with CacheManager's formatted size.
        calcStoragePref.setSummary(getString(R.string.pref_local_storage_usage, storageManager.formatCacheSize()));
    }

    /* Deletes cached files */
    private void freeUpStorage() {
        analytics.selectItem("SettingsScreen", "free up").send();
        // This text is replaced by refreshStorageSummary as soon as clearCache returns.
        deleteAllPref.setSummary(getString(R.string.basic_deleting));
        storageManager.clearCache();
        refreshStorageSummary();
    }

    /* Refreshes mediaFiles size summary after deletion run */
    private void refreshStorageSummary() {
        deleteAllPref.setSummary(getString(R.string.info_all_movies_deleted));
        updateStorageSummary();
    }

    /* Restarts the application */
    private void restartApp() {
        // Builds the package's launch intent. With CLEAR_TOP, activities above an existing
        // instance of the launch activity are finished, and that instance is recreated rather than
        // a new one being stacked on top.
        Intent restartIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
    }

    /* Starts AppIntro activity */
    private void openAppIntro() {
        Intent appIntroIntent = new Intent(this, AppIntroActivity.class);
        // Passes startActivity as false to the intro; the main screen starts the intro without
        // this extra.
        appIntroIntent.putExtra("startActivity", false);
        startActivity(appIntroIntent);
    }

    /* Show current database version changelog */
    private void showDbChangelog() {
        if (dbChangelog != null)
            DialogFactory.createHtmlDialog(this,
                    getString(R.string.dialog_title_changelog), dbChangelog.changelog).show();
    }

    /* Show MotD from app data */
    private void showMotd() {
        String dialogTitle = appPrefs.getMotdTitle();
        String dialogMessage = appPrefs.getMotd();
        // Only a null or empty message is skipped here; the literal text "null" would still be
        // shown.
        if (dialogMessage == null || dialogMessage.equals(""))
            return;
        DialogFactory.createHtmlDialog(this, dialogTitle, dialogMessage).show();
    }

    /* Open link to view privacy policy */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-vendor.example/wp/legal-notices/"));
        startActivity(intent);
    }

    /* Display a toast on the screen */
    private void showToast(CharSequence message) {
        // Cancelling the previous toast makes rapid messages replace each other instead of
        // queueing up.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /** Preferences callback methods **/
    /* Preference change callback */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "cacheSize":
                // Apply new cache size
                storageManager.trimOldest(Integer.parseInt((String) newValue));
                updateStorageSummary();
                analytics.selectContent("SettingsScreen", "cached movies", "value: " + newValue).send();
                break;
            case "iconSize":
                analytics.selectContent("SettingsScreen", "icon size", "value: " + newValue).send();
                break;
            case "lqMode":
                analytics.selectContent("SettingsScreen", "lq movies", "value: " + newValue).send();
                break;
        }

        // Returning true lets every change be saved to the preferences file, including keys
        // without a case.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Final so the positive-click listener below can dismiss it.
        final Dialog dialog;
        switch (preference.getKey()) {
            case "forceSyncBt":
                // A forced sync is just a flag plus a relaunch; the app's startup reads the flag.
                appPrefs.setForceSync(true);
                analytics.selectItem("SettingsScreen", "sync").send();
                restartApp();
                break;

            case "forceDownloadDbBt":
                // Like force sync, but it first resets the stored database version to 1.0.
                appPrefs.setDatabaseVersion(1.f);
                appPrefs.setForceSync(true);
                analytics.selectItem("SettingsScreen", "redownload").send();
                restartApp();
                break;

            case "deleteAllBt":
                dialog = DialogFactory.createDeleteVideosDialog(this);

                // Add positive button click listener
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storage is cleared only from this positive action of the confirmation
                        // dialog.
                        dialog.dismiss();
                        freeUpStorage();
                    }
                });
                dialog.show();
                break;

            case "showMotdBt":
                showMotd();
                analytics.selectItem("SettingsScreen", "motd").send();
                break;

            case "showDbChangelogBt":
                showDbChangelog();
                analytics.selectItem("SettingsScreen", "db changelog").send();
                break;

            case "databaseVersion":
                enableBetaDatabase();
                break;

            case "showAppIntroBt":
                analytics.selectItem("SettingsScreen", "showAppIntro").send();
                openAppIntro();
                break;

            case "showPrivacyPolicy":
                analytics.selectItem("SettingsScreen", "showPrivacyPolicy").send();
                openPrivacyPolicy();
                break;
        }

        // Returning true marks every click as handled, including keys without a case.
        return true;
    }

    /** END PREFERENCE LISTENERS END **/

    /* Called when activity is created */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize helpers and managers
        appPrefs = new AppPreferences(this);
        // The preferences file name set below must come before addPreferencesFromResource, so the
        // inflated preferences read and write that file and not the default one.
        storageManager = new CacheManager(this);

        // Use app preferences file
        getPreferenceManager().setSharedPreferencesName("SmokeCenterPreferences");

        // Analytics
        analytics = new FirebaseAnalyticsTracker(this);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // Initialize theme
        ThemeManager.init(this, 2, 0, null);

        // Get preferences
        cacheSizePref = (ListPreference) findPreference("cacheSize");
        // These keys must match the XML resource; the first three are cast to their list and
        // switch types.
        iconSizePref = (ListPreference) findPreference("iconSize");
        lqModePref = (SwitchPreference) findPreference("lqMode");
        lastSyncTimePref = findPreference("lastSyncTime");
        databaseVersionPref = findPreference("databaseVersion");
        forceSyncPref = findPreference("forceSyncBt");
        forceDownloadDbPref = findPreference("forceDownloadDbBt");
        calcStoragePref = findPreference("calcStorageBt");
        deleteAllPref = findPreference("deleteAllBt");
        showMotdPref = findPreference("showMotdBt");
        showDbChangelogPref = findPreference("showDbChangelogBt");
        showAppIntroPref = findPreference("showAppIntroBt");
        showPrivacyPolicyPref = findPreference("showPrivacyPolicy");

        // Add listeners
        cacheSizePref.setOnPreferenceChangeListener(this);
        // This activity handles every preference change and click itself, branching on the key.
        iconSizePref.setOnPreferenceChangeListener(this);
        lqModePref.setOnPreferenceChangeListener(this);
        forceSyncPref.setOnPreferenceClickListener(this);
        forceDownloadDbPref.setOnPreferenceClickListener(this);
        deleteAllPref.setOnPreferenceClickListener(this);
        showMotdPref.setOnPreferenceClickListener(this);
        showDbChangelogPref.setOnPreferenceClickListener(this);
        databaseVersionPref.setOnPreferenceClickListener(this);
        showAppIntroPref.setOnPreferenceClickListener(this);
        showPrivacyPolicyPref.setOnPreferenceClickListener(this);

        // Set last sync time in preferences
        lastSyncTimePref.setSummary(appPrefs.getLastSyncTime());

        // Load database changelog if available
        DataAdapter databaseHelper = DataAdapter.getInstance(SettingsActivity.this);
        // Tables are created before the info record is read, so the query runs against an existing
        // schema.
        databaseHelper.createTables();
        dbChangelog = MovieQueries.loadDatabaseInfo(databaseHelper);

        String version, date;
        // Without an info record, the version and date come from stored preferences. For example,
        // a stored 1.0 gives "v. 1.0,   " followed by the stored date.
        if (dbChangelog != null) {
            version = dbChangelog.version;
            date = dbChangelog.date;
        }
        else {
            version = Float.toString(appPrefs.getDatabaseVersion());
            date = appPrefs.getDatabaseDate();
        }

        // Show the database version & date
        databaseVersionPref.setSummary(String.format("v. %s,   %s", version, date));
        // A placeholder summary that updateStorageSummary overwrites right after.
        calcStoragePref.setSummary(getString(R.string.pref_local_storage_usage_calc));

        // Show storage usage
        updateStorageSummary();
    }

    /* Activity on start callback */
    @Override
    protected void onStart() {
        super.onStart();

        analytics.setCurrentScreen("SettingsScreen");
    }
}
