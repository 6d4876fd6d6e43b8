/*
 * Lets the category list switch to a flat list of mnemonics, either always (when built with
 * showAsList) or while a non-empty search query is set. setSearchQuery stores the query and, in
 * mnemonic mode, runs MnemonicsFilter, which queries the mnemonic content URI for the current
 * category type and hands its rows to setMnemonicsList, which refreshes the list. getCount,
 * getItem, getItemViewType and getView each branch on shouldShowAsMnemonicsList and otherwise
 * defer to the parent's category and header rows. Outside list mode, search results are limited to
 * categories covered by the owned tiered purchase orders, which the constructor collects once.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class CategoriesMnemonicsListAdapter extends CategoryListAdapter implements Filterable {

    /**
     * Three view types: the parent's category (0) and header (1), plus mnemonic rows (2). ListView
     * requires every value returned by getItemViewType to be below this count.
     */
    private static final int TYPE_ITEM_COUNT = 3;
    private static final int TYPE_MNEMONIC = 2;

    private Filter mFilter;
    private String mQuery;

    private boolean mShowAsList;

    private ArrayList<MnemonicAsset> mFilteredMnemonics = new ArrayList<>();

    /**
     * Category ids covered by the user's owned tiered purchase orders. Outside list mode the
     * filter drops any mnemonic whose category id is not in this list. It stays empty when no
     * category type is given.
     */
    private ArrayList<Integer> mOwnedCategories = new ArrayList<>();

    public CategoriesMnemonicsListAdapter(Context context, NavigationItemAsset navigationItemAsset,
                                          CategoryInfoHolder info, CategoryTypeAsset categoryType,
                                          boolean showAsList) {

        super(context, navigationItemAsset, info, categoryType);

        Debug.v("CategoryType: %s", categoryType);

        mFilter = new MnemonicsFilter();

        // Save if this needs to show as a list or not.
        mShowAsList = showAsList;

        if (categoryType != null) {

            // Get the purchase orders for the tiered product owned by this user.
            ArrayList<PurchaseOrderAsset> purchaseOrderAssets =
                    AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(),
                            "Tiered Pricing",
                            false,
                            false,
                            true,
                            false,
                            false);

            for (PurchaseOrderAsset purchaseOrder : purchaseOrderAssets) {
                // The primitive category id array of each order is boxed with ArrayUtils.toObject
                // so it can join the Integer list. Ids repeated across orders are kept, which does
                // not change the result of contains.
                mOwnedCategories.addAll(Arrays.asList(ArrayUtils.toObject(
                        purchaseOrder.getCategoryIds())));
            }
        }

        // Initialize the query.
        setSearchQuery(mQuery);

        // mQuery is still null at this point, so the setSearchQuery call just above only runs the
        // filter when mShowAsList is true. That fills the mnemonic list up front for list mode.
        Debug.v("showAsList: %b", mShowAsList);
    }

    public Filter getFilter() {
        return mFilter;
    }

    public int getCount() {

        int count;

        // In mnemonic mode the size comes from the filtered results, which are empty until the
        // first filter pass publishes.
        if (shouldShowAsMnemonicsList()) {
            count = mFilteredMnemonics.size();
        } else {
            count = super.getCount();
        }

        return count;
    }

    public BaseAsset getItem(int position) {
        return (shouldShowAsMnemonicsList()
                ? mFilteredMnemonics.get(position)
                : super.getItem(position));
    }

    public int getItemViewType(int position) {

        int itemType;

        // In mnemonic mode every position reports TYPE_MNEMONIC, so the parent's header and
        // category types never appear.
        if (shouldShowAsMnemonicsList()) {
            itemType = TYPE_MNEMONIC;
        } else {
            itemType = super.getItemViewType(position);
        }

        return itemType;
    }

    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        Debug.v("View type is: %d", type);

        switch (type) {
            case TYPE_MNEMONIC: {

                MnemonicAsset mnemonic = (MnemonicAsset) getItem(position);

                // Set the title.
                String mnemonicTitle = mnemonic.getTitle();

                ViewHolder holder;

                if (convertView == null) {

                    // Inflated without a parent, so layout parameters from the row's root are not
                    // applied against the list.
                    convertView = mLayoutInflater.inflate(R.layout.simple_mnemonic_row, null, false);

                    holder = new ViewHolder();
                    holder.mnemonicTitle = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                convertView.setContentDescription(mnemonicTitle);

                holder.mnemonicTitle.setText(mnemonicTitle);
                holder.mnemonicTitle.setContentDescription("Position " + position);

                // The list's accessibility description carries the current item count.
                parent.setContentDescription("Length " + getCount());

                break;
            }
            default: {

                // A recycled view can still hold a mnemonic row (its holder has mnemonicTitle set)
                // after the adapter leaves mnemonic mode. Dropping it makes the parent inflate a
                // fresh category or header row instead of reusing a view without those fields.
                if (convertView != null) {
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    if (holder.mnemonicTitle != null) {
                        convertView = null;
                    }
                }

                convertView = super.getView(position, convertView, parent);

                break;
            }
        }

        return convertView;
    }

    /**
     * Clearing the query to null or "" returns to the category rows, unless the adapter was built
     * to show as a list.
     */
    public boolean shouldShowAsMnemonicsList() {
        return (mShowAsList || !TextUtils.isEmpty(mQuery));
    }

    public ArrayList<MnemonicAsset> getMnemonicsList() {
        return mFilteredMnemonics;
    }

    /**
     * A null list is ignored and the current results stay. A non-null list is stored by reference,
     * not copied.
     */
    public void setMnemonicsList(final ArrayList<MnemonicAsset> mnemonics) {

        if (mnemonics != null) {

            // Update the list of mnemonics.
            mFilteredMnemonics = mnemonics;

            // Refresh the list.
            notifyDataSetChanged();
        }
    }

    public String getSearchQuery() {
        return mQuery;
    }

    /**
     * Filtering is asynchronous, so the notifyDataSetChanged below first redraws with the old
     * mnemonic list. publishResults replaces that list later and refreshes again. With an empty
     * query outside list mode, no filter runs and the list goes back to categories.
     */
    public void setSearchQuery(@Nullable final String query) {
        Debug.v(query);

        // Save the current query.
        mQuery = query;

        // Filter the data when needed.
        if (shouldShowAsMnemonicsList()) {
            getFilter().filter(mQuery);
        }

        // Refresh the list.
        notifyDataSetChanged();
    }

    private class MnemonicsFilter extends Filter {

        private static final String CATEGORIES_MNEMONICS = "categories_mnemonics.";
        private static final String MNEMONICS = "mnemonics.";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            Debug.v(constraint);

            FilterResults results = new FilterResults();

            ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();

            // Results are scoped to the current category type's id, so mCategoryType must be set
            // whenever the filter runs. An empty constraint is sent as "%".
            Uri uri = DatabaseContract.MnemonicsFts.buildMnemonicFtsWithCategoriesUri(
                    TextUtils.isEmpty(constraint) ? "%" : String.valueOf(constraint),
                    String.valueOf(mCategoryType.getId()));

            Debug.v("URI: %s", uri);

            // The columns are qualified with table prefixes, and rows come back ordered by
            // mnemonic number.
            String projection[] = new String[] {
                    CATEGORIES_MNEMONICS + "category_id",
                    MNEMONICS + "id",
                    MNEMONICS + "number",
                    MNEMONICS + "mnemonic_type_id",
                    MNEMONICS + "title",
                    MNEMONICS + "text",
                    MNEMONICS + "raw_content"
            };

            String sortOrder = MNEMONICS + "number";

            Cursor cursor = mContext.getContentResolver().
                    query(uri, projection, null, null, sortOrder);

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    // Build the mnemonic.
                    MnemonicAsset mnemonicAsset = new MnemonicAsset(cursor);
                    // The row's category id is stored on the asset and then drives the ownership
                    // check below.
                    int id = cursor.getInt(cursor.getColumnIndex("category_id"));
                    mnemonicAsset.setCategoryId(id);

                    // List mode keeps every row. Search mode keeps only rows from owned
                    // categories.
                    if (mShowAsList) {
                        mnemonics.add(mnemonicAsset);
                    } else {

                        if (mOwnedCategories.contains(id)) {
                            mnemonics.add(mnemonicAsset);
                        }
                    }
                }

                cursor.close();
            }

            results.values = mnemonics;
            results.count = mnemonics.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked cast holds because performFiltering always sets values to an ArrayList
            // of MnemonicAsset.
            setMnemonicsList((ArrayList<MnemonicAsset>) results.values);
        }
    }
}
