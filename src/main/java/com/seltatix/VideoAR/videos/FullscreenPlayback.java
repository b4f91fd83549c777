/*
 * Plays a movie full screen in its own activity. onCreate reads the movie, the source type, the
 * start position and the autoplay flag from the intent, then waits for the surface. surfaceCreated
 * builds a MediaPlayer on that surface and prepares it asynchronously, and onPrepared seeks and
 * may start playback. seekPosition holds the position across a lost and recreated surface.
 * Completion, the back key and a failed set-up all end in finishWithResult.
 */
package com.seltatix.VideoAR.videos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltatix.VideoAR.R;
import com.seltatix.androidutils.DebugLog;

/**
 * Plays one movie full screen and hands the movie name, position and playing flag back as the
 * activity result, which VideoControl.returningFromFullscreen reads.
 */
public class FullscreenPlayback extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
    private MediaPlayer mediaPlayer;
    private String movieName;
    private String sourceType;
    private int seekPosition;
    private boolean playImmediately;
    /**
     * True only from onPrepared until the player is released. The player's position is read only
     * while this flag is set.
     */
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_layout);
        Intent intent = getIntent();
        movieName = intent.getStringExtra("movieName");
        sourceType = intent.getStringExtra("sourceType");
        // Missing extras give position 0 and no autoplay.
        seekPosition = intent.getIntExtra("currentSeekPosition", 0);
        playImmediately = intent.getBooleanExtra("shouldPlayImmediately", false);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            prepared = false;
            mediaPlayer = new MediaPlayer();
            // Asset movies are opened through a file descriptor into the APK. Any other name goes
            // to setDataSource as a path or URI.
            if ("Assets".equals(sourceType))
            {
                AssetFileDescriptor afd = getAssets().openFd(movieName);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player keeps what it needs once setDataSource returns, so the descriptor can
                // be closed here.
                afd.close();
            } else
            {
                mediaPlayer.setDataSource(movieName);
            }
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e)
        {
            DebugLog.error("FullscreenPlayback could not play " + movieName, e);
            // Any failure, such as a missing asset, ends the activity with the current
            // seekPosition and playing false.
            finishWithResult(false);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The player is released together with its surface. The next surfaceCreated builds a new
        // player, which seeks to the position saved here.
        if (mediaPlayer != null)
        {
            if (prepared)
            {
                seekPosition = mediaPlayer.getCurrentPosition();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        prepared = true;
        // Without autoplay the player waits at this position, paused.
        mp.seekTo(seekPosition);
        if (playImmediately)
        {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Reset so that the result reports position 0 once the movie has ended.
        seekPosition = 0;
        finishWithResult(false);
    }

    @Override
    public void onBackPressed()
    {
        // Read before finishWithResult releases the player. An unprepared player counts as not
        // playing.
        boolean playing = prepared && mediaPlayer != null && mediaPlayer.isPlaying();
        if (prepared && mediaPlayer != null)
        {
            seekPosition = mediaPlayer.getCurrentPosition();
        }
        finishWithResult(playing);
    }

    private void finishWithResult(boolean playing)
    {
        Intent result = new Intent();
        result.putExtra("movieName", movieName);
        result.putExtra("currentSeekPosition", seekPosition);
        result.putExtra("playing", playing);
        // RESULT_OK is set on every path, errors included, so a caller tells the cases apart only
        // by the extras.
        setResult(RESULT_OK, result);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        finish();
    }
}
