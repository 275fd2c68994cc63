/*
 * Small working replacement written for this project for the grantor library
 * (com.github.dfqin.grantor): permission checks over the support library.
 */
package com.github.dfqin.grantor;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    /** Request code of the system dialog that requestPermission opens. */
    private static final int REQUEST_CODE = 0x6752;

    /**
     * True when every given permission is granted to the app.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers at once: permissionGranted with all the permissions when every one is granted,
     * otherwise permissionDenied with the missing ones. When some are missing and the context is
     * an activity, the system is also asked to show its permission dialog, so what the user
     * grants there holds for the next request.
     */
    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.permissionGranted(permissions);
            return;
        }
        String[] denied = missing.toArray(new String[0]);
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, denied, REQUEST_CODE);
        }
        listener.permissionDenied(denied);
    }
}
