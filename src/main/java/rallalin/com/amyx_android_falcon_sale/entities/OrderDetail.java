/*
 * Holds one order line as a mutable data object: the stock item's id, code, name and extra code,
 * the warehouse, the quantity and unit price, discount figures, tax and price-change markers, gift
 * and back-order quantities, and an optional line date. orderId is a plain string and is not tied
 * to any Order object here. No method combines price, quantity and discount, so every amount reads
 * back exactly as it was set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class OrderDetail {

    private String orderId;
    private String stockItemId;
    /**
     * Quantities are doubles, so fractional amounts such as 2.5 are stored as given; 0.0 is the
     * value before any set.
     */
    private double quantity;
    private double price;
    private String stockItemCode;
    private String stockItemName;
    private String warehouseId;
    private String stockItemAdditionalCode;

    /**
     * The discount amount, percentage and total fields are set separately; changing one does not
     * update the others.
     */
    private double totalDiscount;
    private double discountAmount;
    private double discountPercentage;
    /**
     * Starts false, so a line reads as not paying tax until setPayTax(true) is called.
     */
    private boolean payTax;
    private String comments;
    private String discountTypeId;
    private String priceChangeTypeId;
    /**
     * Gift and back-order quantities start at 0.0 and are not checked against quantity.
     */
    private double giftQuantity;
    private double backOrderQuantity;
    /**
     * Null until set, and the Date reference is stored and returned without a copy.
     */
    private Date lineOrderDate;

    /**
     * These four flags start false and change only through their double-underscore setters.
     */
    private boolean __isGif;

    private boolean __isPack;

    private boolean __isPriceChanged;

    private boolean __isPriceChangedByListPrice;

    public double getBackOrderQuantity() {
        return backOrderQuantity;
    }

    public String getComments() {
        return comments;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDiscountTypeId() {
        return discountTypeId;
    }

    public double getGiftQuantity() {
        return giftQuantity;
    }

    public Date getLineOrderDate() {
        return lineOrderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceChangeTypeId() {
        return priceChangeTypeId;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getStockItemAdditionalCode() {
        return stockItemAdditionalCode;
    }

    public String getStockItemCode() {
        return stockItemCode;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getStockItemName() {
        return stockItemName;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public boolean isPayTax() {
        return payTax;
    }

    public boolean is__isGif() {
        return __isGif;
    }

    public boolean is__isPack() {
        return __isPack;
    }

    public boolean is__isPriceChanged() {
        return __isPriceChanged;
    }

    public boolean is__isPriceChangedByListPrice() {
        return __isPriceChangedByListPrice;
    }

    public void setBackOrderQuantity(double backOrderQuantity) {
        this.backOrderQuantity = backOrderQuantity;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setDiscountTypeId(String discountTypeId) {
        this.discountTypeId = discountTypeId;
    }

    public void setGiftQuantity(double giftQuantity) {
        this.giftQuantity = giftQuantity;
    }

    public void setLineOrderDate(Date lineOrderDate) {
        this.lineOrderDate = lineOrderDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayTax(boolean payTax) {
        this.payTax = payTax;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceChangeTypeId(String priceChangeTypeId) {
        this.priceChangeTypeId = priceChangeTypeId;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setStockItemAdditionalCode(String stockItemAdditionalCode) {
        this.stockItemAdditionalCode = stockItemAdditionalCode;
    }

    public void setStockItemCode(String stockItemCode) {
        this.stockItemCode = stockItemCode;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setStockItemName(String stockItemName) {
        this.stockItemName = stockItemName;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * The single-underscore parameter writes the double-underscore field.
     */
    public void set__isGif(boolean _isGif) {
        this.__isGif = _isGif;
    }

    public void set__isPack(boolean _isPack) {
        this.__isPack = _isPack;
    }

    public void set__isPriceChanged(boolean _isPriceChanged) {
        this.__isPriceChanged = _isPriceChanged;
    }

    public void set__isPriceChangedByListPrice(boolean _isPriceChangedByListPrice) {
        this.__isPriceChangedByListPrice = _isPriceChangedByListPrice;
    }
}
