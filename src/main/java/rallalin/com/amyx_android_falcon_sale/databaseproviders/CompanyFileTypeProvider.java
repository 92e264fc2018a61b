/*
 * Stores and reads company file type rows in one local SQLite table, keyed by file type ID and
 * filterable by company ID. Sync applies a batch of insert, update and delete actions inside a
 * single database transaction, so the batch is kept or rolled back as a whole. The public
 * single-record methods each open their own SqlProvider, delegate to an overload that takes an
 * open SqlProvider, log any failure, rethrow a generic Spanish message and close the connection.
 * The helper overloads never close the connection and prefix errors with LOG_TAG and the method
 * name, so the outer caller logs the whole trace. Reads go through GetBy, which appends a
 * caller-supplied WHERE clause to a SELECT and maps each cursor row to an entity.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFileType;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CompanyFileTypeProvider {

    private Context context;
    private static final String LOG_TAG = "CompanyFileTypeProvider";
    private static final String TABLE = "CompanyFileTypes";

    public CompanyFileTypeProvider(Context c) {
        context = c;
    }

//[Transactional process]
    public void Sync(List<CompanyFileType> list) throws Exception {
        // Stays empty on success; it is filled in the catch so logging and the rethrow happen only
        // after the transaction is ended and the connection closed.
        String errorMessage = "";
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();
            for (CompanyFileType companyFileType : list) {
                // Any action other than these three strings is skipped without error; a null
                // action throws here and rolls back the whole batch.
                if (companyFileType.getAction().equals("Insert")) {
                    Insert(sqlProvider, companyFileType);
                } else if (companyFileType.getAction().equals("Update")) {
                    Update(sqlProvider, companyFileType);
                } else if (companyFileType.getAction().equals("Delete")) {
                    Delete(sqlProvider, companyFileType.getCompanyFileTypeId());
                }
            }
            // Reached only if every action succeeded; if it is skipped, endTransaction in the
            // finally rolls back every write made earlier in the loop.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }
        if (errorMessage.length() > 0) {
            // Logged through a separate LogProvider because sqlProvider is already closed at this
            // point.
            new LogProvider(context).InsertTransactionalLog(LOG_TAG + ">Sync>" + errorMessage, "E");
            throw new Exception("No se logró realizar la sincronización de tipos de archivos");
        }
    }

//[Non-Transactional process]
    public void Insert(CompanyFileType companyFileType) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            Insert(SQLProvider, companyFileType);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            SQLProvider.Close();
        }
    }

    /**
     * Uses the caller's open connection and leaves closing it to the caller, so it can run inside
     * Sync's transaction.
     */
    public void Insert(SqlProvider SQLProvider, CompanyFileType companyFileType) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("CompanyFileTypeID", companyFileType.getCompanyFileTypeId());
            values.put("CompanyID", companyFileType.getCompanyId());
            values.put("Name", companyFileType.getName());
            SQLProvider.Insert(TABLE, values);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    public void Update(CompanyFileType companyFileType) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            Update(SQLProvider, companyFileType);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            SQLProvider.Close();
        }
    }

    //[Helper]
    public void Update(SqlProvider SQLProvider, CompanyFileType companyFileType) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("CompanyID", companyFileType.getCompanyId());
            values.put("Name", companyFileType.getName());
            // Update returns the number of affected rows. Zero means no local row has this ID, so
            // the record is inserted instead. For example, an update for ID 7 that is not stored
            // locally becomes an insert of row 7.
            long result = SQLProvider.Update(TABLE, values, 
		"CompanyFileTypeID = ?", companyFileType.getCompanyFileTypeId());
            if (result == 0) {
                Insert(SQLProvider, companyFileType);
            }
        } catch (GeneralException e) {
            // A GeneralException passes through unchanged so its message is kept; other errors get
            // the LOG_TAG>Update> prefix.
            throw e;
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Update>" + e.getMessage());
        }
    }

    public void Delete(String id) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            Delete(SQLProvider, id);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            SQLProvider.Close();
        }
    }

    //[Helper]
    public void Delete(SqlProvider sqlProvider, String companyFileTypeId) throws Exception {
        try {
            sqlProvider.Delete(TABLE, 
		"CompanyFileTypeID = ?", companyFileTypeId);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Delete>" + e.getMessage());
        }
    }

    /**
     * Static and given a raw SQLiteDatabase, so it can run on a caller's connection without a
     * provider instance; a null where clause makes delete remove every row.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        try {
            long result = sqLiteDatabase.delete(TABLE, null, new String[]{});
            if (result == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        } catch (Exception e) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + e.getMessage());
        }
    }

    public List<CompanyFileType> GetAll(String CompanyID) throws Exception {
        List<CompanyFileType> list = new ArrayList<>();
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            // Returns an empty list when the company has no file types.
            list = GetBy(SQLProvider, "CompanyID = ?", CompanyID);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el (los) tipo(s) de archivo(s)");
        } finally {
            SQLProvider.Close();
        }
        return list;
    }

    /**
     * A missing row raises GeneralException, which is rethrown as is; any other failure is logged
     * and replaced with a generic message.
     */
    private CompanyFileType GetByPK(SqlProvider sqlProvider, String id) throws Exception {
        try {
            List<CompanyFileType> list = GetBy(sqlProvider, 
		"CompanyFileTypeID = ?", id);
            if (list.size() > 0)
                return list.get(0);
            else
                throw new GeneralException("No se encontró el archivo solicitado");
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el archivo");
        }
    }

    /**
     * strWhere is concatenated into the SQL text, so it must come from code; values go through the
     * ? placeholders and are bound from args in order.
     */
    private List<CompanyFileType> GetBy(SqlProvider SQLProvider, String strWhere, String... args) throws Exception {
        List<CompanyFileType> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String strQuery = " SELECT * " +
                    " FROM " + TABLE +
                    " where " + strWhere;
            cursor = SQLProvider.sQLiteDatabase.rawQuery(strQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    CompanyFileType item = new CompanyFileType();
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter.
                    item.setCompanyFileTypeId(cursor.getString(cursor.getColumnIndex("CompanyFileTypeID")));
                    item.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    item.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) tipo(s) de archivo(s)");
        } finally {
            // Closes the cursor whether or not mapping failed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
