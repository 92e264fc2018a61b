/*
 * Keeps the local CashBoxes table in step with a sync source and offers single-box reads and
 * writes. Public methods either open and close their own SqlProvider or reuse one passed in. Sync
 * applies a batch of Insert, Update and Delete actions in one transaction, GetToPush selects
 * locally versioned rows to upload, and GetNextOrderNumber increments a box's counter. Inserts and
 * sync-driven updates stamp timestamps and store a null __version, and updates from sync are
 * applied only when the incoming timestamp is newer than the stored one. The UUID set through
 * SetUUID is shared state that decides which timestamp source is used.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CashBox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashBoxProvider
{
    private static final String LOG_TAG = "CashBoxProvider";

    private static final String TABLE = "CashBoxes";

    /**
     * Transaction UUID compared, ignoring case, with each box's __uuidTransaction in Insert and
     * Update to choose between __updatedAtByUuid and __updatedAt.
     */
    private String UUID = "";

    /**
     * Each public method that takes no provider opens a fresh SqlProvider with this context.
     */
    private Context context;


    public CashBoxProvider(Context context) {

        this.context = context;
    }

    // Sync *************************************************************************************************************************
    public void Sync(List<CashBox> cashBoxes) throws Exception
    {
        SqlProvider provider = new SqlProvider(context);
        String message = "";

        try
        {
            // abre provider hace begin transaction

            provider.sQLiteDatabase.beginTransaction() ;

            // Each box is dispatched by its Action text; values other than Insert, Update or
            // Delete are skipped without error. Updates pass true, so the timestamp check against
            // the stored row applies.
            for(CashBox cashBox : cashBoxes)
            {
                if(cashBox.getAction().equals("Insert"))
                {
                    Insert(provider, cashBox);
                }
                else if(cashBox.getAction().equals("Update"))
                {
                    Update(provider, cashBox, true);
                }
                else if(cashBox.getAction().equals("Delete"))
                {
                    Delete(provider, cashBox.getCashBoxId());
                }
            }

            // Reached only when every action succeeds. Without it, endTransaction in the finally
            // block rolls back the whole batch, so one failing box leaves the table unchanged.
            provider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            // The error is held rather than thrown so the transaction can end and the provider
            // close before anything is logged.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally
        {
            provider.sQLiteDatabase.endTransaction();
            provider.Close();
        }

        if(message.length() > 0)
        {
            // Logging goes through a separate LogProvider after the provider is closed and the
            // transaction has ended; the caller receives only a generic message.
            LogProvider logProvider = new LogProvider(context);

            logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + message, "E");
            throw new Exception("No se logró realizar la sincronización de cajas");
        }
    }


    // Insert ***********************************************************************************************************************
    public void Insert(CashBox cashBox) throws Exception
    {
        // Standalone insert: opens its own provider, logs any failure and replaces it with a
        // generic message.
        SqlProvider provider = new SqlProvider(context);

        try
        {
            Insert(provider, cashBox);
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
        finally
        {
            provider.Close();
        }
    }


    public void Insert(SqlProvider provider, CashBox cashBox) throws Exception
    {
        ContentValues values = new ContentValues();

        try
        {
            // Forcing the flag to true makes the timestamp branch below run on every insert, so
            // __createdAt and __updatedAt receive the same value and __version is stored as null.
            // Equal timestamps are what GetToPush later reads as an Insert.
            cashBox.set__isSyncProcess(true);

            values.put("CashBoxID", cashBox.getCashBoxId());
            values.put("CompanyID", cashBox.getCompanyId());

            if(cashBox.getCode() != null)
                values.put("Code", cashBox.getCode());
            else
                values.putNull("Code");

            values.put("Name", cashBox.getName());
            values.put("OrderNumber", cashBox.getOrderNumber());

            if(cashBox.getWarehouseId() != null)
                values.put("WarehouseID", cashBox.getWarehouseId());
            else
                values.putNull("WarehouseID");

            if(cashBox.getUsername() != null)
                values.put("Username", cashBox.getUsername());
            else
                values.putNull("Username");

            values.put("CompanyID", cashBox.getCompanyId());
            values.put("__uuidTransaction", cashBox.get__uuidTransaction());
            values.put("__isSyncProcess", cashBox.is__isSyncProcess());

            if(cashBox.is__isSyncProcess())
            {
                Date updatedAt = null;

                // The UUID-specific timestamp is used only when the box's transaction UUID matches
                // the one set through SetUUID (ignoring case) and a __updatedAtByUuid value
                // exists. Otherwise the box's own __updatedAt is taken.
                if(cashBox.get__uuidTransaction() != null && cashBox.get__uuidTransaction().toLowerCase().equals(UUID.toLowerCase()) && cashBox.get__updatedAtByUuid() != null)
                {
                    updatedAt = CustomDate.getUTCdatetimeAsDate(cashBox.get__updatedAtByUuid());
                }
                else
                {
                    updatedAt = cashBox.get__updatedAt();
                }

                values.put("__createdAt", CustomDate.ConvertDateToString(updatedAt, CustomDate.DateType.LongSqlDateTime));
                values.put("__updatedAt", CustomDate.ConvertDateToString(updatedAt, CustomDate.DateType.LongSqlDateTime));
                values.putNull("__version");
            }

            provider.Insert(TABLE, values);

            if(!cashBox.is__isSyncProcess())
            {
                // verify if was inserted during sync process

                ContentValues newValues = new ContentValues();
                newValues.put("CompanyID", cashBox.getCompanyId());
                newValues.put("__isSyncProcess", false);

                if (provider.Update(TABLE, newValues, "CompanyID = ? and __version is not null and julianday(__version) > julianday('now')", cashBox.getCompanyId()) > 0)
                {
                    // it was inserted during sync process

                    provider.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", cashBox.getCompanyId(), String.valueOf(cashBox.get__uuidTransaction()), EnumAndConst.TablesToSync.CashBoxes.toString());
                }
                else
                {
                    provider.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", cashBox.getCompanyId(), String.valueOf(cashBox.get__uuidTransaction()), EnumAndConst.TablesToSync.CashBoxes.toString());
                }
            }
        }
        catch (Exception ex)
        {
            // Errors come back prefixed with "CashBoxProvider>Insert>" for the calling wrapper or
            // Sync to log.
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }


    public void Update(SqlProvider provider, CashBox cashBox, boolean isSyncProcess) throws Exception
    {
        try
        {
            // The flag is set on the caller's object before delegating, so the chosen sync or
            // local path stays recorded on that CashBox afterwards.
            cashBox.set__isSyncProcess(isSyncProcess);

            Update(provider, cashBox);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }


    public void Update(CashBox cashBox, boolean isSyncProcess) throws Exception
    {
        // Like the standalone Insert, this owns and closes its provider and swaps errors for a
        // generic message after logging them.
        SqlProvider provider = new SqlProvider(context);

        try
        {
            cashBox.set__isSyncProcess(isSyncProcess);

            Update(provider, cashBox);
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            provider.Close();
        }
    }

    public String GetNextOrderNumber(SqlProvider provider, String cashBoxId, String uuid) throws Exception
    {
        String nextOrderNumber = null;

        try
        {
            // Despite the variable name, this is the full SELECT statement passed to
            // GetUsingQuery.
            String whereClause = "Select * From " + TABLE + " Where CashBoxID = ?";

            List<CashBox> cashBoxes = GetUsingQuery(provider, whereClause, cashBoxId);

            if(cashBoxes.size() > 0)
            {
                // Example: a stored OrderNumber of 41 yields "42", which is written back together
                // with the caller's uuid as the transaction UUID.
                nextOrderNumber = String.valueOf((cashBoxes.get(0).getOrderNumber() + 1));

                cashBoxes.get(0).setOrderNumber(Integer.parseInt(nextOrderNumber));
                cashBoxes.get(0).set__uuidTransaction(uuid);
                // Passing false takes the local path, so no timestamp comparison is made before
                // the new number is written.
                Update(provider, cashBoxes.get(0), false);

                return nextOrderNumber;
            }

            // Reached when no box has that ID; null tells the caller that nothing was incremented.
            return nextOrderNumber;
        }
        catch (Exception ex)
        {
            throw new Exception("No se logró realizar la actualización");
        }
    }

    /**
     * Shared by both public Update overloads. It writes all editable columns, applies the
     * timestamp check only on the sync path, and inserts the box when the UPDATE matches no row.
     */
    private void Update(SqlProvider provider, CashBox cashBox) throws Exception
    {
        try
        {
            ContentValues values = new ContentValues();

            values.put("CompanyID", cashBox.getCompanyId());

            if(cashBox.getCode() != null)
                values.put("Code", cashBox.getCode());
            else
                values.putNull("Code");

            values.put("Name", cashBox.getName());
            values.put("OrderNumber", cashBox.getOrderNumber());

            if(cashBox.getWarehouseId() != null)
                values.put("WarehouseID", cashBox.getWarehouseId());
            else
                values.putNull("WarehouseID");

            if(cashBox.getUsername() != null)
                values.put("Username", cashBox.getUsername());
            else
                values.putNull("Username");

            values.put("CompanyID", cashBox.getCompanyId());
            values.put("__uuidTransaction", cashBox.get__uuidTransaction());
            values.put("__isSyncProcess", cashBox.is__isSyncProcess());

            boolean valid = true;

            if(cashBox.is__isSyncProcess())
            {
                Date updatedAt = null;

                if(cashBox.get__uuidTransaction() != null && cashBox.get__uuidTransaction().toLowerCase().equals(UUID.toLowerCase()) && cashBox.get__updatedAtByUuid() != null)
                {
                    updatedAt = CustomDate.getUTCdatetimeAsDate(cashBox.get__updatedAtByUuid());
                }
                else
                {
                    updatedAt = cashBox.get__updatedAt();
                }

                // On the sync path the incoming timestamp becomes __updatedAt and __version is
                // cleared, just as in Insert.
                values.put("__updatedAt", CustomDate.ConvertDateToString(updatedAt, CustomDate.DateType.LongSqlDateTime));
                values.putNull("__version");

                // valida versiones

                try
                {
                    // Example: a stored __updatedAt of 10:00 with an incoming 10:05 is updated,
                    // while an incoming 10:00 or earlier leaves the row untouched, so equal
                    // timestamps never overwrite. GetByPK throws GeneralException when the row is
                    // missing; that is caught so valid stays true, the UPDATE then affects zero
                    // rows and Insert creates the row.
                    CashBox currentCashbox = GetByPK(provider, cashBox.getCashBoxId());

                    if(updatedAt.compareTo(currentCashbox.get__updatedAt()) > 0)
                    {
                        // actualiza

                        valid = true;
                    }
                    else
                    {
                        // no actualiza

                        valid = false;
                    }
                }
                catch (GeneralException gEx)
                {
                    // no existe en la tabla, se inserta al no encontrarse en la actualización
                }
            }

            if(valid)
            {
                // Matches by primary key only; zero affected rows means the box does not exist
                // locally yet.
                long affectedRows = provider.Update(TABLE, values, "CashBoxID = ?", cashBox.getCashBoxId());

                if (affectedRows == 0) // no fue encontrado en la tabla, se realiza el insert
                    Insert(provider, cashBox);
            }

            // On the local path this clears __isSyncProcess on the company's rows whose __version
            // lies in the future. Whether any row matched decides how the SyncHistory entry for
            // this company, uuid and table is removed: unconditionally, or only when its
            // CurrentVersionPush is still in the future.
            if(!cashBox.is__isSyncProcess())
            {
                // verify if was updated during sync process

                ContentValues newValues = new ContentValues();
                newValues.put("CompanyID", cashBox.getCompanyId());
                newValues.put("__isSyncProcess", false);

                if (provider.Update(TABLE, newValues, "CompanyID = ? and __version is not null and julianday(__version) > julianday('now')", cashBox.getCompanyId()) > 0)
                {
                    // it was updated during sync process

                    provider.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", cashBox.getCompanyId(), String.valueOf(cashBox.get__uuidTransaction()), EnumAndConst.TablesToSync.CashBoxes.toString());
                }
                else
                {
                    provider.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", cashBox.getCompanyId(), String.valueOf(cashBox.get__uuidTransaction()), EnumAndConst.TablesToSync.CashBoxes.toString());
                }
            }
        }
        catch(GeneralException gEx)
        {
            // GeneralException passes through unchanged; other errors are logged here and
            // re-thrown as they are.
            throw gEx;
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");
            throw ex;
        }
    }



    // Delete ***********************************************************************************************************************
    public void Delete(String cashBoxId) throws Exception
    {
        // Standalone delete with its own provider; failures are logged and replaced by a generic
        // message.
        SqlProvider provider = new SqlProvider(context);

        try
        {
            Delete(provider, cashBoxId);
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally
        {
            provider.Close();
        }
    }


    public void Delete(SqlProvider provider, String cashBoxId) throws Exception
    {
        String whereClause = "";

        try
        {
            whereClause = "CashBoxID = ?";

            // Deletes by primary key, so only the one box with this ID is affected.
            provider.Delete(TABLE, whereClause, cashBoxId);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    public static void DeleteAll(SQLiteDatabase db) throws Exception
    {
        try
        {
            // Static and taking a raw SQLiteDatabase, so it needs no SqlProvider or Context; the
            // null where clause removes every row in the table.
            long row = db.delete(TABLE, null, new String[]{});

            if(row == -1)
            {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        }
        catch (Exception ex)
        {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + ex.getMessage());
        }
    }


    // GetByPK **********************************************************************************************************************
    public CashBox GetByPK(SqlProvider provider, String cashBoxId) throws Exception
    {
        CashBox cashBox = null;

        try
        {
            String whereClause = "Select * From " + TABLE + " where CashBoxID = ?";

            List<CashBox> cashBoxes = GetUsingQuery(provider, whereClause, cashBoxId);

            // When several rows share the ID only the first is returned. No row raises
            // GeneralException, which Update treats as "not found" and answers by inserting.
            if(cashBoxes.size() > 0)
                cashBox = cashBoxes.get(0);
            else
                throw new GeneralException("No se encontró la caja solicitada");

            return cashBox;
        }
        catch(GeneralException gEx)
        {
            throw gEx;
        }
        catch(Exception ex)
        {
            throw new Exception(LOG_TAG + ">GetByPK>" + ex.getMessage());
        }
    }


    // GetByUsername ****************************************************************************************************************
    public CashBox GetByUsername(String companyId, String username) throws Exception
    {
        CashBox cashBox = null;
        SqlProvider provider = new SqlProvider(context);

        try
        {
            cashBox = GetByUsername(provider, companyId, username);

            return cashBox;
        }
        catch(GeneralException gEx)
        {
            throw gEx;
        }
        catch(Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">GetByUsername>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la caja solicitada");
        }
        finally
        {
            provider.Close();
        }
    }


    public CashBox GetByUsername(SqlProvider provider, String companyId, String username) throws Exception
    {
        CashBox cashBox = null;

        try
        {
            // Both sides are upper-cased, so the match ignores case; for example "cashier1" finds
            // a row stored as "CASHIER1".
            String whereClause = "Select * From " + TABLE + " where CompanyID = ? and Upper(Username) = ?";

            // username must be non-null, since toUpperCase is called on it before the query runs.
            List<CashBox> cashBoxes = GetUsingQuery(provider, whereClause, companyId, username.toUpperCase());

            if(cashBoxes.size() > 0)
                cashBox = cashBoxes.get(0);
            else
                throw new GeneralException("No se encontró la caja solicitada");

            return cashBox;
        }
        catch(GeneralException gEx)
        {
            throw gEx;
        }
        catch(Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">GetByUsername>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la caja solicitada");
        }
    }


    // Private Methods **************************************************************************************************************
    private List<CashBox> GetUsingQuery(SqlProvider provider, String whereClause, String... args) throws Exception
    {
        // The whereClause parameter is a complete SQL statement whose placeholders are bound in
        // order from args. Only the base columns and __updatedAt are mapped; Action, __createdAt
        // and __uuidTransaction stay unset on the returned boxes.
        List<CashBox> cashBoxes = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            cursor = provider.sQLiteDatabase.rawQuery(whereClause, args);

            if (cursor.moveToFirst())
            {
                do
                {
                    CashBox cashBox = new CashBox();

                    cashBox.setCashBoxId(cursor.getString(cursor.getColumnIndex("CashBoxID")));
                    cashBox.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    cashBox.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    cashBox.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    cashBox.setOrderNumber(cursor.getInt(cursor.getColumnIndex("OrderNumber")));
                    cashBox.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    cashBox.setUsername(cursor.getString(cursor.getColumnIndex("Username")));

                    // A null __updatedAt leaves the field unset instead of being passed to the
                    // date parser.
                    if(cursor.getString(cursor.getColumnIndex("__updatedAt")) != null)
                        cashBox.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    cashBoxes.add(cashBox);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(las) caja(s)");
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return cashBoxes;
    }

    // GetToPush ********************************************************************************************************************
    public List<CashBox> GetToPush(String companyId, String username) throws Exception
    {
        SqlProvider provider = new SqlProvider(context);
        List<CashBox> cashBoxes = new ArrayList<>();
        // Instance created only to read totalToPush, the batch size used both for StartSync and
        // for the LIMIT below.
        EnumAndConst enumAndConst = new EnumAndConst();
        Cursor cursor = null;

        try
        {
            String query = "";
            String whereClause = "";
            String newVersion = "";

            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(context);

            // Last pushed version for this company, user and table; null means nothing has been
            // pushed yet. username is used only in these SyncHistory calls and does not filter the
            // boxes.
            String currentVersion = syncHistoryProvider.GetCurrentVersionPush(provider, companyId, username, "CashBoxes");

            // StartSync returns the upper bound for this batch, so rows versioned later are left
            // for the next push.
            newVersion = syncHistoryProvider.StartSync(provider, companyId, username, "CashBoxes", "CompanyID", enumAndConst.totalToPush);

            List<String> queryArgs = new ArrayList<>();

            whereClause = " Where t.__version is not null and julianday(t.__version) <= julianday(?) and t.CompanyID = ? ";
            queryArgs.add(String.valueOf(newVersion));
            queryArgs.add(companyId);

            // Action is derived from the timestamps: equal __createdAt and __updatedAt means
            // Insert, and any other combination means Update.
            query = " SELECT " +
                    " case " +
                    "    when julianday(t.__createdAt) = julianday(t.__updatedAt) " +
                    "       then 'Insert' " +
                    "    when julianday(t.__updatedAt) > julianday(t.__createdAt) " +
                    "       then 'Update'" +
                    " else 'Update' end 'Action', " +
                    "t.* From CashBoxes t";

            // Example: with currentVersion 09:00 and newVersion 10:00, only rows versioned after
            // 09:00 and up to 10:00 are selected. On a first push, every versioned row up to 10:00
            // qualifies.
            if(currentVersion != null)
            {
                // not first sync

                query += whereClause + " and julianday(t.__version) > julianday(?) and t.__version is not null";
                queryArgs.add(currentVersion);
            }
            else
            {
                // first sync

                query += whereClause;
            }

            // Ascending version order with the totalToPush limit returns the oldest changes first,
            // one batch at a time.
            query += " order by julianday(t.__version) asc limit " + String.valueOf(enumAndConst.totalToPush);

            cursor = provider.sQLiteDatabase.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor.moveToFirst())
            {
                do
                {
                    CashBox cashBox = new CashBox();

                    cashBox.setAction(cursor.getString(cursor.getColumnIndex("Action")));

                    cashBox.setCashBoxId(cursor.getString(cursor.getColumnIndex("CashBoxID")));
                    cashBox.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    cashBox.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    cashBox.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    cashBox.setOrderNumber(cursor.getInt(cursor.getColumnIndex("OrderNumber")));
                    cashBox.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    cashBox.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    cashBox.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));

                    if(cursor.getString(cursor.getColumnIndex("__createdAt")) != null)
                        cashBox.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));

                    if(cursor.getString(cursor.getColumnIndex("__updatedAt")) != null)
                        cashBox.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    cashBoxes.add(cashBox);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">GetToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(las) caja(s)");
        }
        finally
        {
            // The cursor and then the provider are closed on both the success and failure paths.
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }

            provider.Close();
        }

        return cashBoxes;
    }


    // Methods ---------------------------------------------------------------------------------------------------------------------
    public void SetUUID(String uuid)
    {
        // Stored for later Insert and Update calls; it has to be set before Sync for the
        // UUID-specific timestamps to be chosen.
        UUID = uuid;
    }
}
