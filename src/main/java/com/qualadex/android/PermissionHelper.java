/*
 * Checks and requests Android runtime permissions from one static list. checkRuntimePermissions
 * collects the entries not yet granted and asks for them in a single batch under
 * RequestCode.RUNTIME_PERMISSIONS. getUserPermissionsSettings builds a text report of each entry's
 * state, and handleResults walks the permission and grant arrays from a permission result side by
 * side. All methods share sPermissions, so each sees the same entries in the same order.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public abstract class PermissionHelper {
    // Runtime permissions the app checks for
    private static ArrayList<String> sPermissions = new ArrayList<>();
    public static final String PREFS_CHECKED_PERMISSIONS = "prefs_checked_permissions";

    // Request every runtime permission that has not been granted yet
    public static void checkRuntimePermissions(@NonNull Activity activity) {
        Debug.v();
        boolean permissionGranted;
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        for (String permission : sPermissions) {
            permissionGranted = hasGrantedPermission(activity, permission);
            if (!permissionGranted) {
                permissionsToRequest.add(permission);
            }
        }

        // Request the permissions that have not been granted yet
        if (permissionsToRequest.size() > 0) {
            // Skipped when every listed permission is already granted, so no dialog appears;
            // otherwise the outcome reaches the activity's onRequestPermissionsResult with request
            // code 73.
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), RequestCode.RUNTIME_PERMISSIONS);
        }
    }

    /**
     * Entries are separated by "<br>", for example "Permissions: <br> android.permission.CAMERA:
     * Granted"; with an empty list only "Permissions: " is returned.
     */
    public static String getUserPermissionsSettings(@NonNull Context context) {
        StringBuilder output = new StringBuilder("Permissions: ");
        boolean permissionGranted;
        for (String permission : sPermissions) {
            permissionGranted = hasGrantedPermission(context, permission);
            output.append(String.format("<br> %s: %s", permission, (permissionGranted ? "Granted" : "Not Granted")));
        }
        return output.toString();
    }

    /**
     * A null context or permission yields false without calling ContextCompat.
     */
    public static boolean hasGrantedPermission(Context context, String permission) {
        boolean permissionGranted = false;
        if (context != null && permission != null) {
            permissionGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        Debug.v("permission: %s, granted: %b", permission, permissionGranted);
        return permissionGranted;
    }

    @SuppressWarnings("ConstantConditions")
    public static void handleResults(String[] permissions, int[] grantResults) {
        // Indexes both arrays by grantResults positions, so permissions must be at least as long;
        // the platform passes equal-length arrays.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Debug.v("Permission granted.");
                switch (permissions[i]) {
                    default:
                        break;
                }
            } else {
                Debug.v("Permission denied.");
            }
        }
    }
}
