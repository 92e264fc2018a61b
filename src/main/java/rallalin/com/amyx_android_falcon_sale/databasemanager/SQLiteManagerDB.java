package rallalin.com.amyx_android_falcon_sale.databasemanager;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Opens the local database and creates its schema. Every SqlProvider makes its own instance, so
 * each provider has its own connection and closing one does not close the others.
 *
 * Column names are spelled exactly as the providers read them, because cursor lookups by name are
 * case-sensitive (SQL itself ignores case, so writes and filters may spell them otherwise). Flags
 * are INTEGER 0/1 and are read back as the text "1"; dates are TEXT in
 * CustomDate.LongSqlDateTime ("yyyy-MM-dd HH:mm:ss") or SqlDate ("yyyy-MM-dd").
 *
 * Pushed tables: the push queries (GetToPush, SyncHistoryProvider.StartSync) only select rows
 * whose __version is not null. The providers never write a __version; writes coming from the
 * server set __isSyncProcess = 1 and __version = NULL, local writes set __isSyncProcess = 0 or leave
 * it out. The triggers below stamp __version with the UTC time to the millisecond
 * on every local insert and on local updates of the columns listed in them, and move __updatedAt
 * forward where the table has one, so GetToPush reports 'Update' for a changed row.
 */
public class SQLiteManagerDB extends SQLiteOpenHelper {

    private static final String LOG_TAG = "SQLiteManagerDB";

    private static final String DATABASE_NAME = "FalconSaleDB";

    /**
     * LoginActivity.initialize runs its data migrations when SessionManager.dbVersion reads 6 or
     * 68, so this is at least 68.
     */
    private static final int DATABASE_VERSION = 68;

    private static final String NOW_LOCAL = "(datetime('now','localtime'))";

    /** UTC to the millisecond: a row changed in the same second as the last push still comes after it. */
    private static final String NOW_VERSION = "strftime('%Y-%m-%d %H:%M:%f','now')";

