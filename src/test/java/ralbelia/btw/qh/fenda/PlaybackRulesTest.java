/*
 * Exercises MainActivity.playMusic and the paths that reach it: the media session callback, a
 * private broadcast command, the media button intent and audio focus changes. Each test adds
 * songs, starts the activity and compares MainActivity.play_id with whether the MediaPlayer is
 * playing. From the expectations, method 3 moves forward, 2 moves back and 1 leaves playback
 * paused, while playMode changes what forward and back pick.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;

/** The rules of MainActivity.playMusic and the ways that reach it from outside. */
public class PlaybackRulesTest extends AppCase {

    /**
     * Adds count songs named "song 0" upward before the activity starts.
     */
    void startWith(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            song("song " + i, "artist", 3 << 20);
        }
        start();
    }

    /** Plays with the given method and checks the track that plays then. */
    void play(int method, int id) {
        activity.playMusic(method);
        idle();
        assertPlaying(id, true);
    }

    void assertPlaying(int id, boolean playing) {
        assertEquals(id, MainActivity.play_id);
        assertEquals(playing, activity.mMediaPlayer.isPlaying());
    }

    @Test
    public void orderWrapsAtBothEndsAndCompletionMovesOn() throws Exception {
        startWith(3);
        // Forward from the start plays 0, 1, 2, then wraps to 0; back from 0 wraps to 2 and then
        // 1, and completion of 1 moves on to 2.
        play(3, 0);
        play(3, 1);
        play(3, 2);
        play(3, 0);
        play(2, 2);
        play(2, 1);
        shadowOf(activity.mMediaPlayer).invokeCompletionListener();
        idle();
        assertPlaying(2, true);
    }

    @Test
    public void withoutSongsPlayShowsTheInfoDialogAndThePlayerScreenOpens() throws Exception {
        startWith(0);
        connect();
        click(R.id.imb_play);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_exit), shadowOf(dialog).getMessage().toString());
        assertEquals(null, activity.mMediaPlayer);
        dialog.dismiss();
        click(R.id.music_play_state_layout);
        assertTrue(screen() instanceof MusicPlayStateFragment);
    }

    @Test
    public void randomStaysInRangeAndSingleRepeats() throws Exception {
        startWith(3);
        // In random mode, thirty alternating forward and back calls must stay within 0..2 and hit
        // more than one track.
        activity.playMode = 1;
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            activity.playMusic(i % 2 + 2);
            assertTrue(MainActivity.play_id >= 0 && MainActivity.play_id < 3);
            seen.add(MainActivity.play_id);
        }
        assertTrue(seen.size() > 1);
        // Method 4 keeps the current track and plays it.
        play(4, MainActivity.play_id);
        int id = MainActivity.play_id;
        // In single mode, after 5000 ms forward restarts the same track on a new MediaPlayer near
        // its start, and completion replays it.
        activity.playMode = 2;
        MediaPlayer player = activity.mMediaPlayer;
        idleFor(5000);
        play(3, id);
        assertNotSame(player, activity.mMediaPlayer);
        assertTrue(activity.mMediaPlayer.getCurrentPosition() < 5000);
        play(2, id);
        shadowOf(activity.mMediaPlayer).invokeCompletionListener();
        idle();
        assertPlaying(id, true);
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhatTheLossPaused() throws Exception {
        startWith(2);
        play(0, 0);
        ShadowAudioManager.AudioFocusRequest request = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        AudioManager.OnAudioFocusChangeListener focus = request.listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertPlaying(0, false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(0, true);
        // After a pause through playMusic(1), a loss followed by a gain must not resume: only a
        // pause caused by the loss is undone.
        activity.playMusic(1);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertPlaying(0, false);
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Sends the broadcast action the activity reacts to, with a command extra such as
     * "play-pause", "next" or "pre".
     */
    void command(String command, int id, boolean playing) {
        activity.sendBroadcast(new Intent("com.house.lamp.musicservicecommand").putExtra("command", command));
        idle();
        assertPlaying(id, playing);
    }

    void key(int action, int code, int id, boolean playing) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
        activity.sendBroadcast(intent);
        idle();
        assertPlaying(id, playing);
    }

    @Test
    public void sessionBroadcastAndMediaButtonsDrivePlayback() throws Exception {
        startWith(3);
        connect();
        // The speaker goes away and comes back: each command must still act once.
        activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
        idle();
        MediaSession before = (MediaSession) field(activity, "session");
        connect();
        assertEquals(null, field(before, "mCallback")); // the old session is released
        // MediaSession's mCallback holds a wrapper whose own mCallback is the app's
        // MediaSession.Callback.
        MediaSession.Callback session = (MediaSession.Callback) field(field(field(activity, "session"), "mCallback"), "mCallback");
        session.onPlay();
        idle();
        assertPlaying(0, true);
        session.onSkipToNext();
        idle();
        assertPlaying(1, true);
        session.onSkipToPrevious();
        idle();
        assertPlaying(0, true);
        session.onPause();
        assertPlaying(0, false);

        command("play-pause", 0, true);
        command("next", 1, true);
        command("pre", 0, true);
        command("play-pause", 0, false);

        // Only ACTION_DOWN acts: the matching ACTION_UP of next leaves track 1 where it is.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 1, true);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 1, true);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 1, false);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0, true);
    }
}
