/*
 * Keeps one device identifier stable across calls by mirroring it in SharedPreferences and in a
 * hidden file in the external storage root. Each copy is AES-encrypted together with the current
 * domain, so only a matching domain can read it back. Callers use getOaid, getOaidCached or
 * getOaidAsync, which check the in-memory oaidResult and otherwise call requestOaid. That method
 * restores from storage first, then reuses the cached oaid string, and only then asks OaidFetcher.
 * A failed or placeholder fetch is replaced by a random id, and every result carries a numeric
 * source code that needsRefresh later inspects.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;

import common.ResourceUtils;
import common.StringUtils;

/**
 * 获取OAID管理类
 * oaid: “OAID”+32位小写MD5后的摘要（长度36）
 * <p>
 * 先尝试从各个存储地获取OAID，存在，则直接使用。
 * 如果都不存在，则重新获取OAID并保存。
 */
public final class OaidManager {
    /**
     * Lazily created singleton; the second null check inside the class lock keeps two threads from
     * both constructing it.
     */
    private static OaidManager sInstance;

    public static OaidManager getInstance() {
        if (sInstance == null) {
            synchronized (OaidManager.class) {
                if (sInstance == null) {
                    sInstance = new OaidManager();
                }
            }
        }
        return sInstance;
    }


    private OaidManager() {
    }

    //保存OAID
    private void saveIdToPrefs(String oaid) {
        clearLegacyId();
        // 存入SharedPreferences
        String strictOaid = aesEncrypt(ResourceUtils.getDomain() + "==" + oaid);
        SharedPreferences sp = ResourceUtils.getContext().getSharedPreferences(
                "system", Activity.MODE_PRIVATE);
        sp.edit().putString("deviceIDStrict", strictOaid)
                .apply();
    }

    /**
     * Reads the legacy unencrypted id; an absent key gives an empty string, which isUsableId
     * rejects.
     */
    private String readPrefId() {
        SharedPreferences sp = ResourceUtils.getContext().getSharedPreferences(
                "system", Activity.MODE_PRIVATE);
        return sp.getString("deviceID", "");
    }

    /**
     * The saveOAIDLocal flag marks that restoreOrStore has already written the cached oaid. While
     * it is true restoreOrStore does nothing, and requestOaid resets it to false before trying
     * again.
     */
    private void saveOaidLocalFlag(boolean flag) {
        SharedPreferences sp = ResourceUtils.getContext().getSharedPreferences(
                "system", Activity.MODE_PRIVATE);
        sp.edit().putBoolean("saveOAIDLocal", flag).apply();
    }

    private boolean isSaveLocal() {
        SharedPreferences sp = ResourceUtils.getContext().getSharedPreferences(
                "system", Activity.MODE_PRIVATE);
        return sp.getBoolean("saveOAIDLocal", false);
    }

    private void clearLegacyId() {
        SharedPreferences sp = ResourceUtils.getContext().getSharedPreferences(
                "system", Activity.MODE_PRIVATE);
        sp.edit().remove("deviceID").apply();
    }

    /**
     * Decrypts the stored value and splits it on "==". Only a two-part value whose first part
     * equals the current domain yields the id, so a failed decryption (one empty part), another
     * domain or an id containing "==" all give an empty string.
     */
    @NonNull
    private String readStrictPrefId() {
        SharedPreferences sp = ResourceUtils.getContext().getSharedPreferences(
                "system", Activity.MODE_PRIVATE);
        String deviceId = sp.getString("deviceIDStrict", "");
        if (StringUtils.isBlank(deviceId))
            return "";
        String domainAndId = aesDecrypt(deviceId);
        String[] _domainAndId = domainAndId.split("==");
        if (_domainAndId.length == 2 && _domainAndId[0].equals(ResourceUtils.getDomain())) {
            return _domainAndId[1];
        }
        return "";
    }

