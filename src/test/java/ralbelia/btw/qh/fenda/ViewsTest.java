/*
 * Drives RoundSeekView and SteppingLooper directly. The dial is laid out at 400 by 400, so its
 * centre is at (200, 200); touches at fixed angles record every reported value. The dial test also
 * checks the pointer art and a redraw after the dial is attached again. The spring test steps a
 * rebound spring system by hand in 16 ms steps and counts listener calls until the spring rests.
 */
package ralbelia.btw.qh.fenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import Utils.RoundSeekView;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import myswitch.SpringListener;
import myswitch.SpringSystemListener;
import myswitch.SteppingLooper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The two views no layout uses, as a caller would use them. */
public class ViewsTest extends AppCase {

    /**
     * Builds an event with down time and event time 0 and no meta state, then dispatches it to the
     * view.
     */
    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dialReportsValuesFrom875To1080() throws Exception {
        RoundSeekView dial = new RoundSeekView(RuntimeEnvironment.getApplication());
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        dial.measure(size, size);
        dial.layout(0, 0, 400, 400);
        final List<String> heard = new ArrayList<>();
        dial.setOnValueChangeListener(new RoundSeekView.onValueChangeListener() {
            @Override
            public void onValueChangle(int value, boolean isfinish) {
                heard.add(value + (isfinish ? " done" : ""));
            }

            @Override
            public void onStopTouch() {
            }

            @Override
            public void onStartTouch() {
            }
        });
        // Angles run clockwise from the right: below the centre is a quarter turn, left half a turn.
        touch(dial, MotionEvent.ACTION_DOWN, 200, 350);
        touch(dial, MotionEvent.ACTION_UP, 200, 350); // a tap reports on release what it did on the press
        touch(dial, MotionEvent.ACTION_MOVE, 50, 200);
        touch(dial, MotionEvent.ACTION_UP, 50, 200);
        // Straight above is three quarters of a turn.
        touch(dial, MotionEvent.ACTION_MOVE, 200, 50);
        dial.setValue(1080);
        touch(dial, MotionEvent.ACTION_UP, 200, 50);
        dial.setValue(2000);
        touch(dial, MotionEvent.ACTION_UP, 200, 50);
        // The values fit 875 plus the turned fraction of 205: a quarter gives 875 + 51.25 = 926, a
        // half 977 and three quarters 1028. After setValue(1080), the release reports 1080 done;
        // setValue(2000) still yields 1080 done, so values above the range are held at 1080.
        assertEquals(Arrays.asList("926", "926 done", "977", "977 done", "1028", "1080 done", "1080 done"), heard);
        // onDraw turns the pointer by the plain angle, so its art points right, where 875 lies.
        BufferedImage pointer = ImageIO.read(new File("src/main/res/drawable-nodpi/fm_circle_pointer.png"));
        int side = pointer.getWidth();
        // Shifting by 24 keeps the alpha byte of the ARGB pixel: opaque at the right middle, clear
        // at the top middle.
        assertTrue(pointer.getRGB(side * 7 / 8, side / 2) >>> 24 == 255 && pointer.getRGB(side / 2, side / 8) >>> 24 == 0);
        // Attached again at the same size, the dial draws its bitmaps again.
        FrameLayout frame = new FrameLayout(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(Activity.class).setContentView(frame);
        frame.addView(dial, 400, 400);
        idle();
        frame.removeView(dial);
        frame.addView(dial, 400, 400);
        // The test passes as long as this draw after the reattach completes without throwing.
        dial.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void steppingLooperStepsASpringToRest() {
        SteppingLooper looper = new SteppingLooper();
        BaseSpringSystem system = new BaseSpringSystem(looper);
        final int[] heard = new int[4];
        system.addListener(new SpringSystemListener() {
            @Override
            public void onBeforeIntegrate(BaseSpringSystem springSystem) {
                heard[0]++;
            }

            @Override
            public void onAfterIntegrate(BaseSpringSystem springSystem) {
                heard[1]++;
            }
        });
        Spring spring = system.createSpring();
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                heard[2]++;
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                heard[3]++;
            }

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        // Nothing moves yet: the looper is not started.
        assertFalse(looper.step(16));
        spring.setEndValue(1);
        int steps = 1;
        // The loop ends at the first step that returns true. steps starts at 1, so it counts every
        // step made in the loop, and the cap of 500 stops a spring that never settles.
        while (!looper.step(16)) {
            assertTrue(++steps < 500);
        }
        assertTrue(spring.isAtRest());
        // Tolerance 0: at rest the value sits exactly on the end value.
        assertEquals(1, spring.getCurrentValue(), 0);
        // Each step in the loop integrates once, and the step taken before setEndValue integrated
        // nothing.
        assertEquals(steps, heard[0]);
        assertEquals(steps, heard[1]);
        assertTrue(heard[2] > 10);
        assertEquals(1, heard[3]);
        // Idle, the system stopped the looper.
        assertFalse(looper.step(16));
        assertEquals(steps, heard[0]);
    }
}
