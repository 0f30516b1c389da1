/*
 * On-screen instance of a marker: its image coordinates, pixel size and ImageView, the owning
 * item's tag, the tags used by filtering, and onMap, which MarkerLayer sets while the view is
 * attached.
 */
package app.marker.model;

import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

public class MarkerView {

    public int x, y, width, height;
    public ImageView view;
    public String tag;
    public Set<String> tags;
    public boolean onMap = false;

    public MarkerView(int id, int x, int y, int width, int height, ImageView view, String tag, Set<String> tags) {

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.view = view;
        this.tag = tag;

        // A null set becomes an empty one, so filtering can always iterate tags.
        if (tags == null) {
            this.tags = new HashSet<>();
        } else {
            this.tags = tags;
        }
    }

}
