package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Locale;

/**
 * Invoice entry screen: a sliding "behind" pane holds the client fragment, the main pane holds the
 * line editor. State shared with the fragments and background tasks lives in static fields, so it
 * outlives any single instance of this activity.
 */
public class InvoiceMainActivity extends InvoiceMainBaseActivity {

	private static String LOG_TAG = "InvoiceMainActivity";
	private InvoiceMainFragment mContent;

	public static ObjectInfo transportSelected = null;
	public static ObjectInfo branchOfficeSelected = null;
	public static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
	public static String paymentTypeDocumentSelected = "";
	public static String orderComment = "";
	public static String purchaseOrderNumber = "";
	public static EnumAndConst.InvoiceType invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
	public static String signatureBase64;
	public static String searchText = "";

	public static Dialog paymentInfoSectionDialog;
	public static Dialog paymentTypeSectionDialog;
	public static Dialog creditLineSectionDialog;
	public static Dialog transportSectionDialog;
	public static Dialog branchOfficeSectionDialog;
	public static Dialog stockItemBonusSectionDialog;

	public static String moneyTypeIdSign = "";	
	AccountSettingDefault accountSettingDefault;
	private boolean isSearchByDescriptionActivated = false;
	EditText editSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// These statics survive from any previous instance. They are reset on every creation
			// so dialogs and selections from an earlier invoice do not carry into a new one.
			paymentInfoSectionDialog = null;
			paymentTypeSectionDialog = null;
			creditLineSectionDialog = null;
			transportSectionDialog = null;
			branchOfficeSectionDialog = null;
			stockItemBonusSectionDialog = null;

			transportSelected = null;
			branchOfficeSelected = null;
			paymentTypeDocumentSelected = "";
			orderComment = "";
			purchaseOrderNumber = "";
			invoiceType = EnumAndConst.InvoiceType.CreateInvoice;
			signatureBase64 = "";
			
			// Without a selected catalog the screen cannot load stock. It leaves before any layout
			// is inflated, so nothing below may assume views exist on this path.
			if(AccountManager.catalogId == null) {
				onBackPressed();
				return;
			}

			accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
			isSearchByDescriptionActivated = accountSettingDefault.getCatalogMain_isSearchByDescriptionActivated();
			
			CustomFindByView customFindByView = new CustomFindByView(this);
			// On re-creation the fragment saved under "mContent" is reused instead of building a
			// second one.
			if (savedInstanceState != null) {
				// Restore value of members from saved state
				mContent = (InvoiceMainFragment) getSupportFragmentManager().getFragment(
						savedInstanceState, "mContent");
			}

			if (mContent == null) {
				mContent = new InvoiceMainFragment();
			}

