/*
 * Wires the injected loader, content manager, renderer, native AR bridge and video control
 * together, and forwards activity lifecycle calls and user input to them. onCreate must run first:
 * it creates the Handler on the calling thread, registers listeners and starts loading, and the
 * other methods rely on that setup. Resuming happens in two steps: onResume only sets a flag, and
 * content resumes when the renderer reports a surface change, which is posted back to the
 * handler's thread. Most input and fullscreen methods pass straight through to ContentManager.
 */
package com.seltatix.VideoAR;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.other.OnSurfaceChangedListener;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.VideoAR.trackables.FullscreenState;
import com.seltatix.VideoAR.videos.VideoControl;
import com.seltatix.androidutils.DebugLog;
import com.google.inject.Inject;

/**
 * A high level object to perform any SeltaTix action. Call most of the methods from your View Activity.
 */
public class EngineAR implements OnSurfaceChangedListener {
    public static final boolean DISPLAY_NET_MESSAGES = true;

    @Inject private ContentManager contentManager;
    @Inject private VideoPlaybackRenderer renderer;
    @Inject private VideoAR videoAR;
    @Inject private VideoControl videoControl;
    
    @Inject private VideoARLoader videoARLoader;
    /**
     * Set by onResume and cleared by the first posted onSurfaceChanged task after it, so
     * ContentManager.onResume runs once per resume even if the surface changes several times.
     */
    private boolean resuming;
    /**
     * Bound to the looper of the thread that calls onCreate; onSurfaceChanged uses it to run the
     * resume check on that thread.
     */
    private Handler handler;
    
    /****************************** Life cycle */

    public void onCreate(Activity activity, VideoAREventHandler eventHandler, int rotation, int screenWidth, int screenHeight) {
        // Created before the renderer gets this object as its listener, so onSurfaceChanged has a
        // handler to post to as soon as callbacks can arrive.
        handler = new Handler();
        videoARLoader.initialize(activity);
        videoARLoader.setListener(eventHandler);
        videoAR.setContentManager(contentManager);
        contentManager.setListener(eventHandler);
        renderer.setListener(this);
        videoARLoader.setupView(rotation, screenWidth, screenHeight);
        // Loading starts only after all listeners and the view size are set, so events raised
        // during loading have somewhere to go.
        videoARLoader.startLoading();
    }

    /**
     * Initializes video control with this activity on every call and registers the file under the
     * trackable only if it is not yet known. A second call with the same file name reuses the
     * existing entry and just plays it fullscreen again.
     */
    public void playVideo(Activity activity, String trackableName, String fileName) {
        DebugLog.info("EngineAR.playVideo.");
        videoControl.initialize(activity, contentManager);
        if (!videoControl.hasVideo(fileName))
            videoControl.addVideo(trackableName, fileName, true);
        else
            DebugLog.info("Video already present.");
        videoControl.playFullscreen(fileName);
    }

    public void onConfigurationChanged(int rotation, int screenWidth, int screenHeight) {
        // The loader handles the change before setupView runs again with the new rotation and
        // size.
        videoARLoader.onConfigurationChanged();
        videoARLoader.setupView(rotation, screenWidth, screenHeight);
    }

    /** Starts the view and the camera. */
    public View createAndStartView() {
        View v = videoARLoader.startView();
        videoARLoader.startCamera();
        return v;
    }


    public void setFlashTorchEnabled(boolean enabled) {
        // Goes through the loader's VideoAR instance rather than the injected videoAR field.
        videoARLoader.getVideoAR().activateFlash(enabled);
    }

    public void setProcessingEnabled(boolean enabled) {
        contentManager.setProcessingEnabled(enabled);
    }

    public static boolean canRenderVideoTexture() {
        return true;
    }

    public void takeCameraPicture() {
        // The capture runs as an event queued on the GL view, not on the caller's thread.
        videoARLoader.getGlView().queueEvent(new Runnable() {
            public void run() {
                videoARLoader.takeCameraPicture();
            }
        });
    }

    public void onResume() {
        // Only marks the resume; ContentManager resumes later, in onSurfaceChanged, once the
        // surface is ready.
        resuming = true;
        videoARLoader.onResume();
        // Any fullscreen state left from before the pause is closed on return.
        contentManager.closeFullscreen();
    }

    public void onPause() {
        videoARLoader.onPause();
        contentManager.onPause();
    }

    public void onDestroy() {
        DebugLog.info("EngineAR.onDestroy.");
        // ContentManager is shut down before the loader.
        contentManager.onDestroy();
        videoARLoader.onDestroy();
    }

    @Override
    public void onSurfaceChanged() {
        //resume the content once the surface is ready after onResume
        handler.post(new Runnable() {
            public void run() {
                if (resuming) {
                    resuming = false;
                    contentManager.onResume();
                }
            }
        });
    }

    /****************************** ContentManager public methods */

    public void onSwipe(Swipe direction) {
        contentManager.onSwipe(direction);
    }

    public void onClick() {
        contentManager.onClick();
    }

    public void adjust(int intensity) {
        contentManager.adjust(intensity);
    }

    public void adjust2(int intensity) {
        contentManager.adjust2(intensity);
    }

    public boolean closeFullscreen() {
        return contentManager.closeFullscreen();
    }

    public void returningFromFullscreenActivity(Intent data) {
        // The fullscreen activity's result goes to video control, not to the content manager.
        videoControl.returningFromFullscreen(data);
    }

    public void openFullscreen() {
        contentManager.openFullscreen(FullscreenState.Manual);
    }

    public void minimizeFullscreen() {
        contentManager.minimizeFullscreen();
    }

    public boolean onBackPressed() {
        return contentManager.onBackPressed();
    }
}
