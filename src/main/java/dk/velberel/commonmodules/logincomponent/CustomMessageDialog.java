package dk.velberel.commonmodules.logincomponent;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog builder preset with a title and a message.
 */
public class CustomMessageDialog extends AlertDialog.Builder {
  public CustomMessageDialog(Context context, String title, String message) {
    super(context);
    setTitle(title);
    setMessage(message);
  }
}
