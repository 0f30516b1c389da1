/*
 * Reads marker records from the database through cursors and turns them into MarkerData lists for
 * the map. Places are read by category without tags; each place then gets the union of the tags of
 * the movies stored at it. The movie ids saved for the map are loaded once at construction. Any
 * record whose id is among them gets "saved" appended to its tag.
 */
package app.marker.icon;

import android.database.Cursor;

import app.database.DataAdapter;
import app.database.MovieQueries;
import app.marker.model.MarkerData;
import app.movie.Movie;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IconList {

    private DataAdapter database;

    /**
     * Movie ids loaded for the map given at construction; markSaved checks membership here, and
     * the list is not reloaded afterwards.
     */
    private ArrayList<Integer> savedIds;

    public IconList(DataAdapter database, int mapId) {
        this.database = database;
        savedIds = new ArrayList<>();
        loadSavedIds(mapId);
    }

    private void loadSavedIds(int mapId) {
        List<Movie> movies = MovieQueries.loadMovies(database, mapId);
        for (Movie m : movies) {
            savedIds.add(m.movieId);
        }
    }

    /**
     * Columns 0, 1 and 2 are read as id, x and y, and the Tags column is read by name; a null tag
     * gives an empty set. The cursor is closed here, so the caller must not use it again.
     */
    private List<MarkerData> readTagged(Cursor cursor) {
        List<MarkerData> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            String tag = cursor.getString(cursor.getColumnIndex("Tags"));
            result.add(new MarkerData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), tag));
        }
        cursor.close();
        return result;
    }

    private List<MarkerData> readPlain(Cursor cursor) {
        List<MarkerData> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            result.add(new MarkerData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
        }
        cursor.close();
        return result;
    }

    /**
     * Rewrites one tag of a saved record by appending "saved". For example, tags {"a,b"} become
     * {"a,b,saved"}, and an empty set becomes {"saved"} because removing "" does nothing. Only the
     * first tag the set iterates is changed; records built by readTagged hold at most one tag.
     */
    private void markSaved(MarkerData data) {
        if (savedIds.contains(data.id)) {
            String tag = "";
            for (String t : data.tags) {
                tag = t;
                break;
            }
            data.tags.remove(tag);
            tag += tag.isEmpty() ? "saved" : ",saved";
            data.tags.add(tag);
        }
    }

    private void markAllSaved(List<MarkerData> data) {
        for (MarkerData marker : data) {
            markSaved(marker);
        }
    }

    /**
     * Replaces each place's tags with the union of the tags of the movies at that place, after
     * saved marking, so a place holding a saved movie carries a tag ending in "saved". Runs one
     * query per place and changes the given objects in place.
     */
    private List<MarkerData> loadTags(List<MarkerData> places) {
        for (MarkerData marker : places) {
            Cursor cursor = database.getMoviesByPlace(marker.id);
            List<MarkerData> tagged = readTagged(cursor);
            Set<String> tags = new HashSet<>();
            for (MarkerData m : tagged) {
                markSaved(m);
                tags.addAll(m.tags);
            }
            marker.tags = tags;
        }
        return places;
    }

    public List<MarkerData> getAll() {
        Cursor cursor = database.getUnplacedMovies();
        return readTagged(cursor);
    }

    /**
     * The four group getters differ only in the category number they pass, here 1; each returns
     * places with their movies' tags merged in.
     */
    public List<MarkerData> getGroupOne() {
        Cursor cursor = database.getPlacesByCategory(1);
        List<MarkerData> result = readPlain(cursor);
        loadTags(result);
        return result;
    }

    public List<MarkerData> getGroupTwo() {
        Cursor cursor = database.getPlacesByCategory(2);
        List<MarkerData> result = readPlain(cursor);
        loadTags(result);
        return result;
    }

    public List<MarkerData> getGroupThree() {
        Cursor cursor = database.getPlacesByCategory(3);
        List<MarkerData> result = readPlain(cursor);
        loadTags(result);
        return result;
    }

    public List<MarkerData> getByPlaceId(int placeId) {
        Cursor cursor = database.getMoviesByPlace(placeId);
        List<MarkerData> result = readTagged(cursor);
        markAllSaved(result);
        return result;
    }

    public List<MarkerData> getGroupZero() {
        Cursor cursor = database.getPlacesByCategory(0);
        List<MarkerData> result = readPlain(cursor);
        loadTags(result);
        return result;
    }

    /**
     * Movies that have no place, with saved marking applied to each one.
     */
    public List<MarkerData> getSavedAll() {
        Cursor cursor = database.getMoviesWithoutPlace();
        List<MarkerData> result = readTagged(cursor);
        markAllSaved(result);
        return result;
    }
}
