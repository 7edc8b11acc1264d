/*
 * Routes app IDs and file-transfer hosts using two maps parsed from JSON team parameters returned
 * by the runtime service. One is keyed by file scene and holds upload and download hosts; the
 * other is keyed by in-app ID and holds an out-app ID and a transfer host. A single lazily created
 * instance owns both maps: the private getters build each map on first use, and reload refills
 * them in place. Public static lookups check HybridConfig.isEnabled and their input first, then
 * fall back to a caller-given default or the HostConfig default host. Loads and lookups all hold
 * the class lock, so a lookup does not see a half-filled map.
 */
package melrolia.hybrid;

import android.text.TextUtils;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.melrolia.model.FileScene;
import com.galvonex.melrolia.model.HybridItem;

import common.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HybridAppRouter {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to threads that skip the lock.
     */
    private static volatile HybridAppRouter instance;
    /**
     * Scene key to FileScene; null until the first getFileScenes or reload call.
     */
    private Map<String, FileScene> fileScenes;
    /**
     * In-app ID to HybridItem; null until first use. Out-app IDs are only in the values, which is
     * why lookups by out-app ID scan them.
     */
    private Map<String, HybridItem> hybridItems;

    /**
     * True only when routing is on and appId is an in-app key; an ID known only as an out-app ID
     * gives false here.
     */
    public static synchronized boolean hasHybridItem(String appId) {
        if (!HybridConfig.isEnabled() || TextUtils.isEmpty(appId)) {
            return false;
        }

        return getInstance().getHybridItems().containsKey(appId);
    }

    public static synchronized boolean hasOutAppId(String appId) {
        if (!HybridConfig.isEnabled() || TextUtils.isEmpty(appId)) {
            return false;
        }
        for (HybridItem hybridItem : getInstance().getHybridItems().values()) {
            if (TextUtils.equals(hybridItem.outAppId, appId)) {
                return true;
            }
        }
        return false;
    }

    private static String ensureHttps(String url) {
        if (!(TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://"))) {
            return "https://" + url;
        }
        return url;
    }

    /**
     * Expects an object keyed by scene whose values are objects with optional upload and download
     * strings; optString gives an empty string for a missing key, and ensureHttps leaves that
     * empty.
     */
    private static synchronized void loadFileScenes(Map<String, FileScene> target) {
        String domains = ((IRuntimeService) bg.ServiceManager.getInstance().getService("runtime"))
                .teamParams("domains", String.class);
        // Cleared before parsing, so an empty parameter leaves an empty map, and a parse error
        // keeps only the scenes added before it.
        target.clear();
        if (TextUtils.isEmpty(domains)) return;
        try {
            JSONObject json = new JSONObject(domains);
            if (json.length() > 0) {
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (TextUtils.isEmpty(key)) continue;
                    // getJSONObject throws when a value is not an object; the catch then ends the
                    // loop, so later scenes are not loaded.
                    JSONObject meta = json.getJSONObject(key);
                    FileScene scene = new FileScene();
                    scene.upload = ensureHttps(meta.optString("upload"));
                    scene.download = ensureHttps(meta.optString("download"));
                    target.put(key, scene);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shape {src:{appId:{inAppId:outAppId}}}; if any level is missing, the method
     * returns and the map stays empty.
     */
    private static synchronized void loadHybridItems(Map<String, HybridItem> target) {
        String hybrid = ((IRuntimeService) bg.ServiceManager.getInstance().getService("runtime"))
                .teamParams("hybrid", String.class);
        target.clear();
        if (TextUtils.isEmpty(hybrid)) return;
        try {
            JSONObject json = new JSONObject(hybrid);
            if (!json.has("src")) return;
            JSONObject src = json.optJSONObject("src");
            if (src == null || !src.has("appId")) return;
            JSONObject appIdMap = src.optJSONObject("appId");
            if (appIdMap == null) return;
            for (Iterator<String> it = appIdMap.keys(); it.hasNext(); ) {
                String inAppId = it.next();
                if (TextUtils.isEmpty(inAppId)) continue;
                Object outValue = appIdMap.opt(inAppId);
                // Non-string and blank values are skipped, so {a:5} or {a:" "} adds no item.
                if (!(outValue instanceof String)) continue;
                String outAppId = String.valueOf(outValue);
                if (StringUtils.isBlank(outAppId)) continue;
                HybridItem item = new HybridItem();
                item.transHost = ensureHttps(HybridConfig.getTransHost());
                item.inAppId = inAppId;
                item.outAppId = outAppId;
                target.put(inAppId, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built on the first call and cached; later calls return the same map without asking the
     * runtime service again, until reload runs.
     */
    private synchronized Map<String, FileScene> getFileScenes() {
        if (fileScenes == null) {
            fileScenes = new HashMap<>();
            loadFileScenes(fileScenes);
        }
        return fileScenes;
    }

    /**
     * The scene's download host wins only if supportHybrid is true, the scene is known and its
     * download value is non-empty; otherwise defaultHost is returned.
     */
    public static synchronized String pickDownloadUrl(boolean supportHybrid,
                                                      String fileScene,
                                                      String defaultHost) {
        if (supportHybrid && !TextUtils.isEmpty(fileScene)) {
            FileScene scene = getInstance().getFileScenes().get(fileScene);
            if (scene != null && !TextUtils.isEmpty(scene.download)) {
                return scene.download;
            }
        }
        return defaultHost;
    }

    /**
     * Same rule as pickDownloadUrl, applied to the scene's upload field.
     */
    private static synchronized String pickUploadUrl(boolean supportHybrid,
                                                     String fileScene,
                                                     String defaultHost) {
        if (supportHybrid && !TextUtils.isEmpty(fileScene)) {
            FileScene scene = getInstance().getFileScenes().get(fileScene);
            if (scene != null && !TextUtils.isEmpty(scene.upload)) {
                return scene.upload;
            }
        }
        return defaultHost;
    }

    private synchronized Map<String, HybridItem> getHybridItems() {
        if (hybridItems == null) {
            hybridItems = new HashMap<>();
            loadHybridItems(hybridItems);
        }
        return hybridItems;
    }

    /**
     * Returns originId itself when routing is off, the ID is unknown, or its out-app ID is empty.
     */
    public static synchronized String getOutAppId(String originId) {
        if (!HybridConfig.isEnabled() || TextUtils.isEmpty(originId)) {
            return originId;
        }
        HybridItem item = getInstance().getHybridItems().get(originId);
        return item == null || TextUtils.isEmpty(item.outAppId) ? originId : item.outAppId;
    }

    /**
     * Accepts either ID of a pair: with {a:b}, a gives b, b gives b because it matches an out-app
     * ID, and c gives defaultAppId.
     */
    public static synchronized String resolveAppId(String appId, String defaultAppId) {
        if (!HybridConfig.isEnabled() || TextUtils.isEmpty(appId)) {
            return defaultAppId;
        }

        HybridItem byInApp = getInstance().getHybridItems().get(appId);
        if (byInApp != null && !TextUtils.isEmpty(byInApp.outAppId)) {
            return byInApp.outAppId;
        }

        for (HybridItem item : getInstance().getHybridItems().values()) {
            if (TextUtils.equals(item.outAppId, appId)) {
                return appId;
            }
        }
        return defaultAppId;
    }

    /**
     * Matches appId against both in-app and out-app IDs and returns the transHost of the first
     * item found in HashMap iteration order.
     */
    private static synchronized String findTransHost(String appId, String defaultHost) {
        if (!HybridConfig.isEnabled() || TextUtils.isEmpty(appId)) {
            return defaultHost;
        }
        for (HybridItem item : getInstance().getHybridItems().values()) {
            if (TextUtils.equals(item.inAppId, appId) || TextUtils.equals(item.outAppId, appId)) {
                return item.transHost;
            }
        }
        return defaultHost;
    }

    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static HybridAppRouter getInstance() {
        if (instance == null) {
            synchronized (bg.ServiceManager.class) {
                if (instance == null) {
                    instance = new HybridAppRouter();
                }
            }
        }
        return instance;
    }

    /**
     * 重新加载配置
     */
    public void reload() {
        // Only the class lock, which every lookup takes first, so a reload and a lookup can't deadlock.
        synchronized (HybridAppRouter.class) {
            // Maps are created here if reload runs before any lookup; otherwise the existing maps
            // are cleared and refilled by the load methods.
            if (fileScenes == null) {
                fileScenes = new HashMap<>();
            }
            if (hybridItems == null) {
                hybridItems = new HashMap<>();
            }
            loadFileScenes(fileScenes);
            loadHybridItems(hybridItems);
        }
    }

    /**
     * Passes the enabled flag as supportHybrid and the HostConfig default host as the fallback.
     */
    public static synchronized String getDownloadUrl(String fileScene) {
        return pickDownloadUrl(HybridConfig.isEnabled(), fileScene, rk.HostConfig.getDefaultHost());
    }

    public static synchronized String getUploadUrl(String fileScene) {
        return pickUploadUrl(HybridConfig.isEnabled(), fileScene, rk.HostConfig.getDefaultHost());
    }

    public static synchronized String getTransHost(String appId) {
        return findTransHost(appId, rk.HostConfig.getDefaultHost());
    }
}
