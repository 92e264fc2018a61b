/*
 * Keeps a local SQLite table of invoice discounts in step with incoming records, and finds the
 * discount that applies to an invoice total. Sync runs a batch of Insert, Update and Delete
 * actions on one SqlProvider inside a single transaction. The public single-record Insert, Update
 * and Delete each open, use and close their own SqlProvider. The overloads that take a SqlProvider
 * do the actual writes and prefix their errors with the class and method path, so the outer
 * methods can log that text and rethrow a plain message. Reads go through GetBy, which builds the
 * query, and GetUsingQuery, which maps each cursor row onto a DiscountByInvoice.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.DiscountByInvoice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DiscountByInvoiceProvider {
    /**
     * Prefix for log entries and wrapped errors, giving a path such as
     * DiscountByInvoiceProvider>Insert> followed by the underlying message.
     */
    private static final String LOG_TAG = "DiscountByInvoiceProvider";
    private static final String TABLE = "DiscountByInvoice";

    /**
     * Used to open SqlProvider connections and the LogProvider that records Sync failures.
     */
    private Context context;
    public DiscountByInvoiceProvider(Context context) { this.context = context; }

    //region ==[ PROCESSES ]======================================================================
    public void Sync(List<DiscountByInvoice> _discountByInvoices) throws Exception {

        // Applies each record's action in list order on this one connection. A record whose action
        // is not Insert, Update or Delete is skipped. The first exception stops the loop, so
        // endTransaction in the finally rolls back every write made earlier in the batch.
        SqlProvider sqlProvider = new SqlProvider(context);
        // Stays empty on success; only a non-empty value after the cleanup in finally leads to
        // logging and a rethrow.
        String errorMessage = "";

        try{
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (DiscountByInvoice discountByInvoice : _discountByInvoices)
            {
                // The continue after Insert and Update means at most one branch runs for each
                // record.
                if(discountByInvoice.getAction().equals("Insert")) { Insert(sqlProvider, discountByInvoice); continue; }
                if(discountByInvoice.getAction().equals("Update")) { Update(sqlProvider, discountByInvoice); continue; }
                if(discountByInvoice.getAction().equals("Delete")) { Delete(sqlProvider, discountByInvoice.getDiscountByInvoiceId()); }
            }

            // Reached only when every record was applied; without this call endTransaction
            // discards the whole batch.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }
        catch (Exception exception){ errorMessage = exception.getMessage(); }
        finally
        {
            // The transaction is ended and the connection closed before logging, so the failure is
            // logged after the batch is already rolled back.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();

            if(errorMessage.length() > 0){
                LogProvider logProvider = new LogProvider(context);
                logProvider.InsertTransactionalLog(LOG_TAG + ">Sync>" + errorMessage, "E");
                // The caller gets a fixed message; the underlying error text reaches only the
                // transactional log.
                throw new Exception("No se logró realizar la sincronización de tipos de descuentos");
            }
        }
    }

    public void Insert(DiscountByInvoice discountByInvoice) throws Exception{

        // Standalone insert on its own connection with no explicit transaction. A failure is
        // logged through this same connection before finally closes it.
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            Insert(sqlProvider, discountByInvoice);
        }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + exception.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally { sqlProvider.Close(); }
    }

    public void Insert(SqlProvider sqlProvider, DiscountByInvoice discountByInvoice) throws Exception {

        // Writes every column, including the key DiscountByInvoiceID. __updatedAt is stored as a
        // string in the LongSqlDateTime form, and GetDiscount's ordering by that column relies on
        // it.
        ContentValues contentValues = new ContentValues();

        try{
            contentValues.put("DiscountByInvoiceID", discountByInvoice.getDiscountByInvoiceId());
            contentValues.put("DiscountTypeID", discountByInvoice.getDiscountTypeId());
            contentValues.put("CompanyID", discountByInvoice.getCompanyId());
            contentValues.put("Amount", discountByInvoice.getAmount());
            contentValues.put("DiscountPercentage", discountByInvoice.getDiscountPercentage());
            contentValues.put("DiscountAmount", discountByInvoice.getDiscountAmount());
            contentValues.put("IsActive", discountByInvoice.isActive());
            contentValues.put("MoneyTypeID", discountByInvoice.getMoneyTypeId());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(discountByInvoice.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            sqlProvider.Insert(TABLE, contentValues);
        }
        catch (Exception exception){
            // Only wraps the message with the method path; logging is left to the caller, either
            // the public Insert or Sync.
            throw new Exception(LOG_TAG + ">Insert>" + exception.getMessage());
        }
    }

    public void Update(DiscountByInvoice discountByInvoice) throws Exception {

        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            Update(sqlProvider, discountByInvoice);
        }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + exception.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally { sqlProvider.Close(); }
    }

    public void Update(SqlProvider sqlProvider, DiscountByInvoice discountByInvoice) throws Exception {

        try{
            // Works as an upsert. The key column is left out of the values and used only in the
            // where clause. When no row matches, Update returns 0 and the record is inserted
            // instead, so an Update action for an unknown id still creates the row.
            ContentValues contentValues = new ContentValues();
            contentValues.put("DiscountTypeID", discountByInvoice.getDiscountTypeId());
            contentValues.put("CompanyID", discountByInvoice.getCompanyId());
            contentValues.put("Amount", discountByInvoice.getAmount());
            contentValues.put("DiscountPercentage", discountByInvoice.getDiscountPercentage());
            contentValues.put("DiscountAmount", discountByInvoice.getDiscountAmount());
            contentValues.put("IsActive", discountByInvoice.isActive());
            contentValues.put("MoneyTypeID", discountByInvoice.getMoneyTypeId());
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(discountByInvoice.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            if(sqlProvider.Update(TABLE, contentValues, "DiscountByInvoiceID = ?", discountByInvoice.getDiscountByInvoiceId()) == 0) {
                Insert(sqlProvider, discountByInvoice);
            }
        }
        catch (GeneralException gEx){ throw gEx; }
        catch (Exception exception){
            // A GeneralException passes through unchanged above; any other error is wrapped with
            // the method path, as Insert does.
            throw new Exception(LOG_TAG + ">Update>" + exception.getMessage());
        }
    }

    public void Delete(String discountByInvoiceID) throws Exception{

        // Same pattern as the public Insert: own connection, log on failure, fixed message, and
        // the connection closed in finally.
        SqlProvider sqlProvider = new SqlProvider(context);

        try{
            Delete(sqlProvider, discountByInvoiceID);
        }catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + exception.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }
        finally { sqlProvider.Close(); }
    }

    public void Delete(SqlProvider sqlProvider, String discountByInvoiceID) throws Exception{

        try{
            sqlProvider.Delete(TABLE, "DiscountByInvoiceID = ?", discountByInvoiceID);
        }
        catch (Exception exception) {  throw new Exception(LOG_TAG + ">Delete>" + exception.getMessage()); }
    }

    /**
     * Static and given a raw SQLiteDatabase instead of a SqlProvider, so it clears the table on
     * whatever connection the caller holds. The null where clause makes delete remove every row.
     */
    public static void DeleteAll(SQLiteDatabase sqLiteDatabase) throws Exception{

        try {
            if(sqLiteDatabase.delete(TABLE, null, new String[]{}) == -1){
                throw new Exception("No se pudo eliminar las aplicaciones");
            }

        }catch (Exception exception) {  throw new Exception("No se pudo eliminar las aplicaciones: "+LOG_TAG+">DeleteAll>" + exception.getMessage()); }
    }
    //endregion

    //region ==[ GET ]=============================================================================
    private DiscountByInvoice GetByPK(SqlProvider sqlProvider, String discountByInvoiceId) throws Exception{
        // An empty result becomes a GeneralException, which is rethrown as is; any other error is
        // logged and replaced with a generic message.
        try{
            List<DiscountByInvoice> listDiscountByInvoices = GetBy(sqlProvider, "DiscountByInvoiceID = ?", discountByInvoiceId);

            if(listDiscountByInvoices.size() <= 0) throw new GeneralException("No se encontró el descuento solicitado");

            return listDiscountByInvoices.get(0);
        }
        catch (GeneralException generalException){ throw generalException; }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento");
        }
    }

    public DiscountByInvoice GetDiscount(String companyId, String moneyTypeId, double amount) throws Exception{

        // Returns the active discount for the company and currency with the largest Amount
        // threshold not above the given total; rows with equal Amount are ordered by newest
        // __updatedAt. For thresholds 100, 500 and 1000 and an amount of 750, the rows for 100 and
        // 500 match and 500 comes first. The amount is bound as text through String.valueOf, so
        // 750 becomes "750.0".
        SqlProvider sqlProvider = new SqlProvider(context);
        try{
            List<DiscountByInvoice> listDiscountByInvoices = GetBy(sqlProvider,
                    "CompanyID = ? and IsActive = 1 and MoneyTypeID = ? and ? >= Amount order by Amount desc, __updatedAt desc",
                    companyId, moneyTypeId, String.valueOf(amount));

            // No applicable discount is reported as a GeneralException rather than null, so
            // callers must catch it to handle the no-discount case.
            if(listDiscountByInvoices.size() <= 0) throw new GeneralException("No se encontró el descuento solicitado");

            return listDiscountByInvoices.get(0);
        }
        catch (GeneralException generalException){ throw generalException; }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">GetDiscount>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el descuento");
        }
        finally { sqlProvider.Close(); }
    }

    private List<DiscountByInvoice> GetBy(SqlProvider sqlProvider, String whereClause, String... whereArgs) throws Exception{
        try{
            // whereClause is pasted into the SQL as written, so it must be a fixed fragment with ?
            // placeholders, and values must travel only in whereArgs.
            String query = " SELECT * FROM " + TABLE + " Where " + whereClause;

            return GetUsingQuery(sqlProvider, query, whereArgs);
        }
        catch (Exception exception){
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) descuento(s)");
        }
    }

    private List<DiscountByInvoice> GetUsingQuery(SqlProvider sqlProvider, String query) throws Exception {

        try{
            // Passes an empty argument array, for queries that contain no placeholders.
            return GetUsingQuery(sqlProvider, query, new String[]{});
        }
        catch (Exception exception) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) descuento(s)");
        }
    }

    private List<DiscountByInvoice> GetUsingQuery(SqlProvider sqlProvider, String query, String[] whereArgs) throws Exception {

        List<DiscountByInvoice> listDiscount = new ArrayList<>();
        // Declared outside the try so the finally can close it even when mapping a row throws.
        Cursor cursor = null;

        try{
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, whereArgs);

            // moveToFirst is false for an empty result, which leaves the returned list empty
            // instead of throwing.
            if(cursor.moveToFirst()){

                do {

                    DiscountByInvoice discountByInvoice = new DiscountByInvoice();
                    discountByInvoice.setDiscountByInvoiceId(cursor.getString(cursor.getColumnIndex("DiscountByInvoiceID")));
                    discountByInvoice.setDiscountTypeId(cursor.getString(cursor.getColumnIndex("DiscountTypeID")));
                    discountByInvoice.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    discountByInvoice.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
                    discountByInvoice.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    discountByInvoice.setDiscountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));
                    discountByInvoice.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));
                    // IsActive is read back as text: "1" sets true, any other non-null value sets
                    // false, and null leaves the entity's own default.
                    if(cursor.getString(cursor.getColumnIndex("IsActive")) != null){ if(cursor.getString(cursor.getColumnIndex("IsActive")).equals("1")) discountByInvoice.setActive(true); else discountByInvoice.setActive(false); }

                    listDiscount.add(discountByInvoice);
                }
                while(cursor.moveToNext());
            }
        }
        catch (Exception exception) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + exception.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) descuento(s)");
        }
        finally { if(cursor != null && !cursor.isClosed()) cursor.close(); }

        return listDiscount;
    }
    //endregion
}
