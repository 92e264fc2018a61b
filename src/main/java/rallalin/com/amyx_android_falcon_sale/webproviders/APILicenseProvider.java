/*
 * Talks to a remote license service under the "/License" controller to list an account's licenses,
 * link or unlink this device to one, and check whether locally stored licenses are still active.
 * Each web call builds a JSON body, posts it through CustomHttpHelper, and parses the reply with
 * Gson into an ObjectResult wrapper. An unsuccessful result, or any other failure, becomes a
 * GeneralException carrying a message the UI can show. The AsyncTask classes run these calls off
 * the UI thread and update dialogs and views in onPostExecute. GetLicenses fills the list through
 * ShowLicenses; a row click arms the link button, which starts LinkApplication or
 * UnlinkApplication for that row, and both end in UpdateSelectedLicense.
 */
package rallalin.com.amyx_android_falcon_sale.webproviders;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.LicenseAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomHttpHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.License;
import rallalin.com.amyx_android_falcon_sale.entities.LicenseSetting;
import rallalin.com.amyx_android_falcon_sale.entities.User;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectResult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class APILicenseProvider {

    /**
     * Tag passed to every CustomError built here, so logged failures from any method or task in
     * this class share one source label.
     */
    private static final String LOG_TAG = "APILicenseProvider";

    // Web Methods
    private static final String Controller = "/License";
    /**
     * Action paths appended to the controller; each is joined with the service base by one of the
     * Get...Uri helpers below.
     */
    private static final String METHOD_GetLicensesApplication = "/GetLicensesApplication";
    private static final String METHOD_IsLicenseActive = "/IsLicenseActive";
    private static final String METHOD_LinkApplication = "/LinkApplication";
    private static final String METHOD_UnlinkApplication = "/UnlinkApplication";

    // Web Methods Uris
    private static String GetServiceURIGetLicensesApplication() {
        // Builds the full endpoint as base + controller + action; for a base "B" this gives
        // "B/License/GetLicensesApplication". A new LicenseSetting is created on every call to
        // read the base.
        return String.format("%s%s%s", new LicenseSetting().ServiceUri(), Controller, METHOD_GetLicensesApplication);
    }

    private static String GetIsLicenseActiveServerUri() {
        return String.format("%s%s%s", new LicenseSetting().ServiceUri(), Controller, METHOD_IsLicenseActive);
    }

    private static String GetLinkApplicationServerUri() {
        return String.format("%s%s%s", new LicenseSetting().ServiceUri(), Controller, METHOD_LinkApplication);
    }

    private static String GetUnlinkApplicationServerUri() {
        return String.format("%s%s%s", new LicenseSetting().ServiceUri(), Controller, METHOD_UnlinkApplication);
    }

    /**
     * Registers this device against a license and returns the server's License. Failures always
     * surface as GeneralException: either the server's own description, or a generic "could not
     * link" string for anything else.
     */
    public static License LinkApplication(Context context, String licenseId, String UUID) throws Exception {
        CustomError error = new CustomError(context, LOG_TAG);
        try{
            JSONObject properties = new JSONObject();
            properties.put("licenseId", licenseId);
            properties.put("UUID", UUID);
            // These telephony values sit outside the inner try, so a failure reading any of them
            // aborts the call and reports the generic link error.
            properties.put("phoneNumber", new CustomTelephonyManager().GetPhoneNumber(context));
            properties.put("phoneNumberCountryCode", new CustomTelephonyManager().GetPhoneNumberCountryCode(context));
            properties.put("name", new CustomTelephonyManager().GetDeviceName(context));
            properties.put("description", new CustomTelephonyManager().GetDeviceDescription(context));
            properties.put("isTestingDevice", new CustomTelephonyManager().GetIsTestingDevice(context));
            // Build and resource details are optional. A failure here is swallowed, so keys put
            // before the failing line stay in the body and later keys are simply absent.
            try {
                properties.put("model", Build.MODEL);
                properties.put("manufacturer", Build.MANUFACTURER);
                properties.put("versionApk", context.getResources().getString(R.string.app_version_label) + " " + context.getResources().getString(R.string.app_version_name));
                properties.put("isTablet", !SessionManager.isPhone(context));
            } catch (Exception ignored){}

            JSONObject response = CustomHttpHelper.post(context, properties, GetLinkApplicationServerUri());
            final Gson gson = new Gson();
            // A TypeToken is needed because Gson cannot recover the generic ObjectResult<License>
            // type from a plain class literal after erasure.
            Type type = new TypeToken<ObjectResult<License>>() {}.getType();
            ObjectResult<License> objectResult = gson.fromJson(response.toString(), type);

            // A parsed reply with success false is logged with its description and detail, but
            // only the description is thrown, so the user sees the short text.
            if (!objectResult.isSuccessful()) {
                error.RegError(new Exception(objectResult.getDescription() + " - " + objectResult.getDescriptionDetail()), "LinkApplication");
                throw new GeneralException(objectResult.getDescription());
            }

            return objectResult.getData();
        } catch (GeneralException generalException) {
            throw generalException;
        } catch (Exception ex) {
            error.RegError(ex, "LinkApplication");
            throw new GeneralException(context.getString( R.string.apiLicenseProvider_msg_dontLinkApplicationIntoServer ) );
        }
    }

    /**
     * Sends only the license id, device UUID and testing flag to release this device from the
     * license. The returned License carries updated quantities.
     */
    private static License UnlinkApplication(Context context, String licenseId, String UUID) throws Exception {
        CustomError error = new CustomError(context, LOG_TAG);
        try{
            JSONObject properties = new JSONObject();
            properties.put("licenseId", licenseId);
            properties.put("UUID", UUID);
            properties.put("isTestingDevice", new CustomTelephonyManager().GetIsTestingDevice(context));

            JSONObject response = CustomHttpHelper.post(context, properties, GetUnlinkApplicationServerUri());
            final Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<License>>() {}.getType();
            ObjectResult<License> objectResult = gson.fromJson(response.toString(), type);

            if( !objectResult.isSuccessful() ){
                error.RegError(new Exception(objectResult.getDescription() + " - " + objectResult.getDescriptionDetail()), "UnlinkApplication");
                throw new GeneralException( objectResult.getDescription() );
            }

            return objectResult.getData();
        } catch (GeneralException generalException) {
            throw generalException;
        } catch (Exception ex) {
            error.RegError(ex, "UnlinkApplication");
            throw new GeneralException( context.getString( R.string.apiLicenseProvider_msg_dontUnlinkApplicationIntoServer ) );
        }
    }

    /**
     * Fetches all licenses of an account for the fixed application name "Catalog". The reply is an
     * ObjectResult wrapping an ObjectList, so the data is unwrapped twice.
     */
    public static List<License> GetLicenseApplication(Context context, String accountId) throws Exception {
        CustomError error = new CustomError(context, LOG_TAG);
        try{
            JSONObject properties = new JSONObject();
            properties.put("accountId", accountId);
            properties.put("licenseApplication", "Catalog");

            JSONObject response = CustomHttpHelper.post(context, properties, GetServiceURIGetLicensesApplication());
            final Gson gson = new Gson();
            // The nested generic type must be spelled out in full so Gson builds the inner
            // ObjectList<License> rather than raw maps.
            Type type = new TypeToken<ObjectResult<ObjectList<License>>>() {}.getType();
            ObjectResult<ObjectList<License>> objectResult = gson.fromJson(response.toString(), type);

            if( !objectResult.isSuccessful() ){
                error.RegError(new Exception("API: " + objectResult.getDescription() + " - " + objectResult.getDescriptionDetail()), "GetLicenseApplication");
                throw new GeneralException( objectResult.getDescription() );
            }

            return objectResult.getData().getList();
        } catch (GeneralException generalException) {
            throw generalException;
        } catch (Exception ex) {
            error.RegError(ex, "GetLicenseApplication");
            throw new GeneralException( context.getString( R.string.apiLicenseProvider_msg_dontGetApplicationListFromServer ) );
        }
    }

    /**
     * Asks the server for the current state of one license for this device and app version code.
     * It posts through postNoTraceLogError and calls RegError on neither failure path, so a failed
     * check is reported to the caller without being logged here.
     */
    private static License IsLicenseActive(Context context, String licenseId, String uuid, int versionApk) throws Exception {
        CustomError error = new CustomError(context, LOG_TAG);
        try {
            JSONObject properties = new JSONObject();
            properties.put("licenseId", licenseId);
            properties.put("uuid", uuid);
            properties.put("versionCode", versionApk);

            try {
                // Company and user are optional extras. If the local user lookup or any accessor
                // fails, both keys are skipped and the request still goes out.
                User user = new UserProvider(context).GetByPK(AccountManager.CompanyId(context), AccountManager.Username(context));
                properties.put("companyId", user.getCompanyId());
                // Username is upper-cased before sending, so the server receives one case
                // regardless of how it is stored locally.
                properties.put("username", user.getUsername().toUpperCase());
            } catch (Exception ignored){}

            try {
                properties.put("phoneNumber", new CustomTelephonyManager().GetPhoneNumber(context));
                properties.put("phoneNumberCountryCode", new CustomTelephonyManager().GetPhoneNumberCountryCode(context));
                properties.put("name", new CustomTelephonyManager().GetDeviceName(context));
                properties.put("description", new CustomTelephonyManager().GetDeviceDescription(context));
                properties.put("isTestingDevice", new CustomTelephonyManager().GetIsTestingDevice(context));
                // The model is decorated with OS details; model "M" on release 13, SDK 33 is sent
                // as "M [Android 13 - SDK 33]".
                properties.put("model", Build.MODEL + " [Android " + Build.VERSION.RELEASE + " - SDK " + Build.VERSION.SDK_INT + "]");
                properties.put("manufacturer", Build.MANUFACTURER);
                properties.put("versionApk", context.getResources().getString(R.string.app_version_label) + " " + context.getResources().getString(R.string.app_version_name));
                properties.put("isTablet", !SessionManager.isPhone(context));
            } catch (Exception ignored){}

            JSONObject response = CustomHttpHelper.postNoTraceLogError(context, properties, GetIsLicenseActiveServerUri());
            final Gson gson = new Gson();
            Type type = new TypeToken<ObjectResult<License>>() {}.getType();
            ObjectResult<License> objectResult = gson.fromJson(response.toString(), type);

            // Only a successful reply yields data; any other reply throws the server description,
            // which the IsLicenseActive task ignores.
            if (objectResult.isSuccessful()) {
                return objectResult.getData();
            } else {
                throw new GeneralException(objectResult.getDescription());
            }
        } catch (GeneralException generalException) {
            throw generalException;
        } catch (Exception ex) {
            throw new GeneralException( context.getString( R.string.apiLicenseProvider_msg_dontCheckStatusLicenseFromServer ) );
        }
    }

    /**
     * Binds the license list to the screen and wires selection. The link button starts with the
     * combined link/unlink prompt, which the touch handler treats as "no row chosen yet".
     */
    private static void ShowLicenses(final Activity activity, final List<License> licenses) {
        // The application context is captured for database, toast and logging work inside the
        // listeners, while the activity is kept for view lookups and strings.
        final Context context = activity.getApplicationContext();

        Button btnLink = activity.findViewById(R.id.accountFragmentLicense_btnLink);
        btnLink.setText(activity.getString(R.string.apiLicenseProvider_msg_linkUnlinkBtn));

        ListView listView = activity.findViewById(R.id.licenseFragment_ListView);
        final LicenseAdapter licenseAdapter = new LicenseAdapter(activity, licenses);
        CustomListAnimation.setAdapter(listView, licenseAdapter);
        listView.setOnItemClickListener(new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View viewSelected, final int position, final long id) {
                    // The clicked License object is the adapter's own item, so setLinked below
                    // changes the state the adapter holds.
                    final License license = (License) parent.getItemAtPosition(position);

                    try {
                        final Button btnLink = activity.findViewById(R.id.accountFragmentLicense_btnLink);
                        try {
                            // The local store is the source of truth for the linked state. A
                            // GeneralException from the lookup is treated as "not linked" and the
                            // button offers linking.
                            License licenseMobile = new LicenseProvider(context).GetByPK(license.getLicenseId());
                            license.setLinked(licenseMobile.isLinked());
                            if (licenseMobile.isLinked()) {
                                btnLink.setText(activity.getString(R.string.apiLicenseProvider_msg_unlinkBtn));
                            } else {
                                btnLink.setText(activity.getString(R.string.apiLicenseProvider_msg_linkBtn));
                            }
                        } catch (GeneralException generalException) {
                            btnLink.setText(activity.getString(R.string.apiLicenseProvider_msg_linkBtn));
                            license.setLinked(false);
                        }

                        // The touch listener is replaced on every row click, so it always captures
                        // the latest selected license, view and position.
                        btnLink.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                switch (motionEvent.getAction()) {
                                    // Gray background gives press feedback; the ACTION_UP and
                                    // ACTION_CANCEL branches restore the rounded drawable.
                                    case MotionEvent.ACTION_DOWN:
                                        ((Button) view).setBackgroundResource(R.color.gray);
                                        view.invalidate();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // If the button still shows the combined prompt, no row
                                        // has been selected since the last load or update, so only
                                        // a toast is shown. UpdateSelectedLicense restores this
                                        // text after each link or unlink, which forces a fresh row
                                        // click.
                                        if( ((Button) activity.findViewById(R.id.accountFragmentLicense_btnLink)).getText().toString().equals(activity.getString(R.string.apiLicenseProvider_msg_linkUnlinkBtn))) {
                                            Toast.makeText(context, context.getString(R.string.apiLicenseProvider_msg_mustSelectRegister), Toast.LENGTH_LONG).show();
                                        }else {
                                            // The linked flag set during the row click picks the
                                            // task: linked rows are unlinked and unlinked rows are
                                            // linked.
                                            if (license.isLinked()) {
                                                UnlinkApplication unlinkApplication = new UnlinkApplication(activity, license.getLicenseId(), viewSelected, licenseAdapter, position);
                                                unlinkApplication.execute();
                                            } else {
                                                LinkApplication linkApplication = new LinkApplication(activity, license.getLicenseId(), viewSelected, licenseAdapter, position);
                                                linkApplication.execute();
                                            }
                                        }
                                        ((Button) view).setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                        view.invalidate();
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        ((Button) view).setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                        view.invalidate();
                                        break;
                                }
                                // Returning true consumes every touch event, so any click listener
                                // on the button never fires.
                                return true;
                            }
                        });
                    } catch (Exception ex) {
                        CustomError error = new CustomError(context, LOG_TAG);
                        error.RegError(ex, "ShowLicenses");
                    }
                }
            });
    }

    /**
     * Refreshes one list row after a link or unlink: the icon shows the linked state, and the
     * quantities come from the server's reply. Each view is null-checked, so rows lacking one of
     * them are still updated.
     */
    private static void UpdateSelectedLicense(Activity activity, View viewSelected, License license){
        try {
            final CustomFindByView viewFind = new CustomFindByView(viewSelected, activity);
            final ImageView ivLicense = viewFind.getImageView(R.id.license_Image);
            final TextView txtLicenseTotal = viewFind.getTextView_textGridSmall(R.id.license_total);
            final TextView txtLicenseUsed = viewFind.getTextView_textGridSmall(R.id.license_used);
            if( ivLicense != null ) {
                if (license.isLinked()) {
                    ivLicense.setImageResource(R.drawable.ic_action_square_check_green);
                }else{
                    ivLicense.setImageResource(R.drawable.ic_action_link_round_sky);
                }
            }
            if( txtLicenseTotal != null ) {
                txtLicenseTotal.setText(String.valueOf(license.getTotalQuantity()));
            }
            if( txtLicenseUsed != null ) {
                txtLicenseUsed.setText(String.valueOf(license.getUsedQuantity()));
            }
            // Resetting the button to the combined prompt makes the next press show the "must
            // select" toast until a row is clicked again.
            Button btnLink = activity.findViewById(R.id.accountFragmentLicense_btnLink);
            if( btnLink != null ) {
                btnLink.setText(activity.getString(R.string.apiLicenseProvider_msg_linkUnlinkBtn));
            }
        } catch (Exception ex) {
            CustomError error = new CustomError(activity.getApplicationContext(), LOG_TAG);
            error.RegError(ex, "UpdateSelectedLicense");
        }
    }

    /**
     * Loads the account's licenses in the background and shows them when done. The error message
     * and the list are written in doInBackground and read in onPostExecute.
     */
    public static class GetLicenses extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        private String msgErrors;
        public String accountId;
        private ProgressDialog progressDialog;
        /**
         * Starts as an empty list, so onPostExecute can test its size even when the fetch failed.
         */
        private List<License> licenses = new ArrayList<>();
        public View viewSelected;

        public GetLicenses(Activity activity, String accountId) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.accountId = accountId;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate-false and not cancelable, so the user cannot dismiss it
            // before onPostExecute does.
            progressDialog = ProgressDialog.show(activity, null, activity.getString( R.string.apiLicenseProvider_msg_getApplicationFromServer ), false, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    licenses = GetLicenseApplication(context, accountId);
                }
            } catch (GeneralException generalException) {
                // A GeneralException already holds a user-facing message, so it is stored without
                // extra logging.
                msgErrors = generalException.getMessage();
            } catch (Exception ex) {
                CustomError error = new CustomError(context, LOG_TAG);
                error.RegError(ex, "GetAppPurchase.doInBackground");
                msgErrors = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // On error, the dialog switches to the error text and is dismissed from a separate
            // thread after 3000 ms, so the message stays visible for three seconds.
            if (msgErrors != null) {
                progressDialog.setMessage(msgErrors);
                Thread timer = new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                };
                timer.start();
            } else {
                // An empty result leaves the list view and button untouched; only a non-empty list
                // is bound.
                if( licenses.size() > 0 ){
                    ShowLicenses(activity, licenses);
                }
                Thread timer = new Thread() {
                    public void run() {
                        progressDialog.dismiss();
                    }
                };
                timer.start();
            }
        }
    }

    /**
     * Rechecks every locally stored license against the server, writes back active and linked
     * flags, and optionally warns when the server demands an app update.
     */
    public static class IsLicenseActive extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        private String uuid;
        /**
         * When false, the server's update-required flag is never read and no update message is
         * shown.
         */
        private boolean isCheckVersionActivated;
        /**
         * Set true by the first license whose server reply requires an update, and read in
         * onPostExecute.
         */
        private boolean isNewVersionApp;

        public IsLicenseActive(Activity activity, String uuid, boolean isCheckVersionActivated) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.uuid = uuid;
            this.isCheckVersionActivated = isCheckVersionActivated;
        }

        @Override
        protected void onPreExecute() {}

        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    try {
                        LicenseProvider provider = new LicenseProvider(context);
                        // Licenses are read in the provider's default order; that order decides
                        // which one becomes AccountManager.license below.
                        List<License> licenses = provider.GetAllOrderByDefault();

                        for (License licenseLocal : licenses) {
                            // Each license is checked with the package versionCode, so the server
                            // compares against the installed build number.
                            License licenseServer = APILicenseProvider.IsLicenseActive(context, licenseLocal.getLicenseId(), uuid, getVersionAppConnector(activity));
                            provider.UpdateIsActive(licenseLocal.getLicenseId(), licenseServer.isActive(), licenseServer.isLinked());
                            // Once an update is required it stays true; later licenses cannot
                            // clear it.
                            if( isCheckVersionActivated && !isNewVersionApp ){
                                isNewVersionApp = licenseServer.isRequiredUpdateFalconApp();
                            }
                        }

                        // The first local license object becomes the account's current license.
                        // The server flags were written through UpdateIsActive, not onto this
                        // object, so it keeps the values loaded before the loop.
                        if( licenses.size() > 0 ) {
                            AccountManager.license = licenses.get(0);
                        }
                    } catch (GeneralException ignored) {
                    } catch (Exception ex) {
                        CustomError error = new CustomError(context, LOG_TAG);
                        error.RegError(ex, "isLicenseActive.doInBackground.run");
                    }
                }
            } catch (Exception ex) {
                (new CustomError(context, LOG_TAG)).RegError(ex, "isLicenseActive.doInBackground");
            }
            return null;
        }

        /**
         * Reads the installed package's versionCode; a missing package throws
         * NameNotFoundException, which the loop's generic catch logs.
         */
        private int getVersionAppConnector(Activity activity) throws PackageManager.NameNotFoundException {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pInfo.versionCode;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The update message appears only when checking was requested and at least one license
            // required it.
            if( isCheckVersionActivated && isNewVersionApp ){
               CustomMsg.showMsg(
                       activity,
                       activity.getString(R.string.apiLicenseProvider_msg_updatingRequired),
                       activity.getString(R.string.apiLicenseProvider_msg_pleaseUpdatingGooglePlayApp));
            }
        }
    }

    /**
     * Links this device to the chosen license on the server, saves the result locally, and
     * refreshes the selected row.
     */
    public static class LinkApplication extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;
        private String licenseId;
        private String msgErrors;
        private License license;
        private boolean isLinked = false;
        private String UUID;
        private View viewSelected;
        private LicenseAdapter licenseAdapter;
        private int position;

        /**
         * Position and view refer to the row clicked in ShowLicenses; the adapter item at that
         * position is updated in place.
         */
        public LinkApplication(Activity activity, String licenseId, View viewSelected, LicenseAdapter licenseAdapter, int position) {
            this.activity = activity;
            context = activity.getApplicationContext();
            this.licenseId = licenseId;
            this.viewSelected = viewSelected;
            this.licenseAdapter = licenseAdapter;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString( R.string.apiLicenseProvider_msg_linkingApplicationFromServer ), false, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    // The device UUID is read in the background and sent as the device identity
                    // for the link.
                    UUID = customTelephonyManager.GetUUID(activity);
                    license = APILicenseProvider.LinkApplication(context, licenseId, UUID);
                    // Reached only after the server call succeeds, so a failed link leaves local
                    // storage and the adapter untouched.
                    isLinked = true;
                    // The returned license is tagged with the current account before being saved,
                    // so the stored record belongs to that account.
                    license.setAccountId(AccountManager.accountId);
                    license.setLinked(isLinked);
                    new LicenseProvider(context).UpdateIsLinked(license);
                    // The adapter item is changed here without a data-set notification; the
                    // visible row is refreshed in onPostExecute through UpdateSelectedLicense.
                    licenseAdapter.getItem(position).setLinked(isLinked);
                    licenseAdapter.getItem(position).setTotalQuantity(license.getTotalQuantity());
                    licenseAdapter.getItem(position).setUsedQuantity(license.getUsedQuantity());
                }
            } catch (GeneralException generalException) {
                msgErrors = generalException.getMessage();
            } catch (Exception ex) {
                CustomError error = new CustomError(context, LOG_TAG);
                error.RegError(ex, "LinkApplication.doInBackground");
                msgErrors = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Errors while updating views are only logged, so a failure here can leave the
            // progress dialog showing.
            try {
                if (msgErrors != null) {
                    progressDialog.setMessage(msgErrors);
                    Thread timer = new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            progressDialog.dismiss();
                        }
                    };
                    timer.start();
                } else {
                    UpdateSelectedLicense(activity, viewSelected, license);
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                CustomError error = new CustomError(context, LOG_TAG);
                error.RegError(ex, "LinkApplication.onPostExecute");
            }
        }
    }

    /**
     * Releases this device from the chosen license on the server, removes the local record, and
     * refreshes the selected row.
     */
    public static class UnlinkApplication extends AsyncTask<Void, Integer, Void> {
        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;
        private String licenseId;
        private String msgErrors;
        private License license;
        private View viewSelected;
        private LicenseAdapter licenseAdapter;
        private int position;

        public UnlinkApplication(Activity activity, String licenseId, View viewSelected, LicenseAdapter licenseAdapter, int position) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.licenseId = licenseId;
            this.viewSelected = viewSelected;
            this.position = position;
            this.licenseAdapter = licenseAdapter;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString( R.string.apiLicenseProvider_msg_unlinkingApplicationFromServer ), false, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    String UUID = new CustomTelephonyManager().GetUUID(activity);
                    license = APILicenseProvider.UnlinkApplication(context, licenseId, UUID);
                    // The linked flag is forced false whatever the server returned, so the row and
                    // adapter always show the unlinked state after success.
                    license.setLinked(false);
                    licenseAdapter.getItem(position).setLinked(license.isLinked());
                    licenseAdapter.getItem(position).setTotalQuantity(license.getTotalQuantity());
                    licenseAdapter.getItem(position).setUsedQuantity(license.getUsedQuantity());
                    // The local record is deleted rather than flagged. The next row click then
                    // takes the not-linked path if the lookup no longer finds it.
                    new LicenseProvider(context).Delete(license.getLicenseId());
                }
            } catch (GeneralException generalException) {
                msgErrors = generalException.getMessage();
            } catch (Exception ex) {
                CustomError error = new CustomError(context, LOG_TAG);
                error.RegError(ex, "UnlinkApplication.doInBackground");
                msgErrors = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Same display as LinkApplication: an error stays on the dialog for 3000 ms. On
            // success the row is refreshed and the dialog closes at once.
            if (msgErrors != null) {
                progressDialog.setMessage(msgErrors);
                Thread timer = new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                };
                timer.start();
            } else {
                UpdateSelectedLicense(activity, viewSelected, license);
                progressDialog.dismiss();
            }
        }
    }
}
