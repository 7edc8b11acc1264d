/*
 * Drives the attendance clock-in screen: it binds shift data and clock lists into views, refreshes
 * the location, Wi-Fi and environment status shown on the clock button, turns button taps into
 * shift selection, photo capture, face-token submission or a no-rule submission, and reacts to
 * clock results with dialogs or toasts, a saved last-clock time and a data refresh posted 250 ms
 * later. refreshWithShift and refreshWithoutShift first bind the header and list, then call
 * refreshLocation, which is debounced by the shared lastLocateTime stamp. The data provider's
 * notify-list and notify-class times are shared with scheduleRefresh, which only acts on values
 * above zero, so resetting them to -1 cancels a pending timed refresh. Many steps call back
 * through viewModel.getSceneProvider() rather than this instance, and the dialog currently shown
 * is held by the base class through getDialog and setDialog.
 */
package com.galvonex.attendance.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import clockdialog.ClockSuccessDialog;
import clockdialog.ClockUploadDialog;

import com.flyco.roundview.RoundTextView;
import com.melvenix.android.base.BaseFragmentActivity;
import com.galvonex.attendance.controll.AttendStatusController;
import com.galvonex.attendance.controll.ClockListController;
import com.galvonex.attendance.controll.DAttendBtnState;
import com.galvonex.attendance.controll.GPSWifiState;
import com.galvonex.attendance.controll.SAClockEnvState;
import com.galvonex.attendance.data.ClockInData;
import com.galvonex.attendance.data.SABizTemplate;
import com.galvonex.attendance.data.SAClassInfo;
import com.galvonex.attendance.data.SAClockSetting;
import com.galvonex.attendance.data.SAFeatureData;
import com.galvonex.attendance.data.SAGpsRange;
import com.galvonex.attendance.data.SAWifiHint;
import com.galvonex.attendance.data.SAttendConfig;
import com.galvonex.attendance.data.external.PhotoUrl;
import com.galvonex.attendance.data.wrap.SAEnvResult;
import com.galvonex.attendance.data.wrap.SAttendShiftListResult;
import com.galvonex.attendance.provider.AttendHomeDataProvider;
import com.galvonex.attendance.safeenv.SafeEnvManager;
import com.galvonex.attendance.ui.activity.SAPhotoFilterActivity;
import com.galvonex.attendance.ui.dialog.SACommTipDialog;
import com.galvonex.attendance.ui.dialog.SAInputDialog;
import com.galvonex.attendance.ui.dialog.SASelectShiftDialog;
import com.galvonex.attendance.util.AttendImageUtils;
import com.galvonex.attendance.util.AttendUtils;
import com.galvonex.attendance.util.ClockEventTracker;
import com.galvonex.attendance.util.ApprovalNavigator;
import com.galvonex.attendance.util.LocationChecker;
import com.galvonex.attendance.util.NetworkInfoUtils;
import com.galvonex.attendance.util.TimeFormatUtils;
import com.galvonex.attendance.viewmodel.SAttendHomeViewModel;
import com.galvonex.attendance.widget.SAttClockEnvView;
import com.galvonex.attendance.widget.SAttendStateBtn;
import com.galvonex.attendance.widget.SAttendUserStatusView;
import com.galvonex.face.data.wrapper.FaceCompareWrapper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.utils.dialog.DialogUtils;

import common.LoadingDialogManager;
import common.ResourceUtils;

import apputils.DateFormatUtils;
import apputils.MainHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import timesync.TimeSyncClock;
import attendres.StringRes;
import locationutil.LocationValidator;
import prefs.AttendPrefs;
import logging.AppLogger;

/**
 * 打卡场景门面类，负责在 Activity 进行打卡流程相关操作
 */
public class AttendSceneProvider extends BaseSceneProvider implements ClockSuccessDialog.DialogLifecycleListener {

    private final AtomicLong lastNotifyTime = new AtomicLong(-1);
    /**
     * Epoch milliseconds of the last location refresh that counted toward the debounce window; -1
     * means none yet, so the "> 0" test in refreshLocation lets the first call through. It is also
     * read and written through the public getter and setter at the end of the class.
     */
    private final AtomicLong lastLocateTime = new AtomicLong(-1);

    /**
     * 绑定班次信息到 UI（无班次场景）
     */
    private void bindClassInfo(
            RoundTextView shiftNameView,
            TextView dateView,
            ClockListController clockListController,
            SAttendHomeViewModel viewModel) {

        // Header views are only touched when class info exists; with no class info they keep
        // whatever they showed before, but the clock list below is still rebuilt.
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        SAClassInfo sAClassInfo = dataProvider.getClassInfo();
        if (sAClassInfo != null) {
            //班次名称
            shiftNameView.setText(sAClassInfo.getShortName());

            // A parsed value of -1 is skipped, as is a view without a delegate, so the label keeps
            // its current color in those cases.
            int color = AttendUtils.parseColor(sAClassInfo.getColor());
            if (color != -1 && shiftNameView.getDelegate() != null) {
                shiftNameView.getDelegate().f(color);
            }

            // A shift day of zero or less falls back to the current time, so a missing day shows
            // today's date.
            long shiftDay = sAClassInfo.getShiftDay() <= 0 ? System.currentTimeMillis() : sAClassInfo.getShiftDay();
            dateView.setText(AttendUtils.formatShiftDay(shiftDay));
        }

        // An empty or null list shows the controller's empty state; otherwise the list is set with
        // success false and operation type 0, unlike the shift variant, which passes the real
        // result values.
        List<ClockInData> clockList = AttendUtils.buildClockList(dataProvider);
        if (ResourceUtils.isEmpty(clockList)) {
            clockListController.showEmpty();
        } else {
            clockListController.setClockList(clockList, false, 0, dataProvider);
        }
    }

