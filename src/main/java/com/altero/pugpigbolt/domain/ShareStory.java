package com.altero.pugpigbolt.domain;

import android.content.Intent;

import com.altero.pugpigbolt.App;

/** Shares a story's title and URL through the system's share chooser. */
public class ShareStory {
	public void shareItem(Story story) {
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, story.getTitle())
				.putExtra(Intent.EXTRA_TEXT, story.getTitle() + "\n" + story.getAbsoluteUrl());
		App.getContext().startActivity(Intent.createChooser(send, story.getTitle()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
