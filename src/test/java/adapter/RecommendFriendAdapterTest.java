/*
 * Shows partners through RecommendFriendAdapter in a ListView and checks each row's action button,
 * bottom notice, red point and profile lines against the partner's status, read flag,
 * recommendContact flag and whether its ids match the current user's. partner() appends to the
 * shared list, so rows follow call order, and show() must come after the last partner because it
 * hands that list to the adapter. The listener logs clicks as "accept i" or "add i", so the test
 * can check which callback each button reaches.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.RecommendPartnerInfo;
import com.tongwei.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecommendFriendAdapterTest {

    private final List<RecommendPartnerInfo> partners = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    private ListView list;

    private RecommendPartnerInfo partner(int status, String name, String from, String msg) {
        RecommendPartnerInfo info = new RecommendPartnerInfo();
        info.status = status;
        info.name = name;
        info.fromUserId = from;
        info.msg = msg;
        partners.add(info);
        return info;
    }

    private void show() {
        // Sets the current user's ids on the shared singleton before binding. In the expected
        // rows, a fromUserId of u-me, or an extId or invitedExtId of x-me, marks a request or
        // reply involving this user.
        Me.get().userId = "u-me";
        Me.get().extId = "x-me";
        Activity activity = ListHost.activity();
        RecommendFriendAdapter adapter = new RecommendFriendAdapter(activity, partners);
        adapter.setActionListener(new RecommendFriendAdapter.RecommendActionListener() {
            @Override
            public void onAcceptClick(int i) {
                actions.add("accept " + i);
            }

            @Override
            public void onAddClick(int i) {
                actions.add("add " + i);
            }
        });
        list = ListHost.show(new ListView(activity), adapter);
    }

    private View view(int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    private String text(int row, int id) {
        TextView view = (TextView) view(row, id);
        // A hidden view reads as (hidden), so one comparison checks visibility and text together.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    private int icon(int row, int id) {
        ImageView view = (ImageView) view(row, id);
        // A hidden icon yields GONE whether it is INVISIBLE or GONE; a visible one yields the
        // resource id its drawable was created from.
        return view.getVisibility() == View.VISIBLE ? shadowOf(view.getDrawable()).getCreatedFromResId() : View.GONE;
    }

    private void assertRow(int row, String button, boolean enabled, int color, String bottom, int redPoint) {
        TextView action = (TextView) view(row, R.id.item_button);
        assertEquals("row " + row, button, action.getText().toString());
        // The enabled rows need both enabled and clickable; a disabled row passes when either one
        // is off.
        assertEquals("row " + row, enabled, action.isEnabled() && action.isClickable());
        assertEquals("row " + row, list.getResources().getColor(color), action.getCurrentTextColor());
        assertEquals("row " + row, bottom, text(row, R.id.tv_bottom_content));
        assertEquals("row " + row, "(hidden)", text(row, R.id.tv_bottom_title));
        assertEquals("row " + row, redPoint, view(row, R.id.iv_red_point).getVisibility());
    }

    @Test
    public void eachStatusShowsItsButtonNoticeAndRedPoint() {
        // Status 0 from another user, unread: Add, a phone-contact notice and the red point.
        partner(0, "Ann", "u-2", null);
        // Status 1 sent by the current user reads Request sent, and shows no red point even though
        // unread.
        partner(1, "Bo", "u-me", "hi").extId = "x-bo";
        // Status 1 from another user but already read: Add, with no red point.
        partner(1, "Cy", "u-3", null).read = true;
        // Status 2 with a message: an Accept button in fc6, with the message after Other:.
        partner(2, "Di", "u-4", "hello").read = true;
        // Status 4 with the current user as invitee: a disabled Refused button and the red point.
        partner(4, "Ed", "u-5", "no").invitedExtId = "x-me";
        // Status 4 sent by the current user: Add stays enabled and the notice reads Refused your
        // request.
        partner(4, "Fa", "u-me", "hey").invitedExtId = "x-fa";
        // Status 6 whose extId is the current user's reads Accepted your request; the next row,
        // another user's, shows its message instead.
        partner(6, "Gu", "u-6", "ok").extId = "x-me";
        partner(6, "Hu", "u-7", "ok").extId = "x-hu";
        // Status 2 without a message: the bottom line shows a single space rather than being
        // hidden.
        partner(2, "Jo", "u-8", null);
        show();
        assertRow(0, "Add", true, R.color.fc1, "Phone contact: Ann", View.VISIBLE);
        assertRow(1, "Add", true, R.color.fc1, "Request sent", View.INVISIBLE);
        assertRow(2, "Add", true, R.color.fc1, "Phone contact: Cy", View.INVISIBLE);
        assertRow(3, "Accept", true, R.color.fc6, "Other: hello", View.INVISIBLE);
        assertRow(4, "Refused", false, R.color.fc3_50, "Other: no", View.VISIBLE);
        assertRow(5, "Add", true, R.color.fc1, "Refused your request", View.INVISIBLE);
        assertRow(6, "Added", false, R.color.fc3, "Accepted your request", View.VISIBLE);
        assertRow(7, "Added", false, R.color.fc3, "Other: ok", View.VISIBLE);
        assertEquals(" ", text(8, R.id.tv_bottom_content));
        // Card icons differ by row: contact_tip_wai_label on row 6, extfriend_tips_grey on row 0.
        assertEquals(R.drawable.contact_tip_wai_label, icon(6, R.id.iv_mid_1st_card));
        assertEquals(R.drawable.extfriend_tips_grey, icon(0, R.id.iv_mid_1st_card));
        assertEquals("Gu", text(6, R.id.tv_mid_1st_name));

        // Only enabled buttons are clicked. Each reaches the callback matching its text, with the
        // row position.
        view(3, R.id.item_button).performClick();
        view(5, R.id.item_button).performClick();
        view(0, R.id.item_button).performClick();
        assertEquals(List.of("accept 3", "add 5", "add 0"), actions);
    }

    @Test
    public void contactRecommendationHidesGenderAndRedPoint() {
        for (int status : new int[]{0, 1, 6}) {
            // With recommendContact set, every status keeps the phone-contact notice and hides the
            // red point.
            partner(status, "Li " + status, "u-2", null).recommendContact = true;
        }
        partners.get(1).gender = "FEMALE";
        show();
        assertRow(0, "Add", true, R.color.fc1, "Phone contact: Li 0", View.INVISIBLE);
        // Status 1 here shows a disabled Waiting button instead of Add.
        assertRow(1, "Waiting", false, R.color.fc3_50, "Phone contact: Li 1", View.INVISIBLE);
        assertRow(2, "Added", false, R.color.fc3, "Phone contact: Li 6", View.INVISIBLE);
        // Gender is set on this row, yet its icon stays hidden.
        assertEquals(View.GONE, icon(1, R.id.iv_mid_1st_sex));
        view(0, R.id.item_button).performClick();
        assertEquals(List.of("add 0"), actions);
    }

    @Test
    public void profileLinesFollowGenderJobAndCompany() {
        RecommendPartnerInfo a = partner(0, "Ann", "u-2", null);
        a.gender = "MALE";
        a.department = "Sales";
        a.jobTitle = "Lead";
        a.auth = true;
        a.companyName = "Acme";
        RecommendPartnerInfo b = partner(0, "Bo", "u-2", null);
        b.gender = "FEMALE";
        b.jobTitle = "Lead";
        b.auth = true;
        b.companyName = "Not set";
        RecommendPartnerInfo c = partner(0, "Cy", "u-2", null);
        c.gender = "SECRECY";
        c.companyName = "Acme";
        show();
        assertEquals(R.drawable.profile_tip_male, icon(0, R.id.iv_mid_1st_sex));
        assertEquals(R.drawable.profile_tip_female, icon(1, R.id.iv_mid_1st_sex));
        assertEquals(View.GONE, icon(2, R.id.iv_mid_1st_sex));
        // Department fills the first column and job title the second. The divider shows only when
        // both are set; row 1, without a department, hides both.
        assertEquals("Sales", text(0, R.id.tv_mid_sec_col_1_content));
        assertEquals(View.VISIBLE, view(0, R.id.tv_mid_sec_col_divide_line).getVisibility());
        assertEquals("(hidden)", text(1, R.id.tv_mid_sec_col_1_content));
        assertEquals("Lead", text(1, R.id.tv_mid_sec_col_2_content));
        assertEquals(View.GONE, view(1, R.id.tv_mid_sec_col_divide_line).getVisibility());
        assertEquals("Acme", text(0, R.id.tv_mid_3rd_company_name));
        // The mark shows for authenticated partners; row 2 is not authenticated and hides it, even
        // though its company is named.
        assertEquals(R.drawable.authentication_tip_mark, icon(0, R.id.iv_mid_3rd_company_icon));
        // The unsetting text shows as no team (the mark still follows authentication and the name).
        assertEquals("Not in a team", text(1, R.id.tv_mid_3rd_company_name));
        assertEquals(R.drawable.authentication_tip_mark, icon(1, R.id.iv_mid_3rd_company_icon));
        assertEquals("Acme", text(2, R.id.tv_mid_3rd_company_name));
        assertEquals(View.GONE, icon(2, R.id.iv_mid_3rd_company_icon));
    }
}
