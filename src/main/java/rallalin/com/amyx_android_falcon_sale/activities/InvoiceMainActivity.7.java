package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CreditLineAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.PaymentTypeByCompanyAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CreditLineProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PaymentTypeByCompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.List;

public class InvoiceMainActivity extends InvoiceMainBaseActivity {
    private static String LOG_TAG = "InvoiceMainActivity";
    
    /**
     * Both dialogs are static and are shared by every instance of this activity.
     */
    public static Dialog paymentTypeSectionDialog;
    private static PaymentTypeByCompany paymentTypeSelected;
    
    public static Dialog creditLineSectionDialog;
    private static CreditLine creditLineSelected;
    
    public static String moneyTypeIdSign = "";
    /**
     * This is reset to "" whenever a new payment type is picked.
     */
    public static String paymentTypeDocumentSelected = "";
    
    AccountSettingDefault accountSettingDefault;
    
   // <editor-fold defaultstate="collapsed" desc="popUpPaymentTypeSection">
    public void popUpPaymentTypeSection(final Activity activity, final Dialog paymentInfoSectionDialog) {
        try {
            // The dialog is built only on the first call and kept in a static field, so its
            // listeners keep the activity and paymentInfoSectionDialog passed that first time.
            // Later calls only show it again.
            if(paymentTypeSectionDialog == null) {
                paymentTypeSectionDialog = new Dialog(activity);
                paymentTypeSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                paymentTypeSectionDialog.getWindow().setGravity(Gravity.CENTER);
                if(SessionManager.isPhone(activity.getApplicationContext())) {
                    paymentTypeSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                } else {
                    paymentTypeSectionDialog.setContentView(R.layout.simple_list_layout);
                }
            
                // <editor-fold defaultstate="collapsed" desc="ListPaymentType">
                ListView lvPaymentTypes = (ListView) paymentTypeSectionDialog.findViewById(R.id.simpleListLayout_listview);
                // The payment types for AccountManager.companyId are read once, when the dialog is
                // built. A later company change is not reflected while the static dialog exists.
                PaymentTypeByCompanyAdapter paymentTypeByCompanyAdapter = new PaymentTypeByCompanyAdapter(activity, new PaymentTypeByCompanyProvider(activity.getApplicationContext()).GetAll(AccountManager.companyId));
                CustomListAnimation.setAdapter(lvPaymentTypes, paymentTypeByCompanyAdapter);
                lvPaymentTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            
                            paymentTypeSelected = (PaymentTypeByCompany) parent.getItemAtPosition(position);
                            
                            TextView lbPaymentType = (TextView) paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbPaymentType);
                            lbPaymentType.setText(paymentTypeSelected.getName());
                            
                            TextView lbComment = (TextView) paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
                            lbComment.setText(paymentTypeSelected.getLabelForComment());
                            // The comment label is also shown when only a credit line is required,
                            // because popUpCreditLineSection writes the chosen credit line name
                            // into this same label.
                            if(paymentTypeSelected.isCommentRequired() || paymentTypeSelected.isCreditLineRequired()) {
                                lbComment.setVisibility(View.VISIBLE);
                            } else {
                                lbComment.setVisibility(View.GONE);
                            }
                            
                            // Picking a payment type clears the credit line and the document
                            // choice. This stops a credit line picked for the previous payment
                            // type from carrying over to the new one.
                            creditLineSelected = null;
                            paymentTypeDocumentSelected = "";
                            
                            paymentTypeSectionDialog.dismiss();
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpPaymentTypeSection.lvPaymentTypes.onItemClick");
                        }
                    }
                });
                // </editor-fold>
                
                // <editor-fold defaultstate="collapsed" desc="Title">
                TextView lbTitle = (TextView)paymentTypeSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_selectPaymentTypeTitle)); 
                // </editor-fold>
                
                // <editor-fold defaultstate="collapsed" desc="btnLeave">
                Button btnLeave = (Button)paymentTypeSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        paymentTypeSectionDialog.dismiss();
                    }
                });
                // </editor-fold>
            }
                
            // This shows the existing dialog on every call, with the list it was built with.
            paymentTypeSectionDialog.show();
            
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpPaymentTypeSection");
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="popUpCreditLineSection">
    public void popUpCreditLineSection(final Activity activity, final Dialog paymentInfoSectionDialog) {
        try {
            // This is the same build-once pattern as the payment type dialog. The listeners keep
            // the first activity and paymentInfoSectionDialog.
            if(creditLineSectionDialog == null) {
                creditLineSectionDialog = new Dialog(activity);
                creditLineSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                creditLineSectionDialog.getWindow().setGravity(Gravity.CENTER);
                if(SessionManager.isPhone(activity.getApplicationContext())) {
                    creditLineSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                } else {
                    creditLineSectionDialog.setContentView(R.layout.simple_list_layout);
                }
            
                // <editor-fold defaultstate="collapsed" desc="ListCreditLines">
                ListView lvCreditLines = (ListView) creditLineSectionDialog.findViewById(R.id.simpleListLayout_listview);
                // Credit lines are filtered by both company and user, and are loaded only once,
                // when the dialog is first built.
                CreditLineAdapter creditLineAdapter = new CreditLineAdapter(activity, new CreditLineProvider(activity.getApplicationContext()).GetAll(AccountManager.companyId, AccountManager.username));
                CustomListAnimation.setAdapter(lvCreditLines, creditLineAdapter);
                lvCreditLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            
                            creditLineSelected = (CreditLine) parent.getItemAtPosition(position);
                            
                            TextView lbComment = (TextView) paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
                            // This overwrites the payment type's comment label text with the
                            // credit line name. Picking a payment type again restores the label
                            // and clears creditLineSelected.
                            lbComment.setText(creditLineSelected.getName());
                            
                            
                            creditLineSectionDialog.dismiss();
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpCreditLineSection.lvCreditLines.onItemClick");
                        }
                    }
                });
                // </editor-fold>
                
                // <editor-fold defaultstate="collapsed" desc="Title">
                TextView lbTitle = (TextView)creditLineSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_selectCreditLineTitle));
                // </editor-fold>
                
                // <editor-fold defaultstate="collapsed" desc="btnLeave">
                Button btnLeave = (Button)creditLineSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        creditLineSectionDialog.dismiss();
                    }
                });
                // </editor-fold>
            }
                
            // This shows the existing dialog on every call, with the credit lines loaded when it
            // was built.
            creditLineSectionDialog.show();
            
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpCreditLineSection");
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="onCreateOptionsMenu">
    public static String searchText = "";
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The item ids 10 to 16 identify each action when it is selected. Ids 10, 11 and 15
            // are always added, while 12, 13, 14 and 16 depend on account settings.
            MenuItem miSearch = menu.add(0, 10, 1, getString(R.string.invoiceMainActivity_msg_search));
            miSearch.setIcon(R.drawable.ic_action_search);
            miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
            // The account settings must be assigned before the menu is built. If a read throws,
            // the exception is logged and only the items added so far appear.
            if(accountSettingDefault.getInvoiceMain_isStockItemBonusesActivated()) {
                MenuItem miBonus = menu.add(0, 16, 1, getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle));
                miBonus.setIcon(R.drawable.ic_action_stock_item_bonus);
                miBonus.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            if(accountSettingDefault.getFalcon_isStockItemCommissionByUserActivated()) {
                MenuItem miComission = menu.add(0, 12, 1, getString(R.string.invoiceMainActivity_msg_commission));
                miComission.setIcon(R.drawable.ic_action_money);
                miComission.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            if(accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated()) {
                 MenuItem miTransportAndBrachOffice = menu.add(0, 13, 1, getString(R.string.invoiceMainActivity_msg_transportAndBrachOffice));
                 miTransportAndBrachOffice.setIcon(R.drawable.ic_action_download);
                 miTransportAndBrachOffice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            if(accountSettingDefault.getFalcon_isStockItemRelationalActivated()) {
                 MenuItem miStockItemRelationals = menu.add(0, 14, 1, getString(R.string.invoiceMainActivity_msg_stockItemRelationals));
                 miStockItemRelationals.setIcon(R.drawable.ic_action_similar_items);
                 miStockItemRelationals.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
                        
            MenuItem miClear = menu.add(0, 15, 1, getString(R.string.invoiceMainActivity_msg_clearStockItems));
            miClear.setIcon(R.drawable.ic_action_trash);
            miClear.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
            // Every item uses order 1, so they appear in the order they are added, and the menu
            // item is always last.
            MenuItem mMore = menu.add(0, 11, 1, getString(R.string.invoiceMainActivity_msg_menu));
            mMore.setIcon(R.drawable.ic_action_menu);
            mMore.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch(Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        // This always returns true, so the menu is shown even if building it stopped partway.
        return true;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onResumeAction">
    public static void onResumeAction(Activity activity) {
        // The whole reload runs only while SessionManager.catalogSettingDefault is null. It is
        // assigned further down, so later resumes do nothing until it is cleared again.
        if(SessionManager.catalogSettingDefault == null) {
            CustomFindByView cfbw = new CustomFindByView(activity);
            
            // The grid header columns are adjusted only on non-phone layouts.
            if(!SessionManager.isPhone(activity.getApplicationContext())) {
                if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.VISIBLE);
                } else {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.GONE);
                }
                
                if(SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn()) {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.VISIBLE);
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                    // With the name column shown, the code column gets a fixed width of 150 and
                    // weight 0, and the name takes the remaining space. Otherwise the code column
                    // takes it with weight 1.
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                } else {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.GONE);
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
            }
            
            // The catalog setting is loaded before moneyTypeIdSign and the client credit text,
            // because both read its money type.
            SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);

            // This sign stays "" until this reload has run at least once.
            moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());

            new loadTotalToPay(activity).execute();

            // The last search text and search type are kept in static fields, so the stock list
            // reloads with the search the user last ran.
            new loadStocks(activity, searchText, stockItemTypeSearch).execute();

            new InvoiceClientsFragment.loadClients(activity, "", InvoiceClientsFragment.clientTypeSearch).execute();
            
            new loadInfo(activity).execute();
            
            TextView txtClientPhone = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientPhone);
            TextView txtClientCode = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCode);
            TextView txtClientName = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientName);
            TextView txtEmails = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientEmails);
            TextView txtAddress = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtAddress);
            TextView txtClientCredit = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCredit);
            TextView txtIsCreditClose = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtIsCreditClose);
            
            TextView txtTermInDays = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtTermInDays);
            TextView txtPercentOff = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtPercentOff);
            TextView txtNotes = cfbw.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtNotes);
            
            Client selectedClient;
            
            try {
                ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
                selectedClient = clientProvider.GetSelectedToBuy(AccountManager.companyId);

                txtClientCode.setText(selectedClient.getClientCode());
                txtClientName.setText(selectedClient.getName());
                txtClientPhone.setText(selectedClient.getPhone());
                txtAddress.setText(selectedClient.getAddress());
                // The credit is shown with the currency sign first and then the amount, formatted
                // for the catalog's money type.
                txtClientCredit.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId())+CustomDecimalFormat.FormatIntegerToString(selectedClient.getClientCredit(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));
                if(selectedClient.isCreditClose()) {
                    txtIsCreditClose.setText(activity.getString(R.string.invoiceMainActivity_msg_clientCreditIsClosed));
                } else {
                    txtIsCreditClose.setText(activity.getString(R.string.invoiceMainActivity_msg_clientCreditPermitted));
                }
                txtTermInDays.setText(String.valueOf(selectedClient.getTermInDays()));
                // The "%" is appended to the number, so 15 is shown as "15%".
                txtPercentOff.setText(String.valueOf(selectedClient.getPercentOff() + "%"));
                txtNotes.setText(selectedClient.getNotes());
                
                List<ClientsByEmail> emails = clientProvider.GetEmails(selectedClient.getClientId());
                // The field is cleared before appending, so a reload does not add to the previous
                // list. Each entry is written as "name: email " with a trailing space.
                txtEmails.setText("");
                for (ClientsByEmail email : emails) {
                    txtEmails.setText(txtEmails.getText() + email.getName() + ": " + email.getEmail() + " ");                           
                }

            } catch (GeneralException ex) {
                
            } catch (Exception ex) {
                 new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "");
            }

            // This runs even when loading the client failed, because the exceptions above are
            // caught.
            InvoiceClientsFragment.setClientSelectedConfiguration(activity);
            
            TextView txtListPriceName = cfbw.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtListPrice);
            // The label is cleared first, so if GetToBuy throws, it stays empty instead of showing
            // the previous list price.
            txtListPriceName.setText("");
            
            try {
                StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(activity.getApplicationContext());
                StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
                // This is shown as "name [moneyTypeId]".
                txtListPriceName.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
            } catch (GeneralException ex) {
                
            } catch (Exception ex) {
                 new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "");
            }
        }
    }
    // </editor-fold>
}
