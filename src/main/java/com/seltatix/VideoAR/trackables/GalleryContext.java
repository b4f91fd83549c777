/*
 * Shows a gallery of images on a trackable and steps through them on a timer, by swipe or by
 * click. initialize starts an asynchronous download that fills imageLocators and exceptions, and
 * on success the current image is requested and a fixed-rate timer is started. Every change goes
 * through changeGallery, which asks the TextureDownloader for the texture at the current index.
 * updateTexture then swaps it in on the GL thread and clears isChangingTexture on the GUI handler,
 * which lets advance accept the next step.
 */
package com.seltatix.VideoAR.trackables;

import android.os.Handler;

import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.androidutils.CancellableToken;
import com.seltatix.androidutils.DebugLog;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GalleryContext extends ImageTrackableContext {
	/**
	 * Delay and period of the automatic advance in milliseconds, so one image every four seconds.
	 */
	private static final int ImageChangeMs = 4000;

	private boolean isChangingTexture;
	private ContentPackGallery packGallery;
	private TimerTask task;
	private Timer galleryTimer;
	/**
	 * Whether the timer advances images; a click toggles it and a swipe turns it back on.
	 */
	private boolean autoChange = true;
	private CancellableToken cancellable;
	private List<Exception> exceptions;
	private List<String> imageLocators;

	public void initialize(ContentPack pack) {
		packGallery = (ContentPackGallery)pack;
		super.initialize(pack);
		galleryTimer = new Timer();
		onGuiHandler = new Handler();

		cancellable = new CancellableToken();
		exceptions = Lists.newArrayList();
		imageLocators = Lists.newArrayList();
		contentProvider.downloadGallery(packGallery, cancellable, imageLocators, exceptions, new Runnable() {
			@Override
			public void run() {
				if (contentManager!=null) {
					// Any collected exception turns the whole gallery into a connection error,
					// even if some locators arrived.
					if (exceptions.isEmpty()) {
						onContentReady();
						changeGallery(packGallery);
						scheduleGalleryTimer();
					} else {
						contentManager.Fire(ContentManager.Trigger.ConnectionError);
					}
				}
			}
		});
	}

	private void cancelGalleryTimer() {
		if (task!=null) {
			task.cancel();
			task = null;
		}
	}

	public void onSwipe(Swipe direction) {
		autoChange = true;

		// Bottom and Right step forward; every other direction, null included, steps back one.
		if (direction!=Swipe.Bottom && direction!=Swipe.Right) {
			advance(-1);
		} else {
			advance(1);
		}
		// Restarting the timer gives the swiped image a full 4000 ms before the next automatic
		// change.
		cancelGalleryTimer();
		scheduleGalleryTimer();
	}

	private void advance(int amount) {
		// Requests made while a change is in flight, or with no image, are dropped;
		// reportImageChanged clears the flag.
		if (!isChangingTexture && !imageLocators.isEmpty()) {
			isChangingTexture = true;
			packGallery.advanceCurrentIndex(amount);
			changeGallery(packGallery);
		}
	}

	@Override
	public void onClick() {
		super.onClick();
		autoChange = !autoChange;

		if (!autoChange) {
			cancelGalleryTimer();
		} else {
			advance(1);
			scheduleGalleryTimer();
		}
	}

	@Override
	public void pause() {
		super.pause();
		cancelGalleryTimer();
	}

	@Override
	public void resume() {
		if (paused) {
			changeGallery(packGallery);
			scheduleGalleryTimer();
		}
		super.resume();
	}

	@Override
	public void destroy() {
		super.destroy();
		if (cancellable!=null) {
			cancellable.cancel();
		}
		cancelGalleryTimer();
		galleryTimer.cancel();
	}

	private void scheduleGalleryTimer() {
		// The task==null check keeps at most one periodic task alive, so callers cancel first to
		// reschedule.
		if (autoChange && task==null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the Timer's own thread, so the step is posted to the GUI
					// handler and advance runs there.
					onGuiHandler.post(new Runnable() {
						@Override
						public void run() {
							DebugLog.info("GalleryContext. timer tick");
							// A tick queued before cancelGalleryTimer finds task null and does
							// nothing, unless a new task was scheduled since.
							if (task!=null) {
								advance(1);
							}
						}
					});
				}
			};
			galleryTimer.scheduleAtFixedRate(task, ImageChangeMs, ImageChangeMs);
		}
	}

	public void changeGallery(final ContentPackGallery packGallery) {
		DebugLog.info("GalleryContext.changeGallery");
		try {
			// The index wraps by the locator count: index 5 with 3 locators shows image 2. With no
			// locator there is nothing to show.
			if (imageLocators.isEmpty()) {
				return;
			}
			int index = packGallery.getCurrentIndex() % imageLocators.size();
			textureDownloader.requestFileTexture(packGallery.getTrackableName(), imageLocators.get(index),
					contentProvider, new TextureDownloader.UpdateHandler() {
				@Override
				public void handleUpdate(String trackableName) {
					if (contentManager!=null) {
						updateTexture(trackableName);
					}
				}
			});
		} catch (IOException e) {
			DebugLog.error(e);
			// A failed request clears the in-flight flag so later advances are not blocked.
			reportImageChanged();
		}
	}

	public void reportImageChanged() {
		isChangingTexture = false;
	}

	public void updateTexture(final String trackableName) {
		DebugLog.info("GalleryContext.updateTexture: " + trackableName);
		glThread.queueEvent(new Runnable() {
			public void run() {
				contentManager.changeGalleryImage(trackableName, textureDownloader.getTexture(trackableName));
				textureDownloader.reportTextureUsed();
				onGuiHandler.post(new Runnable() {
					@Override
					public void run() {
						reportImageChanged();
					}
				});
			}
		});
	}
}
