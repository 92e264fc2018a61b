/*
 * Lists the UserTrackByClient records stored for the current company and device, under the fixed
 * language code "es". onCreate picks a phone or tablet layout, creates the CustomError logger,
 * sets the title and starts ShowTrackingHistoryByClients. That task shows a blocking progress
 * dialog and loads the records off the UI thread into the activity's trackingHistoryByClients
 * field. Back on the UI thread, it either toasts a message or binds the list to
 * TrackingHistoryByClientAdapter. onResume closes the screen when
 * SessionManager.catalogSettingDefault is null, and both exits set
 * SessionManager.isReturnFromClientManagerActivity first.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.TrackingHistoryByClientAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class TrackingHistoryByClientActivity extends AppCompatActivity  {

    private static final String LOG_TAG = "TrackingHistoryByClientActivity";
    /**
     * Menu.FIRST is the first value Android reserves for app-defined item ids; the back item is
     * the only menu item here.
     */
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;

    /**
     * Written by the task's doInBackground and read in its onPostExecute; AsyncTask's hand-off
     * between the two makes the write visible on the UI thread.
     */
    private List<UserTrackByClient> trackingHistoryByClients;
    private CustomError log;
    /**
     * Kept as a field so onDestroy can reach the task's dialog.
     */
    private ShowTrackingHistoryByClients showTrackingHistoryByClients;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = "es"; //your language
        // The context CustomLocaleHelper.onAttach returns for "es" becomes the base, before
        // onCreate reads any string.
        Context context = CustomLocaleHelper.onAttach(newBase, language);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            CustomFindByView customFindByView = new CustomFindByView(this);

            // Phones get portrait and a layout with no header labels styled here. Other devices
            // get the wide layout, whose column headers and title are styled through
            // CustomFindByView.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.tracking_history_by_client_activity_phone);
            } else {
                setContentView(R.layout.tracking_history_by_client_activity);

                customFindByView.getTextView_labelGridSmall(R.id.trackingHistoryByClientActivity_lbClientCode);
                customFindByView.getTextView_labelGridSmall(R.id.trackingHistoryByClientActivity_lbClientName);
                customFindByView.getTextView_labelGridSmall(R.id.trackingHistoryByClientActivity_lbDatetime);
                customFindByView.getTextView_labelGridSmall(R.id.trackingHistoryByClientActivity_lbStatus);
                customFindByView.getTextView_labelGridSmall(R.id.trackingHistoryByClientActivity_lbComments);
                customFindByView.getTextView_labelBoldMediumTitle(R.id.trackingHistoryByClientActivity_lbTitle);
            }
            this.log = new CustomError(getApplicationContext(), "TrackingHistoryByClientActivity"); //para la grabación del error en el log

            SessionManager.setActivityTitle(this, getSupportActionBar());

            showTrackingHistoryByClients = new ShowTrackingHistoryByClients(this);
            // Loading starts on every onCreate, so a recreated activity queries the records again.
            showTrackingHistoryByClients.execute();
        } catch (Exception e) {
            log.RegError(e,"onCreate");
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Without default catalog settings in SessionManager, the screen closes on each resume
            // instead of being shown.
            if (SessionManager.catalogSettingDefault == null) {
                finish();
                return;
            }

        } catch (Exception e) {
            log.RegError(e,"onResume");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its window when the
        // activity ends while the task is still loading.
        if (showTrackingHistoryByClients != null && showTrackingHistoryByClients.progressDialog != null
                && showTrackingHistoryByClients.progressDialog.isShowing()) {
            showTrackingHistoryByClients.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Crea las opciones de menu en el action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            MenuItem backButton = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, 1, getString(R.string.trackingHistoryByClientActivity_msg_back));
            backButton.setIcon(R.drawable.ic_action_back);
            backButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            log.RegError(e,"onCreateOptionsMenu");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super.onBackPressed finishes the activity. The menu back item
        // also routes here, so both exits set it.
        SessionManager.isReturnFromClientManagerActivity = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            log.RegError(e,"onOptionsItemSelected");
        }
        return true;
    }

    public class ShowTrackingHistoryByClients extends AsyncTask<Void, Integer, Void> {

        private Context context;
        private Activity activity;
        private ProgressDialog progressDialog;
        private String msgErrors; //error message

        public ShowTrackingHistoryByClients(Activity activity) {
            this.activity = activity;
            // The application context is taken once; the activity itself is kept for the dialog,
            // the UUID lookup and the toast.
            this.context = this.activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            // Shown with no title and as not cancelable, so the back key cannot close it while the
            // records load.
            progressDialog = ProgressDialog.show(this.activity, null, getString(R.string.trackingHistoryByClientActivity_msg_getHistoryClientVisit), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            UserTrackByClientProvider userTrackByClientProvider = new UserTrackByClientProvider(getApplicationContext());
            try {
                synchronized (this) {
                    // Records are filtered by AccountManager.companyId and this device's UUID from
                    // CustomTelephonyManager. An empty list sets msgErrors so the list is never
                    // bound, and a null result throws at size() and lands in the catch.
                    trackingHistoryByClients = userTrackByClientProvider.GetAll(AccountManager.companyId, new CustomTelephonyManager().GetUUID(activity));
                    if (trackingHistoryByClients.size() == 0) {
                        msgErrors = getString(R.string.trackingHistoryByClientActivity_msg_clientHistoryVisitNotFound);
                    }
                }
            } catch (Exception e) {
                log.RegError(e, "ShowTrackingHistoryByClients.doInBackground");
                // Prefers the exception message and falls back to toString; for example, an
                // exception with no message yields its class name.
                msgErrors = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any message, whether for an empty result or a failure, is toasted and the list stays
            // unbound; the dialog is dismissed on both paths.
            if (msgErrors != null) {
                Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
            } else {
                if (trackingHistoryByClients != null) {
                    ListView listView;
                    listView = (ListView) findViewById(R.id.trackingHistoryByClientActivity_lvInvoices);
                    TrackingHistoryByClientAdapter trackingHistoryByClientAdapter = new TrackingHistoryByClientAdapter(TrackingHistoryByClientActivity.this, trackingHistoryByClients);
                    // CustomListAnimation.setAdapter receives the ListView and an adapter holding
                    // this activity and the loaded list.
                    CustomListAnimation.setAdapter(listView, trackingHistoryByClientAdapter);
                }
            }
            progressDialog.dismiss();
        }
    }

}
