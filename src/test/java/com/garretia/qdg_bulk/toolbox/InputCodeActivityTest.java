/*
 * Checks plate rules in two places. The first is the keyboard activity, in trailer mode and
 * head-car mode, covering too-short plates and the 挂 suffix. The second is the registration
 * screen, where a returned plate's length is checked and then decides the energy types and default
 * colour shown in step two. The keyboard is built directly with a mode flag. The registration
 * screen receives plates through receiveResult after a session is started.
 */
package com.garretia.qdg_bulk.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.ServerSupport;
import com.garretia.qdg_bulk.Session;
import com.garretia.qdg_bulk.activity.VehicleRegistrationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Plate rules: the keyboard's length and 挂 rules, and the colour and energy types a plate's length gives. */
@RunWith(RobolectricTestRunner.class)
public class InputCodeActivityTest {
    @Rule
    public ServerSupport server = new ServerSupport();

    /**
     * Puts only one boolean extra, named by the caller, to pick the keyboard mode.
     */
    private static InputCodeActivity keyboard(String extra) {
        return Robolectric.buildActivity(InputCodeActivity.class, new Intent().putExtra(extra, true)).setup().get();
    }

    @Test
    public void keyboardRefusesShortAndWrongTrailerPlates() {
        InputCodeActivity trailer = keyboard("isCarHopper");
        // Five characters after the preset province are too short, and the plain plate toast is
        // shown. Adding one more digit still fails in trailer mode, this time with the trailer
        // toast.
        Session.type(trailer, "B1234");
        trailer.findViewById(R.id.okButton).performClick();
        assertEquals("请输入正确的车牌号码", ShadowToast.getTextOfLatestToast());
        Session.type(trailer, "5");
        trailer.findViewById(R.id.okButton).performClick();
        assertEquals("请输入正确的挂车牌号码", ShadowToast.getTextOfLatestToast());
        // Typing 挂 and then 6 after "鲁B12345" yields "鲁B123456挂", so the suffix is kept last
        // whatever order keys come in.
        Session.type(trailer, "挂6");
        assertEquals("鲁B123456挂", ((TextView) trailer.findViewById(R.id.codeTextView)).getText().toString());
        trailer.findViewById(R.id.okButton).performClick();
        assertEquals("鲁B123456挂", shadowOf(trailer).getResultIntent().getStringExtra("code"));

        InputCodeActivity head = keyboard("isHeadCar");
        Session.type(head, "B1234挂");
        head.findViewById(R.id.okButton).performClick();
        // In head-car mode a plate ending in 挂 is refused with a toast, and the activity stays
        // open.
        assertEquals("请输入正确的头车牌号码", ShadowToast.getTextOfLatestToast());
        assertFalse(head.isFinishing());
    }

    @Test
    public void plateLengthGivesColourAndEnergy() throws Exception {
        // A session is started before the registration screen is built directly, since the screen
        // is not reached from a tab here.
        Session.main("13800000002", "Haul2024ok", 0);
        VehicleRegistrationActivity add = Robolectric.buildActivity(VehicleRegistrationActivity.class).setup().get();
        add.findViewById(R.id.car_noTxt).performClick();
        Intent input = shadowOf(add).getNextStartedActivity();
        // A four-character plate coming back from the keyboard is refused with a toast.
        shadowOf(add).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("code", "鲁B123"));
        assertEquals("车牌号录入错误", ShadowToast.getTextOfLatestToast());
        // An eight-character plate is accepted into the field. After step one it lists electric
        // and hydrogen at positions 1 and 2 and selects 黄绿色, where the seven-character plate in
        // VehicleFragmentTest selects 黄色.
        shadowOf(add).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("code", "鲁BD12345"));
        assertEquals("鲁BD12345", ((TextView) add.findViewById(R.id.car_noTxt)).getText().toString());
        add.findViewById(R.id.oneStepBtn).performClick();
        ServerSupport.waitFor(() -> add.findViewById(R.id.twoStepLLayout).getVisibility() == android.view.View.VISIBLE);
        Spinner energy = add.findViewById(R.id.spinner_energy_type);
        assertEquals("电能", energy.getAdapter().getItem(1).toString());
        assertEquals("氢能", energy.getAdapter().getItem(2).toString());
        assertEquals("黄绿色", ((Spinner) add.findViewById(R.id.spinner_car_color)).getSelectedItem().toString());
    }
}
