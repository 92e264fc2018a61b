/*
 * Stores sales orders and quotes in the local SQLite database through SqlProvider and reads them
 * back for the sync push. Methods that take no SqlProvider open their own and close it in finally;
 * GetDetailByPK, GetOrderSignature and GetBy take the caller's provider, so they read inside
 * whatever connection and transaction the caller already holds. Insert and InsertHistories write
 * headers, details and signatures in one transaction each. GetToPush sizes a page of pending rows
 * by __version and registers the start of a sync in SyncHistory. IsValidToUpdateInvoiceToOrder
 * checks a quote's prices and stock and throws a GeneralException with the reason, while
 * UpdateInvoiceToOrder turns the row into an invoice. Most failures are written with InsertLog and
 * rethrown as an Exception with a fixed Spanish message.
 */
package rallalin.com.amyx_android_falcon_sale.databaseproviders;

import rallalin.com.amyx_android_falcon_sale.customobjects.AccountManager;
import rallalin.com.amyx_android_falcon_sale.customobjects.EnumAndConst;
import rallalin.com.amyx_android_falcon_sale.customobjects.GeneralException;
import rallalin.com.amyx_android_falcon_sale.customobjects.ParameterManager;
import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;
import rallalin.com.amyx_android_falcon_sale.databasemanager.SqlProvider;
import rallalin.com.amyx_android_falcon_sale.entities.AccountSettingDefault;
import rallalin.com.amyx_android_falcon_sale.entities.Client;
import rallalin.com.amyx_android_falcon_sale.entities.Order;
import rallalin.com.amyx_android_falcon_sale.entities.OrderDetail;
import rallalin.com.amyx_android_falcon_sale.entities.StockItem;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps no state besides the Context, so an instance can be built wherever one is needed; each
 * call works with its own database connection.
 */
public class OrderProvider {

    /**
     * Used to build every SqlProvider, AccountSettingDefault and the other providers, and handed
     * to ParameterManager when values are saved.
     */
    private Context mContext;
    private static final String LOG_TAG = "OrderProvider";
    private static final String TABLE = "Orders";
    /**
     * Used only as the SyncHistory table key for quotes in GetToPush; the quote rows themselves
     * live in Orders and are told apart by __isInvoice = 0.
     */
    private static final String TABLE_Preforms = "OrderPreforms";
    private static final String TABLE_DETAILS = "OrderDetails";
    private static final String TABLE_Signatures = "OrderSignatures";

