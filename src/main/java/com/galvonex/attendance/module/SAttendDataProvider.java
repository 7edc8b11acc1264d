/*
 * Exposes the smart-attendance service to the provider framework by handing out one anonymous
 * ISmartAttService instance. Its config-update call goes to an AttendUpdateService created on
 * first use. Its status-update call posts an AttendStatusEvent on the default EventCenter. In both
 * calls the time argument is only logged.
 */
package com.galvonex.attendance.module;

import android.content.Context;

import event.EventCenter;

import com.galvonex.android.service.base.IYzjProvider;
import com.galvonex.service.smartatt.ISmartAttService;

import log.AppLog;

import attendance.AttendStatusEvent;

public class SAttendDataProvider implements IYzjProvider<ISmartAttService> {

    @Override
    public void applyOptions(Context context) {
        AppLog.e("IYzjProvider", "----SAttendDataProvider---- init");
    }

    @Override
    public ISmartAttService newService(Context context) {
        // Returns the same field instance on every call rather than building a new one.
        return mSmartAttService;
    }

    @Override
    public String getServiceName() {
        return "ISmartAttService";
    }

    ISmartAttService mSmartAttService = new ISmartAttService() {

        @Override
        public void updateAttendConfig(long time) {
            AppLog.e("SAttendDataProvider", "updateAttendConfig time" + time);
            // The time value is not passed on; only the lazily created update service is told to
            // refresh its config.
            getUpdateService().updateConfig();
        }

        @Override
        public void updateAttendStatus(long time) {
            AppLog.e("SAttendDataProvider", "updateAttendStatus time" + time);
            EventCenter.getDefault().post(new AttendStatusEvent(100));
        }
    };

    private AttendUpdateService mUpdateService;

    /**
     * Creates the service on the first config update and reuses it afterwards; there is no locking
     * around the null check.
     */
    private AttendUpdateService getUpdateService() {
        if (mUpdateService == null) {
            mUpdateService = new AttendUpdateService();
        }
        return mUpdateService;
    }

}
