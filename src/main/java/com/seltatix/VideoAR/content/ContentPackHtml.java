/*
 * Html pack carrying a single URL, which stays null until setUrl is called.
 */
package com.seltatix.VideoAR.content;

public class ContentPackHtml extends ContentPack {

    private String url;

    public ContentPackHtml(String trackableName) {
        super(trackableName, ContentType.Html);


    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
