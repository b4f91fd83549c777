/*
 * Checked exception for failed requests, created empty, from a wrapped cause or with a message.
 */
package com.seltatix.VideoAR.networking;

public class RequestException extends Exception {
    public RequestException() {
    }

    public RequestException(Exception e) {
        super(e);
    }

    public RequestException(String message) {
        super(message);
    }
}
