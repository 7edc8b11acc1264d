/*
 * Exercises OaidManager, a process singleton that gives the device an id. The id is taken from the
 * device id when that is accepted; otherwise one with a YZJ prefix is generated. The id is kept in
 * preferences and in a file on external storage, and it is tied to the host setting. newManager()
 * clears the singleton so a test can act as a restart that has to restore the id from storage.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import device.DeviceIdProvider;
import rk.HostConfig;

@RunWith(RobolectricTestRunner.class)
public class OaidManagerTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty(HostConfig.HOST_PROPERTY, "http://a.example");
        newManager();
    }

    @After
    public void tearDown() {
        System.clearProperty(HostConfig.HOST_PROPERTY);
        DeviceIdProvider.setId(null);
    }

    /** OaidManager is a process singleton: each test and each "restart" starts a new one. */
    private static OaidManager newManager() throws Exception {
        // sInstance is private and static, so it is reset by reflection; the next getInstance then
        // builds a manager that reads storage afresh.
        Field instance = OaidManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return OaidManager.getInstance();
    }

    /** The id the manager restores from storage, handed to the callback. */
    private static String restored(OaidManager manager) {
        String[] got = new String[1];
        // Relies on the callback running before getOaidCached returns; if it never runs, the
        // result is null.
        manager.getOaidCached(id -> got[0] = id);
        return got[0];
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("system", Context.MODE_PRIVATE);
    }

    @Test
    public void deviceWithoutIdGetsFallbackIdStoredEncryptedAndRestored() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OaidManager manager = OaidManager.getInstance();
        // The first getOaid only starts resolving and answers null; the second returns the id.
        assertNull(manager.getOaid());
        String id = manager.getOaid();
        // With no device id, the fallback is YZJ followed by 32 lowercase hex digits.
        assertTrue(id, id.matches("YZJ[0-9a-f]{32}"));

        String stored = prefs().getString("deviceIDStrict", "");
        // The stored value is neither empty nor contains the plain id, so it is kept in an encoded
        // form.
        assertFalse(stored, stored.isEmpty() || stored.contains(id));
        File file = new File(Environment.getExternalStorageDirectory(), ".yzj_id");
        // The same encoded text goes to .yzj_id, which the write permission granted above allows.
        assertEquals(stored, FileUtils.readFileToString(file, StandardCharsets.UTF_8));

        assertEquals(id, restored(newManager()));
        prefs().edit().clear().commit();
        // With the preferences gone, the restart restores from the file and writes the encoded
        // value back to deviceIDStrict.
        assertEquals(id, restored(newManager()));
        assertEquals(stored, prefs().getString("deviceIDStrict", ""));
    }

    @Test
    public void deviceIdIsTakenAsOaidAndMd5() {
        DeviceIdProvider.setId("a1b2-c3d4");
        OaidManager manager = OaidManager.getInstance();
        assertNull(manager.getOaid());
        // An accepted device id becomes OAID followed by its MD5 hex.
        assertEquals("OAID" + DigestUtils.md5Hex("a1b2-c3d4"), manager.getOaid());
    }

    @Test
    public void knownAndBlankIdsAreRejected() throws Exception {
        String known = "OAID9f89c84a559f573636a47ff8daed0d33";
        prefs().edit().putString("deviceID", known).commit();
        OaidManager manager = OaidManager.getInstance();
        assertEquals(known, restored(manager));
        String[] got = new String[1];
        manager.getOaidAsync(id -> got[0] = id);
        // The cached read still returns the value under the plain deviceID key, but the async
        // request rejects it and answers a new YZJ id, which getOaid then returns.
        assertTrue(got[0], got[0].startsWith("YZJ"));
        assertEquals(got[0], manager.getOaid());

        prefs().edit().clear().commit();
        DeviceIdProvider.setId("00000000-0000-0000-0000-000000000000");
        manager = newManager();
        manager.getOaid();
        // The first call only starts resolving; the device id set above is not taken, so the
        // second call returns a YZJ id.
        assertTrue(manager.getOaid().startsWith("YZJ"));
    }

    @Test
    public void everyRequestAnswersItsCallback() throws Exception {
        DeviceIdProvider.setId("a1b2-c3d4");
        String oaid = "OAID" + DigestUtils.md5Hex("a1b2-c3d4");
        List<String> got = new ArrayList<>();
        OaidManager.getInstance().getOaidAsync(got::add);
        assertEquals(List.of(oaid), got);

        // The id is held in memory but the stored copies are gone, at first with no file access.
        prefs().edit().clear().commit();
        OaidManager manager = OaidManager.getInstance();
        // This is the same instance, so the id is still in memory; between this request and the
        // cached read below, the list grows by exactly one answer.
        manager.requestOaid(false, false, got::add);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(oaid, manager.getOaidCached(got::add));
        assertEquals(List.of(oaid, oaid), got);
        new File(Environment.getExternalStorageDirectory(), ".yzj_id").delete();
        prefs().edit().clear().commit();
        manager.requestOaid(false, false, got::add);
        // Even with both stored copies removed, the request still answers with the in-memory id.
        assertEquals(List.of(oaid, oaid, oaid), got);
    }

    @Test
    public void idStoredForAnotherDomainIsNotRestored() throws Exception {
        OaidManager.getInstance().getOaid();
        String first = OaidManager.getInstance().getOaid();
        assertEquals(first, restored(newManager()));

        System.setProperty(HostConfig.HOST_PROPERTY, "http://b.example");
        // Under another host the stored id is not restored, and a different YZJ id is answered
        // instead.
        String second = restored(newManager());
        assertTrue(second.startsWith("YZJ") && !second.equals(first));
    }
}
