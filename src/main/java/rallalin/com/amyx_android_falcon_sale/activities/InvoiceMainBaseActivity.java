/*
 * Hosts the invoice screen inside a sliding-menu activity: it places an InvoiceMainFragment in the
 * content area, sets up the slide-out panel, and builds a circular menu dialog whose entries
 * depend on the catalog license, the user's sales goal and two account settings. Every toolbar id
 * and every circle-menu position goes through optionsItemSelected, which opens screens, runs syncs
 * or shows pop-up dialogs. The commission and stock-item relational pop-ups fill their lists
 * through the nested AsyncTask classes, which query local providers or APISyncProvider in the
 * background and then update the list or re-run InvoiceMainActivity's loaders. The relational
 * pop-up keeps its views, activity and search mode in static fields so that its listeners and
 * loadStockItemRelationals work on the same dialog; it must be opened before a load task posts
 * results. The circle menu dialog and several one-shot refresh flags are stored in SessionManager.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.R;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemCommissionByUserAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemRelationalSimpleAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralNotFoundException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomMsg;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AdministratorProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.ClientProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.LicenseProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemRelationalProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.UserProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemCommissionByUser;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemRelational;
import rallalin.com.amyx_android_falcon_sale.entities.User;
import rallalin.com.amyx_android_falcon_sale.webproviders.APISyncProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zhy.view.CircleMenuLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses pass a string resource id to the constructor; onCreate applies it with setTitle
 * before the rest of the screen is built.
 */
public class InvoiceMainBaseActivity extends SlidingFragmentActivity{
    private static String searchText = "";
    /**
     * Search mode of the relational pop-up. Each opening of the pop-up resets it to ByDescription,
     * and the two radio buttons change it. It is static so that the button listeners and the task
     * constructor read the choice made last.
     */
    private static EnumAndConst.StockItemRelationalTypeSearch stockItemRelationalTypeSearch;
    /**
     * These four statics point at the relational pop-up opened most recently.
     * popUpStockItemRelationalSection assigns them, and the search, cancel and
     * loadStockItemRelationals.onPostExecute code reads them.
     */
    private static TextView stockItemRelationalPopUp_txtSearch;
    private static ListView stockItemRelationalPopUp_list;
    private static Activity stockItemRelationalPopUp_activity;
    private static StockItemRelationalSimpleAdapter stockItemRelationalPopUp_simpleAdapter;
	/**
	 * Ids 0 to 5 equal the array positions of the fixed circle-menu entries set up in onCreate, so
	 * the position reported by a circle click is also the case label in optionsItemSelected. For
	 * example, position 1 is the client-visit entry and matches
	 * CIRCLE_TRACKING_GPS_POINT_CLIENT_BUTTON_ID.
	 */
	protected static final int CIRCULAR_BACK_BUTTON_ID = 0;
	protected static final int CIRCLE_CLIENT_BUTTON_ID = 2;
	protected static final int CIRCLE_INVOICE_MANAGER_BUTTON_ID = 3;
	protected static final int CIRCLE_SYNC_BUTTON_ID = 4;
	protected static final int CIRCLE_BUTTON_CONFIG_ID = 5;
	protected static final int CIRCLE_TRACKING_GPS_POINT_CLIENT_BUTTON_ID = 1;
	/**
	 * Toolbar ids start at 10. With at most four optional circle entries, circle positions run
	 * from 0 to 9, so they never reach a toolbar case in the shared switch.
	 */
	protected static final int TOOLBAR_SEARCH_VIEW_MAIN_ID = 10;
	/**
	 * The ids 6 to 9 are values stored in mItemActivated, not menu positions. No outer case in
	 * optionsItemSelected uses them, so the position of an optional entry always reaches the
	 * default branch.
	 */
	protected static final int CIRCLE_CATALOG_ID = 6;
	protected static final int CIRCLE_BUTTON_TROPHY_ID = 7;
	protected static final int CIRCLE_CLIENT_SUMMARY_BUTTON_ID = 8;
    protected static final int CIRCLE_CLIENT_BY_STOCK_ITEM_COMPARE_BUTTON_ID = 9;
    protected static final int TOOLBAR_CIRCLE_MENU_ID = 11;
    protected static final int TOOLBAR_COMMISSION_MENU_ID = 12;
    protected static final int TOOLBAR_TRANSPORT_AND_BRANCH_OFFICE_MENU_ID = 13;
    protected static final int TOOLBAR_STOCK_ITEM_RELATIONAL_ID = 14;
    protected static final int TOOLBAR_STOCK_ITEM_BONUS_ID= 16;
    protected static final int TOOLBAR_STOCK_ITEM_CLEAR_ID= 15;

	private static String LOG_TAG= "InvoiceMainBaseActivity";
	/**
	 * Created at the start of onCreate. The catch blocks in lifecycle and menu handlers rely on it
	 * being set by then.
	 */
	CustomError log;

	/**
	 * In onCreate this is either a new fragment or the one the fragment manager restored after
	 * recreation.
	 */
	protected InvoiceMainFragment mFrag;
	private int mTitleRes;

	/**
	 * Set in onCreate. It selects the phone or tablet layouts and the width of the slide-out
	 * panel.
	 */
	private boolean isPhone=false;
	public static final int SIGNATURE_ACTIVITY = 20;

    //declaracion para menu circular
    private int[] mItemImgs;
    private String[] mItemTexts;
    /**
     * Number of fixed circle entries, at positions 0 to 5. A position p at or above this value
     * refers to mItemActivated.get(p - mItemLength).
     */
    protected int mItemLength = 6;
    /**
     * Holds the optional circle entries in the order onCreate adds them: catalog, trophy, client
     * summary, then compare. That order fixes their positions. For example, if only trophy and
     * compare are enabled, the list is [7, 9], trophy sits at position 6 and compare at position
     * 7.
     */
    protected List<Integer> mItemActivated = new ArrayList<Integer>();
    private static CircleMenuLayout mCircleMenuLayout;

