/*
 * Mutable data holder for one list-price record: its id, display name, catalog and money-type
 * references, an action string and an update timestamp. Nothing is validated or defaulted, so
 * every field stays null until its setter runs.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class StockItemListPrice {
    private String action;
    private String catalogId;
    private String moneyTypeId;
    private String name;
    private String stockItemListPriceId;

    /**
     * The setter stores the caller's Date object and the getter returns that same object, so
     * changing that Date later also changes what this record reports.
     */
    private Date __updatedAt;

    public StockItemListPrice() {

    }

    public String getAction() {
        return this.action;
    }

    public String getCatalogId() {
        return this.catalogId;
    }

    public String getMoneyTypeId() {
        return this.moneyTypeId;
    }

    public String getName() {
        return this.name;
    }

    public String getStockItemListPriceId() {
        return this.stockItemListPriceId;
    }

    public Date get__updatedAt() {
        return this.__updatedAt;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setMoneyTypeId(String moneyTypeId) {
        this.moneyTypeId = moneyTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStockItemListPriceId(String stockItemListPriceId) {
        this.stockItemListPriceId = stockItemListPriceId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
