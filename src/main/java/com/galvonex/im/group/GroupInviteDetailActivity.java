/*
 * Shows one group-invitation request and lets the user agree or refuse it. The request id from the
 * intent drives a detail fetch, whose result is stored in resultData. From that result a list of
 * person ids is built: invitees, inviter, and operator once the invite is handled. The ids are
 * split by the "_ext" suffix and loaded in parallel on computation threads, each side querying
 * PersonDao and syncing any missing ids, then merged into personMap on the main thread.
 * renderInviteDetail reads both fields to fill the inviter, the invite count, the handled status
 * and a grid of invitees. A decision request closes the screen on success; on failure it shows a
 * dialog whose dismissal triggers a fresh fetch and render.
 */
package com.galvonex.im.group;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import common.ContactUtils;
import common.LabelUtils;
import common.ToastUtil;

import com.melvenix.android.dao.PersonDao;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.tongwei.yzj.R;
import com.galvonex.care.service.ICareService;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.RequestManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AddUserDetailRequest;
import com.galvonex.request.DetermineGroupInviteRequest;
import com.galvonex.utils.TitleBarConfig;

import contact.PersonSyncUtils;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import w9.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class GroupInviteDetailActivity extends SwipeBackActivity {

    /**
     * Read from the "request_id" extra in onCreate and sent unchanged with both the detail and
     * decision requests.
     */
    private String requestId;
    /**
     * Replaced on each successful detail fetch and read by renderInviteDetail.
     */
    private AddUserDetailRequest.ResultData resultData;
    /**
     * Person id to detail, rebuilt from both lookups before each render; ids that could not be
     * resolved are simply absent.
     */
    private Map<String, PersonDetail> personMap;
    private LinearLayout memberContainer;

    /**
     * The only extra written is "request_id", which onCreate reads back.
     */
    public static Intent createIntent(Context context, String requestId) {
        final Intent intent = new Intent(context, GroupInviteDetailActivity.class);
        intent.putExtra("request_id", requestId);
        return intent;
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleBar.setTopTitle(R.string.title_group_invite_detail);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTitlebarBackground(Color.WHITE);
    }

    public void onClickAgree(View v) {
        sendInviteDecision(true);
    }

    public void onClickRefuse(View v) {
        sendInviteDecision(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite_detail);
        TitleBarConfig titleBarConfig = new TitleBarConfig();
        titleBarConfig.setType(1);
        titleBarConfig.setColor(0);
        titleBarConfig.setEnabled(true);
        titleBarConfig.applyTo(GroupInviteDetailActivity.this);
        applyActivityStyle(GroupInviteDetailActivity.this);
        memberContainer = findViewById(R.id.ll_container);

        requestId = getIntent().getStringExtra("request_id");
        fetchInviteDetail();
    }

    private void sendInviteDecision(boolean agree) {
        // Agree is sent as 1 and refuse as 2, matching renderInviteDetail, which shows status 1 as
        // agreed and any other non-zero status as refused.
        RequestManager.getInstance().submit(new DetermineGroupInviteRequest(requestId, agree ? 1 : 2, new Response.Callback<String>() {
            @Override
            protected void onFail(NetworkException exception) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupInviteDetailActivity.this);
                builder.setTitle(R.string.tip);
                if (exception instanceof ServerException) {
                    builder.setMessage(exception.getErrorMessage());
                } else {
                    builder.setMessage(exception.getErrorMessage());
                }
                builder.setPositiveButton(android.R.string.ok, null);
                Dialog dialog = builder.create();
                // Dismissing the error dialog fetches the detail again, so the screen is redrawn
                // from the server's current state.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fetchInviteDetail();
                    }
                });
                dialog.show();
                ICareService.Companion.getInstance().assistAlertDialog(dialog);
            }

            @Override
            protected void onSuccess(String result) {
                // On success the screen just closes; it is not re-rendered.
                finish();
            }
        }));
    }

    private void fetchInviteDetail() {
        RequestManager.getInstance().submit(new AddUserDetailRequest(requestId, new Response.Callback<AddUserDetailRequest.ResultData>() {
            @Override
            protected void onFail(NetworkException exception) {
                ToastUtil.show(GroupInviteDetailActivity.this, exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(AddUserDetailRequest.ResultData result) {
                // Stored before loading members because renderInviteDetail reads it once the
                // persons arrive.
                GroupInviteDetailActivity.this.resultData = result;
                //需要显示的成员：被邀请人、邀请人，已处理时还有操作人
                List<String> personIds = new ArrayList<>(resultData.inviteeList);
                if (!personIds.contains(resultData.inviterId)) {
                    personIds.add(resultData.inviterId);
                }
                // The operator is added only when the invite is no longer pending (status not 0),
                // the id is non-empty and not already listed.
                if (resultData.status != 0 && !TextUtils.isEmpty(resultData.operatorId) && !personIds.contains(resultData.operatorId)) {
                    personIds.add(resultData.operatorId);
                }
                loadInviteMembers(personIds);
            }
        }));
    }

    @SuppressLint("CheckResult")
    private void loadInviteMembers(List<String> personIds) {
        List<String> localIds = new ArrayList<>();
        List<String> cloudIds = new ArrayList<>();
        // A null or empty list leaves both id lists empty; empty ids are dropped.
        if (CollectionUtils.isNotEmpty(personIds)) {
            for (int i = 0; i < personIds.size(); i++) {
                String personId = personIds.get(i);
                if (TextUtils.isEmpty(personId)) {
                    continue;
                }

                //以_ext结尾的ID与其余ID分开加载
                if (personId.endsWith("_ext")) {
                    localIds.add(personId);
                } else {
                    cloudIds.add(personId);
                }
            }
        }
        // Each observable emits a single [success, list] pair; zip pairs the first emission of
        // each, and both loads run on computation threads so the database and sync calls stay off
        // the main thread.
        Observable<Object[]> localObservable = Observable.create(emitter -> emitter.onNext(loadLocalPersons(localIds)));
        Observable<Object[]> cloudObservable = Observable.create(emitter -> emitter.onNext(loadCloudPersons(cloudIds)));
        Observable.zip(localObservable.subscribeOn(Schedulers.computation()), cloudObservable.subscribeOn(Schedulers.computation()),
                new BiFunction<Object[], Object[], Object[]>() {
                    @Override
                    public Object[] apply(Object[] localResult, Object[] cloudResult) throws Exception {
                        // Flattened as [localOk, localList, cloudOk, cloudList], the index order
                        // the subscriber casts by.
                        return new Object[]{localResult[0], localResult[1], cloudResult[0], cloudResult[1]};
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Object[]>() {
                    @Override
                    public void accept(Object[] result) throws Exception {
                        // Rendering happens only when both sides report success; otherwise a toast
                        // is shown and personMap and the screen keep their previous state.
                        if ((boolean) result[0] && (boolean) result[2]) {
                            List<PersonDetail> localPersons = (List<PersonDetail>) result[1];
                            List<PersonDetail> cloudPersons = (List<PersonDetail>) result[3];
                            // Cloud entries are put after local ones, so a person id returned by
                            // both lookups keeps the cloud record.
                            Map<String, PersonDetail> map = new HashMap<>();
                            if (CollectionUtils.isNotEmpty(localPersons)) {
                                for (PersonDetail p : localPersons) {
                                    if (p != null)
                                        map.put(p.id, p);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(cloudPersons)) {
                                for (PersonDetail p : cloudPersons) {
                                    if (p != null)
                                        map.put(p.id, p);
                                }
                            }
                            personMap = map;
                            renderInviteDetail();
                        } else {
                            ToastUtil.show(GroupInviteDetailActivity.this, "加载失败");
                        }
                    }
                });

    }

    /**
     * Returns [success, persons] for the "_ext" ids. It queries the DAO, fetches the ids the query
     * did not return, and re-queries the full list only if that fetch succeeded. For example, ids
     * [a_ext, b_ext] with only a_ext stored fetch [b_ext]. On failure it returns false together
     * with the first, partial list.
     */
    private Object[] loadLocalPersons(@NonNull List<String> personIds) {
        boolean result = true;
        List<PersonDetail> localPersons = PersonDao.getInstance().queryPersons(personIds,true,false);
        List<String> diffPersonIds = new ArrayList<>();
        if (localPersons != null) {
            for (PersonDetail pd : localPersons) {
                diffPersonIds.add(pd.id);
            }
        }

        // Commons Collections subtract returns a new list holding the requested ids minus those
        // found.
        diffPersonIds = (List<String>) CollectionUtils.subtract(personIds, diffPersonIds);
        // If nothing is missing, no fetch is made and the result stays true.
        if (CollectionUtils.isNotEmpty(diffPersonIds)) {
            boolean ret = ContactUtils.fetchPersons(diffPersonIds);
            // 获取成功,重新取值
            if (ret) {
                localPersons = PersonDao.getInstance().queryPersons(personIds, true, false);
            }
            result = result && ret;
        }

        return new Object[]{result, localPersons};
    }

    /**
     * Same pattern as loadLocalPersons for ids without "_ext": DAO query with the first flag
     * false, PersonSyncUtils.syncPersons for the missing ids, and a re-query only when the sync
     * succeeds.
     */
    private Object[] loadCloudPersons(List<String> personIds) {
        boolean result = true;

        List<PersonDetail> cloudPersons = PersonDao.getInstance().queryPersons(personIds,false,false);
        List<String> diffPersonIds = new ArrayList<>();
        if (cloudPersons != null) {
            for (PersonDetail pd : cloudPersons) {
                diffPersonIds.add(pd.id);
            }
        }

        // 要拉取的用户
        diffPersonIds = (List<String>) CollectionUtils.subtract(personIds, diffPersonIds);
        if (CollectionUtils.isNotEmpty(diffPersonIds)) {
            boolean ret = PersonSyncUtils.syncPersons(diffPersonIds, 0);
            if (ret) {
                cloudPersons = PersonDao.getInstance().queryPersons(personIds, false, false);
            }
            result = result && ret;
        }

        return new Object[]{result, cloudPersons};
    }

    /**
     * Needs resultData and personMap already set; it is only called from the zip subscriber on the
     * main thread.
     */
    private void renderInviteDetail() {
        ImageView inviterIcon = findViewById(R.id.iv_inviter);
        TextView inviterName = findViewById(R.id.tv_inviter);
        TextView inviteNum = findViewById(R.id.tv_invite_num);

        // An unresolved inviter gets a cleared image and name instead of stale values.
        PersonDetail pd = personMap.get(resultData.inviterId);
        if (pd != null) {
            ImageLoader.load(this, ImageLoader.getSizedUrl(pd.photoUrl, 180), inviterIcon);
            inviterName.setText(pd.name);
        } else {
            ImageLoader.load(this, null, inviterIcon);
            inviterName.setText(null);
        }
        // The "_ext" label depends only on the id, so it is added even when the inviter record was
        // not found.
        if (resultData.inviterId != null && resultData.inviterId.endsWith("_ext")) {
            LabelUtils.addLabel(inviterName, R.drawable.contact_tip_wai_label);
        }

        List<String> extInviteeIds = new ArrayList<>();
        List<String> cloudInviteeIds = new ArrayList<>();
        for (String inviteeId : resultData.inviteeList) {
            if (TextUtils.isEmpty(inviteeId)) {
                continue;
            }

            if (inviteeId.endsWith("_ext")) {
                extInviteeIds.add(inviteeId);
            } else {
                cloudInviteeIds.add(inviteeId);
            }
        }
        // The count is the full inviteeList size, including empty ids. The text resource depends
        // on whether any invitee id ends in "_ext". For example, 5 invitees with one "_ext" id use
        // desc2 with 5.
        if(CollectionUtils.isEmpty(extInviteeIds)){
            inviteNum.setText(getString(R.string.group_invite_detail_invite_desc1, resultData.inviteeList.size()));
        }else {
            inviteNum.setText(getString(R.string.group_invite_detail_invite_desc2, resultData.inviteeList.size()));
        }

        TextView bottomHandledText = findViewById(R.id.tv_bottom_handled);
        View btnsLayout = findViewById(R.id.ll_btns);
        // Status 0 means pending: buttons shown and handled text hidden. Otherwise the buttons
        // become INVISIBLE, which keeps their space, and the handled text is shown.
        boolean pending = resultData.status == 0;
        bottomHandledText.setVisibility(pending ? View.GONE : View.VISIBLE);
        btnsLayout.setVisibility(pending ? View.VISIBLE : View.INVISIBLE);

        if (!pending) {
            // Cleared first because the status text is appended. Without this, a re-render would
            // keep the old text, and an unresolved operator would otherwise leave no name prefix.
            bottomHandledText.setText("");
            if (!TextUtils.isEmpty(resultData.operatorId)) {
                pd = personMap.get(resultData.operatorId);
                if (pd != null) {
                    bottomHandledText.setText(pd.name + " ");
                }
            }
            bottomHandledText.append(getString(resultData.status == 1 ? R.string.agreed : R.string.refused));
        }

        // "_ext" invitees are placed before the others; empty ids are dropped, so the grid can be
        // shorter than the count shown above.
        List<String> memberIds = new ArrayList<>(extInviteeIds);
        memberIds.addAll(cloudInviteeIds);

        // Old rows are removed so a re-render after refetching does not duplicate members.
        memberContainer.removeAllViews();
        for (int i = 0; i < memberIds.size(); i++) {
            // 每行4个成员
            if (i % 4 == 0) {
                LinearLayout row = new LinearLayout(GroupInviteDetailActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                memberContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Rows are the only children added, so the last child is always the row being filled.
            LinearLayout rowView = (LinearLayout) memberContainer.getChildAt(memberContainer.getChildCount() - 1);
            // Inflated with the row as parent but not attached, so the item gets the row's layout
            // params before the explicit addView.
            View child = LayoutInflater.from(GroupInviteDetailActivity.this).inflate(R.layout.group_invite_detail_item,
                            rowView, false);
            rowView.addView(child);

            ImageView imageView = child.findViewById(R.id.image_view);
            TextView textView = child.findViewById(R.id.text_view);
            pd = personMap.get(memberIds.get(i));
            if (pd != null) {
                textView.setText(pd.name);
                if (pd.id.endsWith("_ext")) {
                    LabelUtils.addLabel(textView, R.drawable.contact_tip_wai_label);
                }
                ImageLoader.load(GroupInviteDetailActivity.this, ImageLoader.getSizedUrl(pd.photoUrl, 180), imageView);
            } else {
                // An unresolved member gets an empty name and a null image load, but the "_ext"
                // label is still taken from the id.
                textView.setText("");
                if (memberIds.get(i).endsWith("_ext")) {
                    LabelUtils.addLabel(textView, R.drawable.contact_tip_wai_label);
                }
                ImageLoader.load(GroupInviteDetailActivity.this, null, imageView);
            }
        }
    }
}
