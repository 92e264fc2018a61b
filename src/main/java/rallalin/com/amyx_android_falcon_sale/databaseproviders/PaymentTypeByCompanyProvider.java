/*
 * Stores and reads the payment types configured for each company in one SQLite table, keyed by the
 * pair of payment type id and company id. Sync applies a batch of rows, each tagged with an
 * action, inside a single transaction, so either every change is kept or none is. Insert, Update,
 * GetByPK and Delete each come in two forms: one opens its own SqlProvider and closes it in
 * finally, and the other takes a caller's SqlProvider so several steps can share one connection
 * and transaction. Reads go from GetAll or GetByPK to GetBy, which builds the SELECT, and then to
 * GetUsingQuery, which maps cursor rows to entities. Failures are logged and rethrown with a
 * generic Spanish message, while GeneralException passes through unchanged.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.PaymentTypeByCompany;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PaymentTypeByCompanyProvider {
    private Context context;
    /**
     * Table name used by every query in this class, including the static DeleteAll.
     */
    private static final String TABLE = "PaymentTypesByCompanies";
    private static final String LOG_TAG = "PaymentTypeByCompanyProvider";

    public PaymentTypeByCompanyProvider(Context context) {
        this.context = context;
    }

    /**
     * Rows are applied in list order. Action strings are compared exactly and case-sensitively, so
     * a row whose action is not "Insert", "Update" or "Delete" is skipped without error. Any
     * exception, including one from a null action, stops the loop and rolls back every change made
     * earlier in the batch.
     */
    public void Sync(List<PaymentTypeByCompany> paymentTypesByCompany) throws Exception {
        String error = "";
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            // The Insert, Update and Delete calls below get this same SqlProvider, so they all run
            // inside this transaction.
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (PaymentTypeByCompany paymentTypeByCompany : paymentTypesByCompany) {
                if (paymentTypeByCompany.getAction().equals("Insert")) {
                    Insert(sqlProvider, paymentTypeByCompany);
                } else if (paymentTypeByCompany.getAction().equals("Update")) {
                    Update(sqlProvider, paymentTypeByCompany);
                } else if (paymentTypeByCompany.getAction().equals("Delete")) {
                    Delete(sqlProvider, paymentTypeByCompany.getPaymentTypeId(), paymentTypeByCompany.getCompanyId());
                }
            }
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        }catch (Exception e) {
            // Some exceptions carry no message (for example a NullPointerException), so toString
            // is used to keep the log entry from being empty.
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }finally {
            // endTransaction runs on every path, but it commits only if setTransactionSuccessful
            // was reached; otherwise the whole batch is rolled back.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        // The error is logged after the transaction has ended, so the log entry is not part of the
        // rolled-back work. The caller sees only the generic message, and the detail is kept in
        // the log.
        if (error.length() > 0) {
            new LogProvider(context).InsertTransactionalLog(LOG_TAG + ">Sync>" + error, "E");
            throw new Exception("No se logró realizar la sincronización de tipos de pagos");
        }
    }

    /**
     * Standalone insert on its own connection; the detailed error goes to the log and the caller
     * gets a generic message.
     */
    public void Insert(PaymentTypeByCompany paymentTypeByCompany) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Insert(sqlProvider, paymentTypeByCompany);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * Does not log by itself. It prefixes the error with the class and method name so that the
     * outer caller's log entry shows where the failure happened. All eight columns are written,
     * including both key columns.
     */
    public void Insert(SqlProvider databaseProvider, PaymentTypeByCompany paymentTypeByCompany) throws Exception {
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put("PaymentTypeID", paymentTypeByCompany.getPaymentTypeId());
            contentValues.put("CompanyID", paymentTypeByCompany.getCompanyId());
            contentValues.put("Name", paymentTypeByCompany.getName());
            // Booleans stored through ContentValues end up as 1 or 0, which matches GetUsingQuery
            // treating only "1" as true.
            contentValues.put("IsCommentRequired", paymentTypeByCompany.isCommentRequired());
            contentValues.put("IsCreditLineRequired", paymentTypeByCompany.isCreditLineRequired());
            contentValues.put("LabelForComment", paymentTypeByCompany.getLabelForComment());
            contentValues.put("MsgRequiredForComment", paymentTypeByCompany.getMsgRequiredForComment());
            // The timestamp is stored as text in the LongSqlDateTime format and parsed back with
            // the same format in GetUsingQuery, so both sides must keep the same format type.
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(paymentTypeByCompany.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));
            databaseProvider.Insert(TABLE, contentValues);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    public void Update(PaymentTypeByCompany paymentTypeByCompany) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            Update(sqlProvider, paymentTypeByCompany);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * Works as an upsert: it updates the non-key columns of the row that matches both ids, and
     * inserts the full row if none matched. A GeneralException is rethrown as it is so it is not
     * wrapped in a second message.
     */
    public void Update(SqlProvider databaseProvider, PaymentTypeByCompany paymentTypeByCompany) throws Exception {
        long rowsAffected;

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("Name", paymentTypeByCompany.getName());                                                                                      //1
            contentValues.put("IsCommentRequired", paymentTypeByCompany.isCommentRequired());                                                               //2
            contentValues.put("IsCreditLineRequired", paymentTypeByCompany.isCreditLineRequired());                                                         //3
            contentValues.put("LabelForComment", paymentTypeByCompany.getLabelForComment());                                                                //4
            contentValues.put("MsgRequiredForComment", paymentTypeByCompany.getMsgRequiredForComment());                                                    //5
            contentValues.put("__updatedAt", CustomDate.ConvertDateToString(paymentTypeByCompany.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));   //6
            // Argument order must match the placeholders: PaymentTypeID first, then CompanyID.
            String[] whereArgs = {paymentTypeByCompany.getPaymentTypeId(), paymentTypeByCompany.getCompanyId()};
            rowsAffected = databaseProvider.Update(TABLE, contentValues, "PaymentTypeID = ? and CompanyID = ?", whereArgs);

            // Nothing to update: the record does not exist yet, so insert it
            if (rowsAffected == 0) {
                Insert(databaseProvider, paymentTypeByCompany);
            }
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Update>" + e.getMessage());
        }
    }

    /**
     * A GeneralException (the "not found" case) reaches the caller unchanged and is not logged, so
     * callers can tell a missing row apart from a database failure, which gets the generic
     * message.
     */
    public PaymentTypeByCompany GetByPK(String paymentTypeId, String companyId) throws Exception {
        PaymentTypeByCompany paymentTypeByCompany;
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            paymentTypeByCompany = GetByPK(sqlProvider, paymentTypeId, companyId);
        }catch (GeneralException ge) {
            throw ge;
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el tipo de pago");
        }finally {
            sqlProvider.Close();
        }

        return paymentTypeByCompany;
    }

    /**
     * Uses the first matching row; because the composite key is used as the filter, at most one
     * row is expected.
     */
    public PaymentTypeByCompany GetByPK(SqlProvider sqlProvider, String paymentTypeId, String companyId) throws Exception {
        PaymentTypeByCompany paymentTypeByCompany;

        try {
            List<PaymentTypeByCompany> paymentTypeByCompanyList = GetBy(sqlProvider, "PaymentTypeID = ? and CompanyID = ?", paymentTypeId, companyId);

            if (paymentTypeByCompanyList.size() > 0) {
                paymentTypeByCompany = paymentTypeByCompanyList.get(0);
            } else {
                // An empty result becomes a GeneralException, unlike GetAll, which returns an
                // empty list.
                throw new GeneralException("No se encontró el tipo de pago solicitado");
            }
        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el tipo de pago solicitado");
        }

        return paymentTypeByCompany;
    }

    public void Delete(String paymentTypeId, String companyId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            Delete(sqlProvider, paymentTypeId, companyId);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        }finally {
            sqlProvider.Close();
        }
    }

    /**
     * No check on rows affected, so deleting a pair that does not exist finishes without error.
     */
    public void Delete(SqlProvider databaseProvider, String paymentTypeId, String companyId) throws Exception {
        try {
            databaseProvider.Delete(TABLE, "PaymentTypeID = ? and CompanyID = ?", paymentTypeId, companyId);
        }catch (Exception e) {
            throw new Exception(LOG_TAG + ">Delete>" + e.getMessage());
        }
    }

    /**
     * Static and takes a raw SQLiteDatabase instead of a Context. A null where clause removes
     * every row in the table.
     */
    public static void DeleteAll(SQLiteDatabase database) throws Exception {
        try {
            if (database.delete(TABLE, null, new String [] {}) == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }
        }catch (Exception e) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + e.getMessage());
        }
    }

    /**
     * The where clause is concatenated into the SQL text, so it must be a fixed string with ?
     * placeholders; args are bound to those placeholders in order. Because nothing follows WHERE,
     * a clause may also end with an ORDER BY, as GetAll does.
     */
    private List<PaymentTypeByCompany> GetBy(SqlProvider sqlProvider, String whereClause, String...args) throws Exception {
        List<PaymentTypeByCompany> paymentTypeByCompanyList;

        try {
            String query = " SELECT * FROM " + TABLE + " Where " + whereClause;
            paymentTypeByCompanyList = GetUsingQuery(sqlProvider, query, args);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener lo(s) tipo(s) de pago(s)");
        }

        return paymentTypeByCompanyList;
    }

    /**
     * Convenience overload that runs a query with no bind arguments, passing an empty array.
     */
    private List<PaymentTypeByCompany> GetUsingQuery(SqlProvider sqlProvider, String query) throws Exception {
        List<PaymentTypeByCompany> paymentTypeByCompanyList;
        try {
            paymentTypeByCompanyList = GetUsingQuery(sqlProvider, query, new String [] {});
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener lo(s) tipo(s) de pago(s)");
        }
        return paymentTypeByCompanyList;
    }

    /**
     * Rows with a null PaymentTypeID are excluded and the rest are sorted by Name; the ORDER BY
     * lives in the where clause because GetBy appends nothing after it. If there are no rows, the
     * result is an empty list rather than an exception.
     */
    public List<PaymentTypeByCompany> GetAll(String companyId) throws Exception {
        List<PaymentTypeByCompany> paymentTypesByCompany;

        SqlProvider sqlProvider = new SqlProvider(context);
        try {
            String whereClause = "CompanyID = ? and PaymentTypeID is not null order by Name asc";
            paymentTypesByCompany = GetBy(sqlProvider, whereClause, companyId);
        }catch (GeneralException ge) {
            throw ge;
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener los tipos de pagos");
        }finally {
            sqlProvider.Close();
        }
        return paymentTypesByCompany;
    }

    /**
     * If moveToFirst returns false (no rows), the empty list created here is returned.
     */
    private List<PaymentTypeByCompany> GetUsingQuery(SqlProvider sqlProvider, String query, String[] args) throws Exception {
        List<PaymentTypeByCompany> paymentTypeByCompanyList = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    PaymentTypeByCompany paymentTypeByCompany = new PaymentTypeByCompany();
                    paymentTypeByCompany.setPaymentTypeId(cursor.getString(cursor.getColumnIndex("PaymentTypeID")));
                    paymentTypeByCompany.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    paymentTypeByCompany.setName(cursor.getString(cursor.getColumnIndex("Name")));

                    // The flag is read as a string: only "1" gives true, while null, "0" or any
                    // other value gives false.
                    if (cursor.getString(cursor.getColumnIndex("IsCommentRequired")) != null && cursor.getString(cursor.getColumnIndex("IsCommentRequired")).equals("1")) {
                        paymentTypeByCompany.setIsCommentRequired(true);
                    } else {
                        paymentTypeByCompany.setIsCommentRequired(false);
                    }

                    if (cursor.getString(cursor.getColumnIndex("IsCreditLineRequired")) != null && cursor.getString(cursor.getColumnIndex("IsCreditLineRequired")).equals("1")) {
                        paymentTypeByCompany.setIsCreditLineRequired(true);
                    } else {
                        paymentTypeByCompany.setIsCreditLineRequired(false);
                    }

                    paymentTypeByCompany.setLabelForComment(cursor.getString(cursor.getColumnIndex("LabelForComment")));
                    paymentTypeByCompany.setMsgRequiredForComment(cursor.getString(cursor.getColumnIndex("MsgRequiredForComment")));
                    paymentTypeByCompany.set__updatedAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__updatedAt")), CustomDate.DateType.LongSqlDateTime));

                    paymentTypeByCompanyList.add(paymentTypeByCompany);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener lo(s) tipo(s) de pago(s)");
        } finally {
            // The cursor is closed in finally, so a failure while mapping a row does not leave it
            // open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return paymentTypeByCompanyList;
    }
}
