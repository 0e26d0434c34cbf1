/*
 * Gives the content screen's pager exactly one page, a ContentFragment that loads the URL with no
 * story, so resuming that page never changes the screen's current story.
 */
package com.altero.pugpigbolt.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.ui.fragment.ContentFragment;

/** One plain page, loaded from a URL. */
public class ContentPagerAdapter extends FragmentStatePagerAdapter {
	private final String url;

	public ContentPagerAdapter(FragmentManager fragmentManager, String sourceScreen, String url) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.url = url;
	}

	@Override
	public Fragment getItem(int position) {
		return ContentFragment.newInstance(null, url);
	}

	@Override
	public int getCount() {
		return 1;
	}
}
