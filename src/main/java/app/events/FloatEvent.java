/*
 * Bus event that carries a single float value to subscribers.
 */
package app.events;

public class FloatEvent extends BusSubscriber {
    public float value;

    public FloatEvent(float value) {
        this.value = value;
    }
}
