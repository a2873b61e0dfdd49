/*
 * Draws a fixed background bitmap and, over it, a pointer bitmap rotated to current_degree, the
 * angle of the latest touch around the view centre. onTouchEvent turns each touch angle into a
 * value with (int)(degrees / 360 * 205) + 875 and reports it to the listener, between onStartTouch
 * and onStopTouch. setValue maps a value back into degrees without calling the listener.
 * onSizeChanged sets the centre and bitmap sizes that touch handling and onDraw both rely on.
 */
package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.btw.aconatic.R;

/**
 * Circular dial that maps the touch angle around the centre to 875..1080, with 205 steps per full
 * turn. Bitmaps are rescaled on size change, recycled on detach and decoded again on attach.
 */
public class RoundSeekView extends View {
    /**
     * Returns the angle in degrees of the target around the source. Screen y grows downward, so a
     * target to the right gives 0, one below 90 and one straight above 270. Results lie in 0..360.
     */
    private float detaDegree(float src_x, float src_y, float target_x,
                             float target_y) {
        double degree = 0.0;
        float deta_x = target_x - src_x;
        float deta_y = target_y - src_y;
        // Example: a target 3 to the right of and 3 above the source gives deta_x 3, deta_y -3 and
        // a = 1, so 2π - π/4, which is 315 degrees.
        if (deta_x != 0.0f) {
            float a = Math.abs(deta_y / deta_x);
            if (deta_x > 0.0f) {
                if (deta_y >= 0.0f)
                    degree = Math.atan(a);
                else
                    degree = 2 * Math.PI - Math.atan(a);
            } else {// x坐标为负
                if (deta_y >= 0.0f)
                    degree = Math.PI - Math.atan(a);
                else
                    degree = Math.PI + Math.atan(a);
            }
        } else {
            // A target exactly on the source, with both deltas 0, falls to the else branch and
            // gives 270.
            if (deta_y > 0.0f)
                degree = 0.5 * Math.PI;
            else
                degree = 1.5 * Math.PI;
        }
        return (float) (degree * 180 / Math.PI);
    }

    private Bitmap bgImage;
    private Bitmap pointImage;
    private Paint bgPaint;

    public RoundSeekView(Context context) {
        super(context);
        init();
    }

    public RoundSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundSeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Read by setValue; touch down and move set it to true.
     */
    private boolean canChangle = true;
    /**
     * Running angle: set to the absolute touch angle on down, then advanced by each move's step.
     * Drawing and reported values use current_degree instead.
     */
    private float deta_degree;
    /**
     * Angle of the latest touch in 0..360, or the degrees set by setValue; onDraw rotates the
     * pointer by it, and touch values are derived from it.
     */
    private float current_degree;

