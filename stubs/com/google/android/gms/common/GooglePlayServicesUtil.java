/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The Play services the app uses
 * (maps, analytics) are the stand-ins in stubs/, always present, so the check reports SUCCESS;
 * the error dialog names the status it is given.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * requestCode is ignored here; the library's dialog starts its resolution with it.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
