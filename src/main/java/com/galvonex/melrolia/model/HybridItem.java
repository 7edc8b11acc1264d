/*
 * Public fields for an in-app id, its out-app id, and the trans host.
 */
package com.galvonex.melrolia.model;

/**
 * One in-app id mapped to its out-app id, with the trans host.
 */
public class HybridItem {
    public String transHost;
    public String inAppId;
    public String outAppId;
}
