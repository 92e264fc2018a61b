/*
 * Shows a cancelable alert dialog with the given title and message and a single "yes" button. The
 * button's handler is empty, so tapping it, or cancelling, simply dismisses the dialog.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class CustomMsg {

    public static void showMsg(Activity pActivity,String pTitle,String pDescription)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        builder.setCancelable(true);
        builder.setTitle(pTitle);
        builder.setMessage(pDescription);
        builder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

}
