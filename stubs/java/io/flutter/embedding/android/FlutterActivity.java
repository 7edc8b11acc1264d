/*
 * Stand-in for the Flutter engine's activity (no registry serves the Flutter engine). It runs the
 * calls in the order Flutter makes them: onCreate asks provideFlutterEngine, then
 * configureFlutterEngine; the background mode is applied to the window; an engine it made itself
 * is destroyed in onDestroy. In place of Flutter's view it shows what the engine runs.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;
    private boolean ownEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            ownEngine = true;
            flutterEngine = new FlutterEngine(this);
        }
        // Unlike Flutter, whose default configureFlutterEngine registers the app's generated
        // plugins, this empty body registers none.
        configureFlutterEngine(flutterEngine);
        if (getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView view = new TextView(this);
        view.setText("Flutter " + flutterEngine.getDartExecutor().getEntrypoint() + " " + flutterEngine.getDartExecutor().getRoute());
        setContentView(view);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Always opaque in this stub, whereas Flutter reads the background mode from the launching
     * intent's extras.
     */
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownEngine) {
            flutterEngine.destroy();
        }
    }
}
