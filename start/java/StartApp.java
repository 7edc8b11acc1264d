/*
 * Runs the app's screens in a single Robolectric test against StubServer, loaded from
 * stubs/seed.json. start() sets the host setting before any request, then runs the four show
 * methods in order on the same server and application. Each method drives one feature and prints
 * what it finds. show() writes a screen's visible texts to standard output and renders the screen
 * to a PNG of the given name.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvonex.android.service.RuntimeProvider;
import com.galvonex.attendance.data.SABizTemplate;
import com.galvonex.attendance.data.SAClockSetting;
import com.galvonex.attendance.module.AttendUpdateService;
import com.galvonex.attendance.request.SABizTemplateRequest;
import com.galvonex.attendance.request.SAttSignNoTypeRequest;
import com.galvonex.attendance.safeenv.SafeEnvManager;
import com.galvonex.care.CareGuidePopupWindow;
import com.galvonex.care.CareMainActivity;
import com.galvonex.flutter.FlutterIntentConfig;
import com.galvonex.flutter.YZJFlutterContainerActivity;
import com.galvonex.im.group.GroupInviteDetailActivity;
import com.galvonex.networksdk.network.RequestManager;
import com.galvonex.service.smartatt.ISmartAttService;
import com.google.gson.JsonObject;
import com.melvenix.android.config.MelvenixApplication;
import com.tongwei.yzj.R;
import com.zennoria.meeting.call.helper.Meeting;
import com.zennoria.meeting.call.helper.MeetingHelper;
import com.zennoria.meeting.call.ui.main.live.setting.SettingActivity;
import com.zennoria.meeting.call.ui.main.live.title.SetTitleActivity;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import attendance.AttendStatusEvent;
import bg.ServiceManager;
import common.ContactUtils;
import contact.PersonSyncUtils;
import event.EventCenter;
import io.flutter.embedding.engine.FlutterEngine;
import melrolia.hybrid.HybridAppRouter;
import rk.HostConfig;
import server.StubServer;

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
        // Must come before every request, since the host setting points the app at the server.
        System.setProperty(HostConfig.HOST_PROPERTY, server.getHost());
        System.out.println("App started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", context " + (MelvenixApplication.getContext() != null) + ", server " + server.getHost());
        showAttendance(server);
        showInvite(server);
        showCare(server);
        showMeeting(server);
        server.stop();
    }

    /** Lets background work and the main thread settle for up to the given time. */
    static void settle(long millis) throws InterruptedException {
        // Always waits the full time, even with nothing pending, idling the main looper every 50
        // ms; the last idle runs whatever arrived during the final sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        printTexts(root);
        // A view that was never laid out has zero size, so 480 by 800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        // Measuring and laying out at exactly that size gives the view its bounds before it is
        // drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode the draw produces real pixels in the bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect; a file with the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so hidden texts never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents print; empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints the attendance service's status events. */
    public static class AttendPrinter {
        @Subscribe
        public void onEvent(AttendStatusEvent event) {
            // Prints only events posted while the printer is registered.
            System.out.println("  attendance service posted AttendStatusEvent(" + event.status + ")");
        }
    }

    /** Attendance: templates, a sign, the service's event and config, and a hybrid route. */
    static void showAttendance(StubServer server) throws Exception {
        System.out.println("== attendance");
        RequestManager.getInstance().submit(new SABizTemplateRequest(r -> {
            // A null result is treated as an empty list, so it prints no templates.
            for (SABizTemplate t : r.getResult() == null ? List.<SABizTemplate>of() : r.getResult()) {
                System.out.println("  template " + t.title + " (" + t.appId + ", " + t.codeId + ")");
            }
        }, "10086"));
        SAttSignNoTypeRequest sign = new SAttSignNoTypeRequest(r -> System.out.println(r.isSuccess()
                ? "  sign " + r.getResult().id + " recorded at " + r.getResult().positionName
                : "  sign refused: " + r.getError().getErrorMessage()));
        sign.setParams(31.23, 121.47, "office", "aa:bb:cc:dd", "HQ", "1 Main St", 28800000, null);
        RequestManager.getInstance().submit(sign);
        // The answers reach the main looper, so settle gives both callbacks time to print.
        settle(1500);
        AttendPrinter printer = new AttendPrinter();
        // Registered only around updateAttendStatus, so events from the config update below are
        // not printed.
        EventCenter.getDefault().register(printer);
        ISmartAttService service = (ISmartAttService) ServiceManager.getInstance().getService("ISmartAttService");
        service.updateAttendStatus(System.currentTimeMillis());
        EventCenter.getDefault().unregister(printer);
        service.updateAttendConfig(System.currentTimeMillis());
        settle(1500);
        // May be null when the config update kept no setting; both cases print a line.
        SAClockSetting kept = AttendUpdateService.getClockSetting();
        System.out.println(kept == null ? "  no clock setting kept" : "  clock setting kept: signInUnSafe "
                + (kept.getEnvConfig() != null && kept.getEnvConfig().isSignInUnSafe())
                + ", sign-in unsafe code " + SafeEnvManager.getSignInUnsafeCode(kept));
        // Writes the team params the router reads; the reload is needed because lookups use what
        // was last loaded, here mapping crm to crm-cloud.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeProvider.TEAM_PARAMS, 0).edit()
                .putString("hybrid", "{\"enable\":true,\"transHost\":\"trans.example.com\",\"src\":{\"appId\":{\"crm\":\"crm-cloud\"}}}").commit();
        HybridAppRouter.getInstance().reload();
        System.out.println("  route crm -> " + HybridAppRouter.getOutAppId("crm") + " via " + HybridAppRouter.getTransHost("crm"));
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
        // Gives the screen time to load the invite and fetch the member not yet known locally
        // before it is rendered.
        settle(1500);
        show("group_invite_detail", activity);
    }

    /** The care guide popup over a plain host activity, the care page it opens, then the Flutter container. */
    static void showCare(StubServer server) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CareGuidePopupWindow popup = new CareGuidePopupWindow(host);
        // Shown at the bottom of the host's decor view; the short settle lets the show complete
        // before the host window's alpha is read.
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        settle(100);
        System.out.println("host window alpha " + host.getWindow().getAttributes().alpha);
        show("care-guide", popup.getContentView().getRootView());
        // The open button starts the care page from the host; the next line reports whether the
        // popup closed and what the host's alpha became.
        popup.getContentView().findViewById(R.id.open).performClick();
        System.out.println("popup showing " + popup.isShowing() + ", host window alpha " + host.getWindow().getAttributes().alpha);
        Activity care = Robolectric.buildActivity(CareMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        show("care-main", care);

        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "u1");
        // Same config as in the container's unit test: the "/approval" route with userId u1.
        Intent intent = new Intent(host, YZJFlutterContainerActivity.class)
                .putExtra("EXTRA_INTENT_CONFIG", new FlutterIntentConfig("/approval", params));
        ActivityController<YZJFlutterContainerActivity> container =
                Robolectric.buildActivity(YZJFlutterContainerActivity.class, intent).setup();
        show("flutter-container", container.get());
        // Taken before destroy so the engine's state can still be read afterwards.
        FlutterEngine engine = container.get().getFlutterEngine();
        container.pause().stop().destroy();
        System.out.println("flutter engine destroyed " + engine.isDestroyed());
    }

    /** Meeting settings, then the title screen: a title typed and saved, back to settings showing it. */
    static void showMeeting(StubServer server) throws Exception {
        // Built from the server's data, so the local meeting and the server agree before any
        // screen opens.
        JsonObject meeting = server.getData().getAsJsonObject("meeting");
        MeetingHelper.getInstance().setMeeting(new Meeting(
                meeting.get("id").getAsString(), meeting.get("title").getAsString()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingActivity.Companion.start(host);
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class,
                        shadowOf(host).getNextStartedActivity()).setup();
        show("meeting-settings", settings.get());

        settings.get().getBinding().titleItem.performClick();
        // Pausing and stopping settings matches it being covered by the title screen, which is
        // built from the intent settings recorded.
        settings.pause().stop();
        ActivityController<SetTitleActivity> title =
                Robolectric.buildActivity(SetTitleActivity.class,
                        shadowOf(settings.get()).getNextStartedActivity()).setup();
        title.get().getBinding().titleEdit.setText("Quarterly review");
        show("meeting-title", title.get());
        title.get().getRightButton().performClick();
        settle(1000);
        // Reads the title from the server object taken at the start of this method.
        System.out.println("saved on the server: " + meeting.get("title").getAsString());
        title.get().findViewById(R.id.meeting_top_back).performClick();
        // The title screen finishes only after its close delay, so the clock is moved on 300 ms
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("title screen closed " + title.get().isFinishing());
        title.pause().stop().destroy();
        // Restarting and resuming brings settings back to the front, as after returning from the
        // title screen, before its last screenshot.
        settings.restart().resume();
        show("meeting-settings-saved", settings.get());
    }
}
