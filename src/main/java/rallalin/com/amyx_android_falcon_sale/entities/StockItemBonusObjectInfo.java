/*
 * Holds one bonus entry: the code of a stock item, the code and name of a bonus item, and two int
 * values, multiple and bonusesQuantity, that the class only stores and never calculates with. Both
 * default to 0. They are whole numbers here, while StockItemBonusResultObjectInfo stores its
 * quantity as a double, so copying a value from there into this class needs an explicit cast.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class StockItemBonusObjectInfo {
    private int bonusesQuantity;
    private int multiple;
    private String stockItemCode;
    private String stockItemCodeBonuses;
    private String stockItemNameBonuses;

    public int getBonusesQuantity() {
        return bonusesQuantity;
    }

    public int getMultiple() {
        return multiple;
    }

    public String getStockItemCode() {
        return stockItemCode;
    }

    public String getStockItemCodeBonuses() {
        return stockItemCodeBonuses;
    }

    public String getStockItemNameBonuses() {
        return stockItemNameBonuses;
    }

    public void setBonusesQuantity(int bonusesQuantity) {
        this.bonusesQuantity = bonusesQuantity;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }

    public void setStockItemCode(String stockItemCode) {
        this.stockItemCode = stockItemCode;
    }

    public void setStockItemCodeBonuses(String stockItemCodeBonuses) {
        this.stockItemCodeBonuses = stockItemCodeBonuses;
    }

    public void setStockItemNameBonuses(String stockItemNameBonuses) {
        this.stockItemNameBonuses = stockItemNameBonuses;
    }
}
