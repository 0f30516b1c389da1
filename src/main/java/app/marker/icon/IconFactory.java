/*
 * Maps each marker kind and size step to a drawable and a dp size, and builds the ResourceMarker
 * for a chosen pair. IconSize gives the index into the per-type arrays. IconType holds three icons
 * in small-to-large order, plus width and height arrays that are both the shared sizes array.
 * create reads all three values at the same index and uses the enum constant's name as the marker
 * tag.
 */
package app.marker.icon;

import com.dallaria.smokecenter.R;

import app.marker.model.MarkerItem;
import app.marker.model.ResourceMarker;

public class IconFactory {

    /**
     * Dp edge lengths for SMALL, NORMAL and LARGE, in that order; every IconType uses this one
     * array for both widths and heights, so every icon is square.
     */
    private static int[] sizes = {26, 36, 46};

    public enum IconSize {

        SMALL(0), NORMAL(1), LARGE(2);

        int index;

        IconSize(int index) {
            this.index = index;
        }
    }

    public enum IconType {

        SMOKE(0, new int[]{R.drawable.ico_smoke26dp, R.drawable.ico_smoke36dp, R.drawable.ico_smoke46dp}, sizes, sizes),

        FLASH(1, new int[]{R.drawable.ico_flash26dp, R.drawable.ico_flash36dp, R.drawable.ico_flash46dp}, sizes, sizes),
        INC(2, new int[]{R.drawable.ico_inc26dp, R.drawable.ico_inc36dp, R.drawable.ico_inc46dp}, sizes, sizes),
        NADE(3, new int[]{R.drawable.ico_nade26dp, R.drawable.ico_nade36dp, R.drawable.ico_nade46dp}, sizes, sizes),
        XTRA(4, new int[]{R.drawable.ico_xtra26dp, R.drawable.ico_xtra36dp, R.drawable.ico_xtra46dp}, sizes, sizes),

        /* combination markers */
        COMBO(4, new int[]{R.drawable.ico_xtra26dp, R.drawable.ico_xtra36dp, R.drawable.ico_xtra46dp}, sizes, sizes),

        PLACE(-1, new int[]{R.drawable.ico_place26dp, R.drawable.ico_place36dp, R.drawable.ico_place46dp}, sizes, sizes);

        int code;
        int[] icons;
        int[] widths;
        int[] heights;

        IconType(int code, int[] icons, int[] widths, int[] heights) {
            this.code = code;
            this.icons = icons;
            this.widths = widths;
            this.heights = heights;
        }

        public int getHeight(IconSize size) {
            return size.index <= heights.length - 1 ? heights[size.index] : icons[IconSize.NORMAL.index];
        }

        public int getWidth(IconSize size) {
            return size.index <= widths.length - 1 ? widths[size.index] : icons[IconSize.NORMAL.index];
        }

        public int getIcon(IconSize size) {
            // Indexes the icon array by the size; an index past its end yields the NORMAL icon
            // instead.
            return size.index <= icons.length - 1 ? icons[size.index] : icons[IconSize.NORMAL.index];
        }

        public int getCode() {
            return code;
        }

        /**
         * Compares against each constant's exact, case-sensitive name and returns null when none
         * matches.
         */
        public static IconType fromName(String name) {
            for (IconType t : IconType.values()) {
                if (t.toString().equals(name)) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * For example, FLASH with LARGE reads index 2 and gives ico_flash46dp, sized 46 by 46 dp and
     * tagged "FLASH".
     */
    public static MarkerItem create(IconType type, IconSize size) {
        return new ResourceMarker(type.getIcon(size), type.getWidth(size), type.getHeight(size), type.toString());
    }
}
