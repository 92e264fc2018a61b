/*
 * Holds a discount attached to one stock item, as a percentage and a fixed amount with an active
 * flag, an action string and an update timestamp. Besides the record data it carries an isSelected
 * flag, so one instance can also track a selection state. All members are plain accessors.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class DiscountByStockItem {
    private String discountByStockItemId;
    private String stockItemId;
    private double discountPercentage;
    private double discountAmount;
    /**
     * Read through isActive() and written through setActive(boolean), the same pattern as
     * DiscountByInvoice.
     */
    private boolean isActive;
    private String action;

    /**
     * Defaults to false and changes only through setSelected; none of the discount fields change
     * when it does.
     */
    private boolean isSelected;

    private Date __updatedAt;

    public String getAction() {
        return action;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountByStockItemId() {
        return discountByStockItemId;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountByStockItemId(String discountByStockItemId) {
        this.discountByStockItemId = discountByStockItemId;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
