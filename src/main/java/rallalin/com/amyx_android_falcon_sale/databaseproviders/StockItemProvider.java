/*
 * Keeps the local SQLite StockItems table in step with synchronized catalog data and serves it
 * back as StockItem lists for browsing, searching, carts, price review, email selection and order
 * history. The constructor copies account settings into fields that later shape every read: joins
 * that limit items to the user's warehouses, zero-stock hiding, how additional codes are searched
 * and shown, and name- or user-based exclusions. Reads build SQL text, usually through GetBy, and
 * hand it to GetUsingQuery, which maps each row, merges child flags into parents and drops rows in
 * Java. Methods without a SqlProvider argument open their own and close it in a finally block,
 * while overloads that take one share the caller's connection and transaction, as Sync does with
 * Insert, Update and Delete. Shared inputs are SessionManager's sort order and invoice money type
 * and AccountManager's ids; GetAllToBuy, the invoice search and GetStockByOrderHistory switch on
 * instance flags that stay on for later calls.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;
import rallalin.com.amyx_android_falcon_sale.entities.OrderHistoryInfo;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemBonusResultObjectInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each instance freezes the account settings and the current date when it is built, so a settings
 * change or a new day only shows up in instances created afterwards. No connection is held between
 * calls.
 */
public class StockItemProvider {
    private static final String LOG_TAG = "StockItemProvider";
    private static final String TABLE = "StockItems";
    /**
     * Rows with a null OrderView sort as if it were 10000, so any item given a smaller OrderView
     * comes first and unranked items follow, with ties broken by Name. Example: OrderView 3, null
     * and 1 come out as 1, 3, null.
     */
    private static final String orderByNameAsc = " Order By case when " + TABLE + ".OrderView is null then 10000 else " + TABLE + ".OrderView end Asc, " + TABLE + ".Name Asc";
    /**
     * Descending mirrors the ascending rule, so unranked items, treated as 10000, now lead,
     * followed by higher OrderView values, with Name also descending inside ties.
     */
    private static final String orderByNameDesc = " Order By case when " + TABLE + ".OrderView is null then 10000 else " + TABLE + ".OrderView end Desc, " + TABLE + ".Name Desc";
    /**
     * Sorts on the stored __updatedAt text, which Insert and Update write with CustomDate's
     * LongSqlDateTime format.
     */
    private static final String orderByDatetimeAsc = " Order By " + TABLE + ".__updatedAt Asc";
    private static final String orderByDatetimeDesc = " Order By " + TABLE + ".__updatedAt Desc";

    /**
     * The category variants always sort StockCategories.Name ascending first, even in their Desc
     * forms. They only work in a query that joins StockCategories, as
     * GetStockFromDateGroupByCategories does.
     */
    private static final String orderByCategoryAndByNameAsc = " Order By StockCategories.Name Asc, case when " + TABLE + ".OrderView is null then 10000 else " + TABLE + ".OrderView end Asc, " + TABLE + ".Name Asc";
    private static final String orderByCategoryAndByNameDesc = " Order By StockCategories.Name Asc, case when " + TABLE + ".OrderView is null then 10000 else " + TABLE + ".OrderView end Desc, " + TABLE + ".Name Desc";
    private static final String orderByCategoryAndByDatetimeAsc = " Order By StockCategories.Name Asc, " + TABLE + ".__updatedAt Asc";
    private static final String orderByCategoryAndByDatetimeDesc = " Order By StockCategories.Name Asc, " + TABLE + ".__updatedAt Desc";

    /**
     * Kept for the life of the instance and used to open a new SqlProvider per call and to build
     * the helper providers.
     */
    private Context mContext;
    /**
     * When false, GetUsingQuery keeps offers whose window has not started or has ended but clears
     * their offer flag; when true, such offers are left out of the results.
     */
    private boolean stockItem_isOfferShowed = false;
    /**
     * When true, GetBy and the search and date queries join WarehousesDetails, Warehouses and
     * WarehousesByUsers, so only items stocked in a warehouse assigned to AccountManager.username
     * in AccountManager.companyId come back. The warehouse quantity total is limited to those
     * warehouses too.
     */
    private boolean stockItem_isWarehouseByUserActivated = false;
    /**
     * With the warehouse join it requires the joined detail row to have Quantity > 0; without the
     * join an Exists test keeps items that have any warehouse detail above zero.
     */
    private boolean stockItem_isHideWhenIsZeroOnWarehouseDetailActivated = false;
    /**
     * Only a permission: GetAllToBuy and the invoice search copy it into
     * isGetQuantityByWarehouseDetail, which is the flag GetUsingQuery actually checks.
     */
    private boolean stockItem_isGetQuantityByWarehouseDetailActivated = false;
    /**
     * Together with the type string below, decides which extra column a code search matches and
     * how GetUsingQuery rewrites AdditionalCode for display. "CB" uses Barcode. "DI" builds the
     * label from DataIntegration. A code search uses AdditionalCode for any type other than "CB".
     */
    private boolean stockItem_isAdditionalCodeShowed = false;
    private String stockItem_isAdditionalCodeTypeShowed = "";
    /**
     * Set to true by GetStockByOrderHistory and never reset. From then on GetUsingQuery expects
     * the OrderDate, QuantityDetail and OrderPrice columns and merges rows per item instead of
     * filtering them.
     */
    private boolean stockItem_isOrderHistory = false;
    /**
     * Largest number of distinct order dates kept per item in order-history mode.
     * GetStockByOrderHistory loads it from settings; until then it is zero.
     */
    private int stockItem_totalOrderHistory = 0;
    /**
     * Per-instance switch that makes GetUsingQuery replace each row's Quantity with its warehouse
     * total. Once turned on, it stays on for this instance.
     */
    private boolean isGetQuantityByWarehouseDetail = false;

    /**
     * Name-based exclusion: when activated, items whose name contains
     * excludeStockItemNameByUsername, ignoring case, are hidden unless the current username
     * appears in excludeStockItemByUsernameList.
     */
    private boolean isExcludeStockItemByUsernameActivated;
    /**
     * Matched as the substring "|USERNAME|" after upper-casing, so every name in the list needs a
     * pipe on both sides, for example "|U1|U2|".
     */
    private String excludeStockItemByUsernameList;
    private String excludeStockItemNameByUsername;
    /**
     * When true, GetUsingQuery drops non-parent items whose quantity is zero or negative.
     */
    private boolean falcon_hideZeroQuantityStock;
    /**
     * Login name from AccountManager.Username, compared against the exclusion lists. The warehouse
     * SQL uses the static AccountManager.username instead.
     */
    private String username;
    /**
     * Reference instant for offer windows, fixed when the provider is created.
     */
    private Date today = new Date();

    /**
     * Reads every display and filter setting once from AccountSettingDefault for
     * AccountManager.accountId. The order-history limit is not read here but in
     * GetStockByOrderHistory.
     */
    public StockItemProvider(Context context) {
        this.mContext = context;
        final AccountSettingDefault settingDefault = new AccountSettingDefault(this.mContext, AccountManager.accountId);
        stockItem_isOfferShowed = settingDefault.getStockItem_isOfferShowed();
        stockItem_isWarehouseByUserActivated = settingDefault.getStockItem_isWarehouseByUserActivated();
        stockItem_isAdditionalCodeShowed = settingDefault.getStockItem_isAdditionalCodeShowed();
        stockItem_isAdditionalCodeTypeShowed = settingDefault.getStockItem_isAdditionalCodeTypeShowed();
        stockItem_isHideWhenIsZeroOnWarehouseDetailActivated = settingDefault.getStockItem_isHideWhenIsZeroOnWarehouseDetailActivated();
        stockItem_isGetQuantityByWarehouseDetailActivated = settingDefault.getStockItem_isGetQuantityByWarehouseDetailActivated();
        isExcludeStockItemByUsernameActivated = settingDefault.getFalcon_isExcludeStockItemByUsernameActivated();
        excludeStockItemByUsernameList = settingDefault.getFalcon_excludeStockItemByUsernameList();
        excludeStockItemNameByUsername = settingDefault.getFalcon_excludeStockItemNameByUsername();
        falcon_hideZeroQuantityStock = settingDefault.getFalcon_hideZeroQuantityStock();
        username = AccountManager.Username(mContext);
    }
    /**
     * Sets only the context, so every setting field keeps its default: all flags false,
     * stockItem_isAdditionalCodeTypeShowed empty, and the exclusion strings and username null.
     * Reads then use the plain SELECT shapes, with no warehouse join and no zero-stock filters.
     */
    public StockItemProvider(Context context, boolean isOrderDetailList) {
        this.mContext = context;
    }

    /**
     * Maps SessionManager.stockOrderBy to one of the four ORDER BY fragments. A null value is
     * first written back as NameAscActive, which changes the shared session state for every
     * caller. Any value the switch does not handle falls back to name ascending. The fragment
     * starts with a space so it can be appended right after a WHERE clause.
     */
    private String getOrderBy() {
        if(SessionManager.stockOrderBy == null){
            SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameAscActive;
        }
        String orderBy = orderByNameAsc;
        switch (SessionManager.stockOrderBy) {
            case NameAscActive:
                orderBy = orderByNameAsc;
                break;
            case NameDescActive:
                orderBy = orderByNameDesc;
                break;
            case DatetimeAscActive:
                orderBy = orderByDatetimeAsc;
                break;
            case DatetimeDescActive:
                orderBy = orderByDatetimeDesc;
                break;
        }
        return orderBy;
    }

    /**
     * Same mapping as getOrderBy but with the category-first fragments, so the caller's query must
     * expose StockCategories.Name.
     */
    private String getOrderByCategoryAndBy() {
        if(SessionManager.stockOrderBy == null){
            SessionManager.stockOrderBy = EnumAndConst.StockOrderBy.NameAscActive;
        }
        String orderBy = orderByCategoryAndByNameAsc;
        switch (SessionManager.stockOrderBy) {
            case NameAscActive:
                orderBy = orderByCategoryAndByNameAsc;
                break;
            case NameDescActive:
                orderBy = orderByCategoryAndByNameDesc;
                break;
            case DatetimeAscActive:
                orderBy = orderByCategoryAndByDatetimeAsc;
                break;
            case DatetimeDescActive:
                orderBy = orderByCategoryAndByDatetimeDesc;
                break;
        }
        return orderBy;
    }

    /**
     * Applies a batch of synced items in one transaction, dispatching on the exact, case-sensitive
     * action text; other action values are skipped. Any exception stops the loop, and the
     * transaction is never marked successful. endTransaction then rolls back every row already
     * written in the batch, DownloadManager rows included. The cause is logged and a fixed message
     * is thrown, so the caller only learns that the sync failed.
     */
    public void Sync(List<StockItem> stockItems, String accountId, String companyId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        String errorMessage = "";

        try {
            // Insert, Update and Delete all receive this same sqlProvider, so their writes join
            // this transaction.
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (StockItem stockItem : stockItems) {
                // A null action throws here and is handled like any other failure, rolling back
                // the whole batch.
                if (stockItem.getAction().equals("Insert")) {
                    Insert(sqlProvider, accountId, companyId, stockItem);
                } else if (stockItem.getAction().equals("Update")) {
                    Update(sqlProvider, accountId, companyId, stockItem);
                } else if (stockItem.getAction().equals("Delete")) {
                    Delete(sqlProvider, companyId, stockItem);
                }
            }

            // Reached only after every item has been applied; without this call endTransaction
            // would discard the batch.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // Runs on success and failure alike. It commits when the transaction was marked
            // successful, otherwise rolls back, and it must come before Close.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();

            // errorMessage is only set in the catch, so an empty string means success. The log
            // goes through a separate LogProvider because this connection is already closed.
            if (errorMessage.length() > 0) {
                LogProvider logProvider = new LogProvider(this.mContext);
                logProvider.InsertTransactionalLog("StockItemProvider>Sync>" + errorMessage, "E");
                throw new Exception("No se logró realizar la sincronización de productos");
            }
        }
    }

    /**
     * Standalone insert on its own connection with no transaction, so the row and its
     * DownloadManager entry are written separately. Failures are logged with the inner message and
     * replaced by a fixed message.
     */
    public void Insert(String accountId, String companyId, StockItem stockItem) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            Insert(sqlProvider, accountId, companyId, stockItem);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Writes a complete StockItems row from the synced item, then queues its image for download
     * with Pending status. Price and MoneyTypeID are also copied into __defaultPrice and
     * __defaultMoneyTypeID, which ClearPriceChanged later uses to undo a local price change. Any
     * failure is rethrown with the "StockItemProvider>Insert>" prefix so Sync's log shows where it
     * began.
     */
    public void Insert(SqlProvider sqlProvider, String accountId, String companyId, StockItem stockItem) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("StockItemID", stockItem.getStockItemId());
            contentValues.put("CatalogID", stockItem.getCatalogId());
            contentValues.put("Code", stockItem.getCode());
            contentValues.put("Name", stockItem.getName());
            contentValues.put("Price", stockItem.getPrice());
            contentValues.put("PriceCost", stockItem.getPriceCost());
            // On insert the local download flag comes from the item itself; Update leaves this
            // column alone unless the image URL changed.
            contentValues.put("__isLocalImageUrl", stockItem.is__isLocalImageUrl());
            contentValues.put("Quantity", stockItem.getQuantity());
            contentValues.put("MoneyTypeID", stockItem.getMoneyTypeId());
            contentValues.put("PayTax", stockItem.isPayTax());
            contentValues.put("__isParent", stockItem.is__isParent());
            contentValues.put("__isPack", stockItem.is__isPack());
            contentValues.put("StockItemParentID", stockItem.getStockItemParentId());
            contentValues.put("DiscountTypeID", stockItem.getDiscountTypeId());
            contentValues.put("DiscountPercentage", stockItem.getDiscountPercentage());
            // Baseline copies of price and currency that the local price-change methods never
            // overwrite.
            contentValues.put("__defaultPrice", stockItem.getPrice());
            contentValues.put("__defaultMoneyTypeID" , stockItem.getMoneyTypeId());
            contentValues.put("DataIntegration" , stockItem.getDataIntegration());
            contentValues.put("DataJson" , stockItem.getDataJson());
            contentValues.put("Comments" , stockItem.getComments());
            contentValues.put("IsOffer" , stockItem.isOffer());
            contentValues.put("IsNew" , stockItem.isNew());
            // Offer dates are only written when present. When absent, the columns are left out and
            // take whatever the table defines for a new row.
            if(stockItem.getBeginDateOffer() != null) {
                contentValues.put("BeginDateOffer" , CustomDate.ConvertDateToString(stockItem.getBeginDateOffer(), CustomDate.DateType.LongSqlDateTime));
            }
            if(stockItem.getEndDateOffer() != null) {
                contentValues.put("EndDateOffer" , CustomDate.ConvertDateToString(stockItem.getEndDateOffer(), CustomDate.DateType.LongSqlDateTime));
            }
            contentValues.put("__updatedAt" , CustomDate.ConvertDateToString(stockItem.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            // Nullable text columns are written as explicit NULL when the item has no value.
            if(stockItem.getBarcode() != null) {
                contentValues.put("Barcode", stockItem.getBarcode());
            } else {
                contentValues.putNull("Barcode");
            }
            if(stockItem.getAdditionalCode() != null) {
                contentValues.put("AdditionalCode", stockItem.getAdditionalCode());
            } else {
                contentValues.putNull("AdditionalCode");
            }
            contentValues.put("PriceNormalOffer" , stockItem.getPriceNormalOffer());
            if(stockItem.getImageUrl() != null) {
                contentValues.put("ImageUrl", stockItem.getImageUrl());
            } else {
                contentValues.putNull("ImageUrl");
            }
            if(stockItem.getStockCategoryId() != null) {
                contentValues.put("StockCategoryID", stockItem.getStockCategoryId());
            } else {
                contentValues.putNull("StockCategoryID");
            }
            contentValues.put("QuantityBestPrice" , stockItem.getQuantityBestPrice());
            contentValues.put("BestPrice" , stockItem.getBestPrice());
            contentValues.put("Price1" , stockItem.getPrice1());
            contentValues.put("Price2" , stockItem.getPrice2());
            contentValues.put("Price3" , stockItem.getPrice3());
            contentValues.put("Price4" , stockItem.getPrice4());
            contentValues.put("Price5" , stockItem.getPrice5());
            if(stockItem.getOrderView() != null) {
                contentValues.put("OrderView", stockItem.getOrderView());
            } else {
                contentValues.putNull("OrderView");
            }
            if(stockItem.getUsersExcluded() != null) {
                contentValues.put("UsersExcluded", stockItem.getUsersExcluded());
            } else {
                contentValues.putNull("UsersExcluded");
            }
            // The row goes in before the download entry. If queuing the download fails, the
            // exception still propagates and, inside Sync, rolls back this insert too.
            sqlProvider.Insert(TABLE, contentValues);

            //region Save Image Url into DownloadManager table
            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(this.mContext);
            // Queued for every inserted item without checking ImageUrl. The entry records the
            // item's own CatalogID together with the account and company ids passed in.
            downloadManagerProvider.Insert(
                    sqlProvider
                    , new DownloadManager(
                        stockItem.getStockItemId()
                        , EnumAndConst.DownloadManagerTypes.StockItemsImages
                        , accountId
                        , companyId
                        , stockItem.getCatalogId()
                        , stockItem.getImageUrl()
                        , EnumAndConst.DownloadManagerStatus.Pending));
            //endregion
        } catch (Exception ex) {
            throw new Exception("StockItemProvider>Insert>" + ex.getMessage());
        }
    }

