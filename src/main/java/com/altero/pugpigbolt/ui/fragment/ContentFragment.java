package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.ContentActivity;

/** A page of the content screen: a story's page, its saved copy where there is one, in a WebView. */
public class ContentFragment extends Fragment {
	private static final String STORY = "story";
	private static final String URL = "url";

	/** The page of a story, given as JSON, or of a plain URL when the story is null. */
	public static ContentFragment newInstance(String storyJson, String url) {
		Bundle arguments = new Bundle();
		arguments.putString(STORY, storyJson);
		arguments.putString(URL, url);
		ContentFragment fragment = new ContentFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(requireContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return ((ContentActivity) requireActivity()).navigateToUrl(url);
			}
		});
		// Scrolling down collapses the toolbar, scrolling up shows it.
		webView.setOnScrollChangeListener((view, x, y, oldX, oldY) -> {
			if (y != oldY) {
				((ContentActivity) requireActivity()).showToolbar(y < oldY, true);
			}
		});
		webView.loadUrl(App.getEditionLibrary().getUrlRewriter().savedURL(requireArguments().getString(URL)));
		return webView;
	}

	/** The shown page's story becomes the screen's current story. */
	@Override
	public void onResume() {
		super.onResume();
		String story = requireArguments().getString(STORY);
		if (story != null) {
			((ContentActivity) requireActivity()).setStory(new Story(story));
		}
	}
}
