/*
 * A checked exception that keeps another exception as its cause.
 */
package com.seltatix.VideoAR.networking;

public class DownloadException extends Exception {
    public DownloadException(Exception e) {
        super(e);
    }
}
