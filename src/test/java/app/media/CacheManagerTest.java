/*
 * Exercises CacheManager against a synced database and the app's storage folders. It checks which
 * movies count as uncached, how moving downloads into saved storage treats a failed move, and how
 * trimming removes the oldest cache rows together with their files.
 */
package app.media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.database.DataAdapter;
import app.database.MovieQueries;
import app.movie.Movie;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static org.junit.Assert.*;

/** Map 9 is NEWDUST2 (19 movies on the server), map 1 is MIRAGE. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private DataAdapter db;
    private FileStorage storage;
    private CacheManager cache;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh sync, then creates the adapter's tables, then builds
        // storage and cache on top of them.
        device(true);
        syncDatabase();
        db = DataAdapter.getInstance(app());
        db.createTables();
        storage = new FileStorage(app());
        cache = new CacheManager(app());
    }

    @Test
    public void uncachedMoviesLeaveOutSavedAndCachedOnes() {
        db.insertSavedMovie(1, 9, "", 1f);
        db.insertCachedMovie(2, 9, "", 1f);
        db.insertCachedMovie(3, 1, "", 1f);
        // Only movie 2 is cached for map 9: movie 1 is saved, and movie 3's cache row belongs to
        // map 1.
        ArrayList<Movie> cached = cache.loadMovies(9);
        assertEquals(List.of(2), ids(cached));
        ArrayList<Movie> uncached = cache.loadUncachedMovies(9, cached);
        // 19 server movies minus saved movie 1 and cached movie 2 leave 17. The first is movie 3,
        // with its server URL and size.
        assertEquals(17, uncached.size());
        assertEquals(3, uncached.get(0).movieId);
        assertEquals("http://localhost:8765/movies/d23.mp4", uncached.get(0).url);
        assertEquals(1.5f, uncached.get(0).size, 0f);
    }

    @Test
    public void moveDownloadedKeepsTheCacheRowWhenTheMoveFails() throws Exception {
        // Only movie 2 has a file in the movies folder, so its move succeeds and movie 3's fails.
        new File(storage.moviesPath + "NEWDUST22.sc").createNewFile();
        db.insertCachedMovie(2, 9, "u2", 1.75f);
        db.insertCachedMovie(2, 1, "m2", 1.75f);
        db.insertCachedMovie(3, 9, "u3", 1.5f);
        cache.moveDownloaded(9, List.of(new Movie(2, "u2", 1.75f), new Movie(3, "u3", 1.5f)));

        assertTrue(new File(storage.centerPath + "NEWDUST2/2.sc").exists());
        // Movie 2 is now saved for map 9 and its map-9 cache row is gone. Movie 3 keeps its row,
        // and map 1's row for movie 2 is untouched.
        assertEquals(List.of(2), ids(MovieQueries.loadMovies(db, 9)));
        assertEquals(List.of(3), ids(cache.loadMovies(9)));
        assertEquals(List.of(2), ids(cache.loadMovies(1)));
    }

    @Test
    public void trimOldestDeletesTheOldestFilesAndRowsBeyondTheLimit() throws Exception {
        File[] files = {new File(storage.moviesPath + "MIRAGE5.sc"), new File(storage.moviesPath + "NEWDUST26.sc"),
                new File(storage.moviesPath + "NEWDUST27.sc")};
        db.insertCachedMovie(5, 1, "", 1f);
        db.insertCachedMovie(6, 9, "", 1f);
        db.insertCachedMovie(7, 9, "", 1f);
        for (File f : files) {
            f.createNewFile();
        }
        // A limit of 3 with three cached rows removes nothing.
        cache.trimOldest(3);
        assertEquals(3, db.getCachedMovieCount());

        // A limit of 1 removes the two rows inserted first, movies 5 and 6, with their files.
        cache.trimOldest(1);
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
        assertEquals(List.of(7), ids(cache.loadMovies(9)));
        assertEquals(1, db.getCachedMovieCount());
    }

    private static List<Integer> ids(List<Movie> movies) {
        List<Integer> ids = new ArrayList<>();
        for (Movie m : movies) {
            ids.add(m.movieId);
        }
        return ids;
    }
}
