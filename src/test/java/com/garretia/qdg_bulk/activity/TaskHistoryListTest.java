/*
 * Walks the task-history screen from the mine tab against the test server rule. With a page size
 * of one, the test waits for the first page and then reports an idle scroll to load one more page.
 * It then opens a row and checks that the detail screen shows the bill number and status. It also
 * checks that the detail screen shows the QR block, renders the QR image and shows the slip image.
 */
package com.garretia.qdg_bulk.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xrecyclerview.XRecyclerView;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.app.BulkApplication;
import com.garretia.qdg_bulk.fragment.MineFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Task history from the mine tab: listed by pages; a task opens with its QR code and pound-slip image. */
@RunWith(RobolectricTestRunner.class)
public class TaskHistoryListTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    @Test
    public void historyPagesAndDetail() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        // With a page size of one, each fetch adds one row, so the adapter count goes from 3 to 4
        // after one load-more. The count includes a header row and a footer row, as rows() in
        // PalletFragmentTest assumes when it subtracts two.
        BulkApplication.getInstance().pageSize = 1;
        Session.tab(main, MineFragment.class).getView().findViewById(R.id.lay_history_task).performClick();
        TaskHistoryList history = Session.open(main, TaskHistoryList.class);
        XRecyclerView list = history.findViewById(R.id.lv_histask_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Robolectric runs no real layout pass here, so the list is measured and laid out by hand
        // first. Without that, rows would have no view holders, and the scroll callback and the
        // later findViewHolderForAdapterPosition would have nothing to work on.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == 4);

        // The list is scrolled back to the top and laid out again so the holder for position 1
        // exists before it is clicked.
        list.scrollToPosition(0);
        list.layout(0, 0, 480, 2000);
        // Position 0 is the header, so adapter position 1 is the first task row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TaskHistoryDetails details = Session.open(history, TaskHistoryDetails.class);
        assertEquals("TD20260102", ((TextView) details.findViewById(R.id.tv_tdh)).getText().toString());
        assertEquals("正常", ((TextView) details.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_qr_code).getVisibility());
        ImageView qr = details.findViewById(R.id.iv_qr_code);
        // The QR image appears after the screen has opened, so the test waits for a drawable
        // instead of asserting at once.
        waitFor(() -> qr.getDrawable() != null);
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_bangdan).getVisibility());
    }
}
