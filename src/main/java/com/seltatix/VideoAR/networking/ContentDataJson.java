/*
 * Mutable holder for a content data JSON object, nesting client data and a list of content entries
 * beside plain string values. Every accessor reads or writes its field without checks, so an unset
 * value stays null.
 */
package com.seltatix.VideoAR.networking;

import java.util.List;

/**
 * Class for the JSON content data
 */
public class ContentDataJson {

    /**
     * Autoplay is stored as text rather than a boolean and is never parsed here.
     */
    private String autoplay;

    private ClientJson client;

    private List<ContentJson> content;

    private String extras;

    private String hash;

    private String platformVersion;

    public List<ContentJson> getContent() {
        return content;
    }

    public void setContent(List<ContentJson> val) {
        content = val;
    }

    public ClientJson getClient() {
        return client;
    }

    public void setClient(ClientJson val) {
        client = val;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String val) {
        platformVersion = val;
    }

    public String getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(String autoplay) {
        this.autoplay = autoplay;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
