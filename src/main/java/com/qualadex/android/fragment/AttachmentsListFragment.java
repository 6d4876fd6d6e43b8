/*
 * Lists the attachments of one navigation item in a vertical RecyclerView. A loader with id
 * LOADER_ATTACHMENTS builds the list through AttachmentsListLoader. onLoadFinished stores the
 * result in mAttachmentHolders, and updateView hands it to the adapter. The loader is set up in
 * onCreate, restarted and forced to load in each onResume, and cancelled in onPause, so the list
 * is rebuilt whenever the screen comes back.
 */
package com.qualadex.android.fragment;

import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Fragment showing the list of attachments of a navigation item.
 *
 */
public class AttachmentsListFragment extends BaseFragment {

    /**
     * Loader id checked in onCreateLoader, onLoadFinished and updateView. Other ids go to
     * BaseFragment in onCreateLoader and onLoadFinished and are ignored by updateView.
     */
    private static final int LOADER_ATTACHMENTS = 100;

    private AttachmentsAdapter mAdapter;

    /**
     * Starts empty, so updateView shows an empty list before the first load. Each load result
     * replaces it rather than adding to it.
     */
    private ArrayList<AttachmentsAdapter.AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Debug.v("navigationItem: %s", navigationItem);

        AttachmentsListFragment fragment = new AttachmentsListFragment();

        Bundle arguments = new Bundle();
        // Passed as a Parcelable argument so the item survives the fragment being recreated from
        // saved state.
        arguments.putParcelable("key_navigation_item", navigationItem);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_viewed_attachments);

        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);

        RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        // Content changes do not alter the RecyclerView's own size, so it can skip re-measuring
        // itself when the adapter updates.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());

        // Reload the attachments every time the fragment is resumed.
        mLoaderManager.restartLoader(LOADER_ATTACHMENTS, null, this);
        // restartLoader replaces any existing loader with a new one from onCreateLoader. forceLoad
        // makes that loader fetch at once, and the null check covers getLoader finding no loader
        // for the id.
        Loader loader = mLoaderManager.getLoader(LOADER_ATTACHMENTS);
        if (loader != null) {
            loader.forceLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        Loader loader = mLoaderManager.getLoader(LOADER_ATTACHMENTS);
        if (loader != null) {
            // Abandons a load still running while paused. onResume restarts it anyway.
            loader.cancelLoad();
        }
    }

    @Override
    public void updateView(int id) {
        Debug.v("id: %d", id);

        switch (id) {
            case LOADER_ATTACHMENTS: {
                mAdapter.updateData(mAttachmentHolders);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Debug.v();

        Loader loader;
        switch (id) {
            case LOADER_ATTACHMENTS: {
                loader = new AttachmentsListLoader(mContext, mNavigationItemAsset);
                break;
            }
            default: {
                loader = super.onCreateLoader(id, args);
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_ATTACHMENTS: {
                // The unchecked cast assumes AttachmentsListLoader delivers an ArrayList; any
                // other type throws ClassCastException here.
                mAttachmentHolders = (ArrayList) data;
                updateView(loader.getId());
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }
}
