package Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ralbelia.btw.qh.fenda.R;

/**
 * A few vertical bars that rise and fall while the row's song plays, and stand still otherwise.
 */
public class PlayingAnimationBar extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 80;

    private Paint barPaint;// 画笔
    private boolean isPlaying;// 是否在播放
    private int step;// 动画帧数

    public PlayingAnimationBar(Context context) {
        super(context);
        init();
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);
        barPaint.setColor(getResources().getColor(R.color.start_green));
    }

    /**
     * 开始或停止动画
     */
    public void setPlayAnimation(boolean play) {
        isPlaying = play;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // Bars and gaps share the width, e.g. 3 bars of 4 px with 2 px gaps in 16 px.
        float barWidth = width / (BAR_COUNT * 1.5f - 0.5f);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar follows its own phase; a still bar stands at half height.
            float level = 0.5f;
            if (isPlaying) {
                level = 0.6f + 0.4f * (float) Math.sin(step * 0.5 + i * 2.1);
            }
            float x = left + i * barWidth * 1.5f;
            canvas.drawRect(x, top + height * (1 - level), x + barWidth, top + height, barPaint);
        }
        // The next frame is asked for only while playing. A detached or hidden view is not drawn,
        // so the loop stops there too and starts again when the view is drawn next.
        if (isPlaying) {
            step++;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
