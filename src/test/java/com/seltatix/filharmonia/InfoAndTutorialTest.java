/*
 * Follows the first-run path: once start-up ends, TabNavigation starts Tut1Act, which shows
 * app.screenshot blurred and darkened as its background. Its Dalej button leads to Tut2Act, and
 * from there to LegendActivity, whose OK button clears the first-run flag, so the next start shows
 * no tutorial. The second test opens the info tab, checks the bundled page it loads, and checks
 * that its Samouczek button takes a new screenshot and starts Tut1Act.
 */
package com.seltatix.filharmonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.filharmonia.utils.CustomTypefaceSpan;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoAndTutorialTest {

	/**
	 * Idles the main looper until an activity start is recorded, since the tutorial starts only
	 * after start-up work completes.
	 */
	private static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		StartApp.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the one found is kept
				// in the array.
				return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * Checks the button label, clicks it, and requires that the current activity finishes and that
	 * the next intent names the expected class before building that activity.
	 */
	private static Activity clickThrough(Activity act, int button, String words, Class<?> next) throws Exception {
		Button b = (Button) act.findViewById(button);
		assertEquals(words, b.getText().toString());
		b.performClick();
		assertTrue(act.isFinishing());
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity((Class<? extends Activity>) next, intent).setup().get();
	}

	@Test
	public void firstRunShowsTutorialAndLegendOverBlurredScreenOnce() throws Exception {
		TabNavigation tabs = StartApp.startApp();
		AppCore app = (AppCore) tabs.getApplication();

		Intent tut1 = nextStarted(tabs);
		assertEquals(Tut1Act.class.getName(), tut1.getComponent().getClassName());
		assertTrue(app.asyncend);
		Bitmap screen = app.screenshot;
		// The bottom-middle pixel is sampled before and after Tut1Act builds its background.
		int x = screen.getWidth() / 2, y = screen.getHeight() - 1;
		int before = screen.getPixel(x, y);

		Activity act = Robolectric.buildActivity(Tut1Act.class, tut1).setup().get();
		BitmapDrawable back = (BitmapDrawable) act.findViewById(android.R.id.content).getBackground();
		assertSame(screen, back.getBitmap());
		int after = screen.getPixel(x, y);
		// Each colour channel must end up at most 63, which is the quarter-darkening
		// BlurrMachineTest expects from fastblur on white.
		assertTrue(Integer.toHexString(before) + " -> " + Integer.toHexString(after), before != after
				&& (after & 0xFF) <= 63 && (after >> 8 & 0xFF) <= 63 && (after >> 16 & 0xFF) <= 63);

		act = clickThrough(act, R.id.dalej1, "Dalej", Tut2Act.class);
		assertSame(screen, ((BitmapDrawable) act.findViewById(android.R.id.content).getBackground()).getBitmap());
		assertEquals(after, screen.getPixel(x, y)); // not blurred again

		act = clickThrough(act, R.id.dalej2, "Dalej", LegendActivity.class);
		int[] ids = { R.id.textView1, R.id.ksio, R.id.kdd, R.id.pdmm, R.id.csm, R.id.kk, R.id.md };
		String[] labels = { "Objaśnienie kolorów wydarzeń:", "Koncerty symfoniczne, oratoryjne i chóralne",
				"Koncerty dla dzieci", "Poranki dla Małych Melomanów", "Czwartkowe Spotkania Muzyczne",
				"Koncerty kameralne", "Muzyka dawna" };
		// Startup must set Events.fnorm, since each legend label has to carry one
		// CustomTypefaceSpan covering its whole text with that typeface.
		assertNotNull(Events.fnorm);
		for (int i = 0; i < ids.length; i++) {
			Spanned text = (Spanned) ((TextView) act.findViewById(ids[i])).getText();
			assertEquals(labels[i], text.toString());
			CustomTypefaceSpan[] spans = text.getSpans(0, text.length(), CustomTypefaceSpan.class);
			assertEquals(1, spans.length);
			assertEquals(0, text.getSpanStart(spans[0]));
			assertEquals(text.length(), text.getSpanEnd(spans[0]));
			// The span's typeface sits in the private field newType, read by reflection.
			assertSame(Events.fnorm, ReflectionHelpers.getField(spans[0], "newType"));
		}
		// The first-run flag stays set through both tutorial screens and the legend, and clears
		// only on OK.
		assertTrue(app.getFirstRun());
		Button ok = (Button) act.findViewById(R.id.button1);
		assertEquals("OK", ok.getText().toString());
		ok.performClick();
		assertTrue(act.isFinishing());
		assertFalse(app.getFirstRun());

		// the next start: no tutorial, and a row tap opens the details at once
		app.asyncend = false;
		TabNavigation again = StartApp.startApp();
		// The sleep gives start-up work real time before the looper is idled.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivity());
		ListView list = (ListView) again.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The click is checked without idling; currentf reads 3 straight after it.
		assertEquals(3, again.currentf);
	}

	@Test
	public void infoTabShowsBundledPageAndItsButtonOpensTheTutorial() throws Exception {
		AppCore app = (AppCore) RuntimeEnvironment.getApplication();
		app.setRunned(); // no tutorial at start, so the button's picture is the only one
		TabNavigation tabs = StartApp.startApp();
		ActionBar bar = tabs.getSupportActionBar();
		// Tab index 2 is the info tab.
		bar.selectTab(bar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();

		WebView web = (WebView) tabs.findViewById(R.id.www);
		assertEquals("file:///android_asset/webinfo/informacje.htm", shadowOf(web).getLastLoadedUrl());
		// The bundled page must exist and be non-empty in the assets.
		assertTrue(tabs.getAssets().open("webinfo/informacje.htm").available() > 0);

		Button b = (Button) tabs.findViewById(R.id.inf);
		assertEquals("Samouczek", b.getText().toString());
		// With the tutorial skipped at start, no screenshot exists before the click.
		assertNull(app.screenshot);
		b.performClick();
		// The screenshot is as wide as the activity's content view.
		assertEquals(tabs.findViewById(android.R.id.content).getWidth(), app.screenshot.getWidth());
		assertEquals(Tut1Act.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
