/*
 * Drives the main screen's menu after a synced database and checks that each button starts its
 * screen or link, that rapid taps are throttled, and that tapping the version text opens the
 * changelog dialog. The test runs on the main looper's clock and idles two seconds between taps so
 * that each later tap is accepted.
 */
package com.dallaria.smokecenter.ui;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static com.dallaria.smokecenter.ui.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void menuButtonsOpenTheirScreensAndTheVersionShowsTheChangelog() throws Exception {
        device(true);
        syncDatabase();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // Lets a second of posted work run so the menu is in place before its buttons are looked
        // up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (String button : new String[]{"Maps", "Extras", "Thanks Kiu", "Settings"}) {
            assertTrue(button, has(main.findViewById(R.id.ltMenu), button));
        }
        click(of(main), "Maps");
        assertEquals(ChooseMapActivity.class.getName(), started(main));
        click(of(main), "Thanks Kiu"); // a second tap within two seconds opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        // Extras is expected to start its link straight after the refused tap, with no idling in
        // between.
        click(of(main), "Extras");
        assertEquals("https://discord.gg/INVITE_CODE", started(main));

        // Advancing the clock two seconds clears the window opened by the earlier taps; without it
        // the next tap would start nothing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        click(of(main), "Thanks Kiu");
        assertEquals(ContributorsActivity.class.getName(), started(main));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        click(of(main), "Settings");
        assertEquals(SettingsActivity.class.getName(), started(main));

        main.findViewById(R.id.tvAppVer).performClick();
        assertTrue(has(dialog(), app().getString(R.string.app_changelog)));
    }
}
