/*
 * Carries a route and a string map to a Flutter screen. Because it is Serializable and the map is
 * typed as HashMap, it can travel in an Intent extra.
 */
package com.galvonex.flutter;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a Flutter screen opens: its route and the params the Dart side may ask for.
 */
public class FlutterIntentConfig implements Serializable {

    private final String route;
    private final HashMap<String, String> params;

    public FlutterIntentConfig(String route, HashMap<String, String> params) {
        this.route = route;
        this.params = params;
    }

    public String getRoute() {
        return route;
    }

    /**
     * Returns the stored map itself, so a caller's changes are seen by FlutterHelper.
     */
    public HashMap<String, String> getParams() {
        return params;
    }
}
