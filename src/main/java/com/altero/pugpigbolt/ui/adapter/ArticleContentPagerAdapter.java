package com.altero.pugpigbolt.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;

import java.util.List;

/** One page per story; only the shown page is resumed. */
public class ArticleContentPagerAdapter extends FragmentStatePagerAdapter {
	private final List<Story> stories;

	public ArticleContentPagerAdapter(FragmentManager fragmentManager, String sourceScreen, String feedId, List<Story> stories) {
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.stories = stories;
	}

	@Override
	public Fragment getItem(int position) {
		Story story = stories.get(position);
		return ContentFragment.newInstance(story.toString(), story.getAbsoluteUrl());
	}

	@Override
	public int getCount() {
		return stories.size();
	}

	/** The story's page, matched by feed and id; -1 when it is not paged. */
	public int getArticleIndexOf(Story story) {
		for (int i = 0; i < stories.size(); i++) {
			if (stories.get(i).getXId().equals(story.getXId())) {
				return i;
			}
		}
		return -1;
	}
}
