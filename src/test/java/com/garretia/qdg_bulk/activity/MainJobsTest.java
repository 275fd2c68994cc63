/*
 * Covers the vehicle choice, the main screen, and the tracking services started after login.
 * Choosing a car stores it on the current and saved User and starts TraceService2, then
 * LocationService, once location, phone-state and storage permissions are granted. The main screen
 * opens the daily notice and the announcement list, which must be ticked before they let the user
 * on. Log off stops both services and marks the user logged out. Robolectric only queues started
 * activities and services, so tests build them from the queued intents and read the queues in
 * order.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONObject;
import com.garretia.qdg_bulk.QDG_url;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.baidu.TraceService2;
import com.garretia.qdg_bulk.baidu.location.LocationService;
import com.garretia.qdg_bulk.db.User;
import com.zhy.http.okhttp.OkHttpUtils;

import com.github.dfqin.grantor.PermissionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Request;

import static com.garretia.qdg_bulk.activity.LoginJobsTest.next;
import static com.garretia.qdg_bulk.activity.LoginJobsTest.typeAndLogin;
import static com.garretia.qdg_bulk.activity.LoginJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicle choice, the main screen with its notices, tracking and log off. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * The Robolectric application, used to grant permissions and read the queues of started
     * services and activities.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Logs in by hand and builds the vehicle choice screen from the intent that login starts.
     */
    VehicleChooseActivity choose(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, phone, password);
        return Robolectric.buildActivity(VehicleChooseActivity.class, next(login)).setup().get();
    }

    /**
     * The four permissions that the tracking services need. The grant result array passed later
     * has one entry per permission, in this same order.
     */
    static final String[] TRACKING = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Logs in as 13800000001, picks the car at the position and opens the main screen. */
    ActivityController<MainActivity> main(int position) throws Exception {
        // Granting the permissions before the choice means the services start directly, with no
        // permission screen in between, unlike in choosingBindsTheCarAndStartsTracking.
        shadowOf(app).grantPermissions(TRACKING);
        VehicleChooseActivity choose = choose("13800000001", "Driver#2024");
        ListView list = choose.findViewById(R.id.lv_vehicle);
        // The first account has two cars. The one at position is selected and then confirmed with
        // the choose button.
        ServerSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, position, position);
        choose.findViewById(R.id.tv_choose_vehicle).performClick();
        // Returns the controller rather than the activity, so a test can later drive the
        // activity's lifecycle, for example destroy().
        return Robolectric.buildActivity(MainActivity.class, next(choose)).setup();
    }

    /**
     * Takes the next queued service start, or null when none is left, so repeated calls walk the
     * starts in order.
     */
    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void choosingBindsTheCarAndStartsTracking() throws Exception {
        VehicleChooseActivity choose = choose("13800000001", "Driver#2024");
        ListView list = choose.findViewById(R.id.lv_vehicle);
        ServerSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        choose.findViewById(R.id.tv_choose_vehicle).performClick();
        // the permissions are asked for, after the main screen; the services start once the user has granted them
        Intent permissions = next(choose);
        // Only after the permission request is the main screen's start queued, so the two activity
        // starts are read in that order.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The chosen car, the one at position 1, is written both to the in-memory current user and
        // to the saved row.
        assertEquals("鲁B67890", BulkApplication.getInstance().getCurrentUser().carNo);
        assertEquals("鲁B67890", new Select().from(User.class).where("user_id=?", "1").<User>execute().get(0).carNo);
        // With the permissions not yet granted, no service has started.
        assertEquals(null, nextService());
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class, permissions).setup().get();
        shadowOf(app).grantPermissions(TRACKING);
        // Request code 1 with four results of 0, which is PERMISSION_GRANTED. The grants are also
        // applied to the application first, so any later permission check passes too.
        ask.onRequestPermissionsResult(1, TRACKING, new int[]{0, 0, 0, 0});
        // The trace service starts first and carries the plate under carNo; the location service
        // follows.
        Intent trace = nextService();
        assertEquals(TraceService2.class.getName(), trace.getComponent().getClassName());
        assertEquals("鲁B67890", trace.getStringExtra("carNo"));
        assertEquals(LocationService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void withNoCarRegistrationOpensAndItsResultReloads() throws Exception {
        // a driver who has just registered has no car yet
        String reg = QDG_url.user_registration + "?driver=%E8%B5%B5%E5%85%AD&person_id=370211199104041232"
                + "&phone=13900000001&password=Road2024ok&first_time=2030-01-01&valid_time=2030-01-01";
        // Registers the new driver with a direct call through the app's own OkHttp client, so the
        // login that follows finds the account. The response is closed straight away.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(reg).build()).execute().close();
        VehicleChooseActivity choose = choose("13900000001", "Road2024ok");
        // With no car, the choice screen opens registration at once, with isFromChoose true.
        Intent add = next(choose);
        assertEquals(VehicleRegistrationActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("isFromChoose", false));
        // Delivering a result for that request makes the choice screen start registration again.
        shadowOf(choose).receiveResult(add, 668, null);
        assertEquals(VehicleRegistrationActivity.class.getName(), next(choose).getComponent().getClassName());
    }

    @Test
    public void noticesMustBeTickedThenCarDataOpens() throws Exception {
        MainActivity main = main(0).get();
        // the four tabs switch by tab and by swipe
        ViewPager pager = main.findViewById(R.id.viewPager_main);
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        // Clicking the fourth radio button moves the pager to page 3, and moving the pager to page
        // 1 checks the second button, so the sync works in both directions.
        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1, true);
        assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());

        // The first activity the main screen starts is the daily notice.
        DailyExposureActivity daily = Robolectric.buildActivity(DailyExposureActivity.class, next(main)).setup().get();
        // Confirming without ticking gives a toast and keeps the screen open. Once the box is
        // ticked and the looper has run, the same click finishes it.
        daily.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请仔细阅读并勾选", ShadowToast.getTextOfLatestToast());
        assertFalse(daily.isFinishing());
        ((CheckBox) daily.findViewById(R.id.cb)).setChecked(true);
        ShadowLooper.idleMainLooper();
        daily.findViewById(R.id.btn_confirm).performClick();
        assertTrue(daily.isFinishing());

        // The second start is the announcement list with two entries. Each entry must be clicked
        // to tick it; with only one ticked, the confirm shows the every-entry toast.
        AnnouncementHomeActivity notes = Robolectric.buildActivity(AnnouncementHomeActivity.class, next(main)).setup().get();
        ListView list = notes.findViewById(R.id.lv_msg);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        notes.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请仔细阅读并勾选每一条", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        notes.findViewById(R.id.btn_confirm).performClick();
        // Confirming with both ticked opens the car data screen and finishes the list. The car
        // data screen shows the plate of the first car.
        Intent car = next(notes);
        assertEquals(CarInfoUpdateActivity.class.getName(), car.getComponent().getClassName());
        CarInfoUpdateActivity data = Robolectric.buildActivity(CarInfoUpdateActivity.class, car).setup().get();
        assertEquals("鲁B12345", ((android.widget.TextView) data.findViewById(R.id.car_no_inputTxt)).getText().toString());
        assertTrue(notes.isFinishing());
    }

    @Test
    public void locationFixIsUploadedAndTraceKeepsItsFlags() throws Exception {
        main(0);
        // main(0) queued the trace start and then the location start, and they are taken in that
        // order.
        Intent traceStart = nextService();
        Intent locStart = nextService();
        // The location service is built from its queued intent, because Robolectric records
        // service starts without running them.
        Robolectric.buildService(LocationService.class, locStart).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.08);
        fix.setLongitude(120.32);
        fix.setSpeed(12.5f);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix reaches the service, which uploads it. The server then holds
        // exactly one point, with longitude, latitude, speed and plate as strings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ServerSupport.waitFor(() -> server.server.gpsData().size() == 1);
        JSONObject point = server.server.gpsData().getJSONObject(0);
        assertEquals("120.32", point.getString("lon"));
        assertEquals("36.08", point.getString("lat"));
        assertEquals("12.5", point.getString("speed"));
        assertEquals("鲁B12345", point.getString("cph"));

        SharedPreferences conf = BulkApplication.getInstance().trackConf;
        // Starting the trace service and running the looper sets both flags in trackConf, and the
        // trace entity is named after the plate of the first car.
        TraceService2 trace = Robolectric.buildService(TraceService2.class, traceStart).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        assertTrue(conf.getBoolean("is_trace_started", false) && conf.getBoolean("is_gather_started", false));
        assertEquals("鲁B12345", BulkApplication.getInstance().mTrace.getEntityName());
        // A command with isStart false stops tracking and removes both keys entirely, rather than
        // setting them to false.
        trace.onStartCommand(new Intent(app, TraceService2.class).putExtra("isStart", false), 0, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(conf.contains("is_trace_started") || conf.contains("is_gather_started"));
    }

    @Test
    public void logOffEndsTheSessionAndReturnsToLogin() throws Exception {
        ActivityController<MainActivity> controller = main(0);
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.viewPager_main);
        // Page 3 holds the log-off entry.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // The daily notice start is consumed, and every queued service start is drained, so the
        // queues afterwards hold only what log off produces.
        next(main); // the daily notice
        while (nextService() != null) { }
        // Log off starts the login screen, finishes the main screen, and immediately queues a stop
        // command for the trace service.
        main.findViewById(R.id.lay_log_off).performClick();
        Intent login = next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        Intent stop = nextService();
        assertEquals(TraceService2.class.getName(), stop.getComponent().getClassName());
        assertFalse(stop.getBooleanExtra("isStart", true));
        // The location service stop is queued only when the main activity is destroyed, so
        // destroy() must come before it is read.
        controller.destroy();
        Intent locStop = nextService();
        assertEquals(LocationService.class.getName(), locStop.getComponent().getClassName());
        assertFalse(locStop.getBooleanExtra("isStart", true));
        // The saved row is now marked as logged out.
        assertFalse(new Select().from(User.class).where("user_id=?", "1").<User>execute().get(0).isLogin);
        // the server session has ended: the next request of the app is answered login:false
        String r = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(QDG_url.appCarInfo).build()).execute().body().string();
        assertFalse(JSONObject.parseObject(r).getBooleanValue("login"));
    }

    @Test
    public void expiredSessionSendsTheUserBackToLogin() throws Exception {
        // A current user with an empty car number is set without any server login, so the choice
        // screen's request is answered as not logged in.
        User u = new User();
        u.user_id = "1";
        u.carNo = "";
        BulkApplication.getInstance().setCurrentUser(u);
        Intent i = new Intent(app, VehicleChooseActivity.class).putExtra("choose_type", "choose");
        VehicleChooseActivity choose = Robolectric.buildActivity(VehicleChooseActivity.class, i).setup().get();
        // That answer sends the user back to login with the timeout toast and finishes the choice
        // screen.
        assertEquals(LoginActivity.class.getName(), next(choose).getComponent().getClassName());
        assertEquals(app.getString(R.string.login_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());
    }
}
