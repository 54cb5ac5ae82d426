/*
 * A RelativeLayout that inflates the task item layout into itself from either constructor, so it
 * can be built in code or from XML without keeping any state of its own.
 */
package dk.velberel.nemfoto.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import dk.velberel.nemfoto.R;

public class CustomTaskItemView extends RelativeLayout {

    public CustomTaskItemView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_custom_task_item, this);
    }

    public CustomTaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_custom_task_item, this);
    }

    public void setIcon() {
    }
}
