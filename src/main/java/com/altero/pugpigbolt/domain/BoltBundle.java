package com.altero.pugpigbolt.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;

import java.io.IOException;
import java.io.InputStream;

/** The active content bundle: loads its images. */
public class BoltBundle {
	public static BoltBundle activeBundle = null;

	/**
	 * Loads the image at the URL off the main thread, scaled to the size, and calls back on the
	 * main thread with it, or with null when loading fails.
	 */
	public void getBitmapDrawable(String url, Size size, IRunnableWith<BitmapDrawable> callback) {
		new Thread(() -> {
			BitmapDrawable drawable = null;
			try (InputStream in = EditionLibrary.open(url, new Timeout(10))) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) {
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, size.getWidth()), Math.max(1, size.getHeight()), true);
					drawable = new BitmapDrawable(App.getContext().getResources(), scaled);
				}
			} catch (IOException e) {
				App.getLog().w("BoltBundle: could not load " + url + ": " + e);
			}
			BitmapDrawable loaded = drawable;
			new Handler(Looper.getMainLooper()).post(() -> callback.run(loaded));
		}).start();
	}
}
