package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientByUserToDoAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogMainListCategoryAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockCategoryGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemListPriceSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralNotFoundException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientByUserToDoProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPricesByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AdministratorProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.MainTitle;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceByClient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.DatePicker;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.BaseAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zhy.view.CircleMenuLayout;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.UUID;
import java.util.Calendar;
import java.util.ArrayList;
import java.text.SimpleDateFormat;

/**
 * Activity with a sliding category menu. Its static helpers drive grids and lists held in
 * SessionManager, so they act on whichever activity's views were stored there.
 *
 * Sliding-menu base activity for the catalog's main screen. Its static helpers keep the top
 * navigator and the category list in step with the title stack in
 * SessionManager.catalogMainTitles.
 *
 * Static helpers that drive the catalog category and stock grids and the title path through static
 * fields of SessionManager. Those grid views must already be assigned before any helper runs. A
 * failure is caught and passed to log instead of being thrown.
 *
 * Base activity for the catalog screens, built on the sliding-menu fragment activity. The helpers
 * here are static and get the activity, provider and views as parameters, so they keep no
 * per-instance state.
 *
 * Holds static dialog builders that take the calling activity as a parameter, so they do not
 * depend on an instance of this class.
 *
 * Dialog helpers here are static and keep shared static state, so only one client dialog works
 * correctly at a time.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {
    SlidingMenu sm;
    /**
     * Tag handed to each CustomError built in this class, including the ones created inside static
     * helpers and the nested AsyncTask classes.
     */
    private static String LOG_TAG = "CatalogMainBaseActivity";
    /**
     * Assigned in onCreate from the application context. Most static helpers log through it, so an
     * instance must have passed onCreate before they are called.
     */
    private static CustomError log;
    /**
     * Cached once in onCreate; picks the phone or tablet layout of the circle menu and login
     * dialogs and decides how wide the side panel is.
     */
    private boolean isPhone;

    /**
     * Circle menu inside SessionManager.catalogMainCircleMenuDialog; it is given mItemImgs and
     * mItemTexts, and the position of a tapped item goes to optionsItemSelected.
     */
    private static CircleMenuLayout mCircleMenuLayout;
    /**
     * Nine labels indexed by the BUTTON_*_ID constants 0 to 8. The BUTTON_INVOICE_ID slot is
     * filled only when the license is linked, so otherwise it stays null.
     */
    private String[] mItemTexts = new String[9];
    /**
     * Icon resource ids parallel to mItemTexts; an unfilled slot stays 0, matching the null label
     * beside it.
     */
    private int[] mItemImgs = new int[9];

    /**
     * Circle menu positions. optionsItemSelected switches on the same numbers through its own
     * item_* constants (0 settings up to 8 info), so a change here has to be made there as well.
     */
    private static final int BUTTON_CONFIG_ID = 0;
    private static final int BUTTON_EMAIL_ID = 1;
    private static final int BUTTON_STOCK_FILES_ID = 2;
    private static final int BUTTON_STOCK_ORDER_BY_NAME_ID = 3;
    private static final int BUTTON_STOCK_ORDER_BY_DATE_TIME_ID = 4;
    private static final int BUTTON_LAST_STOCKS_ID = 5;
    private static final int BUTTON_INVOICE_ID = 6;
    private static final int BUTTON_SYNC_ID = 7;
    private static final int BUTTON_INFO_ID = 8;
    /**
     * Lies outside the nine-slot arrays, so it never appears in the circle menu; it only matches
     * item_backStockItemsTitleGrid in optionsItemSelected.
     */
    private static final int BUTTON_BACK_ID = 10;

    /**
     * Fragment placed in the behind view. It is created on a fresh start and looked up again after
     * recreation, where the fragment manager has already restored it.
     */
    protected CatalogMainCategoryListFragment mFrag;

    /**
     * Static, so the current search text is shared by every instance and outlives a single
     * activity.
     *
	 * Static, so the search text is shared by every instance and survives recreation of the
	 * activity.
     */
    private static String searchText = "";
    /**
     * Lives in the circle menu dialog, not the activity layout. The search button, the TextWatcher
     * and executeStockItemSearch all read the query from it.
     */
    EditText editSearch;
    /**
     * The two radio buttons only change stockItemTypeSearch; they do not start a search on their
     * own.
     */
    RadioButton rbtnByCode;
    RadioButton rbtnByDescription;
    /**
     * Disabled and relabelled while a search runs; ShowStockGridOnMainStockActivity looks it up
     * again in the dialog to restore its label and enable it.
     */
    Button btnSearch;

    /*Popup ClientByUserTodo section*/
    private static Activity toDoPopUp_activity;

    /**
     * Pending or All filter for the to-do popup. popUpClientByUserToDoSection resets it to
     * ByPending, SyncClientByUsersToDo passes it on, and it is null before the first popup, which
     * loadClientByUserToDo treats as ByPending.
     */
    private static EnumAndConst.ToDoTypeSearch toDoTypeSearch;
    /**
     * Handles to the views of the open to-do popup. loadClientByUserToDo.onPostExecute writes into
     * them, so opening a second popup redirects later results to the new one.
     */
    private static TextView toDoPopUp_txtSearch;
    private static ListView toDoPopUp_list;
    private static ClientByUserToDoAdapter toDoPopUp_adapter;

    /**
     * Name or code search for the client popup; popUpClientSection resets it to ByName each time
     * it opens.
     */
    private static EnumAndConst.ClientTypeSearch clientTypeSearch;
    /**
     * Handles to the open client popup that loadClients.onPostExecute fills; like the to-do
     * handles, a new popup replaces them.
     */
    private static TextView clientPopUp_txtSearchClient;
    private static Activity clientPopUp_clientActivity;
    private static ListView clientPopUp_clientList;
    private static ClientSimpleAdapter clientPopUp_simpleClientAdapter;

    /**
     * Set in onCreate from the account setting, then changed by the radio buttons. Every stock
     * search reads it, including the one setStockItemListPrice repeats after a price list change.
     */
    private static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;

    /**
     * Target date of the to-do being added. The add dialog resets it to now and its date picker
     * overwrites it.
     */
    private static Date targetDateSelected;

    /**
     * Title resource given by the subclass constructor and applied with setTitle in onCreate.
     */
    private int mTitleRes;
    /**
     * Top title as it was before a search renamed it, used by executeStockItemSearch to put it
     * back when the search is cleared. The TextWatcher keeps its own copy of the same idea.
     */
    String lastTitle = null;

    /**
     * When true, the description radio button searches by description; when false it searches by
     * name.
     */
    private boolean isSearchByDescriptionActivated = false;

    // Live search: updates the title path and the stock grid while typing
    private TextWatcher textWatcher = new TextWatcher() {
        // Top title saved on the first keystroke of a search, so clearing the box can restore it;
        // reset to null once restored.
        String lastTitle = null;

        // Mirrors executeStockItemSearch but runs on every text change, using the watcher's own
        // saved title.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The query is trimmed and lowercased with the default locale, then kept in the
                // shared static searchText that refreshStocks and setStockItemListPrice read
                // later.
                searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                // Only the first keystroke captures the title; later keystrokes would otherwise
                // capture the search label already written into the top title.
                if (lastTitle == null) {
                    lastTitle = SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getTitle();
                }
                // Non-empty text renames the top title to the search label followed by the text,
                // so the breadcrumb and path show the search instead of the category.
                if (searchText.length() > 0) {
                    SessionManager.setFullPathTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText, CatalogMainBaseActivity.this);
                    SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).setTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText);
                    refreshMainTitleGrid(CatalogMainBaseActivity.this);
                } else {
                    // Empty text ends the search: the path title is cleared, the saved title goes
                    // back onto the top entry, and the saved value is dropped for the next search.
                    searchText = "";
                    SessionManager.setFullPathTitle(null, CatalogMainBaseActivity.this);
                    SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).setTitle(lastTitle);
                    lastTitle = null;
                    refreshMainTitleGrid(CatalogMainBaseActivity.this);
                }
                // One entry point for both cases: a non-empty query runs a stock search, an empty
                // one redraws the grid for the top title.
                showGridAfterStockCategoryItemSelectedFromSearch(CatalogMainBaseActivity.this, searchText, stockItemTypeSearch);
            }
            catch (Exception ex) { log.RegError(ex, "onTextChanged"); }
        }

        @Override
        public void afterTextChanged(Editable editable) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    };

    /**
     * Subclasses supply the title resource; nothing else is set up here, since views and state
     * need onCreate.
     */
    public CatalogMainBaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    /**
     * Builds the side panel, the sliding menu and the circle menu dialog with its search controls.
     * Everything runs inside one try, so a failure part way leaves the remaining controls unwired
     * and is only logged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the try so the final catch can log through it.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            isSearchByDescriptionActivated = new AccountSettingDefault(this, AccountManager.accountId).getCatalogMain_isSearchByDescriptionActivated();
            // The stored setting decides the starting search mode; the radio buttons can change it
            // later.
            stockItemTypeSearch = isSearchByDescriptionActivated == false ? EnumAndConst.StockItemTypeSearch.ByName : EnumAndConst.StockItemTypeSearch.ByDescription;
            clientTypeSearch = EnumAndConst.ClientTypeSearch.ByName;

            isPhone = SessionManager.isPhone(getApplicationContext());
            // The fragment transaction below places the category list into a container of this
            // behind layout, so this call has to come first.
            setBehindContentView(R.layout.catalog_main_stock_category_list_fragment);

            // Without a selected catalog there is nothing to show; onBackPressed with a null
            // catalogId opens the login screen, and return skips the rest of the setup.
            if (AccountManager.catalogId == null) { onBackPressed(); return; }

            setTitle(mTitleRes);
            // On recreation the fragment manager has already restored the fragment, so it is only
            // found again; creating it here too would add a second copy.
            if (savedInstanceState == null) {
                FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
                mFrag = new CatalogMainCategoryListFragment();
                t.replace(R.id.catalogMainStockCategoryListFragment_llMain, mFrag);
                t.commit();
            }
            else {
                mFrag = (CatalogMainCategoryListFragment)this.getSupportFragmentManager().findFragmentById(R.id.catalogMainStockCategoryListFragment_llMain);
            }

            // customize the SlidingMenu
            sm = getSlidingMenu();
            // Shadow, a 0.35 fade and full-screen touch mode, so a drag anywhere on the content
            // can open the panel.
            sm.setShadowWidthRes(R.dimen.shadow_width);
            sm.setShadowDrawable(R.drawable.shadow);
            sm.setFadeDegree(0.35f);
            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

            // Panel width rule, repeated in onResume. A phone keeps 100 px of content visible
            // beside the panel, so a 1080 px screen gives a 980 px panel.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (isPhone) { sm.setBehindWidth(displayMetrics.widthPixels - 100); }
            else {
                // On tablets, widthPixels minus (widthPixels minus panelSize) is just panelSize: a
                // 1920 px screen with a 600 px setting gives 600 px. Without a setting the panel
                // takes a quarter, 480 px on the same screen.
                if (SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize() > 0) {
                    int width = (displayMetrics.widthPixels - SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize());
                    sm.setBehindWidth(displayMetrics.widthPixels - width);
                } else {
                    sm.setBehindWidth(displayMetrics.widthPixels/4);
                }
            }
            ActionBar actionBar = getSupportActionBar();
            // The action bar is hidden; it is still passed, possibly null, to
            // SessionManager.setActivityTitle.
            if (actionBar != null) { getSupportActionBar().hide(); }

            SessionManager.setActivityTitle(CatalogMainBaseActivity.this, actionBar);

            // Stays false when no license record exists for the application, which also leaves the
            // invoice slot of the circle menu empty.
            boolean isSocSync = false;
            try {
                isSocSync = new LicenseProvider(getApplicationContext()).GetByApplication(new EnumAndConst().falconSaleApplication, AccountManager.accountId).isLinked();
            } catch (GeneralNotFoundException e) { }

            final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(CatalogMainBaseActivity.this, AccountManager.accountId);

            // Set only once per session; with ranking off the default is newest first, with
            // ranking on it is name ascending.
            if (SessionManager.stockOrderBy == null) {
                SessionManager.stockOrderBy = accountSettingDefault.getFalcon_orderByRankingActivated() == false ? EnumAndConst.StockOrderBy.DatetimeDescActive :
                        EnumAndConst.StockOrderBy.NameAscActive;
            }

            mItemImgs[BUTTON_STOCK_ORDER_BY_NAME_ID] = R.drawable.ic_action_name_order;
            // The same button reads as order by name or order by ranking, following the ranking
            // setting.
            mItemTexts[BUTTON_STOCK_ORDER_BY_NAME_ID] = accountSettingDefault.getFalcon_orderByRankingActivated() == false ? getString(R.string.catalogMainBaseActivity_msg_orderByName) :
                    getString(R.string.catalogMainBaseActivity_msg_orderByRanking);

            mItemImgs[BUTTON_STOCK_ORDER_BY_DATE_TIME_ID] = R.drawable.ic_action_date_order;
            mItemTexts[BUTTON_STOCK_ORDER_BY_DATE_TIME_ID] = getString(R.string.catalogMainBaseActivity_msg_orderByDate);

            mItemImgs[BUTTON_LAST_STOCKS_ID] = R.drawable.ic_action_last_items;
            mItemTexts[BUTTON_LAST_STOCKS_ID] = getString(R.string.catalogMainBaseActivity_msg_allProducts);

            mItemImgs[BUTTON_CONFIG_ID] = R.drawable.ic_action_settings;
            mItemTexts[BUTTON_CONFIG_ID] = getString(R.string.catalogMainBaseActivity_msg_configuration);

            mItemImgs[BUTTON_EMAIL_ID] = R.drawable.ic_action_menu_mail;
            mItemTexts[BUTTON_EMAIL_ID] = getString(R.string.catalogMainBaseActivity_msg_sendInfo);

            mItemImgs[BUTTON_STOCK_FILES_ID] = R.drawable.ic_action_file;
            mItemTexts[BUTTON_STOCK_FILES_ID] = getString(R.string.catalogMainBaseActivity_msg_files);

            // The invoice entry appears only for a linked license; otherwise its label stays null
            // and its icon 0.
            if (isSocSync == true) {
                mItemImgs[BUTTON_INVOICE_ID] = R.drawable.ic_action_money;
                mItemTexts[BUTTON_INVOICE_ID] = getString(R.string.catalogMainBaseActivity_msg_invoices);
            }

            mItemImgs[BUTTON_SYNC_ID] = R.drawable.ic_action_refresh;
            mItemTexts[BUTTON_SYNC_ID] = getString(R.string.catalogMainBaseActivity_msg_sync);

            mItemImgs[BUTTON_INFO_ID] = R.drawable.ic_action_info;
            mItemTexts[BUTTON_INFO_ID] = getString(R.string.catalogMainBaseActivity_msg_about);

            // A new dialog is built on each onCreate and kept in SessionManager so the static
            // settings icon in refreshMainTitleGrid can show it.
            SessionManager.catalogMainCircleMenuDialog = new Dialog(CatalogMainBaseActivity.this);

            // No title bar, transparent background, docked to the right edge.
            SessionManager.catalogMainCircleMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            SessionManager.catalogMainCircleMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            SessionManager.catalogMainCircleMenuDialog.getWindow().setGravity(Gravity.RIGHT);

            if (isPhone) {
                SessionManager.catalogMainCircleMenuDialog.setContentView(R.layout.catalog_main_stock_grid_circle_menu_layout_phone);
            } else {
                SessionManager.catalogMainCircleMenuDialog.setContentView(R.layout.catalog_main_stock_grid_circle_menu_layout);
            }

            // Views are looked up in the dialog, since the circle menu layout belongs to it and
            // not to the activity.
            btnSearch = (Button) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    // An empty query only shows a toast. Otherwise the button is disabled with a
                    // busy label until the stock task restores it, and the keyboard is closed
                    // before searching.
                    if (searchText.length() > 0) {
                        btnSearch.setText(getString(R.string.catalogMainBaseActivity_msg_find));
                        btnSearch.setEnabled(false);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        executeStockItemSearch();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_infoRequiredToSearch), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The description radio button maps to ByDescription or ByName according to
            // isSearchByDescriptionActivated.
            rbtnByDescription = (RadioButton) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_rbtnByDescription);
            rbtnByDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        if (isSearchByDescriptionActivated == true) { stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByDescription; }
                        else { stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName; }
                    }
                }
            });

            // The code radio button always selects ByCode when checked.
            rbtnByCode = (RadioButton) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_rbtnByCode);
            rbtnByCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
                    }

                }
            });

            // All search controls start hidden; the search icon shows and hides them together.
            editSearch = (EditText) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_txtSearch);
            editSearch.setVisibility(View.INVISIBLE);
            btnSearch.setVisibility(View.INVISIBLE);
            rbtnByDescription.setVisibility(View.INVISIBLE);
            rbtnByCode.setVisibility(View.INVISIBLE);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

            // Tapping the dialog background only closes the keyboard.
            LinearLayout orderItems = (LinearLayout)SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_llMain);
            orderItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
            });

            // Final because the search icon's listener toggles its visibility.
            final ImageView imgSearchCancel = (ImageView) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearchCancel);

            ImageView imgSearch = (ImageView) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearch);
            // The first tap shows the controls, focuses the box and forces the keyboard open; the
            // next tap hides them but keeps the typed text and searchText as they are.
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (editSearch.getVisibility() == View.INVISIBLE) {
                        editSearch.setVisibility(View.VISIBLE);
                        editSearch.requestFocus();
                        imgr.showSoftInput(editSearch,InputMethodManager.SHOW_FORCED);
                        imgSearchCancel.setVisibility(View.VISIBLE);
                        btnSearch.setVisibility(View.VISIBLE);
                        rbtnByDescription.setVisibility(View.VISIBLE);
                        rbtnByCode.setVisibility(View.VISIBLE);
                    } else {
                        editSearch.setVisibility(View.INVISIBLE);
                        imgr.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        imgSearchCancel.setVisibility(View.INVISIBLE);
                        btnSearch.setVisibility(View.INVISIBLE);
                        rbtnByDescription.setVisibility(View.INVISIBLE);
                        rbtnByCode.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Cancel clears the box and searchText before running executeStockItemSearch, which
            // then takes the empty path: it restores the saved title and redraws the grid.
            imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    editSearch.setVisibility(View.INVISIBLE);
                    imgr.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    editSearch.setText("");
                    searchText = "";
                    imgSearchCancel.setVisibility(View.INVISIBLE);
                    btnSearch.setVisibility(View.INVISIBLE);
                    rbtnByDescription.setVisibility(View.INVISIBLE);
                    rbtnByCode.setVisibility(View.INVISIBLE);
                    executeStockItemSearch();
                }
            });

            mCircleMenuLayout = (CircleMenuLayout) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_menuLayout);
            mCircleMenuLayout.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
            // A menu item closes the keyboard and the dialog, then hands its position to
            // optionsItemSelected; the centre only closes the dialog.
            mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
                @Override
                public void itemClick(View view, int pos) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    SessionManager.catalogMainCircleMenuDialog.dismiss();
                    optionsItemSelected(pos);
                }

                @Override
                public void itemCenterClick(View view) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    SessionManager.catalogMainCircleMenuDialog.dismiss();
                }
            });

        }
        catch (Exception ex) { log.RegError(ex, "onCreate"); }
    }

    /**
     * Back order: no catalog goes to login; a stack deeper than the root pops one title; at the
     * root a session-close question is asked unless this screen was opened by
     * InvoiceMainBaseActivity.
     */
    @Override
    public void onBackPressed() {
        try {
            // NEW_TASK is needed because the login activity is started from the application
            // context, not from this activity.
            if (AccountManager.catalogId == null) {
                Intent callLoginActivity = new Intent(this.getApplicationContext(), LoginDefaultActivity.class);
                callLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getApplicationContext().startActivity(callLoginActivity);
                super.onBackPressed();
            }
            else if (SessionManager.catalogMainTitles.size() > 1) { backMainTitle(this); }
            else {
                // The callBy extra tells whether this screen was opened by
                // InvoiceMainBaseActivity; in that case plain back returns to it without asking.
                Bundle bundle = getIntent().getExtras();
                if (bundle == null || !bundle.getString("callBy").equals("InvoiceMainBaseActivity")) {
                    final Activity activity = this;
                    AlertDialog closeAlert = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.catalogMainBaseActivity_msg_closeSession))
                            .setMessage(getString(R.string.catalogMainBaseActivity_msg_doYouWantToCloseSession)).setPositiveButton(getString(R.string.catalogMainBaseActivity_msg_yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent callLoginActivity;
                                                // Yes starts the login screen chosen by
                                                // showDefaultLogin, then finishes this activity; No
                                                // leaves everything as it is.
                                                if (SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin()) {
                                                    callLoginActivity = new Intent(activity, LoginDefaultActivity.class);
                                                } else { callLoginActivity = new Intent(activity, LoginActivity.class); }
                                                startActivity(callLoginActivity);
                                                activity.finish();
                                            } catch (Exception ex) {
                                                log.RegError(ex, "onBackPressed.setOnClickListener");
                                            }
                                        }
                                    })
                            .setNegativeButton(getString(R.string.catalogMainBaseActivity_msg_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }
                else {
                    super.onBackPressed();
                }
            }
        }
        catch (Exception ex) {
            // If logging itself throws, the login screen is opened as a fallback.
            try { log.RegError(ex, "onBackPressed"); }
            catch (Exception ex1) { startActivity(new Intent(this, LoginDefaultActivity.class)); }
        }
    }


    /**
     * Clears the shared path title before the activity goes away.
     */
    @Override
    public void onDestroy() {
        try {
            SessionManager.setFullPathTitle(null, this);
            super.onDestroy();
        }
        catch (Exception ex) { log.RegError(ex, "onDestroy"); }
    }

    /**
     * Lets SessionManager record the path title when leaving; onResume calls the matching
     * setFullPathTitleOnResume.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
            SessionManager.setFullPathTitleOnPause(this);
        }
        catch (Exception ex) { log.RegError(ex, "onPause"); }
    }

    /**
     * Reloads the stock grid if asked to, and when catalogSettingDefault is null rebuilds
     * settings, grids, side list and panel width from the title stack before resetting the path
     * title.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            // The flag is set elsewhere to ask for one reload; it is cleared before refreshStocks
            // so the reload happens only once.
            if(SessionManager.isRefreshStockOnCatalogMainBaseResume) {
                SessionManager.isRefreshStockOnCatalogMainBaseResume = false;
                refreshStocks();
            }

            // Besides the first start, settings are also null after optionsItemSelected's
            // shopping-cart case clears them, so this block rebuilds the screen from the stored
            // title stack.
            if (SessionManager.catalogSettingDefault == null) { // kalo awal buka app

                SessionManager.catalogSettingDefault = new CatalogSettingDefault(this,AccountManager.catalogId);
                // Column counts come from the freshly loaded settings.
                SessionManager.catalogMainStockGridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMain_numColumnStockItems());
                SessionManager.catalogMainCategoryStockGridView.setNumColumns(SessionManager.catalogSettingDefault.getCatalogMainCategory_numColumnStockCategoryItems());
                SessionManager.setActivityTitle(this,this.getSupportActionBar());

                refreshMainTitleGrid(this);

                CustomFindByView customFindByView = new CustomFindByView(this);
                customFindByView.getImageView_catalogMainTitleListCategoryImage(R.id.catalogMainStockCategoryListFragment_image);
                customFindByView.getTextView_catalogMainTitleListCategoryTxtSection(R.id.catalogMainStockCategoryListFragment_txtCatalogName);
                customFindByView.getLinearLayout_catalogMainTitleListCategoryTitleSection(R.id.catalogMainStockCategoryListFragment_llTitleSection);

                // Deeper than the root: the top title's category is shown again, as a child grid
                // or as its stock items.
                if (SessionManager.catalogMainTitles.size() > 1) { // bukan yg paling atas

                    showGridAfterStockCategoryItemSelectedFromList(this, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getStockCategoryId());

                } else { // category yg paling atas

                    // At the root both the grid and the side list show all categories of the
                    // catalog.
                    showStockCategoriesGridByParent(this, null);

                    // list category
                    StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(this.getApplicationContext());
                    List<StockCategory> stockCategories = stockCategoryProvider.GetAllCategory(AccountManager.catalogId);
                    CatalogMainListCategoryAdapter adapterlistNavigation = new CatalogMainListCategoryAdapter(this, AccountManager.companyId, AccountManager.catalogId, stockCategories);
                    CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapterlistNavigation);

                }

                // Same width rule as onCreate, now using the reloaded panel size.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                if(isPhone) {
                    sm.setBehindWidth(metrics.widthPixels-100);
                } else { // Tablet & Device bigger ones
                    if (SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize() > 0)
                        sm.setBehindWidth(metrics.widthPixels - (metrics.widthPixels - SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize() ));
                    else
                        sm.setBehindWidth(metrics.widthPixels/4); // based on 1/4 screen wide
                }

            }

            // An exception anywhere above skips the title reset below.
            SessionManager.setFullPathTitleOnResume(this); // agar selalu di set ulang setiap mau resume

        } catch (Exception e) {
            // If logging itself throws, the login screen is opened instead.
            try {
                log.RegError(e, "onResume");
            } catch (Exception err) {
                Intent i = new Intent(CatalogMainBaseActivity.this, LoginDefaultActivity.class);
                startActivity(i);
            }
        }

    }

    /**
     * Shows the category grid, hides the stock grid and fills it with the children of
     * stockCategoryId or, for null, with all categories. Null also sets stockCategoryIdSelected to
     * "-1", which optionsItemSelected reads as no category chosen when it opens settings.
     */
    public static void showStockCategoriesGridByParent(Activity activity, String stockCategoryId) {

        StockCategoryGroupItemAdapter scgia;
        List<StockCategory> categoryItemList = null;

        try {
            // The two grids share one place on screen, so one is made visible and the other
            // invisible.
            SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);
            SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);

            //Custome Group Grid Item
            if (stockCategoryId != null) { // child categories of the given parent
                StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(activity.getApplicationContext());
                categoryItemList = stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, stockCategoryId.toString());
            } else { // null: show all categories
                SessionManager.stockCategoryIdSelected = "-1";
                StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(activity.getApplicationContext());
                categoryItemList = stockCategoryProvider.GetAllCategory(AccountManager.catalogId);
            }

            // set to grid
            scgia = new StockCategoryGroupItemAdapter(activity, AccountManager.companyId, AccountManager.catalogId, categoryItemList);
            CustomGridAnimation.setAdapter(SessionManager.catalogMainCategoryStockGridView, scgia);

        } catch (Exception e) {
            log.RegError(e, "showStockCategoriesGridByParent");
        }

    }

    /**
     * Drill-down from a category tapped in the grid: pushes its MainTitle, redraws the breadcrumb
     * and path, moves the side list to its siblings, then shows either its children or, for a
     * leaf, its stock items.
     */
    public static void nextPageAdapterAfterStockCategoryItemSelectedFromGrid(StockCategory aStockCategory, Activity activity) {

        try {

            StockCategoryProvider stockCategoryProvider = new StockCategoryProvider( activity);

            //2. get item by category id
             stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, aStockCategory.getStockCategoryId());
             // Recorded before the title push so the refresh calls that follow see the new
             // selection.
             SessionManager.stockCategoryIdSelected = aStockCategory.getStockCategoryId();

            //3. add to category title
            SessionManager.catalogMainTitles.add(new MainTitle(aStockCategory.getName(),aStockCategory.getStockCategoryId(),aStockCategory.getParentStockCategoryId()));
            // Redrawn after the push so the new title is last and therefore drawn larger and bold.
            refreshMainTitleGrid(activity);
            SessionManager.setFullPathTitle(getFullPathTitles(), activity);

            // The side list switches to the siblings of the tapped category; a top-level category
            // leaves the list as it was.
            if (aStockCategory.getParentStockCategoryId() != null) { // bukan yang paling atas

                // refresh list category
                List<StockCategory> stockCategories2 = stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, aStockCategory.getParentStockCategoryId());
                CatalogMainListCategoryAdapter adapterlistNavigation = new CatalogMainListCategoryAdapter(activity, AccountManager.companyId, AccountManager.catalogId, stockCategories2);
                CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapterlistNavigation);

            }

            // 1. check dulu ada category lagi / tidak dalam category ini
            if (stockCategoryProvider.GetCategoryByParentStockCategoryId(AccountManager.catalogId, aStockCategory.getStockCategoryId()).size() > 0) {

                // adapter category
                showStockCategoriesGridByStockCategoryId(activity, aStockCategory.getStockCategoryId());

            } else { // Ga ada kategory lagi

                // A leaf category loads its stock items in the background; passing no search text
                // makes that task show its progress dialog.
                ShowStockGridOnMainStockActivity(activity,aStockCategory.getStockCategoryId(), null, null);

            }

        } catch (Exception ex) {
            // Failures here go to LogProvider and a toast instead of the class log.
            new LogProvider(activity.getApplicationContext()).Insert("StockCategoryMenuPagerAdapter>nextPageAdapterAfterStockCategoryItemSelectedFromGrid>" + ex.getMessage(), "E");
            Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads stock items off the UI thread into SessionManager.catalogStockItems and shows them in
     * the stock grid. With searchText set it searches by stockItemTypeSearch without a progress
     * dialog; otherwise it loads the items of aStockCategoryId with one. If both are null nothing
     * is loaded, but the grids are still swapped.
     */
    public static final void ShowStockGridOnMainStockActivity(final Activity activity, final String aStockCategoryId, final String searchText, final EnumAndConst.StockItemTypeSearch stockItemTypeSearch) {

        new AsyncTask<Void, Void, Void>() {

            // Set only when the load fails; onPostExecute then shows it as a toast instead of
            // touching the grids.
            private String msgErrors;
            // Created only when searchText is null; each dismiss below is guarded by the same
            // test.
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                // Searches run without the dialog, so repeated searches do not each pop one up.
                if (searchText == null) { // jadi kalo search ga ngeluarin progress lagi
                    dialog = ProgressDialog.show(activity, null, activity.getString(R.string.catalogMainBaseActivity_msg_getStockItems), false, false);
                    dialog.show();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {

                synchronized (this) {

                    try {

                        // get stock
                        if (searchText != null) {

                            // The result replaces the shared list that the grid adapter reads.
                            SessionManager.catalogStockItems = new StockItemProvider(activity.getApplicationContext()).GetStockByLikeInfo(AccountManager.catalogId, searchText, stockItemTypeSearch);

                        } else if (aStockCategoryId != null) {
                            SessionManager.catalogStockItems = new StockItemProvider(activity.getApplicationContext()).GetStockByStockCategoryId(AccountManager.catalogId, aStockCategoryId);

                        }

                    } catch (Exception ex) {
                        // On failure the previous catalogStockItems stay in place and only the
                        // message is set.
                        new LogProvider(activity.getApplicationContext()).Insert("StockCategoryMenuPagerAdapter>ShowStockGridOnMainStockActivity>" + ex.getMessage(), "E");
                        msgErrors = activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItems);
                    }

                    return null;
                }

            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (msgErrors != null) {
                        Toast.makeText(activity.getApplicationContext(), msgErrors, Toast.LENGTH_SHORT).show();
                    } else {

                        // For a search the top title was already renamed to the search label, so
                        // the path shows the query.
                        SessionManager.setFullPathTitle(getFullPathTitles(), activity);

                        // The stock grid comes to the front and the category grid's adapter is
                        // removed.
                        SessionManager.catalogMainStockGridView.setVisibility(View.VISIBLE);
                        SessionManager.catalogMainCategoryStockGridView.setVisibility(View.INVISIBLE);
                        SessionManager.catalogMainCategoryStockGridView.setAdapter(null);

                        if (searchText != null) {

                            // The search adapter also gets the query text.
                            StockGroupItemAdapter stockGroupItemAdapter = new StockGroupItemAdapter(activity, activity.getApplicationContext(), SessionManager.catalogStockItems,
                                    CustomTypes.StockGroupItemAdapter.BySearch);
                            stockGroupItemAdapter.setSearchText(searchText);
                            CustomGridAnimation.setAdapter(SessionManager.catalogMainStockGridView, stockGroupItemAdapter);
                            // An empty result still installs the empty adapter and adds a toast.
                            if (SessionManager.catalogStockItems.size() == 0) {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItemsByCategoies), Toast.LENGTH_LONG).show();
                            }

                        } else if (aStockCategoryId != null) {

                            StockGroupItemAdapter stockGroupItemAdapter = new StockGroupItemAdapter(activity, activity.getApplicationContext(), SessionManager.catalogStockItems,
                                    CustomTypes.StockGroupItemAdapter.ByCategory);
                            CustomGridAnimation.setAdapter(SessionManager.catalogMainStockGridView, stockGroupItemAdapter);
                            if (SessionManager.catalogStockItems.size() == 0) {
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItemByCategories), Toast.LENGTH_LONG).show();
                            }

                        }

                    }

                    // Dismissed only when it was created, which is the non-search case.
                    if (searchText == null)
                        dialog.dismiss();
                } catch (Exception ex) {
                    // If showing the results throws, the dialog is dismissed, the error logged and
                    // shown, the search button restored, and the method returns early.
                    if (searchText == null)
                        dialog.dismiss();
                    new LogProvider(activity.getApplicationContext()).Insert("StockCategoryMenuPagerAdapter>onPostExecute>" + ex.getMessage(), "E");
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetStockItems), Toast.LENGTH_SHORT).show();
                    try {
                        // The button is found again in the circle menu dialog, since this static
                        // code holds no reference to the activity's field; a failure here is
                        // ignored.
                        Button btnSearch = (Button) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch);
                        btnSearch.setText(activity.getString(R.string.catalogMainBaseActivity_msg_search));
                        btnSearch.setEnabled(true);
                    } catch (Exception exi) {
                    }
                    return;
                }

                try {

                    // On the normal path the search button gets its label back and is enabled
                    // again.
                    Button btnSearch = (Button) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch);
                    btnSearch.setText(activity.getString(R.string.catalogMainBaseActivity_msg_search));
                    btnSearch.setEnabled(true);
                } catch (Exception exi) {
                }
            }

        }.execute();

    }

    /**
     * Path of every title except the top one.
     */
    public static String getFullPathTitlesWithoutLastTitle () {
        return getFullPathTitles(false);
    }

    /**
     * Joins titles with " > " after each title, and only when the stack holds two or more. For
     * Main, Shoes, Boots it gives "Main > Shoes > Boots > " with the last title and "Main > Shoes
     * > " without; a stack of one, an empty stack or a null list gives "".
     */
    private static String getFullPathTitles(boolean isUseLastTitle) {

            String fullPathTitles = "";

            if (SessionManager.catalogMainTitles != null) {

                int size_catalogMainTitles = SessionManager.catalogMainTitles.size();

                if (size_catalogMainTitles > 1) {
                    for (int i = 0; i < size_catalogMainTitles - 1; i++) { // sisaain title terakhir dari path title
                        fullPathTitles = fullPathTitles + SessionManager.catalogMainTitles.get(i).getTitle() + " > ";
                    }
                    String lastTitle = SessionManager.catalogMainTitles.get(size_catalogMainTitles - 1).getTitle() + " > ";
                    if (isUseLastTitle) {
                        fullPathTitles = fullPathTitles + lastTitle;
                    }
                }

            }

            return fullPathTitles;

    }

    /**
     * Full path including the top title; this is the form passed to
     * SessionManager.setFullPathTitle after each stack change.
     */
    public static String getFullPathTitles() {

        return getFullPathTitles(true);

    }

    /**
     * Rebuilds the breadcrumb bar and wires the navigator icons in the activity's layout:
     * settings, price review, order history, new items, offers, sales goal and more options. It
     * needs SessionManager.catalogSettingDefault set, since each icon's background colour and the
     * breadcrumb style come from it. Every change to the title stack calls it.
     */
    public static void refreshMainTitleGrid(final Activity activity) {

        //region Variable
        final ImageView imgSetting, imgPrivateReviewPrices, imgPublicReviewPrices,
            imgOrderHistory, imgIsNew, imgOffers, imgSaleGoal, imgMoreSetting;

        final LinearLayout llBtns;

        // Largest number of breadcrumb buttons to show; read once per rebuild.
        int mainTitleMaxVisible = new AccountSettingDefault(activity, AccountManager.accountId).getCatalogMain_maxStockCategoryTitles();

        CustomFindByView findView = new CustomFindByView(activity);
        //endregion Variable

        llBtns = findView.getLinearLayout_catalogMainMenuNavigatorSection(R.id.catalogMainGridFragment_llBtns);
        findView.getLinearLayout_catalogMainMenuSection(R.id.catalogMainGridFragment_menuSection);

        //region Setting
        imgSetting = findView.getImageView(R.id.catalogMainGridFragment_imgSetting);
        imgSetting.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        // Icon touch pattern used below: DOWN darkens the icon; UP has no break and falls into
        // CANCEL, which clears the tint, so adding a break would leave the icon dark. Returning
        // true consumes every event, so no click listener fires.
        imgSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        //dark overlay with transparency of 0x77 (119)
                        imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // The circle menu dialog is created in onCreate, so it is null until an
                        // instance has run that.
                        if (SessionManager.catalogMainCircleMenuDialog != null)
                            SessionManager.catalogMainCircleMenuDialog.show();

                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        //clear the overlay
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        break;
                    }

                }
                return true;
            }
        });
        //endregion Setting

        //region Private Review Price
        imgPrivateReviewPrices = findView.getImageView(R.id.catalogMainGridFragment_imgPrivateReviewPrices);
        imgPublicReviewPrices = findView.getImageView(R.id.catalogMainGridFragment_imgPublicReviewPrices);
        // Both review icons show only for users with the review-prices role; otherwise both are
        // removed from the layout.
        if (AccountManager.userRoleIsReviewPrices) {
            imgPrivateReviewPrices.setVisibility(View.VISIBLE);
            imgPrivateReviewPrices.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

            try{
                // Private review: UP needs a client marked to buy, otherwise the lookup throws and
                // the toast asks for one. A login dialog then opens with the username fixed, and a
                // valid password starts PreliminaryListPriceActivity.
                imgPrivateReviewPrices.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {
                                    //region Authenticate
                                    // Throws when no client is selected to buy
                                    new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                    // Called before starting a child screen, as the other
                                    // navigator icons that open activities also do.
                                    SessionManager.isCallingMainStockChildActivity();
                                    final Dialog authenticateDialog = new Dialog(activity);
                                    authenticateDialog.setContentView(R.layout.login_dialog);

                                    final CustomFindByView findView = new CustomFindByView(authenticateDialog, activity);

                                    final Button btnCancel = findView.getButtonCustom(R.id.LoginDialog_btnCancel);
                                    btnCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            authenticateDialog.dismiss();
                                        }
                                    });
                                    final Button btnLogin = findView.getButtonCustom(R.id.LoginDialog_btnLogin);
                                    btnLogin.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            final EditText txtUsername = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtUsername);
                                            final EditText txtPassword = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtPassword);

                                            try {
                                                boolean isValid = false;
                                                UserProvider up = new UserProvider(activity.getApplicationContext());

                                                // The password is checked against the current
                                                // company; false leaves the dialog open, and an
                                                // exception shows its message.
                                                isValid = up.Authenticate(activity.getApplicationContext(), AccountManager.companyId, txtUsername.getText().toString(), txtPassword.getText().toString());

                                                if (isValid) {

                                                    Intent i = new Intent(activity, PreliminaryListPriceActivity.class);
                                                    activity.startActivity(i);

                                                    authenticateDialog.dismiss();

                                                }

                                            } catch (Exception e) {
                                                Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                    // The same dialog helper is used by optionsItemSelected, there
                                    // with true for the settings case.
                                    LoginActivity.showAuthenticateDialog(authenticateDialog, btnLogin, false);
                                    // Username

                                    EditText editTextUsername = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtUsername);
                                    // Prefilled with the logged-in user and locked, so only the
                                    // password is typed.
                                    editTextUsername.setText(AccountManager.username);
                                    editTextUsername.setEnabled(false);

                                    // Password
                                    EditText editText = (EditText) findView.getTextView_custom(R.id.LoginDialog_txtPassword);

                                    // Focus and forced keyboard put the cursor straight into the
                                    // password field.
                                    editText.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                                    //endregion Authenticate

                                } catch (Exception e) {
                                    Toast.makeText(activity.getApplicationContext(),
                                             activity.getString(R.string.catalogMainBaseActivity_msg_selectClientToListPriceCheck), Toast.LENGTH_LONG).show();
                                }
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            }catch (Exception e){
                // If wiring the listener throws, the icon is hidden instead.
                imgPrivateReviewPrices.setVisibility(View.GONE);
            }

            imgPublicReviewPrices.setVisibility(View.VISIBLE);
            imgPublicReviewPrices.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

            try{
                imgPublicReviewPrices.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {
                                    // Public review needs a client marked to buy; its id goes to
                                    // the history screen as the ClientID extra, and without one a
                                    // toast asks to select a client.
                                    Client cli = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                    //region PreliminaryListPriceHistory
                                    Intent i = new Intent(activity, PreliminaryListPriceHistoryActivity.class);
                                    i.putExtra("ClientID", cli.getClientId());
                                    activity.startActivity(i);
                                    //endregion PreliminaryListPriceHistory

                                } catch (Exception e) {
                                    Toast.makeText(activity.getApplicationContext(),
                                            activity.getString(R.string.catalogMainBaseActivity_msg_selectClientToShowListPrices), Toast.LENGTH_LONG).show();
                                }
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } catch (Exception e){
                imgPublicReviewPrices.setVisibility(View.GONE);
            }

        } else {
            // Users without the role see neither review icon.
            imgPrivateReviewPrices.setVisibility(View.GONE);
            imgPublicReviewPrices.setVisibility(View.GONE);
        }
        //endregion Private Review Price

        //region History Buy
        imgOrderHistory = findView.getImageView(R.id.catalogMainGridFragment_imgOrderHistory);
        imgOrderHistory.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        try {
            // Order history also needs a client marked to buy; the path title is set before
            // CatalogMainStockItemsGridByGroupActivity opens with ShowOrderHistory.
            imgOrderHistory.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            ImageView imageView = (ImageView) view;
                            //dark overlay with transparency of 0x77 (119)
                            imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            imageView.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try {
                                // Throws when no client is selected to buy
                                new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                                // Reached only after the client check passed, so a missing client
                                // leaves the path title unchanged.
                                SessionManager.setFullPathTitle(activity.getString(R.string.catalogMainBaseActivity_msg_orderHistories), activity);

                                SessionManager.isCallingMainStockChildActivity();
                                Intent i = new Intent(activity, CatalogMainStockItemsGridByGroupActivity.class);
                                i.putExtra("ShowOrderHistory", true);
                                activity.startActivity(i);

                            } catch (Exception e) {
                                Toast.makeText(activity.getApplicationContext(),
                                        activity.getString(R.string.catalogMainBaseActivity_msg_selectClientToShowHistoryBuy), Toast.LENGTH_LONG).show();
                            }
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            ImageView imageView = (ImageView) view;
                            //clear the overlay
                            imageView.getDrawable().clearColorFilter();
                            imageView.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

        }catch (Exception e){
            imgOrderHistory.setVisibility(View.GONE);
        }
        //endregion History Buy

        //region Stock Item Is New
        imgIsNew = findView.getImageView(R.id.catalogMainGridFragment_imgIsNew);
        imgIsNew.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

        try {
            // Shown only when the account setting allows it; unlike order history, no client is
            // required.
            if (new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isNewShowed()) {
                imgIsNew.setVisibility(View.VISIBLE);
                imgIsNew.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                SessionManager.setFullPathTitle(activity.getString(R.string.catalogMainBaseActivity_msg_newStockItems), activity);

                                SessionManager.isCallingMainStockChildActivity();
                                Intent i = new Intent(activity, CatalogMainStockItemsGridByGroupActivity.class);
                                // The same grid activity is reused; this extra limits it to new
                                // items.
                                i.putExtra("ShowOnlyNewStockItems", true);
                                activity.startActivity(i);

                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else
                imgIsNew.setVisibility(View.GONE);
        }catch (Exception e){
            imgIsNew.setVisibility(View.GONE);
        }
        //endregion Stock Item Is New

        //region Offer
        imgOffers = findView.getImageView(R.id.catalogMainGridFragment_imgOffers);
        imgOffers.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        try {
            // Offers follow the new-items pattern, gated by their own setting and using the
            // ShowOnlyOffers extra.
            if (new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isOfferShowed()) {
                imgOffers.setVisibility(View.VISIBLE);
                imgOffers.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                SessionManager.setFullPathTitle(activity.getString(R.string.catalogMainBaseActivity_msg_showOffers), activity);

                                SessionManager.isCallingMainStockChildActivity();
                                Intent i = new Intent(activity, CatalogMainStockItemsGridByGroupActivity.class);
                                i.putExtra("ShowOnlyOffers", true);
                                activity.startActivity(i);

                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else
                imgOffers.setVisibility(View.GONE);
        } catch (Exception e) {
            imgOffers.setVisibility(View.GONE);
        }
        //endregion Offer

        //region Sale Goal
        imgSaleGoal = findView.getImageView(R.id.catalogMainGridFragment_imgSaleGoal);
        imgSaleGoal.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());

        try {
            // The user's sales goal decides whether the icon appears; a failed lookup hides it.
            final int salesGoal = new UserProvider(activity.getApplicationContext()).GetByPK(AccountManager.companyId, AccountManager.username).getSalesGoal();
            // A goal of 0 or less hides the icon, which also keeps popUpSaleGoal from dividing by
            // zero.
            if (salesGoal > 0) {
                imgSaleGoal.setVisibility(View.VISIBLE);
                imgSaleGoal.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                ImageView imageView = (ImageView) view;
                                //dark overlay with transparency of 0x77 (119)
                                imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                                imageView.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {

                                // The goal read here is captured and passed unchanged to the
                                // popup.
                                popUpSaleGoal(activity, salesGoal);

                            }
                            case MotionEvent.ACTION_CANCEL: {
                                ImageView imageView = (ImageView) view;
                                //clear the overlay
                                imageView.getDrawable().clearColorFilter();
                                imageView.invalidate();
                                break;
                            }
                        }
                        return true;
                    }
                });
            } else
                imgSaleGoal.setVisibility(View.GONE);
        } catch (Exception ex){
            imgSaleGoal.setVisibility(View.GONE);
        }
        //endregion Sale Goal

        //region More Setting
        imgMoreSetting = findView.getImageView(R.id.catalogMainGridFragment_imgMoreSetting);
        imgMoreSetting.setBackgroundColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorBackgroundColor());
        // More options opens with start false, so its close button only closes the dialog.
        imgMoreSetting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView imageView = (ImageView) view;
                        //dark overlay with transparency of 0x77 (119)
                        imageView.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                        imageView.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        popUpMoreOptionsSection(activity, false);

                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView imageView = (ImageView) view;
                        //clear the overlay
                        imageView.getDrawable().clearColorFilter();
                        imageView.invalidate();
                        break;
                    }
                }
                return true;
            }
        });

        //endregion More Setting

        //region Main Stock Category Title Navigator
        LinearLayout lnr = new LinearLayout(activity);
        // Container for the breadcrumb buttons; it replaces the previous contents of the navigator
        // row at the end.
        final LinearLayout.LayoutParams lprContainerBall = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lnr.setLayoutParams(lprContainerBall);

        // One arrow drawable is shared by every breadcrumb button.
        Drawable arrowIcon = activity.getResources().getDrawable(R.drawable.arrow);

        // Add title to menu navigator
        int count = SessionManager.catalogMainTitles.size();
        // Phones and tablets go through the same visibility test below.
        boolean showLastMainTitle = SessionManager.isPhone(activity.getApplicationContext());
        Typeface typefaceFormat = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();

        // Counts buttons; it is incremented before the visibility test, so that test sees a
        // 1-based position.
        int i = 0;
        for (final MainTitle mt : SessionManager.catalogMainTitles) {

            final String categoryId = mt.getStockCategoryId();

            Button btnAddTitle = new Button(activity);

            //Layout
            LinearLayout.LayoutParams lprContainerBall_child = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            btnAddTitle.setLayoutParams(lprContainerBall_child);
            // The arrow sits to the right of each title as the separator.
            btnAddTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowIcon, null);

            //Text
            if (SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText())
                btnAddTitle.setText(mt.getTitle().toUpperCase() + "  ");
            else
                btnAddTitle.setText(mt.getTitle() + "  ");

            //Format
            btnAddTitle.setBackgroundColor(Color.TRANSPARENT);
            btnAddTitle.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue());
            btnAddTitle.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
            btnAddTitle.setTypeface(typefaceFormat, Typeface.NORMAL);

            //Last Item (Bold and have greater font-size)
            if (i == count - 1) {
                // The top title is five units larger and bold.
                btnAddTitle.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize().intValue() + 5);
                btnAddTitle.setTypeface(typefaceFormat, Typeface.BOLD);
            }
            i++;

            // Tapping a title pops until the top title's category id equals this one or only the
            // root is left. For Root, A, B, C, tapping A pops C then B; tapping the root, whose id
            // is null, pops down to one title. Each pop goes through backMainTitle, which redraws
            // grids and list.
            btnAddTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Re-read after each pop, since backMainTitle shrinks the list.
                    int listSize = SessionManager.catalogMainTitles.size();

                    // Go back until the clicked title is the last one
                    while (listSize > 1) {
                        // A null id at the top never matches, so the loop keeps popping until one
                        // title remains.
                        if (SessionManager.catalogMainTitles.get(listSize - 1).getStockCategoryId() != null
                                && SessionManager.catalogMainTitles.get(listSize - 1).getStockCategoryId().equals(categoryId))
                            break;

                        backMainTitle(activity);

                        listSize = SessionManager.catalogMainTitles.size();
                    }
                }
            });

            // Only the last titles are added once the stack exceeds the limit: a button is kept
            // when count minus its position is below the limit. With 6 titles and a limit of 3,
            // positions 4, 5 and 6 give 2, 1 and 0 and are shown; position 3 gives 3 and is not.
            if (showLastMainTitle && count > mainTitleMaxVisible) {
                if (count - i < mainTitleMaxVisible)
                    lnr.addView(btnAddTitle);
            } else if (count > mainTitleMaxVisible) {
                if (count - i < mainTitleMaxVisible)
                    lnr.addView(btnAddTitle);
            } else
                lnr.addView(btnAddTitle);
        }

        // The navigator row keeps only the newly built container.
        llBtns.removeAllViews();
        llBtns.addView(lnr);
        //endregion End Main Stock Category Title Navigator
    }
    /**
     * Pops the top title and redraws for the new top: breadcrumb, selected id, category grid and
     * side list, then the path title. An empty stack is only redrawn.
     */
    public static void backMainTitle(final Activity activity){
        try{
            if (SessionManager.catalogMainTitles.size() > 0) {
                // Removed first, so the redraws below work on the shortened stack.
                SessionManager.catalogMainTitles.remove(SessionManager.catalogMainTitles.size() - 1);

                // The breadcrumb is redrawn before the grids so the new top is highlighted.
                refreshMainTitleGrid(activity);

                // If only one value in mainTitles restore back to main view
                if (SessionManager.catalogMainTitles.size() > 1) {
                    // Deeper than the root: the grid shows the new top's children and the side
                    // list shows its siblings, or all categories when the top has no parent.
                    CatalogMainListCategoryAdapter adapter = null;

                    // Keeps stockCategoryIdSelected in step with the title now on top.
                    SessionManager.stockCategoryIdSelected = SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getStockCategoryId();

                    // Display category item to grid
                    showStockCategoriesGridByParent(activity, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getStockCategoryId());

                    // The main title is not the main branch (MAIN)
                    if (SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getParentStockCategoryId() != null) {

                        // Bind list view with adapter
                        adapter = new CatalogMainListCategoryAdapter(activity,
                                AccountManager.companyId,
                                AccountManager.catalogId,
                                new StockCategoryProvider(activity.getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getParentStockCategoryId())
                        );
                        CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapter);

                    } else {

                        // Bind list view with adapter
                        adapter = new CatalogMainListCategoryAdapter(activity,
                                AccountManager.companyId,
                                AccountManager.catalogId,
                                new StockCategoryProvider(activity.getApplicationContext()).GetAllCategory(AccountManager.catalogId)
                        );
                        CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapter);
                    }
                } else {
                    // Back at the root both grid and side list show all categories, and the
                    // selection becomes "-1".
                    showStockCategoriesGridByParent(activity, null);

                    // Bind list view with adapter
                    CatalogMainListCategoryAdapter adapter = new CatalogMainListCategoryAdapter(activity,
                            AccountManager.companyId,
                            AccountManager.catalogId,
                            new StockCategoryProvider(activity.getApplicationContext()).GetAllCategory(AccountManager.catalogId)
                    );
                    CustomListAnimation.setAdapter(SessionManager.catalogMainCategoryStockListView, adapter);
                }

            } else {
                // With an empty stack there is no grid to restore; only the breadcrumb is cleared.
                refreshMainTitleGrid(activity);
            }

            // Set after every branch so the path matches the stack.
            SessionManager.setFullPathTitle(getFullPathTitles(), activity);

        } catch (Exception ex){
            log.RegError(ex, "backMainTitle");
        }
    }

    /**
     * Category picked in the side list. Deeper than the root it overwrites the top title instead
     * of pushing, so list picks move sideways at one level; at the root it pushes. The grid then
     * shows the category's children, or its stock items when it has none.
     */
    public static final void showGridAfterStockCategoryItemSelectedFromList(Activity activity, String stockCategoryIdSelected){
        
        try {

                List<StockCategory> categorys;

                // GetByPK supplies the name and parent id written into the title.
                StockCategory scSelected = new StockCategoryProvider(activity.getApplicationContext()).GetByPK(stockCategoryIdSelected);
                SessionManager.stockCategoryIdSelected = stockCategoryIdSelected;
                
                //Refresh Title Operations
                if (SessionManager.catalogMainTitles.size() > 1 ) {
                    // The top entry is updated in place, so the stack depth stays the same.
                    int lastIndex = SessionManager.catalogMainTitles.size() -1;
                    SessionManager.catalogMainTitles.get(lastIndex).setTitle(scSelected.getName());
                    SessionManager.catalogMainTitles.get(lastIndex).setStockCategoryId(scSelected.getStockCategoryId());
                    SessionManager.catalogMainTitles.get(lastIndex).setParentStockCategoryId(scSelected.getParentStockCategoryId());
                }else{
                    // At the root the picked category becomes a new second level.
                    SessionManager.catalogMainTitles.add(new MainTitle(scSelected.getName(), scSelected.getStockCategoryId(), scSelected.getParentStockCategoryId()));
                }
                // Redrawn after the title change so the new name is highlighted.
                refreshMainTitleGrid(activity);
                
                categorys = new StockCategoryProvider(activity.getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, stockCategoryIdSelected);

                // Categories with children stay on the category grid; a leaf loads its stock items
                // in the background.
                if (categorys.size() > 0) {
                    
                    SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);
                    SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);

                    SessionManager.stockCategoryIdSelected = stockCategoryIdSelected;
                    SessionManager.setFullPathTitle(getFullPathTitles(), activity);

                    StockCategoryGroupItemAdapter categoryStockAdapter = 
                            new StockCategoryGroupItemAdapter(
                            activity, 
                            AccountManager.companyId, 
                            AccountManager.catalogId, 
                            categorys 
                            );
                    CustomGridAnimation.setAdapter(SessionManager.catalogMainCategoryStockGridView, categoryStockAdapter);
                    
                }else{
                    
                    // The background task also sets the path title when it finishes.
                    ShowStockGridOnMainStockActivity(activity, stockCategoryIdSelected, null, null);
                    
                }
            
        } catch (Exception ex) {
        
            log.RegError(ex, "showGridAfterStockCategoryItemSelectedFromList");
            
        }
    }
    
    /**
     * Refresh Control Main Title (Titulo Principal com a String para navegacao). 
     * atualiza a lista de titulos.
     */
    @SuppressWarnings("deprecation")
    public static void refreshMainTitleChildGridActivities(int resourceId, String fullPathTitles, Activity activity) {
        
        // Tablets get a breadcrumb built from the path string; phones only get the activity title
        // set to the last part of it.
        if (!SessionManager.isPhone(activity.getApplicationContext())){
            
            LinearLayout l = (LinearLayout) activity.findViewById(resourceId);
            // The container is made vertical and later holds one horizontal row of buttons.
            l.setOrientation(LinearLayout.VERTICAL);
            
            //Horizontal Panel
            LinearLayout v1 = new LinearLayout(activity);
            v1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            
            Drawable arrow = activity.getResources().getDrawable(R.drawable.arrow);
            int i = 0;

            String[] controlMainTitlesx;
            // split drops trailing empty parts, so "Main > Shoes > " becomes Main and Shoes, and
            // the trailing separator adds no empty button.
            controlMainTitlesx = fullPathTitles.split(" > ");
            // Used both to find the last, highlighted button and for the visible-count limit.
            int size = controlMainTitlesx.length;
            
            Typeface typeFacetmp = SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat();

            for(String ms: controlMainTitlesx){

                final Button v = new Button(activity);
                v.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );

                v.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

                //MainTitle
                if (SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText()) {
                    v.setText(ms.toUpperCase() + "  ");
                }else{
                    v.setText(ms + "  ");
                }
                
                //MainTitle BACKGROUND COLOR
                v.setBackgroundColor(Color.TRANSPARENT);
                  
                //MainTitle TEXT SIZE
                v.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize());
                
                //MainTitle TEXT COLOR
                v.setTextColor(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextColor());
                
                //MainTitle TYPEFACE
                v.setTypeface(typeFacetmp, Typeface.NORMAL);

                //Last title is highlighted
                if (i == size-1){
                    v.setTextSize(SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorTextSize() + 5);
                    v.setTypeface(typeFacetmp, Typeface.BOLD);
                }
                
                i++;

                //OnClickListener
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every button goes back one step, whichever title is tapped.
                        activity.onBackPressed();
                    }
                });

                //Only the last titles up to the configured maximum are shown
                int maxStockCategoryTitles = new AccountSettingDefault(activity, AccountManager.accountId).getCatalogMain_maxStockCategoryTitles();
                // Same rule as refreshMainTitleGrid: with more titles than the limit, only the
                // last ones, fewer than the limit apart from the end, are added.
                if (size > maxStockCategoryTitles){
                    if (size-i < maxStockCategoryTitles){
                        v1.addView(v);
                    }
                }else{
                    v1.addView(v);
                }
            }
            // The container keeps only the new row.
            l.removeAllViews();
            l.addView(v1);
            
        }else{
            
            //If Smartphone
            String[] controlMainTitlesx;
            controlMainTitlesx = fullPathTitles.split(" > ");
            // An empty path splits into one empty part, so the length is at least 1 and the title
            // becomes empty.
            int i = controlMainTitlesx.length;
            if (i > 0) {
                activity.setTitle(controlMainTitlesx[i-1].toString());
            }
            
        }
    }
    
    /**
     * Same grid fill as showStockCategoriesGridByParent, except it leaves stockCategoryIdSelected
     * unchanged when the id is null.
     */
    public static void showStockCategoriesGridByStockCategoryId(
            Activity activity, 
            String stockCategoryId){
        
        try {

        List<StockCategory> categorys;


            // Category grid in front, stock grid hidden.
            SessionManager.catalogMainCategoryStockGridView.setVisibility(View.VISIBLE);
            SessionManager.catalogMainStockGridView.setVisibility(View.INVISIBLE);
            
            // Null shows every category of the catalog.
            if (stockCategoryId != null) {
                categorys = new StockCategoryProvider(activity.getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, stockCategoryId);
            }else{
                categorys = new StockCategoryProvider(activity.getApplicationContext()).GetAllCategory(AccountManager.catalogId);
            }
            StockCategoryGroupItemAdapter categoryStockAdapter = 
                    new StockCategoryGroupItemAdapter(
                    activity, 
                    AccountManager.companyId, 
                    AccountManager.catalogId, 
                    categorys 
                    );
            CustomGridAnimation.setAdapter(SessionManager.catalogMainCategoryStockGridView, categoryStockAdapter);
    
        }catch (Exception ex) {
            
            log.RegError(ex, "showStockCategoriesGridByStockCategoryId");
            
        }
    }
    
    
    /**
     * Opens an editor for the client's notes that starts with a timestamp line and the cursor
     * placed after it. OK saves the whole text as the new notes through
     * ClientProvider.UpdateNotes, updates the client object, and updates the notes text view when
     * customFindByView is given.
     */
    public static void setClientNotes(final Activity activity, final Client clientSelected, final CustomFindByView customFindByView){
        
        try {
        
        	String title;
        	String message;
        	String positiveText;
        	String negativeText;
        	
        	title = activity.getString(R.string.catalogMainBaseActivity_msg_notes);
        	message = activity.getString(R.string.catalogMainBaseActivity_msg_insertNotes);
        	positiveText = activity.getString(R.string.catalogMainBaseActivity_msg_ok);
        	negativeText = activity.getString(R.string.catalogMainBaseActivity_msg_cancel);

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

            alert.setTitle(title);
            alert.setMessage(message);

            // Set an EditText view to get user input 
            final EditText input = new EditText(activity);
            // The typeface is applied only when catalog settings are loaded; otherwise the default
            // one remains.
            if (SessionManager.catalogSettingDefault != null){
            	input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            }
            
            //Adicionar Datetime na primeira linha e pular uma linha com \n\n antes das notas atuais.
            //Return lengh da Notas atual pois será utilizado para colocar o cursor depois do DateTime.
            //Caso a notas não possuir conteudo determina text + linenotes para não pular linha e colocar o textselect after text 
            int selectionStartNotas;
            String text;

            // With notes "call back" the text becomes stamp + ":\n" + "\n\n" + "call back"; with
            // no notes it is only the stamp line. Either way the cursor offset is the length of
            // the stamp line.
            if (clientSelected.getNotes().length() > 0 ){

                text = CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.DatetimeAMPM) + ":\n";
                selectionStartNotas = text.length();
                text += "\n\n" + clientSelected.getNotes();

            }else{

                text = CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.DatetimeAMPM) + ":\n";
                selectionStartNotas = text.length();

            }

            // The stamp is part of the text, so saving keeps it in the notes.
            input.setText(text);
            input.setSingleLine(false);
            // Multi-line input with the Enter action suppressed; the box shows 1 to 8 lines and
            // scrolls beyond that.
            input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setLines(1);
            input.setMaxLines(8);

            //Coloca o cursor na linha 2, depois do DateTime (\n);
            input.setSelection(selectionStartNotas);

            // Vertical scrolling inside the box for notes longer than 8 lines.
            input.setVerticalScrollBarEnabled(true);
            input.setMovementMethod(ScrollingMovementMethod.getInstance());
            input.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

            alert.setView(input);

            alert.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    
                    String notes = "";
                    if (input.getText() != null)
                    notes = input.getText().toString();
                    // The database is written before the in-memory client, so a failed update
                    // leaves the object as it was.
                    new ClientProvider(activity.getApplicationContext()).UpdateNotes(clientSelected.getClientId(), notes);
                    clientSelected.setNotes(notes);
                    
                    //Atualiza na tela
                    if (customFindByView != null) {
                        // Only callers that pass a view finder get their notes label updated.
                        TextView t = customFindByView.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtNotes);
                            if (t != null) {
                                t.setText(clientSelected.getNotes());
                            }
                    }

                } catch (Exception e) {
                    log.RegError(e, "setClientNotes.setOnClickListener");
                }
            }
        });

        alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            // Canceled.
        }
        });

        // Cancel does nothing, so unsaved edits are dropped.
        alert.show();

        } catch (Exception e) {
            
            // Errors while building the dialog are logged and shown as a toast.
            log.RegError(e, "setClientNotes.onClick");
            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            
        }
    }

     /**
      * Fills the client part of the more-options dialog for the client marked to buy: code and
      * name, GPS status, notes, optional feature buttons and the visit buttons. If no client is
      * marked the lookup throws GeneralException and the GPS and extra-button rows are made
      * invisible.
      */
     private static void setClientSelectedConfiguration(final Activity activity, Dialog dialog){

        // The provider and settings are captured by the button listeners below.
        final ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
        CustomFindByView cfbv = new CustomFindByView(dialog,activity);
        final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

        try{

            // Throws GeneralException when no client is marked to buy, which leads to the catch
            // that hides the client rows.
            Client clientSelected = clientProvider.GetSelectedToBuy(AccountManager.companyId);


            //Cargamos la informacion del cliente
            TextView txtClientInfo1 = cfbv.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtClient);
            TextView txtUpdateGPSInfo1 = cfbv.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtUpdateGpsPosition);

            //Get Client Info
            txtUpdateGPSInfo1.setText("");
            // Shown as code, a dash and the name.
            txtClientInfo1.setText(clientSelected.getClientCode() + " - " + clientSelected.getName() );
            // A client counts as located only when both coordinates are non-zero; only then is the
            // registered label shown.
            if(clientSelected.getLatitude()!=0 && clientSelected.getLongitude()!=0){
                txtUpdateGPSInfo1.setText(activity.getString(R.string.catalogMainBaseActivity_msg_register));
            }

            //Manejar boton de actualizar latitud y longitud
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llUpdateGpsPoint)).setVisibility(View.VISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llInsertGpsPoint)).setVisibility(View.VISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llMoreButtons)).setVisibility(View.VISIBLE);


            //Anotaciones del cliente selecccionado
            Button btnClientNotes = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnNotes);
            // Button touch pattern below: DOWN turns the button gray, CANCEL and UP restore the
            // rounded shape, and UP also runs the action. Each case ends in a break.
            btnClientNotes.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        // Notes are opened without a view finder, so no label in this dialog is
                        // refreshed.
                        case MotionEvent.ACTION_UP: {
                            setClientNotes(activity,clientSelected,null);

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }

                    return true;
                }
            });



            //Ver si la consignación esta activado.
            if(accountSettingDefault.getClientManager_isConsignmentActivated()) {
                //Consignment activity
                Button btnConsignment = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnConsignment);
                // Consignment appears only when its setting is on and needs a network connection
                // when tapped.
                btnConsignment.setVisibility(View.VISIBLE);
                btnConsignment.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    // Offline shows a toast instead of opening the screen.
                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), ConsignmentActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnConsignment.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                // Hidden so the row collapses when the feature is off.
                Button btnConsignment = (Button)dialog.findViewById(R.id.catalogMainMoreOptionLayout_btnConsignment);
                btnConsignment.setVisibility(View.GONE);
            }


            //Order Detail History
            Button btnOrderDetailHistory = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnOrderDetailHistory);
            // Order detail history follows the consignment pattern; a non-empty label setting
            // replaces the button text.
            if(accountSettingDefault.getClientManager_isOrderDetailHistoryActivated()) {
                //Order Detail History
                btnOrderDetailHistory.setVisibility(View.VISIBLE);
                // An empty label setting keeps the layout's own text.
                if(!accountSettingDefault.getClientManager_orderDetailHistoryBtnName().equals("")){
                    btnOrderDetailHistory.setText(accountSettingDefault.getClientManager_orderDetailHistoryBtnName());
                }
                btnOrderDetailHistory.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), OrderDetailHistoryActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnOrderDetailHistory.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                btnOrderDetailHistory.setVisibility(View.GONE);
            }

            //Order Detail History Suggested
            Button btnOrderDetailHistorySuggested = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnOrderDetailHistorySuggested);
            // The suggested variant is gated by its own setting but takes its label from the same
            // order-detail label setting.
            if(accountSettingDefault.getClientManager_isOrderDetailHistorySuggestedActivated()) {
                btnOrderDetailHistorySuggested.setVisibility(View.VISIBLE);
                // Same label source as the order detail history button.
                if(!accountSettingDefault.getClientManager_orderDetailHistoryBtnName().equals("")){
                    btnOrderDetailHistorySuggested.setText(accountSettingDefault.getClientManager_orderDetailHistoryBtnName());
                }
                btnOrderDetailHistorySuggested.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), OrderDetailHistorySuggestedActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnOrderDetailHistorySuggested.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                btnOrderDetailHistorySuggested.setVisibility(View.GONE);
            }

            //Stock item top sale
            Button btnStockItemTopSale = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnStockItemTopSale);
            // Top-sale items also reads the order-detail label setting for its text.
            if(accountSettingDefault.getFalcon_isStockItemTopSaleActivated()) {
                btnStockItemTopSale.setVisibility(View.VISIBLE);
                // Same label source as the two order-detail buttons.
                if(!accountSettingDefault.getClientManager_orderDetailHistoryBtnName().equals("")){
                    btnStockItemTopSale.setText(accountSettingDefault.getClientManager_orderDetailHistoryBtnName());
                }
                btnStockItemTopSale.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.color.gray);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                try {

                                    if (!CustomNetwork.isNetworkAvailable(activity.getApplicationContext())) {
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent i = new Intent(activity.getApplicationContext(), StockItemTopSaleActivity.class);
                                        activity.startActivity(i);
                                    }
                                } catch (Exception e1) {
                                    log.RegError(e1, "btnStockItemTopSale.onClick");
                                    Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                //set pressed state image
                                Button b = (Button) view;
                                b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                                b.invalidate();
                                break;
                            }
                        }

                        return true;
                    }
                });
            }else{
                btnStockItemTopSale.setVisibility(View.GONE);
            }


             //Actualizar latitud y longitud del cliente
            final Button btnUpdateGpsPoint = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnAUpdateGpsPoint);
            // With this setting on, a client that already has coordinates gets the update button
            // disabled and gray, so its position cannot be overwritten.
            if(accountSettingDefault.getFalcon_isClientGPSPointBtnDisableActivated()){
                // Located again means both coordinates non-zero, the same test used for the label.
                if (clientSelected.getLatitude() != 0 && clientSelected.getLongitude() != 0) {
                    btnUpdateGpsPoint.setEnabled(false);
                    btnUpdateGpsPoint.setBackgroundColor(Color.LTGRAY);
                }
            }
            // Updates the client's saved position from the current GPS fix.
            btnUpdateGpsPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            try{
                                // The client is read again at tap time, so changes made since the
                                // dialog opened are not lost.
                                Client clientSelected = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                                CustomGPSTracker gps = new CustomGPSTracker(activity);

                                // Without location access the settings prompt is offered, and if
                                // that fails, a message asks to enable GPS manually.
                                if(gps.canGetLocation()){
                                    double lat= gps.getLatitude();
                                    double lon = gps.getLongitude();

                                    // A fix of 0,0 is treated as no position and nothing is saved.
                                    if(lat==0 && lon==0){
                                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_gpsDontPosition), Toast.LENGTH_LONG).show();
                                    }else{
                                        // Doubles are narrowed to float through their string form
                                        // before being stored.
                                        clientSelected.setLatitude(Float.parseFloat(String.valueOf(lat)));
                                        clientSelected.setLongitude(Float.parseFloat(String.valueOf(lon)));

                                        //Guardar en la base de datos
                                        clientProvider.Update(clientSelected, false);
                                        // The status label switches to the updated text after
                                        // saving.
                                        txtUpdateGPSInfo1.setText(activity.getString(R.string.catalogMainBaseActivity_msg_updated));
                                    }
                                }else{
                                    try{
                                        gps.showSettingsAlert();
                                    }catch (Exception ex2){
                                        CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps),activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                                    }
                                }



                            }catch(Exception e1){
                                // Errors are logged and their message shown.
                                log.RegError(e1, "btnUpdateGpsPoint.onClick");
                                Toast.makeText(activity.getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                            }


                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });


            //Insertar latitud y longitud del cliente en su visita
            final boolean isRefreshInvoiceInfoClient = false;
            // Leave button, arrival button and visit status label are passed together so
            // insertGPSPositionToUserTrackByClient can relabel them after a record.
            final Button btnInsertGpsPointToLeave = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnInsertGpsPointToLeave);
            final Button btnInsertGpsPoint = cfbv.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnInsertGpsPoint);
            final TextView txtInsertGpsPoint = cfbv.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtInsertGpsPosition);
            // Cleared first; the branches below write the visit state.
            txtInsertGpsPoint.setText("");

            // A client with an arrival record gets a comments button; the leave button shows only
            // when the leave setting is on.
            if(clientSelected.getUserTrackByClientId()!=null){
                //Manejar botones de visitas de clientes
                if(accountSettingDefault.getIsClientManager_isGpsToLeaveActivated()) {
                    // The leave setting alone decides whether the leave button shows.
                    btnInsertGpsPointToLeave.setVisibility(View.VISIBLE);
                }else{
                    btnInsertGpsPointToLeave.setVisibility(View.GONE);
                }
                // After arrival, the arrival button opens comments for the existing record.
                btnInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_comments));

                // The leave button reads comment-leave once a leave is recorded, otherwise a leave
                // label that differs between phone and tablet.
                if(clientSelected.getUserTrackByClientIdLeave()!=null){
                    txtInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitOutRegisted));
                    btnInsertGpsPointToLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_commentLeave));
                }else {
                    txtInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitRegisted));
                    // Phones get the shorter leave label.
                    if (SessionManager.isPhone(activity.getApplicationContext())) {
                        btnInsertGpsPointToLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_out));
                    } else {
                        btnInsertGpsPointToLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_Leave));
                    }
                }
            }else{
                //Manejar botones de visitas de clientes
                btnInsertGpsPointToLeave.setVisibility(View.GONE);
                // Without an arrival record the leave button is hidden.
                btnInsertGpsPoint.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitRegisted));
            }

            // Leave records with registerOutVisitClient, and arrival below with
            // registerInVisitClient; both pass false so no invoice data is reloaded from this
            // dialog.
            btnInsertGpsPointToLeave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // The flow decides whether a new leave record is made or the existing
                            // one's comment is edited.
                            insertGPSPositionToUserTrackByClient(new EnumAndConst().registerOutVisitClient,activity,clientProvider,txtInsertGpsPoint,btnInsertGpsPoint, btnInsertGpsPointToLeave, isRefreshInvoiceInfoClient);

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

            btnInsertGpsPoint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.color.gray);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Same flow for arrival; an existing arrival opens its comment instead
                            // of adding a record.
                            insertGPSPositionToUserTrackByClient(new EnumAndConst().registerInVisitClient,activity,clientProvider,txtInsertGpsPoint,btnInsertGpsPoint,btnInsertGpsPointToLeave,isRefreshInvoiceInfoClient);

                            //set pressed state image
                            Button b = (Button) view;
                            b.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
                            b.invalidate();
                            break;
                        }
                    }
                    return true;
                }
            });

        }catch(GeneralException ge){

            //Manejar boton de actualizar latitud y longitud
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llUpdateGpsPoint)).setVisibility(View.INVISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llInsertGpsPoint)).setVisibility(View.INVISIBLE);
            ((LinearLayout)dialog.findViewById(R.id.catalogMainMoreOptionLayout_llMoreButtons)).setVisibility(View.INVISIBLE);



        }catch (Exception ex){
            log.RegError(ex, "setClientSelectedConfiguration");
        }


    }




    /**
     * Asks for the client name, stores it in SessionManager.clientNameToCapture, optionally
     * reloads invoice info, then calls insertGPSPositionToUserTrackByClient again, which now
     * passes its name check. An empty name only shows a toast, and the dialog closes without
     * recording.
     */
    public static void insertGPSPositionClientNameCapturedToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final ClientProvider clientProvider, final TextView txtInsertGpsPoint, final Button btnInsertGpsPoint, final Button btnInsertGpsPointLeave, final boolean isRefreshInvoiceInfoClient){


        // Set an EditText view to get user input
        final EditText input = new EditText(activity);
        // Needs catalog settings loaded for the typeface.
        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_clientName))
                .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientName))
                .setView(input)
                .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {

                            String clientName = "";
                            // A null text is treated as an empty name.
                            if(input.getText()!=null) {
                                clientName = input.getText().toString();
                            }

                            //Ver si se ingresó el clientName
                            if(clientName.equals("")){
                                // No record is made for an empty name.
                                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_clientNameRequired), Toast.LENGTH_LONG).show();
                            }else {

                                //Guardar en las propiedades de session
                                SessionManager.clientNameToCapture = clientName;

                                // Only invoice-screen callers pass true and get the client info
                                // reloaded.
                                if(isRefreshInvoiceInfoClient){
                                    //refrescar informacion del cliente
                                    new InvoiceMainActivity.loadInfo(activity).execute();
                                }

                                // Re-entry with the name now set goes straight to the record
                                // branch.
                                insertGPSPositionToUserTrackByClient(userTrackDataTypeId,activity,clientProvider,txtInsertGpsPoint, btnInsertGpsPoint, btnInsertGpsPointLeave, isRefreshInvoiceInfoClient);
                            }
                        } catch (Exception e) {
                            log.RegError(e, "insertGPSPositionClientNameCapturedToUserTrackByClient.setOnClickListener");
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).show();
    }



    /**
     * Records a visit to the central office: takes a GPS fix, builds a record with a fresh id and
     * empty comment, then opens a comment dialog that inserts it only once a comment is typed.
     */
    public static void insertGPSPositionToUserTrackByClientOffice(Activity activity, ClientProvider clientProvider, Client clientSelected){

        try{

            // Built per call; canGetLocation decides between taking a fix and showing the settings
            // prompt.
            CustomGPSTracker gps = new CustomGPSTracker(activity);

            if(gps.canGetLocation()){
                double lat= gps.getLatitude();
                double lon = gps.getLongitude();

                // A fix of 0,0 counts as no position and nothing is recorded.
                if(lat==0 && lon==0){
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), Toast.LENGTH_LONG).show();
                }else{
                    // Coordinates are narrowed to Float through their string form.
                    Float latitude = Float.parseFloat(String.valueOf(lat));
                    Float longitude = Float.parseFloat(String.valueOf(lon));

                    UserTrackByClient utbc = new UserTrackByClient();
                    utbc.setUsername(AccountManager.username);
                    // Each record carries the device UUID from CustomTelephonyManager as its
                    // transaction id.
                    utbc.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
                    utbc.setClientId(clientSelected.getClientId());
                    // A random UUID gives each record its own id.
                    utbc.setUserTrackByClientId(UUID.randomUUID().toString());
                    utbc.setCompanyId(AccountManager.companyId);
                    utbc.setDateTime(new Date());
                    utbc.setLatitude(latitude);
                    utbc.setLongitude(longitude);
                    // The comment starts empty; includeCommentToUserTrackByClientOffice fills it
                    // and sets the office type before inserting.
                    utbc.setComment("");

                    //include comment
                    includeCommentToUserTrackByClientOffice(activity, utbc);
                }
            }else{
                try{
                    // Without location the settings prompt is offered; if that throws, a message
                    // asks to enable GPS manually.
                    gps.showSettingsAlert();
                }catch (Exception ex2){
                    CustomMsg.showMsg(activity,activity.getString(R.string.catalogMainBaseActivity_msg_officeRegister),activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
                }
            }

        }catch(Exception e1){
            // A new CustomError is built here instead of using the static log.
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e1, "insertGPSPositionToUserTrackByClientOffice.onClick...");
            CustomMsg.showMsg(activity,activity.getString(R.string.catalogMainBaseActivity_msg_officeRegister),activity.getString(R.string.catalogMainBaseActivity_msg_dontRegisterOffice));
        }


    }

	/**
	 * Records an arrival or leave visit for the client marked to buy, or edits the comment of the
	 * one already recorded. A new record needs a GPS fix other than 0,0 and, when name capture
	 * applies to this client, a name in SessionManager.clientNameToCapture; without it the name
	 * prompt runs first and calls back here.
	 */
	public static void insertGPSPositionToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final ClientProvider clProvider, final TextView txtVisitRegisted, final Button btnComment, final Button btnLeave, final boolean isRefreshInvoiceInfoClient)
   	{
   		UserTrackByClient entity;
   		
       	try
           {   			
       		// Throws when no client is marked to buy; the catch then logs it and shows the
       		// message.
       		Client clientesByContratadoEntity = clProvider.GetSelectedToBuy(AccountManager.companyId);
       		// Read once and used for both the name-capture and leave-button settings.
       		AccountSettingDefault entityAccountSetting =  new AccountSettingDefault(activity,AccountManager.accountId);
       		    
           	//Si ya tiene registro de GPS para esa visita ya no permitir colocar punto
       		boolean isComplyConditionToSetGPS = ((clientesByContratadoEntity.getUserTrackByClientId() == null && userTrackDataTypeId.equals(new EnumAndConst().registerInVisitClient)) 
       			|| (clientesByContratadoEntity.getUserTrackByClientIdLeave() == null && userTrackDataTypeId.equals(new EnumAndConst().registerOutVisitClient))); 
           	// A new record is allowed for an arrival without an arrival id, or a leave without a
           	// leave id; a second arrival for the same client goes to the edit branch instead.
           	if(isComplyConditionToSetGPS)
           	{
           		// GPS is only needed when a new record will be made.
           		CustomGPSTracker gps = new CustomGPSTracker(activity);
           		
           		// Check if GPS enabled        
        		if(gps.canGetLocation()){
        			
        			double latitude = gps.getLatitude();
        			double longitude = gps.getLongitude();
        			
        			// 0,0 counts as no position; nothing is inserted.
        			if(latitude == 0.0 && longitude == 0)
        			{
        				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), Toast.LENGTH_LONG).show();
        			}        			
	        		else if( entityAccountSetting.getClientManager_isClientNameCaptureActivated(clientesByContratadoEntity.getName()) 
	        				&&  (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals("")))
        			{
	        			// Name capture applies to this client but no name is stored yet, so the
	        			// name prompt runs and calls back into this method.
	        			insertGPSPositionClientNameCapturedToUserTrackByClient(userTrackDataTypeId,
								activity,
								clProvider, 
								txtVisitRegisted, 
								btnComment, 
								btnLeave,
								isRefreshInvoiceInfoClient);
        			}
        			else					
        			{	        			
	        			// New record with a random id, the device UUID, the current time and the
	        			// fix narrowed to float.
	        			entity = new UserTrackByClient();
	        			entity.setUsername(AccountManager.username);
	        			entity.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
	        			entity.setClientId(clientesByContratadoEntity.getClientId());
	        			entity.setUserTrackByClientId(UUID.randomUUID().toString());
	        			entity.setCompanyId(AccountManager.companyId);
	        			entity.setDateTime(new Date());
	        			entity.setLatitude(Float.parseFloat(String.valueOf(latitude)));
	        			entity.setLongitude(Float.parseFloat(String.valueOf(longitude)));
	        			// The type keeps arrival and leave records apart; the edit branch uses it
	        			// to pick the matching id.
	        			entity.setUserTrackDataTypeId(userTrackDataTypeId);
	        			entity.setComment("");
		    			
	        			// Inserted with an empty comment; the comment dialog below updates it.
	        			new UserTrackByClientProvider(activity.getApplicationContext()).Insert(entity);
		    		
		    			// After a record the arrival button opens comments instead of recording
		    			// again.
		    			btnComment.setText(activity.getString(R.string.catalogMainBaseActivity_msg_comments));
		    		
		    			// After a leave the labels read leave registered and comment-leave; after
		    			// an arrival the leave button gets a label that differs between phone and
		    			// tablet.
		    			if(userTrackDataTypeId.equals(new EnumAndConst().registerOutVisitClient))
		    			{
		    				txtVisitRegisted.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitOutRegisted));
	         				btnLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_commentOut));		    				
		    			}
		    			else
		    			{
		    				txtVisitRegisted.setText(activity.getString(R.string.catalogMainBaseActivity_msg_visitRegisted));
		    				if(SessionManager.isPhone(activity.getApplicationContext())){
		    					btnLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_out));
		    				}else{
		    					btnLeave.setText(activity.getString(R.string.catalogMainBaseActivity_msg_outPhone));	
		    				}	
		    			}		    		
		    			
		    			// The leave setting decides whether the leave button shows after this
		    			// record.
		    			if(entityAccountSetting.getIsClientManager_isGpsToLeaveActivated()) 
			    			btnLeave.setVisibility(View.VISIBLE);
			    		else
			    			btnLeave.setVisibility(View.GONE);			    			
		    			
		    			// Comment dialog for the record just inserted; either button there ends in
		    			// syncUserTrackByClients.
		    			includeCommentToUserTrackByClient(activity, entity, entity.getComment());
        			}        			
        		}else{
                         // Can't get location.
                         // GPS or network is not enabled.
                         // Ask user to enable GPS/network in settings.
        			try{
        				gps.showSettingsAlert();
        			}catch(Exception ex){
        				CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), 
            					activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
        			}
        		}
           	}
           	else
           	{
           		// Edit branch: a record of this type already exists.
           		btnComment.setText(activity.getString(R.string.catalogMainBaseActivity_msg_comments));
           		
           		// Stays null when the type matches neither constant, which skips the edit.
           		entity = null;
           		// The arrival and leave ids on the client pick which existing record is loaded.
           		if(userTrackDataTypeId.equals(new EnumAndConst().registerInVisitClient))       			
           			entity = new UserTrackByClientProvider(activity.getApplicationContext()).GetByPK(clientesByContratadoEntity.getUserTrackByClientId());
           		if(userTrackDataTypeId.equals(new EnumAndConst().registerOutVisitClient)) 
           			entity = new UserTrackByClientProvider(activity.getApplicationContext()).GetByPK(clientesByContratadoEntity.getUserTrackByClientIdLeave());
           		
	        	// Null means the type matched neither constant, and nothing happens.
	        	if(entity != null)
	        	{
	        		// With capture required and no name stored, the name is asked for before the
	        		// comment editor opens.
	        		if( entityAccountSetting.getClientManager_isClientNameCaptureActivated(clientesByContratadoEntity.getName()) 
	        				&&  (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals("")))
        			{
	        			updateClientNameToUserTrackByClient(activity, entity, entity.getComment(),
								clientesByContratadoEntity.getClientId(),
								isRefreshInvoiceInfoClient);
        			}
	        		else
	        		{
	        			// The capture flag is passed on so the editor's new-record button knows
	        			// whether to ask for a name.
	        			updateCommentToUserTrackByClient(activity, entity, entity.getComment(), 
	        					clientesByContratadoEntity.getClientId(), 
	        					entityAccountSetting.getClientManager_isClientNameCaptureActivated(clientesByContratadoEntity.getName()),
								isRefreshInvoiceInfoClient);
	        		}
	        	}	        	
           	}           
           	
           }catch(Exception ex){
       	    // Errors, including no client marked to buy, are logged and shown.
       	    log.RegError(ex,"btnInsertGpsPoint.onClick");
       	    Toast.makeText(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
           }    
   	}
	
	/**
	 * Asks for the client name for an existing record, stores it in
	 * SessionManager.clientNameToCapture, then opens the comment editor with capture set to true.
	 * An empty name only shows a toast.
	 */
	public static void updateClientNameToUserTrackByClient(final Activity activity, final UserTrackByClient entity, final String comment, final String contratadoId, final boolean isRefreshInvoiceInfoClient){
		 
		// Plain single-line text input with the catalog typeface.
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_clientName))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientName))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		String helperValue = "";
            		if(input.getText() != null) 
            			helperValue = input.getText().toString();
            		// An empty name stops here and the comment editor does not open.
            		if(helperValue.equals(""))
            			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_clientNameRequired), Toast.LENGTH_LONG).show();
            		else
            		{
            			// Stored before the editor opens so later checks see a name.
            			SessionManager.clientNameToCapture = helperValue;
            			// Invoice callers reload the client info once the name is known.
            			if(isRefreshInvoiceInfoClient)
            				new InvoiceMainActivity.loadInfo(activity).execute();
            			// True because this path is only reached when capture is required.
            			updateCommentToUserTrackByClient(activity, entity, comment,
								contratadoId,
								true,
								isRefreshInvoiceInfoClient);
            		}    
            		
            	}catch(Exception ex){
            		log.RegError(ex,"updateClientNameToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).show();
	}

	
	/**
	 * Asks for the client name before a new record at the given coordinates, stores it, then opens
	 * includeCommentToUserTrackByClient, which inserts the record only when that dialog is
	 * confirmed.
	 */
	public static void includeClientNameToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final String contratadoId, final double latitude, final double longitude, final boolean isRefreshInvoiceInfoClient){
		 
		// The coordinates were taken by the caller, so no new fix is taken here.
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_clientName))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientName))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		String helperValue = "";
            		if(input.getText() != null) 
            			helperValue = input.getText().toString();
            		// An empty name stops the flow; no record is made.
            		if(helperValue.equals(""))
            			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_clientNameRequired), Toast.LENGTH_LONG).show();
            		else
            		{
            			// Stored before the comment dialog so later checks see a name.
            			SessionManager.clientNameToCapture = helperValue;
            			if(isRefreshInvoiceInfoClient)
            				new InvoiceMainActivity.loadInfo(activity).execute();
            			// This five-argument form inserts a new record rather than editing one.
            			includeCommentToUserTrackByClient(userTrackDataTypeId, activity, contratadoId, latitude, longitude);
            		}    
            	}catch(Exception ex){
            		log.RegError(ex,"updateClientNameToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).show();
	}


	/**
	 * Online, hands pending visit records to SyncActivity with the device UUID. Offline, after a
	 * leave record with the leave setting on, it clears every client's to-buy flag and resets the
	 * application; then, for invoice-refresh callers with the GPS-to-login setting on, it restarts
	 * the main screen of the licensed application.
	 */
	public static void syncUserTrackByClients(Activity activity, boolean isRefreshInvoiceInfoClient, String eventCalling)
	{
		// Network decides between syncing now and the offline handling below.
		if(CustomNetwork.isNetworkAvailable(activity.getApplicationContext()))
		{
			try {				
				// The sync itself lives in SyncActivity; this only supplies the device id and the
				// caller's flags.
				SyncActivity.syncUserTrackByClients(activity, new CustomTelephonyManager().GetUUID(activity), isRefreshInvoiceInfoClient, eventCalling);
			} catch (Exception e) {
				new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e,"syncUserTrackByClients");
			}    	  				
		}
		else
		{        						
			//Se limpia el sync todo y se reset app si se termino los registros GPS de salida
			try {
		        // Only a leave triggers the offline reset.
		        if(eventCalling.equals(new EnumAndConst().registerOutVisitClient))
		        {
		        	AccountSettingDefault entityAccountSetting =  new AccountSettingDefault(activity,AccountManager.accountId);
		        	// Without the leave setting the client selection is kept.
		        	if(entityAccountSetting.getIsClientManager_isGpsToLeaveActivated()) 
		        	{	
		        		// The selection is cleared before the reset, so the reset starts with no
		        		// client marked to buy.
		        		new ClientProvider(activity.getApplicationContext()).ClearAllIsToBuy(AccountManager.companyId);
		    			SessionManager.resetApplication(activity);
		        	}
		    	}   
			} catch (Exception e) {
				new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e,"syncUserTrackByClients");
			}
		    	
			// Reached after the offline handling above; only callers that pass true, such as the
			// office record, restart the main screen.
			if(isRefreshInvoiceInfoClient)
			{
				AccountSettingDefault entityAccountSetting =  new AccountSettingDefault(activity,AccountManager.accountId);
				// The restart happens only when visits are required to log in and invoice.
				if(entityAccountSetting.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice()){
					
					// The license's application id picks the main screen: the catalog application
					// reloads catalog settings and opens CatalogMainActivity, falcon sale opens
					// InvoiceMainActivity; either finishes the caller.
					if(AccountManager.license.getApplicationId().equals(
						new EnumAndConst().catalogApplication)){
							// Reloaded before opening so the new catalog screen starts with
							// current settings.
							SessionManager.catalogSettingDefault =  new CatalogSettingDefault(activity,AccountManager.catalogId);
			    			
							activity.startActivity(new Intent(activity.getApplicationContext(),CatalogMainActivity.class));
			    			activity.finish();
					}	
			    				    		
					// Separate ifs, so at most one matches a given application id.
					if(AccountManager.license.getApplicationId().equals(
						new EnumAndConst().falconSaleApplication)){
				    		
							activity.startActivity(new Intent(activity.getApplicationContext(),InvoiceMainActivity.class));
				    		activity.finish();
					}	
				}
			}
		}
	}
	
	public static void updateCommentToUserTrackByClient(final Activity activity, final UserTrackByClient userTrackByClient, final String comment, final String contratadoId, final boolean isClientNameCaptureActivated, final boolean isRefreshInvoiceInfoClient)
	{
		// Editor for an existing record's comment, prefilled with the current text. The positive
		// button saves and syncs; the negative one starts a new record at a fresh fix, first
		// asking for a name when isClientNameCaptureActivated is true.
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// The current comment is shown so it can be edited rather than retyped.
		input.setText(comment);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_updater), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		String helperValue = "";
            		if(input.getText() != null)
            			helperValue = input.getText().toString();
		    		// Saved first, then synced with the record's own type, so a leave can trigger
		    		// the offline reset.
		    		new UserTrackByClientProvider(activity.getApplicationContext()).UpdateComments(userTrackByClient, helperValue);
		    		
		    		//Si se puso los pins 
		    		syncUserTrackByClients(activity, false, userTrackByClient.getUserTrackDataTypeId());		    		
            	}catch(Exception ex){
            		log.RegError(ex,"updateCommentToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_newRecord), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
            	// The new-record button takes its own fix; the stored record's position is not
            	// reused.
            	CustomGPSTracker gps = new CustomGPSTracker(activity);
            	
            	// Check if GPS enabled        
        		if(gps.canGetLocation()){
        			
        			double latitude = gps.getLatitude();
        			double longitude = gps.getLongitude();
        			
        			// 0,0 counts as no position and no new record flow starts.
        			if(latitude == 0.0 && longitude == 0)
        			{
        				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_dontGetGpsPosition), Toast.LENGTH_LONG).show();
        			}
        			else
        			{
            			try{
            				// The stored name is cleared so the new record asks for it again when
            				// capture applies.
            				SessionManager.clientNameToCapture = null;
            				// Capture on goes through the name prompt, which then opens the
            				// inserting comment dialog; off opens that dialog directly.
            				if(isClientNameCaptureActivated)
								includeClientNameToUserTrackByClient(userTrackByClient.getUserTrackDataTypeId(), 
							    		activity, 
							    		contratadoId,						    		
							    		latitude, 
							    		longitude,
							    		isRefreshInvoiceInfoClient);
            				else
            					includeCommentToUserTrackByClient(userTrackByClient.getUserTrackDataTypeId(), 
							    		activity, 
							    		contratadoId,						    		
							    		latitude, 
							    		longitude);
            			}catch(Exception ex){
            				log.RegError(ex,"updateCommentToUserTrackByClient");
            			}
        			}
        		}
        		else
        		{
                     // Can't get location.
                     // GPS or network is not enabled.
                     // Ask user to enable GPS/network in settings.
        			try{
        				gps.showSettingsAlert();
        			}catch(Exception ex){
        				CustomMsg.showMsg(activity, activity.getString(R.string.customGpsTracker_msg_gps), 
            					activity.getString(R.string.customGpsTracker_msg_gpsNotActiveDoitManually));
        			}        			
        		}            	
            }
        }).show();		
	}
	
	/**
	 * Inserts a new record for contratadoId at the given coordinates only when the dialog is
	 * confirmed: first with an empty comment, then updated with the typed one, then synced. Cancel
	 * stores nothing.
	 */
	public static void includeCommentToUserTrackByClient(final String userTrackDataTypeId, final Activity activity, final String contratadoId, final double latitude, final double longitude)
	{
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{
            		// The record is built at confirm time, so its time is the moment of
            		// confirmation, not of the fix.
            		UserTrackByClient entity = new UserTrackByClient();
        			entity.setUsername(AccountManager.username);
        			entity.set__uuidTransaction(new CustomTelephonyManager().GetUUID(activity));
        			entity.setClientId(contratadoId);
        			entity.setUserTrackByClientId(UUID.randomUUID().toString());
        			entity.setCompanyId(AccountManager.companyId);
        			entity.setDateTime(new Date());
        			entity.setLatitude(Float.parseFloat(String.valueOf(latitude)));
        			entity.setLongitude(Float.parseFloat(String.valueOf(longitude)));
        			entity.setUserTrackDataTypeId(userTrackDataTypeId);
        			// Insert then UpdateComments: the record is stored before its comment is set.
        			entity.setComment("");
	    			
        			// Stored with the record type given by the caller.
        			new UserTrackByClientProvider(activity.getApplicationContext()).Insert(entity);	
        			
        			//Ahora editar comentarios
            		String helperValue = "";
            		if(input.getText() != null)
            			helperValue = input.getText().toString();
		    		// A null text becomes an empty comment.
		    		new UserTrackByClientProvider(activity.getApplicationContext()).UpdateComments(entity, helperValue);		    		
		    		
		    		// Synced with the record's type, so a leave can trigger the offline reset.
		    		syncUserTrackByClients(activity, false, entity.getUserTrackDataTypeId());
            		
            	}catch(Exception ex){
            		log.RegError(ex,"includeCommentToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).show();		
	}
	
	public static void includeCommentToUserTrackByClientOffice(final Activity activity, final UserTrackByClient entity)
	{
		try{			
			// The comment dialog below cannot be cancelled and only inserts when a comment is
			// typed.
			final EditText input = new EditText(activity);
			input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			input.setInputType(InputType.TYPE_CLASS_TEXT);
				
			// Both buttons get null listeners here and real ones in onShow, so the positive button
			// no longer closes the dialog automatically and an empty comment can keep it open.
			final AlertDialog alertDialog = new AlertDialog.Builder(activity)
			        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
			        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
			        .setView(input)
			        .setCancelable(false)
			        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), null)
			        .setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), null)
			        .create();
			// AlertDialog buttons exist only once the dialog is shown, so the listeners are
			// attached in onShow.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	
			    @Override
			    public void onShow(DialogInterface dialog) {
	
			        // Replacing the button's own listener stops the built-in dismiss.
			        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			        button.setOnClickListener(new View.OnClickListener() {
	
			            @Override
			            public void onClick(View view) {
			            	try{
			            		String helperValue = "";
			            		if(input.getText() != null)
			            			helperValue = input.getText().toString();
			            		// An empty comment keeps the dialog open with a toast; nothing is
			            		// stored.
			            		if(helperValue.length() > 0) 
			            		{
			            			// The comment and the office type are set just before insert;
			            			// the record comes in with an empty comment.
			            			entity.setComment(helperValue);
			            			entity.setUserTrackDataTypeId(new EnumAndConst().registerOffice);
			            			// Insert, close, then sync with true, so offline the
			            			// GPS-to-login setting can restart the main screen.
			            			new UserTrackByClientProvider(activity.getApplicationContext()).Insert(entity);
	
				                    //Dismiss once everything is OK.
				                    alertDialog.dismiss();
				                    
				                    //Si se puso los pins 
				                    syncUserTrackByClients(activity, true, entity.getUserTrackDataTypeId());
			            		} 
			            		else
			            			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_commentRequired), Toast.LENGTH_LONG).show();
			            	}catch(Exception ex){
			            		new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"includeCommentToUserTrackByClient.setOnClickListener");
			            	}
			            }
			        });
	
			        // Cancel also gets its own listener because the default one was replaced with
			        // null.
			        Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			        button2.setOnClickListener(new View.OnClickListener() {
	
			            @Override
			            public void onClick(View view) {
			            	alertDialog.dismiss();
			            }
			        });    
			    }
			});		
	
			// Show triggers onShow, which wires the buttons.
			alertDialog.show();
		}catch(Exception ex){
			new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"includeCommentToUserTrackByClientOffice");
 	    }
	}
	
	
	/**
	 * Comment editor for a record that was just inserted, prefilled with comment. OK saves then
	 * syncs; Cancel syncs without saving, so the record is synced either way.
	 */
	public static void includeCommentToUserTrackByClient(final Activity activity, final UserTrackByClient entity, final String comment)
	{
		final EditText input = new EditText(activity);
		input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// Prefilled with the record's comment, empty right after an insert.
		input.setText(comment);
		
		new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_comments))
        .setMessage(activity.getString(R.string.catalogMainBaseActivity_msg_insertComments))
        .setView(input)
        .setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_acept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try{            		
            		String helperValue = "";
            		if(input.getText() != null)
            			helperValue = input.getText().toString();
		    		// A null text becomes an empty comment.
		    		new UserTrackByClientProvider(activity.getApplicationContext()).UpdateComments(entity, helperValue);
		    		
		    		// The record's type decides whether the offline reset can run.
		    		syncUserTrackByClients(activity, false, entity.getUserTrackDataTypeId());		    		
            	}catch(Exception ex){
            		log.RegError(ex,"includeCommentToUserTrackByClient.setOnClickListener");
            	}
            }
        }).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Cancel still syncs, since the record was inserted before this dialog opened.
            	syncUserTrackByClients(activity, false, entity.getUserTrackDataTypeId());
            }
        }).show();				
	}

    /**
     * Dialog for adding a to-do for the client: a date picker, a description and Save. Save checks
     * for a non-empty description of at most 250 characters and a target date not before today,
     * inserts the task with a fresh id, starts a to-do sync and closes; a failed check only shows
     * a message.
     */
    private static void popUpClientByUserToDoAddSection(final Activity activity, final Client clientSelected) {
        try {
            // Final because the Save and Cancel listeners close it.
            final Dialog popUpClientByUserToDoAddDialog = new Dialog(activity);
            popUpClientByUserToDoAddDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popUpClientByUserToDoAddDialog.getWindow().setGravity(Gravity.CENTER);
            popUpClientByUserToDoAddDialog.setContentView(R.layout.client_by_user_to_do_task_add);

            final TextView lbDateSelected = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_lbDateSelected);
            lbDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // The label starts with today's date, matching targetDateSelected set just below.
            lbDateSelected.setText(CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date));

            // Reset on each open so an earlier dialog's date is not carried over.
            targetDateSelected = new Date();

            DatePicker dpDate = (DatePicker) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_dpDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.setTime(targetDateSelected);
            // The picker starts on the target date; its listener keeps targetDateSelected and the
            // label in step.
            dpDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            try {
                                // Only the date fields are set, so the stored date keeps the time
                                // of day at which it was changed.
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, monthOfYear, dayOfMonth);
                                targetDateSelected = cal.getTime();
                                lbDateSelected.setText(CustomDate.ConvertDateToString(cal.getTime(), CustomDate.DateType.Date));
                            } catch (Exception _err) {
                                log.RegError(_err, "popUpClientByUserToDoAddSection.beginDatePicker.onDateChanged");
                            }
                        }
                    });

            TextView title = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_lbTitle);
            title.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            final TextView txtDescriptionTask = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_txtDescriptionTask);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The description box starts with the keyboard closed.
            imm.hideSoftInputFromWindow(txtDescriptionTask.getWindowToken(), 0);

            Button btnSave = (Button) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_btnSave);
            btnSave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String description = "";
                        boolean isContinue = true;

                        // The box is looked up again inside the listener.
                        TextView txtDescriptionTask = (TextView) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_txtDescriptionTask);
                        if (txtDescriptionTask.getText() != null) {
                            description = txtDescriptionTask.getText().toString();
                        }

                        // Checks run in order and only the first failure shows a message: an empty
                        // text stops before the length check reports.
                        if (description.length() == 0) {
                            CustomMsg.showMsg(activity, activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle),
                                    activity.getString(R.string.catalogMainBaseActivity_msg_taskRequired));
                            isContinue = false;
                        }

                        // More than 250 characters fails, unless an earlier check already did.
                        if (description.length() > 250) {
                            if (isContinue) {
                                CustomMsg.showMsg(activity, activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle),
                                        activity.getString(R.string.catalogMainBaseActivity_msg_taskLenghValidation));
                                isContinue = false;
                            }
                        }

                        ClientByUserToDo clientByUserToDo = new ClientByUserToDo();
                        // Dates are compared by day: both are formatted as yyyyMMdd and parsed
                        // back, dropping the time.
                        SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMdd");
                        clientByUserToDo.setCreationDate(new Date());
                        clientByUserToDo.setTargetDate(targetDateSelected);

                        // A target of yesterday is rejected and today is allowed, whatever the
                        // time of day.
                        if (dformat.parse(CustomDate.ConvertDateToString(clientByUserToDo.getTargetDate(), CustomDate.DateType.yyyyMMdd)).compareTo(dformat.parse(CustomDate.ConvertDateToString(clientByUserToDo.getCreationDate(), CustomDate.DateType.yyyyMMdd))) < 0 && isContinue) {
                            CustomMsg.showMsg(activity, activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle),
                                    activity.getString(R.string.catalogMainBaseActivity_msg_targetDatedontBeMinorCurrentDate));
                            isContinue = false;
                        }

                        // Id, description, client, company and user are set only after all checks
                        // pass.
                        if (isContinue) {
                            clientByUserToDo.setClientByUserToDoId(UUID.randomUUID().toString());
                            clientByUserToDo.setDescription(description);
                            clientByUserToDo.setClientId(clientSelected.getClientId());
                            clientByUserToDo.setCompanyId(AccountManager.companyId);
                            clientByUserToDo.setUsername(AccountManager.username);

                            ClientByUserToDoProvider clientByUserToDoProvider = new ClientByUserToDoProvider(activity.getApplicationContext());
                            // After the insert the sync runs with offline load on, so without a
                            // network the list reloads from the local database.
                            clientByUserToDoProvider.Insert(clientByUserToDo);

                            //then proceed to sync this info
                            CatalogMainBaseActivity.SyncClientByUsersToDo(activity, clientSelected, true);

                            // Closed only when the task was saved; a failed check keeps it open.
                            popUpClientByUserToDoAddDialog.dismiss();
                        }
                    } catch (Exception e) {
                        new CustomError(activity.getApplicationContext(), LOG_TAG)
                                .RegError(e, "btnNew.onClick");
                    }
                }
            });

            Button btnCancel = (Button) popUpClientByUserToDoAddDialog.findViewById(R.id.clientByUserToDoTaskAdd_btnCancel);
            btnCancel.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without saving.
                    popUpClientByUserToDoAddDialog.dismiss();
                }
            });

            popUpClientByUserToDoAddDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpClientByUserToDoAddSection");
        }
    }

    /**
     * Date dialog for the scheduled-client list. The chosen day goes to
     * SessionManager.userScheduleByClientDateSelected, and Search turns on schedule mode and opens
     * the client popup, which then lists the clients scheduled for that day.
     */
    private static void popUpUserScheduleByClientDatePickerSection(final Activity activity, final Dialog moreOptionSectionDialog) {
        try {
            final Dialog dateRangePickerSectionDialog = new Dialog(activity);
            dateRangePickerSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dateRangePickerSectionDialog.getWindow().setGravity(Gravity.CENTER);
            dateRangePickerSectionDialog.setContentView(R.layout.user_schedule_by_client_date_picker);

            final TextView lbDateSelected = (TextView) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_lbDateSelected);
            lbDateSelected.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // Needs SessionManager.userScheduleByClientDateSelected already set; its value starts
            // both the label and the picker.
            lbDateSelected.setText(CustomDate.ConvertDateToString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.Date));

            DatePicker dpDate = (DatePicker) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_dpDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // The picker starts on the stored date; earlier picks carry over between openings.
            cal.setTime(SessionManager.userScheduleByClientDateSelected);
            dpDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            try {
                                Calendar cal = Calendar.getInstance();
                                cal.set(year, monthOfYear, dayOfMonth);
                                // The choice is stored at once, so closing with Leave still keeps
                                // it.
                                SessionManager.userScheduleByClientDateSelected = cal.getTime();
                                lbDateSelected.setText(CustomDate.ConvertDateToString(
                                        SessionManager.userScheduleByClientDateSelected,
                                        CustomDate.DateType.Date));
                            } catch (Exception _err) {
                                log.RegError(_err, "popUpUserScheduleByClientDatePickerSection.beginDatePicker.onDateChanged");
                            }
                        }
                    });

            TextView title = (TextView) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_lbTitle);
            title.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            Button btnSearch = (Button) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_btnSearch);
            btnSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Schedule mode is set before the client popup opens because that popup reads
                    // it to choose its list.
                    dateRangePickerSectionDialog.dismiss();
                    SessionManager.isUserScheduleByClientActivated = true;
                    popUpClientSection(activity, moreOptionSectionDialog);
                }
            });

            Button btnLeave = (Button) dateRangePickerSectionDialog.findViewById(R.id.userScheduleByClientDatePicker_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leave closes this dialog and does not open the client list.
                    dateRangePickerSectionDialog.dismiss();
                }
            });

            dateRangePickerSectionDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpUserScheduleByClientDatePickerSection");
        }
    }

    /**
     * Starts a to-do sync. Offline, it either reloads the to-do list from the local database
     * (isOffLineLoad) or shows a no-connection toast. Online, it flags the list for refresh with
     * the current filter and lets SyncActivity sync.
     */
    public static void SyncClientByUsersToDo(Activity _activity, Client clientSelected,
                                             boolean isOffLineLoad) {
        try {
            //ask if there is connectivity
            if (!CustomNetwork.isNetworkAvailable(_activity.getApplicationContext())) {
                // An offline reload is only asked for right after a local insert.
                if (isOffLineLoad) {
                    // Uses the shared filter, so the reload keeps whatever Pending or All was
                    // chosen.
                    new loadClientByUserToDo(_activity, "", toDoTypeSearch, clientSelected).execute();
                } else {
                    // A manual sync without a network only reports it.
                    Toast.makeText(_activity.getApplicationContext(), _activity.getString(R.string.loginActivity_msg_internetConextionNotFound), Toast.LENGTH_LONG).show();
                }
            } else {
                // The flags tell the to-do screen to reload with the current filter after syncing.
                SessionManager.clientByUserToDoActivity_refreshInfo = true;
                SessionManager.clientByUserToDoActivity_typSearch = toDoTypeSearch;
                CustomTelephonyManager customTelephonyManager
                        = new CustomTelephonyManager();
                String androidId = customTelephonyManager.GetUUID(_activity);
                // The device UUID identifies the device to the sync.
                SyncActivity.syncClientByUsersToDo(_activity, androidId, false);
            }
        } catch (Exception _ex) {
            new CustomError(_activity.getApplicationContext(), LOG_TAG)
                    .RegError(_ex, "SyncClientByUsersToDo");
        }
    }

    /**
     * To-do popup for the client: search box, Pending and All radio buttons, a New button, a sync
     * icon and the list. The popup's views and the adapter are stored in static fields that
     * loadClientByUserToDo fills, so results always go to the most recently opened popup.
     */
    static private void popUpClientByUserToDoSection(final Activity activity, final Client clientSelected) {
        try {
            final Dialog toDoSectionDialog;
            toDoSectionDialog = new Dialog(activity);
            toDoSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            toDoSectionDialog.getWindow().setGravity(Gravity.CENTER);

            // The phone layout is chosen on phones.
            if (SessionManager.isPhone(activity.getApplicationContext())) {
                toDoSectionDialog.setContentView(R.layout.simple_list_layout_phone);
            } else {
                toDoSectionDialog.setContentView(R.layout.simple_list_layout);
            }

            LinearLayout searchSection = (LinearLayout)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
            searchSection.setVisibility(LinearLayout.VISIBLE);
            TextView txtSearchClientPopUp = (TextView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
            // Stored statically so loadClientByUserToDo and the cancel icon can reach the box.
            toDoPopUp_txtSearch = txtSearchClientPopUp;
            txtSearchClientPopUp.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // Also static; the search and cancel listeners use it for toasts and the keyboard.
            toDoPopUp_activity = activity;

            // New opens the add dialog, which inserts and syncs on save.
            final Button btnNew = (Button) toDoSectionDialog.findViewById(R.id.simpleListLayout_btnNew);
            btnNew.setVisibility(View.VISIBLE);
            btnNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        popUpClientByUserToDoAddSection(activity, clientSelected);
                    } catch (Exception e) {
                        new CustomError(activity.getApplicationContext(), LOG_TAG)
                                .RegError(e, "btnNew.onClick");
                    }
                }
            });

            // The sync icon follows the icon pattern: DOWN darkens, UP syncs and clears, CANCEL
            // clears; here each case ends in a break.
            final ImageView imgSync = (ImageView) toDoSectionDialog.findViewById(R.id.simpleListLayout_imgSync);
            imgSync.setVisibility(View.VISIBLE);
            imgSync.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View vw, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imgSync.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            vw.invalidate();
                            break;
                        // A manual sync passes false, so offline it only shows the no-connection
                        // toast.
                        case MotionEvent.ACTION_UP:
                            //ask if there is conectivity
                            CatalogMainBaseActivity.SyncClientByUsersToDo(activity, clientSelected, false);
                            // The tint is cleared explicitly because UP does not fall through
                            // here.
                            imgSync.getDrawable().clearColorFilter();
                            imgSync.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            imgSync.getDrawable().clearColorFilter();
                            imgSync.invalidate();
                            break;
                    }
                    return true;
                }
            });

            Button btnSearchPopUp = (Button)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);
            btnSearchPopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Trimmed and lowercased before searching.
                        String tempSearch = toDoPopUp_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                        // An empty query only shows a toast; it does not reload the list.
                        if (tempSearch.length() > 0) {
                            // Only this search uses the typed text. The radio buttons and the
                            // cancel icon reload the whole list.
                            new loadClientByUserToDo(activity, tempSearch, toDoTypeSearch, clientSelected).execute();
                        } else {
                            Toast.makeText(toDoPopUp_activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception _ex) {

                    }
                }
            });

            RadioButton simpleListLayout_rbtn1 = (RadioButton)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_rbtn1);
            // Pending sets the shared filter and reloads with no search text.
            simpleListLayout_rbtn1.setText(activity.getString(R.string.catalogMainBaseActivity_msg_rbtnPending));
            simpleListLayout_rbtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean checked = ((RadioButton) v).isChecked();

                        if (checked) {
                            // The filter is changed before the reload, which reads it.
                            toDoTypeSearch = EnumAndConst.ToDoTypeSearch.ByPending;
                            new loadClientByUserToDo(activity, "", toDoTypeSearch, clientSelected).execute();
                        }
                    } catch (Exception _ex) {

                    }
                }
            });

            RadioButton simpleListLayout_rbtn2 = (RadioButton)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_rbtn2);
            simpleListLayout_rbtn2.setText(activity.getString(R.string.catalogMainBaseActivity_msg_radioBtnAll));//All
            simpleListLayout_rbtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        boolean checked = ((RadioButton) v).isChecked();

                        if (checked) {
                            // All follows the same pattern with ByAll.
                            toDoTypeSearch = EnumAndConst.ToDoTypeSearch.ByAll;
                            new loadClientByUserToDo(activity, "", toDoTypeSearch, clientSelected).execute();
                        }
                    } catch (Exception _ex) {

                    }
                }
            });

            ImageView imgSearchCancelPopUp = (ImageView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);
            imgSearchCancelPopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Hide the screen keyboard
                        InputMethodManager imm = (InputMethodManager) toDoPopUp_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is closed before the reload.
                        imm.hideSoftInputFromWindow(toDoPopUp_txtSearch.getWindowToken(), 0);

                        // The box is cleared first, then the whole list is reloaded, dropping
                        // the typed filter.
                        toDoPopUp_txtSearch.setText("");
                        new loadClientByUserToDo(activity, "", toDoTypeSearch, clientSelected).execute();
                    } catch (Exception _ex) {
                    }
                }
            });

            LinearLayout name_section = (LinearLayout)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_llNameSection);
            // The name section loses its background and margins in this popup.
            name_section.setBackground(null);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) name_section.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);

            // Set before the first load below so the initial list shows pending tasks.
            toDoTypeSearch = EnumAndConst.ToDoTypeSearch.ByPending; //Default one

            // Stored statically for loadClientByUserToDo.
            toDoPopUp_list = (ListView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_listview);
            ViewGroup.MarginLayoutParams listViewlayoutParam = (ViewGroup.MarginLayoutParams) toDoPopUp_list.getLayoutParams();
            listViewlayoutParam.setMargins(0, 0, 0, 0);

            // The first list is read synchronously on the UI thread with an empty search.
            ClientByUserToDoProvider clientToDoProvider = new ClientByUserToDoProvider(activity.getApplicationContext());
            // This adapter is reused by later loads, which only replace its list.
            toDoPopUp_adapter = new ClientByUserToDoAdapter(activity, clientToDoProvider
                    .GetAllSearch("", clientSelected.getClientId(), AccountManager.companyId, AccountManager.username, toDoTypeSearch), clientSelected);
            CustomListAnimation.setAdapter(toDoPopUp_list, toDoPopUp_adapter);

            TextView popUpLbTitle = (TextView)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            popUpLbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            popUpLbTitle.setText(activity.getString(R.string.catalogMainBaseActivity_msg_taskstTitle));

            Button btnLeave = (Button)
                    toDoSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Leave closes the popup; the static handles keep pointing to its
                            // views.
                            toDoSectionDialog.dismiss();
                        }
                    }
            );

            toDoSectionDialog.show();
        } catch (Exception e) {
            log.RegError(e, "popUpClientByUserToDoSection");
        }
    }

	/**
	 * More-options dialog: the client part filled by setClientSelectedConfiguration, the
	 * price-list section, and optional icons for client files, schedule and to-dos. With start
	 * true the close button also continues into the licensed main screen, provided the visit rule
	 * is met, and a view-only-catalog button can appear.
	 */
	public static void popUpMoreOptionsSection(final Activity activity, final boolean start) 
	{
		
		try {
		    // Final because several listeners close it or pass it on.
		    final Dialog moreOptionSectionDialog=new Dialog(activity);
			moreOptionSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			moreOptionSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if(SessionManager.isPhone(activity.getApplicationContext()))
				moreOptionSectionDialog.setContentView(R.layout.catalog_main_more_option_layout_phone);
			else
				moreOptionSectionDialog.setContentView(R.layout.catalog_main_more_option_layout);

			// CustomFindByView is tied to this dialog, so its lookups search the dialog's views.
			CustomFindByView fb=new CustomFindByView(moreOptionSectionDialog,activity); 
					
			fb.getTextView_custom(R.id.catalogMainMoreOptionLayout_lbTitle);
					
			// The close button's action depends on start.
			Button btn=fb.getButtonCustom(R.id.catalogMainMoreOptionLayout_btnLeave);
					btn.setText(activity.getString(R.string.catalogMainBaseActivity_msg_close));
					btn.setOnClickListener(new View.OnClickListener() 
					{
						
						@Override
						public void onClick(View v) {
							// On the starting path a client marked to buy is needed; if the lookup
							// throws, the exception is swallowed and the dialog just closes.
							if(start){
								try 
								{
									ClientProvider clientProvider = new ClientProvider(
											activity.getApplicationContext());
									// Read at tap time so a client chosen in this dialog counts.
									Client clientSelected = clientProvider
											.GetSelectedToBuy(AccountManager.companyId);
									
									AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity,AccountManager.accountId);
									// With the GPS-to-login setting on, a client without an
									// arrival record cannot continue.
									if(accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice()) {
										String msg=(activity.getString(R.string.catalogMainBaseActivity_msg_insertClientVisitToContinue));
										// The message also mentions the office point when a
										// central office client is configured.
										if (accountSettingDefault.getFalcon_clientCentralOffice().length()>0) {
											msg = msg + activity.getString(R.string.catalogMainBaseActivity_msg_orInsertOfficePoint);
										}
										
										// Continue does nothing and leaves both dialogs open, Back
										// closes the more-options dialog; return skips the dismiss
										// and the navigation below.
										if (clientSelected.getUserTrackByClientId() == null) {
											AlertDialog.Builder alert = new AlertDialog.Builder(activity);
											alert.setTitle(activity.getString(R.string.catalogMainBaseActivity_msg_infoRequired)).setMessage(msg).setPositiveButton(activity.getString(R.string.catalogMainBaseActivity_msg_continue),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).setNegativeButton(activity.getString(R.string.catalogMainBaseActivity_msg_back),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Back closes the options dialog and leaves the user
															// where they were.
															moreOptionSectionDialog.dismiss();
														}
													}).show();
											// Stops here so neither main screen opens.
											return;
										}
									}
									
									// The license's application id picks the screen; the catalog
									// path reloads catalog settings first.
									if(AccountManager.license.getApplicationId().equals(new EnumAndConst().catalogApplication)) {
										//Para obtener la configuración default
										SessionManager.catalogSettingDefault=new CatalogSettingDefault(activity, AccountManager.catalogId);
										// The new screen opens and the current one finishes.
										Intent intent = new Intent(activity.getApplicationContext(),CatalogMainActivity.class);
										activity.startActivity(intent);
										activity.finish();
									}
									
									// Separate if: at most one of the two ids matches.
									if(AccountManager.license.getApplicationId().equals(new EnumAndConst().falconSaleApplication)) {
										Intent intent = new Intent(activity.getApplicationContext(),InvoiceMainActivity.class);
										activity.startActivity(intent);
										activity.finish();
									}
									
								} 
								catch(Exception e){
								}
							}
							// Runs for both start values, except after the visit-required return.
							moreOptionSectionDialog.dismiss();
						}
					});
					
		    // Fills the client part first; with no client marked to buy that part is hidden.
		    setClientSelectedConfiguration(activity,moreOptionSectionDialog);			
					
			
			//Listas de precios
		    final TextView txtListPrice=fb.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtListPrice);
			// Cleared first so a missing list leaves it empty.
			txtListPrice.setText("");
			
			StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(activity.getApplicationContext());
			try {
				// Throws GeneralException when no list is set to buy; the label then stays empty.
				StockItemListPrice stockItemListPrice=stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
				txtListPrice.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
			}catch (GeneralException e){
			}
			
			//CLIENT IMAGES BY USER
			if(new AccountSettingDefault(activity, AccountManager.accountId).getCatalogMain_isClientFileByUserActivated()){
				// Client files need a client marked to buy and, when the visit setting is on, an
				// arrival record.
				ImageView img=fb.getImageView(R.id.catalogMainMoreOptionLayout_imgPhotoCamera);
				img.setVisibility(View.VISIBLE);
				img.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							ImageView view = (ImageView) v;
							view.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
							break;
						}
						// UP has no break and falls into CANCEL, which clears the tint.
						case MotionEvent.ACTION_UP: {
							
									try 
									{
										Context context = activity.getApplicationContext();
										ClientProvider clientProvider = new ClientProvider(context);
										Client clientSelected = clientProvider
												.GetSelectedToBuy(AccountManager.companyId);
										
										// With the visit setting on and no arrival recorded, only
										// a message is shown.
										if (new AccountSettingDefault(activity,AccountManager.accountId).getCatalogMain_isClientFileByUserVisitRequiredActivated() && clientSelected.getUserTrackByClientId()==null) 
										{
											CustomMsg.showMsg(activity,
													activity.getString(R.string.catalogMainBaseActivity_msg_clients),
													activity.getString(R.string.catalogMainBaseActivity_msg_clientVisitRequired));
										}
										else 
										{
											Intent intent = new Intent(activity,CatalogClientFilesGridByGroupActivity.class);
											activity.startActivity(intent);
										}
									} 
									catch (Exception e) 
									{
										try{
											// No client marked to buy ends up here with a message.
											CustomMsg.showMsg(activity,
												activity.getString(R.string.catalogMainBaseActivity_msg_clients),
												activity.getString(R.string.catalogMainBaseActivity_msg_insertClientToGetImages));
									
									}catch(Exception ex){}
								}
							}
						// Reached from UP as well, clearing the tint after the action.
						case MotionEvent.ACTION_CANCEL: {
							ImageView view = (ImageView) v;
							view.getDrawable().clearColorFilter();
							view.invalidate();
							break;
						}
						}
						return true;
					}
				});
			}
			
			//USER SCHEDULE BY CLIENT
			if(new AccountSettingDefault(activity,AccountManager.accountId).getCatalogMain_isUserScheduleByClientActivated()) {
				// Schedule opens the date dialog; UP falls into CANCEL to clear the tint.
				ImageView imgSchedule=fb.getImageView(R.id.catalogMainMoreOptionLayout_imgSchedule);
				imgSchedule.setVisibility(View.VISIBLE);
				imgSchedule.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) 
						{
						case MotionEvent.ACTION_DOWN: 
						{
							ImageView view = (ImageView) v;
							view.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: 
						{
							// The date dialog later opens the client popup in schedule mode.
							popUpUserScheduleByClientDatePickerSection(activity,moreOptionSectionDialog);
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							ImageView view = (ImageView) v;
							view.getDrawable().clearColorFilter();
							view.invalidate();
							break;
						}
						}
						return true;
					}
				});
			}
			
			if(new AccountSettingDefault(activity,AccountManager.accountId).getCatalogMain_isClientByUserToDoActivated()) {
				// The to-do icon opens the task popup for the client marked to buy.
				ImageView imgSchedule=fb.getImageView(R.id.catalogMainMoreOptionLayout_imgToDo);
				imgSchedule.setVisibility(View.VISIBLE);
				imgSchedule.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						try 
						{
							// The whole switch is wrapped so any failure shows a message and
							// clears the tint.
							switch (event.getAction()) 
							{
							case MotionEvent.ACTION_DOWN: 
							{
								ImageView view = (ImageView) v;
								view.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
								view.invalidate();
								break;
							}
							case MotionEvent.ACTION_UP: 
							{
								try 
								{
									ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
									// GetSelectedToBuy throws GeneralException when no client is
									// marked to buy.
									popUpClientByUserToDoSection(activity,clientProvider.GetSelectedToBuy(AccountManager.companyId));
								} 
								catch (GeneralException e) 
								{
									// The no-client message shown here is the same one used for
									// client images.
									CustomMsg.showMsg(activity,
											activity.getString(R.string.catalogMainBaseActivity_msg_clients),
											activity.getString(R.string.catalogMainBaseActivity_msg_insertClientToGetImages));
								}
							}
							case MotionEvent.ACTION_CANCEL: 
							{
								ImageView view = (ImageView) v;
								view.getDrawable().clearColorFilter();
								view.invalidate();
								break;
							}
							}
						}catch(Exception ex){
							// Other errors are logged and reported, and the tint is cleared in
							// case UP did not reach CANCEL.
							new CustomError(activity.getApplicationContext(),CatalogMainBaseActivity.LOG_TAG).RegError(ex, "ImageView.onTouch");
							CustomMsg.showMsg(activity,
									activity.getString(R.string.catalogMainBaseActivity_msg_clients),
									activity.getString(R.string.catalogMainBaseActivity_msg_dontShowTaskList));
							ImageView view = (ImageView) v;
							if(view!=null)
							{
								view.getDrawable().clearColorFilter();
								view.invalidate();
							}
						}
						return true;
					}
				});
			}
			
			// Select client turns off schedule mode so the popup lists all clients.
			Button btnSelectClient=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnSelectClient);
			btnSelectClient.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN: 
						{
							Button view = (Button) v;
								view.setBackgroundResource(R.color.gray);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: 
						{
							try
							{
								// Cleared before the popup, which reads it to choose its list.
								SessionManager.isUserScheduleByClientActivated=false;
								popUpClientSection(activity,moreOptionSectionDialog);
							} catch (Exception e) {
								log.RegError(e, "btnSelectClient.setOnClickListener");
							}
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							Button view = (Button) v;
							view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
							view.invalidate();
							break;
						}
					}
					return true;

				}
			});
			
			
			// The office button appears only when the setting names a client that exists.
			Button btnInsertGpsPointOffice=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnInsertGpsPointOffice);
			// An empty setting hides the button.
			String clientCentralOffice = new AccountSettingDefault(activity,AccountManager.accountId).getFalcon_clientCentralOffice();
			if(clientCentralOffice.length()>0){
				try {
					final ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
					// The id is lowercased before the lookup; a missing client throws
					// GeneralException and hides the button.
					final Client clientCentralOffice1 = clientProvider.GetByPK(clientCentralOffice.toLowerCase());
					btnInsertGpsPointOffice.setVisibility(View.VISIBLE);
					btnInsertGpsPointOffice.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							try{
								switch (event.getAction())
								{
									case MotionEvent.ACTION_DOWN: 
									{
										Button view = (Button) v;
											view.setBackgroundResource(R.color.gray);
										view.invalidate();
										break;
									}
									case MotionEvent.ACTION_UP: 
									{
											// UP falls into CANCEL, which restores the button
											// shape after recording.
											insertGPSPositionToUserTrackByClientOffice(activity,clientProvider,clientCentralOffice1);
									}
									case MotionEvent.ACTION_CANCEL: 
									{
										Button view = (Button) v;
										view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
										view.invalidate();
										break;
									}
								}
							}catch(Exception ex){
								new CustomError(activity.getApplicationContext(),CatalogMainBaseActivity.LOG_TAG).RegError(ex, "btnInsertGpsPointOffice.setOnTouchListener");
								CustomMsg.showMsg(activity,
										activity.getString(R.string.catalogMainBaseActivity_msg_officeRegister),
										activity.getString(R.string.catalogMainBaseActivity_msg_dontRegisterOffice));
								Button view = (Button) v;
								if(view!=null) {
									view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
									view.invalidate();
								}
							}
							return true;
	
						}
					});
				}catch (GeneralException e) {
					// A configured office client that cannot be found hides the button.
					btnInsertGpsPointOffice.setVisibility(View.GONE);
				}
			}else{
				btnInsertGpsPointOffice.setVisibility(View.GONE);
			}
			
			// Opens the price-list popup; UP falls into CANCEL to restore the button.
			Button btnSelectListPrice=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnSelectListPrice);
			btnSelectListPrice.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN: 
						{
							Button view = (Button) v;
								view.setBackgroundResource(R.color.gray);
							view.invalidate();
							break;
						}
						case MotionEvent.ACTION_UP: 
						{
							try
							{
								// The popup writes the chosen list back into this dialog's label.
								popUpListPriceSection(activity, moreOptionSectionDialog);
							} catch (Exception e) {
								log.RegError(e, "btnSelectListPrice.setOnClickListener");
							}
						}
						case MotionEvent.ACTION_CANCEL: 
						{
							Button view = (Button) v;
							view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
							view.invalidate();
							break;
						}
					}
					return true;
				}
			});
			
			// The number of price lists decides the section: none hides it, one shows it without
			// the choose button, two or more show the button.
			List<StockItemListPrice> listPrice=stockItemListPriceProvider.GetAll(AccountManager.catalogId);
			// Any list at all makes the section visible.
			if(listPrice.size()>0) {
				LinearLayout llListPriceSection=(LinearLayout)moreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_llListPriceSection);
				// The section is shown before the button's state is set.
				llListPriceSection.setVisibility(View.VISIBLE);

				fb.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtListPrice);

				// Only offer a choice when there is more than one price list
				if(listPrice.size()>1)
					btnSelectListPrice.setVisibility(View.VISIBLE);
				else
					btnSelectListPrice.setVisibility(View.INVISIBLE);
			
			}else{
				LinearLayout ll;
				ll=(LinearLayout)moreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_llListPriceSection);
				// No lists removes the whole section.
				ll.setVisibility(View.GONE);
			}
		
			
			//BUTTON TO ONLY SHOW CATALOG
			Button btnTOnlyViewCatalog=fb.getButtonSmall(R.id.catalogMainMoreOptionLayout_btnEnterToViewCatalog);
			// View-only shows only on the starting path with its setting on, and it also relabels
			// the select-client button.
			if(new AccountSettingDefault(activity,AccountManager.accountId).getFalcon_isButtonToOnlyViewCatalogActivated() && start) {
				btnTOnlyViewCatalog.setVisibility(View.VISIBLE);
				
				// The select-client label changes only alongside the view-only button.
				btnSelectClient.setText(activity.getString(R.string.catalogMainBaseActivity_msg_clientSelect));
				
				btnTOnlyViewCatalog.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						switch (event.getAction()) 
						{
							case MotionEvent.ACTION_DOWN: 
							{
								Button view = (Button) v;
									view.setBackgroundResource(R.color.gray);
								view.invalidate();
								break;
							}
							case MotionEvent.ACTION_UP: 
							{
								// Opens the main screen for the licensed application without
								// requiring a client; catalog reloads its settings first.
								if(AccountManager.license.getApplicationId().equals(new EnumAndConst().catalogApplication)) {
									SessionManager.catalogSettingDefault=new CatalogSettingDefault(activity, AccountManager.catalogId);
									Intent intent = new Intent(activity.getApplicationContext(),CatalogMainActivity.class);
									activity.startActivity(intent);
									activity.finish();
								}
				
								if(AccountManager.license.getApplicationId().equals(new EnumAndConst().falconSaleApplication)) {
									Intent intent = new Intent(activity.getApplicationContext(),InvoiceMainActivity.class);
									activity.startActivity(intent);
									activity.finish();
								}
							
						}
						// UP falls into CANCEL, which restores the button shape.
						case MotionEvent.ACTION_CANCEL: 
						{
							Button view = (Button) v;
							view.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
							view.invalidate();
							break;
						}
						}
						return true;
					}
				});
			}else{
				// Hidden unless both start and the setting hold.
				btnTOnlyViewCatalog.setVisibility(View.GONE);
			}
			
			TextView t;
			t=fb.getTextView_labelBoldMediumTitle(R.id.catalogMainMoreOptionLayout_lbClient);
			
			t=fb.getTextView_labelBoldMediumTitle(R.id.catalogMainMoreOptionLayout_lbListPrices);
			
			t=fb.getTextView_textInfoMedium(R.id.catalogMainMoreOptionLayout_txtUpdateGpsPosition);
			
			// Shown only after every section is wired.
			moreOptionSectionDialog.show();
			
		}catch (Exception e) {
			new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e, "popUpMoreOptionsSection");
		}
	}
	
	
	
	
	
	
	/**
	 * Shows the about dialog; Leave only closes it.
	 */
	private static void popUpInfoSection(final Activity activity) {
		
		try {
			
		    // Final because the Leave listener closes it.
		    final Dialog infoSectionDialog=new Dialog(activity);
		    infoSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if(SessionManager.isPhone(activity.getApplicationContext()))
				infoSectionDialog.setContentView(R.layout.catalog_main_info_layout_phone);
			else
				infoSectionDialog.setContentView(R.layout.catalog_main_info_layout);
	
			CustomFindByView fb=new CustomFindByView(infoSectionDialog,activity); 
					
			TextView t=fb.getTextView_custom(R.id.catalogMainInfoLayout_lbTitle);
			
			t=fb.getTextView_custom(R.id.catalogMainInfoLayout_lbInfo);
			
			// Email
			t=fb.getTextView_custom(R.id.catalogMainInfoLayout_lbEmail);
			
			// Leave is the only action.
			Button btn=fb.getButtonCustom(R.id.catalogMainInfoLayout_btnLeave);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					infoSectionDialog.dismiss();
					
				}
			});
	
			// Errors while building are logged.
			infoSectionDialog.show();
			
		}catch (Exception e) {
			new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(e, "popUpInfoSection");
		}
	}

	/**
	 * Shows this month's sales against the goal as a circular bar, a percentage and the totals in
	 * the invoice currency. The percentage is total over goal times 100, truncated: 750 of 1000
	 * gives 75%, 333 of 1000 gives 33%, 1500 of 1000 gives 150%.
	 */
	public static void popUpSaleGoal(final Activity activity, int salesGoal){
		try{
			// Final because the Leave listener closes it.
			final Dialog saleGoalSectionDialog = new Dialog(activity);
			saleGoalSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			saleGoalSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if (SessionManager.isPhone(activity.getApplicationContext()))
			{
				saleGoalSectionDialog.setContentView(R.layout.user_sales_goal_layout);
			}
			else
			{
				saleGoalSectionDialog.setContentView(R.layout.user_sales_goal_layout);
			}
			CustomFindByView cFindByView = new CustomFindByView(saleGoalSectionDialog, activity);

			EnumAndConst enumAndConst = new EnumAndConst();

			// The goal is shown with the currency symbol of the invoice money type.
			cFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtCurvedTextSalesGoal).setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatIntegerToString(salesGoal));
			// Monthly total for the current user from the local invoice history.
			int totalSales = new InvoiceHistoryProvider(activity.getApplicationContext()).GetTotalByCurrencyMonth(AccountManager.companyId, AccountManager.username);
			int finalPercentage = 0;

			// A total of 0 or less keeps 0%.
			if (totalSales > 0) {
				// Multiplying the goal by 1.0 makes the division floating point; integer division
				// would give 0 for 750 of 1000.
				double percentage = totalSales / (salesGoal * 1.0 ) * 100;
				// The cast truncates, so 99.9 shows 99.
				finalPercentage = (int) percentage;
			}

			ProgressBar progressBarCircle = (ProgressBar) saleGoalSectionDialog.findViewById(R.id.userSalesGoalLayout_circleProgressBar);

			// ProgressBar clamps the value to its range, so 150% fills the bar while the text
			// still reads 150%.
			progressBarCircle.setProgress(finalPercentage);

			// The text keeps the exact truncated value.
			cFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtPercentage).setText(String.valueOf(finalPercentage) + "%");
			cFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtTotalPaid).setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatIntegerToString(totalSales));

			cFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtTitle);

			Button buttonLeave = cFindByView.getButtonCustom(R.id.userSalesGoalLayout_btnLeave);

			buttonLeave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saleGoalSectionDialog.dismiss();
				}
			});

			saleGoalSectionDialog.show();
		}catch (Exception ex){
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpSaleGoal");

		}
	}

	//region Static Methods
	private static void popUpListPriceSection(final Activity activity, Dialog popUpMoreOptionSectionDialog){
		// Price-list popup: picking a list writes its name into the more-options label and starts
		// setStockItemListPrice without a client id, so per-client discounts are not reapplied.
		try {
			// Final because the list and Leave listeners close it.
			final Dialog listPriceSectionDialog = new Dialog(activity);
			listPriceSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			listPriceSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if (SessionManager.isPhone(activity.getApplicationContext())){
				listPriceSectionDialog.setContentView(R.layout.simple_list_layout_phone);
			}else{
				listPriceSectionDialog.setContentView(R.layout.simple_list_layout);
			}

			// The click listener is attached before the adapter.
			ListView listview = (ListView) listPriceSectionDialog.findViewById(R.id.simpleListLayout_listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id) {
					try
					{
						// The adapter's items are StockItemListPrice objects.
						StockItemListPrice stockItemListPrice = (StockItemListPrice)listView.getItemAtPosition(position);

						TextView txtListPrice = (TextView)popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_txtListPrice);
						// The name appears at once; the task later rewrites the label with name
						// and money type.
						txtListPrice.setText(stockItemListPrice.getName());
						// Without a client id the task changes the price list only.
						new setStockItemListPrice(activity, stockItemListPrice.getStockItemListPriceId(), popUpMoreOptionSectionDialog).execute();
						listPriceSectionDialog.dismiss();
					}catch (Exception ex){
						log.RegError(ex, "lvListPrices.onItemClick");
					}
				}
			});
			// All lists of the catalog, read synchronously on the UI thread.
			CustomListAnimation.setAdapter(listview, new StockItemListPriceSimpleAdapter(activity, new StockItemListPriceProvider(activity.getApplicationContext()).GetAll(AccountManager.catalogId)));

			TextView lbTitle = (TextView)listPriceSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
			lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			lbTitle.setText(activity.getString(R.string.catalogMainBaseActivity_msg_listPrices));

			Button buttonLeave = (Button)listPriceSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
			buttonLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			buttonLeave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listPriceSectionDialog.dismiss();
				}
			});

			listPriceSectionDialog.show();
		}catch (Exception ex){
			log.RegError(ex, "popUpListPriceSection");
		}
	}

	/**
	 * Client popup: a name or code search, a cancel icon, and a list of clients, either those
	 * scheduled for the chosen day or the full list. Picking a client marks it to buy, clears
	 * per-client stock discounts, refreshes the more-options dialog's client part and chooses its
	 * price list.
	 */
	private static void popUpClientSection(final Activity activity, Dialog popUpMoreOptionSectionDialog){
		try {
			// Final because listeners close it.
			final Dialog clientSectionDialog = new Dialog(activity);

			// Each opening starts with name search.
			clientTypeSearch = EnumAndConst.ClientTypeSearch.ByName;

			clientSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			clientSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if (SessionManager.isPhone(activity.getApplicationContext())){
				clientSectionDialog.setContentView(R.layout.simple_list_layout_phone);
			}else{
				clientSectionDialog.setContentView(R.layout.simple_list_layout);
			}
			LinearLayout llSearchSection = (LinearLayout)clientSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
			llSearchSection.setVisibility(View.VISIBLE);

			// Stored statically for the search and cancel handlers and for loadClients.
			clientPopUp_txtSearchClient = (TextView) clientSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
			clientPopUp_txtSearchClient.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			// Stored statically so the handlers use it.
			clientPopUp_clientActivity = activity;

			Button btnSearch = (Button)clientSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Trimmed and lowercased; empty only shows a toast.
					String strSearch = clientPopUp_txtSearchClient.getText().toString().trim().toLowerCase(Locale.getDefault());
					if (strSearch.length() > 0) {
						InputMethodManager imm = (InputMethodManager) clientPopUp_clientActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(clientPopUp_txtSearchClient.getWindowToken(), 0);

						// The search reads schedule mode itself to choose its source.
						new loadClients(clientPopUp_clientActivity, strSearch, clientTypeSearch).execute();
					} else {
						Toast.makeText(clientPopUp_clientActivity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch), Toast.LENGTH_LONG).show();
					}
				}
			});

			RadioButton rBtnByName = (RadioButton) clientSectionDialog.findViewById(R.id.simpleListLayout_rbtn1);
			rBtnByName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only changes the mode; no search starts.
					if (((RadioButton) v).isChecked()) {
						clientTypeSearch = EnumAndConst.ClientTypeSearch.ByName;
					}
				}
			});

			RadioButton rBtnByCode = (RadioButton) clientSectionDialog.findViewById(R.id.simpleListLayout_rbtn2);
			rBtnByCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((RadioButton) v).isChecked()) {
						clientTypeSearch = EnumAndConst.ClientTypeSearch.ByCode;
					}
				}
			});

			// Cancel clears the box and reloads the unfiltered list.
			ImageView imgSearchCancel = (ImageView)clientSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);
			imgSearchCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) clientPopUp_clientActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(clientPopUp_txtSearchClient.getWindowToken(), 0);

					clientPopUp_txtSearchClient.setText("");
					// An empty search reloads the base list.
					new loadClients(clientPopUp_clientActivity, "", clientTypeSearch).execute();
				}
			});

			// Stored statically for loadClients.onPostExecute.
			clientPopUp_clientList = (ListView) clientSectionDialog.findViewById(R.id.simpleListLayout_listview);

			// Schedule mode lists the clients scheduled by the user, with check boxes shown.
			if (SessionManager.isUserScheduleByClientActivated) {
				ClientSimpleAdapter clientSimpleAdapter = new ClientSimpleAdapter(activity, new ClientProvider(activity.getApplicationContext()).GetAllByUserSchedule(AccountManager.companyId));
				// Check boxes appear only in schedule mode.
				clientSimpleAdapter.setShowCheckBoxActivated();
				clientPopUp_simpleClientAdapter = clientSimpleAdapter;
			}else{
				// The full list uses the same GetAll arguments as loadClients' empty search, so
				// cancel returns the same set.
				clientPopUp_simpleClientAdapter = new ClientSimpleAdapter(activity, new ClientProvider(activity.getApplicationContext()).GetAll(AccountManager.companyId, " limit 100"), new AccountSettingDefault(activity, AccountManager.AccountId(activity.getApplicationContext())).getFalcon_isGradeIndicatorActivated());
			}

			clientPopUp_clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id) {
					try {
						// The adapter's items are Client objects.
						Client client = (Client) listView.getItemAtPosition(position);

						LinearLayout llListPricesSection = (LinearLayout)popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_llListPriceSection);
						Button btnListPriceSelection = (Button) popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_btnSelectListPrice);

						TextView txtClient = (TextView) popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_txtClient);
						txtClient.setText(client.getClientCode() + " - " + client.getName());

						// Marks this client to buy, which every later GetSelectedToBuy call
						// returns.
						new ClientProvider(activity.getApplicationContext()).UpdateIsToBuy(AccountManager.companyId, client.getClientId(), true);

						// Per-client discounts of the previous client are cleared from the stock
						// items before the new client's price list and discounts apply.
						new StockItemProvider(activity.getApplicationContext()).UpdateClearDiscountByClients(AccountManager.catalogId);
						// The client part of the dialog is refilled for the new client.
						setClientSelectedConfiguration(activity, popUpMoreOptionSectionDialog);

						AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

						try {
							// Throws GeneralException when the client has no own price lists; the
							// catch below handles that.
							List<StockItemListPriceByClient> stockItemListPriceByClients = new StockItemListPricesByClientProvider(activity.getApplicationContext()).GetListPriceByClientId(client.getClientId());

							// An empty list hides the section.
							if (stockItemListPriceByClients.size() > 0) {
								llListPricesSection.setVisibility(View.VISIBLE);

								// One list shows the choose button only when public price lists
								// are enabled; two or more always show it.
								if (stockItemListPriceByClients.size() <= 1) {
									if (!accountSettingDefault.getInvoiceMain_stockItemListPricePublicActivated()) {
										btnListPriceSelection.setVisibility(View.INVISIBLE);
									}else{
										btnListPriceSelection.setVisibility(View.VISIBLE);
									}
								}else{
									btnListPriceSelection.setVisibility(View.VISIBLE);
								}
								// The first of the client's lists is applied; with a client id the
								// task also reapplies category discounts.
								new setStockItemListPrice(activity, client.getClientId(), stockItemListPriceByClients.get(0).getStockItemListPriceId(), popUpMoreOptionSectionDialog).execute();
							} else {
								// An empty result hides the section; no list is applied.
								llListPricesSection.setVisibility(View.GONE);
							}
						}catch (GeneralException gex){
							// No own lists: "-1" is applied when public lists are on, or when
							// per-client lists are on, where the section is hidden too. With
							// neither setting, nothing is applied.
							if (accountSettingDefault.getInvoiceMain_stockItemListPricePublicActivated()){
								new setStockItemListPrice(activity, client.getClientId(), "-1", popUpMoreOptionSectionDialog).execute();
							}else if (accountSettingDefault.getClientManager_isStockItemListPriceByClientActivated()){
								// Both settings apply "-1", which the task treats as no list
								// selected.
								new setStockItemListPrice(activity, client.getClientId(), "-1", popUpMoreOptionSectionDialog).execute();
								btnListPriceSelection.setVisibility(View.INVISIBLE);
								llListPricesSection.setVisibility(View.GONE);
							}

							// On this path category discounts are applied here, since the task may
							// not run; on the normal path the task applies them itself.
							if (accountSettingDefault.getInvoiceMain_isDiscountByCategoryActivated()){
								try {
									// A client without discounts throws GeneralException, which is
									// ignored.
									List<DiscountByStockCategoryByClient> arrayDiscountByStockCategoryByClient = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext()).GetByClient(client.getClientId());
									new setStockCategoryDiscount(activity, arrayDiscountByStockCategoryByClient).execute();
								}catch (GeneralException gex2){

								}
							}
						}

						// Closed only after everything above succeeded.
						clientSectionDialog.dismiss();
					} catch (Exception ex) {
						log.RegError(ex, "lvListClients.onItemClick");
					}
				}
			});
			CustomListAnimation.setAdapter(clientPopUp_clientList, clientPopUp_simpleClientAdapter);

			TextView lbTitle = (TextView)clientSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
			lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			// Schedule mode shows the chosen date in the title, and tapping the title reopens the
			// date dialog.
			if (SessionManager.isUserScheduleByClientActivated) {
				lbTitle.setText(activity.getString(R.string.catalogMainBaseActivity_msg_clients) + " [" + CustomDate.ConvertDateToString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.Date) + "]");

				// Reopening the date dialog closes the client popup first.
				lbTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clientSectionDialog.dismiss();
						popUpUserScheduleByClientDatePickerSection(activity, popUpMoreOptionSectionDialog);
					}
				});
			}else{
				lbTitle.setText(activity.getString(R.string.catalogMainBaseActivity_msg_clients));
			}

			Button buttonLeave = (Button)clientSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
			buttonLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			buttonLeave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clientSectionDialog.dismiss();
				}
			});

			clientSectionDialog.show();
		}catch (Exception ex){
			log.RegError(ex, "popUpClientSection");
		}
	}
	//endregion


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar items and circle menu positions go to the same handler; android.R.id.home
		// toggles the side panel.
		optionsItemSelected(item.getItemId());
		return true;
	}

	/**
	 * Acts on a menu position or an item id: settings, e-mail, company files, the two sort orders,
	 * all items, invoices, sync, info, panel toggle and back.
	 */
	private void optionsItemSelected(int itemId) {
		// The numbers match the BUTTON_*_ID constants, which the circle menu sends.
		final int item_settings = 0, item_toggleSide = android.R.id.home;
		final int item_emailStocks = 1, item_companyFiles = 2, item_orderByName = 3,
				item_orderByDate = 4, item_titleGrid = 5, item_shoppingCart = 6,
				item_sync = 7,item_catalogFile = 8, item_backStockItemsTitleGrid = 10;

		// Each case catches and logs its own errors.
		switch (itemId) {
			case item_settings:
				try {
					// Testing devices open settings without authentication.
					if(new CustomTelephonyManager().GetIsTestingDevice(getApplicationContext())){
						Intent i = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
						//without a selected category the settings are opened for the category screen
						if(SessionManager.stockCategoryIdSelected == null ||
								SessionManager.stockCategoryIdSelected.equals("-1")){
							i.putExtra("CalledBy", "CatalogMainCategory");
						}else{
							i.putExtra("CalledBy", "CatalogMain");
						}
						startActivity(i);
						return;
					}
					// Other devices need an administrator login for the account.
					Dialog authenticateDialog = new Dialog(this);
					if(isPhone)authenticateDialog.setContentView(R.layout.login_dialog_phone);
					else authenticateDialog.setContentView(R.layout.login_dialog);
					final CustomFindByView customFindByView = new CustomFindByView(authenticateDialog, this);
					// Called for the button's formatting; its listener is not set here.
					customFindByView.getButtonCustom(R.id.LoginDialog_btnCancel);
					Button btnLogin = customFindByView.getButtonCustom(R.id.LoginDialog_btnLogin);
					btnLogin.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							EditText username = (EditText) customFindByView.getTextView_custom(R.id.LoginDialog_txtUsername);
							EditText password = (EditText) customFindByView.getTextView_custom(R.id.LoginDialog_txtPassword);
							try{
								AdministratorProvider userDA = new AdministratorProvider(getApplicationContext());
								// Authenticates against the account with AdministratorProvider,
								// not the company's users.
								boolean authenticated = userDA.Authenticate(getApplicationContext(), AccountManager.accountId, username.getText().toString(), password.getText().toString());
								// A false result leaves the dialog open.
								if(authenticated){
									Intent intent = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
									//without a selected category the settings are opened for the category screen
									if(SessionManager.stockCategoryIdSelected == null ||
											SessionManager.stockCategoryIdSelected.equals("-1")){
										intent.putExtra("CalledBy", "CatalogMainCategory");
									}else{
										intent.putExtra("CalledBy", "CatalogMain");
									}
									startActivity(intent);
									authenticateDialog.dismiss();
								}
							}catch (Exception e){
								Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});
					// The third argument is true for this administrator dialog and false for the
					// user login dialogs.
					LoginActivity.showAuthenticateDialog(authenticateDialog, btnLogin, true);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_emailStocks:
				try{
					Intent emailSend = new Intent(this, EmailToSendStocksFragmentActivity.class);
					startActivity(emailSend);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_companyFiles:
				try{
					// Company files need a user login for the company.
					Dialog authenticateDialog = new Dialog(this);
					if(isPhone)authenticateDialog.setContentView(R.layout.login_dialog_phone);
					else authenticateDialog.setContentView(R.layout.login_dialog);
					final CustomFindByView customFindByView = new CustomFindByView(authenticateDialog, this);
					customFindByView.getButtonCustom(R.id.LoginDialog_btnCancel);
					Button btnLogin = customFindByView.getButtonCustom(R.id.LoginDialog_btnLogin);
					btnLogin.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							EditText username = (EditText) customFindByView.getTextView_custom(R.id.LoginDialog_txtUsername);
							EditText password = (EditText) customFindByView.getTextView_custom(R.id.LoginDialog_txtPassword);
							try{
								UserProvider userDA = new UserProvider(getApplicationContext());
								// Same user check as the price review icon.
								boolean authenticated = userDA.Authenticate(getApplicationContext(), AccountManager.companyId, username.getText().toString(), password.getText().toString());
								if(authenticated){
									Intent intent = new Intent(getApplicationContext(), CompanyFilesViewerActivity.class);
									startActivity(intent);
									authenticateDialog.dismiss();
								}
							}catch (Exception e){
								Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});
					// Opened with false, like the other user login dialogs.
					LoginActivity.showAuthenticateDialog(authenticateDialog, btnLogin, false);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_orderByName:
				try{
					// Name order toggles between ascending and descending; any other current
					// order, such as the date default, switches to ascending. The toast says
					// ranking or name according to the ranking setting.
					if(SessionManager.stockOrderBy == EnumAndConst.StockOrderBy.NameAscActive){
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameDescActive;
						AccountSettingDefault spDefault = new AccountSettingDefault(this, AccountManager.accountId);
						if(spDefault.getFalcon_orderByRankingActivated()){
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByRankingDesc), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByNameDesc), Toast.LENGTH_LONG).show();
						}
					}else{
						// From a date order this always starts ascending.
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameAscActive;
						AccountSettingDefault spDefault = new AccountSettingDefault(this, AccountManager.accountId);
						if(spDefault.getFalcon_orderByRankingActivated()){
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByRankingAsc), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByNameAsc), Toast.LENGTH_LONG).show();
						}
					}
					// Reloads the stock grid, but only when it is showing.
					refreshStocks();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_orderByDate:
				try{
					// Date order toggles between descending and ascending; any other order
					// switches to descending.
					if(SessionManager.stockOrderBy == EnumAndConst.StockOrderBy.DatetimeDescActive){
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeAscActive;
						Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByDateDesc), Toast.LENGTH_LONG).show();
					}else{
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeDescActive;
						Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByDateAsc), Toast.LENGTH_LONG).show();
					}
					// Same reload as the name order.
					refreshStocks();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_titleGrid:
				try{
					// Opens the grid activity without a filter extra, so it shows all items.
					SessionManager.isCallingMainStockChildActivity();
					// The path title is set before the child screen opens.
					SessionManager.setFullPathTitle(getString(R.string.catalogMainBaseActivity_msg_allStockItems), this);
					Intent intentTitle = new Intent(this, CatalogMainStockItemsGridByGroupActivity.class);
					startActivity(intentTitle);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_shoppingCart:
				try{
					// When invoices opened this screen, the path title and catalog settings are
					// cleared and this screen finishes to return there; otherwise invoices open on
					// top with this screen as caller.
					Bundle b = getIntent().getExtras();
					// The extra may be absent, hence the null check on the bundle.
					if(b != null && b.getString("callBy").equals("InvoiceMainBaseActivity")){
						SessionManager.setFullPathTitle(null, this);
						// Null settings make the next onResume of a catalog screen reload them.
						SessionManager.catalogSettingDefault = null;
						finish();
						return;
					}
					// The caller tag lets the invoice screen return here.
					Intent invoices = new Intent(this, InvoiceMainActivity.class);
					invoices.putExtra("callBy", "CatalogMainBaseActivity");
					startActivity(invoices);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_sync:
				try{
					// No network only shows a toast.
					if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_dontInternetConexion), Toast.LENGTH_LONG).show();
						return;
					}
					// An existing SyncActivity is reused by retagging its intent instead of
					// starting another.
					if(SessionManager.syncActivity == null){
						Intent sync = new Intent(this, SyncActivity.class);
						sync.putExtra("callBy", "CatalogMainBaseActivity");
						startActivity(sync);
					}else{
						// The tag tells the sync screen where to return.
						SessionManager.syncActivity.getIntent().putExtra("callBy", "CatalogMainBaseActivity");
					}
					// This screen finishes in both cases.
					finish();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_catalogFile:
				try{
					// Info only shows the about dialog.
					popUpInfoSection(this);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_toggleSide:
				try{
					// Opens or closes the side panel.
					toggle();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_backStockItemsTitleGrid:
				try{
					// Same pop as one back step deeper than the root.
					CatalogMainBaseActivity.backMainTitle(this);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
		}
	}

	/**
	 * Reloads the stock grid for the current view: the search results when a query is active,
	 * otherwise the selected category. Nothing happens while the category grid is showing or no
	 * category is selected.
	 */
	private void refreshStocks(){
		try{
			// Null means no category has been chosen yet.
			if(SessionManager.stockCategoryIdSelected != null){
				// The category grid is not reloaded; only stock items depend on the sort order.
				if(SessionManager.catalogMainStockGridView.getVisibility() == View.VISIBLE){
					// The shared searchText decides between search and category reload.
					if(searchText.length() > 0){
						showGridAfterStockCategoryItemSelectedFromSearch(this, searchText, stockItemTypeSearch);
					}else{
						showGridAfterStockCategoryItemSelectedFromList(this, SessionManager.stockCategoryIdSelected);
					}
				}
			}

		}catch (Exception e){log.RegError(e, "refreshStocks");}
	}

	private void executeStockItemSearch(){
		try{
			// Same steps as the TextWatcher, using the activity's lastTitle.
			searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
			// Saved on the first search only, so repeated searches keep the original title.
			if(lastTitle == null)
				lastTitle = SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getTitle();
			// A non-empty query renames the top title to the search label plus the text and
			// redraws the breadcrumb.
			if(searchText.length() > 0){
				SessionManager.setFullPathTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText, this);
				SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).setTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText);
				refreshMainTitleGrid(this);
			}else{
				// An empty query restores the saved title and drops it for the next search.
				searchText = "";
				SessionManager.setFullPathTitle(null, this);
				SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).setTitle(lastTitle);
				lastTitle = null;
				refreshMainTitleGrid(this);
			}
			// Both cases end by redrawing the grid for the query or for the top title.
			showGridAfterStockCategoryItemSelectedFromSearch(this, searchText, stockItemTypeSearch);
		}catch (Exception e){log.RegError(e, "executeStockItemSearch");}
	}


	
	//get stockitem by search
	public static final void showGridAfterStockCategoryItemSelectedFromSearch(Activity activity, String search, EnumAndConst.StockItemTypeSearch stockItemTypeSearch){
		// A non-empty query shows stock results. An empty one redraws the top title's view: the
		// children grid, its stock items for a leaf, or all categories at the root.
		try{
			//cuando se ejecuta una busqueda, se muestra un grid de tipo de stockcategory itemstock
			if(search.length() > 0){
				// Search results are loaded with no category id.
				ShowStockGridOnMainStockActivity(activity, null, search, stockItemTypeSearch);
			}else{
				// Deeper than the root the top title's category decides the view.
				if(SessionManager.catalogMainTitles.size() > 1){
					//querying in database
					StockCategoryProvider stockCategoriesDA = new StockCategoryProvider(activity.getApplicationContext());
					// Children present means the category grid.
					if(stockCategoriesDA.GetCategoryByParentStockCategoryId(
							AccountManager.catalogId,SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getStockCategoryId()).size() > 0){
						showStockCategoriesGridByParent(activity, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getStockCategoryId());
					}else{
						// A leaf reloads its stock items; the search type passed along is unused
						// without search text.
						ShowStockGridOnMainStockActivity(activity, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getStockCategoryId(), null, stockItemTypeSearch);
					}
				}else{
					// At the root all categories are shown.
					showStockCategoriesGridByParent(activity, null);
				}
			}
		}catch (Exception e){log.RegError(e, "showGridAfterStockCategoryItemSelectedFromSearch");}
	}

	/**
	 * Applies per-category discounts for a client to the stock items in the background, showing a
	 * progress dialog. The dialog stays 1 second after success, or 3 seconds showing the error
	 * message.
	 */
	public static class setStockCategoryDiscount extends AsyncTask<Void, Integer, Void> {
		/**
		 * Its own logger, built from the activity's context.
		 */
		CustomError log;
		/**
		 * Discount rows for one client, applied as given.
		 */
		List<DiscountByStockCategoryByClient> discountByStockCategoryByClients;
		Activity activity;
		/**
		 * Shown in onPreExecute and dismissed by a delayed thread in onPostExecute.
		 */
		ProgressDialog progressDialog;
		/**
		 * Set only when applying fails; it decides the message and the 3-second delay.
		 */
		String errorMsg;

		public setStockCategoryDiscount(Activity activity, List<DiscountByStockCategoryByClient> discountByStockCategoryByClients){
			this.discountByStockCategoryByClients = discountByStockCategoryByClients;
			this.activity = activity;
			log = new CustomError(activity.getApplicationContext(), LOG_TAG);
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so it stays until the delayed dismiss.
			progressDialog = ProgressDialog.show(activity, null,activity.getString(R.string.catalogMainBaseActivity_msg_discountByCategoriesUpdated), false, false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				synchronized (this) {
					StockItemProvider stockItemDA = new StockItemProvider(activity.getApplicationContext());
					// The provider writes the discounts onto the stock items.
					stockItemDA.SetDiscountByStockCategory(discountByStockCategoryByClients);
				}
			}catch (Exception e){
				log.RegError(e, "setStockCategoryDiscount.doInBackground");
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// On error the dialog shows the message for 3 seconds before closing.
				if(errorMsg != null){
					progressDialog.setMessage(errorMsg);
					// A plain thread sleeps and then dismisses, so the UI thread is not blocked.
					Thread splashThread = new Thread(){
						@Override
						public void run() {
							SystemClock.sleep(3000);
							progressDialog.dismiss();
						}};
					splashThread.start();
				}else{
					// Success keeps the dialog for 1 second.
					Thread splashThread = new Thread(){
						@Override
						public void run() {
							SystemClock.sleep(1000);
							progressDialog.dismiss();
						}};
					splashThread.start();
				}
			}catch (Exception e){
				log.RegError(e, "setStockCategoryDiscount.onPostExecute");
				// errorMsg may be null here when the failure came from onPostExecute itself.
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reloads the to-do list of a client in the background with a search text and a Pending or All
	 * filter, then shows the result in the static popup list. An empty result counts as an error:
	 * a toast is shown and the list cleared.
	 */
	public static class loadClientByUserToDo extends AsyncTask<Void, Integer, Void> {
		CustomError log;
		String searchText;
		Activity activity;
		String errorMsg;
		Client clientSelected;
		/**
		 * Filled by doInBackground; null when the load threw.
		 */
		List<ClientByUserToDo> items = null;
		/**
		 * Never null: the constructor falls back to ByPending.
		 */
		EnumAndConst.ToDoTypeSearch toDoTypeSearch;

		/**
		 * Created from the popup's search, radio and cancel handlers and from offline sync.
		 */
		public loadClientByUserToDo(Activity activity, String searchText, EnumAndConst.ToDoTypeSearch toDoTypeSearch, Client clientSelected){
			// Clears the refresh flag that SyncClientByUsersToDo sets, since this load does the
			// refresh.
			SessionManager.clientByUserToDoActivity_refreshInfo = false;
			this.searchText = searchText;
			this.activity = activity;
			log = new CustomError(activity.getApplicationContext(), LOG_TAG);
			// Null means the popup was never opened; pending tasks are the default.
			this.toDoTypeSearch = toDoTypeSearch == null ? EnumAndConst.ToDoTypeSearch.ByPending : toDoTypeSearch;
			this.clientSelected = clientSelected;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				synchronized (this) {
					ClientByUserToDoProvider itemsDA = new ClientByUserToDoProvider(activity.getApplicationContext());
					// Search text, client, company, user and filter all narrow the query.
					items = itemsDA.GetAllSearch(searchText, clientSelected.getClientId(), AccountManager.companyId, AccountManager.username, toDoTypeSearch);
					// No tasks is reported through errorMsg, so onPostExecute clears the list.
					if(items.size() == 0)
						errorMsg = activity.getString(R.string.catalogMainBaseActivity_msg_thereIsNotTasks);
				}
			}catch (Exception e){
				log.RegError(e, "loadClientByUserToDo.doInBackground");
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				// On error or empty result the list is emptied instead of keeping stale rows.
				if(errorMsg != null){
					Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					// The static list is the one from the most recently opened popup.
					toDoPopUp_list.setAdapter(null);
				}else{
					// The adapter is reused with a new list and set again for the animation.
					toDoPopUp_adapter.setList(items);
					CustomListAnimation.setAdapter((ListView) toDoPopUp_list, (BaseAdapter) toDoPopUp_adapter);
				}
			}catch (Exception e){
				log.RegError(e, "loadClientByUserToDo.onPostExecute");
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Switches the catalog to a price list in the background. It reloads catalog settings, reads
     * the list's name unless the id is "-1", reapplies a client's category discounts when a client
     * id was given, then updates the more-options label and reloads the visible stock grid.
     */
    public static class setStockItemListPrice extends AsyncTask<Void, Integer, Void>{
        Activity activity;
        CustomError log;
        /**
         * clientId is null for the constructor without a client, which skips the discount step.
         */
        String clientId, stockItemListPriceId, errorMsg;
        ProgressDialog progressDialog;
        Dialog popUpMoreOptionSectionDialog;
        /**
         * Stays null for "-1", which blanks the label.
         */
        StockItemListPrice stockItemListPrice;
        /**
         * Used after choosing a client: the client's category discounts are applied again after
         * the price switch.
         */
        public setStockItemListPrice(Activity activity, String clientId,String stockItemListPriceId, Dialog popUpMoreOptionSectionDialog){
            this.clientId = clientId;
            this.stockItemListPriceId = stockItemListPriceId;
            this.popUpMoreOptionSectionDialog = popUpMoreOptionSectionDialog;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(),LOG_TAG);
        }
        /**
         * Used from the price-list popup; only the price list changes.
         */
        public setStockItemListPrice(Activity activity, String stockItemListPriceId, Dialog popUpMoreOptionSectionDialog){
            this.clientId = null;
            this.stockItemListPriceId = stockItemListPriceId;
            this.popUpMoreOptionSectionDialog = popUpMoreOptionSectionDialog;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(),LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable; closed by a delayed thread in onPostExecute.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.catalogMainBaseActivity_msg_listPricesUpdated), false, false);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                    // The setting decides whether prices changed by hand are kept when the list
                    // switches.
                    if(accountSettingDefault.getInvoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated()){
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPriceWithoutRestoreChangePrices(stockItemListPriceId, AccountManager.catalogId);
                    }else{
                        // The other path restores prices to the list's values.
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPrice(stockItemListPriceId, AccountManager.catalogId);
                    }
                    // Settings are reloaded after the switch so the shared copy matches the new
                    // list.
                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity,AccountManager.catalogId);

                    // "-1" means no list price selected
                    if(!stockItemListPriceId.equals("-1")) {
                        StockItemListPriceProvider stockItemListPriceProvider =new StockItemListPriceProvider(activity.getApplicationContext());
                        stockItemListPrice = stockItemListPriceProvider.GetByPK(stockItemListPriceId);
                    }

                    // Discounts need both a client id and the discount-by-category setting.
                    if(this.clientId != null && new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isDiscountByCategoryActivated()) {
                        DiscountByStockCategoryByClientProvider discountByStockCategoryByClientProvider = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext());
                        List<DiscountByStockCategoryByClient> discountByStockCategoryByClient = discountByStockCategoryByClientProvider.GetByClient(this.clientId);
                        // Discounts are applied only when the client has at least one row.
                        if(discountByStockCategoryByClient.size() > 0){
                            StockItemProvider stockItemProvider = new StockItemProvider(activity.getApplicationContext());
                            stockItemProvider.SetDiscountByStockCategory(discountByStockCategoryByClient);
                        }
                    }
                }
            } catch (Exception e) {
                log.RegError(e,  "setStockItemListPrice.doInBackground");
                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                // On error the dialog shows the message for 3 seconds; label and grid are left
                // alone.
                if (errorMsg != null) {
                    progressDialog.setMessage(errorMsg);
                    // Dismissed from a plain thread after sleeping, keeping the UI thread free.
                    final Thread background = new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            CatalogMainBaseActivity.setStockItemListPrice.this.progressDialog.dismiss();
                        }
                    };
                    background.start();
                }else{
                    // The label in the more-options dialog that started the task.
                    TextView listPriceLabelTextView = (TextView)popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_txtListPrice);

                    // A null list, as for "-1", clears the label; otherwise it shows name and
                    // money type.
                    if(stockItemListPrice != null) {
                        listPriceLabelTextView.setText(  stockItemListPrice.getName() + " [" +  stockItemListPrice.getMoneyTypeId() + "]");
                    }else{
                        listPriceLabelTextView.setText("");
                    }

                    // The grid is reloaded only when stock items are showing and a category is
                    // selected.
                    if (SessionManager.stockCategoryIdSelected != null && SessionManager.catalogMainStockGridView.getVisibility() == View.VISIBLE) {
                        // Reads the outer class's static searchText, so an active search is
                        // repeated with new prices.
                        if (searchText.length() > 0) {
                            showGridAfterStockCategoryItemSelectedFromSearch(activity, searchText, stockItemTypeSearch);
                        } else {
                            showGridAfterStockCategoryItemSelectedFromList(activity, SessionManager.stockCategoryIdSelected);
                        }
                    }

                    // Success keeps the dialog for 1 second.
                    final Thread background = new Thread() {
                        public void run() {
                            SystemClock.sleep(1000);
                            CatalogMainBaseActivity.setStockItemListPrice.this.progressDialog.dismiss();
                        }
                    };
                    background.start();
                }
            } catch (Exception e) {
                log.RegError(e,  "setStockItemListPrice.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static class loadClients extends AsyncTask<Void, Integer, Void>{
        Activity activity;
        CustomError log;
        String searchText, errorMsg;
        /**
         * Filled by doInBackground; left null when the load throws.
         */
        List<Client> clients = null;
        EnumAndConst.ClientTypeSearch clientTypeSearch;
        /**
         * Used by the client popup's search and cancel handlers.
         */
        public loadClients(Activity activity, String searchText, EnumAndConst.ClientTypeSearch clientTypeSearch){
            this.searchText = searchText;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(),LOG_TAG);
            // Null falls back to name search.
            this.clientTypeSearch = clientTypeSearch == null ? EnumAndConst.ClientTypeSearch.ByName : clientTypeSearch;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    // A query searches scheduled clients in schedule mode, otherwise all clients.
                    if(this.searchText.length() > 0) {
                        // Schedule mode is read from SessionManager when the task runs.
                        if(SessionManager.isUserScheduleByClientActivated) {
                            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                            clients = clientProvider.GetAllByUserScheduleSearch(this.searchText, AccountManager.companyId, this.clientTypeSearch);
                        }else {
                            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                            clients = clientProvider.GetAllSearch(this.searchText, AccountManager.companyId, this.clientTypeSearch);
                        }

                        // No match is reported through errorMsg, so the list is cleared.
                        if (clients.size() == 0) {
                            errorMsg = activity.getString(R.string.catalogMainBaseActivity_msg_clientNoFound);
                        }
                    }else{
                        // An empty query loads the base list; a GeneralException leaves this empty
                        // list.
                        clients = new ArrayList<Client>();
                        try{
                            if(SessionManager.isUserScheduleByClientActivated) {
                                ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                                clients = clientProvider.GetAllByUserSchedule(AccountManager.companyId);
                            }else {
                                ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                                clients = clientProvider.GetAll(AccountManager.companyId, " limit 100");
                            }
                        } catch (GeneralException e) {
                            // no clients found: keep the empty list
                        }
                    }
                }
            } catch (Exception e) {
                log.RegError(e,  "loadClients.doInBackground");
                errorMsg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // On error or no match the list adapter is removed and the message shown.
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    clientPopUp_clientList.setAdapter(null);
                } else {
                    // The shared adapter gets the new clients and is set again for the animation.
                    clientPopUp_simpleClientAdapter.setList(clients);
                    CustomListAnimation.setAdapter(clientPopUp_clientList, clientPopUp_simpleClientAdapter);
                }
            } catch (Exception e) {
                log.RegError(e,  "loadClients.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
