/*
 * Hosts list views in a fresh Robolectric activity for adapter tests. show sets the list as the
 * whole content at 1080 by 20000 pixels, so every row gets laid out and getChildAt(i) is item i.
 * It then idles the main looper so pending layout has run before the caller inspects rows.
 */
package adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows an adapter in a list of a Robolectric activity, tall enough to hold every row. */
final class ListHost {

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static <T extends AbsListView> T show(T list, ListAdapter adapter) {
        ((Activity) list.getContext()).setContentView(list, new ViewGroup.LayoutParams(1080, 20000));
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** A file URL of a w x h PNG. */
    static String png(int w, int h) throws IOException {
        // A real PNG on disk, so ImageLoader reads the returned file URL through the same URL
        // stream as a remote image.
        File file = File.createTempFile("img", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }
}
