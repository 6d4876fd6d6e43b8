package com.qualadex.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.primitives.Ints;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.dialog.UpgradeDialogFragment;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.AttachmentsListFragment;
import com.qualadex.android.fragment.CarnivalMessageFragment;
import com.qualadex.android.fragment.CarnivalMessageStreamFragment;
import com.qualadex.android.fragment.CategoriesMnemonicsFragment;
import com.qualadex.android.fragment.CategoriesMultipleChoiceFragment;
import com.qualadex.android.fragment.CategoriesQuizFragment;
import com.qualadex.android.fragment.CategoriesTerminologyFragment;
import com.qualadex.android.fragment.CategoriesWebpageFragment;
import com.qualadex.android.fragment.DrugFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.HomeFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.fragment.ProfileFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.QuizReviewFragment;
import com.qualadex.android.fragment.ResetPasswordFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.fragment.SignUpFragment;
import com.qualadex.android.fragment.UpdatePasswordFragment;
import com.qualadex.android.fragment.WelcomeFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Maps a navigation item's destination to the screen that shows it: a fragment in the current
 * container, or an activity started with the item (and any assets) in the "key_intent_extra"
 * bundle that BaseActivity and ViewPagerActivity read.
 */
public class FragmentFactory {

    // Intent extras read by BaseActivity.onCreate and ViewPagerActivity.onCreate.
    private static final String KEY_INTENT_EXTRA = "key_intent_extra";
    private static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";
    private static final String KEY_ASSETS = "key_assets";
    private static final String KEY_PROGRESS_METER_DATA = "key_extras0";

    /**
     * Opens the screen of the navigation item. Single-item destinations (flashcard, term, quiz,
     * mnemonic, web page, strategy) load their asset by the item's resource id first.
     */
    public static void setFragment(@NonNull Activity activity, @Nullable NavigationItemAsset navigationItemAsset) {
        setFragment(activity, navigationItemAsset, null, null);
    }

    public static void setFragment(@NonNull Activity activity, @Nullable NavigationItemAsset navigationItemAsset,
                                   @Nullable ArrayList<? extends Asset> assets) {
        setFragment(activity, navigationItemAsset, assets, null);
    }

