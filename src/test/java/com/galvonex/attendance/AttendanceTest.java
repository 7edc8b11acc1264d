/*
 * Exercises the attendance requests and service against a StubServer seeded with JSON: templates
 * under key e1, an empty sign list, and a clock setting whose envConfig has signInUnSafe on. Each
 * test starts a fresh server and points HostConfig's property at it, so requests submitted through
 * RequestManager reach it. send() submits a request, waits on the main looper until the listener
 * stores a response, asserts success and returns the parsed result. The last tests call
 * SafeEnvManager directly, with Robolectric's settings and build values.
 */
package com.galvonex.attendance;

import android.content.ContentResolver;
import android.provider.Settings;

import attendance.AttendStatusEvent;
import bg.ServiceManager;
import com.galvonex.attendance.data.SABizTemplate;
import com.galvonex.attendance.data.SAClockSetting;
import com.galvonex.attendance.data.SAExcData;
import com.galvonex.attendance.data.SAttendSign;
import com.galvonex.attendance.module.AttendUpdateService;
import com.galvonex.attendance.request.SABizTemplateRequest;
import com.galvonex.attendance.request.SAttSignNoTypeRequest;
import com.galvonex.attendance.safeenv.SafeEnvManager;
import com.galvonex.attendance.util.GsonUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RequestManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.service.smartatt.ISmartAttService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import event.EventCenter;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rk.HostConfig;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import testing.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    /**
     * Two templates under e1, TRAVEL and LEAVE. The template test gets back only TRAVEL, so the
     * request's posted form types select among them.
     */
    private static final String SEED = "{\"attendance\":{\"templates\":{\"e1\":["
            + "{\"formType\":\"TRAVEL\",\"appId\":\"a1\",\"codeId\":\"c1\",\"title\":\"Trip\"},"
            + "{\"formType\":\"LEAVE\",\"appId\":\"a2\",\"codeId\":\"c2\",\"title\":\"Leave\"}]},"
            + "\"signs\":[],\"clockSetting\":{\"envConfig\":{\"signInUnSafe\":true}}}}";

    private StubServer server;
    /**
     * Last response seen by listener(). send() resets it to null before each submit, so the wait
     * sees only the new answer.
     */
    private Response<?> answer;

    public static class Subscriber {
        final List<Integer> statuses = new ArrayList<>();

        @Subscribe
        public void onEvent(AttendStatusEvent event) {
            statuses.add(event.status);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(SEED);
        // getDefaultHost reads this property on every call, so all later requests go to this
        // test's server.
        System.setProperty(HostConfig.HOST_PROPERTY, server.getHost());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> Response.Listener<T> listener() {
        // Stores any response, successful or not, for send() to check.
        return response -> answer = response;
    }

    private Object send(Request<?> request) throws InterruptedException {
        answer = null;
        RequestManager.getInstance().submit(request);
        MainLooper.await(() -> answer != null, 10000);
        assertTrue(answer.isSuccess());
        return answer.getResult();
    }

    private JsonArray signs() {
        return server.getData().getAsJsonObject("attendance").getAsJsonArray("signs");
    }

    @Test
    public void templatesAreTheServersForThePostedFormTypesAndNullWhenNone() throws Exception {
        @SuppressWarnings("unchecked")
        List<SABizTemplate> templates = (List<SABizTemplate>) send(new SABizTemplateRequest(listener(), "e1"));
        // Only the TRAVEL template of e1 comes back, with its appId, codeId and title.
        assertEquals(1, templates.size());
        assertEquals("a1", templates.get(0).appId);
        assertEquals("c1", templates.get(0).codeId);
        assertEquals("Trip", templates.get(0).title);

        // A key with no templates gives a null result, not an empty list.
        assertNull(send(new SABizTemplateRequest(listener(), "e2")));
    }

    @Test
    public void signWithSignedParamsIsRecordedAndAnswered() throws Exception {
        SAttSignNoTypeRequest request = new SAttSignNoTypeRequest(listener());
        SAExcData exc = new SAExcData();
        exc.excepInfo = "late";
        exc.excepReason = "";
        // The second argument is recorded as lng, the fourth as bssid and the seventh as
        // rawOffset.
        request.setParams(30.5, 120.25, "office", "aa:bb:cc", "HQ", "1 Main St", 28800000, exc);
        SAttendSign sign = (SAttendSign) send(request);

        // The stub answers the first sign with id sign-1, echoes the position name and gives a
        // positive time.
        assertEquals("sign-1", sign.id);
        assertEquals("HQ", sign.positionName);
        assertTrue(sign.time > 0);
        JsonObject recorded = signs().get(0).getAsJsonObject();
        // The bssid is upper-cased, and numbers are recorded as strings.
        assertEquals("AA:BB:CC", recorded.get("bssid").getAsString());
        assertEquals("120.25", recorded.get("lng").getAsString());
        assertEquals("28800000", recorded.get("rawOffset").getAsString());
        assertEquals("late", recorded.get("excepInfo").getAsString());
        // An empty excepReason is left out, and no status is sent.
        assertFalse(recorded.has("excepReason"));
        assertFalse(recorded.has("status"));
    }

    @Test
    public void signParamsLeaveOutZeroCoordinatesAndEmptyFieldsButAlwaysSendRawOffset() {
        // No listener is needed; the request is never submitted and only its params are read.
        SAttSignNoTypeRequest request = new SAttSignNoTypeRequest(null);
        request.setParams(0, 12.5, "", "ab:cd", null, "", 0, new SAExcData());
        // A zero first coordinate, empty strings and nulls are dropped, but rawOffset stays even
        // at 0. Map equality means no other keys may appear.
        assertEquals(Map.of("lng", "12.5", "bssid", "AB:CD", "rawOffset", "0"), request.getParams());
    }

    @Test
    public void forgedSignIsRefusedAndReachesOnFail() throws Exception {
        final String[] failure = new String[1];
        SAttSignNoTypeRequest request = new SAttSignNoTypeRequest(new Response.Callback<SAttendSign>() {
            @Override
            protected void onSuccess(SAttendSign result) {
                failure[0] = "succeeded";
            }

            @Override
            protected void onFail(NetworkException exception) {
                failure[0] = exception.getErrorMessage();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                // Replaces any smartSign header the request builds, so the server's check of
                // params against it fails.
                headers.put("smartSign", "forged");
                return headers;
            }
        };
        request.setParams(1, 2, null, null, "HQ", null, 0, null);
        RequestManager.getInstance().submit(request);
        MainLooper.await(() -> failure[0] != null, 10000);

        assertEquals("smartSign does not match the params", failure[0]);
        // A refused sign is not recorded.
        assertEquals(0, signs().size());
    }

    @Test
    public void malformedJsonIsParseException() {
        // Truncated JSON surfaces from parseResponse as ParseException, for both the list and the
        // object response.
        assertThrows(ParseException.class, () -> new SABizTemplateRequest(null, "e1").parseResponse("[{oops"));
        assertThrows(ParseException.class, () -> new SAttSignNoTypeRequest(null).parseResponse("{\"time\":"));
    }

    @Test
    public void serviceFromRegistryPostsStatusEventAndKeepsTheServersConfig() throws Exception {
        // The registry returns the service by its interface name.
        ISmartAttService service = (ISmartAttService) ServiceManager.getInstance().getService("ISmartAttService");
        Subscriber subscriber = new Subscriber();
        // Unregistered in finally, so a failing call does not leave the subscriber on the shared
        // bus for later tests.
        EventCenter.getDefault().register(subscriber);
        try {
            service.updateAttendStatus(42L);
        } finally {
            EventCenter.getDefault().unregister(subscriber);
        }
        // Exactly one event, status 100, is delivered before updateAttendStatus returns.
        assertEquals(List.of(100), subscriber.statuses);

        // No clock setting is held before updateAttendConfig. After the call, one arrives in the
        // background, so the test waits for it.
        assertNull(AttendUpdateService.getClockSetting());
        service.updateAttendConfig(1L);
        MainLooper.await(() -> AttendUpdateService.getClockSetting() != null, 10000);
        // With the seeded signInUnSafe flag on and ADB enabled, the code becomes 001.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals("001", SafeEnvManager.getSignInUnsafeCode(AttendUpdateService.getClockSetting()));
    }

    @Test
    public void statusCodeIsPaddedToThreeDigitsAndZeroWhenOffOrSafe() {
        SAClockSetting unsafe = GsonUtils.getGson().fromJson("{\"envConfig\":{\"signInUnSafe\":true}}", SAClockSetting.class);
        SAClockSetting off = GsonUtils.getGson().fromJson("{\"envConfig\":{}}", SAClockSetting.class);
        // A null setting, an envConfig without the flag, and the flag on in an untouched
        // environment all give 000.
        assertEquals("000", SafeEnvManager.getSignInUnsafeCode(null));
        assertEquals("000", SafeEnvManager.getSignInUnsafeCode(off));
        assertEquals("000", SafeEnvManager.getSignInUnsafeCode(unsafe));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Enabling developer settings alone gives 002.
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertEquals("002", SafeEnvManager.getSignInUnsafeCode(unsafe));
        // Adding an emulator-style fingerprint and ADB then gives 013.
        ShadowBuild.setFingerprint("generic/sdk_phone/emu:15");
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        assertEquals("013", SafeEnvManager.getSignInUnsafeCode(unsafe));
        ShadowBuild.setTags("test-keys");
        // With test-keys tags added, formatStatusCode(true) gives 113; false gives 000 whatever
        // the environment.
        assertEquals("113", SafeEnvManager.formatStatusCode(true));
        assertEquals("000", SafeEnvManager.formatStatusCode(false));

        // The enabled flag lives on a shared instance, and disable() leaves it off for anything
        // that runs later in the process.
        SafeEnvManager.setEnabled(true);
        assertTrue(SafeEnvManager.getInstance().isEnabled());
        SafeEnvManager.disable();
        assertFalse(SafeEnvManager.getInstance().isEnabled());
    }
}
