/*
 * Drives the trailer screens against the stub server. It logs in with the first car, opens the
 * trailer list from the mine tab, and adds a trailer through the plate keyboard, two date dialogs
 * and two camera uploads. It then opens the second row's detail and its enlarged photos. Because
 * requests answer on other threads, list counts and toasts are polled with waitFor rather than
 * read once.
 */
package com.garretia.qdg_bulk.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.activity.viewbigimage.ViewBigImageActivity;
import com.garretia.qdg_bulk.fragment.MineFragment;
import com.garretia.qdg_bulk.toolbox.InputCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Trailers from the mine tab: listed, one added with camera photos, one opened with its photos enlarged. */
@RunWith(RobolectricTestRunner.class)
public class CarGuaListActivityTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    @Test
    public void addAndOpenTrailer() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        Session.tab(main, MineFragment.class).getView().findViewById(R.id.ll_trailer_manage).performClick();
        CarGuaListActivity trailers = Session.open(main, CarGuaListActivity.class);
        ListView list = trailers.findViewById(R.id.lv_car_gua);
        // The starting data is expected to hold exactly one trailer, so the add step later waits
        // for the count to reach two.
        waitFor(() -> list.getAdapter().getCount() == 1);

        trailers.rightTextView.performClick();
        CarGuaAddActivity add = Session.open(trailers, CarGuaAddActivity.class);
        add.findViewById(R.id.et_trailer_no).performClick();
        // The plate keyboard is a separate activity started for a result, so its result intent is
        // handed back to add explicitly with receiveResult.
        Intent keyboardIntent = Session.next(add, InputCodeActivity.class);
        InputCodeActivity keyboard = Robolectric.buildActivity(InputCodeActivity.class, keyboardIntent).setup().get();
        Session.type(keyboard, "B5678挂");
        keyboard.findViewById(R.id.okButton).performClick();
        shadowOf(add).receiveResult(keyboardIntent, Activity.RESULT_OK, shadowOf(keyboard).getResultIntent());
        add.findViewById(R.id.btn_next).performClick();
        TextView plate = add.findViewById(R.id.tv_trailer_no);
        // The expected plate has one leading character more than was typed, so the add screen
        // supplies it. It is polled because the view may change after the click.
        waitFor(() -> "鲁B5678挂".equals(plate.getText().toString()));
        ((EditText) add.findViewById(R.id.et_trailer_load)).setText("34");
        ((EditText) add.findViewById(R.id.et_certificate_no)).setText("370200555666");
        Session.date(add.findViewById(R.id.tv_certificate_validity), 2029, 0, 31);
        Session.date(add.findViewById(R.id.tv_license_validity), 2029, 1, 28);
        // Each frame starts the camera, and shoot writes a JPEG where the intent asked and returns
        // RESULT_OK. The toast is then reset so the next frame's wait cannot be met by the
        // previous upload's toast.
        for (int photo : new int[]{R.id.fl_certificate, R.id.fl_license}) {
            add.findViewById(photo).performClick();
            Session.shoot(add);
            waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        add.findViewById(R.id.btn_add_trailer).performClick();
        // Saving returns to the list, which must reload to two rows before the success toast is
        // read.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 1, 1);
        CarGuaInfoDetailActivity detail = Session.open(trailers, CarGuaInfoDetailActivity.class);
        assertEquals("否", ((TextView) detail.findViewById(R.id.tv_is_black)).getText().toString());
        detail.findViewById(R.id.iv_license).performClick();
        Intent big = Session.next(detail, ViewBigImageActivity.class);
        // Tapping one photo passes both photo URLs in the "imageuri" list.
        assertEquals(2, big.getExtras().getStringArrayList("imageuri").size());
        assertEquals(true, big.getExtras().getStringArrayList("imageuri").get(0).startsWith("https://www.harbor-app.example/files/upload/"));
        Robolectric.buildActivity(ViewBigImageActivity.class, big).setup();
    }
}
