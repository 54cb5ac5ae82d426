// Stand-in for the AlphabetIndex Fast Scroll RecyclerView library: a RecyclerView with an index bar of its adapter's sections; touching a letter scrolls to that section.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the index bar from the adapter's sections and scrolls when a letter is touched, but never
 * shows the enlarged preview letter that the library can display.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final RectF bar = new RectF();
    private float transparentValue = 0.6f;
    private int textColor = Color.WHITE;
    private int highlightColor = Color.BLACK;
    private boolean highlightVisible;
    private float cornerRadius = 5 * density;
    private float barWidth = 20 * density;
    private Object[] sections = new Object[0];
    private int touchedSection = -1;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * Only the RecyclerView's own XML attributes are read here, so the bar's look comes from the
     * setters alone, whereas the library also reads its index-bar attributes from layout XML.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexBarTransparentValue(float value) {
        transparentValue = value;
        invalidate();
    }

    public void setIndexBarTextColor(int colorRes) {
        textColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setIndexbarHighLateTextColor(int colorRes) {
        highlightColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setIndexBarHighLateTextVisibility(boolean visible) {
        highlightVisible = visible;
        invalidate();
    }

    /** In dp. */
    public void setIndexBarCornerRadius(int radius) {
        cornerRadius = radius * density;
        invalidate();
    }

    /** In pixels. */
    public void setIndexbarWidth(float width) {
        barWidth = width;
        invalidate();
    }

    private void loadSections() {
        Adapter<?> adapter = getAdapter();
        Object[] loaded = adapter instanceof SectionIndexer && adapter.getItemCount() > 0
                ? ((SectionIndexer) adapter).getSections() : null;
        sections = loaded != null ? loaded : new Object[0];
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        loadSections();
        if (sections.length == 0) {
            return;
        }
        float margin = 4 * density;
        bar.set(getWidth() - barWidth - margin, margin, getWidth() - margin, getHeight() - margin);
        paint.setColor(Color.argb(Math.round(255 * transparentValue), 0, 0, 0));
        canvas.drawRoundRect(bar, cornerRadius, cornerRadius, paint);
        float step = bar.height() / sections.length;
        paint.setTextSize(Math.min(14 * density, step * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            paint.setColor(highlightVisible && i == touchedSection ? highlightColor : textColor);
            paint.setFakeBoldText(i == touchedSection);
            float baseline = bar.top + step * i + (step - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), baseline, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return touchedSection >= 0 || isOnBar(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isOnBar(event)) {
            scrollToSection(event.getY());
            return true;
        }
        if (touchedSection < 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollToSection(event.getY());
        } else if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            touchedSection = -1;
            invalidate();
        }
        return true;
    }

    private boolean isOnBar(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && sections.length > 0
                && bar.contains(event.getX(), event.getY());
    }

    private void scrollToSection(float y) {
        loadSections();
        if (sections.length == 0) {
            return;
        }
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        touchedSection = Math.max(0, Math.min(section, sections.length - 1));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(touchedSection);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        invalidate();
    }
}
