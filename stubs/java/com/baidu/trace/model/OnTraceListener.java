/*
 * Plain stand-in for the Baidu trace SDK (com.baidu.trace): the tracking server is not rebuilt.
 * Answers of the trace client.
 */
package com.baidu.trace.model;

public interface OnTraceListener {

    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStopGatherCallback(int status, String message);

    void onPushCallback(byte messageNo, PushMessage message);
}
