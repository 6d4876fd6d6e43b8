/*
 * Vertical LinearLayout that becomes the click listener of every view added through addButton and
 * manages their selection. In single mode a click clears all buttons and selects the clicked one;
 * in multi-toggle mode a click flips only the clicked button.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ButtonGroup extends LinearLayout implements View.OnClickListener {

	private ArrayList<View> buttons;
	private boolean multiToggleEnabled;

	public ButtonGroup(Context context) {
		this(context, null);
	}

	public ButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		buttons = new ArrayList<View>();
		multiToggleEnabled = false;

		setOrientation(VERTICAL);
	}

	/**
	 * Replaces any click listener the view already had, so clicks on it only change selection
	 * here.
	 */
	public void addButton(View button) {
		button.setOnClickListener(this);
		buttons.add(button);
		addView(button);
	}

	public boolean isMultiToggleEnabled() {
		return multiToggleEnabled;
	}

	public void setMultiToggleEnabled(boolean enabled) {
		multiToggleEnabled = enabled;
	}

	public void setEnabledStateAll(boolean enabled) {
		for (View v : buttons) {
			v.setEnabled(enabled);
		}
	}

	@Override
	public void onClick(View v) {
		// In single mode the clicked button is cleared first, so the check below sees it
		// unselected and selects it again; a click therefore can never deselect the only selected
		// button.
		for (View button : buttons) {
			if (!multiToggleEnabled) {
				button.setSelected(false);
			}
			if (button == v) {
				if (multiToggleEnabled) {
					button.setSelected(!v.isSelected());
				} else {
					if (!v.isSelected()) {
						button.setSelected(true);
					}
				}
			}
		}
	}

}
