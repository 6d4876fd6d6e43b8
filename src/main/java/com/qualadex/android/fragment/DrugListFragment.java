/*
 * Shows a searchable drug list: each change to the search text queries FdbData and swaps the
 * results into a Realm-backed recycler adapter, whose rows show generic drugs in bold. Tapping a
 * row opens the drug detail destination with its generic drug id when the user has access;
 * otherwise it shows the upgrade dialog. Access is recomputed on resume and after a user sync. A
 * trial banner child fragment is added when the view is created and removed on destroy.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.billing.UpgradeStatus;
import com.qualadex.android.dialog.UpgradeDialogFragment;
import com.qualadex.android.fdb.FdbData;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

@SuppressWarnings("unused")
public class DrugListFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DrugRecycleAdapter mAdapter;

    private SearchView mSearchView;

    /**
     * True only while the upgrade status is TRIAL_ACTIVE or NO_UPGRADE_AVAILABLE. Row clicks read
     * it to choose between navigation and the upgrade dialog.
     */
    private boolean mHasAccess;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DrugListFragment.
     */
    public static DrugListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        final DrugListFragment fragment = new DrugListFragment();
        final Bundle args = new Bundle();
        // The navigation item travels in the arguments bundle under this key, so it stays with the
        // fragment if the system recreates it.
        args.putParcelable("key_navigation_item", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dispensable_drug_list, container, false);

        // Initialize the list view.
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with no data, so the list stays empty until the first change of search text
        // supplies results.
        mAdapter = new DrugRecycleAdapter(mContext, null);
        mRecyclerView.setAdapter(mAdapter);

        mSearchView = mView.findViewById(R.id.search);
        mSearchView.setOnQueryTextListener(this);

        // Show the trial banner.
        if (mChildFragmentManager != null) {
            mChildFragmentManager.beginTransaction()
                    .replace(R.id.trial_banner_holder,
                            TrialBannerFragment.newInstance(mNavigationItemAsset))
                    .commitAllowingStateLoss();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(App.getInstance(getActivity()).getProductName());

        // Update views.
        mSearchView.setQuery(null, false);
        mRecyclerView.requestFocus();
        // Access is refreshed every time the screen returns to the foreground.
        updateAccess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the banner added in onCreateView if it is still in its holder, again allowing
        // state loss.
        final Fragment trialBannerFragment = mChildFragmentManager.findFragmentById(R.id.trial_banner_holder);
        if (trialBannerFragment != null) {
            mChildFragmentManager.beginTransaction().remove(trialBannerFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void updateView(int changedTypeId) {
        // No content to display at the moment.
    }

    @Override
    public void onClick(View view) {
        // Views are handled in their respective ViewHolders.
    }

    @Override
    public void syncUserCompleted() {
        super.syncUserCompleted();
        Debug.v();

        // Update access in case user has since purchased.
        updateAccess();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Debug.v(newText);
        // Each text change runs a new search and replaces the adapter data. Auto-update is on, so
        // later changes to those Realm results also refresh the list.
        mAdapter.updateData(FdbData.getInstance().searchDrug(newText));
        return false;
    }

    private void updateAccess() {
        Debug.v();

        // Check upgrade status, determining access to the content on the page.
        final UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext, mNavigationItemAsset);
        mHasAccess = upgradeStatus.status == UpgradeStatus.Status.TRIAL_ACTIVE ||
                upgradeStatus.status == UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;
        Debug.v("hasAccess: %b", mHasAccess);

    }

    /**
     * Inner, non-static class, so row clicks can read the fragment's access flag, navigation item
     * and fragment manager.
     */
    public class DrugRecycleAdapter extends RealmRecyclerViewAdapter<DrugSearch, DrugRecycleAdapter.ViewHolderItem> {
        private final Context mContext;

        private DrugRecycleAdapter(@NonNull Context context, @Nullable OrderedRealmCollection<DrugSearch> data) {
            // The true argument turns on auto-update, so changes to the bound Realm collection
            // refresh the list.
            super(data, true);
            mContext = context;
        }

        @Override
        public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolderItem(LayoutInflater.from(mContext).inflate(R.layout.item_drug, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolderItem holder, int position) {
            // With no data set, nothing is bound. Each holder keeps the drug it shows, so the
            // click handler acts on the row that was tapped.
            final OrderedRealmCollection<DrugSearch> drugData = getData();
            if (drugData != null) {
                final DrugSearch drug = drugData.get(position);
                holder.textView.setText(drug.name);
                // Generic drugs are drawn in bold, all others in normal weight.
                holder.textView.setTypeface(null, drug.is_generic ? Typeface.BOLD : Typeface.NORMAL);
                holder.drug = drug;
            }
        }

        class ViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView textView;
            private DrugSearch drug;

            ViewHolderItem(@NonNull View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                textView = itemView.findViewById(R.id.name);
            }

            @Override
            public void onClick(View view) {
                // The keyboard is hidden before either outcome, and mContext must be an Activity
                // for this cast and the one below.
                Utils.hideKeyboard((Activity) mContext);
                if (mHasAccess) {
                    final NavigationItemAsset item = new NavigationItemAsset();
                    item.setNavigationDestination("fdb_drug");
                    // The long generic drug id is narrowed to int to fit the extra.
                    item.setExtraInt((int) drug.generic_drug_id);

                    FragmentFactory.setFragment((Activity) mContext, item);
                } else {
                    UpgradeDialogFragment.newInstance(mNavigationItemAsset, null)
                            .show(getFragmentManager(), UpgradeDialogFragment.class.getSimpleName());
                }
            }
        }
    }
}
