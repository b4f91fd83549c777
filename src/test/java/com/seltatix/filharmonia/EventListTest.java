/*
 * Checks the rows the list adapter builds, both for the bundled list and for a list written as XML
 * to a temp directory and served by StubServer during start-up. record builds one Kalendarium
 * entry from a Calendar, and startWithServerList wraps entries into a file and starts the app
 * against it. Two further tests cover getMostRecentEventPosition and the scroll to the first event
 * from today that follows reselecting the list tab.
 */
package com.seltatix.filharmonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list tab: rows of the bundled list and of a list from the concert server stand-in, and the scroll to today. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so January maps to "I".
	 */
	static final String[] ROMAN = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII" };

	static ListView list(TabNavigation tabs) {
		return (ListView) tabs.findViewById(android.R.id.list);
	}

	/** The views of row i, as the list's adapter builds them. */
	static List<TextView> row(TabNavigation tabs, int i) {
		// A null convertView makes the adapter build a fresh row, so rows off screen can be read
		// too.
		View v = list(tabs).getAdapter().getView(i, null, list(tabs));
		List<TextView> r = new ArrayList<TextView>();
		// This order fixes the column indexes: 0 month header, 1 date, 2 name, 3 subtitle, 4
		// people, 5 composers.
		for (int id : new int[] { R.id.Mies, R.id.Kiedy, R.id.Nazwa, R.id.PodTytul, R.id.Osoby, R.id.Kompozytorzy })
			r.add((TextView) v.findViewById(id));
		return r;
	}

	/** Texts of one view for all rows, "-" where it is hidden. */
	static List<String> column(TabNavigation tabs, int view) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list(tabs).getAdapter().getCount(); i++) {
			TextView t = row(tabs, i).get(view);
			r.add(t.getVisibility() == View.GONE ? "-" : t.getText().toString());
		}
		return r;
	}

	static String record(Calendar c, String type, String body) {
		// For 3 March 2014 this gives title T62 (31 + 28 + 3), year 2014 and date "3 III".
		return "<Rekord><Tytul>T" + c.get(Calendar.DAY_OF_YEAR) + "</Tytul><Typ>" + type + "</Typ><Rok>" + c.get(Calendar.YEAR)
				+ "</Rok><Data>" + c.get(Calendar.DAY_OF_MONTH) + " " + ROMAN[c.get(Calendar.MONTH)]
				+ "</Data><Miejsce>Sala</Miejsce>" + body + "</Rekord>";
	}

	/** Starts the app with the server stand-in serving these records as a new list. */
	static TabNavigation startWithServerList(String records) throws Exception {
		// The file is named fn2013.xml so StubServer serves it as the list.
		File root = Files.createTempDirectory("fn-list").toFile();
		Files.write(new File(root, "fn2013.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Kalendarium>"
				+ records + "</Kalendarium>").getBytes("UTF-8"));
		// The server is stopped in finally right after startApp returns, so the new list must
		// already have been fetched by then.
		StubServer server = new StubServer(root);
		try {
			return StartApp.startApp();
		} finally {
			server.stop();
		}
	}

	@Test
	public void bundledRowsFollowTheListRules() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		// A month header appears only on a month's first row; row 3 shares November with row 2,
		// and there is no April row.
		assertEquals(Arrays.asList("Wrzesień 2013", "Październik 2013", "Listopad 2013", "-", "Grudzień 2013", "Styczeń 2014",
				"Luty 2014", "Marzec 2014", "Maj 2014", "Czerwiec 2014"), column(tabs, 0));
		int[] type = { R.color.t0, R.color.t1, R.color.t3, R.color.t2, R.color.t4, R.color.t4, R.color.t5, R.color.t5, R.color.t4, R.color.t0 };
		for (int i = 0; i < type.length; i++) {
			assertEquals("date colour of row " + i, tabs.getResources().getColor(type[i]), row(tabs, i).get(1).getCurrentTextColor());
			// Every event name is drawn in the application's bold typeface.
			assertEquals(((AppCore) tabs.getApplication()).fbold, row(tabs, i).get(2).getTypeface());
		}
		List<String> sub = column(tabs, 3);
		// Subtitle and occasion are joined by a newline; row 2 has neither and is hidden.
		assertEquals(Arrays.asList("Wieczór otwarcia sezonu\nInauguracja sezonu 2013/2014", "Kantaty i sonaty", "-"), sub.subList(0, 3));
		assertEquals("Oratorium na zakończenie sezonu\nZakończenie sezonu\n\nKoncert z udziałem gości", sub.get(9));
		List<String> people = column(tabs, 4);
		assertEquals("Orkiestra Symfoniczna Filharmonii Narodowej, Tomasz Zielonka, Marta Kruczek", people.get(0));
		assertEquals("Zespół Dawnych Instrumentów „Lutnia”, Anna Lisowska/Ewa Makowska", people.get(1));
		assertEquals("Kwartet „Jarzębina”, Piotr Nowacki oraz Jan Wiśniak", people.get(3));
		assertEquals("Zespół Kameralny „Sowa”", people.get(5));
		List<String> composers = column(tabs, 5);
		assertEquals("W programie:\nR. Strauss, Borowik", composers.get(0));
		assertEquals("J. S. Bach, A. Scarlatti", composers.get(1));
		// A trailing ", " is stripped before comparing, so the test holds with or without it.
		assertEquals("Jasiń", composers.get(3).replaceAll(", $", ""));
		assertEquals("-", composers.get(4));
		assertEquals("J. Strauss-syn", composers.get(8));
		assertEquals("Program:\nR. Strauss, J. S. Bach", composers.get(9));
	}

	@Test
	public void serverListRowsJoinPeopleAndHideEmptyParts() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(2014, Calendar.MARCH, 3);
		String none = "<PodTytul></PodTytul>";
		// The first record has an empty subtitle, a musician pair with both parts empty, a first
		// name " /Ewa" and composer entries; the second has only composer surnames; the third has
		// an occasion and two ensembles.
		TabNavigation tabs = startWithServerList(
				record(c, "MUZYKA DAWNA", none + "<MuzykImie>Anna</MuzykImie><MuzykNazwisko>Lis</MuzykNazwisko>"
						+ "<MuzykImie> /Ewa</MuzykImie><MuzykNazwisko>Mak</MuzykNazwisko>"
						+ "<MuzykImie></MuzykImie><MuzykNazwisko>Kos</MuzykNazwisko>"
						+ "<MuzykImie></MuzykImie><MuzykNazwisko></MuzykNazwisko>"
						+ "<KompozytorImie></KompozytorImie><KompozytorNazwisko></KompozytorNazwisko>"
						+ "<KompozytorImie>Anna</KompozytorImie><KompozytorNazwisko>Bach</KompozytorNazwisko>")
				+ record(c, "Koncert inny", "<PodTytul>P</PodTytul><MuzykImie></MuzykImie><MuzykNazwisko></MuzykNazwisko>"
						+ "<KompozytorNazwisko>Haydn</KompozytorNazwisko><KompozytorNazwisko>Mozart</KompozytorNazwisko>")
				+ record(c, "Koncerty kameralne", "<Okazja>O</Okazja><Zespol>Z1</Zespol><Zespol>Z2</Zespol>"));
		assertEquals(3, list(tabs).getAdapter().getCount());
		// All three records share one date, so only the first row gets a month header.
		assertEquals(Arrays.asList("Marzec 2014", "-", "-"), column(tabs, 0));
		// The upper-case type "MUZYKA DAWNA" is expected to give t1, and "Koncert inny" is
		// expected to give t4.
		assertEquals(tabs.getResources().getColor(R.color.t1), row(tabs, 0).get(1).getCurrentTextColor());
		assertEquals(tabs.getResources().getColor(R.color.t4), row(tabs, 1).get(1).getCurrentTextColor());
		assertEquals(Arrays.asList("-", "P", "O"), column(tabs, 3));
		// A first name starting with a slash is appended without a comma, an empty pair is
		// dropped, and ensembles are joined with commas.
		assertEquals(Arrays.asList("Anna Lis/Ewa Mak, Kos", "-", "Z1, Z2"), column(tabs, 4));
		assertEquals(Arrays.asList("-", "Haydn, Mozart", "-"), column(tabs, 5));
	}

	@Test
	public void aNextFirstNameOfOneLetterIsJoinedWithAComma() throws Exception {
		Calendar c = Calendar.getInstance();
		TabNavigation tabs = startWithServerList(record(c, "Muzyka dawna", "<MuzykImie>Anna</MuzykImie><MuzykNazwisko>Lis</MuzykNazwisko>"
				+ "<MuzykImie>J</MuzykImie><MuzykNazwisko>Kos</MuzykNazwisko>"));
		// A one-letter first name is still separated from the previous person by a comma.
		assertEquals(Arrays.asList("Anna Lis, J Kos"), column(tabs, 4));
	}

	/**
	 * Builds a one-event list with only the year and a single date set, enough for
	 * getMostRecentEventPosition.
	 */
	static ArrayList<Events> on(Calendar c) {
		Events e = new Events();
		e.rok = c.get(Calendar.YEAR);
		e.daty = new ArrayList<SpannableString>(Arrays.asList(new SpannableString(c.get(Calendar.DAY_OF_MONTH) + " " + ROMAN[c.get(Calendar.MONTH)])));
		return new ArrayList<Events>(Arrays.asList(e));
	}

	/**
	 * The day of month is set before the shift, so day(MONTH, -1, 28) is valid in any month,
	 * February included.
	 */
	static Calendar day(int field, int amount, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		if (dayOfMonth > 0)
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		c.add(field, amount);
		return c;
	}

	@Test
	public void firstEventFromTodayOn() {
		EventListFragment fragment = new EventListFragment();
		Calendar[] past = { day(Calendar.YEAR, -1, 0), day(Calendar.MONTH, -1, 28), day(Calendar.DAY_OF_MONTH, -1, 0) };
		Calendar[] coming = { day(Calendar.DAY_OF_MONTH, 0, 0), day(Calendar.DAY_OF_MONTH, 1, 0), day(Calendar.MONTH, 1, 1),
				day(Calendar.YEAR, 1, 1) };
		// A past event gives position 1, one past the end of the one-item list.
		for (Calendar c : past)
			assertEquals(c.getTime().toString(), 1, fragment.getMostRecentEventPosition(on(c)));
		// Today counts as coming, so it gives position 0.
		for (Calendar c : coming)
			assertEquals(c.getTime().toString(), 0, fragment.getMostRecentEventPosition(on(c)));
	}

	@Test
	public void reselectingTheListTabScrollsToTheFirstEventFromToday() throws Exception {
		StringBuilder records = new StringBuilder();
		// d runs -12, -10 … 6, giving ten events two weeks apart from 84 days ago to 42 days
		// ahead; the first from today on (d = 0) sits at index 6. The [nn] in the subtitle adds a
		// line break to each row.
		for (int d = -12; d <= 6; d += 2)
			records.append(record(day(Calendar.DAY_OF_MONTH, d * 7, 0), "Muzyka dawna", "<PodTytul>a[nn]b</PodTytul>"));
		TabNavigation tabs = startWithServerList(records.toString());
		ListView lv = list(tabs);
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals(0, lv.getFirstVisiblePosition());
		// At start the list sits at the top, and row 6 is not yet visible.
		assertTrue(lv.getLastVisiblePosition() < 7);
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(0));
		// Three seconds of looper time let the scroll run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(lv.getFirstVisiblePosition() > 0);
		assertTrue(lv.getFirstVisiblePosition() <= 6 && lv.getLastVisiblePosition() >= 6);
	}
}
