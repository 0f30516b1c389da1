/*
 * Lays out a 400×300 MyScaleImageView inside a RelativeLayout and gives it a 512×512 source over a
 * map image, with a MarkerLayer holding one marker. The test asks for a source rectangle before
 * the image has loaded. It then draws until the view is ready and checks the scale the layer
 * reports and the visible bounds scaled down. It also checks that the marker view is centred on
 * the view point of its map position.
 */
package com.dallaria.smokecenter.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dallaria.smokecenter.R;
import com.davemorrissey.labs.subscaleview.ImageSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.marker.layer.MarkerLayer;
import app.marker.model.MarkerView;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static com.dallaria.smokecenter.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyScaleImageViewTest {
    @Test
    public void rectOfMapUnitsRoundTripsAndMarkersFollowTheMap() throws Exception {
        RelativeLayout container = new RelativeLayout(app());
        MyScaleImageView map = new MyScaleImageView(app());
        container.addView(map, new RelativeLayout.LayoutParams(400, 300));
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 300);
        map.setSourceSize(512, 512); // a 1024-pixel image: 2 pixels per map unit
        map.setImage(ImageSource.resource(R.drawable.maps_mirageca));
        // The layer gets the same 512×512 size as the map, so marker positions use map units.
        MarkerLayer layer = new MarkerLayer(map, container, 512, 512);
        MarkerView marker = new MarkerView(1, 100, 200, 20, 20, new ImageView(app()), "SMOKE", null);
        layer.addMarker(marker);
        layer.showMarkers();

        map.setRect(new RectF(100, 50, 300, 250), false); // before the image is ready: kept for then
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // Drawing drives the image loading, so the loop draws on every poll until the view is
        // ready.
        waitUntil("the map", () -> {
            map.draw(canvas);
            return map.isReady();
        });
        map.draw(canvas);

        // 200 units fill the 300-pixel height: 1.5 view pixels per unit, centred on (200, 150)
        assertEquals(1.5f, layer.getScale(), 0.001f);
        RectF shown = MyScaleImageView.scaleRectDown(layer.getBounds(), layer.getScale());
        // At 1.5 pixels per unit, the 400-pixel width shows 266.7 units around x = 200, giving
        // 66.7 to 333.3, and the 300-pixel height shows 200 units around y = 150, giving 50 to
        // 250.
        assertEquals("[66.7,50.0][333.3,250.0]", round(shown));
        // The marker sits at (100, 200) map units, which at 2 pixels per unit is (200, 400) in
        // source pixels.
        PointF at = map.sourceToViewCoord(200, 400);
        // Adding half of the 20×20 marker, 10 pixels, turns the view's top-left into its centre,
        // which must lie on that point.
        assertEquals(at.x, marker.view.getX() + 10, 0.01f);
        assertEquals(at.y, marker.view.getY() + 10, 0.01f);
    }

    private static String round(RectF r) {
        // Each edge is rounded to one decimal, so float noise cannot break the string compare, and
        // toShortString gives the form [left,top][right,bottom].
        return new RectF(Math.round(r.left * 10) / 10f, Math.round(r.top * 10) / 10f,
                Math.round(r.right * 10) / 10f, Math.round(r.bottom * 10) / 10f).toShortString();
    }
}
