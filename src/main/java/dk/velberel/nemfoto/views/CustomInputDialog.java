/*
 * Builds an AlertDialog.Builder whose content is an inflated layout holding one EditText.
 * getInputValue reads whatever is typed there at the moment it is called.
 */
package dk.velberel.nemfoto.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import dk.velberel.nemfoto.R;

/**
 * Alert builder with one text field. An empty message is left out.
 */
public class CustomInputDialog extends AlertDialog.Builder {
    public EditText etInput;

    public CustomInputDialog(Context context, String title, String message, String placeholder) {
        super(context);
        // Inflated with a null parent because the builder, not an existing view group, will host
        // this view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_input_dialog, null);
        etInput = view.findViewById(R.id.edittext_view_input_dialog);
        etInput.setHint(placeholder);
        setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            setMessage(message);
        }
        setView(view);
    }

    /**
     * Gives an empty string when nothing is typed; the hint text is never returned.
     */
    public String getInputValue() {
        return etInput.getText().toString();
    }
}
