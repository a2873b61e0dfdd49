/*
 * Walks the link screen end to end. The single paired device is listed with its name and address,
 * and tapping it connects and opens the phone music screen. Tapping it again on a later visit asks
 * through a MaterialDialog whose positive button disconnects. After that MainActivity.mBluzManager
 * is null and a speaker tile reports that nothing is linked.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.manager.Speaker;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The link screen lists the paired speaker, connects it and, tapped again, disconnects it. */
public class LinkTest extends AppCase {

    /**
     * Builds a fresh view for the only row, failing if the list holds anything but one device, and
     * reads the TextView with the given id.
     */
    String row(int line) {
        ListView devices = (ListView) activity.findViewById(R.id.device_list);
        assertEquals(1, devices.getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        return ((TextView) row.findViewById(line)).getText().toString();
    }

    @Test
    public void linkScreenConnectsAndDisconnectsTheSpeaker() throws Exception {
        start();
        click(R.id.tv_link);
        assertTrue(screen() instanceof BlueLink_fragment);
        assertEquals(Speaker.name, row(android.R.id.text1));
        assertEquals(Speaker.address, row(android.R.id.text2));
        ListView devices = (ListView) activity.findViewById(R.id.device_list);
        devices.performItemClick(devices, 0, 0);
        idle();
        assertNotNull(MainActivity.mBluzManager);
        assertTrue(screen() instanceof PushMusicFragment);

        click(R.id.get_back);
        click(R.id.tv_link);
        // On return, the connected device's address line ends with the connected label.
        assertTrue(row(android.R.id.text2).endsWith(activity.getString(R.string.connected)));
        devices = (ListView) activity.findViewById(R.id.device_list);
        devices.performItemClick(devices, 0, 0);
        idle();
        // The dialog must still be showing after idle(), so the tap on the row alone does not
        // disconnect.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(MainActivity.mBluzManager);
        assertTrue(screen() instanceof Main_fragment);
        // The volume tile no longer reaches a speaker.
        click(R.id.tv_alarm);
        assertEquals(activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
    }
}
