/*
 * Shows the signed-in user's name card and a QR code for an invite link, and handles sharing,
 * saving and editing that card. start first shows a card built from Me and a QR code for the long
 * link, then asks the server to shorten the link. Whichever way that ends, loadCardInfo fetches
 * the server card, loadQrCode redraws the code, loadExtProfile decides whether others may add this
 * user, and loadRoundedBitmap rounds the code when they may not. setView must be called before
 * start, because every step calls into the view. shareUrl and qrBitmap are shared state that later
 * steps and the share and save paths read.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import common.DisplayUtils;
import common.LoadingDialog;
import common.ResourceUtils;
import common.StringUtils;
import common.ToastUtils;

import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.SharedUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.tongwei.yzj.R;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.EditMyNameCardActivity;
import com.galvonex.contact.request.GetCustomCardinfoRequest;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GenerateshortlinkRequest;
import com.galvonex.request.GetUserExtProfileRequest;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.utils.BitmapUtils;
import com.galvonex.utils.StorageUtils;

import async.TaskManager;

import callback.QrCodeCallback;

import config.HostConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import image.ImageUtils;

import model.UserExtProfile;

import naming.FileNameGenerator;

import prefs.UserPrefs;

import presenters.INameCardPresenter;

import qrcode.QrCodeGenerator;

import views.INameCardView;

/**
 * context is cast to Activity for results and menu actions, so it must be an Activity.
 */
public class MyNameCardPresenter implements INameCardPresenter {

    private INameCardView view;

    /**
     * Package-private because SavePictureTask and SavePictureRunnable read it directly.
     */
    Context context;
    /**
     * Starts as the long invite link, built from the current user and network when the presenter
     * is created. generateShortLink replaces it with the short form or keeps the long one, and the
     * QR code, share file and saved file name all use its current value.
     */
    String shareUrl = HostConfig.baseUrl + "/invite/views/partner/partner.html?inviterId=" + Me.get().getUserId() + "&networkId="
            + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id=" + Me.get().getExtId();

    /**
     * Replaced with a new object on each load rather than edited in place.
     */
    PersonInfo cardInfo = null;
    /**
     * Last QR code drawn by loadQrCode, read later by loadRoundedBitmap; a failed draw leaves the
     * earlier bitmap here.
     */
    Bitmap qrBitmap = null;

    /**
     * Turns the share link plus orientation into the file name used by both the share and save
     * paths, so both find the same picture for the same key.
     */
    FileNameGenerator nameEncoder = new naming.DefaultFileNameGenerator();

    private SharedUtil sharedUtil;
    /**
     * Kept in a field so the click listener can dismiss the dialog it belongs to.
     */
    private DialogBottom bottomDialog = null;

    public MyNameCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setView(INameCardView view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Local data first, so the card shows at once before any network reply.
        showLocalCard();
        // The rest of the load chain runs from this request's callbacks.
        generateShortLink(shareUrl);
    }

