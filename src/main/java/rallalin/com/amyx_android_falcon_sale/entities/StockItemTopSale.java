/*
 * Mutable holder for one top-sale entry: a code, a name, an indicator string and a linked
 * StockItem. Only the indicator getter changes what it returns, turning null into an empty string.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class StockItemTopSale {
    private String code;
    private String indicator;
    private String name;
    private StockItem stockItem;

    public StockItemTopSale() {

    }

    public String getCode() {
        return this.code;
    }

    /**
     * Returns "" rather than null when no indicator was set, so callers can use the result
     * directly as text; getCode and getName give no such guarantee.
     */
    public String getIndicator() {
        if (this.indicator == null) {
            return "";
        }

        return this.indicator;
    }

    public String getName() {
        return this.name;
    }

    public StockItem getStockItem() {
        return this.stockItem;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStockItem(StockItem stockItem) {
        this.stockItem = stockItem;
    }
}
