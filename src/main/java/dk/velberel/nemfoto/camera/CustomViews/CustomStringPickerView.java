package dk.velberel.nemfoto.camera.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picker over a list of texts; its value is the index of the shown text.
 */
public class CustomStringPickerView extends NumberPicker {

    public CustomStringPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String[] items) {
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
        // The texts are picked, never typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * setValue does not call the OnValueChangeListener, so only a user's change reaches it.
     */
    public void setSelectedItem(int index) {
        setValue(index);
    }
}
