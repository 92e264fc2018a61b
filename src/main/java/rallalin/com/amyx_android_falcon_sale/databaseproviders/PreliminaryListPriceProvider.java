/*
 * Stores preliminary price lists in the local SQLite database as one header row in
 * PreliminaryListPrices plus one row per stock item in PreliminaryListPriceDetails, and reads them
 * back either by key or as a batch to push. Insert writes the header and its details in one
 * transaction and then removes matching SyncHistory entries. GetToPush sizes a batch by counting
 * rows, asks SyncHistoryProvider for the push versions, and rebuilds each header with its details.
 * Methods that create their own SqlProvider close it in finally, while GetBy and GetDetailByPK use
 * the caller's provider and leave it open. Failures are logged through InsertLog and rethrown as a
 * plain Exception with a generic message.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPrice;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPriceDetail;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class PreliminaryListPriceProvider {

    /**
     * Header table name, also passed to SyncHistoryProvider as the table key when reading and
     * starting push versions.
     */
    private final static String TABLE = "PreliminaryListPrices";
    /**
     * Detail table; rows link to a header only through PreliminaryListPriceID.
     */
    private final static String TABLE_DETAILS = "PreliminaryListPriceDetails";
    /**
     * Prefix for every log entry, followed by ">" and the method name, as in
     * "OrderProvider>Insert>message".
     */
    private static final String LOG_TAG = "OrderProvider";

    /**
     * Used only to open a new SqlProvider for each public call, so no database handle is kept
     * between calls.
     */
    private Context mContext;

    public PreliminaryListPriceProvider(Context context) {
        mContext = context;
    }

    /**
     * Saves one price list: the header comes from preliminaryListPrice and each StockItem becomes
     * one detail row. All writes share one transaction, so if any insert, update or delete throws,
     * none of them is kept. An empty stockItems list still saves the header with no details.
     */
    public void Insert(PreliminaryListPrice preliminaryListPrice, List<StockItem> stockItems) throws Exception {
        // Number of rows the CompanyID update touched; it chooses which SyncHistory delete runs
        // below.
        long effectedRowsCount = 0;
        String errorMsg = "", query;
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        ContentValues contentValuesCab = new ContentValues();
        // Stays null until the detail loop starts, so a failure while inserting the header logs
        // the header values instead.
        ContentValues contentValuesDet = null;

        try {
            // Must run before any write so that endTransaction in finally can roll back everything
            // unless setTransactionSuccessful was reached.
            sqlProvider.sQLiteDatabase.beginTransaction();

            contentValuesCab.put("PreliminaryListPriceID", preliminaryListPrice.getPreliminaryListPriceId());
            contentValuesCab.put("CompanyID", preliminaryListPrice.getCompanyId());
            // The date is stored as text in the LongSqlDateTime format, the same format GetBy and
            // GetToPush use to parse it back.
            contentValuesCab.put("RegisterDate", CustomDate.ConvertDateToString(preliminaryListPrice.getRegisterDate(), CustomDate.DateType.LongSqlDateTime));
            contentValuesCab.put("Username", preliminaryListPrice.getUsername());
            contentValuesCab.put("ClientID", preliminaryListPrice.getClientId());
            contentValuesCab.put("MoneyTypeID", preliminaryListPrice.getMoneyTypeId());
            contentValuesCab.put("Comment", preliminaryListPrice.getComment());
            contentValuesCab.put("__uuidTransaction", preliminaryListPrice.get__uuidTransaction());
            contentValuesCab.put("StockItemListPriceID", preliminaryListPrice.getStockItemListPriceId());
            contentValuesCab.put("PeriodAvailable", preliminaryListPrice.getPeriodAvailable());
            contentValuesCab.put("StatusID", preliminaryListPrice.getStatusId());

            sqlProvider.Insert(TABLE, contentValuesCab);

            // Every detail row repeats the header's PreliminaryListPriceID, which is the only link
            // GetDetailByPK and GetToPush use to find it again.
            for (StockItem stockItem : stockItems) {
                contentValuesDet = new ContentValues();
                contentValuesDet.put("PreliminaryListPriceID", preliminaryListPrice.getPreliminaryListPriceId());
                contentValuesDet.put("StockItemID", stockItem.getStockItemId());
                // The columns come from different StockItem fields: Price from the base price,
                // PriceClient from getPrice, and FinalUtilityPercentage from the gain percentage.
                contentValuesDet.put("Price", stockItem.getPriceBase());
                contentValuesDet.put("PriceCost", stockItem.getPriceCost());
                contentValuesDet.put("PriceClient", stockItem.getPrice());
                contentValuesDet.put("FinalUtilityPercentage", stockItem.get__percentGain());
                contentValuesDet.put("FinalTotalUtility", stockItem.getFinalTotalUtility());
                contentValuesDet.put("FinalPrice", stockItem.getFinalPrice());
                sqlProvider.Insert(TABLE_DETAILS, contentValuesDet);
            }
            // From here on the log shows the header update values
            contentValuesDet = null;

            // A new ContentValues holding only CompanyID, set to the value the matched rows
            // already hold, so the update changes no stored data. Its purpose is the count of
            // matched rows.
            contentValuesCab = new ContentValues();
            contentValuesCab.put("CompanyID", preliminaryListPrice.getCompanyId());
            // Matches this company's rows whose __version is set and later than the current time;
            // julianday turns both sides into numbers so the text timestamps compare as times.
            query =  "CompanyID = ? and " +
                    "__version is not null and " +
                    "julianday(__version) > julianday('now')";
            effectedRowsCount = sqlProvider.Update(TABLE, contentValuesCab, query, new String[]{String.valueOf(preliminaryListPrice.getCompanyId())});//Modificar unicamente CompanyID

            // If some row matched, every SyncHistory entry for this company, transaction UUID and
            // table is deleted. Otherwise only the entries whose CurrentVersionPush is later than
            // now are deleted. Values are quoted with sqlEscapeString because they are
            // concatenated into the clause.
            if (effectedRowsCount > 0)
                sqlProvider.Delete("SyncHistory", "ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(preliminaryListPrice.getCompanyId())) + " and " +
                        "UUID = " +   DatabaseUtils.sqlEscapeString(String.valueOf(preliminaryListPrice.get__uuidTransaction())) + " and " +
                        "[Table] = " + DatabaseUtils.sqlEscapeString(EnumAndConst.TablesToSync.PreliminaryListPrices.toString()));
            else
                sqlProvider.Delete("SyncHistory", "ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(preliminaryListPrice.getCompanyId())) + " and " +
                        "UUID = " +   DatabaseUtils.sqlEscapeString(String.valueOf(preliminaryListPrice.get__uuidTransaction())) + " and " +
                        "[Table] = " + DatabaseUtils.sqlEscapeString(EnumAndConst.TablesToSync.PreliminaryListPrices.toString()) + " and " +
                        "julianday(CurrentVersionPush) > julianday('now')");

            // Marks the transaction to commit. It is reached only when every step above succeeded,
            // so endTransaction commits only in that case.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // getMessage may return null or be empty; in either case the finally block writes no
            // log entry.
            errorMsg = e.getMessage();
            throw new Exception("No se logró registrar la lista de precio preliminar");
        }finally {
            // Ends the transaction before the log write, so the log entry is added after the
            // rollback or commit.
            sqlProvider.sQLiteDatabase.endTransaction();
            if (errorMsg != null && errorMsg.length() > 0)
                sqlProvider.InsertLog(LOG_TAG + ">Insert>" + errorMsg + (contentValuesDet != null ? contentValuesDet : contentValuesCab), "E");
            sqlProvider.Close();
        }
    }

    /**
     * Returns the next batch of this company's headers to push, with their details, ordered by
     * __version from oldest to newest. The batch size comes from a summary pass over row counts.
     * The upper version bound comes from SyncHistoryProvider.StartSync, which is called even when
     * the batch is empty.
     */
    public List<PreliminaryListPrice> GetToPush(String companyId, String user) throws Exception {
        String query, where, pushVersion;
        Cursor cursor = null, cursorDetails = null, cursorPreliminaryListPriceSummary = null;
        PreliminaryListPrice preliminaryListPrice;
        PreliminaryListPriceDetail preliminaryListPriceDetail;
        SyncHistoryProvider syncHistoryProvider;
        EnumAndConst enumAndConst = new EnumAndConst();
        List<PreliminaryListPriceDetail> preliminaryListPriceDetails;
        int accTotalDetailsByPreliminaryListPrice = 0, countToPush = 0;
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        List<PreliminaryListPrice> preliminaryListPrices = new ArrayList<PreliminaryListPrice>();

        try {
            syncHistoryProvider = new SyncHistoryProvider(mContext);
            query = " Select ";
            query+= " PreliminaryListPriceID, ";
            // Counts the rows a header would send: its details plus one for the header itself. A
            // header with 3 details counts as 4.
            query+= " (Select Count(*) + 1 From PreliminaryListPriceDetails d Where d.PreliminaryListPriceID = t.PreliminaryListPriceID) TotalDetailsByPreliminaryListPrice ";
            query+= " From PreliminaryListPrices t ";
            List<String> whereArgs = new ArrayList<String>();
            where = " Where t.CompanyID = ?";
            whereArgs.add(companyId);
            // The last pushed version for this company, user and table. When it is null there is
            // no lower bound, so every version-ordered header of the company qualifies.
            pushVersion = syncHistoryProvider.GetCurrentVersionPush(sqlProvider, companyId, user, TABLE);
            if (pushVersion != null) {
                where += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                whereArgs.add(pushVersion);
            }
            query += where + " order by julianday(t.__version) asc ";
            cursorPreliminaryListPriceSummary= sqlProvider.sQLiteDatabase.rawQuery(query, whereArgs.toArray(new String[0]));
            // Adds up row counts until the total reaches enumAndConst.totalToPush. The header that
            // reaches the limit is still counted. With a limit of 10 and headers counting 4, 6 and
            // 3, the sums are 4 and 10, so countToPush is 2. With no matching headers countToPush
            // stays 0 and the final query returns nothing.
            if (cursorPreliminaryListPriceSummary.moveToFirst()) {
                do {
                    accTotalDetailsByPreliminaryListPrice += cursorPreliminaryListPriceSummary.getInt(cursorPreliminaryListPriceSummary.getColumnIndex("TotalDetailsByPreliminaryListPrice"));
                    ++countToPush;
                } while (accTotalDetailsByPreliminaryListPrice < enumAndConst.totalToPush && cursorPreliminaryListPriceSummary.moveToNext());
            }

            // The placeholders must get their values in this order: companyId, then pushVersion if
            // set, then the StartSync value, then companyId again, then pushVersion again if set.
            // Adding a condition means putting its argument in the same place.
            List<String> queryArgs = new ArrayList<String>(whereArgs);
            // Caps the batch at the version StartSync returns; __version must be set and no later
            // than that value.
            query = where + " and t.__version is not null and julianday(t.__version) <= julianday(?) ";
            queryArgs.add(String.valueOf(syncHistoryProvider.StartSync(sqlProvider,
                    companyId, user, TABLE, "CompanyID", countToPush)));
            query += " and t.CompanyID = ? ";
            queryArgs.add(companyId);
            // Adds a constant column named Action with the value 'Insert' to every row; it becomes
            // the Action field of each returned header.
            query = " SELECT " +
                    " 'Insert' 'Action', " +
                    "   t.* " +
                    " From " + TABLE + " t " + query;
            if (pushVersion != null) {
                query += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                queryArgs.add(pushVersion);
            }
            // Uses the same ascending __version order as the summary pass, so the LIMIT takes the
            // same oldest headers that were counted.
            query += " order by julianday(t.__version) asc limit " + String.valueOf(countToPush);

            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, queryArgs.toArray(new String[0]));

            if (cursor.moveToFirst()) {
                do {
                    preliminaryListPriceDetails = new ArrayList<PreliminaryListPriceDetail>();
                    query = "SELECT * FROM " + TABLE_DETAILS + " Where PreliminaryListPriceID = ? ";
                    // String.valueOf turns a null ID into the text "null", which then matches no
                    // detail row.
                    String preliminaryListPriceID = String.valueOf(cursor.getString(cursor.getColumnIndex("PreliminaryListPriceID")));
                    // A new detail cursor is opened for each header and closed right after its
                    // loop. The finally block closes it only if an exception left it open.
                    cursorDetails = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{preliminaryListPriceID});
                    if (cursorDetails.moveToFirst()) {
                        do {
                            preliminaryListPriceDetail = new PreliminaryListPriceDetail();

                            preliminaryListPriceDetail.setPreliminaryListPriceId(preliminaryListPriceID);
                            preliminaryListPriceDetail.setStockItemId(cursorDetails.getString(cursorDetails.getColumnIndex("StockItemID")));
                            preliminaryListPriceDetail.setPrice(cursorDetails.getDouble(cursorDetails.getColumnIndex("Price")));
                            preliminaryListPriceDetail.setPriceCost(cursorDetails.getDouble(cursorDetails.getColumnIndex("PriceCost")));
                            preliminaryListPriceDetail.setPriceClient(cursorDetails.getDouble(cursorDetails.getColumnIndex("PriceClient")));
                            preliminaryListPriceDetail.setFinalUtilityPercentage(cursorDetails.getDouble(cursorDetails.getColumnIndex("FinalUtilityPercentage")));
                            preliminaryListPriceDetail.setFinalTotalUtility(cursorDetails.getDouble(cursorDetails.getColumnIndex("FinalTotalUtility")));
                            preliminaryListPriceDetail.setFinalPrice(cursorDetails.getDouble(cursorDetails.getColumnIndex("FinalPrice")));

                            preliminaryListPriceDetails.add(preliminaryListPriceDetail);
                        } while (cursorDetails.moveToNext());
                    }
                    if (cursorDetails != null && (!cursorDetails.isClosed()))
                        cursorDetails.close();

                    preliminaryListPrice = new PreliminaryListPrice();
                    preliminaryListPrice.setPreliminaryListPriceDetails(preliminaryListPriceDetails);
                    preliminaryListPrice.setAction(cursor.getString(cursor.getColumnIndex("Action")));
                    preliminaryListPrice.setPreliminaryListPriceId(cursor.getString(cursor.getColumnIndex("PreliminaryListPriceID")));
                    preliminaryListPrice.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    preliminaryListPrice.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    preliminaryListPrice.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    preliminaryListPrice.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));
                    preliminaryListPrice.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));
                    preliminaryListPrice.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    preliminaryListPrice.setStockItemListPriceId(cursor.getString(cursor.getColumnIndex("StockItemListPriceID")));
                    preliminaryListPrice.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    preliminaryListPrice.setRegisterDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("RegisterDate")), CustomDate.DateType.LongSqlDateTime));
                    // Unlike GetBy, this also copies the Action column set by the query.
                    preliminaryListPrice.setPeriodAvailable(cursor.getInt(cursor.getColumnIndex("PeriodAvailable")));
                    preliminaryListPrice.setStatusId(cursor.getString(cursor.getColumnIndex("StatusID")));
                    preliminaryListPrices.add(preliminaryListPrice);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The original message goes only to the log; callers get the generic message below.
            sqlProvider.InsertLog(LOG_TAG + ">GetToPush>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s) preliminar(es)");
        } finally {
            // Closes the three cursors and the provider whether the method succeeded or failed.
            if (cursorPreliminaryListPriceSummary != null && (!cursorPreliminaryListPriceSummary.isClosed()))
                cursorPreliminaryListPriceSummary.close();
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();
            if (cursorDetails != null && (!cursorDetails.isClosed()))
                cursorDetails.close();
            sqlProvider.Close();
        }
        return preliminaryListPrices;
    }

    /**
     * Reads every detail row of one header. It uses the caller's SqlProvider and does not close
     * it, so the caller must keep it open during the call and close it afterwards. It returns an
     * empty list when the header has no details.
     */
    public List<PreliminaryListPriceDetail> GetDetailByPK(SqlProvider sqlProvider, String preliminaryListPriceId) throws Exception {
        List<PreliminaryListPriceDetail> preliminaryListPriceDetails = new ArrayList<PreliminaryListPriceDetail>();
        PreliminaryListPriceDetail preliminaryListPriceDetail;
        String query;
        Cursor cursor = null;

        try {
            query = "Select * From " + TABLE_DETAILS + " Where PreliminaryListPriceID = ?";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String[]{preliminaryListPriceId});

            if (cursor.moveToFirst()) {
                do {
                    preliminaryListPriceDetail = new PreliminaryListPriceDetail();
                    // The ID is taken from the argument, not the row, which is the same value
                    // because the query filters on it.
                    preliminaryListPriceDetail.setPreliminaryListPriceId(preliminaryListPriceId);
                    preliminaryListPriceDetail.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    preliminaryListPriceDetail.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                    preliminaryListPriceDetail.setPriceCost(cursor.getDouble(cursor.getColumnIndex("PriceCost")));
                    preliminaryListPriceDetail.setPriceClient(cursor.getDouble(cursor.getColumnIndex("PriceClient")));
                    preliminaryListPriceDetail.setFinalUtilityPercentage(cursor.getDouble(cursor.getColumnIndex("FinalUtilityPercentage")));
                    preliminaryListPriceDetail.setFinalTotalUtility(cursor.getDouble(cursor.getColumnIndex("FinalTotalUtility")));
                    preliminaryListPriceDetail.setFinalPrice(cursor.getDouble(cursor.getColumnIndex("FinalPrice")));
                    preliminaryListPriceDetails.add(preliminaryListPriceDetail);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetDetailByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s) preliminar(es)");
        } finally {
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();
        }
        return preliminaryListPriceDetails;
    }

    /**
     * Finds one header by ID without its details, which GetDetailByPK loads separately. It throws
     * GeneralException when nothing matches and a generic Exception when the read fails. The
     * provider is closed in finally on every path.
     */
    public PreliminaryListPrice GetByPK(String preliminaryListPriceId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(this.mContext);
        try {
            List<PreliminaryListPrice> preliminaryListPrices = GetBy(sqlProvider, "PreliminaryListPriceID = ?", preliminaryListPriceId);
            // If the key matched more than one row, only the first row the cursor returns is used.
            if (preliminaryListPrices.size() > 0)
                return preliminaryListPrices.get(0);
            else
                throw new GeneralException("No se encontró la lista de precios preliminar");
        } catch (GeneralException generalException) {
            // Rethrown unchanged and not logged, so callers can tell "not found" apart from a read
            // failure, which takes the next catch.
            throw generalException;
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de precios preliminar");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Builds headers from PreliminaryListPrices rows matching a raw SQL condition. The condition
     * is inserted into the query text as written, so it must use ? placeholders for values and
     * receive one entry in args for each. The provider stays open for the caller to close, and the
     * returned headers have no details.
     */
    private List<PreliminaryListPrice> GetBy(SqlProvider sqlProvider, String where, String...args) throws Exception {
        List<PreliminaryListPrice> preliminaryListPrices = new ArrayList<PreliminaryListPrice>();
        PreliminaryListPrice preliminaryListPrice;
        Cursor cursor = null;

        try {
            String query;
            query = " SELECT ";
            query += " * ";
            query += " FROM ";
            query += TABLE;
            // With an empty where the query ends in a bare "where" and fails, which the catch logs
            // and turns into the generic exception.
            query += " where " + where;

            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);

            if (cursor.moveToFirst()) {
                do {
                    preliminaryListPrice = new PreliminaryListPrice();
                    preliminaryListPrice.setPreliminaryListPriceId(cursor.getString(cursor.getColumnIndex("PreliminaryListPriceID")));
                    preliminaryListPrice.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    preliminaryListPrice.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    preliminaryListPrice.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    // Dates are parsed from the LongSqlDateTime text that Insert writes.
                    preliminaryListPrice.setRegisterDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("RegisterDate")), CustomDate.DateType.LongSqlDateTime));
                    preliminaryListPrice.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));
                    preliminaryListPrice.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));
                    preliminaryListPrice.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    preliminaryListPrice.setStockItemListPriceId(cursor.getString(cursor.getColumnIndex("StockItemListPriceID")));
                    preliminaryListPrice.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    preliminaryListPrice.setStatusId(cursor.getString(cursor.getColumnIndex("StatusID")));
                    // Action and the detail list are not read here, so these headers leave them
                    // unset.
                    preliminaryListPrice.setPeriodAvailable(cursor.getInt(cursor.getColumnIndex("PeriodAvailable")));
                    preliminaryListPrices.add(preliminaryListPrice);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s) preliminar(es)");
        } finally {
            if (cursor != null && (!cursor.isClosed()))
                cursor.close();
        }

        return preliminaryListPrices;
    }

}
