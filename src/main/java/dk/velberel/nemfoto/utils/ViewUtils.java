package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The same padding in dp on all four sides.
     */
    public static void setPadding(ViewGroup view, int dp, Context context) {
        int px = dpToPx(dp, context);
        view.setPadding(px, px, px, px);
    }

    /**
     * The direct children whose tag, as a string, is one of the given tags.
     */
    public static ArrayList<View> getViewsByTags(ViewGroup root, ArrayList<String> tags) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getTag() != null && tags.contains(String.valueOf(child.getTag()))) {
                views.add(child);
            }
        }
        return views;
    }
}
