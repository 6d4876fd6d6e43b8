/*
 * Shows a single mnemonic in a dialog. newInstance stores a list of mnemonic assets in the
 * arguments under "key_assets". onCreateView inflates the overlay layout, takes the first asset,
 * reloads the full record by its id and fills in the title and content, using fallback strings
 * when either is empty. When the arguments or list are missing or empty, handleBadAsset shows the
 * error text instead.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.MnemonicAsset;

import java.util.ArrayList;

public class MnemonicsDialogFragment extends BaseDialogFragment {

	public static MnemonicsDialogFragment newInstance(ArrayList<MnemonicAsset> mnemonics) {
		Debug.v(mnemonics);

		MnemonicsDialogFragment frag = new MnemonicsDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("key_assets", mnemonics);

		frag.setArguments(bundle);

		return frag;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.v("MnemonicsDialogFragment setup");

		// inflate the main layout
		mDialogLayout = inflater.inflate(R.layout.fragment_mnemonics_overlay, null, false);

		// common stuff at top
		finishLayoutSetup();

		// load up mnemonic and display it
		Bundle bundle = getArguments();
		if (bundle != null) {
			ArrayList<MnemonicAsset> mnemonics = bundle.getParcelableArrayList("key_assets");
			if (mnemonics != null && !mnemonics.isEmpty()) {
				// Only the first asset is used; any further entries in the list are ignored.
				MnemonicAsset mnemonic = mnemonics.get(0);

				// load the whole mnemonic
				mnemonic = AssetHelper.loadMnemonic(mContext.getContentResolver(), String.valueOf(mnemonic.getId()));
				String content = null;
				String title = null;
				if (mnemonic != null) {
					Debug.v("Get content");
					title = mnemonic.getTitle();
					// Raw content takes priority and is passed through Utils.findEmbeddedImages
					// before being turned into a string; plain text is the fallback.
					if (mnemonic.getRawContent() != null)
						content = Utils.findEmbeddedImages(mContext, mnemonic.getRawContent()).toString();
					else
						content = mnemonic.getText();
				}

				// verify content and display
				if (TextUtils.isEmpty(title)) {
					Debug.v();
					title = getString(R.string.could_not_retrieve_mnemonic_title);
				}
				if (TextUtils.isEmpty(content)) {
					Debug.v();
					content = getString(R.string.could_not_retrieve_mnemonic_content);
				}

				// place title inside header
				TextView textView = (TextView) mDialogLayout.findViewById(R.id.mnemonics_title);
				textView.setText(title);
				// The header gets the title directly, while the body goes through the inherited
				// displayContent with a null second argument.
				displayContent(content, null);

				return mDialogLayout;
			}
		}

		// Reached when there are no arguments or the list is null or empty; the title view is not
		// set on this path.
		handleBadAsset();

		return mDialogLayout;
	}

	/**
	 * In the case that we didn't receive a valid ArrayList<MnemonicAsset>, display the
	 * error message instead of the content.
	 */
	@Override
	protected void handleBadAsset() {
		displayContent(getString(R.string.could_not_retrieve_mnemonic_content), null);
	}
}
