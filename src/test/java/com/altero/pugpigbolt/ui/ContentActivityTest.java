/*
 * Robolectric tests of ContentActivity, the screen that pages stories as WebViews in a ViewPager,
 * opened by intents that carry story JSON, a deep link or a feed id along with the source screen.
 * Before each test the content is served and the app is made ready. The helpers open a screen and
 * wait for its pages, reach the toolbar, its menu and the current page's WebView, and map a shown
 * page back to its source URL so that results compare against story URLs.
 */
package com.altero.pugpigbolt.ui;

import static com.altero.pugpigbolt.TestContent.logged;
import static com.altero.pugpigbolt.TestContent.story;
import static com.altero.pugpigbolt.TestContent.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.TestContent;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.ui.fragment.NavigatorFragment;
import com.altero.pugpigbolt.ui.views.CrossFadeImageButton;
import com.altero.pugpigbolt.ui.views.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
	@Before
	public void appIsReady() throws Exception {
		TestContent.serve();
		waitFor(App::isReady);
	}

	/**
	 * waitFor succeeds either when pages appear or when the screen closes itself, so tests that
	 * expect closing still get a controller back.
	 */
	static ActivityController<ContentActivity> open(String extra, String value, String sourceScreen) throws Exception {
		Intent intent = new Intent(App.getContext(), ContentActivity.class)
				.putExtra(extra, value)
				.putExtra(ContentActivity.SOURCE_SCREEN, sourceScreen);
		ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
		waitFor(() -> pager(controller.get()).getAdapter() != null || controller.get().isFinishing());
		return controller;
	}

	static ContentActivity openStory(String feedId, String id) throws Exception {
		return open(ContentActivity.JSON, story(feedId, id).toString(), "").get();
	}

	static ViewPager pager(ContentActivity activity) {
		return activity.findViewById(R.id.viewpager);
	}

	static Toolbar toolbar(ContentActivity activity) {
		return activity.findViewById(R.id.toolbar);
	}

	static Menu menu(ContentActivity activity) {
		return toolbar(activity).getMenu();
	}

	static WebView page(ContentActivity activity) {
		ViewPager pager = pager(activity);
		// instantiateItem gives back the fragment the adapter already made for the current
		// position rather than building a new one.
		return (WebView) ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** The source URL of the page shown, which may be its saved copy. */
	static String pageUrl(ContentActivity activity) {
		return App.getEditionLibrary().getUrlRewriter().sourceURL(shadowOf(page(activity)).getLastLoadedUrl());
	}

	/**
	 * A negative drag moves towards the next page and a positive one towards the previous;
	 * endFakeDrag starts the settle that the loop below runs to its end.
	 */
	static void swipe(ViewPager pager, float by) throws Exception {
		pager.beginFakeDrag();
		pager.fakeDragBy(by);
		pager.endFakeDrag();
		// The pager settles on the new page as the clock moves on and frames are drawn.
		for (int frame = 0; frame < 3; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pager.computeScroll();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensStoryFromJsonPagingItsPartition() throws Exception {
		// news/2 opens in a pager of three at index 1; opening it is enough to lock news/3, and a
		// copy of its page is saved in the background, hence the wait for the file.
		ContentActivity activity = openStory("news", "2");
		assertEquals(3, pager(activity).getAdapter().getCount());
		assertEquals(1, pager(activity).getCurrentItem());
		assertEquals("World", toolbar(activity).getTitle().toString());
		assertEquals(App.getTheme().getContent_toolbar_backgroundColour(), ((ColorDrawable) toolbar(activity).getBackground()).getColor());
		assertEquals(story("news", "2").getAbsoluteUrl(), pageUrl(activity));
		assertTrue(App.getPaywallManager().isLocked(story("news", "3")));
		File saved = App.getEditionLibrary().getUrlRewriter().savedFile(story("news", "2").getAbsoluteUrl());
		waitFor(saved::isFile);
	}

	@Test
	public void opensDeepLinkOrAPlainPageWhenNoStoryMatches() throws Exception {
		// A deep link that matches a story opens it alone in a one-page pager with its section as
		// title; one that matches none shows the URL with an empty title.
		ContentActivity activity = open(ContentActivity.DEEP_LINK, "http://localhost:8765/sport/1.html", "").get();
		assertEquals("Sport", toolbar(activity).getTitle().toString());
		assertEquals(1, pager(activity).getAdapter().getCount());

		String link = "http://localhost:8765/elsewhere.html";
		activity = open(ContentActivity.DEEP_LINK, link, "").get();
		assertEquals("", toolbar(activity).getTitle().toString());
		assertEquals(link, pageUrl(activity));
	}

	@Test
	public void opensFeedsFirstStoryAndStaysOnAnEmptyFeed() throws Exception {
		ContentActivity activity = open(ContentActivity.FEED_ID, "news", "").get();
		assertEquals("World", toolbar(activity).getTitle().toString());
		assertEquals(0, pager(activity).getCurrentItem());

		// A feed added on the fly so that the screen opened on it finds a feed whose download
		// fails.
		App.getFeedTimelines().add(new FeedTimeline(new JSONObject().put("id", "empty").put("url", "http://localhost:8765/empty.json")));
		ActivityController<ContentActivity> empty = Robolectric.buildActivity(ContentActivity.class,
				new Intent(App.getContext(), ContentActivity.class).putExtra(ContentActivity.FEED_ID, "empty")).setup();
		// Both the edition library's download and the screen's fail; then their callbacks run.
		waitFor(() -> ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("FeedTimeline empty")).count() == 2);
		// After both failures, the short sleep and idle let their callbacks finish; the screen
		// then has no pages yet does not close itself.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pager(empty.get()).getAdapter());
		assertFalse(empty.get().isFinishing());
	}

	@Test
	public void closesWithoutTarget() throws Exception {
		// With no target extra at all, the screen finishes itself during setup.
		assertTrue(Robolectric.buildActivity(ContentActivity.class).setup().get().isFinishing());
	}

	@Test
	public void pagesAllSavedStoriesFromTheSavedScreen() throws Exception {
		// From the saved screen the pager holds every saved story instead of a feed's partition;
		// sport/1, saved second, sits at index 1.
		App.getSavedTimeline().add(story("news", "4"));
		App.getSavedTimeline().add(story("sport", "1"));
		ContentActivity activity = open(ContentActivity.JSON, story("sport", "1").toString(), "/SavedTimeline").get();
		assertEquals(2, pager(activity).getAdapter().getCount());
		assertEquals(1, pager(activity).getCurrentItem());
	}

	@Test
	public void savesAndUnsavesButNotALockedStory() throws Exception {
		ContentActivity activity = openStory("news", "1");
		// Saving swaps the save item for the saved item, and choosing that unsaves and brings the
		// save item back.
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_save));
		assertTrue(App.getSavedTimeline().isSaved("news/1"));
		assertNull(menu(activity).findItem(R.id.menu_save));
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_saved));
		assertFalse(App.getSavedTimeline().isSaved("news/1"));
		assertNotNull(menu(activity).findItem(R.id.menu_save));

		// With news/2 read, news/3 opens locked: its menu drops save and share but keeps the
		// navigator.
		App.getPaywallManager().read(story("news", "2"));
		activity = openStory("news", "3");
		assertNull(menu(activity).findItem(R.id.menu_save));
		assertNull(menu(activity).findItem(R.id.menu_share));
		assertNotNull(menu(activity).findItem(R.id.menu_navigator));
	}

	@Test
	public void sharesTitleAndUrlUnlessNotShareable() throws Exception {
		// Share sends the title and URL, joined by a newline, through a chooser intent.
		ContentActivity activity = openStory("news", "1");
		assertTrue(menu(activity).findItem(R.id.menu_share).isEnabled());
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_share));
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("Harbour reopens\nhttp://localhost:8765/news/1.html", text);

		// news/2's share item is present but disabled.
		assertFalse(menu(openStory("news", "2")).findItem(R.id.menu_share).isEnabled());
	}

	@Test
	public void navigatorListsPagesAndShowsTheChosenStory() throws Exception {
		// sport/1 gets no navigator item; news/1's navigator lists its three pages with the first
		// one checked and logs that it opened.
		assertNull(menu(openStory("sport", "1")).findItem(R.id.menu_navigator));

		ContentActivity activity = openStory("news", "1");
		activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_navigator));
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("navigator") != null);
		AlertDialog dialog = (AlertDialog) ((NavigatorFragment) activity.getSupportFragmentManager().findFragmentByTag("navigator")).getDialog();
		assertEquals(3, dialog.getListView().getCount());
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		assertTrue(logged("Navigator: Open"));

		// Position 2 is news/4, the third page; choosing it logs the selection and the close and
		// moves the pager there.
		dialog.getListView().performItemClick(null, 2, 2);
		waitFor(() -> logged("Navigator: Close"));
		assertTrue(logged("Navigator: Item selected news/4 at 2"));
		assertEquals(2, pager(activity).getCurrentItem());
	}

	@Test
	public void alternateButtonShowsThumbnailAndOpensAlternateStory() throws Exception {
		ContentActivity activity = openStory("news", "1");
		// The button's thumbnail bitmap is as wide as the button itself.
		CrossFadeImageButton button = activity.findViewById(R.id.alternate_button);
		waitFor(() -> button.getDrawable() != null);
		assertEquals(button.getWidth(), ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth());

		// Clicking opens the alternate story alone in the pager, titled Business.
		button.performClick();
		assertEquals("Business", toolbar(activity).getTitle().toString());
		assertEquals(1, pager(activity).getAdapter().getCount());
		// Story 3's thumbnail fails to load, and its alternate URL matches no story.
		waitFor(() -> button.getDrawable() instanceof TransitionDrawable && ((TransitionDrawable) button.getDrawable()).getDrawable(1).getIntrinsicWidth() == 1);
		// Clicking again leaves the Business story in place.
		button.performClick();
		assertEquals("Business", toolbar(activity).getTitle().toString());
	}

	@Test
	public void swipingMakesTheNewPageCurrent() throws Exception {
		ContentActivity activity = openStory("news", "1");
		assertEquals(Color.parseColor("#FFEB3B"), story("news", "1").getHeaderStyle().getTintColour());
		// The toolbar is hidden first so that the later check shows a swipe brings it back.
		activity.showToolbar(false, false);
		// Dragging by -200 goes forward to news/2, which disables share, logs the forward swipe
		// and locks news/3.
		swipe(pager(activity), -200);
		assertEquals(1, pager(activity).getCurrentItem());
		assertFalse(menu(activity).findItem(R.id.menu_share).isEnabled());
		assertTrue(logged("Swipe forward news/2"));
		assertTrue(App.getPaywallManager().isLocked(story("news", "3")));
		assertTrue(activity.getAppbar().getBottom() > 0);

		// Dragging by +200 returns to the first page and logs a backward swipe.
		swipe(pager(activity), 200);
		assertEquals(0, pager(activity).getCurrentItem());
		assertTrue(logged("Swipe backward news/1"));
	}

	@Test
	public void linkToAnotherStoryOpensItAndOtherLinksLoad() throws Exception {
		ContentActivity activity = openStory("news", "1");
		// The file URL of news/4's saved copy is taken as that story, so loading is overridden and
		// the pager moves to index 2; a URL that matches no story returns false and is left for
		// the WebView to load.
		String saved = "file://" + App.getEditionLibrary().getUrlRewriter().savedFile("http://localhost:8765/news/4.html").getPath();
		assertTrue(shadowOf(page(activity)).getWebViewClient().shouldOverrideUrlLoading(page(activity), saved));
		assertEquals(2, pager(activity).getCurrentItem());
		assertFalse(activity.navigateToUrl("http://localhost:8765/elsewhere.html"));
	}

	@Test
	public void recreationBringsBackTheCurrentStory() throws Exception {
		// Moving to news/4 before recreate shows that the rebuilt screen returns to the story
		// shown last, not to the one in its intent.
		ActivityController<ContentActivity> controller = open(ContentActivity.JSON, story("news", "1").toString(), "");
		controller.get().navigateToUrl("http://localhost:8765/news/4.html");
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		waitFor(() -> pager(controller.get()).getAdapter() != null);
		assertEquals(2, pager(controller.get()).getCurrentItem());
		assertEquals("http://localhost:8765/news/4.html", pageUrl(controller.get()));
	}

	@Test
	public void timeOnScreenAddsToTheReviewTotal() throws Exception {
		ActivityController<ContentActivity> controller = open(ContentActivity.JSON, story("news", "1").toString(), "");
		// Pausing adds the time spent on screen, here at least 50 ms, to timeInteracted in the
		// review preferences.
		Thread.sleep(50);
		controller.pause();
		long total = App.getContext().getSharedPreferences("review", 0).getLong("timeInteracted", 0);
		assertTrue(total >= 50);
	}

	@Test
	public void upArrowClosesAndPlayerLogoAreInPlace() throws Exception {
		ContentActivity activity = openStory("news", "1");
		// The mini audio player fragment and the toolbar logo are in place, and navigating up
		// finishes the screen.
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.mini_audio_player));
		assertNotNull(toolbar(activity).getLogo());
		activity.onSupportNavigateUp();
		assertTrue(activity.isFinishing());
	}
}
