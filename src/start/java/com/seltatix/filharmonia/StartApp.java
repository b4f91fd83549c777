package com.seltatix.filharmonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.util.Modules;
import com.seltatix.VideoAR.ApkContentConfig;
import com.seltatix.VideoAR.CloudTrackableProvider;
import com.seltatix.VideoAR.ContentConfig;
import com.seltatix.VideoAR.ContentHolder;
import com.seltatix.VideoAR.ContentManager;
import com.seltatix.VideoAR.EngineAR;
import com.seltatix.VideoAR.NetworkContentProvider;
import com.seltatix.VideoAR.NetworkDatasetProvider;
import com.seltatix.VideoAR.NetworkTrackableProvider;
import com.seltatix.VideoAR.VideoAR;
import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.VideoAR.other.IDatasetProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.trackables.HtmlContext;
import com.seltatix.VideoAR.trackables.TrackableContext;
import com.seltatix.VideoAR.videos.FullscreenPlayback;
import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.fn.FnContentConfig;
import com.seltatix.fn.InjectionModule;
import com.seltatix.stubs.NativeLog;
import com.seltatix.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/**
 * The start: Robolectric is the host. The app starts as Android starts it from the manifest (AppCore,
 * then the launcher FilharmoniarActivity); the splash runs on to TabNavigation, whose list rows are
 * printed, and a picture of the screen is saved as target/start.png. Given a concert list file
 * (-Dfn.list=FILE), the concert server stand-in serves it as http://fn.concerts.example/fn2013.xml.
 * -Dfn.starts=N starts the app N times on the same device, as a user reopening it; -Dfn.tap=N then
 * taps list row N, and -Dfn.tab=1 or 2 selects the AR or the info tab.
 * <p>
 * -Dfn.ar=DIR has the AR content server stand-in serve DIR, and binds VideoAR's network providers in
 * place of the APK ones, as a caller of VideoAR does; with -Dfn.cloud=KEY trackables come from cloud
 * recognition instead, their metadata decrypted with KEY. On the AR tab, -Dfn.see=NAME has the tracker
 * stand-in report the page NAME in the camera's view (a cloud target with the metadata in DIR/cloud/NAME),
 * and -Dfn.do=ACTION,... then works EngineAR's controls (see act).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static List<Toast> printed = new ArrayList<Toast>();

	@Test
	public void start() throws Exception {
		String list = System.getProperty("fn.list", "");
		String ar = System.getProperty("fn.ar", "");
		StubServer server = null;
		File root = Files.createTempDirectory("fn-server").toFile();
		if (!ar.isEmpty()) {
			Path dir = Paths.get(ar);
			for (Path from : (Iterable<Path>) Files.walk(dir)::iterator) {
				Path to = root.toPath().resolve(dir.relativize(from).toString());
				if (!Files.isDirectory(from)) {
					Files.createDirectories(to.getParent());
					Files.copy(from, to);
				}
			}
			bindArServer(!System.getProperty("fn.cloud", "").isEmpty());
			System.out.println("AR server: " + ar);
		}
		if (!list.isEmpty()) {
			Files.copy(new File(list).toPath(), new File(root, "fn2013.xml").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			System.out.println("Concert server: " + list);
		}
		if (!list.isEmpty() || !ar.isEmpty())
			server = new StubServer(root);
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
				final Intent[] opened = new Intent[1];
				idleUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
				System.out.println("Opens: " + opened[0].getComponent().getShortClassName());
			}
			String tap = System.getProperty("fn.tap", "");
			if (!tap.isEmpty()) {
				listView.performItemClick(null, Integer.parseInt(tap), 0);
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("Details: " + text(tabs, R.id.data) + " | " + text(tabs, R.id.Tytul));
			}
			int tab = Integer.getInteger("fn.tab", 0);
			// Robolectric's media player plays nothing: each movie lasts 2 s
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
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
				String see = System.getProperty("fn.see", "");
				if (!see.isEmpty()) {
					NativeLog.clear();
					if (!System.getProperty("fn.cloud", "").isEmpty())
						tracker("registerTrackable", "1", see, new String(Files.readAllBytes(Paths.get(ar, "cloud", see)), "UTF-8").trim());
					tracker("onTrackableDetected", see);
					show("Seen " + see);
					for (String action : System.getProperty("fn.do", "").split(","))
						if (!action.isEmpty()) {
							act(tabs, see, action);
							show(action);
						}
				}
			} else if (tab == 2) {
				System.out.println("Info: " + shadowOf((WebView) tabs.findViewById(R.id.www)).getLastLoadedUrl());
			}
			if (server != null)
				for (String request : server.requests)
					System.out.println("Request: " + request);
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

	/** Binds the network providers (trackables from cloud recognition if cloud), as a caller of VideoAR does. */
	private static void bindArServer(final boolean cloud) {
		appInjectorWith(new AbstractModule() {
			protected void configure() {
				bind(ITrackableProvider.class).to(cloud ? CloudTrackableProvider.class : NetworkTrackableProvider.class).in(Singleton.class);
				bind(IDatasetProvider.class).to(NetworkDatasetProvider.class).in(Singleton.class);
				bind(IContentProvider.class).to(NetworkContentProvider.class).in(Singleton.class);
				if (cloud)
					bind(ApkContentConfig.class).to(CloudConfig.class).in(Singleton.class);
			}
		});
		RuntimeEnvironment.getApplication().onCreate(); // AppCore initialises the new injector's providers
	}

	/** The app's injector with these bindings put over InjectionModule's. */
	public static Injector appInjectorWith(Module module) {
		Application app = RuntimeEnvironment.getApplication();
		return RoboGuice.setBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE, Modules.override(RoboGuice.newDefaultRoboModule(app), new InjectionModule()).with(module));
	}

	/** The app's config with the metadata key of -Dfn.cloud, as a caller of cloud recognition sets it. */
	public static class CloudConfig extends FnContentConfig {
		@Override
		public ContentConfig getConfig() {
			ContentConfig config = super.getConfig();
			config.setMetadataCryptoKey(System.getProperty("fn.cloud"));
			return config;
		}
	}

	/**
	 * One of EngineAR's controls, as its caller works them: swipe:Left|Right|Top|Bottom, click, adjust:N,
	 * adjust2:N, torch:true|false, picture, fullscreen, minimize, play:MOVIE; the user's close button and
	 * back key (close, back); lost (the page leaves the camera's view) and wait:SECONDS.
	 */
	private static void act(TabNavigation tabs, String see, String action) throws Exception {
		EngineAR engine = get(EngineAR.class);
		String[] words = action.split(":", 2);
		switch (words[0]) {
		case "swipe": engine.onSwipe(Swipe.valueOf(words[1])); break;
		case "click": engine.onClick(); break;
		case "adjust": engine.adjust(Integer.parseInt(words[1])); break;
		case "adjust2": engine.adjust2(Integer.parseInt(words[1])); break;
		case "torch": engine.setFlashTorchEnabled(Boolean.parseBoolean(words[1])); break;
		case "picture": engine.takeCameraPicture(); break;
		case "fullscreen": engine.openFullscreen(); break;
		case "minimize": engine.minimizeFullscreen(); break;
		case "close": tabs.findViewById(R.id.button_fullscreen_close).performClick(); break;
		case "back": tabs.onBackPressed(); break;
		case "lost": tracker("onTrackableLost", see); break;
		case "wait": Thread.sleep(1000 * Long.parseLong(words[1])); break;
		case "play":
			engine.playVideo(tabs, see, words[1]);
			// Android starts the fullscreen activity; the user watches a second and goes back
			FullscreenPlayback playback = Robolectric.buildActivity(FullscreenPlayback.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) playback.findViewById(com.seltatix.VideoAR.R.id.surface_view)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks())
				callback.surfaceCreated(holder);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			playback.onBackPressed();
			Intent result = shadowOf(playback).getResultIntent();
			System.out.println("Fullscreen: " + result.getStringExtra("movieName") + " at " + result.getIntExtra("currentSeekPosition", -1) + " ms, playing " + result.getBooleanExtra("playing", false));
			engine.returningFromFullscreenActivity(result);
			break;
		default: throw new IllegalArgumentException(action);
		}
	}

	/**
	 * Runs the app for a second, as the web engine reports a page it was given loaded, then prints the
	 * AR state, the content shown and the renderer stand-in's calls.
	 */
	private static void show(String step) throws Exception {
		final long end = System.currentTimeMillis() + 1000;
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			WebView page = context() instanceof HtmlContext ? ReflectionHelpers.<WebView>getField(context(), "webView") : null;
			if (page != null && page.getVisibility() != View.VISIBLE)
				shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
			return System.currentTimeMillis() > end;
		});
		TrackableContext context = context();
		String shown = context == null ? "nothing" : context.getClass().getSimpleName();
		if (context != null && context.getPack() instanceof ContentPackGallery)
			shown += " image " + ((ContentPackGallery) context.getPack()).getCurrentIndex();
		System.out.println(step + ": " + state() + ", " + shown + " | renderer: " + NativeLog.lastCalls().trim().replace("\n", "; "));
		NativeLog.clear();
	}

	/** ContentManager's state. */
	public static String state() {
		return String.valueOf((Object) ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(get(ContentManager.class), "stateMachine"), "getState"));
	}

	/** The content ContentManager holds, or null. */
	public static TrackableContext context() {
		Optional<ContentHolder> holder = ReflectionHelpers.getField(get(ContentManager.class), "contentHolder");
		return holder.isPresent() ? holder.get().getCurrentContext() : null;
	}

	public static <T> T get(Class<T> type) {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
	}

	/** Calls a VideoAR callback (String or int arguments) as the native tracker does, then runs the main looper. */
	public static void tracker(String callback, Object... arguments) throws Exception {
		Class<?>[] types = new Class<?>[arguments.length];
		for (int i = 0; i < arguments.length; i++)
			types[i] = arguments[i] instanceof Integer ? int.class : String.class;
		Method method = VideoAR.class.getDeclaredMethod(callback, types);
		method.setAccessible(true);
		method.invoke(get(VideoAR.class), arguments);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	/**
	 * Starts the launcher activity, runs the splash's tasks until it opens TabNavigation, and starts
	 * that with the intent the splash gave. It returns once the tasks that TabNavigation started (the
	 * first run's start-up wait) have ended, so that none of them ends in a later test's set-up.
	 */
	public static TabNavigation startApp() throws Exception {
		final Activity splash = Robolectric.buildActivity(FilharmoniarActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// an earlier start's tutorial may come first
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null && next[0].getComponent().getClassName().equals(TabNavigation.class.getName());
			}
		});
		TabNavigation tabs = Robolectric.buildActivity(TabNavigation.class, next[0]).setup().get();
		awaitSerialTasks();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** Returns once the tasks queued so far on AsyncTask's serial executor have ended and their results have run. */
	public static void awaitSerialTasks() throws Exception {
		final boolean[] ended = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(() -> ended[0] = true));
		idleUntil(() -> ended[0]);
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
