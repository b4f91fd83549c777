/*
 * Wraps one video player helper for a trackable and video file, and passes its texture data and
 * status to the renderer. requestLoad only records a seek position and an autoplay flag and marks
 * a load as pending. setup or reload then performs that load once and clears the flag. setup also
 * decides whether the video can play on a texture or only fullscreen. Each update call pushes the
 * size and texture matrix while the video plays on a texture, and sends the status only when it
 * has changed.
 */
package com.seltatix.VideoAR.videos;

import com.seltatix.VideoAR.VideoPlaybackRenderer;
import com.seltatix.androidutils.DebugLog;

public class RenderedVideo
{
    /**
     * A 4x4 matrix that update fills from the surface texture and hands to the renderer with the
     * video size.
     */
    public float[]                  mTexCoordTransformationMatrix       = new float[16];

    /**
     * Starts as null, so the first update with a non-null status always reports it to the
     * renderer.
     */
    private VideoPlayerHelper.MEDIA_STATE oldStatus                   = null;
    public VideoPlayerHelper        mVideoPlayerHelper                  = null;

    /**
     * Stays ON_TEXTURE_FULLSCREEN until setup decides, and is passed to every load.
     */
    public VideoPlayerHelper.MEDIA_TYPE    mCanRequestType                     = VideoPlayerHelper.MEDIA_TYPE.ON_TEXTURE_FULLSCREEN;


    /**
     * The position the next load uses. requestLoad sets it.
     */
    public int                      mSeekPosition                       = 0;
    /**
     * Set by VideoControl when it saves state or returns from fullscreen, and fed back through
     * requestLoad.
     */
    public int                      requestedSeekPosition               = 0;
    public boolean                  mShouldPlayImmediately              = false;

    public boolean                  wasPlaying                          = false;


    /**
     * True between requestLoad and the next setup or reload. That call loads the file once.
     */
    public boolean mLoadRequested = false;


    private final String trackableName;
    private final String fileName;

    public RenderedVideo(VideoPlayerHelper mVideoPlayerHelper, String name, String fileName)
    {
        DebugLog.info("RenderedVideo.contructor - trackableName: " + name + ", fileName: " + fileName);
        this.mVideoPlayerHelper = mVideoPlayerHelper;
        this.trackableName = name;
        this.fileName = fileName;
    }

    public VideoPlayerHelper getVideoPlayerHelper()
    {
        return mVideoPlayerHelper;
    }
    public String getTrackableName()
    {
        return trackableName;
    }

    /**
     * Called after creating the video.
     */
    public void setup(VideoPlaybackRenderer renderer, boolean forceFullActivity)
    {
        DebugLog.info("RenderedVideo.setup - trackableName: " + trackableName);
        // Test if it can play on texture
        if (forceFullActivity || !mVideoPlayerHelper.setupSurfaceTexture(renderer.getVideoTextureID(trackableName)))
        {
            // When forceFullActivity is true, the || short-circuits and no surface texture is set
            // up. Otherwise a failed setup also falls back here.
            mCanRequestType = VideoPlayerHelper.MEDIA_TYPE.FULLSCREEN;
            DebugLog.debug("Setting mCanRequestType to FULLSCREEN. Cannot setup surface texture.");
        } else
        {
            mCanRequestType = VideoPlayerHelper.MEDIA_TYPE.ON_TEXTURE_FULLSCREEN;
        }
        // The load happens here only if requestLoad came first. addVideo calls setup before
        // requestLoad, so its load happens in reload instead.
        if (mLoadRequested)
        {
            mVideoPlayerHelper.load(fileName, mCanRequestType, mShouldPlayImmediately, mSeekPosition);
            // Clearing the flag keeps a later reload from loading the same request a second time.
            mLoadRequested = false;
        }
    }

    /**
     * Does nothing unless a request from requestLoad is still pending.
     */
    public void reload()
    {
        DebugLog.info("RenderedVideo.reload - trackableName: " + trackableName);
        if (mLoadRequested)
        {
            mVideoPlayerHelper.load(fileName, mCanRequestType, mShouldPlayImmediately, mSeekPosition);
            mLoadRequested = false;
        }
    }

    public void update(VideoPlaybackRenderer renderer)
    {
        mVideoPlayerHelper.getStatus();

        // The UV transform matrix is only available when the video is playable on texture
        if (mVideoPlayerHelper.isPlayableOnTexture())
        {
            // New frame data is pulled only while the video is playing. The matrix and size below
            // are still sent in other states.
            if (mVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING)
            {
                mVideoPlayerHelper.updateVideoData();
            }


            // Get the UV transform matrix for the video
            mVideoPlayerHelper.getSurfaceTextureTransformMatrix(mTexCoordTransformationMatrix);


            {
                renderer.setVideoDimensions(
                        trackableName,
                        mVideoPlayerHelper.getVideoWidth(),
                        mVideoPlayerHelper.getVideoHeight(),
                        mTexCoordTransformationMatrix
                );
            }
        }

        // The renderer gets the numeric status only when it differs from the one seen on the
        // previous call.
        if (oldStatus != mVideoPlayerHelper.getStatus())
        {
            // set the status
            renderer.setStatus(
                    trackableName,
                    mVideoPlayerHelper.getStatus().getNumericType()
            );

            if (mVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING)
            {

            } else
            {

            }

        }
        oldStatus = mVideoPlayerHelper.getStatus();
    }

    /**
     * Only records the request. Nothing loads until setup or reload runs.
     */
    public void requestLoad(int seekPosition, boolean playImmediately)
    {
        DebugLog.info("RenderedVideo.requestLoad - trackableName: " + trackableName + ", seekPosition:" + seekPosition + ", playImmediately:" + playImmediately);
        mSeekPosition = seekPosition;
        mShouldPlayImmediately = playImmediately;
        mLoadRequested = true;
    }

}
