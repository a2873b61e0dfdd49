/*
 * Checks the radio screen against Speaker's radio fields and the saved-channel database. The list
 * merges the speaker's channels with those saved in RadioMyListDbHelper, showing a shared one
 * once. The buttons either step by 100 kHz or jump between rows, wrapping at the list ends, and
 * the dial sets a channel from its touch position. Saving moves a channel to the end, and deleting
 * a row keeps the playing row marked. The second test also reattaches the dial and lets an alarm
 * interrupt the screen.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.Speaker;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The radio screen. */
public class RadioTest extends AppCase {

    SwipeMenuRecyclerView list() {
        return (SwipeMenuRecyclerView) activity.findViewById(R.id.fm_list);
    }

    /** The channels the list shows, as its rows read them. */
    String rows() {
        // Lays the list out at 480 by 2000 pixels so every row is a child; the size check fails if
        // any row did not fit.
        SwipeMenuRecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.fm_name)).getText().toString());
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows.toString();
    }

    /**
     * Lays the rows out first, so that getChildAt(position) is the row at that adapter position.
     */
    void tapRow(int position) {
        rows();
        list().getChildAt(position).performClick();
        idle();
    }

    String shown() {
        return ((TextView) activity.findViewById(R.id.radio_text_value)).getText().toString();
    }

    void openRadio() throws Exception {
        // The mode is set before start() so that the connection opens Radio_fragment, as the
        // assertion requires.
        Speaker.mode = 4;
        start();
        connect();
        assertTrue(screen() instanceof Radio_fragment);
    }

    @Test
    public void radioScreenScansStepsSavesAndDeletes() throws Exception {
        openRadio();
        assertEquals("[FM  89.0  MHZ, FM  97.4  MHZ]", rows());
        assertEquals("89.0  MHZ", shown());

        // A second tap on search cancels the scan and the list keeps its two channels. Cancelling
        // the scan dialog does the same and restores the search icon.
        click(R.id.radio_search);
        click(R.id.radio_search); // cancel
        idleFor(600);
        assertEquals("[FM  89.0  MHZ, FM  97.4  MHZ]", rows());
        click(R.id.radio_search);
        ShadowDialog.getLatestDialog().cancel(); // cancel from the scan dialog
        idleFor(600);
        assertEquals(R.drawable.search, shadowOf(((ImageView) activity.findViewById(R.id.radio_search)).getDrawable()).getCreatedFromResId());
        assertEquals("[FM  89.0  MHZ, FM  97.4  MHZ]", rows());
        click(R.id.radio_search);
        idleFor(600);
        assertEquals("[FM  88.1  MHZ, FM  91.5  MHZ, FM  97.4  MHZ, FM  103.9  MHZ]", rows());

        // radio_right steps 100 kHz, from 89000 to 89100. mright and mleft jump to the next or
        // previous listed channel, from 89100 to 91500, and wrap: mleft from 88100 gives the last
        // one, 103900.
        click(R.id.radio_right);
        assertEquals(89100, Speaker.radioChannel);
        assertEquals("89.1  MHZ", shown());
        click(R.id.radio_mright);
        assertEquals(91500, Speaker.radioChannel);
        click(R.id.radio_mleft);
        assertEquals(88100, Speaker.radioChannel);
        click(R.id.radio_mleft);
        assertEquals(103900, Speaker.radioChannel);
        click(R.id.radio_mright);
        assertEquals(88100, Speaker.radioChannel);
        tapRow(2); // next goes on from the tapped row
        click(R.id.radio_mright);
        assertEquals(103900, Speaker.radioChannel);

        View dial = activity.findViewById(R.id.radio_progress);
        float half = dial.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the dial's horizontal middle tunes 97750, which the rows round to
        // "97.8".
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, half, 10, 0));
        idle();
        assertEquals(97750, Speaker.radioChannel);

        // After two taps on save, the database holds a single entry for 97750, which is also added
        // to the speaker's channels and to the end of the list.
        click(R.id.current_fm);
        click(R.id.current_fm);
        RadioMyListDbHelper db = new RadioMyListDbHelper(activity);
        assertEquals(1, db.getAllRadio(db).size());
        assertEquals(97750, db.getAllRadio(db).get(0).channel);
        assertTrue(Speaker.radioChannels.contains(97750));
        assertEquals("[FM  88.1  MHZ, FM  91.5  MHZ, FM  97.4  MHZ, FM  103.9  MHZ, FM  97.8  MHZ]", rows());
        tapRow(1);
        click(R.id.current_fm); // saving again moves a channel to the end, here and on the speaker
        assertEquals("[FM  88.1  MHZ, FM  97.4  MHZ, FM  103.9  MHZ, FM  97.8  MHZ, FM  91.5  MHZ]", rows());
        assertEquals("[88100, 97400, 103900, 97750, 91500]", Speaker.radioChannels.toString());
        assertEquals(activity.getColor(R.color.start_green), ((TextView) list().getChildAt(4).findViewById(R.id.fm_name)).getCurrentTextColor());
        click(R.id.radio_mright); // the saved channel's row is selected, so next wraps to row 0
        assertEquals(88100, Speaker.radioChannel);

        tapRow(4); // the playing row stands below the one deleted
        rows(); // lays the rows out again
        // Opens row 3 (97.8) with a swipe and clicks its first menu button, which removes that
        // channel from the list, the database and Speaker.radioChannels. The playing 91.5 moves
        // from row 4 to row 3 and stays green.
        SwipeMenuLayout row = (SwipeMenuLayout) list().getChildAt(3);
        row.smoothOpenRightMenu(0);
        row.computeScroll();
        ((ViewGroup) row.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0).performClick();
        idle();
        assertEquals("[FM  88.1  MHZ, FM  97.4  MHZ, FM  103.9  MHZ, FM  91.5  MHZ]", rows());
        assertEquals(91500, db.getAllRadio(db).get(0).channel);
        assertEquals("[88100, 97400, 103900, 91500]", Speaker.radioChannels.toString());
        assertEquals(activity.getColor(R.color.start_green), ((TextView) list().getChildAt(3).findViewById(R.id.fm_name)).getCurrentTextColor());
        click(R.id.radio_mleft); // previous goes on from the playing channel's row
        assertEquals(103900, Speaker.radioChannel);

        // The volume bar sends its value straight to Speaker.volume.
        drag((SeekBar) activity.findViewById(R.id.volme_seekbar), 7);
        assertEquals(7, Speaker.volume);
    }

    @Test
    public void savedChannelsFollowTheSpeakersAndStepsWrapAtTheBandEnds() throws Exception {
        // Saved through the application context before the activity starts, so the screen reads
        // them on its first load.
        RadioMyListDbHelper db = new RadioMyListDbHelper(RuntimeEnvironment.getApplication());
        for (int channel : new int[]{100000, 97400}) { // 97.4 is on the speaker too: listed once
            BluzManagerData.RadioEntry saved = new BluzManagerData.RadioEntry();
            saved.channel = channel;
            db.setRadio(saved, db);
        }
        // Starting at 87600, two steps down give 108000 then 107900, and two steps up then give
        // 87500 and 87600, as the loop below expects.
        Speaker.radioChannel = 87600;
        openRadio();
        assertEquals("[FM  89.0  MHZ, FM  97.4  MHZ, FM  100.0  MHZ]", rows());
        assertEquals("87.6  MHZ", shown());
        int[][] steps = {{R.id.radio_left, 108000}, {R.id.radio_left, 107900}, {R.id.radio_right, 87500},
                {R.id.radio_right, 87600}};
        for (int[] step : steps) {
            click(step[0]);
            assertEquals(step[1], Speaker.radioChannel);
        }
        assertEquals("87.6  MHZ", shown());

        // The dial attached again at the same size draws its bitmaps again.
        View dial = activity.findViewById(R.id.radio_progress);
        ViewGroup row = (ViewGroup) dial.getParent();
        int at = row.indexOfChild(dial);
        row.removeViewAt(at);
        row.addView(dial, at);
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));

        // An alarm rings over the radio (the alarm screen was seen once); turned off, the radio
        // screen comes back with its list and channel.
        click(R.id.get_back);
        click(R.id.tv_clock);
        click(R.id.get_back);
        click(R.id.tv_radio);
        Speaker.ring();
        idle();
        click(R.id.alarm_close);
        assertTrue(screen() instanceof Radio_fragment);
        assertEquals("[FM  89.0  MHZ, FM  97.4  MHZ, FM  100.0  MHZ]", rows());
        assertEquals("87.6  MHZ", shown());
    }
}
