package com.seltatix.VideoAR;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.seltatix.androidutils.DebugLog;

/**
 * The GL view the AR scene renders into: an OpenGL ES 2 context on an RGB565 config, or RGBA8888
 * when translucent, with the given depth and stencil sizes.
 */
public class VideoGLView extends GLSurfaceView
{
    public VideoGLView(Context context)
    {
        super(context);
    }

    public void init(int flags, boolean translucent, int depth, int stencil)
    {
        DebugLog.info("VideoGLView.init - flags: " + flags + ", translucent: " + translucent);
        if (translucent)
        {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        // The client version comes first, so the config chooser asks for ES 2 configs.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(translucent ? 8 : 5, translucent ? 8 : 6, translucent ? 8 : 5, translucent ? 8 : 0, depth, stencil);
    }
}
