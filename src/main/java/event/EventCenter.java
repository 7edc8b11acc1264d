package event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: EventBus's default bus (subscribers register and use @Subscribe).
 */
public final class EventCenter {

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
