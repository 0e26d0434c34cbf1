/*
 * Robolectric tests of the app's start and its data layer against files served on localhost:8765
 * by TestContent.serve before each test: readiness and its broadcast, feed download, story lookup
 * by URL, saved stories, the paywall allowance and URL rewriting. Downloads finish on other
 * threads and report back through the main looper, so the tests wait with waitFor, which runs that
 * looper until a condition holds or fails the test after about ten seconds.
 */
package com.altero.pugpigbolt;

import static com.altero.pugpigbolt.TestContent.story;
import static com.altero.pugpigbolt.TestContent.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.PaywallManager;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.UrlRewriter;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.IRunnableWith;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Before
	public void serve() throws Exception {
		TestContent.serve();
	}

	@Test
	public void appBecomesReadyAndBroadcastsAppIsReady() throws Exception {
		// The app must not be ready yet, or the broadcast registered below would already have
		// gone.
		assertFalse(App.isReady());
		List<Bundle> received = new ArrayList<>();
		HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
		actions.put(AppBroadcastReceiver.Action.AppIsReady, received::add);
		AppBroadcastReceiver.register(App.getContext(), actions);

		// Exactly one AppIsReady broadcast arrives, and by then the news feed holds its four
		// stories.
		waitFor(() -> received.size() == 1);
		assertTrue(App.isReady());
		assertEquals(4, App.getTimelineByFeedIdSynchronously("news").getArticles().size());
	}

	@Test
	public void contentScreenStartedBeforeReadyWaitsForAppIsReady() throws Exception {
		assertFalse(App.isReady());
		Intent intent = new Intent(App.getContext(), ContentActivity.class)
				.putExtra(ContentActivity.FEED_ID, "news")
				.putExtra(ContentActivity.SOURCE_SCREEN, "");
		// The screen is built while the app is not ready; its pager only gets an adapter after
		// waitFor has run the looper through readiness.
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals("World", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
	}

	@Test
	public void feedDownloadsIntoStoriesAndAFailedDownloadStillCallsBack() throws Exception {
		waitFor(App::isReady);
		FeedTimeline sport = new FeedTimeline(new JSONObject().put("id", "sport").put("url", "http://localhost:8765/sport.json"));
		List<Bundle> answers = new ArrayList<>();
		// answers collects each callback, so its size counts finished downloads, whether they
		// worked or not.
		sport.downloadContent(new Timeout(2), answers::add);
		waitFor(() -> answers.size() == 1);
		assertEquals("Cup final tonight", sport.getFirstArticle().getTitle());
		assertEquals("Sport", sport.getFirstArticle().getHeaderStyle().getDisplay());

		// The server answers a path with no file under stubs/content with 404; the download still
		// calls back once and the feed ends with no first article.
		FeedTimeline missing = new FeedTimeline(new JSONObject().put("id", "missing").put("url", "http://localhost:8765/missing.json"));
		missing.downloadContent(new Timeout(2), answers::add);
		waitFor(() -> answers.size() == 2);
		assertNull(missing.getFirstArticle());
	}

	@Test
	public void retrieveStoryByUrlLooksAcrossFeeds() throws Exception {
		waitFor(App::isReady);
		// With sport's in-memory list emptied, finding sport/1 shows the lookup does not depend on
		// that list as it stood.
		App.getTimelineByFeedIdSynchronously("sport").getArticles().clear();
		List<Story> found = new ArrayList<>();
		Story.retrieveStoryByUrl("http://localhost:8765/sport/1.html", found::add);
		waitFor(() -> found.size() == 1);
		assertEquals("sport/1", found.get(0).getXId());

		// A URL that no story has still calls back, with null.
		Story.retrieveStoryByUrl("http://localhost:8765/unknown.html", found::add);
		waitFor(() -> found.size() == 2);
		assertNull(found.get(1));
	}

	@Test
	public void savedStoriesComeBackAndFeedsNeverClash() throws Exception {
		waitFor(App::isReady);
		Story news = story("news", "1");
		// The same story added twice, the second time as a copy rebuilt from its JSON string, is
		// kept once.
		App.getSavedTimeline().add(news);
		App.getSavedTimeline().add(new Story(news.toString()));

		// A new SavedTimeline reads back what the app's one stored, so saves outlive the instance.
		SavedTimeline again = new SavedTimeline();
		assertEquals(1, again.getArticles().size());
		assertEquals(news.toString(), again.getArticles().get(0).toString());
		assertTrue(again.isSaved("news/1"));
		// Ids carry the feed id, as in news/1 and sport/1, so stories with the same id in two
		// feeds stay apart.
		assertFalse(again.isSaved(story("sport", "1").getXId()));
	}

	@Test
	public void paywallLocksOnlyPastItsAllowanceAndNeverAStoryReadBefore() throws Exception {
		waitFor(App::isReady);
		// Traced: after news/1 alone is read, news/3 is open; once news/2 is read too, news/3
		// locks while both read stories stay open; reading news/3 afterwards does not open it.
		PaywallManager paywall = App.getPaywallManager();
		Story free = story("news", "1");
		Story first = story("news", "2");
		Story second = story("news", "3");
		assertFalse(paywall.isLocked(second));

		paywall.read(free);
		assertFalse(paywall.isLocked(second));
		paywall.read(first);
		assertTrue(paywall.isLocked(second));
		assertFalse(paywall.isLocked(first));
		assertFalse(paywall.isLocked(free));
		paywall.read(second);
		assertTrue(paywall.isLocked(second));
	}

	@Test
	public void sourceUrlMapsASavedCopyBackAndLeavesOtherUrlsAlone() {
		// A saved copy lives under the root by scheme, then host with port, then path; sourceURL
		// maps a file URL of such a copy back to its source and gives other URLs back unchanged.
		UrlRewriter rewriter = new UrlRewriter(new File("/data/files/editions"));
		String source = "http://localhost:8765/news/1.html";
		File saved = rewriter.savedFile(source);
		assertEquals("/data/files/editions/http/localhost:8765/news/1.html", saved.getPath());
		assertEquals(source, rewriter.sourceURL("file://" + saved.getPath()));
		assertEquals(source, rewriter.sourceURL(source));
		assertEquals(source, rewriter.savedURL(source));
	}
}
