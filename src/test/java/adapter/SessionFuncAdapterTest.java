/*
 * Checks how SessionFuncAdapter renders a map of functions in a three-column grid: names, icons,
 * new badges, badge layout, click forwarding and cleanup of a reused row. The icon string decides
 * the kind of icon. An http URL goes to ImageLoader with the normal app drawable as placeholder; a
 * resolvable drawable name becomes the ImageView's background with no foreground drawable; an
 * unknown name falls back to the normal app drawable. Each item's badge view is stored as the tag
 * of its ll_btn_item view.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tongwei.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import vk.AppItem;

@RunWith(RobolectricTestRunner.class)
public class SessionFuncAdapterTest {

    private static AppItem item(String name, String icon, int isNew) {
        AppItem item = new AppItem();
        item.appName = name;
        item.iconUrl = icon;
        item.isNew = isNew;
        return item;
    }

    @Test
    public void functionsShowNamesIconsAndBadgesAndForwardClicks() {
        Activity activity = ListHost.activity();
        // Turns on the flag that gives the add-app entry a badge despite isNew 0. commit writes it
        // synchronously, before the adapter is built.
        activity.getSharedPreferences("feature_flags", Context.MODE_PRIVATE).edit()
                .putBoolean("first_manager_group_app", true).commit();
        // Insertion order fixes each function's grid position, which the assertions rely on.
        LinkedHashMap<String, AppItem> functions = new LinkedHashMap<>();
        // Only the tag and placeholder are checked for this icon, so the outcome of the remote
        // load does not matter.
        functions.put("vote", item("Vote", "http://127.0.0.1:9/vote.png", 1));
        functions.put("add", item("Add app", "app_img_app_circle", 0));
        functions.put("file", item("File", "no_such_icon", 0));
        List<View> clicked = new ArrayList<>();
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        SessionFuncAdapter adapter = new SessionFuncAdapter(activity, functions, clicked::add);
        ListHost.show(grid, adapter);

        assertEquals("Vote", ((TextView) grid.getChildAt(0).findViewById(R.id.session_func_item_text)).getText().toString());
        ImageView http = grid.getChildAt(0).findViewById(R.id.session_func_item_icon);
        // An http icon goes to the image loader, the default icon showing meanwhile.
        assertEquals("http://127.0.0.1:9/vote.png", http.getTag(R.id.image_loader_url));
        assertEquals(R.drawable.app_img_app_normal, shadowOf(http.getDrawable()).getCreatedFromResId());
        ImageView local = grid.getChildAt(1).findViewById(R.id.session_func_item_icon);
        assertEquals(R.drawable.app_img_app_circle, shadowOf(local.getBackground()).getCreatedFromResId());
        assertNull(local.getDrawable());
        ImageView unknown = grid.getChildAt(2).findViewById(R.id.session_func_item_icon);
        assertEquals(R.drawable.app_img_app_normal, shadowOf(unknown.getDrawable()).getCreatedFromResId());

        // New items and the add-app entry (its flag on) carry a badge.
        assertEquals(View.VISIBLE, badge(grid, 0).getVisibility());
        assertEquals(View.VISIBLE, badge(grid, 1).getVisibility());
        assertEquals(View.GONE, badge(grid, 2).getVisibility());
        // The badge's own tag is the AppItem it belongs to.
        assertSame(functions.get("vote"), badge(grid, 0).getTag());
        View vote = grid.getChildAt(0).findViewById(R.id.ll_btn_item);
        // A 9 dp dot 2 dp inside the item's top right corner (mdpi: 1 px per dp).
        assertEquals(List.of(vote.getWidth() - 11, 2, 9, 9), List.of(badge(grid, 0).getLeft(),
                badge(grid, 0).getTop(), badge(grid, 0).getWidth(), badge(grid, 0).getHeight()));

        // Clicking hides that item's badge and passes the ll_btn_item view itself to the callback.
        vote.performClick();
        assertEquals(View.GONE, badge(grid, 0).getVisibility());
        assertEquals(List.of(vote), clicked);

        // A recycled row drops the remote icon and the badge of the item it showed before.
        View row = adapter.getView(1, grid.getChildAt(0), grid);
        assertNull(((ImageView) row.findViewById(R.id.session_func_item_icon)).getDrawable());
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.ll_btn_item).getTag()).getVisibility());
        row = adapter.getView(2, row, grid);
        assertEquals(View.GONE, ((View) row.findViewById(R.id.ll_btn_item).getTag()).getVisibility());
    }

    private static View badge(GridView grid, int i) {
        // Reads the badge through ll_btn_item's tag, where the adapter keeps it.
        return (View) grid.getChildAt(i).findViewById(R.id.ll_btn_item).getTag();
    }
}
