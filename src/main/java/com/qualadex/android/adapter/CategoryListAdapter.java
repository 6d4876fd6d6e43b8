/*
 * Turns the categories in a CategoryInfoHolder into list rows, mixing disabled section headers
 * with category rows. getItemViewType tells headers from categories by class. getView inflates the
 * matching layout once, caches its views in a ViewHolder, and then fills category rows by
 * navigation destination: counts plus a coloured progress bar for flashcards and terminology,
 * score/time or quiz counts for quizzes, and plain counts otherwise. Singular and plural item
 * names come from the category type, with destination-specific strings as the fallback.
 * Unpurchased categories get an upgrade button that logs an analytics event and opens the upgrade
 * dialog.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.UpgradeDialogFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryListHeader;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.ui.ProgressMeter;

import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected CategoryInfoHolder mCategoryInfoHolder;
    protected NavigationItemAsset mNavigationItemAsset;
    protected CategoryTypeAsset mCategoryType;
    protected String mNameSingular;
    protected String mNamePlural;

    /**
     * Last red, yellow and green counts drawn at each list position. They are keyed by position,
     * not by category, so new data at a position starts from whatever that position showed before.
     */
    protected SparseArray<int[]> mProgressCounts = new SparseArray<>();

    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_HEADER = 1;
    /**
     * Subclasses that add row types override getViewTypeCount with a larger count.
     */
    public static final int TYPE_ITEM_COUNT = 2;

    /**
     * categoryType may be null, in which case the singular and plural names are not set up here.
     */
    public CategoryListAdapter(Context context, NavigationItemAsset navigationItemAsset, CategoryInfoHolder info,
                               CategoryTypeAsset categoryType) {
        Debug.v("category type: %s", categoryType);
        mContext = context;
        mCategoryInfoHolder = info;
        mNavigationItemAsset = navigationItemAsset;
        mCategoryType = categoryType;
        mLayoutInflater = LayoutInflater.from(context);

        if (categoryType != null) {
            setupNames(categoryType);
        }
    }

    public void setCategoryInfo(CategoryInfoHolder info) {
        mCategoryInfoHolder = info;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // When display is false the list reports no rows, even though the holder still has its
        // data.
        if (mCategoryInfoHolder.display) {
            count = mCategoryInfoHolder.categoryInfoList.size();
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof CategoryListHeader ? TYPE_HEADER : TYPE_CATEGORY;
    }

    @Override
    public BaseAsset getItem(int position) {
        return mCategoryInfoHolder.categoryInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so they cannot be selected or clicked.
        boolean isEnabled = true;
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                isEnabled = false;
                break;
        }
        return isEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Debug.v("type: %d", type);

        // Both row types are cast to CategoryInfo, and header rows are later cast on to
        // CategoryListHeader.
        CategoryInfo categoryInfo = (CategoryInfo) getItem(position);

        int total = getCount();

        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();

            // Only the views for the inflated layout are looked up. Header holders keep null
            // buttonPro, status and progress.
            switch (type) {
                case TYPE_CATEGORY:

                    convertView = mLayoutInflater.inflate(R.layout.category_row, parent, false);

                    // Title
                    holder.categoryTitle = (TextView) convertView.findViewById(R.id.category);

                    // Lock
                    holder.buttonPro = (ImageView) convertView.findViewById(R.id.btn_pro);

                    // Status
                    holder.status = (TextView) convertView.findViewById(R.id.status);

                    // Progress
                    holder.progress = (ProgressMeter) convertView.findViewById(R.id.bar);
                    break;

                case TYPE_HEADER:

                    convertView = mLayoutInflater.inflate(R.layout.category_row_header, parent, false);
                    holder.categoryTitle = (TextView) convertView.findViewById(R.id.section);
                    break;
            }

            // Divider
            holder.divider = convertView.findViewById(R.id.divider);

            // The holder rides on the view so that recycled rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String title = "";

        switch (type) {

            case TYPE_CATEGORY:

                title = categoryInfo.categoryAsset.getName();
                if (categoryInfo instanceof ParentCategoryInfo) {
                    // Parent category rows get the "all" string in front of their name.
                    title = mContext.getString(R.string.all) + " " + title;
                }

                setupView(position, holder, categoryInfo);

                // The divider is hidden when the next row is a header; the last row always shows
                // it. For rows [header, cat, cat, header, cat], position 2 hides its divider while
                // positions 1 and 4 show theirs.
                if (position != total - 1 && getItemViewType(position + 1) == TYPE_HEADER) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                break;

            case TYPE_HEADER:

                title = ((CategoryListHeader) categoryInfo).title;
                break;
        }


        convertView.setContentDescription(title);
        holder.categoryTitle.setText(title);
        holder.categoryTitle.setContentDescription(title);

        if (categoryInfo.purchaseOrder != null) {
            holder.buttonPro.setContentDescription(categoryInfo.purchaseOrder.getName());
        }

        // The list's accessibility description carries the row count.
        parent.setContentDescription("Length " + total); // Length even if we don't display it.

        return convertView;
    }

    private void setupNames(@NonNull CategoryTypeAsset mCategoryType) {
        Debug.v();

        mNameSingular = mCategoryType.getDisplayNameSingular();
        mNamePlural = mCategoryType.getDisplayNamePlural();
        Debug.v("CategoryType NameSingular: %s", mNameSingular);
        Debug.v("CategoryType NamePlural: %s", mNamePlural);
        // If either name is empty, both are replaced together, so the singular and plural always
        // come from the same source.
        boolean useDefaultText = TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural);
        if (useDefaultText) {
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isFlashcard(navigationDestination)
                    || NavigationDestination.isTerminology(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);
            } else if (NavigationDestination.isQuiz(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);
            } else if (NavigationDestination.isMnemonic(navigationDestination)) {
                mNameSingular = mContext.getString(R.string.mnemonic);
                mNamePlural = mContext.getString(R.string.mnemonics);
            } else {
                mNameSingular = mContext.getString(R.string.item);
                mNamePlural = mContext.getString(R.string.items);
            }
        }
    }

    /**
     * Mnemonic and other destinations fall through to the default layout, and the lock button is
     * set for every destination.
     */
    protected void setupView(int position, ViewHolder holder, CategoryInfo categoryInfo) {
        Debug.v();
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination)
                || NavigationDestination.isTerminology(navigationDestination)) {
            setupAsQuestions(position, holder, categoryInfo);
        } else if (NavigationDestination.isQuiz(navigationDestination)) {
            setupAsQuiz(position, holder, categoryInfo);
        } else {
            setupAsDefault(position, holder, categoryInfo);
        }
        setupCategoryLock(holder, categoryInfo);
    }

    private void setupAsDefault(int position, ViewHolder holder, CategoryInfo categoryInfo) {
        Debug.v(position);
        holder.progress.setVisibility(View.GONE);
        holder.status.setText(getStatusText(categoryInfo, categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal));
    }

    private void setupAsQuiz(int position, ViewHolder holder, CategoryInfo categoryInfo) {
        Debug.v(position);
        CategoryAsset category = categoryInfo.categoryAsset;
        holder.progress.setVisibility(View.GONE);
        int quizzesTotal = categoryInfo.quizTotal;
        int quizzesFreeTotal = categoryInfo.quizFreeTotal;
        // A category with exactly one quiz and no subcategories shows that quiz's own state
        // instead of a count.
        if (quizzesTotal == 1 && categoryInfo.subcategoryInfos.size() == 0) { // Deal with single quiz
            CategoryState state = category.getCategoryState();
            if (state == null) {
                holder.status.setText(mContext.getString(R.string.not_started));
            } else {
                // Cleared first so any state other than completed or in-progress, or a completed
                // quiz with zero questions, shows an empty status.
                holder.status.setText("");
                int questionTotal = categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
                int stateId = state.getCategoryStatusId();
                if (stateId == CategoryStatus.getInstance(mContext).completed && questionTotal > 0) {
                    Debug.v("time: %d", categoryInfo.time);
                    // Seconds are split into hours, minutes and seconds. For example, time 3725
                    // gives hours 1 and a remainder of 125, which is 2m 5s. The score uses integer
                    // division, so 7 correct of 9 shows 77%.
                    long tempRemainder = categoryInfo.time % 3600;
                    long remainingSeconds = tempRemainder % 60;
                    long remainingMinutes = tempRemainder / 60;
                    long hours = categoryInfo.time / 3600;
                    if (hours == 0) {
                        holder.status.setText(Utils.format("%s - %d%%   %s - %dm %ds",
                                mContext.getString(R.string.score).toUpperCase(), categoryInfo.correct * 100 / questionTotal,
                                mContext.getString(R.string.time).toUpperCase(), remainingMinutes, remainingSeconds));
                    } else {
                        holder.status.setText(Utils.format("%s - %d%%   %s - %dh %dm %ds",
                                mContext.getString(R.string.score).toUpperCase(), categoryInfo.correct * 100 / questionTotal,
                                mContext.getString(R.string.time).toUpperCase(), hours, remainingMinutes, remainingSeconds));
                    }
                } else if (stateId == CategoryStatus.getInstance(mContext).inProgress) {
                    holder.status.setText(Utils.format("%s - %d %s %d %s",
                            mContext.getString(R.string.in_progress), state.getNumber(),
                            mContext.getString(R.string.of), questionTotal, mContext.getString(R.string.completed)));
                }
            }
        } else {
            // Other quiz categories show free quizzes against total quizzes.
            holder.status.setText(getStatusText(categoryInfo, quizzesFreeTotal, quizzesTotal));
        }
    }

    private void setupAsQuestions(int position, ViewHolder holder, CategoryInfo categoryInfo) {
        Debug.v();
        int unansweredTotal = categoryInfo.unansweredTotal;
        int unansweredAvailable = categoryInfo.unansweredPurchased;
        int red = 0;
        int yellow = 0;
        int green = 0;
        // State 0 shows all counts. States 1 to 3 show only red, yellow or green, and the status
        // counts switch to that colour's total and purchased figures. State 4 uses the saved
        // counts. The bar's total is always the full question count, so a filtered colour fills
        // only its share.
        switch (mCategoryInfoHolder.state) {
            case 0:
                red = categoryInfo.red;
                yellow = categoryInfo.yellow;
                green = categoryInfo.green;
                break;
            case 1:
                unansweredTotal = categoryInfo.red;
                unansweredAvailable = categoryInfo.redPurchased;
                red = categoryInfo.red;
                break;
            case 2:
                unansweredTotal = categoryInfo.yellow;
                unansweredAvailable = categoryInfo.yellowPurchased;
                yellow = categoryInfo.yellow;
                break;
            case 3:
                unansweredTotal = categoryInfo.green;
                unansweredAvailable = categoryInfo.greenPurchased;
                green = categoryInfo.green;
                break;
            case 4:
                unansweredTotal = categoryInfo.saved;
                unansweredAvailable = categoryInfo.savedPurchased;
                red = categoryInfo.savedRed;
                yellow = categoryInfo.savedYellow;
                green = categoryInfo.savedGreen;
                break;
        }
        holder.status.setText(getStatusText(categoryInfo, unansweredAvailable, unansweredTotal));
        fillBar(position, holder.progress, categoryInfo.unansweredTotal + categoryInfo.red + categoryInfo.yellow + categoryInfo.green,
                red, yellow, green);
    }

    /**
     * Zero available, or all available, shows one bold number with a singular or plural name. For
     * example, available 0 of 5 shows "5" with the plural, and 1 of 1 shows "1" with the singular.
     * Otherwise it shows "available" + free_of + "total" and always uses the plural, as in 2 of 5.
     */
    private Spanned getStatusText(CategoryInfo categoryInfo, int unansweredAvailable, int unansweredTotal) {
        Debug.v("info: %s, available: %d, total: %d", categoryInfo, unansweredAvailable, unansweredTotal);
        Spanned statusText;
        if (unansweredAvailable == 0) {
            statusText = Html.fromHtml(Utils.buildString(
                    "<b>",
                    unansweredTotal,
                    "</b> ",
                    unansweredTotal == 1 ? mNameSingular : mNamePlural
            ));
        } else if (unansweredTotal == unansweredAvailable) {
            statusText = Html.fromHtml(Utils.buildString(
                    "<b>",
                    unansweredAvailable,
                    "</b> ",
                    unansweredAvailable == 1 ? mNameSingular : mNamePlural
            ));
        } else {
            statusText = Html.fromHtml(Utils.buildString(
                    "<b>",
                    unansweredAvailable,
                    "</b> ",
                    mContext.getString(R.string.free_of),
                    " <b>",
                    unansweredTotal,
                    "</b> ",
                    mNamePlural
            ));
        }
        Debug.v(statusText);
        return statusText;
    }

    /**
     * The listener is set again on every bind, so a recycled button opens the dialog for its
     * current category. The click path needs a non-null purchaseOrder and a Context that is an
     * Activity.
     */
    private void setupCategoryLock(@NonNull ViewHolder holder, @NonNull final CategoryInfo categoryInfo) {
        if (categoryInfo.purchased) {
            holder.buttonPro.setVisibility(View.GONE);
        } else {
            holder.buttonPro.setVisibility(View.VISIBLE);
            // Add click listener.
            holder.buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Debug.v();
                    if (mContext != null) {
                        // Track the event with the purchase order id.
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put(mContext.getString(R.string.property_purchase_order_id),
                                String.valueOf(categoryInfo.purchaseOrder.getId()));
                        Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade,
                                properties);
                        // Show the upgrade dialog.
                        UpgradeDialogFragment.newInstance(mNavigationItemAsset,
                                categoryInfo.purchaseOrder)
                                .show(((Activity) mContext).getFragmentManager(),
                                        UpgradeDialogFragment.class.getSimpleName());
                    }
                }
            });
        }
    }

    /**
     * The bar is first set to the counts last drawn at this position, or cleared if none were
     * drawn, and is then updated to the new counts. The new counts are recorded for the next bind.
     */
    private void fillBar(int position, ProgressMeter progress, int total, int redCount, int yellowCount, int greenCount) {

        int[] previousCounts = mProgressCounts.get(position);

        if (previousCounts == null) {
            progress.clearProgressBar();
        } else {
            progress.updateProgressBar(mContext, false, total, previousCounts[0], previousCounts[1], previousCounts[2]);
        }
        progress.updateProgressBar(mContext, true, total, redCount, yellowCount, greenCount);

        mProgressCounts.put(position, new int[]{redCount, yellowCount, greenCount});
    }

    /**
     * Shared by both adapters: mnemonicTitle is filled only for mnemonic rows, and the category
     * fields only for category rows. Fields a layout lacks stay null.
     */
    public class ViewHolder {

        public TextView categoryTitle;
        public TextView mnemonicTitle;
        public ImageView buttonPro;
        public TextView status;
        public ProgressMeter progress;
        public View divider;
    }
}