    /**
     * Assets go to the pager activity, which pages through them starting at the progress meter
     * data's offset. A ViewActivity asked for a destination it hosts itself (as in its own
     * onCreate) shows the fragment in its container; every other case starts a new activity.
     */
    public static void setFragment(@NonNull Activity activity, @Nullable NavigationItemAsset navigationItemAsset,
                                   @Nullable ArrayList<? extends Asset> assets,
                                   @Nullable ProgressMeterData progressMeterData) {
        Debug.v("navigationItem: %s, assets: %s", navigationItemAsset, (assets == null ? "null" : assets.size()));

        if (navigationItemAsset == null || navigationItemAsset.getNavigationDestination() == null) {
            Debug.w("No navigation destination.");
            return;
        }

        String navigationDestination = navigationItemAsset.getNavigationDestination();

        // Destinations that open no screen of the app.
        if (NavigationDestination.EMAIL.equals(navigationDestination)) {
            Utils.sendSupportEmail(activity, null, null);
            return;
        }
        if (NavigationDestination.ATTACHMENT.equals(navigationDestination)) {
            playAttachment(activity, navigationItemAsset);
            return;
        }

        if (NavigationDestination.USER_ACCOUNT.equals(navigationDestination) && navigationItemAsset.getExtraInt() == 0) {
            // Items from content or deeplinks name no account page; they open the profile.
            navigationItemAsset.setExtraInt(UserAccountActivity.USER_PROFILE);
        }

        if (assets == null) {
            if (!isOwned(activity, navigationItemAsset)) {
                return;
            }
            if (NavigationDestination.isExamStrategy(navigationDestination)
                    || NavigationDestination.isStudyStrategy(navigationDestination)) {
                // The pager loads the strategies itself, so only the page to open is passed.
                if (progressMeterData == null) {
                    progressMeterData = createStrategyProgressMeterData(activity, navigationItemAsset);
                }
            } else {
                assets = loadSingleAssets(activity, navigationItemAsset);
                if (assets != null && assets.isEmpty()) {
                    // Nothing has that id: no screen opens and the user stays where they were.
                    Debug.w("Nothing found for " + navigationDestination);
                    return;
                }
            }
        }

        Class<? extends Activity> activityClass = getNewActivityClass(activity, navigationItemAsset, assets);
        Debug.v("activityClass: %s", activityClass);

        if (activityClass == null) {
            Debug.w("No screen for destination " + navigationDestination);
            return;
        }

        if (activity instanceof ViewActivity && activityClass == activity.getClass()) {
            Fragment fragment = getFragment(activity, navigationItemAsset);
            if (fragment != null) {
                commitFragment(activity.getFragmentManager(), fragment);
            }
        } else {
            Intent intent = createIntent(activity, activityClass, navigationItemAsset, assets, progressMeterData);
            if (activityClass == HomeActivity.class) {
                // Returns to the home screen already in the task instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * The fragment that shows the destination inside a container, or null when the destination
     * needs its own activity (upgrade, pagers, home activity, e-mail) or, for the account screens,
     * when the activity is not a UserAccountActivity.
     */
    @Nullable
    public static Fragment getFragment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        String navigationDestination = navigationItemAsset.getNavigationDestination();
        if (navigationDestination == null) {
            return null;
        }

        // For the category destinations the resource id is the category type id.
        int resourceId = navigationItemAsset.getResourceId();
        String name = navigationItemAsset.getName();

        Fragment fragment = null;
        switch (navigationDestination) {
            case NavigationDestination.HOME:
                fragment = HomeFragment.newInstance(navigationItemAsset);
                break;
            case NavigationDestination.NAVIGATION_GROUP:
                fragment = NavigationFragment.newInstance(navigationItemAsset, resourceId);
                break;
            case NavigationDestination.ABOUT:
                fragment = AboutFragment.newInstance(navigationItemAsset, resourceId);
                break;
            case NavigationDestination.USER_ACCOUNT:
                // The account fragments cast their activity to UserAccountActivity.
                if (activity instanceof UserAccountActivity) {
                    fragment = getUserAccountFragment(navigationItemAsset);
                }
                break;
            case NavigationDestination.CARNIVAL_MESSAGE_STREAM:
                fragment = CarnivalMessageStreamFragment.newInstance(navigationItemAsset);
                break;
            case NavigationDestination.CARNIVAL_MESSAGE:
                fragment = CarnivalMessageFragment.newInstance(navigationItemAsset);
                break;
            case NavigationDestination.PROGRESS:
                fragment = ProgressFragment.newInstance(navigationItemAsset, null);
                break;
            case NavigationDestination.QUIZ_CATEGORIES:
            case NavigationDestination.QUIZZES:
                fragment = CategoriesQuizFragment.newInstance(activity, navigationItemAsset, resourceId, name, true);
                break;
            case NavigationDestination.QUIZ_REVIEW:
                // The extra int holds the quiz category id.
                fragment = QuizReviewFragment.newInstance(navigationItemAsset, navigationItemAsset.getExtraInt());
                break;
            case NavigationDestination.FLASHCARD_CATEGORIES:
            case NavigationDestination.FLASHCARDS:
                fragment = CategoriesMultipleChoiceFragment.newInstance(activity, navigationItemAsset, resourceId, name);
                break;
            case NavigationDestination.TERM_CATEGORIES:
            case NavigationDestination.TERMINOLOGY:
                fragment = CategoriesTerminologyFragment.newInstance(activity, navigationItemAsset, resourceId, name);
                break;
            case NavigationDestination.MNEMONIC_CATEGORIES:
                fragment = CategoriesMnemonicsFragment.newInstance(activity, navigationItemAsset, resourceId, name, true, false);
                break;
            case NavigationDestination.MNEMONICS:
                // List mode shows every mnemonic of the category type.
                fragment = CategoriesMnemonicsFragment.newInstance(activity, navigationItemAsset, resourceId, name, true, true);
                break;
            case NavigationDestination.WEB_PAGE_CATEGORIES:
            case NavigationDestination.WEB_PAGES:
                fragment = CategoriesWebpageFragment.newInstance(activity, navigationItemAsset, resourceId, name, true);
                break;
            case NavigationDestination.ATTACHMENT_CATEGORIES:
            case NavigationDestination.ATTACHMENTS:
                fragment = AttachmentsListFragment.newInstance(navigationItemAsset);
                break;
            case NavigationDestination.FDB:
                fragment = DrugListFragment.newInstance(navigationItemAsset);
                break;
            case NavigationDestination.FDB_DRUG:
                // The extra int holds the generic drug id.
                fragment = DrugFragment.newInstance(navigationItemAsset, navigationItemAsset.getExtraInt());
                break;
        }

        Debug.v("fragment: %s", fragment);
        return fragment;
    }

    /**
     * Replaces the fragment in the manager's R.id.container and puts the change on the back stack,
     * so Back returns to the previous fragment.
     */
    public static void commitFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
        Debug.v(fragment);

        fragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The activity that shows the destination, or null when it has none. Single-item destinations
     * need their asset in the list, which setFragment loads; strategies load their own list.
     */
    @Nullable
    public static Class<? extends Activity> getNewActivityClass(@NonNull Context context,
                                                                @NonNull NavigationItemAsset navigationItemAsset,
                                                                @Nullable ArrayList<? extends Asset> assets) {
        String navigationDestination = navigationItemAsset.getNavigationDestination();
        Debug.v("destination: %s, assets: %s", navigationDestination, (assets == null ? "null" : assets.size()));

        if (navigationDestination == null) {
            return null;
        }

        Class<? extends Activity> activityClass = null;
        switch (navigationDestination) {
            case NavigationDestination.HOME:
                activityClass = HomeActivity.class;
                break;
            case NavigationDestination.USER_ACCOUNT:
                activityClass = UserAccountActivity.class;
                break;
            case NavigationDestination.UPGRADE:
            case NavigationDestination.UPGRADE_SUBSCRIPTION:
            case NavigationDestination.PURCHASE_ORDER:
                // For a purchase order the upgrade screen finds the pricing type itself and
                // preselects the order given as resource id.
                activityClass = UpgradeActivity.class;
                break;
            case NavigationDestination.EXAM_STRATEGIES:
            case NavigationDestination.EXAM_STRATEGY:
            case NavigationDestination.STUDY_STRATEGIES:
            case NavigationDestination.STUDY_STRATEGY:
                activityClass = ViewPagerActivity.class;
                break;
            case NavigationDestination.QUIZ:
            case NavigationDestination.FLASHCARD:
            case NavigationDestination.TERM:
            case NavigationDestination.MNEMONIC:
            case NavigationDestination.WEB_PAGE:
                if (assets != null) {
                    activityClass = ViewPagerActivity.class;
                }
                break;
            case NavigationDestination.EMAIL:
            case NavigationDestination.ATTACHMENT:
                break;
            default:
                // Assets page in the pager; otherwise the destination's fragment, if it has one,
                // goes into a ViewActivity.
                if (assets != null) {
                    activityClass = ViewPagerActivity.class;
                } else if (hasFragment(navigationDestination)) {
                    activityClass = ViewActivity.class;
                }
                break;
        }

        return activityClass;
    }

    /**
     * Opens the home screen and closes the calling one. A deeplink in the intent's data becomes the
     * navigation item that HomeActivity opens on top of itself; otherwise the item is "home".
     */
    public static void startHomeActivity(@NonNull Activity activity, @Nullable Intent intent, @Nullable String message) {
        Debug.v("intent: %s, message: %s", intent, message);

        NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(intent == null ? null : intent.getData());
        if (navigationItemAsset == null || navigationItemAsset.getNavigationDestination() == null) {
            navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(NavigationDestination.HOME);
        }

        Intent homeIntent = createIntent(activity, HomeActivity.class, navigationItemAsset, null, null);
        homeIntent.putExtra(HomeActivity.ARGS_MESSAGE, message);
        activity.startActivity(homeIntent);
        activity.finish();
    }

    /**
     * Opens the account screen on the welcome page, for a result under
     * RequestCode.REQUEST_USER_ACCOUNT. A message is shown there as a Snackbar.
     */
    public static void startUserAccountActivityForResults(@NonNull Activity activity, @Nullable String message) {
        Debug.v("message: %s", message);

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.USER_ACCOUNT);
        navigationItemAsset.setExtraInt(UserAccountActivity.USER_WELCOME);
        navigationItemAsset.setExtraString(message);

        Intent intent = createIntent(activity, UserAccountActivity.class, navigationItemAsset, null, null);
        activity.startActivityForResult(intent, RequestCode.REQUEST_USER_ACCOUNT);
    }

    /*
     * Private Methods
     */

    private static Intent createIntent(@NonNull Context context, @NonNull Class<? extends Activity> activityClass,
                                       @NonNull NavigationItemAsset navigationItemAsset,
                                       @Nullable ArrayList<? extends Asset> assets,
                                       @Nullable ProgressMeterData progressMeterData) {
        Bundle intentExtra = new Bundle();
        intentExtra.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        if (assets != null) {
            intentExtra.putParcelableArrayList(KEY_ASSETS, assets);
        }
        if (progressMeterData != null) {
            intentExtra.putParcelable(KEY_PROGRESS_METER_DATA, progressMeterData);
        }

        Intent intent = new Intent(context, activityClass);
        intent.putExtra(KEY_INTENT_EXTRA, intentExtra);
        return intent;
    }

    /**
     * The extra int picks the account page; USER_IGNORE and unknown values have none.
     */
    @Nullable
    private static Fragment getUserAccountFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        Fragment fragment = null;
        switch (navigationItemAsset.getExtraInt()) {
            case UserAccountActivity.USER_SIGN_IN:
                fragment = SignInFragment.newInstance(navigationItemAsset);
                break;
            case UserAccountActivity.USER_SIGN_UP:
                fragment = SignUpFragment.newInstance(navigationItemAsset);
                break;
            case UserAccountActivity.USER_RESET_PASSWORD:
                fragment = ResetPasswordFragment.newInstance(navigationItemAsset);
                break;
            case UserAccountActivity.USER_UPDATE_PASSWORD:
                fragment = UpdatePasswordFragment.newInstance(navigationItemAsset);
                break;
            case UserAccountActivity.USER_WELCOME:
                fragment = WelcomeFragment.newInstance(navigationItemAsset);
                break;
            case UserAccountActivity.USER_PROFILE:
                fragment = ProfileFragment.newInstance(navigationItemAsset);
                break;
        }
        return fragment;
    }

