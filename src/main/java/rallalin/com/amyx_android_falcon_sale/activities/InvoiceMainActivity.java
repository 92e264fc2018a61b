/*
 * Drives the order entry screen. It builds phone or tablet panes, fills the item list, totals and
 * client header through static AsyncTask classes, and leads the user through a chain of dialogs
 * before an order is inserted. Selections, totals, the captured comment, number and signature, and
 * the dialog instances all sit in static fields, so the nested static tasks can read and reset
 * them. doInvoice checks the client, the cart and GPS, then either runs the step machine
 * DoInvoiceNextStepProcess or a shorter comment and signature path; both paths end in
 * CreateInvoice. CreateInvoice recomputes totals with calculateTotalToPay, inserts the Order,
 * clears the cart and then resets the statics and reloads the screen. The remaining tasks apply
 * server bonuses, category discounts and list price changes, and each ends with the same reloads
 * of stocks, header info and totals.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.BranchOfficeAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemBonusAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.TransportAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.CreditLineAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.PaymentTypeByCompanyAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceDetailStockItemAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.InvoiceManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst.InvoiceType;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGPSTracker;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomEmail;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomBluetooth;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.CreditLine;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusResultObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.ClientsByEmail;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.UserTrackByClient;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByInvoice;
import rallalin.com.amyx_android_falcon_sale.entities.ShippingCostByInvoice;
import rallalin.com.amyx_android_falcon_sale.entities.CashBox;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusParamObjectInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemReturnParamObjectInfo;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserTrackByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.BranchOfficeProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.TransportProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CreditLineProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.PaymentTypeByCompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByInvoiceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ShippingCostByInvoiceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CashBoxProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.OrderProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseByUserProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.WarehouseDetailProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.AdapterView;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Gravity;
import android.view.Window;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.text.InputType;
import java.util.List;
import java.util.Locale;
import java.util.Date;
import java.util.UUID;
import java.util.ArrayList;
import java.text.ParseException;
import java.text.SimpleDateFormat;

// Invoice screen. Holds the shared static state of the invoice (selected branch, client, payment and
// transport choices, totals and discounts, and the dialogs and adapters for those pickers).
/**
 * Invoice entry screen: a sliding "behind" pane holds the client fragment, the main pane holds the
 * line editor. State shared with the fragments and background tasks lives in static fields, so it
 * outlives any single instance of this activity.
 *
 * Adds the transport, branch office and stock item bonus pop-ups to the invoice flow. All dialog
 * state is held in static fields, so each dialog is shared across instances and calls.
 *
 * All order state lives in static fields shared by every instance. CreateInvoice reads them in the
 * background and resets most of them after a successful insert.
 */
public class InvoiceMainActivity extends InvoiceMainBaseActivity {
    /**
     * Per-instance account settings. onCreate builds them for layout choices and doInvoice
     * rebuilds them before each flow. Every step of DoInvoiceNextStepProcess and the dialog
     * handlers read this field rather than a local copy, so it must be set before the step flow
     * starts. When onCreate backs out because no catalog is selected, the field is never assigned.
     */
    AccountSettingDefault accountSettingDefault;
    /**
     * Fragment shown in the main pane. It is taken from the saved state under the key "mContent"
     * when the activity is recreated, and created fresh otherwise, so a rotation does not add a
     * second copy.
     */
    private InvoiceMainFragment mContent;
    /**
     * Tag handed to every CustomError in this class, the static nested tasks included, so their
     * log entries group under one name.
     */
    private static String LOG_TAG = "InvoiceMainActivity";
    /**
     * Copied from the account setting in onCreate. It decides whether the "by description" radio
     * button searches by description or falls back to searching by name.
     */
    private boolean isSearchByDescriptionActivated = false;

