/*
 * Shows the stock items of the current catalog in a grid, loading them from local providers on a
 * background task and binding them to a StockGroupItemAdapter. Intent extras choose the query:
 * order history over a date range, offers only, new items only, one category, or (with none of
 * these) a month window that toolbar spinners can change, along with sort order and grouping by
 * categories or parent categories. Every filter change calls FillStocks, which replaces
 * SessionManager.catalogStockItems and rebuilds the grid; RefreshStocks rebuilds the grid without
 * querying again. The grouping state lives in SessionManager.catalogStockCategoriesGroupByItem and
 * its index, which the previous/current/next buttons step through and which doInBackground reads
 * when it runs. For a single category, a menu item downloads the category image through
 * CustomAzureStorageManager, makes a thumbnail and marks the category as downloaded.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.StockCategorySimpleListAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImage;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CatalogMainStockItemsGridByGroupActivity extends AppCompatActivity {
    private static final String LOG_TAG = "CatalogMainStockItemsGridByGroupActivity";
    private static final int DOWNLOAD_IMAGE_BUTTON_ID = 5;
    CustomError log;
    /**
     * Holds only the most recently started load task, so onDestroy can cancel it and close its
     * dialog; each FillStocks or RefreshStocks call overwrites it.
     */
    private FillStocks fillStocks;

    //The controls
    Button btnCategoryNamePrevious, btnCategoryNameCurrent, btnCategoryNameNext, btnDates;

    //The cache variables
    private String stockCategoryId="-1";
    /**
     * The month value is handed unchanged to the stock queries; it starts at -1, the id of the
     * first month spinner entry, and takes the spinner ids -1, 0, 1, 3, 6 or 12 after a selection.
     */
    private boolean showOnlyOffers=false, showOnlyNewStockItems=false, showOrderHistory=false; private int month =-1;
    /**
     * lastBeginDate and lastEndDate hold the range as it was when the date picker opened, so
     * leaving the picker can put it back.
     */
    Date beginDate, endDate, lastBeginDate, lastEndDate; private boolean isPhone=false;
    /**
     * Kept as a field so the list's item-click handler can dismiss the dialog after a category is
     * picked.
     */
    Dialog categorySectionDialog;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is passed through CustomLocaleHelper.onAttach with "es" before the
        // framework attaches it, so every getString in this screen resolves through the returned
        // context.
        super.attachBaseContext(CustomLocaleHelper.onAttach(base, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The logger is created before anything else so the catch at the end of onCreate can
            // record a failure in any later step.
            log = new CustomError(getApplicationContext(), LOG_TAG);
            super.onCreate(savedInstanceState);

            //Validate the devise type
            isPhone = SessionManager.isPhone(getApplicationContext());
            // Phones are locked to portrait and get their own layout; the button lookups below are
            // null-checked, so a layout without one of them still works.
            if(isPhone) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); setContentView(R.layout.catalog_main_stock_items_grid_by_group_activity_phone);}
            else setContentView(R.layout.catalog_main_stock_items_grid_by_group_activity);

            //Get the parameters
            showOnlyOffers = getIntent().getBooleanExtra("ShowOnlyOffers", false);
            showOnlyNewStockItems = getIntent().getBooleanExtra("ShowOnlyNewStockItems", false);
            showOrderHistory = getIntent().getBooleanExtra("ShowOrderHistory", false);
            // Read last, this replaces the "-1" default, so a missing extra leaves null, which
            // every later check treats the same as "-1".
            stockCategoryId = getIntent().getStringExtra("StockCategoryId");

            // Together with the empty group list set just below, this keeps doInBackground out of
            // both grouped branches on the first load, because each of them also needs a non-empty
            // group list.
            SessionManager.isStockGroupByCategories = false;

            /***************************** SET THE TITLE ************************************************/
            SessionManager.setActivityTitle(CatalogMainStockItemsGridByGroupActivity.this, getSupportActionBar());

            /***************************** CREATE THE DATES CONTROLS ************************************************/
            SessionManager.catalogStockCategoriesGroupByItem = new ArrayList<StockCategory>();
            if(showOrderHistory) {

                //Set the begin and end date
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // The setting is negated so c.add moves backwards: a setting of 30 gives -30, and
                // on the 31st of a month beginDate becomes the 1st at the current time of day.
                int historyDays = new AccountSettingDefault(CatalogMainStockItemsGridByGroupActivity.this, AccountManager.accountId).getCatalogMain_historyDaysOrderByClient() * -1;
                c.add(Calendar.DATE, historyDays);
                beginDate = c.getTime();
                // The end of the default range is the current moment, not the end of today; only a
                // date picked in the picker is pushed to 23:59:59.999.
                endDate = new Date();

                //Create the buttons
                btnDates = (Button) findViewById(R.id.catalogMainStockItemsGridByGroupActivity_btnDates);
                // The dates button is styled and shown only in order-history mode; elsewhere it
                // keeps whatever visibility the layout gives it.
                if(btnDates != null) {
                    btnDates.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());   //set background color
                    btnDates.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());   //set text size
                    btnDates.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());            //set text color
                    btnDates.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());                  //set text font
                    btnDates.setVisibility(View.VISIBLE);                                                                           //set visibility
                    // The label reads period text, begin date, "to" text, end date; the search and
                    // leave buttons of the picker rebuild it in the same format.
                    btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));   //set text

                    // Clicking the range opens the picker dialog, which edits beginDate and
                    // endDate directly.
                    btnDates.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            try {popUpDateRangePickerSection();}
                            catch (Exception ex) {log.RegError(ex, "btnDates.onClick");}
                        }
                    });
                }
            }

            /***************************** CREATE THE CATEGORY HISTORY CONTROLS ************************************************/
            //Create the buttons
            btnCategoryNamePrevious = (Button) findViewById(R.id.catalogMainStockItemsGridByGroupActivity_btnCategoryNamePrevious);
            // The three category buttons start hidden and empty; only a grouping choice in the
            // group spinner makes them visible.
            if(btnCategoryNamePrevious != null) {
                btnCategoryNamePrevious.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());   //set background color
                btnCategoryNamePrevious.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());   //set text size
                btnCategoryNamePrevious.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());            //set text color
                btnCategoryNamePrevious.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());                  //set text font
                btnCategoryNamePrevious.setVisibility(View.GONE);                                                                               //set visibility
                btnCategoryNamePrevious.setText("");                                                                                            //set text

                btnCategoryNamePrevious.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // Needs a non-empty group list and an index above zero; with [A, B, C]
                            // at index 2, a click moves to 1 and shows "<< A", "B" and "C >>".
                            if(SessionManager.catalogStockCategoriesGroupByItem.size() > 0 && SessionManager.catalogStockCategoriesGroupByItemIndex > 0) {
                                SessionManager.catalogStockCategoriesGroupByItemIndex--;

                                //Set the text
                                if(SessionManager.catalogStockCategoriesGroupByItemIndex > 0) btnCategoryNamePrevious.setText("   <<   " + SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex - 1).getName()); else btnCategoryNamePrevious.setText("");
                                btnCategoryNameCurrent.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getName());
                                // After a decrement the index is at most size-2, so this condition
                                // holds and the next label always gets the following group's name.
                                if(SessionManager.catalogStockCategoriesGroupByItemIndex < (SessionManager.catalogStockCategoriesGroupByItem.size()-1))  btnCategoryNameNext.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex+1).getName() + "   >>   "); else btnCategoryNamePrevious.setText("");

                                //Refresh the grid
                                FillStocks();
                            }
                            else Toast.makeText(getApplicationContext(), getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_categoriesNoFound), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {log.RegError(ex, "btnCategoryNamePrevious.onClick");}
                    }
                });
            }

            // The current-group button opens a dialog listing all groups so the user can jump
            // straight to any of them.
            btnCategoryNameCurrent = (Button) findViewById(R.id.catalogMainStockItemsGridByGroupActivity_btnCategoryNameCurrent);
            if(btnCategoryNameCurrent != null) {
                btnCategoryNameCurrent.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());   //set background color
                btnCategoryNameCurrent.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());   //set text size
                btnCategoryNameCurrent.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());            //set text color
                btnCategoryNameCurrent.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat(), Typeface.BOLD);    //set text font
                btnCategoryNameCurrent.setVisibility(View.GONE);                                                                               //set visibility
                btnCategoryNameCurrent.setText("");                                                                                            //set text

                btnCategoryNameCurrent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {popUpStockCategorySection();}
                        catch (Exception ex) {log.RegError(ex, "btnCategoryNameCurrent.onClick");}
                    }
                });
            }

            btnCategoryNameNext = (Button) findViewById(R.id.catalogMainStockItemsGridByGroupActivity_btnCategoryNameNext);
            if(btnCategoryNameNext != null) {
                btnCategoryNameNext.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());   //set background color
                btnCategoryNameNext.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());   //set text size
                btnCategoryNameNext.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());            //set text color
                btnCategoryNameNext.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());                  //set text font
                btnCategoryNameNext.setVisibility(View.GONE);                                                                                   //set visibility
                btnCategoryNameNext.setText("");                                                                                                //set text

                btnCategoryNameNext.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // With an empty list, size()-1 is -1 and index 0 is not below it, so
                            // the toast shows instead of moving; with [A, B, C], index 0 goes to
                            // 1, then to 2, where the next label is cleared.
                            if(SessionManager.catalogStockCategoriesGroupByItemIndex < (SessionManager.catalogStockCategoriesGroupByItem.size()-1)) {
                                SessionManager.catalogStockCategoriesGroupByItemIndex++;
                                // The index is at least 1 after the increment, so reading index-1
                                // for the previous label is always in range here.
                                btnCategoryNamePrevious.setText("   <<   " + SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex-1).getName());  //Set the text
                                btnCategoryNameCurrent.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getName());                                            //Set the text
                                if(SessionManager.catalogStockCategoriesGroupByItemIndex < (SessionManager.catalogStockCategoriesGroupByItem.size()-1))  btnCategoryNameNext.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex + 1).getName() + "   >>   "); else btnCategoryNameNext.setText("");      //Set the text

                                FillStocks();
                            }
                            else Toast.makeText(getApplicationContext(), getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_categoriesNoFound), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {log.RegError(ex, "btnCategoryNameNext.onClick");}
                    }
                });
            }

            // Unlike the buttons, this container is not null-checked, so both layouts must provide
            // it or onCreate stops at this line.
            LinearLayout controlLayout =  (LinearLayout) findViewById(R.id.catalogMainStockItemsGridbyGroupActivity_llBtns);
            controlLayout.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

            /***************************** FILL THE STOCK ITEM INFORMATION ************************************************/
            SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeDescActive;
            //Create the menu title
            CatalogMainBaseActivity.refreshMainTitleChildGridActivities(R.id.catalogMainStockItemsGridbyGroupActivity_llBtns, SessionManager.getFullPathTitle(), CatalogMainStockItemsGridByGroupActivity.this);
            // The default sort order of newest first is set before this first load; it matches the
            // first entry of the order spinner built in onCreateOptionsMenu.
            FillStocks();
        } catch (Exception ex) {log.RegError(ex, "onCreate");}
    }

    /**
     * An AsyncTask runs only once, so every reload builds a new task that copies the current
     * category, month, flags and dates; onlyRefreshView false makes it query again.
     */
    private void FillStocks(){
        try {
            fillStocks = new FillStocks(this, stockCategoryId, month, showOnlyOffers, showOnlyNewStockItems, showOrderHistory, beginDate, endDate, false);
            fillStocks.execute();
        } catch (Exception ex) {log.RegError(ex, "FillStocks");}
    }
    /**
     * With onlyRefreshView true the background step skips every query, and onPostExecute rebuilds
     * the grid from the list already in SessionManager, which the grid/list toggle in the menu
     * relies on.
     */
    private void RefreshStocks(){
        try {
            fillStocks = new FillStocks(this, stockCategoryId, month, showOnlyOffers, showOnlyNewStockItems, showOrderHistory, beginDate, endDate, true);
            fillStocks.execute();
        } catch (Exception ex) {log.RegError(ex, "FillStocks");}
    }
    /**
     * A static nested task holds no implicit reference to the activity; the filters are copied
     * when it is built, while the grouping flags, group list and index are read from
     * SessionManager only when doInBackground runs.
     */
    public static class FillStocks extends AsyncTask<Void, Integer, Void> {
        CustomError log;
        private Context context = null;
        private ProgressDialog progressDialog = null;
        private String msgErrors;
        private Activity activity;
        String stockCategoryId; boolean showOnlyOffers=false, showOnlyNewStockItems=false, showOrderHistory=false;
        int month = 0; Date beginDate, endDate; boolean onlyRefreshView=false;

        /**
         * The application context is kept for providers and the logger, while the activity itself
         * is kept for dialogs and view lookups in onPostExecute.
         */
        public FillStocks(Activity activity, String stockCategoryId, int month, boolean showOnlyOffers, boolean showOnlyNewStockItems, boolean showOrderHistory, Date beginDate, Date endDate, boolean onlyRefreshView){
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG); this.activity = activity; context = activity.getApplicationContext(); this.stockCategoryId = stockCategoryId; this.month = month; this.showOnlyOffers = showOnlyOffers; this.showOnlyNewStockItems = showOnlyNewStockItems; this.showOrderHistory = showOrderHistory; this.beginDate = beginDate; this.endDate = endDate; this.onlyRefreshView = onlyRefreshView;
        }

        @Override
        protected void onPreExecute(){
            // The dialog cannot be cancelled by the user, and its message tells a view change
            // apart from a full load.
            if(onlyRefreshView) progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_changingStockItemView), false,false);
            else progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_getStockItems), false,false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This provider instance is used only by the single-category branch; the other
            // branches each build their own.
            StockItemProvider oProvider = new StockItemProvider(context);
            try {
                // The lock is this task instance, and each load uses a new instance, so two loads
                // started one after the other are not held back by it.
                synchronized (this){
                    // The branches are tried in order and the first match wins: history, offers,
                    // new items, one category, grouped by category name, grouped by parent
                    // category id, then the plain month query; with both offers and new items set,
                    // only offers are loaded.
                    if(!onlyRefreshView) {
                        // The list is emptied first, so when a query throws the grid shows no
                        // items rather than the previous result.
                        SessionManager.catalogStockItems = new ArrayList<>();

                        if (showOrderHistory) {
                            // The history query needs the client picked for buying; the client id,
                            // catalog, company and date range together select the rows.
                            Client client = new ClientProvider(context).GetSelectedToBuy(AccountManager.companyId);
                            SessionManager.catalogStockItems = new StockItemProvider(context).GetStockByOrderHistory(AccountManager.companyId, AccountManager.catalogId, client.getClientId(), beginDate, endDate);
                        } else if (showOnlyOffers) SessionManager.catalogStockItems = new StockItemProvider(context).GetStockOffers(AccountManager.catalogId);
                        else if (showOnlyNewStockItems) SessionManager.catalogStockItems = new StockItemProvider(context).GetStockNew(AccountManager.catalogId);
                        else if(stockCategoryId!=null && !stockCategoryId.equals("-1")) SessionManager.catalogStockItems = oProvider.GetAllStockDeepStockCategoriesLeafByStockCategoryId(AccountManager.catalogId, month, stockCategoryId);
                        else if(SessionManager.isStockGroupByCategories && SessionManager.catalogStockCategoriesGroupByItem.size() > 0) SessionManager.catalogStockItems = new StockItemProvider(context).GetStockFromDateGroupByCategories(AccountManager.catalogId, month, SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getName());
                        else if(SessionManager.isStockGroupByCategoryParents && SessionManager.catalogStockCategoriesGroupByItem.size() > 0) SessionManager.catalogStockItems = new StockItemProvider(context).GetAllStockDeepStockCategoriesLeafByStockCategoryId(AccountManager.catalogId, month, SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getStockCategoryId());
                        else SessionManager.catalogStockItems = new StockItemProvider(context).GetStockFromDate(AccountManager.catalogId, month);
                    }
                }
            } catch (Exception e) {log.RegError(e, "FillStocks.doInBackground"); msgErrors = e.getMessage();}
            // Nothing is returned: results reach onPostExecute through
            // SessionManager.catalogStockItems and errors through msgErrors.
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            try {
                // On an error the dialog shows the message for three seconds on a plain thread
                // before closing and the grid is left as it was; on success the total and grid are
                // updated first and the dialog closes after 500 ms.
                if(msgErrors != null) {progressDialog.setMessage(msgErrors); new Thread(){public void run(){SystemClock.sleep(3000); progressDialog.dismiss();}}.start();}
                else {
                    ((TextView)activity.findViewById(R.id.lastStockGridActivity_TextViewTotal)).setText(String.valueOf(SessionManager.catalogStockItems.size()));
                    // Fill runs only when msgErrors is null, so the total text and the grid always
                    // show the same list.
                    Fill();
                    new Thread(){public void run(){SystemClock.sleep(500); progressDialog.dismiss();}}.start();
                }
            } catch (Exception ex) {log.RegError(ex, "FillStocks.onPostExecute");progressDialog.dismiss();}
        }

        /**
         * Builds the adapter for the loaded list: history mode uses the history adapter, a set
         * category uses the date-and-category adapter with month and category, and everything else
         * the date adapter with month.
         */
        private void Fill(){
            try {

                ExpandableHeightGridView oStockListView = (ExpandableHeightGridView) activity.findViewById(R.id.catalogMainStockItemGridByGroupActivity_stocksGridView);
                oStockListView.setExpanded(false);
                // The column count comes from catalog settings; history mode may override it to
                // one below.
                oStockListView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMain_numColumnStockItems());

                LinearLayout llColumnList = (LinearLayout) activity.findViewById(R.id.catalogMainStockItemsGridByGroupActivity_llColumList);
                // The column header row is hidden by default and shown only for the history list
                // view.
                if(llColumnList != null) llColumnList.setVisibility(View.GONE);

                StockGroupItemAdapter oAdapter;
                if(showOrderHistory){

                    // With the grid toggle off, history is shown as a one-column list under the
                    // header row; with it on, it uses the configured column count without the
                    // header.
                    if(!SessionManager.isShowOrderHistoryInfoByGrid){
                        oStockListView.setNumColumns(1);
                        if(llColumnList != null) llColumnList.setVisibility(View.VISIBLE);
                    }
                    oAdapter = new StockGroupItemAdapter(activity, context, SessionManager.catalogStockItems, CustomTypes.StockGroupItemAdapter.ByOrderHistoryInfo);
                    oAdapter.setShowOrderHistoryInfo(true);
                }
                else if(stockCategoryId !=null && !stockCategoryId.equals("-1")){
                    oAdapter = new StockGroupItemAdapter(activity, context, SessionManager.catalogStockItems, CustomTypes.StockGroupItemAdapter.ByDateAndCategory);
                    oAdapter.setMonth(month);
                    oAdapter.setStockCategoryId(stockCategoryId);
                }
                else{
                    oAdapter = new StockGroupItemAdapter(activity, context, SessionManager.catalogStockItems, CustomTypes.StockGroupItemAdapter.ByDate);
                    oAdapter.setMonth(month);
                }
                // Binding through CustomGridAnimation replaces any adapter from an earlier load
                // with one over the new list.
                CustomGridAnimation.setAdapter(oStockListView, oAdapter);

            } catch (Exception e) {log.RegError(e, "Fill");}
        }
    }

    /**
     * Pairs the numeric id the handlers switch on with the label shown; toString returns the label
     * because ArrayAdapter shows each item's toString.
     */
    public class SpinnerObject {
        private int databaseId;
        private String databaseValue;

        public SpinnerObject(int id, String value) {this.databaseId = id; this.databaseValue = value;}
        public int getId() {return databaseId;}
        public String getValue() {return databaseValue;}

        public String toString() {return databaseValue;}
    }

    /**
     * A load still running is cancelled, and its progress dialog, which a failed load keeps up
     * for three more seconds, is closed with the screen.
     */
    @Override
    protected void onDestroy() {
        if (fillStocks != null) {
            // cancel(false) does not interrupt a running query, but a cancelled AsyncTask never
            // calls onPostExecute, so the grid and dialog code there is skipped.
            fillStocks.cancel(false);
            if (fillStocks.progressDialog != null && fillStocks.progressDialog.isShowing())
                fillStocks.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The toolbar is hidden first and shown again only in the unfiltered, no-category case
        // that fills its spinners.
        Toolbar holdToolbar = (Toolbar) findViewById(R.id.catalogMainStockItemsGridByGroupActivityToolbar);
        holdToolbar.setVisibility(View.GONE);

        try {
            // The menu depends on the mode: offers or new items get a back menu, history gets its
            // own menu, no category gets the toolbar with spinners, and a single category gets the
            // download-image menu.
            if(showOnlyOffers || showOnlyNewStockItems) getMenuInflater().inflate(R.menu.menu_back, menu);
            else if(showOrderHistory) getMenuInflater().inflate(R.menu.menu_back_show_order_history, menu);
            else {
                // Null and "-1" both lead here; on phones a back menu is used, while tablets hide
                // the action bar and use the toolbar's back image.
                if(stockCategoryId == null || stockCategoryId.equals("-1")){
                    if(isPhone) getMenuInflater().inflate(R.menu.menu_back, menu);
                    else {
                        getSupportActionBar().hide();
                        //Create the bar back Image
                        ImageView btnBackButton = (ImageView) holdToolbar.findViewById(R.id.catalogMainStockItemsGridByGroupActivity_imgBackButton);
                        btnBackButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                    }

                    //Fill the toolbar
                    holdToolbar.setVisibility(View.VISIBLE);

                    //Spinner Month
                    final Spinner monthSpinner = (Spinner) holdToolbar.findViewById(R.id.catalogMainStockItemsGridByGroupActivity_spinnerMonth);
                    // The month list is built with phone or tablet labels; its first entry has id
                    // -1, the same as the month field's start value.
                    List<SpinnerObject> listMonth = GetSpinnerObjectByMonths();
                    ArrayAdapter<SpinnerObject> monthSpinnerAdapter = new ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_dropdown_item, listMonth);
                    monthSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    monthSpinner.setAdapter(monthSpinnerAdapter);
                    // The listener is attached from a Runnable posted to the spinner rather than
                    // right after setAdapter.
                    monthSpinner.post(new Runnable() {
                        public void run() {
                            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                                    try {
                                        SpinnerObject objectSelected = (SpinnerObject) parent.getItemAtPosition(position);
                                        // The selected id becomes the month the next load passes
                                        // on, e.g. picking the entry with id 3 reloads with month
                                        // 3; the group list fetched for category grouping is not
                                        // fetched again for the new month.
                                        month = objectSelected.getId();
                                        FillStocks();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "monthSpinner.onItemSelected");
                                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        }
                    });

                    //Spinner Order
                    final Spinner orderSpinner = (Spinner) holdToolbar.findViewById(R.id.catalogMainStockItemsGridByGroupActivity_spinnerOrder);
                    List<SpinnerObject> listOrderBy = GetSpinnerObjectByOrders();
                    ArrayAdapter<SpinnerObject> orderSpinnerAdapter = new ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_dropdown_item, listOrderBy);
                    orderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    orderSpinner.setAdapter(orderSpinnerAdapter);
                    orderSpinner.post(new Runnable() {
                        public void run() {
                            orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                                    try {
                                        SpinnerObject objectSelected = (SpinnerObject) parent.getItemAtPosition(position);
                                        // Ids -2 and 2 choose date order, -1 and 1 choose name
                                        // order whether the entry is labelled by ranking or by
                                        // name; any other id leaves the current order, and the
                                        // list is then loaded again.
                                        switch (objectSelected.getId()){
                                            case -2:  SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeDescActive; break;
                                            case 2: SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeAscActive; break;
                                            case -1: SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameDescActive; break;
                                            case 1: SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameAscActive; break;
                                        }
                                        FillStocks();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "orderSpinner.onItemSelected");
                                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {}
                            });
                        }
                    });

                    //Spinner Group by
                    final Spinner groupSpinner = (Spinner) holdToolbar.findViewById(R.id.catalogMainStockItemsGridByGroupActivity_spinnerGroup);
                    List<SpinnerObject> listGroupBy = GetSpinnerObjectByGroups();
                    ArrayAdapter<SpinnerObject> groupSpinnerAdapter = new ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_dropdown_item, listGroupBy);
                    groupSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    groupSpinner.setAdapter(groupSpinnerAdapter);
                    groupSpinner.post(new Runnable() {
                        public void run() {
                            groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
                                    try {
                                        SpinnerObject objectSelected = (SpinnerObject) parent.getItemAtPosition(position);

                                        // Ids -1, 1 and 2 match the group spinner entries: no
                                        // grouping, by categories, or by parent categories.
                                        switch (objectSelected.getId()){
                                            case -1: {
                                                // Clearing both flags and the list sends the next
                                                // load to the plain month query and hides all three
                                                // navigation buttons.
                                                SessionManager.isStockGroupByCategories = SessionManager.isStockGroupByCategoryParents = false;
                                                SessionManager.catalogStockCategoriesGroupByItem = new ArrayList<StockCategory>();

                                                btnCategoryNamePrevious.setVisibility(View.GONE); btnCategoryNamePrevious.setText("");
                                                btnCategoryNameCurrent.setVisibility(View.GONE); btnCategoryNameCurrent.setText("");
                                                btnCategoryNameNext.setVisibility(View.GONE); btnCategoryNameNext.setText("");
                                                break;
                                            }
                                            case 1: {
                                                SessionManager.isStockGroupByCategoryParents = false;
                                                SessionManager.isStockGroupByCategories = true;
                                                // Groups for category grouping come from the current
                                                // month, and the index resets to the first group.
                                                SessionManager.catalogStockCategoriesGroupByItem = new StockCategoryProvider(getApplicationContext()).GetFromDateGroupByCategories(AccountManager.catalogId, month);
                                                SessionManager.catalogStockCategoriesGroupByItemIndex = 0;

                                                btnCategoryNamePrevious.setVisibility(View.VISIBLE); btnCategoryNamePrevious.setText("");
                                                // The current button shows only when there is at
                                                // least one group; with [A, B] it reads "A" and the
                                                // next button "B >>", while the previous button is
                                                // visible but empty.
                                                if(SessionManager.catalogStockCategoriesGroupByItem.size() > 0){btnCategoryNameCurrent.setVisibility(View.VISIBLE); btnCategoryNameCurrent.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getName());} else {btnCategoryNameCurrent.setVisibility(View.GONE); btnCategoryNameCurrent.setText("");}
                                                if(SessionManager.catalogStockCategoriesGroupByItem.size() > 1){btnCategoryNameNext.setVisibility(View.VISIBLE); btnCategoryNameNext.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex+1).getName() + "   >>   ");} else {btnCategoryNameNext.setVisibility(View.GONE); btnCategoryNameNext.setText("");}
                                                break;
                                            }
                                            case 2: {
                                                SessionManager.isStockGroupByCategories = false;
                                                SessionManager.isStockGroupByCategoryParents = true;
                                                // Parent grouping uses every category of the
                                                // catalog, with no month filter, starting at the
                                                // first.
                                                SessionManager.catalogStockCategoriesGroupByItem = new StockCategoryProvider(getApplicationContext()).GetAllCategory(AccountManager.catalogId);
                                                SessionManager.catalogStockCategoriesGroupByItemIndex = 0;

                                                btnCategoryNamePrevious.setVisibility(View.VISIBLE); btnCategoryNamePrevious.setText("");
                                                if(SessionManager.catalogStockCategoriesGroupByItem.size() > 0){btnCategoryNameCurrent.setVisibility(View.VISIBLE); btnCategoryNameCurrent.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getName());} else {btnCategoryNameCurrent.setVisibility(View.GONE); btnCategoryNameCurrent.setText("");}
                                                if(SessionManager.catalogStockCategoriesGroupByItem.size() > 1){btnCategoryNameNext.setVisibility(View.VISIBLE); btnCategoryNameNext.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex+1).getName() + "   >>   ");} else {btnCategoryNameNext.setVisibility(View.GONE); btnCategoryNameNext.setText("");}

                                                break;
                                            }
                                        }
                                        // Every choice, including no grouping, reloads the grid so
                                        // it matches the new group state.
                                        FillStocks();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "orderSpinner.onItemSelected");
                                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {}
                            });
                        }
                    });

                }
                else getMenuInflater().inflate(R.menu.menu_download_image, menu);
            }
        } catch (Exception ex) {log.RegError(ex, "onCreateOptionsMenu");}
        // Returning true lets the inflated menu show in every case, even after a caught exception.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back, image download and the grid/list switch are handled; every item, handled or not,
        // returns true.
        switch (item.getItemId()) {
            case R.id.LastStockGridActivityMenu_BackMenu:{
                onBackPressed();
                break;
            }
            case R.id.LastStockGridActivityMenu_DownloadImage: {
                // Without a network connection a message is shown and no confirmation dialog
                // appears.
                if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){Toast.makeText(getApplicationContext(), getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_dontInternetConexion), Toast.LENGTH_LONG).show(); break;}

                //Create the dialog alert
                final CatalogMainStockItemsGridByGroupActivity activity = this;
                // A yes/no dialog confirms the download before it starts.
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_downloadCategoryImage));
                alert.setMessage(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_downloadImageAgain));
                alert.setPositiveButton(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            StockCategoryProvider categoryProvider = new StockCategoryProvider(getApplicationContext());
                            // The category is loaded by its id; a GeneralException from this
                            // lookup shows the category-not-found message instead of being logged.
                            StockCategory stockCategory = categoryProvider.GetByPK(stockCategoryId);

                            // The task is started with the activity so its progress dialog is
                            // attached to this screen.
                            DownloadCategoryImage asyncTask = new DownloadCategoryImage(activity, stockCategory);
                            asyncTask.execute();
                        }
                        catch (GeneralException ge){Toast.makeText(getApplicationContext(), getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_categoryNotFound), Toast.LENGTH_LONG).show();}
                        catch (Exception ex) {log.RegError(ex, "onOptionsItemSelected.setPositiveButton");}
                    }
                }).setNegativeButton(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_no), new DialogInterface.OnClickListener() {
                    // Choosing no only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {}}).create().show();

                break;
            }
            case R.id.LastStockGridActivityMenu_SwitchView: {
                // The flag is read by Fill only in history mode, so RefreshStocks redraws the same
                // list as a grid or a one-column list without querying again.
                SessionManager.isShowOrderHistoryInfoByGrid = !SessionManager.isShowOrderHistoryInfoByGrid;
                RefreshStocks();
                break;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume pass this activity to SessionManager's full-path title helpers.
        SessionManager.setFullPathTitleOnPause(CatalogMainStockItemsGridByGroupActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionManager.setFullPathTitleOnResumeWithoutChangeTitle(CatalogMainStockItemsGridByGroupActivity.this);
    }
    @Override
    public void onBackPressed() {
        // Both SessionManager calls run before super.onBackPressed so the state is in place before
        // this screen finishes.
        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
        SessionManager.isBackToMainStockActivityFromLastStockGridActivity();
        super.onBackPressed();
    }

    /**
     * Downloads the image of one category, writes a thumbnail and a resized copy into the
     * catalog's local image directories, and marks the category as downloaded in the database the
     * first time.
     */
    public static class DownloadCategoryImage extends AsyncTask<Void, Integer, Void> {
        private Context context = null;
        private ProgressDialog progressDialog = null;
        private String msgErrors;
        private Activity activity;
        private StockCategory stockCategory;

        public DownloadCategoryImage(Activity activity, StockCategory stockCategory){
            this.activity = activity; this.context = activity.getApplicationContext(); this.stockCategory = stockCategory;
        }

        @Override
        protected void onPreExecute(){
            // The dialog is not cancellable, so it stays up until onPostExecute closes it.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_downloadingImage), this.activity.getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_downloadImageAndCreateThumbnail), false,false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this){
                    //Get the configurations
                    ConfigSetting configSetting = new ConfigSetting(activity.getApplicationContext());

                    //Download the image
                    CustomAzureStorageManager customAzureStorageManager = new CustomAzureStorageManager(activity.getApplicationContext(), AccountManager.accountId);
                    // The image is stored under the catalog directory of the current company and
                    // catalog, by the category's image url.
                    customAzureStorageManager.DownloadFileFromCatalogDirectory(4, AccountManager.companyId, AccountManager.catalogId, stockCategory.getImageUrl());

                    //Resize
                    CustomImage.CreateThumbnail(
                            configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImages),
                            configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImagesThumbnail),
                            stockCategory.getImageUrl(),
                            SessionManager.catalogSettingDefault.getCatalogMain_stockItemsWidth().intValue(),
                            SessionManager.catalogSettingDefault.getCatalogMain_qualityToCreateThumbnails().intValue());

                    //Get or resized
                    CustomImage.GetOrResizeImage(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImages), stockCategory.getImageUrl(), SessionManager.catalogSettingDefault.StockOriginalImageMaxHeight());

                    //Set in the database
                    if(stockCategory.is__isLocalImageUrl() == false){
                        // The download flag is written to the database only for a category not yet
                        // marked local, and the in-memory object is updated to match.
                        StockCategoryProvider categoryProvider = new StockCategoryProvider(context);
                        categoryProvider.UpdateDownloadSuccessfully(stockCategory.getStockCategoryId());

                        stockCategory.set__isLocalImageUrl(true);
                    }
                }
            }
            catch (FileNotFoundException fnfe) {msgErrors = activity.getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_imageNotFound); (new CustomError(context, LOG_TAG)).RegError(fnfe, "DownloadCategoryImage.doInBackground");}
            catch (Exception e) {msgErrors = activity.getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_dontDownloadImage); (new CustomError(context, LOG_TAG)).RegError(e, "DownloadCategoryImage.doInBackground");}
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            progressDialog.setProgress((Integer) values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // An error message stays in the dialog for two seconds before it closes; a success
                // closes it at once.
                if(msgErrors != null){progressDialog.setMessage(msgErrors); new Thread(){public void run(){SystemClock.sleep(2000); progressDialog.dismiss();}}.start();}
                else{progressDialog.dismiss();}
            } catch (Exception ex) {(new CustomError(context, LOG_TAG)).RegError(ex, "DownloadCategoryImage.onPostExecute");}
        }
    }

    /**
     * Ids -1, 0, 1, 3, 6 and 12 are offered with labels for all items, the current month, and the
     * last one, three, six and twelve months; phones get shorter label resources.
     */
    private List<SpinnerObject> GetSpinnerObjectByMonths(){
        List<SpinnerObject> listMonth = new ArrayList<SpinnerObject>();
        if(isPhone){
            listMonth.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_allStockItemsPhone)));
            listMonth.add(new SpinnerObject(0, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemCurrentMonthPhone)));
            listMonth.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastMonthPhone)));
            listMonth.add(new SpinnerObject(3, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastThreeMonthPhone)));
            listMonth.add(new SpinnerObject(6, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastSixMonthPhone)));
            listMonth.add(new SpinnerObject(12, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastTwelveMonthPhone)));
        }
        else {
            listMonth.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_allStockItems)));
            listMonth.add(new SpinnerObject(0, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemCurrentMonth)));
            listMonth.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastMonth)));
            listMonth.add(new SpinnerObject(3, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastThreeMonth)));
            listMonth.add(new SpinnerObject(6, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastSixMonth)));
            listMonth.add(new SpinnerObject(12, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_stockItemLastTwelveMonth)));
        }
        return listMonth;
    }
    /**
     * The first entry, id -2, is newest first, matching the default order set in onCreate; the
     * ranking setting only changes the labels for ids -1 and 1, not what they do.
     */
    private List<SpinnerObject> GetSpinnerObjectByOrders(){
        List<SpinnerObject> listOrderBy = new ArrayList<SpinnerObject>();
        if(isPhone){
            listOrderBy.add(new SpinnerObject(-2, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByDateDescPhone)));
            listOrderBy.add(new SpinnerObject(2, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByDateAscPhone)));
            if(new AccountSettingDefault(CatalogMainStockItemsGridByGroupActivity.this, AccountManager.accountId).getFalcon_orderByRankingActivated()){
                listOrderBy.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByRankingDescPhone)));
                listOrderBy.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByRankingAscPhone)));
            }
            else{
                listOrderBy.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByNameDescPhone)));
                listOrderBy.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByNameAscPhone)));
            }
        }
        else{
            listOrderBy.add(new SpinnerObject(-2, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByDateDesc)));
            listOrderBy.add(new SpinnerObject(2, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByDateAsc)));
            if(new AccountSettingDefault(CatalogMainStockItemsGridByGroupActivity.this, AccountManager.accountId).getFalcon_orderByRankingActivated()){
                listOrderBy.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByRankingDesc)));
                listOrderBy.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByRankingAsc)));
            }
            else{
                listOrderBy.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByNameDesc)));
                listOrderBy.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_orderByNameAsc)));
            }
        }
        return listOrderBy;
    }
    /**
     * The first entry, id -1 (no grouping), matches the cleared grouping flag set in onCreate, so
     * the spinner starts where the state already is.
     */
    private List<SpinnerObject> GetSpinnerObjectByGroups(){
        List<SpinnerObject> listGroupBy = new ArrayList<SpinnerObject>();
        if(isPhone){
            listGroupBy.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_withoutGroupingPhone)));
            listGroupBy.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_groupingByCategoriesPhone)));
            listGroupBy.add(new SpinnerObject(2, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_groupingByParentCategoriesPhone)));
        }
        else{
            listGroupBy.add(new SpinnerObject(-1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_withoutGrouping)));
            listGroupBy.add(new SpinnerObject(1, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_groupingByCategories)));
            listGroupBy.add(new SpinnerObject(2, getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_groupingByParentCategories)));
        }
        return listGroupBy;
    }
    /**
     * The picker edits beginDate and endDate as the user turns it; search checks the range and
     * loads it again, while leave restores the range saved here.
     */
    private void popUpDateRangePickerSection(){
        try {
            lastBeginDate = beginDate; lastEndDate = endDate;

            final Dialog dateRangePickerSectionDialog;

            dateRangePickerSectionDialog = new Dialog(this);
            dateRangePickerSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dateRangePickerSectionDialog.getWindow().setGravity(Gravity.CENTER);

            if(isPhone) dateRangePickerSectionDialog.setContentView(R.layout.date_range_picker_phone);
            else dateRangePickerSectionDialog.setContentView(R.layout.date_range_picker);

            // Both labels start from the current range and follow each picker change.
            final TextView lbBeginDateSelected = (TextView) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_lbBeginDateSelected);
            lbBeginDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbBeginDateSelected.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date));

            final TextView lbEndDateSelected = (TextView) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_lbEndDateSelected);
            lbEndDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbEndDateSelected.setText(CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

            DatePicker beginDatePicker = (DatePicker) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_dpBeginDate);
            // The begin picker opens on the day of the current beginDate.
            Calendar c1 = Calendar.getInstance(); c1.setTimeInMillis(System.currentTimeMillis()); c1.setTime(beginDate);
            beginDatePicker.init(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        Calendar c = Calendar.getInstance();
                        // A picked begin date starts at midnight, so the whole first day is
                        // included.
                        c.set(year, monthOfYear, dayOfMonth, 0, 0, 0); c.set(Calendar.MILLISECOND, 0);
                        beginDate = c.getTime();
                        lbBeginDateSelected.setText(CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date));

                    } catch (Exception ex) {log.RegError(ex, "popUpDateRangePickerSection.beginDatePicker.onDateChanged");}
                }});

            DatePicker endDatePicker = (DatePicker) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_dpEndDate);
            Calendar c2 = Calendar.getInstance(); c2.setTimeInMillis(System.currentTimeMillis()); c2.setTime(endDate);
            // The end picker opens on the day of the current endDate.
            endDatePicker.init(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        Calendar c = Calendar.getInstance();
                        // An end date is pushed to its last millisecond so the whole day counts;
                        // picking the same day for both gives 00:00:00.000 to 23:59:59.999 and
                        // passes the check below.
                        c.set(year, monthOfYear, dayOfMonth, 23, 59, 59); c.set(Calendar.MILLISECOND, 999);
                        endDate = c.getTime();
                        lbEndDateSelected.setText(CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));

                    } catch (Exception ex) {log.RegError(ex, "popUpDateRangePickerSection.endDatePicker.onDateChanged");}
                }});

            TextView lbTitle = (TextView) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            Button btnSearch = (Button) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_btnSearch);
            btnSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnSearch.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a begin after the end is refused; equal dates are accepted.
                    if(beginDate.after(endDate)){
                        Toast.makeText(getApplicationContext(), getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_validationDate), Toast.LENGTH_LONG).show();
                    }
                    else {
                        dateRangePickerSectionDialog.dismiss();
                        // The dialog closes and the label is updated before the new range is
                        // loaded.
                        btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                        FillStocks();
                    }
                }
            });

            Button btnLeave = (Button) dateRangePickerSectionDialog.findViewById(R.id.dateRangePicker_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dateRangePickerSectionDialog.dismiss();

                    // The saved range replaces whatever the pickers set, so leaving never changes
                    // the loaded range.
                    beginDate = lastBeginDate; endDate = lastEndDate;
                    btnDates.setText(getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_period) + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.Date) + getString(R.string.catalogMainStockItemsGridByGroupActivity_msg_to) + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.Date));
                }
            });

            dateRangePickerSectionDialog.show();
        }
        catch (Exception e) {log.RegError( e, "popUpDateRangePickerSection");}
    }
    /**
     * Lists the current groups; picking one sets the index, rewrites all three labels, reloads the
     * grid and closes the dialog.
     */
    private void popUpStockCategorySection(){
        try {
            categorySectionDialog = new Dialog(this);
            categorySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            categorySectionDialog.getWindow().setGravity(Gravity.CENTER);

            if(isPhone) categorySectionDialog.setContentView(R.layout.simple_list_layout_phone);
            else categorySectionDialog.setContentView(R.layout.simple_list_layout);

            ListView listCategory = (ListView) categorySectionDialog.findViewById(R.id.simpleListLayout_listview);
            listCategory.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View selectedView, int position, long row) {
                    try {
                        // The list position is used directly as the group index because the
                        // adapter is built over the same group list.
                        SessionManager.catalogStockCategoriesGroupByItemIndex = position;
                        btnCategoryNameCurrent.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex).getName());

                        // With [A, B, C], picking position 0 blanks the previous label and shows
                        // "A" and "B >>"; position 2 shows "<< B", "C" and blanks the next label.
                        if(SessionManager.catalogStockCategoriesGroupByItemIndex > 0) btnCategoryNamePrevious.setText("   <<   " + SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex - 1).getName()); else btnCategoryNamePrevious.setText("");
                        if(SessionManager.catalogStockCategoriesGroupByItemIndex < (SessionManager.catalogStockCategoriesGroupByItem.size()-1))  btnCategoryNameNext.setText(SessionManager.catalogStockCategoriesGroupByItem.get(SessionManager.catalogStockCategoriesGroupByItemIndex+1).getName() + "   >>   "); else btnCategoryNameNext.setText("");

                        FillStocks();
                        categorySectionDialog.dismiss();
                    } catch (Exception ex) {log.RegError(ex, "lvStockCategories.onItemClick");}
                }
            });
            // The list adapter wraps SessionManager.catalogStockCategoriesGroupByItem, the same
            // list the navigation buttons read.
            CustomListAnimation.setAdapter(listCategory, new StockCategorySimpleListAdapter(this, SessionManager.catalogStockCategoriesGroupByItem));

            TextView lbTitle = (TextView) categorySectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // The title is a fixed literal rather than a string resource.
            lbTitle.setText("Categorías");

            Button btnLeave = (Button) categorySectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving only closes the dialog; the group index and grid stay as they were.
                    categorySectionDialog.dismiss();
                }
            });

            categorySectionDialog.show();
        }
        catch (Exception e) {log.RegError( e, "popUpStockCategorySection");}
    }
}
