/*
 * Guice module wiring the AR app's object graph. Most services are singleton-scoped, so every
 * injection point gets one shared instance. Provider interfaces are mapped to their Apk
 * implementations, and ApkContentConfig resolves to FnContentConfig, which supplies this app's
 * content and settings. GalleryContext, VideoContext, ContentHolder and ImageContext are bound
 * without a scope, so each injection creates a new instance.
 */
package com.seltatix.fn;

import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.VideoAR.ApkContentProvider;
import com.seltatix.VideoAR.ApkDatasetProvider;
import com.seltatix.VideoAR.ContentHolder;
import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.EngineAR;
import com.seltatix.VideoAR.VideoAR;
import com.seltatix.VideoAR.VideoARLoader;
import com.seltatix.VideoAR.VideoPlaybackRenderer;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.networking.HttpGetDownloader;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.other.GLThread;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.VideoAR.other.IDatasetProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.trackables.GalleryContext;
import com.seltatix.VideoAR.trackables.ImageContext;
import com.seltatix.VideoAR.trackables.VideoContext;
import com.seltatix.VideoAR.videos.VideoControl;
import com.seltatix.androidutils.AppContext;
import com.seltatix.androidutils.DeviceInfoProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class InjectionModule extends AbstractModule
{


    @Override
    protected void configure()
    {
        bind(AppContext.class).in(Singleton.class);
        bind(Networker.class).in(Singleton.class);
        bind(HttpGetDownloader.class).in(Singleton.class);
        bind(ContentManager.class).in(Singleton.class);
        bind(GLThread.class).in(Singleton.class);
        bind(VideoControl.class).in(Singleton.class);

        bind(VideoAR.class).in(Singleton.class);

        bind(VideoARLoader.class).in(Singleton.class);
        bind(VideoPlaybackRenderer.class).in(Singleton.class);
        bind(TextureDownloader.class).in(Singleton.class);

        // The scope here belongs to each interface binding, so ITrackableProvider and
        // IDatasetProvider each get their own single ApkDatasetProvider unless that class is
        // itself singleton-scoped.
        bind(ITrackableProvider.class).to(ApkDatasetProvider.class).in(Singleton.class);
        bind(IDatasetProvider.class).to(ApkDatasetProvider.class).in(Singleton.class);
        bind(IContentProvider.class).to(ApkContentProvider.class).in(Singleton.class);
        // Anything asking for ApkContentConfig gets one FnContentConfig, so its content table is
        // built once.
        bind(ApkContentConfig.class).to(FnContentConfig.class).in(Singleton.class);

        // Because ApkContentProvider is also singleton-scoped, injecting it directly or through
        // IContentProvider yields the same instance.
        bind(ApkContentProvider.class).in(Singleton.class);

        // No scope given, so Guice creates a fresh object for each injection.
        bind(GalleryContext.class);
        bind(VideoContext.class);
        bind(ContentHolder.class);
        bind(ImageContext.class);

        bind(EngineAR.class).in(Singleton.class);
        bind(DeviceInfoProvider.class).in(Singleton.class);
    }
}
