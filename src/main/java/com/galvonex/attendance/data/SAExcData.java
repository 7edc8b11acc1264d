/*
 * Public string fields for a clock exception's info, reason and status.
 */
package com.galvonex.attendance.data;

/**
 * A clock exception sent with a sign.
 */
public class SAExcData {
    public String excepInfo;
    public String excepReason;
    public String status;
}
