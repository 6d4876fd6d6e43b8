/*
 * Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13 is not served): a
 * small working pager adapter over framework fragments (android.app.FragmentManager). Each page is
 * a fragment from getItem(int); a page that leaves the pager is removed and only its saved
 * instance state is kept, and a page that comes back is created again with that state.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager mFragmentManager;

    /**
     * Saved instance states by position, for pages that are not attached.
     */
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();

    /**
     * Attached page fragments by position.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Returns a new fragment for the page at position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("The pager of " + this + " needs a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < mFragments.size()) {
            Fragment existing = mFragments.get(position);
            if (existing != null) {
                return existing;
            }
        }

        Fragment fragment = getItem(position);
        if (position < mSavedState.size()) {
            Fragment.SavedState savedState = mSavedState.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        // A page is not the shown one until setPrimaryItem says so.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, fragment);

        getTransaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }

        getTransaction().remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (!mSavedState.isEmpty()) {
            state = new Bundle();
            state.putParcelableArray(KEY_STATES, mSavedState.toArray(new Fragment.SavedState[mSavedState.size()]));
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // This stub ignores a non-null state that is not a Bundle, while the support library's
        // adapter casts any non-null state to Bundle and throws on one.
        if (!(state instanceof Bundle)) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);

        mSavedState.clear();
        mFragments.clear();

        Parcelable[] savedStates = bundle.getParcelableArray(KEY_STATES);
        if (savedStates != null) {
            for (Parcelable savedState : savedStates) {
                mSavedState.add((Fragment.SavedState) savedState);
            }
        }

        for (String key : bundle.keySet()) {
            if (!key.startsWith(KEY_FRAGMENT_PREFIX)) {
                continue;
            }
            int position;
            try {
                position = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
            } catch (NumberFormatException e) {
                // A key whose text after the "f" prefix is not a number is skipped here. The
                // support library's adapter parses it without a catch, so such a key throws there.
                continue;
            }
            // The fragment manager has restored the fragment itself; take it back as the page.
            Fragment fragment = mFragmentManager.getFragment(bundle, key);
            if (fragment != null) {
                while (mFragments.size() <= position) {
                    mFragments.add(null);
                }
                fragment.setMenuVisibility(false);
                mFragments.set(position, fragment);
            }
        }
    }

    private FragmentTransaction getTransaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }
}
