package app.events;

/**
 * Base class for the event types, so each of them inherits unregisterFromBus() and post().
 */
abstract class BusSubscriber {
    public void unregisterFromBus() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    public void post() {
        org.greenrobot.eventbus.EventBus.getDefault().post(this);
    }
}
