/*
 * Holds one shipping cost entry as plain mutable fields: company, money type and shipping cost
 * type ids, two double amounts, an active flag and an update date. No method relates amount to
 * shippingCost or checks isActive, so any filtering or arithmetic on these values has to happen in
 * the code that reads them.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class ShippingCostByInvoice {

    private String action;
    /**
     * Defaults to 0.0, like shippingCost, so an entry never given either value reads both as zero.
     */
    private double amount;
    private String companyId;
    private String moneyTypeId;
    private double shippingCost;
    private String shippingCostByInvoiceId;
    private String shippingCostTypeId;
    /**
     * The field is named isActive, but its accessors are isActive() and setActive(boolean), so the
     * bean-style property name taken from the methods is active, not isActive.
     */
    private boolean isActive;
    private Date __updatedAt;

    public String getAction() {
        return action;
    }

    public double getAmount() {
        return amount;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getMoneyTypeId() {
        return moneyTypeId;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public String getShippingCostByInvoiceId() {
        return shippingCostByInvoiceId;
    }

    public String getShippingCostTypeId() {
        return shippingCostTypeId;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void setShippingCost(double shippingCost) {
        this.shippingCost = shippingCost;
    }

    public void setShippingCostByInvoiceId(String shippingCostByInvoiceId) {
        this.shippingCostByInvoiceId = shippingCostByInvoiceId;
    }

    public void setShippingCostTypeId(String shippingCostTypeId) {
        this.shippingCostTypeId = shippingCostTypeId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