    public InvoiceMainActivity() {
        super(R.string.app_name);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    /**
     * Static fields outlive this activity instance and are shared by every instance in the
     * process, so a new invoice sees the previous values unless they are reset.
     *
     * Static, so this state is shared by every instance and outlives the activity.
     *
     * Flow state lives in static fields, so it outlives this activity instance and carries over
     * into the next invoice unless a step overwrites it. For example, isPhoneOrder is written only
     * in step 7 and purchaseOrderNumber only in step 4.
     *
     * These fields are static, so their values are shared by every instance and persist between
     * invoices until they are reset.
     *
     * These statics are shared by every instance of the screen. They are written from background
     * tasks and read on the UI thread.
     *
     * The return check reads the client id from this field.
     */
    public static Client clientSelected;

    /**
     * Built lazily by popUpCreditLineSection and nulled in onCreate and after a successful insert.
     * A null value makes the next use rebuild the dialog and reload its credit lines.
     */
    public static Dialog creditLineSectionDialog;
    /**
     * These selections are static, so they survive dismissing the dialog and closing the activity,
     * and they are shown again the next time the dialog opens.
     *
	 * These two fields are private to the activity, but the nested task still reads and clears
	 * them.
     */
    private static CreditLine creditLineSelected;

    /*branch office section*/
    public static Dialog branchOfficeSectionDialog;
    /**
     * List view inside the branch office dialog. It is assigned only while the dialog is being
     * built, so it stays bound to that dialog until branchOfficeSectionDialog is nulled.
     */
    private static ListView branchOfficeSection_simpleList;
    /**
     * Search box of the branch office dialog. The item click and Leave handlers clear it, because
     * the dialog object is reused and would otherwise reopen with the old filter text.
     */
    private static TextView branchOfficeSection_txtSearch;
    /**
     * Adapter of the branch office list. Each opening and each search replaces its list with
     * setList and then rebinds it to the list view.
     */
    private static BranchOfficeAdapter branchOfficeSection_simpleAdapter;
    /**
     * Activity captured when the branch office dialog was first built. The search and cancel
     * handlers take their context and input manager from it, so it stays the building activity
     * until the dialog is rebuilt.
     */
    private static Activity branchOfficeSection_activity;
    /**
     * Branch office chosen in the picker. CreateInvoice appends its description to the order
     * comment when transport and branch office are activated. onCreate and a successful insert set
     * it back to null.
     */
    public static ObjectInfo branchOfficeSelected;

    /*transport section*/
    public static Dialog transportSectionDialog;
    /**
     * List view of the transport dialog, bound once when the dialog is built.
     */
    private static ListView transportSection_simpleList;
    /**
     * Search box of the transport dialog. It is cleared on pick and on Leave so the reused dialog
     * opens with no filter.
     */
    private static TextView transportSection_txtSearch;
    /**
     * Adapter whose list is swapped by setList on each opening, search and search cancel.
     */
    private static TransportAdapter transportSection_simpleAdapter;
    /**
     * Activity captured at build time; the search and cancel handlers use it for context and the
     * input manager.
     */
    private static Activity transportSection_activity;
    /**
     * Transport chosen in the picker. CreateInvoice appends its code and description to the order
     * comment when transport and branch office are activated.
     */
    public static ObjectInfo transportSelected;

    /**
     * Payment type picker. It is built on first use by popUpPaymentTypeSection and nulled in
     * onCreate and after a successful insert.
     */
    public static Dialog paymentTypeSectionDialog;
    /**
     * Payment type chosen in the picker. The OK button of the payment info dialog refuses to
     * continue while it is null. onCreate does not reset it; only a successful insert does, so a
     * choice made before leaving the screen is still set on return.
     */
    private static PaymentTypeByCompany paymentTypeSelected;

    /**
     * Outer payment dialog. Its two labels open the type picker and the comment or credit line
     * prompt, and both pickers write their choice back into its labels.
     */
    public static Dialog paymentInfoSectionDialog;

    /**
     * Main item search box. The search button reads it and the cancel icon empties it.
     */
    EditText editSearch;

    /*stock bonus section*/
    public static Dialog stockItemBonusSectionDialog;
    /**
     * Bonus results from the server. GetStockItemBonusesFromWeb writes the list on a background
     * thread and shows it in its onPostExecute. ApplyStockItemBonusesToTheOrder reads it and sets
     * it to null once it has run.
     */
    private static List<StockItemBonusResultObjectInfo> stockItemBonusesResultList;
    /**
     * List view of the bonus dialog, bound once when the dialog is built.
     */
    private static ListView stockItemBonusSection_simpleList;
    /**
     * Adapter of the bonus dialog. It starts empty and is refilled by GetStockItemBonusesFromWeb
     * when the server answers.
     */
    private static StockItemBonusAdapter stockItemBonusSection_simpleAdapter;

    /*invoice section*/
    public static EnumAndConst.InvoiceType invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
    /**
     * Totals of the current cart. calculateTotalToPay writes them, loadTotalToPay shows them and
     * CreateInvoice copies them into the Order. subTotal is the untaxed part plus the taxed part,
     * and totalToPay is subTotal minus totalDiscount plus totalTaxes plus totalShippingCost.
     */
    public static double totalDiscountByStocks, subTotalToApplyWithTaxes, subTotalToApplyWithoutTaxes, totalDiscountByStockWithTaxes,totalDiscountByDiscountTypeId, totalDiscount, subTotal, taxes, totalTaxes, totalToPay;
    /**
     * Values of the invoice discount rule, zeroed at the start of each calculation. When both are
     * above zero the percentage is used and the amount only travels with the order.
     */
    public static double discountAmount = 0,  discountPercentage;
    /**
     * Discount type of the last matching invoice rule. Only the "normal by amount" type produces a
     * discount in calculateTotalToPay; the value is copied into the order as it stands.
     */
    public static String discountTypeId;
    /**
     * Number of items in the cart, counted at the end of calculateTotalToPay and shown beside the
     * total lines label.
     */
    public static int totalLines;
    /**
     * Set by loadInfo from the selected client. It turns the create button red, triggers the
     * closed-credit confirmation for invoices and is stored on the order.
     */
    public static boolean isCreditClose = false;
    /**
     * Answer to the phone order question. CreateInvoice copies it into the order with
     * setPhoneOrder, and neither onCreate nor a successful insert clears it.
     */
    public static boolean isPhoneOrder;
    /**
     * Answer to the "is the comment important" question. CreateInvoice stores it only when the
     * order comment is not empty, and stores false otherwise.
     */
    public static boolean isCommentAlert;
    /**
     * Credit amount of the selected client from loadInfo. It is 0 when no client is selected and
     * is copied into the order.
     */
    public static double clientCredit = 0;
    /**
     * Currency sign for the catalog money type. onCreate, onResumeAction and loadTotalToPay each
     * recompute it before use.
     */
    public static String moneyTypeIdSign = "";
    /**
     * Sample kind picked in step 4 for samples. CreateInvoice appends it to the order comment
     * after " - ".
     */
    public static String sampleType = "";
    /**
     * Text typed for a payment type that needs a comment. It is empty until given, and the OK
     * button of the payment dialog refuses an empty value when the type requires a comment.
     * Picking another payment type empties it again.
     */
    public static String paymentTypeDocumentSelected = "";
    /**
     * Current item search text, trimmed and lower-cased. An empty value makes loadStocks list the
     * cart instead of searching.
     */
    public static String searchText = "";
    /**
     * Null until set, so there is no default search mode.
     *
     * This is the item type filter passed to every stock list reload started by these tasks.
     */
    public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    /**
     * Signature for the order, taken from the signature screen or from the stored OrderSign
     * parameter. CreateInvoice copies it into the order only when the signature setting is on.
     */
    public static String signatureBase64;
    /**
     * E-mail confirmed in step 2 for preforms. It is emptied at the start of that step and copied
     * into the order as the captured e-mail.
     */
    public static String emailCaptured = "";

    /**
     * Shipping cost of the current cart. It is 0 unless the shipping rule found for the subtotal
     * has the normal shipping type.
     */
    public static double totalShippingCost;
    /**
     * Shipping type of the last rule found. It is copied into the order as the shipping cost type.
     */
    public static String shippingTypeId;
    /**
     * Comment typed in the comment dialogs. Some paths empty it just before creation; a successful
     * insert also resets it.
     */
    public static String orderComment = "";
    /**
     * Number typed in step 4. For product returns the same field carries the guide number, which
     * IsValidToReturnProducts sends to the server as the invoice number.
     */
    public static String purchaseOrderNumber = "";

	/**
	 * Resets the dialog and selection statics, picks phone or tablet layouts, wires the buttons
	 * and search controls, and starts the stock, total and header loads. The statics are cleared
	 * before anything else, so whatever an earlier screen left behind cannot leak into this one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every setup step sits in this one try, so an exception is logged and the rest of the
		// wiring after the failing line is skipped.
		try{
			super.onCreate(savedInstanceState);
			// The dialogs are dropped so each pop-up is rebuilt against this activity the first
			// time it is used, instead of reusing views built for an earlier instance.
			paymentInfoSectionDialog = null;
			paymentTypeSectionDialog = null;
			creditLineSectionDialog = null;
			transportSectionDialog = null;
			branchOfficeSectionDialog = null;
			stockItemBonusSectionDialog = null;

			// Selections and text from a previous order are cleared. paymentTypeSelected,
			// creditLineSelected, isPhoneOrder and isCommentAlert are left as they were.
			transportSelected = null;
			branchOfficeSelected = null;
			paymentTypeDocumentSelected = "";
			orderComment = "";
			purchaseOrderNumber = "";
			// Default type until one of the create buttons calls doInvoice with its own type.
			invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
			signatureBase64 = "";
			
			// Without a catalog there is nothing to list. The screen backs out, and the return
			// skips all the wiring below.
			if(AccountManager.catalogId == null) {
				onBackPressed();
				return;
			}

			// Settings read once for the layout decisions below. doInvoice reads them again at the
			// start of each order.
			accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
			isSearchByDescriptionActivated = accountSettingDefault.getCatalogMain_isSearchByDescriptionActivated();
			
			CustomFindByView customFindByView = new CustomFindByView(this);
			// On recreation the fragment manager still holds the main fragment, so it is fetched
			// back by its key instead of a second one being created.
			if (savedInstanceState != null) {
				// Restore value of members from saved state
				mContent = (InvoiceMainFragment) getSupportFragmentManager().getFragment(
						savedInstanceState, "mContent");
			}

			if (mContent == null) {
				mContent = new InvoiceMainFragment();
			}

			// Phones are locked to portrait and get a details toggle. Tablets get column headers
			// shaped by the catalog settings and an optional offers icon.
			if (SessionManager.isPhone(this.getApplicationContext())) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.invoice_main_fragment_phone);
				setBehindContentView(R.layout.invoice_client_fragment_phone);
				final Button btnShowDetails = customFindByView
						.getButtonSmall(R.id.invoiceMainFragment_btnDetails);
				// Toggles the details scroll view. The label reads ">>" while the view is hidden
				// and "<<" while it is shown.
				btnShowDetails.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							ScrollView scrollView = (ScrollView) findViewById(R.id.invoiceMainFragment_scrollView);
							if (scrollView != null) {
								if (scrollView.getVisibility() == View.GONE) {
									scrollView.setVisibility(View.VISIBLE);
									btnShowDetails.setText("<<");
								} else {
									scrollView.setVisibility(View.GONE);
									btnShowDetails.setText(">>");
								}
							}
						} catch (Exception e) {
							log.RegError(e, "btnAddInvoice.onClick");
						}
					}
				});

				customFindByView
						.getTextView_labelBoldMediumTitle(R.id.invoiceMainFragment_lbTitle);
				
			} else {
				setContentView(R.layout.invoice_main_fragment);
				setBehindContentView(R.layout.invoice_client_fragment);

				customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderPrice);					
				customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantities);
				customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderApplyTaxes);	
				customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderDiscountPercentage);		
				customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderTotal);
				
				
				// Reads SessionManager.catalogSettingDefault, which must already be loaded when
				// this screen opens; onResumeAction reloads it when it has been cleared.
				if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock())
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.VISIBLE);
				else
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.GONE);
				
				// Layout weights share the row. With the name column shown, the name takes weight
				// 1 and the code 0; with it hidden, the code takes weight 1 and fills the space.
				if(SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn()) {
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.VISIBLE);
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
				} else {
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.GONE);
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				}
							
				// The offer icon flips SessionManager.showOnlyOffers and reloads the list.
				// loadStocks tests that flag before the search text, so while it is on the search
				// text is ignored.
				if(accountSettingDefault.getStockItem_isOfferShowed()) {
					final ImageView imgOffer =  customFindByView.getImageView(R.id.invoiceMainFragment_lbImgOffer);
					final Activity activity = this;
					imgOffer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SessionManager.showOnlyOffers = (!SessionManager.showOnlyOffers);
							if(SessionManager.showOnlyOffers) {
								imgOffer.setImageResource(R.drawable.ic_tag_link_red);
							} else {
								imgOffer.setImageResource(R.drawable.ic_link_tag);
							}
							// searchText and stockItemTypeSearch are read when the icon is tapped,
							// so the reload uses the user's last search settings.
							new loadStocks((Activity)activity, searchText, stockItemTypeSearch).execute();
						}
					});
					customFindByView.getImageView(R.id.invoiceMainFragment_lbImgOffer).setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the icon's place in the header row, so the columns do not
					// shift.
					customFindByView.getImageView(R.id.invoiceMainFragment_lbImgOffer).setVisibility(View.INVISIBLE);
				}
			}

			// The search text is emptied before the first load, so the list starts with the items
			// already in the cart.
			searchText = "";
			EnumAndConst enumAndConst = new EnumAndConst();
			moneyTypeIdSign = enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());			
			
			// The client fragment goes into the pane behind and the main fragment into the front.
			// commit() is asynchronous, so the fragment views may appear after the tasks below
			// have been started.
			InvoiceClientsFragment invoiceClientsFragment = new InvoiceClientsFragment();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.invoiceClientFragment_llMain, invoiceClientsFragment).commit();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.invoiceMainFragment_llMain, mContent).commit();
			
			// With searchText empty, loadStocks lists the cart and never reads the search type.
			// That matters here, because stockItemTypeSearch is only given its default further
			// down.
			new loadStocks(this, searchText, stockItemTypeSearch).execute();
			
			// A tap on an empty part of the main layout hides the keyboard. Any failure while
			// wiring this is ignored.
			try {
				LinearLayout llTmp = (LinearLayout) findViewById(R.id.invoiceMainFragment_llMain);
				llTmp.setOnClickListener(new LinearLayout.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(arg0.getWindowToken(),0);
					}
				});
			}catch (Exception e){
				
			}
			
			// These lookups are made for what CustomFindByView does to each view; the returned
			// views are not kept.
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbInfoTitle);			
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbUsername);
			customFindByView
					.getTextView_textGridSmall(R.id.invoiceMainFragment_txtUsername);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbCreationDate);
			customFindByView
					.getTextView_textGridSmall(R.id.invoiceMainFragment_txtCreationDate);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbClientName);
			customFindByView
					.getTextView_textGridSmall(R.id.invoiceMainFragment_txtClientName);
			customFindByView
					.getTextView_textGridSmall(R.id.invoiceMainFragment_txtListPrice);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDetailTitle);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalLines);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbSubTotal);
			customFindByView
			.getTextView_textGridSmall(R.id.invoiceMainFragment_txtSubTotal);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDiscount);
			customFindByView
			.getTextView_textGridSmall(R.id.invoiceMainFragment_txtDiscount);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTaxes);
			customFindByView
			.getTextView_textGridSmall(R.id.invoiceMainFragment_txtTaxes);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbShippingCost);
			customFindByView
					.getTextView_textGridSmall(R.id.invoiceMainFragment_txtShippingCost);
			

			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalToPayTitle);
			customFindByView
					.getTextView_labelGridSmall(R.id.invoiceMainFragment_txtTotalToPay);
			
			customFindByView.setShowBottomSpacer(R.id.invoiceMainFragment_txtBottomLeftSpacer);
			customFindByView.setShowBottomSpacer(R.id.invoiceMainFragment_txtBottomRightSpacer);
			customFindByView.setShowBottomSpacer(R.id.invoiceClientFragment_txtBottomSpacer);

			// On phones, when product samples are active in valid dates, the second create button
			// is used and the first is hidden; otherwise the reverse. Tablets always use the first
			// button.
			Button btnAddInvoice;
			if (SessionManager.isPhone(this.getApplicationContext())) {
				if(accountSettingDefault.getInvoiceMain_isProductSampleActivatedInValidDates())  {
					btnAddInvoice = customFindByView
							.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice2);
					customFindByView
						.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice).setVisibility(View.GONE);
					customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice2).setVisibility(View.VISIBLE);
				} else {
					btnAddInvoice = customFindByView
							.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice);
					customFindByView
						.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice).setVisibility(View.VISIBLE);
					customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice2).setVisibility(View.GONE);
				}				
			} else {
				btnAddInvoice = customFindByView
						.getButtonSmall(R.id.invoiceMainFragment_btnCreateInvoice);
			}
			// The original background is kept so the touch handler can put it back after the gray
			// pressed look.
			final Drawable lastBackgroundImageBtnAddInvoice = btnAddInvoice.getBackground();
			btnAddInvoice.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_UP has no break. After doInvoice runs it falls into ACTION_CANCEL and
					// restores the background. Returning true consumes every event, so no click
					// listener on this button would fire.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Button btn = (Button) v;
						btn.setBackgroundResource(R.color.gray);
						btn.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						try {
							doInvoice(EnumAndConst.InvoiceType.CreateInvoice);
						} catch (Exception e) {
							log.RegError(e, "btnAddInvoice.onClick");
						}
					case MotionEvent.ACTION_CANCEL:
						Button btn1 = (Button) v;
						btn1.setBackground(lastBackgroundImageBtnAddInvoice);
						btn1.invalidate();
						break;
					}
					return true;
				}
			});
			
			Button btnSample = customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnSample);
			// The sample button is shown only while samples are active in valid dates. It starts
			// doInvoice with CreateSample on release, with the same fall-through that restores the
			// background.
			if(accountSettingDefault.getInvoiceMain_isProductSampleActivatedInValidDates() ) {
				final Drawable lastBackgroundImagebtnProductReturn = btnSample.getBackground();
				btnSample.setVisibility(View.VISIBLE);
				btnSample.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Button btn = (Button) v;
							btn.setBackgroundResource(R.color.gray);
							btn.invalidate();
							break;
						case MotionEvent.ACTION_UP:
							try {
								doInvoice(EnumAndConst.InvoiceType.CreateSample);
							} catch (Exception e) {
								log.RegError(e, "btnProductReturn.onClick");
							}
						case MotionEvent.ACTION_CANCEL:
							Button btn1 = (Button) v;
							btn1.setBackground(lastBackgroundImagebtnProductReturn);
							btn1.invalidate();
							break;
						}
						return true;
					}
				});				
			} else {
				btnSample.setVisibility(View.GONE);
			}
			
			final Button btnProductReturn = customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnCreateProductReturn);

			// When returns from order history are active, the return button opens the history
			// screen instead of starting a return order. It restores a fixed rounded drawable
			// rather than a saved background.
			if(accountSettingDefault.getInvoiceMain_isProductReturnFromOrderDetailHistoryActivated() ) {
				btnProductReturn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {														
												
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:															
						Button btn = (Button) v;
						btn.setBackgroundResource(R.color.gray);
						btn.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						try {
							// The history screen needs the network. Without it only a toast is
							// shown and nothing opens.
							if(!CustomNetwork.isNetworkAvailable(InvoiceMainActivity.this.getApplicationContext())){							
								Toast.makeText(InvoiceMainActivity.this.getApplicationContext(), getString(R.string.invoiceClientsFragment_msg_conexionNotFound), Toast.LENGTH_LONG).show();
							} else {
								Intent consignmentActivity = new Intent(getApplicationContext(), OrderDetailHistoryForProductReturnActivity.class);
								startActivity(consignmentActivity);
							}
						} catch (Exception e) {
							new CustomError(getApplicationContext(), LOG_TAG).RegError(e, "consignmentActivity.onClick");
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					case MotionEvent.ACTION_CANCEL:
						Button btn1 = (Button) v;
						btn1.setBackgroundResource(R.drawable.shape_round_coner_bluesky);
						btn1.invalidate();
						break;
					}
					return true;
				}
			});
			} else {
			
			// Otherwise a plain product return runs through doInvoice with CreateProdutReturn, and
			// the button is shown only when returns are active.
			if(accountSettingDefault.getInvoiceMain_isProductReturnActivated() ) {
					final Drawable lastBackgroundImagebtnProductReturn = btnProductReturn.getBackground();
				btnProductReturn.setVisibility(View.VISIBLE);
				btnProductReturn.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Button btn = (Button) v;
							btn.setBackgroundResource(R.color.gray);
							btn.invalidate();
							break;
						case MotionEvent.ACTION_UP:
							try {
								doInvoice(EnumAndConst.InvoiceType.CreateProdutReturn);
							} catch (Exception e) {
								log.RegError(e, "btnProductReturn.onClick");
							}
						case MotionEvent.ACTION_CANCEL:
							Button btn1 = (Button) v;
								btn1.setBackground(lastBackgroundImagebtnProductReturn);
							btn1.invalidate();
							break;
						}
						return true;
					}
				});				
			} else {
				btnProductReturn.setVisibility(View.GONE);
			}
			}

			Button btnSaveInvoice = customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnCreateDraft);
			// Draft button. INVISIBLE rather than GONE keeps the button row's spacing when drafts
			// are off.
			if(accountSettingDefault.getInvoiceManager_isButtonDraftActivated()) {
				final Drawable lastBackgroundImageBtnCreateDraft = btnSaveInvoice.getBackground();
				btnSaveInvoice.setVisibility(View.VISIBLE);
				btnSaveInvoice.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Button btn = (Button) v;
							btn.setBackgroundResource(R.color.gray);
							btn.invalidate();
							break;
						case MotionEvent.ACTION_UP:
							try {
								doInvoice(EnumAndConst.InvoiceType.CreateDraft);
							} catch (Exception e) {
								log.RegError(e, "btnSaveInvoice.onClick");
							}
						case MotionEvent.ACTION_CANCEL:
							Button btn1 = (Button) v;
							btn1.setBackground(lastBackgroundImageBtnCreateDraft);
							btn1.invalidate();
							break;
						}
						return true;
					}
				});
			} else {
				btnSaveInvoice.setVisibility(View.INVISIBLE);
			}
			
			Button btnAddPreform = customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnCreatePreform);
			// Preform button, wired the same way. It starts doInvoice with CreatePreform and is
			// kept invisible when preforms are off.
			if(accountSettingDefault.getInvoiceManager_isButtonPreformActivated()) {
				final Drawable lastBackgroundImageBtnAddPreform = btnAddPreform.getBackground();
				btnAddPreform.setVisibility(View.VISIBLE);
				btnAddPreform.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							Button btn = (Button) v;
							btn.setBackgroundResource(R.color.gray);
							btn.invalidate();
							break;
						case MotionEvent.ACTION_UP:
							try {
								doInvoice(EnumAndConst.InvoiceType.CreatePreform);
							} catch (Exception e) {
								log.RegError(e, "btnAddPreform.onClick");
							}
						case MotionEvent.ACTION_CANCEL:
							Button btn1 = (Button) v;
							btn1.setBackground(lastBackgroundImageBtnAddPreform);
							btn1.invalidate();
							break;
						}
						return true;
					}
				});
			} else {
				btnAddPreform.setVisibility(View.INVISIBLE);
			}
			// Totals and header info load in the background. Both tasks write to views that
			// setContentView has just created.
			new loadTotalToPay(this).execute();
			new loadInfo(this).execute();
			
			// Default search mode for later searches: by name, or by description when that setting
			// is on.
			stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
			if(isSearchByDescriptionActivated) {
				stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByDescription;
			}
			
			editSearch = (EditText) findViewById(R.id.invoiceMainFragment_txtSearch);
			Button btnSearch = (Button) findViewById(R.id.invoiceMainFragment_btnSearch);
			final Activity activity = this;
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The settings are read again on each click. When offers can be shown, the
					// offer filter is switched off so the typed text is actually searched, since
					// loadStocks checks the offer flag first.
					if(new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isOfferShowed()) {						
						ImageView imgOffer = (ImageView) activity.findViewById(R.id.invoiceMainFragment_lbImgOffer);
						SessionManager.showOnlyOffers = false;
						if(imgOffer != null) {
							imgOffer.setImageResource(R.drawable.ic_link_tag);
						}
					}
					
					// For example, "  AbC " becomes "abc". Text that is empty after trimming gives
					// a toast and no reload.
					searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
					if(searchText.length() > 0) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
						 new loadStocks(activity, searchText, stockItemTypeSearch).execute();
					} else {
						Toast.makeText(getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_enterInfoToSearch), Toast.LENGTH_LONG).show();
					}
				}
			});
			 
			
			// The description radio button means search by description only when that setting is
			// on; otherwise it means search by name.
			RadioButton rbtnByDescription = (RadioButton) findViewById(R.id.invoiceMainFragment_rbtnByDescription);
			rbtnByDescription.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					RadioButton rbByDescription = (RadioButton) view;
					if (rbByDescription.isChecked()) {
						if(isSearchByDescriptionActivated) {
							stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByDescription;
						} else {
							stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
						}
					}
				}
			});
			
			// The code radio button switches the search to item codes.
			RadioButton rbtnByCode = (RadioButton) findViewById(R.id.invoiceMainFragment_rbtnByCode);
			rbtnByCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					RadioButton rbByName = (RadioButton) view;
					if (rbByName.isChecked()) {
						stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
					}
				}
			});
			
			// Cancel empties the box and the static search text, switches off the offer filter,
			// reloads the cart items and hides the search panel.
			ImageView imgSearchCancel = (ImageView) findViewById(R.id.invoiceMainFragment_imgSearchCancel);
			imgSearchCancel.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
					editSearch.setText("");
					searchText = "";
					if(new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isOfferShowed()) {
						ImageView imgOffer = (ImageView) activity.findViewById(R.id.invoiceMainFragment_lbImgOffer);
						SessionManager.showOnlyOffers = false;
						if(imgOffer != null) {
							imgOffer.setImageResource(R.drawable.ic_link_tag);
						}
					}
					new loadStocks(activity, searchText, stockItemTypeSearch).execute();
					LinearLayout llSearchStockItems = (LinearLayout) findViewById(R.id.invoiceMainFragment_llSearchStockItems);
					llSearchStockItems.setVisibility(View.GONE);
				}
			});
		} catch (Exception ex) {
			// Setup errors are only logged, so the screen may stay partly wired.
			new CustomError(getApplicationContext(), LOG_TAG).RegError(ex, "onCreate");
		}
	}

    // Starts an invoice of the given type: checks the selected client, the stock items and the GPS,
    // then goes on to the next step, the client name capture or the observation dialog.
    public  void doInvoice(EnumAndConst.InvoiceType invoiceTyp){
        // The type is stored in the static field so later dialogs and CreateInvoice can read it.
        // The step pointer goes back to step 1 on every press, so an abandoned flow starts over.
        invoiceType=invoiceTyp;
        SessionManager.doInvoiceNextStep= EnumAndConst.DoInvoiceNextStep.Step01_SetClientName;

        try {
            // Settings are read again so changes made since onCreate apply to this order.
            accountSettingDefault=new AccountSettingDefault(getApplicationContext(),AccountManager.accountId);
            try {
                // Clears the branch office and bonus dialogs so they rebuild on next use. A
                // GeneralException from the client lookup is treated as "no client selected": the
                // message for this order type is shown and the flow stops.
                branchOfficeSectionDialog=null;stockItemBonusSectionDialog=null;
                clientSelected = new ClientProvider(getApplicationContext()).GetSelectedToBuy(AccountManager.companyId);
            } catch (GeneralException ex) {
                switch (invoiceType){
                    case CreateProdutReturn :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToReturn));
                        break;
                    case CreateDraft:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle), getString(R.string.invoiceMainActivity_msg_clientRequiredToDraf));
                        break;
                    case CreatePreform:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToPreform));
                        break;
                    case CreateInvoice :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToInvoice));
                        break;
                    case CreateSample :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),getString(R.string.invoiceMainActivity_msg_clientRequiredToSample));
                        break;
                }
                return;
            }
            // An empty cart stops every order type, each with its own message.
            if(new StockItemProvider(getApplicationContext()).GetAllToBuy(AccountManager.catalogId).size()==0){
                switch (invoiceType){
                    case CreateProdutReturn :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle), getString(R.string.invoiceMainActivity_msg_stockItemToReturnInvoice));
                        break;
                    case CreateDraft:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),  getString(R.string.invoiceMainActivity_msg_stockItemRequiredToSaveInvoice));
                        break;
                    case CreatePreform:
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),  getString(R.string.invoiceMainActivity_msg_stockItemRequiredPreform));
                        break;
                    case CreateInvoice :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle),  getString(R.string.invoiceMainActivity_msg_stockItemRequiredToRegisterInvoice));
                        break;
                    case CreateSample :
                        CustomMsg.showMsg(this,getString(R.string.invoiceMainActivity_msg_infoTitle), getString(R.string.invoiceMainActivity_msg_stockItemToSampleInvoice));
                        break;
                }
                return;
            }

            // The GPS check covers only invoices, returns and samples, and only when the setting
            // asks for GPS. Drafts and preforms skip it.
            if ((invoiceType==EnumAndConst.InvoiceType.CreateInvoice || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn || invoiceType==EnumAndConst.InvoiceType.CreateSample) && (accountSettingDefault.getInvoiceMain_isGPSActivatedToLoginAndDoInvoice()) &&
                    !(new CustomGPSTracker(getApplicationContext())).canGetLocation()) {
                Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainActivity_msg_toContinuedActivatedGps), Toast.LENGTH_LONG).show();
                return;
            }

            // Two flows exist: the step machine below, or the older sequence of name capture,
            // credit confirmation and comment.
            if(accountSettingDefault.getInvoiceMain_isDoInvoiceProcessByStepsActivated()){
                 DoInvoiceNextStepProcess();
            }else{
                // Older flow: the client name is asked first when this client needs it and none
                // has been captured. The dialog stores the name and calls doInvoice again, which
                // then passes this test.
                if (accountSettingDefault.getClientManager_isClientNameCaptureActivated(clientSelected.getName()) &&
                        (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals(""))) { //verify if client name already put
                    setClientNameCaptureBeforeCreateInvoice();
                }else if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    // Closed credit asks for confirmation. Cancel ends the flow; accept continues
                    // to the comment dialog.
                    if (isCreditClose) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_clientCreditClosed))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_clientCreditCloseQuestion))
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            setObservationBeforeCreateInvoice(accountSettingDefault);
                                        } catch (Exception ex) {
                                            log.RegError(ex, "btnAddInvoice.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else {
                        setObservationBeforeCreateInvoice(accountSettingDefault);
                    }
                }
                else if (invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn || invoiceType == EnumAndConst.InvoiceType.CreateSample) {
                    DoInvoiceNextStepProcess();
                }
                else{
                    // Drafts and preforms go to setObservationBeforeCreateInvoice, which handles
                    // each type on its own.
                    setObservationBeforeCreateInvoice(accountSettingDefault);
                }
            }
        } catch (Exception ex) {
            log.RegError(ex, "createInvoice");
        }


    }

    // Runs the current step of the invoice flow, advances SessionManager.doInvoiceNextStep
    // and either shows that step's dialog or moves straight on to the next step.
    public void DoInvoiceNextStepProcess() {
        // Used only in step 5, as the suffix of the comment prompt that names the order type.
        String pluralName = "";
        // Each case first moves the pointer to the next step, then either shows a dialog whose
        // accept button calls this method again, or calls it directly. A cancelled dialog leaves
        // the pointer one step ahead until doInvoice resets it. For a draft with none of the
        // dialog settings on, one call runs from step 1 through step 4, and step 5 starts
        // CreateInvoice.
        switch (SessionManager.doInvoiceNextStep) {
            case Step01_SetClientName:
                // The pointer is moved before any dialog appears, so an accept handler that calls
                // back in lands on step 2.
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step02_SetEmailOnlyProforms;
                try {
                    // A fresh settings object is read just for this check; the rest of the step
                    // uses the field.
                    AccountSettingDefault accountSetting = new AccountSettingDefault(this, AccountManager.accountId);
                    // When both the catalog-only-view button and client GPS at login are on, an
                    // invoice or return without a recorded visit stops here with a message and no
                    // visit is recorded.
                    if (accountSetting.getFalcon_isButtonToOnlyViewCatalogActivated()
                            && accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice() &&
                            (invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                                    || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn)
                            && clientSelected.getUserTrackByClientId() == null) {
                        CustomMsg.showMsg(this,
                                getString(R.string.invoiceMainActivity_msg_visitRegisterTitle),
                                getString(R.string.invoiceMainActivity_msg_visitRegisterNotFound));
                        return;
                    } else {
                        // Otherwise, an invoice or return for a client with no visit gets a visit
                        // recorded from the current location.
                        if (clientSelected.getUserTrackByClientId() == null &&
                                (invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                                        || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn)) {
                            CustomGPSTracker locationTracker = new CustomGPSTracker(this);
                            if (locationTracker.canGetLocation()) {

                                double latitude = locationTracker.getLatitude();
                                double longitude = locationTracker.getLongitude();

                                // A zero latitude or longitude counts as "no fix", and then no
                                // visit is recorded.
                                if (latitude != 0 && longitude != 0) {

                                    UserTrackByClient entity = new UserTrackByClient();

                                    entity.setUsername(AccountManager.username);
                                    entity.set__uuidTransaction((new CustomTelephonyManager()).GetUUID(this));
                                    entity.setClientId(clientSelected.getClientId());
                                    entity.setUserTrackByClientId(UUID.randomUUID().toString());
                                    entity.setCompanyId(AccountManager.companyId);
                                    entity.setDateTime(new Date());
                                    // The double is turned into text and parsed as a float, so the
                                    // stored coordinate has float precision.
                                    entity.setLatitude(Float.parseFloat(String.valueOf(latitude)));
                                    entity.setLongitude(Float.parseFloat(String.valueOf(longitude)));
                                    entity.setUserTrackDataTypeId((new EnumAndConst()).registerOrder);
                                    if (invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn) {
                                        entity.setComment(getString(R.string.invoiceMainActivity_msg_registerAutomaticReturn));
                                    } else if (invoiceType == EnumAndConst.InvoiceType.CreateSample) {
                                        entity.setComment(getString(R.string.invoiceMainActivity_msg_registerAutomaticSample));
                                    } else {
                                        entity.setComment(getString(R.string.invoiceMainActivity_msg_registerAutomaticOrder));
                                    }

                                    // The visit is saved locally, and its id is put on
                                    // clientSelected. The check below and CreateInvoice, which
                                    // prefers clientSelected, then see the new visit.
                                    new UserTrackByClientProvider(getApplicationContext()).Insert(entity);

                                    clientSelected.setUserTrackByClientId(entity.getUserTrackByClientId());
                                }
                            }
                        }

                    }
                } catch (Exception ex) {
                    // registering the visit automatically is best effort
                }
                // Runs after the automatic attempt. If client GPS is required for invoicing and
                // there is still no visit, the flow stops with a message.
                if (accountSettingDefault.getInvoiceMain_isClientGPSSelectedActivatedToDoInvoice() &&
                        (invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                                || invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn)
                        && clientSelected.getUserTrackByClientId() == null) {
                    CustomMsg.showMsg(this,
                            getString(R.string.invoiceMainActivity_msg_registerVisit),
                            getString(R.string.invoiceMainActivity_msg_visitNotFound));
                    return;
                } else {
                    // The name is asked when this client needs name capture, or when a generic
                    // client makes a preform. It is skipped when a name was already captured.
                    // Empty input shows a toast and the dialog closes, so the user must press
                    // create again.
                    if ((accountSettingDefault.getClientManager_isClientNameCaptureActivated(clientSelected.getName())
                            || (clientSelected.isGeneric() && invoiceType == EnumAndConst.InvoiceType.CreatePreform)) &&
                            (SessionManager.clientNameToCapture == null || SessionManager.clientNameToCapture.equals(""))) {
                        final EditText input = new EditText(this);
                        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        final Activity activity = this;
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_clientNameTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_clientNameRequired))
                                .setView(input)
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            if (input.getText() != null) {
                                                String text = input.getText().toString();
                                                if (text.equals("")) {
                                                    Toast.makeText(getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_clientRequired), Toast.LENGTH_LONG).show();

                                                } else {
                                                    SessionManager.clientNameToCapture = text;
                                                    DoInvoiceNextStepProcess();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step1.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                }
                break;

            case Step02_SetEmailOnlyProforms:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step03_CheckIfCreditClientIsClose;
                // Emptied on every pass, so an e-mail from an earlier preform is not reused.
                emailCaptured = "";
                // The e-mail is asked only for preforms: always for a generic client, and for
                // other clients when e-mail confirmation is on.
                if ((invoiceType == EnumAndConst.InvoiceType.CreatePreform && clientSelected.isGeneric()) || (invoiceType == EnumAndConst.InvoiceType.CreatePreform && accountSettingDefault.getInvoiceMain_isConfirmPreformEmailActivated())) {
                    final EditText input0 = new EditText(this);
                    input0.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input0.setInputType(InputType.TYPE_CLASS_TEXT);
                    // For a known client the box is filled with the first stored e-mail. Lookup
                    // failures leave it empty.
                    if (!clientSelected.isGeneric() && accountSettingDefault.getInvoiceMain_isConfirmPreformEmailActivated()) {
                        try {
                            ClientProvider clientProvider = new ClientProvider(getApplicationContext());
                            List<ClientsByEmail> emailList = clientProvider.GetEmails(clientSelected.getClientId());

                            if (emailList.size() > 0) {
                                input0.setText(emailList.get(0).getEmail());
                            }
                        } catch (Exception ex0) {
                            // prefilling the e-mail is optional
                        }
                    }
                    // The buttons are given null listeners here and real ones in onShow. That way
                    // a failed check leaves the dialog open, while the builder's own listener
                    // would close it on any press.
                    final AlertDialog alertDialog0 = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_emailTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_emailConfirm))
                            .setView(input0)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null).create();

                    final Activity activity = this;
                    alertDialog0.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog0.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (input0.getText() != null) {
                                            emailCaptured = input0.getText().toString();
                                        }
                                        // Checks in order: empty, longer than 100 characters, then
                                        // format. For example, a 101-character address fails on
                                        // length before the format is looked at.
                                        if (emailCaptured.length() == 0) {
                                            Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theAccountRequired), Toast.LENGTH_LONG).show();
                                        } else {
                                            if (emailCaptured.length() > 100) {
                                                Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theAccount100Validation), Toast.LENGTH_LONG).show();
                                            } else {
                                                if (!CustomEmail.isEmailValid(emailCaptured)) {
                                                    Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.clientByEmailManagerActivity_msg_emailValid), Toast.LENGTH_LONG).show();
                                                } else {
                                                    alertDialog0.dismiss();
                                                    DoInvoiceNextStepProcess();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step2.setOnClickListener");
                                    }
                                }
                            });

                            Button button2 = alertDialog0.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Close only dismisses. The pointer stays at step 3 until
                                    // doInvoice resets it.
                                    alertDialog0.dismiss();
                                }
                            });
                        }
                    });

                    alertDialog0.show();
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step03_CheckIfCreditClientIsClose:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step04_SetPurcherOrderNumber;

                // The closed-credit question applies only to invoices. isCreditClose comes from
                // the last loadInfo run.
                if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    if (isCreditClose) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_creditCloseTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_clientCreditCloseQuestion))
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step2.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step04_SetPurcherOrderNumber:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step05_SetClientComments;

                // Step 4 shows the number dialog when transport and branch office are on (for any
                // type), or when purchase order numbers are on, the type is invoice and the client
                // requires one. This test comes first, so a return with the transport setting on
                // gets this dialog and not the guide number dialog.
                if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated()
                        || (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()
                        && invoiceType == EnumAndConst.InvoiceType.CreateInvoice
                        && clientSelected.isPurchaseOrderRequired())) {

                    final EditText input2 = new EditText(this);
                    input2.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input2.setInputType(InputType.TYPE_CLASS_TEXT);
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_orderBuyTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_orderBuyRequired))
                            .setView(input2)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null).create();

                    final Activity activity = this;
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The number must be 1 to 50 characters. For example, 51
                                        // characters shows the length toast and keeps the dialog
                                        // open.
                                        purchaseOrderNumber = input2.getText() != null ? input2.getText().toString() : "";
                                        if (purchaseOrderNumber.length() == 0) {
                                            Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theOrderBuyRequired), Toast.LENGTH_LONG).show();
                                        } else {
                                            if (purchaseOrderNumber.length() > 50) {
                                                Toast.makeText(((Activity) activity).getApplicationContext(), ((Activity) activity).getString(R.string.invoiceMainActivity_msg_orderBuy50Validation), Toast.LENGTH_LONG).show();
                                            } else {
                                                alertDialog.dismiss();
                                                DoInvoiceNextStepProcess();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step3.setOnClickListener");
                                    }
                                }
                            });

                            Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });

                            // The builder sets no neutral button, so it is shown and wired here.
                            // With transport and branch office on, it skips the number and
                            // continues the flow.
                            if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated()) {
                                Button button3 = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                button3.setVisibility(View.VISIBLE);
                                button3.setText("No Requiere");
                                button3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                        DoInvoiceNextStepProcess();
                                    }
                                });
                            }
                        }
                    });

                    alertDialog.show();
                } else if (invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn) {
                    // For returns with comments required, every cart item must have a non-empty
                    // comment. An error while reading the items also stops the flow.
                    try {
                        StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                        List<StockItem> stockItems = stockItemProvider.GetAllToBuy(AccountManager.catalogId);
                        AccountSettingDefault accountSetting = new AccountSettingDefault(this, AccountManager.accountId);
                        if (accountSetting.getInvoiceMain_isProductCommentReturnRequireActivated()) {
                            boolean IsValid = true;
                            for (StockItem stockItem : stockItems) {
                                if (stockItem.getComments() == null || (stockItem.getComments() != null && stockItem.getComments().length() == 0)) {
                                    IsValid = false;
                                    break;
                                }
                            }
                            if (IsValid == false) {
                                CustomMsg.showMsg(this,
                                        getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                        getString(R.string.invoiceMainActivity_mgs_allCommentsRequired));
                                return;
                            }
                        }
                    } catch (Exception ex0) {
                        CustomMsg.showMsg(this,
                                getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                getString(R.string.invoiceMainActivity_mgs_dontGetStockItemComments));
                        return;
                    }
                    final EditText input2 = new EditText(this);
                    input2.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input2.setInputType(InputType.TYPE_CLASS_TEXT);
                    final AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_numberGuiaTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_numberGuiaRequired))
                            .setView(input2)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), null)
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null).create();

                    final Activity activity = this;
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        purchaseOrderNumber = input2.getText() != null ? input2.getText().toString() : "";
                                        if (purchaseOrderNumber.length() == 0) {
                                            CustomMsg.showMsg((Activity) activity,
                                                    ((Activity) activity).getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                                    ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theNumberGuiaRequired));
                                        } else {
                                            if (purchaseOrderNumber.length() > 50) {
                                                CustomMsg.showMsg((Activity) activity,
                                                        ((Activity) activity).getString(R.string.invoiceMainActivity_mgs_TitleReturn),
                                                        ((Activity) activity).getString(R.string.invoiceMainActivity_msg_theNumberGuia50Validation));
                                            } else {
                                                // The guide number is checked by the server in
                                                // IsValidToReturnProducts, whose onPostExecute goes
                                                // on to step 5 only when it is valid. The dialog
                                                // closes right away, without waiting for the answer.
                                                IsValidToReturnProducts isValidToReturnProducts = new IsValidToReturnProducts((Activity) activity, purchaseOrderNumber);
                                                isValidToReturnProducts.execute();
                                                alertDialog.dismiss();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step3.setOnClickListener");
                                    }
                                }
                            });

                            Button button2 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    });

                    alertDialog.show();
                } else {
                    // Samples pick one of two fixed labels into sampleType before going on. The
                    // close button only dismisses, leaving the pointer at step 5.
                    if (invoiceType == EnumAndConst.InvoiceType.CreateSample) {
                        final AlertDialog alertDialog3 = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_sampleTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_sampleRequired))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_sampleForUseBtn), null)
                                .setNeutralButton(getString(R.string.invoiceMainActivity_msg_closeBtn), null)
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_sampleForNoUseBtn), null).create();

                        alertDialog3.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button button = alertDialog3.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            sampleType = "MUESTRA DE USO";
                                            alertDialog3.dismiss();
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step4.setOnClickListener");
                                        }
                                    }
                                });

                                Button button2 = alertDialog3.getButton(AlertDialog.BUTTON_NEGATIVE);
                                button2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            sampleType = "MUESTRA DE NO USO";
                                            alertDialog3.dismiss();
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step4.setOnClickListener");
                                        }
                                    }
                                });

                                Button button3 = alertDialog3.getButton(AlertDialog.BUTTON_NEUTRAL);
                                button3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog3.dismiss();
                                    }
                                });
                            }
                        });
                        alertDialog3.show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                }
                break;

            case Step05_SetClientComments:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step06_SetIfCommentIsImportant;

                // A draft without the saved comment and signature setting is created at once with
                // an empty comment. The flow ends here.
                if (invoiceType == EnumAndConst.InvoiceType.CreateDraft && !accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                    orderComment = "";
                    new CreateInvoice(this).execute();
                } else {
                    // The prompt names the order type by adding a translated word after a space.
                    switch (invoiceType) {
                        case CreateInvoice:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_order);
                            break;
                        case CreateProdutReturn:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_return);
                            break;
                        case CreatePreform:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_preform);
                            break;
                        case CreateDraft:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_draf);
                            break;
                        case CreateSample:
                            pluralName = " " + getString(R.string.invoiceMainActivity_msg_sample);
                            break;
                    }
                    final EditText inputProductReturn = new EditText(this);
                    inputProductReturn.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    inputProductReturn.setInputType(InputType.TYPE_CLASS_TEXT);

                    // With the saved comment and signature setting on, the box starts with the
                    // stored OrderComment parameter; otherwise it starts empty.
                    if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                        orderComment = ParameterManager.Value(ParameterManager.Enum.OrderComment, getApplicationContext());
                        inputProductReturn.setText(orderComment);
                    }

                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_commentRequired) + pluralName)
                            .setView(inputProductReturn)
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        orderComment = inputProductReturn.getText() != null ? inputProductReturn.getText().toString() : "";

                                        // Drafts, reaching here only with that setting on, finish
                                        // in this handler: a stored signature is used directly,
                                        // otherwise the signature screen opens if activated,
                                        // otherwise the order is created. Every other type goes on
                                        // to step 6.
                                        if (invoiceType == EnumAndConst.InvoiceType.CreateDraft && accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {

                                            if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                                                signatureBase64 = ParameterManager.Value(ParameterManager.Enum.OrderSign, getApplicationContext());

                                                // A non-empty stored signature skips the capture
                                                // screen.
                                                if (!(signatureBase64.equals(""))) {
                                                    (new CreateInvoice(InvoiceMainActivity.this)).execute();
                                                    return;
                                                }
                                            }

                                            if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                                                Intent intent = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                                                // Request code 20 is the one onActivityResult
                                                // accepts; it starts CreateInvoice when the
                                                // signature comes back.
                                                InvoiceMainActivity.this.startActivityForResult(intent, 20);
                                            } else {
                                                (new CreateInvoice(InvoiceMainActivity.this)).execute();
                                            }
                                        } else {
                                            DoInvoiceNextStepProcess();
                                        }
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step4.setOnClickListener");
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
                break;

            case Step06_SetIfCommentIsImportant:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step07_SetIfOrderIsByPhone;

                // The importance question is asked for invoices when comment alerts are on and the
                // stored OrderComment parameter, not the orderComment field, is non-empty.
                if (accountSettingDefault.getInvoiceMain_isCommentAlertActivated() && ParameterManager.Value(ParameterManager.Enum.OrderComment, getApplicationContext()).length() > 0 && invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_commentImportant))
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        isCommentAlert = true;
                                        DoInvoiceNextStepProcess();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step5.setOnClickListener");
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        isCommentAlert = false;
                                        DoInvoiceNextStepProcess();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "DoInvoiceNextStepProcess.Step5.setOnClickListener");
                                    }
                                }
                            }).show();
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step07_SetIfOrderIsByPhone:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step08_SetPaymentTypes;

                // The phone order question is asked only for invoices, and only when that setting
                // is on. Both answers set isPhoneOrder and continue.
                if (accountSettingDefault.getInvoiceMain_isPhoneOrderActivated()) {
                    if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.invoiceMainActivity_msg_orderByPhoneTitle))
                                .setMessage(getString(R.string.invoiceMainActivity_msg_isAPhoneOrderQuestion))
                                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            isPhoneOrder = true;
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step6.setOnClickListener");
                                        }
                                    }
                                })
                                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            isPhoneOrder = false;
                                            DoInvoiceNextStepProcess();
                                        } catch (Exception ex) {
                                            log.RegError(ex, "DoInvoiceNextStepProcess.Step6.setOnClickListener");
                                        }
                                    }
                                }).show();
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step08_SetPaymentTypes:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step09_SetTransports;

                // Invoices with payment type selection open the payment dialog with
                // isCalledByStepProcess true, so its OK button continues to step 9.
                if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    if (accountSettingDefault.getInvoiceMain_isPaymentTypeSelectingActivated()) {
                        popUpPaymentInfoSection(this, true);
                    } else {
                        DoInvoiceNextStepProcess();
                    }
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step09_SetTransports:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step10_SetBrachOffices;

                // Transport is picked for invoices when transport and branch office are on.
                // popUpTransportSection moves on by itself after a pick or when the list is empty.
                if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated() && invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    popUpTransportSection(this);
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step10_SetBrachOffices:
                SessionManager.doInvoiceNextStep = EnumAndConst.DoInvoiceNextStep.Step11_Signature_FinalStep;

                // Branch office needs a selected client, because its list is filtered by client
                // code.
                if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated() &&
                        clientSelected != null && invoiceType == EnumAndConst.InvoiceType.CreateInvoice) {
                    popUpBranchOfficeSection(this);
                } else {
                    DoInvoiceNextStepProcess();
                }
                break;

            case Step11_Signature_FinalStep:
                // Invoices, preforms and returns end with the signature: a stored one, the capture
                // screen, or none. Drafts never reach here, and for samples the comment and alert
                // flag are cleared before creating, so a sample keeps no comment from step 5.
                if (invoiceType == EnumAndConst.InvoiceType.CreateInvoice ||
                        invoiceType == EnumAndConst.InvoiceType.CreatePreform ||
                        invoiceType == EnumAndConst.InvoiceType.CreateProdutReturn) {
                    // A stored signature parameter, when present, is used in place of capturing a
                    // new one.
                    if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated()) {
                        signatureBase64 = ParameterManager.Value(ParameterManager.Enum.OrderSign, getApplicationContext());

                        if (!(signatureBase64.equals(""))) {
                            new CreateInvoice(this).execute();
                            return;
                        }
                    }

                    if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                        Intent intent = new Intent(this, CaptureSignaturePopupActivity.class);
                        startActivityForResult(intent, 20);
                    } else {
                        (new CreateInvoice(this)).execute();
                    }

                } else {
                    orderComment = "";
                    isCommentAlert = false;
                    (new CreateInvoice(this)).execute();
                }
                break;
        }
    }

    /**
     * Asks for the client name in the older flow. Accept stores it in
     * SessionManager.clientNameToCapture and re-enters doInvoice with the same type, which now
     * passes the name check. Empty input shows a toast and stops.
     */
    public void setClientNameCaptureBeforeCreateInvoice() {

        final EditText input = new EditText(this);
        input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.invoiceMainActivity_msg_clientNameTitle))
                .setMessage(getString(R.string.invoiceMainActivity_msg_putClientName))
                .setView(input)

