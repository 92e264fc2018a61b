package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceDetailStockItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByInvoiceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ShippingCostByInvoiceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByInvoice;
import rallalin.com.amyx_android_falcon_sale.entities.ShippingCostByInvoice;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Date;
import java.util.List;

public class InvoiceMainActivity extends InvoiceMainBaseActivity {
    private static String LOG_TAG = "InvoiceMainActivity";
    /**
     * These statics are shared by every instance of the screen. They are written from background
     * tasks and read on the UI thread.
     */
    public static EnumAndConst.InvoiceType invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    public static String searchText = "";
    public static boolean isCreditClose = false;
    public static double clientCredit = 0.0d;
    public static String moneyTypeIdSign = "";
    public static int totalLines;
    public static double subTotal;
    public static String discountTypeId;
    public static double discountPercentage;
    public static double discountAmount;
    public static String shippingTypeId;
    public static double totalShippingCost;
    public static double taxes;
    public static double subTotalToApplyWithoutTaxes;
    public static double subTotalToApplyWithTaxes;
    public static double totalDiscount;
    public static double totalDiscountByDiscountTypeId;
    public static double totalDiscountByStocks;
    public static double totalDiscountByStockWithTaxes;
    public static double totalTaxes;
    public static double totalToPay;

    /**
     * Recomputes every static total for the current cart. Exceptions are logged here and not
     * rethrown, so after a failure the statics keep whatever the steps before it had set, and the
     * caller sees no error.
     */
    public static void calculateTotalToPay(CustomError log, Activity activity) {
        try {
            StockItemProvider stockProvider = new StockItemProvider(activity.getApplicationContext());
            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
            Client client = null;
            try {
                // If no client is selected, the lookup failure is ignored and client stays null,
                // so no tax exoneration is applied.
                client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
            } catch (Exception ex) {
            }
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

            // When enabled, negative lines are left out of the subtotal and added to the total at the end
            String filter = "";
            // When this setting is on, lines with a negative total are kept out of both subtotals.
            // That way they raise neither the discount and shipping thresholds nor the taxes, and
            // they are added back once the total is built.
            if (accountSettingDefault.getInvoiceMain_applyStockItemNegativeToTheTotalToPay())
                filter = " Where t.Total >= 0";

            subTotalToApplyWithoutTaxes = stockProvider.GetTotalToBuy(AccountManager.catalogId, false, filter);
            subTotalToApplyWithTaxes = stockProvider.GetTotalToBuy(AccountManager.catalogId, true, filter);
            // This sum is the amount passed to the discount and shipping lookups as well as the
            // base for a percentage discount.
            subTotal = subTotalToApplyWithoutTaxes + subTotalToApplyWithTaxes;

            EnumAndConst enumAndConst = new EnumAndConst();
            // These are reset before each lookup so that a missing or non-matching rule cannot
            // carry over amounts from an earlier calculation.
            discountPercentage = 0;
            discountAmount = 0;
            totalDiscountByDiscountTypeId = 0;
            totalDiscountByStocks = 0;
            totalDiscountByStockWithTaxes = 0;
            totalDiscount = 0;

            try {
                DiscountByInvoiceProvider discountProvider = new DiscountByInvoiceProvider(activity.getApplicationContext());
                DiscountByInvoice discountByInvoice = discountProvider.GetDiscount(AccountManager.companyId,
                        SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId(), subTotal);
                discountTypeId = discountByInvoice.getDiscountTypeId();
                // Only the normal-by-amount type changes the total, and a percentage wins over a
                // fixed amount. For example, a subtotal of 200 at 5% gives 10. With any other
                // type, discountTypeId is still stored but the invoice discount stays 0.
                if (enumAndConst.discount_type_normal_by_amount.equals(discountTypeId)) {
                    discountPercentage = discountByInvoice.getDiscountPercentage();
                    discountAmount = discountByInvoice.getDiscountAmount();
                    if (discountPercentage > 0)
                        totalDiscountByDiscountTypeId = subTotal * discountPercentage / 100;
                    else if (discountAmount > 0)
                        totalDiscountByDiscountTypeId = discountAmount;
                }
            } catch (GeneralException ex) {
                discountPercentage = 0;
                discountAmount = 0;
                totalDiscountByDiscountTypeId = 0;
            }

            totalDiscountByStocks = stockProvider.GetTotalToDiscountAllStockItems(AccountManager.companyId, AccountManager.catalogId, false);
            totalDiscountByStockWithTaxes = stockProvider.GetTotalToDiscountAllStockItems(AccountManager.companyId, AccountManager.catalogId, true);
            // The payable discount uses the untaxed line-discount figure plus the invoice
            // discount. The taxed figure is used only to reduce the tax base below.
            totalDiscount = totalDiscountByStocks + totalDiscountByDiscountTypeId;

            totalShippingCost = 0;
            try {
                ShippingCostByInvoiceProvider shippingProvider = new ShippingCostByInvoiceProvider(activity.getApplicationContext());
                ShippingCostByInvoice shippingCostByInvoice = shippingProvider.GetShippingCost(AccountManager.companyId,
                        SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId(), subTotal);
                shippingTypeId = shippingCostByInvoice.getShippingCostTypeId();
                // Only the normal shipping type adds a cost, and any other type leaves it at 0.
                if (enumAndConst.shipping_cost_normal.equals(shippingTypeId))
                    totalShippingCost = shippingCostByInvoice.getShippingCost();
            } catch (GeneralException ex) {
                totalShippingCost = 0;
            }

            taxes = SessionManager.catalogSettingDefault.getInvoiceMain_taxPercentage();
            // Only the taxed subtotal minus the taxed share of line discounts is taxed, and the
            // invoice-level discount never lowers the tax base. For example, a taxed subtotal of
            // 100, a taxed line discount of 10 and 13% give 11.7.
            totalTaxes = (subTotalToApplyWithTaxes - totalDiscountByStockWithTaxes) * taxes / 100;
            // Both the rate and the amount are zeroed so that the tax label also shows 0%.
            if (client != null && client.isPayTaxExonerated()) {
                taxes = 0;
                totalTaxes = 0;
            }

            // For example, a subtotal of 200, a discount of 10, taxes of 11.7 and shipping of 5
            // give 206.7.
            totalToPay = subTotal - totalDiscount + totalTaxes + totalShippingCost;
            if (accountSettingDefault.getInvoiceMain_applyStockItemNegativeToTheTotalToPay())
                totalToPay += stockProvider.GetTotalToBuy(AccountManager.catalogId, null, " Where t.Total < 0");

            // This counts every line to buy, including the negative ones left out of the subtotal.
            totalLines = stockProvider.GetAllToBuy(AccountManager.catalogId).size();
        } catch (Exception ex2) {
            log.RegError(ex2, "calculateTotalToPay");
        }
    }

