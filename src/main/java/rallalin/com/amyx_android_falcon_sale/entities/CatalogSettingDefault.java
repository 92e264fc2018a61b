/*
 * Holds the display and invoice settings for one catalog. It starts from the field defaults
 * declared below and overwrites them during construction with the rows that
 * CatalogSettingValueProvider returns for the catalog id, matching each row to a field by its
 * setting id in initValues. Getters then work out the final values. Several text sizes at or below
 * zero fall back to a phone or tablet size chosen by isPhone. Column counts above 2 are capped at
 * 2 on phones. Item widths and heights of 0 are computed from the screen width on first read and
 * then cached in their field. A few invoice getters combine the catalog value with static or
 * account values from AccountManager, and a separate group of methods reads application-wide
 * values from the default SharedPreferences on every call. The constructor must finish first,
 * because the getters rely on the activity, isPhone and sharedPreferences it sets.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.activities.CatalogSettingPreferenceActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.CatalogSettingValueProvider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * One instance serves one catalog id and one activity. The object is mutable and not synchronized.
 * Sizes cached on first read reflect the window metrics at that moment, so a later change of
 * screen width is picked up only if the cached field is set back to 0 through its setter.
 */
public class CatalogSettingDefault {
    /**
     * Passed to the provider's GetAll. It is never null after construction, because a null
     * argument is stored as the empty string before anything else can fail.
     */
    private String catalogId;
    /**
     * Tag handed to the CustomError logger that the constructor creates. The constructor and
     * initValues use that logger for the errors they catch.
     */
    private String LOG_TAG = "CatalogSettingDefault";
    /**
     * Application context taken from the activity. It is used for the device check, the logger and
     * the default SharedPreferences, while the activity itself is kept separately for window and
     * asset access.
     */
    private Context context;

    /**
     * Backs the Start, Stock and CatalogStatistics methods and GeneralEditTextSize. They read it
     * on every call and cache nothing, so a changed preference shows up at the next call.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Invoice defaults. All five can be overwritten by database rows in initValues. The tax
     * percentage, the money type and the two show flags are then combined with AccountManager
     * values inside their getters, so the stored field is not always what callers receive.
     */
    private int invoiceMain_ButtonBottomMargin = 0;
    private int invoiceMain_taxPercentage = 13;
    /**
     * Read by both money-type getters. getInvoiceMain_typeMoneyIdValue turns it into a numeric id
     * and getInvoiceMain_typeMoneyId turns it into a currency code. Both defer to
     * AccountManager.catalogMoneyTypeId while it is -1.
     */
    private int invoiceMain_typeMoneyId = -1; //-1 = default, 1 = COL, 2 = USD, 3 = DOP
    private boolean invoiceMain_showQuantityStock = true;
    private boolean invoiceMain_showNameInColumn = true;

    /**
     * Opaque base colors as packed ARGB ints. For example, Color.rgb(0, 0, 0) is 0xFF000000, which
     * is -16777216 as a signed int. They must stay declared above the color fields that copy them,
     * because a field initializer that names a field declared later does not compile.
     */
    private int color_black = Color.rgb(0, 0, 0);
    private int color_dark_gray = Color.rgb(136, 136, 136);
    private int color_light_gray = Color.rgb(204, 204, 204);
    private int color_blue = Color.rgb(0, 153, 204);
    private int color_yellow = Color.rgb(255, 187, 51);
    private int color_white = Color.rgb(255, 255, 255);
    private int color_orange = Color.rgb(255, 136, 0);


    /**
     * showDefaultLogin and typeFace can come from the database. The generalSettingDefault_ sizes
     * below are never read by initValues and have no setters, so they are fixed pairs of tablet
     * and phone values that the getters pick between with isPhone.
     */
    private boolean generalSetting_showDefaultLogin = true;
    /**
     * Index into the switch in getGeneralSetting_typeFaceFormat. 7 loads fonts/raleway_regular.ttf
     * from the activity's assets. A number outside 1 to 7 keeps the platform default face.
     */
    private int generalSetting_typeFace = 7;
    /**
     * Each size has a _phone twin and its getter returns the twin when isPhone is true. For
     * example, the large title is 45 on a tablet and 25 on a phone.
     */
    private int generalSettingDefault_titleLargeTextSize = 45;// for tablet
    private int generalSettingDefault_titleLargeTextSize_phone = 25;
    private int generalSettingDefault_titleMediumTextSize = 21;// for tablet
    private int generalSettingDefault_titleMediumTextSize_phone = 19;
    private int generalSettingDefault_titleSmallTextSize = 18;// for tablet
    private int generalSettingDefault_titleSmallTextSize_phone = 15;
    private int generalSettingDefault_labelInfoMediumTextSize = 18;
    private int generalSettingDefault_labelInfoMediumTextSize_phone = 15;
    private int generalSettingDefault_labelInfoSmallTextSize = 15;
    private int generalSettingDefault_labelInfoSmallTextSize_phone = 12;
    private int generalSettingDefault_textInfoSmallTextSize = 15;
    private int generalSettingDefault_textInfoSmallTextSize_phone = 12;
    private int generalSettingDefault_textInfoMediumTextSize = 22;
    private int generalSettingDefault_textInfoMediumTextSize_phone = 15;
    private int generalSettingDefault_textInfoLargeTextSize = 40;
    private int generalSettingDefault_textInfoLargeTextSize_phone = 25;
    private int generalSettingDefault_textGridSmallTextSize = 15;
    private int generalSettingDefault_textGridSmallTextSize_phone = 12;
    private int generalSettingDefault_labelGridSmallTextSize = 16;
    private int generalSettingDefault_labelGridSmallTextSize_phone = 12;
    private int generalSettingDefault_buttonSmallTextSize = 15;
    private int generalSettingDefault_buttonSmallTextSize_phone = 12;
    private int generalSettingDefault_buttonMediumTextSize = 18;
    private int generalSettingDefault_buttonMediumTextSize_phone = 15;
    private int generalSettingDefault_buttonLargeTextSize = 25;
    private int generalSettingDefault_buttonLargeTextSize_phone = 20;

    /**
     * Six columns are requested, but getCompanyFile_numColumnFiles returns 2 on phones, and the
     * image size computation uses that capped count.
     */
    private int companyFile_numColumnFiles = 6;
    /**
     * 0 means the size is not yet known. The getter derives it from the screen width and the
     * column count on first read and stores it here, so later reads reuse it.
     */
    private int companyFile_fileImageHeight = 0;
    private int companyFile_fileImageWidth = 0;
    private int companyFile_imgSectionBackgroundColor = color_white;
    private int companyFile_txtSectionBackgroundHeightSize = 75;
    /**
     * -1, or any value not above 0, makes getCompanyFile_txtSectionTextSize return 10 on phones
     * and 15 otherwise.
     */
    private int companyFile_txtSectionTextSize = -1;
    private int companyFile_txtSectionBackgroundColor = color_light_gray;
    private int companyFile_txtSectionColor = color_black;

    /**
     * This field is never assigned after its declaration and has no setter, so
     * getCatalogMain_qualityToCreateThumbnails always returns 75.
     */
    private int catalogMain_qualityToCreateThumbnails = 75; //From 0 Very Poor quality To 100 Maximum quality
    /**
     * Requested columns for the main stock grid. The getter caps it at 2 on phones, and the item
     * width and height below are derived from the capped count while they are 0.
     */
    private int catalogMain_numColumnStockItems = 4;
    private int catalogMain_stockItemsWidth = 0;
    private int catalogMain_stockItemsHeight = 0;
    /**
     * Set from the database only when the stored text is exactly true. Otherwise it keeps false or
     * whatever an earlier row set.
     */
    private boolean catalogMain_showOnlyStockItemsWithImage = false;
    private int catalogMain_imgSectionBackgroundColor = color_white;

    /**
     * Requested columns for the category grid. Category item sizes of 0 are computed from this
     * count after the phone cap.
     */
    private int catalogMainCategory_numColumnStockCategoryItems = 5;
    private int catalogMainCategory_stockItemsWidth = 0;
    private int catalogMainCategory_stockItemsHeight = 0;
    private boolean catalogMainCategory_showImage = true;
    private int catalogMainCategory_imgSectionBackgroundColor = color_white;

    /**
     * The price, code, offer-price and order-history sections each have a background color, a text
     * color and a text size. Their text sizes are returned exactly as stored, 12 by default, with
     * none of the phone or tablet fallback that the -1 sizes elsewhere use.
     */
    private boolean catalogMain_showPriceSection = true;
    private int catalogMain_priceSectionBackgroundColor = color_blue;
    private int catalogMain_txtPriceSectionColor = color_white;
    private int catalogMain_txtPriceSectionTextSize = 12;

    private boolean catalogMain_showCodeSection = true;
    private int catalogMain_codeSectionBackgroundColor = color_blue;
    private int catalogMain_txtCodeSectionColor = color_white;
    private int catalogMain_txtCodeSectionTextSize = 12;

    /**
     * initValues has no branch for the three normal-offer values and they have no setters, so only
     * these declarations set them. The order-history values below can come from both the database
     * and setters.
     */
    private int catalogMain_priceNormalOfferSectionBackgroundColor = color_orange;
    private int catalogMain_txtPriceNormalOfferSectionColor = color_black;
    private int catalogMain_txtPriceNormalOfferSectionTextSize = 12;

    private int catalogMain_orderHistoryInfoSectionBackgroundColor = color_yellow;
    private int catalogMain_txtOrderHistoryInfoSectionColor = color_black;
    private int catalogMain_txtOrderHistoryInfoSectionTextSize = 12;

    /**
     * panelSize is returned as stored, 0 included. The two image sizes that follow are repaired in
     * their getters: a 0 height becomes 128 and a 0 width becomes 150, and the result is written
     * back.
     */
    private int catalogMainListCategory_panelSize = 0;
    private int catalogMainListCategory_stockItemsImageWidth = 150;
    private int catalogMainListCategory_stockItemsImageHeight = 128;
    private int catalogMainListCategory_txtSectionTextLeftMargin = 15;
    private int catalogMainListCategory_txtSectionTextSize = -1;
    private int catalogMainListCategory_txtSectionColor = color_dark_gray;
    private boolean catalogMainListCategory_showTxtSection = true;
    private boolean catalogMainListCategory_showImage = true;

