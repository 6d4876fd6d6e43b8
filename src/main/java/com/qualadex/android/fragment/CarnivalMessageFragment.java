/*
 * Shows one Carnival message. onCreateView asks Carnival for the message whose ID is the
 * navigation asset's extra string. The success callback, posted to the UI thread, renders the
 * message text in the web view, records an in-app impression, marks the message read and logs an
 * analytics event with its ID and title. On failure the error is only logged and the web view
 * stays empty. The toolbar title is reset to the inbox label on every resume.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.CarnivalImpressionType;
import com.belmenia.sdk.Message;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

import java.util.HashMap;

public class CarnivalMessageFragment extends BaseFragment {

    private ContentWebView mContentWebView;

    public CarnivalMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Bundles the asset under key_navigation_item, the same key the stream fragment uses.
     */
    public static CarnivalMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CarnivalMessageFragment fragment = new CarnivalMessageFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_carnival_message, container, false);
        mContentWebView = (ContentWebView) mView.findViewById(R.id.content_web_view);

        // Both switches are set before the message request, so they are in place when the success
        // callback loads the text.
        mContentWebView.disableStyleOverride(true);
        mContentWebView.disableImageClick(true);

        Carnival.getMessage(mNavigationItemAsset.getExtraString(), new Carnival.CarnivalHandler<Message>() {

            @Override
            public void onSuccess(final Message message) {
                Debug.v("message: %s", message);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // load the webView
                        mContentWebView.setText(message.getText());

                        Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);

                        // Marks the message read with no completion handler, so the outcome of
                        // this call is not observed.
                        Carnival.setMessageRead(message, null);

                        // Property keys come from string resources; the values are the message's
                        // ID and title.
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put(mContext.getString(R.string.property_message_id), message.getMessageID());
                        properties.put(mContext.getString(R.string.property_message_title), message.getTitle());
                        Analytics.getInstance().trackEvent(R.string.event_viewed_carnival_message, properties);
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                Debug.v("fail: %s", error);
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Debug.v();
        setToolbarTitle(mContext.getString(R.string.action_inbox));
    }

    @Override
    public void onClick(View v) {
        // unneeded
    }

    @Override
    public void updateView(@TargetLayout int targetLayout) {
        // unneeded
    }
}
