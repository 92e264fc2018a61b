/*
 * Keeps a per-key push watermark in the SyncHistory table, where the key is ID, UUID and table
 * name, so that rows are sent to the server in batches ordered by their __version column.
 * StartSync reads the confirmed watermark (CurrentVersionPush), finds the highest __version of the
 * next batch and stores it as a pending NewVersionPush with __isConfirm false. ConfirmSync then
 * promotes the pending value to current, so StartSync must run before ConfirmSync for each batch.
 * If a batch is never confirmed, the next StartSync starts again from the same watermark.
 * GetTotalToPush counts every row still newer than the watermark, using the same filters without a
 * batch limit.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SyncHistoryProvider {

    private static final String LOG_TAG = "SyncHistoryProvider";
    private static final String TABLE = "SyncHistory";

    /**
     * Used only by ConfirmSync and GetTotalToPush, which open and close their own SqlProvider. The
     * other methods use the caller's connection.
     */
    private Context context;

    public SyncHistoryProvider(Context pContext)
    {
        this.context = pContext;
    }

    /**
     * Returns CurrentVersionPush for the row matching all three keys. It returns null when no
     * history row exists yet or the column is null. The caller's connection stays open.
     */
    public String GetCurrentVersionPush(SqlProvider sqlProvider, String pID, String pUUID, String pTable) throws Exception {

        String currentVersionPush = null;

        try{

            Cursor cr = null;
            String sql =
                    " Select CurrentDatetimePush, CurrentVersionPush  " +
                            " From SyncHistory " +
                            " Where ID = ? and UUID = ? and [Table] = ?";


            cr = sqlProvider.sQLiteDatabase.rawQuery(sql, new String[]{pID, pUUID, pTable});
            if(cr.moveToFirst()){
                currentVersionPush = cr.getString(
                        cr.getColumnIndex("CurrentVersionPush")
                );
            }

            cr.close();
            return currentVersionPush;

        } catch(Exception ex) {
            // Logs with a method path prefix, then rethrows the original exception so callers
            // still see the real cause.
            sqlProvider.InsertLog("SyncHistoryProvider>GetCurrentVersionPush>" + ex.getMessage(), "E");
            throw ex;
        }

    }

    /**
     * Computes and records the upper __version bound of the next batch of at most
     * pRecordsToPushWeb rows, and returns it. It does not move the confirmed watermark.
     */
    public String StartSync(SqlProvider sqlProvider, String pID, String pUUID, String pTable, String pTypeID, int pRecordsToPushWeb) throws Exception {

        ContentValues cv = new ContentValues();
        String newVersionPush = null;
        String sql = "";
        String currentVersionPush = null;
        boolean isInvoice = false;

        try{

            // Null on the first sync for this key, so the batch then starts from the oldest
            // versioned row.
            currentVersionPush = GetCurrentVersionPush(sqlProvider, pID, pUUID, pTable);

            // The inner query takes the next pRecordsToPushWeb rows in ascending version order,
            // and the outer max gives the last version in that batch. Example: versions
            // v1<v2<v3<v4, current v1, limit 2 gives rows v2 and v3, so the result is v3.
            sql =
                    " Select max(result.__version) newVersionPush From \n" +
                            " (Select t.__version \n" +
                            " From @TABLE t \n" +
                            " @INNER_TABLE2 \n" +
                            " @WHERE \n" +
                            " order by julianday(t.__version) asc limit @RECORDS) " +
                            " result";

            // Rows with a null __version are never part of a batch.
            String where = " where t.__version is not null ";
            List<String> args = new ArrayList<String>();

            // The versions are compared as dates through julianday. The strict less-than excludes
            // the row sitting exactly at the watermark, which was already pushed.
            if(currentVersionPush!=null) {
                where+=" and julianday(?) < julianday(t.__version)";
                args.add(currentVersionPush);
            }

            // Rows in these tables are limited to the company given by pID.
            if(pTable.equals(EnumAndConst.TablesToSync.Clients.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.PreliminaryListPrices.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.UserTrackByClients.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.CashBoxes.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.Users.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.EmailToSendStocks.toString())){
                where+= " and t.CompanyID = ?";
                args.add(pID);
            }

            if(pTable.equals(EnumAndConst.TablesToSync.Orders.toString())) {
                where+= " and t.CompanyID = ? and t.__isInvoice = 1 ";
                args.add(pID);
            }

            // Preforms are rows of Orders that are not invoices and not drafts. The query runs
            // against Orders, and the flag remembers that the history key must be switched back
            // afterwards.
            if(pTable.equals(EnumAndConst.TablesToSync.OrderPreforms.toString())) {
                isInvoice = true;
                where+= " and t.CompanyID = ? and t.__isInvoice = 0 and t.__isDraft is null";
                args.add(pID);
                pTable = EnumAndConst.TablesToSync.Orders.toString();
            }

            String leftTable = "";

            // This table has no CompanyID of its own, so the company filter goes through the
            // joined Clients row.
            if(pTable.equals(EnumAndConst.TablesToSync.ClientsByEmail.toString())) {
                leftTable = " Inner Join Clients t2 on t.ClientID = t2.ClientID ";
                where+= " and t2.CompanyID = ?";
                args.add(pID);
            }

            sql = sql.replace("@WHERE", where);
            sql = sql.replace("@INNER_TABLE2", leftTable);
            sql = sql.replace("@TABLE", pTable);
            // LIMIT 0 yields no rows, so newVersionPush ends up null. In SQLite a negative limit
            // means no limit.
            sql = sql.replace("@RECORDS", String.valueOf(pRecordsToPushWeb));

            Cursor cr = null;

            // The args are in the same order as the ? marks were appended: watermark first (when
            // present), then company ID.
            cr = sqlProvider.sQLiteDatabase.rawQuery(sql, args.toArray(new String[0]));
            // max over an empty batch still returns one row, holding null. So when nothing remains
            // to push, null is stored and returned.
            if(cr.moveToFirst()){
                newVersionPush = cr.getString(
                        cr.getColumnIndex("newVersionPush")
                );
            }
            cr.close();

            // Preforms are stored in Orders; keep their own history row
            if(isInvoice==true && pTable.equals(EnumAndConst.TablesToSync.Orders.toString())) {
                pTable = EnumAndConst.TablesToSync.OrderPreforms.toString();
            }

            cv.put("ID", pID);
            cv.put("UUID", pUUID);
            cv.put("[Table]", pTable);
            cv.put("TypeID", pTypeID);
            cv.put("NewVersionPush", newVersionPush);
            // Marks the row as pending until ConfirmSync sets this flag to 1.
            cv.put("__isConfirm", false);

            // Update-else-insert: a count of zero affected rows means no history row exists for
            // this key yet, so one is inserted. An existing row keeps its CurrentVersionPush.
            Long result = sqlProvider.Update(TABLE, cv, " ID = ? and UUID = ? and [Table] = ? ", pID, pUUID, pTable);

            if(result==0)
            {
                sqlProvider.Insert(TABLE, cv);
            }

            // The caller is expected to push rows up to this version, then call ConfirmSync with
            // the same keys.
            return newVersionPush;

        } catch(Exception ex) {
            sqlProvider.InsertLog("SyncHistoryProvider>StartSync>" + ex.getMessage(), "E");
            throw ex;
        }

    }

    /**
     * Promotes the pending batch bound to the confirmed watermark on its own connection, which is
     * closed in finally.
     */
    public void ConfirmSync(String pTable, String pID, String pUUID) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(context);
        try{

            // Example: Current v1 and New v3 become Last v1, Current v3, New null. On the first
            // confirm Current is null, so Last also takes v3. A null New leaves Current unchanged.
            String sql =
                        " Update SyncHistory " +
                        " Set " +
                        " LastDatetimePush = IFNULL(CurrentDatetimePush, NewDatetimePush) , " +
                        "    CurrentDatetimePush = NewDatetimePush, " +
                        "    LastVersionPush = IFNULL(CurrentVersionPush, NewVersionPush), " +
                        "    CurrentVersionPush = IFNULL(NewVersionPush, CurrentVersionPush), " +
                        "    NewVersionPush = null, " +
                        "    NewDatetimePush = null, " +
                        "     __isConfirm = 1 " +
                        " Where ID = ? and UUID = ? and [Table] = ?";

            sqlProvider.sQLiteDatabase.execSQL(sql, new Object[]{pID, pUUID, pTable});

        } catch(Exception ex) {
            sqlProvider.InsertLog("SyncHistoryProvider>ConfirmSync>" + ex.getMessage(), "E");
            // The real error goes only to the log; callers get a fixed user-facing message.
            throw new Exception("No se logr\u00f3 confirmar la sincronizaci\u00f3n");
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * Counts rows still newer than the watermark, using the same table mapping and filters as
     * StartSync but with no batch limit. It uses its own connection.
     */
    public int GetTotalToPush(String pTable, String pID, String pUUID) throws Exception {

        String sql = "";
        int total = 0;
        Cursor cr = null;
        SqlProvider sqlProvider = new SqlProvider(context);
        String currentVersionPush = null;

        try{

            // Same lookup as GetCurrentVersionPush, run here on this method's own connection.
            String sql0 =
                    " Select CurrentDatetimePush, CurrentVersionPush  " +
                            " From SyncHistory " +
                            " Where ID = ? and UUID = ? and [Table] = ?";


            cr = sqlProvider.sQLiteDatabase.rawQuery(
                    sql0,
                    new String[]{pID, pUUID, pTable});
            if(cr.moveToFirst()){
                currentVersionPush = cr.getString(
                        cr.getColumnIndex("CurrentVersionPush")
                );
            }

            cr.close();
            sql =
                    " Select count(*) total From @TABLE t @INNER_TABLE2 @WHERE";

            String where = "where t.__version is not null ";
            List<String> args = new ArrayList<String>();

            if(currentVersionPush!=null) {
                where+=" and julianday(?) < julianday(t.__version) ";
                args.add(currentVersionPush);
            }

            if(pTable.equals(EnumAndConst.TablesToSync.Clients.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.PreliminaryListPrices.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.UserTrackByClients.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.CashBoxes.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.Users.toString())
                    || pTable.equals(EnumAndConst.TablesToSync.EmailToSendStocks.toString())){
                where+= " and t.CompanyID = ?";
                args.add(pID);
            }

            if(pTable.equals(EnumAndConst.TablesToSync.Orders.toString())) {
                where+= " and t.CompanyID = ? and t.__isInvoice = 1";
                args.add(pID);
            }

            // The switch to Orders is never undone here, because no history row is written by this
            // method.
            if(pTable.equals(EnumAndConst.TablesToSync.OrderPreforms.toString())) {
                pTable = EnumAndConst.TablesToSync.Orders.toString();
                where+= " and t.CompanyID = ? and t.__isInvoice = 0 and t.__isDraft is null";
                args.add(pID);
            }

            String leftTable = "";

            if(pTable.equals(EnumAndConst.TablesToSync.ClientsByEmail.toString())) {
                leftTable = " Inner Join Clients t2 on t.ClientID = t2.ClientID ";
                where+= " and t2.CompanyID = ?";
                args.add(pID);
            }

            sql = sql.replace("@WHERE", where);
            sql = sql.replace("@INNER_TABLE2", leftTable);
            sql = sql.replace("@TABLE", pTable);

            cr = sqlProvider.sQLiteDatabase.rawQuery(sql, args.toArray(new String[0]));
            if(cr.moveToFirst()){
                total = cr.getInt(cr.getColumnIndex("total"));
            }

            // Returning inside try still runs finally, which closes the count cursor and the
            // connection.
            return total;


        } catch(Exception ex) {
            sqlProvider.InsertLog("SyncHistoryProvider>GetTotalToPush>" + ex.getMessage(), "E");
            // The detailed error is logged and replaced by a fixed message.
            throw new Exception("No se logr\u00f3 obtener el total para realizar la sincronizaci\u00f3n con el servidor");
        } finally {
            // Only the second cursor can still be open here; the first was closed before the count
            // query.
            if(cr != null && cr.isClosed() == false) cr.close();
            sqlProvider.Close();
        }

    }

}
