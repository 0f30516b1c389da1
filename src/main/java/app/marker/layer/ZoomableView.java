/*
 * Pan-and-zoom map surface that reports the image's current screen rect and scale to a listener,
 * which MarkerLayer uses to place markers.
 */
package app.marker.layer;

import android.graphics.RectF;
import android.view.View;

public interface ZoomableView {

    void setOnRectChangeListener(OnRectChangeListener listener);

    void setZoomEnable(boolean enable);

    void reset();

    void setRect(RectF rect, boolean animate);

    View getView();

    void refreshRect();

    public interface OnRectChangeListener {
        public void onRectChange(RectF rect, float scale);
    }
}
