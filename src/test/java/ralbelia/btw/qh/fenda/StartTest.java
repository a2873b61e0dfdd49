/*
 * Checks the first screen after a normal start, and a start on a phone without Bluetooth. The
 * first test expects no permission request and the main fragment with its title. It also expects a
 * banner picture and seven tiles, each visible with text and an icon. The second test builds the
 * activity after the adapter is marked unsupported. It then checks the dialog that shows and the
 * empty device list left once the dialog is cancelled.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.recker.flybanner.FlyBanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** The start. */
public class StartTest extends AppCase {

    @Test
    public void startShowsTheMainScreen() throws Exception {
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission()); // granted: not asked again
        assertTrue(screen() instanceof Main_fragment);
        assertEquals(activity.getString(R.string.miantab), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(((FlyBanner) activity.findViewById(R.id.banner_1)).getDrawable());
        int[] tiles = {R.id.tv_link, R.id.tv_radio, R.id.tv_phone, R.id.tv_sd, R.id.tv_alarm, R.id.tv_light, R.id.tv_clock};
        for (int tile : tiles) {
            TextView view = (TextView) activity.findViewById(tile);
            // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
            // above the text.
            assertTrue(view.isShown() && view.getText().length() > 0 && view.getCompoundDrawables()[1] != null);
        }
    }

    @Test
    public void withoutBluetoothTheNotSupportedDialogShows() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // setup runs create, start and resume with Bluetooth already marked unsupported.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_exsit), ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        // Closed with Back, the dialog leaves the app usable: the link screen lists no devices.
        dialog.cancel();
        click(R.id.tv_link);
        assertTrue(screen() instanceof BlueLink_fragment);
        assertEquals(0, ((ListView) activity.findViewById(R.id.device_list)).getCount());
    }
}
