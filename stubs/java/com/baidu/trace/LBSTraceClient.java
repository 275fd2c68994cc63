/*
 * Plain stand-in for the Baidu trace SDK (com.baidu.trace): the tracking server is not rebuilt and
 * nothing is sent anywhere. The client keeps the state the app drives (trace started, gathering)
 * and answers on the main thread as the app's listener expects.
 */
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.model.OnTraceListener;

/**
 * Status 0 means done. A request for the state already in force answers with the code the app
 * treats as "already so": 10003 trace already started, 11004 trace already stopped, 12003
 * already gathering, 13003 gathering already stopped. Gathering before the trace started
 * answers 1.
 */
public class LBSTraceClient {

    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_TRACE_STARTED = 10003;
    public static final int STATUS_TRACE_STOPPED = 11004;
    public static final int STATUS_GATHER_STARTED = 12003;
    public static final int STATUS_GATHER_STOPPED = 13003;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int gatherInterval;
    private int packInterval;
    private boolean traceStarted;
    private boolean gatherStarted;

    public LBSTraceClient(Context context) {
    }

    /** Seconds between two position samples and between two uploads. */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        final int status;
        if (trace == null) {
            status = STATUS_FAILED;
        } else if (traceStarted) {
            status = STATUS_TRACE_STARTED;
        } else {
            traceStarted = true;
            status = STATUS_OK;
        }
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStartTraceCallback(status, message(status, "no trace given"));
            }
        });
    }

    public void stopTrace(Trace trace, final OnTraceListener listener) {
        final int status;
        if (!traceStarted) {
            status = STATUS_TRACE_STOPPED;
        } else {
            traceStarted = false;
            gatherStarted = false;
            status = STATUS_OK;
        }
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceCallback(status, message(status, null));
            }
        });
    }

    public void startGather(final OnTraceListener listener) {
        final int status;
        if (!traceStarted) {
            status = STATUS_FAILED;
        } else if (gatherStarted) {
            status = STATUS_GATHER_STARTED;
        } else {
            gatherStarted = true;
            status = STATUS_OK;
        }
        post(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(status, message(status, "trace not started"));
            }
        });
    }

    private void post(OnTraceListener listener, Runnable answer) {
        if (listener != null) {
            mainHandler.post(answer);
        }
    }

    private static String message(int status, String failure) {
        switch (status) {
            case STATUS_OK:
                return "success";
            case STATUS_FAILED:
                return "failed: " + failure;
            default:
                return "already in that state";
        }
    }
}
