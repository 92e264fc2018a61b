/*
 * Reads and writes rows of the StockItemListPriceDetails table, where each row is keyed by the
 * pair of list price ID and stock item ID. Each public single-row operation opens its own
 * SqlProvider, hands the work to an overload that takes a caller-supplied provider, logs any
 * failure and then closes the provider. Sync runs those same overloads with one shared provider
 * inside a transaction on that provider's database. The read methods build entity lists from
 * cursors, joining the list price header table to filter by money type and, optionally, by client.
 * Failures are rewrapped with messages in the form "Tag>Method>cause".
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceDetail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold only a Context and keep no open database between calls, because every
 * Context-based method creates and closes its own SqlProvider.
 */
public class StockItemListPriceDetailProvider {

    /**
     * Prefix for log entries and for rewrapped exception text.
     */
    private static final String LOG_TAG = "StockItemListPriceDetailProvider";
    /**
     * Used by the write methods, DeleteAll and GetBy; the join queries spell the table name
     * literally, so a rename has to touch those strings too.
     */
    private static final String TABLE = "StockItemListPriceDetails";

    /**
     * Needed to construct each SqlProvider and the LogProvider used by Sync.
     */
    private Context context;

    public StockItemListPriceDetailProvider(Context context) {
        this.context = context;
    }

    /**
     * Each detail's action string picks the operation by exact, case-sensitive match, and any
     * other value is passed over without error. Items are applied in list order, so a Delete
     * followed by an Insert of the same key leaves the new row in place.
     */
    public void Sync(List<StockItemListPriceDetail> stockItemListPriceDetails) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        // An empty string means success. The cause is held rather than thrown so that
        // endTransaction and Close run first, and only then is it logged through a separate
        // LogProvider.
        String errorWhileUpdating = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (StockItemListPriceDetail stockItemListPriceDetail : stockItemListPriceDetails) {
                if (stockItemListPriceDetail.getAction().equals("Insert")) {
                    this.Insert(sqlProvider, stockItemListPriceDetail);
                } else if (stockItemListPriceDetail.getAction().equals("Update")) {
                    this.Update(sqlProvider, stockItemListPriceDetail);
                } else if (stockItemListPriceDetail.getAction().equals("Delete")) {
                    this.Delete(sqlProvider, stockItemListPriceDetail.getStockItemListPriceId(), stockItemListPriceDetail.getStockItemId());
                }
            }

