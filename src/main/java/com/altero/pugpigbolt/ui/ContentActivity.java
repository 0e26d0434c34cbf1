/*
 * Shows one story at a time in a swipeable pager, with a themed toolbar, a save/share/navigator
 * menu and an alternate-story button. Setup waits for App.isReady(), either running at once or on
 * an AppIsReady broadcast. It then takes the target from saved state or intent extras and routes
 * it through presentStory. presentStory calls setStory to refresh timeline, header, menu and
 * alternate thumbnail before building the pager adapter. The fields story, timeline and
 * pagedStories are shared by the swipe listener, menu handlers and alternate button. Until
 * presentStory has run, the listener skips tracking and updateMenuItems adds no items.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Size;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.ReviewManager;
import com.altero.pugpigbolt.databinding.ActivityContentBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.ShareStory;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.Timeline;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.adapter.ArticleContentPagerAdapter;
import com.altero.pugpigbolt.ui.adapter.ContentPagerAdapter;
import com.altero.pugpigbolt.ui.fragment.NavigatorFragment;
import com.altero.pugpigbolt.ui.util.ActionBarHelper;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.ui.util.MenuUtils;
import com.altero.pugpigbolt.ui.util.ScreenType;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/** Content activity presents article detail in a pageable view.*/
public class ContentActivity extends GooglePlayServicesUpdateBaseActivity {
	/**
	 * These keys name both the launch intent extras and the saved-state entries, so
	 * setupWhenAppIsReady can read either source with the same names.
	 */
	public static final String JSON = "JSON";
	public static final String SOURCE_SCREEN = "SOURCE_SCREEN";
	public static final String DEEP_LINK = "DEEP_LINK";
	public static final String FEED_ID = "FEED_ID";

	private SavedTimeline savedTimeline = null;
	private ActivityContentBinding binding = null;
	private ShareStory shareHelper = null;
	private Story story = null;
	private Timeline timeline = null;
	private List<Story> pagedStories = null;
	private AppBroadcastReceiver localBroadcastReceiver;
	private String json = null;
	private String sourceScreen = null;
	private String deepLink = null;
	private String feedId = null;
	private Menu menu = null;
	private NavigatorFragment navigator = null;
	/**
	 * Zero means onResume has not run yet; onPause uses that to skip recording interaction time.
	 */
	private long resumeTimestamp = 0;
	/**
	 * Keyed by alternate thumbnail URL and capped at 20 entries, so revisiting recent stories
	 * reuses their button images without reloading.
	 */
	private final LruCache<String, Drawable> cachedAltThumbnailDrawables = new LruCache<>(20);
	/**
	 * Holds the last requested app bar state, not the bar's measured state; it starts true to
	 * match an expanded bar.
	 */
	private boolean targetToolbarVisibility = true;

