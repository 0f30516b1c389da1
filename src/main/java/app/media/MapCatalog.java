/*
 * Describes the maps: each MapName constant carries a numeric id, a display title, a list icon and
 * one preview image per overlay mode. OverlayMode values index into those previews, and maps holds
 * the constants in an order of its own rather than by id. The ids match the positions in
 * AppUtils.mapKeys.
 */
package app.media;

import com.dallaria.smokecenter.R;

public final class MapCatalog {

    /**
     * This order differs from id order: NEWDUST2 (id 9) comes first and CACHE (id 4) last.
     */
    public static MapName[] maps = new MapName[]{
            MapName.NEWDUST2, MapName.MIRAGE,
            MapName.INFERNEW, MapName.NUKE,
            MapName.NEWCACHE, MapName.OVERPASS,
            MapName.ANUBIS, MapName.VERTIGO,
            MapName.TRAIN, MapName.COBBLESTONE,
            MapName.DUST2, MapName.INFERNO,
            MapName.CACHE};
    public static enum OverlayMode {
        /**
         * Each value is an index into a map's previewIds: Clear picks the first image, Callouts
         * the second.
         */
        Clear(0), Callouts(1);

        public int value;

        private OverlayMode(int value) {
            this.value = value;
        }
        }

    public static enum MapName {

        DUST2(0, "Old Dust 2", new int[]{
                R.drawable.maps_dust2cl, R.drawable.maps_dust2ca
        }, R.drawable.list_dust2),
        MIRAGE(1, "Mirage", new int[]{
                R.drawable.maps_miragecl, R.drawable.maps_mirageca
        }, R.drawable.list_mirage),
        INFERNO(2, "Old Inferno", new int[]{
                R.drawable.maps_infernocl, R.drawable.maps_infernoca
        }, R.drawable.list_inferno),
        NUKE(3, "Nuke", new int[]{
                R.drawable.maps_nukecl, R.drawable.maps_nukeca
        }, R.drawable.list_nuke),
        CACHE(4, "Old Cache", new int[]{
                R.drawable.maps_cachecl, R.drawable.maps_cacheca
        }, R.drawable.list_cache),
        COBBLESTONE(5, "Cobblestone", new int[]{
                R.drawable.maps_cobblecl, R.drawable.maps_cobbleca
        }, R.drawable.list_cbble),
        OVERPASS(6, "Overpass", new int[]{
                R.drawable.maps_overpasscl, R.drawable.maps_overpassca
        }, R.drawable.list_overpass),
        TRAIN(7, "Train", new int[]{
                R.drawable.maps_traincl, R.drawable.maps_trainca
        }, R.drawable.list_train),
        INFERNEW(8, "Inferno", new int[]{
                R.drawable.maps_infernewcl, R.drawable.maps_infernewca
        }, R.drawable.list_infernew),
        NEWDUST2(9, "Dust 2", new int[]{
                R.drawable.maps_newdust2cl, R.drawable.maps_newdust2ca
        }, R.drawable.list_newdust2),
        VERTIGO(10, "Vertigo", new int[]{
                R.drawable.maps_vertigocl, R.drawable.maps_vertigocl
        }, R.drawable.list_vertigo),
        NEWCACHE(11,"Cache", new int[]{
                R.drawable.maps_newcachecl, R.drawable.maps_newcacheca_temp
        }, R.drawable.list_newcache),
        ANUBIS(12, "Anubis", new int[]{
                R.drawable.maps_anubiscl, R.drawable.maps_anubiscl
        }, R.drawable.list_anubis);

        /**
         * id matches the index of this constant's name in AppUtils.mapKeys, which is used to build
         * folder paths.
         */
        public int id;
        public String title;
        public int iconRes;
        private int[] previewIds;

        MapName(int id, String title, int[] previewIds, int iconRes) {
            this.id = id;
            this.title = title;
            this.previewIds = previewIds;
            this.iconRes = iconRes;
        }

        /**
         * Linear search over all constants; an unknown id falls back to NEWDUST2 rather than null.
         */
        public static MapName fromId(int id) {
            for (MapName m : values()) {
                if (m.id == id)
                    return m;
            }
            return NEWDUST2;
        }

        public int previewFor(OverlayMode overlayMode) {
            // Falls back to the first image when the mode's index is past the array's end:
            // Callouts (1) on a two-entry array passes, since 2 - 1 >= 1, and returns index 1.
            if (previewIds.length - 1 >= overlayMode.value) {
                return previewIds[overlayMode.value];
            } else {
                return previewIds[0];
            }
        }
    }
}
