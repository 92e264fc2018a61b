/*
 * Collects the runtime permissions the app still lacks. If any are missing, it shows an
 * explanatory dialog and requests them all in one batch. The storage permission checked depends on
 * API level: READ_MEDIA_IMAGES on 33 and up, WRITE_EXTERNAL_STORAGE on 23 to 32. Phone state and
 * fine location are checked on 23 and up. Below API 23 the list stays empty, so the method returns
 * true. The user's answer arrives asynchronously in the activity's permission-result callback.
 */
package rallalin.com.amyx_android_falcon_sale.customtools;

import rallalin.com.amyx_android_falcon_sale.R;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CustomPermission
{
    /**
     * Request code sent with the batch request. The activity's permission-result callback receives
     * the same code, which lets it recognise this request.
     */
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    public static boolean isGranted(AppCompatActivity pActivity)
    {
        List<String> listPermissionsNeeded = new ArrayList<>();

        // TIRAMISU is API 33, where image access uses READ_MEDIA_IMAGES instead of the
        // external-storage permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(pActivity.getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Reached for API 23 through 32.
            if (ContextCompat.checkSelfPermission(pActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // Kept separate from the storage if/else chain so these checks run in addition to
        // whichever storage check applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(pActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(pActivity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
            builder.setCancelable(true);
            builder.setTitle(pActivity.getString(R.string.customPermission_msg_permissionTitle));
            builder.setMessage(pActivity.getString(R.string.customPermission_msg_permissionRequired));
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.create().show();
            // The dialog is shown and the system request fires right away, without waiting for the
            // dialog to be dismissed. Returning false tells the caller to hold off; a later call
            // returns true once everything is granted.
            ActivityCompat.requestPermissions(pActivity, listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        else
        {
            return true;
        }
    }

}
