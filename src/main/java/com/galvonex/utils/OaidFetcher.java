package com.galvonex.utils;

import android.content.Context;

import device.DeviceIdProvider;

/**
 * Asks the device's id provider for its OAID.
 */
final class OaidFetcher {

    interface Callback {
        /** valid: the device supports the id service and gave an id. */
        void onResult(boolean valid, String oaid);
    }

    static void fetch(Context context, Callback callback) {
        DeviceIdProvider.request(context, callback::onResult);
    }
}
