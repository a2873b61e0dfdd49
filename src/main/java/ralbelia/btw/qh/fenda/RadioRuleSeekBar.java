/*
 * Custom view that draws a horizontal rule bitmap with a draggable toggle bitmap and maps the
 * toggle position to an int from 87500 to 108000. The track runs from pointWidth to width minus
 * pointWidth, so the toggle's centre never leaves the view. A finished touch inside the track
 * moves the toggle and reports the mapped value to the listener, while setProgress applies the
 * inverse mapping. Bitmaps are decoded when the size changes and recycled on detach.
 */
package ralbelia.btw.qh.fenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RadioRuleSeekBar extends View {
    private float touchX;
    private Paint mPaint;
    private Bitmap ruleBitMap;
    private Bitmap pointBitmap;
    /**
     * Half of the toggle bitmap's width; it is both the toggle's centre offset and the margin at
     * each end of the track.
     */
    private float pointWidth;
    private int mProgress;
    private OnSeekBarProgressChange mOnSeekBarProgressChange;

    public RadioRuleSeekBar(Context context) {
        this(context, null);
        init();
    }

    public RadioRuleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RadioRuleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as they are, whatever their mode, so the view fills the space it is
        // offered.
        int wi = MeasureSpec.getSize(widthMeasureSpec);
        int hi = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wi, hi);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.radio_toggle);
        pointWidth = pointBitmap.getWidth() / 2.0f;
        ruleBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.radio_progress_bar);
        // The rule is two half-toggles narrower than the view and 60% of its height; the toggle
        // keeps its width but is stretched to full height.
        ruleBitMap = Bitmap.createScaledBitmap(ruleBitMap, w - pointBitmap.getWidth(), (int) (h * 0.6f), true);
        pointBitmap = Bitmap.createScaledBitmap(pointBitmap, pointBitmap.getWidth(), h, true);
        // A size change puts the toggle back at the left end of the track.
        touchX = pointWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top edge works out to a quarter of the height, so the 0.6-high rule spans from 25%
        // to 85% of the view.
        canvas.drawBitmap(ruleBitMap, pointWidth, getHeight() - getHeight() * 0.5f - getHeight() * 0.5f * 0.5f, mPaint);
        canvas.drawBitmap(pointBitmap, touchX - pointWidth, 0, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            // Only the release is handled, so the toggle jumps to where the finger lifts rather
            // than following a drag.
            case MotionEvent.ACTION_UP:
                // A release outside the track is ignored, yet still consumed.
                if (x < pointWidth || x > getWidth() - pointWidth) return true;
                touchX = x;
                // Example: with width 1040 and pointWidth 20, a release at x=520 gives
                // (500/1000)×20500 + 87500 = 97750.
                mProgress = (int) (87500 + 20500 * ((x - pointWidth) / (getWidth() - 2 * pointWidth)));
                mOnSeekBarProgressChange.onProgressChange(mProgress);
                invalidate();
                break;
        }
        // Returning true for every action, including ACTION_DOWN, is what lets the view receive
        // the later ACTION_UP.
        return true;
    }


    public void setProgress(int progress) {
        // The inverse of the touch mapping: 97750 gives 0.5 × 1000 + 20 = 520 for the same width;
        // this relies on the width already being known.
        touchX = ((progress - 87500) / 20500f) * (getWidth() - 2 * pointWidth) + pointWidth;
        invalidate();
    }

    public void setOnSeekBarProgressChange(OnSeekBarProgressChange mOnSeekBarProgressChange) {
        this.mOnSeekBarProgressChange = mOnSeekBarProgressChange;
    }

    /**
     * Attached again at the same size, the view gets no onSizeChanged, so the bitmaps recycled on
     * detach are decoded here; the toggle keeps its place.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ruleBitMap == null && getWidth() > 0) {
            // touchX is saved and restored because onSizeChanged resets it to the left end.
            float x = touchX;
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            touchX = x;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ruleBitMap != null) {
            ruleBitMap.recycle();
            ruleBitMap = null;
        }
        if (pointBitmap != null) {
            pointBitmap.recycle();
            pointBitmap = null;
        }
    }

    public interface OnSeekBarProgressChange {
        void onProgressChange(int progress);
    }
}
