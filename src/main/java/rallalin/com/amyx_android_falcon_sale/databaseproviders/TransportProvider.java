/*
 * Keeps the list of transports, each a code and a description, per company in the Transports
 * table. Insert and Delete run on a caller's connection, so a caller can clear and refill one
 * company's list on a single connection. GetAll opens its own connection to read a company's
 * transports, optionally narrowed by a description search.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ObjectInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TransportProvider {

    private static final String LOG_TAG = "TransportProvider";
    private static final String TABLE = "Transports";

    private Context context;

    public TransportProvider(Context pContext)
    {
        this.context = pContext;
    }

    /**
     * Uses the caller's connection. A failure is rethrown with a TransportProvider>Insert> prefix
     * and is not logged.
     */
    public void Insert(SqlProvider sqlProvider, String pCompanyID, ObjectInfo pObiInfo) throws Exception {

        ContentValues cv = new ContentValues();

        try{

            cv.put("CompanyID", pCompanyID);
            cv.put("Code", pObiInfo.getCode());
            cv.put("Description", pObiInfo.getDescription());

            sqlProvider.Insert(TABLE, cv);
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">" + "Insert" + ">" + ex.getMessage());
        }

    }

    /**
     * Removes every transport of the company.
     */
    public void Delete(SqlProvider sqlProvider, String pCompanyID) throws Exception {

        try{
            sqlProvider.Delete(TABLE, "CompanyID = ?", pCompanyID);
        } catch(Exception ex) {
            throw new Exception(LOG_TAG + ">" + "Delete" + ">" + ex.getMessage());
        }

    }

    /**
     * A null or empty search returns all transports of the company.
     */
    public List<ObjectInfo> GetAll(String pCompanyID, String pSearch) throws Exception {

        List<ObjectInfo> result = null;
        String where = "";

        SqlProvider sqlProvider = new SqlProvider(this.context);

        try{

            if(pSearch!=null) {
                if( pSearch.equals("") == false) {
                    where = " companyID = ?  and Description like '%"+pSearch.replace("'", "''")+"%'";
                } else {
                    where = " companyID = ? ";
                }
            } else {
                where = " companyID = ? ";
            }

            result = GetBy(sqlProvider, pCompanyID, where);

        } catch(GeneralException ge) {
            throw ge;
        } catch(Exception ex) {
            sqlProvider.InsertLog(ex.getMessage(), "E");
            throw new Exception("No se pudo obtener los transportes");
        } finally {
            sqlProvider.Close();
        }

        return result;

    }

    /**
     * Only the company ID is bound, so pWhere must contain exactly one ? mark.
     */
    private List<ObjectInfo> GetBy(SqlProvider sqlProvider, String pCompanyID,String pWhere) throws Exception{

        List<ObjectInfo> objList = new ArrayList<ObjectInfo>();
        Cursor c = null;
        String sql = "";

        try{

            sql = " SELECT * " +
                    " FROM Transports where " + pWhere;

            c = sqlProvider.sQLiteDatabase.rawQuery(sql, new String[] { pCompanyID });

            if(c.moveToFirst()){
                do {
                    ObjectInfo obj = new ObjectInfo();
                    obj.setCode(c.getString(c.getColumnIndex("Code")));
                    obj.setDescription(c.getString(c.getColumnIndex("Description")));
                    objList.add(obj);
                } while(c.moveToNext());
            }

        } catch(Exception ex) {
            // Logged with a method path, then replaced by a fixed message.
            sqlProvider.InsertLog(LOG_TAG + ">" + "GetBy" + ">" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener el(los) transporte(s)");
        } finally {
            if(c != null && c.isClosed() == false) c.close();
        }

        return objList;

    }



}
