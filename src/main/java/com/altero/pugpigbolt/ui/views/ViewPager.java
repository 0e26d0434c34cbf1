package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.customview.view.AbsSavedState;

/** A ViewPager that tells its swipe listener when the user swipes to another page. */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
	public interface SwipeListener {
		/** The user swiped to a later page. */
		void onPageSwipeLeft(int prePosition, int position);

		/** The user swiped to an earlier page. */
		void onPageSwipeRight(int prePosition, int position);
	}

	private SwipeListener swipeListener = null;
	private boolean dragged = false;
	private int position = 0;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A page selected while a drag is settling is a swipe; one that the code sets is not.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_DRAGGING) {
					dragged = true;
				} else if (state == SCROLL_STATE_IDLE) {
					dragged = false;
				}
			}

			@Override
			public void onPageSelected(int selected) {
				int prePosition = position;
				position = selected;
				if (dragged && swipeListener != null) {
					if (selected > prePosition) {
						swipeListener.onPageSwipeLeft(prePosition, selected);
					} else if (selected < prePosition) {
						swipeListener.onPageSwipeRight(prePosition, selected);
					}
				}
			}
		});
	}

	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	/** A recreated screen clears its fragments and builds its pages afresh, so saved pages are not restored. */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(((AbsSavedState) state).getSuperState());
	}
}
