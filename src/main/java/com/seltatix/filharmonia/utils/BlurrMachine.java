/*
 * Blurs Android bitmaps in two independent ways. Blurr returns a blurred copy using a 3x3 weighted
 * kernel read one pixel at a time with getPixel. fastblur blurs the given bitmap in place with a
 * box blur of any radius: a horizontal pass of running sums fills per-channel arrays, then a
 * vertical pass of running sums over those arrays writes the result back, darkened and made
 * opaque. The static mask is read only by getBlurrValue; fastblur shares no state with it.
 */
package com.seltatix.filharmonia.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BlurrMachine
{
	/*
	 *  1 2 1
	 *  2 4 2
	 *  1 2 1
	 *  
	 */
	public static int[] mask = {1,2,1,2,4,2,1,2,1};
	
	public static int masksum = 16;
	
	public static Bitmap Blurr(Bitmap bmp)
	{
		// Pixels are read from bmp and written to the mutable copy, so every neighbourhood sees
		// original values rather than ones already blurred; the one-pixel border keeps the copied
		// values.
		Bitmap newBitmap = bmp.copy(bmp.getConfig(), true);

		int msks = 1;
		
		// Starting at 1 and stopping one short of each edge keeps all nine neighbours in range; a
		// bitmap under 3 pixels wide or tall comes back as an unchanged copy.
		for (int i = 0 + msks; i < bmp.getWidth() - msks; i++)
		{
			for (int j = 0 + msks; j < bmp.getHeight() - msks; j++)
			{
				newBitmap.setPixel(i, j, getBlurrValue(bmp, i, j));
			}
		}
		
		return newBitmap;
	}
	
	private static int getBlurrValue(Bitmap src, int i,int j)
	{
		int r = 0;
		int g = 0;
		int b = 0;
		
		// Weighted sum of the nine red values, at most 255 * 16 = 4080; for example a 3x3 block
		// all at red 200 gives 3200.
		r = Color.red(src.getPixel(i - 1, j - 1)) * mask[0]
		  + Color.red(src.getPixel(i, j - 1)) * mask[1]
		  + Color.red(src.getPixel(i + 1, j - 1)) * mask[2]
		  + Color.red(src.getPixel(i - 1, j)) * mask[3]
		  + Color.red(src.getPixel(i, j)) * mask[4]
		  + Color.red(src.getPixel(i + 1, j)) * mask[5]
		  + Color.red(src.getPixel(i - 1, j + 1)) * mask[6]
		  + Color.red(src.getPixel(i, j + 1)) * mask[7]
		  + Color.red(src.getPixel(i + 1, j + 1)) * mask[8];
		
		g = Color.green(src.getPixel(i - 1, j - 1)) * mask[0]
		  + Color.green(src.getPixel(i, j - 1)) * mask[1]
		  + Color.green(src.getPixel(i + 1, j - 1)) * mask[2]
		  + Color.green(src.getPixel(i - 1, j)) * mask[3]
		  + Color.green(src.getPixel(i, j)) * mask[4]
		  + Color.green(src.getPixel(i + 1, j)) * mask[5]
		  + Color.green(src.getPixel(i - 1, j + 1)) * mask[6]
		  + Color.green(src.getPixel(i, j + 1)) * mask[7]
		  + Color.green(src.getPixel(i + 1, j + 1)) * mask[8];
		
		b = Color.blue(src.getPixel(i - 1, j - 1)) * mask[0]
		  + Color.blue(src.getPixel(i, j - 1)) * mask[1]
		  + Color.blue(src.getPixel(i + 1, j - 1)) * mask[2]
		  + Color.blue(src.getPixel(i - 1, j)) * mask[3]
		  + Color.blue(src.getPixel(i, j)) * mask[4]
		  + Color.blue(src.getPixel(i + 1, j)) * mask[5]
		  + Color.blue(src.getPixel(i - 1, j + 1)) * mask[6]
		  + Color.blue(src.getPixel(i, j + 1)) * mask[7]
		  + Color.blue(src.getPixel(i + 1, j + 1)) * mask[8];

		// Dividing by the weight total brings each channel back to 0..255, so 3200 becomes 200;
		// Color.rgb makes the result fully opaque whatever the source alpha was.
		r = r / 16;
		g = g / 16;
		b = b / 16;
		
		return Color.rgb(r, g, b);
	}
	
	public static void fastblur(Bitmap img, int radius) {

	    // A radius below 1 leaves the bitmap untouched.
	    if (radius < 1) {
	        return;
	    }

	    int w = img.getWidth();
	    int h = img.getHeight();

	    int wm = w - 1;
	    int hm = h - 1;
	    int wh = w * h;

	    // Window width in pixels; radius 2 gives 5.
	    int div = radius + radius + 1;

	    int r[] = new int[wh];
	    int g[] = new int[wh];
	    int b[] = new int[wh];

	    int rsum, gsum, bsum, x, y, i, yi, yw, p, p1, p2;

	    int vmin[] = new int[Math.max(w, h)];
	    int vmax[] = new int[Math.max(w, h)];

	    int pix[] = new int[w * h];

	    img.getPixels(pix, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

	    // Lookup table from a window sum to its average: a sum of div channel values is at most
	    // 255 * div, always below the table size 256 * div.
	    int dv[] = new int[256 * div];
	    for (i = 0; i < 256 * div; i++) {
	        dv[i] = (i / div);
	    }

	    yi = 0;
	    yw = 0;

	    for (y = 0; y < h; y++) {

	          rsum = gsum = bsum = 0;

	        // Builds the first window of each row, repeating the left edge pixel for positions
	        // below 0, so radius 1 at x = 0 sums pixels 0, 0 and 1.
	        for (i = -radius; i <= radius; i++) {
	            p = pix[yi + Math.min(wm, Math.max(i, 0))];
	              rsum += (p & 0xff0000) >> 16;
	              gsum += (p & 0x00ff00) >> 8;
	              bsum += p & 0x0000ff;
	        }

	        for (x = 0; x < w; x++) {

	            r[yi] = dv[rsum];
	            g[yi] = dv[gsum];
	            b[yi] = dv[bsum];

	              if (y == 0) {
	                  // vmin holds the column entering the window and vmax the one leaving,
	                  // clamped to the row; they are the same for every row, so they are filled
	                  // only on row 0; for radius 1 at x = 0 that adds column 2 and drops column
	                  // 0.
	                  vmin[x] = Math.min(x + radius + 1, wm);
	                  vmax[x] = Math.max(x - radius, 0);
	              }

	            p1 = pix[yw + vmin[x]];
	            p2 = pix[yw + vmax[x]];

	              // Both masked values are multiples of 65536, so the shifted difference is the
	              // exact change in red, which may be negative.
	              rsum += ((p1 & 0xff0000) - (p2 & 0xff0000)) >> 16;
	              gsum += ((p1 & 0x00ff00) - (p2 & 0x00ff00)) >> 8;
	              bsum += (p1 & 0x0000ff) - (p2 & 0x0000ff);
	            yi++;
	        }

	        yw += w;
	    }

	    // Vertical pass over the horizontally averaged arrays; rows above the top are clamped to
	    // row 0 by Math.max(0, yp).
	    for (x = 0; x < w; x++) {

	          rsum = gsum = bsum = 0;
	          int yp = -radius * w;
	          for (i = -radius; i <= radius; i++) {
	          yi = Math.max(0, yp) + x;

	              rsum += r[yi];
	              gsum += g[yi];
	              bsum += b[yi];

	              yp += w;
	          }

	          yi = x;

	          // Every output pixel is given alpha 0xff, so source transparency is dropped.
	          for (y = 0; y < h; y++) {
	              // each channel is also darkened to a quarter
	              pix[yi] = 0xff000000 
                | ((dv[rsum]/4) << 16)    
                | ((dv[gsum]/4) << 8) 
                | ((dv[bsum]/4));
	              // vmin and vmax are reused, now as row offsets already multiplied by w, after
	              // the horizontal pass no longer needs them.
	              if (x == 0) {
	            	  vmin[y] = Math.min(y + radius + 1, hm) * w;
	                  vmax[y] = Math.max(y - radius, 0) * w;
	              }

	              p1 = x + vmin[y];
	              p2 = x + vmax[y];

	              rsum += r[p1] - r[p2];
	              gsum += g[p1] - g[p2];
	              bsum += b[p1] - b[p2];

	              yi += w;
	          }
	      }

	    // Writes back into img, so the bitmap passed in must be mutable.
	    img.setPixels(pix, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
	}
}
