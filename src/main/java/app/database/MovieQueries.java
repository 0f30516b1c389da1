/*
 * Converts DataAdapter cursors into model objects and closes each cursor after reading it.
 */
package app.database;

import android.database.Cursor;

import java.util.ArrayList;

import app.model.TextRecord;
import app.movie.Movie;

public class MovieQueries {
    /**
     * Reads the first and newest row and passes the columns in reverse order, changelog, date,
     * then version, to TextRecord; returns null when the adapter returns no cursor.
     */
    public static TextRecord loadDatabaseInfo(DataAdapter dataAdapter){
        TextRecord dbinfo = null;
        Cursor cursor = dataAdapter.getDatabaseInfo();
        if (cursor != null){
            cursor.moveToFirst();
            dbinfo = new TextRecord(cursor.getString(2),
                    cursor.getString(1), cursor.getString(0));
            cursor.close();
        }
        return dbinfo;
    }

    /**
     * Builds Movie objects from the given map's saved table in dbLocal; if the query throws, an
     * empty list is returned.
     */
    public static ArrayList<Movie> loadMovies(DataAdapter dataAdapter, int mapId){
        ArrayList<Movie> movies = new ArrayList<Movie>();
        Cursor movieCursor;
        try {
            movieCursor = dataAdapter.getSavedMovies(mapId);
        } catch (Exception e1) {
            e1.printStackTrace();
            return movies;
        }
        while (movieCursor.moveToNext()) {
            movies.add(new Movie(movieCursor.getInt(0), movieCursor.getString(1),
                    movieCursor.getFloat(2)));
        }
        movieCursor.close();

        return movies;
    }
}
