package db;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;

/**
 * Image addresses as the server gives them.
 */
public final class BitmapSaver {

    /**
     * A server path (e.g. "/photo/1.png") becomes a full URL on the server host; full URLs are kept.
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return UrlUtils.getFullUrl(url);
    }
}
