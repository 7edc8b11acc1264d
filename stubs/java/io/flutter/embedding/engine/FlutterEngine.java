/*
 * Stand-in for the Flutter engine (no registry serves it). It runs no Dart: it holds the entry
 * point and route it was told to run, a messenger whose channels deliver a message to the handler
 * set on them and give back its answer (as Dart's calls would get it), and whether it is destroyed.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngine {

    /** Runs the Dart side; getBinaryMessenger() is its messenger. */
    public static class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();
        private String entrypoint;
        private String route;

        public void executeEntrypoint(String entrypoint, String route) {
            this.entrypoint = entrypoint;
            this.route = route;
        }

        public String getEntrypoint() {
            return entrypoint;
        }

        public String getRoute() {
            return route;
        }

        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }

    /** Messages between the app and Dart, by channel. */
    public static class BinaryMessenger {
        private final Map<String, MessageHandler> handlers = new HashMap<>();

        public void setMessageHandler(String channel, MessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        /** Delivers a message on a channel; null when no handler is set. */
        public String send(String channel, String message) {
            MessageHandler handler = handlers.get(channel);
            // The handler's reply comes back at once as the return value, unlike Flutter's
            // BinaryMessenger, which sends ByteBuffer messages and delivers replies through a
            // callback.
            return handler == null ? null : handler.onMessage(message);
        }
    }

    public interface MessageHandler {
        String onMessage(String message);
    }

    private final DartExecutor executor = new DartExecutor();
    private boolean destroyed;

    /**
     * The context is ignored, and no native engine is started, unlike Flutter's constructor.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return executor;
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
