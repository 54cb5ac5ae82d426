// Stand-in for the PinLockView library's indicator: one dot per PIN digit, filled for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {

    /**
     * FIXED is the only type in this stub, whereas the library also offers FILL and
     * FILL_WITH_ANIMATION.
     */
    public enum IndicatorType {
        FIXED
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 6 * getResources().getDisplayMetrics().density;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    public IndicatorDots(Context context, AttributeSet attrs) {
        // This stub passes the attributes on to View only, whereas the library reads dot size,
        // spacing and backgrounds from them.
        super(context, attrs);
        paint.setStrokeWidth(radius / 3);
    }

    /** FIXED, the only type here, always shows one dot per digit of the PIN length. */
    public void setIndicatorType(IndicatorType type) {
    }

    void update(int pinLength, int filled) {
        this.pinLength = pinLength;
        this.filled = filled;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (pinLength * radius * 4), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        float x = (getWidth() - step * pinLength) / 2 + step / 2;
        for (int i = 0; i < pinLength; i++, x += step) {
            paint.setStyle(i < filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            paint.setColor(i < filled ? Color.DKGRAY : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
