/*
 * Stand-in for Google Play services' availability helper (com.google.android.gms.common), which no
 * registry serves. The Play Games stand-in runs locally inside the app, so it is always present.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {}

    /** The local stand-in needs nothing installed, so it answers SUCCESS. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /**
     * A plain dialog telling that Play services are unavailable, or null for SUCCESS (no error to
     * show). There is nothing to install or update, so requestCode starts no activity.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are unavailable (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
