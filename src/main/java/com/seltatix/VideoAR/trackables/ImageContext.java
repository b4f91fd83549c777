/*
 * Shows a single image on a trackable. Local content loads error.png through the APK data
 * provider. Remote content first downloads the image to get a locator and then loads that locator
 * through the content provider, falling back to error.png from the APK provider if the request
 * throws. Each loaded texture is applied on the GL thread by updateTexture and then reported as
 * ready, and resume reloads the stored locator.
 */
package com.seltatix.VideoAR.trackables;

import android.os.Handler;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackImage;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.Utils;

import java.io.IOException;

public class ImageContext extends ImageTrackableContext {

	private ContentPackImage packImage;
	private String fileLocator;
	/**
	 * Created in initialize on the calling thread; APK texture callbacks are posted to it before
	 * touching the manager.
	 */
	private Handler handler;

	public void initialize(ContentPack pack) {
		packImage = (ContentPackImage)pack;
		super.initialize(packImage);
		handler = new Handler();
		if (packImage.isLocalContent()) {
			try {
				textureDownloader.requestFileTexture(packImage.getTrackableName(), "error.png",
						apkDataProvider, new TextureDownloader.UpdateHandler() {
					@Override
					public void handleUpdate(final String trackableName) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (contentManager!=null) {
									updateTexture(trackableName);
									onContentReady();
								}
							}
						});
					}
				});
			} catch (IOException e) {
				DebugLog.error(e);
			}
		} else {
			contentProvider.downloadSingleTexture(packImage.getImageUrl(), packImage.getTrackableName(), new IContentProvider.SingleLocatorResultHandler() {
				@Override
				public void handle(String fileLocator) {
					// Kept so resume can request the same image again.
					ImageContext.this.fileLocator = fileLocator;
					changeImage(fileLocator);
				}
			});
		}
	}

	private void changeImage(final String imageName) {
		try {
			textureDownloader.requestFileTexture(packImage.getTrackableName(), imageName,
					contentProvider, new TextureDownloader.UpdateHandler() {
				@Override
				public void handleUpdate(String trackableName) {
					// Both the texture update and the ready report are skipped when no
					// ContentManager is attached.
					if (contentManager!=null) {
						updateTexture(packImage.getTrackableName());
						onContentReady();
					}
				}
			});
		} catch (IOException e) {
			// Any IOException from the remote request falls back to error.png from the APK
			// provider, so a placeholder is still shown.
			DebugLog.info(Utils.exceptionToString(e));
			try {
				textureDownloader.requestFileTexture(packImage.getTrackableName(), "error.png",
						apkDataProvider, new TextureDownloader.UpdateHandler() {
					@Override
					public void handleUpdate(final String trackableName) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (contentManager!=null) {
									updateTexture(trackableName);
									onContentReady();
								}
							}
						});
					}
				});
			} catch (IOException e1) {
				DebugLog.error(e1);
			}
		}
	}

	/**
	 * Swipes have no effect on a single image.
	 */
	@Override
	public void onSwipe(Swipe direction) {}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
		// Reloads the stored locator on every resume; fileLocator stays null for local content and
		// until the download result arrives, and then the current image is kept.
		if (fileLocator!=null) {
			changeImage(fileLocator);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * The texture swap runs on the GL thread and then reports the texture as used; unlike the
	 * gallery there is no in-flight flag to clear.
	 */
	public void updateTexture(final String trackableName) {
		DebugLog.info("ImageContext.updateTexture: " + trackableName);
		glThread.queueEvent(new Runnable() {
			public void run() {
				contentManager.changeGalleryImage(trackableName, textureDownloader.getTexture(trackableName));
				textureDownloader.reportTextureUsed();
			}
		});
	}
}