    /**
     * Mirrors readStrictPrefId for the .yzj_id file but returns null instead: when permission is
     * missing, the file is absent or blank, the domain differs, or reading throws. The stream is
     * closed in every case.
     */
    @Nullable
    private String readIdFromFile() {
        if (!hasStoragePermission()) {
            return null;
        }
        FileInputStream is = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), ".yzj_id");
            if (!file.exists())
                return null;
            is = new FileInputStream(file);
            String idStr = IOUtils.toString(is);
            if (StringUtils.isBlank(idStr))
                return null;
            String domainAndId = aesDecrypt(idStr);
            String[] _domainAndId = domainAndId.split("==");
            if (_domainAndId.length == 2 && _domainAndId[0].equals(ResourceUtils.getDomain())) {
                return _domainAndId[1];
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * An existing usable file id wins: if the file already holds an id that passes isUsableId with
     * the given check, nothing is written, even when it differs from oaid. An unreadable,
     * foreign-domain or rejected file is deleted and rewritten with the encrypted domain==oaid
     * pair. Failures are only logged.
     */
    private void saveIdToFile(String oaid, boolean check) {
        if (!hasStoragePermission())
            return;
        if (TextUtils.isEmpty(oaid))
            return;
        FileOutputStream fos = null;

        try {
            // 创建文件
            String fileId = readIdFromFile();
            File file = new File(Environment.getExternalStorageDirectory(), ".yzj_id");
            if (file.exists()) {
                if (isUsableId(fileId, check))
                    return;
                else
                    file.delete();
            }
            fos = new FileOutputStream(file);
            // 加密
            IOUtils.write(aesEncrypt(ResourceUtils.getDomain() + "==" + oaid), fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Encrypts with a fixed key and returns Base64 text; any failure is logged and yields an empty
     * string, which the readers later treat as no id.
     */
    @NonNull
    private String aesEncrypt(String source) {
        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            final SecretKeySpec skeySpec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(),
                    "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            final byte[] encrypted = cipher.doFinal(source.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Inverse of aesEncrypt with the same key and transformation. Bad Base64, wrong padding or any
     * other failure is logged and gives an empty string, which the domain check then rejects.
     */
    @NonNull
    private String aesDecrypt(String encrypted) {
        try {
            final byte[] original = Base64.decode(encrypted, Base64.DEFAULT);
            final SecretKeySpec skeySpec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(),
                    "AES");
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            final byte[] result = cipher.doFinal(original);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Blank ids are never usable. With check false any non-blank id is accepted; with check true,
     * ids flagged by isKnownOaid are rejected too. Callers pass a request's outdate flag as check.
     */
    private boolean isUsableId(String id, boolean check) {
        if (StringUtils.isBlank(id)) {
            return false;
        }
        if (!check)
            return true;
        return !isKnownOaid(id);
    }

    /**
     * Flags an id that matches OAID_VALUES or uses at most two distinct characters. For example
     * "aaaa" has one and "abab" has two, so both are flagged, while any buildOaidString output has
     * at least the four distinct letters of its OAID prefix.
     */
    private boolean isKnownOaid(String id) {
        for (String knownId : OAID_VALUES) {
            if (TextUtils.equals(id, knownId)) {
                return true;
            }
        }
        return countUniqueChars(id) <= 2;
    }

    /**
     * Counts distinct chars by adding each one as a one-character string to a set; empty or null
     * input gives 0.
     */
    private static int countUniqueChars(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }

        Set<String> sets = new HashSet<>();

        char[] chars = s.toCharArray();
        for (char c : chars) {
            String key = String.valueOf(c);
            sets.add(key);
        }

        return sets.size();
    }

    /**
     * Fixed ids that isKnownOaid treats as unusable when checking is on.
     */
    private static final String[] OAID_VALUES = new String[]{
            "OAID9f89c84a559f573636a47ff8daed0d33",
            "OAIDcd9e459ea708a948d5c2f5a6ca8838cf",
            "OAIDcfcd208495d565ef66e7dff9f98764da",
            "OAID5284047f4ffb4e04824a2fd1d1f0cd62"
    };


    /**
     * Receives only non-blank ids; when no usable id is produced it is not called at all.
     */
    public interface OaidCallback {
        void onOaid(String oaid);
    }

    private String oaid;
    /**
     * Current answer plus its source code; every reader treats it as absent unless isValidResult
     * holds.
     */
    private OaidResult oaidResult;

    /**
     * 获取OAID。
     *
     * @return oaid
     */
    public String getOaid() {
        // Same as getOaidCached without a callback, so it returns null whenever no valid result
        // was already cached, even though the request it starts may produce one.
        return getOaidCached(null);
    }


    /**
     * 先获取缓存，如果缓存有效，就直接回调；
     * 否则重新获取
     *
     * @return 缓存的oaid，没有则为null
     */
    public String getOaidCached(OaidCallback callback) {
        // When a usable oaid string is cached but no result is, it first tries restoreOrStore
        // without checks. If there is still no valid result, it runs requestOaid and returns null,
        // so any id reaches only the callback. Otherwise it hands the cached id to the callback
        // and also returns it.
        if (!StringUtils.isBlank(oaid) && !TextUtils.equals(oaid, "@ERR@OAID@SERIAL")
                && !isValidResult(oaidResult)) {
            restoreOrStore(oaid, false, false);
        }
        if (!isValidResult(oaidResult)) {
            synchronized (this) {
                requestOaid(false, false, callback);
            }
            return null;
        } else {
            // 已有有效结果，直接回调
            if (oaidResult != null) {
                String ret = oaidResult.getOaid();
                if (callback != null) {
                    callback.onOaid(ret);
                }
                return ret;
            }
        }
        return null;
    }

    private boolean isValidResult(OaidResult result) {
        return result != null && !StringUtils.isBlank(result.getOaid());
    }

    /**
     * 获取OAID。
     *
     * @param callback 回调
     */
    public void getOaidAsync(OaidCallback callback) {
        // A cached result is dropped and requested again when it is a flagged id (outdate), or
        // when needsRefresh sees a different usable id in the file (dismatch). Those flags turn on
        // the known-id check and make resolveStoredId prefer the file copy. Otherwise the cached
        // id goes straight to the callback; with no cached result, requestOaid runs without flags.
        if (isValidResult(oaidResult)) {
            boolean outdate = isKnownOaidResult(oaidResult);
            boolean dismatch = needsRefresh(oaidResult);
            if (outdate || dismatch) {
                // 缓存的OAID无效或与文件中存储的不一致，重新获取
                oaid = null;
                oaidResult = null;
                synchronized (this) {
                    requestOaid(outdate, dismatch, callback);
                }
                return;
            }
            if (callback != null) {
                callback.onOaid(oaidResult.getOaid());
            }
        } else {
            synchronized (this) {
                requestOaid(false, false, callback);
            }
        }
    }

    private boolean isKnownOaidResult(OaidResult result) {
        return isKnownOaid(result.getOaid());
    }

    private boolean isKnownEmptyId(String oaid) {
        for (String knownId : EMPTY_IDS) {
            if (TextUtils.equals(oaid, knownId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Placeholder values a fetch may return instead of a real id; onOaidFetched replaces them with
     * a random id.
     */
    private static final String[] EMPTY_IDS = new String[]{
            "00000000-0000-0000-0000-000000000000",
            "00000000000000000000000000000000",
            "000000000000000",
            "0"
    };


    /**
     * 先从存储中恢复OAID，没有则重新获取并回调。
     */
    public synchronized void requestOaid(boolean outdate, boolean dismatch, OaidCallback callback) {
        // Tries, in order: restoring from storage; restoreOrStore with a cached oaid string; a new
        // random id when oaid holds the error marker; and only when oaid is empty, a fetch through
        // OaidFetcher. oaidResult and the saveOAIDLocal flag are reset before the later steps so
        // each starts without a stale result.
        OaidResult result = resolveStoredId(outdate, dismatch);
        if (isValidResult(result)) {
            oaidResult = result;
            if (callback != null) {
                callback.onOaid(result.getOaid());
            }
            return;
        }
        oaidResult = null;
        saveOaidLocalFlag(false);

        if (!TextUtils.isEmpty(oaid) && !TextUtils.equals(oaid, "@ERR@OAID@SERIAL")) {
            restoreOrStore(oaid, outdate, dismatch);
            answer(callback);
            return;
        }
        if (TextUtils.equals(oaid, "@ERR@OAID@SERIAL")) {
            // 之前获取失败过，改用随机id
            if (!isValidResult(oaidResult)) {
                setFallbackId(outdate);
            }
            answer(callback);
            return;
        }
        // The fetch handler keeps the request's outdate flag; the callback gets an answer only if
        // onOaidFetched left a valid result.
        OaidFetcher.fetch(ResourceUtils.getContext(), (valid, oaid) -> {
            onOaidFetched(outdate, valid, oaid);
            answer(callback);
        });
    }

    /** Hands the current result, if any, to the caller's callback. */
    private void answer(OaidCallback callback) {
        if (callback != null && isValidResult(oaidResult)) {
            callback.onOaid(oaidResult.getOaid());
        }
    }

    /**
     * Source codes: 3 or 4 when only preferences held an id and it is copied to the file (4
     * without storage permission), 6 when both held one, 5 when only the file did. Preferences
     * count as valid when either the legacy or the strict entry is usable, and the legacy one
     * wins. With both present, dismatch picks the file copy, otherwise the preference copy. Every
     * branch rewrites the strict entry, which also deletes the legacy one; null means nothing
     * usable is stored.
     */
    private OaidResult resolveStoredId(boolean outdate, boolean dismatch) {
        String syncId = readPrefId();
        String strictId = readStrictPrefId();
        String fileId = readIdFromFile();
        boolean hasValid = isUsableId(syncId, outdate) || isUsableId(strictId, outdate);
        boolean fileExist = isUsableId(fileId, outdate);
        //如果SD卡之前没有存id，SharedPreferences存过，把他存起来
        if (hasValid && !fileExist) {
            String id = isUsableId(syncId, outdate) ? syncId : strictId;
            saveIdToPrefs(id);
            saveIdToFile(id, outdate);
            return OaidResult.create(id, hasStoragePermission() ? 3 : 4);
        }

        if (hasValid) {
            // 不一致时以文件中的为准，否则用SharedPreferences中的
            if (!dismatch) {
                fileId = isUsableId(syncId, outdate) ? syncId : strictId;
            }
            saveIdToPrefs(fileId);
            return OaidResult.create(fileId, 6);
        }

        if (fileExist) {
            // 如果应用SharedPreferences里没存，还原
            saveIdToPrefs(fileId);
            return OaidResult.create(fileId, 5);
        }
        return null;
    }

    /**
     * Compares with the file only for results built without storage permission (source 2 or 4),
     * and only once permission is held. A usable file id that differs makes the caller refresh and
     * let the file copy win.
     */
    private boolean needsRefresh(OaidResult result) {
        if (hasStoragePermission()
                && (result.getSource() == 2 || result.getSource() == 4)) {
            String fileId = readIdFromFile();
            return isUsableId(fileId, true)
                    && !TextUtils.equals(result.getOaid(), fileId);
        }
        return false;
    }

    /**
     * Below Android 6.0 the permission is granted at install time, so the runtime check is skipped
     * and the answer is true.
     */
    private static boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(ResourceUtils.getContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Skipped while the saveOAIDLocal flag is set. Otherwise a stored id takes precedence over the
     * given oaid. Only when nothing usable is stored and storage permission is held is oaid
     * written to both places, the flag set and the result recorded.
     */
    private void restoreOrStore(String oaid, boolean outdate, boolean dismatch) {
        if (!isSaveLocal()) {
            OaidResult result = resolveStoredId(outdate, dismatch);
            if (isValidResult(result)) {
                oaidResult = result;
            } else if (hasStoragePermission()) {
                saveIdToPrefs(oaid);
                saveIdToFile(oaid, outdate);
                saveOaidLocalFlag(true);
                oaidResult = OaidResult.create(oaid, hasStoragePermission() ? 1 : 2);
            }
        }
    }

    /**
     * Ignores the fetch if another path already produced a valid result. A blank id, a fetch
     * reported invalid or a value from EMPTY_IDS falls back to a random id; anything else is
     * hashed and saved.
     */
    private void onOaidFetched(boolean outdate, boolean valid, String oaid) {
        if (!isValidResult(oaidResult)) {
            if (StringUtils.isBlank(oaid) || !valid || isKnownEmptyId(oaid)) {
                setFallbackId(outdate);
            } else {
                setOaidAndSave(oaid, outdate);
            }
        }
    }

    /**
     * Stores the hashed form, never the raw fetched id. Source is 1 with storage permission and 2
     * without; needsRefresh later rechecks source 2.
     */
    private void setOaidAndSave(String oaid, boolean outdate) {
        this.oaid = buildOaidString(oaid);
        saveIdToPrefs(this.oaid);
        saveIdToFile(this.oaid, outdate);
        int code = hasStoragePermission() ? 1 : 2;
        oaidResult = OaidResult.create(this.oaid, code);
    }

    /**
     * The marker in oaid makes later requestOaid calls create random ids instead of fetching
     * again. The random id itself goes to storage and oaidResult, not to oaid.
     */
    private void setFallbackId(boolean outdate) {
        this.oaid = "@ERR@OAID@SERIAL";
        String randomId = generateRandomId();
        saveIdToPrefs(randomId);
        saveIdToFile(randomId, outdate);
        oaidResult = OaidResult.create(randomId, hasStoragePermission() ? 1 : 2);
    }

    /**
     * Hashes the current time plus a random UUID into a name-based UUID, drops its four dashes and
     * prefixes "YZJ", giving 3 + 32 = 35 characters.
     */
    private String generateRandomId() {
        String random = System.currentTimeMillis() + UUID.randomUUID().toString();
        String uuid = UUID.nameUUIDFromBytes(random.getBytes()).toString().replaceAll("-", "");
        return "YZJ" + uuid.replaceAll("_", "");
    }

    /**
     * Appends the lowercase hex MD5 of the id's UTF-8 bytes to the "OAID" prefix, giving 4 + 32 =
     * 36 characters.
     */
    private String buildOaidString(String oaid) {
        return "OAID" + String.valueOf(Hex.encodeHex(DigestUtils.md5(oaid)));
    }
}
