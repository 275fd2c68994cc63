/*
 * Acquires the supplied wake lock when the screen turns off and releases it on screen-on or
 * unlock. isHeld is checked each time, so this receiver never acquires the lock twice or releases
 * a lock it does not hold.
 */
package com.garretia.qdg_bulk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * 熄屏时持有唤醒锁，让轨迹在熄屏后继续上传；亮屏或解锁时释放
 */
public class PowerReceiver extends BroadcastReceiver {

    private final PowerManager.WakeLock wakeLock;

    public PowerReceiver(PowerManager.WakeLock wakeLock) {
        this.wakeLock = wakeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // With a null lock, every broadcast is ignored.
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
