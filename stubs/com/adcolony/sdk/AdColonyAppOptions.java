/*
 * Stand-in for the AdColony ad SDK's app options: a plain holder of the values the app sets.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {

    private String mAppVersion;
    private String mOriginStore;
    private String mUserId;
    private int mRequestedAdOrientation;
    private boolean mMultiWindowEnabled;

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getOriginStore() {
        return mOriginStore;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setOriginStore(String originStore) {
        mOriginStore = originStore;
    }

    public void setUserID(String userId) {
        mUserId = userId;
    }

    /**
     * 0 portrait, 1 landscape, 2 all.
     */
    public void setRequestedAdOrientation(int orientation) {
        mRequestedAdOrientation = orientation;
    }

    public void setMultiWindowEnabled(boolean multiWindowEnabled) {
        mMultiWindowEnabled = multiWindowEnabled;
    }
}
