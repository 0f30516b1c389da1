/*
 * Bus event carrying an int count and a float size to subscribers.
 */
package app.events;

public class CountRatioEvent extends BusSubscriber {
    public int count;
    public float size;

    public CountRatioEvent(int count, float size) {
        this.count = count;
        this.size = size;
    }
}
