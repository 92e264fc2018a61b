/*
 * Stores and reads StockItemHeaderFeature records in the local SQLite table
 * StockItemHeaderFeatures. Insert, Update, Delete and GetByPK each come in two forms. One form
 * opens its own SqlProvider, logs failures and closes the connection. The other form takes the
 * caller's SqlProvider, so several operations can share one connection, as Sync does inside a
 * single transaction. All reads go through GetBy, which runs a SELECT over the table under the
 * alias t and maps each cursor row to an entity. Failures are rethrown with Spanish user-facing
 * messages, while GeneralException passes through unchanged where it is caught separately.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemHeaderFeature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StockItemHeaderFeatureProvider
{
    /**
     * Used to open a new SqlProvider for each self-contained operation.
     */
    private Context context;
    private static final String LOG_TAG = "StockItemHeaderFeatureProvider";
    /**
     * Used by the write methods. The SELECT in GetBy names the table directly.
     */
    private static final String TABLE = "StockItemHeaderFeatures";

    public StockItemHeaderFeatureProvider(Context context) {
        this.context = context;
    }


    /**
     * Applies each item according to its Action string, which must be "Insert", "Update" or
     * "Delete". Items with any other value are skipped. All changes run in one transaction. If any
     * item throws, setTransactionSuccessful is never reached, so endTransaction rolls back every
     * change in the batch. An empty list commits an empty transaction without error.
     */
    public void Sync(List<StockItemHeaderFeature> lstStockItemHeaderFeature) throws  Exception
    {
        SqlProvider Sql = new SqlProvider(this.context);

        String ErrMsg = "";
        try {
            Sql.sQLiteDatabase.beginTransaction();

            for (StockItemHeaderFeature Item : lstStockItemHeaderFeature)
            {
                if (Item.getAction().equals("Insert")) {
                    Insert(Sql, Item);
                } else if (Item.getAction().equals("Update")) {
                    Update(Sql, Item);
                } else if (Item.getAction().equals("Delete")) {
                    Delete(Sql, Item.getStockItemHeaderFeatureId());
                }
            }
            Sql.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            // Falls back to toString() so ErrMsg is never empty after a failure. Without this, an
            // exception with a null message would slip past the length check below.
            ErrMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        } finally {
            Sql.sQLiteDatabase.endTransaction();
            Sql.Close();
        }

        if (ErrMsg.length() > 0) {
            // The error is logged through a separate LogProvider, because the shared connection
            // has already been closed at this point.
            LogProvider logProvider = new LogProvider(this.context);
            logProvider.InsertTransactionalLog("StockItemHeaderFeatureProvider>Sync>" + ErrMsg,"E");
            throw new Exception("No se logró realizar la sincronización de tabs");
        }
    }

    public void Insert(StockItemHeaderFeature StockItemHeaderFeature) throws Exception {
        SqlProvider Sql = new SqlProvider(this.context);

        try {
            Insert(Sql, StockItemHeaderFeature);
        } catch (Exception ex) {
            Sql.InsertLog("StockItemHeaderFeatureProvider>Insert>" + ex.getMessage(),"E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            Sql.Close();
        }
    }

    /**
     * Writes all six columns, including the caller-supplied ID, on the caller's connection.
     * Failures are rethrown with a method-path prefix, so the outer log shows where they came
     * from. IsVisible is stored from a boolean, and GetBy reads it back by comparing it to "1".
     */
    public void Insert(SqlProvider Sql,StockItemHeaderFeature StockItemHeaderFeature) throws Exception {
        ContentValues cv = new ContentValues();

        try {
            cv.put("StockItemHeaderFeatureID",StockItemHeaderFeature.getStockItemHeaderFeatureId());
            cv.put("CatalogID",StockItemHeaderFeature.getCatalogId());
            cv.put("Name",StockItemHeaderFeature.getName());
            cv.put("StockItemFeatureTypeID",StockItemHeaderFeature.getStockItemFeatureTypeId());
            cv.put("OrderHeader",StockItemHeaderFeature.getOrderHeader());
            cv.put("IsVisible",StockItemHeaderFeature.isVisible());

            Sql.Insert(TABLE, cv);
        } catch (Exception ex) {
            throw new Exception("StockItemHeaderFeatureProvider>Insert>" + ex.getMessage());
        }
    }

    public void Update(StockItemHeaderFeature StockItemHeaderFeature) throws Exception {
        SqlProvider Sql = new SqlProvider(this.context);

        try {
            Update(Sql, StockItemHeaderFeature);
        } catch (Exception ex) {
            Sql.InsertLog("StockItemHeaderFeatureProvider>Update>" + ex.getMessage(),"E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            Sql.Close();
        }
    }

    /**
     * Sets every column except the key and matches rows on StockItemHeaderFeatureID. This works as
     * an upsert: if the ID is not present locally, Sql.Update reports 0 rows and the record is
     * inserted instead. As a result, an "Update" action in Sync can also create a row.
     */
    public void Update(SqlProvider Sql,StockItemHeaderFeature StockItemHeaderFeature) throws Exception {
        try {
            ContentValues cv = new ContentValues();
            cv.put("CatalogID",StockItemHeaderFeature.getCatalogId());
            cv.put("Name",StockItemHeaderFeature.getName());
            cv.put("StockItemFeatureTypeID",StockItemHeaderFeature.getStockItemFeatureTypeId());
            cv.put("OrderHeader",StockItemHeaderFeature.getOrderHeader());
            cv.put("IsVisible",StockItemHeaderFeature.isVisible());

            long Actualizados = Sql.Update(TABLE, cv, "StockItemHeaderFeatureID = ? ",StockItemHeaderFeature.getStockItemHeaderFeatureId());
            if (Actualizados == 0) Insert(Sql, StockItemHeaderFeature);
        } catch (GeneralException ex) {
            // Rethrown as is so the GeneralException type and message reach the caller.
            throw ex;
        } catch (Exception ex) {
            throw new Exception("StockItemHeaderFeatureProvider>Update>" + ex.getMessage());
        }
    }

    public void Delete(String StockItemHeaderFeatureId) throws Exception {
        SqlProvider Sql = new SqlProvider(this.context);

        try {
            Delete(Sql, StockItemHeaderFeatureId);
        } catch (Exception ex) {
            Sql.InsertLog("StockItemHeaderFeatureProvider>Delete>" + ex.getMessage(),"E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            Sql.Close();
        }
    }

    /**
     * Removes the rows matching the ID. The result count is not checked, so deleting an ID that is
     * absent does not raise an error here.
     */
    public void Delete(SqlProvider Sql,String StockItemHeaderFeatureId) throws Exception {
        try {
            Sql.Delete(TABLE,"StockItemHeaderFeatureID = ? ",StockItemHeaderFeatureId);
        } catch (Exception ex) {
            throw new Exception("StockItemHeaderFeatureProvider>Delete>" + ex.getMessage());
        }
    }

    /**
     * Static, so it can run on a raw database without a provider instance. A null where clause
     * makes SQLiteDatabase.delete remove every row in the table.
     */
    public static void DeleteAll(SQLiteDatabase sQLiteDatabase) throws  Exception {
        try {
            long ret = sQLiteDatabase.delete(TABLE, null, new String[]{ });
            if (ret == -1) throw new Exception("No se pudo eliminar las Tabs");
        } catch (Exception ex) {
            throw new Exception("No se pudo eliminar los Tabs: StockItemHeaderFeatureProvider>DeleteAll>" + ex.getMessage());
        }
    }

    public List<StockItemHeaderFeature> GetByStockItemId(String CatalogId, String StockItemId) throws  Exception
    {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {

            // Selects the catalog's visible headers whose type is not RELATIONAL. A header
            // qualifies in either of two cases. It has at least one StockItemFeatures row for the
            // item, or it is of type STOCKS and some StockItems row has the item as its
            // StockItemParentID. The results are ordered by OrderHeader. The enum values are
            // concatenated in as literals, and the alias t comes from the query built in GetBy.
            String WhereClause =
                    " CatalogID = ? and IsVisible = 1 " +
                    " and StockItemFeatureTypeID <> '" + EnumAndConst.StockFeatureType.RELATIONAL.toString() +"' " +
                    " and (  exists(Select 1 From StockItemFeatures f Where f.StockItemID = ? and t.StockItemHeaderFeatureID = f.StockItemHeaderFeatureID) " +
                          " or  (t.StockItemFeatureTypeID = '"+EnumAndConst.StockFeatureType.STOCKS.toString()+"' and exists(Select 1 From StockItems si Where StockItemParentID = ?)) " +
                    " ) " +
                    " Order by OrderHeader asc ";


            // The three ? placeholders are bound in order: CatalogId, then StockItemId for the
            // feature subquery, then StockItemId again for the parent subquery.
            return  this.GetBy(sqlProvider, WhereClause, CatalogId,StockItemId,StockItemId);

        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemHeaderFeatureProvider>GetByPK>" + ex.getMessage(),"E");
            throw new Exception("No se logró obtener los tabs");
        } finally {
            sqlProvider.Close();
        }
    }

    public StockItemHeaderFeature GetByPK(String StockItemHeaderFeatureId) throws  Exception {
        SqlProvider sqlProvider = new SqlProvider(this.context);
        try {
            return GetByPK(sqlProvider, StockItemHeaderFeatureId);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemHeaderFeatureProvider>GetByPK>" + ex.getMessage(),"E");
            throw new Exception("No se logró obtener el tab");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the first match. When nothing matches, it throws GeneralException, which the calling
     * catch blocks pass on unchanged. Callers can therefore tell "not found" apart from a query
     * failure.
     */
    public StockItemHeaderFeature GetByPK(SqlProvider sqlProvider, String StockItemHeaderFeatureId) throws Exception {
        try {
            List<StockItemHeaderFeature> lisStockItemHeaderFeature = GetBy(sqlProvider, "StockItemHeaderFeatureID = ?", StockItemHeaderFeatureId);
            if (lisStockItemHeaderFeature.size() > 0) return lisStockItemHeaderFeature.get(0);
            else throw new GeneralException("No se encontró el tab indicado");
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemHeaderFeatureProvider>GetByPK>" + ex.getMessage(),"E");
            throw new Exception("No se logró obtener el tab");
        }
    }

    /**
     * Concatenates WhereCondition after "where". ArgsWhere values are bound to its ? placeholders
     * in order. Every column is looked up by name for each row. Any failure is logged and replaced
     * with a generic exception, so the original exception type does not reach the caller.
     */
    private List<StockItemHeaderFeature> GetBy(SqlProvider sqlProvider, String WhereCondition, String... ArgsWhere) throws Exception {
        List<StockItemHeaderFeature> lisItem = new ArrayList<>();
        Cursor c = null;

        try {
            String consulta = "SELECT *  FROM StockItemHeaderFeatures t where " + WhereCondition;
            c = sqlProvider.sQLiteDatabase.rawQuery(consulta, ArgsWhere);
            if (c.moveToFirst()) {
                do {
                    StockItemHeaderFeature item = new StockItemHeaderFeature();

                    item.setStockItemHeaderFeatureId(c.getString(c.getColumnIndex("StockItemHeaderFeatureID")));
                    item.setCatalogId(c.getString(c.getColumnIndex("CatalogID")));
                    item.setName(c.getString(c.getColumnIndex("Name")));
                    item.setStockItemFeatureTypeId(c.getString(c.getColumnIndex("StockItemFeatureTypeID")));
                    item.setOrderHeader(c.getInt(c.getColumnIndex("OrderHeader")));

                    // Any stored value other than "1", such as 0, maps to not visible.
                    if (c.getString(c.getColumnIndex("IsVisible")).equals("1"))
                        item.setVisible(true);
                    else
                        item.setVisible(false);


                    lisItem.add(item);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog("StockItemHeaderFeatureProvider>GetBy>" + ex.getMessage(),"E");
            throw new Exception("No se logró obtener el(los) tab(s)");
        } finally {
            // The cursor is closed on both the success and failure paths. The SqlProvider stays
            // open, and the caller is responsible for closing it.
            if (c != null && !c.isClosed()) c.close();
        }

        return lisItem;
    }
}
