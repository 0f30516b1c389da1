/*
 * Wraps two SQLite databases behind one shared instance: index 0 is dbCloud.db, opened read-only
 * for movie, place, tag and version queries, and index 1 is dbLocal.db, opened writable for the
 * cached and saved movie tables. Every query method first calls openDatabase, which opens a handle
 * on first use and keeps it in mDb until closeDatabase clears it. Per-map tables are chosen by
 * appending AppUtils.mapKeys[mapId] to a table prefix. Some methods take mapId as an argument,
 * while others use the mapId field set through setMapId. Returned cursors are left open for the
 * caller to close.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.media.AppUtils;

public class DataAdapter {
    /**
     * Holds the application context passed in by getInstance, so the singleton keeps no reference
     * to an Activity.
     */
    private final Context context;

    /**
     * One helper per database file, at index 0 for dbCloud.db and index 1 for dbLocal.db.
     */
    private DatabaseHelper[] mDatabaseHelper;
    /**
     * An entry is null until openDatabase fills it and becomes null again after closeDatabase, so
     * a null entry means the database has to be opened.
     */
    private SQLiteDatabase[] mDb;

    // tables created in the local database
    private static final String createTableStatements[] = {
            "CREATE TABLE IF NOT EXISTS \"tbSavedMoviesINFERNEW\" (\n" +
            "\t`_id`\tINTEGER NOT NULL,\n" +
            "\t`MovieURL`\tTEXT NOT NULL,\n" +
            "\t`Size`\tREAL NOT NULL,\n" +
            "\tPRIMARY KEY(_id)\n" +
            " )",
           "CREATE TABLE IF NOT EXISTS \"tbSavedMoviesNEWDUST2\" (\n" +
                   "\t`_id`\tINTEGER NOT NULL,\n" +
                   "\t`MovieURL`\tTEXT NOT NULL,\n" +
                   "\t`Size`\tREAL NOT NULL,\n" +
                   "\tPRIMARY KEY(_id)\n" +
                   ")",
            "CREATE TABLE IF NOT EXISTS \"tbSavedMoviesVERTIGO\" (\n" +
                    "\t`_id`\tINTEGER NOT NULL,\n" +
                    "\t`MovieURL`\tTEXT NOT NULL,\n" +
                    "\t`Size`\tREAL NOT NULL,\n" +
                    "\tPRIMARY KEY(_id)\n" +
                    ")",
            "CREATE TABLE IF NOT EXISTS \"tbSavedMoviesNEWCACHE\" (\n" +
                    "\t`_id`\tINTEGER NOT NULL,\n" +
                    "\t`MovieURL`\tTEXT NOT NULL,\n" +
                    "\t`Size`\tREAL NOT NULL,\n" +
                    "\tPRIMARY KEY(_id)\n" +
                    ")",
            "CREATE TABLE IF NOT EXISTS \"tbSavedMoviesANUBIS\" (\n" +
                    "\t`_id`\tINTEGER NOT NULL,\n" +
                    "\t`MovieURL`\tTEXT NOT NULL,\n" +
                    "\t`Size`\tREAL NOT NULL,\n" +
                    "\tPRIMARY KEY(_id)\n" +
                    ")"
    };

    /**
     * Synchronized so that concurrent first calls still create only one instance; on later calls
     * the context argument is ignored.
     */
    public static synchronized DataAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataAdapter(context.getApplicationContext());
        }
        return sInstance;
    }

    private static DataAdapter sInstance = null;
    /**
     * Current map used by queries that take no map argument; it starts at 0 until setMapId is
     * called.
     */
    private int mapId = 0;

    private DataAdapter(Context context)  {
        this.context = context;
        mDatabaseHelper = new DatabaseHelper[2];
        mDb = new SQLiteDatabase[2];
        mDatabaseHelper[0] = new DatabaseHelper(this.context, "dbCloud.db");
        // Each DatabaseHelper constructor runs checkDatabase, which creates an empty file when
        // none exists at the helper's path.
        mDatabaseHelper[1] = new DatabaseHelper(this.context, "dbLocal.db");
    }

    /**
     * Only affects later calls of methods that read the field, such as getMoviesByPlace,
     * getMapTags, isCachedMovie and isSavedMovie.
     */
    public void setMapId(int mapId){
        this.mapId = mapId;
    }

    /**
     * Nulling the handle makes the next openDatabase call open the file again instead of using the
     * closed connection.
     */
    public void closeDatabase(int dbIndex) {
        mDatabaseHelper[dbIndex].close();
        mDb[dbIndex] = null;
    }

    /**
     * Static, so tables are created at most once per process, even if the instance were replaced.
     */
    private static boolean tablesCreated = false;
    // next create tables
    public void createTables(){
        if (tablesCreated)
            return;
        openDatabase(1, true);
        try {
            // Every statement uses IF NOT EXISTS, so running them against a file that already has
            // the tables changes nothing.
            for (String stmt : createTableStatements)
                mDb[1].execSQL(stmt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Set even when a statement threw, so later calls return immediately without retrying.
        tablesCreated = true;
    }

    /**
     * Clears the cached movies and all saved movie tables of the maps. Data is
     * located in the dbLocal.db database.
     */
    public void clearSavedMovies() {
        openDatabase(1, true);
        // The deletes run in one transaction, so either all of them take effect or, on an
        // exception, none do.
        mDb[1].beginTransaction();
        try {
            // Runs on the same mDb[1] connection inside the open transaction; its openDatabase
            // call does nothing because the handle is already set.
            clearCachedMovies();
            // Deletes every row from tbSavedMovies plus each key, for example tbSavedMoviesANUBIS
            // when that key is in mapKeys.
            for (String key : AppUtils.mapKeys) {
                String query = "DELETE FROM tbSavedMovies"+key;
                mDb[1].execSQL(query);
            }
            // Reached only if every delete succeeded; without this call, endTransaction rolls
            // everything back.
            mDb[1].setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after printing, and the finally block still ends the
            // transaction as a rollback.
            throw e;
        } finally {
            mDb[1].endTransaction();
        }
    }

    /**
     * Uses the mapId parameter, not the field, so this can remove a cached movie of any map.
     */
    public void deleteCachedMovie(int movieId, int mapId) {
        openDatabase(1, true);
        try {
            String query = "DELETE FROM tbCachedMovies WHERE " +
                    "MapId="+mapId + " AND MovieId=" + movieId;
            mDb[1].execSQL(query);
        } catch (SQLException e) {
            throw e;
        }
    }

    public void clearCachedMovies() {
        openDatabase(1, true);
        try {
            String query = "DELETE FROM tbCachedMovies";
            mDb[1].execSQL(query);
        } catch (SQLException e) {
            Log.e("DataAdapter", "getTestData >>" + e.toString());
            throw e;
        }
    }

    public void deleteSavedMovie(int movieId, int mapId) {
        openDatabase(1, true);
        try {
            // mapId selects the map table through mapKeys. The database is always dbLocal (index
            // 1).
            String query = "DELETE FROM tbSavedMovies"+AppUtils.mapKeys[mapId] +
                    " WHERE _id=" + movieId;
            mDb[1].execSQL(query);
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Treats the rows with the smallest _id as the oldest; for example, nr = 3 removes the three
     * lowest ids, and if the table holds fewer rows than nr, all of them are removed.
     */
    public void deleteOldestCachedMovies(int nr) {
        openDatabase(1, true);
        try {
            String query = "DELETE FROM tbCachedMovies WHERE _id IN (SELECT _id FROM tbCachedMovies order by _id LIMIT "+
                    nr + ")";
            mDb[1].execSQL(query);
        } catch (SQLException e) {
            throw e;
        }
    }

    public void insertCachedMovie(int movieId, int mapId, String movieUrl, float size) {
        openDatabase(1, true);
        try {
            // Placeholders bind the values, so a URL containing quotes is stored as given; _id is
            // not supplied and is left to SQLite.
            String query = "INSERT INTO tbCachedMovies ('MovieId','MapId','MovieURL','Size') VALUES " + "(?,?,?,?)";
            mDb[1].execSQL(query, new Object[]{movieId, mapId, movieUrl, String.valueOf(size)});
        } catch (SQLException e) {
            throw e;
        }
    }

    public void insertSavedMovie(int movieId, int mapId, String movieUrl, float size) {
        openDatabase(1, true);
        try {
            // For the tables in createTableStatements, _id is the primary key, so saving the same
            // movieId twice for one map throws an SQLException.
            String query = "INSERT INTO tbSavedMovies"+AppUtils.mapKeys[mapId]+" ('_id','MovieURL','Size') VALUES " + "(?,?,?)";
            // Size is bound as its decimal string, for example 12.5f becomes "12.5".
            mDb[1].execSQL(query, new Object[]{movieId, movieUrl, String.valueOf(size)});
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * Open the database with the given index if it is not open yet, writable
     * or readable as requested.
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException
     *             if the database could not be opened
     */
    public DataAdapter openDatabase(int dbIndex, boolean writable) {
        // An existing handle is reused whatever mode was requested, so once a database is open,
        // the writable flag of later calls has no effect.
        if(mDb[dbIndex] == null) {
            try {
                // Opens the file directly in the requested mode, which throws an SQLiteException,
                // a subclass of SQLException, if the file can't be opened.
                mDatabaseHelper[dbIndex].openDatabase(writable);
                // Releases that direct connection and the helper's own connection before the
                // helper hands out the handle kept in mDb.
                mDatabaseHelper[dbIndex].close();
                // open or create if doesn't exist
                if (writable)
                    mDb[dbIndex] = mDatabaseHelper[dbIndex].getWritableDatabase();
                else
                    mDb[dbIndex] = mDatabaseHelper[dbIndex].getReadableDatabase();
            } catch (SQLException mSQLException) {
                throw mSQLException;
            }
        }
        return this;
    }

    public Cursor getCachedMovies() {
        openDatabase(1, true);
        try {
            String query = "SELECT MovieId, MovieURL, Size, MapId FROM tbCachedMovies";
            return mDb[1].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Unlike most queries here, this returns null when the query fails, so callers have to check
     * for null before reading the cursor.
     */
    public Cursor getMovieSummaries(int mapId) {
        openDatabase(0, false);
        try {
            String query = "SELECT _id, MovieURL, Size FROM tbMovies"+AppUtils.mapKeys[mapId];
            return mDb[0].rawQuery(query, null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Counts the rows by materialising a cursor and closes it before returning, so nothing is left
     * open for the caller.
     */
    public int getCachedMovieCount(){
        openDatabase(1, true);
        try {
            String query = "SELECT _id FROM tbCachedMovies";
            Cursor c = mDb[1].rawQuery(query, null);
            int count = c.getCount();
            c.close();
            return count;
        } catch (SQLException e) {
            throw e;
        }
    }

    public Cursor getCachedMoviesForMap(int mapId) {
        openDatabase(1, true);
        try {
            String query = "SELECT MovieId, MovieURL, Size FROM tbCachedMovies WHERE MapId="
                    + mapId;
            return mDb[1].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Uses the mapId field and matches PlaceId against the text '-2'.
     */
    public Cursor getUnplacedMovies() throws SQLException {
        openDatabase(0, false);
        try {
            String query = "SELECT _id, Xcord, Ycord, Tags FROM tbMovies" +
                    AppUtils.mapKeys[mapId] + " WHERE PlaceId='-2'";
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Newest rows come first because of the _id DESC order, so the first row is the latest record;
     * this method returns null when the query fails.
     */
    public Cursor getDatabaseInfo() {
        openDatabase(0, false);
        try {
            String query = "SELECT dbVersion, dbDate, dbChangelog, " +
                    "_id FROM tbDatabaseInfo ORDER BY _id DESC";
            return mDb[0].rawQuery(query, null);
        } catch (SQLException e) {
            return null;
        }
    }

    public Cursor getPlacesByCategory(int categoryId){
        openDatabase(0, false);
        try {
            String query = "SELECT _id, Xcord, Ycord FROM tbPlaces" + AppUtils.mapKeys[mapId] +
                    " WHERE CategoryId=" + Integer.toString(categoryId);
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * tbMapsTags is keyed by the numeric mapId itself, not by a mapKeys suffix.
     */
    public Cursor getMapTags(){
        openDatabase(0, false);
        try {
            String query = "SELECT Tags FROM tbMapsTags WHERE _id=" + mapId;
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            mSQLException.printStackTrace();
            return null;
        }
    }

    public Cursor getMovieDetails(int movieId){
        openDatabase(0, false);
        try {
            String query = "SELECT MovieURL, MovieTitle, MovieDescEN, MovieKeyFrame, " +
                    "Size, Tags, Added, PlaceId, Author FROM tbMovies" + AppUtils.mapKeys[mapId] +
                    " WHERE _id=" + movieId;
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Queries tbMovies of the current map for records with the given PlaceId.
     *
     * @param placeId place to search for
     * @return Cursor with records queried
     */
    public Cursor getMoviesByPlace(int placeId) {
        openDatabase(0, false);
        try {
            String query;
            query = "SELECT _id, Xcord, Ycord, Tags FROM tbMovies" +
                        AppUtils.mapKeys[mapId] +
                        " WHERE PlaceId=" + placeId;
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * The mapId parameter chooses the table here, whatever map the field currently holds.
     */
    public Cursor getSavedMovies(int mapId) {
        openDatabase(1, true);
        try {
            String query = "SELECT _id, MovieURL, Size FROM tbSavedMovies"+AppUtils.mapKeys[mapId];
            return mDb[1].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Failures are printed and turned into a null return instead of being rethrown.
     */
    public Cursor getTagNames(int tagId) {
        openDatabase(0, false);
        try {
            String query = "SELECT TagDbName, TagDisplayName FROM tbTags WHERE _id="
                    + tagId;
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            mSQLException.printStackTrace();
            return null;
        }
    }

    /**
     * Returns movies of the current map whose PlaceId is null, empty, -1, -3 or -4
     *
     * @return Cursor with records queried
     */
    public Cursor getMoviesWithoutPlace()
            throws SQLException {
        // With a mapKeys entry of ANUBIS, for example, this reads tbMoviesANUBIS and keeps rows
        // whose PlaceId is null, empty, -1, -3 or -4.
        openDatabase(0, false);
        try {
            String query = "SELECT _id, Xcord, Ycord, Tags FROM tbMovies"
                    + AppUtils.mapKeys[mapId] +
                    " WHERE PlaceId IS NULL OR PlaceId='' OR PlaceId = -1 " +
                    "OR PlaceId = -3 OR PlaceId = -4";
            return mDb[0].rawQuery(query, null);
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
    }

    /**
     * Matches against the mapId field, so setMapId has to be called for the right map before this
     * check.
     */
    public boolean isCachedMovie(int movieId){
        openDatabase(1, true);
        try {
            String query = "SELECT _id FROM tbCachedMovies WHERE MapId="+mapId+
                    " AND MovieId=" + movieId;
            Cursor c = mDb[1].rawQuery(query, null);
            boolean found = c.getCount() > 0;
            c.close();
            return found;
        } catch (SQLException e) {
            throw e;
        }
    }

    public boolean isSavedMovie(int movieId){
        openDatabase(1, true);
        try {
            // Looks only in the saved table of the current map field, where the movie id is stored
            // as _id.
            String query = "SELECT _id FROM tbSavedMovies"+AppUtils.mapKeys[mapId]+" WHERE _id="+ movieId;
            Cursor c = mDb[1].rawQuery(query, null);
            boolean found = c.getCount() > 0;
            c.close();
            return found;
        } catch (SQLException e) {
            throw e;
        }
    }
}
