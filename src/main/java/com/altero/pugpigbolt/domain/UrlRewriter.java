package com.altero.pugpigbolt.domain;

import android.net.Uri;

import java.io.File;

/** Maps between a page's source URL and its saved copy, folder/scheme/authority/path. */
public class UrlRewriter {
	private final File folder;
	private final String savedPrefix;

	public UrlRewriter(File folder) {
		this.folder = folder;
		savedPrefix = "file://" + folder.getAbsolutePath() + "/";
	}

	public File savedFile(String sourceURL) {
		Uri uri = Uri.parse(sourceURL);
		return new File(folder, uri.getScheme() + "/" + uri.getEncodedAuthority() + uri.getEncodedPath());
	}

	/** The saved copy's URL where there is one, else the source URL. */
	public String savedURL(String sourceURL) {
		File saved = savedFile(sourceURL);
		return saved.isFile() ? "file://" + saved.getAbsolutePath() : sourceURL;
	}

	/** The source URL of a saved copy's URL; any other URL unchanged. */
	public String sourceURL(String url) {
		if (!url.startsWith(savedPrefix)) {
			return url;
		}
		String path = url.substring(savedPrefix.length());
		int slash = path.indexOf('/');
		return path.substring(0, slash) + "://" + path.substring(slash + 1);
	}
}
