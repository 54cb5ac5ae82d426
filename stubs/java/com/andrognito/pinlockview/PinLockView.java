// Stand-in for the PinLockView library's keypad: ten digit buttons and a delete button, built in code.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {

    private static final String DELETE = "\u232B";

    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context) {
        this(context, null);
    }

    /**
     * This stub ignores XML attributes, so the length stays 4 until setPinLength is called. The
     * library reads attributes such as pinLength, and its keypad is a RecyclerView rather than
     * rows of buttons.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                String key = keys[row * 3 + column];
                Button button = new Button(context);
                button.setText(key);
                button.setTextSize(22);
                button.setVisibility(key.isEmpty() ? INVISIBLE : VISIBLE);
                button.setOnClickListener(view -> onKey(key));
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        updateDots();
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        resetPinLockView();
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin.setLength(0);
        updateDots();
    }

    private void onKey(String key) {
        if (key.equals(DELETE)) {
            if (pin.length() == 0) {
                return;
            }
            pin.setLength(pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin.append(key);
        } else {
            return;
        }
        updateDots();
        if (listener == null) {
            return;
        }
        String entered = pin.toString();
        if (entered.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onPinChange(entered.length(), entered);
            if (entered.length() == pinLength) {
                listener.onComplete(entered);
            }
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.update(pinLength, pin.length());
        }
    }
}
