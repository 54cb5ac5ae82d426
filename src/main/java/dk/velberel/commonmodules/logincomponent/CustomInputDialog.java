/*
 * Builds an AlertDialog whose custom view stacks a single-line text field above a spinner that
 * starts hidden. Callers read the trimmed entry with getInputValue and show the spinner through
 * getProgressBar while they act on the entry.
 */
package dk.velberel.commonmodules.logincomponent;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog builder with a title, a message, one text field and a progress bar that is hidden until
 * the caller shows it.
 */
public class CustomInputDialog extends AlertDialog.Builder {
  public final EditText input;
  public final ProgressBar progressBar;

  public CustomInputDialog(Context context, String title, String message, String placeholder) {
    super(context);
    setTitle(title);
    setMessage(message);

    // 20 dp of side padding in pixels, e.g. 40 px at density 2; top and bottom stay 0.
    int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(padding, 0, padding, 0);

    this.input = new EditText(context);
    this.input.setHint(placeholder);
    this.input.setSingleLine();
    layout.addView(this.input);

    this.progressBar = new ProgressBar(context);
    this.progressBar.setVisibility(View.GONE);
    layout.addView(this.progressBar);
    setView(layout);
  }

  public void setInputType(int inputType) {
    this.input.setInputType(inputType);
  }

  public String getInputValue() {
    // Trimmed, so "  abc " reads as "abc" and blank input gives an empty string.
    return this.input.getText().toString().trim();
  }

  public View getProgressBar() {
    return this.progressBar;
  }
}
