/*
 * Checks the detail screen of the driver's current task, opened by tapping the task card on the
 * home tab. The screen shows fields from the server's task data, then loads the port base info
 * that its right title button passes to NavigationActivity as extras. The test waits for the home
 * card to fill before tapping it, and keeps pressing the button until a start is recorded, because
 * both depend on answers that arrive later.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.fragment.DriverHomePage;
import com.garretia.qdg_bulk.navigation.NavigationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The current task's detail from the home tab: its fields, the port base info and the "导航" button. */
@RunWith(RobolectricTestRunner.class)
public class TaskActiveDetailActivityTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    @Test
    public void detailPassesPortInfoToNavigation() throws Exception {
        // The first account on vehicle position 1, whose current task supplies the values checked
        // below.
        MainActivity main = Session.main("13800000001", "Driver#2024", 1);
        TextView goods = Session.tab(main, DriverHomePage.class).getView().findViewById(R.id.tv_goods_name);
        // The goods name appears only after the home task has loaded, so the card is not tapped
        // earlier.
        waitFor(() -> goods.length() > 0);
        Session.tab(main, DriverHomePage.class).getView().findViewById(R.id.ll_home_task).performClick();
        TaskActiveDetailActivity detail = Session.open(main, TaskActiveDetailActivity.class);
        assertEquals("TD20260102", ((TextView) detail.findViewById(R.id.tv_tdh)).getText().toString());
        assertEquals("市入", ((TextView) detail.findViewById(R.id.tv_task_type)).getText().toString());
        assertEquals("B05", ((TextView) detail.findViewById(R.id.tv_cw_name_new)).getText().toString());
        assertEquals("正常", ((TextView) detail.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals("2026-12-11 17:45", ((TextView) detail.findViewById(R.id.tv_grab_single_time)).getText().toString());
        final Intent[] nav = new Intent[1];
        // The click is repeated inside the wait until an activity start is recorded, so the test
        // does not depend on when the port base info arrives.
        waitFor(() -> {
            detail.rightTextView.performClick();
            nav[0] = shadowOf(detail).getNextStartedActivity();
            return nav[0] != null;
        });
        assertEquals(NavigationActivity.class.getName(), nav[0].getComponent().getClassName());
        // The port code, port name, berth and plate come through as extras, and the bounds are
        // four comma-separated coordinates in one string.
        assertEquals(4, nav[0].getIntExtra("gqdm", 0));
        assertEquals("董分公司", nav[0].getStringExtra("gqmc"));
        assertEquals("B05", nav[0].getStringExtra("massnum"));
        assertEquals("鲁B67890", nav[0].getStringExtra("carnum"));
        assertEquals("119.8990,35.4990,119.9020,35.5020", nav[0].getStringExtra("bounds"));
    }
}
