/*
 * Represents one marker kind and creates a clickable ImageView, with its pixel size, for each
 * MarkerData, keeping every created view in views. Subclasses choose the drawable through getKind.
 */
package app.marker.model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.media.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MarkerItem {

    public String tag;

    public List<MarkerView> views;

    private OnMarkerClickListener clickListener;

    public int widthDp, heightDp;

    public MarkerItem(int widthDp, int heightDp, String tag) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.tag = tag;
        views = new ArrayList<>();
    }

    /**
     * The view gets the data's tags set itself, not a copy, so later edits to data.tags show up in
     * filtering. Sizes are converted from dp to pixels for this context.
     */
    public MarkerView createView(Context context, final MarkerData data) {
        ImageView img = new ImageView(context);
        img.setImageResource(getKind());
        img.setSaveEnabled(false);

        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // The listener is read at touch time, so setting it after the views exist still
                // works. Returning true consumes every touch, which is what lets the view receive
                // ACTION_UP.
                if (e.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                    clickListener.onMarkerClick(data, tag);
                }
                return true;
            }
        });

        int width = AppUtils.dpToPx(context, widthDp);
        int height = AppUtils.dpToPx(context, heightDp);

        MarkerView v = new MarkerView(data.id, data.x, data.y, width, height, img, tag, data.tags);
        views.add(v);
        return v;
    }

    public void createViews(Context context, List<MarkerData> data) {
        for (MarkerData d : data) {
            createView(context, d);
        }
    }

    /**
     * Only empties the list; views already attached to a layer stay there.
     */
    public void clearViews() {
        views.clear();
    }

    public void setClickListener(OnMarkerClickListener listener) {
        clickListener = listener;
    }

    public abstract int getKind();
}
