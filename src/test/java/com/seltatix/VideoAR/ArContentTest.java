/*
 * Robolectric tests that start the app with Guice overrides for the content providers, open the AR
 * tab and feed trackable names into VideoAR as the tracker would. Each test then waits on
 * StartApp's state string and on the NativeLog call log to check how image, gallery and web
 * content are shown and freed. The fields are shared by the helpers: startArTab fills injector,
 * tabs, server and contentManager, so most tests must call it first, and stopServer after each
 * test stops whatever server was started. EngineArControlsTest reuses these helpers through an
 * instance of this class.
 */
package com.seltatix.VideoAR;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.util.Modules;
import com.seltatix.VideoAR.content.ContentPackGallery;
import com.seltatix.VideoAR.content.ContentPackImage;
import com.seltatix.VideoAR.content.TextureDownloader;
import com.seltatix.VideoAR.content.input.Swipe;
import com.seltatix.VideoAR.other.IContentProvider;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.VideoAR.other.VideoAREventHandler;
import com.seltatix.VideoAR.trackables.GalleryContext;
import com.seltatix.VideoAR.trackables.ImageContext;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.filharmonia.TabNavigation;
import com.seltatix.stubs.NativeLog;
import com.seltatix.stubs.StubServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Image, gallery and web content on the AR tab, with the network providers bound. */
@RunWith(RobolectricTestRunner.class)
public class ArContentTest {

	/**
	 * Both provider interfaces are bound as singletons, so every getInstance in a test and in the
	 * app sees the same provider object.
	 */
	static final Module NETWORK = new AbstractModule() {
		protected void configure() {
			bind(ITrackableProvider.class).to(NetworkTrackableProvider.class).in(Singleton.class);
			bind(IContentProvider.class).to(NetworkContentProvider.class).in(Singleton.class);
		}
	};

	/**
	 * Used alone or laid over NETWORK with Modules.override; in the latter case its
	 * ITrackableProvider binding replaces NETWORK's, while NETWORK's IContentProvider binding
	 * stays.
	 */
	static final Module CLOUD = new AbstractModule() {
		protected void configure() {
			bind(ApkContentConfig.class).to(NetworkProvidersTest.KeyedConfig.class).in(Singleton.class);
			bind(ITrackableProvider.class).to(CloudTrackableProvider.class).in(Singleton.class);
		}
	};

	StubServer server;
	Injector injector;
	ContentManager contentManager;
	TabNavigation tabs;
	/**
	 * Each entry is {method name, first argument or null}; the list is synchronized because the
	 * recording proxy adds to it from whatever thread calls the listener.
	 */
	final List<Object[]> heard = Collections.synchronizedList(new ArrayList<Object[]>());

	/**
	 * The server answers the downloads a test leaves running before it stops: a download cut by the stop
	 * can wait for ever, and AsyncTask's serial executor with it.
	 */
	@After
	public void stopServer() throws Exception {
		// server stays null when a test never called startArTab, as in
		// textureDownloaderHoldsOneTextureAtATime, and then there is nothing to wait for or stop.
		if (server != null) {
			StartApp.awaitSerialTasks();
			server.stop();
		}
	}

	/** Starts the app with these bindings, opens the AR tab and waits for Scanning. */
	void startArTab(Module module) throws Exception {
		// The injector with the test bindings is built before startApp, so the app started next
		// gets these providers.
		injector = StartApp.appInjectorWith(module);
		tabs = StartApp.startApp();
		// Each test gets a fresh temporary directory, so files served by one test's server are not
		// seen by another.
		server = NetworkProvidersTest.startServer(Files.createTempDirectory("ar-server").toFile());
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		// Draining the main looper lets the tab switch run before ContentManager is fetched and
		// the state polled.
		shadowOf(Looper.getMainLooper()).idle();
		contentManager = injector.getInstance(ContentManager.class);
		awaitState("Scanning");
	}

