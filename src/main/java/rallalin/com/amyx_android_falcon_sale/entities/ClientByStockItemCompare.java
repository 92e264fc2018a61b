/*
 * Records a stock item's price for a client next to a compared price, together with brand,
 * comments, ids, username and a timestamp. Fields are set and read through plain accessors. The
 * one derived value is getDateTimeFormat, which formats the stored datetime through CustomDate
 * using its Date type. No difference between the two prices is computed here.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomDate;

import java.util.Date;

public class ClientByStockItemCompare
{
    private String brand;

    private String clientId;

    private String comments;

    private String companyId;

    private String compareId;

    private Date datetime;

    private String stockItemId;

    private String stockItemName;

    /**
     * Both prices are doubles, and no relation is enforced between them; either may be zero or
     * negative.
     */
    private double stockItemPrice;

    private double stockItemPriceCompare;

    private String username;

    /**
     * Hands datetime to CustomDate.ConvertDateToString with DateType.Date, so the resulting text
     * depends entirely on that helper. That includes what happens when datetime was never set and
     * is null.
     */
    public String getDateTimeFormat()
    {
        return CustomDate.ConvertDateToString(datetime, CustomDate.DateType.Date);
    }

    public String getBrand() {
        return brand;
    }

    public String getClientId() {
        return clientId;
    }

    public String getComments() {
        return comments;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompareId() {
        return compareId;
    }

    /**
     * Returns the stored Date object itself, so mutating it affects this record and its formatted
     * string.
     */
    public Date getDatetime() {
        return datetime;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public String getStockItemName() {
        return stockItemName;
    }

    public double getStockItemPrice() {
        return stockItemPrice;
    }

    public double getStockItemPriceCompare() {
        return stockItemPriceCompare;
    }


    public String getUsername() {
        return username;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompareId(String compareId) {
        this.compareId = compareId;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }

    public void setStockItemName(String stockItemName) {
        this.stockItemName = stockItemName;
    }

    public void setStockItemPrice(double stockItemPrice) {
        this.stockItemPrice = stockItemPrice;
    }

    public void setStockItemPriceCompare(double stockItemPriceCompare) {
        this.stockItemPriceCompare = stockItemPriceCompare;
    }


    public void setUsername(String username) {
        this.username = username;
    }
}
