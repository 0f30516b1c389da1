package com.dallaria.smokecenter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds the map view with the marker views added over it. A gesture that starts on a marker goes
 * to that marker; any other gesture goes, with all its fingers, to the map view.
 */
public class IconMapContainerLayout extends RelativeLayout {

    private View zoomableView;

    /** Set while the current gesture started off the markers and so belongs to the map. */
    private boolean mapGesture = false;

    public IconMapContainerLayout(Context context) {
        super(context);
    }

    public IconMapContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tells which child is the map; every other child is taken for a marker.
     */
    public void setZoomableView(View view) {
        zoomableView = view;
    }

    private boolean isOnMarker(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == zoomableView || child.getVisibility() != VISIBLE) {
                continue;
            }
            if (x >= child.getX() && x < child.getX() + child.getWidth()
                    && y >= child.getY() && y < child.getY() + child.getHeight()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mapGesture = zoomableView != null && !isOnMarker(ev.getX(), ev.getY());
        }
        if (!mapGesture) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mapGesture = false;
        }
        // Fingers that land on a marker during a pan or pinch stay with the map.
        MotionEvent mapEvent = MotionEvent.obtain(ev);
        mapEvent.offsetLocation(getScrollX() - zoomableView.getLeft(), getScrollY() - zoomableView.getTop());
        boolean handled = zoomableView.dispatchTouchEvent(mapEvent);
        mapEvent.recycle();
        return handled;
    }
}
