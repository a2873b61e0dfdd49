/*
 * Draws a filled circle of wheelRadius at the view centre and, while an animation runs, grows its
 * radius toward 1.2 times that. startAnimation(true) runs barAnimation, a one-second grow and
 * shrink repeated until startAnimation(false), and draws a grey ring over the circle.
 * startClickAnimation runs a single 300 ms grow and shrink without the ring. Both animations set
 * animationRadius through BarAnimation, and onDraw picks the radius from the isAnimation and
 * isClickAnimation flags.
 */
package Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ralbelia.btw.qh.fenda.R;

public class RoundnessView extends View {

    private Paint wheelPaint, linePaint;// 画笔
    private float wheelRadius;// 半徑大小
    private int wheelColor;// 颜色
    private boolean isAnimation;// 是否开启动画
    private BarAnimation barAnimation;
    private float animationRadius;// 动画半径
    private float zoomNumber;// 动画半径缩放的大小
    /**
     * Set while the click animation runs; it hides the grey ring.
     */
    private boolean isClickAnimation;

    private float lineWidth;

    /**
     * 动画效果
     */
    public void startAnimation(boolean isStart) {
        isAnimation = isStart;
        if (isStart) {
            animationRadius = wheelRadius;
            // The peak growth is 20% of the radius, for example 2 px for a 10 px radius.
            zoomNumber = animationRadius * 0.2f;
            // A view holds one animation at a time, so this replaces a click animation that is
            // still running.
            startAnimation(barAnimation);
        } else {
            // With isAnimation false, the redraw goes back to the plain circle at wheelRadius.
            clearAnimation();
            invalidate();
        }
    }

    public void startClickAnimation() {
        isClickAnimation = true;
        isAnimation = true;
        BarAnimation clickAnimation = new BarAnimation();
        clickAnimation.setDuration(300);
        // REVERSE with one repeat plays the growth forward once and backward once, 600 ms in
        // total.
        clickAnimation.setRepeatMode(Animation.REVERSE);
        clickAnimation.setRepeatCount(1);
        animationRadius = wheelRadius;
        zoomNumber = animationRadius * 0.2f;
        startAnimation(clickAnimation);
        clickAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both flags become false, so onDraw returns to the plain circle, and a pulse that
                // this click replaced does not resume.
                isClickAnimation = false;
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public boolean getIsAnimation() {
        // True from startAnimation(true) or startClickAnimation until startAnimation(false) or the
        // end of the click.
        return isAnimation;
    }

    public RoundnessView(Context context) {
        super(context);
        init(null);
    }

    public RoundnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Load attributes
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundnessView);
        // The radius defaults to 10 px and the colour to opaque green.
        wheelRadius = a.getDimension(R.styleable.RoundnessView_roundRadius, 10);
        wheelColor = a.getColor(R.styleable.RoundnessView_roundColor, Color.GREEN);
        a.recycle();

        // init data
        animationRadius = wheelRadius;
        zoomNumber = animationRadius * 0.2f;

        wheelPaint = new Paint();
        wheelPaint.setStyle(Paint.Style.FILL);
        wheelPaint.setAntiAlias(true);
        wheelPaint.setColor(wheelColor);

        // 创建动画
        barAnimation = new BarAnimation();
        barAnimation.setRepeatMode(Animation.REVERSE);
        // It pulses until startAnimation(false).
        barAnimation.setRepeatCount(Animation.INFINITE);
        barAnimation.setDuration(1000);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // The ring's stroke width, also counted in onMeasure.
        lineWidth = getResources().getDimension(com.btw.aconatic.R.dimen.color_view_width);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.rgb(200, 200, 200));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 不断改变动画半徑呈現(放大缩小)动画效果
     */
    private class BarAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // A frame at exactly 1 is skipped and keeps the previous radius. Example: t 0.5 with
            // radius 10 gives 10 + 2 * 0.5 = 11.
            if (interpolatedTime < 1.0f) {
                animationRadius = wheelRadius + zoomNumber * interpolatedTime;
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // based on the width that we calculate from the radius
        int desiredWidth = ((int) wheelRadius) * 2 + getPaddingLeft() + getPaddingRight();
        // based in the height that we calculate from the radius
        int desiredHeight = ((int) wheelRadius) * 2 + getPaddingTop() + getPaddingBottom();

        int myWidth = Math.min(desiredWidth, desiredHeight);

        setMeasuredDimension(myWidth, myWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isAnimation) {
            // The fill and the ring share the animated radius; the ring is drawn only during the
            // pulse.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, animationRadius, wheelPaint);
            if (!isClickAnimation)
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, animationRadius, linePaint);
        } else
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, wheelRadius, wheelPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Leaves room for the largest animated radius plus the ring stroke on each side: radius 10
        // and a 2 px stroke give (10 + 2 + 2) * 2 = 28 px square.
        setMeasuredDimension((int) (wheelRadius * 2 + zoomNumber * 2 + lineWidth * 2), (int) (wheelRadius * 2 + zoomNumber * 2 + lineWidth * 2));
    }

    /*
     * setter color of wheel view
     */
    public void setWheelViewColor(int color) {
        wheelColor = color;
        // Only the fill colour changes; the ring stays light grey.
        wheelPaint.setColor(wheelColor);
        invalidate();
    }

    /*
     * getter color of wheel view
     */
    public int getWheelViewColor() {
        return wheelColor;
    }
}