    /**
     * Fills the stock list from the offers, a search, or the cart lines, and shows a message when
     * offers or a search find nothing.
     */
    public static class loadStocks extends AsyncTask<Void, Integer, Void> {
        CustomError log;
        Activity activity;
        List<StockItem> stockEntitiesList = null;
        String searchText;
        ListView stockListView;
        String errorMsg;
        EnumAndConst.StockItemTypeSearch stockItemTypeSearch;

        public loadStocks(Activity activity, String searchText, EnumAndConst.StockItemTypeSearch stockItemTypeSearch) {
            this.searchText = searchText;
            this.activity = activity;
            stockListView = (ListView) activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
            new CustomFindByView(activity);
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            this.stockItemTypeSearch = stockItemTypeSearch;
        }

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... arg0) {
            try {
                // The lock is on this task instance, so it does not order work between separate
                // tasks.
                synchronized (this) {
                    StockItemProvider stockProvider;

                    // Offers mode takes precedence over any search text.
                    if (SessionManager.showOnlyOffers) {
                        stockProvider = new StockItemProvider(activity.getApplicationContext());
                        stockEntitiesList = stockProvider.GetStockOffers(AccountManager.catalogId);
                        if (stockEntitiesList.size() == 0)
                            errorMsg = activity.getString(R.string.invoiceMainActivity_msg_thereIsNotStockItemsWithOffers);
                    }
                    else {
                        // searchText must not be null. An empty text lists the cart lines, and an
                        // empty cart shows an empty list with no message.
                        if (searchText.length() > 0) {
                            stockProvider = new StockItemProvider(activity.getApplicationContext());
                            stockEntitiesList = stockProvider.GetStockByLikeInfoForInvoice(AccountManager.catalogId, searchText, stockItemTypeSearch);
                            if (stockEntitiesList.size() == 0)
                                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_stockItemsNotFound);

                        } else {
                            StockItemProvider stocksToBuyProvider = new StockItemProvider(activity.getApplicationContext());
                            stockEntitiesList = stocksToBuyProvider.GetAllToBuy(AccountManager.catalogId);
                        }
                    }
                }
            } catch (Exception ex2) {
                log.RegError(ex2, "loadStock.doInBackground");
                errorMsg = ex2.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // On an error the list is cleared rather than left showing earlier results.
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    stockListView.setAdapter(null);
                } else {
                    InvoiceDetailStockItemAdapter adapter = new InvoiceDetailStockItemAdapter(activity, stockEntitiesList, searchText);
                    // Quantity edits in this list trigger a recalculation of the totals.
                    adapter.setRefreshTotalAfterChangeQuantities(true);
                    CustomListAnimation.setAdapter(stockListView, adapter);
                }
            } catch (Exception ex2) {
                log.RegError(ex2, "loadStock.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_dontGetStockItems), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Recomputes the totals in the background and paints every amount label on the UI thread.
     */
    public static class loadTotalToPay extends AsyncTask<Void, Integer, Void> {
        CustomError log;
        Activity activity;
        String errorMsg;

        public loadTotalToPay(Activity activity) {
            this.activity = activity;
            log = new CustomError(this.activity.getApplicationContext(), LOG_TAG);
        }

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    calculateTotalToPay(log, activity);
                }
            } catch (Exception ex2) {
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontGetTotalToInvoice);
                log.RegError(ex2, "loadTotalToPay.doInBackground");
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                // The labels are painted from the current statics even after an error.
                if (errorMsg != null) {
                    Toast.makeText(this.activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }

                CustomFindByView customFind = new CustomFindByView(activity);
                EnumAndConst enumAndConst = new EnumAndConst();

                // The currency sign is recomputed on every refresh, and it both prefixes each
                // amount and is passed to the formatter.
                moneyTypeIdSign = enumAndConst.getMoneyTypeCurrency(
                        SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());

                TextView tvTotalLines = customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalLines);
                // Only this label is checked for absence, and every other view here must exist in
                // the layout.
                if (tvTotalLines != null) {
                    tvTotalLines.setText(activity.getString(R.string.invoice_main_fragment_invoiceMainFragment_lbTotalLines_text) + " "
                            + String.valueOf(totalLines));
                }
                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtSubTotal).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(subTotal, moneyTypeIdSign));

                customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTaxes).setText(
                        activity.getString(R.string.invoiceMainActivity_msg_iv) + " " +
                                CustomDecimalFormat.FormatIntegerToString(taxes, moneyTypeIdSign) + "%");
                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtTaxes).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(totalTaxes, moneyTypeIdSign));

                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtShippingCost).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(totalShippingCost, moneyTypeIdSign));

                TextView tvLbDiscount = customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDiscount);
                String invoiceMain_msg_Discount = activity.getString(R.string.invoiceMainActivity_msg_discount);
                // The label follows the same precedence as the calculation: a percentage, then a
                // fixed amount, then the bare label.
                if (discountPercentage > 0)
                    invoiceMain_msg_Discount = activity.getString(R.string.invoiceMainActivity_msg_discount)
                            + " [" + CustomDecimalFormat.FormatIntegerToString(discountPercentage, moneyTypeIdSign) + "%]";
                else if (discountAmount > 0)
                    invoiceMain_msg_Discount = activity.getString(R.string.invoiceMainActivity_msg_discount)
                            + " [" + moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(discountAmount, moneyTypeIdSign) + "]";
                tvLbDiscount.setText(invoiceMain_msg_Discount);

                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtDiscount).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(totalDiscount, moneyTypeIdSign));

                customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_txtTotalToPay).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(totalToPay, moneyTypeIdSign));

            } catch (Exception ex2) {
                log.RegError(ex2, "loadTotalToPay.onPostExecute");
                Toast.makeText(this.activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_dontGetTotalToInvoices), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Loads the selected client and its list price, and also sets the static credit flags that
     * colour the create button.
     */
    public static class loadInfo extends AsyncTask<Void, Integer, Void> {
        CustomError log;
        Activity activity;
        StockItemListPrice stockItemListPrice;
        String clientCode;
        String clientName;
        String errorMsg;
        AccountSettingDefault accountSettingDefault;

        public loadInfo(Activity activity) {
            this.activity = activity;
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    ClientProvider clientProvider = null;

                    try {
                        accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                        clientProvider = new ClientProvider(activity.getApplicationContext());
                        Client client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                        clientCode = client.getClientCode();
                        clientName = client.getName();

                        isCreditClose = client.isCreditClose();
                        clientCredit = client.getClientCredit();

                    } catch (GeneralException ex) {
                        isCreditClose = false;
                        clientCredit = 0;
                        // Without a selected client the list price is not loaded
                        return null;
                    }

                    // A missing list price is ignored, and the label is hidden.
                    try {
                        StockItemListPriceProvider listPriceProvider = new StockItemListPriceProvider(activity.getApplicationContext());
                        stockItemListPrice = listPriceProvider.GetToBuy(AccountManager.catalogId);
                    } catch (GeneralException ex) {
                    }
                }

            } catch (Exception ex2) {
                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_dontGetInfoToInvoice);
                log.RegError(ex2, "loadStocksToBuy.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                } else {

                    CustomFindByView customFind = new CustomFindByView(activity);

                    customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtUsername).setText(AccountManager.username);

                    TextView tvClientName = customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtClientName);
                    if (clientCode != null) {
                        if (!clientCode.equals("")) {
                            tvClientName.setText(clientCode + " - " + clientName);
                        } else
                            tvClientName.setText(clientName);

                        // When name capture is active, the captured name is prefixed. Otherwise it
                        // is cleared so an old captured name is not kept for this client.
                        if (accountSettingDefault.getClientManager_isClientNameCaptureActivated(clientName))
                            tvClientName.setText(SessionManager.clientNameToCapture + " - " + tvClientName.getText());
                        else
                            SessionManager.clientNameToCapture = "";
                    } else {
                        tvClientName.setText(activity.getString(R.string.invoiceMainActivity_msg_selectClient));
                    }

                    TextView listPrice = customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtListPrice);
                    if (stockItemListPrice != null) {
                        listPrice.setVisibility(View.VISIBLE);
                        listPrice.setText(stockItemListPrice.getName() + " ["
                                + stockItemListPrice.getMoneyTypeId() + "]");
                    } else
                        listPrice.setVisibility(View.GONE);

                    Button btnCreateInvoice = (Button) activity.findViewById(R.id.invoiceMainFragment_btnCreateInvoice);
                    // The button background must be a GradientDrawable. Any other drawable throws
                    // here, and the catch shows the error toast.
                    GradientDrawable bgCreateInvoice = (GradientDrawable) btnCreateInvoice.getBackground();
                    // Red marks a client whose credit is closed.
                    if (isCreditClose)
                        bgCreateInvoice.setColor(activity.getResources().getColor(R.color.android_red));
                    else
                        bgCreateInvoice.setColor(activity.getResources().getColor(R.color.android_bluesky));

                    // The creation date is the device date at the moment the info is shown.
                    customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtCreationDate).setText(CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date));
                }
            } catch (Exception ex2) {
                log.RegError(ex2, "loadStocksToBuy.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_dontGetInfoToInvoice2), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Shows a blocking progress dialog whose message depends on the invoice type.
     */
    public static class CreateInvoice extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        String orderId;
        String errorMsg;

        Activity activity;
        CustomError log;
        Context context;

        public CreateInvoice(Activity activity) {
            this.activity = activity;
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute() {

            // An invoice type without a case shows no dialog, and progressDialog stays null.
            switch (InvoiceMainActivity.invoiceType) {
                case CreateProdutReturn:
                    // The arguments mean the dialog is neither indeterminate nor cancelable.
                    progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_createReturn), false, false);
                    break;
                case CreateInvoice:
                    progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_creatingInvoice), false, false);
                    break;
                case CreateSample:
                    progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_createSample), false, false);
                    break;
                case CreatePreform:
                    progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_createPreform), false, false);
                    break;
                case CreateDraft:
                    progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_createDraft), false, false);
                    break;
            }
        }

    }

}
