/*
 * Stores the company files a client receives, queues each newly inserted file for download and
 * tracks per-file flags for local availability and e-mail sending. Rows arrive either through
 * Sync, which applies a batch of Insert, Update and Delete actions in one transaction, or through
 * single-item public methods that each open and close their own SqlProvider. An insert also writes
 * a Pending DownloadManager entry on the same provider, and UpdateDownloadSuccessfully later marks
 * the file as local and removes that entry. Reads join CompanyFilesByUsers so only files linked to
 * a given user come back, and every read is mapped by one cursor routine.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CompanyFile;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CompanyFileProvider {

    private static final String TABLE = "CompanyFiles";
    private static final String LOG_TAG = "CompanyFileProvider";

    //Instance variable
    private Context context;

    //**********************************************************************************************
    public CompanyFileProvider(Context context) {
        // Used to open a new SqlProvider for each public call and to build the
        // DownloadManagerProvider and LogProvider instances.
        this.context = context;
    }

    //**********************************************************************************************
//**********************************************************************************************
    //Trans
    public void Sync(List<CompanyFile> companyFiles, String downloadFilesPath) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        String errorMessage = "";
        try {

            // Begun before the loop so the file rows and download entries written for every item
            // commit or roll back together.
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (CompanyFile companyFile : companyFiles){

                // Actions match exactly and case-sensitively, and unknown values are skipped; a
                // null action aborts the batch. The Delete branch passes only the id, with no call
                // to the link table or the download manager.
                if(companyFile.getAction().equals("Insert")) {
                    //INSERT
                    Insert(sqlProvider, downloadFilesPath, companyFile);
                }
                else if(companyFile.getAction().equals("Update")) {
                    //UPDATE
                    Update(sqlProvider, downloadFilesPath, companyFile);
                }
                else if(companyFile.getAction().equals("Delete")) {
                    //DELETE
                    Delete(sqlProvider, companyFile.getCompanyFileId());
                }
            }

            // Reached only when no item threw; endTransaction then commits instead of rolling
            // back.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception ex) {
            // Falls back to toString so an exception without a message still leaves non-empty text
            // for the check below.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        //Log only after the transaction has been closed
        if(errorMessage.length() > 0){
            // The detail goes to a LogProvider, and the caller receives only a generic sync error.
            new LogProvider(context).InsertTransactionalLog("CompanyFileProvider>Sync>" + errorMessage, "E");
            throw new Exception("No se logró realizar la sincronización de archivos");
        }
    }

    //**********************************************************************************************
    //INSERT
    public void Insert(String downloadFilesPath, CompanyFile companyFile) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            Insert(sqlProvider, downloadFilesPath, companyFile);
        }
        catch (Exception ex) {
            // Logs the prefixed detail and throws a fixed message; the provider is closed in
            // finally either way.
            sqlProvider.InsertLog("CompanyFileProvider>Insert>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
        finally {
            sqlProvider.Close();
        }
    }

    public void Insert(SqlProvider sqlProvider, String downloadFilesPath, CompanyFile companyFile) throws Exception {

        // Writes the file row and then its download entry on the caller's provider, so inside Sync
        // a failed download entry also undoes the file row. The entry is keyed by the file id,
        // carries the download path and filename, and starts as Pending;
        // UpdateDownloadSuccessfully removes it by the same id.
        ContentValues values = new ContentValues();
        //CompanyFile
        try {
            //CompanyFile values
            values.put("CompanyFileID", companyFile.getCompanyFileId());
            values.put("CompanyID", companyFile.getCompanyId());
            values.put("Name", companyFile.getName());
            values.put("Filename", companyFile.getFilename());
            values.put("CompanyFileTypeID", companyFile.getCompanyFileTypeId());
            //END CompanyFile values

            sqlProvider.Insert(TABLE, values);
            //END CompanyFile

            //Downloadmanager
            //Enviar archivo al administrador para descargar e indicar su descarga exitosa mas adelante
            new DownloadManagerProvider(context).Insert(sqlProvider, new DownloadManager(
                    companyFile.getCompanyFileId(),
                    EnumAndConst.DownloadManagerTypes.CompanyFiles,
                    downloadFilesPath,
                    companyFile.getCompanyId(),
                    "",
                    companyFile.getFilename(),
                    EnumAndConst.DownloadManagerStatus.Pending
            ));

        }catch (Exception ex){
            // A failure from either the table insert or the download entry is wrapped with this
            // location so the caller's log shows where it came from.
            throw new Exception("CompanyFileProvider>Insert>" + ex.getMessage());
        }
    }

    //**********************************************************************************************
    //UPDATE
    public void Update(String downloadFilesPath, CompanyFile companyFile) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Update(sqlProvider, downloadFilesPath, companyFile);
        }
        catch (Exception ex) {
            // Logs the prefixed detail and throws a fixed message, keeping the SQL detail away
            // from the caller.
            sqlProvider.InsertLog("CompanyFileProvider>Update>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally {
            sqlProvider.Close();
        }

    }

    public void Update(SqlProvider sqlProvider, String downloadFilesPath, CompanyFile companyFile) throws Exception {

        // CompanyFileID is the only key and is not among the written values, so it never changes;
        // the other four columns are overwritten.
        ContentValues values = new ContentValues();
        long r;
        try {
            //CompanyFile values
            values.put("CompanyID", companyFile.getCompanyId());
            values.put("Name", companyFile.getName());
            values.put("Filename", companyFile.getFilename());
            values.put("CompanyFileTypeID", companyFile.getCompanyFileTypeId());
            //END CompanyFile values

            //UPDATE
            r = sqlProvider.Update(TABLE, values,"CompanyFileID = ?", companyFile.getCompanyFileId());

            // Nothing matched the id, so the file is inserted, which also queues its download. An
            // existing file that is updated gets no new download entry, even if its Filename
            // changed.
            if(r == 0){
                Insert(sqlProvider, downloadFilesPath, companyFile);
            }
        }
        catch (GeneralException ex){
            // GeneralException keeps its original message instead of being wrapped.
            throw ex;
        }
        catch (Exception ex){
            throw new Exception("CompanyFileProvider>Update>" + ex.getMessage());
        }
    }

    //**********************************************************************************************
    public void UpdateIsToSendEmail(String companyFileId, boolean isToSendEmail) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {
            ContentValues values = new ContentValues();
            // ContentValues stores the boolean as 1 or 0, which GetUsingQuery reads back by
            // comparing the text with "1"; an id that matches no row updates nothing.
            values.put("__isToSendEmail", isToSendEmail);
            sqlProvider.Update(TABLE, values, "CompanyFileID = ?", companyFileId);
        }
        catch (Exception ex){
            sqlProvider.InsertLog("CompanyFileProvider>UpdateIsToSendEmail>" + ex.getMessage(), "E");
            throw new Exception("No se actualizó el archivo para indicar que se enviará por correo");
        }
        finally {
            sqlProvider.Close();
        }
    }

    //**********************************************************************************************
    public void UpdateDownloadSuccessfully(String companyFileId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {
            ContentValues values = new ContentValues();
            // Marks the file as available locally, then removes its download entry by the same id;
            // both statements run on one provider with no transaction of their own.
            values.put("__isLocalFilename", true);
            sqlProvider.Update(TABLE, values, "CompanyFileID = ?", companyFileId);

            new DownloadManagerProvider(context).Delete(sqlProvider, companyFileId);
        }
        catch (Exception ex){
            throw new Exception("No se logró actualizar el indicador");
        }
        finally {
            sqlProvider.Close();
        }
    }

    //**********************************************************************************************
    //DELETE
    public void Delete(String companyFileId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            Delete(sqlProvider, companyFileId);
        }
        catch (Exception ex) {
            // Logs the prefixed detail and reports a fixed message to the caller.
            sqlProvider.InsertLog("CompanyFileProvider>Delete>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally {
            sqlProvider.Close();
        }
    }

    public void Delete(SqlProvider sqlProvider, String companyFileId) throws Exception {
        try {
            // Deletes by id only; nothing else is touched here.
            sqlProvider.Delete(TABLE, "CompanyFileID = ?", companyFileId);
        }
        catch (Exception ex) {
            throw new Exception("CompanyFileProvider>Delete>" + ex.getMessage());
        }
    }

    //**********************************************************************************************
    public static void DeleteAll(SQLiteDatabase sqlDb) throws Exception {
        //All items
        try {
            // Static and given a raw SQLiteDatabase so it runs on the caller's connection; the
            // null where clause removes every file row.
            if (sqlDb.delete(TABLE, null, new String[]{}) == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        }
        catch (Exception ex) {
            throw new Exception("No se pudo eliminar las aplicaciones: CompanyFileProvider>DeleteAll>" + ex.getMessage());
        }
        //END All items
    }

    //**********************************************************************************************
    public List<CompanyFile> GetAllFilesToSendEmail(String companyId, String username) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            // Trimmed and upper-cased to match UPPER(CF.Username), so " user1 " finds a stored
            // "User1"; only the argument is trimmed, so stored names with surrounding spaces do
            // not match.
            username = (username != null) ? username.trim().toUpperCase() : null;

            // A null username returns an empty list without running a query.
            if(username != null){
                // The inner join keeps only files of this company that are linked to the user and
                // whose e-mail flag is 1.
                return GetUsingQuery(sqlProvider, "SELECT C.* FROM CompanyFiles C"
                        + " INNER JOIN CompanyFilesByUsers CF"
                        + " ON C.CompanyFileID = CF.CompanyFileID"
                        + " WHERE C.CompanyID = ? and C.__isToSendEmail = 1 and UPPER(CF.Username) = ?", new String[]{companyId, username});
            }
            else
            {
                return new ArrayList<>();
            }
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileProvider>GetAllFilesToSendEmail>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener los registros de archivos");
        }
        finally {
            sqlProvider.Close();
        }
    }

    //**********************************************************************************************
    private CompanyFile GetByPK(SqlProvider sqlProvider, String companyFileId) throws Exception {
        // Returns the first file with the id. If none is found it raises GeneralException, passed
        // out unchanged, while other failures are logged and replaced.
        try {
            List<CompanyFile> companyFiles = GetBy(sqlProvider, "CompanyFileID = ?", companyFileId);
            if (companyFiles.size() > 0)
                return companyFiles.get(0);
            else
                throw new GeneralException("No se encontró el archivo solicitado");
        }
        catch (GeneralException ex){
            throw ex;
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog("CompanyFileProvider>GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el archivo");
        }
    }

    //**********************************************************************************************
    public List<CompanyFile> GetAllByType(String companyId, String fileTypeId, String username) throws Exception {
        // Unlike GetAllFilesToSendEmail there is no null check, so a null username fails in trim
        // and ends as the generic error after logging; the join limits results to files linked to
        // the trimmed, upper-cased username.
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            //param
            username = username.trim().toUpperCase();
            //End param

            return GetUsingQuery(sqlProvider, "SELECT C.* FROM CompanyFiles C"
            + " INNER JOIN CompanyFilesByUsers CF"
            + " ON C.CompanyFileID = CF.CompanyFileID"
            + " WHERE C.CompanyID = ? and CompanyFileTypeID = ? and UPPER(CF.Username) = ?", new String[]{companyId, fileTypeId, username});
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog("CompanyFileProvider>GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el archivo");
        }
        finally {
            sqlProvider.Close();
        }
    }

    //**********************************************************************************************
    private List<CompanyFile> GetBy(SqlProvider sqlProvider, String where, String... whereArgs) throws Exception {
        try {
            // The where text is appended as is, and each ? in it is bound from whereArgs in order.
            return GetUsingQuery(sqlProvider," SELECT * FROM CompanyFiles Where "+ where, whereArgs);
        } catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileProvider>GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) archivo(s)");
        }
    }

    //**********************************************************************************************
    private List<CompanyFile> GetUsingQuery(SqlProvider sqlProvider, String sql) throws Exception {
        try {
            // Passes an empty argument array, so the SQL must contain no placeholders.
            return GetUsingQuery(sqlProvider, sql, new String[]{});
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileProvider>GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) archivo(s)");
        }
    }

    //**********************************************************************************************
    private List<CompanyFile> GetUsingQuery(SqlProvider sqlProvider, String sql, String[] whereArgs) throws Exception {
        List<CompanyFile> companyFiles = new ArrayList<>();
        Cursor cursor = null;
        CompanyFile companyFile;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery( sql , whereArgs);
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    companyFile = new CompanyFile();

                    companyFile.setCompanyFileId(cursor.getString(cursor.getColumnIndex("CompanyFileID")));
                    companyFile.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    companyFile.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    companyFile.setFilename(cursor.getString(cursor.getColumnIndex("Filename")));
                    companyFile.setCompanyFileId(cursor.getString(cursor.getColumnIndex("CompanyFileID")));

                    // A NULL flag column leaves the entity's default untouched; otherwise only the
                    // text "1" gives true, so 0 gives false.
                    if(cursor.getString(cursor.getColumnIndex("__isLocalFilename")) != null){
                        if(cursor.getString(cursor.getColumnIndex("__isLocalFilename")).equals("1"))
                            companyFile.set__isLocalFilename(true);
                        else
                            companyFile.set__isLocalFilename(false);
                    }

                    // Read the same way as the local-file flag, matching the 1 or 0 written by
                    // UpdateIsToSendEmail and ClearAllIsToSendEmail.
                    if(cursor.getString(cursor.getColumnIndex("__isToSendEmail")) != null){
                        if(cursor.getString(cursor.getColumnIndex("__isToSendEmail")).equals("1"))
                            companyFile.set__isToSendEmail(true);
                        else
                            companyFile.set__isToSendEmail(false);
                    }

                    companyFiles.add(companyFile);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            sqlProvider.InsertLog("CompanyFileProvider>GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) archivo(s)");
        }
        finally {
            // Closes the cursor on every path; the provider belongs to the caller and stays open.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return companyFiles;
    }

    //**********************************************************************************************
    public void ClearAllIsToSendEmail(String companyId) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {
            ContentValues values=new ContentValues();
            values.put("__isToSendEmail",false);
            // Clears the e-mail flag on every file of the company whatever the user, undoing
            // UpdateIsToSendEmail in bulk.
            sqlProvider.Update(TABLE, values, "CompanyID = ?", companyId);
        }
        catch(Exception ex)
        {
            sqlProvider.InsertLog("CompanyFileProvider>ClearAllIsToSendEmail>" + ex.getMessage(), "E");
            throw new Exception("No se logró quitar la selección de envío de archivos por correo");
        }
        finally
        {
            sqlProvider.Close();
        }
    }
}
