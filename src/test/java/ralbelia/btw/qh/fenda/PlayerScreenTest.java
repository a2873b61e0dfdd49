/*
 * Opens the player screen on the second of two songs. It checks the titles, the blurred album art,
 * seeking, elapsed and total times, the play mode cycle and the volume popup. The blurred art is
 * compared with ImageUtils.createBlurredImageFromBitmap at factor 8 and must be smoother than a
 * plain downscale. The last part closes the screen by disconnecting and checks that playing the
 * next track still reaches the album view.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Utils.ImageUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;

/** The player screen. */
public class PlayerScreenTest extends AppCase {

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads layer 0 of the TransitionDrawable as the source art and layer 1 as the blurred image.
     */
    static Bitmap bitmap(TransitionDrawable art, int layer) {
        return ((BitmapDrawable) art.getDrawable(layer)).getBitmap();
    }

    /** The largest difference of a colour channel between neighbouring pixels. */
    static int jump(Bitmap b) {
        int max = 0;
        // Shifts of 0, 8, 16 and 24 take each of the four ARGB bytes, so alpha is compared too.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 1; x < b.getWidth(); x++)
                for (int sh = 0; sh < 32; sh += 8)
                    max = Math.max(max, Math.abs((b.getPixel(x, y) >>> sh & 255) - (b.getPixel(x - 1, y) >>> sh & 255)));
        return max;
    }

    @Test
    public void playerShowsTrackTimesSeekModeVolumeAndBlurredArt() throws Exception {
        song("Song A", "Artist A", 3 << 20);
        song("Song B", "Artist B", 3 << 20);
        start();
        connect();
        // Two taps on next end on Song B, the second song.
        click(R.id.imb_next);
        click(R.id.imb_next);
        click(R.id.music_play_state_layout);
        assertEquals("Song B", text(R.id.main_music_musicName));
        assertEquals("Artist B", text(R.id.main_music_musicAtho));

        ImageView view = (ImageView) activity.findViewById(R.id.album_art_blurred);
        waitFor("the blurred art", () -> view.getDrawable() instanceof TransitionDrawable);
        TransitionDrawable art = (TransitionDrawable) view.getDrawable();
        Bitmap source = bitmap(art, 0), blurred = bitmap(art, 1);
        assertEquals(source.getWidth() / 8, blurred.getWidth());
        assertTrue(blurred.sameAs(((BitmapDrawable) ImageUtils.createBlurredImageFromBitmap(source, activity, 8)).getBitmap()));

        assertTrue(jump(blurred) < jump(Bitmap.createScaledBitmap(source, blurred.getWidth(), blurred.getHeight(), true)));
        SeekBar seek = (SeekBar) activity.findViewById(R.id.play_seekbar);
        // The track lasts 180000 ms ("03:00"), so 50 on the bar seeks to 90000 ms.
        drag(seek, 50);
        assertEquals(90000, activity.mMediaPlayer.getCurrentPosition());
        click(R.id.music_play);
        // While paused, dragging to 10 does not move the player.
        drag(seek, 10);
        assertEquals(90000, activity.mMediaPlayer.getCurrentPosition());
        click(R.id.music_play);
        assertEquals("01:30", text(R.id.curr_time));
        idleFor(1000);
        assertEquals("01:31", text(R.id.curr_time));
        assertEquals("01:31", text(R.id.main_music_musictime));
        assertEquals("03:00", text(R.id.totla_time));
        // One second later, 91000 of 180000 ms still shows as 50 on the bar.
        assertEquals(50, seek.getProgress());

        for (int mode : new int[]{1, 2, 0}) {
            click(R.id.play_mode_ieView);
            assertEquals(mode, activity.playMode);
        }
        click(R.id.play_volume);
        SeekBar volume = (SeekBar) activity.findViewById(R.id.pop_sound_seekbar);
        assertTrue(volume.isShown());
        assertEquals(15, volume.getProgress());

        // The next track after a disconnect closed the screen: its album listener and Picasso's callbacks outlive it.
        CircleImageView album = (CircleImageView) activity.findViewById(R.id.cir_amble);
        // The border is reset to 0 so that a later positive width proves the closed screen's
        // listener ran.
        album.setBorderWidth(0);
        activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
        idle();
        assertTrue(screen() instanceof Main_fragment);
        activity.playMusic(3);
        idle();
        waitFor("the album art's border", () -> album.getBorderWidth() > 0);
    }
}
