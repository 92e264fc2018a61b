/*
 * Shows a list of an account's product-return and sample orders fetched from a web service, with
 * in-memory search and type filtering. onCreate picks a phone or tablet layout, wires the search
 * box and two groups of radio buttons, and starts GetOrderReturnAndSampleFromWeb. That task stores
 * the full downloaded list in invoiceHistories and shows it unfiltered. Every later search, cancel
 * or type change re-filters that stored list through loadInvoiceHistory, so filtering only works
 * once the task has filled it. onDestroy cancels the task and closes its progress dialog.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceHistoryReturnAndSampleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvoiceHistoryReturnAndSamplesActivity extends AppCompatActivity {

    /**
     * Current search field (name, code or date), changed only by the three search-mode radio
     * buttons and read by the search button and cancel handlers.
     */
    EnumAndConst.InvoiceHistoryTypeSearch invoiceHistoryTypeSearch;
    /**
     * Current order-type filter (all, returns or samples). The type radio buttons change it and
     * reload the list straight away.
     */
    EnumAndConst.InvoiceHistoryTypeInfo invoiceHistoryTypeInfo;
    private CustomError log;
    private static final String LOG_TAG = "InvoiceHistoryReturnAndSamplesActivity";
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;
    private static final int MENU_SEARCH_VIEW_MAIN_BUTTON_ID = Menu.FIRST + 1;
    /**
     * Full unfiltered download, written by the background task's doInBackground and read by
     * loadInvoiceHistory. It stays null until the web call returns.
     */
    private List<InvoiceHistory> invoiceHistories;
    /**
     * Kept in a field so onDestroy can cancel the running task and dismiss its dialog.
     */
    private GetOrderReturnAndSampleFromWeb getOrderReturnAndSampleFromWeb;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs in attachBaseContext so the context built with the "es" tag is in place before
        // onCreate inflates layouts or reads strings.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Defaults used until the user clicks one of the radio buttons.
            invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByName;
            invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByAll;

            final CustomFindByView customFindByView = new CustomFindByView(this);

            // Phones are locked to portrait with their own layout. Only the tablet layout gets the
            // column-header and title label styling below.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.setContentView(R.layout.invoice_history_return_and_sample_activity_phone);
            } else {
                this.setContentView(R.layout.invoice_history_return_and_sample_activity);

                // Called for effect only; the returned TextViews are not kept.
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbType);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbClientCode);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbClientName);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbDatetime);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbTotal);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbShowDetail);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbOrderStatus);
                customFindByView.getTextView_labelGridSmall(R.id.invoiceHistoryActivity_lbJustification);

                customFindByView.getTextView_labelBoldMediumTitle(R.id.invoiceHistoryActivity_lbTitle);
            }

            // The logger is created only here, after the layout is set. Handlers that run later
            // can rely on it.
            log = new CustomError(this.getApplicationContext(), LOG_TAG);

            SessionManager.setActivityTitle(this, getSupportActionBar());

            final TextView txtSearch = customFindByView.getTextView_custom(R.id.invoiceHistoryActivity_txtSearch);
            Button btnSearch = customFindByView.getButtonCustom(R.id.invoiceHistoryActivity_btnSearch);
            // Final reference so the anonymous listeners can reach the activity's context and
            // strings.
            final Activity activity = this;
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed and lowercased with the default locale, matching how
                    // loadInvoiceHistory lowercases each record field before its contains test.
                    String strFindBy = txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                    // Blank input shows a hint instead of searching, because an empty string would
                    // match every row.
                    if (strFindBy.length() > 0) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                        // Uses whichever search mode and type filter the radio buttons last set.
                        loadInvoiceHistory(strFindBy, invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                    } else {
                        Toast.makeText(activity.getApplicationContext()
                                , activity.getString(R.string.invoiceHistoryActivity_msg_insertInfoToFind), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The search-mode buttons only record the mode; nothing reloads until the search
            // button is pressed again.
            RadioButton rbtnByName = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByName);
            rbtnByName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked) {
                        invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByName;
                    }
                }
            });
            RadioButton rbtnByCode = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByCode);
            rbtnByCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked) {
                        invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByCode;
                    }
                }
            });
            RadioButton rbtnByDate = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByDate);
            rbtnByDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked) {
                        invoiceHistoryTypeSearch = EnumAndConst.InvoiceHistoryTypeSearch.ByDate;
                    }
                }
            });

            // Held as finals so each type button's listener can uncheck the other two.
            final RadioButton rbtnByAll = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByAll);
            final RadioButton rbtnByProductReturn = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnByProductReturn);
            final RadioButton rbtnBySample = (RadioButton) findViewById(R.id.invoiceHistoryActivity_rbtnBySample);

            rbtnByAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked) {
                        invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByAll;

                        // On phones the other type buttons are unchecked by hand, keeping only one
                        // of the three checked.
                        if (SessionManager.isPhone(getApplicationContext())) {
                            rbtnByProductReturn.setChecked(false);
                            rbtnBySample.setChecked(false);
                        }

                        // Reloads with empty search text, so any typed text is ignored. The list
                        // shows every row of the chosen type.
                        loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                    }
                }
            });

            // Per-account settings decide whether the returns and sample buttons appear. A hidden
            // button gets no listener, so invoiceHistoryTypeInfo can never become that type.
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this.getApplicationContext(), AccountManager.accountId);

            if (accountSettingDefault.getInvoiceMain_isProductReturnActivated()) {
                rbtnByProductReturn.setVisibility(View.VISIBLE);
                rbtnByProductReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = ((RadioButton) v).isChecked();
                        if (checked) {
                            //checked all devolutions.
                            if (SessionManager.isPhone(getApplicationContext())) {
                                rbtnByAll.setChecked(false);
                                rbtnBySample.setChecked(false);
                            }

                            invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.ByProductReturns;
                            // As with the all button, the reload passes empty text, so only the
                            // order-type check narrows the list.
                            loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                        }
                    }
                });
            } else {
                rbtnByProductReturn.setVisibility(View.GONE);
            }

            if (accountSettingDefault.getInvoiceMain_isProductSampleActivated()) {
                rbtnBySample.setVisibility(View.VISIBLE);
                rbtnBySample.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = ((RadioButton) v).isChecked();
                        if (checked) {
                            //checked all samples.
                            if (SessionManager.isPhone(getApplicationContext())) {
                                rbtnByAll.setChecked(false);
                                rbtnByProductReturn.setChecked(false);
                            }

                            invoiceHistoryTypeInfo = EnumAndConst.InvoiceHistoryTypeInfo.BySample;
                            loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                        }
                    }
                });
            } else {
                rbtnBySample.setVisibility(View.GONE);
            }

            // Cancel hides the keyboard, clears the text and collapses the search section. It then
            // reloads with empty text, so the list again shows every row of the current type.
            ImageView imgCancel = (ImageView) customFindByView.getImageView(R.id.invoiceHistoryActivity_imgSearchCancel);
            imgCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                    txtSearch.setText("");

                    LinearLayout llSearchSection = (LinearLayout) findViewById(R.id.invoiceHistoryActivity_llSearchSection);
                    llSearchSection.setVisibility(View.GONE);

                    loadInvoiceHistory("", invoiceHistoryTypeSearch, invoiceHistoryTypeInfo);
                }
            });

            // The list stays empty until the task's onPostExecute sets the adapter.
            getOrderReturnAndSampleFromWeb = new GetOrderReturnAndSampleFromWeb(this);
            getOrderReturnAndSampleFromWeb.execute();

        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }


    @Override
    public void onResume() {
        try {
            super.onResume();

            // The screen closes itself when the shared session has no catalog settings, rather
            // than running without them.
            if (SessionManager.catalogSettingDefault == null) {
                finish();
            }
        } catch (Exception ex) {
            log.RegError(ex, "onResume");
        }
    }

    @Override
    protected void onDestroy() {
        // A task cancelled with cancel(false) never reaches onPostExecute, which is where the
        // dialog is normally dismissed. The dialog is therefore closed here, before the activity's
        // window goes away.
        if (getOrderReturnAndSampleFromWeb != null) {
            getOrderReturnAndSampleFromWeb.cancel(false);
            if (getOrderReturnAndSampleFromWeb.progressDialog != null
                    && getOrderReturnAndSampleFromWeb.progressDialog.isShowing()) {
                getOrderReturnAndSampleFromWeb.progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Depends on invoiceHistories having been filled by GetOrderReturnAndSampleFromWeb. Rows are
     * kept by order type: "MUE" for BySample, "DEV" for ByProductReturns, and every row for ByAll;
     * a non-empty strFindBy also keeps only the rows whose client name, client code or shown date
     * (by the search mode) contains it.
     */
    private void loadInvoiceHistory(String strFindBy, EnumAndConst.InvoiceHistoryTypeSearch invoiceHistoryTypeSearch
            , EnumAndConst.InvoiceHistoryTypeInfo invoiceHistoryTypeInfo) {
        // If the download has not finished or failed, invoiceHistories is null and the loop
        // throws. The catch at the end then shows the exception's message as a toast.
        try {
            List<InvoiceHistory> invoiceHistoriesFiltered = new ArrayList<>();
            for (InvoiceHistory invoiceHistory : this.invoiceHistories) {
                // For example, in ByDate mode the real order date is formatted as CustomDate's
                // Datetime string, and the typed text is matched inside that formatted text.
                String searchIn = invoiceHistoryTypeSearch == EnumAndConst.InvoiceHistoryTypeSearch.ByCode ? invoiceHistory.getClientCode()
                        : invoiceHistoryTypeSearch == EnumAndConst.InvoiceHistoryTypeSearch.ByDate ? CustomDate.ConvertDateToString(invoiceHistory.getRealOrderDate(), CustomDate.DateType.Datetime)
                        : invoiceHistory.getClientName();
                // String.valueOf keeps a null field from throwing; the null is matched as the text
                // "null". An empty strFindBy is contained in every string, so no row is skipped
                // here. Example: typing "ana" in ByName mode keeps a client named "Mariana", since
                // "mariana" contains "ana".
                if (!String.valueOf(searchIn).toLowerCase(Locale.getDefault()).contains(strFindBy)) continue;

                // Rows that pass the text test are then checked by type. With BySample a "DEV" row
                // falls through every branch and is dropped; with ByAll both types are kept.
                if (invoiceHistoryTypeInfo == EnumAndConst.InvoiceHistoryTypeInfo.BySample
                        && invoiceHistory.getOrderTypeId().equals("MUE")) {
                    //add samples.
                    invoiceHistoriesFiltered.add(invoiceHistory);

                } else if (invoiceHistoryTypeInfo == EnumAndConst.InvoiceHistoryTypeInfo.ByProductReturns
                        && invoiceHistory.getOrderTypeId().equals("DEV")) {
                    //add returns.
                    invoiceHistoriesFiltered.add(invoiceHistory);
                } else if(invoiceHistoryTypeInfo == EnumAndConst.InvoiceHistoryTypeInfo.ByAll){
                    //add all.
                    invoiceHistoriesFiltered.add(invoiceHistory);
                }
            }

            // A fresh adapter is built on every call, replacing whatever the list showed before.
            CustomListAnimation.setAdapter(
                    (ListView) findViewById(R.id.invoiceHistoryActivity_lvInvoices),
                    new InvoiceHistoryReturnAndSampleAdapter(this, invoiceHistoriesFiltered));

            // An empty result still replaces the list, leaving it blank, and adds the not-found
            // notice.
            if(invoiceHistoriesFiltered.size() == 0) {
                Toast.makeText(this.getApplicationContext(),
                        this.getString(R.string.invoiceHistoryActivity_msg_notFound), Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Toast.makeText(this.getApplicationContext(),
                    ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            super.onCreateOptionsMenu(menu);

            // The back item is always shown in the action bar; the search item shows when there is room.
            MenuItem menuBackButton =
                    menu.add(Menu.NONE, MENU_BACK_BUTTON_ID,
                            1,
                            this.getString(R.string.invoiceHistoryActivity_msg_back));

            // Menu.FIRST puts the back item's id at 1 and the search item's at 2. These are the
            // ids onOptionsItemSelected switches on.
            menuBackButton.setIcon(R.drawable.ic_action_back);
            menuBackButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem menuSearchButton =
                    menu.add(Menu.NONE, MENU_SEARCH_VIEW_MAIN_BUTTON_ID,
                            2,
                            this.getString(android.R.string.search_go));
            menuSearchButton.setIcon(R.drawable.ic_action_search);
            menuSearchButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }

        // Returns true even if building the items threw, so the menu is still displayed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Set on every back path, including the action-bar back item, which calls this method.
        // Other code reading the shared flag sees it before this activity finishes.
        SessionManager.isReturnFromClientManagerActivity = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try {
            switch (item.getItemId()) {
                case MENU_BACK_BUTTON_ID:
                    // push home button

                    onBackPressed();

                    break;
                case MENU_SEARCH_VIEW_MAIN_BUTTON_ID:

                    // Opening search only reveals the hidden section and forces the keyboard up
                    // for the text box. Filtering waits for the search button.
                    LinearLayout llSearchSection = (LinearLayout) findViewById(R.id.invoiceHistoryActivity_llSearchSection);
                    llSearchSection.setVisibility(View.VISIBLE);

                    EditText txtSearch = (EditText) findViewById(R.id.invoiceHistoryActivity_txtSearch);
                    txtSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);

                    break;
            }

        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }

        // Returns true for every item id, including ones neither case handles.
        return true;
    }

    public class GetOrderReturnAndSampleFromWeb extends AsyncTask<Void, Integer, Void> {
        /**
         * Read directly by the outer onDestroy, which dismisses it if the task is cancelled
         * mid-run.
         */
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        /**
         * Stays null on success. A non-null value makes onPostExecute show it instead of filling
         * the list.
         */
        private String msgErrors;

        public GetOrderReturnAndSampleFromWeb(Activity activity) {
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            //Start Progress Dialog (Message)
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.invoiceHistoryActivity_msg_getInfo), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            InvoiceHistoryProvider invoiceHistoryProvider = new InvoiceHistoryProvider(getApplicationContext());

            try {
                // Locks on the task object itself, so it only serializes callers that synchronize
                // on this same task. The download assigns the activity's shared list.
                synchronized(this)
                {
                    // Runs off the UI thread. The result replaces the outer list that
                    // loadInvoiceHistory later filters.
                    invoiceHistories = APISyncProvider.GetOrderReturnAndSamples(
                            activity.getApplicationContext(),
                            AccountManager.accountId,
                            AccountManager.passwordAccount,
                            AccountManager.CompanyId(activity.getApplicationContext()),
                            new CustomTelephonyManager().GetUUID(activity),
                            AccountManager.Username(activity.getApplicationContext()));

                    // An empty response is reported as a not-found message. onPostExecute then
                    // skips setting the adapter.
                    if( invoiceHistories.size() == 0 ) {
                        msgErrors = getString(R.string.invoiceHistoryActivity_msg_orderNotFound);
                    }
                }
            } catch (Exception exWS) {
                // A failed call keeps the exception's message for display. If that message is
                // null, onPostExecute takes the success branch, which the null check on
                // invoiceHistories guards.
                log.RegError(exWS, "GetOrderReturnAndSampleFromWeb.doInBackground");
                msgErrors = exWS.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // Runs on the UI thread after doInBackground.
            if (msgErrors != null) {
                //Show messages error.
                Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
            } else{
                if (invoiceHistories != null) {
                    // Shows the whole download unfiltered, independent of the radio buttons'
                    // current state.
                    CustomListAnimation.setAdapter(
                            (ListView) findViewById(R.id.invoiceHistoryActivity_lvInvoices),
                            new InvoiceHistoryReturnAndSampleAdapter(InvoiceHistoryReturnAndSamplesActivity.this, invoiceHistories));
                }
            }

            // Reached on both error and success, so the dialog always closes when the task
            // completes normally.
            progressDialog.dismiss();
        }
    }
}
