/*
 * Keeps the CompanyFilesByUsers link table, which ties a company file to a company and a username,
 * in step with incoming data and reads it back. Each public method opens its own SqlProvider,
 * passes it to an overload that takes an open SqlProvider, logs any failure through it and closes
 * it in finally. Sync instead runs every change on one shared provider inside a single
 * transaction. All three columns together are the match key for update, delete and lookup, so a
 * row is found only when all three agree.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFileByUser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CompanyFileByUserProvider {

    private static final String TABLE       = "CompanyFilesByUsers";
    private static final String LOG_TAG     = "CompanyFileByUserProvider";

    //Instance variable
    private Context context;

    //**********************************************************************************************
    public CompanyFileByUserProvider(Context context) {
        // Kept so each public call can open a fresh SqlProvider and so Sync can build a
        // LogProvider after its own provider is closed.
        this.context = context;
    }

    //**********************************************************************************************
    //Trans
    public void Sync(List<CompanyFileByUser> companyFileByUsers) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        String errorMessage = "";
        try {

            // Begun before the loop so that a failure on any item rolls back every item already
            // applied in this call.
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (CompanyFileByUser companyFileByUser : companyFileByUsers){

                // Action matching is exact and case-sensitive, so any other value such as "insert"
                // is passed over without error; a null action throws here and aborts the whole
                // batch.
                if(companyFileByUser.getAction().equals("Insert")) {
                    //INSERT
                    Insert(sqlProvider, companyFileByUser);
                }
                else if(companyFileByUser.getAction().equals("Update")) {
                    //UPDATE
                    Update(sqlProvider, companyFileByUser);
                }
                else if(companyFileByUser.getAction().equals("Delete")) {
                    //DELETE
                    Delete(sqlProvider, companyFileByUser);
                }
            }

            // Reached only when no item threw; endTransaction in finally then commits, and
            // otherwise it rolls back.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception ex) {
            // An exception may carry no message, so toString keeps the text non-empty and the
            // length check below still sees the failure.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        //Log only after the transaction has been closed
        if(errorMessage.length() > 0){
            // The detailed text goes only to the log; the caller receives a fixed sync error with
            // no SQL detail.
            new LogProvider(context).InsertTransactionalLog("CompanyFileByUserProvider>Sync>" + errorMessage, "E");
            throw new Exception("No se logró realizar la sincronización de archivos asociados al usuario");
        }
    }

    //**********************************************************************************************
    //INSERT
    public void Insert(CompanyFileByUser companyFileByUser) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            Insert(sqlProvider, companyFileByUser);
        }
        catch (Exception ex) {
            // Logs the prefixed detail chain, then throws a fixed message so callers never see the
            // underlying error text.
            sqlProvider.InsertLog("CompanyFileByUserProvider>Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
        finally {
            sqlProvider.Close();
        }
    }

    public void Insert(SqlProvider sqlProvider, CompanyFileByUser companyFileByUser) throws Exception {

        ContentValues values = new ContentValues();
        //CompanyFileByUser
        try {
            //CompanyFileByUser values
            values.put("CompanyFileID", companyFileByUser.getCompanyFileId());
            values.put("CompanyID", companyFileByUser.getCompanyId());
            values.put("Username", companyFileByUser.getUsername());
            //END CompanyFileByUser values

            sqlProvider.Insert(TABLE, values);

        }catch (Exception ex){
            // The location prefix lets the log written by Sync or a public method show which step
            // failed.
            throw new Exception("CompanyFileByUserProvider>Insert>" + ex.getMessage());
        }
        //END CompanyFileByUser
    }

    //**********************************************************************************************
    //UPDATE
    public void Update(CompanyFileByUser companyFileByUser) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Update(sqlProvider, companyFileByUser);
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileByUserProvider>Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally {
            sqlProvider.Close();
        }

    }

    public void Update(SqlProvider sqlProvider, CompanyFileByUser companyFileByUser) throws Exception {

        ContentValues values = new ContentValues();
        long r;
        try {
            //CompanyFileByUser values
            values.put("CompanyID", companyFileByUser.getCompanyId());
            values.put("Username", companyFileByUser.getUsername());
            // The key columns are also the only values written, so a matching row is rewritten
            // with the same data and the call mainly reveals whether the row exists.
            values.put("CompanyFileID", companyFileByUser.getCompanyFileId());
            //END CompanyFileByUser values

            //UPDATE
            r = sqlProvider.Update(TABLE, values, "CompanyFileID = ? and CompanyID = ? and Username = ?",
                    companyFileByUser.getCompanyFileId(), companyFileByUser.getCompanyId(), companyFileByUser.getUsername());

            // No row matched all three keys, so the link is inserted instead and Update acts as an
            // upsert; for example, a new user for an existing file gets a fresh row.
            if(r == 0)
                Insert(sqlProvider, companyFileByUser);
        }
        catch (GeneralException ex){
            // GeneralException is rethrown as is so its own message is not wrapped in the location
            // prefix.
            throw ex;
        }
        catch (Exception ex){
            throw new Exception("CompanyFileByUserProvider>Update>" + ex.getMessage());
        }
    }

    //**********************************************************************************************
    //DELETE
    public void Delete(CompanyFileByUser companyFileByUser) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            Delete(sqlProvider, companyFileByUser);
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileByUserProvider>Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally {
            sqlProvider.Close();
        }
    }

    public void Delete(SqlProvider sqlProvider, CompanyFileByUser companyFileByUser) throws Exception {
        try {
            // Removes only rows matching all three values; when nothing matches, nothing is
            // deleted.
            sqlProvider.Delete(TABLE, "CompanyFileID = ? and CompanyID = ? and Username = ?",
                    companyFileByUser.getCompanyFileId(),
                    companyFileByUser.getCompanyId(),
                    companyFileByUser.getUsername());
        }
        catch (Exception ex) {
            throw new Exception("CompanyFileByUserProvider>Delete>" + ex.getMessage());
        }
    }

    //**********************************************************************************************
    public static void DeleteAll(SQLiteDatabase sqlDb) throws Exception {
        //All items
        try {
            // Static and given a raw SQLiteDatabase, so it runs on whatever connection or
            // transaction the caller holds; the null where clause removes every row of the table.
            if (sqlDb.delete(TABLE, null, new String[]{}) == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        }
        catch (Exception ex) {
            throw new Exception("No se pudo eliminar las aplicaciones: CompanyFileByUserProvider>DeleteAll>" + ex.getMessage());
        }
        //END All items
    }


    //**********************************************************************************************
    private CompanyFileByUser GetByPK(SqlProvider sqlProvider, CompanyFileByUser companyFileByUser) throws Exception {
        // Returns the first row matching all three keys. An empty result raises GeneralException,
        // which passes out unchanged, while other failures are logged and replaced by a generic
        // message.
        try {
            List<CompanyFileByUser> companyFileByUserList = GetBy(sqlProvider, "CompanyFileID = ? and CompanyID = ? and Username = ?",
                    companyFileByUser.getCompanyFileId(), companyFileByUser.getCompanyId(), companyFileByUser.getUsername());
            if (companyFileByUserList.size() > 0)
                return companyFileByUserList.get(0);
            else
                throw new GeneralException("No se encontró el archivo asociado al usuario");

        }
        catch (GeneralException ex){
            throw ex;
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileByUserProvider>GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el archivo asociado al usuario");
        }
    }

    //**********************************************************************************************
    private List<CompanyFileByUser> GetBy(SqlProvider sqlProvider, String where, String... whereArgs) throws Exception {
        List<CompanyFileByUser> companyFileByUsers = new ArrayList<>();
        Cursor cursor = null;
        CompanyFileByUser companyFileByUser;

        try {
            // The caller's where text is appended as is, and each ? in it is bound in order from
            // whereArgs; for example, three keys need three placeholders.
            StringBuilder sql = new StringBuilder(
                    " SELECT *" +
                            " FROM "+ TABLE + " where "+ where);

            cursor = sqlProvider.sQLiteDatabase.rawQuery( sql.toString() , whereArgs);
            // moveToFirst is false for an empty result, so the method then returns an empty list
            // rather than null.
            if (cursor.moveToFirst()) {
                do {
                    companyFileByUser = new CompanyFileByUser();

                    companyFileByUser.setCompanyFileId(cursor.getString(cursor.getColumnIndex("CompanyFileID")));
                    companyFileByUser.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    companyFileByUser.setUsername(cursor.getString(cursor.getColumnIndex("Username")));

                    companyFileByUsers.add(companyFileByUser);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileByUserProvider>GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) archivo(s)");
        }
        finally {
            // Closes the cursor on both success and failure; the provider stays open because the
            // caller owns it.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return companyFileByUsers;
    }
    //**********************************************************************************************

}
