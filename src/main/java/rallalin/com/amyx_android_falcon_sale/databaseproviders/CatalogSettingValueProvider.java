/*
 * Stores and reads per-catalog setting values in the CatalogSettingValues table, keyed by catalog
 * ID plus setting value ID. Public methods that take no SqlProvider open one from the stored
 * Context and close it in a finally block. The overloads that take a SqlProvider use the caller's
 * provider and leave closing it to the caller. UpdateAll and UpdateAllFirstTime replace a
 * catalog's whole setting set inside one transaction, first forcing a fixed set of size settings
 * to "0". Update behaves as an upsert, and every read goes through GetBy, which maps cursor rows
 * to CatalogSettingValue objects by column name.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogSettingValue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class CatalogSettingValueProvider {

    /**
     * Prefix for error log entries, which read like "CatalogSettingValueProvider>Insert>" followed
     * by the original exception message and are logged with level "E".
     */
    private static final String LOG_TAG = "CatalogSettingValueProvider";
    private static final String TABLE = "CatalogSettingValues";
    /**
     * Used only to open a new SqlProvider for each self-contained public call.
     */
    private Context context;

    // Constructor de la clase
    public CatalogSettingValueProvider(Context context) {
        this.context = context;
    }

    // metodo para la insercion de registros
    private void Insert(SqlProvider provider, CatalogSettingValue catalogSettingValue)throws Exception {
        // Insertamos el registro
        ContentValues values = new ContentValues();

        try {
            // Asignamos los valores
            values.put("CatalogID", catalogSettingValue.getCatalogId());
            values.put("SettingValueID", catalogSettingValue.getSettingValueId());
            values.put("SettingValueType", catalogSettingValue.getSettingValueType());
            values.put("SettingValue", catalogSettingValue.getSettingValue());

            // Insertamos el registro
            provider.Insert(TABLE, values);

        } catch (Exception e) {
            // The original message is logged here because the rethrown exception carries only a
            // fixed text.
            provider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }
    }

    // metodo para la insercion de registros
    public void Insert(CatalogSettingValue object) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);

        // Insertamos el registro
        ContentValues values = new ContentValues();

        try {
            // Asignamos los valores
            values.put("CatalogID", object.getCatalogId());
            values.put("SettingValueID", object.getSettingValueId());
            values.put("SettingValueType", object.getSettingValueType());
            values.put("SettingValue", object.getSettingValue());

            // Insertamos el registro
            provider.Insert(TABLE, values);

        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            provider.Close();
        }
    }

    // metodo para la actualización de los registros
    public void UpdateAll(String catalogId, List<CatalogSettingValue> list) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);
        try {
            UpdateAll(provider, catalogId, list);
        } catch (Exception e) {
            throw new Exception("No se logró realizar la inserción");
        } finally {
            provider.Close();
        }
    }

    // metodo para la actualización de los registros
    public void UpdateAll(SqlProvider provider, String catalogId,
                          List<CatalogSettingValue> list) throws Exception {
        // Stays empty on success, so the finally block logs nothing.
        String message = "";
        try {
            // start transaction
            provider.sQLiteDatabase.beginTransaction();

            provider.Delete(TABLE, "CatalogID = ?", catalogId);

            // Iniciamos la iteración de los registros
            for (CatalogSettingValue catalogSettingValue : list) {

                // Settings whose ID is in this set are stored as "0" whatever value arrived. The
                // setter changes the caller's object as well as the stored row. A null setting ID
                // throws here and rolls back the whole transaction.
                if(catalogSettingValue.getSettingValueId().equals("catalogMain_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainCategory_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailFile_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailImage_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailVideo_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainListCategory_stockItemsImageWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainTitleListCategory_stockItemsImageWidth") ||
                        catalogSettingValue.getSettingValueId().equals("companyFile_fileImageWidth")) {
                    catalogSettingValue.setSettingValue("0");
                }

                // Assign values
                ContentValues values = new ContentValues();
                // Writes the catalogId argument, not the item's own catalog ID, so every inserted
                // row belongs to the catalog just cleared.
                values.put("CatalogID", catalogId);
                values.put("SettingValueID", catalogSettingValue.getSettingValueId());
                values.put("SettingValueType", catalogSettingValue.getSettingValueType());
                values.put("SettingValue", catalogSettingValue.getSettingValue());

                // Insert into table
                provider.Insert(TABLE, values);
            }
            // set transaction successful
            provider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // getMessage can return null, which the check in finally guards against.
            message = e.getMessage();
            throw new Exception("No se logró realizar la inserción");
        } finally {
            // end transaction
            provider.sQLiteDatabase.endTransaction();

            // The error is logged only after the transaction has ended.
            if (message != null && message.length() > 0) {
                provider.InsertLog(LOG_TAG + ">Insert>" + message, "E");
            }
        }
    }

    // metodo para la actualización de los registros
    public void UpdateAllFirstTime(SqlProvider provider, String catalogId,
                                   List<CatalogSettingValue> list) throws Exception {
        String message = "";
        try {
            // start transaction
            provider.sQLiteDatabase.beginTransaction();

            provider.Delete(TABLE, "CatalogID = ?", catalogId);

            // Iniciamos la iteración de los registros
            for (CatalogSettingValue catalogSettingValue : list) {

                // Any of these seventeen IDs is stored as "0", and the caller's object is changed
                // to match.
                if(catalogSettingValue.getSettingValueId().equals("catalogMainListCategory_panelSize") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMain_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainCategory_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailFile_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailImage_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailVideo_stockItemsWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainListCategory_stockItemsImageWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainTitleListCategory_stockItemsImageWidth") ||
                        catalogSettingValue.getSettingValueId().equals("companyFile_fileImageWidth") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMain_stockItemsHeight") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainCategory_stockItemsHeight") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailFile_stockItemsHeight") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailImage_stockItemsHeight") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainDetailVideo_stockItemsHeight") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainListCategory_stockItemsImageHeight") ||
                        catalogSettingValue.getSettingValueId().equals("catalogMainTitleListCategory_stockItemsImageHeight") ||
                        catalogSettingValue.getSettingValueId().equals("companyFile_fileImageHeight")) {
                    catalogSettingValue.setSettingValue("0");
                }

                // Assign values
                ContentValues values = new ContentValues();
                values.put("CatalogID", catalogId);
                values.put("SettingValueID", catalogSettingValue.getSettingValueId());
                values.put("SettingValueType", catalogSettingValue.getSettingValueType());
                values.put("SettingValue", catalogSettingValue.getSettingValue());

                // Insert into table
                provider.Insert(TABLE, values);
            }
            // set transaction successful
            provider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            message = e.getMessage();
            throw new Exception("No se logró realizar la inserción");
        } finally {
            // end transaction
            provider.sQLiteDatabase.endTransaction();

            if (message != null && message.length() > 0) {
                provider.InsertLog(LOG_TAG + ">Insert>" + message, "E");
            }
        }
    }


    // metodo para la actualización de los registros
    public void Update(SqlProvider provider, CatalogSettingValue object) throws Exception {
        try {
            // Actualizamos el registro poniendo los valores nuevos
            ContentValues values = new ContentValues();
            values.put("SettingValue", object.getSettingValue());
            values.put("SettingValueType", object.getSettingValueType());

            // Actualizamos el registro
            long result = provider.Update(TABLE, values, "CatalogID = ? and SettingValueID = ?", object.getCatalogId(), object.getSettingValueId());
            if (result == 0) {
                // If Insert fails, it logs the error and then the catch below logs it again under
                // the Update prefix before throwing the update message.
                Insert(provider, object);
            }

        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }
    }

    // metodo para la actualización de los registros
    public void Update(CatalogSettingValue object) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);
        try {
            // Actualizamos el registro poniendo los valores nuevos
            ContentValues values = new ContentValues();
            values.put("SettingValue", object.getSettingValue());
            values.put("SettingValueType", object.getSettingValueType());

            // Actualizamos el registro
            long result = provider.Update(TABLE, values, "CatalogID = ? and SettingValueID = ?", object.getCatalogId(), object.getSettingValueId());
            if (result == 0) {
                Insert(provider, object);
            }
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            provider.Close();
        }
    }

    // metodo para la eliminación de registros
    private void Delete(SqlProvider provider, CatalogSettingValue object) throws Exception {
        try {
            // Eliminamos el registro
            provider.Delete(TABLE, "CatalogID = ? and SettingValueID = ?", object.getCatalogId(), object.getSettingValueId());
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
    }

    //<editor-fold Desc="Select">
    public List<CatalogSettingValue> GetAll(String catalogId) throws Exception {
        SqlProvider provider = new SqlProvider(context);
        try {
            return GetBy(provider, "CatalogID = ?", catalogId);
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la configuración");
        } finally {
            provider.Close();
        }
    }

    /**
     * Opens its own provider for the lookup. A GeneralException, which marks that no row matched,
     * is passed on unchanged and not logged, so callers can tell "not found" apart from a read
     * failure; read failures are logged and rewrapped.
     */
    public CatalogSettingValue GetByPK(String catalogId, String settingValueId) throws Exception {
        SqlProvider provider = new SqlProvider(context);
        try {
            return GetByPK(provider, catalogId, settingValueId);
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el valor de configuración solicitado");
        } finally {
            provider.Close();
        }
    }

    /**
     * Returns the first row that matches both keys. An empty result becomes a GeneralException,
     * which the catch below lets through untouched.
     */
    private CatalogSettingValue GetByPK(SqlProvider provider, String catalogId, String settingValueId) throws Exception {
        try {
            List<CatalogSettingValue> list = GetBy(provider, "CatalogID = ? and SettingValueID = ?", catalogId, settingValueId);
            if (list.size() > 0) {
                return list.get(0);
            } else {
                throw new GeneralException("No se encontró el valor de configuración solicitado");
            }
        } catch (GeneralException e) {
            throw e;
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se encontró el valor de configuración solicitado");
        }
    }

    /**
     * sqlWhere is appended verbatim after WHERE, so it must be a valid SQL condition whose "?"
     * placeholders match whereArgs in number and order; values go only through whereArgs. With no
     * match the method returns an empty list, never null.
     */
    private List<CatalogSettingValue> GetBy(SqlProvider provider, String sqlWhere, String... whereArgs) throws Exception {
        List<CatalogSettingValue> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = " SELECT *  FROM CatalogSettingValues Where " + sqlWhere;
            cursor = provider.sQLiteDatabase.rawQuery(sql, whereArgs);

            // Iniciamos la iteración de resultados
            if (cursor.moveToFirst()) {
                do {
                    // Traemos el valor del objeto
                    CatalogSettingValue device = new CatalogSettingValue();

                    // A row whose mapping throws is logged and skipped, so the list may hold fewer
                    // objects than the cursor had rows.
                    try {

                        // getColumnIndex looks columns up by name, so the mapping does not depend
                        // on the column order that SELECT * returns.
                        device.setCatalogId(cursor.getString(cursor.getColumnIndex("CatalogID")));
                        device.setSettingValueId(cursor.getString(cursor.getColumnIndex("SettingValueID")));
                        device.setSettingValue(cursor.getString(cursor.getColumnIndex("SettingValue")));
                        device.setSettingValueType(cursor.getString(cursor.getColumnIndex("SettingValueType")));

                        list.add(device);

                    } catch (Exception e) {
                        provider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) configuracion(es)");
        } finally {
            // Cerramos el cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Devolvemos el valor
        return list;
    }
    //</editor-fold>

}
