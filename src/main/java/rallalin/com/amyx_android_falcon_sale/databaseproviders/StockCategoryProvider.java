/*
 * Keeps the local SQLite StockCategories table in step with a remote catalog and keeps each
 * category's image download queue and image file on external storage consistent with it. Inserts
 * and updates queue a Pending DownloadManager entry through DownloadManagerProvider.
 * UpdateDownloadSuccessfully later marks the image as local and removes that entry. When a
 * category's image URL changes or the category is deleted, the old file is removed only if no
 * other row in the same catalog still uses that URL. Public methods without a SqlProvider
 * parameter open, and always close, their own connection, while the *FileProcess methods and
 * DeleteAll run on a provider the caller owns.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.activities.LoginDefaultActivity;
import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManager;
import rallalin.com.amyx_android_falcon_sale.entities.StockCategory;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class StockCategoryProvider {
    /**
     * Prefix for entries written through sqlProvider.InsertLog, followed by the method name and
     * the error text.
     */
    private static final String LOG_TAG = "StockCategoryProvider";
    /**
     * Table name used in every insert, update and delete here, and prepended by GetBy to its where
     * clause.
     */
    private static final String TABLE = "StockCategories";
    /**
     * Used to open SqlProvider connections, build DownloadManagerProvider, CustomFile and
     * ConfigSetting, and start the login screen.
     */
    private Context mContext;

    public StockCategoryProvider(Context context){
        this.mContext = context;
    }


    /**
     * Opens its own connection and delegates to the private transactional overload, closing the
     * connection on every path.
     */
    public void Insert(String accountId, String companyId, StockCategory entity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try{
            Insert(sqlProvider, accountId, companyId, entity);
        } catch (Exception ex) {
            // The caught exception is the generic one thrown by the private overload, which has
            // already logged the underlying cause, so this entry records the wrapped message.
            String ErrorText = "StockCategoryProvider>Insert>" + ex.getMessage();

            sqlProvider.InsertLog(ErrorText, "E");

            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Same row and download entry as the private Insert, but with no transaction and no logging,
     * so that the caller's provider can batch many rows under its own transaction; the caller also
     * closes the provider.
     */
    public void InsertFileProcess(SqlProvider sqlProvider, String accountId, String companyId, StockCategory entity) throws Exception {

        ContentValues values = new ContentValues();

        try{
            values.put("StockCategoryID", entity.getStockCategoryId());
            values.put("CatalogID", entity.getCatalogId());
            values.put("Name", entity.getName());
            values.put("ImageUrl", entity.getImageUrl());

            // A null parent is simply left out, so the column takes its default and the row
            // becomes a root category.
            if (entity.getParentStockCategoryId() != null) {
                values.put("ParentStockCategoryID", entity.getParentStockCategoryId());
            }

            values.put("__isLocalImageUrl", entity.is__isLocalImageUrl());

            sqlProvider.Insert(TABLE, values);


            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(mContext);

            // Each new category gets one Pending download entry keyed by its StockCategoryID for
            // its ImageUrl.
            downloadManagerProvider.Insert(sqlProvider, new DownloadManager(entity.getStockCategoryId(),
                    EnumAndConst.DownloadManagerTypes.StockCategoriesImages, accountId, companyId,
                    entity.getCatalogId(), entity.getImageUrl(), EnumAndConst.DownloadManagerStatus.Pending) );

        } catch (Exception ex) {
            throw new Exception("No se logró realizar la inserción");
        }
    }


    /**
     * Writes the row and its download entry inside one transaction, so a failure of either leaves
     * neither behind.
     */
    private void Insert(SqlProvider sqlProvider, String accountId, String companyId, StockCategory entity) throws Exception{
        ContentValues values = new ContentValues();
        String ErrorText = "";

        try {
            // When Update calls this inside its own transaction, this becomes a nested SQLite
            // transaction, and failing here makes the outer one fail too.
            sqlProvider.sQLiteDatabase.beginTransaction();

                values.put("StockCategoryID", entity.getStockCategoryId());
                values.put("CatalogID", entity.getCatalogId());
                values.put("Name", entity.getName());
                values.put("ImageUrl", entity.getImageUrl());

                if (entity.getParentStockCategoryId() != null) {
                    values.put("ParentStockCategoryID", entity.getParentStockCategoryId());
                }

                values.put("__isLocalImageUrl", entity.is__isLocalImageUrl());

                sqlProvider.Insert(TABLE, values);


                DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(mContext);
                downloadManagerProvider.Insert(sqlProvider, new DownloadManager(entity.getStockCategoryId(),
                        EnumAndConst.DownloadManagerTypes.StockCategoriesImages, accountId, companyId,
                        entity.getCatalogId(), entity.getImageUrl(), EnumAndConst.DownloadManagerStatus.Pending) );

            // Skipped when anything above throws, so endTransaction in finally rolls the insert
            // back.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {

            // Some exceptions have a null message; toString keeps at least the class name for the
            // log.
            ErrorText = ex.getMessage() != null ? ex.getMessage() : ex.toString();

            throw new Exception("No se logró realizar la inserción");

        } finally {
            // Logging runs after endTransaction so the log row is not undone by the rollback of
            // this transaction.
            sqlProvider.sQLiteDatabase.endTransaction();

            if (ErrorText.length()>0) {
                sqlProvider.InsertLog(LOG_TAG + ">Insert>" + ErrorText, "E");
            }
        }
    }

    /**
     * Returns true when at least one row in the catalog has this exact ImageUrl.
     */
    public boolean IsImageUrlUsingByOthers(SqlProvider sqlProvider, String CatalogID, String ImageUrl) throws Exception {
        Cursor cursor = null;

        try{
            String query = "Select Count(1) as Total From StockCategories where CatalogID = ? and ImageUrl = ?";

            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[] {CatalogID, ImageUrl});

            // A COUNT query always yields one row, so the else branch is reached only if the
            // cursor is empty for some other reason.
            if (cursor.moveToFirst()) {
                if ( cursor.getInt(cursor.getColumnIndex("Total")) > 0 ) {
                    return true;
                }
            } else {
                return false;
            }

            return false;
        } catch (Exception ex) {
            throw new Exception("No se logró identificar si hay archivos relacionados");
        } finally{
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     * Re-queues the image download for every category of the current AccountManager catalog whose
     * image is marked local, and clears that mark, all in one transaction.
     */
    public void UpdateClearDownloadedInfo() throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        DownloadManagerProvider downloadManagerProvider= new DownloadManagerProvider(mContext);
        String ErrorText = "";

        try{
            sqlProvider.sQLiteDatabase.beginTransaction();

            List<StockCategory> stockCategories = new ArrayList<>();

            // Uses the static AccountManager.catalogId, so the current session's catalog must be
            // set before calling.
            stockCategories = GetBy(sqlProvider, "__isLocalImageUrl = 1 and CatalogID = ?", AccountManager.catalogId);

            // One ContentValues is reused for every row, since each update writes the same false
            // flag.
            ContentValues values = new ContentValues();

            values.put("__isLocalImageUrl", false);

            DownloadManager downloadManager;

            for (StockCategory item : stockCategories ) {

                downloadManager = new DownloadManager(item.getStockCategoryId(),
                        EnumAndConst.DownloadManagerTypes.StockCategoriesImages, AccountManager.accountId, AccountManager.companyId,
                        AccountManager.catalogId, item.getImageUrl(), EnumAndConst.DownloadManagerStatus.Pending);

                downloadManagerProvider.Insert(sqlProvider, downloadManager);

                // The download entry and the flag reset happen together per row; a failure on any
                // row rolls back all rows.
                sqlProvider.Update(TABLE, values, "StockCategoryId = ?", item.getStockCategoryId());
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            ErrorText = ex.getMessage() != null ? ex.getMessage() : ex.toString();

            throw new Exception("No se logró restablecer las descargas de información");
        } finally{
            // Logging follows endTransaction so the log row survives the rollback, and close comes
            // last.
            sqlProvider.sQLiteDatabase.endTransaction();

            if (ErrorText.length()>0) {
                sqlProvider.InsertLog(LOG_TAG + ">UpdateClearDownloadedInfo>" + ErrorText, "E");
            }

            sqlProvider.Close();
        }
    }

    /**
     * Sets __isLocalImageUrl to false for the whole catalog without a transaction and without
     * queuing new download entries.
     */
    public void ClearAllImagesDownloaded(String CatalogID) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try{
            ContentValues values = new ContentValues();

            values.put("__isLocalImageUrl", false);

            sqlProvider.Update(TABLE, values, "CatalogID = ?", CatalogID);

        } catch (Exception ex) {
            String ErrorText = "StockCategoryProvider>ClearAllImagesDownloaded>" + ex.getMessage();

            sqlProvider.InsertLog(ErrorText, "E");

            throw new Exception("No se logró restalecer los indicadores para descargar nuevamente las imágenes");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Called after an image download completes: marks the category's image as local, then removes
     * its download entry.
     */
    public void UpdateDownloadSuccessfully(String stockCategoryId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try{
            ContentValues values = new ContentValues();

            values.put("__isLocalImageUrl", true);

            sqlProvider.Update(TABLE, values, "StockCategoryId = ?", stockCategoryId);


            // ELIMINAR LA DESCARGA
            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(mContext);

            // This single-argument overload is not given this method's SqlProvider, so the removal
            // does not go through the connection opened here.
            downloadManagerProvider.Delete(stockCategoryId);

        } catch (Exception ex) {
            throw new Exception("No se logró actualizar el indicador");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Upsert used during file processing on the caller's provider and transaction. It updates
     * Name, ImageUrl and parent, and inserts through InsertFileProcess when no row matches;
     * CatalogID is never changed by the update.
     */
    public void UpdateFileProcess(SqlProvider sqlProvider, String accountId, String companyId, StockCategory entity) throws Exception {
        try {
            ContentValues values = new ContentValues();

            values.put("Name", entity.getName());
            values.put("ImageUrl", entity.getImageUrl());

            if (entity.getParentStockCategoryId() == null) {
                values.putNull("ParentStockCategoryID");
            } else {
                values.put("ParentStockCategoryID", entity.getParentStockCategoryId());
            }

            // Stays empty unless the entity says its URL changed; a missing row (GeneralException)
            // also leaves it empty.
            String CurrentImageUrl = "";

            if ( entity.is__isImageUrlChanged() ) {
                try {
                    StockCategory _entity = GetByPK(sqlProvider, entity.getStockCategoryId());
                    CurrentImageUrl = _entity.getImageUrl();
                } catch (GeneralException ex) {
                    CurrentImageUrl = "";
                }
            }

            // The local flag is reset only when the URL really differs from the stored one, so a
            // redundant "changed" flag does not force a new download.
            if (entity.is__isImageUrlChanged() && !CurrentImageUrl.equals( entity.getImageUrl() )) {
                values.put("__isLocalImageUrl", false);
            }

            // Update returns the number of affected rows; 0 means the category is not stored yet.
            long r = sqlProvider.Update(TABLE, values, "StockCategoryID = ?" ,entity.getStockCategoryId().toString());

            if ( r == 0 ) {
                // The entity's own __isLocalImageUrl value is used on this path, since the
                // ContentValues built above are discarded.
                InsertFileProcess(sqlProvider, accountId, companyId, entity);

            } else {
                // ELIMINAR LA DESCARGA EN CASO HUBIESEN CAMBIADO LA IMAGEN
                if ( entity.is__isImageUrlChanged() && !CurrentImageUrl.equals( entity.getImageUrl()) ) {
                    // Replaces any earlier download entry for this category with a Pending one for
                    // the new URL.
                    DownloadManagerProvider downloadmanagerprovider = new DownloadManagerProvider(mContext);

                    downloadmanagerprovider.Delete(sqlProvider, entity.getStockCategoryId());


                    //CREAR NUEVAMENTE LA DESCARGA CON LA IMAGEN A DESCARGAR
                    downloadmanagerprovider.Insert(sqlProvider, new DownloadManager(entity.getStockCategoryId(),
                            EnumAndConst.DownloadManagerTypes.StockCategoriesImages, accountId, companyId,
                            entity.getCatalogId(), entity.getImageUrl(), EnumAndConst.DownloadManagerStatus.Pending) );


                    // Runs after the row already holds the new URL, so the row itself no longer
                    // counts. Example: category A goes from "a.png" to "b.png"; if no other row in
                    // the catalog has "a.png", that file is deleted.
                    if ( !IsImageUrlUsingByOtherCategory(sqlProvider, entity.getCatalogId(), CurrentImageUrl) ) {
                        //ELIMINAR EL ARCHIVO
                        new CustomFile(mContext);

                        // The file is looked up in the company's catalog directory for stock
                        // category images, by the old URL as the file name.
                        CustomFile.Delete(new ConfigSetting(mContext)
                                .GetExternalStorageCatalogDirectory(companyId, entity.getCatalogId(), CustomAzureStorageManager.StockCategoryImages),
                                CurrentImageUrl);
                    }
                }
            }

        } catch (Exception ex) {
            throw new Exception("No se logró actualizar la categoría");
        }
    }


    /**
     * Same upsert as UpdateFileProcess but on its own connection and transaction. When no row
     * matches, it falls back to the private transactional Insert, which nests inside this
     * transaction.
     */
    public void Update(String accountId, String companyId, StockCategory entity) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        String ErrorText = "";
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("Name", entity.getName());
            values.put("ImageUrl", entity.getImageUrl());

            if (entity.getParentStockCategoryId() == null) {
                values.putNull("ParentStockCategoryID");
            } else {
                values.put("ParentStockCategoryID", entity.getParentStockCategoryId());
            }

            String CurrentImageUrl = "";

            if ( entity.is__isImageUrlChanged() ) {
                try {
                    StockCategory _entity = GetByPK(sqlProvider, entity.getStockCategoryId());
                    CurrentImageUrl = _entity.getImageUrl();
                } catch (GeneralException ex) {
                    CurrentImageUrl = "";
                }
            }

            if ( entity.is__isImageUrlChanged() && !CurrentImageUrl.equals( entity.getImageUrl() ) ) {
                values.put("__isLocalImageUrl", false);
            }

            // Example: if no row has this StockCategoryID, r is 0 and the category is inserted
            // with a Pending download instead.
            long r = sqlProvider.Update(TABLE, values, "StockCategoryID = ?" ,entity.getStockCategoryId().toString());

            if ( r == 0 ) {
                Insert(sqlProvider, accountId, companyId, entity);

            } else {
                // ELIMINAR LA DESCARGA EN CASO HUBIESEN CAMBIADO LA IMAGEN
                if ( entity.is__isImageUrlChanged() && !CurrentImageUrl.equals( entity.getImageUrl()) ) {

                    DownloadManagerProvider downloadmanagerprovider = new DownloadManagerProvider(mContext);

                    downloadmanagerprovider.Delete(sqlProvider, entity.getStockCategoryId());


                    //CREAR NUEVAMENTE LA DESCARGA CON LA IMAGEN A DESCARGAR
                    downloadmanagerprovider.Insert(sqlProvider, new DownloadManager(entity.getStockCategoryId(),
                            EnumAndConst.DownloadManagerTypes.StockCategoriesImages, accountId, companyId,
                            entity.getCatalogId(), entity.getImageUrl(), EnumAndConst.DownloadManagerStatus.Pending) );


                    // The usage check comes after the update, so only other rows in the catalog
                    // can keep the old file alive.
                    if ( !IsImageUrlUsingByOtherCategory(sqlProvider, entity.getCatalogId(), CurrentImageUrl) ) {
                        //ELIMINAR EL ARCHIVO
                        new CustomFile(mContext);

                        CustomFile.Delete(new ConfigSetting(mContext)
                                        .GetExternalStorageCatalogDirectory(companyId, entity.getCatalogId(), CustomAzureStorageManager.StockCategoryImages),
                                CurrentImageUrl);
                    }
                }
            }

            // Only marks success after the file step; any exception before this rolls back the row
            // change and the download entries.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorText = ex.getMessage() != null ? ex.getMessage() : ex.toString();

            throw new Exception("No se logró actualizar la categoría");
        } finally {
            // The log is written after the rollback so it is kept, then the connection is closed.
            sqlProvider.sQLiteDatabase.endTransaction();

            if (ErrorText.length()>0)
                sqlProvider.InsertLog("StockCategoryProvider>Update>" + ErrorText, "E");

            sqlProvider.Close();
        }
    }

    /**
     * Deletes a category on the caller's provider: it reads the row first, so the catalog and
     * image URL are still known after deletion. A missing category (GeneralException) is ignored,
     * and nothing is deleted.
     */
    public void DeleteFileProcess(SqlProvider sqlProvider, String companyId, String StockCategoryID) throws Exception {
        try {
            //OBTENEMOS LOS DATOS
            StockCategory entity = GetByPK(sqlProvider, StockCategoryID);

            //ELIMINAR STOCKCATEGORIA
            sqlProvider.Delete(TABLE, "StockCategoryID = ? ", StockCategoryID.toString());

            // ELIMINAR LA IMAGEN EN CASO NO HUBIERA OTRAS STOCKCATEGORIES QUE UTILIZARAN LA IMAGEN
            if ( !IsImageUrlUsingByOtherCategory(sqlProvider, entity.getCatalogId(), entity.getImageUrl()) ) {
                //ELIMINAR EL ARCHIVO
                new CustomFile(mContext);

                // Reached only when no remaining row in the catalog uses the URL; the check runs
                // after the row is gone, so the deleted row does not count.
                CustomFile.Delete(new ConfigSetting(mContext)
                                .GetExternalStorageCatalogDirectory(companyId, entity.getCatalogId(), CustomAzureStorageManager.StockCategoryImages),
                        entity.getImageUrl());
            }
        } catch (GeneralException e) {
        } catch (Exception e) {
            throw new Exception("No se logró eliminar la categoría");
        }
    }

    /**
     * Transactional version of DeleteFileProcess on its own connection. A missing category ends
     * silently. Other failures are logged and rolled back, but no exception reaches the caller.
     */
    public void Delete(String companyId, String StockCategoryID) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        String ErrorText = "";

        try {
            // The read, the row delete and the usage check share this transaction, so the check
            // sees the row already removed.
            sqlProvider.sQLiteDatabase.beginTransaction();

            //OBTENEMOS LOS DATOS
            StockCategory entity = GetByPK(sqlProvider, StockCategoryID);

            //ELIMINAR STOCKCATEGORIA
            sqlProvider.Delete(TABLE, "StockCategoryID = ? ", StockCategoryID.toString());


            // ELIMINAR LA IMAGEN EN CASO NO HUBIERA OTRAS STOCKCATEGORIES QUE UTILIZARAN LA IMAGEN
            if ( !IsImageUrlUsingByOtherCategory(sqlProvider, entity.getCatalogId(), entity.getImageUrl()) ) {
                //ELIMINAR EL ARCHIVO
                new CustomFile(mContext);

                CustomFile.Delete(new ConfigSetting(mContext)
                                .GetExternalStorageCatalogDirectory(companyId, entity.getCatalogId(), CustomAzureStorageManager.StockCategoryImages),
                        entity.getImageUrl());
            }

            // Not reached on any exception, so the row delete is rolled back in that case.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (GeneralException ex) {
        } catch (Exception ex) {
            ErrorText = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();

            if (ErrorText.length()>0)
                sqlProvider.InsertLog("StockCategoryProvider>Delete>" + ErrorText, "E");

            sqlProvider.Close();
        }
    }


    /**
     * Removes every row (null where clause) and the whole stock category image directory for the
     * static AccountManager company and catalog; the caller owns the provider and any transaction.
     */
    public void DeleteAll(SqlProvider sqlProvider) throws Exception {
        try {
            sqlProvider.Delete(TABLE, null);

            CustomFile customFile = new CustomFile(mContext);

            customFile.DeleteDirectory(mContext,
                    new ConfigSetting(mContext).GetExternalStorageCatalogDirectory(
                            AccountManager.companyId, AccountManager.catalogId, CustomAzureStorageManager.StockCategoryImages));

        } catch (Exception e) {
            // Unlike most methods here, the thrown message carries the underlying error text
            // instead of writing a log row.
            throw new Exception("No se pudo eliminar las categorías: " + LOG_TAG + ">DeleteAll>" + e.getMessage());
        }
    }


    /**
     * Opens its own connection. GeneralException from the private overload is rethrown unchanged,
     * so callers can tell "not found" apart from a database failure.
     */
    public StockCategory GetByPK(String stockCategoryId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            return GetByPK(sqlProvider, stockCategoryId);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la categoría");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * True if any row in the catalog has this URL. No StockCategoryID is excluded, so callers run
     * it after updating or deleting the row in question.
     */
    private boolean IsImageUrlUsingByOtherCategory(SqlProvider sqlProvider, String CatalogID, String ImageUrl) throws Exception {
        try{
            List<StockCategory> list = GetBy(sqlProvider, "CatalogID = ? and ImageUrl = ?", CatalogID, ImageUrl);

            if (list.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>IsImageUrlUsingByOtherCategory>" + ex.getMessage(), "E");
            throw new Exception("No se logró verificar si la imagen es utilizada por otra categoría");
        }
    }

    /**
     * Returns the first row matching the id, and throws GeneralException when none exists. Callers
     * such as DeleteFileProcess and Update catch that case on purpose.
     */
    private StockCategory GetByPK(SqlProvider sqlProvider, String stockCategoryId) throws Exception {
        try {
            List<StockCategory> list = GetBy(sqlProvider, "StockCategoryID = ?", stockCategoryId);

            if (list.size()>0) {
                return list.get(0);
            } else {
                throw new GeneralException("No se encontró la categoría solicitada");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la categoría");
        }

    }


    /**
     * The where argument is pasted as raw SQL after "where", so it can carry an ORDER BY clause;
     * only values given through ? placeholders in whereValues are bound.
     */
    public List<StockCategory> GetBy(SqlProvider sqlProvider, String where, String ... whereValues) throws Exception {
        try{
            String Query = "Select * From " + TABLE + " where " + where;

            return GetUsingQuery(sqlProvider, Query, whereValues);

        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la categoría");
        }

    }

    /**
     * Runs a query that has no placeholders by passing an empty argument array to the varargs
     * overload.
     */
    private List<StockCategory> GetUsingQuery(SqlProvider sqlProvider, String Query) throws Exception {
        try{
            return GetUsingQuery(sqlProvider, Query, new String[]{});
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) producto(s)");
        }
    }

    /**
     * Maps each result row to a StockCategory by column name, so any query passed here must return
     * StockCategoryID, CatalogID, Name, ImageUrl, ParentStockCategoryID and __isLocalImageUrl. An
     * empty result gives an empty list.
     */
    private List<StockCategory> GetUsingQuery(SqlProvider sqlProvider, String Query, String... whereValues) throws Exception{
        List<StockCategory> list = new ArrayList<StockCategory>();

        Cursor cursor = null;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(Query, whereValues);

            StockCategory entity;

            // moveToFirst returns false for an empty result, so the do-while body never runs on
            // zero rows.
            if (cursor.moveToFirst()) {
                do {
                    entity = new StockCategory();

                    entity.setStockCategoryId(cursor.getString(cursor.getColumnIndex("StockCategoryID")));
                    entity.setCatalogId(cursor.getString(cursor.getColumnIndex("CatalogID")));
                    entity.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    entity.setImageUrl(cursor.getString(cursor.getColumnIndex("ImageUrl")));

                    // A null parent leaves the entity's parent unset, which the insert and update
                    // methods read as a root category.
                    if (cursor.getString(cursor.getColumnIndex("ParentStockCategoryID")) != null) {
                        entity.setParentStockCategoryId(cursor.getString(cursor.getColumnIndex("ParentStockCategoryID")));
                    }

                    // The flag is stored as an integer; only 1 maps to true, so any other value,
                    // including 0, reads as false.
                    if (cursor.getInt(cursor.getColumnIndex("__isLocalImageUrl")) == 1) {
                        entity.set__isLocalImageUrl(true);
                    } else {
                        entity.set__isLocalImageUrl(false);
                    }


                    list.add(entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) categoría(s)");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        // Reached only on success, after the cursor has been closed in finally.
        return list;
    }


    /**
     * Returns the root categories of a catalog (no parent), ordered by name.
     */
    public List<StockCategory> GetAllCategory(String CatalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {

            // A null catalog starts the login screen, but execution continues to the query with
            // the null argument.
            if(CatalogId == null){
                Intent intentLogin = new Intent(mContext, LoginDefaultActivity.class);
                mContext.startActivity(intentLogin);
            }
            return GetBy(sqlProvider, " CatalogID = ? and ParentStockCategoryID IS NULL Order by Name Asc", CatalogId);

        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetAllCategory>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de categorías");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the direct children of one parent category in the catalog, ordered by name.
     */
    public List<StockCategory> GetCategoryByParentStockCategoryId(String CatalogId, String ParentStockCategoryId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            return GetBy(sqlProvider, " CatalogID = ? and ParentStockCategoryID = ? Order by Name Asc", CatalogId, ParentStockCategoryId);

        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetAllCategory>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de categorías");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Lists categories whose image is marked local; its error message refers to thumbnail
     * generation.
     */
    public List<StockCategory> GetAllDownloaded(String CatalogId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            return GetBy(sqlProvider, " CatalogID = ? and __isLocalImageUrl = 1", CatalogId);

        } catch (Exception ex) {
            sqlProvider.InsertLog("StockCategoryProvider>GetAllDownloaded>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de categorías para generar los thumbnails");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Lists the distinct category names that have matching stock items in the catalog, optionally
     * limited to items updated within the last MonthsBack months.
     */
    public List<StockCategory> GetFromDateGroupByCategories(String CatalogId, int MonthsBack) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);

        try {
            // Constant aliases fill the columns GetUsingQuery expects, so distinct works on Name
            // and CatalogID only. Two categories sharing a name collapse into one entry with an
            // empty StockCategoryID. The extra date() column is never read.
            String query = "SELECT distinct s.Name, '' StockCategoryID, s.CatalogID, '' ImageUrl, null ParentStockCategoryID, 0 __isLocalImageUrl, date() " +
                    " FROM StockItems t " +
                    " Inner Join StockCategories s on s.StockCategoryID = t.StockCategoryID " +
                    " Where t.CatalogID = ?";

            // A negative MonthsBack skips the date filter entirely.
            if (MonthsBack >= 0) {
                // Slashes in __updatedAt become dashes so julianday can parse the stored text. The
                // lower bound is the first day of the current month minus MonthsBack months: 0
                // means from this month's start, 2 means from the start of the month two months
                // back.
                query += " and julianday(replace(t.__updatedAt, '/', '-')) >= julianday(date('now','start of month','-" + String.valueOf(MonthsBack) + " month')) ";
            }

            // Only top-level stock items with the invoice money type from the default catalog
            // settings are counted; that value is bound as the second argument.
            query += " and t.StockItemParentID is null and t.MoneyTypeID = ?";


            // When the catalog setting shows only items with images, items whose image is not yet
            // local are left out.
            if (SessionManager.catalogSettingDefault.getCatalogMain_showOnlyStockItemsWithImage()) {
                query += " and t.__isLocalImageUrl = 1 ";
            }

            query += " order by s.Name asc";

            // Values are bound as text so that a null value still matches as 'null'
            return GetUsingQuery(sqlProvider, query, String.valueOf((Object) CatalogId),
                    String.valueOf((Object) SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId()));

        } catch (Exception ex) {
            // Failures are logged and rethrown as a generic exception, and the connection is
            // closed in finally.
            sqlProvider.InsertLog("StockCategoryProvider>GetFromDateGroupByCategories>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de categorías");
        } finally {
            sqlProvider.Close();
        }
    }

}
