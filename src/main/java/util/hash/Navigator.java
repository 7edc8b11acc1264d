/*
 * Contract for opening a url from a Context, with a via string and extras.
 */
package util.hash;

import android.content.Context;
import android.os.Bundle;

public interface Navigator {
    void open(Context context, String url, String via, Bundle extras);
}
