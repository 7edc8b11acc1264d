/*
 * Public fields for an approval template's app id, code id and title.
 */
package com.galvonex.attendance.data;

/**
 * An approval template the server holds; Gson fills it.
 */
public class SABizTemplate {
    public String appId;
    public String codeId;
    public String title;
}
