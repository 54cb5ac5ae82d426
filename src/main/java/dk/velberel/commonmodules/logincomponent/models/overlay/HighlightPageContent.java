/*
 * Holds the texts for one overlay step: an explanation, a button label and an optional title. The
 * title is not set by the constructor and stays null until setTextTitle is called.
 */
package dk.velberel.commonmodules.logincomponent.models.overlay;

public class HighlightPageContent {
  public String textExplanation;
  public String textButton;
  public String textTitle;

  public HighlightPageContent(String textExplanation, String textButton) {
    this.textExplanation = textExplanation;
    this.textButton = textButton;
  }

  public String getTextButton() {
    return this.textButton;
  }

  public String getTextExplanation() {
    return this.textExplanation;
  }

  public String getTextTitle() {
    return this.textTitle;
  }

  public void setTextButton(String textButton) {
    this.textButton = textButton;
  }

  public void setTextTitle(String textTitle) {
    this.textTitle = textTitle;
  }
}
