/*
 * Runs the sync screen for one account. On creation it stores the first company and catalog in the
 * shared AccountManager fields, shows both lists in pagers, and asks APISyncProvider for file
 * totals for that selection. The sync buttons, the toolbar items and the public static sync
 * helpers each build a list of Table entries and hand it to APISyncProvider: PullAzureFiles when
 * the account setting getFalcon_isSyncByFiles is on, Pull otherwise. The play and reset images
 * drive the background download queue through DownloadManagerProvider and
 * DownloadManagerProcessProvider, and refreshDownloadStatus redraws its counters. Page changes
 * here rewrite the static AccountManager and SessionManager fields, so they change the company and
 * catalog that every later sync uses.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.CatalogViewPagerAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.CompanyViewPagerAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralNotFoundException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CompanyProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProcessProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.DownloadManagerProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.SyncTableProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.SyncTable;
import rallalin.com.amyx_android_falcon_sale.entities.Table;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;
import rallalin.com.amyx_android_falcon_sale.webproviders.APILicenseProvider;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The deprecation warnings are suppressed because this class uses AsyncTask, ProgressDialog and
 * ViewPager.setOnPageChangeListener, all of which the Android SDK marks deprecated.
 */
@SuppressWarnings("deprecation")
public class SyncActivity extends AppCompatActivity {
	
	/**
	 * Tag given to every CustomError built here. The static helpers create their own CustomError
	 * with it because they have no instance log field.
	 */
	private static final String LOG_TAG = "SyncActivity";

	/**
	 * Item ids passed to menu.add in onCreateOptionsMenu and matched by the switch in
	 * onOptionsItemSelected. They must stay distinct, or one case would handle another item's
	 * click.
	 */
	private static final int ACTION_BAR_SYNC = 0;
	private static final int ACTION_BAR_DOWNLOAD_MANAGER = 1;
	private static final int ACTION_BAR_BACK = 2;
	private static final int ACTION_BAR_ERROR = 3;
	private static final int ACTION_SEND_ERRORS = 4;
	private static final int ACTION_BAR_DOWNLOAD_INFO_AGAIN = 5;

	/**
	 * Set in onCreate from the license lookup. It stays false when no license exists or the lookup
	 * throws. It controls whether the download panel is visible and whether onCreateOptionsMenu
	 * adds the download-manager item, so it must be set before the menu is built.
	 */
	private boolean isCatalogApplicationLinked = false;
	

	@Override
	protected void attachBaseContext(Context newBase) {
		// The context returned by CustomLocaleHelper.onAttach for "es" becomes the base context.
		// Resources loaded later, including the layouts chosen in onCreate, are resolved through
		// it, which is why this runs in attachBaseContext and not in onCreate.
		super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
	}

	/**
	 * Builds the screen in a fixed order. It chooses the layout, returns early without a catalog,
	 * sets download-panel visibility and the first-time flag, starts a license check, registers
	 * the activity, assigns uuid, loads companies and catalogs, and wires the buttons. Any
	 * exception escaping the steps is only logged, so the screen can appear half wired.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
			// The logger is created before super.onCreate so that the outer catch can log a
			// failure from any later step, including the superclass call.
			log = new CustomError(getApplicationContext(), LOG_TAG);

			super.onCreate(savedInstanceState);
			// Phones are locked to portrait and get their own layout. Every other device uses
			// sync_activity in any orientation.
			boolean isPhone = SessionManager.isPhone(getApplicationContext());
			if (isPhone) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.sync_activity_phone);
			} else {
				setContentView(R.layout.sync_activity);
			}

			// Without a selected catalog there is nothing to sync. onBackPressed, seeing the null
			// catalogId, opens LoginDefaultActivity, and the return skips all view wiring below.
			if (AccountManager.catalogId == null) {
				onBackPressed();
				return;
			}

			LinearLayout llDownload = (LinearLayout)findViewById(R.id.syncActivity_llDownload);
			// Default hidden state: phones collapse the download panel with GONE, while larger
			// layouts keep its space with INVISIBLE. Only a linked catalog-application license
			// turns it VISIBLE.
			int visibility = isPhone ? View.GONE : View.INVISIBLE;
			try {
				// Looks up the license for the catalog application and the current account. A
				// missing license arrives as GeneralNotFoundException and leaves visibility at the
				// default. Any other exception is logged and also leaves the default.
				isCatalogApplicationLinked = new LicenseProvider(getApplicationContext()).GetByApplication(new EnumAndConst().catalogApplication, AccountManager.accountId).isLinked();
				if(isCatalogApplicationLinked) {
					visibility = View.VISIBLE;
				}
			} catch (GeneralNotFoundException ex) {
				// Sin licencia vinculada: se mantiene la visibilidad por defecto
			} catch (Exception ex) {
				log.RegError(ex, "onCreate");
			} finally {

				// Placed in finally so the panel visibility is applied on every path, including
				// when the license lookup throws.
				llDownload.setVisibility(visibility);
			}

			try {

				// The flag is cleared first and set back to true only if the first-time lookup
				// below throws GeneralException. syncAll reads isTheFirstTimeLoginAccount to add
				// optional tables on a first sync, so the order of these two steps decides that
				// behavior.
				SessionManager.isTheFirstTimeLoginAccount = false;
				SessionManager.isTheFirstTimeLoginAccountCallBySyncActivity = true;
				// Used only for its outcome: the returned value is ignored, and success or a
				// GeneralException is what selects the first-time flag.
				new AccountProvider(getApplicationContext()).GetByAccountIdToSyncByFirstTime(AccountManager.AccountId(getApplicationContext()));
				
			} catch (GeneralException ex) {
				// Reached when the lookup finds no first-time-sync record for the account. The
				// account is then treated as newly installed, and the event is logged as a
				// GeneralException for the record.
				SessionManager.isTheFirstTimeLoginAccount = true;
				log.RegError(new GeneralException("Se instala el APP"), "onCreate");
			}

			new CustomNetwork();
			// The license check starts only when a network is available. Any exception from
			// building or starting the task is swallowed so it cannot stop the screen from
			// loading.
			if (CustomNetwork.isNetworkAvailable(getApplicationContext())) {
				try {
					new APILicenseProvider.IsLicenseActive(SyncActivity.this, new CustomTelephonyManager().GetUUID(this),false).execute();
				} catch (Exception ex) { }
			}

			// Registers this instance in the static SessionManager slot only when the slot is
			// empty. onBackPressed clears it when the activity actually finishes.
			if (SessionManager.syncActivity == null) {
				SessionManager.syncActivity = this;
			}
			SessionManager.setActivityTitle(this, getSupportActionBar());

			CustomFindByView customFindByView = new CustomFindByView(this);

			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnUsers);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnClients);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnOrderInvoices);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnEmailToSendStocks);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblCompanyFiles);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnStockItems);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnStockCategories);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnWarehouses);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnStockItemListPrices);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_lblBtnFeatures);
			customFindByView.getTextView_labelBoldMediumTitle(R.id.syncActivity_txtTitleDownloadFiles);
			customFindByView.getTextView_labelBoldMediumTitle(R.id.syncActivity_txtTitleSyncAll);
			customFindByView.getTextView_labelBoldMediumTitle(R.id.syncActivity_txtTitleCatalogs);
			customFindByView.getTextView_labelBoldMediumTitle(R.id.syncActivity_txtTitleCompanies);
			customFindByView.getTextView_labelMediumTitle(R.id.syncActivity_lbErrors);
			customFindByView.getTextView_labelMediumTitle(R.id.syncActivity_lbPending);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_txtPending);
			customFindByView.getTextView_textInfoMedium(R.id.syncActivity_txtErrors);

			// uuid must be assigned before loadCompanies. loadCompanies calls
			// loadTablesFilesToSync, which passes uuid to TotalFilesToSync.
			uuid = new CustomTelephonyManager().GetUUID(SyncActivity.this);
			// loadCompanies sets AccountManager.companyId to the first company and requests file
			// totals. loadCatalogs then sets catalogId from that company's first catalog and
			// requests totals again, so opening the screen starts two TotalFilesToSync tasks when
			// at least one company exists.
			loadCompanies(AccountManager.accountId);
			if (companies.size() > 0) {
				loadCatalogs(companies.get(0).getCompanyID());
			}

			// Keeps the display on while this activity is in front, so a long sync is not
			// interrupted by the screen turning off.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Each button gets the long-press hint text and the tap action. imageBtnAction picks
			// the tables from the button's view id, so the ids used here must match the cases in
			// its switch.
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnUsers), "Sincroniza Usuarios");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnStockCategories), "Sincroniza Categorías");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnStockItems), "Sincroniza Productos");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnWarehouses), "Sincroniza Bodegas");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnStockItemListPrices), "Sincroniza Lista Precios");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnFeatures), "Sincroniza Características");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnClients), "Sincroniza Clientes");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnOrderInvoices), "Sincroniza Facturas");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgCompanyFiles), "Sincroniza Archivos Adjuntos");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnEmailToSendStocks), "Sincroniza Solicitudes de Envío de Correos");
			imageBtnAction(customFindByView.getButtonMedium(R.id.syncActivity_imgBtnSyncAll), "Sincroniza Todo");

			// The play image starts or stops the download processor. The reset image below
			// requeues entries through UpdateDownloadManagerStatus and then starts the processor.
			ImageView imgDownloadManagerProcess = customFindByView.getImageView(R.id.syncActivity_imgPlayDownloadManagerProcess);
			imageActionPlay(imgDownloadManagerProcess);
			ImageView imgDownloadManagerProcessReset = customFindByView.getImageView(R.id.syncActivity_imgPlayDownloadManagerProcessReset);
			imageActionReset(imgDownloadManagerProcessReset, this);

		} catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

	/**
	 * Instance logger for methods of this activity. It is null until onCreate runs, so a catch
	 * block reached before then would itself throw.
	 */
	CustomError log;
	/**
	 * Device id from CustomTelephonyManager, passed to every pull and total request started from
	 * this instance.
	 */
	String uuid;
	/**
	 * Shared by every touch listener in this class because it is static. A long press on any sync
	 * button sets it. The next ACTION_UP handled by any listener that reads it clears it and skips
	 * that tap's action, so a long press shows its hint without also starting a sync.
	 */
	private static boolean isLongClick;
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

