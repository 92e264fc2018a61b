/*
 * Links one company file to an email-to-send-stock request by pairing emailToSendStockId with
 * companyFileId; both are plain strings with no checks.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class EmailToSendStockByCompanyFile {
    private String emailToSendStockId;

    private String companyFileId;

    public String getCompanyFileId() {
        return companyFileId;
    }

    public String getEmailToSendStockId() {
        return emailToSendStockId;
    }

    public void setCompanyFileId(String companyFileId) {
        this.companyFileId = companyFileId;
    }

    public void setEmailToSendStockId(String emailToSendStockId) {
        this.emailToSendStockId = emailToSendStockId;
    }
}
