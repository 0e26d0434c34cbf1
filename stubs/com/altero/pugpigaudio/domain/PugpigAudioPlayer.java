package com.altero.pugpigaudio.domain;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the maker's audio library, which can't be had: it puts its mini player fragment
 * into the container. Nothing in this app plays audio, so the mini player shows nothing.
 */
public class PugpigAudioPlayer {
	public static void populateViewWithMiniPlayer(int containerId, FragmentManager fragmentManager) {
		fragmentManager.beginTransaction().replace(containerId, new MiniPlayerFragment()).commitAllowingStateLoss();
	}

	/** The mini player: empty while nothing plays. */
	public static class MiniPlayerFragment extends Fragment {
	}
}
