package com.dallaria.smokecenter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.marker.layer.ZoomableView;

/**
 * The map view. Marker coordinates are in map units (setSourceSize), whatever the pixel size of
 * the image shown, and every move or zoom of the image is reported to the OnRectChangeListener.
 */
public class MyScaleImageView extends SubsamplingScaleImageView implements ZoomableView {

    /** Map units the marker coordinates use. */
    private int sourceWidth, sourceHeight;

    /** Image pixels per map unit; 0 until the current image is ready. */
    private float unitX, unitY;

    private OnRectChangeListener rectListener;

    /** Last reported rect and scale, so a redraw without movement is not reported again. */
    private RectF lastRect;
    private float lastScale;

    /** Rect asked for before the image was ready; shown once it is. */
    private RectF pendingRect;

    public MyScaleImageView(Context context) {
        super(context);
    }

    public MyScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the reported bounds (map origin at left/top, the view's right and bottom edges at
     * right/bottom, in view pixels) and scale into the rect of map units now visible. For example,
     * origin (-200, -100) in an 800 x 600 view at scale 2 shows (100, 50)-(500, 350).
     */
    public static RectF scaleRectDown(RectF bounds, float scale) {
        return new RectF(-bounds.left / scale, -bounds.top / scale,
                (bounds.right - bounds.left) / scale, (bounds.bottom - bounds.top) / scale);
    }

    /**
     * Sets the map units the markers' coordinates use, e.g. 1024 x 1024.
     */
    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    /**
     * Called before a new image is set: the pixels per map unit are worked out again once the new
     * image is ready, and a rect asked for the old image is dropped.
     */
    public void resetScaleFactors() {
        unitX = 0;
        unitY = 0;
        lastRect = null;
        pendingRect = null;
    }

    private void computeScaleFactors() {
        unitX = sourceWidth > 0 ? getSWidth() / (float) sourceWidth : 1f;
        unitY = sourceHeight > 0 ? getSHeight() / (float) sourceHeight : 1f;
    }

    /**
     * Reports where the map's origin lies in the view and the view pixels per map unit; unless
     * always is set, only when they changed since the last report.
     */
    private void notifyRect(boolean always) {
        if (rectListener == null || unitX <= 0 || !isReady()) {
            return;
        }
        PointF origin = sourceToViewCoord(0, 0);
        if (origin == null) {
            return;
        }
        RectF rect = new RectF(origin.x, origin.y, getWidth(), getHeight());
        float scale = getScale() * unitX;
        if (!always && rect.equals(lastRect) && scale == lastScale) {
            return;
        }
        lastRect = new RectF(rect);
        lastScale = scale;
        rectListener.onRectChange(rect, scale);
    }

    @Override
    protected void onReady() {
        super.onReady();
        computeScaleFactors();
        if (pendingRect != null) {
            RectF rect = pendingRect;
            pendingRect = null;
            setRect(rect, false);
        }
        notifyRect(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pans, zooms and their animations all end in a redraw.
        notifyRect(false);
    }

    @Override
    public void setOnRectChangeListener(OnRectChangeListener listener) {
        rectListener = listener;
        // A listener set once the image is shown learns its position at once.
        notifyRect(true);
    }

    @Override
    public void setZoomEnable(boolean enable) {
        setZoomEnabled(enable);
    }

    /**
     * Frees the image's bitmaps.
     */
    @Override
    public void reset() {
        recycle();
    }

    /**
     * Shows the given rect of map units, scaled to fit the view and centred. Before the image is
     * ready the rect is kept and shown, at once, when it is. An empty rect changes nothing.
     */
    @Override
    public void setRect(RectF rect, boolean animate) {
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (unitX <= 0 || !isReady()) {
            pendingRect = new RectF(rect);
            return;
        }
        float scale = Math.min(getWidth() / (rect.width() * unitX), getHeight() / (rect.height() * unitY));
        PointF center = new PointF(rect.centerX() * unitX, rect.centerY() * unitY);
        if (animate) {
            animateScaleAndCenter(scale, center).withDuration(500).start();
        } else {
            setScaleAndCenter(scale, center);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Reports the current rect again even though the image did not move, so markers whose map
     * coordinates changed are laid out anew.
     */
    @Override
    public void refreshRect() {
        notifyRect(true);
    }
}
