/*
 * Wraps an Android Spinner so that its items can be loaded from a string-array resource or a plain
 * list, with optional icons, and so that user selections reach a
 * SpinnerController.OnItemSelectedListener only when the position really changes. Every loader
 * funnels into setItemsWithLayout, which builds a SpinnerAdapter, sets the start selection and
 * tag, then attaches the one shared item listener. The spinner's tag holds the last known position
 * and is the state that loading, reset and the listener share.
 */
package com.seltania.android.free.activities.settings.spinner.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.settings.SpinnerAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractSpinner {
	protected Spinner spinner;
	protected SpinnerController.OnItemSelectedListener listener;
	/**
	 * Checked by the item listener. It is cleared while reset and setItemsWithLayout change the
	 * selection in code.
	 */
	boolean listening = true;
	private AdapterView.OnItemSelectedListener itemListener;

	AbstractSpinner(Spinner spinner, SpinnerController.OnItemSelectedListener listener) {
		this.spinner = spinner;
		this.listener = listener;

		listening = false;
		itemListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (listening) {
					// The tag must already hold an Integer. setItemsWithLayout and reset store one
					// before any event is forwarded.
					int tag = (Integer) spinner.getTag();
					// Picking the position already recorded is ignored. For example, tag 2 and
					// position 2 forwards nothing, while position 3 forwards and then stores 3.
					if (tag != position) {
						listener.onItemSelected(position, view);
						spinner.setTag(position);
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};
		listening = true;
	}

	private List getResourceList(int resourceId) {
		return Arrays.asList(spinner.getResources().getStringArray(resourceId));
	}

	public void reset() {
		listening = false;
		// Detaching the listener means this spinner forwards nothing until a later
		// setItemsWithLayout call attaches it again.
		spinner.setOnItemSelectedListener(null);
		spinner.setSelection(0, false);
		spinner.setTag(0);
		listening = true;
	}

	public void setResourceItems(int resourceId, int selected) {
		setItemsWithLayout(getResourceList(resourceId), null, -1, selected);
	}

	public void setResourceItemsWithIcons(int resourceId, int[] iconIds, int selected) {
		setItemsWithLayout(getResourceList(resourceId), iconIds, -1, selected);
	}

	public void setItems(List items, int selected) {
		setItemsWithLayout(items, null, -1, selected);
	}

	public void setItemsWithLayout(List items, int[] iconIds, int layoutId, int selected) {
		// The spinner stays enabled only with the default row layout. Passing a layout id, as
		// applyOilMode does with custom_spinner_row, disables it.
		spinner.setEnabled((layoutId == -1));
		if (layoutId == -1)
			layoutId = R.layout.country_spinner_row;
		SpinnerAdapter adapter = new SpinnerAdapter(spinner.getContext(), layoutId, items, iconIds);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The selection and tag are set before the listener is attached, so loading items does not
		// fire onItemSelected.
		listening = false;
		spinner.setSelection(selected, false);
		spinner.setTag(selected);
		spinner.setOnItemSelectedListener(itemListener);
		listening = true;
	}

	public String getSelectedValue() {
		SpinnerAdapter spinnerAdapter = (SpinnerAdapter) spinner.getAdapter();
		// Needs a SpinnerAdapter from an earlier load. The text is read at the current selected
		// position.
		String selectedText = spinnerAdapter.getItemText(spinner.getSelectedItemPosition());
		return selectedText;
	}
}
