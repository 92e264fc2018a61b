/*
 * Builds one history line for display in the form "date - quantity - price", with quantities added
 * up through addQuantity. The price text comes from priceFormatted, which is set separately from
 * the numeric price.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import rallalin.com.amyx_android_falcon_sale.customtools.CustomDecimalFormat;

public class OrderHistoryInfo {

    private String orderDate;
    private int quantity;
    private double price;
    private String priceFormatted;

    public OrderHistoryInfo() {
    }

    public String getOrderHistoryInfo() {
        // Uses priceFormatted, not price, so a price set only through setPrice shows as "null".
        // For example, orderDate "D", quantity 3 and priceFormatted "P" give "D - " + the
        // formatted 3 + " - P".
        return this.orderDate + " - " + CustomDecimalFormat.FormatIntegerToString(this.quantity) + " - " + getPriceFormatted();
    }

    public void addQuantity(int p_quantity) {
        // Adds to the running total: quantity 2 followed by addQuantity(3) gives 5. The value is
        // an int, so it wraps past Integer.MAX_VALUE.
        this.quantity += p_quantity;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
