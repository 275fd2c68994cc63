/*
 * Edits the logged-in driver's data against the stub server in two passes. First, the driver
 * screen from the mine tab loads the stored name, takes a camera photo and saves a new name
 * through a confirm dialog. It then checks that no request carried the password in its URL. Next,
 * a second edit screen built without an intent shows the saved name. Changing the phone there and
 * saving leads through two confirms to the phone-change screen, which receives the old and new
 * numbers and accepts the code kept in the field's tag.
 */
package com.garretia.qdg_bulk.activity;

import android.content.Intent;
import android.widget.EditText;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.fragment.MineFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Driver data from the mine tab: loaded, a new photo taken and saved by the bottom button; a changed phone goes through the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class DriverEditActivityTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * Presses confirm on the newest dialog, which each save step here shows as a SweetAlert.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void editPhotoThenChangePhone() throws Exception {
        MainActivity main = Session.main("13800000001", "Driver#2024", 0);
        Session.tab(main, MineFragment.class).getView().findViewById(R.id.ll_driver_update).performClick();
        DriverEditActivity edit = Session.open(main, DriverEditActivity.class);
        EditText name = edit.findViewById(R.id.et_driver_name);
        waitFor(() -> "张伟".equals(name.getText().toString()));
        edit.findViewById(R.id.fl_driver_avatar).performClick();
        Session.shoot(edit);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("张伟强");
        edit.findViewById(R.id.btn_save).performClick();
        confirm();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, edit.isFinishing());
        server.assertNotInUrl("password");

        // The saved name showing on a new screen proves the first save was stored.
        DriverEditActivity again = Robolectric.buildActivity(DriverEditActivity.class).setup().get();
        EditText phone = again.findViewById(R.id.et_driver_phone);
        waitFor(() -> "张伟强".equals(((EditText) again.findViewById(R.id.et_driver_name)).getText().toString()));
        phone.setText("13800000009");
        again.rightTextView.performClick();
        confirm();
        // With a changed phone, the first confirm leads to a second question about verifying the
        // new number. Waiting on its title keeps the next confirm from pressing the earlier
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "手机号变更需验证新手机号，是否修改手机号？".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        confirm();
        Intent change = Session.next(again, DriverModifyPhoneActivity.class);
        // The old phone comes in the intent and the new one is prefilled, so the change screen has
        // both.
        assertEquals("13800000001", change.getStringExtra("oldPhone"));
        DriverModifyPhoneActivity modify = Robolectric.buildActivity(DriverModifyPhoneActivity.class, change).setup().get();
        assertEquals("13800000009", ((EditText) modify.findViewById(R.id.et_driver_phone)).getText().toString());
        modify.findViewById(R.id.tv_obtain_verification).performClick();
        EditText code = modify.findViewById(R.id.validateCodeTxt);
        // The tag holds the six-character code once it arrives; waiting avoids reading a null tag.
        waitFor(() -> code.getTag() != null && code.getTag().toString().length() == 6);
        code.setText(code.getTag().toString());
        modify.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "手机号修改成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
