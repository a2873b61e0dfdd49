/*
 * Draws a horizontal brightness slider: a track shading from black to the current hue and
 * saturation at full brightness, with a round thumb filled with the current colour. The thumb's x
 * position and the V component of colorHSV move together. Touches move the thumb and derive V from
 * it, while setColor, setWhiteColor and setYellowColor set the HSV values and place the thumb. All
 * geometry comes from onSizeChanged, which must run before touch positions map to values.
 */
package Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.btw.aconatic.R;

public class ColorSeekBar extends View {
    private OnSeekBarVolueChanleListener volueChanleListener;

    private Paint seekBarPaint;
    private Paint roundPaint;
    private Paint currentPaint;
    private Paint strokePaint;

    /**
     * Half the view height after onSizeChanged; it is both the track thickness and the inset of
     * each track end, so a thumb of the same radius stays inside the view.
     */
    private float seekHight = 0;
    private float wheelRadius = 0;
    private float touchX = 0;
    private float centreY = 0;
    private int mWidth = 0;
    private int mHight = 0;
    /**
     * Hue, saturation, value: hue 1, saturation 1, value 0 draws black, matching the thumb's start
     * at the left end of the track.
     */
    private float[] colorHSV = new float[]{1, 1, 0};
    private float roundStroke = 0;

    public ColorSeekBar(Context context) {
        super(context, null);
        initView();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化画笔
     */
    private void initView() {
        roundStroke = getResources().getDimension(R.dimen.color_round_stroke);
        seekBarPaint = new Paint();
        seekBarPaint.setStrokeCap(Paint.Cap.ROUND);
        seekBarPaint.setAntiAlias(true);
        seekBarPaint.setStyle(Paint.Style.FILL);
        /** 防止抖动和毛糙 */
        seekBarPaint.setDither(true);

        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(Color.argb(200, 255, 255, 255));
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        roundPaint.setDither(true);

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentPaint.setDither(true);
        currentPaint.setColor(Color.RED);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(roundStroke);


        color = Color.RED;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHight = h;
        mWidth = w;
        seekHight = 0.5f * h;
        wheelRadius = 0.5f * h;
        touchX = 0.5f * h;
        centreY = 0.5f * h;
        seekBarPaint.setStrokeWidth(seekHight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Touches in the end insets are consumed but change nothing. Example: height 40 and width
        // 240 give seekHight 20, so only x from 20 to 220 counts.
        if (x < seekHight || x > getWidth() - seekHight)
            return true;
        touchX = x;
        invalidate();
        if (volueChanleListener != null) {
            // V is the fraction of the usable track: in that example x 120 gives (120 - 20) / 200
            // = 0.5.
            colorHSV[2] = (x - seekHight) / (getWidth() - seekHight - seekHight);
            volueChanleListener.onVolueChange(Color.HSVToColor(colorHSV), colorHSV[2]);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient spans the full view width and is rebuilt on each draw, so hue or saturation
        // changes from setColor appear on the next redraw.
        LinearGradient linearGradient = new LinearGradient(0, mHight / 2, mWidth, mHight / 2, new int[]{Color.BLACK, Color.HSVToColor(new float[]{colorHSV[0], colorHSV[1], 1})}, null, Shader.TileMode.CLAMP);
        seekBarPaint.setShader(linearGradient);
        currentPaint.setColor(Color.HSVToColor(colorHSV));
        //绘制中间线
        canvas.drawLine(seekHight, centreY, getWidth() - seekHight, centreY, seekBarPaint);
        //绘制圆
        canvas.drawCircle(touchX, centreY, wheelRadius, roundPaint);
        //绘制当前显示的颜色
        canvas.drawCircle(touchX, centreY, wheelRadius * 0.6f, currentPaint);
        //绘制边框
        canvas.drawCircle(touchX, centreY, wheelRadius - roundStroke, strokePaint);
    }

    public void setOnSeekBarVolueChanleListener(OnSeekBarVolueChanleListener volueChanleListener) {
        this.volueChanleListener = volueChanleListener;
    }

    public interface OnSeekBarVolueChanleListener {
        void onVolueChange(int color, float hsv);
    }

    /**
     * Holds the last value given to setColor, or red from initView; touches, setWhiteColor and
     * setYellowColor leave it unchanged, and getColor returns it.
     */
    private int color;

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, colorHSV);
        // Inverse of the touch formula: V 0.5 with width 240 and seekHight 20 puts the thumb at
        // 0.5 * 200 + 20 = 120. Before layout, width and seekHight are both 0, so touchX becomes
        // 0.
        touchX = colorHSV[2] * (getWidth() - seekHight - seekHight) + seekHight;
        invalidate();
    }

    public void setWhiteColor() {
        Color.colorToHSV(Color.WHITE, colorHSV);
        touchX = getWidth() - seekHight;
        invalidate();
    }

    public void setYellowColor() {
        // Hue 35, saturation 0.81 and full value; V is 1, so the thumb goes to the right end of
        // the track.
        colorHSV[0] = 35f;
        colorHSV[1] = 0.81f;
        colorHSV[2] = 1f;
        touchX = getWidth() - seekHight;
        invalidate();
    }

    public int getColor() {
        return color;
    }
}
