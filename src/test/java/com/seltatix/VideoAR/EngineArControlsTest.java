/*
 * Tests that drive EngineAR's public controls on the AR tab, using an ArContentTest instance for
 * starting the app, detecting trackables and waiting on states. Effects are checked through
 * NativeLog lines, StartApp's state, recorded listener calls and VideoControl's map of videos. A
 * fullscreen playback activity is also run from its intent to check that its result intent feeds
 * back into VideoControl.
 */
package com.seltatix.VideoAR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltatix.VideoAR.videos.FullscreenPlayback;
import com.seltatix.VideoAR.videos.RenderedVideo;
import com.seltatix.VideoAR.videos.VideoControl;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.stubs.NativeLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** EngineAR's controls, from the AR tab (ArContentTest's steps start it and show content). */
@RunWith(RobolectricTestRunner.class)
public class EngineArControlsTest {
	/**
	 * JUnit makes a new test instance per method, so each test gets a fresh ArContentTest with
	 * empty fields.
	 */
	final ArContentTest ar = new ArContentTest();

	@After
	public void stopServer() throws Exception {
		// JUnit runs only this class's @After methods, so the helper's server cleanup is called by
		// hand.
		ar.stopServer();
	}

	/**
	 * Each call must appear as a whole log line, in any order; the log text is part of the failure
	 * message.
	 */
	static void assertCalled(String... calls) {
		String log = NativeLog.lastCalls();
		for (String call : calls)
			assertTrue(call + " in " + log, log.contains(call + "\n"));
	}

	@Test
	public void torchPictureAndAdjustReachTheRenderer() throws Exception {
		ar.startArTab(ArContentTest.NETWORK);
		EngineAR engine = ar.injector.getInstance(EngineAR.class);
		final List<Object[]> heard = new ArrayList<Object[]>();
		ar.injector.getInstance(VideoAR.class).setListener(ArContentTest.recording(ar.contentManager.getListener(), heard));
		NativeLog.clear();
		engine.setFlashTorchEnabled(true);
		engine.adjust(3);
		engine.adjust2(5);
		engine.takeCameraPicture();
		// The picture reaches the listener asynchronously, so the test waits until something was
		// recorded.
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
		assertCalled("activateFlash true", "adjust 3", "adjust2 5", "takeCameraPicture");
		assertEquals("onTakePicture", heard.get(0)[0]);
		Bitmap picture = (Bitmap) heard.get(0)[1];
		// The first recorded call must be onTakePicture, and its Bitmap argument must be wider
		// than tall.
		assertTrue("the portrait screen turned a quarter", picture.getWidth() > picture.getHeight());
	}

	@Test
	public void fullscreenControlsAndBackReachContentManager() throws Exception {
		ar.startArTab(ArContentTest.NETWORK);
		EngineAR engine = ar.injector.getInstance(EngineAR.class);
		ar.detect("photo");
		ar.awaitState("Active");
		engine.openFullscreen();
		assertEquals("FullscreenMinimizable", StartApp.state());
		engine.minimizeFullscreen();
		assertEquals("Active", StartApp.state());
		// The logged argument 0 is what EngineAR.openFullscreen sends to the renderer.
		assertCalled("openFullscreen 0", "minimizeFullscreen");

		engine.openFullscreen();
		assertTrue(engine.closeFullscreen());
		assertCalled("closeFullscreen");
		ar.awaitState("Active"); // the trackable is still in view: its content comes back

		// Back in Active is not consumed; after the trackable is lost in fullscreen it is, and it
		// returns to Scanning.
		assertFalse(engine.onBackPressed());
		engine.openFullscreen();
		ar.injector.getInstance(VideoAR.class).onTrackableLost("photo");
		ar.awaitState("FullscreenClosable");
		NativeLog.clear();
		assertTrue(engine.onBackPressed());
		assertEquals("Scanning", StartApp.state());
		assertCalled("closeFullscreen");
		// Nothing is open any more, so closeFullscreen reports false.
		assertFalse(engine.closeFullscreen());
	}

	@Test
	public void playVideoRunsTheFullscreenActivityAndTakesBackItsPosition() throws Exception {
		ar.startArTab(ArContentTest.NETWORK); // a URL movie (an asset's file descriptor needs java.io opened to the sandbox)
		// Robolectric's MediaPlayer shadow gives every source a 2000 ms duration and no
		// preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		String movie = NetworkProvidersTest.SERVER + "film.mp4";
		ar.injector.getInstance(EngineAR.class).playVideo(ar.tabs, "film", movie);
		Intent intent = shadowOf(ar.tabs).getNextStartedActivity();
		assertEquals(FullscreenPlayback.class.getName(), intent.getComponent().getClassName());

		FullscreenPlayback playback = Robolectric.buildActivity(FullscreenPlayback.class, intent).setup().get();
		SurfaceView view = (SurfaceView) playback.findViewById(R.id.surface_view);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// The surface callbacks are called by hand so the activity's player gets its surface and
		// starts.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		// 500 ms of fake playback, so the seek position in the result is at least 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		playback.onBackPressed();
		Intent result = shadowOf(playback).getResultIntent();
		assertEquals(movie, result.getStringExtra("movieName"));
		assertTrue(result.getBooleanExtra("playing", false));

		// The result intent's position and playing flag are stored on the RenderedVideo keyed by
		// the movie URL.
		ar.injector.getInstance(EngineAR.class).returningFromFullscreenActivity(result);
		Map<String, RenderedVideo> videos = ReflectionHelpers.getField(ar.injector.getInstance(VideoControl.class), "videos");
		assertEquals(result.getIntExtra("currentSeekPosition", -1), videos.get(movie).requestedSeekPosition);
		assertTrue(videos.get(movie).requestedSeekPosition >= 500);
		assertTrue(videos.get(movie).wasPlaying);
	}

	@Test
	public void eachMovieIsOneVideoWhateverItsPage() throws Exception {
		ar.startArTab(ArContentTest.NETWORK);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		EngineAR engine = ar.injector.getInstance(EngineAR.class);
		VideoControl control = ar.injector.getInstance(VideoControl.class);
		String movie = NetworkProvidersTest.SERVER + "film.mp4", other = NetworkProvidersTest.SERVER + "other.mp4";
		// Videos are keyed by movie URL: two movies for one page make two entries, and the same
		// URL for another page adds none.
		engine.playVideo(ar.tabs, "film", movie);
		engine.playVideo(ar.tabs, "film", other); // another movie for the same page
		control.addVideo("clip", movie, false); // the same movie for another page: already there
		control.removeVideo(movie);
		control.removeVideo(other);
		// Removing both URLs leaves the renderer with no videos, so nothing was kept per page.
		assertTrue(ar.injector.getInstance(VideoPlaybackRenderer.class).getVideos().isEmpty());
	}
}
