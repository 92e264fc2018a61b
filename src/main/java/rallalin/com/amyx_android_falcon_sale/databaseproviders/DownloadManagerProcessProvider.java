/*
 * Reads and updates the status row of the process identified as "Downloader" in the local
 * DownloadManagerProcess table. IsDownloaderRunning asks GetBy for that row with the RUNNING
 * status and reports whether any row came back. Both Update overloads write a new status and
 * notification text and stamp the current time. One of them opens and closes its own connection
 * and logs failures; the other uses a caller's SqlProvider and leaves logging and closing to the
 * caller.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.DownloadManagerProcess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadManagerProcessProvider {
    private static final String LOG_TAG = "DownloadManagerProcessProvider";
    private Context context;

    private static final String TABLE = "DownloadManagerProcess";

    public DownloadManagerProcessProvider(Context context) {
        this.context = context;
    }

    public boolean IsDownloaderRunning() throws Exception {
        try {
            // StatusID is compared to the enum's toString text, so stored values must use the same
            // text. Any matching row counts as running, and no match gives false.
            List<DownloadManagerProcess> obj = GetBy("ProcessID = ? and StatusID = ?",
                    "Downloader", EnumAndConst.DownloadManagerProcessStatus.RUNNING.toString());
            if (obj.size() > 0)
                return true;
            else
                return false;
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            // GetBy has already logged its own cause and closed its connection, so this entry
            // records the generic message it threw, through a separate LogProvider.
            new LogProvider(context).Insert(LOG_TAG + ">IsDownloaderRunning>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener verificar el estado del proceso");
        }
    }


    /**
     * Opens a new connection on every call. The where clause comes from callers in this class, and
     * values are bound through args.
     */
    private List<DownloadManagerProcess> GetBy(String where, String... args) throws Exception {
        SqlProvider objSqlProvider = new SqlProvider(context);
        List<DownloadManagerProcess> obj = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = " SELECT * "
                    + " FROM DownloadManagerProcess"
                    + " where " + where;

            cursor = objSqlProvider.sQLiteDatabase.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                do {
                    DownloadManagerProcess item = new DownloadManagerProcess();
                    item.setProcessId(cursor.getString(cursor.getColumnIndex("ProcessID")));
                    item.setStatusId(cursor.getString(cursor.getColumnIndex("StatusID")));
                    // DateTime is parsed with LongSqlDateTime, the same format that both Update
                    // methods write.
                    item.setDateTime(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("DateTime")), CustomDate.DateType.LongSqlDateTime));
                    item.setLastNotification(cursor.getString(cursor.getColumnIndex("LastNotification")));

                    obj.add(item);
                } while (cursor.moveToNext());
            }
            // Returning from inside try still runs finally, which closes the connection and cursor
            // after the list is complete.
            return obj;
        } catch (Exception ex) {
            objSqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) procesos(s)");
        } finally {
            objSqlProvider.Close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Only the row whose ProcessID is "Downloader" is changed. The affected-row count is not
     * checked, so this method adds no row when none exists.
     */
    public void Update(String statusID, String lastNotification) throws Exception {
        SqlProvider objSqlProvider = new SqlProvider(context);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("StatusID", statusID);
            contentValues.put("LastNotification", lastNotification);
            // DateTime always records the moment of this call, not a value supplied by the caller.
            contentValues.put("DateTime", CustomDate.ConvertDateToString(
                    new Date(), CustomDate.DateType.LongSqlDateTime));
            objSqlProvider.Update(TABLE, contentValues, "ProcessID = ?", "Downloader");

        } catch (Exception ex) {
            new LogProvider(context).InsertTransactionalLog(
                    LOG_TAG + ">Sync>" + ex.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            objSqlProvider.Close();
        }
    }

    /**
     * Same update on the caller's connection. It neither closes sqlProvider nor logs, and the
     * original cause is dropped from the thrown message.
     */
    public void Update(SqlProvider sqlProvider, String statusID, String lastNotification) throws Exception {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("StatusID", statusID);
            contentValues.put("LastNotification", lastNotification);
            contentValues.put("DateTime", CustomDate.ConvertDateToString(
                    new Date(), CustomDate.DateType.LongSqlDateTime));
            sqlProvider.Update(TABLE, contentValues, "ProcessID = ?", "Downloader");
        } catch (Exception ex) {
            throw new Exception("No se logró realizar la actualización");
        }
    }

}
