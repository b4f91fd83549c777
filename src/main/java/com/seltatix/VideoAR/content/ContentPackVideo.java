/*
 * A Video content pack for one trackable, which carries a video file name.
 */
package com.seltatix.VideoAR.content;

public class ContentPackVideo extends ContentPack {

    private String fileName;

    public ContentPackVideo(String trackableName) {
        // With this constructor fileName stays null until setFileName is called.
        super(trackableName, ContentType.Video);
    }

    public ContentPackVideo(String trackableName, String fileName) {
        super(trackableName, ContentType.Video);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
