/*
 * Describes one header feature under a catalog: its id, a name, a feature type id, an int order, a
 * visibility flag and two dates, all kept in plain fields with accessors and no checks.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class StockItemHeaderFeature {
    private String action;
    private String catalogId;
    private String name;
    /**
     * An int that starts at 0. Nothing here keeps these values unique or sorted, so the order of
     * several headers depends on whoever sets them, and when values are equal, their relative
     * order depends on the sort that is used.
     */
    private int orderHeader;
    private String stockItemFeatureTypeId;
    private String stockItemHeaderFeatureId;
    /**
     * The field is named isVisible, but its accessors are isVisible() and setVisible(boolean), so
     * the bean-style property name is visible.
     */
    private boolean isVisible;
    /**
     * Neither date is set automatically: both stay null until their setters are called, and
     * nothing compares one with the other.
     */
    private Date __createdAt;
    private Date __updatedAt;

    public String getAction() {
        return action;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getName() {
        return name;
    }

    public int getOrderHeader() {
        return orderHeader;
    }

    public String getStockItemFeatureTypeId() {
        return stockItemFeatureTypeId;
    }

    public String getStockItemHeaderFeatureId() {
        return stockItemHeaderFeatureId;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderHeader(int orderHeader) {
        this.orderHeader = orderHeader;
    }

    public void setStockItemFeatureTypeId(String stockItemFeatureTypeId) {
        this.stockItemFeatureTypeId = stockItemFeatureTypeId;
    }

    public void setStockItemHeaderFeatureId(String stockItemHeaderFeatureId) {
        this.stockItemHeaderFeatureId = stockItemHeaderFeatureId;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
