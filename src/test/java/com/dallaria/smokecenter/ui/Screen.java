package com.dallaria.smokecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallaria.smokecenter.R;

import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Finds and taps what a user sees: texts of a screen or of the latest dialog. */
final class Screen {
    static View of(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog shown last, which must still be up. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog up", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    static boolean has(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Clicks the view whose whole text is the given one. */
    static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The class, else the address, the activity asked to start next. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    /** The HTML the latest dialog's web view shows. */
    static String page() {
        WebView web = dialog().findViewById(R.id.wvMotdDialog);
        return shadowOf(web).getLastLoadData().data;
    }
}