    /**
     * One entry per table: the table name, then its column definitions, then its key.
     * A column whose default is an expression (NOW_LOCAL) is filled by that default only when the
     * insert leaves it out.
     */
    private static final String[][] TABLES = {
            {"Accounts", "AccountID TEXT", "Email TEXT", "Password TEXT", "Name TEXT", "FirstName TEXT", "LastName TEXT", "CountryCode TEXT", "ProfileImageUrl TEXT",
                    "IsActive INTEGER", "IsDemo INTEGER", "__isLocalProfileImageUrl INTEGER", "__isDefault INTEGER DEFAULT 0", "__isSyncByFirstTime INTEGER DEFAULT 0",
                    "PRIMARY KEY (AccountID)"},
            {"AccountSettingValues", "AccountSettingID TEXT", "SettingValueID TEXT", "SettingValueType TEXT", "SettingValue TEXT",
                    "PRIMARY KEY (AccountSettingID, SettingValueID)"},
            {"Administrators", "AccountID TEXT", "AdminUsername TEXT", "Password TEXT", "Name TEXT", "FirstName TEXT", "LastName TEXT", "Email TEXT", "ProfileImageUrl TEXT",
                    "IsActive INTEGER",
                    "PRIMARY KEY (AccountID, AdminUsername)"},
            {"AdministratorsByUsers", "AccountID TEXT", "AdminUsername TEXT", "CompanyID TEXT", "Username TEXT",
                    "PRIMARY KEY (AccountID, AdminUsername, CompanyID, Username)"},
            {"Licenses", "LicenseID TEXT", "AccountID TEXT", "ApplicationID TEXT", "Name TEXT", "Description TEXT", "IsLinked INTEGER", "IsActive INTEGER",
                    "__isDefault INTEGER DEFAULT 0",
                    "PRIMARY KEY (LicenseID)"},
            {"Parameters", "ParameterID TEXT", "ParameterValue TEXT", "ParameterDouble REAL", "ParameterBoolean INTEGER",
                    "PRIMARY KEY (ParameterID)"},
            {"Companies", "CompanyID TEXT", "Name TEXT", "Logo TEXT", "Address TEXT", "Phone TEXT", "__isLocalLogo INTEGER", "__isVisible INTEGER DEFAULT 1",
                    "__isDefault INTEGER DEFAULT 0",
                    "PRIMARY KEY (CompanyID)"},
            {"CompaniesByAccount", "AccountID TEXT", "CompanyID TEXT",
                    "PRIMARY KEY (AccountID, CompanyID)"},
            {"Catalogs", "CatalogID TEXT", "CompanyID TEXT", "Name TEXT", "Description TEXT", "Image TEXT", "MoneyTypeID TEXT", "IsActive INTEGER",
                    "__isLocalImage INTEGER", "__isVisible INTEGER DEFAULT 1", "__isDefault INTEGER DEFAULT 0",
                    "PRIMARY KEY (CatalogID)"},
            {"CatalogSettingValues", "CatalogID TEXT", "SettingValueID TEXT", "SettingValueType TEXT", "SettingValue TEXT",
                    "PRIMARY KEY (CatalogID, SettingValueID)"},
            {"CatalogStatistics", "StatisticID TEXT", "CatalogID TEXT", "VisorValue TEXT", "BeginDatetime TEXT", "EndDatetime TEXT", "TypeUser TEXT", "Username TEXT",
                    "PRIMARY KEY (StatisticID)"},
            {"CompanyFiles", "CompanyFileID TEXT", "CompanyID TEXT", "Name TEXT", "Filename TEXT", "CompanyFileTypeID TEXT",
                    "__isLocalFilename INTEGER DEFAULT 0", "__isToSendEmail INTEGER DEFAULT 0",
                    "PRIMARY KEY (CompanyFileID)"},
            {"CompanyFilesByUsers", "CompanyFileID TEXT", "CompanyID TEXT", "Username TEXT",
                    "PRIMARY KEY (CompanyFileID, CompanyID, Username)"},
            {"CompanyFileTypes", "CompanyFileTypeID TEXT", "CompanyID TEXT", "Name TEXT",
                    "PRIMARY KEY (CompanyFileTypeID)"},
            {"PaymentTypesByCompanies", "PaymentTypeID TEXT", "CompanyID TEXT", "Name TEXT", "LabelForComment TEXT", "MsgRequiredForComment TEXT",
                    "IsCommentRequired INTEGER", "IsCreditLineRequired INTEGER", "__updatedAt TEXT",
                    "PRIMARY KEY (PaymentTypeID, CompanyID)"},
            {"CreditLines", "CreditLineID TEXT", "CompanyID TEXT", "Code TEXT", "Name TEXT", "CashBoxID TEXT", "__updatedAt TEXT",
                    "PRIMARY KEY (CreditLineID)"},
            {"CashBoxes", "CashBoxID TEXT", "CompanyID TEXT", "Code TEXT", "Name TEXT", "WarehouseID TEXT", "Username TEXT", "OrderNumber INTEGER",
                    "__uuidTransaction TEXT", "__isSyncProcess INTEGER", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__updatedAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (CashBoxID)"},
            // Refilled per company and without a key: Code holds the cash box code and repeats.
            {"BranchOffices", "CompanyID TEXT", "Code TEXT", "Description TEXT"},
            {"Transports", "CompanyID TEXT", "Code TEXT", "Description TEXT"},
            {"Users", "CompanyID TEXT", "Username TEXT", "Password TEXT", "Name TEXT", "FirstName TEXT", "LastName TEXT", "Email TEXT", "Role TEXT", "UserType TEXT",
                    "IsActive INTEGER", "SalesGoal INTEGER", "OrderNumber INTEGER", "LogInCounter INTEGER", "LogInDate TEXT", "__isDefault INTEGER DEFAULT 0",
                    "__uuidTransaction TEXT", "__isSyncProcess INTEGER", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__updatedAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (CompanyID, Username)"},
            {"UsersScheduleByClients", "UserScheduleByClientID TEXT", "CompanyID TEXT", "ClientID TEXT", "Username TEXT", "Datetime TEXT",
                    "PRIMARY KEY (UserScheduleByClientID)"},
            {"Clients", "ClientID TEXT", "CompanyID TEXT", "ClientCode TEXT", "Name TEXT", "Address TEXT", "Phone TEXT", "Notes TEXT", "Latitude REAL", "Longitude REAL",
                    "ClientCredit REAL", "IsCreditClose INTEGER", "IsGeneric INTEGER", "GradeIndicator TEXT", "IsPayTaxExonerated INTEGER", "IsPurchaseOrderRequired INTEGER",
                    "AverageSale REAL", "AveragePayments REAL", "TermInDays INTEGER", "PercentOff REAL",
                    "UserTrackByClientID TEXT", "UserTrackByClientIDLeave TEXT", "ClientEmailToCapture TEXT", "__isToBuy INTEGER DEFAULT 0", "__isToSendEmail INTEGER DEFAULT 0",
                    "__createdByUsername TEXT", "__uuidTransaction TEXT", "__isSyncProcess INTEGER", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__updatedAt TEXT DEFAULT " + NOW_LOCAL,
                    "__version TEXT",
                    "PRIMARY KEY (ClientID)"},
            {"ClientsByEmail", "EmailID TEXT", "ClientID TEXT", "Name TEXT", "Email TEXT",
                    "__uuidTransaction TEXT", "__isSyncProcess INTEGER", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__updatedAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (EmailID)"},
            {"ClientsByUser", "ClientID TEXT", "CompanyID TEXT", "Username TEXT",
                    "PRIMARY KEY (ClientID, CompanyID, Username)"},
            {"ClientsByUsersToDo", "ClientByUserToDoID TEXT", "ClientID TEXT", "CompanyID TEXT", "Username TEXT", "Description TEXT", "TargetDate TEXT", "CreationDate TEXT",
                    "EndDate TEXT", "__isSyncronized INTEGER", "__deleted INTEGER DEFAULT 0",
                    "PRIMARY KEY (ClientByUserToDoID)"},
            {"ClientFilesByUsers", "ClientFileID TEXT", "ClientID TEXT", "CompanyID TEXT", "Username TEXT", "DateTime TEXT", "__isSyncronized INTEGER DEFAULT 0",
                    "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (ClientFileID)"},
            {"UserTrackByClients", "UserTrackByClientID TEXT", "CompanyID TEXT", "ClientID TEXT", "Username TEXT", "DateTime TEXT", "Latitude REAL", "Longitude REAL",
                    "Comment TEXT", "UserTrackDataTypeID TEXT", "MileageType TEXT", "MileageQuantity INTEGER", "MileageFileId TEXT",
                    "__uuidTransaction TEXT", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (UserTrackByClientID)"},
            // Amount is REAL so that "? >= Amount" compares numbers although the amount is bound as text.
            {"DiscountByInvoice", "DiscountByInvoiceID TEXT", "DiscountTypeID TEXT", "CompanyID TEXT", "MoneyTypeID TEXT", "Amount REAL", "DiscountPercentage REAL",
                    "DiscountAmount REAL", "IsActive INTEGER", "__updatedAt TEXT",
                    "PRIMARY KEY (DiscountByInvoiceID)"},
            {"DiscountByStockItems", "DiscountByStockItemID TEXT", "StockItemID TEXT", "DiscountPercentage REAL", "DiscountAmount REAL", "IsActive INTEGER", "__updatedAt TEXT",
                    "PRIMARY KEY (DiscountByStockItemID)"},
            {"DiscountByStockCategoriesByClients", "StockCategoryID TEXT", "ClientID TEXT", "DiscountPercentage REAL", "DiscountAmount REAL", "IsActive INTEGER",
                    "PRIMARY KEY (StockCategoryID, ClientID)"},
            {"DiscountByClientsByStockItems", "ClientID TEXT", "DiscountID TEXT", "StockItemID TEXT", "FamilyID TEXT", "SubFamilyID TEXT", "DepartmentID TEXT",
                    "BeginDate TEXT", "EndDate TEXT", "ApplicationType TEXT", "Price REAL", "Percentage REAL", "QuantityBestPrice REAL", "__updatedAt TEXT",
                    "PRIMARY KEY (ClientID, DiscountID, StockItemID, FamilyID, SubFamilyID, DepartmentID)"},
            {"ShippingCostByInvoice", "ShippingCostByInvoiceID TEXT", "ShippingCostTypeID TEXT", "CompanyID TEXT", "MoneyTypeID TEXT", "Amount REAL", "ShippingCost REAL",
                    "IsActive INTEGER", "__updatedAt TEXT",
                    "PRIMARY KEY (ShippingCostByInvoiceID)"},
            {"StockCategories", "StockCategoryID TEXT", "CatalogID TEXT", "Name TEXT", "ImageUrl TEXT", "ParentStockCategoryID TEXT", "__isLocalImageUrl INTEGER",
                    "PRIMARY KEY (StockCategoryID)"},
            // The columns after __isLocalImageUrl hold the local selection and price review state.
            {"StockItems", "StockItemID TEXT", "CatalogID TEXT", "StockCategoryID TEXT", "StockItemParentID TEXT", "Code TEXT", "AdditionalCode TEXT", "Barcode TEXT",
                    "Name TEXT", "Comments TEXT", "ImageUrl TEXT", "MoneyTypeID TEXT", "Price REAL", "PriceCost REAL", "PriceNormalOffer REAL", "BestPrice REAL",
                    "QuantityBestPrice REAL", "Price1 REAL", "Price2 REAL", "Price3 REAL", "Price4 REAL", "Price5 REAL", "Quantity REAL", "DiscountPercentage REAL",
                    "DiscountTypeID TEXT", "BeginDateOffer TEXT", "EndDateOffer TEXT", "PayTax INTEGER", "IsOffer INTEGER", "IsNew INTEGER", "OrderView INTEGER",
                    "DataIntegration TEXT", "DataJson TEXT", "UsersExcluded TEXT", "__updatedAt TEXT", "__isParent INTEGER", "__isPack INTEGER", "__defaultPrice REAL",
                    "__defaultMoneyTypeID TEXT", "__isLocalImageUrl INTEGER",
                    "PriceChangeTypeID TEXT", "__isToBuy INTEGER DEFAULT 0", "__isGif INTEGER DEFAULT 0", "__isToSendEmail INTEGER DEFAULT 0", "__isToReview INTEGER DEFAULT 0",
                    "__isPriceChanged INTEGER DEFAULT 0", "__isPriceChangedByListPrice INTEGER DEFAULT 0", "__quantityToBuy REAL", "__backOrderQuantity REAL",
                    "__giftQuantity REAL", "__reservedQuantity REAL", "__percentGain REAL", "__priceChanged REAL", "__discountPercentage REAL", "__discountAmount REAL",
                    "__totalDiscount REAL", "__discountTypeID TEXT", "__lineOrderDate TEXT", "__lineOrderDate2 TEXT", "__warehouseID TEXT",
                    "PRIMARY KEY (StockItemID)"},
            {"StockItemHeaderFeatures", "StockItemHeaderFeatureID TEXT", "CatalogID TEXT", "Name TEXT", "StockItemFeatureTypeID TEXT", "OrderHeader INTEGER", "IsVisible INTEGER",
                    "PRIMARY KEY (StockItemHeaderFeatureID)"},
            {"StockItemFeatures", "StockItemFeatureID TEXT", "StockItemID TEXT", "RelationalStockItemID TEXT", "StockItemHeaderFeatureID TEXT", "StockFeature TEXT",
                    "StockFeatureUrl TEXT", "PackStockItemID TEXT", "PackQuantity REAL", "PackPrice REAL", "__isStockFeatureLocal INTEGER DEFAULT 0",
                    "PRIMARY KEY (StockItemFeatureID)"},
            {"StockItemRelationals", "StockItemRelationalID TEXT", "CatalogID TEXT", "Code TEXT", "Description TEXT", "StockItems TEXT", "__updatedAt TEXT",
                    "PRIMARY KEY (StockItemRelationalID)"},
            {"StockItemListPrices", "StockItemListPriceID TEXT", "CatalogID TEXT", "MoneyTypeID TEXT", "Name TEXT", "__updatedAt TEXT", "__isToBuy INTEGER DEFAULT 0",
                    "PRIMARY KEY (StockItemListPriceID)"},
            {"StockItemListPriceDetails", "StockItemListPriceID TEXT", "StockItemID TEXT", "Price REAL", "__updatedAt TEXT",
                    "PRIMARY KEY (StockItemListPriceID, StockItemID)"},
            {"StockItemListPricesByClients", "StockItemListPriceID TEXT", "ClientID TEXT", "__updatedAt TEXT",
                    "PRIMARY KEY (StockItemListPriceID, ClientID)"},
            {"Warehouses", "WarehouseID TEXT", "CompanyID TEXT", "Code TEXT", "Name TEXT", "__updatedAt TEXT",
                    "PRIMARY KEY (WarehouseID)"},
            {"WarehousesDetails", "WarehouseID TEXT", "StockItemID TEXT", "Quantity REAL", "__updatedAt TEXT",
                    "PRIMARY KEY (WarehouseID, StockItemID)"},
            {"WarehousesByUsers", "WarehouseID TEXT", "CompanyID TEXT", "Username TEXT", "__updatedAt TEXT",
                    "PRIMARY KEY (WarehouseID, CompanyID, Username)"},
            // __isDraft stays without a default: a non-draft order is stored as NULL and the
            // preform push selects "__isDraft is null". InsertHistories does not write __isSendInvoice.
            {"Orders", "OrderID TEXT", "CompanyID TEXT", "ClientID TEXT", "Username TEXT", "WarehouseID TEXT", "CashBoxID TEXT", "OrderNumber TEXT",
                    "PurchaseOrderNumber TEXT", "OrderTypeID TEXT", "OrderStatusID TEXT", "MoneyTypeID TEXT", "PaymentTypeID TEXT", "Document TEXT", "CreditLineID TEXT",
                    "DeliveryDate TEXT", "OrderDate TEXT", "DiscountTypeID TEXT", "ShippingCostTypeID TEXT", "Comment TEXT", "UserTrackByClientID TEXT",
                    "StockItemListPriceID TEXT", "ClientNameCaptured TEXT", "ClientEmailCaptured TEXT", "Total REAL", "DiscountPercentage REAL", "DiscountAmount REAL",
                    "TotalDiscount REAL", "TotalDiscountByStocks REAL", "TotalDiscountByDiscountTypeID REAL", "Taxes REAL", "TotalTaxes REAL", "ShippingCost REAL",
                    "TotalShippingCost REAL", "TotalToPay REAL", "ClientCredit REAL", "IsCreditClose INTEGER", "IsCommentAlert INTEGER", "IsPhoneOrder INTEGER",
                    "IsLineOrderDateActivated INTEGER", "__isInvoice INTEGER", "__isSendInvoice INTEGER DEFAULT 0", "__IsDraft INTEGER", "__uuidTransaction TEXT",
                    "__isSyncProcess INTEGER", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (OrderID)"},
            {"OrderDetails", "OrderID TEXT", "StockItemID TEXT", "StockItemCode TEXT", "StockItemAdditionalCode TEXT", "StockItemName TEXT", "Comments TEXT",
                    "Quantity REAL", "GiftQuantity REAL", "BackOrderQuantity REAL", "Price REAL", "DiscountPercentage REAL", "DiscountAmount REAL", "TotalDiscount REAL",
                    "DiscountTypeID TEXT", "PriceChangeTypeID TEXT", "WarehouseID TEXT", "LineOrderDate TEXT", "PayTax INTEGER", "IsOffer INTEGER", "__isGif INTEGER",
                    "__isPack INTEGER", "__isPriceChanged INTEGER", "__isPriceChangedByListPrice INTEGER",
                    "PRIMARY KEY (OrderID, StockItemID)"},
            {"OrderSignatures", "OrderID TEXT", "Signature TEXT",
                    "PRIMARY KEY (OrderID)"},
            {"PreliminaryListPrices", "PreliminaryListPriceID TEXT", "CompanyID TEXT", "ClientID TEXT", "Username TEXT", "RegisterDate TEXT", "MoneyTypeID TEXT",
                    "Comment TEXT", "StockItemListPriceID TEXT", "PeriodAvailable INTEGER", "StatusID TEXT", "__uuidTransaction TEXT",
                    "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (PreliminaryListPriceID)"},
            {"PreliminaryListPriceDetails", "PreliminaryListPriceID TEXT", "StockItemID TEXT", "Price REAL", "PriceCost REAL", "PriceClient REAL",
                    "FinalUtilityPercentage REAL", "FinalTotalUtility REAL", "FinalPrice REAL",
                    "PRIMARY KEY (PreliminaryListPriceID, StockItemID)"},
            {"EmailToSendStocks", "EmailToSendStockID TEXT", "CompanyID TEXT", "Username TEXT", "__isSendInvoice INTEGER", "IsLineOrderDateActivated INTEGER",
                    "__uuidTransaction TEXT", "__createdAt TEXT DEFAULT " + NOW_LOCAL, "__version TEXT",
                    "PRIMARY KEY (EmailToSendStockID)"},
            {"EmailToSendStocksByClients", "EmailToSendStockID TEXT", "ClientID TEXT", "ClientNameCaptured TEXT", "ClientEmailCaptured TEXT",
                    "PRIMARY KEY (EmailToSendStockID, ClientID)"},
            {"EmailToSendStocksByCompanyFiles", "EmailToSendStockID TEXT", "CompanyFileID TEXT",
                    "PRIMARY KEY (EmailToSendStockID, CompanyFileID)"},
            {"EmailToSendStocksByStockItems", "EmailToSendStockID TEXT", "StockItemID TEXT", "Quantity REAL", "Price REAL", "LineOrderDate TEXT",
                    "PRIMARY KEY (EmailToSendStockID, StockItemID)"},
            {"LogData", "LogID INTEGER PRIMARY KEY AUTOINCREMENT", "Datetime TEXT", "Text TEXT", "Type TEXT"},
            {"DownloadManager", "ID TEXT", "TypeID TEXT", "Url TEXT", "StatusID TEXT", "AccountID TEXT", "CompanyID TEXT", "CatalogID TEXT", "DateTime TEXT",
                    "ErrorDetail TEXT",
                    "PRIMARY KEY (ID)"},
            {"DownloadManagerProcess", "ProcessID TEXT", "StatusID TEXT", "DateTime TEXT", "LastNotification TEXT",
                    "PRIMARY KEY (ProcessID)"},
            {"SyncTables", "ID TEXT", "TableID TEXT", "LastDateSync TEXT", "LastDateSyncDirectory TEXT", "IsFirstTime INTEGER", "GroupIndexFile INTEGER",
                    "IndexFile INTEGER",
                    "PRIMARY KEY (ID, TableID)"},
            {"SyncHistory", "ID TEXT", "UUID TEXT", "[Table] TEXT", "TypeID TEXT", "NewVersionPush TEXT", "CurrentVersionPush TEXT", "LastVersionPush TEXT",
                    "NewDatetimePush TEXT", "CurrentDatetimePush TEXT", "LastDatetimePush TEXT", "__isConfirm INTEGER",
                    "PRIMARY KEY (ID, UUID, [Table])"}
    };

    /**
     * Version stamps of the pushed tables. A row counts as a local change when __isSyncProcess is
     * NULL or 0 (the text 'true' that OrderProvider writes for server data is neither). The update
     * triggers fire only for the columns named after UPDATE OF: local edits set __isSyncProcess,
     * and the providers' re-stamp statement "UPDATE ... SET CompanyID = CompanyID ... where
     * __version is in the future" sets CompanyID. UI flags such as Clients.__isToBuy stay out.
     */
    private static final String[] TRIGGERS = {
            VersionOnInsert("Clients", true),
            VersionOnUpdate("Clients", "CompanyID, __isSyncProcess", true, true),
            VersionOnInsert("ClientsByEmail", true),
            VersionOnUpdate("ClientsByEmail", "__isSyncProcess", true, true),
            VersionOnInsert("CashBoxes", true),
            VersionOnUpdate("CashBoxes", "CompanyID, __isSyncProcess", true, true),
            VersionOnInsert("Users", true),
            VersionOnUpdate("Users", "CompanyID, __isSyncProcess", true, true),
            VersionOnInsert("Orders", true),
            VersionOnUpdate("Orders", "CompanyID, __isSyncProcess", true, false),
            VersionOnInsert("PreliminaryListPrices", false),
            VersionOnUpdate("PreliminaryListPrices", "CompanyID", false, false),
            VersionOnInsert("UserTrackByClients", false),
            VersionOnUpdate("UserTrackByClients", "CompanyID, Comment", false, false),
            VersionOnInsert("EmailToSendStocks", false),
            VersionOnUpdate("EmailToSendStocks", "CompanyID", false, false)
    };

    private Context context;

    public SQLiteManagerDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // WAL: every SqlProvider is its own connection, and providers open one while another holds
        // a transaction (OrderProvider.Insert reads parameters); under a rollback journal that
        // second open fails as locked. Each provider closes its connection, and the last close
        // checkpoints the -wal file into the main file that the backups copy.
        setWriteAheadLoggingEnabled(true);
    }

    /**
     * Returns the same connection as getWritableDatabase(). Puts back the Downloader row of
     * DownloadManagerProcess when it is missing (SqlProvider.ClearDataBase deletes it and the
     * provider only updates it).
     */
    public SQLiteDatabase Open() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            if (DatabaseUtils.queryNumEntries(db, "DownloadManagerProcess", "ProcessID = ?", new String[]{"Downloader"}) == 0) {
                InsertDownloaderProcess(db);
            }
        } catch (Exception e) {
            // Logged without the LogData table: writing there opens another SqlProvider.
            Logger.e(e, LOG_TAG + ">Open>" + e.getMessage());
        }
        return db;
    }

    /**
     * Folder that holds the database file, without a trailing slash; callers append "/" +
     * getDatabaseName().
     */
    public String GetDataBasePath() {
        return context.getDatabasePath(getDatabaseName()).getParent();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CreateSchema(db);
    }

    /**
     * Brings an older database up to this schema: creates the missing tables, columns and
     * triggers, then records the version reached so LoginActivity.initialize runs its data
     * migration once.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CreateSchema(db);
        SessionManager.dbVersion = newVersion;
    }

    /**
     * A database written by a newer version is kept as it is (the default would throw); only
     * what this version needs is added.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CreateSchema(db);
    }

    // Private Methods ***************************************************************************
    private void CreateSchema(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            List<String> existingColumns = GetColumnNames(db, table[0]);
            if (existingColumns.isEmpty()) {
                db.execSQL(CreateTableSql(table));
            } else {
                AddMissingColumns(db, table, existingColumns);
            }
        }
        for (String trigger : TRIGGERS) {
            db.execSQL(trigger);
        }
        if (DatabaseUtils.queryNumEntries(db, "DownloadManagerProcess", "ProcessID = ?", new String[]{"Downloader"}) == 0) {
            InsertDownloaderProcess(db);
        }
    }

    private static String CreateTableSql(String[] table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table[0] + " (");
        for (int i = 1; i < table.length; i++) {
            sql.append(i > 1 ? ", " : "").append(table[i]);
        }
        return sql.append(")").toString();
    }

    /**
     * Columns are matched by name, ignoring case as SQLite does. A key column cannot be added
     * (the table would have to be rebuilt), and an expression default is not allowed by ADD
     * COLUMN, so such a column is added without it and its existing rows get the current time.
     */
    private static void AddMissingColumns(SQLiteDatabase db, String[] table, List<String> existingColumns) {
        for (int i = 1; i < table.length; i++) {
            String definition = table[i];
            if (definition.startsWith("PRIMARY KEY") || definition.contains(" PRIMARY KEY")) {
                continue;
            }
            String column = definition.substring(0, definition.indexOf(' ')).replace("[", "").replace("]", "");
            if (existingColumns.contains(column.toLowerCase())) {
                continue;
            }
            if (definition.endsWith(NOW_LOCAL)) {
                db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + definition.substring(0, definition.indexOf(" DEFAULT ")));
                db.execSQL("UPDATE " + table[0] + " SET " + column + " = " + NOW_LOCAL + " WHERE " + column + " IS NULL");
            } else {
                db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + definition);
            }
        }
    }

