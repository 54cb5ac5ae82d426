/*
 * Draws a dimmed full-screen layer over the activity's content view, with a rounded hole around
 * the current page's focus view and a white text box in the half of the screen away from that
 * hole. showOverlay builds the views and shows the first content. The button calls showNext, which
 * steps contentIndex through the current page's contents and then pageIndex through the pages. It
 * redraws through showContent and removes the layer after the last content. pageIndex and
 * contentIndex are read by both the drawing code and the stepping code.
 */
package dk.velberel.commonmodules.logincomponent;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPage;
import dk.velberel.commonmodules.logincomponent.models.overlay.HighlightPageContent;

import java.util.List;

/**
 * Full-screen coach-mark overlay over the activity. It dims the screen, leaves the current page's
 * focus view (if any) undimmed, and shows the page's contents one at a time. Each button press
 * moves to the next content, then to the next page; after the last one the overlay closes.
 */
public class OverlayController {
  public final Activity activity;
  public final List<HighlightPage> pages;
  public FrameLayout overlay;
  public LinearLayout box;
  public TextView tvTitle;
  public TextView tvExplanation;
  public Button button;
  /**
   * Both start at 0 and are never reset, so the tour runs once per controller.
   */
  public int pageIndex;
  public int contentIndex;

  public OverlayController(Activity activity, List<HighlightPage> pages) {
    this.activity = activity;
    this.pages = pages;
  }

  public void showOverlay() {
    // Returns at once while a layer exists, and also after the layer was closed, because overlay
    // is not cleared on removal; an empty page list shows nothing.
    if (this.overlay != null || this.pages.isEmpty()) return;
    final float density = this.activity.getResources().getDisplayMetrics().density;
    // 16 dp in pixels; it sets the hole's margin and corner radius, and doubled it sets the box's
    // margins.
    final int padding = Math.round(16 * density);

    this.overlay = new FrameLayout(this.activity) {
      final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      final Path path = new Path();

      @Override
      protected void dispatchDraw(Canvas canvas) {
        // Even-odd filling leaves a hole over the focus view in the dimmed layer.
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        View focusView = pages.get(pageIndex).getFocusView();
        if (focusView != null && focusView.isShown()) {
          int[] focus = new int[2];
          int[] self = new int[2];
          focusView.getLocationInWindow(focus);
          getLocationInWindow(self);
          // Converts the focus position to overlay coordinates and widens it by half the padding
          // on each side. With padding 32, the focus at (100, 200) and the overlay at (0, 0), the
          // hole starts at (84, 184) and is 32 px wider and taller than the view.
          float left = focus[0] - self[0] - padding / 2f;
          float top = focus[1] - self[1] - padding / 2f;
          path.addRoundRect(left, top, left + focusView.getWidth() + padding, top + focusView.getHeight() + padding, padding, padding, Path.Direction.CW);
        }
        paint.setColor(Color.argb(190, 0, 0, 0));
        canvas.drawPath(path, paint);
        // Children are drawn after the dim layer, so the text box stays undimmed on top.
        super.dispatchDraw(canvas);
      }
    };
    this.overlay.setWillNotDraw(false);
    // Swallows touches so the screen below cannot be used while the overlay shows.
    this.overlay.setClickable(true);

    this.box = new LinearLayout(this.activity);
    this.box.setOrientation(LinearLayout.VERTICAL);
    this.box.setBackgroundColor(Color.WHITE);
    this.box.setPadding(padding, padding, padding, padding);
    this.tvTitle = new TextView(this.activity);
    this.tvTitle.setTextColor(Color.BLACK);
    this.tvTitle.setTextSize(20);
    this.tvExplanation = new TextView(this.activity);
    this.tvExplanation.setTextColor(Color.BLACK);
    this.tvExplanation.setPadding(0, padding / 2, 0, padding);
    this.button = new Button(this.activity);
    this.button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNext();
      }
    });
    this.box.addView(this.tvTitle);
    this.box.addView(this.tvExplanation);
    this.box.addView(this.button);

    FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    boxParams.setMargins(padding * 2, padding * 2, padding * 2, padding * 2);
    this.overlay.addView(this.box, boxParams);
    ((ViewGroup) this.activity.findViewById(android.R.id.content)).addView(this.overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    showContent();
  }

  private void showContent() {
    HighlightPage page = this.pages.get(this.pageIndex);
    // Each page needs at least one content; an empty contents list makes get(0) throw.
    HighlightPageContent content = page.getContents().get(this.contentIndex);
    this.tvTitle.setText(content.getTextTitle());
    this.tvTitle.setVisibility(content.getTextTitle() == null ? View.GONE : View.VISIBLE);
    this.tvExplanation.setText(content.getTextExplanation());
    this.button.setText(content.getTextButton());

    // The text box sits in the half of the screen away from the focus view.
    int gravity = Gravity.CENTER_VERTICAL;
    View focusView = page.getFocusView();
    if (focusView != null && focusView.isShown()) {
      int[] focus = new int[2];
      focusView.getLocationInWindow(focus);
      // Compares the focus view's vertical centre with half the root view's height. With a root
      // 2000 px tall and a focus from 1500 to 1600, the centre 1550 is past 1000, so the box goes
      // to the top.
      gravity = focus[1] + focusView.getHeight() / 2 > this.overlay.getRootView().getHeight() / 2 ? Gravity.TOP : Gravity.BOTTOM;
    }
    ((FrameLayout.LayoutParams) this.box.getLayoutParams()).gravity = gravity;
    this.box.requestLayout();
    // Triggers dispatchDraw again, so the hole follows the new page's focus view.
    this.overlay.invalidate();
  }

  private void showNext() {
    // With pages of 2 and 1 contents, the presses move from (0,0) to (0,1) to (1,0), then past the
    // end, which closes the layer.
    if (++this.contentIndex >= this.pages.get(this.pageIndex).getContents().size()) {
      this.contentIndex = 0;
      this.pageIndex++;
    }
    if (this.pageIndex < this.pages.size()) {
      showContent();
    } else {
      ((ViewGroup) this.overlay.getParent()).removeView(this.overlay);
    }
  }
}
