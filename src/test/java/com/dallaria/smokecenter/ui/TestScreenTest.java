/*
 * Checks that TestActivity's button swaps the image in its SubsamplingScaleImageView while keeping
 * the scale and centre the user set. draw moves the main looper on by one 16 ms frame and draws
 * the view into a bitmap of its own size. It then returns Robolectric's text description of the
 * canvas, which names the drawn resource. The test polls this description until the expected
 * resource appears and the view reports ready.
 */
package com.dallaria.smokecenter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.TestActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.dallaria.smokecenter.AppTestSupport.device;
import static com.dallaria.smokecenter.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    private static String draw(SubsamplingScaleImageView view) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void buttonSwapsTheImageKeepingScaleAndCentre() throws Exception {
        device(false);
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        SubsamplingScaleImageView image = screen.findViewById(R.id.imageView);
        waitUntil("the first image", () -> draw(image).contains("maps_mirageca") && image.isReady());
        // Scale 2 and centre (300, 700) are set on the first image, and a draw follows so they are
        // applied before the swap.
        image.setScaleAndCenter(2f, new PointF(300, 700));
        draw(image);

        screen.findViewById(R.id.button).performClick();
        waitUntil("the second image", () -> draw(image).contains("maps_miragecl") && image.isReady());
        assertEquals(2f, image.getScale(), 0.001f);
        // The values must match exactly the ones set before the button, which shows the swap did
        // not reset the view.
        assertEquals(new PointF(300, 700), image.getCenter());
    }
}
