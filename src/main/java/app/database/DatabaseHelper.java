package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

/**
 * Opens a prebuilt database file by path at schema version 1. onCreate and onUpgrade do nothing,
 * so a file this helper has to create gets no tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private String dbPath = "";
    private String dbName  = "";
    private SQLiteDatabase database;

    @SuppressWarnings("deprecation")
    public DatabaseHelper(Context context, String file) {
        super(context, file, null, 1);
        dbName = file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The directory must end with '/' because dbName is appended to it directly.
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        }
        // Runs on construction. A missing file is therefore created, empty, before any query.
        checkDatabase();
    }

    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Check if the database file exists and can be opened read-only
     * */
    private boolean databaseExists() {
        // While Android will simply open non-existent databases as brand new
        // databases, we don't want that so we generally check to
        // see if the database exists before we attempt to open it

        SQLiteDatabase checkDatabase = null;
        try {
            checkDatabase = SQLiteDatabase.openDatabase(dbPath + dbName, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // We do not need to do anything as checkDatabase will only
            // equal null if the database doesn't exist
        }
        // Only a handle that actually opened needs closing. A file that exists but won't open
        // read-only counts as missing.
        if (checkDatabase != null) {
            checkDatabase.close();
        }
        return checkDatabase != null;
    }

    public void checkDatabase() {
        if (!databaseExists()) {
            // Creates the missing file, empty
            this.getReadableDatabase();
        }
    }

    public boolean openDatabase(boolean writable) {
        // SQLiteDatabase.openDatabase throws SQLiteException instead of returning null when the
        // file can't be opened.
        database = SQLiteDatabase.openDatabase(dbPath + dbName, null,
                writable ? SQLiteDatabase.OPEN_READWRITE
                        : SQLiteDatabase.OPEN_READONLY);
        return database != null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public synchronized void close() {
        // Releases both the handle from openDatabase and the helper's own handle.
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldV, int newV) {

    }
}
