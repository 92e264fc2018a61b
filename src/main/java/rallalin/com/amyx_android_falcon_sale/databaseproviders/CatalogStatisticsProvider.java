/*
 * Records catalog usage statistics in the CatalogStatistics table and reads them back,
 * individually or as a count, for synchronization. Insert stores the begin and end dates as
 * strings in CustomDate's LongSqlDateTime format, and GetToSync parses them back with the same
 * format, so the two must stay in step. Each instance method opens a SqlProvider from the stored
 * Context and closes it in finally. The static DeleteAll works on a database that the caller
 * supplies and leaves it open.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.CatalogStatistic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

public class CatalogStatisticsProvider {

    /**
     * Prefix for error log entries, followed by the method name and the original message.
     */
    private static final String LOG_TAG = "CatalogStatisticsProvider";
    private static final String TABLE = "CatalogStatistics";
    private Context context;

    // Constructor de la clase
    public CatalogStatisticsProvider(Context context) {
        this.context = context;
    }

    // metodo para la insercion de registros
    public void Insert(CatalogStatistic item) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);

        // Insertamos el registro
        ContentValues values = new ContentValues();

        try {
            // Asignamos los valores
            values.put("CatalogID", item.getCatalogId());
            values.put("VisorValue", item.getVisorValue());
            values.put("BeginDatetime", CustomDate.ConvertDateToString(item.getBeginDatetime(), CustomDate.DateType.LongSqlDateTime));
            values.put("EndDatetime", CustomDate.ConvertDateToString(item.getEndDatetime(), CustomDate.DateType.LongSqlDateTime));
            values.put("TypeUser", item.getTypeUser());
            values.put("Username", item.getUsername());
            values.put("StatisticID", item.getStatisticID());

            // Insertamos el registro
            provider.Insert(TABLE, values);

        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage() + values, "E");
        } finally {
            provider.Close();
        }
    }

    /**
     * Removes all statistics of one catalog. Failures are logged and rethrown with a fixed
     * message.
     */
    public void Delete(String catalogId) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);
        try {
            provider.Delete(TABLE, "CatalogID = ?", catalogId);
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación de las estadísticas");
        } finally {
            provider.Close();
        }
    }

    //<editor-fold desc="SYNCS">

    // Método para eliminar los registros de las estadisticas
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception {
        try {
            // Borramos el registro
            long result = sqLiteDatabase.delete(TABLE, null, new String[]{});

            // Revisamos que no haya error
            if (result == -1) {
                throw new Exception("No se puede eliminar la tabla " + TABLE);
            }
        } catch (Exception ex) {
            throw new Exception("No se pude eliminar la tabla de estadística: CatalogStatisticsProvider>DeleteAll>" + ex.getMessage());
        }
    }

    /**
     * Returns all statistics stored for the given catalog, or an empty list when there are none.
     */
    public ArrayList<CatalogStatistic> GetToSync(String catalogID) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);
        ArrayList<CatalogStatistic> list = new ArrayList<CatalogStatistic>();
        Cursor cursor = null;
        try {
            String sql = " SELECT * FROM CatalogStatistics where CatalogID = ?";
            cursor = provider.sQLiteDatabase.rawQuery(sql, new String[]{catalogID});

            if (cursor.moveToFirst()) {
                do {
                    // Traemos el valor del objeto
                    Date beginDatetime = null;
                    Date endDatetime = null;

                    // A date that fails to parse is left null instead of dropping the whole row.
                    try {
                        beginDatetime = CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("BeginDatetime")), CustomDate.DateType.LongSqlDateTime);
                    } catch (Exception ex) {
                    }
                    try {
                        endDatetime = CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("EndDatetime")), CustomDate.DateType.LongSqlDateTime);
                    } catch (Exception ex) {
                    }

                    // The CatalogID column is not read and the first constructor argument is an
                    // empty string. The remaining values are passed in the order VisorValue, begin
                    // date, end date, TypeUser, Username, StatisticID.
                    CatalogStatistic catalogStatistic = new CatalogStatistic("", cursor.getString(cursor.getColumnIndex("VisorValue")), beginDatetime, endDatetime,
                            cursor.getString(cursor.getColumnIndex("TypeUser")), cursor.getString(cursor.getColumnIndex("Username")),
                            cursor.getString(cursor.getColumnIndex("StatisticID")));
                    list.add(catalogStatistic);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetToSync>" + e.getMessage(), "E");
            throw new Exception("No se pudo obtener la lista de clientes registrados en el dispositivo");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            provider.Close();
        }
        return list;
    }

    /**
     * Counts the catalog's stored statistics. The cursor and provider are closed in finally even
     * though the result is returned from inside the try block.
     */
    public Integer GetTotalToSync(String catalogID) throws Exception {
        SqlProvider provider = new SqlProvider(this.context);
        Cursor cursor = null;
        try {

            String sql = " SELECT Count(*) FROM CatalogStatistics where CatalogID = ?";

            cursor = provider.sQLiteDatabase.rawQuery(sql, new String[]{catalogID});

            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                // Falls back to 0 when the cursor holds no row.
                return 0;
            }
        } catch (Exception e) {
            provider.InsertLog(LOG_TAG + ">GetTotalToSync>" + e.getMessage(), "E");
            throw new Exception("No se pudo obtener el total de las estadísticas del catálogo registrados en el dispositivo para sincronizar con el server");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            provider.Close();
        }
    }
    //</editor-fold>

}
