/*
 * Keeps a local SQLite table of per-client discounts by stock category in step with incoming
 * records, and lists the entries for one client. Each row is identified by the pair
 * StockCategoryID and ClientID, and every update, delete and key lookup uses both together. Sync
 * applies a batch on one SqlProvider inside a single transaction, while the public single-record
 * Insert, Update and Delete open and close their own SqlProvider. The overloads that take a
 * SqlProvider do the writes and prefix their errors with LOG_TAG; the outer methods log that text
 * and rethrow a plain message. GetBy maps each matching row to a DiscountByStockCategoryByClient.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByStockCategoryByClient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DiscountByStockCategoryByClientProvider {
    /**
     * Prefix for log entries and wrapped errors, followed by the method name and the underlying
     * message.
     */
    private static final String LOG_TAG = "DiscountByStockCategoryByClientProvider";
    private static final String TABLE = "DiscountByStockCategoriesByClients";

    /**
     * Used to open SqlProvider connections and the LogProvider that records Sync failures.
     */
    private Context context;
    public DiscountByStockCategoryByClientProvider(Context context) { this.context = context; }

    //region ==[ PROCESSES ]======================================================================
    public void Sync(List<DiscountByStockCategoryByClient> _discountByStockCategoryByClients) throws Exception {

        // Records whose action is none of Insert, Update or Delete are ignored. The first
        // exception ends the loop, and endTransaction in the finally then undoes every earlier
        // write of this batch.
        SqlProvider sqlProvider = new SqlProvider(context);
        String errorMessage = "";

        try{
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (DiscountByStockCategoryByClient discountByStockCategoryByClient : _discountByStockCategoryByClients)
            {
                if(discountByStockCategoryByClient.getAction().equals("Insert")) { Insert(sqlProvider, discountByStockCategoryByClient); continue; }
                if(discountByStockCategoryByClient.getAction().equals("Update")) { Update(sqlProvider, discountByStockCategoryByClient); continue; }
                // A delete needs both key parts, and both are taken from the incoming record.
                if(discountByStockCategoryByClient.getAction().equals("Delete")) { Delete(sqlProvider, discountByStockCategoryByClient.getStockCategoryId(), discountByStockCategoryByClient.getClientId()); }
            }

            // Marks the batch for commit only after the last record has been applied.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception){ errorMessage = exception.getMessage(); }
        finally
        {
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();

            // The original error goes to the transactional log after the rollback; the caller sees
            // only a fixed message.
            if(errorMessage.length() > 0){
                LogProvider logProvider = new LogProvider(context);
                logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + errorMessage, "E");
                throw new Exception("No se logró realizar la sincronización de descuentos por cliente según las categorías de los productos");
            }
        }
    }

    public void Insert(DiscountByStockCategoryByClient discountByStockCategoryByClient) throws Exception{

        // Standalone insert on its own connection; a failure is logged through that connection
        // before finally closes it.
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            Insert(sqlProvider, discountByStockCategoryByClient);
        }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + exception.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally { sqlProvider.Close(); }
    }

    public void Insert(SqlProvider sqlProvider, DiscountByStockCategoryByClient discountByStockCategoryByClient) throws Exception {

        // Writes both key columns along with the discount values; this table has no timestamp
        // column.
        ContentValues contentValues = new ContentValues();

        try{
            contentValues.put("StockCategoryID", discountByStockCategoryByClient.getStockCategoryId());
            contentValues.put("ClientID", discountByStockCategoryByClient.getClientId());
            contentValues.put("DiscountPercentage", discountByStockCategoryByClient.getDiscountPercentage());
            contentValues.put("DiscountAmount", discountByStockCategoryByClient.getDiscountAmount());
            contentValues.put("IsActive", discountByStockCategoryByClient.isActive());

            sqlProvider.Insert(TABLE, contentValues);
        }
        catch (Exception exception){
            // Only wraps the message; logging is left to the public Insert or to Sync.
            throw new Exception(LOG_TAG + ">Insert>" + exception.getMessage());
        }
    }

    public void Update(DiscountByStockCategoryByClient discountByStockCategoryByClient) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            Update(sqlProvider, discountByStockCategoryByClient);
        }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + exception.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally { sqlProvider.Close(); }
    }

    public void Update(SqlProvider sqlProvider, DiscountByStockCategoryByClient discountByStockCategoryByClient) throws Exception {

        try{
            // Also sets the two key columns, which equal the values in the where clause, so the
            // key stays the same. When no row is affected the record is inserted instead, so
            // Update doubles as an upsert.
            ContentValues contentValues = new ContentValues();
            contentValues.put("StockCategoryID", discountByStockCategoryByClient.getStockCategoryId());
            contentValues.put("ClientID", discountByStockCategoryByClient.getClientId());
            contentValues.put("DiscountPercentage", discountByStockCategoryByClient.getDiscountPercentage());
            contentValues.put("DiscountAmount", discountByStockCategoryByClient.getDiscountAmount());
            contentValues.put("IsActive", discountByStockCategoryByClient.isActive());


            if(sqlProvider.Update(TABLE, contentValues, "StockCategoryID = ? and ClientID = ?", discountByStockCategoryByClient.getStockCategoryId(), discountByStockCategoryByClient.getClientId()) == 0) {
                Insert(sqlProvider, discountByStockCategoryByClient);
            }
        }
        catch (GeneralException gEx){ throw gEx; }
        catch (Exception exception){
            // A GeneralException is rethrown untouched above; other errors get the method path
            // prefix.
            throw new Exception(LOG_TAG + ">Update>" + exception.getMessage());
        }
    }

    public void Delete(String stockCategoryId, String clientId) throws Exception{

        // Opens its own connection, logs any failure before finally closes it, and rethrows a
        // fixed message.
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            Delete(sqlProvider, stockCategoryId, clientId);
        }catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + exception.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally { sqlProvider.Close(); }
    }

    public void Delete(SqlProvider sqlProvider, String stockCategoryId, String clientId) throws Exception{

        try{
            // Both key parts are bound as arguments, so only the row for that category and client
            // pair is removed.
            sqlProvider.Delete(TABLE, "StockCategoryID = ? and ClientID = ?", stockCategoryId, clientId);
        }
        catch (Exception exception) {  throw new Exception(LOG_TAG + ">Delete>" + exception.getMessage()); }
    }
    //endregion

    //region ==[ GET ]=============================================================================
    private DiscountByStockCategoryByClient GetByPK(SqlProvider sqlProvider, String stockCategoryId, String clientId) throws Exception{
        // An empty result becomes a GeneralException, which is rethrown unchanged; any other error
        // is logged and replaced with a generic message.
        try{
            List<DiscountByStockCategoryByClient> listDiscountByStockCategoryByClients = GetBy(sqlProvider, "StockCategoryID = ? and ClientID = ?", stockCategoryId, clientId);

            if(listDiscountByStockCategoryByClients.size() <= 0) throw new GeneralException("No se encontró el descuento solicitado");

            return listDiscountByStockCategoryByClients.get(0);
        }
        catch (GeneralException generalException){ throw generalException; }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento");
        }
    }

    public List<DiscountByStockCategoryByClient> GetByClient(String clientId) throws Exception{

        // Returns every row for the client whether active or not, and an empty list when there are
        // none, unlike the key lookup, which throws.
        SqlProvider sqlProvider = new SqlProvider(context);

        // GetBy already logs other errors before throwing, so such a failure is logged twice: once
        // there and once below.
        try{ return GetBy(sqlProvider, "ClientID = ?", clientId); }
        catch (GeneralException generalException){ throw generalException; }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">GetByClient>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener los descuentos");
        }
        finally { sqlProvider.Close(); }
    }

    private List<DiscountByStockCategoryByClient> GetBy(SqlProvider sqlProvider, String whereClause, String... whereArgs) throws Exception{

        List<DiscountByStockCategoryByClient> listDiscount = new ArrayList<>();
        Cursor cursor = null;

        try{
            // whereClause is concatenated into the SQL, so it must be a fixed fragment whose ?
            // placeholders match whereArgs.
            String query = "Select * From DiscountByStockCategoriesByClients where " + whereClause;
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, whereArgs);

            // An empty result skips the loop and returns an empty list.
            if(cursor.moveToFirst()){

                do {

                    DiscountByStockCategoryByClient discount = new DiscountByStockCategoryByClient();
                    discount.setStockCategoryId(cursor.getString(cursor.getColumnIndex("StockCategoryID")));
                    discount.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    discount.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    discount.setDiscountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));
                    // IsActive is read back as text: "1" sets true, any other non-null value sets
                    // false, and null leaves the entity's default.
                    if(cursor.getString(cursor.getColumnIndex("IsActive")) != null){ if(cursor.getString(cursor.getColumnIndex("IsActive")).equals("1")) discount.setIsActive(true); else discount.setIsActive(false); }

                    listDiscount.add(discount);
                }
                while(cursor.moveToNext());
            }
        }
        catch (Exception exception) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) descuento(s)");
        }
        finally { if(cursor != null && !cursor.isClosed()) cursor.close(); }

        return listDiscount;
    }
    //endregion
}