    /**
     * 绑定班次进行状态信息到 UI（有班次场景）
     */
    private void bindShiftResult(
            RoundTextView shiftNameView,
            TextView dateView,
            ClockListController clockListController,
            SAttendHomeViewModel viewModel,
            SAttendShiftListResult shiftListResult) {

        // Every level of the result is checked; if any is null the name and date views stay
        // unchanged while the list is still rebuilt below.
        if (shiftListResult != null && shiftListResult.getData() != null
                && shiftListResult.getData().getClassInfo() != null) {
            //班次名称
            shiftNameView.setText(shiftListResult.getData().getClassInfo().getShortName());

            int color = AttendUtils.parseColor(shiftListResult.getData().getClassInfo().getColor());
            if (color != -1 && shiftNameView.getDelegate() != null) {
                shiftNameView.getDelegate().f(color);
            }

            long shiftDay = shiftListResult.getData().getClassInfo().getShiftDay() <= 0 ? System.currentTimeMillis() :
                    shiftListResult.getData().getClassInfo().getShiftDay();
            dateView.setText(AttendUtils.formatShiftDay(shiftDay));
        }

        // Both notify times go to -1 before the new list is bound, so scheduleRefresh, which
        // requires a time above zero, will not fire for times left over from the previous data.
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        dataProvider.setNotifyListTime(-1);
        dataProvider.setNotifyClassTime(-1);
        // Built even when shiftListResult is null; the helper receives the null result as is.
        List<ClockInData> clockList = AttendUtils.buildShiftClockList(viewModel.getDataProvider(), shiftListResult);
        // A missing result or data yields operation type 0, and the success flag passed below is
        // false unless the result exists and reports success.
        int opType = shiftListResult == null || shiftListResult.getData() == null ? 0 : shiftListResult.getData().getOpType();
        clockListController.setClockList(clockList,
                shiftListResult != null && shiftListResult.isSuccess(),
                opType,
                dataProvider);
    }

    /**
     * Submits a rule-based clock: shows a loading dialog, gathers the record id, clock type, a
     * button state recomputed from the given location, Wi-Fi name and MAC, coordinates and the
     * safe-environment code, then sends everything through the repository. The callback only
     * dismisses the loading dialog, so any result handling happens elsewhere.
     */
    private void submitClock(Activity context, SAttendHomeViewModel viewModel, YZJLocation location, String token,
                             String remark) {
        LoadingDialogManager.getInstance().show(context, ResourceUtils.getString(StringRes.sa_attend_submitting),
                true, false, 800);

        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        String recordId = dataProvider.getRecordId();
        int clockType = dataProvider.getClockType();
        // The state is recomputed from the location passed in rather than read from the button
        // widget, so it reflects the data provider's current rules.
        DAttendBtnState attendBtnState = dataProvider.getAttendBtnState(location, dataProvider.getShiftState());
        // The configured Wi-Fi hint text is preferred as the address; only when it is empty does
        // the actual connected network name fill in.
        String address = AttendUtils.getWifiHintText(dataProvider.getWifiHints());
        if (android.text.TextUtils.isEmpty(address)) {
            address = NetworkInfoUtils.getWifiName();
        }
        String mac = NetworkInfoUtils.getWifiMac();
        // An invalid or missing location sends 0 for both latitude and longitude.
        double lat = LocationValidator.isValid(location) ? location.getLatitude() : 0;
        double lon = LocationValidator.isValid(location) ? location.getLongitude() : 0;
        String env = SafeEnvManager.formatStatusCode(dataProvider.getEnvStatus());
        String envLabel = SafeEnvManager.getTestLabel();
        viewModel.getRepository().submitClock(attendBtnState, recordId, clockType, lat, lon,
                address, mac, null, null,
                token, remark, env, envLabel,
                (result, sAClockInResult, msg) -> {
                    // The result, returned object and message are ignored here; dismissing the
                    // loading dialog is the only effect.
                    LoadingDialogManager.getInstance().dismiss();
                });
    }

    /**
     * Submits a no-rule clock. When the current location already carries a feature name it submits
     * at once; otherwise it asks LocationChecker for one fresh fix and submits from that callback.
     */
    private void submitWithLocation(
            Activity context,
            DAttendBtnState attendBtnState,
            SAttendHomeViewModel viewModel,
            YZJLocation location,
            String remark) {

        LoadingDialogManager.getInstance()
                .show(context, ResourceUtils.getString(StringRes.sa_attend_submitting), true, false, 800);

        String wifiName = NetworkInfoUtils.getWifiName();
        String wifiMac = NetworkInfoUtils.getWifiMac();

        double lat = 0;
        double lon = 0;

        // AtomicReference holders let the lambda below, which needs effectively final variables,
        // receive the feature name and address later through onLocationResult.
        AtomicReference<String> featureName = new AtomicReference<>("");
        AtomicReference<String> address = new AtomicReference<>("");

        if (LocationValidator.isValid(location)) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            featureName.set(location.getFeatureName());
            address.set(location.getAddress());
        }

        // Empty feature name covers both an invalid location and a valid one without a name. The
        // return after the request keeps the submission from happening twice.
        if (TextUtils.isEmpty(featureName.get())) {
            // 点击打卡按钮时获取一次实时定位信息
            double finalLat = lat;
            double finalLon = lon;
            LocationChecker.requestLocation(context, location, (result, locationData, msg) ->
                    onLocationResult(featureName, address, attendBtnState, viewModel, remark,
                            wifiName, wifiMac, finalLat, finalLon, result, locationData, msg));
            return;
        }

