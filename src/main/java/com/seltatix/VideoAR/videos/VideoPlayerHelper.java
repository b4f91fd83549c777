/*
 * Plays one movie for the AR view, either into a SurfaceTexture or through FullscreenPlayback.
 * load picks the mode. If setupSurfaceTexture made a texture, a MediaPlayer renders into it and
 * prepares asynchronously; without one, a request that allows full screen becomes FULLSCREEN and
 * is READY at once. play then starts the texture player or launches the activity. The player, the
 * surfaces, the state and the movie fields are shared by the GL thread, the UI thread and the
 * MediaPlayer callbacks under lock. The GL thread polls updateVideoData to latch new frames.
 */
package com.seltatix.VideoAR.videos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.seltatix.androidutils.DebugLog;

/**
 * Plays one movie, either through a MediaPlayer drawing into a SurfaceTexture or by starting
 * FullscreenPlayback. Every state change is reported to the VideoControl listener.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        SurfaceTexture.OnFrameAvailableListener
{
    public enum MEDIA_STATE
    {
        /**
         * getNumericType exposes these numbers, so each constant must keep its value even if the
         * constants are reordered.
         */
        REACHED_END(0), PAUSED(1), STOPPED(2), PLAYING(3), READY(4), NOT_READY(5), ERROR(6);

        private final int type;

        MEDIA_STATE(int type)
        {
            this.type = type;
        }

        public int getNumericType()
        {
            return type;
        }
    }

    public enum MEDIA_TYPE
    {
        /**
         * ON_TEXTURE_FULLSCREEN counts as playable both on the texture and full screen. UNKNOWN
         * means nothing is loaded or the load failed.
         */
        ON_TEXTURE, FULLSCREEN, ON_TEXTURE_FULLSCREEN, UNKNOWN
    }

    /** GL-thread, UI-thread and MediaPlayer callbacks all go through this lock. */
    private final Object lock = new Object();

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private Activity activity;
    private VideoControl listener;

    /**
     * Written only in setState, under the lock.
     */
    private MEDIA_STATE state = MEDIA_STATE.NOT_READY;
    private MEDIA_TYPE type = MEDIA_TYPE.UNKNOWN;
    private String movieName;
    private boolean playImmediately;
    private int seekPosition;
    /**
     * Volatile because onFrameAvailable sets it without the lock, from the SurfaceTexture's
     * callback thread.
     */
    private volatile boolean frameAvailable;

    public boolean init()
    {
        // Reports nothing on a fresh helper, because state already starts at NOT_READY and
        // setState reports only changes.
        setState(MEDIA_STATE.NOT_READY);
        return true;
    }

    public boolean deinit()
    {
        // unload runs first because the player draws into a Surface built on this SurfaceTexture.
        unload();
        synchronized (lock)
        {
            if (surfaceTexture != null)
            {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
        return true;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setStateChangeListener(VideoControl listener)
    {
        this.listener = listener;
    }

    /**
     * Must come before load, or load takes the full screen path.
     */
    public boolean setupSurfaceTexture(int textureId)
    {
        synchronized (lock)
        {
            try
            {
                surfaceTexture = new SurfaceTexture(textureId);
                // onFrameAvailable only raises a flag. The frame itself is latched later, in
                // updateVideoData.
                surfaceTexture.setOnFrameAvailableListener(this);
                return true;
            } catch (Exception e)
            {
                DebugLog.error("VideoPlayerHelper.setupSurfaceTexture failed for texture " + textureId, e);
                surfaceTexture = null;
                return false;
            }
        }
    }

    public boolean load(String movie, MEDIA_TYPE requestedType, boolean playImmediately, int seekPosition)
    {
        DebugLog.info("VideoPlayerHelper.load - " + movie + ", type: " + requestedType);
        // Stops and releases any earlier movie first. This reports NOT_READY under the old movie
        // name if the state was something else.
        unload();
        MEDIA_STATE newState;
        synchronized (lock)
        {
            movieName = movie;
            this.playImmediately = playImmediately;
            this.seekPosition = seekPosition;
            boolean onTexture = requestedType == MEDIA_TYPE.ON_TEXTURE
                    || requestedType == MEDIA_TYPE.ON_TEXTURE_FULLSCREEN;
            // Example: ON_TEXTURE_FULLSCREEN with a texture opens the player and stays NOT_READY
            // until onPrepared. The same request without a texture becomes FULLSCREEN and READY.
            // ON_TEXTURE without a texture, or UNKNOWN, gives ERROR.
            if (onTexture && surfaceTexture != null)
            {
                newState = openOnTexture(movie) ? MEDIA_STATE.NOT_READY : MEDIA_STATE.ERROR;
                type = newState == MEDIA_STATE.ERROR ? MEDIA_TYPE.UNKNOWN : requestedType;
            } else if (requestedType != MEDIA_TYPE.ON_TEXTURE && requestedType != MEDIA_TYPE.UNKNOWN)
            {
                // Set to FULLSCREEN even when ON_TEXTURE_FULLSCREEN was asked for, so
                // isPlayableOnTexture is false afterwards.
                type = MEDIA_TYPE.FULLSCREEN;
                newState = MEDIA_STATE.READY;
            } else
            {
                type = MEDIA_TYPE.UNKNOWN;
                newState = MEDIA_STATE.ERROR;
            }
        }
        // Called outside the lock, so the listener may call back into the helper.
        setState(newState);
        return newState != MEDIA_STATE.ERROR;
    }

    /** Creates the MediaPlayer on the surface texture and starts preparing it; needs the lock. */
    private boolean openOnTexture(String movie)
    {
        try
        {
            mediaPlayer = new MediaPlayer();
            if (isAssetSource())
            {
                AssetFileDescriptor afd = activity.getAssets().openFd(movie);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else
            {
                mediaPlayer.setDataSource(movie);
            }
            // Kept in a field so that unload can release it.
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            // The outcome arrives later in onPrepared or onError.
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception e)
        {
            DebugLog.error("VideoPlayerHelper could not open " + movie, e);
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            return false;
        }
    }

    private boolean isAssetSource()
    {
        // Without a listener every movie is treated as a path or URI.
        return listener != null && "Assets".equals(listener.getSourceType());
    }

    public boolean unload()
    {
        synchronized (lock)
        {
            if (mediaPlayer != null)
            {
                try
                {
                    mediaPlayer.stop();
                } catch (IllegalStateException e)
                {
                    // Not started or already stopped; release below is enough.
                }
                // release runs whatever state stop found.
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (surface != null)
            {
                surface.release();
                surface = null;
            }
            // Back to UNKNOWN, so no play call passes its checks until the next load.
            type = MEDIA_TYPE.UNKNOWN;
        }
        setState(MEDIA_STATE.NOT_READY);
        return true;
    }

    public boolean isPlayableOnTexture()
    {
        return type == MEDIA_TYPE.ON_TEXTURE || type == MEDIA_TYPE.ON_TEXTURE_FULLSCREEN;
    }

    public boolean isPlayableFullscreen()
    {
        return type == MEDIA_TYPE.FULLSCREEN || type == MEDIA_TYPE.ON_TEXTURE_FULLSCREEN;
    }

    public MEDIA_STATE getStatus()
    {
        return state;
    }

    /**
     * A seekPosition of -1 keeps the current position.
     */
    public boolean play(boolean fullscreen, int seekPosition)
    {
        if (fullscreen)
        {
            return playFullscreen(seekPosition);
        }
        synchronized (lock)
        {
            // Accepts READY, PAUSED, STOPPED, REACHED_END and PLAYING. Starting after REACHED_END
            // replays from the beginning, as MediaPlayer does after completion.
            if (!isPlayableOnTexture() || mediaPlayer == null
                    || state == MEDIA_STATE.NOT_READY || state == MEDIA_STATE.ERROR)
            {
                DebugLog.warning("VideoPlayerHelper.play: cannot play " + movieName + " on texture in state " + state);
                return false;
            }
            if (seekPosition != -1)
            {
                mediaPlayer.seekTo(seekPosition);
            }
            mediaPlayer.start();
        }
        setState(MEDIA_STATE.PLAYING);
        return true;
    }

    private boolean playFullscreen(int seekPosition)
    {
        String movie;
        synchronized (lock)
        {
            if (!isPlayableFullscreen() || activity == null
                    || state == MEDIA_STATE.NOT_READY || state == MEDIA_STATE.ERROR)
            {
                DebugLog.warning("VideoPlayerHelper.play: cannot play " + movieName + " fullscreen in state " + state);
                return false;
            }
            // Example: with -1, after REACHED_END the activity starts at 0. With a texture player
            // it starts at that player's position. In FULLSCREEN mode, which has no player, it
            // starts at the position given to load.
            int position = seekPosition;
            if (position == -1)
            {
                position = state == MEDIA_STATE.REACHED_END ? 0
                        : mediaPlayer != null ? getCurrentPosition() : this.seekPosition;
            }
            if (mediaPlayer != null && state == MEDIA_STATE.PLAYING)
            {
                // The texture player is paused so that it does not run beside the activity.
                mediaPlayer.pause();
            }
            movie = movieName;
            Intent intent = new Intent(activity, FullscreenPlayback.class);
            intent.putExtra("movieName", movie);
            // A negative position becomes 0.
            intent.putExtra("currentSeekPosition", Math.max(position, 0));
            intent.putExtra("shouldPlayImmediately", true);
            intent.putExtra("sourceType", listener != null ? listener.getSourceType() : "");
            activity.startActivityForResult(intent, 1);
        }
        // Reported as PLAYING while the activity runs, even though the texture player is paused.
        setState(MEDIA_STATE.PLAYING);
        if (listener != null)
        {
            listener.videoPlayingInFullscreen(movie);
        }
        return true;
    }

    public boolean pause()
    {
        synchronized (lock)
        {
            // Only texture playback can be paused here. Full screen playback is paused inside its
            // own activity.
            if (!isPlayableOnTexture() || mediaPlayer == null || state != MEDIA_STATE.PLAYING)
            {
                return false;
            }
            mediaPlayer.pause();
        }
        setState(MEDIA_STATE.PAUSED);
        return true;
    }

    public int getCurrentPosition()
    {
        synchronized (lock)
        {
            // Returns 0 while there is no prepared player, which includes FULLSCREEN mode.
            if (mediaPlayer == null || state == MEDIA_STATE.NOT_READY || state == MEDIA_STATE.ERROR)
            {
                return 0;
            }
            return mediaPlayer.getCurrentPosition();
        }
    }

    /** Called on the GL thread; latches the newest frame into the video texture. */
    public byte updateVideoData()
    {
        synchronized (lock)
        {
            if (surfaceTexture == null || !frameAvailable)
            {
                return 0;
            }
            // updateTexImage must run with the texture's GL context current. The method returns 1
            // when a frame was latched and 0 otherwise.
            surfaceTexture.updateTexImage();
            // Several frames that arrive between two polls are latched as one, the newest.
            frameAvailable = false;
            return 1;
        }
    }

    public boolean getSurfaceTextureTransformMatrix(float[] matrix)
    {
        synchronized (lock)
        {
            if (surfaceTexture == null)
            {
                return false;
            }
            // matrix must hold 16 floats. They describe the frame latched last.
            surfaceTexture.getTransformMatrix(matrix);
            return true;
        }
    }

    public int getVideoWidth()
    {
        synchronized (lock)
        {
            // -1 means there is no prepared player.
            return hasPreparedPlayer() ? mediaPlayer.getVideoWidth() : -1;
        }
    }

    public int getVideoHeight()
    {
        synchronized (lock)
        {
            return hasPreparedPlayer() ? mediaPlayer.getVideoHeight() : -1;
        }
    }

    private boolean hasPreparedPlayer()
    {
        return mediaPlayer != null && state != MEDIA_STATE.NOT_READY && state != MEDIA_STATE.ERROR;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        boolean start;
        int seek;
        synchronized (lock)
        {
            // Callbacks from a player that has since been replaced or released are ignored.
            if (mp != mediaPlayer)
            {
                return;
            }
            start = playImmediately;
            // Example: a seekPosition of 0 becomes -1, so no seek happens; 5000 seeks to 5000 ms.
            seek = seekPosition > 0 ? seekPosition : -1;
            // With autoplay the seek is left to play, which seeks before it starts.
            if (!start && seek != -1)
            {
                mp.seekTo(seek);
            }
        }
        // READY must come before play, because play refuses NOT_READY.
        setState(MEDIA_STATE.READY);
        if (start)
        {
            play(false, seek);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        if (mp != mediaPlayer)
        {
            return;
        }
        setState(MEDIA_STATE.REACHED_END);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        DebugLog.error("VideoPlayerHelper.onError " + movieName + ": " + what + ", " + extra);
        synchronized (lock)
        {
            if (mp == mediaPlayer)
            {
                // Only the player is dropped and type is kept, so play's null check stops later
                // calls.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        setState(MEDIA_STATE.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture)
    {
        frameAvailable = true;
    }

    /** Reports a changed state outside the lock, so the listener may call back in. */
    private void setState(MEDIA_STATE newState)
    {
        String movie;
        synchronized (lock)
        {
            // Repeated states are dropped. Nothing is reported while movieName is null.
            if (state == newState)
            {
                return;
            }
            state = newState;
            movie = movieName;
        }
        if (listener != null && movie != null)
        {
            listener.onVideoStateChange(movie, newState);
        }
    }
}
