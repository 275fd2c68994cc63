/*
 * Small working replacement written for this project for the grantor library
 * (com.github.dfqin.grantor): the answer to a permission request.
 */
package com.github.dfqin.grantor;

import android.support.annotation.NonNull;

public interface PermissionListener {

    /** Every asked permission is granted. */
    void permissionGranted(@NonNull String[] permission);

    /** Some permissions are missing; the array holds those. */
    void permissionDenied(@NonNull String[] permission);
}
