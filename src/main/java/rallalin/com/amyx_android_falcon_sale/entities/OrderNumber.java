package rallalin.com.amyx_android_falcon_sale.entities;

/**
 * One entry of OrderResult.orderNumberResults: the number the server assigned to a pushed order,
 * applied locally with OrderProvider.UpdateOrderNumber(orderId, orderNumber).
 */
public class OrderNumber {
    private String orderId;
    private String orderNumber;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
