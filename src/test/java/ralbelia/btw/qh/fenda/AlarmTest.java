/*
 * Drives the alarm screens through taps under Robolectric and checks both what the screen shows
 * and the alarm entries held in Speaker. Each test starts MainActivity and connects through
 * AppCase, then reaches the alarm list from the main screen's tile. The small helpers read an
 * alarm by its slot number, a view's text or visibility, and the drawable resource behind a slot's
 * circle. Speaker's lists and counters are static, so AppCase resets them before each test, and a
 * test may change them before start() to set up its alarms and rings.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.Speaker;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The alarm screens. */
public class AlarmTest extends AppCase {

    /** Connects (the speaker opens the phone music screen), goes back to the main screen and taps the alarm tile. */
    void connectAndTapAlarms() {
        connect();
        // popBackStack only queues the transaction, so idle() must run it before the alarm tile
        // can be found on the main screen.
        activity.getFragmentManager().popBackStack();
        idle();
        click(R.id.tv_clock);
    }

    /**
     * Looks up by the slot number in index, not by list position; null means no alarm holds that
     * slot, which is how the tests check a delete or a free slot.
     */
    BluzManagerData.AlarmEntry alarm(int index) {
        for (BluzManagerData.AlarmEntry alarm : Speaker.alarms) {
            if (alarm.index == index) {
                return alarm;
            }
        }
        return null;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    int circle(int id) {
        // The Robolectric shadow gives the resource id the drawable was loaded from, so the circle
        // can be compared with R.drawable ids: green_circle for an alarm that is on, grve_circle
        // for one that is off.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a slot's circle (unless already on the setting screen), then OK, which returns to the list. */
    void setAlarm(int circle) {
        // Passing the OK button's own id skips the circle tap, for a caller already on the setting
        // screen.
        if (circle != R.id.alarm_set_OkBtn) {
            click(circle);
            assertTrue(screen() instanceof AlarmSetFragment);
        }
        click(R.id.alarm_set_OkBtn);
        assertTrue(screen() instanceof AlarmFragment);
    }

    @Test
    public void alarmScreenShowsTogglesDeletesSetsAndRings() throws Exception {
        start();
        // Without a connection the tile only shows the nolink toast and the main screen stays.
        click(R.id.tv_clock);
        assertEquals(activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
        connectAndTapAlarms();
        assertTrue(screen() instanceof AlarmFragment);

        assertTrue(shown(R.id.ring_layout) && shown(R.id.ring_layout1));
        assertFalse(shown(R.id.ring_layout2) || shown(R.id.ring_layout3));
        assertEquals("07:30", text(R.id.alarm_time));
        assertEquals("09:00", text(R.id.alarm_time1));
        assertTrue(((ToggleButton) activity.findViewById(R.id.alarm_swtich_toggleButton)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.alarm_swtich_toggleButton1)).isChecked());
        assertEquals(R.drawable.green_circle, circle(R.id.alarm_crile1));
        assertEquals(R.drawable.grve_circle, circle(R.id.alarm_crile2));

        // A toggle changes the alarm held in Speaker as well as its circle.
        click(R.id.alarm_swtich_toggleButton);
        assertFalse(alarm(1).state);
        assertEquals(R.drawable.grve_circle, circle(R.id.alarm_crile1));
        click(R.id.alarm_swtich_toggleButton1);
        assertTrue(alarm(2).state);

        // The long press opens a MaterialDialog; its positive button confirms the delete.
        activity.findViewById(R.id.ring_layout1).performLongClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNull(alarm(2));
        assertFalse(shown(R.id.ring_layout1));

        setAlarm(R.id.alarm_crile4);
        assertEquals(activity.getString(R.string.alarm_set_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(alarm(2).state); // slot 1 used: the new alarm takes the lowest free slot, 2
        assertTrue(shown(R.id.ring_layout1));

        // Each ring opens AlarmToTimeFragment over whatever is shown. Close counts one alarm-off
        // and goes back to the list, and snooze counts one snooze and goes back to the main
        // screen.
        Speaker.ring();
        idle();
        assertTrue(screen() instanceof AlarmToTimeFragment);
        click(R.id.alarm_close);
        assertEquals(1, Speaker.alarmOffCount);
        assertTrue(screen() instanceof AlarmFragment);
        activity.getFragmentManager().popBackStack(); // the alarm still rings after leaving the alarm screen
        idle();
        Speaker.ring();
        idle();
        click(R.id.alarm_delay_btn);
        assertEquals(1, Speaker.alarmSnoozeCount);
        assertTrue(screen() instanceof Main_fragment);
    }

    @Test
    public void setScreenEditsWithWrapAndNewAlarmsTakeTheLowestFreeSlot() throws Exception {
        Speaker.alarms.get(1).state = true; // an alarm that is on: the list's toggle must not send its old time back
        Speaker.alarms.get(1).ringId = 3; // the built-in ring 3
        Speaker.alarms.get(0).ringId = 3;
        Speaker.alarms.get(0).ringType = 1; // the card's ring 3
        BluzManagerData.RingEntry cardRing = new BluzManagerData.RingEntry();
        cardRing.name = "Chime";
        cardRing.id = 3;
        cardRing.source = 1;
        Speaker.rings.add(cardRing);
        start();
        connectAndTapAlarms();
        // The ring name depends on both ringId and ringType, so id 3 reads as the card's Chime for
        // slot 1 and as the built-in Waves for slot 2.
        assertEquals("Chime", text(R.id.ring_music));
        assertEquals("Waves", text(R.id.ring_music1));
        click(R.id.alarm_crile2);
        assertEquals("09", text(R.id.hourTv));
        assertEquals("00", text(R.id.minuteTv));
        Spinner rings = (Spinner) activity.findViewById(R.id.sp_music);
        assertEquals("Waves", rings.getSelectedItem()); // the alarm's own ring, kept on OK
        // Nine taps take the hour from 09 to 00, and one more wraps it to 23. The minute wraps the
        // same way between 00 and 59, so the edit ends at 23:59.
        for (int i = 0; i < 9; i++) {
            click(R.id.hour_sub);
        }
        assertEquals("00", text(R.id.hourTv));
        click(R.id.hour_sub);
        assertEquals("23", text(R.id.hourTv));
        click(R.id.hour_add);
        assertEquals("00", text(R.id.hourTv));
        click(R.id.hour_sub);
        click(R.id.minute_sub);
        assertEquals("59", text(R.id.minuteTv));
        click(R.id.minute_add);
        assertEquals("00", text(R.id.minuteTv));
        click(R.id.minute_sub);
        // Friday is tapped twice and ends where it began, so only the Monday tap shows in repeat.
        click(R.id.iv_mon);
        click(R.id.iv_fri);
        click(R.id.iv_fri);
        setAlarm(R.id.alarm_set_OkBtn);
        BluzManagerData.AlarmEntry edited = alarm(2);
        // 23 * 60 + 59 = 1439 checks the hour and the minute in one number.
        assertEquals(23 * 60 + 59, edited.hour * 60 + edited.minute);
        assertTrue(edited.state);
        assertEquals("[false, true, false, false, false, false, false]", Arrays.toString(edited.repeat));
        // The ring is the built-in ring 3 (ringType 0) that the spinner showed, unchanged by OK.
        assertEquals(3, edited.ringId);
        assertEquals(0, edited.ringType);
        assertEquals("23:59", text(R.id.alarm_time1));
        assertEquals(2, Speaker.alarms.size());

        // A new alarm takes the lowest free slot: with 1 and 2 used it is 3, and slot 4 stays
        // empty.
        setAlarm(R.id.alarm_crile4); // slots 1, 2 used
        assertTrue(alarm(3) != null && alarm(4) == null);
        // Moving that alarm to slot 4 leaves a gap at 3, which the next alarm must fill.
        alarm(3).index = 4;
        setAlarm(R.id.alarm_crile3); // slots 1, 2, 4 used
        assertTrue(alarm(3) != null);
        Speaker.alarms.removeIf(alarm -> alarm.index != 2);
        setAlarm(R.id.alarm_crile4); // slot 2 used
        assertTrue(alarm(1) != null && alarm(4) == null);
        // The rows follow the list order, so two alarms fill the first two rows whatever their
        // slots.
        assertTrue(shown(R.id.ring_layout) && shown(R.id.ring_layout1));
        assertFalse(shown(R.id.ring_layout2) || shown(R.id.ring_layout3));
    }

    @Test
    public void anUnvalidatedSpeakerKeepsTheAlarmsClosed() throws Exception {
        start();
        connect(); // a validated speaker first, then disconnected from the link screen
        click(R.id.get_back);
        click(R.id.tv_link);
        ListView devices = (ListView) activity.findViewById(R.id.device_list);
        // Row 0 is the paired speaker, now connected, so the tap opens the disconnect dialog.
        devices.performItemClick(devices, 0, 0);
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Speaker.lightId = 60; // not one of the light ids 49 to 54
        connectAndTapAlarms();
        // The failed check shows the error_test toast and the alarm list is not opened.
        assertEquals(activity.getString(R.string.error_test), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
    }

}
