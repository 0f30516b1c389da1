/*
 * Bus event whose constructor accepts a boolean but stores no field.
 */
package app.events;

public class BooleanEvent extends BusSubscriber {
    public BooleanEvent(boolean value) {
    }
}
