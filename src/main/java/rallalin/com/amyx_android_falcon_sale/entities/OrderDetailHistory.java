/*
 * Records a past order line for display: client code, order number, quantity, unit and sale price,
 * line amount, line number, dates, user and stock item. It holds a StockItem reference alongside
 * separate code and name strings, and none of these are kept in sync. The only method that does
 * more than read or write a field is getQuantityFormatted, which turns the quantity into text
 * through CustomDecimalFormat.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;

import java.util.Date;

public class OrderDetailHistory {

    private String orderDetailHistoryId;
    private String clientCode;
    /**
     * An int here, while Order stores its order number as a String.
     */
    private int orderNumber;
    private double quantity;
    private StockItem stockItem;
    private double priceUnit;
    private double priceSale;
    private double lineAmount;
    /**
     * A double, so setLineNumber accepts any fraction, such as 1.5.
     */
    private double lineNumber;
    private Date orderDate;
    private Date lineOrderDate;
    private String stockItemCode;
    /**
     * Set on its own, apart from stockItem, so it can differ from the code or name that the
     * StockItem holds.
     */
    private String stockItemName;
    private String username;


    public String getClientCode() {
        return clientCode;
    }

    public double getLineAmount() {
        return lineAmount;
    }

    public double getLineNumber() {
        return lineNumber;
    }

    public Date getLineOrderDate() {
        return lineOrderDate;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public String getOrderDetailHistoryId() {
        return orderDetailHistoryId;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public double getPriceSale() {
        return priceSale;
    }

    public double getPriceUnit() {
        return priceUnit;
    }

    public double getQuantity() {
        return quantity;
    }

    public StockItem getStockItem() {
        return stockItem;
    }

    public String getStockItemCode() {
        return stockItemCode;
    }

    public String getStockItemName() {
        return stockItemName;
    }

    public String getUsername() {
        return username;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setLineAmount(double lineAmount) {
        this.lineAmount = lineAmount;
    }

    public void setLineNumber(double lineNumber) {
        this.lineNumber = lineNumber;
    }

    public void setLineOrderDate(Date lineOrderDate) {
        this.lineOrderDate = lineOrderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderDetailHistoryId(String orderDetailHistoryId) {
        this.orderDetailHistoryId = orderDetailHistoryId;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPriceSale(double priceSale) {
        this.priceSale = priceSale;
    }

    public void setPriceUnit(double priceUnit) {
        this.priceUnit = priceUnit;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setStockItem(StockItem stockItem) {
        this.stockItem = stockItem;
    }

    public void setStockItemCode(String stockItemCode) {
        this.stockItemCode = stockItemCode;
    }

    public void setStockItemName(String stockItemName) {
        this.stockItemName = stockItemName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQuantityFormatted() {
        // Reads through getQuantity, so the text follows whatever quantity was last set; the
        // number style comes entirely from CustomDecimalFormat.FormatQuantityToString.
        return CustomDecimalFormat.FormatQuantityToString(this.getQuantity());
    }
}
