/*
 * Keeps the local SQLite StockItemFeatures table in step with server changes and with the media
 * files downloaded for a catalog. Sync applies a batch of Insert, Update and Delete actions in one
 * transaction. Each row change also adds or removes a pending DownloadManagerProvider entry,
 * chosen by the feature type of the related header row. Deletions and URL changes remove the old
 * local file unless another feature in the catalog still uses that URL. Download callbacks set the
 * __isStockFeatureLocal flag and drop queue entries, and the clear methods reset the flag so files
 * are fetched again. Overloads without a SqlProvider open and close their own connection, while
 * overloads that take one reuse the caller's connection and transaction and never close it.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemFeature;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StockItemFeatureProvider {

    /**
     * Prefixes every logged or rethrown detail as "StockItemFeatureProvider>Method>detail"; nested
     * calls chain these, e.g.
     * "StockItemFeatureProvider>Update>StockItemFeatureProvider>Insert>...".
     */
    private static final String LOG_TAG = "StockItemFeatureProvider";
    /**
     * Used by the insert, update and delete calls; the raw SELECT strings spell the table name out
     * literally, so renaming the table means changing both.
     */
    private static final String TABLE = "StockItemFeatures";

    /**
     * Opens a new SqlProvider for each public call and builds the sibling providers, CustomFile
     * and ConfigSetting.
     */
    private Context context;

    public StockItemFeatureProvider(Context context) {
        this.context = context;
    }

    /**Inserts, updates or deletes the information provided*/
    public void Sync(List<StockItemFeature> features, String accountId, String companyId, String catalogId) throws Exception {

        // A single connection for the whole batch lets every row change share one transaction.
        SqlProvider sqlProvider = new SqlProvider(context);

        String message = "";

        try
        {
            // Either every action in the list is committed, or endTransaction rolls all of them
            // back, including download entries queued by Insert and Update.
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (StockItemFeature itemFeature : features)
            {
                // Actions are matched case-sensitively. Any other value, e.g. "insert", is skipped
                // silently, and a null action throws NullPointerException, which rolls back the
                // batch.
                if(itemFeature.getAction().equals("Insert"))
                {
                    Insert(sqlProvider, accountId, companyId, catalogId, itemFeature);
                }
                else if(itemFeature.getAction().equals("Update"))
                {
                    Update(sqlProvider, accountId, companyId, catalogId, itemFeature);
                }
                else if(itemFeature.getAction().equals("Delete"))
                {
                    Delete(sqlProvider, companyId, catalogId, itemFeature);
                }
            }

            // Reached only after the loop, so a failure in the tenth item still undoes the first
            // nine.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            // The error is kept rather than rethrown so the transaction can end and the connection
            // can close first; toString covers exceptions that have no message.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally{
            // Commits only if setTransactionSuccessful was reached; otherwise rolls back.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // Logging happens after the transaction has ended, so the rollback does not undo the log
        // entry.
        if(message.length() > 0)
        {
            new LogProvider(context).InsertTransactionalLog(LOG_TAG + ">Sync>" + message, "E");

            // Callers get only a generic message; the detail is in the log.
            throw new Exception("No se logró realizar la sincronización de información de productos");
        }
    }

    /**Inserts a new stock item feature in its own connection**/
    public void Insert(String accountId, String companyId, String catalogId, StockItemFeature stockItemFeature) throws Exception {
        // No explicit transaction here, so the row insert and the download entry are separate
        // writes.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            Insert(sqlProvider, accountId, companyId, catalogId, stockItemFeature);
        }
        catch (Exception ex)
        {
            // Logs through the same connection before the finally block closes it.
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ex.getMessage(), "E");

            throw new Exception("No se logró realizar la inserción");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**Inserts a new stock item feature in the sqlite database*/
    public void Insert(SqlProvider sqlProvider, String accountId, String companyId, String catalogId, StockItemFeature stockItemFeature) throws Exception
    {
        // Writes every column, including the key StockItemFeatureID. __isStockFeatureLocal is not
        // set, so a new row takes the schema's value for it.
        ContentValues values = new ContentValues();

        try
        {
            values.put("StockItemFeatureID", stockItemFeature.getStockItemFeatureId());
            values.put("StockItemID", stockItemFeature.getStockItemId());
            values.put("RelationalStockItemID", stockItemFeature.getRelationalStockItemId());
            values.put("StockItemHeaderFeatureID", stockItemFeature.getStockItemHeaderFeatureId());
            values.put("StockFeature", stockItemFeature.getStockFeature());
            values.put("StockFeatureUrl", stockItemFeature.getStockFeatureUrl());
            values.put("PackStockItemID", stockItemFeature.getPackStockItemId());
            values.put("PackQuantity", stockItemFeature.getPackQuantity());
            values.put("PackPrice", stockItemFeature.getPackPrice());

            // The row goes in before anything is queued, so a failed insert queues no download.
            sqlProvider.Insert(TABLE, values);

            try
            {
                // The header's feature type decides what to queue. Only a GeneralException from
                // this lookup is swallowed, because InsertDownloadManager rethrows as a plain
                // Exception. When it is swallowed, the row stays inserted with no download entry.
                StockItemHeaderFeature stockItemHeaderFeature = new StockItemHeaderFeatureProvider(context).GetByPK(sqlProvider, stockItemFeature.getStockItemHeaderFeatureId());

                InsertDownloadManager(sqlProvider, accountId, companyId, catalogId, stockItemFeature.getStockItemFeatureId(), stockItemFeature.getStockFeatureUrl(), stockItemHeaderFeature);
            }
            catch (GeneralException ex){}
        }
        catch(Exception ex){
            // The method path is prepended so that callers' logs show where the failure happened.
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }


    /**Checks if there are StockItemFeatures related**/
    public boolean IsImageUrlUsingByOthers(SqlProvider sqlProvider, String catalogId, String stockFeatureUrl) throws Exception
    {
        // True when at least one feature row in the catalog has this URL. That count includes the
        // row being examined if it still exists.
        boolean imageIsUsing = false;

        Cursor cursor = null;

        try
        {
            // Reaches the catalog through StockItems.CatalogID, whereas
            // IsStockItemFeatureUsingByOtherStockItemFeature joins through
            // StockItemHeaderFeatures.CatalogID.
            String select = "Select Count(1) as Total " +
                    "From StockItemFeatures f Inner Join StockItems s on s.StockItemID = f.StockItemID " +
                    "where s.CatalogID = ? and f.StockFeatureUrl = ?";

            String[] args = {catalogId, stockFeatureUrl};

            cursor = sqlProvider.sQLiteDatabase.rawQuery(select, args);

            if(cursor.moveToFirst())
            {
                int total = cursor.getInt(cursor.getColumnIndex("Total"));

                if(total > 0)
                {
                    imageIsUsing = true;
                }
            }
        }
        catch (Exception ex)
        {
            // The underlying exception is neither logged nor kept in the message.
            throw new Exception("No se logró identificar si hay archivos relacionados");
        }
        finally
        {
            if(cursor!= null && !cursor.isClosed())
                cursor.close();
        }

        return imageIsUsing;
    }

    /**Checks whether to download into a table to be carried out by intentservice*/
    private int InsertDownloadManager(SqlProvider sqlProvider, String accountId, String companyId, String catalogId, String StockItemFeatureId, String StockFeatureUrl, StockItemHeaderFeature stockItemHeaderFeature) throws Exception
    {
        // Stays -1 when the header type matches none of the four types. Callers use -1 to skip
        // deleting files; no entry is queued in that case and no error is raised.
        int directoryType = -1;

        try
        {
            EnumAndConst.DownloadManagerTypes downloadManagerTypes = null;

            // Four independent checks compare the header's type id with enum names. IMAGES and
            // IMAGE360 share the images queue type and directory value 8. A null header or type id
            // throws NullPointerException, which the catch below turns into a failure.
            if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString()))
            {
                downloadManagerTypes  = EnumAndConst.DownloadManagerTypes.StockItemFeatureImages;
                directoryType = 8;
            }

            if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGE360.toString()))
            {
                downloadManagerTypes  = EnumAndConst.DownloadManagerTypes.StockItemFeatureImages;
                directoryType = 8;
            }

            if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.FILES.toString()))
            {
                downloadManagerTypes  = EnumAndConst.DownloadManagerTypes.StockItemFeatureFiles;
                directoryType = 11;
            }

            if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.VIDEOS.toString()))
            {
                downloadManagerTypes  = EnumAndConst.DownloadManagerTypes.StockItemFeatureVideos;
                directoryType = 10;
            }

            // Only a recognised type gets a download entry.
            if(downloadManagerTypes != null)
            {
                // The entry is keyed by feature id, carries the account, company, catalog and URL,
                // and starts as Pending.
                new DownloadManagerProvider(context).Insert(
                        sqlProvider,
                        new DownloadManager(StockItemFeatureId,
                                downloadManagerTypes,
                                accountId, companyId, catalogId,
                                StockFeatureUrl,
                                EnumAndConst.DownloadManagerStatus.Pending));
            }
        }
        catch (Exception ex)
        {
            // A plain Exception is thrown after logging, so the GeneralException handlers in
            // Insert and Update do not catch it and the caller's operation fails.
            sqlProvider.InsertLog(LOG_TAG + ">InsertDownloadManager>" + ex.getMessage(), "E");

            throw new Exception("No se logró realizar la inserción al download manager");
        }

        return directoryType;
    }

    /**Marks all the stock item features of a catalog as not downloaded*/
    public void ClearAllImagesDownloaded(String catalogId) throws Exception
    {
        // Resets the flag for every feature whose stock item belongs to the catalog. Nothing is
        // queued, so this call alone does not request any download again.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            ContentValues values = new ContentValues();

            values.put("__isStockFeatureLocal", false);

            // The catalog scope comes from a subquery on StockItems.
            sqlProvider.Update(TABLE, values, "StockItemID in (SELECT StockItemID FROM StockItems WHERE CatalogID = ?)", catalogId);
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">ClearAllImagesDownloaded>" + ex.getMessage(), "E");

            throw new Exception("No se logró restalecer los indicadores para descargar nuevamente las imágenes");
        }
        finally
        {
            sqlProvider.Close();
        }
    }

    /**Queues the downloaded stock item features of the current catalog to be downloaded again*/
    public void UpdateClearDownloadedInfo() throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);

        DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(context);

        StockItemHeaderFeatureProvider headerFeatureProvider = new StockItemHeaderFeatureProvider(context);

        String message = "";

        try
        {
            // All queue entries and flag resets commit or roll back together.
            sqlProvider.sQLiteDatabase.beginTransaction();

            List<StockItemFeature> stockItemFeatures = new ArrayList<>();

            // Uses AccountManager's static current account, company and catalog. Only rows already
            // flagged local (=1) are returned, so features never downloaded are left untouched;
            // the empty list created above is simply replaced.
            stockItemFeatures = GetByCatalogId(sqlProvider, AccountManager.catalogId);

            ContentValues values = new ContentValues();
            values.put("__isStockFeatureLocal", false);

            StockItemHeaderFeature stockItemHeaderFeature;

            for(StockItemFeature itemFeature : stockItemFeatures)
            {
                // An exception from this header lookup is not caught here, so it ends the loop and
                // rolls back the whole reset.
                stockItemHeaderFeature = headerFeatureProvider.GetByPK(sqlProvider, itemFeature.getStockItemHeaderFeatureId());

                // The download is queued before the flag is reset; a failure in either rolls back
                // both.
                InsertDownloadManager(
                        sqlProvider,
                        AccountManager.accountId,
                        AccountManager.companyId,
                        AccountManager.catalogId,
                        itemFeature.getStockItemFeatureId(),
                        itemFeature.getStockFeatureUrl(),
                        stockItemHeaderFeature);

                // Clearing the flag per row lets UpdateDownloadSuccessfully set it again once the
                // queued download completes.
                sqlProvider.Update(TABLE, values, "StockItemFeatureID = ?", itemFeature.getStockItemFeatureId());
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            // Saved so the finally block can log it after the transaction ends.
            message = ex.getMessage() != null ? ex.getMessage() : ex.toString();

            throw new Exception("No se logró restablecer las descargas de información");
        }
        finally
        {
            // Runs before the log write, so the rollback cannot discard the log entry; the thrown
            // generic exception reaches the caller after finally completes.
            sqlProvider.sQLiteDatabase.endTransaction();

            if(message.length() > 0)
            {
                sqlProvider.InsertLog(LOG_TAG + ">UpdateClearDownloadedInfo>" + message, "E");
            }

            sqlProvider.Close();
        }
    }

    /**Updates a stock item feature in its own connection*/
    public void Update(String accountId, String companyId, String catalogId, StockItemFeature stockItemFeature) throws Exception {
        // Uses its own connection without a transaction, so the row update, queue replacement and
        // file deletion are separate steps.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            Update(sqlProvider, accountId, companyId, catalogId, stockItemFeature);
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + ex.getMessage(), "E");

            throw new Exception("No se logró realizar la actualización");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**
     * Works as an upsert. It updates by StockItemFeatureID, falls back to Insert when no row
     * matches, and when the URL has changed it re-queues the download and removes the old local
     * file.
     */
    public void Update(SqlProvider sqlProvider, String accountId, String companyId, String catalogId, StockItemFeature stockItemFeature) throws Exception
    {
        try
        {
            // StockItemFeatureID is left out because it is the match key, and the downloaded flag
            // is left as it is.
            ContentValues values = new ContentValues();
            values.put("StockItemID", stockItemFeature.getStockItemId());
            values.put("RelationalStockItemID", stockItemFeature.getRelationalStockItemId());
            values.put("StockItemHeaderFeatureID", stockItemFeature.getStockItemHeaderFeatureId());
            values.put("StockFeature", stockItemFeature.getStockFeature());
            values.put("StockFeatureUrl", stockItemFeature.getStockFeatureUrl());
            values.put("PackStockItemID", stockItemFeature.getPackStockItemId());
            values.put("PackQuantity", stockItemFeature.getPackQuantity());
            values.put("PackPrice", stockItemFeature.getPackPrice());

            // Stays empty when no previous row could be read, so any non-empty new URL then counts
            // as changed.
            String last_stockFeatureUrl = "";

            // The previous URL must be read before the update overwrites it; any failure here,
            // including not found, leaves it empty.
            try
            {
                //Obtiene el ultimo stockFeatureUrl
                StockItemFeature last_stockItemFeature = GetByPK(sqlProvider, stockItemFeature.getStockItemFeatureId());

                last_stockFeatureUrl = last_stockItemFeature.getStockFeatureUrl();
            }
            catch (Exception exception){}

            // The returned number of affected rows tells an existing feature from a missing one.
            long affected = sqlProvider.Update(TABLE, values, "StockItemFeatureID = ?", stockItemFeature.getStockItemFeatureId());

            // Zero rows means the feature is not stored locally, so it is inserted instead, which
            // also queues its download.
            if(affected == 0)
            {
                Insert(sqlProvider,
                        accountId,
                        companyId,
                        catalogId,
                        stockItemFeature);
            }
            else
            {
                //Verifica si la url de la imagen ha cambiado y actualiza el download manager
                if(!last_stockFeatureUrl.equals(stockItemFeature.getStockFeatureUrl())){

                    try{

                        // The header is fetched first, so if it is missing the GeneralException
                        // skips both the queue replacement and the file deletion.
                        StockItemHeaderFeature stockItemHeaderFeature = new StockItemHeaderFeatureProvider(context).GetByPK(sqlProvider, stockItemFeature.getStockItemHeaderFeatureId());

                        //Elimina el registo del download manager del detalle
                        new DownloadManagerProvider(context).Delete(sqlProvider, stockItemFeature.getStockItemFeatureId());

                        //Crea el nuevo registro en el download manager
                        int directoryType = InsertDownloadManager(
                                sqlProvider,
                                accountId,
                                companyId,
                                catalogId,
                                stockItemFeature.getStockItemFeatureId(),
                                stockItemFeature.getStockFeatureUrl(),
                                stockItemHeaderFeature);


                        //Solo si la imagen local no esta siendo usado por otro stockitemfeature
                        if(directoryType != -1 && !IsStockItemFeatureUsingByOtherStockItemFeature(sqlProvider, catalogId, last_stockFeatureUrl))
                        {
                            // Example: an IMAGES feature changes from "a.jpg" to "b.jpg". The old
                            // entry is deleted, a Pending entry for "b.jpg" is queued and
                            // directoryType becomes 8. "a.jpg" is then deleted from that directory
                            // unless another row in the catalog still has it, and this row no
                            // longer counts because it now holds "b.jpg".
                            new CustomFile(context).Delete(
                                    new ConfigSetting(context).GetExternalStorageCatalogDirectory(companyId, catalogId, directoryType),
                                    last_stockFeatureUrl);
                        }
                    }
                    catch (GeneralException ex){}//No se encontro la cabecera
                }
            }
        }
        catch(Exception ex)
        {
            // Wraps every failure, including one from the fallback Insert, with this method's
            // path.
            throw new Exception(LOG_TAG + ">Update>" + ex.getMessage());
        }
    }

    /**Checks whether a file url is used by stock item features of the catalog*/
    private boolean IsStockItemFeatureUsingByOtherStockItemFeature(SqlProvider sqlProvider, String catalogId, String StockFeatureUrl) throws Exception
    {
        // True when any feature in the catalog, as reached through its header, has this URL.
        // Callers run it after the row was deleted or its URL replaced, so the row itself is not
        // counted.
        boolean isUsing = false;

        Cursor cursor = null;

        //Obtiene los detalles relacionados a la image
        try
        {
            // Count(*) always yields one row, so moveToFirst succeeds and Total is 0 when nothing
            // matches.
            String select = "   SELECT Count(*) Total FROM StockItemHeaderFeatures h " +
                    "   Inner Join StockItemFeatures f " +
                    "   on h.StockItemHeaderFeatureID = f.StockItemHeaderFeatureID " +
                    "   Where h.CatalogID = ? and f.StockFeatureUrl = ? ";

            String[] args = new String[] { catalogId, StockFeatureUrl };

            cursor = sqlProvider.sQLiteDatabase.rawQuery(select, args);

            if(cursor.moveToFirst())
            {
                int total = cursor.getInt(cursor.getColumnIndex("Total"));


                if(total > 0)
                {
                    isUsing = true;
                }
            }
        }
        catch (Exception ex)
        {
            // Logged here because the rethrown message drops the detail.
            sqlProvider.InsertLog(LOG_TAG + ">IsStockItemFeatureUsingByOtherStockItemFeature>" + ex.getMessage(), "E");

            throw new Exception("No se logró verificar si el archivo es utilizado por otro registro");
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return isUsing;
    }

    /**Marks all the stockItemFeatures with the same url as downloaded and removes their pending downloads */
    public void UpdateDownloadSuccessfullyAllSimilarUrls(String catalogId, String StockFeatureUrl, EnumAndConst.DownloadManagerTypes downloadManagerTypes) throws Exception{

        // One downloaded file serves every feature in the catalog with the same URL. The flag
        // update and the queue cleanup are separate writes, with no transaction between them.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            //Actualiza a los stockitemFeatures cuyas url son similares
            ContentValues values = new ContentValues();
            values.put("__isStockFeatureLocal", true);

            // The catalog scope comes through StockItems, the same way as in
            // ClearAllImagesDownloaded.
            sqlProvider.Update(TABLE, values, "StockFeatureUrl = ? and StockItemID in (SELECT StockItemID FROM StockItems WHERE CatalogID = ?)", StockFeatureUrl, catalogId);

            //Elimina los registros relacionados en el download manager
            new DownloadManagerProvider(context).DeleteAll(sqlProvider, catalogId, StockFeatureUrl, downloadManagerTypes);
        }
        catch (Exception ex)
        {
            // The underlying exception is neither logged nor kept in the message.
            throw new Exception("No se logró realizar la actualización masiva");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**Updates stockItemFeature from the SQLite file based on an ID (primary key) and marks it as downloaded */
    public void UpdateDownloadSuccessfully(String stockItemFeatureID) throws Exception{

        // Marks only this feature; the URL-wide variant above covers shared files.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            ContentValues values = new ContentValues();
            values.put("__isStockFeatureLocal", true);

            sqlProvider.Update(TABLE, values, "StockItemFeatureID = ?", stockItemFeatureID);
            // Removes the queue entry keyed by this feature id.
            new DownloadManagerProvider(context).Delete(sqlProvider, stockItemFeatureID);
        }
        catch (Exception ex)
        {
            throw new Exception("No se logró actualizar el indicador");
        }
        finally{
            sqlProvider.Close();
        }
    }


    public void Delete(String companyId, String catalogId, StockItemFeature stockItemFeature) throws Exception {
        // Uses its own connection without a transaction around the row delete, queue delete and
        // file delete.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            Delete(sqlProvider, companyId, catalogId, stockItemFeature);
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + ex.getMessage(), "E");

            throw new Exception("No se logró realizar la eliminación");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**
     * The row is deleted first and the usage check runs last, so the deleted row is not counted.
     * The file is removed only when no other feature in the catalog has the URL.
     */
    public void Delete(SqlProvider sqlProvider, String companyId, String CatalogId, StockItemFeature stockItemFeature) throws Exception {
        try
        {
            sqlProvider.Delete(TABLE, "StockItemFeatureID = ? ", stockItemFeature.getStockItemFeatureId());

            new DownloadManagerProvider(context).Delete(sqlProvider, stockItemFeature.getStockItemFeatureId());

            // Stays -1 when the header is missing or of another type, in which case the file is
            // kept.
            int directoryType = -1;

            try
            {
                StockItemHeaderFeature stockItemHeaderFeature = new StockItemHeaderFeatureProvider(context).GetByPK(sqlProvider, stockItemFeature.getStockItemHeaderFeatureId());

                // Same type-to-directory mapping as InsertDownloadManager (8, 8, 11, 10); the two
                // must be changed together.
                if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGES.toString())){
                    directoryType = 8;
                }

                if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.IMAGE360.toString())){
                    directoryType = 8;
                }

                if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.FILES.toString())){
                    directoryType = 11;
                }

                if(stockItemHeaderFeature.getStockItemFeatureTypeId().equals(EnumAndConst.StockFeatureType.VIDEOS.toString())){
                    directoryType = 10;
                }
            }
            catch (GeneralException ex){}

            //Solo si la imagen local no esta siendo usado por otro stockitemfeature
            if(directoryType != -1 && !IsStockItemFeatureUsingByOtherStockItemFeature(sqlProvider, CatalogId, stockItemFeature.getStockFeatureUrl()))
            {
                // A file that is already gone is handled inside CustomFile.Delete.
                new CustomFile(context).Delete(new ConfigSetting(context).GetExternalStorageCatalogDirectory(companyId, CatalogId, directoryType), stockItemFeature.getStockFeatureUrl());
            }
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }

    /**
     * Rows are deleted with an empty criteria. The company and catalog only select which three
     * media directories are removed.
     */
    public void DeleteAll(SqlProvider sqlProvider, String companyId, String catalogId) throws Exception {

        try
        {
            sqlProvider.Delete(TABLE, "");

            //Imágenes
            new CustomFile(context).DeleteDirectory(context,
                    new ConfigSetting(context).GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockItemFeatureImages));

            //Archivos
            new CustomFile(context).DeleteDirectory(context,
                    new ConfigSetting(context).GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockItemFeatureFiles));

            //Videos
            new CustomFile(context).DeleteDirectory(context,
                    new ConfigSetting(context).GetExternalStorageCatalogDirectory(companyId, catalogId, CustomAzureStorageManager.StockItemFeatureVideos));
        }
        catch (Exception ex)
        {
            // Unlike most methods here, the detail is kept in the thrown message and not logged.
            throw new Exception("No se logró eliminar el detalle de los productos: StockItemFeatureProvider>DeleteAll>" + ex.getMessage());
        }
    }

    /**Gets stockItemFeature based on an ID (primary key) */
    public StockItemFeature GetByPK(String stockItemFeatureId) throws Exception {
        // Not found arrives as a GeneralException that passes through unlogged, so callers can
        // tell a missing row from a query failure.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            return GetByPK(sqlProvider, stockItemFeatureId);
        }
        catch (GeneralException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");

            throw new Exception("No se encontró el detalle de producto");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**Gets stockItemFeature based on an ID (primary key) */
    private StockItemFeature GetByPK(SqlProvider sqlProvider, String stockItemFeatureId) throws Exception {

        try
        {
            // StockItemFeatureID is the key, so at most the first match is used.
            List<StockItemFeature> stockItemFeatures = GetBy(sqlProvider, "StockItemFeatureID = ?", stockItemFeatureId);

            // An empty result becomes a GeneralException, which Update relies on by catching it
            // and keeping the previous URL empty.
            if(stockItemFeatures.size() > 0)
                return stockItemFeatures.get(0);
            else
                throw new GeneralException("No se encontró el detalle de producto id: " + stockItemFeatureId);
        }
        catch (GeneralException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage() + " - ID: " + stockItemFeatureId, "E");

            throw new Exception("No se encontró el detalle de producto. ID: " + stockItemFeatureId);
        }
    }

    /**Gets all the stockItemfeatures from the SQLite file*/
    public List<StockItemFeature> GetAll(String StockItemHeaderFeatureId, String StockItemId) throws Exception {
        // Returns an empty list when nothing matches. The ORDER BY works because GetBy appends the
        // criteria after WHERE.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            return GetBy(sqlProvider, "StockItemHeaderFeatureID = ? and StockItemID = ? order by StockFeature asc", StockItemHeaderFeatureId, StockItemId);
        }
        catch (GeneralException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");

            throw new Exception("No se encontró los detalles del producto");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**Gets all the stockItemfeatures from the SQLite file*/
    public List<StockItemFeature> GetAllOrderByStockFeature(String StockItemHeaderFeatureId, String StockItemId) throws Exception
    {
        // Builds the same query as GetAll, sorted by StockFeature.
        SqlProvider sqlProvider = new SqlProvider(context);

        try
        {
            return GetBy(sqlProvider, "StockItemHeaderFeatureID = ? and StockItemID = ? order by StockFeature asc", StockItemHeaderFeatureId, StockItemId);
        }
        catch (GeneralException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");

            throw new Exception("No se encontró los detalles del producto");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**Gets all the stockItemfeatures from the SQLite file by catalog*/
    private List<StockItemFeature> GetByCatalogId(SqlProvider sqlProvider, String CatalogId) throws Exception
    {
        // Only rows already flagged local (=1) are returned, via the StockItems join on CatalogID.
        List<StockItemFeature> stockItemFeatures = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            String select = " SELECT t.* " +
                    " FROM StockItemFeatures t Inner Join StockItems s on s.StockItemID = t.StockItemID " +
                    "where t.__isStockFeatureLocal = 1 and s.CatalogID = ? ";

            String[] args = new String[] { CatalogId };

            cursor = sqlProvider.sQLiteDatabase.rawQuery(select, args);

            if(cursor.moveToFirst())
            {
                do
                {
                    StockItemFeature stockItemFeature = new StockItemFeature();
                    stockItemFeature.setStockItemFeatureId(cursor.getString(cursor.getColumnIndex("StockItemFeatureID")));
                    stockItemFeature.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    stockItemFeature.setStockItemHeaderFeatureId(cursor.getString(cursor.getColumnIndex("StockItemHeaderFeatureID")));
                    stockItemFeature.setStockFeature(cursor.getString(cursor.getColumnIndex("StockFeature")));
                    stockItemFeature.setStockFeatureUrl(cursor.getString(cursor.getColumnIndex("StockFeatureUrl")));

                    // The flag is read as text, so null, 0 or any value other than "1" becomes
                    // false.
                    if(cursor.getString(cursor.getColumnIndex("__isStockFeatureLocal")) != null && cursor.getString(cursor.getColumnIndex("__isStockFeatureLocal")).equals("1")){
                        stockItemFeature.set__isStockFeatureLocal(true);
                    }
                    else{
                        stockItemFeature.set__isStockFeatureLocal(false);
                    }

                    stockItemFeature.setPackStockItemId(cursor.getString(cursor.getColumnIndex("PackStockItemID")));

                    // A null PackQuantity or PackPrice becomes 0; getString is used only to detect
                    // the null.
                    if(cursor.getString(cursor.getColumnIndex("PackQuantity")) != null)
                        stockItemFeature.setPackQuantity(cursor.getDouble(cursor.getColumnIndex("PackQuantity")));
                    else
                        stockItemFeature.setPackQuantity(0);

                    if(cursor.getString(cursor.getColumnIndex("PackPrice")) != null)
                        stockItemFeature.setPackPrice(cursor.getDouble(cursor.getColumnIndex("PackPrice")));
                    else
                        stockItemFeature.setPackPrice(0);

                    stockItemFeatures.add(stockItemFeature);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetByCatalogId>" + ex.getMessage(), "E");

            throw new Exception("No se logró obtener el(los) detalle(s) del producto");
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return stockItemFeatures;
    }


    /**Gets all the stockItemfeatures from the SQLite file based on a criteria*/
    private List<StockItemFeature> GetBy(SqlProvider sqlProvider, String criteria, String... args) throws Exception {
        // The criteria is placed verbatim after WHERE and may include ORDER BY. Values must go
        // through ? placeholders bound from args, in order.
        List<StockItemFeature> stockItemFeatures = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            String select = " SELECT * " +
                    " FROM StockItemFeatures where " + criteria;

            // The args array binds positionally; there must be one value for each ? in the
            // criteria.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(select, args);

            if(cursor.moveToFirst())
            {
                do
                {
                    StockItemFeature stockItemFeature = new StockItemFeature();
                    stockItemFeature.setStockItemFeatureId(cursor.getString(cursor.getColumnIndex("StockItemFeatureID")));
                    stockItemFeature.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    stockItemFeature.setStockItemHeaderFeatureId(cursor.getString(cursor.getColumnIndex("StockItemHeaderFeatureID")));
                    stockItemFeature.setStockFeature(cursor.getString(cursor.getColumnIndex("StockFeature")));
                    stockItemFeature.setStockFeatureUrl(cursor.getString(cursor.getColumnIndex("StockFeatureUrl")));

                    if(cursor.getString(cursor.getColumnIndex("__isStockFeatureLocal")) != null && cursor.getString(cursor.getColumnIndex("__isStockFeatureLocal")).equals("1")){
                        stockItemFeature.set__isStockFeatureLocal(true);
                    }
                    else{
                        stockItemFeature.set__isStockFeatureLocal(false);
                    }

                    stockItemFeature.setPackStockItemId(cursor.getString(cursor.getColumnIndex("PackStockItemID")));

                    if(cursor.getString(cursor.getColumnIndex("PackQuantity")) != null)
                        stockItemFeature.setPackQuantity(cursor.getDouble(cursor.getColumnIndex("PackQuantity")));
                    else
                        stockItemFeature.setPackQuantity(0);

                    if(cursor.getString(cursor.getColumnIndex("PackPrice")) != null)
                        stockItemFeature.setPackPrice(cursor.getDouble(cursor.getColumnIndex("PackPrice")));
                    else
                        stockItemFeature.setPackPrice(0);

                    stockItemFeatures.add(stockItemFeature);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");

            throw new Exception("No se logró obtener el(los) detalle(s) del producto");
        }
        finally
        {
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        // An empty list means no match; GetByPK turns that into a GeneralException.
        return stockItemFeatures;
    }
}
