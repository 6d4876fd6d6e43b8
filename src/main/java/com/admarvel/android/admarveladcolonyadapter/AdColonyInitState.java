/*
 * Lists seven named states for whether AdColony is initialised and how stored parameters, app ID
 * and zones compare with server values.
 */
package com.admarvel.android.admarveladcolonyadapter;

enum AdColonyInitState {
    ADCOLONY_INITIALISED_ON_APP_LAUNCH,
    ADCOLONY_INITIALISED_WITH_SERVER_PARAMS,
    ADCOLONY_NOT_INITIALIZED,
    STORED_PARAMS_MATCH_SERVER_PARAMS,
    STORED_PARAMS_NOT_MATCHING_SERVER_PARAMS,
    STORED_APPID_NOT_MATCHING_SERVER_APPID,
    CURRENT_ZONES_DIFFERENT_THAN_STORED
}
