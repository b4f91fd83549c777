package com.seltatix.VideoAR;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;

import com.seltatix.VideoAR.other.LibLoader;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.androidutils.DebugLog;
import com.qualcomm.QCAR.QCAR;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This is the Augmented Reality AR. Provides methods for connecting QCAR classes to our program.
 * QCAR Tracker and Cloud recognition features are activated from here.
 */
public final class VideoAR
{
	private static final String NATIVE_LIB_SAMPLE = "VideoPlayback";
	private static final String NATIVE_LIB_QCAR = "QCAR";

	static {
		// Loaded at class initialisation, before any native method is called. QCAR is loaded
		// first, then the VideoPlayback library.
		LibLoader.loadLibrary(NATIVE_LIB_QCAR);
		LibLoader.loadLibrary(NATIVE_LIB_SAMPLE);
	}

	//call the right events of the UI
	private Handler onGuiHandler = new Handler();
	private ContentManager contentManager;
	private VideoAREventHandler listener;
	
	/****************************** java methods */
	
	public void setContentManager(ContentManager contentManager) {
	    this.contentManager = contentManager;
	}
	
    public VideoAR()
    {
    	// Video textures are enabled only on Ice Cream Sandwich (API 14) and later.
    	setIsVideoTexture(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /** Render current pixels to buffer. */
    public void storePixels(final int fbuffer, final int width, final int height)
    {
    	DebugLog.debug("VideoAR.storePixels: "+width+"x"+height);
    	
        // Read pixels from the FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbuffer);

        // RGBA at one byte per channel is 4 bytes per pixel. For example, 640x480 needs 1,228,800
        // bytes.
        final ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        // Must run on the GL thread with the context current, while fbuffer is still bound.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        
        // Rebinds the default framebuffer, so later drawing goes back to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        
        // The bitmap is built and delivered on the GUI thread. setListener must have been called
        // before a picture is taken.
        onGuiHandler.post(new Runnable() {
            public void run() {

                // ARGB_8888 also uses 4 bytes per pixel, so the buffer fills the bitmap exactly.
                Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bm.copyPixelsFromBuffer(pixelBuffer);

                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                matrix.postScale(1,-1); // -1 : invert just Y
                matrix.postTranslate(width, 0); //move the image over the x axes to the right
                // recreate the new Bitmap
                Bitmap targetBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                listener.onTakePicture(targetBitmap);
            }
        });
    }
    
    /** Called from native code.
     */
    protected void onTrackableDetected(final String name) {
        // Native callbacks are posted to the GUI handler, so ContentManager is only called on the
        // thread that created this object.
        onGuiHandler.post(new Runnable() { public void run() { contentManager.onTrackableDetected(name); }});
    }
    
    /** Called from native code. Register a physical world trackable. */
    protected void registerTrackable(final String uniqueId, final String trackableName, final String tags) {
        // uniqueId is not passed on to ContentManager.
        onGuiHandler.post(new Runnable() { public void run() { contentManager.registerTrackable(trackableName, tags);  }});
    }
    
    /** Called from native code. */
    protected void onFullscreenClosed() {
        onGuiHandler.post(new Runnable() { public void run() { contentManager.onFullscreenClosed();  }});
    }

    /** Called from native code. */
    protected void onFullscreenOpened() {
        onGuiHandler.post(new Runnable() { public void run() { contentManager.onFullscreenOpened();  }});
    }

    /** Called from native code.
     */
    protected void onTrackableLost(final String name) {
        onGuiHandler.post(new Runnable() { public void run() { contentManager.onTrackableLost(name); }});
    }
    
    /** Called from native code. */
    protected void onConnectionError(final int statusCode) {
        onGuiHandler.post(new Runnable() { public void run() {
            // Only these three codes are reported as connection errors. Every other code goes to
            // onOtherError.
            if (statusCode==VideoARLoader.UPDATE_ERROR_NO_NETWORK_CONNECTION || statusCode==VideoARLoader.UPDATE_ERROR_REQUEST_TIMEOUT || statusCode==VideoARLoader.UPDATE_ERROR_SERVICE_NOT_AVAILABLE) {
                DebugLog.error("Error: no network or server" + statusCode);
                contentManager.onConnectionError(statusCode);
            }
            else
            {
                contentManager.onOtherError(statusCode);
            }
        }});
    }
    
    /**
     * QCAR.deinit runs last, after the application, tracker data, tracker and cloud recognition
     * are torn down.
     */
    public void deinitialize()
    {
        // Destroy the tracking data set:
        deinitApplicationNative();
        destroyTrackerData();
        // Deinitialize the tracker:
        deinitTracker();
        
        deinitCloudReco();
        
        // Deinitialize QCAR SDK:
        QCAR.deinit();
    }

    /**
     * Requires setContentManager to have been called first.
     */
    public Texture getTexture(String fileName) {
        return contentManager.getTexture(fileName);
    }


    public void setListener(VideoAREventHandler videoAREventHandler) {
        this.listener = videoAREventHandler;
    }

    /****************************** native methods */

    // Initializes the application:
    public native void initApplicationNative(int width, int height);
    private native void deinitApplicationNative(); 
    
    // Functions to create, initialize, destroy the tracker:
    public native int initTracker();
    public native void deinitTracker();

    public native int loadTrackerData(String resPath);
    public native void destroyTrackerData();

    // Function to provide the projection matrix to the tracker:
    public native void setProjectionMatrix();
    
    // Manages the camera:
    public native void startCamera();
    public native void stopCamera();
    public native boolean activateFlash(boolean flash);
    public native boolean autofocus();
    public native void takeCameraPicture();
    
    //functions to enable/disable QCAR scanner
    public native void setScannerEnabled(boolean enabled);

    // Sets the screen size:
    public native void setScreenSize(int width, int height);

    // Sets the activity orientation
    public native void setActivityPortraitMode(int isPortrait);
    
    // Functions to init, de-init and configure cloud recognition
    public native int initCloudReco(String secretId, String accessId);
    public native int deinitCloudReco();
    
    public native void openFullscreen(int state);
    public native void closeFullscreen();
    public native void minimizeFullscreen();

    /** Indicate if rendering thread should be active */ 
    public native void setRenderingEnabled(boolean enableRendering);

    /**
     * Set once, from the constructor.
     */
    private native void setIsVideoTexture(boolean isVideoTexture);
}
