/*
 * Walks the meeting settings screen and the screens its rows open, against StubServer holding
 * meeting m1. A plain host activity starts the screens, and opened() builds the screen an activity
 * started from the intent it recorded. Before each test the local meeting is set to match the
 * server's, so the screens and the server start out with the same title.
 */
package com.zennoria.meeting.call.ui.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.tongwei.yzj.R;
import com.zennoria.meeting.call.helper.Meeting;
import com.zennoria.meeting.call.helper.MeetingHelper;
import com.zennoria.meeting.call.ui.main.live.mute.MuteUserActivity;
import com.zennoria.meeting.call.ui.main.live.privacy.SetPrivacyActivity;
import com.zennoria.meeting.call.ui.main.live.setting.SettingActivity;
import com.zennoria.meeting.call.ui.main.live.setting.SettingViewModel;
import com.zennoria.meeting.call.ui.main.live.title.SetTitleActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rk.HostConfig;
import server.StubServer;
import testing.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {

    private StubServer server;
    /**
     * JUnit builds a new instance for each test method, so every test gets its own set-up host.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start("{\"meeting\":{\"id\":\"m1\",\"title\":\"Weekly sync\"}}");
        System.setProperty(HostConfig.HOST_PROPERTY, server.getHost());
        MeetingHelper.getInstance().setMeeting(new Meeting("m1", "Weekly sync"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds the screen that `from` started last. */
    private <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // getNextStartedActivity takes the next recorded start intent of from, so each screen
        // built this way uses up one start.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    private ActivityController<SettingActivity> settings() {
        SettingActivity.Companion.start(host);
        return opened(host, SettingActivity.class);
    }

    private SetTitleActivity titleScreen() {
        SetTitleActivity.Companion.start(host);
        return opened(host, SetTitleActivity.class).get();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private String serverTitle() {
        return server.getData().getAsJsonObject("meeting").get("title").getAsString();
    }

    @Test
    public void settingsShowTheTitleSavedOnTheTitleScreen() throws Exception {
        SettingActivity settings = settings().get();
        assertEquals("Weekly sync", text(settings, R.id.meeting_item_tip).toString());
        settings.getBinding().titleItem.performClick();
        SetTitleActivity title = opened(settings, SetTitleActivity.class).get();
        assertEquals("Weekly sync", title.getBinding().titleEdit.getText().toString());
        // The title screen brings up the keyboard only after a delay, so the clock is moved on 500
        // ms before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        InputMethodManager keyboard = (InputMethodManager) title.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        title.getBinding().titleEdit.setText("  Q3 review ");
        // The right button saves; the padded text reaches the server trimmed.
        title.getRightButton().performClick();
        MainLooper.await(() -> title.getViewModel().getSavedLiveData().getValue() != null, 5000);
        assertEquals("Q3 review", serverTitle());
        // The settings screen, still open behind, shows the new title without being reopened.
        assertEquals("Q3 review", text(settings, R.id.meeting_item_tip).toString());

        title.findViewById(R.id.meeting_top_back).performClick();
        // Back hides the keyboard at once, but the screen finishes only after the clock moves on
        // 300 ms.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(title.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity settings = settings().get();
        settings.getBinding().privacyItem.performClick();
        assertEquals(host.getString(R.string.meeting_privacy),
                text(opened(settings, SetPrivacyActivity.class).get(), R.id.meeting_top_title));
        settings.getBinding().muteItem.performClick();
        assertEquals(host.getString(R.string.meeting_mute),
                text(opened(settings, MuteUserActivity.class).get(), R.id.meeting_top_title));
    }

    @Test
    public void whitespaceOnlyTitleShowsTheToastAndSendsNothing() throws Exception {
        SetTitleActivity title = titleScreen();
        title.getBinding().titleEdit.setText("   ");
        title.getRightButton().performClick();
        // A real pause, so that a request sent on a background thread would have time to answer
        // before the main looper is drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A sent blank title would come back as the server's error toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(host.getString(R.string.meeting_toast_empty_title), ShadowToast.getTextOfLatestToast());
        // No saved value and an unchanged server title show that the blank title was never sent.
        assertNull(title.getViewModel().getSavedLiveData().getValue());
        assertEquals("Weekly sync", serverTitle());
    }

    @Test
    public void saveAndClearFollowTheRawText() {
        SetTitleActivity title = titleScreen();
        TextView clear = title.getBinding().clearButton;
        // The meeting's title is shown, so Save is lit from the start.
        assertEquals(1f, title.getRightButton().getAlpha(), 0f);
        title.getBinding().titleEdit.setText(" ");
        // Save and clear follow the raw text: a single space still counts as content and keeps
        // both at full alpha.
        assertEquals(1f, title.getRightButton().getAlpha(), 0f);
        assertEquals(1f, clear.getAlpha(), 0f);
        assertTrue(clear.isClickable());
        clear.performClick();
        assertEquals("", title.getBinding().titleEdit.getText().toString());
        // With the text empty, both drop to half alpha and clear stops taking clicks.
        assertEquals(0.5f, title.getRightButton().getAlpha(), 0f);
        assertEquals(0.5f, clear.getAlpha(), 0f);
        assertFalse(clear.isClickable());
    }

    @Test
    public void clearedSettingsStopFollowingTheTitle() {
        ActivityController<SettingActivity> controller = settings();
        SettingViewModel model = controller.get().getViewModel();
        // Destroying the screen clears its view model, which then no longer receives title updates
        // from MeetingHelper.
        controller.pause().stop().destroy();
        MeetingHelper.getInstance().updateTitle("Later");
        assertEquals("Weekly sync", model.getTitleLiveData().getValue());
    }
}
