/*
 * Exercises the package's helpers under Robolectric, one test per concern, asserting on returned
 * strings, written files and the order of recorded callbacks. The async-task tests append each
 * callback, with the thread it ran on, to a list, then spin the main looper with
 * StartApp.idleUntil until the final entry appears. One test swaps DebugLog.loggerInstance for a
 * proxy that throws and puts the original back in a finally block, so later code logs normally.
 */
package com.seltatix.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.seltatix.filharmonia.StartApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

	@Test
	public void dateFormatterWritesReadsAndGuardsMidnight() {
		Calendar c = new GregorianCalendar(2013, Calendar.OCTOBER, 5, 19, 3, 9);
		// Dates are written as year.month.day-hour:minute:second with two-digit fields, and
		// deserialize must give back the same instant.
		assertEquals("2013.10.05-19:03:09", DateFormatter.serialize(c));
		assertEquals(c.getTime(), DateFormatter.deserialize("2013.10.05-19:03:09"));
		// A string in another layout does not parse and throws rather than returning null.
		assertThrows(RuntimeException.class, () -> DateFormatter.deserialize("05.10.2013"));
		// An hour of 24 becomes 00 and the date is left as it is; any other hour passes through
		// unchanged.
		assertEquals("2013.10.05-00:24:24", DateFormatter.guardMidnight("2013.10.05-24:24:24"));
		assertEquals("2013.10.05-12:24:00", DateFormatter.guardMidnight("2013.10.05-12:24:00"));
		// onlyDateReversed keeps only the date and flips it to day.month.year; onlyMinuteOfGoal
		// drops the seconds of a time.
		assertEquals("05.10.2013", DateFormatter.onlyDateReversed("2013.10.05-19:03:09"));
		assertEquals("19:03", DateFormatter.onlyMinuteOfGoal("19:03:09"));
	}

	@Test
	public void dateFormatterDifferencesAndComparisons() {
		// The second string is subtracted from the first: 20:30 minus 19:00 is 90 minutes, or
		// 5,400,000 ms, and a start one day before the end gives -86,400,000.
		assertEquals(90 * 60000L, DateFormatter.differenceMiliseconds("2013.10.05-20:30:00", "2013.10.05-19:00:00"));
		assertEquals(-86400000L, DateFormatter.differenceMiliseconds("2013.01.01-00:00:00", "2013.01.02-00:00:00"));
		// compareDates has compareTo's sign, and the year-boundary case shows that the year counts
		// before the clock time.
		assertTrue(DateFormatter.compareDates("2013.10.05-19:00:00", "2013.10.05-19:00:01") < 0);
		assertEquals(0, DateFormatter.compareDates("2013.10.05-19:00:00", "2013.10.05-19:00:00"));
		assertTrue(DateFormatter.compareDates("2014.01.01-00:00:00", "2013.12.31-23:59:59") > 0);
		assertTrue(DateFormatter.compareDates(DateFormatter.eternityInThePast(), DateFormatter.currentDateFormatted()) < 0);
		// The far-future value uses the same layout with a fixed year.
		assertTrue(DateFormatter.eternityInTheFutureDateFormatted().startsWith("2200."));
	}

	@Test
	public void queryRendersClausesInCallOrder() {
		// Every clause object writes into the query's shared text in call order, so
		// select.toString also renders the parts added through later objects.
		Query q = new Query();
		Query.QuerySelect select = q.select("e.id").and("e.name").as("n");
		q.from("events").as("e").innerJoin("halls h").on("h.id = e.hall").innerJoin("kinds k");
		// q.new QueryJoinAs() continues the same query from a fresh join step; where(null) adds
		// nothing, and an and after a where joins with the word and.
		q.new QueryJoinAs().onEquals("k.id", "e.kind").where(null).where("e.year = 2013").and("k.id > 2")
				.orderByAsc("e.day").orderByDesc("e.hour").limit(5);
		assertEquals("select e.id, e.name as n from events as e inner join halls h on h.id = e.hall"
				+ " inner join kinds k on k.id = e.kind where e.year = 2013 and k.id > 2"
				+ " order by e.day asc  order by e.hour desc  limit 5", select.toString());
		StringBuilder from = new StringBuilder("select *");
		// QueryFrom also accepts an outside builder and appends its from clause to that text.
		q.new QueryFrom(from).from("halls");
		assertEquals("select * from halls", from.toString());
	}

	@Test
	public void valuedSwitchFirstMatchWinsAndEqualCasesOrNoMatchThrow() {
		// A case with a null result does not count as a match, so the second "b" is no duplicate
		// and 2 wins; the later "c" case differs and is ignored.
		assertEquals(Integer.valueOf(2), Switch.valued("b", String.class, Integer.class)
				.caseOf("a", 1).caseOf("b", null).caseOf("b", 2).caseOf("c", 2).getResult());
		ValuedSwitch<String, Integer> matched = Switch.valued("b", String.class, Integer.class).caseOf("b", 1);
		// Once a case has matched, another case with the same value throws.
		assertThrows(RuntimeException.class, () -> matched.caseOf("b", 3));
		// SwitchIntoSelector.from builds the same kind of switch with the result type given first;
		// with no matching case, getResult throws.
		ValuedSwitch<String, Integer> none = new SwitchIntoSelector<Integer>().<String, Integer>from("x", String.class).caseOf("a", 1);
		assertThrows(RuntimeException.class, none::getResult);
	}

	@Test
	public void fileAccessWritesOnceKeepsExistingAndClearsTheFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "fn/cache");
		// All 20000 bytes are written, and the returned path is the file's absolute path under
		// external storage.
		String path = FileAccess.ensureFile("fn/cache", new ByteArrayInputStream(new byte[20000]), "big.bin");
		assertEquals(new File(dir, "big.bin").getAbsolutePath(), path);
		assertEquals(20000, new File(path).length());

		path = FileAccess.ensureFile("fn/cache", new ByteArrayInputStream("first".getBytes()), "a.txt");
		ByteArrayInputStream second = new ByteArrayInputStream("second".getBytes());
		// An existing file is kept and its path returned without reading the new stream: all six
		// bytes of "second" are still available.
		assertEquals(path, FileAccess.ensureFile("fn/cache", second, "a.txt"));
		assertEquals("first", new String(Files.readAllBytes(new File(path).toPath())));
		assertEquals(6, second.available());

		// clearCache empties the folder, and a folder that does not exist is created.
		FileAccess.clearCache("fn/cache");
		assertEquals(0, dir.list().length);
		FileAccess.clearCache("fn/new");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "fn/new").isDirectory());
	}

	@Test
	public void fileAccessKeepsNoFileWhoseStreamFailed() throws Exception {
		// The stream yields "part" and then throws IOException, like a transfer cut in the middle.
		InputStream cut = new SequenceInputStream(new ByteArrayInputStream("part".getBytes()), new InputStream() {
			public int read() throws IOException { throw new IOException("cut"); }
		});
		assertThrows(FileNotSavedInCacheException.class, () -> FileAccess.ensureFile("fn/cache", cut, "b.txt"));
		// No partial file stayed behind, since this call writes "whole" instead of returning an
		// existing file.
		String path = FileAccess.ensureFile("fn/cache", new ByteArrayInputStream("whole".getBytes()), "b.txt");
		assertEquals("whole", new String(Files.readAllBytes(new File(path).toPath())));
	}

	private static String thread() {
		// Names the thread by comparing its looper with the main looper.
		return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
	}

	@Test
	public void asyncTasksHandTheResultToTheGuiThread() throws Exception {
		final List<String> calls = new ArrayList<String>();
		new BestAsyncTask() {
			protected void onBackground() { calls.add("best " + thread()); }
			protected void onGuiThread() { calls.add("best gui " + thread()); }
			protected void onException() { calls.add("best exception"); }
			protected void onFinally() { calls.add("best finally"); }
		}.run();
		StartApp.idleUntil(() -> calls.contains("best finally"));
		// BestAsyncTask starts with run and has no result; BetterAsyncTask starts with execute and
		// hands onBackground's return value to onGuiThread.
		new BetterAsyncTask<Integer>() {
			protected Integer onBackground() { calls.add("better " + thread()); return 7; }
			protected void onGuiThread(Integer result) { calls.add("better gui " + result + " " + thread()); }
			protected void onException() { calls.add("better exception"); }
			protected void onFinally() { calls.add("better finally"); }
		}.execute();
		StartApp.idleUntil(() -> calls.contains("better finally"));
		// Expected order: background work off the main thread, the GUI step on main with the
		// result, then finally; onException never runs on success.
		assertEquals(Arrays.asList("best background", "best gui main", "best finally",
				"better background", "better gui 7 main", "better finally"), calls);
	}

	/**
	 * Carries the throwable handed to the logger, so the test can read its message.
	 */
	static class Exit extends RuntimeException {
		Exit(Throwable cause) { super(cause); }
	}

	@Test
	public void asyncTasksHandErrorsToOnExceptionWhichMustRethrow() throws Exception {
		final List<String> calls = new ArrayList<String>();
		final Exception boom = new Exception("boom");
		new BestAsyncTask() {
			protected void onBackground() throws Exception { throw boom; }
			protected void onGuiThread() { calls.add("best gui"); }
			// After onBackground throws, onGuiThread is skipped and onException runs on the main
			// thread, where rethrowExceptions throws the stored exception to be caught.
			protected void onException() {
				try { rethrowExceptions(); } catch (Exception e) { calls.add("best " + e.getMessage() + " " + thread()); }
			}
			protected void onFinally() { calls.add("best finally"); }
		}.run();
		StartApp.idleUntil(() -> calls.contains("best finally"));
		new BetterAsyncTask<Integer>() {
			protected Integer onBackground() throws Exception { throw boom; }
			protected void onGuiThread(Integer result) { calls.add("better gui"); }
			protected void onException() {
				try { rethrowExceptions(); } catch (Exception e) { calls.add("better " + e.getMessage()); }
			}
			protected void onFinally() { calls.add("better finally"); }
		}.execute();
		StartApp.idleUntil(() -> calls.contains("better finally"));
		assertEquals(Arrays.asList("best boom main", "best finally", "better boom", "better finally"), calls);

		BestAsyncTask idle = new BestAsyncTask() {
			protected void onBackground() { }
			protected void onException() { }
		};
		// With no stored exception, rethrowExceptions throws its own RuntimeException.
		assertEquals("No exceptions.", assertThrows(RuntimeException.class, idle::rethrowExceptions).getMessage());

		// An onException that does not rethrow: the error goes to the log, then the process would
		// exit; a log that throws stops it before the exit.
		Logger log = DebugLog.loggerInstance;
		DebugLog.loggerInstance = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(),
				new Class<?>[] { Logger.class }, (p, m, a) -> { throw new Exit((Throwable) a[a.length - 1]); });
		try {
			for (int i = 0; i < 2; i++) {
				Runnable task = i == 0 ? new BestAsyncTask() {
					protected void onBackground() throws Exception { throw boom; }
					protected void onException() { calls.add("ignored"); }
					protected void onFinally() { calls.add("finally"); }
				} : new BetterAsyncTask<Integer>() {
					protected Integer onBackground() throws Exception { throw boom; }
					protected void onException() { calls.add("ignored"); }
					protected void onFinally() { calls.add("finally"); }
				}::execute;
				task.run();
				// idleUntil with a condition that never holds can only end through the exception
				// from the logger.
				Exit exit = assertThrows(Exit.class, () -> StartApp.idleUntil(() -> false));
				// The logged throwable reports that onException returned without calling
				// rethrowExceptions.
				assertEquals("rethrowExceptions was not invoked.", exit.getCause().getMessage());
			}
		} finally {
			DebugLog.loggerInstance = log;
		}
		// The first four entries come from the earlier tasks; after them only the two onException
		// calls appear, since Exit leaves both onFinally calls unreached.
		assertEquals(Arrays.asList("ignored", "ignored"), calls.subList(4, calls.size()));
	}

	@Test
	public void deviceInfoJoinsItsPartsInOrderOrIsEmpty() {
		Application app = RuntimeEnvironment.getApplication();
		DeviceInfoProvider info = RoboGuice.getInjector(app).getInstance(DeviceInfoProvider.class);
		String id = info.getDeviceId();
		// The id is a UUID-shaped string of lowercase hex in 8-4-4-4-12 groups.
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		// The info string joins the id, the OS, the API level and the Build device, model and
		// product, with the app version after v:.
		assertEquals(id + ",OS:Android,api:35-" + Build.DEVICE + "-" + Build.MODEL + "-" + Build.PRODUCT + "-v:1.0",
				info.getDeviceInfoString());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setReadPhoneStatePermission(false);
		try {
			// Re-initializing without the phone-state permission leaves the info string empty,
			// while the version is still read.
			info.initialize(app);
			assertEquals("", info.getDeviceInfoString());
			assertEquals("1.0", info.getVersion());
		} finally {
			// The permission flag is restored, so the shadow's changed state does not carry past
			// this test.
			shadowOf(tm).setReadPhoneStatePermission(true);
		}
	}
}
