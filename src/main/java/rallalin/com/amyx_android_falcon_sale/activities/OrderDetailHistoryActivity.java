/*
 * Shows the past order lines of the client currently selected to buy, fetched from a web API for a
 * date range and an optional name or code filter. onCreate picks the phone or tablet layout and
 * sets the default range from the account's configured number of days up to now. It then wires the
 * search, cancel, filter and date-range controls and starts a first load. Each load is a new
 * nested AsyncTask that copies the search text, dates and filter when it is built, calls the API
 * off the UI thread, and fills the list when it finishes. The search text and filter type are
 * static, so they are shared across instances of this screen. The date range is held in instance
 * fields that the range dialog edits directly.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.OrderDetailHistoryAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderDetailHistoryActivity extends AppCompatActivity {
    private CustomError log;
    /**
     * onOptionsItemSelected dispatches on these ids, so they must stay distinct. Back is
     * Menu.FIRST, bugs is FIRST + 1 and search is FIRST + 2.
     */
    private static final int MENU_SEARCH_VIEW_MAIN_ID = Menu.FIRST + 2;
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;
    private static final int MENU_ERROR_BUTTON_ID = Menu.FIRST + 1;
    private static final String LOG_TAG = "OrderDetailHistoryActivity";
    /**
     * Static, so every load started from this class reads the same value. It holds the trimmed,
     * lowercased query, or "" for no text filter.
     */
    public static String searchText = "";
    /**
     * Decides whether searchText reaches the API as the name filter or the code filter. Only the
     * radio buttons and onCreate's reset change it.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    EditText editSearch;
    Button btnDates;
    /**
     * Snapshots taken when the range dialog opens, so Leave can undo whatever the pickers wrote
     * into beginDate and endDate.
     */
    Date lastBeginDate;
    Date lastEndDate;
    /**
     * The current range, passed to each new load. While the dialog is open, the pickers overwrite
     * these fields on every change.
     */
    Date beginDate;
    Date endDate;
    /**
     * The most recent load. Every refresh replaces it with a new instance, because an AsyncTask
     * can execute only once, and onDestroy cancels only the one held here.
     */
    private loadOrderDetailHistory loadOrderDetailHistory;

    /**
     * The base context is swapped for the one CustomLocaleHelper.onAttach returns for "es" before
     * the activity reads any resource.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the try block, so the catch at the end of onCreate can log through it.
        log = new CustomError(getApplicationContext(), LOG_TAG);

        try {

            super.onCreate(savedInstanceState);

            // Resets the static search text and type on a fresh start, so values left by a
            // previous instance do not carry over. A recreated screen keeps the restored ones.
            if (savedInstanceState == null || stockItemTypeSearch == null) {
                searchText = "";
                stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
            }

            final Activity activity = this;
            // On a phone the screen is locked to portrait and the phone layout is used. Otherwise
            // the tablet layout is used and its grid header labels are styled below.
            boolean isPhone = SessionManager.isPhone(getApplicationContext());

            if (isPhone) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                this.setContentView(R.layout.order_detail_history_activity_phone);
            } else {
                this.setContentView(R.layout.order_detail_history_activity);

                // Each header label is passed through getTextView_labelGridSmall; the returned
                // views are not kept.
                CustomFindByView customFindByView = new CustomFindByView((Activity) activity);

                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistoryActivity_lbHeaderDate);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistoryActivity_lbHeaderCode);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistoryActivity_lbHeaderName);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistoryActivity_lbHeaderPrice);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistoryActivity_lbHeaderQuantities);
                customFindByView.getTextView_labelGridSmall(R.id.orderDetailHistoryActivity_lbHeaderTotal);
            }

            SessionManager.setActivityTitle(this, getSupportActionBar());

            Button btn;

            // A tap on the background hides the keyboard. Any failure here is ignored, so the rest
            // of onCreate still runs.
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.orderDetailHistoryActivity_llMain);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            } catch (Exception ex) {
            }

            editSearch = (EditText) findViewById(R.id.orderDetailHistoryActivity_txtSearch);

            btn = (Button) findViewById(R.id.orderDetailHistoryActivity_btnSearch);

            // Held in a final local so the anonymous listener can hand this activity to the new
            // task.
            final Activity sender = this;

            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The query is trimmed and lowercased with the default locale before it is
                    // stored, e.g. "  AB12 " becomes "ab12". If nothing is left after trimming, a
                    // toast is shown and no load starts.
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                    if(searchText.length() > 0) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                        // A fresh task captures the current searchText, range and filter type at
                        // this moment. Later changes to them do not affect this run.
                        loadOrderDetailHistory = new loadOrderDetailHistory(sender, searchText, beginDate, endDate, stockItemTypeSearch);

                        loadOrderDetailHistory.execute();
                    }
                    else{
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.orderDetailHistoryActivy_msg_infoRequiredToSearch), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });

            // The two radio buttons only set the filter type. Nothing reloads until the next
            // search, cancel or range change.
            RadioButton rb = (RadioButton) findViewById(R.id.orderDetailHistoryActivity_rbtnByDescription);
            rb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    if (rb.isChecked())
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
                }
            });

            rb = (RadioButton) findViewById(R.id.orderDetailHistoryActivity_rbtnByCode);
            rb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton rb = (RadioButton) v;
                    if (rb.isChecked())
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
                }
            });

            // Cancel clears the text and reloads with no text filter for the current range and
            // type. It then hides the search bar that the search menu item shows.
            ImageView imageView = (ImageView) findViewById(R.id.orderDetailHistoryActivity_imgSearchCancel);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    editSearch.setText("");

                    searchText = "";

                    loadOrderDetailHistory = new loadOrderDetailHistory((Activity) activity, searchText, beginDate, endDate, stockItemTypeSearch);

                    loadOrderDetailHistory.execute();

                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.orderDetailHistoryActivity_llSearchStockItems);
                    linearLayout.setVisibility(View.GONE);
                }
            });

            //inicializa las fecha inicio-fin para realizar el consumo api e histórico consumo
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // The setting is negated so add() moves back in time. With a setting of 30, beginDate
            // is 30 days before now, at the same time of day.
            calendar.add(Calendar.DAY_OF_MONTH, new AccountSettingDefault(this, AccountManager.accountId).getCatalogMain_historyDaysOrderByClient() * -1);

            beginDate = calendar.getTime();
            endDate = new Date();

            btnDates = (Button) findViewById(R.id.orderDetailHistoryActivity_btnDates);
            // The button may be absent from a layout. In that case styling and the range dialog
            // are skipped, and loads use the default range.
            if (btnDates != null) {
                btnDates.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
                btnDates.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());
                btnDates.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                btnDates.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                btnDates.setVisibility(View.VISIBLE);

                // The phone shows the begin and end dates on two lines. The tablet shows one
                // sentence in the form period, begin, to, end.
                if (isPhone) {
                    btnDates.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + "\n" + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                } else
                    btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + " " + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

                btnDates.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            popUpDateRangePickerSection(activity);
                        } catch (Exception ex) {
                            log.RegError(ex, "btnDates.onClick");
                        }
                    }
                });
            }

            //carga el historial de consumo
            loadOrderDetailHistory = new loadOrderDetailHistory(this, searchText, beginDate, endDate, stockItemTypeSearch);
            loadOrderDetailHistory.execute();
        } catch (Exception ex) {
            // Any setup failure is logged and swallowed, so the screen can stay open with only
            // part of its controls wired.
            log.RegError(ex, "onCreate");
        }
    }

    /**
     * Opens the range dialog. The pickers write beginDate and endDate live, Search checks the
     * order and reloads, and Leave restores the snapshot. sender is the activity handed to the new
     * task.
     */
    private void popUpDateRangePickerSection(final Activity sender) {
        try {
            // Taken before any picker can change the fields; btnLeave relies on these values to
            // roll back.
            lastBeginDate = beginDate;
            lastEndDate = endDate;

            final OrderDetailHistoryActivity _this = this;
            final Dialog dialog = new Dialog(_this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setGravity(Gravity.CENTER);

            boolean isPhone = SessionManager.isPhone(getApplicationContext());

            // The phone and tablet layouts must both hold every view id looked up below, or the
            // catch logs the error and no dialog is shown.
            if (isPhone)
                dialog.setContentView(R.layout.date_range_picker_phone);
            else
                dialog.setContentView(R.layout.date_range_picker);

            TextView lbBeginDateSelected = (TextView) dialog.findViewById(R.id.dateRangePicker_lbBeginDateSelected);
            lbBeginDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbBeginDateSelected.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date));

            TextView lbEndDateSelected = (TextView) dialog.findViewById(R.id.dateRangePicker_lbEndDateSelected);
            lbEndDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbEndDateSelected.setText(CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

            DatePicker datePickerBeginDate = (DatePicker) dialog.findViewById(R.id.dateRangePicker_dpBeginDate);
            Calendar beginSelectedCalendar = Calendar.getInstance();
            beginSelectedCalendar.setTimeInMillis(System.currentTimeMillis());
            beginSelectedCalendar.setTime(beginDate);

            // The picker starts on beginDate's year, month and day. Each change replaces beginDate
            // and refreshes its label while the dialog is still open.
            datePickerBeginDate.init(beginSelectedCalendar.get(Calendar.YEAR), beginSelectedCalendar.get(Calendar.MONTH), beginSelectedCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // DatePicker months are zero-based, like Calendar's. The time is set to
                        // the start of the day, so a same-day range stays valid.
                        calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        beginDate = calendar.getTime();

                        lbBeginDateSelected.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date));

                    } catch (Exception ex) {
                        log.RegError(ex, "popUpDateRangePickerSection.beginDatePicker.onDateChanged");
                    }
                }
            });

            DatePicker datePickerEndDate = (DatePicker) dialog.findViewById(R.id.dateRangePicker_dpEndDate);
            Calendar endSelectedCalendar = Calendar.getInstance();
            endSelectedCalendar.setTimeInMillis(System.currentTimeMillis());
            endSelectedCalendar.setTime(endDate);

            datePickerEndDate.init(endSelectedCalendar.get(Calendar.YEAR), endSelectedCalendar.get(Calendar.MONTH), endSelectedCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Only year, month and day are set, so the end date keeps the time of day
                        // at which the picker changed.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        endDate = calendar.getTime();

                        lbEndDateSelected.setText(CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

                    } catch (Exception ex) {
                        log.RegError(ex, "popUpDateRangePickerSection.endDatePicker.onDateChanged");
                    }
                }
            });

            TextView lbTitle = (TextView) dialog.findViewById(R.id.dateRangePicker_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            Button btnSearch = (Button) dialog.findViewById(R.id.dateRangePicker_btnSearch);
            btnSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A begin date later than the end date shows a toast and keeps the dialog
                    // open. Equal dates pass, so a one-day range is accepted.
                    if (beginDate.after(endDate)) {

                        Toast toastInfoNoCompleted = Toast.makeText(getApplicationContext(), getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_validationDate), Toast.LENGTH_LONG);
                        toastInfoNoCompleted.show();
                    } else {
                        dialog.dismiss();
                        btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + " " + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

                        // The reload also uses the current static search text and filter type, so
                        // an active text search stays applied to the new range.
                        loadOrderDetailHistory = new loadOrderDetailHistory(sender, searchText, beginDate, endDate, stockItemTypeSearch);

                        loadOrderDetailHistory.execute();
                    }
                }
            });

            Button btnLeave = (Button) dialog.findViewById(R.id.dateRangePicker_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave discards any picker changes by restoring the snapshot, rewrites the
                    // button label and starts no reload.
                    dialog.dismiss();
                    beginDate = lastBeginDate;
                    endDate = lastEndDate;
                    btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + " " + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

                }
            });

            dialog.show();

        } catch (Exception ex) {
            log.RegError(ex, "popUpDateRangePickerSection");
        }
    }

    /**
     * Adds three items, all shown as actions and all with order Menu.FIRST. It returns true even
     * if building fails, so the menu is still displayed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            super.onCreateOptionsMenu(menu);

            MenuItem menuItem = menu.add(Menu.NONE, MENU_SEARCH_VIEW_MAIN_ID, Menu.FIRST, getString(R.string.orderDetailHistoryActivy_msg_search));
            menuItem.setIcon(R.drawable.ic_action_search);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menuItem = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, Menu.FIRST, getString(R.string.orderDetailHistoryActivy_msg_bugs));
            menuItem.setIcon(R.drawable.ic_action_bug);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menuItem = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, Menu.FIRST, getString(R.string.orderDetailHistoryActivy_msg_back));
            menuItem.setIcon(R.drawable.ic_action_back);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            return true;

        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }

        return true;

    }

    /**
     * A load still running is cancelled, and its progress dialog, which a search without rows
     * keeps up for three more seconds, is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        if (loadOrderDetailHistory != null) {
            // cancel(false) does not interrupt the running call. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so the list is not filled afterwards.
            loadOrderDetailHistory.cancel(false);
            if (loadOrderDetailHistory.progressDialog != null && loadOrderDetailHistory.progressDialog.isShowing())
                loadOrderDetailHistory.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {
                // Shows the search bar, focuses its field and forces the soft keyboard open.
                case MENU_SEARCH_VIEW_MAIN_ID:
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.orderDetailHistoryActivity_llSearchStockItems);
                    linearLayout.setVisibility(View.VISIBLE);

                    final EditText editText = (EditText) findViewById(R.id.orderDetailHistoryActivity_txtSearch);
                    editText.requestFocus();
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

                    break;

                case MENU_ERROR_BUTTON_ID:

                    // Opens the error viewer with the extra "Source" set to "E".
                    Intent i = new Intent(this, VisorErrorActivity.class);
                    i.putExtra("Source", "E");
                    startActivity(i);

                    break;

                case MENU_BACK_BUTTON_ID:

                    onBackPressed();

                    break;
            }

        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }

        // Every item is reported as handled, including ids this switch does not match.
        return true;

    }

    /**
     * Static nested task that reaches the screen only through its activity field. onPreExecute
     * shows a blocking dialog, doInBackground calls the API, and onPostExecute fills the list or
     * shows a message, then closes the dialog.
     */
    public static class loadOrderDetailHistory extends AsyncTask<Void, Integer, Void> {
        private CustomError log;
        Activity activity;

        private ProgressDialog progressDialog;
        String errorMsg;
        String searchText;
        Date beginDate;
        Date endDate;
        List<OrderDetailHistory> orderDetailHistories;
        EnumAndConst.StockItemTypeSearch stockItemTypeSearch;

        public loadOrderDetailHistory(Activity activity, String searchText, Date beginDate, Date endDate, EnumAndConst.StockItemTypeSearch stockItemTypeSearch) {
            this.activity = activity;
            this.searchText = searchText;
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.stockItemTypeSearch = stockItemTypeSearch;
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        /**
         * Leaves searchText and both dates null and uses the name filter. These nulls are passed
         * to the API as they are.
         */
        public loadOrderDetailHistory(Activity activity) {
            this.beginDate = null;
            this.endDate = null;
            this.activity = activity;
            this.stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown with cancelable set to false, so Back cannot close it. Only
            // onPostExecute or onDestroy closes it.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), activity.getString(R.string.orderDetailHistoryActivy_msg_consultingStockItems), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The lock is this task instance, and each load builds its own, so two loads
                // started close together are not serialized by it.
                synchronized (this) {

                    ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());

                    // The client selected to buy for the current company; its id scopes the
                    // history query.
                    Client client = clientProvider.GetSelectedToBuy(AccountManager.companyId);

                    String nameSearch = "";
                    String codeSearch = "";

                    // Only one filter carries the text and the other stays "". ByCode with "ab12"
                    // sends name "" and code "ab12".
                    switch (stockItemTypeSearch) {
                        case ByName:
                            nameSearch = searchText;
                            break;
                        case ByCode:
                            codeSearch = searchText;
                            break;
                    }

                    // The range and the device UUID from CustomTelephonyManager are passed along
                    // with the client id and the filters.
                    orderDetailHistories = APISyncProvider.GetOrderHistoryByClient(activity.getApplicationContext(), client.getClientId(), nameSearch, codeSearch, beginDate, endDate, (new CustomTelephonyManager()).GetUUID(activity));
                }
            } catch (GeneralException ex) {

                // A GeneralException's own message is shown to the user as it is. Any other
                // exception gets a generic message and is logged. A non-null errorMsg sends
                // onPostExecute down its error branch.
                this.errorMsg = ex.getMessage();
            } catch (Exception ex) {

                this.errorMsg = activity.getString(R.string.orderDetailHistoryActivy_msg_infoStockItemNotLoading);
                this.log.RegError(ex, "loadStockItemCommissionByUsers.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            try {

                // On error the message is shown and the list is left unchanged. A separate thread
                // waits three seconds and then closes the progress dialog.
                if (errorMsg != null) {

                    CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), errorMsg);

                    Thread tempThread = new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            progressDialog.dismiss();
                        }
                    };
                    tempThread.start();
                } else {
                    ListView listView = (ListView) activity.findViewById(R.id.orderDetailHistoryActivity_lvStockItems);
                    // The adapter is replaced with the new rows through CustomListAnimation, so
                    // the previous result disappears even when this one is empty.
                    OrderDetailHistoryAdapter adapter = new OrderDetailHistoryAdapter(activity, orderDetailHistories);
                    CustomListAnimation.setAdapter(listView, adapter);

                    // With no rows, a not-found message is shown and the dialog stays up for three
                    // more seconds. With rows, it closes at once.
                    if (orderDetailHistories.size() == 0) {
                        errorMsg = activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound);
                        CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), errorMsg);
                        Thread tempThread = new Thread() {
                            public void run() {
                                SystemClock.sleep(3000);
                                progressDialog.dismiss();
                            }
                        };
                        tempThread.start();
                    } else
                        this.progressDialog.dismiss();
                }

            } catch (Exception ex) {

                // Any failure while showing results is logged, reported as not found, and the
                // dialog is closed at once.
                this.log.RegError(ex, "loadStockItemCommissionByUsers.onPostExecute");

                CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound));

                progressDialog.dismiss();
            }
        }
    }

}
