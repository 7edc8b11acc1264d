/*
 * Renders recommended external-contact entries as list rows with avatar, name, gender and card
 * icons, department and title, company, a red unread dot, a bottom message line and one action
 * button. getView reuses recycled rows through a ViewHolder kept in the view tag and rebinds every
 * row from the entry at its position. The button's text, colour, background, padding and click
 * target depend on whether the entry is a contact recommendation and on its numeric status,
 * compared against the current user's ids from Me.get(). Taps on the add or accept button are
 * reported to the RecommendActionListener as positions in the list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Me;
import com.tongwei.yzj.R;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.utils.TextViewUtils;

import db.BitmapSaver;
import common.ResourceUtils;
import common.StringUtils;

import java.util.List;

import w9.ImageLoader;

public class RecommendFriendAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be set through setActionListener before the user taps a button, because the add and
     * accept click handlers call it directly.
     */
    private RecommendActionListener listener;
    /**
     * Held by reference, so getCount and getView always read the caller's current list.
     */
    private List<RecommendPartnerInfo> recommendList;

    public RecommendFriendAdapter(Context context, List<RecommendPartnerInfo> recommendList) {
        this.context = context;
        this.recommendList = recommendList;
    }

    public void setActionListener(RecommendActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return recommendList.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The entry is read before the view is prepared, so a position outside the list throws
        // before any view work is done.
        RecommendPartnerInfo recommendPartnerInfo = recommendList.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.recommend_item_new_outer_friend, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The photo URL goes through BitmapSaver.formatUrl before loading, and the generic person
        // image stands in until it loads or if it fails.
        ImageLoader.loadImage(context, BitmapSaver.formatUrl(recommendPartnerInfo.getPhotoUrl()), viewHolder.avatar, R.drawable.common_img_people);
        // Status 6, the same value that later gives the "already added" button, picks one card
        // icon, and every other status picks the grey one.
        viewHolder.cardIcon.setImageResource(recommendPartnerInfo.getStatus() == 6 ? R.drawable.contact_tip_wai_label : R.drawable.extfriend_tips_grey);
        // 绑定 department
        TextViewUtils.bindText(recommendPartnerInfo.getDepartment(), viewHolder.col1Text);
        // 绑定 jobTitle
        TextViewUtils.bindText(recommendPartnerInfo.getJobTitle(), viewHolder.col2Text);
        // jobtitle 和dept同时存在时，展示分割线
        if (recommendPartnerInfo.getJobTitle() == null || StringUtils.isEmpty(recommendPartnerInfo.getJobTitle()) || recommendPartnerInfo.getDepartment() == null || StringUtils.isEmpty(recommendPartnerInfo.getDepartment())) {
            viewHolder.divideLine.setVisibility(View.GONE);
        } else {
            viewHolder.divideLine.setVisibility(View.VISIBLE);
        }
        // 绑定 公司相关
        boolean spread = recommendPartnerInfo.isAuth() && !StringUtils.isEmpty(recommendPartnerInfo.getCompanyName());
        // A company name that is empty or equal to the "unset" string is replaced by the "not
        // joined a team" string. Any other name is shown as it is.
        String companyText = ResourceUtils.getString(R.string.extfriend_recommend_unsetting);
        if (StringUtils.isEmpty(recommendPartnerInfo.getCompanyName()) || companyText.equals(recommendPartnerInfo.getCompanyName())) {
            companyText = ResourceUtils.getString(R.string.not_join_team);
        } else {
            companyText = recommendPartnerInfo.getCompanyName();
        }
        // The company line is always visible, because companyText is never empty here.
        TextViewUtils.bindVisibleText(true, companyText, viewHolder.companyName);
        TextViewUtils.bindIcon(spread, R.drawable.authentication_tip_mark,viewHolder.companyIcon);

        // 绑定性别
        if (recommendPartnerInfo.getGender() == null || StringUtils.isEmpty(recommendPartnerInfo.getGender())) {
            viewHolder.sexIcon.setVisibility(View.GONE);
        } else {
            String gender = recommendPartnerInfo.getGender();
            switch (gender) {
                case "MALE":
                    TextViewUtils.bindIcon(true, R.drawable.profile_tip_male, viewHolder.sexIcon);
                    break;
                case "FEMALE":
                    TextViewUtils.bindIcon(true, R.drawable.profile_tip_female, viewHolder.sexIcon);
                    break;
                case "SECRECY":
                    viewHolder.sexIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        // Contact recommendations hide the red dot and the gender icon shown above, clear the
        // bottom title and show the contact-friend label, a colon and the name. Status 1 gives a
        // disabled "unconfirmed" label, status 6 a disabled "already added" label, and any other
        // status the add button.
        if (recommendPartnerInfo.isRecommendContact()) {
            viewHolder.redPoint.setVisibility(View.INVISIBLE);
            viewHolder.sexIcon.setVisibility(View.GONE);
            TextViewUtils.bindText(null, viewHolder.bottomTitle);
            TextViewUtils.bindText(ResourceUtils.getString(R.string.contact_friend) + ": " + recommendPartnerInfo.getName(), viewHolder.bottomContent);
            if (recommendPartnerInfo.getStatus() == 1) {
                viewHolder.actionButton.setText(ResourceUtils.getString(R.string.extfriend_recommend_unconfirm));
                viewHolder.actionButton.setEnabled(false);
                viewHolder.actionButton.setClickable(false);
                viewHolder.actionButton.setFocusable(false);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                viewHolder.actionButton.setBackgroundResource(0);
                // Removing the background also drops the right padding to 0. bindAddButton and the
                // accept button set the right padding back to the left padding, so a recycled row
                // switching states gets its spacing back.
                viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
            } else if (recommendPartnerInfo.getStatus() == 6) {
                viewHolder.actionButton.setText(ResourceUtils.getString(R.string.already_add));
                viewHolder.actionButton.setEnabled(false);
                viewHolder.actionButton.setClickable(false);
                viewHolder.actionButton.setFocusable(false);
                viewHolder.actionButton.setBackgroundResource(0);
                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
            } else {
                bindAddButton(position, viewHolder);
            }
        } else {
            // The red dot is hidden when the entry is read or when the current user sent it, and
            // shown only for unread entries from someone else.
            if (recommendPartnerInfo.isRead() || (!recommendPartnerInfo.isRead() && Me.get().getUserId().equals(recommendPartnerInfo.getFromUserId()))) {
                viewHolder.redPoint.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.redPoint.setVisibility(View.VISIBLE);
            }
            // An empty message leaves a single space in the bottom line, not null, and does not
            // touch bottomTitle in this branch.
            if (recommendPartnerInfo.getMsg() == null || StringUtils.isEmpty(recommendPartnerInfo.getMsg())) {
                TextViewUtils.bindText(" ", viewHolder.bottomContent);
            } else {
                // The prefix is the "me" string when the current user sent the message and the
                // "other" string otherwise. A message "hi" becomes that prefix, ": " and "hi".
                String sender = "";
                if (Me.get().getUserId().equals(recommendPartnerInfo.getFromUserId())) {
                    TextViewUtils.bindText(null, viewHolder.bottomTitle);
                    sender = sender + ResourceUtils.getString(R.string.me);
                } else {
                    TextViewUtils.bindText(null, viewHolder.bottomTitle);
                    sender = sender + ResourceUtils.getString(R.string.other);
                }
                TextViewUtils.bindText(sender + ": " + recommendPartnerInfo.getMsg(), viewHolder.bottomContent);
            }
            // Dispatches on status. A status of 0 or 1 gets the add button, 2 the accept button,
            // and 4 or 6 a disabled label, with some cases also changing the bottom line. Any
            // value other than 0, 1, 2, 4 or 6 sets nothing on the button.
            int status = recommendPartnerInfo.getStatus();
            if (status != 0) {
                if (status != 1) {
                    if (status != 2) {
                        if (status != 4) {
                            if (status == 6) {
                                viewHolder.actionButton.setText(ResourceUtils.getString(R.string.already_add));
                                viewHolder.actionButton.setEnabled(false);
                                viewHolder.actionButton.setClickable(false);
                                viewHolder.actionButton.setFocusable(false);
                                viewHolder.actionButton.setBackgroundResource(0);
                                viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3));
                                viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
                                // When the current user's external id matches the entry's, the
                                // bottom line is replaced with the "accepted" text.
                                if (Me.get().getExtId().equals(recommendPartnerInfo.getExtId())) {
                                    TextViewUtils.bindText(null, viewHolder.bottomTitle);
                                    TextViewUtils.bindText(ResourceUtils.getString(R.string.new_outer_friend_list_accept), viewHolder.bottomContent);
                                }
                            }
                        } else if (Me.get().getExtId().equals(recommendPartnerInfo.getInvitedExtId())) {
                            viewHolder.actionButton.setText(ResourceUtils.getString(R.string.already_reject));
                            viewHolder.actionButton.setEnabled(false);
                            viewHolder.actionButton.setClickable(false);
                            viewHolder.actionButton.setFocusable(false);
                            viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc3_50));
                            viewHolder.actionButton.setBackgroundResource(0);
                            viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), 0, viewHolder.actionButton.getPaddingBottom());
                        } else {
                            bindAddButton(position, viewHolder);
                            TextViewUtils.bindText(null, viewHolder.bottomTitle);
                            TextViewUtils.bindText(ResourceUtils.getString(R.string.new_outer_friend_list_reject), viewHolder.bottomContent);
                        }
                    } else {
                        viewHolder.actionButton.setText(ResourceUtils.getString(R.string.accept));
                        viewHolder.actionButton.setEnabled(true);
                        viewHolder.actionButton.setClickable(true);
                        viewHolder.actionButton.setFocusable(true);
                        viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingBottom());
                        viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc6));
                        viewHolder.actionButton.setBackgroundResource(R.drawable.bg_male_btn);
                        // The listener is attached on every bind, so a recycled row reports the
                        // position it currently shows, not the one it was created for.
                        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onAcceptClick(position);
                            }
                        });
                    }
                } else {
                    bindAddButton(position, viewHolder);
                    // For status 1 the contact-friend line appears when the entry has no external
                    // id, but a request sent by the current user then overwrites it with the
                    // "request sent" text.
                    if (recommendPartnerInfo.getExtId() == null || StringUtils.isEmpty(recommendPartnerInfo.getExtId())) {
                        TextViewUtils.bindText(null, viewHolder.bottomTitle);
                        TextViewUtils.bindText(ResourceUtils.getString(R.string.contact_friend) + ": " + recommendPartnerInfo.getName(), viewHolder.bottomContent);
                    }

                    if (Me.get().getUserId().equals(recommendPartnerInfo.getFromUserId())) {
                        TextViewUtils.bindText(null, viewHolder.bottomTitle);
                        TextViewUtils.bindText(ResourceUtils.getString(R.string.new_outer_friend_list_add_already_send), viewHolder.bottomContent);
                    }
                }
            } else {
                bindAddButton(position, viewHolder);
                // For status 0 the bottom line is replaced only when there is no message.
                // Otherwise the sender line set above stays.
                if (recommendPartnerInfo.getMsg() == null || StringUtils.isEmpty(recommendPartnerInfo.getMsg())) {
                    TextViewUtils.bindText(null, viewHolder.bottomTitle);
                    TextViewUtils.bindText(ResourceUtils.getString(R.string.contact_friend) + ": " + recommendPartnerInfo.getName(), viewHolder.bottomContent);
                }
            }
        }
        // The name is bound last and always shown, whatever branch ran.
        TextViewUtils.bindVisibleText(true, recommendPartnerInfo.getName(), viewHolder.nameText);
        return view;
    }

    /**
     * Restores the enabled add state after any disabled label a recycled row may have had: text,
     * colour, common background and right padding equal to the left. Taps call onAddClick with
     * this position.
     */
    private void bindAddButton(final int position, ViewHolder viewHolder) {
        viewHolder.actionButton.setText(ResourceUtils.getString(R.string.extfriend_recommend_add));
        viewHolder.actionButton.setEnabled(true);
        viewHolder.actionButton.setClickable(true);
        viewHolder.actionButton.setFocusable(true);
        viewHolder.actionButton.setTextColor(context.getResources().getColor(R.color.fc1));
        viewHolder.actionButton.setBackgroundResource(R.drawable.bg_btn_common);
        viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingTop(), viewHolder.actionButton.getPaddingLeft(), viewHolder.actionButton.getPaddingBottom());
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAddClick(position);
            }
        });
    }

    /**
     * Built once per inflated row. Its constructor does all findViewById lookups so getView only
     * reads the fields.
     */
    private class ViewHolder {
        private LinearLayout mainItemLayout;
        // 头像
        private ImageView avatar;
        // 操作按钮
        private TextView actionButton;
        // 红点
        private ImageView redPoint;
        // 性别
        private ImageView sexIcon;
        private ImageView cardIcon;
        // 公司icon
        private ImageView companyIcon;
        // 名字
        private TextView nameText;
        // 部门
        private TextView col1Text;
        // 职称
        private TextView col2Text;
        // 公司
        private TextView companyName;
        // 分割线
        private View divideLine;
        private View deptNameLine;
        private TextView bottomTitle;
        private TextView bottomContent;

        public ViewHolder(View view) {
            mainItemLayout = view.findViewById(R.id.lv_item_main);
            avatar = view.findViewById(R.id.iv_avatar);

            redPoint = view.findViewById(R.id.iv_red_point);

            nameText = view.findViewById(R.id.tv_mid_1st_name);
            cardIcon = view.findViewById(R.id.iv_mid_1st_card);
            sexIcon = view.findViewById(R.id.iv_mid_1st_sex);

            col1Text = view.findViewById(R.id.tv_mid_sec_col_1_content);
            divideLine = view.findViewById(R.id.tv_mid_sec_col_divide_line);
            col2Text = view.findViewById(R.id.tv_mid_sec_col_2_content);

            companyName = view.findViewById(R.id.tv_mid_3rd_company_name);
            companyIcon = view.findViewById(R.id.iv_mid_3rd_company_icon);
            actionButton = view.findViewById(R.id.item_button);
            deptNameLine = view.findViewById(R.id.ll_dept_name_line);

            bottomTitle = view.findViewById(R.id.tv_bottom_title);
            bottomContent = view.findViewById(R.id.tv_bottom_content);
        }
    }

    /**
     * Both callbacks receive the list position bound when the row was last drawn, which indexes
     * the list passed to the constructor.
     */
    public interface RecommendActionListener {
        void onAcceptClick(int position);

        void onAddClick(int position);
    }
}
