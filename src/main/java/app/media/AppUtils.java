/*
 * Static helpers shared by the media code: dp to pixel conversion, a host rewrite, a connectivity
 * check, comma splitting, and the map keys used in folder and file names.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.BuildConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AppUtils {

    public static boolean debugMode;
    public static boolean isBeta;
    public static boolean offlineMode;

    static {
        // the build flag is unboxed here, its value is not kept
        BuildConfig.DEBUG.booleanValue();
        offlineMode = false;
    }

    public static int dpToPx(Context context, float dps) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so 3 dp at density 1.5 gives 4, not 5.
        return (int) (dps * scale);
    }

    /**
     * Each key's index equals the id of the MapName constant with the same name, so callers index
     * this array by map id.
     */
    public final static String[] mapKeys = new String[]{
            "DUST2", "MIRAGE", "INFERNO", "NUKE", "CACHE",
            "COBBLESTONE", "OVERPASS", "TRAIN",
            "INFERNEW", "NEWDUST2", "VERTIGO", "NEWCACHE", "ANUBIS"
    };

    public static String toHttpsHost(String url) {

        String[] parts = url.split("\\.");
        if (parts.length == 4) {
            String host = parts[1] + "." + parts[2];
             return "https://" + host;
        }

        return url;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    public static Set<String> splitToSet(String tags) {
        if (tags == null || tags.equals("")) {
            return new HashSet<String>();
        }
        // Parts are not trimmed and duplicates collapse, so "a,b,a" gives {a, b}.
        String[] arr = tags.split(",");
        return new HashSet<String>(Arrays.asList(arr));
    }
}
