/*
 * Callbacks to the UI layer for fullscreen state, loading and scanning overlays, messages, data
 * load errors, displayed content, taken pictures, web pages and closing of external content.
 */
package com.seltatix.VideoAR.other;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.seltatix.VideoAR.content.ContentType;

public interface VideoAREventHandler {

	public abstract void onFullscreenIsClosable();

	public abstract void onFullscreenClosed();
	
	public abstract void onFullscreenIsMinimizable();
	
	public abstract void setLoadingOverlay(String message);

	public abstract void onDataLoadError();

	public abstract void setScanningOverlay();

	public abstract void showMessage(String message);

	public abstract void onContentDisplayed(String trackableName, ContentType type);

	public abstract void onExternalClosed();

	public abstract void onTakePicture(Bitmap bitmap);
	
	public abstract void onWebsiteRequest(WebView webView);
	
	/**
	 * Receives whether initializing the AR view succeeded.
	 */
	void onARViewInitialized(boolean initResult);

	void onAfterProcessingDisabled();



}
