/*
 * Keeps the local WarehousesDetails table in step with incoming changes. Each row holds a quantity
 * and an update timestamp for one warehouse and stock item pair. Public operations either open and
 * close their own SqlProvider, logging and replacing errors, or work on a caller's SqlProvider so
 * steps can share a connection. Sync applies a batch of Insert/Update/Delete actions in one
 * transaction. Reads pass a WHERE clause through GetBy to GetUsingQuery, which maps cursor rows to
 * WarehouseDetail objects.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseDetail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WarehouseDetailProvider {
    /**
     * Prefix for each logged or rewrapped message, naming the class and method where it failed.
     */
    private static final String LOG_TAG = "WarehouseDetailProvider";
    private static final String TABLE = "WarehousesDetails";

    private Context context;

    public WarehouseDetailProvider(Context context) {
        this.context = context;
    }

    /**
     * The action string is compared exactly, so unknown values are skipped. Any exception stops
     * the loop before setTransactionSuccessful, so endTransaction does not commit the batch.
     */
    public void Sync(List<WarehouseDetail> warehouseDetailList) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        String message = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (WarehouseDetail warehouseDetail : warehouseDetailList) {
                if (warehouseDetail.getAction().equals("Insert")) {
                    this.Insert(sqlProvider, warehouseDetail);
                } else if (warehouseDetail.getAction().equals("Update")) {
                    this.Update(sqlProvider, warehouseDetail);
                } else if (warehouseDetail.getAction().equals("Delete")) {
                    // Delete needs only the two key fields of the item.
                    this.Delete(sqlProvider, warehouseDetail.getWarehouseId(), warehouseDetail.getStockItemId());
                }
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch(Exception ex) {
            // Falls back to toString when the message is null, so the failure check below still
            // fires.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            // Ends the transaction on every path, before its connection is closed.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // The error is logged once the transaction has been closed
        if (message.length() > 0) {
            // A new LogProvider writes the entry, since sqlProvider is closed by now.
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + message, "E");
            throw new Exception("No se logró realizar la sincronización del detalle de bodegas");
        }
    }

    /**
     * Single insert on its own connection; the inner message is logged and a generic one thrown.
     */
    public void Insert(WarehouseDetail object) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            this.Insert(sqlProvider, object);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Stores both keys, the quantity and the timestamp as LongSqlDateTime text; errors get the
     * class and method prefix.
     */
    public void Insert(SqlProvider sqlProvider, WarehouseDetail warehouse) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("WarehouseID", warehouse.getWarehouseId());
            contentValues.put("StockItemID", warehouse.getStockItemId());
            contentValues.put("Quantity", warehouse.getQuantity());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(warehouse.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sqlProvider.Insert(TABLE, contentValues);
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    public void Update(WarehouseDetail object) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            this.Update(sqlProvider, object);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Changes quantity and timestamp for the warehouse/item pair and falls back to Insert when no
     * row matched. Example: an Update with quantity 5 for a pair already stored sets it to 5, and
     * for a pair not stored creates it with 5.
     */
    public void Update(SqlProvider sqlProvider, WarehouseDetail warehouse) throws Exception {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Quantity", warehouse.getQuantity());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(warehouse.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            long rows = sqlProvider.Update(TABLE, contentValues, "WarehouseID = ? and StockItemID = ?", warehouse.getWarehouseId(), warehouse.getStockItemId());
            // Insert the row when there was nothing to update
            if (rows == 0) {
                this.Insert(sqlProvider, warehouse);
            }
        } catch(GeneralException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }

    /**
     * Not-found errors come through as GeneralException; other errors are logged and replaced with
     * a generic message.
     */
    public WarehouseDetail GetByPK(String warehouseId, String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            return GetByPK(sqlProvider, warehouseId, stockItemId);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el detalle de la bodega");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the first row for the pair and raises GeneralException when none exists.
     */
    public WarehouseDetail GetByPK(SqlProvider sqlProvider, String warehouseId, String stockItemId) throws Exception {
        try {
            List<WarehouseDetail> warehouses = this.GetBy(sqlProvider, "WarehouseID = ? and StockItemID = ?", warehouseId, stockItemId);
            if (warehouses.size() <= 0) {
                throw new GeneralException("No se encontró el detalle de la bodega solicitada");
            }

            return warehouses.get(0);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el detalle de la bodega solicitada");
        }
    }

    /**
     * Stand-alone delete on its own connection, with logging and a generic rethrow.
     */
    public void Delete(String warehouseId, String stockItemId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            this.Delete(sqlProvider, warehouseId, stockItemId);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Removes the row for the warehouse/item pair, binding the two values in placeholder order.
     */
    public void Delete(SqlProvider sqlProvider, String warehouseId, String stockItemId) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "WarehouseID = ? and StockItemID = ?", warehouseId, stockItemId);
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    /**
     * Static and takes a plain SQLiteDatabase, so it needs no Context; a null where clause empties
     * the table.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        try {
            long rows = sqLiteDatabase.delete(TABLE, null, new String[0]);
            if (rows == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        } catch(Exception ex) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }


    /**
     * Only the clause text is concatenated; values travel in args. For example, "WarehouseID = ?"
     * gives " SELECT * FROM WarehousesDetails Where WarehouseID = ?".
     */
    private List<WarehouseDetail> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {
        try {
            String query = " SELECT * FROM " + TABLE + " Where " + where;
            return GetUsingQuery(sqlProvider, query, args);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el detalle de la bodega");
        }
    }

    /**
     * Overload for queries without placeholders, passing an empty argument array.
     */
    private List<WarehouseDetail> GetUsingQuery(SqlProvider sqlProvider, String query) throws Exception {
        try {
            return GetUsingQuery(sqlProvider, query, new String[0]);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el detalle de la bodega");
        }
    }

    /**
     * Builds one WarehouseDetail per row. An empty result gives an empty list, and the cursor is
     * closed on every path.
     */
    private List<WarehouseDetail> GetUsingQuery(SqlProvider sqlProvider, String query, String[] args) throws Exception {
        List<WarehouseDetail> warehouseDetailList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    WarehouseDetail warehouseDetail = new WarehouseDetail();

                    warehouseDetail.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    warehouseDetail.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    // Quantity is read as a double, matching the numeric value written by Insert
                    // and Update.
                    warehouseDetail.setQuantity(cursor.getDouble(cursor.getColumnIndex("Quantity")));
                    // The timestamp text is parsed with the same format it was written in.
                    warehouseDetail.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    warehouseDetailList.add(warehouseDetail);
                } while(cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el detalle de la bodega");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return warehouseDetailList;
    }
}
