/*
 * Drives FilterController over a plain RelativeLayout and reads back which marker views it
 * attaches and in what order, through group activation, tag filters and group removal.
 */
package app.marker.layer;

import android.view.View;
import android.widget.RelativeLayout;

import com.dallaria.smokecenter.ui.view.MyScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.marker.model.MarkerData;
import app.marker.model.MarkerItem;
import app.marker.model.MarkerView;
import app.marker.model.ResourceMarker;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FilterControllerTest {
    private final RelativeLayout container = new RelativeLayout(app());

    /**
     * The id is passed for every MarkerData argument, so each view can later be tagged with its x
     * and read back as its id.
     */
    private static MarkerData data(int id, String... tags) {
        MarkerData d = new MarkerData(id, id, id);
        d.tags.addAll(Arrays.asList(tags));
        return d;
    }

    /** Ids of the markers on the map, in the order they were attached. */
    private List<Integer> shown() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            ids.add((Integer) v.getTag());
        }
        return ids;
    }

    @Test
    public void filtersMatchWithinOneTagStringAndSkipInactiveGroups() {
        FilterController filters = new FilterController(new MyScaleImageView(app()), container, 1024, 1024);
        MarkerItem places = new ResourceMarker(0, 10, 10, "SMOKE");
        places.createViews(app(), Arrays.asList(data(1, "ct,64 tick,mid"), data(2, "ct,128 tick", "tt,64 tick"), data(3)));
        MarkerItem chosen = new ResourceMarker(0, 10, 10, "CHOSEN");
        chosen.createView(app(), data(4));
        for (MarkerItem item : Arrays.asList(places, chosen)) {
            for (MarkerView m : item.views) {
                // The tag is what shown() reads to tell which marker a view is.
                m.view.setTag(m.x);
            }
        }
        filters.setGroupActive(places, true);
        filters.setGroupActive(chosen, false);
        filters.setGroupActive(places, true); // again: its markers are queued once
        assertEquals(Arrays.asList(1, 2, 3, 4), shown());

        filters.addTagFilter("ct");
        // The filter drops marker 3, which has no tags. Marker 4 stays because its group, chosen,
        // is inactive and so filters skip it.
        assertEquals(Arrays.asList(1, 2, 4), shown());
        filters.addTagFilter("64 tick"); // marker 2 has both, but in different tag strings
        assertEquals(Arrays.asList(1, 4), shown());
        filters.removeTagFilter("ct");
        // Marker 2 comes back after 4, so a marker let through again is attached at the end, not
        // in its old place.
        assertEquals(Arrays.asList(1, 4, 2), shown());
        filters.removeTagFilter("64 tick");
        // With no filters left, marker 3 returns last in the same way.
        assertEquals(Arrays.asList(1, 4, 2, 3), shown());

        filters.removeGroup(places);
        // Removing a group detaches all of its markers, leaving only the inactive group's marker.
        assertEquals(Arrays.asList(4), shown());
    }
}
