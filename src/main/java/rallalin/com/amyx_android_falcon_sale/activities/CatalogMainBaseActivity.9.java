package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemListPriceSimpleAdapter;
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
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DiscountByStockCategoryByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.InvoiceHistoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPriceProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemListPricesByClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceByClient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.List;
import java.util.Locale;

/**
 * Dialog helpers here are static and keep shared static state, so only one client dialog works
 * correctly at a time.
 */
public class CatalogMainBaseActivity extends SlidingFragmentActivity {
	private boolean isPhone;

	private static String LOG_TAG = "CatalogMainBaseActivity";
	private static CustomError log;

	/**
	 * These static fields hold the state of the client dialog currently open. Its click listeners
	 * read them instead of locals, so opening another client dialog overwrites them for the
	 * earlier one as well.
	 */
	private static Activity clientPopUp_clientActivity;
	private static ListView clientPopUp_clientList;
	private static TextView clientPopUp_txtSearchClient;
	private static ClientSimpleAdapter clientPopUp_simpleClientAdapter;
	private static EnumAndConst.ClientTypeSearch clientTypeSearch;

	/**
	 * Shows the user's total for the month against the sales goal, as a percentage and as an
	 * amount in the invoice currency.
	 */
	public static void popUpSaleGoal(final Activity activity, int salesGoal){
		try{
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

			cFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtCurvedTextSalesGoal).setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatIntegerToString(salesGoal));
			int totalSales = new InvoiceHistoryProvider(activity.getApplicationContext()).GetTotalByCurrencyMonth(AccountManager.companyId, AccountManager.username);
			int finalPercentage = 0;

			// Zero or negative totals leave the percentage at 0. Totals above the goal give more
			// than 100 (15000 of 10000 shows "150%"), while the progress bar clamps to its own
			// maximum.
			if (totalSales > 0) {
				// Multiplying by 1.0 forces floating-point division; with int division any total
				// below the goal would give 0. Example: 7500 / 10000.0 * 100 = 75.0, and 2000 /
				// 3000.0 * 100 = 66.67, which the cast truncates to 66.
				double percentage = totalSales / (salesGoal * 1.0 ) * 100;
				finalPercentage = (int) percentage;
			}

			ProgressBar progressBarCircle = (ProgressBar) saleGoalSectionDialog.findViewById(R.id.userSalesGoalLayout_circleProgressBar);

