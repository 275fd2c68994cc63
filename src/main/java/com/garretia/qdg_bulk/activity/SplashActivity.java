/*
 * Shows a splash screen for 1.5 seconds and then opens the guide screen on first launch, or the
 * login screen with the "auto" extra otherwise. A "isFirst" flag in private preferences records
 * the first launch. The stored and installed version codes are read and logged. JPush is told
 * about each resume and pause.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import cn.jpush.android.api.JPushInterface;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.toolbox.DebugUtil;
import com.garretia.qdg_bulk.utils.PackageUtils;

/**
 * 闪屏页
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Handler on the main thread that holds the delayed navigation so onPause can cancel it.
     */
    private Handler handler= new Handler();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isFirst;
    private int versionCode;
    private int currentVersionCode;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        preferences=getSharedPreferences("isFirst", MODE_PRIVATE);
        editor=preferences.edit();
        // Defaults to true when no value has been saved, so the first run of the app sees isFirst
        // as true.
        isFirst=preferences.getBoolean("isFirst",true);
        versionCode=preferences.getInt("versionCode",1);
        currentVersionCode = PackageUtils.getVersionCode(this, getPackageName());
        DebugUtil.error("versionCode",versionCode+"/"+currentVersionCode);
    }
    /**
     * JPush
     */
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // The countdown restarts on every resume. Leaving before 1500 ms cancels it in onPause,
        // and coming back starts a new 1500 ms wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                intent.putExtra("auto",true);
                // On first launch the flag is saved as false before going on, and the login Intent
                // with its "auto" extra is replaced by the guide Intent.
                if (isFirst) {
                    editor.putBoolean("isFirst", false).apply();
                    intent = new Intent(SplashActivity.this, GuideActivity.class);
                }
                startActivity(intent);
                finish();
            }
        },1500);
    }
    /**
     *JPush
     */
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        // Passing null removes every pending callback and message on this handler, including the
        // delayed navigation.
        handler.removeCallbacksAndMessages(null);
    }
}
