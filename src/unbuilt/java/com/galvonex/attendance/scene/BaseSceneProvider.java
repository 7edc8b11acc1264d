/*
 * Gathers helpers that attendance scenes share around a clock-in. Location comes from a one-shot
 * request reported through LocationCallback. Photos are taken into photoFile, then
 * addWatermarkPhoto writes a watermarked copy and deletes the original. Face data is loaded if
 * needed before launchSignFlow picks enrollment or recognition, whose results come back through
 * onFaceEnrolled and onFaceRecognized. Screens are opened with request codes 2001, 2005, 2007, 101
 * and 102, which the host activity must match when handling results. The toast, photo file, dialog
 * and handler are instance state that release cleans up.
 */
package com.galvonex.attendance.scene;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.attendance.controll.DAttendBtnState;
import com.galvonex.attendance.data.SAClockSetting;
import com.galvonex.attendance.data.SAttendConfig;
import com.galvonex.attendance.data.external.PhotoUrl;
import com.galvonex.attendance.provider.AttendHomeDataProvider;
import com.galvonex.attendance.request.file.AttendLocalFileRequest;
import com.galvonex.attendance.ui.activity.AttendSelectLocationActivity;
import com.galvonex.attendance.ui.activity.SAPhotoFilterActivity;
import com.galvonex.attendance.ui.activity.SAUploadOfflineActivity;
import com.galvonex.attendance.ui.activity.SubmitAttendFormActivity;
import com.galvonex.attendance.ui.dialog.SADialogBase;
import com.galvonex.attendance.util.AttendImageUtils;
import com.galvonex.attendance.util.AttendUtils;
import com.galvonex.attendance.util.NetworkInfoUtils;
import com.galvonex.attendance.util.TimeFormatUtils;
import com.galvonex.attendance.widget.SAttendStateBtn;
import com.galvonex.camera.CameraPicker;
import com.galvonex.face.data.wrapper.FaceCompareWrapper;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.PathUtils;

import callback.FaceCompareCallback;
import callback.LocationCallback;
import callback.UploadCallback;

import clock.TimeSyncClock;

import common.DensityUtils;
import common.ResourceUtils;
import common.ToastUtils;
import common.WatermarkInfo;

import config.FeatureSwitch;

import core.AppContext;
import core.DateFormatUtils;
import core.FileUtils;
import core.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import facelauncher.FaceLauncher;

import faceconfig.FaceDataManager;

import melrolia.hybrid.HybridAppRouter;

import locating.LocationClient;

import locationcheck.LocationValidator;

import permission.PermissionCallback;
import permission.PermissionDialogs;

import prefs.AttendPrefs;

import res.R;

/**
 * 考勤场景共用的能力基类：定位、Toast、拍照与水印、人脸录入/识别、表单跳转等。
 */
public class BaseSceneProvider {

    /**
     * Only one toast is kept; showToast cancels the previous one before making a new one.
     */
    private Toast toast;
    private Handler handler;
    /**
     * Set by takePhoto and read through getPhotoFile once the camera returns; release deletes the
     * file.
     */
    private File photoFile;
    /**
     * Set through setDialog; release dismisses it when showing but keeps the reference.
     */
    private SADialogBase dialog;

