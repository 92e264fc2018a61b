/*
 * Shows one catalog stock item in detail. The screen has a preview image, price and code labels,
 * buy, email and review toggles, a tab pager of the item's header features, a list of feature
 * images and a grid of related items. The item list is shared in SessionManager.catalogStockItems,
 * and the current position is held in stockItemIndex. loadListInfo must set that index before
 * setConfiguration and resizeScreen run, because nearly every method reads the list at that
 * position. The arrow buttons step through items or feature images, and each item change goes
 * through showStockDetailSelected and then resizeScreen. Quantity, back-order and flag edits are
 * written both to the database through StockItemProvider and to the in-memory item. Two nested
 * AsyncTask classes download a feature file or the main image and then refresh an image view.
 */
package rallalin.com.amyx_android_falcon_sale.activities;

import rallalin.com.amyx_android_falcon_sale.adapters.InvoiceDetailStockItemAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockGroupItemAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemDetailFragmentAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemFeatureAdapter;
import rallalin.com.amyx_android_falcon_sale.adapters.StockItemSimilarNameAdapter;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.ExpandableHeightGridView;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.TouchImageView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDigitsKeyListener;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFindByView;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomGridAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomImage;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomListAnimation;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomLocaleHelper;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomNetwork;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomShare;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTypes;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AdministratorProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockCategoryProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemHeaderFeatureProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.StockItemProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity behind the catalog detail screen. Most state lives in SessionManager statics shared
 * with the catalog grid screens, so changes made here, such as the replaced item list or
 * isRefreshStockOnCatalogMainBaseResume, are seen by those screens when they resume.
 */
public class CatalogMainDetailFragmentActivity extends AppCompatActivity{
    /**
     * Direction codes handed to setListenerImage. UP and DOWN move to the previous or next stock
     * item, RIGHT and LEFT step through feature images, and FULLSCREEN toggles the enlarged image
     * panel.
     */
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;
    public static final int LEFT = 4;
    public static final int FULLSCREEN = 5;
    /**
     * Keys of each HashMap row built for the similar-products list. The first column holds the
     * code, the second the name, and the third a drawable id chosen from the stock level.
     */
    public static final String FIRST_COLUMN = "First";
    public static final String SECOND_COLUMN = "Second";
    public static final String THIRD_COLUMN = "Third";

    /**
     * Pager that shows one fragment per header feature of the current item. resizeScreen detaches
     * and rebinds it on every layout change.
     */
    private ViewPager viewPager;
    /**
     * Adapter for the pager. resizeScreen first gives it an empty header list and then, when the
     * item has features, the real list on the next message-loop turn.
     */
    StockItemDetailFragmentAdapter mAdapter;


    /**
     * Rebuilt by resizeScreen each time the image panel is full screen and the item has feature
     * images.
     */
    StockItemFeatureAdapter stockItemFeatureAdapter;
    private static final String LOG_TAG = "CatalogMainDetailFragmentActivity";
    private CustomError log;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setConfiguration checks it before
     * changing its visibility.
     */
    MenuItem findByYoutube;
    /**
     * True when the current item has at least one header feature. resizeScreen uses it to give the
     * image panel its configured weight and to decide whether the delayed tab binding runs.
     */
    private boolean hasStockItemFeatures = false;
    /**
     * True only when at least one IMAGES-type feature detail was found. In that case
     * stockItemFeatureImages also holds the main image at position 0, and the left and right
     * arrows are shown.
     */
    private boolean hasStockItemFeatureImages = false;
    /**
     * True when the database returned related items for the current item. It controls whether the
     * related-items grid gets a weight or is collapsed to zero.
     */
    private boolean hasStockItemFeatureRelationalImages = false;
    /**
     * Changed only by setFullScreenAction. The layout code and onBackPressed both read it, so a
     * back press first leaves full screen before it leaves the activity.
     */
    private boolean isPanelImageFullScreen = false;
    /**
     * Feature images of the current item, with a synthetic entry for the item's own image at
     * position 0. Index 0 is loaded from the stock item image directory and every other index from
     * the feature image directory.
     */
    private List<StockItemFeature> stockItemFeatureImages = new ArrayList<>();
    /**
     * Related items of the current item. The grid adapter in resizeScreen receives them.
     */
    private List<StockItem> stockItemFeatureRelationalImages = new ArrayList<>();
    /**
     * Empty when the activity is created. The pager adapter is built with this empty list, and
     * showStockDetailSelected later assigns a new list without touching the adapter's reference.
     */
    private List<StockItemHeaderFeature> catalogStockItemHeaderFeatures = new ArrayList<>();

    /**
     * Position of the current item in SessionManager.catalogStockItems, or -1 when the intent's id
     * was not found. Most methods call get(stockItemIndex) without checking it, so a -1 reaching
     * them throws and their catch only logs the error.
     */
    int stockItemIndex = -1;
    /**
     * Position of the item's category in SessionManager.catalogStockCategories. It is -1 when that
     * list is empty or holds no match. The up and down arrows cross into neighbouring categories
     * only when the list is non-empty.
     */
    int stockCategoryIndex = -1;
    /**
     * Position in stockItemFeatureImages of the image in the preview. It is 0 after an item with
     * feature images loads, -1 when there are none, and the left and right arrows keep it within
     * 0..size-1.
     */
    int stockItemFeatureImageIndex = -1;
    /**
     * Tab to select after a rebind. It starts at -1, is updated by the tab strip's page listener,
     * and is reset to 0 whenever a new item is shown.
     */
    int indexTabSelected = -1;


    /**
     * Directory prefixes that the file names of the main image and the feature images are appended
     * to directly. They are filled in onCreate from the company and catalog ids.
     */
    String stockItemImagesDirectory= "";
    String stockItemFeatureImagesDirectory = "";

    /**
     * Action codes dispatched by imageAction on finger lift. The popup's plus and minus buttons
     * are registered with the literal values 2 and 1, which match IMAGE_PLUS and IMAGE_MINUS and
     * the cases in actionPlusMinus.
     */
    private static final int IMAGE_MINUS = 1;
    private static final int IMAGE_PLUS = 2;
    private static final int IMAGE_IS_TO_BUY = 3;
    private static final int IMAGE_IS_TO_SEND_EMAIL = 4;
    private static final int IMAGE_IS_TO_REVIEW = 5;
    /**
     * Set to false by the up and down actions when the buy flag differs between the old and the
     * new item, and to true otherwise. actionIsToBuy puts it back to true in its finally block.
     */
    boolean showPopUpQuantities = true;
    /**
     * Buy flag of the item shown before a category change. It is compared with the flag of the
     * first item shown from the new category.
     */
    boolean isLastToBuyChecked = false;

    AccountSettingDefault accountSettingDefault;
    /**
     * The quantity popup currently built, or null before the first one. actionPlusMinus writes the
     * new quantity into this dialog's text box, and several handlers dismiss it before opening
     * their own input dialog.
     */
    Dialog quantitySectionDialog;

