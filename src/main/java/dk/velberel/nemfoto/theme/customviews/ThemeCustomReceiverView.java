/*
 * Renders a text chip whose rounded background colour can be changed at run time. The constructors
 * inflate the layout, take the text view and its background drawable, and colour it receiver blue.
 * init sets the text.
 */
package dk.velberel.nemfoto.theme.customviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dk.velberel.nemfoto.R;

public class ThemeCustomReceiverView extends LinearLayout {
    public TextView tvText;
    public GradientDrawable gdBackground;


    public ThemeCustomReceiverView(Context context) {
        super(context);
        inflate(getContext(), R.layout.fragment_documentation_theme_receiver_item, this);
        initViews();
    }

    public ThemeCustomReceiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.fragment_documentation_theme_receiver_item, this);
        initViews();
    }

    private void initViews() {
        tvText = (TextView)findViewById(R.id.textview_documentation_theme_receiver_item);
        // The text view's background in the layout must be a GradientDrawable, or this cast
        // throws. Mutated, so recolouring one chip leaves the others sharing the resource alone.
        gdBackground = (GradientDrawable) tvText.getBackground().mutate();
        // Applied at construction, so the chip is blue before any caller sets a colour.
        setDefaultBackgroundColor();
    }

    private void setDefaultBackgroundColor() {
        gdBackground.setColor(ContextCompat.getColor(getContext(), R.color.receiver_blue));
    }

    public void init(String text) {
        tvText.setText(text);
    }

    /**
     * Recolours only the chip drawable behind the text rather than this layout's own background,
     * so the area around the chip is unaffected.
     */
    @Override
    public void setBackgroundColor(int color) {
        gdBackground.setColor(color);
    }
}