			progressBarCircle.setProgress(finalPercentage);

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
			// Any failure is logged and not rethrown; if it happens before show(), no dialog
			// appears.
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "popUpSaleGoal");

		}
	}

	//region Static Methods
	private static void popUpListPriceSection(final Activity activity, Dialog popUpMoreOptionSectionDialog){
		// Lists every price list of the current catalog; picking one applies it to the options
		// dialog and closes this list.
		try {
			final Dialog listPriceSectionDialog = new Dialog(activity);
			listPriceSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			listPriceSectionDialog.getWindow().setGravity(Gravity.CENTER);
			if (SessionManager.isPhone(activity.getApplicationContext())){
				listPriceSectionDialog.setContentView(R.layout.simple_list_layout_phone);
			}else{
				listPriceSectionDialog.setContentView(R.layout.simple_list_layout);
			}

			ListView listview = (ListView) listPriceSectionDialog.findViewById(R.id.simpleListLayout_listview);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id) {
					try
					{
						StockItemListPrice stockItemListPrice = (StockItemListPrice)listView.getItemAtPosition(position);

						// The chosen name is written to the options dialog before the price list
						// is applied.
						TextView txtListPrice = (TextView)popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_txtListPrice);
						txtListPrice.setText(stockItemListPrice.getName());
						new setStockItemListPrice(activity, stockItemListPrice.getStockItemListPriceId(), popUpMoreOptionSectionDialog).execute();
						listPriceSectionDialog.dismiss();
					}catch (Exception ex){
						log.RegError(ex, "lvListPrices.onItemClick");
					}
				}
			});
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
	 * Builds the client picker. Selecting a client sets its price list and discounts and updates
	 * the options dialog it was opened from.
	 */
	private static void popUpClientSection(final Activity activity, Dialog popUpMoreOptionSectionDialog){
		try {
			final Dialog clientSectionDialog = new Dialog(activity);

			// Reset on every open because the field is static; without this a ByCode choice from
			// an earlier dialog would carry over.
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

			clientPopUp_txtSearchClient = (TextView) clientSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
			clientPopUp_txtSearchClient.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			// Kept so the listeners below can reach the activity after this method returns.
			clientPopUp_clientActivity = activity;

			Button btnSearch = (Button)clientSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);
			btnSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The term is trimmed and lower-cased, so a field holding only spaces counts
					// as empty and shows a message instead of searching.
					String strSearch = clientPopUp_txtSearchClient.getText().toString().trim().toLowerCase(Locale.getDefault());
					if (strSearch.length() > 0) {
						InputMethodManager imm = (InputMethodManager) clientPopUp_clientActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(clientPopUp_txtSearchClient.getWindowToken(), 0);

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

			ImageView imgSearchCancel = (ImageView)clientSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);
			imgSearchCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) clientPopUp_clientActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(clientPopUp_txtSearchClient.getWindowToken(), 0);

					// The cancel icon clears the field and reloads with an empty term, which the
					// search button itself never sends.
					clientPopUp_txtSearchClient.setText("");
					new loadClients(clientPopUp_clientActivity, "", clientTypeSearch).execute();
				}
			});

			clientPopUp_clientList = (ListView) clientSectionDialog.findViewById(R.id.simpleListLayout_listview);

			// With client scheduling on, the list shows the scheduled clients with checkboxes.
			// Otherwise it shows at most 100 clients, capped by the " limit 100" clause passed to
			// the query.
			if (SessionManager.isUserScheduleByClientActivated) {
				ClientSimpleAdapter clientSimpleAdapter = new ClientSimpleAdapter(activity, new ClientProvider(activity.getApplicationContext()).GetAllByUserSchedule(AccountManager.companyId));
				clientSimpleAdapter.setShowCheckBoxActivated();
				clientPopUp_simpleClientAdapter = clientSimpleAdapter;
			}else{
				clientPopUp_simpleClientAdapter = new ClientSimpleAdapter(activity, new ClientProvider(activity.getApplicationContext()).GetAll(AccountManager.companyId, " limit 100"), new AccountSettingDefault(activity, AccountManager.AccountId(activity.getApplicationContext())).getFalcon_isGradeIndicatorActivated());
			}

			clientPopUp_clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id) {
					try {
						Client client = (Client) listView.getItemAtPosition(position);

						LinearLayout llListPricesSection = (LinearLayout)popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_llListPriceSection);
						Button btnListPriceSelection = (Button) popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_btnSelectListPrice);

						TextView txtClient = (TextView) popUpMoreOptionSectionDialog.findViewById(R.id.catalogMainMoreOptionLayout_txtClient);
						txtClient.setText(client.getClientCode() + " - " + client.getName());

						// Order matters: the client is marked to buy and the catalog's per-client
						// discounts are cleared before the new list price and category discounts
						// are applied on top.
						new ClientProvider(activity.getApplicationContext()).UpdateIsToBuy(AccountManager.companyId, client.getClientId(), true);

						new StockItemProvider(activity.getApplicationContext()).UpdateClearDiscountByClients(AccountManager.catalogId);
						setClientSelectedConfiguration(activity, popUpMoreOptionSectionDialog);

						AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

						try {
							List<StockItemListPriceByClient> stockItemListPriceByClients = new StockItemListPricesByClientProvider(activity.getApplicationContext()).GetListPriceByClientId(client.getClientId());

							// One price list shows the selector only when public list prices are
							// enabled; several lists always show it. The first list is applied in
							// both cases.
							if (stockItemListPriceByClients.size() > 0) {
								llListPricesSection.setVisibility(View.VISIBLE);

								if (stockItemListPriceByClients.size() <= 1) {
									if (!accountSettingDefault.getInvoiceMain_stockItemListPricePublicActivated()) {
										btnListPriceSelection.setVisibility(View.INVISIBLE);
									}else{
										btnListPriceSelection.setVisibility(View.VISIBLE);
									}
								}else{
									btnListPriceSelection.setVisibility(View.VISIBLE);
								}
								new setStockItemListPrice(activity, client.getClientId(), stockItemListPriceByClients.get(0).getStockItemListPriceId(), popUpMoreOptionSectionDialog).execute();
							} else {
								llListPricesSection.setVisibility(View.GONE);
							}
						}catch (GeneralException gex){
							if (accountSettingDefault.getInvoiceMain_stockItemListPricePublicActivated()){
								new setStockItemListPrice(activity, client.getClientId(), "-1", popUpMoreOptionSectionDialog).execute();
							}else if (accountSettingDefault.getClientManager_isStockItemListPriceByClientActivated()){
								new setStockItemListPrice(activity, client.getClientId(), "-1", popUpMoreOptionSectionDialog).execute();
								btnListPriceSelection.setVisibility(View.INVISIBLE);
								llListPricesSection.setVisibility(View.GONE);
							}

							// Category discounts are loaded on this path. If loading them fails,
							// the error is dropped and the client selection still completes.
							if (accountSettingDefault.getInvoiceMain_isDiscountByCategoryActivated()){
								try {
									List<DiscountByStockCategoryByClient> arrayDiscountByStockCategoryByClient = new DiscountByStockCategoryByClientProvider(activity.getApplicationContext()).GetByClient(client.getClientId());
									new setStockCategoryDiscount(activity, arrayDiscountByStockCategoryByClient).execute();
								}catch (GeneralException gex2){

								}
							}
						}

						// Dismissed only when every step above succeeds; on an exception the error
						// is logged and the dialog stays open.
						clientSectionDialog.dismiss();
					} catch (Exception ex) {
						log.RegError(ex, "lvListClients.onItemClick");
					}
				}
			});
			CustomListAnimation.setAdapter(clientPopUp_clientList, clientPopUp_simpleClientAdapter);

			TextView lbTitle = (TextView)clientSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
			lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
			if (SessionManager.isUserScheduleByClientActivated) {
				lbTitle.setText(activity.getString(R.string.catalogMainBaseActivity_msg_clients) + " [" + CustomDate.ConvertDateToString(SessionManager.userScheduleByClientDateSelected, CustomDate.DateType.Date) + "]");

				// Only in schedule mode does tapping the title close this list and open the date
				// picker, where a different schedule date can be chosen.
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
		// Every menu item is reported as handled, so the framework never processes it further.
		optionsItemSelected(item.getItemId());
		return true;
	}
}
