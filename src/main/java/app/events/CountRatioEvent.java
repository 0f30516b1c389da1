package app.events;

public class CountRatioEvent extends BusSubscriber {
    public int count;
    public float ratio;

    /**
     * The count comes first here, and both fields stay mutable, unlike those in RatioCountEvent.
     */
    public CountRatioEvent(int i, float f) {
        this.count = i;
        this.ratio = f;
    }
}
