/*
 * Tests of ContentManager's state machine on the app's real wiring, using ArDetectionTest's
 * openArTab, runGl and PAGE and StartApp's get, state and tracker helpers. Triggers are fired
 * straight at the manager to show which ones a state ignores, while tracker calls drive the normal
 * path from Scanning through Preparing and Active into the fullscreen states. Native calls flushed
 * by runGl are read from NativeLog to check the order of exit and entry actions, and real-time
 * sleeps check the timed transitions.
 */
package com.seltatix.VideoAR;

import static com.seltatix.fn.ArDetectionTest.PAGE;
import static com.seltatix.filharmonia.StartApp.get;
import static com.seltatix.fn.ArDetectionTest.openArTab;
import static com.seltatix.fn.ArDetectionTest.runGl;
import static com.seltatix.filharmonia.StartApp.state;
import static com.seltatix.filharmonia.StartApp.tracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.seltatix.VideoAR.ContentManager.Trigger;
import com.seltatix.VideoAR.trackables.FullscreenState;
import com.seltatix.filharmonia.R;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.filharmonia.TabNavigation;
import com.seltatix.stubs.NativeLog;
import com.google.common.base.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** ContentManager's rules, on the app's own wiring with the AR tab open (see ArDetectionTest). */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

	/**
	 * Each trigger is fired and the main looper drained, then the state is compared with the same
	 * expected value, so listing many triggers asserts that none of them moves the machine; the
	 * trigger's name is the assertion message to name the one that did.
	 */
	private static void fire(ContentManager manager, String expected, Trigger... triggers) {
		for (Trigger trigger : triggers) {
			manager.Fire(trigger);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(trigger.name(), expected, state());
		}
	}

	/**
	 * runGl runs on every poll so GL-thread work keeps advancing; because of &&, the state is only
	 * read when runGl returns true.
	 */
	private static void untilActive() throws Exception {
		StartApp.idleUntil(() -> runGl() && "Active".equals(state()));
	}

	@Test
	public void scanningAndNetErrorTakeOnlyTheirTriggersAndNetErrorReturnsAfterFourSeconds() throws Throwable {
		openArTab();
		ContentManager manager = get(ContentManager.class);
		// None of these ten triggers leaves Scanning, and back is not consumed there.
		fire(manager, "Scanning", Trigger.ContentPrepared, Trigger.TrackableLost, Trigger.PausingTimeElapsed,
				Trigger.LosingTimeElapsed, Trigger.ConnectionErrorMessageTimeElapsed, Trigger.MinimizeFullscreen,
				Trigger.CloseFullscreen, Trigger.ActivityPaused, Trigger.ExternalOpened, Trigger.ExternalClosed);
		assertFalse(manager.onBackPressed());
		// DisableProcessing moves to Inactive; ConnectionError and TrackableLost are then ignored.
		fire(manager, "Inactive", Trigger.DisableProcessing, Trigger.ConnectionError, Trigger.TrackableLost);
		runGl();
		// runGl flushes the queued native calls, so the log ends with scanner and rendering
		// switched off.
		assertTrue(NativeLog.lastCalls().endsWith("setScannerEnabled false\nsetRenderingEnabled false\n"));
		fire(manager, "Scanning", Trigger.EnableProcessing);
		runGl();
		assertTrue(NativeLog.lastCalls().endsWith("setScannerEnabled true\nsetRenderingEnabled true\n"));

		// A connection error from the tracker enters NetError, where detections and
		// EnableProcessing are ignored.
		tracker("onConnectionError", -3);
		assertEquals("NetError", state());
		fire(manager, "NetError", Trigger.TrackableDetected, Trigger.EnableProcessing);
		// Pausing leaves NetError for Scanning at once and clears the pending message task, so no
		// later timeout acts on the old error.
		manager.onPause();
		assertEquals("Scanning", state());
		assertNull(ReflectionHelpers.getField(manager, "netErrorMessageTask"));
		long start = System.currentTimeMillis();
		tracker("onConnectionError", -8);
		assertEquals("NetError", state());
		// At 3.5 s the state is still NetError; Scanning returns only once at least 4 s have
		// passed since the error.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NetError", state());
		StartApp.idleUntil(() -> "Scanning".equals(state()));
		assertTrue(System.currentTimeMillis() - start >= 4000);
	}

	@Test
	public void contentStatesFollowTheTrackableAndTheFeatureChoicesExitingBeforeEntering() throws Throwable {
		TabNavigation tabs = openArTab();
		ContentManager manager = get(ContentManager.class);
		View close = tabs.findViewById(R.id.button_fullscreen_close);
		tracker("onTrackableDetected", PAGE);
		// Preparing ignores fullscreen and processing triggers, and losing the trackable there
		// goes straight back to Scanning.
		fire(manager, "Preparing", Trigger.OpenFullscreen, Trigger.CloseFullscreen, Trigger.EnableProcessing);
		tracker("onTrackableLost", PAGE);
		runGl();
		assertEquals("Scanning", state());

		tracker("onTrackableDetected", PAGE);
		untilActive();
		fire(manager, "Active", Trigger.ContentPrepared, Trigger.EnableProcessing, Trigger.CloseFullscreen, Trigger.ExternalClosed);
		// closeFullscreen reports false when no fullscreen is open.
		assertFalse(manager.closeFullscreen());
		// A manual fullscreen is minimizable, shows the close button and does not consume back.
		manager.openFullscreen(FullscreenState.Manual);
		assertEquals("FullscreenMinimizable", state());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertFalse(manager.onBackPressed());
		NativeLog.clear();
		manager.minimizeFullscreen();
		runGl();
		assertEquals("Active", state());
		// Minimizing logs the fullscreen exit before the page's media pack is activated again.
		assertEquals("minimizeFullscreen\nactivateMediaPack " + PAGE + "\n", NativeLog.lastCalls());

		manager.openFullscreen(FullscreenState.Manual);
		tracker("onTrackableLost", PAGE);
		// Lost while fullscreen, the state becomes closable; another trackable leaves it so, but
		// the same page brings back Active.
		assertEquals("FullscreenClosable", state());
		tracker("onTrackableDetected", "trackable_fn2013_reklama");
		assertEquals("FullscreenClosable", state());
		tracker("onTrackableLost", "trackable_fn2013_reklama");
		tracker("onTrackableDetected", PAGE);
		assertEquals("Active", state());
		tracker("onTrackableLost", PAGE);
		runGl();
		NativeLog.clear();
		tabs.onBackPressed();
		runGl();
		assertFalse(tabs.isFinishing());
		assertEquals("Scanning", state());
		// Back is consumed, so the activity does not finish; the log shows the old content closed,
		// deactivated and unloaded before Scanning re-enables scanner and rendering.
		assertEquals("closeFullscreen\ndeactivateMediaPack " + PAGE + "\nunloadContent " + PAGE
				+ "\nsetScannerEnabled true\nsetRenderingEnabled true\n", NativeLog.lastCalls());

		// Paused with the page still in view: Scanning prepares it again at once.
		tracker("onTrackableDetected", PAGE);
		untilActive();
		manager.onPause();
		// onPause while the page is in view goes to Preparing, not Scanning, and the content
		// becomes Active again.
		assertEquals("Preparing", state());
		untilActive();
	}

	@Test
	public void videoContentTimersPauseAfterOneSecondWhileLosingWaitsLonger() throws Throwable {
		openArTab();
		ContentManager manager = get(ContentManager.class);
		tracker("onTrackableDetected", PAGE);
		untilActive();
		// contentHolder is a Guava Optional; get() throws if it is absent, so the holder must
		// exist once Active.
		ContentHolder holder = ReflectionHelpers.<Optional<ContentHolder>>getField(manager, "contentHolder").get();
		holder.scheduleTimers();
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		// At 0.7 s the pause task is still pending; once it has run, the destroy task is scheduled
		// while the state stays Active.
		assertNotNull(ReflectionHelpers.getField(holder, "pauseContextTask"));
		StartApp.idleUntil(() -> ReflectionHelpers.getField(holder, "pauseContextTask") == null);
		assertNotNull(ReflectionHelpers.getField(holder, "destroyContextTask"));
		assertEquals("Active", state());
		holder.cancelTimers();
		// cancelTimers clears the pending destroy task.
		assertNull(ReflectionHelpers.getField(holder, "destroyContextTask"));
	}
}
