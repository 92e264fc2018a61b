/*
 * Writes and reads the local LogData error log and gathers recent failures for sending. Each
 * method opens its own SqlProvider from the stored Context and closes it in finally. The insert
 * methods swallow their own failures and report them only to Logger, so a failed insert is not
 * passed to the caller. The query and delete methods log to Logger and rethrow a new Exception.
 * GetErrorToSend merges the newest LogData rows with failed DownloadManager rows into one
 * ErrorToSend list.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ErrorToSend;
import rallalin.com.amyx_android_falcon_sale.entities.LogDataEntity;

import android.content.Context;
import android.database.Cursor;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogProvider {

    private static final String LOG_TAG = LogProvider.class.getSimpleName();

    private static final String TABLE = "LogData";

    /**
     * Single-letter type codes stored with each entry and matched against the Type column by
     * GetTotal.
     */
    public static final String ERROR = "E";
    public static final String INFO = "I";
    public static final String WARNING = "W";

    private Context context;

    public LogProvider(Context context) {
        this.context = context;
    }

    /**
     * Plain insert with no transaction; a failure is written only to Logger.
     */
    public void Insert(String log, String type){
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            sqlProvider.InsertLog(log, type);
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Wraps the insert in a transaction; Android's endTransaction in finally commits only if
     * setTransactionSuccessful was reached, otherwise it rolls back.
     */
    public void InsertTransactionalLog(String log, String type){
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            /******************
             TRANSACCION INICIO
             *******************/
            //Iniciar la transacción
            sqlProvider.sQLiteDatabase.beginTransaction();
           //Inicia el proceso

            sqlProvider.InsertLog(log, type);

            //Fin del proceso
            /******************
             TRANSACCION FIN
             *******************/
            // Marcar la transacción como exitosa.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            // Because the exception is swallowed here, endTransaction runs without the success
            // mark and the insert is rolled back.
            Logger.e(ex, ex.getMessage());
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }
    }

    /**
     * Same transactional flow as the two-argument version, passing the extra detail through to
     * InsertLog.
     */
    public void InsertTransactionalLog(String log, String type, String detail){
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            /******************
             TRANSACCION INICIO
             *******************/
            //Iniciar la transacción
            sqlProvider.sQLiteDatabase.beginTransaction();
            //Inicia el proceso

            sqlProvider.InsertLog(log, type, detail);

            //Fin del proceso
            /******************
             TRANSACCION FIN
             *******************/
            // Marcar la transacción como exitosa.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }
    }

    /**
     * A null type counts all rows; otherwise only rows whose Type equals it, so GetTotal(ERROR)
     * counts the "E" rows. Count(*) always yields exactly one row, which is why moveToFirst
     * followed by getInt(0) is enough.
     */
    public int GetTotal(String type) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

       Cursor cursor = null;
        try {
            if(type != null)
                cursor = sqlProvider.sQLiteDatabase.rawQuery("SELECT Count(*) FROM LogData WHERE Type = ?", new String[]{type});
            else
                cursor = sqlProvider.sQLiteDatabase.rawQuery("SELECT Count(*) FROM LogData", new String[]{});

            cursor.moveToFirst();
            return cursor.getInt(0);

        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            throw new Exception("No se logró obtener el total de errores: " + ex.getMessage());
        } finally {
            // The cursor is closed before the provider, and only if the query was reached.
            if (cursor != null)
                cursor.close();

            sqlProvider.Close();
        }
    }

    public List<LogDataEntity> GetAll(String type, int limit) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        List<LogDataEntity> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // A positive limit is appended as LIMIT; for example, 20 returns the newest 20 rows by
            // LogID. Zero or a negative value returns every row.
            String sql = (limit > 0) ?
                    "SELECT  LogID, Text, Datetime, Type FROM LogData Order By LogID Desc Limit " + limit
                    :
                    "SELECT  LogID, Text, Datetime, Type FROM LogData Order By LogID Desc";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(sql, new String[]{});

            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the SELECT order: 0 LogID, 1 Text, 2 Datetime, 3 Type.
                    int logId = cursor.getInt(0);
                    String text = cursor.getString(1);
                    // Una fecha no convertible se deja en null
                    Date dateTime = null;
                    try {
                        dateTime = CustomDate.ConvertStringToDate(cursor.getString(2), CustomDate.DateType.LongSqlDateTime);
                    } catch (Exception exc) {
                    }

                    list.add(new LogDataEntity(logId, dateTime, text, cursor.getString(3)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            throw new Exception("No se logró obtener la lista de errores: " + ex.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            sqlProvider.Close();
        }

        return list;
    }

    /**
     * Returns at most 100 entries: up to 50 LogData rows, newest LogID first, followed by up to 50
     * DownloadManager error rows, newest Datetime first. Each id is the row key in its own table.
     */
    public List<ErrorToSend> GetErrorToSend() throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        List<ErrorToSend> list = new ArrayList<>();
        Cursor cursorLog = null;
        Cursor cursorDownload = null;

        try {
            //Obtener los últimos 50 errores de le tabla LogData
            cursorLog = sqlProvider.sQLiteDatabase.rawQuery("SELECT  LogID, Text, Datetime FROM LogData Order By LogID Desc Limit 50", new String[]{});

            if (cursorLog.moveToFirst()) {
                do {
                    int logId = cursorLog.getInt(0);
                    String text = cursorLog.getString(1);
                    Date dateTime = null;
                    // An unparseable timestamp leaves dateTime null, and the entry is still added.
                    try {
                        dateTime = CustomDate.ConvertStringToDate(
                                cursorLog.getString(2), CustomDate.DateType.LongSqlDateTime);
                    } catch (Exception exc) {
                    }
                    list.add(new ErrorToSend(logId, text, dateTime));
                } while (cursorLog.moveToNext());
            }

            //Obtener los últimos 50 errores de le tabla DownloadManager: Error
            cursorDownload = sqlProvider.sQLiteDatabase.rawQuery("SELECT  ID, ErrorDetail, DateTime "
                            + "FROM DownloadManager Where StatusID = '" + EnumAndConst.DownloadManagerStatus.Error + "' "
                            + "Order By Datetime Desc Limit 50",
                    new String[]{});

            if (cursorDownload.moveToFirst()) {
                do {
                    int id = cursorDownload.getInt(0);
                    String errorDetail = cursorDownload.getString(1);
                    Date dateTime = null;
                    try {
                        dateTime = CustomDate.ConvertStringToDate(cursorDownload.getString(2), CustomDate.DateType.LongSqlDateTime);
                    } catch (Exception exc) {
                    }

                    list.add(new ErrorToSend(id, errorDetail, dateTime));
                } while (cursorDownload.moveToNext());
            }
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            throw new Exception("No se logró obtener la lista de errores: " + ex.getMessage());
        } finally {
            // Each cursor is closed separately, since either may still be null if an earlier step
            // failed.
            if (cursorLog != null)
                cursorLog.close();
            if (cursorDownload != null)
                cursorDownload.close();
            sqlProvider.Close();
        }

        return list;
    }

    /**
     * Passes an empty where clause to Delete to clear the LogData table; unlike the query methods,
     * the rethrown message does not include the original error.
     */
    public void DeleteAll() throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            sqlProvider.Delete(TABLE, "");
        } catch (Exception ex) {
            Logger.e(ex, ex.getMessage());
            throw new Exception("No se logró eliminar los log de errores");
        } finally {
            sqlProvider.Close();
        }
    }

}
