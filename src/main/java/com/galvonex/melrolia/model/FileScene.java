/*
 * Public fields for one file scene's upload and download hosts.
 */
package com.galvonex.melrolia.model;

/**
 * Upload and download hosts of one file scene.
 */
public class FileScene {
    public String upload;
    public String download;
}
