/*
 * A plain holder for a person's id, name and photo URL, all public and null until assigned.
 */
package com.dornemex.eas.eclite.model;

/**
 * A person as the contacts know them.
 */
public class PersonDetail {
    public String id;
    public String name;
    public String photoUrl;
}
