/*
 * Keeps warehouse rows in the local SQLite "Warehouses" table and joins them with stock-detail and
 * per-user assignment tables to report quantities per warehouse. Each public method that takes
 * only entity data opens its own SqlProvider, delegates to an overload that takes a SqlProvider,
 * logs failures and rethrows a generic message, then closes the connection in finally. The
 * SqlProvider overloads let Sync run many inserts, updates and deletes on one shared connection
 * inside a single transaction. Reads walk a cursor and copy each row into an entity by column
 * name.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Warehouse;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByStockItem;
import rallalin.com.amyx_android_falcon_sale.entities.WarehouseByStockItemByUser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class WarehouseProvider
{
    /**
     * Used by the single-table insert, update, delete and GetBy queries; the joined queries name
     * their tables literally.
     */
    private static final String TABLE = "Warehouses";
    /**
     * Each public call builds a fresh SqlProvider from this context rather than holding one open.
     */
    private Context context;
    /**
     * Prefixes log entries and wrapped exception messages in the form
     * "WarehouseProvider>Method>detail".
     */
    private static final String LOG_TAG = "WarehouseProvider";

    public WarehouseProvider(Context context)
    {
        this.context = context;
    }

    /**
     * Applies every change in the list inside one transaction: the first exception stops the loop,
     * setTransactionSuccessful is skipped and endTransaction rolls back all earlier changes, so a
     * partial sync is never kept. Action strings are compared exactly and case-sensitively; any
     * other value is skipped without error. An empty list commits an empty transaction.
     */
    public void Sync(List<Warehouse> warehouseList) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        String message = "";
        try
        {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for(Warehouse warehouse : warehouseList)
            {
                if(warehouse.getAction().equals("Insert"))
                {
                    Insert(sqlProvider, warehouse);
                }
                else if(warehouse.getAction().equals("Update"))
                {
                    Update(sqlProvider, warehouse);
                }
                else if(warehouse.getAction().equals("Delete"))
                {
                    Delete(sqlProvider, warehouse.getWarehouseId());
                }
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch(Exception ex)
        {
            // Some exceptions carry a null message; falling back to toString keeps message
            // non-empty, which is what triggers the log and rethrow below.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally
        {
            // endTransaction runs before Close so the transaction is finished on an open
            // connection, whether or not the loop succeeded.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // The error is logged only after the transaction has ended, so the log entry is not undone
        // by the rollback.
        if(message.length() > 0)
        {
            LogProvider logProvider = new LogProvider(context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + message, "E");
            throw new Exception("No se logró realizar la sincronización de bodegas");
        }
    }

    /**
     * Standalone insert on its own connection; a failure is logged through that same connection
     * before it is closed.
     */
    public void Insert(Warehouse warehouse) throws Exception
    {
        SqlProvider sql = new SqlProvider(context);
        try
        {
            Insert(sql, warehouse);
        }
        catch (Exception e)
        {
            sql.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
        finally
        {
            sql.Close();
        }
    }

    /**
     * Writes all five columns, with __updatedAt stored as text in the LongSqlDateTime format that
     * GetUsingQuery parses back. It does not log; it only prefixes the error with its origin and
     * leaves logging to the caller.
     */
    public void Insert(SqlProvider sql, Warehouse warehouse) throws Exception
    {
        ContentValues values = new ContentValues();
        try
        {
            values.put("WarehouseID", warehouse.getWarehouseId());
            values.put("CompanyID", warehouse.getCompanyId());
            values.put("Code", warehouse.getCode());
            values.put("Name", warehouse.getName());
            values.put("__updatedAt", CustomDate.ConvertDateToString(warehouse.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sql.Insert(TABLE, values);
        }
        catch (Exception e)
        {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    /**
     * Standalone update on its own connection, logged and closed like Insert.
     */
    public void Update(Warehouse warehouse) throws Exception
    {
        SqlProvider sql = new SqlProvider(context);
        try
        {
            Update(sql, warehouse);
        }
        catch (Exception e)
        {
            sql.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            sql.Close();
        }
    }

    /**
     * Acts as an upsert: when no row matches the id (affectedRows is 0), the warehouse is inserted
     * instead, so an "Update" for a warehouse the device never received still creates it.
     * CompanyID is left out of the update values, so an existing row keeps its company; only the
     * insert fallback sets it.
     */
    public void Update(SqlProvider sql, Warehouse warehouse) throws Exception
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("WarehouseID", warehouse.getWarehouseId());
            values.put("Code", warehouse.getCode());
            values.put("Name", warehouse.getName());
            values.put("__updatedAt", CustomDate.ConvertDateToString(warehouse.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            long affectedRows = sql.Update(TABLE, values, "WarehouseID = ?", warehouse.getWarehouseId());
            if(affectedRows == 0)
                Insert(sql, warehouse);
        }
        catch(GeneralException ex)
        {
            // A GeneralException is passed on unchanged so its own message survives; other errors
            // are wrapped with the tag prefix.
            throw ex;
        }
        catch (Exception e)
        {
            throw new Exception(LOG_TAG + ">Update>" + e.getMessage());
        }
    }

    /**
     * A not-found GeneralException from the inner GetByPK passes through with its message; any
     * other error is logged and replaced by a generic one.
     */
    public Warehouse GetByPK(String warehouseId) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {
            return GetByPK(sqlProvider, warehouseId);
        }
        catch(GeneralException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la bodega");
        }
        finally
        {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the company's warehouses that hold the stock item, with their quantities, lowest
     * quantity first. With withUserRestrictions the subquery keeps only warehouses assigned to
     * AccountManager.username, compared here without Upper, unlike the two username queries below.
     */
    public List<WarehouseByStockItem> GetByStockItemId(String companyId, String stockItemId, boolean withUserRestrictions) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        // The optional clause adds two placeholders, so args must grow in the same order:
        // companyId, stockItemId, then companyId and username.
        String sql = "Select w.WarehouseID, w.Name, wd.Quantity From Warehouses w Inner Join WarehousesDetails wd on w.WarehouseID = wd.WarehouseID where w.CompanyID = ? and wd.StockItemID = ? " +
                (!withUserRestrictions ? "" : " and w.WarehouseID in (Select WarehouseID From WarehousesByUsers Where WarehousesByUsers.CompanyID = ? and WarehousesByUsers.Username = ?) ") + " order by wd.Quantity asc";
        // String.valueOf keeps a missing username from failing the bind
        String[] args = !withUserRestrictions
                ? new String[]{ companyId, stockItemId }
                : new String[]{ companyId, stockItemId, companyId, String.valueOf(AccountManager.username) };

        // No matching rows yields this empty list, never null.
        List<WarehouseByStockItem> warehouseList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(sql, args);
            // moveToFirst is false on an empty result, so the do-while body only runs when at
            // least one row exists.
            if (cursor.moveToFirst())
            {
                do
                {
                    WarehouseByStockItem warehouse = new WarehouseByStockItem();
                    warehouse.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    warehouse.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    warehouse.setQuantity(cursor.getInt(cursor.getColumnIndex("Quantity")));
                    warehouseList.add(warehouse);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByStockItemId>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) bodega(s) y sus respectivas cantidades");
        } finally
        {
            // The cursor is closed before the connection it came from.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            sqlProvider.Close();
        }
        return warehouseList;
    }

    /**
     * Lists every stock item in every warehouse assigned to the user within the company, sorted by
     * item name. Both sides of the username comparison are uppercased, so "ana" matches a stored
     * "ANA". A null username fails inside the try and is logged and rethrown as the generic
     * message.
     */
    public List<WarehouseByStockItemByUser> GetAllStockItemsByUsername(String companyId, String username) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);

        List<WarehouseByStockItemByUser> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // Both Warehouses and StockItems have a Name column; the WarehouseName and
            // StockItemName aliases keep them apart so getColumnIndex finds each one.
            cursor = sqlProvider.sQLiteDatabase.rawQuery("Select w.WarehouseID, " +
                    "w.Name as WarehouseName, " +
                    "s.StockItemID, " +
                    "s.Name as StockItemName, " +
                    "wd.Quantity " +
                    "From Warehouses w " +
                    "Inner Join WarehousesDetails wd on w.WarehouseID = wd.WarehouseID " +
                    "Inner Join WarehousesByUsers wbu on w.WarehouseID = wbu.WarehouseID " +
                    "Inner Join StockItems s on s.StockItemID = wd.StockItemID " +
                    "where w.CompanyID = ? and " +
                    "wbu.CompanyID = ? and " +
                    "Upper(wbu.Username) = ? " +
                    "order by s.Name asc"
                , new String[]{ companyId, companyId, username.toUpperCase() });
            if (cursor.moveToFirst())
            {
                do
                {
                    WarehouseByStockItemByUser record = new WarehouseByStockItemByUser();
                    record.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    record.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    record.setStockItemName(cursor.getString(cursor.getColumnIndex("StockItemName")));
                    record.setWarehouseName(cursor.getString(cursor.getColumnIndex("WarehouseName")));
                    record.setQuantity(cursor.getInt(cursor.getColumnIndex("Quantity")));
                    list.add(record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetAllStockItemsByUsername>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los productos por bodega");
        } finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            sqlProvider.Close();
        }
        return list;
    }

    /**
     * Same result shape as GetByStockItemId with restrictions, but the username is passed in,
     * matched case-insensitively, and the assignment is applied through an inner join instead of a
     * subquery.
     */
    public List<WarehouseByStockItem> GetByStockItemIdAndUsername(String companyId, String stockItemId, String username) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);

        List<WarehouseByStockItem> warehouseList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = sqlProvider.sQLiteDatabase.rawQuery("Select w.WarehouseID, w.Name, wd.Quantity " +
                    "From Warehouses w " +
                    "Inner Join WarehousesDetails wd on w.WarehouseID = wd.WarehouseID " +
                    "Inner Join WarehousesByUsers wbu on w.WarehouseID = wbu.WarehouseID " +
                    "where w.CompanyID = ? and " +
                    "wd.StockItemID = ? and " +
                    "wbu.CompanyID = ? and " +
                    "Upper(wbu.Username) = ? " +
                    "order by wd.Quantity asc"
                , new String[]{ companyId, stockItemId, companyId, username.toUpperCase() });
            if (cursor.moveToFirst())
            {
                do
                {
                    WarehouseByStockItem warehouse = new WarehouseByStockItem();
                    warehouse.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    warehouse.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    warehouse.setQuantity(cursor.getInt(cursor.getColumnIndex("Quantity")));
                    warehouseList.add(warehouse);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByStockItemId>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) bodega(s) y sus respectivas cantidades");
        } finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            sqlProvider.Close();
        }
        return warehouseList;
    }

    /**
     * Works on the caller's connection and does not close it. Only the first matching row is
     * returned; an empty result raises GeneralException, which the callers rethrow as is so the
     * "not found" text reaches them.
     */
    public Warehouse GetByPK(SqlProvider sqlProvider, String warehouseId) throws Exception
    {
        try
        {
            List<Warehouse> list = GetBy(sqlProvider, "WarehouseID = ?", warehouseId);
            if (list.size() > 0)
                return list.get(0);
            else
                throw new GeneralException("No se encontró la bodega solicitada");
        }
        catch(GeneralException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la bodega solicitada");
        }
    }

    /**
     * Standalone delete on its own connection, logged and closed like Insert.
     */
    public void Delete(String warehouseId) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {
            Delete(sqlProvider, warehouseId);
        }
        catch (Exception e)
        {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally
        {
            sqlProvider.Close();
        }
    }

    /**
     * The result of sqlProvider.Delete is not checked here, and the error is only prefixed,
     * leaving logging to the caller.
     */
    public void Delete(SqlProvider sqlProvider, String warehouseId) throws Exception
    {
        try
        {
            sqlProvider.Delete(TABLE, "WarehouseID = ?", warehouseId);
        }
        catch (Exception e)
        {
            throw new Exception(LOG_TAG + ">Delete>" + e.getMessage());
        }
    }

    /**
     * Static and bound to a caller-supplied SQLiteDatabase, so it needs no Context. A null where
     * clause deletes every row of the table.
     */
    public static void DeleteAll(SQLiteDatabase database) throws Exception
    {
        try
        {
            long result = database.delete(TABLE, null, new String[]{});
            if(result == -1)
                throw new Exception("No se pudo eliminar las aplicaciones");
        }
        catch(Exception ex)
        {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }

    /**
     * The where clause is concatenated into the SQL text, so values must arrive only through ?
     * placeholders, and their count must equal whereArgs; GetByPK passes "WarehouseID = ?" with
     * one argument.
     */
    private List<Warehouse> GetBy(SqlProvider sql, String whereStatement, String... whereArgs) throws Exception
    {
        try
        {
            String query = " SELECT * FROM " + TABLE + " Where " + whereStatement;
            return GetUsingQuery(sql, query, whereArgs);
        }
        catch (Exception e)
        {
            sql.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) bodega(s)");
        }
    }

    /**
     * Relies on SELECT * because it reads all five columns by name. Closes its cursor but leaves
     * the provider open for the caller.
     */
    private List<Warehouse> GetUsingQuery(SqlProvider sql, String query, String[] whereArgs) throws Exception
    {
        List<Warehouse> list = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = sql.sQLiteDatabase.rawQuery(query, whereArgs);
            if (cursor.moveToFirst())
            {
                do
                {
                    Warehouse exercise = new Warehouse();
                    exercise.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    exercise.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    exercise.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    exercise.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    // Parses the text written by Insert and Update back into a date using the same
                    // LongSqlDateTime format.
                    exercise.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));
                    list.add(exercise);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            sql.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) bodega(s)");
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return list;
    }
}
