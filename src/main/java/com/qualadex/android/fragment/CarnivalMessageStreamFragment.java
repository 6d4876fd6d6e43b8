/*
 * Lists Carnival inbox messages in a vertical RecyclerView. The adapter is created once in
 * onCreate, so it outlives view recreation and is reattached in each onCreateView. Every onResume
 * refetches the messages, keeps only the image_message and text_message types, and posts the
 * filtered list to the adapter on the UI thread. Swiping a row left or right asks the adapter to
 * remove it, passing along the host activity's coordinator layout.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.Message;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.adapter.CarnivalMessageStreamAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class CarnivalMessageStreamFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CarnivalMessageStreamAdapter mAdapter;

    public CarnivalMessageStreamFragment() {
        // Required empty public constructor
    }

    public static CarnivalMessageStreamFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        CarnivalMessageStreamFragment fragment = new CarnivalMessageStreamFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Created here rather than in onCreateView so each new view reuses the same adapter.
        mAdapter = new CarnivalMessageStreamAdapter(mContext);

        // Logged once per fragment creation, not on each resume.
        Analytics.getInstance().trackEvent(R.string.event_viewed_carnival_message_stream);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // Declares that the RecyclerView's own size doesn't depend on adapter content, so item
        // changes can skip a full relayout.
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Zero drag directions and both horizontal swipe directions mean rows can't be reordered,
        // only swiped away.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Debug.v();
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Debug.v();
                // getAdapterPosition gives the row's current position, which removeItem uses; the
                // host must be a BaseActivity for the coordinator layout cast.
                int adapterPosition = viewHolder.getAdapterPosition();
                mAdapter.removeItem(mRecyclerView, adapterPosition, ((BaseActivity) mContext).getCoordinatorLayout());
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(mContext.getString(R.string.action_inbox));

        // Refetches on each resume so the list is refreshed whenever the fragment returns to the
        // foreground.
        reloadMessages();
    }

    private void reloadMessages() {
        Debug.v();
        Carnival.getMessages(new Carnival.MessagesHandler() {
            @Override
            public void onSuccess(final ArrayList<Message> carnivalMessages) {
                // If either is null the result is dropped and the list keeps its previous
                // contents.
                if (mContext != null && mAdapter != null) {
                    Activity activity = ((Activity) mContext);
                    final ArrayList<Message> messages = new ArrayList<>();

                    // Filter out all but message types we currently support.
                    for (Message carnivalMessage : carnivalMessages) {
                        String messageType = carnivalMessage.getType();
                        if ("image_message".equals(messageType) ||
                                "text_message".equals(messageType)) {
                            messages.add(carnivalMessage);
                        }
                    }
                    // Only the adapter update is posted to the UI thread; the Runnable captures
                    // the filtered list built above.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateMessages(messages);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Error error) {
                // Only logged; the adapter keeps whatever it showed before.
                Debug.v("Failed to download Carnival messages: %s", error.getMessage());
            }
        });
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
