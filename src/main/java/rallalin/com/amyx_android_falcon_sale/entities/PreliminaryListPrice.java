/*
 * Holds one preliminary list price as plain mutable state: a header of string identifiers, an int
 * period, two dates and a list of PreliminaryListPriceDetail rows, each read and written through a
 * matching getter and setter. No accessor validates, copies or derives anything, so whatever a
 * caller sets, null included, is exactly what the next getter returns. Nothing here ties the
 * header's preliminaryListPriceId to the ids stored on its detail rows, so whoever fills both
 * objects has to keep them equal.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;
import java.util.List;

public class PreliminaryListPrice {
    private String action;
    private String clientId;
    private String comment;
    private String companyId;
    private String moneyTypeId;
    /**
     * An int, so an object that was never given a period reads back as 0, and a caller cannot tell
     * that from a real zero.
     */
    private int periodAvailable;
    /**
     * Stays null until setPreliminaryListPriceDetails is called, because the list is never created
     * here.
     */
    private List<PreliminaryListPriceDetail> preliminaryListPriceDetails;
    private String preliminaryListPriceId;
    private Date registerDate;
    private String statusId;
    private String stockItemListPriceId;
    private String username;
    private Date __createdAt;
    private String __uuidTransaction;

    public String getAction() {
        return action;
    }

    public String getClientId() {
        return clientId;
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

    /**
     * Returns the stored list reference itself, so adding or removing rows through the result
     * changes this object's details too.
     */
    public List<PreliminaryListPriceDetail> getPreliminaryListPriceDetails() {
        return preliminaryListPriceDetails;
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

    public String getUsername() {
        return username;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public String get__uuidTransaction() {
        return __uuidTransaction;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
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

    /**
     * Keeps the caller's list rather than a copy, so later edits the caller makes to that list
     * show up here as well.
     */
    public void setPreliminaryListPriceDetails(List<PreliminaryListPriceDetail> preliminaryListPriceDetails) {
        this.preliminaryListPriceDetails = preliminaryListPriceDetails;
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
