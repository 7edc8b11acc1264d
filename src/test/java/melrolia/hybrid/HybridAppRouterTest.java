/*
 * Tests HybridAppRouter, which maps app ids to out ids and scenes to hosts using the team params
 * stored in preferences. Each test stores the same params and reloads, so the cached tables always
 * start out the same. A lookup without a usable entry falls back to the host setting.
 */
package melrolia.hybrid;

import com.galvonex.android.service.RuntimeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import rk.HostConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HybridAppRouterTest {

    private static final String HOST = "http://default.example.com";
    /**
     * in1 maps to out1, while in2 maps to a number and in3 to a blank; the router skips both.
     * transHost has no scheme.
     */
    private static final String HYBRID = "{\"enable\":true,\"transHost\":\"trans.example.com\","
            + "\"src\":{\"appId\":{\"in1\":\"out1\",\"in2\":7,\"in3\":\" \"}}}";
    /**
     * chat has an upload host without a scheme and a download URL with one; bare has no entries.
     */
    private static final String DOMAINS = "{\"chat\":{\"upload\":\"up.example.com\","
            + "\"download\":\"http://down.example.com\"},\"bare\":{}}";

    /** Stores the team params on the device, where the runtime service reads them. */
    private static void store(String hybrid, String domains) {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeProvider.TEAM_PARAMS, 0).edit()
                .putString("hybrid", hybrid).putString("domains", domains).commit();
    }

    @Before
    public void setUp() {
        System.setProperty(HostConfig.HOST_PROPERTY, HOST);
        store(HYBRID, DOMAINS);
        HybridAppRouter.getInstance().reload();
    }

    @Test
    public void routesFromTheStoredTeamParams() {
        assertTrue(HybridAppRouter.hasHybridItem("in1"));
        assertTrue(HybridAppRouter.hasOutAppId("out1"));
        assertEquals("out1", HybridAppRouter.getOutAppId("in1"));
        assertEquals("out1", HybridAppRouter.resolveAppId("in1", "d"));
        // An out id resolves to itself, so both ids of a pair give out1.
        assertEquals("out1", HybridAppRouter.resolveAppId("out1", "d"));
        assertEquals("https://trans.example.com", HybridAppRouter.getTransHost("out1"));
        assertEquals("https://up.example.com", HybridAppRouter.getUploadUrl("chat"));
        assertEquals("http://down.example.com", HybridAppRouter.getDownloadUrl("chat"));
    }

    @Test
    public void fallsBackForSkippedEmptyAndUnknownIdsAndScenes() {
        assertFalse(HybridAppRouter.hasHybridItem("in2"));
        assertFalse(HybridAppRouter.hasHybridItem("in3"));
        assertFalse(HybridAppRouter.hasHybridItem(""));
        // getOutAppId returns an unmapped id unchanged, whereas resolveAppId returns the given
        // default.
        assertEquals("in2", HybridAppRouter.getOutAppId("in2"));
        assertEquals("d", HybridAppRouter.resolveAppId("x", "d"));
        assertEquals(HOST, HybridAppRouter.getTransHost("x"));
        assertEquals(HOST, HybridAppRouter.getDownloadUrl("bare"));
        assertEquals(HOST, HybridAppRouter.getUploadUrl("nope"));
        assertEquals(HOST, HybridAppRouter.getUploadUrl(""));
    }

    @Test
    public void everythingFallsBackWhenHybridIsOff() {
        // There is no reload here: turning enable off takes effect at once, whereas new mappings
        // wait for a reload.
        store(HYBRID.replace("true", "false"), DOMAINS);
        assertFalse(HybridAppRouter.hasOutAppId("out1"));
        assertEquals("in1", HybridAppRouter.getOutAppId("in1"));
        assertEquals("d", HybridAppRouter.resolveAppId("in1", "d"));
        assertEquals(HOST, HybridAppRouter.getTransHost("in1"));
        assertEquals(HOST, HybridAppRouter.getDownloadUrl("chat"));
    }

    @Test
    public void reloadWaitingForALookupDoesNotBlockIt() throws Exception {
        Thread reloader = new Thread(HybridAppRouter.getInstance()::reload);
        FutureTask<Boolean> lookup = new FutureTask<>(() -> {
            // The looker holds the class monitor throughout. BLOCKED shows that the reloader is
            // waiting to enter a monitor, and the lookup must still return rather than wait on it.
            synchronized (HybridAppRouter.class) {
                reloader.start();
                while (reloader.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(1);
                }
                return HybridAppRouter.hasHybridItem("in1");
            }
        });
        Thread looker = new Thread(lookup);
        // Daemon threads, so a deadlock fails the test by timeout without keeping the JVM alive.
        reloader.setDaemon(true);
        looker.setDaemon(true);
        looker.start();
        assertTrue(lookup.get(5, TimeUnit.SECONDS));
        // Once the looker releases the monitor, the reload runs to its end.
        reloader.join(5000);
        assertFalse(reloader.isAlive());
    }

    @Test
    public void reloadPicksUpNewParams() {
        store(HYBRID.replace("out1", "out9"), DOMAINS.replace("up.example", "up2.example"));
        // The stored change is not seen until reload.
        assertEquals("out1", HybridAppRouter.getOutAppId("in1"));
        HybridAppRouter.getInstance().reload();
        assertEquals("out9", HybridAppRouter.getOutAppId("in1"));
        assertEquals("https://up2.example.com", HybridAppRouter.getUploadUrl("chat"));
    }
}
