/*
 * Service that forwards location fixes from the application's shared LocationUtil to EventBus
 * subscribers as EventBusLocation events. A command with isStart true starts location once. A
 * command with isStart false stops location and ends the service. The listener is registered in
 * onCreate and removed in onDestroy, before location is stopped.
 */
package com.garretia.qdg_bulk.baidu.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.EventBusLocation;
import com.garretia.qdg_bulk.toolbox.DebugUtil;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service {
    public double latitude;
    public double longitude;
    public String address;
    public String province;
    public String city;
    public String district;

    /**
     * Logs only when isDebug is true; any exception while logging is printed rather than thrown.
     */
    public void logLocMessage(String s){
        try {
            if(isDebug){
                DebugUtil.error("location",s);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private LocationUtil locationUtil;
    private boolean isStart;
    private boolean isDebug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The LocationUtil comes from the application object, so this service shares it with any
        // other code using that object.
        locationUtil = ((BulkApplication)getApplication()).locationService;
        locationUtil.registerListener(mListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, changes nothing.
        if(intent!=null){
            if(intent.getBooleanExtra("isStart",false)){
                // The flag keeps repeated start commands from starting location again.
                if (!isStart) {
                    locationUtil.start();
                    isStart = true;
                }
            }else{
                // Stop runs even if this instance never started location.
                locationUtil.stop();
                isStart = false;
                stopSelf();
            }

        }
        // The base implementation returns a sticky mode, so the system may restart the service
        // with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 实现定位回调
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Null fixes and server-error fixes are dropped; every other location type is posted
            // with its fields copied.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                EventBusLocation eventBusLocation = new EventBusLocation();
                eventBusLocation.latitude = location.getLatitude();
                eventBusLocation.longitude = location.getLongitude();
                eventBusLocation.province = location.getProvince();
                eventBusLocation.city = location.getCity();
                eventBusLocation.district = location.getDistrict();
                eventBusLocation.address = location.getAddrStr();
                eventBusLocation.speed = location.getSpeed();
                EventBus.getDefault().post(eventBusLocation);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationUtil.unregisterListener(mListener);
        locationUtil.stop();
    }
}
