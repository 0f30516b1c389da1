/*
 * Checks that the app intro opened from the settings screen shows nine slides one visible fragment
 * at a time, and that its Done button closes the intro and records it as seen. The intro flag is
 * cleared first, so the final assertion can only pass if Done wrote it.
 */
package com.dallaria.smokecenter.ui;

import androidx.fragment.app.Fragment;

import com.dallaria.smokecenter.ui.activities.*;
import com.dallaria.smokecenter.ui.activities.intro.AppIntroActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;
import java.util.stream.Collectors;

import app.ads.AppPreferences;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static com.dallaria.smokecenter.ui.Screen.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    @Test
    public void introFromSettingsShowsOneSlideAtATimeAndDoneMarksItSeen() throws Exception {
        device(true);
        syncDatabase();
        AppPreferences prefs = new AppPreferences(app());
        // Cleared before the intro opens so that the closing isIntroShown check proves Done set
        // the flag, not an earlier launch.
        prefs.setIntroShown(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsTest.tap(settings, "showAppIntroBt");
        AppIntroActivity intro = startNext(settings, AppIntroActivity.class);

        // The logo slide, then the eight guide slides, each alone on screen.
        Set<Fragment> seen = new HashSet<>();
        // Slide 0 is already on screen after startup, so Next is pressed only from slide 1 on;
        // nine passes mean eight Next taps.
        for (int slide = 0; slide < 9; slide++) {
            if (slide > 0) {
                click(of(intro), "Next");
            }
            List<Fragment> shown = intro.getSupportFragmentManager().getFragments().stream()
                    .filter(Fragment::isVisible).collect(Collectors.toList());
            assertEquals(1, shown.size());
            // Set.add returns false for a fragment already seen, so a Next that did not advance,
            // or went back, fails here.
            assertTrue(seen.add(shown.get(0)));
        }
        click(of(intro), "Done");
        assertTrue(intro.isFinishing());
        assertTrue(prefs.isIntroShown());
    }
}
