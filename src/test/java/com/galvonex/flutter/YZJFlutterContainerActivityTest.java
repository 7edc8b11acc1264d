/*
 * Checks the Flutter container screen against its intent config and its display density.
 * container() prepares an unstarted screen for the "/approval" route with a userId parameter, and
 * each test decides how far to drive its lifecycle. The care mode test switches care mode on
 * through the care page before it builds the container.
 */
package com.galvonex.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.galvonex.care.CareMainActivity;
import com.galvonex.care.R;

import io.flutter.embedding.engine.FlutterEngine;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YZJFlutterContainerActivityTest {

    /**
     * Read once from the system resources, which no test changes, so it stays the unscaled density
     * even after a test writes 7 into the application's or the activity's metrics.
     */
    private final float normal = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Only builds the controller: setup() runs the whole start lifecycle, while get() alone
     * returns an activity that already has a base context but has not been created.
     */
    private ActivityController<YZJFlutterContainerActivity> container() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "u1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YZJFlutterContainerActivity.class)
                .putExtra("EXTRA_INTENT_CONFIG", new FlutterIntentConfig("/approval", params));
        return Robolectric.buildActivity(YZJFlutterContainerActivity.class, intent);
    }

    private void turnCareModeOn() {
        Robolectric.buildActivity(CareMainActivity.class).setup().get().findViewById(R.id.care_switch).performClick();
    }

    @Test
    public void startsWithItsConfigAndReleasesTheEngineOnDestroy() {
        ActivityController<YZJFlutterContainerActivity> controller = container().setup();
        FlutterEngine engine = controller.get().getFlutterEngine();
        assertEquals("main", engine.getDartExecutor().getEntrypoint());
        assertEquals("/approval", engine.getDartExecutor().getRoute());
        // The userId parameter of the config comes back over FlutterHelper.CHANNEL, so a send of
        // "userId" answers "u1". After destroy, the same send answers null.
        assertEquals("u1", engine.getDartExecutor().getBinaryMessenger().send(FlutterHelper.CHANNEL, "userId"));
        controller.pause().stop().destroy();
        assertTrue(engine.isDestroyed());
        assertNull(engine.getDartExecutor().getBinaryMessenger().send(FlutterHelper.CHANNEL, "userId"));
    }

    @Test
    public void careModeOffGivesTheNormalDensity() {
        YZJFlutterContainerActivity activity = container().setup().get();
        // Writing 7 into the returned metrics and reading again still gives the normal density, so
        // with care mode off getResources hands back unscaled metrics.
        activity.getResources().getDisplayMetrics().density = 7f;
        assertEquals(normal, activity.getResources().getDisplayMetrics().density, 0f);
    }

    @Test
    public void underCareModeTheFirstCallIsNormalAndADialogGetsTheZoom() throws Exception {
        turnCareModeOn();
        // Set before the activity exists, so the check below shows that the container's base
        // context does not take the application's density.
        RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density = 7f;
        YZJFlutterContainerActivity activity = container().get();
        DisplayMetrics metrics = activity.getBaseContext().getResources().getDisplayMetrics();
        assertEquals(normal, metrics.density, 0f);
        metrics.density = 7f;
        // Called only for its effect on the shared metrics object; outside a dialog it leaves the
        // 7 in place.
        activity.getResources();
        assertEquals(7f, metrics.density, 0f);
        // A dialog on the activity itself (no theme wrapper): Robolectric doubles the framework's
        // frames, and only this way is the Dialog frame within the ones getResources reads.
        Constructor<Dialog> dialog = Dialog.class.getDeclaredConstructor(Context.class, int.class, boolean.class);
        dialog.setAccessible(true);
        dialog.newInstance(activity, 0, false);
        // Under care mode the dialog's read scales the normal density by 1.25, so 2.0 becomes 2.5,
        // whatever value the metrics held before.
        assertEquals(normal * 1.25f, metrics.density, 1e-6f);
    }
}
