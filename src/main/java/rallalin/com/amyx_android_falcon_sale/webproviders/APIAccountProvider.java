/*
 * Wraps the remote account web service and drives it from the UI. Each private static call builds
 * its endpoint from the configured base URI, posts a JSON body and parses the ObjectResult
 * envelope with Gson. On an unsuccessful result it logs and throws a GeneralException carrying the
 * server description. Three AsyncTask classes run these calls off the UI thread behind a
 * ProgressDialog. Authenticate logs in, syncs local tables, publishes defaults into the static
 * AccountManager and SessionManager fields, downloads images, links licenses and then navigates.
 * Testing checks connectivity, and GetDemoAccounts shows a picker whose click starts Authenticate;
 * SessionManager.isTheFirstTimeLoginAccount is set by the Authenticate task and read both by the
 * static Authenticate call and by onPostExecute.
 */
package rallalin.com.amyx_android_falcon_sale.webproviders;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.activities.AccountFragmentActivity;
import rallalin.com.amyx_android_falcon_sale.activities.SyncActivity;
import rallalin.com.amyx_android_falcon_sale.adapters.AccountSimpleListWithImageAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomHttpHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.License;
import rallalin.com.amyx_android_falcon_sale.objectresults.AccountResult;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectResult;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class APIAccountProvider {

    /**
     * Tag handed to every CustomError created in this class, so all logged failures from these
     * calls share one tag.
     */
    private static final String LOG_TAG = "APIAccountProvider";

    /**
     * Endpoint pieces joined as base URI + CONTROLLER + method, for example base + "/Account" +
     * "/Authenticate".
     */
    private static final String CONTROLLER = "/Account";
    private static final String METHOD_Authenticate = "/Authenticate";
    private static final String METHOD_ConfirmInfo = "/ConfirmInfo";
    private static final String METHOD_GetDemoAccounts = "/GetDemoAccounts";
    private static final String METHOD_Testing = "/Testing";

    /**
     * A new ConfigSetting is built on each call, so the URI reflects whatever base URI is
     * configured at call time rather than a cached value.
     */
    private static String GetServiceURIAuthenticate(Context context) {
        return new ConfigSetting(context).Uri() + CONTROLLER + METHOD_Authenticate;
    }

    private static String GetServiceURIConfirmInfo(Context context)  {
        return new ConfigSetting(context).Uri() + CONTROLLER + METHOD_ConfirmInfo;
    }

    private static String GetServiceURITesting(Context context)  {
        return new ConfigSetting(context).Uri() + CONTROLLER + METHOD_Testing;
    }

    private static String GetServiceURIGetDemoAccounts(Context context) {
        return new ConfigSetting(context).Uri() + CONTROLLER + METHOD_GetDemoAccounts;
    }

    /**
     * Posts the credentials and device flags and checks the envelope. On a first-time login it
     * clears local sync data and authenticates again. It then syncs each non-empty list, publishes
     * the account id and password to AccountManager, confirms the login with the server and marks
     * the account as default. It returns the account from the last successful response. Failures
     * reach the caller either as the server's GeneralException or as a GeneralException with a
     * localized message.
     */
    private static Account Authenticate(Context context, String email, String password, String uuid, boolean isPhone) throws Exception {

        CustomError customError = new CustomError(context, LOG_TAG);

        try {

            JSONObject param = new JSONObject();
            // Only the email is trimmed; the password is sent exactly as typed, so surrounding
            // spaces in it matter to the server.
            param.put("email", email.trim());
            param.put("password", password);
            param.put("uuid", uuid);
            param.put("isPhone", isPhone);
            // Tells the server whether this device counts as a testing device, as reported by
            // CustomTelephonyManager.
            param.put("isTestingDevice", new CustomTelephonyManager().GetIsTestingDevice(context));

            Gson gson = new Gson();
            Type type;
            ObjectResult<AccountResult> wsResult;


            // The anonymous TypeToken subclass keeps the full generic type, so Gson can build the
            // nested AccountResult instead of a raw map.
            type = new TypeToken<ObjectResult<AccountResult>>() {}.getType();
            // The HTTP result is turned into a string and parsed. A network error or malformed
            // JSON throws something other than GeneralException, which the last catch logs and
            // replaces with the generic authentication message.
            wsResult = gson.fromJson(CustomHttpHelper.post(context, param, GetServiceURIAuthenticate(context)).toString(), type);
            if (!wsResult.isSuccessful()) {
                // Both description and detail go to the log, but only the description is thrown,
                // so that is the only text the user sees.
                customError.RegError(new Exception("API: " + wsResult.getDescription() + " - " + wsResult.getDescriptionDetail()), "Authenticate");
                throw new GeneralException(wsResult.getDescription());
            }

            // This flag is true when the task could not find the email locally. Clear runs with
            // the id and password from the first response, and the same parameters are posted
            // again. The data synced below therefore comes from a response fetched after the local
            // data was cleared.
            if (SessionManager.isTheFirstTimeLoginAccount) {
                APISyncProvider.Clear(context, wsResult.getData().getAccount().getAccountId(), wsResult.getData().getAccount().getPassword(), uuid);

                wsResult = gson.fromJson(CustomHttpHelper.post(context, param,
                        GetServiceURIAuthenticate(context)).toString(), type);
                // The second response is checked the same way as the first, so a refusal here
                // stops the login before any sync.
                if (!wsResult.isSuccessful()) {
                    customError.RegError(new Exception("API: " + wsResult.getDescription() + " - " + wsResult.getDescriptionDetail()), "Authenticate");
                    throw new GeneralException(wsResult.getDescription());
                }
            }

            // Each sync runs only when its list has at least one item, so an empty list from the
            // server leaves the matching local table untouched.
            if (wsResult.getData().getAccounts().getTotalList() > 0)
                (new AccountProvider(context)).Sync(wsResult.getData().getAccounts());

            // Company and catalog sync also get the account's automatic-sync-on-first-login flag,
            // next to the account id or the catalog setting values.
            if (wsResult.getData().getCompanies().getTotalList() > 0)
                (new CompanyProvider(context)).Sync(wsResult.getData().getCompanies(), wsResult.getData().getAccount().getAccountId(), wsResult.getData().getAccount().is__isAccountSyncAutomaticOnFirstLoginActivated());

            if (wsResult.getData().getCatalogs().getTotalList() > 0)
                (new CatalogProvider(context)).Sync(wsResult.getData().getCatalogs(), wsResult.getData().getCatalogSettingValues(), wsResult.getData().getAccount().is__isAccountSyncAutomaticOnFirstLoginActivated());

            //Publico el userId para ser usado por cualquier parte de la aplicación.
            AccountManager.accountId = wsResult.getData().getAccount().getAccountId();
            // These are published before ConfirmInfo and UpdateIsDefault, and UpdateIsDefault
            // reads AccountManager.accountId, so this order must hold.
            AccountManager.passwordAccount = wsResult.getData().getAccount().getPassword();
            AccountManager.SDCardDefaultPath(context);
            AccountManager.IsSDCardActivated(context);

            // A GeneralException from ConfirmInfo passes through with the server text. Its plain
            // Exception instead lands in the last catch, where its message is replaced by the
            // authentication-failed message.
            ConfirmInfo(context, wsResult.getData().getAccount().getAccountId(), wsResult.getData().getAccount().getPassword(), uuid);

            new AccountProvider(context).UpdateIsDefault(AccountManager.accountId);

            return wsResult.getData().getAccount();
        }
        catch (GeneralException ex) {
            // Rethrown as is: it was already logged where it was thrown, and its server message
            // must reach the task unchanged.
            throw ex;
        }
        catch (Exception ex) {
            customError.RegError(ex, "Authenticate");
            // Network, parsing, null data and local sync failures all end here. They are logged
            // with the original exception, and the caller gets a localized message.
            throw new GeneralException(context.getString(R.string.apiAccountProvider_msg_dontAutentication));
        }
    }

    /**
     * Confirms the login with the server using the returned account id, password and device uuid.
     * The string payload of the response is ignored; only the success flag matters.
     */
    private static void ConfirmInfo(Context context, String accountId, String password, String uuid) throws Exception  {

        CustomError customError = new CustomError(context, LOG_TAG);

        try {

            JSONObject param = new JSONObject();
            param.put("accountId", accountId);
            param.put("password", password);
            param.put("uuid", uuid);

            Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<String>>() {}.getType();
            ObjectResult<String> wsResult = gson.fromJson(CustomHttpHelper.post(context, param, GetServiceURIConfirmInfo(context)).toString(), type);

            if (!wsResult.isSuccessful()) {
                customError.RegError(new Exception("API: " + wsResult.getDescription() + " - " + wsResult.getDescriptionDetail()), "ConfirmInfo");
                throw new GeneralException(wsResult.getDescription());
            }
        }
        catch (GeneralException ex) {
            throw ex;
        }
        catch (Exception ex) {
            customError.RegError(ex, "ConfirmInfo");
            // Non-API failures are rethrown as a plain Exception rather than GeneralException, so
            // callers that catch only GeneralException do not see them.
            throw new Exception(context.getString(R.string.apiAccountProvider_msg_dontConfirmAutentication));
        }
    }

    /**
     * Posts an empty JSON object to the test endpoint; reaching the server and getting a
     * successful envelope back is the whole check.
     */
    private static void Testing(Context context) throws Exception {

        CustomError customError = new CustomError(context, LOG_TAG);

        try {

            JSONObject param = new JSONObject();

            Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<String>>() {}.getType();
            ObjectResult<String> wsResult = gson.fromJson(CustomHttpHelper.post(context, param, GetServiceURITesting(context)).toString(), type);

            if (!wsResult.isSuccessful()) {
                customError.RegError(new Exception("API: " + wsResult.getDescription() + " - " + wsResult.getDescriptionDetail()), "Testing");
                throw new GeneralException(wsResult.getDescription());
            }
        }
        catch (GeneralException ex) {
            throw ex;
        }
        catch (Exception ex) {
            customError.RegError(ex, "Testing");
            throw new Exception(context.getString(R.string.apiAccountProvider_msg_dontCheckConexion));
        }
    }

    /**
     * Fetches the demo accounts list wrapped in an ObjectList inside the envelope and returns its
     * inner list.
     */
    private static List<Account> GetDemoAccounts(Context context) throws Exception {

        CustomError customError = new CustomError(context, LOG_TAG);

        try {

            JSONObject param = new JSONObject();

            Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<ObjectList<Account>>>() {}.getType();
            ObjectResult<ObjectList<Account>> wsResult = gson.fromJson(CustomHttpHelper.post(context, param, GetServiceURIGetDemoAccounts(context)).toString(), type);

            if (!wsResult.isSuccessful()) {
                customError.RegError(new Exception("API: " + wsResult.getDescription() + " - " + wsResult.getDescriptionDetail()), "GetDemoAccounts");
                throw new GeneralException(wsResult.getDescription());
            }

            // If the envelope has no data, this throws a NullPointerException, which the last
            // catch turns into the localized demo-accounts error.
            return wsResult.getData().getList();
        }
        catch (GeneralException ex) {
            throw ex;
        }
        catch (Exception ex) {
            customError.RegError(ex, "GetDemoAccounts");
            throw new Exception(context.getString(R.string.apiAccountProvider_msg_dontGetDemoAccounts));
        }
    }

    /******************
     **** Authenticate

     *****************/

    public static class Authenticate extends AsyncTask<Void, Integer, Void>
    {
        /**
         * The activity is used for dialogs, strings and navigation; context holds the application
         * context, used for the providers, the API calls and logging.
         */
        Activity activity;
        private Context context;

        /**
         * Created in onPreExecute, updated by onProgressUpdate and dismissed in onPostExecute, so
         * it must exist before any progress is published.
         */
        ProgressDialog progressDialog;
        /**
         * msgErrors decides the outcome: non-null sends onPostExecute down the error path. msgSync
         * is the text shown at the next publishProgress.
         */
        private String msgErrors;
        private String msgSync;

        private Account account;

        private String user;
        private String password;
        private String uuid;
        private boolean isPhone;

        /**
         * Set only when license linking throws GeneralException. The error is then shown, but the
         * user is still taken to the account screen.
         */
        private boolean licensesAreFull = false;

        public Authenticate(Activity activity, String user, String password, String uuid, boolean isPhone) {
            this.activity = activity;

            this.context = activity.getApplicationContext();
            this.user = user;
            this.password = password;
            this.uuid = uuid;
            this.isPhone = isPhone;
        }

        protected void onPreExecute() {
            // The last two arguments are indeterminate=false and cancelable=false, so the user
            // cannot dismiss the dialog while the login runs.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.apiAccountProvider_msg_authentication), activity.getString(R.string.apiAccountProvider_msg_validationAccountOnServer), false, false);
        }

        protected Void doInBackground(Void... unused) {

            try {
                // Locks on this task instance for the whole background run.
                synchronized (this) {
                    msgSync = activity.getString(R.string.apiAccountProvider_msg_validatingAccounts);
                    publishProgress(0);

                    try {
                        // The flag is reset before the lookup. A GeneralException from
                        // GetByEmailToSyncByFirstTime is read as "email not stored locally" and
                        // marks a first-time login. Any other exception goes to the outer catch
                        // and aborts the login.
                        SessionManager.isTheFirstTimeLoginAccount = false;
                        (new AccountProvider(context)).GetByEmailToSyncByFirstTime(user);
                    }
                    catch (GeneralException exGeneral) {
                        SessionManager.isTheFirstTimeLoginAccount = true;

                        CustomError customError = new CustomError(context, LOG_TAG);
                        // Records the first install in the error log under the "onCreate" method
                        // name; it does not stop the login.
                        customError.RegError(new GeneralException("Se instala el APP"), "onCreate");
                    }

                    // Every step below uses the AccountManager.accountId published inside this
                    // call.
                    account = APIAccountProvider.Authenticate(context, user, password, uuid, isPhone);

                        //Proceso con la sincronización de variables de sincronización.
                        AccountSettingValue accountSettingValue = new AccountSettingValue();
                        accountSettingValue.setAccountSettingId(AccountManager.accountId);
                        accountSettingValue.setSettingValueId("falcon_isSyncTablesByUsername");

                        if (account.is__falcon_isSyncTablesByUsername()) {
                            accountSettingValue.setSettingValue("true");
                        } else {
                            accountSettingValue.setSettingValue("false");
                        }
                        accountSettingValue.setSettingValueType("boolean");

                        new AccountSettingValueProvider(context).Update(accountSettingValue);

                        accountSettingValue = new AccountSettingValue();
                        accountSettingValue.setAccountSettingId(AccountManager.accountId);
                        accountSettingValue.setSettingValueId("falcon_isSyncByFiles");

                        if (account.is__falcon_isSyncByFiles()) {
                            accountSettingValue.setSettingValue("true");
                        } else {
                            accountSettingValue.setSettingValue("false");
                        }
                        accountSettingValue.setSettingValueType("boolean");

                        new AccountSettingValueProvider(context).Update(accountSettingValue);

                        //********************** Publico el companyId por defecto de la cuenta x ************************
                        List<Company> companyList = (new CompanyProvider(context)).GetAllOrderByDefault(AccountManager.accountId);
                        if (companyList.size() > 0) {
                            AccountManager.companyId = companyList.get(0).getCompanyID();
                            AccountManager.companyName = companyList.get(0).getName();
                            AccountManager.companyLogo = companyList.get(0).getLogo();
                        }
                        else {
                            AccountManager.companyId = "";
                            AccountManager.companyName = "";
                            AccountManager.companyLogo = "";
                        }

                        //********************** Publico catalogId por defecto de la cuenta x ***************************
                        List<Catalog> catalogList = (new CatalogProvider(context)).GetAllOrderByDefault(AccountManager.companyId);
                        if (catalogList.size() > 0) {
                            AccountManager.catalogId = catalogList.get(0).getCatalogID();
                            AccountManager.catalogName = catalogList.get(0).getName();
                            AccountManager.catalogImage = catalogList.get(0).getImage();
                            AccountManager.catalogMoneyTypeId = catalogList.get(0).getMoneyTypeId();
                        }
                        else {
                            AccountManager.catalogId = "";
                            AccountManager.catalogName = "";
                            AccountManager.catalogImage = "";
                            AccountManager.catalogMoneyTypeId = "";
                        }

                        //********************** Publico la licencia por defecto de la cuenta x ***************************
                        List<License> licenseList = (new LicenseProvider(context)).GetAllOrderByDefault(AccountManager.accountId);
                        // The default license is published, or null when the account has none
                        // stored locally.
                        if (licenseList.size() > 0) {
                            AccountManager.license = licenseList.get(0);
                        }
                        else {
                            AccountManager.license = null;
                        }

                        //******************************** Parámetros de presentación *****************************
                        SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);

                        //******************************* Solo descargo los archivos cuando es necesario.
                        CompanyProvider companyProvider = new CompanyProvider(context);
                        CatalogProvider catalogProvider = new CatalogProvider(context);
                        ConfigSetting configSetting = new ConfigSetting(context);

                        // Only companies the provider reports as still to download are processed
                        // here.
                        List<Company> companiesToDownload = companyProvider.GetAllToDownload(AccountManager.accountId);
                        CustomAzureStorageManager customAzureStorageManager = new CustomAzureStorageManager(context, AccountManager.accountId);

                        //********************** Descarga de LogosCompany ***********************
                        for (Company company : companiesToDownload) {
                            try {
                                // First reads the remote logo's length, and ExistFile compares the
                                // local file against it. The logo is downloaded only when the
                                // result is not Complete, and in both cases the company is then
                                // marked as downloaded. A FileNotFoundException skips that mark,
                                // so the company stays pending for the next login.
                                long fileLength = customAzureStorageManager.DownloadFilePropertiesFromCompanyDirectory(1, company.getCompanyID(), company.getLogo());
                                EnumAndConst.FileLengthProperties result = CustomFile.ExistFile(configSetting.GetExternalStorageCompanyDirectory(company.getCompanyID(), CustomAzureStorageManager.CompanyImages), company.getLogo(), fileLength);

                                if (!result.equals(EnumAndConst.FileLengthProperties.Complete)) {
                                    msgSync = activity.getString(R.string.apiAccountProvider_msg_downloadingCompanyLogo) + " " + company.getName();
                                    publishProgress(0);
                                    customAzureStorageManager.DownloadFileFromCompanyDirectory(1, company.getCompanyID(), company.getLogo());
                                }
                                //Marco como descargado con exito.
                                companyProvider.UpdateDownloadSuccessfully(company.getCompanyID());
                            } catch (FileNotFoundException ex) {
                                //No se encontró el archivo.
                            }
                        }

                        //********************* Descarga de AttachCatalogCover ******************
                        for (Catalog catalog : new CatalogProvider(context).GetAllToDownload(AccountManager.accountId)) {
                            try {
                                // Same pattern for catalog cover images: compare the remote length
                                // with the local file, download unless Complete, then mark. A
                                // missing remote file leaves the catalog pending.
                                long fileLength = customAzureStorageManager.DownloadFilePropertiesFromCatalogDirectory(3, catalog.getCompanyID(), catalog.getCatalogID(), catalog.getImage());
                                EnumAndConst.FileLengthProperties result = CustomFile.ExistFile(configSetting.GetExternalStorageCatalogDirectory(catalog.getCompanyID(), catalog.getCatalogID(), CustomAzureStorageManager.CatalogImages), catalog.getImage(), fileLength);

                                if (!result.equals(EnumAndConst.FileLengthProperties.Complete)) {
                                    msgSync = activity.getString(R.string.apiAccountProvider_msg_downloadingCatalogImage) + " " + catalog.getName();
                                    publishProgress(0);
                                    customAzureStorageManager.DownloadFileFromCatalogDirectory(3, catalog.getCompanyID(), catalog.getCatalogID(), catalog.getImage());
                                }
                                //Marco como descargado con exito.
                                catalogProvider.UpdateDownloadSuccessfully(catalog.getCatalogID());
                            } catch (FileNotFoundException ex) {
                                //No se encontró el archivo.
                            }
                        }

                        // Licenses are linked only on a first-time login. Each application license
                        // from the server is linked to this device uuid and saved locally as
                        // linked to the account. A GeneralException stops the loop, sets
                        // licensesAreFull and keeps its message; any other exception reaches the
                        // outer catch.
                        try {
                            licensesAreFull = false;
                            // Publishes again with the last msgSync still set, so the dialog text
                            // is refreshed rather than changed.
                            publishProgress(0);
                            if (SessionManager.isTheFirstTimeLoginAccount)
                                for (License licenseApp : APILicenseProvider.GetLicenseApplication(context, AccountManager.accountId)) {
                                    licenseApp = APILicenseProvider.LinkApplication(context, licenseApp.getLicenseId(), uuid);

                                    licenseApp.setAccountId(AccountManager.accountId);
                                    licenseApp.setLinked(true);
                                    new LicenseProvider(context).UpdateIsLinked(licenseApp);
                                }
                        }
                        catch (GeneralException ex) {
                            licensesAreFull = true;
                            msgErrors = ex.getMessage();
                        }
                    }
            }
            catch (Exception ex) {
                // Any failure not caught above aborts the remaining steps, and its message becomes
                // the error shown in onPostExecute.
                CustomError customError = new CustomError(context, LOG_TAG);
                customError.RegError(ex, "Authenticate.doInBackground");
                msgErrors = ex.getMessage();
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progBarIndex) {
            // Every call in this task publishes 0, so only the message really changes the dialog.
            progressDialog.setProgress(progBarIndex[0]);
            progressDialog.setMessage(msgSync);
        }

        protected void onPostExecute(Void unused) {

            // Error path: the message is shown for two seconds on a separate thread and then the
            // dialog is dismissed. Only when licensesAreFull is set does it go on to the account
            // screen and close this activity; otherwise the user stays here.
            if (msgErrors != null)
            {
                progressDialog.setMessage(msgErrors);
                Thread b = new Thread() {
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();

                        if (licensesAreFull) {

                            Intent intentAccount = new Intent(activity, AccountFragmentActivity.class);
                            activity.startActivity(intentAccount);
                            progressDialog.dismiss();
                            activity.finish();
                        }
                    }
                };
                b.start();
            }
            else {

                // When the email was already stored locally, the login goes straight to the
                // account screen.
                if (!SessionManager.isTheFirstTimeLoginAccount) {

                    Intent intentAccount = new Intent(activity, AccountFragmentActivity.class);
                    activity.startActivity(intentAccount);
                    progressDialog.dismiss();
                    activity.finish();
                }
                else {

                    progressDialog.dismiss();

                    // First-time login with automatic sync picks the sync type. Username-based
                    // tables without file sync take the users-only sync: username=true,
                    // files=false gives syncUsersFromAccountLogin. Every other combination, such
                    // as username=true, files=true or username=false, runs syncAll. Without
                    // automatic sync, the account screen opens.
                    if (account.is__isAccountSyncAutomaticOnFirstLoginActivated()) {
                        //Comprobar si es una cuenta personalizada en cuyo caso se debe realizar una sincronización especial.
                        if (account.is__falcon_isSyncTablesByUsername() && !account.is__falcon_isSyncByFiles()) {
                            SyncActivity.syncUsersFromAccountLogin(activity, uuid);
                        }
                        else {
                            SyncActivity.syncAll(activity, uuid, false, false, true);
                        }
                    }
                    else {

                        Intent intentAccount = new Intent(activity, AccountFragmentActivity.class);
                        activity.startActivity(intentAccount);
                        progressDialog.dismiss();
                        activity.finish();
                    }
                }
            }
        }
    }

    /***************
    **** Testing

    *****************/

    public static class Testing extends AsyncTask<Void, Integer, Void>
    {
        Activity activity;
        private Context context;

        ProgressDialog progressDialog;
        private String msgErrors;
        private String msgSync;

        private String user;
        private String password;
        private String uuid;

        /**
         * The only input is the activity; the test needs no credentials.
         */
        public Testing(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.apiAccountProvider_msg_conectivityWithServer), activity.getString(R.string.apiAccountProvider_msg_validatingConectivityWithServer), false, false);
        }

        protected Void doInBackground(Void... unused) {

            try {
                synchronized (this) {

                    // An API failure throws here, so the storage check below runs only after the
                    // server answered successfully.
                    APIAccountProvider.Testing(context);

                    // Uses a storage manager with an empty account id to download a fixed test
                    // file. A missing file is ignored, while any other storage error becomes the
                    // shown error.
                    CustomAzureStorageManager customAzureStorageManager = new CustomAzureStorageManager(context, "");
                    new ConfigSetting(context);

                    try {
                        customAzureStorageManager.DownloadFileFromCompanyDirectory(2, "testing", "testing.jpg");
                    } catch (FileNotFoundException ex) {
                        //No se encontró el archivo.
                    }
                }
            }
            catch (GeneralException ex) {
                // Falls back to the localized connectivity message when the exception carries
                // none, so the error branch always has text.
                msgErrors = ex.getMessage() != null ? ex.getMessage() : context.getString(R.string.apiAccountProvider_msg_dontCheckConexion);
            }
            catch (Exception ex) {
                CustomError customError = new CustomError(context, LOG_TAG);
                customError.RegError(ex, "Testing.doInBackground");

                msgErrors = ex.getMessage() != null ? ex.getMessage() : context.getString(R.string.apiAccountProvider_msg_dontCheckConexion);
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progBarIndex) {
            progressDialog.setProgress(progBarIndex[0]);
            progressDialog.setMessage(msgSync);
        }

        /**
         * Both branches show a message for two seconds on a separate thread and then dismiss. The
         * first shows the failure text, the second a fixed string resource.
         */
        protected void onPostExecute(Void unused) {

            if (msgErrors != null)
            {
                progressDialog.setMessage(msgErrors);
                Thread b = new Thread() {
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                };
                b.start();
            }
            else {

                progressDialog.setMessage(activity.getString(R.string.apiAccountProvider_msg_theConextionNotValid));
                Thread b = new Thread() {
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                };
                b.start();
            }
        }
    }

    /***************
    **** GetDemoAccounts

     ****************/

    public static class GetDemoAccounts extends AsyncTask<Void, Integer, Void>
    {
        Activity activity;
        private Context context;

        ProgressDialog progressDialog;
        private String msgErrors;

        private boolean isPhone;
        /**
         * Device id passed on to the Authenticate task started from the picker.
         */
        private String UUID;
        private List<Account> accounts;
        /**
         * Kept as a field so the item-click and return-button listeners can close it.
         */
        private Dialog demoAccountSectionDialog;

        public GetDemoAccounts(Activity activity, boolean isPhone, String UUID) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.isPhone = isPhone;
            this.UUID = UUID;
        }

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.apiAccountProvider_msg_demoAccounts), activity.getString(R.string.apiAccountProvider_msg_getDemoAccounts), false, false);
        }

        protected Void doInBackground(Void... unused) {

            try {
                synchronized (this) {

                    // Replaced at once by the API result. If the call throws, the empty list
                    // stays, but the error path then skips the picker.
                    accounts = new ArrayList<Account>();
                    accounts = APIAccountProvider.GetDemoAccounts(context);

                    CustomAzureStorageManager customAzureStorageManager = new CustomAzureStorageManager(context, "");

                    //****** Descargo solo las imágenes de perfil que existen.****************
                    for (Account account : accounts) {

                        // Only accounts with a profile image name are downloaded, and a missing
                        // remote file is ignored so one absent image does not stop the rest.
                        if (account.getProfileImageUrl() != null) {

                            try {

                                customAzureStorageManager.DownloadFileFromAccountDirectory(12, account.getAccountId(), account.getProfileImageUrl());
                            } catch (FileNotFoundException ex) {
                                //No se encontró el archivo.
                            }
                        }
                    }
                    //*******************************************************************************************
                }
            }
            catch (GeneralException ex) {
                msgErrors = ex.getMessage();
            }
            catch (Exception ex) {
                CustomError customError = new CustomError(context, LOG_TAG);
                customError.RegError(ex, "GetDemoAccounts.doInBackground");

                msgErrors = ex.getMessage();
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progBarIndex) {
            // The demo task publishes no progress, so this only matters if a caller adds
            // publishProgress.
            progressDialog.setProgress(progBarIndex[0]);
        }

        protected void onPostExecute(Void unused) {

            // On error the message stays for two seconds before the dialog closes; on success the
            // picker opens right after the dialog is dismissed.
            if (msgErrors != null)
            {
                progressDialog.setMessage(msgErrors);
                Thread b = new Thread() {
                    public void run() {
                        SystemClock.sleep(2000);
                        progressDialog.dismiss();
                    }
                };
                b.start();
            }
            else {

                progressDialog.dismiss();
                popUpDemoAccounts();
            }
        }

        /**
         * Builds the picker with the layout chosen by isPhone, fills the list with the fetched
         * accounts and wires the item click and the return button. Any exception while building is
         * logged, and no dialog is shown.
         */
        private void popUpDemoAccounts() {

            try {

                demoAccountSectionDialog = new Dialog(activity);

                demoAccountSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                demoAccountSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (isPhone)
                    demoAccountSectionDialog.setContentView(R.layout.simple_list_with_image_layout_phone);
                else
                    demoAccountSectionDialog.setContentView(R.layout.simple_list_with_image_layout);


                //********************* Create item click event ***********************************************
                ListView lvAccounts = (ListView) demoAccountSectionDialog.findViewById(R.id.simpleListWithImageLayout_listview);
                lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {

                            // The item comes from the adapter built below from the accounts list,
                            // so the cast holds as long as that adapter holds Account objects.
                            Account account = (Account) parent.getItemAtPosition(position);

                            // Logs in with the demo account's own email and password on the same
                            // activity, so that task's dialog and navigation replace this flow.
                            new Authenticate(activity, account.getEmail(), account.getPassword(), UUID, isPhone).execute();

                            demoAccountSectionDialog.dismiss();
                        } catch (Exception ex) {
                            CustomError customError = new CustomError(context, LOG_TAG);
                            customError.RegError(ex, "lvAccounts.onItemClick");
                        }

                    }
                });


                AccountSimpleListWithImageAdapter demoAccountSimpleListAdapter = new AccountSimpleListWithImageAdapter(activity, accounts);

                CustomListAnimation.setAdapter(lvAccounts, demoAccountSimpleListAdapter);

                //*************************** Set Title *****************************
                TextView lbTitle = (TextView) demoAccountSectionDialog.findViewById(R.id.simpleListWithImageLayout_lbTitle);
                // Calls a method on SessionManager.catalogSettingDefault; if it is null, the
                // exception lands in the catch below and the picker is not shown.
                lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                lbTitle.setText(activity.getString(R.string.apiAccountProvider_msg_demoAccounts));

                //************** Set Return Button *************************************
                Button btnReturn = (Button) demoAccountSectionDialog.findViewById(R.id.simpleListWithImageLayout_btnLeave);
                btnReturn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                //********************* Create Return event ***********************************************
                btnReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Return only closes the picker; no login is started.
                        demoAccountSectionDialog.dismiss();
                    }
                });
                //********************** End Create Return event *******************************************

                demoAccountSectionDialog.show();


            } catch (Exception ex) {
                // Failures while building or showing the picker are logged under popUpDemoAccounts
                // and leave the user on the current screen.
                CustomError customError = new CustomError(context, LOG_TAG);
                customError.RegError(ex, "popUpDemoAccounts");
            }
        }
    }

}
