/*
 * Holds a per-client discount for a stock category, as a fixed amount and a percentage, plus an
 * active flag and an action string, with plain accessors and no checks.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class DiscountByStockCategoryByClient {
    private String action;
    private String clientId;
    private double discountAmount;
    private double discountPercentage;
    private boolean isActive;
    private String stockCategoryId;

    public String getAction() {
        return action;
    }

    public String getClientId() {
        return clientId;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public String getStockCategoryId() {
        return stockCategoryId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * The setter is named setIsActive while the reader is isActive(), so code that sets the flag
     * by name must use setIsActive, unlike the sibling discount classes that use setActive.
     */
    public void setIsActive(boolean active) {
        isActive = active;
    }

    public void setStockCategoryId(String stockCategoryId) {
        this.stockCategoryId = stockCategoryId;
    }
}
