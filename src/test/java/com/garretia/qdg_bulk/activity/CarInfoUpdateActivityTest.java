/*
 * Checks the vehicle edit screen against the stub server in two ways. The first test logs in and
 * opens the vehicles tab (radio index 2). It edits the tab's two rows: an audited car with number,
 * licence date and energy type locked that saves through a confirm dialog, and an editable car.
 * The editable car preselects its type and station, takes two gallery photos and saves a new load
 * that a fresh edit screen then shows. The second test builds the screen directly from a parsed
 * Car whose licence runs out in 30 days and checks which fields stay locked.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.bean.Car;
import com.garretia.qdg_bulk.fragment.VehicleFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Editing a vehicle from the vehicles tab: an audited car saves with its photos on record; lookups, a gallery photo, the save; the audit locks by date. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoUpdateActivityTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * The edit link is clicked in a row view the adapter builds on demand, not in a laid-out list
     * child. The click starts the edit screen from main, so the intent is looked for there.
     */
    private static CarInfoUpdateActivity edit(MainActivity main, ListView list, int row) throws Exception {
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_edit).performClick();
        return Session.open(main, CarInfoUpdateActivity.class);
    }

    @Test
    public void editSavesAndLocksByAudit() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        Session.select(main, 2);
        ListView list = Session.tab(main, VehicleFragment.class).getView().findViewById(R.id.lv_vehicle);
        waitFor(() -> list.getAdapter().getCount() == 2);

        CarInfoUpdateActivity audited = edit(main, list, 0);
        assertFalse(audited.findViewById(R.id.car_no_inputTxt).isEnabled());
        assertFalse(audited.findViewById(R.id.license_date).isEnabled());
        assertFalse(audited.findViewById(R.id.spinner_energy_type).isEnabled());
        // Type and station spinners fill from lookup requests; the starting data is expected to
        // give three entries each.
        waitFor(() -> ((Spinner) audited.findViewById(R.id.carType_spin)).getCount() == 3
                && ((Spinner) audited.findViewById(R.id.spinner_company)).getCount() == 3);
        audited.rightTextView.performClick();
        // Saving asks for confirmation in a SweetAlert dialog; after confirming, the test waits
        // for the screen to close.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(audited::isFinishing);

        CarInfoUpdateActivity car = edit(main, list, 1);
        assertTrue(car.findViewById(R.id.car_no_inputTxt).isEnabled());
        Spinner type = car.findViewById(R.id.carType_spin);
        Spinner station = car.findViewById(R.id.spinner_company);
        waitFor(() -> type.getCount() == 3 && station.getCount() == 3);
        // Position 2 in both spinners is the car's stored type and station. The wait above must
        // come first, or the selection could still be the default one.
        assertEquals(2, type.getSelectedItemPosition());
        assertEquals(2, station.getSelectedItemPosition());
        ((EditText) car.findViewById(R.id.car_loadTxt)).setText("33");
        for (int photo : new int[]{R.id.fl_travel_license, R.id.fl_clhb}) {
            car.findViewById(photo).performClick();
            // Idling lets the photo-source dialog appear before its confirm button is looked up;
            // that button leads to the gallery pick that Session.pick answers.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            Session.pick(car);
            waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            // Clearing toasts keeps the second photo's wait from matching the first upload's
            // toast.
            ShadowToast.reset();
        }
        car.rightTextView.performClick();
        waitFor(car::isFinishing);
        // A new edit screen on row 1 reads the car again, so a load of 33 there shows the save was
        // stored. Each poll opens a fresh screen.
        waitFor(() -> "33".equals(((EditText) edit(main, list, 1).findViewById(R.id.car_loadTxt)).getText().toString()));
    }

    /** An audited car's licence stays editable while it runs out within 90 days. */
    @Test
    public void licenceDateUnlocksNearExpiry() {
        // The JSON gives the car only the audit flags and number, so the lock rules below depend
        // on these fields and the licence date.
        Car car = com.alibaba.fastjson.JSON.parseObject("{\"id\":\"1\",\"car_no\":\"鲁B12345\",\"if_audit\":\"1\",\"audit_status\":\"0\"}", Car.class);
        // 30 × 86,400,000 ms is 2,592,000,000 ms, which is 30 days ahead and inside the 90-day
        // window.
        car.license_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        Intent intent = new Intent().putExtra("car_detail", car);
        CarInfoUpdateActivity activity = Robolectric.buildActivity(CarInfoUpdateActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.car_no_inputTxt).isEnabled());
        // Licence date and energy type unlock because the expiry is near, while the car number
        // stays locked.
        assertTrue(activity.findViewById(R.id.license_date).isEnabled());
        assertTrue(activity.findViewById(R.id.spinner_energy_type).isEnabled());
    }
}
