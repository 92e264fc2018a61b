/*
 * Keeps a local SQLite table of shipping-charge tiers, one set per company and currency, in step
 * with incoming records tagged Insert, Update or Delete, and finds the tier that applies to an
 * invoice amount. Sync runs a whole batch in one transaction on a single SqlProvider and hands
 * each record to the overloads that take an open SqlProvider, while the public single-record
 * overloads open and close their own connection around the same work. The write overloads that
 * take a SqlProvider only wrap errors with a "ShippingCostByInvoiceProvider>Method>" prefix, and
 * their callers log that detail and throw a generic message. Reads flow from GetShippingCost or
 * GetByPK through GetBy into GetUsingQuery, which turns cursor rows into entities.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.ShippingCostByInvoice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ShippingCostByInvoiceProvider {

    /**
     * Used to open a fresh SqlProvider, or a LogProvider, on every call; no connection is kept
     * between calls.
     */
    private Context context;

    private static final String LOG_TAG = "ShippingCostByInvoiceProvider";

    private static final String TABLE = "ShippingCostByInvoice";

    /**
     * ---------------------------
     * Builder
     * ---------------------------
     * @param context Contexto
     */
    public ShippingCostByInvoiceProvider(Context context) {
        this.context = context;
    }

    /**
     * Realiza la sincronización de tipos de cobro por envío
     * @param shippingCostByInvoices Lista de tipos de cobro por envío por sincronizar
     * @throws Exception Excepción
     */
    public void Sync(List<ShippingCostByInvoice> shippingCostByInvoices)
            throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);
        // Set only in the catch block; once it holds text, the check after the finally block logs
        // it and throws.
        String errorMessage = "";

        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (ShippingCostByInvoice shippingCostByInvoice : shippingCostByInvoices) {

                // Any action other than these three strings is skipped without error; a null
                // action throws, which rolls back the whole batch.
                if (shippingCostByInvoice.getAction().equals("Insert")) {
                    Insert(sqlProvider, shippingCostByInvoice);

                } else if (shippingCostByInvoice.getAction().equals("Update")) {
                    Update(sqlProvider, shippingCostByInvoice);

                } else if (shippingCostByInvoice.getAction().equals("Delete")) {
                    Delete(sqlProvider, shippingCostByInvoice.getShippingCostByInvoiceId());
                }
            }

            // Reached only if every record succeeded; a single failing record rolls back all
            // earlier changes in the batch.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // Falls back to toString when the message is null, so the log entry still names the
            // exception class.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // endTransaction commits only when setTransactionSuccessful ran, otherwise it rolls
            // back; closing follows in both cases.
            sqlProvider.sQLiteDatabase.endTransaction();
            sqlProvider.Close();
        }

        if (errorMessage.length() > 0) {
            // Logged through a separate LogProvider because sqlProvider is already closed at this
            // point.
            new LogProvider(context)
                    .InsertTransactionalLog(LOG_TAG + ">Sync>" + errorMessage, "E");
            throw new Exception("No se logró realizar la sincronización de tipos de cobro por envío");
        }
    }

    /**
     * Opens its own connection, so it must not be used inside Sync's transaction; the error detail
     * goes only to the log, and the caller gets a generic message.
     */
    public void Insert(ShippingCostByInvoice shippingCostByInvoice)
            throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            Insert(sqlProvider, shippingCostByInvoice);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Insert>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la inserción");
        } finally {
            sqlProvider.Close();
        }
    }

    public void Insert(SqlProvider sqlProvider, ShippingCostByInvoice shippingCostByInvoice)
            throws Exception {
        ContentValues data = new ContentValues();

        try {

            // The primary key is written explicitly, so an id that already exists is left to
            // SqlProvider.Insert to handle.
            data.put("ShippingCostByInvoiceID", shippingCostByInvoice.getShippingCostByInvoiceId());
            data.put("ShippingCostTypeID", shippingCostByInvoice.getShippingCostTypeId());
            data.put("CompanyID", shippingCostByInvoice.getCompanyId());
            data.put("Amount", shippingCostByInvoice.getAmount());
            data.put("ShippingCost", shippingCostByInvoice.getShippingCost());
            data.put("IsActive", shippingCostByInvoice.isActive());
            data.put("MoneyTypeID", shippingCostByInvoice.getMoneyTypeId());
            // The timestamp is stored as text in the LongSqlDateTime format, and GetShippingCost
            // uses it as a tie-breaker when ordering.
            data.put("__updatedAt", CustomDate.ConvertDateToString(shippingCostByInvoice.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            sqlProvider.Insert(TABLE, data);

        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Insert>" + e.getMessage());
        }
    }

    public void Update(ShippingCostByInvoice shippingCostByInvoice)
            throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            Update(sqlProvider, shippingCostByInvoice);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Update>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la actualización");
        } finally {
            sqlProvider.Close();
        }
    }

    public void Update(SqlProvider sqlProvider, ShippingCostByInvoice shippingCostByInvoice)
            throws Exception {
        try {
            ContentValues data = new ContentValues();

            // The key is left out of the values because it is the match condition of the update.
            data.put("ShippingCostTypeID", shippingCostByInvoice.getShippingCostTypeId());
            data.put("CompanyID", shippingCostByInvoice.getCompanyId());
            data.put("Amount", shippingCostByInvoice.getAmount());
            data.put("ShippingCost", shippingCostByInvoice.getShippingCost());
            data.put("IsActive", shippingCostByInvoice.isActive());
            data.put("MoneyTypeID", shippingCostByInvoice.getMoneyTypeId());
            data.put("__updatedAt", CustomDate.ConvertDateToString(shippingCostByInvoice.get__updatedAt(), CustomDate.DateType.LongSqlDateTime));

            // Acts as an upsert: if no row has this id, the update touches zero rows and the
            // record is inserted instead, so an "Update" for a tier the device never received
            // still lands.
            if (sqlProvider.Update(TABLE, data, "ShippingCostByInvoiceID = ?", shippingCostByInvoice.getShippingCostByInvoiceId()) == 0) {
                Insert(sqlProvider, shippingCostByInvoice);
            }

        } catch (GeneralException ge) {
            // GeneralException passes through unwrapped so callers can tell it apart from the
            // wrapped errors below.
            throw ge;
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Update>" + e.getMessage());
        }
    }

    public void Delete(String shippingCostByInvoiceId)
            throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            Delete(sqlProvider, shippingCostByInvoiceId);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">Delete>" + e.getMessage(), "E");
            throw new Exception("No se logró realizar la eliminación");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Deleting an id with no matching row is not treated as an error.
     */
    public void Delete(SqlProvider sqlProvider, String shippingCostByInvoiceId)
            throws Exception {
        try {
            sqlProvider.Delete(TABLE, "ShippingCostByInvoiceID = ?", shippingCostByInvoiceId);
        } catch (Exception e) {
            throw new Exception(LOG_TAG + ">Delete>" + e.getMessage());
        }
    }

    /**
     * Static and given a raw database, so it can run inside a transaction the caller owns; no
     * SqlProvider is opened or closed here.
     */
    public static void DeleteAll(SQLiteDatabase sQLiteDatabase)
            throws Exception {
        try {

            // A null where clause removes every row in the table.
            int affectedRows = sQLiteDatabase.delete(TABLE, null, new String[]{});

            // A result of -1 is treated as failure; any other count, including zero, counts as
            // success.
            if (affectedRows == -1) {
                throw new Exception("No se pudo eliminar las aplicaciones");
            }

        } catch (Exception e) {
            throw new Exception("No se pudo eliminar las aplicaciones: " + LOG_TAG + ">DeleteAll>" + e.getMessage());
        }
    }

    /**
     * Picks the active tier with the largest threshold not above the amount. Example: tiers at 0,
     * 500 and 1000 with amount 750 match 0 and 500, descending order puts 500 first, and that row
     * is returned. Ties on Amount go to the latest __updatedAt.
     */
    public ShippingCostByInvoice GetShippingCost(String companyId, String moneyTypeId, double amount)
            throws Exception {
        SqlProvider sqlProvider = new SqlProvider(context);

        try {
            List<ShippingCostByInvoice> shippingCostByInvoiceList =
                    GetBy(sqlProvider, "CompanyID = ? and IsActive = 1 and MoneyTypeID = ? and ? >= Amount order by Amount desc, __updatedAt desc",
                            companyId,
                            moneyTypeId,
                            String.valueOf(amount));

            if (shippingCostByInvoiceList.size() > 0) {
                return shippingCostByInvoiceList.get(0);

            } else {
                // An empty result is reported as GeneralException, which the next catch rethrows
                // without logging.
                throw new GeneralException("No se encontró el cobro por envío solicitado");
            }

        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetShippingCost>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el cobro por envío");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the single row for the id, or throws GeneralException when none exists.
     */
    private ShippingCostByInvoice GetByPK(SqlProvider sqlProvider, String shippingCostByInvoiceId)
            throws Exception {
        try {
            List<ShippingCostByInvoice> shippingCostByInvoiceList = GetBy(sqlProvider, "ShippingCostByInvoiceID = ?", shippingCostByInvoiceId);

            if (shippingCostByInvoiceList.size() > 0) {
                return shippingCostByInvoiceList.get(0);

            } else {
                throw new GeneralException("No se encontró el cobro por envío solicitado");
            }

        } catch (GeneralException ge) {
            throw ge;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el cobro por envío");
        }
    }

    /**
     * whereCondition is pasted into the SQL as is and may carry an ORDER BY; values must go
     * through whereParams, one per "?" in the order they appear.
     */
    private List<ShippingCostByInvoice> GetBy(SqlProvider sqlProvider, String whereCondition, String... whereParams)
            throws Exception {
        try {
            String query = " SELECT * FROM " + TABLE +
                    " Where " + whereCondition;

            return GetUsingQuery(sqlProvider, query, whereParams);
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) cobro por envío(s)");
        }
    }

    /**
     * Convenience overload for queries with no placeholders; it passes an empty argument array.
     */
    private List<ShippingCostByInvoice> GetUsingQuery(SqlProvider sqlProvider, String query)
            throws Exception {

        try {
            return GetUsingQuery(sqlProvider, query, new String[]{});
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) cobro por envío(s)");
        }
    }

    private List<ShippingCostByInvoice> GetUsingQuery(SqlProvider sqlProvider,
                                                      String query,
                                                      String[] whereClause)
            throws Exception {
        List<ShippingCostByInvoice> shippingCostByInvoiceList = new ArrayList<>();
        Cursor dbCursor = null;

        try {

            dbCursor = sqlProvider.sQLiteDatabase.rawQuery(query, whereClause);

            // moveToFirst is false on an empty result, so an empty list is returned and callers
            // decide whether that is an error.
            if (dbCursor.moveToFirst()) {
                do {
                    ShippingCostByInvoice shippingCostByInvoice = new ShippingCostByInvoice();

                    shippingCostByInvoice.setShippingCostByInvoiceId(dbCursor.getString(dbCursor.getColumnIndex("ShippingCostByInvoiceID")));
                    shippingCostByInvoice.setShippingCostTypeId(dbCursor.getString(dbCursor.getColumnIndex("ShippingCostTypeID")));
                    shippingCostByInvoice.setCompanyId(dbCursor.getString(dbCursor.getColumnIndex("CompanyID")));
                    // Amount and ShippingCost are read as doubles; __updatedAt is not copied back
                    // onto the entity.
                    shippingCostByInvoice.setAmount(dbCursor.getDouble(dbCursor.getColumnIndex("Amount")));
                    shippingCostByInvoice.setShippingCost(dbCursor.getDouble(dbCursor.getColumnIndex("ShippingCost")));
                    shippingCostByInvoice.setMoneyTypeId(dbCursor.getString(dbCursor.getColumnIndex("MoneyTypeID")));

                    // A null IsActive leaves the entity's active flag untouched; any stored value
                    // other than "1" maps to false.
                    if (dbCursor.getString(dbCursor.getColumnIndex("IsActive")) != null) {
                        if (dbCursor.getString(dbCursor.getColumnIndex("IsActive")).equals("1")) {
                            shippingCostByInvoice.setActive(true);
                        } else {
                            shippingCostByInvoice.setActive(false);
                        }
                    }

                    shippingCostByInvoiceList.add(shippingCostByInvoice);
                } while (dbCursor.moveToNext());
            }

        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetUsingQuery>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener el(los) cobro por envío(s)");
        } finally {
            // Closes the cursor on both success and failure; the null check covers rawQuery
            // throwing before the cursor is assigned.
            if (dbCursor != null && dbCursor.isClosed() == false) {
                dbCursor.close();
            }
        }

        return shippingCostByInvoiceList;
    }

}
