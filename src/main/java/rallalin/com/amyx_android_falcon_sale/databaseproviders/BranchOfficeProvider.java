/*
 * Reads and writes branch office rows (code and description) for one company in the local SQLite
 * table. Insert and Delete run on a SqlProvider that the caller supplies and closes. GetAll opens
 * its own provider, builds a WHERE clause from the optional search text and hands it to the
 * private GetBy, which runs the query and maps each row to an ObjectInfo. Lower-level failures are
 * re-thrown with a LOG_TAG-prefixed message, while GetAll and GetBy also log the error and replace
 * it with a generic Spanish message.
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

public class BranchOfficeProvider {

    private static final String LOG_TAG = "BranchOfficeProvider";

    /**
     * Table name used by every statement in this class.
     */
    private static final String TABLE = "BranchOffices";

    /**
     * Used only by GetAll, to open its own SqlProvider.
     */
    private Context context;


    public BranchOfficeProvider(Context context) {

        this.context = context;
    }

    // Insert ************************************************************************************************************************
    public void Insert(SqlProvider provider, String companyId, ObjectInfo branchOffice) throws Exception
    {
        // Stores the company ID with the branch office's code and description. The caller owns the
        // provider, so any transaction and the closing happen outside this method, and failures
        // come back prefixed with "BranchOfficeProvider>Insert>".
        ContentValues values = new ContentValues();

        try
        {
            values.put("CompanyID", companyId);
            values.put("Code", branchOffice.getCode());
            values.put("Description", branchOffice.getDescription());

            provider.Insert(TABLE, values);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Insert>" + ex.getMessage());
        }
    }


    // Delete ***********************************************************************************************************************
    public void Delete(SqlProvider provider, String companyId) throws Exception
    {
        String whereClause = "";

        try
        {
            whereClause = "CompanyID = ?";

            // Removes every branch office of the given company in one statement, regardless of
            // code.
            provider.Delete(TABLE, whereClause, companyId);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Delete>" + ex.getMessage());
        }
    }


    // Get All **********************************************************************************************************************
    public List<ObjectInfo> GetAll(String companyId, String externalCashBoxId, String criteria) throws Exception
    {
        List<ObjectInfo> branchOffices = null;
        // GetAll owns this provider and closes it in the finally block, even when GetBy throws.
        SqlProvider provider = new SqlProvider(context);

        try
        {
            String whereClause = "";

            // Null and empty criteria give the same clause; only non-empty text adds a LIKE
            // filter. GetBy fills both placeholders in order with companyId and externalCashBoxId,
            // so the second argument is matched against Code. Rows with an empty Description are
            // always excluded.
            if(criteria != null)
            {
                // Example: the criteria O'Neil becomes Description like '%O''Neil%', so the
                // doubled quote keeps the SQL literal intact and matches any description
                // containing O'Neil anywhere in the text.
                if(!criteria.equals(""))
                {
                    // escapa las comillas simples del criterio de búsqueda
                    whereClause = " companyID = ? and Code = ? and Description <> ''  and Description like '%" + criteria.replace("'", "''") + "%'";
                }
                else
                {
                    whereClause = " companyID = ? and Code = ? and Description <> '' ";
                }
            }
            else
            {
                whereClause = " companyID = ? and Code = ? and Description <> '' ";
            }

            branchOffices = GetBy(provider, companyId, externalCashBoxId, whereClause);

            return branchOffices;
        }
        catch(GeneralException gEx)
        {
            // A GeneralException passes through unchanged; any other error is logged through the
            // provider and replaced by a generic message.
            throw gEx;
        }
        catch(Exception ex)
        {
            provider.InsertLog(ex.getMessage(), "E");
            throw new Exception("No se pudo obtener las sucursales");
        }
        finally
        {
            provider.Close();
        }
    }



    private List<ObjectInfo> GetBy(SqlProvider provider, String companyId, String externalCashBoxId, String whereClause) throws Exception
    {
        List<ObjectInfo> branchOffices = new ArrayList<>();

        Cursor cursor = null;

        try
        {
            // The clause is appended after "where", so it must not start with that keyword and
            // must hold exactly two placeholders for the two arguments bound below.
            String sql = " SELECT *  FROM " + TABLE + " where " + whereClause;

            cursor = provider.sQLiteDatabase.rawQuery(sql, new String[] {companyId, externalCashBoxId});
            // An empty result skips the loop and returns an empty list, never null.
            if (cursor.moveToFirst())
            {
                do
                {
                    ObjectInfo branchOffice = new ObjectInfo();
                    branchOffice.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    branchOffice.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                    branchOffices.add(branchOffice);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            provider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el(las) sucursal(es)");
        }
        finally
        {
            // Closing the cursor here covers both the success and failure paths; the provider
            // stays open for GetAll to close.
            if(cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return branchOffices;
    }
}
