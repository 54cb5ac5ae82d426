/*
 * Inflates a label and a SwitchCompat into itself. The listener given to setOnSwitchListener is
 * also kept in a field, so setSwitchChecked can detach it for a change made in code and attach it
 * again afterwards.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import dk.velberel.nemfoto.R;

/**
 * A label with a switch. Only the user's toggling reaches the listener; setSwitchChecked restores
 * a stored state silently.
 */
public class CustomToggleItemView extends LinearLayout {
    public TextView tvLabel;
    public SwitchCompat swToggle;
    /**
     * Null until setOnSwitchListener is called; setSwitchChecked then reattaches null, leaving the
     * switch without a listener as it was.
     */
    public CompoundButton.OnCheckedChangeListener listener;

    public CustomToggleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_toggle_item, this);
        tvLabel = findViewById(R.id.textview_view_toggle_item);
        swToggle = findViewById(R.id.switch_view_toggle_item);
    }

    public void init(String text) {
        tvLabel.setText(text);
    }

    public void setOnSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        swToggle.setOnCheckedChangeListener(listener);
    }

    public void setSwitchChecked(boolean checked) {
        // Detaching first stops setChecked from firing the listener. Without it, a restored state
        // would reach the listener as if the user had toggled it.
        swToggle.setOnCheckedChangeListener(null);
        swToggle.setChecked(checked);
        swToggle.setOnCheckedChangeListener(listener);
    }

    public boolean isSwitchChecked() {
        return swToggle.isChecked();
    }
}