	public InvoiceMainBaseActivity(int titleRes){
		mTitleRes=titleRes;
	}
	/**
	 * Passes the base context through CustomLocaleHelper with language code "es" before the
	 * activity uses it. Resource lookups in this activity go through the context that helper
	 * returns.
	 */
	protected void attachBaseContext(Context newBase) {
		String languageToLoad  = "es";
		super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, languageToLoad));
	}

	@Override
    public void onBackPressed() {
		// Which screen appears after back depends on whether a catalog is selected and on who
		// launched this activity. Any exception is logged, and if it happens before
		// super.onBackPressed the activity stays open.
		try{
			if(AccountManager.catalogId != null) {
				Bundle extras = getIntent().getExtras();

				// Launchers that want a plain return put "callBy" = "CatalogMainBaseActivity" in
				// the intent. Other callers get a login screen started before this activity
				// closes.
				if (extras!= null && extras.getString("callBy").equals("CatalogMainBaseActivity")) {
					super.onBackPressed();
				}else{
					// The catalog setting chooses between the default login screen and the regular
					// login screen.
					Intent intent = SessionManager.catalogSettingDefault.getGeneralSetting_showDefaultLogin() ?
							new Intent(this,LoginDefaultActivity.class) :
                            new Intent(this,LoginActivity.class);
					startActivity(intent);
					super.onBackPressed();
				}
			}else{
				// Without a catalog, it always goes to the default login. The intent is started
				// from the application context, which is not an Activity, so
				// FLAG_ACTIVITY_NEW_TASK is added.
				Intent intent = new Intent(getApplicationContext(), LoginDefaultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
				super.onBackPressed();
			}
		}catch (Exception e){
			log.RegError(e,"onBackPressed");
		}
    }

    @Override
    public void onResume() {
		super.onResume();
		try{
			// InvoiceMainActivity's shared resume logic runs first. After it, two one-shot
			// SessionManager flags are consumed.
			InvoiceMainActivity.onResumeAction(this);

			// The flag is cleared once the three spacers are applied, so the margin adjustment
			// runs once per request, not on every resume.
			if(SessionManager.invoiceMain_refreshButtonBottomMargin){
				CustomFindByView customFindByView=new CustomFindByView(this);
				customFindByView.setShowBottomSpacer(R.id.invoiceMainFragment_txtBottomLeftSpacer);
				customFindByView.setShowBottomSpacer(R.id.invoiceMainFragment_txtBottomRightSpacer);
				customFindByView.setShowBottomSpacer(R.id.invoiceClientFragment_txtBottomSpacer);
				SessionManager.invoiceMain_refreshButtonBottomMargin = false;
			}
			if(SessionManager.isRefreshStockOnCatalogMainBaseResume){

				// The flag is reset before the tasks start, so a quick second resume does not
				// start another pair of loads.
				SessionManager.isRefreshStockOnCatalogMainBaseResume=false;

				new InvoiceMainActivity.loadTotalToPay(this).execute();
				// Reloads the stock list with empty search text in name mode, together with the
				// total to pay.
				new InvoiceMainActivity.loadStocks(this,"", EnumAndConst.StockItemTypeSearch.ByName).execute();
			}
		}catch (Exception e){
			log.RegError(e,"onResume");
		}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The logger is created before the try block so that its catch can log any setup failure.
		// An exception aborts the rest of onCreate, including the circle menu set up below.
		log = new CustomError(getApplicationContext(), LOG_TAG);

		try{
			isPhone = SessionManager.isPhone(getApplicationContext());

			setTitle(mTitleRes);

			// The offers-only filter is switched off every time this screen is created.
			SessionManager.showOnlyOffers=false;

			// The behind view is the slide-out panel. Its layout must contain
			// invoiceClientFragment_llMain, which receives the fragment below.
			if(isPhone)
				setBehindContentView(R.layout.invoice_client_fragment_phone);
			else
				setBehindContentView(R.layout.invoice_client_fragment);

			// On first creation the fragment is added. After recreation the fragment manager has
			// already restored it, so it is looked up to avoid adding a second copy.
			if (savedInstanceState == null) {
				FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
				mFrag = new InvoiceMainFragment();
				t.replace(R.id.invoiceClientFragment_llMain, mFrag);
				t.commit();
			} else {
				mFrag = (InvoiceMainFragment)this.getSupportFragmentManager().findFragmentById(R.id.invoiceClientFragment_llMain);
			}

	        SlidingMenu sm = getSlidingMenu();
	        sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setShadowDrawable(R.drawable.shadow);
	       	sm.setFadeDegree(0.35f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// Phones keep 100 pixels of content visible beside the panel; tablets open it to three
			// quarters of the width. For example, a 1080 px phone gives 980 and a 1280 px tablet
			// gives 960.
			if(isPhone)
				sm.setBehindWidth(displayMetrics.widthPixels-100);
			else
				sm.setBehindWidth(displayMetrics.widthPixels*3/4);

	        // The home button is shown with the launcher icon. optionsItemSelected maps
	        // android.R.id.home to toggle(), so this button opens and closes the panel.
	        ActionBar actionBar = getSupportActionBar();
	        if (actionBar != null) {
				SessionManager.setActivityTitle(this, actionBar);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayShowHomeEnabled(false);
	            actionBar.setHomeAsUpIndicator(R.drawable.ic_launcher);
	        }
            try{
					// The catalog entry is added only when a catalog-application license exists
					// for the account and is linked. GeneralNotFoundException means there is no
					// license, so the entry is simply left out.
					if(new LicenseProvider(getApplicationContext()).GetByApplication(new EnumAndConst().catalogApplication,AccountManager.accountId).isLinked()){
						mItemActivated.add(CIRCLE_CATALOG_ID);
					}
				}
				catch (GeneralNotFoundException e){

				}

			try{
				// The trophy entry is added only on non-phone devices and only when the current
				// user's sales goal is above zero. A GeneralException from the provider leaves it
				// out without an error.
				if(!SessionManager.isPhone(getApplicationContext())){
					User user=new UserProvider(getApplicationContext()).GetByPK(AccountManager.companyId,AccountManager.username);
					if(user!=null && user.getSalesGoal()>0){
						mItemActivated.add(CIRCLE_BUTTON_TROPHY_ID);
					}
				}
			}catch (GeneralException e){
			}

			// Two account settings switch the client-summary and client-by-stock-item-compare
			// entries on or off. They are appended after the license and sales-goal checks, which
			// fixes their later positions.
			AccountSettingDefault accountSettingDefault=new AccountSettingDefault(getApplicationContext(), AccountManager.AccountId(getApplicationContext()));
			if(accountSettingDefault.getFalcon_isClientSummaryActivated()){
				mItemActivated.add(CIRCLE_CLIENT_SUMMARY_BUTTON_ID);
			}
            if(accountSettingDefault.getFalcon_clientByStockItemCompareActivated()){
                mItemActivated.add(CIRCLE_CLIENT_BY_STOCK_ITEM_COMPARE_BUTTON_ID);
            }

			// Both arrays are sized for the six fixed entries plus the optional ones, so indexes
			// mItemLength and up are free for the loop below.
			mItemTexts = new String[mItemLength + mItemActivated.size()];
			mItemImgs = new int[mItemLength + mItemActivated.size()];
			// Each fixed entry is stored at the index equal to its CIRCLE_* id, for example
			// settings at 5 = CIRCLE_BUTTON_CONFIG_ID. That keeps position and case label the
			// same.
			mItemImgs[5] = R.drawable.ic_action_settings;
			mItemTexts[5] = getString(R.string.invoiceMainBaseActivity_msg_configuration);

			mItemImgs[2] = R.drawable.ic_action_user_group;
			mItemTexts[2] = getString(R.string.invoiceMainBaseActivity_msg_clients);

			mItemImgs[3] = R.drawable.ic_action_shopping;
			mItemTexts[3] = getString(R.string.invoiceMainBaseActivity_msg_invoicesHistory);

			mItemImgs[4] = R.drawable.ic_action_refresh;
			mItemTexts[4] = getString(R.string.invoiceMainBaseActivity_msg_sync);

			mItemImgs[1] = R.drawable.ic_check_orders;
			mItemTexts[1] = getString(R.string.invoiceMainBaseActivity_msg_clientVisit);

			mItemImgs[0] = R.drawable.ic_action_back;
			mItemTexts[0] = getString(R.string.invoiceMainBaseActivity_msg_leave);

			// Optional entries fill index mItemLength + i in mItemActivated order. With [6, 8],
			// the catalog icon goes to index 6 and client summary to index 7.
			for (int i = 0; i < mItemActivated.size(); i++) {
				switch (mItemActivated.get(i)){
					case CIRCLE_CATALOG_ID:
						mItemImgs[mItemLength + i] = R.drawable.ic_action_category;
						mItemTexts[mItemLength + i] = getString(R.string.invoiceMainBaseActivity_msg_catalog);
						break;
					case CIRCLE_BUTTON_TROPHY_ID:
						mItemImgs[mItemLength + i] = R.drawable.ic_action_trophy;
						mItemTexts[mItemLength + i] = getString(R.string.invoiceMainBaseActivity_msg_salesGoal);
						break;
					case CIRCLE_CLIENT_SUMMARY_BUTTON_ID:
						mItemImgs[mItemLength + i] = R.drawable.ic_action_user_group;
						mItemTexts[mItemLength + i] = getString(R.string.invoiceMainBaseActivity_msg_client_summary);
						break;
					case CIRCLE_CLIENT_BY_STOCK_ITEM_COMPARE_BUTTON_ID:
						mItemImgs[mItemLength + i] = R.drawable.ic_action_menu;
						mItemTexts[mItemLength + i] = getString(R.string.invoiceMainBaseActivity_msg_client_by_stock_item_compares);
						break;
				}
			}

			// A new dialog is built on each onCreate and stored in SessionManager, where the
			// TOOLBAR_CIRCLE_MENU_ID case shows it.
			SessionManager.invoiceMainCircleMenuDialog = new Dialog(InvoiceMainBaseActivity.this);
			SessionManager.invoiceMainCircleMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The transparent background and right gravity let the circular layout float at the
			// right edge without a dialog frame.
			SessionManager.invoiceMainCircleMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			SessionManager.invoiceMainCircleMenuDialog.getWindow().setGravity(Gravity.RIGHT);

			if(isPhone)
				SessionManager.invoiceMainCircleMenuDialog.setContentView(R.layout.invoice_main_stock_grid_circle_menu_layout_phone);
			else
				SessionManager.invoiceMainCircleMenuDialog.setContentView(R.layout.invoice_main_stock_grid_circle_menu_layout);


			mCircleMenuLayout = (CircleMenuLayout)SessionManager.invoiceMainCircleMenuDialog.findViewById(R.id.invoiceMainStockGridCircleMenuLayout_menuLayout);
			mCircleMenuLayout.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

			// Set data
			mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
			// Set Listener
			mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
				@Override
				public void itemClick(View view, int pos)
				{
					SessionManager.invoiceMainCircleMenuDialog.dismiss();
					optionsItemSelected(pos);
				}
				@Override
				public void itemCenterClick(View view)
				{
					// A click on the center only closes the menu.
					SessionManager.invoiceMainCircleMenuDialog.dismiss();
				}
			});

		}catch (Exception e){
			log.RegError(e,"onCreate");
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Toolbar ids are forwarded to the same dispatcher that circle-menu positions use.
		return optionsItemSelected(item.getItemId());
    }
    /**
     * One switch serves android.R.id.home, the toolbar ids and the circle positions. It always
     * returns true, even when an action fails; failures are logged.
     */
    public boolean optionsItemSelected(int id) {
		try{
			switch (id) {
				case android.R.id.home:
					toggle();
					break;
				case TOOLBAR_COMMISSION_MENU_ID:
					// Commission data comes from APISyncProvider, so without a network only a
					// toast is shown.
					if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainBaseActivity_msg_conextionNotFound), Toast.LENGTH_LONG).show();
					}
					else{
						popUpCommission(this);
					}
					break;
                case TOOLBAR_STOCK_ITEM_RELATIONAL_ID:
                    popUpStockItemRelationalSection(this);
                    break;
                // After the user confirms, every stock item of the current catalog loses its
                // to-buy mark, and the stock list, info and total are reloaded.
                case TOOLBAR_STOCK_ITEM_CLEAR_ID:
						final Activity activity = this;
						new AlertDialog.Builder(this)
							.setTitle(getString(R.string.invoiceMainActivity_msg_stockItemTitle))
							.setMessage(getString(R.string.invoiceMainActivity_msg_clearStockItemConfirm))
							.setPositiveButton(getString(R.string.invoiceMainActivity_msg_acceptBtn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									try {
										// The dialog click already runs on the UI thread, so this
										// block runs at once. The provider call therefore
										// completes before the three loaders start.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													StockItemProvider sip = new StockItemProvider(activity);
													sip.ClearAllIsToBuy(AccountManager.catalogId);

                                                    // Reloading with InvoiceMainActivity's current
                                                    // search text and mode keeps whatever filter the
                                                    // user had applied.
                                                    new InvoiceMainActivity.loadStocks(activity, InvoiceMainActivity.searchText, InvoiceMainActivity.stockItemTypeSearch).execute();
                                                    new InvoiceMainActivity.loadInfo(activity).execute();
                                                    new InvoiceMainActivity.loadTotalToPay(activity).execute();
												} catch (Exception e) {
													// A failure inside the block is logged at info level
													// through a new logger, not the activity's error
													// logger.
													CustomError log = new CustomError(getApplicationContext(), LOG_TAG);
													log.RegInfo(e, "optionsItemSelected");
												}
											}
										});
									} catch (Exception e) {
										log.RegError(e, "optionsItemSelected");
									}
								}
							}).setNegativeButton(getString(R.string.invoiceMainActivity_msg_cancelBtn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
					break;
                case TOOLBAR_STOCK_ITEM_BONUS_ID:
                    final Activity activityToolBarStockItemBonus = this;
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.invoiceMainActivity_msg_stockItemBonusTitle))
                            .setMessage(getString(R.string.invoiceMainActivity_msg_wantToCheckStockItemBonuses))
                            .setPositiveButton(getString(R.string.invoiceMainActivity_msg_yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
												// Only the positive answer opens the bonuses pop-up;
												// the negative answer just closes the dialog.
												InvoiceMainActivity.popUpStockItemBonusesSection(activityToolBarStockItemBonus);
                                            } catch (Exception e) {
                                                log.RegError(e, "optionsItemSelected");
                                            }
                                        }
                                    }).setNegativeButton(getString(R.string.invoiceMainActivity_msg_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .show();
                    break;
                case TOOLBAR_TRANSPORT_AND_BRANCH_OFFICE_MENU_ID:
                    // Needs a network. The cached transport dialog reference in
                    // InvoiceMainActivity is set to null before the update task starts.
                    if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
                        Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainBaseActivity_msg_conextionNotFound), Toast.LENGTH_LONG).show();
                    }
                    else{
						InvoiceMainActivity.transportSectionDialog = null;
                        new APISyncProvider.UpdatedTransportAndBranchOffices(this).execute();
                    }
                    break;
				case TOOLBAR_SEARCH_VIEW_MAIN_ID:
					// Shows the search bar of the fragment, focuses its text field and forces the
					// soft keyboard open.
					LinearLayout llSearchStockItems=(LinearLayout)findViewById(R.id.invoiceMainFragment_llSearchStockItems);
					llSearchStockItems.setVisibility(View.VISIBLE);
					EditText txtSearch=(EditText)findViewById(R.id.invoiceMainFragment_txtSearch);
					txtSearch.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(txtSearch,InputMethodManager.SHOW_FORCED);
					break;
				case TOOLBAR_CIRCLE_MENU_ID:
					// The dialog exists only if onCreate got as far as creating it, hence the null
					// check.
					if(SessionManager.invoiceMainCircleMenuDialog != null)
						SessionManager.invoiceMainCircleMenuDialog.show();
					break;
				case CIRCLE_CLIENT_BUTTON_ID:
					Intent intent = new Intent(this, ClientManagerActivity.class);
					// The extra tells ClientManagerActivity that it was opened from this screen.
					intent.putExtra("isCallingByOrderFragmentActivity", true);
					startActivity(intent);
					break;
				case CIRCLE_TRACKING_GPS_POINT_CLIENT_BUTTON_ID:
					startActivity(new Intent(this, TrackingHistoryByClientActivity.class));
					break;
				case CIRCLE_INVOICE_MANAGER_BUTTON_ID:
					startActivity(new Intent(this, InvoiceHistoryActivity.class));
					break;
				case CIRCLE_SYNC_BUTTON_ID:
			        if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
						Toast.makeText(getApplicationContext(), getString(R.string.invoiceMainBaseActivity_msg_conextionNotFound), Toast.LENGTH_LONG).show();
					}else{
						// If a SyncActivity is already recorded in SessionManager, only its
						// intent's "callBy" extra is updated and no new one is started. In both
						// cases this activity then finishes.
						if(SessionManager.syncActivity == null) {
							Intent intentSync = new Intent(this, SyncActivity.class);
							intentSync.putExtra("callBy", "InvoiceMainBaseActivity");
							startActivity(intentSync);
						}
						else {
							SessionManager.syncActivity.getIntent().putExtra("callBy", "InvoiceMainBaseActivity");
						}
						finish();
					}
					break;
				case CIRCULAR_BACK_BUTTON_ID:
					onBackPressed();
					break;
				case CIRCLE_BUTTON_CONFIG_ID:
					// Devices flagged as testing devices open the settings directly. Other devices
					// must first pass the administrator login dialog.
					if(new CustomTelephonyManager().GetIsTestingDevice(getApplicationContext())) {
						Intent intentSetting = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
						intentSetting.putExtra("CalledBy", "InvoiceMain");
						startActivity(intentSetting);
					}
					else {
						final Dialog login = new Dialog(this);

						if (isPhone)
							login.setContentView(R.layout.login_dialog_phone);
						else
							login.setContentView(R.layout.login_dialog);
						CustomFindByView customFindByView = new CustomFindByView(login, this);

						customFindByView.getButtonCustom(R.id.LoginDialog_btnCancel);
						Button accept = customFindByView.getButtonCustom(R.id.LoginDialog_btnLogin);
						accept.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								EditText txtUsername = (EditText) customFindByView.getTextView_custom(R.id.LoginDialog_txtUsername);
								EditText txtPassword = (EditText) customFindByView.getTextView_custom(R.id.LoginDialog_txtPassword);
								try{
									AdministratorProvider administratorProvider = new AdministratorProvider(getApplicationContext());
									// On successful authentication the settings screen opens and
									// the dialog closes. When Authenticate returns false, nothing
									// happens here. An exception shows its message in a toast.
									if (administratorProvider.Authenticate(getApplicationContext(), AccountManager.accountId,txtUsername.getText().toString(), txtPassword.getText().toString())){
										Intent intentSetting = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
										intentSetting.putExtra("CalledBy", "InvoiceMain");
										startActivity(intentSetting);
										login.dismiss();
									}
								}
								catch(Exception e){
									Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								}							}
						});
						LoginActivity.showAuthenticateDialog(login, accept, true);
					}
					break;
				default:
					// Positions after the fixed circle items belong to the optional items
					if(id >= mItemLength){
						// Translates a circle position back to the optional id. For example, with
						// mItemActivated [6, 8], position 7 gives index 1 and so
						// CIRCLE_CLIENT_SUMMARY_BUTTON_ID. An unknown id below mItemLength matches
						// no case and does nothing.
						switch (mItemActivated.get(id - mItemLength)){
							case CIRCLE_CLIENT_SUMMARY_BUTTON_ID:
								try{
									if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
										Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
									}else{
										startActivity(new Intent(getApplicationContext(), ClientSummaryActivity.class));
									}
								}
								catch(Exception e){
									log.RegError(e,"optionsItemSelected");
									Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								}
								break;
							case CIRCLE_CLIENT_BY_STOCK_ITEM_COMPARE_BUTTON_ID:
								try{
									if(!CustomNetwork.isNetworkAvailable(getApplicationContext())){
										Toast.makeText(getApplicationContext(), getString(R.string.catalogMainBaseActivity_msg_dontConexion), Toast.LENGTH_LONG).show();
									}else {
										// The comparison needs a client already selected for
										// buying in the current company. Otherwise a message asks
										// for one.
										if(new ClientProvider(getApplicationContext()).GetSelectedToBuy(AccountManager.CompanyId(getApplicationContext()))!=null) {
											Intent intentClientByStockItemCompareActivity=new Intent(getApplicationContext(), ClientByStockItemCompareActivity.class);
											startActivity(intentClientByStockItemCompareActivity);
										}
										else{
											CustomMsg.showMsg(this,"Comparación","El cliente es requerido para continuar");
										}
									}
								}
								catch(Exception e){
									log.RegError(e,"optionsItemSelected");
									Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
								}
								break;
							case CIRCLE_CATALOG_ID:
								Bundle extras = getIntent().getExtras();
								// When the catalog screen launched this one, finishing returns to
								// it. Otherwise the catalog is started with "callBy" set to this
								// class.
								if (extras!= null && extras.getString("callBy").equals("CatalogMainBaseActivity")) {
									finish();
								}else{
									Intent intentCatalog = new Intent(this, CatalogMainActivity.class);
									intentCatalog.putExtra("callBy", "InvoiceMainBaseActivity");
									startActivity(intentCatalog);
								}
								break;
							case CIRCLE_BUTTON_TROPHY_ID:
								try {
									// The user is read again to get the current sales goal for the
									// pop-up. A GeneralException is ignored, so no pop-up appears.
									User user = new UserProvider(getApplicationContext()).GetByPK(AccountManager.companyId, AccountManager.username);
									CatalogMainBaseActivity.popUpSaleGoal(this, user.getSalesGoal());
								}catch (GeneralException e){
								}
								break;
							default:
								break;
						}
					}
					break;
			}
		}catch (Exception e){
			log.RegError(e,"onOptionsItemSelected");
		}
		return true;
    }

    /**
     * Builds the commission dialog and its leave button, and wires a row click that opens a
     * sales-goal style summary for that row. It then shows the dialog and starts
     * loadStockItemCommissionByUsers, which fills the list view.
     */
    private void popUpCommission(final Activity activity){
        try {
            final Dialog commissionSectionDialog = new Dialog(activity);
            commissionSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            commissionSectionDialog.getWindow().setGravity(Gravity.CENTER);
            if (SessionManager.isPhone(activity.getApplicationContext()))
                commissionSectionDialog.setContentView(R.layout.stock_item_commission_by_user_activity_phone);
            else
                commissionSectionDialog.setContentView(R.layout.stock_item_commission_by_user_activity);
            CustomFindByView customFindByView = new CustomFindByView(commissionSectionDialog, this);
            customFindByView.getTextView_labelGridSmall(R.id.stockItemCommissionByUserActivity_lbHeaderName);
            customFindByView.getTextView_labelGridSmall(R.id.stockItemCommissionByUserActivity_lbCommission);
            customFindByView.getTextView_labelGridSmall(R.id.stockItemCommissionByUserActivity_lbMeta);

            Button btnLeave = customFindByView.getButtonMedium(R.id.stockItemCommissionByUserActivity_btnLeave);
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commissionSectionDialog.dismiss();
                }
            });

            ListView llStockItems = (ListView) commissionSectionDialog.findViewById(R.id.stockItemCommissionByUserActivity_lvStockItems);
            llStockItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item at the clicked position is the StockItemCommissionByUser
                    // shown in that row.
                    StockItemCommissionByUser stockItemCommissionByUser = (StockItemCommissionByUser) parent.getItemAtPosition(position);
                    try {
                        final Dialog saleGoalSectionDialog = new Dialog(activity);
                        saleGoalSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        saleGoalSectionDialog.getWindow().setGravity(Gravity.CENTER);
                        if (SessionManager.isPhone(activity.getApplicationContext()))
                            saleGoalSectionDialog.setContentView(R.layout.user_sales_goal_layout);
                        else
                            saleGoalSectionDialog.setContentView(R.layout.user_sales_goal_layout);
                        CustomFindByView customFindByView = new CustomFindByView(saleGoalSectionDialog, activity);
                        EnumAndConst enumAndConst = new EnumAndConst();
                        // The goal label shows the currency symbol of the configured money type
                        // followed by the formatted meta amount.
                        customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtCurvedTextSalesGoal).setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatQuantityToString(stockItemCommissionByUser.getMeta()));

                        // The percentage is commission divided by meta, times 100, truncated to an
                        // int. For example, commission 250 and meta 1000 give 25. A meta of zero
                        // or less leaves it at 0, which avoids dividing by zero.
                        int percentage = 0;
                        if ((stockItemCommissionByUser.getMeta()) > 0)
                            percentage = (int) (((stockItemCommissionByUser.getCommission() / (stockItemCommissionByUser.getMeta() * 1.0)) * 100));
                        ProgressBar pb = (ProgressBar) saleGoalSectionDialog.findViewById(R.id.userSalesGoalLayout_circleProgressBar);
                        // ProgressBar clamps the value to its range, while the text label below
                        // shows the unclamped percentage, for example 150%.
                        pb.setProgress(percentage);

                        customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtPercentage).setText(String.valueOf(percentage) + "%");

                        customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtTotalPaid).setText(enumAndConst.getMoneyTypeCurrency(SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()) + CustomDecimalFormat.FormatQuantityToString(stockItemCommissionByUser.getCommission()));
                        customFindByView.getTextView_custom(R.id.userSalesGoalLayout_txtTitle);
                        customFindByView.getButtonCustom(R.id.userSalesGoalLayout_btnLeave).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                saleGoalSectionDialog.dismiss();
                            }
                        });
                        saleGoalSectionDialog.show();
                    } catch (Exception e) {
                        CustomError log = new CustomError(activity.getApplicationContext(), LOG_TAG);
                        log.RegError(e, "popUpSaleGoal");
                    }
                }
            });

            // The dialog is shown before the task starts. The task's progress dialog then appears
            // above it, and onPostExecute fills the list inside this dialog.
            commissionSectionDialog.show();

            // This constructor uses ByName mode and leaves searchText null, so the name filter
            // passed to the API is null.
            new loadStockItemCommissionByUsers(commissionSectionDialog,this).execute();
        }
        catch (Exception e){
            log.RegError(e,"popUpCommission");
        }
    }
    /**
     * Opens a searchable list of stock-item relations for the current catalog. The first list is
     * loaded right away on the calling thread through GetAll, and later searches go through
     * loadStockItemRelationals.
     */
    private static void popUpStockItemRelationalSection(final Activity activity){
        try
        {
            final Dialog stockItemRelationalSectionDialog = new Dialog(activity);
            // The mode is reset on each opening to match the first radio button, whose label is
            // set to the description option below.
            stockItemRelationalTypeSearch = EnumAndConst.StockItemRelationalTypeSearch.ByDescription;

            stockItemRelationalSectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stockItemRelationalSectionDialog.getWindow().setGravity(Gravity.CENTER);

            if(SessionManager.isPhone(activity.getApplicationContext()))
                stockItemRelationalSectionDialog.setContentView(R.layout.simple_list_layout_phone);
            else
                stockItemRelationalSectionDialog.setContentView(R.layout.simple_list_layout);
            LinearLayout llSearch = (LinearLayout) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_llSearchSection);
            llSearch.setVisibility(View.VISIBLE);

            stockItemRelationalPopUp_txtSearch = (TextView) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_txtSearch);
            stockItemRelationalPopUp_txtSearch.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            // Stored statically so the listeners and the load task can reach the activity after
            // this method returns.
            stockItemRelationalPopUp_activity = activity;

            Button btnSearch = (Button) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query is trimmed and lower-cased with the default locale. Empty text
                    // shows a toast instead of searching, so only the cancel icon reloads the full
                    // list.
                    String searchText = stockItemRelationalPopUp_txtSearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                    if (searchText.length() > 0)
                        new loadStockItemRelationals(stockItemRelationalPopUp_activity, searchText, stockItemRelationalTypeSearch).execute();
                    else
                        Toast.makeText(stockItemRelationalPopUp_activity.getApplicationContext(), activity.getString(R.string.catalogMainBaseActivity_msg_insertTheInfoToSearch), Toast.LENGTH_LONG).show();
                }
            });

            RadioButton rbtn = (RadioButton) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_rbtn1);
            rbtn.setText(activity.getString(R.string.InvoiceMainBaseActivity_msg_popUpStockItemRelationalSectionDescription));
            rbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked)
                        stockItemRelationalTypeSearch = EnumAndConst.StockItemRelationalTypeSearch.ByDescription;
                }
            });

            rbtn = (RadioButton) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_rbtn2);
            rbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((RadioButton) v).isChecked();
                    if (checked)
                        stockItemRelationalTypeSearch = EnumAndConst.StockItemRelationalTypeSearch.ByCode;
                }
            });

            ImageView imgCancelSearch = (ImageView) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_imgSearchCancel);
            imgCancelSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the keyboard, clears the field and runs the loader with empty text,
                    // which takes its load-all branch.
                    InputMethodManager imm = (InputMethodManager) stockItemRelationalPopUp_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(stockItemRelationalPopUp_txtSearch.getWindowToken(), 0);
                    stockItemRelationalPopUp_txtSearch.setText("");
                    new loadStockItemRelationals(stockItemRelationalPopUp_activity, "", stockItemRelationalTypeSearch).execute();
                }
            });

            Button btnLeave = (Button) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_btnLeave);
            btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            btnLeave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stockItemRelationalSectionDialog.dismiss();
                }
            });

            stockItemRelationalPopUp_list = (ListView) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_listview);


            // The adapter also receives the dialog, along with the full relation list of the
            // current catalog.
            stockItemRelationalPopUp_simpleAdapter = new StockItemRelationalSimpleAdapter(activity, new StockItemRelationalProvider(activity.getApplicationContext()).GetAll(AccountManager.catalogId), stockItemRelationalSectionDialog);

            CustomListAnimation.setAdapter(stockItemRelationalPopUp_list, stockItemRelationalPopUp_simpleAdapter);

            TextView lbTitle = (TextView) stockItemRelationalSectionDialog.findViewById(R.id.simpleListLayout_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
            lbTitle.setText(activity.getString(R.string.InvoiceMainBaseActivity_msg_popUpStockItemRelationalSectionTitle));
            stockItemRelationalSectionDialog.show();
        }catch (Exception e){
            CustomError log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            log.RegError(e,"popUpClientSection");
        }
    }

    /**
     * Searches stock-item relations in the background. Non-empty text calls GetAllSearch with the
     * chosen mode, and empty text loads all relations of the catalog. onPostExecute pushes the
     * result into the shared static adapter, so a pop-up must have been opened first.
     */
    public static class loadStockItemRelationals extends AsyncTask<Void, Integer, Void> {
        List<StockItemRelational> stockItemRelationals = null;
        String errorMsg;
        String searchText;
        Activity activity;
        EnumAndConst.StockItemRelationalTypeSearch stockItemRelationalTypeSearch;
        CustomError log;
        public loadStockItemRelationals(Activity activity, String searchText, EnumAndConst.StockItemRelationalTypeSearch stockItemRelationalTypeSearch) {
            this.searchText=searchText;
            this.activity=activity;
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            // A null mode falls back to ByDescription, the same default the pop-up starts with.
            if(stockItemRelationalTypeSearch==null)
                this.stockItemRelationalTypeSearch= EnumAndConst.StockItemRelationalTypeSearch.ByDescription;
            else
                this.stockItemRelationalTypeSearch=stockItemRelationalTypeSearch;
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Void doInBackground(Void... params) {
            try{
                synchronized (this) {
                    if(searchText.length() > 0){
                        StockItemRelationalProvider stockItemRelationalProvider = new StockItemRelationalProvider(activity.getApplicationContext());
                        stockItemRelationals = stockItemRelationalProvider.GetAllSearch(searchText, AccountManager.catalogId, stockItemRelationalTypeSearch);
                        // An empty search result is turned into a message, which onPostExecute
                        // shows as a toast while clearing the list.
                        if(stockItemRelationals.size() == 0)
                            errorMsg = activity.getString(R.string.InvoiceMainBaseActivity_msg_stockItemRelationalDontExists);
                    }else{
                        // If GetAll throws GeneralException, the list stays this empty ArrayList
                        // and no error message is set. The pop-up then shows an empty list rather
                        // than a toast.
                        stockItemRelationals = new ArrayList<StockItemRelational>();
                        try{
                            StockItemRelationalProvider stockItemRelationalProvider = new StockItemRelationalProvider(activity.getApplicationContext());
                            stockItemRelationals = stockItemRelationalProvider.GetAll(AccountManager.catalogId);
                        }catch (GeneralException e){
                        }
                    }
                }
            } catch (Exception e) {
                // Unexpected failures are logged, and their message becomes the toast text.
                log.RegError(e,"loadStockItemRelationals.doInBackground");
                errorMsg = e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (errorMsg != null) {
                    Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    // On error the adapter is removed from the list view. The success branch
                    // re-attaches it through CustomListAnimation, so a later search shows results
                    // again.
                    stockItemRelationalPopUp_list.setAdapter(null);
                } else {
                    stockItemRelationalPopUp_simpleAdapter.setList(stockItemRelationals);
                    stockItemRelationalPopUp_simpleAdapter.notifyDataSetChanged();
                    CustomListAnimation.setAdapter(stockItemRelationalPopUp_list, stockItemRelationalPopUp_simpleAdapter);
                }
            }catch (Exception e){
                log.RegError(e,"loadStockItemRelationals.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Marks the stock items linked to the given relations as to buy, each with the relation's
     * quantity, behind a modal progress dialog. Afterwards it reloads the invoice screen's stocks,
     * info and total.
     */
    public static class UpdateStockItemRelationals extends AsyncTask<Void, Integer, Void> {
        String errorMsg;
        Activity activity;
        String stockItems;
        private ProgressDialog progressDialog;
        CustomError log;
        public UpdateStockItemRelationals(Activity activity, String stockItems){
            this.activity=activity;
            this.stockItems = stockItems;
            this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
        }
        @Override
        protected void onPreExecute() {
            // The last two arguments make the progress dialog determinate-off and not cancelable,
            // so the user cannot dismiss it while items are updated.
            progressDialog = ProgressDialog.show(activity, activity.getString(R.string.InvoiceMainBaseActivity_msg_UpdateStockItemRelationalTitle), activity.getString(R.string.InvoiceMainBaseActivity_msg_UpdateStockItemRelationalTitleMessage), false, false);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    StockItemProvider stockItemProvider=new StockItemProvider(activity.getApplicationContext());
                    if(stockItems!=null) {
                        // GetAllStockItems selects the relations matching the stockItems string
                        // within the current catalog.
                        List<StockItemRelational> stockItemRelationals = new StockItemRelationalProvider(activity.getApplicationContext()).GetAllStockItems(AccountManager.catalogId,stockItems);
                        for(StockItemRelational stockItemRelational:stockItemRelationals) {
                            // getStockItemRelationalId is used as the key of the stock item to
                            // update, with the quantity taken from the relation.
                            stockItemProvider.UpdateIsToBuy(stockItemRelational.getStockItemRelationalId(), true, stockItemRelational.getQuantity());
                        }
                    }
                    else{
                        // A null stockItems string is reported as missing relations instead of
                        // running the update.
                        errorMsg=activity.getString(R.string.InvoiceMainBaseActivity_msg_UpdateStockItemRelationalDontExists);
                    }
                }
            } catch (Exception e) {
                log.RegError(e,"UpdateStockItemRelationals.doInBackground");
                errorMsg = e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (errorMsg != null) {
                    // Errors appear in a message dialog after the progress dialog, and the invoice
                    // screen is not reloaded.
                    CustomMsg.showMsg(activity, activity.getString(R.string.InvoiceMainBaseActivity_msg_UpdateStockItemRelationalTitle), errorMsg);
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    // On success the stock list is reloaded with empty text in name mode, which
                    // drops any previous filter.
                    new InvoiceMainActivity.loadStocks(activity, "", EnumAndConst.StockItemTypeSearch.ByName).execute();
                    new InvoiceMainActivity.loadInfo(activity).execute();
                    new InvoiceMainActivity.loadTotalToPay(activity).execute();
                }
            }catch (Exception e){
                log.RegError(e,"UpdateStockItemRelationals.onPostExecute");
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
/**
 * Fetches the current user's commission per stock item from APISyncProvider in the background and
 * shows it in the commission dialog's list. A progress dialog covers the request, and its text is
 * reused for error or empty-result messages.
 */
public static class loadStockItemCommissionByUsers extends AsyncTask<Void, Integer, Void> {
    List<StockItemCommissionByUser> stockItemCommissionByUsers;
    String errorMsg;
    String searchText;
    EnumAndConst.StockItemTypeSearch stockItemTypeSearch;
    private ProgressDialog progressDialog;
    Activity activity;
    Dialog commissionSectionDialog;
    CustomError log;
    /**
     * Search constructor: stores the text and mode. commissionSectionDialog stays null with this
     * constructor.
     */
    public loadStockItemCommissionByUsers(Activity activity,String searchText, EnumAndConst.StockItemTypeSearch _stockItemTypeSearch){
        this.activity=activity;
        this.searchText=searchText;
        stockItemTypeSearch = _stockItemTypeSearch;
        this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
    }
    /**
     * Constructor used by popUpCommission. It keeps the dialog whose list view onPostExecute fills
     * and sets the mode to ByName.
     */
    public loadStockItemCommissionByUsers(Dialog commissionSectionDialog,Activity activity){
        this.activity=activity;
        this.commissionSectionDialog=commissionSectionDialog;
        stockItemTypeSearch = EnumAndConst.StockItemTypeSearch.ByName;
        this.log = new CustomError(activity.getApplicationContext(), LOG_TAG);
    }
    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.stockItemCommissionByUserActivated_msg_commissionTitle), activity.getString(R.string.stockItemCommissionByUserActivated_msg_consultingStockItems), false, false);
    }
    @Override
    protected Void doInBackground(Void... params) {
        try {
            synchronized (this) {
                String skC = "";
                String skN = "";
                // The mode selects which API filter gets the search text. ByCode fills the code
                // filter, ByName fills the name filter, and ByNameDescriptionAndCode or any other
                // mode leaves both empty strings.
                switch (stockItemTypeSearch) {
                    case ByNameDescriptionAndCode:
                        break;
                    case ByCode:
                        skC = searchText;
                        break;
                    case ByName:
                        skN = searchText;
                        break;
                }

                // The request sends the device UUID and the logged-in username together with the
                // two filters.
                String UUID=new CustomTelephonyManager().GetUUID(activity);
                stockItemCommissionByUsers = APISyncProvider.GetStockItemCommissionByUser(activity.getApplicationContext(),skN,skC,UUID, AccountManager.username);

            }
        } catch (GeneralException e) {
            errorMsg = e.getMessage();
        } catch (Exception e) {
            errorMsg=activity.getString(R.string.stockItemCommissionByUserActivated_msg_dontLoadingCommission);
            log.RegError(e,"loadStockItemCommissionByUsers.doInBackground");
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void params) {
        try {
            if (errorMsg != null) {
                // The error replaces the progress text and stays visible for 3 seconds. A separate
                // thread waits, so the UI thread is not blocked, and then dismisses the dialog.
                progressDialog.setMessage(errorMsg);
                new Thread() {
                    public void run() {
                        SystemClock.sleep(3000);
                        progressDialog.dismiss();
                    }
                }.start();
            } else {
                ListView llStockItems = (ListView) commissionSectionDialog.findViewById(R.id.stockItemCommissionByUserActivity_lvStockItems);
                // The adapter is attached even for an empty list, so the dialog's list is cleared
                // before the empty-result message is shown.
                CustomListAnimation.setAdapter(llStockItems, new StockItemCommissionByUserAdapter(activity, stockItemCommissionByUsers));
                // An empty result is not an error from the API. It is reported like one through
                // the progress dialog, which closes after 3 seconds.
                if(stockItemCommissionByUsers.size()==0) {
                    errorMsg = activity.getString(R.string.stockItemCommissionByUserActivated_msg_thereIsNotCommissionByUsername);
                    progressDialog.setMessage(errorMsg);
                    new Thread() {
                        public void run() {
                            SystemClock.sleep(3000);
                            progressDialog.dismiss();
                        }
                    }.start();
                }
                else {
                    progressDialog.dismiss();
                }
            }
        }
        catch (Exception e) {
            // Any failure while filling the list closes the progress dialog at once and shows a
            // short generic toast.
            log.RegError(e,"loadStockItemCommissionByUsers.onPostExecute");
            progressDialog.dismiss();
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.stockItemCommissionByUserActivated_msg_dontGetCommissionInfo), Toast.LENGTH_SHORT).show();
        }
    }
}
}
