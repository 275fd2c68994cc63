/*
 * Exercises the login screen and the screens it leads to: automatic login from the splash screen,
 * manual login with validation and server errors, remembered accounts in a drop-down, the version
 * update download, account retrieval, and the web pages for other roles and a forgotten password.
 * Accounts are stored as ActiveAndroid User rows, which are both prepared directly and read back
 * to check what login saved. The static helpers next, typeAndLogin and waitToast are also imported
 * by MainJobsTest, so their behaviour is shared across both test classes.
 */
package com.garretia.qdg_bulk.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.apk.ApkDownloadDialog;
import com.garretia.qdg_bulk.bean.DriverInfo;
import com.garretia.qdg_bulk.db.User;
import com.garretia.qdg_bulk.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the login screen: automatic and manual login, remembered users, version update, account retrieval. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Because this is a JUnit rule, each test gets its own ServerSupport around it.
     */
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * Waits until the activity records a started activity and returns it. The one-element array
     * lets the lambda store the intent, since a lambda may only capture effectively final locals.
     * getNextStartedActivity removes the intent from Robolectric's queue, so successive calls
     * return successive starts.
     */
    static Intent next(Activity a) throws Exception {
        final Intent[] i = new Intent[1];
        ServerSupport.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * Only fills the fields and clicks. Validation toasts and any network answer come afterwards,
     * which is why callers check the outcome separately.
     */
    static void typeAndLogin(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.login_edit_account)).setText(phone);
        ((EditText) login.findViewById(R.id.login_edit_pwd)).setText(pwd);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /**
     * Compares against the latest toast only. If an earlier toast already had the same text, this
     * passes at once.
     */
    static void waitToast(String text) throws Exception {
        ServerSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first account, stored on the phone as logged in. */
    static void storeLoggedIn() {
        // A User row saved with isLogin true, which is the state that the splash and auto-login
        // paths read back.
        User u = new User();
        u.user_name = "13800000001";
        u.password = "Driver#2024";
        u.user_id = "1";
        u.isLogin = true;
        u.save();
    }

    @Test
    public void storedLoginLogsInFromSplash() throws Exception {
        storeLoggedIn();
        // not the first start, which would show the guide
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirst", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        // The splash screen's own intent is never launched; instead the login screen is built from
        // whatever the splash starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 1500 ms, so any step the splash posted with a delay up to
        // that long runs now.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
        Intent choose = next(login);
        assertEquals(VehicleChooseActivity.class.getName(), choose.getComponent().getClassName());
        // The intent to the vehicle choice carries isAutoLogin true, which marks that it came from
        // the stored login rather than from typed input.
        assertTrue(choose.getBooleanExtra("isAutoLogin", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void nextStartLogsInAsTheLastAccountLoggedIn() throws Exception {
        storeLoggedIn(); // its session ran out: back at the login screen without logging off
        // The second account is then logged in by hand, so it becomes the last account logged in
        // while the first row still says isLogin.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, "13800000002", "Haul2024ok");
        assertEquals(VehicleChooseActivity.class.getName(), next(login).getComponent().getClassName());
        // Launching with the extra "auto" true makes the screen prefill the account field, here
        // with the account most recently logged in.
        Intent auto = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("auto", true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.login_edit_account)).getText().toString());
    }

    @Test
    public void loginByHandRemembersTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The remember toggle is set before logging in, so the saved row gets remember as well as
        // isLogin.
        login.findViewById(R.id.Login_Remember).performClick();
        typeAndLogin(login, "13800000001", "Driver#2024");
        Intent choose = next(login);
        assertEquals(VehicleChooseActivity.class.getName(), choose.getComponent().getClassName());
        // A manual login passes choose_type "choose" to the vehicle screen, unlike the auto path.
        assertEquals("choose", choose.getStringExtra("choose_type"));
        // Asserts, through the server rule, on the parameter name user_password appearing in
        // request URLs.
        server.assertNotInUrl("user_password");
        User stored = new Select().from(User.class).where("user_id=?", "1").<User>execute().get(0);
        assertTrue(stored.remember && stored.isLogin);

        // the remembered account is in the drop-down: picking fills the fields, deleting removes the row
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
        again.findViewById(R.id.iv_remember_user).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.user_list);
        // The row view is built straight from the adapter at position 0, so clicks go to the row's
        // child views rather than through a list item click.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.itemTxt).performClick();
        // Runs the work posted by the click before the fields are read.
        ShadowLooper.idleMainLooper();
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_edit_account)).getText().toString());
        assertEquals("Driver#2024", ((EditText) again.findViewById(R.id.login_edit_pwd)).getText().toString());
        // The close icon on the same row deletes the stored User, so no row with user_id 1
        // remains.
        row.findViewById(R.id.closeImageView).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new Select().from(User.class).where("user_id=?", "1").exists());
    }

    @Test
    public void loginRulesAndServerAnswers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone number is rejected locally with a toast, before any request is made.
        typeAndLogin(login, "", "x");
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
        // A number that fails the phone format check gets a different local toast.
        typeAndLogin(login, "12345", "x");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server and comes back as a toast. The login button is
        // enabled again afterwards, so another attempt can be made.
        typeAndLogin(login, "13800000001", "wrong");
        waitToast("用户名或密码错误");
        assertTrue(login.findViewById(R.id.login_btn_login).isEnabled());
        // an account entered by the company: registration opens with the driver filled in
        typeAndLogin(login, "13800000003", "Wait2024ok");
        // For an account the server reports as pending registration, the driver's data is passed
        // as a serialized DriverInfo under the extra "driver".
        Intent reg = next(login);
        assertEquals(DriverAddActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("王芳", ((DriverInfo) reg.getSerializableExtra("driver")).getDriver());
        // The registration screen built from that intent prefills the name field from the passed
        // DriverInfo.
        DriverAddActivity add = Robolectric.buildActivity(DriverAddActivity.class, reg).setup().get();
        assertEquals("王芳", ((EditText) add.findViewById(R.id.tv_driver_name)).getText().toString());
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // Launching with "auto" true also leads to the version check, whose newer-version answer
        // shows a SweetAlertDialog.
        Intent auto = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("auto", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, auto).setup().get();
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog found = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", found.getTitleText());
        found.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming replaces the alert with the download dialog, which is kept so its progress
        // text can be read after the download.
        ApkDownloadDialog progress = (ApkDownloadDialog) ShadowDialog.getLatestDialog();
        // The install intent only starts after the download completes, so waiting for it also
        // waits for the download. By then the progress reads 100 % and the dialog is dismissed.
        Intent install = next(login);
        assertEquals("100 %", progress.downloadProgressTextView.getText().toString());
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI from the app's FileProvider authority, with the
        // package-archive MIME type.
        assertEquals("com.garretia.qdg_bulk.fileprovider", install.getData().getAuthority());
        // The downloaded file sits in the external cache directory and must be non-empty.
        assertTrue(new java.io.File(login.getExternalCacheDir(), "qdg_bulk.apk").length() > 0);
    }

    @Test
    public void accountRetrievalShowsAndCopiesThePhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_retrieve_account).performClick();
        RetrieveAccountActivity r = Robolectric.buildActivity(RetrieveAccountActivity.class, next(login)).setup().get();
        ((EditText) r.findViewById(R.id.et_idcard)).setText("37021119850101123");
        r.findViewById(R.id.btn_next).performClick();
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(); // ButterKnife takes the next click after the looper has run
        ((EditText) r.findViewById(R.id.et_idcard)).setText("370211198501011235");
        r.findViewById(R.id.btn_next).performClick();
        TextView phone = r.findViewById(R.id.tv_phone);
        ServerSupport.waitFor(() -> "13800000001".equals(phone.getText().toString()));
        // The copy button places the shown phone number as the first item of the primary clip.
        r.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000001", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webPagesOpenAtTheirUrls() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.other_role).performClick();
        // Both clicks start the web screen synchronously, so the intents are read right away
        // without next() and its wait.
        Intent other = shadowOf(login).getNextStartedActivity();
        login.findViewById(R.id.btn_modify_pwd).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals("https://www.harbor-portal.example/web/roadh5/index.html#/login", other.getStringExtra("url"));
        assertEquals("https://www.harbor-portal.example/h5/index.html#/forgetPass", forgot.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, forgot).setup().get();
        // The WebView is the first child of the content frame, so the screen adds it directly as
        // its content view.
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's shadow records the last URL loaded, which proves the url extra was loaded.
        assertEquals("https://www.harbor-portal.example/h5/index.html#/forgetPass", shadowOf(view).getLastLoadedUrl());
    }
}
