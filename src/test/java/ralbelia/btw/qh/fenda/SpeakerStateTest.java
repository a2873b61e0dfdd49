package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import com.actions.ibluz.manager.Speaker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The speaker's reports after connecting, the light-type query, mode changes and the tiles. */
public class SpeakerStateTest extends AppCase {

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a tile, expects the given message as the latest toast and expects the main screen to
     * stay.
     */
    void toasted(int tile, int message) {
        click(tile);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
    }

    @Test
    public void reportsReachTheAppAndTheLightTypeLabelsTheTiles() throws Exception {
        Speaker.volume = 7;
        Speaker.card = false;
        Speaker.linein = false;
        Speaker.lightColor = 0x113322;
        Speaker.lightId = 60;
        start();
        // Before connecting, each of these five tiles only toasts the not-linked message.
        for (int tile : new int[]{R.id.tv_radio, R.id.tv_phone, R.id.tv_sd, R.id.tv_clock, R.id.tv_alarm}) {
            toasted(tile, R.string.nolink);
        }
        connect();
        assertEquals(7, activity.currentSound);
        assertEquals(0, activity.currentMode);
        assertFalse(activity.hasCard);
        assertFalse(activity.hasline);
        // red in bits 16-23, blue in 8-15, green in 0-7
        assertEquals(Color.rgb(0x11, 0x22, 0x33), activity.mColor);
        // An unknown light id leaves the speaker unvalidated.
        assertEquals(-1, activity.mlight_type);
        assertFalse(activity.isValidate);
        click(R.id.get_back);
        // The card was reported absent, so the card tile toasts instead of opening; with light
        // type -1 the clock tile toasts error_test.
        toasted(R.id.tv_sd, R.string.nocards);
        toasted(R.id.tv_clock, R.string.error_test);

        String light = activity.getString(R.string.light_set);
        String volume = activity.getString(R.string.mian_volume);
        // Each row holds a light id, the expected light type, the label of tv_light and the label
        // of tv_alarm: ids 51, 49, 53 and 50 give types 0, 2, 3 and 1.
        Object[][] types = {{51, 0, light, volume}, {49, 2, "AUX", light}, {53, 3, "AUX", volume}, {50, 1, "AUX", light}};
        for (Object[] type : types) {
            // Disconnecting and idling first makes each connect report the row's new light id.
            activity.getBluzConnector().disconnect(null);
            idle();
            Speaker.lightId = (Integer) type[0];
            connect();
            assertTrue(activity.isValidate);
            assertEquals(type[1], activity.mlight_type);
            click(R.id.get_back);
            assertEquals(type[2], text(R.id.tv_light));
            assertEquals(type[3], text(R.id.tv_alarm));
        }
        // Light type 1: the light tile is tv_alarm.
        click(R.id.tv_alarm);
        assertTrue(screen() instanceof LightFragment);
    }

    @Test
    public void aModeReportOpensThatModesScreen() throws Exception {
        start();
        connect();
        assertTrue(screen() instanceof PushMusicFragment);
        // Modes 4, 2, 3 and 0 pair with the screens at the same index; setMode posts its report,
        // so idle lets it arrive before the checks.
        int[] modes = {4, 2, 3, 0};
        Class<?>[] screens = {Radio_fragment.class, CardMusicFragment.class, Main_fragment.class, PushMusicFragment.class};
        for (int i = 0; i < modes.length; i++) {
            MainActivity.mBluzManager.setMode(modes[i]);
            idle();
            assertEquals(modes[i], activity.currentMode);
            // light type 0: mode 3 opens no AUX screen
            assertEquals(screens[i], screen().getClass());
        }
        // With the card now absent, a card-mode report toasts nocards and keeps the main screen.
        Speaker.setCard(false);
        MainActivity.mBluzManager.setMode(2);
        idle();
        assertEquals(activity.getString(R.string.nocards), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
    }
}
