/*
 * Shows the list of preliminary price-list history entries for one client and lets the user filter
 * it by date. onCreate reads the optional ClientID extra, builds the screen, wires the search
 * controls, and starts a ShowInvoices task. That task loads every entry for the current company
 * and client off the UI thread and binds the list when it finishes. Later searches call
 * loadPreliminaryListPriceHistory on the UI thread with the current search mode. Both paths
 * overwrite the shared preliminaryListPriceHistories field. onResume closes the screen whenever
 * the session has no catalog settings loaded.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceHistoryTotalByDaysAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.PreliminaryListPriceHistoryAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PreliminaryListPriceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPriceHistory;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;

public class PreliminaryListPriceHistoryActivity extends AppCompatActivity {

    private static final String LOG_TAG = "PreliminaryListPriceHistoryActivity";
    private CustomError log;
    private static final int MENU_BACK_BUTTON_ID = 1;
    /**
     * Menu item ids are 1 for back and 2 for search. They only need to be distinct so that the
     * switch in onOptionsItemSelected can tell the two items apart.
     */
    private static final int MENU_SEARCH_VIEW_MAIN_BUTTON_ID = MENU_BACK_BUTTON_ID + 1;

    private String clientId;
    /**
     * Latest loaded result. The background task fills it at start and every search replaces it.
     */
    private List<PreliminaryListPriceHistory> preliminaryListPriceHistories;
    /**
     * Current search mode passed to the provider. onCreate sets it to ByDate and only the date
     * radio button writes it, because the name and code buttons are hidden.
     */
    EnumAndConst.PreliminaryListPriceHistoryTypeSearch preliminaryListPriceHistoryTypeSearch;
    /**
     * Kept as a field so that onDestroy can reach the task's progress dialog.
     */
    private ShowInvoices showInvoices;

    //region Methods

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through CustomLocaleHelper with "es" before the activity
        // attaches to it, so later resource lookups use that result.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase,"es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            preliminaryListPriceHistoryTypeSearch = EnumAndConst.PreliminaryListPriceHistoryTypeSearch.ByDate;

            final CustomFindByView viewFinder = new CustomFindByView(this);

            // When the extra is missing, clientId stays null and is passed to the provider
            // unchanged.
            if (getIntent().hasExtra("ClientID")) {
                clientId = getIntent().getStringExtra("ClientID");
            }

            // Phones are locked to portrait and get the bare layout. Other devices use the same
            // layout but restyle the grid labels and the title through viewFinder.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.preliminary_list_price_history_activity);
            }
            else{
                setContentView(R.layout.preliminary_list_price_history_activity);

                //Labels
                viewFinder.getTextView_labelGridSmall(R.id.preliminaryListPriceHistoryActivity_lbClientCode);
                viewFinder.getTextView_labelGridSmall(R.id.preliminaryListPriceHistoryActivity_lbClientName);
                viewFinder.getTextView_labelGridSmall(R.id.preliminaryListPriceHistoryActivity_lbRegisterDate);
                viewFinder.getTextView_labelGridSmall(R.id.preliminaryListPriceHistoryActivity_lbPeriodAvailable);
                viewFinder.getTextView_labelGridSmall(R.id.preliminaryListPriceHistoryActivity_lbShowDetail);
                viewFinder.getTextView_labelBoldMediumTitle(R.id.preliminaryListPriceHistoryActivity_lbTitle);
            }

            log = new CustomError(getApplicationContext(), LOG_TAG);

            SessionManager.setActivityTitle(this, getSupportActionBar());

            final TextView txtSearch = viewFinder.getTextView_custom(R.id.preliminaryListPriceHistoryActivity_txtSearch);

            // Captured so the anonymous listeners below can reach the activity's context and
            // strings.
            final Activity activity = this;

            viewFinder.getButtonCustom(R.id.preliminaryListPriceHistoryActivity_btnSearch).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query is trimmed and lower-cased with the default locale, so "  ABC "
                    // becomes "abc". Input that is blank after trimming only shows a toast and
                    // runs no query.
                    String text = txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (text.length() > 0) {

                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                        loadPreliminaryListPriceHistory(text, preliminaryListPriceHistoryTypeSearch);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.preliminaryListPriceHistoryActivity_msg_addInfoToFind), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The name and code modes are hidden. This leaves date as the only selectable search
            // mode.
            final RadioButton rbtnByName = (RadioButton) findViewById(R.id.preliminaryListPriceHistoryActivity_rbtnByName);
            rbtnByName.setVisibility(View.GONE);

            final RadioButton rbtnByCode = (RadioButton) findViewById(R.id.preliminaryListPriceHistoryActivity_rbtnByCode);
            rbtnByCode.setVisibility(View.GONE);

            final RadioButton rbtnByDate = (RadioButton) findViewById(R.id.preliminaryListPriceHistoryActivity_rbtnByDate);
            rbtnByDate.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (((RadioButton) v).isChecked())
                        preliminaryListPriceHistoryTypeSearch = EnumAndConst.PreliminaryListPriceHistoryTypeSearch.ByDate;
                }
            });
            // Marks the date option as selected on screen. Calling setChecked does not fire the
            // click listener, but the mode field already holds ByDate from the start of onCreate.
            rbtnByDate.setChecked(true);

            // The cancel icon hides the keyboard, clears the text, hides the search bar again and
            // reloads the list with an empty search string.
            viewFinder.getImageView(R.id.preliminaryListPriceHistoryActivity_imgSearchCancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                    txtSearch.setText("");
                    LinearLayout llSearchSection = ((LinearLayout) findViewById(R.id.preliminaryListPriceHistoryActivity_llSearchSection));
                    llSearchSection.setVisibility(View.GONE);
                    loadPreliminaryListPriceHistory("", preliminaryListPriceHistoryTypeSearch);
                }
            });

            // Loads the initial list in the background. The task is created and executed once per
            // onCreate.
            showInvoices = new PreliminaryListPriceHistoryActivity.ShowInvoices(this);
            showInvoices.execute();
        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Without catalog settings in the session (the splash screen sets them on its login
            // path) this screen cannot style its popup, so it closes itself.
            if (SessionManager.catalogSettingDefault == null)
                finish();

        } catch (Exception ex) {
            log.RegError(ex, "onResume");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible loading dialog before the activity is destroyed, so the dialog
        // does not outlive its window.
        if (showInvoices != null && showInvoices.progressDialog != null && showInvoices.progressDialog.isShowing())
            showInvoices.progressDialog.dismiss();
        super.onDestroy();
    }

    private void loadPreliminaryListPriceHistory(String search, EnumAndConst.PreliminaryListPriceHistoryTypeSearch preliminaryListPriceHistoryTypeSearch) {
        try {

            // Runs on the UI thread. A null result leaves the current list untouched. An empty
            // list is still bound, clearing the view, and the user is told nothing was found.
            preliminaryListPriceHistories = new PreliminaryListPriceHistoryProvider(getApplicationContext()).GetAllSearch(search, AccountManager.companyId, clientId, preliminaryListPriceHistoryTypeSearch);
            if (preliminaryListPriceHistories != null) {
                CustomListAnimation.setAdapter((ListView) findViewById(R.id.preliminaryListPriceHistoryActivity_lvPreliminaryListPrices), new PreliminaryListPriceHistoryAdapter(this, preliminaryListPriceHistories));

                if (preliminaryListPriceHistories.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.preliminaryListPriceHistoryActivity_msg_notFound), Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            // Failures here are shown to the user as a toast with the exception message, not
            // logged.
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            super.onCreateOptionsMenu(menu);

            // Both items use order 1 and are always shown as action icons. Search is added first.
            MenuItem mnu = menu.add(0, MENU_SEARCH_VIEW_MAIN_BUTTON_ID, 1, getString(R.string.preliminaryListPriceHistoryActivity_msg_search));
            mnu.setIcon(R.drawable.ic_action_search);
            mnu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mnu = menu.add(0, MENU_BACK_BUTTON_ID, 1, getString(R.string.preliminaryListPriceHistoryActivity_msg_back));
            mnu.setIcon(R.drawable.ic_action_back);
            mnu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        catch (Exception ex){
            log.RegError(ex, "onCreateOptionsMenu");
        }
        // Returning true makes the menu visible even if building it threw.
        return(true);
    }

    public void onBackPressed(){
        // The session flag is set before the normal back handling. Both the hardware back key and
        // the menu back item pass through here.
        SessionManager.isReturnFromClientManagerActivity = true;
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            switch(item.getItemId()) {
                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;
                case MENU_SEARCH_VIEW_MAIN_BUTTON_ID:
                    // Reveals the search bar that the cancel icon hides, focuses the field and
                    // forces the soft keyboard open.
                    LinearLayout llSearchSection = ((LinearLayout) findViewById(R.id.preliminaryListPriceHistoryActivity_llSearchSection));
                    llSearchSection.setVisibility(View.VISIBLE);

                    final EditText txtSearch = (EditText) findViewById(R.id.preliminaryListPriceHistoryActivity_txtSearch);
                    txtSearch.requestFocus();

                    //Open keyboard
                    final InputMethodManager methodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.showSoftInput(txtSearch, InputMethodManager.SHOW_FORCED);
                    break;
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }
        // Every selection is reported as handled, including unknown ids.
        return(true);
    }

    /**
     * Builds a centred dialog with no title listing invoice totals grouped by day. It picks a
     * phone or tablet layout, then styles the labels. The Leave button dismisses it. Any error is
     * logged and no dialog is shown.
     */
    private void popUpTotalByDaysSection(final Activity activity) {
        try{
            final Dialog totalByDaysSectionDialog = new Dialog(activity);
            totalByDaysSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            totalByDaysSectionDialog.getWindow().setGravity(Gravity.CENTER);


            if (SessionManager.isPhone(activity.getApplicationContext())) {
                totalByDaysSectionDialog.setContentView(R.layout.invoice_history_total_by_days_layout_phone);
            }
            else {
                totalByDaysSectionDialog.setContentView(R.layout.invoice_history_total_by_days_layout);
            }

            ListView lvStatus = (ListView) totalByDaysSectionDialog.findViewById(R.id.invoiceHistoryTotalByDaysLayout_listview);

            //region Settings

            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
            // The money type comes from the catalog settings and the day count from the account
            // settings. Both are passed with the company and username to
            // InvoiceHistoryProvider.GetTotalByDays, whose rows feed the adapter.
            CatalogSettingDefault catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);

            //endregion

            CustomListAnimation.setAdapter(lvStatus, new InvoiceHistoryTotalByDaysAdapter(activity, new InvoiceHistoryProvider(activity.getApplicationContext()).GetTotalByDays(AccountManager.companyId, AccountManager.username, catalogSettingDefault.getInvoiceMain_typeMoneyId(),  accountSettingDefault.getInvoiceHistory_totalsByDays())));

            //region formats

            final CustomFindByView viewFinder = new CustomFindByView(totalByDaysSectionDialog, activity);

            //Labels
            TextView txtLabel = (TextView) totalByDaysSectionDialog.findViewById(R.id.invoiceHistoryTotalByDaysLayout_lbTitle);
            // Reads the typeface from SessionManager.catalogSettingDefault, so the session
            // settings must already be loaded, as onResume requires.
            txtLabel.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            txtLabel.setText(activity.getString(R.string.preliminaryListPriceHistoryActivity_msg_closeDayliOrdersTitle));

            // The column labels are restyled only on non-phone layouts, matching how onCreate
            // treats the main screen.
            if (!SessionManager.isPhone(activity.getApplicationContext())) {
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbOrderDate);
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotal);
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbQuantity);
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalDiscount);
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalShippingCost);
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalTaxes);
                viewFinder.getTextView_labelGridSmall(R.id.invoiceHistoryTotalByDaysLayout_lbTotalToPay);
            }


            Button btnLeave = (Button) totalByDaysSectionDialog.findViewById(R.id.invoiceHistoryTotalByDaysLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            //endregion

            btnLeave.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    totalByDaysSectionDialog.dismiss();

                }

            });

            totalByDaysSectionDialog.show();

        }catch(Exception ex){
            // Any failure while building or showing the popup is logged, and no dialog appears.
            log.RegError(ex, "popUpTotalByDaysSection");
        }

    }

    //endregion

    public class ShowInvoices extends AsyncTask<Void, Integer, Void> {

        /**
         * Non-cancelable loading dialog, shown in onPreExecute and dismissed in onPostExecute or
         * by the activity's onDestroy.
         */
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context applicationContext;
        /**
         * Set to true by the constructor. It decides whether doInBackground reloads the full list.
         */
        private boolean isFirstTime;
        /**
         * Stays null on success. A non-null value makes onPostExecute show a toast instead of
         * binding the list.
         */
        private String msgErrors;

        public ShowInvoices(Activity activity) {
            super();
            this.isFirstTime = false;
            this.activity = activity;
            this.applicationContext = activity.getApplicationContext();
            this.isFirstTime = true;
        }

        protected void onPreExecute() {
            // The final false argument makes the dialog non-cancelable, so the user cannot dismiss
            // it while the list loads.
            progressDialog = ProgressDialog.show(this.activity, null, getString(R.string.preliminaryListPriceHistoryActivity_msg_getListPreliminaryListPrices), false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            PreliminaryListPriceHistoryProvider preliminaryListPriceHistoryProvider = new PreliminaryListPriceHistoryProvider(getApplicationContext());

            try {
                synchronized (this) {
                    // Loads every entry for the current company and client, with no search filter.
                    // An empty result is reported through msgErrors rather than bound.
                    if (isFirstTime) {
                        preliminaryListPriceHistories = preliminaryListPriceHistoryProvider.GetAll(AccountManager.companyId, clientId);
                    }

                    if (preliminaryListPriceHistories.size() == 0) {
                        msgErrors = getString(R.string.preliminaryListPriceHistoryActivity_msg_preliminaryListNotFound);
                    }
                }

            } catch (Exception ex) {
                // Errors are logged, and their message is also passed to onPostExecute for
                // display.
                log.RegError(ex, "ShowInvoices.doInBackground");
                msgErrors = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. Either an error or empty-result message is toasted, or the
            // loaded list is bound. The dialog is dismissed in both cases.
            if (msgErrors != null) {
                Toast.makeText(this.activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
            } else {
                if (preliminaryListPriceHistories != null)
                    CustomListAnimation.setAdapter((ListView) findViewById(R.id.preliminaryListPriceHistoryActivity_lvPreliminaryListPrices), new PreliminaryListPriceHistoryAdapter(PreliminaryListPriceHistoryActivity.this, preliminaryListPriceHistories));
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