    /**
     * Title-list image sizes follow the same rule as the list-category ones: 0 is replaced with
     * 128 for the height or 150 for the width on first read. The text size falls back to 10 or 15
     * while it is not positive.
     */
    private int catalogMainTitleListCategory_stockItemsImageWidth = 150;
    private int catalogMainTitleListCategory_stockItemsImageHeight = 128;
    private int catalogMainTitleListCategory_txtParentCategoryNameLeftMargin = 10;
    private int catalogMainTitleListCategory_txtTextSize = -1;
    private int catalogMainTitleListCategory_backgroundColor = color_dark_gray;
    private int catalogMainTitleListCategory_textColor = color_white;


    /**
     * The detail image, file and video grids share one scheme. Three columns are requested and
     * capped at 2 on phones. On tablets, sizes of 0 are computed from half the screen width. On
     * phones these size fields are ignored and the main catalog item width is used instead.
     */
    private int catalogMainDetailImage_numColumnStockItems = 3;
    private int catalogMainDetailImage_stockItemsWidth = 0;
    private int catalogMainDetailImage_stockItemsHeight = 0;
    private int catalogMainDetailImage_imgSectionBackgroundColor = color_white;

    private int catalogMainDetailFile_numColumnStockItems = 3;
    private int catalogMainDetailFile_stockItemsWidth = 0;
    private int catalogMainDetailFile_stockItemsHeight = 0;
    private int catalogMainDetailFile_imgSectionBackgroundColor = color_white;

    private int catalogMainDetailVideo_numColumnStockItems = 3;
    private int catalogMainDetailVideo_stockItemsWidth = 0;
    private int catalogMainDetailVideo_stockItemsHeight = 0;
    private int catalogMainDetailVideo_imgSectionBackgroundColor = color_white;

    /**
     * Arrow size and margin are returned unchanged, with no phone adjustment.
     */
    private int catalogMainDetail_arrowSize = 100;
    private int catalogMainDetail_arrowMarginSize = 10;
    private int catalogMainDetail_imgSectionBackgroundColor = color_white;

    /**
     * The flag is true only when the stored text is exactly true. The prefix is copied as raw text
     * with no parsing, so a row with a null value leaves it null.
     */
    private boolean catalogMainDetail_isFindByYoutube = false;
    private String catalogMainDetail_findByYoutubePrefix = "";

    /**
     * The six tab settings are matched in initValues against the toString of constants in
     * CatalogSettingPreferenceActivity.catalogMainDetailTab, not against literal strings.
     */
    private boolean catalogMainDetailTab_tabNameIsUpperText = false;
    private boolean catalogMainDetailStockItemChildren_showColumnName = true;
    /**
     * While not positive, getCatalogMainDetailTab_tabNameTextSize returns 15 on phones and 20 on
     * tablets, larger than the 10 and 15 fallback the other text sizes use.
     */
    private int catalogMainDetailTab_tabNameTextSize = -1;
    /**
     * Returned as stored. This object applies no range check to it.
     */
    private int catalogMainDetailTab_tabPercentageView = 1;
    private int catalogMainDetailTab_tabNameSectionColor = color_blue;
    private int catalogMainDetailTab_tabNameBackgroundSectionColor = color_black;
    private int catalogMainDetailTab_tabIndicatorColor = color_blue;

    private boolean catalogMain_showTxtSection = true;
    private int catalogMain_txtSectionBackgroundHeightSize = 75;
    private int catalogMain_txtSectionTextSize = -1;
    /**
     * Defaults to 0 and is returned unchanged. No screen-based default replaces it.
     */
    private int catalogMain_txtSectionIconSize = 0;
    private int catalogMain_txtSectionBackgroundColor = color_black;
    private int catalogMain_txtSectionColor = color_white;

    /**
     * showTxtSectionUnderImage is the one category display flag with a setter as well as a
     * database row.
     */
    private boolean catalogMainCategory_showTxtSection = true;
    private boolean catalogMainCategory_showTxtSectionUnderImage = false;
    private int catalogMainCategory_txtSectionBackgroundHeightSize = 75;
    private int catalogMainCategory_txtSectionTextSize = -1;
    private int catalogMainCategory_txtSectionBackgroundColor = color_black;
    private int catalogMainCategory_txtSectionColor = color_white;

    /**
     * Independent of StockQuantitiesPlusMinusImageSize. That method reads a preference that
     * defaults to 48, while this field defaults to 40, comes from the database and has no
     * fallback.
     */
    private int catalogMain_quantitiesPlusMinusImageSize = 40;

    private boolean catalogMainDetailImage_showTxtSection = true;
    private int catalogMainDetailImage_txtSectionBackgroundHeightSize = 75;
    private int catalogMainDetailImage_txtSectionTextSize = -1;
    /**
     * Text size of the stock-item children rows. While not positive, the getter returns 10 on
     * phones and 15 on tablets.
     */
    private int catalogMainDetailStockItemChildren_txtRowTextSize = -1;
    private int catalogMainDetailImage_txtSectionBackgroundColor = color_light_gray;
    private int catalogMainDetailImage_txtSectionColor = color_black;

    private boolean catalogMainDetailFile_showTxtSection = true;
    private int catalogMainDetailFile_txtSectionBackgroundHeightSize = 75;
    private int catalogMainDetailFile_txtSectionTextSize = -1;
    private int catalogMainDetailFile_txtSectionBackgroundColor = color_light_gray;
    private int catalogMainDetailFile_txtSectionColor = color_black;

    private boolean catalogMainDetailVideo_showTxtSection = true;
    private int catalogMainDetailVideo_txtSectionBackgroundHeightSize = 75;
    private int catalogMainDetailVideo_txtSectionTextSize = -1;
    private int catalogMainDetailVideo_txtSectionBackgroundColor = color_light_gray;
    private int catalogMainDetailVideo_txtSectionColor = color_black;

    /**
     * The menu navigator's text size falls back to 10 or 15 while not positive. Its colors and
     * upper-case flag are returned as stored.
     */
    private boolean catalogMain_menuNavigatorIsUpperText = false;
    private int catalogMain_menuNavigatorTextSize = -1;
    private int catalogMain_menuNavigatorTextColor = color_white;
    private int catalogMain_menuNavigatorBackgroundColor = color_black;

    /**
     * The four action bar flags and the background color can each be set by a database row and,
     * for the flags, through setters. A later setter call overrides the row.
     */
    private boolean generalActionBar_showApplicationIcon = true;
    private boolean generalActionBar_showApplicationTitle = true;
    private boolean generalActionBar_showCompanyIcon = false;
    private boolean generalActionBar_showCompanyTitle = false;
    private int generalActionBar_backgroundColor = color_black;


    /**
     * Created in the constructor after the activity, catalogId, context and isPhone are set. The
     * catch blocks in the constructor and in initValues write to it.
     */
    private CustomError log;
    /**
     * Kept for the window manager that the size getters query, the assets that the typeface getter
     * loads and the application context that the tax getter passes on.
     */
    private Activity activity;

    /**
     * Set once in the constructor from SessionManager.isPhone and never updated. It drives the
     * column caps, the text-size fallbacks and the phone branch of the detail size getters. It
     * stays false if the constructor fails before that step.
     */
    private boolean isPhone = false;

    /**
     * Initilize the object and its dependencies
     *
     * @param activity
     */
    public CatalogSettingDefault(Activity activity, String catalogId) {
        // All steps share one try. A failure skips the steps after it, and every field not yet
        // changed keeps its declared value. For example, an exception from GetAll leaves all
        // settings at their declared values while isPhone and sharedPreferences are already set.
        try {
            this.activity = activity;
            // A null id becomes the empty string, so the provider is queried with "" instead of
            // null.
            if (catalogId != null) {
                this.catalogId = catalogId;
            } else {
                this.catalogId = "";
            }
            this.context = activity.getApplicationContext();
            // Read once, so the phone or tablet choice is fixed for the life of this object.
            isPhone = SessionManager.isPhone(this.context);
            this.log = new CustomError(this.context, LOG_TAG);


            // Must be set before any preference-reading method is called, because those methods
            // use this field directly.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);


            // The provider gets its own application context. Rows are loaded once, here, and never
            // reloaded, so settings saved to the database later need a new CatalogSettingDefault
            // to take effect.
            CatalogSettingValueProvider catalogSettingValueProvider = new CatalogSettingValueProvider(activity.getApplicationContext());

            List<CatalogSettingValue> catalogSettingValueList = catalogSettingValueProvider.GetAll(this.catalogId);

            // Runs after log and isPhone are ready, since the loop in initValues logs each row
            // that fails.
            initValues(catalogSettingValueList);

        } catch (Exception ex) {
            log.RegError(ex, "CatalogSetting");
        }

    }

