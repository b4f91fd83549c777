/*
 * Pairs a ContentDataJson body with a hash string; both start null and change only through the
 * setters.
 */
package com.seltatix.VideoAR.networking;

public class MetadataJson {

    private ContentDataJson contentData;

    private String hash;

    public ContentDataJson getContentData() {
        return contentData;
    }

    public void setContentData(ContentDataJson contentData) {
        this.contentData = contentData;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
