/*
 * Drives the group invite detail screen against StubServer, seeded with four invites and a
 * directory of persons. It checks what the screen shows and what its buttons write back. Each test
 * starts a fresh server and points the host setting at it, so decisions made in one test never
 * reach another. open() waits for the screen's asynchronous load, and invite() reads the server's
 * copy of an invite to see what a button changed.
 */
package com.galvonex.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tongwei.yzj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import rk.HostConfig;
import server.StubServer;
import testing.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteDetailActivityTest {

    /**
     * The seed's user is the one who decides. Status 0 is pending, and the tests show 1 after
     * agree and 2 after refuse. Among invitees, ids ending in _ext come before the others, and r4
     * has no operatorId at all.
     */
    private static final String SEED = "{\"invites\": {\"user\": \"u_lin\", \"list\": {"
            + "\"r1\": {\"inviterId\": \"p_wang_ext\", \"inviteeList\": [\"u_he\", \"p_sun_ext\", \"u_zhao\"], \"status\": 0, \"operatorId\": \"\"},"
            + "\"r2\": {\"inviterId\": \"u_chen\", \"inviteeList\": [\"u_he\", \"u_zhao\"], \"status\": 2, \"operatorId\": \"u_lin\"},"
            + "\"r3\": {\"inviterId\": \"u_chen\", \"inviteeList\": [\"u_he\"], \"status\": 0, \"operatorId\": \"\"},"
            + "\"r4\": {\"inviterId\": \"u_chen\", \"inviteeList\": [\"u_he\", \"u_zhao\", \"p_wang_ext\", \"u_zhou\", \"p_sun_ext\", \"u_lin\"], \"status\": 0}}},"
            + "\"persons\": {\"u_lin\": {\"name\": \"Lin Tao\"}, \"u_chen\": {\"name\": \"Chen Jing\"}, \"u_he\": {\"name\": \"He Ping\"},"
            + " \"u_zhao\": {\"name\": \"Zhao Lei\"}, \"u_zhou\": {\"name\": \"Zhou Min\"}, \"p_wang_ext\": {\"name\": \"Wang Fang\"},"
            + " \"p_sun_ext\": {\"name\": \"Sun Yu\"}}}";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(SEED);
        System.setProperty(HostConfig.HOST_PROPERTY, server.getHost());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsSeededInviteAndAgreeAnswersItAndCloses() {
        GroupInviteDetailActivity activity = open("r1");
        assertEquals("Wang Fang", text(activity, R.id.tv_inviter));
        // Index 2 of the compound drawables is the end one; it is present for this inviter, an
        // _ext id.
        assertTrue(((TextView) activity.findViewById(R.id.tv_inviter)).getCompoundDrawables()[2] != null);
        // A pending invite uses desc2 with the invitee count, here 3; the handled invite in the
        // next test uses desc1.
        assertEquals(activity.getString(R.string.group_invite_detail_invite_desc2, 3), text(activity, R.id.tv_invite_num));
        // The seed lists u_he, p_sun_ext, u_zhao; the _ext id moves ahead and the others keep
        // their order.
        assertEquals(List.of("Sun Yu", "He Ping", "Zhao Lei"), memberRows(activity).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_btns).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_bottom_handled).getVisibility());

        // Child 1 of ll_btns agrees and child 0 refuses. Agreeing finishes the screen and records
        // the seed's user as operator.
        button(activity, 1).performClick();
        MainLooper.await(activity::isFinishing, 10000);
        assertEquals(1, invite("r1").get("status").getAsInt());
        assertEquals("u_lin", invite("r1").get("operatorId").getAsString());
    }

    @Test
    public void handledInviteShowsOperatorAndStatusWithoutButtons() {
        GroupInviteDetailActivity activity = open("r2");
        assertEquals(activity.getString(R.string.group_invite_detail_invite_desc1, 2), text(activity, R.id.tv_invite_num));
        // The operator id is resolved through persons to a name, followed by the outcome.
        assertEquals("Lin Tao refused", text(activity, R.id.tv_bottom_handled));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_bottom_handled).getVisibility());
        // For a handled invite the buttons become INVISIBLE, while for a pending one the handled
        // label is GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_btns).getVisibility());
    }

    /** Two screens on one invite: the first refuses it; the second's late agree fails, and the alert's dismissal reloads. */
    @Test
    public void refusedInviteFailsALaterDecisionWhoseAlertReloadsOnDismiss() {
        GroupInviteDetailActivity first = open("r3");
        // Both screens load r3 while it is still pending, so the second one keeps its buttons
        // after the first has refused.
        GroupInviteDetailActivity second = open("r3");
        button(first, 0).performClick();
        MainLooper.await(first::isFinishing, 10000);
        assertEquals(2, invite("r3").get("status").getAsInt());

        button(second, 1).performClick();
        MainLooper.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This invite has already been handled", shadowOf(alert).getMessage().toString());
        // The failed decision leaves the second screen open, with its stale buttons, until the
        // alert goes.
        assertFalse(second.isFinishing());
        assertEquals(View.VISIBLE, second.findViewById(R.id.ll_btns).getVisibility());

        alert.dismiss();
        // Dismissing the alert reloads the invite, which now shows the first screen's refusal; the
        // late agree did not overwrite it.
        MainLooper.await(() -> "Lin Tao refused".equals(text(second, R.id.tv_bottom_handled)), 10000);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.ll_btns).getVisibility());
        assertEquals(2, invite("r3").get("status").getAsInt());
    }

    @Test
    public void membersFillRowsOfFourExternalOnesFirst() {
        GroupInviteDetailActivity activity = open("r4");
        List<List<String>> rows = memberRows(activity);
        assertEquals(List.of("Wang Fang", "Sun Yu", "He Ping", "Zhao Lei"), rows.get(0));
        // Six invitees fill a row of four and a second row of two: the two _ext ids first, then
        // the rest in list order, including the seed's own user.
        assertEquals(List.of("Zhou Min", "Lin Tao"), rows.get(1));
        assertEquals(2, rows.size());
    }

    private GroupInviteDetailActivity open(String requestId) {
        GroupInviteDetailActivity activity = Robolectric.buildActivity(GroupInviteDetailActivity.class,
                GroupInviteDetailActivity.createIntent(RuntimeEnvironment.getApplication(), requestId)).setup().get();
        // tv_invite_num stays empty until the invite has loaded, so non-empty text marks the end
        // of the asynchronous load.
        MainLooper.await(() -> !text(activity, R.id.tv_invite_num).isEmpty(), 10000);
        return activity;
    }

    private JsonObject invite(String requestId) {
        return server.getData().getAsJsonObject("invites").getAsJsonObject("list").getAsJsonObject(requestId);
    }

    private static String text(GroupInviteDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View button(GroupInviteDetailActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.ll_btns)).getChildAt(index);
    }

    /**
     * Each child of ll_container is one row, and each cell carries its name in text_view; the
     * result keeps row and cell order.
     */
    private static List<List<String>> memberRows(GroupInviteDetailActivity activity) {
        ViewGroup container = activity.findViewById(R.id.ll_container);
        List<List<String>> rows = new ArrayList<>();
        for (int r = 0; r < container.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) container.getChildAt(r);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < row.getChildCount(); i++) {
                names.add(((TextView) row.getChildAt(i).findViewById(R.id.text_view)).getText().toString());
            }
            rows.add(names);
        }
        return rows;
    }
}
