package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.ArrayList;
import java.util.List;

public class CatalogMainBaseActivity extends SlidingFragmentActivity {

    private static ClientSimpleAdapter clientPopUp_simpleClientAdapter;
    private static ListView clientPopUp_clientList;
    private static String LOG_TAG = "CatalogMainBaseActivity";
    private static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    private static String searchText = "";

    /**
     * Applies a list price to the current catalog, reloads the catalog settings and refreshes the
     * open grid. Built without a client, it skips the per-client category discounts.
     */
    public static class setStockItemListPrice extends AsyncTask<Void, Integer, Void>{
        Activity activity;
        CustomError log;
        String clientId, stockItemListPriceId, errorMsg;
        ProgressDialog progressDialog;
        Dialog popUpMoreOptionSectionDialog;
        StockItemListPrice stockItemListPrice;
        public setStockItemListPrice(Activity activity, String clientId,String stockItemListPriceId, Dialog popUpMoreOptionSectionDialog){
            this.clientId = clientId;
            this.stockItemListPriceId = stockItemListPriceId;
            this.popUpMoreOptionSectionDialog = popUpMoreOptionSectionDialog;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(),LOG_TAG);
        }
        /**
         * Leaves clientId null, so doInBackground never applies client category discounts.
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
            // The dialog cannot be cancelled by the user; only the timed threads in onPostExecute
            // dismiss it.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.catalogMainBaseActivity_msg_listPricesUpdated), false, false);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Locks only this task instance, so two separate tasks do not wait on each other.
                synchronized (this) {
                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                    if(accountSettingDefault.getInvoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated()){
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPriceWithoutRestoreChangePrices(stockItemListPriceId, AccountManager.catalogId);
                    }else{
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPrice(stockItemListPriceId, AccountManager.catalogId);
                    }
                    // Reloaded after the price change so later reads of the session settings match
                    // the newly applied list price.
                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity,AccountManager.catalogId);

                    // "-1" means no list price selected
                    if(!stockItemListPriceId.equals("-1")) {
                        StockItemListPriceProvider stockItemListPriceProvider =new StockItemListPriceProvider(activity.getApplicationContext());
                        stockItemListPrice = stockItemListPriceProvider.GetByPK(stockItemListPriceId);
                    }

                    // Category discounts are applied only after the list price has been set, and
                    // only for a known client with the account setting on.
                    if(this.clientId != null && new AccountSettingDefault(activity, AccountManager.accountId).getInvoiceMain_isDiscountByCategoryActivated()) {
                        DiscountByStockCategoryByClientProvider discountByStockCategoryByClientProvider = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext());
                        List<DiscountByStockCategoryByClient> discountByStockCategoryByClient = discountByStockCategoryByClientProvider.GetByClient(this.clientId);
                        // An empty discount list leaves stock items untouched.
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

                if (errorMsg != null) {
                    // On failure the error replaces the progress text and stays readable for 3
                    // seconds before dismissal.
                    progressDialog.setMessage(errorMsg);
                    final Thread background = new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            CatalogMainBaseActivity.setStockItemListPrice.this.progressDialog.dismiss();
                        }
                    };
                    background.start();
                }else{
                    TextView listPriceLabelTextView = (TextView)popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_txtListPrice);

                    // Stays null when the id is "-1", which clears the label.
                    if(stockItemListPrice != null) {
                        listPriceLabelTextView.setText(  stockItemListPrice.getName() + " [" +  stockItemListPrice.getMoneyTypeId() + "]");
                    }else{
                        listPriceLabelTextView.setText("");
                    }

                    // Refreshes only while a category is selected and the grid is showing. The
                    // non-empty static searchText chooses the search path over the category list.
                    if (SessionManager.stockCategoryIdSelected != null && SessionManager.catalogMainStockGridView.getVisibility() == View.VISIBLE) {
                        if (searchText.length() > 0) {
                            showGridAfterStockCategoryItemSelectedFromSearch(activity, searchText, stockItemTypeSearch);
                        } else {
                            showGridAfterStockCategoryItemSelectedFromList(activity, SessionManager.stockCategoryIdSelected);
                        }
                    }

                    // On success the dialog is dismissed after 1 second.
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

    /**
     * Loads clients for the client pop-up list and binds them to the static adapter and list view.
     * Both must be assigned before this task runs.
     */
    public static class loadClients extends AsyncTask<Void, Integer, Void>{
        Activity activity;
        CustomError log;
        String searchText, errorMsg;
        List<Client> clients = null;
        EnumAndConst.ClientTypeSearch clientTypeSearch;
        public loadClients(Activity activity, String searchText, EnumAndConst.ClientTypeSearch clientTypeSearch){
            this.searchText = searchText;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(),LOG_TAG);
            // A null search type falls back to searching by name.
            this.clientTypeSearch = clientTypeSearch == null ? EnumAndConst.ClientTypeSearch.ByName : clientTypeSearch;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    // This is the task's own searchText, which hides the static field of the same
                    // name. It must not be null, because length() is called on it.
                    if(this.searchText.length() > 0) {
                        // With user schedules active, only scheduled clients are searched.
                        if(SessionManager.isUserScheduleByClientActivated) {
                            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                            clients = clientProvider.GetAllByUserScheduleSearch(this.searchText, AccountManager.companyId, this.clientTypeSearch);
                        }else {
                            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                            clients = clientProvider.GetAllSearch(this.searchText, AccountManager.companyId, this.clientTypeSearch);
                        }

                        // Only a search with no matches reports "not found". An empty unfiltered
                        // list is shown as an empty list instead.
                        if (clients.size() == 0) {
                            errorMsg = activity.getString(R.string.catalogMainBaseActivity_msg_clientNoFound);
                        }
                    }else{
                        clients = new ArrayList<Client>();
                        try{
                            if(SessionManager.isUserScheduleByClientActivated) {
                                ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                                clients = clientProvider.GetAllByUserSchedule(AccountManager.companyId);
                            }else {
                                ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                                // Without a schedule the unfiltered list passes a limit of 100
                                // rows.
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
                // Any error, including "not found", leaves the list with no adapter, so earlier
                // results are not shown.
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    clientPopUp_clientList.setAdapter(null);
                } else {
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