			// Phones are locked to portrait and get their own layouts plus a toggle that shows or
			// hides the detail scroll view.
			if (SessionManager.isPhone(this.getApplicationContext())) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.invoice_main_fragment_phone);
				setBehindContentView(R.layout.invoice_client_fragment_phone);
				final Button btnShowDetails = customFindByView
						.getButtonSmall(R.id.invoiceMainFragment_btnDetails);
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
				
				
				if(SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock())
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.VISIBLE);
				else
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderQuantityStock).setVisibility(View.GONE);
				
				// Only one of the name and code header columns gets weight 1.0 and takes the free
				// width. The other gets 0.0 and wraps its content.
				if(SessionManager.catalogSettingDefault.getInvoiceMain_showNameInColumn()) {
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.VISIBLE);
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
				} else {
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setVisibility(View.GONE);
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderName).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
					customFindByView.getTextView_labelGridSmall(R.id.invoiceMainFragment_lbHeaderCode).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				}
							
				if(accountSettingDefault.getStockItem_isOfferShowed()) {
					final ImageView imgOffer =  customFindByView.getImageView(R.id.invoiceMainFragment_lbImgOffer);
					final Activity activity = this;
					imgOffer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Flips the offers-only filter and reloads stock with the current
							// search text and search type, so the filter applies to the current
							// search.
							SessionManager.showOnlyOffers = (!SessionManager.showOnlyOffers);
							if(SessionManager.showOnlyOffers) {
								imgOffer.setImageResource(R.drawable.ic_tag_link_red);
							} else {
								imgOffer.setImageResource(R.drawable.ic_link_tag);
							}
							new loadStocks((Activity)activity, searchText, stockItemTypeSearch).execute();
						}
					});
					// When offers are off, the icon is INVISIBLE rather than GONE, so the header
					// keeps its spacing.
					customFindByView.getImageView(R.id.invoiceMainFragment_lbImgOffer).setVisibility(View.VISIBLE);
				} else {
					customFindByView.getImageView(R.id.invoiceMainFragment_lbImgOffer).setVisibility(View.INVISIBLE);
				}
			}

			// searchText is cleared before the first load, so the initial list is unfiltered.
			searchText = "";
			EnumAndConst enumAndConst = new EnumAndConst();
			// The currency sign comes from the catalog's money type setting and is read by other
			// screens through this static.
			moneyTypeIdSign = enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());			
			
			InvoiceClientsFragment invoiceClientsFragment = new InvoiceClientsFragment();
			// Two separate transactions: the client fragment goes into the behind pane and the
			// main fragment into the content pane.
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.invoiceClientFragment_llMain, invoiceClientsFragment).commit();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.invoiceMainFragment_llMain, mContent).commit();
			
			// This first load runs before stockItemTypeSearch is assigned further down. It uses
			// whatever value the static already holds, which is null on the very first launch.
			new loadStocks(this, searchText, stockItemTypeSearch).execute();
			
			try {
				LinearLayout llTmp = (LinearLayout) findViewById(R.id.invoiceMainFragment_llMain);
				llTmp.setOnClickListener(new LinearLayout.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TextView editTextView = (TextView) new TextView(getApplicationContext());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editTextView.getWindowToken(),0);
					}
				});
			}catch (Exception e){
				
			}
			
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

			Button btnAddInvoice;
			if (SessionManager.isPhone(this.getApplicationContext())) {
				// On phones, when samples are active, the second create button is used and the
				// first is hidden. On tablets the first one is always used.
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
			// The original background is captured once so the touch handler can restore it after
			// the gray pressed state.
			final Drawable lastBackgroundImageBtnAddInvoice = btnAddInvoice.getBackground();
			btnAddInvoice.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Button btn = (Button) v;
						btn.setBackgroundResource(R.color.gray);
						btn.invalidate();
						break;
					case MotionEvent.ACTION_UP:
						try {
							// There is no break here on purpose. After doInvoice runs, control
							// falls into ACTION_CANCEL, so the gray pressed background is reverted
							// on both release and cancel.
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
					// Returning true consumes every event. The button's own click handling never
					// runs, and the action fires on ACTION_UP wherever the finger is lifted.
					return true;
				}
			});
			
			Button btnSample = customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnSample);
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
								// No break: this falls into ACTION_CANCEL to restore the saved
								// background after the sample is created.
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

			// The history-based return flow takes precedence. The plain product-return button is
			// only set up when it is off.
			if(accountSettingDefault.getInvoiceMain_isProductReturnFromOrderDetailHistoryActivated() ) {
				// In this branch the button's visibility is left as the layout defines it. On
				// release the background is set to a fixed drawable rather than to a saved one.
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
							// The return-from-history flow is only opened when a network is
							// available. Otherwise a toast is shown and nothing starts.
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
					// Reached by fall-through from ACTION_UP as well as on a real cancel.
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
								// No break: the product-return action falls into ACTION_CANCEL so
								// the button gets its saved background back.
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
								// No break: drafting falls through to ACTION_CANCEL to undo the
								// pressed look.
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
				// INVISIBLE rather than GONE keeps the layout slot, so neighbouring buttons do not
				// shift.
				btnSaveInvoice.setVisibility(View.INVISIBLE);
			}
			
			Button btnAddPreform = customFindByView
					.getButtonSmall(R.id.invoiceMainFragment_btnCreatePreform);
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
								// No break: creating a preform falls through to ACTION_CANCEL to
								// restore the background.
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
			// Totals and header info load in the background after all views are bound.
			new loadTotalToPay(this).execute();
			new loadInfo(this).execute();
			
			// Default search mode is by name, or by description when the account setting enables
			// it.
			stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
			if(isSearchByDescriptionActivated) {
				stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByDescription;
			}
			
			editSearch = (EditText) findViewById(R.id.invoiceMainFragment_txtSearch);
			Button btnSearch = (Button) findViewById(R.id.invoiceMainFragment_btnSearch);
			final Activity activity = this;
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Settings are read again on each click. A new search always clears the
					// offers-only filter and resets its icon.
					if(new AccountSettingDefault(activity, AccountManager.accountId).getStockItem_isOfferShowed()) {						
						ImageView imgOffer = (ImageView) activity.findViewById(R.id.invoiceMainFragment_lbImgOffer);
						SessionManager.showOnlyOffers = false;
						if(imgOffer != null) {
							imgOffer.setImageResource(R.drawable.ic_link_tag);
						}
					}
					
					// Search text is trimmed and lower-cased with the device locale. An empty
					// result shows a hint instead of reloading the list.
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
			 
			
			RadioButton rbtnByDescription = (RadioButton) findViewById(R.id.invoiceMainFragment_rbtnByDescription);
			rbtnByDescription.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					RadioButton rbByDescription = (RadioButton) view;
					if (rbByDescription.isChecked()) {
						// Choosing "description" only takes effect when the account allows it.
						// Otherwise searches fall back to name.
						if(isSearchByDescriptionActivated) {
							stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByDescription;
						} else {
							stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
						}
					}
				}
			});
			
			RadioButton rbtnByCode = (RadioButton) findViewById(R.id.invoiceMainFragment_rbtnByCode);
			rbtnByCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					RadioButton rbByName = (RadioButton) view;
					if (rbByName.isChecked()) {
						stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByCode;
					}
				}
			});
			
			ImageView imgSearchCancel = (ImageView) findViewById(R.id.invoiceMainFragment_imgSearchCancel);
			imgSearchCancel.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
					// Cancel clears the text and the offers filter, reloads the full unfiltered
					// list and hides the search panel.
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
			// Any exception here is only logged. Listeners after the failing step stay unattached,
			// and the screen remains open.
			new CustomError(getApplicationContext(), LOG_TAG).RegError(ex, "onCreate");
		}
	}
	
	

}
