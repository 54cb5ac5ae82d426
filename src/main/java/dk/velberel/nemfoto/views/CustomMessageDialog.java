package dk.velberel.nemfoto.views;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert builder with a title and a message. Buttons are added by the caller.
 */
public class CustomMessageDialog extends AlertDialog.Builder {

    public CustomMessageDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }
}
