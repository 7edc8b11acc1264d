/*
 * Loads a bitmap into an ImageView on a shared two-thread pool and posts it back to the main
 * thread, after first showing a default drawable. Each call tags the view with its URL, and the
 * bitmap is applied only if the tag still holds that URL, so a recycled view shows only its latest
 * request. load and loadAvatar use the same people placeholder, and loadIcon lets the caller
 * choose one. getSizedUrl is a separate string helper that appends a size parameter to http and
 * https URLs.
 */
package w9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tongwei.yzj.R;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image URL (http, https or file) into a view off the main thread; the default image is
 * shown first and stays when the URL is empty or fails.
 */
public final class ImageLoader {

    /**
     * Two worker threads serve every load in the app; further requests queue behind them.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void load(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, R.drawable.common_img_people);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView, R.drawable.common_img_people);
    }

    public static void loadIcon(Context context, String url, ImageView imageView, int defaultRes) {
        loadImage(context, url, imageView, defaultRes);
    }

    public static void loadImage(Context context, final String url, final ImageView imageView, int defaultRes) {
        imageView.setImageResource(defaultRes);
        // The tag is set before the empty check, so an empty URL still replaces an older pending
        // one, and that older load's bitmap is dropped when it arrives.
        imageView.setTag(R.id.image_loader_url, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            // URL.openStream also reads file URLs, such as the tests' temporary PNGs. Any
            // exception, or bytes that BitmapFactory cannot decode (it returns null), leaves
            // bitmap null.
            try (InputStream in = new URL(url).openStream()) {
                byte[] bytes = IOUtils.toByteArray(in);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
                // the default image stays
            }
            final Bitmap loaded = bitmap;
            // On failure nothing is posted, so the default set at the start stays.
            if (loaded != null) {
                MAIN.post(() -> {
                    // The view may have been rebound to another URL meanwhile.
                    if (TextUtils.equals(url, (String) imageView.getTag(R.id.image_loader_url))) {
                        imageView.setImageBitmap(loaded);
                    }
                });
            }
        });
    }

    /**
     * The server's copy of an http image scaled to the given size; other URLs are kept.
     */
    public static String getSizedUrl(String url, int size) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        // Example: a URL without a query and size 80 gets ?spec=80 appended; a URL that already
        // has a query gets &spec=80.
        return url + (url.contains("?") ? "&" : "?") + "spec=" + size;
    }
}
