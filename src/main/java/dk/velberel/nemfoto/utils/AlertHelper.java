/*
 * Shows a modal alert in the platform Material alert style telling the user there is not enough
 * storage to save a file, with an alert icon and one button.
 */
package dk.velberel.nemfoto.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.nemfoto.R;

public class AlertHelper {
    /**
     * The dialog is built and shown at once and not returned, so only its button or the user can
     * close it.
     */
    public static void showNotEnoughStorageToSaveFileAlert(final Context context) {
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(R.string.alert_not_enough_room_title)
                .setMessage(R.string.alert_not_enough_room_message)

                .setPositiveButton(R.string.permission_alert_no_access_ok_button, new DialogInterface.OnClickListener() {
                    // Dismissing is the only action, so pressing the button changes no other
                    // state.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).

                        setIcon(android.R.drawable.ic_dialog_alert).

                        show();
    }
}
