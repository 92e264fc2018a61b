/*
 * Describes one stock category: its own id, a parent category id, a catalog id, a name, an image
 * url and two flags about that image. The class only stores these values. Nothing here checks that
 * the parent id refers to an existing category or differs from stockCategoryId, so following
 * parents or acting on the flags is left to callers.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class StockCategory {
    private String action;
    private String catalogId;
    private String imageUrl;
    private String name;
    private String parentStockCategoryId;
    private String stockCategoryId;
    private Date __updatedAt;
    /**
     * Both flags start false and do not depend on imageUrl. setImageUrl leaves __isImageUrlChanged
     * as it is, so a caller that changes the url must set the flag itself if other code relies on
     * it.
     */
    private boolean __isLocalImageUrl;
    private boolean __isImageUrlChanged;

    public String getAction() {
        return action;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getParentStockCategoryId() {
        return parentStockCategoryId;
    }

    public String getStockCategoryId() {
        return stockCategoryId;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    /**
     * These boolean getters put the is prefix in front of the field name as written, which is why
     * the names read is__isImageUrlChanged and is__isLocalImageUrl.
     */
    public boolean is__isImageUrlChanged() {
        return __isImageUrlChanged;
    }

    public boolean is__isLocalImageUrl() {
        return __isLocalImageUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentStockCategoryId(String parentStockCategoryId) {
        this.parentStockCategoryId = parentStockCategoryId;
    }

    public void setStockCategoryId(String stockCategoryId) {
        this.stockCategoryId = stockCategoryId;
    }

    public void set__isImageUrlChanged(boolean __isImageUrlChanged) {
        this.__isImageUrlChanged = __isImageUrlChanged;
    }

    public void set__isLocalImageUrl(boolean __isLocalImageUrl) {
        this.__isLocalImageUrl = __isLocalImageUrl;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
