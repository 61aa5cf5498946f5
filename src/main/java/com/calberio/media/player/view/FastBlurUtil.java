package com.calberio.media.player.view;

import android.graphics.Bitmap;

/**
 * Box blur of a bitmap: each pixel becomes the mean of the (2 * radius + 1) pixels around it, first
 * along the rows and then along the columns, with the edge pixels repeated past the border. The
 * two passes are run twice, which comes close to a gaussian blur.
 */
public class FastBlurUtil {

	private static final int PASSES = 2;

	/**
	 * Blurs sentBitmap with the given radius. When canReuseInBitmap is true and the bitmap is
	 * mutable, its pixels are overwritten and it is returned; otherwise a blurred ARGB_8888 copy
	 * is returned. A radius below 1 returns the bitmap unchanged.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The copy is made first, so a radius below 1 with canReuseInBitmap false still returns a
		// new bitmap.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Two int arrays of w * h entries: a 1000x1000 bitmap needs 8 MB for them.
		int[] pixels = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			// Rows into tmp, then columns of tmp back into pixels.
			blurLines(pixels, tmp, w, h, 1, w, radius);
			// For a column, the next pixel is w entries further on, and column i starts at entry
			// i.
			blurLines(tmp, pixels, h, w, w, 1, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs `lines` lines of `length` pixels each. Pixel j of line i is at i * lineStep + j * step.
	 */
	private static void blurLines(int[] in, int[] out, int length, int lines, int step,
			int lineStep, int radius) {
		// Radius 3 averages 7 pixels; the integer division rounds each channel down.
		int div = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Window centred on pixel 0, the pixels left of the border repeating pixel 0.
			for (int k = -radius; k <= radius; k++) {
				// With radius 2, the window of pixel 0 reads pixels 0, 0, 0, 1, 2.
				int p = in[base + clamp(k, length) * step];
				// >>> keeps alpha within 0..255 when its top bit is set.
				sa += (p >>> 24);
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int j = 0; j < length; j++) {
				out[base + j * step] = ((sa / div) << 24) | ((sr / div) << 16)
						| ((sg / div) << 8) | (sb / div);
				// Slide the window one pixel: drop the leftmost, add the next on the right.
				int pOut = in[base + clamp(j - radius, length) * step];
				// After the last pixel this read is clamped to the end, and the updated sums are
				// not used.
				int pIn = in[base + clamp(j + radius + 1, length) * step];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
