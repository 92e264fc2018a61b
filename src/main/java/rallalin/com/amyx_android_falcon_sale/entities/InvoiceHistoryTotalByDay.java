/*
 * Holds one day's summary of invoice history: the date, count and most totals are kept as strings,
 * while only totalToPay is a double beside its formatted text. The class has plain getters and
 * setters, with no conversion or validation between the two forms.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

public class InvoiceHistoryTotalByDay {
    /**
     * Kept as text, so ordering or comparing days depends on the string content rather than on a
     * Date.
     */
    private String orderDate;
    /**
     * The count is stored as a string and is never parsed here.
     */
    private String quantity;
    private String total;
    private String totalDiscount;
    private String totalTaxes;
    private String totalShippingCost;
    /**
     * This is the only numeric amount, and setTotalToPay does not refresh totalToPayFormatted, so
     * callers set both.
     */
    private double totalToPay;
    private String totalToPayFormatted;

    public String getOrderDate() {
        return orderDate;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotal() {
        return total;
    }

    public String getTotalDiscount() {
        return totalDiscount;
    }

    public String getTotalShippingCost() {
        return totalShippingCost;
    }

    public String getTotalTaxes() {
        return totalTaxes;
    }

    public double getTotalToPay() {
        return totalToPay;
    }

    public String getTotalToPayFormatted() {
        return totalToPayFormatted;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTotalDiscount(String totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public void setTotalShippingCost(String totalShippingCost) {
        this.totalShippingCost = totalShippingCost;
    }

    public void setTotalTaxes(String totalTaxes) {
        this.totalTaxes = totalTaxes;
    }

    public void setTotalToPay(double totalToPay) {
        this.totalToPay = totalToPay;
    }

    public void setTotalToPayFormatted(String totalToPayFormatted) {
        this.totalToPayFormatted = totalToPayFormatted;
    }
}
