package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientByUserToDoAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralNotFoundException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zhy.view.CircleMenuLayout;
import java.util.Date;
import java.util.Locale;

public class CatalogMainBaseActivity extends SlidingFragmentActivity {
    SlidingMenu sm;
    private static String LOG_TAG = "CatalogMainBaseActivity";
    private static CustomError log;
    private boolean isPhone;

    private static CircleMenuLayout mCircleMenuLayout;
    /**
     * Nine slots, one per menu id 0..8.
     */
    private String[] mItemTexts = new String[9];
    private int[] mItemImgs = new int[9];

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
     * Lies outside the nine menu slots, so it never appears in the circle menu.
     */
    private static final int BUTTON_BACK_ID = 10;

    protected CatalogMainCategoryListFragment mFrag;

    /**
     * Static, so the current search text is shared by every instance and outlives a single
     * activity.
     */
    private static String searchText = "";
    EditText editSearch;
    RadioButton rbtnByCode;
    RadioButton rbtnByDescription;
    Button btnSearch;

    private static Activity toDoPopUp_activity;

    private static EnumAndConst.ToDoTypeSearch toDoTypeSearch;
    private static TextView toDoPopUp_txtSearch;
    private static ListView toDoPopUp_list;
    private static ClientByUserToDoAdapter toDoPopUp_adapter;

    private static EnumAndConst.ClientTypeSearch clientTypeSearch;
    private static TextView clientPopUp_txtSearchClient;
    private static Activity clientPopUp_clientActivity;
    private static ListView clientPopUp_clientList;
    private static ClientSimpleAdapter clientPopUp_simpleClientAdapter;

    private static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;

    private static Date targetDateSelected;

    private int mTitleRes;
    String lastTitle = null;

    private boolean isSearchByDescriptionActivated = false;

