/*
 * Starts the app as the manifest wires it and checks what start-up leaves behind: the logger, the
 * FlurryAgent log lines, the RoboGuice bindings, and the fonts and colours copied into Events
 * statics. It then checks that the list tab is selected and lists ten of the eleven bundled
 * records, in order.
 */
package com.seltatix.filharmonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.androidutils.AppContext;
import com.seltatix.androidutils.DebugLog;
import com.seltatix.androidutils.DeviceInfoProvider;
import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.fn.FnContentConfig;
import com.seltatix.fn.LoggerFn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import roboguice.RoboGuice;

/** The start as the manifest joins it: AppCore, the splash with no server, TabNavigation on the list. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startOpensListOfBundledEvents() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		AppCore app = (AppCore) RuntimeEnvironment.getApplication();

		assertTrue(DebugLog.loggerInstance instanceof LoggerFn);
		List<String> flurry = new ArrayList<String>();
		// Collects every message logged under the FlurryAgent tag so both settings can be looked
		// up.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			flurry.add(item.msg);
		assertTrue(flurry.toString(), flurry.contains("setCaptureUncaughtExceptions true") && flurry.contains("setUseHttps true"));
		// The injector must bind ApkContentConfig to FnContentConfig and give an AppContext
		// wrapping this application.
		assertTrue(RoboGuice.getInjector(app).getInstance(ApkContentConfig.class) instanceof FnContentConfig);
		assertSame(app, RoboGuice.getInjector(app).getInstance(AppContext.class).getContext());
		assertEquals("1.0", RoboGuice.getInjector(app).getInstance(DeviceInfoProvider.class).getVersion());

		assertNotNull(app.fnorm);
		assertNotNull(app.fbita);
		// Events holds the same bold typeface object as the application, not a copy.
		assertSame(app.fbold, Events.fbold);
		assertEquals(app.getResources().getColor(R.color.z2), Events.z2);
		assertEquals(app.getResources().getColor(R.color.t0), Events.t0);

		// 11 records in the asset; "Koncert bez sali" has no place
		List<String> titles = ConcertListRefreshTest.titles(tabs);
		assertEquals(10, titles.size());
		assertEquals("Koncert inauguracyjny", titles.get(0));
		assertEquals("Finał sezonu", titles.get(9));
		assertTrue(!titles.contains("Koncert bez sali"));
		// Navigation index 0 is the list tab.
		assertEquals(0, tabs.getSupportActionBar().getSelectedNavigationIndex());
	}
}
