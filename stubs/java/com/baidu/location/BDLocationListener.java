/*
 * Plain stand-in for the Baidu location SDK (com.baidu.location): the location service is not
 * rebuilt; fixes come from Android's own location providers. Receives each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
