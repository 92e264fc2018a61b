/*
 * Connects Android screens to the /CatalogSetting web service for catalog settings. Static helpers
 * build a JSON body that nests a catalogSetting object beside the account credentials and device
 * uuid. They POST it with CustomHttpHelper to a URI formed from the configured base, then parse
 * the reply with Gson into an ObjectResult whose success flag decides between returning data and
 * throwing GeneralException. The nested AsyncTask classes show a non-cancelable ProgressDialog,
 * run one or two of these calls in doInBackground and record any failure text in msgErrors;
 * onPostExecute then either shows that text for three seconds or refreshes the settings list
 * through FillStockSetting. Tasks that change server data call GetFromServer afterwards so the
 * list reflects the change, while ImportValues stores the downloaded values locally and may start
 * thumbnail regeneration instead.
 */
package rallalin.com.amyx_android_falcon_sale.webproviders;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.CatalogSettingPreferenceActivity;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogSettingManagerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomHttpHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSetting;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectResult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class APICatalogSettingProvider {
    /**
     * Tag handed to every CustomError created by the request helpers, so errors logged from all
     * six endpoints share one source name.
     */
    private static final String LOG_TAG = "APICatalogSettingProvider";

    /**
     * Path segment shared by all endpoints: each request URI is the configured base URI, then this
     * segment, then one METHOD_ suffix.
     */
    private static final String SERVICE = "/CatalogSetting";

    /**
     * Suffixes appended after SERVICE; with a base URI B, METHOD_Get yields B/CatalogSetting/Get
     * and METHOD_ExportValues yields B/CatalogSetting/ExportValues.
     */
    private static final String METHOD_Get = "/Get";
    private static final String METHOD_Insert = "/Insert";
    private static final String METHOD_GetValues = "/GetValues";
    private static final String METHOD_ExportValues = "/ExportValues";
    private static final String METHOD_Update = "/Update";
    private static final String METHOD_Delete = "/Delete";

    // region ServiceURI's

    private static String GetServiceURIExportValues(Context context) {
        // A new ConfigSetting is constructed on every call rather than held in a field, so the
        // base comes from whatever Uri() returns at request time.
        return new ConfigSetting(context).Uri() + SERVICE + METHOD_ExportValues;
    }

    private static String GetServiceURIGetValues(Context context) {
        return new ConfigSetting(context).Uri() + SERVICE + METHOD_GetValues;
    }

    private static String GetServiceURIInsert(Context context) {
        return new ConfigSetting(context).Uri() + APICatalogSettingProvider.SERVICE + APICatalogSettingProvider.METHOD_Insert;
    }

    private static String GetServiceURIUpdate(Context context) {
        return new ConfigSetting(context).Uri() + SERVICE + METHOD_Update;
    }

    private static String GetServiceURIDelete(Context context) {
        return new ConfigSetting(context).Uri() + SERVICE + METHOD_Delete;
    }

    private static String GetServiceURIGet(Context context) {
        return new ConfigSetting(context).Uri() + SERVICE + METHOD_Get;
    }

    // endregion

    // region WebServices Calls

    public static List<CatalogSetting> GetFromServer(Context context, String catalogId, String adminPass, String uuid) throws Exception {
        // Returns the catalog settings of an account. The catalogId argument is sent under the
        // accountId key, and every task below passes its account id in this position. Any
        // exception inside the try, including the GeneralException thrown for a failed result,
        // lands in the catch, which logs it and rethrows a GeneralException carrying only the
        // localized message.
        CustomError customError = new CustomError(context, LOG_TAG);
        try {
            JSONObject objJSON = new JSONObject();
            objJSON.put("accountId", catalogId);
            objJSON.put("password", adminPass);
            objJSON.put("uuid", uuid);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
            // can build ObjectResult<ObjectList<CatalogSetting>> rather than untyped maps.
            Type type = new TypeToken<ObjectResult<ObjectList<CatalogSetting>>>() {}.getType();
            // The object returned by CustomHttpHelper.post is turned into text with toString, and
            // Gson parses that text on the next line.
            String response = CustomHttpHelper.post(context, objJSON, GetServiceURIGet(context)).toString();
            ObjectResult<ObjectList<CatalogSetting>> result = gson.fromJson(response, type);

            // A reply that parses but reports failure is logged with the server's description and
            // detail. The GeneralException thrown here is then caught below, logged a second time
            // and replaced, so callers see the generic message rather than the server's
            // description.
            if (!result.isSuccessful()) {
                customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), "GetFromServer");
                throw new GeneralException(result.getDescription());
            }

            // Unwraps ObjectResult and then ObjectList to reach the list itself.
            return result.getData().getList();
        } catch (Exception e) {
            customError.RegError(e, "GetFromServer");
            throw new GeneralException(context.getString(R.string.apiCatalogSettingProvider_msg_dontGetInfoFromServer));
        }
    }

    public static List<CatalogSettingValue> GetValuesFromServer(Context context, String catalogId, String adminPass, String uuid, CatalogSetting catalogSetting) throws Exception {
        // Fetches the stored values of one catalog setting. The setting is identified by
        // re-sending its id, account, description, admin user and active flag as a nested object
        // without its values list. The credentials and uuid sit beside it at the top level.
        CustomError customError = new CustomError(context, LOG_TAG);
        try {
            JSONObject objPOSTCatalogSetting = new JSONObject();
            objPOSTCatalogSetting.put("catalogSettingId", catalogSetting.getCatalogSettingId());
            objPOSTCatalogSetting.put("accountId", catalogSetting.getAccountId());
            objPOSTCatalogSetting.put("description", catalogSetting.getDescription());
            objPOSTCatalogSetting.put("adminUsername", catalogSetting.getAdminUsername());
            objPOSTCatalogSetting.put("isActive", catalogSetting.isActive());

            JSONObject objJSON = new JSONObject();
            objJSON.put("catalogSetting", objPOSTCatalogSetting);
            // As in GetFromServer, the catalogId argument goes out under the accountId key, next
            // to the nested setting's own accountId.
            objJSON.put("accountId", catalogId);
            objJSON.put("password", adminPass);
            objJSON.put("uuid", uuid);

            Gson gson = new Gson();
            // The result type is a list of CatalogSettingValue rather than CatalogSetting; the
            // wrapping ObjectResult and ObjectList layers are the same.
            Type type = new TypeToken<ObjectResult<ObjectList<CatalogSettingValue>>>() {
            }.getType();
            String response = CustomHttpHelper.post(context, objJSON, GetServiceURIGetValues(context)).toString();
            ObjectResult<ObjectList<CatalogSettingValue>> result = gson.fromJson(response, type);

            // Same two-step failure path as GetFromServer: the server description is logged, then
            // the catch swaps it for the generic retrieval message.
            if (!result.isSuccessful()) {
                customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), "GetValuesFromServer");
                throw new GeneralException(result.getDescription());
            }

            return result.getData().getList();
        } catch (Exception e) {
            customError.RegError(e, "GetValuesFromServer");
            throw new GeneralException(context.getString(R.string.apiCatalogSettingProvider_msg_dontGetInfoFromServer));
        }
    }

    private static void InsertToServer(Context context, String catalogId, String adminPass, CatalogSetting catalogSetting, String uuid) throws Exception {
        // Creates a catalog setting on the server, sending the setting's fields together with its
        // full values list.
        CustomError customError = new CustomError(context, LOG_TAG);
        try {
            // The date-formatted Gson is used only to serialize the values list, so any Date
            // fields in it go out in the LongUrlDateTimeRequest format; the reply is read with a
            // default Gson.
            Gson gsonDate = new GsonBuilder()
                    .setDateFormat(CustomDate.GetDateFormat(CustomDate.DateType.LongUrlDateTimeRequest)).create();

            JSONObject objPOSTCatalogSetting = new JSONObject();
            objPOSTCatalogSetting.put("catalogSettingId", catalogSetting.getCatalogSettingId());
            objPOSTCatalogSetting.put("accountId", catalogSetting.getAccountId());
            objPOSTCatalogSetting.put("description", catalogSetting.getDescription());
            objPOSTCatalogSetting.put("adminUsername", catalogSetting.getAdminUsername());
            objPOSTCatalogSetting.put("isActive", catalogSetting.isActive());
            // Gson renders the list as JSON array text, which JSONArray reparses so it can nest
            // inside the JSONObject. If the list were null, Gson would produce the text null,
            // JSONArray would throw, and the call would end with the generic register message.
            objPOSTCatalogSetting.put("catalogSettingValues", new JSONArray(gsonDate.toJson(catalogSetting.getCatalogSettingValues())));

            JSONObject objJSON = new JSONObject();
            objJSON.put("catalogSetting", objPOSTCatalogSetting);
            objJSON.put("accountId", catalogId);
            objJSON.put("password", adminPass);
            objJSON.put("uuid", uuid);

            Gson gson = new Gson();
            // Only the success flag and the descriptions of the reply are inspected; its String
            // payload is not read.
            Type type = new TypeToken<ObjectResult<String>>() {
            }.getType();
            String response = CustomHttpHelper.post(context, objJSON, GetServiceURIInsert(context)).toString();
            ObjectResult<String> result = gson.fromJson(response, type);

            if (!result.isSuccessful()) {
                customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), "InsertToServer");
                throw new GeneralException(result.getDescription());
            }
        } catch (Exception e) {
            // Any failure, including a network error or a rejected insert, surfaces to the caller
            // as the localized register-failure message.
            customError.RegError(e, "InsertToServer");
            throw new GeneralException(context.getString(R.string.apiCatalogSettingProvider_msg_dontRegisterInfoServer));
        }
    }

    private static void ExportValuesToServer(Context context, String catalogId, String adminPass, CatalogSetting catalogSetting, String uuid) throws Exception {
        // Sends an existing setting with its full values list to the ExportValues endpoint. The
        // body has the same shape as InsertToServer's; only the URI and the failure message
        // differ.
        CustomError customError = new CustomError(context, LOG_TAG);
        try {
            Gson gsonDate = new GsonBuilder()
                    .setDateFormat(CustomDate.GetDateFormat(CustomDate.DateType.LongUrlDateTimeRequest)).create();

            JSONObject objPOSTCatalogSetting = new JSONObject();
            objPOSTCatalogSetting.put("catalogSettingId", catalogSetting.getCatalogSettingId());
            objPOSTCatalogSetting.put("accountId", catalogSetting.getAccountId());
            objPOSTCatalogSetting.put("description", catalogSetting.getDescription());
            objPOSTCatalogSetting.put("adminUsername", catalogSetting.getAdminUsername());
            objPOSTCatalogSetting.put("isActive", catalogSetting.isActive());
            // The values list serialized here is whatever the caller placed on the setting;
            // ExportCatalogSettingValues fills it from local storage just before calling.
            objPOSTCatalogSetting.put("catalogSettingValues", new JSONArray(gsonDate.toJson(catalogSetting.getCatalogSettingValues())));

            JSONObject objJSON = new JSONObject();
            objJSON.put("catalogSetting", objPOSTCatalogSetting);
            objJSON.put("accountId", catalogId);
            objJSON.put("password", adminPass);
            objJSON.put("uuid", uuid);

            Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<String>>() {
            }.getType();
            String response = CustomHttpHelper.post(context, objJSON, GetServiceURIExportValues(context)).toString();
            ObjectResult<String> result = gson.fromJson(response, type);

            if (!result.isSuccessful()) {
                customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), "ExportValuesToServer");
                throw new GeneralException(result.getDescription());
            }
        } catch (Exception e) {
            customError.RegError(e, "ExportValuesToServer");
            // Shares the update-failure message with UpdateToServer, so the two cannot be told
            // apart from the text alone.
            throw new GeneralException(context.getString(R.string.apiCatalogSettingProvider_msg_dontUpdateConfigurationInfoServer));
        }
    }

    private static void UpdateToServer(Context context, String catalogId, String adminPass, CatalogSetting catalogSetting, String uuid) throws Exception {
        // Sends the setting, values included, to the Update endpoint with the same body layout as
        // InsertToServer.
        CustomError customError = new CustomError(context, LOG_TAG);
        try {
            Gson gsonDate = new GsonBuilder()
                    .setDateFormat(CustomDate.GetDateFormat(CustomDate.DateType.LongUrlDateTimeRequest)).create();

            JSONObject objPOSTCatalogSetting = new JSONObject();
            objPOSTCatalogSetting.put("catalogSettingId", catalogSetting.getCatalogSettingId());
            objPOSTCatalogSetting.put("accountId", catalogSetting.getAccountId());
            objPOSTCatalogSetting.put("description", catalogSetting.getDescription());
            objPOSTCatalogSetting.put("adminUsername", catalogSetting.getAdminUsername());
            objPOSTCatalogSetting.put("isActive", catalogSetting.isActive());
            objPOSTCatalogSetting.put("catalogSettingValues", new JSONArray(gsonDate.toJson(catalogSetting.getCatalogSettingValues())));

            JSONObject objJSON = new JSONObject();
            objJSON.put("catalogSetting", objPOSTCatalogSetting);
            objJSON.put("accountId", catalogId);
            objJSON.put("password", adminPass);
            objJSON.put("uuid", uuid);

            Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<String>>() {
            }.getType();
            String response = CustomHttpHelper.post(context, objJSON, GetServiceURIUpdate(context)).toString();
            ObjectResult<String> result = gson.fromJson(response, type);

            if (!result.isSuccessful()) {
                customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), "UpdateToServer");
                throw new GeneralException(result.getDescription());
            }
        } catch (Exception e) {
            customError.RegError(e, "UpdateToServer");
            throw new GeneralException(context.getString(R.string.apiCatalogSettingProvider_msg_dontUpdateConfigurationInfoServer));
        }
    }

    private static void DeleteToServer(Context context, String adminUsername, String catalogId, String adminPass, CatalogSetting catalogSetting, String uuid) throws Exception {
        // Asks the server to delete a setting. Unlike the other senders, adminUsername comes from
        // a separate argument rather than from the setting itself; the rest of the body, including
        // the values list, matches InsertToServer.
        CustomError customError = new CustomError(context, LOG_TAG);
        try {
            Gson gsonDate = new GsonBuilder()
                    .setDateFormat(CustomDate.GetDateFormat(CustomDate.DateType.LongUrlDateTimeRequest)).create();

            JSONObject objPOSTCatalogSetting = new JSONObject();
            objPOSTCatalogSetting.put("catalogSettingId", catalogSetting.getCatalogSettingId());
            objPOSTCatalogSetting.put("accountId", catalogSetting.getAccountId());
            objPOSTCatalogSetting.put("description", catalogSetting.getDescription());
            // The adminUsername argument overrides whatever admin name the setting object carries.
            objPOSTCatalogSetting.put("adminUsername", adminUsername);
            objPOSTCatalogSetting.put("isActive", catalogSetting.isActive());
            objPOSTCatalogSetting.put("catalogSettingValues", new JSONArray(gsonDate.toJson(catalogSetting.getCatalogSettingValues())));

            JSONObject objJSON = new JSONObject();
            objJSON.put("catalogSetting", objPOSTCatalogSetting);
            objJSON.put("accountId", catalogId);
            objJSON.put("password", adminPass);
            objJSON.put("uuid", uuid);

            Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<String>>() {
            }.getType();
            String response = CustomHttpHelper.post(context, objJSON, GetServiceURIDelete(context)).toString();
            ObjectResult<String> result = gson.fromJson(response, type);

            if (!result.isSuccessful()) {
                customError.RegError(new Exception("API: " + result.getDescription() + " - " + result.getDescriptionDetail()), "DeleteToServer");
                throw new GeneralException(result.getDescription());
            }
        } catch (Exception e) {
            customError.RegError(e, "DeleteToServer");
            // Failures surface as the localized delete-failure message.
            throw new GeneralException(context.getString(R.string.apiCatalogSettingProvider_msg_dontDeleteConfigurationInfoServer));
        }
    }

    // endregion

    private static void RegError(Exception exception, Context context, String methodName) {
        // Prints the exception's stack trace to standard error; the tasks call this before storing
        // the message for the user.
        exception.printStackTrace();
    }

    // region ProgressAsyncTask

    public static class GetCatalogSettings extends AsyncTask<Void, Integer, Void> {
        /**
         * Loads the account's catalog settings from the server and shows them in the calling
         * activity's list view.
         */
        private String accountId;
        private String password;
        /**
         * Created in onPreExecute and dismissed on every path of onPostExecute, either after a
         * delay or at once.
         */
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        /**
         * Stays null unless doInBackground catches an exception; onPostExecute chooses between the
         * error path and the success path on it.
         */
        private String msgErrors;
        /**
         * Filled by GetFromServer in the background and read in onPostExecute only when no error
         * was recorded.
         */
        private List<CatalogSetting> catalogSettings;

        public GetCatalogSettings(Activity activity, String accountId, String password) {
            this.activity = activity;
            // The application context is what the static helpers receive; the activity itself is
            // still needed for the dialog, the uuid lookup and the list view.
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the background work starts. With cancelable false, the back key does
            // not close it, so only the dismiss calls in onPostExecute remove it.
            this.progressDialog = ProgressDialog.show(activity,
                    null, /*title*/
                    activity.getString(R.string.apiCatalogSettingProvider_msg_getConfigurationFromServer), /*message*/
                    false,/*indeterminate*/
                    false); /*cancelable*/
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    // The device uuid from CustomTelephonyManager travels with every request
                    // alongside the account id and password.
                    String uuid = customTelephonyManager.GetUUID(activity);

                    catalogSettings = APICatalogSettingProvider.GetFromServer(context,
                            this.accountId,
                            this.password,
                            uuid);
                }
            } catch (Exception ex) {
                APICatalogSettingProvider.RegError(ex, context, "doInBackground");
                // The fallback text is used only for an exception whose getMessage is null.
                this.msgErrors = ex.getMessage() != null ? ex.getMessage() : this.context.getString(R.string.apiCatalogSettingProvider_msg_dontGetInfoFromServer);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // On failure the dialog text is replaced by the error. A separate thread then waits
            // 3000 ms before dismissing it, which leaves the message on screen for about three
            // seconds.
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                // An empty result leaves the list view as it was; only a non-empty list rebuilds
                // the adapter.
                if(catalogSettings.size() > 0)
                    FillStockSetting(this.activity, this.catalogSettings);

                // Success also delays the dismissal, by 1000 ms, so the dialog stays briefly after
                // the list is filled.
                new Thread() {
                    public void run() {
                        SystemClock.sleep(1000);
                        progressDialog.dismiss();
                    }
                }.start();
            }
        }
    }

    /**
     * Saves the catalog's locally stored values as a new server-side setting, then reloads the
     * account's settings into the list.
     */
    public static class InsertCatalogSettingValues extends AsyncTask<Void, Integer, Void> {
        private String accountId;
        private String password;
        private String adminUsername;
        private String description;
        /**
         * Identifies the local catalog whose values are uploaded; it is not sent to the server as
         * an id of its own.
         */
        private String catalogId;
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        private List<CatalogSetting> catalogSettings;

        public InsertCatalogSettingValues(Activity activity, String adminUsername, String accountId, String password, String description, String catalogId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.password = password;
            this.catalogId = catalogId;
            this.adminUsername = adminUsername;
            this.description = description;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(activity,
                    null, /*title*/
                    activity.getString(R.string.apiCatalogSettingProvider_msg_updatingConfigurationIntoServer), /*message*/
                    false,/*indeterminate*/
                    false); /*cancelable*/
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    // The values come from local storage for catalogId, not from the server.
                    List<CatalogSettingValue> catalogSettingValues = new CatalogSettingValueProvider(this.context).GetAll(this.catalogId);

                    CatalogSetting catalogSetting = new CatalogSetting();
                    catalogSetting.setAccountId(this.accountId);
                    // A new setting is always sent as active and owned by the admin user given to
                    // the constructor.
                    catalogSetting.setActive(true);
                    catalogSetting.setAdminUsername(adminUsername);
                    // A freshly generated random UUID becomes the setting's id, so each run sends
                    // a distinct id.
                    catalogSetting.setCatalogSettingId(UUID.randomUUID().toString());
                    catalogSetting.setDescription(this.description);
                    catalogSetting.setCatalogSettingValues(catalogSettingValues);

                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    String uuid = customTelephonyManager.GetUUID(activity);

                    // Runs before the reload; if it throws, the reload on the next statement is
                    // skipped and the catch records the error.
                    APICatalogSettingProvider.InsertToServer(context,
                            this.accountId,
                            this.password,
                            catalogSetting,
                            uuid);

                    // The reload makes the list show the newly inserted entry. It reuses the uuid
                    // obtained above, so both requests carry the same device id.
                    catalogSettings = APICatalogSettingProvider.GetFromServer(this.context, this.accountId, this.password, uuid);
                }
            } catch (Exception ex) {
                APICatalogSettingProvider.RegError(ex, context, "InsertCatalogSettingValues.doInBackground");
                // The fallback applies only when the exception has no message.
                this.msgErrors = ex.getMessage() != null ? ex.getMessage() : this.context.getString(R.string.apiCatalogSettingProvider_msg_dontRegisterInfoServer);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                // Same non-empty check as GetCatalogSettings: an empty reload leaves the list
                // untouched.
                if(catalogSettings.size() > 0)
                    FillStockSetting(this.activity, this.catalogSettings);

                // Unlike GetCatalogSettings, success closes the dialog at once with no delay.
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Replaces the values of an existing server-side setting with the catalog's local values, then
     * reloads the settings list.
     */
    public static class ExportCatalogSettingValues extends AsyncTask<Void, Integer, Void> {
        private String accountId;
        private String password;
        private String adminUsername;
        private String catalogId;
        /**
         * The setting to export, supplied by the caller; doInBackground writes the admin name and
         * the local values onto this same object.
         */
        private CatalogSetting catalogSetting;
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        private List<CatalogSetting> catalogSettings;

        public ExportCatalogSettingValues(Activity activity, String adminUsername, String accountId, String password, CatalogSetting catalogSetting, String catalogId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.password = password;
            this.catalogId = catalogId;
            this.adminUsername = adminUsername;
            this.catalogSetting = catalogSetting;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(activity,
                    null, /*title*/
                    activity.getString(R.string.apiCatalogSettingProvider_msg_savingConfigurationIntoServer), /*message*/
                    false,/*indeterminate*/
                    false); /*cancelable*/
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    // The local values for catalogId are read fresh, so the upload reflects the
                    // current stored values.
                    List<CatalogSettingValue> catalogSettingValues = new CatalogSettingValueProvider(this.context).GetAll(this.catalogId);

                    // Mutates the CatalogSetting passed to the constructor, so the caller's object
                    // afterwards holds this admin name and the local values.
                    this.catalogSetting.setAdminUsername(this.adminUsername);
                    this.catalogSetting.setCatalogSettingValues(catalogSettingValues);

                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    String uuid = customTelephonyManager.GetUUID(activity);

                    APICatalogSettingProvider.ExportValuesToServer(this.context,
                            this.accountId,
                            this.password,
                            this.catalogSetting,
                            uuid);

                    // The reload after exporting refreshes the list shown in onPostExecute.
                    this.catalogSettings = APICatalogSettingProvider.GetFromServer(this.context, this.accountId, this.password, uuid);
                }
            } catch (Exception ex) {
                APICatalogSettingProvider.RegError(ex, context, "ExportCatalogSettingValues.doInBackground");
                // The fallback uses the register-failure text, the same one
                // InsertCatalogSettingValues uses.
                this.msgErrors = ex.getMessage() != null ? ex.getMessage() : this.context.getString(R.string.apiCatalogSettingProvider_msg_dontRegisterInfoServer);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                // Only a non-empty reload rebuilds the list view.
                if(catalogSettings.size() > 0)
                    FillStockSetting(this.activity, this.catalogSettings);

                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the given setting to the Update endpoint with its values list as it stands on the
     * object. No reload follows, so success only closes the dialog.
     */
    public static class UpdateCatalogSetting extends AsyncTask<Void, Integer, Void> {
        private String accountId;
        private String password;
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        /**
         * Sent unchanged; this task does not read local values or set the admin name.
         */
        private CatalogSetting catalogSetting;

        public UpdateCatalogSetting(Activity activity, String accountId, String password, CatalogSetting catalogSetting) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.password = password;
            this.catalogSetting = catalogSetting;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(activity,
                    null, /*title*/
                    activity.getString(R.string.apiCatalogSettingProvider_msg_updatingDescriptionConfigurationIntoServer), /*message*/
                    false,/*indeterminate*/
                    false); /*cancelable*/
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    String uuid = customTelephonyManager.GetUUID(activity);

                    // The uuid from GetUUID goes out with the credentials, as in every other task.
                    APICatalogSettingProvider.UpdateToServer(this.context,
                            this.accountId,
                            this.password,
                            this.catalogSetting,
                            uuid);
                }
            } catch (Exception ex) {
                APICatalogSettingProvider.RegError(ex, context, "UpdateCatalogSetting.doInBackground");
                // The fallback is the update-failure message.
                this.msgErrors = ex.getMessage() != null ? ex.getMessage() : this.context.getString(R.string.apiCatalogSettingProvider_msg_dontUpdateConfigurationInfoServer);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                // With no reload and no list to refresh, success just closes the dialog.
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Deletes a setting on the server on behalf of adminUsername, then reloads the remaining
     * settings into the list.
     */
    public static class DeleteCatalogSetting extends AsyncTask<Void, Integer, Void> {
        private String accountId;
        private String password;
        /**
         * Passed to DeleteToServer separately, where it replaces the setting's own admin name in
         * the request.
         */
        private String adminUsername;
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        private CatalogSetting catalogSetting;
        private List<CatalogSetting> catalogSettings;

        public DeleteCatalogSetting(Activity activity, String adminUsername, String accountId, String password, CatalogSetting catalogSetting) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
            this.password = password;
            this.adminUsername = adminUsername;
            this.catalogSetting = catalogSetting;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(activity,
                    null, /*title*/
                    activity.getString(R.string.apiCatalogSettingProvider_msg_deletingConfigurationIntoServer), /*message*/
                    false,/*indeterminate*/
                    false); /*cancelable*/
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    String uuid = customTelephonyManager.GetUUID(activity);

                    // The task's adminUsername, not the setting's own, goes into the request.
                    APICatalogSettingProvider.DeleteToServer(this.context,
                            this.adminUsername,
                            this.accountId,
                            this.password,
                            this.catalogSetting,
                            uuid);

                    // The reload after deletion gives the list that onPostExecute shows.
                    this.catalogSettings = APICatalogSettingProvider.GetFromServer(this.context, this.accountId, this.password, uuid);
                }
            } catch (Exception ex) {
                APICatalogSettingProvider.RegError(ex, context, "DeleteCatalogSetting.doInBackground");
                // The fallback is the delete-failure message.
                this.msgErrors = ex.getMessage() != null ? ex.getMessage() : this.context.getString(R.string.apiCatalogSettingProvider_msg_dontDeleteConfigurationInfoServer);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {

                // This check is for null rather than for size, so an empty reload, for example
                // after deleting the only setting, still rebuilds the adapter with an empty list.
                if(catalogSettings != null)
                    FillStockSetting(this.activity, this.catalogSettings);

                progressDialog.dismiss();
            }
        }
    }

    /**
     * Downloads a setting's values into the local catalog. It then compares column counts from
     * before and after the import to decide whether thumbnails are rebuilt or the activity simply
     * closes.
     */
    public static class ImportValues extends AsyncTask<Void, Integer, Void> {
        private String accountId;
        private String password;
        private String catalogId;
        private CatalogSetting catalogSetting;
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        /**
         * The values returned by the server, handed straight to
         * CatalogSettingValueProvider.UpdateAll.
         */
        private List<CatalogSettingValue> catalogSettingValues;
        /**
         * Column counts captured around the import; onPostExecute compares the last and new pairs
         * for category items and for stock items.
         */
        private int lastStockCategoryColumn;
        private int newStockCategoryColumn;
        private int lastStockItemColumn;
        private int newStockItemColumn;

        public ImportValues(Activity activity, String accountId, String password, String catalogId, CatalogSetting catalogSetting) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.catalogSetting = catalogSetting;
            this.accountId = accountId;
            this.password = password;
            this.catalogId = catalogId;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialog.show(this.activity,
                    null, /*title*/
                    this.activity.getString(R.string.apiCatalogSettingProvider_msg_getValuesConfigurationFromServer), /*message*/
                    false,/*indeterminate*/
                    false); /*cancelable*/
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    String uuid = customTelephonyManager.GetUUID(this.activity);

                    // Server values overwrite the catalog's local values through UpdateAll before
                    // the new column counts are read.
                    catalogSettingValues = APICatalogSettingProvider.GetValuesFromServer(this.context, this.accountId, this.password, uuid.toString(), this.catalogSetting);
                    new CatalogSettingValueProvider(this.context).UpdateAll(this.catalogId, this.catalogSettingValues);

                    // The old counts come from the session's cached default. If that cache were
                    // null, the resulting NullPointerException would be caught and reported on the
                    // error path.
                    this.lastStockCategoryColumn = SessionManager.catalogSettingDefault.getCatalogMainCategory_numColumnStockCategoryItems();
                    this.lastStockItemColumn = SessionManager.catalogSettingDefault.getCatalogMain_numColumnStockItems();

                    // The new counts come from a CatalogSettingDefault constructed for the catalog
                    // after the values were updated.
                    CatalogSettingDefault csd = new CatalogSettingDefault(this.activity, this.catalogId);
                    this.newStockCategoryColumn = csd.getCatalogMainCategory_numColumnStockCategoryItems();
                    this.newStockItemColumn = csd.getCatalogMain_numColumnStockItems();

                    // Clears the session cache only after the old counts have been taken from it;
                    // reversing the order would make the reads above fail.
                    SessionManager.catalogSettingDefault = null;
                }
            } catch (Exception ex) {
                APICatalogSettingProvider.RegError(ex, context, "doInBackground");
                this.msgErrors = ex.getMessage() != null ? ex.getMessage() : this.context.getString(R.string.apiCatalogSettingProvider_msg_dontGetInfoFromServer);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            if (this.msgErrors != null) {
                progressDialog.setMessage(this.msgErrors);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                progressDialog.setMessage(this.activity.getString(R.string.apiCatalogSettingProvider_msg_configurationUpdated));
                // The dialog is dismissed on the same path right after its message is set, with no
                // delay.
                progressDialog.dismiss();

                // Both counts changed, so category thumbnails are rebuilt with true as the last
                // argument. Example: category columns going from 3 to 4 while item columns go from
                // 2 to 3 takes this branch.
                if (this.lastStockCategoryColumn != this.newStockCategoryColumn && this.lastStockItemColumn != this.newStockItemColumn) {
                    // The thumbnail tasks take the company and catalog ids from AccountManager's
                    // static fields, not from this task's catalogId.
                    CatalogSettingPreferenceActivity.CreateStockCategoryThumbnails createThumbs = new CatalogSettingPreferenceActivity.CreateStockCategoryThumbnails(this.activity, AccountManager.companyId, AccountManager.catalogId, true);
                    createThumbs.execute();
                } else if (this.lastStockCategoryColumn == this.newStockCategoryColumn && this.lastStockItemColumn != this.newStockItemColumn) {
                    CatalogSettingPreferenceActivity.CreateStockItemThumbnails createThumbs = new CatalogSettingPreferenceActivity.CreateStockItemThumbnails(this.activity, AccountManager.companyId, AccountManager.catalogId, true);
                    createThumbs.execute();
                } else if (this.lastStockCategoryColumn != this.newStockCategoryColumn && this.lastStockItemColumn == this.newStockItemColumn) {
                    CatalogSettingPreferenceActivity.CreateStockCategoryThumbnails createThumbs = new CatalogSettingPreferenceActivity.CreateStockCategoryThumbnails(this.activity, AccountManager.companyId, AccountManager.catalogId, false);
                    createThumbs.execute();
                } else {
                    // Neither count changed, so no thumbnail task starts; the cache is cleared
                    // again and the activity closes.
                    SessionManager.catalogSettingDefault = null;
                    this.activity.finish();
                }
            }
        }
    }

    // endregion

    // region Methods

    private static void FillStockSetting(Activity activity, List<CatalogSetting> catalogSettings) {
        try {
            // Binds the settings to the activity's catalogSettingManagerActivity_listView through
            // CatalogSettingManagerAdapter and CustomListAnimation. It is called only from
            // onPostExecute methods, so it runs on the UI thread.
            ListView listView = (ListView) activity.findViewById(R.id.catalogSettingManagerActivity_listView);
            CatalogSettingManagerAdapter catalogSettingAdapter = new CatalogSettingManagerAdapter(activity, catalogSettings);
            CustomListAnimation.setAdapter(listView, catalogSettingAdapter);
        } catch (Exception e) {
            // Any exception is shown as a long toast with its message instead of propagating into
            // the task.
            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // endregion
}
