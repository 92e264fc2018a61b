/*
 * Shows the suggested order-detail history of the client marked as selected to buy, and lets the
 * user filter it by text, either by name or by code. onCreate picks a phone or tablet layout,
 * wires the search panel and starts a loadOrderDetailHistorySuggested task. The search button and
 * the cancel icon each start a new task and store it in the same field. Each task shows a blocking
 * progress dialog, fetches rows through APISyncProvider on a worker thread, then fills the
 * ListView or shows a message. The search mode and the last search text sit in static fields
 * shared by every instance of this screen, and onDestroy cancels the last task started and closes
 * its dialog.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.OrderDetailHistoryAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;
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

import java.util.List;
import java.util.Locale;

public class OrderDetailHistorySuggestedActivity extends AppCompatActivity {
    /**
     * Tag passed to CustomError, used both by the activity and by the nested task.
     */
    private static final String LOG_TAG = "OrderDetailHistorySuggestedActivity";
    private CustomError log;
    /**
     * Static, so it outlives a single activity instance; onCreate resets it to ByName unless saved
     * state exists and it already holds a value.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    /**
     * Last search text, trimmed and lowercased, or empty after the cancel icon is tapped; static
     * like the search mode.
     */
    public static String searchText = "";
    /**
     * Ids of the three action-bar items added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected; they must stay distinct.
     */
    private static final int MENU_BACK_BUTTON_ID = 1;
    private static final int MENU_ERROR_BUTTON_ID = 2;
    private static final int MENU_SEARCH_VIEW_MAIN_ID = 3;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through CustomLocaleHelper with the language code "es" before
        // the activity reads any resource, so the strings below are resolved through the returned
        // context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the try so the catch block can always log.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            super.onCreate(savedInstanceState);
            // On a fresh start the mode goes back to ByName even if another instance left it on
            // ByCode; on recreation with saved state a mode already set is kept.
            if (savedInstanceState == null || stockItemTypeSearch == null) stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
            
            // Phones are locked to portrait and use the phone layout; other devices use the grid
            // layout, whose header labels are styled through CustomFindByView.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.order_detail_history_suggested_activity_phone);
            } else {
                setContentView(R.layout.order_detail_history_suggested_activity);
                CustomFindByView customFindByView = new CustomFindByView(this);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistorySuggestedActivity_lbHeaderDate);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistorySuggestedActivity_lbHeaderCode);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistorySuggestedActivity_lbHeaderName);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistorySuggestedActivity_lbHeaderPrice);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistorySuggestedActivity_lbHeaderQuantities);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistorySuggestedActivity_lbHeaderTotal);
            }
            
            SessionManager.setActivityTitle(this, getSupportActionBar());

            // A failure in this block is ignored so the rest of the setup still runs.
            try {
                final LinearLayout llMain = (LinearLayout) findViewById(R.id.orderDetailHistorySuggestedActivity_llMain);
                llMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        //ocultar teclado
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Tapping the empty area of the main layout hides the keyboard.
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            } catch (final Exception ex) {
            }

            // Kept in a field because the listeners below read it after onCreate has returned.
            editSearch = (EditText)findViewById(R.id.orderDetailHistorySuggestedActivity_txtSearch);
            // Captured because inside the anonymous listeners "this" refers to the listener, not
            // the activity.
            final Activity activity = this;
            Button btnSearch = (Button)findViewById(R.id.orderDetailHistorySuggestedActivity_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: "  ABC " becomes "abc". Only non-empty text starts a load; empty
                    // text shows a toast and nothing is fetched.
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (searchText.length() > 0) {
                        //ocultar teclado
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the new task shows its dialog; the task
                        // receives the text and mode as they are at this click.
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        (loadOrderDetailHistorySuggested = new OrderDetailHistorySuggestedActivity.loadOrderDetailHistorySuggested(activity, searchText, stockItemTypeSearch)).execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.orderDetailHistoryActivy_msg_infoRequiredToSearch), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The description button maps to ByName and the code button to ByCode; a change takes
            // effect at the next search, not on the list already shown.
            RadioButton rbtnByName = (RadioButton)findViewById(R.id.orderDetailHistorySuggestedActivity_rbtnByDescription);
            rbtnByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked) {
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
                    }
                }
            });

            RadioButton rbtnByCode = (RadioButton)findViewById(R.id.orderDetailHistorySuggestedActivity_rbtnByCode);
            rbtnByCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked) {
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
                    }
                }
            });

            // Clearing resets both the field and the static text, reloads with an empty search in
            // the current mode and hides the search panel again.
            ImageView imgCancel = (ImageView)findViewById(R.id.orderDetailHistorySuggestedActivity_imgSearchCancel);
            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //ocultar teclado
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    editSearch.setText("");
                    searchText = "";
                    (loadOrderDetailHistorySuggested = new OrderDetailHistorySuggestedActivity.loadOrderDetailHistorySuggested(activity, searchText, stockItemTypeSearch)).execute();
                    LinearLayout llSearchStockItems = (LinearLayout)findViewById(R.id.orderDetailHistorySuggestedActivity_llSearchStockItems);
                    llSearchStockItems.setVisibility(View.GONE);
                }
            });

            //iniciar carga de datos
            (loadOrderDetailHistorySuggested = new OrderDetailHistorySuggestedActivity.loadOrderDetailHistorySuggested(this)).execute();
        } catch (Exception ex) {
            // Any setup failure is logged and the screen keeps whatever was built before it.
            log.RegError(ex, "onCreate");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);
            // The three items are always shown as action-bar icons; the search item only reveals
            // the hidden search panel.
            MenuItem mSearch = menu.add(0, MENU_SEARCH_VIEW_MAIN_ID, 1, getString(R.string.orderDetailHistoryActivy_msg_search));
            mSearch.setIcon(R.drawable.ic_action_search);
            mSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem mError = menu.add(0, MENU_ERROR_BUTTON_ID, 1, getString(R.string.orderDetailHistoryActivy_msg_bugs));
            mError.setIcon(R.drawable.ic_action_bug);
            mError.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem mBack = menu.add(0, MENU_BACK_BUTTON_ID, 1, getString(R.string.orderDetailHistoryActivy_msg_back));
            mBack.setIcon(R.drawable.ic_action_back);
            mBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back menu item routes here, so both back paths behave the same.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;
                case MENU_ERROR_BUTTON_ID:
                    Intent errorIntent = new Intent(this, VisorErrorActivity.class);
                    // The "Source" extra is read by VisorErrorActivity; its value is passed
                    // through unchanged.
                    errorIntent.putExtra("Source", "E");
                    this.startActivity(errorIntent);
                    break;
                // Shows the search panel, focuses the text field and forces the keyboard open so
                // the user can type at once.
                case MENU_SEARCH_VIEW_MAIN_ID:
                    final LinearLayout llSearchStockItems = (LinearLayout)findViewById(R.id.orderDetailHistorySuggestedActivity_llSearchStockItems);
                    llSearchStockItems.setVisibility(View.VISIBLE);
                    final EditText txtSearch = (EditText)findViewById(R.id.orderDetailHistorySuggestedActivity_txtSearch);
                    txtSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);
                    break;
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }
        // True is returned for every id, unknown ones included, so the selection is treated as
        // handled.
        return true;
    }

    /**
     * Assigned in onCreate and read by the search and cancel listeners.
     */
    EditText editSearch;
    /**
     * Holds only the most recent task; starting a new one replaces the reference, so onDestroy
     * reaches only that task.
     */
    private loadOrderDetailHistorySuggested loadOrderDetailHistorySuggested;

    /**
     * A load still running is cancelled, and its progress dialog, which a search without rows
     * keeps up for three more seconds, is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt a running fetch; the fetch finishes, but AsyncTask then
        // calls onCancelled instead of onPostExecute, so the list and messages are not touched
        // after destroy.
        if (loadOrderDetailHistorySuggested != null) {
            loadOrderDetailHistorySuggested.cancel(false);
            if (loadOrderDetailHistorySuggested.progressDialog != null && loadOrderDetailHistorySuggested.progressDialog.isShowing())
                loadOrderDetailHistorySuggested.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Static nested class, so it holds no hidden reference to the outer activity, only the
     * Activity passed in. onPreExecute and onPostExecute run on the UI thread and doInBackground
     * on a worker thread, in that order.
     */
    public static class loadOrderDetailHistorySuggested extends AsyncTask<Void, Integer, Void> {
        Activity activity;
        private ProgressDialog progressDialog;
        /**
         * Non-null marks a failure; written in doInBackground and read in onPostExecute.
         */
        String errorMsg;
        CustomError log;
        /**
         * Stays null unless the fetch returns.
         */
        List<OrderDetailHistory> orderDetailHistories;
        String searchText;
        EnumAndConst.StockItemTypeSearch stockItemTypeSearch;

        /**
         * Used for searches; the text and mode are copied here, so later changes to the static
         * fields do not affect a task already started.
         */
        public loadOrderDetailHistorySuggested(Activity activity, String searchText, EnumAndConst.StockItemTypeSearch stockItemTypeSearch) {
            this.activity = activity;
            this.searchText = searchText;
            this.stockItemTypeSearch = stockItemTypeSearch;
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        /**
         * Used for the first load: the mode is ByName and searchText is left null, so the name
         * filter sent is null and the code filter is empty.
         */
        public loadOrderDetailHistorySuggested(Activity activity) {
            this.activity = activity;
            this.stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user; it stays until one of the dismiss calls
            // in onPostExecute.
            progressDialog = ProgressDialog.show(this.activity, this.activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), this.activity.getString(R.string.orderDetailHistoryActivy_msg_consultingStockItems), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                    // The client comes from the local provider, looked up by the current company
                    // id from AccountManager.
                    Client client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                    String name = "", code = "";
                    // Only one filter carries the text and the other stays empty. Example: ByCode
                    // with "a12" sends name "" and code "a12".
                    switch (stockItemTypeSearch) {
                        case ByName:
                            name = searchText;
                            break;
                        case ByCode:
                            code = searchText;
                            break;
                    }
                    // The device UUID from CustomTelephonyManager is sent along with the client id
                    // and both filters.
                    orderDetailHistories = APISyncProvider.GetOrderHistorySuggestedByClient(activity, client.getClientId(), name, code, (new CustomTelephonyManager()).GetUUID(activity));
                }
            } catch (GeneralException gex) {
                // A GeneralException message is shown to the user as it is; any other exception
                // gets a generic string and is logged.
                errorMsg = gex.getMessage();
            } catch (Exception ex) {
                errorMsg = this.activity.getString(R.string.orderDetailHistoryActivy_msg_infoStockItemNotLoading);
                this.log.RegError(ex, "loadStockItemCommissionByUsers.doInBackground");
            }
            // Results travel through the fields, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // On error the message is shown while the progress dialog stays up; a plain thread
                // waits 3000 ms and then dismisses it.
                if (errorMsg != null) {
                    CustomMsg.showMsg(this.activity, this.activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), errorMsg);

                    new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            progressDialog.dismiss();
                        }
                    }.start();
                } else {
                    ListView lvStockItems = (ListView)this.activity.findViewById(R.id.orderDetailHistorySuggestedActivity_lvStockItems);
                    // The adapter is set even for an empty list, so rows from an earlier search
                    // are replaced.
                    CustomListAnimation.setAdapter(lvStockItems, new OrderDetailHistoryAdapter(this.activity, orderDetailHistories));
                    // No rows is reported like an error, with the same 3000 ms delay before the
                    // dialog closes.
                    if (orderDetailHistories.size() == 0) {
                        this.errorMsg = this.activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound);
                        CustomMsg.showMsg(this.activity, this.activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), errorMsg);
                        new Thread() {
                            public void run() {
                                SystemClock.sleep(3000);
                                progressDialog.dismiss();
                            }
                        }.start();
                    } else {
                        // Rows were found, so the dialog closes at once.
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                // A failure while filling the list is logged, reported by message and short toast,
                // and the dialog closes at once.
                this.log.RegError(ex, "loadStockItemCommissionByUsers.onPostExecute");
                CustomMsg.showMsg(this.activity, this.activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), this.activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound));
                progressDialog.dismiss();
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
