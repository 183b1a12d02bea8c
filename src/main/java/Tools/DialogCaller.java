/*
 * Shows a confirm-style alert dialog with a title, a message and two labelled buttons, built in
 * one chain on AlertDialog.Builder.
 */
package Tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogCaller {
    /**
     * A two-button dialog. A null onNegative only closes the dialog.
     */
    public static void showDialog(Context context, String title, String message, String positiveLabel, String negativeLabel,
                                  DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // The call returns as soon as the dialog is up. Each listener runs later, when its button
        // is pressed, and the dialog then closes.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, onPositive)
                .setNegativeButton(negativeLabel, onNegative)
                .show();
    }
}
