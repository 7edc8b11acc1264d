/*
 * Drives a QR-code screen for three cases chosen from the launch intent: a company invite code
 * fetched from the server, a personal code drawn from a fixed invite link, and a group code
 * fetched for a group id. The view and intent must be set before start(), which reads the intent
 * and fills the view's header, description, action button and page type. Each path stores the
 * encoded link in qrCodeUrl and renders a square bitmap from it. The save, share, forward and
 * update actions later read that link, and the group-based actions also read the group cached by
 * the group path. Saving to the gallery is handed to SavePictureTask.
 */
package com.dornemex.eas.eclite.ui.invites.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import async.AsyncTaskRunner;

import callback.ResponseCallback;

import common.DensityUtil;
import common.ImageUtil;
import common.LoadingDialog;
import common.StringResUtil;
import common.StringUtils;
import common.TextFormatUtil;
import common.ToastUtil;

import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.QrCodeInfo;
import com.melvenix.android.domain.ShareMessage;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.SharedUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupQrcodeRequest;
import com.dornemex.eas.eclite.message.GroupShareRequest;
import com.dornemex.eas.eclite.message.ShareInfo;
import com.dornemex.eas.eclite.message.UpdateQRCodeRequest;
import com.dornemex.eas.eclite.message.openserver.CompanyInfoRequest;
import com.dornemex.eas.eclite.message.openserver.CompanyInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.AsyncRequestHelper;
import com.dornemex.eas.eclite.support.net.BaseResponse;
import com.dornemex.eas.eclite.support.net.SyncRequestHelper;
import com.tongwei.yzj.R;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.WXDoShareRequest;
import com.galvonex.utils.FileUtils;

import config.AppConfig;

import datetime.DateUtil;

import groupqr.GroupQrCodeResponse;

import imaging.ImageCache;
import imaging.ViewBitmapUtil;

import java.io.File;
import java.util.List;

import logging.AppLog;

import naming.FileNameMaker;
import naming.HashFileNameMaker;

import qrcode.QrCodeGenerator;

import qrpresenter.QrCodeContract;

import qrresult.QrCodeCallback;

import qrservice.QrCodeManager;

import qrview.QrCodeView;

import session.NetworkHelper;

import settings.UserSettings;

public class QRCodePresenter implements QrCodeContract {

    /**
     * Shared with SaveToGalleryRunnable, which reads it through this package-private field to name
     * the saved file from qrCodeUrl, as shareQrCodeImage does.
     */
    FileNameMaker fileNameMaker = new HashFileNameMaker();
    /**
     * context and view are package-private so SavePictureTask and SaveToGalleryRunnable can show
     * toasts, broadcast and end the view's action through the presenter.
     */
    Context context;
    QrCodeView view;
    /**
     * Link encoded in the displayed code, and null until a display path sets it. updateQrCode,
     * shareQrCode, shareQrCodeImage and saveQrCodeImage depend on it, and the first, second and
     * last return early without it.
     */
    String qrCodeUrl;
    private Intent intent;
    private String groupId;
    private boolean isFromInviteQrcode;
    private boolean isFromPersonQrcode;
    /**
     * Evaluated once, when the presenter is constructed, from the user and network current at that
     * moment. The personal-code path encodes exactly this string, so later changes to the user or
     * network are not reflected.
     */
    private String inviteUrl = AppConfig.HOST
    + "/invite/views/partner/partner.html?inviterId="
    + Me.get().getUserId()
    + "&networkId="
    + NetworkHelper.getNetworkId()
    + "&yzjfuntion=profile&id="
    + Me.get().getExtId();
    /**
     * Placeholder until handleIntentData overwrites it with the stored network id, which happens
     * before the invite code is requested.
     */
    private String networkId = "1";
    private SharedUtil sharedUtil;
    /**
     * Set only by showGroupQrCode from the local cache, and null in invite and personal modes. It
     * decides the forward extras in shareQrCodeImage and the thumbnail used by the text share.
     */
    private Group group;

