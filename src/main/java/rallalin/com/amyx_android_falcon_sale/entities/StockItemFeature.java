/*
 * Links a stock item to a feature entry through ids for the item, its header feature, a pack item
 * and a related item. It also holds a stockFeature string and its url, a pack price and quantity,
 * two dates and two flags about the url. Every accessor except getStockFeatureUrl passes its field
 * straight through.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class StockItemFeature {
    private String action;
    /**
     * Both pack amounts default to 0.0, and nothing checks that packStockItemId is set when they
     * hold values.
     */
    private double packPrice;
    private double packQuantity;
    private String packStockItemId;
    private String relationalStockItemId;
    private String stockFeature;
    private String stockFeatureUrl;
    private String stockItemFeatureId;
    private String stockItemHeaderFeatureId;
    private String stockItemId;
    private Date __createdAt;
    private Date __updatedAt;
    /**
     * Both flags start false, and setStockFeatureUrl never changes them, so callers have to keep
     * them consistent with the url themselves.
     */
    private boolean __isStockFeatureLocal;
    private boolean __isStockFeatureUrlChanged;

    public String getAction() {
        return action;
    }

    public double getPackPrice() {
        return packPrice;
    }

    public double getPackQuantity() {
        return packQuantity;
    }

    public String getPackStockItemId() {
        return packStockItemId;
    }

    public String getRelationalStockItemId() {
        return relationalStockItemId;
    }

    public String getStockFeature() {
        return stockFeature;
    }

    /**
     * Maps a null url to the empty string, so callers can use String methods on the result without
     * a null check. A field set to null and one set to "" both read back as "", so this getter
     * cannot tell the two apart.
     */
    public String getStockFeatureUrl() {
        return stockFeatureUrl != null ? stockFeatureUrl : "";
    }

    public String getStockItemFeatureId() {
        return stockItemFeatureId;
    }

    public String getStockItemHeaderFeatureId() {
        return stockItemHeaderFeatureId;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public boolean is__isStockFeatureLocal() {
        return __isStockFeatureLocal;
    }

    public boolean is__isStockFeatureUrlChanged() {
        return __isStockFeatureUrlChanged;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPackPrice(double packPrice) {
        this.packPrice = packPrice;
    }

    public void setPackQuantity(double packQuantity) {
        this.packQuantity = packQuantity;
    }

    public void setPackStockItemId(String packStockItemId) {
        this.packStockItemId = packStockItemId;
    }

    public void setRelationalStockItemId(String relationalStockItemId) {
        this.relationalStockItemId = relationalStockItemId;
    }

    public void setStockFeature(String stockFeature) {
        this.stockFeature = stockFeature;
    }

    /**
     * Stores the argument unchanged, null included. Only the getter substitutes "", so code in
     * this class that reads the field directly still sees null.
     */
    public void setStockFeatureUrl(String stockFeatureUrl) {
        this.stockFeatureUrl = stockFeatureUrl;
    }

    public void setStockItemFeatureId(String stockItemFeatureId) {
        this.stockItemFeatureId = stockItemFeatureId;
    }

    public void setStockItemHeaderFeatureId(String stockItemHeaderFeatureId) {
        this.stockItemHeaderFeatureId = stockItemHeaderFeatureId;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void set__createdAt(Date __createdAt) {
        this.__createdAt = __createdAt;
    }

    public void set__isStockFeatureLocal(boolean __isStockFeatureLocal) {
        this.__isStockFeatureLocal = __isStockFeatureLocal;
    }

    public void set__isStockFeatureUrlChanged(boolean __isStockFeatureUrlChanged) {
        this.__isStockFeatureUrlChanged = __isStockFeatureUrlChanged;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
