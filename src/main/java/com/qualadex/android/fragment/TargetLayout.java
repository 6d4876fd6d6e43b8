package com.qualadex.android.fragment;

import android.support.annotation.IntDef;

import com.qualadex.android.activity.UserAccountActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The account screen to show, carried in the navigation item's extra int: one of the
 * UserAccountActivity screen selectors.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({
        UserAccountActivity.USER_SIGN_IN,
        UserAccountActivity.USER_SIGN_UP,
        UserAccountActivity.USER_IGNORE,
        UserAccountActivity.USER_RESET_PASSWORD,
        UserAccountActivity.USER_UPDATE_PASSWORD,
        UserAccountActivity.USER_WELCOME,
        UserAccountActivity.USER_PROFILE
})
public @interface TargetLayout {
}
