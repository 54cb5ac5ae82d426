/*
 * Builds dialogs and dialog item models: a one-button message dialog through CustomMessageDialog,
 * and a list of DialogItemModel whose colour marks the delete action. dismissDialog has the
 * DialogInterface.OnClickListener signature, so it is passed as a method reference.
 */
package dk.velberel.nemfoto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.util.ArrayList;

public class DialogUtils {

    public static void dismissDialog(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }

    /**
     * The message comes before the title. The single button only dismisses the dialog.
     */
    public static void buildPositiveButtonDialog(Context context,String desc, String title, String buttonTitle) {

        AlertDialog.Builder builder = new CustomMessageDialog(context, title, desc);

        builder.setPositiveButton(buttonTitle, DialogUtils::dismissDialog);
        builder.show();

    }


    /**
     * Each string becomes an item in input order. Only a string exactly equal to the localized
     * delete label gets real_red, and all others get azure_blue, so the strings passed in must
     * come from the same localized resources.
     */
    public static ArrayList<DialogItemModel> getDialogItemList(Context context, String[] dialogItems) {
        ArrayList<DialogItemModel> dialogModels = new ArrayList<>();

        for (String dialogAction : dialogItems) {
            DialogItemModel dialogItemModel = new DialogItemModel();
            dialogItemModel.setName(dialogAction);
            if (dialogAction
                    .equals(context.getString(R.string.eventCreator_action_button_cell_delete))) {
                dialogItemModel
                        .setColorResource(context.getResources().getColor(R.color.real_red));
            } else {
                dialogItemModel.setColorResource(
                        context.getResources().getColor(R.color.azure_blue));
            }

            dialogModels.add(dialogItemModel);

        }
        return dialogModels;
    }
}
