/*
 * Package-private empty class with no fields and no behaviour.
 */
package app.events;

class EventMarker {
    EventMarker() {
    }
}
