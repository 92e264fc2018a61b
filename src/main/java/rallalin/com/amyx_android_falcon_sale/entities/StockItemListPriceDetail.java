/*
 * Mutable holder for one price line: a stock item id, the list-price id and name it belongs to, a
 * numeric price, a preformatted price string, an action string and an update timestamp. The
 * accessors only read and write fields. No value is checked or derived from another, so the record
 * holds whatever the caller supplies.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class StockItemListPriceDetail {
    private String action;
    /**
     * The numeric price and priceFormatted are set separately; neither setter updates the other,
     * so the two can disagree if only one is changed. A new instance starts at 0.0.
     */
    private double price;
    private String priceFormatted;
    private String stockItemId;
    private String stockItemLIstPriceName;
    private String stockItemListPriceId;

    private Date __updatedAt;

    public StockItemListPriceDetail() {

    }

    public String getAction() {
        return this.action;
    }

    public double getPrice() {
        return this.price;
    }

    public String getPriceFormatted() {
        return this.priceFormatted;
    }

    public String getStockItemId() {
        return this.stockItemId;
    }

    public String getStockItemLIstPriceName() {
        return this.stockItemLIstPriceName;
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

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setStockItemLIstPriceName(String stockItemLIstPriceName) {
        this.stockItemLIstPriceName = stockItemLIstPriceName;
    }

    public void setStockItemListPriceId(String stockItemListPriceId) {
        this.stockItemListPriceId = stockItemListPriceId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
