/*
 * Sets up process-wide services once at start-up: the ActiveAndroid database, the shared OkHttp
 * client, push, the trace client, the trace object and the location wrapper. Other code reaches
 * them through getInstance(). Login state is kept in two places, the User table's isLogin column
 * and currentUser, and userLogoff clears both.
 */
package com.garretia.qdg_bulk.app;

import cn.braverex.gridgis.controls.App;
import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.garretia.qdg_bulk.baidu.location.LocationUtil;
import com.garretia.qdg_bulk.db.User;
import com.garretia.qdg_bulk.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.MemoryCookieStore;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

/**
 * 应用：数据库、网络、推送、轨迹和定位的初始化，以及当前登录用户
 */
public class BulkApplication extends App {

    /**
     * 鹰眼轨迹服务ID
     */
    public static final long SERVICE_ID = 137104;

    private static BulkApplication instance;

    private User currentUser;

    /**
     * 列表每页条数
     */
    public int pageSize = 10;

    /**
     * 轨迹状态：is_trace_started、is_gather_started；登录令牌：token
     */
    public SharedPreferences trackConf;

    public ExecutorService executorService;

    public LBSTraceClient mClient;

    /**
     * 轨迹，实体名在轨迹服务启动时设为车牌号
     */
    public Trace mTrace;

    public boolean isTraceStarted = false;
    public boolean isGatherStarted = false;
    public boolean isRegisterPower = false;

    public LocationUtil locationService;

    public static BulkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this assignment runs.
        instance = this;
        // The database must be initialised before the login query below.
        ActiveAndroid.initialize(this);
        // Restores the user still flagged as logged in; if several rows match, the first one
        // returned is used.
        List<User> users = new Select().from(User.class).where("isLogin=?", 1).execute();
        if (users != null && users.size() > 0) {
            currentUser = users.get(0);
        }

        // Cookies live only in memory, so any session cookie is lost when the process ends.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);

        JPushInterface.init(this);

        trackConf = getSharedPreferences("track_conf", Context.MODE_PRIVATE);
        executorService = Executors.newCachedThreadPool();
        mClient = new LBSTraceClient(this);
        // The initial entity name is the logged-in user's car number, or an empty string when
        // nobody is logged in.
        mTrace = new Trace(SERVICE_ID, currentUser == null ? "" : StringUtils.valueOf(currentUser.carNo));
        locationService = new LocationUtil(this);
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        this.currentUser = user;
    }

    /**
     * 退出登录：数据库中的用户不再自动登录，当前用户清空
     */
    public void userLogoff() {
        if (currentUser != null) {
            // Only the isLogin flag is cleared and the row itself is kept, so the next start-up
            // restores no user.
            new Update(User.class).set("isLogin=?", 0).where("user_id=?", currentUser.user_id).execute();
        }
        currentUser = null;
    }
}
