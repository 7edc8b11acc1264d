package com.galvonex.utils;

/**
 * An OAID and where it came from (the source codes OaidManager gives).
 */
public final class OaidResult {
    private final String oaid;
    private final int source;

    private OaidResult(String oaid, int source) {
        this.oaid = oaid;
        this.source = source;
    }

    public static OaidResult create(String oaid, int source) {
        return new OaidResult(oaid, source);
    }

    public String getOaid() {
        return oaid;
    }

    public int getSource() {
        return source;
    }
}