            // Reached only when every item succeeded; without this call, endTransaction rolls back
            // every change made in the loop.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            // Falls back to toString when the message is null, for example a NullPointerException
            // from a null action, so the string is never left empty and the failure is never lost.
            errorWhileUpdating = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // The detailed cause goes only to the log; the caller receives a generic message.
        if (errorWhileUpdating.length() > 0) {
            new LogProvider(this.context).InsertTransactionalLog(LOG_TAG + ">Sync>" + errorWhileUpdating, "E");
            throw new Exception("No se logró realizar la sincronización del detalle de la lista de precios");
        }
    }

    /**
     * Standalone insert: the cause is logged through the same provider before it is closed in the
     * finally block.
     */
    public void Insert(StockItemListPriceDetail stockItemListPriceDetail) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        try {
            this.Insert(sqlProvider, stockItemListPriceDetail);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Writes all four columns. __updatedAt is stored as text in LongSqlDateTime form, the same
     * format GetUsingQuery parses back.
     */
    public void Insert(SqlProvider sqlProvider, StockItemListPriceDetail stockItemListPriceDetail) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("StockItemListPriceID", stockItemListPriceDetail.getStockItemListPriceId());
            values.put("StockItemID", stockItemListPriceDetail.getStockItemId());
            values.put("Price", stockItemListPriceDetail.getPrice());
            values.put("__updatedAt", CustomDate.ConvertDateToString(stockItemListPriceDetail.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            sqlProvider.Insert(TABLE, values);
        } catch (Exception ex) {
            // Tags the cause so that an outer log line shows which method failed.
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    /**
     * Standalone update, with its own provider, logging and generic error, like the standalone
     * Insert.
     */
    public void Update(StockItemListPriceDetail stockItemListPriceDetail) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        try {
            this.Update(sqlProvider, stockItemListPriceDetail);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Works as an upsert: only Price and __updatedAt are changed, and the two keys go in the where
     * clause. When no row matches (updated == 0), the detail is inserted, so an update for a row
     * the device never received still produces the row.
     */
    public void Update(SqlProvider sqlProvider, StockItemListPriceDetail stockItemListPriceDetail) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("Price", stockItemListPriceDetail.getPrice());
            values.put("__updatedAt", CustomDate.ConvertDateToString(stockItemListPriceDetail.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            long updated = sqlProvider.Update(TABLE, values, "StockItemListPriceID = ? and StockItemID = ?",
                    stockItemListPriceDetail.getStockItemListPriceId(), stockItemListPriceDetail.getStockItemId());

            if (updated == 0) {
                this.Insert(sqlProvider, stockItemListPriceDetail);
            }
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }

    /**
     * Standalone delete of the row matching both keys, with the same open, log and close pattern
     * as Insert and Update.
     */
    public void Delete(String stockItemListPriceId, String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        try {
            this.Delete(sqlProvider, stockItemListPriceId, stockItemId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Both keys must match, so only the detail of this item within this list price is targeted.
     */
    public void Delete(SqlProvider sqlProvider, String stockItemListPriceId, String stockItemId) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "StockItemListPriceID = ? and StockItemID = ?", stockItemListPriceId, stockItemId);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    /**
     * Static and works on a raw SQLiteDatabase, so a caller can clear the table without a Context,
     * for instance inside its own transaction. The null where clause selects every row.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        try {
            long deleted = sqLiteDatabase.delete(TABLE, null, new String[0]);
            if (deleted == -1)
                throw new Exception("No se pudo eliminar las aplicaciones");
        } catch (Exception ex) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }

    /**
     * Returns every detail of one list price through GetBy. GetBy already logs and replaces the
     * cause, so on failure a second log line with GetBy's generic message is written here.
     */
    public List<StockItemListPriceDetail> GetDetails(String stockItemListPriceID) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        try {
            return this.GetBy(sqlProvider, "StockItemListPriceID = ?", stockItemListPriceID);
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los productos");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Joins the list price header to take its Name and keeps only lists in the item's money type.
     * Rows are sorted by price descending, so the highest price comes first. __updatedAt is not
     * filled in these results, and an item with no matching rows gives an empty list.
     */
    public List<StockItemListPriceDetail> GetDetailsByItem(StockItem stockItem) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        EnumAndConst ec = new EnumAndConst();

        List<StockItemListPriceDetail> details = new ArrayList<>();

        try {
            Cursor cursor = null;

            // The inner try closes the cursor and the outer try closes the provider, so both are
            // released whichever step fails.
            try {

                cursor = sqlProvider.sQLiteDatabase.rawQuery(" Select l.StockItemListPriceID, l.Name as StockItemListPriceName, d.StockItemID, d.Price from StockItemListPrices l " +
                        " Inner Join StockItemListPriceDetails d " +
                        " on l.StockItemListPriceID = d.StockItemListPriceID " +
                        " where d.StockItemID = ? and l.MoneyTypeID = ? order by d.Price desc"
                        , new String[]{stockItem.getStockItemId(), stockItem.getMoneyTypeId()});

                StockItemListPriceDetail stockItemListPriceDetail;

                if (cursor.moveToFirst()) {
                    do {
                        stockItemListPriceDetail = new StockItemListPriceDetail();
                        stockItemListPriceDetail.setStockItemListPriceId(cursor.getString(cursor.getColumnIndex("StockItemListPriceID")));
                        stockItemListPriceDetail.setStockItemLIstPriceName(cursor.getString(cursor.getColumnIndex("StockItemListPriceName")));
                        stockItemListPriceDetail.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                        stockItemListPriceDetail.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                        // The formatted price is the currency string followed by the number
                        // formatted for that same currency. The number is built by concatenation,
                        // with no separator added.
                        stockItemListPriceDetail.setPriceFormatted(ec.getMoneyTypeCurrency(stockItem.getMoneyTypeId())
                                + CustomDecimalFormat.FormatIntegerToString(stockItemListPriceDetail.getPrice(), ec.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));

                        details.add(stockItemListPriceDetail);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                sqlProvider.InsertLog(LOG_TAG + ">GetDetailsByItem>" + ex.getMessage(), "E");
                throw new Exception("No se logró obtener los precios");
            } finally {
                if (!(cursor == null || cursor.isClosed())) {
                    cursor.close();
                }
            }
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetDetailsByItem>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los precios");
        } finally {
            sqlProvider.Close();
        }

        return details;
    }

    /**
     * Like the single-argument overload, but it also joins StockItemListPricesByClients, so only
     * lists linked to clientId are returned. A list linked to the same client more than once
     * yields repeated rows, because the inner join keeps them.
     */
    public List<StockItemListPriceDetail> GetDetailsByItem(StockItem stockItem, String clientId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        EnumAndConst ec = new EnumAndConst();

        List<StockItemListPriceDetail> details = new ArrayList<>();

        try {
            Cursor cursor = null;

            try {

                cursor = sqlProvider.sQLiteDatabase.rawQuery(" Select l.StockItemListPriceID, l.Name as StockItemListPriceName, d.StockItemID, d.Price from StockItemListPrices l " +
                        " Inner Join StockItemListPriceDetails d " +
                        " on l.StockItemListPriceID = d.StockItemListPriceID " +
                        " Inner Join StockItemListPricesByClients c " +
                        " on l.StockItemListPriceID = c.StockItemListPriceID " +
                        " where d.StockItemID = ? and l.MoneyTypeID = ? and c.ClientID = ? order by d.Price desc"
                        , new String[]{stockItem.getStockItemId(), stockItem.getMoneyTypeId(), clientId});

                StockItemListPriceDetail stockItemListPriceDetail;

                if (cursor.moveToFirst()) {
                    do {
                        stockItemListPriceDetail = new StockItemListPriceDetail();
                        stockItemListPriceDetail.setStockItemListPriceId(cursor.getString(cursor.getColumnIndex("StockItemListPriceID")));
                        stockItemListPriceDetail.setStockItemLIstPriceName(cursor.getString(cursor.getColumnIndex("StockItemListPriceName")));
                        stockItemListPriceDetail.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                        stockItemListPriceDetail.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                        stockItemListPriceDetail.setPriceFormatted(ec.getMoneyTypeCurrency(stockItem.getMoneyTypeId())
                                + CustomDecimalFormat.FormatIntegerToString(stockItemListPriceDetail.getPrice(), ec.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));

                        details.add(stockItemListPriceDetail);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                sqlProvider.InsertLog(LOG_TAG + ">GetDetailsByItem>" + ex.getMessage(), "E");
                throw new Exception("No se logró obtener los precios");
            } finally {
                if (!(cursor == null || cursor.isClosed())) {
                    cursor.close();
                }
            }
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetDetailsByItem>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los precios");
        } finally {
            sqlProvider.Close();
        }

        return details;
    }

    /**
     * Takes the minimum price of the item across all list prices, with no money type or client
     * filter, unlike GetDetailsByItem.
     */
    public double GetLessPrice(String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);

        // Returned unchanged if the cursor yields no row.
        double lessPrice = 0;

        try {
            Cursor cursor = null;

            try {

                cursor = sqlProvider.sQLiteDatabase.rawQuery(" Select Min(Price) as Price from StockItemListPriceDetails " +
                        " where StockItemID = ? "
                        , new String[]{stockItemId});

                // An aggregate query yields one row, so the loop reads one value; if more rows
                // came back, the last one would win.
                if (cursor.moveToFirst()) {
                    do {
                        lessPrice = cursor.getDouble(cursor.getColumnIndex("Price"));
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                sqlProvider.InsertLog(LOG_TAG + ">GetLessPrice>" + ex.getMessage(), "E");
                throw new Exception("No se logró obtener el precio menor");
            } finally {
                if (!(cursor == null || cursor.isClosed())) {
                    cursor.close();
                }
            }
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetLessPrice>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el precio menor");
        } finally {
            sqlProvider.Close();
        }

        return lessPrice;
    }

    /**
     * The where text is concatenated into the SQL, and the args are bound to its ? placeholders in
     * order. For example, "StockItemListPriceID = ?" with one ID gives " SELECT * FROM
     * StockItemListPriceDetails Where StockItemListPriceID = ?".
     */
    private List<StockItemListPriceDetail> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {
        try {
            String query = " SELECT * FROM " + TABLE + " Where " + where;

            return this.GetUsingQuery(sqlProvider, query, args);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los productos");
        }
    }

    /**
     * The caller owns the provider, and this method closes only its cursor. Columns are read by
     * name from SELECT *, including __updatedAt, which is parsed with LongSqlDateTime. The list
     * price name and the formatted price are left unset.
     */
    private List<StockItemListPriceDetail> GetUsingQuery(SqlProvider sqlProvider, String query, String[] args) throws Exception {
        List<StockItemListPriceDetail> details = new ArrayList<>();
        Cursor cursor = null;
        StockItemListPriceDetail stockItemListPriceDetail;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);

            // moveToFirst is false for an empty result, which gives an empty list rather than an
            // error.
            if (cursor.moveToFirst()) {
                do {
                    stockItemListPriceDetail = new StockItemListPriceDetail();
                    stockItemListPriceDetail.setStockItemListPriceId(cursor.getString(cursor.getColumnIndex("StockItemListPriceID")));
                    stockItemListPriceDetail.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    stockItemListPriceDetail.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                    stockItemListPriceDetail.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    details.add(stockItemListPriceDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los productos");
        } finally {
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
        }

        return details;
    }
}
