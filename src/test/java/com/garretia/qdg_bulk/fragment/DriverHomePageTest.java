/*
 * Drives the driver home tab through two task states that come from the session started with last
 * argument 1 or 0. A loading task shows the pound-slip action and can open the QR code and the
 * task detail. An unloading task shows the finish action with the QR link hidden. Each test first
 * submits an incomplete dialog and checks the refusal toast, then supplies what was missing and
 * checks the end state. For a loading task that end state is a hidden operation button; for an
 * unloading task it is the empty home page.
 */
package com.garretia.qdg_bulk.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.activity.MainActivity;
import com.garretia.qdg_bulk.activity.QRCodeActivity;
import com.garretia.qdg_bulk.activity.TaskActiveDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the current task and the car, the pound slip, finishing, the QR code and the detail. */
@RunWith(RobolectricTestRunner.class)
public class DriverHomePageTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * Reads a TextView's current text by id under the given root. It is called repeatedly inside
     * waitFor conditions. It throws ClassCastException if the id names a view that is not a
     * TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A loading task: the slip is shot and uploaded, then sent with appShiRuUpload; QR code and detail open. */
    @Test
    public void loadingTaskUploadsPoundSlip() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 1);
        DriverHomePage home = Session.tab(main, DriverHomePage.class);
        View v = home.getView();
        // The tab fills its fields only after data arrives, so the test waits until both fields
        // are non-empty before the exact values below are asserted.
        waitFor(() -> text(v, R.id.tv_car_type).length() > 0 && text(v, R.id.tv_goods_name).length() > 0);
        assertEquals("鲁B67890", text(v, R.id.tv_car_no));
        assertEquals("焦炭", text(v, R.id.tv_goods_name));
        assertEquals(main.getString(R.string.upload_pound), text(v, R.id.tv_driver_operation));

        v.findViewById(R.id.tv_lookup_qrcode).performClick();
        Intent qr = Session.next(main, QRCodeActivity.class);
        // The expected string fixes both the content and the '+' separators: bill number first,
        // then a code, then the plate.
        assertEquals("TD20260102+B05+鲁B67890", qr.getStringExtra("qrcode_content"));
        // Robolectric only records the started intent, so QRCodeActivity is built from that
        // captured intent. This proves the extra alone is enough to render a code.
        android.widget.ImageView code = org.robolectric.Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get().findViewById(R.id.iv_qr_code);
        waitFor(() -> code.getDrawable() != null);
        v.findViewById(R.id.ll_home_task).performClick();
        Session.next(main, TaskActiveDetailActivity.class);

        v.findViewById(R.id.tv_driver_operation).performClick();
        // The operation button opens an AlertDialog, which is the latest dialog at this point.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reach_weightTxt)).setText("29.5");
        // A weight alone is not enough: the first submit must be refused with a toast because no
        // slip has been uploaded yet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请上传磅单", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.fl_bangdan).performClick();
        // Tapping the slip frame and then Session.shoot produce the photo. The test waits for the
        // upload's success toast before submitting again; submitting earlier would hit the same
        // refusal.
        Session.shoot(main);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On success the dialog closes and the operation button is hidden, which is the final
        // state for a loading task.
        waitFor(() -> !dialog.isShowing() && v.findViewById(R.id.tv_driver_operation).getVisibility() == View.GONE);
    }

    /** An unloading task: the skin treatment is sent, then appEndTask with the shortfall ends it. */
    @Test
    public void unloadingTaskSendsSkinTreatmentAndEnds() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        View v = Session.tab(main, DriverHomePage.class).getView();
        // The test waits for the unloading task's goods name, so the button text and the hidden QR
        // link are checked on that task rather than on an empty tab.
        waitFor(() -> "煤炭".equals(text(v, R.id.tv_goods_name)));
        assertEquals(main.getString(R.string.finish_bill), text(v, R.id.tv_driver_operation));
        assertEquals(View.GONE, v.findViewById(R.id.tv_lookup_qrcode).getVisibility());
        v.findViewById(R.id.tv_driver_operation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup skin = dialog.findViewById(R.id.rg_skin_treatment);
        // Checking the first skin-treatment option opens a SweetAlertDialog straight away, which
        // is why the latest dialog is read on the next line.
        skin.check(skin.getChildAt(0).getId());
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The first confirm sends the choice, and the title changes to the success text once the
        // reply arrives. The second confirm then dismisses the alert.
        waitFor(() -> "已提交扒载/回皮处理".equals(confirm.getTitleText()));
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        ((EditText) dialog.findViewById(R.id.reach_weightTxt)).setText("29.8");
        // With the weight filled but the shortfall empty, the submit must be refused with the
        // shortfall toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("请填写亏吨", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_shortfall)).setText("0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending the task leaves no current task, so the empty-state layout becomes visible and
        // the dialog is closed.
        waitFor(() -> v.findViewById(R.id.rl_homepage_empty).getVisibility() == View.VISIBLE);
        assertTrue(!dialog.isShowing());
    }
}
