/*
 * Authenticates a master user against the server and, on success, opens the configuration settings
 * screen. The nested task shows a blocking progress dialog and runs the private static
 * Authenticate on a background thread. Any failure message is stored in msgErrors, which
 * onPostExecute reads on the UI thread to choose between showing the error and navigating. The
 * static helper turns every failure into a GeneralException whose message is meant for display.
 */
package rallalin.com.amyx_android_falcon_sale.webproviders;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.ConfigSettingPreferenceActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomHttpHelper;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectResult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class APIMasterProvider {

    private static final String CONTROLLER = "/Master";
    private static final String METHOD_Authenticate = "/Authenticate";

    private static final String LOG_TAG = "APIMasterProvider";

    private static String GetServiceURIAuthenticate(Context context) {
        // Plain concatenation with no separator added, so the base Uri is expected to have no
        // trailing slash.
        return new ConfigSetting(context).Uri() + APIMasterProvider.CONTROLLER + APIMasterProvider.METHOD_Authenticate;
    }

    private static void Authenticate(Context context, String masterUsername, String password) throws Exception {
        CustomError customError = new CustomError(context, APIMasterProvider.LOG_TAG);
        try {
            JSONObject jsonParam = new JSONObject();
            // Only the username is trimmed; a null username throws here and ends up reported
            // through the generic message below.
            jsonParam.put("masterUsername", masterUsername.trim());
            jsonParam.put("password", password);
            Gson gson = new Gson();
            // The TypeToken keeps the generic argument so Gson can deserialize into
            // ObjectResult<String>.
            Type resulType = new TypeToken<ObjectResult<String>>(){}.getType();
            JSONObject jsonObject = CustomHttpHelper.post(context, jsonParam, GetServiceURIAuthenticate(context));
            ObjectResult objectResult = gson.fromJson(jsonObject.toString(), resulType);
            // An unsuccessful result is logged with both description and detail, but only the
            // description reaches the user.
            if (!objectResult.isSuccessful()) {
                customError.RegError(new Exception("API: " + objectResult.getDescription() + " - " + objectResult.getDescriptionDetail()), "Authenticate");
                throw new GeneralException(objectResult.getDescription());
            }
        } catch (GeneralException generalExceptions) {
            // Caught and rethrown ahead of the generic catch so the server's description is not
            // replaced by the localized fallback.
            throw generalExceptions;
        } catch (Exception exception) {
            customError.RegError(exception, "Authenticate");
            // Network, JSON or parsing failures are logged in full and replaced by a localized
            // generic message.
            throw new GeneralException(context.getString(R.string.apiMasterProvider_msg_dontAuthenticateIntoServer));
        }
    }

    public static class Authenticate extends AsyncTask<Void, Integer, Void> {

        private String masterUsername;
        private String password;

        /**
         * Stays null on success; onPostExecute uses null versus non-null to pick its branch.
         */
        private String msgErrors;
        private String msgSync;
        private Context context;

        private Activity activity;
        private ProgressDialog progressDialog;

        public Authenticate(Activity activity, String masterUsername, String password) {
            this.activity = activity;
            // The application context serves the background call and strings, while the activity
            // is kept for the dialog and navigation.
            this.context = activity.getApplicationContext();
            this.masterUsername = masterUsername;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user cannot interact until
            // the task finishes.
            progressDialog = ProgressDialog.show(this.activity, this.activity.getString(R.string.apiMasterProvider_msg_authenticating), this.activity.getString(R.string.apiMasterProvider_msg_masterValidationIntoServer), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    APIMasterProvider.Authenticate(this.context, this.masterUsername, this.password);
                }
            } catch (GeneralException exception) {
                // Falls back to the localized message when the exception carries none.
                this.msgErrors = exception.getMessage() != null ? exception.getMessage() : this.context.getString(R.string.apiMasterProvider_msg_dontAuthenticateIntoServer);
            } catch (Exception exception) {
                new CustomError(this.context, LOG_TAG).RegError(exception, "Authenticate.doInBackground");
                this.msgErrors = exception.getMessage() != null ? exception.getMessage() : this.context.getString(R.string.apiMasterProvider_msg_dontAuthenticateIntoServer);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                // Keep the error message visible for a moment before closing the dialog
                new Thread() {
                    @Override
                    public void run() {
                        // Sleeping on a separate thread keeps the error visible for two seconds
                        // without blocking the UI thread.
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                // Success path: the settings screen is started before this activity finishes, so
                // Back does not return to the login screen.
                Intent intent = new Intent(this.activity, ConfigSettingPreferenceActivity.class);
                this.activity.startActivity(intent);
                progressDialog.dismiss();
                this.activity.finish();
            }
        }
    }
}
