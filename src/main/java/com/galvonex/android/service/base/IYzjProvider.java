/*
 * The contract ServiceManager relies on: register calls applyOptions and files the provider under
 * getServiceName, and getService calls newService.
 */
package com.galvonex.android.service.base;

import android.content.Context;

/**
 * Provides one service of the registry (bg.ServiceManager) under its name.
 */
public interface IYzjProvider<T> {

    /** Called once when the provider is registered. */
    void applyOptions(Context context);

    /**
     * Called on each lookup, with the context from the latest registration.
     */
    T newService(Context context);

    String getServiceName();
}
