/*
 * Shows the past order lines of the client selected to buy, found by an order number the user
 * types, and turns the chosen lines into a return order. On start, a dialog that cannot be
 * cancelled asks for the number; accepting it runs loadOrderDetailHistory, which fetches the
 * history through APISyncProvider for a period ending now and binds it to the list through a
 * static adapter. The create button runs CheckIfCreateStockItemReturnIsValid, which validates the
 * user, client, selection and line comments, then asks for an order comment; accepting that runs
 * CreateStockItemReturn, which builds a "DEV" order from the adapter's selected items, stores it
 * through OrderProvider and may start a sync. The adapter, search mode, search text, order number
 * and order comment are static, so the screen and its static tasks share them. The create tasks
 * therefore rely on an earlier load and on the number dialog having set orderNumber.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.OrderDetailHistoryForProductReturnAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetailHistory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Screen that hosts the order-number dialog, the loaded history list with its local search panel,
 * and the buttons that close the screen or start a return.
 */
public class OrderDetailHistoryForProductReturnActivity extends AppCompatActivity {

    /**
     * Menu item ids; onOptionsItemSelected switches on these values, so each must stay distinct.
     */
    private static final int MENU_BACK_BUTTON_ID = 1;
    private static final int MENU_ERROR_BUTTON_ID = 2;
    private static final int MENU_SEARCH_VIEW_MAIN_ID = 3;
    /**
     * Static so the nested static tasks can reach it: loadOrderDetailHistory replaces it, and the
     * two return tasks read the selected items from it. Its list is bound to the ListView by the
     * load.
     */
    static private OrderDetailHistoryForProductReturnAdapter orderDetailHistoryAdapter;
    EditText editSearch;
    Button btnDates;
    /**
     * Period sent with every history query. beginDate is today minus the account's configured day
     * count, and endDate is the moment the screen was created.
     */
    Date beginDate, endDate;
    /**
     * Lower-cased, trimmed text from the search box. It is used both for local filtering and as
     * the name or code filter of a history load.
     */
    public static String searchText = "";
    /**
     * Chooses whether searchText filters by name or by code; the two radio buttons set it.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    /**
     * orderNumber is set by the order-number dialog and orderComment by the comment dialog;
     * CreateStockItemReturn copies both into the new order, so both dialogs must be accepted
     * before it runs.
     */
    public static String orderComment, orderNumber;
    private CustomError log;
    private static final String LOG_TAG = "OrderDetailHistoryForProductReturnActivity";

