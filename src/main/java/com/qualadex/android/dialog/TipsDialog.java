/*
 * Shows a tip made of one image and one text, both given as resource ids. newInstance puts the ids
 * into the arguments, onCreate copies them into fields, and onCreateView inflates the tips layout
 * and applies them. A click on the root view dismisses the dialog, so onCreate must run before
 * onCreateView for the ids and context to be set.
 */
package com.qualadex.android.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Dismisses the whole tip when any click reaches its root view.
 */
public class TipsDialog extends DialogFragment implements View.OnClickListener {
	private static final String ARGS_DRAWABLE_ID = "args_drawable_id";
	private static final String ARGS_STRING_ID = "args_string_id";

	private Context mContext;

	private int mDrawableResourceId;
	private int mStringResourceId;


	public static TipsDialog newInstance(int drawableResourceId, int stringResourceId) {
		Debug.v();

		TipsDialog dialog = new TipsDialog();

		// setup arguments
		Bundle args = new Bundle();
		args.putInt(ARGS_DRAWABLE_ID, drawableResourceId);
		args.putInt(ARGS_STRING_ID, stringResourceId);
		dialog.setArguments(args);

		return dialog;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Debug.v();

		// use the activity as context
		mContext = getActivity();

		// get arguments
		final Bundle args = getArguments();
		// Without arguments, both ids stay at their default of 0.
		if (args != null) {
			mDrawableResourceId = args.getInt(ARGS_DRAWABLE_ID);
			mStringResourceId = args.getInt(ARGS_STRING_ID);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		Debug.v();

		// inflate root
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Inflated with a null parent, so the container passed to onCreateView is not used.
		View view = layoutInflater.inflate(R.layout.tips, null);

		// apply arguments to views
		ImageView imageView = (ImageView) view.findViewById(R.id.tip_graphic);
		// The drawable id must refer to a real drawable resource or the lookup fails.
		imageView.setImageDrawable(ContextCompat.getDrawable(mContext, mDrawableResourceId));
		TextView textView = (TextView) view.findViewById(R.id.tip_text);
		// The int overload of setText treats the value as a string resource id, not as a number to
		// display.
		textView.setText(mStringResourceId);

		// listen for clicks
		view.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		Debug.v();

		// dismiss when user clicks anywhere in the dialog
		dismissAllowingStateLoss();
	}
}
