package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;

import java.util.ArrayList;
import java.util.List;

/** A list of stories that the content screen pages through. */
public abstract class Timeline {
	protected final List<Story> articles = new ArrayList<>();

	public List<Story> getArticles() {
		return articles;
	}

	public UrlRewriter getUrlRewriter() {
		return App.getEditionLibrary().getUrlRewriter();
	}

	public abstract boolean allowNavigator();

	public abstract String getFeedId();
}
