/*
 * Adds nothing to TabLayout; the constructor only passes the context and attributes through.
 */
package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
