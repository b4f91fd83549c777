/*
 * Keeps the AR videos keyed by file path, holds its map and the renderer's video list in step, and
 * drives each video's lifecycle. addVideo creates a helper, registers it and loads it from the
 * start with autoplay. saveStateAndUnload records each on-texture video's position and playing
 * state, then unloads it. reloadMovies queues loads that restore that state, autoplaying only
 * after a return from fullscreen. play pauses the other on-texture videos first. Helper state
 * changes come back through onVideoStateChange and reach the listener by trackable name.
 * initialize should run before addVideo, because each new helper is given the stored activity.
 */
package com.seltatix.VideoAR.videos;

import android.app.Activity;
import android.content.Intent;

import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.VideoPlaybackRenderer;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.VideoAR.trackables.VideoContext;
import com.seltatix.androidutils.DebugLog;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.util.Map;

public class VideoControl
{

    /**
     * Keyed by video path; addVideo adds a path only once, to this map and the renderer's list.
     */
    private Map<String, RenderedVideo> videos;

    /**
     * Injected. Its getVideos list mirrors the map's values: both are added to, removed from and
     * cleared together.
     */
    @Inject
    private VideoPlaybackRenderer renderer;

    @Inject
    private IContentProvider dataSource;

    private ContentManager contentManager;

    private VideoContext listener;

    private Activity activity;

    /**
     * Set by returningFromFullscreen and cleared by reloadMovies and saveStateAndUnload. It
     * decides whether reloadMovies restores autoplay.
     */
    private boolean mReturningFromFullScreen;

    public VideoControl()
    {
        DebugLog.info("VideoControl.constructor");
        videos = Maps.newHashMap();
    }

    public void initialize(Activity activity, ContentManager contentManager)
    {
        this.activity = activity;
        this.contentManager = contentManager;
    }

    /**
     * An unknown movie name leaves every video untouched, but the flag below is still set.
     */
    public void returningFromFullscreen(Intent intent)
    {
        String movieBeingPlayed = intent.getStringExtra("movieName");

        this.mReturningFromFullScreen = true;
        final Optional<RenderedVideo> mVideo = Optional.fromNullable(videos.get(movieBeingPlayed));

        if(mVideo.isPresent())
        {
            mVideo.get().requestedSeekPosition = intent.getIntExtra( "currentSeekPosition", 0 );
            mVideo.get().wasPlaying = intent.getBooleanExtra( "playing", false );
        }

    }

    public void addVideo(String name, String videoPath, boolean forceFullActivity)
    {

        DebugLog.info("VideoControl.addVideo - trackableName:" + name + ", fileName:" + videoPath);
        // Check if this video already exists and return if it does
        for (RenderedVideo renderedVideo : this.renderer.getVideos())
        {
            // For a path not yet in the map, get returns null, so the loop matches no listed video
            // and a new one is created.
            if (renderedVideo == videos.get(videoPath))
            {
                DebugLog.info("Renderer already contains the video. returning.");
                return;
            }
        }

        // create new video
        VideoPlayerHelper helper = new VideoPlayerHelper();
        helper.init();
        helper.setActivity(activity);

        RenderedVideo renderedVideo = new RenderedVideo(helper, name, videoPath);
        videos.put(videoPath, renderedVideo);
        renderer.getVideos().add(renderedVideo);
        // The helper reports state changes back to this object's onVideoStateChange.
        helper.setStateChangeListener(this);
        // Order matters. setup runs while no load is pending, so it only picks the media type.
        // requestLoad(0, true) then marks a load from position 0 with autoplay, and reload
        // performs it at once.
        renderedVideo.setup(renderer, forceFullActivity);
        renderedVideo.requestLoad(0, true);
        renderedVideo.reload();
        DebugLog.info("VideoControl.addVideo finished.");
    }

    public void reloadMovies()
    {
        DebugLog.info("VideoControl.reloadMovies");
        // Only queues loads through requestLoad. The actual loading waits for a later setup or
        // reload.
        for (RenderedVideo renderedVideo : videos.values())
        {
            if (!mReturningFromFullScreen)
            {
                // Without a return from fullscreen, each video reloads paused at its saved
                // position.
                renderedVideo.requestLoad( renderedVideo.requestedSeekPosition, false);
            } else
            {
                renderedVideo.requestLoad( renderedVideo.requestedSeekPosition, renderedVideo.wasPlaying);
            }
        }
        this.mReturningFromFullScreen = false;
    }

    public void saveStateAndUnload()
    {
        DebugLog.info("VideoControl.saveStateAndUnload");

        for (RenderedVideo renderedVideo : videos.values())
        {
            VideoPlayerHelper helper =  renderedVideo.getVideoPlayerHelper();


            // Position and playing state are saved only for on-texture videos. Fullscreen-only
            // ones keep their earlier requestedSeekPosition.
            if ( helper.isPlayableOnTexture()  )
            {
                renderedVideo.requestedSeekPosition = helper.getCurrentPosition();
                renderedVideo.wasPlaying = (helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING);
            }

            helper.unload();
        }

        this.mReturningFromFullScreen = false;

    }