    /**
     * 单次定位并回调。
     */
    public void locateOnce(LocationCallback callback) {
        LocationConfig locationConfig = LocationConfig.getDefaultOnce();
        locationConfig.setThirdLocType(1);
        locationConfig.setExcludeAddress(false);
        LocationClient.getInstance().requestOnce(locationConfig, new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int mode, LocationConfig config, YZJLocation location) {
                // With a null callback the result is discarded.
                if (callback == null) {
                    return;
                }
                // A fix that fails LocationValidator is reported as a failure with a null location
                // instead of being passed on.
                if (LocationValidator.isValid(location)) {
                    callback.onLocation(true, location, null);
                } else {
                    callback.onLocation(false, null, "location invalid");
                }
            }

            @Override
            public void onError(int code, LocationConfig config, int provider, String msg) {
                if (callback != null) {
                    callback.onLocation(false, null, "location failed");
                }
            }
        });
    }

    /**
     * 打开地点选择页。
     */
    public void openLocationSelect(Activity activity, YZJLocation fixLocation, boolean selectSceneAdapter, SAClockSetting cloudData, String attendType, int positionNameMaxWeight) {
        Intent intent = AttendSelectLocationActivity.createIntent(activity, fixLocation, false, selectSceneAdapter, cloudData, attendType, positionNameMaxWeight);
        // 2001 is the request code under which the calling activity receives the chosen place.
        activity.startActivityForResult(intent, 2001);
    }

    /**
     * 展示公共 Toast。
     */
    public void showToast(String content, View anchorView, boolean isWarn, boolean showIcon) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the toast does not hold an activity.
        Context appContext = AppContext.get().getApplicationContext();
        toast = Toast.makeText(appContext, content, Toast.LENGTH_SHORT);
        View rootView = LayoutInflater.from(appContext).inflate(R.layout.layout_comm_toast, null);
        ((TextView) rootView.findViewById(R.id.tvToast)).setText(content);
        ImageView ivToast = rootView.findViewById(R.id.ivToast);
        // The icon shows only when showIcon is set; isWarn just picks which image is loaded.
        ivToast.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        ivToast.setImageResource(isWarn ? R.drawable.ic_tip_error : R.drawable.ic_attend_suc_small);
        toast.setView(rootView);

        // The offset is measured up from the screen bottom; see computeToastOffset.
        int yOffset = computeToastOffset(appContext, anchorView);
        toast.setGravity(Gravity.BOTTOM, 0, yOffset);
        toast.show();
    }

    public void resetAttendState(Activity activity) {
        NetworkInfoUtils.refresh(activity);
        NetworkInfoUtils.reset();
    }

    /**
     * 打开离线数据上传页。
     */
    public void openOfflineUpload(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SAUploadOfflineActivity.class), 2007);
    }

    /**
     * 上传本地文件。
     */
    public String uploadLocalFiles(List<String> localPaths, UploadCallback callback) {
        String uploadUrl = HybridAppRouter.getUploadUrl("attendance");
        AttendLocalFileRequest request = new AttendLocalFileRequest(new Response.Listener<List<KdFileInfo>>() {
            @Override
            protected void onSuccess(List<KdFileInfo> result) {
                if (callback != null) {
                    // Success requires a non-empty file list; an empty result is reported as
                    // failure with a null message.
                    callback.onResult(!ResourceUtils.isEmpty(result), result, null);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                if (callback != null) {
                    // A null exception falls back to a fixed resource string as the message.
                    callback.onResult(false, null, e == null ? ResourceUtils.getString(R.string.ext_271) : e.getErrorMessage());
                }
            }
        }, uploadUrl);
        request.setFilePaths(localPaths);
        request.setBizType("attendance");
        // Returns whatever NetManager.sendRequest returns for this request.
        return NetManager.getInstance().sendRequest(request);
    }

    /**
     * 检查打卡间隔是否允许继续。
     */
    protected boolean checkClockInterval(AttendHomeDataProvider homeProvider, SAttendStateBtn targetView) {
        long interval = homeProvider.getClockInterval();
        long lastClockTime = AttendPrefs.getLastClockTime();
        // Elapsed time is TimeSyncClock's current time minus the stored time of the last clock-in.
        long diffMillis = TimeSyncClock.getInstance().now() - lastClockTime;
        // Allowed once the interval has passed or when the difference is zero or negative.
        // Example: interval 60000 with the last clock-in 20000 ms ago gives a diff of 20000, so a
        // 40000 ms countdown toast is shown and false returned.
        if (diffMillis >= interval || diffMillis <= 0) {
            return true;
        }
        String countdownText = AttendUtils.formatCountdown(interval - diffMillis);
        showToast(countdownText, targetView, false, false);
        return false;
    }

    /**
     * 按考勤配置准备好人脸数据后进入人脸流程。
     */
    public void ensureSignInWithConfig(SAttendConfig config, boolean bizPhotoRequired, FragmentActivity activity) {
        FaceDataManager processor = FaceDataManager.getInstance();
        // If face data is not ready, it is loaded with the config and the completion callback
        // continues into launchSignFlow; otherwise the flow starts at once.
        if (!processor.isReady()) {
            processor.loadWithConfig(config,() -> signInFromConfig(activity, bizPhotoRequired));
        } else {
            launchSignFlow(activity, bizPhotoRequired);
        }
    }

    /**
     * 按打卡设置准备好人脸数据后进入人脸流程。
     */
    public void ensureSignIn(SAClockSetting cloudData, boolean bizPhotoRequired, FragmentActivity activity) {
        FaceDataManager processor = FaceDataManager.getInstance();
        if (!processor.isReady()) {
            // Same path as ensureSignInWithConfig, but loading from the clock setting.
            processor.loadWithSetting(cloudData,() -> signInFromSetting(activity, bizPhotoRequired));
        } else {
            launchSignFlow(activity, bizPhotoRequired);
        }
    }

    /**
     * 调起照片滤镜处理。
     */
    public void openPhotoFilter(Activity activity, PhotoUrl photoUrl, List<PhotoUrl> previewList, int maxCount) {
        if (photoUrl == null || TextUtils.isEmpty(photoUrl.getLocalPath()) || ResourceUtils.isEmpty(previewList)) {
            return;
        }
        // A negative index from indexOf is clamped so the first item is shown.
        int currentIndex = Math.max(AttendImageUtils.indexOf(previewList, photoUrl), 0);
        // The activity gets a new ArrayList holding the preview items.
        SAPhotoFilterActivity.start(activity, 0, new ArrayList<>(previewList), currentIndex, maxCount);
    }

    /**
     * 打开普通考勤打卡表单页。
     */
    public void submitAttendForm(
            Activity activity,
            DAttendBtnState btnState,
            int dakaType,
            int dakaSubType,
            YZJLocation targetLocation,
            String ssid,
            String bssid,
            String positionName,
            String positionDetail,
            SAClockSetting cloudData,
            String photoPath,
            int offset,
            String offlineAddress,
            boolean isAppealFlow,
            boolean remark,
            boolean offlineWaitUpload
    ) {
        // Both form openers use request code 2005, so the host handles their results in one place;
        // the time passed is System.currentTimeMillis when the form opens.
        SubmitAttendFormActivity.start(
                activity,
                btnState,
                dakaType,
                dakaSubType,
                ssid,
                bssid,
                positionName,
                targetLocation,
                System.currentTimeMillis(),
                positionDetail,
                cloudData,
                photoPath,
                offset,
                offlineAddress,
                isAppealFlow,
                remark,
                offlineWaitUpload,
                2005
        );
    }

    /**
     * 打开纯拍照考勤表单页。
     */
    public void submitPhotoForm(Activity activity, String photoPath, SAClockSetting cloudData, String positionDetail, int offset, boolean offlineWaitUpload) {
        // For the photo-only form, location, ssid, bssid, position name and offline address are
        // null, the appeal flag is false and remark is true.
        SubmitAttendFormActivity.start(
                activity,
                DAttendBtnState.TYPE_SIMPLY_PHOTO,
                401,
                -2,
                null,
                null,
                null,
                null,
                System.currentTimeMillis(),
                positionDetail,
                cloudData,
                photoPath,
                offset,
                null,
                false,
                true,
                offlineWaitUpload,
                2005
        );
    }

    /**
     * 处理人脸录入回调。
     */
    public void onFaceEnrolled(int resultCode, Intent data) {
        FaceDataManager processor = FaceDataManager.getInstance();
        // A result is saved only when it is OK and carries the enroll extra with non-null data;
        // anything else is ignored without notice.
        if (resultCode == Activity.RESULT_OK && data != null && data.getSerializableExtra("EXTRA_FACE_ENROLL_RESULT") != null) {
            FaceEnrollWrapper result = ResourceUtils.cast(data.getSerializableExtra("EXTRA_FACE_ENROLL_RESULT"));
            if (result != null && result.data != null) {
                processor.saveEnrollResult(result);
            }
        }
    }

    /**
     * 处理人脸识别回调。
     */
    public void onFaceRecognized(int resultCode, Intent data, FaceCompareCallback callback) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getSerializableExtra("EXTRA_FACE_RECOGNIZE_RESULT") != null) {
                FaceCompareWrapper result = ResourceUtils.cast(data.getSerializableExtra("EXTRA_FACE_RECOGNIZE_RESULT"));
                // The callback fires only when the result passed auth and compared successfully; a
                // failed or cancelled recognition produces no callback.
                if (result != null && result.isAuthPassed() && result.compareSuccess) {
                    if (callback != null) {
                        callback.onCompared(result);
                    }
                }
            }
        }
    }

    // 已录入人脸时进入识别，否则进入录入
    private void launchSignFlow(FragmentActivity activity, boolean bizPhotoRequired) {
        // Enrolled users go to recognition under request code 102, others to enrollment under 101,
        // whose result onFaceEnrolled handles.
        if (FaceDataManager.getInstance().isEnrolled()) {
            FaceLauncher.startRecognize(activity, bizPhotoRequired, true, 300000L, null, FeatureSwitch.getFaceOption(), 102);
        } else {
            FaceLauncher.startEnroll(activity, 101);
        }
    }

    /**
     * Completion target after loading from the clock setting; like signInFromConfig, it only
     * delegates to launchSignFlow.
     */
    private void signInFromSetting(FragmentActivity activity, boolean bizPhotoRequired) {
        launchSignFlow(activity, bizPhotoRequired);
    }

    private void signInFromConfig(FragmentActivity activity, boolean bizPhotoRequired) {
        launchSignFlow(activity, bizPhotoRequired);
    }

    /**
     * 打开摄像头拍照。
     */
    public void takePhoto(BaseFragmentActivity activity, int requestCode) {
        // The new file is created before the storage check, so photoFile is replaced even when no
        // camera opens.
        photoFile = AttendImageUtils.createPhotoFile();
        if (!ResourceUtils.hasSdcard()) {
            ToastUtils.show(activity, ResourceUtils.getString(R.string.sa_no_sdcard), 1);
            return;
        }

        activity.requestPermission(1002, new PermissionCallback() {
            @Override
            public void onGranted(int code, List<String> perms) {
                // The camera writes into photoFile's path, and requestCode returns to the activity
                // with the shot.
                CameraPicker.takePicture(activity, photoFile.getAbsolutePath(), false , 0 , requestCode);
            }

            @Override
            public void onDenied(int code, List<String> perms) {
                // On denial, a dialog names the missing camera permission; its button does nothing
                // more.
                PermissionDialogs.showDenied(activity, (dialog, which) -> ignoreDialog(dialog, which), ResourceUtils.getString(R.string.sa_no_camera_permission));
            }

            private void ignoreDialog(DialogInterface dialog, int which) {
            }
        }, "android.permission.CAMERA");
    }

    /**
     * 使用水印文案生成最终照片文件。
     */
    public String addWatermarkPhoto(File photo, String title, String defaultTitle, int method) {
        // Null and empty titles both fall back to defaultTitle on the next line.
        if (TextUtils.isEmpty(title)) {
            title = null;
        }
        title = TextUtils.isEmpty(title) ? defaultTitle : title;

        WatermarkInfo textProvider = new WatermarkInfo();
        textProvider.setName(Me.get().name);
        textProvider.setTime(getWatermarkName());
        // The title is then decorated according to method; see buildWaterMarkText.
        title = buildWaterMarkText(title, method);
        textProvider.setTitle(title);
        String dir = PathUtils.getWatermarkDir();
        String dstPath = AttendImageUtils.addWatermark(photo.getAbsolutePath(), dir, textProvider);
        // The original photo is deleted once the watermarked copy is written, so callers must use
        // the returned path.
        FileUtils.delete(photo.getAbsolutePath());
        return dstPath;
    }

    public void showSuccessToast(String content, View anchorView) {
        showToast(content, anchorView, false, true);
    }

    /**
     * 释放 Toast、照片文件、弹窗与 Handler 消息。
     */
    public void release() {
        // Each resource is null-checked, so release can run more than once.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        if (photoFile != null) {
            FileUtils.delete(photoFile.getAbsolutePath());
            photoFile = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public String getSceneName() {
        // Returns the runtime subclass name, so a subclass named OfficeScene reports
        // "OfficeScene".
        return getClass().getSimpleName();
    }

    <T extends SADialogBase> T setDialog(T dialogInst) {
        // Returns the same instance, typed as the caller's dialog class, so setup can be chained.
        dialog = dialogInst;
        return dialogInst;
    }

    public SADialogBase getDialog() {
        return dialog;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    private String getWatermarkName() {
        long serverTime = TimeSyncClock.getInstance().now();
        String currentTime = TimeFormatUtils.format(serverTime);
        // The day text is wrapped in full-width parentheses and appended after the formatted
        // synced time.
        String dayText = "（" + DateFormatUtils.getDayText() + "）";
        return currentTime + dayText;
    }

    private int computeToastOffset(Context context, View anchorView) {
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            // Gives the distance from the screen bottom to the anchor's top plus 72dp. For
            // example, a 2000 px screen with the anchor top at 1700 px and density 3 gives 300 +
            // 216 = 516 px, so the toast sits 72dp above the anchor.
            return ScreenUtils.getScreenHeight() - location[1] + DensityUtils.dip2px(context, 72.0F);
        }

        // Without an anchor, the toast sits a fixed 236dp above the bottom.
        return DensityUtils.dip2px(context, 236.0F);
    }

    private String buildWaterMarkText(String title, int method) {
        IRuntimeService runtimeService = (IRuntimeService) service.ServiceRegistry.getInstance().getService("runtime");
        // Mixed-cloud runtimes drop the app-name prefix; a missing runtime service counts as not
        // mixed.
        boolean isPrivate = runtimeService != null && runtimeService.isMixedCloud();

        // Method 402 prefixes the inner text, 400 the outside text, 401 replaces the title with
        // the clock-photo text, and any other method leaves the title unchanged. For example, 400
        // on a non-mixed runtime gives the app name, " | ", the outside text, then the title.
        if (402 != method) {
            if (400 == method) {
                if (isPrivate) {
                    title = ResourceUtils.getString(R.string.sa_water_mark_outside_text) + title;
                } else {
                    title = ResourceUtils.getString(R.string.app_name) + " | " + ResourceUtils.getString(R.string.sa_water_mark_outside_text) + title;
                }
            } else if (401 == method) {
                if (isPrivate) {
                    title = ResourceUtils.getString(R.string.sa_title_clock_photo);
                } else {
                    title = ResourceUtils.getString(R.string.app_name) + " | " + ResourceUtils.getString(R.string.sa_title_clock_photo);
                }
            }
        } else if (isPrivate) {
            title = ResourceUtils.getString(R.string.sa_water_mark_inner_text) + title;
        } else {
            title = ResourceUtils.getString(R.string.app_name) + " | " + ResourceUtils.getString(R.string.sa_water_mark_inner_text) + title;
        }
        return title;
    }
}
