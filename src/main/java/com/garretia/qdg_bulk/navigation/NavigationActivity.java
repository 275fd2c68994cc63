package com.garretia.qdg_bulk.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 港内导航：读取任务详情传来的车辆、货位和港口地图参数，显示车牌和目标货位。
 * 地图与路径导航尚未接入。
 */
public class NavigationActivity extends Activity {

    private String carnum;
    private String massnum;
    private String serverip;
    private String mapip;
    private int gqdm;
    private String gqmc;
    private String mapversion;
    private String layers;
    private String bounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        carnum = intent.getStringExtra("carnum");
        massnum = intent.getStringExtra("massnum");
        serverip = intent.getStringExtra("serverip");
        mapip = intent.getStringExtra("mapip");
        gqdm = intent.getIntExtra("gqdm", 0);
        gqmc = intent.getStringExtra("gqmc");
        mapversion = intent.getStringExtra("mapversion");
        layers = intent.getStringExtra("layers");
        bounds = intent.getStringExtra("bounds");

        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText("车牌：" + carnum + "\n目标货位：" + massnum + "\n港口：" + gqmc);
        setContentView(textView);
    }
}
