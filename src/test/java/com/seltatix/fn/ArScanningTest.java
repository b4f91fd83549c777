/*
 * Follows the AR tab from selection to scanning using the native call log that NativeLog keeps as
 * newline-separated entries: first engine initialisation and dataset files, then the GL view
 * attached under the overlay, then a single camera start. Leaving the tab stops the camera and
 * coming back restarts it, and the back key then finishes the activity. The second test rebinds
 * the dataset and trackable providers with StartApp.appInjectorWith and runs a VideoARLoader on a
 * bare activity. A reflective listener records each onARViewInitialized result, and the loader
 * must report exactly once.
 */
package com.seltatix.fn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.seltatix.VideoAR.ApkDatasetProvider;
import com.seltatix.VideoAR.CloudTrackableProvider;
import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.NetworkDatasetProvider;
import com.seltatix.VideoAR.NoDatasetProvider;
import com.seltatix.VideoAR.VideoARLoader;
import com.seltatix.VideoAR.other.IDatasetProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.filharmonia.R;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.filharmonia.TabNavigation;
import com.seltatix.stubs.NativeLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/** The AR tab from its selection to scanning, then away and back, then back out of the app. */
@RunWith(RobolectricTestRunner.class)
public class ArScanningTest {

	@Test
	public void selectingTheArTabInitialisesTheEngineAndStartsScanning() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		// Clearing the log here leaves only the calls made from the tab selection onward.
		NativeLog.clear();
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		final VideoARFragment fragment = (VideoARFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.cnt);
		assertEquals(Color.BLACK, ((ColorDrawable) tabs.findViewById(R.id.overlay_layout).getBackground()).getColor());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.loading_text).getVisibility());

		StartApp.idleUntil(() -> ReflectionHelpers.getField(fragment, "mSplashScreenRunnable") != null);
		// Entries are joined by newlines, so this requires initApplicationNative to follow
		// initTracker directly.
		assertTrue(NativeLog.lastCalls().contains("initTracker\ninitApplicationNative"));
		assertTrue(NativeLog.lastCalls().contains("loadTrackerData testset.xml"));
		Application app = RuntimeEnvironment.getApplication();
		// The dataset's zip and xml are both in the files directory, and loadTrackerData was given
		// the xml's name.
		assertTrue(new File(app.getFilesDir(), "testset.zip").isFile());
		assertTrue(new File(app.getFilesDir(), "testset.xml").isFile());
		View glView = RoboGuice.getInjector(app).getInstance(VideoARLoader.class).getGlView();
		// After initialisation the GL view is still detached; the splash runnable attaches it
		// later.
		assertNull(glView.getParent());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup main = (ViewGroup) glView.getParent();
		// Index 0 is drawn first, so the camera's GL view sits under the overlay at index 1.
		assertSame(glView, main.getChildAt(0));
		assertSame(tabs.findViewById(R.id.overlay_layout), main.getChildAt(1));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.square).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.loading_text).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.square_text).getVisibility());
		Object machine = ReflectionHelpers.getField(RoboGuice.getInjector(app).getInstance(ContentManager.class), "stateMachine");
		assertEquals("Scanning", String.valueOf((Object) ReflectionHelpers.callInstanceMethod(machine, "getState")));
		String calls = NativeLog.lastCalls();
		// indexOf equals lastIndexOf only when startCamera occurs at most once; the whole log is
		// the failure message.
		assertEquals(calls, calls.indexOf("startCamera"), calls.lastIndexOf("startCamera"));

		NativeLog.clear();
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeLog.lastCalls().contains("stopCamera\n"));
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		calls = NativeLog.lastCalls();
		// The log was cleared before leaving the tab, so the first startCamera must come after the
		// stopCamera seen on leaving. That proves the camera was restarted rather than left
		// running.
		assertTrue(calls, calls.indexOf("startCamera") > calls.indexOf("stopCamera"));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.overlay_layout).getVisibility());
		assertEquals(View.VISIBLE, glView.getVisibility());

		// Back on the AR tab leaves the app instead of switching tabs.
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}

	/** Starts the loader with these providers as EngineAR does; returns what its listener heard, once. */
	private static boolean initialise(final Class<? extends IDatasetProvider> dataset, final Class<? extends ITrackableProvider> trackables) throws Exception {
		// Each call builds a new base injector for the application, so the loader and its
		// singleton providers come from these bindings and not from an earlier call.
		VideoARLoader loader = StartApp.appInjectorWith(new AbstractModule() {
			protected void configure() {
				bind(IDatasetProvider.class).to(dataset).in(Singleton.class);
				bind(ITrackableProvider.class).to(trackables).in(Singleton.class);
			}
		}).getInstance(VideoARLoader.class);
		final List<Boolean> heard = new ArrayList<Boolean>();
		// A plain Robolectric activity is enough for the loader; the listener is set before
		// startLoading so that no report is missed.
		loader.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		// The proxy keeps only onARViewInitialized's boolean and answers every other listener call
		// with null.
		loader.setListener((VideoAREventHandler) Proxy.newProxyInstance(VideoAREventHandler.class.getClassLoader(), new Class<?>[] { VideoAREventHandler.class }, (proxy, method, args) -> {
			if (method.getName().equals("onARViewInitialized"))
				heard.add((Boolean) args[0]);
			return null;
		}));
		loader.startLoading();
		StartApp.idleUntil(() -> !heard.isEmpty());
		// One more second of looper time catches a second report that arrives after the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, heard.size());
		return heard.get(0);
	}

	@Test
	public void initialisationIsReportedOnceFailingIfEitherHalfFails() throws Exception {
		// NoDatasetProvider has nothing to load, so success is expected; in the next call the
		// dataset half fails, so the single report must be false.
		assertTrue("nothing to load", initialise(NoDatasetProvider.class, ApkDatasetProvider.class));
		// no AR server runs, so the dataset download fails while cloud recognition starts
		assertFalse(initialise(NetworkDatasetProvider.class, CloudTrackableProvider.class));
	}
}
