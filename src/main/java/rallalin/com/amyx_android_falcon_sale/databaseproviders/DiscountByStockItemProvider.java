/*
 * Persists discount rows tied to stock items in the local SQLite table and reads them back. Each
 * write comes in two forms. The public form opens its own SqlProvider, logs failures and closes
 * the connection. The other form takes a caller's SqlProvider so that several writes can share one
 * connection. Sync runs a batch of Insert, Update and Delete actions inside one transaction on a
 * single connection, and Update falls back to Insert when no row matches. Reads go through GetBy,
 * which maps cursor rows into DiscountByStockItem objects.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DiscountByStockItemProvider {
    /**
     * Prefix for log and exception messages, so nested failures read as a path such as
     * DiscountByStockItemProvider>Update>DiscountByStockItemProvider>Insert> followed by the
     * cause.
     */
    private static final String LOG_TAG = "DiscountByStockItemProvider";
    private Context context;
    private static final String TABLE = "DiscountByStockItems";

    public DiscountByStockItemProvider(Context context) {
        this.context = context;
    }

    // sync by action
    public void Sync(List<DiscountByStockItem> discountByStockItems) throws Exception {
        // One connection serves the whole batch, so every action below runs inside the same
        // transaction.
        SqlProvider objSqlProvider = new SqlProvider(context);
        String errorMessage = "";
        try {
            // Se abre la transaccion
            objSqlProvider.sQLiteDatabase.beginTransaction();
            // Actions are matched case-sensitively, so any other value, for example "insert", is
            // skipped without error. A null action throws here, which ends the batch like any
            // other failure.
            for (DiscountByStockItem obj : discountByStockItems) {
                if (obj.getAction().equals("Insert")) {
                    Insert(objSqlProvider, obj);
                } else if (obj.getAction().equals("Update")) {
                    Update(objSqlProvider, obj);
                } else if (obj.getAction().equals("Delete")) {
                    Delete(objSqlProvider, obj.getDiscountByStockItemId());
                }
            }
            // Only reached when every action succeeded. If an exception skips this call,
            // endTransaction in the finally block rolls back every action of the batch.
            objSqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            // Some exceptions carry no message, so toString keeps the failure text non-empty and
            // the length check below still sees the failure.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            objSqlProvider.sQLiteDatabase.endTransaction();
            objSqlProvider.Close();
        }

        // Logging happens after the connection is closed, through a separate LogProvider, and the
        // caller only gets a generic message.
        if (errorMessage.length() > 0) {
            new LogProvider(context).InsertTransactionalLog(LOG_TAG + ">Sync>" + errorMessage, "E");
            throw new Exception("No se logró realizar la sincronización de descuentos asociados al producto");
        }

    }

    // insert
    public void Insert(final DiscountByStockItem discountByStockItem) throws Exception {
        // Standalone insert: opens and always closes its own connection, and logs the detailed
        // cause through it before rethrowing a generic message.
        SqlProvider objSqlProvider = new SqlProvider(context);
        try {
            Insert(objSqlProvider, discountByStockItem);
        } catch (Exception ex) {
            objSqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            objSqlProvider.Close();
        }
    }

    /**
     * The caller owns sqlProvider and must close it. This overload neither logs nor closes; it
     * only wraps failures with the LOG_TAG>Insert> prefix so outer callers can log the path.
     */
    public void Insert(SqlProvider sqlProvider, final DiscountByStockItem discountByStockItem) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            // Insert
            contentValues.put("DiscountByStockItemID", discountByStockItem.getDiscountByStockItemId());
            contentValues.put("StockItemID", discountByStockItem.getStockItemId());
            contentValues.put("DiscountPercentage", discountByStockItem.getDiscountPercentage());
            contentValues.put("DiscountAmount", discountByStockItem.getDiscountAmount());
            contentValues.put("IsActive", discountByStockItem.isActive());
            // The timestamp is stored as text in the LongSqlDateTime format.
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(
                    discountByStockItem.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sqlProvider.Insert(TABLE, contentValues);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    // update
    public void Update(final DiscountByStockItem discountByStockItem) throws Exception {
        SqlProvider objSqlProvider = new SqlProvider(context);
        try {
            Update(objSqlProvider, discountByStockItem);
        } catch (Exception ex) {
            objSqlProvider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            objSqlProvider.Close();
        }
    }

    /**
     * Acts as an upsert on the caller's connection: the key column is left out of the values and
     * used only in the where clause.
     */
    public void Update(SqlProvider sqlProvider, final DiscountByStockItem discountByStockItem) throws Exception {
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("StockItemID", discountByStockItem.getStockItemId());
            contentValues.put("DiscountPercentage", discountByStockItem.getDiscountPercentage());
            contentValues.put("DiscountAmount", discountByStockItem.getDiscountAmount());
            contentValues.put("IsActive", discountByStockItem.isActive());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(
                    discountByStockItem.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            // The id is bound to the ? placeholder instead of being concatenated into the SQL. A
            // result of 0 is taken to mean that no row matched.
            long affectedRows = sqlProvider.Update(
                    TABLE, contentValues,
                    "DiscountByStockItemID = ?", discountByStockItem.getDiscountByStockItemId());
            // No existing row was updated, so it is inserted instead
            if (affectedRows == 0) {
                // Inside Sync this insert joins the open transaction, so a rollback undoes it too.
                Insert(sqlProvider, discountByStockItem);
            }

        } catch (GeneralException ex) {
            // GeneralException passes through unwrapped so its message reaches the caller as is.
            // Other exceptions get the Update prefix, which nests the Insert prefix when the
            // fallback insert fails.
            throw ex;
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }


    // delete
    public void Delete(String discountByStockItemId) throws Exception {
        SqlProvider objSqlProvider = new SqlProvider(context);
        try {
            Delete(objSqlProvider, discountByStockItemId);
        } catch (Exception ex) {
            objSqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            objSqlProvider.Close();
        }
    }

    /**
     * The deleted-row count is not checked, so this method does not report an id that has no row.
     */
    public void Delete(SqlProvider sqlProvider, String discountByStockItemId) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "DiscountByStockItemID = ?", discountByStockItemId);
        } catch (Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    // delete all
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        // Static and given a raw SQLiteDatabase, so it works on the caller's connection and leaves
        // opening, transactions and closing to the caller.
        try {
            // A null where clause removes every row, and the result is the number of rows deleted.
            long affectedRows = sqLiteDatabase.delete(TABLE, null, new String[0]);
            if (affectedRows == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        } catch (Exception ex) {
            // The exception thrown above is caught here too, so its text appears again inside this
            // message.
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }

    // get by pk
    private DiscountByStockItem GetByPK(SqlProvider sqlProvider, String discountByStockItemId) throws Exception {
        // Returns the first row for the id. A missing row becomes a GeneralException that passes
        // through the catch below unchanged, while other failures are logged on the caller's
        // connection and replaced by a generic message.
        try {
            List<DiscountByStockItem> obj = GetBy(sqlProvider,
                    "DiscountByStockItemID = ?", discountByStockItemId);
            if (obj.size() > 0) {
                return obj.get(0);
            } else {
                throw new GeneralException("No se encontró el descuento solicitado");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento");
        }
    }

    // get all by stockitemid
    public List<DiscountByStockItem> GetAllByStockItemId(String stockItemID) throws Exception {
        SqlProvider objSqlProvider = new SqlProvider(context);
        try {
            // No matching rows give an empty list, not an error. The connection is closed in
            // finally after the list is built.
            return GetBy(objSqlProvider, "StockItemID = ?", stockItemID);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            objSqlProvider.InsertLog(LOG_TAG + ">GetAllByStockItemId>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los descuentos");
        } finally {
            objSqlProvider.Close();
        }
    }

    /**
     * Builds the query from a where clause fixed by callers in this class, with values passed
     * separately in args for the ? placeholders. It closes only the cursor, never sqlProvider.
     */
    private List<DiscountByStockItem> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {
        List<DiscountByStockItem> obj = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "Select * From DiscountByStockItems where " + where;
            cursor = sqlProvider.sQLiteDatabase.rawQuery(sql, args);
            // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    DiscountByStockItem item = new DiscountByStockItem();
                    item.setDiscountByStockItemId(cursor.getString(cursor.getColumnIndex("DiscountByStockItemID")));
                    item.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    item.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    item.setDiscountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));

                    // IsActive is read as text: "1" sets true and any other non-null value sets
                    // false. A null column leaves setActive uncalled, so the item keeps its
                    // constructed value.
                    if (cursor.getString(cursor.getColumnIndex("IsActive")) != null) {
                        if (cursor.getString(cursor.getColumnIndex("IsActive")).equals("1")) {
                            item.setActive(true);
                        } else {
                            item.setActive(false);
                        }
                    }

                    obj.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) descuento(s)");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return obj;
    }


}
