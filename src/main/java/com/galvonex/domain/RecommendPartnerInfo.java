/*
 * Holds one recommendation as public, non-final fields, each with a getter that returns the field
 * unchanged. Nothing is validated, so status can hold any int, including codes not listed above.
 * Strings stay null and flags stay false until assigned.
 */
package com.galvonex.domain;

/**
 * A recommended partner. Status: 0 new, 1 asked and waiting, 2 waiting for my accept, 4
 * refused, 6 added. A contact recommendation comes from the phone's contacts.
 */
public class RecommendPartnerInfo {
    public String name;
    public String photoUrl;
    public String gender;
    public String department;
    public String jobTitle;
    public String companyName;
    public boolean auth;
    /**
     * 0 is both the int default and the "new" code, so a status never assigned reads as new.
     */
    public int status;
    public boolean recommendContact;
    public boolean read;
    public String msg;
    public String fromUserId;
    public String extId;
    public String invitedExtId;

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getGender() {
        return gender;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public boolean isAuth() {
        return auth;
    }

    public int getStatus() {
        return status;
    }

    public boolean isRecommendContact() {
        return recommendContact;
    }

    public boolean isRead() {
        return read;
    }

    public String getMsg() {
        return msg;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getExtId() {
        return extId;
    }

    public String getInvitedExtId() {
        return invitedExtId;
    }
}
