package com.garretia.qdg_bulk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import android.support.v4.view.ViewPager;

import com.garretia.qdg_bulk.activity.GuideActivity;
import com.garretia.qdg_bulk.activity.LoginActivity;
import com.garretia.qdg_bulk.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as Android makes it: the application class of the manifest, then the launcher activity,
 * which after its delay opens the guide on the first start (its last page opens the login screen) and the
 * login screen on later starts, whose version request the server replacement answers with a
 * newer version. Each screen is printed as it opens.
 * README: {@code mvn -B test -Dtest=StartTest}
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    @Test
    public void startOpensSplashThenLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        app.registerActivityLifecycleCallbacks(new ScreenPrinter());
        // the first start shows the guide, whose last page opens the login screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.iv_goto_main).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // later starts open the login screen, which asks for the version
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        ServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("dialog: " + ShadowDialog.getLatestDialog().getClass().getSimpleName()
                + " " + ((cn.pedant.SweetAlert.SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    /** Prints each screen as it opens. */
    static class ScreenPrinter implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityResumed(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
        }
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
