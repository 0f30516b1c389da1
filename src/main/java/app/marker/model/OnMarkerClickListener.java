/*
 * Called on touch release with the marker's data and its item's tag.
 */
package app.marker.model;

public interface OnMarkerClickListener {
    public void onMarkerClick(MarkerData data, String itemTag);
}
