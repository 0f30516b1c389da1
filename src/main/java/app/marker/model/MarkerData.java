/*
 * Plain record for one marker: its database id, its position in map image coordinates, and a
 * mutable tag set that IconList edits after reading.
 */
package app.marker.model;

import java.util.HashSet;
import java.util.Set;

public class MarkerData {

    public int x, y, id;
    public Set<String> tags;

    public MarkerData(int id, int x, int y, String tag) {
        this.id = id;
        this.x = x;
        this.y = y;
        tags = new HashSet<>();
        // A null Tags column gives an empty set.
        if (tag != null) {
            tags.add(tag);
        }
    }

    public MarkerData(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
        tags = new HashSet<>();
    }
}
