package com.altero.pugpigbolt.ui.util;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** The base of the app's screens. */
public class GooglePlayServicesUpdateBaseActivity extends AppCompatActivity {
	/** Removes the fragments that a recreated screen got back, so that it builds them afresh. */
	protected void clearFragments() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (Fragment fragment : fragmentManager.getFragments()) {
			transaction.remove(fragment);
		}
		transaction.commitNowAllowingStateLoss();
	}
}