    /**
     * Destinations for which getFragment builds a fragment in any activity.
     */
    private static boolean hasFragment(@NonNull String navigationDestination) {
        switch (navigationDestination) {
            case NavigationDestination.NAVIGATION_GROUP:
            case NavigationDestination.ABOUT:
            case NavigationDestination.CARNIVAL_MESSAGE_STREAM:
            case NavigationDestination.CARNIVAL_MESSAGE:
            case NavigationDestination.PROGRESS:
            case NavigationDestination.QUIZ_CATEGORIES:
            case NavigationDestination.QUIZZES:
            case NavigationDestination.QUIZ_REVIEW:
            case NavigationDestination.FLASHCARD_CATEGORIES:
            case NavigationDestination.FLASHCARDS:
            case NavigationDestination.TERM_CATEGORIES:
            case NavigationDestination.TERMINOLOGY:
            case NavigationDestination.MNEMONIC_CATEGORIES:
            case NavigationDestination.MNEMONICS:
            case NavigationDestination.WEB_PAGE_CATEGORIES:
            case NavigationDestination.WEB_PAGES:
            case NavigationDestination.ATTACHMENT_CATEGORIES:
            case NavigationDestination.ATTACHMENTS:
            case NavigationDestination.FDB:
            case NavigationDestination.FDB_DRUG:
                return true;
            default:
                return false;
        }
    }

