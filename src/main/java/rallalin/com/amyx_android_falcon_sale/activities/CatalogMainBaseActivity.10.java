package rallalin.com.amyx_android_falcon_sale.activities;
import rallalin.com.amyx_android_falcon_sale.adapters.ClientByUserToDoAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AdministratorProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientByUserToDoProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.ClientByUserToDo;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import java.util.List;
import java.util.Locale;

public class CatalogMainBaseActivity extends SlidingFragmentActivity {

	private static String LOG_TAG = "CatalogMainBaseActivity";
	private static CustomError log;
	private static EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
	private boolean isPhone;
	/**
	 * Static, so the search text is shared by every instance and survives recreation of the
	 * activity.
	 */
	private static String searchText = "";
	private static ClientByUserToDoAdapter toDoPopUp_adapter;
	private static ListView toDoPopUp_list;
	EditText editSearch;
	String lastTitle = null;

	private void optionsItemSelected(int itemId) {
		// These ids are the switch labels, so they must stay distinct from each other and from
		// android.R.id.home, which toggles the side menu.
		final int item_settings = 0, item_toggleSide = android.R.id.home;
		final int item_emailStocks = 1, item_companyFiles = 2, item_orderByName = 3,
				item_orderByDate = 4, item_titleGrid = 5, item_shoppingCart = 6,
				item_sync = 7,item_catalogFile = 8, item_backStockItemsTitleGrid = 10;

		switch (itemId) {
			case item_settings:
				try {
					// Testing devices open the settings directly, skipping the login dialog.
					if(new CustomTelephonyManager().GetIsTestingDevice(getApplicationContext())){
						Intent i = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
						//without a selected category the settings are opened for the category screen
						if(SessionManager.stockCategoryIdSelected == null ||
								SessionManager.stockCategoryIdSelected.equals("-1")){
							// A null or "-1" category id both mean no category is selected. The
							// key here is "CalledBy", not the "callBy" used for other screens.
							i.putExtra("CalledBy", "CatalogMainCategory");
						}else{
							i.putExtra("CalledBy", "CatalogMain");
						}
						startActivity(i);
						return;
					}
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
								AdministratorProvider userDA = new AdministratorProvider(getApplicationContext());
								boolean authenticated = userDA.Authenticate(getApplicationContext(), AccountManager.accountId, username.getText().toString(), password.getText().toString());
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
									// The dialog stays open after a failed login. Exceptions are
									// shown as a toast and the dialog is kept.
									authenticateDialog.dismiss();
								}
							}catch (Exception e){
								Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}
					});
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
								// Unlike the settings login, this one checks a company user
								// against companyId rather than an administrator against
								// accountId.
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
					LoginActivity.showAuthenticateDialog(authenticateDialog, btnLogin, false);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_orderByName:
				try{
					// Only NameAscActive switches to descending. Any other order, including a date
					// order, becomes NameAscActive. The ranking setting only changes which message
					// is shown.
					if(SessionManager.stockOrderBy == EnumAndConst.StockOrderBy.NameAscActive){
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameDescActive;
						AccountSettingDefault spDefault = new AccountSettingDefault(this, AccountManager.accountId);
						if(spDefault.getFalcon_orderByRankingActivated()){
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByRankingDesc), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByNameDesc), Toast.LENGTH_LONG).show();
						}
					}else{
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameAscActive;
						AccountSettingDefault spDefault = new AccountSettingDefault(this, AccountManager.accountId);
						if(spDefault.getFalcon_orderByRankingActivated()){
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByRankingAsc), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByNameAsc), Toast.LENGTH_LONG).show();
						}
					}
					refreshStocks();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_orderByDate:
				try{
					// Only DatetimeDescActive switches to ascending. Any other order, including a
					// name order, becomes DatetimeDescActive.
					if(SessionManager.stockOrderBy == EnumAndConst.StockOrderBy.DatetimeDescActive){
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeAscActive;
						Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByDateDesc), Toast.LENGTH_LONG).show();
					}else{
						SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.DatetimeDescActive;
						Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_stockitemOrderByDateAsc), Toast.LENGTH_LONG).show();
					}
					refreshStocks();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_titleGrid:
				try{
					SessionManager.isCallingMainStockChildActivity();
					SessionManager.setFullPathTitle(getString(R.string.catalogMainBaseActivity_msg_allStockItems), this);
					Intent intentTitle = new Intent(this, CatalogMainStockItemsGridByGroupActivity.class);
					startActivity(intentTitle);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_shoppingCart:
				try{
					Bundle b = getIntent().getExtras();
					// When opened from InvoiceMainBaseActivity, finishing returns to that screen
					// instead of stacking another invoice screen on top. The title and
					// catalogSettingDefault are cleared first.
					if(b != null && b.getString("callBy").equals("InvoiceMainBaseActivity")){
						SessionManager.setFullPathTitle(null, this);
						SessionManager.catalogSettingDefault = null;
						finish();
						return;
					}
					Intent invoices = new Intent(this, InvoiceMainActivity.class);
					invoices.putExtra("callBy", "CatalogMainBaseActivity");
					startActivity(invoices);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_sync:
				try{
					if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_dontInternetConexion), Toast.LENGTH_LONG).show();
						return;
					}
					// A running SyncActivity is reused by rewriting its "callBy" extra instead of
					// starting a second one. This screen finishes in both cases.
					if(SessionManager.syncActivity == null){
						Intent sync = new Intent(this, SyncActivity.class);
						sync.putExtra("callBy", "CatalogMainBaseActivity");
						startActivity(sync);
					}else{
						SessionManager.syncActivity.getIntent().putExtra("callBy", "CatalogMainBaseActivity");
					}
					finish();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_catalogFile:
				try{
					popUpInfoSection(this);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_toggleSide:
				try{
					toggle();
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
			case item_backStockItemsTitleGrid:
				try{
					CatalogMainBaseActivity.backMainTitle(this);
				}catch (Exception e){log.RegError(e, "optionsItemSelected");}
				break;
		}
	}

	/**
	 * Only redraws when a category is selected and the stock grid is visible. Saved search text
	 * takes priority over the selected category.
	 */
	private void refreshStocks(){
		try{
			if(SessionManager.stockCategoryIdSelected != null){
				if(SessionManager.catalogMainStockGridView.getVisibility() == View.VISIBLE){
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
			// Text is trimmed and lowercased with the device locale, so whitespace-only input
			// counts as an empty search.
			searchText = editSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
			// A null lastTitle means no search is active, so the top title is saved only before
			// the first search and restored when the search is cleared. This assumes
			// catalogMainTitles is not empty.
			if(lastTitle == null)
				lastTitle = SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getTitle();
			if(searchText.length() > 0){
				SessionManager.setFullPathTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText, this);
				SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).setTitle(getString(R.string.catalogMainBaseActivity_msg_search) + searchText);
				refreshMainTitleGrid(this);
			}else{
				searchText = "";
				SessionManager.setFullPathTitle(null, this);
				SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).setTitle(lastTitle);
				lastTitle = null;
				refreshMainTitleGrid(this);
			}
			// Runs in both branches: an empty search falls back to browsing the current category.
			showGridAfterStockCategoryItemSelectedFromSearch(this, searchText, stockItemTypeSearch);
		}catch (Exception e){log.RegError(e, "executeStockItemSearch");}
	}


	
	//get stockitem by search
	public static final void showGridAfterStockCategoryItemSelectedFromSearch(Activity activity, String search, EnumAndConst.StockItemTypeSearch stockItemTypeSearch){
		try{
			//cuando se ejecuta una busqueda, se muestra un grid de tipo de stockcategory itemstock
			if(search.length() > 0){
				ShowStockGridOnMainStockActivity(activity, null, search, stockItemTypeSearch);
			}else{
				// More than one entry on the title stack means a category is open. Its top entry
				// names the current category: if that category has subcategories they are shown,
				// otherwise its stock items are. With one entry or fewer, the root categories
				// (parent null) are shown.
				if(SessionManager.catalogMainTitles.size() > 1){
					//querying in database
					StockCategoryProvider stockCategoriesDA = new StockCategoryProvider(activity.getApplicationContext());
					if(stockCategoriesDA.GetCategoryByParentStockCategoryId(
							AccountManager.catalogId,SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getStockCategoryId()).size() > 0){
						showStockCategoriesGridByParent(activity, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getStockCategoryId());
					}else{
						ShowStockGridOnMainStockActivity(activity, SessionManager.catalogMainTitles.get(SessionManager.catalogMainTitles.size() -1).getStockCategoryId(), null, stockItemTypeSearch);
					}
				}else{
					showStockCategoriesGridByParent(activity, null);
				}
			}
		}catch (Exception e){log.RegError(e, "showGridAfterStockCategoryItemSelectedFromSearch");}
	}

	/**
	 * Static nested task, so it gets the activity only through its constructor argument.
	 */
	public static class setStockCategoryDiscount extends AsyncTask<Void, Integer, Void> {
		CustomError log;
		List<DiscountByStockCategoryByClient> discountByStockCategoryByClients;
		Activity activity;
		ProgressDialog progressDialog;
		String errorMsg;

		public setStockCategoryDiscount(Activity activity, List<DiscountByStockCategoryByClient> discountByStockCategoryByClients){
			this.discountByStockCategoryByClients = discountByStockCategoryByClients;
			this.activity = activity;
			log = new CustomError(activity.getApplicationContext(), LOG_TAG);
		}

		@Override
		protected void onPreExecute() {
			// Not indeterminate and not cancelable, so the user cannot dismiss it while discounts
			// are being written.
			progressDialog = ProgressDialog.show(activity, null,activity.getString(R.string.catalogMainBaseActivity_msg_discountByCategoriesUpdated), false, false);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// The lock is this task instance, so it does not order two separate tasks against
				// each other.
				synchronized (this) {
					StockItemProvider stockItemDA = new StockItemProvider(activity.getApplicationContext());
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
				// An error message replaces the dialog text and stays for 3 seconds; success
				// closes it after 1 second.
				if(errorMsg != null){
					progressDialog.setMessage(errorMsg);
					Thread splashThread = new Thread(){
						@Override
						public void run() {
							SystemClock.sleep(3000);
							progressDialog.dismiss();
						}};
					splashThread.start();
				}else{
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
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	public static class loadClientByUserToDo extends AsyncTask<Void, Integer, Void> {
		CustomError log;
		String searchText;
		Activity activity;
		String errorMsg;
		Client clientSelected;
		List<ClientByUserToDo> items = null;
		EnumAndConst.ToDoTypeSearch toDoTypeSearch;

		public loadClientByUserToDo(Activity activity, String searchText, EnumAndConst.ToDoTypeSearch toDoTypeSearch, Client clientSelected){
			// The refresh flag is cleared when the task is built, before any data is loaded.
			SessionManager.clientByUserToDoActivity_refreshInfo = false;
			this.searchText = searchText;
			this.activity = activity;
			log = new CustomError(activity.getApplicationContext(), LOG_TAG);
			// A null search type defaults to ByPending.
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
					// clientSelected must not be null; otherwise the exception message becomes
					// errorMsg and is shown as a toast.
					items = itemsDA.GetAllSearch(searchText, clientSelected.getClientId(), AccountManager.companyId, AccountManager.username, toDoTypeSearch);
					// An empty result takes the error path, so the list is cleared and the "no
					// tasks" message is shown.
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
				if(errorMsg != null){
					Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
					toDoPopUp_list.setAdapter(null);
				}else{
					toDoPopUp_adapter.setList(items);
					CustomListAnimation.setAdapter((ListView) toDoPopUp_list, (BaseAdapter) toDoPopUp_adapter);
				}
			}catch (Exception e){
				log.RegError(e, "loadClientByUserToDo.onPostExecute");
				Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
