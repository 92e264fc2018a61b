/*
 * Reads the history of preliminary price lists for a client, joining each list header with the
 * client's code, name, address and phone, and for a single list it also loads its detail lines as
 * StockItems. GetAll and GetAllSearch filter by company and client and pass their clause to GetBy,
 * which runs the join, sorts newest first and maps each header with an empty stock item list.
 * GetByPK reuses GetBy for the header and then fills that list from the details table joined with
 * StockItems. Each public method opens its own SqlProvider and closes it in finally; errors are
 * logged and rethrown with generic Spanish messages.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.PreliminaryListPriceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PreliminaryListPriceHistoryProvider {
    private Context mContext;
    private static final String TABLE = "PreliminaryListPrices";
    private static final String TABLE_DETAILS = "PreliminaryListPriceDetails";
    private static final String LOG_TAG = "PreliminaryListPriceHistoryProvider";

    public PreliminaryListPriceHistoryProvider(Context context) {
        this.mContext = context;
    }

    /**
     * The filter columns are qualified with the alias t because the query also joins Clients,
     * which has its own ClientID column.
     */
    public List<PreliminaryListPriceHistory> GetAll(String companyId, String clientId) throws Exception {
        List<PreliminaryListPriceHistory> entities;

        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            String whereClause = "t.CompanyID = ? and t.ClientID = ?";
            entities = GetBy(sqlProvider, whereClause, companyId, clientId);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener las listas de precios preliminares");
        }finally {
            sqlProvider.Close();
        }

        return entities;
    }

    /**
     * typeSearch is matched by its string name against the InvoiceHistoryTypeSearch constants, so
     * it only filters when the names ByName, ByCode or ByDate match. Any other value adds no
     * search condition and returns all of the client's lists.
     */
    public List<PreliminaryListPriceHistory> GetAllSearch(String search, String companyId, String clientId, EnumAndConst.PreliminaryListPriceHistoryTypeSearch typeSearch) throws Exception {
        List<PreliminaryListPriceHistory> entities;

        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            String whereClause = "";
            String likeValue = null;

            if (typeSearch.toString().equals(EnumAndConst.InvoiceHistoryTypeSearch.ByName.toString())) {
                // This is a case-insensitive substring match: a search of "ab" becomes "%AB%" and
                // matches any name whose uppercase form contains AB.
                whereClause = " Upper(c.Name) like ? and ";
                likeValue = "%" + search.toUpperCase() + "%";
            } else if (typeSearch.toString().equals(EnumAndConst.InvoiceHistoryTypeSearch.ByCode.toString())) {
                whereClause = " Upper(c.ClientCode) like ? and ";
                likeValue = "%" + search.toUpperCase() + "%";
            } else if (typeSearch.toString().equals(EnumAndConst.InvoiceHistoryTypeSearch.ByDate.toString())) {
                // RegisterDate is formatted as day/month/year hours:minutes:seconds before
                // matching, so the user can type any part of the displayed date and time.
                whereClause = " Upper(strftime('%d/%m/%Y %H:%M:%S', t.RegisterDate)) like ? and ";
                likeValue = "%" + search.toUpperCase() + "%";
            }

            // Placeholder order is the search value (when present), then CompanyID, then ClientID,
            // which is the same order as the arguments passed below.
            whereClause += " t.CompanyID = ? and t.ClientID = ?";
            // The search text is bound as a parameter only when a search filter was added
            if (likeValue != null) {
                entities = GetBy(sqlProvider, whereClause, likeValue, companyId, clientId);
            } else {
                entities = GetBy(sqlProvider, whereClause, companyId, clientId);
            }
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAllSearch>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener las facturas");
        }finally {
            sqlProvider.Close();
        }

        return entities;
    }

    /**
     * The where clause is concatenated into the SQL text, so callers must pass fixed text with ?
     * placeholders. Results are sorted by RegisterDate descending, newest first.
     */
    private List<PreliminaryListPriceHistory> GetBy(SqlProvider sqlProvider, String whereClause, String...args) throws Exception {
        List<PreliminaryListPriceHistory> historyList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = " SELECT c.ClientID, c.ClientCode, c.Name, c.Address, c.Phone, t.*  FROM " + TABLE + " t inner join Clients c on t.ClientID = c.ClientID where " + whereClause + " order by RegisterDate desc";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    PreliminaryListPriceHistory history = new PreliminaryListPriceHistory();
                    history.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));                                                        //1
                    history.setPreliminaryListPriceId(cursor.getString(cursor.getColumnIndex("PreliminaryListPriceID")));                             //2
                    history.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));                                                          //3
                    history.setClientCode(cursor.getString(cursor.getColumnIndex("ClientCode")));                                                      //4
                    history.setClientName(cursor.getString(cursor.getColumnIndex("Name")));                                                            //5
                    history.setUsername(cursor.getString(cursor.getColumnIndex("Username")));                                                          //6
                    history.setRegisterDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("RegisterDate")), CustomDate.DateType.LongSqlDateTime));     //7
                    history.setComment(cursor.getString(cursor.getColumnIndex("Comment")));                                                           //8
                    // PeriodAvailable is read as an integer; a NULL column value comes back as 0.
                    history.setPeriodAvailable(cursor.getInt(cursor.getColumnIndex("PeriodAvailable")));                                              //9
                    history.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));                                                   //10
                    // The stock item list starts empty: GetByPK fills it, while results from
                    // GetAll and GetAllSearch keep it empty.
                    history.setStockItems(new ArrayList<StockItem>());
                    historyList.add(history);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) lista(s) de precio(s) preliminar(es)");
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return historyList;
    }

    /**
     * Loads the header through GetBy and then adds its detail lines. If no header matches,
     * list.get(0) throws, and the error is logged and reported with the same generic message as
     * any other failure.
     */
    public PreliminaryListPriceHistory GetByPK(String preliminaryListPriceId) throws Exception {
        PreliminaryListPriceHistory invoiceHistory;
        SqlProvider sqlProvider = new SqlProvider(mContext);
        List<PreliminaryListPriceHistory> list;
        EnumAndConst enumAndConst = new EnumAndConst();

        try {
            list = GetBy(sqlProvider, "PreliminaryListPriceID = ?", preliminaryListPriceId);

            if (list.size() > 0) {
                // The details table supplies the prices and StockItems supplies each item's Code
                // and Name.
                String query = " SELECT t.*, s.Code, s.Name FROM " + TABLE_DETAILS + " t inner join StockItems s on t.StockItemID = s.StockItemID where PreliminaryListPriceID = ?";
                Cursor cursor = sqlProvider.sQLiteDatabase.rawQuery(query, new String [] {preliminaryListPriceId});

                if (cursor.moveToFirst()) {
                    do {
                        StockItem stockItem = new StockItem();
                        stockItem.setName(cursor.getString(cursor.getColumnIndex("Name")));                                                                   //1
                        stockItem.setCode(cursor.getString(cursor.getColumnIndex("Code")));                                                                   //2
                        stockItem.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));                                                     //3
                        // Every item takes its currency from the list header, not from the detail
                        // row.
                        stockItem.setMoneyTypeId(list.get(0).getMoneyTypeId());                                                                                             //4
                        // PriceClient becomes the item's price and the detail's Price becomes its
                        // default price; each item is flagged as priced by a list and marked for
                        // review.
                        stockItem.setPrice(cursor.getDouble(cursor.getColumnIndex("PriceClient")));                                                           //5
                        stockItem.set__isPriceChangedByListPrice(true);                                                                                                     //6
                        stockItem.set__defaultPrice(cursor.getDouble(cursor.getColumnIndex("Price")));                                                        //7
                        stockItem.set__isToReview(true);                                                                                                                    //8
                        stockItem.setPriceCost(cursor.getDouble(cursor.getColumnIndex("PriceCost")));                                                         //9
                        // The display price is the currency symbol followed by the amount
                        // formatted for that same currency.
                        stockItem.setPriceFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));  //10
                        stockItem.set__percentGain(cursor.getDouble(cursor.getColumnIndex("FinalUtilityPercentage")));                     //11

                        list.get(0).getStockItems().add(stockItem);
                    } while (cursor.moveToNext());
                }

                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }

            invoiceHistory = list.get(0);
        }catch (Exception e) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + e.getMessage(), "E");
            throw new Exception("No se logró obtener la lista de precio preliminar");
        }finally {
            sqlProvider.Close();
        }

        return invoiceHistory;
    }
}
