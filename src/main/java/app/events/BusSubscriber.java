package app.events;

/**
 * Base class for the event types, so each of them inherits unregisterFromBus().
 */
abstract class BusSubscriber {
    public void unregisterFromBus() {
        org.greenrobot.eventbus.c_2.c().j(this);
    }
}
