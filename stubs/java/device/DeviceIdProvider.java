package device;

import android.content.Context;

/**
 * Stand-in for the device's OAID id service. By default it answers as a device without the
 * service does: not supported, no id. A run or test gives the device an id with setId.
 */
public final class DeviceIdProvider {

    public interface Listener {
        void onId(boolean supported, String id);
    }

    private static volatile String id;

    /** The id this device hands out; null for a device without the id service. */
    public static void setId(String deviceId) {
        id = deviceId;
    }

    public static void request(Context context, Listener listener) {
        String current = id;
        listener.onId(current != null, current);
    }
}
