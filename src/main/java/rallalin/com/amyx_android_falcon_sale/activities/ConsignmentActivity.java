/*
 * Shows the consignments of the client selected to buy for the current company, fetched from the
 * remote API, and lets the user filter them by name or code and email the selected rows. onCreate
 * wires the search box, the two mode radio buttons and the cancel icon; each search or cancel
 * starts a loadConsignments task that writes its result into the shared
 * SessionManager.consignments and binds it to the list through ConsignmentAdapter.
 * SendConsignmentEmail later reads that same shared list and keeps only rows whose selected flag
 * is set, so it works on whatever the last successful load stored. Both tasks carry errors from
 * the background thread to the UI thread in a string field, and report them in the progress dialog
 * or a message box.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ConsignmentAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst.StockItemTypeSearch;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Account;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.Consignment;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConsignmentActivity extends AppCompatActivity {
    private static final int MENU_BACK_BUTTON_ID = 1;
    private static final int MENU_ERROR_BUTTON_ID = 2;
    private static final int MENU_SEARCH_VIEW_MAIN_ID = 3;
    private static final int MENU_DO_CONSIGNMENT_ID = 4;

    /**
     * Passes the base context through CustomLocaleHelper with the language code "es" before the
     * activity builds anything from it.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    private static final String LOG_TAG = "ConsignmentActivity";
    private CustomError log;
    /**
     * Holds only the most recently started load; each search or cancel replaces it, so onDestroy
     * can reach just that one, and earlier loads still running are not cancelled.
     */
    private loadConsignments loadConsignments;

    /**
     * Static, so the value outlives this instance. onCreate resets stockItemTypeSearch to ByName on a fresh start
     * but leaves searchText untouched.
     */
    public static String searchText = "";
    /**
     * Set by the radio buttons and read when a search starts; each task copies it at construction,
     * so flipping the mode during a load does not change that load.
     */
    public static StockItemTypeSearch stockItemTypeSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before the try block so the catch below can always log.
        log = new CustomError(getApplicationContext(), LOG_TAG);

        try {
            super.onCreate(savedInstanceState);
            // The null check also covers a restored instance whose static value was lost with the
            // process, so the switch in doInBackground never receives null.
            if (savedInstanceState == null || stockItemTypeSearch == null) stockItemTypeSearch = StockItemTypeSearch.ByName;

            // Phones get a portrait-locked layout without header labels; other devices get the
            // grid layout, whose four header labels are styled through CustomFindByView.
            if(SessionManager.isPhone(getApplicationContext())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.consignment_activity_phone);
            }else{
                setContentView(R.layout.consignment_activity);

                CustomFindByView cCustomFindByView = new CustomFindByView(this);

                cCustomFindByView.getTextView_labelGridSmall(R.id.consignmentActivity_lbHeaderDate);
                cCustomFindByView.getTextView_labelGridSmall(R.id.consignmentActivity_lbHeaderCode);
                cCustomFindByView.getTextView_labelGridSmall(R.id.consignmentActivity_lbHeaderName);
                cCustomFindByView.getTextView_labelGridSmall(R.id.consignmentActivity_lbHeaderConsignment);
            }

            SessionManager.setActivityTitle(this, getSupportActionBar());

            // Tapping empty space in the main layout hides the soft keyboard.
            try {
                LinearLayout llMain = (LinearLayout) findViewById(R.id.consignmentActivity_llMain);
                llMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            } catch (Exception ex) {
                // The main layout is optional; ignore if it is missing
            }
            // Assigned here and read later by the search and cancel listeners.
            editSearch = (EditText) findViewById(R.id.consignmentActivity_txtSearch);

            // Captured so the anonymous listeners, where this is the listener, can hand the
            // activity to the task.
            final Activity activity = this;
            Button buttonSearch = (Button) findViewById(R.id.consignmentActivity_btnSearch);

            buttonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The query is trimmed and lowercased with the default locale, e.g. " ABC12 "
                    // becomes "abc12", and kept in the static field.
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                    // An empty or whitespace-only query only shows a toast and starts no load, so
                    // an unfiltered reload comes only from the cancel icon.
                    if (searchText.length() > 0) {
                        //  Esconder teclado
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                        (loadConsignments = new loadConsignments(activity, searchText, stockItemTypeSearch)).execute();

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.consignmentActivity_msg_infoToFind), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The radio listeners change the mode only when their button ends up checked, and do
            // not reload; the new mode applies to the next search.
            RadioButton radioButton = (RadioButton) findViewById(R.id.consignmentActivity_rbtnByDescription);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        stockItemTypeSearch = StockItemTypeSearch.ByName;
                    }
                }
            });

            radioButton = (RadioButton) findViewById(R.id.consignmentActivity_rbtnByCode);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();

                    if (checked) {
                        stockItemTypeSearch = StockItemTypeSearch.ByCode;
                    }
                }
            });

            // Clearing the search empties both the text box and the static query, reloads with an
            // empty filter in the current mode, and hides the panel the search menu item opened.
            ImageView imgView = (ImageView) findViewById(R.id.consignmentActivity_imgSearchCancel);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //  Esconder teclado
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    editSearch.setText("");
                    searchText = "";
                    (loadConsignments = new loadConsignments(activity, searchText, stockItemTypeSearch)).execute();
                    LinearLayout llSearch = (LinearLayout) findViewById(R.id.consignmentActivity_llSearchStockItems);
                    llSearch.setVisibility(View.GONE);
                }
            });
            (loadConsignments = new loadConsignments(this)).execute();
        } catch (Exception ex) {
            log.RegError(ex, "onCreate");

        }
    }

    /**
     * A load still running is cancelled, and its progress dialog, which a failed load keeps up
     * for three more seconds, is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        if (loadConsignments != null) {
            loadConsignments.cancel(false);
            // The dialog belongs to the task, and only the latest task is reached here.
            if (loadConsignments.progressDialog != null && loadConsignments.progressDialog.isShowing())
                loadConsignments.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);

            MenuItem item;

            // All four actions are added with SHOW_AS_ACTION_ALWAYS, so they sit in the action bar
            // rather than an overflow menu.
            item = menu.add(Menu.NONE, MENU_DO_CONSIGNMENT_ID, Menu.FIRST, getString(R.string.consignmentActivity_msg_consigments));
            item.setIcon(R.drawable.ic_action_mail);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(Menu.NONE, MENU_SEARCH_VIEW_MAIN_ID, Menu.FIRST, getString(R.string.consignmentActivity_msg_search));
            item.setIcon(R.drawable.ic_action_search);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, Menu.FIRST, getString(R.string.consignmentActivity_msg_bugs));
            item.setIcon(R.drawable.ic_action_bug);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, Menu.FIRST, getString(R.string.consignmentActivity_msg_back));
            item.setIcon(R.drawable.ic_action_back);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }

        // Returns true even if building failed partway, so whatever items were added are still
        // shown.
        return true;
    }
    @Override
    public void onBackPressed() {
        /**
         * Esta es la manera de captar el evento del botton atras del equipo
         */
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                case MENU_SEARCH_VIEW_MAIN_ID:
                    // The search panel stays hidden until this item is chosen; the text box then
                    // gets focus and the keyboard is forced open.
                    LinearLayout llSearch = (LinearLayout)findViewById(R.id.consignmentActivity_llSearchStockItems);
                    llSearch.setVisibility(View.VISIBLE);

                    EditText et = (EditText)findViewById(R.id.consignmentActivity_txtSearch);
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                    break;

                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;

                case MENU_DO_CONSIGNMENT_ID:
                    // A new email task is started on each tap and not stored, so onDestroy does
                    // not cancel it.
                    new SendConsignmentEmail(this).execute();
                    break;

                case MENU_ERROR_BUTTON_ID:
                    Intent intent = new Intent(this, VisorErrorActivity.class);
                    intent.putExtra("Source", "E");
                    startActivity(intent);
                    break;
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }
        // Returns true for every item, including IDs not handled above.
        return true;
    }

    /**
     * Static nested task that holds the activity in an explicit field; it fetches the consignments
     * in doInBackground, stores them in SessionManager.consignments, and binds them to the list in
     * onPostExecute.
     */
    public static class loadConsignments extends AsyncTask<Void, Integer, Void> {
        /**
         * Private, yet the outer activity reads it in onDestroy to close a dialog still showing.
         */
        private ProgressDialog progressDialog;
        Activity activity;
        CustomError log;
        /**
         * Stays null on success; set on the background thread and read in onPostExecute to choose
         * between the error display and binding the list.
         */
        String errorMsg;
        String searchText;
        StockItemTypeSearch stockItemTypeSearch;

        public loadConsignments(Activity activity, String searchText, StockItemTypeSearch stockItemTypeSearch) {
            this.activity = activity;
            this.searchText = searchText;
            this.stockItemTypeSearch = stockItemTypeSearch;
            log = new CustomError(this.activity.getApplicationContext(), LOG_TAG);
        }

        /**
         * Used for the first load; searchText is left null.
         */
        public loadConsignments(Activity activity) {
            this.activity = activity;
            this.stockItemTypeSearch = StockItemTypeSearch.ByName;
            log = new CustomError(this.activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {

            // The dialog is not cancelable, so it stays until onPostExecute or onDestroy dismisses
            // it.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.consignmentActivity_msg_consigmentTitle),
                    activity.getString(R.string.consignmentActivity_msg_getStockItems), false, false);
        }

        protected Void doInBackground(Void... params) {
            try {
                // Locks only this task instance.
                synchronized (this) {
                    //  Obtengo Cliente seleccionado de comprar
                    Client client = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);
                    String name = "";
                    String code = "";
                    // The mode decides which of name and code receives the text; the other stays
                    // "", e.g. ByCode with "a12" sends name "" and code "a12".
                    switch (stockItemTypeSearch) {
                        case ByName:
                            name = searchText;
                            break;
                        case ByCode:
                            code = searchText;
                            break;
                    }

                    // The result goes into the shared static list so SendConsignmentEmail can read
                    // the selection flags; the device UUID from CustomTelephonyManager is sent
                    // with the request.
                    SessionManager.consignments = APISyncProvider.GetConsignmentByClient(activity.getApplicationContext(),
                            client.getClientId(), name, code,
                            (new CustomTelephonyManager().GetUUID(activity)));
                }
            } catch (GeneralException ex) {
                // A GeneralException message is shown to the user as it is; any other exception
                // gets a generic message and is logged.
                errorMsg = ex.getMessage();
            } catch (Exception ex) {
                errorMsg = activity.getString(R.string.consignmentActivity_msg_dontGetStockItems);
                log.RegError(ex, "loadConsignments.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (errorMsg != null) {
                    // On failure the dialog text is replaced by the error, left up for 3000 ms and
                    // dismissed from a plain thread; the list keeps its previous rows.
                    progressDialog.setMessage(errorMsg);

                    new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            progressDialog.dismiss();
                        }
                    }.start();
                } else {
                    // The adapter wraps the shared list, and CustomListAnimation.setAdapter
                    // attaches it to the list view.
                    ListView listView = (ListView) activity.findViewById(R.id.consignmentActivity_lvStockItems);
                    ConsignmentAdapter consignmentAdapter = new ConsignmentAdapter(activity, SessionManager.consignments);

                    CustomListAnimation.setAdapter(listView, consignmentAdapter);

                    // An empty result is still bound, which clears old rows, and then a not-found
                    // message stays in the dialog for 3000 ms.
                    if( SessionManager.consignments.size() == 0){
                        errorMsg = activity.getString(R.string.consignmentActivity_msg_stockItemNotFoundByClients);
                        progressDialog.setMessage(errorMsg);

                        new Thread() {
                            public void run() {
                                SystemClock.sleep(3000);
                                progressDialog.dismiss();
                            }
                        }.start();
                    }else {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                // Any failure while binding closes the dialog at once and shows a short toast
                // instead.
                log.RegError(ex, "loadConsignments.onPostExecute");
                progressDialog.dismiss();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.consignmentActivity_msg_dontFindStockItems), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gathers the selected consignments from the shared list together with the default account,
     * that account's first company and the client selected to buy, and sends them with
     * APISyncProvider.SendConsignmentEmail; msgErrors carries the outcome to the UI thread.
     */
    public static class SendConsignmentEmail extends AsyncTask<Void, Integer, Void> {

        private Activity activity;
        private Context context;
        CustomError log;
        private ProgressDialog progressDialog;

        private String msgErrors;

        public SendConsignmentEmail(Activity activity){
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
            // The log tag is the name of an anonymous class created here, which carries the names
            // of its enclosing classes.
            log = new CustomError(context, new Object() {
            }.getClass().getName());

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.consignmentActivity_msg_sync),
                    activity.getString(R.string.consignmentActivity_msg_sendConsignments), false, false);
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    // Obtengo cuenta
                    String accountId = "";
                    //  Obtengo Compañia
                    String companyId = "";
                    // Starts empty and only selected rows are added, so an all-unselected list
                    // ends with zero entries.
                    List<Consignment> consignmentsSelected = new ArrayList<Consignment>();
                    Client client = null;

                    try {
                        // The account and company ids come from local providers, while the client
                        // lookup below uses AccountManager.companyId rather than the companyId
                        // read here.
                        Account accountEntity = new AccountProvider(context).GetDefault();
                        accountId = accountEntity.getAccountId();

                        // get(0) throws when the account has no company. The failure is passed on
                        // to the outer handler, which logs it and reports it to the user.
                        Company companyEntity = new CompanyProvider(context).GetAllOrderByDefault(accountEntity.getAccountId()).get(0);
                        companyId = companyEntity.getCompanyID();

                        //  Obtengo Cliente seleccionado de comprar
                        client = new ClientProvider(activity).GetSelectedToBuy(AccountManager.companyId);

                        try{
                            // Walks the list stored by the last successful load; selection flags
                            // on those objects are what the user ticked in the list.
                            for (Consignment consignment : SessionManager.consignments) {
                                if (consignment.isSelected()) {
                                    consignmentsSelected.add(consignment);
                                }
                            }
                        }catch (Exception ex){
                            // Keep whatever was selected before the failure
                        }
                    } catch (Exception ex) {
                        // Without account, company or client nothing can be sent
                        throw ex;
                    }

                    // A failed scan of the selections leaves the list empty or partial. Zero
                    // selected rows reach the user as a plain message
                    // and are not logged.
                    if(consignmentsSelected.size() == 0)
                        throw new GeneralException(activity.getString(R.string.consignmentActivity_msg_consigmentNotFound));

                    // The sender's username comes from AccountManager; a successful send sets no
                    // message, so onPostExecute just closes the dialog.
                    APISyncProvider.SendConsignmentEmail(context, accountId, AccountManager.username, companyId, client.getClientId(), consignmentsSelected);
                }
            } catch (GeneralException ex) {
                msgErrors = ex.getMessage();
            }
            catch (Exception ex) {
                msgErrors = activity.getString(R.string.consignmentActivity_msg_dontGetInfoToSendConsigments);
                // The logged method name is taken from the enclosing method of an anonymous class
                // declared here, which is doInBackground.
                log.RegError(ex, new Object() {}.getClass().getEnclosingMethod().getName());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Both branches dismiss the dialog; only an error is followed by a message box
                // titled with the consignment title.
                if (msgErrors != null) {

                    progressDialog.dismiss();
                    CustomMsg.showMsg(activity, activity.getString(R.string.consignmentActivity_msg_consigmentTitle),
                            msgErrors);
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
                // Here the logged name resolves to onPostExecute, and the raw exception message is
                // what the user sees.
                log.RegError(ex, new Object() {}.getClass().getEnclosingMethod().getName());
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.consignmentActivity_msg_consigmentTitle),
                        ex.getMessage());
            }
        }
    }

    /**
     * Set in onCreate; the listeners read it later.
     */
    EditText editSearch;
}
