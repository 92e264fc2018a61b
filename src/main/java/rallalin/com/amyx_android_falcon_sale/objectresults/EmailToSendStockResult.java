/*
 * Outcome of a stock email send: a boolean flag and a text description, read through
 * isSendingEmail and getSendingEmailDescription; the flag defaults to false.
 */
package rallalin.com.amyx_android_falcon_sale.objectresults;

public class EmailToSendStockResult {
    private boolean isSendingEmail;
    private String sendingEmailDescription;

    public String getSendingEmailDescription() {
        return sendingEmailDescription;
    }

    public boolean isSendingEmail() {
        return isSendingEmail;
    }

    public void setSendingEmail(boolean sendingEmail) {
        isSendingEmail = sendingEmail;
    }

    public void setSendingEmailDescription(String sendingEmailDescription) {
        this.sendingEmailDescription = sendingEmailDescription;
    }

}
