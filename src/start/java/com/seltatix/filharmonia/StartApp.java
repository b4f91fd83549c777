package com.seltatix.filharmonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Robolectric is the host. The app starts as Android starts it from the manifest (AppCore,
 * then the launcher FilharmoniarActivity); the splash runs on to TabNavigation, whose list rows are
 * printed, and a picture of the screen is saved as target/start.png. Given a concert list file
 * (-Dfn.list=FILE), the concert server stand-in serves it as http://fn.concerts.example/fn2013.xml.
 * -Dfn.starts=N starts the app N times on the same device, as a user reopening it; -Dfn.tap=N then
 * taps list row N, and -Dfn.tab=1 or 2 selects the AR or the info tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static List<Toast> printed = new ArrayList<Toast>();

	@Test
	public void start() throws Exception {
		String list = System.getProperty("fn.list", "");
		StubServer server = null;
		if (!list.isEmpty()) {
			File root = Files.createTempDirectory("fn-server").toFile();
			Files.copy(new File(list).toPath(), new File(root, "fn2013.xml").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			server = new StubServer(root);
			System.out.println("Concert server: " + list);
		}
		try {
			TabNavigation tabs = null;
			for (int start = 1; start <= Integer.getInteger("fn.starts", 1); start++) {
				System.out.println("Start " + start);
				tabs = startApp();
			}
			ListView listView = (ListView) tabs.findViewById(android.R.id.list);
			ListAdapter adapter = listView.getAdapter();
			System.out.println("Events: " + adapter.getCount());
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, listView);
				System.out.println(((TextView) row.findViewById(R.id.Kiedy)).getText() + " | " + ((TextView) row.findViewById(R.id.Nazwa)).getText());
			}
			final AppCore app = (AppCore) tabs.getApplication();
			if (app.getFirstRun()) {
				idleUntil(() -> app.asyncend);
				System.out.println("Opens: " + shadowOf(tabs).getNextStartedActivity().getComponent().getShortClassName());
			}
			String tap = System.getProperty("fn.tap", "");
			if (!tap.isEmpty()) {
				listView.performItemClick(null, Integer.parseInt(tap), 0);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("Details: " + text(tabs, R.id.data) + " | " + text(tabs, R.id.Tytul));
			}
			int tab = Integer.getInteger("fn.tab", 0);
			if (tab > 0) {
				tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(tab));
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (tab == 1) {
				final View squareText = tabs.findViewById(R.id.square_text);
				idleUntil(() -> {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					return squareText.getVisibility() == View.VISIBLE;
				});
				System.out.println("AR: " + text(tabs, R.id.square_text));
			} else if (tab == 2) {
				System.out.println("Info: " + shadowOf((WebView) tabs.findViewById(R.id.www)).getLastLoadedUrl());
			}
			View screen = tabs.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			// a slide's outgoing view only leaves once its animation is drawn to the end: take it away
			((ViewGroup) tabs.findViewById(R.id.cnt)).clearDisappearingChildren();
			screen.draw(new Canvas(picture));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen: " + png.getAbsolutePath());
		} finally {
			if (server != null)
				server.stop();
		}
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	/**
	 * Starts the launcher activity, runs the splash's tasks until it opens TabNavigation, and starts
	 * that with the intent the splash gave.
	 */
	public static TabNavigation startApp() throws Exception {
		final Activity splash = Robolectric.buildActivity(FilharmoniarActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		TabNavigation tabs = Robolectric.buildActivity(TabNavigation.class, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/**
	 * Runs the main looper one task at a time, while background tasks go on, until done says so (a minute at most);
	 * each toast shown meanwhile is printed.
	 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		boolean finished = false;
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !(finished = done.call());) {
			while (main.getNextScheduledTaskTime().toMillis() <= android.os.SystemClock.uptimeMillis() && !main.isIdle()) {
				main.runOneTask();
			}
			for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
				if (!printed.contains(toast) && printed.add(toast))
					System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			Thread.sleep(10);
		}
		if (!finished)
			throw new AssertionError("Timed out");
	}
}
