/*
 * Plays a video on a trackable. initialize registers this context as the VideoControl listener
 * and, on the GL thread, adds the video unless its file name is already known, then starts
 * playback from the GUI handler if a ContentManager is attached. pause and resume act only on a
 * real change of state, and destroy removes the video on the GL thread and unregisters. A PLAYING
 * state for this trackable counts as content ready.
 */
package com.seltatix.VideoAR.trackables;

import android.os.Handler;

import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.ContentPackVideo;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.other.GLThread;
import com.seltatix.VideoAR.videos.VideoControl;
import com.seltatix.VideoAR.videos.VideoPlayerHelper;
import com.seltatix.androidutils.DebugLog;
import com.google.inject.Inject;

public class VideoContext extends TrackableContext {
	@Inject
	private TextureDownloader textureDownloader;
	@Inject
	private VideoControl videoControl;
	@Inject
	private GLThread glThread;
	
	private ContentPackVideo packVideo;
	private Handler onGuiHandler;	

	@Override
	public void initialize(ContentPack pack) {
		packVideo = (ContentPackVideo)pack;
		super.initialize(packVideo);
		videoControl.setListener(this);
		onGuiHandler = new Handler();
	
		glThread.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Videos are looked up by file name, so a pack whose file is already registered
				// skips adding it.
				if (!videoControl.hasVideo(packVideo.getFileName())) {
					videoControl.addVideo(packVideo.getTrackableName(), packVideo.getFileName(), false);
				}
				onGuiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (contentManager!=null) {
							videoControl.play(packVideo.getFileName());
						}
					}
				});
			}
		});
	}

	@Override
	public void onSwipe(Swipe direction) { }
	
	@Override
	public void pause() { 
		// The paused check keeps repeated pause calls from pausing the player again.
		if (!paused) {
			super.pause();
			videoControl.pause(packVideo.getFileName());
		}
	}
	
	@Override
	public void resume() {
		if (paused) {
			super.resume();
			videoControl.play(packVideo.getFileName());			
		}
	}

	@Override 
	public void destroy() {
		super.destroy();
		glThread.queueEvent(new Runnable() {
			@Override
			public void run() {
				videoControl.removeVideo(packVideo.getFileName());
			}
		});
		// Unregisters at once, while the removal waits for the GL thread.
		videoControl.removeListener(this);
	}
	
	/**
	 * The check is posted to the GUI handler; events for other trackables or other states are
	 * ignored.
	 */
	public void onVideoStateChange(final String trackableName, final VideoPlayerHelper.MEDIA_STATE state) {
		DebugLog.info("ContentManager.onVideoStateChange: "+ trackableName + " state: "+ state);
		onGuiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getPack().getTrackableName().equals(trackableName) && state==VideoPlayerHelper.MEDIA_STATE.PLAYING) {
					onContentReady();
				}				
			}			
		});		
	}
	
}
