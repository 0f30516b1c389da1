/*
 * Checks that every map's numeric id round-trips through MapName.fromId and indexes its folder key
 * in AppUtils.mapKeys, and that a map's preview drawable follows the overlay mode.
 */
package app.media;

import com.dallaria.smokecenter.R;

import org.junit.Test;

import app.media.MapCatalog.MapName;
import app.media.MapCatalog.OverlayMode;

import static org.junit.Assert.assertEquals;

public class MapCatalogTest {
    @Test
    public void idsResolveToTheirMapAndFolderKey() {
        for (MapName map : MapName.values()) {
            assertEquals(map, MapName.fromId(map.id));
            // mapKeys is indexed by id, so the array must list the enum names in id order.
            assertEquals(map.name(), AppUtils.mapKeys[map.id]);
        }
        assertEquals(MapName.NEWDUST2, MapName.fromId(13));
    }

    @Test
    public void previewFollowsTheOverlayMode() {
        assertEquals(R.drawable.maps_miragecl, MapName.MIRAGE.previewFor(OverlayMode.Clear));
        assertEquals(R.drawable.maps_mirageca, MapName.MIRAGE.previewFor(OverlayMode.Callouts));
    }
}
