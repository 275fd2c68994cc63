/*
 * Runs driver registration against the stub server without a logged-in session. The first test
 * starts from the login screen's register link, checks the ID format and fills the second step.
 * The avatar toast is expected until four camera photos are uploaded; the test then registers,
 * checks that no URL carried the password and logs the new account in. The second test uses an ID
 * the starting data already holds: the prefilled phone is replaced, and saving brings a dialog
 * whose confirm opens the phone-change screen. There, a wrong code is refused and the code kept in
 * the field's tag is accepted. Helpers here and from LoginJobsTest share the clicking and waiting.
 */
package com.garretia.qdg_bulk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.widget.EditText;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.garretia.qdg_bulk.activity.LoginJobsTest.next;
import static com.garretia.qdg_bulk.activity.LoginJobsTest.typeAndLogin;
import static com.garretia.qdg_bulk.activity.LoginJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driver registration: ID check, four camera photos uploaded, the form sent; 603 leads to the phone change. */
@RunWith(RobolectricTestRunner.class)
public class DriverAddJobsTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * These tests skip Session.main, so mounted storage and camera and storage permissions are set
     * here before the photo steps write to external storage.
     */
    @Before
    public void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        ShadowLooper.idleMainLooper(); // ButterKnife takes the next click after the looper has run
        a.findViewById(id).performClick();
    }

    /** Opens the date picker of the field and takes the date shown. */
    static void pickDate(Activity a, int id) {
        // The positive button keeps whatever date the picker opened with; no date is chosen.
        click(a, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The camera writes a photo where the app asked, then the app uploads it. */
    static void photo(Activity a, int id) throws Exception {
        click(a, id);
        // The intent started for a result is read so its output URI is known.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI must come through the app's FileProvider authority. Its last segment names the
        // file under qdg_bulk/camera on external storage, where the photo is written.
        assertEquals("com.garretia.qdg_bulk.fileprovider", uri.getAuthority());
        File shot = new File(Environment.getExternalStorageDirectory(), "qdg_bulk/camera/" + uri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A blank 640×480 JPEG is written before the result is delivered, so the file exists
            // when the activity handles RESULT_OK.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Counting toasts first makes the wait look for a new one. For example, with 2 already
        // shown the wait ends at the third, so an earlier "上传成功" cannot satisfy it.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ServerSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newDriverRegistersWithFourPhotos() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_register).performClick();
        DriverAddActivity add = Robolectric.buildActivity(DriverAddActivity.class, next(login)).setup().get();
        text(add, R.id.et_driver_name, "赵六");
        text(add, R.id.et_idcard, "370211199104041230");
        click(add, R.id.btn_next);
        // The toast is asserted straight after the click, so this format check needs no server
        // answer. The next number passes.
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        text(add, R.id.et_idcard, "370211199104041232");
        click(add, R.id.btn_next);
        // The second step only shows once the ID check has answered, hence the wait on its layout.
        ServerSupport.waitFor(() -> add.findViewById(R.id.twoStepLayout).isShown());
        text(add, R.id.et_driver_phone, "13900000001");
        text(add, R.id.et_driver_password, "Road2024ok");
        text(add, R.id.et_driver_license, "370211199104041232");
        pickDate(add, R.id.tv_idcard_validity);
        pickDate(add, R.id.tv_license_validity);
        click(add, R.id.btn_add_driver);
        // Submitting with no photos is refused on the avatar, the first of the four photos taken
        // below.
        assertEquals("请上传真实头像", ShadowToast.getTextOfLatestToast());
        photo(add, R.id.fl_driver_avatar);
        photo(add, R.id.fl_idcard_front);
        photo(add, R.id.fl_idcard_opposite);
        photo(add, R.id.fl_travel_license);
        click(add, R.id.btn_add_driver);
        waitToast("注册成功");
        assertTrue(add.isFinishing());
        // Scans the access log of every request so far for a password query parameter.
        server.assertNotInUrl("password");
        // the new account logs in (the camera intents are still queued)
        while (shadowOf(login).getNextStartedActivity() != null) ;
        typeAndLogin(login, "13900000001", "Road2024ok");
        assertEquals(VehicleChooseActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void registeredIdWithAnotherPhoneChangesThePhone() throws Exception {
        DriverAddActivity add = Robolectric.buildActivity(DriverAddActivity.class).setup().get();
        text(add, R.id.et_driver_name, "张伟");
        text(add, R.id.et_idcard, "370211198501011235");
        click(add, R.id.btn_next);
        EditText phone = add.findViewById(R.id.et_driver_phone);
        // The starting data already holds this ID, so the screen fills in the phone on record. The
        // test waits for that phone and then replaces it.
        ServerSupport.waitFor(() -> "13800000001".equals(phone.getText().toString()));
        phone.setText("13900000002");
        text(add, R.id.et_driver_password, "Driver#2024");
        click(add, R.id.btn_add_driver);
        // Saving with the new phone brings a SweetAlert dialog; its confirm starts the change
        // screen at once, so the intent is read without waiting.
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent change = shadowOf(add).getNextStartedActivity();
        assertEquals(DriverModifyPhoneActivity.class.getName(), change.getComponent().getClassName());
        DriverModifyPhoneActivity modify = Robolectric.buildActivity(DriverModifyPhoneActivity.class, change).setup().get();
        click(modify, R.id.tv_obtain_verification);
        waitToast("验证码已发送");
        EditText code = modify.findViewById(R.id.validateCodeTxt);
        // a wrong code changes nothing
        code.setText("x");
        click(modify, R.id.btn_confirm);
        // The wrong code is refused with a toast, and the same screen then accepts the right code.
        waitToast("验证码不正确");
        // The code sent is kept as the field's tag, which the test types back as the correct code.
        code.setText(code.getTag().toString());
        click(modify, R.id.btn_confirm);
        waitToast("手机号修改成功");
        assertTrue(modify.isFinishing());
        // A fresh login with the new phone and the old password must reach vehicle choice, showing
        // the change was stored.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, "13900000002", "Driver#2024");
        assertEquals(VehicleChooseActivity.class.getName(), next(login).getComponent().getClassName());
    }
}
