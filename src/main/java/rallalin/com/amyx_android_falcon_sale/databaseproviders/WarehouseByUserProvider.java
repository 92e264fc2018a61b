/*
 * Keeps the local WarehousesByUsers table, one row per warehouse, company and username with an
 * update timestamp, in step with incoming changes, and reads rows back. Most public operations
 * come in two forms. One opens its own SqlProvider, logs any failure through it, throws a generic
 * message and closes it. The other takes a caller's SqlProvider, so several steps can share one
 * connection and transaction. Sync replays a batch of Insert/Update/Delete actions in one
 * transaction. Reads build a WHERE clause for GetBy, which GetUsingQuery turns into entity
 * objects.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByUser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WarehouseByUserProvider {

    /**
     * Prefix for every logged or rewrapped message, so an entry reads like
     * "WarehouseByUserProvider>Update>cause" and shows the class and method.
     */
    private static final String LOG_TAG = "WarehouseByUserProvider";
    private static final String TABLE = "WarehousesByUsers";

    private Context context;

    public WarehouseByUserProvider(Context context) {
        this.context = context;
    }

    /**
     * Each item's action string picks the operation, and the match is exact and case-sensitive, so
     * any other value is skipped without error. A null action throws inside the loop and fails the
     * whole batch. An empty list commits an empty transaction.
     */
    public void Sync(List<WarehouseByUser> warehouseByUserList) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        String message = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (WarehouseByUser warehouseByUser : warehouseByUserList) {
                if (warehouseByUser.getAction().equals("Insert")) {
                    this.Insert(sqlProvider, warehouseByUser);
                } else if (warehouseByUser.getAction().equals("Update")) {
                    this.Update(sqlProvider, warehouseByUser);
                } else if (warehouseByUser.getAction().equals("Delete")) {
                    this.Delete(sqlProvider, warehouseByUser.getWarehouseId(), warehouseByUser.getCompanyId(), warehouseByUser.getUsername());
                }
            }

            // Reached only when every item succeeded, so endTransaction below commits only in that
            // case.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch(Exception ex) {
            // Some exceptions carry a null message, and toString keeps the text non-empty so the
            // length check below still sees the failure.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            // In finally so the transaction is ended on both paths; it comes before Close because
            // the transaction belongs to this connection.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // The error is logged once the transaction has been closed
        if (message.length() > 0) {
            // A fresh LogProvider is used because sqlProvider has already been closed at this
            // point.
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + message, "E");
            // The caller only gets this generic text; the real cause is in the log entry written
            // just above.
            throw new Exception("No se logró realizar la sincronización de asociación de bodegas con los productos");
        }
    }

    /**
     * Stand-alone insert on its own connection; the inner overload's already-prefixed message is
     * logged before a generic one is thrown.
     */
    public void Insert(WarehouseByUser object) throws Exception {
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
     * Writes all four columns. The timestamp is stored as text in the LongSqlDateTime format, the
     * same format GetUsingQuery parses it back with. Failures are rethrown with the class and
     * method prefix.
     */
    public void Insert(SqlProvider sqlProvider, WarehouseByUser warehouse) throws Exception {
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("WarehouseID", warehouse.getWarehouseId());
            contentValues.put("CompanyID", warehouse.getCompanyId());
            contentValues.put("Username", warehouse.getUsername());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(warehouse.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sqlProvider.Insert(TABLE, contentValues);
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }

    public void Update(WarehouseByUser object) throws Exception {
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
     * Only __updatedAt is changed, since the other three columns are the match key. A
     * GeneralException passes through unwrapped, and anything else gets the class and method
     * prefix.
     */
    public void Update(SqlProvider sqlProvider, WarehouseByUser warehouse) throws Exception {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(warehouse.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            // The three key values bind in order to the three placeholders.
            long rows = sqlProvider.Update(TABLE, contentValues, "WarehouseID = ? and CompanyID = ? and Username = ?", warehouse.getWarehouseId(), warehouse.getCompanyId(), warehouse.getUsername());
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
     * A not-found GeneralException passes through untouched, so callers can tell a missing row
     * from a database failure, which is logged and replaced with a generic message.
     */
    public WarehouseByUser GetByPK(String warehouseId, String companyId, String username) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            return GetByPK(sqlProvider, warehouseId, companyId, username);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la asociación de la bodega con el producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Same wrapping as GetByPK, but the lookup is by company and username only.
     */
    public WarehouseByUser GetByUsername(String companyId, String username) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            return GetByUsername(sqlProvider, companyId, username);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByUsername>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la asociación de la bodega con el producto");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the first matching row and raises GeneralException when none match.
     */
    public WarehouseByUser GetByPK(SqlProvider sqlProvider, String warehouseId, String companyId, String username) throws Exception {
        try {
            List<WarehouseByUser> warehouses = this.GetBy(sqlProvider, "WarehouseID = ? and CompanyID = ? and Username = ?", warehouseId, companyId, username);
            if (warehouses.size() <= 0) {
                throw new GeneralException("No se encontró la asociación de la bodega con el producto");
            }

            return warehouses.get(0);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se encontró la asociación de la bodega con el producto");
        }
    }

    /**
     * A null username throws when it is uppercased; the exception is logged and replaced with a
     * generic one.
     */
    public WarehouseByUser GetByUsername(SqlProvider sqlProvider, String companyId, String username) throws Exception {
        try {
            // The column and the argument are both uppercased, so "abc" finds a stored "ABC".
            // Without ORDER BY, the row returned for a user with several warehouses depends on
            // SQLite's row order.
            List<WarehouseByUser> warehouses = this.GetBy(sqlProvider, "CompanyID = ? and Upper(Username) = ?", companyId, username.toUpperCase());
            if (warehouses.size() <= 0) {
                throw new GeneralException("No se encontró la asociación de la bodega con el producto");
            }

            return warehouses.get(0);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByUsername>" + ex.getMessage(), "E");
            throw new Exception("No se encontró la asociación de la bodega con el producto");
        }
    }

    public void Delete(String warehouseId, String companyId, String username) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            this.Delete(sqlProvider, warehouseId, companyId, username);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Removes the row matching all three key values, with arguments bound in placeholder order.
     */
    public void Delete(SqlProvider sqlProvider, String warehouseId, String companyId, String username) throws Exception {
        try {
            sqlProvider.Delete(TABLE, "WarehouseID = ? and CompanyID = ? and Username = ?", warehouseId, companyId, username);
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    /**
     * Static and takes a plain SQLiteDatabase, so it needs neither a Context nor a SqlProvider. A
     * null where clause makes delete remove every row of the table.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        try {
            long rows = sqLiteDatabase.delete(TABLE, null, new String[0]);
            if (rows == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        } catch(Exception ex) {
            // The -1 case above is also caught here, so both failure paths leave with the same
            // prefixed message.
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }


    /**
     * Only the clause text is concatenated into the SQL, and values go in through args. For
     * example, "CompanyID = ?" yields " SELECT * FROM WarehousesByUsers Where CompanyID = ?".
     */
    private List<WarehouseByUser> GetBy(SqlProvider sqlProvider, String where, String... args) throws Exception {
        try {
            String query = " SELECT * FROM " + TABLE + " Where " + where;
            return GetUsingQuery(sqlProvider, query, args);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la asociación de la bodega con el producto");
        }
    }

    /**
     * Overload for queries with no placeholders; it passes an empty argument array.
     */
    private List<WarehouseByUser> GetUsingQuery(SqlProvider sqlProvider, String query) throws Exception {
        try {
            return GetUsingQuery(sqlProvider, query, new String[0]);
        } catch(Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la asociación de la bodega con el producto");
        }
    }

    /**
     * Maps each row to a WarehouseByUser by column name. An empty result skips the loop, because
     * moveToFirst returns false, and gives an empty list rather than an error.
     */
    private List<WarehouseByUser> GetUsingQuery(SqlProvider sqlProvider, String query, String[] args) throws Exception {
        List<WarehouseByUser> warehouseByUserList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    WarehouseByUser warehouseByUser = new WarehouseByUser();

                    warehouseByUser.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    warehouseByUser.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    warehouseByUser.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    // Parses the timestamp with the same LongSqlDateTime format that Insert and
                    // Update write.
                    warehouseByUser.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    warehouseByUserList.add(warehouseByUser);
                } while(cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la asociación de la bodega con el producto");
        } finally {
            // Closes the cursor on both the success and the failure path; the null check covers
            // rawQuery throwing before a cursor exists.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return warehouseByUserList;
    }
}
