package dk.velberel.nemfoto.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class CustomBottomNavigationView extends BottomNavigationView {

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows count as a badge on the menu item at itemIndex. A count of 0 removes the badge.
     */
    public void setBadge(int count, int itemIndex) {
        int itemId = getMenu().getItem(itemIndex).getItemId();
        if (count > 0) {
            getOrCreateBadge(itemId).setNumber(count);
        } else {
            removeBadge(itemId);
        }
    }
}