    @Override
    public void shareQrCode(final View view) {
        if (null == view) {
            return;
        }
        // Writes the card picture on a background task and hands the file to the forwarding screen
        // in success.
        TaskManager.execute(null, new TaskManager.Task<String>() {
            boolean exists;
            File file;
            String path;
            // This initializer runs when the task object is built in shareQrCode, so the view is
            // drawn before the background run starts.
            Bitmap bitmap = ImageUtils.getViewBitmap(view);
            // Holds whether runWithPermission ran the body; false makes success exit without any
            // message.
            boolean success = true;

            @Override
            public void fail(String param, AbsException e) {
                logging.Logger.error("QrCodeShare", context.getString(R.string.contact_qrcode_share_fail) + e.getMessage());
                ToastUtils.show(context, context.getString(R.string.contact_qrcode_share_fail));
            }

            @Override
            public void run(String param) throws AbsException {
                success = StorageUtils.runWithPermission(context, new Runnable() {
                    @Override
                    public void run() {
                        // Appending the orientation gives portrait and landscape pictures separate
                        // names: the same link yields one name with orientation 1 and another with
                        // 2.
                        String fileName = nameEncoder.generate(shareUrl + context.getResources().getConfiguration().orientation);
                        String dirPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator
                                + "Camera" + File.separator;
                        path = dirPath + fileName + ".jpg";
                        file = new File(path);
                        // An existing file is shared as it is only when the card could not be drawn;
                        // otherwise the current card is saved over it.
                        if (file.exists() && bitmap == null) {
                            exists = true;
                        } else {
                            if (bitmap == null) {
                                file = null;
                                return;
                            }
                            // Quality 90 is passed to saveBitmap, and the file shared is the path
                            // it returns rather than the path built above.
                            String savedPath = ImageUtils.saveBitmap(fileName, 90, bitmap);
                            file = new File(savedPath);
                            // The captured view bitmap is freed once written, so it must not be
                            // used after this.
                            bitmap.recycle();
                        }
                    }
                });
            }

            @Override
            public void success(String param) {
                if (!success) {
                    return;
                }
                // A null file means no picture could be written or found.
                if (null != file) {
                    Intent intent = new Intent(context, ForwardingSelectActivity.class);
                    // The forwarding screen receives the picture as an ACTION_SEND stream, with a
                    // custom type string and an ext-friend flag instead of a MIME type.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.putExtra("intent_extra_extfriend", true);
                    intent.setType("intent_type_form_share_qrcode");
                    context.startActivity(intent);
                } else {
                    logging.Logger.error("QrCodeShare", ResourceUtils.getString(R.string.share_qr_code_error));
                    ToastUtils.show(context, context.getString(R.string.contact_qrcode_share_fail));
                }
            }
        });
    }

