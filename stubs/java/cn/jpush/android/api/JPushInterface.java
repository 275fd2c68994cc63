/*
 * Plain stand-in for the JPush push service client (cn.jpush.android.api): the push service is not
 * rebuilt, so no message ever arrives. It keeps the client-side state (started or stopped, alias)
 * in memory so the app's code runs.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    private static boolean sStopped = true;
    private static String sAlias;

    private JPushInterface() {
    }

    /** The stand-in writes no log, so debug mode changes nothing. */
    public static void setDebugMode(boolean debugMode) {
    }

    /** Starts push for the app; until then push counts as stopped. */
    public static synchronized void init(Context context) {
        sStopped = false;
    }

    /** Activity lifecycle report; the stand-in keeps no statistics. */
    public static void onResume(Context context) {
    }

    /** Activity lifecycle report; the stand-in keeps no statistics. */
    public static void onPause(Context context) {
    }

    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
    }

    /**
     * Keeps the alias (the car plate the app sets) and answers 0 through the callback, if any.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            sAlias = alias;
        }
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }
}