	/**
	 * Each poll advances the main looper by 100 ms of fake time and compares StartApp.state() with
	 * the wanted state; idleUntil repeats the poll until it returns true.
	 */
	void awaitState(final String state) throws Exception {
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return StartApp.state().equals(state);
			}
		});
	}

	/**
	 * The newline is appended so the call must end a log line: waiting for "changeGalleryImage
	 * photo" is not satisfied by "changeGalleryImage photos".
	 */
	static void awaitNative(final String call) throws Exception {
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return NativeLog.lastCalls().contains(call + "\n");
			}
		});
	}

	/** What the tracker reports when it sees a trackable. */
	void detect(String name) {
		// Clearing the log first means later awaitNative checks see only calls caused by this
		// detection.
		NativeLog.clear();
		injector.getInstance(VideoAR.class).onTrackableDetected(name);
	}

	/** Records each call the listener gets, then passes it on. */
	static VideoAREventHandler recording(final VideoAREventHandler listener, final List<Object[]> heard) {
		// A dynamic proxy for VideoAREventHandler: each call is recorded and then forwarded to the
		// real listener with its return value, so the app behaves as it would without the
		// recording.
		return (VideoAREventHandler) Proxy.newProxyInstance(VideoAREventHandler.class.getClassLoader(), new Class<?>[] { VideoAREventHandler.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				heard.add(new Object[] { method.getName(), args == null ? null : args[0] });
				return method.invoke(listener, args);
			}
		});
	}

	/**
	 * Matches on the method name only; order and arguments of the recorded calls are ignored.
	 */
	boolean heard(String method) {
		for (Object[] call : heard)
			if (call[0].equals(method))
				return true;
		return false;
	}

	@Test
	public void downloadedImageBecomesTheTexture() throws Exception {
		startArTab(NETWORK);
		detect("photo");
		awaitState("Active");
		awaitNative("changeGalleryImage photo");
		// The downloaded image is expected as a file named after the "photo" trackable in the
		// app's private files.
		assertTrue(tabs.getFileStreamPath("testset_photo.jpg").isFile());
	}

	@Test
	public void undecodableOrLocalImageShowsTheBundledErrorImage() throws Exception {
		startArTab(NETWORK);
		NativeLog.clear();
		// The ImageContext is built directly and given the ContentManager as handler, so only the
		// local-content path runs, without a detection.
		ImageContext local = injector.getInstance(ImageContext.class);
		local.setHandler(contentManager);
		ContentPackImage pack = new ContentPackImage("local");
		pack.setLocalContent(true);
		local.initialize(pack);
		awaitNative("changeGalleryImage local");
		assertFalse(server.requests.toString().contains("local"));
		// the texture lock is given back once the GL thread has used the texture
		Semaphore lock = ReflectionHelpers.getField(injector.getInstance(TextureDownloader.class), "textureLock");
		// One free permit means no texture is held; a held texture would make the request for
		// "broken" below be dropped, as textureDownloaderHoldsOneTextureAtATime shows.
		StartApp.idleUntil(() -> lock.availablePermits() == 1);

		detect("broken");
		awaitState("Active");
		awaitNative("changeGalleryImage broken");
	}

	/**
	 * Swipes through EngineAR, checks that the index changed at once, then waits for the new
	 * texture of "trio" and for isChangingTexture to clear, so the next swipe does not arrive
	 * while a texture change is still running.
	 */
	void swipe(Swipe direction, int index) throws Exception {
		final GalleryContext gallery = (GalleryContext) StartApp.context();
		NativeLog.clear();
		injector.getInstance(EngineAR.class).onSwipe(direction);
		assertEquals(direction.name(), index, ((ContentPackGallery) gallery.getPack()).getCurrentIndex());
		awaitNative("changeGalleryImage trio");
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !(Boolean) ReflectionHelpers.getField(gallery, "isChangingTexture");
			}
		});
	}

	@Test
	public void galleryStepsOnSwipesClicksAndTimer() throws Exception {
		startArTab(NETWORK);
		detect("trio");
		awaitState("Active");
		awaitNative("changeGalleryImage trio");
		ContentPackGallery pack = (ContentPackGallery) StartApp.context().getPack();
		assertEquals(0, pack.getCurrentIndex());
		// With three images, Left and Top step back and Right and Bottom step forward, wrapping: 0
		// to 2, 2 to 0, 0 to 1, 1 to 0.
		swipe(Swipe.Left, 2);
		swipe(Swipe.Right, 0);
		swipe(Swipe.Bottom, 1);
		swipe(Swipe.Top, 0);

		EngineAR engine = injector.getInstance(EngineAR.class);
		engine.onClick(); // automatic stepping off
		// 4.5 s is longer than the 4 s period, so a running timer would have stepped the index by
		// now.
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pack.getCurrentIndex());
		engine.onClick(); // on again: one step now, then one every 4 s
		assertEquals(1, pack.getCurrentIndex());
		awaitNative("changeGalleryImage trio");
		// The step to 2 must come from the timer; more than 3.5 s must pass, allowing slack below
		// the 4 s period.
		final long start = System.currentTimeMillis();
		final ContentPackGallery shown = pack;
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getCurrentIndex() == 2;
			}
		});
		assertTrue(System.currentTimeMillis() - start > 3500);
	}

	@Test
	public void galleryTimerEndsWithTheGallery() throws Exception {
		startArTab(NETWORK);
		detect("trio");
		awaitState("Active");
		Timer timer = ReflectionHelpers.getField(StartApp.context(), "galleryTimer");
		contentManager.onPause(); // the content is destroyed
		try {
			// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
			// so reaching the catch shows onPause cancelled it.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the gallery's timer still runs");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void emptyGalleryShowsNoImage() throws Exception {
		startArTab(Modules.override(NETWORK).with(CLOUD));
		// The "none" trackable is registered by hand with gallery metadata and no other argument;
		// after a Right swipe the index must still be 0, with no advance and no wrap.
		contentManager.registerTrackable("none", NetworkProvidersTest.metadata("gallery"));
		detect("none");
		awaitState("Active");
		injector.getInstance(EngineAR.class).onSwipe(Swipe.Right);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ContentPackGallery) StartApp.context().getPack()).getCurrentIndex());
	}

	@Test
	public void failedGalleryDownloadIsAConnectionError() throws Exception {
		startArTab(NETWORK);
		// The recording proxy is installed before the detection, so the load error it triggers is
		// captured.
		contentManager.setListener(recording(contentManager.getListener(), heard));
		detect("album");
		awaitState("NetError");
		assertTrue(heard("onDataLoadError"));
		// the page leaves the view and the user the tab, so no retry of it reaches a later test's server
		contentManager.onTrackableLost("album");
		contentManager.onPause();
	}

	@Test
	public void imageResumedBeforeItsDownloadLoadsNothing() throws Exception {
		startArTab(NETWORK);
		ImageContext image = injector.getInstance(ImageContext.class);
		ContentPackImage pack = new ContentPackImage("photo");
		// Pointing at the stub server means the download cannot finish before resume runs on this
		// thread.
		pack.setImageUrl(NetworkProvidersTest.SERVER + "a.jpg");
		image.initialize(pack);
		image.resume(); // the download has not answered yet
		Semaphore lock = ReflectionHelpers.getField(injector.getInstance(TextureDownloader.class), "textureLock");
		// The permit is still free: resuming before the download answered took no texture.
		assertEquals(1, lock.availablePermits());
	}

	@Test
	public void textureDownloaderHoldsOneTextureAtATime() throws Exception {
		// No server and no app start: the downloader is driven directly, with ApkContentProvider
		// supplying the bundled error.png.
		injector = StartApp.appInjectorWith(NETWORK);
		TextureDownloader downloader = injector.getInstance(TextureDownloader.class);
		ApkContentProvider apk = injector.getInstance(ApkContentProvider.class);
		final List<String> updated = new ArrayList<String>();
		TextureDownloader.UpdateHandler handler = new TextureDownloader.UpdateHandler() {
			public void handleUpdate(String trackableName) {
				updated.add(trackableName);
			}
		};
		downloader.requestFileTexture("a", "error.png", apk, handler);
		downloader.requestFileTexture("b", "error.png", apk, handler); // dropped: "a" is not used yet
		// "a" was decoded with a positive width, and only its handler call was made, so "b" was
		// neither loaded nor reported.
		assertTrue(downloader.getTexture("a").mWidth > 0);
		assertEquals(1, updated.size());
		downloader.reportTextureUsed();
		try {
			// A file the provider cannot supply throws IOException from requestFileTexture.
			downloader.requestFileTexture("c", "no-such-file.jpg", injector.getInstance(IContentProvider.class), handler);
			fail();
		} catch (java.io.IOException expected) {
		}
		downloader.requestFileTexture("d", "error.png", apk, handler); // a failed load gave the lock back
		// The handler heard only "a" and "d": "b" was dropped and "c" failed.
		assertEquals(Arrays.asList("a", "d"), updated);
	}

	@Test
	public void webPageOpensExternallyAndBackClosesIt() throws Exception {
		startArTab(CLOUD);
		contentManager.setListener(recording(contentManager.getListener(), heard));
		contentManager.registerTrackable("site", NetworkProvidersTest.metadata("html", NetworkProvidersTest.SERVER + "page.html"));
		detect("site");
		// The web content is created asynchronously, so the test waits for a context before
		// reading its webView field.
		StartApp.idleUntil(() -> StartApp.context() != null);
		WebView webView = ReflectionHelpers.getField(StartApp.context(), "webView");
		assertEquals(NetworkProvidersTest.SERVER + "page.html", shadowOf(webView).getLastLoadedUrl());
		for (int page = 0; page < 2; page++) // as the engine reports finished pages
			shadowOf(webView).getWebViewClient().onPageFinished(webView, NetworkProvidersTest.SERVER + "page.html");
		// Although two pages finished, onWebsiteRequest is counted once below and carries the same
		// WebView.
		assertEquals("External", StartApp.state());
		int opened = 0;
		for (Object[] call : heard)
			if (call[0].equals("onWebsiteRequest")) {
				assertSame(webView, call[1]);
				opened++;
			}
		assertEquals(1, opened);

		// Back from External returns to Scanning and tells the listener onExternalClosed.
		tabs.onBackPressed();
		assertEquals("Scanning", StartApp.state());
		assertTrue(heard("onExternalClosed"));
	}

	@Test
	public void webPageLeftBeforeItLoadsIsFreed() throws Exception {
		startArTab(CLOUD);
		contentManager.registerTrackable("site", NetworkProvidersTest.metadata("html", NetworkProvidersTest.SERVER + "page.html"));
		detect("site");
		StartApp.idleUntil(() -> StartApp.context() != null);
		WebView webView = ReflectionHelpers.getField(StartApp.context(), "webView");
		// The trackable is lost before any page finished loading; the state still returns to
		// Scanning and the WebView is destroyed.
		contentManager.onTrackableLost("site");
		assertEquals("Scanning", StartApp.state());
		assertTrue(shadowOf(webView).wasDestroyCalled());
	}
}
