/*
 * A JSON content entry: a content type and a list of URL strings, read through getters.
 */
package com.seltatix.VideoAR.networking;

import java.util.List;

/**
 * Class for one JSON content entry
 */
public class ContentJson {

    private String contentType;

    private List<String> url;

    public String getContentType() {
        return contentType;
    }

    public List<String> getUrl() {
        return url;
    }
}