    /**
     * Resets image downloads for the catalog in AccountManager.catalogId: every item GetBy returns
     * gets a new Pending DownloadManager entry and has __isLocalImageUrl set to false, all in one
     * transaction. GetBy and GetUsingQuery apply the warehouse, zero-stock, offer and exclusion
     * filters, so items hidden by those settings are not reset. On failure the transaction rolls
     * back, the cause is logged before the connection closes, and a fixed message is thrown from
     * the catch.
     */
    public void UpdateClearDownloadedInfo() throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(this.mContext);
        String errorMessage = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            List<StockItem> stockItems = new ArrayList<>();
            stockItems = GetBy(sqlProvider, "CatalogID = ?", AccountManager.catalogId);

            // One ContentValues is reused for every row because only the download flag changes.
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isLocalImageUrl", false);

            // Entries are queued with AccountManager's account, company and catalog ids rather
            // than the values stored on each row.
            for (StockItem stockItem : stockItems) {
                //region Save Image Url into DownloadManager table
                downloadManagerProvider.Insert(
                        sqlProvider
                        , new DownloadManager(
                            stockItem.getStockItemId()
                            , EnumAndConst.DownloadManagerTypes.StockItemsImages
                            , AccountManager.accountId
                            , AccountManager.companyId
                            , AccountManager.catalogId
                            , stockItem.getImageUrl()
                            , EnumAndConst.DownloadManagerStatus.Pending));
                //endregion

                sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItem.getStockItemId());
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            throw new Exception("No se logró restablecer las descargas de información");
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();

