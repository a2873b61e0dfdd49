package indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with a letter index down its right edge. The letters come from the adapter's
 * SectionIndexer, and touching one jumps to the first row of that section.
 */
public class IndexableListView extends ListView {

    private boolean mIsFastScrollEnabled;// 是否显示索引
    private boolean mIsIndexing;// 手指是否在索引上
    private Paint mIndexPaint;
    private float mIndexWidth;

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mIndexWidth = 20 * density;
        mIndexPaint = new Paint();
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setColor(Color.GRAY);
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows or hides the letter index instead of the platform's fast scroller.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIsFastScrollEnabled = enabled;
        invalidate();
    }

    /**
     * The indexer of the adapter, or null while the index is off or has no letters.
     * ScaleInAnimationAdapter passes SectionIndexer on to the adapter it wraps, so the wrapper
     * itself is the indexer.
     */
    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        if (mIsFastScrollEnabled && adapter instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (sections != null && sections.length > 0) {
                return (SectionIndexer) adapter;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionIndexer indexer = getIndexer();
        if (indexer == null) {
            return;
        }
        Object[] sections = indexer.getSections();
        // The letters share the height evenly, e.g. 27 letters of 20 px in 540 px.
        float letterHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
        mIndexPaint.setTextSize(Math.min(letterHeight * 0.8f, mIndexWidth * 0.7f));
        float x = getWidth() - getPaddingRight() - mIndexWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            float y = getPaddingTop() + letterHeight * (i + 0.5f) - (mIndexPaint.ascent() + mIndexPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, mIndexPaint);
        }
    }

    /**
     * A press on the index strip is kept from the rows, so the list does not click or scroll.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInIndex(ev.getX())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInIndex(ev.getX())) {
                    mIsIndexing = true;
                    selectSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    selectSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isInIndex(float x) {
        return getIndexer() != null && x >= getWidth() - getPaddingRight() - mIndexWidth;
    }

    /**
     * Jumps to the section under the finger. A finger above or below the strip picks the first
     * or last letter.
     */
    private void selectSection(float y) {
        SectionIndexer indexer = getIndexer();
        if (indexer == null) {
            return;
        }
        int count = indexer.getSections().length;
        float letterHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        int section = (int) ((y - getPaddingTop()) / letterHeight);
        section = Math.max(0, Math.min(count - 1, section));
        setSelection(indexer.getPositionForSection(section));
    }
}
