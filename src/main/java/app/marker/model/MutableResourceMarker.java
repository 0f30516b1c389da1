/*
 * Marker kind whose drawable resource can be changed. createView reads getKind at creation, so
 * setKind affects only views created afterwards.
 */
package app.marker.model;

public class MutableResourceMarker extends MarkerItem {

    private int kind;

    public MutableResourceMarker(int kind, int width, int height, String tag) {
        super(width, height, tag);
        this.kind = kind;
    }

    @Override
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

}
