/*
 * Owns the one content context for the current trackable and manages its lifetime.
 * prepareNewContent fetches the pack in the background, has the GL thread set the content type and
 * regenerate the texture, then builds a matching context on the GUI thread. scheduleTimers arms
 * two one-shot tasks that fire pause and destroy triggers into ContentManager after delays set by
 * the content type, and cancelTimers disarms them. destroyContext tears the context down and
 * queues unloading on the GL thread. setHandler must run first, because every one of these paths
 * calls ContentManager.
 */
package com.seltatix.VideoAR;

import android.os.Handler;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentType;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.networking.UpdateAppNeededException;
import com.seltatix.VideoAR.other.GLThread;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.trackables.GalleryContext;
import com.seltatix.VideoAR.trackables.HtmlContext;
import com.seltatix.VideoAR.trackables.ImageContext;
import com.seltatix.VideoAR.trackables.TrackableContext;
import com.seltatix.VideoAR.trackables.VideoContext;
import com.seltatix.androidutils.BestAsyncTask;
import com.seltatix.androidutils.DebugLog;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.Timer;
import java.util.TimerTask;

public class ContentHolder {

	private ContentManager contentManager;
	@Inject
	private GLThread glThread;
	@Inject
	private ITrackableProvider trackableProvider;
	@Inject
	private TextureDownloader textureDownloader;
	@Inject
	Provider<GalleryContext> galleryContextProvider;
	@Inject
	Provider<VideoContext> videoContextProvider;
	@Inject
	Provider<ImageContext> imageContextProvider;
	@Inject
	Provider<HtmlContext> htmlContextProvider;
	/**
	 * Set by destroyContext and never reset in this class, so after destruction any later
	 * background result is dropped.
	 */
	private boolean destroyed;
	private String trackableName;
	/**
	 * Created on the constructing thread, which therefore needs a Looper. Timer tasks run on the
	 * Timer's own thread, so they post their work back through this handler.
	 */
	private Handler onGuiHandler = new Handler();
	private TimerTask pauseContextTask;
	private TimerTask destroyContextTask;
	private Timer trackingTimer = new Timer();
	private TrackableContext currentContext;
	
	public TrackableContext getCurrentContext() {
		return currentContext;
	}
	
	public void setHandler(ContentManager contentManager) {
		this.contentManager = contentManager;
	}

	/**
	 * Requires a non-null currentContext, because the delays come from its pack type. Each call
	 * replaces the stored task references, so cancelTimers reaches only the latest pair.
	 */
	public void scheduleTimers() {
		DebugLog.info("ContentManager.scheduleTimers");
		pauseContextTask = new TimerTask() {
			@Override
			public void run() {
				onGuiHandler.post(new Runnable() {
					@Override
					public void run() {
						DebugLog.info("ContentManager. pause context timer tick");
						// Checked again on the GUI thread because cancelTimers or destroyContext
						// may run after the timer fires but before this post runs. A null task
						// means it was cancelled.
						if (currentContext != null && pauseContextTask != null) {
							pauseContextTask.cancel();
							pauseContextTask = null;
							contentManager.Fire(ContentManager.Trigger.PausingTimeElapsed);
						}
					}
				});
			}
		};
		destroyContextTask = new TimerTask() {
			@Override
			public void run() {
				onGuiHandler.post(new Runnable() {
					@Override
					public void run() {
						DebugLog.info("ContentManager. destroy context timer tick");
						if (currentContext != null && destroyContextTask != null) {
							destroyContextTask.cancel();
							destroyContextTask = null;
							contentManager.Fire(ContentManager.Trigger.LosingTimeElapsed);
						}
					}
				});
			}
		};
		// For example, with a pause timeout of 5000 ms and a destroy timeout of 15000 ms, the
		// pause trigger fires first and the destroy trigger fires ten seconds later.
		trackingTimer.schedule(pauseContextTask, currentContext.getPack().getType().getPauseTimeoutMs());
		trackingTimer.schedule(destroyContextTask, currentContext.getPack().getType().getDestroyTimeoutMs());
	}
	
	public void cancelTimers() {
		DebugLog.info("ContentManager.cancelTimers");
		if (destroyContextTask != null) {
			destroyContextTask.cancel();
			destroyContextTask = null;
		}
		if (pauseContextTask != null) {
			pauseContextTask.cancel();
			pauseContextTask = null;
		}
	}
	
	public void destroyContext() {
		DebugLog.info("ContentManager.destroyContext");
		// Timers are cancelled first so that no pause or destroy trigger fires into a context
		// being torn down.
		cancelTimers();
	
		if (currentContext != null) {
			// The name is captured before currentContext is cleared, because the queued runnable
			// runs later on the GL thread.
			final String name = currentContext.getPack().getTrackableName();
			glThread.queueEvent(new Runnable() {
				@Override
				public void run() {
					contentManager.unloadContent(name);
				}
			});
			currentContext.setHandler(null);
			currentContext.destroy();
			currentContext = null;
			textureDownloader.reportTextureUsed();
		}
		destroyed = true;
	}
	
	public void prepareNewContent(final String trackableName) {
		DebugLog.info("ContentManager.prepareNewContent");
		this.trackableName = trackableName;
		new BestAsyncTask() {

			ContentPack contentPack;
			
			@Override
			protected void onBackground() throws Exception {
				contentPack = trackableProvider.getContent(trackableName);
			}

			@Override
			protected void onException() {
				// UpdateAppNeededException is tested first so it gets its own handling ahead of
				// the RequestException branch. Any other failure is only logged.
				try {
					rethrowExceptions();
				} catch (UpdateAppNeededException e) {
					DebugLog.error(e);
					contentManager.onUpdateAppNeeded();
				} catch (RequestException e) {
					DebugLog.error(e);
					contentManager.Fire(ContentManager.Trigger.ConnectionError);
				} catch (Exception e) {
					DebugLog.error(e);
				}
			}

			@Override
			protected void onGuiThread() {
				// Skipped after destroyContext so a late result cannot revive content. The GL
				// runnable checks again because it runs later still.
				if (!destroyed) {
					glThread.queueEvent(new Runnable() {
						@Override
						public void run() {
							if (!destroyed) {
								contentManager.setContentType(trackableName, contentPack.getType().getName());
								contentManager.regenerateTexture(trackableName);
							}
						}
					});
					if (contentPack.getType() == ContentType.Gallery) {
						currentContext = galleryContextProvider.get();
					} else if (contentPack.getType() == ContentType.Video) {
						currentContext = videoContextProvider.get();
					} else if (contentPack.getType() == ContentType.Image) {
						currentContext = imageContextProvider.get();
					} else if (contentPack.getType() == ContentType.Html) {
						currentContext = htmlContextProvider.get();
					}
					currentContext.setHandler(contentManager);
					currentContext.initialize(contentPack);
					DebugLog.info("prepareNewContent currentContext prepared: " + trackableName);
				}
			}
		}.run();
	}
	
	public String getTrackableName() {
		return trackableName;
	}

	public boolean hasContent() {
		return currentContext != null;
	}

	public void resume() {
		if (currentContext != null) {
			currentContext.resume();
		}
	}

	/**
	 * Unlike the other accessors this has no null check, so call it only while hasContent() is
	 * true.
	 */
	public ContentType getType() {
		return	currentContext.getPack().getType();
	}
	
	public void pause() {
		if (currentContext != null) {
			currentContext.pause();
		}
	}
	
	public void onClick() {
		if (currentContext != null) {
			currentContext.onClick();
		}
	}

	public void onSwipe(Swipe direction) {
		if (currentContext != null) {
			currentContext.onSwipe(direction);
		}
	}
}
