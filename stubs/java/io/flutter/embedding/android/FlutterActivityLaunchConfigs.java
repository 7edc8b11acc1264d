/*
 * Stand-in for the Flutter engine's launch settings: the activity's background modes.
 */
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {

    public enum BackgroundMode { opaque, transparent }
}
