/*
 * Drives the speaker's card-music screen through Robolectric and checks it against the static
 * state of Speaker. The first test connects through the link screen. It steps the main looper one
 * task at a time to watch the track list grow, then presses the player controls, picks a row,
 * drags the volume and removes the card. The second test reopens the screen to show that the list
 * is kept between visits and reloaded only when the track count or the stored device address
 * changes. Both tests set Speaker.mode before start(), and card() relies on the connection ending
 * on CardMusicFragment.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.actions.ibluz.manager.Speaker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The speaker's card music, its batched load and its cache. */
public class CardMusicTest extends AppCase {

    /**
     * Casts whatever screen() returns, so it throws ClassCastException whenever the card screen is
     * not on top.
     */
    CardMusicFragment card() {
        return (CardMusicFragment) screen();
    }

    /**
     * Joins the loaded entry names with commas and no trailing comma, for example "Song 1,Song 2".
     */
    String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < card().mPListEntryList.size(); i++) {
            names.append(card().mPListEntryList.get(i).name).append(i < card().mPListEntryList.size() - 1 ? "," : "");
        }
        return names.toString();
    }

    @Test
    public void cardScreenLoadsInBatchesAndDrivesTheSpeaker() throws Exception {
        Speaker.mode = 2;
        start();
        click(R.id.tv_link);
        ListView devices = (ListView) activity.findViewById(R.id.device_list);
        devices.performItemClick(devices, 0, 0);
        List<Integer> sizes = new ArrayList<>();
        ShadowLooper looper = shadowOf(activity.getMainLooper());
        // Runs tasks one by one instead of idling at once, so every intermediate size of the list
        // is seen, and records only changes. For twelve tracks that gives [0, 5, 10, 12]: an empty
        // list first, then batches of five and a final two.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (screen() instanceof CardMusicFragment && card().mPListEntryList != null) {
                int size = card().mPListEntryList.size();
                if (sizes.isEmpty() || sizes.get(sizes.size() - 1) != size) {
                    sizes.add(size);
                }
            }
        }
        assertEquals("[0, 5, 10, 12]", sizes.toString());
        assertEquals("Song 1,Song 2,Song 3,Song 4,Song 5,Song 6,Song 7,Song 8,Song 9,Song 10,Song 11,Song 12", names());
        ListView list = (ListView) activity.findViewById(R.id.tfmusic_list);
        assertEquals(12, list.getAdapter().getCount());
        // Connecting stores the speaker's address under DeviceAddress in the "setting"
        // preferences, which the caching test below relies on.
        assertEquals(Speaker.address, activity.getSharedPreferences("setting", 0).getString("DeviceAddress", ""));

        // The screen took the speaker's paused state and track: Play plays, the bar spans the track.
        assertEquals(Speaker.tracks.get(0).duration, ((ProgressBar) activity.findViewById(R.id.play_seekbar)).getMax());
        click(R.id.music_play);
        assertEquals(1, Speaker.playState);
        click(R.id.music_play);
        assertEquals(2, Speaker.playState);
        click(R.id.music_foward);
        assertEquals(2, Speaker.currentTrack);
        click(R.id.music_rewind);
        assertEquals(1, Speaker.currentTrack);
        // Each tap on the mode button moves Speaker.loopMode one step through 3, 1, 0.
        int[] loops = {3, 1, 0};
        for (int loop : loops) {
            click(R.id.play_mode_ieView);
            assertEquals(loop, Speaker.loopMode);
        }
        // The fifth row (position 4) sets Speaker.currentTrack to 5, so rows count from zero and
        // the speaker's tracks from one. That row then draws black while row 0 keeps the main
        // background.
        list.performItemClick(list, 4, 4);
        idle();
        assertEquals(5, Speaker.currentTrack);
        int black = activity.getResources().getColor(R.color.balck);
        assertEquals(black, ((ColorDrawable) list.getAdapter().getView(4, null, list).getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.main_bck),
                ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

        drag((SeekBar) activity.findViewById(R.id.volme_seekbar), 22);
        assertEquals(22, Speaker.volume);

        // Keeps the screen that was open before the card goes, so its handler can still be checked
        // after it has closed.
        CardMusicFragment left = card();
        Speaker.setCard(false);
        idle();
        assertEquals(activity.getString(R.string.nocards), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
        assertFalse(left.mHandler.hasMessages(1)); // the left screen polls the progress no more
    }

    /** Reopens the card screen from the main screen's card tile. */
    void reopen() {
        activity.getFragmentManager().popBackStack();
        idle();
        click(R.id.tv_sd);
    }

    @Test
    public void theListIsCachedPerSpeakerAddressAndCount() throws Exception {
        Speaker.mode = 2;
        start();
        connect();
        assertEquals(12, card().mPListEntryList.size());

        Speaker.tracks.get(0).name = "Renamed";
        reopen();
        assertEquals("Song 1", card().mPListEntryList.get(0).name);
        assertEquals(12, card().mPListEntryList.size());

        Speaker.tracks.add(new Speaker.Track("Song 13", "Artist 1", 200000));
        reopen();
        assertEquals(13, card().mPListEntryList.size());
        assertEquals("Renamed", card().mPListEntryList.get(0).name);

        activity.getSharedPreferences("setting", 0).edit().putString("DeviceAddress", "AA:BB:CC:DD:EE:FF").commit();
        Speaker.tracks.get(1).name = "Other";
        reopen();
        assertEquals("Other", card().mPListEntryList.get(1).name);
        assertEquals(13, card().mPListEntryList.size());
        assertEquals(Speaker.address, activity.getSharedPreferences("setting", 0).getString("DeviceAddress", ""));
    }
}
