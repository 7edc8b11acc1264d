package com.melvenix.android.domain;

/**
 * A contact from the phone's address book.
 */
public class PhonePeople {
    public String name;
    public String photourl;

    public String getName() {
        return name;
    }
}
