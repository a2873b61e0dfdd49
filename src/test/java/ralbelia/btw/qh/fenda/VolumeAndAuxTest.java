/*
 * Checks that seek bars set the speaker's volume, both in the pop-up opened from the tv_alarm tile
 * and on the AUX screen opened from tv_light with light id 50. Each test sets the Speaker fields
 * before connecting, drags the bar and reads the new volume back from Speaker.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.actions.ibluz.manager.Speaker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The volume pop-up of the tile and the AUX screen: volume bars that set the speaker's volume. */
public class VolumeAndAuxTest extends AppCase {

    @Test
    public void volumeTileOpensThePopUpThatSetsTheSpeakerVolume() throws Exception {
        Speaker.volume = 12;
        start();
        connect();
        click(R.id.get_back);
        click(R.id.tv_alarm);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.pop_sound_seekbar);
        assertTrue(bar.isShown());
        assertTrue(((View) bar.getParent()).getPaddingLeft() > 0); // DialogPlus keeps the row's padding
        assertEquals(12, bar.getProgress());
        drag(bar, 25);
        assertEquals(25, Speaker.volume);
        assertEquals(25, activity.currentSound);
        // Leaving the main screen closes the pop-up.
        click(R.id.tv_link);
        assertFalse(bar.isShown());
    }

    @Test
    public void auxTileOpensTheAuxScreenWhichLeavesWhenLineInIsPulled() throws Exception {
        // Light id 50 gives light type 1, which labels tv_light as AUX.
        Speaker.lightId = 50;
        Speaker.volume = 10;
        start();
        connect();
        click(R.id.get_back);
        click(R.id.tv_light);
        // Tapping AUX sets the speaker to mode 3 and opens the AUX screen.
        assertEquals(3, Speaker.mode);
        assertTrue(screen() instanceof AuxFragment);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.volme_seekbar);
        assertEquals(10, bar.getProgress());
        drag(bar, 20);
        assertEquals(20, Speaker.volume);
        Speaker.setLinein(false);
        // idle lets the posted line-in report reach the app before the toast is read.
        idle();
        assertEquals(activity.getString(R.string.no_aux), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
        // Without line-in the AUX tile only says so.
        ShadowToast.reset();
        click(R.id.tv_light);
        assertEquals(activity.getString(R.string.no_aux), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof Main_fragment);
    }
}
