/*
 * Holds the lineup screen's phase, the tapped marker, the per-type toggle flags, the saved
 * rectangles for each phase, the zoom values and the tag filters, and flattens them into a Parcel
 * so the activity can restore them. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order.
 */
package app.filter;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all data needed to restore the lineup screen state.
 */
public class LineupState implements Parcelable {
    float zoomX, zoomY;

    float zoomLevel, offsetX, offsetY, offsetZ;

    // enabled filters
    Map<LineupController.Slot, Boolean> slotEnabled;
    /**
     * Updated from the renderer by LineupController.getState just before the state is handed out.
     */
    List<String> tagFilters;

    // grenade type string
    String typeKey = "";

    // last tapped marker id and coords
    int markerId, x, y;

    // whether the second phase is shown
    boolean phaseTwo = false;

    // saved rect for each phase
    RectF phaseOneRect;
    RectF phaseTwoRect;

    /**
     * By default only smoke is enabled.
     */
    public LineupState() {
        slotEnabled = new HashMap<>();
        tagFilters = new ArrayList<>();
        slotEnabled.put(LineupController.Slot.SMOKE, true);
        slotEnabled.put(LineupController.Slot.FLASH, false);
        slotEnabled.put(LineupController.Slot.INC, false);
        slotEnabled.put(LineupController.Slot.NADE, false);
        // Only the five toggle slots get a key; PLACE and CHOSEN have no entry.
        slotEnabled.put(LineupController.Slot.XTRA, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor.
        dest.writeString(typeKey);
        dest.writeInt(markerId);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(slotEnabled.size());
        for (Map.Entry<LineupController.Slot, Boolean> entry : slotEnabled.entrySet()) {
            // Each slot is written by ordinal, with -1 standing for a null key.
            dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
            // writeValue records the value's type, so readValue can return it as a Boolean.
            dest.writeValue(entry.getValue());
        }
        // The boolean is stored as a single byte, 1 or 0.
        dest.writeByte(phaseTwo ? (byte) 1 : (byte) 0);
        // A null rectangle is written as null and read back as null.
        dest.writeParcelable(phaseOneRect, flags);
        dest.writeParcelable(phaseTwoRect, flags);
        dest.writeFloat(zoomX);
        dest.writeFloat(zoomY);
        dest.writeFloat(zoomLevel);
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
        dest.writeFloat(offsetZ);
        dest.writeStringList(tagFilters);
    }

    protected LineupState(Parcel in) {
        typeKey = in.readString();
        markerId = in.readInt();
        x = in.readInt();
        y = in.readInt();
        // The count written first tells the loop how many key and value pairs follow.
        int mapSize = in.readInt();
        slotEnabled = new HashMap<>(mapSize);
        for (int i = 0; i < mapSize; i++) {
            int key = in.readInt();
            // Ordinals map back to Slot constants, so this depends on the enum order staying the
            // same.
            LineupController.Slot slotKey = key == -1 ? null : LineupController.Slot.values()[key];
            Boolean val = (Boolean) in.readValue(Boolean.class.getClassLoader());
            slotEnabled.put(slotKey, val);
        }
        phaseTwo = in.readByte() != 0;
        phaseOneRect = in.readParcelable(RectF.class.getClassLoader());
        phaseTwoRect = in.readParcelable(RectF.class.getClassLoader());
        zoomX = in.readFloat();
        zoomY = in.readFloat();
        zoomLevel = in.readFloat();
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        offsetZ = in.readFloat();
        // Reads the list written by writeStringList.
        tagFilters = in.createStringArrayList();
    }

    public static final Creator<LineupState> CREATOR = new Creator<LineupState>() {
        @Override
        public LineupState createFromParcel(Parcel in) {
            return new LineupState(in);
        }

        @Override
        public LineupState[] newArray(int size) {
            return new LineupState[size];
        }
    };
}