    /**
     * Loads the asset a single-item destination names by its resource id: a flashcard or term, a
     * mnemonic or a web page; for a quiz, the flashcards of the quiz category. Returns null for
     * other destinations, and an empty list when nothing is found.
     */
    @Nullable
    private static ArrayList<? extends Asset> loadSingleAssets(@NonNull Context context,
                                                               @NonNull NavigationItemAsset navigationItemAsset) {
        String id = String.valueOf(navigationItemAsset.getResourceId());

        switch (navigationItemAsset.getNavigationDestination()) {
            case NavigationDestination.FLASHCARD:
            case NavigationDestination.TERM: {
                ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
                FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context.getContentResolver(), id, null, true);
                if (flashcardAsset != null) {
                    flashcards.add(flashcardAsset);
                }
                return flashcards;
            }
            case NavigationDestination.QUIZ:
                return AssetHelper.loadFlashcards(context.getContentResolver(), id);
            case NavigationDestination.MNEMONIC: {
                ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();
                MnemonicAsset mnemonicAsset = AssetHelper.loadMnemonic(context.getContentResolver(), id);
                if (mnemonicAsset != null) {
                    mnemonics.add(mnemonicAsset);
                }
                return mnemonics;
            }
            case NavigationDestination.WEB_PAGE: {
                ArrayList<WebPageAsset> webPages = new ArrayList<>();
                WebPageAsset webPageAsset = AssetHelper.loadWebPage(context.getContentResolver(), id);
                if (webPageAsset != null) {
                    webPages.add(webPageAsset);
                }
                return webPages;
            }
            default:
                return null;
        }
    }

    /**
     * For a single strategy, the meter data's offset is the strategy's place in the list the pager
     * loads; for the list forms, or an id not in the list, it is the first page.
     */
    @NonNull
    private static ProgressMeterData createStrategyProgressMeterData(@NonNull Context context,
                                                                     @NonNull NavigationItemAsset navigationItemAsset) {
        int resourceId = navigationItemAsset.getResourceId();
        ArrayList<Integer> ids = new ArrayList<>();

        if (NavigationDestination.isExamStrategy(navigationItemAsset.getNavigationDestination())) {
            for (ExamStrategyAsset examStrategyAsset : AssetHelper.loadExamStrategies(context.getContentResolver())) {
                ids.add(examStrategyAsset.getId());
            }
        } else {
            for (StudyStrategyAsset studyStrategyAsset : AssetHelper.loadStudyStrategies(context.getContentResolver())) {
                ids.add(studyStrategyAsset.getId());
            }
        }

        ProgressMeterData progressMeterData = new ProgressMeterData(context, ids.size(),
                FlashcardStatus.getInstance(context).unanswered);
        boolean isSingle = NavigationDestination.EXAM_STRATEGY.equals(navigationItemAsset.getNavigationDestination())
                || NavigationDestination.STUDY_STRATEGY.equals(navigationItemAsset.getNavigationDestination());
        if (isSingle) {
            progressMeterData.setOffset(Math.max(0, ids.indexOf(resourceId)));
        }
        return progressMeterData;
    }

    /**
     * Whether the user owns what the item opens, by the rules the app applies to the same content
     * elsewhere; if not, shows what those show and returns false. A link's single item (it names
     * no navigation item) is owned when it has no category or one of its categories is in an owned
     * tiered order, as in the category lists; otherwise their upgrade prompt shows. Any other
     * destination is owned when an owned order lists its navigation item (for a link, the item
     * with that destination; for a strategy, its list's), or it is the drug database, as in
     * NavigationItemAdapter; otherwise the upgrade screen opens as there. Destinations that no
     * navigation item has, and the upgrade screens, are open to all.
     */
    private static boolean isOwned(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        ContentResolver contentResolver = activity.getContentResolver();
        String navigationDestination = navigationItemAsset.getNavigationDestination();
        String resourceId = String.valueOf(navigationItemAsset.getResourceId());

        if (navigationItemAsset.getId() == 0) {
            int[] categoryIds = null;
            switch (navigationDestination) {
                case NavigationDestination.FLASHCARD:
                case NavigationDestination.TERM:
                    categoryIds = loadCategoryIds(contentResolver, DatabaseContract.Flashcards.buildCategoriesDirUri(resourceId));
                    break;
                case NavigationDestination.MNEMONIC:
                    categoryIds = loadCategoryIds(contentResolver, DatabaseContract.Mnemonics.buildCategoriesDirUri(resourceId));
                    break;
                case NavigationDestination.WEB_PAGE:
                    categoryIds = loadCategoryIds(contentResolver, DatabaseContract.WebPages.buildCategoriesDirUri(resourceId));
                    break;
                case NavigationDestination.QUIZ:
                    // The resource id is the quiz category.
                    categoryIds = new int[] {navigationItemAsset.getResourceId()};
                    break;
            }
            if (categoryIds != null) {
                return isCategoryOwned(activity, navigationItemAsset, categoryIds);
            }
        }

        if (NavigationDestination.UPGRADE.equals(navigationDestination)
                || NavigationDestination.UPGRADE_SUBSCRIPTION.equals(navigationDestination)
                || NavigationDestination.PURCHASE_ORDER.equals(navigationDestination)) {
            return true;
        }
        if (NavigationDestination.isExamStrategy(navigationDestination)) {
            navigationDestination = NavigationDestination.EXAM_STRATEGIES;
        } else if (NavigationDestination.isStudyStrategy(navigationDestination)) {
            navigationDestination = NavigationDestination.STUDY_STRATEGIES;
        }
        NavigationItemAsset navigationItem = navigationItemAsset.getId() != 0 ? navigationItemAsset
                : AssetHelper.loadNavigationItemByDestination(contentResolver, navigationDestination);
        if (navigationItem == null || NavigationDestination.FDB.equals(navigationItem.getNavigationDestination())) {
            return true;
        }
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersOwned(contentResolver,
                null, false, false, false, true, false)) {
            if (Ints.contains(purchaseOrderAsset.getNavigationItemIds(), navigationItem.getId())) {
                return true;
            }
        }
        openUpgrade(activity, navigationItem.getId());
        return false;
    }

    /**
     * Opens the upgrade screen for a navigation item the user does not own: the subscription
     * upgrade screen if any "Subscription" purchase order covers the item, otherwise the general
     * upgrade screen.
     */
    public static void openUpgrade(@NonNull Activity activity, int navigationItemId) {
        ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrdersFromNavigationItem(
                activity.getContentResolver(), String.valueOf(navigationItemId), "Subscription");
        // A fresh item is used so the caller's item keeps its destination.
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setId(navigationItemId);
        navigationItem.setNavigationDestination(purchaseOrders.size() > 0
                ? NavigationDestination.UPGRADE_SUBSCRIPTION : NavigationDestination.UPGRADE);
        setFragment(activity, navigationItem);
    }

    /**
     * True when there is no category or one is in an owned tiered order; otherwise shows the
     * upgrade prompt for the first available order that has one, as the category lists do.
     */
    private static boolean isCategoryOwned(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset,
                                           @NonNull int[] categoryIds) {
        ContentResolver contentResolver = activity.getContentResolver();
        ArrayList<PurchaseOrderAsset> owned = AssetHelper.loadPurchaseOrdersOwned(contentResolver,
                "Tiered Pricing", false, false, true, false, false);
        if (categoryIds.length == 0 || containsAny(owned, categoryIds) != null) {
            return true;
        }

        PurchaseOrderAsset purchaseOrder = containsAny(
                AssetHelper.loadPurchaseOrdersAvailable(contentResolver, owned, true, false), categoryIds);
        if (purchaseOrder != null) {
            UpgradeDialogFragment.newInstance(navigationItemAsset, purchaseOrder)
                    .show(activity.getFragmentManager(), UpgradeDialogFragment.class.getSimpleName());
        }
        return false;
    }

    /** The first order that includes one of the categories, or null. */
    @Nullable
    private static PurchaseOrderAsset containsAny(@NonNull ArrayList<PurchaseOrderAsset> purchaseOrders, @NonNull int[] categoryIds) {
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrders) {
            for (int categoryId : categoryIds) {
                if (Ints.contains(purchaseOrderAsset.getCategoryIds(), categoryId)) {
                    return purchaseOrderAsset;
                }
            }
        }
        return null;
    }

    /** The category ids of the join rows the uri lists. */
    @NonNull
    private static int[] loadCategoryIds(@NonNull ContentResolver contentResolver, @NonNull Uri uri) {
        ArrayList<Integer> categoryIds = new ArrayList<>();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryIds.add(cursor.getInt(cursor.getColumnIndex("category_id")));
            }
            cursor.close();
        }
        return Ints.toArray(categoryIds);
    }

    /**
     * Plays the attachment named by the resource id when an owned tiered order includes it, as the
     * attachments list does; otherwise opens the upgrade screen.
     */
    private static void playAttachment(@NonNull Activity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        int attachmentId = navigationItemAsset.getResourceId();
        Debug.v("attachmentId: %d", attachmentId);

        AttachmentAsset attachmentAsset = null;
        Cursor cursor = activity.getContentResolver().query(
                DatabaseContract.Attachments.buildAttachmentUri(String.valueOf(attachmentId)),
                AttachmentAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attachmentAsset = new AttachmentAsset(cursor);
            }
            cursor.close();
        }

        if (attachmentAsset == null || attachmentAsset.getUrl() == null) {
            Debug.w("No attachment " + attachmentId);
            return;
        }

        boolean owned = false;
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersOwned(activity.getContentResolver(),
                "Tiered Pricing", false, false, false, false, true)) {
            int[] attachmentIds = purchaseOrderAsset.getAttachmentIds();
            if (attachmentIds != null && Ints.contains(attachmentIds, attachmentId)) {
                owned = true;
            }
        }

        if (owned) {
            MediaHelper.startMediaPlayer(activity, Uri.parse(attachmentAsset.getUrl()),
                    attachmentAsset.getContentContentType());
        } else {
            NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
            upgradeNavigationItemAsset.setId(navigationItemAsset.getId());
            upgradeNavigationItemAsset.setNavigationDestination(NavigationDestination.UPGRADE);
            setFragment(activity, upgradeNavigationItemAsset);
        }
    }
}
