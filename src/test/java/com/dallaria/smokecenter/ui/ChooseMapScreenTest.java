/*
 * Checks the map list screen: its thirteen titles in order with their images, a tap opening
 * DisplayMapActivity with the tapped map as an extra, and the rating dialog shown only on certain
 * visit counts. touch sends one raw motion event at a fixed point of a view and is shared with
 * DownloadMapTest.
 */
package com.dallaria.smokecenter.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.ChooseMapActivity;
import com.dallaria.smokecenter.ui.activities.DisplayMapActivity;
import com.rey.material.app.Dialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AppPreferences;
import app.media.MapCatalog.MapName;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 320x1600 dp qualifier makes the screen tall enough for all thirteen rows to be ListView
 * children; on a shorter screen getChildAt would return null for the lower rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1600dp")
public class ChooseMapScreenTest {
    /**
     * Titles in list order; index 1 is Mirage, the row the tap test uses.
     */
    private static final String[] TITLES = {"Dust 2", "Mirage", "Inferno", "Nuke", "Cache", "Overpass",
            "Anubis", "Vertigo", "Train", "Cobblestone", "Old Dust 2", "Old Inferno", "Old Cache"};

    @Before
    public void setUp() throws Exception {
        device(true);
        syncDatabase();
    }

    @Test
    public void listsThirteenMapsAndATapOpensTheMap() throws Exception {
        ChooseMapActivity screen = Robolectric.buildActivity(ChooseMapActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvChoseMaps);
        // The last row's drawable is awaited as well as the row count, so the images are in place
        // before the checks below.
        waitUntil("the map images", () -> list.getChildCount() == TITLES.length
                && ((ImageView) list.getChildAt(TITLES.length - 1).findViewById(R.id.lvRowImage)).getDrawable() != null);
        for (int i = 0; i < TITLES.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(TITLES[i], ((TextView) row.findViewById(R.id.lvRowTitle)).getText().toString());
            assertNotNull(TITLES[i], ((ImageView) row.findViewById(R.id.lvRowImage)).getDrawable());
        }

        // A down then an up at the same point acts as a tap on the second row.
        touch(list.getChildAt(1), MotionEvent.ACTION_DOWN);
        touch(list.getChildAt(1), MotionEvent.ACTION_UP);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayMapActivity.class.getName(), next.getComponent().getClassName());
        // The map travels as a serializable extra named map.
        assertEquals(MapName.MIRAGE, next.getSerializableExtra("map"));
    }

    @Test
    public void asksForARatingOnTheListedVisits() throws Exception {
        AppPreferences prefs = new AppPreferences(app());
        // Counts just around the listed ones: 14, 16 and 201 must show no dialog, 15, 45, 100 and
        // 200 must.
        for (int count : new int[]{14, 15, 16, 45, 100, 200, 201}) {
            prefs.setEnterCount(count);
            // reset forgets the previous screen's dialogs, so getLatestDialog sees only this one.
            ShadowDialog.reset();
            ChooseMapActivity screen = Robolectric.buildActivity(ChooseMapActivity.class).setup().get();
            boolean listed = count == 15 || count == 45 || count == 100 || count == 200;
            assertEquals("visit " + count, listed, ShadowDialog.getLatestDialog() != null);
            // Creating the screen counts a visit, so the stored count rises by one whether or not
            // a dialog appears.
            assertEquals(count + 1, prefs.getEnterCount());
            if (count == 200) {
                // Only on visit 200 is the positive button pressed, which must open the app's
                // market page.
                ShadowDialog.getLatestDialog().findViewById(Dialog.ACTION_POSITIVE).performClick();
                assertEquals("market://details?id=com.dallaria.smokecenter",
                        shadowOf(screen).getNextStartedActivity().getDataString());
            }
        }
    }

    static void touch(View view, int action) {
        // Down time and event time share the current uptime; (10, 10) lies inside the view and
        // meta state 0 means no modifier keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
