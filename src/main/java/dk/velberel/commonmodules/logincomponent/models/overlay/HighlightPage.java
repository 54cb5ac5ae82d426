/*
 * Pairs one view to highlight with the list of explanation texts shown for it in an overlay page.
 */
package dk.velberel.commonmodules.logincomponent.models.overlay;

import android.view.View;

import java.util.List;

public class HighlightPage {
  public List<HighlightPageContent> contents;
  public View focusView;

  public HighlightPage(View focusView, List<HighlightPageContent> contents) {
    this.focusView = focusView;
    this.contents = contents;
  }

  public List<HighlightPageContent> getContents() {
    return this.contents;
  }

  public View getFocusView() {
    return this.focusView;
  }
}
