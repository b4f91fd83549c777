/*
 * Checks the content providers and the HTTP downloader against a local StubServer that serves
 * files from a temporary folder. Each test gets a fresh folder and server from setUp, and tearDown
 * stops that server; startServer fills the folder with per-trackable JSON descriptors, gallery
 * lists and image files, and the providers come from the application's RoboGuice injector.
 * Asynchronous downloads report through callbacks, and the tests spin the main looper with
 * StartApp.idleUntil until a flag set in the callback turns true. Cloud metadata is built as JSON
 * by metadata and encrypted with KEY by encrypt before it is registered.
 */
package com.seltatix.VideoAR;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Application;

import com.google.inject.Injector;
import com.seltatix.VideoAR.content.*;
import com.seltatix.VideoAR.networking.HttpGetDownloader;
import com.seltatix.VideoAR.networking.RequestException;
import com.seltatix.VideoAR.networking.UpdateAppNeededException;
import com.seltatix.VideoAR.other.ITrackableProvider;
import com.seltatix.androidutils.CancellableToken;
import com.seltatix.filharmonia.StartApp;
import com.seltatix.fn.FnContentConfig;
import com.seltatix.stubs.StubServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** The network and cloud providers against the AR content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProvidersTest {
	static final String SERVER = "http://ar-server.example/";
	/**
	 * The sixteen UTF-8 bytes of this string are the AES key used by encrypt, and KeyedConfig
	 * gives the same string to the config, so the config carries the key the metadata was
	 * encrypted with.
	 */
	static final String KEY = "0123456789abcdef";

	/** The app's config with a metadata key, as a cloud-recognition caller sets it. */
	public static class KeyedConfig extends FnContentConfig {
		@Override
		public ContentConfig getConfig() {
			// Takes the parent's config and sets only the metadata key on it before returning it.
			ContentConfig config = super.getConfig();
			config.setMetadataCryptoKey(KEY);
			return config;
		}
	}

	File root;
	StubServer server;
	Application app = RuntimeEnvironment.getApplication();
	Injector injector;

	/**
	 * Server files for trackables photo (image), broken (an image that does not decode), film (video),
	 * album (gallery of a, missing, b), trio (gallery of three) and note (text).
	 */
	static StubServer startServer(File root) throws Exception {
		put(root, "api/content/testset/photo.json", "{\"content_type\":\"image\",\"content_url\":\"" + SERVER + "a.jpg\"}");
		put(root, "api/content/testset/film.json", "{\"content_type\":\"video\",\"content_url\":\"" + SERVER + "film.mp4\"}");
		put(root, "api/content/testset/album.json", "{\"content_type\":\"gallery\",\"content_url\":\"" + SERVER + "album.json\"}");
		put(root, "api/content/testset/note.json", "{\"content_type\":\"text\",\"content_url\":\"" + SERVER + "note.txt\"}");
		// The album list puts missing.jpg in the middle, and the folder has no file of that name,
		// so a gallery download gets one failing entry at index 1.
		put(root, "album.json", "[\"" + SERVER + "a.jpg\",\"" + SERVER + "missing.jpg\",\"" + SERVER + "b.jpg\"]");
		put(root, "api/content/testset/broken.json", "{\"content_type\":\"image\",\"content_url\":\"" + SERVER + "bad.jpg\"}");
		put(root, "api/content/testset/trio.json", "{\"content_type\":\"gallery\",\"content_url\":\"" + SERVER + "trio.json\"}");
		// trio names a.jpg twice, so one URL appears at two positions in the list.
		put(root, "trio.json", "[\"" + SERVER + "a.jpg\",\"" + SERVER + "b.jpg\",\"" + SERVER + "a.jpg\"]");
		put(root, "bad.jpg", "not an image");
		// a.jpg and b.jpg are copies of the bundled error.png, so a downloaded texture can be
		// compared with the one loaded from the APK assets.
		Files.copy(Paths.get("src/main/assets/error.png"), new File(root, "a.jpg").toPath());
		Files.copy(Paths.get("src/main/assets/error.png"), new File(root, "b.jpg").toPath());
		return new StubServer(root);
	}

	static void put(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		// Missing parent folders are created first, since descriptors sit several folders below
		// root.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String encrypt(String json) throws Exception {
		// ECB mode takes no IV, so the Base64 text depends only on the key and the JSON; PKCS5
		// padding rounds the plaintext up to whole 16-byte blocks.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes("UTF-8")));
	}

	static String metadata(String type, String... urls) throws Exception {
		StringBuilder list = new StringBuilder();
		// The comma goes before every URL but the first, because the builder is still empty then:
		// ("image", a, b) yields the array ["a","b"].
		for (String url : urls)
			list.append(list.length() == 0 ? "" : ",").append('"').append(url).append('"');
		// The JSON nests one content entry with its type and URL array under contentData, and the
		// whole string is encrypted before it is returned.
		return encrypt("{\"contentData\":{\"content\":[{\"contentType\":\"" + type + "\",\"url\":[" + list + "]}]}}");
	}

	@Before
	public void setUp() throws Exception {
		root = Files.createTempDirectory("ar-server").toFile();
		server = startServer(root);
		injector = RoboGuice.getInjector(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void trackableProviderBuildsThePackOfTheServersType() throws Exception {
		NetworkTrackableProvider provider = injector.getInstance(NetworkTrackableProvider.class);
		// The descriptor's content_type chooses the pack class, so a wrong mapping already fails
		// on the cast, before the assertion runs.
		assertEquals(SERVER + "film.mp4", ((ContentPackVideo) provider.getContent("film")).getFileName());
		assertEquals(SERVER + "a.jpg", ((ContentPackImage) provider.getContent("photo")).getImageUrl());
		ContentPackGallery gallery = (ContentPackGallery) provider.getContent("album");
		// A gallery's URLs come from a second fetch of its content_url and are kept in list order
		// without filtering, including missing.jpg, which has no file.
		assertEquals(asList(SERVER + "a.jpg", SERVER + "missing.jpg", SERVER + "b.jpg"), gallery.getGalleryUrls());
		assertEquals("album", gallery.getTrackableName());
	}

	@Test
	public void trackableProviderFailsOnUnhandledTypeAndUnknownTrackable() throws Exception {
		NetworkTrackableProvider provider = injector.getInstance(NetworkTrackableProvider.class);
		// note has a text type that the provider builds no pack for, and nobody has no descriptor
		// at all; both must end in RequestException.
		for (String name : asList("note", "nobody"))
			try {
				provider.getContent(name);
				fail(name);
			} catch (RequestException expected) {
			}
	}

	@Test
	public void datasetIsDownloadedExtractedAndKeptWhenUnchanged() throws Exception {
		File zip = new File(root, "api/datasets/testset.zip");
		zip.getParentFile().mkdirs();
		Files.copy(Paths.get("src/main/assets/testset.zip"), zip.toPath());
		NetworkDatasetProvider provider = injector.getInstance(NetworkDatasetProvider.class);

		provider.downloadDataset("testset");
		// With no zip stored yet, the request reports hash 0; the trailing ampersand makes the
		// check match the whole parameter value rather than a prefix of a longer one.
		assertTrue(server.requests.get(0), server.requests.get(0).contains("dataset_hash=0&"));
		assertTrue(app.getFileStreamPath("testset.xml").isFile());
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(app.getFileStreamPath("testset.zip").toPath()));

		// Deleting the extracted XML shows whether the second call extracts again.
		app.getFileStreamPath("testset.xml").delete();
		provider.downloadDataset("testset");
		// Now the request carries the MD5 of the stored zip, which equals the server's file, so
		// the answer is 204 and the stored zip is left as it was.
		assertTrue(server.requests.get(1), server.requests.get(1).contains("dataset_hash=" + StubServer.md5(zip) + "&"));
		assertFalse("204 extracts nothing", app.getFileStreamPath("testset.xml").exists());
		assertTrue(app.getFileStreamPath("testset.zip").isFile());
	}

	@Test
	public void galleryIsDownloadedAsNumberedFilesWithFailuresListed() throws Exception {
		NetworkContentProvider provider = injector.getInstance(NetworkContentProvider.class);
		ContentPackGallery pack = (ContentPackGallery) injector.getInstance(NetworkTrackableProvider.class).getContent("album");
		// The lists are synchronized in case the provider fills them from worker threads; done is
		// an array because a local captured by an anonymous class cannot be reassigned.
		final List<String> names = Collections.synchronizedList(new ArrayList<String>());
		List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());
		final boolean[] done = new boolean[2];
		provider.downloadGallery(pack, new CancellableToken(), names, failures, new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		// Files are named after the dataset, the trackable and the position in the list;
		// missing.jpg at index 1 fails, so the names skip 1 rather than renumbering b.jpg.
		assertEquals(asList("testset_album_0.jpg", "testset_album_2.jpg"), names);
		assertEquals(1, failures.size());
		// The file saved for index 2 has b.jpg's exact length, and no file is left for the failed
		// index.
		assertEquals(new File(root, "b.jpg").length(), app.getFileStreamPath("testset_album_2.jpg").length());
		assertFalse(app.getFileStreamPath("testset_album_1.jpg").exists());

		// a cancelled download fetches nothing but still calls back
		int requests = server.requests.size();
		CancellableToken cancelled = new CancellableToken();
		cancelled.cancel();
		provider.downloadGallery(pack, cancelled, new ArrayList<String>(), new ArrayList<Exception>(), new Runnable() {
			public void run() {
				done[1] = true;
			}
		});
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done[1];
			}
		});
		// Equal counts show that the cancelled download sent no request to the server.
		assertEquals(requests, server.requests.size());
	}

	@Test
	public void singleTextureIsSavedUnderItsNameAndLoadedBack() throws Exception {
		NetworkContentProvider provider = injector.getInstance(NetworkContentProvider.class);
		final String[] name = new String[1];
		provider.downloadSingleTexture(SERVER + "a.jpg", "photo", new com.seltatix.VideoAR.other.IContentProvider.SingleLocatorResultHandler() {
			public void handle(String locator) {
				name[0] = locator;
			}
		});
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return name[0] != null;
			}
		});
		// A single texture is saved as dataset_trackable.jpg, and the handler receives that file
		// name, not the URL.
		assertEquals("testset_photo.jpg", name[0]);
		Texture texture = provider.loadTexture(name[0]);
		// a.jpg is a copy of error.png, so the decoded texture must have the bundled asset's width
		// and pixel data.
		Texture bundled = Texture.loadTextureFromApk("error.png", app.getAssets());
		assertEquals(bundled.mWidth, texture.mWidth);
		assertEquals(bundled.mData, texture.mData);

		// a failed download still hands back the locator, whose loading then fails
		name[0] = null;
		provider.downloadSingleTexture(SERVER + "missing.jpg", "gone", locator -> name[0] = locator);
		StartApp.idleUntil(() -> name[0] != null);
		// The locator names a file that was never written.
		assertFalse(app.getFileStreamPath(name[0]).exists());
	}

	@Test
	public void downloaderMapsStatusCodes() throws Exception {
		HttpGetDownloader downloader = injector.getInstance(HttpGetDownloader.class);
		// answer makes the stub reply to that path with the bare status code.
		server.answer("/s204", 204);
		// A 204 gives no entity, so executeGetEntity returns null instead of throwing.
		assertNull(downloader.executeGetEntity(SERVER + "s204"));
		server.answer("/s402", 402);
		server.answer("/s500", 500);
		for (String path : asList("s402", "s500", "missing.jpg"))
			try {
				downloader.executeGetEntity(SERVER + path);
				fail(path);
			} catch (RequestException e) {
				// Comparing the two flags requires UpdateAppNeededException for 402 and for 402
				// alone; 500 and a missing file give a plain RequestException.
				assertEquals(path, path.equals("s402"), e instanceof UpdateAppNeededException);
			}
		// JSON requests: 402 asks for an update, an error with an empty body is a request error
		for (String path : asList("s402", "s500"))
			for (boolean post : new boolean[] { false, true })
				try {
					if (post)
						downloader.executePostJson(new URI(SERVER + path), "{}");
					else
						downloader.executeGetJson(new URI(SERVER + path));
					fail(path);
				} catch (RequestException e) {
					assertEquals(path, path.equals("s402"), e instanceof UpdateAppNeededException);
				}
		// The body holds a non-ASCII character, and pings records what the server received, so
		// equality shows the JSON body reaches the server with that character intact.
		downloader.executePostJson(new URI(SERVER + "api/content_url_rq"), "{\"triggerName\":\"okładka\"}");
		assertEquals("{\"triggerName\":\"okładka\"}", server.pings.get(0));
	}

	@Test
	public void cloudMetadataBecomesThePackOfItsType() throws Exception {
		// An injector built with ArContentTest.CLOUD, whose ITrackableProvider serves content from
		// metadata registered on its ContentManager.
		Injector cloud = StartApp.appInjectorWith(ArContentTest.CLOUD);
		ContentManager contentManager = cloud.getInstance(ContentManager.class);
		ITrackableProvider provider = cloud.getInstance(ITrackableProvider.class);
		contentManager.registerTrackable("poster", metadata("image", SERVER + "a.jpg", SERVER + "b.jpg"));
		contentManager.registerTrackable("album", metadata("gallery", SERVER + "a.jpg", SERVER + "b.jpg"));
		contentManager.registerTrackable("film", metadata("video", SERVER + "film.mp4"));
		contentManager.registerTrackable("site", metadata("html", SERVER + "page.html"));
		// An image pack takes only the first URL of the list, while the gallery keeps both URLs in
		// order.
		assertEquals(SERVER + "a.jpg", ((ContentPackImage) provider.getContent("poster")).getImageUrl());
		assertEquals(asList(SERVER + "a.jpg", SERVER + "b.jpg"), ((ContentPackGallery) provider.getContent("album")).getGalleryUrls());
		assertEquals(SERVER + "film.mp4", ((ContentPackVideo) provider.getContent("film")).getFileName());
		assertEquals(SERVER + "page.html", ((ContentPackHtml) provider.getContent("site")).getUrl());
		try {
			// A trackable that was never registered fails with RequestException.
			provider.getContent("unknown");
			fail();
		} catch (RequestException expected) {
		}
	}
}
