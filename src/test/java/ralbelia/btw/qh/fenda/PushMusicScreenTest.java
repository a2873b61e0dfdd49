/*
 * Fills the phone music screen with eight songs. It checks the letter index at the list's right
 * edge, the mini player's title and play icon, the next and previous buttons, a row tap, and the
 * way into the player screen. Titles are sorted so that "东方" falls between "c" and "e".
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The phone music screen: letter index, mini player, rows, the way to the player. */
public class PushMusicScreenTest extends AppCase {
    ListView list;

    /** Touches the letter index at the right edge, at the height of section (0 is "#"). */
    int touchLetter(int section) {
        // The index is split into 27 equal bands, '#' then a to z, and y is the middle of the
        // chosen band; for example, section 3 ('c') sits at 3.5/27 of the height.
        float y = list.getHeight() * (section + 0.5f) / 27;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, list.getWidth() - 2, y, 0));
        }
        idle();
        return list.getSelectedItemPosition();
    }

    void assertPlayer(int id, String title, boolean playing) {
        assertEquals(id, MainActivity.play_id);
        assertEquals(title, ((TextView) activity.findViewById(R.id.music_name)).getText().toString());
        assertEquals(playing, activity.mMediaPlayer.isPlaying());
        // The play button shows music_stop while playing and music_play while paused.
        int icon = playing ? R.drawable.music_stop : R.drawable.music_play;
        assertEquals(icon, shadowOf(activity.findViewById(R.id.imb_play).getBackground()).getCreatedFromResId());
    }

    @Test
    public void listIndexMiniPlayerAndRows() throws Exception {
        for (String title : new String[]{"h", "东方", "a", "f", "c", "b", "g", "e"}) {
            song(title, "x", 3 << 20);
        }
        start();
        connect();
        list = (ListView) activity.findViewById(R.id.index_music_listview);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("a", ((TextView) activity.findViewById(R.id.music_name)).getText().toString());
        // 'c' selects position 2 and 'd' the Chinese title at 3. 'z', which has no match, selects
        // the last row, 7, and '#' selects row 0.
        assertEquals(2, touchLetter(3));
        assertEquals(3, touchLetter(4));
        assertEquals(7, touchLetter(26));
        assertEquals(0, touchLetter(0));

        click(R.id.imb_play);
        assertPlayer(0, "a", true);
        MediaPlayer player = activity.mMediaPlayer;
        // Pausing and then playing again must reuse the same MediaPlayer rather than create a new
        // one.
        click(R.id.imb_play);
        assertPlayer(0, "a", false);
        click(R.id.imb_play);
        assertSame(player, activity.mMediaPlayer);
        assertPlayer(0, "a", true);
        click(R.id.imb_next);
        assertPlayer(1, "b", true);
        click(R.id.imb_pre);
        assertPlayer(0, "a", true);
        list.performItemClick(null, 3, 3);
        idle();
        assertPlayer(3, "东方", true);

        click(R.id.music_play_state_layout);
        assertTrue(screen() instanceof MusicPlayStateFragment);
        ImageView art = (ImageView) activity.findViewById(R.id.album_art_blurred);
        waitFor("the blurred art", () -> art.getDrawable() instanceof TransitionDrawable);
    }
}