    /**
     * Runs before onCreate, so every string and layout this screen loads resolves through the
     * wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        //Cambiamos el contexto del Dispositivo por el escojido (En.Spanish)
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before the try block so that any failure inside onCreate, including in
        // super.onCreate, can still be logged.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            super.onCreate(savedInstanceState);

            // The static adapter outlives earlier instances of this screen; clearing and dropping
            // it means a new screen never shows or builds a return from the previous screen's
            // lines.
            if (orderDetailHistoryAdapter != null)
            {
                orderDetailHistoryAdapter.setClearAllData();
                orderDetailHistoryAdapter.notifyDataSetChanged();
                orderDetailHistoryAdapter = null;
            }

            // Static fields keep their values between openings of this screen, so the search mode
            // is put back to name search and the search text is emptied on a fresh start. A
            // recreated screen keeps the restored ones.
            if (savedInstanceState == null || stockItemTypeSearch == null) {
                stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
                searchText = "";
            }

            // Only phones are locked to portrait; both branches inflate the same layout.
            boolean isPhone = SessionManager.isPhone(getApplicationContext());

            if(isPhone) {
                //Mandamos la orientacion a la vista Vertical
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.order_detail_history_for_product_return_activity_phone);
            }else
            {
                setContentView(R.layout.order_detail_history_for_product_return_activity_phone);
            }

            SessionManager.setActivityTitle(this, getSupportActionBar());

            //Ocultamos el teclado, cuando se seleccione cualquier parte del layout
            try
            {
                // Tapping the main layout hides the soft keyboard. The empty catch lets the rest
                // of the setup continue if the view is absent or of another type.
                LinearLayout ll = (LinearLayout) findViewById(R.id.orderDetailHistoryActivity_llMain);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }catch(Exception ex){ }

            editSearch = (EditText) findViewById(R.id.orderDetailHistoryActivity_txtSearch);
            Button btnSearch = (Button) findViewById(R.id.orderDetailHistoryActivity_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed and lower-cased with the device locale, so "  AB12 "
                    // becomes "ab12". An empty result only shows a toast and leaves the current
                    // filter untouched.
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if(searchText.length() > 0){
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                        // Filtering runs locally on the already loaded adapter and does not query
                        // the server; before any load there is nothing to filter.
                        if(orderDetailHistoryAdapter != null){
                            orderDetailHistoryAdapter.setFilterData(stockItemTypeSearch, searchText);
                            orderDetailHistoryAdapter.notifyDataSetChanged();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.orderDetailHistoryActivy_msg_infoRequiredToSearch),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Each radio button changes the search mode only when its click leaves it checked. The
            // new mode applies to the next search or load, not to a filter already applied.
            RadioButton radioButton = (RadioButton) findViewById(R.id.orderDetailHistoryActivity_rbtnByDescription);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((RadioButton) v).isChecked()){
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
                    }
                }
            });

            radioButton = (RadioButton) findViewById(R.id.orderDetailHistoryActivity_rbtnByCode);
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((RadioButton) v).isChecked()){
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
                    }
                }
            });

            // Cancel hides the keyboard, empties both the box and searchText, restores the
            // unfiltered list, and hides the search panel again.
            ImageView imgSearchCancel = (ImageView) findViewById(R.id.orderDetailHistoryActivity_imgSearchCancel);
            imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    editSearch.setText("");
                    searchText = "";
                    if(orderDetailHistoryAdapter != null) {
                        orderDetailHistoryAdapter.setClearFilterData();
                        orderDetailHistoryAdapter.notifyDataSetChanged();
                    }
                    LinearLayout ll = (LinearLayout)findViewById(R.id.orderDetailHistoryActivity_llSearchStockItems);
                    ll.setVisibility(View.GONE);
                }
            });

            // Worked example: with a configured history of 30 days, beginDate is now minus 30
            // days, with the time of day kept.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
            calendar.add(Calendar.DATE, -1 * accountSettingDefault.getCatalogMain_historyDaysOrderByClientToReturnProduct());
            beginDate = calendar.getTime();

            endDate = new Date();

            btnDates = (Button) findViewById(R.id.orderDetailHistoryActivity_btnDates);
            // The dates button is styled from the catalog settings only if the layout has it. A
            // phone shows the two dates on two lines; other devices show one line of the form
            // "period <begin> to <end>" built from string resources.
            if(btnDates != null) {
                btnDates.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
                btnDates.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize());
                btnDates.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                btnDates.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                btnDates.setVisibility(View.VISIBLE);

                if(isPhone)
                    btnDates.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + "\n" +
                            CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                else
                    btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + " " + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date)
                            + " " + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + " " + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
            }

            // Input for the order number, built in code and placed inside the dialog below.
            final EditText inputProductReturn = new EditText(this);
            inputProductReturn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            inputProductReturn.setInputType(InputType.TYPE_CLASS_TEXT);

            // Kept in a local so the anonymous listeners and the tasks they start can use this
            // activity as their context.
            Activity activity = this;
            // Both buttons get null listeners here; their real listeners are attached in onShow,
            // after the buttons exist. That way a click does not close the dialog on its own, and
            // it stays open after an empty number or a failed load.
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.orderDetailHistoryForProductReturnActivity_msg_orderNumber))
                    .setMessage(getString(R.string.orderDetailHistoryForProductReturnActivity_msg_orderNumberSearch))
                    .setView(inputProductReturn)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                    .create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // An empty number only shows a message and keeps the dialog open.
                                // Otherwise the load runs with the current search text, mode and
                                // period, and receives the dialog so it can close it once lines
                                // are found.
                                orderNumber = inputProductReturn.getText() != null ? inputProductReturn.getText().toString() : "" ;
                                if(orderNumber.length() == 0){
                                    CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnIsRequired));
                                }else{
                                    new loadOrderDetailHistory(activity, searchText, beginDate, endDate, stockItemTypeSearch, orderNumber, alertDialog).execute();
                                }

                            } catch (Exception ex) {
                                log.RegError(ex, "nameClientRegisterAndEmail.Step2.setOnClickListener");
                            }
                        }
                    });

                    // Closing this dialog leaves the screen, because the list has nothing to show
                    // without an order number.
                    button = (alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Regresamos a la actividad principal
                            onBackPressed();
                            alertDialog.dismiss();
                        }
                    });
                }
            });

            alertDialog.show();

            // Both the close button and the back menu item leave the screen through onBackPressed.
            Button btnClose = (Button) findViewById(R.id.orderDetailHistoryActivity_btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Starts validation first; the return itself is created only after the comment dialog
            // that the validation task shows is accepted.
            Button btnCreateProductReturn = (Button) findViewById(R.id.orderDetailHistoryActivity_btnCreateProductReturn);
            btnCreateProductReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new CheckIfCreateStockItemReturnIsValid(activity).execute();
                }
            });

        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    /**
     * All three items are always shown in the action bar. Returning true keeps the menu displayed
     * even when building it failed and the error was logged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);

            MenuItem mitem = menu.add(Menu.NONE, MENU_SEARCH_VIEW_MAIN_ID, 1, getString(R.string.orderDetailHistoryActivy_msg_search));
            mitem.setIcon(R.drawable.ic_action_search);
            mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mitem = menu.add(Menu.NONE, MENU_ERROR_BUTTON_ID, 1, getString(R.string.orderDetailHistoryActivy_msg_bugs));
            mitem.setIcon(R.drawable.ic_action_bug);
            mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            mitem = menu.add(Menu.NONE, MENU_BACK_BUTTON_ID, 1, getString(R.string.orderDetailHistoryActivy_msg_back));
            mitem.setIcon(R.drawable.ic_action_back);
            mitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true for every item, the unknown ones included, so each selection counts as handled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();

            switch (id) {

                case MENU_BACK_BUTTON_ID:
                    onBackPressed();
                    break;

                // Opens the error viewer with the extra "Source" set to "E".
                case MENU_ERROR_BUTTON_ID:
                    Intent intent = new Intent(this, VisorErrorActivity.class);
                    intent.putExtra("Source", "E");
                    startActivity(intent);
                    break;

                // Shows the search panel, focuses its box and forces the soft keyboard open. The
                // panel is hidden again by the cancel image.
                case MENU_SEARCH_VIEW_MAIN_ID:

                    LinearLayout ll = (LinearLayout)findViewById(R.id.orderDetailHistoryActivity_llSearchStockItems);
                    ll.setVisibility(View.VISIBLE);

                    final EditText et = (EditText)findViewById(R.id.orderDetailHistoryActivity_txtSearch);
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);

                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }

        return true;
    }

    /**
     * Fetches the order history for the selected client and one order number, then binds the
     * result to the list through the static adapter. A dialog that cannot be cancelled stays up
     * while it runs. Every argument is captured in the constructor, so later changes to the
     * activity's static fields do not affect a load already started.
     */
    public static class loadOrderDetailHistory extends AsyncTask<Void, Integer, Void> {

