/*
 * Base for contexts that show textures. It holds the injected texture downloader, content
 * providers, GL thread and config its subclasses share, plus a GUI handler created at
 * construction.
 */
package com.seltatix.VideoAR.trackables;

import android.os.Handler;

import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.VideoAR.ApkContentProvider;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.other.GLThread;
import com.seltatix.VideoAR.other.IContentProvider;
import com.google.inject.Inject;

public abstract class ImageTrackableContext extends TrackableContext {
	@Inject
	protected TextureDownloader textureDownloader;
	@Inject
	protected IContentProvider contentProvider;
	@Inject
	protected GLThread glThread;
	@Inject
	protected ApkContentProvider apkDataProvider;
	@Inject
	protected ApkContentConfig config;
	
	/**
	 * Subclasses may replace it in initialize.
	 */
	protected Handler onGuiHandler;
	
	protected ImageTrackableContext() {
		onGuiHandler = new Handler();	
	}
}