    // Live search: updates the title path and the stock grid while typing
    private TextWatcher textWatcher = new TextWatcher() {
        // Shadows the activity's lastTitle. Holds the breadcrumb title that was showing before
        // typing started, so it can be put back once the field is emptied. Null means no search is
        // in progress.
        String lastTitle = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                if (lastTitle == null) {
                    // Captured only on the first keystroke, before the title is overwritten with
                    // the search text. Relies on catalogMainTitles holding at least one entry; an
                    // empty list throws, and the catch only logs it.
                    lastTitle = SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).getTitle();
                }
                if (searchText.length() > 0) {
                    SessionManager.setFullPathTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText, CatalogMainBaseActivity.this);
                    SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).setTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText);
                    refreshMainTitleGrid(CatalogMainBaseActivity.this);
                } else {
                    searchText = "";
                    SessionManager.setFullPathTitle(null, CatalogMainBaseActivity.this);
                    SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() - 1).setTitle(lastTitle);
                    lastTitle = null;
                    refreshMainTitleGrid(CatalogMainBaseActivity.this);
                }
                // Runs on every change, including when the text is cleared, so the grid is
                // reloaded with whatever searchText now holds.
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
     * Android creates activities through a no-argument constructor, so this class is used through
     * subclasses that pass their title resource here.
     */
    public CatalogMainBaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the try so every catch below can log. The field is static, so each new
        // instance replaces the logger of the previous one.
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            isSearchByDescriptionActivated = new AccountSettingDefault(this, AccountManager.accountId).getCatalogMain_isSearchByDescriptionActivated();
            stockItemTypeSearch = isSearchByDescriptionActivated == false ? EnumAndConst.StockItemTypeSearch.ByName : EnumAndConst.StockItemTypeSearch.ByDescription;
            clientTypeSearch = EnumAndConst.ClientTypeSearch.ByName;

            isPhone = SessionManager.isPhone(getApplicationContext());
            setBehindContentView(R.layout.catalog_main_stock_category_list_fragment);

            // Without a catalog there is nothing to show. onBackPressed then sends the user to
            // login, and the return skips all UI setup.
            if (AccountManager.catalogId == null) { onBackPressed(); return; }

            setTitle(mTitleRes);
            // After recreation the fragment manager restores the fragment itself. Creating another
            // would stack a duplicate, so in that case it is only looked up.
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
            sm.setShadowWidthRes(R.dimen.shadow_width);
            sm.setShadowDrawable(R.drawable.shadow);
            sm.setFadeDegree(0.35f);
            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // On phones the sliding menu covers all but 100 px of the screen, so 1080 px wide
            // gives 980 px.
            if (isPhone) { sm.setBehindWidth(displayMetrics.widthPixels - 100); }
            else {
                if (SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize() > 0) {
                    // On tablets with a panel size set, the subtraction cancels out and the menu
                    // width equals the panel size. A 1200 px wide screen with panel size 300 gives
                    // width 900 and a behind width of 1200 - 900 = 300. With no panel size the
                    // menu takes a quarter of the screen, 1200 / 4 = 300.
                    int width = (displayMetrics.widthPixels - SessionManager.catalogSettingDefault.getCatalogMainListCategory_panelSize());
                    sm.setBehindWidth(displayMetrics.widthPixels - width);
                } else {
                    sm.setBehindWidth(displayMetrics.widthPixels/4);
                }
            }
            ActionBar actionBar = getSupportActionBar();
            // The bar is hidden, but the possibly null actionBar is still passed on for the title.
            if (actionBar != null) { getSupportActionBar().hide(); }

            SessionManager.setActivityTitle(CatalogMainBaseActivity.this, actionBar);

            boolean isSocSync = false;
            try {
                // A missing license is not treated as an error here; isSocSync just stays false.
                isSocSync = new LicenseProvider(getApplicationContext()).GetByApplication(new EnumAndConst().falconSaleApplication, AccountManager.accountId).isLinked();
            } catch (GeneralNotFoundException e) { }

            final AccountSettingDefault accountSettingDefault = new AccountSettingDefault(CatalogMainBaseActivity.this, AccountManager.accountId);

            // Set only once per session because stockOrderBy lives in SessionManager, so a later
            // user choice survives this activity being recreated. With ranking off the default is
            // newest first by date; with ranking on it is name ascending.
            if (SessionManager.stockOrderBy == null) {
                SessionManager.stockOrderBy = accountSettingDefault.getFalcon_orderByRankingActivated() == false ? EnumAndConst.StockOrderBy.DatetimeDescActive :
                        EnumAndConst.StockOrderBy.NameAscActive;
            }

            // Each BUTTON_*_ID constant is also a slot in mItemImgs and mItemTexts, so the circle
            // menu position handed to optionsItemSelected equals that constant. Ids must stay
            // unique and within 0..8.
            mItemImgs[BUTTON_STOCK_ORDER_BY_NAME_ID] = R.drawable.ic_action_name_order;
            // The same ranking setting decides whether this slot reads as ordering by name or by
            // ranking.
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

            // Invoices need a linked license. Without one, slot 6 keeps its default null text and
            // 0 image.
            if (isSocSync == true) {
                mItemImgs[BUTTON_INVOICE_ID] = R.drawable.ic_action_money;
                mItemTexts[BUTTON_INVOICE_ID] = getString(R.string.catalogMainBaseActivity_msg_invoices);
            }

            mItemImgs[BUTTON_SYNC_ID] = R.drawable.ic_action_refresh;
            mItemTexts[BUTTON_SYNC_ID] = getString(R.string.catalogMainBaseActivity_msg_sync);

            mItemImgs[BUTTON_INFO_ID] = R.drawable.ic_action_info;
            mItemTexts[BUTTON_INFO_ID] = getString(R.string.catalogMainBaseActivity_msg_about);

            // One dialog per onCreate, kept in SessionManager and replacing any earlier one. All
            // search controls live inside it, so they are found through the dialog after its
            // content view is set.
            SessionManager.catalogMainCircleMenuDialog = new Dialog(CatalogMainBaseActivity.this);

            // Window features must be requested before setContentView, or the platform throws.
            SessionManager.catalogMainCircleMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            SessionManager.catalogMainCircleMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            SessionManager.catalogMainCircleMenuDialog.getWindow().setGravity(Gravity.RIGHT);

            if (isPhone) {
                SessionManager.catalogMainCircleMenuDialog.setContentView(R.layout.catalog_main_stock_grid_circle_menu_layout_phone);
            } else {
                SessionManager.catalogMainCircleMenuDialog.setContentView(R.layout.catalog_main_stock_grid_circle_menu_layout);
            }

            btnSearch = (Button) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Search text is trimmed and lowercased with the default locale, so "  Bolt "
                    // becomes "bolt". Text that is empty after trimming only shows a message and
                    // starts no search.
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (searchText.length() > 0) {
                        btnSearch.setText(getString(R.string.catalogMainBaseActivity_msg_find));
                        // Disabled while the search runs to stop repeated taps.
                        btnSearch.setEnabled(false);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        executeStockItemSearch();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_infoRequiredToSearch), Toast.LENGTH_LONG).show();
                    }
                }
            });

            rbtnByDescription = (RadioButton) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_rbtnByDescription);
            rbtnByDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Is the button now checked?
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        // The description option only searches by description when the account
                        // setting allows it. Otherwise it falls back to searching by name.
                        if (isSearchByDescriptionActivated == true) { stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByDescription; }
                        else { stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName; }
                    }
                }
            });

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

            editSearch = (EditText) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_txtSearch);
            // The search controls start hidden, and the search icon reveals them.
            editSearch.setVisibility(View.INVISIBLE);
            btnSearch.setVisibility(View.INVISIBLE);
            rbtnByDescription.setVisibility(View.INVISIBLE);
            rbtnByCode.setVisibility(View.INVISIBLE);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

            LinearLayout orderItems = (LinearLayout)SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_llMain);
            orderItems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
            });

            final ImageView imgSearchCancel = (ImageView) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearchCancel);

            ImageView imgSearch = (ImageView) SessionManager.catalogMainCircleMenuDialog.findViewById(R.id.catalogMainStockGridCircleMenuLayout_imgSearch);
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The field's visibility is the toggle state, and the button and both radio
                    // buttons always follow it. Hiding here keeps the typed text, unlike the
                    // cancel icon.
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

            imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    editSearch.setVisibility(View.INVISIBLE);
                    imgr.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    // Clears both the field and the shared searchText, then reruns the search with
                    // no filter text.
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
            mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
                @Override
                public void itemClick(View view, int pos) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                    // The menu is closed first, so the selected action runs with the dialog
                    // already gone.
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

    @Override
    public void onBackPressed() {
        try {
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            // Back has three paths: with no catalog it goes to login, with a nested title level it
            // steps back one level, and at the top level it asks before closing the session.
            if (AccountManager.catalogId == null) {
                Intent callLoginActivity = new Intent(this.getApplicationContext(), LoginDefaultActivity.class);
                callLoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getApplicationContext().startActivity(callLoginActivity);
                super.onBackPressed();
            }
            else if (SessionManager.catalogMainTitles.size() > 1) { backMainTitle(this); }
            else {
                Bundle bundle = getIntent().getExtras();
                // When this screen was opened from InvoiceMainBaseActivity, back behaves normally
                // without the close-session prompt.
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
                                                // The catalog setting picks which login screen ends
                                                // the session.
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
            // If logging itself fails, fall back to the default login screen.
            try { log.RegError(ex, "onBackPressed"); }
            catch (Exception ex1) { startActivity(new Intent(this, LoginDefaultActivity.class)); }
        }
    }


    @Override
    public void onDestroy() {
        try {
            // Clears the shared full path title before the activity is torn down.
            SessionManager.setFullPathTitle(null, this);
            super.onDestroy();
        }
        catch (Exception ex) { log.RegError(ex, "onDestroy"); }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            SessionManager.setFullPathTitleOnPause(this);
        }
        catch (Exception ex) { log.RegError(ex, "onPause"); }
    }

}
