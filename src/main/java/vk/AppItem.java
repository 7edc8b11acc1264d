/*
 * Plain holder of a session function's fields; the fields are public and written directly, as the
 * tests do, and the getters only return them.
 */
package vk;

/**
 * A session function: its name, its icon (an http URL or a drawable's name) and whether it is new
 * (isNew 1).
 */
public class AppItem {
    public String appName;
    public String iconUrl;
    public int isNew;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIsNew() {
        return isNew;
    }
}
