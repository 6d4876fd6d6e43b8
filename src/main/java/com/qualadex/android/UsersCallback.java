/*
 * Receives account request outcomes: a user, an error code and message, or an expired session.
 */
package com.qualadex.android;

import com.qualadex.android.model.UserAsset;

public interface UsersCallback {
    public void onSuccess(UserAsset user);
    public void onError(int code, String message);
    public void onSessionExpired(UserAsset user);
}
