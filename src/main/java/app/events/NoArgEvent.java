/*
 * Bus event with no payload; the event type alone is the signal.
 */
package app.events;

public class NoArgEvent extends BusSubscriber {
}
