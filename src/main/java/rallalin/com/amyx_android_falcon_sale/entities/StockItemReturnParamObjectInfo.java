/*
 * Mutable holder describing one stock item for a return: catalog id, item code, id, name and
 * quantity. The accessors only read and write fields, with no checks. String fields start null and
 * the quantity starts at 0.0.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class StockItemReturnParamObjectInfo {
    private String catalogId;
    private String stockItemCode;
    private String stockItemId;
    private String stockItemName;
    /**
     * A double, so fractional quantities such as 1.5 are kept; no range is enforced, so zero or
     * negative values are stored as given.
     */
    private double stockItemQuantity;

    public StockItemReturnParamObjectInfo() {

    }

    public String getCatalogId() {
        return this.catalogId;
    }

    public String getStockItemCode() {
        return this.stockItemCode;
    }

    public String getStockItemId() {
        return this.stockItemId;
    }

    public String getStockItemName() {
        return this.stockItemName;
    }

    public double getStockItemQuantity() {
        return this.stockItemQuantity;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setStockItemCode(String stockItemCode) {
        this.stockItemCode = stockItemCode;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setStockItemName(String stockItemName) {
        this.stockItemName = stockItemName;
    }

    public void setStockItemQuantity(double stockItemQuantity) {
        this.stockItemQuantity = stockItemQuantity;
    }
}
