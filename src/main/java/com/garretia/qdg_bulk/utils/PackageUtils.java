/*
 * Reads an installed package's versionCode, returning 0 when the package manager does not know the
 * name. A result of 0 therefore also means the package is not installed.
 */
package com.garretia.qdg_bulk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtils {

    /**
     * 版本号；包不存在时为0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
