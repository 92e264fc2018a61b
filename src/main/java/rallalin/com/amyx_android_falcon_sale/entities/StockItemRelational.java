/*
 * Describes a pack of stock items as a plain data object whose methods each read or write one
 * field. The member list stays a single string that readers must split themselves.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

/**
 * A pack of related stock items (table StockItemRelationals). stockItems holds the members as
 * "stockItemId|quantity|stockItemId|quantity...". quantity is not stored: it is filled for the
 * member rows that StockItemRelationalProvider.GetAllStockItems builds from that list.
 */
public class StockItemRelational {
    private String stockItemRelationalId;
    private String catalogId;
    private String code;
    private String description;
    /**
     * Tokens alternate id then count, so "A|2|B|5" yields two members: A with quantity 2 and B
     * with quantity 5. String.split needs the bar escaped because it takes a regular expression.
     */
    private String stockItems;
    private int quantity;
    /**
     * The setter stores the caller's Date object itself, so later changes to that object show
     * through this entity.
     */
    private Date __updatedAt;

    public String getStockItemRelationalId() {
        return stockItemRelationalId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getStockItems() {
        return stockItems;
    }

    public int getQuantity() {
        return quantity;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public void setStockItemRelationalId(String stockItemRelationalId) {
        this.stockItemRelationalId = stockItemRelationalId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStockItems(String stockItems) {
        this.stockItems = stockItems;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
