/*
 * Checks how IconList groups map 9's markers from the synced database: places carry the union of
 * their movies' tags, each place lists its own movies, saved movies without a place have their own
 * list, and extras are separate.
 */
package app.marker.icon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.database.DataAdapter;
import app.marker.model.MarkerData;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static com.dallaria.smokecenter.AppTestSupport.device;
import static com.dallaria.smokecenter.AppTestSupport.syncDatabase;
import static org.junit.Assert.assertEquals;

/** Over the server's NEWDUST2 (map 9): place 1 holds movies 1 and 2; 17-18 are extras, 19 has no place. */
@RunWith(RobolectricTestRunner.class)
public class IconListTest {
    /**
     * Renders each marker as id@x,y plus its tags, sorted by a TreeSet so tag order doesn't
     * matter. The set's toString joins tags with a comma and a space, while each tag string keeps
     * plain commas, so "[ct,128 tick,b site, tt,64 tick,mid,jumpthrow,saved]" holds three tags.
     */
    private static List<String> describe(List<MarkerData> markers) {
        List<String> out = new ArrayList<>();
        for (MarkerData m : markers) {
            out.add(m.id + "@" + m.x + "," + m.y + " " + new TreeSet<>(m.tags));
        }
        return out;
    }

    @Test
    public void placesCarryTheUnionOfTheirMoviesTagsWithSavedMarks() throws Exception {
        device(true);
        syncDatabase();
        DataAdapter db = DataAdapter.getInstance(app());
        db.createTables();
        // Movie 2, in place 1, and movie 19, with no place, are saved. So "saved" shows on place 1
        // and movie 2 but not on movie 1.
        db.insertSavedMovie(2, 9, "d22.mp4", 1.75f);
        db.insertSavedMovie(19, 9, "d219.mp4", 3f);
        db.setMapId(9);
        IconList icons = new IconList(db, 9);

        assertEquals(List.of("1@200,250 [ct,128 tick,b site, tt,64 tick,mid,jumpthrow,saved]",
                "2@260,550 [ct,64 tick,mid, tt,128 tick,a site,jumpthrow]"), describe(icons.getGroupZero()));
        assertEquals(List.of("1@120,370 [ct,128 tick,b site]", "2@280,370 [tt,64 tick,mid,jumpthrow,saved]"),
                describe(icons.getByPlaceId(1)));
        assertEquals(List.of("19@700,150 [ct,64 tick,b site,saved]"), describe(icons.getSavedAll()));
        assertEquals(List.of("17@400,800 [tt,128 tick,mid]", "18@600,800 [tt,128 tick,mid]"), describe(icons.getAll()));
    }
}
