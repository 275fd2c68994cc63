/*
 * Android service that starts and stops tracking through the client and trace object held by the
 * application, using the "isStart" and "carNo" extras of each command. One OnTraceListener handles
 * the results. A successful trace start stores the flag, registers a screen-state receiver with a
 * partial wake lock and then asks for gathering. A successful stop clears both stored flags,
 * unregisters the receiver and stops this service. State lives on the application object and in
 * its trackConf preferences rather than in this instance, so later instances of the service share
 * it.
 */
package com.garretia.qdg_bulk.baidu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.receiver.PowerReceiver;
import com.garretia.qdg_bulk.toolbox.DebugUtil;

/**
 * 百度运输轨迹服务
 */
public class TraceService2 extends Service {
    /**
     * 是否开启debug模式
     */
    public static boolean isDebug = false;
    /**
     * Used only to build debug log tags in the callbacks.
     */
    private static final String SERVICE_NAME = "com.baidu.trace.LBSTraceService";

    private Context mContext = null;
    /**
     * Application object that holds the client, the trace, the preferences, and the started and
     * registered flags these methods read and write.
     */
    private BulkApplication trackApp = null;
    private PowerManager powerManager = null;
    /**
     * Created on the first receiver registration, handed to the receiver and reused afterwards.
     */
    private PowerManager.WakeLock wakeLock = null;
    private PowerReceiver powerReceiver = null;
    private OnTraceListener traceListener = null;



    private String entityName = null;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    public TraceService2() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isStart = false;
        isStart = intent.getBooleanExtra("isStart", false);
        entityName = intent.getStringExtra("carNo");
        // The entity name is set on the shared trace before startTrace, so a start uses the car
        // number from this command.
        trackApp.mTrace.setEntityName(entityName);
        startTrace(isStart);
        return Service.START_REDELIVER_INTENT;
    }

    public void startTrace(boolean isStart) {
        // The persisted flag decides whether a stop is needed; a start is needed unless the trace
        // was started in this process. Only the callbacks below write these flags.
        boolean isTraceStart = trackApp.trackConf.getBoolean("is_trace_started", false);
        DebugUtil.error("isTraceStart",isTraceStart+"");
        DebugUtil.error("isGatherStarted",trackApp.isGatherStarted+"");
        DebugUtil.error("isRegisterPower",trackApp.isRegisterPower+"");
        // Only a change of state calls the client: a stop when the stored flag is set, a start
        // when the trace was not started in this process.
        if (isTraceStart && !isStart) {
            trackApp.mClient.stopTrace(trackApp.mTrace, traceListener);
        } else if (!trackApp.isTraceStarted && isStart) {
            trackApp.mClient.startTrace(trackApp.mTrace, traceListener);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 初始化数据
     */
    private void init() {

        // The listener is built before trackApp is assigned; its callbacks read trackApp only when
        // they fire.
        initListener();
        trackApp = (BulkApplication) getApplicationContext();
        // Used only to create the wake lock when the receiver is first registered.
        powerManager = (PowerManager) trackApp.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * 初始化轨迹服务监听器
     */
    private void initListener() {

        traceListener = new OnTraceListener() {
            // 开启服务回调
            @Override
            public void onStartTraceCallback(int status, String message) {
                // Status 0, or any code from 10003 up, counts as started; for example, 10004
                // passes and 10002 does not. Gathering is requested only after the flag is stored
                // and the receiver is registered.
                if (0 == status || 10003 <= status) {
                    trackApp.isTraceStarted = true;
                    SharedPreferences.Editor editor = trackApp.trackConf.edit();
                    editor.putBoolean("is_trace_started", true);
                    // apply writes the preference asynchronously; the in-memory flag above is
                    // already set.
                    editor.apply();
                    registerPowerReceiver();
                    trackApp.mClient.startGather(traceListener);
                }
                if (isDebug) {
                    DebugUtil.error("start" + SERVICE_NAME, message + "," + status);
                }
            }

            // 停止服务回调
            @Override
            public void onStopTraceCallback(int status, String message) {
                // Only status 0 or 11004 counts as stopped. Both the trace and gather flags are
                // cleared, in memory and in preferences, before stopSelf ends this service.
                if (0 == status||11004 == status) {
                    trackApp.isTraceStarted = false;
                    trackApp.isGatherStarted = false;
                    SharedPreferences.Editor editor = trackApp.trackConf.edit();
                    editor.remove("is_trace_started");
                    editor.remove("is_gather_started");
                    editor.apply();
                    unregisterPowerReceiver();
                    stopSelf();
                }
                if (isDebug) {
                    DebugUtil.error("stop" + SERVICE_NAME, message + "");
                }
            }

            // 开启采集回调
            @Override
            public void onStartGatherCallback(int status, String message) {
                // Status 0 or 12003 marks gathering as started, in memory and in preferences.
                if (0 == status || 12003 == status) {
                    trackApp.isGatherStarted = true;
                    SharedPreferences.Editor editor = trackApp.trackConf.edit();
                    editor.putBoolean("is_gather_started", true);
                    editor.apply();
                }
                if (isDebug) {
                    DebugUtil.error("startGather" + SERVICE_NAME, message + "");
                }
            }

            // 停止采集回调
            @Override
            public void onStopGatherCallback(int status, String message) {
                // Status 0 or 13003 clears only the gather flag; the trace flag stays set.
                if (0 == status || 13003 == status) {
                    trackApp.isGatherStarted = false;
                    SharedPreferences.Editor editor = trackApp.trackConf.edit();
                    editor.remove("is_gather_started");
                    editor.apply();
                }
                if (isDebug) {
                    DebugUtil.error("stopGather" + SERVICE_NAME, message + "");
                }
            }

            // 推送回调
            @Override
            public void onPushCallback(byte messageNo, PushMessage message) {
            }

        };
    }

    /**
     * 注册电源接收器
     */
    private void registerPowerReceiver() {

        // The flag lives on the application, so a receiver registered by an earlier instance also
        // prevents this one from registering again.
        if (trackApp.isRegisterPower) {
            return;
        }
        if (null == wakeLock) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "track upload");
        }
        if (null == powerReceiver) {
            powerReceiver = new PowerReceiver(wakeLock);
        }
        // The receiver is told about screen off, screen on and user unlock broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context, so it outlives this service and must be
        // unregistered through the same context.
        trackApp.registerReceiver(powerReceiver, filter);
        trackApp.isRegisterPower = true;

    }

    /**
     * 注销电源接收器
     */
    private void unregisterPowerReceiver() {

        if (!trackApp.isRegisterPower) {
            return;
        }
        // The receiver belongs to this instance while the flag belongs to the application; an
        // instance that never registered skips the call and only clears the flag.
        if (null != powerReceiver) {
            trackApp.unregisterReceiver(powerReceiver);
        }
        trackApp.isRegisterPower = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only logs; it neither stops the trace nor unregisters the receiver.
        DebugUtil.error("TraceService2","onDestroy");
    }
}
