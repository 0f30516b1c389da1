/*
 * Checks the contributors screen after a first sync: which sections are visible, how the two
 * avatar cards draw their pictures, where each link and dialog leads, and that saved avatar files
 * are used once the stored and local avatar versions are set. open creates the screen and gives
 * its window focus; assertAvatar reads the bitmap behind a card's ripple background, and
 * assertLink clicks a view and checks the address of the activity it starts.
 */
package com.dallaria.smokecenter.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.ui.activities.ContributorsActivity;
import com.rey.material.app.Dialog;
import com.rey.material.drawable.RippleDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.ads.AppPreferences;

import static com.dallaria.smokecenter.AppTestSupport.*;
import static com.dallaria.smokecenter.ui.DownloadMapTest.assertText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContributorsScreenTest {
    @Before
    public void setUp() throws Exception {
        device(true);
        syncDatabase();
    }

    @Test
    public void showsTheCardsWithAvatarsLinksAndDialogs() {
        ContributorsActivity screen = open();
        // Two seconds of main-looper time let delayed work on the screen finish before the checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (int id : new int[]{R.id.tvAppCreator, R.id.tvMoviesAuthorDesc, R.id.tvOtherContributors,
                R.id.ltButtons, R.id.wvDonors}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        // With no avatar version stored, the cards draw the bundled drawables, one aligned to the
        // end and one to the start.
        assertAvatar(screen, R.id.ltDallaria, Gravity.END, "drawable/dallaria");
        assertAvatar(screen, R.id.ltKiu, Gravity.START, "drawable/kiu");

        // Each click starts an activity whose data is the link; getNextStartedActivity takes them
        // one at a time in order.
        assertLink(screen, R.id.ltDallaria, "https://steamcommunity.com/id/example-author/");
        assertLink(screen, R.id.ltKiu, "https://steamcommunity.com/id/example-contributor/");
        assertLink(screen, R.id.tvDonate, "https://app-site.example/wp/support-us/");
        assertLink(screen, R.id.tvSteamGroup, "https://steamcommunity.com/groups/example-group");
        assertLink(screen, R.id.tvRateApp, "market://details?id=com.dallaria.smokecenter");

        // This dialog loads a web page into its WebView rather than showing fixed text.
        screen.findViewById(R.id.tvOtherContributors).performClick();
        Dialog others = (Dialog) ShadowDialog.getLatestDialog();
        assertText(others, "Other contributors");
        assertEquals("https://app-site.example/smokecenter/contributors.html",
                shadowOf((WebView) others.findViewById(R.id.wvMotdDialog)).getLastLoadedUrl());
        screen.findViewById(R.id.tvContact).performClick();
        // assertText needs exactly one view in the dialog showing this text.
        assertText((Dialog) ShadowDialog.getLatestDialog(), "Write to us on the Steam group.");
    }

    @Test
    public void avatarsComeFromTheSavedFilesOnceTheirVersionIsKept() {
        AppPreferences prefs = new AppPreferences(app());
        // With both versions at 2 the cards take their pictures from the files under .center
        // instead of the drawables.
        prefs.setAvVersion(2);
        prefs.setLocalAvVersion(2);
        ContributorsActivity screen = open();
        assertAvatar(screen, R.id.ltDallaria, Gravity.END, ".center/author.xd");
        assertAvatar(screen, R.id.ltKiu, Gravity.START, ".center/contributor.xd");
    }

    private static ContributorsActivity open() {
        // Focus is delivered after setup, as a window on screen receives it.
        return Robolectric.buildActivity(ContributorsActivity.class).setup().windowFocusChanged(true).get();
    }

    /** Robolectric's bitmaps tell their source; the avatar fills the card's height. */
    private static void assertAvatar(Activity screen, int card, int gravity, String source) {
        View view = screen.findViewById(card);
        // The card's background is a RippleDrawable wrapping the avatar's BitmapDrawable.
        BitmapDrawable avatar = (BitmapDrawable) ((RippleDrawable) view.getBackground()).getBackgroundDrawable();
        assertEquals(gravity, avatar.getGravity());
        // The bitmap is scaled to the card's laid-out height.
        assertEquals(view.getHeight(), avatar.getBitmap().getHeight());
        // Robolectric's description names the resource or file a bitmap came from; it doubles as
        // the failure message.
        assertTrue(shadowOf(avatar.getBitmap()).getDescription(), shadowOf(avatar.getBitmap()).getDescription().contains(source));
    }

    private static void assertLink(Activity screen, int id, String url) {
        screen.findViewById(id).performClick();
        assertEquals(url, shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
