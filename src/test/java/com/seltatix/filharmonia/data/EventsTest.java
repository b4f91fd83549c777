/*
 * Tests the Events rules for text markup, dates and colours. The tags [b], [i] and [x] become
 * bold, italic and bold-italic spans, and [nn] becomes "\n\n" with a small-size span. Parallel
 * lists of dates, days, hours and places are joined into one line per date. Further tests cover
 * parsing Roman month numerals and day numbers, finding each month's first event, and mapping
 * subscription codes to colours. full sets the static typefaces before it builds an event, and the
 * colour test restores the static fields it overwrites.
 */
package com.seltatix.filharmonia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

import com.seltatix.filharmonia.utils.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The markup, date and colour-code rules of Events. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	static SpannableString s(String t) { return new SpannableString(t); }

	static ArrayList<SpannableString> l(String... t) {
		ArrayList<SpannableString> r = new ArrayList<SpannableString>();
		for (String x : t) r.add(s(x));
		return r;
	}

	/** An event with the given texts; the lists not named are empty. */
	static Events full(String title, String sub, String before, ArrayList<SpannableString> works, String occasion, String desc, String quote) {
		// These statics are set before the constructor runs, since the assertions compare span
		// typefaces with these fields by identity.
		Events.fnorm = Typeface.DEFAULT;
		Events.fbold = Typeface.DEFAULT_BOLD;
		Events.fital = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
		Events.fbita = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		// Arguments are positional; the dates, day-name, hour and place lists have different
		// lengths, which exercises the padding.
		return new Events(s(title), s("Muzyka dawna"), 2014, l("12 III", "13 III"), l("pt"), l("19:30", "18:00"), l("Sala"),
				s(sub), l(), l("Jan"), l("Bach", "Scarlatti"), s(before), l("Bach", "Scarlatti"), s(""),
				s(occasion), l(), l(), l("Johann"), works, s(desc), l(), s(quote), s("z notatnika"));
	}

	/** True when a typeface span from start to end draws with tf. */
	static boolean font(Spanned t, int start, int end, Typeface tf) {
		for (CustomTypefaceSpan span : t.getSpans(0, t.length(), CustomTypefaceSpan.class)) {
			TextPaint paint = new TextPaint();
			// A span's typeface is read by letting it update a fresh TextPaint.
			span.updateDrawState(paint);
			if (t.getSpanStart(span) == start && t.getSpanEnd(span) == end && paint.getTypeface() == tf)
				return true;
		}
		return false;
	}

	static boolean size(Spanned t, int start, int end, int px) {
		for (AbsoluteSizeSpan span : t.getSpans(0, t.length(), AbsoluteSizeSpan.class))
			if (t.getSpanStart(span) == start && t.getSpanEnd(span) == end && span.getSize() == px)
				return true;
		return false;
	}

	@Test
	public void markupTagsBecomeStyledTextAndBreaks() {
		// The closing tag "[\\x]" uses a backslash and is still removed; "W programie " is 12
		// characters, so the bold-italic x sits at 12 to 13.
		Events e = full("a[b]Bach[/b] c", "p[nn]q", "[i]W[/i] programie [x]x[\\x]:", l("Walc [b]N[/b]"),
				"ab", "x[nn][b]B[/b] y[nn]", "„[i]finał[/i]”");
		// Tags are removed from the text, leaving "Bach" bold at indexes 1 to 5.
		assertEquals("aBach c", e.tytul.toString());
		assertTrue(font(e.tytul, 1, 5, Events.fbold));
		assertEquals("W programie x:", e.tekstPrzed.toString());
		assertTrue(font(e.tekstPrzed, 0, 1, Events.fital));
		assertTrue(font(e.tekstPrzed, 12, 13, Events.fbita));
		assertEquals("„finał”", e.cytattekst.toString());
		assertTrue(font(e.cytattekst, 1, 6, Events.fital));
		assertEquals("Walc N", e.dOUtwory.get(0).toString());
		assertTrue(font(e.dOUtwory.get(0), 5, 6, Events.fbold));
		// description: breaks first, then tags, and the whole in the normal font
		assertEquals("x\n\nB y\n\n", e.dOOpis.toString());
		// "x\n\nB y\n\n": each break pair (1–3 and 6–8) carries a 5 px size span.
		assertTrue(size(e.dOOpis, 1, 3, 5));
		assertTrue(size(e.dOOpis, 6, 8, 5));
		assertTrue(font(e.dOOpis, 3, 4, Events.fbold));
		// The normal font spans the whole description, 0 to 8.
		assertTrue(font(e.dOOpis, 0, 8, Events.fnorm));
		// subtitle and occasion: breaks only
		assertEquals("p\n\nq", e.podTytul.toString());
		assertTrue(size(e.podTytul, 1, 3, 5));
		// The occasion keeps its text unchanged.
		assertEquals("ab", e.dOOkazja.toString());
	}

	/** The typeface that text at the index is drawn with: spans apply in getSpans order, the last one wins. */
	static Typeface drawn(Spanned t, int at) {
		TextPaint paint = new TextPaint();
		for (CustomTypefaceSpan span : t.getSpans(at, at + 1, CustomTypefaceSpan.class))
			span.updateDrawState(paint);
		return paint.getTypeface();
	}

	@Test
	public void tagStylesAreDrawnOverTheNormalFont() {
		Events e = full("t", "", "[i]W[/i] x", l("[b]N[/b] y"), "", "[x]B[/x] z", "");
		assertEquals(Events.fital, drawn(e.tekstPrzed, 0));
		assertEquals(Events.fbold, drawn(e.dOUtwory.get(0), 0));
		// [x] is drawn bold-italic over the normal font, while index 2 ("z") stays normal.
		assertEquals(Events.fbita, drawn(e.dOOpis, 0));
		assertEquals(Events.fnorm, drawn(e.dOOpis, 2));
	}

	@Test
	public void datesAndParallelListsArePadded() {
		Events e = full("t", "", "", l("Msza"), "", "", "");
		// The second date has no day name and no place, so it keeps a double space and an empty
		// place after the comma.
		assertEquals(Arrays.asList("12 III pt 19:30, Sala", "13 III  18:00, "),
				Arrays.asList(e.kiedy.get(0).toString(), e.kiedy.get(1).toString()));
		// In "12 III pt 19:30, Sala" the date "12 III" (0–6) gets size 16, and the whole 21
		// characters are bold.
		assertTrue(size(e.kiedy.get(0), 0, 6, 16));
		assertTrue(font(e.kiedy.get(0), 0, 21, Events.fbold));
		// safeGet on a null list gives empty text, not an exception.
		assertEquals("", Events.safeGet(null, 0).toString());
	}

	static Events on(String date) {
		Events e = new Events();
		e.daty = l(date);
		return e;
	}

	@Test
	public void monthNumeralsDaysAndFirstOfMonth() {
		String[] numerals = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII" };
		String[] names = { "Styczeń", "Luty", "Marzec", "Kwiecień", "Maj", "Czerwiec", "Lipiec", "Sierpień",
				"Wrzesień", "Październik", "Listopad", "Grudzień" };
		for (int m = 0; m < 12; m++) {
			// Months count from 0, so "I" is 0 and "XII" is 11.
			assertEquals(numerals[m], m, on("5 " + numerals[m]).getMonth());
			assertEquals(names[m], on("5 " + numerals[m]).getMonthByName());
		}
		// An unknown numeral and an event with no dates both give 0.
		assertEquals(0, on("5 IIII").getMonth());
		assertEquals(0, new Events().getMonth());
		assertEquals(12, on("12 III").getDay());
		// A non-numeric day gives 0.
		assertEquals(0, on("x III").getDay());

		ArrayList<Events> list = new ArrayList<Events>(Arrays.asList(on("1 III"), on("20 III"), on("2 IV"), on("9 IX"), on("30 IX")));
		// March 1 opens March and March 20 does not; April 2 and September 9 each open a month,
		// and September 30 does not.
		boolean[] first = { true, false, true, true, false };
		for (int i = 0; i < first.length; i++)
			assertEquals("event " + i, first[i], Events.amIFirstOfMyMonth(i, list));
	}

	@Test
	public void subscriptionCodesGiveTheirColours() {
		String[] codes = { "a1", "a2", "b1", "b2", "c1", "c2", "d1", "d2", "md", "m1", "m2", "m3", "dm1", "dm2",
				"ds1", "ds2", "k1", "z1", "z2", "pm1", "pm2", "ps1", "ps2" };
		// The colour fields are static and shared across tests, so they are saved and restored in
		// finally.
		int[] kept = new int[codes.length];
		try {
			for (int i = 0; i < codes.length; i++) {
				kept[i] = ReflectionHelpers.getStaticField(Events.class, codes[i]);
				// Each code gets a distinct value 100 + i, so a wrong field lookup shows as a
				// wrong number.
				ReflectionHelpers.setStaticField(Events.class, codes[i], 100 + i);
			}
			for (int i = 0; i < codes.length; i++) {
				assertEquals(codes[i], 100 + i, Events.getColorFromText(s(codes[i])));
				// Codes match regardless of case.
				assertEquals(codes[i], 100 + i, Events.getColorFromText(s(codes[i].toUpperCase())));
			}
			// An unknown code gives 0.
			assertEquals(0, Events.getColorFromText(s("x9")));
		} finally {
			for (int i = 0; i < codes.length; i++)
				ReflectionHelpers.setStaticField(Events.class, codes[i], kept[i]);
		}
	}
}
