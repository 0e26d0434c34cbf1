/*
 * Shows the paged stories as a single-choice list dialog with the current index checked; a tap
 * dismisses it and hands the chosen story and its index to the listener. setItems and
 * setEventListener must be called before the dialog is built, since onCreateDialog reads both
 * then. The listener hears onOpen while the dialog is built and onClose on each dismissal,
 * including the one a selection causes.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;

import java.util.ArrayList;
import java.util.List;

/** A dialog that lists the paged stories' titles with the current one marked; choosing one shows it. */
public class NavigatorFragment extends DialogFragment {
	public interface EventListener {
		void onSelected(Story story, int index);

		void onOpen();

		void onClose();
	}

	/**
	 * Empty until setItems is called, so a dialog built without it lists nothing; setItems keeps
	 * the caller's list itself.
	 */
	private List<Story> items = new ArrayList<>();
	private int current = 0;
	private EventListener eventListener = null;

	public void setItems(List<Story> items, int current) {
		this.items = items;
		this.current = current;
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] titles = items.stream().map(Story::getTitle).toArray(String[]::new);
		if (eventListener != null) {
			eventListener.onOpen();
		}
		return new AlertDialog.Builder(requireContext())
				.setTitle(R.string.menu_content_navigator)
				.setSingleChoiceItems(titles, current, (dialog, which) -> {
					dismiss();
					if (eventListener != null) {
						eventListener.onSelected(items.get(which), which);
					}
				})
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (eventListener != null) {
			eventListener.onClose();
		}
	}
}
