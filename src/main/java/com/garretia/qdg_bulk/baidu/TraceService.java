/*
 * Android service that stores a device identity and switches a started flag between stopped and
 * started on command. onCreate builds the LBSTraceClient from the application context and sets its
 * intervals. Each onStartCommand reads the requested state from the "isStart" extra. It loads the
 * identity from the intent only while stopped, and it calls startTrace or stopTrace only when the
 * requested state differs from the current one. The identity, phone, client and trace are static
 * fields, so every instance of this class in the process shares them.
 */
package com.garretia.qdg_bulk.baidu;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.OnTrackListener;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.utils.StringUtils;

import java.util.List;

public class TraceService extends Service {
    /**
     * 服务ID
     */
    protected static long serviceId = BulkApplication.SERVICE_ID;
    /**
     * 设备标识
     */
    protected static String entityName = null;

    /**
     * 轨迹监听器(用于接收纠偏后实时位置回调)
     */
    protected static OnTrackListener trackListener = null;

    /**
     * Entity监听器(用于接收实时定位回调)
     */
    protected static OnEntityListener entityListener = null;

    /**
     * Trace代表一个轨迹，包含了眼前这个轨迹的所有属性
     */
    protected static Trace trace = null;

    /**
     * 鹰眼服务客户端
     */
    protected static LBSTraceClient client = null;

    /**
     * Phone number that initTrace copies from the "carPhone" extra; it stays null when the extra
     * is absent.
     */
    protected static String car_phone = null;

    /**
     * 是否开启debug模式
     */
    public static boolean isDebug = false;
    /**
     * Application context assigned in initLBSClient; getImei reads the telephony service through
     * it, so initTrace depends on onCreate having run first.
     */
    private Context mContext = null;

    /**
     * 服务是否开启标识
     */
    protected boolean isStart = false;

    private static int traceType = 2;

    /**
     * 轨迹服务类名
     */
    private static final String SERVICE_NAME = "com.baidu.trace.LBSTraceService";

    @Override
    public void onCreate() {
        super.onCreate();
        initLBSClient();
    }

    /**
     * 实例化轨迹服务客户端
     */
    public void initLBSClient() {
        mContext = this.getApplicationContext();
        // 实例化轨迹服务客户端
        client = new LBSTraceClient(mContext);
        initOnTrackListener();//用于接收纠偏后实时位置回调
        // 采集周期60秒，打包周期120秒
        client.setInterval(60, 120);
        initOnStartTraceListener();//开启服务回调
        initOnStopTraceListener();//停止服务回调
        initOnEntityListener();//实时定位回调监听

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Requested state; this local shadows the field, which holds the current state. A null
        // intent counts as a stop request.
        boolean isStart = false;
        if (intent != null) {
            isStart = intent.getBooleanExtra("isStart", false);
        }
        /**
         * 设备标识
         */
        try {
            // The identity is read only while stopped, so a running trace keeps its entity name.
            // With a null intent, initTrace fails on the intent, and the exception is caught and
            // logged below.
            if (!this.isStart) {
                initTrace(intent);
            }
        } catch (Exception e) {
            DebugUtil.error("initTrace", e.getMessage());
        }
        // For example, a start request while stopped starts the trace and sets the flag, and a
        // stop request while started stops it and clears the flag. A repeated request leaves
        // everything unchanged.
        if (isStart && !this.isStart) {
            startTrace();
            this.isStart = true;
        } else if (!isStart && this.isStart) {
            stopTrace();
            this.isStart = false;
        }
        // If the system kills the process and later restarts the service, it redelivers the last
        // intent.
        return Service.START_REDELIVER_INTENT;
    }

    public void initTrace(Intent intent) {

        entityName = intent.getStringExtra("carNo");
        car_phone = intent.getStringExtra("carPhone");
        // With no carNo extra, or an empty one, the device IMEI becomes the entity name.
        if (StringUtils.isEmpty(entityName)) {
            entityName = getImei(mContext);
        }
    }

    /**
     * 开始轨迹服务
     */
    private void startTrace() {
            if(client!=null){
                DebugUtil.error("client1",client.toString());
            }
        if(trace!=null){
            DebugUtil.error("trace1",trace.toString() +trace.getEntityName());
        }
    }

    private void stopTrace() {
        if(client!=null){
            DebugUtil.error("client2",client.toString());
        }
        if(trace!=null){
            DebugUtil.error("trace2",trace.toString() +trace.getEntityName());
        }
    }


    private void initOnTrackListener() {}

    private void initOnStartTraceListener() {}

    private void initOnStopTraceListener() {}

    private static void initOnEntityListener() {}

    /**
     * Any exception from the telephony lookup, such as a missing permission, yields the literal
     * string "NULL" instead of propagating.
     */
    protected static String getImei(Context context) {

        String imei;

        //获取IMEI
        try {
            imei = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            DebugUtil.error("获取IMEI码失败");
            imei = "NULL";
        }
        return imei;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called whatever the current started flag is.
        stopTrace();
    }


    /**
     * 判断某个Service是否正在运行的方法
     *
     * @param mContext
     * @param serviceName Service的全名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        // Scans at most 80 running services. It matches only when the class name equals
        // serviceName and the process name equals the package name, so a service running in a
        // separately named process is not found.
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(80);
        // An empty list returns false before the loop.
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            String process = myList.get(i).process;
            if (mName.equals(serviceName) && mContext.getPackageName().equals(process)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }


}