                .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try{
                            // A null text stops silently. An empty string shows the "name
                            // required" toast instead.
                            String value=input.getText()==null?null : input.getText().toString();
                            if(value==null){return;}
                            if(value.equals("")){
                                Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainActivity_msg_mustClientNameRequired), Toast.LENGTH_LONG).show();
                                return;
                            }
                            SessionManager.clientNameToCapture=value;
                            doInvoice(invoiceType);

                        }catch(Exception ex){
                            log.RegError(ex,"setClientNameCaptureBeforeCreateInvoice.setOnClickListener");
                        }
                    }})
                .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
    /**
     * Comment step of the older flow, by type. Invoices get a comment dialog, then the importance
     * question or the next step. Drafts are created at once with no comment. Preforms get a
     * comment dialog, then the signature or creation. Any other type does nothing here.
     */
    public void setObservationBeforeCreateInvoice(final AccountSettingDefault accountSettingDefault) {
        if(invoiceType==InvoiceType.CreateInvoice) {

            final EditText input = new EditText(this);
            input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            Activity activity = (Activity) this;

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                    .setMessage(getString(R.string.invoiceMainActivity_msg_commentToGenerateInvoice))
                    .setView(input)

                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                orderComment = input.getText() == null ? "" : input.getText().toString();
                                // The importance question is asked only when alerts are on and the
                                // comment is not empty; otherwise the flow moves to signature,
                                // payment or creation.
                                if (accountSettingDefault.getInvoiceMain_isCommentAlertActivated() && orderComment.length() > 0) {
                                    setCommentAlertBeforeCreateInvoice(accountSettingDefault);
                                } else {
                                    NextStepToCreateInvoice(accountSettingDefault, (Activity) activity);
                                }
                            } catch (Exception ex) {
                                log.RegError(ex, "setObservationBeforeCreateInvoice.setOnClickListener");
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
        else if(invoiceType==InvoiceType.CreateDraft){
            orderComment = "";
            new CreateInvoice(this).execute();
        }
        else if(invoiceType== InvoiceType.CreatePreform){
            final EditText input = new EditText(this);
            input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                    .setMessage(getString(R.string.invoiceMainActivity_msg_pleasePutComment))
                    .setView(input)

                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{
                                orderComment=input.getText()==null?"" : input.getText().toString();
                                if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                                    Intent newAct = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                                    startActivityForResult(newAct, 20);
                                }
                                else {
                                    new CreateInvoice(InvoiceMainActivity.this).execute();
                                }

                            }catch(Exception ex){
                                log.RegError(ex,"setObservationBeforeCreateInvoice.setOnClickListener");
                            }
                        }})
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
    }
    /**
     * Asks whether the invoice comment is important, stores the answer in isCommentAlert, and
     * moves on through NextStepToCreateInvoice.
     */
    public void setCommentAlertBeforeCreateInvoice(final AccountSettingDefault accountSettingDefault){
        if(invoiceType==InvoiceType.CreateInvoice) {
            Activity activity = (Activity) this;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.invoiceMainActivity_msg_comments))
                    .setMessage(getString(R.string.invoiceMainActivity_msg_importantComment))

                    .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                isCommentAlert = true;
                                NextStepToCreateInvoice(accountSettingDefault, (Activity) activity);
                            } catch (Exception ex) {
                                log.RegError(ex, "setCommentAlertBeforeCreateInvoice.setOnClickListener");
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                isCommentAlert = false;
                                NextStepToCreateInvoice(accountSettingDefault, (Activity) activity);
                            } catch (Exception ex) {
                                log.RegError(ex, "setCommentAlertBeforeCreateInvoice.setOnClickListener");
                            }
                        }
                    })
                    .show();
        }
        else {
            if (accountSettingDefault.getInvoiceMain_isSignatureActivated()) {
                Intent newAct = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                startActivityForResult(newAct, 20);
            }
            else
            {
                orderComment = "";
                isCommentAlert = false;
                new CreateInvoice(InvoiceMainActivity.this).execute();
            }
        }
    }

    /**
     * Chooses the last step of the older flow in priority order: signature screen, then payment
     * dialog with isCalledByStepProcess false, then direct creation. With signatures on, the
     * payment dialog is not shown on this path.
     */
    private void NextStepToCreateInvoice(AccountSettingDefault asd, Activity activity) {
        try {
            if (asd.getInvoiceMain_isSignatureActivated()) {
                Intent newAct = new Intent(InvoiceMainActivity.this, CaptureSignaturePopupActivity.class);
                startActivityForResult(newAct, 20);
            }else if(asd.getInvoiceMain_isPaymentTypeSelectingActivated()){
                popUpPaymentInfoSection(activity,false);
            }
            else {
                new CreateInvoice(InvoiceMainActivity.this).execute();
            }
        }catch (Exception ex){
            log.RegError(ex,"NextStepToCreateInvoice");
        }
    }

    /**
     * Only request code 20 with RESULT_OK is handled. The "status" extra "done" stores the
     * returned signature, "noSign" empties it, and both start CreateInvoice. Any other status or
     * result ends the flow with nothing created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20) {
            switch (resultCode) {
                case (RESULT_OK):

                    // data is read without a null check on RESULT_OK, so the signature screen must
                    // return an Intent with extras.
                    Bundle extra = data.getExtras();
                    switch (extra.getString("status")){
                        case "done":
                            this.signatureBase64=extra.getString("signatureBase64");
                            new CreateInvoice(InvoiceMainActivity.this).execute();
                            break;
                        case "noSign":
                            signatureBase64 = "";
                            new CreateInvoice(InvoiceMainActivity.this).execute();
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Builds the payment dialog once and reopens the same one afterwards. Because the handlers are
     * made on first build, the OK button keeps the isCalledByStepProcess value and activity of
     * that first call until the dialog is nulled.
     */
    public void popUpPaymentInfoSection(final Activity activity, final boolean isCalledByStepProcess){
        //isCalledByStepProcess= true: OK continues with DoInvoiceNextStepProcess
        //isCalledByStepProcess= false: OK creates the invoice directly
        try{



            if(paymentInfoSectionDialog==null){
                paymentInfoSectionDialog=new Dialog(activity);
                paymentInfoSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                paymentInfoSectionDialog.getWindow().setGravity(Gravity.CENTER);
                if(SessionManager.isPhone(activity.getApplicationContext())){
                    paymentInfoSectionDialog.setContentView(R.layout.invoice_payment_type_detail_layout_phone);
                }else{
                    paymentInfoSectionDialog.setContentView(R.layout.invoice_payment_type_detail_layout);
                }

                // The payment type label works as a button that opens the type picker, which
                // writes its choice back into this dialog.
                final TextView lbPaymentType=(TextView)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbPaymentType);
                lbPaymentType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            popUpPaymentTypeSection(activity,paymentInfoSectionDialog);


                    }
                });

                // The comment label opens a text prompt when the type needs a comment, or the
                // credit line picker when it needs a credit line. With no type chosen it does
                // nothing.
                final TextView lbComment=(TextView)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
                lbComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(paymentTypeSelected==null){return;}
                        if(paymentTypeSelected.isCommentRequired()) {
                            final EditText input = new EditText(activity);
                            input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                            input.setInputType(InputType.TYPE_CLASS_TEXT);

                            // Earlier text is put back in the box unless it equals the type's
                            // label, which is what is stored when nothing was typed.
                            if (paymentTypeSelected != null && !paymentTypeSelected.getLabelForComment().equals(paymentTypeDocumentSelected)) {
                                input.setText(paymentTypeDocumentSelected);
                            }

                            new AlertDialog.Builder(activity)
                                    .setTitle(paymentTypeSelected.getLabelForComment())
                                    .setMessage(activity.getString(R.string.invoiceMainActivity_msg_pleaseInsertTheInfo))
                                    .setView(input)

                                    .setPositiveButton(activity.getString(R.string.invoiceMainActivity_msg_acceptBtn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                String value = "";
                                                if (input.getText() != null) {
                                                    value = input.getText().toString();
                                                }

                                                // Empty input falls back to the label text. The
                                                // value is then non-empty, so the OK check for a
                                                // required comment passes.
                                                if (value.length() == 0) {
                                                    value = paymentTypeSelected.getLabelForComment();
                                                }
                                                paymentTypeDocumentSelected = value;
                                                TextView lbComment = (TextView) paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
                                                lbComment.setText(value);

                                            } catch (Exception e) {
                                                new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(e, "popUpPaymentInfoSection.lbComment.setOnClickListener");
                                            }
                                        }
                                    })
                                    .setNegativeButton(activity.getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                        else if(paymentTypeSelected.isCreditLineRequired()){
                            popUpCreditLineSection(activity, paymentInfoSectionDialog);
                        }

                    }
                });

                TextView lbTitle=(TextView)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbTitle) ;
                // The title reuses the purchase order title string.
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_orderBuyTitle));

                Button btnCancel=(Button)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paymentInfoSectionDialog.dismiss();

                    }
                });

                Button btnOk=(Button)paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_btnOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(paymentTypeSelected==null){
                            Toast.makeText(getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_paymentTypeRequired), Toast.LENGTH_LONG).show();
                            return;}
                        // OK refuses a missing required comment or a missing required credit line,
                        // and shows the message the payment type defines.
                        if((paymentTypeSelected.isCommentRequired() && paymentTypeDocumentSelected.equals("")) || (paymentTypeSelected.isCreditLineRequired() && creditLineSelected==null)){
                            Toast.makeText(getApplicationContext(), paymentTypeSelected.getMsgRequiredForComment(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Continue the step machine or create directly. The dialog is dismissed
                        // after that call returns.
                        if(isCalledByStepProcess){
                            DoInvoiceNextStepProcess();}
                        else{
                            new CreateInvoice(InvoiceMainActivity.this).execute();}

                        paymentInfoSectionDialog.dismiss();

                    }
                });


            }

            paymentInfoSectionDialog.show();

        }catch(Exception ex){
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex,"popUpPaymentInfoSection");
        }
    }

    /**
     * Lists the company's transports (a null filter means all). The dialog is built once but its
     * list is refreshed on every call. An empty list skips straight to the next step so the flow
     * does not stall.
     */
    public void popUpTransportSection(final Activity activity) {
        try {
            TransportProvider provider = new TransportProvider(activity.getApplicationContext());
            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, null);

            if (transportSectionDialog == null) {
                transportSectionDialog = new Dialog(activity);
                transportSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                transportSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (SessionManager.isPhone(activity.getApplicationContext()))
                    transportSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                else
                    transportSectionDialog.setContentView(R.layout.simple_list_layout);

                LinearLayout simpleListLayout_llSearchSection = (LinearLayout)transportSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
                simpleListLayout_llSearchSection.setVisibility(View.VISIBLE);

                LinearLayout simpleListLayout_llSearchTypeSection = (LinearLayout)transportSectionDialog.findViewById(R.id.simpleListLayout_llSearchTypeSection);
                simpleListLayout_llSearchTypeSection.setVisibility(View.GONE);

                transportSection_txtSearch = (TextView)transportSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
                transportSection_txtSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                transportSection_activity = activity;

                Button btnSearch = (Button)transportSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            String value = transportSection_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                            // A non-empty lower-cased text filters the list through the provider;
                            // empty text only shows a toast.
                            if (value.length() > 0) {
                                TransportProvider provider = new TransportProvider(activity.getApplicationContext());
                                List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, value);
                                transportSection_simpleAdapter.setList(list);

                                CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);
                            } else {
                                Toast.makeText(transportSection_activity.getApplicationContext(),activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            new CustomError(transportSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.btnSearch.onClick");
                        }
                    }
                });

                ImageView imgSearchCancel = (ImageView)transportSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);

                imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager)transportSection_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(transportSection_txtSearch.getWindowToken(), 0);

                            transportSection_txtSearch.setText("");

                            TransportProvider provider = new TransportProvider(transportSection_activity.getApplicationContext());
                            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, null);
                            transportSection_simpleAdapter.setList(list);

                            CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);
                        } catch (Exception ex) {
                            new CustomError(transportSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.btnSearch.onClick");
                        }
                    }
                });

                // The list view is looked up after the search handlers are wired. Those handlers
                // read it only when tapped, by which time it is set.
                transportSection_simpleList = (ListView)transportSectionDialog.findViewById(R.id.simpleListLayout_listview);

                transportSection_simpleAdapter = new TransportAdapter(activity, list);
                CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);

                transportSection_simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                        try {
                            transportSelected = (ObjectInfo) parentView.getItemAtPosition(position);

                            //Init the txt search
                            if (transportSection_txtSearch != null) {
                                transportSection_txtSearch.setText("");
                            }

                            transportSectionDialog.dismiss();

                            // A pick continues the step machine at step 10. Leave only dismisses,
                            // which stops the flow.
                            DoInvoiceNextStepProcess();
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.lvTransports.onItemClick");
                        }
                    }
                });

                TextView lbTitle = (TextView)transportSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_selectTransportTitle));

                Button btnLeave = (Button)transportSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (transportSection_txtSearch != null) {
                            transportSection_txtSearch.setText("");
                        }

                        transportSectionDialog.dismiss();
                    }
                });
            }

            // The list loaded at the top replaces the adapter content, so a reused dialog shows
            // current data.
            if (list.size() > 0) {
                transportSection_simpleAdapter.setList(list);
                CustomListAnimation.setAdapter(transportSection_simpleList, transportSection_simpleAdapter);

                transportSectionDialog.show();
            } else {
                DoInvoiceNextStepProcess();
            }
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection");
        }
    }

    /**
     * Same pattern as the transport picker, but filtered by the code of clientSelected, so a
     * client must be selected before this is called.
     */
    public void popUpBranchOfficeSection(final Activity activity) {
        try {
            BranchOfficeProvider provider = new BranchOfficeProvider(activity.getApplicationContext());
            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, clientSelected.getClientCode(), null);

            if (branchOfficeSectionDialog == null) {
                branchOfficeSectionDialog = new Dialog(activity);
                branchOfficeSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                branchOfficeSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (SessionManager.isPhone(activity.getApplicationContext()))
                    branchOfficeSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                else
                    branchOfficeSectionDialog.setContentView(R.layout.simple_list_layout);

                LinearLayout simpleListLayout_llSearchSection = (LinearLayout)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
                simpleListLayout_llSearchSection.setVisibility(View.VISIBLE);

                LinearLayout simpleListLayout_llSearchTypeSection = (LinearLayout)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_llSearchTypeSection);
                simpleListLayout_llSearchTypeSection.setVisibility(View.GONE);

                branchOfficeSection_txtSearch = (TextView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
                branchOfficeSection_txtSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                branchOfficeSection_activity = activity;

                branchOfficeSection_simpleList = (ListView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_listview);

                branchOfficeSection_simpleAdapter = new BranchOfficeAdapter(activity, list);
                CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);

                branchOfficeSection_simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                        try {
                            branchOfficeSelected = (ObjectInfo) parentView.getItemAtPosition(position);

                            //Init the txt search
                            if (branchOfficeSection_txtSearch != null) {
                                branchOfficeSection_txtSearch.setText("");
                            }

                            branchOfficeSectionDialog.dismiss();

                            DoInvoiceNextStepProcess();
                        } catch (Exception ex) {
                            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection.lvBranchOffice.onItemClick");
                        }
                    }
                });

                Button btnSearch = (Button)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);

                btnSearch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            String value = branchOfficeSection_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

                            if (value.length() > 0) {
                                BranchOfficeProvider provider = new BranchOfficeProvider(activity.getApplicationContext());
                                // The search reads clientSelected when the button is tapped, so it
                                // uses the client of the current order.
                                List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, clientSelected.getClientCode(), value);
                                branchOfficeSection_simpleAdapter.setList(list);

                                CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);
                            } else {
                                Toast.makeText(branchOfficeSection_activity.getApplicationContext(),activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            new CustomError(branchOfficeSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection.btnSearch.onClick");
                        }
                    }
                });

                ImageView imgSearchCancel = (ImageView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);

                imgSearchCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            InputMethodManager inputManager = (InputMethodManager)branchOfficeSection_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(branchOfficeSection_txtSearch.getWindowToken(), 0);

                            branchOfficeSection_txtSearch.setText("");

                            BranchOfficeProvider provider = new BranchOfficeProvider(branchOfficeSection_activity.getApplicationContext());
                            List<ObjectInfo> list = provider.GetAll(AccountManager.companyId, clientSelected.getClientCode(), null);
                            branchOfficeSection_simpleAdapter.setList(list);

                            CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);
                        } catch (Exception ex) {
                            new CustomError(branchOfficeSection_activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpTransportSection.btnSearch.onClick");
                        }
                    }
                });

                TextView lbTitle = (TextView)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_selectBranchOfficeTitle));

                Button btnLeave = (Button)branchOfficeSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (branchOfficeSection_txtSearch != null) {
                            branchOfficeSection_txtSearch.setText("");
                        }

                        branchOfficeSectionDialog.dismiss();
                    }
                });
            }

            // An empty list for this client skips to step 11 without showing the dialog.
            if (list.size() > 0) {
                branchOfficeSection_simpleAdapter.setList(list);
                CustomListAnimation.setAdapter(branchOfficeSection_simpleList, branchOfficeSection_simpleAdapter);

                branchOfficeSectionDialog.show();
            } else {
                DoInvoiceNextStepProcess();
            }
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection");
        }
    }

    /**
     * Starts the server query first and builds the dialog if needed, but never shows it itself;
     * GetStockItemBonusesFromWeb shows it when the answer arrives. onPostExecute runs on the UI
     * thread after this method returns, so the list and adapter built below already exist by then.
     */
    public static void popUpStockItemBonusesSection(final Activity activity) {
        try {
            new GetStockItemBonusesFromWeb(activity).execute();

            if (stockItemBonusSectionDialog == null) {
                stockItemBonusSectionDialog = new Dialog(activity);
                stockItemBonusSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                stockItemBonusSectionDialog.getWindow().setGravity(Gravity.CENTER);

                if (SessionManager.isPhone(activity.getApplicationContext()))
                    stockItemBonusSectionDialog.setContentView(R.layout.simple_list_layout_phone);
                else
                    stockItemBonusSectionDialog.setContentView(R.layout.simple_list_layout);

                LinearLayout simpleListLayout_llSearchSection = (LinearLayout)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
                simpleListLayout_llSearchSection.setVisibility(View.GONE);

                LinearLayout simpleListLayout_llSearchTypeSection = (LinearLayout)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_llSearchTypeSection);
                simpleListLayout_llSearchTypeSection.setVisibility(View.GONE);

                stockItemBonusSection_simpleList = (ListView)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_listview);

                stockItemBonusSection_simpleAdapter = new StockItemBonusAdapter(activity, new ArrayList<StockItemBonusResultObjectInfo>());
                CustomListAnimation.setAdapter(stockItemBonusSection_simpleList, stockItemBonusSection_simpleAdapter);

                TextView lbTitle = (TextView)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
                lbTitle.setText(activity.getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle));
                // The lookup is made for its effect on the details button; the result is not used.
                new CustomFindByView(activity).getButtonSmall(R.id.invoiceMainFragment_btnDetails);

                // The dialog's OK button is relabelled "continue". It applies the bonuses in the
                // background and then closes the dialog.
                Button btnSearch = (Button)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_btnOk);

                if (btnSearch != null) {
                    //Set the properties
                    btnSearch.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonMediumTextSize());
                    btnSearch.setText(activity.getString(R.string.catalogMainBaseActivity_msg_continue));
                    btnSearch.setVisibility(View.VISIBLE);

                    btnSearch.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new ApplyStockItemBonusesToTheOrder(activity).execute();

                            stockItemBonusSectionDialog.dismiss();
                        }
                    });
                }

                Button btnLeave = (Button)stockItemBonusSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);

                if (btnLeave != null) {
                    //Set the properties
                    btnLeave.setTextSize(SessionManager.catalogSettingDefault.getGeneralSettingDefault_buttonMediumTextSize());
                    btnLeave.setText(activity.getString(R.string.catalogMainDetailFragmentStockChildAdapter_msg_cancelBtn));

                    btnLeave.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cancel empties the results so they cannot be applied later.
                            stockItemBonusesResultList.clear();
                            stockItemBonusSectionDialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(),LOG_TAG).RegError(ex,"popUpBranchOfficeSection");

            CustomMsg.showMsg(activity, activity.getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle), ex.getMessage());
        }
    }

   // <editor-fold defaultstate="collapsed" desc="popUpPaymentTypeSection">
    public void popUpPaymentTypeSection(final Activity activity, final Dialog paymentInfoSectionDialog) {
        try {
            // Builds the payment type picker once, with the company's payment types read at build
            // time. Its click handler writes into the payment dialog passed in on that first call.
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
                            // The comment label is shown only when the chosen type needs a comment
                            // or a credit line.
                            if(paymentTypeSelected.isCommentRequired() || paymentTypeSelected.isCreditLineRequired()) {
                                lbComment.setVisibility(View.VISIBLE);
                            } else {
                                lbComment.setVisibility(View.GONE);
                            }
                            
                            // A new type drops the earlier credit line and document, so any
                            // required value must be entered again for that type.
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
                
            paymentTypeSectionDialog.show();
            
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpPaymentTypeSection");
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="popUpCreditLineSection">
    public void popUpCreditLineSection(final Activity activity, final Dialog paymentInfoSectionDialog) {
        try {
            // Builds the credit line picker once, with the lines for this company and user read at
            // build time.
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
                CreditLineAdapter creditLineAdapter = new CreditLineAdapter(activity, new CreditLineProvider(activity.getApplicationContext()).GetAll(AccountManager.companyId, AccountManager.username));
                CustomListAnimation.setAdapter(lvCreditLines, creditLineAdapter);
                lvCreditLines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            
                            // The chosen line is stored and its name shown in the comment label;
                            // the payment dialog's OK button then accepts a type that needs a
                            // credit line.
                            creditLineSelected = (CreditLine) parent.getItemAtPosition(position);
                            
                            TextView lbComment = (TextView) paymentInfoSectionDialog.findViewById(R.id.invoicePaymentTypeDetailLayout_lbComment);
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
                
            creditLineSectionDialog.show();
            
        } catch (Exception ex) {
            new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpCreditLineSection");
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="onCreateOptionsMenu">
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Search, clear and the overflow menu are always added; bonus, commission, transport
            // and branch office, and related items are added only when their settings are on. Each
            // item gets a fixed id that identifies it.
            MenuItem miSearch = menu.add(0, 10, 1, getString(R.string.invoiceMainActivity_msg_search));
            miSearch.setIcon(R.drawable.ic_action_search);
            miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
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
            
            MenuItem mMore = menu.add(0, 11, 1, getString(R.string.invoiceMainActivity_msg_menu));
            mMore.setIcon(R.drawable.ic_action_menu);
            mMore.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch(Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        return true;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onResumeAction">
    public static void onResumeAction(Activity activity) {
        // The whole reload runs only while SessionManager.catalogSettingDefault is null. It is
        // assigned first thing, so later resumes do nothing until it is cleared again.
        if(SessionManager.catalogSettingDefault == null) {
            // The catalog setting is loaded first: the header columns, moneyTypeIdSign and the
            // client credit text below all read it.
            SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
            // The header columns are reshaped here too, because the catalog settings may have
            // changed since onCreate.
            CustomFindByView cfbw = new CustomFindByView(activity);
            
            if(!SessionManager.isPhone(activity.getApplicationContext())) {
                if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.VISIBLE);
                } else {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.GONE);
                }
                
                if(SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn()) {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.VISIBLE);
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                    // With the name column shown, the code column gets a fixed width of 150
                    // instead of wrapping its content.
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                } else {
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.GONE);
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
                    cfbw.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                }
            }
            
            // The currency sign is recomputed from the reloaded catalog settings before the totals
            // task uses it.
            moneyTypeIdSign = new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());

            new loadTotalToPay(activity).execute();

            new loadStocks(activity, searchText, stockItemTypeSearch).execute();

            // The client list is reloaded with an empty search, using the fragment's current
            // search type.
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
                // Fills the client panel. With no client selected, the GeneralException leaves the
                // fields as they were.
                selectedClient = clientProvider.GetSelectedToBuy(AccountManager.companyId);

                txtClientCode.setText(selectedClient.getClientCode());
                txtClientName.setText(selectedClient.getName());
                txtClientPhone.setText(selectedClient.getPhone());
                txtAddress.setText(selectedClient.getAddress());
                txtClientCredit.setText(new EnumAndConst().getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId())+CustomDecimalFormat.FormatIntegerToString(selectedClient.getClientCredit(), SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));
                if(selectedClient.isCreditClose()) {
                    txtIsCreditClose.setText(activity.getString(R.string.invoiceMainActivity_msg_clientCreditIsClosed));
                } else {
                    txtIsCreditClose.setText(activity.getString(R.string.invoiceMainActivity_msg_clientCreditPermitted));
                }
                txtTermInDays.setText(String.valueOf(selectedClient.getTermInDays()));
                // For example, a percentage of 5.0 shows as "5.0%".
                txtPercentOff.setText(String.valueOf(selectedClient.getPercentOff() + "%"));
                txtNotes.setText(selectedClient.getNotes());
                
                List<ClientsByEmail> emails = clientProvider.GetEmails(selectedClient.getClientId());
                txtEmails.setText("");
                for (ClientsByEmail email : emails) {
                    // E-mails are joined as "name: address " entries, one after another.
                    txtEmails.setText(txtEmails.getText() + email.getName() + ": " + email.getEmail() + " ");                           
                }

            } catch (GeneralException ex) {
                
            } catch (Exception ex) {
                 new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "");
            }

            InvoiceClientsFragment.setClientSelectedConfiguration(activity);
            
            TextView txtListPriceName = cfbw.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtListPrice);
            txtListPriceName.setText("");
            
            try {
                StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(activity.getApplicationContext());
                // Shows the cart's list price as "name [money type]". With none selected the label
                // stays empty.
                StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
                txtListPriceName.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
            } catch (GeneralException ex) {
                
            } catch (Exception ex) {
                 new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "");
            }
        }
    }
    // </editor-fold>

    public static void calculateTotalToPay(CustomError log, Activity activity) {
        // Recomputes every total static from the cart. For example, untaxed lines of 100 and taxed
        // lines of 200 give subTotal 300; a 10% invoice rule gives 30; stock discounts of 5 (2 of
        // them on taxed items) make totalDiscount 35; 13% tax on 200 minus 2 is 25.74; with no
        // shipping the total is 300 - 35 + 25.74 = 290.74.
        try {
            StockItemProvider stockProvider = new StockItemProvider(activity.getApplicationContext());
            ClientProvider clientProvider = new ClientProvider(activity.getApplicationContext());
            // The client stays null when the lookup fails, and then no tax exemption applies.
            Client client = null;
            try {
                client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
            } catch (Exception ex) {
            }
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

            // When enabled, negative lines are left out of the subtotal and added to the total at the end
            String filter = "";
            if (accountSettingDefault.getInvoiceMain_applyStockItemNegativeToTheTotalToPay())
                filter = " Where t.Total >= 0";

            subTotalToApplyWithoutTaxes = stockProvider.GetTotalToBuy(AccountManager.catalogId, false, filter);
            subTotalToApplyWithTaxes = stockProvider.GetTotalToBuy(AccountManager.catalogId, true, filter);
            subTotal = subTotalToApplyWithoutTaxes + subTotalToApplyWithTaxes;

            EnumAndConst enumAndConst = new EnumAndConst();
            // All discount statics are zeroed first, so a missing rule leaves no discount from an
            // earlier run.
            discountPercentage = 0;
            discountAmount = 0;
            totalDiscountByDiscountTypeId = 0;
            totalDiscountByStocks = 0;
            totalDiscountByStockWithTaxes = 0;
            totalDiscount = 0;

            try {
                DiscountByInvoiceProvider discountProvider = new DiscountByInvoiceProvider(activity.getApplicationContext());
                // The rule is found by company, money type and the current subtotal. A
                // GeneralException means no rule, and the discount stays zero.
                DiscountByInvoice discountByInvoice = discountProvider.GetDiscount(AccountManager.companyId,
                        SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId(), subTotal);
                discountTypeId = discountByInvoice.getDiscountTypeId();
                if (enumAndConst.discount_type_normal_by_amount.equals(discountTypeId)) {
                    discountPercentage = discountByInvoice.getDiscountPercentage();
                    discountAmount = discountByInvoice.getDiscountAmount();
                    // The percentage beats the fixed amount. For example, 10% of 300 gives 30,
                    // even if an amount is also set.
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
            // Only the stock discount query with false goes into totalDiscount; the taxed figure
            // is used only to lower the tax base.
            totalDiscount = totalDiscountByStocks + totalDiscountByDiscountTypeId;

            totalShippingCost = 0;
            try {
                ShippingCostByInvoiceProvider shippingProvider = new ShippingCostByInvoiceProvider(activity.getApplicationContext());
                ShippingCostByInvoice shippingCostByInvoice = shippingProvider.GetShippingCost(AccountManager.companyId,
                        SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId(), subTotal);
                shippingTypeId = shippingCostByInvoice.getShippingCostTypeId();
                // Only the normal shipping type adds a cost; other types leave it at zero.
                if (enumAndConst.shipping_cost_normal.equals(shippingTypeId))
                    totalShippingCost = shippingCostByInvoice.getShippingCost();
            } catch (GeneralException ex) {
                totalShippingCost = 0;
            }

            taxes = SessionManager.catalogSettingDefault.getInvoiceMain_taxPercentage();
            // The tax base is the taxed subtotal minus the taxed stock discounts. The
            // invoice-level discount is not taken from the base. An exempt client gets zero tax.
            totalTaxes = (subTotalToApplyWithTaxes - totalDiscountByStockWithTaxes) * taxes / 100;
            if (client != null && client.isPayTaxExonerated()) {
                taxes = 0;
                totalTaxes = 0;
            }

            totalToPay = subTotal - totalDiscount + totalTaxes + totalShippingCost;
            if (accountSettingDefault.getInvoiceMain_applyStockItemNegativeToTheTotalToPay())
                totalToPay += stockProvider.GetTotalToBuy(AccountManager.catalogId, null, " Where t.Total < 0");

            totalLines = stockProvider.GetAllToBuy(AccountManager.catalogId).size();
        } catch (Exception ex2) {
            // Errors are only logged, so the statics keep whatever was computed before the
            // failure.
            log.RegError(ex2, "calculateTotalToPay");
        }
    }

    /**
     * Fills the item list in the background from one of three sources: offers when the offer
     * filter is on, a search when the text is not empty, or the cart. An empty offer or search
     * result becomes a message that clears the list.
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
            // The list view is looked up in the constructor, which runs on the UI thread, so the
            // background step never touches views.
            stockListView = (ListView) activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
            new CustomFindByView(activity);
            log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            this.stockItemTypeSearch = stockItemTypeSearch;
        }

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... arg0) {
            try {
                synchronized (this) {
                    StockItemProvider stockProvider;

                    // Offers win over the search text. An empty offer list sets a message instead
                    // of showing nothing.
                    if (SessionManager.showOnlyOffers) {
                        stockProvider = new StockItemProvider(activity.getApplicationContext());
                        stockEntitiesList = stockProvider.GetStockOffers(AccountManager.catalogId);
                        if (stockEntitiesList.size() == 0)
                            errorMsg = activity.getString(R.string.invoiceMainActivity_msg_thereIsNotStockItemsWithOffers);
                    }
                    else {
                        if (searchText.length() > 0) {
                            stockProvider = new StockItemProvider(activity.getApplicationContext());
                            stockEntitiesList = stockProvider.GetStockByLikeInfoForInvoice(AccountManager.catalogId, searchText, stockItemTypeSearch);
                            if (stockEntitiesList.size() == 0)
                                errorMsg = activity.getString(R.string.invoiceMainActivity_msg_stockItemsNotFound);

                        } else {
                            // An empty search lists the cart and sets no message, even when the
                            // cart is empty.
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
                // Any message is shown as a toast and the adapter removed, so an old result does
                // not stay on screen.
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    stockListView.setAdapter(null);
                } else {
                    // The adapter gets the search text and is told to refresh totals after
                    // quantity changes.
                    InvoiceDetailStockItemAdapter adapter = new InvoiceDetailStockItemAdapter(activity, stockEntitiesList, searchText);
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
     * Runs calculateTotalToPay in the background and writes the results into the summary views.
     * calculateTotalToPay catches its own errors, so this catch rarely fires.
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
                if (errorMsg != null) {
                    Toast.makeText(this.activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }

                CustomFindByView customFind = new CustomFindByView(activity);
                EnumAndConst enumAndConst = new EnumAndConst();

                // The sign is recomputed in case the catalog settings were reloaded since the last
                // run.
                moneyTypeIdSign = enumAndConst.getMoneyTypeCurrency(
                        SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());

                TextView tvTotalLines = customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTotalLines);
                if (tvTotalLines != null) {
                    tvTotalLines.setText(activity.getString(R.string.invoice_main_fragment_invoiceMainFragment_lbTotalLines_text) + " "
                            + String.valueOf(totalLines));
                }
                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtSubTotal).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(subTotal, moneyTypeIdSign));

                // The tax label shows the rate. For example, a rate of 13 shows "<tax label> 13%".
                customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbTaxes).setText(
                        activity.getString(R.string.invoiceMainActivity_msg_iv) + " " +
                                CustomDecimalFormat.FormatIntegerToString(taxes, moneyTypeIdSign) + "%");
                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtTaxes).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(totalTaxes, moneyTypeIdSign));

                customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtShippingCost).setText(moneyTypeIdSign + CustomDecimalFormat.FormatIntegerToString(totalShippingCost, moneyTypeIdSign));

                TextView tvLbDiscount = customFind.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbDiscount);
                String invoiceMain_msg_Discount = activity.getString(R.string.invoiceMainActivity_msg_discount);
                // The discount label shows the percentage in brackets, such as "[10%]", or else
                // the fixed amount with the sign, or no brackets when there is no invoice
                // discount.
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
     * Loads the selected client, its credit flags and the cart's list price in the background,
     * then fills the header and colours the create button.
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

                    // A missing list price is allowed, and its label is then hidden.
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
                    // A client with an empty code shows only its name; otherwise "code - name".
                    if (clientCode != null) {
                        if (!clientCode.equals("")) {
                            tvClientName.setText(clientCode + " - " + clientName);
                        } else
                            tvClientName.setText(clientName);

                        // When this client needs name capture, the captured name is put in front
                        // of the text. Otherwise any captured name is emptied so it cannot reach
                        // the order.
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
                    // The button background must be a GradientDrawable: red when credit is closed,
                    // sky blue otherwise.
                    GradientDrawable bgCreateInvoice = (GradientDrawable) btnCreateInvoice.getBackground();
                    if (isCreditClose)
                        bgCreateInvoice.setColor(activity.getResources().getColor(R.color.android_red));
                    else
                        bgCreateInvoice.setColor(activity.getResources().getColor(R.color.android_bluesky));

                    // The creation date shown is always today.
                    customFind.getTextView_textGridSmall(R.id.invoiceMainFragment_txtCreationDate).setText(CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.Date));
                }
            } catch (Exception ex2) {
                log.RegError(ex2, "loadStocksToBuy.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.invoiceMainActivity_msg_dontGetInfoToInvoice2), Toast.LENGTH_SHORT).show();
            }

        }
    }

	/**
	 * Inserta la orden, genera la factura y limpia los datos del pedido
	 *
     * Shows a blocking progress dialog whose message depends on the invoice type.
	 */
	public static class CreateInvoice extends AsyncTask<Void, Integer, Void>
	{
		Activity activity;
		Context context;
		CustomError log;
		String errorMsg;
		private ProgressDialog progressDialog;
		/**
		 * Id of the new order, kept so onPostExecute can print it over Bluetooth.
		 */
		String orderId;

        public CreateInvoice(Activity activity) {
            this.activity = activity;
            context = activity.getApplicationContext();
            log = new CustomError(context, LOG_TAG);
        }

        @Override
        protected void onPreExecute() {

            // The progress dialog is not cancelable, and its message depends on the order type.
            switch (InvoiceMainActivity.invoiceType) {
                case CreateProdutReturn:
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
		
		@Override
		protected Void doInBackground(Void... paramss) {
			try
			{
				synchronized(this)
				{
                                    // consultar si existe el usuario conectado
                                    UserProvider userProvider = new UserProvider(this.context);

                                    try
                                    {
                                        // The logged-in user must exist locally; otherwise the
                                        // order is refused.
                                        userProvider.GetByPK(AccountManager.companyId,AccountManager.username);
                                    }
                                    catch (GeneralException ex)
                                    {
                                        this.errorMsg =this.activity.getString(R.string.invoiceMainActivity_msg_conectedUserInvalid) ;
                                        return null;
                                    }

                                    // consultar cliente seleccionado
                                    ClientProvider clientProvider = new ClientProvider(this.context);
                                    Client client;

                                    try
                                    {      
                                        // clientSelected is preferred because it may carry the
                                        // visit id just recorded in step 1. The lookup is used
                                        // only when it is null.
                                        if (InvoiceMainActivity.clientSelected == null)
                                        {
                                            client = clientProvider.GetSelectedToBuy(AccountManager.companyId);
                                        }
                                        else
                                        {
                                            client = InvoiceMainActivity.clientSelected;
                                        }
                                    }
                                    catch (GeneralException ex)
                                    {
                                        this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_selecteClient);
                                        return null;
                                    }

                                    // consultar articulos seleccionados
                                    StockItemProvider stockItemProvider = new StockItemProvider(this.context);
                                    List<StockItem> stockItemsToBuy = stockItemProvider.GetAllToBuy(AccountManager.catalogId);

                                    // An empty cart stops here with a message and nothing is
                                    // written.
                                    if (stockItemsToBuy.size() == 0)
                                    {
                                        this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_thereIsNotStockItemSelected);
                                        return null;
                                    }

                                    // consultar total de la orden
                                    calculateTotalToPay(this.log, this.activity);

                                    // generar factura
                                    SimpleDateFormat sdFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    // Formatting to "dd/MM/yyyy" and parsing back drops the time
                                    // of day. For example, 14:35 today becomes 00:00 today.
                                    Date deliveryDate = sdFormat.parse(sdFormat.format(new Date()));

                                    Order order = new Order();
                                    order.setOrderId(this.orderId = UUID.randomUUID().toString());
                                    order.setCompanyId(AccountManager.companyId);
                                    order.setDeliveryDate(deliveryDate);
                                    order.setOrderDate(new Date());
                                    order.setUsername(AccountManager.username);
                                    order.setClientId(client.getClientId());
                                    // The order is stored with the status code "PEN".
                                    order.setOrderStatusId("PEN");
                                    order.setMoneyTypeId(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
                                    // setTotal gets the subtotal before discounts, tax and
                                    // shipping; the amount to pay is stored apart.
                                    order.setTotal(subTotal);
                                    order.setDiscountTypeId(discountTypeId);
                                    order.setDiscountPercentage(discountPercentage);
                                    order.setDiscountAmount(discountAmount);
                                    order.setTotalDiscount(totalDiscount);
                                    order.setTotalDiscountByStocks(totalDiscountByStocks);
                                    order.setTotalDiscountByDiscountTypeId(totalDiscountByDiscountTypeId);
                                    order.setTaxes(taxes);
                                    order.setTotalTaxes(totalTaxes);
                                    order.setTotalToPay(totalToPay);
                                    order.setShippingCostTypeId(shippingTypeId);
                                    order.setShippingCost(totalShippingCost);
                                    // The same shipping value is stored as both the unit cost and
                                    // the total cost.
                                    order.setTotalShippingCost(totalShippingCost);
                                    order.set__uuidTransaction(new CustomTelephonyManager().GetUUID(this.activity));
                                    order.set__isSendInvoice(true);

                                    order.setClientNameCaptured(SessionManager.clientNameToCapture);
                                    order.setClientEmailCaptured(emailCaptured);

                                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this.activity, AccountManager.accountId);

                                    // A return always carries the typed guide number. Other types
                                    // carry it only when the client requires a purchase order and
                                    // that setting is on.
                                    if (invoiceType.equals(EnumAndConst.InvoiceType.CreateProdutReturn))
                                    {
                                        order.setPurchaseOrderNumber(purchaseOrderNumber);
                                    }
                                    else
                                    {
                                        //Si el cliente requiere número de orden de compra entonces se verifica si está activado en la configuración de la orden
                                        if (client.isPurchaseOrderRequired() && accountSettingDefault.getInvoice_purchaseOrderNumberActivated())
                                        {
                                            order.setPurchaseOrderNumber(purchaseOrderNumber);
                                        }
                                    }

                                    if (accountSettingDefault.getClientManager_isClientNameCaptureActivated(client.getName()))
                                    {
                                        // With name capture, the comment becomes the configured
                                        // prefix, then the captured name, then " - ", then the
                                        // typed comment.
                                        order.setComment(accountSettingDefault.getClientManager_clientNameCaptureToComments() + SessionManager.clientNameToCapture + " - " + orderComment);
                                    }
                                    else
                                    {
                                        order.setComment(orderComment);
                                    }

                                    // The alert flag is kept only when there is a comment to alert
                                    // about.
                                    if(orderComment.length() > 0){
                                        order.setCommentAlert(isCommentAlert);
                                    }else{
                                        order.setCommentAlert(false);
                                    }

                                    if (accountSettingDefault.getFalcon_isTransportAndBranchOfficeActivated())
                                    {
                                        String transportComment = InvoiceMainActivity.transportSelected != null ? " ||| " + this.activity.getString(R.string.invoiceMainActivity_msg_transportComment) + " | " + InvoiceMainActivity.transportSelected.getCode() + " | " + InvoiceMainActivity.transportSelected.getDescription() : "";
                                        String branchOfficeComment = InvoiceMainActivity.branchOfficeSelected != null ? " ||| " + this.activity.getString(R.string.invoiceMainActivity_msg_branchOfficeComment) + " | " + InvoiceMainActivity.branchOfficeSelected.getDescription() : "";
                                        String purchaseOrderNumberComment = purchaseOrderNumber != null && purchaseOrderNumber.length() > 0 ? " ||| " + this.activity.getString(R.string.invoiceMainActivity_msg_purchaseOrderNumber) + " | " + purchaseOrderNumber : "";

                                        // Pieces are joined with " ||| ". For example, comment "x"
                                        // with a transport becomes "x ||| <transport label> | code
                                        // | description".
                                        order.setComment(order.getComment() + transportComment + branchOfficeComment + purchaseOrderNumberComment);
                                    }

                                    order.setPhoneOrder(isPhoneOrder);

                                    // Cash box, warehouse and payment data are set only for
                                    // invoices, preforms and drafts, never for returns or samples.
                                    // The cash box setting beats the warehouse-by-user setting.
                                    if (invoiceType != EnumAndConst.InvoiceType.CreateProdutReturn && invoiceType != EnumAndConst.InvoiceType.CreateSample)
                                    {
                                        if (accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated())
                                        {
                                            try
                                            {
                                                CashBox cashBox = new CashBoxProvider(this.context).GetByUsername(AccountManager.companyId, AccountManager.username);
                                                order.setCashBoxId(cashBox.getCashBoxId());
                                                order.setWarehouseId(cashBox.getWarehouseId());
                                            }
                                            catch (GeneralException ex) { }
                                        }
                                        //Se verifica si la factura tomará el numero de almacen de la configuración del usuario
                                        else if (accountSettingDefault.getStockItem_isWarehouseByUserActivated())
                                        {
                                            try
                                            {
                                                order.setWarehouseId(new WarehouseByUserProvider(this.context).GetByUsername(order.getCompanyId(), order.getUsername()).getWarehouseId());
                                            }
                                            catch (GeneralException ex) { }
                                        }

                                        // Type and credit line ids are set only when chosen. The
                                        // document text is always copied, even when empty.
                                        if (accountSettingDefault.getInvoiceMain_isPaymentTypeSelectingActivated())
                                        {
                                            if (paymentTypeSelected != null)
                                            {
                                                order.setPaymentTypeId(paymentTypeSelected.getPaymentTypeId());
                                            }
                                            if (creditLineSelected != null)
                                            {
                                                order.setCreditLineId(creditLineSelected.getCreditLineId());
                                            }

                                            order.setDocument(paymentTypeDocumentSelected);
                                        }
                                    }
                            
                                    if (accountSettingDefault.getInvoiceMain_isSignatureActivated())
                                    {
                                        // The signature is stored only when the signature setting
                                        // is on, whatever signatureBase64 holds.
                                        order.setSignatureBase64(signatureBase64);
                                    }

                                    order.setCreditClose(isCreditClose);
                                    order.setClientCredit(clientCredit);

                                    // validar si el usuario quiere facturar o hacer un preformato
                                    switch (invoiceType)
                                    {
                                        // Sets the type flags: returns "DEV" and samples "MUE" are
                                        // both invoices, a preform is neither invoice nor draft,
                                        // and a draft is only a draft.
                                        case CreateProdutReturn:
                                            order.setOrderTypeId("DEV");
                                            order.set__isInvoice(true);
                                            order.set__isDraft(false);
                                            break;
                                        case CreatePreform:
                                            order.set__isInvoice(false);
                                            order.set__isDraft(false);
                                            break;
                                        case CreateDraft:
                                            order.set__isInvoice(false);
                                            order.set__isDraft(true);
                                            break;
                                        case CreateInvoice:
                                            order.set__isInvoice(true);
                                            order.set__isDraft(false);
                                            break;
                                        case CreateSample:
                                            order.setOrderTypeId("MUE");
                                            order.set__isInvoice(true);
                                            order.set__isDraft(false);
                                            // The sample kind picked in step 4 is added after " -
                                            // ".
                                            order.setComment(order.getComment() + " - " + sampleType);
                                            break;
                                        default:
                                            break;
                                    }

                                    //Asignando clasificación del cliente buscado
                                    order.setUserTrackByClientId(client.getUserTrackByClientId());

                                    // Asignando la lista de precio
                                    try
                                    {
                                        // With no list price in the cart the order keeps no list
                                        // price id.
                                        StockItemListPrice stockItemListPrice = new StockItemListPriceProvider(this.context).GetToBuy(AccountManager.catalogId);
                                        order.setStockItemListPriceId(stockItemListPrice.getStockItemListPriceId());
                                    }
                                    catch (GeneralException ex) { }

                                    // Se verifica si hay cantidades suficientes de cada articulo
                                    if (accountSettingDefault.getInvoiceMain_checkQuantities() && invoiceType == EnumAndConst.InvoiceType.CreateInvoice)
                                    {
                                        // Stock is checked only for invoices with the quantity
                                        // setting on.
                                        WarehouseDetailProvider warehouseDetailProvider = new WarehouseDetailProvider(this.context);

                                        for (StockItem stockItem : stockItemsToBuy)
                                        {
                                            double quantity = stockItem.getQuantity();

                                            // The item's own warehouse is used, or else the
                                            // order's warehouse. With neither, the item's own
                                            // quantity counts as the available stock.
                                            String warehouseId = stockItem.get__warehouseId() != null && !stockItem.get__warehouseId().equals("") ? stockItem.get__warehouseId() : null;

                                            if (warehouseId == null)
                                            {
                                                warehouseId = order.getWarehouseId() != null && !order.getWarehouseId().equals("") ? order.getWarehouseId() : null;
                                            }

                                            if (warehouseId != null)
                                            {
                                                try
                                                {
                                                    // The warehouse quantity replaces the item's own,
                                                    // and the item is tagged with the warehouse. The
                                                    // same list goes to the insert, so the tag travels
                                                    // with the order lines.
                                                    quantity = warehouseDetailProvider.GetByPK(warehouseId, stockItem.getStockItemId()).getQuantity();
                                                    stockItem.set__warehouseId(warehouseId);
                                                }
                                                catch (GeneralException ex) { }
                                            }

                                            // For example, 3 in stock against 5 to buy refuses the
                                            // order and names the item. Nothing is inserted.
                                            if (quantity < stockItem.get__quantityToBuy())
                                            {
                                                this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_thereIsNotQuantityForStockItems) + " " + stockItem.getName() + ", " + this.activity.getString(R.string.invoiceMainActivity_msg_pleaseFixStockItemsToContinued);
                                                return null;
                                            }
                                        }
                                    }

                                    // Asignando falcon modo de fecha independiente para cada linea del pedido
                                    order.setLineOrderDateActivated(accountSettingDefault.getInvoiceMain_isLineOrderDateActivated());
                                    
                                    //Insertando la orden
                                    OrderProvider orderProvider = new OrderProvider(this.context);
                                    // The order and its lines are written together before any of
                                    // the clean-up below.
                                    orderProvider.Insert(this.activity, client, order, stockItemsToBuy, accountSettingDefault);

                                    //Borrando los articulos seleccionados
                                    StockItemProvider provider = new StockItemProvider(this.context);
                                    // The cart is emptied only after the insert returns.
                                    provider.ClearAllIsToBuy(AccountManager.catalogId);

                                    //Asignando el valor por defecto para comentario de factura y firma de factura
                                    if (accountSettingDefault.getInvoiceMain_saveOrderDraftWithCommentAndSignActivated())
                                    {
                                        // The stored default comment and signature are cleared so
                                        // the next order starts blank.
                                        ParameterManager.SetValue(ParameterManager.Enum.OrderComment, this.activity.getApplicationContext(), "");
                                        ParameterManager.SetValue(ParameterManager.Enum.OrderSign, this.activity.getApplicationContext(), "");
                                    }

                                    //Des-seleccionando cliente
                                    if(!accountSettingDefault.getIsClientManager_isGpsToLeaveActivated()){
                                        // The client stays selected when the GPS-to-leave setting
                                        // is on; otherwise it is deselected.
                                        ClientProvider clientProvider2 = new ClientProvider(this.context);
                                        clientProvider2.ClearAllIsToBuy(AccountManager.companyId);
                                    }

                                    //Borrando lista de precio seleccionado
                                    StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(this.context);
                                    // "-1" is the value setStockItemListPrice treats as "no list
                                    // price"; it resets the prices for the next order.
                                    stockItemListPriceProvider.SetStockItemListPrice("-1", AccountManager.catalogId);

                                    // Catalog settings are reloaded and the catalog screen is
                                    // flagged to refresh its stock on resume.
                                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(this.activity, AccountManager.catalogId);
                                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

				}
			}
			catch (ParseException ex)
			{
				// A date parse error is only logged.
				this.log.RegError(ex, "createInvoice.doInBackground");
			}
                        
			catch (Exception ex)
			{
				// Any other failure becomes a generic message shown after the progress dialog
				// closes.
				this.errorMsg = this.activity.getString(R.string.invoiceMainActivity_msg_dontCreateInvoices);
				this.log.RegError(ex, "createInvoice.doInBackground");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// On error only the message is shown, and the statics are left alone so the user can
			// fix the problem and try again.
			if (this.errorMsg != null) {
				this.progressDialog.dismiss();
				CustomMsg.showMsg(this.activity, "", this.errorMsg);
			} else {
				//disabling
				transportSelected = null;
				// On success the selections and dialogs are reset as in onCreate. isPhoneOrder,
				// isCommentAlert, sampleType, emailCaptured and signatureBase64 keep their values.
				branchOfficeSelected = null;
				paymentTypeSelected = null;
				creditLineSelected = null;
				paymentTypeDocumentSelected = "";

				transportSectionDialog = null;
				branchOfficeSectionDialog = null;
				paymentInfoSectionDialog = null;
				paymentTypeSectionDialog = null;
				creditLineSectionDialog = null;

				orderComment = "";
				purchaseOrderNumber = "";
				SessionManager.clientNameToCapture = "";
				// The InvoiceManager values go back to defaults: no delivery date, no discount and
				// the catalog tax rate.
				InvoiceManager.deliveryDateInvoice = null;
				InvoiceManager.discountInvoice = 0;
				InvoiceManager.taxesInvoice = SessionManager.catalogSettingDefault.getInvoiceMain_taxPercentage();

				//clear
				ListView lvStockItems = (ListView) this.activity.findViewById(R.id.invoiceMainFragment_lvStockItems);
				// The list is emptied now and refilled by the reload below.
				lvStockItems.setAdapter(null);


				//reloads
				new InvoiceMainActivity.loadInfo(this.activity).execute();
				// Totals are recomputed from the now empty cart.
				new InvoiceMainActivity.loadTotalToPay(this.activity).execute();

				CustomFindByView viewByFind = new CustomFindByView(this.activity);
				// The reload uses an empty search regardless of searchText, so it lists the cart,
				// which is now empty.
				new InvoiceMainActivity.loadStocks(this.activity, "", InvoiceMainActivity.stockItemTypeSearch).execute();

				//Limpiando formulario del cliente
				TextView searchClientValue = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtSearchClient);
				// The client search box and client panel are emptied to match the deselected
				// client.
				searchClientValue.setText("");

				TextView textClientcode = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCode);
				textClientcode.setText("");

				TextView textClientName = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientName);
				textClientName.setText("");

				TextView textPhone = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientPhone);
				textPhone.setText("");

				TextView textEmails = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientEmails);
				textEmails.setText("");

				TextView textAddress = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtAddress);
				textAddress.setText("");

				TextView isCreditClose = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtIsCreditClose);
				isCreditClose.setText("");

				TextView clientCredit = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtClientCredit);
				clientCredit.setText("");

				TextView termInDays = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtTermInDays);
				termInDays.setText("");

				TextView percentOff = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtPercentOff);
				percentOff.setText("");

				TextView notes = viewByFind.getTextView_textInfoSmall(R.id.invoiceClientFragment_txtNotes);
				notes.setText("");

				InvoiceClientsFragment.setClientSelectedConfiguration(this.activity);


				TextView listPrice = viewByFind.getTextView_textInfoMedium(R.id.invoiceClientFragment_txtListPrice);
				listPrice.setText("");

				// After the "-1" reset, no list price is usually found, and the GeneralException
				// leaves the label empty.
				try {
					StockItemListPriceProvider stockItemListPriceProvider = new StockItemListPriceProvider(this.activity.getApplicationContext());
					StockItemListPrice stockItemListPrice = stockItemListPriceProvider.GetToBuy(AccountManager.catalogId);
					String moneyType = stockItemListPrice.getMoneyTypeId();
					moneyType = "[" + moneyType + "]";

					String list = stockItemListPrice.getName() + " " + moneyType;
					listPrice.setText(list);

				} catch (GeneralException ex) {
				}
				catch (Exception ex)
				{
					this.log.RegError(ex, "onPostExecute");
				}

				// The search box was just emptied, so the client list reloads unfiltered.
				new InvoiceClientsFragment.loadClients(this.activity, searchClientValue.getText().toString().trim(), InvoiceClientsFragment.clientTypeSearch).execute();

				//Verifica si la impresion bluetooth esta activa
				if (new AccountSettingDefault(this.activity, AccountManager.accountId).getInvoiceBluetooth_isActive() && invoiceType == EnumAndConst.InvoiceType.CreateInvoice)
				{
					// Invoices with Bluetooth printing offer to print the new order by its id.
					// This branch neither syncs nor resets the application.
					this.progressDialog.dismiss();
					new CustomBluetooth(this.activity).PrintBluetoothInvoiceWithQuestion(this.orderId);
				}
				else
				{
					this.progressDialog.dismiss();
					// Drafts stop here. Other types sync when automatic sync is on and the network
					// is up; otherwise the application is reset.
					if (invoiceType != EnumAndConst.InvoiceType.CreateDraft)
					{
						if (new AccountSettingDefault(this.activity, AccountManager.accountId).getInvoiceMain_isSyncAutomaticActivated())
						{
							if (CustomNetwork.isNetworkAvailable(this.activity.getApplicationContext()))
							{
								try
								{
									// Nothing is downloaded when the GPS-to-leave setting is on,
									// which matches the client being kept selected.
									boolean isSyncDownload = !new AccountSettingDefault(this.activity, AccountManager.accountId).getIsClientManager_isGpsToLeaveActivated();

									//Se manda a sincronizar
									SyncActivity.syncAllAfterCreateOrders(this.activity, new CustomTelephonyManager().GetUUID(this.activity), isSyncDownload, false);

								}
								catch (Exception ex)
								{
									this.log.RegError(ex, "onPostExecute");
								}
							}
							else
							{
								SessionManager.resetApplication(this.activity);
							}
						}
						else
						{
							SessionManager.resetApplication(this.activity);
						}
					}

				}
			}

		}
	}

    //region bonuses section

    public static class GetStockItemBonusesFromWeb extends AsyncTask<Void, Integer ,Void>
    {
        private ProgressDialog progressDialog;
        private String msgErrors;
        private Context context;
        private Activity activity;

        public GetStockItemBonusesFromWeb(Activity activity){
            this.activity = activity;
            context = activity.getApplicationContext();
        }

        @Override
        protected void onPreExecute()
        {
            // The progress dialog cannot be cancelled while the server is queried.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle));
            progressDialog.setMessage(activity.getString(R.string.apiSyncProvider_msg_downloadingStockItemBonusesPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                synchronized (this){
                    // One parameter entry per cart item, with its catalog, id, code, name and
                    // quantity to buy.
                    List<StockItem> stockItems = new StockItemProvider(context).GetAllToBuy(AccountManager.catalogId);
                    List<StockItemBonusParamObjectInfo> stockItemBonusParamList = new ArrayList<>();

                    boolean isBonusesAlreadyApply = false;
                    for(StockItem stockItem : stockItems){
                        StockItemBonusParamObjectInfo stockItemBonusParamObjectInfo = new StockItemBonusParamObjectInfo();
                        stockItemBonusParamObjectInfo.setCatalogId(stockItem.getCatalogId());
                        stockItemBonusParamObjectInfo.setStockItemId(stockItem.getStockItemId());
                        stockItemBonusParamObjectInfo.setStockItemCode(stockItem.getCode());
                        stockItemBonusParamObjectInfo.setStockItemName(stockItem.getName());
                        stockItemBonusParamObjectInfo.setStockItemQuantity(stockItem.get__quantityToBuy());
                        stockItemBonusParamList.add(stockItemBonusParamObjectInfo);
                        // Any item with a gift quantity means bonuses were applied already. Then
                        // no server call is made and a message is shown.
                        if(stockItem.get__giftQuantity()>0)
                            isBonusesAlreadyApply = true;
                    }
                    if(isBonusesAlreadyApply) {
                        msgErrors = activity.getString(R.string.apiSyncProvider_msg_stockItemBonusIsAlreadyCalled);
                    }
                    else {
                        // The server result replaces the shared list.
                        stockItemBonusesResultList =  APISyncProvider.GetStockItemBonuses(activity, new CustomTelephonyManager().GetUUID(activity), stockItemBonusParamList).getBonusesResult();
                    }
                }
            }
            catch (Exception ex){
                new CustomError(context, LOG_TAG).RegError(ex, "GetStockItemBonuses.doInBackground");
                // The exception message is shown in onPostExecute as the reason.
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
                    CustomMsg.showMsg(activity, activity.getString(R.string.apiSyncProvider_msg_syncTitles), msgErrors);
                }
                else{
                    // An empty result gets one "-1" entry that carries the "not found" text, so
                    // the dialog still opens with an explanation. ApplyStockItemBonusesToTheOrder
                    // recognises that single entry and applies nothing.
                    if (stockItemBonusesResultList.size() > 0) {
                        stockItemBonusSection_simpleAdapter.setList(stockItemBonusesResultList);
                        CustomListAnimation.setAdapter(stockItemBonusSection_simpleList, stockItemBonusSection_simpleAdapter);
                        stockItemBonusSectionDialog.show();
                    } else {
                        StockItemBonusResultObjectInfo stockItemBonusResultObjectInfo = new StockItemBonusResultObjectInfo();
                        stockItemBonusResultObjectInfo.setStockItemDescriptionBonuses(activity.getString(R.string.apiSyncProvider_msg_stockItemBonusNotFound));
                        stockItemBonusResultObjectInfo.setStockItemIdBonuses("-1");    //flag to know if it is a "stock item bonus not found" message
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

    /**
     * Writes the bonus results into the cart when bonuses are active, then reloads the screen and
     * drops the results.
     */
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
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_applyStockItemBonus), false, false);
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                synchronized (this){
                    List<StockItem> stockItems = new StockItemProvider(context).GetAllToBuy(AccountManager.catalogId);
                    AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                    // With bonuses off, or with only the "-1" entry, the list is dropped and
                    // nothing is applied.
                    if(accountSettingDefault.getInvoiceMain_isStockItemBonusesActivated()){
                        if (stockItemBonusesResultList != null && stockItemBonusesResultList.size() == 1 && stockItemBonusesResultList.get(0).getStockItemIdBonuses().equals("-1"))
                            stockItemBonusesResultList = null;
                    }
                    else {
                        stockItemBonusesResultList = null;
                    }

                    if(stockItemBonusesResultList != null)
                        new StockItemProvider(context).ApplyStockItemBonuses(stockItems, stockItemBonusesResultList);
                }
            }
            catch (ParseException e) {
                // A parse error is only logged, and the reloads still run in onPostExecute.
                log.RegError(e, "createInvoice.doInBackground");
            }
            catch (Exception ex){
                // Any other error reuses the create-order message and skips the reloads.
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
                // Reloads the header, totals and the cart list, then drops the results so they
                // cannot be applied twice.
                new loadInfo(activity).execute();
                new loadTotalToPay(activity).execute();
                new loadStocks(activity, "", stockItemTypeSearch).execute();
                stockItemBonusesResultList = null;
                progressDialog.dismiss();
            }
        }
    }

    //endregion

    //region set discount

    public static class setStockCategoryDiscount extends AsyncTask<Void, Integer ,Void> {

        /**
         * Applies a client's category discounts to the cart in the background, then reloads the
         * screen.
         */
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
                    // The whole list is passed to the provider in one call.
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

                    // On error the message is put into the progress dialog, and a plain thread
                    // waits 3000 ms before closing it.
                    progressDialog.setMessage(errorMsg);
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
                    // On success the list, header and totals are reloaded, and the progress dialog
                    // closes after 1000 ms.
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
                log.RegError(ex, "setStockCategoryDiscount.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Changes the cart's list price in the background. With a client id it also applies that
     * client's category discounts.
     */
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
         * Constructor without a client: only the list price changes and no category discounts are
         * applied.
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
                    // The setting chooses the provider method that keeps earlier price changes or
                    // the one that restores them.
                    if(accountSettingDefault.getInvoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated())
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPriceWithoutRestoreChangePrices(stockItemListPriceId, AccountManager.catalogId);
                    else
                        new StockItemListPriceProvider(activity.getApplicationContext()).SetStockItemListPrice(stockItemListPriceId, AccountManager.catalogId);
                    // Catalog settings are reloaded because the list price change can alter them.
                    SessionManager.catalogSettingDefault = new CatalogSettingDefault(activity, AccountManager.catalogId);
                    // "-1" means no list price. The lookup is skipped, so stockItemListPrice stays
                    // null and the label is emptied in onPostExecute.
                    if(!stockItemListPriceId.equals("-1")) {
                        try {
                            stockItemListPrice = new StockItemListPriceProvider(activity.getApplicationContext()).GetByPK(stockItemListPriceId);
                        }
                        catch (GeneralException e) {
                            //do nothing because the listPrice with that id couldn't be found
                        }
                    }
                    // Category discounts apply only with a client, the setting on and at least one
                    // discount for that client.
                    if (clientId != null) {
                        accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
                        if (accountSettingDefault.getInvoiceMain_isDiscountByCategoryActivated()) {
                            List<DiscountByStockCategoryByClient> discountByStockCategoryByClients = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext()).GetByClient(clientId);
                            if (discountByStockCategoryByClients.size() > 0) {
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
                    // On error the message stays in the progress dialog for 3000 ms before it
                    // closes.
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
                        // The client panel label shows "name [money type]", or empty when no list
                        // price is set.
                        txtListPrice.setText(stockItemListPrice.getName() + " [" + stockItemListPrice.getMoneyTypeId() + "]");
                    } else {
                        txtListPrice.setText("");
                    }
                    // The reload keeps the current search text and type.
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

        /**
         * Inner, non-static task, so its onPostExecute can call the enclosing activity's
         * DoInvoiceNextStepProcess to resume the flow.
         */
        private ProgressDialog progressDialog;
        /**
         * Guide number typed in step 4 of a return.
         */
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
            // Not cancelable while the server checks the return.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.invoiceMainActivity_msg_isValidStockItemToReturn), false, false);
        }

        protected Void doInBackground(Void... unused)
        {
            try{
                synchronized (this){
                    try {
                        List<StockItem> stockItems = new StockItemProvider(context).GetAllToBuy(AccountManager.catalogId);
                        List<StockItemReturnParamObjectInfo> stockItemReturnParamObjectInfos = new ArrayList<>();
                        // One entry per cart item, with its id, code, name, catalog and quantity
                        // to buy.
                        for (StockItem stockItem : stockItems) {
                            StockItemReturnParamObjectInfo stockItemReturnParamObjectInfo = new StockItemReturnParamObjectInfo();
                            stockItemReturnParamObjectInfo.setStockItemId(stockItem.getStockItemId());
                            stockItemReturnParamObjectInfo.setStockItemCode(stockItem.getCode());
                            stockItemReturnParamObjectInfo.setStockItemName(stockItem.getName());
                            stockItemReturnParamObjectInfo.setCatalogId(stockItem.getCatalogId());
                            stockItemReturnParamObjectInfo.setStockItemQuantity(stockItem.get__quantityToBuy());
                            stockItemReturnParamObjectInfos.add(stockItemReturnParamObjectInfo);
                        }
                        // The server check uses clientSelected and the guide number. A
                        // GeneralException carries the server's reason, which is shown to the
                        // user.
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
                // Any other failure shows a generic message, and the flow does not continue.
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
                // Valid: the flow resumes at step 5, where step 4 left the pointer, and then the
                // progress dialog closes.
                DoInvoiceNextStepProcess();
                progressDialog.dismiss();
            }
        }
    }

    //endregion

}
