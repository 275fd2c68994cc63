/*
 * Small working replacement written for this project for the okhttputils library
 * (com.zhy.http.okhttp): the request callback.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * parseNetworkResponse runs on okhttp's thread and turns a successful reply into T; the other
 * methods run on the main thread.
 */
public abstract class Callback<T> {

    /**
     * Share of the upload or download done so far (0 to 1) and its total size in bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
