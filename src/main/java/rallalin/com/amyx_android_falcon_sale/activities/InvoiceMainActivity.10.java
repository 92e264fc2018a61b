package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemBonusAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusParamObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusResultObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemReturnParamObjectInfo;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class InvoiceMainActivity extends InvoiceMainBaseActivity {

    private static String LOG_TAG = "InvoiceMainActivity";
    /**
     * The list price and discount tasks reuse this search text when reloading the stock list.
     */
    public static String searchText = "";
    public static Dialog stockItemBonusSectionDialog;
    private static StockItemBonusAdapter stockItemBonusSection_simpleAdapter;
    private static ListView stockItemBonusSection_simpleList;
    /**
     * This list is shared by the fetch and apply tasks. GetStockItemBonusesFromWeb fills it,
     * ApplyStockItemBonusesToTheOrder consumes it and then sets it back to null.
     */
    private static List<StockItemBonusResultObjectInfo> stockItemBonusesResultList;
    /**
     * This is the item type filter passed to every stock list reload started by these tasks.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    /**
     * The return check reads the client id from this field.
     */
    public static Client clientSelected;

    //region bonuses section

    public static class GetStockItemBonusesFromWeb extends AsyncTask<Void, Integer ,Void>
    {
        private ProgressDialog progressDialog;
        private String msgErrors;
        private Context context;
        private Activity activity;

        public GetStockItemBonusesFromWeb(Activity activity){
            this.activity = activity;
            // The application context is used for providers and logging. The activity is kept for
            // dialogs and strings.
            context = activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle));
            progressDialog.setMessage(activity.getString(R.string.apiSyncProvider_msg_downloadingStockItemBonusesPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                // This locks on the task instance only, so it does not order separate task
                // instances against each other.
                synchronized (this){
                    List<StockItem> stockItems = new StockItemProvider(context).GetAllToBuy(AccountManager.catalogId);
                    List<StockItemBonusParamObjectInfo> stockItemBonusParamList = new ArrayList<>();

                    boolean isBonusesAlreadyApply = false;
                    for(StockItem stockItem : stockItems){
                        StockItemBonusParamObjectInfo stockItemBonusParamObjectInfo = new StockItemBonusParamObjectInfo();
                        stockItemBonusParamObjectInfo.setCatalogId(stockItem.getCatalogId());
                        stockItemBonusParamObjectInfo.setStockItemId(stockItem.getStockItemId());
                        stockItemBonusParamObjectInfo.setStockItemCode(stockItem.getCode());
                        stockItemBonusParamObjectInfo.setStockItemName(stockItem.getName());
                        // The quantity sent for each item is its quantity to buy. The server works
                        // out bonuses from these quantities.
                        stockItemBonusParamObjectInfo.setStockItemQuantity(stockItem.get__quantityToBuy());
                        stockItemBonusParamList.add(stockItemBonusParamObjectInfo);
                        // A positive gift quantity shows bonuses were already applied to this
                        // order.
                        if(stockItem.get__giftQuantity()>0)
                            isBonusesAlreadyApply = true;
                    }
                    // If any item already has a gift quantity, the server is not asked again and
                    // the stored list is left as it was. The message set here then sends
                    // onPostExecute down the error branch.
                    if(isBonusesAlreadyApply) {
                        msgErrors = activity.getString(R.string.apiSyncProvider_msg_stockItemBonusIsAlreadyCalled);
                    }
                    else {
                        stockItemBonusesResultList =  APISyncProvider.GetStockItemBonuses(activity, new CustomTelephonyManager().GetUUID(activity), stockItemBonusParamList).getBonusesResult();
                    }
                }
            }
            catch (Exception ex){
                new CustomError(context, LOG_TAG).RegError(ex, "GetStockItemBonuses.doInBackground");
                msgErrors = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            try {
                progressDialog.dismiss();
                if (msgErrors != null)
                {
                    // Both the "already applied" notice and exception messages are shown here
                    // under the sync title.
                    CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), msgErrors);
                }
                else{
                    // A non-empty result shows the bonus list. An empty one is turned into a
                    // single "not found" row so the dialog still opens.
                    if (stockItemBonusesResultList.size() > 0) {
                        stockItemBonusSection_simpleAdapter.setList(stockItemBonusesResultList);
                        CustomListAnimation.setAdapter(stockItemBonusSection_simpleList, stockItemBonusSection_simpleAdapter);
                        stockItemBonusSectionDialog.show();
                    } else {
                        StockItemBonusResultObjectInfo stockItemBonusResultObjectInfo = new StockItemBonusResultObjectInfo();
                        stockItemBonusResultObjectInfo.setStockItemDescriptionBonuses(activity.getString(R.string.apiSyncProvider_msg_stockItemBonusNotFound));
                        stockItemBonusResultObjectInfo.setStockItemIdBonuses("-1");    //flag to know if it is a "stock item bonus not found" message
                        // The placeholder goes into the shared static list itself, so the list now
                        // holds exactly one entry. ApplyStockItemBonusesToTheOrder recognises that
                        // case by size 1 and id "-1".
                        stockItemBonusesResultList.add(stockItemBonusResultObjectInfo);
                        stockItemBonusSection_simpleAdapter.setList(stockItemBonusesResultList);
                        CustomListAnimation.setAdapter(stockItemBonusSection_simpleList, stockItemBonusSection_simpleAdapter);
                        stockItemBonusSectionDialog.show();
                    }
                }
            }
            catch (Exception ex){
                new CustomError(context, LOG_TAG).RegError(ex, "GetStockItemBonuses.onPostExecute");
            }
        }
    }

    public static class ApplyStockItemBonusesToTheOrder extends AsyncTask<Void, Integer ,Void> {

        String errorMsg;
        private ProgressDialog progressDialog;
        Activity activity;
        Context context;
        CustomError log;

        public ApplyStockItemBonusesToTheOrder(Activity activity){
            this.activity = activity;
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_applyStockItemBonus), false, false);
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                synchronized (this){
                    List<StockItem> stockItems = new StockItemProvider(context).GetAllToBuy(AccountManager.catalogId);
                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                    if(accountSettingDefault.getInvoiceMain_isStockItemBonusesActivated()){
                        // The bonus lookup stores a single entry with id "-1" when the server
                        // returned no bonuses. That placeholder is dropped here so it is never
                        // applied to the order as a real bonus.
                        if (stockItemBonusesResultList != null && stockItemBonusesResultList.size() == 1 && stockItemBonusesResultList.get(0).getStockItemIdBonuses().equals("-1"))
                            stockItemBonusesResultList = null;
                    }
                    else {
                        // With bonuses switched off in the account settings, any fetched list is
                        // discarded and nothing is applied.
                        stockItemBonusesResultList = null;
                    }

                    if(stockItemBonusesResultList != null)
                        new StockItemProvider(context).ApplyStockItemBonuses(stockItems, stockItemBonusesResultList);
                }
            }
            catch (ParseException e) {
                log.RegError(e, "createInvoice.doInBackground");
            }
            catch (Exception ex){
                // Any failure other than a ParseException shows a generic message and skips the
                // reload.
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
                log.RegError(ex, "createInvoice.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            if (errorMsg != null)
            {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity,"", errorMsg);
            }
            else
            {
                // After bonuses are applied, the info, total and stock list are reloaded. The
                // stock list is reloaded with an empty search text rather than searchText.
                new loadInfo(activity).execute();
                new loadTotalToPay(activity).execute();
                new loadStocks(activity, "", stockItemTypeSearch).execute();
                // The list is cleared after applying, so a later apply without a new fetch applies
                // nothing.
                stockItemBonusesResultList = null;
                progressDialog.dismiss();
            }
        }
    }

    //endregion

    //region set discount

    public static class setStockCategoryDiscount extends AsyncTask<Void, Integer ,Void> {

        ProgressDialog progressDialog;
        Activity activity;
        List<DiscountByStockCategoryByClient> discountByStockCategoryByClients;
        String errorMsg;
        CustomError log;

        public setStockCategoryDiscount(Activity activity, List<DiscountByStockCategoryByClient> discountByStockCategoryByClients){
            this.discountByStockCategoryByClients = discountByStockCategoryByClients;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_updatingDiscounts), false, false);
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                synchronized (this){
                    // The discounts passed to the constructor are written to the stock items in
                    // one provider call.
                    new StockItemProvider(activity.getApplicationContext()).SetDiscountByStockCategory(discountByStockCategoryByClients);
                }
            }
            catch (Exception ex){
                log.RegError(ex, "setStockCategoryDiscount.doInBackground");
                errorMsg = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            try {
                if (errorMsg != null)
                {

                    progressDialog.setMessage(errorMsg);
                    // On error, the progress dialog shows the error text for 3 seconds and is then
                    // dismissed from a background thread. On success the delay is 1 second.
                    Thread t = new Thread() {
                        public void run() {
                            SystemClock.sleep(3000L);
                            progressDialog.dismiss();
                        }
                    };
                    t.start();
                }
                else
                {
                    // The stock list is reloaded with the current search text and type, so the
                    // user's filter is kept.
                    new loadStocks(activity, searchText, stockItemTypeSearch).execute();
                    new loadInfo(activity).execute();
                    new loadTotalToPay(activity).execute();
                    Thread t = new Thread() {
                        public void run() {
                            SystemClock.sleep(1000L);
                            progressDialog.dismiss();
                        }
                    };
                    t.start();
                }
            }
            catch (Exception ex){
                // An exception while updating the screen is logged and errorMsg is shown as a
                // toast.
                log.RegError(ex, "setStockCategoryDiscount.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }

        }
    }

    public static class setStockItemListPrice extends AsyncTask<Void, Integer ,Void> {

        ProgressDialog progressDialog;
        Activity activity;
        String clientId;
        String stockItemListPriceId;
        String errorMsg;
        StockItemListPrice stockItemListPrice;
        CustomError log;

        public setStockItemListPrice(Activity activity, String clientId, String stockItemListPriceId){
            this.clientId = clientId;
            this.stockItemListPriceId = stockItemListPriceId;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        /**
         * Use this form when no client is known; the category discount step is skipped.
         */
        public setStockItemListPrice(Activity activity, String stockItemListPriceId){
            clientId = null;
            this.stockItemListPriceId = stockItemListPriceId;
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_updatingListPrinces), false, false);
        }

        protected Void doInBackground(Void... unused) {
            try {
                synchronized (this){
                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                    // The account setting chooses which provider call sets the new list price for
                    // the catalog.
                    if(accountSettingDefault.getInvoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated())
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPriceWithoutRestoreChangePrices(stockItemListPriceId, AccountManager.catalogId);
                    else
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPrice(stockItemListPriceId, AccountManager.catalogId);
                    // Catalog settings are reloaded from storage after the list price changes.
                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
                    // "-1" means no list price is selected. stockItemListPrice then stays null and
                    // the label is cleared in onPostExecute.
                    if(!stockItemListPriceId.equals("-1")) {
                        try {
                            stockItemListPrice = new StockItemListPriceProvider(activity.getApplicationContext()).GetByPK(stockItemListPriceId);
                        }
                        catch (GeneralException e) {
                            //do nothing because the listPrice with that id couldn't be found
                        }
                    }
                    // Category discounts are reapplied after the price change only when a client
                    // was given, the setting is on and the client has at least one discount. The
                    // two-argument constructor never does this.
                    if (clientId != null) {
                        accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                        if (accountSettingDefault.getInvoiceMain_isDiscountByCategoryActivated()) {
                            List<DiscountByStockCategoryByClient> discountByStockCategoryByClients = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext()).GetByClient(clientId);
                            if (discountByStockCategoryByClients.size() > 0) {
                                // Discounts are applied only when the client has any, so an empty
                                // list leaves the items untouched.
                                new StockItemProvider(activity.getApplicationContext()).SetDiscountByStockCategory(discountByStockCategoryByClients);
                            }
                        }
                    }
                }
            }
            catch (Exception ex){
                log.RegError(ex, "setStockItemListPrice.doInBackground");
                errorMsg = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try{
                if (errorMsg != null) {
                    progressDialog.setMessage(errorMsg);
                    Thread t = new Thread() {
                        public void run() {
                            SystemClock.sleep(3000L);
                            progressDialog.dismiss();
                        }
                    };
                    t.start();
                } else {
                    TextView txtListPrice = activity.findViewById(R.id.invoiceClientFragment_txtListPrice);
                    if (stockItemListPrice != null) {
                        // For example, name "Retail" with money type "USD" shows as "Retail
                        // [USD]".
                        txtListPrice.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
                    } else {
                        // With no list price found, the label is emptied instead of keeping the
                        // old name.
                        txtListPrice.setText("");
                    }
                    new loadStocks(activity, InvoiceMainActivity.searchText, stockItemTypeSearch).execute();
                    new loadInfo(activity).execute();
                    new loadTotalToPay(activity).execute();
                    Thread t = new Thread() {
                        public void run() {
                            SystemClock.sleep(1000L);
                            progressDialog.dismiss();
                        }
                    };
                    t.start();
                }
            }
            catch (Exception ex){
                log.RegError(ex, "setStockItemListPrice.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion

    //region return stok item

    public class IsValidToReturnProducts extends AsyncTask<Void, Integer ,Void> {

        private ProgressDialog progressDialog;
        String invoiceNumber;
        String errorMsg;
        Activity activity;
        Context context;
        CustomError log;

        public IsValidToReturnProducts(Activity activity, String invoiceNumber){
            this.activity = activity;
            this.invoiceNumber = invoiceNumber;
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_isValidStockItemToReturn), false, false);
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                synchronized (this){
                    try {
                        List<StockItem> stockItems = new StockItemProvider(context).GetAllToBuy(AccountManager.catalogId);
                        List<StockItemReturnParamObjectInfo> stockItemReturnParamObjectInfos = new ArrayList<>();
                        for (StockItem stockItem : stockItems) {
                            StockItemReturnParamObjectInfo stockItemReturnParamObjectInfo = new StockItemReturnParamObjectInfo();
                            stockItemReturnParamObjectInfo.setStockItemId(stockItem.getStockItemId());
                            stockItemReturnParamObjectInfo.setStockItemCode(stockItem.getCode());
                            stockItemReturnParamObjectInfo.setStockItemName(stockItem.getName());
                            stockItemReturnParamObjectInfo.setCatalogId(stockItem.getCatalogId());
                            stockItemReturnParamObjectInfo.setStockItemQuantity(stockItem.get__quantityToBuy());
                            stockItemReturnParamObjectInfos.add(stockItemReturnParamObjectInfo);
                        }
                        // clientSelected must be set before this task runs. A null client ends in
                        // the generic Exception branch.
                        APISyncProvider.IsValidToReturnProducts(activity, new CustomTelephonyManager().GetUUID(activity), clientSelected.getClientId(), invoiceNumber, stockItemReturnParamObjectInfos);
                    } catch (GeneralException e) {
                        errorMsg = e.getMessage();
                    }
                }
            }
            catch (ParseException e) {
                log.RegError(e, "IsValidToReturnProducts.doInBackground");
            }
            catch (Exception ex){
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontReturnTheStockItem);
                log.RegError(ex, "IsValidToReturnProducts.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            if (errorMsg != null)
            {
                progressDialog.dismiss();
                CustomMsg.showMsg(activity, activity.getString(R.string.invoiceMainActivity_mgs_TitleReturn), errorMsg);
            }
            else
            {
                // The invoice flow continues only when no error message was recorded.
                DoInvoiceNextStepProcess();
                progressDialog.dismiss();
            }
        }
    }

    //endregion

}
