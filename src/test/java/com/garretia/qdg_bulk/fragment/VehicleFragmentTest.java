/*
 * Runs the vehicles tab through its full life cycle under a second account. A vehicle is added
 * through the two-step registration screen, with the plate entered via InputCodeActivity and its
 * result fed back by hand. Step two is filled with a server-sent verification code, spinner
 * choices, dates and two uploaded photos, and the vehicle is saved as the default. The new row is
 * then toggled off default and deleted, while the list is read through freshly built adapter
 * views. One assertion also checks that no request URL so far has carried the word "password".
 */
package com.garretia.qdg_bulk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.activity.MainActivity;
import com.garretia.qdg_bulk.activity.VehicleRegistrationActivity;
import com.garretia.qdg_bulk.toolbox.InputCodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicles tab: a vehicle added in two steps as the default, made not the default, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VehicleFragmentTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading on-screen children. The check
     * therefore reflects current adapter data without a layout pass.
     */
    private static boolean isDefault(ListView list, int row) {
        return ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.cb_default_vehicle)).isChecked();
    }

    @Test
    public void addDefaultAndDelete() throws Exception {
        MainActivity main = Session.main("13800000002", "Haul2024ok", 0);
        Session.select(main, 2);
        View tab = Session.tab(main, VehicleFragment.class).getView();
        ListView list = tab.findViewById(R.id.lv_vehicle);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Before the add there is one vehicle, and its receive-status text is checked on a freshly
        // built row.
        assertEquals("未接单", text(list.getAdapter().getView(0, null, list), R.id.tv_car_receive));

        tab.findViewById(R.id.tv_add_vehicle).performClick();
        VehicleRegistrationActivity add = Session.open(main, VehicleRegistrationActivity.class);
        add.findViewById(R.id.car_noTxt).performClick();
        // Robolectric does not pass results between activities built separately. The keyboard is
        // therefore built from the captured intent, and its result intent is handed to the
        // registration screen through receiveResult.
        Intent keyboardIntent = Session.next(add, InputCodeActivity.class);
        InputCodeActivity keyboard = Robolectric.buildActivity(InputCodeActivity.class, keyboardIntent).setup().get();
        Session.type(keyboard, "B77777");
        keyboard.findViewById(R.id.okButton).performClick();
        shadowOf(add).receiveResult(keyboardIntent, Activity.RESULT_OK, shadowOf(keyboard).getResultIntent());
        // Only "B77777" was typed, yet the field shows a leading province character, so the
        // keyboard supplies that prefix. The result is a seven-character plate.
        assertEquals("鲁B77777", text(add.findViewById(android.R.id.content), R.id.car_noTxt));
        add.findViewById(R.id.oneStepBtn).performClick();
        // Step one is accepted only after a reply, so the test waits for the step-two layout to
        // become visible.
        waitFor(() -> add.findViewById(R.id.twoStepLLayout).getVisibility() == View.VISIBLE);
        Spinner type = add.findViewById(R.id.carType_spin);
        Spinner station = add.findViewById(R.id.spinner_company);
        Spinner energy = add.findViewById(R.id.spinner_energy_type);
        Spinner standard = add.findViewById(R.id.spinner_standard);
        // The type, station and standard counts are awaited together. The energy count is asserted
        // once those have loaded.
        waitFor(() -> type.getCount() == 3 && station.getCount() == 3 && standard.getCount() == 4);
        assertEquals(4, energy.getCount());
        // The seven-character plate gives this default colour; InputCodeActivityTest shows an
        // eight-character plate giving another.
        assertEquals("黄色", ((Spinner) add.findViewById(R.id.spinner_car_color)).getSelectedItem().toString());

        ((EditText) add.findViewById(R.id.car_telTxt)).setText("13800000002");
        add.findViewById(R.id.tv_obtain_verification).performClick();
        // The sent code is read from the activity's private validateCode field by reflection. The
        // test waits until the code request has stored it.
        waitFor(() -> ReflectionHelpers.getField(add, "validateCode") != null);
        ((EditText) add.findViewById(R.id.validateCodeTxt)).setText((String) ReflectionHelpers.getField(add, "validateCode"));
        type.setSelection(1);
        station.setSelection(2);
        energy.setSelection(2);
        // Drains work posted by the energy choice before the standard is selected, so that work
        // runs first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        standard.setSelection(1);
        ((EditText) add.findViewById(R.id.car_loadTxt)).setText("31");
        ((EditText) add.findViewById(R.id.et_certificate_no)).setText("370200999000");
        ((EditText) add.findViewById(R.id.et_pwd)).setText("Truck2024ok");
        Session.date(add.findViewById(R.id.qualification_certificate_date), 2028, 11, 31);
        Session.date(add.findViewById(R.id.license_date), 2028, 5, 30);
        add.findViewById(R.id.fl_qualification_certificate).performClick();
        Session.pick(add);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts keeps the second upload's wait from matching the first upload's success
        // toast.
        ShadowToast.reset();
        add.findViewById(R.id.fl_travel_license).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The travel-licence frame first opens a dialog, and its confirm button must be pressed
        // before an image is picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Session.pick(add);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) ((RadioGroup) add.findViewById(R.id.rg_is_default)).getChildAt(0)).setChecked(true);
        add.findViewById(R.id.registerBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Checks every request URL sent so far, including registration, for the text "password".
        server.assertNotInUrl("password");

        View added = list.getAdapter().getView(1, null, list);
        assertEquals("鲁B77777", text(added, R.id.tv_car_no));
        // The new vehicle appears as row 1 and is already checked as default, because the first
        // button of rg_is_default was chosen before registering.
        assertTrue(((CheckBox) added.findViewById(R.id.cb_default_vehicle)).isChecked());
        // The click lands on a detached row view, but its listener still acts. isDefault rebuilds
        // the row to see the updated state.
        added.findViewById(R.id.cb_default_vehicle).performClick();
        waitFor(() -> !isDefault(list, 1));

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_delete).performClick();
        SweetAlertDialog delete = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        delete.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The first confirm sends the delete, and the title changes to the success text on reply.
        // A second confirm closes the alert, and the list returns to one vehicle.
        waitFor(() -> "删除成功".equals(delete.getTitleText()));
        delete.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
    }
}
