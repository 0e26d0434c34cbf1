/*
 * Reads the settings' theme object once into colours and names, and builds drawables from the
 * app's resources on each call. Missing toolbar colours fall back to #FFFFFF tint and #000000
 * background, and the logo is looked up by resource name when asked for. The tint helpers return a
 * mutated copy so the colour does not spread to other users of the same resource.
 */
package com.altero.pugpigbolt.domain;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;

import org.json.JSONObject;

/** The app's look from the settings' theme: toolbar colours, title font, logo and content icons. */
public class BoltTheme {
	private final int content_toolbar_tintColour;
	private final int content_toolbar_backgroundColour;
	private final String content_toolbar_titleFont;
	private final String content_toolbarImage;

	public BoltTheme(JSONObject settings) {
		// Color.parseColor throws IllegalArgumentException on text it cannot parse, and that
		// escapes the constructor.
		content_toolbar_tintColour = Color.parseColor(settings.optString("content_toolbar_tintColour", "#FFFFFF"));
		content_toolbar_backgroundColour = Color.parseColor(settings.optString("content_toolbar_backgroundColour", "#000000"));
		content_toolbar_titleFont = settings.optString("content_toolbar_titleFont");
		// A missing key gives optString's default, which the TextUtils.isEmpty check in the logo
		// getter treats as no logo.
		content_toolbarImage = settings.optString("content_toolbarImage");
	}

	public int getContent_toolbar_tintColour() {
		return content_toolbar_tintColour;
	}

	public int getContent_toolbar_backgroundColour() {
		return content_toolbar_backgroundColour;
	}

	public String getContent_toolbar_titleFont() {
		return content_toolbar_titleFont;
	}

	/** The toolbar logo, the drawable that the settings name; null when none is set. */
	public Drawable getContent_toolbarImage() {
		if (TextUtils.isEmpty(content_toolbarImage)) {
			return null;
		}
		// getIdentifier returns 0 for an unknown name, and drawable() maps 0 to null.
		return drawable(App.getContext().getResources().getIdentifier(content_toolbarImage, "drawable", App.getContext().getPackageName()));
	}

	public Drawable getContent_navigate_iconImage() {
		return drawable(R.drawable.content_navigate);
	}

	public Drawable getContent_save_iconImage() {
		return drawable(R.drawable.content_save);
	}

	public Drawable getContent_unsave_iconImage() {
		return drawable(R.drawable.content_unsave);
	}

	public Drawable getContent_share_iconImage() {
		return drawable(R.drawable.content_share);
	}

	public Drawable getTintedDrawable(Drawable drawable, int colour) {
		return getTintedDrawable(drawable, colour, false);
	}

	/** A copy tinted in the colour; with the disabled state, a disabled item shows it faded. */
	public Drawable getTintedDrawable(Drawable drawable, int colour, boolean withDisabledState) {
		if (drawable == null) {
			return null;
		}
		Drawable.ConstantState state = drawable.getConstantState();
		// Without a constant state the drawable itself is mutated, so the tint then lands on the
		// passed object.
		Drawable tinted = (state != null ? state.newDrawable() : drawable).mutate();
		tinted.setTintList(withDisabledState
				? new ColorStateList(new int[][] {{-android.R.attr.state_enabled}, {}}, new int[] {ColorUtils.setAlphaComponent(colour, 0x60), colour})
				: ColorStateList.valueOf(colour));
		return tinted;
	}

	/** The text in the font family. */
	public static CharSequence styledStringWithFont(String text, String font) {
		SpannableString styled = new SpannableString(text);
		if (!TextUtils.isEmpty(font)) {
			styled.setSpan(new TypefaceSpan(font), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return styled;
	}

	private static Drawable drawable(int id) {
		return id == 0 ? null : ContextCompat.getDrawable(App.getContext(), id);
	}
}
