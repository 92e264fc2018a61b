/*
 * Holds a record shaped like PreliminaryListPrice, adding client code and name and a list price
 * name, and carrying a list of StockItem objects in place of detail rows. Every member is a plain
 * field with a getter and setter. No method converts between this type and PreliminaryListPrice,
 * so any code copying from one to the other has to map each field by hand. Reference fields start
 * as null and periodAvailable starts at 0, so an unfilled object reads back as nulls and a zero
 * period.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;
import java.util.List;

public class PreliminaryListPriceHistory {
    /**
     * The client code and name are stored as separate copies next to clientId, so changing
     * clientId here leaves them unchanged and possibly out of step with it.
     */
    private String clientCode;
    private String clientId;
    private String clientName;
    private String comment;
    private String companyId;
    private String moneyTypeId;
    private int periodAvailable;
    private String preliminaryListPriceId;
    private Date registerDate;
    private String statusId;
    private String stockItemListPriceId;
    /**
     * Stored beside stockItemListPriceId in the same way, so setting one of the two does not
     * update the other.
     */
    private String stockItemListPriceName;
    /**
     * Takes the place of the detail list of PreliminaryListPrice. It is null until set, and the
     * getter returns the stored list itself, not a copy, so changes through either reference
     * affect both.
     */
    private List<StockItem> stockItems;
    private String username;
    private Date __createdAt;
    private String __uuidTransaction;

    public String getClientCode() {
        return clientCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getComment() {
        return comment;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getMoneyTypeId() {
        return moneyTypeId;
    }

    public int getPeriodAvailable() {
        return periodAvailable;
    }

    public String getPreliminaryListPriceId() {
        return preliminaryListPriceId;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStockItemListPriceId() {
        return stockItemListPriceId;
    }

    public String getStockItemListPriceName() {
        return stockItemListPriceName;
    }

    public List<StockItem> getStockItems() {
        return stockItems;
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

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void setPeriodAvailable(int periodAvailable) {
        this.periodAvailable = periodAvailable;
    }

    public void setPreliminaryListPriceId(String preliminaryListPriceId) {
        this.preliminaryListPriceId = preliminaryListPriceId;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setStockItemListPriceId(String stockItemListPriceId) {
        this.stockItemListPriceId = stockItemListPriceId;
    }

    public void setStockItemListPriceName(String stockItemListPriceName) {
        this.stockItemListPriceName = stockItemListPriceName;
    }

    public void setStockItems(List<StockItem> stockItems) {
        this.stockItems = stockItems;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__uuidTransaction(String __uuidTransaction) {
        this.__uuidTransaction = __uuidTransaction;
    }
}
