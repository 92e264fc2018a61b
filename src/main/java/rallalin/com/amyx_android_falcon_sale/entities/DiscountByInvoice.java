/*
 * Holds an invoice-level discount record for a company and money type, carrying an amount, a fixed
 * discount amount, a percentage, a discount type id, an active flag, an action string and an
 * update timestamp. All members are plain field accessors with no validation, so the numeric
 * fields stay 0.0 and the flag false until set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class DiscountByInvoice {
    private String discountByInvoiceId;
    private String companyId;
    private String moneyTypeId;
    private double amount;
    /**
     * Stored independently of amount and discountPercentage; no member here derives one from
     * another.
     */
    private double discountAmount;
    private double discountPercentage;
    private String discountTypeId;
    /**
     * The accessors are isActive() and setActive(boolean), so JavaBeans introspection reports the
     * property as active while the field itself is named isActive; a mapper that reads fields
     * directly sees the name isActive instead.
     */
    private boolean isActive;
    private String action;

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

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountByInvoiceId() {
        return discountByInvoiceId;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public String getDiscountTypeId() {
        return discountTypeId;
    }

    public String getMoneyTypeId() {
        return moneyTypeId;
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

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountByInvoiceId(String discountByInvoiceId) {
        this.discountByInvoiceId = discountByInvoiceId;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setDiscountTypeId(String discountTypeId) {
        this.discountTypeId = discountTypeId;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
