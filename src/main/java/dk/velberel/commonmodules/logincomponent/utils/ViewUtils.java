/*
 * Builds page-indicator dots as coloured oval views inside a given LinearLayout.
 */
package dk.velberel.commonmodules.logincomponent.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import dk.velberel.commonmodules.logincomponent.R;

/**
 * View helpers of the login screen.
 */
public class ViewUtils {
  /**
   * Redraws the holder with one dot per page; with highlightSelected the dot at selected stands out.
   */
  public static void changeDot(int count, LinearLayout holder, int selected, boolean highlightSelected) {
    // Clearing first means repeated calls replace the dots instead of adding more.
    holder.removeAllViews();
    int size = Math.round(8 * holder.getResources().getDisplayMetrics().density);
    for (int i = 0; i < count; i++) {
      GradientDrawable dot = new GradientDrawable();
      dot.setShape(GradientDrawable.OVAL);
      dot.setColor(ContextCompat.getColor(holder.getContext(), highlightSelected && i == selected ? R.color.azure_blue : R.color.light_gray));
      View dotView = new View(holder.getContext());
      dotView.setBackground(dot);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
      // Dots are 8 dp with a 4 dp margin on every side, so each takes 16 dp; at density 2 that
      // gives 16 px dots placed every 32 px. A selected index outside 0 to count-1 highlights
      // none.
      params.setMargins(size / 2, size / 2, size / 2, size / 2);
      holder.addView(dotView, params);
    }
  }
}
