/*
 * Checks the light screen against Speaker's static light fields. The speaker's colour arrives in
 * packed red-blue-green order and is shown on the wheel. Preset buttons either store the wheel
 * colour in edit mode or send their own colour. Touches on the wheel and the brightness bar send
 * new colours, and the on/off and automatic toggles change lightColor and lightAuto.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import Utils.RoundnessView;

import com.actions.ibluz.manager.Speaker;

import org.junit.Test;

/** The light screen's wheel, brightness, on/off, automatic mode and presets with edit mode. */
public class LightTest extends AppCase {

    /** The speaker's packed colour: red in bits 16-23, blue in 8-15, green in 0-7. */
    static int packed(int color) {
        return Color.red(color) << 16 | Color.blue(color) << 8 | Color.green(color);
    }

    /**
     * Returns hue in degrees, then saturation and value, in the order Color.colorToHSV fills them.
     */
    static float[] hsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    /**
     * Sends only an ACTION_DOWN at the view's centre shifted by dx and dy, then idles so any
     * resulting send reaches Speaker.
     */
    void touch(int id, float dx, float dy) {
        View view = activity.findViewById(id);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0));
        idle();
    }

    @Test
    public void lightScreenSendsPresetsWheelBrightnessSwitchAndAuto() throws Exception {
        // Packed 0x113322 is red 0x11, blue 0x33, green 0x22, so the wheel must show 0xFF112233.
        Speaker.lightColor = 0x113322;
        start();
        connect();
        click(R.id.get_back);
        View edit = activity.findViewById(R.id.edit_color);
        assertFalse(edit.isShown());
        click(R.id.tv_light);
        assertTrue(screen() instanceof LightFragment);
        assertTrue(edit.isShown());
        idleFor(600);
        ColorPicker wheel = (ColorPicker) activity.findViewById(R.id.main_color_view);
        assertEquals(0xFF112233, wheel.getColor());

        // Edit mode: a preset tap stores the wheel's colour and sends nothing.
        click(R.id.edit_color);
        click(R.id.mycolor_button_01);
        assertEquals(0xFF112233, ((RoundnessView) activity.findViewById(R.id.mycolor_button_01)).getWheelViewColor());
        assertEquals(0x113322, Speaker.lightColor);
        click(R.id.edit_color);
        click(R.id.mycolor_button_02);
        // Preset 2 holds pure green 0xFF00FF00; packed with green in the low byte, that is
        // 0x0000FF.
        assertEquals(0x0000FF, Speaker.lightColor);
        assertEquals(0xFF00FF00, wheel.getColor());
        click(R.id.mycolor_button_01);
        assertEquals(0x113322, Speaker.lightColor);

        // The wheel: its centre does nothing, its ring sends the touched hue (straight up: 90).
        touch(R.id.main_color_view, 0, 0);
        assertEquals(0x113322, Speaker.lightColor);
        // A point 0.3 of the width above the centre lands on the ring; the screen keeps the
        // resulting colour in activity.mColor.
        touch(R.id.main_color_view, 0, -wheel.getWidth() * 0.3f);
        assertEquals(90, hsv(activity.mColor)[0], 1);
        assertEquals(packed(activity.mColor), Speaker.lightColor);
        // Brightness: the bar's middle halves the value and keeps the hue.
        touch(R.id.light_seekbar, 0, 0);
        assertEquals(90, hsv(activity.mColor)[0], 1);
        assertEquals(0.5, hsv(activity.mColor)[2], 0.01);
        int colour = packed(activity.mColor);
        assertEquals(colour, Speaker.lightColor);

        // Turning the light off sends 0, and turning it on again resends the last colour rather
        // than a default.
        click(R.id.light_swtich_toggleButton);
        assertEquals(0, Speaker.lightColor);
        click(R.id.light_swtich_toggleButton);
        assertEquals(colour, Speaker.lightColor);
        click(R.id.light_state_toggleButton);
        assertTrue(Speaker.lightAuto);
        click(R.id.light_state_toggleButton);
        assertFalse(Speaker.lightAuto);
        assertEquals(colour, Speaker.lightColor);
        // Automatic mode started from the off state leaves both toggle buttons checked.
        click(R.id.light_swtich_toggleButton); // off, then automatic mode from there
        click(R.id.light_state_toggleButton);
        assertTrue(Speaker.lightAuto);
        assertTrue(((ToggleButton) activity.findViewById(R.id.light_state_toggleButton)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.light_swtich_toggleButton)).isChecked());

        click(R.id.get_back);
        assertFalse(edit.isShown());
    }
}
