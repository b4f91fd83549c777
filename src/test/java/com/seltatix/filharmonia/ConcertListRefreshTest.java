/*
 * Drives the splash start of the concert app against a StubServer that serves one calendar XML,
 * whose file time gives the Last-Modified date. The app sends HEAD, and only when that date is
 * after the one stored under "last" in its preferences does it GET the file, save it to external
 * storage and store the date. The tests read the outcome from the toast texts, the saved file, the
 * preference and the titles shown by the list tab. Each StartApp.startApp call is a new start
 * within the same test, so toasts and the preference build up across calls.
 */
package com.seltatix.filharmonia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatix.stubs.StubServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The splash's refresh of the concert list from the server, its date rule and its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ConcertListRefreshTest {

	static final long SERVER_DATE = 1390000000000L; // whole seconds, as Last-Modified carries them
	static final List<String> SERVER_TITLES = asList("Koncert z serwera", "Drugi z serwera");
	static final String DOWNLOADING = "Ściągana jest najnowsza lista koncertów";

	File served;
	StubServer server;
	SharedPreferences prefs;

	@Before
	public void serve() throws Exception {
		File root = Files.createTempDirectory("fn-server").toFile();
		served = new File(root, "fn2013.xml");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Kalendarium>\n");
		for (String title : SERVER_TITLES)
			xml.append("<Rekord><Tytul>" + title + "</Tytul><Typ>Muzyka dawna</Typ><Rok>2014</Rok><Data>12 III</Data>"
					+ "<Dzien>śr</Dzien><Godzina>19:00</Godzina><Miejsce>Sala Kameralna</Miejsce></Rekord>\n");
		Files.write(served.toPath(), xml.append("</Kalendarium>\n").toString().getBytes("UTF-8"));
		// The file time becomes the server's Last-Modified header.
		served.setLastModified(SERVER_DATE);
		server = new StubServer(root);
		// The same preferences file the app reads, so tests can seed or inspect the stored date.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Filharmoniar", Context.MODE_PRIVATE);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void newerListIsDownloadedSavedAndShownOnLaterStarts() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		// A download shows two toasts: the downloading notice, then "Ściągnięto" once the file is
		// saved.
		assertEquals(asList(DOWNLOADING, "Ściągnięto"), toasts());
		File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.seltatix.filharmonia/fn.xml");
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
		assertEquals(SERVER_DATE, prefs.getLong("last", -1));
		assertEquals(SERVER_TITLES, titles(tabs));

		// the same file again: only the HEAD request, the saved list
		tabs = StartApp.startApp();
		// The second start sent only HEAD, since the stored date now equals the server's and is
		// not after it.
		assertEquals(asList("HEAD /fn2013.xml", "GET /fn2013.xml", "HEAD /fn2013.xml"), server.requests);
		assertEquals(2, toasts().size());
		assertEquals(SERVER_TITLES, titles(tabs));

		// server down: the saved list
		server.stop();
		// With the server down, the saved file is shown and no toast is added.
		assertEquals(SERVER_TITLES, titles(StartApp.startApp()));
		assertEquals(2, toasts().size());
	}

	@Test
	public void downloadsOnlyWhenLastModifiedIsAfterStoredDate() throws Exception {
		// stored date after the server's
		prefs.edit().putLong("last", SERVER_DATE + 1000).commit();
		// The stored date is later, so nothing is fetched and the bundled list of ten concerts is
		// shown.
		assertEquals(10, titles(StartApp.startApp()).size());
		// no stored date (1000 ms) against a missing header (the epoch)
		prefs.edit().clear().commit();
		server.answer("/fn2013.xml", 200);
		// A bare 200 carries no Last-Modified header, so nothing is fetched.
		assertEquals(10, titles(StartApp.startApp()).size());
		// a server error answer: no date
		server.answer("/fn2013.xml", 404);
		assertEquals(10, titles(StartApp.startApp()).size());
		// All three starts stopped after HEAD.
		assertEquals(asList("HEAD /fn2013.xml", "HEAD /fn2013.xml", "HEAD /fn2013.xml"), server.requests);
		// an unparsable header
		final FilharmoniarActivity splash = Robolectric.buildActivity(FilharmoniarActivity.class).get();
		// onPostExecute receives the header text directly; an unparsable date leads on to the next
		// activity with no toast and no stored date.
		splash.new RequestTask().onPostExecute("Last-Modified: someday");
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).getNextStartedActivity() != null;
			}
		});
		assertEquals(0, toasts().size());
		assertFalse(prefs.contains("last"));
	}

	@Test
	public void failedWriteShowsCardProblemAndOpensBundledList() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.seltatix.filharmonia");
		dir.getParentFile().mkdirs();
		// A plain file where the app's data folder belongs makes saving the download fail.
		assertTrue(dir.createNewFile());
		TabNavigation tabs = StartApp.startApp();
		assertEquals(asList(DOWNLOADING, "Problem z kartą SD"), toasts());
		assertEquals(10, titles(tabs).size());
		// the date stays unset, so the next start tries again
		assertFalse(prefs.contains("last"));
	}

	@Test
	public void cutDownloadKeepsTheSavedList() throws Exception {
		StartApp.startApp();
		// Moving the file time a minute later makes the next start download again.
		served.setLastModified(SERVER_DATE + 60000);
		server.stop();
		server = new StubServer(served.getParentFile()) {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestMethod().equals("HEAD")) {
					super.handle(ex);
					return;
				}
				// A length of 0 means a chunked reply, so the client reads "<?xml" and then finds
				// the connection broken.
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write("<?xml".getBytes());
				ex.getResponseBody().flush();
				throw new IOException("connection lost");
			}
		};
		// The broken download leaves the list saved earlier in place and ends with the
		// card-problem toast.
		assertEquals(SERVER_TITLES, titles(StartApp.startApp()));
		assertEquals(asList(DOWNLOADING, "Ściągnięto", DOWNLOADING, "Problem z kartą SD"), toasts());
	}

	static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			texts.add(ReflectionHelpers.<CharSequence>getField(Shadow.extract(toast), "text").toString());
		return texts;
	}

	static List<String> titles(TabNavigation tabs) {
		ListView list = (ListView) tabs.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Nazwa)).getText().toString());
		return titles;
	}
}