    public OrderProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Writes the order header, an optional signature row and one detail row per StockItem, then
     * adjusts SyncHistory, all in one transaction. A failure rolls everything back, logs the
     * message with the last row being built, and throws a generic Exception. Detail rows come from
     * stockItems, not from order.getOrderDetails(), and the client supplies the default line
     * discount.
     */
    public void Insert(Activity _Activity, Client client, Order order, List<StockItem> stockItems, AccountSettingDefault accountSettingDefault) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        // Left empty on success; the finally block uses a non-empty value as the signal to log.
        String errorMessage = "";
        ContentValues finalValues = new ContentValues();
        try {
            // Nothing becomes permanent unless setTransactionSuccessful is reached, so a failure
            // in any detail insert also discards the header.
            sqlProvider.sQLiteDatabase.beginTransaction();

            finalValues.put("OrderID", order.getOrderId());
            // A missing warehouse is stored as an explicit NULL rather than leaving the column
            // out.
            if (order.getWarehouseId() != null) {
                finalValues.put("WarehouseID", order.getWarehouseId());
            } else {
                finalValues.putNull("WarehouseID");
            }
            // When payment-type selection is off, these three keys are left out of the insert, so
            // the table's column defaults apply instead of the order's values.
            if (accountSettingDefault.getInvoiceMain_isPaymentTypeSelectingActivated()) {
                finalValues.put("PaymentTypeID", order.getPaymentTypeId());
                finalValues.put("Document", order.getDocument());
                finalValues.put("CreditLineID", order.getCreditLineId());
            }

            finalValues.put("CompanyID", order.getCompanyId());
            // Delivery keeps only the date, while the order date keeps date and time. GetBy and
            // GetToPush parse them back with the same two formats.
            finalValues.put("DeliveryDate", CustomDate.ConvertDateToString(order.getDeliveryDate(), CustomDate.DateType.SqlDate));
            finalValues.put("OrderDate", CustomDate.ConvertDateToString(order.getOrderDate(), CustomDate.DateType.LongSqlDateTime));
            finalValues.put("Username", order.getUsername());
            finalValues.put("ClientID", order.getClientId());
            finalValues.put("OrderStatusID", order.getOrderStatusId());
            finalValues.put("MoneyTypeID", order.getMoneyTypeId());
            finalValues.put("Total", order.getTotal());
            finalValues.put("DiscountPercentage", order.getDiscountPercentage());
            finalValues.put("DiscountAmount", order.getDiscountAmount());
            finalValues.put("TotalDiscount", order.getTotalDiscount());
            finalValues.put("TotalDiscountByStocks", order.getTotalDiscountByStocks());
            finalValues.put("TotalDiscountByDiscountTypeID", order.getTotalDiscountByDiscountTypeId());
            finalValues.put("Taxes", order.getTaxes());
            finalValues.put("TotalTaxes", order.getTotalTaxes());
            finalValues.put("TotalToPay", order.getTotalToPay());
            finalValues.put("Comment", order.getComment());
            finalValues.put("DiscountTypeID", order.getDiscountTypeId());
            finalValues.put("ShippingCostTypeID", order.getShippingCostTypeId());
            finalValues.put("ShippingCost", order.getShippingCost());
            finalValues.put("TotalShippingCost", order.getTotalShippingCost());
            finalValues.put("DiscountTypeID", order.getDiscountTypeId());
            finalValues.put("ShippingCostTypeID", order.getShippingCostTypeId());
            finalValues.put("ClientCredit", order.getClientCredit());
            finalValues.put("IsCreditClose", order.isCreditClose());
            finalValues.put("__isInvoice", order.is__isInvoice());
            // Expects a non-null order type id. An empty string is stored as NULL, so later reads
            // return null rather than "".
            if (!order.getOrderTypeId().equals("")) {
                finalValues.put("OrderTypeID", order.getOrderTypeId());
            } else {
                finalValues.putNull("OrderTypeID");
            }
            // Non-drafts get NULL and drafts get true. GetToPush selects quotes with "__isDraft is
            // null", so drafts are never pushed.
            if (!order.is__isDraft()) {
                finalValues.putNull("__isDraft");
            } else {
                finalValues.put("__isDraft", order.is__isDraft());
            }
            finalValues.put("__uuidTransaction", order.get__uuidTransaction());
            finalValues.put("__isSendInvoice", order.is__isSendInvoice());
            finalValues.put("UserTrackByClientID", order.getUserTrackByClientId());
            finalValues.put("StockItemListPriceID", order.getStockItemListPriceId());
            finalValues.put("ClientNameCaptured", order.getClientNameCaptured());
            finalValues.put("ClientEmailCaptured", order.getClientEmailCaptured());
            finalValues.put("IsCommentAlert", order.isCommentAlert());
            finalValues.put("IsPhoneOrder", order.isPhoneOrder());
            // The purchase order number is written only when the account setting enables it;
            // otherwise the column keeps its default.
            if (accountSettingDefault.getInvoice_purchaseOrderNumberActivated()) {
                finalValues.put("PurchaseOrderNumber", order.getPurchaseOrderNumber());
            }
            finalValues.put("IsLineOrderDateActivated", order.isLineOrderDateActivated());
            // The header goes in first so the signature and detail rows below refer to an OrderID
            // that already exists in this transaction.
            sqlProvider.Insert(TABLE, finalValues);

            // Supplies the discount-type and price-change-type constants used for the detail rows.
            EnumAndConst enumAndConst = new EnumAndConst();
            // A signature row is added only when the feature is on and the base64 text is
            // non-empty; a null or empty signature adds nothing.
            if (accountSettingDefault.getInvoiceMain_isSignatureActivated() && order.getSignatureBase64() != null && order.getSignatureBase64().length() > 0) {
                finalValues = new ContentValues();
                finalValues.put("OrderID", order.getOrderId());
                finalValues.put("Signature", order.getSignatureBase64());
                sqlProvider.Insert(TABLE_Signatures, finalValues);
            }

            for (StockItem stockItem : stockItems) {
                finalValues = new ContentValues();
                // SQLite matches column names without regard to case, so the "OrderId" key fills
                // the same OrderID column that the queries filter on.
                finalValues.put("OrderId", order.getOrderId());
                finalValues.put("StockItemID", stockItem.getStockItemId());
                finalValues.put("StockItemCode", stockItem.getCode());
                finalValues.put("StockItemAdditionalCode", stockItem.getAdditionalCode());
                // The stored name is built by the StockItem from the Activity, so it is fixed at
                // save time and does not track later catalog changes.
                finalValues.put("StockItemName", stockItem.getFullName(_Activity, false, null));
                finalValues.put("Comments", stockItem.getComments());
                finalValues.put("Quantity", stockItem.get__quantityToBuy());
                finalValues.put("GiftQuantity", stockItem.get__giftQuantity());
                finalValues.put("BackOrderQuantity", stockItem.get__backOrderQuantity());
                finalValues.put("__isGif", stockItem.get__isGif());
                finalValues.put("__isPack", stockItem.is__isPack());
                finalValues.put("PayTax", stockItem.isPayTax());
                finalValues.put("IsOffer", stockItem.isOffer());
                // The line warehouse is written only when set and non-empty; otherwise the column
                // keeps its default, and readers fall back to the order's warehouse.
                if (stockItem.get__warehouseId() != null && !stockItem.get__warehouseId().equals("")) {
                    finalValues.put("WarehouseID", stockItem.get__warehouseId());
                }

                // A line with its own discount type keeps its own percentage, amount and type.
                // Otherwise the client's percentage applies and is also written back into the
                // StockItem, so the TotalDiscount computed below uses it. Example: percentOff 10
                // gives DiscountPercentage 10, DiscountAmount 0 and the normal-by-client type;
                // percentOff 0 gives a NULL type.
                if (stockItem.get__discountTypeId() != null) {
                    finalValues.put("DiscountPercentage", stockItem.get__discountPercentage());
                    finalValues.put("DiscountAmount", stockItem.get__discountAmount());
                    finalValues.put("DiscountTypeID", stockItem.get__discountTypeId());
                } else {
                    stockItem.set__discountPercentage(client.getPercentOff());
                    finalValues.put("DiscountPercentage", client.getPercentOff());
                    finalValues.put("DiscountAmount", 0);
                    if (client.getPercentOff() > 0) {
                        finalValues.put("DiscountTypeID", enumAndConst.discount_type_normal_by_client);
                    } else {
                        finalValues.putNull("DiscountTypeID");
                    }
                }
                finalValues.put("__isPriceChanged", stockItem.is__isPriceChanged());
                finalValues.put("__isPriceChangedByListPrice", stockItem.is__isPriceChangedByListPrice());

                // The price source depends on context. A non-empty user type, or the
                // price-change-type setting, takes the price of the selected change type and
                // defaults the type id when it is blank. Without either, a manually changed price
                // wins over the list price. The default type differs between the two paths: price0
                // by user type versus public sale.
                Double price = 0.0;
                if (!AccountManager.UserType(_Activity.getApplicationContext()).equals("")) {
                    price = stockItem.getPriceByChangePriceTypeSelected();
                    if (stockItem.getPriceChangeTypeId() != null && !stockItem.getPriceChangeTypeId().equals("")) {
                        finalValues.put("PriceChangeTypeID", stockItem.getPriceChangeTypeId());
                    } else {
                        finalValues.put("PriceChangeTypeID", enumAndConst.price_change_type_by_user_type_price0);
                    }
                } else {
                    if (accountSettingDefault.getFalcon_isPriceChangeTypeActivated()) {
                        price = stockItem.getPriceByChangePriceTypeSelected();
                        if (stockItem.getPriceChangeTypeId() != null && !stockItem.getPriceChangeTypeId().equals("")) {
                            finalValues.put("PriceChangeTypeID", stockItem.getPriceChangeTypeId());
                        } else {
                            finalValues.put("PriceChangeTypeID", enumAndConst.price_change_type_price_sale_public);
                        }
                    } else if (stockItem.is__isPriceChanged()) {
                        price = stockItem.get__priceChanged();
                    } else {
                        price = stockItem.getPrice();
                    }
                }

                finalValues.put("Price", price);
                // The line discount is only the percentage part: price × quantity × percentage /
                // 100. Example: price 25, quantity 4, 10% gives 10. DiscountAmount is stored
                // separately and is not added in.
                finalValues.put("TotalDiscount", (price * stockItem.get__quantityToBuy() * stockItem.get__discountPercentage()) / 100);
                // The line date is stored only when present, in the same long date-time format as
                // OrderDate.
                if (stockItem.get__lineOrderDate() != null) {
                    finalValues.put("LineOrderDate", CustomDate.ConvertDateToString(stockItem.get__lineOrderDate(), CustomDate.DateType.LongSqlDateTime));
                }

                sqlProvider.Insert(TABLE_DETAILS, finalValues);
            }

            // Re-saves the company's orders whose version is later than now; the result decides which sync history is cleared
            finalValues = new ContentValues();
            finalValues.put("CompanyID", order.getCompanyId());
            long result = sqlProvider.Update("Orders", finalValues, "CompanyID = ? and __version is not null and julianday(__version) > julianday('now')", String.valueOf(order.getCompanyId()));
            // When at least one row was re-saved, the SyncHistory entry for this company,
            // transaction UUID and Orders table is removed unconditionally. When none was, only an
            // entry whose CurrentVersionPush lies in the future is removed. The ID column is
            // matched against the company id, not the order id.
            if (result > 0) {
                sqlProvider.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ?", String.valueOf(order.getCompanyId()), String.valueOf(order.get__uuidTransaction()), EnumAndConst.TablesToSync.Orders.toString());
            } else {
                sqlProvider.Delete("SyncHistory", "ID = ? and UUID = ? and [Table] = ? and julianday(CurrentVersionPush) > julianday('now')", String.valueOf(order.getCompanyId()), String.valueOf(order.get__uuidTransaction()), EnumAndConst.TablesToSync.Orders.toString());
            }

            // Marks the whole insert for commit; endTransaction in finally performs the commit or
            // the rollback.
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            // The original message is kept only for the log; the caller receives the fixed Spanish
            // text.
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            throw new Exception("No se logró registrar la factura");
        } finally {
            // Runs on both paths; without the success mark above, every row written in this call
            // is rolled back.
            sqlProvider.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0) {
                // Appending finalValues records the last row being built when the failure
                // happened: the header, the signature or a specific detail.
                sqlProvider.InsertLog(LOG_TAG + ">Insert>" + errorMessage + finalValues, "E");
            }
            // Closed last because InsertLog above still needs the open provider.
            sqlProvider.Close();
        }
    }

    /**
     * Imports orders received from the server inside one transaction. An order whose OrderID
     * already exists is skipped together with all its details. A detail is skipped when the same
     * OrderID and StockItemID pair exists. Any failure rolls back the whole list, not only the
     * failing order.
     */
    public void InsertHistories(List<Order> orders) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        String errorMessage = "";
        ContentValues finalValues = new ContentValues();

        // One cursor variable serves every existence check; each check closes it in its own
        // finally before the next query.
        Cursor cursor = null;
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            for (Order order : orders) {
                boolean existOrder = false;
                try {
                    // Count(1) yields exactly one row, so moveToFirst normally succeeds and Total
                    // is 0 or more.
                    cursor = sqlProvider.sQLiteDatabase.rawQuery("SELECT Count(1) as Total From Orders where OrderID = ?", new String[]{order.getOrderId()});

                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(cursor.getColumnIndex("Total")) > 0) {
                            existOrder = true;
                        }
                    }
                } catch (Exception ex) {
                    // Wrapped and rethrown so the outer catch records the message and the
                    // transaction is rolled back.
                    throw new Exception(ex);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // Skipping here also skips the details, so an order already on the device receives
                // no new detail lines from this import.
                if (existOrder) {
                    continue;
                }

                finalValues = new ContentValues();
                finalValues.put("OrderID", order.getOrderId());
                // Imported rows are stored with the status literal SYN and, below, __isInvoice
                // true and __isSyncProcess set, regardless of what the downloaded order carries.
                finalValues.put("OrderStatusID", "SYN");
                finalValues.put("WarehouseID", order.getWarehouseId());
                finalValues.put("OrderNumber", order.getOrderNumber());
                finalValues.put("CashBoxID", order.getCashBoxId());
                finalValues.put("PaymentTypeID", order.getPaymentTypeId());
                finalValues.put("Document", order.getDocument());
                finalValues.put("CreditLineID", order.getCreditLineId());
                finalValues.put("CompanyID", order.getCompanyId());
                // Uses the real delivery and order dates of the downloaded order; the delivery
                // date is left out when absent, while the order date is always formatted.
                if (order.getRealDeliveryDate() != null) {
                    finalValues.put("DeliveryDate", CustomDate.ConvertDateToString(order.getRealDeliveryDate(), CustomDate.DateType.SqlDate));
                }
                finalValues.put("OrderDate", CustomDate.ConvertDateToString(order.getRealOrderDate(), CustomDate.DateType.LongSqlDateTime));
                finalValues.put("Username", order.getUsername());
                finalValues.put("ClientID", order.getClientId());
                finalValues.put("MoneyTypeID", order.getMoneyTypeId());
                finalValues.put("Total", order.getTotal());
                finalValues.put("DiscountPercentage", order.getDiscountPercentage());
                finalValues.put("DiscountAmount", order.getDiscountAmount());
                finalValues.put("TotalDiscount", order.getTotalDiscount());
                finalValues.put("TotalDiscountByStocks", order.getTotalDiscountByStocks());
                finalValues.put("TotalDiscountByDiscountTypeID", order.getTotalDiscountByDiscountTypeId());
                finalValues.put("Taxes", order.getTaxes());
                finalValues.put("TotalTaxes", order.getTotalTaxes());
                finalValues.put("TotalToPay", order.getTotalToPay());
                finalValues.put("Comment", order.getComment());
                finalValues.put("DiscountTypeID", order.getDiscountTypeId());
                finalValues.put("ShippingCostTypeID", order.getShippingCostTypeId());
                finalValues.put("ShippingCost", order.getShippingCost());
                finalValues.put("TotalShippingCost", order.getTotalShippingCost());
                finalValues.put("DiscountTypeID", order.getDiscountTypeId());
                finalValues.put("ShippingCostTypeID", order.getShippingCostTypeId());
                finalValues.put("ClientCredit", order.getClientCredit());
                finalValues.put("IsCreditClose", order.isCreditClose());
                finalValues.put("__isInvoice", true);
                finalValues.put("OrderTypeID", order.getOrderTypeId());
                finalValues.put("UserTrackByClientID", order.getUserTrackByClientId());
                finalValues.put("StockItemListPriceID", order.getStockItemListPriceId());
                finalValues.put("IsCommentAlert", order.isCommentAlert());
                finalValues.put("IsPhoneOrder", order.isPhoneOrder());
                finalValues.put("PurchaseOrderNumber", order.getPurchaseOrderNumber());
                finalValues.put("IsLineOrderDateActivated", order.isLineOrderDateActivated());
                finalValues.put("__isSyncProcess", "true");
                sqlProvider.Insert(TABLE, finalValues);

                // Details come from the order object itself. The existence check uses the detail's
                // own order id, while the insert uses the parent order's id.
                for (OrderDetail detail : order.getOrderDetails()) {
                    boolean existOrderDetail = false;
                    try {
                        cursor = sqlProvider.sQLiteDatabase.rawQuery("SELECT Count(1) as Total From OrderDetails where OrderID = ? and StockItemID = ?", new String[]{detail.getOrderId(), detail.getStockItemId()});

                        if (cursor.moveToFirst()) {
                            if (cursor.getInt(cursor.getColumnIndex("Total")) > 0) {
                                existOrderDetail = true;
                            }
                        }
                    } catch (Exception ex) {
                        throw new Exception(ex);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }

                    if (existOrderDetail) {
                        continue;
                    }

                    finalValues = new ContentValues();
                    finalValues.put("OrderId", order.getOrderId());
                    finalValues.put("StockItemID", detail.getStockItemId());
                    finalValues.put("StockItemCode", detail.getStockItemCode());
                    finalValues.put("StockItemAdditionalCode", detail.getStockItemAdditionalCode());
                    finalValues.put("StockItemName", detail.getStockItemName());
                    finalValues.put("Comments", detail.getComments());
                    finalValues.put("Quantity", detail.getQuantity());
                    finalValues.put("GiftQuantity", detail.getGiftQuantity());
                    finalValues.put("__isGif", detail.is__isGif());
                    finalValues.put("__isPack", detail.is__isPack());
                    finalValues.put("PayTax", detail.isPayTax());
                    finalValues.put("WarehouseID", detail.getWarehouseId());
                    finalValues.put("DiscountPercentage", detail.getDiscountPercentage());
                    finalValues.put("DiscountAmount", detail.getDiscountAmount());
                    finalValues.put("DiscountTypeID", detail.getDiscountTypeId());
                    finalValues.put("__isPriceChanged", detail.is__isPriceChanged());
                    finalValues.put("__isPriceChangedByListPrice", detail.is__isPriceChangedByListPrice());
                    finalValues.put("PriceChangeTypeID", detail.getPriceChangeTypeId());
                    finalValues.put("Price", detail.getPrice());
                    finalValues.put("TotalDiscount", detail.getTotalDiscount());
                    if (detail.getLineOrderDate() != null) {
                        finalValues.put("LineOrderDate", CustomDate.ConvertDateToString(detail.getLineOrderDate(), CustomDate.DateType.LongSqlDateTime));
                    }
                    sqlProvider.Insert(TABLE_DETAILS, finalValues);
                }
            }

            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            // This message is replaced: the GeneralException thrown from finally below takes
            // precedence in Java, so callers see the original error text instead.
            throw new Exception("No se logró registrar la orden");
        } finally {
            // Rolls back everything imported by this call unless the loop finished and the success
            // mark was set.
            sqlProvider.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0) {
                sqlProvider.InsertLog(LOG_TAG + ">Insert>" + errorMessage + finalValues, "E");
            }
            sqlProvider.Close();

            // Runs only after the rollback, the log entry and the close, so the provider is never
            // left open when this is thrown.
            if (errorMessage.length() > 0) {
                throw new GeneralException(errorMessage);
            }
        }
    }

    /**
     * Turns a stored quote into an invoice in a single update with no transaction. Both dates are
     * reset to the current time, the status becomes PEN and __isSyncProcess false. It performs no
     * checks of its own; price and stock validation is in IsValidToUpdateInvoiceToOrder.
     */
    public void UpdateInvoiceToOrder(String orderID, boolean isClosedCreditSelected, double clientCreditAmount, String orderComment) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        ContentValues values = new ContentValues();

        try {
            values.put("__isInvoice", true);
            values.put("IsCreditClose", isClosedCreditSelected);
            values.put("ClientCredit", clientCreditAmount);
            values.put("Comment", orderComment);
            // Delivery keeps only today's date while the order date keeps the full current time,
            // matching the formats Insert uses.
            values.put("DeliveryDate", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.SqlDate));
            values.put("OrderDate", CustomDate.ConvertDateToString(new Date(), CustomDate.DateType.LongSqlDateTime));
            values.put("OrderStatusID", "PEN");
            values.put("__isSyncProcess", false);
            // The update count is not checked, so an unknown orderID changes nothing and raises no
            // error.
            sqlProvider.Update(TABLE, values, "OrderID = ?", orderID);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">UpdateInvoiceToOrder>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar la cotización a la factura");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Stores the order number assigned for an order and sets __isSyncProcess, leaving its status
     * unchanged.
     */
    public void UpdateOrderNumber(String orderID, String orderNumber) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        ContentValues values = new ContentValues();

        try {
            values.put("OrderNumber", orderNumber);
            values.put("__isSyncProcess", "true");
            sqlProvider.Update(TABLE, values, "OrderID = ?", orderID);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">UpdateOrderNumber>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el número de orden");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Besides the purchase order number, it puts the order back to PEN with __isSyncProcess false,
     * so the row is again treated like a local change. The error message is the same one
     * UpdateOrderNumber uses.
     */
    public void UpdatePurchaseOrderNumber(String orderID, String purchaseOrderNumber) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        ContentValues values = new ContentValues();

        try {
            values.put("PurchaseOrderNumber", purchaseOrderNumber);
            values.put("OrderStatusID", "PEN");
            values.put("__isSyncProcess", false);
            sqlProvider.Update(TABLE, values, "OrderID = ?", orderID);
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">UpdatePurchaseOrderNumber>" + ex.getMessage(), "E");
            throw new Exception("No se logró actualizar el número de orden");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * In one transaction, loads a stored order back into the working cart. It clears the cart
     * flags of the catalog's StockItems and of the company's Clients, marks the order's client,
     * and copies each detail into its StockItem's cart columns. It can also delete the order,
     * optionally keeping its comment and signature in ParameterManager. A failure rolls back every
     * step.
     */
    public void EditInvoiceToCreateOrder(String companyID, String catalogID, Order order, boolean deleteInvoice, boolean keepInvoiceCommentAndSignature, boolean restoreGifts) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        String errorMessage = "";
        try {
            sqlProvider.sQLiteDatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("__isToBuy", false);
            values.put("__isGif", false);
            values.put("__quantityToBuy", 0);
            values.put("__giftQuantity", 0);
            values.putNull("PriceChangeTypeID");
            // Only items of this catalog that are currently in the cart are reset, including their
            // price change type.
            sqlProvider.Update("StockItems", values, "CatalogID = ? and __isToBuy = 1", catalogID);

            values = new ContentValues();
            values.put("__isToBuy", false);
            sqlProvider.Update("Clients", values, "CompanyID = ? and __isToBuy = 1", companyID);

            values = new ContentValues();
            values.put("__isToBuy", true);
            // The subquery reads the client from the order row, so this must run before the order
            // is deleted further down.
            sqlProvider.Update("Clients", values, "ClientID in ( Select ClientID from Orders Where OrderID = ? )", order.getOrderId());

            // Reads through the same provider, so the details are seen inside this transaction
            // before any of them are deleted.
            for (OrderDetail orderDetail : GetDetailByPK(sqlProvider, order.getOrderId())) {
                // With restoreGifts, the gift flag and gift quantity are cleared on the in-memory
                // detail before they are copied.
                if (restoreGifts) {
                    orderDetail.set__isGif(false);
                    orderDetail.setGiftQuantity(0);
                }
                values = new ContentValues();
                values.put("__isToBuy", true);
                values.put("__quantityToBuy", orderDetail.getQuantity());
                values.put("__giftQuantity", orderDetail.getGiftQuantity());
                values.put("__isGif", orderDetail.is__isGif());
                // The percentage is written as -1 and the discount type cleared, while the stored
                // discount amount is carried over and the total discount reset to 0.
                values.put("__discountPercentage", -1);
                values.putNull("__discountTypeID");
                values.put("__totalDiscount", 0);
                values.put("__discountAmount", orderDetail.getDiscountAmount());
                values.put("__isPriceChanged", orderDetail.is__isPriceChanged());
                values.put("__warehouseID", orderDetail.getWarehouseId());
                values.put("PriceChangeTypeID", orderDetail.getPriceChangeTypeId());
                // A manually changed price is restored as the price override; otherwise the
                // override is reset to 0.
                if (orderDetail.is__isPriceChanged()) {
                    values.put("__priceChanged", orderDetail.getPrice());
                } else {
                    values.put("__priceChanged", 0);
                }

                // With restoreGifts, lines of quantity 0 are not copied at all. Example: quantity
                // 0 with 2 gifts is skipped, and quantity 3 with 1 gift is copied with gift 0.
                // Without restoreGifts every line is copied.
                if (restoreGifts) {
                    if (orderDetail.getQuantity() > 0) {
                        sqlProvider.Update("StockItems", values, "StockItemID = ?", orderDetail.getStockItemId());
                    }
                } else {
                    sqlProvider.Update("StockItems", values, "StockItemID = ?", orderDetail.getStockItemId());
                }
            }

            // When the order is deleted and keepInvoiceCommentAndSignature is set, a non-empty
            // comment is saved to ParameterManager. The signature is saved even when it is "",
            // because no signature row exists, and its row is removed.
            if (deleteInvoice) {
                if (keepInvoiceCommentAndSignature) {
                    if (order.getComment() != null) {
                        if (order.getComment().length() > 0) {
                            ParameterManager.SetValue(sqlProvider, ParameterManager.Enum.OrderComment, mContext, order.getComment());
                        }
                    }
                    ParameterManager.SetValue(sqlProvider, ParameterManager.Enum.OrderSign, mContext, GetOrderSignature(sqlProvider, order.getOrderId()));
                    sqlProvider.Delete(TABLE_Signatures, "OrderID = ?", order.getOrderId());
                }
                // Details are removed before the header; both deletes are undone together if the
                // transaction is rolled back.
                sqlProvider.Delete(TABLE_DETAILS, "OrderID = ?", order.getOrderId());
                sqlProvider.Delete(TABLE, "OrderID = ?", order.getOrderId());
            } else if (keepInvoiceCommentAndSignature) {
                ParameterManager.SetValue(sqlProvider, ParameterManager.Enum.OrderComment, mContext, "");
                ParameterManager.SetValue(sqlProvider, ParameterManager.Enum.OrderSign, mContext, "");
            }
            sqlProvider.sQLiteDatabase.setTransactionSuccessful();
        } catch (Exception ex) {
            errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            // Callers get the fixed text; the real message is logged in finally after the
            // rollback.
            throw new Exception("No se logró editar la factura");
        } finally {
            sqlProvider.sQLiteDatabase.endTransaction();
            if (errorMessage.length() > 0) {
                sqlProvider.InsertLog(LOG_TAG + ">EditInvoiceToCreateOrder>" + errorMessage, "E");
            }
            sqlProvider.Close();
        }
    }

    /**
     * Returns true or throws a GeneralException whose message names the first check that failed. A
     * quote no older than maxAllowedDays is accepted at once without any price or stock check;
     * with maxAllowedDays of 0 or less every check runs. Other errors are logged and wrapped.
     */
    public Boolean IsValidToUpdateInvoiceToOrder(Order order, int maxAllowedDays) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        Cursor cursor = null;
        try {
            if (maxAllowedDays > 0) {
                Date now = new Date();
                // Elapsed time is reduced to whole days by integer division, so partial days are
                // dropped. Example: 36 hours → 129600 s → 2160 min → 36 h → 1 day, accepted when
                // maxAllowedDays is 1.
                long difference = (now.getTime() - order.getOrderDate().getTime()) / 1000;
                difference = difference / 60;
                difference = difference / 60;
                difference = difference / 24;
                if (difference <= maxAllowedDays)
                    return true;
            }


            // Counts sold lines priced from the base price, with no manual change, no list-price
            // change and no change type, whose stored price differs from the item's current
            // __defaultPrice.
            String strQuery = " SELECT Count(*) Total  " +
                    " FROM OrderDetails t inner join StockItems s on t.StockItemID = s.StockItemID " +
                    " where t.OrderID = ? " +
                    " and s.__defaultPrice <> t.Price " +
                    " and t.Quantity > 0 " +
                    " and t.__isPriceChanged = 0 " +
                    " and t.__isPriceChangedByListPrice = 0 " +
                    " and t.PriceChangeTypeID is null";
            // Bound to the order id; the earlier checks do not touch this cursor, which is closed
            // before each following query.
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, new String[]{order.getOrderId()});
            int total = 0;
            if (cursor.moveToFirst()) {
                total = cursor.getInt(cursor.getColumnIndex("Total"));
            }
            if (total > 0) {
                throw new GeneralException("El(los) precio(s) base de los productos ha variado con respecto a la cotización realizada");
            }

            // Counts list-priced lines of an order tied to a price list whose stored price differs
            // from the current price in StockItemListPriceDetails. Lines with no row in that list
            // are not counted, because of the inner join.
            strQuery = " SELECT Count(*) Total From Orders o " +
                    " inner join OrderDetails d on o.OrderID = d.OrderID " +
                    " inner join StockItemListPriceDetails s on s.StockItemID = d.StockItemID and o.StockItemListPriceID = s.StockItemListPriceID " +
                    " Where o.OrderID = ?" +
                    " and s.Price <> d.Price" +
                    " and d.Quantity > 0 " +
                    " and d.__isPriceChanged = 0 " +
                    " and o.StockItemListPriceID is not null" +
                    " and d.__isPriceChangedByListPrice = 1;";
            cursor.close();
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, new String[]{order.getOrderId()});
            if (cursor.moveToFirst()) {
                // total is still 0 here, since any positive count already threw above, so each
                // check throws only on its own matches.
                total += cursor.getInt(cursor.getColumnIndex("Total"));
            }
            if (total > 0) {
                throw new GeneralException("El(los) precio(s) de la lista de precios de los productos ha variado con respecto a la cotización realizada");
            }

            EnumAndConst enumAndConst = new EnumAndConst();
            // For lines with a change type, the CASE picks the item column for that type and
            // compares it with the stored price. The register type compares the price with itself
            // and never counts. An unknown type maps to 0, so such a line counts whenever its
            // price is non-zero. The constants are inserted into the SQL text, not bound.
            strQuery = " SELECT Count(*) Total  " +
                    " FROM OrderDetails t inner join StockItems s on t.StockItemID = s.StockItemID " +
                    " where t.OrderID = ? " +
                    " and t.PriceChangeTypeID is not null " +
                    " and Case " +
                    " when t.PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public + "' Then s.Price " +
                    " when t.PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_gain + "' Then s.Price1 " +
                    " when t.PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_final + "' Then s.Price2 " +
                    " when t.PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_mayority + "' Then s.BestPrice " +
                    " when t.PriceChangeTypeID = '" + enumAndConst.price_change_type_price_sale_public_register + "' Then t.Price " +
                    " else 0 End <> t.Price";
            cursor.close();
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, new String[]{order.getOrderId()});
            if (cursor.moveToFirst()) {
                total += cursor.getInt(cursor.getColumnIndex("Total"));
            }
            if (total > 0) {
                throw new GeneralException("El(los) precio(s) de los productos ha variado con respecto a la cotización realizada");
            }

            // The left join with a NULL item id finds detail lines whose product no longer exists
            // in StockItems.
            strQuery = " SELECT Count(*) Total  " +
                    " FROM OrderDetails t left join StockItems s on t.StockItemID = s.StockItemID " +
                    " where t.OrderID = ? " +
                    " and s.StockItemID is null ";
            cursor.close();
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, new String[]{order.getOrderId()});
            if (cursor.moveToFirst()) {
                total += cursor.getInt(cursor.getColumnIndex("Total"));
            }
            if (total > 0) {
                throw new GeneralException("Algunos productos ya no existen con respecto a la cotización realizada");
            }

            // Stock is checked only when the account setting asks for it. The caller's Order
            // receives freshly loaded details here, so its in-memory lines are replaced.
            AccountSettingDefault accountSettingDefault = new AccountSettingDefault(mContext, AccountManager.accountId);
            if (accountSettingDefault.getInvoiceMain_checkQuantities()) {
                order.setOrderDetails(GetDetailByPK(sqlProvider, order.getOrderId()));
                WarehouseDetailProvider warehouseDetailProvider = new WarehouseDetailProvider(mContext);
                StockItemProvider stockItemProvider = new StockItemProvider(mContext);
                double remixQuantities = 0.0;
                for (OrderDetail orderDetail : order.getOrderDetails()) {
                    String warehouseId = null;
                    // Warehouse resolution: the line's warehouse if set, otherwise the order's
                    // warehouse. If neither is set, the StockItem's own quantity is used.
                    if (orderDetail.getWarehouseId() != null && !orderDetail.getWarehouseId().equals("")) {
                        warehouseId = orderDetail.getWarehouseId();
                    }
                    if (warehouseId == null && order.getWarehouseId() != null && !order.getWarehouseId().equals("")) {
                        warehouseId = order.getWarehouseId();
                    }

                    if (warehouseId != null) {
                        try {
                            remixQuantities = warehouseDetailProvider.GetByPK(warehouseId, orderDetail.getStockItemId()).getQuantity();
                            // The resolved warehouse is written onto the in-memory detail, so the
                            // caller's order shows where stock was checked.
                            orderDetail.setWarehouseId(warehouseId);
                        } catch (GeneralException ge) {
                            // Without stock data in the warehouse the requested quantity is accepted
                            remixQuantities = orderDetail.getQuantity();
                        }
                    } else {
                        StockItem stockItem = stockItemProvider.GetByPK(sqlProvider, orderDetail.getStockItemId());
                        remixQuantities = stockItem.getQuantity();
                    }

                    // Example: 5 units available against a requested 7 throws; available equal to
                    // requested passes. Gift quantities are not part of the comparison.
                    if (remixQuantities < orderDetail.getQuantity()) {
                        throw new GeneralException("La existencia de productos es menor a la solicitada");
                    }
                }
            }

            return true;
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">IsValidToUpdateInvoiceToOrder>" + ex.getMessage(), "E");
            throw new Exception("No se logró verificar si es válido el cambio de cotización a factura.");
        } finally {
            sqlProvider.Close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Sets each listed order to status SYN with __isSyncProcess true, one update per order without
     * a transaction. Orders updated before a failure stay updated. A -1 result from the update
     * stops the loop with a GeneralException.
     */
    public void UpdateStatus(List<Order> orders) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            // The same ContentValues is reused for every order, since all of them receive
            // identical values.
            ContentValues values = new ContentValues();
            values.put("OrderStatusID", "SYN");
            values.put("__isSyncProcess", true);
            for (Order order : orders) {
                long result = sqlProvider.Update(TABLE, values, "OrderID = ?", order.getOrderId());
                if (result == -1) {
                    throw new GeneralException("No se logró actualizar el indicador de estatus de la orden");
                }
            }
        } catch (GeneralException ge) {
            // The anonymous classes give the logger this class's nested-class name and, through
            // getEnclosingMethod, the name of this method.
            sqlProvider.InsertLog(new Object(){}.getClass().getName(), new Object(){}.getClass().getEnclosingMethod().getName(), ge.getMessage());
            throw ge;
        } catch (Exception ex) {
            sqlProvider.InsertLog(new Object(){}.getClass().getName(), new Object(){}.getClass().getEnclosingMethod().getName(), ex.getMessage());
            throw new Exception("No se logró actualizar el indicador de estatus de las ordenes");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Collects the next page of orders (isOrder) or non-draft quotes of a company that changed
     * after the last pushed version, and starts a sync entry for them. clientId is passed only to
     * SyncHistoryProvider and does not filter the rows. Orders come back with their details and,
     * when selectOrderSign is set, their signature. An empty list results when nothing is pending.
     */
    public List<Order> GetToPush(String companyId, String clientId, boolean isOrder, boolean selectOrderSign) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        Cursor cursor = null;
        Cursor cursorOrders = null;
        Cursor cursorOrderDetails = null;
        Cursor cursorOrderSign = null;
        List<Order> orders = new ArrayList<>();
        EnumAndConst enumAndConst = new EnumAndConst();

        try {
            SyncHistoryProvider syncHistoryProvider = new SyncHistoryProvider(mContext);
            String tableVersion = "";
            List<String> queryArgs = new ArrayList<>();
            String strQueryWhere = " Where t.CompanyID = ?";
            queryArgs.add(String.valueOf(companyId));
            if (isOrder) {
                tableVersion = TABLE;
                strQueryWhere += " and t.__isInvoice = 1";
                // Orders and quotes keep separate push versions under the Orders and OrderPreforms
                // keys. A null result means nothing has been pushed yet, so no lower bound is
                // applied.
                tableVersion = syncHistoryProvider.GetCurrentVersionPush(sqlProvider, companyId, clientId, tableVersion);
            } else {
                tableVersion = TABLE_Preforms;
                strQueryWhere += " and t.__isInvoice = 0 and t.__isDraft is null";
                tableVersion = syncHistoryProvider.GetCurrentVersionPush(sqlProvider, companyId, clientId, tableVersion);
            }

            // Each order weighs its detail count plus one for the header. If totalToPush were 10
            // and the orders had 3, 4 and 5 details, the weights 4, 5, 6 sum to 9 after two orders
            // and 15 after three, so 3 orders are taken and the page may overshoot the threshold.
            String strQuery = " Select OrderID, (Select Count(*) + 1 From OrderDetails d " +
                    " Where d.OrderID = t.OrderID) TotalDetailsByOrder " +
                    " From Orders t ";

            if (tableVersion != null) {
                strQuery += strQueryWhere + " and julianday(t.__version) > julianday(?) and t.__version is not null";
                queryArgs.add(tableVersion);
            } else {
                strQuery += strQueryWhere;
            }

            // Oldest versions come first, so a page always holds the earliest pending changes and
            // later pages continue from there.
            strQuery += " order by julianday(t.__version) asc ";

            String uuid = "";
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, queryArgs.toArray(new String[0]));
            int pageSize = 0;
            int orderIdRegisters = 0;
            // Takes orders until their details reach the push size
            if (cursor.moveToFirst()) {
                boolean isValidSize = false;
                do {
                    orderIdRegisters++;
                    pageSize += cursor.getInt(cursor.getColumnIndex("TotalDetailsByOrder"));

                    if (pageSize >= enumAndConst.totalToPush) {
                        isValidSize = true;
                    }
                } while (!isValidSize && cursor.moveToNext());
            }

            if (isOrder) {
                strQueryWhere = " Where t.__isInvoice = 1";
                // Registers the sync with the counted number of rows. The value returned is then
                // bound as the upper limit for julianday(__version), which keeps out rows changed
                // after the page was sized. With 0 rows the later "limit 0" returns nothing.
                uuid = syncHistoryProvider.StartSync(sqlProvider, companyId, clientId, TABLE, "CompanyID", orderIdRegisters);
            } else {
                strQueryWhere = " Where t.__isInvoice = 0 and t.__isDraft is null";
                uuid = syncHistoryProvider.StartSync(sqlProvider, companyId, clientId, TABLE_Preforms, "CompanyID", orderIdRegisters);
            }

            queryArgs = new ArrayList<>();
            // The second query repeats the invoice and draft filter, adds the company and the
            // upper bound, and reuses the same lower bound. It can therefore return fewer rows
            // than counted, but never more.
            strQuery = strQueryWhere + " and t.__version is not null and julianday(t.__version) <= julianday(?) and t.CompanyID = ? ";
            queryArgs.add(String.valueOf(uuid));
            queryArgs.add(String.valueOf(companyId));

            if (tableVersion != null) {
                strQuery += " and julianday(t.__version) > julianday(?) and t.__version is not null";
                queryArgs.add(tableVersion);
            }

            // Every row is tagged with the constant action 'Insert'; updates and deletions are not
            // distinguished here.
            strQuery = " SELECT  'Insert' 'Action',    t.*  From Orders t " + strQuery;

            strQueryWhere = " order by julianday(t.__version) asc ";
            strQuery = strQuery + strQueryWhere + "limit " + String.valueOf(orderIdRegisters);
            cursorOrders = sqlProvider.sQLiteDatabase.rawQuery(strQuery, queryArgs.toArray(new String[0]));

            if (cursorOrders.moveToFirst()) {
                do {
                    String orderId = String.valueOf(cursorOrders.getString(cursorOrders.getColumnIndex("OrderID")));
                    String[] params = new String[]{orderId};
                    List<OrderDetail> orderDetails = new ArrayList<>();

                    // Details are loaded per order and their cursor is closed at the end of each
                    // iteration. The finally block closes it only if an exception interrupts the
                    // loop.
                    cursorOrderDetails = sqlProvider.sQLiteDatabase.rawQuery("SELECT * FROM OrderDetails Where OrderID = ? ", params);
                    if (cursorOrderDetails.moveToFirst()) {
                        do {
                            OrderDetail detail = new OrderDetail();
                            detail.setOrderId(orderId);
                            detail.setStockItemId(cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("StockItemID")));
                            detail.setComments(cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("Comments")));
                            detail.setPrice(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("Price")));
                            detail.setQuantity(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("Quantity")));
                            detail.setGiftQuantity(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("GiftQuantity")));
                            detail.setBackOrderQuantity(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("BackOrderQuantity")));
                            detail.setDiscountPercentage(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("DiscountPercentage")));
                            detail.setDiscountAmount(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("DiscountAmount")));
                            detail.setTotalDiscount(cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndex("TotalDiscount")));
                            detail.setDiscountTypeId(cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("DiscountTypeID")));
                            detail.setWarehouseId(cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("WarehouseID")));
                            detail.setPriceChangeTypeId(cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("PriceChangeTypeID")));

                            // Boolean columns are read as text, where "1" means true. A NULL
                            // leaves the OrderDetail's own default untouched.
                            if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isGif")) != null) {
                                if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isGif")).equals("1")) {
                                    detail.set__isGif(true);
                                } else {
                                    detail.set__isGif(false);
                                }
                            }

                            if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isPack")) != null) {
                                if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isPack")).equals("1")) {
                                    detail.set__isPack(true);
                                } else {
                                    detail.set__isPack(false);
                                }
                            }

                            if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isPriceChanged")) != null) {
                                if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isPriceChanged")).equals("1")) {
                                    detail.set__isPriceChanged(true);
                                } else {
                                    detail.set__isPriceChanged(false);
                                }
                            }

                            if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("PayTax")) != null) {
                                if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("PayTax")).equals("1")) {
                                    detail.setPayTax(true);
                                } else {
                                    detail.setPayTax(false);
                                }
                            }

                            if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isPriceChangedByListPrice")) != null) {
                                if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("__isPriceChangedByListPrice")).equals("1")) {
                                    detail.set__isPriceChangedByListPrice(true);
                                } else {
                                    detail.set__isPriceChangedByListPrice(false);
                                }
                            }

                            // The line date is parsed only when present, with the same long format
                            // Insert writes.
                            if (cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("LineOrderDate")) != null) {
                                detail.setLineOrderDate(CustomDate.ConvertStringToDate(cursorOrderDetails.getString(cursorOrderDetails.getColumnIndex("LineOrderDate")), CustomDate.DateType.LongSqlDateTime));
                            }
                            orderDetails.add(detail);
                        } while (cursorOrderDetails.moveToNext());
                    }
                    if (cursorOrderDetails != null && !cursorOrderDetails.isClosed()) {
                        cursorOrderDetails.close();
                    }

                    Order order = new Order();
                    order.setOrderDetails(orderDetails);

                    order.setAction(cursorOrders.getString(cursorOrders.getColumnIndex("Action")));
                    order.setOrderId(cursorOrders.getString(cursorOrders.getColumnIndex("OrderID")));
                    order.setOrderNumber(cursorOrders.getString(cursorOrders.getColumnIndex("OrderNumber")));
                    order.setPurchaseOrderNumber(cursorOrders.getString(cursorOrders.getColumnIndex("PurchaseOrderNumber")));
                    order.setCompanyId(cursorOrders.getString(cursorOrders.getColumnIndex("CompanyID")));
                    order.setDeliveryDate(CustomDate.ConvertStringToDate(cursorOrders.getString(cursorOrders.getColumnIndex("DeliveryDate")), CustomDate.DateType.SqlDate));
                    order.setOrderDate(CustomDate.ConvertStringToDate(cursorOrders.getString(cursorOrders.getColumnIndex("OrderDate")), CustomDate.DateType.LongSqlDateTime));
                    order.setUsername(cursorOrders.getString(cursorOrders.getColumnIndex("Username")));
                    order.setClientId(cursorOrders.getString(cursorOrders.getColumnIndex("ClientID")));
                    order.setOrderStatusId(cursorOrders.getString(cursorOrders.getColumnIndex("OrderStatusID")));
                    order.setMoneyTypeId(cursorOrders.getString(cursorOrders.getColumnIndex("MoneyTypeID")));
                    order.setTotal(cursorOrders.getDouble(cursorOrders.getColumnIndex("Total")));
                    order.setDiscountPercentage(cursorOrders.getDouble(cursorOrders.getColumnIndex("DiscountPercentage")));
                    order.setDiscountAmount(cursorOrders.getDouble(cursorOrders.getColumnIndex("DiscountAmount")));
                    order.setTotalDiscount(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalDiscount")));
                    order.setTotalDiscountByStocks(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalDiscountByStocks")));
                    order.setTotalDiscountByDiscountTypeId(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalDiscountByDiscountTypeID")));
                    order.setTaxes(cursorOrders.getDouble(cursorOrders.getColumnIndex("Taxes")));
                    order.setTotalTaxes(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalTaxes")));
                    order.setTotalToPay(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalToPay")));
                    order.set__uuidTransaction(cursorOrders.getString(cursorOrders.getColumnIndex("__uuidTransaction")));
                    order.setComment(cursorOrders.getString(cursorOrders.getColumnIndex("Comment")));
                    order.setDiscountTypeId(cursorOrders.getString(cursorOrders.getColumnIndex("DiscountTypeID")));
                    order.setShippingCostTypeId(cursorOrders.getString(cursorOrders.getColumnIndex("ShippingCostTypeID")));
                    order.setShippingCost(cursorOrders.getDouble(cursorOrders.getColumnIndex("ShippingCost")));
                    order.setTotalShippingCost(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalShippingCost")));
                    order.setClientCredit(cursorOrders.getDouble(cursorOrders.getColumnIndex("ClientCredit")));
                    order.setTotalShippingCost(cursorOrders.getDouble(cursorOrders.getColumnIndex("TotalShippingCost")));
                    order.setWarehouseId(cursorOrders.getString(cursorOrders.getColumnIndex("WarehouseID")));
                    order.setCashBoxId(cursorOrders.getString(cursorOrders.getColumnIndex("CashBoxID")));
                    order.setCreditLineId(cursorOrders.getString(cursorOrders.getColumnIndex("CreditLineID")));
                    order.setPaymentTypeId(cursorOrders.getString(cursorOrders.getColumnIndex("PaymentTypeID")));
                    order.setDocument(cursorOrders.getString(cursorOrders.getColumnIndex("Document")));
                    order.setUserTrackByClientId(cursorOrders.getString(cursorOrders.getColumnIndex("UserTrackByClientID")));
                    order.setStockItemListPriceId(cursorOrders.getString(cursorOrders.getColumnIndex("StockItemListPriceID")));
                    order.setClientNameCaptured(cursorOrders.getString(cursorOrders.getColumnIndex("ClientNameCaptured")));
                    order.setClientEmailCaptured(cursorOrders.getString(cursorOrders.getColumnIndex("ClientEmailCaptured")));
                    order.set__createdAt(CustomDate.ConvertStringToDate(cursorOrders.getString(cursorOrders.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    order.setOrderTypeId(cursorOrders.getString(cursorOrders.getColumnIndex("OrderTypeID")));
                    // These four flags are read without a null check, so the rows must hold
                    // non-NULL values. IsPhoneOrder and IsLineOrderDateActivated below fall back
                    // to false on NULL.
                    if (cursorOrders.getString(cursorOrders.getColumnIndex("IsCommentAlert")).equals("1")) {
                        order.setCommentAlert(true);
                    } else {
                        order.setCommentAlert(false);
                    }

                    if (cursorOrders.getString(cursorOrders.getColumnIndex("__isSendInvoice")).equals("1")) {
                        order.set__isSendInvoice(true);
                    } else {
                        order.set__isSendInvoice(false);
                    }
                    if (cursorOrders.getString(cursorOrders.getColumnIndex("__isInvoice")).equals("1")) {
                        order.set__isInvoice(true);
                    } else {
                        order.set__isInvoice(false);
                    }

                    if (cursorOrders.getString(cursorOrders.getColumnIndex("IsCreditClose")).equals("1")) {
                        order.setCreditClose(true);
                    } else {
                        order.setCreditClose(false);
                    }

                    if (cursorOrders.getString(cursorOrders.getColumnIndex("IsPhoneOrder")) != null) {
                        if (cursorOrders.getString(cursorOrders.getColumnIndex("IsPhoneOrder")).equals("1")) {
                            order.setPhoneOrder(true);
                        } else {
                            order.setPhoneOrder(false);
                        }
                    } else {
                        order.setPhoneOrder(false);
                    }

                    if (cursorOrders.getString(cursorOrders.getColumnIndex("IsLineOrderDateActivated")) != null) {
                        if (cursorOrders.getString(cursorOrders.getColumnIndex("IsLineOrderDateActivated")).equals("1")) {
                            order.setLineOrderDateActivated(true);
                        } else {
                            order.setLineOrderDateActivated(false);
                        }
                    } else {
                        order.setLineOrderDateActivated(false);
                    }

                    // With several signature rows, the last one read wins. Without a row the
                    // order's signature stays as the Order constructor left it.
                    if (selectOrderSign) {
                        cursorOrderSign = sqlProvider.sQLiteDatabase.rawQuery("SELECT * FROM OrderSignatures Where OrderID = ? ", params);
                        if (cursorOrderSign.moveToFirst()) {
                            do {
                                order.setSignatureBase64(cursorOrderSign.getString(cursorOrderSign.getColumnIndex("Signature")));
                            } while (cursorOrderSign.moveToNext());
                        }
                        if (cursorOrderSign != null && !cursorOrderSign.isClosed()) {
                            cursorOrderSign.close();
                        }
                    }
                    orders.add(order);
                } while (cursorOrders.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) orden(es)");
        } finally {
            // Every cursor is checked here because an exception can leave any of them open,
            // including the per-order ones.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (cursorOrders != null && !cursorOrders.isClosed()) {
                cursorOrders.close();
            }

            if (cursorOrderDetails != null && !cursorOrderDetails.isClosed()) {
                cursorOrderDetails.close();
            }
            if (cursorOrderSign != null && !cursorOrderSign.isClosed()) {
                cursorOrderSign.close();
            }
            sqlProvider.Close();
        }
        return orders;
    }

    /**
     * Reads an order's lines through the caller's provider and leaves it open, so it works inside
     * an open transaction, as EditInvoiceToCreateOrder and IsValidToUpdateInvoiceToOrder use it.
     * Only ids, flags, price, quantities, discounts, warehouse and change type are filled. No rows
     * gives an empty list.
     */
    public List<OrderDetail> GetDetailByPK(SqlProvider sqlProvider, String orderID) throws Exception {
        Cursor cursor = null;
        List<OrderDetail> details = new ArrayList<>();
        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery("Select * From OrderDetails Where OrderID = ?", new String[]{orderID});
            if (cursor.moveToFirst()) {
                do {
                    OrderDetail detail = new OrderDetail();
                    detail.setOrderId(orderID);
                    detail.setStockItemId(cursor.getString(cursor.getColumnIndex("StockItemID")));
                    // A NULL flag leaves the detail's default; otherwise "1" maps to true and
                    // anything else to false.
                    if (cursor.getString(cursor.getColumnIndex("__isPriceChanged")) != null) {
                        if (cursor.getString(cursor.getColumnIndex("__isPriceChanged")).equals("1")) {
                            detail.set__isPriceChanged(true);
                        } else {
                            detail.set__isPriceChanged(false);
                        }
                    }

                    detail.setPrice(cursor.getDouble(cursor.getColumnIndex("Price")));
                    detail.setQuantity(cursor.getDouble(cursor.getColumnIndex("Quantity")));
                    detail.setGiftQuantity(cursor.getDouble(cursor.getColumnIndex("GiftQuantity")));
                    if (cursor.getString(cursor.getColumnIndex("__isGif")) != null) {
                        if (cursor.getString(cursor.getColumnIndex("__isGif")).equals("1")) {
                            detail.set__isGif(true);
                        } else {
                            detail.set__isGif(false);
                        }
                    }

                    if (cursor.getString(cursor.getColumnIndex("PayTax")) != null) {
                        if (cursor.getString(cursor.getColumnIndex("PayTax")).equals("1")) {
                            detail.setPayTax(true);
                        } else {
                            detail.setPayTax(false);
                        }
                    }

                    detail.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    detail.setDiscountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));
                    detail.setTotalDiscount(cursor.getDouble(cursor.getColumnIndex("TotalDiscount")));
                    detail.setDiscountTypeId(cursor.getString(cursor.getColumnIndex("DiscountTypeID")));
                    detail.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    detail.setPriceChangeTypeId(cursor.getString(cursor.getColumnIndex("PriceChangeTypeID")));
                    details.add(detail);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetToPush>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) orden(es)");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return details;
    }

    /**
     * Loads the header through GetBy and the lines through GetDetailByPK on one connection. Only
     * the first matching row is returned. A missing order raises a GeneralException that passes
     * through unwrapped.
     */
    public Order GetWithDetailsByPK(String orderId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            List<Order> orders = GetBy(sqlProvider, "OrderID = ?", orderId);

            if (orders.size() <= 0) {
                throw new GeneralException("No se encontró la factura");
            }

            orders.get(0).setOrderDetails(GetDetailByPK(sqlProvider, orderId));
            return orders.get(0);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la factura");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Returns the first matching header without details; getOrderDetails stays as the Order
     * constructor left it. A missing order raises a GeneralException that passes through
     * unwrapped.
     */
    public Order GetByPK(String orderId) throws Exception {
        SqlProvider sqlProvider = new SqlProvider(mContext);
        try {
            List<Order> orders = GetBy(sqlProvider, "OrderID = ?", orderId);

            if (orders.size() <= 0) {
                throw new GeneralException("No se encontró la factura");
            }
            return orders.get(0);
        } catch (GeneralException ex) {
            throw ex;
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetByPK>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la factura");
        } finally {
            sqlProvider.Close();
        }
    }

    /**
     * Builds one Order per row. whereClause is concatenated into the SQL, so values must go
     * through ? placeholders and whereArgs. The caller's provider is left open, and no rows gives
     * an empty list.
     */
    private List<Order> GetBy(SqlProvider sqlProvider, String whereClause, String... whereArgs) throws Exception {
        Cursor cursor = null;
        List<Order> orders = new ArrayList<>();
        try {
            String strQuery = " SELECT *  FROM " + TABLE +
                    " where " + whereClause;
            cursor = sqlProvider.sQLiteDatabase.rawQuery(strQuery, whereArgs);
            if (cursor.moveToFirst()) {
                do {
                    Order order = new Order();
                    order.setOrderId(cursor.getString(cursor.getColumnIndex("OrderID")));
                    order.setCompanyId(cursor.getString(cursor.getColumnIndex("CompanyID")));
                    order.setDeliveryDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("DeliveryDate")), CustomDate.DateType.SqlDate));
                    order.setOrderDate(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("OrderDate")), CustomDate.DateType.LongSqlDateTime));
                    order.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
                    order.setClientId(cursor.getString(cursor.getColumnIndex("ClientID")));
                    order.setOrderStatusId(cursor.getString(cursor.getColumnIndex("OrderStatusID")));
                    order.setMoneyTypeId(cursor.getString(cursor.getColumnIndex("MoneyTypeID")));
                    order.setTotal(cursor.getDouble(cursor.getColumnIndex("Total")));
                    order.setDiscountPercentage(cursor.getDouble(cursor.getColumnIndex("DiscountPercentage")));
                    order.setDiscountAmount(cursor.getDouble(cursor.getColumnIndex("DiscountAmount")));
                    order.setTotalDiscount(cursor.getDouble(cursor.getColumnIndex("TotalDiscount")));
                    order.setTotalDiscountByStocks(cursor.getDouble(cursor.getColumnIndex("TotalDiscountByStocks")));
                    order.setTotalDiscountByDiscountTypeId(cursor.getDouble(cursor.getColumnIndex("TotalDiscountByDiscountTypeID")));
                    order.setTaxes(cursor.getDouble(cursor.getColumnIndex("Taxes")));
                    order.setTotalTaxes(cursor.getDouble(cursor.getColumnIndex("TotalTaxes")));
                    order.setTotalToPay(cursor.getDouble(cursor.getColumnIndex("TotalToPay")));
                    order.set__uuidTransaction(cursor.getString(cursor.getColumnIndex("__uuidTransaction")));
                    order.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    order.setDiscountTypeId(cursor.getString(cursor.getColumnIndex("DiscountTypeID")));
                    order.setShippingCostTypeId(cursor.getString(cursor.getColumnIndex("ShippingCostTypeID")));
                    order.setShippingCost(cursor.getDouble(cursor.getColumnIndex("ShippingCost")));
                    order.setTotalShippingCost(cursor.getDouble(cursor.getColumnIndex("TotalShippingCost")));
                    order.setClientCredit(cursor.getDouble(cursor.getColumnIndex("ClientCredit")));
                    order.setTotalShippingCost(cursor.getDouble(cursor.getColumnIndex("TotalShippingCost")));
                    order.setWarehouseId(cursor.getString(cursor.getColumnIndex("WarehouseID")));
                    order.setCashBoxId(cursor.getString(cursor.getColumnIndex("CashBoxID")));
                    order.setCreditLineId(cursor.getString(cursor.getColumnIndex("CreditLineID")));
                    order.setPaymentTypeId(cursor.getString(cursor.getColumnIndex("PaymentTypeID")));
                    order.setDocument(cursor.getString(cursor.getColumnIndex("Document")));
                    order.setUserTrackByClientId(cursor.getString(cursor.getColumnIndex("UserTrackByClientID")));
                    order.setStockItemListPriceId(cursor.getString(cursor.getColumnIndex("StockItemListPriceID")));
                    // __createdAt is parsed only when present; the four flags below have no such
                    // guard and expect non-NULL columns.
                    if (cursor.getString(cursor.getColumnIndex("__createdAt")) != null) {
                        order.set__createdAt(CustomDate.ConvertStringToDate(cursor.getString(cursor.getColumnIndex("__createdAt")), CustomDate.DateType.LongSqlDateTime));
                    }

                    if (cursor.getString(cursor.getColumnIndex("__isSendInvoice")).equals("1")) {
                        order.set__isSendInvoice(true);
                    } else {
                        order.set__isSendInvoice(false);
                    }

                    if (cursor.getString(cursor.getColumnIndex("IsCommentAlert")).equals("1")) {
                        order.setCommentAlert(true);
                    } else {
                        order.setCommentAlert(false);
                    }

                    if (cursor.getString(cursor.getColumnIndex("__isInvoice")).equals("1")) {
                        order.set__isInvoice(true);
                    } else {
                        order.set__isInvoice(false);
                    }

                    if (cursor.getString(cursor.getColumnIndex("IsCreditClose")).equals("1")) {
                        order.setCreditClose(true);
                    } else {
                        order.setCreditClose(false);
                    }

                    order.setOrderTypeId(cursor.getString(cursor.getColumnIndex("OrderTypeID")));
                    orders.add(order);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetBy>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la(s) orden(es)");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orders;
    }

    /**
     * Returns the Signature column of the order's last signature row, or "" when there is none; a
     * NULL column yields null. EditInvoiceToCreateOrder stores this value in ParameterManager
     * before deleting the row.
     */
    public String GetOrderSignature(SqlProvider sqlProvider, String orderId) throws Exception {
        String signature = "";
        Cursor cursor = null;
        try {
            cursor = sqlProvider.sQLiteDatabase.rawQuery("SELECT * FROM OrderSignatures Where OrderID = ? ", new String[]{orderId});
            if (cursor.moveToFirst()) {
                do {
                    signature = cursor.getString(cursor.getColumnIndex("Signature"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            sqlProvider.InsertLog(LOG_TAG + ">GetOrderSignature>" + ex.getMessage(), "E");
            throw new Exception("No se logró obtener la firma");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return signature;
    }
}
