/*
 * Binds activity_content: finds the app bar, toolbar, pager and alternate button by id once, and
 * sets the app bar's background from the theme variable. setTheme() marks the binding dirty and
 * asks for a rebind, after which executeBindings() applies the colour and clears the flag;
 * hasPendingBindings() reports that flag.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.CrossFadeImageButton;
import com.altero.pugpigbolt.ui.views.ViewPager;
import com.google.android.material.appbar.AppBarLayout;

/** The binding of activity_content.xml, as the data-binding compiler would generate it. */
public class ActivityContentBinding extends ViewDataBinding {
	public final AppBarLayout appbar;
	public final Toolbar toolbar;
	public final ViewPager viewpager;
	public final CrossFadeImageButton alternateButton;
	private BoltTheme mTheme = null;
	private boolean mDirty = true;

	public ActivityContentBinding(DataBindingComponent bindingComponent, View root) {
		// There are no observable fields, so the local field count is 0 and onFieldChange never
		// reports a change.
		super(bindingComponent, root, 0);
		appbar = root.findViewById(R.id.appbar);
		toolbar = root.findViewById(R.id.toolbar);
		viewpager = root.findViewById(R.id.viewpager);
		alternateButton = root.findViewById(R.id.alternate_button);
		setRootTag(root);
		// Marks the fresh binding dirty so the first rebind runs even before a theme is set; with
		// a null theme that pass applies nothing.
		invalidateAll();
	}

	public void setTheme(BoltTheme theme) {
		mTheme = theme;
		invalidateAll();
	}

	/** The layout binds the app bar's background to the theme's toolbar colour. */
	@Override
	protected void executeBindings() {
		mDirty = false;
		if (mTheme != null) {
			appbar.setBackgroundColor(mTheme.getContent_toolbar_backgroundColour());
		}
	}

	@Override
	public void invalidateAll() {
		mDirty = true;
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		return mDirty;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}
}