        Activity activity;
        private ProgressDialog progressDialog;
        String errorMsg, searchText, orderNumber;
        Date beginDate, endDate;
        EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
        AlertDialog alertDialog;

        /**
         * Left null when the fetch fails; onPostExecute reads it only when errorMsg is null.
         */
        List<OrderDetailHistory> orderDetailHistories;
        CustomError log;

        /**
         * alertDialog may be null; it is closed only when the load finds at least one line.
         */
        public loadOrderDetailHistory(Activity act, String search, Date bDate, Date eDate, EnumAndConst.StockItemTypeSearch stockItemTypeSearch, String orderNumber, AlertDialog alertDialog) {
            activity = act;
            this.orderNumber = orderNumber;
            this.alertDialog = alertDialog;
            searchText = search;
            beginDate = bDate;
            endDate = eDate;
            this.stockItemTypeSearch = stockItemTypeSearch;
            log = new CustomError(activity.getApplicationContext(),LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume),
                    activity.getString(R.string.orderDetailHistoryActivy_msg_consultingStockItems), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {

                    // The history is always for the client currently selected to buy in the
                    // logged-in company; its id goes into the API call.
                    Client client = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                    String nameSearch = "", codeSearch="";

                    // Only one filter gets the search text and the other stays empty. Example: in
                    // ByCode mode with searchText "a12", codeSearch is "a12" and nameSearch is "".
                    switch(stockItemTypeSearch){
                        case ByName:
                            nameSearch = searchText;
                            break;
                        case ByCode:
                            codeSearch = searchText;
                            break;
                    }

                    orderDetailHistories = APISyncProvider.GetOrderHistoryByClient(activity.getApplicationContext(), client.getClientId(),
                            nameSearch, codeSearch, beginDate, endDate, new CustomTelephonyManager().GetUUID(activity), orderNumber);

                }
            } catch (GeneralException e) {
                errorMsg = e.getMessage();
            } catch (Exception e) {
                errorMsg = activity.getString(R.string.orderDetailHistoryActivy_msg_infoStockItemNotLoading);
                log.RegError(e, "loadStockItemCommissionByUsers.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            try {
                // The progress dialog is dismissed on every path. On an error the order-number
                // dialog is left open so another number can be tried.
                if (errorMsg != null) {
                    progressDialog.dismiss();
                    CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), errorMsg);
                } else {
                    ListView lview = (ListView) activity.findViewById(R.id.orderDetailHistoryActivity_lvStockItems);

                    // Each load binds a new adapter over its own list, so a number tried after one
                    // that found nothing shows its lines.
                    orderDetailHistoryAdapter = new OrderDetailHistoryForProductReturnAdapter(activity, orderDetailHistories);
                    CustomListAnimation.setAdapter(lview, orderDetailHistoryAdapter);
                    orderDetailHistoryAdapter.notifyDataSetChanged();

                    // An empty result still binds an empty adapter, which clears earlier lines. It
                    // shows a not-found message and keeps the number dialog open; only a non-empty
                    // result closes it.
                    if (orderDetailHistories.size() == 0) {
                        errorMsg = activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound);
                        progressDialog.dismiss();
                        CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume), errorMsg);
                    } else {

                        if(alertDialog != null)
                            alertDialog.dismiss();

                        progressDialog.dismiss();
                    }
                }
            }
            catch(Exception ex)
            {
                log.RegError(ex, "loadStockItemCommissionByUsers.onPostExecute");
                CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryActivy_msg_historyConsume),activity.getString(R.string.orderDetailHistoryActivy_msg_stockItemNotFound));
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Checks, before the comment is asked for, that a return can be created: the logged-in user
     * exists, a client is selected, at least one item is selected, and each item with a quantity
     * above zero has a comment. The first failed check sets errorMsg and stops; if none fails,
     * onPostExecute opens the comment dialog.
     */
    public static class CheckIfCreateStockItemReturnIsValid extends AsyncTask<Void, Integer, Void> {

        Activity activity;
        private ProgressDialog progressDialog;
        String errorMsg;

        Context context;
        CustomError log;

        public CheckIfCreateStockItemReturnIsValid(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_createReturn), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    // The selection comes from the static adapter that the last successful load
                    // created.
                    List<StockItem> stockItems = orderDetailHistoryAdapter.getStockItemsSelected();

                    try {
                        // The lookups are used only for the GeneralException they may throw; their
                        // results are discarded.
                        new UserProvider(context).GetByPK(AccountManager.companyId, AccountManager.username);
                    } catch (GeneralException ex) {
                        errorMsg = activity.getString(R.string.invoiceMainActivity_msg_conectedUserInvalid);
                        return null;
                    }

                    try {
                        new ClientProvider(context).GetSelectedToBuy(AccountManager.companyId);
                    } catch (GeneralException ex) {
                        errorMsg = activity.getString(R.string.invoiceMainActivity_msg_selecteClient);
                        return null;
                    }

                    // An empty selection stops here, before the comment check.
                    if (stockItems.size() == 0) {
                        errorMsg = activity.getString(R.string.invoiceMainActivity_msg_thereIsNotStockItemSelected);
                        return null;
                    }

                    //ValidamosQue los articulos que seleccione tengan comentario o no se hayan seleccionado
                    for(StockItem row : stockItems)
                    {
                        // Items with a quantity of zero need no comment. Example: an item with
                        // quantity 2 and comment "damaged" passes, while an item with quantity 1
                        // and an empty comment stops the check. A comment of only spaces has a
                        // length above zero and passes.
                        if(row.get__quantityToBuy() > 0){

                            if(row.getComments() == null || (row.getComments() != null && row.getComments().length() == 0)){
                                errorMsg = activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnCommentIsRequired);
                                return null;
                            }
                        }
                    }
                }

            } catch (ParseException e) {
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
                log.RegError(e, "CheckIfCreateStockItemReturnIsValid.doInBackground");
            } catch (Exception e) {
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
                log.RegError(e, "CheckIfCreateStockItemReturnIsValid.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // On any failed check the message is shown and no comment dialog opens.
            if (errorMsg != null) {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), errorMsg);
            }else{

                progressDialog.dismiss();

                // The order comment is optional: an empty input is accepted and stored as an empty
                // string.
                final EditText inputProductReturn = new EditText(activity);
                inputProductReturn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                inputProductReturn.setInputType(InputType.TYPE_CLASS_TEXT);


                final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.invoiceMainActivity_mgs_TitleReturn))
                        .setMessage(activity.getString(R.string.invoiceMainActivity_mgs_StockItemReturnComment))
                        .setView(inputProductReturn)
                        .setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                        .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                        .create();

                // As with the number dialog, the listeners are set in onShow. Accept stores the
                // comment in the static orderComment before starting the create task, because that
                // task reads it from there. Close creates nothing.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button button = (alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    orderComment = inputProductReturn.getText() != null ? inputProductReturn.getText().toString() : "" ;
                                    new CreateStockItemReturn(activity).execute();
                                    alertDialog.dismiss();

                                } catch (Exception ex) {
                                    log.RegError(ex, "btnCreateProductReturn.setOnClickListener");
                                }
                            }
                        });

                        button = (alertDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Creates the return order. It repeats the same user, client, selection and comment checks at
     * the moment of creation, then builds an Order of type "DEV" with zero amounts from the
     * selected items and stores it through OrderProvider. When the account enables automatic sync
     * and the network is available, it then starts a sync.
     */
    public static class CreateStockItemReturn extends AsyncTask<Void, Integer, Void> {

        Activity activity;
        private ProgressDialog progressDialog;
        String errorMsg;
        /**
         * Random UUID generated for the new order; kept in this field as well as set on the order.
         */
        String orderId;

        Context context;
        CustomError log;

        public CreateStockItemReturn(Activity activity) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_createReturn), false, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    // Read again from the static adapter, so the order uses the selection as it
                    // stands when the comment is accepted.
                    List<StockItem> stockItems = orderDetailHistoryAdapter.getStockItemsSelected();

                    try {
                        new UserProvider(context).GetByPK(AccountManager.companyId, AccountManager.username);
                    } catch (GeneralException ex) {
                        errorMsg = activity.getString(R.string.invoiceMainActivity_msg_conectedUserInvalid);
                        return null;
                    }

                    Client client;
                    try {
                        client = new ClientProvider(context).GetSelectedToBuy(AccountManager.companyId);
                    } catch (GeneralException ex) {
                        errorMsg = activity.getString(R.string.invoiceMainActivity_msg_selecteClient);
                        return null;
                    }

                    if (stockItems.size() == 0) {
                        errorMsg = activity.getString(R.string.invoiceMainActivity_msg_thereIsNotStockItemSelected);
                        return null;
                    }

                    //Validamos QUe los articulos que seleccione tengan comentario o no se hayan seleccionado
                    for(StockItem row : stockItems)
                    {
                        if(row.get__quantityToBuy() > 0){

                            if(row.getComments() == null || (row.getComments() != null && row.getComments().length() == 0)){
                                errorMsg = activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnCommentIsRequired);
                                return null;
                            }
                        }
                    }

                    // Formatting to "dd/MM/yyyy" and parsing back drops the time of day. Example:
                    // 14:35 today becomes 00:00 today, while the order date keeps the full current
                    // time.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date orderDelivery = simpleDateFormat.parse(simpleDateFormat.format(new Date()));

                    Order order = new Order();
                    order.setOrderId(orderId = UUID.randomUUID().toString());
                    order.setCompanyId(AccountManager.companyId);
                    order.setDeliveryDate(orderDelivery);
                    order.setOrderDate(new Date());
                    order.setUsername(AccountManager.username);
                    order.setClientId(client.getClientId());
                    order.setOrderStatusId("PEN"); //PENDIENTE
                    order.setMoneyTypeId(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
                    // Every amount, discount, tax and shipping field starts at 0.00. The line
                    // values come from the items passed to OrderProvider.Insert.
                    order.setTotal(0.00);
                    order.setDiscountPercentage(0.00);
                    order.setDiscountAmount(0.00);
                    order.setTotalDiscount(0.00);
                    order.setTotalDiscountByStocks(0.00);
                    order.setTaxes(0.00);
                    order.setTotalTaxes(0.00);
                    order.setTotalToPay(0.00);
                    order.setShippingCost(0.00);
                    order.setTotalShippingCost(0.00);
                    order.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
                    order.set__isSendInvoice(true);

                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                    // Purchase order number and comment come from the two dialogs through the
                    // static fields. The order is marked as an invoice and not as a draft.
                    order.setPurchaseOrderNumber(orderNumber);
                    order.setComment(orderComment);
                    order.setOrderTypeId("DEV"); //DEVOLUCIONES
                    order.set__isInvoice(true);
                    order.set__isDraft(false);
                    order.setUserTrackByClientId(client.getUserTrackByClientId());
                    // Whether line order dates apply is copied from the account settings loaded
                    // just above; the same settings object is also passed to Insert.
                    order.setLineOrderDateActivated(accountSettingDefault.getInvoiceMain_isLineOrderDateActivated());

                    OrderProvider orderProvider = new OrderProvider(context);
                    orderProvider.Insert(activity, client, order, stockItems, accountSettingDefault);
                }

            } catch (ParseException e) {
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
                log.RegError(e, "CreateStockItemReturn.doInBackground");
            } catch (Exception e) {
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
                log.RegError(e, "CreateStockItemReturn.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

            // Errors are shown under the return title and nothing is synced.
            if (errorMsg != null) {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.orderDetailHistoryForProductReturnActivity_stockItemReturnTitle), errorMsg);
            }else{

                AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                // The order is already stored when this runs. A sync starts only if the account
                // enables automatic sync and a network is available, and the progress dialog is
                // dismissed before the sync call. Every other path just dismisses it, leaving the
                // order for a later sync.
                if(accountSettingDefault.getInvoiceMain_isSyncAutomaticActivated())
                {
                    if (CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {

                        try {

                            progressDialog.dismiss();
                            SyncActivity.syncAllAfterCreateOrders(activity, new CustomTelephonyManager().GetUUID(activity), false, true);

                        }catch(Exception ex){
                            log.RegError(ex, "onPostExecute");
                        }
                    } else {
                        progressDialog.dismiss();
                    }
                }else{
                    progressDialog.dismiss();
                }
            }
        }
    }

}
