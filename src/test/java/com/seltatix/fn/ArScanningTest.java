package com.seltatix.fn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.VideoARLoader;
import com.seltatix.filharmonia.R;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.filharmonia.TabNavigation;
import com.seltatix.stubs.NativeLog;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		NativeLog.clear();
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		final VideoARFragment fragment = (VideoARFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.cnt);
		assertEquals(Color.BLACK, ((ColorDrawable) tabs.findViewById(R.id.overlay_layout).getBackground()).getColor());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.loading_text).getVisibility());

		StartApp.idleUntil(() -> ReflectionHelpers.getField(fragment, "mSplashScreenRunnable") != null);
		assertTrue(NativeLog.lastCalls().contains("initTracker\ninitApplicationNative"));
		assertTrue(NativeLog.lastCalls().contains("loadTrackerData testset.xml"));
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(new File(app.getFilesDir(), "testset.zip").isFile());
		assertTrue(new File(app.getFilesDir(), "testset.xml").isFile());
		View glView = RoboGuice.getInjector(app).getInstance(VideoARLoader.class).getGlView();
		assertNull(glView.getParent());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ViewGroup main = (ViewGroup) glView.getParent();
		assertSame(glView, main.getChildAt(0));
		assertSame(tabs.findViewById(R.id.overlay_layout), main.getChildAt(1));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.square).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.loading_text).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.square_text).getVisibility());
		Object machine = ReflectionHelpers.getField(RoboGuice.getInjector(app).getInstance(ContentManager.class), "stateMachine");
		assertEquals("Scanning", String.valueOf((Object) ReflectionHelpers.callInstanceMethod(machine, "getState")));
		String calls = NativeLog.lastCalls();
		assertEquals(calls, calls.indexOf("startCamera"), calls.lastIndexOf("startCamera"));

		NativeLog.clear();
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeLog.lastCalls().contains("stopCamera\n"));
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		calls = NativeLog.lastCalls();
		assertTrue(calls, calls.indexOf("startCamera") > calls.indexOf("stopCamera"));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.overlay_layout).getVisibility());
		assertEquals(View.VISIBLE, glView.getVisibility());

		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}
}
