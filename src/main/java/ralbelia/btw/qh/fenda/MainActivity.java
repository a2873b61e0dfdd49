/*
 * Connects to a Bluetooth speaker through an IBluzDevice and the static BluzManager, scans local
 * audio files into musicList, and plays them with a MediaPlayer. A connection creates the manager.
 * The manager's callbacks store volume, mode, hotplug and light state in public fields and pass
 * them to listeners that fragments register through the setters. Mode changes reported by the
 * device replace the fragment in content_frame. Playback commands from media session callbacks,
 * the command broadcast, audio focus changes and track completion all go through playMusic, which
 * keeps the current index in the static play_id. releaseAll tears down receivers, then the
 * manager, then the device.
 */
package ralbelia.btw.qh.fenda;

import Utils.BusMessage;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    public static final String TAG = "MainActivity";
    /**
     * Volume popup built by showSoundPopWind, kept so that disMissVolumeDialog can close it later.
     */
    private DialogPlus mDialogPlus;
    private AudioManager mAudioManager;
    private TextView mtitle;
    public ImageView mEd_Color;
    public ImageView mBack;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set by showSoundPopWind; onVolumeChanged passes each device volume to it so the open popup's
     * seekbar follows the speaker.
     */
    private onMainSoundVolueChangleListener volueChangleListener;
    private onClickColorEditleListener clickListener;
    private onAlbumBitMapChangeListener albumBitMapChangeListener;
    public MediaPlayer mMediaPlayer;
    /**
     * Filled on a worker thread by getMusicList, then sorted; play_id indexes into it, so its
     * order decides what previous and next play.
     */
    public List<MusicData> musicList = new ArrayList<>();
    /**
     * Static and null while no device is connected; every use in this class checks for null before
     * sending to the device.
     */
    public static BluzManager mBluzManager = null;
    /**
     * Stays -1 until the device reports a mode through onModeChanged.
     */
    public int currentMode = -1;
    /**
     * Last volume the device reported; showSoundPopWind uses it as the starting seekbar position,
     * on a 0 to 30 scale.
     */
    public int currentSound = 0;

    private CardMusicFragment cardMusicFragment;

    /**
     * Index into musicList of the current track; -1 means nothing has been chosen, which makes
     * play, previous and next pick a starting index.
     */
    public static int play_id = -1;
    private onDeviceConnectListener DeviceConnectListener;
    /**
     * Set when a focus loss pauses playback, so that a later focus gain resumes only playback this
     * class paused itself.
     */
    private boolean isDisFocus;
    private MusicControlBroadcast mMusicControlBroadcast;
    private ComponentName mBluetoothBoxControl;
    /**
     * 1 picks random indices; 0 steps the index by one; any other value leaves the index unchanged
     * on previous and next.
     */
    public int playMode;
    /**
     * -1 until the device answers the light query, then 0 to 3 from the reply id; onDisconnected
     * resets it to 0.
     */
    public int mlight_type = -1;

    public interface onDeviceConnectListener {
        void onDeviceId(int id);
    }

    /**
     * Becomes true only once the scan has finished and musicList is sorted.
     */
    public boolean isOKGetMusic = false;
    public interface onClickColorEditleListener {
        void Clicked();
    }

    private MainMusicPlayerSateChangleListener changleListener;

    public interface onAlbumBitMapChangeListener {
        void onAlbumChangle(long albumId);
    }

    private USBChangeListener mUSBChangeListener;
    /**
     * Set from onUhostChanged; mode 2 opens CardMusicFragment only while it is true.
     */
    public boolean hasCard;
    private LineinChangleListener mLineinChangleListener;
    public boolean hasline;
    /**
     * Colour built from the red, green and blue bytes of the last matching custom command reply.
     */
    public int mColor;
    /**
     * True once a reply has carried one of the recognised light ids.
     */
    public boolean isValidate;

    public interface LineinChangleListener {
        public void setLineinChangle(boolean LINEINConnected);
    }

    public interface USBChangeListener {
        public void usbChangle(boolean USBConnected);
    }

    public interface onMainSoundVolueChangleListener {
        public void soundChangle(int vlue);
    }

    public interface MainMusicPlayerSateChangleListener {
        public void onSateChange(boolean isPlaying);
    }

    public void setMainSoundVolueChangleListener(onMainSoundVolueChangleListener volueChangleListener) {
        this.volueChangleListener = volueChangleListener;
    }

    public void setMainButtonClickleListener(onClickColorEditleListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * mtitle is looked up in onCreate, so this must not be called before onCreate has run.
     */
    public void setmToolbar(String title) {
        mtitle.setText(title);
    }

    /**
     * Shows a bottom sheet with a volume seekbar when a device is connected, and a toast
     * otherwise. A new sheet and seekbar are built on each call.
     */
    public void showSoundPopWind() {
        if (mBluzManager == null) {
            Toast.makeText(MainActivity.this, R.string.nolink, Toast.LENGTH_SHORT).show();
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);
            final SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.pop_sound_seekbar);
            mSeekBar.setMax(30);
            mSeekBar.setProgress(currentSound);
            // Each call replaces the volume listener, so only the newest popup's seekbar follows
            // volume changes reported by the device.
            setMainSoundVolueChangleListener(new onMainSoundVolueChangleListener() {
                @Override
                public void soundChangle(int vlue) {
                    mSeekBar.setProgress(vlue);
                }
            });
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The volume is sent once, when the finger lifts, rather than on every
                    // progress step. The null check covers a disconnect while the popup is open.
                    if (mBluzManager != null) {
                        mBluzManager.setVolume(seekBar.getProgress());
                    }
                }
            });
            mDialogPlus = DialogPlus.newDialog(this)
                    .setCancelable(true)
                    .setGravity(Gravity.BOTTOM)
                    .setContentHolder(new ViewHolder(view))
                    .setInAnimation(R.anim.slide_in_bottom)
                    .setOutAnimation(R.anim.slide_out_bottom)
                    .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                        }
                    }).create();
            mDialogPlus.show();
        }
    }

    /**
     * Does nothing if the popup was never built or is already closed.
     */
    public void disMissVolumeDialog() {
        if (mDialogPlus != null && mDialogPlus.isShowing()) {
            mDialogPlus.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The manager is told the app is in the background; onResume sets it back to foreground.
        if (mBluzManager != null) {
            mBluzManager.setForeground(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main);
        mtitle = (TextView) findViewById(R.id.tv_title);
        mEd_Color = (ImageView) findViewById(R.id.edit_color);
        mBack = (ImageView) findViewById(R.id.get_back);
        // ButterKnife fills the toolbar field here, so it has to run before setSupportActionBar or
        // the action bar would get null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // commitAllowingStateLoss does not throw if the instance state has already been saved.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new Main_fragment()).commitAllowingStateLoss();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The connector is created lazily. When the factory gives null, the app shows an error
        // dialog that exits the process, and it registers neither the connection listener nor the
        // button handlers.
        mBluzConnector = getBluzConnector();
        if (mBluzConnector == null) {
            showNotSupportedDialog();
        } else {
            mBluzConnector.setOnConnectionListener(mOnConnectionListener);

            // On M and later, the list is loaded directly only when both permissions are granted.
            // Otherwise the permissions are requested and the list is loaded from
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    new Thread() {
                        @Override
                        public void run() {
                            // The worker thread prepares a Looper; getMusicList shows its toast,
                            // when the query returns null, on the main thread, whose Looper runs.
                            Looper.prepare();
                            getMusicList();
                        }
                    }.start();
                } else {
                    checkPermiess();
                }
            } else {
                // Before M the permissions are granted at install, so the scan starts at once.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        getMusicList();
                    }
                }.start();
            }

            // The colour button only forwards to whichever listener a fragment registered through
            // setMainButtonClickleListener.
            mEd_Color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.Clicked();
                    }
                }
            });
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back arrow pops one fragment, the same as the hardware back key does
                    // when the stack is not empty.
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    /**
     * Runs on a worker thread. It queries all external audio and keeps only entries whose file
     * exists and whose size passes the megabyte check. It fills musicList, sorts it, then sets
     * isOKGetMusic and posts SCAN_OK.
     */
    private void getMusicList() {
        musicList.clear();
        Cursor cursor = getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM}, null, null, null);
        if (cursor == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.no_exit, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // A new cursor is positioned before the first row, so the first moveToNext lands on
            // row 0 and the loop visits each of getCount rows once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long albumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                // Entries that are still in MediaStore but whose file no longer exists on disk are
                // skipped.
                if (new File(url).exists()) {
                    // Integer division truncates, so a file needs at least 2 MiB: 2,000,000 bytes
                    // gives 1 and is skipped, while 2,097,152 bytes gives 2 and is kept.
                    if ((size / 1024 / 1024) > 1) {
                        MusicData musicData = new MusicData();
                        musicData.setMusicID(id);
                        musicData.setMusicName(title);
                        musicData.setMusicArtist(artist);
                        musicData.setFilePath(url);
                        musicData.setMusicDuration(duration);
                        musicData.setAlbumID(albumID);
                        musicData.setMusicAlbum(album);
                        // The sort letter is the first character of the pinyin of the title with
                        // spaces removed. When that result is empty, 'A' is used.
                        String musicNameChar = MusicData.hanzi2Pinyin.getStringPinYin(title.replaceAll(" ", ""));
                        if (musicNameChar.length() > 0) {
                            musicData.setNameChar(musicNameChar.charAt(0));
                        } else {
                            musicData.setNameChar('A');
                        }
                        musicList.add(musicData);
                    }
                }
            }
            // The done flag and event 1000 are set only after the loop and the sort, so the list
            // is already filled and in order when they are seen.
            Collections.sort(musicList);
            isOKGetMusic = true;
            EventBus.getDefault().post(new BusMessage(BusMessage.SCAN_OK));
            // The cursor is closed only after the list is complete; the null branch has no cursor
            // to close.
            cursor.close();
            System.gc();
        }
    }

    private IBluzDevice mBluzConnector;

    /**
     * Creates the device once and caches it. releaseDevice clears the field, so a later call would
     * create a new one.
     */
    public IBluzDevice getBluzConnector() {
        if (mBluzConnector == null) {
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }

    /**
     * Confirmation dialog. The positive button disconnects the currently connected device; the
     * negative button only closes the dialog.
     */
    public void showDisconncetDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_title_warning))
                .content(getString(R.string.dialog_message_disconncect))
                .positiveText(R.string.ok)
                .positiveColor(Color.BLACK)
                .negativeText(R.string.action_cancel)
                .negativeColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //点击监听
                        mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Claims the media buttons for this app. On Lollipop and later this uses a MediaSession;
     * before that it registers the BluetoothBoxControl component with AudioManager. Called from
     * onResume and from each connection.
     */
    public void stopBackgroundMusic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setMediaButtonEvent();
        } else {
            mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());
            mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);
        }
    }

    private android.media.session.MediaSession session;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMediaButtonEvent() {
        // The session of an earlier resume or connect is released, so only one claims the buttons.
        if (session != null) {
            session.release();
        }
        // The session tag is only a debug label. The null check after the constructor never fails,
        // because a constructor does not return null.
        session = new android.media.session.MediaSession(this, "MainActivity");
        if (session != null) {
            // Transport callbacks map onto play methods: play to 0, pause to 1, previous to 2,
            // next to 3. Play and pause also publish the new state to the session.
            session.setCallback(new android.media.session.MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    Log.i(TAG, "GOT EVENT");
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }

                @Override
                public void onPause() {
                    super.onPause();
                    playMusic(1);
                    updatePlaybackState(false);
                }

                @Override
                public void onPlay() {
                    super.onPlay();
                    playMusic(0);
                    updatePlaybackState(true);
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    playMusic(3);
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    playMusic(2);
                }

                @Override
                public void onCommand(@NonNull String command, Bundle args, ResultReceiver cb) {
                    super.onCommand(command, args, cb);
                }

                @Override
                public void onStop() {
                    Log.d(TAG, "onStop called (media button pressed)");
                    super.onStop();
                }

                @Override
                public void onRewind() {
                    super.onRewind();
                }
            });
            // Without these flags and setActive(true), the session would not be sent media button
            // or transport control events.
            session.setFlags(android.media.session.MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | android.media.session.MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.setActive(true);
            Intent intent = new Intent(this, MainActivity.class);
            // Tapping the session in system UI opens MainActivity; FLAG_UPDATE_CURRENT reuses a
            // matching PendingIntent and replaces its extras.
            PendingIntent pi = PendingIntent.getActivity(this, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            session.setSessionActivity(pi);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void updateMediaCenterInfo(String name, String artist) {
        if (session != null) {
            android.media.MediaMetadata.Builder metadataBuilder = new android.media.MediaMetadata.Builder();
            metadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, name);
            metadataBuilder.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, artist);
            session.setMetadata(metadataBuilder.build());
            updatePlaybackState(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updatePlaybackState(boolean state) {
        android.media.session.PlaybackState.Builder stateBuilder = new android.media.session.PlaybackState.Builder().setActions(android.media.session.PlaybackState.ACTION_PLAY | android.media.session.PlaybackState.ACTION_PAUSE | android.media.session.PlaybackState.ACTION_PLAY_PAUSE | android.media.session.PlaybackState.ACTION_SKIP_TO_PREVIOUS | android.media.session.PlaybackState.ACTION_SKIP_TO_NEXT | android.media.session.PlaybackState.ACTION_PLAY_FROM_MEDIA_ID);
        if (state) {
            // A position of -1 is PlaybackState's unknown-position value; the timestamp is
            // elapsedRealtime, the clock PlaybackState uses for update times.
            stateBuilder.setState(android.media.session.PlaybackState.STATE_PLAYING, -1, android.os.SystemClock.elapsedRealtime());
        } else {
            stateBuilder.setState(android.media.session.PlaybackState.STATE_PAUSED, -1, android.os.SystemClock.elapsedRealtime());
        }
        session.setPlaybackState(stateBuilder.build());
    }

    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {

        @Override
        public void onConnected(BluetoothDevice newDevice) {
            // Pops the top fragment so the main fragment comes back before the device's mode
            // callbacks push a new one.
            if (getFragmentManager().getBackStackEntryCount() != 0) {
                getFragmentManager().popBackStack();
            }
            createBluzManager();
            stopBackgroundMusic();
            // The previous receiver is unregistered before a new one is registered, so after a
            // reconnect only one receiver handles each command broadcast.
            if (mMusicControlBroadcast != null) {
                MainActivity.this.unregisterReceiver(mMusicControlBroadcast);
            }
            mMusicControlBroadcast = new MusicControlBroadcast();
            IntentFilter filter = new IntentFilter();
            // Commands arrive as broadcasts with this action; MusicControlBroadcast reads the
            // "command" string extra.
            filter.addAction("com.house.lamp.musicservicecommand");
            MainActivity.this.registerReceiver(mMusicControlBroadcast, filter);
        }

        @Override
        public void onDisconnected(BluetoothDevice oldDevice) {
            // Local playback is paused and all screens are cleared. Listeners are told id 0, and
            // mlight_type is reset to 0 and isValidate to false.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMusic(1);
            }
            if (getFragmentManager().getBackStackEntryCount() != 0) {
                for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                    getFragmentManager().popBackStack();
                }
            }
            setBluzDeviceDisconnected();
            if (DeviceConnectListener != null) {
                DeviceConnectListener.onDeviceId(0);
            }
            mlight_type = 0;
            isValidate = false;
        }

    };

    /**
     * Detaches the UI listener, then releases the manager and sets it to null, so every null check
     * in the class then treats the device as disconnected.
     */
    private void setBluzDeviceDisconnected() {
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
    }

    /**
     * Synchronized because it is reached from several callbacks. It picks an index from
     * play_method, wraps it into range, releases the old player, builds a new one for that track
     * and prepares it. Playback starts in onPrepared.
     */
    public synchronized void playMusic(int play_method) {
        // An empty list, for example before the scan finishes or after the permission was refused,
        // shows an info dialog and plays nothing.
        if (musicList.size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_info))
                    .setMessage(getString(R.string.no_exit))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), null)
                    .create()
                    .show();
        } else {
            // Play methods are 0 play or resume, 1 pause, 2 previous and 3 next. When nothing has
            // been chosen yet (play_id is -1), every method except pause starts at index 0, or at
            // a random index when playMode is 1.
            switch (play_method) {
                case 0:
                    /**
                     * play
                     */
                    if (play_id == -1) {
                        if (playMode == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(this.musicList.size());
                        } else {
                            play_id= 0;
                        }
                    } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                        mAudioManager.requestAudioFocus(MainActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        mMediaPlayer.start();
                        if (changleListener != null) {
                            changleListener.onSateChange(true);
                        }
                        return;
                    }
                    // Reaching here with play_id unchanged, because the player is null or already
                    // playing, rebuilds the player for the same index, so play while playing
                    // restarts the current track.
                    break;
                case 1:
                    /**
                     * pause
                     */
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        if (changleListener != null) {
                            changleListener.onSateChange(false);
                        }
                        return;
                    } else {
                        return;
                    }

                case 2:
                    /**
                     * pre play
                     */
                    if (play_id == -1) {
                        if (playMode == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(this.musicList.size());
                        } else {
                            play_id= 0;
                        }
                    } else if (playMode == 1) {
                        Random r = new Random();
                        play_id = r.nextInt(this.musicList.size());
                    } else {
                        // With playMode neither 0 nor 1, play_id is left as it is, so previous
                        // replays the current track.
                        if (playMode == 0) {
                            play_id -= 1;
                        }
                    }
                    break;
                case 3:
                    /**
                     * next
                     */
                    if (play_id == -1) {
                        if (playMode == 1) {
                            Random r = new Random();
                            play_id = r.nextInt(this.musicList.size());
                        } else {
                            play_id= 0;
                        }
                    } else if (playMode == 1) {
                        Random r = new Random();
                        play_id = r.nextInt(this.musicList.size());
                    } else {
                        // Same rule as previous: only mode 0 steps forward, and other modes except
                        // 1 replay the current track.
                        if (playMode == 0) {
                            play_id += 1;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Wraps in both directions. With 5 tracks in mode 0, next from index 4 gives 5 and
            // becomes 0, and previous from 0 gives -1 and becomes 4. In mode 1 either overflow
            // draws a new random index.
            if (play_id > (this.musicList.size() - 1)) {
                if (playMode == 1) {
                    Random r = new Random();
                    play_id = r.nextInt(this.musicList.size());
                } else {
                    play_id = 0;
                }
            } else if (play_id < 0) {
                if (playMode == 1) {
                    Random r = new Random();
                    play_id = r.nextInt(this.musicList.size());
                } else {
                    play_id = (musicList.size() - 1);
                }
            }
            // Only one player exists at a time; the old one is released before the new one is
            // created so its native resources are freed.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            final MusicData music = musicList.get(play_id);
            String url = music.getFilePath();
            Uri mUri = Uri.parse(url);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mMediaPlayer.setDataSource(this, mUri);
                // Once prepared, the player takes audio focus, starts, tells the state and album
                // listeners, publishes title and artist to the session, and only then attaches the
                // completion and error handlers.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mAudioManager.requestAudioFocus(MainActivity.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        mMediaPlayer.start();
                        if (changleListener != null) {
                            changleListener.onSateChange(true);
                        }
                        if (albumBitMapChangeListener != null) {
                            albumBitMapChangeListener.onAlbumChangle(music.getAlbumID());
                        }
                        updateMediaCenterInfo(musicList.get(play_id).getMusicName(), musicList.get(play_id).getMusicArtist());
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Completion advances with next, so playback keeps going through
                                // the list and, in mode 0, starts again at index 0 after the last
                                // track.
                                playMusic(3);
                            }
                        });
                        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                playMusic(3);
                                // Returning false means the error is reported as not handled, and
                                // MediaPlayer then also calls its completion listener.
                                return false;
                            }
                        });
                    }
                });
                // prepare is synchronous and blocks the calling thread. Any exception below is
                // only printed, and the new player is left unprepared and not playing.
                mMediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnLineinChangeListener(LineinChangleListener LineinChangeListener) {
        this.mLineinChangleListener = LineinChangeListener;
    }

    public void setOnUSBChangeListener(USBChangeListener usbChangeListener) {
        this.mUSBChangeListener = usbChangeListener;
    }

    /**
     * With no connector the manager stays null. Otherwise every listener is installed in onReady,
     * once the manager reports that it can be used.
     */
    private void createBluzManager() {
        if (mBluzConnector == null) {
            mBluzManager = null;
        } else {
            mBluzManager = new BluzManager(this, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // Sets the device clock and foreground state first. The hotplug, UI and custom
                    // command listeners follow, and the light query is sent last.
                    mBluzManager.setSystemTime();
                    mBluzManager.setForeground(true);
                    mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
                        @Override
                        public void onUSBSoundChanged(boolean UACConnected) {

                        }

                        @Override
                        public void onCardChanged(boolean SDCardConnected) {

                        }

                        @Override
                        public void onLineinChanged(boolean LINEINConnected) {
                            // The line-in state is stored for later reads and passed to any
                            // registered listener.
                            hasline = LINEINConnected;
                            if (mLineinChangleListener != null) {
                                mLineinChangleListener.setLineinChangle(LINEINConnected);
                            }
                        }

                        @Override
                        public void onUhostChanged(boolean USBConnected) {
                            // The USB host state is stored in hasCard, which decides whether mode
                            // 2 can open the card music screen.
                            hasCard = USBConnected;
                            if (mUSBChangeListener != null) {
                                mUSBChangeListener.usbChangle(USBConnected);
                            }
                        }
                    });
                    mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
                        @Override
                        public void onEQChanged(int type) {

                        }

                        @Override
                        public void onVolumeChanged(int current, boolean isMute) {
                            // Stored so that a popup opened later starts at the current volume,
                            // and passed to the open popup's seekbar.
                            currentSound = current;
                            if (volueChangleListener != null) {
                                volueChangleListener.soundChangle(current);
                            }
                        }

                        @Override
                        public void onModeChanged(int mode) {
                            // Stores the mode and clears the back stack. Any nonzero mode pauses
                            // local playback. Modes 0, 2, 3 and 4 then push their fragment; any
                            // other mode leaves the main fragment showing.
                            currentMode = mode;
                            if (getFragmentManager().getBackStackEntryCount() != 0) {
                                for (int j = 0; j < getFragmentManager().getBackStackEntryCount(); j++) {
                                    getFragmentManager().popBackStack();
                                }
                            }
                            if (mode != 0) {
                                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                    playMusic(1);
                                }
                            }
                            if (mode == 2) {
                                if (hasCard) {
                                    // The card fragment is created once and reused on later
                                    // switches to mode 2.
                                    if (cardMusicFragment == null) {
                                        cardMusicFragment = new CardMusicFragment();
                                    }
                                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, cardMusicFragment).addToBackStack(null).commitAllowingStateLoss();
                                } else {
                                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                                        for (int j = 0; j < getFragmentManager().getBackStackEntryCount(); j++) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                    Toast.makeText(MainActivity.this, R.string.nocards, Toast.LENGTH_SHORT).show();
                                }
                            } else if (mode == 4) {
                                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new Radio_fragment()).addToBackStack(null).commitAllowingStateLoss();
                            } else if (mode == 0) {
                                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new PushMusicFragment()).addToBackStack(null).commitAllowingStateLoss();
                            } else if (mode == 3) {
                                // In mode 3 with light type 0 no fragment is pushed, so the main
                                // fragment stays after the stack is cleared.
                                if (mlight_type == 0) {
                                    if (getFragmentManager().getBackStackEntryCount() != 0) {
                                        for (int j = 0; j < getFragmentManager().getBackStackEntryCount(); j++) {
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                } else {
                                    getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, new AuxFragment()).addToBackStack(null).commitAllowingStateLoss();
                                }
                            }
                        }

                        @Override
                        public void onBatteryChanged(int current, boolean isCharging) {

                        }
                    });
                    //返回自定义命令的监听
                    mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
                        @Override
                        public void onReady(int moduleId, int customCMD, int customExtra, byte[] customData) {
                            // Only replies that pass this module check update the colour and the
                            // light type; all other custom replies are ignored.
                            if ((moduleId & (~0x4100)) == 131) {
                                // The colour is packed into customCMD as three bytes: for
                                // 0x00A0B0C0 the shifts yield 0xA0, 0xB0 and 0xC0 for red, green
                                // and blue.
                                int color_R = (customCMD >> 16) & 0xff;
                                int color_G = (customCMD >> 8) & 0xff;
                                int color_B = customCMD & 0xff;
                                mColor = Color.rgb(color_R, color_B, color_G);
                                int id = customExtra & 0xff;
                                //获取灯光类型 以及 颜色
                                if (id == 51) {
                                    mlight_type = 0;
                                    isValidate = true;
                                } else if (id == 50) {
                                    mlight_type = 1;
                                    isValidate = true;
                                } else if (id == 49) {
                                    mlight_type = 2;
                                    isValidate = true;
                                } else if (id == 52) {
                                    mlight_type = 3;
                                    isValidate = true;
                                } else if (id == 53) {
                                    mlight_type = 3;
                                    isValidate = true;
                                } else if (id == 54) {
                                    mlight_type = 3;
                                    isValidate = true;
                                }
                                if (DeviceConnectListener != null) {
                                    DeviceConnectListener.onDeviceId(mlight_type);
                                }
                            }
                        }
                    });
                    //触发查询
                    mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 131), 0, 0, new byte[0]);

                }
            });
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        playMusic(1);
                    } else {
                        if (isDisFocus) {
                            playMusic(0);
                            isDisFocus = false;
                        }
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    isDisFocus = true;
                    playMusic(1);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(1);
                    isDisFocus = true;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    playMusic(1);
                    isDisFocus = true;
                }
                break;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or missing storage returns false.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        getMusicList();
                    }
                }.start();
            }
        }
    }

    /**
     * Shown when no device object can be created; confirming exits the whole process.
     */
    private void showNotSupportedDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText(getString(R.string.dialog_title_warning)).setContentText
                (getString(R.string.no_exsit)).setConfirmText(getString(R.string.ok)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                System.exit(0);
            }
        }).show();
    }

    /**
     * When storage is not mounted, no request is made, so the music list is not loaded in this
     * session.
     */
    private void checkPermiess() {
        if (isExternalStorageWritable()) {
            //请求权限能够开始执行查询的代码
            int REQUEST_EXTERNAL_STORAGE = 1;
            String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Time of the last back press at the root screen, used for the two-press exit.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    // Resources are released first, because System.exit ends the process without
                    // onDestroy running.
                    releaseAll();
                    System.exit(0);
                }
            } else {
                getFragmentManager().popBackStack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        releaseAll();
        super.onDestroy();
    }

    /**
     * Receivers go first, then the manager, then the device.
     */
    private void releaseAll() {
        releaseReceiver();
        releaseManager();
        releaseDevice();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void releaseReceiver() {
        if (mAudioManager != null) {
            // Gives up audio focus and the media button component claimed before Lollipop.
            mAudioManager.abandonAudioFocus(this);
            mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
        }
        if (mMusicControlBroadcast != null) {
            MainActivity.this.unregisterReceiver(mMusicControlBroadcast);
        }
        if (session != null) {
            // The callback is cleared before release, so no late transport event reaches playMusic
            // during teardown.
            session.setCallback(null);
            session.setActive(false);
            session.release();
        }
    }

    private void releaseDevice() {
        if (mBluzConnector != null) {
            // The connection listener is detached before release, so connection callbacks stop
            // reaching this activity.
            mBluzConnector.setOnConnectionListener(null);
            mBluzConnector.release();
            mBluzConnector = null;
        }
    }

    private void releaseManager() {
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
    }

    public void setMainMusicPlayerSateChangleListener(MainMusicPlayerSateChangleListener mListener) {
        this.changleListener = mListener;
    }

    public void setAlbumBitMapChangeListener(onAlbumBitMapChangeListener albumBitMapChangeListener) {
        this.albumBitMapChangeListener = albumBitMapChangeListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBluzManager != null) {
            mBluzManager.setForeground(true);
        }
        stopBackgroundMusic();
    }

    /**
     * Registered in onConnected for the command action and unregistered in releaseReceiver; it
     * maps the "command" extra onto play methods.
     */
    private class MusicControlBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String commed = intent.getStringExtra("command");
            // "play-pause", "play" and "pause" all toggle based on the player's state; with no
            // player yet they start playback.
            if ("play-pause".equals(commed) || "play".equals(commed) || "pause".equals(commed)) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        playMusic(1);
                    } else {
                        playMusic(0);
                    }
                } else {
                    playMusic(0);
                }
            } else if ("next".equals(commed)) {
                playMusic(3);
            } else if ("pre".equals(commed)) {
                playMusic(2);
            } else if ("play".equals(commed)) {
                playMusic(0);
            }
        }
    }

    /**
     * The listener receives the light type after each matching query reply and 0 on disconnect.
     */
    public void setDeviceConnectListener(onDeviceConnectListener mListener) {
        this.DeviceConnectListener = mListener;
    }
}
