/*
 * Bus event whose constructor accepts an int but stores nothing.
 */
package app.events;

public class IntEvent extends BusSubscriber {
    public IntEvent(int value) {
    }
}
