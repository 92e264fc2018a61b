/*
 * Holds one request to email stock to clients for a company and user: the header fields plus three
 * child lists of clients, stock items and company files, each child carrying the
 * emailToSendStockId that links it back here. The double-underscore fields hold a transaction id,
 * a version date, a creation date and a send-invoice flag. All members are plain accessors. The
 * lists are stored and returned by reference, so changes made through a getter's result show up in
 * this object.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;
import java.util.List;

public class EmailToSendStock {
    private String emailToSendStockId;
    private String companyId;
    private String username;
    /**
     * Stored on its own; nothing here reads it to fill or check the lineOrderDate of the stock
     * item lines.
     */
    private boolean isLineOrderDateActivated;
    /**
     * Exposed through is__isSendInvoice() and set__isSendInvoice(boolean), keeping the double
     * underscore in both names.
     */
    private boolean __isSendInvoice;

    /**
     * The three child lists stay null until their setters are called, so readers must handle null
     * as well as empty lists.
     */
    private List<EmailToSendStockByClient> emailToSendStockByClients;
    private List<EmailToSendStockByStockItem> emailToSendStockByStockItems;
    private List<EmailToSendStockByCompanyFile> emailToSendStockByCompanyFiles;

    private String action;

    private String __uuidTransaction;
    /**
     * Typed as Date rather than a number, so any ordering by version compares timestamps.
     */
    private Date __version;
    private Date __createdAt;

    public String getAction() {
        return action;
    }

    public String getCompanyId() {
        return companyId;
    }

    public List<EmailToSendStockByClient> getEmailToSendStockByClients() {
        return emailToSendStockByClients;
    }

    public List<EmailToSendStockByCompanyFile> getEmailToSendStockByCompanyFiles() {
        return emailToSendStockByCompanyFiles;
    }

    public List<EmailToSendStockByStockItem> getEmailToSendStockByStockItems() {
        return emailToSendStockByStockItems;
    }

    public String getEmailToSendStockId() {
        return emailToSendStockId;
    }

    public String getUsername() {
        return username;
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

    public boolean isLineOrderDateActivated() {
            return isLineOrderDateActivated;
        }

    public boolean is__isSendInvoice() {
        return __isSendInvoice;
    }

    public void setAction(String action) {
            this.action = action;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setEmailToSendStockByClients(List<EmailToSendStockByClient> emailToSendStockByClients) {
        this.emailToSendStockByClients = emailToSendStockByClients;
    }

    public void setEmailToSendStockByCompanyFiles(List<EmailToSendStockByCompanyFile> emailToSendStockByCompanyFiles) {
        this.emailToSendStockByCompanyFiles = emailToSendStockByCompanyFiles;
    }

    public void setEmailToSendStockByStockItems(List<EmailToSendStockByStockItem> emailToSendStockByStockItems) {
        this.emailToSendStockByStockItems = emailToSendStockByStockItems;
    }

    public void setEmailToSendStockId(String emailToSendStockId) {
        this.emailToSendStockId = emailToSendStockId;
    }

    public void setLineOrderDateActivated(boolean lineOrderDateActivated) {
        isLineOrderDateActivated = lineOrderDateActivated;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__isSendInvoice(boolean __isSendInvoice) {
        this.__isSendInvoice = __isSendInvoice;
    }

    public void set__uuidTransaction(String __uuidTransaction) {
        this.__uuidTransaction = __uuidTransaction;
    }

    public void set__version(Date __version) {
        this.__version = __version;
    }
}