    /**
     * Init default Catalog settings that come from the database
     *
     * @param settings
     */
    private void initValues(List<CatalogSettingValue> settings) {
        // The outer try catches failures of the list itself. A null list, for example, throws at
        // the for statement and nothing is applied.
        try {
            // Rows apply in list order and each row matches at most one branch of the else-if
            // chain. When two rows share an id, the later one wins. Ids with no branch are ignored
            // without any log entry.
            for (CatalogSettingValue setting : settings) {
                try {
                if (setting.getSettingValueId().equals("catalogMain_numColumnStockItems")) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric, empty or null
                    // value. Each row has its own try, so the error is logged, that row's field
                    // keeps its value and later rows are still applied. A row whose id is null is
                    // skipped the same way, because equals is called on the id.
                    this.catalogMain_numColumnStockItems = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_stockItemsHeight")) {
                    // Storing 0 here, or leaving the row out, lets getCatalogMain_stockItemsHeight
                    // compute the size from the screen. A positive value is used as given.
                    this.catalogMain_stockItemsHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_stockItemsWidth")) {
                    this.catalogMain_stockItemsWidth = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMain_imgSectionBackgroundColor")) {
                    // Colors are parsed as decimal ints, so the stored text must be the signed
                    // ARGB number. Opaque white, for example, is -1. Text such as #FFFFFF makes
                    // Integer.valueOf throw, and the field keeps its previous color.
                    this.catalogMain_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtSectionBackgroundHeightSize")) {
                    this.catalogMain_txtSectionBackgroundHeightSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_showOnlyStockItemsWithImage")) {
                    // Only the exact lowercase text "true" gives true. "True", "1" or an empty
                    // value all give false. A null value throws a NullPointerException and that
                    // row is skipped.
                    this.catalogMain_showOnlyStockItemsWithImage = ((setting.getSettingValue().equals("true")) ? true : false);

                } else if (setting.getSettingValueId().equals("catalogMainCategory_numColumnStockCategoryItems")) {
                    // Stored as given. The getter still returns 2 on phones for anything above 2,
                    // so a row of 5 gives 5 columns on a tablet and 2 on a phone.
                    this.catalogMainCategory_numColumnStockCategoryItems = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainCategory_stockItemsHeight")) {
                    this.catalogMainCategory_stockItemsHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainCategory_stockItemsWidth")) {
                    this.catalogMainCategory_stockItemsWidth = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainCategory_imgSectionBackgroundColor")) {
                    this.catalogMainCategory_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainCategory_txtSectionBackgroundHeightSize")) {
                    this.catalogMainCategory_txtSectionBackgroundHeightSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainCategory_showImage")) {
                    this.catalogMainCategory_showImage = ((setting.getSettingValue().equals("true")) ? true : false);

                } else if (setting.getSettingValueId().equals("catalogMainDetail_arrowSize")) {
                    this.catalogMainDetail_arrowSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetail_arrowMarginSize")) {
                    this.catalogMainDetail_arrowMarginSize = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetail_isFindByYoutube")) {
                    this.catalogMainDetail_isFindByYoutube = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainDetail_findByYoutubePrefix")) {
                    // No parse, so this branch cannot throw for any text. The getter returns the
                    // text unchanged.
                    this.catalogMainDetail_findByYoutubePrefix = setting.getSettingValue();

                } else if (setting.getSettingValueId().equals("catalogMainDetail_imgSectionBackgroundColor")) {
                    this.catalogMainDetail_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals(CatalogSettingPreferenceActivity.catalogMainDetailTab.catalogMainDetailTab_tabIndicatorColor.toString())) {
                    // Matched against the toString of a constant from
                    // CatalogSettingPreferenceActivity.catalogMainDetailTab. A stored id that
                    // differs from that text falls through and is ignored.
                    this.catalogMainDetailTab_tabIndicatorColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals(CatalogSettingPreferenceActivity.catalogMainDetailTab.catalogMainDetailTab_tabNameBackgroundSectionColor.toString())) {
                    this.catalogMainDetailTab_tabNameBackgroundSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals(CatalogSettingPreferenceActivity.catalogMainDetailTab.catalogMainDetailTab_tabNameSectionColor.toString())) {
                    this.catalogMainDetailTab_tabNameSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals(CatalogSettingPreferenceActivity.catalogMainDetailTab.catalogMainDetailTab_tabNameTextSize.toString())) {
                    // A stored 0 or less is kept, and the getter then uses its 15 or 20 fallback.
                    this.catalogMainDetailTab_tabNameTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals(CatalogSettingPreferenceActivity.catalogMainDetailTab.catalogMainDetailTab_tabPercentageView.toString())) {
                    this.catalogMainDetailTab_tabPercentageView = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals(CatalogSettingPreferenceActivity.catalogMainDetailTab.catalogMainDetailTab_tabNameIsUpperText.toString())) {
                    this.catalogMainDetailTab_tabNameIsUpperText = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainDetailStockItemChildren_showColumnName")) {
                    this.catalogMainDetailStockItemChildren_showColumnName = ((setting.getSettingValue().equals("true")) ? true : false);


                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_numColumnStockItems")) {
                    // Not range-checked. On tablets the detail size getters divide by this count
                    // when the stored size is 0, so a stored 0 makes them throw
                    // ArithmeticException.
                    this.catalogMainDetailImage_numColumnStockItems = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_stockItemsHeight")) {
                    this.catalogMainDetailImage_stockItemsHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_stockItemsWidth")) {
                    this.catalogMainDetailImage_stockItemsWidth = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_imgSectionBackgroundColor")) {
                    this.catalogMainDetailImage_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_txtSectionBackgroundHeightSize")) {
                    // The text section heights are returned by their getters exactly as stored, 75
                    // unless a row changes them.
                    this.catalogMainDetailImage_txtSectionBackgroundHeightSize = Integer.valueOf(setting.getSettingValue());


                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_numColumnStockItems")) {
                    this.catalogMainDetailFile_numColumnStockItems = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_stockItemsHeight")) {
                    this.catalogMainDetailFile_stockItemsHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_stockItemsWidth")) {
                    this.catalogMainDetailFile_stockItemsWidth = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_imgSectionBackgroundColor")) {
                    this.catalogMainDetailFile_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_txtSectionBackgroundHeightSize")) {
                    this.catalogMainDetailFile_txtSectionBackgroundHeightSize = Integer.valueOf(setting.getSettingValue());


                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_numColumnStockItems")) {
                    this.catalogMainDetailVideo_numColumnStockItems = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_stockItemsHeight")) {
                    this.catalogMainDetailVideo_stockItemsHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_stockItemsWidth")) {
                    this.catalogMainDetailVideo_stockItemsWidth = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_imgSectionBackgroundColor")) {
                    this.catalogMainDetailVideo_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_txtSectionBackgroundHeightSize")) {
                    this.catalogMainDetailVideo_txtSectionBackgroundHeightSize = Integer.valueOf(setting.getSettingValue());


                } else if (setting.getSettingValueId().equals("catalogMain_showTxtSection")) {
                    // Display flags follow the exact-text rule. Text such as TRUE switches a
                    // section off.
                    this.catalogMain_showTxtSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMain_txtSectionTextSize")) {
                    // A value of 0 or less is stored but the getter ignores it, falling back to 10
                    // on phones and 15 on tablets.
                    this.catalogMain_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtSectionIconSize")) {
                    this.catalogMain_txtSectionIconSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtSectionBackgroundColor")) {
                    this.catalogMain_txtSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtSectionColor")) {
                    this.catalogMain_txtSectionColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainCategory_showTxtSection")) {
                    this.catalogMainCategory_showTxtSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainCategory_showTxtSectionUnderImage")) {
                    this.catalogMainCategory_showTxtSectionUnderImage = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainCategory_txtSectionTextSize")) {
                    this.catalogMainCategory_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainCategory_txtSectionBackgroundColor")) {
                    this.catalogMainCategory_txtSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainCategory_txtSectionColor")) {
                    this.catalogMainCategory_txtSectionColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMain_quantitiesPlusMinusImageSize")) {
                    // Feeds getCatalogMain_quantitiesPlusMinusImageSize only. The preference-based
                    // plus/minus size is unaffected.
                    this.catalogMain_quantitiesPlusMinusImageSize = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_showTxtSection")) {
                    this.catalogMainDetailImage_showTxtSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_txtSectionTextSize")) {
                    this.catalogMainDetailImage_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailStockItemChildren_txtRowTextSize")) {
                    // Children row text size. A non-positive value triggers the getter's 10 or 15
                    // fallback.
                    this.catalogMainDetailStockItemChildren_txtRowTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_txtSectionBackgroundColor")) {
                    this.catalogMainDetailImage_txtSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailImage_txtSectionColor")) {
                    this.catalogMainDetailImage_txtSectionColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_showTxtSection")) {
                    this.catalogMainDetailFile_showTxtSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_txtSectionTextSize")) {
                    this.catalogMainDetailFile_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_txtSectionBackgroundColor")) {
                    this.catalogMainDetailFile_txtSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailFile_txtSectionColor")) {
                    this.catalogMainDetailFile_txtSectionColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_showTxtSection")) {
                    this.catalogMainDetailVideo_showTxtSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_txtSectionTextSize")) {
                    this.catalogMainDetailVideo_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_txtSectionBackgroundColor")) {
                    this.catalogMainDetailVideo_txtSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainDetailVideo_txtSectionColor")) {
                    this.catalogMainDetailVideo_txtSectionColor = Integer.valueOf(setting.getSettingValue());


                } else if (setting.getSettingValueId().equals("catalogMain_menuNavigatorIsUpperText")) {
                    this.catalogMain_menuNavigatorIsUpperText = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMain_menuNavigatorTextSize")) {
                    // A row of 0 or a negative number keeps the getter on its 10 or 15 fallback.
                    this.catalogMain_menuNavigatorTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_menuNavigatorBackgroundColor")) {
                    this.catalogMain_menuNavigatorBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_menuNavigatorTextColor")) {
                    this.catalogMain_menuNavigatorTextColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("generalActionBar_showApplicationIcon")) {
                    this.generalActionBar_showApplicationIcon = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("generalActionBar_showApplicationTitle")) {
                    this.generalActionBar_showApplicationTitle = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("generalActionBar_showCompanyIcon")) {
                    this.generalActionBar_showCompanyIcon = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("generalActionBar_showCompanyTitle")) {
                    this.generalActionBar_showCompanyTitle = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("generalActionBar_backgroundColor")) {
                    // Action bar background, parsed like the other colors as a signed decimal ARGB
                    // int.
                    this.generalActionBar_backgroundColor = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMainListCategory_panelSize")) {
                    // Returned as stored, with no fallback for 0.
                    this.catalogMainListCategory_panelSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_stockItemsImageHeight")) {
                    // 0 is accepted here, and the getter turns it into 128 and writes that back.
                    this.catalogMainListCategory_stockItemsImageHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_stockItemsImageWidth")) {
                    this.catalogMainListCategory_stockItemsImageWidth = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_txtSectionColor")) {
                    this.catalogMainListCategory_txtSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_txtSectionTextSize")) {
                    this.catalogMainListCategory_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_txtSectionTextLeftMargin")) {
                    // Left margin, returned unchanged by its getter.
                    this.catalogMainListCategory_txtSectionTextLeftMargin = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_showImage")) {
                    this.catalogMainListCategory_showImage = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMainListCategory_showTxtSection")) {
                    this.catalogMainListCategory_showTxtSection = ((setting.getSettingValue().equals("true")) ? true : false);

                } else if (setting.getSettingValueId().equals("catalogMainTitleListCategory_stockItemsImageHeight")) {
                    this.catalogMainTitleListCategory_stockItemsImageHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainTitleListCategory_stockItemsImageWidth")) {
                    this.catalogMainTitleListCategory_stockItemsImageWidth = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainTitleListCategory_backgroundColor")) {
                    this.catalogMainTitleListCategory_backgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainTitleListCategory_textColor")) {
                    this.catalogMainTitleListCategory_textColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainTitleListCategory_txtTextSize")) {
                    this.catalogMainTitleListCategory_txtTextSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMainTitleListCategory_txtParentCategoryNameLeftMargin")) {
                    this.catalogMainTitleListCategory_txtParentCategoryNameLeftMargin = Integer.valueOf(setting.getSettingValue());


                } else if (setting.getSettingValueId().equals("companyFile_numColumnFiles")) {
                    // The cap to 2 columns on phones is applied in the getter, not here, so the
                    // field keeps the larger number.
                    this.companyFile_numColumnFiles = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("companyFile_fileImageHeight")) {
                    // A positive value here replaces the screen-based size. 0 keeps the
                    // computation.
                    this.companyFile_fileImageHeight = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("companyFile_fileImageWidth")) {
                    this.companyFile_fileImageWidth = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("companyFile_imgSectionBackgroundColor")) {
                    this.companyFile_imgSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("companyFile_txtSectionBackgroundColor")) {
                    this.companyFile_txtSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("companyFile_txtSectionBackgroundHeightSize")) {
                    this.companyFile_txtSectionBackgroundHeightSize = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("companyFile_txtSectionColor")) {
                    this.companyFile_txtSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("companyFile_txtSectionTextSize")) {
                    // A non-positive stored size makes the getter fall back to 10 or 15.
                    this.companyFile_txtSectionTextSize = Integer.valueOf(setting.getSettingValue());


                } else if (setting.getSettingValueId().equals("generalSetting_typeFace")) {
                    // Any whole number is accepted. Numbers outside 1 to 7 make
                    // getGeneralSetting_typeFaceFormat return the default face.
                    this.generalSetting_typeFace = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("generalSetting_showDefaultLogin")) {
                    this.generalSetting_showDefaultLogin = ((setting.getSettingValue().equals("true")) ? true : false);


                } else if (setting.getSettingValueId().equals("invoiceMain_typeMoneyId")) {
                    // Only -1, 1, 2 and 3 have their own cases in getInvoiceMain_typeMoneyId.
                    // There any other number becomes COL, while getInvoiceMain_typeMoneyIdValue
                    // returns it unchanged. -1 hands the choice to
                    // AccountManager.catalogMoneyTypeId.
                    this.invoiceMain_typeMoneyId = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("invoiceMain_taxPercentage")) {
                    // A positive percentage from AccountManager still overrides this value in
                    // getInvoiceMain_taxPercentage.
                    this.invoiceMain_taxPercentage = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("invoiceMain_ButtonBottomMargin")) {
                    this.invoiceMain_ButtonBottomMargin = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("invoiceMain_showQuantityStock")) {
                    // AccountManager.invoiceMain_showQuantityStock can still force the getter to
                    // true whatever this row says.
                    this.invoiceMain_showQuantityStock = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("invoiceMain_showNameInColumn")) {
                    // This row only affects the result while
                    // AccountManager.invoiceMain_showNameInColumn is true.
                    this.invoiceMain_showNameInColumn = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMain_showPriceSection")) {
                    // The show flags for the price and code sections follow the exact-text rule.
                    // Their text sizes are used with no fallback.
                    this.catalogMain_showPriceSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMain_priceSectionBackgroundColor")) {
                    this.catalogMain_priceSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtPriceSectionColor")) {
                    this.catalogMain_txtPriceSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtPriceSectionTextSize")) {
                    this.catalogMain_txtPriceSectionTextSize = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMain_showCodeSection")) {
                    this.catalogMain_showCodeSection = ((setting.getSettingValue().equals("true")) ? true : false);
                } else if (setting.getSettingValueId().equals("catalogMain_codeSectionBackgroundColor")) {
                    this.catalogMain_codeSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtCodeSectionColor")) {
                    this.catalogMain_txtCodeSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtCodeSectionTextSize")) {
                    this.catalogMain_txtCodeSectionTextSize = Integer.valueOf(setting.getSettingValue());

                } else if (setting.getSettingValueId().equals("catalogMain_orderHistoryInfoSectionBackgroundColor")) {
                    // The order-history trio can also be replaced later through its setters, which
                    // override the row.
                    this.catalogMain_orderHistoryInfoSectionBackgroundColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtOrderHistoryInfoSectionColor")) {
                    this.catalogMain_txtOrderHistoryInfoSectionColor = Integer.valueOf(setting.getSettingValue());
                } else if (setting.getSettingValueId().equals("catalogMain_txtOrderHistoryInfoSectionTextSize")) {
                    this.catalogMain_txtOrderHistoryInfoSectionTextSize = Integer.valueOf(setting.getSettingValue());
                }
                } catch (Exception ex) {
                    // Uses the same tag as the outer catch, so the log entry does not by itself
                    // say whether one row or the whole list failed.
                    log.RegError(ex, "initValues");
                }
            }
        } catch (Exception ex) {
            log.RegError(ex, "initValues");
        }
    }

    /**
     * Get the Tax percentage the catalog use
     *
     * @return Tax Percentage
     */
    public int getInvoiceMain_taxPercentage() {
        // A positive percentage from AccountManager for this context wins. Zero or a negative
        // value falls back to this catalog's value, which is 13 unless a row changed it. The
        // account value is read twice, once to test and once to return. For example, an account
        // value of 15 gives 15, and an account value of 0 with a catalog row of 10 gives 10.
        if (AccountManager.InvoiceTaxPercentage(activity.getApplicationContext()) > 0) {
            return AccountManager.InvoiceTaxPercentage(activity.getApplicationContext());
        } else {
            return invoiceMain_taxPercentage;
        }
    }

    /**
     * Get the value of the money used in catalog
     *
     * @return money type id
     */
    public int getInvoiceMain_typeMoneyIdValue() {
        // A stored -1 is resolved from AccountManager.catalogMoneyTypeId: CRC gives 1, USD 2, DOP
        // 3 and any other code 1. A null code makes the string switch throw NullPointerException.
        // Any stored value other than -1 is returned unchanged, so a stored 7 comes back as 7.
        int _invoiceMain_typeMoneyId = invoiceMain_typeMoneyId;
        if (_invoiceMain_typeMoneyId == -1) {
            switch (AccountManager.catalogMoneyTypeId) {
                case "CRC":
                    _invoiceMain_typeMoneyId = 1;
                    break;
                case "USD":
                    _invoiceMain_typeMoneyId = 2;
                    break;
                case "DOP":
                    _invoiceMain_typeMoneyId = 3;
                    break;
                default:
                    // The code COL, which getInvoiceMain_typeMoneyId produces for 1, has no case
                    // here and lands in this default, which also gives 1.
                    _invoiceMain_typeMoneyId = 1;
            }
        } else {
            // Repeats the value already held by the local, so the stored id is returned as is.
            _invoiceMain_typeMoneyId = invoiceMain_typeMoneyId;
        }
        return _invoiceMain_typeMoneyId;
    }

    /**
     * Check if the setting of the account or catalog allow viewing the quantities of the stock items to observers.
     *
     * @return true or false
     */
    public boolean getInvoiceMain_showQuantityStock() {
        // The account flag can only widen visibility. When it is true, the result is true whatever
        // the catalog says. When it is false, the result is the catalog value, true by default.
        if (AccountManager.invoiceMain_showQuantityStock) {
            return true;
        } else {
            return invoiceMain_showQuantityStock;
        }
    }

    /**
     * Check if the setting of the account or catalog allow viewing the names of the stock items in the grid
     * @return true or false
     */
    public boolean getInvoiceMain_showNameInColumn() {
        // The mirror of the quantity rule: the account flag can only hide names. A false account
        // flag returns false, and a true one returns the catalog value.
        if (!AccountManager.invoiceMain_showNameInColumn) {
            return false;
        } else {
            return this.invoiceMain_showNameInColumn;
        }
    }


    /**
     * Get the money type code used in the catalog
     *
     * @return money type
     */
    public String getInvoiceMain_typeMoneyId() {
        // Starts from COL. For -1 the code from AccountManager.catalogMoneyTypeId is returned as
        // is. 2 gives USD, 3 gives DOP, and 1 or any other number gives COL.
        String _invoiceMain_typeMoneyId = "COL";

        switch (invoiceMain_typeMoneyId) {
            case -1:
                // The null test comes first, so equals is never called on null. A null or empty
                // code keeps COL.
                if (AccountManager.catalogMoneyTypeId != null && !AccountManager.catalogMoneyTypeId.equals("")) {
                    _invoiceMain_typeMoneyId = AccountManager.catalogMoneyTypeId;
                }
                break;
            case 1:
                _invoiceMain_typeMoneyId = "COL";
                break;
            case 2:
                _invoiceMain_typeMoneyId = "USD";
                break;
            case 3:
                _invoiceMain_typeMoneyId = "DOP";
                break;
            default:
                _invoiceMain_typeMoneyId = "COL";
                break;

        }
        return _invoiceMain_typeMoneyId;
    }

    /**
     * Get the company file image height
     *
     * @return height size
     */
    public int getCompanyFile_fileImageHeight() {
        // 0 marks the size as unknown. It is then computed from the current screen width and
        // saved, so later calls return the saved number even if the screen or the column count
        // changes. For example, a 1920-pixel tablet with 6 columns gives 1920 / 6 - 6 * 4 = 320 -
        // 24 = 296, and a 1080-pixel phone capped at 2 columns gives 540 - 8 = 532.
        if (companyFile_fileImageHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            // The column getter supplies the phone cap and is called twice. Integer division drops
            // the remainder before the 4 pixels per column are subtracted. A column count of 0
            // makes this division throw ArithmeticException.
            companyFile_fileImageHeight = (metrics.widthPixels / getCompanyFile_numColumnFiles()) - (getCompanyFile_numColumnFiles() * 4);
        }
        return companyFile_fileImageHeight;
    }

    /**
     * Get the company file image width
     *
     * @return width size
     */
    public int getCompanyFile_fileImageWidth() {
        // Same formula as the height, but computed and cached on its own, so the two start equal
        // and a setter can change one without the other.
        if (companyFile_fileImageWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            companyFile_fileImageWidth = (metrics.widthPixels / getCompanyFile_numColumnFiles()) - (getCompanyFile_numColumnFiles() * 4);
        }
        return companyFile_fileImageWidth;
    }

    /**
     * Cached on first read like the company file sizes. For example, 1920 pixels with the default
     * 4 columns on a tablet give 480 - 16 = 464. On a phone the count is capped at 2, so 1080
     * pixels give 540 - 8 = 532.
     */
    public Integer getCatalogMain_stockItemsHeight() {
        if (catalogMain_stockItemsHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            catalogMain_stockItemsHeight = (metrics.widthPixels / getCatalogMain_numColumnStockItems()) - (getCatalogMain_numColumnStockItems() * 4);
        }
        return catalogMain_stockItemsHeight;
    }

    /**
     * Every detail image, file and video size getter returns this width on phones, so once it is
     * cached here those sizes are fixed too.
     */
    public Integer getCatalogMain_stockItemsWidth() {
        if (catalogMain_stockItemsWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            catalogMain_stockItemsWidth = (metrics.widthPixels / getCatalogMain_numColumnStockItems()) - (getCatalogMain_numColumnStockItems() * 4);
        }
        return catalogMain_stockItemsWidth;
    }

    /**
     * Unlike the other size getters, this one is computed on every call, never cached, and ignores
     * isPhone. It uses 4 columns when View4Col is true and 6 otherwise. On a 1080-pixel screen
     * that gives 270 - 16 = 254 or 180 - 24 = 156.
     */
    public Integer getCatalogMain_relationalStockItemsWidth(boolean View4Col) {
        int _numColumns = 4;

        if (View4Col)
            _numColumns = 4;
        else
            _numColumns = 6;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        int catalogMain_relationalStockItemsWidth = (metrics.widthPixels / _numColumns) - (_numColumns * 4);

        return catalogMain_relationalStockItemsWidth;
    }

    /**
     * Returns the fixed 75 declared above, boxed as an Integer.
     */
    public Integer getCatalogMain_qualityToCreateThumbnails() {

        return catalogMain_qualityToCreateThumbnails;
    }

    /**
     * Cached like the main catalog size, but driven by the category column count, 5 by default and
     * 2 on phones. For example, 1920 pixels with 5 columns give 384 - 20 = 364.
     */
    public Integer getCatalogMainCategory_stockItemsHeight() {
        if (catalogMainCategory_stockItemsHeight == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            catalogMainCategory_stockItemsHeight = (metrics.widthPixels / getCatalogMainCategory_numColumnStockCategoryItems()) - (getCatalogMainCategory_numColumnStockCategoryItems() * 4);
        }
        return catalogMainCategory_stockItemsHeight;
    }

    /**
     * Width counterpart with its own cache. A positive width given through the setter skips the
     * computation.
     */
    public Integer getCatalogMainCategory_stockItemsWidth() {
        if (catalogMainCategory_stockItemsWidth == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(metrics);
            catalogMainCategory_stockItemsWidth = (metrics.widthPixels / getCatalogMainCategory_numColumnStockCategoryItems()) - (getCatalogMainCategory_numColumnStockCategoryItems() * 4);
        }
        return catalogMainCategory_stockItemsWidth;
    }

    /**
     * On phones this returns the main catalog item width and does not touch its own field, so
     * detail image items take the main grid's cell width for both dimensions there. On tablets a 0
     * size is computed from half the screen width and cached.
     */
    public Integer getCatalogMainDetailImage_stockItemsHeight() {
        if (isPhone) {
            return getCatalogMain_stockItemsWidth();
        } else {
            if (catalogMainDetailImage_stockItemsHeight == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                // Half the screen width is split among the columns. For example, 1920 pixels with
                // 3 columns give 960 / 3 - 12 = 308.
                catalogMainDetailImage_stockItemsHeight = ((metrics.widthPixels / 2) / getCatalogMainDetailImage_numColumnStockItems()) - (getCatalogMainDetailImage_numColumnStockItems() * 4);
            }
            return catalogMainDetailImage_stockItemsHeight;
        }
    }

    /**
     * The phone branch calls getCatalogMain_stockItemsWidth, which may itself compute and cache
     * that field on first use.
     */
    public Integer getCatalogMainDetailImage_stockItemsWidth() {
        if (isPhone) {
            return getCatalogMain_stockItemsWidth();
        } else {
            if (catalogMainDetailImage_stockItemsWidth == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                catalogMainDetailImage_stockItemsWidth = ((metrics.widthPixels / 2) / getCatalogMainDetailImage_numColumnStockItems()) - (getCatalogMainDetailImage_numColumnStockItems() * 4);
            }
            return catalogMainDetailImage_stockItemsWidth;
        }
    }

    /**
     * The file detail grid follows the image detail rules, with its own column count and its own
     * cache.
     */
    public Integer getCatalogMainDetailFile_stockItemsHeight() {
        if (isPhone) {
            return getCatalogMain_stockItemsWidth();
        } else {
            if (catalogMainDetailFile_stockItemsHeight == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                // For example, a 1600-pixel tablet with 3 columns gives 800 / 3 = 266, minus 12,
                // so 254.
                catalogMainDetailFile_stockItemsHeight = ((metrics.widthPixels / 2) / getCatalogMainDetailFile_numColumnStockItems()) - (getCatalogMainDetailFile_numColumnStockItems() * 4);
            }
            return catalogMainDetailFile_stockItemsHeight;
        }
    }

    /**
     * Width counterpart. The phone branch again returns the main catalog width, not a
     * file-specific value.
     */
    public Integer getCatalogMainDetailFile_stockItemsWidth() {
        if (isPhone) {
            return getCatalogMain_stockItemsWidth();
        } else {
            if (catalogMainDetailFile_stockItemsWidth == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                catalogMainDetailFile_stockItemsWidth = ((metrics.widthPixels / 2) / getCatalogMainDetailFile_numColumnStockItems()) - (getCatalogMainDetailFile_numColumnStockItems() * 4);
            }
            return catalogMainDetailFile_stockItemsWidth;
        }
    }

    /**
     * The video detail grid uses the same phone shortcut and the same half-width formula as the
     * image and file grids.
     */
    public Integer getCatalogMainDetailVideo_stockItemsHeight() {
        if (isPhone) {
            return getCatalogMain_stockItemsWidth();
        } else {
            if (catalogMainDetailVideo_stockItemsHeight == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                // With 2 stored columns on a 1920-pixel tablet this gives 960 / 2 - 8 = 472.
                catalogMainDetailVideo_stockItemsHeight = ((metrics.widthPixels / 2) / getCatalogMainDetailVideo_numColumnStockItems()) - (getCatalogMainDetailVideo_numColumnStockItems() * 4);
            }
            return catalogMainDetailVideo_stockItemsHeight;
        }
    }

    /**
     * A positive width set earlier through the setter is returned without looking at the screen.
     */
    public Integer getCatalogMainDetailVideo_stockItemsWidth() {
        if (isPhone) {
            return getCatalogMain_stockItemsWidth();
        } else {
            if (catalogMainDetailVideo_stockItemsWidth == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metrics);
                catalogMainDetailVideo_stockItemsWidth = ((metrics.widthPixels / 2) / getCatalogMainDetailVideo_numColumnStockItems()) - (getCatalogMainDetailVideo_numColumnStockItems() * 4);
            }
            return catalogMainDetailVideo_stockItemsWidth;
        }
    }

    /**
     * A stored value above 0 is used as given. -1 or 0 gives 10 on phones and 15 on tablets. The
     * fallback is worked out on every call and never stored.
     */
    public Integer getCatalogMain_menuNavigatorTextSize() {
        if (catalogMain_menuNavigatorTextSize > 0) {
            return catalogMain_menuNavigatorTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }


    /**
     * Value that indicates if the flash Activity should be seen when the app starts. True for see and False for not see ,
     *
     * @return show or hide flash screen
     */
    public boolean StartApplicationShowSplash() {
        // Read on every call, defaulting to true when the key is absent. A value of another type
        // under this key makes getBoolean throw ClassCastException.
        return sharedPreferences.getBoolean("START_APPLICATION_SHOW_SPLASH", true);
    }

    /**
     * Value that indicates whether to show the company flash screen when the app starts. True for see and False for not see ,
     *
     * @return True for see and False for not see
     */
    public boolean StartApplicationShowCompanySplash() {
        // Same pattern as the splash flag: read on each call, defaulting to true.
        return sharedPreferences.getBoolean("START_APPLICATION_SHOW_COMPANY_SPLASH", true);
    }

    public Integer StartApplicationSplashDuration() {
        // The duration is kept as a string preference, "3" when missing, and parsed here. Text
        // that is not a whole number throws NumberFormatException to the caller, since nothing
        // here catches it.
        return Integer.parseInt(sharedPreferences.getString("START_APPLICATION_SPLASH_DURATION", "3"));
    }

    public int StartApplicationColorBackgraundSplash() {
        // Stored as an int preference and falls back to opaque black from color_black.
        return sharedPreferences.getInt("START_APPLICATION_COLOR_BACKGROUND_SPLASH", color_black);
    }

    public Typeface getGeneralSetting_typeFaceFormat() {
        // Starts from the platform default face, so numbers with no case keep it. Cases 4 to 7
        // load a font file from the activity's assets on every call, with no caching between
        // calls.
        Typeface typeFace_Format = Typeface.create((String) null, Typeface.NORMAL);
        switch (generalSetting_typeFace) {
            case 1://Default Regular
                typeFace_Format = Typeface.create((String) null, Typeface.NORMAL);
                break;
            case 2://Sans Serif
                typeFace_Format = Typeface.create("sans-serif", Typeface.NORMAL);
                break;
            case 3://Serif
                typeFace_Format = Typeface.create("serif", Typeface.NORMAL);
                break;
            case 4://Myriad Pro Regular
                typeFace_Format = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "myriad_pro_regular.ttf");
                break;
            case 5://Hanseat
                typeFace_Format = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "hanseat.ttf");
                break;
            case 6://Aller
                typeFace_Format = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "aller_regular.ttf");
                break;
            case 7://Raleway Regular
                typeFace_Format = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "raleway_regular.ttf");
                break;
            default:
                break;
        }
        return typeFace_Format;
    }

    public Integer getGeneralSettingDefault_labelGridSmallTextSize() {
        // 12 on phones and 16 on tablets, chosen on each call by isPhone.
        Integer result = generalSettingDefault_labelGridSmallTextSize;
        if (isPhone) {
            result = generalSettingDefault_labelGridSmallTextSize_phone;
        }
        return result;
    }

    public Integer getGeneralSettingDefault_textGridSmallTextSize() {
        // 12 on phones and 15 on tablets.
        Integer result = generalSettingDefault_textGridSmallTextSize;
        if (isPhone) {
            result = generalSettingDefault_textGridSmallTextSize_phone;
        }
        return result;
    }


    public Integer GeneralEditTextSize() {
        // String preference parsed on each call, with "15" when the key is absent. A non-numeric
        // value throws NumberFormatException to the caller.
        return Integer.parseInt(sharedPreferences.getString("GENERAL_EDIT_TEXT_SIZE", "15"));
    }

    public Integer getGeneralSettingDefault_buttonSmallTextSize() {
        // 12 on phones and 15 on tablets.
        Integer result = generalSettingDefault_buttonSmallTextSize;
        if (isPhone) {
            result = generalSettingDefault_buttonSmallTextSize_phone;
        }
        return result;
    }

    public boolean StockOriginalImageIsCompress() {
        // Boolean preference, true when absent.
        return sharedPreferences.getBoolean("STOCK_ORIGINAL_IMAGE_IS_COMPRESS", true);
    }

    public Integer StockOriginalImageMaxHeight() {
        // Parsed from a string preference, "900" when absent. As with the other parsed
        // preferences, bad text throws to the caller.
        return Integer.parseInt(sharedPreferences.getString("STOCK_ORIGINAL_IMAGE_MAX_HEIGHT", "900"));
    }

    public Integer StockOriginalImageMaxWidth() {
        // Parsed from a string preference, "1600" when absent.
        return Integer.parseInt(sharedPreferences.getString("STOCK_ORIGINAL_IMAGE_MAX_WIDTH", "1600"));
    }

    /**
     * Minimum time the user must be observing an item so that the statistics of the observed item are recorded.
     *
     * @return minimum time
     */
    public Integer CatalogStatisticsMinTimeToInclude() {
        // Parsed from a string preference, "1" when absent. No unit is applied here, and callers
        // receive the bare number.
        return Integer.parseInt(sharedPreferences.getString("CATALOG_STATISTICS_MIN_TIME_TO_INCLUDE", "1"));
    }

    /**
     * This makes it show dialog that advises the application is sending information and can not continue until it is completed.
     *
     * @return this make it show warning
     */
    public boolean CatalogStatisticsShowMsgControl() {
        // Boolean preference, false when absent, unlike the splash flags.
        return sharedPreferences.getBoolean("CATALOG_STATISTICS_SHOW_MSG_CONTROL", false);
    }

    public Integer StockQuantitiesPlusMinusImageSize() {
        // Parsed from a string preference, "48" when absent. It is not linked to the
        // database-backed catalogMain_quantitiesPlusMinusImageSize.
        return Integer.parseInt(sharedPreferences.getString("STOCK_QUANTITIES_PLUS_MINUS_IMAGE_SIZE", "48"));
    }


    public int getCatalogMainCategory_imgSectionBackgroundColor() {
        return catalogMainCategory_imgSectionBackgroundColor;
    }

    public int getCatalogMainCategory_numColumnStockCategoryItems() {
        // Caps only on phones and only when the stored count is above 2. A phone keeps 1 or 2, and
        // values of 0 or below pass through on every device.
        if (isPhone && catalogMainCategory_numColumnStockCategoryItems > 2)
            return 2;
        else
            return catalogMainCategory_numColumnStockCategoryItems;

    }

    public boolean getCatalogMainCategory_showImage() {
        return catalogMainCategory_showImage;
    }

    public boolean getCatalogMainCategory_showTxtSection() {
        return catalogMainCategory_showTxtSection;
    }

    public boolean getCatalogMainCategory_showTxtSectionUnderImage() {
        return catalogMainCategory_showTxtSectionUnderImage;
    }

    public int getCatalogMainCategory_txtSectionBackgroundColor() {
        return catalogMainCategory_txtSectionBackgroundColor;
    }

    public int getCatalogMainCategory_txtSectionBackgroundHeightSize() {
        return catalogMainCategory_txtSectionBackgroundHeightSize;
    }

    public int getCatalogMainCategory_txtSectionColor() {
        return catalogMainCategory_txtSectionColor;
    }

    public int getCatalogMainCategory_txtSectionTextSize() {
        // A stored size above 0 wins. Otherwise the result is 10 on phones and 15 on tablets,
        // recomputed on each call.
        if (catalogMainCategory_txtSectionTextSize > 0) {
            return catalogMainCategory_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCatalogMainDetailFile_imgSectionBackgroundColor() {
        return catalogMainDetailFile_imgSectionBackgroundColor;
    }

    /**
     * Same phone cap as the other grids. A stored 4 gives 4 on tablets and 2 on phones.
     */
    public int getCatalogMainDetailFile_numColumnStockItems() {
        if (isPhone && catalogMainDetailFile_numColumnStockItems > 2)
            return 2;
        else
            return catalogMainDetailFile_numColumnStockItems;
    }

    public boolean getCatalogMainDetailFile_showTxtSection() {
        return catalogMainDetailFile_showTxtSection;
    }

    public int getCatalogMainDetailFile_txtSectionBackgroundColor() {
        return catalogMainDetailFile_txtSectionBackgroundColor;
    }

    public int getCatalogMainDetailFile_txtSectionBackgroundHeightSize() {
        return catalogMainDetailFile_txtSectionBackgroundHeightSize;
    }

    public int getCatalogMainDetailFile_txtSectionColor() {
        return catalogMainDetailFile_txtSectionColor;
    }

    public int getCatalogMainDetailFile_txtSectionTextSize() {
        // Non-positive sizes fall back to 10 or 15 by device.
        if (catalogMainDetailFile_txtSectionTextSize > 0) {
            return catalogMainDetailFile_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCatalogMainDetailImage_imgSectionBackgroundColor() {
        return catalogMainDetailImage_imgSectionBackgroundColor;
    }

    public int getCatalogMainDetailImage_numColumnStockItems() {
        // A stored 3 gives 2 on phones, and that capped count feeds the tablet size formula only
        // when isPhone is false.
        if (isPhone && catalogMainDetailImage_numColumnStockItems > 2)
            return 2;
        else
            return catalogMainDetailImage_numColumnStockItems;
    }

    public boolean getCatalogMainDetailImage_showTxtSection() {
        return catalogMainDetailImage_showTxtSection;
    }

    public int getCatalogMainDetailImage_txtSectionBackgroundColor() {
        return catalogMainDetailImage_txtSectionBackgroundColor;
    }

    public int getCatalogMainDetailImage_txtSectionBackgroundHeightSize() {
        return catalogMainDetailImage_txtSectionBackgroundHeightSize;
    }

    public int getCatalogMainDetailImage_txtSectionColor() {
        return catalogMainDetailImage_txtSectionColor;
    }

    public int getCatalogMainDetailImage_txtSectionTextSize() {
        // Stored sizes above 0 pass through. Otherwise 10 on phones and 15 on tablets.
        if (catalogMainDetailImage_txtSectionTextSize > 0) {
            return catalogMainDetailImage_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public boolean getCatalogMainDetailStockItemChildren_showColumnName() {
        return catalogMainDetailStockItemChildren_showColumnName;
    }

    public int getCatalogMainDetailStockItemChildren_txtRowTextSize() {
        // The default -1 gives 10 on phones and 15 on tablets.
        if (catalogMainDetailStockItemChildren_txtRowTextSize > 0) {
            return catalogMainDetailStockItemChildren_txtRowTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCatalogMainDetailTab_tabIndicatorColor() {
        return catalogMainDetailTab_tabIndicatorColor;
    }

    public int getCatalogMainDetailTab_tabNameBackgroundSectionColor() {
        return catalogMainDetailTab_tabNameBackgroundSectionColor;
    }

    public boolean getCatalogMainDetailTab_tabNameIsUpperText() {
        return catalogMainDetailTab_tabNameIsUpperText;
    }

    public int getCatalogMainDetailTab_tabNameSectionColor() {
        return catalogMainDetailTab_tabNameSectionColor;
    }

    public int getCatalogMainDetailTab_tabNameTextSize() {
        // The fallback here is 15 on phones and 20 on tablets, one step larger than the other
        // text-size getters.
        if (catalogMainDetailTab_tabNameTextSize > 0) {
            return catalogMainDetailTab_tabNameTextSize;
        } else {
            if (isPhone) {
                return 15;
            } else {
                return 20;
            }
        }
    }

    public int getCatalogMainDetailTab_tabPercentageView() {
        return catalogMainDetailTab_tabPercentageView;
    }

    public int getCatalogMainDetailVideo_imgSectionBackgroundColor() {
        return catalogMainDetailVideo_imgSectionBackgroundColor;
    }

    public int getCatalogMainDetailVideo_numColumnStockItems() {
        // Phone cap to 2, applied whenever the stored count exceeds 2.
        if (isPhone && catalogMainDetailVideo_numColumnStockItems > 2)
            return 2;
        else
            return catalogMainDetailVideo_numColumnStockItems;
    }

    public boolean getCatalogMainDetailVideo_showTxtSection() {
        return catalogMainDetailVideo_showTxtSection;
    }

    public int getCatalogMainDetailVideo_txtSectionBackgroundColor() {
        return catalogMainDetailVideo_txtSectionBackgroundColor;
    }

    public int getCatalogMainDetailVideo_txtSectionBackgroundHeightSize() {
        return catalogMainDetailVideo_txtSectionBackgroundHeightSize;
    }

    public int getCatalogMainDetailVideo_txtSectionColor() {
        return catalogMainDetailVideo_txtSectionColor;
    }

    public int getCatalogMainDetailVideo_txtSectionTextSize() {
        // Non-positive stored sizes give 10 or 15 by device.
        if (catalogMainDetailVideo_txtSectionTextSize > 0) {
            return catalogMainDetailVideo_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCatalogMainDetail_arrowMarginSize() {
        return catalogMainDetail_arrowMarginSize;
    }

    public int getCatalogMainDetail_arrowSize() {
        return catalogMainDetail_arrowSize;
    }

    public String getCatalogMainDetail_findByYoutubePrefix() {
        // Returns the raw text from the database. It is the empty string by default, and null when
        // a row supplied no value.
        return catalogMainDetail_findByYoutubePrefix;
    }

    public int getCatalogMainDetail_imgSectionBackgroundColor() {
        return catalogMainDetail_imgSectionBackgroundColor;
    }

    public boolean getCatalogMainDetail_isFindByYoutube() {
        return catalogMainDetail_isFindByYoutube;
    }

    public int getCatalogMainListCategory_panelSize() {
        // Returned as stored, 0 by default, with no fallback.
        return catalogMainListCategory_panelSize;
    }

    public boolean getCatalogMainListCategory_showImage() {
        return catalogMainListCategory_showImage;
    }

    public boolean getCatalogMainListCategory_showTxtSection() {
        return catalogMainListCategory_showTxtSection;
    }

    public int getCatalogMainListCategory_stockItemsImageHeight() {
        // Repairs 0 to 128 and writes it back. Negative values are returned as they are.
        if (catalogMainListCategory_stockItemsImageHeight == 0) {
            catalogMainListCategory_stockItemsImageHeight = 128;
        }
        return catalogMainListCategory_stockItemsImageHeight;
    }

    public int getCatalogMainListCategory_stockItemsImageWidth() {
        // Repairs 0 to 150 and writes it back.
        if (catalogMainListCategory_stockItemsImageWidth == 0) {
            catalogMainListCategory_stockItemsImageWidth = 150;
        }
        return catalogMainListCategory_stockItemsImageWidth;
    }

    public int getCatalogMainListCategory_txtSectionColor() {
        return catalogMainListCategory_txtSectionColor;
    }

    public int getCatalogMainListCategory_txtSectionTextLeftMargin() {
        return catalogMainListCategory_txtSectionTextLeftMargin;
    }

    public int getCatalogMainListCategory_txtSectionTextSize() {
        // A stored size above 0 wins. Otherwise 10 on phones and 15 on tablets.
        if (catalogMainListCategory_txtSectionTextSize > 0) {
            return catalogMainListCategory_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCatalogMainTitleListCategory_backgroundColor() {
        return catalogMainTitleListCategory_backgroundColor;
    }

    public int getCatalogMainTitleListCategory_stockItemsImageHeight() {
        // Same repair as the list-category height: 0 becomes 128 and is kept.
        if (catalogMainTitleListCategory_stockItemsImageHeight == 0) {
            catalogMainTitleListCategory_stockItemsImageHeight = 128;
        }
        return catalogMainTitleListCategory_stockItemsImageHeight;
    }

    public int getCatalogMainTitleListCategory_stockItemsImageWidth() {
        // 0 becomes 150 and is kept.
        if (catalogMainTitleListCategory_stockItemsImageWidth == 0) {
            catalogMainTitleListCategory_stockItemsImageWidth = 150;
        }
        return catalogMainTitleListCategory_stockItemsImageWidth;
    }

    public int getCatalogMainTitleListCategory_textColor() {
        return catalogMainTitleListCategory_textColor;
    }

    public int getCatalogMainTitleListCategory_txtParentCategoryNameLeftMargin() {
        return catalogMainTitleListCategory_txtParentCategoryNameLeftMargin;
    }

    public int getCatalogMainTitleListCategory_txtTextSize() {
        // The default -1 falls back to 10 on phones and 15 on tablets.
        if (catalogMainTitleListCategory_txtTextSize > 0) {
            return catalogMainTitleListCategory_txtTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCatalogMain_codeSectionBackgroundColor() {
        return catalogMain_codeSectionBackgroundColor;
    }

    public int getCatalogMain_imgSectionBackgroundColor() {
        return this.catalogMain_imgSectionBackgroundColor;
    }

    public int getCatalogMain_menuNavigatorBackgroundColor() {
        return catalogMain_menuNavigatorBackgroundColor;
    }

    public boolean getCatalogMain_menuNavigatorIsUpperText() {
        return catalogMain_menuNavigatorIsUpperText;
    }

    public int getCatalogMain_menuNavigatorTextColor() {
        return catalogMain_menuNavigatorTextColor;
    }

    public int getCatalogMain_numColumnStockItems() {
        // Used by both main catalog size getters, so on phones their cached sizes come from the
        // capped count of 2.
        if (isPhone && catalogMain_numColumnStockItems > 2)
            return 2;
        else
            return catalogMain_numColumnStockItems;
    }

    public int getCatalogMain_orderHistoryInfoSectionBackgroundColor() {
        return catalogMain_orderHistoryInfoSectionBackgroundColor;
    }

    public int getCatalogMain_priceNormalOfferSectionBackgroundColor() {
        return catalogMain_priceNormalOfferSectionBackgroundColor;
    }

    public int getCatalogMain_priceSectionBackgroundColor() {
        return catalogMain_priceSectionBackgroundColor;
    }

    public int getCatalogMain_quantitiesPlusMinusImageSize() {
        return catalogMain_quantitiesPlusMinusImageSize;
    }

    public boolean getCatalogMain_showCodeSection() {
        return catalogMain_showCodeSection;
    }

    public boolean getCatalogMain_showOnlyStockItemsWithImage() {
        return catalogMain_showOnlyStockItemsWithImage;
    }

    public boolean getCatalogMain_showPriceSection() {
        return catalogMain_showPriceSection;
    }

    public boolean getCatalogMain_showTxtSection() {
        return catalogMain_showTxtSection;
    }

    public int getCatalogMain_txtCodeSectionColor() {
        return catalogMain_txtCodeSectionColor;
    }

    public int getCatalogMain_txtCodeSectionTextSize() {
        // Returned as stored, 12 by default, with no device fallback. The same holds for the
        // price, offer and order-history text sizes.
        return catalogMain_txtCodeSectionTextSize;
    }

    public int getCatalogMain_txtOrderHistoryInfoSectionColor() {
        return catalogMain_txtOrderHistoryInfoSectionColor;
    }

    public int getCatalogMain_txtOrderHistoryInfoSectionTextSize() {
        return catalogMain_txtOrderHistoryInfoSectionTextSize;
    }

    public int getCatalogMain_txtPriceNormalOfferSectionColor() {
        return catalogMain_txtPriceNormalOfferSectionColor;
    }

    public int getCatalogMain_txtPriceNormalOfferSectionTextSize() {
        return catalogMain_txtPriceNormalOfferSectionTextSize;
    }

    public int getCatalogMain_txtPriceSectionColor() {
        return catalogMain_txtPriceSectionColor;
    }

    public int getCatalogMain_txtPriceSectionTextSize() {
        return catalogMain_txtPriceSectionTextSize;
    }

    public int getCatalogMain_txtSectionBackgroundColor() {
        return catalogMain_txtSectionBackgroundColor;
    }

    public int getCatalogMain_txtSectionBackgroundHeightSize() {
        return catalogMain_txtSectionBackgroundHeightSize;
    }

    public int getCatalogMain_txtSectionColor() {
        return catalogMain_txtSectionColor;
    }

    public int getCatalogMain_txtSectionIconSize() {
        // 0 by default and returned unchanged.
        return catalogMain_txtSectionIconSize;
    }

    public int getCatalogMain_txtSectionTextSize() {
        if (catalogMain_txtSectionTextSize > 0) {
            return catalogMain_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getCompanyFile_imgSectionBackgroundColor() {
        return companyFile_imgSectionBackgroundColor;
    }

    public int getCompanyFile_numColumnFiles() {
        // Feeds both company file size getters. On phones any count above 2 becomes 2.
        if (isPhone && companyFile_numColumnFiles > 2)
            return 2;
        else
            return companyFile_numColumnFiles;
    }

    public int getCompanyFile_txtSectionBackgroundColor() {
        return companyFile_txtSectionBackgroundColor;
    }

    public int getCompanyFile_txtSectionBackgroundHeightSize() {
        return companyFile_txtSectionBackgroundHeightSize;
    }

    public int getCompanyFile_txtSectionColor() {
        return companyFile_txtSectionColor;
    }

    public int getCompanyFile_txtSectionTextSize() {
        // Non-positive sizes give 10 on phones and 15 on tablets.
        if (companyFile_txtSectionTextSize > 0) {
            return companyFile_txtSectionTextSize;
        } else {
            if (isPhone) {
                return 10;
            } else {
                return 15;
            }
        }
    }

    public int getGeneralActionBar_backgroundColor() {
        return generalActionBar_backgroundColor;
    }

    public boolean getGeneralActionBar_showApplicationIcon() {
        return generalActionBar_showApplicationIcon;
    }

    public boolean getGeneralActionBar_showApplicationTitle() {
        return generalActionBar_showApplicationTitle;
    }

    public boolean getGeneralActionBar_showCompanyIcon() {
        return generalActionBar_showCompanyIcon;
    }

    public boolean getGeneralActionBar_showCompanyTitle() {
        return generalActionBar_showCompanyTitle;
    }

    public int getGeneralSettingDefault_buttonLargeTextSize() {
        // 20 on phones, 25 on tablets.
        if (isPhone) {
            return generalSettingDefault_buttonLargeTextSize_phone;
        } else {
            return generalSettingDefault_buttonLargeTextSize;
        }
    }

    public int getGeneralSettingDefault_buttonMediumTextSize() {
        // 15 on phones, 18 on tablets.
        if (isPhone) {
            return generalSettingDefault_buttonMediumTextSize_phone;
        } else {
            return generalSettingDefault_buttonMediumTextSize;
        }
    }

    public int getGeneralSettingDefault_labelInfoMediumTextSize() {
        // 15 on phones, 18 on tablets.
        if (isPhone) {
            return generalSettingDefault_labelInfoMediumTextSize_phone;
        } else {
            return generalSettingDefault_labelInfoMediumTextSize;
        }
    }

    public int getGeneralSettingDefault_labelInfoSmallTextSize() {
        // 12 on phones, 15 on tablets.
        if (isPhone) {
            return generalSettingDefault_labelInfoSmallTextSize_phone;
        } else {
            return generalSettingDefault_labelInfoSmallTextSize;
        }
    }

    public int getGeneralSettingDefault_textInfoLargeTextSize() {
        // 25 on phones, 40 on tablets.
        if (isPhone) {
            return generalSettingDefault_textInfoLargeTextSize_phone;
        } else {
            return generalSettingDefault_textInfoLargeTextSize;
        }
    }

    public int getGeneralSettingDefault_textInfoSmallTextSize() {
        // 12 on phones, 15 on tablets.
        if (isPhone) {
            return generalSettingDefault_textInfoSmallTextSize_phone;
        } else {
            return generalSettingDefault_textInfoSmallTextSize;
        }
    }

    public int getGeneralSettingDefault_titleLargeTextSize() {
        // 25 on phones, 45 on tablets.
        if (isPhone) {
            return generalSettingDefault_titleLargeTextSize_phone;
        } else {
            return generalSettingDefault_titleLargeTextSize;
        }
    }

    public int getGeneralSettingDefault_titleMediumTextSize() {
        // 19 on phones, 21 on tablets.
        if (isPhone) {
            return generalSettingDefault_titleMediumTextSize_phone;
        } else {
            return generalSettingDefault_titleMediumTextSize;
        }
    }

    public int getGeneralSettingDefault_titleSmallTextSize() {
        // 15 on phones, 18 on tablets.
        if (isPhone) {
            return generalSettingDefault_titleSmallTextSize_phone;
        } else {
            return generalSettingDefault_titleSmallTextSize;
        }
    }

    public boolean getGeneralSetting_showDefaultLogin() {
        return generalSetting_showDefaultLogin;
    }

    public int getGeneralSetting_textInfoMediumTextSize() {
        // Reads the textInfoMedium pair despite the getGeneralSetting_ prefix: 15 on phones, 22 on
        // tablets.
        if (isPhone) {
            return generalSettingDefault_textInfoMediumTextSize_phone;
        } else {
            return generalSettingDefault_textInfoMediumTextSize;
        }
    }

    public int getGeneralSetting_typeFace() {
        // Returns the raw number. getGeneralSetting_typeFaceFormat turns it into a Typeface.
        return generalSetting_typeFace;
    }

    public int getInvoiceMain_ButtonBottomMargin() {
        // Returned as stored, 0 by default.
        return invoiceMain_ButtonBottomMargin;
    }

    public void setCatalogMainCategory_numColumnStockCategoryItems(int catalogMainCategory_numColumnStockCategoryItems) {
        // Changing the column count does not resize a category size that is already cached. Set
        // the width and height back to 0 too if they should be recomputed.
        this.catalogMainCategory_numColumnStockCategoryItems = catalogMainCategory_numColumnStockCategoryItems;
    }

    public void setCatalogMainCategory_showTxtSectionUnderImage(boolean catalogMainCategory_showTxtSectionUnderImage) {
        this.catalogMainCategory_showTxtSectionUnderImage = catalogMainCategory_showTxtSectionUnderImage;
    }

    public void setCatalogMainCategory_stockItemsHeight(int catalogMainCategory_stockItemsHeight) {
        // Passing 0 clears the cached height so the next getter call recomputes it from the
        // screen. A positive value is returned as given.
        this.catalogMainCategory_stockItemsHeight = catalogMainCategory_stockItemsHeight;
    }

    public void setCatalogMainCategory_stockItemsWidth(int catalogMainCategory_stockItemsWidth) {
        this.catalogMainCategory_stockItemsWidth = catalogMainCategory_stockItemsWidth;
    }

    public void setCatalogMainDetailFile_numColumnStockItems(int catalogMainDetailFile_numColumnStockItems) {
        // Takes effect on phones only up to the cap of 2. Cached file sizes keep their old values.
        this.catalogMainDetailFile_numColumnStockItems = catalogMainDetailFile_numColumnStockItems;
    }

    public void setCatalogMainDetailFile_stockItemsHeight(int catalogMainDetailFile_stockItemsHeight) {
        // 0 re-enables the screen-based computation on tablets. Phones ignore this field.
        this.catalogMainDetailFile_stockItemsHeight = catalogMainDetailFile_stockItemsHeight;
    }

    public void setCatalogMainDetailFile_stockItemsWidth(int catalogMainDetailFile_stockItemsWidth) {
        this.catalogMainDetailFile_stockItemsWidth = catalogMainDetailFile_stockItemsWidth;
    }

    public void setCatalogMainDetailImage_numColumnStockItems(int catalogMainDetailImage_numColumnStockItems) {
        // Stored without checks. A later tablet size computation divides by the capped result, so
        // 0 would make it throw.
        this.catalogMainDetailImage_numColumnStockItems = catalogMainDetailImage_numColumnStockItems;
    }

    public void setCatalogMainDetailImage_stockItemsHeight(int catalogMainDetailImage_stockItemsHeight) {
        // Phones ignore this value and use the main catalog width instead.
        this.catalogMainDetailImage_stockItemsHeight = catalogMainDetailImage_stockItemsHeight;
    }

    public void setCatalogMainDetailImage_stockItemsWidth(int catalogMainDetailImage_stockItemsWidth) {
        this.catalogMainDetailImage_stockItemsWidth = catalogMainDetailImage_stockItemsWidth;
    }

    public void setCatalogMainDetailVideo_numColumnStockItems(int catalogMainDetailVideo_numColumnStockItems) {
        // As with the other detail grids, the cap of 2 still applies on phones.
        this.catalogMainDetailVideo_numColumnStockItems = catalogMainDetailVideo_numColumnStockItems;
    }

    public void setCatalogMainDetailVideo_stockItemsHeight(int catalogMainDetailVideo_stockItemsHeight) {
        // 0 restores the computed height on the next tablet read.
        this.catalogMainDetailVideo_stockItemsHeight = catalogMainDetailVideo_stockItemsHeight;
    }

    public void setCatalogMainDetailVideo_stockItemsWidth(int catalogMainDetailVideo_stockItemsWidth) {
        this.catalogMainDetailVideo_stockItemsWidth = catalogMainDetailVideo_stockItemsWidth;
    }

    public void setCatalogMain_numColumnStockItems(int catalogMain_numColumnStockItems) {
        // Affects the main grid sizes only while they are still 0. Reset them through their
        // setters to apply the new count.
        this.catalogMain_numColumnStockItems = catalogMain_numColumnStockItems;
    }

    public void setCatalogMain_orderHistoryInfoSectionBackgroundColor(int catalogMain_orderHistoryInfoSectionBackgroundColor) {
        this.catalogMain_orderHistoryInfoSectionBackgroundColor = catalogMain_orderHistoryInfoSectionBackgroundColor;
    }

    public void setCatalogMain_stockItemsHeight(int catalogMain_stockItemsHeight) {
        // 0 clears the cache. The next read recomputes the height from the screen width and the
        // column count.
        this.catalogMain_stockItemsHeight = catalogMain_stockItemsHeight;
    }

    public void setCatalogMain_stockItemsWidth(int catalogMain_stockItemsWidth) {
        // Also changes what the detail size getters return on phones, since they reuse this width.
        this.catalogMain_stockItemsWidth = catalogMain_stockItemsWidth;
    }

    public void setCatalogMain_txtOrderHistoryInfoSectionColor(int catalogMain_txtOrderHistoryInfoSectionColor) {
        this.catalogMain_txtOrderHistoryInfoSectionColor = catalogMain_txtOrderHistoryInfoSectionColor;
    }

    public void setCatalogMain_txtOrderHistoryInfoSectionTextSize(int catalogMain_txtOrderHistoryInfoSectionTextSize) {
        this.catalogMain_txtOrderHistoryInfoSectionTextSize = catalogMain_txtOrderHistoryInfoSectionTextSize;
    }

    public void setCompanyFile_fileImageHeight(int companyFile_fileImageHeight) {
        // 0 makes the next read recompute the company file height.
        this.companyFile_fileImageHeight = companyFile_fileImageHeight;
    }

    public void setCompanyFile_fileImageWidth(int companyFile_fileImageWidth) {
        this.companyFile_fileImageWidth = companyFile_fileImageWidth;
    }

    public void setCompanyFile_numColumnFiles(int companyFile_numColumnFiles) {
        // Cached company file sizes keep their values until they are reset to 0.
        this.companyFile_numColumnFiles = companyFile_numColumnFiles;
    }

    public void setGeneralActionBar_showApplicationIcon(boolean generalActionBar_showApplicationIcon) {
        // Overrides whatever the database row set during construction.
        this.generalActionBar_showApplicationIcon = generalActionBar_showApplicationIcon;
    }

    public void setGeneralActionBar_showApplicationTitle(boolean generalActionBar_showApplicationTitle) {
        this.generalActionBar_showApplicationTitle = generalActionBar_showApplicationTitle;
    }

    public void setGeneralActionBar_showCompanyIcon(boolean generalActionBar_showCompanyIcon) {
        this.generalActionBar_showCompanyIcon = generalActionBar_showCompanyIcon;
    }

    public void setGeneralActionBar_showCompanyTitle(boolean generalActionBar_showCompanyTitle) {
        this.generalActionBar_showCompanyTitle = generalActionBar_showCompanyTitle;
    }
}
