package app.events;

public class RatioCountEvent extends BusSubscriber {
    public final int count;
    public final float ratio;

    /**
     * The ratio comes first here; CountRatioEvent takes the same two values with the count first.
     */
    public RatioCountEvent(float f, int i) {
        this.ratio = f;
        this.count = i;
    }
}