			super.onCreateOptionsMenu(menu);
			
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);
			// The download-again item appears only when this account setting is on. Otherwise
			// ACTION_BAR_DOWNLOAD_INFO_AGAIN can never be selected.
			if(accountSettingDefault.getCatalogMain_isFirstTimeInfoDownloadAgainActivated()) {
				
				MenuItem actionInfoDownloadAgain = menu.add(Menu.NONE, ACTION_BAR_DOWNLOAD_INFO_AGAIN, 1, R.string.syncActivity_msg_action_bar_downloadInfoAgain);
				actionInfoDownloadAgain.setIcon(R.drawable.ic_action_download);
				actionInfoDownloadAgain.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			MenuItem actionSendErrors = menu.add(Menu.NONE, ACTION_SEND_ERRORS, 1, R.string.syncActivity_msg_action_bar_sendErrors);
			actionSendErrors.setIcon(R.drawable.ic_action_mail);
			actionSendErrors.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			MenuItem actionRefresh = menu.add(Menu.NONE, ACTION_BAR_SYNC, 1, R.string.syncActivity_msg_action_bar_refresh);
            actionRefresh.setIcon(R.drawable.ic_action_refresh);
            actionRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            
            // The download-manager item depends on the license result stored in onCreate.
            if(isCatalogApplicationLinked) {
				MenuItem actiondownloadManager = menu.add(Menu.NONE, ACTION_BAR_DOWNLOAD_MANAGER, 1, R.string.syncActivity_msg_action_bar_downloadManager);
				actiondownloadManager.setIcon(R.drawable.ic_action_cloub);
				actiondownloadManager.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
			MenuItem actionError = menu.add(Menu.NONE, ACTION_BAR_ERROR, 1, R.string.syncActivity_msg_action_bar_bugs);
			actionError.setIcon(R.drawable.ic_action_bug);
			actionError.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	        MenuItem actionBack = menu.add(Menu.NONE, ACTION_BAR_BACK, 1, R.string.syncActivity_msg_action_bar_back);
	        actionBack.setIcon(R.drawable.ic_action_back);
	        actionBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } catch (Exception ex) {
            log.RegError(ex, "onCreateOptionsMenu");
        }
        
        // Returns true even after a caught exception, so the menu shows with whichever items were
        // added before the failure.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            
            switch (item.getItemId()) {
            case ACTION_BAR_SYNC:
				AccountSettingDefault accountSettingDefault = new AccountSettingDefault(getApplicationContext(),AccountManager.accountId);

				// The refresh item only recomputes file totals, and only in sync-by-files mode. In
				// the other mode it does nothing.
				if(accountSettingDefault.getFalcon_isSyncByFiles())
					loadTablesFilesToSync();

                break;
            case ACTION_BAR_DOWNLOAD_MANAGER:
				startActivity(new Intent(this, DownloadManagerActivity.class));
            	break;
            case ACTION_BAR_BACK:
                onBackPressed();
                break;
			case ACTION_SEND_ERRORS:
				// Starts the error-email task with the device id. The third argument is passed as
				// true here.
				new APISyncProvider.SendEmailError(this, new CustomTelephonyManager().GetUUID(this), true).execute();
				break;
            case ACTION_BAR_ERROR:
            	Intent intent = new Intent(this, VisorErrorActivity.class);
    			// Opens the error viewer with the extra Source set to "E".
    			intent.putExtra("Source", "E");
    			startActivity(intent);
                break;
			case ACTION_BAR_DOWNLOAD_INFO_AGAIN:
				
				// Captures the activity because inside the listener "this" refers to the anonymous
				// OnClickListener, and syncAll needs the Activity.
				final SyncActivity activity = this;
				new AlertDialog.Builder(this)
		        .setTitle("Descargar nuevamente la información de la web")
		        .setMessage("¿Realmente desea descargar Categorías, Productos y Lista de Precios nuevamente?")
		        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
		        	
		            public void onClick(DialogInterface dialog, int whichButton) {
		               	
		            	try {
		            		
		            		// Deletes the SyncTable rows keyed by the current catalogId for the
		            		// five catalog tables: categories, items, list prices, list price
		            		// details and list prices by client. This runs before syncAll, so the
		            		// pull starts after those rows are gone.
		            		new SyncTableProvider(getApplicationContext()).Delete(new SyncTable(AccountManager.catalogId, EnumAndConst.TablesToSync.StockCategories.toString()));
		    				new SyncTableProvider(getApplicationContext()).Delete(new SyncTable(AccountManager.catalogId, EnumAndConst.TablesToSync.StockItems.toString()));
		    				new SyncTableProvider(getApplicationContext()).Delete(new SyncTable(AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPrices.toString()));
		    				new SyncTableProvider(getApplicationContext()).Delete(new SyncTable(AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPriceDetails.toString()));
		    				new SyncTableProvider(getApplicationContext()).Delete(new SyncTable(AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPricesByClients.toString()));
		    				
		    				// Full sync with isSyncToSend and isSyncToUpload false and
		    				// isFirstTimeSync true. The last flag reaches only PullAzureFiles, so
		    				// in Pull mode it has no effect.
		    				syncAll(activity, new CustomTelephonyManager().GetUUID(activity), false, false, true);
		    				
		            	} catch (Exception ex) {
		                    log.RegError(ex, "onOptionsItemSelected.onClick");
		                }
		            }
		        })
		        .setNegativeButton("no", new DialogInterface.OnClickListener() {
		          
		            // Empty handler: the dialog closes itself on the button press, and nothing is
		            // deleted or synced.
		            public void onClick(DialogInterface dialog, int whichButton) {
		                
		            }
		        })
		        .show();
				
				break;
            default:
                break;
            }

        } catch (Exception ex) {
            log.RegError(ex, "onOptionsItemSelected");
        }
        
        return true;
    }

	@Override
    public void onBackPressed() {
        try {

			// Without a catalog, onCreate may already have returned early, so the method leaves
			// immediately for LoginDefaultActivity.
			if (AccountManager.catalogId == null) {
				Intent intent = new Intent(this.getApplicationContext(),LoginDefaultActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
				// application context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.getApplicationContext().startActivity(intent);
				super.onBackPressed();
				return;
			}

			boolean goBack = true;
			DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(getApplicationContext());
			Integer totalPending = downloadManagerProvider.GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Pending.toString());
			Integer totalInProcess = downloadManagerProvider.GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Process.toString());

			// Example: 3 pending plus 0 in process gives 3 > 0, and goBack then depends on the
			// downloader. If it is running, goBack is false and this activity stays open. With 0
			// and 0 the check is skipped and goBack stays true.
			if (totalPending + totalInProcess > 0) {

				goBack = !new DownloadManagerProcessProvider(getApplicationContext()).IsDownloaderRunning();
			}

			// The caller names itself through the callBy extra. Only CatalogMainBaseActivity and
			// InvoiceMainBaseActivity are recognised. Any other value, or no extras, falls through
			// to the login screens.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && "CatalogMainBaseActivity".equals(bundle.getString("callBy"))) {

				startActivity(new Intent(getApplicationContext(), CatalogMainActivity.class));
			} else if (bundle != null && "InvoiceMainBaseActivity".equals(bundle.getString("callBy"))) {

				startActivity(new Intent(getApplicationContext(), InvoiceMainActivity.class));
			} else {

				// SessionManager.catalogSettingDefault decides whether the default login or the
				// standard login screen opens.
				if (SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin())
					startActivity(new Intent(SyncActivity.this, LoginDefaultActivity.class));
				else
					startActivity(new Intent(SyncActivity.this, LoginActivity.class));
			}

			// Only when finishing is the static SessionManager.syncActivity slot cleared, so a
			// later SyncActivity can register itself in onCreate.
			if (goBack) {

				super.onBackPressed();
				SessionManager.syncActivity = null;
			}

        } catch (Exception ex) {
            log.RegError(ex, "onBackPressed");
        }
    }

	/**
	 * Builds the grouped table list for the current AccountManager account, company and catalog,
	 * and starts TotalFilesToSync with it. It is called from loadCompanies, loadCatalogs, both
	 * page listeners and the refresh item, so each selection change requests a fresh total.
	 * Account tables are keyed by accountId, company tables by companyId and catalog tables by
	 * catalogId. Some catalog entries also carry companyId and catalogId as extra arguments.
	 */
	private void loadTablesFilesToSync() {

		ObjectList<Table> tables = new ObjectList<>();

		AccountSettingDefault accountSettingDefault = new AccountSettingDefault(getApplicationContext(),AccountManager.accountId);
		// AccountSettingValues is keyed by accountId but grouped under Invoices, while
		// Administrators is grouped under Users. The group argument is independent of the key.
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, true, AccountManager.accountId, EnumAndConst.TablesToSync.AccountSettingValues));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Users, true, AccountManager.accountId, EnumAndConst.TablesToSync.Administrators));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Users, true, AccountManager.companyId, EnumAndConst.TablesToSync.Users));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Users, true, AccountManager.companyId, EnumAndConst.TablesToSync.AdministratorsByUsers));
		// Optional tables are added only when their account setting is on. Unlike syncAll, the
		// first-time login flag does not force them in here.
		if(accountSettingDefault.getCatalogMain_isUserScheduleByClientActivated()) {

			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Users, true, AccountManager.companyId, EnumAndConst.TablesToSync.UsersScheduleByClients));
		}
		if(accountSettingDefault.getCatalogMain_isClientByUserToDoActivated()) {

			// In this list the boolean argument is false only for ClientsByUsersToDo,
			// ClientFilesByUsers, Orders, UserTrackByClients, OrderPreforms, PreliminaryListPrices
			// and EmailToSendStocks. Every other entry passes true.
			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Users, false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUsersToDo));
		}

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Clients, true, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
		// ClientsByEmail is the one company table here that also receives companyId as a trailing
		// argument.
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Clients, true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByEmail, AccountManager.companyId));
		if(accountSettingDefault.getClientManager_isClientByUserActivated()) {

			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Clients, true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUser));
		}

		if (accountSettingDefault.getCatalogMain_isClientFileByUserActivated()) {

			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Clients, false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientFilesByUsers));
		}

		if (accountSettingDefault.getFalcon_isDiscountByClientByStockItemActivated()) {
			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Clients, true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByClientsByStockItems));
		}

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, false, AccountManager.companyId, EnumAndConst.TablesToSync.Orders));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, false, AccountManager.companyId, EnumAndConst.TablesToSync.UserTrackByClients));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, false, AccountManager.companyId, EnumAndConst.TablesToSync.OrderPreforms));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, false, AccountManager.companyId, EnumAndConst.TablesToSync.PreliminaryListPrices));

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Files, true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFiles));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Files, true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFilesByUsers));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Files, true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFileTypes));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Emails, false, AccountManager.companyId, EnumAndConst.TablesToSync.EmailToSendStocks));

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByInvoice));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Invoices, true, AccountManager.companyId, EnumAndConst.TablesToSync.ShippingCostByInvoice));

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Warehouses, true, AccountManager.companyId, EnumAndConst.TablesToSync.Warehouses));
		if(accountSettingDefault.getInvoiceMain_isWarehouseDetailByStockItemActivated()) {
			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Warehouses, true, AccountManager.companyId, EnumAndConst.TablesToSync.WarehousesDetails));
		}
		if(accountSettingDefault.getStockItem_isWarehouseByUserActivated()) {

			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Warehouses, true, AccountManager.companyId, EnumAndConst.TablesToSync.WarehousesByUsers));
		}
		if (accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated()) {

			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Warehouses, true, AccountManager.companyId, EnumAndConst.TablesToSync.CashBoxes));
		}

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Warehouses, true, AccountManager.companyId, EnumAndConst.TablesToSync.CreditLines));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Warehouses, true, AccountManager.companyId, EnumAndConst.TablesToSync.PaymentTypesByCompanies));

		// Catalog entries are keyed by catalogId. When the selected company changes,
		// loadCompanies' page listener calls this method before loadCatalogs has updated
		// catalogId, so that first request still uses the previous catalog.
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.Categories, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockCategories, AccountManager.companyId, AccountManager.catalogId));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItems, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItems, AccountManager.companyId, AccountManager.catalogId));
		if (accountSettingDefault.getFalcon_isStockItemRelationalActivated()) {
			tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItems, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemRelationals, AccountManager.companyId, AccountManager.catalogId));
		}
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItemFeatures, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemHeaderFeatures));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItemFeatures, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemFeatures, AccountManager.companyId, AccountManager.catalogId));

		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItemListPrices, true, AccountManager.catalogId, EnumAndConst.TablesToSync.DiscountByStockItems));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItemListPrices, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPrices));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItemListPrices, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPriceDetails, AccountManager.companyId, AccountManager.catalogId));
		tables.getList().add(new Table(EnumAndConst.GroupTablesToSync.StockItemListPrices, true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPricesByClients));

		// Runs asynchronously. The method returns before any total is known, and TotalFilesToSync
		// receives the list together with uuid.
		new APISyncProvider.TotalFilesToSync(this, tables, uuid).execute();
	}

    @SuppressLint("ClickableViewAccessibility")
	private void imageActionPlay(final ImageView imageView) {
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				try {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Aplicamos un filtro de color al presionar; clearColorFilter lo libera al soltar
						ImageView view2 = (ImageView) view;
						// The filter is applied to the drawable itself and redrawn immediately.
						// ACTION_UP and ACTION_CANCEL both call clearColorFilter, so every gesture
						// ends untinted.
						view2.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
						view2.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP: {

						try {

							// A long press on one of the sync buttons leaves the static
							// isLongClick set. The next release here then only clears the flag and
							// does not toggle the processor.
							if (!isLongClick) {
								DownloadManagerProcessProvider downloadManagerProcessProvider = new DownloadManagerProcessProvider(getApplicationContext());
								// Only Pending entries count here, not Process ones. Example: 0
								// pending and 2 in process shows the no-files message, while
								// refreshDownloadStatus would count 2 remaining.
								Integer totalPending = new DownloadManagerProvider(getApplicationContext()).GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Pending.toString());

								if (totalPending > 0) {
									// Toggle. When stopped, the image shows pause, the session
									// flag is set, RUNNING is stored with its start message, and
									// then the processor starts. When running, the flag is
									// cleared, STOP is stored and the play icon returns.
									if (!downloadManagerProcessProvider.IsDownloaderRunning()) {
										imageView.setImageResource(R.drawable.ic_pause_white);
										SessionManager.downloadManagers_isDownloadRunning = true;
										downloadManagerProcessProvider.Update(EnumAndConst.DownloadManagerProcessStatus.RUNNING.toString(), getString(R.string.apiSyncProvider_msg_downloadingFilesProcessStart));

										// The account setting chooses between the newer processor
										// start, called with false, and the older one. Both
										// receive this activity and the account id.
										if(new AccountSettingDefault(getApplicationContext(), AccountManager.accountId).getFalcon_isNewDownloadProcessActivated()) {

											new APISyncProvider().DownloadManagerNewProcessorStart(SyncActivity.this, AccountManager.accountId, false);

										} else {

											new APISyncProvider().DownloadManagerProcessorStart(SyncActivity.this, AccountManager.accountId);
										}

									} else {

										SessionManager.downloadManagers_isDownloadRunning = false;
										downloadManagerProcessProvider.Update(EnumAndConst.DownloadManagerProcessStatus.STOP.toString(), getString(R.string.apiSyncProvider_msg_downloadingFilesProcessStop));
										imageView.setImageResource(R.drawable.ic_play_arrow_white);
									}

								} else {

									// Nothing is queued as Pending, so a message is shown and the
									// processor state is left unchanged.
									CustomMsg.showMsg(SyncActivity.this, getString(R.string.apiSyncProvider_msg_downloadingFiles), getString(R.string.apiSyncProvider_msg_downloadingFilesDontFilesToDownload));
								}

							} else {
								isLongClick = false;
							}
						} catch (Exception ex) {
						}

						// Al soltar el botón se llama a clearColorFilter y se quita el filtro al soltar el botón
						ImageView view3 = (ImageView) view;
						view3.getDrawable().clearColorFilter();
						view3.invalidate();
						break;
					}
					case MotionEvent.ACTION_CANCEL: {

						ImageView view3 = (ImageView) view;
						view3.getDrawable().clearColorFilter();
						view3.invalidate();
						break;
					}
				}

				} catch (Exception ex) {
					log.RegError(ex, "imageActionPlay.imageView.setOnTouchListener");
				}

				// Returns true for every action, including ones not handled in the switch, so the
				// gesture never reaches other listeners.
				return true;
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void imageActionReset(final ImageView imageView, final Activity activity) {
		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				try {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							// Aplicamos un filtro de color al presionar; clearColorFilter lo libera al soltar
							ImageView view2 = (ImageView) view;
							view2.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
							view2.invalidate();
							break;
						}
						// ACTION_UP has no break, so after starting the task it falls through into
						// the ACTION_CANCEL block and clears the tint. Adding a break here would
						// leave the image tinted after a tap.
						case MotionEvent.ACTION_UP:

							new UpdateDownloadManagerStatus(activity, AccountManager.accountId).execute();

						case MotionEvent.ACTION_CANCEL: {

							// Al soltar el botón se llama a clearColorFilter y se quita el filtro al soltar el botón
							ImageView view3 = (ImageView) view;
							view3.getDrawable().clearColorFilter();
							view3.invalidate();
							break;
						}
						}

				} catch (Exception ex) {
					// The log label repeats the one from imageActionPlay, so errors from either
					// image are recorded under the same name.
					log.RegError(ex, "imageActionPlay.imageView.setOnTouchListener");
				}

				return true;
			}
		});
	}

	/**
	 * Wires one sync button. A long press shows hintText as a toast and sets the static
	 * isLongClick flag. The touch listener greys the button while pressed, restores the saved
	 * background on release or cancel, and on a release that was not a long press builds and
	 * starts the pull for that button's id.
	 */
	private void imageBtnAction(Button imgButton, final String hintText) {

		imgButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				
				// The flag must be set here, during the press, so the ACTION_UP that follows can
				// skip the sync. Returning false leaves the long click unconsumed.
				isLongClick = true;
				Toast.makeText(getBaseContext(), hintText,Toast.LENGTH_SHORT).show();
				return false;
			}
		});
		
	    // The original background is saved before any press so ACTION_UP and ACTION_CANCEL can put
	    // it back after setBackgroundResource turns it gray.
	    final Drawable background = imgButton.getBackground();
	    final SyncActivity activity = this;
	    
	    imgButton.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View view, MotionEvent event) {
	            // The touch listener returns false below, so the button's own handling still sees
	            // every event. That is what lets Android detect the long press that sets
	            // isLongClick.
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	                Button view2 = (Button)view;
	                view2.setBackgroundResource(R.color.gray);
	                view2.invalidate();
	                break;
	            }
	            case MotionEvent.ACTION_UP: {

	            	try {

	            		// After a long press the release only clears the flag. No table list is
	            		// built and no pull starts.
	            		if(!isLongClick) {

			    			ObjectList<Table> tables = new ObjectList<>();
							ObjectList<Table> tablesFiles = new ObjectList<>();
							boolean isHeaderFeaturesSync = false;
							AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
							// Each case fills only one of the two lists, tablesFiles in
							// sync-by-files mode and tables otherwise, using the same setting read
							// later to choose the pull.
							switch (imgButton.getId()) {
		    					case R.id.syncActivity_imgBtnUsers:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										// In file mode each Table takes the boolean flag, a key id
										// (accountId, companyId or catalogId) and the table. In
										// the other mode it takes the table and optional companyId
										// and catalogId.
										tablesFiles.getList().add(new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.Administrators));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Users));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.AdministratorsByUsers));
										if(accountSettingDefault.getCatalogMain_isUserScheduleByClientActivated()) {
											tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.UsersScheduleByClients));
										}
										if(accountSettingDefault.getCatalogMain_isClientByUserToDoActivated()) {

											tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUsersToDo));
										}

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.Administrators));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.Users, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.AdministratorsByUsers, AccountManager.companyId));
									}
								    break;
                                case R.id.syncActivity_imgBtnClients:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Users));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
										if(accountSettingDefault.getCatalogMain_isUserScheduleByClientActivated()) {
											tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.UsersScheduleByClients));
										}
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByEmail, AccountManager.companyId));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUser));
										if(accountSettingDefault.getCatalogMain_isClientFileByUserActivated()) {

											tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientFilesByUsers));
										}

										if (accountSettingDefault.getFalcon_isDiscountByClientByStockItemActivated()) {

											tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByClientsByStockItems));
										}

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.Users, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.Clients, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByEmail, AccountManager.companyId));
										if(accountSettingDefault.getClientManager_isClientByUserActivated()) {
											tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByUser, AccountManager.companyId));
										}
										if(accountSettingDefault.getCatalogMain_isClientFileByUserActivated()) {
											tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientFilesByUsers, AccountManager.companyId));
										}
									}

								    break;
                                case R.id.syncActivity_imgBtnOrderInvoices:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.AccountSettingValues));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByEmail));
										if(accountSettingDefault.getClientManager_isClientByUserActivated()) {
											tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUser));
										}

										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByInvoice));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ShippingCostByInvoice));

										tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.Orders));
										tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.OrderPreforms));
										tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.PreliminaryListPrices));
										tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.UserTrackByClients));

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.AccountSettingValues));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.Clients, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByEmail, AccountManager.companyId));
										if(accountSettingDefault.getClientManager_isClientByUserActivated()) {

											tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByUser, AccountManager.companyId));
										}
										tables.getList().add(new Table(EnumAndConst.TablesToSync.DiscountByInvoice, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.ShippingCostByInvoice, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.Orders, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.OrderPreforms, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.PreliminaryListPrices, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.UserTrackByClients, AccountManager.companyId));
									}

								    break;
                                case R.id.syncActivity_imgBtnEmailToSendStocks:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByEmail));
										tablesFiles.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.EmailToSendStocks));

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.Clients, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByEmail, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.EmailToSendStocks, AccountManager.companyId));
									}

                                    break;
                                case R.id.syncActivity_imgCompanyFiles:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFiles));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFilesByUsers));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFileTypes));
										// isHeaderFeaturesSync becomes true only for the company
										// files, categories, items and features buttons in file
										// mode. It is passed as the last argument of
										// PullAzureFiles.
										isHeaderFeaturesSync = true;

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.CompanyFiles, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.CompanyFilesByUsers, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.CompanyFileTypes, AccountManager.companyId));
									}
								    
									break;
								case R.id.syncActivity_imgBtnStockCategories:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockCategories, AccountManager.companyId, AccountManager.catalogId));
										isHeaderFeaturesSync = true;
									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockCategories, AccountManager.companyId, AccountManager.catalogId));
									}

									break;
								case R.id.syncActivity_imgBtnStockItems:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItems, AccountManager.companyId, AccountManager.catalogId));
										if (accountSettingDefault.getFalcon_isStockItemRelationalActivated()) {
											tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemRelationals, AccountManager.companyId, AccountManager.catalogId));
										}
										isHeaderFeaturesSync = true;
									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItems, AccountManager.companyId, AccountManager.catalogId));
									}

									break;
									case R.id.syncActivity_imgBtnFeatures:

										if(accountSettingDefault.getFalcon_isSyncByFiles()) {

											tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemHeaderFeatures));
											tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemFeatures, AccountManager.companyId, AccountManager.catalogId));
											isHeaderFeaturesSync = true;
										} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemHeaderFeatures, AccountManager.companyId, AccountManager.catalogId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemFeatures, AccountManager.companyId, AccountManager.catalogId));
									}

									break;
								case R.id.syncActivity_imgBtnStockItemListPrices:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.DiscountByStockItems));
										tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPrices));
										tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPriceDetails, AccountManager.companyId, AccountManager.catalogId));
										tablesFiles.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPricesByClients));

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.DiscountByStockItems, AccountManager.companyId, AccountManager.catalogId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemListPrices, AccountManager.companyId, AccountManager.catalogId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemListPriceDetails, AccountManager.companyId, AccountManager.catalogId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemListPricesByClients, AccountManager.companyId, AccountManager.catalogId));
									}

									break;
								case R.id.syncActivity_imgBtnWarehouses:

									if(accountSettingDefault.getFalcon_isSyncByFiles()) {

										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Warehouses));
										if(accountSettingDefault.getInvoiceMain_isWarehouseDetailByStockItemActivated()) {
											tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.WarehousesDetails));
										}
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.WarehousesByUsers));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CashBoxes));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CreditLines));
										tablesFiles.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.PaymentTypesByCompanies));

									} else {

										tables.getList().add(new Table(EnumAndConst.TablesToSync.Warehouses, AccountManager.companyId));
										if(accountSettingDefault.getInvoiceMain_isWarehouseDetailByStockItemActivated()) {
											tables.getList().add(new Table(EnumAndConst.TablesToSync.WarehousesDetails, AccountManager.companyId));
										}

										tables.getList().add(new Table(EnumAndConst.TablesToSync.WarehousesByUsers, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.CashBoxes, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.CreditLines, AccountManager.companyId));
										tables.getList().add(new Table(EnumAndConst.TablesToSync.PaymentTypesByCompanies, AccountManager.companyId));
									}

									break;
								// Sync all starts its own pull through syncAll with
								// isFirstTimeSync true and leaves both lists empty, so the size
								// check below starts no second pull.
								case R.id.syncActivity_imgBtnSyncAll:
									syncAll(activity, uuid, false, false, true);
									break;
		    				}
		    				
		    				// A pull starts only when a case added at least one entry. An id not
		    				// listed in the switch adds nothing, so nothing is sent.
		    				if(tables.getList().size() > 0 || tablesFiles.getList().size() > 0) {

								// The mode is read again from the same setting, so the pull always
								// matches the list the case filled.
								if(accountSettingDefault.getFalcon_isSyncByFiles()) {
									new APISyncProvider.PullAzureFiles(activity, tablesFiles, uuid, false, false, false, false, isHeaderFeaturesSync).execute();
								} else {
									new APISyncProvider.Pull(activity, tables, uuid, false, false, false, false).execute();
								}

							}

	            		} else {
							isLongClick = false;
						}
	            	} catch (Exception ex) {
	                    log.RegError(ex, "imageBtnAction.imgButton.setOnClickListener");
	                }
	                
	                Button view3 = (Button)view;
	                view3.setBackground(background);
	                view3.invalidate();
	                break;
	            }
	            case MotionEvent.ACTION_CANCEL: {
	                Button view3 = (Button)view;
	                view3.setBackground(background);
	                view3.invalidate();
	                break;
	            }
	            }
	            // Returning false keeps the event available to the button's own handling, which
	            // the long-press detection depends on.
	            return false;
	        }
	    });
	}
	
	/**
	 * Pulls Clients and UserTrackByClients for every visible company of the account, one pair per
	 * company, in either mode. With no visible companies the pull still starts with an empty list.
	 * subProcess only matters in file mode.
	 */
	public static void syncUserTrackByClients(Activity activity, String deviceUUID, boolean isSync, String subProcess) {

		ObjectList<Table> tables = new ObjectList<>();
		ObjectList<Table> tablesFiles = new ObjectList<>();
		
		try {

			List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllVisible(AccountManager.accountId);	
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
			
			for (Company company : companies) {

				if(accountSettingDefault.getFalcon_isSyncByFiles()) {

					// In file mode the list gets one pair per visible company, each with that
					// company's own id, as in the other mode.
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.Clients));
					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.UserTrackByClients));

				} else {

					tables.getList().add(new Table(EnumAndConst.TablesToSync.Clients, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.UserTrackByClients, company.getCompanyID()));
				}
			}

			if(accountSettingDefault.getFalcon_isSyncByFiles()) {

				boolean isRegisterOutVisitClient = false;
				// subProcess is compared only in file mode. A null subProcess throws
				// NullPointerException here, which the catch logs, and no pull starts.
				if (subProcess.equals(new EnumAndConst().registerOutVisitClient)) {

					if(accountSettingDefault.getIsClientManager_isGpsToLeaveActivated()) {

						// When leaving a client visit with the GPS-to-leave setting on,
						// ClearAllIsToBuy runs for the current AccountManager.companyId only, not
						// for each visible company, and it runs before the pull is started.
						new ClientProvider(activity.getApplicationContext()).ClearAllIsToBuy(AccountManager.companyId);
					}

					isRegisterOutVisitClient = true;
				}

				// isRegisterOutVisitClient goes in the fourth position, and isSync in the sixth.
				new APISyncProvider.PullAzureFiles(activity, tablesFiles, deviceUUID, isRegisterOutVisitClient, false, isSync, false, false).execute();
			} else {
				new APISyncProvider.Pull(activity, tables, deviceUUID, false, false, isSync, false).execute();
			}

		} catch (Exception ex) {
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncUserTrackByClients");
		}
    }

	/**
	 * Pulls ClientFilesByUsers for every visible company, keyed by each company id. When the
	 * discount-by-client setting is on, each company also adds a DiscountByClientsByStockItems
	 * entry to the file list.
	 */
	public static void syncClientFileByUsers(Activity activity, String deviceUUID, boolean isSync) {

		ObjectList<Table> tables = new ObjectList<>();
		ObjectList<Table> tablesFiles = new ObjectList<>();
		
		try {

			List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllVisible(AccountManager.accountId);	
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
			
			for (Company company : companies) {

				if(accountSettingDefault.getFalcon_isSyncByFiles()) {

					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.ClientFilesByUsers));

				} else {

					tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientFilesByUsers, company.getCompanyID()));
				}

				if (accountSettingDefault.getFalcon_isDiscountByClientByStockItemActivated()) {

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.DiscountByClientsByStockItems));
				}
			}

			if(accountSettingDefault.getFalcon_isSyncByFiles()) {
				// The last argument is true here, unlike in syncUserTrackByClients.
				new APISyncProvider.PullAzureFiles(activity, tablesFiles, deviceUUID, false, false, isSync, false, true).execute();
			} else {
				new APISyncProvider.Pull(activity, tables, deviceUUID, false, false, isSync, false).execute();
			}

		} catch (Exception ex) {
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncClientFileByUsers");
		}
	}

	/**
	 * Works only in sync-by-files mode. Each visible company adds a ClientsByUsersToDo entry when
	 * the to-do setting is also on. In the other mode no pull starts at all.
	 */
	public static void syncClientByUsersToDo(Activity activity, String deviceUUID, boolean isSync) {

		ObjectList<Table> tables = new ObjectList<>();

		try {

			List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllVisible(AccountManager.accountId);
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

			for (Company company : companies) {

				if(accountSettingDefault.getFalcon_isSyncByFiles() && accountSettingDefault.getCatalogMain_isClientByUserToDoActivated()) {

					// This needs both settings on. Each visible company adds its own entry.
					tables.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.ClientsByUsersToDo));
				}
			}

			// In file mode the pull starts even when the to-do setting is off, with an empty list.
			if(accountSettingDefault.getFalcon_isSyncByFiles()) {
				new APISyncProvider.PullAzureFiles(activity, tables, deviceUUID, false, false, isSync, false, false).execute();
			}

		} catch (Exception ex) {
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncClientByUsersToDo");
		}
	}

	/**
	 * Builds one pull covering the whole account: account tables first, then for each visible
	 * company its company tables, followed by the tables of each of that company's visible
	 * catalogs. Example in file mode with 2 companies, 1 catalog each, every optional setting off
	 * and no first-time login: 2 + 2 × (19 + 8) = 56 entries. With isTheFirstTimeLoginAccount
	 * true, 7 company tables and StockItemRelationals are added each time, giving 2 + 2 × (26 + 9)
	 * = 72.
	 */
	public static void syncAll(Activity activity, String deviceUUID, boolean isSyncToSend, boolean isSyncToUpload, boolean isFirstTimeSync) {

		// These settings reads sit outside the try, so an exception from them reaches the caller
		// instead of being logged here.
		AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
		ObjectList<Table> tables = new ObjectList<>();
		ObjectList<Table> tablesFiles = new ObjectList<>();
		
		boolean isCatalogStatistic = new AccountSettingDefault(activity, AccountManager.accountId).getCatalogStatistic_isActive();
        
		try {
        
			CompanyProvider companyProvider = new CompanyProvider(activity.getApplicationContext());
	        CatalogProvider catalogProvider = new CatalogProvider(activity.getApplicationContext());
	        List<Company> companies = companyProvider.GetAllVisible(AccountManager.accountId);
			// Administrators and AccountSettingValues are added once, keyed by accountId, before
			// the company loop.
			if(accountSettingDefault.getFalcon_isSyncByFiles()) {

				tablesFiles.getList().add(new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.Administrators));
				tablesFiles.getList().add(new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.AccountSettingValues));

			} else {

				tables.getList().add(new Table(EnumAndConst.TablesToSync.Administrators));
				tables.getList().add(new Table(EnumAndConst.TablesToSync.AccountSettingValues));
			}

			for (Company company : companies) {

				if(accountSettingDefault.getFalcon_isSyncByFiles()) {

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.Users));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.AdministratorsByUsers));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.Clients));

					// In file mode an optional table is added when its setting is on or when this
					// is the account's first login. The first-time flag is set in onCreate.
					if (accountSettingDefault.getCatalogMain_isUserScheduleByClientActivated() || SessionManager.isTheFirstTimeLoginAccount) {
						tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.UsersScheduleByClients));
					}

					if(accountSettingDefault.getCatalogMain_isClientByUserToDoActivated() || SessionManager.isTheFirstTimeLoginAccount) {

						tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.ClientsByUsersToDo));
					}

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.ClientsByEmail));
					if (accountSettingDefault.getClientManager_isClientByUserActivated() || SessionManager.isTheFirstTimeLoginAccount) {
						tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.ClientsByUser));
					}

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.CashBoxes));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.CreditLines));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.PaymentTypesByCompanies));

					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.Orders));
					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.OrderPreforms));
					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.PreliminaryListPrices));
					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.UserTrackByClients));

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.CompanyFiles));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.CompanyFilesByUsers));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.CompanyFileTypes));
					tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.EmailToSendStocks));

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.DiscountByInvoice));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients));
					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.ShippingCostByInvoice));

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.Warehouses));
					if(accountSettingDefault.getInvoiceMain_isWarehouseDetailByStockItemActivated() || SessionManager.isTheFirstTimeLoginAccount) {

						tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.WarehousesDetails));
					}
					if(accountSettingDefault.getStockItem_isWarehouseByUserActivated() || SessionManager.isTheFirstTimeLoginAccount) {

						tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.WarehousesByUsers));
					}

					if(accountSettingDefault.getCatalogMain_isClientFileByUserActivated() || SessionManager.isTheFirstTimeLoginAccount) {

						tablesFiles.getList().add(new Table(false, company.getCompanyID(), EnumAndConst.TablesToSync.ClientFilesByUsers));
					}

					if (accountSettingDefault.getFalcon_isDiscountByClientByStockItemActivated() || SessionManager.isTheFirstTimeLoginAccount) {

						tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.DiscountByClientsByStockItems));
					}

				} else {

					// In Pull mode the optional-table rules differ: ClientsByUser,
					// WarehousesDetails and ClientFilesByUsers are always added, CashBoxes depends
					// on the cash-box setting and WarehousesByUsers on its own setting, and the
					// first-time flag is not checked.
					tables.getList().add(new Table(EnumAndConst.TablesToSync.Users, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.AdministratorsByUsers, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.Clients, company.getCompanyID()));

					tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByEmail, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientsByUser, company.getCompanyID()));
					if (accountSettingDefault.getInvoiceMain_isCashBoxOrderNumberActivated()) {

						tables.getList().add(new Table(EnumAndConst.TablesToSync.CashBoxes, company.getCompanyID()));
					}

					tables.getList().add(new Table(EnumAndConst.TablesToSync.CreditLines, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.PaymentTypesByCompanies, company.getCompanyID()));

					tables.getList().add(new Table(EnumAndConst.TablesToSync.Orders, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.OrderPreforms, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.PreliminaryListPrices, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.UserTrackByClients, company.getCompanyID()));

					tables.getList().add(new Table(EnumAndConst.TablesToSync.CompanyFiles, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.CompanyFilesByUsers, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.CompanyFileTypes, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.EmailToSendStocks, company.getCompanyID()));

					tables.getList().add(new Table(EnumAndConst.TablesToSync.DiscountByInvoice, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.ShippingCostByInvoice, company.getCompanyID()));

					tables.getList().add(new Table(EnumAndConst.TablesToSync.Warehouses, company.getCompanyID()));
					tables.getList().add(new Table(EnumAndConst.TablesToSync.WarehousesDetails, company.getCompanyID()));
					if(accountSettingDefault.getStockItem_isWarehouseByUserActivated()) {

						tables.getList().add(new Table(EnumAndConst.TablesToSync.WarehousesByUsers, company.getCompanyID()));
					}

					tables.getList().add(new Table(EnumAndConst.TablesToSync.ClientFilesByUsers, company.getCompanyID()));
				}

				// Catalog tables use each company's own catalogs from
				// CatalogProvider.GetAllVisible, not the catalog selected on screen.
				List<Catalog> catalogs = catalogProvider.GetAllVisible(company.getCompanyID());
		        
		        for (Catalog catalog : catalogs) {

					if(accountSettingDefault.getFalcon_isSyncByFiles()) {

						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockCategories, company.getCompanyID(), catalog.getCatalogID()));
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItems, company.getCompanyID(), catalog.getCatalogID()));
						if(accountSettingDefault.getFalcon_isStockItemRelationalActivated() || SessionManager.isTheFirstTimeLoginAccount) {

							tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItemRelationals, company.getCompanyID(), catalog.getCatalogID()));
						}
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItemHeaderFeatures));
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItemFeatures, company.getCompanyID(), catalog.getCatalogID()));
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.DiscountByStockItems));
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItemListPrices));
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItemListPriceDetails, company.getCompanyID(), catalog.getCatalogID()));
						tablesFiles.getList().add(new Table(true, catalog.getCatalogID(), EnumAndConst.TablesToSync.StockItemListPricesByClients));
						// CatalogStatistic is added for each catalog only when catalog statistics
						// are active for the account, read once before the try.
						if(isCatalogStatistic) {
							tablesFiles.getList().add(new Table(false, catalog.getCatalogID(), EnumAndConst.TablesToSync.CatalogStatistic));
						}

					} else {

						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockCategories, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItems, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemHeaderFeatures, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemFeatures, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.DiscountByStockItems, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemListPrices, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemListPriceDetails, company.getCompanyID(), catalog.getCatalogID()));
						tables.getList().add(new Table(EnumAndConst.TablesToSync.StockItemListPricesByClients, company.getCompanyID(), catalog.getCatalogID()));
						if(isCatalogStatistic) {
							tables.getList().add(new Table(EnumAndConst.TablesToSync.CatalogStatistic, company.getCompanyID(), catalog.getCatalogID()));
						}
					}
		        }
			}

			// isFirstTimeSync is passed only to PullAzureFiles. Pull has no matching argument.
			if(accountSettingDefault.getFalcon_isSyncByFiles()) {
				new APISyncProvider.PullAzureFiles(activity, tablesFiles, deviceUUID, isSyncToSend, isSyncToUpload, false, false, isFirstTimeSync).execute();
			} else {
				new APISyncProvider.Pull(activity, tables, deviceUUID, isSyncToSend, isSyncToUpload, false, false).execute();
			}

        } catch (Exception ex) {
        	new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncAll");
        }
    }
	
	/**
	 * Syncs after orders are created. When the syncTableNames setting is empty it runs a full
	 * syncAll with isFirstTimeSync true. Otherwise it pulls only the tables named in the setting,
	 * keyed by the current AccountManager company or catalog, and always through PullAzureFiles,
	 * whichever sync mode is set.
	 */
	public static void syncAllAfterCreateOrders(Activity activity, String deviceUUID, boolean isSyncToSend, boolean isSyncToUpload) {
		
		try {
			
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);
			// A null setting value throws here. The catch logs it, and no sync starts.
			if(accountSettingDefault.getFalcon_syncTableNames().equals("")) {
				syncAll(activity, deviceUUID, isSyncToSend, isSyncToUpload,true);
			} else {
				
				ObjectList<Table> tables = new ObjectList<>();
				// The regex [|] matches a literal pipe. Names that match no TablesToSync value,
				// including empty pieces from "A||B", are skipped. Example: "Orders|Clients"
				// yields Clients(false), ClientsByUser(false), Orders(false), then Clients(true).
				// Duplicates are kept.
				for(String itemsTable : accountSettingDefault.getFalcon_syncTableNames().split("[|]")){
				
					if(itemsTable.equals(EnumAndConst.TablesToSync.Administrators.toString()))
						tables.getList().add(new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.Administrators));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.AccountSettingValues.toString()))
							tables.getList().add(new Table(true, AccountManager.accountId, EnumAndConst.TablesToSync.AccountSettingValues));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.Users.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Users));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.AdministratorsByUsers.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.AdministratorsByUsers));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.Clients.toString()))
						tables.getList().add(new Table(true,AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.UsersScheduleByClients.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.UsersScheduleByClients));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.ClientsByUsersToDo.toString()))
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUsersToDo));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.ClientsByEmail.toString()))
							tables.getList().add(new Table(true,AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByEmail));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.ClientsByUser.toString()))
						tables.getList().add(new Table(true,AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUser));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.CashBoxes.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CashBoxes));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.CreditLines.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CreditLines));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.PaymentTypesByCompanies.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.PaymentTypesByCompanies));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.Orders.toString())) {
						// Naming Orders also brings in Clients and ClientsByUser, both with the
						// flag false, so the related client rows travel in the same pull as the
						// orders.
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUser));
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.Orders));
					} else if (itemsTable.equals(EnumAndConst.TablesToSync.OrderPreforms.toString())) {

						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByUser));
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.OrderPreforms));
					}
					else if (itemsTable.equals(EnumAndConst.TablesToSync.PreliminaryListPrices.toString()))
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.PreliminaryListPrices));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.UserTrackByClients.toString()))
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.UserTrackByClients));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.CompanyFiles.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFiles));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.CompanyFilesByUsers.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFilesByUsers));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.CompanyFileTypes.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.CompanyFileTypes));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.EmailToSendStocks.toString()))
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.EmailToSendStocks));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.DiscountByInvoice.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByInvoice));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByStockCategoriesByClients));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.ShippingCostByInvoice.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ShippingCostByInvoice));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.Warehouses.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Warehouses));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.WarehousesDetails.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.WarehousesDetails));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.WarehousesByUsers.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.WarehousesByUsers));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.ClientFilesByUsers.toString()))
						tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.ClientFilesByUsers));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.DiscountByClientsByStockItems.toString()))
						tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.DiscountByClientsByStockItems));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockCategories.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockCategories, AccountManager.companyId, AccountManager.catalogId));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItems.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItems, AccountManager.companyId, AccountManager.catalogId));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItemRelationals.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemRelationals, AccountManager.companyId, AccountManager.catalogId));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItemHeaderFeatures.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemHeaderFeatures));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItemFeatures.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemFeatures, AccountManager.companyId, AccountManager.catalogId));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.DiscountByStockItems.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.DiscountByStockItems));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItemListPrices.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPrices));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItemListPriceDetails.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPriceDetails, AccountManager.companyId, AccountManager.catalogId));
					else if(itemsTable.equals(EnumAndConst.TablesToSync.StockItemListPricesByClients.toString()))
						tables.getList().add(new Table(true, AccountManager.catalogId, EnumAndConst.TablesToSync.StockItemListPricesByClients));
				}
				
				// The last three boolean arguments are all false, including the header-features
				// flag.
				new APISyncProvider.PullAzureFiles(activity, tables, deviceUUID, isSyncToSend, isSyncToUpload, false, false, false).execute();
			}
			
		} catch (Exception ex) {
			// Errors are logged under the label syncAll, not this method's name.
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncAll");
		}
	}
	
	/**
	 * Pulls the three tables needed after an email-to-send request for the current company:
	 * Clients, ClientsByEmail and EmailToSendStocks. It always uses PullAzureFiles, whatever sync
	 * mode is set.
	 */
	public static void syncAllAfterCreateEmailToSendStocks(Activity activity, String deviceUUID, boolean isSyncToSend, boolean isSyncToUpload) {
		
		try {

			ObjectList<Table> tables = new ObjectList<>();
			tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.Clients));
			tables.getList().add(new Table(true, AccountManager.companyId, EnumAndConst.TablesToSync.ClientsByEmail));
			tables.getList().add(new Table(false, AccountManager.companyId, EnumAndConst.TablesToSync.EmailToSendStocks));
		
			new APISyncProvider.PullAzureFiles(activity, tables, deviceUUID, isSyncToSend, isSyncToUpload, false, false, false).execute();
		} catch (Exception ex) {
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncAllAfterCreateEmailToSendStocks");
		}
	}
	
	/**
	 * Pulls Users for every visible company. It differs from syncUsersFromLogin only in passing
	 * true as the seventh argument of PullAzureFiles and of Pull.
	 */
	public static void syncUsersFromAccountLogin(Activity activity, String deviceUUID) {
		
		ObjectList<Table> tables = new ObjectList<>();
		ObjectList<Table> tablesFiles = new ObjectList<>();
		
		try {

			List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllVisible(AccountManager.accountId);
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

			for (Company company : companies) {

				if(accountSettingDefault.getFalcon_isSyncByFiles()) {

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.Users));
				} else {

					tables.getList().add(new Table(EnumAndConst.TablesToSync.Users, company.getCompanyID()));
				}
			}

			if(accountSettingDefault.getFalcon_isSyncByFiles()) {
				new APISyncProvider.PullAzureFiles(activity, tablesFiles, deviceUUID, false, false, false, true, false).execute();
			} else {
				new APISyncProvider.Pull(activity, tables, deviceUUID, false, false, false, true).execute();
			}

		} catch (Exception ex) {
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncAll");
		}
	}
	
	/**
	 * Same Users-only pull as syncUsersFromAccountLogin but with false in that seventh argument.
	 * Errors are logged under the label syncAll.
	 */
	public static void syncUsersFromLogin(Activity activity, String deviceUUID) {
		
		ObjectList<Table> tables = new ObjectList<>();
		ObjectList<Table> tablesFiles = new ObjectList<>();
		
		try {

			List<Company> companies = new CompanyProvider(activity.getApplicationContext()).GetAllVisible(AccountManager.accountId);
			AccountSettingDefault accountSettingDefault = new AccountSettingDefault(activity, AccountManager.accountId);

			for (Company company : companies) {

				if(accountSettingDefault.getFalcon_isSyncByFiles()) {

					tablesFiles.getList().add(new Table(true, company.getCompanyID(), EnumAndConst.TablesToSync.Users));
				} else {

					tables.getList().add(new Table(EnumAndConst.TablesToSync.Users, company.getCompanyID()));
				}
			}

			if(accountSettingDefault.getFalcon_isSyncByFiles()) {
				new APISyncProvider.PullAzureFiles(activity, tablesFiles, deviceUUID, false, false, false, false, false).execute();
			} else {
				new APISyncProvider.Pull(activity, tables, deviceUUID, false, false, false, false).execute();
			}

		} catch (Exception ex) {
			new CustomError(activity.getApplicationContext(), LOG_TAG).RegError(ex, "syncAll");
		}
	}

	/**
	 * Requeues download entries off the main thread, then restarts the processor. It is an inner
	 * class so it can use SyncActivity.this for the application context, refreshDownloadStatus and
	 * the processor start.
	 */
	public class UpdateDownloadManagerStatus extends AsyncTask<Void, Integer, Void>{

		private ProgressDialog dialog;
		private Activity activity;
		private Context context;
		private String accountId;
		private CustomError log;
		private String msgErrors;
		
		/**
		 * Stores the activity for the dialog and the application context for the providers, and
		 * builds a logger with this class's LOG_TAG.
		 */
		public UpdateDownloadManagerStatus(Activity activity, String accountId){
			
			this.activity = activity;
			this.context = activity.getApplicationContext();
			this.accountId = accountId;
			this.log = new CustomError(context, LOG_TAG);
		}
		
		@Override
		protected void onPreExecute() {
			
			// The dialog is not cancelable, so it stays up until onPostExecute dismisses it on
			// either path.
			dialog = ProgressDialog.show(activity, null, "Preparando archivos para descarga", false, false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {
	            
				// Calls UpdateAllStatus twice for the account, pairing Error and then Process with
				// Pending. If the first call throws, the second is skipped.
				synchronized (this) {
				
					new DownloadManagerProvider(getApplicationContext()).UpdateAllStatus(accountId, EnumAndConst.DownloadManagerStatus.Error.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString());
					new DownloadManagerProvider(getApplicationContext()).UpdateAllStatus(accountId, EnumAndConst.DownloadManagerStatus.Process.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString());
				}
			
			} catch (Exception ex) {
				
				// A non-null msgErrors is what tells onPostExecute to take the failure path.
				msgErrors = "No se logro actualizar los archivos para descargar";
				log.RegError(ex, "UpdateDownloadManagerStatus.doInBackground");
			}
			
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void t) {
			
			if(msgErrors != null){
				
				dialog.setMessage(msgErrors);
		        // On failure the message stays on screen for 2000 ms. A separate thread sleeps and
		        // then dismisses the dialog, so the main thread is not blocked.
		        new Thread() {
		            public void run() {  
		            	
		                SystemClock.sleep(2000);
		                dialog.dismiss();
		            }  
		        }.start();
			
			} else{
				
				// This must run before the RUNNING write below. When no file remains,
				// refreshDownloadStatus writes STOP, and the later write leaves RUNNING as the
				// final status.
				refreshDownloadStatus();

				try {

					// RUNNING is written, then the processor is started as the account setting
					// selects. Exceptions here are discarded, and the dialog below is still
					// dismissed.
					new DownloadManagerProcessProvider(context).Update(EnumAndConst.DownloadManagerProcessStatus.RUNNING.toString(), "Proceso Descarga Segundo Plano Iniciado");
					if(new AccountSettingDefault(activity, AccountManager.accountId).getFalcon_isNewDownloadProcessActivated()) {

						new APISyncProvider().DownloadManagerNewProcessorStart(SyncActivity.this, AccountManager.accountId, false);

					} else {

						new APISyncProvider().DownloadManagerProcessorStart(SyncActivity.this, AccountManager.accountId);
					}

				} catch (Exception ex) { }

				dialog.dismiss();
			}
	    }
	}

	/**
	 * Company pager, its dot indicator and the list behind it. The list starts empty, so the size
	 * checks in onCreate and loadCompanies are safe before loading.
	 */
	ViewPager companiesViewPager;
	CirclePageIndicator companiesViewPagerIndicator;
	List<Company> companies = new ArrayList<Company>();

	/**
	 * Loads the account's companies and selects the first, binds them to the pager, requests file
	 * totals and installs the page listener. Selecting a page makes that company current in
	 * AccountManager, stores it as the default, requests totals and reloads catalogs.
	 */
	private void loadCompanies(String accountId) {

		try {
			companies = new CompanyProvider(getApplicationContext()).GetAllOrderByDefault(accountId);
			// With no companies the AccountManager company fields keep whatever values they held
			// before.
			if (companies.size() > 0) {
				AccountManager.companyId = companies.get(0).getCompanyID();
				AccountManager.companyName = companies.get(0).getName();
				AccountManager.companyLogo = companies.get(0).getLogo();
			}

			CompanyViewPagerAdapter companyViewPagerAdapter = new CompanyViewPagerAdapter(this, companies);

			companiesViewPager = (ViewPager)findViewById(R.id.syncActivity_vpCompanies);
			companiesViewPager.setAdapter(companyViewPagerAdapter);
			companiesViewPagerIndicator = (CirclePageIndicator)findViewById(R.id.syncActivity_cpiCompanies);
			companiesViewPagerIndicator.setViewPager(companiesViewPager);

			// Totals are requested before the listener is attached, so the initial selection is
			// counted once here.
			loadTablesFilesToSync();
			companiesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {

					companiesViewPagerIndicator.setCurrentItem(position);
					try {

						// The position indexes the same list given to the adapter. Replacing
						// companies without rebuilding the adapter would misalign them.
						Company company = companies.get(position);
						AccountManager.companyId = company.getCompanyID();
						AccountManager.companyName = company.getName();
						AccountManager.companyLogo = company.getLogo();

						// Saving the default makes GetAllOrderByDefault return this company first
						// next time, so the screen reopens on it.
						new CompanyProvider(getApplicationContext()).UpdateIsDefault(AccountManager.companyId);
						loadTablesFilesToSync();
						// Totals are requested once for the new company with the old catalogId,
						// then again inside loadCatalogs after catalogId is reset to the new
						// company's first catalog.
						loadCatalogs(companies.get(position).getCompanyID());

					} catch (Exception ex) {

						log.RegError(ex, "companiesViewPager.onPageSelected");
					}
				}

				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int position, float arg1, int arg2) {
				}
			});
		} catch (Exception ex) {

			log.RegError(ex, "loadCompanies");
		}
	}

	ViewPager catalogsViewPager;
	CirclePageIndicator catalogsViewPagerIndicator;
	List<Catalog> catalogs = new ArrayList<Catalog>();
	
	/**
	 * Same pattern as loadCompanies for the catalogs of one company. The first catalog becomes
	 * current in AccountManager, with id, name, image and money type. It builds a new adapter each
	 * time, requests file totals and installs a listener that switches the current catalog.
	 */
	private void loadCatalogs(String companyId) {

		try {
			catalogs = new CatalogProvider(getApplicationContext()).GetAllOrderByDefault(companyId);
			// With no catalogs the previous catalog fields remain, so the current catalog can
			// belong to another company.
			if (catalogs.size() > 0) {
				AccountManager.catalogId = catalogs.get(0).getCatalogID();
				AccountManager.catalogName = catalogs.get(0).getName();
				AccountManager.catalogImage = catalogs.get(0).getImage();
				AccountManager.catalogMoneyTypeId = catalogs.get(0).getMoneyTypeId();
			}

			CatalogViewPagerAdapter catalogViewPagerAdapter = new CatalogViewPagerAdapter(this, catalogs);

			catalogsViewPager = (ViewPager)findViewById(R.id.syncActivity_vpCatalogs);
			catalogsViewPager.setAdapter(catalogViewPagerAdapter);
			catalogsViewPagerIndicator = (CirclePageIndicator)findViewById(R.id.syncActivity_vpiCatalogs);
			catalogsViewPagerIndicator.setViewPager(catalogsViewPager);
			// The indicator is told to redraw because this method runs again on each company
			// change with a new list.
			catalogsViewPagerIndicator.notifyDataSetChanged();

			loadTablesFilesToSync();
			catalogsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageSelected(int position) {

					catalogsViewPagerIndicator.setCurrentItem(position);
					try {

						// Like the company listener, it makes the catalog current, stores it as
						// the default and requests totals. Catalogs of other companies are not
						// reloaded.
						Catalog catalog = catalogs.get(position);
						AccountManager.catalogId = catalog.getCatalogID();
						AccountManager.catalogName = catalog.getName();
						AccountManager.catalogImage = catalog.getImage();
						AccountManager.catalogMoneyTypeId = catalog.getMoneyTypeId();

						new CatalogProvider(getApplicationContext()).UpdateIsDefault(catalog.getCatalogID());
						loadTablesFilesToSync();
					} catch (Exception ex) {

						log.RegError(ex, "catalogsViewPager.onPageSelected");
					}
				}

				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int position, float arg1, int arg2) {
				}
			});
		} catch (Exception ex) {

			log.RegError(ex, "loadCatalogs");
		}
	}

	/**
	 * Redraws the download panel from the provider counts. The image shows pause only when entries
	 * remain and the downloader reports running. Otherwise it shows play and writes STOP. It also
	 * fills the remaining and error counters.
	 */
	private void refreshDownloadStatus(){
		
		try {

			CustomFindByView customFindByView = new CustomFindByView(SyncActivity.this);
			DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(getApplicationContext());
			Integer totalPending = downloadManagerProvider.GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Pending.toString());
			Integer totalInProcess = downloadManagerProvider.GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Process.toString());
			// Remaining counts both Pending and Process entries. Example: 2 pending plus 1 in
			// process shows 3. With a running downloader the image shows pause. With 0 and 0 it
			// shows play and STOP is written, even if the downloader was running.
			int totalRemaining = totalPending + totalInProcess;

			ImageView imgPlay = customFindByView.getImageView(R.id.syncActivity_imgPlayDownloadManagerProcess);
			// Checked for null because refreshDownloadStatus also runs from
			// UpdateDownloadManagerStatus and onResume, where the view may not exist, for example
			// after onCreate returned early.
			if (imgPlay != null) {

				boolean isProcessing = totalRemaining > 0;
				if (isProcessing && new DownloadManagerProcessProvider(getApplicationContext()).IsDownloaderRunning()) {

					imgPlay.setImageResource(R.drawable.ic_pause_white);
				} else {
					imgPlay.setImageResource(R.drawable.ic_play_arrow_white);
					new DownloadManagerProcessProvider(getApplicationContext()).Update(EnumAndConst.DownloadManagerProcessStatus.STOP.toString(), "Proceso Finalizado");
				}
			}
			
			TextView txtPending = customFindByView.getTextView_textInfoMedium(R.id.syncActivity_txtPending);
			txtPending.setText(String.valueOf(totalRemaining));
			
			TextView txtErrors = customFindByView.getTextView_textInfoMedium(R.id.syncActivity_txtErrors);
			downloadManagerProvider = new DownloadManagerProvider(getApplicationContext());
			// Errors are counted separately and are not part of the remaining total.
			Integer totalError = downloadManagerProvider.GetTotal(AccountManager.accountId, EnumAndConst.DownloadManagerStatus.Error.toString());
			txtErrors.setText(String.valueOf(totalError));
		} catch (Exception ex) {
			
			log.RegError(ex, "refreshDownloadStatus");
		}
	}
	
	/**
	 * Counters refresh on every return to the screen, including right after onCreate, because
	 * onResume always follows it. The views are already inflated then.
	 */
	@Override
	public void onResume() {
		
		refreshDownloadStatus();
		super.onResume();
	}
}
