/*
 * Tests the map screen for one map over the synced server data: which grenade markers appear and
 * where, and how they respond to the kind toggles, the map swap, recreation, taps and the tag
 * filter sheet. open builds the activity, and ready draws frames until the map image has loaded.
 * markers turns each marker's centre back into map source coordinates and sorts the results, so
 * assertions compare plain "x,y" strings whatever the zoom. The screen field holds the controller
 * for the activity under test; it is shared by all helpers, and after recreate it yields the new
 * activity.
 */
package com.dallaria.smokecenter.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.DisplayMapActivity;
import com.dallaria.smokecenter.ui.activities.MoviePlayerActivity;
import com.dallaria.smokecenter.ui.view.MyScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.DataAdapter;
import app.media.MapCatalog.MapName;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static com.dallaria.smokecenter.AppTestSupport.device;
import static com.dallaria.smokecenter.AppTestSupport.syncDatabase;
import static com.dallaria.smokecenter.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen over the server's NEWDUST2 data: places 1-2 smoke, 3-4 flash, 5-6 inc, 7-8 nade. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Assigned by open, and every helper reads the current activity from it, so open must run
     * before any helper.
     */
    private ActivityController<DisplayMapActivity> screen;

    @Before
    public void setUp() throws Exception {
        device(true);
        syncDatabase();
        DataAdapter.getInstance(app()).createTables(); // as ChooseMapActivity does before opening a map
    }

    private DisplayMapActivity open() throws Exception {
        Intent intent = new Intent(app(), DisplayMapActivity.class).putExtra("map", MapName.NEWDUST2);
        screen = Robolectric.buildActivity(DisplayMapActivity.class, intent).setup();
        return ready();
    }

    /** Draws the map until it is ready, as the device's first frames would. */
    private DisplayMapActivity ready() throws Exception {
        MyScaleImageView map = screen.get().findViewById(R.id.ivMap);
        // Robolectric draws nothing by itself, so each poll draws one frame. The canvas
        // description names the bitmaps drawn, and "maps_" appears once the map image itself is
        // drawn; isReady confirms the view has finished loading.
        waitUntil("the map", () -> draw(map).contains("maps_") && map.isReady());
        return screen.get();
    }

    /** One frame of the device: pending layout first, then the drawing. */
    private static String draw(View view) {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        // The bitmap takes the view's current size, and Bitmap.createBitmap throws for a zero
        // width or height, so the idle above must already have laid the view out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** The markers on the map, each as the map point under its centre. */
    private List<String> markers() {
        ViewGroup container = screen.get().findViewById(R.id.ltRelative);
        MyScaleImageView map = screen.get().findViewById(R.id.ivMap);
        draw(map);
        List<String> points = new ArrayList<>();
        // Every child of the container other than the map image counts as a marker.
        for (int i = 0; i < container.getChildCount(); i++) {
            View m = container.getChildAt(i);
            if (m != map) {
                ViewGroup.LayoutParams size = m.getLayoutParams();
                // The centre comes from the layout params' width and height plus the view
                // position; for example, a marker at x 100 with width 26 is centred at 113 view
                // pixels, which viewToSourceCoord maps back to the source image.
                PointF p = map.viewToSourceCoord(m.getX() + size.width / 2f, m.getY() + size.height / 2f);
                points.add(Math.round(p.x) + "," + Math.round(p.y));
            }
        }
        // Sorting removes any dependence on the order in which markers were added; it is a string
        // sort, so "1000,0" would come before "200,0".
        Collections.sort(points);
        return points;
    }

    /**
     * Converts a source point to view coordinates and sends a down and then an up at the same time
     * and place, a tap without movement, to the container, so the screen's own touch handling
     * finds the marker there.
     */
    private void tapMarkerAt(float x, float y) {
        MyScaleImageView map = screen.get().findViewById(R.id.ivMap);
        PointF p = map.sourceToViewCoord(x, y);
        ViewGroup container = screen.get().findViewById(R.id.ltRelative);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x, p.y, 0));
        }
    }

    private void menu(int id) {
        Toolbar toolbar = screen.get().findViewById(R.id.display_map_toolbar);
        // performIdentifierAction runs the item's action as if it had been picked from the
        // toolbar, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private void click(int id) {
        screen.get().findViewById(id).performClick();
    }

    @Test
    public void phaseOneShowsMarkersByKindWithTogglesSwapAndRecreation() throws Exception {
        // Written before the screen opens, since the icon size is read when the markers are built;
        // the file name must match the one the app reads.
        app().getSharedPreferences("SmokeCenterPreferences", 0).edit().putString("iconSize", "1").commit();
        DisplayMapActivity map = open();
        // At first only the smoke kind is shown: places 1 and 2.
        assertEquals(List.of("200,250", "260,550"), markers());
        // Child 1 is expected to be a smoke marker, so its drawable and its width are checked.
        ImageView smoke = (ImageView) ((ViewGroup) map.findViewById(R.id.ltRelative)).getChildAt(1);
        assertEquals(R.drawable.ico_smoke26dp, shadowOf(smoke.getDrawable()).getCreatedFromResId());
        assertEquals(26, smoke.getLayoutParams().width); // icon size "1": 26 dp

        click(R.id.tbFlash);
        click(R.id.tbSmoke);
        click(R.id.tbXtra);
        // With flash turned on, smoke turned off and tbXtra turned on, five points are shown in
        // place of the two smoke points.
        assertEquals(List.of("380,290", "400,800", "440,590", "600,800", "700,150"), markers());

        MyScaleImageView view = map.findViewById(R.id.ivMap);
        // Zooming to scale 1 around (400, 500) must leave the source points unchanged, because
        // markers() reports positions in the source image.
        view.setScaleAndCenter(1f, new PointF(400, 500));
        assertEquals(List.of("380,290", "400,800", "440,590", "600,800", "700,150"), markers());
        menu(R.id.tb_swapMap);
        // The swap loads another image, whose name includes "maps_newdust2cl"; once it has been
        // drawn, the scale and centre must have carried over.
        waitUntil("the clear map", () -> draw(view).contains("maps_newdust2cl") && view.isReady());
        assertEquals(1f, view.getScale(), 0.01f);
        assertEquals(new PointF(400, 500).toString(), roundedCenter(view));

        // Recreation must restore the toggles, the scale and the centre.
        screen.recreate();
        MyScaleImageView recreated = ready().findViewById(R.id.ivMap);
        assertEquals(List.of("380,290", "400,800", "440,590", "600,800", "700,150"), markers());
        assertEquals(1f, recreated.getScale(), 0.01f);
        assertEquals(new PointF(400, 500).toString(), roundedCenter(recreated));
    }

    /**
     * Rounding lets small float drift after a reload still compare equal to the exact point.
     */
    private static String roundedCenter(MyScaleImageView view) {
        PointF c = view.getCenter();
        return new PointF(Math.round(c.x), Math.round(c.y)).toString();
    }

    @Test
    public void tappingAGrenadeShowsItsSpotsThatOpenTheMoviePlayer() throws Exception {
        DisplayMapActivity map = open();
        // (200, 250) is the first smoke place.
        tapMarkerAt(200, 250);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the spots slide out
        // The back button exists only while a grenade's spots are shown, so finding it shows the
        // tap opened one.
        assertNotNull(map.findViewById(R.id.btBack));
        // The tapped grenade stays at 200,250, with its two spots at 120,370 and 280,370;
        // recreation must keep this view.
        assertEquals(List.of("120,370", "200,250", "280,370"), markers());
        screen.recreate();
        map = ready();
        assertNotNull(map.findViewById(R.id.btBack));
        assertEquals(List.of("120,370", "200,250", "280,370"), markers());

        // Tapping a spot starts the player with that spot's movie id 2 and map id 9.
        tapMarkerAt(280, 370);
        Intent player = shadowOf(map).getNextStartedActivity();
        assertEquals(MoviePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("movieId", 0));
        assertEquals(9, player.getIntExtra("mapId", 0));

        click(R.id.btBack);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The kind toggles being back shows that the screen returned to the normal map view.
        assertNotNull(map.findViewById(R.id.tbSmoke));
        assertEquals(List.of("200,250", "260,550"), markers());
        // From the normal map view, back finishes the screen.
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void tagFilterSheetFiltersTheMarkers() throws Exception {
        // The synced database file is edited before the screen opens, so the screen reads the
        // changed tags.
        SQLiteDatabase cloud = app().openOrCreateDatabase("dbCloud.db", 0, null);
        cloud.execSQL("DELETE FROM tbTags WHERE _id = 3"); // the map's tag "mid" has no name row
        cloud.close();
        DisplayMapActivity map = open();
        // Flash, inc and nade are added to the smoke already shown, so all eight places can
        // appear.
        click(R.id.tbFlash);
        click(R.id.tbInc);
        click(R.id.tbNade);
        menu(R.id.tb_filter);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.tvFilterCt).performClick();
        // With all kinds shown, this choice keeps all eight markers.
        assertEquals(8, markers().size());
        sheet.findViewById(R.id.tvFilter64).performClick();
        // Each tap on the sheet changes the visible set; the expected lists follow from the tags
        // that the server data gives each place.
        assertEquals(List.of("260,550", "440,590", "620,630", "800,670"), markers());
        sheet.findViewById(R.id.tvFilterTt).performClick();
        assertEquals(List.of("200,250", "380,290", "560,330", "740,370"), markers());
        ArrayList<View> found = new ArrayList<>();
        sheet.findViewsWithText(found, "Jump throw", View.FIND_VIEWS_WITH_TEXT);
        // The first view with this text is taken as the tag's entry; tapping it leaves only the
        // place at 200,250.
        found.get(0).performClick();
        assertEquals(List.of("200,250"), markers());
        sheet.findViewById(R.id.tvFilter64).performClick();
        // Tapping tvFilter64 again after the tag brings 260,550 back next to 200,250.
        assertEquals(List.of("200,250", "260,550"), markers());
    }
}
