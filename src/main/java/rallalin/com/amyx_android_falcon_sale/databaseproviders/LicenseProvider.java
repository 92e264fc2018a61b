/*
 * Reads and writes license rows in the local SQLite table Licenses through SqlProvider. Each
 * public method opens its own SqlProvider from the stored Context, runs one or two statements, and
 * closes it in finally, so no connection outlives a call. All reads go through GetBy, which builds
 * a SELECT * from a where clause supplied by the caller (sometimes carrying an ORDER BY) and maps
 * each row to a License. Other failures are written to the log table with InsertLog and rethrown
 * as a generic Exception. The not-found exceptions pass through unchanged and unlogged.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralNotFoundException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.License;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LicenseProvider {

    /**
     * Prefix of every log line; for example, a failed Delete logs "LicenseProvider>Delete>"
     * followed by the exception message.
     */
    private static final String LOG_TAG = LicenseProvider.class.getSimpleName();
    private static final String TABLE = "Licenses";

    /**
     * Used only to open a fresh SqlProvider in each public method.
     */
    private Context context;

    public LicenseProvider(Context context) {
        this.context = context;
    }

    /**
     * Works on the caller's open SqlProvider and does not close it; the caller's finally does. It
     * is called only from UpdateIsLinked after the update touched nothing. On failure it logs and
     * throws, and the caller then logs again under its own name.
     */
    private void Insert(SqlProvider sqlProvider, License license) throws Exception {
        ContentValues values = new ContentValues();
        try {
            values.put("LicenseID", license.getLicenseId());
            values.put("AccountID", license.getAccountId());
            values.put("ApplicationID", license.getApplicationId());
            values.put("Name", license.getName());
            values.put("Description", license.getDescription());
            // Flags are stored through ContentValues; GetBy reads them back as strings and treats
            // only "1" as true.
            values.put("IsLinked", license.isLinked());
            values.put("IsActive", license.isActive());

            sqlProvider.Insert(TABLE, values);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró realizar la inserción");
        }
    }

    /**
     * The condition "LicenseID = LicenseID" is true for every row whose LicenseID is not NULL,
     * because NULL = NULL does not evaluate true in SQL, so every keyed row is touched.
     */
    public void UpdateIsUnlinkedAll() throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            // Stores the string "false" rather than a boolean; GetBy reads any value other than
            // "1" as not linked, so these rows load with linked false.
            values.put("IsLinked", "false");
            sqlProvider.Update(TABLE, values, "LicenseID = LicenseID");
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "UpdateIsUnlinkedAll" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Update-or-insert: the two flags are written to the existing row, and if none matches, the
     * whole license is inserted on the same open connection.
     */
    public void UpdateIsLinked(License license) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("IsLinked", license.isLinked());
            values.put("IsActive", license.isActive());

            long count = sqlProvider.Update(TABLE, values, "LicenseID = ?", license.getLicenseId());

            // A zero result from Update means no row carries this LicenseID, so the license from
            // the server is stored in full instead of being dropped.
            if (count == 0) {
                Insert(sqlProvider, license);
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "UpdateIsLinked" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Sets both flags for one license; unlike UpdateIsLinked, an unknown licenseId simply updates
     * nothing and no row is added.
     */
    public void UpdateIsActive(String licenseId, boolean isActive, boolean isLinked) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            ContentValues values = new ContentValues();
            values.put("IsActive", isActive);
            values.put("IsLinked", isLinked);
            sqlProvider.Update(TABLE, values, "LicenseID = ?", licenseId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "UpdateIsLinked" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Makes one license the default; for example, with A currently default and B not,
     * UpdateIsDefault("B") leaves A false and B true. The two updates are separate statements, so
     * if the second fails or the id matches nothing, no row remains default.
     */
    public void UpdateIsDefault(String licenseId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            //Se coloca el __isDefault en false para todos los registros
            ContentValues valuesAll = new ContentValues();
            valuesAll.put("__isDefault", false);

            // Must run before the targeted update; in the other order it would reset the chosen
            // row as well.
            sqlProvider.Update(TABLE, valuesAll, "");

            //Se coloca el __isDefault en true para el registro indicado
            ContentValues valuesSpec = new ContentValues();
            valuesSpec.put("__isDefault", true);

            sqlProvider.Update(TABLE, valuesSpec, "LicenseID = ?", licenseId);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "UpdateIsDefault" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * The result of sqlProvider.Delete is not checked, so an id that matches nothing is not
     * reported.
     */
    public void Delete(String licenseId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            sqlProvider.Delete(TABLE, "LicenseID = ?", licenseId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "Delete" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró eliminar");
        } finally {
            sqlProvider.Close();
        }
    }

    public License GetByPK(String licenseId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            List<License> list = GetBy(sqlProvider, "LicenseID = ?", licenseId);
            // If several rows match, only the first one returned is used.
            if (list.size() > 0) {
                return list.get(0);
            } else {
                // Thrown inside the try, it is caught by the GeneralException clause and rethrown,
                // so it reaches the caller unlogged with this message intact.
                throw new GeneralException("No se encontró la licencia solicitada");
            }
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "GetByPK" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró obtener la licencia");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Matches on both application and account; an empty result raises GeneralNotFoundException, a
     * different type from the GeneralException that GetByPK throws.
     */
    public License GetByApplication(String applicationId, String accountId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            List<License> list = GetBy(sqlProvider, "ApplicationID = ? and AccountID = ?",
                    applicationId, accountId);
            if (list.size() > 0) {
                return list.get(0);
            } else {
                throw new GeneralNotFoundException("No se encontró la aplicación solicitada");
            }
        } catch (GeneralNotFoundException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "GetByApplication" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró obtener la aplicación");
        } finally {
            sqlProvider.Close();
        }
    }

    public List<License> GetAllOrderByDefault(String accountId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            // The ORDER BY rides inside the where argument because GetBy appends it directly after
            // "Where"; the default license comes first (__isDefault desc) and the rest follow
            // alphabetically by Name.
            return GetBy(sqlProvider, "AccountID = ? order By __isDefault desc, Name asc", accountId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "GetAllByDefault" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró obtener las licencias");
        } finally {
            sqlProvider.Close();
        }
    }

    public List<License> GetAllOrderByDefault() throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            // "AccountID = AccountID" keeps every row with a non-null AccountID across all
            // accounts; no arguments are passed, so args is empty.
            return GetBy(sqlProvider, "AccountID = AccountID order By __isDefault desc, Name asc");
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "GetAllByDefault" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró obtener las licencias");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Where is pasted into the SQL as raw text and only args are bound, matched in order to the ?
     * marks, so values must go through placeholders. The caller owns sqlProvider and closes it.
     */
    private List<License> GetBy(SqlProvider sqlProvider, String Where, String... args) throws Exception {
        Cursor c = null;
        List<License> list = new ArrayList<>();
        try {
            String sql = " SELECT * "
                    + " FROM " + TABLE
                    + " Where " + Where;

            c = sqlProvider.sQLiteDatabase.rawQuery(sql, args);

            // An empty result leaves moveToFirst false and returns an empty list rather than an
            // error.
            if (c.moveToFirst()) {
                do {
                    License license = new License();
                    license.setLicenseId(c.getString(c.getColumnIndex("LicenseID")));
                    license.setAccountId(c.getString(c.getColumnIndex("AccountID")));
                    license.setApplicationId(c.getString(c.getColumnIndex("ApplicationID")));
                    license.setName(c.getString(c.getColumnIndex("Name")));
                    license.setDescription(c.getString(c.getColumnIndex("Description")));
                    // Compares the text form of the column; any value other than "1", including
                    // "0" or "false", yields false.
                    if (c.getString(c.getColumnIndex("IsLinked")).equals("1"))
                        license.setLinked(true);
                    else
                        license.setLinked(false);
                    if (c.getString(c.getColumnIndex("IsActive")).equals("1"))
                        license.setActive(true);
                    else
                        license.setActive(false);

                    list.add(license);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">" + "GetBy" + ">" + ex.getMessage(), LogProvider.ERROR);
            throw new Exception("No se logró obtener la(s) licencia(s)");
        } finally {
            // Closes the cursor even on failure; the SqlProvider stays open for the caller's
            // finally to close.
            if (c != null && !c.isClosed())
                c.close();
        }
        return list;
    }

}
