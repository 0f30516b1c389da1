package com.davemorrissey.labs.subscaleview.d;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;

/**
 * Decodes rectangular regions of an image into bitmaps.
 */
public interface d_2 {

    /**
     * Callers must handle both a missing package and an I/O failure.
     */
    Point c(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;

    boolean isReady();

    Bitmap b(Rect rect, int sampleSize);

    void a();
}
