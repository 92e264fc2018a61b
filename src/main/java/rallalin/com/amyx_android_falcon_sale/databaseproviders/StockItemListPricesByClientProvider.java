/*
 * Keeps a local SQLite table that links stock-item list prices to clients in step with incoming
 * changes, and reads those links back for one client. The single-entity Insert, Update and Delete
 * methods each open their own SqlProvider, delegate to an overload that takes an open provider,
 * log any failure through it and close it. Sync instead runs a whole batch inside one transaction
 * on a single provider, so a failure in any element rolls back the batch. Rows are keyed by the
 * pair StockItemListPriceID and ClientID, and __updatedAt is stored as text in the LongSqlDateTime
 * format on both write and read.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.StockItemListPriceByClient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StockItemListPricesByClientProvider {

    private static final String LOG_TAG ="StockItemListPricesByClientProvider";
    private Context context;
    /**
     * DeleteAll repeats this table name as a literal, so renaming the table means changing both
     * places.
     */
    private static final String  TABLE="StockItemListPricesByClients";

    public  StockItemListPricesByClientProvider( Context c)
    {
        context=c;
    }



    /**
     * Dispatches each element by its action text. An action other than "Insert", "Update" or
     * "Delete" is skipped silently, while a null action throws and rolls back the batch. Because
     * Update falls back to Insert, an "Update" for a missing pair still creates it.
     */
    public void Sync(List<StockItemListPriceByClient>elements ) throws Exception

    {

        SqlProvider sqlProvider = new SqlProvider(context);
        String error = "";
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();
            for (StockItemListPriceByClient element: elements
                    ) {
                if(element.getAction().equals("Insert"))
                {
                    Insert(sqlProvider, element);
                }
                else if (element.getAction().equals("Update"))
                {
                    Update(sqlProvider, element);
                }
                else if (element.getAction().equals("Delete"))
                {
                    Delete(sqlProvider, element.getStockItemListPriceId(),element.getClientId());
                }
            }
            // This line is reached only when every element succeeded; without it, endTransaction
            // below discards every change made in the loop.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }

        catch (Exception ex)
        {
            // toString covers exceptions whose message is null, so error is non-empty whenever
            // anything failed and the check below fires.
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        finally{

            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // Logged only after the transaction has ended and the connection is closed
        if(error.length() > 0)
        {
            LogProvider logProvider = new LogProvider(context);
            logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + error,"E");
            // Callers see only this generic message; the detail is in the log.
            throw new Exception("No se logr\u00f3 realizar la sincronizaci\u00f3n de la lista de precios asociadas al cliente");
        }

    }

    /**
     * Runs on its own connection, logs the underlying message, rethrows a generic one and closes
     * the connection either way.
     */
    public void Insert(StockItemListPriceByClient e) throws Exception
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
     * Needs an open provider and does not close it, so it can run inside Sync's transaction.
     * Failures are rethrown prefixed with the class and method tag.
     */
    public void Insert(SqlProvider sqlProvider,StockItemListPriceByClient e) throws Exception
    {
        ContentValues values = new ContentValues();
        try
        {


            values.put("StockItemListPriceID", e.getStockItemListPriceId());
            values.put("ClientID", e.getClientId());
            // GetUsingQuery parses this text back with the same LongSqlDateTime type, so the two
            // must change together.
            values.put("__updatedAt", CustomDate.ConvertDateToString(e.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            sqlProvider.Insert(TABLE, values);

        }
        catch (Exception ex)
        {

            throw new Exception(LOG_TAG + ">Insert>"+ ex.getMessage());
        }
    }


    public void Update(StockItemListPriceByClient e) throws Exception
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
     * Acts as an upsert. For an existing pair only __updatedAt can change, since the pair itself
     * is the key. When no row matches, the full row is inserted instead.
     */
    public void Update(SqlProvider sqlProvider,StockItemListPriceByClient element) throws Exception
    {
        try
        {
            ContentValues values = new ContentValues();

            values.put("__updatedAt", CustomDate.ConvertDateToString(element.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            long affectedRows = sqlProvider.Update(TABLE, values , "StockItemListPriceID = ? and ClientID = ?", element.getStockItemListPriceId(), element.getClientId());

            // For example, a price/client pair never synced before affects 0 rows and falls
            // through to Insert.
            if(affectedRows == 0)
            {
                Insert(sqlProvider,element);
            }
        }
        catch (GeneralException gex)
        {
            // GeneralException passes through unwrapped so its own message reaches the caller;
            // anything else gets the tag prefix.
            throw gex;
        }
        catch (Exception ex)
        {

            throw new Exception(LOG_TAG + ">Update>"+ ex.getMessage());

        }
    }



    public void Delete(String stockItemListPriceId,String clientId) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {

            Delete(sqlProvider,stockItemListPriceId,clientId);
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
     * Both ids must match, so links of the same price to other clients are kept.
     */
    public void Delete(SqlProvider sqlProvider ,String stockItemListPriceId,String clientId) throws Exception
    {
        try {

            sqlProvider.Delete(TABLE, "StockItemListPriceID = ? and ClientID = ?", stockItemListPriceId, clientId);
        }
        catch (Exception ex)
        {
            throw new Exception(LOG_TAG + ">Delete>"+ ex.getMessage());
        }
    }


    /**
     * Empties the table on a database handle that the caller owns and leaves open; a null where
     * clause deletes every row.
     */
    public static void DeleteAll(SQLiteDatabase db) throws Exception
    {
        try{
            int affectedRows = db.delete("StockItemListPricesByClients", null, new String[]{});

            if ( affectedRows  == -1) {

                throw new Exception("No se pudo eliminar las aplicaciones");
            }

        }
        catch (Exception ex)
        {
            throw  new Exception("No se pudo eliminar las aplicaciones: "+ LOG_TAG + ">DeleteAll>"+ ex.getMessage());
        }
    }



    public List<StockItemListPriceByClient> GetListPriceByClientId(String clientId) throws Exception
    {
        SqlProvider sqlProvider = new SqlProvider(context);
        List<StockItemListPriceByClient> elements;
        try {
            // The where text carries an ORDER BY tail, which GetBy appends after WHERE, so the
            // newest link comes first.
            elements = GetBy(sqlProvider,"ClientID = ? order by __updatedAt desc",clientId);

            // An empty result counts as an error. This GeneralException is rethrown as is and,
            // unlike other failures, is not logged.
            if(elements.size() <=0)
            {
                throw  new GeneralException("No se encontr\u00f3 la lista solicitada");
            }

        }
        catch (GeneralException exception)
        {
            throw  exception;
        }
        catch (Exception ex)
        {

            sqlProvider.InsertLog(LOG_TAG + ">GetAll>"+ ex.getMessage(),"E");
            throw new Exception("No se logr\u00f3 obtener la(s) lista(s) asociadas al(los) cliente(s)");
        }
        finally{
            sqlProvider.Close();
        }
        return elements;
    }

    //region Obtain by
    /**
     * Returns the StockItemListPricesByClient's items matching the given condition and arguments
     */
    private List<StockItemListPriceByClient> GetBy(SqlProvider sqlProvider, String where, String... campos) throws Exception {
        try {
            // Builds "SELECT * FROM <table> Where <where>". The where text may hold anything valid
            // after WHERE, and campos are bound to its ? marks in order.
            StringBuilder query = new StringBuilder();
            query.append(" SELECT * FROM ");
            query.append(TABLE);
            query.append( " Where ");
            String condicion = where;

            query.append(condicion );

            return GetUsingQuery(sqlProvider, query.toString(), campos);

        } catch (Exception e) {

            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener la(s) lista(s) asociadas al(los) cliente(s)");
        }
    }

    //endregion

    //region  getUsingQuery


    private List<StockItemListPriceByClient>  GetUsingQuery(SqlProvider sqlProvider, String query) throws Exception
    {
        try {
            // Passes an empty argument array, so query must contain no ? placeholders.
            return GetUsingQuery(sqlProvider,query,new String[]{});
        }
        catch (Exception ex){
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener la lista asociada al cliente");
        }
    }

    private List<StockItemListPriceByClient> GetUsingQuery(SqlProvider sqlProvider, String query, String[] args) throws Exception {
        List<StockItemListPriceByClient> elements =  new ArrayList<>();
        Cursor c = null;
        try {

            c = sqlProvider.sQLiteDatabase.rawQuery(query, args);
            // moveToFirst is false for an empty result, which leaves the list empty rather than
            // failing.
            if (c.moveToFirst()) {

                do {
                    StockItemListPriceByClient element = new StockItemListPriceByClient();
                    element.setStockItemListPriceId(c.getString(c.getColumnIndex("StockItemListPriceID")));
                    element.setClientId(c.getString(c.getColumnIndex("ClientID")));
                    element.set__updatedAt(CustomDate.ConvertStringToDate(c.getString(c.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));
                    elements.add( element);

                }
                while (c.moveToNext());
            }

        }
        catch (Exception ex)
        {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + ex.getMessage(), "E");
            throw new Exception("No se logr\u00f3 obtener las listas asociadas al cliente");
        }
        finally
        {
            // The cursor is closed even when reading fails midway; the null check covers a
            // rawQuery that threw before assigning c.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return elements;
    }


    //endregion


}
