/*
 * Declares two refresh calls, one for attendance config and one for status, each given a long
 * time.
 */
package com.galvonex.service.smartatt;

public interface ISmartAttService {

    void updateAttendConfig(long time);

    void updateAttendStatus(long time);
}
