/*
 * Checks that a LineupState written to an Android Parcel under Robolectric reads back unchanged.
 * Every field is set except phaseOneRect.
 */
package app.filter;

import android.graphics.RectF;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LineupStateTest {
    @Test
    public void parcelRoundTripKeepsEveryField() {
        LineupState state = new LineupState();
        state.typeKey = "FLASH";
        state.markerId = 3;
        state.x = 380;
        state.y = 290;
        state.phaseTwo = true;
        state.slotEnabled.put(LineupController.Slot.SMOKE, false);
        state.slotEnabled.put(LineupController.Slot.XTRA, true);
        state.phaseTwoRect = new RectF(10, 20, 300, 400);
        state.tagFilters.addAll(Arrays.asList("ct", "mid"));

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        LineupState back = LineupState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("FLASH", back.typeKey);
        // The three ints are compared as one list, so a swap between markerId, x and y fails too.
        assertEquals(Arrays.asList(3, 380, 290), Arrays.asList(back.markerId, back.x, back.y));
        assertTrue(back.phaseTwo);
        assertEquals(state.slotEnabled, back.slotEnabled);
        // phaseOneRect was never set, so a null rect must come back null and not as an empty one.
        assertNull(back.phaseOneRect);
        assertEquals(state.phaseTwoRect, back.phaseTwoRect);
        assertEquals(Arrays.asList("ct", "mid"), back.tagFilters);
    }
}
