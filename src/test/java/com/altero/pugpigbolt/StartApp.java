/*
 * Starts the app in one Robolectric test, opens the content screen on a chosen target and reports
 * what the screen shows as printed lines and an image, asserting nothing beyond readiness.
 */
package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.views.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, run on its own with the content server stand-in up:
 * mvn -q test -Dtest=StartApp -Dtarget=news (a feed id, a deep link or a story's JSON).
 * Robolectric starts the app from its manifest; once AppIsReady, the content screen opens on the
 * target, and what it shows is printed and saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// waitFor runs the main looper for up to about ten seconds and fails the run if the app is
		// not ready by then.
		TestContent.waitFor(App::isReady);
		String target = System.getProperty("target", "news");
		// A target beginning with { is taken as story JSON, one containing :// as a deep link,
		// anything else as a feed id; the default, news, opens the news feed.
		String extra = target.startsWith("{") ? ContentActivity.JSON : target.contains("://") ? ContentActivity.DEEP_LINK : ContentActivity.FEED_ID;
		Intent intent = new Intent(App.getContext(), ContentActivity.class)
				.putExtra(extra, target)
				.putExtra(ContentActivity.SOURCE_SCREEN, "");
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().visible().get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Polls for up to 300 rounds of 10 ms sleeps, stopping once the pager has an adapter or
		// the screen has closed itself.
		for (int i = 0; i < 300 && pager.getAdapter() == null && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs whatever the last round posted before the state is read.
		shadowOf(Looper.getMainLooper()).idle();

		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		System.out.println("Screen closed: " + activity.isFinishing());
		System.out.println("Toolbar title: " + toolbar.getTitle());
		if (pager.getAdapter() != null) {
			// instantiateItem returns the fragment the adapter already holds for the current
			// position, whose view is the page's WebView.
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			System.out.println("Page: " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount()
					+ ", " + shadowOf((WebView) page.getView()).getLastLoadedUrl());
		}
		Menu menu = toolbar.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu item: " + menu.getItem(i).getTitle() + (menu.getItem(i).isEnabled() ? "" : " (disabled)"));
		}

		View window = activity.getWindow().getDecorView();
		// Native graphics mode lets drawing the decor view give real pixels, which are then
		// written out as a PNG.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/screen.png");
	}
}