    @Override
    public void shareToWeChat(final View view) {
        // Built on first use and kept for later shares.
        if (sharedUtil == null) {
            sharedUtil = new SharedUtil(context);
        }
        TaskManager.execute(null, new TaskManager.Task<String>() {

            private Bitmap bitmap;

            @Override
            public void fail(String param, AbsException e) {
                ToastUtils.show(context, context.getString(R.string.contact_error_share));
            }

            @Override
            public void run(String param) throws AbsException {
                // Here the view is drawn into a bitmap inside run, not when the task is built.
                bitmap = ImageUtils.getViewBitmap(view);
            }

            @Override
            public void success(String param) {
                // A recycled bitmap cannot be sent, so it is treated like a missing one.
                if (bitmap == null || bitmap.isRecycled()) {
                    logging.Logger.log("GroupQRCodeActivity  shareQrImageToWX() " + "获取bitmap失败");
                    ToastUtils.show(context, context.getString(R.string.contact_error_share));
                    return;
                }
                sharedUtil.shareImageToWeChat(context, false, bitmap);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the edit-card menu item starts EditMyNameCardActivity with. A
        // successful edit that returns data reloads the card, QR code and profile from the server.
        if (requestCode == 1) {
            Activity activity = (Activity) context;
            if (activity.RESULT_OK == resultCode && data != null) {
                loadCardInfo();
            }
        }
    }

    @Override
    public void showMoreDialog(final View view) {
        if (view == null) {
            return;
        }
        // A new dialog is built on each call, replacing the previous reference.
        bottomDialog = new DialogBottom(context);
        // Each item is a string resource id. It serves both as the label and as the value passed
        // back to onItemClick, which the switch below matches.
        List<Integer> dataList = new ArrayList<>();
        // The save item appears only when the preference allows saving the QR code.
        if (UserPrefs.canSaveQrCode()) {
            dataList.add(R.string.qrcode_save);
        }
        dataList.add(R.string.contact_edit_namecard_title);
        dataList.add(R.string.qrcode_scan);
        dataList.add(R.string.qrcode_cancel);
        bottomDialog.showItems(dataList, new DialogBottom.OnItemClickListener() {
            @Override
            public void onItemClick(int type) {
                // Dismissed before acting, so every choice also closes the sheet.
                bottomDialog.dismiss();
                switch (type) {
                case R.string.contact_edit_namecard_title:
                    Intent intent = new Intent();
                    intent.setClass(context, EditMyNameCardActivity.class);
                    ((Activity) context).startActivityForResult(intent, 1);
                    break;
                case R.string.qrcode_save:
                    saveCardPicture(view);
                    break;
                case R.string.qrcode_scan:
                    ((Activity) context).startActivity(new Intent(context, CameraFetureBizActivity.class));
                    break;
                case R.string.qrcode_cancel:
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void showLocalCard() {
        // Built only from the cached current user, with an empty official phone, so something
        // shows before the server replies.
        cardInfo = new PersonInfo();
        cardInfo.name = Me.get().name;
        cardInfo.defaultPhone = Me.get().defaultPhone;
        cardInfo.department = Me.get().department;
        cardInfo.company = Me.get().getCurrentCompanyName();
        cardInfo.email = Me.get().email;
        cardInfo.jobTitle = Me.get().jobTitle;
        cardInfo.photoUrl = Me.get().photoUrl;
        view.showCardInfo(cardInfo, "");
        // Draws a code for the long link now; it is redrawn once the short link is known.
        loadQrCode(shareUrl, null);
    }

    /**
     * longUrl is the long link to shorten. Every outcome sets shareUrl and goes on to
     * loadCardInfo, so the chain never stops here.
     */
    private void generateShortLink(final String longUrl) {
        GenerateshortlinkRequest request = new GenerateshortlinkRequest(new Response.Listener<String>() {
            @Override
            protected void onFail(NetworkException e) {
                shareUrl = longUrl;
                loadCardInfo();
            }

            @Override
            protected void onSuccess(String urlShort) {
                if (!StringUtils.isEmpty(urlShort)) {
                    // Only the profile function and ext id are appended to the short link; the
                    // inviter and network ids are not added back.
                    shareUrl = urlShort + "?yzjfuntion=profile&id=" + Me.get().getExtId();
                } else {
                    shareUrl = longUrl;
                }
                loadCardInfo();
            }
        });
        // setUrl carries the long link to shorten.
        request.setUrl(longUrl);
        NetManager.getInstance().sendRequest(request);
    }

    private void loadCardInfo() {
        // Loading stays visible until loadQrCode's callback hides it, on success or failure.
        view.showLoading();
        GetCustomCardinfoRequest request = new GetCustomCardinfoRequest(new Response.Listener<PersonInfo>() {
            @Override
            protected void onFail(NetworkException e) {
                // On failure the card falls back to the same locally built fields as
                // showLocalCard.
                cardInfo = new PersonInfo();
                cardInfo.name = Me.get().name;
                cardInfo.defaultPhone = Me.get().defaultPhone;
                cardInfo.department = Me.get().department;
                cardInfo.company = Me.get().getCurrentCompanyName();
                cardInfo.email = Me.get().email;
                cardInfo.jobTitle = Me.get().jobTitle;
                cardInfo.photoUrl = Me.get().photoUrl;
                view.showCardInfo(cardInfo, "");
                loadQrCode(shareUrl, null);
            }

            @Override
            protected void onSuccess(PersonInfo info) {
                if (info != null) {
                    cardInfo = info;
                    // Only a server card yields an official phone; the local fallbacks show an
                    // empty one.
                    view.showCardInfo(cardInfo, getOfficialPhone(cardInfo));
                } else {
                    cardInfo = new PersonInfo();
                    cardInfo.name = Me.get().name;
                    cardInfo.defaultPhone = Me.get().defaultPhone;
                    cardInfo.department = Me.get().department;
                    cardInfo.company = Me.get().getCurrentCompanyName();
                    cardInfo.email = Me.get().email;
                    cardInfo.jobTitle = Me.get().jobTitle;
                    cardInfo.photoUrl = Me.get().photoUrl;
                    view.showCardInfo(cardInfo, "");
                }
                // Redrawn with shareUrl, which by now holds whatever generateShortLink settled on.
                loadQrCode(shareUrl, null);
            }
        });

        NetManager.getInstance().sendRequest(request);
    }

    /**
     * The parameter shadows the field, so the link passed in is drawn. Every call here passes no
     * overlay.
     */
    private void loadQrCode(final String shareUrl, Bitmap overlayBm) {
        // A 180 dp square, for example about 360 px on a screen of density 2.
        int size = DisplayUtils.dip2px(context, 180.0f);
        QrCodeGenerator.create(context, size, size, shareUrl, overlayBm).execute(new QrCodeCallback() {

            @Override
            public void onSuccess(int code, Object result) {
                qrBitmap = (Bitmap) result;
                view.showQrCode(qrBitmap);
                view.hideLoading();

                // Both outcomes continue to loadExtProfile, so the profile is checked after every
                // QR draw, including the first one from showLocalCard.
                loadExtProfile();
            }

            @Override
            public void onFail(String errorMsg) {
                view.showQrCode(null);
                view.hideLoading();

                loadExtProfile();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private String getOfficialPhone(PersonInfo info) {
        // Returns the value of the first contact of type P whose name contains the localized
        // official-phone label. It returns an empty string when info, the list or a match is
        // missing. For a list holding an email contact and then a matching P contact, the loop
        // skips the first and returns the second's value.
        String phone = "";
        if (info == null) {
            return phone;
        }
        List<LoginContact> contacts = info.mLoginContacts;
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                LoginContact contact = contacts.get(i);
                if ("P".equals(contact.type) && contact.name.contains(context.getString(R.string.contact_offical_phone))) {
                    phone = contact.value;
                    break;
                }
            }
        }
        return phone;
    }

    private void loadExtProfile() {
        GetUserExtProfileRequest request = new GetUserExtProfileRequest(new Response.Listener<UserExtProfile>() {

            @Override
            protected void onFail(NetworkException networkException) {
                // When the check fails, adding is allowed by default.
                view.setCanAdd(true);
            }

            @Override
            protected void onSuccess(UserExtProfile extProfile) {
                // A null profile leaves both the view and the stored preference unchanged.
                if (extProfile == null) {
                    return;
                }
                // Persisted before the view update, so the stored flag matches what is shown.
                UserPrefs.setCanAddExtFriend(extProfile.isCanAdd());
                view.setCanAdd(extProfile.isCanAdd());
                if (!extProfile.isCanAdd()) {
                    // The QR code is swapped for a rounded copy only when adding is not allowed.
                    loadRoundedBitmap();
                }
            }
        });
        NetManager.getInstance().sendRequest(request);
    }

    private void loadRoundedBitmap() {
        TaskManager.execute(null, new TaskManager.Task<Object>() {

            Bitmap rounded = null;

            @Override
            public void fail(Object param, AbsException e) {

            }

            @Override
            public void run(Object param) throws AbsException {
                // Rounds whatever qrBitmap holds when the task runs, passing 24 as the corner
                // value; if no code was ever drawn, nothing changes.
                if (qrBitmap != null) {
                    rounded = BitmapUtils.roundCorners(context, qrBitmap, 24);
                }
            }

            @Override
            public void success(Object param) {
                if (rounded != null) {
                    view.showQrCode(rounded);
                }
            }
        });
    }

    public void saveCardPicture(View view) {
        // The key checked here is the same link-plus-orientation string that SavePictureRunnable
        // turns into the file name.
        if (view == null || StringUtils.isEmpty(shareUrl + context.getResources().getConfiguration().orientation)) {
            return;
        }
        // SavePictureTask dismisses this dialog in both its fail and success callbacks.
        LoadingDialog.getInstance().show(context, context.getString(R.string.contact_saving_picture));
        // The task captures the view bitmap while it is constructed here.
        TaskManager.execute(null, new SavePictureTask(MyNameCardPresenter.this, view));
    }

}
