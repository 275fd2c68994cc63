/*
 * Wraps one location client built on the application context. Callers register listeners, then
 * start and stop it. start and stop check the client's state first, so repeated calls do nothing,
 * and null listeners are ignored.
 */
package com.garretia.qdg_bulk.baidu.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位客户端的封装：每10秒一次，GPS，百度坐标，带地址
 */
public class LocationUtil {

    private final LocationClient client;

    public LocationUtil(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // 10 * 1000 ms gives one location fix every 10 seconds while the client is started.
        option.setScanSpan(10 * 1000);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
