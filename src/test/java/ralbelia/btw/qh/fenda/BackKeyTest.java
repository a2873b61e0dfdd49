package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The back key leaves a screen; on the main screen a second press within two seconds exits. */
public class BackKeyTest extends AppCase {
    boolean exited;

    /** A back press; a security manager stops System.exit and notes it in exited. */
    void back() {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
        } catch (SecurityException e) {
            assertTrue(exited);
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void backLeavesAScreenThenASecondPressWithinTwoSecondsExits() throws Exception {
        start();
        connect();
        back();
        assertTrue(screen() instanceof Main_fragment);
        assertEquals(0, ShadowToast.shownToastCount());
        back();
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        // The app reads the real clock (Robolectric does not shadow System.currentTimeMillis in
        // app classes), so more than two real seconds must pass.
        long shown = System.currentTimeMillis();
        waitFor("two seconds", () -> System.currentTimeMillis() - shown > 2100);
        back();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(exited);
        controller = null; // after an exit no onDestroy follows
        back();
        assertTrue(exited);
        assertNull(MainActivity.mBluzManager);
    }
}
