/*
 * Holds one price row with six double amounts, the id of the preliminary list price it belongs to
 * and a stock item id, all set and read through plain accessors. No method computes one amount
 * from another: setting priceCost, for example, leaves finalTotalUtility and
 * finalUtilityPercentage as they were, so callers must set each figure themselves.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class PreliminaryListPriceDetail {
    /**
     * Doubles default to 0.0, so an amount that was never set cannot be told apart from a real
     * zero.
     */
    private double finalPrice;
    private double finalTotalUtility;
    private double finalUtilityPercentage;
    /**
     * Links back to the parent PreliminaryListPrice by id only, as a plain string that is never
     * checked against any parent object.
     */
    private String preliminaryListPriceId;
    private double price;
    private double priceClient;
    private double priceCost;
    private String stockItemId;

    public double getFinalPrice() {
        return finalPrice;
    }

    public double getFinalTotalUtility() {
        return finalTotalUtility;
    }

    public double getFinalUtilityPercentage() {
        return finalUtilityPercentage;
    }

    public String getPreliminaryListPriceId() {
        return preliminaryListPriceId;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceClient() {
        return priceClient;
    }

    public double getPriceCost() {
        return priceCost;
    }

    public String getStockItemId() {
        return stockItemId;
    }

    public void setFinalPrice(double finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setFinalTotalUtility(double finalTotalUtility) {
        this.finalTotalUtility = finalTotalUtility;
    }

    public void setFinalUtilityPercentage(double finalUtilityPercentage) {
        this.finalUtilityPercentage = finalUtilityPercentage;
    }

    public void setPreliminaryListPriceId(String preliminaryListPriceId) {
        this.preliminaryListPriceId = preliminaryListPriceId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceClient(double priceClient) {
        this.priceClient = priceClient;
    }

    public void setPriceCost(double priceCost) {
        this.priceCost = priceCost;
    }

    public void setStockItemId(String stockItemId) {
        this.stockItemId = stockItemId;
    }
}
