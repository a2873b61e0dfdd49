package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Builds the blurred album backdrop of the player screen.
 */
public class ImageUtils {

    private static final int BLUR_RADIUS = 4;
    private static final int BLUR_PASSES = 3;

    /**
     * Shrinks the bitmap by inSampleSize on each side, e.g. 800x800 to 100x100 for 8, then box
     * blurs it a few times. Three box passes come close to a gaussian blur.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        int w = Math.max(1, bitmap.getWidth() / inSampleSize);
        int h = Math.max(1, bitmap.getHeight() / inSampleSize);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        for (int i = 0; i < BLUR_PASSES; i++) {
            // Rows first into temp, then columns back into pixels.
            boxBlur(pixels, temp, w, h, 1, w);
            boxBlur(temp, pixels, h, w, w, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours on both sides along one direction.
     * step is the distance between neighbours and lineStep the distance between lines, so the
     * same code blurs rows (1, w) and columns (w, 1). Edges repeat the outermost pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int size = BLUR_RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // The first window, centred on the first pixel.
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int c = in[start + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // The window slides one pixel: the leftmost leaves and a new one enters.
                int leave = in[start + clamp(i - BLUR_RADIUS, length) * step];
                int enter = in[start + clamp(i + BLUR_RADIUS + 1, length) * step];
                a += (enter >>> 24) - (leave >>> 24);
                r += ((enter >> 16) & 0xFF) - ((leave >> 16) & 0xFF);
                g += ((enter >> 8) & 0xFF) - ((leave >> 8) & 0xFF);
                b += (enter & 0xFF) - (leave & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
