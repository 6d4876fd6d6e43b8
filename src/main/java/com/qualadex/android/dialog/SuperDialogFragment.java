/*
 * Base for dialog fragments that keep the hosting activity in mContext and use a frameless style
 * with the no-action-bar theme. Subclasses can rely on mContext only after super.onCreate has run.
 */
package com.qualadex.android.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public abstract class SuperDialogFragment extends DialogFragment {
	protected Context mContext;
	protected View mDialogLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Debug.v();

		// use the activity as context
		mContext = getActivity();

		// no frame, themed without action bar
		setStyle(STYLE_NO_FRAME, R.style.HLT_NoActionBar);
	}
}
