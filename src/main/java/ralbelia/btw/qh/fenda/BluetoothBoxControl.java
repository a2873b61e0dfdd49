package ralbelia.btw.qh.fenda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media-button receiver used before LOLLIPOP. Each key press is handed on as the
 * "com.house.lamp.musicservicecommand" broadcast that MainActivity.MusicControlBroadcast handles.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the press is used, so one key gives one command and the release is ignored.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String command = null;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "play-pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "pre";
                break;
        }
        if (command != null) {
            Intent i = new Intent("com.house.lamp.musicservicecommand");
            i.putExtra("command", command);
            context.sendBroadcast(i);
        }
    }
}
