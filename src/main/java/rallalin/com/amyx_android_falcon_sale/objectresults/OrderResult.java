/*
 * Result carrying the same email flag and description pair that EmailToSendStockResult has, plus a
 * list of OrderNumber entries.
 */
package rallalin.com.amyx_android_falcon_sale.objectresults;

import rallalin.com.amyx_android_falcon_sale.entities.OrderNumber;

import java.util.List;

public class OrderResult {
    /**
     * Defaults to false and is exposed through isSendingEmail and setSendingEmail.
     */
    private boolean isSendingEmail;
    private String sendingEmailDescription;
    /**
     * Null until setOrderNumberResults is called; the setter keeps the caller's list object, so
     * later changes to that list show here.
     */
    private List<OrderNumber> orderNumberResults;

    public List<OrderNumber> getOrderNumberResults() {
        return orderNumberResults;
    }

    public String getSendingEmailDescription() {
        return sendingEmailDescription;
    }

    public boolean isSendingEmail() {
        return isSendingEmail;
    }

    public void setOrderNumberResults(List<OrderNumber> orderNumberResults) {
        this.orderNumberResults = orderNumberResults;
    }

    public void setSendingEmail(boolean sendingEmail) {
        isSendingEmail = sendingEmail;
    }

    public void setSendingEmailDescription(String sendingEmailDescription) {
        this.sendingEmailDescription = sendingEmailDescription;
    }
}
