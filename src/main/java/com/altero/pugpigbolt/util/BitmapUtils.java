package com.altero.pugpigbolt.util;

import android.graphics.Bitmap;

public class BitmapUtils {
	/** A bitmap of the given size filled with one colour. */
	public static Bitmap createSolidBitmap(int width, int height, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}
}