        submitClockRequest(attendBtnState, viewModel, remark, wifiName, wifiMac, lat, lon, featureName,
                address);
    }

    /**
     * 重置班次状态
     */
    public void resetClassState(
            SAttendHomeViewModel viewModel,
            AttendStatusController attendStatusController) {

        // Cancels both timed refreshes by setting them to -1, then hands the current GPS ranges to
        // the status controller.
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        dataProvider.setNotifyClassTime(-1);
        dataProvider.setNotifyListTime(-1);
        attendStatusController.setGpsRanges(viewModel.getDataProvider().getGpsRanges());
    }

    /**
     * 更新打卡状态（不依赖定位）
     */
    public void refreshAttendStatus(
            SAttendHomeViewModel viewModel,
            SAttendStateBtn attendBtn,
            SAttendUserStatusView statusView) {

        // Passing a null location computes the button and GPS/Wi-Fi state from rules and Wi-Fi
        // alone; refreshLocation calls this once locating has finished without a valid fix.
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        DAttendBtnState attendBtnState = dataProvider.getAttendBtnState(null, dataProvider.getShiftState());
        boolean enable = dataProvider.isBtnEnabled(attendBtnState);
        boolean desc = dataProvider.isShowDesc(attendBtnState);
        // 更新用户状态
        List<SAGpsRange> gpsRanges = dataProvider.getGpsRanges();
        List<SAWifiHint> wifiHints = dataProvider.getWifiHints();
        GPSWifiState state = dataProvider.getGpsWifiState(null);
        // With a null location, hint text comes only from the Wi-Fi branch of gpsWifiHintText; any
        // other state leaves the hint null.
        String hint = gpsWifiHintText(gpsRanges, wifiHints, state, null);
        statusView.updateStatus(state, hint, null);
        // 更新打卡按钮
        attendBtn.setAttendState(attendBtnState, enable, desc);
    }

    /**
     * 刷新定位成功状态
     *
     * @param controller      用户状态 AttendStatusController
     * @param viewModel       SAttendHomeViewModel
     * @param location        当前定位信息
     * @param attendStateBtn  打卡按钮
     * @param userStatusView  用户状态 View
     */
    public void refreshLocatedStatus(
            AttendStatusController controller,
            SAttendHomeViewModel viewModel,
            YZJLocation location,
            SAttendStateBtn attendStateBtn,
            SAttendUserStatusView userStatusView) {

        // The location reaches the controller first, then one GPS/Wi-Fi state is computed and
        // shared by the status view, the controller and the button, so the three views cannot
        // disagree.
        controller.setLocation(location);
        final AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        DAttendBtnState attendBtnState = dataProvider.getAttendBtnState(location, dataProvider.getShiftState());
        GPSWifiState state = dataProvider.getGpsWifiState(location);

        // 更新用户状态 progress与文案
        List<SAGpsRange> gpsRanges = dataProvider.getGpsRanges();
        List<SAWifiHint> wifiHints = dataProvider.getWifiHints();
        // Two hints: gpsHint covers GPS-only and any Wi-Fi-passing state for the status view,
        // while hint is non-null only in the two combined states where Wi-Fi passed, and goes to
        // the controller.
        String gpsHint = gpsWifiHintText(gpsRanges, wifiHints, state, location);
        String hint = wifiHintText(wifiHints, state);
        userStatusView.updateStatus(state, gpsHint, location);
        // 更新视图状态与按钮样式
        controller.updateState(state, hint);
        // 更新按钮状态
        boolean enable = dataProvider.isBtnEnabled(attendBtnState);
        boolean desc = dataProvider.isShowDesc(attendBtnState);
        attendStateBtn.setAttendState(attendBtnState, enable, desc);
    }

    private boolean hasWifiPass(GPSWifiState gpsWifiState) {
        // Exactly three states count as a Wi-Fi pass; onClockButtonClick uses this to allow
        // clocking without a valid GPS fix.
        return gpsWifiState == GPSWifiState.BOTH_GPS_FAIL_WIFI_OK
                || gpsWifiState == GPSWifiState.WIFI_ONLY_OK
                || gpsWifiState == GPSWifiState.BOTH_GPS_OK_WIFI_OK;
    }

    /**
     * 获取WIFI文案提示
     */
    private String wifiHintText(List<SAWifiHint> wifiHints, GPSWifiState state) {
        // Only the two combined states give text here; WIFI_ONLY_OK returns null even though
        // hasWifiPass treats it as a pass.
        if (state == GPSWifiState.BOTH_GPS_FAIL_WIFI_OK || state == GPSWifiState.BOTH_GPS_OK_WIFI_OK) {
            return AttendUtils.getWifiHintText(wifiHints);
        }
        return null;
    }

    /**
     * 获取GPS/WIFI文案提示
     */
    private String gpsWifiHintText(List<SAGpsRange> gpsRanges, List<SAWifiHint> wifiHints, GPSWifiState state,
                                   YZJLocation locatedLocation) {
        String hint = null;
        // The GPS branch reads coordinates from locatedLocation, so callers must pass a location
        // whenever the state is GPS_ONLY_OK or BOTH_GPS_OK_WIFI_FAIL; states such as LOADING
        // return null.
        if (state == GPSWifiState.GPS_ONLY_OK || state == GPSWifiState.BOTH_GPS_OK_WIFI_FAIL) {
            hint = AttendUtils.getGpsHintText(locatedLocation.getLatitude(), locatedLocation.getLongitude(),
                    gpsRanges);
        } else if (state == GPSWifiState.WIFI_ONLY_OK || state == GPSWifiState.BOTH_GPS_FAIL_WIFI_OK
                || state == GPSWifiState.BOTH_GPS_OK_WIFI_OK) {
            hint = AttendUtils.getWifiHintText(wifiHints);
        }
        return hint;
    }

    private void showUploadedTipDialog(FragmentActivity activity, int type, long clockTime) {
        // Type 0 selects the outside-approval text and type 1 the photo direct-approval text; the
        // same type later picks the approval entry opened by the button.
        String title = String.format(ResourceUtils.getString(StringRes.sa_dialog_clock_has_uploaded_tip),
                TimeFormatUtils.formatTime(clockTime));
        String content = ResourceUtils.getString(type == 0 ? StringRes.sa_send_clock_outside_approval_tip :
                StringRes.sa_send_clock_photo_direct_approval_tip);
        // If a ClockUploadDialog is already showing it is updated in place; otherwise a new one
        // replaces the stored dialog through setDialog, whose return value is cast here.
        ClockUploadDialog dialog = (ClockUploadDialog)
                (isDialogShowing() && getDialog() instanceof ClockUploadDialog
                        ? getDialog()
                        : setDialog(new ClockUploadDialog(activity)));
        dialog.setTitleText(title);
        dialog.setContentText(content);
        dialog.setOnApprovalClickListener((context) -> openApprovalEntry(type, activity, context));
        dialog.show();
    }

    private void showClockSuccessDialog(Activity context, int clockType, long clickTime) {
        // Clock type 2 selects the offline success text; other values use the normal text. The tip
        // time is formatted from clickTime.
        String tip = String.format(
                ResourceUtils.getString(clockType == 2 ? StringRes.sa_dialog_clock_offline_success_tip : StringRes.sa_dialog_clock_success_tip),
                TimeFormatUtils.formatTime(clickTime));
        // Same reuse rule as the upload dialog: an existing ClockSuccessDialog that is showing
        // gets new text instead of a second dialog.
        ClockSuccessDialog dialog = (ClockSuccessDialog)
                (isDialogShowing() && getDialog() instanceof ClockSuccessDialog
                        ? getDialog()
                        : setDialog(new ClockSuccessDialog(context)));
        dialog.setTipText(tip);
        dialog.setClockType(clockType);
        // Registers this provider so that onDialogShow and onDialogDismiss below receive the
        // dialog's context.
        dialog.setLifecycleListener(this);
        dialog.show();
    }

    /**
     * 刷新打卡环境
     */
    public synchronized void refreshClockEnv(SAttendHomeViewModel viewModel,
                                             SAEnvResult sAEnvResult,
                                             SAttClockEnvView attClockEnvView,
                                             SAttendStateBtn attendBtn) {
        // With environment checking off the view is forced to NORMAL; otherwise the state comes
        // from the global check status and the given result, and the view is only set when the
        // state actually changes.
        if (!attendBtn.isEnvCheckEnabled()) {
            attClockEnvView.setState(SAClockEnvState.NORMAL);
        } else {
            int status = SafeEnvManager.getCheckStatus();
            SAClockEnvState envState = viewModel.getDataProvider().getClockEnvState(status, sAEnvResult);
            if (envState != attClockEnvView.getState()) {
                attClockEnvView.setState(envState);
            }
        }
    }

    /**
     * 刷新按钮状态（有班次情况）
     *
     * @param isInit             是否为初始化进入
     * @param isNotifyTimePoint  是否记录本次刷新时间
     * @param actionController   用户状态 AttendStatusController
     * @param viewModel          SAttendHomeViewModel
     * @param attendStateBtn     打卡按钮
     * @param userStatusView     用户状态 View
     * @param attClockEnvView    打卡环境 View
     * @param shiftNameView      班次信息 View
     * @param dateView           班次日期 View
     * @param clockListController 班次打卡列表
     * @param shiftListResult    班次信息数据
     */
    public void refreshWithShift(boolean isInit,
                                 boolean isNotifyTimePoint,
                                 AttendStatusController actionController,
                                 SAttendHomeViewModel viewModel,
                                 SAttendStateBtn attendStateBtn,
                                 SAttendUserStatusView userStatusView,
                                 SAttClockEnvView attClockEnvView,
                                 RoundTextView shiftNameView,
                                 TextView dateView,
                                 ClockListController clockListController,
                                 SAttendShiftListResult shiftListResult) {
        // Binding comes before refreshLocation so the clock list reflects the new shift data
        // before the button and status views are recomputed.
        bindShiftResult(shiftNameView, dateView, clockListController, viewModel, shiftListResult);
        refreshLocation(isInit, isNotifyTimePoint, actionController, viewModel, attendStateBtn, userStatusView,
                attClockEnvView);
    }

    /**
     * 刷新按钮状态（无班次情况）
     *
     * @param isInit              是否为初始化进入
     * @param isNotifyTimePoint   是否记录本次刷新时间
     * @param actionController    用户状态 AttendStatusController
     * @param viewModel           SAttendHomeViewModel
     * @param attendStateBtn      打卡按钮
     * @param userStatusView      用户状态 View
     * @param attClockEnvView     打卡环境 View
     * @param shiftNameView       班次信息 View
     * @param dateView            班次日期 View
     * @param clockListController 班次打卡列表
     */
    public void refreshWithoutShift(boolean isInit,
                                    boolean isNotifyTimePoint,
                                    AttendStatusController actionController,
                                    SAttendHomeViewModel viewModel,
                                    SAttendStateBtn attendStateBtn,
                                    SAttendUserStatusView userStatusView,
                                    SAttClockEnvView attClockEnvView,
                                    RoundTextView shiftNameView,
                                    TextView dateView,
                                    ClockListController clockListController) {
        // Timed refreshes are cancelled first, because with no shift there are no shift time
        // points to wait for; then the header and list are bound and the location views refreshed.
        resetClassState(viewModel, actionController);
        bindClassInfo(shiftNameView, dateView, clockListController, viewModel);
        refreshLocation(isInit, isNotifyTimePoint, actionController, viewModel, attendStateBtn,
                userStatusView, attClockEnvView);
    }

    /**
     * 刷新定位信息
     *
     * @param isInit              是否为初始化进入，是则不做防抖拦截
     * @param isNotifyTimePoint   是否记录本次刷新时间
     * @param actionController    用户状态 AttendStatusController
     * @param viewModel           SAttendHomeViewModel
     * @param attendStateBtn      打卡按钮
     * @param userStatusView      用户状态 View
     * @param attClockEnvView     打卡环境 View
     */
    public synchronized void refreshLocation(boolean isInit,
                                             boolean isNotifyTimePoint,
                                             AttendStatusController actionController,
                                             SAttendHomeViewModel viewModel,
                                             SAttendStateBtn attendStateBtn,
                                             SAttendUserStatusView userStatusView,
                                             SAttClockEnvView attClockEnvView) {
        // Debounce: a non-init call within 1500 ms of the stored stamp is dropped. For example, a
        // stamp of 10000 and now of 11000 differ by 1000, so the call returns; at now 11600 the
        // difference is 1600 and it proceeds.
        long now = System.currentTimeMillis();
        if (getLastLocateTime() > 0 && now - getLastLocateTime() < 1500 && !isInit) {
            AppLogger.e(getSceneName(), "防止定位刷新过快，拦截时间为" + DateFormatUtils.format(new Date(now)));
            return;
        }

        // Only calls with isNotifyTimePoint move the stamp, so refreshes made with false never
        // extend the debounce window for later calls.
        if (isNotifyTimePoint) {
            setLastLocateTime(now);
        }
        AppLogger.e(getSceneName(), "位置更新->" + DateFormatUtils.format(new Date(now)));

        // This check comes after the stamp update, so a call with missing views still counts
        // toward the debounce window.
        if (attendStateBtn == null || userStatusView == null || attClockEnvView == null) {
            return;
        }

        // Three outcomes: valid fix shows the located status; finished locating without a fix
        // shows the rule-only status; still locating shows a loading state unless the button is in
        // photo-only or disabled mode.
        YZJLocation location = viewModel.getLocationHelper().getLocation();
        // 定位成功状态
        if (LocationValidator.isValid(location)) {
            AppLogger.e(getSceneName(), "位置更新成功->" + location.toString());
            viewModel.getSceneProvider().refreshLocatedStatus(actionController, viewModel, location, attendStateBtn, userStatusView);
        } else {
            // 定位失败状态
            if (viewModel.getLocationHelper().isLocateCompleted()) {
                viewModel.getSceneProvider().refreshAttendStatus(viewModel, attendStateBtn, userStatusView);
                AppLogger.e(getSceneName(), "位置更新失败.");
            } else if (attendStateBtn.getAttendState() != DAttendBtnState.TYPE_SIMPLY_PHOTO &&
                    attendStateBtn.getAttendState() != DAttendBtnState.TYPE_DISABLE) {
                // 重置定位中状态
                userStatusView.updateStatus(GPSWifiState.LOADING, null, location);
                // 更新视图状态与按钮样式
                attendStateBtn.setAttendState(DAttendBtnState.TYPE_SIMPLY_NONE_RULE,
                        false, false);
                AppLogger.e(getSceneName(), "定位中，无结果返回.");
            }
        }

        // The environment view is refreshed after every location branch when checks are enabled,
        // using the provider's stored environment data rather than a passed result as
        // refreshClockEnv does.
        if (attendStateBtn.isEnvCheckEnabled()) {
            int status = SafeEnvManager.getCheckStatus();
            AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
            SAClockEnvState envState =
                    dataProvider.computeClockEnvState(status, dataProvider.getEnvData());
            if (envState != attClockEnvView.getState()) {
                attClockEnvView.setState(envState);
            }
        }
    }

    /**
     * Handles a clock button tap. Order matters: disabled taps are ignored, shift selection is
     * handled before the minimum-interval check so it is never throttled, photo-only clocking
     * needs no location, and all other states need a Wi-Fi pass or a valid fix.
     */
    public void onClockButtonClick(BaseFragmentActivity context,
                                   SAttendStateBtn attendStateBtn,
                                   SAttendUserStatusView userStatusView,
                                   SAttClockEnvView attClockEnvView,
                                   SAttendHomeViewModel viewModel,
                                   FaceCompareWrapper clockFaceFeatures) {
        if (attendStateBtn == null || userStatusView == null || viewModel == null) {
            return;
        }
        DAttendBtnState attendBtnState = attendStateBtn.getAttendState();
        if (attendBtnState == DAttendBtnState.TYPE_DISABLE) {
            return;
        }

        // 选择班次类
        if (attendBtnState == DAttendBtnState.TYPE_SELECT_CLASS_INFO_INNER
                || attendBtnState == DAttendBtnState.TYPE_SELECT_CLASS_INFO_OUTSIDE
                || attendBtnState == DAttendBtnState.TYPE_SELECT_CLASS_INFO_PHOTO) {
            AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
            // Outside and photo selection states map to type 1 and the inner one to type 0; the
            // same record id and clock type are passed to the dialog.
            showClassSelect(context, attendBtnState != DAttendBtnState.TYPE_SELECT_CLASS_INFO_INNER ? 1 : 0,
                    dataProvider.getRecordId(), dataProvider.getClockType(), viewModel);
            return;
        }

        // 最小间隔判断，防止重复点击
        if (!checkClockInterval(viewModel.getDataProvider(), attendStateBtn)) {
            return;
        }

        // 仅拍照打卡类
        if (attendBtnState == DAttendBtnState.TYPE_SIMPLY_PHOTO) {
            // In a safe environment a remark dialog comes first and its confirm leads to the
            // camera; otherwise the camera opens directly. Both paths use request code 2006.
            if (attClockEnvView != null && attClockEnvView.getState() == SAClockEnvState.SAFE_KIND) {
                //安全环境
                SAInputDialog.newInstance(true, null)
                        .setOnConfirmListener((value) -> onRemarkConfirmed(viewModel, context, value))
                        .show(context.getSupportFragmentManager(), SAInputDialog.TAG);
            } else {
                takePhoto(context, 2006);
            }
            return;
        }
        // Wi-Fi access is read from the state last shown by the status view, while the location
        // comes fresh from the location helper.
        final boolean isWifiAccessible = hasWifiPass(userStatusView.getGpsWifiState());
        YZJLocation location = viewModel.getLocationHelper().getLocation();
        // 定位成功或 wifi 可用时才可打卡
        if (isWifiAccessible
                || LocationValidator.isValid(location)) {

            // A safe environment routes through the remark dialog, whose confirm stores the remark
            // and dispatches with it; otherwise dispatch runs at once with a null remark.
            if (attClockEnvView != null && attClockEnvView.getState() == SAClockEnvState.SAFE_KIND) {
                // 安全环境
                SAInputDialog.newInstance(true, null)
                        .setOnConfirmListener((value) -> onRemarkConfirmedWithFace(viewModel, context, clockFaceFeatures, attendBtnState, location, value))
                        .show(context.getSupportFragmentManager(), SAInputDialog.TAG);
            } else {
                dispatchClock(context, viewModel, clockFaceFeatures, attendBtnState, location, null);
            }
        } else {
            // With neither a Wi-Fi pass nor a valid fix, only a locating toast is shown and
            // nothing is submitted.
            showToast(ResourceUtils.getString(StringRes.sa_tip_locating), attendStateBtn, false, false);
        }
    }

    public void showClassSelect(FragmentActivity activity, int type, String recordId, int clockType, SAttendHomeViewModel viewModel) {
        // A finishing or null activity returns before any request is made.
        if (activity == null || activity.isFinishing()) return;
        final ArrayList<SAClassInfo> sAClassInfoList = new ArrayList<>();
        // The list is seeded with the no-shift choice, so the dialog always has at least one entry
        // even when the request fails or returns nothing.
        sAClassInfoList.add(SAClassInfo.makeAllowSelectShiftNone());
        viewModel.getRepository().requestClassInfoList(recordId, clockType, (result, sAClassInfoListResult, msg) -> {
            //请求人员班次信息
            if (result && sAClassInfoListResult instanceof List) {
                List<SAClassInfo> classInfos = ResourceUtils.cast(sAClassInfoListResult);
                if (!ResourceUtils.isEmpty(classInfos)) {
                    sAClassInfoList.addAll(classInfos);
                }
            }
            SASelectShiftDialog.newInstance()
                    .setData(type, recordId, clockType, sAClassInfoList)
                    .setViewModel(viewModel)
                    .show(activity.getSupportFragmentManager(), SASelectShiftDialog.TAG);
        });
    }

    private void openApprovalEntry(int type, FragmentActivity activity, Context context) {
        // Type 1 opens photo approval directly; any other value first fetches the outside approval
        // templates.
        if (type == 1) {
            ApprovalNavigator.openPhotoApproval(activity);
        } else {
            ApprovalNavigator.requestOutsideTemplates(
                    (result, sABizTemplateWrapper, msg) -> showApprovalTemplate(activity, result, sABizTemplateWrapper, msg));
        }
    }

    private static void showApprovalTemplate(FragmentActivity activity, boolean result, Object sABizTemplateWrapper, String msg) {
        // A failed template request shows an informational dialog instead of opening anything.
        if (!result) {
            SACommTipDialog.newInstance(
                            ResourceUtils.getString(StringRes.sa_no_available_outside_approval_template),
                            ResourceUtils.getString(StringRes.sa_tip_no_available_approval_template),
                            null, ResourceUtils.getString(StringRes.comm_str_know_it)
                    )
                    .show(activity.getSupportFragmentManager(), SACommTipDialog.TAG);
        } else {
            List<SABizTemplate> templates = ResourceUtils.cast(sABizTemplateWrapper);
            // Only exactly one template with both an app id and a code id opens its form directly;
            // for example two templates, none, or one missing a code id all fall through to the
            // approval list.
            if (templates != null && templates.size() == 1) {
                SABizTemplate sABizTemplate = templates.get(0);
                if (!TextUtils.isEmpty(sABizTemplate.appId) && !TextUtils.isEmpty(sABizTemplate.codeId)) {
                    ApprovalNavigator.openApprovalForm(activity,
                            sABizTemplate.appId,
                            sABizTemplate.title,
                            "/cloudflow-mobile/apply/create/" + sABizTemplate.codeId + "?&fromApp=smartatt");
                    return;
                }
            }
            ApprovalNavigator.openApprovalList(activity);
        }
    }

    private void submitClockRequest(DAttendBtnState attendBtnState,
                                    SAttendHomeViewModel viewModel,
                                    String remark,
                                    String wifiName,
                                    String wifiMac,
                                    double lat,
                                    double lon,
                                    AtomicReference<String> featureName,
                                    AtomicReference<String> address) {
        // Reads both holders at submit time, so values written by onLocationResult are the ones
        // sent.
        String env = SafeEnvManager.formatStatusCode(viewModel.getDataProvider().getEnvStatus());
        String envLabel = SafeEnvManager.getTestLabel();
        viewModel.getRepository().submitNoRuleClock(attendBtnState, lat, lon, wifiName, wifiMac,
                featureName.get(), address.get(), remark, env, envLabel,
                (result, sAClockInResult, msg) -> {
                    // As in submitClock, the callback only dismisses the loading dialog.
                    LoadingDialogManager.getInstance().dismiss();
                });
    }

    private void onLocationResult(AtomicReference<String> featureName,
                                  AtomicReference<String> address,
                                  DAttendBtnState attendBtnState,
                                  SAttendHomeViewModel viewModel,
                                  String remark,
                                  String wifiName,
                                  String wifiMac,
                                  double lat,
                                  double lon,
                                  boolean result,
                                  Object realLocationWrapper,
                                  String msg) {
        // Only a YZJLocation result overwrites the holders; the result flag and message are
        // ignored, and the submission below happens in every case with whatever values the holders
        // contain.
        if (realLocationWrapper instanceof YZJLocation) {
            YZJLocation realLocation = (YZJLocation) realLocationWrapper;
            featureName.set(realLocation.getFeatureName());
            address.set(realLocation.getAddress());
        }
        submitClockRequest(attendBtnState, viewModel, remark, wifiName, wifiMac, lat, lon, featureName, address);
    }

    /**
     * 拍照打卡输入备注后调用
     */
    private void onRemarkConfirmed(SAttendHomeViewModel viewModel, BaseFragmentActivity activity, String remark) {
        // Stored in the data provider so the photo submit paths, which read getRemark later, send
        // it with the photo clock.
        viewModel.getDataProvider().setRemark(remark);
        takePhoto(activity, 2006);
    }

    /**
     * 点击打卡按钮后执行，依据打卡类型跳转到不同的打卡方式
     */
    private void dispatchClock(BaseFragmentActivity activity, SAttendHomeViewModel viewModel, FaceCompareWrapper clockFaceFeatures, DAttendBtnState attendBtnState, YZJLocation location, String remark) {
        // Inner states go to the camera with code 2003 when a photo is required, else to face
        // submission or a plain submit; outside states open the photo clock or a location picker;
        // the no-rule state submits with location; any other state does nothing.
        SAClockSetting timeSetting = viewModel.getDataProvider().getClockSetting();
        SAttendConfig config = viewModel.getDataProvider().getAttendConfig();
        // 考勤组内吗？
        if (attendBtnState == DAttendBtnState.TYPE_INNER_START
                || attendBtnState == DAttendBtnState.TYPE_INNER_END
                || attendBtnState == DAttendBtnState.TYPE_INNER_UPDATE_END
                || attendBtnState == DAttendBtnState.TYPE_SIMPLY_INNER
                || attendBtnState == DAttendBtnState.TYPE_INVALID_INNER) {

            if (viewModel.getDataProvider().isPhotoRequired()) {
                takePhoto(activity, 2003);
            } else {
                //开启人脸
                if (viewModel.getDataProvider().isFaceEnabled()) {
                    // A passed face check supplies its token; otherwise the face sign-in flow
                    // starts from the attendance config instead of submitting.
                    if (clockFaceFeatures != null && clockFaceFeatures.isAuthPassed()) {
                        submitClock(activity, viewModel, location, clockFaceFeatures.data.getToken(), remark);
                    } else {
                        ensureSignInWithConfig(config, true, activity);
                    }
                } else {
                    submitClock(activity, viewModel, location, null, remark);
                }
            }
        } else if (attendBtnState == DAttendBtnState.TYPE_OUTSIDE_START
                || attendBtnState == DAttendBtnState.TYPE_OUTSIDE_END
                || attendBtnState == DAttendBtnState.TYPE_OUTSIDE_UPDATE_END
                || attendBtnState == DAttendBtnState.TYPE_SIMPLY_OUTSIDE
                || attendBtnState == DAttendBtnState.TYPE_INVALID_OUTSIDE) {

            AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
            int showSubmitType = dataProvider.getShowSubmitType();
            String recordId = dataProvider.getRecordId();
            int clockType = dataProvider.getClockType();

            // A submit type of zero or less starts the photo clock directly with the current
            // location; a null location passes null feature and address.
            if (showSubmitType <= 0) {
                viewModel.getSceneProvider().startPhotoClock(activity,
                        attendBtnState, 400,
                        1, location, location != null ? location.getFeatureName() : null,
                        location != null ? location.getAddress() : null,
                        AttendUtils.getSimpleAddress(location),
                        null, timeSetting, recordId, clockType, remark, false, dataProvider.isWifiAccessible(), false);
            } else {
                // Positive submit types let the user pick a location first, with the config's
                // photo-sign flag, time setting, record id and clock type.
                openLocationSelect(activity, location, config.getCanSignPhoto(), timeSetting, recordId,
                        clockType);
            }
        } else if (attendBtnState == DAttendBtnState.TYPE_SIMPLY_NONE_RULE) {
            submitWithLocation(activity, attendBtnState, viewModel, location, remark);
        }
    }

    /**
     * 打开照片查看页面。
     */
    public void openPhotoFilter(Activity activity, List<String> photos) {
        // Each photo name becomes a thumbnail URL and an original URL; a null or empty list still
        // opens the viewer with an empty list.
        final ArrayList<PhotoUrl> photoUrls = new ArrayList<>();
        if (!ResourceUtils.isEmpty(photos)) {
            PhotoUrl target;
            for (String photo : photos) {
                target = new PhotoUrl();
                target.setThumbUrl(AttendImageUtils.getDownloadUrl(photo, AttendImageUtils.SADownloadType.W280, "attendance"));
                target.setOriginUrl(AttendImageUtils.getDownloadUrl(photo, AttendImageUtils.SADownloadType.ORIGINAL, "attendance"));
                photoUrls.add(target);
            }
        }

        SAPhotoFilterActivity.start(activity, 1, photoUrls, 0, -1);
    }

    public void submitWithoutPhoto(Activity activity, SAttendHomeViewModel viewModel,
                                   SAttendStateBtn attendStateBtn, YZJLocation realLocation) {
        // An invalid fix shows a toast, choosing the text by whether Wi-Fi is enabled, and stops
        // before any clock starts.
        if (!LocationValidator.isValid(realLocation)) {
            showToast(ResourceUtils.getString(!NetworkInfoUtils.isWifiEnabled() ?
                    StringRes.sa_tip_exception_no_loc_no_wifi
                    : StringRes.sa_tip_exception_loc_block), attendStateBtn, true, true);
            return;
        }
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        SAClockSetting timeSetting = dataProvider.getClockSetting();
        String recordId = dataProvider.getRecordId();
        int clockType = dataProvider.getClockType();
        boolean isWifiAccessible = dataProvider.isWifiAccessible();
        // Uses the button's current state rather than recomputing it, and the remark stored
        // earlier by onRemarkConfirmed.
        viewModel.getSceneProvider().startPhotoClock(activity, attendStateBtn.getAttendState(),
                400, 1,
                realLocation, realLocation.getFeatureName(), realLocation.getAddress(),
                AttendUtils.getSimpleAddress(realLocation),
                null, timeSetting, recordId, clockType, dataProvider.getRemark(), false, isWifiAccessible, false);
    }

    public void submitOfflinePhoto(Activity activity,
                                   SAttendHomeViewModel viewModel) {
        File photo = viewModel.getSceneProvider().getPhotoFile();
        // A missing photo file, or an empty path from processing with code 401, ends the call
        // without feedback.
        if (photo == null || !photo.exists()) {
            return;
        }
        String photoPath = viewModel.getSceneProvider().processPhoto(photo, null, null, 401);
        if (!ResourceUtils.isNotEmpty(photoPath)) {
            return;
        }

        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        SAClockSetting timeSetting = dataProvider.getClockSetting();
        String recordId = dataProvider.getRecordId();

        int clockType = dataProvider.getClockType();
        viewModel.getSceneProvider().startOfflinePhotoClock(activity, photoPath, timeSetting, recordId, clockType, false);
    }

    public void submitInnerPhoto(Activity activity,
                                 SAttendHomeViewModel viewModel,
                                 SAttendUserStatusView attStatusView) {
        File photo = viewModel.getSceneProvider().getPhotoFile();
        if (photo == null || !photo.exists()) {
            return;
        }
        // The status view's inner feature is handed to photo processing with code 402; an empty
        // processed path stops the submission.
        String feature = attStatusView.getInnerFeature();
        String photoPath = viewModel.getSceneProvider().processPhoto(photo, feature,
                null, 402);

        if (!ResourceUtils.isNotEmpty(photoPath)) {
            return;
        }
        YZJLocation location = viewModel.getLocationHelper().getLocation();
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        // The button state is recomputed from the current location, and a null feature result
        // means no clock is started.
        DAttendBtnState attendBtnState = dataProvider.getAttendBtnState(location, dataProvider.getShiftState());

        SAFeatureData data = AttendUtils.getFeatureData(location, dataProvider);
        if (data != null) {
            viewModel.getSceneProvider().startPhotoClock(activity, attendBtnState,
                    402, -1, location,
                    data.getFeature(), data.getFeatureDetail(), data.getSimpleDetail(),
                    photoPath, dataProvider.getClockSetting(), dataProvider.getRecordId(),
                    dataProvider.getClockType(), dataProvider.getRemark(),
                    data.isWifiAddress(), dataProvider.isWifiAccessible(), false);
        }
    }

    public void onOutsideFaceSubmit(BaseFragmentActivity context, SAttendHomeViewModel viewModel, FaceCompareWrapper clockFaceFeatures) {
        YZJLocation location = viewModel.getLocationHelper().getLocation();
        String remark = viewModel.getDataProvider().getRemark();
        // The face token is sent only when a comparison exists and passed; otherwise the clock is
        // submitted without a token, using the stored remark.
        if (clockFaceFeatures != null && clockFaceFeatures.isAuthPassed()) {
            submitClock(context, viewModel, location, clockFaceFeatures.data.getToken(), remark);
        } else {
            submitClock(context, viewModel, location, null, remark);
        }
    }

    public void onClockResult(FragmentActivity context,
                              Intent data,
                              DAttendBtnState attendBtnState,
                              int clockType,
                              SAttendHomeViewModel viewModel,
                              SAttendStateBtn attendStateBtn) {
        // An offline photo result skips the normal flow and shows the offline success dialog,
        // using the saved time or the server time when the extra is missing.
        if (data != null && TextUtils.equals("offline_photo",
                data.getStringExtra("extra_save_clock_type"))) {
            long clickTime = data.getLongExtra("extra_save_clock_time",
                    TimeSyncClock.getInstance().getServerTime());
            showOfflineSuccess(context, clickTime);
            return;
        }

        final long clickTime = TimeSyncClock.getInstance().getServerTime();
        final AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        // Invalid-inner and invalid-outside clocks get the success dialog and refresh with flag 0;
        // other clocks refresh with flag 1.
        final boolean isInvalidType = attendBtnState == DAttendBtnState.TYPE_INVALID_INNER
                || attendBtnState == DAttendBtnState.TYPE_INVALID_OUTSIDE;
        // 拍照打卡有审核需要走审核流程
        if (SAttendStateBtn.isPhotoState(attendBtnState) && clockType == 0) {
            viewModel.getSceneProvider().showUploadedTipDialog(context, 0, clickTime);
        } else if (isInvalidType) {
            int type = attendBtnState == DAttendBtnState.TYPE_INVALID_INNER ? 0 : 1;
            viewModel.getSceneProvider().showClockSuccessDialog(context, type, clickTime);
        } else {
            // 更新视图
            viewModel.getSceneProvider().showToast(ResourceUtils.getString(StringRes.sa_attend_success), attendStateBtn, false, true);
        }
        // 事件统计
        ClockEventTracker.trackClock(attendBtnState);
        // The server time saved here, rather than the device clock, becomes the last clock time.
        AttendPrefs.setLastClockTime(clickTime);
        viewModel.getSceneProvider().onClockFinished(context);
        // The repository refresh is posted 250 ms later on the main handler instead of running
        // immediately.
        MainHandler.getHandler().postDelayed(() ->
                        scheduleRefreshAfterClock(viewModel, dataProvider, isInvalidType),
                250);
    }

    public void onOutsideResult(FragmentActivity context, DAttendBtnState attendBtnState, int clockType,
                                SAttendHomeViewModel viewModel, SAttendStateBtn attendStateBtn) {
        // Same flow as onClockResult, except clock type 3 triggers the upload tip of type 1, whose
        // approval button opens photo approval.
        final long clickTime = TimeSyncClock.getInstance().getServerTime();
        final AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        final boolean isInvalidType = attendBtnState == DAttendBtnState.TYPE_INVALID_INNER
                || attendBtnState == DAttendBtnState.TYPE_INVALID_OUTSIDE;
        // 有审核流程显示提示弹窗
        if (clockType == 3) {
            // 需要审核提示
            viewModel.getSceneProvider().showUploadedTipDialog(context, 1, clickTime);
        } else if (isInvalidType) {
            // 显示无效打卡弹窗
            int type = attendBtnState == DAttendBtnState.TYPE_INVALID_INNER ? 0 : 1;
            viewModel.getSceneProvider().showClockSuccessDialog(context, type, clickTime);
        } else {
            viewModel.getSceneProvider().showToast(
                    ResourceUtils.getString(StringRes.sa_attend_success),
                    attendStateBtn, false, true);
        }
        // 事件统计
        ClockEventTracker.trackClock(attendBtnState);
        AttendPrefs.setLastClockTime(clickTime);
        viewModel.getSceneProvider().onClockFinished(context);
        MainHandler.getHandler().postDelayed(() ->
                scheduleRefreshAfterOutside(viewModel, dataProvider, isInvalidType), 250);
    }

    /**
     * 清理打卡记录列表
     */
    public void clearClockList(ClockListController clockListController) {
        // A null controller is ignored; release runs before clear.
        if (clockListController != null) {
            clockListController.release();
            clockListController.clear();
        }
    }

    public void showOfflineSuccess(FragmentActivity context, long clickTime) {
        // Records the time before showing the dialog with clock type 2, which selects the offline
        // success text.
        AttendPrefs.setLastClockTime(clickTime);
        showClockSuccessDialog(context, 2, clickTime);
    }

    public void showSafeEnvTip(FragmentActivity context) {
        SACommTipDialog.newStyledInstance(null, ResourceUtils.getString(StringRes.sa_safe_env_tip_1), -1, 16, null,
                ResourceUtils.getString(StringRes.comm_str_know_it))
                .show(context.getSupportFragmentManager(), SACommTipDialog.TAG);
    }

    /**
     * Runs a due timed refresh. The list time is checked first, so when both are due only the list
     * is handled; for example list 1000, class 900 and time 1200 refresh the list and clear only
     * its time, leaving 900 for the next call.
     */
    public void scheduleRefresh(long time, SAttendHomeViewModel viewModel) {
        AttendHomeDataProvider dataProvider = viewModel.getDataProvider();
        final long notifyClassTime = dataProvider.getNotifyClassTime();
        final long notifyListTime = dataProvider.getNotifyListTime();
        String refreshDate;
        if (time >= notifyListTime && notifyListTime > 0) {
            SAttendConfig sAttendConfig = dataProvider.getAttendConfig();
            // The list time is cleared even when the config is null or invalid, in which case no
            // request is sent.
            dataProvider.setNotifyListTime(-1);
            if (!(sAttendConfig == null || !sAttendConfig.isValid())) {
                refreshDate = DateFormatUtils.format(new Date(time));
                AppLogger.e("SmartAttend", "timing schedule refresh list:" + refreshDate);
                viewModel.getRepository().refreshAttendData(sAttendConfig, 0);
            }
        } else if (notifyClassTime > 0 && time >= notifyClassTime) {
            // The class branch clears its time and refreshes without checking the config's
            // validity.
            dataProvider.setNotifyClassTime(-1);
            refreshDate = DateFormatUtils.format(new Date(time));
            AppLogger.e("SmartAttend", "timing schedule refresh class info:" + refreshDate);
            //执行请求班次信息
            viewModel.getRepository().refreshAttendData(dataProvider.getAttendConfig(), 0);
        }
    }

    @Override
    public void onDialogShow(Context context) {
        // Dialog show opens the offline upload screen, but only for an Activity context that has
        // not finished.
        if (context instanceof Activity && !DialogUtils.isActivityFinished(context)) {
            openOfflineUpload((Activity) context);
        }
    }

    @Override
    public void onDialogDismiss(Context context) {
        // Dialog dismiss opens the clock records with the same live-activity check.
        if (context instanceof Activity && !DialogUtils.isActivityFinished(context)) {
            ApprovalNavigator.openClockRecords(context);
        }
    }

    private void onRemarkConfirmedWithFace(SAttendHomeViewModel viewModel, BaseFragmentActivity activity,
                                           FaceCompareWrapper clockFaceFeatures, DAttendBtnState attendBtnState,
                                           YZJLocation location, String remark) {
        // The remark is stored before dispatch so later photo steps can read it from the provider
        // as well.
        viewModel.getDataProvider().setRemark(remark);
        dispatchClock(activity, viewModel, clockFaceFeatures, attendBtnState, location, remark);
    }

    private static void scheduleRefreshAfterClock(SAttendHomeViewModel viewModel,
                                                  AttendHomeDataProvider dataProvider, boolean isInvalidType) {
        // Flag 0 is sent after an invalid clock and 1 otherwise; both post-clock refresh helpers
        // compute it the same way.
        viewModel.getRepository().refreshAttendData(dataProvider.getAttendConfig(), isInvalidType ? 0 : 1);
    }

    private static void scheduleRefreshAfterOutside(SAttendHomeViewModel viewModel,
                                                    AttendHomeDataProvider dataProvider, boolean isInvalidType) {
        viewModel.getRepository().refreshAttendData(dataProvider.getAttendConfig(), isInvalidType ? 0 : 1);
    }

    public long getLastLocateTime() {
        return lastLocateTime.get();
    }

    public void setLastLocateTime(long time) {
        lastLocateTime.set(time);
    }
}
