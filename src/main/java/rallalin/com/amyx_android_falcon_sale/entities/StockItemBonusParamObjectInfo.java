/*
 * Holds one stock item as a catalog id, stock item id, code and name plus a double quantity, with
 * plain accessors and no checks. Because the quantity is a double, fractional amounts pass through
 * unchanged, and nothing rejects zero or negative values. StockItemBonus does not hold this type,
 * so it is passed around separately from the bonus and result lists.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class StockItemBonusParamObjectInfo {
    private String catalogId;
    private String stockItemCode;
    private String stockItemId;
    private String stockItemName;
    private double stockItemQuantity;

    public String getCatalogId() {
        return catalogId;
    }

    public String getStockItemCode() {
        return stockItemCode;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getStockItemName() {
        return stockItemName;
    }

    public double getStockItemQuantity() {
        return stockItemQuantity;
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
