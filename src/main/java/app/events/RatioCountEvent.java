package app.events;

public class RatioCountEvent extends BusSubscriber {
    public final int count;
    public final float size;

    /**
     * The size comes first here; CountRatioEvent takes the same two values with the count first.
     */
    public RatioCountEvent(float size, int count) {
        this.size = size;
        this.count = count;
    }
}
