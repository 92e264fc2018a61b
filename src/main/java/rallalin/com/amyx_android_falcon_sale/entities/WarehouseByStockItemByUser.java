/*
 * Flat record joining a warehouse and a stock item, each by id and by name, with a quantity.
 * Fields are set and read through plain accessors with no checks, so ids and names are not kept
 * consistent with each other.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class WarehouseByStockItemByUser {
    private String warehouseId, stockItemId, warehouseName, stockItemName;
    /**
     * A double, so fractional quantities such as 2.5 are kept; it defaults to 0.0 when never set.
     */
    private double quantity;

    public double getQuantity() {
        return quantity;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getStockItemName() {
        return stockItemName;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public String getWarehouseName() {
        return warehouseName;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setStockItemName(String stockItemName) {
        this.stockItemName = stockItemName;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

    public void setWarehouseName(String warehouseName) {
        this.warehouseName = warehouseName;
    }

}
