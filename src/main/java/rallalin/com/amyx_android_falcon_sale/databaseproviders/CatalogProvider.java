/*
 * Keeps the local Catalogs table in step with catalog data. Sync walks a list of catalogs and
 * applies each one's Insert, Update or Delete action. The public methods change the visibility,
 * default and local-image flags, or read catalogs back. Each public method opens its own
 * SqlProvider and closes it in a finally block, while the private helpers receive an open provider
 * so one connection serves a whole sync pass. Update and Delete also remove a catalog's image file
 * from external storage once no remaining row refers to that image. Failures are logged with
 * LOG_TAG and the method name, then rethrown with a generic message.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Catalog;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CatalogProvider {

    /**
     * Prefix for every log entry written here, followed by the method name, e.g.
     * "CatalogsProvider>Sync>" plus the exception message.
     */
    private static final String LOG_TAG = "CatalogsProvider";
    /**
     * Table name used by all single-table reads and writes; GetByAccount names the table directly
     * in its join instead.
     */
    private static final String TABLE = "Catalogs";
    /**
     * Context handed to each SqlProvider and to the helper providers and file tools built here.
     */
    private Context context;

    /**
     * No database connection is opened here; each public method opens its own.
     */
    public CatalogProvider(Context _context){
        this.context = _context;
    }

    //region Methods

    //region Sync
    public void Sync(ObjectList<Catalog> _objectsToSync, List<CatalogSettingValue> _objectsCatalogSettingsValue, boolean _isVisible) throws Exception {
        // One provider serves the whole batch; the private helpers reuse it, so it is closed only
        // after every catalog has been handled or the first one fails.
        SqlProvider sqlProvider = new SqlProvider(context);
        try{

            // The action string picks the operation; any other value, including one differing only
            // in case, is skipped. The first failure ends the loop, so the catalogs after it are
            // not applied.
            for(Catalog _catalog : _objectsToSync.getList()) {

                if (_catalog.getAction().equals("Insert")) {
                    Insert(sqlProvider, _catalog, _objectsCatalogSettingsValue, _isVisible);
                } else if (_catalog.getAction().equals("Update")) {
                    Update(sqlProvider, _catalog, _objectsCatalogSettingsValue, _isVisible);
                } else if (_catalog.getAction().equals("Delete")) {
                    Delete(sqlProvider, _catalog);
                }
            }

        }catch (Exception e){
            // The helpers already log their own failure, so a failed catalog leaves two entries:
            // the helper's and this Sync one.
            sqlProvider.InsertLog(LOG_TAG + ">Sync>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la sincronización");
        }finally {
            sqlProvider.Close();
        }
    }
    //endregion

    //region Insert
    private void Insert(SqlProvider _sqlProvider, Catalog _catalog, List<CatalogSettingValue> _objectsCatalogSettingsValue, boolean _isVisible) throws Exception{

        ContentValues _contentValues = new ContentValues();

        try{

            // Image and flag values come from the incoming catalog as they are, so a synced
            // catalog keeps whatever __isLocalImage value the sender set.
            _contentValues.put("CompanyID", _catalog.getCompanyID());
            _contentValues.put("CatalogID", _catalog.getCatalogID());
            _contentValues.put("Name", _catalog.getName());

            if (_catalog.getDescription() != null){
                _contentValues.put("Description", _catalog.getDescription());
            }else{
                _contentValues.putNull("Description");
            }

            _contentValues.put("Image", _catalog.getImage());
            _contentValues.put("MoneyTypeID", _catalog.getMoneyTypeId());
            _contentValues.put("IsActive", _catalog.isActive());
            _contentValues.put("__isLocalImage", _catalog.is__isLocalImage());

            // __isVisible is written only on the account's first login and only when the caller
            // asked for hidden catalogs. In every other case the column is left out of the insert.
            if (SessionManager.isTheFirstTimeLoginAccount && !_isVisible)
                _contentValues.put("__isVisible", _isVisible);

            _sqlProvider.Insert(TABLE, _contentValues);

            // Setting values are stored on the same open provider, keyed by this catalog's ID; a
            // failure there fails the whole insert.
            CatalogSettingValueProvider catalogSettingValueProvider = new CatalogSettingValueProvider(context);
            catalogSettingValueProvider.UpdateAllFirstTime(_sqlProvider, _catalog.getCatalogID(), _objectsCatalogSettingsValue);

        }catch(Exception e){
            _sqlProvider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
    }
    //endregion

    //region Update
    public void UpdateIsDefault(String _catalogID) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(context);

        try{

            ContentValues contentValues = new ContentValues();
            // Two steps run in this order. First an update with an empty condition writes false,
            // then the row whose CatalogID matches is set to true, so the chosen catalog ends up
            // as the default even if the first step touched it.
            contentValues.put("__isDefault", false);
            sqlProvider.Update(TABLE, contentValues, "");

            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("__isDefault", true);
            sqlProvider.Update(TABLE, contentValues2, "CatalogID = ?", _catalogID);

        }catch (GeneralException e){
            throw e;
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">UpdateIsDefault>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * Marks the catalog's image as stored on the device, so GetAllToDownload no longer returns
     * that catalog.
     */
    public void UpdateDownloadSuccessfully(String _catalogID) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(context);

        try{

            ContentValues contentValues = new ContentValues();
            contentValues.put("__isLocalImage", true);
            sqlProvider.Update(TABLE, contentValues, "CatalogID = ?", _catalogID);

        }catch (GeneralException e){
            throw e;
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">UpdateDownloadSuccessfully>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * Like UpdateDownloadSuccessfully, but also passes the catalog ID to
     * DownloadManagerProvider.Delete on the same open provider. Errors here are not logged, only
     * replaced by a generic message.
     */
    public void UpdateDownloadSuccessfullyByProcess(String _catalogID) throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);
        try{

            ContentValues contentValues = new ContentValues();
            contentValues.put("__isLocalImage", true);
            sqlProvider.Update(TABLE, contentValues, "CatalogID = ?", _catalogID);

            DownloadManagerProvider downloadManagerProvider = new DownloadManagerProvider(context);
            downloadManagerProvider.Delete(sqlProvider, _catalogID);
        }catch (Exception e){
            throw new Exception("No se logró actualizar el indicador");
        }finally {
            sqlProvider.Close();
        }
    }

    //region Update
    private void Update(SqlProvider _sqlProvider, Catalog _catalog, List<CatalogSettingValue> _objectsCatalogSettingsValue, boolean _isVisible) throws Exception{
        try{
            ContentValues _contentValues = new ContentValues();
            _contentValues.put("CompanyID", _catalog.getCompanyID());
            _contentValues.put("CatalogID", _catalog.getCatalogID());
            _contentValues.put("Name", _catalog.getName());

            if (_catalog.getDescription() != null){
                _contentValues.put("Description", _catalog.getDescription());
            }else{
                _contentValues.putNull("Description");
            }

            _contentValues.put("MoneyTypeID", _catalog.getMoneyTypeId());
            _contentValues.put("Image", _catalog.getImage());
            _contentValues.put("IsActive", _catalog.isActive());
            _contentValues.put("__isLocalImage", _catalog.is__isLocalImage());

            // Stays empty unless the image changed and the stored row is found. A missing row
            // (GeneralException from GetByPK) is ignored here because the zero-count branch below
            // inserts it.
            String _currentImage = "";

            if (_catalog.is__isImageChanged()){
                try {
                    // Read before the update runs; reading afterwards would return the new image,
                    // and the old file name would be lost.
                    _currentImage = GetByPK(_sqlProvider, _catalog.getCatalogID()).getImage();
                } catch (GeneralException ge) {
                    //No hacer nada
                }
            }

            long _count = _sqlProvider.Update(TABLE, _contentValues, "CatalogID = ?", _catalog.getCatalogID());

            // Zero rows updated means the catalog is not stored yet, so it is inserted as new;
            // Insert also writes its setting values.
            if (_count == 0) {
                Insert(_sqlProvider, _catalog, _objectsCatalogSettingsValue, _isVisible);
            }else{
                // Runs after the update, so this row already holds the new image and is not
                // counted. Example: old "a.png" is replaced by "b.png" while another catalog still
                // has "a.png"; the count is 1, so the file is kept.
                if(_catalog.is__isImageChanged() && !_currentImage.equals(_catalog.getImage()) && !IsImageUrlUsingByOtherCatalog(_sqlProvider, _currentImage)){
                    //Borrar la imagen del archivo físico
                    CustomFile customFile = new CustomFile(context);
                    ConfigSetting configSetting = new ConfigSetting(context);
                    // The directory is built from the incoming catalog's company and catalog IDs,
                    // and the old file name is removed from it.
                    String fileURL = configSetting.GetExternalStorageCatalogDirectory(_catalog.getCompanyID(), _catalog.getCatalogID(), CustomAzureStorageManager.CatalogImages);
                    customFile.Delete(fileURL, _currentImage);
                }
            }

        }catch(Exception e) {
            _sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
    }
    //endregion

    //region IsImageUrlUsingByOtherCatalog
    private boolean IsImageUrlUsingByOtherCatalog(SqlProvider _sqlProvider, String _image)throws Exception {

        int count = 0;

        try{
            count = GetBy(_sqlProvider, "Image = ?", _image).size();

        }catch (GeneralException ge) {
            throw ge;
        }catch (Exception e){
            _sqlProvider.InsertLog(LOG_TAG + ">IsImageUrlUsingByOtherCatalog>" + e.getMessage(), "E");
            throw new Exception("No se logró verificar si la imagen es utilizada por otro catálogo");
        }

        if (count > 0)
            return true;
        else
            return false;
    }
    //endregion

    public void UpdateIsVisible(Catalog _catalog) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try{

            ContentValues _contentValues = new ContentValues();
            _contentValues.put("__isVisible", _catalog.is__isVisible());

            long _count = sqlProvider.Update(TABLE, _contentValues, "CatalogID = ?", _catalog.getCatalogID());
            // Zero rows matched is treated as a failure. The exception is raised inside the try,
            // so the catch below logs it with the catalog ID and surfaces it as a
            // GeneralException.
            if (_count == 0) {
                throw new Exception("No se logró actualizar el catálogo para que sea visualizado en la tablet");
            }

        }catch(Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage() + " CatalogID: [" + _catalog.getCatalogID() + "]", "E");
            throw new GeneralException("No se logró realizar la actualización");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * Sets __isVisible on every catalog of the given company; a company with no catalogs counts as
     * a failure.
     */
    public void UpdateIsVisible(String _companyID, boolean _value) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try{

            ContentValues _contentValues = new ContentValues();
            _contentValues.put("__isVisible", _value);

            long _count = sqlProvider.Update(TABLE, _contentValues, "CompanyID = ?", _companyID);
            if (_count == 0) {
                throw new Exception("No se logró actualizar el catálogo para que sea visualizado en la tablet");
            }

        }catch(Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage() + " CompanyID: [" + _companyID + "]", "E");
            throw new GeneralException("No se logró realizar la actualización");
        }finally {
            sqlProvider.Close();
        }
    }

    public void ClearCatalogs(String _account) throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);
        try{

            ContentValues _contentValues = new ContentValues();
            _contentValues.put("__isVisible", false);

            // The subquery picks every company linked to the account, so all their catalogs are
            // hidden in one update. If those companies have no catalogs, zero rows change and the
            // call is reported as a failure.
            String query = "CompanyID in (Select CompanyId From CompaniesByAccount where AccountID = ?)";
            long _count = sqlProvider.Update(TABLE, _contentValues, query, _account);
            if (_count == 0) {
                throw new Exception("No se logró actualizar el catálogo para que sea visualizado en la tablet");
            }

        }catch(Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage() + " AccountID: [" + _account + "]", "E");
            throw new GeneralException("No se logró realizar la actualización");
        }finally {
            sqlProvider.Close();
        }
    }

    //region Delete
    private void Delete(SqlProvider _sqlProvider, Catalog _catalog) throws Exception{
        try{

            _sqlProvider.Delete(TABLE, "CatalogID = ?", _catalog.getCatalogID());

            if (!IsImageUrlUsingByOtherCatalog(_sqlProvider, _catalog.getImage())){
                //Borrar la imagen del archivo físico
                CustomFile customFile = new CustomFile(context);
                ConfigSetting configSetting = new ConfigSetting(context);
                // The path is built from the deleted catalog's company and catalog IDs.
                String fileURL = configSetting.GetExternalStorageCatalogDirectory(_catalog.getCompanyID(), _catalog.getCatalogID(), CustomAzureStorageManager.CatalogImages);
                customFile.Delete(fileURL, _catalog.getImage());
            }

        }catch(Exception e){
            _sqlProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
    }
    //endregion

    public List<Catalog> GetAllOrderByDefault(String _companyID) throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            return  GetBy(sqlProvider, "CompanyID = ? and __isVisible = 1 order By __isDefault desc", _companyID);
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">GetAllByDefault>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los catálogos");
        }finally {
            sqlProvider.Close();
        }

    }

    /**
     * Runs the same condition as GetAllOrderByDefault, so both return the same rows in the same
     * order.
     */
    public List<Catalog> GetAllVisible(String _companyID) throws  Exception{
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            return  GetBy(sqlProvider, "CompanyID = ? and __isVisible = 1 order By __isDefault desc", _companyID);
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">GetAllVisible>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los catálogos");
        }finally {
            sqlProvider.Close();
        }

    }

    /**
     * Every catalog of the company, visible or not, with no ORDER BY in the query.
     */
    public List<Catalog> GetAll(String _companyID) throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            return  GetBy(sqlProvider, "CompanyID = ?", _companyID);
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los catálogos");
        }finally {
            sqlProvider.Close();
        }

    }

    /**
     * An empty condition makes GetBy drop the WHERE clause and return every row of the table.
     */
    public List<Catalog> GetAll() throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            return  GetBy(sqlProvider, "");
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los catálogos");
        }finally {
            sqlProvider.Close();
        }

    }

    /**
     * Catalogs whose images are not yet on the device, for any company linked to the account. The
     * conditions use the aliases a and c from the join in GetByAccount.
     */
    public List<Catalog> GetAllToDownload(String _account) throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            return  GetByAccount(sqlProvider, "a.AccountID = ? and c.__isLocalImage = 0", _account);
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">GetAllToDownload>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los catálogos a descargar");
        }finally {
            sqlProvider.Close();
        }

    }

    //GetById
    public Catalog GetByPK(String _catalogID) throws Exception{
        SqlProvider sqlProvider = new SqlProvider(context);
        try{
            return GetByPK(sqlProvider, _catalogID);
        }catch (GeneralException e){
            throw e;
        }catch (Exception e){
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el catálogo");
        }finally {
            sqlProvider.Close();
        }
    }
    //EndGetById

    //GetById
    private Catalog GetByPK(SqlProvider _sqlProvider, String _catalogID) throws Exception{
        try{
            List<Catalog> list =  GetBy(_sqlProvider, "CatalogID = ?", _catalogID);

            if(list.size() > 0)
                return list.get(0);
            else
                throw new GeneralException("No se encontró el catálogo solicitado");

        }catch (GeneralException e){
            throw e;
        }catch (Exception e){
            _sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el catálogo");
        }
    }
    //EndGetById

    //region GetBy
    private List<Catalog> GetByAccount(SqlProvider _sqlProvider, String _query, String... _parameters) throws Exception{

        List<Catalog> list = new ArrayList<Catalog>();
        Cursor _cursor = null;

        try{
            String query = " SELECT c.CompanyID, c.CatalogID, c.Name, c.Description, c.Image, c.__isLocalImage, c.__isVisible, c.IsActive, c.MoneyTypeID " +
                           " FROM Accounts a " +
                           " INNER JOIN CompaniesByAccount ca " +
                           " ON a.AccountID = ca.AccountID " +
                           " INNER JOIN Catalogs c " +
                           " ON c.CompanyID = ca.CompanyID " +
                           " Where " + _query;

            // The query runs directly on the provider's open SQLiteDatabase, so the provider must
            // stay open until this returns.
            _cursor = _sqlProvider.sQLiteDatabase.rawQuery(query, _parameters);

            if (_cursor.moveToFirst()){
                do{
                    Catalog catalog = new Catalog();
                    catalog.setCompanyID(_cursor.getString(_cursor.getColumnIndex("CompanyID")));
                    catalog.setCatalogID(_cursor.getString(_cursor.getColumnIndex("CatalogID")));
                    catalog.setName(_cursor.getString(_cursor.getColumnIndex("Name")));
                    catalog.setDescription(_cursor.getString(_cursor.getColumnIndex("Description")));
                    catalog.setImage(_cursor.getString(_cursor.getColumnIndex("Image")));
                    catalog.setMoneyTypeId(_cursor.getString(_cursor.getColumnIndex("MoneyTypeID")));

                    // Flags are read as text, and only the value "1" maps to true; any other
                    // stored value becomes false.
                    if (_cursor.getString(_cursor.getColumnIndex("__isLocalImage")).equals("1"))
                        catalog.set__isLocalImage(true);
                    else
                        catalog.set__isLocalImage(false);

                    if (_cursor.getString(_cursor.getColumnIndex("__isVisible")).equals("1"))
                        catalog.set__isVisible(true);
                    else
                        catalog.set__isVisible(false);

                    if (_cursor.getString(_cursor.getColumnIndex("IsActive")).equals("1"))
                        catalog.setActive(true);
                    else
                        catalog.setActive(false);

                    list.add(catalog);
                }while (_cursor.moveToNext());
            }

        }catch (Exception e){
            _sqlProvider.InsertLog(LOG_TAG + ">GetByAccount>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) catálogo(s)");
        }finally {
            // The cursor is closed even when mapping fails; the provider stays open for the caller
            // to close.
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();

        }

        return list;
    }

    /**
     * Shared reader behind most lookups. It builds SELECT * on Catalogs, adds the caller's
     * condition after WHERE only when that condition is non-empty, binds the parameters and maps
     * each row into a Catalog in cursor order.
     */
    private List<Catalog> GetBy(SqlProvider _sqlProvider, String _query, String... _parameters) throws Exception{

        List<Catalog> list = new ArrayList<Catalog>();
        Cursor _cursor = null;

        try{
            String query = "";

            // Example: "CatalogID = ?" with one parameter gives SELECT * FROM Catalogs Where
            // CatalogID = ?, while an empty string leaves the WHERE clause out.
            if (_query.length() > 0){
                query = " SELECT * " +
                        " FROM " + TABLE +
                        " Where " + _query;
            }else {
                query = " SELECT * " +
                        " FROM " + TABLE;
            }

            _cursor = _sqlProvider.sQLiteDatabase.rawQuery(query, _parameters);

            if (_cursor.moveToFirst()){
                do{
                    Catalog catalog = new Catalog();
                    catalog.setCompanyID(_cursor.getString(_cursor.getColumnIndex("CompanyID")));
                    catalog.setCatalogID(_cursor.getString(_cursor.getColumnIndex("CatalogID")));
                    catalog.setName(_cursor.getString(_cursor.getColumnIndex("Name")));
                    catalog.setDescription(_cursor.getString(_cursor.getColumnIndex("Description")));
                    catalog.setImage(_cursor.getString(_cursor.getColumnIndex("Image")));
                    catalog.setMoneyTypeId(_cursor.getString(_cursor.getColumnIndex("MoneyTypeID")));

                    // Same flag mapping as GetByAccount: only the text "1" counts as true.
                    if (_cursor.getString(_cursor.getColumnIndex("__isLocalImage")).equals("1"))
                        catalog.set__isLocalImage(true);
                    else
                        catalog.set__isLocalImage(false);

                    if (_cursor.getString(_cursor.getColumnIndex("__isVisible")).equals("1"))
                        catalog.set__isVisible(true);
                    else
                        catalog.set__isVisible(false);

                    if (_cursor.getString(_cursor.getColumnIndex("IsActive")).equals("1"))
                        catalog.setActive(true);
                    else
                        catalog.setActive(false);

                    list.add(catalog);
                }while (_cursor.moveToNext());
            }

        }catch (Exception e){
            _sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) catálogo(s)");
        }finally {
            if (_cursor != null && !_cursor.isClosed())
                _cursor.close();

        }

        // Returns an empty list, not null, when nothing matches, so callers such as
        // IsImageUrlUsingByOtherCatalog can call size() directly.
        return list;
    }
    //endregion

    //endregion
}
