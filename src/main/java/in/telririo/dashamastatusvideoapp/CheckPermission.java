/*
 * Checks four runtime permissions against an Activity: read and write storage, Wi-Fi state and
 * network state. It asks for them when any one is missing. check() drives the flow: each
 * permission that is not granted triggers requestpermission(), which asks for all four at once
 * under request code 0.
 */
package in.telririo.dashamastatusvideoapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class CheckPermission {
    Activity context;

    CheckPermission(Activity context) {
        this.context = context;
    }

    /**
     * Always asks for the whole set, so one missing grant re-prompts for all four. The user's
     * answers arrive in the Activity's permission result callback, not here.
     */
    void requestpermission() {
        ActivityCompat.requestPermissions(context, new String[]
                {
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        ACCESS_NETWORK_STATE,

                }, 0);
    }

    boolean check() {
        Boolean permitstorage = true;

        // Each failing check issues its own request, so one call can make up to four identical
        // requests.
        if ((ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestpermission();
            permitstorage = false;
        }
        if ((ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestpermission();
            permitstorage = false;
        }

        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED)) {
            requestpermission();
            permitstorage = false;
        }

        if ((ContextCompat.checkSelfPermission(context, ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)) {
            requestpermission();
            permitstorage = false;
        }

        // Returns true in every case, so callers cannot learn from this value which permissions
        // are granted.
        return true;
    }
}