    public QRCodePresenter(Context context) {
        this.context = context;
    }

    /*
    * 生成二维码描述
    * */
    private String buildDescription(String timeline) {
        String description = "";
        // An empty timeline yields an empty description rather than null, so the result can go
        // straight to the view.
        if (StringUtils.isEmpty(timeline)) {
            description = "";
        } else {
            // Any failure while formatting the resource is swallowed and leaves the description
            // empty.
            try {

                description = context.getResources().getString(R.string.enterprise_qrcode_description, TextFormatUtil.toDisplay(timeline));
            } catch (Exception e) {
            }
        }
        return description;
    }

    private void sendWxShareRequest(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Fire-and-forget: both outcomes are only logged, and nothing on screen waits for this
        // request.
        WXDoShareRequest request = new WXDoShareRequest(new Response.Listener<Void>() {

            @Override
            protected void onError(NetworkException error) {
                AppLog.e("getactiveAccount", "false==" + error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void data) {
                AppLog.e("getactiveAccount", "success");
            }
        });
        request.setUrl(url);
        NetworkManager.getInstance().enqueue(request);
    }

    private void showGroupQrCode(String groupId) {

        // An empty id returns before touching the view, so the header and code area stay blank.
        if (StringUtils.isEmpty(groupId)) {
            return;
        }

        //展示群头像和名称 以及 群人数
        group = Cache.loadGroup(groupId);
        if (group != null) {
            String resizedImageUrl = ImageCache.getResizedUrl(
                    group.headerUrl, 180);
            // The count shown is participants plus one, counting the current user. For example, 4
            // cached participants show "(5)", and a null participant list shows "(1)".
            int memberCount = 1;
            List<PersonDetail> participants = group.paticipant;
            if (participants != null) {
                memberCount = participants.size() + 1;
            }
            view.showHeader(resizedImageUrl, group.groupName + " (" + memberCount + ")", null);
        }
        // Both branches fetch the same code. The id suffix only chooses the button (share with
        // action 1 and page type 2, or save with action 3 and page type 1).
        if (groupId.endsWith(AppConfig.GROUP_ID_SUFFIX)) {
            view.setActionButton(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
            view.setPageType(2);
            requestGroupQrCode(groupId);

        } else {
            view.setActionButton(context.getResources().getString(R.string.qrcode_save), 3);
            view.setPageType(1);
            requestGroupQrCode(groupId);
        }
    }

    private void showInviteQrCode() {
        //展示企业头像和名称
        loadCompanyInfo();
        //展示二维码描述
        loadInviteQrCode();
    }

    private void handleIntentData() {
        networkId = UserSettings.getInstance().getNetworkId();
        // With no intent nothing is displayed, which is why setIntent must run before start.
        if (intent != null) {
            groupId = intent.getStringExtra("intent_groupId");
            isFromInviteQrcode = intent.getBooleanExtra("intent_is_from_invite_qrcode", false);
            isFromPersonQrcode = intent.getBooleanExtra("intent_is_from_person_qrcode", false);
            networkId = UserSettings.getInstance().getNetworkId();
            // The invite flag is tested first, so it wins when both flags are set. With neither
            // flag the intent's group id is used, even if it is missing.
            if (isFromInviteQrcode) {
                showInviteQrCode();
                view.setActionButton(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
                view.setPageType(4);
            } else if (isFromPersonQrcode) {

                // The personal code is rendered locally from inviteUrl with no network call, and
                // the header is filled from the current user instead of a request.
                showQrCodeFromUrl(inviteUrl);
                view.setActionButton(context.getResources().getString(R.string.qrcode_share_to_wx), 1);
                view.setDescription(context.getResources().getString(R.string.qrcode_myperson_qrcode));
                view.showHeader(Me.get().photoUrl, Me.get().name, "");
                view.setPageType(3);
            } else {
                showGroupQrCode(groupId);
            }
        }

    }

    /*
     * 获取企业二维码url
     */
    private void loadInviteQrCode() {

        // Shown before the request and dismissed in each of the three listener callbacks, so no
        // outcome leaves it on screen.
        LoadingDialog.getInstance().showLoading(context, context.getString(R.string.contact_please_wait),
                true, false);
        QrCodeManager.getInstance().requestQrCode(networkId, "4",
                new QrCodeManager.QrCodeListener() {

                    @Override
                    public void onSuccess(QrCodeInfo info) {
                        LoadingDialog.getInstance().dismiss();
                        qrCodeUrl = info.url;
                        // The server's own description wins. Only when it is empty is one built
                        // from the timeline, and that built one may itself be empty.
                        if (StringUtils.isEmpty(info.description)) {
                            view.setDescription(buildDescription(info.timeline));
                        } else {
                            view.setDescription(info.description);
                        }

                        // Without a link the description is still shown, but no bitmap is drawn
                        // and qrCodeUrl stays empty, which disables the later actions.
                        if (StringUtils.isEmpty(qrCodeUrl)) {
                            return;
                        }
                        // 176dp converted to pixels for both width and height, giving a square
                        // bitmap; the same size is used by every render path here.
                        int size = DensityUtil.dpToPx(context, 176.0F);
                        QrCodeGenerator.generate(context, size, size, qrCodeUrl, null).setCallback(new QrCodeCallback() {
                            @Override
                            public void onResult(int resultCode, Object result) {
                                // The result is cast to Bitmap. onFailure and onDone do nothing,
                                // so a failed render leaves the code area unchanged with no
                                // message.
                                Bitmap bits = (Bitmap) result;
                                view.setQrCodeBitmap(bits);
                            }

                            @Override
                            public void onFailure(String resultMsg) {
                            }

                            @Override
                            public void onDone() {
                            }
                        });
                    }

                    @Override
                    public void onFailure(String failMsg) {
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(context, failMsg);
                    }

                    @Override
                    public void onExpired(String expiredTimeline, String refreshTime) {
                        LoadingDialog.getInstance().dismiss();
                    }
                });

    }

    private void showQrCodeFromUrl(String url) {
        // An empty link returns before qrCodeUrl is assigned, keeping any earlier value.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        qrCodeUrl = url;
        int size = DensityUtil.dpToPx(context, 176.0F);
        QrCodeGenerator.generate(context, size, size, qrCodeUrl, null).setCallback(new QrCodeCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
                Bitmap bits = (Bitmap) result;
                view.setQrCodeBitmap(bits);
            }

            @Override
            public void onFailure(String resultMsg) {
            }

            @Override
            public void onDone() {
            }
        });


    }

    /*
    * 获取公司信息
    * */
    private void loadCompanyInfo() {
        CompanyInfoRequest request = new CompanyInfoRequest();
        request.eid = Me.get().open_eid;
        CompanyInfoResponse response = new CompanyInfoResponse();
        // Casts the context to Activity, so invite mode requires the presenter to be built with an
        // Activity context or the cast throws.
        AsyncRequestHelper.execute((Activity) context, request, response, new ResponseCallback<BaseResponse>() {

            @Override
            public void onResponse(BaseResponse result) {
                // The header changes only on success with contact data; a failed call leaves the
                // header as it was, without any message.
                if (result.isSuccess()) {
                    CompanyInfoResponse companyResponse = (CompanyInfoResponse) result;
                    CompanyContact contact = companyResponse.companyContact;
                    if (contact != null) {
                        String headerPath = contact.networkPhotoUrl;
                        String description = context.getResources().getString(R.string.enterprise_qrcode_type);
                        view.showHeader(headerPath, companyResponse.companyContact.networkName, description);

                    }
                }
            }
        });
    }

    /*
    * 分享到微信
    * */

    private void shareToWx(ShareInfo shareInfo, File file) {
        // When a file is given but fails to decode, thumbData stays unset. The app icon is used
        // only when no file is passed at all.
        ShareMessage msg = new ShareMessage();
        msg.shareTarget = 2;
        msg.isShareToFriendCircle = false;
        msg.shareType = 3;
        msg.shareUrl = shareInfo.url;
        msg.shareTitle = shareInfo.title;
        msg.shareContent = shareInfo.content;
        if (file != null) {
            Bitmap bm = BitmapFactory.decodeFile(file.getPath());
            if (bm != null) {
                msg.thumbData = ImageUtil.bitmapToBytes(bm, true);
            }
        } else {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
            if (bm != null) {
                msg.thumbData = ImageUtil.bitmapToBytes(bm, true);
            }
        }
        // Requires sharedUtil to be set; shareWithThumb creates it before reaching here.
        sharedUtil.shareToWeChat(msg);
    }

    /*
    * 获取缩略图后分享到微信
    * */
    private void shareWithThumb(final ShareInfo shareInfo, final String thumbUrl) {
        // Created lazily and kept for later shares; shareQrCode creates it the same way.
        if (sharedUtil == null) {
            sharedUtil = new SharedUtil(context);
        }
        // A cached thumbnail is shared at once; otherwise it is downloaded first in a background
        // task.
        File file = ImageCache.getCachedFile(thumbUrl);
        if (file == null) {
            AsyncTaskRunner.run(null, new AsyncTaskRunner.Task<String>() {
                // Holds the downloaded file between the background step and onPostExecute. If the
                // download fails it stays null, and shareToWx then falls back to the app icon.
                File file = null;

                @Override
                public void onPostExecute(String result) {
                    shareToWx(shareInfo, file);
                }

                @Override
                public void doInBackground(String data) throws AbsException {
                    try {
                        // Blocks on the background thread until Glide finishes. Integer.MIN_VALUE
                        // is Glide's size-original marker, so the image is fetched at full size.
                        file = com.bumptech.glide.Glide.with(context).download(thumbUrl).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String data, AbsException e) {

                }
            });

        } else {
            shareToWx(shareInfo, file);
        }
    }

    /*
    * 根据二维码信息获取上次和上次有效期等信息
    *
    * return[上次时间][有效期]
    * */
    @Override
    public String[] parseQrCodeText(String text) {
        // Returns null only for empty text. Otherwise it returns a two-slot array whose slots may
        // each stay null when a marker is missing.
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        final String[] result = new String[2];
        try {
            // Chinese and English texts are parsed with different markers and offsets.
            if (com.galvonex.language.LanguageUtils.isChinese()) {
                int startIndex = text.indexOf(StringResUtil.getString(R.string.contact_qrcode_url));
                int endIndex = text.indexOf(StringResUtil.getString(R.string.contact_day));
                if (startIndex != -1 && endIndex != -1) {
                    // Takes text from three characters past the start marker through the end
                    // marker inclusive, so the end marker character is kept.
                    String uploadTime = text.substring(startIndex + 3, endIndex + 1);
                    if (!StringUtils.isEmpty(uploadTime)) {
                        result[0] = uploadTime;
                    }
                }
                startIndex = text.indexOf("(");
                endIndex = text.indexOf(")");
                if (endIndex != -1 && startIndex != -1) {
                    // Drops the character just before the closing bracket: for "(30d)" this yields
                    // "30".
                    String validDays = text.substring(startIndex + 1, endIndex - 1);
                    if (!StringUtils.isEmpty(validDays)) {
                        result[1] = validDays;
                    }
                }
                //全角括号（）
                startIndex = text.indexOf("（");
                // When a full-width pair is also present it runs after the half-width pair, so its
                // value overwrites result[1].
                endIndex = text.indexOf("）");
                if (endIndex != -1 && startIndex != -1) {
                    String validDays = text.substring(startIndex + 1, endIndex - 1);
                    if (!StringUtils.isEmpty(validDays)) {
                        result[1] = validDays;
                    }
                }
            } else {
                //上次
                int startIndex = text.indexOf("for");
                // For "x for abc(7)" this yields " abc", keeping the leading space because nothing
                // is trimmed. The validity step below yields "7".
                int endIndex = text.indexOf("(");
                if (startIndex != -1 && endIndex != -1) {
                    String uploadTime = text.substring(startIndex + 3, endIndex);
                    if (!StringUtils.isEmpty(uploadTime)) {
                        result[0] = uploadTime;
                    }
                }
                //有效期
                startIndex = text.indexOf("(");
                endIndex = text.indexOf(")");
                if (endIndex != -1 && startIndex != -1) {
                    String validDays = text.substring(startIndex + 1, endIndex);
                    if (!StringUtils.isEmpty(validDays)) {
                        result[1] = validDays;
                    }
                }
            }
            //有效期
            int startIndex = text.indexOf("(");
            int endIndex = text.indexOf(")");
            // Runs only while result[1] is still null and keeps the whole bracket span. For
            // example, a Chinese text with "(x)" gets "" from the earlier step, which is not
            // stored, and then "x" here.
            if (result[1] == null && endIndex != -1 && startIndex != -1) {
                String validDays = text.substring(startIndex + 1, endIndex);
                if (!StringUtils.isEmpty(validDays)) {
                    result[1] = validDays;
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public void setView(QrCodeView view) {
        this.view = view;
    }

    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void start() {
        // Must follow setView and setIntent, because handleIntentData uses both and displays
        // nothing without an intent.
        handleIntentData();
    }

    public void requestGroupQrCode(final String groupId) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        // Sent with the group id and the current user's ext id. Errors only raise a toast, leaving
        // the code area empty.
        GroupQrcodeRequest request = new GroupQrcodeRequest(groupId, Me.get().getExtId(), new Response.Listener<GroupQrCodeResponse>() {
            @Override
            protected void onError(NetworkException error) {
                ToastUtil.show(context, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(GroupQrCodeResponse response) {
                qrCodeUrl = response.getUrl();
                String description = "";
                int validity = 0;
                // A validity of 0 or less is shown as the server's description with flag -1.
                // Positive days are formatted locally with flag 1.
                if (response.getValidDays() <= 0) {
                    description = response.getDesc();
                    validity = -1;
                } else {
                    validity = 1;
                    // Month and day are cut from characters 5–6 and 8–9 of the formatted expiry,
                    // as in a yyyy-MM-dd prefix. Integer.parseInt throws if those positions are
                    // not digits.
                    description = StringResUtil.formatString(R.string.enterprise_qrcode_description3, response.getValidDays(),
                            Integer.parseInt(DateUtil.format(response.getExpireTime()).substring(5, 7)),
                            (Integer.parseInt(DateUtil.format(response.getExpireTime()).substring(8, 10))));
                }
                // The validity text is shown before the link check, so it appears even when no
                // code can be drawn.
                view.setValidity(description, validity);
                if (StringUtils.isEmpty(qrCodeUrl)) {
                    return;
                }
                int size = DensityUtil.dpToPx(context, 176.0F);
                QrCodeGenerator.generate(context, size, size, qrCodeUrl, null).setCallback(new QrCodeCallback() {
                    @Override
                    public void onResult(int resultCode, Object result) {
                        Bitmap bits = (Bitmap) result;
                        view.setQrCodeBitmap(bits);
                    }

                    @Override
                    public void onFailure(String resultMsg) {
                    }

                    @Override
                    public void onDone() {
                    }
                });
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    public void updateQrCode(String groupId, final int mode) {
        // Without a link the action is reported as finished with the same mode, and no request is
        // sent.
        if (TextUtils.isEmpty(qrCodeUrl)) {
            view.onActionFinished(mode);
            return;
        }
        if (StringUtils.isEmpty(qrCodeUrl)) {
            view.onActionFinished(mode);
            return;
        }
        String qrCode = "";
        // Extracts the qrcode parameter value: "a?qrcode=abc&t=1" gives "abc". A link without
        // "qrcode=" sends an empty code.
        if (qrCodeUrl.split("qrcode=", 2).length >= 2) {
            qrCode = qrCodeUrl.split("qrcode=")[1].split("&", 2)[0];
        }
        UpdateQRCodeRequest request = new UpdateQRCodeRequest(groupId, qrCode, mode, new Response.Listener<String>() {
            @Override
            protected void onError(NetworkException error) {
                // Failure is reported as mode + 1 and success as mode, so the view tells the
                // outcomes apart by that offset.
                view.onActionFinished(mode + 1);
                Toast.makeText(context, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(String data) {
                view.onActionFinished(mode);
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    /* 转发二维码图片
     * 
     * @param view
     */
    @Override
    public void shareQrCodeImage(final View view, final int mode) {
        // A null view returns without calling onActionFinished.
        if (view == null) {
            return;
        }
        AsyncTaskRunner.run(null, new AsyncTaskRunner.Task<String>() {
            File imageFile;
            String filePath;
            Bitmap bitmap;
            boolean alreadyExists;

            {
                // The instance initializer runs when the task object is created, so the view is
                // captured on the calling thread before the task is handed to AsyncTaskRunner.
                bitmap = ViewBitmapUtil.captureView(view);
            }

            @Override
            public void onError(String data, AbsException e) {
                AppLog.e("QrCodeShare", StringResUtil.getString(R.string.contact_share_qrcode_fail) + " +" + e.getMessage());
                ToastUtil.show(context, StringResUtil.getString(R.string.contact_share_qrcode_fail));
                QRCodePresenter.this.view.onActionFinished(0);
            }

            @Override
            public void doInBackground(String data) throws AbsException {

                // The file work is handed to FileUtils.runOnUiThread, and onPostExecute then reads
                // the imageFile it set.
                FileUtils.runOnUiThread(context, new Runnable() {
                    @Override
                    public void run() {
                        String name = fileNameMaker.makeName(qrCodeUrl);
                        // This forward path appends mode to the name, unlike the gallery save in
                        // SaveToGalleryRunnable, so the two paths write to different files for the
                        // same link.
                        filePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator + name + mode + ".jpg";
                        imageFile = new File(filePath);
                        // An existing file is forwarded as is, without re-saving; the captured
                        // bitmap is not recycled in that case.
                        if (imageFile.exists()) {
                            alreadyExists = true;
                            return;
                        }
                        if (bitmap == null) {
                            imageFile = null;
                            return;
                        }
                        // saveBitmap receives the name without the mode suffix, and its returned
                        // path replaces the one checked above.
                        filePath = ViewBitmapUtil.saveBitmap(name, 90, bitmap);
                        imageFile = new File(filePath);
                        bitmap.recycle();


                    }
                });
            }

            @Override
            public void onPostExecute(String result) {
                if (imageFile != null) {
                    Intent intent = new Intent(context, ForwardingSelectActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    // With no group, or an external group, the target is marked external. Only an
                    // internal group adds the group-code forward flag.
                    if (group != null) {
                        if (group.isExtGroup()) {  //判断是否ext群
                            intent.putExtra("intent_extra_extfriend", true);
                        } else {
                            intent.putExtra("forward_group_qrcode", true);
                            intent.putExtra("intent_extra_extfriend", false);
                        }
                    } else {
                        intent.putExtra("intent_extra_extfriend", true);
                    }
                    intent.putExtra("is_show_multi_forwarding", false);
                    intent.setType("intent_type_form_share_qrcode");
                    context.startActivity(intent);

                } else {
                    AppLog.e("QrCodeShare", StringResUtil.getString(R.string.share_qr_code_error));
                    ToastUtil.show(context, StringResUtil.getString(R.string.contact_share_qrcode_fail));
                }
                // Runs after both outcomes, so the view's action always ends here; the failure
                // branch also shows a toast.
                QRCodePresenter.this.view.onActionFinished(0);
            }
        });

    }

    @Override
    public void shareQrCode(final View view, final int mode) {

        // Only null is checked here, so an empty link still reaches the share steps.
        if (qrCodeUrl == null) {
            this.view.onActionFinished(0);
            return;
        }

        if (sharedUtil == null) {
            sharedUtil = new SharedUtil(context);
        }

        // Mode 0 shares the captured view as an image. Any other mode fetches share text for the
        // group and shares it as a link.
        if (mode == 0) { // 图片
            AsyncTaskRunner.run(null, new AsyncTaskRunner.Task<String>() {
                // Captured on the calling (UI) thread, before any background work starts.
                private Bitmap bitmap = ViewBitmapUtil.captureView(view);

                @Override
                public void onError(String data, AbsException e) {
                    ToastUtil.show(context, StringResUtil.getString(R.string.share_failed_im));
                }

                @Override
                public void doInBackground(String data) throws AbsException {
                }

                @Override
                public void onPostExecute(String result) {
                    // The bitmap is checked for being recycled as well as null before it is handed
                    // to the image share.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        sharedUtil.shareImageToWeChat(context, false, bitmap);
                    } else {
                        AppLog.log("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                        ToastUtil.show(context, StringResUtil.getString(R.string.share_failed_im));
                    }
                    QRCodePresenter.this.view.onActionFinished(0);
                }
            });
        } else { // 文本
            AsyncTaskRunner.run(null, new AsyncTaskRunner.Task<String>() {
                ShareInfo shareInfo = new ShareInfo();

                @Override
                public void doInBackground(String data) throws AbsException {
                    // With no group id no request is sent, and whether anything is shared then
                    // depends on the default state of shareInfo.
                    if (StringUtils.isEmpty(groupId)) {
                        return;
                    }
                    GroupShareRequest request = new GroupShareRequest();
                    request.groupId = groupId;
                    request.extId = Me.get().getExtId();
                    // A synchronous request, run on the background step, that fills shareInfo in
                    // place for onPostExecute to read.
                    SyncRequestHelper.send(request, shareInfo);
                }

                @Override
                public void onPostExecute(String result) {
                    if (shareInfo != null && shareInfo.isSuccess()) {
                        // Without the group loaded by showGroupQrCode there is no thumb url, and
                        // the app icon is shared. This branch never calls onActionFinished.
                        shareWithThumb(shareInfo, group != null ? group.headerUrl : null);
                        // Also sends the shared link to the server, independent of the thumbnail
                        // share above.
                        sendWxShareRequest(shareInfo.url);
                    } else {
                        ToastUtil.show(context, StringResUtil.getString(R.string.share_failed_im));
                        QRCodePresenter.this.view.onActionFinished(0);
                    }
                }

                @Override
                public void onError(String data, AbsException e) {
                    ToastUtil.show(context, StringResUtil.getString(R.string.share_failed_im));
                    QRCodePresenter.this.view.onActionFinished(0);
                }
            });
        }
    }

    /**
     * Holds the value AsyncTaskRunner.run returned for the latest save, and -1 before the first
     * one.
     */
    private int saveTaskId = -1;

    @Override
    public void saveQrCodeImage(View view, int mode) {
        // Returns silently with no progress dialog and no onActionFinished call when there is
        // nothing to capture or no link.
        if (view == null || StringUtils.isEmpty(qrCodeUrl)) {
            return;
        }
        LoadingDialog.getInstance().showProgress(context, StringResUtil.getString(R.string.contact_saving_picture_please_wait));
        // The progress shown just above is dismissed by SavePictureTask in both onError and
        // onPostExecute.
        saveTaskId = AsyncTaskRunner.run(null, new SavePictureTask(this, view, mode));
    }


}
