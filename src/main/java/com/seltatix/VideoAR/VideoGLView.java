package com.seltatix.VideoAR;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.seltatix.androidutils.DebugLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * The GL view the AR scene renders into: an OpenGL ES 2 context on a chosen RGB565 or RGBA8888
 * config.
 */
public class VideoGLView extends GLSurfaceView
{
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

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
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(translucent
                ? new ConfigChooser(8, 8, 8, 8, depth, stencil)
                : new ConfigChooser(5, 6, 5, 0, depth, stencil));
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
            int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            egl.eglDestroyContext(display, context);
        }
    }

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        private final int[] attributes;

        ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil)
        {
            attributes = new int[] { EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green,
                    EGL10.EGL_BLUE_SIZE, blue, EGL10.EGL_ALPHA_SIZE, alpha,
                    EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] count = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] < 1)
            {
                throw new IllegalArgumentException("VideoGLView: no matching EGL config");
            }
            return configs[0];
        }
    }
}
