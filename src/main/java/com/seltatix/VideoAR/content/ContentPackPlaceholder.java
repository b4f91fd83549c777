/*
 * Placeholder pack of type LocalTexture, registered under "_placeholder_", carrying a file name
 * that stays null until set.
 */
package com.seltatix.VideoAR.content;

public class ContentPackPlaceholder extends ContentPack {

    private String fileName;

    public ContentPackPlaceholder(String trackableName) {
        super(trackableName, ContentType.LocalTexture);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


}