    private void init() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setFilterBitmap(true);
        bgPaint.setDither(true);
        bgImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.fm_bottom_circle);
        pointImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.fm_circle_pointer);
    }

    private int centerX;
    private int centerY;
    private float x;
    private float y;
    private float imageWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The pointer is scaled to 90% of the width, and imageWidth, half of that, is its own
        // centre. The background is a w-by-w square whose centre meets the view centre. Example:
        // 200 by 200 gives a 180 px pointer, imageWidth 90 and the background at (0, 0).
        int width = (int) (w * 0.9f);
        imageWidth = width / 2f;
        int bg_width = w;
        x = centerX - bg_width / 2f;
        y = centerY - bg_width / 2f;
        bgImage = Bitmap.createScaledBitmap(bgImage, bg_width, bg_width, true);
        pointImage = Bitmap.createScaledBitmap(pointImage, width, width, true);
    }

    private onValueChangeListener listener;
    private float target_x;
    private float target_y;
    private float down_x;
    private float down_y;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are handled; any other action is consumed with no callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canChangle = true;
                down_x = event.getX();
                down_y = event.getY();
                // The press alone yields a value, so a tap sets the dial without any movement.
                deta_degree = detaDegree(centerX, centerY, down_x, down_y);

                // The drawn rotation is the touch angle, as on a move. Example value: a touch
                // straight below the centre gives 90/360*205 = 51, so 926.
                current_degree = deta_degree;
                if (listener != null) {
                    listener.onStartTouch();
                    int value = (int) (deta_degree / 360f * 205) + 875;
                    listener.onValueChangle(value, false);
                }
                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                canChangle = true;
                target_x = event.getX();
                down_x = target_x;
                target_y = event.getY();
                down_y = target_y;
                float d1 = detaDegree(centerX, centerY, target_x, target_y);
                // Step since the previous touch. A jump of more than 270 is taken as crossing the
                // 0/360 line: going from 350 to 5 gives -345, which is corrected to +15.
                float d = d1 - current_degree;
                if (d < -270)
                    d += 360;
                else if (d > 270)
                    d -= 360;
                deta_degree += d;
                // The remainder keeps the running angle within -360..360: 370 becomes 10 and -365
                // becomes -5.
                if (deta_degree > 360 || deta_degree < -360)
                    deta_degree = deta_degree % 360;
                // The pointer and the value follow the absolute angle, so the dial tracks the
                // finger rather than adding up steps.
                current_degree = d1;
                postInvalidate();
                if (listener != null) {
                    // 180 degrees gives 102, so 977; a touch straight above gives 270, so 1028.
                    int value = (int) (current_degree / 360f * 205) + 875;
                    listener.onValueChangle(value, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // isfinish is true only on release, which ends the touch.
                if (listener != null) {
                    int value = (int) (current_degree / 360f * 205) + 875;
                    listener.onValueChangle(value, true);
                    listener.onStopTouch();
                }
                break;
        }
        return true;
    }

    private Matrix mMatrix = new Matrix();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mMatrix.reset();
        mMatrix.setTranslate(centerX, centerY);
        // setRotate replaces the whole matrix. The result is a rotation about the pointer bitmap's
        // centre (imageWidth, imageWidth), then a shift that puts that centre on the view centre.
        mMatrix.setRotate(current_degree, imageWidth, imageWidth);
        mMatrix.postTranslate(centerX - imageWidth, centerY - imageWidth);
        canvas.drawBitmap(bgImage, x, y, bgPaint);
        canvas.drawBitmap(pointImage, mMatrix, bgPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // When both sides are AT_MOST the view becomes a square of the smaller bound, so 300 by
        // 500 gives 300 by 300. Exact sizes on both sides keep the result of super.onMeasure.
        if (widthMode == MeasureSpec.AT_MOST
                && heightMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, heightSize);
            setMeasuredDimension(widthSize, widthSize);
        } else if (widthMode != MeasureSpec.AT_MOST
                && heightMode == MeasureSpec.AT_MOST) {
            // An exact width paired with an AT_MOST height has its horizontal padding removed.
            widthSize = widthSize - getPaddingLeft() - getPaddingRight();
            setMeasuredDimension(widthSize, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST));
        }
    }

    public void setValue(int value) {
        if (canChangle) {
            // Values outside the range are ignored, and degrees are truncated: 977 gives 102 / 205
            // * 360 = 179.1, so 179, while 1080 gives 360, which draws like 875.
            if (value >= 875 && value <= 1080) {
                current_degree = (int) (((value - 875) / 205f) * 360);
                invalidate();
            }
        }
    }

    public interface onValueChangeListener {
        void onValueChangle(int value, boolean isfinish);

        void onStopTouch();

        void onStartTouch();
    }

    public void setOnValueChangeListener(onValueChangeListener listener) {
        this.listener = listener;
    }

    private void recycleImageBitmap() {
        if (bgImage != null) {
            bgImage.recycle(); //回收释放Bitmap占用的空间
            // Nulling the fields is what onAttachedToWindow checks to decide whether to decode the
            // bitmaps again.
            bgImage = null;
        }
        if (pointImage != null) {
            pointImage.recycle(); //回收释放Bitmap占用的空间
            pointImage = null;
        }
    }

    /**
     * Attached again, the view decodes the bitmaps recycled on detach; at the same size it gets no
     * onSizeChanged, so they are scaled here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bgImage == null) {
            init();
            if (getWidth() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleImageBitmap();
    }
}
