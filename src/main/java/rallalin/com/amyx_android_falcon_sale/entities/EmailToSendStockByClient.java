/*
 * Links one client to an email-to-send-stock request by emailToSendStockId and clientId, alongside
 * separately stored email and name strings. Those two captured strings are independent of
 * clientId: nothing here refreshes them if the client id changes, so they keep whatever was set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class EmailToSendStockByClient {
    private String emailToSendStockId;
    private String clientId;
    private String clientEmailCaptured;
    private String clientNameCaptured;

    public String getClientEmailCaptured() {
        return clientEmailCaptured;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientNameCaptured() {
        return clientNameCaptured;
    }

    public String getEmailToSendStockId() {
        return emailToSendStockId;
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

    public void setEmailToSendStockId(String emailToSendStockId) {
        this.emailToSendStockId = emailToSendStockId;
    }
}
