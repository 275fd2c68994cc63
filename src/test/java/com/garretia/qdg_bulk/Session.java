package com.garretia.qdg_bulk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.garretia.qdg_bulk.activity.LoginActivity;
import com.garretia.qdg_bulk.activity.MainActivity;
import com.garretia.qdg_bulk.activity.VehicleChooseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.garretia.qdg_bulk.ServerSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The logged-in state as the app makes it: login screen, then the car chosen on the vehicle-choice screen. */
public final class Session {
    private Session() {
    }

    /** Logs in, binds the car at carIndex and opens the main screen. */
    public static MainActivity main(String phone, String password, int carIndex) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
        VehicleChooseActivity choose = open(login, VehicleChooseActivity.class);
        final ListView list = choose.findViewById(R.id.lv_vehicle);
        waitFor(() -> list.getAdapter().getCount() > carIndex);
        list.performItemClick(null, carIndex, carIndex);
        choose.findViewById(R.id.tv_choose_vehicle).performClick();
        return open(choose, MainActivity.class);
    }

    /** Waits until from starts an activity of the class, then builds and shows it. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        Intent intent = next(from, cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until from starts an activity of the class (others it starts are skipped) and gives its intent. */
    public static Intent next(Activity from, Class<?> cls) throws Exception {
        return next(from, cls.getName());
    }

    /** Waits until from starts an activity of the class name or action, and gives its intent. */
    public static Intent next(Activity from, String clsOrAction) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (clsOrAction.equals(i.getAction()) || i.getComponent() != null && i.getComponent().getClassName().equals(clsOrAction)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Shows the main screen's tab at the index, as its radio button does. */
    public static void select(MainActivity main, int index) {
        ((android.widget.RadioButton) ((android.widget.RadioGroup) main.findViewById(R.id.rg_main)).getChildAt(index)).setChecked(true);
    }

    /** The tab fragment of the class. */
    public static <T extends Fragment> T tab(FragmentActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /** Answers the camera request the activity started: a small JPEG in the file it chose, then RESULT_OK. */
    public static void shoot(Activity activity) throws Exception {
        Intent camera = next(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(android.os.Environment.getExternalStorageDirectory(), "qdg_bulk/camera/" + out.getLastPathSegment()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Answers the gallery pick the activity started with a new JPEG file. */
    public static void pick(Activity activity) throws Exception {
        Intent gallery = next(activity, Intent.ACTION_PICK);
        File file = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Types a plate on the plate keyboard: each character's key is clicked. */
    public static void type(Activity keyboard, String chars) {
        for (char c : chars.toCharArray()) {
            key(keyboard.findViewById(R.id.charLinearLayout), String.valueOf(c)).performClick();
        }
    }

    private static android.view.View key(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.view.ViewGroup) {
                android.view.View found = key((android.view.ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof android.widget.TextView && text.equals(((android.widget.TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Sets a date through the screen's date dialog (its "完成" button). */
    public static void date(android.view.View field, int year, int month, int day) {
        field.performClick();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(year, month, day);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    public static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
