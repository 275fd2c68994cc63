/*
 * Tests the open-task tab on pager index 1 under a second account. A filter dialog narrows the
 * list through dependent spinners, radio groups and a date picker, and the remaining task's row
 * click passes that task to DriverTaskDetails. Paging is checked with a page size of one: an idle
 * scroll appends the next page until the server has no more, and a pull-down gesture reloads from
 * page one. Row counts come from rows(), which assumes one header and one footer.
 */
package com.garretia.qdg_bulk.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.activity.DriverTaskDetails;
import com.garretia.qdg_bulk.activity.MainActivity;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.bean.DriverTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The open-task tab: listed by pages, refreshed, filtered, and a task opened. */
@RunWith(RobolectricTestRunner.class)
public class PalletFragmentTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * Selects pager index 1 and then returns the fragment's list, so both tests read the tab that
     * is on screen.
     */
    private static XRecyclerView openTab(MainActivity main) throws Exception {
        Session.select(main, 1);
        return Session.tab(main, PalletFragment.class).getView().findViewById(R.id.lv_pallet);
    }

    /** Rows of the list (the header and footer rows left out). */
    private static int rows(XRecyclerView list) {
        // Example: an adapter count of 4 gives 2 task rows. An empty list with only header and
        // footer gives 0.
        return list.getAdapter().getItemCount() - 2;
    }

    /** The filter by line, place of the line, plan type, load place and date; then a task opens its detail. */
    @Test
    public void filterNarrowsTheListAndATaskOpens() throws Exception {
        MainActivity main = Session.main("13800000002", "Haul2024ok", 0);
        XRecyclerView list = openTab(main);
        waitFor(() -> rows(list) == 2);

        // The filter dialog opens from the activity's right image button, not from inside the
        // fragment.
        main.rightImgButton.performClick();
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        Spinner line = filter.findViewById(R.id.spinner_line);
        Spinner place = filter.findViewById(R.id.spinner_unload_place);
        // the places of a line are asked for before any line has come
        filter.findViewById(R.id.ib_unload_place).performClick();
        // Asking for a line's places before any line is chosen must only toast, with no request
        // made.
        assertEquals("请先选择线路", ShadowToast.getTextOfLatestToast());
        waitFor(() -> line.getCount() == 3);
        // Choosing line index 1 triggers loading that line's places, so the place count is awaited
        // only after this selection.
        line.setSelection(1);
        waitFor(() -> place.getCount() == 3);
        place.setSelection(1);
        RadioGroup planType = filter.findViewById(R.id.rg_plan_type);
        ((RadioButton) planType.getChildAt(0)).setChecked(true);
        RadioGroup loadPlace = filter.findViewById(R.id.rg_load_place);
        ((RadioButton) loadPlace.getChildAt(1)).setChecked(true);
        filter.findViewById(R.id.txt_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 0 appears as "01" in the formatted text
        // checked below.
        date.getDatePicker().updateDate(2027, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's date callback updates the text on the main looper, which is
        // drained before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("2027-01-05", ((TextView) filter.findViewById(R.id.txt_date)).getText().toString());
        filter.findViewById(R.id.robSearchBtn).performClick();
        waitFor(() -> rows(list) == 1);

        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The header sits at position 0, so the single remaining task is at adapter position 1.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        // The row click starts DriverTaskDetails with the task as a Serializable extra under
        // "task_detail", and its bill number identifies which task passed the filter.
        DriverTask task = (DriverTask) Session.next(main, DriverTaskDetails.class).getSerializableExtra("task_detail");
        assertEquals("TD20260101", task.getTdh());
    }

    /** Pages of one: load-more appends the next page until none is left; pull-to-refresh starts again at page one. */
    @Test
    public void pagesLoadMoreAndRefresh() throws Exception {
        MainActivity main = Session.main("13800000002", "Haul2024ok", 0);
        // Set before the tab opens, so even the first fetch returns a single row.
        BulkApplication.getInstance().pageSize = 1;
        XRecyclerView list = openTab(main);
        waitFor(() -> rows(list) == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The first idle scroll on the laid-out list appends page two. The second finds no further
        // page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rows(list) == 2);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The sleep gives any extra fetch time to land. The count still being 2 afterwards shows
        // that the second load-more appended nothing.
        Thread.sleep(500);
        waitFor(() -> rows(list) == 2);

        list.scrollToPosition(0);
        long t = SystemClock.uptimeMillis();
        // A synthetic drag from y=10 to y=800 at the top of the list, all with one timestamp, is
        // taken as pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
        // Refresh restarts at page one, so with a page size of one the list falls back from two
        // rows to one.
        waitFor(() -> rows(list) == 1);
    }
}
