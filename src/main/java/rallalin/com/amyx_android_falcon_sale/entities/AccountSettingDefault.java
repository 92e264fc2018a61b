/*
 * Holds one account's configuration. Every field starts with a built-in default, and the
 * constructor then overwrites fields from the rows that AccountSettingValueProvider.GetAll returns
 * for the account id. initValues sends each row, by its setting id, to one field and turns the
 * text into a boolean (only the exact text "true" counts), an int or a string. Most getters return
 * a field unchanged. A few combine it with static AccountManager state, the device model, today's
 * day of the month, the screen class or the selected printer type. SetNewPrintSequence is the only
 * setter: it writes the print sequence through the provider and then updates the cached copy.
 * Errors are logged through CustomError instead of being thrown, so a caller can receive an
 * instance that still holds some or all of its defaults.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomError;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomTelephonyManager;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.databaseproviders.AccountSettingValueProvider;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AccountSettingDefault {
    /**
     * Tag passed to CustomError, so every error this object logs is reported under it.
     */
    private String LOG_TAG = "AccountSettingDefault";

    // General
    private boolean falcon_verifiedIfAppDateTimeIsCorrectActivated = true;
    /**
     * The initializers in this block are the values used when the loaded rows contain no matching
     * setting id. A matching row replaces the value. The one exception is
     * falcon_modelsToUseTheNewDownloadProcess, which is appended to instead.
     */
    private boolean invoiceMain_saveOrderDraftWithCommentAndSignActivated = false;
    /**
     * Read with Integer.parseInt, so only a whole decimal number replaces the default of 0. Any
     * other text leaves it at 0.
     */
    private int invoiceMain_daysValidToDoInvoiceToOrder = 0;
    private boolean invoiceMain_changePriceGreaterThanListPriceActivated = false;
    private boolean invoiceMain_applyStockItemNegativeToTheTotalToPay = false;
    private boolean invoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated = false;
    private boolean invoiceMain_stockItemListPricePublicActivated = false;
    private boolean invoiceMain_isLineOrderDateActivated = false;
    /**
     * Pipe-separated names, handed out unparsed by getFalcon_syncTableNames. A matching row
     * replaces the whole list rather than adding names to it.
     */
    private String falcon_syncTableNames = "Orders|OrderPreforms|UserTrackByClients|StockItems";
    private boolean invoiceMain_isConfirmPreformEmailActivated = false;
    private boolean invoiceMain_createPreformFromEmailStockItemActivated = false;
    private boolean falcon_isStockItemRelationalActivated = false;
    private boolean falcon_isClientGPSPointBtnDisableActivated = false;
    private boolean falcon_isGradeIndicatorActivated = false;
    private boolean falcon_isRevisionProcessActivated = false;
    private boolean falcon_isClientSummaryActivated = false;
    private boolean falcon_isStockItemTopSaleActivated = false;
    private boolean falcon_employeeRegisterMarkActivated = false;
    private boolean falcon_employeeRegisterMileageTypeActivated = false;
    private boolean falcon_clearClientSelectionWhenStarLoginActivated = false;
    private boolean falcon_isExcludeStockItemByUsernameActivated = false;
    /**
     * Empty by default. This string and the next are copied from their rows as-is and returned by
     * plain getters, so any splitting is up to the caller.
     */
    private String falcon_excludeStockItemByUsernameList = "";
    private String falcon_excludeStockItemNameByUsername = "";
    private boolean falcon_clientByStockItemCompareActivated = false;
    private boolean falcon_isDecreaseInventoryByOrderActivated = false;
    /**
     * Not compared anywhere in this class. The raw text, "Client" by default, is returned by
     * getInvoiceMain_ApplyDiscountBy.
     */
    private String invoiceMain_ApplyDiscountBy = "Client";
    /**
     * Kept as one pipe-separated string. Neither this field nor the next is split here, and a row
     * replaces the whole text at once.
     */
    private String falcon_priceChangeByUserTypeOfferPrice = "0|Oferta";
    private String falcon_priceChangeByUserTypeConfiguration = "A-1-2-4|I-1-4|T-0-1-2-3-4-5";

    private boolean catalogMain_isHiddenCodeActivated = false;
    private boolean catalogMain_isPriceAlignParentTopActivated = false;
    private boolean accountManager_isOnlyOneCompanySelectedActivated = false;
    private boolean catalogMain_isFirstTimeInfoDownloadAgainActivated = false;
    private boolean catalogMain_isClientByUserToDoActivated = false;
    private boolean falcon_isDiscountByClientByStockItemActivated = false;
    /**
     * Defaults to true, which makes getFalcon_isNewDownloadProcessActivated return true without
     * looking at the model list. A row holding any text other than exactly "true" turns that
     * shortcut off.
     */
    private boolean falcon_isTheNewDownloadProcessActivated = true;
    /**
     * Lowercase "manufacturer model" entries separated by pipes, each compared whole against the
     * running device in getFalcon_isNewDownloadProcessActivated. A row is appended after a pipe
     * instead of replacing the list, so the three defaults stay. For example, a row "brand x1"
     * gives the three defaults followed by "|brand x1".
     */
    private String falcon_modelsToUseTheNewDownloadProcess = "samsung sm-t927a|samsung sm-j600g|oneplus oneplus a3010";
    private boolean falcon_isStockItemCommissionByUserActivated = false;
    private boolean falcon_isTransportAndBranchOfficeActivated = false;
    private boolean falcon_isButtonToOnlyViewCatalogActivated = false;
    private boolean catalogMain_isClientFileByUserActivated = false;
    /**
     * Defaults to true. A loaded "false", or any text other than "true", clears it.
     */
    private boolean catalogMain_isClientFileByUserVisitRequiredActivated = true;
    private boolean invoiceMain_isBackOrderActivated = false;
    private boolean invoiceMain_isProductReturnActivated = false;
    private boolean invoiceMain_isProductReturnFromOrderDetailHistoryActivated = false;
    private boolean invoiceMain_isProductSampleActivated = false;
    /**
     * Either exactly "all" or day-of-month numbers wrapped in pipes. It is read by
     * getInvoiceMain_isProductSampleActivatedInValidDates, which explains how a day is matched.
     */
    private String invoiceMain_isProductSampleOnlyShowOnDays = "all";
    private boolean invoiceMain_isProductCommentReturnRequireActivated = true;
    private boolean catalogMain_isUserScheduleByClientActivated = false;
    /**
     * Defaults to true, so sync by files stays on unless a row holds text other than "true".
     */
    private boolean falcon_isSyncByFiles = true;
    /**
     * The default 500 here and 100 on the next line are replaced only by text that
     * Integer.parseInt accepts. A row such as "500 " with a trailing space throws and keeps the
     * default.
     */
    private int falcon_syncFilesNormalRow = 500;
    private int falcon_syncFilesBigRow = 100;
    private boolean falcon_orderByRankingActivated = false;
    private boolean falcon_isConfigSDCardActivated = false;
    private String falcon_clientCentralOffice = "";
    private boolean falcon_isSyncTablesByUsername = false;
    /**
     * 0 by default and returned unchanged by its getter. No range check is applied, so a loaded
     * negative number passes through.
     */
    private int falcon_millisecondsToWaitInSyncProcess = 0;
    private boolean falcon_isPriceChangeTypeActivated = false;
    private boolean falcon_isPriceChangeTypePriceLabelActivated = false;
    /**
     * Triples of key|enabled|label, read by getFalcon_isPriceChangeTypePriceLabels. The default
     * holds four triples, so its twelve parts have keys at indexes 0, 3, 6 and 9.
     */
    private String falcon_isPriceChangeTypePriceLabels = "price|true|Precio|price1|true|Precio 1|price2|true|Precio 2|priceM|true|Mayor a";
    private boolean falcon_isPriceChangeGreaterThanPrice2RestrictionActivated = false;
    private boolean falcon_isAdministratorByUserActivated = false;
    private boolean stockItem_isHideWhenIsZeroOnWarehouseDetailActivated = false;
    private boolean stockItem_isGetQuantityByWarehouseDetailActivated = false;

    private boolean invoiceMain_isIntegrationStatusActivated = false;
    /**
     * Defaults to true. A row holding anything but exactly "true" switches it off.
     */
    private boolean invoiceMain_isSyncAutomaticActivated = true;
    private boolean invoiceMain_isClosedAutomaticActivated = false;
    private boolean isClientManager_isGpsToLeaveActivated = false;
    private boolean invoiceMain_isGPSActivatedToLoginAndDoInvoice = false;
    private boolean invoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice = false;
    private boolean invoiceMain_isClientGPSSelectedActivatedToDoInvoice = false;
    private boolean invoiceMain_isPhoneOrderActivated = false;
    private boolean invoiceMain_isStockItemBonusesActivated = false;
    /**
     * Defaults to true, like the sync flag above. Both are among the few settings here where a
     * malformed row changes the value from true to false.
     */
    private boolean invoiceMain_isDoInvoiceProcessByStepsActivated = true;
    /**
     * Default 30. This field and the next two ints are parsed with Integer.parseInt, so text with
     * spaces or decimals leaves them at their defaults.
     */
    private int invoiceHistory_totalsByDays = 30;
    private int catalogMain_clientFileByUser_totalsByDays = 30;
    private int stockItem_totalOrderHistoryInfo = 10;
    private boolean invoiceMain_isGifActivated = false;
    private boolean invoiceMain_isDiscountListItemsBaseActivated = false;
    /**
     * Fifteen pipe-separated values by default, handed out unsplit by
     * getInvoiceMain_discountListItemsBase.
     */
    private String invoiceMain_discountListItemsBase = "1|2|3|4|5|6|7|8|9|10|11|12|13|14|15";
    private boolean invoiceMain_isWarehouseDetailByStockItemActivated = false;
    private boolean invoiceMain_checkQuantities = false;
    private boolean invoiceMain_isPriceChanged = false;
    private boolean catalogMain_isPriceChangedByListPriceItem = false;
    private boolean invoiceMain_isDiscountPercentageChanged = false;
    private boolean invoiceMain_isDiscountPercentageChangedLessThanAssigned = false;
    private boolean clientManager_isClientByUserActivated = false;
    private boolean clientManager_isStockItemListPriceByClientActivated = false;
    private boolean clientManager_isStockItemListPriceDefaultByClientActivated = false;
    private boolean invoiceMain_isDiscountByCategoryActivated = false;
    private boolean invoiceMain_isCashBoxOrderNumberActivated = false;
    private boolean invoiceMain_isPaymentTypeSelectingActivated = false;
    private boolean invoiceMain_isSignatureActivated = false;
    private boolean invoiceMain_isCommentAlertActivated = false;
    private boolean clientManager_isClientNameCaptureActivated = false;
    /**
     * Matched against the uppercased client name in getClientManager_isClientNameCaptureActivated.
     * The search text itself is not uppercased, so only a value stored in uppercase, such as the
     * default "CONTADO", can match.
     */
    private String clientManager_clientNameCaptureToSearch = "CONTADO";
    /**
     * Returned as-is. The default ends in a space, so text appended directly after it stays
     * separated.
     */
    private String clientManager_clientNameCaptureToComments = "Nombre Cliente: ";
    private boolean clientManager_isValidToDelete = false;
    private boolean clientManager_isValidToCreate = false;
    private boolean clientManager_isValidToIncludeCode = false;
    private boolean clientManager_isOrderDetailHistoryActivated = false;
    private boolean clientManager_isOrderDetailHistorySuggestedActivated = false;
    private String clientManager_orderDetailHistoryBtnName = "";
    private boolean clientManager_isConsignmentActivated = false;
    /**
     * Default 50. This is the one int setting read with Integer.valueOf, which rejects non-numeric
     * text the same way parseInt does.
     */
    private int catalogMainDetail_minQuantityStock = 50;
    private int catalogMainDetail_stockItemFeatureRelationalImageZoomValue = 4;
    private int catalogMainDetail_stockItemFeatureRelationalImageNoZoomValue = 2;
    private boolean catalogMain_isSearchByDescriptionActivated = false;
    /**
     * The non-phone limit of 4 and the phone limit of 1 on the next line.
     * getCatalogMain_maxStockCategoryTitles chooses between them with SessionManager.isPhone.
     */
    private int catalogMain_maxStockCategoryTitles = 4;
    private int catalogMain_maxStockCategoryTitlesPhone = 1;
    private boolean stockItem_isNewShowed = false;
    private boolean stockItem_isOfferShowed = false;
    private boolean stockItem_isAdditionalCodeShowed = false;
    private String stockItem_isAdditionalCodeTypeShowed = "";
    /**
     * Parsed with Integer.parseInt, so the stored value must be a decimal int. A text like
     * "#FF0000" throws, and that row keeps the default.
     */
    private int stockItem_isAdditionalCodeTextColorShowed = 0;
    /**
     * Read the same way as the text colour above, so text that is not a decimal int leaves it at
     * 0.
     */
    private int stockItem_isAdditionalCodeBackgroundColorShowed = 0;
    private boolean stockItem_isWarehouseByUserActivated = false;
    private boolean catalogStatistic_isActive = false;
    private boolean catalogStatisticDebug_isActive = false;
    private boolean invoiceManager_isButtonPreformActivated = true;
    private boolean invoiceManager_isButtonDraftActivated = false;
    private boolean invoiceBluetooth_isActive = false;
    private int invoiceBluetooth_subStringStockItemName = 15;
    private boolean invoice_UserOrderNumberActivated = false;
    private boolean invoice_purchaseOrderNumberActivated = false;
    private boolean invoiceBluetooth_orderNumberPrintActivated = false;
    /**
     * Starts at 1 and is overwritten from the loaded row. After that it changes only through
     * SetNewPrintSequence.
     */
    private int invoiceBluetooth_orderNumberPrintSequence = 1;
    private String invoiceBluetooth_orderNumberPrintLabel = "Numero: ";
    /**
     * Selects which value of each 58mm/Zebra pair the printer getters return. Only the exact texts
     * "58mm" and "Zebra" are recognised, and any other text falls back to the 58mm values.
     */
    private String invoiceBluetooth_printerType = "58mm";
    /**
     * 32 is exactly the width of the default 58mm detail format below: "%-8s %10s %12s" takes 8 +
     * 1 + 10 + 1 + 12 = 32 characters.
     */
    private int invoiceBluetooth_horizontalLength58mm = 32;
    /**
     * 67 matches the default Zebra detail format: 12 + 1 + 15 + 1 + 6 + 1 + 6 + 1 + 10 + 1 + 13 =
     * 67 characters.
     */
    private int invoiceBluetooth_horizontalLengthZebra = 67;
    private int invoiceBluetooth_verticalLength = 35;
    private int invoiceBluetooth_numberCopy = 1;
    private String invoiceBluetooth_detailColumnHeaderZebra = "Codigo       Descripcion      Cant.  Desc.  Precio U.         Total";
    private String invoiceBluetooth_detailColumnHeader58mm = "Cant.     Precio U.        Total";
    /**
     * Java format patterns made of padded %s fields. "%-8s" left-aligns text in 8 characters and
     * "%10s" right-aligns it in 10. A longer value is not cut, so it pushes the later columns to
     * the right.
     */
    private String invoiceBluetooth_detailColumnWidthFormat58mm = "%-8s %10s %12s";
    private String invoiceBluetooth_detailColumnWidthFormatZebra = "%-12s %-15s %6s %6s %10s %13s";
    /**
     * 19 + 1 + 12 = 32 characters, the same width as the default 58mm detail line.
     */
    private String invoiceBluetooth_subTotalColumnWidthFormat58mm = "%19s %12s";
    private String invoiceBluetooth_subTotalColumnWidthFormatZebra = "%53s %15s";
    /**
     * Header and footer are empty by default. Whatever text the rows hold is returned unchanged.
     */
    private String invoiceBluetooth_header = "";
    private String invoiceBluetooth_footer = "";
    private String invoiceBluetooth_orderTitle = "ORDEN DE PEDIDO";
    private int preliminaryListPrice_periodAvailable = 30;
    private int catalogMain_historyDaysOrderByClient = 365;
    private int catalogMain_historyDaysOrderByClientToReturnProduct = 30;
    private boolean invoiceMain_showNameInColumn = true;
    private boolean invoiceMain_showQuantityStock = false;
    /**
     * A whole-number percentage only. Integer.parseInt rejects text such as "12.5", and the
     * default 0 then stays.
     */
    private int invoiceMain_taxPercentage = 0;
    private boolean falcon_hideZeroQuantityStock = false;

    /**
     * The context handed to CustomError and the provider, and later passed by getters to
     * AccountManager, SessionManager and CustomTelephonyManager.
     */
    private Context context;
    /**
     * Created in the constructor before initValues runs, because initValues reports its errors
     * through it.
     */
    private CustomError log;

    //----------------------------------------------------------------//
    // CONSTRUCTORS
    //----------------------------------------------------------------//

    public AccountSettingDefault(Activity activity, String accountId){
        // Loads the settings of accountId using the Activity's application context. If the
        // provider call throws, the error is logged and every field keeps its default.
        try {
            // Keeps the application context rather than the Activity itself. This is the context
            // later used by the getters.
            this.context = activity.getApplicationContext();
            // The logger must exist before initValues runs, since both initValues and the catch
            // below report through it.
            this.log = new CustomError(this.context, LOG_TAG);
            // GetAll reads the account's rows, and initValues applies them in list order.
            initValues(new AccountSettingValueProvider(this.context).GetAll(accountId));
        } catch (Exception ex) {
            // Construction still completes. Fields that were not reached keep their initializer
            // values.
            this.log.RegError(ex, "AccountSettingDefault");
        }
    }

    /**
     * Stores a new order-number print sequence for the account and mirrors it in memory. The
     * provider write runs first, and the cached field changes only if that call returns without
     * throwing. A failed write therefore leaves getInvoiceBluetooth_orderNumberPrintSequence
     * returning the old number, and the error is only logged.
     */
    public void SetNewPrintSequence(SqlProvider accountSqlProvider, String accountId, int sequence){
        try {
            // The same text as the case label in initValues, so a later load reads back the value
            // written here.
            String paramName = "invoiceBluetooth_orderNumberPrintSequence";
            new AccountSettingValueProvider(this.context).SetNewPrintSequence(accountSqlProvider, accountId, sequence, paramName);
            this.invoiceBluetooth_orderNumberPrintSequence = sequence;
        } catch (Exception ex) {
            // The caller receives no signal of failure. It can compare the getter's result with
            // the sequence it passed in.
            this.log.RegError(ex,"SetNewPrintSequence");
        }
    }

    /**
     * Same loading as the Activity constructor, but the given context is kept as passed, without
     * asking it for the application context.
     */
    public AccountSettingDefault(Context context, String accountId){
        try {
            this.context = context;
            this.log = new CustomError(this.context, LOG_TAG);
            // Applies the account's rows over the defaults in one pass.
            initValues(new AccountSettingValueProvider(this.context).GetAll(accountId));
        } catch (Exception ex) {
            // As in the other constructor, an exception leaves the remaining fields at their
            // defaults.
            this.log.RegError(ex, "AccountSettingDefault");
        }
    }

    /**
     * Applies loaded rows to fields. Rows are handled in list order, so if one setting id appears
     * twice the later row wins, except for the model list, which collects both values. Ids with no
     * matching case are ignored, because the switch has no default branch. Boolean settings become
     * true only for the exact, case-sensitive text "true": "True", "1" or "yes" give false, which
     * can also turn off a default of true.
     */
    private void initValues(List<AccountSettingValue> collection){
        try {
            AccountSettingValue item;
            // Each row has its own try below, so one bad row does not stop the rows after it.
            for(AccountSettingValue settingValue : collection){
                item = settingValue;

                try {
                // A switch on a String calls hashCode on the id, so a null setting id throws here
                // and that row is skipped by the inner catch.
                switch (item.getSettingValueId()){
                    // Because equals is called on the value, a null value throws and the field
                    // keeps its default. An empty text gives false.
                    case "invoiceMain_isPriceChanged" : this.invoiceMain_isPriceChanged = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isPriceChangedByListPriceItem" : this.catalogMain_isPriceChangedByListPriceItem = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isDiscountPercentageChanged" : this.invoiceMain_isDiscountPercentageChanged = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isDiscountPercentageChangedLessThanAssigned" : this.invoiceMain_isDiscountPercentageChangedLessThanAssigned = item.getSettingValue().equals("true"); break;
                    case "clientManager_isValidToDelete" : this.clientManager_isValidToDelete = item.getSettingValue().equals("true"); break;
                    case "clientManager_isValidToCreate" : this.clientManager_isValidToCreate = item.getSettingValue().equals("true"); break;
                    // Integer.valueOf returns an Integer that is unboxed into the int field.
                    // Non-numeric text throws NumberFormatException, as with parseInt.
                    case "catalogMainDetail_minQuantityStock" : this.catalogMainDetail_minQuantityStock = Integer.valueOf(item.getSettingValue()); break;
                    case "invoiceMain_isGifActivated" : this.invoiceMain_isGifActivated = item.getSettingValue().equals("true"); break;
                    case "clientManager_isClientByUserActivated" : this.clientManager_isClientByUserActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isDiscountByCategoryActivated" : this.invoiceMain_isDiscountByCategoryActivated = item.getSettingValue().equals("true"); break;
                    case "stockItem_isOfferShowed" : this.stockItem_isOfferShowed = item.getSettingValue().equals("true"); break;
                    case "stockItem_isNewShowed" : this.stockItem_isNewShowed = item.getSettingValue().equals("true"); break;
                    case "stockItem_isAdditionalCodeShowed" : this.stockItem_isAdditionalCodeShowed = item.getSettingValue().equals("true"); break;
                    // String settings are copied without checks. An empty text replaces the
                    // default with an empty string, and a null value is stored as null instead of
                    // throwing.
                    case "stockItem_isAdditionalCodeTypeShowed" : this.stockItem_isAdditionalCodeTypeShowed = item.getSettingValue(); break;
                    case "stockItem_isAdditionalCodeTextColorShowed" : this.stockItem_isAdditionalCodeTextColorShowed = Integer.parseInt(item.getSettingValue()); break;
                    case "stockItem_isAdditionalCodeBackgroundColorShowed" : this.stockItem_isAdditionalCodeBackgroundColorShowed = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_isActive" : this.invoiceBluetooth_isActive = item.getSettingValue().equals("true"); break;
                    // Text such as "20" sets 20. "20 " with a trailing space throws
                    // NumberFormatException because parseInt does not trim, and the field keeps
                    // 15.
                    case "invoiceBluetooth_subStringStockItemName" : this.invoiceBluetooth_subStringStockItemName = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_horizontalLength58mm" : this.invoiceBluetooth_horizontalLength58mm = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_horizontalLengthZebra" : this.invoiceBluetooth_horizontalLengthZebra = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_verticalLength" : this.invoiceBluetooth_verticalLength = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_numberCopy" : this.invoiceBluetooth_numberCopy = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_detailColumnHeader58mm" : this.invoiceBluetooth_detailColumnHeader58mm = item.getSettingValue(); break;
                    case "invoiceBluetooth_detailColumnHeaderZebra" : this.invoiceBluetooth_detailColumnHeaderZebra = item.getSettingValue(); break;
                    case "invoiceBluetooth_detailColumnWidthFormat58mm" : this.invoiceBluetooth_detailColumnWidthFormat58mm = item.getSettingValue(); break;
                    case "invoiceBluetooth_detailColumnWidthFormatZebra" : this.invoiceBluetooth_detailColumnWidthFormatZebra = item.getSettingValue(); break;
                    case "invoiceBluetooth_subTotalColumnWidthFormat58mm" : this.invoiceBluetooth_subTotalColumnWidthFormat58mm = item.getSettingValue(); break;
                    case "invoiceBluetooth_subTotalColumnWidthFormatZebra" : this.invoiceBluetooth_subTotalColumnWidthFormatZebra = item.getSettingValue(); break;
                    case "invoiceBluetooth_header" : this.invoiceBluetooth_header = item.getSettingValue(); break;
                    case "invoiceBluetooth_footer" : this.invoiceBluetooth_footer = item.getSettingValue(); break;
                    case "invoiceBluetooth_orderTitle" : this.invoiceBluetooth_orderTitle = item.getSettingValue(); break;
                    case "invoiceMain_isIntegrationStatusActivated" : this.invoiceMain_isIntegrationStatusActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isSyncAutomaticActivated" : this.invoiceMain_isSyncAutomaticActivated = item.getSettingValue().equals("true"); break;
                    case "stockItem_totalOrderHistoryInfo" : this.stockItem_totalOrderHistoryInfo = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogStatistic_isActive" : this.catalogStatistic_isActive = item.getSettingValue().equals("true"); break;
                    case "catalogStatisticDebug_isActive" : this.catalogStatisticDebug_isActive = item.getSettingValue().equals("true");; break;
                    case "preliminaryListPrice_periodAvailable" : this.preliminaryListPrice_periodAvailable = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogMain_maxStockCategoryTitles" : this.catalogMain_maxStockCategoryTitles = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogMain_maxStockCategoryTitlesPhone" : this.catalogMain_maxStockCategoryTitlesPhone = Integer.parseInt(item.getSettingValue()); break;
                    case "clientManager_isStockItemListPriceByClientActivated" : this.clientManager_isStockItemListPriceByClientActivated = item.getSettingValue().equals("true"); break;
                    case "stockItem_isWarehouseByUserActivated" : this.stockItem_isWarehouseByUserActivated = item.getSettingValue().equals("true");; break;
                    case "invoiceManager_isButtonPreformActivated" : this.invoiceManager_isButtonPreformActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceManager_isButtonDraftActivated" : this.invoiceManager_isButtonDraftActivated = item.getSettingValue().equals("true");; break;
                    case "clientManager_isClientNameCaptureActivated" : this.clientManager_isClientNameCaptureActivated = item.getSettingValue().equals("true"); break;
                    case "clientManager_clientNameCaptureToSearch" : this.clientManager_clientNameCaptureToSearch = item.getSettingValue(); break;
                    case "clientManager_clientNameCaptureToComments" : this.clientManager_clientNameCaptureToComments = item.getSettingValue(); break;
                    case "clientManager_orderDetailHistoryBtnName" : this.clientManager_orderDetailHistoryBtnName = item.getSettingValue(); break;
                    case "clientManager_isValidToIncludeCode" : this.clientManager_isValidToIncludeCode = item.getSettingValue().equals("true");; break;
                    case "invoiceMain_isCashBoxOrderNumberActivated" : this.invoiceMain_isCashBoxOrderNumberActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isPaymentTypeSelectingActivated" : this.invoiceMain_isPaymentTypeSelectingActivated = item.getSettingValue().equals("true");; break;
                    case "invoiceMain_isSignatureActivated" : this.invoiceMain_isSignatureActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isCommentAlertActivated" : this.invoiceMain_isCommentAlertActivated = item.getSettingValue().equals("true");; break;
                    case "invoiceMain_isDiscountListItemsBaseActivated" : this.invoiceMain_isDiscountListItemsBaseActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isWarehouseDetailByStockItemActivated" : this.invoiceMain_isWarehouseDetailByStockItemActivated = item.getSettingValue().equals("true");; break;
                    case "invoiceMain_discountListItemsBase" : this.invoiceMain_discountListItemsBase = item.getSettingValue(); break;
                    case "invoiceBluetooth_orderNumberPrintActivated" : this.invoiceBluetooth_orderNumberPrintActivated = item.getSettingValue().equals("true"); break;
                    // The value loaded here is the one SetNewPrintSequence later replaces, both in
                    // memory and through the provider under the same id.
                    case "invoiceBluetooth_orderNumberPrintSequence" : this.invoiceBluetooth_orderNumberPrintSequence = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceBluetooth_orderNumberPrintLabel" : this.invoiceBluetooth_orderNumberPrintLabel = item.getSettingValue(); break;
                    case "catalogMainDetail_stockItemFeatureRelationalImageZoomValue" : this.catalogMainDetail_stockItemFeatureRelationalImageZoomValue = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogMainDetail_stockItemFeatureRelationalImageNoZoomValue" : this.catalogMainDetail_stockItemFeatureRelationalImageNoZoomValue = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogMain_isSearchByDescriptionActivated" : this.catalogMain_isSearchByDescriptionActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_checkQuantities" : this.invoiceMain_checkQuantities = item.getSettingValue().equals("true"); break;
                    case "falcon_millisecondsToWaitInSyncProcess" : this.falcon_millisecondsToWaitInSyncProcess = Integer.parseInt(item.getSettingValue()); break;
                    case "falcon_isPriceChangeTypeActivated" : this.falcon_isPriceChangeTypeActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isPriceChangeGreaterThanPrice2RestrictionActivated" : this.falcon_isPriceChangeGreaterThanPrice2RestrictionActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isPriceChangeTypePriceLabelActivated" : this.falcon_isPriceChangeTypePriceLabelActivated = item.getSettingValue().equals("true"); break;
                    // Replaces the whole text. A new value must keep the key|enabled|label triple
                    // layout that getFalcon_isPriceChangeTypePriceLabels steps through.
                    case "falcon_isPriceChangeTypePriceLabels" : this.falcon_isPriceChangeTypePriceLabels = item.getSettingValue(); break;
                    case "stockItem_isHideWhenIsZeroOnWarehouseDetailActivated" : this.stockItem_isHideWhenIsZeroOnWarehouseDetailActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceHistory_totalsByDays" : this.invoiceHistory_totalsByDays = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogMain_clientFileByUser_totalsByDays" : this.catalogMain_clientFileByUser_totalsByDays = Integer.parseInt(item.getSettingValue()); break;
                    case "stockItem_isGetQuantityByWarehouseDetailActivated" : this.stockItem_isGetQuantityByWarehouseDetailActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isPhoneOrderActivated" : this.invoiceMain_isPhoneOrderActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isStockItemBonusesActivated" : this.invoiceMain_isStockItemBonusesActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isDoInvoiceProcessByStepsActivated" : this.invoiceMain_isDoInvoiceProcessByStepsActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isGPSActivatedToLoginAndDoInvoice" : this.invoiceMain_isGPSActivatedToLoginAndDoInvoice = item.getSettingValue().equals("true"); break;
                    case "isClientManager_isGpsToLeaveActivated" : this.isClientManager_isGpsToLeaveActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isClosedAutomaticActivated" : this.invoiceMain_isClosedAutomaticActivated = item.getSettingValue().equals("true"); break;
                    case "clientManager_isOrderDetailHistoryActivated" : this.clientManager_isOrderDetailHistoryActivated = item.getSettingValue().equals("true"); break;
                    case "clientManager_isOrderDetailHistorySuggestedActivated" : this.clientManager_isOrderDetailHistorySuggestedActivated = item.getSettingValue().equals("true"); break;
                    case "clientManager_isConsignmentActivated" : this.clientManager_isConsignmentActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isAdministratorByUserActivated" : this.falcon_isAdministratorByUserActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_clientCentralOffice" : this.falcon_clientCentralOffice = item.getSettingValue(); break;
                    // Appends instead of assigning. With the default list and a row "brand x1",
                    // the field becomes the three default models followed by "|brand x1". A second
                    // such row appends again.
                    case "falcon_modelsToUseTheNewDownloadProcess" : this.falcon_modelsToUseTheNewDownloadProcess = this.falcon_modelsToUseTheNewDownloadProcess + "|" + item.getSettingValue(); break;
                    case "falcon_excludeStockItemByUsernameList" : this.falcon_excludeStockItemByUsernameList = item.getSettingValue(); break;
                    case "falcon_excludeStockItemNameByUsername" : this.falcon_excludeStockItemNameByUsername = item.getSettingValue(); break;
                    case "falcon_priceChangeByUserTypeConfiguration" : this.falcon_priceChangeByUserTypeConfiguration = item.getSettingValue(); break;
                    case "falcon_priceChangeByUserTypeOfferPrice" : this.falcon_priceChangeByUserTypeOfferPrice = item.getSettingValue(); break;
                    case "invoiceMain_ApplyDiscountBy" : this.invoiceMain_ApplyDiscountBy = item.getSettingValue(); break;
                    // Replaces the default table list entirely. To keep a default name, a row must
                    // repeat it.
                    case "falcon_syncTableNames" : this.falcon_syncTableNames = item.getSettingValue(); break;
                    case "invoice_UserOrderNumberActivated" : this.invoice_UserOrderNumberActivated = item.getSettingValue().equals("true"); break;
                    case "clientManager_isStockItemListPriceDefaultByClientActivated" : this.clientManager_isStockItemListPriceDefaultByClientActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice" : this.invoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isClientGPSSelectedActivatedToDoInvoice" : this.invoiceMain_isClientGPSSelectedActivatedToDoInvoice = item.getSettingValue().equals("true"); break;
                    case "invoice_purchaseOrderNumberActivated" : this.invoice_purchaseOrderNumberActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_historyDaysOrderByClient" : this.catalogMain_historyDaysOrderByClient = Integer.parseInt(item.getSettingValue()); break;
                    case "catalogMain_historyDaysOrderByClientToReturnProduct" : this.catalogMain_historyDaysOrderByClientToReturnProduct = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceMain_showQuantityStock" : this.invoiceMain_showQuantityStock = item.getSettingValue().equals("true"); break;
                    case "falcon_hideZeroQuantityStock" : this.falcon_hideZeroQuantityStock = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_showNameInColumn" : this.invoiceMain_showNameInColumn = item.getSettingValue().equals("true"); break;
                    // Same rule as the field: only a whole decimal number is taken, and anything
                    // else keeps 0.
                    case "invoiceMain_taxPercentage" : this.invoiceMain_taxPercentage = Integer.parseInt(item.getSettingValue()); break;
                    // Any text is accepted here. The printer getters below treat a type that is
                    // neither "58mm" nor "Zebra" as 58mm.
                    case "invoiceBluetooth_printerType" : this.invoiceBluetooth_printerType = item.getSettingValue(); break;
                    case "falcon_syncFilesNormalRow" : this.falcon_syncFilesNormalRow = Integer.parseInt(item.getSettingValue()); break;
                    case "invoiceMain_daysValidToDoInvoiceToOrder" : this.invoiceMain_daysValidToDoInvoiceToOrder = Integer.parseInt(item.getSettingValue()); break;
                    case "falcon_syncFilesBigRow" : this.falcon_syncFilesBigRow = Integer.parseInt(item.getSettingValue()); break;
                    case "falcon_isConfigSDCardActivated" : this.falcon_isConfigSDCardActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_orderByRankingActivated" : this.falcon_orderByRankingActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_employeeRegisterMarkActivated" : this.falcon_employeeRegisterMarkActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_clientByStockItemCompareActivated" : this.falcon_clientByStockItemCompareActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_employeeRegisterMileageTypeActivated" : this.falcon_employeeRegisterMileageTypeActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isDecreaseInventoryByOrderActivated" : this.falcon_isDecreaseInventoryByOrderActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_clearClientSelectionWhenStarLoginActivated" : this.falcon_clearClientSelectionWhenStarLoginActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isUserScheduleByClientActivated" : this.catalogMain_isUserScheduleByClientActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isClientByUserToDoActivated" : this.catalogMain_isClientByUserToDoActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isFirstTimeInfoDownloadAgainActivated" : this.catalogMain_isFirstTimeInfoDownloadAgainActivated = item.getSettingValue().equals("true"); break;
                    case "accountManager_isOnlyOneCompanySelectedActivated" : this.accountManager_isOnlyOneCompanySelectedActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isPriceAlignParentTopActivated" : this.catalogMain_isPriceAlignParentTopActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isHiddenCodeActivated" : this.catalogMain_isHiddenCodeActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isConfirmPreformEmailActivated" : this.invoiceMain_isConfirmPreformEmailActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_createPreformFromEmailStockItemActivated" : this.invoiceMain_createPreformFromEmailStockItemActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isStockItemRelationalActivated" : this.falcon_isStockItemRelationalActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isGradeIndicatorActivated" : this.falcon_isGradeIndicatorActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isClientGPSPointBtnDisableActivated" : this.falcon_isClientGPSPointBtnDisableActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isRevisionProcessActivated" : this.falcon_isRevisionProcessActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isStockItemTopSaleActivated" : this.falcon_isStockItemTopSaleActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isExcludeStockItemByUsernameActivated" : this.falcon_isExcludeStockItemByUsernameActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isClientSummaryActivated" : this.falcon_isClientSummaryActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isLineOrderDateActivated" : this.invoiceMain_isLineOrderDateActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_changePriceGreaterThanListPriceActivated" : this.invoiceMain_changePriceGreaterThanListPriceActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_saveOrderDraftWithCommentAndSignActivated" : this.invoiceMain_saveOrderDraftWithCommentAndSignActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_verifiedIfAppDateTimeIsCorrectActivated" : this.falcon_verifiedIfAppDateTimeIsCorrectActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_applyStockItemNegativeToTheTotalToPay" : this.invoiceMain_applyStockItemNegativeToTheTotalToPay = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated" : this.invoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_stockItemListPricePublicActivated" : this.invoiceMain_stockItemListPricePublicActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isClientFileByUserActivated" : this.catalogMain_isClientFileByUserActivated = item.getSettingValue().equals("true"); break;
                    case "catalogMain_isClientFileByUserVisitRequiredActivated" : this.catalogMain_isClientFileByUserVisitRequiredActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isProductReturnActivated" : this.invoiceMain_isProductReturnActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isProductReturnFromOrderDetailHistoryActivated" : this.invoiceMain_isProductReturnFromOrderDetailHistoryActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isProductSampleActivated" : this.invoiceMain_isProductSampleActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isProductSampleOnlyShowOnDays" : this.invoiceMain_isProductSampleOnlyShowOnDays = item.getSettingValue(); break;
                    case "invoiceMain_isBackOrderActivated" : this.invoiceMain_isBackOrderActivated = item.getSettingValue().equals("true"); break;
                    case "invoiceMain_isProductCommentReturnRequireActivated" : this.invoiceMain_isProductCommentReturnRequireActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isButtonToOnlyViewCatalogActivated" : this.falcon_isButtonToOnlyViewCatalogActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isStockItemCommissionByUserActivated" : this.falcon_isStockItemCommissionByUserActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isTransportAndBranchOfficeActivated" : this.falcon_isTransportAndBranchOfficeActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isDiscountByClientByStockItemActivated" : this.falcon_isDiscountByClientByStockItemActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isTheNewDownloadProcessActivated" : this.falcon_isTheNewDownloadProcessActivated = item.getSettingValue().equals("true"); break;
                    case "falcon_isSyncTablesByUsername" : this.falcon_isSyncTablesByUsername = item.getSettingValue().equals("true"); break;
                    case "falcon_isSyncByFiles" : this.falcon_isSyncByFiles = item.getSettingValue().equals("true"); break;
                }
                } catch (Exception ex) {
                    // A non-numeric value for an int setting or a null value skips only that row,
                    // which keeps its default; the other rows are still applied.
                    this.log.RegError(ex, "initValues");
                }
            }
        } catch (Exception ex) {
            // A null list ends here, and every setting keeps its default.
            this.log.RegError(ex, "initValues");
        }
    }

    //----------------------------------------------------------------//
    // METHODS
    //----------------------------------------------------------------//

    public boolean getClientManager_isClientByUserActivated(){
        // The static role flag overrides the setting. While AccountManager.userRoleIsReviewPrices
        // is true, the result is false whatever was loaded. The flag is read on every call, so a
        // change to it takes effect without reloading settings.
        if(AccountManager.userRoleIsReviewPrices)
            return false;
        else
            return clientManager_isClientByUserActivated;
    }

    /**
     * Returns true only when name capture is on and the uppercased client name contains the search
     * text. With the default "CONTADO", "Venta contado" becomes "VENTA CONTADO" and matches, while
     * "Cliente fijo" does not. clientName must not be null while the feature is on, since
     * toUpperCase is called on it; that call uses the default locale.
     */
    public boolean getClientManager_isClientNameCaptureActivated(String clientName){
        if(this.clientManager_isClientNameCaptureActivated){
            return clientName.toUpperCase().contains(this.clientManager_clientNameCaptureToSearch);
        }
        return false;
    }

    /**
     * Same override as the client-by-user check: the static review-prices role flag forces false
     * regardless of the loaded value.
     */
    public boolean getClientManager_isStockItemListPriceByClientActivated(){
        if(AccountManager.userRoleIsReviewPrices)
            return false;
        else
            return clientManager_isStockItemListPriceByClientActivated;
    }

    /**
     * Returns the detail format for the printer type. "58mm", and any text other than "Zebra",
     * give the 58mm pattern. Matching is case-sensitive, so "zebra" also gets the 58mm pattern.
     */
    public String getInvoiceBluetooth_detailColumnWidthFormat(){
        switch (this.invoiceBluetooth_printerType){
            case "58mm": return invoiceBluetooth_detailColumnWidthFormat58mm;
            case "Zebra": return invoiceBluetooth_detailColumnWidthFormatZebra;
            default: return invoiceBluetooth_detailColumnWidthFormat58mm;
        }
    }

    /**
     * Line width for the chosen printer: by default 32 for 58mm and 67 for Zebra, matching the
     * widths of the detail formats. Unknown types use the 58mm width.
     */
    public int getInvoiceBluetooth_horizontalLength(){
        switch (this.invoiceBluetooth_printerType){
            case "58mm": return invoiceBluetooth_horizontalLength58mm;
            case "Zebra": return invoiceBluetooth_horizontalLengthZebra;
            default: return invoiceBluetooth_horizontalLength58mm;
        }

    }

    /**
     * Column header for the chosen printer, with the same fallback to the 58mm value for
     * unrecognised types.
     */
    public String getInvoiceBluetooth_detailColumnHeader(){
        switch (this.invoiceBluetooth_printerType){
            case "58mm": return invoiceBluetooth_detailColumnHeader58mm;
            case "Zebra": return invoiceBluetooth_detailColumnHeaderZebra;
            default: return invoiceBluetooth_detailColumnHeader58mm;
        }
    }


    /**
     * Subtotal format for the chosen printer. With the defaults, 58mm gives 19 + 1 + 12 = 32
     * characters, matching that printer's line width.
     */
    public String getInvoiceBluetooth_subTotalColumnWidthFormat(){
        switch (this.invoiceBluetooth_printerType){
            case "58mm": return invoiceBluetooth_subTotalColumnWidthFormat58mm;
            case "Zebra": return invoiceBluetooth_subTotalColumnWidthFormatZebra;
            default: return invoiceBluetooth_subTotalColumnWidthFormat58mm;
        }
    }

    /**
     * Returns true whenever AccountManager.UserType(context) is non-empty, ignoring the stored
     * flag. Only an empty user type falls through to the loaded setting. The user type is fetched
     * again on each call.
     */
    public boolean getFalcon_isPriceChangeTypeActivated(){
        if(!AccountManager.UserType(context).equals("")) {
            return true;
        }
        return falcon_isPriceChangeTypeActivated;
    }

    /**
     * Returns true when samples are enabled and the day list is either exactly "all" or contains
     * today's day of the month wrapped in pipes. For example, with "|5|20|" the 20th looks for
     * "|20|" and matches, while the 2nd looks for "|2|" and does not. A list written "5|20" cannot
     * match its first or last day, because those lack a pipe on one side.
     */
    public boolean getInvoiceMain_isProductSampleActivatedInValidDates(){
        if(invoiceMain_isProductSampleActivated){
            if(invoiceMain_isProductSampleOnlyShowOnDays.equals("all"))
                return true;
            // The day comes from the device clock in the default time zone. DAY_OF_MONTH runs from
            // 1 to 31 without a leading zero, so an entry like "|05|" never matches.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if(invoiceMain_isProductSampleOnlyShowOnDays.contains("|" + String.valueOf(day) + "|"))
                return true;
        }
        return false;
    }

    /**
     * Devices that CustomTelephonyManager.GetIsTestingDevice reports as testing devices get true;
     * all others get the loaded flag. A new CustomTelephonyManager is built on every call.
     */
    public boolean getFalcon_isButtonToOnlyViewCatalogActivated() {
        CustomTelephonyManager phoneManager = new CustomTelephonyManager();
        if(phoneManager.GetIsTestingDevice(context)){
            return true;
        }
        return falcon_isButtonToOnlyViewCatalogActivated;
    }

    /**
     * Returns true at once when the flag is set, which is its default. Otherwise it returns true
     * only when "manufacturer model", both lowercased and joined by one space, equals a whole
     * entry of the model list. For example, a device reporting "samsung" and "SM-J600G" builds
     * "samsung sm-j600g", which equals a default entry. A partial name or an extra space does not
     * match.
     */
    public boolean getFalcon_isNewDownloadProcessActivated() {
        if(falcon_isTheNewDownloadProcessActivated){
            return true;
        }

        String fullDeviceName = Build.MANUFACTURER.toLowerCase() + " " + Build.MODEL.toLowerCase();
        // "[|]" is a regex character class holding a literal pipe; a bare "|" would split between
        // every character. Lowercasing the list lets entries be stored in any case.
        String[] devices = falcon_modelsToUseTheNewDownloadProcess.toLowerCase().split("[|]");
        for(String device : devices) {
            if(fullDeviceName.equals(device))
                return true;
        }
        return false;
    }

    /**
     * Walks the label string three parts at a time as key, enabled flag and label. It returns the
     * label of the first triple whose key equals key.toString() ignoring case and whose flag is
     * "true" in any case; otherwise it returns the empty string. With the default string, a key
     * whose text is "price1" matches at index 3, finds "true" at index 4 and returns "Precio 1"
     * from index 5. The string must hold complete triples, since values[i+1] and values[i+2] are
     * read without a bounds check.
     */
    public String getFalcon_isPriceChangeTypePriceLabels(EnumAndConst.LabelKey key) {
        String[] values = this.falcon_isPriceChangeTypePriceLabels.split("[|]");
        for (int i = 0; i < values.length; i += 3){
            if (values[i].toLowerCase().equals(key.toString().toLowerCase()) && values[i+1].toLowerCase().equals("true")) {
                return values[i+2];
            }
        }
        return "";
    }

    /**
     * Phone screens, as judged by SessionManager.isPhone(context), get the phone limit (default
     * 1); other screens get the general limit (default 4). The screen class is checked on each
     * call.
     */
    public int getCatalogMain_maxStockCategoryTitles(){
        if(SessionManager.isPhone(context))
            return this.catalogMain_maxStockCategoryTitlesPhone;
        else
            return this.catalogMain_maxStockCategoryTitles;
    }

    /**
     * Returns the loaded flag unchanged. It is false unless its row held exactly "true".
     */
    public boolean getAccountManager_isOnlyOneCompanySelectedActivated() {
        return accountManager_isOnlyOneCompanySelectedActivated;
    }

    /**
     * Default 50 unless a row held a decimal number. No range check is applied.
     */
    public int getCatalogMainDetail_minQuantityStock() {
        return catalogMainDetail_minQuantityStock;
    }

    /**
     * Default 2, paired with the zoom value of 4 returned by the next getter.
     */
    public int getCatalogMainDetail_stockItemFeatureRelationalImageNoZoomValue() {
        return catalogMainDetail_stockItemFeatureRelationalImageNoZoomValue;
    }

    /**
     * Default 4. Whatever int was parsed is returned, including zero.
     */
    public int getCatalogMainDetail_stockItemFeatureRelationalImageZoomValue() {
        return catalogMainDetail_stockItemFeatureRelationalImageZoomValue;
    }

    /**
     * Default 30. Returned as parsed, so zero or negative values pass through.
     */
    public int getCatalogMain_clientFileByUser_totalsByDays() {
        return catalogMain_clientFileByUser_totalsByDays;
    }

    /**
     * Default 365, replaced only by a row that parses as an int.
     */
    public int getCatalogMain_historyDaysOrderByClient() {
        return catalogMain_historyDaysOrderByClient;
    }

    /**
     * Default 30, separate from the 365 returned above.
     */
    public int getCatalogMain_historyDaysOrderByClientToReturnProduct() {
        return catalogMain_historyDaysOrderByClientToReturnProduct;
    }

    public boolean getCatalogMain_isClientByUserToDoActivated() {
        return catalogMain_isClientByUserToDoActivated;
    }

    public boolean getCatalogMain_isClientFileByUserActivated() {
        return catalogMain_isClientFileByUserActivated;
    }

    /**
     * One of the few flags whose default is true. It stays true when no row is loaded for it.
     */
    public boolean getCatalogMain_isClientFileByUserVisitRequiredActivated() {
        return catalogMain_isClientFileByUserVisitRequiredActivated;
    }

    public boolean getCatalogMain_isFirstTimeInfoDownloadAgainActivated() {
        return catalogMain_isFirstTimeInfoDownloadAgainActivated;
    }

    public boolean getCatalogMain_isHiddenCodeActivated() {
        return catalogMain_isHiddenCodeActivated;
    }

    public boolean getCatalogMain_isPriceAlignParentTopActivated() {
        return catalogMain_isPriceAlignParentTopActivated;
    }

    /**
     * Independent of invoiceMain_isPriceChanged; each has its own row and getter.
     */
    public boolean getCatalogMain_isPriceChangedByListPriceItem() {
        return catalogMain_isPriceChangedByListPriceItem;
    }

    public boolean getCatalogMain_isSearchByDescriptionActivated() {
        return catalogMain_isSearchByDescriptionActivated;
    }

    public boolean getCatalogMain_isUserScheduleByClientActivated() {
        return catalogMain_isUserScheduleByClientActivated;
    }

    /**
     * Loaded separately from the flag returned by the next getter. Either can be on without the
     * other.
     */
    public boolean getCatalogStatisticDebug_isActive() {
        return catalogStatisticDebug_isActive;
    }

    public boolean getCatalogStatistic_isActive() {
        return catalogStatistic_isActive;
    }

    /**
     * Returns the comment prefix as stored, by default "Nombre Cliente: " with its trailing space.
     */
    public String getClientManager_clientNameCaptureToComments() {
        return clientManager_clientNameCaptureToComments;
    }

    public boolean getClientManager_isConsignmentActivated() {
        return clientManager_isConsignmentActivated;
    }

    public boolean getClientManager_isOrderDetailHistoryActivated() {
        return clientManager_isOrderDetailHistoryActivated;
    }

    public boolean getClientManager_isOrderDetailHistorySuggestedActivated() {
        return clientManager_isOrderDetailHistorySuggestedActivated;
    }

    /**
     * Unlike the by-client list price getter above, this one has no role override. Users with the
     * review-prices role still see the loaded value.
     */
    public boolean getClientManager_isStockItemListPriceDefaultByClientActivated() {
        return clientManager_isStockItemListPriceDefaultByClientActivated;
    }

    public boolean getClientManager_isValidToCreate() {
        return clientManager_isValidToCreate;
    }

    /**
     * Plain flag with no role check, false by default.
     */
    public boolean getClientManager_isValidToDelete() {
        return clientManager_isValidToDelete;
    }

    public boolean getClientManager_isValidToIncludeCode() {
        return clientManager_isValidToIncludeCode;
    }

    /**
     * Empty by default. The stored text is returned without trimming.
     */
    public String getClientManager_orderDetailHistoryBtnName() {
        return clientManager_orderDetailHistoryBtnName;
    }

    public boolean getFalcon_clearClientSelectionWhenStarLoginActivated() {
        return falcon_clearClientSelectionWhenStarLoginActivated;
    }

    public boolean getFalcon_clientByStockItemCompareActivated() {
        return falcon_clientByStockItemCompareActivated;
    }

    /**
     * Empty by default, copied from its row unchanged.
     */
    public String getFalcon_clientCentralOffice() {
        return falcon_clientCentralOffice;
    }

    public boolean getFalcon_employeeRegisterMarkActivated() {
        return falcon_employeeRegisterMarkActivated;
    }

    public boolean getFalcon_employeeRegisterMileageTypeActivated() {
        return falcon_employeeRegisterMileageTypeActivated;
    }

    /**
     * Raw text, empty by default. No splitting is done here.
     */
    public String getFalcon_excludeStockItemByUsernameList() {
        return falcon_excludeStockItemByUsernameList;
    }

    public String getFalcon_excludeStockItemNameByUsername() {
        return falcon_excludeStockItemNameByUsername;
    }

    public boolean getFalcon_hideZeroQuantityStock() {
        return falcon_hideZeroQuantityStock;
    }

    public boolean getFalcon_isAdministratorByUserActivated() {
        return falcon_isAdministratorByUserActivated;
    }

    public boolean getFalcon_isClientGPSPointBtnDisableActivated() {
        return falcon_isClientGPSPointBtnDisableActivated;
    }

    public boolean getFalcon_isClientSummaryActivated() {
        return falcon_isClientSummaryActivated;
    }

    public boolean getFalcon_isConfigSDCardActivated() {
        return falcon_isConfigSDCardActivated;
    }

    public boolean getFalcon_isDecreaseInventoryByOrderActivated() {
        return falcon_isDecreaseInventoryByOrderActivated;
    }

    public boolean getFalcon_isDiscountByClientByStockItemActivated() {
        return falcon_isDiscountByClientByStockItemActivated;
    }

    public boolean getFalcon_isExcludeStockItemByUsernameActivated() {
        return falcon_isExcludeStockItemByUsernameActivated;
    }

    public boolean getFalcon_isGradeIndicatorActivated() {
        return falcon_isGradeIndicatorActivated;
    }

    public boolean getFalcon_isPriceChangeGreaterThanPrice2RestrictionActivated() {
        return falcon_isPriceChangeGreaterThanPrice2RestrictionActivated;
    }

    public boolean getFalcon_isPriceChangeTypePriceLabelActivated() {
        return falcon_isPriceChangeTypePriceLabelActivated;
    }

    public boolean getFalcon_isRevisionProcessActivated() {
        return falcon_isRevisionProcessActivated;
    }

    public boolean getFalcon_isStockItemCommissionByUserActivated() {
        return falcon_isStockItemCommissionByUserActivated;
    }

    public boolean getFalcon_isStockItemRelationalActivated() {
        return falcon_isStockItemRelationalActivated;
    }

    public boolean getFalcon_isStockItemTopSaleActivated() {
        return falcon_isStockItemTopSaleActivated;
    }

    /**
     * Default true. Only a row with text other than "true" turns it off.
     */
    public boolean getFalcon_isSyncByFiles() {
        return falcon_isSyncByFiles;
    }

    public boolean getFalcon_isSyncTablesByUsername() {
        return falcon_isSyncTablesByUsername;
    }

    public boolean getFalcon_isTransportAndBranchOfficeActivated() {
        return falcon_isTransportAndBranchOfficeActivated;
    }

    /**
     * Default 0. The int is returned as loaded, with no lower or upper bound.
     */
    public int getFalcon_millisecondsToWaitInSyncProcess() {
        return falcon_millisecondsToWaitInSyncProcess;
    }

    public boolean getFalcon_orderByRankingActivated() {
        return falcon_orderByRankingActivated;
    }

    /**
     * Raw pipe text, by default "A-1-2-4|I-1-4|T-0-1-2-3-4-5", returned unsplit.
     */
    public String getFalcon_priceChangeByUserTypeConfiguration() {
        return falcon_priceChangeByUserTypeConfiguration;
    }

    public String getFalcon_priceChangeByUserTypeOfferPrice() {
        return falcon_priceChangeByUserTypeOfferPrice;
    }

    /**
     * Default 100, separate from the 500 of the normal-row count.
     */
    public int getFalcon_syncFilesBigRow() {
        return falcon_syncFilesBigRow;
    }

    /**
     * Default 500.
     */
    public int getFalcon_syncFilesNormalRow() {
        return falcon_syncFilesNormalRow;
    }

    /**
     * Raw pipe list; the default holds four names.
     */
    public String getFalcon_syncTableNames() {
        return falcon_syncTableNames;
    }

    /**
     * Default true, unlike most flags in this class.
     */
    public boolean getFalcon_verifiedIfAppDateTimeIsCorrectActivated() {
        return falcon_verifiedIfAppDateTimeIsCorrectActivated;
    }

    public String getInvoiceBluetooth_footer() {
        return invoiceBluetooth_footer;
    }

    public String getInvoiceBluetooth_header() {
        return invoiceBluetooth_header;
    }

    public boolean getInvoiceBluetooth_isActive() {
        return invoiceBluetooth_isActive;
    }

    /**
     * Default 1. Parsed without a range check, so a row can set zero or a negative count.
     */
    public int getInvoiceBluetooth_numberCopy() {
        return invoiceBluetooth_numberCopy;
    }

    public boolean getInvoiceBluetooth_orderNumberPrintActivated() {
        return invoiceBluetooth_orderNumberPrintActivated;
    }

    public String getInvoiceBluetooth_orderNumberPrintLabel() {
        return invoiceBluetooth_orderNumberPrintLabel;
    }

    /**
     * Reflects the latest SetNewPrintSequence value once that call's write has succeeded;
     * otherwise the loaded value, or 1.
     */
    public int getInvoiceBluetooth_orderNumberPrintSequence() {
        return invoiceBluetooth_orderNumberPrintSequence;
    }

    public String getInvoiceBluetooth_orderTitle() {
        return invoiceBluetooth_orderTitle;
    }

    /**
     * Raw printer type. The width and format getters above use it to choose between the 58mm and
     * Zebra values.
     */
    public String getInvoiceBluetooth_printerType() {
        return invoiceBluetooth_printerType;
    }

    /**
     * Default 15, parsed with Integer.parseInt.
     */
    public int getInvoiceBluetooth_subStringStockItemName() {
        return invoiceBluetooth_subStringStockItemName;
    }

    /**
     * Default 35.
     */
    public int getInvoiceBluetooth_verticalLength() {
        return invoiceBluetooth_verticalLength;
    }

    public int getInvoiceHistory_totalsByDays() {
        return invoiceHistory_totalsByDays;
    }

    /**
     * Default "Client", returned as stored.
     */
    public String getInvoiceMain_ApplyDiscountBy() {
        return invoiceMain_ApplyDiscountBy;
    }

    public boolean getInvoiceMain_applyStockItemNegativeToTheTotalToPay() {
        return invoiceMain_applyStockItemNegativeToTheTotalToPay;
    }

    public boolean getInvoiceMain_changePriceGreaterThanListPriceActivated() {
        return invoiceMain_changePriceGreaterThanListPriceActivated;
    }

    public boolean getInvoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated() {
        return invoiceMain_changeStockItemListPriceWithoutRestoreChangePricesActivated;
    }

    public boolean getInvoiceMain_checkQuantities() {
        return invoiceMain_checkQuantities;
    }

    public boolean getInvoiceMain_createPreformFromEmailStockItemActivated() {
        return invoiceMain_createPreformFromEmailStockItemActivated;
    }

    /**
     * Default 0.
     */
    public int getInvoiceMain_daysValidToDoInvoiceToOrder() {
        return invoiceMain_daysValidToDoInvoiceToOrder;
    }

    /**
     * Raw pipe string of fifteen values by default.
     */
    public String getInvoiceMain_discountListItemsBase() {
        return invoiceMain_discountListItemsBase;
    }

    public boolean getInvoiceMain_isBackOrderActivated() {
        return invoiceMain_isBackOrderActivated;
    }

    public boolean getInvoiceMain_isCashBoxOrderNumberActivated() {
        return invoiceMain_isCashBoxOrderNumberActivated;
    }

    public boolean getInvoiceMain_isClientGPSSelectedActivatedToDoInvoice() {
        return invoiceMain_isClientGPSSelectedActivatedToDoInvoice;
    }

    public boolean getInvoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice() {
        return invoiceMain_isClientGPSSelectedActivatedToLoginAndDoInvoice;
    }

    public boolean getInvoiceMain_isClosedAutomaticActivated() {
        return invoiceMain_isClosedAutomaticActivated;
    }

    public boolean getInvoiceMain_isCommentAlertActivated() {
        return invoiceMain_isCommentAlertActivated;
    }

    public boolean getInvoiceMain_isConfirmPreformEmailActivated() {
        return invoiceMain_isConfirmPreformEmailActivated;
    }

    public boolean getInvoiceMain_isDiscountByCategoryActivated() {
        return invoiceMain_isDiscountByCategoryActivated;
    }

    public boolean getInvoiceMain_isDiscountListItemsBaseActivated() {
        return invoiceMain_isDiscountListItemsBaseActivated;
    }

    public boolean getInvoiceMain_isDiscountPercentageChanged() {
        return invoiceMain_isDiscountPercentageChanged;
    }

    public boolean getInvoiceMain_isDiscountPercentageChangedLessThanAssigned() {
        return invoiceMain_isDiscountPercentageChangedLessThanAssigned;
    }

    /**
     * Default true.
     */
    public boolean getInvoiceMain_isDoInvoiceProcessByStepsActivated() {
        return invoiceMain_isDoInvoiceProcessByStepsActivated;
    }

    public boolean getInvoiceMain_isGPSActivatedToLoginAndDoInvoice() {
        return invoiceMain_isGPSActivatedToLoginAndDoInvoice;
    }

    public boolean getInvoiceMain_isGifActivated() {
        return invoiceMain_isGifActivated;
    }

    public boolean getInvoiceMain_isIntegrationStatusActivated() {
        return invoiceMain_isIntegrationStatusActivated;
    }

    public boolean getInvoiceMain_isLineOrderDateActivated() {
        return invoiceMain_isLineOrderDateActivated;
    }

    public boolean getInvoiceMain_isPaymentTypeSelectingActivated() {
        return invoiceMain_isPaymentTypeSelectingActivated;
    }

    public boolean getInvoiceMain_isPhoneOrderActivated() {
        return invoiceMain_isPhoneOrderActivated;
    }

    public boolean getInvoiceMain_isPriceChanged() {
        return invoiceMain_isPriceChanged;
    }

    public boolean getInvoiceMain_isProductCommentReturnRequireActivated() {
        return invoiceMain_isProductCommentReturnRequireActivated;
    }

    public boolean getInvoiceMain_isProductReturnActivated() {
        return invoiceMain_isProductReturnActivated;
    }

    public boolean getInvoiceMain_isProductReturnFromOrderDetailHistoryActivated() {
        return invoiceMain_isProductReturnFromOrderDetailHistoryActivated;
    }

    public boolean getInvoiceMain_isProductSampleActivated() {
        return invoiceMain_isProductSampleActivated;
    }

    public boolean getInvoiceMain_isSignatureActivated() {
        return invoiceMain_isSignatureActivated;
    }

    public boolean getInvoiceMain_isStockItemBonusesActivated() {
        return invoiceMain_isStockItemBonusesActivated;
    }

    /**
     * Default true.
     */
    public boolean getInvoiceMain_isSyncAutomaticActivated() {
        return invoiceMain_isSyncAutomaticActivated;
    }

    public boolean getInvoiceMain_isWarehouseDetailByStockItemActivated() {
        return invoiceMain_isWarehouseDetailByStockItemActivated;
    }

    public boolean getInvoiceMain_saveOrderDraftWithCommentAndSignActivated() {
        return invoiceMain_saveOrderDraftWithCommentAndSignActivated;
    }

    /**
     * Default true.
     */
    public boolean getInvoiceMain_showNameInColumn() {
        return invoiceMain_showNameInColumn;
    }

    public boolean getInvoiceMain_showQuantityStock() {
        return invoiceMain_showQuantityStock;
    }

    public boolean getInvoiceMain_stockItemListPricePublicActivated() {
        return invoiceMain_stockItemListPricePublicActivated;
    }

    /**
     * Whole-number percentage, 0 unless a row held a decimal int.
     */
    public int getInvoiceMain_taxPercentage() {
        return invoiceMain_taxPercentage;
    }

    public boolean getInvoiceManager_isButtonDraftActivated() {
        return invoiceManager_isButtonDraftActivated;
    }

    /**
     * Default true, while the draft button flag above defaults to false.
     */
    public boolean getInvoiceManager_isButtonPreformActivated() {
        return invoiceManager_isButtonPreformActivated;
    }

    public boolean getInvoice_UserOrderNumberActivated() {
        return invoice_UserOrderNumberActivated;
    }

    public boolean getInvoice_purchaseOrderNumberActivated() {
        return invoice_purchaseOrderNumberActivated;
    }

    public boolean getIsClientManager_isGpsToLeaveActivated() {
        return isClientManager_isGpsToLeaveActivated;
    }

    public int getPreliminaryListPrice_periodAvailable() {
        return preliminaryListPrice_periodAvailable;
    }

    /**
     * 0 when unset or when its row was not a decimal int.
     */
    public int getStockItem_isAdditionalCodeBackgroundColorShowed() {
        return stockItem_isAdditionalCodeBackgroundColorShowed;
    }

    public boolean getStockItem_isAdditionalCodeShowed() {
        return stockItem_isAdditionalCodeShowed;
    }

    /**
     * 0 when unset or unparsable; see the field's note on the accepted format.
     */
    public int getStockItem_isAdditionalCodeTextColorShowed() {
        return stockItem_isAdditionalCodeTextColorShowed;
    }

    /**
     * Empty by default. The stored text is returned unchanged.
     */
    public String getStockItem_isAdditionalCodeTypeShowed() {
        return stockItem_isAdditionalCodeTypeShowed;
    }

    public boolean getStockItem_isGetQuantityByWarehouseDetailActivated() {
        return stockItem_isGetQuantityByWarehouseDetailActivated;
    }

    public boolean getStockItem_isHideWhenIsZeroOnWarehouseDetailActivated() {
        return stockItem_isHideWhenIsZeroOnWarehouseDetailActivated;
    }

    public boolean getStockItem_isNewShowed() {
        return stockItem_isNewShowed;
    }

    public boolean getStockItem_isOfferShowed() {
        return stockItem_isOfferShowed;
    }

    public boolean getStockItem_isWarehouseByUserActivated() {
        return stockItem_isWarehouseByUserActivated;
    }

    /**
     * Default 10.
     */
    public int getStockItem_totalOrderHistoryInfo() {
        return stockItem_totalOrderHistoryInfo;
    }


}
