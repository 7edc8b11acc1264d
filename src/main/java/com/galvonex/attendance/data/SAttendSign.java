/*
 * Public fields for a sign's id, its time as a long, and position name.
 */
package com.galvonex.attendance.data;

/**
 * The server's record of a sign; Gson fills it.
 */
public class SAttendSign {
    public String id;
    public long time;
    public String positionName;
}
