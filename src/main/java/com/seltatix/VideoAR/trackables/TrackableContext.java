/*
 * Base lifecycle for the content attached to one trackable. initialize stores the pack; pause,
 * resume and destroy set flags that subclasses check; onContentReady reports to the ContentManager
 * set through setHandler. pause, resume and destroy log the pack's trackable name, so initialize
 * must run before them.
 */
package com.seltatix.VideoAR.trackables;

import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.content.ContentPack;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.androidutils.DebugLog;

public abstract class TrackableContext {

	protected ContentManager contentManager;
	private ContentPack pack;
	protected boolean destroyed;
	protected boolean paused;

	public ContentPack getPack() {
		return pack;
	}
	
	public void initialize(ContentPack pack) {
		this.pack = pack;
	}
	
	public void pause() { 
		DebugLog.info("TrackableContext.pause: "+ pack.getTrackableName());
		paused = true;
	}

	public void resume() { 
		DebugLog.info("TrackableContext.resume: "+ pack.getTrackableName());
		paused = false;
	}

	public void destroy() { 
		DebugLog.info("TrackableContext.destroy: "+ pack.getTrackableName());
		destroyed = true;
	}
	
	public void onClick() {}
	
	public abstract void onSwipe(Swipe direction);
	
	protected void onContentReady() {
		if (contentManager!=null) {
			contentManager.onContentReady(this);
		}
	}

	public void setHandler(ContentManager contentManager) {
		this.contentManager = contentManager;
	}
}