    /**
     * Lower-cased column names of the table; empty when the table does not exist.
     */
    private static List<String> GetColumnNames(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return columns;
    }

    private static void InsertDownloaderProcess(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ProcessID", "Downloader");
        values.put("StatusID", EnumAndConst.DownloadManagerProcessStatus.STOP.toString());
        values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));
        db.insertWithOnConflict("DownloadManagerProcess", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static String LocalChange(boolean hasSyncProcess) {
        return hasSyncProcess ? " WHEN NEW.__isSyncProcess IS NULL OR NEW.__isSyncProcess = 0" : "";
    }

    private static String VersionOnInsert(String table, boolean hasSyncProcess) {
        return "CREATE TRIGGER IF NOT EXISTS " + table + "_VersionOnInsert AFTER INSERT ON " + table + LocalChange(hasSyncProcess)
                + " BEGIN UPDATE " + table + " SET __version = " + NOW_VERSION + " WHERE rowid = NEW.rowid; END";
    }

    private static String VersionOnUpdate(String table, String columns, boolean hasSyncProcess, boolean hasUpdatedAt) {
        return "CREATE TRIGGER IF NOT EXISTS " + table + "_VersionOnUpdate AFTER UPDATE OF " + columns + " ON " + table + LocalChange(hasSyncProcess)
                + " BEGIN UPDATE " + table + " SET __version = " + NOW_VERSION + (hasUpdatedAt ? ", __updatedAt = datetime('now','localtime')" : "")
                + " WHERE rowid = NEW.rowid; END";
    }
}
