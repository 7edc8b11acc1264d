import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonex.im.group.GroupInviteDetailActivity;
import com.melvenix.android.config.MelvenixApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import common.ContactUtils;
import contact.PersonSyncUtils;

import rk.HostConfig;
import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part. Robolectric creates the Application from the
 * manifest, the server stand-in comes up with the host setting pointed at it, and each screen is
 * opened in turn; its texts are printed and a PNG of it is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startWithFile("stubs/seed.json");
        System.setProperty(HostConfig.HOST_PROPERTY, server.getHost());
        System.out.println("App started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", context " + (MelvenixApplication.getContext() != null) + ", server " + server.getHost());
        showInvite(server);
        server.stop();
    }

    /** Lets background work and the main thread settle for up to the given time. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        printTexts(root);
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The group invite screen on the seeded invite r1: its inviter and members but p_sun_ext are
     * known locally (synced before), so the screen fetches that one.
     */
    static void showInvite(StubServer server) throws Exception {
        PersonSyncUtils.syncPersons(Arrays.asList("u_chen", "u_he", "u_zhao", "u_zhou"), 0);
        ContactUtils.fetchPersons(Arrays.asList("p_wang_ext"));
        Activity activity = Robolectric.buildActivity(GroupInviteDetailActivity.class,
                GroupInviteDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "r1")).setup().get();
        settle(1500);
        show("group_invite_detail", activity);
    }
}
