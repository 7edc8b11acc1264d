/*
 * Reads the server base URL from a system property on every call, with a fixed local address when
 * it is unset.
 */
package rk;

/**
 * The one server-host setting: the system property "app.host", set by runs and tests to the
 * server on this machine.
 */
public final class HostConfig {

    public static final String HOST_PROPERTY = "app.host";

    public static String getDefaultHost() {
        return System.getProperty(HOST_PROPERTY, "http://localhost:8080");
    }
}
