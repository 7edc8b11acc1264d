/*
 * Checks that AppGridAdapter, shown in a three-column grid, loads a remote logo into the first
 * cell, keeps the circle placeholder when the logo path is null, and shows names. It also checks
 * that the check mark follows the selected app id. The logo is a file URL from ListHost.png, so
 * the real ImageLoader decodes it off the main thread and the test waits on the main looper for
 * it.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.AppInfo;
import com.tongwei.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import testing.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class AppGridAdapterTest {

    private static AppInfo app(String id, String name, String logo) {
        AppInfo app = new AppInfo();
        app.appid = id;
        app.appName = name;
        app.logoPath = logo;
        return app;
    }

    @Test
    public void gridShowsIconsNamesAndChecksOnlyTheSelectedApp() throws Exception {
        Activity activity = ListHost.activity();
        AppGridAdapter adapter = new AppGridAdapter(activity, Arrays.asList(
                app("a1", "Mail", ListHost.png(3, 5)), app("a2", "Notes", null), app(null, "Draft", null)));
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        ListHost.show(grid, adapter);
        ImageView logo = grid.getChildAt(0).findViewById(R.id.ic_app_ico);
        // A width of 3 identifies the decoded 3x5 test image, as opposed to any other bitmap
        // drawable.
        MainLooper.await(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 3, 5000);
        assertEquals(R.drawable.app_img_app_circle, shadowOf(
                ((ImageView) grid.getChildAt(1).findViewById(R.id.ic_app_ico)).getDrawable()).getCreatedFromResId());
        assertEquals("Notes", ((TextView) grid.getChildAt(1).findViewById(R.id.ic_app_name)).getText().toString());
        // With nothing selected yet, no cell is checked.
        assertChecks(grid, false, false, false);

        // Selecting a2 checks only the second cell.
        adapter.setSelectedAppId("a2");
        assertChecks(grid, false, true, false);
        // An app without an id is never checked, not even when no app is selected.
        adapter.setSelectedAppId(null);
        assertChecks(grid, false, false, false);
    }

    private static void assertChecks(GridView grid, boolean... checked) {
        // Idles the main looper first, so any redraw posted by the selection change has run before
        // visibilities are read. An unchecked cell is INVISIBLE, not GONE.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < checked.length; i++) {
            assertEquals("app " + i, checked[i] ? View.VISIBLE : View.INVISIBLE,
                    grid.getChildAt(i).findViewById(R.id.iv_check).getVisibility());
        }
    }
}
