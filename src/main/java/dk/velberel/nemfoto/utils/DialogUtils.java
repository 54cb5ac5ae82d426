package dk.velberel.nemfoto.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.views.CustomMessageDialog;
import dk.velberel.nemfoto.views.DialogItemModel;

import java.util.ArrayList;

public class DialogUtils {

    /**
     * Matches the DialogInterface.OnClickListener signature so it can be passed as a method
     * reference. The id is ignored.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }

    /**
     * CustomMessageDialog takes the description before the title. The single button only dismisses
     * the dialog.
     */
    public static void buildPositiveButtonDialog(Context context,String title, String desc, String buttonTitle) {

        AlertDialog.Builder eventResponseMesssage = new CustomMessageDialog(context, desc, title);

        eventResponseMesssage.setPositiveButton(buttonTitle, DialogUtils::dismissDialog);
        eventResponseMesssage.show();

    }


    /**
     * Builds one model per string, in input order. The entry whose text equals the localized
     * delete label is colored red and all others blue. Matching is by text, so it depends on the
     * current locale's resources.
     */
    public static ArrayList<DialogItemModel> getDialogItemList(Context quickAction, String[] dialogItems) {
        ArrayList<DialogItemModel> dialogModels = new ArrayList<>();

        for (String dialogAction : dialogItems) {
            DialogItemModel dialogItemModel = new DialogItemModel();
            dialogItemModel.setName(dialogAction);
            if (dialogAction
                    .equals(quickAction.getString(R.string.eventCreator_action_button_cell_delete))) {
                dialogItemModel
                        .setColorResource(quickAction.getResources().getColor(R.color.real_red));
            } else {
                dialogItemModel.setColorResource(
                        quickAction.getResources().getColor(R.color.azure_blue));
            }

            dialogModels.add(dialogItemModel);

        }
        return dialogModels;
    }
}
