package com.seltatix.VideoAR.other;

import com.seltatix.VideoAR.VideoGLView;

/**
 * Forwards tasks to the GL view; setGlView must run before queueEvent is called.
 */
public class GLThread {

	private VideoGLView glView;
	public void setGlView(VideoGLView glView) {
		this.glView = glView;
	}
	
	// runs the given task on the GL thread
	public void queueEvent(Runnable runnable) {
		glView.queueEvent(runnable);
	}
}
