/*
 * Drives TabNavigation under Robolectric through the path from a tap on a list row to the details
 * screen and back to the list. The helpers start the app, tap rows and read the details views,
 * where "-" marks a hidden view and null marks an absent one. The tests check texts, type colours,
 * badge tints, slide animations, back navigation and activity recreation. Each test returns with
 * onBackPressed before it taps the next row, so only one details screen is ever shown at a time.
 */
package com.seltatix.filharmonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatix.filharmonia.app.AppCore;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The details screen that a tap on a list row opens, and the way back to the list. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

	static TabNavigation start() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		((AppCore) tabs.getApplication()).setRunned();
		return tabs;
	}

	/** A tap on a list row; the fragment transaction runs at once, before the slides are drawn. */
	static void click(TabNavigation tabs, int position) {
		ListView lv = (ListView) tabs.findViewById(android.R.id.list);
		// The ListView keeps only visible rows as children, so the child index is the adapter
		// position minus the first visible position; a position scrolled off screen would give a
		// null child.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
	}

	static void tap(TabNavigation tabs, int position) {
		click(tabs, position);
		// Running the queued main-looper work lets the fragment transaction finish, so the details
		// views can be found afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a details view, "-" when it is hidden and null when no details are shown. */
	static String text(TabNavigation tabs, int id) {
		TextView t = (TextView) tabs.findViewById(id);
		// findViewById returns null once the details fragment is not in the hierarchy, which tests
		// use to tell that the list is back.
		return t == null ? null : t.getVisibility() == View.GONE ? "-" : t.getText().toString();
	}

	static String visible(TabNavigation tabs, int id) {
		// Unlike text, this reads any view type and does not handle a missing view.
		return tabs.findViewById(id).getVisibility() == View.GONE ? "-" : "shown";
	}

	/** From and to of the horizontal slide a view runs, in parts of its width. */
	static String slide(View v) {
		Animation a = v.getAnimation();
		// Reads TranslateAnimation's private fields by reflection; "1.0>0.0" is a slide in from
		// one view width to the right, and "-1.0>0.0" is a slide in from the left.
		return ReflectionHelpers.getField(a, "mFromXValue") + ">" + ReflectionHelpers.getField(a, "mToXValue");
	}

	@Test
	public void tapShowsTheEventAndBackReturnsToTheList() throws Exception {
		TabNavigation tabs = start();
		tap(tabs, 0);
		assertEquals("Koncert inauguracyjny", text(tabs, R.id.Tytul));
		// While the details are shown, the list view is not in the hierarchy at all.
		assertNull(tabs.findViewById(android.R.id.list));
		tabs.onBackPressed();
		assertNull(tabs.findViewById(R.id.Tytul));
		// The bundled list yields ten rows, the same count StartupTest checks.
		assertEquals(10, ((ListView) tabs.findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void tapOpensDetailsOnlyAfterTheFirstRunOrTheStartUpWait() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		final AppCore app = (AppCore) tabs.getApplication();
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() { return app.asyncend; }
		});
		// Setting asyncend back to false after startup makes the app behave as if startup were
		// still running, while the first run is not yet marked done.
		app.asyncend = false;
		tap(tabs, 1);
		// The tap is remembered in app.pos even though no details open.
		assertEquals(1, app.pos);
		assertNull(tabs.findViewById(R.id.Tytul));
		app.asyncend = true;
		tap(tabs, 1);
		assertEquals("Barokowe popołudnie", text(tabs, R.id.Tytul));
		tabs.onBackPressed();
		app.asyncend = false;
		// setRunned alone is enough: details open even with asyncend still false.
		app.setRunned();
		tap(tabs, 2);
		assertEquals("Spotkanie z fortepianem", text(tabs, R.id.Tytul));
	}

	@Test
	public void detailsShowEachSectionAndHideEmptyOnes() throws Exception {
		TabNavigation tabs = start();
		tap(tabs, 0);
		// ids and full are parallel arrays; ab1 and ab2 are the badges, and their texts keep two
		// padding spaces.
		int[] ids = { R.id.data, R.id.Tytul, R.id.podtytul, R.id.okazja, R.id.patron, R.id.zespol, R.id.muzyk, R.id.kompozytor,
				R.id.cytattytul, R.id.cytattekst, R.id.opis, R.id.ab1, R.id.ab2 };
		String[] full = { "27 IX pt 19:30, Sala Koncertowa", "Koncert inauguracyjny", "Wieczór otwarcia sezonu",
				"Inauguracja sezonu 2013/2014", "Patronat: Fundacja Przyjaciół Muzyki\nSponsor: Przykładowy Bank",
				"Orkiestra Symfoniczna Filharmonii Narodowej", "Tomasz Zielonka dyrygent\nMarta Kruczek skrzypce",
				"W programie:\nRichard Strauss - Poemat symfoniczny Wędrowiec\nJan Borowik - Koncert skrzypcowy",
				"z notatnika dyrygenta", "„Muzyka zaczyna się tam, gdzie kończą się słowa”",
				"Sezon otwiera wielka orkiestra i solistka młodego pokolenia.\n\nPo koncercie zapraszamy do foyer.", "  a1  ", "  b2  " };
		for (int i = 0; i < ids.length; i++)
			assertEquals(full[i], text(tabs, ids[i]));
		assertEquals("shown", visible(tabs, R.id.patronwyr));
		tabs.onBackPressed();
		tap(tabs, 2);
		// A null entry skips that check: the patron view of row 2 is not read, and its enclosing
		// patronwyr view is asserted hidden instead.
		String[] few = { "7 XI czw 19:00, Sala Kameralna", "Spotkanie z fortepianem", "-", "-", null, "-",
				"Karol Dąbek fortepian", "Helena Wrzos - Preludia", "-", "-", "Rozmowa o muzyce i krótki recital.", "  ds1  ", "-" };
		for (int i = 0; i < ids.length; i++)
			if (few[i] != null)
				assertEquals(few[i], text(tabs, ids[i]));
		assertEquals(Arrays.asList("-", "shown"), Arrays.asList(visible(tabs, R.id.patronwyr), visible(tabs, R.id.abonamenty)));
		tabs.onBackPressed();
		tap(tabs, 4);
		// Row 4 has no composer section.
		assertEquals("-", text(tabs, R.id.kompozytor));
		tabs.onBackPressed();
		tap(tabs, 9);
		assertEquals(Arrays.asList("13 VI pt 19:30, Sala Koncertowa", "„Na koniec – wielki finał”"),
				Arrays.asList(text(tabs, R.id.data), text(tabs, R.id.cytattekst)));
	}

	@Test
	public void detailsTakeTheTypeColourAndTintTheBadges() throws Exception {
		TabNavigation tabs = start();
		// Per-row type colours, in the same order EventListTest expects for the list's date
		// column.
		int[] type = { R.color.t0, R.color.t1, R.color.t3, R.color.t2, R.color.t4, R.color.t4, R.color.t5, R.color.t5, R.color.t4, R.color.t0 };
		int[] badge = { R.color.a1, R.color.md, R.color.ds1, R.color.k1, R.color.pm1, R.color.dm1, R.color.ds2, R.color.m1, R.color.z1, R.color.c1 };
		for (int i = 0; i < type.length; i++) {
			tap(tabs, i);
			int colour = tabs.getResources().getColor(type[i]);
			for (int id : new int[] { R.id.data, R.id.Tytul, R.id.podtytul, R.id.zespol, R.id.cytattekst })
				assertEquals("row " + i, colour, ((TextView) tabs.findViewById(id)).getCurrentTextColor());
			assertEquals("row " + i, colour, ((ColorDrawable) tabs.findViewById(R.id.separator).getBackground()).getColor());
			// The description stays black whatever the event type.
			assertEquals(tabs.getResources().getColor(R.color.czarny), ((TextView) tabs.findViewById(R.id.opis)).getCurrentTextColor());
			// The badge background is tinted through a PorterDuffColorFilter carrying the
			// subscription colour.
			PorterDuffColorFilter tint = (PorterDuffColorFilter) tabs.findViewById(R.id.ab1).getBackground().getColorFilter();
			assertEquals("row " + i, tabs.getResources().getColor(badge[i]), tint.getColor());
			tabs.onBackPressed();
		}
		// Only row 0 is checked for a second badge, since row 2 hides ab2.
		tap(tabs, 0);
		PorterDuffColorFilter second = (PorterDuffColorFilter) tabs.findViewById(R.id.ab2).getBackground().getColorFilter();
		assertEquals(tabs.getResources().getColor(R.color.b2), second.getColor());
	}

	@Test
	public void backAndTheListTabSlideTheListBackInAndAnotherTapShowsTheOtherEvent() throws Exception {
		TabNavigation tabs = start();
		// click does not idle the looper, so the animation set by the transaction is still
		// attached and can be read.
		click(tabs, 0);
		assertEquals("1.0>0.0", slide(tabs.detailsFragment.getView()));
		tabs.onBackPressed();
		assertEquals("-1.0>0.0", slide(tabs.eventListFragment.getView()));
		tap(tabs, 1);
		assertEquals("Barokowe popołudnie", text(tabs, R.id.Tytul));
		// Reselecting the list tab while details are shown slides the list in the same way back
		// does.
		tabs.getSupportActionBar().selectTab(tabs.getSupportActionBar().getTabAt(0));
		assertEquals("-1.0>0.0", slide(tabs.eventListFragment.getView()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tabs.findViewById(R.id.Tytul));
		tap(tabs, 2);
		assertEquals("Spotkanie z fortepianem", text(tabs, R.id.Tytul));
	}

	@Test
	public void recreatedTabsShowOneListAndDetailsAgain() throws Exception {
		start();
		// A fresh activity built and set up directly, rather than through StartApp.startApp.
		ActivityController<TabNavigation> c = Robolectric.buildActivity(TabNavigation.class).setup();
		c.recreate();
		// After recreation the container cnt holds exactly one child, so the restored fragment is
		// not added twice.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.cnt)).getChildCount());
		tap(c.get(), 0);
		// Recreating while details are shown comes back on the list once the looper is idled.
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(c.get().findViewById(R.id.Tytul));
		tap(c.get(), 1);
		assertEquals("Barokowe popołudnie", text(c.get(), R.id.Tytul));
	}
}
