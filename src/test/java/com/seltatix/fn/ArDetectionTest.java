/*
 * Checks that a detected page moves ContentManager through its states and plays its video, that
 * losing the page goes to a closable fullscreen, and that an unknown page stays in Preparing until
 * it is lost. openArTab must run first because it stores the stopped GL thread's event queue in
 * glEvents, which runGl then drains between main-looper passes. Since glEvents is static,
 * ContentManagerTest's use of these helpers shares that queue, and each call to openArTab replaces
 * it.
 */
package com.seltatix.fn;

import static com.seltatix.filharmonia.StartApp.get;
import static com.seltatix.filharmonia.StartApp.state;
import static com.seltatix.filharmonia.StartApp.tracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import com.seltatix.VideoAR.VideoARLoader;
import com.seltatix.VideoAR.VideoPlaybackRenderer;
import com.seltatix.VideoAR.videos.VideoPlayerHelper;
import com.seltatix.filharmonia.R;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.filharmonia.TabNavigation;
import com.seltatix.stubs.StubServer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * A page the tracker finds plays its video. The test is the render thread (it stops the view's GL
 * thread, runs its queued events and calls the renderer) and the native tracker (it calls VideoAR's
 * callbacks as native code does, through StartApp). The static helpers serve ContentManagerTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class ArDetectionTest {

	public static final String PAGE = "trackable_fn2013_okladka";
	/**
	 * Set by openArTab. Other code keeps queueing GL events onto it after the thread has exited,
	 * so nothing runs them unless runGl does.
	 */
	private static List<Runnable> glEvents;

	@Test
	public void aFoundPagePlaysItsVideoGoesFullscreenWhenLostAndBackWhenFound() throws Throwable {
		TabNavigation tabs = openArTab();
		StubServer server = new StubServer(Files.createTempDirectory("ar-server").toFile());
		try {
			tracker("onTrackableDetected", PAGE);
			assertEquals("Preparing", state());
			assertEquals(View.GONE, tabs.findViewById(R.id.square_text).getVisibility());
			// runGl always returns true, so the condition only waits on the state; placing it
			// first makes each poll also run the queued GL events.
			StartApp.idleUntil(() -> runGl() && "Active".equals(state()));
			VideoPlaybackRenderer renderer = get(VideoPlaybackRenderer.class);
			VideoPlayerHelper player = renderer.getVideos().get(0).getVideoPlayerHelper();
			assertTrue(player.isPlayableOnTexture());
			assertEquals(VideoPlayerHelper.MEDIA_STATE.PLAYING, player.getStatus());
			assertEquals("Tracking", String.valueOf((Object) ReflectionHelpers.getField(tabs.getSupportFragmentManager().findFragmentById(R.id.cnt), "appState")));
			// The StubServer started above records each ping. The first ping must carry the page
			// name as a quoted JSON string.
			StartApp.idleUntil(() -> server.pings.size() == 1);
			assertTrue(server.pings.get(0), server.pings.get(0).contains("\"" + PAGE + "\""));

			View close = tabs.findViewById(R.id.button_fullscreen_close);
			assertEquals(View.GONE, close.getVisibility());
			// Losing the page while Active switches to FullscreenClosable and shows the close
			// button rather than going back to scanning.
			tracker("onTrackableLost", PAGE);
			assertEquals("FullscreenClosable", state());
			assertEquals(View.VISIBLE, close.getVisibility());
			tracker("onTrackableDetected", PAGE);
			assertEquals("Active", state());
			runGl();
			tracker("onTrackableLost", PAGE);
			// Closing after the second loss tears the content down, and runGl runs any GL events
			// that teardown queued before the checks below.
			close.performClick();
			runGl();
			assertEquals("Scanning", state());
			assertEquals(View.GONE, close.getVisibility());
			assertTrue(renderer.getVideos().isEmpty());

			tracker("onTrackableDetected", "unknown");
			// A page with no content only leaves this log line, so the wait keys on it. The state
			// stays Preparing until the page is lost.
			StartApp.idleUntil(() -> ShadowLog.getLogsForTag("Fn").stream().anyMatch(l -> l.msg.contains("Content for: unknown does not exist.")));
			runGl();
			assertEquals("Preparing", state());
			tracker("onTrackableLost", "unknown");
			assertEquals("Scanning", state());
		} finally {
			server.stop();
		}
	}

	/** Starts the app, selects the AR tab and takes the GL thread's place until ContentManager scans. */
	public static TabNavigation openArTab() throws Throwable {
		// Each data source reports a 2000 ms length with no preparation delay, so the players can
		// prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		TabNavigation tabs = StartApp.startApp();
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.idleUntil(() -> ReflectionHelpers.getField(tabs.getSupportFragmentManager().findFragmentById(R.id.cnt), "mSplashScreenRunnable") != null);
		GLSurfaceView glView = get(VideoARLoader.class).getGlView();
		Object glThread = ReflectionHelpers.getField(glView, "mGLThread");
		// Stops the real GL thread. Its event queue list stays reachable, and later queueEvent
		// calls still add to it.
		ReflectionHelpers.callInstanceMethod(glThread, "requestExitAndWait");
		glEvents = ReflectionHelpers.getField(glThread, "mEventQueue");
		// Two seconds lets the splash runnable attach the GL view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		VideoPlaybackRenderer renderer = get(VideoPlaybackRenderer.class);
		// The GL callbacks are called as the GL thread would call them, with null GL objects and
		// the view's own size.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, glView.getWidth(), glView.getHeight());
		renderer.onDrawFrame(null);
		runGl();
		assertEquals("Scanning", state());
		return tabs;
	}

	/** Runs the main looper and the queued GL events until neither has work. */
	public static boolean runGl() {
		// A GL event may post to the main looper, and that post may queue further GL events, so
		// the loop repeats until both are empty.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			while (!glEvents.isEmpty())
				glEvents.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		} while (!glEvents.isEmpty());
		return true;
	}
}
