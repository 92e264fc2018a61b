/*
 * Mutable holder that pairs a client id with a list-price id, plus an action string and an update
 * timestamp. It has only plain getters and setters with no checks, and every field is null until
 * set.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class StockItemListPriceByClient {
    private String action;
    private String clientId;
    /**
     * Stored exactly as given; nothing here checks that the id names an existing price list or
     * that it is non-empty.
     */
    private String stockItemListPriceId;

    private Date __updatedAt;

    public StockItemListPriceByClient() {

    }

    public String getAction() {
        return this.action;
    }

    public String getClientId() {
        return this.clientId;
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

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setStockItemListPriceId(String stockItemListPriceId) {
        this.stockItemListPriceId = stockItemListPriceId;
    }

    public void set__updatedAt(Date __updatedAt) {
        this.__updatedAt = __updatedAt;
    }
}
