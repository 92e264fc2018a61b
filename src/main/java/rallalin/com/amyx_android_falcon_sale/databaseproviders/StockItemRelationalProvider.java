/*
 * Stores and queries product groupings in a local SQLite table, where each row carries a catalog,
 * code, description and a StockItems text. It can also present plain stock items from the
 * StockItems table in the same shape, with per-item quantities. Single-entity writes open their
 * own SqlProvider, delegate to overloads that take an open provider, log failures and close the
 * provider. Every read goes through GetUsingQuery, which maps six result columns by name, so any
 * query passed to it must return those names, as GetAllStockItems does through aliases.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemRelational;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StockItemRelationalProvider {


    private static final String LOG_TAG ="StockItemRelationalProvider";
    private Context context;
    /**
     * DeleteAll, GetByPK, GetAll and GetAllSearch spell this table name as a literal, so a rename
     * must touch all of them.
     */
    private static final String  TABLE="StockItemRelationals";

    public StockItemRelationalProvider(Context c)
    {
        context=c;
    }


    /**
     * Runs on its own connection, logs the detailed error, gives callers a generic message and
     * always closes the connection.
     */
    public void Insert(StockItemRelational e) throws Exception
    {



        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {

            Insert(sqlProvider,e);
        }
        catch (Exception ex)
        {

            sqlProvider.InsertLog(LOG_TAG + ">Insert>"+ ex.getMessage(),"E");
            throw new Exception("No se logr\u00f3 realizar la inserci\u00f3n");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**
     * Writes all six columns and leaves the provider open for the caller. __updatedAt is stored as
     * LongSqlDateTime text, matching how GetUsingQuery parses it.
     */
    public void Insert(SqlProvider sqlProvider,StockItemRelational e) throws Exception
    {
        ContentValues values = new ContentValues();
        try
        {


            values.put("StockItemRelationalID", e.getStockItemRelationalId());
            values.put("CatalogID", e.getCatalogId());
            values.put("Code", e.getCode());
            values.put("Description", e.getDescription());
            values.put("StockItems", e.getStockItems());
            values.put("__updatedAt", CustomDate.ConvertDateToString(e.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sqlProvider.Insert(TABLE, values);

        }
        catch (Exception ex)
        {

            throw new Exception(LOG_TAG + ">Insert>"+ ex.getMessage());
        }
    }




    public void Update(StockItemRelational e) throws Exception
    {

        SqlProvider sqlProvider = new SqlProvider(context);
        try
        {

            Update(sqlProvider,e);

        }
        catch (Exception ex)
        {

            sqlProvider.InsertLog(LOG_TAG + ">Update>"+ ex.getMessage(),"E");
            throw new Exception("No se logr\u00f3 realizar la actualizaci\u00f3n");
        }
        finally{
            sqlProvider.Close();
        }
    }


    /**
     * Upsert keyed by StockItemRelationalID. An existing row gets only Code, Description and
     * StockItems and keeps its CatalogID and __updatedAt. A missing id falls back to a full Insert
     * that writes every column.
     */
    public void Update(SqlProvider sqlProvider,StockItemRelational element) throws Exception
    {
        try
        {
            ContentValues values = new ContentValues();

            values.put("Code", element.getCode());
            values.put("Description", element.getDescription());
            values.put("StockItems", element.getStockItems());
            long affectedRows = sqlProvider.Update(TABLE, values , "StockItemRelationalID = ? ", element.getStockItemRelationalId());

            if(affectedRows == 0)
            {
                Insert(sqlProvider,element);
            }
        }
        catch (GeneralException gex)
        {
            // GeneralException is passed up unchanged; other failures get the tag prefix.
            throw gex;
        }
        catch (Exception ex)
        {

            throw new Exception(LOG_TAG + ">Update>"+ ex.getMessage());

        }
    }

    public void Delete(String stockItemRelationalId) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            Delete(sqlProvider,stockItemRelationalId);
        }
        catch (Exception ex)
        {

            sqlProvider.InsertLog(LOG_TAG + ">Delete>"+ ex.getMessage(),"E");
            throw new Exception("No se logr\u00f3 realizar la eliminaci\u00f3n");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**
     * Needs an open provider and leaves it open; the id is bound as an argument, not concatenated
     * into the SQL.
     */
    public void Delete(SqlProvider sqlProvider ,String stockItemRelationalId) throws Exception
    {
        try {

            sqlProvider.Delete(TABLE, "StockItemRelationalID = ? ", stockItemRelationalId);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Delete>"+ ex.getMessage());
        }
    }



    /**
     * Clears every row through a database handle that the caller owns and must close.
     */
    public static void DeleteAll(SQLiteDatabase db) throws Exception
    {
        try{

            int affectedRows = db.delete("StockItemRelationals", null, new String[]{});

            if ( affectedRows  == -1) {

                throw new Exception("No se pudo eliminar las aplicaciones");
            }

        }
        catch (Exception ex)
        {
            throw  new Exception("No se pudo eliminar las aplicaciones: "+ LOG_TAG + ">DeleteAll>"+ ex.getMessage());
        }
    }

    /**
     * Returns the first matching row. No match raises a GeneralException, which is rethrown
     * without logging; other failures are logged and replaced by a generic message. The caller
     * closes the provider.
     */
    private StockItemRelational GetByPK(SqlProvider sqlProvider, String stockItemRelationalId) throws Exception {

        try {
            List<StockItemRelational> stockItemRelationals = GetUsingQuery(sqlProvider,"Select * from StockItemRelationals where StockItemRelationalID = ? ", stockItemRelationalId);

            if(stockItemRelationals.size() <=0)
            {
                throw  new GeneralException("No se encontr\u00f3 el producto relacionado solicitado");
            }

            return  stockItemRelationals.get(0);
        }
        catch (GeneralException ex)
        {
            throw ex;
        }
        catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener el producto relacionado");
        }

    }

    public List<StockItemRelational> GetAll(String catalogId) throws Exception
    {

        SqlProvider  sqlProvider = new SqlProvider (context);

        try
        {
            // Returns one catalog's groupings sorted by description; a catalog with no groupings
            // yields an empty list, not an error.
            final List<StockItemRelational> elements = GetUsingQuery(sqlProvider,"Select * From StockItemRelationals where CatalogID = ? order by Description asc",catalogId);
            return  elements;
        }
        catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener los paquetes de productos");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**
     * Filters a catalog by a case-insensitive substring of Code or Description, chosen by
     * typeSearch; any other type keeps only the catalog filter. For example, ByCode with "ab"
     * builds "where Upper(Code) like ? and CatalogID = ?" bound to "%AB%" and the catalog id. A
     * percent sign or underscore in searchText acts as a LIKE wildcard.
     */
    public List<StockItemRelational> GetAllSearch(String searchText, String catalogId, EnumAndConst.StockItemRelationalTypeSearch typeSearch) throws Exception
    {
        SqlProvider  sqlProvider = new SqlProvider (context);
        try
        {
            String query = "";
            // Default arguments for the unfiltered case, where the catalog id is the only
            // placeholder.
            String[] args = new String[]{catalogId};
            if(typeSearch.toString().equals(EnumAndConst.StockItemRelationalTypeSearch.ByCode.toString())) {
                query = " Upper(Code) like ? and ";
                // The pattern comes first because its LIKE placeholder precedes the catalog
                // placeholder in the built text.
                args = new String[]{"%" + searchText.toUpperCase() + "%", catalogId};
            }
            else if(typeSearch.toString().equals(EnumAndConst.StockItemRelationalTypeSearch.ByDescription.toString())) {
                query = " Upper(Description) like ? and ";
                args = new String[]{"%" + searchText.toUpperCase() + "%", catalogId};
            }

            query = "Select * From StockItemRelationals where " + query + " CatalogID = ?";

            final List<StockItemRelational> elements = GetUsingQuery(sqlProvider,query,args);

            return  elements;
        }
        catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">GetAllSearch>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener los paquetes de productos buscados");
        }
        finally{
            sqlProvider.Close();
        }
    }

    /**
     * Looks up the plain stock items named in stockItemId within one catalog and returns them as
     * StockItemRelational objects with quantities attached. A null stockItemId fails inside the
     * try, so it is logged and reported with the generic message.
     */
    public List<StockItemRelational> GetAllStockItems(String catalogId,String stockItemId) throws Exception
    {

        SqlProvider  sqlProvider = new SqlProvider (context);

        try
        {
            // One bound parameter per id token (even positions), followed by the catalog id
            String[] ids = stockItemId.toLowerCase().split("[|]", -1);
            StringBuilder placeholders = new StringBuilder();
            // Ids sit at even indexes, so an odd token count still counts its last id: "A1|2|B7"
            // gives 3 tokens and idCount 2. The -1 limit keeps trailing empty tokens, so "A1|"
            // gives 2 tokens and idCount 1.
            int idCount = (ids.length + 1) / 2;
            String[] args = new String[idCount + 1];
            for (int j = 0; j < idCount; j++) {
                placeholders.append(j == 0 ? "?" : ",?");
                args[j] = ids[j * 2];
            }
            args[idCount] = catalogId;

            // Both sides are lowercased, so ids match regardless of case. Example: "A1|2|B7|5"
            // gives two placeholders and binds a1, b7, then catalogId. StockItems is always
            // an empty string for these rows.
            List<StockItemRelational> elements = GetUsingQuery(sqlProvider,"Select StockItemID as StockItemRelationalID, CatalogID, Code, Name as Description, '' as StockItems, __updatedAt From StockItems where lower(StockItemID) in (" + placeholders + ") and CatalogID = ?",args);

            // stockItemId holds pairs "id|quantity|id|quantity..."
            String[] datos = stockItemId.split("[|]");
            // Ids are compared with equals against the stored StockItemID in its stored case, so a
            // row the lowercase query matched gets a quantity only when the case agrees. If an id
            // appears twice, the later quantity wins.
            for(int i=0;i<datos.length;i= i+2) {

                for (StockItemRelational e: elements) {

                    if(e.getStockItemRelationalId().equals(datos[i])) {

                        int cantidad = 0;
                        try {
                            // A missing or non-numeric quantity leaves 0. A trailing "B7" with no
                            // partner overruns the array, "B7|x" fails to parse, and both
                            // exceptions are swallowed here.
                            cantidad = Integer.parseInt(datos[i+1]);
                        }
                        catch (Exception ex) {}

                        e.setQuantity(cantidad);
                    }
                }
            }

            return  elements;
        }
        catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">GetAllStockItems>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener los paquetes de productos buscados");
        }
        finally{
            sqlProvider.Close();
        }
    }

    //region get using query

    private List<StockItemRelational> GetUsingQuery(SqlProvider sqlProvider, String query, String... args) throws Exception
    {
        List<StockItemRelational> elements =  new ArrayList<>();
        Cursor c = null;
        try {

            // Arguments are bound to the ? marks in order.
            c = sqlProvider.sQLiteDatabase.rawQuery(query, args);
            if (c.moveToFirst()) {
                do {
                    StockItemRelational element = new StockItemRelational();
                    element.setStockItemRelationalId(c.getString(c.getColumnIndex("StockItemRelationalID")));
                    element.setCatalogId(c.getString(c.getColumnIndex("CatalogID")));
                    element.setCode(c.getString(c.getColumnIndex("Code")));
                    element.setDescription(c.getString(c.getColumnIndex("Description")));
                    // StockItems must be a column of every result; GetAllStockItems supplies it as
                    // an empty literal.
                    element.setStockItems(c.getString(c.getColumnIndex("StockItems")));
                    element.set__updatedAt(CustomDate.ConvertStringToDate(c.getString(c.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    elements.add(element);

                }
                while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener el(los) producto(s) asociado(s)");
        }
        finally
        {
            if (c != null && !c.isClosed()) {
                // Closes the cursor even after a failed read; c is still null if rawQuery itself
                // threw.
                c.close();
            }
        }
        return elements;
    }

    //endregion


}