	/**
	 * Only the story JSON and source screen are passed, so deepLink and feedId stay null and the
	 * JSON path in setupWhenAppIsReady is taken.
	 */
	public static void start(Activity from, String sourceScreen, String json) {
		Intent intent = new Intent(from, ContentActivity.class);
		intent.putExtra(JSON, json);
		intent.putExtra(SOURCE_SCREEN, sourceScreen);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up View.
		binding = DataBindingUtil.setContentView(this, R.layout.activity_content);
		binding.setTheme(App.getTheme());

		setSupportActionBar(binding.toolbar);

		// Set up ActionBar
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set color of back icon.
		binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getContent_toolbar_tintColour()));
		updateHeaderStyle();
		clearFragments();

		// When the app is not ready, setup is deferred to the broadcast, and the receiver is kept
		// so onDestroy can unregister it.
		if(App.isReady()) {
			setupWhenAppIsReady(savedInstanceState);
		} else {
			HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
			actions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>(){
				@Override
				public void run(Bundle b) {
					setupWhenAppIsReady(savedInstanceState);
				}
			});
			localBroadcastReceiver = AppBroadcastReceiver.register(this, actions);
		}

		binding.viewpager.setSwipeListener(new ViewPager.SwipeListener() {
			@Override
			public void onPageSwipeLeft(int prePosition, int position) {
				// pagedStories is null before presentStory runs or when a story falls back to a
				// plain URL page; the size check guards against an adapter position beyond the
				// filtered list.
				if (pagedStories != null && position < pagedStories.size()) {
					Story story = pagedStories.get(position);
					App.getPaywallManager().read(story);
					App.getAnalytics().trackSwipeForward(story);
				}

				showToolbar(true, true);
			}

			@Override
			public void onPageSwipeRight(int prePosition, int position) {
				if (pagedStories != null && position < pagedStories.size()) {
					Story story = pagedStories.get(position);
					App.getPaywallManager().read(story);
					App.getAnalytics().trackSwipeBackward(story);
				}

				showToolbar(true, true);
			}
		});

		Drawable logoImage = App.getTheme().getContent_toolbarImage();
		if(logoImage != null) {
			ActionBarHelper.setLogoForActionBar(this, getSupportActionBar(), logoImage);
		}

		binding.alternateButton.setContentDescription(StringUtils.getLocalisableString(R.string.alternate_navigation_button_title));

		// Set the size of the alternate button.
		Configuration config = getResources().getConfiguration();
		// Sizes from the shorter screen side so rotation does not change the button. For example,
		// 360×640 dp gives quarter 90, so the button is 90 dp high and (int)(67.5) = 67 dp wide;
		// an 800 dp side gives 200, capped to 150 high and 112 wide.
		int smallestScreenWidth = Math.min(config.screenWidthDp, config.screenHeightDp);
		int quarter = smallestScreenWidth / 4;
		int max = 150;
		if (quarter > max) {
			quarter = max;
		}
		int alternateBtnHeight = quarter;
		int alternateBtnWidth = (int)(quarter*0.75f);

		ViewGroup.LayoutParams layoutParams = binding.alternateButton.getLayoutParams();
		layoutParams.width = Display.dpToPixels(alternateBtnWidth);
		layoutParams.height = Display.dpToPixels(alternateBtnHeight);
		binding.alternateButton.setLayoutParams(layoutParams);
		binding.alternateButton.invalidate();

		binding.alternateButton
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (timeline != null && story != null) {

						String alternateURL = story.getAlternateUrl();
						if (! TextUtils.isEmpty(alternateURL)) {
							// The match is an exact comparison of the alternate URL with each
							// article's absolute URL in the current timeline; if nothing matches,
							// the tap does nothing.
							timeline.getArticles().stream()
                                    .filter(filterStory -> filterStory.getAbsoluteUrl().equals(alternateURL))
									.findFirst()
                                    .ifPresent(findStory -> presentStory(findStory));
						}
					}
				}
			});

		PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		updateMenuItems();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == R.id.menu_save) {
			// Adding or removing changes which save icon should appear, so the menu is rebuilt
			// right after.
			savedTimeline.add(story);
			updateMenuItems();

			return true;
		} else if(item.getItemId() == R.id.menu_saved) {
			savedTimeline.remove(story);
			updateMenuItems();

			return true;
		} else if(item.getItemId() == R.id.menu_share) {
			shareHelper.shareItem(story);

			return true;
		} else if(item.getItemId() == R.id.menu_navigator && pagedStories!= null) {
			// The fragment is created once and then reused; reopening only refreshes its list and
			// current position, and a tap while its dialog is already showing is ignored.
			if (navigator == null || navigator.getDialog() == null || !navigator.getDialog().isShowing()) {
				if (navigator == null) {
					navigator = new NavigatorFragment();
					navigator.setItems(pagedStories, binding.viewpager.getCurrentItem());
					navigator.setEventListener(new NavigatorFragment.EventListener() {
						@Override
						public void onSelected(Story selected, int index) {
							if (selected != null) {
								presentStory(selected);
								App.getAnalytics().trackNavigatorItemSelected(selected, index);
							}
						}

						@Override
						public void onOpen() {
							App.getAnalytics().trackNavigatorOpen();
						}

						@Override
						public void onClose() {
							App.getAnalytics().trackNavigatorClose();
						}
					});
				} else {
					navigator.setItems(pagedStories, binding.viewpager.getCurrentItem());
				}
				navigator.show(getSupportFragmentManager(), "navigator");
			}

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimestamp = new Date().getTime();
	}

	@Override
	protected void onPause() {
		// The elapsed time between onResume and onPause is added to the review manager's
		// interaction total.
		if (resumeTimestamp > 0) {
			ReviewManager.addTimeInteracted(new Date().getTime() - resumeTimestamp);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		App.getLog().d("Content activity: onDestroy");
		if(localBroadcastReceiver != null) localBroadcastReceiver.unregister();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving these four strings is enough for setupWhenAppIsReady to rebuild the same screen
		// after recreation, because the story itself is recreated from json.
		outState.putString(JSON, json);
		outState.putString(SOURCE_SCREEN, sourceScreen);
		outState.putString(DEEP_LINK, deepLink);
		outState.putString(FEED_ID, feedId);

		super.onSaveInstanceState(outState);
	}

	/** Changes the story; updates the theme. */
	public void setStory(Story story) {
		// Work happens only when the story id changes or either side is null, so re-presenting the
		// same story does not rebuild header, menu and thumbnail. json is kept in sync so saved
		// state restores the story now on screen.
		if (this.story == null || story == null || !this.story.getId().equals(story.getId())) {
			this.story = story;
			this.json = story != null ? story.toString() : null;
			updateTimeline();

			updateHeaderStyle();
			updateMenuItems();
			updateAlternateButton();
		}
	}

	public void updateTimeline() {
		// Reset first so a story with no matching timeline leaves timeline null, which makes
		// presentStory fall back to a single URL page.
		timeline = null;
		if(isSavedTimeline()){
			timeline = savedTimeline;
		} else if(story != null){
			timeline = App.getTimelineByStory(story);
		}
	}

	/** Show the Toolbar if toolbarVisibility is true. */
	public void showToolbar(boolean toolbarVisibility, boolean animate) {
		// setExpanded is called only when the requested state differs from the last request, so
		// repeated calls from swipes cost nothing.
		if(toolbarVisibility != this.targetToolbarVisibility) {
			this.targetToolbarVisibility = toolbarVisibility;
			binding.appbar.setExpanded(toolbarVisibility, animate);
		}
	}

	/**
	 * Target priority is story JSON, then deep link, then feed id; with none of them the activity
	 * finishes. Saved state wins over the intent so a recreated activity shows its last story.
	 */
	private void setupWhenAppIsReady(Bundle savedInstanceState){
		// Set up data
		shareHelper = new ShareStory();
		savedTimeline = App.getSavedTimeline();

		if(savedInstanceState == null) {
			Bundle params = getIntent().getExtras();

			if(params == null) {
				json = null;
				// An empty string rather than null keeps isSavedTimeline from dereferencing a null
				// sourceScreen.
				sourceScreen = "";
				deepLink = null;
				feedId = null;
			} else {
				json = params.getString(JSON);
				sourceScreen = params.getString(SOURCE_SCREEN);
				deepLink = params.getString(DEEP_LINK);
				feedId = params.getString(FEED_ID);
			}
		} else {
			App.getLog().i("Restoring instance state: %s", savedInstanceState);
			json = savedInstanceState.getString(JSON);
			sourceScreen = savedInstanceState.getString(SOURCE_SCREEN);
			deepLink = savedInstanceState.getString(DEEP_LINK);
			feedId = savedInstanceState.getString(FEED_ID);
		}

		if (json != null){
			Story story = new Story(json);
			App.getEditionLibrary().download(story.getFeedId());

			presentStory(story);
		} else if (!TextUtils.isEmpty(deepLink)) {
			Story.retrieveStoryByUrl(deepLink, new IRunnableWith<Story>() {
				@Override
				public void run(final Story story) {
					// The lookup result is passed back to the UI thread before touching views,
					// since the callback may arrive elsewhere.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (story != null) {
								App.getEditionLibrary().download(story.getFeedId());
								presentStory(story);

							} else {
								// If no story matches the link, the URL itself is shown as a plain
								// page.
								presentStory(deepLink);
							}

						}
					});
				}
			});

		// Try to get feedId from params
		} else if(feedId != null) {
			App.getEditionLibrary().download(feedId);

			FeedTimeline timeline = App.getTimelineByFeedIdSynchronously(feedId);
			if(timeline != null) {
				// The first article is presented only after the timeline's content download
				// reports back; if the timeline has no first article, nothing is shown and the
				// activity stays open.
				timeline.downloadContent(new Timeout(2), bundle -> {
					Story story = timeline.getFirstArticle();
					if (story != null) {
						presentStory(story);
					}
				});
			}
		} else {
			App.getLog().d("Loaded story with no target");
			finish();
		}
	}

	/**
	 * The URL is first mapped back through the timeline's rewriter, so rewritten links still match
	 * an article's absolute URL. Returns false when there is no timeline, no URL or no match,
	 * leaving the caller to handle the link.
	 */
	public boolean navigateToUrl(String url) {
		if (timeline != null && url != null) {
			String sourceURL = timeline.getUrlRewriter().sourceURL(url);
			Optional<Story> findStory =
					timeline.getArticles().stream()
							.filter(filterStory -> sourceURL.equals(filterStory.getAbsoluteUrl()))
							.findFirst();

			if (findStory.isPresent()) {
				presentStory(findStory.get());
				return true;
			}
		}
		return false;
	}

	/** Add the story to the View; update the ActionBar. */
	private void presentStory(Story story) {
		// Cleared before setStory so the swipe listener and navigator never use the previous
		// story's list while the timeline changes.
		pagedStories = null;
		setStory(story);

		if (timeline != null) {
			String partition = null;

			// Saved stories are paged across all partitions, while other timelines page only
			// through articles in the same partition as the presented story.
			if (!isSavedTimeline()) {
				partition = story.getPartition();
			}
			final String filterPartition = partition;

			pagedStories = timeline.getArticles().stream()
                    .filter(filterStory -> filterPartition == null || filterPartition.equals(filterStory.getPartition()))
					.collect(Collectors.toList());

			ArticleContentPagerAdapter adapter = new ArticleContentPagerAdapter(getSupportFragmentManager(), sourceScreen, timeline.getFeedId(), pagedStories);
			binding.viewpager.setAdapter(adapter);
			binding.viewpager.setCurrentItem(adapter.getArticleIndexOf(story));
		} else {
			// With no timeline there is nothing to page through, so pagedStories stays null and
			// the navigator menu action does nothing.
			presentStory(story.getAbsoluteUrl());
		}

		showToolbar(true, true);

		// Marks the story as read with the paywall manager, just as each swipe does for the newly
		// shown story.
		App.getPaywallManager().read(story);
	}

	/** Display a regular page loaded from a url. */
	private void presentStory(String absoluteUrl) {
		binding.viewpager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager(), sourceScreen, absoluteUrl));
	}

	/** Displays the theme header style based on the story */
	private void updateHeaderStyle() {
		BoltTheme theme = App.getTheme();
		// The title comes only from the story's header display text; with no story or empty text
		// the toolbar title is cleared.
		CharSequence title = (story != null && !TextUtils.isEmpty(story.getHeaderStyle().getDisplay())) ?
                BoltTheme.styledStringWithFont(story.getHeaderStyle().getDisplay(), theme.getContent_toolbar_titleFont()) : "";

		// The story's header style overrides the theme's toolbar colours; the theme values apply
		// only while no story is set.
		int titleTextColour = story != null ? story.getHeaderStyle().getTintColour() : theme.getContent_toolbar_tintColour();
		int toolbarColour = story != null ? story.getHeaderStyle().getBackgroundColour() : theme.getContent_toolbar_backgroundColour();

		binding.toolbar.setTitle(title);
		binding.toolbar.setTitleTextColor(titleTextColour);
		binding.toolbar.setBackgroundColor(toolbarColour);
		// The back icon is re-tinted with the title colour so it stays visible on the new
		// background.
		binding.toolbar.setNavigationIcon(App.getTheme().getTintedDrawable(binding.toolbar.getNavigationIcon(), titleTextColour));

		ThemeUtils.themeStatusBar(getWindow(), toolbarColour);
	}

	/** Enable or disable the menu items based on the story. */
	private void updateMenuItems() {
		if (this.menu == null) {
			return;
		}

		// The menu is rebuilt from scratch on each call, so items for the previous story never
		// linger; before onCreateOptionsMenu stores the menu, calls return early.
		menu.clear();

		if (story != null) {
			BoltTheme theme = App.getTheme();
			int iconColour = story != null ? story.getHeaderStyle().getTintColour() : theme.getContent_toolbar_tintColour();

			if (timeline != null && timeline.allowNavigator()) {
				MenuUtils.addMenuItem(menu, R.id.menu_navigator, StringUtils.getLocalisableString(R.string.menu_content_navigator), theme.getTintedDrawable(theme.getContent_navigate_iconImage(), iconColour));
			}

			// Saved
			if (!App.getPaywallManager().isLocked(story)) {
				boolean inSaved = App.getSavedTimeline().isSaved(story.getXId());
				if (inSaved) {
					MenuUtils.addMenuItem(menu, R.id.menu_saved, StringUtils.getLocalisableString(R.string.menu_content_unsave), theme.getTintedDrawable(theme.getContent_unsave_iconImage(), iconColour));
				} else {
					MenuUtils.addMenuItem(menu, R.id.menu_save, StringUtils.getLocalisableString(R.string.menu_content_save), theme.getTintedDrawable(theme.getContent_save_iconImage(), iconColour));
				}
				// Share
                MenuUtils.addMenuItem(menu, R.id.menu_share, StringUtils.getLocalisableString(R.string.menu_content_share), theme.getTintedDrawable(theme.getContent_share_iconImage(), iconColour,true)).setEnabled(story.isShareable());
            }
		}
	}

	/** Is the activity presenting a saved timeline? */
	private boolean isSavedTimeline() {
		// Compares against "/" followed by the SavedTimeline enum constant name, which is the
		// screen path this activity was launched from.
		return sourceScreen.equals("/" + ScreenType.SavedTimeline.name());
	}

	/** Update the alternate button's thumbnail, depending upon the story. */
	private void updateAlternateButton() {
		if (story != null) {
			String thumbnailURL = story.getAlternateThumbnailUrl();
			// The tag records which thumbnail the button currently expects; async loads that
			// finish after the story has changed see a different tag and are discarded.
			binding.alternateButton.setTag(thumbnailURL);
			if (!TextUtils.isEmpty(thumbnailURL)) {
				final Drawable drawable = cachedAltThumbnailDrawables.get(thumbnailURL);
				if (drawable == null) {
					// Posting waits until the button has been laid out, so its width and height
					// are real sizes for the bitmap request.
					binding.alternateButton.post(() -> {
						BoltBundle.activeBundle.getBitmapDrawable(thumbnailURL, new Size(binding.alternateButton.getWidth(), binding.alternateButton.getHeight()), bitmapDrawable -> {
							if( thumbnailURL.equals(binding.alternateButton.getTag()) ) {
								Drawable thumbnail = bitmapDrawable;
								if (bitmapDrawable != null) {
									cachedAltThumbnailDrawables.put(thumbnailURL, thumbnail);
								} else {
									// A failed load shows a 1×1 white image and is not cached, so
									// the next visit to this story tries the load again.
									thumbnail = new BitmapDrawable(getResources(), BitmapUtils.createSolidBitmap(1, 1, Color.WHITE));
								}
								binding.alternateButton.crossFadeTo(thumbnail);
							}
						});
					});
				} else {
					binding.alternateButton.crossFadeTo(drawable);
				}
			} else {
				// A story without an alternate thumbnail clears the button image.
				binding.alternateButton.crossFadeTo(null);
			}
		}
	}

	public AppBarLayout getAppbar(){
		return binding.appbar;
	}
}
