/*
 * Shows the top-selling stock items for the client currently selected to buy, fetched from a web
 * API in a background task and shown in a list view. onCreate picks a phone or tablet layout,
 * wires the search panel, the radio buttons and the cancel icon, then starts a load with no search
 * text. Each search tap or cancel starts a new loadStockItemTopSales with the current text and the
 * static search type. The task shows a modal progress dialog and calls APISyncProvider off the UI
 * thread. It then either binds the adapter or leaves an error or "not found" message on screen for
 * three seconds before dismissing.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemTopSaleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemTopSale;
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

public class StockItemTopSaleActivity extends AppCompatActivity {

    private static final String LOG_TAG = "StockItemTopSaleActivity";

    /**
     * Offsets from Menu.FIRST keep the three ids distinct; onCreateOptionsMenu registers them and
     * onOptionsItemSelected switches on them.
     */
    private static final int MENU_BACK_BUTTON_ID = Menu.FIRST;
    private static final int MENU_ERROR_BUTTON_ID = Menu.FIRST + 1;
    private static final int MENU_SEARCH_VIEW_MAIN_ID = Menu.FIRST + 2;

    /**
     * Created as the first step of onCreate, outside the try, so the catch blocks can always
     * report through it.
     */
    private CustomError log;

    /**
     * These fields are static, so every instance shares them and they outlive the activity.
     * onCreate resets the search type to ByName on a fresh start but leaves the text as it was.
     */
    public static String searchText = "";
    /**
     * The radio buttons write this value; search and cancel pass its current value to the task,
     * which copies it, so changing the type during a running load does not affect that load.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    /**
     * Kept as a field so the search and cancel listeners can read and clear the box after onCreate
     * returns.
     */
    EditText editSearch;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through CustomLocaleHelper with "es" before any resources are
        // loaded, so the strings used by this screen are resolved for that locale.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log = new CustomError(getApplicationContext(), LOG_TAG);
        try {
            super.onCreate(savedInstanceState);
            // A fresh start always resets the type to ByName; a recreated activity keeps the
            // previous type unless none was ever set.
            if (savedInstanceState == null || stockItemTypeSearch == null) {
                stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
            }

            // Phones are locked to portrait and get their own layout; other devices get the wide
            // layout, whose two grid header labels are styled through CustomFindByView.
            if (SessionManager.isPhone(getApplicationContext())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.stock_item_top_sale_activity_phone);
            } else {
                setContentView(R.layout.stock_item_top_sale_activity);

                CustomFindByView custom = new CustomFindByView((StockItemTopSaleActivity.this));
                custom.getTextView_labelGridSmall(R.id.stockItemTopSaleActivity_lbHeaderCode);
                custom.getTextView_labelGridSmall(R.id.stockItemTopSaleActivity_lbHeaderName);
            }

            SessionManager.setActivityTitle(StockItemTopSaleActivity.this, getSupportActionBar());

            // This inner try lets listener setup continue if the main layout cannot be wired; the
            // exception is dropped and not logged.
            try {
                // Tapping the main layout hides the soft keyboard
                findViewById(R.id.stockItemTopSaleActivity_llMain).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            } catch (Exception ex) {
            }

            editSearch = (EditText) findViewById(R.id.stockItemTopSaleActivity_txtSearch);

            Button btnSearchButton = (Button) findViewById(R.id.stockItemTopSaleActivity_btnSearch);
            btnSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Trims and lower-cases with the default locale before storing into the static
                    // field, so "  AB12 " becomes "ab12".
                    searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                    // Empty text shows a toast and sends no request; clearing the filter goes
                    // through the cancel icon instead.
                    if (searchText.length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);

                        // A new task is built on each tap because an AsyncTask instance can be
                        // executed only once.
                        new loadStockItemTopSales(StockItemTopSaleActivity.this, searchText, stockItemTypeSearch).execute();
                    } else {
                        Toast.makeText(StockItemTopSaleActivity.this.getApplicationContext(), getString(R.string.stockItemTopSaleActivy_msg_infoRequiredToSearch), Toast.LENGTH_LONG).show();
                    }
                }
            });

            ((RadioButton) findViewById(R.id.stockItemTopSaleActivity_rbtnByDescription)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type changes only when the button ends up checked; tapping an already
                    // checked button sets the same value again.
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
                    }
                }
            });

            ((RadioButton) findViewById(R.id.stockItemTopSaleActivity_rbtnByCode)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = ((RadioButton) view).isChecked();
                    if (checked) {
                        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
                    }
                }
            });

            final ImageView imgBtnSearchCancel = (ImageView) findViewById(R.id.stockItemTopSaleActivity_imgSearchCancel);
            imgBtnSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    // Clears both the box and the static text, then reloads with an empty string,
                    // which the task passes on as an empty description or code; the search panel
                    // is hidden afterwards.
                    editSearch.setText("");

                    searchText = "";
                    new loadStockItemTopSales(StockItemTopSaleActivity.this, searchText, stockItemTypeSearch).execute();

                    ((LinearLayout) findViewById(R.id.stockItemTopSaleActivity_llSearchStockItems)).setVisibility(View.GONE);
                }
            });

            // The one-argument constructor ignores the static searchText and leaves the task's own
            // text null, so this first request passes null as the description, not the empty
            // string the cancel icon sends.
            new loadStockItemTopSales(this).execute();
        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            super.onCreateOptionsMenu(menu);

            // All three items use group 0 and order 1, so they keep the order in which they are
            // added; SHOW_AS_ACTION_ALWAYS keeps each in the action bar.
            MenuItem item3 = menu.add(0, MENU_SEARCH_VIEW_MAIN_ID, 1, getString(R.string.stockItemTopSaleActivy_msg_search));
            item3.setIcon(R.drawable.ic_action_search);
            item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem item1 = menu.add(0, MENU_ERROR_BUTTON_ID, 1, getString(R.string.stockItemTopSaleActivy_msg_bugs));
            item1.setIcon(R.drawable.ic_action_bug);
            item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem item = menu.add(0, MENU_BACK_BUTTON_ID, 1, getString(R.string.stockItemTopSaleActivy_msg_back));
            item.setIcon(R.drawable.ic_action_back);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }

        // Returns true even if adding an item failed, so the menu is still displayed.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour; the back menu item routes through here.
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
                    Intent intent = new Intent(StockItemTopSaleActivity.this, VisorErrorActivity.class);
                    // The error viewer is started with a "Source" extra of "E".
                    intent.putExtra("Source", "E");
                    startActivity(intent);
                    break;

                // Reveals the hidden search panel, focuses the search box and forces the soft
                // keyboard open so the user can type at once.
                case MENU_SEARCH_VIEW_MAIN_ID: {
                    ((LinearLayout) findViewById(R.id.stockItemTopSaleActivity_llSearchStockItems)).setVisibility(View.VISIBLE);

                    // This local shadows the field but looks up the same view by id.
                    EditText editSearch = (EditText) findViewById(R.id.stockItemTopSaleActivity_txtSearch);
                    editSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
                }
                break;
            }
        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }

        // Reports every item, including unknown ids, as handled.
        return true;
    }

    /**
     * Static nested task, so it holds no hidden reference to the outer activity; the activity
     * passed in supplies context, strings and views. Results cross from doInBackground to
     * onPostExecute through the fields, not through the return value.
     */
    public static class loadStockItemTopSales extends AsyncTask<Void, Integer, Void> {
        Activity activity;
        List<StockItemTopSale> stockItemTopSales;
        private ProgressDialog progressDialog;
        String errorMsg;
        String searchText;
        EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
        CustomError log;

        /**
         * Used by search and cancel; the text and type are copied here and not re-read from the
         * static fields.
         */
        public loadStockItemTopSales(Activity activ, String searchText, EnumAndConst.StockItemTypeSearch stockItemTypeSearch) {
            activity = activ;
            this.searchText = searchText;
            this.stockItemTypeSearch = stockItemTypeSearch;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        /**
         * Used for the first load; the type is fixed to ByName and the search text stays null.
         */
        public loadStockItemTopSales(Activity activ) {
            activity = activ;
            this.stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created with indeterminate and cancelable both false, so the user
            // cannot close it; only onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.stockItemTopSaleActivy_msg_stockItemsRAMA),
                    activity.getString(R.string.stockItemTopSaleActivy_msg_consultingStockItems), false, false);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // Locks on the task instance itself while the client lookup and API call run.
                synchronized (this) {
                    // Loads the client selected to buy for AccountManager.companyId; if the
                    // provider returns null, the getClientId call below throws and the generic
                    // catch sets the "not loading" message.
                    Client currentClient = new ClientProvider(activity.getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);

                    String description = "";
                    String code = "";
                    // Only one of description and code carries the text and the other stays empty;
                    // for ByCode with "ab12", description is "" and code is "ab12".
                    switch (this.stockItemTypeSearch) {
                        case ByName:
                            description = this.searchText;
                            break;
                        case ByCode:
                            code = this.searchText;
                            break;
                    }

                    CustomTelephonyManager telephonyManager = new CustomTelephonyManager();
                    String uuid = telephonyManager.GetUUID(activity);
                    // The device identifier from CustomTelephonyManager is sent along with the
                    // client id, client code and filter.
                    stockItemTopSales = APISyncProvider.GetStockItemTopSales(activity.getApplicationContext(),
                            currentClient.getClientId(), currentClient.getClientCode(),
                            description, code, uuid);
                }
            } catch (GeneralException e) {
                // A GeneralException's message is shown to the user as is and is not logged; any
                // other exception is logged and replaced by a generic string.
                this.errorMsg = e.getMessage();
            } catch (Exception e) {
                this.errorMsg = activity.getString(R.string.stockItemTopSaleActivy_msg_infoStockItemNotLoading);
                log.RegError(e, "loadStockItemTopSales.doInBackground");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                // On error the dialog stays up showing the message; a plain thread sleeps three
                // seconds and then dismisses it.
                if (this.errorMsg != null) {
                    progressDialog.setMessage(this.errorMsg);
                    new Thread() {
                        public void run() {
                            SystemClock.sleep(3000L);
                            progressDialog.dismiss();
                        }
                    }.start();
                } else {
                    // The adapter is bound even when the list is empty, so earlier results are
                    // replaced by an empty list.
                    CustomListAnimation.setAdapter((ListView) activity.findViewById(R.id.stockItemTopSaleActivity_lvStockItems), new StockItemTopSaleAdapter(activity, stockItemTopSales));
                    // An empty result reuses the error path: the "not found" text is shown in the
                    // dialog for three seconds before it closes.
                    if (stockItemTopSales.size() == 0) {
                        this.errorMsg = activity.getString(R.string.stockItemTopSaleActivy_msg_stockItemNotFound);
                        progressDialog.setMessage(this.errorMsg);
                        new Thread() {
                            public void run() {
                                SystemClock.sleep(3000L);
                                progressDialog.dismiss();
                            }
                        }.start();
                    } else {
                        progressDialog.dismiss();
                    }
                }
            } catch (Exception ex) {
                // A failure while binding is logged, the dialog is dismissed if possible, and a
                // short "not found" toast is shown.
                log.RegError(ex, "loadStockItemTopSales.onPostExecute");
                try {
                    progressDialog.dismiss();
                } catch (Exception dismissEx) {
                }
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.stockItemTopSaleActivy_msg_stockItemNotFound), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
