package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Timeout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

/** Downloads feeds and keeps each story's page under the app's files folder. */
public class EditionLibrary {
	private final UrlRewriter urlRewriter;

	public EditionLibrary(File folder) {
		urlRewriter = new UrlRewriter(folder);
	}

	public UrlRewriter getUrlRewriter() {
		return urlRewriter;
	}

	/** Downloads the feed, then saves each of its stories' pages. */
	public void download(String feedId) {
		FeedTimeline feed = App.getTimelineByFeedIdSynchronously(feedId);
		if (feed == null) {
			return;
		}
		feed.downloadContent(new Timeout(10), bundle -> {
			List<String> urls = feed.getArticles().stream().map(Story::getAbsoluteUrl).collect(Collectors.toList());
			new Thread(() -> {
				for (String url : urls) {
					File saved = urlRewriter.savedFile(url);
					try (InputStream in = open(url, new Timeout(10))) {
						saved.getParentFile().mkdirs();
						Files.copy(in, saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						App.getLog().w("EditionLibrary: could not save " + url + ": " + e);
					}
				}
			}).start();
		});
	}

	/** Opens the resource at the URL, to be read within the timeout. */
	public static InputStream open(String url, Timeout timeout) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(timeout.getMillis());
		connection.setReadTimeout(timeout.getMillis());
		return connection.getInputStream();
	}
}
