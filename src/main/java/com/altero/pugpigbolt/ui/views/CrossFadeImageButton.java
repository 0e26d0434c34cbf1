/*
 * Changes a button's image with a 300 ms cross-fade by stacking the old and new drawables in a
 * TransitionDrawable.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** An image button that cross-fades from its image to the next. */
public class CrossFadeImageButton extends AppCompatImageButton {
	private static final int CROSS_FADE_MILLIS = 300;

	public CrossFadeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Cross-fades to the drawable; null clears the image. */
	public void crossFadeTo(Drawable drawable) {
		Drawable current = getDrawable();
		// While an earlier fade is in place, its last layer is the image on show, so fades chain
		// instead of nesting transitions.
		if (current instanceof TransitionDrawable) {
			TransitionDrawable transition = (TransitionDrawable) current;
			current = transition.getDrawable(transition.getNumberOfLayers() - 1);
		}
		// With nothing to fade from, or to, the image is set at once.
		if (current == null || drawable == null) {
			setImageDrawable(drawable);
			return;
		}
		TransitionDrawable transition = new TransitionDrawable(new Drawable[] {current, drawable});
		transition.setCrossFadeEnabled(true);
		setImageDrawable(transition);
		transition.startTransition(CROSS_FADE_MILLIS);
	}
}
