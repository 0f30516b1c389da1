/*
 * Keeps the movie cache database rows and the movie files under FileStorage in step. Cached movies
 * sit as flat files in moviesPath; moveDownloaded promotes them into per-map folders and swaps
 * their cached rows for saved rows, while trimOldest caps how many cached movies remain. File
 * paths are built from AppUtils.mapKeys indexed by map id.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;

import app.database.DataAdapter;
import app.database.MovieQueries;
import app.movie.MapMovie;
import app.movie.Movie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheManager {
    private Context context;
    private DataAdapter db;
    private FileStorage storage;

    public CacheManager(Context context) {
        this.context = context;
        this.storage = new FileStorage(context);
        this.db = DataAdapter.getInstance(context);
    }

    public String formatCacheSize() {
        long cacheSize = storage.totalSize();
        return Formatter.formatFileSize(context, cacheSize);
    }

    public void clearCache() {
        // Saved-movie rows are cleared before the files, and clearAll wipes the whole storage root
        // and then recreates the empty folders.
        db.clearSavedMovies();
        storage.clearAll();
    }

    public ArrayList<Movie> loadMovies(int mapId) {
            ArrayList<Movie> movies = new ArrayList<>();
            Cursor cursor = db.getCachedMoviesForMap(mapId);
            while (cursor.moveToNext()) {
                // Columns 0 to 2 are read in the order the Movie constructor takes them: int,
                // string, float.
                Movie m = new Movie(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2));
                movies.add(m);
            }
            cursor.close();
            return movies;
    }

    /**
     * Returns the movie summaries for mapId, minus those from MovieQueries.loadMovies and minus
     * cachedMovies. removeAll matches by Movie.equals. A null cursor gives an empty list.
     */
    public ArrayList<Movie> loadUncachedMovies(int mapId, List<Movie> cachedMovies) {
        ArrayList<Movie> savedMovies = MovieQueries.loadMovies(db, mapId);

        ArrayList<Movie> availableMovies = new ArrayList<>();
        Cursor cursor = db.getMovieSummaries(mapId);
        if (cursor == null) {
            return availableMovies;
        } else {
            while (cursor.moveToNext()) {
                Movie m = new Movie(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2));
                availableMovies.add(m);
            }
        }

        cursor.close();

        availableMovies.removeAll(savedMovies);
        availableMovies.removeAll(cachedMovies);
        return availableMovies;

    }



    public void moveDownloaded(int mapId, List<Movie> movies) {
        for (Movie m : movies) {
            // For map 1 and movie 42 this moves cachedMovies/MIRAGE42.sc to MIRAGE/42.sc under
            // .center; the cached file name has no slash after the key.
            String inputPath = storage.moviesPath + AppUtils.mapKeys[mapId] + m.movieId + ".sc";
            String targetPath = storage.centerPath + AppUtils.mapKeys[mapId] + "/" + m.movieId + ".sc";
            // Database rows change only when the rename succeeds, so a failed move leaves the
            // movie listed as cached.
            if (storage.moveFile(inputPath, targetPath)) {
                db.deleteCachedMovie(m.movieId, mapId);
                db.insertSavedMovie(m.movieId, mapId, m.url, m.size);
            }
        }
    }

    public void trimOldest(int maxSize) {
        DataAdapter db = DataAdapter.getInstance(context);
        // With 12 cached movies and maxSize 10, overSize is 2 and the first two rows are removed;
        // zero or less does nothing.
        int overSize = db.getCachedMovieCount() - maxSize;
        if (overSize > 0) {
            ArrayList<MapMovie> movies = new ArrayList<>();
            Cursor cursor = db.getCachedMovies();
            while (cursor.moveToNext()) {
                movies.add(new MapMovie
                        (cursor.getInt(0),cursor.getString(1),cursor.getFloat(2),cursor.getInt(3)));
            }
            cursor.close();
            // Files are deleted for the first overSize rows in getCachedMovies order, so that
            // order has to match the rows deleteOldestCachedMovies removes; a failed file delete
            // is ignored.
            for (int i = 0; i < overSize; i++) {
                MapMovie m = movies.get(i);
                String path = storage.moviesPath + AppUtils.mapKeys[m.mapId];
                path += m.movieId + ".sc";
                File f = new File(path);
                f.delete();
            }
            db.deleteOldestCachedMovies(overSize);

        }
    }
}
