package com.dallaria.smokecenter.ui;

import android.app.Activity;
import android.view.View;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.MainScreenActivity;
import com.dallaria.smokecenter.ui.activities.intro.AppIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import app.ads.AppPreferences;
import app.database.DataAdapter;
import app.database.MovieQueries;

import static com.dallaria.smokecenter.AppTestSupport.app;
import static com.dallaria.smokecenter.AppTestSupport.device;
import static com.dallaria.smokecenter.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenSyncTest {
    @Before
    public void setUp() throws Exception {
        device(true);
    }

    @Test
    public void firstLaunchShowsIntroThenSyncsTheServerDatabase() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppIntroActivity.class.getName(), request.intent.getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, request.intent).setup().get();
        ArrayList<View> skip = new ArrayList<>();
        intro.getWindow().getDecorView().findViewsWithText(skip, "Skip", View.FIND_VIEWS_WITH_TEXT);
        skip.get(0).performClick();
        assertTrue(intro.isFinishing());

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        View menu = main.findViewById(R.id.ltMenu);
        waitUntil("the main menu", () -> menu.getVisibility() == View.VISIBLE);

        AppPreferences prefs = new AppPreferences(app());
        assertTrue(prefs.isIntroShown());
        assertEquals(1.1f, prefs.getDatabaseVersion(), 0.001f);
        assertEquals("Kiu", prefs.getTopDonor());
        assertEquals("1.1", MovieQueries.loadDatabaseInfo(DataAdapter.getInstance(app())).detail);
    }
}
