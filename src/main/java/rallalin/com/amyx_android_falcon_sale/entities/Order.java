/*
 * Holds one sales order as a mutable data object: header fields, money amounts, flags and dates,
 * plus a list of OrderDetail line items. Nothing here computes a value: totals, discounts, taxes
 * and shipping figures hold exactly what their setters were last given, and no setter checks its
 * input. Three getters change what they return: getCashBoxId turns an empty string into null,
 * while getComment and getOrderTypeId turn null into an empty string. All other getters return the
 * stored field as it is, so unset objects come back null and unset numbers come back 0.0.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;
import java.util.List;

public class Order {

    private String orderId;
    private String orderNumber;
    private Date orderDate;
    private String orderStatusId;
    private String purchaseOrderNumber;
    private String clientId;
    private String comment;
    private String username;
    private Date realOrderDate;

    private String warehouseId;
    private String paymentTypeId;
    private String shippingCostTypeId;
    private String stockItemListPriceId;
    /**
     * The amount fields are primitive doubles that start at 0.0, so a getter cannot tell an unset
     * amount from a real zero, and no field is checked against another (for example, totalToPay is
     * not checked against total).
     */
    private double total;
    private double discountPercentage;
    private double discountAmount;
    private double taxes;
    private double shippingCost;
    private String userTrackByClientId;
    private String creditLineId;
    private String cashBoxId;
    private String action;

    private String discountTypeId;
    private String orderTypeId;
    private String moneyTypeId;
    private String companyId;
    private String clientNameCaptured;
    private String clientEmailCaptured;
    /**
     * Boolean fields start false; their setters leave out the "is" prefix, so setPhoneOrder(true)
     * is what sets isPhoneOrder.
     */
    private boolean isPhoneOrder;
    private double totalToPay;
    private double clientCredit;
    private double totalDiscountByDiscountTypeId;
    private double totalDiscountByStocks;
    private double totalShippingCost;
    private double totalTaxes;
    private double totalDiscount;
    private boolean isCreditClose;
    private boolean isCommentAlert;
    private boolean isLineOrderDateActivated;
    private Date deliveryDate;
    private Date realDeliveryDate;

    private String signatureBase64;
    private String document;

    /**
     * Stays null until setOrderDetails is called; the setter keeps the caller's list reference, so
     * later changes made through that list or through getOrderDetails show up in this order.
     */
    private List<OrderDetail> orderDetails;

    private String __uuidTransaction;

    private Date __createdAt;

    private boolean __isInvoice;

    private Date __version;

    private boolean __isSendInvoice;

    /**
     * Setting false here matches the default for a boolean field, so a new order reads false from
     * is__isDraft until set__isDraft(true) is called.
     */
    private boolean __isDraft = false;


    public String getAction() {
        return action;
    }

    // An empty cash box id is treated as no cash box
    public String getCashBoxId() {
        // Only the exact empty string is mapped: "" returns null, " " is returned unchanged, and a
        // stored null stays null.
        if ("".equals(cashBoxId))
            return null;
        return cashBoxId;
    }

    public double getClientCredit() {
        return clientCredit;
    }

    public String getClientEmailCaptured() {
        return clientEmailCaptured;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientNameCaptured() {
        return clientNameCaptured;
    }

    public String getComment() {
        // Never returns null: after setComment(null) the field stays null, but this returns "", so
        // callers can use the result without a null check.
        if (comment != null)
            return comment;
        return "";
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCreditLineId() {
        return creditLineId;
    }

    /**
     * Date is mutable and the reference is returned as stored, so changing the returned Date
     * changes this order's delivery date.
     */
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

    public String getDocument() {
        return document;
    }

    public String getMoneyTypeId() {
        return moneyTypeId;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    /**
     * Returns null if no list was ever set, so callers must check before iterating.
     */
    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderStatusId() {
        return orderStatusId;
    }

    public String getOrderTypeId() {
        // Unlike getCashBoxId, this maps null to "" rather than "" to null, so an unset order type
        // reads as "".
        return orderTypeId == null ? "" : orderTypeId;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getPurchaseOrderNumber() {
        return purchaseOrderNumber;
    }

    public Date getRealDeliveryDate() {
        return realDeliveryDate;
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

    public String getSignatureBase64() {
        return signatureBase64;
    }

    public String getStockItemListPriceId() {
        return stockItemListPriceId;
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
        return totalToPay;
    }

    public String getUserTrackByClientId() {
        return userTrackByClientId;
    }

    public String getUsername() {
        return username;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public String get__uuidTransaction() {
        return __uuidTransaction;
    }

    public Date get__version() {
        return __version;
    }

    public boolean isCommentAlert() {
        return isCommentAlert;
    }

    public boolean isCreditClose() {
        return isCreditClose;
    }

    public boolean isLineOrderDateActivated() {
        return isLineOrderDateActivated;
    }

    public boolean isPhoneOrder() {
        return isPhoneOrder;
    }

    public boolean is__isDraft() {
        return __isDraft;
    }

    public boolean is__isInvoice() {
        return __isInvoice;
    }

    public boolean is__isSendInvoice() {
        return __isSendInvoice;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Stores an empty string as given; the mapping to null happens only when getCashBoxId reads
     * the field.
     */
    public void setCashBoxId(String cashBoxId) {
        this.cashBoxId = cashBoxId;
    }

    public void setClientCredit(double clientCredit) {
        this.clientCredit = clientCredit;
    }

    public void setClientEmailCaptured(String clientEmailCaptured) {
        this.clientEmailCaptured = clientEmailCaptured;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientNameCaptured(String clientNameCaptured) {
        this.clientNameCaptured = clientNameCaptured;
    }

    /**
     * Accepts null; getComment then reports it as "".
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentAlert(boolean commentAlert) {
        isCommentAlert = commentAlert;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreditClose(boolean creditClose) {
        isCreditClose = creditClose;
    }

    public void setCreditLineId(String creditLineId) {
        this.creditLineId = creditLineId;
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

    public void setDocument(String document) {
        this.document = document;
    }

    public void setLineOrderDateActivated(boolean lineOrderDateActivated) {
        isLineOrderDateActivated = lineOrderDateActivated;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * No copy is made, and a null argument puts the order back in the state where getOrderDetails
     * returns null.
     */
    public void setOrderDetails(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrderStatusId(String orderStatusId) {
        this.orderStatusId = orderStatusId;
    }

    public void setOrderTypeId(String orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setPhoneOrder(boolean phoneOrder) {
        isPhoneOrder = phoneOrder;
    }

    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public void setRealDeliveryDate(Date realDeliveryDate) {
        this.realDeliveryDate = realDeliveryDate;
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

    public void setSignatureBase64(String signatureBase64) {
        this.signatureBase64 = signatureBase64;
    }

    public void setStockItemListPriceId(String stockItemListPriceId) {
        this.stockItemListPriceId = stockItemListPriceId;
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

    public void setTotalToPay(double totalToPay) {
        this.totalToPay = totalToPay;
    }

    public void setUserTrackByClientId(String userTrackByClientId) {
        this.userTrackByClientId = userTrackByClientId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    /**
     * The parameter has one leading underscore and the field has two; the two names refer to the
     * same value.
     */
    public void set__createdAt(Date _createdAt) {
        this.__createdAt = _createdAt;
    }

    public void set__isDraft(boolean _isDraft) {
        this.__isDraft = _isDraft;
    }

    public void set__isInvoice(boolean _isInvoice) {
        this.__isInvoice = _isInvoice;
    }

    public void set__isSendInvoice(boolean _isSendInvoice) {
        this.__isSendInvoice = _isSendInvoice;
    }

    public void set__uuidTransaction(String _uuidTransaction) {
        this.__uuidTransaction = _uuidTransaction;
    }

    public void set__version(Date _version) {
        this.__version = _version;
    }
}
