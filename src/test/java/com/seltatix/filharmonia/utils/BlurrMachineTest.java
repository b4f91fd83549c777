/*
 * Checks the two blurs. fastblur works in place: it averages over a box of the given radius,
 * counting edge pixels again where the box runs past the border, and then darkens each channel to
 * a quarter. Blurr returns a new bitmap and leaves the source as it was: it keeps the border
 * pixels and gives each interior pixel a 3×3 weighted sum over 16, weighting corners 1, sides 2
 * and the centre 4.
 */
package com.seltatix.filharmonia.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurrMachineTest {

	private static Bitmap bitmap(int size, int colour) {
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		return bmp;
	}

	@Test
	public void fastblurAveragesWithClampedEdgesAndDarkensToAQuarter() {
		Bitmap same = bitmap(5, 0xFF123456);
		// A radius of 0 leaves the colour unchanged.
		BlurrMachine.fastblur(same, 0);
		assertEquals(0xFF123456, same.getPixel(2, 2));

		Bitmap white = bitmap(5, 0xFFFFFFFF);
		// White stays uniform under averaging, then darkens to 255 / 4 = 63, which is 0x3F.
		BlurrMachine.fastblur(white, 2);
		for (int x = 0; x < 5; x++)
			for (int y = 0; y < 5; y++)
				assertEquals(0xFF3F3F3F, white.getPixel(x, y));

		// red in the left column, green in the top row: the edge pixel counts radius + 1 times,
		// (255 + 255 + 0) / 3 = 170, darkened 170 / 4 = 42; its neighbour 85 / 4 = 21
		Bitmap edges = bitmap(5, 0xFF000000);
		for (int i = 0; i < 5; i++) {
			// OR-ing keeps the top-left pixel both red and green.
			edges.setPixel(0, i, edges.getPixel(0, i) | 0xFF0000);
			edges.setPixel(i, 0, edges.getPixel(i, 0) | 0x00FF00);
		}
		BlurrMachine.fastblur(edges, 1);
		int[] expected = {42, 21, 0, 0, 0};
		for (int x = 0; x < 5; x++)
			for (int y = 0; y < 5; y++)
				assertEquals("(" + x + "," + y + ")", 0xFF000000 | expected[x] << 16 | expected[y] << 8, edges.getPixel(x, y));
	}

	@Test
	public void blurrWeighsTheInteriorAndKeepsTheBorder() {
		Bitmap src = bitmap(4, 0xFF000000);
		src.setPixel(0, 0, 0xFFFFFFFF);
		src.setPixel(2, 2, 0xFFFFFFFF);

		// The source is not modified, as the last assertion below checks.
		Bitmap out = BlurrMachine.Blurr(src);

		assertEquals(0xFFFFFFFF, out.getPixel(0, 0)); // border kept
		assertEquals(0xFF000000, out.getPixel(3, 3));
		assertEquals(0xFF000000, out.getPixel(2, 3));
		assertEquals(0xFF1F1F1F, out.getPixel(1, 1)); // two corners: 2 * 255 / 16
		assertEquals(0xFF1F1F1F, out.getPixel(1, 2)); // one side: 2 * 255 / 16
		assertEquals(0xFF1F1F1F, out.getPixel(2, 1));
		assertEquals(0xFF3F3F3F, out.getPixel(2, 2)); // centre: 4 * 255 / 16
		assertEquals(0xFFFFFFFF, src.getPixel(2, 2)); // source untouched
	}

	@Test
	public void blurrCopiesAnImmutableBitmap() {
		Bitmap src = bitmap(3, 0xFF000000);
		src.setPixel(1, 0, 0xFFFFFFFF);
		// The copy is immutable, yet Blurr still returns a blurred result.
		Bitmap out = BlurrMachine.Blurr(src.copy(Bitmap.Config.ARGB_8888, false));
		assertEquals(0xFF1F1F1F, out.getPixel(1, 1)); // one side: 2 * 255 / 16
	}
}
