/*
 * Pairs an order's id and number with an integration status id and its text; it only stores and
 * returns these four strings and checks nothing.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class OrderIntegrationStatus {

    private String orderId;
    private String orderNumber;
    private String integrationStatusId;
    /**
     * Set separately from integrationStatusId, so the text is not derived from the id and may not
     * match it.
     */
    private String integrationStatus;


    public String getIntegrationStatus() {
        return integrationStatus;
    }

    public String getIntegrationStatusId() {
        return integrationStatusId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setIntegrationStatus(String integrationStatus) {
        this.integrationStatus = integrationStatus;
    }

    public void setIntegrationStatusId(String integrationStatusId) {
        this.integrationStatusId = integrationStatusId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }
}
