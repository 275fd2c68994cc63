/*
 * Small working replacement written for this project for the okhttputils library
 * (com.zhy.http.okhttp), which the registry does not serve. Only the members the app calls; the
 * requests themselves are handed on to okhttp3.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point: builds GET and POST requests over one shared OkHttpClient and delivers every
 * callback on the Android main thread.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler;

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets the client every later request uses (for example one with a CookieJarImpl). A null
     * client keeps the current one, or makes a default client when there is none yet.
     */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            if (mInstance == null || okHttpClient != null) {
                mInstance = new OkHttpUtils(okHttpClient);
            }
            return mInstance;
        }
    }

    public static OkHttpUtils getInstance() {
        OkHttpUtils instance = mInstance;
        return instance != null ? instance : initClient(null);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Cancels every queued or running request whose tag equals the given one. A cancelled request
     * reports onError.
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Runs the task on the main thread, after the ones posted before it.
     */
    public void runOnMainThread(Runnable task) {
        mMainHandler.post(task);
    }
}
