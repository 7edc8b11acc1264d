/*
 * Builds one FlutterEngine and ties it to a FlutterIntentConfig. createEngine starts the Dart
 * entry point at the config's route, and attachEngine installs the CHANNEL handler that answers
 * keys from the config's params. releaseEngine removes that handler and destroys the engine, so
 * attachEngine must run before it for the handler to be removed.
 */
package com.galvonex.flutter;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Creates the engine for a config and entry point, answers the Dart side's asks for the config's
 * params on CHANNEL, and releases the engine.
 */
public class FlutterHelper {

    public static final String CHANNEL = "com.galvonex.flutter/params";

    /** The screen that hosts the engine. */
    public interface Callback {
    }

    private final FlutterIntentConfig config;
    private final String entrypoint;
    private final Context context;
    private FlutterEngine.BinaryMessenger messenger;

    public FlutterHelper(FlutterIntentConfig config, String entrypoint, Context context, Callback callback) {
        this.config = config;
        this.entrypoint = entrypoint;
        this.context = context;
    }

    public FlutterEngine createEngine() {
        FlutterEngine engine = new FlutterEngine(context);
        // A null config starts at the route "/".
        engine.getDartExecutor().executeEntrypoint(entrypoint, config == null ? "/" : config.getRoute());
        return engine;
    }

    public void attachEngine(FlutterEngine.BinaryMessenger messenger) {
        this.messenger = messenger;
        // The messenger is kept so releaseEngine can clear this handler. A missing config or key
        // answers null.
        messenger.setMessageHandler(CHANNEL, key -> config == null ? null : config.getParams().get(key));
    }

    public void releaseEngine(FlutterEngine engine) {
        if (messenger != null) {
            // Both steps skip null, so release can be called even when attachEngine never ran or
            // no engine exists.
            messenger.setMessageHandler(CHANNEL, null);
        }
        if (engine != null) {
            engine.destroy();
        }
    }
}
