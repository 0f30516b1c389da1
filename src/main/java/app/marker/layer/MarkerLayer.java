/*
 * Keeps the marker views placed over a zoomable map and positions each one from its image
 * coordinates. It registers itself as the map's rect listener. Each callback stores the image's
 * on-screen rect and scale, repositions every marker, and forwards the rect to a bounds listener
 * if one is set. Adding a marker only queues it; showMarkers attaches queued views to the
 * container, so callers add and then show.
 */
package app.marker.layer;

import android.graphics.RectF;
import android.widget.RelativeLayout;

import app.marker.model.MarkerView;

import java.util.ArrayList;
import java.util.List;

public class MarkerLayer implements ZoomableView.OnRectChangeListener {

    private float scale = 1;
    private ZoomableView map;
    private RelativeLayout container;
    /**
     * Screen rect of the map image; it is empty (all zero) until the first onRectChange, so
     * markers shown before then sit at their raw x and y with scale 1.
     */
    private RectF bounds;
    private List<MarkerView> markers;
    private boolean autoLayout = true;

    /**
     * Marker layer in map
     * @param map map supporting pan &amp; zoom
     * @param container view to contain markers
     * @param imgWidth width of map image
     * @param imgHeight height of map image
     */
    public MarkerLayer(ZoomableView map, RelativeLayout container, int imgWidth, int imgHeight) {
        this.map = map;
        this.container = container;
        init();
    }

    private void init() {
        markers = new ArrayList<>();
        bounds = new RectF();
        bounds.setEmpty();
        map.setOnRectChangeListener(this);
    }

    /**
     * Centres each marker on its scaled point: bounds.left 100, x 50, scale 2 and width 40 give
     * setX(180). width/2 is integer division, so an odd width of 41 shifts the view by 20.
     */
    private void layoutMarkers() {
        // arrange old and new markers due to changes in size of the map
        for (MarkerView m : markers) {
            float top = bounds.top + (m.y * scale);
            float left = bounds.left + (m.x * scale);
            m.view.setX(left - m.width/2);
            m.view.setY(top - m.height/2);
        }
    }

    public void enableZoom() {
        map.setZoomEnable(true);
        autoLayout = true;
    }

    @Override
    public void onRectChange(RectF rect, float scale) {
        this.scale = scale;
        // Keeps the rect object itself, so getBounds returns whatever object the map passed.
        bounds = rect;
        if (autoLayout) {
            layoutMarkers();
        }
        if (boundsListener != null) {
            boundsListener.onBoundsChanged(rect);
        }
    }

    public interface OnBoundsChangeListener {
        public void onBoundsChanged(RectF bounds);
    }

    private OnBoundsChangeListener boundsListener;

    public void addMarker(MarkerView marker) {
        markers.add(marker);
    }

    /**
     * Attaches only views not yet on the map, with layout params sized to the marker's pixels, and
     * positions them the same way as layoutMarkers. The onMap flag keeps a view from being added
     * to the container twice.
     */
    public void showMarkers() {
        for (MarkerView marker : markers) {
            if (!marker.onMap) {
                container.addView(marker.view, new RelativeLayout.LayoutParams(marker.width, marker.height));
                float top = bounds.top + (marker.y * scale);
                float left = bounds.left + (marker.x * scale);
                marker.view.setX(left - marker.width/2);
                marker.view.setY(top - marker.height/2);
                marker.onMap = true;
            }
        }
    }

    public List<MarkerView> getMarkers() {
        return markers;
    }

    public float getScale() {
        return scale;
    }

    public ZoomableView getMap() {
        return map;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Resets onMap so that FilterController can add these views again later.
     */
    public void clearMarkers() {
        for (MarkerView marker : markers) {
            container.removeView(marker.view);
            marker.onMap = false;
        }
        markers.clear();
    }

    public void removeMarker(MarkerView marker) {
        markers.remove(marker);
        container.removeView(marker.view);
        marker.onMap = false;
    }

    public void removeMarkersWithTag(String tag) {

        // Iterates over a copy because removing from the live list inside its own for-each loop
        // would throw ConcurrentModificationException.
        List<MarkerView> markers = new ArrayList<>(this.markers);

        for (MarkerView marker : markers) {
            if (marker.tag.equals(tag)) {
                container.removeView(marker.view);
                marker.onMap = false;
                this.markers.remove(marker);
            }
        }
    }
}
