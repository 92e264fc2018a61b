/*
 * Carries a boolean flag, read through isSendingEmail, and a free-text description that nothing
 * links to the flag; the flag starts false and the description starts null.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class PreliminaryListPriceResult {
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
