/*
 * Covers the entries of the mine tab, with each test starting its own session against the server
 * rule. They check the notices list and rebinding to another vehicle, with the home tab and stored
 * user following. They also check the hotline dialogs, which start a call intent, and the
 * insurance notes, whose button saves a manual under public Downloads. Each test reaches the
 * target screen through a click, then waits on the list count, toast, intent or file that the
 * action should produce.
 */
package com.garretia.qdg_bulk.fragment;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.activity.AnnouncementActivity;
import com.garretia.qdg_bulk.activity.InsuranceIntroActivity;
import com.garretia.qdg_bulk.activity.MainActivity;
import com.garretia.qdg_bulk.activity.VehicleChooseActivity;
import com.garretia.qdg_bulk.app.BulkApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: notices, changing the vehicle, the hotlines and the insurance notes. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    @Test
    public void noticesListTheServersNotices() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        Session.tab(main, MineFragment.class).getView().findViewById(R.id.ll_notice).performClick();
        AnnouncementActivity notices = Session.open(main, AnnouncementActivity.class);
        XRecyclerView list = notices.findViewById(R.id.lv_announcement);
        // Four adapter items are two notices plus the header and footer. After the manual layout,
        // position 1 is the first notice, whose text1 title is compared.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("车辆年审提醒", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void changeVehicleBindsAnotherCar() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        TextView carNo = Session.tab(main, DriverHomePage.class).getView().findViewById(R.id.tv_car_no);
        // The original plate is awaited first, so the later wait sees a real change rather than
        // the first fill of the field.
        waitFor(() -> "鲁B12345".equals(carNo.getText().toString()));
        // The pager is moved to index 3 before the entry is clicked. The final assertion shows
        // that a successful rebind returns the pager to index 0.
        Session.select(main, 3);
        Session.tab(main, MineFragment.class).getView().findViewById(R.id.ll_car_bind).performClick();
        VehicleChooseActivity choose = Session.open(main, VehicleChooseActivity.class);
        ListView list = choose.findViewById(R.id.lv_vehicle);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // List position 1 with id 1 selects the second of the two vehicles before the choose
        // button is pressed.
        list.performItemClick(null, 1, 1);
        choose.findViewById(R.id.tv_choose_vehicle).performClick();
        // The chooser finishing marks the bind as done. After that, both the stored current user
        // and the home tab text must carry the new plate.
        waitFor(choose::isFinishing);
        assertEquals("鲁B67890", BulkApplication.getInstance().getCurrentUser().carNo);
        waitFor(() -> "鲁B67890".equals(carNo.getText().toString()));
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager_main)).getCurrentItem());
    }

    @Test
    public void hotlinesDial() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        View mine = Session.tab(main, MineFragment.class).getView();
        mine.findViewById(R.id.lay_djk_phone).performClick();
        // The latest dialog holds a radio group of numbers. Checking its second button makes the
        // positive button dial that number, as the tel: URI check shows.
        AlertDialog djk = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup numbers = djk.findViewById(R.id.rg_djk);
        ((RadioButton) numbers.getChildAt(1)).setChecked(true);
        djk.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the started call is recorded before
        // getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000000000003", call.getDataString());

        // Each of the other hotline entries is confirmed with its positive button as it opens.
        // Only the ACTION_CALL action is checked here, not the number.
        for (int line : new int[]{R.id.lay_hd_phone, R.id.lay_djk_phone_coke, R.id.lay_djk_phone_ship}) {
            mine.findViewById(line).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());
        }
    }

    /** The insurance entry opens the insurance notes, whose button downloads the manual. */
    @Test
    public void insuranceNotesDownloadManual() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        Session.tab(main, MineFragment.class).getView().findViewById(R.id.tv_insurance).performClick();
        InsuranceIntroActivity notes = Session.open(main, InsuranceIntroActivity.class);
        notes.findViewById(R.id.btn_confirm).performClick();
        // Robolectric returns null when no toast has been shown yet, so String.valueOf keeps
        // startsWith from throwing while the test waits.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件保存至"));
        // Length greater than zero means the file exists in public Downloads under this exact name
        // and is not empty.
        assertTrue(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
                "干散货APP货运险服务-用户操作手册.pdf").length() > 0);
    }
}
