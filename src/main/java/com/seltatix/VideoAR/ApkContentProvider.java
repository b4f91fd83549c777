/*
 * Content provider for packs bundled as APK assets. Textures load straight from the application's
 * asset manager, gallery downloads do nothing, and single locators go back to the caller unchanged
 * because nothing has to be fetched.
 */
package com.seltatix.VideoAR;

import android.app.Application;

import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.networking.Networker;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.androidutils.CancellableToken;
import com.seltatix.androidutils.DebugLog;
import com.google.inject.Inject;

import java.util.List;

public class ApkContentProvider implements IContentProvider {

	@Inject
	private Application app;
	
	@Inject
	private Networker networker;
	
	/**
	 * Empty because asset-backed galleries need no download. The token and lists passed in are
	 * left untouched, so callers get no image locators and no exceptions.
	 */
	@Override
	public void downloadGallery(ContentPackGallery packGallery, CancellableToken cancellable, List<String> imageLocators, List<Exception> downloadExceptions, Runnable runInTryBlock) {
		// do nothing
	}

	@Override
	public String getSourceType() {
		return "Assets";
	}

	@Override
	public Texture loadTexture(String id) {
		DebugLog.info("TextureDownloader.loadTextureFromApk");
		return Texture.loadTextureFromApk(id, app.getAssets());
	}

	@Override
	public void downloadSingleTexture(String url, String trackableName, SingleLocatorResultHandler runnable) {
		// assets are already local, so the locator is passed through unchanged
		runnable.handle(url);
	}

}
