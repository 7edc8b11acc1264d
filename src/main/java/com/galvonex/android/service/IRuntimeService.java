/*
 * Declares a lookup by key for device-kept team params, cast to the type the caller asks for.
 */
package com.galvonex.android.service;

public interface IRuntimeService {

    /** The team param kept on the device under key, or null. */
    <T> T teamParams(String key, Class<T> type);
}
