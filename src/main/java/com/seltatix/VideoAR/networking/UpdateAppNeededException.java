/*
 * Signals HTTP status 402; as a RequestException subclass, any handler catching RequestException
 * also catches it.
 */
package com.seltatix.VideoAR.networking;

public class UpdateAppNeededException extends RequestException {
    public UpdateAppNeededException() {
    }

    public UpdateAppNeededException(Exception e) {
        super(e);
    }

    public UpdateAppNeededException(String message) {
        super(message);
    }
}