    /**
     * Read once in onCreate. It selects phone-specific layouts, the orientation handling and the
     * collapsible image panel.
     */
    boolean isPhone = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);


            // Only the phone layout reacts to rotation. The tablet layout keeps its arrangement
            // and does not rerun resizeScreen here.
            if(isPhone){

                LinearLayout llMain = (LinearLayout)findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                TextView txtShowImageSection = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                // In portrait the panels stack vertically unless the image panel is full screen,
                // and the toggle bar spans the width at 50 pixels high. In landscape the panels
                // sit side by side, and the toggle becomes a 50-pixel-wide vertical strip.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                    if(isPanelImageFullScreen){
                        llMain.setOrientation(LinearLayout.HORIZONTAL);
                    }else{
                        llMain.setOrientation(LinearLayout.VERTICAL);
                    }
                    txtShowImageSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                } else {
                    llMain.setOrientation(LinearLayout.HORIZONTAL);
                    txtShowImageSection.setLayoutParams(new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Reapplies the panel weights and rebinds the pager for the new orientation.
                resizeScreen();
            }

        } catch (Exception ex) {
           log.RegError(ex, "onConfigurationChanged");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through the locale helper with the language code "es" before the
        // activity inflates anything, so resources resolve for that locale.
        super.attachBaseContext(CustomLocaleHelper.onAttach(newBase, "es"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.catalog_main_detail_fragment_activity);

            // Decided once here. Every later phone/tablet branch in this activity reads the field
            // rather than asking again.
            isPhone= SessionManager.isPhone(getApplicationContext());

            // Account settings for the logged-in account. They decide the code section, the
            // price-change mode, the back-order section and the related-items weight.
            accountSettingDefault = new AccountSettingDefault(this, AccountManager.accountId);

            if(isPhone){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The second request replaces the first, so the orientation finally requested
                // follows the sensor.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                LinearLayout llMain = (LinearLayout)findViewById(R.id.catalogMainDetailFragmentActivity_llMain);

                // On a freshly created instance the full-screen flag still holds its initial
                // false, so the vertical arrangement is chosen here.
                if(isPanelImageFullScreen){
                    llMain.setOrientation(LinearLayout.HORIZONTAL);
                }else{
                    llMain.setOrientation(LinearLayout.VERTICAL);
                }

                // Phones hide the navigator button bar. resizeScreen still sets its layout params
                // later, but visibility stays GONE.
                LinearLayout fullScreenTabsSection = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llBtns);
                fullScreenTabsSection.setVisibility(View.GONE);

                TextView txtShowImageSection = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                txtShowImageSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));

                // Toggles the image panel
                txtShowImageSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LinearLayout llImagePanelSection = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
                        // Switching the panel also records the state in
                        // SessionManager.isPanelTabsFullScreen. resizeScreen reads it later to
                        // keep the panel hidden or shown across relayouts.
                        if (llImagePanelSection.getVisibility() == View.VISIBLE) {
                            llImagePanelSection.setVisibility(View.GONE);

                            SessionManager.isPanelTabsFullScreen = true;
                        } else {
                            llImagePanelSection.setVisibility(View.VISIBLE);
                            SessionManager.isPanelTabsFullScreen = false;
                        }

                    }
                });

            }else{
                // On tablets the image-panel toggle is not used, so it is removed from the layout.
                TextView txtShowImageSection = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                txtShowImageSection.setVisibility(View.GONE);
            }

            log = new CustomError(getApplicationContext(), LOG_TAG);

            SessionManager.setActivityTitle(CatalogMainDetailFragmentActivity.this, getSupportActionBar());

            // Id of the item opened from the grid. It seeds the adapter and is looked up again in
            // loadListInfo to find stockItemIndex.
            String stockItemId = getIntent().getStringExtra("StockItemId");

            // The adapter gets the empty header list for now. The real headers are only handed
            // over through setData inside resizeScreen.
            mAdapter = new StockItemDetailFragmentAdapter(this, getSupportFragmentManager(), catalogStockItemHeaderFeatures, stockItemId);


            viewPager = (ViewPager) findViewById(R.id.pager);
            viewPager.setAdapter(mAdapter);

            ConfigSetting configSetting = new ConfigSetting(getApplicationContext());
            // The feature directory is fetched with the same call but a different storage kind, so
            // the two prefixes point to sibling folders of the same catalog.
            stockItemImagesDirectory = configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImages);
            stockItemFeatureImagesDirectory = configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemFeatureImages);

            CustomFindByView cfb = new CustomFindByView(CatalogMainDetailFragmentActivity.this);

            // The tab strip is kept in a SessionManager static so that setConfiguration and the
            // static resizeScreenTabs can reach it without a reference to this activity.
            SessionManager.pagerSlidingTabStrip = cfb.GetTabIndicator(R.id.catalogMainDetailFragmentActivity_pagerSlidingTabs);
            SessionManager.pagerSlidingTabStrip.setShouldExpand(false);

            SessionManager.pagerSlidingTabStrip.setViewPager(viewPager);

            // The listener only records the selected page. setConfiguration and the delayed
            // binding in resizeScreen use that record to reselect the tab after the pager is
            // rebuilt.
            SessionManager.pagerSlidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    try {
                        indexTabSelected = i;
                    } catch (Exception ex) {
                        log.RegError(ex, "setOnPageChangeListener.onPageSelected");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

            });

            // Must run before the arrow listeners, setConfiguration and resizeScreen, because they
            // all read stockItemIndex and stockCategoryIndex, which this call sets.
            loadListInfo(stockItemId);

            // The arrow views are styled and fetched through the helper, then wired to the
            // direction codes dispatched in setListenerImage.
            setListenerImage(cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgUpArrow), UP);
            setListenerImage(cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgRightArrow), RIGHT);
            setListenerImage(cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgDownArrow), DOWN);
            setListenerImage(cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgLeftArrow), LEFT);
            setListenerImage(cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgFullScreen), FULLSCREEN);

            // setConfiguration styles the views and resizeScreen lays out the panels. Both assume
            // an item was found, and otherwise their exceptions are only logged.
            setConfiguration();
            resizeScreen();

        } catch (Exception ex) {
            log.RegError(ex, "onCreate");
        }
    }

    /**
     * Restyles the whole screen from the current settings and the current item. It is called at
     * creation and again from onResume when the catalog settings object had to be rebuilt. It
     * rebinds the pager, restores the selected tab and re-attaches the touch handlers of the three
     * toggle icons.
     */
    public void setConfiguration() {
        try {
            CustomFindByView cfb;

            cfb = new CustomFindByView(this);

            SessionManager.setActivityTitle(CatalogMainDetailFragmentActivity.this, getSupportActionBar());

            updateTitleFromSelection();

            cfb.getLinearLayout_catalogMainMenuNavigatorSection(R.id.catalogMainDetailFragmentActivity_llBtns);

            cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgUpArrow);
            cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgRightArrow);
            cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgDownArrow);
            cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgLeftArrow);
            cfb.getImageView_catalogMainDetailArrows(R.id.catalogMainDetailFragmentActivity_imgFullScreen);

            cfb.getTouchImageView_catalogMainDetail_previewImageView(R.id.catalogMainDetailFragmentActivity_previewImageView);

            // Parent items get false here, so the price, code and additional-code sections are
            // configured as hidden for them.
            cfb.getLinearLayout_catalogMainPriceSection(R.id.catalogMainDetailFragmentActivity_lltxtPriceUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent());

            cfb.getLinearLayout_catalogMainCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtCodeUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent(), accountSettingDefault);

            cfb.getLinearLayout_catalogMainAdditionalCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtAdditionalCodeUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent(), accountSettingDefault);

            cfb.getTextView_catalogMainTxtPriceSection(R.id.catalogMainDetailFragmentActivity_txtPriceUnderImage);

            cfb.getTextView_catalogMainTxtCodeSection(R.id.catalogMainDetailFragmentActivity_txtCodeUnderImage);
            cfb.getTextView_catalogMainTxtAdditionalCodeSection(R.id.catalogMainDetailFragmentActivity_txtAdditionalCodeUnderImage, accountSettingDefault);

            // Rebinding the adapter drops the pager's current fragments. setCurrentItem then
            // returns to the tab recorded by the page listener.
            mAdapter.notifyDataSetChanged();
            viewPager.setAdapter(mAdapter);
            viewPager.setCurrentItem(indexTabSelected);

            SessionManager.pagerSlidingTabStrip = cfb.GetTabIndicator(R.id.catalogMainDetailFragmentActivity_pagerSlidingTabs);

            // getChildAt returns null when indexTabSelected is still -1 or past the last tab, so
            // nothing is marked selected in that case.
            if (SessionManager.pagerSlidingTabStrip.getChildAt(indexTabSelected) != null) {
                SessionManager.pagerSlidingTabStrip.getChildAt(indexTabSelected).setSelected(true);
            }

            SessionManager.pagerSlidingTabStrip.notifyDataSetChanged();
            SessionManager.pagerSlidingTabStrip.setShouldExpand(false);
            SessionManager.pagerSlidingTabStrip.updateTabStyles();

            //Set icons
            ImageView btnSendEmail = cfb.getImageView(R.id.catalogMainDetailFragmentActivity_ckbIsToSendEmail);
            // The review icon exists only for users with the price-review role. Elsewhere it stays
            // null, which is why the sizing and the handler wiring check the role again.
            ImageView btnGetById = cfb.getImageView(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy);
            ImageView btnReview = AccountManager.userRoleIsReviewPrices ? cfb.getImageView(R.id.catalogMainDetailFragmentActivity_ckbIsToReview) : null;

            // A configured size of zero or less leaves the icons at their layout size. A positive
            // size makes them square, for example 48 by 48 for a value of 48.
            if (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize() > 0) {
                btnGetById.getLayoutParams().height = (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize());
                btnGetById.getLayoutParams().width = (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize());
                btnSendEmail.getLayoutParams().height = (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize());
                btnSendEmail.getLayoutParams().width = (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize());

                if (AccountManager.userRoleIsReviewPrices && btnReview != null) {
                    btnReview.getLayoutParams().height = (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize());
                    btnReview.getLayoutParams().width = (SessionManager.catalogSettingDefault.getCatalogMain_txtSectionIconSize());
                }
            }

            // Re-attaching replaces any earlier touch listener on the same icons, so calling
            // setConfiguration again does not stack handlers.
            imageAction(btnGetById, IMAGE_IS_TO_BUY);
            imageAction(btnSendEmail, IMAGE_IS_TO_SEND_EMAIL);

            if (AccountManager.userRoleIsReviewPrices) {
                imageAction(btnReview, IMAGE_IS_TO_REVIEW);
            }

            //Show menu option if is activated
            if (findByYoutube != null) {
                // onCreateOptionsMenu applies the same rule when the menu is first built. This
                // branch covers a settings change that arrives after the menu already exists.
                if (SessionManager.catalogSettingDefault.getCatalogMainDetail_isFindByYoutube()) {
                    findByYoutube.setVisible(true);
                } else {
                    findByYoutube.setVisible(false);
                }
            }

            LinearLayout llStockItemFeatureRelationalImages = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureRelationalImages);

            // With related items the grid takes the weight from the account setting. Without them
            // it is collapsed to zero size and zero weight.
            if (hasStockItemFeatureRelationalImages) {
                llStockItemFeatureRelationalImages.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, accountSettingDefault.getCatalogMainDetail_stockItemFeatureRelationalImageNoZoomValue()));

            } else {
                llStockItemFeatureRelationalImages.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
            }



        } catch (Exception ex) {
            log.RegError(ex, "setConfiguration");
        }

    }

    /**
     * Finds the item by id and rebuilds SessionManager.catalogStockCategories according to the
     * grid type in the intent. It then sets the category and item indexes and, when the item is in
     * the shared list, shows its detail. Only the ByCategory grid fills the category list, so for
     * the other grid types stockCategoryIndex ends at -1 and the up and down arrows stay within
     * the current item list.
     */
    public void loadListInfo(String stockItemId) {
        try {
            StockItemProvider siep = new StockItemProvider(getApplicationContext());
            StockItem stockItem = siep.GetByPK(stockItemId);

            // The list is cleared first, so any grid type not matched below leaves it empty.
            SessionManager.catalogStockCategories = new ArrayList<>();

            if (getIntent().getStringExtra("StockGridType").equals(CustomTypes.StockGroupItemAdapter.BySendEmail.toString())) {

                SessionManager.catalogStockCategories = new ArrayList<>();
                setStockCategoryEntityIndexFromSelection(stockItem.getStockCategoryId());

                setStockItemIndexFromSelection(stockItem.getStockItemId());
            }

            if (getIntent().getStringExtra("StockGridType").equals(CustomTypes.StockGroupItemAdapter.ByCategory.toString())) {

                // An item in a sub-category gets its sibling categories, those sharing its parent,
                // as the navigation list. A top-level category gets all categories of the catalog
                // instead.
                if (new StockCategoryProvider(getApplicationContext()).GetByPK(stockItem.getStockCategoryId()).getParentStockCategoryId() != null) {

                    SessionManager.catalogStockCategories = new StockCategoryProvider(getApplicationContext()).GetCategoryByParentStockCategoryId(AccountManager.catalogId, new StockCategoryProvider(getApplicationContext()).GetByPK(stockItem.getStockCategoryId()).getParentStockCategoryId());

                } else {
                    SessionManager.catalogStockCategories = new StockCategoryProvider(getApplicationContext()).GetAllCategory(AccountManager.catalogId);
                }
                // The category index has to be found after the list is rebuilt, because it is a
                // position in that new list.
                setStockCategoryEntityIndexFromSelection(stockItem.getStockCategoryId());

                setStockItemIndexFromSelection(stockItem.getStockItemId());

            }

            if (getIntent().getStringExtra("StockGridType").equals(CustomTypes.StockGroupItemAdapter.BySearch.toString())) {
                String searchTerm = getIntent().getStringExtra("SearchText");

                SessionManager.catalogStockCategories = new ArrayList<>();
                setStockCategoryEntityIndexFromSelection(stockItem.getStockCategoryId());

                setStockItemIndexFromSelection(stockItem.getStockItemId());
            }

            if (getIntent().getStringExtra("StockGridType").equals(CustomTypes.StockGroupItemAdapter.ByDate.toString())) {

                int month = getIntent().getIntExtra("Month", 0);

                SessionManager.catalogStockCategories = new ArrayList<>();

                setStockCategoryEntityIndexFromSelection(stockItem.getStockCategoryId());

                setStockItemIndexFromSelection(stockItem.getStockItemId());
            }

            if (getIntent().getStringExtra("StockGridType").equals(CustomTypes.StockGroupItemAdapter.ByDateAndCategory.toString())) {
                int month = getIntent().getIntExtra("Month", 0);

                String stockCategoryId = getIntent().getStringExtra("StockCategoryId");

                SessionManager.catalogStockCategories = new ArrayList<>();

                setStockCategoryEntityIndexFromSelection(stockItem.getStockCategoryId());

                setStockItemIndexFromSelection(stockItem.getStockItemId());
            }


            // This last lookup, with the id from the intent, decides stockItemIndex regardless of
            // the branch taken above. An id missing from SessionManager.catalogStockItems leaves
            // it at -1, and nothing is shown.
            setStockItemIndexFromSelection(stockItemId);

            if (stockItemIndex != -1) {
                showStockDetailSelected();
            }


        } catch (Exception ex) {

            log.RegError(ex, "loadListInfo");
        }
    }

    @Override
    public void onResume() {
        try {

            // Rebuilds the catalog settings only when the shared object was cleared while the
            // activity was away. The screen is then restyled and relaid out from the new object.
            if (SessionManager.catalogSettingDefault == null) {

                SessionManager.catalogSettingDefault = new CatalogSettingDefault(this, AccountManager.catalogId);

                setConfiguration();
                resizeScreen();
            }
        } catch (Exception ex) {

            log.RegError(ex, "onResume");
        }

        // The superclass call sits outside the try, so it runs even when the rebuild above fails
        // and is logged.
        super.onResume();
    }

    private void actionIsToBuy(final ImageView cbToBuy) {
        try {
            try {
                // Tapping the buy icon does not flip a flag directly. It opens the quantity popup,
                // and the popup's buttons decide the buy state.
                popUpQuantitySection();
            } catch (Exception ex) {

                log.RegError(ex, "cbToBuy.actionIsToSendEmail");
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {

            log.RegError(ex, "actionIsToSendEmail");
        } finally {
            showPopUpQuantities = true;
        }
    }

    private void actionIsToSendEmail(final ImageView cbToSendEmail) {
        try {
            // The new state is the inverse of the stored flag. For example, a stored false gives
            // isChecked true, a green icon and true saved with quantity 1.
            boolean isChecked = !SessionManager.catalogStockItems.get(stockItemIndex).is__isToSendEmail();
            try {


                if (isChecked) {
                    cbToSendEmail.setImageResource(R.drawable.ic_action_mail_green_detail);
                } else {
                    cbToSendEmail.setImageResource(R.drawable.ic_action_mail_sky_detail);
                }

                cbToSendEmail.getDrawable().clearColorFilter();

                StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                // The database row is updated before the in-memory item. A failure here skips the
                // in-memory change, leaving the icon changed but the stored state as it was.
                stockItemProvider.UpdateIsToSendEmail(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), isChecked, 1);

                SessionManager.catalogStockItems.get(stockItemIndex).set__isToSendEmail(isChecked);
                // The reserved quantity is set to 1.0 on every toggle, whether the flag is being
                // set or cleared.
                SessionManager.catalogStockItems.get(stockItemIndex).set__reservedQuantity(1.0);

            } catch (Exception ex) {

                log.RegError(ex, "cbToBuy.actionIsToSendEmail");
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

            log.RegError(ex, "actionIsToSendEmail");
        }
    }
    private void actionIsToReview(final ImageView cbToReviewPrice) {
        try {
            // Switching review on stores the item's calculated percent gain. Switching it off
            // stores 0.0, so a gain of 12.5 is kept only while the flag is true.
            boolean isChecked = !SessionManager.catalogStockItems.get(stockItemIndex).is__isToReview();
            try {

                double percentGain = 0.0;
                if (isChecked) {
                    percentGain = SessionManager.catalogStockItems.get(stockItemIndex).getCalculatePercentGain();
                    cbToReviewPrice.setImageResource(R.drawable.ic_tag_add_green_detail);
                } else {
                    cbToReviewPrice.setImageResource(R.drawable.ic_tag_add_blue_detail);
                }

                cbToReviewPrice.getDrawable().clearColorFilter();

                StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                stockItemProvider.UpdateIsToReview(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), isChecked, percentGain);

                SessionManager.catalogStockItems.get(stockItemIndex).set__isToReview(isChecked);
                SessionManager.catalogStockItems.get(stockItemIndex).set__percentGain(percentGain);

            } catch (Exception ex) {

                log.RegError(ex, "actionIsToReview");
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

            log.RegError(ex, "actionIsToReview");
        }
    }

    /**
     * Builds a new quantity dialog on every call and stores it in quantitySectionDialog for the
     * plus/minus and long-press handlers. It fills the best-price, discount, stock and back-order
     * parts from the current item and the settings. The whole body after the title sits in one
     * try, so any exception there stops the dialog from being shown and is only logged.
     */
    private void popUpQuantitySection() {
        try {
            quantitySectionDialog  = new Dialog(CatalogMainDetailFragmentActivity.this);
            quantitySectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            quantitySectionDialog.getWindow().setGravity(Gravity.CENTER);

            // Phones get their own layout. Both layouts must use the same view ids, because the
            // rest of the method looks views up by id without checking the mode.
            if(isPhone){
                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout_phone);
            }else{
                quantitySectionDialog.setContentView(R.layout.catalog_main_stock_grid_quantities_layout);
            }


            TextView lbTitle = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
            lbTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

            try {
                TextView txtTitleQuantityBestPrice = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleQuantityBestPrice);

                // The best-price line is shown only for a positive quantity, followed by the
                // formatted quantity after a space.
                if(SessionManager.catalogStockItems.get(stockItemIndex).getQuantityBestPrice() > 0){
                    txtTitleQuantityBestPrice.setText(getString(R.string.catalogMainDetailFragmentActivity_msg_quantityBestPrice) + " " + SessionManager.catalogStockItems.get(stockItemIndex).getQuantityBestPriceFormatted());
                    txtTitleQuantityBestPrice.setVisibility(View.VISIBLE);
                }else{
                    txtTitleQuantityBestPrice.setVisibility(View.GONE);
                }

                //Percentage discount message
                TextView txtTitleDiscount = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtTitleDiscount);

                // A discount of 10 is shown as the message, a space and "10%". Zero or negative
                // values hide the line.
                if(SessionManager.catalogStockItems.get(stockItemIndex).getDiscountPercentage() > 0){
                    txtTitleDiscount.setText(getString(R.string.catalogMainDetailFragmentActivity_msg_discount) + " " + SessionManager.catalogStockItems.get(stockItemIndex).getDiscountPercentage() + "%");
                    txtTitleDiscount.setVisibility(View.VISIBLE);
                }else{
                    txtTitleDiscount.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                // Errors on the best price and discount labels don't stop the popup
            }

            try {
                TextView  lbQuantityStock = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbQuantityStock);
                // The stock line is shown only when the invoice setting asks for it, and then with
                // the item's formatted quantity.
                if ( SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {

                    lbQuantityStock.setVisibility(View.VISIBLE);

                    String quantityFormatted = SessionManager.catalogStockItems.get(stockItemIndex).getQuantityFormatted();

                    // When per-warehouse quantities are enabled, the summed warehouse-detail
                    // quantity from the database replaces the item's own quantity in the label.
                    if(accountSettingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated()){
                        StockItemProvider sip = new StockItemProvider(getApplicationContext());

                        quantityFormatted = CustomDecimalFormat.FormatQuantityToString(sip.GetTotalQuantityByWarehouseDetail(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId()));
                    }

                    // Phones use the shorter prefix string. The formatted quantity is appended
                    // without a separator.
                    if(isPhone){
                        lbQuantityStock.setText(getString(R.string.catalogMainDetailFragmentActivity_msg_prefiExists) + quantityFormatted);

                    }else{
                        lbQuantityStock.setText(getString(R.string.catalogMainDetailFragmentActivity_msg_exists) + quantityFormatted);
                    }

                    lbQuantityStock.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                } else {
                    lbQuantityStock.setVisibility(View.GONE);
                }

                //Implement the stock label to know if exists on the check inventory data
                try {
                    // The item fills this label itself from its check-inventory data. Any failure
                    // is ignored so that the rest of the popup still builds.
                    TextView lbPopUpQuantitiesDataJsonType = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbPopUpQuantitiesDataJsonType);
                    SessionManager.catalogStockItems.get(stockItemIndex).setInfoFromDataJsonPopUpQuantitiesType(lbPopUpQuantitiesDataJsonType);
                } catch (Exception ex){
                }

                EditText txtQuantityToBuy = (EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
                txtQuantityToBuy.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                // The text box starts with the quantity already chosen for this item.
                txtQuantityToBuy.setText(CustomDecimalFormat.FormatQuantityToString(SessionManager.catalogStockItems.get(stockItemIndex).get__quantityToBuy()));

                TextView txtTitle = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbTitle);
                txtTitle.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                ImageView imgBtnPlus = ((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgPlus));
                // The literals 2 and 1 equal IMAGE_PLUS and IMAGE_MINUS. imageAction routes both
                // to actionPlusMinus.
                imageAction(imgBtnPlus, 2);
                ImageView imgBtnMinus = ((ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinus));
                imageAction(imgBtnMinus, 1);

                Button btnLeave = (Button) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_btnLeave);
                btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                btnLeave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quantitySectionDialog.dismiss();
                    }
                });

                TextView txtProductName = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtProductName);
                txtProductName.setText(SessionManager.catalogStockItems.get(stockItemIndex).getName());
                txtProductName.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                // This looks up the same view id as the quantity text box above, so the long-press
                // handler is attached to that text box.
                TextView txtTitleQuantityToBuy = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy);
                txtTitleQuantityToBuy.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                textViewAction(txtTitleQuantityToBuy);

                // With price-change types active, the radio buttons are configured. Otherwise,
                // when list-price items are enabled, that picker is set up instead. Both get the
                // price label under the image so that the chosen price is shown there.
                if(accountSettingDefault.getFalcon_isPriceChangeTypeActivated()){

                    CustomFindByView cfb = new CustomFindByView(quantitySectionDialog, CatalogMainDetailFragmentActivity.this);
                    cfb.setPriceChangeTypeRadioButtonConfiguration(SessionManager.catalogStockItems.get(stockItemIndex), (TextView)findViewById(R.id.catalogMainDetailFragmentActivity_txtPriceUnderImage), EnumAndConst.PriceChangeTypePopupCalled.ByCatalogo, null, accountSettingDefault);
               }else{
                if(accountSettingDefault.getCatalogMain_isPriceChangedByListPriceItem()){
                    new CustomFindByView(quantitySectionDialog, CatalogMainDetailFragmentActivity.this).setPriceChangeByListPriceItem(SessionManager.catalogStockItems.get(stockItemIndex), (TextView)findViewById(R.id.catalogMainDetailFragmentActivity_txtPriceUnderImage), null);
                }
            }
            LinearLayout llPopUpGifContainer = (LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llGifSection);
            // The GIF container exists only in some layouts, hence the null check before hiding
            // it.
            if(llPopUpGifContainer != null){
                //We hide the GIF section
                llPopUpGifContainer.setVisibility(View.GONE);
            }

                //Implement Back Order Section
                try {
                    // The back-order section is handled only when the layout has it and the
                    // account enables back orders. Its own try keeps a failure here from blocking
                    // the dialog.
                    LinearLayout llBackOrder = (LinearLayout) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_llBackOrder);

                    if(llBackOrder != null){
                        if(accountSettingDefault.getInvoiceMain_isBackOrderActivated()){
                            llBackOrder.setVisibility(View.VISIBLE);

                            TextView lbBackOrder = (TextView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_lbBackOrder);
                            lbBackOrder.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                            EditText txtBackOrderQuantity = (EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);
                            txtBackOrderQuantity.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                            // Starts from the stored back-order quantity. Both a long press and
                            // the plus/minus buttons edit it.
                            txtBackOrderQuantity.setText(CustomDecimalFormat.FormatQuantityToString(SessionManager.catalogStockItems.get(stockItemIndex).get__backOrderQuantity()));

                            txtBackOrderQuantityActionPopup(CatalogMainDetailFragmentActivity.this, txtBackOrderQuantity, R.id.catalogMainStockGridQuantitiesLayout_txtBackOrderQuantity);

                            backOrderImageAction(CatalogMainDetailFragmentActivity.this, (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_ImgPlusBackOrder), txtBackOrderQuantity, IMAGE_PLUS);
                            backOrderImageAction(CatalogMainDetailFragmentActivity.this, (ImageView) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_imgMinusBackOrder), txtBackOrderQuantity, IMAGE_MINUS);
                        }else{
                            llBackOrder.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception ex){
                    log.RegError(ex, "popUpQuantitySection");
                }

            // Reached only if nothing above threw. An exception earlier in this try jumps to the
            // catch below, and no dialog appears.
            quantitySectionDialog.show();

            } catch (Exception ex) {
                log.RegError(ex, "popUpQuantitySection");
            }

        } catch (Exception ex) {
            log.RegError(ex, "popUpQuantitySection");
        }
    }

    /**
     * Long-pressing the back-order box opens a numeric input dialog. The accepted value is rounded
     * to two decimals, checked against 999999.99, and saved to the database and the in-memory
     * item, and the buy icon follows. resourceIdToRefreshBackOrderQuantity names the view whose
     * text is refreshed afterwards.
     */
    private void txtBackOrderQuantityActionPopup(final Activity activity, TextView txtBackOrderQuantities, final int resourceIdToRefreshBackOrderQuantity){
        txtBackOrderQuantities.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // When price-change types are active, the quantity popup stays open underneath the
                // input dialog. Otherwise it is closed first.
                if(!accountSettingDefault.getFalcon_isPriceChangeTypeActivated()){
                    if(quantitySectionDialog != null){
                        quantitySectionDialog.dismiss();
                    }
                }

                final EditText input = new EditText(activity);
                input.setKeyListener(new CustomDigitsKeyListener(false, true));
                input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());

                // The lookup is made on the long-pressed view. Because that view carries the given
                // id, View.findViewById returns the view itself.
                final TextView tvToRefreshBackOrderQuantities = (TextView) view.findViewById(resourceIdToRefreshBackOrderQuantity);

                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.stockGroupItemAdapter_msg_quantity))
                        .setView(input)
                        .setPositiveButton(activity.getString(R.string.stockGroupItemAdapter_msg_acceptBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                ImageView ckbToBuy = ((ImageView) findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy));
                                try {

                                    // An empty entry closes the dialog without saving. The finally
                                    // block below still runs on this early return and clears the
                                    // icon tint.
                                    if (input.length() == 0) {
                                        return;
                                    }

                                    // The refresh flag is set before the value is parsed, so even
                                    // an entry that later fails validation makes the grid screen
                                    // reload its stock.
                                    SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                     // Rounds half-up to two decimals. For example, 3.456 becomes
                                     // 345.6, which rounds to 346 and gives 3.46.
                                     double quantity = Math.round((Double.parseDouble(input.getText().toString()) * 100.0)) / 100.0;

                                        // Values above 999999.99 are rejected with a toast, and
                                        // nothing is saved.
                                        if (quantity > 999999.99) {
                                            Toast.makeText(activity.getApplicationContext(), (activity.getApplicationContext().getString(R.string.stockGroupItemAdapter_msg_quantityValidation)), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // The item stays selected for purchase if either quantity
                                        // is positive. For example, a back order of 0 with 2 units
                                        // already to buy still gives true.
                                        boolean isToBuy = quantity > 0 || SessionManager.catalogStockItems.get(stockItemIndex).get__quantityToBuy() > 0 ? true : false;
                                        //Save the value selected on in memory corresponding item and database

                                    try {

                                        StockItemProvider sip = new StockItemProvider(activity.getApplicationContext());
                                        // The database is updated first, then the in-memory item,
                                        // then the label, which shows the item's formatted
                                        // back-order quantity rather than the raw input.
                                        sip.UpdateBackOrderQuantity(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), quantity, isToBuy);
                                        SessionManager.catalogStockItems.get(stockItemIndex).set__backOrderQuantity(quantity);
                                        SessionManager.catalogStockItems.get(stockItemIndex).set__isToBuy(isToBuy);
                                        tvToRefreshBackOrderQuantities.setText(SessionManager.catalogStockItems.get(stockItemIndex).get__backOrderQuantityFormatted());

                                        //Setting buy icon if quantity was definded
                                        if (isToBuy) {
                                            // The icon is switched here between the non-detail
                                            // shopping drawables, while the other handlers use the
                                            // detail variants.
                                            ckbToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                                        } else {
                                            ckbToBuy.setImageResource(R.drawable.ic_action_shopping);
                                        }
                                    }catch (Exception ex){
                                        log.RegError(ex, "txtBackOrderQuantityActionPopup");
                                    }
                                } catch (Exception ex) {
                                    log.RegError(ex, "setOnLongClickListener");
                                } finally {
                                    ckbToBuy.getDrawable().clearColorFilter();
                                }
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.stockGroupItemAdapter_msg_cancelBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        }).show();

                // Returning false means the long press is not consumed, so the view's other
                // long-click handling can still run.
                return false;
            }
        });
    }

    /**
     * Sizes a back-order plus or minus button from the settings and makes it react to touch. The
     * button is tinted on press and acts on release, and the tint is cleared on release or cancel.
     * The listener always returns true, so the view's own click handling never sees these events.
     */
    private void backOrderImageAction(final Activity activity, ImageView imgBtnOption, final TextView txtBackOrderQuantities, final int actionImage) {

        imgBtnOption.getLayoutParams().height = (SessionManager.catalogSettingDefault.StockQuantitiesPlusMinusImageSize());
        imgBtnOption.getLayoutParams().width = (SessionManager.catalogSettingDefault.StockQuantitiesPlusMinusImageSize());

        imgBtnOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    ImageView imgBtnOption = (ImageView)v;
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            // Tints the drawable while the finger is down, giving pressed feedback
                            // on a plain ImageView.
                            imgBtnOption.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
                            imgBtnOption.invalidate();
                            break;

                        case MotionEvent.ACTION_UP:
                            // The action runs on every finger lift, even when the finger has moved
                            // off the button before lifting.
                            backOrderActionPlusMinus(activity.getApplicationContext(), actionImage, txtBackOrderQuantities);

                            imgBtnOption.getDrawable().clearColorFilter();
                            imgBtnOption.invalidate();
                            break;

                        case MotionEvent.ACTION_CANCEL:

                            imgBtnOption.getDrawable().clearColorFilter();
                            imgBtnOption.invalidate();
                            break;
                    }
                }
                catch(Exception ex){
                    log.RegError(ex, "backOrderImageAction.onTouch");
                } finally {
                    // The finally block clears the tint again on release or cancel, even when the
                    // action threw, so a failed press does not leave the button tinted.
                    ImageView imgBtnOption = (ImageView)v;
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        imgBtnOption.getDrawable().clearColorFilter();
                    imgBtnOption.invalidate();
                }

                return true;
            }
        });
    }

    /**
     * Adds or subtracts one unit of back order for the current item. Code 1 decrements, code 2
     * increments, and any other code leaves the value unchanged. Results at or below zero are
     * clamped to 0.
     */
    private void backOrderActionPlusMinus(final Context context, final int actionImage, TextView txtBackOrderQuantities){
        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

        double backOrderQuantity = SessionManager.catalogStockItems.get(stockItemIndex).get__backOrderQuantity();

        ImageView ckbToBuy = ((ImageView) findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy));
        double quantity = backOrderQuantity;
        switch (actionImage){
            case 1:
                quantity = backOrderQuantity - 1;
                break;
            case 2:
                quantity = backOrderQuantity + 1;
                break;
        }

        try{

            boolean isToBuy;
            if(quantity <= 0){
                quantity = 0;
                // At zero back order, the buy flag depends only on the regular quantity. For
                // example, 0.5 minus 1 gives -0.5, which is clamped to 0, and the item stays
                // selected only if its quantity to buy is positive.
                isToBuy = SessionManager.catalogStockItems.get(stockItemIndex).get__quantityToBuy() > 0 ? true : false;
            } else {
                isToBuy = true;
            }


            try {

                StockItemProvider sip = new StockItemProvider(context);
                // Database first, then memory. A failed update is logged and leaves both the
                // in-memory values and the icon as they were.
                sip.UpdateBackOrderQuantity(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), quantity, isToBuy);
                SessionManager.catalogStockItems.get(stockItemIndex).set__backOrderQuantity(quantity);
                SessionManager.catalogStockItems.get(stockItemIndex).set__isToBuy(isToBuy);

                if (isToBuy) {
                    ckbToBuy.setImageResource(R.drawable.ic_action_shopping_green);
                } else {
                    ckbToBuy.setImageResource(R.drawable.ic_action_shopping_sky);
                }
            }catch (Exception ex){
                log.RegError(ex, "txtBackOrderQuantityActionPopup");
            }

        }catch (Exception ex) {

        }
        finally {
            // The label is always refreshed from the in-memory item, so after a failed update it
            // shows the previous value rather than the attempted one.
            txtBackOrderQuantities.setText(SessionManager.catalogStockItems.get(stockItemIndex).get__backOrderQuantityFormatted());
            ckbToBuy.getDrawable().clearColorFilter();
        }

    }

    /**
     * Reloads everything that depends on the current stockItemIndex: title, feature headers,
     * feature images, related items, labels, toggle icons and the preview image. It then relays
     * out through resizeScreen. It is the single path by which loadListInfo and the up and down
     * arrows present an item.
     */
    private void showStockDetailSelected(){
        try{
            updateTitleFromSelection();

            SessionManager.isPanelTabsFullScreen = false;

            SessionManager.isPanelTabsFullScreen = false;

            // Clears any feature chosen from the feature list, so the left and right arrows start
            // again from the main image.
            SessionManager.stockFeatureIndexSelected = -1;
            // Each old fragment is removed in its own transaction, so the pager does not keep tabs
            // from the previous item.
            for(Fragment frag:getSupportFragmentManager().getFragments()){
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
            }

            // A -1 index leaves stockItem null, and the whole refresh below is skipped.
            StockItem stockItem = (stockItemIndex != -1 ? SessionManager.catalogStockItems.get(stockItemIndex) : null);

            if(stockItem != null){

                StockItemHeaderFeatureProvider stockItemHeaderFeaturePorvider = new StockItemHeaderFeatureProvider(getApplicationContext());
                catalogStockItemHeaderFeatures = new ArrayList<>();
                catalogStockItemHeaderFeatures = stockItemHeaderFeaturePorvider.GetByStockItemId(AccountManager.catalogId, stockItem.getStockItemId());

                if(catalogStockItemHeaderFeatures.size() == 0){
                    hasStockItemFeatures = false;
                }else{
                    hasStockItemFeatures = true;
                }

                hasStockItemFeatureImages = false;
                stockItemFeatureImages = new ArrayList<>();
                // Only headers of the IMAGES feature type contribute. All their details are
                // appended in the order the provider returns them.
                for(StockItemHeaderFeature header: catalogStockItemHeaderFeatures){
                    if(header.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString())){

                        StockItemFeatureProvider stockItemFeatureProvider = new StockItemFeatureProvider(getApplicationContext());

                        List<StockItemFeature> catalogStockItemFeatures = stockItemFeatureProvider.GetAll(header.getStockItemHeaderFeatureId(), stockItem.getStockItemId());

                        for(StockItemFeature detail: catalogStockItemFeatures){
                            stockItemFeatureImages.add(detail);
                        }
                    }
                }

                // When images were found, the item's own image is added in front as a synthetic
                // feature. Its feature id is the stock item id and its header id is empty. Three
                // feature images therefore give a list of four, with index 0 being the main image.
                if(stockItemFeatureImages.size() > 0){

                    StockItemFeature main = new StockItemFeature();
                    main.setStockItemHeaderFeatureId("");
                    main.setStockItemId(stockItem.getStockItemId());
                    main.setStockItemFeatureId(stockItem.getStockItemId());
                    main.setStockFeature(stockItem.getName());
                    main.setStockFeatureUrl(stockItem.getImageUrl());
                    main.set__isStockFeatureLocal(stockItem.is__isLocalImageUrl());

                    stockItemFeatureImages.add(0, main);

                    hasStockItemFeatureImages = true;

                    stockItemFeatureImageIndex = 0;
                }else{
                    hasStockItemFeatureImages = false;

                    stockItemFeatureImageIndex = -1;
                }

                hasStockItemFeatureRelationalImages = false;
                stockItemFeatureRelationalImages = new ArrayList<>();

                StockItemProvider siep = new StockItemProvider(getApplicationContext());
                // Related items come from the database by stock item id, and their count alone
                // sets the relational flag.
                stockItemFeatureRelationalImages = siep.GetAllRelationalStockItems(stockItem.getStockItemId());
                if(stockItemFeatureRelationalImages.size() > 0){
                    hasStockItemFeatureRelationalImages= true;
                }

                // A new item always opens on the first tab. The index is set before resizeScreen,
                // which selects it after rebinding.
                indexTabSelected = 0;
                resizeScreen();
                CustomFindByView cfb = new CustomFindByView(CatalogMainDetailFragmentActivity.this);

                cfb.getLinearLayout_catalogMainPriceSection(R.id.catalogMainDetailFragmentActivity_lltxtPriceUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent());
                cfb.getTextView_catalogMainTxtPriceSection(R.id.catalogMainDetailFragmentActivity_txtPriceUnderImage);

                // The normal-offer section receives the item's normal offer price, which decides
                // how that section is configured.
                cfb.getLinearLayout_catalogMainPriceNormalOfferSection(R.id.catalogMainDetailFragmentActivity_lltxtPriceNormalOfferUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent(),  SessionManager.catalogStockItems.get(stockItemIndex).getPriceNormalOffer());
                cfb.getTextView_catalogMainTxtPriceNormalOfferSection(R.id.catalogMainDetailFragmentActivity_txtPriceNormalOfferUnderImage);

                cfb.getLinearLayout_catalogMainCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtCodeUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent(), accountSettingDefault);

                cfb.getTextView_catalogMainTxtCodeSection(R.id.catalogMainDetailFragmentActivity_txtCodeUnderImage);

                LinearLayout llAdditionalCode = cfb.getLinearLayout_catalogMainAdditionalCodeSection(R.id.catalogMainDetailFragmentActivity_lltxtAdditionalCodeUnderImage, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent(), accountSettingDefault);
                TextView txtAdditionalCode = cfb.getTextView_catalogMainTxtAdditionalCodeSection(R.id.catalogMainDetailFragmentActivity_txtAdditionalCodeUnderImage, accountSettingDefault);

                ImageView btnSendEmail = cfb.getImageView_catalogMainDetailCkbEmail(R.id.catalogMainDetailFragmentActivity_ckbIsToSendEmail, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent());
                ImageView btnGetById = cfb.getImageView_catalogMainDetailCkbToBuy(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent());

                ImageView btnReview = AccountManager.userRoleIsReviewPrices ? cfb.getImageView_catalogMainDetailCkbReview(R.id.catalogMainDetailFragmentActivity_ckbIsToReview, !SessionManager.catalogStockItems.get(stockItemIndex).is__isParent()) : null;


                String stockItemId = stockItem.getStockItemId();

                StockItemProvider siepItem = new StockItemProvider(getApplicationContext());
                // The label values below come from a fresh database read of the item, not from the
                // in-memory list entry.
                StockItem stockItemLocal = siepItem.GetByPK(stockItemId);

                // Price precedence: with price-change types active, the price of the selected type
                // is shown. Otherwise the changed price is shown when the item is flagged as
                // changed, and the base price when it is not.
                if(SessionManager.catalogSettingDefault.getCatalogMain_showPriceSection()){

                    TextView textViewAux = cfb.getTextView_catalogMainTxtPriceSection(R.id.catalogMainDetailFragmentActivity_txtPriceUnderImage);
                    if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
                        textViewAux.setText(stockItemLocal.getPriceByChangePriceTypeSelectedFormatted());
                    } else {
                        if(stockItemLocal.is__isPriceChanged()){
                            textViewAux.setText(stockItemLocal.get__priceChangedFormatted());
                        }else{
                            textViewAux.setText(stockItemLocal.getPriceFormatted());
                        }

                    }
                }

                if(SessionManager.catalogSettingDefault.getCatalogMain_showCodeSection()) {

                    // When the hidden-code setting is on, the code label keeps whatever text it
                    // already had.
                    if(!accountSettingDefault.getCatalogMain_isHiddenCodeActivated()){
                        TextView textViewCodeAux = cfb.getTextView_catalogMainTxtCodeSection(R.id.catalogMainDetailFragmentActivity_txtCodeUnderImage);
                        textViewCodeAux.setText(stockItemLocal.getCode());
                    }

                    txtAdditionalCode.setText(stockItemLocal.getAdditionalCodeFormattedWithAsterisk());

                    // An empty additional code makes the section INVISIBLE rather than GONE, so it
                    // still takes up its space.
                    if(stockItemLocal.getAdditionalCodeFormattedWithAsterisk().length() > 0){
                        llAdditionalCode.setVisibility(View.VISIBLE);
                    }else{
                        llAdditionalCode.setVisibility(View.INVISIBLE);
                    }
                }



                TextView textViewAux = cfb.getTextView_catalogMainTxtPriceNormalOfferSection(R.id.catalogMainDetailFragmentActivity_txtPriceNormalOfferUnderImage);

                textViewAux.setText(stockItemLocal.getPriceNormalOfferFormatted());
                // The normal offer price is always drawn struck through, adding the flag to the
                // existing paint flags.
                textViewAux.setPaintFlags(textViewAux.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                if(AccountManager.userRoleIsReviewPrices){
                    if (btnReview != null) {
                        // The toggle icons reflect the database copy. Green means the flag is set,
                        // and blue or sky means it is clear.
                        if (stockItemLocal.is__isToReview()) {
                            btnReview.setImageResource(R.drawable.ic_tag_add_green_detail);
                        } else {
                            btnReview.setImageResource(R.drawable.ic_tag_add_blue_detail);
                        }

                        btnReview.getDrawable().clearColorFilter();
                    }
                }


                if (stockItemLocal.is__isToSendEmail()) {
                    btnSendEmail.setImageResource(R.drawable.ic_action_mail_green_detail);
                } else {
                    btnSendEmail.setImageResource(R.drawable.ic_action_mail_sky_detail);
                }
                btnSendEmail.getDrawable().clearColorFilter();

                if (stockItemLocal.is__isToBuy()) {
                    btnGetById.setImageResource(R.drawable.ic_action_shopping_green_detail);
                } else {
                    btnGetById.setImageResource(R.drawable.ic_action_shopping_sky_detail);
                }
                btnGetById.getDrawable().clearColorFilter();

                TouchImageView previewImageView = (TouchImageView) findViewById(R.id.catalogMainDetailFragmentActivity_previewImageView);

                // Only a locally stored image is loaded, from the stock item image directory plus
                // the image url. skipMemoryCache means a file replaced on disk under the same name
                // is read again. Items without a local copy show the cloud icon.
                if (stockItem.is__isLocalImageUrl()) {
                    ConfigSetting configSetting = new ConfigSetting(getApplicationContext());
                    String imagePath = configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImages) + stockItem.getImageUrl();
                    Picasso
                            .with(getApplicationContext())
                            .load(new File(imagePath))
                            .skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(previewImageView);

                } else {
                    previewImageView.setImageResource(R.drawable.cloud_icon);
                }
            }

        } catch (Exception ex) {

            log.RegError(ex, "showStockDetailSelected");
        }
    }

    /**
     * Attaches the tint-on-press, act-on-release touch handling to one of the screen's or popup's
     * icons. The action is chosen by code. The handler returns true for every event, so the view's
     * click listeners never fire.
     */
    private void imageAction(ImageView imgBtnOption, final int actionImage){

        try{

            imgBtnOption.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    ImageView imgBtnOption = (ImageView) v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imgBtnOption.getDrawable().setColorFilter(0x77180004, PorterDuff.Mode.SRC_ATOP);
                            imgBtnOption.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:

                            // Plus and minus share actionPlusMinus with the code passed through.
                            // Buy, email and review each get the pressed view so that they can
                            // change its icon.
                            switch (actionImage) {
                                case IMAGE_PLUS:

                                    actionPlusMinus(actionImage);

                                    break;
                                case IMAGE_MINUS:

                                    actionPlusMinus(actionImage);

                                    break;
                                case IMAGE_IS_TO_BUY:

                                    actionIsToBuy(imgBtnOption);

                                    break;
                                case IMAGE_IS_TO_SEND_EMAIL:
                                    actionIsToSendEmail(imgBtnOption);

                                    break;
                                case IMAGE_IS_TO_REVIEW:
                                    actionIsToReview(imgBtnOption);
                                    break;
                            }
                            imgBtnOption.getDrawable().clearColorFilter();
                            imgBtnOption.invalidate();

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            imgBtnOption.getDrawable().clearColorFilter();
                            imgBtnOption.invalidate();
                            break;
                    }


                    return true;
                }
            });
        }
        catch(Exception ex){

            log.RegError(ex,  "imageAction");
        }
    }

    /**
     * Applies one plus or minus step to the quantity to buy, using rules held by the item. A
     * result of zero or less clears the purchase unless a back order remains, closes the popup and
     * resets the discount. A positive result applies the discount for the new quantity. It is
     * called only from the popup's buttons, so quantitySectionDialog is set when the finally block
     * writes to it.
     */
    private void actionPlusMinus(int actionImage) {
        try {
            ImageView ckbToBuy = ((ImageView) findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy));
            double quantity = 0;
            try {
                switch (actionImage) {
                    case 1:
                        // The minus rule receives the activity while the plus rule takes no
                        // argument. Any code other than 1 or 2 leaves quantity at 0 and takes the
                        // zero branch.
                        quantity = SessionManager.catalogStockItems.get(stockItemIndex).getQuantityToBuyFromMinusButton(CatalogMainDetailFragmentActivity.this);
                        break;
                    case 2:
                        quantity = SessionManager.catalogStockItems.get(stockItemIndex).getQuantityToBuyFromPlusButton();
                        break;
                }
                boolean isToBuy = false;
                if (quantity <= 0) {
                    quantity = 0;

                    // At zero quantity, a positive back order keeps the item selected for
                    // purchase. For example, quantity 0 with a back order of 2 gives a green icon
                    // and isToBuy true.
                    boolean isOnBackOrderStatus = SessionManager.catalogStockItems.get(stockItemIndex).get__backOrderQuantity() > 0 ? true : false ;
                    if(isOnBackOrderStatus){
                        ckbToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail);
                        isToBuy = true;
                    }else{
                        ckbToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail);
                        isToBuy = false;
                    }

                    if (quantitySectionDialog != null) {
                        quantitySectionDialog.dismiss();
                    }

                    try {
                        StockItemProvider sip = new StockItemProvider(getApplicationContext());
                        // The discount is reset to -1 with no type, both in the database and in
                        // memory.
                        sip.UpdateDiscountPercentage(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), -1, null);
                        SessionManager.catalogStockItems.get(stockItemIndex).set__discountPercentage(-1);
                        SessionManager.catalogStockItems.get(stockItemIndex).set__discountTypeId(null);
                    } catch (Exception ex) {
                        log.RegError(ex, "actionPlusMinus");
                    }
                } else {
                    // For a positive quantity the discount is recomputed from the new quantity and
                    // the item's current discount percentage, so quantity tiers can change it.
                    InvoiceDetailStockItemAdapter.ApplyDiscount(getApplicationContext(), accountSettingDefault, null, quantity, SessionManager.catalogStockItems.get(stockItemIndex), SessionManager.catalogStockItems.get(stockItemIndex).getDiscountPercentage(), null, null);

                    isToBuy = true;
                    ckbToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail);
                }


                // Tells the grid screen to reload its stock when it resumes, because a buy flag or
                // quantity has changed.
                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                StockItemProvider sip = new StockItemProvider(getApplicationContext());
                sip.UpdateIsToBuy(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), isToBuy, quantity);
                SessionManager.catalogStockItems.get(stockItemIndex).set__isToBuy(isToBuy);
                SessionManager.catalogStockItems.get(stockItemIndex).set__quantityToBuy(quantity);
            } catch (Exception ex) {
                // On any failure the item is shown as not selected
                ckbToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail);
                // Any failure above ends with quantity 0 and the unselected icon. The database may
                // then differ from the icon, because the write may or may not have happened.
                quantity = 0;
            } finally {

                //Each time the quantity changes should change the quantity to buy value
                ((EditText) quantitySectionDialog.findViewById(R.id.catalogMainStockGridQuantitiesLayout_txtQuantityToBuy)).setText(CustomDecimalFormat.FormatQuantityToString(quantity));
                // The text box always shows the final quantity, including 0 after a failure.
                ckbToBuy.getDrawable().clearColorFilter();
            }
        } catch (Exception ex) {

            log.RegError(ex, "actionPlusMinus");
        }
    }

    /**
     * Makes a long press on the popup's quantity box open a numeric input dialog. The quantity
     * popup is closed first. An accepted value is rounded, range-checked, validated by the item,
     * and then saved together with the buy flag and discount.
     */
    private void textViewAction(final TextView txtTitleQuantityToBuy) {

        try{

            final Activity activity = this;
            txtTitleQuantityToBuy.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (quantitySectionDialog != null) {
                        quantitySectionDialog.dismiss();
                    }

                    final EditText input = new EditText(CatalogMainDetailFragmentActivity.this);
                    input.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                    input.setKeyListener(new CustomDigitsKeyListener(false, true));

                    new AlertDialog.Builder(CatalogMainDetailFragmentActivity.this)
                            .setTitle(getString(R.string.catalogMainDetailFragmentActivity_msg_quantity))
                            .setView(input)
                            .setPositiveButton(getString(R.string.catalogMainDetailFragmentActivity_msg_acept), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {

                                        if (input.length() == 0) {
                                            return;
                                        }
                                        // Rounded to two decimals half-up. For example, 1.005 is
                                        // multiplied to about 100.5, then rounded and divided
                                        // back.
                                        double productEntryQuality = Double.parseDouble(input.getText().toString());
                                        double quantity = Math.round((productEntryQuality * 100.0)) / 100.0;

                                        if (quantity > 999999.99) {
                                            Toast.makeText(getApplicationContext(), (getString(R.string.catalogMainDetailFragmentActivity_msg_quantityValidation)), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        // The item applies its own quantity rules and receives the
                                        // activity. A false result ends the click with nothing
                                        // saved.
                                        if (!SessionManager.catalogStockItems.get(stockItemIndex).isValidStockItemValidationOfQuantityToBuy(quantity, activity)) {
                                            return;
                                        }

                                        boolean isToBuy;
                                        if(quantity > 0){
                                            isToBuy = true;

                                            InvoiceDetailStockItemAdapter.ApplyDiscount(getApplicationContext(), accountSettingDefault, null, quantity, SessionManager.catalogStockItems.get(stockItemIndex), SessionManager.catalogStockItems.get(stockItemIndex).getDiscountPercentage(), null, null);

                                        }else{
                                            //Check if has back order quantities
                                            isToBuy = SessionManager.catalogStockItems.get(stockItemIndex).get__backOrderQuantity() > 0 ? true : false ;

                                            // A zero entry drops the discount to -1 and no type,
                                            // as the minus button does when it reaches zero.
                                            try {
                                                //Reset the discount
                                                StockItemProvider sip = new StockItemProvider(getApplicationContext());
                                                sip.UpdateDiscountPercentage(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), -1, null);
                                                SessionManager.catalogStockItems.get(stockItemIndex).set__discountPercentage(-1);
                                                SessionManager.catalogStockItems.get(stockItemIndex).set__discountTypeId(null);
                                            } catch (Exception ex) {
                                                log.RegError(ex, "textViewAction");
                                            }

                                        }


                                        SessionManager.isRefreshStockOnCatalogMainBaseResume = true;

                                        StockItemProvider sip = new StockItemProvider(getApplicationContext());
                                        sip.UpdateIsToBuy(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId(), isToBuy, quantity);
                                        SessionManager.catalogStockItems.get(stockItemIndex).set__isToBuy(isToBuy);
                                        SessionManager.catalogStockItems.get(stockItemIndex).set__quantityToBuy(quantity);

                                        // The box gets the raw double text, so 2 shows as "2.0",
                                        // while other paths use the formatted quantity.
                                        txtTitleQuantityToBuy.setText(String.valueOf(quantity));

                                        // The buy icon is looked up in the activity layout, not in
                                        // the dismissed popup, and is updated to the new flag.
                                        ImageView ckbToBuy = ((ImageView) findViewById(R.id.catalogMainDetailFragmentActivity_ckbIsToBuy));
                                        if(isToBuy){
                                            ckbToBuy.setImageResource(R.drawable.ic_action_shopping_green_detail);
                                        }else{
                                            ckbToBuy.setImageResource(R.drawable.ic_action_shopping_sky_detail);
                                        }

                                        ckbToBuy.getDrawable().clearColorFilter();

                                    } catch (Exception ex) {
                                        log.RegError(ex, "AlertDialog.onClick");
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.catalogMainDetailFragmentActivity_msg_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Do nothing.
                                }
                            }).show();

                    return false;
                }
            });
        }
        catch(Exception ex){
            log.RegError(ex, "textViewAction");
        }
    }

    /**
     * Linear scan that uses the field itself as the loop counter. On a match the field is left at
     * that position. For example, ids [A, B, C] with B give 1. After a full scan without a match
     * it is set to -1.
     */
    public void setStockItemIndexFromSelection(String stockItemId) {
        try {

            for (stockItemIndex = 0; stockItemIndex < SessionManager.catalogStockItems.size(); stockItemIndex++) {
                if (SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId().equals(stockItemId)) {
                    return;
                }
            }

            stockItemIndex = -1;

        } catch (Exception ex) {

            log.RegError(ex, "setStockItemIndexFromSelection");
        }
    }
    /**
     * Scans stockItemFeatureImages with the field as the counter, leaving it at the matching
     * position or setting it to -1 when no entry matches.
     */
    public void setStockItemFeatureImageIndexFromSelection(String stockFeatureImageId) {
        try {

            for (stockItemFeatureImageIndex = 0; stockItemFeatureImageIndex < stockItemFeatureImages.size(); stockItemFeatureImageIndex++) {
                if (stockItemFeatureImages.get(stockItemFeatureImageIndex).getStockItemFeatureId() == stockFeatureImageId) {
                    return;
                }
            }

            stockItemFeatureImageIndex = -1;

        } catch (Exception ex) {

            log.RegError(ex, "setStockItemFeatureImageIndexFromSelection");
        }
    }

    /**
     * Same scan over SessionManager.catalogStockCategories. An empty list skips the loop and sets
     * the index to -1 at once.
     */
    public void setStockCategoryEntityIndexFromSelection(String parentStockCategoryId) {
        try {

            for (stockCategoryIndex = 0; stockCategoryIndex < SessionManager.catalogStockCategories.size(); stockCategoryIndex++) {
                if (SessionManager.catalogStockCategories.get(stockCategoryIndex).getStockCategoryId().equals(parentStockCategoryId)) {
                    return;
                }
            }

            stockCategoryIndex = -1;

        } catch (Exception ex) {

            log.RegError(ex, "setStockCategoryEntityIndexFromSelection");
        }
    }

    /**
     * Shows the feature image at stockItemFeatureImageIndex in the preview. Callers keep the index
     * inside the list. The preview is cleared first, so the old picture does not stay on screen
     * while the new file loads.
     */
    private void showStockItemFeatureImageSelected(){
        try{

            TouchImageView previewImageView = (TouchImageView) findViewById(R.id.catalogMainDetailFragmentActivity_previewImageView);
            previewImageView.setImageBitmap(null);
            if ( stockItemFeatureImages.get(stockItemFeatureImageIndex).is__isStockFeatureLocal()) {
                // Position 0 is the synthetic entry for the item's own image, so its file lives in
                // the stock item image directory. Every other position lives in the feature image
                // directory.
                if(stockItemFeatureImageIndex == 0){
                    Picasso
                            .with(getApplicationContext())
                            .load(new File( stockItemImagesDirectory + stockItemFeatureImages.get(stockItemFeatureImageIndex).getStockFeatureUrl()))
                            .skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(previewImageView);
                }else{
                    Picasso
                            .with(getApplicationContext())
                            .load(new File(stockItemFeatureImagesDirectory + stockItemFeatureImages.get(stockItemFeatureImageIndex).getStockFeatureUrl()))
                            .skipMemoryCache()
                            .placeholder(R.drawable.transparent_image)
                            .into(previewImageView);
                }

            } else {
                previewImageView.setImageResource(R.drawable.cloud_icon);
            }

        } catch (Exception ex) {

            log.RegError(ex, "showStockItemFeatureImageSelected");
        }
    }

    /**
     * Wires an arrow or full-screen button to its direction code with the same press tint as the
     * other icons. Errors from the action are shown as a toast with the exception message instead
     * of being logged.
     */
    private void setListenerImage(final ImageView imageViewQuantityBtn, final int val){
        try
        {
            imageViewQuantityBtn.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    ImageView tv = (ImageView)v;
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            tv.getDrawable().setColorFilter(0x77180004,PorterDuff.Mode.SRC_ATOP);
                            tv.invalidate();
                            break;

                        case MotionEvent.ACTION_UP:

                            try {

                                switch (val) {
                                    case UP:
                                        //Force active the FragmentActivity to do the swipe, call this must be with the first position
                                        viewPager.setCurrentItem(0);
                                        // Up and down first force the pager to tab 0 and mark that
                                        // tab selected before the item changes, as the existing
                                        // note requires.
                                        if (SessionManager.pagerSlidingTabStrip.getChildAt(0) != null) {
                                            SessionManager.pagerSlidingTabStrip.getChildAt(0).setSelected(true);
                                        }

                                        setUpAction(CatalogMainDetailFragmentActivity.this, R.id.catalogMainDetailFragmentActivity_llBtns);

                                        break;
                                    case RIGHT:
                                        setRightAction();
                                        break;
                                    case DOWN:
                                        //Force active the FragmentActivity to do the swipe, call this must be with the first position
                                        viewPager.setCurrentItem(0);
                                        if (SessionManager.pagerSlidingTabStrip.getChildAt(0) != null) {
                                            SessionManager.pagerSlidingTabStrip.getChildAt(0).setSelected(true);
                                        }

                                        setDownAction(CatalogMainDetailFragmentActivity.this, R.id.catalogMainDetailFragmentActivity_llBtns);
                                        break;
                                    case LEFT:
                                        setLeftAction();
                                        break;
                                    case FULLSCREEN:
                                        setFullScreenAction(imageViewQuantityBtn);

                                        break;
                                }
                            }
                            catch(Exception ex){
                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            }


                            tv.getDrawable().clearColorFilter();
                            tv.invalidate();
                            break;

                        case MotionEvent.ACTION_CANCEL:

                            tv.getDrawable().clearColorFilter();
                            tv.invalidate();
                            break;
                    }

                    return true;
                }
            });
        }

        catch(Exception ex){

            log.RegError(ex, "setListenerImage");
        }
    }

    /**
     * Moves to the previous item. Inside the list this is index minus one. At the first item, with
     * categories present, it loads the previous category and lands on that category's last item.
     * Without categories, or at the first category, it only shows the no-data toast.
     */
    private void setUpAction(Activity activity, int lLRootBtnsId) {

        try
        {
            if (SessionManager.catalogStockItems.size() > 0) {
                if (stockItemIndex <= 0) {

                    //**Update the stock category menu selected

                    if (SessionManager.catalogStockCategories.size() > 0) {

                        // The first category, or an index of -1, cannot go further back, so the
                        // user only gets a toast.
                        if (stockCategoryIndex <= 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
                        } else {
                            //Search Category
                            stockCategoryIndex = stockCategoryIndex - 1;

                            // The previous category's items are fetched from the database. For
                            // example, from category 2 at item 0, category 1 with five items gives
                            // stockItemIndex 4.
                            StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                            List<StockItem> stockItems = stockItemProvider.GetStockByStockCategoryId(AccountManager.catalogId, SessionManager.catalogStockCategories.get(stockCategoryIndex).getStockCategoryId());

                            if (stockItems.size() > 0) {

                                //Get last checked value to see if it change
                                isLastToBuyChecked = SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy();

                                // The buy flag of the current item is read just before the list is
                                // replaced by the new category's items. The replacement is shared,
                                // so the grid screen sees the new list once it resumes.
                                SessionManager.catalogStockItems = new ArrayList<>();
                                SessionManager.catalogStockItems = stockItems;

                                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_changeCategories) + SessionManager.catalogStockCategories.get(stockCategoryIndex).getName(), Toast.LENGTH_SHORT).show();
                                // The title becomes the Titles extra followed by the new category
                                // name, and it is written to both the navigator and the full path
                                // title.
                                String partialTitle = getIntent().getStringExtra("Titles") + SessionManager.catalogStockCategories.get(stockCategoryIndex).getName();
                                CatalogMainBaseActivity.refreshMainTitleChildGridActivities(lLRootBtnsId, partialTitle, activity);
                                SessionManager.setFullPathTitle(partialTitle, activity);

                                //Set the last index of the array list once this values had updated
                                stockItemIndex = SessionManager.catalogStockItems.size() -1;

                                // Compares the old item's buy flag with that of the last item of
                                // the new category to decide showPopUpQuantities.
                                if(isLastToBuyChecked != SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy()){
                                    showPopUpQuantities = false;
                                }else{
                                    showPopUpQuantities = true;
                                }


                                showStockDetailSelected();

                            } else {
                                // An empty previous category restores the index, so the next press
                                // tries the same category again.
                                stockCategoryIndex = stockCategoryIndex + 1;

                                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (stockItemIndex <= 0) {

                            Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
                        } else {

                            // This inner check repeats the outer condition, so with no categories
                            // and index 0 the toast is shown.
                            if(SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy() != SessionManager.catalogStockItems.get(stockItemIndex -1).is__isToBuy()){
                                showPopUpQuantities = false;
                            }else{
                                showPopUpQuantities = true;
                            }
                            stockItemIndex = stockItemIndex - 1;

                            showStockDetailSelected();
                        }
                    }



                } else {

                    // Compares the buy flags of the current and the previous item before stepping
                    // back one position.
                    if(SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy() != SessionManager.catalogStockItems.get(stockItemIndex -1).is__isToBuy()){
                        showPopUpQuantities = false;
                    }else{
                        showPopUpQuantities = true;
                    }

                    stockItemIndex = stockItemIndex - 1;

                    showStockDetailSelected();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
            }

            } catch (Exception ex) {

                log.RegError(ex, "setUpAction");
            }
    }


    /**
     * Builds the navigator title as the Titles extra, then the LastTitle extra, then " > " and the
     * item name. It is upper-cased when the menu setting asks for it. A missing extra is
     * concatenated as the text "null".
     */
    private void updateTitleFromSelection() {
        String partialTitle = getIntent().getStringExtra("Titles") + getIntent().getStringExtra("LastTitle") + " > " + SessionManager.catalogStockItems.get(stockItemIndex).getName();
        CatalogMainBaseActivity.refreshMainTitleChildGridActivities(R.id.catalogMainDetailFragmentActivity_llBtns,  SessionManager.catalogSettingDefault.getCatalogMain_menuNavigatorIsUpperText() ? partialTitle.toString().toUpperCase() : partialTitle, this);
    }
    /**
     * Moves to the next item. Inside the list this is index plus one. At the last item, with
     * categories present, it loads the next category and lands on its first item. Without
     * categories, or at the last category, it shows the no-data toast.
     */
    private void setDownAction(Activity activity, int lLRootBtnsId) {

        try
        {
            if (SessionManager.catalogStockItems.size() > 0) {

                if (stockItemIndex >= SessionManager.catalogStockItems.size() - 1) {

                    //**Update the stock category menu selected

                    if (SessionManager.catalogStockCategories.size() > 0) {

                        // The last category stops forward navigation. Otherwise the index steps
                        // forward and that category's items are fetched.
                        if (stockCategoryIndex >= SessionManager.catalogStockCategories.size() - 1) {

                            Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
                        } else {
                            //Search Category
                            stockCategoryIndex = stockCategoryIndex + 1;


                            StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                            List<StockItem> stockItems = stockItemProvider.GetStockByStockCategoryId(AccountManager.catalogId, SessionManager.catalogStockCategories.get(stockCategoryIndex).getStockCategoryId());

                            // Only a non-empty category replaces the shared item list. For
                            // example, moving from category 1 to category 2 with three items shows
                            // item 0 of those three.
                            if (stockItems.size() > 0) {

                                //Get last checked value to see if it change
                                isLastToBuyChecked = SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy();

                                SessionManager.catalogStockItems = new ArrayList<>();
                                SessionManager.catalogStockItems = stockItems;

                                SessionManager.isRefreshStockOnCatalogMainBaseResume = true;
                                Toast.makeText(getApplicationContext(), "Cambio de Categoría: " + SessionManager.catalogStockCategories.get(stockCategoryIndex).getName(), Toast.LENGTH_SHORT).show();
                                String partialTitle = getIntent().getStringExtra("Titles") + SessionManager.catalogStockCategories.get(stockCategoryIndex).getName();
                                CatalogMainBaseActivity.refreshMainTitleChildGridActivities(lLRootBtnsId, partialTitle, activity);
                                SessionManager.setFullPathTitle(partialTitle, activity);

                                //Set the first index of the array list once this values had updated
                                stockItemIndex = 0;

                                // Compares the buy flag of the last item shown with that of the
                                // first item of the new category.
                                if(isLastToBuyChecked != SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy()){
                                    showPopUpQuantities = false;
                                }else{
                                    showPopUpQuantities = true;
                                }

                                showStockDetailSelected();
                            } else {
                                // An empty next category rolls the index back, so the position
                                // does not drift past it.
                                stockCategoryIndex = stockCategoryIndex - 1;
                                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {

                        if (stockItemIndex >= SessionManager.catalogStockItems.size() - 1) {

                            Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
                        } else {

                            if(SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy() != SessionManager.catalogStockItems.get(stockItemIndex + 1).is__isToBuy()){
                                showPopUpQuantities = false;
                            }else{
                                showPopUpQuantities = true;
                            }

                            stockItemIndex = stockItemIndex + 1;
                            showStockDetailSelected();
                        }
                    }


                } else {

                    // Compares the buy flags of the current and the next item before stepping
                    // forward one position.
                    if(SessionManager.catalogStockItems.get(stockItemIndex).is__isToBuy() != SessionManager.catalogStockItems.get(stockItemIndex + 1).is__isToBuy()){
                        showPopUpQuantities = false;
                    }else{
                        showPopUpQuantities = true;
                    }

                    stockItemIndex = stockItemIndex + 1;
                    showStockDetailSelected();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemNoDataFound), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {

            log.RegError(ex, "setDownAction");
        }
    }


    /**
     * Steps the preview one feature image back. If the user picked an image from the feature list,
     * SessionManager.stockFeatureIndexSelected is first turned into an index in
     * stockItemFeatureImages and then cleared. For example, index 2 goes to 1. At index 0, or with
     * no images, only a toast is shown.
     */
    private void setLeftAction() {

        try
        {
            if (stockItemFeatureImages.size() > 0) {

                if (SessionManager.stockFeatureIndexSelected != -1) {
                    setStockItemFeatureImageIndexFromSelection(stockItemFeatureImages.get(SessionManager.stockFeatureIndexSelected).getStockItemFeatureId());

                    SessionManager.stockFeatureIndexSelected = -1;
                }

                if (stockItemFeatureImageIndex <= 0) {

                    Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemFeaturesNotFound), Toast.LENGTH_SHORT).show();
                } else {
                    stockItemFeatureImageIndex = stockItemFeatureImageIndex - 1;
                    showStockItemFeatureImageSelected();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemFeaturesNotFound), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {

            log.RegError(ex, "setLeftAction");
        }
    }

    /**
     * Toggles the image panel's full-screen mode, switches the button icon between green and sky,
     * and relays out. onBackPressed also calls it to leave full screen.
     */
    private void setFullScreenAction(ImageView fullScreenButton) {
        try
        {
            isPanelImageFullScreen = !isPanelImageFullScreen;

            if (isPanelImageFullScreen) {
                fullScreenButton.setImageResource(R.drawable.ic_action_fullscreen_normal_green);
            }else{
                fullScreenButton.setImageResource(R.drawable.ic_action_fullscreen_sky);
            }

            fullScreenButton.getDrawable().clearColorFilter();

            resizeScreen();
        } catch (Exception ex) {

            log.RegError(ex,  "setFullScreenAction");
        }
    }

    /**
     * Steps the preview one feature image forward, after the same sync with a picked feature as
     * the left arrow. At the last index a toast is shown instead.
     */
    private void setRightAction() {

        try
        {
            if (stockItemFeatureImages.size() > 0) {
                if (SessionManager.stockFeatureIndexSelected != -1) {

                    setStockItemFeatureImageIndexFromSelection(stockItemFeatureImages.get(SessionManager.stockFeatureIndexSelected).getStockItemFeatureId());

                    SessionManager.stockFeatureIndexSelected = -1;
                }

                if (stockItemFeatureImageIndex >= stockItemFeatureImages.size() - 1) {

                    Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemFeaturesNotFound), Toast.LENGTH_SHORT).show();
                } else {
                    stockItemFeatureImageIndex = stockItemFeatureImageIndex + 1;
                    showStockItemFeatureImageSelected();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_stockItemFeaturesNotFound), Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ex) {

            log.RegError(ex, "setRightAction");
        }
    }

    /**
     * Turns the display rotation and the current pixel size into an ActivityInfo orientation
     * constant. It first works out whether the device is naturally portrait or naturally
     * landscape. resizeScreen uses it on phones when the image panel is not full screen.
     */
    private int getScreenOrientation()
    {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // A naturally portrait device reports height > width at rotation 0 or 180, and width >
            // height at 90 or 270. For example, 1080x1920 at rotation 0 gives PORTRAIT, and the
            // same device at rotation 90 reports 1920x1080 and gives LANDSCAPE.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // A naturally landscape or square device lands here. A square screen fails both size
            // tests, so rotation 0 is reported as LANDSCAPE and rotation 90 as PORTRAIT.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Lays out the panels for the current mode and item, then rebinds the pager. The order is
     * fixed: empty headers, panel weights, arrow visibility, the related-items grid, rebinding,
     * and finally the delayed binding of the real headers. It reads stockItemIndex directly, so it
     * must run after an item has been found.
     */
    private void resizeScreen(){

        try{

            // The adapter is emptied before any layout change, so the pager is first rebound with
            // no tabs.
            mAdapter.setData(new ArrayList<StockItemHeaderFeature>(), SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId());

            LinearLayout llImagePanel = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
            LinearLayout llTabPanel = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llTabPanel);
            LinearLayout llMainBtns = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llBtns);
            LinearLayout llStockItemFeatureImages = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureImages);
            LinearLayout llStockItemFeatureRelationalImages = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureRelationalImages);

            if (isPanelImageFullScreen) {

                // A full-screen phone layout is always side by side. The image panel hides or
                // shows according to the tab-full-screen flag set by the toggle bar.
                if(isPhone){

                    LinearLayout llMain = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                    llMain.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtShowImageSection = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                    txtShowImageSection.setVisibility(View.GONE);

                        if(SessionManager.isPanelTabsFullScreen){
                            llImagePanel.setVisibility(View.GONE);
                        }else{
                            llImagePanel.setVisibility(View.VISIBLE);
                        }

                }

                getSupportActionBar().hide();

                // Full screen removes the action bar and collapses the navigator buttons to zero
                // size.
                llMainBtns.setLayoutParams(new LinearLayout.LayoutParams(0,0,0));

                // With feature images, the feature list takes weight 8 and gets a new adapter that
                // sizes images automatically. Without them it takes weight 1.
                if (hasStockItemFeatureImages) {
                    llStockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 8));

                    stockItemFeatureAdapter = new StockItemFeatureAdapter(this, stockItemFeatureImages, AccountManager.companyId, AccountManager.catalogId);
                    stockItemFeatureAdapter.setConfigSizeImageAutomatic(true);
                    CustomListAnimation.setAdapter((ListView)findViewById(R.id.stockItemDetailFragmentActivity_list), stockItemFeatureAdapter);

                } else {
                    llStockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                }



            if (hasStockItemFeatureImages) {
                // When images exist, the tab panel collapses and the image panel takes everything.
                // Without images, the tab panel gets weight 1 and the image panel 0.
                llImagePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                llTabPanel.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));

            } else {
                llImagePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                llTabPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            }


       }else{

                if(isPhone){

                    LinearLayout llMain = (LinearLayout) findViewById(R.id.catalogMainDetailFragmentActivity_llMain);
                    TextView txtShowImageSection = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                    txtShowImageSection.setVisibility(View.VISIBLE);


                    // In normal mode a phone stacks the panels vertically only when the measured
                    // orientation is plain portrait. Reverse portrait and the landscape values
                    // give the side-by-side arrangement.
                    if(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        llMain.setOrientation(LinearLayout.VERTICAL);
                    }else {
                        llMain.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    if(SessionManager.isPanelTabsFullScreen){
                        llImagePanel.setVisibility(View.GONE);
                    }else{
                        llImagePanel.setVisibility(View.VISIBLE);
                    }

                }

                getSupportActionBar().show();

                llMainBtns.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

                // Normal mode hides the feature image list and gives the tab panel weight 1.
                llStockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(0,0,0));
                llTabPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                if (hasStockItemFeatures) {
                    // With features, the image panel takes the configured tab percentage as its
                    // weight. Without features it collapses and the phone toggle is hidden, since
                    // there are no tabs to switch to.
                    llImagePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, SessionManager.catalogSettingDefault.getCatalogMainDetailTab_tabPercentageView()));

                } else {

                    TextView txtShowImageSection = (TextView) findViewById(R.id.catalogMainDetailFragmentActivity_txtShowImage);
                    txtShowImageSection.setVisibility(View.GONE);

                    llImagePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }

            }

            CustomFindByView cfb = new CustomFindByView(CatalogMainDetailFragmentActivity.this);

            ImageView imageViewRight = (ImageView) cfb.getImageView(R.id.catalogMainDetailFragmentActivity_imgRightArrow);
            ImageView imageViewLeft = (ImageView) cfb.getImageView(R.id.catalogMainDetailFragmentActivity_imgLeftArrow);

            // The left and right arrows only make sense with feature images. INVISIBLE keeps their
            // space in the button bar.
            if(hasStockItemFeatureImages){
                imageViewRight.setVisibility(View.VISIBLE);
                imageViewLeft.setVisibility(View.VISIBLE);
            }else{
                imageViewRight.setVisibility(View.INVISIBLE);
                imageViewLeft.setVisibility(View.INVISIBLE);
            }

            //Related Stocks
        if (hasStockItemFeatureRelationalImages) {
            // Related items go into a non-expanded single-column grid. The adapter's full-screen
            // flag follows the image panel when the item has headers and is forced true when it
            // has none.
            llStockItemFeatureRelationalImages.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, accountSettingDefault.getCatalogMainDetail_stockItemFeatureRelationalImageNoZoomValue()));

            ExpandableHeightGridView relationalStockGridView = (ExpandableHeightGridView) findViewById(R.id.stockItemDetailFragmentActivity_relationalGridView);
            relationalStockGridView.setExpanded(false);
            relationalStockGridView.setNumColumns(1);

            StockGroupItemAdapter stockGroupItemAdapter = new StockGroupItemAdapter(this, getApplicationContext(), stockItemFeatureRelationalImages, CustomTypes.StockGroupItemAdapter.ByRelationalStocks);

            if(catalogStockItemHeaderFeatures.size() > 0){
                stockGroupItemAdapter.setIsFullScreenActivated(isPanelImageFullScreen);
            }else{
                stockGroupItemAdapter.setIsFullScreenActivated(true);
            }

            CustomGridAnimation.setAdapter(relationalStockGridView, stockGroupItemAdapter);
        } else {
            llStockItemFeatureRelationalImages.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
        }

            //We reBind all the connected adapters and is by this way that the data is refresh
            viewPager.removeAllViews();
            // Dropping the pager's views and setting the adapter again forces the pager to rebuild
            // its pages from the adapter's current empty data.
            viewPager.setAdapter(mAdapter);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().notifyDataSetChanged();
            }

            if (hasStockItemFeatures) {

                // With one millisecond of delay, the real headers are bound on a later pass of the
                // message loop, after the empty rebind. The tab recorded in indexTabSelected is
                // then selected again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.setData(catalogStockItemHeaderFeatures, SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId());
                        viewPager.removeAllViews();
                        viewPager.setAdapter(mAdapter);
                        viewPager.setCurrentItem(indexTabSelected);

                        if (viewPager.getAdapter() != null) {
                            viewPager.getAdapter().notifyDataSetChanged();
                        }

                        //Select the current tab
                        if (SessionManager.pagerSlidingTabStrip.getChildAt(indexTabSelected) != null) {
                            SessionManager.pagerSlidingTabStrip.getChildAt(indexTabSelected).setSelected(true);
                        }
                    }
                }, 1L);
            }

        } catch (Exception ex) {

            log.RegError(ex, "resizeScreen");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try{

            super.onCreateOptionsMenu(menu);

            // Menu item ids 0 to 5 are the cases handled in onOptionsItemSelected. The settings
            // item uses id 2.
            MenuItem mMenuSettings = menu.add(Menu.NONE, 2, 1, "Configuración");
            mMenuSettings.setIcon(R.drawable.ic_action_settings);
            mMenuSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // The video-search item is kept in a field, so setConfiguration can change its
            // visibility later.
            findByYoutube = menu.add(Menu.NONE, 4, 1, "Buscar en Youtube");
            findByYoutube.setIcon(R.drawable.ic_action_cast);
            findByYoutube.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            //Show menu option if is activated
            if(SessionManager.catalogSettingDefault.getCatalogMainDetail_isFindByYoutube()){
                // Visibility follows the catalog setting for video search.
                findByYoutube.setVisible(true);
            }else{
                findByYoutube.setVisible(false);
            }

            MenuItem mMenuDownloadImageAgain = menu.add(Menu.NONE, 5, 1, "Descargar Imagen Nuevamente");
            mMenuDownloadImageAgain.setIcon(R.drawable.ic_action_download);
            mMenuDownloadImageAgain.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem mSimilarStockItems = menu.add(Menu.NONE, 3, 1, "Productos Similares");
            mSimilarStockItems.setIcon(R.drawable.ic_action_similar_items);
            mSimilarStockItems.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem mErrorEvent = menu.add(Menu.NONE, 1, 1, "Errores");
            // The error viewer item, id 1, is added but hidden. Its case still exists in
            // onOptionsItemSelected.
            mErrorEvent.setVisible(false);
            mErrorEvent.setIcon(R.drawable.ic_action_bug);
            mErrorEvent.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem mMenuBackInfoActivity = menu.add(Menu.NONE, 0, 1, "Regresar");
            mMenuBackInfoActivity.setIcon(R.drawable.ic_action_back);
            mMenuBackInfoActivity.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        }
        catch(Exception ex){

            log.RegError(ex, "onCreateOptionsMenu");
        }

        // Returning true lets the menu be shown even when building it threw.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try
        {
            // Dispatches on the ids given in onCreateOptionsMenu. Every path returns true, so the
            // selection is always reported as handled.
            int id = item.getItemId();
            switch (id) {
                case 0:
                    onBackPressed();
                    break;

                case 1:
                    Intent intentLog = new Intent(CatalogMainDetailFragmentActivity.this, VisorErrorActivity.class);
                    startActivity(intentLog);
                    break;
                case 2:

                    CustomTelephonyManager customTelephonyManager = new CustomTelephonyManager();
                    // A testing device opens the settings screen directly. Any other device must
                    // pass an administrator login first.
                    boolean isTestingDevice = customTelephonyManager.GetIsTestingDevice(getApplicationContext());

                    if (isTestingDevice) {
                        Intent catalogSettingsIntent = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
                        catalogSettingsIntent.putExtra("CalledBy", "CatalogMainDetail");
                        startActivity(catalogSettingsIntent);
                    } else {
                        final Dialog login = new Dialog(CatalogMainDetailFragmentActivity.this);
                        if(isPhone){
                            login.setContentView(R.layout.login_dialog_phone);
                        }else{
                            login.setContentView(R.layout.login_dialog);
                        }

                        final CustomFindByView customFindByViewLogin = new CustomFindByView(login, CatalogMainDetailFragmentActivity.this);

                        customFindByViewLogin.getButtonCustom(R.id.LoginDialog_btnCancel);
                        Button ok_btn = customFindByViewLogin.getButtonCustom(R.id.LoginDialog_btnLogin);
                        ok_btn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                EditText txtUsername = (EditText) customFindByViewLogin.getTextView_custom(R.id.LoginDialog_txtUsername);
                                EditText txtPassword = (EditText) customFindByViewLogin.getTextView_custom(R.id.LoginDialog_txtPassword);

                                try {

                                    AdministratorProvider administratorProvider = new AdministratorProvider(getApplicationContext());
                                    // Credentials are checked against the current account. On
                                    // success the settings screen opens and the login dialog
                                    // closes. A failed check leaves the dialog open for another
                                    // try.
                                    boolean isValidEntry = administratorProvider.Authenticate(getApplicationContext(), AccountManager.accountId, txtUsername.getText().toString(), txtPassword.getText().toString());

                                    if (isValidEntry) {

                                        Intent catalogSettingsIntent = new Intent(getApplicationContext(), CatalogSettingPreferenceActivity.class);
                                        catalogSettingsIntent.putExtra("CalledBy", "CatalogMainDetail");
                                        startActivity(catalogSettingsIntent);

                                        login.dismiss();
                                    }

                                } catch (Exception ex) {
                                    Toast.makeText(getApplicationContext(), "Error - " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        LoginActivity.showAuthenticateDialog(login, ok_btn, true);
                    }
                    break;
                case 3:

                    // The similar-products list needs a current item, so a -1 index stops here
                    // with a toast.
                    if (stockItemIndex == -1) {
                        Toast.makeText(CatalogMainDetailFragmentActivity.this, "No hay un producto activo para visualizar la lista.", Toast.LENGTH_SHORT).show();

                        return true;
                    }

                    StockItemProvider stockItemProvider = new StockItemProvider(getApplicationContext());
                    StockItem stockItem = stockItemProvider.GetByPK(SessionManager.catalogStockItems.get(stockItemIndex).getStockItemId());

                    String stockName = stockItem.getName();

                    // Only the first word of the name is used for the like-search. For example,
                    // "Steel Hammer XL" searches "Steel". A name without a space is used whole.
                    if (stockName.indexOf(" ") > -1) {
                        stockName = stockName.substring(0, stockName.indexOf(" "));
                    }

                    List<StockItem> stockItemsLike = stockItemProvider.GetSimilarStockByLikeName(AccountManager.catalogId, stockName);

                    ArrayList<HashMap> itemList = new ArrayList<HashMap>();
                    AccountSettingDefault accountSettingEntity = new AccountSettingDefault(CatalogMainDetailFragmentActivity.this, AccountManager.accountId);

                    for (StockItem stock : stockItemsLike) {
                        HashMap<String, Object> stockRow = new HashMap();

                        stockRow.put(FIRST_COLUMN, stock.getCode());
                        stockRow.put(SECOND_COLUMN, stock.getName());

                        try {

                            // The colour follows the stock level against the account's minimum.
                            // With a minimum of 5, a quantity of 7 is green, 3 is yellow and 0 is
                            // red. The checks run in order and a later put replaces an earlier
                            // one, so with a minimum of 0 a quantity of 0 ends red.
                            if (stock.getQuantity() >= accountSettingEntity.getCatalogMainDetail_minQuantityStock()) {
                                stockRow.put(THIRD_COLUMN, R.drawable.button_blank_green_icon);
                            }
                            if (stock.getQuantity() > 0 && stock.getQuantity() < accountSettingEntity.getCatalogMainDetail_minQuantityStock()) {
                                stockRow.put(THIRD_COLUMN, R.drawable.button_blank_yellow_icon);
                            }
                            if ((stock.getQuantity() <= 0)) {
                                stockRow.put(THIRD_COLUMN, R.drawable.button_blank_red_icon);
                            }
                        } catch (Exception ex) {
                        }


                        itemList.add(stockRow);
                    }

                    // Phones show the list in a plain dialog with a leave button. Tablets inflate
                    // a wider layout with column labels inside an AlertDialog.
                    if(isPhone){

                        final Dialog similarStocksDialog = new Dialog(CatalogMainDetailFragmentActivity.this);
                        similarStocksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        similarStocksDialog.getWindow().setGravity(Gravity.CENTER);

                        similarStocksDialog.setContentView(R.layout.catalog_main_detail_stock_item_similar_name_activity_phone);

                        CustomFindByView cfb = new CustomFindByView(similarStocksDialog, CatalogMainDetailFragmentActivity.this);

                        cfb.getTextView_labelBoldMediumTitle(R.id.catalogMainDetailStockItemSimilarNameActivity_lbTitle);

                        Button btnLeave = (Button) cfb.getButtonMedium(R.id.catalogMainDetailStockItemSimilarNameActivity_btnLeave);
                        btnLeave.setVisibility(View.VISIBLE);
                        btnLeave.setTypeface(SessionManager.catalogSettingDefault.getGeneralSetting_typeFaceFormat());
                        btnLeave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                similarStocksDialog.dismiss();
                            }
                        });

                        CustomListAnimation.setAdapter(cfb.getListView(R.id.catalogMainDetailStockItemSimilarNameActivity_lvStockItem), new StockItemSimilarNameAdapter(CatalogMainDetailFragmentActivity.this, itemList));

                        similarStocksDialog.show();


                    }else{

                    LayoutInflater factory = LayoutInflater.from(this);
                    final View inflatedView = factory.inflate(R.layout.catalog_main_detail_stock_item_similar_name_activity, null);

                    CustomFindByView cfb = new CustomFindByView(inflatedView, CatalogMainDetailFragmentActivity.this);

                    cfb.getTextView_labelGridSmall(R.id.catalogMainDetailStockItemSimilarNameActivity_lbDescription);
                    cfb.getTextView_labelGridSmall(R.id.catalogMainDetailStockItemSimilarNameActivity_lbLevel);
                    cfb.getTextView_labelGridSmall(R.id.catalogMainDetailStockItemSimilarNameActivity_lbStockCode);

                    CustomListAnimation.setAdapter(cfb.getListView(R.id.catalogMainDetailStockItemSimilarNameActivity_lvStockItem), new StockItemSimilarNameAdapter(CatalogMainDetailFragmentActivity.this, itemList));

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setTitle("Inventario");
                    alert.setView(inflatedView);
                    alert.setCancelable(true);

                    alert.setPositiveButton("Salir", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert.create().show();

                   }

                    break;
                case 4:

                    // The search address is built from the configured prefix and the item name,
                    // appended as they are, and opened through a view intent.
                    String youtubeTitleSearch = "https://www.youtube.com/results?search_query=" + SessionManager.catalogSettingDefault.getCatalogMainDetail_findByYoutubePrefix() + SessionManager.catalogStockItems.get(stockItemIndex).getName();
                    Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeTitleSearch));
                    startActivity(youtubeIntent);
                    break;

                case 5:
                    // Re-downloading needs a network. Without one, a toast is shown and the menu
                    // call ends there.
                    if (!CustomNetwork.isNetworkAvailable(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.catalogMainDetailFragmentActivity_msg_conexionNotFound), Toast.LENGTH_LONG).show();
                        return true;
                    }

                    new AlertDialog.Builder(CatalogMainDetailFragmentActivity.this)
                            .setTitle(getString(R.string.catalogMainDetailFragmentActivity_msg_downloadImageTitle))
                            .setMessage(getString(R.string.catalogMainDetailFragmentActivity_msg_doYouWantToDownloadAgain))
                            .setPositiveButton(getString(R.string.catalogMainDetailFragmentActivity_msg_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Yes starts DownloadImage for the current index,
                                        // targeting the preview view, which is refreshed when the
                                        // download finishes.
                                        new DownloadImage(CatalogMainDetailFragmentActivity.this, stockItemIndex, (TouchImageView) CatalogMainDetailFragmentActivity.this.findViewById(R.id.catalogMainDetailFragmentActivity_previewImageView)).execute();
                                    } catch (Exception ex) {
                                        log.RegError(ex, "onOptionsItemSelected.setPositiveButton");
                                    }
                                }
                            })
                            .setNeutralButton(getString(R.string.catalogMainDetailFragmentActivity_msg_share), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                    // Share sends the local image file of the current item, using
                                    // the company and catalog ids read through AccountManager's
                                    // methods rather than its fields.
                                    CustomShare.Local(CatalogMainDetailFragmentActivity.this,
                                            SessionManager.catalogStockItems.get(stockItemIndex).getName(),
                                            new File(new ConfigSetting(CatalogMainDetailFragmentActivity.this.getApplicationContext()).GetExternalStorageCatalogDirectory(
                                                    AccountManager.CompanyId(CatalogMainDetailFragmentActivity.this.getApplicationContext()),
                                                    AccountManager.CatalogId(CatalogMainDetailFragmentActivity.this.getApplicationContext()),
                                                    CustomAzureStorageManager.StockItemImages) + SessionManager.catalogStockItems.get(stockItemIndex).getImageUrl()));
                                    } catch (Exception ex) {
                                        // The name logged comes from the method enclosing the
                                        // anonymous class, which is this onClick.
                                        log.RegError(ex, new Object() {
                                        }.getClass().getEnclosingMethod().getName());
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.catalogMainDetailFragmentActivity_msg_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create().show();

                    return true;
            }
        }
        catch(Exception ex){

            log.RegError(ex, "onOptionsItemSelected");
        }


        return true;
    }

    /**
     * Static so that code without a reference to this activity can toggle the tab panel's
     * full-screen mode on tablets. It acts only when SessionManager.imgFullScreenTab360 has been
     * set, and in every case it refreshes the tab strip if one exists.
     */
    public static void resizeScreenTabs(Activity activity) {

        try {

            if (SessionManager.imgFullScreenTab360 != null) {

                if (!SessionManager.isPhone(activity)) {

                    // In tab full screen, the buttons and the image panel collapse and the icon
                    // turns green. Leaving it restores both, collapses the feature image list and
                    // gives the image and tab panels weight 1.
                    SessionManager.isPanelTabsFullScreen = !SessionManager.isPanelTabsFullScreen;

                    LinearLayout llImagePanel = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llImagePanel);
                    LinearLayout llTabPanel = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llTabPanel);
                    LinearLayout llMainBtns = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llBtns);
                    LinearLayout llStockItemFeatureImages = (LinearLayout) activity.findViewById(R.id.catalogMainDetailFragmentActivity_llStockItemFeatureImages);

                    if (SessionManager.isPanelTabsFullScreen) {

                        llMainBtns.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));

                        llImagePanel.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));

                        SessionManager.imgFullScreenTab360.setImageResource(R.drawable.ic_action_fullscreen_normal_green);

                    } else {

                        llMainBtns.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));

                        llStockItemFeatureImages.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));

                        llImagePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        llTabPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));


                        SessionManager.imgFullScreenTab360.setImageResource(R.drawable.ic_action_fullscreen_sky);
                    }

                    SessionManager.imgFullScreenTab360.getDrawable().clearColorFilter();
                }
            }

            if (SessionManager.pagerSlidingTabStrip != null) {
                SessionManager.pagerSlidingTabStrip.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            // Being static, it has no instance logger, so one is created only when an error has to
            // be logged.
            CustomError log = new CustomError(activity.getApplicationContext(), LOG_TAG);
            log.RegError(ex, "resizeScreenTabs");
        }
    }

    @Override
    public void onBackPressed() {

        // Each back press leaves one mode at a time: first tablet tab full screen, then image full
        // screen, and only then the activity itself.
        if(SessionManager.isPanelTabsFullScreen && !isPhone){
            resizeScreenTabs(CatalogMainDetailFragmentActivity.this);
        }
        else if(isPanelImageFullScreen){
            setFullScreenAction((ImageView) findViewById(R.id.catalogMainDetailFragmentActivity_imgFullScreen));
        }
        else {
            super.onBackPressed();
        }

    }



    /**
     * Downloads one stock item feature file in the background while a blocking progress dialog is
     * shown. For images it also creates a thumbnail. For videos it also fetches the thumbnail
     * file. A completed download is marked local in the database and on the feature object. The
     * result is then shown in the given image view.
     */
    public static class DownloadFeature extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        private ImageView imageView;
        private StockItemFeature stockItemFeature;
        private String stockFeatureType;
        ConfigSetting configSetting;

        public DownloadFeature(final Activity activity, final String stockFeatureType, final StockItemFeature stockItemFeature, final ImageView imageView) {

            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.stockItemFeature = stockItemFeature;
            this.stockFeatureType = stockFeatureType;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {

            // The dialog text depends on the feature type, with a generic message for unknown
            // types. The dialog cannot be cancelled, so the user waits for onPostExecute.
            if (stockFeatureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {
                progressDialog = ProgressDialog.show(this.activity, "Descargando Video...", "Descargando video, Por favor espere...", false, false);
            } else if (stockFeatureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())) {
                progressDialog = ProgressDialog.show(this.activity, "Descargando Imagen...", "Descargando imagen, Por favor espere...", false, false);
            } else if (stockFeatureType.equals(EnumAndConst.StockFeatureType.FILES.toString())) {
                progressDialog = ProgressDialog.show(this.activity, "Descargando Archivo...", "Descargando archivo, Por favor espere...", false, false);
            }else  {
                progressDialog = ProgressDialog.show(this.activity, "Descargando...", "Descargando, Por favor espere...", false, false);
            }

            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... paramVarArgs) {
            try {
                // The work runs inside a lock on the task object itself.
                synchronized(this) {
                    configSetting = new ConfigSetting(this.context);
                    CustomAzureStorageManager storageManager = new CustomAzureStorageManager(this.activity.getApplicationContext(), AccountManager.accountId);

                    int inputStockItemFeatureDirectory = -1;
                    int outputStockItemFeatureDirectory = -1;
                    // The numeric directory codes are picked by feature type. Only images get an
                    // output code, for the thumbnail. An unknown type leaves the input code at -1.
                    if (stockFeatureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {
                        inputStockItemFeatureDirectory= 10;
                    } else  if (stockFeatureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())) {
                        inputStockItemFeatureDirectory = 8;
                        outputStockItemFeatureDirectory = 9;
                    } else  if (stockFeatureType.equals(EnumAndConst.StockFeatureType.FILES.toString())) {
                        inputStockItemFeatureDirectory= 11;
                    }

                    // The download returns a length, and ExistFile compares the local file with
                    // that length to report Complete, Incomplete or NotFound.
                    long f = storageManager.DownloadFileFromCatalogDirectory(inputStockItemFeatureDirectory, AccountManager.companyId, AccountManager.catalogId, stockItemFeature.getStockFeatureUrl());
                    EnumAndConst.FileLengthProperties status = CustomFile.ExistFile(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, inputStockItemFeatureDirectory), stockItemFeature.getStockFeatureUrl(), f);

                    if (status.equals(EnumAndConst.FileLengthProperties.Complete)) {

                        //Videos also need their thumbnail file
                        if (stockFeatureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {
                            // For a complete video, the thumbnail file is downloaded as well, and
                            // the status is replaced by the thumbnail's status.
                            long lenghtTb = storageManager.DownloadFileFromCatalogDirectory(inputStockItemFeatureDirectory, AccountManager.companyId, AccountManager.catalogId, stockItemFeature.getStockFeatureUrl() + new EnumAndConst().stockItemFeatureVideosThumbnail);
                            status = CustomFile.ExistFile(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, inputStockItemFeatureDirectory), stockItemFeature.getStockFeatureUrl() + new EnumAndConst().stockItemFeatureVideosThumbnail, lenghtTb);
                        }else if (stockFeatureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())) {

                            try {
                                CustomImage.CreateThumbnail(
                                        configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, inputStockItemFeatureDirectory),
                                        configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, outputStockItemFeatureDirectory), stockItemFeature.getStockFeatureUrl(),
                                        SessionManager.catalogSettingDefault.getCatalogMain_stockItemsWidth(), //Dimension
                                        SessionManager.catalogSettingDefault.getCatalogMain_qualityToCreateThumbnails() //Quality
                                );
                            } catch (Exception ex) {
                                // A thumbnail failure is rethrown with its own message, so the
                                // catch below reports a failed download.
                                throw new Exception("No se pudo crear el thumbnail");
                            }
                            //Verify the thumbnail was created
                            if (!CustomFile.ExistThumbnailFile(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, outputStockItemFeatureDirectory), stockItemFeature.getStockFeatureUrl())) {
                                throw new Exception("El archivo thumbnail [" + stockItemFeature.getStockFeatureUrl() + "] no se creo correctamente");
                            }
                        }
                        //Mark the feature as local once it is complete
                        if (status.equals(EnumAndConst.FileLengthProperties.Complete) && !stockItemFeature.is__isStockFeatureLocal()) {
                            // The feature is marked as downloaded only once, and only while the
                            // status is still Complete. That happens after the video thumbnail
                            // check or the image thumbnail check has passed.
                            StockItemFeatureProvider stockFeatureEntity = new StockItemFeatureProvider(context);
                            stockFeatureEntity.UpdateDownloadSuccessfully(stockItemFeature.getStockItemFeatureId());
                            stockItemFeature.set__isStockFeatureLocal(true);
                        }
                    }
                    // Incomplete and NotFound are turned into exceptions, so that the catch below
                    // sets msgErrors and onPostExecute shows the failure.
                    if (status == EnumAndConst.FileLengthProperties.Incomplete) {
                        throw new Exception("El archivo no se descargo en su totalidad");
                    } else if (status == EnumAndConst.FileLengthProperties.NotFound) {
                        throw new Exception("El archivo no existe");
                    }
                }
            } catch (FileNotFoundException ex) {
                // A missing file gets its own message and is not logged. Every other failure is
                // logged.
                msgErrors = "El archivo no existe";
            } catch (Exception ex) {
                msgErrors = "No se pudo descargar el archivo";
                CustomError log = new CustomError(context, LOG_TAG);
                log.RegError(ex, "StockItemFeature.doInBackground");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Sets the dialog to the first reported progress value.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void params) {
            try {

                // On failure the error text replaces the dialog message, and a background thread
                // dismisses the dialog after 2000 ms, so the message stays readable for about two
                // seconds.
                if (msgErrors != null) {
                    progressDialog.setMessage(msgErrors);
                    Thread task = new Thread() {
                        public void run() {
                            SystemClock.sleep(2000);
                            progressDialog.dismiss();
                        }
                    };
                    task.start();

                } else {

                    if(stockItemFeature.is__isStockFeatureLocal()){
                        if (stockFeatureType.equals(EnumAndConst.StockFeatureType.VIDEOS.toString())) {

                            // A local video shows its thumbnail as the view's background, decoded
                            // from the video directory path with "/" before the file name.
                            Bitmap bitmap = BitmapFactory.decodeFile(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemFeatureVideos) + "/" + stockItemFeature.getStockFeatureUrl() + new EnumAndConst().stockItemFeatureVideosThumbnail);
                            BitmapDrawable ob = new BitmapDrawable(activity.getResources(), bitmap);
                            imageView.setBackground(ob);

                        }else if (stockFeatureType.equals(EnumAndConst.StockFeatureType.IMAGES.toString())) {

                            // A local image shows its thumbnail from the feature thumbnail
                            // directory, loaded without the memory cache.
                            File imageFeatureFile = new File(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemFeatureImagesThumbnail), stockItemFeature.getStockFeatureUrl());

                            Picasso
                                    .with(activity.getApplicationContext())
                                    .load(imageFeatureFile )
                                    .skipMemoryCache()
                                    .placeholder(R.drawable.transparent_image)
                                    .into(imageView);
                        }
                    }

                    progressDialog.dismiss();
                }
            }
            catch (Exception ex ) {
                CustomError log = new CustomError(context, LOG_TAG);
                log.RegError(ex, "StockItemFeature.onPostExecute");
            }
        }
    }


    /**
     * Downloads the main image of the item at a given index in SessionManager.catalogStockItems.
     * It then creates its thumbnail, resizes the original to the configured maximum height, marks
     * the item local and finally shows the image in the given view. The index is applied to
     * whatever list the shared field holds when each step runs.
     */
    public static class DownloadImage extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private Context context;
        private String msgErrors;
        private int index;
        private TouchImageView imageContainer;

        public DownloadImage(final Activity activity, final int index, final TouchImageView imageContainer) {

            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.index = index;
            this.imageContainer = imageContainer;
        }

        @Override
        protected void onPreExecute() {

            // A non-cancellable progress dialog covers the screen for the whole download and
            // thumbnail step.
            progressDialog = ProgressDialog.show(this.activity, "Descargando Imágen...", "Descargando imágen y creando thumbnail, Por favor espere...", false, false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... paramVarArgs) {
            try {
                synchronized(this) {
                    ConfigSetting configSetting = new ConfigSetting(this.activity.getApplicationContext());
                    CustomAzureStorageManager storageManager = new CustomAzureStorageManager(this.activity.getApplicationContext(), AccountManager.accountId);
                    // The numeric source and thumbnail directory codes for item images are passed
                    // to both the storage manager and ConfigSetting.
                    int inputDirectoryType = 6;
                    int outputDirectoryType = 7;
                    storageManager.DownloadFileFromCatalogDirectory(inputDirectoryType, AccountManager.companyId, AccountManager.catalogId, SessionManager.catalogStockItems.get(index).getImageUrl());

                    CustomImage.CreateThumbnail(
                            configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, inputDirectoryType),
                            configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, outputDirectoryType), SessionManager.catalogStockItems.get(index).getImageUrl(),
                            SessionManager.catalogSettingDefault.getCatalogMain_stockItemsWidth(), //Dimension
                            SessionManager.catalogSettingDefault.getCatalogMain_qualityToCreateThumbnails()); //Quality

                    // After the thumbnail is made, the original file is resized to at most the
                    // configured maximum height.
                    CustomImage.GetOrResizeImage(configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, inputDirectoryType), SessionManager.catalogStockItems.get(index).getImageUrl(), SessionManager.catalogSettingDefault.StockOriginalImageMaxHeight());

                    //Mark the image as local once it is downloaded
                    if (!SessionManager.catalogStockItems.get(index).is__isLocalImageUrl()) {
                        // The downloaded flag is written only for an item not yet marked local,
                        // first in the database and then on the shared item.
                        StockItemProvider stockItemEntity = new StockItemProvider(context);
                        stockItemEntity.UpdateDownloadSuccessfully(SessionManager.catalogStockItems.get(index).getStockItemId());
                        SessionManager.catalogStockItems.get(index).set__isLocalImageUrl(true);
                    }
                }
            } catch (Exception ex) {
                // Any failure in download, thumbnail or resize leaves msgErrors set, and the image
                // is then not marked local.
                msgErrors = "No se pudo descargar la imágen";
                CustomError log = new CustomError(context, LOG_TAG);
                log.RegError(ex, "DownloadImage.doInBackground");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void params) {

            try {

                if (msgErrors != null) {
                    // Failure keeps the dialog up with the error text for about two seconds, and a
                    // background thread then dismisses it.
                    progressDialog.setMessage(msgErrors);
                    Thread task = new Thread() {
                        public void run() {
                            SystemClock.sleep(2000);
                            progressDialog.dismiss();
                        }
                    };
                    task.start();

                } else {

                    // On success, a local item is reloaded from the stock item image directory
                    // without the memory cache, so the new file replaces the old picture. An item
                    // that is still not local shows the cloud icon.
                    if(SessionManager.catalogStockItems.get(index).is__isLocalImageUrl()){
                        ConfigSetting configSetting = new ConfigSetting(context);
                        String imagePath = configSetting.GetExternalStorageCatalogDirectory(AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockItemImages) + SessionManager.catalogStockItems.get(index).getImageUrl();
                        Picasso
                                .with(context)
                                .load(new File(imagePath))
                                .skipMemoryCache()
                                .placeholder(R.drawable.transparent_image)
                                .into(imageContainer);
                    }else{
                        imageContainer.setImageResource(R.drawable.cloud_icon);
                    }

                    progressDialog.dismiss();
                }
            }
            catch (Exception ex ) {
                CustomError log = new CustomError(context, LOG_TAG);
                log.RegError(ex, "DownloadImage.onPostExecute");
            }
        }
    }
}