    public void play(String videoPath)
    {
        DebugLog.info("VideoControl.play - fileName:" + videoPath);
        // The path must be registered. For an unknown path, Guava's Optional.get throws
        // IllegalStateException.
        RenderedVideo renderedVideo = Optional.fromNullable(videos.get(videoPath)).get();

        VideoPlayerHelper helper = renderedVideo.getVideoPlayerHelper();
        if (helper.isPlayableOnTexture())
        {
            if (helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PAUSED
                    ||  helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.READY
                    ||  helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.STOPPED
                    ||  helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END )
            {
                // Pauses every other on-texture video, so that only this one starts playing on a
                // texture.
                pauseAll(renderedVideo);

                if (helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.REACHED_END)
                {
                    // A finished video restarts from 0 instead of its saved position.
                    renderedVideo.requestedSeekPosition = 0;
                }
                helper.play(false, renderedVideo.requestedSeekPosition);
                // Reset once the position has been handed to play, so a later play from PAUSED
                // passes -1 rather than a stale position.
                renderedVideo.requestedSeekPosition = -1;
            }
            else
            {
                DebugLog.warning("VideoControl.play is NOT READY - fileName:" + videoPath);
            }
        } else if (helper.isPlayableFullscreen())
        {
            // A video that cannot play on a texture but can play fullscreen goes fullscreen,
            // whatever its state.
            helper.play(true, -1);
        }
    }

    public void playFullscreen(String videoPath)
    {
        DebugLog.info("VideoControl.playFullscreen - fileName:" + videoPath);
        RenderedVideo renderedVideo = Optional.fromNullable(videos.get(videoPath)).get();
        VideoPlayerHelper helper = renderedVideo.getVideoPlayerHelper();
        helper.play(true, -1);
    }

    public void pause(String videoPath)
    {
        DebugLog.info("VideoControl.pause - fileName:" + videoPath);
        if (Optional.fromNullable(videos.get(videoPath)).isPresent())
        {
            RenderedVideo renderedVideo = Optional.fromNullable(videos.get(videoPath)).get();
            VideoPlayerHelper helper = renderedVideo.getVideoPlayerHelper();
            // Only an on-texture video that is currently playing is paused. An unknown path is
            // ignored.
            if (helper.isPlayableOnTexture() && helper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING)
            {
                helper.pause();
            }
        }

    }

    public void deinit()
    {
        DebugLog.info("VideoControl.deinit.");
        for (RenderedVideo renderedVideo : videos.values())
        {
            DebugLog.info("deinicializing: " + renderedVideo.getTrackableName());
            VideoPlayerHelper helper = renderedVideo.getVideoPlayerHelper();
            helper.deinit();

        }
        // Both collections are cleared after every helper is deinitialized, so the list and the
        // map stay in step.
        videos.clear();
        renderer.getVideos().clear();

    }

    private void pauseAll(RenderedVideo videoIgnore)
    {
        for (RenderedVideo renderedVideo : videos.values())
        {
            VideoPlayerHelper helper = renderedVideo.getVideoPlayerHelper();
            // Compared by identity, so only the exact instance passed in is skipped.
            if (renderedVideo != videoIgnore && helper.isPlayableOnTexture())
            {
                helper.pause();
            }
        }
    }

    public boolean hasVideo(String target)
    {
        return Optional.fromNullable(videos.get(target)).isPresent();
    }

    public void onVideoStateChange(String videoPath, VideoPlayerHelper.MEDIA_STATE newState)
    {
        DebugLog.info("VideoControl.onVideoStateChange: " + videoPath + " " + newState);
        final Optional<RenderedVideo> mVideo = Optional.fromNullable(videos.get(videoPath));
        // With no listener set, or an unknown path, the state change is only logged.
        if (listener != null && mVideo.isPresent())
        {
            listener.onVideoStateChange(mVideo.get().getTrackableName(), newState);
        }
    }

    public void removeVideo(String videoPath)
    {
        DebugLog.info("VideoControl.removeVideo: " + videoPath);
        Optional<RenderedVideo> mRenderedVideo = Optional.fromNullable(videos.get(videoPath));
        if (mRenderedVideo.isPresent())
        {
            RenderedVideo renderedVideo = mRenderedVideo.get();
            VideoPlayerHelper helper = renderedVideo.getVideoPlayerHelper();
            helper.unload();
            videos.remove(videoPath);
            // Removed from the renderer's list as well, so it stops being drawn and the list
            // matches the map.
            renderer.getVideos().remove(renderedVideo);
        }

    }

    public void videoPlayingInFullscreen(String mMovieName)
    {
        // Like play, this throws IllegalStateException for a movie name that is not registered.
        RenderedVideo mRv = Optional.fromNullable(videos.get(mMovieName)).get();
        contentManager.videoPlayingInFullscreen(mRv.getTrackableName());
    }

    public String getSourceType()
    {
        return dataSource.getSourceType();
    }

    public void setListener(VideoContext listener)
    {
        this.listener = listener;
    }

    public void removeListener(VideoContext listener)
    {
        // Clears the listener whatever argument is passed, even if a different listener is set.
        this.listener = null;
    }
}
