package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;

import com.actions.ibluz.manager.Speaker;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests share: the host's part (a phone with Bluetooth, the stand-in speaker paired,
 * permissions granted, storage mounted, the phone's songs in MediaStore), starting MainActivity,
 * connecting the speaker through the link screen, and waiting for the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
    /** Rows of the phone's MediaStore: {title, artist, size in bytes, path}. */
    static final List<Object[]> songs = new ArrayList<>();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpPhone() {
        Speaker.reset();
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        MainActivity.play_id = -1;
        CardMusicFragment.currID = -1;
        songs.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice speaker = adapter.getRemoteDevice(Speaker.address);
        shadowOf(speaker).setName(Speaker.name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    /** A song of the phone: a real file, with the size MediaStore reports, that the player can play. */
    static String song(String title, String artist, long size) throws Exception {
        File file = File.createTempFile("song", ".mp3");
        songs.add(new Object[]{title, artist, size, file.getPath()});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        return file.getPath();
    }

    /** Starts MainActivity as the launcher does (the permissions granted, it loads the songs at once) and waits for the song list. */
    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("the song list", () -> activity.isOKGetMusic);
        return activity;
    }

    /** Connects the paired speaker the way a user does: the link tile, then the speaker's row. */
    void connect() {
        click(R.id.tv_link);
        ListView devices = (ListView) activity.findViewById(R.id.device_list);
        devices.performItemClick(devices, 0, 0);
        idle();
    }

    /** Waits for work of the app's own background threads (the song list, pictures, blur) to reach the screen. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertTrue(what + " did not arrive", done.getAsBoolean());
    }

    /** Drags the bar to progress and lets go. */
    static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The phone's MediaStore, answering the audio query with the rows in songs. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < songs.size(); i++) {
                Object[] song = songs.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.Audio.Media._ID: row[c] = i + 1; break;
                        case MediaStore.Audio.Media.TITLE: row[c] = song[0]; break;
                        case MediaStore.Audio.Media.ARTIST: row[c] = song[1]; break;
                        case MediaStore.Audio.Media.SIZE: row[c] = song[2]; break;
                        case MediaStore.Audio.Media.DATA: row[c] = song[3]; break;
                        case MediaStore.Audio.Media.DURATION: row[c] = 180000; break;
                        case MediaStore.Audio.Media.ALBUM_ID: row[c] = i + 1; break;
                        case MediaStore.Audio.Media.ALBUM: row[c] = "Album " + (i + 1); break;
                        default: row[c] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
