/*
 * Small working replacement written for this project for the grantor library
 * (com.github.dfqin.grantor): permission checks over the support library, and requests through
 * PermissionActivity, which asks the system and answers the listener.
 */
package com.github.dfqin.grantor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionsUtil {

    /** Listeners waiting for the system's answer, by the key their PermissionActivity carries. */
    static final Map<String, PermissionListener> listeners = new HashMap<>();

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
     * Answers permissionGranted at once when every permission is granted; otherwise opens
     * PermissionActivity, which asks the system and answers when the user has chosen.
     */
    public static void requestPermission(Context context, PermissionListener listener, String... permissions) {
        if (hasPermission(context, permissions)) {
            listener.permissionGranted(permissions);
            return;
        }
        String key = String.valueOf(System.nanoTime());
        listeners.put(key, listener);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.PERMISSIONS, permissions);
        intent.putExtra(PermissionActivity.KEY, key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
