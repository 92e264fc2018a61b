/*
 * Stores one SyncTables row per ID and TableID pair, holding the first-time flag, file index
 * counters and last sync dates of a SyncTable entity. The Update methods write their columns by
 * that key and fall back to Insert on the same connection when no row matched, giving upsert
 * behaviour. Public methods open their own SqlProvider and close it in finally, while Insert and
 * the private helpers work on a connection passed in. GeneralException passes through unchanged;
 * other failures are logged or rethrown with the class and method name found through an anonymous
 * class.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.SyncTable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncTableProvider {

    private static final String TABLE = "SyncTables";
    private Context mContext;

    public SyncTableProvider(Context pContext)
    {
        this.mContext = pContext;
    }

    /**
     * Works on the caller's connection and leaves it open, so the Update methods can call it
     * inside their own try before closing.
     */
    public void Insert(SqlProvider sqlProvider, SyncTable pSyncTable) throws Exception {

        ContentValues cv = new ContentValues();

        try{

            cv.put("ID", pSyncTable.getId());
            cv.put("TableID", pSyncTable.getTableId());
            // GetBy reads this flag back as true only when the stored text is "1".
            cv.put("IsFirstTime", pSyncTable.isFirstTime());
            cv.put("GroupIndexFile", pSyncTable.getGroupIndexFile());
            cv.put("IndexFile", pSyncTable.getIndexFile());
            // Written in the LongSqlDateTime format, the same one GetBy parses back into a Date.
            cv.put("LastDateSync", CustomDate.ConvertDateToString(pSyncTable.getLastDateSync(), CustomDate.DateType.LongSqlDateTime));

            sqlProvider.Insert(TABLE, cv);


        } catch(Exception ex) {

            // The anonymous class's name and enclosing method name give the logging source. The
            // original exception is then rethrown.
            sqlProvider.InsertLog(
                    new Object(){}.getClass().getName(),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    ex.getMessage());

            throw ex;
        }

    }

    /**
     * Writes every mutable column of the entity for its ID and TableID. When no row was affected,
     * it inserts the entity instead.
     */
    public void Update(SyncTable pSyncTable) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        ContentValues cv = new ContentValues();

        try{

            cv.put("IsFirstTime", pSyncTable.isFirstTime());
            cv.put("GroupIndexFile", pSyncTable.getGroupIndexFile());
            cv.put("IndexFile", pSyncTable.getIndexFile());
            cv.put("LastDateSync", CustomDate.ConvertDateToString(pSyncTable.getLastDateSync(), CustomDate.DateType.LongSqlDateTime));
            cv.put("LastDateSyncDirectory", CustomDate.ConvertDateToString(pSyncTable.getLastDateSyncDirectory(), CustomDate.DateType.LongSqlDateTime));

            Long result = sqlProvider.Update(TABLE, cv, " ID = ? and TableID = ? ", pSyncTable.getId(), pSyncTable.getTableId());

            if(result==0)
            {
                Insert(sqlProvider, pSyncTable);
            }


        } catch(GeneralException ge) {
            throw ge;
        } catch(Exception ex) {
            sqlProvider.InsertLog(
                    new Object(){}.getClass().getName(),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    ex.getMessage());
            throw ex;
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * Changes only LastDateSyncDirectory. When no row exists, the fallback inserts the entity's
     * own fields instead.
     */
    public void UpdateLastDateSyncDirectory(SyncTable pSyncTable,  Date pLastDateSyncDir) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        ContentValues cv = new ContentValues();

        try{

            cv.put("LastDateSyncDirectory", CustomDate.ConvertDateToString(pLastDateSyncDir, CustomDate.DateType.LongSqlDateTime));

            Long result = sqlProvider.Update(TABLE, cv, " ID = ? and TableID = ? ", pSyncTable.getId(), pSyncTable.getTableId());

            if(result==0)
            {
                Insert(sqlProvider, pSyncTable);
            }


        } catch(GeneralException ge) {
            throw ge;
        } catch(Exception ex) {
            sqlProvider.InsertLog(
                    new Object(){}.getClass().getName(),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    ex.getMessage());
            throw ex;
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * Like UpdateLastDateSyncDirectory, but also stores both file index counters taken from
     * pSyncTable.
     */
    public void UpdateLastDateSyncDirectoryAndIndex(SyncTable pSyncTable,  Date pLastDateSyncDir) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        ContentValues cv = new ContentValues();

        try{

            cv.put("GroupIndexFile", pSyncTable.getGroupIndexFile());
            cv.put("IndexFile", pSyncTable.getIndexFile());

            cv.put("LastDateSyncDirectory", CustomDate.ConvertDateToString(pLastDateSyncDir, CustomDate.DateType.LongSqlDateTime));

            Long result = sqlProvider.Update(TABLE, cv, " ID = ? and TableID = ? ", pSyncTable.getId(), pSyncTable.getTableId());

            if(result==0)
            {
                Insert(sqlProvider, pSyncTable);
            }


        } catch(GeneralException ge) {
            throw ge;
        } catch(Exception ex) {
            sqlProvider.InsertLog(
                    new Object(){}.getClass().getName(),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    ex.getMessage());
            throw ex;
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * Returns the first row matching the key, or throws GeneralException when none exists. Any
     * other failure is rethrown as a plain Exception whose message is prefixed with class>method>.
     */
    public SyncTable GetByPK(String pID, String pTableID) throws Exception{

        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{

            List<SyncTable> objList = GetBy(sqlProvider, "ID = ? and TableID = ?", pID, pTableID);

            if(objList.size() > 0) {
                return objList.get(0);
            } else {
                throw new GeneralException("No se encontr\u00f3 el registro de sincronizaci\u00f3n");
            }



        } catch(GeneralException ge) {
            throw ge;
        } catch(Exception ex) {
            throw new Exception(
                    new Object(){}.getClass().getName()
                            + ">" +
                            new Object(){}.getClass().getEnclosingMethod().getName()
                            + ">" +
                            ex.getMessage());
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * Same lookup as the public overload, but on the caller's connection, which is left open.
     */
    private SyncTable GetByPK(SqlProvider sqlProvider, String pID, String pTableID) throws Exception{

        try{

            List<SyncTable> objList = GetBy(sqlProvider, "ID = ? and TableID = ?", pID, pTableID);

            if(objList.size() > 0) {
                return objList.get(0);
            } else {
                throw new GeneralException("No se encontr\u00f3 el registro de sincronizaci\u00f3n");
            }



        } catch(GeneralException ge) {
            throw ge;
        } catch(Exception ex) {
            throw new Exception(
                    new Object(){}.getClass().getName()
                            + ">" +
                            new Object(){}.getClass().getEnclosingMethod().getName()
                            + ">" +
                            ex.getMessage());
        }

    }

    /**
     * Removes the row for the entity's ID and TableID on its own connection.
     */
    public void Delete(SyncTable pSyncTable) throws Exception{

        SqlProvider sqlProvider = new SqlProvider(this.mContext);

        try{

            sqlProvider.Delete(TABLE, "ID = ? and TableID = ?", pSyncTable.getId(), pSyncTable.getTableId());

        } catch(Exception ex) {
            throw new Exception(
                    new Object(){}.getClass().getName()
                            + ">" +
                            new Object(){}.getClass().getEnclosingMethod().getName()
                            + ">" +
                            ex.getMessage());
        } finally {
            sqlProvider.Close();
        }

    }

    /**
     * pWhere is placed into the SQL as text, and pArgs bind to its ? marks in order. Returns an
     * empty list when nothing matches.
     */
    private List<SyncTable> GetBy(SqlProvider sqlProvider, String pWhere, String... pArgs) throws Exception{

        List<SyncTable> objList = new ArrayList<SyncTable>();
        Cursor c = null;
        String sql = "";

        try{

            sql = " SELECT * " +
                    " FROM SyncTables where " + pWhere;

            c = sqlProvider.sQLiteDatabase.rawQuery(sql, pArgs);

            if(c.moveToFirst()){
                do {
                    SyncTable obj = new SyncTable();
                    obj.setId(c.getString(c.getColumnIndex("ID")));
                    obj.setTableId(c.getString(c.getColumnIndex("TableID")));
                    obj.setGroupIndexFile(c.getInt(c.getColumnIndex("GroupIndexFile")));
                    obj.setIndexFile(c.getInt(c.getColumnIndex("IndexFile")));
                    if(c.getString(c.getColumnIndex("IsFirstTime")).equals("1")) {
                        obj.setFirstTime(true);
                    } else {
                        obj.setFirstTime(false);
                    }
                    // A null date column leaves the entity's field at whatever SyncTable sets by
                    // default.
                    if(c.getString(c.getColumnIndex("LastDateSync")) != null) {
                        obj.setLastDateSync(
                                CustomDate.ConvertStringToDate(
                                        c.getString(c.getColumnIndex("LastDateSync")), CustomDate.DateType.LongSqlDateTime));
                    }
                    if(c.getString(c.getColumnIndex("LastDateSyncDirectory")) != null) {
                        obj.setLastDateSyncDirectory(
                                CustomDate.ConvertStringToDate(
                                        c.getString(c.getColumnIndex("LastDateSyncDirectory")), CustomDate.DateType.LongSqlDateTime));
                    }
                    objList.add(obj);
                } while(c.moveToNext());
            }

        } catch(Exception ex) {

            sqlProvider.InsertLog(
                    new Object(){}.getClass().getName(),
                    new Object(){}.getClass().getEnclosingMethod().getName(),
                    ex.getMessage());

            // The cause is logged, and callers get a fixed message instead.
            throw new Exception("No se logr\u00f3 obtener el hist\u00f3rico de sincronizaci\u00f3n");
        } finally {
            // Closing in finally also releases the cursor when mapping a row fails part way.
            if(c != null && c.isClosed() == false) c.close();
        }

        return objList;

    }



}
