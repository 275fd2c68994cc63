/*
 * A base class for the app's screens. It fixes the screen to portrait, hides the soft keyboard,
 * and sets up the action bar. onResume records the most recently resumed activity in a static
 * field and registers it with AppManager. setActionBar inflates a custom bar whose left button
 * finishes that recorded activity. It also exposes the right-hand button and text view to
 * subclasses.
 */
package com.garretia.qdg_bulk.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.utils.AppManager;

/**
 * 所有的Activity均要继承此类,负责统一标题栏与应用退出的管理
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Compared with the runtime class name in onCreate. Renaming or moving LoginActivity would
     * stop it from being matched.
     */
    public static final String LOGIN_ACTIVITY = "com.garretia.qdg_bulk.activity.LoginActivity";

    /**
     * Updated only in onResume and never cleared here, so it can keep referring to an activity
     * after that activity is destroyed.
     */
    private static FragmentActivity currentActivity;

    public ImageButton leftImgButton;
    public ImageButton rightImgButton;
    public TextView rightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Every activity except LoginActivity gets the up arrow, and only when an action bar
        // exists.
        if (!LOGIN_ACTIVITY.equals(this.getClass().getName()) && getSupportActionBar() != null) {
            //自定actionbar时去掉原页rl actionbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //用于弹窗引用activity
        currentActivity = this;
        // Runs on every resume, so an activity is handed to AppManager again each time it comes
        // back to the front.
        AppManager.getAppManager().addActivity(currentActivity);
    }


    /**
     * Only a single vararg is read. Passing no arguments, or two or more, leaves isLeft false, so
     * the back button stays visible.
     */
    public void setActionBar(String title, boolean... isHiddenLeftView) {

        boolean isLeft = false;
        if (isHiddenLeftView.length == 1) {
            isLeft = isHiddenLeftView[0];
        }
        String className = this.getClass().getName();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Inflated with a null parent, so the layout's own size is ignored; the size is set by
            // the LayoutParams given to setCustomView.
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
            ((TextView) actionBar.getCustomView().findViewById(R.id.actionBarTitle)).setText(title);
            leftImgButton = (ImageButton) actionBarView.findViewById(R.id.leftImgView);
            if (!isLeft) {
                leftImgButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishes currentActivity, the most recently resumed activity, not
                        // necessarily the one this bar belongs to.
                        currentActivity.finish();
                    }
                });
            } else {
                leftImgButton.setVisibility(View.GONE);
            }

            // Subclasses can use these two views only after calling setActionBar; before that, or
            // without an action bar, they stay null.
            rightImgButton = (ImageButton) actionBarView.findViewById(R.id.rightImgView);
            rightTextView = (TextView) actionBarView.findViewById(R.id.rightTextView);

        }

    }


    /**
     * Static, so dialogs and other code outside an activity can get the last resumed activity; it
     * may be null before any onResume.
     */
    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the home item but still passes the event to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
