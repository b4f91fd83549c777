/*
 * Supplies this app's AR configuration: a table of content packs keyed by trackable name, a set of
 * feature flags, and a ContentConfig filled from the constants below. The table is built once in
 * the constructor and both trackables play the same video file. getFeatures and getConfig build a
 * new object on every call, so callers never share or change each other's settings.
 */
package com.seltatix.fn;

import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.VideoAR.ContentConfig;
import com.seltatix.VideoAR.FeaturesConfig;
import com.seltatix.VideoAR.R;
import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackVideo;

import java.util.Hashtable;

public class FnContentConfig extends ApkContentConfig
{
    public static final String DatasetName = "testset";
    public static final String ServerName = "ar-server.example";
    public static final String NetApiPath = "api/";
    public static final int PlatformVersion = 2;
    public static final boolean DISPLAY_NET_MESSAGES = true;


    /**
     * Keyed by each pack's trackable name; Hashtable rejects null keys and values.
     */
    private Hashtable<String, ContentPack> contentConfig = new Hashtable<String, ContentPack>();


    public FnContentConfig()
    {
        addContent(new ContentPackVideo("trackable_fn2013_okladka", "videos/fn_trackable_2013.mp4"));
        addContent(new ContentPackVideo("trackable_fn2013_reklama", "videos/fn_trackable_2013.mp4"));
    }


    private void addContent(ContentPack pack)
    {
        // A second pack with the same trackable name replaces the first.
        contentConfig.put(pack.getTrackableName(), pack);
    }


    @Override
    public ContentPack getContent(String trackableName)
    {
        // Returns null for an unknown name; a null name makes Hashtable.get throw
        // NullPointerException.
        return contentConfig.get(trackableName);
    }


    @Override
    public FeaturesConfig getFeatures()
    {
        FeaturesConfig featuresConfig = new FeaturesConfig();

        featuresConfig.setAutoFullscreen(true);
        featuresConfig.setAutoMinimize(true);

        return featuresConfig;
    }


    @Override
    public ContentConfig getConfig()
    {
        ContentConfig config = new ContentConfig();

        config.setDatasetName(DatasetName);
        config.setDisplayNetMessages(DISPLAY_NET_MESSAGES);
        config.setNetApiPath(NetApiPath);
        config.setPlatformVersion(PlatformVersion);
        config.setServerName(ServerName);
        // Identifies the surface view in the app's generated resources that shows the video.
        config.setVideoViewId(R.id.surface_view);

        config.setApplicationName("Fn");
        config.setClientName("Example Client");
        config.setProductionVersion(false);

        return config;
    }
}
