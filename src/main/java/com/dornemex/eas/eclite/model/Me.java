/*
 * A single shared instance exposes the user's id and ext id as public, mutable fields that start
 * as empty strings rather than null.
 */
package com.dornemex.eas.eclite.model;

/**
 * The signed-in user.
 */
public class Me {

    private static final Me ME = new Me();

    public String userId = "";
    public String extId = "";

    public static Me get() {
        return ME;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtId() {
        return extId;
    }
}
