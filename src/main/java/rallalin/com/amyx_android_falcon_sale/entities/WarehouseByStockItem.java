/*
 * Selectable entry pairing a warehouse id and display name with the quantity held there, for a
 * list in which entries can be marked; every member is a plain field read or assignment.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class WarehouseByStockItem {
    private String warehouseId;
    private String Name;
    private double quantity;
    /**
     * Starts false; it is read through isSelected and written through setSelected.
     */
    private boolean isSelected;

    public String getName() {
        return Name;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getWarehouseId() {
        return warehouseId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setWarehouseId(String warehouseId) {
        this.warehouseId = warehouseId;
    }

}
