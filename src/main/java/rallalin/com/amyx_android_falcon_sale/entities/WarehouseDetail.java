/*
 * Record of the quantity of one stock item in one warehouse, tagged with an action string and an
 * update timestamp. The accessors read and assign fields with no validation, so negative or
 * fractional quantities are stored as given.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class WarehouseDetail {
    /**
     * Defaults to 0.0, so an unset quantity reads the same as a recorded zero.
     */
    private double quantity;
    private String warehouseId, stockItemId, action;
    private Date __updatedAt;

    public String getAction() {
        return action;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }

}
