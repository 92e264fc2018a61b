/*
 * Mutable holder for one consignment: its id, company id, date, a set of ERP ids, three matching
 * ERP display names and a selection flag, all exposed through plain getters and setters.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class Consignment {
    private String consignmentId;
    private String companyId;
    /**
     * The Date is kept by reference; the getter returns the same object passed to the setter.
     */
    private Date consignmentDate;
    private String erpClientId;
    private String erpUsername;
    private String erpStockItemId;
    /**
     * erpOrderId has no matching name field, unlike the client, user and stock item ids.
     */
    private String erpOrderId;
    /**
     * Primitive boolean that starts false; its accessors are isSelected() and
     * setSelected(boolean).
     */
    private boolean isSelected;

    /**
     * Names are stored apart from the ids above; setting an id never updates its name, so callers
     * must set both when they need them to agree.
     */
    private String erpClientName;
    private String erpUsernameName;
    private String erpStockItemName;

    public String getCompanyId() {
        return companyId;
    }

    public Date getConsignmentDate() {
        return consignmentDate;
    }

    public String getConsignmentId() {
        return consignmentId;
    }

    public String getErpClientId() {
        return erpClientId;
    }

    public String getErpClientName() {
        return erpClientName;
    }

    public String getErpOrderId() {
        return erpOrderId;
    }

    public String getErpStockItemId() {
        return erpStockItemId;
    }

    public String getErpStockItemName() {
        return erpStockItemName;
    }

    public String getErpUsername() {
        return erpUsername;
    }

    public String getErpUsernameName() {
        return erpUsernameName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setConsignmentDate(Date consignmentDate) {
        this.consignmentDate = consignmentDate;
    }

    public void setConsignmentId(String consignmentId) {
        this.consignmentId = consignmentId;
    }

    public void setErpClientId(String erpClientId) {
        this.erpClientId = erpClientId;
    }

    public void setErpClientName(String erpClientName) {
        this.erpClientName = erpClientName;
    }

    public void setErpOrderId(String erpOrderId) {
        this.erpOrderId = erpOrderId;
    }

    public void setErpStockItemId(String erpStockItemId) {
        this.erpStockItemId = erpStockItemId;
    }

    public void setErpStockItemName(String erpStockItemName) {
        this.erpStockItemName = erpStockItemName;
    }

    public void setErpUsername(String erpUsername) {
        this.erpUsername = erpUsername;
    }

    public void setErpUsernameName(String erpUsernameName) {
        this.erpUsernameName = erpUsernameName;
    }

    /**
     * The field is assigned without this. because the parameter is named selected, not isSelected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