            if (errorMessage.length() > 0) {
                sqlProvider.InsertLog("StockItemProvider>UpdateClearDownloadedInfo>" + errorMessage, "E");
            }
            sqlProvider.Close();
        }
    }

    /**
     * Upserts a synced item: it overwrites the synced columns and, if no row was affected, falls
     * back to Insert, which also queues the image. Local columns such as Comments, the cart and
     * discount fields and __isLocalImageUrl are left untouched. The one exception is that the
     * download flag is cleared when a flagged image URL really changed. When an update changes the
     * image, the item's DownloadManager entry is replaced by a new Pending one. Errors are
     * rethrown with the "StockItemProvider>Update>" prefix.
     */
    public void Update(SqlProvider sqlProvider, String accountId, String companyId, StockItem stockItem) throws Exception {
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("CatalogID", stockItem.getCatalogId());
            contentValues.put("Code", stockItem.getCode());
            contentValues.put("Name", stockItem.getName());
            contentValues.put("Price", stockItem.getPrice());
            contentValues.put("PriceCost", stockItem.getPriceCost());
            contentValues.put("Quantity", stockItem.getQuantity());
            contentValues.put("MoneyTypeID", stockItem.getMoneyTypeId());
            contentValues.put("PayTax", stockItem.isPayTax());
            contentValues.put("__isParent", stockItem.is__isParent());
            contentValues.put("__isPack", stockItem.is__isPack());
            // Unlike Insert, a missing parent is written as NULL, so an item detached from its
            // parent loses the old link.
            if (stockItem.getStockItemParentId() != null) {
                contentValues.put("StockItemParentID", stockItem.getStockItemParentId());
            } else {
                contentValues.putNull("StockItemParentID");
            }
            contentValues.put("DiscountTypeID", stockItem.getDiscountTypeId());
            contentValues.put("DiscountPercentage", stockItem.getDiscountPercentage());
            contentValues.put("__defaultPrice", stockItem.getPrice());
            contentValues.put("__defaultMoneyTypeID" , stockItem.getMoneyTypeId());

            contentValues.put("__updatedAt" , CustomDate.ConvertDateToString(stockItem.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            if(stockItem.getBarcode() != null) {
                contentValues.put("Barcode", stockItem.getBarcode());
            } else {
                contentValues.putNull("Barcode");
            }
            if(stockItem.getAdditionalCode() != null) {
                contentValues.put("AdditionalCode", stockItem.getAdditionalCode());
            } else {
                contentValues.putNull("AdditionalCode");
            }
            contentValues.put("PriceNormalOffer" , stockItem.getPriceNormalOffer());
            contentValues.put("IsOffer" , stockItem.isOffer());
            contentValues.put("IsNew" , stockItem.isNew());
            contentValues.put("DataIntegration" , stockItem.getDataIntegration());
            contentValues.put("DataJson" , stockItem.getDataJson());
            // Unlike Insert, missing offer dates are cleared here, so an offer sent without dates
            // does not keep its old window.
            if (stockItem.getBeginDateOffer() != null) {
                contentValues.put("BeginDateOffer" , CustomDate.ConvertDateToString(stockItem.getBeginDateOffer(), CustomDate.DateType.LongSqlDateTime));
            } else {
                contentValues.putNull("BeginDateOffer");
            }
            if (stockItem.getEndDateOffer() != null) {
                contentValues.put("EndDateOffer" , CustomDate.ConvertDateToString(stockItem.getEndDateOffer(), CustomDate.DateType.LongSqlDateTime));
            } else {
                contentValues.putNull("EndDateOffer");
            }
            contentValues.put("ImageUrl", stockItem.getImageUrl());
            if (stockItem.getStockCategoryId() != null) {
                contentValues.put("StockCategoryID", stockItem.getStockCategoryId());
            } else {
                contentValues.putNull("StockCategoryID");
            }
            contentValues.put("QuantityBestPrice" , stockItem.getQuantityBestPrice());
            contentValues.put("BestPrice" , stockItem.getBestPrice());
            contentValues.put("Price1" , stockItem.getPrice1());
            contentValues.put("Price2" , stockItem.getPrice2());
            contentValues.put("Price3" , stockItem.getPrice3());
            contentValues.put("Price4" , stockItem.getPrice4());
            contentValues.put("Price5" , stockItem.getPrice5());
            if(stockItem.getOrderView() != null) {
                contentValues.put("OrderView", stockItem.getOrderView());
            } else {
                contentValues.putNull("OrderView");
            }
            if(stockItem.getUsersExcluded() != null) {
                contentValues.put("UsersExcluded", stockItem.getUsersExcluded());
            } else {
                contentValues.putNull("UsersExcluded");
            }

            //region Compare the stored ImageUrl with the new one
            String oldImageUrl = "";
            // The stored URL is read only when the item reports that its URL changed. The read
            // goes through GetByPK on the same connection, so it sees rows written earlier in the
            // same Sync transaction.
            if(stockItem.is__isImageUrlChanged()){
                try {
                    // GetByPK also filters by the invoice money type and the GetBy visibility
                    // rules. When it finds nothing it throws, the empty catch swallows that, and
                    // oldImageUrl stays an empty string.
                    oldImageUrl = GetByPK(sqlProvider, stockItem.getStockItemId()).getImageUrl();
                    // TextUtils.equals treats two nulls as equal. Example: stored "a.jpg" and new
                    // "b.jpg" clear the local flag; stored and new both "a.jpg" leave it as it is.
                    if(!TextUtils.equals(oldImageUrl, stockItem.getImageUrl())){
                        contentValues.put("__isLocalImageUrl", false);
                    }
                } catch (Exception ex){
                }
            }
            //endregion

            if(sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItem.getStockItemId()) == 0) {
                // A zero result is taken to mean that no row with this StockItemID exists yet, so
                // the item is inserted with all its columns and a download entry.
                Insert(sqlProvider, accountId, companyId, stockItem);
            } else {
                //region Save Image Url into DownloadManager table
                // only when the ImageUrl was flagged as changed and differs from the stored one
                if(stockItem.is__isImageUrlChanged() && !TextUtils.equals(oldImageUrl, stockItem.getImageUrl())){
                    // The old queue entry is removed first, so the item keeps a single pending
                    // download that points at the new URL. When a failed lookup left oldImageUrl
                    // empty, any new URL other than an empty string counts as changed and is
                    // queued.
                    new DownloadManagerProvider(this.mContext).Delete(sqlProvider, stockItem.getStockItemId());

                    DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(this.mContext);
                    downloadManagerProvider.Insert(
                            sqlProvider
                            , new DownloadManager(
                                stockItem.getStockItemId()
                                , EnumAndConst.DownloadManagerTypes.StockItemsImages
                                , accountId
                                , companyId
                                ,  stockItem.getCatalogId()
                                , stockItem.getImageUrl()
                                , EnumAndConst.DownloadManagerStatus.Pending));
                }
                //endregion
           }
        } catch (Exception e) {
            throw new Exception("StockItemProvider>Update>" + e.getMessage());
        }
    }

    /**
     * Sets only the local quantity; the cart flag and order date are handled by UpdateIsToBuy. No
     * error is raised when no row matches the id.
     */
    public void UpdateQuantityToBuy(String stockItemId, double quantity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__quantityToBuy", quantity);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdateQuantityToBuy>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la cantidad a comprar del producto");
        } finally {
            sqlProvider.Close();
        }
    }


    public void UpdateComments(String stockItemId, String comments) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Comments", comments);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdateComments>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar las observaciones del producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Flags or unflags an item in the cart and sets its quantity in one raw UPDATE. The quantity
     * is concatenated as Java's double text, so 2 becomes "2.0" and 2.5 stays "2.5"; only the id
     * is bound. If the raw statement fails, the error is logged and a ContentValues update of just
     * __isToBuy and __quantityToBuy is tried, which leaves __lineOrderDate alone. Only a failure
     * there reaches the caller.
     */
    public void UpdateIsToBuy(String stockItemId, boolean isToBuy, double quantity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" Update " + TABLE  + " Set __quantityToBuy = " + quantity );
            if(isToBuy){
                stringBuilder.append(" , __isToBuy = 1 ");
                // __lineOrderDate is set only while it is null, so the first time an item enters
                // the cart fixes its date and later quantity changes keep that order. The literal
                // uses the same LongSqlDateTime format that GetUsingQuery parses back.
                stringBuilder.append(" , __lineOrderDate =  Case when __lineOrderDate is null then '" + CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime) + "'  else __lineOrderDate end ");

                String _query = stringBuilder.toString() + " Where StockItemID = ?";
                sqlProvider.sQLiteDatabase.execSQL(_query, new Object[] { stockItemId });

            } else {
                // Leaving the cart clears the date, so adding the item again later gives it a new
                // date.
                stringBuilder.append(" , __isToBuy = 0 ");
                stringBuilder.append(" , __lineOrderDate = null ");

                String _query = stringBuilder.toString() + " Where StockItemID = ?";
                sqlProvider.sQLiteDatabase.execSQL(_query, new Object[] { stockItemId });
            }
        } catch (Exception ex) {
            // Fallback path: the first error is logged, then the simpler update is attempted on
            // the same connection.
            try {
                sqlProvider.InsertLog("StockItemProvider>UpdateIsToBuy>" + ex.getMessage(), "E");
                ContentValues contentValues = new ContentValues();
                contentValues.put("__isToBuy",isToBuy);
                contentValues.put("__quantityToBuy",quantity);

                sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
            } catch (Exception exception) {
                sqlProvider.InsertLog("StockItemProvider>UpdateIsToBuy>" + exception.getMessage(), "E");
                throw new Exception("No se logró actualizar el producto para indicar que se agregó al carrito de compras");
            }

        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Writes the back-order quantity and the cart flag together. GetAllToBuy and the totals treat
     * a row as in the cart when __isToBuy is 1 and either quantity is above zero.
     */
    public void UpdateBackOrderQuantity(String stockItemId, double backOrderQuantity, boolean isToBuy) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__backOrderQuantity", backOrderQuantity);
            contentValues.put("__isToBuy", isToBuy);

            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdateBackOrderQuantity>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para indicar la cantidad del BackOrder");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Writes the local __discountPercentage and __discountTypeID columns, not the synced
     * DiscountPercentage and DiscountTypeID that Insert and Update maintain.
     */
    public void UpdateDiscountPercentage(String stockItemId, double discountPercentage, String discountTypeId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__discountPercentage", discountPercentage);
            contentValues.put("__discountTypeID", discountTypeId);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdateDiscountPercentage>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para indicar que se agregó al carrito de compras");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * PriceChangeTypeId is the column GetTotalToBuy switches on to choose a unit price when the
     * price change type setting is active.
     */
    public void UpdatePriceChangeTypeId(String stockItemId, String priceChangeTypeId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("PriceChangeTypeId", priceChangeTypeId);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdateIsToBuy>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para indicar que se agregó al carrito de compras");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Marks an item for the price review list read by GetAllToReview and stores the gain
     * percentage with it; ClearAllIsToReview resets both for a catalog.
     */
    public void UpdateIsToReview(String stockItemId, boolean isToReview, double percentGain) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isToReview", isToReview);
            contentValues.put("__percentGain", percentGain);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdateIsToReview>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para indicar que se agregó a la revisión de precios");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Undoes a local price change: clears the change flags and type, and writes Price and
     * MoneyTypeID back from the item's __defaultPrice and __defaultMoneyTypeId. Those values come
     * from the passed object, not from the table, so it should be an item loaded by this provider,
     * where GetUsingQuery fills them. The lower-case names "price" and "moneyTypeID" reach Price
     * and MoneyTypeID because SQLite column names are case-insensitive.
     */
    public void ClearPriceChanged(StockItem stockItem) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__priceChanged", 0);
            contentValues.put("__isPriceChanged", false);
            contentValues.put("price", stockItem.get__defaultPrice());
            contentValues.put("moneyTypeID", stockItem.get__defaultMoneyTypeId());
            contentValues.put("__isPriceChangedByListPrice", false);
            contentValues.putNull("PriceChangeTypeId");
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItem.getStockItemId());
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdatePriceChanged>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para cambiar el precio");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Records a changed price that comes from a list-price detail. It sets both change flags,
     * marks the change as by list price and stores that change type id from EnumAndConst.
     */
    public void UpdatePriceChangedByListPriceDetail(String stockItemId, double priceChanged) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__priceChanged", priceChanged);
            contentValues.put("__isPriceChanged", true);
            contentValues.put("__isPriceChangedByListPrice", true);
            contentValues.put("PriceChangeTypeId", new EnumAndConst().price_change_type_rosejo_by_list_prices);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdatePriceChanged>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para cambiar el precio");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Same as the list-price variant, but it clears __isPriceChangedByListPrice and stores the
     * policy change type id.
     */
    public void UpdatePriceChangedByPolitics(String stockItemId, double priceChanged) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__priceChanged", priceChanged);
            contentValues.put("__isPriceChanged", true);
            contentValues.put("__isPriceChangedByListPrice", false);
            contentValues.put("PriceChangeTypeId", new EnumAndConst().price_change_type_rosejo_by_politics);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdatePriceChanged>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para cambiar el precio");
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Sets only the changed price and its flag; PriceChangeTypeId and __isPriceChangedByListPrice
     * keep whatever they held.
     */
    public void UpdatePriceChanged(String stockItemId, double priceChanged) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__priceChanged", priceChanged);
            contentValues.put("__isPriceChanged", true);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>UpdatePriceChanged>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para cambiar el precio");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Email counterpart of UpdateIsToBuy: it sets __reservedQuantity and the email flag in one raw
     * UPDATE. __lineOrderDate2 is fixed the first time the item is flagged and cleared when it is
     * unflagged. The fallback updates only the flag and the reserved quantity, and throws only if
     * that update returns -1 or fails.
     */
    public void UpdateIsToSendEmail(String stockItemId, boolean isToSendEmail, int reservedQuantity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" Update " + TABLE  + " Set __reservedQuantity = " + reservedQuantity );

            if(isToSendEmail){
                stringBuilder.append(" , __isToSendEmail = 1 ");
                // The date is kept once set, so the order in which items were flagged survives
                // later changes to the reserved quantity.
                stringBuilder.append(" , __lineOrderDate2 =  Case when __lineOrderDate2 is null then '" + CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime) + "'  else __lineOrderDate2 end ");

                String _query = stringBuilder.toString() + " Where StockItemID = ?";
                sqlProvider.sQLiteDatabase.execSQL(_query, new Object[] { stockItemId });

            } else {
                stringBuilder.append(" , __isToSendEmail = 0 ");
                stringBuilder.append(" , __lineOrderDate2 = null ");

                String _query = stringBuilder.toString() + " Where StockItemID = ?";
                sqlProvider.sQLiteDatabase.execSQL(_query, new Object[] { stockItemId });
            }
        } catch (Exception ex) {
            try {
                sqlProvider.InsertLog("StockItemProvider>UpdateIsToSendEmail>" + ex.getMessage(), "E");
                ContentValues contentValues = new ContentValues();
                contentValues.put("__isToSendEmail", isToSendEmail);
                contentValues.put("__reservedQuantity", reservedQuantity);
                if(sqlProvider.Update(TABLE, contentValues,"StockItemId = ?",stockItemId) == -1){
                    throw new Exception("No se actualizó el producto para indicar que se enviará por correo: " + " StockId: " + stockItemId);
                }
            } catch (Exception exception) {
                sqlProvider.InsertLog("StockItemProvider>UpdateIsToSendEmail>" + exception.getMessage(), "E");
                throw new Exception("No se actualizó el producto para indicar que se enviará por correo");
            }

        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Runs after an item's image has been downloaded. It sets the local flag and deletes the
     * item's DownloadManager entry on the same connection without a transaction, so if the delete
     * fails the flag is already saved. The original error is not logged; only a fixed message is
     * thrown.
     */
    public void UpdateDownloadSuccessfully(String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isLocalImageUrl", true);
            sqlProvider.Update(TABLE, contentValues, "StockItemID = ?", stockItemId);

            //region Remove the record from DownloadManager table
            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(this.mContext);
            downloadManagerProvider.Delete(sqlProvider, stockItemId);
            //endregion
        } catch (Exception e) {
            throw new Exception("No se logró actualizar el indicador");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Recomputes category discounts for the catalog in AccountManager.catalogId in one
     * transaction. First every item there that carries any __discountTypeID is reset to no
     * discount; then each listed category and all its descendant categories get the listed
     * percentage. When listed categories overlap, the later entry wins. Example: with [A 10%, B
     * 5%] and B a child of A, B's items end at 5%, but listing B first leaves them at 10%. On
     * failure everything is rolled back, the cause is logged and a fixed message is thrown.
     */
    public void SetDiscountByStockCategory(List<DiscountByStockCategoryByClient> list) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(this.mContext);
        String errorMessage = "";

        try {

            sqlProvider.sQLiteDatabase.beginTransaction();

            ContentValues contentValues = new ContentValues();
            contentValues.put("__discountPercentage", 0);
            contentValues.put("__discountAmount", 0);
            contentValues.putNull("__discountTypeID");
            // The reset matches any non-null __discountTypeID, so it clears every discount type on
            // the catalog, not only the category type.
            sqlProvider.sQLiteDatabase.update(TABLE, contentValues, "__discountTypeID is not null and CatalogID = ?", new String[] { AccountManager.catalogId });

            for(DiscountByStockCategoryByClient stockCategoryByClient : list){
                SetDiscountByStockCategory(sqlProvider,stockCategoryProvider, stockCategoryByClient.getStockCategoryId(), stockCategoryByClient.getDiscountPercentage());
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            throw new Exception("No se logró actualizar el descuento de los productos");
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0) {
                sqlProvider.InsertLog("StockItemProvider>SetDiscountByStockCategory>" + errorMessage, "E");
            }
            sqlProvider.Close();
        }
    }

    /**
     * Applies the percentage to the items directly in stockCategoryId, then recurses depth-first
     * into each child category found through ParentStockCategoryID, on the same connection. The
     * item update filters only by category, not by catalog. The recursion keeps no visited set, so
     * the parent links must form a tree.
     */
    private void SetDiscountByStockCategory(SqlProvider sqlProvider, StockCategoryProvider stockCategoryProvider,String stockCategoryId, double discountPercentage) throws Exception {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__discountPercentage", discountPercentage);
            contentValues.put("__discountAmount", 0);
            // The amount is zeroed so that the percentage is the only discount these items carry.
            contentValues.put("__discountTypeID", new EnumAndConst().discount_type_stock_items_by_categories.toString());
            sqlProvider.Update(TABLE, contentValues, "StockCategoryID = ?", stockCategoryId);
            List<StockCategory> stockCategories = stockCategoryProvider.GetBy(sqlProvider, " ParentStockCategoryID = ? ", stockCategoryId);
            for(StockCategory stockCategory : stockCategories){
                SetDiscountByStockCategory(sqlProvider, stockCategoryProvider, stockCategory.getStockCategoryId(), discountPercentage);
            }

        } catch (Exception ex) {
            throw new Exception("No se logró actualizar el descuento de los productos" + " " + ex.getMessage());
        }
    }

    /**
     * Writes the gift flag, stored in column __isGif, and the gift quantity for one item, using
     * the database handle directly.
     */
    public void UpdateIsGift(String stockItemId, boolean isGift, double giftQuantity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("__isGif", isGift);
            contentValues.put("__giftQuantity", giftQuantity);

            sqlProvider.sQLiteDatabase.update(TABLE,contentValues, "StockItemID = ?", new String[] { stockItemId });
        } catch (Exception ex) {
            ex.printStackTrace();
            sqlProvider.InsertLog("StockItemProvider>UpdateIsGift>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el producto para indicar que se una regalía");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Merges bonus results into the caller's list, then writes every listed item's gift flag and
     * quantity in one transaction. A bonus for an item already in the list adds to its gift
     * quantity and marks it as a gift. A bonus for an item not in the list appends a new StockItem
     * to that list, so the caller sees it afterwards. Example: an item with __giftQuantity 2 and a
     * bonus of 3 ends at 5; with 0 it ends at 3. A null bonus list skips the merge but still
     * writes all items.
     */
    public void ApplyStockItemBonuses(List<StockItem> stockItems, List<StockItemBonusResultObjectInfo> stockItemBonuses) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        String errorMessage = "";
        ContentValues contentValues = new ContentValues();

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            if(stockItemBonuses != null) {
                for (StockItemBonusResultObjectInfo bonusResultObjectInfo : stockItemBonuses) {
                    boolean itExists = false;
                    for (StockItem stockItem : stockItems) {
                        // Ids are compared ignoring case, and every matching list entry receives
                        // the bonus, so an item listed twice is credited once per copy.
                        if (bonusResultObjectInfo.getStockItemIdBonuses().equalsIgnoreCase(stockItem.getStockItemId())) {
                            if(stockItem.get__giftQuantity() == 0) {
                                stockItem.set__giftQuantity(bonusResultObjectInfo.getStockItemQuantityBonuses());
                            } else {
                                stockItem.set__giftQuantity(stockItem.get__giftQuantity() + bonusResultObjectInfo.getStockItemQuantityBonuses());
                            }

                            stockItem.set__isGif(true);
                            itExists = true;
                        }
                    }

                    if (!itExists) {
                        // A new item carries only the bonus fields plus an empty
                        // PriceChangeTypeId. It is written to the table like the others, and if no
                        // row has that id the update simply changes nothing.
                        StockItem stockItem = new StockItem();
                        stockItem.set__isGif(true);
                        stockItem.set__giftQuantity(bonusResultObjectInfo.getStockItemQuantityBonuses());
                        stockItem.setStockItemId(bonusResultObjectInfo.getStockItemIdBonuses());
                        stockItem.setName(bonusResultObjectInfo.getStockItemNameBonuses());
                        stockItem.setCode(bonusResultObjectInfo.getStockItemCodeBonuses());
                        stockItem.setPayTax(bonusResultObjectInfo.isStockItemPayTax());
                        stockItem.setPriceChangeTypeId("");
                        stockItem.setPrice(bonusResultObjectInfo.getStockItemPrice());
                        stockItems.add(stockItem);
                    }
                }
            }

            // Every item in the list is written, including those without a bonus, so their
            // in-memory gift values replace what is stored.
            for(StockItem stockItem : stockItems) {
                contentValues = new ContentValues();
                contentValues.put("__isGif", stockItem.is__isGif());
                contentValues.put("__giftQuantity", stockItem.get__giftQuantity());
                sqlProvider.sQLiteDatabase.update("StockItems", contentValues, "StockItemID = ?", new String[] {stockItem.getStockItemId()});
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            throw new Exception("No se logró aplicar las bonificaciones");
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0) {
                // The last ContentValues built is appended to the log, showing which row was being
                // written when the failure happened.
                sqlProvider.InsertLog("StockItemProvider>ApplyStockItemBonuses>" + errorMessage + contentValues, "E");
            }
            sqlProvider.Close();
        }
    }

    /**
     * Clears client-related discounts for one catalog by matching three fixed __discountTypeID
     * values. Unlike the other resets it stores -1 as the percentage. With the type now null,
     * GetTotalToDiscountAllStockItems charges these items the client's percentage instead.
     */
    public void UpdateClearDiscountByClients(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__discountPercentage", -1);
            contentValues.put("__discountAmount", 0);
            contentValues.putNull("__discountTypeID");
            sqlProvider.sQLiteDatabase.update(TABLE, contentValues, "CatalogID = ? and (__discountTypeID = 'DTC' or __discountTypeID = 'DCP' or __discountTypeID = 'DTD')", new String[] { catalogId });
        } catch (Exception ex) {
            ex.printStackTrace();
            sqlProvider.InsertLog("StockItemProvider>UpdateClearDiscountByClients>" + ex.getMessage(), "E");
            throw new Exception("No se logró limpiar los descuentos asociados a los productos");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Stores the full discount state of one item: percentage, amount, total and the type that
     * decides which branch of GetTotalToDiscountAllStockItems counts it.
     */
    public void UpdateDiscountByStockItem(String stockItemId, double discountPercentage, double discountAmount, double totalDiscount, String typeDiscount) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("__discountPercentage", discountPercentage);
            contentValues.put("__discountAmount", discountAmount);
            contentValues.put("__totalDiscount", totalDiscount);
            contentValues.put("__discountTypeID", typeDiscount);

            sqlProvider.sQLiteDatabase.update(TABLE, contentValues, "StockItemId = ?", new String[] {stockItemId});
        } catch (Exception ex) {
            ex.printStackTrace();
            sqlProvider.InsertLog("StockItemProvider>UpdateDiscountByStockItem>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el descuento asociado al producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Stores the warehouse chosen for one item; ClearAllIsToBuy clears it again.
     */
    public void UpdateWarehouseIdByStockItem(String stockItemId, String warehouseId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__warehouseID", warehouseId);
            sqlProvider.sQLiteDatabase.update(TABLE, contentValues, "StockItemId = ?", new String[] {stockItemId});
        } catch (Exception ex) {
            ex.printStackTrace();
            sqlProvider.InsertLog("StockItemProvider>UpdateWarehouseIdByStockItem>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la bodega asociada al producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Counts every row of the catalog with exactly this ImageUrl and returns true when there is at
     * least one, including the item being checked if it still holds that URL. Runs on the caller's
     * connection and only closes its own cursor.
     */
    public boolean IsImageUrlUsingByOthers(SqlProvider sqlProvider, String catalogId, String imageUrl) throws Exception {
        boolean isImageUrlUsingByOthers = false;
        Cursor cursor = null;

        try {
            // Count(1) always yields one row, so moveToFirst succeeds whenever the query runs.
            String query = "Select Count(1) as Total From StockItems where CatalogID = ? and ImageUrl = ?";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[] { catalogId,imageUrl});
            if(cursor.moveToFirst()){
                if(cursor.getInt(cursor.getColumnIndex("Total")) > 0){
                    isImageUrlUsingByOthers = true;
                }
            }
        } catch (Exception ex) {
            throw new Exception("No se logró identificar si hay archivos relacionados");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return isImageUrlUsingByOthers;
    }

    /**
     * Removes one row by id on the caller's connection. A GeneralException from SqlProvider.Delete
     * is swallowed, so a batch in Sync continues. Any other exception is rethrown with a prefix
     * and rolls the batch back.
     */
    public void Delete(SqlProvider sqlProvider, String accountId, StockItem stockItem) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "StockItemID = ? ", stockItem.getStockItemId());
        } catch (GeneralException e) {

        } catch (Exception e) {
            throw new Exception("StockItemProvider>Delete>" + e.getMessage());
        }
    }

    /**
     * Only clears the local-image flag for the catalog; unlike UpdateClearDownloadedInfo, it
     * queues no DownloadManager entries.
     */
    public void ClearAllImagesDownloaded(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isLocalImageUrl", false);
            sqlProvider.Update(TABLE, contentValues, "CatalogID = ?", catalogId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>ClearAllImagesDownloaded>" + ex.getMessage(), "E");
            throw new Exception("No se logró restalecer los indicadores para descargar nuevamente las imágenes");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Deletes every row of the catalog on the caller's connection, then removes the catalog's
     * full-size and thumbnail image directories. The rows go first, so if that fails no files are
     * touched. If a directory delete fails after the rows are gone, they stay gone unless the
     * caller's transaction rolls them back.
     */
    public void DeleteAll(SqlProvider sqlProvider, String accountId, String catalogId) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "CatalogID = ?", catalogId);

            CustomFile customFile = new CustomFile(this.mContext);
            customFile.DeleteDirectory(this.mContext, new ConfigSetting(this.mContext).GetExternalStorageCatalogDirectory(accountId, catalogId, CustomAzureStorageManager.StockItemImages));
            customFile.DeleteDirectory(this.mContext, new ConfigSetting(this.mContext).GetExternalStorageCatalogDirectory(accountId, catalogId, CustomAzureStorageManager.StockItemImagesThumbnail));
        } catch (Exception e) {
            throw new Exception("No se logró eliminar los productos: StockItemProvider>DeleteAll>" + e.getMessage());
        }
    }

    /**
     * Clears the review flag and gain for the whole catalog. The -1 check sends that SqlProvider
     * result down the same failure path as an exception.
     */
    public void ClearAllIsToReview(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isToReview", false);
            contentValues.put("__percentGain", 0);
            if(sqlProvider.Update(TABLE, contentValues, "CatalogID = ?",catalogId) == -1){
                throw new Exception("No se logró quitar los productos seleccionados para la lista de precios preliminar");
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>ClearAllIsToReview>" + ex.getMessage(), "E");
            throw new Exception("No se logró quitar los productos seleccionados para la lista de precios preliminar");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Empties the cart for the catalog by resetting every cart, gift, back-order, discount,
     * price-change, comment and warehouse column. It does not write Price or MoneyTypeID back from
     * the defaults as ClearPriceChanged does. The email flag and reserved quantity are left for
     * ClearAllIsToSendEmail.
     */
    public void ClearAllIsToBuy(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isToBuy", false);
            contentValues.putNull("__lineOrderDate");
            contentValues.put("__isGif", false);
            contentValues.put("__quantityToBuy", 0);
            contentValues.put("__giftQuantity", 0);
            contentValues.put("__backOrderQuantity", 0);
            contentValues.put("__discountPercentage", 0);
            contentValues.put("__discountAmount", 0);
            contentValues.put("__totalDiscount", 0);
            contentValues.putNull("__discountTypeID");

            contentValues.put("__priceChanged", 0);
            contentValues.put("__isPriceChanged", false);
            contentValues.put("__isPriceChangedByListPrice", false);
            contentValues.putNull("Comments");
            contentValues.putNull("__warehouseID");
            contentValues.putNull("PriceChangeTypeID");
            if(sqlProvider.Update(TABLE, contentValues, "CatalogID = ?",catalogId) == -1){
                throw new Exception("No se logró quitar los productos seleccionados para la factura");
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>ClearAllIsToBuy>" + ex.getMessage(), "E");
            throw new Exception("No se logró quitar los productos seleccionados para la factura");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the cart subtotal: the sum of __quantityToBuy times unit price over the catalog's
     * cart rows in the invoice money type, skipping parent rows. The isToBuy argument actually
     * selects tax: null takes all rows, true only PayTax = 1 and false only PayTax = 0. Example: 2
     * units at 10 plus 1 unit whose changed price is 5 gives 25. Rows kept only by a back order
     * pass the filter but add nothing, since their quantity to buy is zero.
     */
    public double GetTotalToBuy(String catalogId, Boolean isToBuy, String discountCondition) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        String payTax = "";
        if(isToBuy != null) {
            payTax = isToBuy ? "and PayTax = 1" : "and PayTax = 0";
        }

        Cursor cursor = null;
        try{
            // Default unit price: __priceChanged when __isPriceChanged is 1, otherwise Price.
            String query = "SELECT __quantityToBuy, Case when __isPriceChanged = 1 then __priceChanged else Price end Total FROM " + TABLE + " WHERE MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' and CatalogID = ? and (__quantityToBuy > 0 or __backOrderQuantity > 0) and __isToBuy = 1 and __isParent = 0 " + payTax;

            // The settings are read again on every call here rather than taken from the
            // constructor.
            final AccountSettingDefault settingDefault = new AccountSettingDefault(this.mContext, AccountManager.accountId);
            if(settingDefault.getFalcon_isPriceChangeTypeActivated()){
                EnumAndConst enumAndConst = new EnumAndConst();
                // With the price change type setting on, the unit price follows PriceChangeTypeID.
                // Depending on the listed type id it is Price, one of Price1 to Price5, BestPrice
                // or __priceChanged, and Price for any other or empty value.
                query = "SELECT __quantityToBuy,  Case " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public + "' then Price " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_gain + "' then Price1 " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_final + "' then Price2 " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_register + "' then __priceChanged " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_mayority + "' then BestPrice " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_by_user_type_price1 + "' then Price1 " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_by_user_type_price2 + "' then Price2 " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_by_user_type_price3 + "' then Price3 " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_by_user_type_price4 + "' then Price4 " +
                        " when PriceChangeTypeID = '" + enumAndConst.price_change_type_by_user_type_price5 + "' then Price5 " +
                        " else Price " +
                        " end Total FROM " + TABLE + " WHERE MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' and CatalogID = ? and (__quantityToBuy > 0 or __backOrderQuantity > 0) and __isToBuy = 1 and __isParent = 0 " + payTax;
            }

            // The row query becomes a subquery t. discountCondition is appended verbatim after it,
            // so callers pass either an empty string or a clause written against t's columns.
            String select = "SELECT Sum(t.__quantityToBuy * t.Total) as Total From (" + query + ") t ";
            select = select + discountCondition;

            cursor = sqlProvider.sQLiteDatabase.rawQuery(select, new String[]{catalogId});
            if(cursor.moveToFirst()){
                if(cursor.moveToFirst()) {
                    return cursor.getDouble(0);
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllToBuy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el subtotal a facturar");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            sqlProvider.Close();
        }
    }

    /**
     * Public entry that opens its own connection for the warehouse total; it adds its own logging
     * and fixed message on top of those of the inner method.
     */
    public double GetTotalQuantityByWarehouseDetail(final String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            return GetTotalQuantityByWarehouseDetail(sqlProvider, stockItemId);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetTotalQuantityByWarehouseDetail>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la cantidad de producto general");
        } finally {
            sqlProvider.Close();
        }
    }
    /**
     * Sums WarehousesDetails.Quantity for one item over warehouses that exist in Warehouses. In
     * warehouse-by-user mode only warehouses assigned to AccountManager.username in
     * AccountManager.companyId count. Example: 5 in A and 3 in B gives 8, or 5 when only A is
     * assigned. The aggregate always yields one row, and ifnull turns no matching details into 0,
     * so the loop reads a single value.
     */
    private double GetTotalQuantityByWarehouseDetail(SqlProvider sqlProvider, final String stockItemId) throws Exception {
        Cursor cursor = null;

        try{
            String queryByAll = "Select ifnull(Sum(WarehousesDetails.Quantity), 0) as Quantity From Warehouses Inner Join WarehousesDetails on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Where WarehousesDetails.StockItemID = ?";
            String query = stockItem_isWarehouseByUserActivated ?
                    "Select ifnull(Sum(WarehousesDetails.Quantity), 0) as Quantity From Warehouses Inner Join WarehousesDetails on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Where WarehousesDetails.StockItemID = ? and WarehousesDetails.WarehouseID in (Select WarehousesByUsers.WarehouseID From WarehousesByUsers Where WarehousesByUsers.Username = '" + AccountManager.username + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "')" : queryByAll;

            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{ stockItemId });
            double quantity = 0;
            if(cursor.moveToFirst()){
                do{
                    quantity = cursor.getDouble(cursor.getColumnIndex("Quantity"));
                }while(cursor.moveToNext());
            }
            return quantity;
        }catch (Exception ex){
            // The inner throw is caught by its own catch, so a failure is logged twice before the
            // fixed message propagates.
            try {
                sqlProvider.InsertLog("StockItemProvider>GetTotalQuantityByWarehouseDetail>" + ex.getMessage(), "E");
                throw new Exception("No se logró obtener la cantidad de producto general");
            } catch (Exception ex2) {
                sqlProvider.InsertLog("StockItemProvider>GetTotalQuantityByWarehouseDetail>" + ex2.getMessage(), "E");
                throw new Exception("No se logró obtener la cantidad de producto general");
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Returns the total discount over cart rows in two parts. Rows with no __discountTypeID get
     * the client's PercentOff from ClientProvider; rows with a type get their own
     * __discountPercentage. Example: a client at 10% with 2 × 50 untyped gives 10, plus 1 × 200 at
     * a typed 5% gives 10, for a total of 20. Unlike GetTotalToBuy, isPayTax true limits the sum
     * to taxable rows, while false includes all rows.
     */
    public double GetTotalToDiscountAllStockItems(String clientId, String catalogId, boolean isPayTax) throws Exception {
        String payTax = isPayTax ? " and PayTax = 1" : "" ;

        double totalDiscount = 0;
        double totalDiscount1 = 0;
        double totalDiscount2 = 0;
        double percentOff = 0;
        double percentOffA = 0;
        // A GeneralException from the client lookup leaves percentOff at 0, so untyped rows get no
        // discount. Other exceptions propagate before any connection is opened.
        try {
            percentOff = new ClientProvider(this.mContext).GetSelectedToBuy(clientId).getPercentOff();
            // Turned into a fraction that is concatenated into the SQL: 10 becomes 0.1 and 12.5
            // becomes 0.125.
            percentOffA =  (percentOff / 100);
        } catch (GeneralException e) {
        }

        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        Cursor cursor = null;

        try{
            String query = "SELECT Sum((__quantityToBuy * Case when __isPriceChanged = 1 then __priceChanged else Price end) * " + String.valueOf(percentOffA) + ") Total FROM " + TABLE + " WHERE MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' and CatalogID = ? and (__quantityToBuy > 0 or __backOrderQuantity > 0) and __isToBuy = 1 and __isParent = 0 and __discountTypeID is null" + payTax;

            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{catalogId});
            if(cursor.moveToFirst()){
                if(cursor.moveToFirst()) {
                    totalDiscount1 = cursor.getDouble(0);
                }
            }
            // Closed before the variable is reused for the second query; the finally block closes
            // the second cursor.
            cursor.close();

            // Dividing by 100.0 keeps the division in real arithmetic even if the percentage is
            // stored as an integer.
            query = "SELECT Sum((__quantityToBuy * Case when __isPriceChanged = 1 then __priceChanged else Price end) * (__discountPercentage / 100.0)) Total FROM " + TABLE + " WHERE MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' and CatalogID = ? and (__quantityToBuy > 0 or __backOrderQuantity > 0) and __isToBuy = 1 and __isParent = 0 and __discountTypeID is not null" + payTax;
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{catalogId});
            if(cursor.moveToFirst()){
                if(cursor.moveToFirst()) {
                    totalDiscount2 = cursor.getDouble(0);
                }
            }

            totalDiscount = totalDiscount2 + totalDiscount1;

            return totalDiscount;
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetTotalToDiscountAllStockItems>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento por productos a facturar");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            sqlProvider.Close();
        }
    }

    /**
     * Returns the cart lines for the catalog in the invoice money type, sorted by name. These are
     * non-parent rows that have the cart flag and a quantity or back order, plus gift rows. When
     * the setting allows it, warehouse quantities are switched on for this instance and stay on
     * for later reads.
     */
    public List<StockItem> GetAllToBuy(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            if(stockItem_isGetQuantityByWarehouseDetailActivated)
            {
                this.isGetQuantityByWarehouseDetail = true;
            }
            // The ORDER BY sits inside the where fragment. This works because GetBy always places
            // the caller's fragment at the end of its query.
            return GetBy(sqlProvider, "__isParent = 0 and CatalogID = ? and (((__quantityToBuy > 0 or __backOrderQuantity > 0) and __isToBuy = 1) or (__giftQuantity > 0 and __isGif = 1)) and MoneyTypeID = ? Order by " + TABLE + ".Name Asc ", catalogId, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllToBuy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos a facturar");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Review list of non-parent items in the invoice money type, sorted by name; GetBy's
     * visibility filters still apply.
     */
    public List<StockItem> GetAllToReview(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            return GetBy(sqlProvider, "__isParent = 0 and CatalogID = ? and __isToReview = 1 and MoneyTypeID = ? Order by " + TABLE + ".Name Asc ", catalogId, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllToReview>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos para el informe");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Items whose image is marked as stored locally, with no money-type filter, still passed
     * through GetBy's visibility filters.
     */
    public List<StockItem> GetAllDownloaded(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            return GetBy(sqlProvider,  " CatalogID = ? and __isLocalImageUrl = 1", catalogId);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllDownloaded>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos para generar los thumbnails");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the first visible item with this code in the invoice money type. The not-found
     * GeneralException is rethrown unchanged, while other errors are logged and replaced, so
     * callers can tell a missing item from a failure.
     */
    public StockItem GetByCode(String code) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            // The code column is qualified with the table name so it stays unambiguous when GetBy
            // adds its warehouse join.
            List<StockItem> stockItemList = GetBy(sqlProvider, TABLE + ".Code = ? and MoneyTypeID = ?", code, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
            if(stockItemList.size() > 0){
                return stockItemList.get(0);
            } else {
                throw new GeneralException("No se encontró el producto solicitado");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetByCode>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Primary-key lookup limited to the invoice money type, so an item stored in another money
     * type is reported as not found.
     */
    public StockItem GetByPK(String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            List<StockItem> stockItemList = GetBy(sqlProvider, TABLE + ".StockItemID = ? and MoneyTypeID = ?", stockItemId, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
            if(stockItemList.size() > 0){
                return stockItemList.get(0);
            } else {
                throw new GeneralException("No se encontró el producto solicitado");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Opens its own connection for the child lookup; both the not-found path and the general error
     * path behave like the private overload.
     */
    public List<StockItem> GetAllByStockItemParent(String stockItemParentId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            return GetAllByStockItemParent(sqlProvider, stockItemParentId);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllByStockItemParent>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los productos hijos");
        } finally {
            sqlProvider.Close();
        }
    }
    /**
     * Children are non-parent rows that point at the parent, sorted by name. GetUsingQuery calls
     * this on the same connection for every parent row it maps.
     */
    private List<StockItem> GetAllByStockItemParent(SqlProvider sqlProvider, String stockItemParentId) throws Exception {
        try{
            return GetBy(sqlProvider, "StockItemParentID = ? and __isParent = 0 order by StockItems.Name asc", stockItemParentId);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllByStockItemParent>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los productos hijos");
        }
    }

    /**
     * Shares the caller's connection and transaction and does not log, which lets Update read the
     * stored row inside Sync.
     */
    public StockItem GetByPK(SqlProvider sqlProvider,String stockItemId) throws Exception {
        try{
            List<StockItem> stockItemList = GetBy(sqlProvider,"StockItems.StockItemID = ? and MoneyTypeID = ?", stockItemId, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
            if(stockItemList.size() > 0){
                return stockItemList.get(0);
            } else {
                throw new GeneralException("No se encontró el producto solicitado");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex){
            throw new Exception("No se logró obtener el producto");
        }
    }

    /**
     * Public catalog search by code, name or description on its own connection; the private
     * overload does the work.
     */
    public List<StockItem> GetStockByLikeInfo(String catalogId, String info, EnumAndConst.StockItemTypeSearch typeSearch) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            return GetStockByLikeInfo(sqlProvider, catalogId, info, typeSearch);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockByLikeInfo>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos");
        } finally {
            sqlProvider.Close();
        }
    }
    /**
     * Finds top-level items (StockItemParentID null) of the catalog in the invoice money type
     * whose own field matches info. These are united with top-level parents that have a child
     * matching the same text. The warehouse and zero-stock settings are applied to the returned
     * items the same way GetBy applies them.
     */
    private List<StockItem> GetStockByLikeInfo(SqlProvider sqlProvider, String catalogId, String info, EnumAndConst.StockItemTypeSearch typeSearch) throws Exception {
        try{
            // Escape single quotes so the search text and the catalog id stay inside their SQL literals
            if (info != null) {
                info = info.replace("'", "''");
            }
            if (catalogId != null) {
                catalogId = catalogId.replace("'", "''");
            }
            // Extra WHERE terms, used only when the warehouse join is present.
            String and = " and Warehouses.CompanyID = '" + AccountManager.companyId +"' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId +"' and WarehousesByUsers.Username = '" + AccountManager.username + "'";
            String query = "";

            // A code search matches StockItems.Code. With additional codes shown, it also matches
            // Barcode when the type is "CB" and AdditionalCode for any other type. The child
            // subquery matches the same columns on its alias sii.
            if(typeSearch.toString().equals(EnumAndConst.StockItemTypeSearch.ByCode.toString())) {
                query =
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") + (stockItem_isAdditionalCodeShowed ? (stockItem_isAdditionalCodeTypeShowed.equals("CB") ? "    and (StockItems.Code like '%" + info + "%' or StockItems.Barcode like '%" + info + "%') " : "    and (StockItems.Code like '%" + info + "%' or StockItems.AdditionalCode like '%" + info + "%') ") : "    and StockItems.Code like '%" + info + "%' ") +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "    union " +
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "    and StockItems.StockItemID in (Select StockItemParentID From StockItems sii " +
                "                              where CatalogID = '" + catalogId + "' and "
                    + (stockItem_isAdditionalCodeShowed ? (stockItem_isAdditionalCodeTypeShowed.equals("CB") ? "(sii.Code like '%" + info + "%' or sii.Barcode like '%" + info + "%')" : "(sii.Code like '%" + info + "%' or sii.AdditionalCode like '%" + info + "%')") : "sii.Code like '%" + info + "%'") +
                    " and sii.StockItemParentID is not null) ";

                // The union is wrapped and named StockItems, so the StockItems-qualified columns
                // of getOrderBy resolve against the combined rows. UNION, not UNION ALL, also
                // removes the duplicates the warehouse join produces for items stocked in several
                // warehouses.
                query = "Select * from (" + query + ") StockItems" + this.getOrderBy();
            }
            else if(typeSearch.toString().equals(EnumAndConst.StockItemTypeSearch.ByName.toString())) {
                // Name search: top-level items whose name contains info, plus top-level parents of
                // children whose name contains it.
                query =
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                "    and StockItems.Name like '%" + info + "%' " +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "    union " +
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "    and StockItems.StockItemID in (Select StockItemParentID From StockItems sii " +
                "                              where sii.CatalogID = '" + catalogId +  "' and sii.Name like '%" + info + "%' and sii.StockItemParentID is not null) ";

                query = "Select * from (" + query + ") StockItems" + this.getOrderBy();
            }
            else if(typeSearch.toString().equals(EnumAndConst.StockItemTypeSearch.ByDescription.toString())) {
                // Description search unites three sets: items with an HTML-type feature whose text
                // contains info, items whose name contains it, and parents of children whose name
                // contains it.
                query =
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    inner Join StockItemFeatures sif " +
                "    on StockItems.stockItemId = sif.stockItemId " +
                "    inner join StockItemHeaderFeatures sihf " +
                "    on sihf.StockItemHeaderFeatureID = sif.StockItemHeaderFeatureID " +
                "    where StockItems.CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                "    and sihf.StockItemFeatureTypeID = 'HTML' " +
                "    and (sif.StockFeature like '%" + info + "%') " +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "   union " +
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where StockItems.CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                "    and StockItems.Name like '%" + info + "%' " +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "   union " +
                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where StockItems.CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "") : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                "    and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                "    and StockItems.StockItemID in (Select StockItemParentID From StockItems sii " +
                "                              where sii.CatalogID = '" + catalogId +  "' and sii.Name like '%" + info + "%' and sii.StockItemParentID is not null) ";

                query = "Select * from (" + query + ") StockItems" + this.getOrderBy();
            }

            // A search type that matches none of the three branches reaches this call with the
            // query still an empty string.
            return GetUsingQuery(sqlProvider, query);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockByLikeInfo>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) producto(s)");
        }
    }

    /**
     * Invoice search entry on its own connection; it logs and replaces errors from the private
     * overload.
     */
    public List<StockItem> GetStockByLikeInfoForInvoice(String catalogId, String info, EnumAndConst.StockItemTypeSearch typeSearch) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            return GetStockByLikeInfoForInvoice(sqlProvider, catalogId, info, typeSearch);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockByLikeInfoForInvoice>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos");
        } finally {
            sqlProvider.Close();
        }
    }
    /**
     * Unlike GetStockByLikeInfo, returns sellable rows (__isParent = 0), child items included, and
     * does not look at children to find parents. For code and name searches, SELECT DISTINCT takes
     * the place of UNION and collapses the rows the warehouse join repeats.
     */
    private List<StockItem> GetStockByLikeInfoForInvoice(SqlProvider sqlProvider, String catalogId, String info, EnumAndConst.StockItemTypeSearch typeSearch) throws Exception {
        try{
            // Escape single quotes so the search text and the catalog id stay inside their SQL literals
            if (info != null) {
                info = info.replace("'", "''");
            }
            if (catalogId != null) {
                catalogId = catalogId.replace("'", "''");
            }
            String and = " and Warehouses.CompanyID = '" + AccountManager.companyId +"' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId +"' and WarehousesByUsers.Username = '" + AccountManager.username + "'";

            String query = "";

            boolean isCode = typeSearch.toString().equals(EnumAndConst.StockItemTypeSearch.ByCode.toString()) ? true : false;
            // The distinct prefix shared by the code and name branches; the description branch
            // builds its own union.
            String select = stockItem_isWarehouseByUserActivated ? "    Select distinct StockItems.* from StockItems  Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "    Select distinct StockItems.* from StockItems ";
            if(isCode) {
                // getOrderBy can be appended directly here because the columns it names are
                // qualified with the base table StockItems.
                query =
                        select + "    where CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? (and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "")) : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") + ((stockItem_isAdditionalCodeShowed ? (stockItem_isAdditionalCodeTypeShowed.equals("CB") ? "    and (StockItems.Code like '%" + info + "%' or StockItems.Barcode like '%" + info + "%')" : "    and (StockItems.Code like '%" + info + "%' or StockItems.AdditionalCode like '%" + info + "%')") : "    and StockItems.Code like '%" + info + "%' ")) +
                                "    and __isParent = 0 and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'" + this.getOrderBy();
            }
            else if(typeSearch.toString().equals(EnumAndConst.StockItemTypeSearch.ByName.toString())) {
                query =
                        select + "    where CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? (and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "")) : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                                "    and StockItems.Name like '%" + info + "%' " +
                                "    and __isParent = 0 and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'" + this.getOrderBy();
            }
            else if(typeSearch.toString().equals(EnumAndConst.StockItemTypeSearch.ByDescription.toString())) {
                query =
                        (stockItem_isWarehouseByUserActivated ? "    Select StockItems.* from StockItems  Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "    Select StockItems.* from StockItems ") +
                                "    inner Join StockItemFeatures sif " +
                                "    on StockItems.stockItemId = sif.stockItemId " +
                                "    inner join StockItemHeaderFeatures sihf " +
                                "    on sihf.StockItemHeaderFeatureID = sif.StockItemHeaderFeatureID " +
                                "    where StockItems.CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? (and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "")) : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                                "    and sihf.StockItemFeatureTypeID = 'HTML' " +
                                "    and (sif.StockFeature like '%" + info + "%') " +
                                "    and __isParent = 0 and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "' " +
                                "   union " +
                                "    Select StockItems.* from StockItems " + (stockItem_isWarehouseByUserActivated ? " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID " : "") + "    where StockItems.CatalogID = '" + catalogId + "' " + (stockItem_isWarehouseByUserActivated ? (and + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and WarehousesDetails.Quantity > 0 " : "")) : stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " and Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) " : "") +
                                "    and StockItems.Name like '%" + info + "%' " +
                                "    and __isParent = 0 and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";

                // The description union is wrapped so the StockItems-qualified ORDER BY columns
                // resolve against its result.
                query = "Select * from (" + query + ") StockItems " + this.getOrderBy();
            }

            // Turned on only after the query is built and before mapping, and never turned off, so
            // later reads on this instance also replace quantities with warehouse totals.
            if(stockItem_isGetQuantityByWarehouseDetailActivated)
            {
                this.isGetQuantityByWarehouseDetail = true;
            }
            return GetUsingQuery(sqlProvider, query);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockByLikeInfoForInvoice>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) producto(s)");
        }
    }

    /**
     * Lists the items that make up a pack: the given item's PACKS-type feature rows joined to each
     * component item. The feature's PackQuantity and PackPrice are added as extra columns for
     * GetUsingQuery to read. The query does not go through GetBy, so warehouse filters do not
     * apply.
     */
    public List<StockItem> GetAllPackRelatedStockItems(String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            String select = " Select StockItemFeatures.PackQuantity, StockItemFeatures.PackPrice, StockItems.* from StockItemFeatures " +
                    " Inner Join StockItemHeaderFeatures " +
                    " on StockItemHeaderFeatures.StockItemHeaderFeatureID = StockItemFeatures.StockItemHeaderFeatureID " +
                    " Inner Join StockItems " +
                    " on StockItems.StockItemID = StockItemFeatures.PackStockItemID " +
                    " Where StockItemHeaderFeatures.StockItemFeatureTypeID = '" + EnumAndConst.StockFeatureType.PACKS.toString() + "'" +
                    " and StockItemFeatures.StockItemID = ?";
            return GetUsingQuery(sqlProvider, select, new String[] { stockItemId });
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllPackRelatedStockItems>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) producto(s) del pack(s)");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Items linked to the given one through RELATIONAL-type features, read without GetBy's
     * warehouse filters.
     */
    public List<StockItem> GetAllRelationalStockItems(String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            String select = " Select StockItems.* from StockItemFeatures " +
                    " Inner Join StockItemHeaderFeatures " +
                    " on StockItemHeaderFeatures.StockItemHeaderFeatureID = StockItemFeatures.StockItemHeaderFeatureID " +
                    " Inner Join StockItems " +
                    " on StockItems.StockItemID = StockItemFeatures.RelationalStockItemID " +
                    " Where StockItemHeaderFeatures.StockItemFeatureTypeID = '" + EnumAndConst.StockFeatureType.RELATIONAL.toString() + "'" +
                    " and StockItemFeatures.StockItemID = ?";
            return GetUsingQuery(sqlProvider, select, new String[] { stockItemId });
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllRelationalStockItems>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) producto(s) relacionado(s)");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Wraps a WHERE fragment in one of three query shapes. Plain: SELECT * with the fragment.
     * Warehouse-by-user: DISTINCT StockItems rows joined to the user's warehouses in the company,
     * with Quantity > 0 on the joined detail when zero hiding is on. Otherwise, zero hiding adds
     * an Exists test on WarehousesDetails. The prefixes bind no parameters, so whereArgs line up
     * with the ? marks in the fragment. The fragment always comes last, so it may end with an
     * ORDER BY.
     */
    private List<StockItem> GetBy(SqlProvider sqlProvider, String where, String... whereArgs) throws Exception {
        try {
            String query = " SELECT * FROM " + TABLE + " Where " + where;
            if(stockItem_isWarehouseByUserActivated){
                // WarehousesDetails and StockItems both have StockItemID, so fragments should
                // qualify such columns, as GetByPK does with StockItems.StockItemID.
                query = " SELECT distinct " + TABLE + ".* FROM " + TABLE + " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID Where Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and " + (stockItem_isHideWhenIsZeroOnWarehouseDetailActivated ? " WarehousesDetails.Quantity > 0 and " : "") + where;
            } else {
                if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                    query = " SELECT " + TABLE + ".* FROM " + TABLE + " Where Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) and " + where;
                }
            }
            // Any failure, including one raised while mapping, is replaced by a fixed message
            // without logging the cause here.
            return GetUsingQuery(sqlProvider,query, whereArgs);
        } catch (Exception ex) {
            throw new Exception("No se logró obtener el(los) producto(s)");
        }
    }

    /**
     * Runs a fully built query with no bound parameters, logging and replacing any error.
     */
    private List<StockItem> GetUsingQuery(SqlProvider sqlProvider, String query) throws Exception {
        try {
            return GetUsingQuery(sqlProvider, query, new String[] { });
        } catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) producto(s)");
        }
    }

    /**
     * Turns each cursor row into a StockItem and returns them in cursor order. Columns are looked
     * up by name, so the query must return all StockItems columns. PackPrice, PackQuantity,
     * ParentImageUrl, StockCategoryName and __parentIsLocalImageUrl are optional extras. Integer
     * flags are read as text and count as true only when equal to "1". Parent rows take cart,
     * email and review flags from their children. In order-history mode rows of one item are
     * merged; otherwise offers, exclusions and zero stock decide whether a row is added.
     */
    private List<StockItem> GetUsingQuery(SqlProvider sqlProvider, String query, String[] whereArgs) throws Exception {
        List<StockItem> items = new ArrayList<>();
        EnumAndConst enumAndConst = new EnumAndConst();
        Cursor cursor = null;
        Cursor stockCategoryCursor = null;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, whereArgs);
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    // A fresh object per row; nothing is shared between rows except the list being
                    // built.
                    StockItem stockItem = new StockItem();
                    stockItem.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    stockItem.setCatalogId(cursor.getString(cursor.getColumnIndex("CatalogID")));
                    stockItem.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    stockItem.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    stockItem.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                    stockItem.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                    // getString serves as the null test because getDouble cannot report NULL; a
                    // null changed price becomes 0.
                    if(cursor.getString(cursor.getColumnIndex("__priceChanged")) != null) {
                        stockItem.set__priceChanged(cursor.getDouble(cursor.getColumnIndex("__priceChanged")));
                    } else {
                        stockItem.set__priceChanged(0);
                    }
                    // A null __isPriceChanged leaves the StockItem's own default in place.
                    if(cursor.getString(cursor.getColumnIndex("__isPriceChanged")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isPriceChanged")).equals("1")){
                            stockItem.set__isPriceChanged(true);
                        } else {
                            stockItem.set__isPriceChanged(false);
                        }
                    }
                    stockItem.setComments(cursor.getString(cursor.getColumnIndex("Comments")));

                    stockItem.set__discountPercentage(cursor.getDouble(cursor.getColumnIndex("__discountPercentage")));
                    stockItem.set__discountAmount(cursor.getDouble(cursor.getColumnIndex("__discountAmount")));
                    stockItem.set__totalDiscount(cursor.getDouble(cursor.getColumnIndex("__totalDiscount")));
                    stockItem.set__discountTypeId(cursor.getString(cursor.getColumnIndex("__discountTypeID")));
                    stockItem.set__warehouseId(cursor.getString(cursor.getColumnIndex("__warehouseID")));

                    stockItem.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));
                    // A formatted price is the currency text for the row's money type followed by
                    // the number as CustomDecimalFormat renders it for that currency.
                    stockItem.setPriceFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    stockItem.set__priceChangedFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.get__priceChanged(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    // This stored quantity may be replaced below by the warehouse total.
                    stockItem.setQuantity(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("Quantity"))));
                    stockItem.setQuantityFormatted(CustomDecimalFormat.FormatQuantityToString(stockItem.getQuantity()));
                    // Pack columns exist only in GetAllPackRelatedStockItems results. For other
                    // queries the lookup fails and the empty catch skips both values.
                    try {
                        if (cursor.getString(cursor.getColumnIndex("PackPrice")) != null) {
                            stockItem.set__packPrice(cursor.getDouble(cursor.getColumnIndex("PackPrice")));
                            stockItem.set__packPriceFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.get__packPrice(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                        }

                        if (cursor.getString(cursor.getColumnIndex("PackQuantity")) != null) {
                            stockItem.set__packQuantity(cursor.getDouble(cursor.getColumnIndex("PackQuantity")));
                            stockItem.set__packQuantityFormatted(CustomDecimalFormat.FormatQuantityToString(stockItem.get__packQuantity()));
                        }
                    } catch (Exception exBonus) {

                    }

                    // Needs both this instance's switch and the catalog setting to show stock. It
                    // costs one extra query per row on the same connection.
                    if(this.isGetQuantityByWarehouseDetail && SessionManager.catalogSettingDefault.getInvoiceMain_showQuantityStock()) {
                        stockItem.setQuantity(GetTotalQuantityByWarehouseDetail(sqlProvider, stockItem.getStockItemId()));
                        stockItem.setQuantityFormatted(CustomDecimalFormat.FormatQuantityToString(stockItem.getQuantity()));
                    }


                    stockItem.setBarcode(cursor.getString(cursor.getColumnIndex("Barcode")));
                    stockItem.setAdditionalCode(cursor.getString(cursor.getColumnIndex("AdditionalCode")));

                    if(cursor.getString(cursor.getColumnIndex("IsNew")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("IsNew")).equals("1")){
                            stockItem.setIsNew(true);
                        } else {
                            stockItem.setIsNew(false);
                        }
                    }
                    stockItem.setDataIntegration(cursor.getString(cursor.getColumnIndex("DataIntegration")));
                    stockItem.setDataJson(cursor.getString(cursor.getColumnIndex("DataJson")));

                    // AdditionalCode is rewritten as a display label. "CB" shows "CB: " plus the
                    // barcode, or an empty string. "DI" splits DataIntegration on pipes: two parts
                    // give "C: " plus the formatted first part, " - " and the second part; any
                    // other count replaces every pipe with " - ", so "a|b|c" becomes "C: a - b -
                    // c". In the "DI" label, new items get two leading newlines. Any other type
                    // value keeps the stored code.
                    if(stockItem_isAdditionalCodeShowed) {
                        if (stockItem_isAdditionalCodeTypeShowed.equals("CB")) {
                            if (stockItem.getBarcode() != null && stockItem.getBarcode().length() > 0) {
                                stockItem.setAdditionalCode("CB: "+ stockItem.getBarcode());
                            } else {
                                stockItem.setAdditionalCode("");
                            }
                        } else if(stockItem_isAdditionalCodeTypeShowed.equals("DI")) {
                            if (stockItem.getDataIntegration() != null && stockItem.getDataIntegration().length() > 0) {
                                String newLine = "";
                                if(stockItem.isNew()){
                                    newLine = "\n\n";
                                }
                                // The regex class "[|]" splits on a literal pipe character.
                                String[] values = stockItem.getDataIntegration().split("[|]");
                                stockItem.setAdditionalCode(values.length == 2 ? newLine + "C: " + CustomDecimalFormat.FormatStringQuantityIntToString(values[0]) + " - " + values[1] : newLine + "C: " + stockItem.getDataIntegration().replace("|", " - "));
                            } else {
                                stockItem.setAdditionalCode("");
                            }
                        }
                    }

                    // Missing numbers default to 0, so each formatted price string is always
                    // produced.
                    if(cursor.getString(cursor.getColumnIndex("PriceNormalOffer")) != null) {
                        stockItem.setPriceNormalOffer(cursor.getDouble(cursor.getColumnIndex("PriceNormalOffer")));
                    } else {
                        stockItem.setPriceNormalOffer(0);
                    }
                    stockItem.setPriceNormalOfferFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPriceNormalOffer(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));

                    if(cursor.getString(cursor.getColumnIndex("QuantityBestPrice")) != null) {
                        stockItem.setQuantityBestPrice(cursor.getDouble(cursor.getColumnIndex("QuantityBestPrice")));
                        stockItem.setQuantityBestPriceFormatted(CustomDecimalFormat.FormatQuantityToString(stockItem.getQuantityBestPrice()));
                    } else {
                        stockItem.setQuantityBestPrice(0);
                        stockItem.setQuantityBestPriceFormatted("0");
                    }
                    if(cursor.getString(cursor.getColumnIndex("BestPrice")) != null) {
                        stockItem.setBestPrice(cursor.getDouble(cursor.getColumnIndex("BestPrice")));
                    } else {
                        stockItem.setBestPrice(0);
                    }
                    stockItem.setBestPriceFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getBestPrice(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    if(cursor.getString(cursor.getColumnIndex("Price1")) != null) {
                        stockItem.setPrice1(cursor.getDouble(cursor.getColumnIndex("Price1")));
                    } else {
                      stockItem.setPrice1(0);
                    }
                    stockItem.setPrice1Formatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice1(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    if(cursor.getString(cursor.getColumnIndex("Price2")) != null) {
                        stockItem.setPrice2(cursor.getDouble(cursor.getColumnIndex("Price2")));
                    } else {
                        stockItem.setPrice2(0);
                    }
                    stockItem.setPrice2Formatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice2(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    if(cursor.getString(cursor.getColumnIndex("Price3")) != null) {
                        stockItem.setPrice3(cursor.getDouble(cursor.getColumnIndex("Price3")));
                    } else {
                        stockItem.setPrice3(0);
                    }
                    stockItem.setPrice3Formatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice3(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    if(cursor.getString(cursor.getColumnIndex("Price4")) != null) {
                        stockItem.setPrice4(cursor.getDouble(cursor.getColumnIndex("Price4")));
                    } else {
                        stockItem.setPrice4(0);
                    }
                    stockItem.setPrice4Formatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice4(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                    if(cursor.getString(cursor.getColumnIndex("Price5")) != null) {
                        stockItem.setPrice5(cursor.getDouble(cursor.getColumnIndex("Price5")));
                    } else {
                        stockItem.setPrice5(0);
                    }
                    stockItem.setPrice5Formatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice5(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));

                    // A null type becomes an empty string, so comparisons on it never meet null.
                    if(cursor.getString(cursor.getColumnIndex("PriceChangeTypeID")) != null) {
                        stockItem.setPriceChangeTypeId(cursor.getString(cursor.getColumnIndex("PriceChangeTypeID")));
                    } else {
                        stockItem.setPriceChangeTypeId("");
                    }

                    // ParentImageUrl is only selected by GetAllToSendEmail, where it gives child
                    // rows their parent's image.
                    if(cursor.getColumnIndex("ParentImageUrl") != -1) {
                        stockItem.setImageUrl(cursor.getString(cursor.getColumnIndex("ParentImageUrl")));
                    } else {
                        stockItem.setImageUrl(cursor.getString(cursor.getColumnIndex("ImageUrl")));
                    }

                    stockItem.setDiscountTypeId(cursor.getString(cursor.getColumnIndex("DiscountTypeID")));
                    stockItem.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    stockItem.setStockCategoryId(cursor.getString(cursor.getColumnIndex("StockCategoryID")));
                    // StockCategoryName comes only from the query that joins StockCategories and
                    // filters by category name.
                    if(cursor.getColumnIndex("StockCategoryName") != -1) {
                        stockItem.setStockCategoryName(cursor.getString(cursor.getColumnIndex("StockCategoryName")));
                    }

                    // Local quantities are set only when the column holds a value; otherwise the
                    // StockItem keeps its own default.
                    if(cursor.getString(cursor.getColumnIndex("__quantityToBuy")) != null) {
                        stockItem.set__quantityToBuy(cursor.getDouble(cursor.getColumnIndex("__quantityToBuy")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("__giftQuantity")) != null) {
                        stockItem.set__giftQuantity(cursor.getDouble(cursor.getColumnIndex("__giftQuantity")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("__backOrderQuantity")) != null) {
                        stockItem.set__backOrderQuantity(cursor.getDouble(cursor.getColumnIndex("__backOrderQuantity")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("__reservedQuantity")) != null) {
                        stockItem.set__reservedQuantity(cursor.getDouble(cursor.getColumnIndex("__reservedQuantity")));
                    }
                    // When the parent's local-image flag is selected, it wins over the row's own
                    // flag, matching ParentImageUrl above.
                    if(cursor.getColumnIndex("__parentIsLocalImageUrl") != -1) {
                        if(cursor.getString(cursor.getColumnIndex("__parentIsLocalImageUrl")).equals("1")) {
                            stockItem.set__isLocalImageUrl(true);
                        } else {
                            stockItem.set__isLocalImageUrl(false);
                        }
                    } else {
                        if(cursor.getString(cursor.getColumnIndex("__isLocalImageUrl")).equals("1")) {
                            stockItem.set__isLocalImageUrl(true);
                        } else {
                            stockItem.set__isLocalImageUrl(false);
                        }
                    }

                    if(cursor.getString(cursor.getColumnIndex("__isToSendEmail")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isToSendEmail")).equals("1")) {
                            stockItem.set__isToSendEmail(true);
                        } else {
                            stockItem.set__isToSendEmail(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("__isToReview")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isToReview")).equals("1")) {
                            stockItem.set__isToReview(true);
                        } else {
                            stockItem.set__isToReview(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("__percentGain")) != null) {
                        stockItem.set__percentGain(cursor.getDouble(cursor.getColumnIndex("__percentGain")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("PriceCost")) != null) {
                        stockItem.setPriceCost(cursor.getDouble(cursor.getColumnIndex("PriceCost")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("__isToBuy")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isToBuy")).equals("1")) {
                            stockItem.set__isToBuy(true);
                        } else {
                            stockItem.set__isToBuy(false);
                        }
                    }
                    // Order dates are parsed with the same LongSqlDateTime format that
                    // UpdateIsToBuy and UpdateIsToSendEmail write.
                    if(cursor.getString(cursor.getColumnIndex("__lineOrderDate")) != null) {
                        stockItem.set__lineOrderDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__lineOrderDate")), CustomDate.DateType.LongSqlDateTime));
                    }
                    if(cursor.getString(cursor.getColumnIndex("__lineOrderDate2")) != null) {
                        stockItem.set__lineOrderDate2(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__lineOrderDate2")), CustomDate.DateType.LongSqlDateTime));
                    }
                    if(cursor.getString(cursor.getColumnIndex("__isGif")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isGif")).equals("1")) {
                            stockItem.set__isGif(true);
                        } else {
                            stockItem.set__isGif(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("PayTax")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("PayTax")).equals("1")) {
                            stockItem.setPayTax(true);
                        } else {
                            stockItem.setPayTax(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("__isParent")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isParent")).equals("1")) {
                            stockItem.set__isParent(true);
                        } else {
                            stockItem.set__isParent(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("__isPack")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("__isPack")).equals("1")) {
                            stockItem.set__isPack(true);
                        } else {
                            stockItem.set__isPack(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("IsOffer")) != null) {
                        if(cursor.getString(cursor.getColumnIndex("IsOffer")).equals("1")) {
                            stockItem.setIsOffer(true);
                        } else {
                            stockItem.setIsOffer(false);
                        }
                    }
                    if(cursor.getString(cursor.getColumnIndex("BeginDateOffer")) != null) {
                        stockItem.setBeginDateOffer(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("BeginDateOffer")), CustomDate.DateType.LongSqlDateTime));
                    }
                    if(cursor.getString(cursor.getColumnIndex("EndDateOffer")) != null) {
                        stockItem.setEndDateOffer(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("EndDateOffer")), CustomDate.DateType.LongSqlDateTime));
                    }
                    // The defaults are read back so ClearPriceChanged can restore Price and
                    // MoneyTypeID from the returned object.
                    if(cursor.getString(cursor.getColumnIndex("__defaultPrice")) != null) {
                        stockItem.set__defaultPrice(cursor.getDouble(cursor.getColumnIndex("__defaultPrice")));
                    }
                    stockItem.set__defaultMoneyTypeId(cursor.getString(cursor.getColumnIndex("__defaultMoneyTypeID")));

                    if(cursor.getString(cursor.getColumnIndex("__isPriceChangedByListPrice")).equals("1")) {
                        stockItem.set__isPriceChangedByListPrice(true);
                    } else {
                        stockItem.set__isPriceChangedByListPrice(false);
                    }

                    // A parent is reported as in the cart, marked for email or under review when
                    // any of its children is. The flags are only set here, never cleared. Example:
                    // a parent stored with __isToBuy 0 and one child with 1 comes back with
                    // __isToBuy true. Each parent triggers a full child query through GetBy and
                    // this mapper, so the child visibility filters apply too.
                    if(stockItem.is__isParent()){
                        for (StockItem _stockItem : GetAllByStockItemParent(sqlProvider, stockItem.getStockItemId())){
                            if(_stockItem.is__isToBuy()) {
                                stockItem.set__isToBuy(true);
                            }
                            if(_stockItem.is__isToSendEmail()) {
                                stockItem.set__isToSendEmail(true);
                            }
                            if(_stockItem.is__isToReview()) {
                                stockItem.set__isToReview(true);
                            }
                        }
                    }

                    if(cursor.getString(cursor.getColumnIndex("UsersExcluded")) != null) {
                        stockItem.setUsersExcluded(cursor.getString(cursor.getColumnIndex("UsersExcluded")));
                    }
                    if(cursor.getString(cursor.getColumnIndex("OrderView")) != null) {
                        stockItem.setOrderView(cursor.getInt(cursor.getColumnIndex("OrderView")));
                    }

                    // In order-history mode each row is one order line with OrderDate,
                    // QuantityDetail and OrderPrice, and the lines of one item are merged into a
                    // single StockItem holding a list of dated entries. None of the visibility
                    // checks of the other branch run here.
                    if(this.stockItem_isOrderHistory) {
                        List<OrderHistoryInfo> orderHistoryInfoList = new ArrayList<>();

                        OrderHistoryInfo orderHistoryInfo = new OrderHistoryInfo();
                        // The order timestamp is cut to a date, so lines from the same day compare
                        // equal below.
                        orderHistoryInfo.setOrderDate(CustomDate.ConvertDateToString(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("OrderDate")), CustomDate.DateType.LongSqlDateTime), CustomDate.DateType.Date));
                        // The line quantity is read as an int.
                        orderHistoryInfo.setQuantity(cursor.getInt(cursor.getColumnIndex("QuantityDetail")));
                        orderHistoryInfo.setPrice(cursor.getDouble(cursor.getColumnIndex("OrderPrice")));
                        orderHistoryInfo.setPriceFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(orderHistoryInfo.getPrice(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                        orderHistoryInfoList.add(orderHistoryInfo);
                        stockItem.setOrderHistoriesInfo(orderHistoryInfoList);

                        boolean isAdded = false;
                        // Linear search of the items built so far for the same StockItemID; the
                        // first row seen for an item becomes its entry.
                        for (StockItem stockItemTmp : items) {
                            if (stockItemTmp.getStockItemId().equals(stockItem.getStockItemId())) {
                                boolean findIt = false;

                                for (OrderHistoryInfo orderHistoryInfoTmp : stockItemTmp.getOrderHistoriesInfo()) {
                                    // Same date: the line's quantity goes to addQuantity on the
                                    // existing entry instead of creating another entry.
                                    if (orderHistoryInfoTmp.getOrderDate().equals(stockItem.getOrderHistoriesInfo().get(0).getOrderDate())) {
                                        orderHistoryInfoTmp.addQuantity(stockItem.getOrderHistoriesInfo().get(0).getQuantity());
                                        findIt = true;
                                    }
                                }

                                if (!findIt) {
                                    // A new date is kept only while fewer than
                                    // stockItem_totalOrderHistory entries exist. The query sorts
                                    // each item's lines by OrderDate descending, so the most
                                    // recent dates are the ones kept. Example: with a limit of 2
                                    // and lines on D3, D3, D2 and D1, both D3 lines feed one
                                    // entry, D2 gets the second entry and D1 is dropped.
                                    if(stockItemTmp.getOrderHistoriesInfo().size() < this.stockItem_totalOrderHistory) {
                                        stockItemTmp.getOrderHistoriesInfo().add(stockItem.getOrderHistoriesInfo().get(0));
                                    }
                                }
                                isAdded = true;
                            }
                        }

                        if (!isAdded) {
                            // StockItemParentID is read only in this branch; a child then takes
                            // its parent's image URL and local flag from an extra query.
                            if(cursor.getString(cursor.getColumnIndex("StockItemParentID")) != null) {
                                stockItem.setStockItemParentId(cursor.getString(cursor.getColumnIndex("StockItemParentID")));
                            }
                            // A child item shows the image of its parent
                            if(stockItem.getStockItemParentId() != null) {
                                try {
                                    String query2 = " Select ImageUrl, __isLocalImageUrl from StockItems where StockItemID = ?";
                                    // The helper cursor is reused for each child row, so any
                                    // previous one is closed before the new query; the finally
                                    // block closes the last one.
                                    if (stockCategoryCursor != null && !stockCategoryCursor.isClosed()) {
                                        stockCategoryCursor.close();
                                    }
                                    stockCategoryCursor = sqlProvider.sQLiteDatabase.rawQuery(query2, new String[] { stockItem.getStockItemParentId() });
                                    if(stockCategoryCursor.moveToFirst()) {
                                        do {
                                            stockItem.setImageUrl(stockCategoryCursor.getString(stockCategoryCursor.getColumnIndex("ImageUrl")));
                                            if(stockCategoryCursor.getString(stockCategoryCursor.getColumnIndex("__isLocalImageUrl")).equals("1")) {
                                                stockItem.set__isLocalImageUrl(true);
                                            } else {
                                                stockItem.set__isLocalImageUrl(false);
                                            }
                                        }while (stockCategoryCursor.moveToNext());
                                    }
                                } catch (Exception ex){
                                    sqlProvider.InsertLog("StockItemProvider>GetUsingQuery>" + ex.getMessage(), "E");
                                    throw new Exception("No se logró obtener la ruta de la imagen del producto padre");
                                }
                            }
                            items.add(stockItem);
                        }
                    } else {
                        // Visibility decision for normal mode: the item is added only if every
                        // check below leaves iWillAdd true.
                        boolean iWillAdd = true;

                        if(stockItem.isOffer()){
                            // An offer without both dates skips the window test and only goes
                            // through the name exclusion.
                            if(stockItem.getBeginDateOffer() != null && stockItem.getEndDateOffer() != null){
                                // Outside the window means the start is at or after now and on a
                                // later calendar day, or the end is at or before now and on an
                                // earlier day. Example with now on the 10th at 15:00: a start on
                                // the 10th at 18:00 or an end on the 10th at 08:00 still counts as
                                // active. A start on the 11th has not begun, and an end on the 9th
                                // is over.
                                if((!stockItem.getBeginDateOffer().before(today) && !CustomDate.ConvertDateToString(stockItem.getBeginDateOffer(), CustomDate.DateType.Date).equals(CustomDate.ConvertDateToString(today, CustomDate.DateType.Date)))
                                        || (!stockItem.getEndDateOffer().after(today) && !CustomDate.ConvertDateToString(stockItem.getEndDateOffer(), CustomDate.DateType.Date).equals(CustomDate.ConvertDateToString(today, CustomDate.DateType.Date)))){
                                    // The offer has not started yet or has already ended
                                    if(!stockItem_isOfferShowed) {
                                        // With out-of-window offers not shown as offers, the item
                                        // stays in the list as a regular item and still faces the
                                        // name exclusion.
                                        stockItem.setIsOffer(false);

                                        //region excludeStockItemAditionalValidation
                                        if(isExcludeStockItemByUsernameActivated) {
                                            // Name exclusion: the item is hidden when its name
                                            // contains the configured text, ignoring case, and the
                                            // user is not in the pipe-delimited list. Example: the
                                            // list "|U1|U2|" keeps the item for user "u2" and
                                            // hides it for "u3".
                                            if(stockItem.getName().toUpperCase().contains(excludeStockItemNameByUsername.toUpperCase())){
                                                if(!excludeStockItemByUsernameList.toUpperCase().contains("|" + username.toUpperCase() + "|")){
                                                    iWillAdd = false;
                                                }
                                            }
                                        }
                                        //endregion
                                    } else {
                                        // With the setting on, an offer outside its window is left
                                        // out entirely.
                                        iWillAdd = false;
                                    }
                                } else {
                                    //region excludeStockItemAditionalValidation
                                    if (isExcludeStockItemByUsernameActivated) {
                                        // An offer inside its window can only be hidden by the
                                        // name exclusion.
                                        if(stockItem.getName().toUpperCase().contains(excludeStockItemNameByUsername.toUpperCase())){
                                            if(!excludeStockItemByUsernameList.toUpperCase().contains("|" + username.toUpperCase() + "|")){
                                                iWillAdd = false;
                                            }
                                        }
                                    }
                                    //endregion
                                }
                            } else {
                                //region excludeStockItemAditionalValidation
                                if(isExcludeStockItemByUsernameActivated) {
                                    // An offer missing a date is checked only against the name
                                    // exclusion.
                                    if(stockItem.getName().toUpperCase().contains(excludeStockItemNameByUsername.toUpperCase())){
                                        if(!excludeStockItemByUsernameList.toUpperCase().contains("|" + username.toUpperCase() + "|")){
                                            iWillAdd = false;
                                        }
                                    }
                                }
                                //endregion
                            }
                        } else {
                            //region excludeStockItemAditionalValidation
                            if(isExcludeStockItemByUsernameActivated) {
                                // Items that are not offers only go through the name exclusion.
                                if(stockItem.getName().toUpperCase().contains(excludeStockItemNameByUsername.toUpperCase())){
                                    if(!excludeStockItemByUsernameList.toUpperCase().contains("|" + username.toUpperCase() + "|")){
                                        iWillAdd = false;
                                    }
                                }
                            }
                            //endregion
                        }

                        // Zero-stock hiding spares parent rows. For the others it compares the
                        // quantity as finally set, which may already be the warehouse total.
                        if(iWillAdd && falcon_hideZeroQuantityStock && !stockItem.is__isParent() && stockItem.getQuantity() <= 0) {
                            iWillAdd = false;
                        }

                        // UsersExcluded is a pipe-delimited list. When it contains "|USERNAME|" in
                        // upper case, the item is never added, whatever iWillAdd says.
                        if(stockItem.getUsersExcluded().length() > 0 && stockItem.getUsersExcluded().toUpperCase().contains("|" + username.toUpperCase() + "|")){
                            // The current user is excluded from this item, so it is not added

                        } else {
                            if(iWillAdd) {
                                items.add(stockItem);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Every failure, including failures in child lookups, ends as one fixed message; both
            // cursors are closed in finally.
            throw new Exception("No se logró obtener el(los) producto(s)");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (stockCategoryCursor != null && !stockCategoryCursor.isClosed()) {
                stockCategoryCursor.close();
            }
        }
        // Rows filtered out leave no trace, so an empty list can mean no matching rows or that all
        // of them were hidden.
        return items;
    }

    /**
     * Returns top-level items of one category in the invoice money type, in session sort order,
     * optionally only those with a local image. Only the category itself is matched, not its
     * descendants; GetAllStockDeepStockCategoriesLeafByStockCategoryId covers those.
     */
    public List<StockItem> GetStockByStockCategoryId(String catalogId, String stockCategoryId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            // The optional image test opens the fragment and ends with "and", ready for the
            // conditions that follow.
            String where = SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage() ? " __isLocalImageUrl = 1 and" : "";

            where += " StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'" + " and";

            // The fragment ends with the catalog and category conditions, whose values are bound
            // in that order, followed by the sort.
            return GetBy(sqlProvider, where + " CatalogID = ? and StockCategoryId = ? " + this.getOrderBy(), catalogId, stockCategoryId);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockByStockCategoryId>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos por categoría");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the catalog's items flagged for email in the invoice money type, child items
     * included. Two correlated subqueries add the parent's ImageUrl and local flag as
     * ParentImageUrl and __parentIsLocalImageUrl, so children show the parent's picture. The query
     * does not go through GetBy, so warehouse filters do not apply.
     */
    public List<StockItem> GetAllToSendEmail(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{
            String query = "CatalogID = ? and __isToSendEmail = 1 and MoneyTypeID = ? " + this.getOrderBy();
            query = "SELECT case when StockItemParentID is not null then (Select t1.ImageUrl From "+ TABLE +" t1 where t1.StockItemID = "+ TABLE +".StockItemParentID) else "+ TABLE +".ImageUrl end ParentImageUrl, case when "+ TABLE +".StockItemParentID is not null  then (Select t2.__isLocalImageUrl From "+ TABLE +" t2 where t2.StockItemID = "+ TABLE +".StockItemParentID) else "+ TABLE +".__isLocalImageUrl end __parentIsLocalImageUrl, "+ TABLE +".* FROM "+ TABLE +" Where " + query;
            return GetUsingQuery(sqlProvider, query, new String[] { catalogId, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() });
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllToSendEmail>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos a enviar por email");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Collects the leaf categories under stockCategoryId and returns the top-level items in them,
     * optionally limited to recently updated items and to items with a local image. Items assigned
     * directly to a category that has children are not included, since only leaf ids enter the IN
     * list.
     */
    public List<StockItem> GetAllStockDeepStockCategoriesLeafByStockCategoryId(String catalogId, int monthRange, String stockCategoryId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        StockCategoryProvider stockCategoryProvider = new StockCategoryProvider(this.mContext);
        try{
            ArrayList<String> ids = new ArrayList<String>();
            GetAllStockCategoriesLeafByStockCategoryId(catalogId, stockCategoryProvider,stockCategoryId,ids);

            String ids_ = "";
            // Each id is quoted, with its single quotes doubled, to build a literal IN list. The
            // list is never empty, since a category without children adds itself.
            for (String id : ids){
                if(ids_.length() >0){
                    ids_ += ",";
                }
                ids_ += "'" + id.replace("'", "''") + "'";
            }
            String where = "";
            // A monthRange of 0 or more keeps items whose __updatedAt, with slashes turned into
            // dashes for julianday, falls on or after the first day of the month monthRange months
            // back. Example: 0 means since the first of the current month; 2 in May means since
            // March 1. SQLite's 'now' is in UTC, so the month boundary follows UTC. A negative
            // value drops the date test.
            if(monthRange >= 0){
                where = "SELECT * FROM  " + TABLE + " WHERE julianday(replace(__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) and StockCategoryId in (" + ids_  + ") ";
                // The shapes follow GetBy: a warehouse join with an optional per-warehouse
                // Quantity > 0, or an Exists test when only zero hiding is on.
                if(stockItem_isWarehouseByUserActivated){
                    where = "SELECT distinct StockItems.* FROM  " + TABLE +  " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID" + " WHERE Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and julianday(replace(StockItems.__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) and StockCategoryId in (" + ids_  + ") ";
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where += " and WarehousesDetails.Quantity > 0 ";
                    }
                } else {
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where = "SELECT StockItems.* FROM  " + TABLE + " WHERE " + "Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) and julianday(replace(StockItems.__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) and StockCategoryId in (" + ids_  + ") ";
                    }
                }
            } else {
                where = "SELECT * FROM  " + TABLE + " WHERE StockCategoryId in (" + ids_  + ") ";
                // Same shapes without the date condition.
                if(stockItem_isWarehouseByUserActivated){
                    where = "SELECT distinct StockItems.* FROM  " + TABLE +  " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID" + " WHERE Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and StockCategoryId in (" + ids_  + ") ";
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where += " and WarehousesDetails.Quantity > 0 ";
                    }
                } else {
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where = "SELECT StockItems.* FROM  " + TABLE + " WHERE " + "Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) and StockCategoryId in (" + ids_  + ") ";
                    }
                }
            }

            where += " and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";

            where += SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage() ? " and __isLocalImageUrl = 1 " + this.getOrderBy() : this.getOrderBy();

            return GetUsingQuery(sqlProvider, where);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetAllStockDeepStockCategoriesLeafByStockCategoryId>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos por categoría");
        } finally {
            sqlProvider.Close();
        }
    }
    /**
     * Depth-first: a category with no children is a leaf and adds its own id; otherwise each child
     * is explored in the order returned. Any failure becomes a fixed message.
     */
    private void GetAllStockCategoriesLeafByStockCategoryId(String catalogId, StockCategoryProvider stockCategoryProvider,String stockCategoryId, ArrayList<String> stockCategories) throws Exception {
        try{
            List<StockCategory> stockCategoryList = stockCategoryProvider.GetCategoryByParentStockCategoryId(catalogId, stockCategoryId);
            if(stockCategoryList.size() == 0){
                stockCategories.add(stockCategoryId.toString());
            } else {
                for (StockCategory stockCategory : stockCategoryList){
                    GetAllStockCategoriesLeafByStockCategoryId(catalogId,stockCategoryProvider,stockCategory.getStockCategoryId(),stockCategories);
                }
            }
        }catch (Exception ex){
            throw new Exception("No se logró obtener la lista de categorías por categoría");
        }
    }
    /**
     * Returns top-level items of the catalog whose name begins with the given text, in the invoice
     * money type and session sort order. Quotes are doubled, but % and _ in the text still act as
     * LIKE wildcards, and SQLite's LIKE ignores ASCII case. The query does not go through GetBy,
     * so warehouse settings do not apply.
     */
    public List<StockItem> GetSimilarStockByLikeName(String catalogId, String name) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            // Escape single quotes so the name and the catalog id stay inside their SQL literals
            if (name != null) {
                name = name.replace("'", "''");
            }
            if (catalogId != null) {
                catalogId = catalogId.replace("'", "''");
            }
            // The pattern has a trailing % only, so it is a prefix match, not a contains match.
            String where = "SELECT * FROM  " + TABLE +  " WHERE CatalogID = '" + catalogId + "' and Name LIKE '" + name + "%'";

            where += " and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'" + this.getOrderBy();

            return GetUsingQuery(sqlProvider, where);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetSimilarStockByLikeName>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos similares por nombre");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Clears the email flag and reserved quantity for the catalog. __lineOrderDate2 is not
     * touched, and UpdateIsToSendEmail only fills that date while it is null, so an item flagged
     * again keeps its earlier date.
     */
    public void ClearAllIsToSendEmail(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__isToSendEmail", false);
            contentValues.put("__reservedQuantity", 0);

            sqlProvider.Update(TABLE, contentValues, "CatalogID = ?",catalogId);
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemProvider>ClearAllIsToSendEmail>" + ex.getMessage(), "E");
            throw new Exception("No se logró quitar los productos seleccionados para envío de correo");
        } finally {
            sqlProvider.Close();
        }
    }


    /**
     * Returns top-level items of the catalog in the invoice money type, limited to items updated
     * since the start of the month monthRange months back when monthRange is 0 or more. The
     * warehouse, zero-stock and image options are the same as in the deep category query.
     */
    public List<StockItem> GetStockFromDate(String catalogId, int monthRange) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            // Escape single quotes so the catalog id stays inside its SQL literal
            if (catalogId != null) {
                catalogId = catalogId.replace("'", "''");
            }
            String where = "";
            // Same month arithmetic as the category query: 1 in May keeps items updated since
            // April 1.
            if(monthRange >= 0) {
                where = "SELECT * FROM  " + TABLE +  " WHERE CatalogID ='" + catalogId + "' and julianday(__updatedAt) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) ";
                if(stockItem_isWarehouseByUserActivated){
                    where = "SELECT distinct StockItems.* FROM  " + TABLE +  " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID" + " WHERE Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and CatalogID ='" + catalogId + "' and julianday(StockItems.__updatedAt) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) ";
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where += " and WarehousesDetails.Quantity > 0 ";
                    }
                } else {
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where = "SELECT StockItems.* FROM  " + TABLE + " WHERE " + "Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) and CatalogID ='" + catalogId + "' and julianday(StockItems.__updatedAt) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) ";
                    }
                }
            } else {
                where = "SELECT * FROM  " + TABLE +  " Where CatalogID = '" + catalogId + "'";
                // Without a date limit the base query ends at the catalog test, and the shared
                // suffix below adds the remaining conditions.
                if(stockItem_isWarehouseByUserActivated){
                    where = "SELECT distinct StockItems.* FROM  " + TABLE +  " Inner Join WarehousesDetails on StockItems.StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID" + " Where Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and CatalogID = '" + catalogId + "'";
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where += " and WarehousesDetails.Quantity > 0 ";
                    }
                } else {
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where = "SELECT StockItems.* FROM  " + TABLE +  " Where CatalogID = '" + catalogId + "' and " + "Exists (Select StockItemID From WarehousesDetails Where StockItems.StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0)";
                    }
                }
            }

            where += " and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";

            where += SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage() ? " and __isLocalImageUrl = 1 " + this.getOrderBy() : this.getOrderBy();

            return GetUsingQuery(sqlProvider, where);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockFromDate>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos por fecha");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Builds a client's purchase history: one row per order line of the client in the company and
     * catalog within the date range, merged per item by GetUsingQuery. It first switches this
     * instance into order-history mode for good and loads the per-item limit of dated entries, so
     * later reads on the instance also expect order columns.
     */
    public List<StockItem> GetStockByOrderHistory(String companyId, String catalogId, String clientId, Date beginDate, Date endDate) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        this.stockItem_isOrderHistory = true;
        final AccountSettingDefault settingDefault = new AccountSettingDefault(this.mContext, AccountManager.accountId);
        this.stockItem_totalOrderHistory = settingDefault.getStockItem_totalOrderHistoryInfo();

        try{
            // The range is inclusive by day: the stored OrderDate is cut to year-month-day and
            // compared with both bounds formatted as SqlDate, so an order at 23:00 on the end date
            // is included. The left join keeps items without a category; these sort first because
            // SQLite puts NULL before other values in ascending order.
            String query = " Select Orders.OrderDate, OrderDetails.Quantity QuantityDetail, OrderDetails.Price OrderPrice, StockItems.* from Orders " +
                    " Inner Join OrderDetails " +
                    " on Orders.OrderID = OrderDetails.OrderID " +
                    " Inner Join StockItems " +
                    " on OrderDetails.StockItemID = StockItems.StockItemID " +
                    " Left Join StockCategories " +
                    " on StockItems.StockCategoryID = StockCategories.StockCategoryID " +
                    " where Orders.CompanyID = ? and StockItems.CatalogID = ? and Orders.ClientID = ? and julianday(strftime('%Y-%m-%d', Orders.OrderDate)) >= julianday('" + CustomDate.ConvertDateToString(beginDate, CustomDate.DateType.SqlDate) + "') and julianday(strftime('%Y-%m-%d', Orders.OrderDate)) <= julianday('" + CustomDate.ConvertDateToString(endDate, CustomDate.DateType.SqlDate) + "')";
            // The money type filter applies to the order, not to the item.
            query = query + " and Orders.MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";

            return GetUsingQuery(sqlProvider,query + " Order By StockCategories.Name Asc, Orders.OrderDate Desc", new String[] { companyId, catalogId, clientId });
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockByOrderHistory>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos facturados");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the catalog's top-level items flagged IsOffer in the invoice money type.
     * GetUsingQuery then drops or demotes those outside their window according to the offer
     * setting. Warehouse filters are not applied.
     */
    public List<StockItem> GetStockOffers(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            String where = "SELECT * FROM  " + TABLE +  " Where CatalogID = ? and IsOffer = 1";
            where = where + " and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";
            where = SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage() ? where + " and __isLocalImageUrl = 1 " + this.getOrderBy() : where + this.getOrderBy();
            return GetUsingQuery(sqlProvider, where, new String[] { catalogId });
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockOffers>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos en oferta");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the catalog's items flagged IsNew in the money type. Unlike the offer list it has no
     * top-level filter, so child items may appear.
     */
    public List<StockItem> GetStockNew(String catalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            String where = "SELECT * FROM  " + TABLE +  " Where CatalogID = ? and IsNew = 1";
            where = where + " and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";
            where = SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage() ? where + " and __isLocalImageUrl = 1 " + this.getOrderBy() : where + this.getOrderBy();
            return GetUsingQuery(sqlProvider, where, new String[] { catalogId });
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockNew>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos en oferta");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the catalog's items in one category, matched by exact category name, with
     * StockCategoryName added for display and the category-first sort order. The inner join to
     * StockCategories leaves out items without a category. Date, warehouse, zero-stock and image
     * options follow the same pattern as GetStockFromDate.
     */
    public List<StockItem> GetStockFromDateGroupByCategories(String catalogId, int monthRange, String category) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try{
            // Escape single quotes so the category name and the catalog id stay inside their SQL literals
            if (category != null) {
                category = category.replace("'", "''");
            }
            if (catalogId != null) {
                catalogId = catalogId.replace("'", "''");
            }
            String where = "";
            // Same month limit as the other date queries, with slashes replaced before julianday.
            if(monthRange >= 0) {
                where = "SELECT " + TABLE +  ".*, StockCategories.Name StockCategoryName FROM  " + TABLE +  " Inner Join StockCategories on StockCategories.StockCategoryID = " + TABLE +  ".StockCategoryID Where " + TABLE +  ".CatalogID = '" + catalogId + "' and julianday(replace(" + TABLE +  ".__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) ";
                // The warehouse join and the category join are combined, and DISTINCT collapses
                // the repeats from items stocked in several warehouses.
                if(stockItem_isWarehouseByUserActivated){
                    where = "SELECT distinct " + TABLE +  ".*, StockCategories.Name StockCategoryName FROM  " + TABLE +  " Inner Join WarehousesDetails on " + TABLE +  ".StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID Inner Join StockCategories on StockCategories.StockCategoryID = " + TABLE +  ".StockCategoryID Where Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and " + TABLE +  ".CatalogID = '" + catalogId + "' and julianday(replace(" + TABLE +  ".__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) ";
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where += " and WarehousesDetails.Quantity > 0 ";
                    }
                } else {
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where = "SELECT " + TABLE +  ".*, StockCategories.Name StockCategoryName FROM  " + TABLE +  " Inner Join StockCategories on StockCategories.StockCategoryID = " + TABLE +  ".StockCategoryID Where " + TABLE +  ".CatalogID = '" + catalogId + "' and julianday(replace(" + TABLE +  ".__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(monthRange) + " month')) and Exists (Select StockItemID From WarehousesDetails Where " + TABLE +  ".StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0) ";
                    }
                }
            } else {
                where = "SELECT " + TABLE +  ".*, StockCategories.Name StockCategoryName FROM  " + TABLE +  " Inner Join StockCategories on StockCategories.StockCategoryID = " + TABLE +  ".StockCategoryID Where " + TABLE +  ".CatalogID = '" + catalogId + "'";
                if(stockItem_isWarehouseByUserActivated){
                    where = "SELECT distinct " + TABLE +  ".*, StockCategories.Name StockCategoryName FROM  " + TABLE +  " Inner Join WarehousesDetails on " + TABLE +  ".StockItemID = WarehousesDetails.StockItemID Inner Join Warehouses on Warehouses.WarehouseID = WarehousesDetails.WarehouseID Inner Join WarehousesByUsers on Warehouses.WarehouseID = WarehousesByUsers.WarehouseID Inner Join StockCategories on StockCategories.StockCategoryID = " + TABLE +  ".StockCategoryID Where Warehouses.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.CompanyID = '" + AccountManager.companyId + "' and WarehousesByUsers.Username = '" + AccountManager.username + "' and " + TABLE +  ".CatalogID = '" + catalogId + "'";
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where += " and WarehousesDetails.Quantity > 0 ";
                    }
                } else {
                    if(stockItem_isHideWhenIsZeroOnWarehouseDetailActivated) {
                        where = "SELECT " + TABLE +  ".*, StockCategories.Name StockCategoryName FROM  " + TABLE +  " Inner Join StockCategories on StockCategories.StockCategoryID = " + TABLE +  ".StockCategoryID Where " + TABLE +  ".CatalogID = '" + catalogId + "' and Exists (Select StockItemID From WarehousesDetails Where " + TABLE +  ".StockItemID = WarehousesDetails.StockItemID and WarehousesDetails.Quantity > 0)";
                    }
                }
            }

            where += " and StockItemParentID is null and MoneyTypeID = '" + SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId() + "'";

            where += " and StockCategories.Name = '" + category + "'";

            where += SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage() ? " and " + TABLE + ".__isLocalImageUrl = 1 " + this.getOrderByCategoryAndBy() : this.getOrderByCategoryAndBy();

            return GetUsingQuery(sqlProvider, where);
        }catch (Exception ex){
            sqlProvider.InsertLog("StockItemProvider>GetStockFromDate>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de productos por fecha");
        } finally {
            sqlProvider.Close();
        }
    }

}
