/*
 * Holds one order from the sales history as a mutable bean: client details, order and integration
 * status, its stock items and a set of separately stored amounts, with a getter and setter per
 * field. Only getOrderNumber derives a value, formatting orderDate through CustomDate when no
 * order number was set, and four string getters turn null into an empty string. The amounts are
 * not computed from one another here, so whatever fills the object must set each total, discount,
 * tax and formatted string itself, and no call order is required between setters.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;

import java.util.Date;
import java.util.List;

public class InvoiceHistory {
    private String orderId;
    /**
     * Returned as is only when non-null and non-empty; otherwise getOrderNumber formats orderDate
     * instead.
     */
    private String orderNumber;
    private String integrationStatus;
    private String integrationStatusId;
    /**
     * Besides its own getter, this date supplies the order number whenever orderNumber is null or
     * empty.
     */
    private Date orderDate;
    private Date deliveryDate;
    private String clientId;
    private String clientCode;
    private String clientName;
    private String clientNameCaptured;
    private String clientAddress;
    private String clientPhone;
    private String username;
    private String orderType;
    private String orderTypeId;
    private String purchaseOrderNumber;
    private String orderStatus;
    private String orderStatusId;
    /**
     * The list reference passed to setStockItems is stored and returned without copying, so the
     * caller and this object share the same list.
     */
    private List<StockItem> stockItems;
    /**
     * Each amount below is a plain stored value, and no field here is recalculated when another
     * changes; setting total, for example, leaves totalToPay untouched.
     */
    private double total;
    private double discountAmount;
    private double discountPercentage;
    private String discountTypeId;
    private double totalDiscountByDiscountTypeId;
    private double totalDiscount;
    private double totalDiscountByStocks;
    private double taxes;
    private double totalTaxes;
    private double shippingCost;
    private double totalShippingCost;
    private String shippingCostTypeId;
    private double totalToPay;
    /**
     * Text forms of the amount are kept apart from totalToPay, so they only match it if the caller
     * sets them together.
     */
    private String totalToPayFormatted;
    private String totalToPayNegativeFormatted;
    private double clientCredit;
    /**
     * Read through isCreditClose and written through setCreditClose, whose name drops the field's
     * "is" prefix.
     */
    private boolean isCreditClose;
    private boolean __isDraft;
    private boolean __isInvoice;
    private String comment;
    private String justification;
    private String moneyTypeId;
    private String companyId;

    /**
     * A second date held apart from orderDate; getOrderNumber reads orderDate, not this one.
     */
    private Date realOrderDate;

    public String getOrderNumber() {
        // The length check sends "" to the date fallback, while a blank " " of length one is
        // returned unchanged; for example "A-12" yields "A-12", and null or "" yields orderDate
        // formatted with CustomDate.DateType.OrderNumberFormat.
        if (this.orderNumber != null && this.orderNumber.length() > 0) {
            return this.orderNumber;
        } else {
            // The formatted date is computed on each call and not stored back into orderNumber, so
            // a later setOrderDate changes what this returns.
            String orderNumberFormat = CustomDate.ConvertDateToString(this.orderDate, CustomDate.DateType.OrderNumberFormat);
            return orderNumberFormat;
        }
    }
    public String getClientAddress() {
        return clientAddress;
    }

    public String getClientCode() {
        return clientCode;
    }

    public double getClientCredit() {
        return clientCredit;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        // Unlike getClientNameCaptured, this returns the stored value even when it is null.
        return clientName;
    }

    public String getClientNameCaptured() {
        // Null is mapped to an empty string so callers can use the result without a null check.
        return this.clientNameCaptured == null ? "" : this.clientNameCaptured;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public String getComment() {
        // Null becomes an empty string; any set text, including an empty one, is returned as
        // given.
        return this.comment != null ? this.comment : "";
    }

    public String getCompanyId() {
        return companyId;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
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

    public String getIntegrationStatus() {
        return integrationStatus;
    }

    public String getIntegrationStatusId() {
        return integrationStatusId;
    }

    public String getJustification() {
        // Returns null when unset, unlike getComment, which returns an empty string.
        return justification;
    }

    public String getMoneyTypeId() {
        return moneyTypeId;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusId() {
        return orderStatusId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderTypeId() {
        // Null becomes an empty string, so an unset type id cannot be told apart from one set to
        // "".
        return this.orderTypeId == null ? "" : this.orderTypeId;
    }

    public String getPurchaseOrderNumber() {
        // Same null-to-empty mapping as getOrderTypeId.
        return this.purchaseOrderNumber == null ? "" : this.purchaseOrderNumber;
    }

    public Date getRealOrderDate() {
        return realOrderDate;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public String getShippingCostTypeId() {
        return shippingCostTypeId;
    }

    public List<StockItem> getStockItems() {
        // Returns the stored reference itself, or null when setStockItems was never called.
        return stockItems;
    }

    public double getTaxes() {
        return taxes;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalDiscount() {
        return totalDiscount;
    }

    public double getTotalDiscountByDiscountTypeId() {
        return totalDiscountByDiscountTypeId;
    }

    public double getTotalDiscountByStocks() {
        return totalDiscountByStocks;
    }

    public double getTotalShippingCost() {
        return totalShippingCost;
    }

    public double getTotalTaxes() {
        return totalTaxes;
    }

    public double getTotalToPay() {
        // Returns the stored number only; it is not derived from total, discounts, taxes or
        // shipping cost in this class.
        return totalToPay;
    }

    public String getTotalToPayFormatted() {
        return totalToPayFormatted;
    }

    public String getTotalToPayNegativeFormatted() {
        return totalToPayNegativeFormatted;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCreditClose() {
        return isCreditClose;
    }

    public boolean is__isDraft() {
        return __isDraft;
    }

    public boolean is__isInvoice() {
        return __isInvoice;
    }

    public void setClientAddress(String clientAddress) {
        this.clientAddress = clientAddress;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setClientCredit(double clientCredit) {
        this.clientCredit = clientCredit;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientNameCaptured(String clientNameCaptured) { this.clientNameCaptured = clientNameCaptured; }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreditClose(boolean creditClose) {
        isCreditClose = creditClose;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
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

    public void setIntegrationStatus(String integrationStatus) {
        this.integrationStatus = integrationStatus;
    }

    public void setIntegrationStatusId(String integrationStatusId) {
        this.integrationStatusId = integrationStatusId;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    /**
     * Also changes the fallback value of getOrderNumber while orderNumber is null or empty.
     */
    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Passing null or "" makes getOrderNumber fall back to the formatted orderDate.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusId(String orderStatusId) {
        this.orderStatusId = orderStatusId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderTypeId(String orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public void setRealOrderDate(Date realOrderDate) {
        this.realOrderDate = realOrderDate;
    }

    public void setShippingCost(double shippingCost) {
        this.shippingCost = shippingCost;
    }

    public void setShippingCostTypeId(String shippingCostTypeId) {
        this.shippingCostTypeId = shippingCostTypeId;
    }

    /**
     * Keeps the given list by reference, so later changes made through either side are visible to
     * both.
     */
    public void setStockItems(List<StockItem> stockItems) {
        this.stockItems = stockItems;
    }

    public void setTaxes(double taxes) {
        this.taxes = taxes;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTotalDiscount(double totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public void setTotalDiscountByDiscountTypeId(double totalDiscountByDiscountTypeId) {
        this.totalDiscountByDiscountTypeId = totalDiscountByDiscountTypeId;
    }

    public void setTotalDiscountByStocks(double totalDiscountByStocks) {
        this.totalDiscountByStocks = totalDiscountByStocks;
    }

    public void setTotalShippingCost(double totalShippingCost) {
        this.totalShippingCost = totalShippingCost;
    }

    public void setTotalTaxes(double totalTaxes) {
        this.totalTaxes = totalTaxes;
    }

    /**
     * Does not update totalToPayFormatted or totalToPayNegativeFormatted; set those separately to
     * keep them in line.
     */
    public void setTotalToPay(double totalToPay) {
        this.totalToPay = totalToPay;
    }

    public void setTotalToPayFormatted(String totalToPayFormatted) {
        this.totalToPayFormatted = totalToPayFormatted;
    }

    public void setTotalToPayNegativeFormatted(String totalToPayNegativeFormatted) {
        this.totalToPayNegativeFormatted = totalToPayNegativeFormatted;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__isDraft(boolean __isDraft) {
        this.__isDraft = __isDraft;
    }

    public void set__isInvoice(boolean __isInvoice) {
        this.__isInvoice = __isInvoice;
    }
}
