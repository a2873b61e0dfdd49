/*
 * Checks that the phone's songs load only after the storage permissions are granted, and that they
 * then reach a music screen that is already open. The song rows are set up before the activity
 * exists. The permissions start denied with the rationale flag set, so the first launch requests
 * them with code 1 and leaves the list without an adapter. Granting them through
 * onRequestPermissionsResult leads to the filtered, sorted list, which the test polls for.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's songs, filtered and sorted, reach the music screen through event 1000. */
public class PhoneMusicListTest extends AppCase {

    @Test
    public void filteredSortedSongsReachTheOpenMusicScreen() throws Exception {
        song("赵", "Z", 2097152);
        song("Apple", "A", 3000000);
        song("small", "S", 2000000);
        song("Cat", "C", 5000000);
        // Added directly with a path that does not exist; like "small", it is missing from the
        // final list, while "赵" at 2097152 stays.
        songs.add(new Object[]{"gone", "G", 5000000L, "/no/such/file.mp3"});
        song("北京", "B", 4000000);
        // Denied before (Android then sets the rationale flag): the app asks again and loads nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        for (String permission : PERMISSIONS) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // The music screen is open before the list is loaded: only the bus brings it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        connect();
        ListView list = (ListView) activity.findViewById(R.id.index_music_listview);
        assertEquals(PushMusicFragment.class, screen().getClass());
        assertNull(list.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("the list on screen", () -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());
        // The order follows the first letter given by getNameChar. Chinese titles get a lowercase
        // letter, 'b' for 北京 and 'z' for 赵, and sort among the Latin ones.
        String[] titles = {"Apple", "北京", "Cat", "赵"};
        String chars = "AbCz";
        for (int i = 0; i < 4; i++) {
            MusicData song = (MusicData) adapter.getItem(i);
            assertEquals(titles[i], song.getMusicName());
            assertEquals(chars.charAt(i), song.getNameChar());
        }
        // 125000 ms is 2 min 5 s, shown as "02:05"; past an hour, 3725000 ms gains an hours field,
        // giving "01:02:05".
        assertEquals("02:05", MusicData.showTime(125000));
        assertEquals("01:02:05", MusicData.showTime(3725000));
    }
}
