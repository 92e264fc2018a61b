/*
 * Reads order history from a local SQLite database through SqlProvider and maps the rows onto
 * InvoiceHistory, InvoiceHistoryTotalByDay and StockItem objects. Each public method opens its own
 * SqlProvider, hands it to a private helper (GetBy or the private GetTotalByCurrencyMonth), and
 * closes it in finally, so the helpers use the connection but never close it. Each method catches
 * failures, logs them through the provider's InsertLog at level "E", and rethrows them as a plain
 * Exception carrying a Spanish message, which drops the original exception. GetByPK builds on
 * GetBy: it loads one order, then fills that order's stock-item list from its detail lines.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.SessionManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistory;
import rallalin.com.amyx_android_falcon_sale.entities.InvoiceHistoryTotalByDay;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class InvoiceHistoryProvider {

    /**
     * Kept only to build a fresh SqlProvider on each call; the provider itself is never stored, so
     * no database state is shared between calls.
     */
    private Context mContext;
    /**
     * Prefix of every logged error, joined as "InvoiceHistoryProvider>MethodName>message".
     */
    private static final String LOG_TAG = "InvoiceHistoryProvider";
    private static final String TABLE = "Orders";
    private static final String TABLE_DETAILS = "OrderDetails";

    public InvoiceHistoryProvider(Context context) {
        mContext = context;
    }

    //region Public
    // get total order the current month (GetTotalByCurrencyMonth)
    public int GetTotalByCurrencyMonth(String companyId, String username) throws Exception {
        int result = 0;
        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            // The three bound arguments fill the three ? placeholders in order: CompanyID,
            // Username, then MoneyTypeID. Username is compared exactly here, unlike the
            // case-insensitive match in GetTotalByDays.
            result = GetTotalByCurrencyMonth(sqlProvider, " CompanyID = ? and Username = ? and MoneyTypeID = ? and __isInvoice = 1 ", companyId, username, SessionManager.catalogSettingDefault.getInvoiceMain_typeMoneyId());
        } catch (Exception ex) {
            // The private overload has already logged and rethrown with the same message, so one
            // failure is logged twice: once by the helper and once here.
            sqlProvider.InsertLog(LOG_TAG + ">GetTotalByCurrencyMonth>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el total facturado");
        } finally {
            sqlProvider.Close();
        }
        return result;
    }

    // get all orders by Company (GetAll)
    public List<InvoiceHistory> GetAll(String companyId) throws Exception {
        List<InvoiceHistory> result = new ArrayList<>();
        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            result = GetBy(sqlProvider, " t.CompanyID = ?", companyId);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAll>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener las facturas");
        } finally {
            sqlProvider.Close();
        }
        return result;
    }

    // get orders by Company filtered by type and search data (GetAllSearch)
    public List<InvoiceHistory> GetAllSearch(String searchData, String companyId, EnumAndConst.InvoiceHistoryTypeSearch invoiceHistoryTypeSearch, EnumAndConst.InvoiceHistoryTypeInfo invoiceHistoryTypeInfo) throws Exception {
        List<InvoiceHistory> result = new ArrayList<>();
        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            String conditions = "";
            List<String> args = new ArrayList<>();
            // Each branch ends its fragment with "and " so that the final " t.CompanyID = ?"
            // appended at the call completes the WHERE clause. ByOrders accepts OrderTypeID NULL
            // or 'ORD', ByInvoices matches __isInvoice = 0, and ByProductReturns and BySample
            // match the codes 'DEV' and 'MUE'.
            switch (invoiceHistoryTypeInfo) {
                case ByOrders:
                    conditions = " __isInvoice = 1 and (OrderTypeID is null or OrderTypeID = 'ORD') and ";
                    break;
                case ByInvoices:
                    conditions = " __isInvoice = 0 and ";
                    break;
                case ByProductReturns:
                    conditions = " __isInvoice = 1 and OrderTypeID = 'DEV' and ";
                    break;
                case BySample:
                    conditions = " __isInvoice = 1 and OrderTypeID = 'MUE' and ";
                    break;
            }
            // The search value is bound as a parameter rather than concatenated, and is wrapped in
            // % on both sides so it matches anywhere in the field. It is upper-cased to match the
            // Upper(...) applied to the column.
            switch (invoiceHistoryTypeSearch) {
                case ByName:
                    conditions += " Upper(c.Name) like ? and ";
                    args.add("%" + searchData.toUpperCase() + "%");
                    break;
                case ByCode:
                    conditions += " Upper(c.ClientCode) like ? and ";
                    args.add("%" + searchData.toUpperCase() + "%");
                    break;
                case ByDate:
                    // The date is rendered as dd/mm/YYYY HH:MM:SS before matching, so a search for
                    // "05/" matches any order whose day or month is 05.
                    conditions += " Upper(strftime('%d/%m/%Y %H:%M:%S', t.OrderDate)) like ? and ";
                    args.add("%" + searchData.toUpperCase() + "%");
                    break;
            }
            // companyId must be added after the search argument, because its placeholder comes
            // last in the assembled condition and arguments bind by position.
            args.add(companyId);
            result = GetBy(sqlProvider, conditions + " t.CompanyID = ?", args.toArray(new String[0]));
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetAllSearch>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener las facturas");
        } finally {
            sqlProvider.Close();
        }
        return result;
    }
    //endregion Public

    //region Private
    // get total order the current month (GetTotalByCurrencyMonth)
    private int GetTotalByCurrencyMonth(SqlProvider sqlProvider, String conditions, String... args) throws Exception {
        int result = 0;
        Cursor cursor = null;
        try {
            String queryString = " SELECT Sum(TotalToPay) Total " +
                    " FROM Orders where " + conditions + " and julianday(OrderDate) >= julianday(date('now','start of month','+0 month')) and julianday(OrderDate) < julianday(date('now','start of month','+1 month')) ";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(queryString, args);
            // Sum() over zero rows yields a single row holding NULL, so the null check keeps the
            // result at 0 instead of reading NULL as a number.
            if (cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("Total")) != null) {
                result = cursor.getInt(cursor.getColumnIndex("Total"));
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetTotalByCurrencyMonth>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el total facturado");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    // get total order by days
    public List<InvoiceHistoryTotalByDay> GetTotalByDays(String companyId, String username,String moneyTypeId,int days) throws Exception {
        List<InvoiceHistoryTotalByDay> result = new ArrayList<>();
        SqlProvider sqlProvider = new SqlProvider(mContext);
        EnumAndConst enumAndConst = new EnumAndConst();
        Cursor cursor = null;
        try {
            // Only rows with __isInvoice = 1 and OrderTypeID NULL or 'ORD' are counted, the same
            // filter as the ByOrders search. Username is matched case-insensitively by
            // upper-casing both sides.
            String queryString = " Select strftime('%d/%m/%Y', o.OrderDate) OrderDate, " +
                    "Count(*) Quantity, " +
                    "Sum(o.Total) Total, " +
                    "Sum(o.TotalDiscount) TotalDiscount, " +
                    "Sum(o.TotalTaxes) TotalTaxes,Sum(o.TotalShippingCost) TotalShippingCost, " +
                    "Sum(o.TotalToPay) TotalToPay " +
                    " From Orders o " +
                    " Where o.CompanyID = ? and __isInvoice = 1 and (OrderTypeID is null or OrderTypeID = 'ORD') " +
                    " and UPPER(o.Username) = ? and o.MoneyTypeID = ? and julianday(o.OrderDate) >= julianday(date('now','-"+days+" days')) " +
                    " Group By strftime('%d/%m/%Y', o.OrderDate) " +
                    " Order By o.OrderDate Desc ";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(queryString, new String[]{companyId,username.toUpperCase(),moneyTypeId});
            // The currency prefix depends only on moneyTypeId, so it is looked up once outside the
            // loop. That lookup is valid because every row shares the same MoneyTypeID filter.
            String currency = enumAndConst.getMoneyTypeCurrency(moneyTypeId);
            if (cursor.moveToFirst()) {
                do {
                    InvoiceHistoryTotalByDay invoiceHistory = new InvoiceHistoryTotalByDay();
                    invoiceHistory.setOrderDate(cursor.getString(cursor.getColumnIndex("OrderDate")));
                    // TotalToPay is stored twice: as a formatted display string and as a raw
                    // double, which callers can add up further.
                    invoiceHistory.setTotalToPayFormatted(currency + CustomDecimalFormat.FormatIntegerToString(cursor.getDouble(cursor.getColumnIndex("TotalToPay")),currency));
                    invoiceHistory.setTotalToPay(cursor.getDouble(cursor.getColumnIndex("TotalToPay")));
                    invoiceHistory.setTotal(currency + CustomDecimalFormat.FormatIntegerToString(cursor.getDouble(cursor.getColumnIndex("Total")),currency));
                    invoiceHistory.setTotalTaxes(currency + CustomDecimalFormat.FormatIntegerToString(cursor.getDouble(cursor.getColumnIndex("TotalTaxes")),currency));
                    invoiceHistory.setTotalDiscount(currency + CustomDecimalFormat.FormatIntegerToString(cursor.getDouble(cursor.getColumnIndex("TotalDiscount")),currency));
                    // Quantity is an order count, so it uses the formatting overload that takes no
                    // currency.
                    invoiceHistory.setQuantity(CustomDecimalFormat.FormatIntegerToString(cursor.getInt(cursor.getColumnIndex("Quantity"))));
                    invoiceHistory.setTotalShippingCost(currency + CustomDecimalFormat.FormatIntegerToString(cursor.getDouble(cursor.getColumnIndex("TotalShippingCost")),currency));
                    result.add(invoiceHistory);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetTotalByDays>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener el total de las ordenes por día");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqlProvider.Close();
        }
        return result;
    }

    // get all orders by conditions (GetBy)
    private List<InvoiceHistory> GetBy(SqlProvider sqlProvider, String conditions, String... args) throws Exception {
        List<InvoiceHistory> result = new ArrayList<>();
        EnumAndConst enumAndConst = new EnumAndConst();
        Cursor cursor = null;
        try {
            String queryString = " SELECT c.ClientID, c.ClientCode, c.Name, c.Address, c.Phone, " +
                    " t.*  FROM Orders t inner join Clients c on t.ClientID = c.ClientID where " + conditions + " order by OrderDate desc";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(queryString, args);
            if (cursor.moveToFirst()) {
                do {
                    InvoiceHistory invoiceHistory = new InvoiceHistory();
                    invoiceHistory.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    invoiceHistory.setOrderId(cursor.getString(cursor.getColumnIndex("OrderID")));
                    invoiceHistory.setOrderNumber(cursor.getString(cursor.getColumnIndex("OrderNumber")));
                    invoiceHistory.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    invoiceHistory.setClientCode(cursor.getString(cursor.getColumnIndex("ClientCode")));
                    invoiceHistory.setClientName(cursor.getString(cursor.getColumnIndex("Name")));
                    invoiceHistory.setClientAddress(cursor.getString(cursor.getColumnIndex("Address")));
                    invoiceHistory.setClientPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                    invoiceHistory.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    invoiceHistory.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // OrderDate is parsed from SQLite's long date-time text form; the other date
                    // formats are not used for this column.
                    invoiceHistory.setOrderDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("OrderDate")), CustomDate.DateType.LongSqlDateTime));
                    invoiceHistory.setTotalToPay(cursor.getDouble(cursor.getColumnIndex("TotalToPay")));
                    invoiceHistory.setTotal(cursor.getDouble(cursor.getColumnIndex("Total")));
                    invoiceHistory.setTotalTaxes(cursor.getDouble(cursor.getColumnIndex("TotalTaxes")));
                    invoiceHistory.setTotalDiscount(cursor.getDouble(cursor.getColumnIndex("TotalDiscount")));
                    invoiceHistory.setTaxes(cursor.getDouble(cursor.getColumnIndex("Taxes")));
                    invoiceHistory.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    invoiceHistory.setDiscountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));
                    invoiceHistory.setDiscountTypeId(cursor.getString(cursor.getColumnIndex("DiscountTypeID")));
                    invoiceHistory.setShippingCostTypeId(cursor.getString(cursor.getColumnIndex("ShippingCostTypeID")));
                    invoiceHistory.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    invoiceHistory.setShippingCost(cursor.getDouble(cursor.getColumnIndex("ShippingCost")));
                    invoiceHistory.setTotalShippingCost(cursor.getDouble(cursor.getColumnIndex("TotalShippingCost")));
                    invoiceHistory.setClientCredit(cursor.getDouble(cursor.getColumnIndex("ClientCredit")));
                    invoiceHistory.setTotalDiscountByStocks(cursor.getDouble(cursor.getColumnIndex("TotalDiscountByStocks")));
                    invoiceHistory.setTotalDiscountByDiscountTypeId(cursor.getDouble(cursor.getColumnIndex("TotalDiscountByDiscountTypeID")));
                    invoiceHistory.setClientNameCaptured(cursor.getString(cursor.getColumnIndex("ClientNameCaptured")));
                    invoiceHistory.setOrderStatusId(cursor.getString(cursor.getColumnIndex("OrderStatusID")));
                    invoiceHistory.setOrderTypeId(cursor.getString(cursor.getColumnIndex("OrderTypeID")));
                    // IsCreditClose and __isInvoice are read without a null check, so a NULL in
                    // either raises inside the loop, and the whole call fails with the generic
                    // message.
                    if (cursor.getString(cursor.getColumnIndex("IsCreditClose")).equals("1")) {
                        invoiceHistory.setCreditClose(true);
                    } else {
                        invoiceHistory.setCreditClose(false);
                    }
                    if (cursor.getString(cursor.getColumnIndex("__isInvoice")).equals("1")) {
                        invoiceHistory.set__isInvoice(true);
                    } else {
                        invoiceHistory.set__isInvoice(false);
                    }
                    // Defaults to false first so that both a NULL and any value other than "1" in
                    // __IsDraft leave the order marked as not a draft.
                    invoiceHistory.set__isDraft(false);
                    if (cursor.getString(cursor.getColumnIndex("__IsDraft")) != null && cursor.getString(cursor.getColumnIndex("__IsDraft")).equals("1")) {
                        invoiceHistory.set__isDraft(true);
                    }
                    invoiceHistory.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));
                    // The currency symbol is prefixed and also passed to the formatter, so the
                    // digits can be shaped per currency.
                    invoiceHistory.setTotalToPayFormatted(enumAndConst.getMoneyTypeCurrency(invoiceHistory.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(invoiceHistory.getTotalToPay(), enumAndConst.getMoneyTypeCurrency(invoiceHistory.getMoneyTypeId())));
                    // Only 'DEV' orders get a negative display value, and the sign is forced
                    // rather than toggled: a stored 150 shows as -150, while a stored -20 stays
                    // -20.
                    if (invoiceHistory.getOrderTypeId()!=null && invoiceHistory.getOrderTypeId().equals("DEV")) {
                        invoiceHistory.setTotalToPayNegativeFormatted(enumAndConst.getMoneyTypeCurrency(invoiceHistory.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString((invoiceHistory.getTotalToPay() > 0 ? (invoiceHistory.getTotalToPay() * -1) : invoiceHistory.getTotalToPay()), enumAndConst.getMoneyTypeCurrency(invoiceHistory.getMoneyTypeId())));
                    }
                    invoiceHistory.setPurchaseOrderNumber(cursor.getString(cursor.getColumnIndex("PurchaseOrderNumber")));
                    // Starts with an empty list so that GetByPK can append detail lines to it;
                    // listing queries leave it empty.
                    invoiceHistory.setStockItems(new ArrayList<StockItem>());
                    result.add(invoiceHistory);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) factura(s)");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }
    //endregion Private

    //region Detail
    public InvoiceHistory GetByPK(String orderId, boolean orderBy) throws Exception {
        InvoiceHistory result = null;
        SqlProvider sqlProvider = new SqlProvider(mContext);
        List<InvoiceHistory> list = new ArrayList<>();
        List<StockItem> stockItems = new ArrayList<>();
        EnumAndConst enumAndConst = new EnumAndConst();
        try {
            list = GetBy(sqlProvider, " OrderID = ?", orderId);
            if (list.size() > 0) {
                // The left join keeps detail lines whose stock item no longer exists in
                // StockItems. Code and AdditionalCode prefer the current catalog values and fall
                // back to the copies saved on the line, while Name prefers the name saved on the
                // line. IsDeleted is 1 whenever no catalog name is found.
                String string = " SELECT t.* , " +
                        " case when s.Code is not null then s.Code else t.StockItemCode end as Code, " +
                        " case when s.AdditionalCode is not null then s.AdditionalCode else t.StockItemAdditionalCode end as AdditionalCode, " +
                        " case when t.StockItemName is not null then t.StockItemName else s.Name end as Name, " +
                        " case when s.Name is not null then 0 else 1 end as IsDeleted " +
                        "FROM OrderDetails t left join StockItems s on t.StockItemID = s.StockItemID where OrderID = ?";
                // Without this flag, no ORDER BY is added and SQLite may return the lines in any
                // order. With it, lines come back in the order they were added (LineOrderDate
                // ascending).
                if (orderBy) {
                    string += " order by t.LineOrderDate asc ";
                }
                Cursor cursor = sqlProvider.sQLiteDatabase.rawQuery(string, new String[]{orderId});
                if (cursor.moveToFirst()) {
                    do {
                        StockItem stockItem = new StockItem();
                        stockItem.setName(cursor.getString(cursor.getColumnIndex("Name")));
                        stockItem.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                        stockItem.setAdditionalCode(cursor.getString(cursor.getColumnIndex("AdditionalCode")));
                        stockItem.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                        // Detail lines carry no currency of their own, so each takes the parent
                        // order's MoneyTypeId, which the price formatting on the next line depends
                        // on.
                        stockItem.setMoneyTypeId(list.get(0).getMoneyTypeId());
                        stockItem.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                        stockItem.setPriceFormatted(enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId()) + CustomDecimalFormat.FormatIntegerToString(stockItem.getPrice(), enumAndConst.getMoneyTypeCurrency(stockItem.getMoneyTypeId())));
                        stockItem.set__quantityToBuy(cursor.getDouble(cursor.getColumnIndex("Quantity")));
                        stockItem.set__giftQuantity(cursor.getDouble(cursor.getColumnIndex("GiftQuantity")));
                        stockItem.set__backOrderQuantity(cursor.getDouble(cursor.getColumnIndex("BackOrderQuantity")));
                        // Each of these flags is assigned only when its column is non-NULL; a NULL
                        // leaves the StockItem's own default in place.
                        if (cursor.getString(cursor.getColumnIndex("__isGif")) != null) {
                            if (cursor.getString(cursor.getColumnIndex("__isGif")).equals("1")) {
                                stockItem.set__isGif(true);
                            } else {
                                stockItem.set__isGif(false);
                            }
                        }
                        if (cursor.getString(cursor.getColumnIndex("IsOffer")) != null) {
                            if (cursor.getString(cursor.getColumnIndex("IsOffer")).equals("1")) {
                                stockItem.setIsOffer(true);
                            } else {
                                stockItem.setIsOffer(false);
                            }
                        }
                        if (cursor.getString(cursor.getColumnIndex("PayTax")) != null) {
                            if (cursor.getString(cursor.getColumnIndex("PayTax")).equals("1")) {
                                stockItem.setPayTax(true);
                            } else {
                                stockItem.setPayTax(false);
                            }
                        }
                        if (cursor.getString(cursor.getColumnIndex("IsDeleted")) != null) {
                            if (cursor.getString(cursor.getColumnIndex("IsDeleted")).equals("1")) {
                                stockItem.set__isDeleted(true);
                            } else {
                                stockItem.set__isDeleted(false);
                            }
                        }
                        stockItem.set__discountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                        stockItem.set__discountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));
                        stockItem.set__totalDiscount(cursor.getDouble(cursor.getColumnIndex("TotalDiscount")));
                        stockItem.set__discountTypeId(cursor.getString(cursor.getColumnIndex("DiscountTypeID")));
                        stockItem.setPriceChangeTypeId(cursor.getString(cursor.getColumnIndex("PriceChangeTypeID")));
                        // Lines are appended to the empty list that GetBy placed on the single
                        // loaded order.
                        list.get(0).getStockItems().add(stockItem);
                    } while (cursor.moveToNext());
                }
                // close cursor
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            result = list.get(0);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la orden");
        } finally {
            sqlProvider.Close();
        }
        return result;
    }
    //endregion Detail
}
