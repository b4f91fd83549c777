/*
 * Draws each GL frame through native code and keeps a list of RenderedVideo objects in step with
 * the surface. On creation it sets up native rendering, then QCAR, then each video. On a resize it
 * updates native rendering and QCAR, tells the listener, then reloads each video. Frames draw
 * nothing while IsActive is false.
 */
package com.seltatix.VideoAR;

import android.opengl.GLSurfaceView;

import com.seltatix.VideoAR.other.OnSurfaceChangedListener;
import com.seltatix.VideoAR.videos.RenderedVideo;
import com.seltatix.androidutils.DebugLog;
import com.qualcomm.QCAR.QCAR;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlaybackRenderer implements GLSurfaceView.Renderer 
{

	/**
	 * Starts false, so onDrawFrame skips video updates and rendering until another class sets it
	 * true.
	 */
	public boolean IsActive = false;
	private OnSurfaceChangedListener listener;
	
	public ArrayList<RenderedVideo> getVideos() {
		return videos;
	}

	// The videos drawn by this renderer:
	private ArrayList<RenderedVideo> videos = new ArrayList<RenderedVideo>();		
	
	// Called when the surface is created or recreated.
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		DebugLog.info("VideoPlaybackRenderer.onSurfaceCreated");

		initRendering();
		
		QCAR.onSurfaceCreated();
		
		DebugLog.info("Setup videos size: " + videos.size());
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).setup(this, false);
		}
		
	}
	
	// Called when the surface changed size.
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		DebugLog.info("VideoPlaybackRenderer.onSurfaceChanged");

		updateRendering(width, height);

		QCAR.onSurfaceChanged(width, height);
		
		// setListener must have been called before the surface first changes size.
		listener.onSurfaceChanged();
    	
    	for (int i = 0; i < videos.size(); i++) {
    		videos.get(i).reload();
		}
	}
	
	public void onDrawFrame(GL10 gl)
	{
		if (!IsActive)
			return;
		
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).update(this);
		}
		
		renderFrame();
	}
	
	/**
	 * The native video calls identify a video by the string passed as base64.
	 */
	public native int getVideoTextureID(String base64);
	public native void setVideoDimensions(String base64, float width,
			float height, float[] textureCoordMatrixData);
	public native void setStatus(String base64, int value);

	public native void initRendering();
	public native void updateRendering(int width, int height);
	public native void renderFrame();


	public void setListener(OnSurfaceChangedListener listener) {
		this.listener = listener;
	}
	
	
}
