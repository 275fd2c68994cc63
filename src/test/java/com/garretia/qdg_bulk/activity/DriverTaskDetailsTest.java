/*
 * Drives the driver's task-detail screen under Robolectric, using tasks given as JSON and passed
 * in the launching intent. One test follows a grab that is refused for a car with no station,
 * binds a station, grabs again, and then deletes the new task from the home tab. The other test
 * checks that the grab is disabled or rejected for an exhausted task, an ended task, an amount
 * above the remaining quantity, and goods under control. Most refusal cases are built by replacing
 * exact substrings of one JSON template.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.bean.DriverTask;
import com.garretia.qdg_bulk.fragment.DriverHomePage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Grabbing an open task: the station asked for first, the grab, the task on the home tab, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class DriverTaskDetailsTest {
    /**
     * Because this is a JUnit rule, a fresh ServerSupport is built around each test method rather
     * than shared between the two tests.
     */
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * A template task with 120 of 300 remaining. The refusal test derives its variants by
     * replacing exact substrings such as "task_rest":120 and the end time, so those keys, values
     * and their spacing must stay exactly as written here or the replace calls will silently
     * change nothing.
     */
    private static final String TASK_101 = "{\"task_id\":101,\"plan_type\":\"0\",\"mt_code\":\"前港\",\"load_place\":\"前港\","
            + "\"unload_place\":\"青岛钢厂\",\"tdh\":\"TD20260101\",\"task_number\":300,\"task_rest\":120,\"task_unit\":\"吨\","
            + "\"start_time\":\"2026-12-01 08:00:00\",\"end_time\":\"2027-12-31 18:00:00\",\"send_corp_tel\":\"0532-81110001\"}";

    /**
     * Parses the JSON into a DriverTask and puts it under the extra key "task_detail". setup()
     * then runs the activity through create, start and resume, so its views are already populated
     * when this returns.
     */
    private static DriverTaskDetails open(String task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverTaskDetails.class);
        intent.putExtra("task_detail", JSON.parseObject(task, DriverTask.class));
        return Robolectric.buildActivity(DriverTaskDetails.class, intent).setup().get();
    }

    /**
     * The confirm button lives in the dialog library's own layout, so it is found by the library's
     * resource id rather than the app's R.
     */
    private static void confirm(SweetAlertDialog dialog) {
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** A car without a station gets code "0": the station is bound, the grab goes through and the task shows at home, where it is deleted. */
    @Test
    public void grabAfterBindingStation() throws Exception {
        // Logs in with the second account on vehicle position 0. Vehicle position 0 and this
        // account produce the station refusal that this test depends on.
        MainActivity main = Session.main("13800000002", "Haul2024ok", 0);
        // The home tab's view is captured before the detail screen opens, so the later assertions
        // can watch that same view update after the grab.
        View home = Session.tab(main, DriverHomePage.class).getView();
        DriverTaskDetails details = open(TASK_101);
        EditText load = details.findViewById(R.id.et_load_ton);
        // The load tonnage is filled in after the screen starts, so the test waits for "28" before
        // it reads the axle count beside it.
        waitFor(() -> "28".equals(load.getText().toString()));
        assertEquals("5", ((EditText) details.findViewById(R.id.et_zhou_num)).getText().toString());
        details.findViewById(R.id.btn_grab_single).performClick();
        // The result dialog appears only after the grab request has been answered, so the test
        // waits until a SweetAlertDialog is both the latest dialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        SweetAlertDialog result = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("车辆未维护所属站点，请先维护站点", result.getTitleText());
        confirm(result);
        // After the confirm, the detail screen opens the station picker, and that picker activity
        // is obtained here.
        StationActivity station = Session.open(details, StationActivity.class);
        ListView stations = station.findViewById(R.id.lv_station);
        // Two stations are listed. Row 1, the second station, is picked and then bound, and
        // binding finishes the picker; only after that does the retry grab go through.
        waitFor(() -> stations.getAdapter().getCount() == 2);
        stations.performItemClick(null, 1, 1);
        station.findViewById(R.id.tv_bind_station).performClick();
        waitFor(station::isFinishing);

        // The second grab reuses the same dialog object, with its title changed to the success
        // text. That is why the wait watches result rather than the latest dialog.
        details.findViewById(R.id.btn_grab_single).performClick();
        waitFor(() -> "抢单成功".equals(result.getTitleText()));
        confirm(result);
        // Confirming the success dialog finishes the detail screen.
        assertTrue(details.isFinishing());
        // The home card's action label switches to the delete text once the grabbed task is
        // loaded, and the tonnage shows 28 followed by the unit.
        waitFor(() -> main.getString(R.string.delete_task).equals(((TextView) home.findViewById(R.id.tv_driver_operation)).getText().toString()));
        assertEquals("28吨", ((TextView) home.findViewById(R.id.tv_pre_tons)).getText().toString());

        // Deleting needs the confirm of a new dialog. The title then turns to the success text,
        // and finally the empty-state layout becomes visible.
        home.findViewById(R.id.tv_driver_operation).performClick();
        SweetAlertDialog delete = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm(delete);
        waitFor(() -> "删除成功".equals(delete.getTitleText()));
        waitFor(() -> home.findViewById(R.id.rl_homepage_empty).getVisibility() == View.VISIBLE);
    }

    /** Grabbing is refused with nothing left, after the end time, above the rest, and for goods under control. */
    @Test
    public void grabRefusals() throws Exception {
        // Logs in with the first account on vehicle position 1. Every refusal here is decided
        // without a station problem getting in the way.
        Session.main("13800000001", "Driver#2024", 1);
        // With "task_rest" replaced by 0, nothing is left to grab, so the button is disabled as
        // soon as the screen opens.
        assertFalse(open(TASK_101.replace("\"task_rest\":120", "\"task_rest\":0")).findViewById(R.id.btn_grab_single).isEnabled());
        // With the end time replaced by an earlier one, the button is both disabled and relabelled
        // with the ended text.
        TextView ended = open(TASK_101.replace("2027-12-31 18:00:00", "2026-01-01 18:00:00")).findViewById(R.id.btn_grab_single);
        assertFalse(ended.isEnabled());
        assertEquals("抢单结束", ended.getText().toString());

        // A plan_type "1" task, in which the amount is typed into edit_load_num instead of being
        // prefilled. Its remaining quantity is 200, which sets the limit tested below.
        DriverTaskDetails controlled = open("{\"task_id\":102,\"plan_type\":\"1\",\"mt_code\":\"董分公司\",\"load_place\":\"日照焦化\","
                + "\"unload_place\":\"董分公司\",\"task_rest\":200,\"task_unit\":\"吨\",\"end_time\":\"2027-12-31 18:00:00\"}");
        ((EditText) controlled.findViewById(R.id.edit_load_num)).setText(".");
        // A lone "." is not a positive number, so the zero check fires locally as a toast.
        controlled.findViewById(R.id.btn_grab_single).performClick();
        assertEquals("配载吨数必须大于0", ShadowToast.getTextOfLatestToast());
        ((EditText) controlled.findViewById(R.id.edit_load_num)).setText("300");
        // 300 exceeds the remaining 200 and is rejected locally with the above-rest toast.
        controlled.findViewById(R.id.btn_grab_single).performClick();
        assertEquals("配载吨数不能大于余量", ShadowToast.getTextOfLatestToast());
        ((EditText) controlled.findViewById(R.id.edit_load_num)).setText("30");
        // 30 passes both local checks, so the request is sent and the refusal for controlled goods
        // comes back as a dialog title.
        controlled.findViewById(R.id.btn_grab_single).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "控货中, 无法抢单".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
    }
}
