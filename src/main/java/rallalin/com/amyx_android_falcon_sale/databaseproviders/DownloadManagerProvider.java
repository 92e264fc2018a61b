/*
 * Keeps a per-account queue of download jobs in the DownloadManager table. It adds jobs, counts
 * and lists them, hands the next job to a worker, records status changes, and on success flags the
 * owning entity row and deletes the job. A job moves from Pending to Process in GetItemToDownload,
 * and one left in Process for more than five minutes is put back to Pending there. Methods that
 * take a SqlProvider work on the caller's connection and never close it; the rest open their own
 * SqlProvider and close it in finally. Failures are rethrown as a new Exception carrying a
 * user-facing message, some after being logged.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadManagerProvider
{
    /**
     * Prefix for log entries and for the message Insert rethrows, followed by ">MethodName>".
     */
    private static final String LOG_TAG = "DownloadManagerProvider";
    /**
     * Only used through concatenation; UpdateFixCompanies writes the table name literally, so a
     * rename must touch both.
     */
    private static final String TABLE = "DownloadManager";

    /**
     * Used to open a fresh SqlProvider or LogProvider inside the methods that manage their own
     * connection.
     */
    private Context context;

    public DownloadManagerProvider(Context context)
    {
        this.context = context;
    }

    /**
     * Uses the caller's connection and leaves it open. DateTime is stamped with the current time
     * rather than taken from the item. Failures are not logged here; the original message is kept
     * after the "DownloadManagerProvider>Insert>" prefix.
     */
    public void Insert(SqlProvider sqlProvider, DownloadManager item) throws Exception
    {

        ContentValues values = new ContentValues();
        try
        {
            values.put("ID", item.getId());
            values.put("TypeID", item.getTypeId());
            values.put("Url", item.getUrl());
            values.put("StatusID", item.getStatusId());
            values.put("AccountID", item.getAccountId());
            values.put("CompanyID", item.getCompanyId());
            values.put("CatalogID", item.getCatalogId());
            values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));

            // A job with an empty Url is skipped silently; a null Url fails in equals and surfaces
            // as the wrapped exception.
            if (!item.getUrl().equals(""))
            {
                sqlProvider.Insert(TABLE, values);
            }

        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }
    /**
     * Returns the number of jobs for the account in any status, or 0 when the cursor has no row.
     */
    public Integer GetTotal(String accountId) throws Exception
    {
        int result = 0;
        SqlProvider sqlProvider = new SqlProvider(this.context);
        Cursor cursor = null;
        try
        {
            String q = " SELECT Count(*) FROM " + TABLE + " Where AccountID = ?";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(q, new String[]{accountId});

            // Count(*) yields one row even for no matches, so a zero count comes back as 0 from
            // the column, not from the default.
            if (cursor.moveToFirst())
            {
                result = cursor.getInt(0);
            }

        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetTotal>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el total de archivos");
        }
        finally
        {
            sqlProvider.Close();
            // The cursor may still be null if rawQuery threw, hence the null check before closing.
            if(cursor != null && !cursor.isClosed()){

                cursor.close();
            }
        }
        return result;
    }
    /**
     * Same as the account count, restricted to one status; the bound values follow the placeholder
     * order, status first.
     */
    public Integer GetTotal(String accountId, String status) throws Exception
    {
        int result = 0;
        SqlProvider sqlProvider = new SqlProvider(this.context);
        Cursor cursor = null;
        try
        {
            String q = " SELECT Count(*) FROM " + TABLE + " Where StatusID = ? and AccountID = ?";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(q, new String[]{status,accountId});

            if (cursor.moveToFirst())
            {
                result = cursor.getInt(0);
            }

        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetTotal>" + ex.getMessage(), "E");
            throw new Exception("No se pudo obtener el total de archivos");
        }
        finally
        {
            sqlProvider.Close();

            if(cursor != null && !cursor.isClosed()){

                cursor.close();
            }
        }
        return result;
    }
    /**
     * Claims the next job for a worker, or returns null when nothing is Pending. First, stale
     * Process rows are re-queued; then up to ten oldest Pending rows are read and the first one
     * that can be switched to Process is returned. Each path through the loop body returns or
     * throws, so it runs at most once. Any failure is logged through LogProvider and replaced by a
     * generic exception.
     */
    public DownloadManager GetItemToDownload(String accountId) throws Exception
    {

        try
        {
            // If no update in the batch below succeeds, the last update error is thrown.
            while (true)
            {
                for (DownloadManager item : GetBy(" StatusID = ? and AccountID = ? order by Datetime", EnumAndConst.DownloadManagerStatus.Process.toString(), accountId))
                {
                    // Age in whole minutes: a row stamped 7 minutes ago gives diff 420000 ms,
                    // 420000 / 60000 = 7, so it is reset. At 5 min 59 s the floor is 5, which is
                    // not above 5, so it stays in Process.
                    long d = item.getDateTime().getTime();
                    double diff = (new Date().getTime() - d);
                    double minutes = Math.floor(diff / 60000);
                    ContentValues values = new ContentValues();
                    values.put("StatusID", EnumAndConst.DownloadManagerStatus.Pending.toString());
                    values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));

                    // Resetting also refreshes DateTime, so a re-queued job sorts behind older
                    // Pending jobs in the query below.
                    if (minutes > 5)
                    {
                        Update(values, "ID = ?", item.getId());
                    }
                }

                // One set of values serves every claim attempt: the new status Process and a fresh
                // timestamp that starts the five-minute timeout.
                ContentValues values = new ContentValues();
                values.put("StatusID", EnumAndConst.DownloadManagerStatus.Process.toString());
                values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));

                // Oldest first; the limit of 10 caps how many rows are tried before giving up with
                // an error.
                List<DownloadManager> items = GetBy(" StatusID = ? and AccountID = ? order by Datetime asc limit 10", EnumAndConst.DownloadManagerStatus.Pending.toString(), accountId);


                if (items.size() <= 0)
                {
                    return null;
                }

                Exception lastError = null;
                for (DownloadManager item : items)
                {
                    try
                    {
                        // Update opens its own connection. The returned object was read before
                        // this update, so its status and DateTime still hold the Pending values.
                        Update(values, "ID = ?", item.getId());
                        return item;
                    }
                    catch (Exception ex)
                    {
                        // try the next pending item
                        lastError = ex;
                    }
                }
                // Reached only when every item in the non-empty list failed to update, so
                // lastError holds the last failure.
                throw lastError;
            }

        }
        catch (Exception ex)
        {
            String err = ex.getMessage();
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.Insert(LOG_TAG + ">GetItemToDownload>" + err, "E");
            throw new Exception("No se pudo obtener el archivo a descargar");
        }
    }
    /**
     * Newest first, all statuses. Errors go to InsertTransactionalLog, while the limited overload
     * uses Insert.
     */
    public List<DownloadManager> GetAll(String accountId) throws Exception
    {
        List<DownloadManager> downloadManagers = new ArrayList<>();

        try
        {
            downloadManagers = GetBy(" AccountID = ? Order by Datetime desc", accountId);
        }
        catch (Exception ex)
        {
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se pudo obtener la lista de archivos");
        }
        return downloadManagers;
    }
    public List<DownloadManager> GetAll(String accountId, int limit) throws Exception
    {

        List<DownloadManager> downloadManagers = new ArrayList<>();

        try
        {

            // A positive limit is appended as a literal, e.g. 20 gives "... desc  Limit 20"; 0 or
            // a negative value returns every row.
            String q = limit > 0 ? " AccountID = ? Order by Datetime desc  Limit " + limit : " AccountID = ? Order by Datetime desc ";

            downloadManagers = GetBy(q, accountId);

        }
        catch (Exception ex)
        {
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.Insert(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se pudo obtener la lista de archivos");
        }

        return downloadManagers;
    }
    /**
     * The where fragment is appended after "where" and may carry ORDER BY and LIMIT; args bind its
     * ? placeholders in order. No match gives an empty list. AccountID is not read back, so
     * returned items do not get it from here. DateTime is parsed with the same LongSqlDateTime
     * format the writers in this class use.
     */
    private List<DownloadManager> GetBy(String where, String... args) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        List<DownloadManager> result = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            String q = " SELECT *  FROM " + TABLE + " where " + where;
            cursor = sqlProvider.sQLiteDatabase.rawQuery(q, args);

            if (cursor.moveToFirst())
            {
                do
                {
                    DownloadManager item = new DownloadManager();
                    item.setId(cursor.getString(cursor.getColumnIndex("ID")));
                    item.setTypeId(cursor.getString(cursor.getColumnIndex("TypeID")));
                    item.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    item.setCatalogId(cursor.getString(cursor.getColumnIndex("CatalogID")));
                    item.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
                    item.setStatusId(cursor.getString(cursor.getColumnIndex("StatusID")));
                    item.setErrorDetail(cursor.getString(cursor.getColumnIndex("ErrorDetail")));

                    String dataTime = cursor.getString(cursor.getColumnIndex("DateTime"));
                    Date date = CustomDate.ConvertStringToDate(dataTime, CustomDate.DateType.LongSqlDateTime);
                    item.setDateTime(date);

                    result.add(item);
                }

                while (cursor.moveToNext());

            }
        }

        catch (Exception ex)
        {
            // The original error text reaches only the log; the caller sees the fixed message.
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) archivo(s) a descargar");
        }
        finally
        {
            sqlProvider.Close();
            if(cursor != null && !cursor.isClosed()){

                cursor.close();
            }
        }


        return result;
    }

    /**
     * Generic update with a single-argument where clause on its own connection; the log tag reads
     * UpdateDownload.
     */
    public void Update(ContentValues values, String where, String arg) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try
        {
            sqlProvider.Update(TABLE, values, where, arg);
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">UpdateDownload>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            sqlProvider.Close();
        }

    }
    /**
     * Success handler for a StockCategories job. The job ID doubles as the StockCategoryId of the
     * row to flag. The flag is set first, then the job is deleted, on the caller's connection.
     */
    public void UpdateDownloadStockCategorySuccessfully(SqlProvider sqlProvider, String id) throws Exception
    {

        try
        {

            ContentValues values = new ContentValues();
            // Each target table has its own flag column name; this one and StockItems share
            // "__isLocalImageUrl".
            values.put("__isLocalImageUrl", true);

            sqlProvider.Update("StockCategories", values, "StockCategoryId = ?", id);
            sqlProvider.Delete(TABLE, "ID = ?", id);

        }
        catch (Exception ex)
        {
            throw new Exception("No se logró actualizar el indicador");
        }
    }
    /**
     * Same pattern for StockItems: the job ID is the StockItemID.
     */
    public void UpdateDownloadStockItemSuccessfully(SqlProvider sqlProvider, String id) throws Exception
    {

        try
        {

            ContentValues values = new ContentValues();
            values.put("__isLocalImageUrl", true);

            sqlProvider.Update("StockItems", values, "StockItemID = ?", id);
            sqlProvider.Delete(TABLE, "ID = ?", id);

        }
        catch (Exception ex)
        {
            throw new Exception("No se logró actualizar el indicador");
        }
    }
    /**
     * Same pattern for Catalogs, setting "__isLocalImage" on the row whose CatalogID equals the
     * job ID.
     */
    public void UpdateDownloadCatalogSuccessfullyByProcess(SqlProvider sqlProvider, String id) throws Exception
    {

        try
        {

            ContentValues values = new ContentValues();
            values.put("__isLocalImage", true);

            sqlProvider.Update("Catalogs", values, "CatalogID = ?", id);
            sqlProvider.Delete(TABLE, "ID = ?", id);

        }
        catch (Exception ex)
        {
            throw new Exception("No se logró actualizar el indicador");
        }
    }
    /**
     * Same pattern for Companies, setting "__isLocalLogo" keyed by CompanyID.
     */
    public void UpdateDownloadCompanySuccessfullyByProcess(SqlProvider sqlProvider, String id) throws Exception
    {

        try
        {

            ContentValues values = new ContentValues();
            values.put("__isLocalLogo", true);

            sqlProvider.Update("Companies", values, "CompanyID = ?", id);
            sqlProvider.Delete(TABLE, "ID = ?", id);

        }
        catch (Exception ex)
        {

            throw new Exception("No se logró actualizar el indicador");
        }

    }
    /**
     * Same pattern for CompanyFiles, setting "__isLocalFilename" keyed by CompanyFileID.
     */
    public void UpdateDownloadCompanyFileSuccessfully(SqlProvider sqlProvider, String id) throws Exception
    {

        try
        {

            ContentValues values = new ContentValues();
            values.put("__isLocalFilename", true);

            sqlProvider.Update("CompanyFiles", values, "CompanyFileID = ?", id);
            sqlProvider.Delete(TABLE, "ID = ?", id);

        }
        catch (Exception ex)
        {
            throw new Exception("No se logró actualizar el indicador");
        }

    }
    /**
     * Same pattern for StockItemFeatures, setting "__isStockFeatureLocal" keyed by
     * StockItemFeatureID.
     */
    public void UpdateDownloadStockItemFeatureSuccessfully(SqlProvider sqlProvider, String id) throws Exception
    {

        try
        {

            ContentValues values = new ContentValues();
            values.put("__isStockFeatureLocal", true);

            sqlProvider.Update("StockItemFeatures", values, "StockItemFeatureID = ?", id);
            sqlProvider.Delete(TABLE, "ID = ?", id);

        }
        catch (Exception ex)
        {
            throw new Exception("No se logró actualizar el indicador");
        }

    }
    /**
     * Serves one download for every feature sharing a URL. It flags all StockItemFeatures rows
     * with that StockFeatureUrl, whatever their catalog. It deletes only the Pending jobs of the
     * given catalog, URL and type; jobs in other statuses stay.
     */
    public void UpdateDownloadStockItemFeatureSuccessfullyAllSimilarUrls(SqlProvider sqlProvider, String catalogId, String url, EnumAndConst.DownloadManagerTypes downloadTypes) throws Exception
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("__isStockFeatureLocal", true);

            sqlProvider.Update("StockItemFeatures", values, "StockFeatureUrl = ?", url);
            sqlProvider.Delete(TABLE, "CatalogID = ? and Url = ? and TypeID = ? and StatusID = ?", catalogId, url, downloadTypes.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString());

        }
        catch (Exception ex)
        {
            throw new Exception("No se logró realizar la actualización masiva");
        }
    }
    /**
     * Records an outcome and its error detail on the job's own connection. The refreshed DateTime
     * also restarts the five-minute timeout if the status written is Process.
     */
    public void UpdateDownload(String id, String status, String errorDetail) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try
        {
            ContentValues values = new ContentValues();
            values.put("StatusID", status);
            values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));
            values.put("ErrorDetail", errorDetail);

            sqlProvider.Update(TABLE, values, "ID = ?", id);
        }
        catch (Exception ex)
        {
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            sqlProvider.Close();
        }
    }
    /**
     * Same update on the caller's connection, which is left open.
     */
    public void UpdateDownload(SqlProvider sqlProvider, String id, String status, String errorDetail) throws Exception
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("StatusID", status);
            values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));
            values.put("ErrorDetail", errorDetail);

            sqlProvider.Update(TABLE, values, "ID = ?", id);
        }
        catch (Exception ex)
        {
            throw new Exception("No se logró realizar la actualización");
        }
    }
    /**
     * Moves every job of the account from one status to another, e.g. Process back to Pending,
     * giving all of them the same new timestamp.
     */
    public void UpdateAllStatus(String accountId, String previousStatus, String status) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try
        {

            ContentValues values = new ContentValues();
            values.put("StatusID", status);
            values.put("DateTime", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));

            sqlProvider.Update(TABLE, values, "AccountID = ? and StatusID = ?", accountId, previousStatus);

        }
        catch (Exception ex)
        {
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">UpdateAllStatus>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            sqlProvider.Close();
        }

    }
    public void UpdateFixCompanies() throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try
        {
            // Correlated subquery over all accounts: each job takes the CompanyID of its catalog,
            // and a job with no matching catalog gets NULL.
            sqlProvider.sQLiteDatabase.execSQL("UPDATE DownloadManager SET CompanyID = (Select CompanyID from Catalogs c where c.CatalogID = DownloadManager.CatalogID);", new String[]{});
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">UpdateFixCompanies>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
        finally
        {
            sqlProvider.Close();
        }
    }
    /**
     * Same delete as the bulk success handler above, without flagging any feature rows.
     */
    public void DeleteAll(SqlProvider sqlProvider, String catalogId, String url, EnumAndConst.DownloadManagerTypes downloadTypes) throws Exception
    {
        try
        {
            sqlProvider.Delete(TABLE, "CatalogID = ? and Url = ? and TypeID = ? and StatusID = ?", catalogId, url, downloadTypes.toString(), EnumAndConst.DownloadManagerStatus.Pending.toString());
        }
        catch (Exception e)
        {
            throw new Exception("No se logró realizar la eliminación");
        }
    }
    /**
     * Deletes one job on the caller's connection, leaving it open.
     */
    public void Delete(SqlProvider sqlProvider, String id) throws Exception
    {
        try
        {
            sqlProvider.Delete(TABLE, "ID = ?", id);
        }
        catch (Exception e)
        {
            throw new Exception("No se logró realizar la eliminación");
        }
    }

    /**
     * Deletes one job on a connection opened and closed here; failures are not logged.
     */
    public void Delete(String id) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {
            sqlProvider.Delete(TABLE, "ID = ?", id);
        }
        catch (Exception e)
        {
            throw new Exception("No se logró realizar la eliminación");
        }
        finally
        {
            sqlProvider.Close();
        }
    }
}
