/*
 * Holds one resulting bonus item: the id, code, name and description of the bonus item, a price, a
 * double quantity and a tax flag. Values are stored as given. The class never multiplies price by
 * quantity or applies any tax, and stockItemPayTax starts false.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class StockItemBonusResultObjectInfo {
    private String stockItemCodeBonuses;
    private String stockItemDescriptionBonuses;
    private String stockItemIdBonuses;
    private String stockItemNameBonuses;
    /**
     * Read through isStockItemPayTax rather than getStockItemPayTax, following the usual naming
     * for boolean getters.
     */
    private boolean stockItemPayTax;
    private double stockItemPrice;
    /**
     * A double, unlike the int bonusesQuantity of StockItemBonusObjectInfo. An int count copied in
     * widens without a cast, but copying back out needs an explicit narrowing cast that drops any
     * fraction, so 2.5 becomes 2.
     */
    private double stockItemQuantityBonuses;

    public String getStockItemCodeBonuses() {
        return stockItemCodeBonuses;
    }

    public String getStockItemDescriptionBonuses() {
        return stockItemDescriptionBonuses;
    }

    public String getStockItemIdBonuses() {
        return stockItemIdBonuses;
    }

    public String getStockItemNameBonuses() {
        return stockItemNameBonuses;
    }

    public double getStockItemPrice() {
        return stockItemPrice;
    }

    public double getStockItemQuantityBonuses() {
        return stockItemQuantityBonuses;
    }

    public boolean isStockItemPayTax() {
        return stockItemPayTax;
    }

    public void setStockItemCodeBonuses(String stockItemCodeBonuses) {
        this.stockItemCodeBonuses = stockItemCodeBonuses;
    }

    public void setStockItemDescriptionBonuses(String stockItemDescriptionBonuses) {
        this.stockItemDescriptionBonuses = stockItemDescriptionBonuses;
    }

    public void setStockItemIdBonuses(String stockItemIdBonuses) {
        this.stockItemIdBonuses = stockItemIdBonuses;
    }

    public void setStockItemNameBonuses(String stockItemNameBonuses) {
        this.stockItemNameBonuses = stockItemNameBonuses;
    }

    public void setStockItemPayTax(boolean stockItemPayTax) {
        this.stockItemPayTax = stockItemPayTax;
    }

    public void setStockItemPrice(double stockItemPrice) {
        this.stockItemPrice = stockItemPrice;
    }

    public void setStockItemQuantityBonuses(double stockItemQuantityBonuses) {
        this.stockItemQuantityBonuses = stockItemQuantityBonuses;
    }
}
