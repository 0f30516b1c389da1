/*
 * Caches a Typeface for each FontFace in one static map shared by every loader, so a font's asset
 * is opened once however many loaders exist.
 */
package app.media.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/**
 * Loads each font from the app's assets once and hands out the same Typeface afterwards.
 */
public class FontLoader {
    private static final Map<FontFace, Typeface> cache = new EnumMap<>(FontFace.class);
    private final Context context;

    public FontLoader(Context context) {
        // Only the application context is kept, so a loader never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public Typeface getTypeface(FontFace face) {
        synchronized (cache) {
            Typeface typeface = cache.get(face);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), face.assetPath);
                cache.put(face, typeface);
            }
            return typeface;
        }
    }
}
