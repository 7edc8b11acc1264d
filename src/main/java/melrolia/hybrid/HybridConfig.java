package melrolia.hybrid;

import android.text.TextUtils;

import com.galvonex.android.service.IRuntimeService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hybrid switch and trans host, read on each call from the "hybrid" team param:
 * {"enable": bool, "transHost": host, "src": {...}}.
 */
public final class HybridConfig {

    public static boolean isEnabled() {
        return params().optBoolean("enable");
    }

    public static String getTransHost() {
        return params().optString("transHost");
    }

    private static JSONObject params() {
        String hybrid = ((IRuntimeService) bg.ServiceManager.getInstance().getService("runtime"))
                .teamParams("hybrid", String.class);
        try {
            return new JSONObject(TextUtils.isEmpty(hybrid) ? "{}" : hybrid);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
