/*
 * Keeps local copies of companies and their links to accounts in two SQLite tables: Companies
 * holds the company data and the __isVisible, __isDefault and __isLocalLogo flags, and
 * CompaniesByAccount links account IDs to company IDs. Sync walks a server-supplied list and
 * inserts, updates or deletes each company on one shared connection; there is no batch
 * transaction, so items applied before a failure stay applied. Update and Delete also remove a
 * company's logo file from external storage when no remaining linked company row uses the same
 * logo. Every read goes through GetBy, which joins both tables, so only companies linked to an
 * account are returned. Public methods open and close their own SqlProvider, log failures and
 * throw generic Spanish messages.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomAzureStorageManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomFile;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.Company;
import rallalin.com.amyx_android_falcon_sale.entities.ConfigSetting;
import rallalin.com.amyx_android_falcon_sale.objectresults.ObjectList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CompanyProvider {

    private Context context;
    private static final String LOG_TAG = "CompanyProvider";
    private static final String TABLE = "Companies";
    private static final String TABLE_BY_ACCOUNT = "CompaniesByAccount";

    public CompanyProvider(Context c) {
        context = c;
    }

    /**
     * Actions other than Insert, Update and Delete are ignored; a null action throws and stops the
     * loop with earlier items already written.
     */
    public void Sync(ObjectList<Company> companyList, String accountID, boolean isTheFirstTimeLoginAccount) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            for (Company company : companyList.getList()) {
                if (company.getAction().equals("Insert")) {
                    Insert(sqlProvider, company, accountID, isTheFirstTimeLoginAccount);
                } else if (company.getAction().equals("Update")) {
                    Update(sqlProvider, company, accountID, isTheFirstTimeLoginAccount);
                } else if (company.getAction().equals("Delete")) {
                    Delete(sqlProvider, company);
                }
            }
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Sync>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la sincronización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Both inserts run in one transaction so the company row and its account link are written
     * together or not at all. The caller owns the connection and must close it.
     */
    public void Insert(SqlProvider SQLProvider, Company company, String accountID, boolean isTheFirstTimeLoginAccount) throws Exception {
        ContentValues values = new ContentValues();
        String errorMessage = "";
        SQLProvider.sQLiteDatabase.beginTransaction();
        try {
            values.put("CompanyID", company.getCompanyID());
            values.put("Name", company.getName());
            values.put("Logo", company.getLogo());
            values.put("Address", company.getAddress());
            if (company.getPhone() != null) {
                values.put("Phone", company.getPhone());
            } else {
                // A missing phone is stored as an explicit NULL.
                values.putNull("Phone");
            }
            values.put("__isLocalLogo", company.is__isLocalLogo());
            // __isVisible is written only when the session flag is set and the passed flag is
            // false, and then it stores false; otherwise the column keeps the table's default.
            // Example: session true, parameter false, so the company is inserted hidden.
            if (SessionManager.isTheFirstTimeLoginAccount && !isTheFirstTimeLoginAccount) {
                values.put("__isVisible", isTheFirstTimeLoginAccount);
            }
            SQLProvider.Insert(TABLE, values);

            values = new ContentValues();
            values.put("AccountID", accountID);
            values.put("CompanyID", company.getCompanyID());
            SQLProvider.Insert(TABLE_BY_ACCOUNT, values);
            SQLProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Kept so the error can be logged in the finally after endTransaction has rolled back;
            // the thrown exception carries only a generic message.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            throw new Exception("No se logró realizar la inserción");
        } finally {
            SQLProvider.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0) {
                SQLProvider.InsertLog(LOG_TAG + ">Insert>" + errorMessage, "E");
            }
        }
    }

    /**
     * Two separate statements: the first, with an empty where clause, resets __isDefault before
     * the second marks only the given company as default.
     */
    public void UpdateIsDefault(String companyID) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("__isDefault", false);
            SQLProvider.Update(TABLE, values, "");

            values = new ContentValues();
            values.put("__isDefault", true);
            SQLProvider.Update(TABLE, values, "CompanyID = ?", companyID);
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">UpdateIsDefault>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            SQLProvider.Close();
        }
    }

    /**
     * Marks the company's logo as already stored locally, which removes it from GetAllToDownload.
     */
    public void UpdateDownloadSuccessfully(String companyID) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("__isLocalLogo", true);
            SQLProvider.Update(TABLE, values, "CompanyID = ?", companyID);
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">UpdateDownloadSuccessfully>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            SQLProvider.Close();
        }
    }

    /**
     * Besides setting the flag, removes this company's entry through DownloadManagerProvider on
     * the same connection; failures here are not logged, only replaced with a generic message.
     */
    public void UpdateDownloadSuccessfullyByProcess(String companyID) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("__isLocalLogo", true);
            SQLProvider.Update(TABLE, values, "CompanyID = ?", companyID);

            new DownloadManagerProvider(context).Delete(SQLProvider, companyID);
        } catch (Exception e) {
            throw new Exception("No se logró actualizar el indicador");
        } finally {
            SQLProvider.Close();
        }
    }

    //[Helper]
    private void Update(SqlProvider SQLProvider, Company company, String accountID, boolean isTheFirstTimeLoginAccount) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("Name", company.getName());
            values.put("Logo", company.getLogo());
            values.put("Address", company.getAddress());
            if (company.getPhone() != null) {
                values.put("Phone", company.getPhone());
            } else {
                values.putNull("Phone");
            }
            // Resetting the flag makes an updated company show up again in GetAllToDownload, which
            // selects rows with __isLocalLogo = 0.
            values.put("__isLocalLogo", false);

            String oldLogo = "";
            // The old logo must be read before the update overwrites it; if the company is not
            // found the GeneralException is ignored and oldLogo stays empty.
            if (company.is__isLogoChanged()) {
                try {
                    Company oldCompany = GetByPK(SQLProvider, company.getCompanyID());
                    oldLogo = oldCompany.getLogo();
                } catch (GeneralException ge) {
                }
            }

            long result = SQLProvider.Update(TABLE, values, "CompanyID = ?", company.getCompanyID());
            // No local row means the company is new here, so it is inserted together with its
            // account link.
            if (result == 0) {
                Insert(SQLProvider, company, accountID, isTheFirstTimeLoginAccount);
            } else {
                // For an existing company, a link row for this account is added so the company is
                // also listed for it.
                values = new ContentValues();
                values.put("AccountID", accountID);
                values.put("CompanyID", company.getCompanyID());
                SQLProvider.Insert(TABLE_BY_ACCOUNT, values);

                // The file is removed only when the logo really changed. The check runs after the
                // update, so this company no longer holds oldLogo; for example, if companies A and
                // B both use x.png and A switches to y.png, B still matches x.png and the file is
                // kept.
                if (company.is__isLogoChanged() && !oldLogo.equals(company.getLogo())) {
                    boolean isImageUrlUsingByOtherCompany = IsImageUrlUsingByOtherCompany(SQLProvider, oldLogo);
                    if (!isImageUrlUsingByOtherCompany) {//Delete image from external storage
                        CustomFile customFile = new CustomFile(context);
                        customFile.Delete(new ConfigSetting(context).GetExternalStorageCompanyDirectory(company.getCompanyID(), CustomAzureStorageManager.CompanyImages), oldLogo);
                    }
                }
            }
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
    }

    /**
     * Any joined row with this Logo counts, including the caller's own company if its row still
     * holds that value, so only companies linked to some account are considered.
     */
    private boolean IsImageUrlUsingByOtherCompany(SqlProvider sqlProvider, String imageUrl) throws Exception {
        try {
            List<Company> list = GetBy(sqlProvider, "Logo = ?", imageUrl);
            return (list.size() > 0) ? true : false;
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">IsImageUrlUsingByOtherCompany>" + e.getMessage(), "E");
            throw new Exception("No se logró verificar si la imagen es utilizada por otra compañía");
        }
    }

    public void UpdateIsVisible(Company company) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("__isVisible", company.is__isVisible());
            long result = SQLProvider.Update(TABLE, values, "CompanyID = ?", company.getCompanyID());
            // Zero rows means the company is not stored; the thrown error is caught below, logged
            // with the company ID and replaced by a generic message.
            if (result == 0) {
                throw new Exception("No se logró actualizar la compañía para que sea visualizada en la tablet");
            }

        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage() +
                    " CompanyID: [" + company.getCompanyID() + "]", "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            SQLProvider.Close();
        }
    }

    /**
     * Hides every company linked to the account except the excluded one. Example: the account
     * links A, B and C and B is excluded, so A and C get __isVisible false and B is untouched.
     */
    public void ClearCompanies(String accountID, String companyIdToExclude) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("__isVisible", false);

            long result = SQLProvider.Update(TABLE, values, "CompanyID in (Select " +
                    "CompanyId From " + TABLE_BY_ACCOUNT +
                    " where AccountID = ? and " +
                    "CompanyID <> ?)", accountID, companyIdToExclude);

            if (result == 0) {//which means there are not other companies
                throw new Exception("No se logró actualizar la compañía para que sea visualizado en la tablet");
            }
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage() + " AccountID: [" + accountID + "]", "E");
            // Every failure here, including zero affected rows, surfaces as a GeneralException,
            // which callers can tell apart from other errors.
            throw new GeneralException("No se logró realizar la actualización");
        } finally {
            SQLProvider.Close();
        }
    }

    //[Helper]
    private void Delete(SqlProvider SQLProvider, Company company) throws Exception {
        try {
            // The company row is removed first, so the logo check that follows sees only other
            // companies; the CompaniesByAccount link rows are not deleted here.
            SQLProvider.Delete(TABLE, "CompanyID = ?", company.getCompanyID());

            //Delete image from external storage
            boolean isImageUrlUsingByOtherCompany = IsImageUrlUsingByOtherCompany(SQLProvider, company.getLogo());
            if (!isImageUrlUsingByOtherCompany) {//Delete image from external storage
                CustomFile customFile = new CustomFile(context);
                customFile.Delete(new ConfigSetting(context).GetExternalStorageCompanyDirectory(company.getCompanyID(), CustomAzureStorageManager.CompanyImages), company.getLogo());
            }
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
    }

    public List<Company> GetAllOrderByDefault(String accountID) throws Exception {
        List<Company> list = new ArrayList<>();
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            // GetBy puts strWhere last in the query, so the ORDER BY can be appended here;
            // companies with no Catalogs rows are left out, and sorting __isDefault descending
            // puts the default company first.
            String strWhere = "a.AccountID = ?" +
                    " and c.__isVisible = 1" +
                    " and exists (select 1 From Catalogs cc Where cc.CompanyID = c.CompanyID)" +
                    " order By c.__isDefault desc";
            list = GetBy(SQLProvider, strWhere, accountID);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetAllByDefault>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener las compañías");
        } finally {
            SQLProvider.Close();
        }
        return list;
    }

    public List<Company> GetAll(String accountID) throws Exception {
        List<Company> list = new ArrayList<>();
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            // Unlike the visible-only lists, hidden companies are included and results are sorted
            // by name.
            String strWhere = "a.AccountID = ?" +
                    " and exists (select 1 From Catalogs cc Where cc.CompanyID = c.CompanyID)" +
                    " order By c.Name asc";
            list = GetBy(SQLProvider, strWhere, accountID);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener las compañías");
        } finally {
            SQLProvider.Close();
        }
        return list;
    }

    public Company GetByPK(String companyID) throws Exception {
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            Company company = GetByPK(SQLProvider, companyID);
            return company;
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la compañía");
        } finally {
            SQLProvider.Close();
        }
    }

    public List<Company> GetAllVisible(String accountID) throws Exception {
        List<Company> list = new ArrayList<>();
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            String strWhere = "a.AccountID = ?" +
                    " and __isVisible = 1" +
                    " and exists (select 1 From Catalogs cc Where cc.CompanyID = c.CompanyID)" +
                    " order By c.__isDefault desc";
            list = GetBy(SQLProvider, strWhere, accountID);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetAllActive>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener las compañías");
        } finally {
            SQLProvider.Close();
        }
        return list;
    }

    public List<Company> GetAllToDownload(String accountID) throws Exception {
        List<Company> list = new ArrayList<>();
        SqlProvider SQLProvider = new SqlProvider(context);
        try {
            // No Catalogs check here, so companies without catalogs are listed too when their logo
            // is not yet stored locally.
            String strWhere = "a.AccountID = ?" +
                    " and c.__isLocalLogo = 0" +
                    " order By c.Name asc";

            list = GetBy(SQLProvider, strWhere, accountID);
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetAllToDownload>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener las compañías para descargar el logo");
        } finally {
            SQLProvider.Close();
        }
        return list;
    }

    private Company GetByPK(SqlProvider SQLProvider, String id) throws Exception {
        try {
            // The c. prefix is needed because both joined tables have a CompanyID column. A
            // company linked to several accounts yields several rows, and the first one is
            // returned.
            List<Company> list = GetBy(SQLProvider, "c.CompanyID = ?", id);
            if (list.size() > 0)
                return list.get(0);
            else
                throw new GeneralException("No se encontró la compañía solicitada");
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la compañía");
        }
    }

    private List<Company> GetBy(SqlProvider SQLProvider, String strWhere, String... args) throws Exception {
        List<Company> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The cursor is read by position below, so any change to this column list must be
            // matched in the getString indexes.
            String strQuery = " SELECT c.CompanyID, c.Name, c.Address, c.Phone, c.Logo, c.__isVisible, c.__isLocalLogo  " +
                    " FROM " + TABLE + " c " +
                    " INNER JOIN " + TABLE_BY_ACCOUNT + " a " +
                    " ON c.CompanyID = a.CompanyID " +
                    " Where " + strWhere;

            cursor = SQLProvider.sQLiteDatabase.rawQuery(strQuery, args);
            if (cursor.moveToFirst()) {
                do {
                    Company item = new Company();
                    item.setCompanyID(cursor.getString(0));
                    item.setName(cursor.getString(1));
                    item.setAddress(cursor.getString(2));
                    item.setPhone(cursor.getString(3));
                    item.setLogo(cursor.getString(4));
                    // The flag columns are read as strings: "1" means true and any other value
                    // false.
                    if (cursor.getString(5).equals("1")) {
                        item.set__isVisible(true);
                    } else {
                        item.set__isVisible(false);
                    }
                    if (cursor.getString(6).equals("1")) {
                        item.set__isLocalLogo(true);
                    } else {
                        item.set__isLocalLogo(false);
                    }
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SQLProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) compañía(s)");
        } finally {
            // Closes the cursor whether or not mapping failed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
