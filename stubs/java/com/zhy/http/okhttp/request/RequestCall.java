/*
 * Small working replacement written for this project for the okhttputils library
 * (com.zhy.http.okhttp): one built request, run through okhttp3.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * execute builds the request at once (a bad URL throws there), then runs it on okhttp's threads.
 * The reply is read on that thread by the callback's parseNetworkResponse; onResponse, onError and
 * upload progress are delivered on the main thread. A reply whose status is not 2xx, and a
 * cancelled request, end in onError.
 */
public class RequestCall {

    /** The id handed to every callback; the app sets none. */
    private static final int ID = 0;

    private final GetBuilder getBuilder;
    private final PostFormBuilder postBuilder;

    public RequestCall(GetBuilder getBuilder) {
        this.getBuilder = getBuilder;
        this.postBuilder = null;
    }

    public RequestCall(PostFormBuilder postBuilder) {
        this.getBuilder = null;
        this.postBuilder = postBuilder;
    }

    /**
     * No onBefore or onAfter call surrounds the request here, unlike the library's RequestCall,
     * and there are no per-request read, write or connect timeouts; every call uses the shared
     * client's settings.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request request;
        if (getBuilder != null) {
            request = getBuilder.buildRequest();
        } else {
            request = postBuilder.buildRequest(new ProgressBody(postBuilder.buildBody(), callback, utils));
        }
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(utils, call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(utils, call, new IOException("Canceled"), callback);
                        return;
                    }
                    // The library asks the callback's validateReponse first; here only a 2xx
                    // status lets the reply reach parseNetworkResponse.
                    if (!response.isSuccessful()) {
                        sendError(utils, call, new IOException("request failed, response code is " + response.code()), callback);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    utils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    sendError(utils, call, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(OkHttpUtils utils, final Call call, final Exception e, final Callback<?> callback) {
        utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }

    /**
     * Passes the body through and reports the share written so far, once per whole percent.
     */
    private static class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;
        private final OkHttpUtils utils;

        ProgressBody(RequestBody delegate, Callback<?> callback, OkHttpUtils utils) {
            this.delegate = delegate;
            this.callback = callback;
            this.utils = utils;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;
                private int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total <= 0) {
                        return;
                    }
                    final float progress = written * 1.0f / total;
                    int percent = (int) (progress * 100);
                    // Progress is sent once per whole percent, where the library posts inProgress
                    // after every write to the body.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        utils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.inProgress(progress, total, ID);
                            }
                        });
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
