/*
 * Plain stand-in for the Baidu trace SDK (com.baidu.trace): the tracking server is not rebuilt.
 * The service the manifest declares for the SDK; it does nothing.
 */
package com.baidu.trace;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LBSTraceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
