/*
 * Defines content kinds, each with a lookup name and two timeout values, and maps a lookup name
 * back to its constant.
 */
package com.seltatix.VideoAR.content;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Map;

public enum ContentType {

    Image("image", 1000, 2000),
    Video("video", 1000, 5000),
    Gallery("gallery", 500, 2000),
    Text("text", 1000, 2000),
    Html("html", 1000, 2000),
    LocalTexture("_placeholder_", 0, 0);

    private final String name;
    private final int pauseTimeoutMs;
    private final int destroyTimeoutMs;


    public int getPauseTimeoutMs() {
        return pauseTimeoutMs;
    }

    public int getDestroyTimeoutMs() {
        return destroyTimeoutMs;
    }

    private static Map<String, ContentType> map = Maps.newHashMap();
    /**
     * Enum constants are created before this block runs, so values() is complete; keys are the
     * lookup names such as "gallery", not constant names such as "Gallery".
     */
    static
    {
        for ( ContentType val : ContentType.values() )
        {
            map.put(val.name, val);
        }
    }


    ContentType(String name, int pauseTimeoutMs, int destroyTimeoutMs) {
        this.pauseTimeoutMs = pauseTimeoutMs;
        this.name = name;
        this.destroyTimeoutMs = destroyTimeoutMs;
    }

    public String getName() {
        return name;
    }



    /**
     * An unknown or null name makes the Guava Optional absent, and its get() throws
     * IllegalStateException, so this never returns null.
     */
    public static ContentType get( String name )
    {
        return Optional.fromNullable( map.get(name) ).get();
    }

}
