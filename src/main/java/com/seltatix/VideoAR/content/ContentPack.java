/*
 * Base for every content pack: fixes a trackable name and a content type at construction and
 * exposes both read-only, while subclasses add type-specific data.
 */
package com.seltatix.VideoAR.content;

public abstract class ContentPack {

    private String trackableName;
    private ContentType type;

    public ContentPack(String trackableName, ContentType type){

        this.trackableName = trackableName;
        this.type = type;
    }

    public String getTrackableName() {
        return this.trackableName;
    }

    public ContentType getType() {
        return this.type;
    }



}
