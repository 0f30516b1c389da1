package app.marker.model;

/**
 * A standard icon kind of marker, which will be created from resource.
 */
public class ResourceMarker extends MarkerItem {

    /**
     * kind is a drawable resource id passed to ImageView.setImageResource.
     */
    private int kind;

    public ResourceMarker(int kind, int width, int height, String tag) {
        super(width, height, tag);
        this.kind = kind;
    }

    @Override
    public int getKind() {
        return kind;
    }
}
