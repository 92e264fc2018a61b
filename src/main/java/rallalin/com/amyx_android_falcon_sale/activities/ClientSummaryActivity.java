/*
 * Shows a list of client summaries fetched from the remote sync API, with a blocking progress
 * dialog while the fetch runs. onCreate picks a phone or tablet layout, then starts the nested
 * loadClientSummaries task and keeps it in loadTask so onDestroy can cancel it and close its
 * dialog. The task opens the dialog on the UI thread and calls APISyncProvider.GetCustomerBalance
 * with the device UUID in the background. In onPostExecute it either binds the results to the
 * ListView through ClientSummaryAdapter, or shows an error or empty message in the dialog for
 * three seconds before dismissing it. The options menu adds a bug-report entry that opens
 * VisorErrorActivity and a back entry.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.ClientSummaryAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.entities.ClientSummary;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class ClientSummaryActivity  extends AppCompatActivity{
    private static final String LOG_TAG = "ClientSummaryActivity";
    private static final int MENU_BACK_BUTTON_ID= 1;
    private static final int MENU_ERROR_BUTTON_ID = 2;

    //-----------------------------------------------------
    private CustomError log;
    /**
     * Holds the running load so onDestroy can cancel it and dismiss its dialog; it is set right
     * after execute and cleared in onDestroy.
     */
    private loadClientSummaries loadTask;

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = "es";
        // The superclass attaches the context returned by CustomLocaleHelper for "es" rather than
        // newBase, so this activity's resources come from that wrapped context.
        Context context = CustomLocaleHelper.onAttach(newBase,language);
        super.attachBaseContext(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the try so the catch at the end can still log if super.onCreate or
        // setContentView throws.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            super.onCreate(savedInstanceState);

            // Phones get locked portrait and their own layout; only the tablet layout has the grid
            // header labels handled below.
            if(SessionManager.isPhone(getApplicationContext())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.client_summary_activity_phone);
            }else{
                setContentView(R.layout.client_summary_activity);

                CustomFindByView customFindByView = new CustomFindByView(this);

                // The return values are discarded, so these calls matter only for what
                // CustomFindByView does to each header label.
                customFindByView.getTextView_labelGridSmall(R.id.clientSummaryActivity_lbHeaderDate);
                customFindByView.getTextView_labelGridSmall(R.id.clientSummaryActivity_lbHeaderNewCustomers);
                customFindByView.getTextView_labelGridSmall(R.id.clientSummaryActivity_lbHeaderReactivatedCustomers);
                customFindByView.getTextView_labelGridSmall(R.id.clientSummaryActivity_lbHeaderLostCustomers);
                customFindByView.getTextView_labelGridSmall(R.id.clientSummaryActivity_lbHeaderTotal);
            }
            SessionManager.setActivityTitle(this,getSupportActionBar());

            // If findViewById returns null, setOnClickListener throws a NullPointerException that
            // this inner catch swallows, so the data load below still starts.
            try {
                LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.clientSummaryActivity_llMain);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the background area closes the soft keyboard for the tapped
                        // view's window.
                        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }
                });
            }catch (Exception ignored){}

            // The task gets the activity itself, not the application context, because it shows a
            // dialog on it and looks up the ListView in it.
            loadClientSummaries loadClientSummaries = new loadClientSummaries(this);
            loadClientSummaries.execute();
            loadTask = loadClientSummaries;

        } catch (Exception e) {
            log.RegError(e, "onCreate");
        }
    }

    @Override
    protected void onDestroy() {
        // After cancel, AsyncTask does not call onPostExecute, so the dialog would never be
        // dismissed by the task; it is closed here instead.
        if (loadTask != null) {
            loadTask.cancel(true);
            if (loadTask.progressDialog != null && loadTask.progressDialog.isShowing()) {
                loadTask.progressDialog.dismiss();
            }
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            super.onCreateOptionsMenu(menu);

            // Both items share order 1; onOptionsItemSelected tells them apart only by their ids.
            MenuItem menuItem = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID,1, this.getString(R.string.stockItemTopSaleActivy_msg_bugs));
            menuItem.setIcon(R.drawable.ic_action_bug);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            menuItem = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID,1, this.getString(R.string.stockItemTopSaleActivy_msg_back));
            menuItem.setIcon(R.drawable.ic_action_back);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }catch(Exception e){
            log.RegError(e, "onCreateOptionsMenu");
        }
        // Returns true even when adding items threw, so the menu is still shown with whatever was
        // added.
        return true;
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            switch(item.getItemId())
            {
                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;
                case MENU_ERROR_BUTTON_ID:
                    Intent intent = new Intent(this, VisorErrorActivity.class);
                    // VisorErrorActivity receives "Source" set to "E".
                    intent.putExtra("Source","E");
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            log.RegError(e, "onOptionsItemSelected");
        }
        return true;
    }
    //-----------------------------------------------------

    public static class loadClientSummaries extends AsyncTask<Void, Integer , Void> {
        CustomError log;
        Activity activity;
        /**
         * Stays null unless GetCustomerBalance returns without throwing; onPostExecute reads it
         * only when errorMsg is null.
         */
        List<ClientSummary> clientSummaries;
        private ProgressDialog progressDialog;
        /**
         * A non-null value is the failure signal for onPostExecute: the GeneralException message,
         * or a generic string for any other exception.
         */
        String errorMsg;

        public loadClientSummaries(Activity activity){
            this.activity = activity;
            log = new CustomError(this.activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            // The last false makes the dialog non-cancelable, so only the dismiss calls in
            // onPostExecute or onDestroy close it.
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(R.string.clientSummaryActivy_msg_title),
                    activity.getString(R.string.clientSummaryActivy_msg_consultingItems),
                    false,
                    false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CustomTelephonyManager customTelephonyManager;
            try {
                // Locks on the task object itself while the telephony helper reads the UUID and
                // the API call runs.
                synchronized(this) {
                    customTelephonyManager = new CustomTelephonyManager();
                    clientSummaries = APISyncProvider.GetCustomerBalance(this.activity.getApplicationContext(),customTelephonyManager.GetUUID(this.activity));
                }
            } catch (GeneralException g) {
                // A GeneralException's message is shown to the user as is and is not logged; any
                // other exception gets a generic message and is logged.
                errorMsg = g.getMessage();
            } catch (Exception e) {
                errorMsg = this.activity.getString(R.string.clientSummaryActivy_msg_infoNotLoading);
                this.log.RegError(e, "loadClientSummaries.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Failure path: the dialog switches to the error text, and a separate thread waits
                // 3000 ms and then dismisses it, leaving the message readable for three seconds.
                if (errorMsg != null) {
                    progressDialog.setMessage(errorMsg);
                    new Thread() {
                        public void run() {
                            try {
                                SystemClock.sleep(3 * 1000);
                            } finally {
                                progressDialog.dismiss();
                            }
                        }
                    }.start();
                } else {
                    ListView listView = (ListView) activity.findViewById(R.id.clientSummaryActivity_lvItems);
                    ClientSummaryAdapter adapter = new ClientSummaryAdapter(this.activity, this.clientSummaries);

                    // The adapter is bound even for an empty list, so the ListView is cleared
                    // before the empty message is shown.
                    CustomListAnimation.setAdapter(listView, adapter);

                    // For example, a response of zero summaries shows the "not found" text in the
                    // dialog for three seconds; one or more summaries close the dialog at once.
                    if (clientSummaries.size() == 0) {
                        errorMsg = activity.getString(R.string.clientSummaryActivy_msg_itemNotFound);
                        progressDialog.setMessage(errorMsg);
                        new Thread() {
                            public void run() {
                                try {
                                    SystemClock.sleep(3 * 1000);
                                } finally {
                                    progressDialog.dismiss();
                                }
                            }
                        }.start();

                    } else {
                        progressDialog.dismiss();
                    }
                }
            }catch (Exception e){
                log.RegError(e, "loadClientSummaries.onPostExecute");
                // On any exception while binding, the dialog is closed immediately and a short
                // toast with the "not found" text replaces it.
                progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.clientSummaryActivy_msg_itemNotFound), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
