/*
 * Image pack holding an image URL and a local-content flag; both constructors fix the type to
 * Image.
 */
package com.seltatix.VideoAR.content;

public class ContentPackImage extends ContentPack {

    private boolean localContent;

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ContentPackImage(String trackableName) {
        super(trackableName, ContentType.Image);
        localContent = false;
    }

    public boolean isLocalContent() {
        return localContent;
    }

    public void setLocalContent(boolean localContent) {
        this.localContent = localContent;
    }

    /**
     * Stores the file name as the image URL; localContent keeps Java's default false, the same
     * value the other constructor sets.
     */
    public ContentPackImage(String trackableName, String fileName) {
        super(trackableName, ContentType.Image);
        this.imageUrl = fileName;
    }



}
